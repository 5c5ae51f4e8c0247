/*
 * Finds a single nearby Bluetooth device whose advertised name matches a target name, then reports
 * it through a ScanBleCallback. A start method resets the shared static state and calls
 * scanLeDevice, which starts either an LE scan or classic discovery and, in single-device mode,
 * posts a timed check that stops the scan and runs CheckDeviceCount. CheckDeviceCount widens or
 * narrows an RSSI floor and rescans until exactly one device is found or the round limit is hit.
 * Matches from the LE callback and the discovery receiver both go through addDevice. Close ends
 * the session and sends exactly one start or stop callback.
 */
package com.calretix.inbodysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calretix.AES256.AES256Cipher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All scan state is static, so the shared instance and every started session overwrite the same
 * fields.
 */
public class IB_ScanManager {
    private static String m_strDeviceName;
    private DeviceAdapter deviceAdapter;
    /**
     * True from a start call until the first Close or null-adapter report, so a session sends at
     * most one start or stop result.
     */
    private static boolean m_bCondition;
    private Context m_Context;
    private static BluetoothAdapter mBluetoothAdapter;
    private static List<BluetoothDevice> deviceList;
    private static Map<String, Integer> devRssiValues;
    private static Handler mHandler;
    /**
     * Added to -100 to form the minimum accepted RSSI. For example, ScanCnt of -14 admits signals
     * down to -114.
     */
    private static int ScanCnt = 0;
    /**
     * Counts check rounds in a session. The seventh round without a single match ends the session
     * or, for H20 targets, switches passes.
     */
    private static int ScanLoop = 0;
    /**
     * For names containing the H20 marker, true during the classic-discovery pass and false during
     * the later LE pass. It also picks which stop call is used.
     */
    private static boolean m_bIsFirstScan;
    private static boolean m_bIsNeedReturnList;
    /**
     * Index-aligned with deviceList, and addDevice relies on that when it replaces an entry by
     * position.
     */
    private static List<IB_BTDeviceInfo> deviceListWithSN;
    private static IB_ScanManager.ScanBleCallback m_Callback;
    private static IB_ScanManager InBodyScanInstance;

    /**
     * Private so that getInstance is the only way to create the object.
     */
    private IB_ScanManager() {
        m_bCondition = false;
        m_Callback = null;
        // Bound to the main looper, so the timed check, CheckDeviceCount and Close all run on the
        // main thread.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public void SetScanCallback(IB_ScanManager.ScanBleCallback callback) {
        this.m_Callback = callback;
    }

    public static IB_ScanManager getInstance() {
        if (InBodyScanInstance == null) {
            // Double-checked locking, so concurrent first calls still create just one instance.
            synchronized (IB_ScanManager.class) {
                if (InBodyScanInstance == null) {
                    InBodyScanInstance = new IB_ScanManager();
                }
            }
        }

        return InBodyScanInstance;
    }

    /**
     * Single-device mode: each round ends with a timed check that either picks the one match or
     * retries.
     */
    public void StartScanWithCallback(String _DeviceName, Context _Context, BluetoothAdapter _BluetoothAdapter) {
        this.m_strDeviceName = _DeviceName;
        this.m_Context = _Context;
        this.m_bIsNeedReturnList = false;
        // Only the two discovery-group names use classic discovery, whose results arrive by
        // broadcast, so the receiver is registered only for them.
        if (this.m_strDeviceName.contains("InBodyH20") || this.m_strDeviceName.equals("InLabActive")) {
            this.m_Context.registerReceiver(this.mReceiver, makeBluetoothIntentFilter());
        }

        this.mBluetoothAdapter = _BluetoothAdapter;
        this.ScanCnt = 0;
        this.ScanLoop = 0;
        m_bIsFirstScan = true;
        this.deviceList = new ArrayList<>();
        this.deviceListWithSN = new ArrayList<>();
        this.deviceAdapter = new IB_ScanManager.DeviceAdapter(_Context, this.deviceList);
        this.devRssiValues = new HashMap<>();
        // Must be set before scanning, because Close and the null-adapter path report only while
        // it is true.
        this.m_bCondition = true;
        this.scanLeDevice(true);
    }

    public void StartScanWithCallbackWithReturnList(String _DeviceName, Context _Context, BluetoothAdapter _BluetoothAdapter) {
        this.m_strDeviceName = _DeviceName;
        this.m_Context = _Context;
        // List mode posts no timed check, so the scan runs until StopScanWithCallback or
        // ConnectDevice. Results arrive only through CallbackUpdateScannedDevice.
        this.m_bIsNeedReturnList = true;
        if (this.m_strDeviceName.contains("InBodyH20") || this.m_strDeviceName.equals("InLabActive")) {
            this.m_Context.registerReceiver(this.mReceiver, makeBluetoothIntentFilter());
        }

        this.mBluetoothAdapter = _BluetoothAdapter;
        this.ScanCnt = 0;
        this.ScanLoop = 0;
        m_bIsFirstScan = true;
        this.deviceList = new ArrayList<>();
        this.deviceListWithSN = new ArrayList<>();
        this.deviceAdapter = new IB_ScanManager.DeviceAdapter(_Context, this.deviceList);
        this.devRssiValues = new HashMap<>();
        this.m_bCondition = true;
        this.scanLeDevice(true);
    }

    public void ConnectDevice(BluetoothDevice device) {
        // Stops whichever scan kind is running, using the same name and pass test that
        // scanLeDevice used to start it.
        if (!this.m_strDeviceName.contains("InBodyH20") && !this.m_strDeviceName.equals("InLabActive")) {
            this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
        } else if (!m_bIsFirstScan) {
            this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
        } else {
            this.mBluetoothAdapter.cancelDiscovery();
        }

        JSONObject retVal = new JSONObject();

        try {
            retVal.put("IsSuccess", 1);
            retVal.put("ErrorCode", 0);
            retVal.put("EXTRA_DEVICE", device.getAddress());
            retVal.put("EXTRA_NAME", device.getName());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // State 1 routes the result through CallbackStartScan as a successful pick.
        this.Close(retVal, 1);
    }

    private void Close(JSONObject retVal, int state) {
        // Clears any pending timed check, so a queued CheckDeviceCount cannot retry or report
        // after the session ends.
        this.mHandler.removeCallbacksAndMessages(null);
        if (!this.m_strDeviceName.contains("InBodyH20") && !this.m_strDeviceName.equals("InLabActive")) {
            this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
        } else {
            if (!m_bIsFirstScan) {
                this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
            } else {
                this.mBluetoothAdapter.cancelDiscovery();
            }

            // The receiver is unregistered only while the session is still open, so a second Close
            // does not unregister it twice.
            if (this.m_bCondition) {
                this.m_Context.unregisterReceiver(this.mReceiver);
            }
        }

        // State 4 is a user stop and reports through CallbackStopScan, every other state through
        // CallbackStartScan. Both clear m_bCondition, so later Close calls send no callback.
        if (this.m_bCondition && IB_SDKConst.STOPSCANN == state) {
            this.m_bCondition = false;
            this.m_Callback.CallbackStopScan(retVal);
        } else if (this.m_bCondition) {
            this.m_bCondition = false;
            this.m_Callback.CallbackStartScan(retVal);
        }

    }

    public void StopScanWithCallback() {
        JSONObject retVal = new JSONObject();

        try {
            retVal.put("IsSuccess", 1);
            retVal.put("ErrorCode", 0);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        this.Close(retVal, IB_SDKConst.STOPSCANN);
    }

    private void addDevice(BluetoothDevice device, int rssi, String sn) {
        boolean deviceFound = false;

        // Matches by MAC address. A repeat sighting replaces the same index in both lists instead
        // of appending.
        for (int i = 0; i < deviceList.size(); ++i) {
            BluetoothDevice listDev = deviceList.get(i);
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                deviceList.set(i, device);
                IB_BTDeviceInfo deviceInfo = new IB_BTDeviceInfo();
                deviceInfo.setBluetoothDevice(device);
                deviceInfo.setSerialNumber(sn);
                deviceListWithSN.set(i, deviceInfo);
                break;
            }
        }

        // The latest RSSI is stored per address whether the device is new or not.
        devRssiValues.put(device.getAddress(), rssi);
        if (!deviceFound) {
            deviceList.add(device);
            IB_BTDeviceInfo deviceInfo = new IB_BTDeviceInfo();
            deviceInfo.setBluetoothDevice(device);
            deviceInfo.setSerialNumber(sn);
            deviceListWithSN.add(deviceInfo);
            deviceAdapter.notifyDataSetChanged();
            // The callback gets the whole current list on every sighting, new or repeated.
            m_Callback.CallbackUpdateScannedDevice(deviceListWithSN);
        } else {
            deviceAdapter.notifyDataSetChanged();
            m_Callback.CallbackUpdateScannedDevice(deviceListWithSN);
        }
    }

    private void CheckDeviceCount() {

        // Both counters carry over between empty and crowded rounds. For example, one empty round
        // and then a crowded one leaves ScanCnt at -4 and ScanLoop at 2.
        if (deviceList.size() < 1) {
            // No match, so the RSSI floor drops by 7 to admit weaker signals on the retry.
            ScanCnt -= 7;
            Log.i("IB_BleManager", "FAIL1," + ScanCnt + "," + ScanLoop);
            ScanLoop++;
            if (ScanLoop < 7)
                scanLeDevice(true);
            else {

                JSONObject retVal = new JSONObject();
                try {
                    retVal.put("IsSuccess", 0);
                    retVal.put("ErrorCode", IB_SDKConst.NODEVICE);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                // For an H20 target, running out of classic-discovery rounds starts a fresh LE
                // pass with reset counters before NODEVICE is reported.
                if (m_bIsFirstScan && m_strDeviceName.contains("InBodyH20")) {
                    ScanCnt = 0;
                    ScanLoop = 0;
                    m_bIsFirstScan = false;
                    scanLeDevice(true);
                } else {
                    Close(retVal, IB_SDKConst.NODEVICE);
                }
            }
        } else if (deviceList.size() > 1) {
            // Too many matches, so the floor rises by 3 and the retry accepts only stronger
            // signals.
            ScanCnt += 3;
            Log.i("IB_BleManager", "FAIL2," + ScanCnt + "," + ScanLoop);
            ScanLoop++;
            if (ScanLoop < 7) {
                // Both lists are cleared, so they stay index-aligned for addDevice.
                deviceList.clear();
                deviceListWithSN.clear();
                scanLeDevice(true);
            } else {
                JSONObject retVal = new JSONObject();
                try {
                    retVal.put("IsSuccess", 0);
                    retVal.put("ErrorCode", IB_SDKConst.MULTIDEVICE);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                Close(retVal, IB_SDKConst.MULTIDEVICE);
            }
        } else {
            // Exactly one match remains, so it is reported as the result.
            SelectDevice(true);
        }
    }

    private void SelectDevice(boolean bonded) {
        if (bonded) {
            JSONObject retVal = new JSONObject();
            try {
                retVal.put("IsSuccess", 1);
                retVal.put("ErrorCode", 0);
                // Index 0 is the only entry, because this path is reached only when deviceList has
                // size 1.
                retVal.put("EXTRA_DEVICE", deviceList.get(0).getAddress());
                retVal.put("EXTRA_NAME", deviceList.get(0).getName());
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

            Close(retVal, 1);
        }
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The timed check is posted once per round, and CheckDeviceCount starts the next round
            // by calling back into this method.
            if (m_bIsNeedReturnList == false) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A missing adapter reports NODEVICE directly and skips the retry logic.
                        if (mBluetoothAdapter == null) {
                            JSONObject retVal = new JSONObject();
                            try {
                                retVal.put("IsSuccess", 0);
                                retVal.put("ErrorCode", IB_SDKConst.NODEVICE);
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                            }

                            mHandler.removeCallbacksAndMessages(null);
                            if (m_bCondition) {
                                m_Callback.CallbackStartScan(retVal);
                            }

                            return;
                        }


                        if (!m_strDeviceName.contains("InBodyH20") && !m_strDeviceName.equals("InLabActive")) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        } else if (!m_bIsFirstScan) {
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        } else {
                            mBluetoothAdapter.cancelDiscovery();
                        }

                        // Runs after the scan has stopped, so the device count is fixed for this
                        // round.
                        CheckDeviceCount();
                    }
                }, IB_SDKConst.SCAN_PERIOD);
            }

            // LE scanning is used for the H20 second pass and for every non-group name. Everything
            // else uses classic discovery, whose results come through mReceiver.
            if (!m_bIsFirstScan && m_strDeviceName.contains("InBodyH20")) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else if (!m_strDeviceName.contains("InBodyH20") && !m_strDeviceName.equals("InLabActive")) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.startDiscovery();
            }
        } else {
            if (!m_strDeviceName.contains("InBodyH20") && !m_strDeviceName.equals("InLabActive")) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else if (!m_bIsFirstScan) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.cancelDiscovery();
            }

            CheckDeviceCount();
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A match needs RSSI between the current floor and 0 and an accepted name. The second
            // fixed name is accepted only for the InLabActive target, and a containing name only
            // for the band target.
            if (m_strDeviceName.equals("InLabActive")) {
                if ((rssi >= (-100 + ScanCnt) && rssi <= 0) && (m_strDeviceName.equals(device.getName()) || "BM+SR".equals(device.getName()))) {

                } else {
                    return;
                }
            } else if ((rssi >= (-100 + ScanCnt) && rssi <= 0) && (m_strDeviceName.equals(device.getName()) || ("InBodyBand2".equals(m_strDeviceName) && (device.getName() != null && device.getName().contains(m_strDeviceName))))) {

            } else {
                // Fallback for H20 targets: any device whose name contains the marker is accepted,
                // whatever its RSSI.
                if (!m_strDeviceName.contains("InBodyH20")) {
                    return;
                }

                if (device.getName() == null || !device.getName().contains("InBodyH20")) {
                    return;
                }
            }

            // The serial number comes from the advertisement payload. It is "N/A" when decoding
            // fails or the record is mostly zeros.
            String strSN = decryptAdvData(scanRecord, device.getAddress());

            addDevice(device, rssi, strSN);
        }
    };

    private String decryptAdvData(byte[] _advData, String _macAddress) {
        String strMacAddr = "N/A";
        String strSN = "N/A";
        try {
            // Collect the encrypted block from two parts of the scan record
            byte[] Buf = new byte[32];
            // Bytes 23 to 30 fill Buf[0..7].
            for (int i = 23; i < 31; i++) {
                Buf[i - 23] = _advData[i];
            }

            // Bytes 35 to 58 fill Buf[8..31], which completes the 32-byte block passed to
            // AES_Decode.
            for (int i = 35; i < 59; i++) {
                Buf[(i - 35) + 8] = _advData[i];
            }

            // Decryption runs before the zero check, so an all-zero record still goes through
            // AES_Decode.
            byte[] result = AES256Cipher.AES_Decode(Buf);

            // 20 or more zero bytes in the record means no real data
            int nZeroCnt = 0;
            for (byte aFrame : _advData) {
                if (aFrame == 0x00) {
                    nZeroCnt++;
                }
            }

            if (nZeroCnt >= 20) {
                return strSN;
            }

            StringBuilder text = new StringBuilder();
            // Decoded bytes 21 to 26 become colon-separated hex, with no colon after the last
            // byte. For example, 0A 1B becomes "0A:1B".
            for (int i = 21; i < 21 + 6; i++) {
                if (i != 21 + 5)
                    text.append(String.format(Locale.getDefault(), "%02X:", result[i]));
                else
                    text.append(String.format(Locale.getDefault(), "%02X", result[i]));
            }

            strMacAddr = text.toString();

            text = new StringBuilder();
            // Decoded bytes 27 to 30 become a four-character serial, with each byte cast straight
            // to a char.
            for (int i = 21 + 6; i < 21 + 10; i++) {
                text.append((char) result[i]);
            }

            strSN = text.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception, such as a scan record shorter than 59 bytes or a failed decode, leaves
        // strSN as "N/A".
        return strSN;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // A missing RSSI extra defaults to -32768, which always fails the range test, so
                // such devices pass only through the H20 name fallback.
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -32768);
                if ((rssi >= (-100 + ScanCnt) && rssi <= 0) && (m_strDeviceName.equals(device.getName()) || ("InBodyBand2".equals(m_strDeviceName) && (device.getName() != null && device.getName().contains(m_strDeviceName))))) {

                } else {
                    if (!m_strDeviceName.contains("InBodyH20"))
                        return;

                    if (device.getName() == null || !device.getName().contains("InBodyH20")) {
                        return;
                    }
                }

                // A discovery broadcast has no scan record, so there is nothing to decrypt and the
                // serial is always "N/A".
                addDevice(device, rssi, "N/A");
            }
        }
    };

    /**
     * Only ACTION_FOUND is handled by the receiver. The bond-state and discovery-finished actions
     * are registered but ignored.
     */
    private static IntentFilter makeBluetoothIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return intentFilter;
    }

    /**
     * Holds the same list object as deviceList, so additions made by addDevice show up in getCount
     * and getItem.
     */
    class DeviceAdapter extends BaseAdapter {
        Context context;
        List<BluetoothDevice> devices;
        LayoutInflater inflater;

        public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return null;
        }

    }

    /**
     * Implemented by the caller, and every call is made on the main thread through mHandler or the
     * scan and broadcast callbacks.
     */
    public interface ScanBleCallback {
        /**
         * Receives the final result: a success carrying the device address and name, or a failure
         * carrying an error code such as NODEVICE or MULTIDEVICE.
         */
        void CallbackStartScan(JSONObject retVal);

        /**
         * Called only from StopScanWithCallback, through Close with the stop state.
         */
        void CallbackStopScan(JSONObject retVal);

        /**
         * Receives the whole accumulated list after each accepted sighting, including repeats of
         * the same device.
         */
        void CallbackUpdateScannedDevice(List<IB_BTDeviceInfo> deviceListWithSN);
    }
}
