/*
 * Drives OrangeDevUtils through its public calls: each test starts it with a listener that copies
 * every callback into a blocking queue, feeds raw frames with AddBleData, and takes callbacks back
 * in order with Next. Callbacks may come on another thread, so Next waits up to five seconds, and
 * a frame that yields no callback is shown by the next expected callback arriving first.
 */
package com.dorvono;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OrangeDevUtilsTest {

    static class Reply {
        int m_CMD;
        byte[] m_Data;
        String m_Value;
        String m_MSG;
    }

    OrangeDevUtils m_Utils;
    /**
     * Filled by the listener and drained by Next, one entry per callback in arrival order.
     */
    final BlockingQueue<Reply> m_Replies = new LinkedBlockingQueue<>();

    @Before
    public void Start() {
        m_Utils = new OrangeDevUtils();
        m_Utils.initUtils();
        m_Utils.StartUtils((CMD, byteRevice, StrRevice, StriMSG) -> {
            Reply reply = new Reply();
            reply.m_CMD = CMD;
            reply.m_Data = byteRevice;
            reply.m_Value = StrRevice;
            reply.m_MSG = StriMSG;
            m_Replies.add(reply);
        });
    }

    @After
    public void Uninit() {
        m_Utils.UninitUtils();
    }

    /**
     * Takes ints so 0xAA and other values above 127 need no casts; each is cut to its low byte.
     */
    static byte[] Bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    Reply Next(int CMD, String value, String msg) throws InterruptedException {
        Reply reply = m_Replies.poll(5, TimeUnit.SECONDS);
        assertNotNull("no callback", reply);
        assertEquals(CMD, reply.m_CMD);
        assertEquals(value, reply.m_Value);
        assertEquals(msg, reply.m_MSG);
        return reply;
    }

    @Test
    public void GetBleCMDFramesTheValue() {
        // SUM is 0x10 + 6 + the digit bytes 0x31 to 0x36 = 0x14B, whose low byte is 0x4B.
        assertArrayEquals(Bytes(0xAA, 0x10, 6, '1', '2', '3', '4', '5', '6', 0x4B),
                m_Utils.GetBleCMD((byte) 0x10, "123456"));
        assertArrayEquals(Bytes(0xAA, 0x40, 0, 0x40), m_Utils.GetBleCMD((byte) 0x40, ""));
    }

    @Test
    public void StatusRepliesReachTheListener() throws InterruptedException {
        m_Utils.AddBleData(Bytes(0xAA, 0x10, 0, 0x10));
        // A reply with no data gives the listener a null payload, not an empty array.
        assertNull(Next(0x10, "", "接受密码校验结果：密码成功！").m_Data);
        m_Utils.AddBleData(Bytes(0xAA, 0x17, 0, 0x17));
        Next(0x17, "", "接受密码校验结果，密码错误.");
        m_Utils.AddBleData(Bytes(0xAA, 0x30, 0, 0x30));
        Next(0x30, "", "接受绑定：等待确认绑定！");
        m_Utils.AddBleData(Bytes(0xAA, 0x70, 0, 0x70));
        Next(0x70, "", "接受绑定：绑定成功！");
        // 0x00 and an unknown code report nothing.
        m_Utils.AddBleData(Bytes(0xAA, 0x00, 0, 0x00, 0xAA, 0x55, 0, 0x55));
        m_Utils.AddBleData(Bytes(0xAA, 0x40, 0, 0x40));
        Next(0x40, "", "时间校验成功");
        m_Utils.AddBleData(Bytes(0xAA, 0x60, 0, 0x60));
        Next(0x60, "", "空中升级：设备重启中");
        m_Utils.AddBleData(Bytes(0xAA, 0x0C, 0, 0x0C));
        Next(0x0C, "", "接收回复出厂设置.");
    }

    @Test
    public void ValueRepliesReachTheListener() throws InterruptedException {
        m_Utils.AddBleData(Bytes(0xAA, 0x22, 2, '8', '7', 0x93));
        Next(0x22, "87", "AD数据接收");
        m_Utils.AddBleData(Bytes(0xAA, 0x23, 4, 'V', '1', '.', '2', 0x0E));
        Next(0x23, "V1.2", "获取服务器版本号 ");
    }

    @Test
    public void SyncReportsPacksAndPercent() throws InterruptedException {
        // Announces two packs, so each 0x20 below adds 50 percent; its SUM is 0x21 + 1 + 0x32 =
        // 0x54.
        m_Utils.AddBleData(Bytes(0xAA, 0x21, 1, '2', 0x54));
        Next(0x21, "2", "数据接收: 数据包个数");
        m_Utils.AddBleData(Bytes(0xAA, 0x20, 3, 1, 2, 3, 0x29));
        assertArrayEquals(Bytes(1, 2, 3), Next(0x20, "50", "数据同步中：当前百分比50%").m_Data);
        m_Utils.AddBleData(Bytes(0xAA, 0x20, 1, 4, 0x25));
        assertArrayEquals(Bytes(4), Next(0x20, "100", "数据同步中：当前百分比100%").m_Data);
        m_Utils.AddBleData(Bytes(0xAA, 0x24, 0, 0x24));
        // The end reply carries the last percent as its value.
        Next(0x24, "100", "数据同步完成");
    }

    @Test
    public void UnreadableReplyGives9999() throws InterruptedException {
        // The SUM 0x22 + 1 + 0x78 = 0x9B is right, so the frame passes framing and only the
        // non-numeric value fails, giving code 9999 with an empty value.
        m_Utils.AddBleData(Bytes(0xAA, 0x22, 1, 'x', 0x9B));
        Next(9999, "", "流程异常,流程结束");
    }

    @Test
    public void FramingFindsEachFrame() throws InterruptedException {
        // A frame split in two.
        m_Utils.AddBleData(Bytes(0xAA, 0x22, 2, '8'));
        m_Utils.AddBleData(Bytes('7', 0x93));
        Next(0x22, "87", "AD数据接收");
        // Two frames in one chunk.
        m_Utils.AddBleData(Bytes(0xAA, 0x10, 0, 0x10, 0xAA, 0x17, 0, 0x17));
        Next(0x10, "", "接受密码校验结果：密码成功！");
        Next(0x17, "", "接受密码校验结果，密码错误.");
        // Bytes before the head.
        m_Utils.AddBleData(Bytes(0x01, 0x02, 0xAA, 0x40, 0, 0x40));
        Next(0x40, "", "时间校验成功");
        // A wrong SUM is dropped, the next good frame still comes.
        m_Utils.AddBleData(Bytes(0xAA, 0x10, 0, 0x11, 0xAA, 0x60, 0, 0x60));
        Next(0x60, "", "空中升级：设备重启中");
    }
}
