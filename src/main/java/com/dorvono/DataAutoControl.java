/*
 * Builds outgoing frames and reads incoming ones. ProcPack takes a whole frame, sets g_CMDIndex
 * and g_StringIndex, and updates the power, version or sync fields. Sync state spans calls:
 * DATA_DATASUM_0x21 sets the total and resets progress, and each later DATA_DATAPACK_0x20 advances
 * it.
 */
package com.dorvono;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** What a device reply means: its status and the values it carries. */
public class DataAutoControl {

    /** The statuses a reply's CMD stands for; each code is the hex in its name. */
    public enum DevStatus {
        ID_CHANGE_FAIL_0x00(0x00), RESET_Y_0x0c(0x0c), PASS_CHECK_SUCCESS_0x10(0x10),
        PASS_CHECK_FAIL_0x17(0x17), DATA_DATAPACK_0x20(0x20), DATA_DATASUM_0x21(0x21),
        DATA_POWER_0x22(0x22), DATA_DEVTYPE_0x23(0x23), DATA_OVER_0x24(0x24),
        ID_CHANGE_SUCCESS_0x30(0x30), TIME_CHECK_SUCCESS_0x40(0x40),
        AIRUPDATA_SUCCESS_0x60(0x60), ID_Bound_SUCCESS_0x70(0x70);

        final int m_Code;

        DevStatus(int code) {
            m_Code = code;
        }
    }

    public int g_CMDIndex;
    public DevStatus g_StringIndex;
    public int g_ADValue;
    public String g_DevVersion;
    // Number of data packs the current sync announced.
    public int m_Total;
    public int g_Precent;
    /**
     * Packs counted since the last DATA_DATASUM_0x21; m_bDataList keeps only the latest pack's
     * data.
     */
    int m_RecvPack;
    byte[] m_bDataList;

    public void Init() {
        g_CMDIndex = 0;
        g_StringIndex = null;
        g_ADValue = 0;
        g_DevVersion = null;
        m_Total = 0;
        g_Precent = 0;
        m_RecvPack = 0;
        m_bDataList = null;
    }

    /** The frame for CMD whose data is value's ASCII bytes. */
    public static byte[] GetSendDataByte(byte CMD, String value) {
        byte[] data = value == null ? new byte[0] : value.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) AgreementOrangeDev.HEAD;
        frame[1] = CMD;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        // The sum comes after CMD, LEN and data are written, because GetSum reads them from the
        // frame; a null or empty value gives AA CMD 00 CMD.
        frame[data.length + 3] = AgreementOrangeDev.GetSum(frame, data.length);
        return frame;
    }

    /** Reads a whole frame; throws when its data can't be read. */
    public void ProcPack(byte[] frame) {
        g_CMDIndex = frame[1] & 0xFF;
        g_StringIndex = null;
        for (DevStatus status : DevStatus.values()) {
            // Codes are distinct, so at most one status matches; an unknown CMD leaves
            // g_StringIndex null with only g_CMDIndex set.
            if (status.m_Code == g_CMDIndex) g_StringIndex = status;
        }
        // Takes everything between LEN and the last byte, so the frame must end at its SUM, as
        // frames stored by Proc do.
        byte[] data = Arrays.copyOfRange(frame, 3, frame.length - 1);
        String text = new String(data, StandardCharsets.US_ASCII);

        if (g_StringIndex == DevStatus.DATA_POWER_0x22) {
            // Non-numeric text such as "x" makes parseInt throw NumberFormatException.
            g_ADValue = Integer.parseInt(text);
        } else if (g_StringIndex == DevStatus.DATA_DEVTYPE_0x23) {
            g_DevVersion = text;
        } else if (g_StringIndex == DevStatus.DATA_DATASUM_0x21) {
            m_Total = Integer.parseInt(text);
            m_RecvPack = 0;
            g_Precent = 0;
        } else if (g_StringIndex == DevStatus.DATA_DATAPACK_0x20) {
            // Before any DATA_DATASUM_0x21, m_Total is 0 and this throws.
            g_Precent = (m_RecvPack + 1) * 100 / m_Total;
            // With m_Total 2 the first pack gives (0+1)*100/2 = 50 and the second 100.
            m_RecvPack++;
            m_bDataList = data;
        }
    }

    public byte[] getM_bDataList() {
        return m_bDataList;
    }
}
