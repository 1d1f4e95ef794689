/*
 * Turns bytes that may arrive in arbitrary pieces into whole frames. AddRecvData queues bytes
 * under a lock from any thread, ProcData appends the queue to the unparsed buffer, and Proc takes
 * at most one frame from its front into toData. Callers therefore repeat ProcData and Proc until
 * Proc stops returning None; init empties the queue, the buffer and toData.
 */
package com.dorvono;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Framing of the device's bytes, the same both ways: 0xAA, CMD, LEN, LEN data bytes, SUM, where SUM
 * is the low byte of CMD + LEN + every data byte.
 */
public class AgreementOrangeDev {

    public enum Errors { None, NoHead, NotComplete, SumError }

    public static final int HEAD = 0xAA;

    // The whole frame of the last successful Proc.
    public static byte[] toData;

    // Bytes queued by the Bluetooth thread until ProcData takes them.
    private final ByteArrayOutputStream m_RecvQueue = new ByteArrayOutputStream();
    // Bytes the worker thread parses.
    private byte[] m_Buffer = new byte[0];

    public void init() {
        synchronized (m_RecvQueue) {
            m_RecvQueue.reset();
        }
        m_Buffer = new byte[0];
        toData = null;
    }

    public void AddRecvData(byte[] data) {
        synchronized (m_RecvQueue) {
            m_RecvQueue.write(data, 0, data.length);
        }
    }

    public void ProcData() {
        byte[] recv;
        synchronized (m_RecvQueue) {
            if (m_RecvQueue.size() == 0) return;
            recv = m_RecvQueue.toByteArray();
            m_RecvQueue.reset();
        }
        // New bytes go after whatever earlier calls left unparsed, such as the first half of a
        // split frame.
        byte[] buffer = Arrays.copyOf(m_Buffer, m_Buffer.length + recv.length);
        System.arraycopy(recv, 0, buffer, m_Buffer.length, recv.length);
        m_Buffer = buffer;
    }

    /** Parses at most one frame; an incomplete one stays for the next call. */
    public Errors Proc() {
        int head = 0;
        while (head < m_Buffer.length && (m_Buffer[head] & 0xFF) != HEAD) head++;
        if (head > 0) m_Buffer = Arrays.copyOfRange(m_Buffer, head, m_Buffer.length);
        if (m_Buffer.length == 0) return Errors.NoHead;
        if (m_Buffer.length < 3) return Errors.NotComplete;
        int len = m_Buffer[2] & 0xFF;
        // Head, CMD, LEN and SUM add four bytes to LEN, so LEN 0 needs 4 bytes and LEN 2 needs 6.
        if (m_Buffer.length < len + 4) return Errors.NotComplete;

        if (m_Buffer[len + 3] != GetSum(m_Buffer, len)) {
            // Drop the head byte so that the next call looks for the next frame.
            m_Buffer = Arrays.copyOfRange(m_Buffer, 1, m_Buffer.length);
            return Errors.SumError;
        }
        toData = Arrays.copyOf(m_Buffer, len + 4);
        m_Buffer = Arrays.copyOfRange(m_Buffer, len + 4, m_Buffer.length);
        return Errors.None;
    }

    /** The low byte of CMD + LEN + the len data bytes of a frame. */
    static byte GetSum(byte[] frame, int len) {
        int sum = 0;
        // Starts at index 1 to leave out the head: for AA 22 02 '8' '7' the sum is
        // 0x22+2+0x38+0x37 = 0x93.
        for (int i = 1; i < len + 3; i++) sum += frame[i] & 0xFF;
        return (byte) sum;
    }
}
