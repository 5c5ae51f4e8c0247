package com.calretix.inbodysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLE transport for every device that IB_BleManager does not send to classic Bluetooth. The
 * device's serial service is the Nordic UART service: frames are written to its write
 * characteristic and arrive as notifications on its notify characteristic.
 */
public class IB_BleConnManager {
    private static final UUID UART_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID UART_NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    /**
     * The standard Client Characteristic Configuration descriptor. Writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device start sending notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static IB_BleConnManager InBodyBleConnInstance;
    /**
     * The callback is static and is called without a null check, so SetConnectCallback must come
     * first.
     */
    private static IB_BleManager.ConnectCallback m_Callback;
    private static Handler mHandler;

    private Context m_Context;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mDevice;
    private BluetoothGatt mBluetoothGatt;
    private boolean m_bServicesDiscovered;
    private boolean m_bReconnected;

    /**
     * Every callback but the notified data is handed to the main looper, where IB_BleManager keeps
     * its state and handlers. The data is handed on the GATT callback's own thread, as it arrives,
     * since a firmware upgrade may download its image while it is handled.
     */
    private IB_BleConnManager() {
        m_Callback = null;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static IB_BleConnManager getInstance() {
        if (InBodyBleConnInstance == null) {
            synchronized (IB_BleConnManager.class) {
                if (InBodyBleConnInstance == null) {
                    InBodyBleConnInstance = new IB_BleConnManager();
                }
            }
        }
        return InBodyBleConnInstance;
    }

    public void SetConnectCallback(IB_BleManager.ConnectCallback callback) {
        m_Callback = callback;
    }

    public void StartConnectWithCallback(String _DeviceName, Context _Context, BluetoothAdapter _BluetoothAdapter, BluetoothDevice _Device) {
        m_Context = _Context;
        mBluetoothAdapter = _BluetoothAdapter;
        mDevice = _Device;
        // Each new connect gets one retry again.
        m_bReconnected = false;
        Connect();
    }

    /**
     * Scans for the device's address first and connects once it is seen. When it is not seen
     * within SCAN_PERIOD the stop is reported with Status -999.
     */
    public void StartScanConnectWithCallback(String _DeviceName, Context _Context, BluetoothAdapter _BluetoothAdapter, BluetoothDevice _Device) {
        m_Context = _Context;
        mBluetoothAdapter = _BluetoothAdapter;
        mDevice = _Device;
        m_bReconnected = false;
        // The timeout is posted before the scan starts. Seeing the device removes it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                StopConnect(-999);
            }
        }, IB_SDKConst.SCAN_PERIOD);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * Reports Status 0 also when nothing is connected. The GATT is dropped before disconnect, so
     * the disconnect it causes is not reported a second time.
     */
    public void StopConnectWithCallback() {
        // This drops the pending scan timeout and any GATT events still queued. Events that do run
        // later are filtered by the current-GATT check.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        BluetoothGatt gatt = mBluetoothGatt;
        // Nulled before disconnect, so the state change the disconnect causes fails gatt !=
        // mBluetoothGatt and is not reported again.
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        StopConnect(0);
    }

    /**
     * Writes the first len bytes to the write characteristic. Nothing is sent before the services
     * are discovered.
     */
    public void SendData(byte[] data, int len) {
        // getService returns null until service discovery has completed.
        if (mBluetoothGatt == null || mBluetoothGatt.getService(UART_SERVICE) == null) {
            Log.w(IB_SDKConst.TAG, "SendData dropped : not connected");
            return;
        }
        BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(UART_SERVICE).getCharacteristic(UART_WRITE);
        // Arrays.copyOf pads with zeros when len exceeds data.length. For example, 3 bytes with
        // len 5 sends the 3 bytes and then two zeros.
        characteristic.setValue(Arrays.copyOf(data, len));
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private void Connect() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("BleState", IB_SDKConst.CONNECTING);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        m_Callback.CallbackStartConnect(retVal);
        // Reset on every attempt. The retry rule in onConnectionStateChange reads it.
        m_bServicesDiscovered = false;
        // With autoConnect false, Android makes one direct attempt that fails on timeout instead
        // of waiting for the device indefinitely.
        mBluetoothGatt = mDevice.connectGatt(m_Context, false, mGattCallback);
    }

    private void StopConnect(int status) {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("Status", status);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        m_Callback.CallbackStopConnect(retVal);
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results for other addresses are ignored. The rest is posted because the scan
            // callback may run off the main thread.
            if (!device.getAddress().equals(mDevice.getAddress())) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Several matching results may be queued before the scan stops. Only the first
                    // one connects.
                    if (mBluetoothGatt != null) {
                        return;
                    }
                    // This cancels the -999 timeout.
                    mHandler.removeCallbacksAndMessages(null);
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mDevice = device;
                    Connect();
                }
            });
        }
    };

    /**
     * Events from a GATT that is no longer the current one are dropped. A link that fails before
     * its services are discovered is tried once more.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    // Services are discovered only after a successful connect. Any other status or
                    // state ends this GATT.
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                        return;
                    }
                    mBluetoothGatt = null;
                    gatt.close();
                    // A link that drops before discovery is retried once, and a second drop
                    // reports the GATT status. A drop after discovery reports at once with no
                    // retry.
                    if (!m_bServicesDiscovered && !m_bReconnected) {
                        m_bReconnected = true;
                        m_Callback.CallbackReconnect(false);
                        Connect();
                    } else {
                        StopConnect(status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Without the UART service, notifications are not enabled and no discovery is
                    // reported. The link stays open.
                    if (gatt != mBluetoothGatt || gatt.getService(UART_SERVICE) == null) {
                        return;
                    }
                    BluetoothGattCharacteristic characteristic = gatt.getService(UART_SERVICE).getCharacteristic(UART_NOTIFY);
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                    // From here on, a dropped link is reported as a stop instead of being retried.
                    m_bServicesDiscovered = true;
                    m_Callback.CallbackServicesDiscovered(false);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Read on this thread at once, before the characteristic can hold the next
            // notification's value.
            byte[] value = characteristic.getValue();
            if (gatt == mBluetoothGatt) {
                m_Callback.CallbackDataReceived(value, value.length);
            }
        }
    };
}
