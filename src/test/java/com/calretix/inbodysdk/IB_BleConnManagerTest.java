/*
 * Tests how the SDK finds and connects a bonded band and how a connection fails. The cases are a
 * scan that hears no advert, a band that never answers a command, a connection that never gets
 * services, and GATT disconnects with error statuses. Time moves forward with run(ms) on
 * Robolectric's scheduler, so each timeout is checked by moving the clock past it. Outcomes are
 * read from the newest CallbackConnectDisconnect.
 */
package com.calretix.inbodysdk;

import static com.calretix.inbodysdk.TestDevice.accept;
import static com.calretix.inbodysdk.TestDevice.bond;
import static com.calretix.inbodysdk.TestDevice.connectBand;
import static com.calretix.inbodysdk.TestDevice.frame;
import static com.calretix.inbodysdk.TestDevice.hear;
import static com.calretix.inbodysdk.TestDevice.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Connecting a known band over BLE, and the connection's error paths. */
@RunWith(RobolectricTestRunner.class)
public class IB_BleConnManagerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final TestDevice.Recorder recorder = new TestDevice.Recorder();
    private final Context context = RuntimeEnvironment.getApplication();
    private IB_BleManager manager;

    @Before
    public void setUp() throws Exception {
        TestDevice.resetSdk();
        manager = IB_BleManager.getInstance();
        manager.SetCallback(recorder.callback);
    }

    /**
     * Bonds a band at ADDRESS, starts the SDK with a profile for it and begins a connection; in
     * the tests without the scan step, a GATT is open right after this.
     */
    private BluetoothDevice startConnect() {
        BluetoothDevice band = bond("InBodyBand2", ADDRESS);
        manager.InitSDKWithCallback(172.5, 70.5, 35, "M", "InBodyBand2", false, context);
        manager.ConnectDisconnectWithCallback(false);
        return band;
    }

    private JSONObject lastState() {
        return recorder.last("CallbackConnectDisconnect");
    }

    @Test
    public void scanThenConnectFindsTheBandOrGivesUp() throws Exception {
        // On this manufacturer the SDK scans first instead of opening a GATT, so nothing connects
        // until an advert is heard.
        ShadowBuild.setManufacturer("samsung");
        BluetoothDevice band = startConnect();
        // After SCAN_PERIOD with no advert, the SDK gives up with ErrorCode -9 and has opened no
        // GATT.
        run(IB_SDKConst.SCAN_PERIOD);
        assertEquals(-9, lastState().getInt("ErrorCode"));
        assertEquals("InBodyBand2 Can not found, Disconnected", lastState().getString("DetailLog"));
        assertEquals(0, shadowOf(band).getBluetoothGatts().size());

        // The same call starts a new attempt, and an advert matching the band's name and address
        // makes the SDK open exactly one GATT.
        manager.ConnectDisconnectWithCallback(false);
        hear("InBodyBand2", ADDRESS, -60, new byte[62]);
        assertEquals(1, shadowOf(band).getBluetoothGatts().size());
        assertEquals(3, lastState().getInt("BleState"));
    }

    @Test
    public void silentBandIsDisconnectedAfterOneResend() throws Exception {
        BluetoothGatt gatt = connectBand(recorder, "InBodyBand2", "B2SN0001", 80);
        manager.SetWaitWithCallback();
        byte[] sent = TestDevice.written(gatt);
        assertArrayEquals(frame('W', "AW"), sent);
        // After 3000 ms the same frame is written again as a new array, and the band still counts
        // as connected (state 2).
        run(3000);
        assertNotSame(sent, TestDevice.written(gatt));
        assertArrayEquals(sent, TestDevice.written(gatt));
        assertEquals(2, manager.GetConnectionState());
        // Another 3000 ms without a reply ends the connection with ErrorCode -1.
        run(3000);
        assertEquals(-1, lastState().getInt("ErrorCode"));
        assertEquals("InBodyBand2 Timeout Disconnected", lastState().getString("DetailLog"));
        assertEquals(0, manager.GetConnectionState());
    }

    @Test
    public void connectWithoutServicesIsDroppedAfterFifteenSeconds() throws Exception {
        BluetoothDevice band = startConnect();
        // The band never accepts, so no services appear; at 15000 ms the SDK reports -9 and closes
        // the GATT.
        run(15000);
        assertEquals(-9, lastState().getInt("ErrorCode"));
        assertEquals(0, manager.GetConnectionState());
        assertTrue(shadowOf(TestDevice.gatt(band)).isClosed());
    }

    @Test
    public void gattErrorsAreRetriedOnceThenReported() throws Exception {
        BluetoothDevice band = startConnect();
        BluetoothGatt first = TestDevice.gatt(band);
        // Status 133 on disconnect leads to a second GATT after run(0), which then completes the
        // AK handshake like a normal connection.
        shadowOf(first).getGattCallback().onConnectionStateChange(first, 133, BluetoothProfile.STATE_DISCONNECTED);
        run(0);
        assertEquals(2, shadowOf(band).getBluetoothGatts().size());
        BluetoothGatt second = accept(band);
        TestDevice.send(second, frame('W', "AK", TestDevice.ak("B2SN0001", 80)));
        assertEquals(-6, lastState().getInt("ErrorCode"));

        // Status 8 is not retried; it is reported as the ErrorCode itself.
        shadowOf(second).getGattCallback().onConnectionStateChange(second, 8, BluetoothProfile.STATE_DISCONNECTED);
        run(0);
        assertEquals(8, lastState().getInt("ErrorCode"));
        assertEquals("InBodyBand2 Abnormal Disconnected with BLE Errorcode", lastState().getString("DetailLog"));
    }
}
