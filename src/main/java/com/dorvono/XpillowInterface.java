/*
 * Declares Java entry points into the native library DorvoNo, which is loaded once when the class
 * is first initialized; most methods take byte or double arrays together with an explicit length.
 */
package com.dorvono;

public class XpillowInterface {



    /*
     C++函数 JNI 接口
     */




    static {
        System.loadLibrary("DorvoNo");
    }

    public native int Test();

    // 获取模型
     public native byte []  GetModels(byte [] PackBuff, long len);

    // 睡眠换算结果
     public native byte []  GetSleepResult(byte [] PackBuff, long len);


     public native int SetPara(byte [] PackBuff, long len);


     public native int OneDayJudge(byte [] pActH,int lActHsize,byte [] pActHtime,int ltimehsize);


    // 获取有效睡眠时间
    public native byte [] GetAvgTime(byte [] sleepstages, int Len);


    //获取柱状图数据
     public native double [] GetDrawData(double portion, double []arrValue, int nLen);




}
