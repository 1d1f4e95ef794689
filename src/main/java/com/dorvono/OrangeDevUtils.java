/*
 * Bridges raw Bluetooth bytes from a device to a caller's listener through a background thread.
 * Callers push incoming bytes with AddBleData into the protocol parser. The worker thread in
 * m_ProcThread repeatedly lets the parser work on them, hands each accepted packet to the data
 * controller, then reads the controller's status fields to pick a message and value for
 * OnRetrunData. The flags m_bProcData and m_bStarted are shared between the caller's thread and
 * the worker thread: the first ends the loop for good, the second only pauses it.
 */
package com.dorvono;

public class OrangeDevUtils {

    /**
     * Loop-lifetime flag read by the worker thread on each pass; once UninitUtils clears it the
     * run method returns, and the same Thread object cannot be started again.
     */
    volatile boolean m_bProcData = true;
    AgreementOrangeDev m_AgreementDev;
    DataAutoControl m_AutoControl;
    /**
     * Pause flag: while false the worker thread sleeps about one millisecond per pass and does no
     * parsing.
     */
    volatile boolean m_bStarted = false;
    InterFaceDevControl m_interFaceDevControl;

    public OrangeDevUtils() {
        m_AgreementDev = new AgreementOrangeDev();
        m_AutoControl = new DataAutoControl();
        m_bStarted = false;
        m_interFaceDevControl = null;
    }

    /**
     * 初始化函数
     */
    public void initUtils() {

        if (m_AutoControl != null) m_AutoControl.Init();
        if (m_AgreementDev != null) m_AgreementDev.init();

    }

    /**
     * m_ProcThread is a single Thread created with the instance, and Thread.start may run only
     * once, so this method can be called once per instance.
     */
    public void StartUtils(InterFaceDevControl interFaceDevControl) {
        m_bProcData = true;
        m_bStarted = true;

        // The listener is stored before the thread starts, so packets already buffered reach it.
        // Passing null keeps the previous listener.
        if (interFaceDevControl != null) {
            m_interFaceDevControl = interFaceDevControl;
        }

        m_ProcThread.start();

    }

    /**
     * Pauses parsing without ending the thread; the worker finishes the pass it is on and then
     * stays in its one-millisecond sleep loop.
     */
    public void StopUtils() {
         m_bStarted = false;
    }


    /**
     * Builds outgoing command bytes through DataAutoControl's static encoder; it reads no instance
     * state, so it works before StartUtils or after UninitUtils.
     */
    public byte[] GetBleCMD(byte CMD,String value)
    {
        return DataAutoControl.GetSendDataByte(CMD, value);
    }

    /**
     * 外部收到蓝牙数据传递入协议，内部处理
     *
     * @param data 蓝牙数据
     */
    public void AddBleData(byte[] data)
    {
        // Bytes only go into the parser's receive side here; they are worked on later by the
        // worker thread, not in this call.
        if (m_AgreementDev != null) {
            m_AgreementDev.AddRecvData(data);
        }
    }

    /**
     * 释放资源
     */
    public void UninitUtils()
    {
        // Ends the worker loop after its current pass; unlike StopUtils this cannot be undone on
        // the same instance.
        m_bProcData = false;
    }

    Thread m_ProcThread = new Thread(new Runnable() {
        @Override
        public void run() {

            while(m_bProcData) {

                // When paused, sleeping 1 ms per pass avoids a busy spin while m_bProcData is
                // still checked, so UninitUtils can end the thread.
                if (!m_bStarted) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // ProcData runs outside the try block, so an exception it throws is not caught by
                // the handler below and ends the worker thread.
                m_AgreementDev.ProcData();

                // Only when Proc reports Errors.None is the static AgreementOrangeDev.toData
                // passed to ProcPack; the branches below then read g_StringIndex, g_CMDIndex and
                // the value fields left by that call.
                try {

                    //解析
                    if (AgreementOrangeDev.Errors.None == m_AgreementDev.Proc()) {
                        //处理
                        m_AutoControl.ProcPack(AgreementOrangeDev.toData);

                        // The password-failure, password-success, binding-pending and binding-done
                        // statuses send only a message with an empty value string.
                        if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.PASS_CHECK_FAIL_0x17) {

                            String striMSG = "接受密码校验结果，密码错误.";

                            if (m_interFaceDevControl != null) {
                                m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, "", striMSG);
                            }

                        } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.PASS_CHECK_SUCCESS_0x10) {

                            String striMSG = "接受密码校验结果：密码成功！";

                            if (m_interFaceDevControl != null) {
                                m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, "", striMSG);
                            }

                        } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.ID_CHANGE_SUCCESS_0x30) {

                            String striMSG = "接受绑定：等待确认绑定！";

                            if (m_interFaceDevControl != null) {
                                m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, "", striMSG);
                            }

                        }else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.ID_Bound_SUCCESS_0x70) {

                            String striMSG = "接受绑定：绑定成功！";

                            if (m_interFaceDevControl != null) {
                                m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, "", striMSG);
                            }

                         } else if (m_AutoControl.g_StringIndex != DataAutoControl.DevStatus.ID_CHANGE_FAIL_0x00) {

                            // Every status other than these four and ID_CHANGE_FAIL_0x00 reaches
                            // this chain; ID_CHANGE_FAIL_0x00, and any status matched by none of
                            // the branches, sends no callback.
                            if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.DATA_POWER_0x22) {

                                // g_ADValue is turned into decimal text with String.valueOf, so
                                // the listener gets a string rather than a raw number.
                                String strValue = String.valueOf(m_AutoControl.g_ADValue);
                                String striMSG = "AD数据接收";
                                if (m_interFaceDevControl != null) {
                                    m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, strValue, striMSG);
                                }

                            } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.DATA_DEVTYPE_0x23) {

                                String striMSG = "获取服务器版本号 ";
                                String strValue =   m_AutoControl.g_DevVersion;
                                if (m_interFaceDevControl != null) {
                                    m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, strValue, striMSG);
                                }

                            } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.DATA_DATASUM_0x21) {

                                String striMSG = "数据接收: 数据包个数";
                                // m_Total, the number of data packets, is likewise sent as decimal
                                // text.
                                String strValue = String.valueOf(m_AutoControl.m_Total);
                                if (m_interFaceDevControl != null) {
                                    m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, strValue, striMSG);
                                }

                            } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.AIRUPDATA_SUCCESS_0x60) {

                                String striMSG = "空中升级：设备重启中";
                                String strValue = "";
                                if (m_interFaceDevControl != null) {
                                    m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, strValue, striMSG);
                                }

                            } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.DATA_DATAPACK_0x20) {

                                // The data-pack status is the only branch that passes a byte array
                                // to the listener; every other branch passes null. For example,
                                // with g_Precent at 40 the message ends in "40%" and the value is
                                // "40".
                                byte[] buffsend = m_AutoControl.getM_bDataList();

                                String striMSG = "数据同步中：当前百分比" + m_AutoControl.g_Precent + "%";
                                String strValue = String.valueOf(m_AutoControl.g_Precent);

                                if (m_interFaceDevControl != null) {
                                    m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, buffsend, strValue, striMSG);
                                }

                            } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.DATA_OVER_0x24) {

                                String striMSG = "数据同步完成";
                                String strValue = String.valueOf(m_AutoControl.g_Precent);
                                if (m_interFaceDevControl != null) {
                                    m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, strValue, striMSG);
                                }

                            } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.TIME_CHECK_SUCCESS_0x40) {

                                String striMSG = "时间校验成功";
                                String strValue = "";
                                if (m_interFaceDevControl != null) {
                                    m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, strValue, striMSG);
                                }

                            } else if (m_AutoControl.g_StringIndex == DataAutoControl.DevStatus.RESET_Y_0x0c) {
                                String striMSG = "接收回复出厂设置.";
                                String strValue = "";
                                if (m_interFaceDevControl != null) {
                                    m_interFaceDevControl.OnRetrunData(m_AutoControl.g_CMDIndex, null, strValue, striMSG);
                                }
                            }

                        }
                    }
                } catch (Exception ex) {
                    // Any exception from Proc, ProcPack or the listener pauses processing by
                    // clearing m_bStarted and reports code 9999 with an empty value; the loop
                    // keeps running, but only in its paused sleep state.
                    ex.printStackTrace();
                    m_bStarted = false;

                    String striMSG = "流程异常,流程结束";
                    String strValue = "";
                    if (m_interFaceDevControl != null) {
                        m_interFaceDevControl.OnRetrunData(9999, null, strValue, striMSG);
                    }
                }
            }
        }
    });


}
