/*
 * Drives scanning through IB_BleManager on Robolectric's shadow adapter. Each test starts a scan
 * with a fixed profile and device name, feeds advertisements through TestDevice.hear or a
 * discovery broadcast, and moves the main looper on in 3000 ms steps, which the tests count as
 * scan rounds. Outcomes are read from the newest CallbackConnectDisconnect JSON. A connection
 * shows as a GATT opened on the shadow device or as a connected RFCOMM socket.
 */
package com.calretix.inbodysdk;

import static com.calretix.inbodysdk.TestDevice.await;
import static com.calretix.inbodysdk.TestDevice.hear;
import static com.calretix.inbodysdk.TestDevice.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IB_ScanManagerTest {
    /**
     * Two addresses that differ only in the last byte give two separate bands of the same name.
     */
    private static final String A = "00:00:00:00:00:0A";
    private static final String B = "00:00:00:00:00:0B";
    private final TestDevice.Recorder recorder = new TestDevice.Recorder();
    private final Context context = RuntimeEnvironment.getApplication();
    private IB_BleManager manager;

    @Before
    public void setUp() throws Exception {
        // The reset comes before getInstance, so the manager fetched next is taken from cleared
        // statics.
        TestDevice.resetSdk();
        manager = IB_BleManager.getInstance();
        manager.SetCallback(recorder.callback);
    }

    private void startScan(String name, boolean list) throws Exception {
        // With list false the SDK picks a band itself, and with true it reports what it hears in
        // ScannedList for the caller to choose. Every test expects the first report to carry
        // BleState 1.
        manager.InitSDKWithCallback(172.5, 70.5, 35, "M", name, false, context);
        manager.ConnectDisconnectWithCallback(list);
        assertEquals(1, recorder.last("CallbackConnectDisconnect").getInt("BleState"));
    }

    @Test
    public void oneBandInRangeIsConnected() throws Exception {
        startScan("InBodyBand2", false);
        hear("InBodyBand2", A, -50, new byte[62]);
        run(3000);
        JSONObject connecting = recorder.last("CallbackConnectDisconnect");
        assertEquals(3, connecting.getInt("BleState"));
        assertEquals("InBodyBand2 Connecting...", connecting.getString("DetailLog"));
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(A)).getBluetoothGatts().size());
    }

    @Test
    public void noBandHeardEndsAfterSevenRounds() throws Exception {
        startScan("InBodyBand2", false);
        // With nothing heard, seven 3000 ms steps end the scan with error -4 and state 0.
        run(7 * 3000);
        JSONObject none = recorder.last("CallbackConnectDisconnect");
        assertEquals(0, none.getInt("IsSuccess"));
        assertEquals(-4, none.getInt("ErrorCode"));
        assertEquals("No InBodyBand2 scanned", none.getString("Log"));
        assertEquals(0, manager.GetConnectionState());
    }

    @Test
    public void twoBandsEveryRoundEndWithMultiDevice() throws Exception {
        startScan("InBodyBand2", false);
        for (int round = 0; round < 7; round++) {
            hear("InBodyBand2", A, -40, new byte[62]);
            hear("InBodyBand2", B, -40, new byte[62]);
            run(3000);
        }
        JSONObject multi = recorder.last("CallbackConnectDisconnect");
        assertEquals(-5, multi.getInt("ErrorCode"));
        assertEquals("Multi InBodyBand2 scaned", multi.getString("Log"));
    }

    @Test
    public void roundAfterTwoBandsListsOnlyWhatItHears() throws Exception {
        startScan("InBodyBand2", false);
        hear("InBodyBand2", A, -40, new byte[62]);
        hear("InBodyBand2", B, -40, new byte[62]);
        run(3000);
        hear("InBodyBand2", B, -40, new byte[62]);
        // This is read before run, so it is the report from hearing B alone: the list holds only
        // bands heard in the current round, not A from the last one.
        List<?> scanned = (List<?>) recorder.last("CallbackConnectDisconnect").get("ScannedList");
        assertEquals(1, scanned.size());
        assertEquals(B, ((IB_BTDeviceInfo) scanned.get(0)).getBluetoothDevice().getAddress());
        run(3000);
        // At the end of that round B, heard alone, is connected.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(B)).getBluetoothGatts().size());
    }

    @Test
    public void secondCallStopsTheScan() throws Exception {
        startScan("InBodyBand2", false);
        // A second call while scanning stops the scan and reports success with error -7.
        manager.ConnectDisconnectWithCallback(false);
        JSONObject stopped = recorder.last("CallbackConnectDisconnect");
        assertEquals(1, stopped.getInt("IsSuccess"));
        assertEquals(-7, stopped.getInt("ErrorCode"));
        assertEquals(0, manager.GetConnectionState());
    }

    @Test
    public void listModeReportsSerialsAndConnectsTheChosenDevice() throws Exception {
        startScan("InBodyBand2", true);
        hear("InBodyBand2", A, -60, advertising("AB12"));
        BluetoothDevice second = hear("InBodyBand2", B, -60, new byte[62]);
        // Entries follow the order in which the bands were heard, A then B.
        List<?> scanned = (List<?>) recorder.last("CallbackConnectDisconnect").get("ScannedList");
        assertEquals("AB12", ((IB_BTDeviceInfo) scanned.get(0)).getSerialNumber());
        assertEquals("N/A", ((IB_BTDeviceInfo) scanned.get(1)).getSerialNumber());

        // The chosen device is connected at once, without another round.
        manager.connectSelectedDevice(second);
        assertEquals(3, recorder.last("CallbackConnectDisconnect").getInt("BleState"));
        assertEquals(1, shadowOf(second).getBluetoothGatts().size());
    }

    /** A 62-byte scan record whose two blocks hold the serial, encrypted as the band does. */
    private static byte[] advertising(String serial) throws Exception {
        // Four serial bytes go at offsets 27 to 30 of 32 filler bytes, which is two AES blocks as
        // NoPadding requires. The ciphertext is then split into 8 bytes at 23 to 30 and 24 bytes
        // at 35 to 58.
        byte[] plain = new byte[32];
        java.util.Arrays.fill(plain, (byte) 0x11);
        System.arraycopy(serial.getBytes(), 0, plain, 27, 4);
        byte[] block = TestDevice.encrypt(plain);
        byte[] record = new byte[62];
        java.util.Arrays.fill(record, (byte) 0x22);
        System.arraycopy(block, 0, record, 23, 8);
        System.arraycopy(block, 8, record, 35, 24);
        return record;
    }

    @Test
    public void classicScaleIsFoundByDiscoveryAndConnectedOverRfcomm() throws Exception {
        startScan("InBodyH20", false);
        // For this name the SDK starts classic discovery.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(A);
        shadowOf(scale).setName("InBodyH20");
        // The test holds this socket to watch the RFCOMM connection the SDK makes.
        BluetoothSocket socket = scale.createRfcommSocketToServiceRecord(IB_SDKConst.MY_UUID);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, scale)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        run(3000);
        assertEquals(3, recorder.last("CallbackConnectDisconnect").getInt("BleState"));
        // The connect runs off the main thread, so the test polls for it.
        await(socket::isConnected);
        assertTrue(socket.isConnected());
        // A stop after the scan has ended leaves the connection alone.
        IB_ScanManager.getInstance().StopScanWithCallback();
        assertEquals(3, recorder.last("CallbackConnectDisconnect").getInt("BleState"));
        // Closing the feeder ends the socket's input stream, so a reader on it stops instead of
        // outliving the test.
        shadowOf(socket).getInputStreamFeeder().close();
    }
}
