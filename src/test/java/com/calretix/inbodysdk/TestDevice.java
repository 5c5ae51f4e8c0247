/*
 * Plays the radio and the remote device under Robolectric so the SDK can be driven end to end.
 * bond and hear make devices known, and accept, send and written play the device's side of a
 * shadow GATT link. frame, bytes, ak and encrypt build what the device sends, while run and await
 * move the paused main looper on. connectBand chains these in the order the SDK needs: bond, init,
 * connect, accept, a 500 ms wait, then the AK frame.
 */
package com.calretix.inbodysdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;

/** Plays the band or scale for the tests: bonds it, answers over GATT, and records callbacks. */
public final class TestDevice {
    static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    static final UUID NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * The standard Client Characteristic Configuration descriptor, which accept puts on the notify
     * characteristic.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private TestDevice() {
    }

    /** Robolectric keeps static state between tests: start each one as a fresh app process. */
    public static void resetSdk() throws Exception {
        // These names must match the SDK's private static fields; a renamed one makes
        // getDeclaredField throw NoSuchFieldException, and every test then fails in setUp.
        setStatic(IB_BleManager.class, "InBodyBLEInstance", null);
        setStatic(IB_BleManager.class, "m_NotiCallback", null);
        setStatic(IB_ScanManager.class, "InBodyScanInstance", null);
        setStatic(IB_BleConnManager.class, "InBodyBleConnInstance", null);
        setStatic(IB_BTConnManager.class, "InBodyBTConnInstance", null);
        setStatic(IB_BTConnManager.class, "mState", 0);
        setStatic(IB_SDKConst.class, "lastRun", 0L);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible opens private fields and the null receiver suits static ones. Boxed values
        // are unwrapped for primitive fields such as mState.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A device frame: STX, head, two length bytes, command, data, checksum, ETX. */
    public static byte[] frame(char head, String cmd, byte... data) {
        // cmd needs at least two characters, and only the first two are sent.
        byte[] f = new byte[8 + data.length];
        f[0] = 0x02;
        f[1] = (byte) head;
        // The length counts the data plus the two command bytes, in two 6-bit groups each raised
        // by 0x0A, so values up to 4095 fit. A 128-byte result gives 130: the low group is 130 &
        // 0x3F = 2 and the high group is 130 >> 6 = 2, both sent as 0x0C.
        f[2] = (byte) (((f.length - 6) & 0x3F) + 0x0A);
        f[3] = (byte) (((f.length - 6) >> 6 & 0x3F) + 0x0A);
        f[4] = (byte) cmd.charAt(0);
        f[5] = (byte) cmd.charAt(1);
        System.arraycopy(data, 0, f, 6, data.length);
        int sum = 0;
        // The sum runs from head to the last data byte. For frame('H', "HO") it is 72+12+10+72+79
        // = 245, and (245 & 0x3F) + 0x0A = 63. Bytes above 0x7F add as negatives, which leaves the
        // low six bits unchanged.
        for (int i = 1; i < f.length - 2; i++) {
            sum += f[i];
        }
        f[f.length - 2] = (byte) ((sum & 0x3F) + 0x0A);
        f[f.length - 1] = 0x03;
        return f;
    }

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 189 becomes 0xBD.
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** Encrypts as the band does its advertising block: AES-256-CBC with the SDK's key and IV. */
    public static byte[] encrypt(byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = (byte) i;
        }
        // With NoPadding, plain must be a multiple of 16 bytes, or doFinal throws
        // IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    public static BluetoothDevice bond(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /** The radio hears a device advertise: every registered LE scan callback gets it. */
    public static BluetoothDevice hear(String name, String address, int rssi, byte[] scanRecord) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // A copy is iterated so that a callback which stops or restarts the scan cannot disturb
        // the loop. run(0) then runs what the callbacks posted.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, scanRecord);
        }
        run(0);
        return device;
    }

    public static void run(long millis) {
        // Moves the main looper's clock on by millis and runs every task that falls due; run(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper run, 10 ms at a time, until work handed over from another thread has arrived. */
    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // It makes at most 500 tries, about five seconds, and on timeout returns quietly so the
        // caller's next assertion fails. Sleeping gives the other thread real time to work.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            run(10);
        }
    }

    public static BluetoothGatt gatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The device accepts the latest GATT connection and offers its UART service. */
    public static BluetoothGatt accept(BluetoothDevice device) {
        BluetoothGatt gatt = gatt(device);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        // The service is in place before the connection is reported, so any discovery the SDK
        // starts then can find it.
        shadowOf(gatt).notifyConnection(device.getAddress());
        run(0);
        return gatt;
    }

    /** The device notifies one frame. */
    public static void send(BluetoothGatt gatt, byte[] frame) {
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        // Calls the SDK's own GATT callback with the new value, as a real notification would; the
        // service must already have been added by accept.
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        run(0);
    }

    public static byte[] written(BluetoothGatt gatt) {
        // Returns the SDK's most recent write, so each check sees the command that the last reply
        // prompted.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /** Initialises the SDK for a bonded band with a profile, connects over BLE and answers the AK handshake. */
    public static BluetoothGatt connectBand(Recorder recorder, String name, String serial, int battery) {
        BluetoothDevice band = bond(name, "00:11:22:33:44:55");
        IB_BleManager manager = IB_BleManager.getInstance();
        manager.SetCallback(recorder.callback);
        manager.InitSDKWithCallback(172.5, 70.5, 35, "M", name, false, org.robolectric.RuntimeEnvironment.getApplication());
        manager.ConnectDisconnectWithCallback(false);
        BluetoothGatt gatt = accept(band);
        // The SDK's first-command delay after service discovery.
        run(500);
        send(gatt, frame('W', "AK", ak(serial, battery)));
        return gatt;
    }

    public static byte[] ak(String serial, int battery) {
        byte[] data = new byte[serial.length() + 3];
        // The layout is serial bytes, 0x1B, the battery byte, 0x1B, so "ON000001" with 90 gives 11
        // bytes. The serial is sized by characters but copied as bytes, so it must be single-byte
        // text.
        System.arraycopy(serial.getBytes(), 0, data, 0, serial.length());
        data[serial.length()] = 0x1B;
        data[serial.length() + 1] = (byte) battery;
        data[serial.length() + 2] = 0x1B;
        return data;
    }

    /** A BLECallback that keeps every call with its JSON. */
    public static final class Recorder {
        public final List<String> names = new ArrayList<>();
        public final List<JSONObject> values = new ArrayList<>();
        /**
         * A dynamic proxy answers every BLECallback method, recording its name and casting the
         * first argument to JSONObject.
         */
        public final IB_BleManager.BLECallback callback = (IB_BleManager.BLECallback) Proxy.newProxyInstance(
                IB_BleManager.BLECallback.class.getClassLoader(), new Class<?>[]{IB_BleManager.BLECallback.class},
                (proxy, method, args) -> {
                    names.add(method.getName());
                    values.add((JSONObject) args[0]);
                    return null;
                });

        public JSONObject last(String name) {
            // Searches from the newest entry and returns null when the name never came, which the
            // await conditions in ScaleTest rely on.
            for (int i = names.size() - 1; i >= 0; i--) {
                if (names.get(i).equals(name)) {
                    return values.get(i);
                }
            }
            return null;
        }

        public List<JSONObject> all(String name) {
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    found.add(values.get(i));
                }
            }
            return found;
        }
    }
}
