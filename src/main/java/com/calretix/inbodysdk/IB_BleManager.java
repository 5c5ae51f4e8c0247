package com.calretix.inbodysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IB_BleManager {
    private static boolean  m_bCondition    = false;

    private static BLECallback m_Callback   = null;
    private static BLENoyiCallback m_NotiCallback;

    private Context m_Context;

    private static int    m_nAge          = 0;
    private static double m_dHeight        = 0.0;
    private static double m_dWeight        = 0.0;
    private static String m_strGender;
    private static boolean m_bTimeFormat;
    private static String m_strDeviceName;
    private static String m_strLastCommand;
    private static boolean m_bDataClear    = false;
    private static boolean m_bIsPairMode = false;

    private static String m_strDeviceAddress;
    private static int m_nONLanguage;
    private static int m_nONUnit;
    private static int m_nONSound;
    private static BluetoothAdapter m_BluetoothAdapter    = null;
    private static BluetoothDevice  m_BluetoothDevice     = null;
    private static boolean m_bReady= false;
    private static int     m_nState= 0;
    private static int     isAbnormal = 0;

    private static IB_BleManager InBodyBLEInstance;

    private final IB_ScanManager _ScanManager;

    private final IB_BTConnManager _BTManager;

    private final IB_BleConnManager _BleManager;


    private static byte[] resultString;
    private static int offset = 0;
    private static byte[] lastBuf;
    private static int waitCnt = 0;

    private static int m_nBattery    = 0;
    private static StringBuilder m_strSerialNumber;
    private static StringBuilder m_strFirmVer;
    private static StringBuilder m_strFirmVerFull;


    private static boolean SDK_bReceviedAK = false;

    private static boolean m_bSetSync = false;

    private static int m_nFileLoopIndex = 0;
    private static int m_nFileLoop      = 0;
    private static int m_nFileSize      = 0;
    private static byte[] m_FileBytes;
    private static String m_strOTAFilePath;

    private static Handler mHandler;
    private static Handler mHandlerComm;

    private static float m_nDataCnt  = 0;

    /**
     * The constructor resets the static flags and builds both handlers on the main looper, so
     * posted work runs on the UI thread.
     */
    private IB_BleManager () {
        _ScanManager = IB_ScanManager.getInstance();
        _BTManager = IB_BTConnManager.getInstance();
        _BleManager = IB_BleConnManager.getInstance();

        m_bCondition = false;
        m_Callback   = null;
        isAbnormal   = 0;
        m_bSetSync   = false;

        mHandler = new Handler(Looper.getMainLooper());
        mHandlerComm = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazy singleton with double-checked locking. The field is not volatile.
     */
    public static IB_BleManager getInstance() {
        if (InBodyBLEInstance == null) {
            synchronized (IB_BleManager.class) {
                if (InBodyBLEInstance == null) {
                    InBodyBLEInstance = new IB_BleManager();
                }
            }
        }
        return InBodyBLEInstance;
    }
    public void SetCallback(BLECallback callback) {
        m_Callback  = callback;
    }

    public void SetNotiCallback(BLENoyiCallback callback) {
        m_NotiCallback = callback;
    }

    public interface BLENoyiCallback {
        void CallbackNoti(JSONObject objReturnVal);
    }


    /**
     * Forwards a result to the callback method picked by funcType (13 has no case and is dropped).
     * It only fires while m_bCondition is true, a BLECallback is set and no BLENoyiCallback is
     * set, so callers raise m_bCondition just around each call and lower it right after.
     */
    private void CheckCondition(int funcType, JSONObject retVal) {
        if (m_bCondition && (m_Callback!=null && m_NotiCallback == null)) {
            switch (funcType){
                case 1:
                    m_Callback.CallbackInitSDK(retVal);
                    break;
                case 2:
                    m_Callback.CallbackSelectDevice(retVal);
                    break;
                case 3:
                    m_Callback.CallbackRemoveDevice(retVal);
                    break;
                case 4:
                    m_Callback.CallbackConnectDisconnect(retVal);
                    break;
                case 5:
                    m_Callback.CallbackSetSync(retVal);
                    break;
                case 6:
                    m_Callback.CallbackGetBcaData(retVal);
                    break;
                case 7:
                    m_Callback.CallbackGetHRData(retVal);
                    break;
                case 8:
                    m_Callback.CallbackGetActivityData(retVal);
                    break;
                case 9:
                    m_Callback.CallbackGetSleepData(retVal);
                    break;
                case 10:
                    m_Callback.CallbackStartBandInBodyTest(retVal);
                    break;
                case 11:
                    m_Callback.CallbackStartBandHRTest(retVal);
                    break;
                case 12:
                    m_Callback.CallbackSetProfileSync(retVal);
                    break;
                case 14:
                    m_Callback.CallbackSetWait(retVal);
                    break;
                case 15:
                    m_Callback.CallbackSetBand1Setting(retVal);
                    break;
                case 16:
                    m_Callback.CallbackSetBand2Setting(retVal);
                    break;
                case 17:
                    m_Callback.CallbackSetBandTimeAlarm(retVal);
                    break;
                case 18:
                    m_Callback.CallbackSetEZtraining(retVal);
                    break;
                case 19:
                    m_Callback.CallbackSetInBodyON(retVal);
                    break;
                case 20:
                    m_Callback.CallbackSetInBodyH20(retVal);
                    break;
                case 21:
                    m_Callback.CallbackGetPPGHR(retVal);
                    break;
                case 22:
                    m_Callback.CallbackGetEcgRawDataCnt(retVal);
                    break;
                case 23:
                    m_Callback.CallbackGetEcgRawData(retVal);
                    break;
                case 24:
                    m_Callback.CallbackStartEcgPpg(retVal);
                    break;
                case 25:
                    m_Callback.CallbackSetMobileNumber(retVal);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the JSON handed to callbacks. When Log is null the result is an empty object, and
     * when Log is non-null DetailLog must be non-null too, or replace() throws. A BleState or
     * IsAlreadyPaired of -1 or below leaves that key out.
     */
    private JSONObject MakeCallbackValue(int IsSuccess, int ErrorCode, String Log, String DetailLog, int BleState, int IsAlreadyPaired, String JsonData) {

        JSONObject retVal = new JSONObject();
        if(Log != null) {
            // Callers see the name "InBodyH20" even when the device is "InBodyH20New".
            Log = Log.replace("InBodyH20New", "InBodyH20");
            DetailLog = DetailLog.replace("InBodyH20New", "InBodyH20");
            try {
                if (BleState > -1) {
                    retVal.put("BleState", BleState);
                }
                if (Log != null) {
                    retVal.put("DetailLog", DetailLog);
                }
                retVal.put("ErrorCode", ErrorCode);
                if (IsAlreadyPaired > -1) {
                    retVal.put("IsAlreadyPaired", IsAlreadyPaired);
                }
                retVal.put("IsSuccess", IsSuccess);
                retVal.put("JsonData", JsonData);
                if (Log != null) {
                    retVal.put("Log", Log);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Return codes: -1 no context, -2 no BluetoothManager, -3 no adapter, -4 Bluetooth was off and
     * enable() was asked for, 0 otherwise.
     */
    private int isReady(){
        if(m_Context == null){
            Log.i("IB_BleManager", "Context is not initialized");
            m_bReady = false;
            return -1;
        }
        m_BluetoothAdapter = null;

        BluetoothManager m_BluetoothManager = (BluetoothManager) m_Context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(m_BluetoothManager == null){
            Log.i("IB_BleManager", "Bluetooth not available (bluetoothManager)");
            m_bReady = false;
            return -2;
        }

        if (18 <= Build.VERSION.SDK_INT) {
            m_BluetoothAdapter = m_BluetoothManager.getAdapter();
        } else {
            m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(m_BluetoothAdapter == null){
            m_bReady = false;
            return -3;
        }

        // m_bReady is set before the enabled check, so it stays true even when Bluetooth is off
        // and -4 is returned.
        m_bReady = true;
        if(!m_BluetoothAdapter.isEnabled()){
            // With a notification callback set, Bluetooth is left off and 0 is returned instead of
            // turning it on.
            if(m_NotiCallback != null) {
                Log.i("IB_BleManager", "Bluetooth is turn off init SDK");
                return 0;
            }

            Log.i("IB_BleManager", "Bluetooth is turn on init SDK");
            m_BluetoothAdapter.enable();
            return -4;
        }
        return 0;
    }

    /**
     * Finds the bonded device for DeviceName, falling back to the device info saved to file when
     * the phone no longer lists the bond. Uses m_Context, so the context has to be set before this
     * is called.
     */
    private BluetoothDevice GetPairedDevice(String DeviceName){
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

        BluetoothDevice returnBluetoothDevice = null;

        if (pairedDevices.size() != 0){
            // Every bonded device is checked with no break, so when several match, the last one in
            // set order wins. A name containing "InBodyH20" accepts any bonded name containing
            // "InBodyH".
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName() == null)   continue;
                // H20NEW paired 값 구분
                if(DeviceName.equals(device.getName())){
                    // 전달 받은 디바이스 네임과 같으면
                    returnBluetoothDevice = device;
                } else if(DeviceName.contains("InBodyH20") && device.getName().contains("InBodyH")){
                    // 전달 받은 디바이스 네임이 H20 인데 기기에 InBodyH 아무거나 있으면
                    returnBluetoothDevice = device;
                }
            }
        }

        // 핸드폰에서 페어링이 제거된 경우 savePairedDevice에 저장된 jsonString 활용
        if(returnBluetoothDevice != null) {
            m_strDeviceAddress = returnBluetoothDevice.getAddress();
            // The device info is saved only when none is stored yet under this name.
            if(null == IB_PairedDeviceInfo.getPairedDevice(m_Context, DeviceName)) {
                SetPairedDevice(returnBluetoothDevice, m_strDeviceAddress, DeviceName);
            }
        }else{
            IB_BTDeviceInfo deviceInfo = IB_PairedDeviceInfo.getPairedDevice(m_Context, DeviceName);
            if(null != deviceInfo) {
                m_strDeviceAddress = deviceInfo.getMacaddress();
                returnBluetoothDevice = deviceInfo.getBluetoothDevice();
            }
        }

        return returnBluetoothDevice;
    }

    /**
     * Saves the device to file, then moves on toward communication unless the state is 0 (idle),
     * in which case it only saves.
     */
    private void SetPairedDevice(BluetoothDevice _Device, String _Deviceaddress, String _DeviceName){
        IB_BTDeviceInfo device = new IB_BTDeviceInfo();

        device.setDeviceId(_DeviceName);
        device.setMacaddress(_Deviceaddress);
        device.setBroadcastID(_Deviceaddress);
        device.setBluetoothDevice(_Device);
        device.setNotiType(0xFCF7);


        IB_PairedDeviceInfo.savePairedDeviceInfoToFile(m_Context, device);

        if(m_nState == 0){
            return;
        }

        if(m_bIsPairMode) {
            // "InBodyH20New" is not bonded here and goes straight to ReadyForComm.
            if ("InBodyH20New".equals(_Device.getName())) {
                ReadyForComm();
            } else {
                waitCnt = -2;
                // The receiver only logs bond changes and unregisters itself once BOND_BONDED
                // arrives. If bonding ends in BOND_NONE it stays registered.
                final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                m_Context.registerReceiver(mReceiver, filter);
                try {
                    // createBond is called by reflection, and a failure is only printed.
                    Method method = _Device.getClass().getMethod("createBond", (Class[]) null);
                    method.invoke(_Device, (Object[]) null);
                    Log.i("IB_BleManager", "createBond");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ReadyForComm runs after 1000 ms whatever the bond outcome is by then.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReadyForComm();
                    }
                }, 1000);
            }
        } else{
            ReadyForComm();
        }
    }

    /**
     * Removes the bond by reflection, then always deletes the saved info for that address, even if
     * removeBond failed. Needs m_BluetoothDevice to be non-null.
     */
    private void UnPairDevice(){
        try {
            Method m = m_BluetoothDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(m_BluetoothDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IB_PairedDeviceInfo.deletePairedDeviceInfo(m_Context, m_BluetoothDevice.getAddress());
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                switch(state){
                    case BluetoothDevice.BOND_BONDING:
                        Log.i("IB_BleManager", "BOND_BONDING");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i("IB_BleManager", "BOND_BONDED");
                        m_Context.unregisterReceiver(mReceiver);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.i("IB_BleManager", "BOND_NONE");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public boolean HasNotificationAccess() {
        ContentResolver contentResolver = m_Context.getContentResolver();
        String enabledNotificationListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners");

        String packageName = m_Context.getPackageName();
        // This is a plain substring test on the settings string, so a listener whose package name
        // contains this one also counts.
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName);
    }


    IB_ScanManager.ScanBleCallback CallbackInBodyScanManager = new IB_ScanManager.ScanBleCallback() {
        @Override
        public void CallbackStartScan(JSONObject retVal) {
            int IsSuccess = 0;
            int ErrorCode = 0;
            String deviceAddress = "";
            try {
                IsSuccess = retVal.getInt("IsSuccess");
                ErrorCode = retVal.getInt("ErrorCode");
                deviceAddress = retVal.get("EXTRA_DEVICE").toString();
                Log.d("IB_BleManager", "CallbackStartScan:" + retVal.get("EXTRA_DEVICE").toString() + "," + retVal.get("EXTRA_NAME").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On success the state goes to 3 and the scanned address is connected through the
            // adapter.
            if(IsSuccess == 1) {
                m_nState = 3;
                m_strDeviceAddress = deviceAddress;
                SDK_Connect(m_BluetoothAdapter.getRemoteDevice(deviceAddress));
            } else {

                String msg = "Unknown error";
                String detailMsg = "Unknown error";

                // Scan error codes: -4 means no device was found, -5 means more than one was
                // found, and anything else is reported as "Unknown error".
                if(ErrorCode == -4) {
                    msg = "No " + m_strDeviceName + " scanned";
                    detailMsg = "Stoped "  + m_strDeviceName + " scanning because no device";
                } else if(ErrorCode == -5){
                    msg = "Multi " + m_strDeviceName + " scaned";
                    detailMsg = "Stoped " + m_strDeviceName + " scanning because multi device";
                }

                // scan stop
                m_nState = 4;

                retVal = MakeCallbackValue(0, ErrorCode, msg, detailMsg, m_nState, -1, "");

                m_bCondition = true;
                CheckCondition(4, retVal);
                m_bCondition = false;
                m_nState = 0;
            }
        }

        @Override
        public void CallbackStopScan(JSONObject retVal) {
            Log.d("IB_BleManager","CallbackStopScan");
            m_nState = 4;
            // A user stop counts as a success (IsSuccess 1) with ErrorCode -7.
            retVal = MakeCallbackValue(1, -7, "Stop " + m_strDeviceName + " Scan", "Stoped " + m_strDeviceName + " scanning from user", m_nState, -1, "");

            m_bCondition = true;
            CheckCondition(4, retVal);
            m_bCondition = false;
            m_nState = 0;
        }

        @Override
        public void CallbackUpdateScannedDevice(List<IB_BTDeviceInfo> list) {
            // Sends the scanned list under "ScannedList" through the connect/disconnect callback.
            // The state is left unchanged.
            JSONObject retVal = MakeCallbackValue(1, 0, "", "", m_nState, -1, "");
            try {
                retVal.put("ScannedList", list);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            m_bCondition = true;
            CheckCondition(4, retVal);
            m_bCondition = false;
        }
    };

    /**
     * IsAlreadyPaired in the result is 2 when a paired device was found and 3 when none was.
     * IsSuccess follows m_bReady, and ErrorCode is the code from isReady.
     */
    public void InitSDKWithCallback(String _DeviceName, Context _Context) {
        m_strDeviceName  = _DeviceName;
        m_Context        = _Context;
        // The device lookup runs before isReady, but after m_Context is set, which the lookup
        // reads.
        m_BluetoothDevice = GetPairedDevice(_DeviceName);

        int RetCode = isReady();
        if(m_bReady) {
            m_nState = 0;
        } else {
            m_nState = -1;
        }

        JSONObject objInitSDK;
        // Starts a fresh 2048-byte receive buffer and clears the AK flag on every init.
        resultString = new byte[2048];
        SDK_bReceviedAK = false;

        if(null != m_BluetoothDevice) {
            objInitSDK = MakeCallbackValue(m_bReady ? 1 : 0, RetCode, "", "", 0, 2, "");
        } else {
            objInitSDK = MakeCallbackValue(m_bReady ? 1 : 0, RetCode, "", "", 0, 3, "");
        }

        m_bCondition = true;
        CheckCondition(1, objInitSDK);
        m_bCondition = false;
    }

    public void InitSDKWithCallback(double _Height, double _Weight, int _Age, String _Gender, String _DeviceName, Boolean _ISPairMode, Context _Context) {
        // Only positive numbers and non-empty genders overwrite the stored profile, so a 0 or ""
        // keeps the earlier value.
        if(_Height > 0)     { m_dHeight       = _Height; }
        if(_Weight > 0)     { m_dWeight       = _Weight; }
        if(_Gender != null && !"".equals(_Gender))   { m_strGender     = _Gender; }
        if(_Age > 0)        { m_nAge          = _Age;    }

        m_strDeviceName = _DeviceName;
        // Unboxing a null _ISPairMode throws here.
        m_bIsPairMode = _ISPairMode;

        m_Context       = _Context;

        m_BluetoothDevice = GetPairedDevice(_DeviceName);

        int RetCode = isReady();
        if(m_bReady) {
            m_nState = 0;
        } else {
            m_nState = -1;
        }

        JSONObject objInitSDK;
        resultString = new byte[2048];
        SDK_bReceviedAK = false;

        if(null != m_BluetoothDevice) {
            objInitSDK = MakeCallbackValue(m_bReady ? 1 : 0, RetCode, "", "", 0, 2, "");
        } else {
            objInitSDK = MakeCallbackValue(m_bReady ? 1 : 0, RetCode, "", "", 0, 3, "");
        }

        m_bCondition = true;
        CheckCondition(1, objInitSDK);
        m_bCondition = false;
    }

    /**
     * Stores the profile only. Nothing is sent to the device, and the method always returns true.
     */
    public boolean SetProfileWithoutSync (double _Height, double _Weight, int _Age, String _Gender, boolean _isTimeFormat24) {
        m_dHeight       = _Height;
        m_dWeight       = _Weight;
        m_strGender     = _Gender;
        m_nAge          = _Age;
        m_bTimeFormat   = _isTimeFormat24;

        return true;
    }

    public void SelectDeviceWithCallback(String _DeviceName, boolean _ISPairMode){

        m_strDeviceName  = _DeviceName;
        m_bIsPairMode = _ISPairMode;

        m_BluetoothDevice = GetPairedDevice(_DeviceName);

        JSONObject objSelectDevice;

        if(null != m_BluetoothDevice) {
            objSelectDevice = MakeCallbackValue(1, 0, "", "", 0, 2, "");
        } else {
            objSelectDevice = MakeCallbackValue(1, 0, "", "", 0, 3, "");
        }

        m_bCondition = true;
        CheckCondition(2, objSelectDevice);
        m_bCondition = false;
    }

    public void RemoveDeviceWithCallback(){
        JSONObject objRemoveDevice;

        // Without a selected device this reports failure with ErrorCode -4. In both cases the
        // selection is cleared afterwards.
        if(null != m_BluetoothDevice) {
            UnPairDevice();

            objRemoveDevice = MakeCallbackValue(1, 0, "", "Previous " + m_strDeviceName + " removed", m_nState, -1, "");
        } else {
            objRemoveDevice = MakeCallbackValue(0, -4, "", "No Previous " + m_strDeviceName, m_nState, -1, "");
        }
        m_BluetoothDevice = null;

        m_bCondition = true;
        CheckCondition(3, objRemoveDevice);
        m_bCondition = false;
    }

    /**
     * Acts on the current state: 0 connects to the known device or starts a scan, 2 or 3
     * disconnects, 1 stops the scan, and any other state does nothing.
     */
    public void ConnectDisconnectWithCallback(boolean _isNeedScanList){
        if(m_nState == 0) {
            if(null != m_BluetoothDevice) {
                m_nState = 3;
                SDK_Connect(m_BluetoothDevice);
            } else {
                m_nState = 1;
                // State 1 (scanning) is reported before the scan starts, with IsAlreadyPaired 3.
                JSONObject retVal = MakeCallbackValue(1, 0, "Scanning...", "Scanning " + m_strDeviceName + "...", m_nState, 3, "");
                m_bCondition = true;
                CheckCondition(4, retVal);
                m_bCondition = false;

                // The scan callback is set again on each call, because the scan manager is shared.
                _ScanManager.SetScanCallback(CallbackInBodyScanManager);
                if(_isNeedScanList){
                    _ScanManager.StartScanWithCallbackWithReturnList(m_strDeviceName, m_Context, m_BluetoothAdapter);
                } else {
                    _ScanManager.StartScanWithCallback(m_strDeviceName, m_Context, m_BluetoothAdapter);
                }
            }
        } else if (m_nState == 2 || m_nState == 3) {
            Disconnect();
        } else if (m_nState == 1) {
            _ScanManager.SetScanCallback(CallbackInBodyScanManager);
            _ScanManager.StopScanWithCallback();
        }
    }

    public void connectSelectedDevice(BluetoothDevice device) {
        _ScanManager.ConnectDevice(device);
    }
}
