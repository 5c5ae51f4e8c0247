/*
 * Checks that a notification type set through IB_SDKConst is ignored until a band of that name is
 * bonded and the SDK initialised for it, that its two bytes read back high then low, and that
 * SetLastRunTime makes the next read return 0.
 */
package com.calretix.inbodysdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IB_SDKConstTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestDevice.resetSdk();
    }

    @Test
    public void notificationTypeIsStoredOnThePairedBandAndHeldBackAfterASend() {
        assertEquals(0, IB_SDKConst.GetNotiTYPE(null, ""));
        IB_SDKConst.SetNotiTYPE((byte) 0x12, (byte) 0x80, context, "InBodyBand2");
        assertEquals(0, IB_SDKConst.GetNotiTYPE(context, ""));

        TestDevice.bond("InBodyBand2", "00:11:22:33:44:55");
        IB_BleManager.getInstance().InitSDKWithCallback("InBodyBand2", context);
        assertEquals(0xFCF7, IB_SDKConst.GetNotiTYPE(context, ""));
        IB_SDKConst.SetNotiTYPE((byte) 0x12, (byte) 0x80, context, "InBodyBand2");
        // 0x12 then 0x80 read back as 0x1280, so the first byte becomes the high half.
        assertEquals(0x1280, IB_SDKConst.GetNotiTYPE(context, "InBodyBand2"));

        IB_SDKConst.SetLastRunTime();
        assertEquals(0, IB_SDKConst.GetNotiTYPE(context, "InBodyBand2"));
    }
}
