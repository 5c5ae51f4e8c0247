/*
 * Exercises IB_PairedDeviceInfo's static store of paired devices. The test saves two devices, then
 * replaces one by saving the same device id with a new address. It also covers lookup by broadcast
 * id, a save and read round trip through the file, and deletion by broadcast id.
 */
package com.calretix.inbodysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IB_PairedDeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static IB_BTDeviceInfo device(String id, String mac) {
        IB_BTDeviceInfo device = new IB_BTDeviceInfo();
        device.setDeviceId(id);
        device.setMacaddress(mac);
        // The broadcast id is set to the MAC, so lookups by broadcast id use the address.
        device.setBroadcastID(mac);
        return device;
    }

    @Test
    public void savesFindsReplacesDeletesAndWritesToFile() {
        IB_PairedDeviceInfo.savePairedDeviceInfoToFile(context, device("InBodyBand2", "00:00:00:00:00:01"));
        IB_PairedDeviceInfo.savePairedDeviceInfoToFile(context, device("InBodyH20", "00:00:00:00:00:03"));
        assertEquals("00:00:00:00:00:01", IB_PairedDeviceInfo.getPairedDevice(context, "InBodyBand2").getMacaddress());

        // Saving InBodyBand2 again replaces its entry: the count stays 2 and its old address is no
        // longer found.
        IB_PairedDeviceInfo.savePairedDeviceInfoToFile(context, device("InBodyBand2", "00:00:00:00:00:02"));
        assertEquals(2, IB_PairedDeviceInfo.getPairedDeviceInfo(context).size());
        assertNull(IB_PairedDeviceInfo.getDeviceByBroadcastId("00:00:00:00:00:01", context));
        IB_BTDeviceInfo stored = IB_PairedDeviceInfo.getDeviceByBroadcastId("00:00:00:00:00:02", context);
        assertEquals("00:00:00:00:00:02", stored.getBluetoothDevice().getAddress());

        IB_PairedDeviceInfo all = IB_PairedDeviceInfo.readPairedDeviceInfoFromFile(context);
        all.saveToFile(context);
        // The map is keyed by broadcast id, as the lookup by address on the result shows.
        HashMap<String, IB_BTDeviceInfo> fromFile = IB_PairedDeviceInfo.readFromFile(context).getPairedDeviceMap();
        assertEquals(all.getPairedDeviceMap().keySet(), fromFile.keySet());
        assertEquals("InBodyH20", fromFile.get("00:00:00:00:00:03").getDeviceId());

        // Deleting by broadcast id removes only the device stored under that id.
        IB_PairedDeviceInfo.deletePairedDeviceInfo(context, "00:00:00:00:00:02");
        assertFalse(IB_PairedDeviceInfo.isPairedDeviceInfo(context, "InBodyBand2"));
        assertTrue(IB_PairedDeviceInfo.isPairedDeviceInfo(context, "InBodyH20"));
    }
}
