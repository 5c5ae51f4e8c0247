/*
 * Checks IB_BleManager's setup calls using Robolectric's Bluetooth shadows. The tests cover SDK
 * init with the adapter off and on, selecting and removing the band, and a full connect and
 * disconnect through TestDevice.connectBand. Pairing is read both from the callbacks and from
 * IB_PairedDeviceInfo, so the tests also show that selecting a band stores its pairing and
 * removing it deletes that pairing.
 */
package com.calretix.inbodysdk;

import static com.calretix.inbodysdk.TestDevice.bond;
import static com.calretix.inbodysdk.TestDevice.connectBand;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IB_BleManagerTest {
    private final TestDevice.Recorder recorder = new TestDevice.Recorder();
    private final Context context = RuntimeEnvironment.getApplication();
    private IB_BleManager manager;

    @Before
    public void setUp() throws Exception {
        TestDevice.resetSdk();
        manager = IB_BleManager.getInstance();
        manager.SetCallback(recorder.callback);
    }

    @Test
    public void initReportsBluetoothStateAndPairing() throws Exception {
        // With the adapter off, init reports ErrorCode -4 and IsAlreadyPaired 3, and the adapter
        // is enabled afterwards.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        manager.InitSDKWithCallback("InBodyBand2", context);
        JSONObject off = recorder.last("CallbackInitSDK");
        assertEquals(-4, off.getInt("ErrorCode"));
        assertEquals(3, off.getInt("IsAlreadyPaired"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // Once a device with the band's name is bonded, init succeeds and IsAlreadyPaired becomes
        // 2.
        bond("InBodyBand2", "00:11:22:33:44:55");
        manager.InitSDKWithCallback(172.5, 70.5, 35, "M", "InBodyBand2", false, context);
        JSONObject on = recorder.last("CallbackInitSDK");
        assertEquals(0, on.getInt("ErrorCode"));
        assertEquals(1, on.getInt("IsSuccess"));
        assertEquals(2, on.getInt("IsAlreadyPaired"));
        assertTrue(manager.CheckBluetoothState());
    }

    @Test
    public void selectAndRemoveDevice() throws Exception {
        manager.InitSDKWithCallback("InBodyBand2", context);
        // Nothing is bonded yet, so selection reports IsAlreadyPaired 3.
        manager.SelectDeviceWithCallback("InBodyBand2", false);
        assertEquals(3, recorder.last("CallbackSelectDevice").getInt("IsAlreadyPaired"));

        BluetoothDevice band = bond("InBodyBand2", "00:11:22:33:44:55");
        // Both the bond state and the created-bond flag are set before selecting, and the pairing
        // is then stored under the band's name.
        shadowOf(band).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(band).setCreatedBond(true);
        manager.SelectDeviceWithCallback("InBodyBand2", false);
        assertEquals(2, recorder.last("CallbackSelectDevice").getInt("IsAlreadyPaired"));
        assertTrue(IB_PairedDeviceInfo.isPairedDeviceInfo(context, "InBodyBand2"));

        // Removal unbonds the device and deletes the stored pairing; a second removal has nothing
        // left to remove and fails with -4.
        manager.RemoveDeviceWithCallback();
        assertEquals(1, recorder.last("CallbackRemoveDevice").getInt("IsSuccess"));
        assertEquals(BluetoothDevice.BOND_NONE, band.getBondState());
        assertFalse(IB_PairedDeviceInfo.isPairedDeviceInfo(context, "InBodyBand2"));

        manager.RemoveDeviceWithCallback();
        JSONObject none = recorder.last("CallbackRemoveDevice");
        assertEquals(0, none.getInt("IsSuccess"));
        assertEquals(-4, none.getInt("ErrorCode"));
    }

    @Test
    public void bleConnectHandshakeAndDisconnect() throws Exception {
        // The battery is 77 here, and GetDeviceInfo reads it back below.
        BluetoothGatt gatt = connectBand(recorder, "InBodyBand2", "B2SN0001", 77);

        List<JSONObject> states = recorder.all("CallbackConnectDisconnect");
        // The first state is the notice about connecting to the previously paired band, and the
        // last is the connected one with ErrorCode -6.
        assertEquals(3, states.get(0).getInt("BleState"));
        assertEquals("Connecting Previous InBodyBand2...", states.get(0).getString("DetailLog"));
        JSONObject connected = states.get(states.size() - 1);
        assertEquals(-6, connected.getInt("ErrorCode"));
        assertEquals("InBodyBand2 Connected", connected.getString("Log"));
        assertEquals(2, manager.GetConnectionState());
        // The handshake's last write enables notifications on a descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, TestDevice.written(gatt));
        JSONObject info = manager.GetDeviceInfo();
        assertEquals("B2SN0001", info.getString("SerialNumber"));
        assertEquals(77, info.getInt("Battery"));

        // The same call that starts a connection ends one that is already up: the state goes to 0
        // and the GATT is closed.
        manager.ConnectDisconnectWithCallback(false);
        JSONObject stopped = recorder.last("CallbackConnectDisconnect");
        assertEquals(1, stopped.getInt("IsSuccess"));
        assertEquals("InBodyBand2 Disconnected", stopped.getString("Log"));
        assertEquals(0, manager.GetConnectionState());
        assertTrue(shadowOf(gatt).isClosed());
    }
}
