/*
 * Measures through the SDK with both scales. The self-measuring scale is reached over BLE with
 * connectBand, and each step answers the SDK's latest write with a frame of the same command,
 * which prompts the next write. The classic scale is bonded and talks over RFCOMM: the test reads
 * the SDK's writes from the socket's output sink and writes the scale's frames into its input
 * feeder. It uses await there, since that traffic runs off the main thread. Both result frames
 * carry FIGURES, and the JsonData reported must equal what analysis gets from the SDK.
 */
package com.calretix.inbodysdk;

import static com.calretix.inbodysdk.TestDevice.await;
import static com.calretix.inbodysdk.TestDevice.bond;
import static com.calretix.inbodysdk.TestDevice.bytes;
import static com.calretix.inbodysdk.TestDevice.connectBand;
import static com.calretix.inbodysdk.TestDevice.frame;
import static com.calretix.inbodysdk.TestDevice.written;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The self-measuring BLE scale and the classic-Bluetooth scale, measured through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    /** Height 172.5, weight 70.5, PBF 18.5, SMM 32.1, VFL 5, as both scales send them. */
    private static final int[] FIGURES = {0x06, 0xBD, 0x02, 0xC1, 0x00, 0xB9, 0x01, 0x41, 0, 5};

    private final TestDevice.Recorder recorder = new TestDevice.Recorder();
    private IB_BleManager manager;

    @Before
    public void setUp() throws Exception {
        TestDevice.resetSdk();
        manager = IB_BleManager.getInstance();
    }

    /** The figures followed by zero words, as long as the scale's result frame. */
    private static byte[] result(int length) {
        // Arrays.copyOf pads with zeros, so result(128) is the ten figure bytes followed by 118
        // zero bytes.
        return Arrays.copyOf(bytes(FIGURES), length);
    }

    /** BFM and BMI as the SDK derives them from the figures, truncated to one decimal. */
    private String analysis() {
        // The expected JSON comes from the SDK's own GetMinMaxValue, so the tests check that the
        // result frame's figures reach it, not the formula.
        return manager.GetMinMaxValue(35, "M", 172.5, 70.5, 13.0, 32.1, 18.5, 23.6, 0, 5);
    }

    @Test
    public void selfMeasuringScaleExchange() throws Exception {
        manager.SetInBodyONWithCallback(1, 0, 1);
        BluetoothGatt gatt = connectBand(recorder, "InBodyon", "ON000001", 90);
        byte[] ho = written(gatt);
        // Rebuilding the frame from its own eleven data bytes checks STX, length, checksum and ETX
        // without fixing bytes 6 to 11; the next line then pins the last five.
        assertArrayEquals(frame('H', "HO", Arrays.copyOfRange(ho, 6, 17)), ho);
        assertArrayEquals(bytes(1, 0, 1, 0, 0xF0), Arrays.copyOfRange(ho, 12, 17));

        TestDevice.send(gatt, frame('H', "HO"));
        assertArrayEquals(frame('H', "HP"), written(gatt));
        TestDevice.send(gatt, frame('H', "HP", (byte) '1'));
        assertArrayEquals(frame('H', "HW"), written(gatt));
        // 0x02BC is 700 and 0x02C1 is 705, reported in tenths as 70.0 and 70.5 kg.
        TestDevice.send(gatt, frame('H', "HW", bytes(0x02, 0xBC)));
        assertEquals("InBodyon Weight 70.0kg", recorder.last("CallbackSetInBodyON").getString("Log"));
        TestDevice.send(gatt, frame('H', "HS", bytes(0x02, 0xC1)));
        assertEquals("InBodyon Weight 70.5kg", recorder.last("CallbackSetInBodyON").getString("Log"));
        // After the HS weight the SDK sends HI. Its 6,189 is 0x06BD = 1725, the 172.5 height given
        // to connectBand, in tenths.
        assertArrayEquals(frame('H', "HI", bytes(1, 35, 6, 189)), written(gatt));
        TestDevice.send(gatt, frame('H', "HI"));
        assertArrayEquals(frame('H', "HM"), written(gatt));
        TestDevice.send(gatt, frame('H', "HM", (byte) 50));
        assertEquals("InBodyon Test 50%", recorder.last("CallbackSetInBodyON").getString("Log"));
        TestDevice.send(gatt, frame('H', "HM", (byte) 100));
        // The test runs 2000 ms of looper time before checking for HR, so any delayed write after
        // the 100 percent report has gone out.
        TestDevice.run(2000);
        assertArrayEquals(frame('H', "HR"), written(gatt));

        TestDevice.send(gatt, frame('H', "HR", result(128)));
        JSONObject done = recorder.last("CallbackSetInBodyON");
        assertEquals("InBodyon Test Complete", done.getString("Log"));
        assertEquals(analysis(), done.getString("JsonData"));
        TestDevice.send(gatt, frame('H', "HE"));
        assertEquals("InBodyon Error Reveived", recorder.last("CallbackSetInBodyON").getString("Log"));
        assertEquals(0, recorder.last("CallbackSetInBodyON").getInt("IsSuccess"));
        // Silent with no command pending: the watchdog still ends the connection.
        TestDevice.run(8000);
        assertEquals("InBodyon Timeout Disconnected", recorder.last("CallbackConnectDisconnect").getString("DetailLog"));
    }

    @Test
    public void classicScaleProfileReadyResultAndCancel() throws Exception {
        // The scale is bonded before init, so no discovery broadcast is needed, and the SDK's
        // first write on the socket is the HC frame with the profile bytes.
        BluetoothDevice scale = bond("InBodyH20", "00:11:22:33:44:66");
        BluetoothSocket socket = scale.createRfcommSocketToServiceRecord(IB_SDKConst.MY_UUID);
        manager.SetCallback(recorder.callback);
        manager.InitSDKWithCallback(172.5, 70.5, 35, "M", "InBodyH20", false, RuntimeEnvironment.getApplication());
        manager.ConnectDisconnectWithCallback(false);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // The sink fills from the SDK's socket thread, so the test waits until bytes arrive.
        await(() -> sink.available() > 0);
        byte[] profile = new byte[sink.available()];
        sink.read(profile);
        assertArrayEquals(frame('H', "HC", bytes(1, 35, 6, 189)), profile);

        OutputStream scaleOut = shadowOf(socket).getInputStreamFeeder();
        scaleOut.write(frame('H', "HC"));
        // Echoing HC moves the connection to state 2 and reports Ready with error -6.
        await(() -> manager.GetConnectionState() == 2);
        JSONObject ready = recorder.last("CallbackConnectDisconnect");
        assertEquals(-6, ready.getInt("ErrorCode"));
        assertEquals("InBodyH20 Ready", ready.getString("Log"));

        scaleOut.write(frame('H', "HR", result(92)));
        await(() -> recorder.last("CallbackSetInBodyH20") != null);
        JSONObject done = recorder.last("CallbackSetInBodyH20");
        assertEquals(1, done.getInt("IsSuccess"));
        assertEquals(-8, done.getInt("ErrorCode"));
        assertEquals(analysis(), done.getString("JsonData"));
        scaleOut.write(frame('H', "HA"));
        // HA from the scale reports a cancel as error -7 on the same callback.
        await(() -> recorder.last("CallbackSetInBodyH20").getInt("ErrorCode") == -7);
        assertEquals("InBodyH20 Test Canceled", recorder.last("CallbackSetInBodyH20").getString("Log"));

        // Calling again while connected disconnects and closes the socket.
        manager.ConnectDisconnectWithCallback(false);
        await(() -> manager.GetConnectionState() == 0);
        assertEquals("InBodyH20 Disconnected", recorder.last("CallbackConnectDisconnect").getString("Log"));
        assertFalse(socket.isConnected());
        scaleOut.close();
    }
}
