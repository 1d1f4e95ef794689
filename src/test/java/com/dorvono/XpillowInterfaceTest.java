/*
 * Calls each XpillowInterface method once with a three-byte pack or two doubles; results are
 * ignored, so the test passes whenever every call returns without throwing.
 */
package com.dorvono;

import org.junit.Test;

public class XpillowInterfaceTest {

    // Fails when the library can't load or a native method isn't bound.
    @Test
    public void EveryNativeMethodIsBound() {
        XpillowInterface xpillow = new XpillowInterface();
        byte[] pack = {1, 2, 3};
        xpillow.Test();
        xpillow.GetModels(pack, 3);
        xpillow.GetSleepResult(pack, 3);
        xpillow.SetPara(pack, 3);
        xpillow.OneDayJudge(pack, 3, pack, 3);
        xpillow.GetAvgTime(pack, 3);
        xpillow.GetDrawData(0.5, new double[] {1, 2}, 2);
    }
}
