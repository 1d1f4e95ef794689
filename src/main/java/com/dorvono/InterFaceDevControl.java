package com.dorvono;

/**
 * Callback for parsed device replies. OrangeDevUtils calls it on its own processing thread, not on
 * the caller's thread.
 */
public interface InterFaceDevControl {
    /**
     * 接收包返回，转义 CMD
     * @param CMD    命令
     * @param byteRevice    数据内容
     * @param StrRevice    字符串值
     * @param StriMSG    提示消息
     */
    public void OnRetrunData(int CMD, byte [] byteRevice, String StrRevice ,String StriMSG);

}
