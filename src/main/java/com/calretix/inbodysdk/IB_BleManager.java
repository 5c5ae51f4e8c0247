package com.calretix.inbodysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import static java.lang.Math.abs;

/**
 * Only one instance is ever built, but nearly every field is static. Public calls, manager
 * callbacks and main-looper runnables all read and write the same fields, so a value set by one
 * path, such as lastBuf or waitCnt, is seen by all the others.
 */
public class IB_BleManager {
    /**
     * Gate for CheckCondition. Every dispatch in this class sets it to true, calls CheckCondition
     * and sets it back to false, so a call made while it is false is dropped.
     */
    private static boolean  m_bCondition    = false;

    /**
     * Gets every result that CheckCondition forwards. It stays silent whenever m_NotiCallback is
     * also set.
     */
    private static BLECallback m_Callback   = null;
    /**
     * When set, it silences m_Callback completely, stops isReady and SDK_Connect from turning
     * Bluetooth on, and gets the ready event (from ReadyForComm) and the disconnect result (from
     * CallbackStopConnect) directly.
     */
    private static BLENotiCallback m_NotiCallback;

    /**
     * Stored by InitSDKWithCallback and used for paired-device storage, the bond receiver, system
     * services, locale resources and bundled assets. Most methods throw if it was never set.
     */
    private Context m_Context;

    /**
     * Profile of the person measured. It is kept as given and is only multiplied by ten and split
     * into two bytes when a command packet is built. Height and weight also feed GetMinMaxValue
     * through the test-result branches.
     */
    private static int    m_nAge          = 0;
    private static double m_dHeight        = 0.0;
    private static double m_dWeight        = 0.0;
    private static String m_strGender;
    /**
     * true selects the 24-hour clock. It adds age and a clock-format byte to the short AI packet,
     * so MakeAI returns 14 bytes instead of 12.
     */
    private static boolean m_bTimeFormat;
    /**
     * Name of the target device. It selects the transport in Connect and Disconnect, the header
     * byte in MakeSendCommand, the reply branches in ReceiveData and the texts in every message.
     * Connect may replace it with the name the device reports.
     */
    private static String m_strDeviceName;
    /**
     * Set to "BE" or "HE" right after the matching erase command is sent, so that the echoed reply
     * finishes the download instead of starting another erase.
     */
    private static String m_strLastCommand;
    /**
     * When true, a finished download is followed by an erase command to the device: BE, HE, ME, HK
     * or HZ depending on the data type.
     */
    private static boolean m_bDataClear    = false;
    /**
     * When true, SetPairedDevice asks the OS to bond with a new device before it reports ready.
     */
    private static boolean m_bIsPairMode = false;

    /**
     * MAC address of the target device. It is filled from the bonded device, from the saved record
     * or from the scan result, and ReceiveData uses it to create the device object after the first
     * greeting.
     */
    private static String m_strDeviceAddress;
    /**
     * Language, unit and sound codes kept by SetInBodyONWithCallback and sent one byte each in the
     * HO packet.
     */
    private static int m_nONLanguage;
    private static int m_nONUnit;
    private static int m_nONSound;
    /**
     * Adapter found by isReady. It is reset to null at the start of each isReady call.
     */
    private static BluetoothAdapter m_BluetoothAdapter    = null;
    /**
     * Device picked by GetPairedDevice, or created after the first greeting. null means no device
     * is known, so ConnectDisconnectWithCallback scans instead of connecting.
     */
    private static BluetoothDevice  m_BluetoothDevice     = null;
    /**
     * true once isReady found an adapter, even when the radio is still off.
     */
    private static boolean m_bReady= false;
    /**
     * Connection state using IB_SDKConst values, or -1 after a failed init.
     * ConnectDisconnectWithCallback chooses its action from it, and CheckComm keeps ticking only
     * while it is CONNECTED or CONNECTING.
     */
    private static int     m_nState= IB_SDKConst.IDLE;
    /**
     * Reason for the next disconnect, read by CallbackStopConnect: 1 after a UE frame, 2 or 3
     * after CheckComm timeouts, 4 after the 15-second connect timeout. It goes back to 0 once it
     * has been reported.
     */
    private static int     isAbnormal = 0;

    private static IB_BleManager InBodyBLEInstance;

    /**
     * The three managers are shared singletons. The callbacks are set again on every use because
     * other code may have registered its own.
     */
    private final IB_ScanManager _ScanManager;

    private final IB_BTConnManager _BTManager;

    private final IB_BleConnManager _BleManager;


    /**
     * Receive buffer of 2048 bytes that holds partial and queued frames. Both InitSDKWithCallback
     * and Connect allocate a fresh one.
     */
    private static byte[] resultString;
    /**
     * Number of valid bytes at the start of resultString.
     */
    private static int offset = 0;
    /**
     * Last command sent and not yet answered. ReceiveData clears it on every complete frame, and
     * CheckComm sends it again at the third silent tick.
     */
    private static byte[] lastBuf;
    /**
     * Seconds of silence counted by CheckComm. Branches that expect a long gap set it negative
     * (-2, -30, -40, -300) so the six-tick timeout comes later.
     */
    private static int waitCnt = 0;

    /**
     * Device data taken from reply frames: battery and serial from AK, firmware strings from AI
     * and A0. GetDeviceInfo returns them and SetMobileNumberWithCallback checks the firmware
     * strings.
     */
    private static int m_nBattery    = 0;
    private static StringBuilder m_strSerialNumber;
    private static StringBuilder m_strFirmVer;
    private static StringBuilder m_strFirmVerFull;


    /**
     * Set once the first greeting of a connection has been handled, so a repeated AK frame is
     * ignored. It is cleared at every connect start, in InitSDKWithCallback and on UE.
     */
    private static boolean SDK_bReceivedAK = false;

    /**
     * Marks that the next AI reply belongs to SetSyncWithCallback (funcType 5) and not to
     * SetProfileSyncWithCallback (funcType 12).
     */
    private static boolean m_bSetSync = false;

    /**
     * Firmware upload state: index of the next 128-byte block, block count, image size in bytes
     * and the image itself.
     */
    private static int m_nFileLoopIndex = 0;
    private static int m_nFileLoop      = 0;
    private static int m_nFileSize      = 0;
    private static byte[] m_FileBytes;
    /**
     * Image path given to StartFirmwareUpgradeWithCallback. ReadFile clears it after opening the
     * file once.
     */
    private static String m_strOTAFilePath;

    /**
     * Both handlers post to the main looper. mHandlerComm carries the CheckComm tick, the connect
     * timeout and delayed callbacks, and it is cleared as a whole on disconnect, stop and
     * reconnect, so any task posted there may be dropped.
     */
    private static Handler mHandler;
    private static Handler mHandlerComm;

    /**
     * Remaining-record count from the first frame of a download, used as the base of Percent. Each
     * download request sets it back to 0 so the next first frame can set it.
     */
    private static float m_nDataCnt  = 0;

    /**
     * Runs once, from getInstance. It fetches the three manager singletons and resets the flags.
     */
    private IB_BleManager () {
        _ScanManager = IB_ScanManager.getInstance();
        _BTManager = IB_BTConnManager.getInstance();
        _BleManager = IB_BleConnManager.getInstance();

        // These fields are static, so building the instance also clears any callback set before
        // it.
        m_bCondition = false;
        m_Callback   = null;
        isAbnormal   = 0;
        m_bSetSync   = false;

        // Both handlers are bound to the main looper, so delayed sends, CheckComm ticks and
        // delayed callbacks run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mHandlerComm = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazy creation under a class lock; the outer check skips the lock once the instance exists.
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
    /**
     * Results reach this callback only while no noti callback is set.
     */
    public void SetCallback(BLECallback callback) {
        m_Callback  = callback;
    }

    /**
     * A non-null noti callback silences m_Callback in CheckCondition; passing null turns
     * m_Callback back on.
     */
    public void SetNotiCallback(BLENotiCallback callback) {
        m_NotiCallback = callback;
    }

    /**
     * Gets the ready event for names without the HC greeting and every disconnect result, even
     * while CheckCondition is silent.
     */
    public interface BLENotiCallback {
        void CallbackNoti(JSONObject objReturnVal);
    }


    /**
     * Forwards a result to the callback method picked by funcType (13 has no case and is dropped).
     * It only fires while m_bCondition is true, a BLECallback is set and no BLENotiCallback is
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
     * Builds the object every callback receives. A null Log gives an empty object. BleState and
     * IsAlreadyPaired are left out when negative, so callers pass -1 to drop them. JsonData is
     * stored as a string, not a nested object, so receivers must parse it again.
     */
    private JSONObject MakeCallbackValue(int IsSuccess, int ErrorCode, String Log, String DetailLog, int BleState, int IsAlreadyPaired, String JsonData) {

        JSONObject retVal = new JSONObject();
        if(Log != null) {
            // The longer device-name variant is shown under its shorter base name in both texts,
            // so apps see a single name.
            Log = Log.replace("InBodyH20New", "InBodyH20");
            DetailLog = DetailLog.replace("InBodyH20New", "InBodyH20");
            try {
                // For example, MakeCallbackValue(1, 0, "", "", IDLE, -1, "") gives BleState,
                // DetailLog, ErrorCode, IsSuccess, JsonData and Log, with no IsAlreadyPaired key.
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
                // A JSON payload put here stays one string, for example "{\"IsComplete\":1}".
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
     * Checks the Context and the adapter and returns 0 or an IB_SDKConst error code. m_bReady
     * becomes true as soon as an adapter exists. If the radio is off and no noti callback is set,
     * it asks the adapter to turn on and returns BT_AUTO_TURN_ON; with a noti callback set it
     * leaves the radio off and returns 0.
     */
    private int isReady(){
        if(m_Context == null){
            Log.i("IB_BleManager", "Context is not initialized");
            m_bReady = false;
            return IB_SDKConst.CONTEXT_NULL;
        }
        // Cleared first so that a failed lookup below never leaves an adapter from an earlier
        // call.
        m_BluetoothAdapter = null;

        BluetoothManager m_BluetoothManager = (BluetoothManager) m_Context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(m_BluetoothManager == null){
            Log.i("IB_BleManager", "Bluetooth not available (bluetoothManager)");
            m_bReady = false;
            return IB_SDKConst.BT_NOT_AVAILABLE;
        }

        // From API 18 the adapter comes from BluetoothManager; older releases use the default
        // adapter.
        if (18 <= Build.VERSION.SDK_INT) {
            m_BluetoothAdapter = m_BluetoothManager.getAdapter();
        } else {
            m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if(m_BluetoothAdapter == null){
            m_bReady = false;
            return IB_SDKConst.BT_ADAPTER_NULL;
        }

        // Ready is set before the radio check, so a phone with Bluetooth off still counts as
        // ready.
        m_bReady = true;
        if(!m_BluetoothAdapter.isEnabled()){
            // With a noti callback set, the app is left to turn the radio on itself.
            if(m_NotiCallback != null) {
                Log.i("IB_BleManager", "Bluetooth is turn off init SDK");
                return 0;
            }

            Log.i("IB_BleManager", "Bluetooth is turn on init SDK");
            // enable() only starts turning the radio on and returns at once, so
            // InitSDKWithCallback reports the code without waiting for the radio.
            m_BluetoothAdapter.enable();
            return IB_SDKConst.BT_AUTO_TURN_ON;
        }
        return 0;
    }

    /**
     * Looks for the device with this name among the phone's bonded devices and falls back to the
     * record saved by IB_PairedDeviceInfo. As a side effect it sets m_strDeviceAddress and, for a
     * bonded device that has no saved record yet, saves one through SetPairedDevice.
     */
    private BluetoothDevice GetPairedDevice(String DeviceName){
        // A phone without Bluetooth has no paired device; isReady then reports it.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            return null;
        }
        Set<BluetoothDevice> pairedDevices = defaultAdapter.getBondedDevices();

        BluetoothDevice returnBluetoothDevice = null;

        if (pairedDevices.size() != 0){
            // An exact name match ends the search. Otherwise, when several match, the last one in
            // set order wins. A name containing "InBodyH20" accepts any bonded name containing
            // "InBodyH".
            for (BluetoothDevice device : pairedDevices) {
                // Bonded devices can report a null name; they are skipped so the name tests below
                // cannot throw.
                if (device.getName() == null)   continue;
                // H20NEW paired 값 구분
                if(DeviceName.equals(device.getName())){
                    // 전달 받은 디바이스 네임과 같으면
                    returnBluetoothDevice = device;
                    break;
                } else if(DeviceName.contains("InBodyH20") && device.getName().contains("InBodyH")){
                    // 전달 받은 디바이스 네임이 H20 인데 기기에 InBodyH 아무거나 있으면
                    returnBluetoothDevice = device;
                }
            }
        }

        // 핸드폰에서 페어링이 제거된 경우 savePairedDevice에 저장된 jsonString 활용
        if(returnBluetoothDevice != null) {
            // The address comes from the bonded device. A record is saved only when none exists
            // for this name, so an existing record is not written again.
            m_strDeviceAddress = returnBluetoothDevice.getAddress();
            // SetPairedDevice may also finish a connect here if the state is not IDLE.
            if(null == IB_PairedDeviceInfo.getPairedDevice(m_Context, DeviceName)) {
                SetPairedDevice(returnBluetoothDevice, m_strDeviceAddress, DeviceName);
            }
        }else{
            // No bonded match: the address and device object come from the saved record, and the
            // result is null if there is none.
            IB_BTDeviceInfo deviceInfo = IB_PairedDeviceInfo.getPairedDevice(m_Context, DeviceName);
            if(null != deviceInfo) {
                m_strDeviceAddress = deviceInfo.getMacaddress();
                returnBluetoothDevice = deviceInfo.getBluetoothDevice();
            }
        }

        return returnBluetoothDevice;
    }

    /**
     * Saves the device record, then finishes a connect only when one is in progress. In pair mode,
     * every name except one asks for bonding and reports ready one second later; outside pair mode
     * it reports ready at once.
     */
    private void SetPairedDevice(BluetoothDevice _Device, String _Deviceaddress, String _DeviceName){
        IB_BTDeviceInfo device = new IB_BTDeviceInfo();

        device.setDeviceId(_DeviceName);
        device.setMacaddress(_Deviceaddress);
        device.setBroadcastID(_Deviceaddress);
        device.setBluetoothDevice(_Device);
        device.setNotiType(0xFCF7);


        // The record is written even when the state is IDLE, so GetPairedDevice can save a record
        // without triggering a connect.
        IB_PairedDeviceInfo.savePairedDeviceInfoToFile(m_Context, device);

        // GetPairedDevice calls this with whatever state is current, so only a call made during a
        // connection goes on to report ready.
        if(m_nState == IB_SDKConst.IDLE){
            return;
        }

        if(m_bIsPairMode) {
            // One exact device name skips bonding and reports ready at once.
            if ("InBodyH20New".equals(_Device.getName())) {
                ReadyForComm();
            } else {
                // A negative count gives CheckComm two extra seconds while bonding runs.
                waitCnt = -2;
                // The receiver only logs bond changes and unregisters itself once bonding ends in
                // BOND_BONDED or BOND_NONE.
                final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                m_Context.registerReceiver(mReceiver, filter);
                try {
                    // createBond is called through reflection. A failure is only logged, and ready
                    // is still reported after the delay.
                    Method method = _Device.getClass().getMethod("createBond", (Class[]) null);
                    method.invoke(_Device, (Object[]) null);
                    Log.i("IB_BleManager", "createBond");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Ready is reported one second later on mHandler whatever the bond outcome, and
                // Disconnect does not cancel it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReadyForComm();
                    }
                }, IB_SDKConst.SEND_DELAY_1S);
            }
        } else{
            // Outside pair mode the record is saved and ready is reported with no bonding.
            ReadyForComm();
        }
    }

    /**
     * Removes the OS bond through reflection and deletes the saved record by address.
     * m_BluetoothDevice must not be null; RemoveDeviceWithCallback checks this before calling.
     */
    private void UnPairDevice(){
        try {
            Method m = m_BluetoothDevice.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(m_BluetoothDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The saved record is deleted even if removeBond failed, so the next GetPairedDevice may
        // still find the device among the bonded ones.
        IB_PairedDeviceInfo.deletePairedDeviceInfo(m_Context, m_BluetoothDevice.getAddress());
    }

    /**
     * Registered by SetPairedDevice for each bonding attempt. It stays registered during
     * BOND_BONDING and any other state, and removes itself on the first final state.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // BluetoothDevice.ERROR is the default, so an intent without the extra falls into
                // the default branch and changes nothing.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                switch(state){
                    case BluetoothDevice.BOND_BONDING:
                        Log.i("IB_BleManager", "BOND_BONDING");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i("IB_BleManager", "BOND_BONDED");
                        // The receiver is unregistered on success or failure, so the next bonding
                        // attempt registers it afresh.
                        m_Context.unregisterReceiver(mReceiver);
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.i("IB_BleManager", "BOND_NONE");
                        m_Context.unregisterReceiver(mReceiver);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Reads the secure setting that lists the enabled notification listeners and looks for this
     * app's package name in it.
     */
    public boolean HasNotificationAccess() {
        ContentResolver contentResolver = m_Context.getContentResolver();
        String enabledNotificationListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners");

        String packageName = m_Context.getPackageName();
        // A missing setting counts as no access.
        return enabledNotificationListeners != null && enabledNotificationListeners.contains(packageName);
    }


    /**
     * Handles results from IB_ScanManager. A success starts connecting to the found address. A
     * failure or a user stop is reported with funcType 4 and state STOPSCANN, after which the
     * state goes back to IDLE.
     */
    IB_ScanManager.ScanBleCallback CallbackInBodyScanManager = new IB_ScanManager.ScanBleCallback() {
        @Override
        public void CallbackStartScan(JSONObject retVal) {
            int IsSuccess = 0;
            int ErrorCode = 0;
            String deviceAddress = "";
            try {
                // If a key is missing the JSONException is caught and IsSuccess stays 0, so a
                // malformed result is reported as a failure with the "Unknown error" text.
                IsSuccess = retVal.getInt("IsSuccess");
                ErrorCode = retVal.getInt("ErrorCode");
                deviceAddress = retVal.get("EXTRA_DEVICE").toString();
                Log.d("IB_BleManager", "CallbackStartScan:" + retVal.get("EXTRA_DEVICE").toString() + "," + retVal.get("EXTRA_NAME").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The state is set to CONNECTING before the connect starts, so a second
            // ConnectDisconnect call disconnects instead of scanning again.
            if(IsSuccess == 1) {
                m_nState = IB_SDKConst.CONNECTING;
                m_strDeviceAddress = deviceAddress;
                // The device object is built from the scanned MAC address; m_BluetoothDevice stays
                // null until the greeting arrives, which is how ReceiveData knows to save it.
                SDK_Connect(m_BluetoothAdapter.getRemoteDevice(deviceAddress));
            } else {

                String msg = "Unknown error";
                String detailMsg = "Unknown error";

                // Only the no-device and multi-device codes get specific texts; any other code
                // keeps "Unknown error".
                if(ErrorCode == IB_SDKConst.NODEVICE) {
                    msg = "No " + m_strDeviceName + " scanned";
                    detailMsg = "Stoped "  + m_strDeviceName + " scanning because no device";
                } else if(ErrorCode == IB_SDKConst.MULTIDEVICE){
                    msg = "Multi " + m_strDeviceName + " scaned";
                    detailMsg = "Stoped " + m_strDeviceName + " scanning because multi device";
                }

                // scan stop
                m_nState = IB_SDKConst.STOPSCANN;

                // The result is built while the state is STOPSCANN so the app sees that state; the
                // state then returns to IDLE so the next ConnectDisconnect call can scan again.
                retVal = MakeCallbackValue(0, ErrorCode, msg, detailMsg, m_nState, -1, "");

                m_bCondition = true;
                CheckCondition(4, retVal);
                m_bCondition = false;
                m_nState = IB_SDKConst.IDLE;
            }
        }

        @Override
        public void CallbackStopScan(JSONObject retVal) {
            Log.d("IB_BleManager","CallbackStopScan");
            m_nState = IB_SDKConst.STOPSCANN;
            // Same order as the failure path: report STOPSCANN, then drop to IDLE.
            retVal = MakeCallbackValue(1, IB_SDKConst.CANCEL, "Stop " + m_strDeviceName + " Scan", "Stoped " + m_strDeviceName + " scanning from user", m_nState, -1, "");

            m_bCondition = true;
            CheckCondition(4, retVal);
            m_bCondition = false;
            m_nState = IB_SDKConst.IDLE;
        }

        @Override
        public void CallbackUpdateScannedDevice(List<IB_BTDeviceInfo> list) {
            JSONObject retVal = MakeCallbackValue(1, 0, "", "", m_nState, -1, "");
            try {
                // The list is put into the object as it is, under ScannedList.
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
     * Short setup: stores the name and Context, looks up a paired device, checks Bluetooth and
     * reports through funcType 1 whether the device is already paired. It also allocates the
     * receive buffer and clears the greeting flag. The state becomes IDLE, or -1 when isReady
     * failed. Profile fields keep their earlier values.
     */
    public void InitSDKWithCallback(String _DeviceName, Context _Context) {
        m_strDeviceName  = _DeviceName;
        m_Context        = _Context;
        // GetPairedDevice runs before isReady, so the lookup uses the default adapter and not
        // m_BluetoothAdapter.
        m_BluetoothDevice = GetPairedDevice(_DeviceName);

        // The code is reported as ErrorCode. For example, a phone with the radio off and no noti
        // callback gets IsSuccess 1 with BT_AUTO_TURN_ON.
        int RetCode = isReady();
        if(m_bReady) {
            m_nState = IB_SDKConst.IDLE;
        } else {
            m_nState = -1;
        }

        JSONObject objInitSDK;
        // Drops any bytes left from an earlier session so framing starts clean.
        resultString = new byte[2048];
        SDK_bReceivedAK = false;

        // IsAlreadyPaired tells the app whether the next ConnectDisconnect call will connect
        // directly (PAIRED) or scan (NOTPAIRED).
        if(null != m_BluetoothDevice) {
            objInitSDK = MakeCallbackValue(m_bReady ? 1 : 0, RetCode, "", "", IB_SDKConst.IDLE, IB_SDKConst.PAIRED, "");
        } else {
            objInitSDK = MakeCallbackValue(m_bReady ? 1 : 0, RetCode, "", "", IB_SDKConst.IDLE, IB_SDKConst.NOTPAIRED, "");
        }

        // Nothing is reported if a noti callback is set, because CheckCondition then skips
        // m_Callback.
        m_bCondition = true;
        CheckCondition(1, objInitSDK);
        m_bCondition = false;
    }

    /**
     * Same as the short form, but it also stores the profile and pair mode. A zero or negative
     * number, or a null or empty gender, leaves the stored value as it was, so callers can pass 0
     * to keep an earlier height or weight.
     */
    public void InitSDKWithCallback(double _Height, double _Weight, int _Age, String _Gender, String _DeviceName, Boolean _ISPairMode, Context _Context) {
        // For example, _Height 0 with _Weight 72.5 keeps the previous height and stores 72.5.
        if(_Height > 0)     { m_dHeight       = _Height; }
        if(_Weight > 0)     { m_dWeight       = _Weight; }
        if(_Gender != null && !"".equals(_Gender))   { m_strGender     = _Gender; }
        if(_Age > 0)        { m_nAge          = _Age;    }

        m_strDeviceName = _DeviceName;
        // Pair mode is kept for SetPairedDevice, which runs when a connection comes up.
        m_bIsPairMode = _ISPairMode;

        m_Context       = _Context;

        // From here on the steps match the short form.
        m_BluetoothDevice = GetPairedDevice(_DeviceName);

        int RetCode = isReady();
        if(m_bReady) {
            m_nState = IB_SDKConst.IDLE;
        } else {
            m_nState = -1;
        }

        JSONObject objInitSDK;
        resultString = new byte[2048];
        SDK_bReceivedAK = false;

        if(null != m_BluetoothDevice) {
            objInitSDK = MakeCallbackValue(m_bReady ? 1 : 0, RetCode, "", "", IB_SDKConst.IDLE, IB_SDKConst.PAIRED, "");
        } else {
            objInitSDK = MakeCallbackValue(m_bReady ? 1 : 0, RetCode, "", "", IB_SDKConst.IDLE, IB_SDKConst.NOTPAIRED, "");
        }

        m_bCondition = true;
        CheckCondition(1, objInitSDK);
        m_bCondition = false;
    }

    /**
     * Stores the profile without contacting the device and without the checks of
     * InitSDKWithCallback, so zeros and null are stored as given. The values take effect in the
     * next command built from them, such as AI, HU, HR, HC or HI.
     */
    public boolean SetProfileWithoutSync (double _Height, double _Weight, int _Age, String _Gender, boolean _isTimeFormat24) {
        m_dHeight       = _Height;
        m_dWeight       = _Weight;
        m_strGender     = _Gender;
        m_nAge          = _Age;
        m_bTimeFormat   = _isTimeFormat24;

        // Always true; nothing here can fail.
        return true;
    }

    /**
     * Switches the target device by name and pair mode and reports through funcType 2 whether it
     * is bonded or saved. It neither connects nor changes the state.
     */
    public void SelectDeviceWithCallback(String _DeviceName, boolean _ISPairMode){

        m_strDeviceName  = _DeviceName;
        m_bIsPairMode = _ISPairMode;

        // An earlier device is replaced even when the new name is not found, leaving null and
        // forcing a scan on the next connect.
        m_BluetoothDevice = GetPairedDevice(_DeviceName);

        JSONObject objSelectDevice;

        // Both cases succeed; only IsAlreadyPaired differs.
        if(null != m_BluetoothDevice) {
            objSelectDevice = MakeCallbackValue(1, 0, "", "", IB_SDKConst.IDLE, IB_SDKConst.PAIRED, "");
        } else {
            objSelectDevice = MakeCallbackValue(1, 0, "", "", IB_SDKConst.IDLE, IB_SDKConst.NOTPAIRED, "");
        }

        m_bCondition = true;
        CheckCondition(2, objSelectDevice);
        m_bCondition = false;
    }

    /**
     * Unbonds and forgets the current device and reports through funcType 3. With no device
     * selected it reports failure with NODEVICE. In both cases m_BluetoothDevice ends up null, so
     * the next ConnectDisconnect call scans.
     */
    public void RemoveDeviceWithCallback(){
        JSONObject objRemoveDevice;

        if(null != m_BluetoothDevice) {
            // The bond is removed and the saved record deleted before the result is built.
            UnPairDevice();

            objRemoveDevice = MakeCallbackValue(1, 0, "", "Previous " + m_strDeviceName + " removed", m_nState, -1, "");
        } else {
            objRemoveDevice = MakeCallbackValue(0, IB_SDKConst.NODEVICE, "", "No Previous " + m_strDeviceName, m_nState, -1, "");
        }
        // Cleared in both branches; the paired-device record is gone only in the first.
        m_BluetoothDevice = null;

        m_bCondition = true;
        CheckCondition(3, objRemoveDevice);
        m_bCondition = false;
    }

    /**
     * One toggle for three actions chosen by m_nState: IDLE connects to a known device or starts a
     * scan, CONNECTED or CONNECTING disconnects, and SCANNING stops the scan. Any other state,
     * such as -1 after a failed init, does nothing.
     */
    public void ConnectDisconnectWithCallback(boolean _isNeedScanList){
        if(m_nState == IB_SDKConst.IDLE) {
            // A known device is connected directly and no scan runs.
            if(null != m_BluetoothDevice) {
                m_nState = IB_SDKConst.CONNECTING;
                SDK_Connect(m_BluetoothDevice);
            } else {
                // The scanning state is reported before the scan starts, so the app sees SCANNING
                // before any scan result.
                m_nState = IB_SDKConst.SCANNING;
                JSONObject retVal = MakeCallbackValue(1, 0, "Scanning...", "Scanning " + m_strDeviceName + "...", m_nState, IB_SDKConst.NOTPAIRED, "");
                m_bCondition = true;
                CheckCondition(4, retVal);
                m_bCondition = false;

                // The callback is set again because the scan manager is a shared singleton.
                _ScanManager.SetScanCallback(CallbackInBodyScanManager);
                // With _isNeedScanList, found devices are reported through
                // CallbackUpdateScannedDevice and the app chooses one with connectSelectedDevice.
                if(_isNeedScanList){
                    _ScanManager.StartScanWithCallbackWithReturnList(m_strDeviceName, m_Context, m_BluetoothAdapter);
                } else {
                    _ScanManager.StartScanWithCallback(m_strDeviceName, m_Context, m_BluetoothAdapter);
                }
            }
        } else if (m_nState == IB_SDKConst.CONNECTED || m_nState == IB_SDKConst.CONNECTING) {
            // Disconnect only asks the manager to stop; the state changes when CallbackStopConnect
            // arrives.
            Disconnect();
        } else if (m_nState == IB_SDKConst.SCANNING) {
            // The stop result comes back through CallbackStopScan, which reports and returns to
            // IDLE.
            _ScanManager.SetScanCallback(CallbackInBodyScanManager);
            _ScanManager.StopScanWithCallback();
        }
    }

    /**
     * Passes the device the app picked from a scan list to the scan manager.
     */
    public void connectSelectedDevice(BluetoothDevice device) {
        _ScanManager.ConnectDevice(device);
    }

    /**
     * Connects after checking the radio. If it is off and no noti callback is set, it turns the
     * radio on and connects one second later on mHandlerComm. With a noti callback set it drops to
     * IDLE and reports nothing. Without an adapter it connects at once.
     */
    private void SDK_Connect(final BluetoothDevice _Device) {
        if (m_BluetoothAdapter != null) {
            // The radio may have been turned off since isReady ran.
            if (!m_BluetoothAdapter.isEnabled()) {
                if (m_NotiCallback != null) {
                    Log.i("IB_BleManager", "Bluetooth is turn off");
                    m_nState = IB_SDKConst.IDLE;
                } else {
                    Log.i("IB_BleManager", "Bluetooth is turn on");
                    m_BluetoothAdapter.enable();
                    // Posted on mHandlerComm, so a Disconnect within that second removes the
                    // delayed connect.
                    mHandlerComm.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Connect(_Device);
                        }
                    }, IB_SDKConst.SEND_DELAY_1S);
                }
            } else {
                // Radio already on: connect now.
                Connect(_Device);
            }
        } else {
            // No adapter from isReady; the connect is still tried and the manager gets a null
            // adapter.
            Connect(_Device);
        }
    }

    /**
     * Resets the receive buffer, settles the device name, then starts the classic manager for two
     * exact names or the BLE manager, with a 15-second timeout, for every other name. The state is
     * CONNECTING when it returns.
     */
    private void Connect(final BluetoothDevice _Device) {
        resultString = new byte[2048];
        offset = 0;
        // For names holding the HC-greeting marker, the device's own name replaces the requested
        // one, and a bare shortened name is mapped back to the base name so the exact checks here
        // and in Disconnect still choose the classic manager.
        if (m_strDeviceName.contains("InBodyH20")) {
            if (_Device.getName() != null) {
                m_strDeviceName = _Device.getName();
            }
            // A reported name that is only the short prefix would match no exact check, so it is
            // widened back.
            if ("InBodyH".equals(m_strDeviceName)) {
                m_strDeviceName = "InBodyH20";
            }
        }
        // Only these two exact names use the classic manager; every other name goes through BLE.
        if (m_strDeviceName.equals("InBodyH20") || m_strDeviceName.equals("InLabActive")) {
            _BTManager.SetConnectCallback(CallbackBleConnManager);
            _BTManager.StartConnectWithCallback(m_strDeviceName, m_Context, m_BluetoothAdapter, _Device);
        } else {
            // Give up on a BLE connection that has not come up within 15 seconds
            mHandlerComm.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reason 4 is reported as NODEVICETIMEOUT. The timeout is removed when
                    // services are discovered, because that clears mHandlerComm.
                    isAbnormal = 4;
                    Disconnect();
                }
            }, IB_SDKConst.SEND_DELAY_15S);
            // The callback is set again before every start because the manager is shared.
            _BleManager.SetConnectCallback(CallbackBleConnManager);
            String brand = Build.MANUFACTURER;
            // From API 29, for one manufacturer, the BLE manager looks for the device by scanning
            // first instead of connecting straight to it.
            if (Build.VERSION.SDK_INT >= 29 && "samsung".equals(brand.toLowerCase())) {
                _BleManager.StartScanConnectWithCallback(m_strDeviceName, m_Context, m_BluetoothAdapter, _Device);
            } else {
                _BleManager.StartConnectWithCallback(m_strDeviceName, m_Context, m_BluetoothAdapter, _Device);
            }
        }
        // Set after the manager has started, so CheckComm sees CONNECTING until ReadyForComm sets
        // CONNECTED.
        m_nState = IB_SDKConst.CONNECTING;
    }

    /**
     * Cancels every pending mHandlerComm task (CheckComm tick, connect timeout, delayed callbacks)
     * and asks the manager for this name to stop. The result arrives later in CallbackStopConnect,
     * which sets IDLE and reports.
     */
    private void Disconnect() {
        // Clearing first stops a CheckComm tick from calling Disconnect a second time while this
        // stop is running.
        mHandlerComm.removeCallbacksAndMessages(null);
        // The same exact-name test as in Connect, so the stop goes to the manager that was
        // started.
        if (m_strDeviceName.equals("InBodyH20") || m_strDeviceName.equals("InLabActive")) {
            _BTManager.SetConnectCallback(CallbackBleConnManager);
            _BTManager.StopConnectWithCallback();
        } else {
            _BleManager.SetConnectCallback(CallbackBleConnManager);
            _BleManager.StopConnectWithCallback();
        }
    }

    /**
     * Snapshot of values taken from the AK reply (serial, battery) and the AI or A0 reply
     * (firmware). A field not yet received is null, and putting a null into the object removes
     * that key.
     */
    public JSONObject GetDeviceInfo() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("Firmware", m_strFirmVer);
            retVal.put("FirmwareFull", m_strFirmVerFull);
            retVal.put("SerialNumber", m_strSerialNumber);
            retVal.put("Battery", m_nBattery);
            // UUID holds the MAC address kept in m_strDeviceAddress.
            retVal.put("UUID", m_strDeviceAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retVal;
    }


    /**
     * Sends AI with the full 14-byte profile-and-clock packet. Its reply is routed to funcType 5
     * because m_bSetSync is set here. It always uses the BLE manager.
     */
    public void SetSyncWithCallback() {
        // Set before sending so the AI branch of ReceiveData knows which callback to use.
        m_bSetSync = true;
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x49, MakeAI(true));
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Sends the number only when the firmware number read from index 11 is 38 or more, the full
     * firmware string holds the N marker and the name equals the one exact name tested below.
     * Otherwise it reports failure through funcType 25 with IsComplete 1.
     */
    public void SetMobileNumberWithCallback(String _MobileNumber) {
        int ver = 0;
        String mSubVersionStringFull = "";
        try {
            // Firmware strings come from AI or A0 replies. For example, text "38" from index 11
            // passes the version test. A missing string or non-numeric text is caught and leaves
            // ver at 0, so the unsupported path is taken.
            ver = Integer.parseInt(m_strFirmVer.substring(11));
            mSubVersionStringFull = m_strFirmVerFull.substring(11);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The N marker is the character kept only in the full string (index 20 of the AI frame).
        if (ver >= 38 && mSubVersionStringFull.contains("N") && "InBodyBand2".equals(m_strDeviceName)) {
            lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x50, MakeAP(_MobileNumber));
            _BleManager.SendData(lastBuf, lastBuf.length);
        } else {
            // The unsupported case succeeds for the app as IsSuccess 0 with IsComplete 1, so no
            // reply is awaited.
            m_bCondition = true;
            CheckCondition(25, MakeCallbackValue(0, 0, "InBodyBand2 does NOT Support this function", "", m_nState, -1, "{\"IsComplete\":1}"));
            m_bCondition = false;
        }
    }

    /**
     * Starts a body-composition download with HC. ReceiveData answers each record frame with
     * another HC until a BE frame ends it. _ClearData makes the end erase the device's records.
     */
    public void GetBcaDataWithCallback(Boolean _ClearData) {
        // Read by the BE branch when the download ends.
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        // An empty data part gives the bare 8-byte frame.
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x43, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Heart-rate download: HS is repeated per record until HE, and the results go to funcType 7.
     */
    public void GetHRDataWithCallback(Boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x53, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Activity download: AC per record, ended by an AE frame, results to funcType 8.
     */
    public void GetActivityDataWithCallback(Boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x43, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Sleep download: AS per record, ended by a header-only AS frame, results to funcType 9.
     */
    public void GetSleepDataWithCallback(Boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x53, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Packs the stored profile and the targets into 12 bytes for HU. Values are scaled by ten and
     * split into high and low bytes. The test then runs through HU (ready), AG (try again) and HB
     * (result) frames, all reported through funcType 10.
     */
    public void StartBandInBodyTestWithCallback(double _ProPBF, double _ProWT, Boolean _IsGuestMode, Boolean _IsPBFMode) {
        byte[] mArr = new byte[12];
        // Any gender other than "M", including null, is sent as 0.
        if ("M".equals(m_strGender)) {
            mArr[0] = 1;
        } else {
            mArr[0] = 0;
        }
        // Age goes as one byte; values above 127 wrap to negative bytes.
        mArr[1] = (byte) m_nAge;
        // Height in tenths, high then low: 170.5 cm gives 1705, so 6 and 169. The cast applies to
        // the product before the division.
        mArr[2] = (byte) ((int) (m_dHeight * 10) / 256);
        mArr[3] = (byte) ((int) (m_dHeight * 10) % 256);
        mArr[4] = (byte) ((int) (m_dWeight * 10) / 256);
        mArr[5] = (byte) ((int) (m_dWeight * 10) % 256);
        if (_IsGuestMode) {
            mArr[6] = 1;
        } else {
            mArr[6] = 0;
        }
        if (_IsPBFMode) {
            // Mode byte 0x50 when _IsPBFMode is true, 0x4D otherwise.
            mArr[7] = 0x50;
        } else {
            mArr[7] = 0x4D;
        }
        // Targets use the same split: 20.5 gives 205, so 0 and 205.
        mArr[8] = (byte) ((int) (_ProPBF * 10) / 256);
        mArr[9] = (byte) ((int) (_ProPBF * 10) % 256);
        mArr[10] = (byte) ((int) (_ProWT * 10) / 256);
        mArr[11] = (byte) ((int) (_ProWT * 10) % 256);
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x55, mArr);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Sends the first seven bytes of the BCA test layout as HR. The replies come back as HR
     * (ready) and HH (result) through funcType 11.
     */
    public void StartBandHRTestWithCallback(Boolean _IsGuestMode) {
        byte[] mArr = new byte[7];
        if ("M".equals(m_strGender)) {
            mArr[0] = 1;
        } else {
            mArr[0] = 0;
        }
        mArr[1] = (byte) m_nAge;
        mArr[2] = (byte) ((int) (m_dHeight * 10) / 256);
        mArr[3] = (byte) ((int) (m_dHeight * 10) % 256);
        mArr[4] = (byte) ((int) (m_dWeight * 10) / 256);
        mArr[5] = (byte) ((int) (m_dWeight * 10) % 256);
        if (_IsGuestMode) {
            mArr[6] = 1;
        } else {
            mArr[6] = 0;
        }
        // For names holding the HC-greeting marker, an HR frame is handled earlier in ReceiveData
        // as a test result, so only other names reach the heart-rate ready branch.
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x52, mArr);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Same AI command as SetSyncWithCallback but with the short packet (12 bytes unless 24-hour
     * time is set). The reply goes to funcType 12 because m_bSetSync stays false.
     */
    public void SetProfileSyncWithCallback() {
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x49, MakeAI(false));
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Keeps the image path and sends SV. The upload itself starts when an A0 frame arrives, which
     * reads the version and loads the image through ReadFile.
     */
    public void StartFirmwareUpgradeWithCallback(String _OTAFilePath) {
        // A null or empty path makes ReadFile use a downloaded image or a bundled asset.
        m_strOTAFilePath = _OTAFilePath;
        lastBuf = MakeSendCommand((byte) 0x53, (byte) 0x56, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * The AW reply is reported through funcType 14.
     */
    public void SetWaitWithCallback() {
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x57, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Sends the caller's setting bytes unchanged as SS; the SS reply is reported through funcType
     * 15.
     */
    public void SetBand1SettingWithCallback(byte[] _ReservedSetting, int _SettingMode) {
        lastBuf = MakeSendCommand((byte) 0x53, (byte) 0x53, _ReservedSetting);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * A null settings array is replaced by a built-in default. Bytes 16 and 17 are passed to
     * IB_SDKConst.SetNotiTYPE before SE is sent, so a caller's array must hold at least 18 bytes.
     * The SE reply is reported through funcType 16.
     */
    public void SetBand2SettingWithCallback(byte[] _band2Setting, int _SettingMode) {
        if (_band2Setting == null) {
            // Built-in default used when the app passes null.
            _band2Setting = new byte[]{39, 16, 1, 0, 0, 0, 0, 0, 0, 1, 9, 0, 17, 0, 1, -91, -4, -9, 0, 0, 20, 0, 8, 0, 1, 0, 0, 5, 3, 1, 1, 1, 1, 18, 33, 51, 68, 85, 1, 80, 1, 0, 0};
        }
        // The two bytes are also kept on the phone side, keyed by the device name.
        IB_SDKConst.SetNotiTYPE(_band2Setting[16], _band2Setting[17], m_Context, "InBodyBand2");
        lastBuf = MakeSendCommand((byte) 0x53, (byte) 0x45, _band2Setting);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Sends the alarm bytes unchanged as SA; the SA reply is reported through funcType 17.
     */
    public void SetBandTimeAlarmWithCallback(byte[] _TimeAlarm, int _SettingMode) {
        lastBuf = MakeSendCommand((byte) 0x53, (byte) 0x41, _TimeAlarm);
        _BleManager.SendData(lastBuf, lastBuf.length);

    }

    /**
     * Each int is cut to one byte, so values above 127 wrap. ET frames from the device are
     * reported through funcType 18 with a long silence allowance.
     */
    public void SetEZtrainingWithCallback(int _EZTraining, int _EZAction, int _Count) {
        byte[] _Command = new byte[3];
        _Command[0] = (byte) _EZTraining;
        _Command[1] = (byte) _EZAction;
        _Command[2] = (byte) _Count;
        lastBuf = MakeSendCommand((byte) 0x45, (byte) 0x54, _Command);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SetH20WithCallback() {
    }

    /**
     * Only stores the codes. They are sent in the HO packet after the next greeting when the
     * HO-chain device name is selected.
     */
    public void SetInBodyONWithCallback(int _Language, int _Unit, int _Sound) {
        m_nONLanguage = _Language;
        m_nONUnit = _Unit;
        m_nONSound = _Sound;
    }

    /**
     * Result of the last isReady call: true once an adapter exists, even with the radio off.
     */
    public boolean CheckBluetoothState() {
        return m_bReady;
    }

    /**
     * An IB_SDKConst state, or -1 after a failed init.
     */
    public int GetConnectionState() {
        return m_nState;
    }

    /**
     * Sends UB, then disconnects 100 ms later so the command can go out first.
     */
    public void SetBandFactoryReset() {
        lastBuf = MakeSendCommand((byte) 0x55, (byte) 0x42, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
        // Posted on mHandler, which Disconnect does not clear, so this delayed disconnect still
        // runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Disconnect();
            }
        }, IB_SDKConst.SEND_DELAY_100ms);
    }

    /**
     * PPG heart-rate download: HP per record, results to funcType 21.
     */
    public void GetPPGHRWithCallback(boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x50, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Requests the ECG record list with HT; the reply is reported through funcType 22.
     */
    public void GetEcgRawDataCntWithCallback(boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x54, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Requests one ECG record with HM; replies are reported through funcType 23 until the
     * remaining count reaches 0.
     */
    public void GetEcgRawDataWithCallback(boolean _ClearData, int Index) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        // The index is sent in the second data byte, so only 0 to 255 fits without wrapping.
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x4D, new byte[]{0, (byte) Index});
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Sends command bytes H and Z. An HZ frame coming back is ignored, while frames with a
     * lowercase z are reported through funcType 24 and echoed.
     */
    public void StartEcgPpgWithCallback(int second) {
        m_bDataClear = false;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x5A, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Shared by both connection managers. A start updates the state and reports status, a stop
     * turns isAbnormal and Status into an error code, received bytes go to ReceiveData, and
     * service discovery sends the first command and starts CheckComm.
     */
    ConnectCallback CallbackBleConnManager = new ConnectCallback() {
        @Override
        public void CallbackStartConnect(JSONObject retVal) {
            try {
                // The state comes from the manager's BleState; if the key is missing, the previous
                // state stays.
                m_nState = retVal.getInt("BleState");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Only the CONNECTING case is rewritten with a message; other states pass the
            // manager's object through as it is.
            if (m_nState == IB_SDKConst.CONNECTING) {
                if (m_BluetoothDevice != null) {
                    retVal = MakeCallbackValue(1, 0, "Connecting...", "Connecting Previous " + m_strDeviceName + "...", m_nState, IB_SDKConst.PAIRED, "");
                } else {
                    retVal = MakeCallbackValue(1, 0, "Connecting...", m_strDeviceName + " Connecting...", m_nState, -1, "");
                }
            }
            // Cleared so the greeting of this connection runs the ready logic again.
            SDK_bReceivedAK = false;
            m_bCondition = true;
            CheckCondition(4, retVal);
            m_bCondition = false;
        }

        @Override
        public void CallbackStopConnect(JSONObject retVal) {
            Log.i("IB_BleManager", "BleCallbackStopConnect");
            // Cancels CheckComm and the connect timeout so no stale tick disconnects or reports
            // again.
            mHandlerComm.removeCallbacksAndMessages(null);
            int Status = 0;
            try {
                Status = retVal.getInt("Status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // IDLE is set before building the result, so every message below carries state IDLE
            // and the next ConnectDisconnect call can connect again.
            m_nState = IB_SDKConst.IDLE;

            // Map the reason for the disconnect to the error code reported to the caller
            if (isAbnormal == 1) {
                // Each special reason is cleared once used so it cannot tag a later disconnect.
                isAbnormal = 0;
                retVal = MakeCallbackValue(0, IB_SDKConst.ABNORMALTIMEOUT, m_strDeviceName + " Disconnected", m_strDeviceName + " Abnormal Timeout Disconnected", m_nState, -1, "");
            } else if (isAbnormal == 2 || isAbnormal == 3) {
                isAbnormal = 0;
                retVal = MakeCallbackValue(0, IB_SDKConst.TIMEOUT, m_strDeviceName + " Disconnected", m_strDeviceName + " Timeout Disconnected", m_nState, -1, "");
            } else if (isAbnormal == 4 || Status == -999) {
                isAbnormal = 0;
                retVal = MakeCallbackValue(0, IB_SDKConst.NODEVICETIMEOUT, m_strDeviceName + " Disconnected", m_strDeviceName + " Can not found, Disconnected", m_nState, -1, "");
            } else if (Status != 0) {
                retVal = MakeCallbackValue(0, Status, m_strDeviceName + " Disconnected", m_strDeviceName + " Abnormal Disconnected with BLE Errorcode", m_nState, -1, "");
            } else {
                retVal = MakeCallbackValue(1, 0, m_strDeviceName + " Disconnected", m_strDeviceName + " Disconnected", m_nState, -1, "");
            }
            m_bCondition = true;
            CheckCondition(4, retVal);
            m_bCondition = false;
            // The noti callback gets the same result that CheckCondition skipped for m_Callback.
            if (m_NotiCallback != null) {
                m_NotiCallback.CallbackNoti(retVal);
            }
        }

        @Override
        public void CallbackDataReceived(byte[] readBuf, int length) {
            ReceiveData(readBuf, length);
        }

        @Override
        public void CallbackServicesDiscovered(final boolean classic) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Half a second after services are found, the first command goes out. Names
                    // with the HC-greeting marker get HC with gender, age and height over the
                    // transport that reported. The HO-chain name gets a fixed eight-byte frame
                    // over BLE. Every other name only has that frame stored in lastBuf, so
                    // CheckComm sends it at the third tick.
                    if (m_strDeviceName.contains("InBodyH20")) {
                        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x43, MakeHC(m_strGender, m_dHeight, m_nAge));
                        // classic tells which manager raised the event, so the reply command uses
                        // the same transport.
                        if (classic) {
                            _BTManager.SendData(lastBuf);
                        } else {
                            _BleManager.SendData(lastBuf, lastBuf.length);
                        }
                    } else if (m_strDeviceName.contains("InBodyon")) {
                        lastBuf = new byte[]{0x02, 0x57, 0x0c, 0x0a, 0x41, 0x4b, 0x43, 0x03};
                        _BleManager.SendData(lastBuf, lastBuf.length);
                    } else {
                        // Not sent now; CheckComm's resend at tick three delivers it over the
                        // manager that matches the name.
                        lastBuf = new byte[]{0x02, 0x57, 0x0c, 0x0a, 0x41, 0x4b, 0x43, 0x03};
                    }
                }
            }, IB_SDKConst.SEND_DELAY_500ms);
            // Old ticks and the connect timeout are removed and the counter zeroed before a fresh
            // CheckComm loop starts, so only one loop runs per connection.
            mHandlerComm.removeCallbacksAndMessages(null);
            waitCnt = 0;
            // The first tick comes one second later, after the delayed first command has been
            // sent.
            CheckComm();

        }

        @Override
        public void CallbackReconnect(boolean classic) {
            // Cancels every pending task on both handlers, including CheckComm, delayed sends and
            // delayed callbacks, and zeroes the counter. No new CheckComm loop starts until the
            // next services-discovered event.
            waitCnt = 0;
            mHandler.removeCallbacksAndMessages(null);
            mHandlerComm.removeCallbacksAndMessages(null);
        }
    };


    /**
     * Implemented in this class by CallbackBleConnManager and set on each manager before it is
     * started or stopped.
     */
    public interface ConnectCallback {
        /**
         * Both the classic and BLE connection managers report back through this interface.
         * classic tells which transport raised the event.
         */
        void CallbackStartConnect(JSONObject retVal);

        /**
         * retVal carries a Status field that CallbackStopConnect turns into an error code.
         */
        void CallbackStopConnect(JSONObject retVal);

        /**
         * Called once the link can carry data; the first command and the CheckComm loop start from
         * here.
         */
        void CallbackServicesDiscovered(boolean classic);

        /**
         * Called when a manager reconnects; all pending timers are cancelled.
         */
        void CallbackReconnect(boolean classic);

        /**
         * The first length bytes of readBuf are valid; they are appended to the receive buffer.
         */
        void CallbackDataReceived(byte[] readBuf, int length);
    }

    /**
     * Appends a chunk to resultString, drops anything before the first STX, then loops, cutting
     * out each complete frame (STX to ETX) and handling it by the command letters at bytes 4 and
     * 5. Most branches continue with the next buffered frame; the firmware-upload, SV and
     * repeated-AK branches return and leave the remaining frames until the next chunk.
     */
    private void ReceiveData(final byte[] buf, int rcvCnt)
    {
        // A bad count or a chunk that would not fit wipes the whole buffer, so a partial frame
        // already held is lost too.
        if (rcvCnt < 0 || rcvCnt > buf.length || rcvCnt > resultString.length - offset) {
            Log.w("IB_BleManager", "Rcv dropped : " + rcvCnt + " bytes");
            Arrays.fill(resultString, (byte) 0x00);
            offset = 0;
            return;
        }
        // The chunk goes after the bytes already held, so a frame split across two chunks is
        // joined here.
        System.arraycopy(buf, 0, resultString, offset, rcvCnt);
        offset += rcvCnt;
        // Trim runs once per call; bytes between two frames are only dropped when the next chunk
        // arrives.
        Trim();

        int nbyte = 0;

        // Each pass handles one frame and removes it from the buffer.
        while (true) {
            nbyte = 0;
            // A copy of the buffer up to the end marker; it is cut to the frame length once the
            // end is known.
            byte[] readBuf = new byte[offset];
            // stays at offset when no complete frame is buffered
            int findEtx = offset;

            for (int i = 0; i < offset; i++) {
                readBuf[i] = resultString[i];
                // Without STX at index 0 no end is found and the method returns to wait for more
                // data.
                if (readBuf[0] == 0x02) {
                    // Length bytes 2 and 3 must be present before the expected length can be read.
                    if (i > 2) {
                        if (nbyte == 0) {
                            // Frame length minus 2 from two 6-bit fields, each stored plus 10. For
                            // example, bytes 0x10 and 0x0A give 6 + 0 + 4 = 10, so an ETX is
                            // accepted only after index 10, at 11 in a 12-byte frame.
                            nbyte = ((readBuf[2] - 10) & 0x3F) + (((readBuf[3] - 10) & 0x3F) * 64) + 4;
                        }

                        // Requiring i past nbyte keeps a 0x03 inside the data from being taken as
                        // the end of the frame.
                        if (resultString[i] == 0x03 && i > nbyte) {
                            findEtx = i;
                            break;
                        }
                    }
                }
            }

            // No complete frame yet; the partial bytes stay for the next chunk.
            if(offset == findEtx)
                return;
            // readBuf now holds exactly one frame, from STX to ETX.
            readBuf = Arrays.copyOf(readBuf, findEtx + 1);

            // The unread bytes after this frame move to the front and the rest is zeroed, so the
            // next pass again starts at index 0.
            for (int i = 0; i < resultString.length; i++) {
                if (i < offset - findEtx - 1) {
                    resultString[i] = resultString[i + findEtx + 1];
                } else {
                    resultString[i] = 0x00;
                }
            }

            // For example, offset 30 with ETX at 11 leaves 18 bytes for the next pass.
            offset -= findEtx + 1;

            // Log Write
            StringBuilder readBuffHex = new StringBuilder();
            for (byte b : readBuf) {
                readBuffHex.append(String.format(Locale.getDefault(), "%02X ", b));
            }
            Log.w("IB_BleManager", "Rcv : " + readBuffHex.toString());
            // Any complete frame counts as a reply: the silence counter restarts and the pending
            // command is cleared, so CheckComm neither resends nor times out on it.
            waitCnt = 0;
            lastBuf = null;

            // Greeting from the device. The first one per connection reads the serial and battery
            // when the frame has data, then saves a new device or reports ready. For the HO-chain
            // name it also starts the HO chain with the phone's date and time and the stored
            // settings.
            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'K') {
                // A repeated AK returns at once, leaving any frames after it in the buffer until
                // the next chunk.
                if (SDK_bReceivedAK) {
                    return;
                }
                SDK_bReceivedAK = true;
                // nbyte above 8 means the frame carries data and not just the bare 8-byte frame.
                if (nbyte > 8) {
                    m_strSerialNumber = new StringBuilder();
                    int i = 6;
                    // The serial runs from byte 6 to the 0x1B separator or the end.
                    while (i < findEtx && readBuf[i] != 0x1B) {
                        m_strSerialNumber.append((char) readBuf[i]);
                        i++;
                    }
                    // The battery byte sits three bytes before ETX.
                    m_nBattery = readBuf[findEtx - 3];
                    Log.i("IB_BleManager", "SerialNumber : " + m_strSerialNumber.toString() + ", Battery : " + m_nBattery);
                }
                // First connection to a scanned device: the device object is created from the
                // address and saved, and SetPairedDevice then reports ready, after bonding when
                // pair mode is on.
                if (m_BluetoothDevice == null) {
                    m_BluetoothDevice = m_BluetoothAdapter.getRemoteDevice(m_strDeviceAddress);
                    SetPairedDevice(m_BluetoothDevice, m_strDeviceAddress, m_strDeviceName);
                } else {
                    // Known device: ready is reported straight away.
                    ReadyForComm();
                }
                // Only the HO-chain name goes through the HO, HP, HW, HS, HI, HM, HR steps below.
                if ("InBodyon".equals(m_strDeviceName)) {
                    byte[] data = new byte[11];

                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    int second = c.get(Calendar.SECOND);

                    // The year is sent as an offset from 2000; the month is 1-based because
                    // Calendar months start at 0.
                    data[0] = (byte) (year - 2000);
                    data[1] = (byte) month;
                    data[2] = (byte) day;
                    data[3] = (byte) hour;
                    data[4] = (byte) minute;
                    data[5] = (byte) second;
                    data[6] = (byte) m_nONLanguage;
                    data[7] = (byte) m_nONUnit;
                    data[8] = (byte) m_nONSound;
                    data[9] = 0x00;
                    data[10] = (byte) 0xF0;

                    // HO carries 11 bytes: date and time, then language, unit and sound, and two
                    // fixed bytes.
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'O', data);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }

                // Moves on to the next buffered frame.
                continue;
            }

            // HO-chain steps. These tests come before the generic HS, HR, HM, HE and HP branches,
            // so for this name those branches are never reached. The HO reply moves the chain to
            // polling with HP.
            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'O') {
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'P', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            // HP poll: character '1' in byte 6 moves on to HW, anything else polls HP again. Each
            // reply zeroes CheckComm's count, so polling keeps the link from timing out.
            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'P') {
                if (readBuf[6] == (byte) '1') {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'W', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                } else {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'P', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }
                continue;
            }

            // Live weight: big-endian tenths in bytes 6 and 7. For example 0x02 and 0xBC give 700,
            // reported as 70.0 with IsComplete 0, then HW is asked again.
            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'W') {
                if (readBuf.length < 8) {
                    continue;
                }
                // Both bytes are masked to 0..255 before being combined, so a high bit does not
                // turn the value negative.
                double weight = (double) (((readBuf[6] & 0x00FF) << 8 & 0xFF00) | (readBuf[7] & 0x00FF)) / 10;
                // The fixed locale keeps '.' as the decimal separator in the text.
                String json = "{" + String.format(Locale.KOREA, "\"Weight\":%.1fkg, \"IsComplete\":0}", weight);

                JSONObject obj = MakeCallbackValue(1, IB_SDKConst.WEIGHTCHECK, String.format(Locale.KOREA, "%s Weight %.1fkg", m_strDeviceName, weight), "", m_nState, -1, json);
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;

                // Polls for the next weight until the device sends HS.
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'W', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            // Final weight: reported with IsComplete 1, then HI sends gender, age and height for
            // the measurement.
            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'S') {
                if (readBuf.length < 8) {
                    continue;
                }
                double weight = (double) (((readBuf[6] & 0x00FF) << 8 & 0xFF00) | (readBuf[7] & 0x00FF)) / 10;
                String json = "{" + String.format(Locale.KOREA, "\"Weight\":%.1fkg, \"IsComplete\":1}", weight);

                JSONObject obj = MakeCallbackValue(1, IB_SDKConst.WEIGHTCHECK, String.format(Locale.KOREA, "%s Weight %.1fkg", m_strDeviceName, weight), String.format(Locale.KOREA, "%s Weight %.1fkg", m_strDeviceName, weight), m_nState, -1, json);
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;

                // Four bytes in the same order as MakeHC: sex, age, height tenths high, height
                // tenths low.
                byte[] data = new byte[4];

                if ("M".equals(m_strGender)) {
                    data[0] = 1;
                } else {
                    data[0] = 0;
                }

                data[1] = (byte) (m_nAge);
                data[2] = (byte) ((int) (m_dHeight * 10) / 256);
                data[3] = (byte) ((int) (m_dHeight * 10) % 256);

                // The HI reply triggers progress polling with HM.
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'I', data);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            // Device accepted the profile; start polling progress.
            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'I') {
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'M', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            // Progress percent is in byte 6 and each value is reported through funcType 19.
            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'M') {
                String json = "{" + String.format(Locale.getDefault(), "\"Progress\":%d, \"IsComplete\":0}", readBuf[6]);
                // Below 100, poll again; at 100, wait two seconds and ask for the result with HR.
                if (readBuf[6] != 100) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'M', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                } else {
                    // Posted on mHandler, so a Disconnect in those two seconds does not cancel the
                    // HR request.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            lastBuf = MakeSendCommand((byte) 'H', (byte) 'R', null);
                            _BleManager.SendData(lastBuf, lastBuf.length);
                        }
                    }, IB_SDKConst.SEND_DELAY_2S);
                }
                // Reported after the next request is queued; for example, byte 6 of 45 shows "Test
                // 45%".
                JSONObject obj = MakeCallbackValue(1, 0, String.format(Locale.getDefault(), "%s Test %d%%", m_strDeviceName, readBuf[6]), "", m_nState, -1, json);
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;
                continue;
            }

            // Result frame. ReadOnData gives comma-separated values whose first five are read as
            // height, weight, PBF, SMM and VFL. BFM and BMI are worked out and cut to one decimal,
            // then GetMinMaxValue builds the final JSON reported through funcType 19.
            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'R') {
                double height = 0, weight = 0, pbf = 0, smm = 0;
                int vfl = 0;

                String parseData = ReadOnData(readBuf);
                String[] arrData = parseData.split(",");
                // Fewer than five values means the parse could not fill them; the frame is
                // skipped.
                if (arrData.length < 5) {
                    continue;
                }

                height = Double.parseDouble(arrData[0]);
                weight = Double.parseDouble(arrData[1]);
                pbf = Double.parseDouble(arrData[2]);
                smm = Double.parseDouble(arrData[3]);
                vfl = (int) Double.parseDouble(arrData[4]);

                // BFM = weight × PBF / 100, cut to tenths. For example 70.0 kg at 25.3 gives
                // (int)177.1 = 177, so 17.7.
                double bfm = (double) (int) (weight * pbf / 10) / 10;
                // BMI cut to tenths: 70.0 kg at 175.0 cm gives 70 / 3.0625 = 22.857, times 10 is
                // 228, so 22.8.
                double bmi = (double) (int) (weight / ((height / 100.0) * (height / 100.0)) * 10) / 10;
                // No waist-to-hip value is read from the frame; 0 is passed.
                double whr = 0;

                // Age, gender and the interpretation come from the stored profile, not from the
                // frame.
                parseData = GetMinMaxValue(m_nAge, m_strGender, height, weight, bfm, smm, pbf, bmi, whr, vfl);

                JSONObject obj = MakeCallbackValue(1, 0, String.format("%s Test Complete", m_strDeviceName), String.format("%s Test Complete", m_strDeviceName), m_nState, -1, parseData);
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;

                continue;
            }

            // Error frame in the HO chain; reported through funcType 19 with IsSuccess 0.
            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'E') {
                JSONObject obj = MakeCallbackValue(0, 0, String.format("%s Error Reveived", m_strDeviceName), String.format("%s Error Reveived", m_strDeviceName), m_nState, -1, "");
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;
                continue;
            }

            // Names with the HC-greeting marker: HA reports a cancelled test through funcType 20.
            if (m_strDeviceName.contains("InBodyH20") && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'A') {
                JSONObject obj = MakeCallbackValue(0, IB_SDKConst.CANCEL, String.format("%s Test Canceled", m_strDeviceName), String.format("%s Pushed Dial or Change Height", m_strDeviceName), m_nState, -1, "");
                m_bCondition = true;
                CheckCondition(20, obj);
                m_bCondition = false;
                continue;
            }

            // For names with the HC-greeting marker, HC and HR are handled here before the generic
            // branches. A header-only reply acts as the greeting, with the same ready logic as AK.
            // A data frame is the test result, parsed by ReadH20Data and reported through funcType
            // 20 with COMPLETE.
            if (m_strDeviceName.contains("InBodyH20") && readBuf[4] == (byte) 'H' && (readBuf[5] == (byte) 'C' || readBuf[5] == (byte) 'R'))
            {
                // 8 bytes is the bare frame: STX, header, two length bytes, two command letters,
                // checksum, ETX.
                if (readBuf.length <= 8) {
                    SDK_bReceivedAK = true;
                    if (m_BluetoothDevice == null) {
                        m_BluetoothDevice = m_BluetoothAdapter.getRemoteDevice(m_strDeviceAddress);
                        SetPairedDevice(m_BluetoothDevice, m_strDeviceAddress, m_strDeviceName);
                    } else {
                        ReadyForComm();
                    }
                    continue;
                }

                double height = 0, weight = 0, pbf = 0, smm = 0;
                int vfl = 0;

                // ReadH20Data needs a frame of at least 98 bytes.
                String parseData = ReadH20Data(readBuf);
                String[] arrData = parseData.split(",");
                if (arrData.length < 5) {
                    continue;
                }

                height = Double.parseDouble(arrData[0]);
                weight = Double.parseDouble(arrData[1]);
                pbf = Double.parseDouble(arrData[2]);
                smm = Double.parseDouble(arrData[3]);
                vfl = (int) Double.parseDouble(arrData[4]);

                double bfm = (double) (int) (weight * pbf / 10) / 10;
                double bmi = (double) (int) (weight / ((height / 100.0) * (height / 100.0)) * 10) / 10;
                double whr = 0;

                parseData = GetMinMaxValue(m_nAge, m_strGender, height, weight, bfm, smm, pbf, bmi, whr, vfl);

                // Same values as the HO-chain result, but ErrorCode is COMPLETE and funcType is
                // 20.
                JSONObject obj = MakeCallbackValue(1, IB_SDKConst.COMPLETE, String.format("%s Test Complete", m_strDeviceName), String.format("%s InBody Test Complete", m_strDeviceName), m_nState, -1, parseData);
                m_bCondition = true;
                CheckCondition(20, obj);
                m_bCondition = false;

                continue;
            }

            // Reply to SetSyncWithCallback or SetProfileSyncWithCallback. The phone vibrates for
            // 100 ms, the firmware strings are read up to 0x1B, and the result goes to funcType 5
            // or 12 depending on m_bSetSync.
            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'I') {
                // vibrate needs the VIBRATE permission in the host app's manifest; without it the
                // call throws.
                Vibrator vibe = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(100);

                m_strFirmVer = new StringBuilder();
                m_strFirmVerFull = new StringBuilder();
                // nbyte above 18 means a frame of at least 21 bytes, so index 20 exists. Shorter
                // frames leave both strings empty.
                if (nbyte > 18) {
                    int i = 6;
                    while (i < findEtx && readBuf[i] != 0x1B) {
                        // Index 20 is left out of the short string and goes into the full string
                        // only when it is 'N'; SetMobileNumberWithCallback looks for that marker.
                        if (i == 20) {
                            if (readBuf[i] == (byte) 'N')
                                m_strFirmVerFull.append((char) readBuf[i]);
                        } else {
                            m_strFirmVer.append((char) readBuf[i]);
                            m_strFirmVerFull.append((char) readBuf[i]);
                        }
                        i++;
                    }
                    Log.i("IB_BleManager", "FirmVer : " + m_strFirmVer + "FirmVerFull : " + m_strFirmVerFull);
                }
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                // The flag is cleared here, so only the first AI after SetSyncWithCallback goes to
                // funcType 5.
                if (m_bSetSync) {
                    m_bSetSync = false;
                    CheckCondition(5, obj);
                } else {
                    CheckCondition(12, obj);
                }
                m_bCondition = false;

                continue;
            }

            // AP completes SetMobileNumberWithCallback through funcType 25.
            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'P') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(25, obj);
                m_bCondition = false;
                continue;
            }

            // SS, SE and SA acknowledge the three settings commands, each finishing its own
            // funcType (15, 16, 17) with IsComplete 1.
            if (readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'S') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(15, obj);
                m_bCondition = false;
                continue;
            }

            // Acknowledges SetBand2SettingWithCallback.
            if (readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'E') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(16, obj);
                m_bCondition = false;

                continue;
            }

            // Acknowledges SetBandTimeAlarmWithCallback.
            if (readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'A') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(17, obj);
                m_bCondition = false;
                continue;
            }

            // Device asks for the test to be repeated; reported through funcType 10 with TRYAGAIN
            // and IsComplete 0.
            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'G') {
                // Starting at -40, CheckComm reaches its six-tick limit only after about 46 silent
                // seconds, leaving time for the retry.
                waitCnt = -40;

                JSONObject obj = MakeCallbackValue(0, IB_SDKConst.TRYAGAIN, m_strDeviceName + " Try Again", m_strDeviceName + " Try Again", m_nState, -1, "{\"IsComplete\":0}");
                m_bCondition = true;
                CheckCondition(10, obj);
                m_bCondition = false;

                continue;
            }

            // Body-composition frames. HC is one stored record during a download, HU means ready
            // for the test and HB is the test result. minLength makes sure the frame reaches the
            // highest index the chosen layout reads.
            if (readBuf[4] == (byte) 'H' && (readBuf[5] == (byte) 'C' || readBuf[5] == (byte) 'B' || readBuf[5] == (byte) 'U')) {
                boolean isBand = "InBodyBand".equals(m_strDeviceName);
                // The exact band name uses a 16-byte layout, other names 28 bytes. Header-only HU
                // frames, and header-only HC frames for the band name, pass with minLength 0.
                int minLength = readBuf.length > 8 ? (isBand ? 16 : 28) : 0;
                // HB and non-band HC frames also read byte 28, so they need 29 bytes; this also
                // skips their header-only forms.
                if (readBuf[5] == (byte) 'B' || (readBuf[5] == (byte) 'C' && !isBand)) {
                    minLength = 29;
                }
                // Short frames are dropped without a reply; with the HC loop stopped, CheckComm
                // then times out.
                if (readBuf.length < minLength) {
                    continue;
                }
                StringBuilder bca = new StringBuilder();
                bca.append("{");
                if (readBuf.length > 8) {
                    // For the band name the frame holds no date or profile, so the phone's clock
                    // and the stored profile fill those fields.
                    if ("InBodyBand".equals(m_strDeviceName)) {
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);
                        int second = c.get(Calendar.SECOND);

                        // Values are little-endian tenths: bytes 14 and 15 of 0x2C and 0x01 give
                        // 300, so 30.0.
                        double smm = (double) (((readBuf[15] & 0x00FF) << 8 & 0xFF00) | (readBuf[14] & 0x00FF)) / 10;

                        // An SMM below 1 is replaced by FFM (bytes 8 and 9) times a fixed factor.
                        if (smm < 1) {
                            smm = (double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10 * 0.5717;
                        }

                        bca.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", year, month, day));
                        bca.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", hour, minute, second));
                        bca.append(String.format(Locale.KOREA, ", \"PBF\":%.1f", (double) (((readBuf[7] & 0x00FF) << 8 & 0xFF00) | (readBuf[6] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"FFM\":%.1f", (double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"TBW\":%.1f", (double) (((readBuf[11] & 0x00FF) << 8 & 0xFF00) | (readBuf[10] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"IMP\":%.1f", (double) (((readBuf[13] & 0x00FF) << 8 & 0xFF00) | (readBuf[12] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"SMM\":%.1f", smm));
                        // BFM is the stored weight minus the frame's FFM.
                        bca.append(String.format(Locale.KOREA, ", \"BFM\":%.1f", m_dWeight - ((double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10)));

                        bca.append(String.format(Locale.KOREA, ", \"HEIGHT\":%.1f", m_dHeight));
                        bca.append(String.format(Locale.KOREA, ", \"WEIGHT\":%.1f", m_dWeight));
                        bca.append(String.format(Locale.getDefault(), ", \"AGE\":%d", m_nAge));
                        bca.append(String.format(Locale.getDefault(), ", \"SEX\":%d", "M".equals(m_strGender) ? 1 : 0));
                    } else {
                        // Other names carry their own date (year as an offset from 2000), time,
                        // height, weight, age and sex.
                        bca.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", 2000 + readBuf[22], readBuf[23], readBuf[24]));
                        bca.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", readBuf[25], readBuf[26], readBuf[27]));
                        bca.append(String.format(Locale.KOREA, ", \"PBF\":%.1f", (double) (((readBuf[7] & 0x00FF) << 8 & 0xFF00) | (readBuf[6] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"FFM\":%.1f", (double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"TBW\":%.1f", (double) (((readBuf[11] & 0x00FF) << 8 & 0xFF00) | (readBuf[10] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"IMP\":%.1f", (double) (((readBuf[13] & 0x00FF) << 8 & 0xFF00) | (readBuf[12] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"SMM\":%.1f", (double) (((readBuf[15] & 0x00FF) << 8 & 0xFF00) | (readBuf[14] & 0x00FF)) / 10));
                        // BFM is the frame's weight (bytes 18 and 19) minus FFM (bytes 8 and 9).
                        bca.append(String.format(Locale.KOREA, ", \"BFM\":%.1f", (double) (((readBuf[19] & 0x00FF) << 8 & 0xFF00) | (readBuf[18] & 0x00FF)) / 10 - (double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10));

                        bca.append(String.format(Locale.KOREA, ", \"HEIGHT\":%.1f", (double) (((readBuf[17] & 0x00FF) << 8 & 0xFF00) | (readBuf[16] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"WEIGHT\":%.1f", (double) (((readBuf[19] & 0x00FF) << 8 & 0xFF00) | (readBuf[18] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.getDefault(), ", \"AGE\":%d", readBuf[20]));
                        bca.append(String.format(Locale.getDefault(), ", \"SEX\":%d", readBuf[21]));
                    }
                }
                // Test result: the guest flag comes from byte 28 and the test is complete.
                if (readBuf[5] == (byte) 'B') {
                    bca.append(String.format(Locale.getDefault(), ", \"IsGuest\":%d", readBuf[28]));
                    bca.append(", \"IsComplete\":1}");

                    JSONObject obj = MakeCallbackValue(1, IB_SDKConst.COMPLETE, m_strDeviceName + " Test Completed", "", m_nState, -1, bca.toString());
                    m_bCondition = true;
                    CheckCondition(10, obj);
                    m_bCondition = false;

                    continue;
                } else if (readBuf[5] == (byte) 'U') {
                    // Ready for the test: -40 allows about 46 silent seconds before CheckComm
                    // disconnects.
                    waitCnt = -40;

                    // A comma is added only if measurement fields were written before IsComplete.
                    bca.append(readBuf.length > 8 ? ", " : "");
                    bca.append("\"IsComplete\":0}");

                    JSONObject obj = MakeCallbackValue(1, IB_SDKConst.READY, m_strDeviceName + " BCA Ready", m_strDeviceName + " Connected", m_nState, -1, bca.toString());
                    m_bCondition = true;
                    CheckCondition(10, obj);
                    m_bCondition = false;

                    continue;
                }

                // One download record; the guest flag is always 0.
                bca.append(String.format(Locale.getDefault(), ", \"IsGuest\":%d", 0));
                if ("InBodyBand".equals(m_strDeviceName)) {
                    bca.append(", \"IsComplete\":0}");
                } else {
                    // The first record's count (byte 28) becomes the base. Percent = 100 - (remain
                    // - 1) / base × 100, so with a base of 5, remain 5 gives 20 and remain 1 gives
                    // 100.
                    if (m_nDataCnt == 0) {
                        m_nDataCnt = readBuf[28];
                    }

                    // The division is done in float and then cut to an int before subtracting from
                    // 100.
                    bca.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) (readBuf[28] - 1) / m_nDataCnt * (float) 100))));
                    bca.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", readBuf[28]));
                    bca.append(", \"IsComplete\":0}");
                }

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, bca.toString());
                m_bCondition = true;
                CheckCondition(6, obj);
                m_bCondition = false;

                // The band name stops after one record; other names ask HC again for the next
                // record until BE arrives.
                if (!"InBodyBand".equals(m_strDeviceName)) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'C', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }

                continue;
            }

            // Echo of the BE erase just sent: the download is finished and reported as complete.
            if ("BE".equals(m_strLastCommand) && (readBuf[4] == (byte) 'B' && readBuf[5] == (byte) 'E')) {
                m_strLastCommand = "";
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(6, obj);
                m_bCondition = false;

                continue;
            }

            // No more records. With clear set, BE is sent back to erase them and m_strLastCommand
            // marks that the next BE is the echo; otherwise the download ends now.
            if ((readBuf[4] == (byte) 'B' && readBuf[5] == (byte) 'E')) {
                if (m_bDataClear) {
                    m_strLastCommand = "BE";
                    lastBuf = MakeSendCommand((byte) 'B', (byte) 'E', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    continue;
                } else {
                    JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                    m_bCondition = true;
                    CheckCondition(6, obj);
                    m_bCondition = false;

                    continue;
                }
            }

            // Heart-rate frames: HS is one stored record, HR means ready for the HR test and HH is
            // the test result. Data frames shorter than 19 bytes, or 20 for HS, are dropped.
            if (readBuf[4] == (byte) 'H' && (readBuf[5] == (byte) 'S' || readBuf[5] == (byte) 'H' || readBuf[5] == (byte) 'R')) {
                // HS data frames also read byte 19, hence the larger minimum.
                if ((readBuf.length > 8 && readBuf.length < 19) || (readBuf[5] == (byte) 'S' && readBuf.length < 20)) {
                    continue;
                }
                StringBuilder hr = new StringBuilder();
                hr.append("{");
                if (readBuf.length > 8) {
                    // Layout: HR in byte 6, height in 7-8 and weight in 9-10 as little-endian
                    // tenths, age 11, sex 12, date 13-15 with the year as an offset from 2000,
                    // time 16-18.
                    hr.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", 2000 + readBuf[13], readBuf[14], readBuf[15]));
                    hr.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", readBuf[16], readBuf[17], readBuf[18]));
                    hr.append(String.format(Locale.getDefault(), ", \"HR\":%d", readBuf[6] & 0x00FF));
                    hr.append(String.format(Locale.KOREA, ", \"HEIGHT\":%.1f", (double) (((readBuf[8] & 0x00FF) << 8 & 0xFF00) | (readBuf[7] & 0x00FF)) / 10));
                    hr.append(String.format(Locale.KOREA, ", \"WEIGHT\":%.1f", (double) (((readBuf[10] & 0x00FF) << 8 & 0xFF00) | (readBuf[9] & 0x00FF)) / 10));
                    hr.append(String.format(Locale.getDefault(), ", \"AGE\":%d", readBuf[11]));
                    hr.append(String.format(Locale.getDefault(), ", \"SEX\":%d", readBuf[12]));
                }

                // Test result: reported through funcType 11 as COMPLETE.
                if (readBuf[5] == (byte) 'H') {
                    hr.append(", \"IsComplete\":1}");

                    JSONObject obj = MakeCallbackValue(1, IB_SDKConst.COMPLETE, m_strDeviceName + " Test Completed", "", m_nState, -1, hr.toString());
                    m_bCondition = true;
                    CheckCondition(11, obj);
                    m_bCondition = false;
                    continue;
                } else if (readBuf[5] == (byte) 'R') {
                    // Ready for the HR test: -30 allows about 36 silent seconds.
                    waitCnt = -30;
                    hr.append(readBuf.length > 8 ? ", " : "");
                    hr.append("\"IsComplete\":0}");

                    JSONObject obj = MakeCallbackValue(1, IB_SDKConst.READY, m_strDeviceName + " HR Ready", m_strDeviceName + " Connected", m_nState, -1, hr.toString());
                    m_bCondition = true;
                    CheckCondition(11, obj);
                    m_bCondition = false;
                    continue;
                }

                // The remaining count is in byte 19 and uses the same Percent formula as the BCA
                // download.
                if (m_nDataCnt == 0) {
                    m_nDataCnt = readBuf[19];
                }

                hr.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) (readBuf[19] - 1) / m_nDataCnt * (float) 100))));
                hr.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", readBuf[19]));
                hr.append(", \"IsComplete\":0}");

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, hr.toString());
                m_bCondition = true;
                CheckCondition(7, obj);
                m_bCondition = false;

                // Asks for the next record; the device ends the list with HE.
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'S', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            // Echo of the HE erase: the heart-rate download is finished.
            if ("HE".equals(m_strLastCommand) && (readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'E')) {
                m_strLastCommand = "";
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(7, obj);
                m_bCondition = false;

                continue;
            }

            // End of heart-rate records. With clear set, HE is sent back to erase them and the
            // echo finishes the download; otherwise it finishes now.
            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'E')) {
                if (m_bDataClear) {
                    m_strLastCommand = "HE";
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'E', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    continue;
                } else {
                    JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                    m_bCondition = true;
                    CheckCondition(7, obj);
                    m_bCondition = false;

                    continue;
                }
            }

            // Activity record: date, hour and minute in bytes 6-10, then big-endian counters.
            // Frames shorter than 27 bytes are dropped.
            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'C') {
                if (readBuf.length < 27) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                // The calendar starts from the phone's current time and only the fields below are
                // replaced.
                c.set(Calendar.YEAR, 2000 + readBuf[6]);
                c.set(Calendar.MONTH, readBuf[7] - 1);
                c.set(Calendar.DAY_OF_MONTH, readBuf[8]);
                c.set(Calendar.HOUR_OF_DAY, readBuf[9]);
                c.set(Calendar.MINUTE, readBuf[10]);
                c.set(Calendar.SECOND, 0);

                // Moved back 30 minutes; for example 10:00 becomes 09:30, and Calendar carries
                // across midnight into the day before.
                c.add(Calendar.MINUTE, -30);

                StringBuilder act = new StringBuilder();
                act.append("{");
                act.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                act.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
                // Walk count is big-endian in bytes 11 and 12, for example 0x01, 0xF4 gives 500.
                act.append(String.format(Locale.getDefault(), ", \"Walk\":%d", ((readBuf[11] & 0x00FF) << 8 & 0xFF00) | (readBuf[12] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"WalkTime\":%d", readBuf[15]));
                act.append(String.format(Locale.getDefault(), ", \"WalkCalories\":%d", ((readBuf[17] & 0x00FF) << 8 & 0xFF00) | (readBuf[18] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"WalkDistance\":%d", ((readBuf[21] & 0x00FF) << 8 & 0xFF00) | (readBuf[22] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"Run\":%d", ((readBuf[13] & 0x00FF) << 8 & 0xFF00) | (readBuf[14] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"RunTime\":%d", readBuf[16]));
                act.append(String.format(Locale.getDefault(), ", \"RunCalories\":%d", ((readBuf[19] & 0x00FF) << 8 & 0xFF00) | (readBuf[20] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"RunDistance\":%d", ((readBuf[23] & 0x00FF) << 8 & 0xFF00) | (readBuf[24] & 0x00FF)));

                // The first frame's remaining count plus one is the base, so the first record
                // already shows progress: remain 9 with a base of 10 gives Percent 10.
                if (m_nDataCnt == 0) {
                    m_nDataCnt = (((readBuf[25] & 0x00FF) << 8 & 0xFF00) | (readBuf[26] & 0x00FF)) + 1;
                }

                // Unlike the BCA formula, the remaining count is used without subtracting one.
                act.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) (((readBuf[25] & 0x00FF) << 8 & 0xFF00) | (readBuf[26] & 0x00FF)) / m_nDataCnt * (float) 100))));
                act.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", ((readBuf[25] & 0x00FF) << 8 & 0xFF00) | (readBuf[26] & 0x00FF)));

                // Names other than the exact band name also get a Level character, byte 27 when
                // the frame is longer than 29 bytes, otherwise '-'.
                if (!"InBodyBand".equals(m_strDeviceName)) {
                    act.append(String.format(Locale.getDefault(), ", \"Level\":\"%c\"", readBuf.length > 29 ? readBuf[27] : '-'));
                }
                act.append(", \"IsComplete\":0}");

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, act.toString());
                m_bCondition = true;
                CheckCondition(8, obj);
                m_bCondition = false;

                // Asks for the next record until AE ends the list.
                lastBuf = MakeSendCommand((byte) 'A', (byte) 'C', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            // Last activity record: Percent is fixed at 100 and IsComplete at 1. Frames shorter
            // than 26 bytes are dropped.
            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'E') {
                if (readBuf.length < 26) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                String act = "{";
                act += String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", 2000 + readBuf[6], readBuf[7], readBuf[8]);
                // Hour comes from the frame, but minute and second come from the phone's clock.
                act += String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", readBuf[9], c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                act += String.format(Locale.getDefault(), ", \"Walk\":%d", ((readBuf[10] & 0x00FF) << 8 & 0xFF00) | (readBuf[11] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"WalkTime\":%d", ((readBuf[14] & 0x00FF) << 8 & 0xFF00) | (readBuf[15] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"WalkCalories\":%d", ((readBuf[18] & 0x00FF) << 8 & 0xFF00) | (readBuf[19] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"WalkDistance\":%d", ((readBuf[22] & 0x00FF) << 8 & 0xFF00) | (readBuf[23] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"Run\":%d", ((readBuf[12] & 0x00FF) << 8 & 0xFF00) | (readBuf[13] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"RunTime\":%d", ((readBuf[16] & 0x00FF) << 8 & 0xFF00) | (readBuf[17] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"RunCalories\":%d", ((readBuf[20] & 0x00FF) << 8 & 0xFF00) | (readBuf[21] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"RunDistance\":%d", ((readBuf[24] & 0x00FF) << 8 & 0xFF00) | (readBuf[25] & 0x00FF));

                if (!"InBodyBand".equals(m_strDeviceName)) {
                    act += String.format(Locale.getDefault(), ", \"Level\":\"%c\"", readBuf.length > 28 ? readBuf[26] : '-');
                }

                // The Level field, if written, sits before Percent here, unlike in AC.
                act += ", \"Percent\":100, \"IsComplete\":1}";

                // With clear set, ME is sent to erase device data before the callback runs.
                if (m_bDataClear) {
                    lastBuf = MakeSendCommand((byte) 'M', (byte) 'E', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, act);
                m_bCondition = true;
                CheckCondition(8, obj);
                m_bCondition = false;
                continue;
            }

            // Sleep record. ReadSleepData renders the data frames; a header-only frame means there
            // are no more records. DetailLog carries the frame in hex.
            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'S') {
                // ReadSleepData may rewrite bytes of readBuf in place, and the hex dump below
                // shows the rewritten bytes.
                String parseSleep = ReadSleepData(readBuf, "");
                StringBuilder Sleep = new StringBuilder();
                Sleep.append("{");

                StringBuilder sleepHex = new StringBuilder();
                for (byte b : readBuf) {
                    sleepHex.append(String.format(Locale.getDefault(), "%02X ", b));
                }

                // A data frame: report it and ask for the next one with AS.
                if (!"NoSleepData".equals(parseSleep)) {
                    Sleep.append(String.format(Locale.getDefault(), "\"Sleep\":\"%s\"", parseSleep));

                    if (m_nDataCnt == 0) {
                        // The remaining count is in the two bytes before checksum and ETX; for
                        // example 0x00, 0x0C gives 12.
                        m_nDataCnt = ((readBuf[readBuf.length - 4] << 8 & 0xFF00) | (readBuf[readBuf.length - 3] & 0x00FF));
                    }

                    Sleep.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", ((readBuf[readBuf.length - 4] << 8 & 0xFF00) | (readBuf[readBuf.length - 3] & 0x00FF))));
                    // Same formula as the BCA download: remain 12 of a base of 12 gives 100 - 91 =
                    // 9.
                    Sleep.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) (((readBuf[readBuf.length - 4] << 8 & 0xFF00) | (readBuf[readBuf.length - 3] & 0x00FF)) - 1) / m_nDataCnt * (float) 100))));
                    Sleep.append(", \"IsComplete\":0}");

                    JSONObject obj = MakeCallbackValue(1, 0, "", sleepHex.toString(), m_nState, -1, Sleep.toString());
                    m_bCondition = true;
                    CheckCondition(9, obj);
                    m_bCondition = false;

                    lastBuf = MakeSendCommand((byte) 'A', (byte) 'S', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                } else {
                    // Header-only frame: the download is complete.
                    Sleep.append("\"Percent\":100");
                    Sleep.append(", \"IsComplete\":1}");
                    // With clear set, ME erases the device data.
                    if (m_bDataClear) {
                        lastBuf = MakeSendCommand((byte) 'M', (byte) 'E', null);
                        _BleManager.SendData(lastBuf, lastBuf.length);
                    }

                    JSONObject obj = MakeCallbackValue(1, 0, "", sleepHex.toString(), m_nState, -1, Sleep.toString());
                    m_bCondition = true;
                    CheckCondition(9, obj);
                    m_bCondition = false;
                }

                continue;
            }

            // AW completes SetWaitWithCallback through funcType 14.
            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'W') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(14, obj);
                m_bCondition = false;

                continue;
            }

            // EZ training progress. Each frame is reported through funcType 18 with IsComplete 0.
            if ((readBuf[4] == (byte) 'E' && readBuf[5] == (byte) 'T')) {
                // -300 allows about 306 silent seconds between frames.
                waitCnt = -300;
                StringBuilder Training = new StringBuilder();
                Training.append("{");
                if (readBuf.length > 8) {
                    Training.append(String.format(Locale.getDefault(), "\"EZTraining\":%d", readBuf[6]));
                    Training.append(String.format(Locale.getDefault(), ",\"Action\":%d", readBuf[7]));
                    // The Count entry ends with a comma so IsComplete can follow.
                    Training.append(String.format(Locale.getDefault(), ",\"Count\":%d,", readBuf[8]));
                }
                Training.append("\"IsComplete\":0}");

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, Training.toString());
                m_bCondition = true;
                CheckCondition(18, obj);
                m_bCondition = false;

                continue;
            }

            // The device ends the session: reason 1 is marked and the BLE link stopped, and
            // CallbackStopConnect reports ABNORMALTIMEOUT.
            if (readBuf[4] == (byte) 'U' && readBuf[5] == (byte) 'E') {
                // Cleared so the next connection's greeting runs the ready logic again.
                SDK_bReceivedAK = false;
                isAbnormal = 1;
                _BleManager.SetConnectCallback(CallbackBleConnManager);
                _BleManager.StopConnectWithCallback();
                continue;
            }

            // SV returns without handling any frames buffered after it.
            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'V')) {
                return;
            }

            // Firmware upload start. The firmware strings are read as in AI, the image is loaded
            // through ReadFile, and A1 is sent if the image has any blocks. A load failure ends
            // the upload without a callback.
            if ((readBuf[4] == (byte) 'A' && readBuf[5] == (byte) '0')) {
                m_strFirmVer = new StringBuilder();
                m_strFirmVerFull = new StringBuilder();
                if (nbyte > 18) {
                    int i = 6;
                    while (i < findEtx && readBuf[i] != 0x1B) {
                        if (i == 20) {
                            if (readBuf[i] == (byte) 'N')
                                m_strFirmVerFull.append((char) readBuf[i]);
                        } else {
                            m_strFirmVer.append((char) readBuf[i]);
                            m_strFirmVerFull.append((char) readBuf[i]);
                        }
                        i++;
                    }
                    Log.i("IB_BleManager", "FirmVer : " + m_strFirmVer + "FirmVerFull : " + m_strFirmVerFull);
                }

                // ReadFile may call CheckFirmware, which makes a network request on this thread.
                try {
                    if (!ReadFile()) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // The block index restarts so the first A3 sends block 0.
                m_nFileLoopIndex = 0;
                // An empty image sends nothing further.
                if (m_nFileLoop > 0) {
                    lastBuf = MakeSendCommand((byte) 'A', (byte) '1', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }
                return;
            }

            // The device asks for the size: the byte count is sent in A2 as ASCII digits ended by
            // 0x1B.
            if ((readBuf[4] == (byte) 'A' && readBuf[5] == (byte) '1')) {
                String Size = m_nFileSize + "";
                Size += Character.toString((char) 0x1B);
                // For example, 40960 becomes the digits 4, 0, 9, 6, 0 followed by 0x1B.
                byte[] data = Size.getBytes();

                lastBuf = MakeSendCommand((byte) 'A', (byte) '2', data);
                _BleManager.SendData(lastBuf, lastBuf.length);
                return;
            }

            // Sends the first block in A3, moves the index on and reports progress through
            // funcType 4 with state UPGRADING.
            if ((readBuf[4] == (byte) 'A' && readBuf[5] == (byte) '2')) {
                lastBuf = MakeSendCommand((byte) 'A', (byte) '3', GetStringByte());
                _BleManager.SendData(lastBuf, lastBuf.length);
                // The index counts blocks already sent, so GetStringByte on the next call sends
                // the next block.
                m_nFileLoopIndex++;

                // With 320 blocks the first report is 0, since 1/320 × 100 cut to an int is 0.
                int percent = (int) (((double) m_nFileLoopIndex / m_nFileLoop) * 100);

                JSONObject obj = MakeCallbackValue(1, 0, String.format(Locale.getDefault(), "%s Upgrade %d%%", m_strDeviceName, percent), "", IB_SDKConst.UPGRADING, -1, String.format(Locale.getDefault(), "{\"Percent\":%d, \"IsComplete\":0}", percent));
                m_bCondition = true;
                CheckCondition(4, obj);
                m_bCondition = false;
                return;
            }

            // Block acknowledgement. More blocks are sent until all have gone out, and the
            // acknowledgement of the last block reports UPGRADED with Percent 100.
            if ((readBuf[4] == (byte) 'A' && readBuf[5] == (byte) '3')) {
                // Byte 6 equal to 0x45, or an acknowledgement before any block was sent, restarts
                // the whole upload from A1 with index 0.
                if (readBuf[6] == 0x45 || m_nFileLoopIndex < 1) {
                    m_nFileLoopIndex = 0;
                    lastBuf = MakeSendCommand((byte) 'A', (byte) '1', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    return;
                }

                // For example, with 320 blocks the acknowledgement after block 160 sends block 161
                // and reports 50.
                if (m_nFileLoopIndex < m_nFileLoop) {
                    lastBuf = MakeSendCommand((byte) 'A', (byte) '3', GetStringByte());
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    m_nFileLoopIndex++;

                    int percent = (int) (((double) m_nFileLoopIndex / m_nFileLoop) * 100);

                    JSONObject obj = MakeCallbackValue(1, 0, String.format(Locale.getDefault(), "%s Upgrade %d%%", m_strDeviceName, percent), "", IB_SDKConst.UPGRADING, -1, String.format(Locale.getDefault(), "{\"Percent\":%d, \"IsComplete\":0}", percent));
                    m_bCondition = true;
                    CheckCondition(4, obj);
                    m_bCondition = false;
                } else {
                    // Every block sent: the upgrade is complete.
                    JSONObject obj = MakeCallbackValue(1, 0, String.format(Locale.getDefault(), "%s Upgrade Complete", m_strDeviceName), String.format(Locale.getDefault(), "%s Firmware Upgrade Done", m_strDeviceName), IB_SDKConst.UPGRADED, -1, String.format(Locale.getDefault(), "{\"Percent\":%d, \"IsComplete\":1}", 100));
                    m_bCondition = true;
                    CheckCondition(4, obj);
                    m_bCondition = false;
                }
                return;
            }

            // SC, SM, SN and SX replies, acknowledging the call, SMS and notification sends among
            // others, each call Disconnect.
            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'C')) {
                Disconnect();
                continue;
            }

            // Acknowledges SendSMS; the link is closed like the other S replies.
            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'M')) {
                Disconnect();
                continue;
            }

            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'N')) {
                Disconnect();
                continue;
            }

            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'X')) {
                Disconnect();
                continue;
            }

            // PPG heart-rate record: date and hour in bytes 6-9, thirty one-byte values in 10-39,
            // and the remaining count big-endian in 40-41. remain is that count minus one and
            // reaches 0 on the last record; a header-only HP means there are no records.
            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'P')) {
                // Data frames below 42 bytes are dropped; the header-only form passes and keeps
                // remain 0.
                if (readBuf.length > 8 && readBuf.length < 42) {
                    continue;
                }
                JSONObject obj;
                int remain = 0;
                if (readBuf.length > 8) {
                    StringBuilder ppgHR = new StringBuilder();
                    ppgHR.append("{");

                    Calendar c = Calendar.getInstance();
                    // Minute and second are set to 0; the record time is the hour only.
                    c.set(Calendar.YEAR, 2000 + readBuf[6]);
                    c.set(Calendar.MONTH, readBuf[7] - 1);
                    c.set(Calendar.DAY_OF_MONTH, readBuf[8]);
                    c.set(Calendar.HOUR_OF_DAY, readBuf[9]);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);

                    ppgHR.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                    ppgHR.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
                    // Each value is masked to 0..255 so readings above 127 are not negative.
                    ppgHR.append(String.format(Locale.getDefault(), ", \"HR\":[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]"
                            , readBuf[10] & 0x00FF, readBuf[11] & 0x00FF, readBuf[12] & 0x00FF, readBuf[13] & 0x00FF, readBuf[14] & 0x00FF, readBuf[15] & 0x00FF, readBuf[16] & 0x00FF, readBuf[17] & 0x00FF, readBuf[18] & 0x00FF, readBuf[19] & 0x00FF
                            , readBuf[20] & 0x00FF, readBuf[21] & 0x00FF, readBuf[22] & 0x00FF, readBuf[23] & 0x00FF, readBuf[24] & 0x00FF, readBuf[25] & 0x00FF, readBuf[26] & 0x00FF, readBuf[27] & 0x00FF, readBuf[28] & 0x00FF, readBuf[29] & 0x00FF
                            , readBuf[30] & 0x00FF, readBuf[31] & 0x00FF, readBuf[32] & 0x00FF, readBuf[33] & 0x00FF, readBuf[34] & 0x00FF, readBuf[35] & 0x00FF, readBuf[36] & 0x00FF, readBuf[37] & 0x00FF, readBuf[38] & 0x00FF, readBuf[39] & 0x00FF));

                    // For example, a first count of 10 gives remain 9 and Percent 10; the last
                    // record gives remain 0 and Percent 100.
                    if (m_nDataCnt == 0) {
                        m_nDataCnt = (((readBuf[40] & 0x00FF) << 8 & 0xFF00) | (readBuf[41] & 0x00FF));
                    }

                    // remain counts the records left after this one.
                    remain =  (((readBuf[40] & 0x00FF) << 8 & 0xFF00) | (readBuf[41] & 0x00FF)) - 1;

                    ppgHR.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) remain / m_nDataCnt * (float) 100))));
                    ppgHR.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", remain));

                    // IsComplete is 1 on the last record.
                    if (remain > 0) {
                        ppgHR.append(", \"IsComplete\":0}");
                    } else {
                        ppgHR.append(", \"IsComplete\":1}");
                    }

                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, ppgHR.toString());
                } else {
                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                }

                // Last record with clear set: HK erases the data and the callback is delayed two
                // seconds on mHandlerComm, so a Disconnect in that time drops it.
                if (remain < 1 && m_bDataClear) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'K', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    final JSONObject retVal = obj;
                    // The object is captured as final for the delayed runnable.
                    mHandlerComm.postDelayed(new Runnable() {
                        public void run() {
                            m_bCondition = true;
                            CheckCondition(21, retVal);
                            m_bCondition = false;
                        }
                    }, IB_SDKConst.SEND_DELAY_2S);
                    continue;
                }

                // Otherwise HP asks for the next record; this also happens after the last record
                // when clear is off.
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'P', null);
                _BleManager.SendData(lastBuf, lastBuf.length);

                m_bCondition = true;
                CheckCondition(21, obj);
                m_bCondition = false;

                continue;
            }

            // ECG record list: byte 6 is a count, then 7-byte entries from byte 7, each giving
            // index, year offset, month, day, hour and minute. The list is reported through
            // funcType 22.
            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'T')) {
                JSONObject obj;
                StringBuilder EcgRaw = new StringBuilder();
                EcgRaw.append("{");
                if (readBuf.length > 8) {

                    Calendar c = Calendar.getInstance();

                    // DataCnt is taken from byte 6 as a signed byte.
                    EcgRaw.append(String.format(Locale.getDefault(), "\"DataCnt\":%d, \"Data\":[", readBuf[6]));
                    // The entry count is (length - 8) / 6, further limited so each entry's minute
                    // byte lies inside the frame. For example, a 22-byte frame gives 14 / 6 = 2
                    // entries, and both minute bytes (12 and 19) are present.
                    for (int i = 0; i < (readBuf.length - 8) / 6 && 12 + (i * 7) < readBuf.length; i++) {
                        c.set(Calendar.YEAR, 2000 + readBuf[8 + (i * 7)]);
                        c.set(Calendar.MONTH, readBuf[9 + (i * 7)] - 1);
                        c.set(Calendar.DAY_OF_MONTH, readBuf[10 + (i * 7)]);
                        c.set(Calendar.HOUR_OF_DAY, readBuf[11 + (i * 7)]);
                        c.set(Calendar.MINUTE, readBuf[12 + (i * 7)]);
                        c.set(Calendar.SECOND, 0);

                        if (i == 0) {
                            EcgRaw.append(String.format(Locale.getDefault(), "{\"Index\":%d", readBuf[7 + (i * 7)]));
                        } else {
                            EcgRaw.append(String.format(Locale.getDefault(), ",{\"Index\":%d", readBuf[7 + (i * 7)]));
                        }
                        EcgRaw.append(String.format(Locale.getDefault(), ", \"Date\":\"%04d-%02d-%02d\"", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                        EcgRaw.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"}", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
                    }

                    // The list is always reported as complete.
                    EcgRaw.append("], \"IsComplete\":1}");

                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, EcgRaw.toString());
                } else {
                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                }

                // With clear set, HZ is sent and the list callback waits two seconds on
                // mHandlerComm.
                if (m_bDataClear) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'Z', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    final JSONObject retVal = obj;
                    mHandlerComm.postDelayed(new Runnable() {
                        public void run() {
                            m_bCondition = true;
                            CheckCondition(22, retVal);
                            m_bCondition = false;
                        }
                    }, IB_SDKConst.SEND_DELAY_2S);
                    continue;
                }

                m_bCondition = true;
                CheckCondition(22, obj);
                m_bCondition = false;
                continue;
            }

            // ECG raw chunk. The high nibble of byte 6 is the index, the low nibble plus byte 7
            // form a 12-bit remaining count, and bytes 8-37 hold fifteen 16-bit values. Data
            // frames below 38 bytes are dropped.
            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'M')) {
                // A header-only HM passes and reports completion.
                if (readBuf.length > 8 && readBuf.length < 38) {
                    continue;
                }
                JSONObject obj;
                int remain = 0;
                if (readBuf.length > 8) {
                    StringBuilder EcgRaw = new StringBuilder();
                    EcgRaw.append("{");

                    // For example, byte 6 of 0x21 and byte 7 of 0x05 give index 2 and remaining
                    // count 0x105 = 261.
                    EcgRaw.append(String.format(Locale.getDefault(), "\"Index\":%d", (readBuf[6] & 0x00F0) >> 4));
                    // Each value is masked to 16 bits, so it is read as 0..65535.
                    EcgRaw.append(String.format(Locale.getDefault(), ", \"EcgRaw\":[%d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d]"
                            , ((readBuf[8] << 8 & 0xFF00) | (readBuf[9] & 0x00FF))
                            , ((readBuf[10] << 8 & 0xFF00) | (readBuf[11] & 0x00FF))
                            , ((readBuf[12] << 8 & 0xFF00) | (readBuf[13] & 0x00FF))
                            , ((readBuf[14] << 8 & 0xFF00) | (readBuf[15] & 0x00FF))
                            , ((readBuf[16] << 8 & 0xFF00) | (readBuf[17] & 0x00FF))
                            , ((readBuf[18] << 8 & 0xFF00) | (readBuf[19] & 0x00FF))
                            , ((readBuf[20] << 8 & 0xFF00) | (readBuf[21] & 0x00FF))
                            , ((readBuf[22] << 8 & 0xFF00) | (readBuf[23] & 0x00FF))
                            , ((readBuf[24] << 8 & 0xFF00) | (readBuf[25] & 0x00FF))
                            , ((readBuf[26] << 8 & 0xFF00) | (readBuf[27] & 0x00FF))
                            , ((readBuf[28] << 8 & 0xFF00) | (readBuf[29] & 0x00FF))
                            , ((readBuf[30] << 8 & 0xFF00) | (readBuf[31] & 0x00FF))
                            , ((readBuf[32] << 8 & 0xFF00) | (readBuf[33] & 0x00FF))
                            , ((readBuf[34] << 8 & 0xFF00) | (readBuf[35] & 0x00FF))
                            , ((readBuf[36] << 8 & 0xFF00) | (readBuf[37] & 0x00FF))
                    ));

                    // The first chunk's count is the Percent base; remain reaches 0 on the last
                    // chunk.
                    if (m_nDataCnt == 0) {
                        m_nDataCnt = ((readBuf[6] & 0x000F) << 8 | (readBuf[7] & 0x00FF));
                    }

                    // remain is the count minus one, as in the PPG branch.
                    remain = (((readBuf[6] & 0x000F) << 8 | (readBuf[7] & 0x00FF)) - 1);

                    EcgRaw.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) remain / m_nDataCnt * (float) 100))));
                    EcgRaw.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", remain));

                    if (remain > 0) {
                        EcgRaw.append(", \"IsComplete\":0}");
                    } else {
                        EcgRaw.append(", \"IsComplete\":1}");
                    }

                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, EcgRaw.toString());
                } else {
                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                }

                // Last chunk with clear set: HZ erases ECG data and the callback is delayed two
                // seconds on mHandlerComm.
                if (remain < 1 && m_bDataClear) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'Z', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    final JSONObject retVal = obj;
                    mHandlerComm.postDelayed(new Runnable() {
                        public void run() {
                            m_bCondition = true;
                            CheckCondition(23, retVal);
                            m_bCondition = false;
                        }
                    }, IB_SDKConst.SEND_DELAY_2S);
                    continue;
                }

                m_bCondition = true;
                CheckCondition(23, obj);
                m_bCondition = false;
                continue;
            }

            // HZ acknowledgements are consumed without a callback.
            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'Z')) {
                continue;
            }

            // Frames with a lowercase z are reported through funcType 24 with a null object and
            // echoed straight back.
            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'z')) {
                m_bCondition = true;
                CheckCondition(24, null);
                m_bCondition = false;

                // The echo is sent even if no app callback exists.
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'z', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
            }
        }
    }

    /**
     * Sets CONNECTED and reports READY through funcType 4. For names without the HC-greeting
     * marker the noti callback gets the event too. It is called from the greeting handling and
     * from SetPairedDevice.
     */
    private void ReadyForComm(){
        m_nState = IB_SDKConst.CONNECTED;
        JSONObject retVal;
        // The two kinds of device get different texts; only the first reaches the noti callback.
        if(!m_strDeviceName.contains("InBodyH20")) {
            retVal = MakeCallbackValue(1, IB_SDKConst.READY, m_strDeviceName + " Connected", m_strDeviceName + " Ready for Commucation", m_nState, -1, "");
            if (m_NotiCallback != null)
                m_NotiCallback.CallbackNoti(retVal);
        }
        else{
            retVal = MakeCallbackValue(1, IB_SDKConst.READY, m_strDeviceName + " Ready", m_strDeviceName + " Ready for InBody Test", m_nState, -1, "");
        }
        // With a noti callback set, CheckCondition drops this, so the noti call above is the only
        // report.
        m_bCondition = true;
        CheckCondition(4, retVal);
        m_bCondition = false;
    }

    /**
     * Drops the bytes before the first STX so a frame always starts at index 0. With no STX among
     * the held bytes, cnt stays 0 and nothing changes. For example, offset 5 holding 00 00 02 41
     * 42 becomes 02 41 42 with offset 3.
     */
    private void Trim(){

        // Already aligned; nothing to drop.
        if(resultString[0] == 0x02) return;
        int cnt = 0;
        // Only the held bytes are searched; zero padding after offset is ignored.
        for(int i = 0; i < offset; i ++){
            if(resultString[i] == 0x02) {
                cnt = i;
                break;
            }
        }

        // Shifts left by cnt and zeroes the tail.
        for(int j = 0; j < resultString.length; j++){
            if(j < offset - cnt){
                resultString[j] = resultString[j+cnt];
            }
            else
                resultString[j] = 0;
        }
        // Offset shrinks by the number of dropped bytes.
        offset = offset - cnt;
    }

    /**
     * Schedules one tick per second on mHandlerComm, and each tick schedules the next unless it
     * disconnects or the state has left CONNECTED and CONNECTING. ReceiveData zeroes waitCnt on
     * every frame, so the count measures silence.
     */
    private void CheckComm(){
        mHandlerComm.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("IB_BleManager", "Checkcomm Called : " + waitCnt);
                // Once the state leaves these two values, for example after CallbackStopConnect
                // set IDLE, the loop ends without scheduling another tick.
                if(m_nState == IB_SDKConst.CONNECTED ||
                        m_nState == IB_SDKConst.CONNECTING){
                    // Branches that set waitCnt negative delay the tick-six tests below; -40
                    // reaches 6 after 46 ticks.
                    waitCnt++;
                    // Each tick is one second; at six ticks the InBodyH/InBodyon path disconnects
                    // only when a command is pending (lastBuf set), otherwise it polls once more and
                    // the next tick falls into the waitCnt > 5 branch.
                    if(waitCnt == 6 && (m_strDeviceName.contains("InBodyH") || m_strDeviceName.contains("InBodyon"))){
                        if(lastBuf != null) {
                            isAbnormal = 2;
                            Disconnect();
                        } else {
                            CheckComm();
                        }
                    }
                    else if(waitCnt > 5) {
                        // Other names at tick six, and the names above at tick seven, end with
                        // reason 3, reported as TIMEOUT.
                        isAbnormal = 3;
                        Disconnect();
                    }
                    else if(lastBuf != null && waitCnt == 3){
                        // At tick three an unanswered command is sent once more over the manager
                        // that matches the name; the loop goes on.
                        Log.i("IB_BleManager", "Resend buffer");
                        // Same exact-name test as Connect, so the resend uses the transport that
                        // was opened.
                        if(!m_strDeviceName.equals("InBodyH20") && !m_strDeviceName.equals("InLabActive"))
                            _BleManager.SendData(lastBuf, lastBuf.length);
                        else
                            _BTManager.SendData(lastBuf);

                        CheckComm();
                    }
                    else {
                        CheckComm();
                    }
                }
            }
        }, IB_SDKConst.SEND_DELAY_1S);
    }
    /**
     * Frame layout: STX 0x02, a header byte, two length bytes, two command letters, data,
     * checksum, ETX 0x03. With no data the frame is 8 bytes and its length field is 8 - 6 = 2,
     * stored as 0x0C and 0x0A.
     */
    private byte[] MakeSendCommand(byte cmd1, byte cmd2, byte[] data){
        // null data gives the bare 8-byte frame.
        if(data == null) data = new byte[0];
        byte[] Buf = new byte[8+data.length];
        Buf[0] = 0x02;
        // Header 0x48 for names with the HC-greeting marker or the HO-chain marker, 0x57
        // otherwise.
        if(m_strDeviceName.contains("InBodyH20") || m_strDeviceName.contains("InBodyon"))
            Buf[1] = 0x48;
        else
            Buf[1] = 0x57;
        // The length is split into two 6-bit parts, each stored plus 0x0A, so lengths up to 4095
        // fit; ReceiveData reverses this.
        Buf[2] = (byte)(((Buf.length - 6) & 0b00111111) + 0x0A);
        Buf[3] = (byte)(((Buf.length - 6) >> 6 & 0b00111111) + 0x0A);
        Buf[4] = cmd1;
        Buf[5] = cmd2;
        // Data goes in from byte 6, directly after the two command letters.
        System.arraycopy(data, 0, Buf, 6, data.length);
        Buf[Buf.length - 2] = 0;
        // Byte sum of the header through the last data byte; byte overflow only drops high bits,
        // which the next step discards anyway.
        for(int i = 1; i < Buf.length-2; i ++)
            Buf[Buf.length-2] += Buf[i];
        // Low six bits plus 0x0A keep length and checksum bytes in 0x0A..0x49, never equal to STX
        // or ETX. For header 0x57 and letters A, K: sum 249, low six bits 57, plus 10 gives 0x43.
        Buf[Buf.length - 2] = (byte)((Buf[Buf.length-2] & 0b00111111) + 0x0A);
        Buf[Buf.length - 1] = 0x03;

        return Buf;
    }

    /**
     * Profile-and-clock packet for AI: date with the year as an offset from 2000, weekday, time,
     * weight and height in tenths split high and low, sex, then age and clock format unless short.
     * Short with a 12-hour clock gives 12 bytes; everything else gives 14.
     */
    private byte[] MakeAI(boolean isShort){
        Calendar c = Calendar.getInstance();
        int yyyy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH) + 1;
        int dd = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        // Calendar counts Sunday as 1, so Sunday is sent as 0 and Saturday as 6.
        int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        int len = 14;
        // The short form only drops the last two bytes when the 12-hour clock is used.
        if(isShort && !m_bTimeFormat) len = 12;
        byte[] Buf = new byte[len];
        // For example, year 2000 + 7 is sent as 7.
        Buf[0] = (byte)(yyyy - 2000);               // year
        Buf[1] = (byte)mm;                          // month
        Buf[2] = (byte)dd;                          // day
        Buf[3] = (byte)weekDay;                     // week
        Buf[4] = (byte)hour;                        // hour
        Buf[5] = (byte)min;                         // min
        Buf[6] = (byte)sec;                         // sec
        // The high byte divides before the cast: 70.5 kg gives 705 / 256 = 2.75, so 2; the low
        // byte is 705 % 256 = 193.
        Buf[7] = (byte)(m_dWeight * 10 / 256);      // weight upp
        Buf[8] = (byte)((int)(m_dWeight * 10) % 256);     // weight low
        Buf[9] = (byte)(m_dHeight * 10 / 256);      // height upp
        Buf[10] = (byte)((int)(m_dHeight * 10) % 256);     // height low

        // m_strGender must have been set by init or SetProfileWithoutSync, or this throws.
        if(m_strGender.equals("M"))
            Buf[11] = 0x01;
        else
            Buf[11] = 0x00;

        // Age and clock format follow only when the array has 14 bytes.
        if(!isShort || m_bTimeFormat) {
            Buf[12] = (byte) m_nAge;
            if (m_bTimeFormat)
                Buf[13] = 0x01;
            else
                Buf[13] = 0x00;
        }
        return Buf;
    }

    /**
     * Builds 16 bytes: up to 15 digits, each ORed with 0x30 so digit d becomes ASCII d, spaces
     * after them and 0x1B last. Digits past 15 are dropped, and a character that is not a digit
     * throws NumberFormatException.
     */
    private byte[] MakeAP(String mobileNumber){
        int len = 16;
        byte[] Buf = new byte[len];
        char[] arrHP = mobileNumber.toCharArray();
        for(int i = 0; i < len-1; i ++) {
            if(i < arrHP.length) {
                // For example, the digit 5 becomes 0x35.
                Buf[i] = (byte) (0x30|(byte) Integer.parseInt(arrHP[i] + ""));
            }
            else{
                // Unused positions are padded with spaces.
                Buf[i] = 0x20;
            }
        }
        // The last byte is always the 0x1B separator.
        Buf[len-1] = 0x1b;
        return Buf;
    }

    /**
     * Four bytes: sex, age and height in tenths split high and low. gender must not be null.
     */
    private byte[] MakeHC(String gender, double height, int age){

        byte[] Buf = new byte[4];
        if(gender.equals("M"))
            Buf[0] = 0x01;
        else
            Buf[0] = 0x00;

        Buf[1] = (byte)age;
        // For example, 160.0 cm gives 1600, so 6 and 64.
        Buf[2] = (byte)(height * 10 / 256);
        Buf[3] = (byte)((int)(height * 10) % 256);

        return Buf;
    }
    /**
     * Builds a start "yyyyMMdd,HHmm" from bytes 11-15, then two two-digit pairs per segment (count
     * in byte 6, four bytes each from byte 16), then an end time from bytes 7 and 8. A header-only
     * frame gives "NoSleepData".
     */
    private String ReadSleepData(byte[] frame, String sleep){
        // 8 bytes is the bare frame with no record.
        if(frame.length <= 8) return "NoSleepData";

        // A count byte above 0x63 (99) means every data byte, the count included, carries an
        // offset of 100 and is lowered first; this changes the caller's array.
        if((frame[6] & 0xff) > 0x63){
            for(int i = 6; i < frame.length-2; i ++){
                frame[i] = (byte)(frame[i] - 100);
            }
        }

        Calendar someday = Calendar.getInstance();

        // Calendar.set takes months from 0, and only this calendar's hour and minute are read
        // later.
        someday.set(2000+frame[11],frame[12],frame[13],frame[14],frame[15]);
        // With an empty sleep argument the string starts fresh; otherwise the new record is joined
        // after a ';'.
        if("".equals(sleep))
            sleep = String.format(Locale.getDefault(),"%04d%02d%02d,%02d%02d", 2000+frame[11], frame[12], frame[13], frame[14], frame[15]);
        else
            sleep = String.format(Locale.getDefault(),"%s;%04d%02d%02d,%02d%02d", sleep, 2000+frame[11], frame[12], frame[13], frame[14], frame[15]);
        // The count is read as a signed byte after the offset step; for example 3 segments read
        // bytes 16-27.
        for(int i = 0; i < frame[6]; i ++){
            sleep = String.format(Locale.getDefault(),"%s,%02d%02d,%02d%02d", sleep, frame[16+i*4], frame[17+i*4], frame[18+i*4], frame[19+i*4]);
        }
        // The end time is hour byte 7 and minute byte 8.
        someday.set(Calendar.HOUR_OF_DAY, frame[7]);
        someday.set(Calendar.MINUTE, frame[8]);

        // End and start are compared as hour × 256 + minute.
        if(((frame[7] << 8) | frame[8]) < ((frame[14] << 8) | frame[15])) {

            someday.add(Calendar.HOUR_OF_DAY,24);
        }
        // The end time closes the record string.
        sleep = String.format(Locale.getDefault(),"%s,%02d%02d", sleep, someday.get(Calendar.HOUR_OF_DAY),someday.get(Calendar.MINUTE));

        return sleep;
    }
    /**
     * Parses the test result: four big-endian tenths (bytes 6-13), an integer from bytes 14 and
     * 15, then 59 big-endian 16-bit values from byte 16, scaled by 1/1000 at positions 16-20,
     * 1/100 at position 3 and 1/10 elsewhere. The output is comma-joined, and the frame must be at
     * least 134 bytes.
     */
    private String ReadOnData(byte[] frame){
        StringBuilder data = new StringBuilder();
        int newValue = 0;
        // For example, bytes 0x06 and 0xAF give 1711, appended as 171.1.
        newValue |= (frame[6] << 8) & 0x0000FF00;
        newValue |= frame[7] & 0x000000FF;

        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (frame[8] << 8) & 0x0000FF00;
        newValue |= frame[9] & 0x000000FF;
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (frame[10] << 8) & 0x0000FF00;
        newValue |= frame[11] & 0x000000FF;
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (frame[12] << 8) & 0x0000FF00;
        newValue |= frame[13] & 0x000000FF;
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (frame[14] << 8) & 0x0000FF00;
        // The fifth value counts byte 14 in tens: 0x01, 0x05 gives 256 / 256 × 10 + 5 = 15.
        if(newValue > 0) newValue = newValue / 256 * 10;
        newValue += frame[15] & 0x000000FF;
        data.append(newValue);
        data.append(",");

        // Value i sits in bytes 16 + 2i and 17 + 2i, so the last one ends at byte 133.
        for(int i = 0; i < 59; i ++) {
            newValue = 0;
            newValue |= (frame[16+i*2] << 8) & 0x0000FF00;
            newValue |= frame[17+i*2] & 0x000000FF;
            // Positions 16-20 are in thousandths; for example 1234 becomes 1.234.
            if(i == 16 || i == 17 || i == 18 || i == 19 || i == 20){
                data.append(newValue/1000.0);
                data.append(",");
            }
            else if(i == 3){
                data.append(newValue/100.0);
                data.append(",");
            }
            else if(i>=41 && i <= 50) {
                data.append(newValue/10.0);
                data.append(",");
            }
            else if(i<58){
                data.append(newValue/10.0);
                data.append(",");
            }
            else{
                // The last of the 59 values gets no trailing comma.
                data.append(newValue/10.0);
            }
        }
        return data.toString();
    }

    /**
     * Same layout as ReadOnData for the first five values and 41 more after them, then nine
     * trailing characters or "0". The loop reads up to byte 97, so the frame must be at least 98
     * bytes.
     */
    private String ReadH20Data(byte[] frame){
        StringBuilder data = new StringBuilder();
        int newValue = 0;
        newValue |= (frame[6] << 8) & 0x0000FF00;
        newValue |= frame[7] & 0x000000FF;

        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (frame[8] << 8) & 0x0000FF00;
        newValue |= frame[9] & 0x000000FF;
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (frame[10] << 8) & 0x0000FF00;
        newValue |= frame[11] & 0x000000FF;
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (frame[12] << 8) & 0x0000FF00;
        newValue |= frame[13] & 0x000000FF;
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (frame[14] << 8) & 0x0000FF00;
        if(newValue > 0) newValue = newValue / 256 * 10;
        newValue += frame[15] & 0x000000FF;
        data.append(newValue);
        data.append(",");

        // Every value here ends with a comma because the trailing part always follows.
        for(int i = 0; i < 41; i ++) {
            newValue = 0;
            newValue |= (frame[16+i*2] << 8) & 0x0000FF00;
            newValue |= frame[17+i*2] & 0x000000FF;
            if(i == 16 || i == 17 || i == 18 || i == 19 || i == 20){
                data.append(newValue/1000.0);
                data.append(",");
            }
            else if(i == 3){
                data.append(newValue/100.0);
                data.append(",");
            }
            else{
                data.append(newValue/10.0);
                data.append(",");
            }
        }
        try {
            // The trailing characters start at byte 98, but they are read only when more than 108
            // bytes arrived.
            if (frame.length > 108) {
                // nine trailing bytes appended as characters
                for (int i = 0; i < 9; i++) {
                    data.append((char) frame[98 + i]);
                }
            } else {
                // Shorter frames end the list with a 0.
                data.append("0");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return data.toString();
    }

    /**
     * Get Result.
     *
     * @param age : age
     * @param gender : gender
     * @param inputHT : input HeigHt
     * @param inputWT : input WeighT
     * @param inputBFM : input BodyFat Mass
     * @param inputSMM : input Skeletal Muscle Mass
     * @param inputPBF : input Percent BodyFat
     * @param inputBMI : input BodyMass Index
     * @param inputWHR : input WaisT to Hip Ratio
     * @param inputVFL : input Visceral Fat Level
     *
     * @return JSON string with the input values, the normal ranges, the ideal values,
     *         the control values (WC, MC, FC), the fitness score (FS), the graph limits and the interpretation
     */
    public String GetMinMaxValue(double age, String gender, double inputHT, double inputWT, double inputBFM,
                                 double inputSMM, double inputPBF, double inputBMI, double inputWHR, int inputVFL)
    {
        String getResult;
        // Stays "0" unless the gender is "M" or "F".
        String FS = "0";
        // The locale string, such as ko_KR or en_US, chooses the adult ideal BMI for women and the
        // language of the text.
        String language = m_Context.getResources().getConfiguration().locale.toString();

        String BMR;
        String BMR_MIN;
        String BMR_MAX;

        String IWHR;
        String WHR_MIN;
        String WHR_MAX;

        String IPBF;
        String PBF_MIN;
        String PBF_MAX;

        String IBMI;
        String BMI_MIN;
        String BMI_MAX;

        String BFM_MIN;
        String BFM_MAX;

        double ISMM;
        String SMM_MIN;
        String SMM_MAX;

        String WT_MIN;
        String WT_MAX;

        double IWT;
        double IFFM;
        double IBFM;
        String sIFFM;
        String sIBFM;

        String WC;
        String MC;
        String FC;

        double FFM;
        double FFMI;
        double FFMI_LIMIT;

        double tempConst;

        //Basal metabolic rate
        BMR = String.format(Locale.KOREA, "%.0f", (inputWT - inputBFM) * 21.6 + 370 );

        if( gender.equals("M") )
            tempConst = 0.85;
        else
            tempConst = 0.77;

        // The range is built from an ideal: height² × 22 × factor × 21.6 + 370. For a man at 175
        // cm: 3.0625 × 22 × 0.85 × 21.6 + 370 = 1607.0, so 1446 to 1768.
        BMR_MIN = String.format(Locale.KOREA, "%.0f", (inputHT/100 * (inputHT/100) * 22 * tempConst * 21.6 + 370) * 0.9 );
        BMR_MAX = String.format(Locale.KOREA, "%.0f", (inputHT/100 * (inputHT/100) * 22 * tempConst * 21.6 + 370) * 1.1 );

        //WHR
        if( gender.equals("M") )
            tempConst = 0.85;
        else
            tempConst = 0.8;

        // The range is the ideal ±0.05; for a man 0.80 to 0.90.
        IWHR = String.format(Locale.KOREA, "%.2f", tempConst );
        WHR_MIN = String.format(Locale.KOREA, "%.2f", tempConst - 0.05 );
        WHR_MAX = String.format(Locale.KOREA, "%.2f", tempConst + 0.05 );

        //Percent BodyFat
        if( age < 18 )
        {
            // Under 18, the ideal PBF depends on age and sex; adults get 15 (male) or 23 (any
            // other gender). The range is the ideal ±5.
            if( gender.equals("M"))
            {
                if( age < 5 )
                    tempConst = 17;
                else if( age < 5.6 )
                    tempConst = 16;
                else
                    tempConst = 15;
            }
            else
            {
                if( age < 4 )
                    tempConst = 18;
                else if( age < 5 )
                    tempConst = 17;
                else if( age < 9 )
                    tempConst = 16;
                else if( age < 10 )
                    tempConst = 17;
                else if( age < 11 )
                    tempConst = 18;
                else if( age < 12 )
                    tempConst = 19;
                else if( age < 13 )
                    tempConst = 20;
                else if( age < 14 )
                    tempConst = 21;
                else if( age < 15 )
                    tempConst = 22;
                else
                    tempConst = 23;
            }
        }
        else if( gender.equals("M"))
        {
            // Adult male ideal PBF.
            tempConst = 15;
        }
        else
        {
            tempConst = 23;
        }

        // For example, an adult man gets 15.0 with a range of 10.0 to 20.0.
        IPBF = String.format(Locale.KOREA, "%.1f", tempConst );
        PBF_MIN = String.format(Locale.KOREA, "%.1f", tempConst-5 );
        PBF_MAX = String.format(Locale.KOREA, "%.1f", tempConst+5 );

        //BodyMass Index
        if( age < 18 )
        {
            // Under 18, the ideal BMI comes from a step table on height minus 1 cm, with a range
            // of ±3. For example, 130.5 cm gives 129.5, first step below 130, so 16.8 with a range
            // of 13.8 to 19.8.
            if( inputHT-1 < 85 )
                tempConst = 23.4;
            else if( inputHT-1 < 86 )
                tempConst = 22.7;
            else if( inputHT-1 < 87 )
                tempConst = 22.0;
            else if( inputHT-1 < 88 )
                tempConst = 21.3;
            else if( inputHT-1 < 89 )
                tempConst = 20.7;
            else if( inputHT-1 < 90 )
                tempConst = 20.2;
            else if( inputHT-1 < 91 )
                tempConst = 19.6;
            else if( inputHT-1 < 92 )
                tempConst = 19.2;
            else if( inputHT-1 < 93 )
                tempConst = 18.7;
            else if( inputHT-1 < 94 )
                tempConst = 18.3;
            else if( inputHT-1 < 94.1 )
                tempConst = 18.3;
            else if( inputHT-1 < 95 )
                tempConst = 18.0;
            else if( inputHT-1 < 95.7 )
                tempConst = 17.7;
            else if( inputHT-1 < 96 )
                tempConst = 17.6;
            else if( inputHT-1 < 97 )
                tempConst = 17.3;
            else if( inputHT-1 < 98 )
                tempConst = 17.0;
            else if( inputHT-1 < 99 )
                tempConst = 16.8;
            else if( inputHT-1 < 100 )
                tempConst = 16.5;
            else if( inputHT-1 < 101 )
                tempConst = 16.3;
            else if( inputHT-1 < 102 )
                tempConst = 16.2;
            else if( inputHT-1 < 102.2 )
                tempConst = 16.1;
            else if( inputHT-1 < 103 )
                tempConst = 16.0;
            else if( inputHT-1 < 103.7 )
                tempConst = 15.9;
            else if( inputHT-1 < 105 )
                tempConst = 15.7;
            else if( inputHT-1 < 106 )
                tempConst = 15.6;
            else if( inputHT-1 < 108 )
                tempConst = 15.5;
            else if( inputHT-1 < 109 )
                tempConst = 15.4;
            else if( inputHT-1 < 109.6 )
                tempConst = 15.4;
            else if( inputHT-1 < 116 )
                tempConst = 15.5;
            else if( inputHT-1 < 118 )
                tempConst = 15.6;
            else if( inputHT-1 < 120 )
                tempConst = 15.7;
            else if( inputHT-1 < 121 )
                tempConst = 15.8;
            else if( inputHT-1 < 122.4 )
                tempConst = 15.9;
            else if( inputHT-1 < 123 )
                tempConst = 16.0;
            else if( inputHT-1 < 124 )
                tempConst = 16.1;
            else if( inputHT-1 < 125 )
                tempConst = 16.2;
            else if( inputHT-1 < 126 )
                tempConst = 16.3;
            else if( inputHT-1 < 127 )
                tempConst = 16.4;
            else if( inputHT-1 < 127.6 )
                tempConst = 16.5;
            else if( inputHT-1 < 129 )
                tempConst = 16.6;
            else if( inputHT-1 < 130 )
                tempConst = 16.8;
            else if( inputHT-1 < 131 )
                tempConst = 16.9;
            else if( inputHT-1 < 132 )
                tempConst = 17.0;
            else if( inputHT-1 < 132.3 )
                tempConst = 17.1;
            else if( inputHT-1 < 133 )
                tempConst = 17.2;
            else if( inputHT-1 < 134 )
                tempConst = 17.3;
            else if( inputHT-1 < 135 )
                tempConst = 17.5;
            else if( inputHT-1 < 136 )
                tempConst = 17.6;
            else if( inputHT-1 < 137 )
                tempConst = 17.7;
            else if( inputHT-1 < 137.7 )
                tempConst = 17.9;
            else if( inputHT-1 < 139 )
                tempConst = 18.0;
            else if( inputHT-1 < 140 )
                tempConst = 18.2;
            else if( inputHT-1 < 141 )
                tempConst = 18.3;
            else if( inputHT-1 < 142 )
                tempConst = 18.5;
            else if( inputHT-1 < 143 )
                tempConst = 18.6;
            else if( inputHT-1 < 143.2 )
                tempConst = 18.7;
            else if( inputHT-1 < 144 )
                tempConst = 18.8;
            else if( inputHT-1 < 145 )
                tempConst = 18.9;
            else if( inputHT-1 < 146 )
                tempConst = 19.1;
            else if( inputHT-1 < 147 )
                tempConst = 19.2;
            else if( inputHT-1 < 148 )
                tempConst = 19.4;
            else if( inputHT-1 < 149 )
                tempConst = 19.5;
            else if( inputHT-1 < 150 )
                tempConst = 19.6;
            else if( inputHT-1 < 151 )
                tempConst = 19.8;
            else if( inputHT-1 < 151.7 )
                tempConst = 19.9;
            else if( inputHT-1 < 153 )
                tempConst = 20.1;
            else if( inputHT-1 < 154 )
                tempConst = 20.2;
            else if( inputHT-1 < 155 )
                tempConst = 20.3;
            else if( inputHT-1 < 155.3 )
                tempConst = 20.4;
            else if( inputHT-1 < 157 )
                tempConst = 20.6;
            else if( inputHT-1 < 157.8 )
                tempConst = 20.7;
            else if( inputHT-1 < 159 )
                tempConst = 20.8;
            else if( inputHT-1 < 160 )
                tempConst = 20.9;
            else if( inputHT-1 < 160.5 )
                tempConst = 21.0;
            else if( inputHT-1 < 162 )
                tempConst = 21.1;
            else if( inputHT-1 < 163 )
                tempConst = 21.2;
            else if( inputHT-1 < 163.6 )
                tempConst = 21.3;
            else if( inputHT-1 < 165 )
                tempConst = 21.4;
            else if( inputHT-1 < 166 )
                tempConst = 21.5;
            else if( inputHT-1 < 167 )
                tempConst = 21.6;
            else if( inputHT-1 < 168 )
                tempConst = 21.7;
            else if( inputHT-1 < 169 )
                tempConst = 21.8;
            else if( inputHT-1 < 171 )
                tempConst = 21.9;
            else
                tempConst = 22;

            // The child range is relative to the table value.
            IBMI = String.format(Locale.KOREA, "%.1f", tempConst );
            BMI_MIN = String.format(Locale.KOREA, "%.1f", tempConst - 3 );
            BMI_MAX = String.format(Locale.KOREA, "%.1f", tempConst + 3 );
        }
        else
        {
            // Adults: ideal BMI 22.0 for men. For others it is 21.0, or 21.5 when the locale
            // string contains "en". The range is fixed at 18.5 to 23.0.
            if( gender.equals("M"))
            {
                IBMI = "22.0";
            }
            else if( !language.contains("en") )
            {
                IBMI = "21.0";
            }
            else
            {
                IBMI = "21.5";
            }

            // The adult range does not depend on sex or locale.
            BMI_MIN = "18.5";
            BMI_MAX = "23.0";
        }

        //BodyFat Mass range
        BFM_MIN = String.format(Locale.KOREA, "%.1f", inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * (Double.parseDouble(IPBF)/100) * 0.8 );
        BFM_MAX = String.format(Locale.KOREA, "%.1f", inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * (Double.parseDouble(IPBF)/100) * 1.6 );

        //Skeletal muscle mass ISMM
        if( age < 18 )
        {

            // Under 18, the ideal SMM comes from a step table on height minus 1 cm for each sex,
            // with a range of ±10%. For example, a boy at 150.5 cm gives 149.5, below 150, so
            // 20.07 and a range of 18.1 to 22.1.
            if( gender.equals("M"))
            {
                if( inputHT - 1 < 100 )
                    tempConst = 6.28;
                else if( inputHT - 1 < 101 )
                    tempConst = 6.35;
                else if( inputHT - 1 < 102 )
                    tempConst = 6.42;
                else if( inputHT - 1 < 103 )
                    tempConst = 6.62;
                else if( inputHT - 1 < 104 )
                    tempConst = 6.72;
                else if( inputHT - 1 < 105 )
                    tempConst = 6.82;
                else if( inputHT - 1 < 106 )
                    tempConst = 6.92;
                else if( inputHT - 1 < 107 )
                    tempConst = 7.04;
                else if( inputHT - 1 < 108 )
                    tempConst = 7.16;
                else if( inputHT - 1 < 109 )
                    tempConst = 7.30;
                else if( inputHT - 1 < 110 )
                    tempConst = 7.52;
                else if( inputHT - 1 < 111 )
                    tempConst = 7.67;
                else if( inputHT - 1 < 112 )
                    tempConst = 7.83;
                else if( inputHT - 1 < 113 )
                    tempConst = 8.00;
                else if( inputHT - 1 < 114 )
                    tempConst = 8.18;
                else if( inputHT - 1 < 115 )
                    tempConst = 8.36;
                else if( inputHT - 1 < 116 )
                    tempConst = 8.55;
                else if( inputHT - 1 < 117 )
                    tempConst = 8.76;
                else if( inputHT - 1 < 118 )
                    tempConst = 8.97;
                else if( inputHT - 1 < 119 )
                    tempConst = 9.18;
                else if( inputHT - 1 < 120 )
                    tempConst = 9.41;
                else if( inputHT - 1 < 121 )
                    tempConst = 9.65;
                else if( inputHT - 1 < 122 )
                    tempConst = 9.89;
                else if( inputHT - 1 < 123 )
                    tempConst = 10.14;
                else if( inputHT - 1 < 124 )
                    tempConst = 10.41;
                else if( inputHT - 1 < 125 )
                    tempConst = 10.68;
                else if( inputHT - 1 < 126 )
                    tempConst = 10.95;
                else if( inputHT - 1 < 127 )
                    tempConst = 11.24;
                else if( inputHT - 1 < 128 )
                    tempConst = 11.54;
                else if( inputHT - 1 < 129 )
                    tempConst = 11.84;
                else if( inputHT - 1 < 130 )
                    tempConst = 12.16;
                else if( inputHT - 1 < 131 )
                    tempConst = 12.48;
                else if( inputHT - 1 < 132 )
                    tempConst = 12.81;
                else if( inputHT - 1 < 133 )
                    tempConst = 13.14;
                else if( inputHT - 1 < 134 )
                    tempConst = 13.49;
                else if( inputHT - 1 < 135 )
                    tempConst = 13.85;
                else if( inputHT - 1 < 136 )
                    tempConst = 14.21;
                else if( inputHT - 1 < 137 )
                    tempConst = 14.58;
                else if( inputHT - 1 < 138 )
                    tempConst = 14.96;
                else if( inputHT - 1 < 139 )
                    tempConst = 15.34;
                else if( inputHT - 1 < 140 )
                    tempConst = 15.74;
                else if( inputHT - 1 < 141 )
                    tempConst = 16.14;
                else if( inputHT - 1 < 142 )
                    tempConst = 16.55;
                else if( inputHT - 1 < 143 )
                    tempConst = 16.96;
                else if( inputHT - 1 < 144 )
                    tempConst = 17.39;
                else if( inputHT - 1 < 145 )
                    tempConst = 17.82;
                else if( inputHT - 1 < 146 )
                    tempConst = 18.25;
                else if( inputHT - 1 < 147 )
                    tempConst = 18.70;
                else if( inputHT - 1 < 148 )
                    tempConst = 19.15;
                else if( inputHT - 1 < 149 )
                    tempConst = 19.61;
                else if( inputHT - 1 < 150 )
                    tempConst = 20.07;
                else if( inputHT - 1 < 151 )
                    tempConst = 20.79;
                else if( inputHT - 1 < 152 )
                    tempConst = 21.26;
                else if( inputHT - 1 < 153 )
                    tempConst = 21.72;
                else if( inputHT - 1 < 154 )
                    tempConst = 22.19;
                else if( inputHT - 1 < 155 )
                    tempConst = 22.66;
                else if( inputHT - 1 < 156 )
                    tempConst = 23.14;
                else if( inputHT - 1 < 157 )
                    tempConst = 23.62;
                else if( inputHT - 1 < 158 )
                    tempConst = 24.1;
                else if( inputHT - 1 < 159 )
                    tempConst = 24.58;
                else if( inputHT - 1 < 160 )
                    tempConst = 25.06;
                else if( inputHT - 1 < 161 )
                    tempConst = 25.54;
                else if( inputHT - 1 < 162 )
                    tempConst = 26.03;
                else if( inputHT - 1 < 163 )
                    tempConst = 26.51;
                else if( inputHT - 1 < 164 )
                    tempConst = 27.00;
                else if( inputHT - 1 < 165 )
                    tempConst = 27.48;
                else if( inputHT - 1 < 166 )
                    tempConst = 27.97;
                else if( inputHT - 1 < 167 )
                    tempConst = 28.45;
                else if( inputHT - 1 < 168 )
                    tempConst = 28.93;
                else if( inputHT - 1 < 169 )
                    tempConst = 29.41;
                else if( inputHT - 1 < 170 )
                    tempConst = 29.89;
                else if( inputHT - 1 < 171 )
                    tempConst = 30.36;
                else if( inputHT - 1 < 172 )
                    tempConst = 30.83;
                else if( inputHT - 1 < 173 )
                    tempConst = 31.30;
                else if( inputHT - 1 < 174 )
                    tempConst = 31.76;
                else if( inputHT - 1 < 175 )
                    tempConst = 32.22;
                else if( inputHT - 1 < 176 )
                    tempConst = 32.67;
                else if( inputHT - 1 < 177 )
                    tempConst = 33.12;
                else if( inputHT - 1 < 178 )
                    tempConst = 33.56;
                else if( inputHT - 1 < 179 )
                    tempConst = 33.99;
                else
                    tempConst = 34.42;
            }
            else
            {
                // Girls, and any gender other than "M", use this table.
                if( inputHT - 1 < 100 )
                    tempConst = 6.24;
                else if( inputHT - 1 < 101 )
                    tempConst = 6.31;
                else if( inputHT - 1 < 102 )
                    tempConst = 6.46;
                else if( inputHT - 1 < 103 )
                    tempConst = 6.54;
                else if( inputHT - 1 < 104 )
                    tempConst = 6.63;
                else if( inputHT - 1 < 105 )
                    tempConst = 6.73;
                else if( inputHT - 1 < 106 )
                    tempConst = 6.84;
                else if( inputHT - 1 < 107 )
                    tempConst = 6.95;
                else if( inputHT - 1 < 108 )
                    tempConst = 7.07;
                else if( inputHT - 1 < 109 )
                    tempConst = 7.20;
                else if( inputHT - 1 < 110 )
                    tempConst = 7.34;
                else if( inputHT - 1 < 111 )
                    tempConst = 7.49;
                else if( inputHT - 1 < 112 )
                    tempConst = 7.64;
                else if( inputHT - 1 < 113 )
                    tempConst = 7.81;
                else if( inputHT - 1 < 114 )
                    tempConst = 7.98;
                else if( inputHT - 1 < 115 )
                    tempConst = 8.16;
                else if( inputHT - 1 < 116 )
                    tempConst = 8.35;
                else if( inputHT - 1 < 117 )
                    tempConst = 8.54;
                else if( inputHT - 1 < 118 )
                    tempConst = 8.75;
                else if( inputHT - 1 < 119 )
                    tempConst = 8.96;
                else if( inputHT - 1 < 120 )
                    tempConst = 9.18;
                else if( inputHT - 1 < 121 )
                    tempConst = 9.41;
                else if( inputHT - 1 < 122 )
                    tempConst = 9.65;
                else if( inputHT - 1 < 123 )
                    tempConst = 9.90;
                else if( inputHT - 1 < 124 )
                    tempConst = 10.15;
                else if( inputHT - 1 < 125 )
                    tempConst = 10.42;
                else if( inputHT - 1 < 126 )
                    tempConst = 10.56;
                else if( inputHT - 1 < 127 )
                    tempConst = 10.84;
                else if( inputHT - 1 < 128 )
                    tempConst = 11.12;
                else if( inputHT - 1 < 129 )
                    tempConst = 11.42;
                else if( inputHT - 1 < 130 )
                    tempConst = 11.72;
                else if( inputHT - 1 < 131 )
                    tempConst = 12.03;
                else if( inputHT - 1 < 132 )
                    tempConst = 12.20;
                else if( inputHT - 1 < 133 )
                    tempConst = 12.52;
                else if( inputHT - 1 < 134 )
                    tempConst = 12.85;
                else if( inputHT - 1 < 135 )
                    tempConst = 13.19;
                else if( inputHT - 1 < 136 )
                    tempConst = 13.53;
                else if( inputHT - 1 < 137 )
                    tempConst = 13.89;
                else if( inputHT - 1 < 138 )
                    tempConst = 14.07;
                else if( inputHT - 1 < 139 )
                    tempConst = 14.44;
                else if( inputHT - 1 < 140 )
                    tempConst = 14.81;
                else if( inputHT - 1 < 141 )
                    tempConst = 15.18;
                else if( inputHT - 1 < 142 )
                    tempConst = 15.57;
                else if( inputHT - 1 < 143 )
                    tempConst = 15.96;
                else if( inputHT - 1 < 144 )
                    tempConst = 16.16;
                else if( inputHT - 1 < 145 )
                    tempConst = 16.56;
                else if( inputHT - 1 < 146 )
                    tempConst = 16.96;
                else if( inputHT - 1 < 147 )
                    tempConst = 17.38;
                else if( inputHT - 1 < 148 )
                    tempConst = 17.79;
                else if( inputHT - 1 < 149 )
                    tempConst = 18.22;
                else if( inputHT - 1 < 150 )
                    tempConst = 18.65;
                else if( inputHT - 1 < 151 )
                    tempConst = 19.18;
                else if( inputHT - 1 < 152 )
                    tempConst = 19.61;
                else if( inputHT - 1 < 153 )
                    tempConst = 20.05;
                else if( inputHT - 1 < 154 )
                    tempConst = 20.48;
                else if( inputHT - 1 < 155 )
                    tempConst = 20.63;
                else if( inputHT - 1 < 156 )
                    tempConst = 21.07;
                else if( inputHT - 1 < 157 )
                    tempConst = 21.51;
                else if( inputHT - 1 < 158 )
                    tempConst = 21.64;
                else if( inputHT - 1 < 159 )
                    tempConst = 22.08;
                else if( inputHT - 1 < 160 )
                    tempConst = 22.51;
                else if( inputHT - 1 < 161 )
                    tempConst = 22.95;
                else if( inputHT - 1 < 162 )
                    tempConst = 23.39;
                else if( inputHT - 1 < 163 )
                    tempConst = 23.83;
                else if( inputHT - 1 < 164 )
                    tempConst = 24.27;
                else if( inputHT - 1 < 165 )
                    tempConst = 24.71;
                else if( inputHT - 1 < 166 )
                    tempConst = 25.15;
                else if( inputHT - 1 < 167 )
                    tempConst = 25.58;
                else if( inputHT - 1 < 168 )
                    tempConst = 26.02;
                else if( inputHT - 1 < 169 )
                    tempConst = 26.45;
                else if( inputHT - 1 < 170 )
                    tempConst = 26.89;
                else if( inputHT - 1 < 171 )
                    tempConst = 27.32;
                else if( inputHT - 1 < 172 )
                    tempConst = 27.74;
                else if( inputHT - 1 < 173 )
                    tempConst = 28.16;
                else if( inputHT - 1 < 174 )
                    tempConst = 28.58;
                else if( inputHT - 1 < 175 )
                    tempConst = 29.00;
                else if( inputHT - 1 < 176 )
                    tempConst = 29.41;
                else if( inputHT - 1 < 177 )
                    tempConst = 29.81;
                else if( inputHT - 1 < 178 )
                    tempConst = 30.21;
                else if( inputHT - 1 < 179 )
                    tempConst = 30.60;
                else
                    tempConst = 30.99;
            }

            // The child range is ±10% of the table value.
            SMM_MIN = String.format(Locale.KOREA, "%.1f", tempConst*0.9 );
            SMM_MAX = String.format(Locale.KOREA, "%.1f", tempConst*1.1 );
        } else
            {
            // Adult table from 123 cm up, in 1 cm steps, with the same ±10% range. For a man at
            // 175 cm: 174 is below 175, so 32.03 and a range of 28.8 to 35.2.
            if( gender.equals("M"))
            {
                if( inputHT -1 < 123 )
                    tempConst = 14.82;
                else if( inputHT -1 < 124 )
                    tempConst = 15.09;
                else if( inputHT -1 < 125 )
                    tempConst = 15.37;
                else if( inputHT -1 < 126 )
                    tempConst = 15.65;
                else if( inputHT -1 < 127 )
                    tempConst = 15.93;
                else if( inputHT -1 < 128 )
                    tempConst = 16.21;
                else if( inputHT -1 < 129 )
                    tempConst = 16.50;
                else if( inputHT -1 < 130 )
                    tempConst = 16.78;
                else if( inputHT -1 < 131 )
                    tempConst = 17.07;
                else if( inputHT -1 < 132 )
                    tempConst = 17.37;
                else if( inputHT -1 < 133 )
                    tempConst = 17.66;
                else if( inputHT -1 < 134 )
                    tempConst = 17.96;
                else if( inputHT -1 < 135 )
                    tempConst = 18.26;
                else if( inputHT -1 < 136 )
                    tempConst = 18.56;
                else if( inputHT -1 < 137 )
                    tempConst = 18.86;
                else if( inputHT -1 < 138 )
                    tempConst = 19.17;
                else if( inputHT -1 < 139 )
                    tempConst = 19.47;
                else if( inputHT -1 < 140 )
                    tempConst = 19.78;
                else if( inputHT -1 < 141 )
                    tempConst = 20.10;
                else if( inputHT -1 < 142 )
                    tempConst = 20.41;
                else if( inputHT -1 < 143 )
                    tempConst = 20.73;
                else if( inputHT -1 < 144 )
                    tempConst = 21.05;
                else if( inputHT -1 < 145 )
                    tempConst = 21.37;
                else if( inputHT -1 < 146 )
                    tempConst = 21.69;
                else if( inputHT -1 < 147 )
                    tempConst = 22.02;
                else if( inputHT -1 < 148 )
                    tempConst = 22.34;
                else if( inputHT -1 < 149 )
                    tempConst = 22.67;
                else if( inputHT -1 < 150 )
                    tempConst = 23.01;
                else if( inputHT -1 < 151 )
                    tempConst = 23.34;
                else if( inputHT -1 < 152 )
                    tempConst = 23.68;
                else if( inputHT -1 < 153 )
                    tempConst = 24.02;
                else if( inputHT -1 < 154 )
                    tempConst = 24.36;
                else if( inputHT -1 < 155 )
                    tempConst = 24.70;
                else if( inputHT -1 < 156 )
                    tempConst = 25.05;
                else if( inputHT -1 < 157 )
                    tempConst = 25.39;
                else if( inputHT -1 < 158 )
                    tempConst = 25.74;
                else if( inputHT -1 < 159 )
                    tempConst = 26.10;
                else if( inputHT -1 < 160 )
                    tempConst = 26.45;
                else if( inputHT -1 < 161 )
                    tempConst = 26.81;
                else if( inputHT -1 < 162 )
                    tempConst = 27.17;
                else if( inputHT -1 < 163 )
                    tempConst = 27.53;
                else if( inputHT -1 < 164 )
                    tempConst = 27.89;
                else if( inputHT -1 < 165 )
                    tempConst = 28.26;
                else if( inputHT -1 < 166 )
                    tempConst = 28.62;
                else if( inputHT -1 < 167 )
                    tempConst = 28.99;
                else if( inputHT -1 < 169 )
                    tempConst = 29.74;
                else if( inputHT -1 < 170 )
                    tempConst = 30.12;
                else if( inputHT -1 < 171 )
                    tempConst = 30.50;
                else if( inputHT -1 < 172 )
                    tempConst = 30.88;
                else if( inputHT -1 < 173 )
                    tempConst = 31.26;
                else if( inputHT -1 < 174 )
                    tempConst = 31.65;
                else if( inputHT -1 < 175 )
                    tempConst = 32.03;
                else if( inputHT -1 < 176 )
                    tempConst = 32.43;
                else if( inputHT -1 < 177 )
                    tempConst = 32.82;
                else if( inputHT -1 < 178 )
                    tempConst = 33.21;
                else if( inputHT -1 < 179 )
                    tempConst = 33.61;
                else if( inputHT -1 < 180 )
                    tempConst = 34.01;
                else if( inputHT -1 < 181 )
                    tempConst = 34.41;
                else if( inputHT -1 < 182 )
                    tempConst = 34.81;
                else if( inputHT -1 < 183 )
                    tempConst = 35.22;
                else if( inputHT -1 < 184 )
                    tempConst = 35.63;
                else if( inputHT -1 < 185 )
                    tempConst = 36.04;
                else if( inputHT -1 < 186 )
                    tempConst = 36.45;
                else if( inputHT -1 < 187 )
                    tempConst = 36.86;
                else if( inputHT -1 < 188 )
                    tempConst = 37.28;
                else if( inputHT -1 < 189 )
                    tempConst = 37.70;
                else
                    tempConst = 38.12;
            }
            else
            {
                // Adult women, and any gender other than "M", use this table.
                if( inputHT -1 < 123 )
                    tempConst = 12.54;
                else if( inputHT -1 < 124 )
                    tempConst = 12.78;
                else if( inputHT -1 < 125 )
                    tempConst = 13.02;
                else if( inputHT -1 < 126 )
                    tempConst = 13.26;
                else if( inputHT -1 < 127 )
                    tempConst = 13.50;
                else if( inputHT -1 < 128 )
                    tempConst = 13.75;
                else if( inputHT -1 < 129 )
                    tempConst = 13.99;
                else if( inputHT -1 < 130 )
                    tempConst = 14.24;
                else if( inputHT -1 < 131 )
                    tempConst = 14.49;
                else if( inputHT -1 < 132 )
                    tempConst = 14.75;
                else if( inputHT -1 < 133 )
                    tempConst = 15.00;
                else if( inputHT -1 < 134 )
                    tempConst = 15.26;
                else if( inputHT -1 < 135 )
                    tempConst = 15.52;
                else if( inputHT -1 < 136 )
                    tempConst = 15.78;
                else if( inputHT -1 < 137 )
                    tempConst = 16.04;
                else if( inputHT -1 < 138 )
                    tempConst = 16.30;
                else if( inputHT -1 < 139 )
                    tempConst = 16.57;
                else if( inputHT -1 < 140 )
                    tempConst = 16.84;
                else if( inputHT -1 < 141 )
                    tempConst = 17.11;
                else if( inputHT -1 < 142 )
                    tempConst = 17.38;
                else if( inputHT -1 < 143 )
                    tempConst = 17.65;
                else if( inputHT -1 < 144 )
                    tempConst = 17.93;
                else if( inputHT -1 < 145 )
                    tempConst = 18.21;
                else if( inputHT -1 < 146 )
                    tempConst = 18.49;
                else if( inputHT -1 < 147 )
                    tempConst = 18.77;
                else if( inputHT -1 < 148 )
                    tempConst = 19.05;
                else if( inputHT -1 < 149 )
                    tempConst = 19.34;
                else if( inputHT -1 < 150 )
                    tempConst = 19.62;
                else if( inputHT -1 < 151 )
                    tempConst = 19.91;
                else if( inputHT -1 < 152 )
                    tempConst = 20.20;
                else if( inputHT -1 < 153 )
                    tempConst = 20.50;
                else if( inputHT -1 < 154 )
                    tempConst = 20.79;
                else if( inputHT -1 < 155 )
                    tempConst = 21.09;
                else if( inputHT -1 < 156 )
                    tempConst = 21.39;
                else if( inputHT -1 < 157 )
                    tempConst = 21.69;
                else if( inputHT -1 < 158 )
                    tempConst = 21.99;
                else if( inputHT -1 < 159 )
                    tempConst = 22.30;
                else if( inputHT -1 < 160 )
                    tempConst = 22.60;
                else if( inputHT -1 < 161 )
                    tempConst = 22.91;
                else if( inputHT -1 < 162 )
                    tempConst = 23.22;
                else if( inputHT -1 < 163 )
                    tempConst = 23.53;
                else if( inputHT -1 < 164 )
                    tempConst = 23.85;
                else if( inputHT -1 < 165 )
                    tempConst = 24.16;
                else if( inputHT -1 < 166 )
                    tempConst = 24.48;
                else if( inputHT -1 < 167 )
                    tempConst = 24.80;
                else if( inputHT -1 < 169 )
                    tempConst = 25.45;
                else if( inputHT -1 < 170 )
                    tempConst = 25.77;
                else if( inputHT -1 < 171 )
                    tempConst = 26.10;
                else if( inputHT -1 < 172 )
                    tempConst = 26.43;
                else if( inputHT -1 < 173 )
                    tempConst = 26.76;
                else if( inputHT -1 < 174 )
                    tempConst = 27.10;
                else if( inputHT -1 < 175 )
                    tempConst = 27.43;
                else if( inputHT -1 < 176 )
                    tempConst = 27.77;
                else if( inputHT -1 < 177 )
                    tempConst = 28.11;
                else if( inputHT -1 < 178 )
                    tempConst = 28.45;
                else if( inputHT -1 < 179 )
                    tempConst = 28.79;
                else if( inputHT -1 < 180 )
                    tempConst = 29.14;
                else if( inputHT -1 < 181 )
                    tempConst = 29.48;
                else if( inputHT -1 < 182 )
                    tempConst = 29.83;
                else if( inputHT -1 < 183 )
                    tempConst = 30.18;
                else if( inputHT -1 < 184 )
                    tempConst = 30.54;
                else if( inputHT -1 < 185 )
                    tempConst = 30.89;
                else if( inputHT -1 < 186 )
                    tempConst = 31.25;
                else if( inputHT -1 < 187 )
                    tempConst = 31.60;
                else if( inputHT -1 < 188 )
                    tempConst = 31.97;
                else if( inputHT -1 < 189 )
                    tempConst = 32.33;
                else
                    tempConst = 32.69;
            }

            // The same ±10% range as for children.
            SMM_MIN = String.format(Locale.KOREA, "%.1f", tempConst*0.9 );
            SMM_MAX = String.format(Locale.KOREA, "%.1f", tempConst*1.1 );
        }

        // ISMM is the table value from whichever branch ran; tempConst is reused for other values
        // below.
        ISMM = tempConst;

        //Weight Min
        WT_MIN = String.format(Locale.KOREA, "%.1f", inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.85 );

        //Weight Max
        WT_MAX = String.format(Locale.KOREA, "%.1f", inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 1.15 );

        //Ideal FatFreeMass and BodyFat Mass
        IFFM = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.85;
        // The ideal weight is split into fat-free and fat parts, 85/15 for men and 77/23
        // otherwise. The weight range just above is ideal weight × 0.85 to 1.15; for a man at 175
        // cm, 67.375 gives 57.3 to 77.5.
        IBFM = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.15;

        if( !gender.equals("M"))
        {
            // Women, and any gender other than "M", use the 77/23 split.
            IFFM = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.77;
            IBFM = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI) * 0.23;
        }

        //Ideal Weight
        IWT = inputHT/100 * (inputHT/100) * Double.parseDouble(IBMI);

        // Measured fat-free mass.
        FFM = inputWT - inputBFM;

        //Fat Control
        FC = String.format(Locale.KOREA, "%.1f", IBFM - inputBFM );

        // The default fat control is ideal BFM minus measured BFM, replaced below when FFM is at
        // or above its ideal. For example, a man at 175 cm, 70.0 kg, BFM 17.7: FFM 52.3 is below
        // IFFM 57.27, so FC stays 10.1 - 17.7 = -7.6.
        if( FFM >= IFFM && inputWT <= IWT )
        {
            // Enough lean mass and no more than the ideal weight: FC is the weight still to reach
            // the ideal.
            FC = String.format(Locale.KOREA, "%.1f", IWT - inputWT );
        }
        else if( FFM >= IFFM && inputWT >= IWT && inputPBF <= Double.parseDouble(IPBF) )
        {
            // Overweight but with PBF at or below the ideal: no fat change.
            FC = "0";
        }
        else if( FFM >= IFFM && inputWT >= IWT && inputPBF >= Double.parseDouble(IPBF) )
        {
            // Fat to lose so PBF drops to 15% (23% otherwise) while FFM stays the same: x solves
            // (BFM - x) / (WT - x) = 0.15, giving (100 × BFM - 15 × WT) / 85.
            if( gender.equals("M"))
                FC = String.format(Locale.KOREA, "%.1f", (100*inputBFM - 15*inputWT) / 85 );
            else
                FC = String.format(Locale.KOREA, "%.1f", (100*inputBFM - 23*inputWT) / 77 );

            // Any positive result is turned negative, so this case always reads as a loss.
            if( Double.parseDouble(FC) > 0 )
            {
                FC = String.format(Locale.KOREA, "%.1f", -1 * Double.parseDouble(FC) );
            }
        }

        //Muscle Control
        if( ISMM - inputSMM > 0 )
        {
            // Muscle control only when the measured SMM is below the ideal: ideal weight minus
            // weight minus FC. With SMM 30.0 in the example above, 67.375 - 70 + 7.6 = 4.975.
            MC = String.format(Locale.KOREA, "%.1f", IWT - inputWT - Double.parseDouble(FC));

        }
        else
        {
            // At or above the ideal muscle: no change.
            MC = "0";
        }

        //Fat Free Mass Index
        FFMI = FFM / (inputHT * inputHT) * 10000;

        //Fitness score
        if( gender.equals("M"))
        {
            // Male score: 80 + (2 × BMI - 3 × PBF) / 1.803, rounded. With BMI 22.8 and PBF 25.3:
            // 80 - 30.3 / 1.803 = 63.2, so 63. FFMI (FFM / height² in m, 52.3 / 3.0625 = 17.08) is
            // below 18.7, which takes away 1.62 × 2.5 = 4.05, giving 59.
            FS = String.format(Locale.KOREA, "%.0f", 80.0 + (2.0 * inputBMI - 3.0 * inputPBF)/1.803 );

            // Below this fat-free mass index the score is lowered by 2.5 per unit.
            FFMI_LIMIT = 18.7;

            if( FFMI < FFMI_LIMIT )
                FS = String.format(Locale.KOREA, "%.0f", Double.parseDouble(FS) + ( FFMI - FFMI_LIMIT ) * 2.5 );
        }
        else if( gender.equals("F"))
        {
            // Female score: the same formula with 26 added before dividing, and a limit of 16.2.
            FS = String.format(Locale.KOREA, "%.0f", 80.0 + (2.0 * inputBMI - 3.0 * inputPBF + 26.0)/1.803 );

            FFMI_LIMIT = 16.2;

            if( FFMI < FFMI_LIMIT )
                FS = String.format(Locale.KOREA, "%.0f", Double.parseDouble(FS) + ( FFMI - FFMI_LIMIT ) * 2.5 );
        }

        //Age bonus above 50
        tempConst = 0;
        // Over 50, 0.1 is added per year; for example age 70 adds 2.
        if( age > 50 )
        {

            // Fractional ages add fractional points before rounding.
            tempConst = (age-50)*0.1;

        }

        // FS is rounded again after each change, so rounding can happen up to three times.
        FS = String.format(Locale.KOREA, "%.0f", Double.parseDouble(FS) + tempConst );

        // Over 60, the score never shows below 55.
        if( Double.parseDouble(FS) < 55 && age > 60 )
        {
            FS = "55";
        }

        //Weight Control
        WC = String.format(Locale.KOREA, "%.1f", Double.parseDouble(FC) + Double.parseDouble(MC) );

        // Ideal masses are printed to one decimal for the JSON.
        sIFFM = String.format(Locale.KOREA, "%.1f", IFFM);
        sIBFM = String.format(Locale.KOREA, "%.1f", IBFM);

        // The text uses the range limits parsed back from their printed form, so it sees the same
        // rounded values the app receives.
        String Interpretation = GetInterpretationMent(inputWT,Double.parseDouble(WT_MIN),Double.parseDouble(WT_MAX), IWT, inputSMM, Double.parseDouble(SMM_MIN),Double.parseDouble(SMM_MAX), ISMM,
                inputBFM,IBFM,inputPBF,Double.parseDouble(PBF_MIN),Double.parseDouble(PBF_MAX),gender,age, language);

        // Newlines become <BR> so the text fits in a one-line JSON string value.
        Interpretation = Interpretation.replaceAll("\n","<BR>");

        // The JSON is assembled by hand with every value as a string. Graph limits scale the
        // ideals: weight 0.55 to 2.05, SMM 0.7 to 1.7, BFM 0.4 to 5.2, PBF ideal -15 to +35, and
        // BMI fixed at 10 to 55.
        getResult = "{\"IsComplete\":1,\"HT\":\""+ inputHT + "\",\"WT\":\""+ inputWT + "\",\"BFM\":\""+ inputBFM + "\",\"SMM\":\""+ inputSMM + "\",\"PBF\":\""+ inputPBF + "\",\"BMI\":\""+ inputBMI + "\",\"WHR\":\""+ inputWHR + "\",\"GENDER\":\""+ gender + "\",\"VFL\":\""+ inputVFL + "\",\"WT_MIN\":\"" + WT_MIN + "\",\"WT_MAX\":\""+ WT_MAX + "\",\"SMM_MIN\":\""+ SMM_MIN + "\",\"SMM_MAX\":\""+ SMM_MAX + "\",\"BFM_MIN\":\""+ BFM_MIN + "\",\"BFM_MAX\":\""+ BFM_MAX + "\",\"VFL_MIN\":\""+ 1 + "\",\"VFL_MAX\":\""+ 20 + "\"," +
                "\"IBMI\":\""+ IBMI + "\",\"BMI_MIN\":\""+ BMI_MIN + "\",\"BMI_MAX\":\""+ BMI_MAX + "\"," +
                "\"IPBF\":\""+ IPBF + "\",\"PBF_MIN\":\""+ PBF_MIN + "\",\"PBF_MAX\":\""+ PBF_MAX + "\"," +
                "\"IWHR\":\""+ IWHR + "\",\"WHR_MIN\":\""+ WHR_MIN + "\",\"WHR_MAX\":\""+ WHR_MAX + "\"," +
                "\"BMR\":\""+ BMR + "\",\"BMR_MIN\":\""+ BMR_MIN + "\",\"BMR_MAX\":\""+ BMR_MAX + "\"," +
                "\"WC\":\""+WC + "\",\"MC\":\""+MC+"\",\"FC\":\""+FC+"\",\"FS\":\""+FS+"\",\"IBFM\":\""+sIBFM+"\",\"IFFM\":\""+sIFFM+"\"," +
                "\"MAX_WT\":\""+String.format(Locale.KOREA, "%.0f", IWT * 2.05)+"\",\"MIN_WT\":\""+String.format(Locale.KOREA, "%.0f", IWT * 0.55)+"\"," +
                "\"MAX_SMM\":\""+String.format(Locale.KOREA, "%.0f", ISMM * 1.7)+"\",\"MIN_SMM\":\""+String.format(Locale.KOREA, "%.0f", ISMM * 0.7)+"\"," +
                "\"MAX_BFM\":\""+String.format(Locale.KOREA, "%.0f", IBFM * 5.2)+"\",\"MIN_BFM\":\""+String.format(Locale.KOREA, "%.0f", IBFM * 0.4)+"\"," +
                "\"MAX_BMI\":\""+ 55.0 +"\",\"MIN_BMI\":\""+ 10.0 +"\"," +
                "\"MAX_PBF\":\""+ (Double.parseDouble(IPBF) + 35.0) +"\",\"MIN_PBF\":\""+ (Double.parseDouble(IPBF) - 15.0) +"\"," +
                "\"Interpretation\":\""+ Interpretation + "\"}";

        // The callers pass this string as JsonData in the callback object.
        return  getResult;
    }

  private String GetInterpretationMent(double WT, double WT_MIN, double WT_MAX, double IWT, double SMM,
                                       double SMM_MIN, double SMM_MAX, double ISMM, double BFM, double IBFM,
                                       double PBF, double PBF_MIN, double PBF_MAX, String Gender, double Age, String language) {
    // Builds the result text. Fat and muscle control are worked out again as in GetMinMaxValue but
    // against the PBF range midpoint. A 7×7 body type is chosen from SMM and BFM as percentages of
    // their ideals, and a language template is filled in. When the country is US, masses are
    // converted to pounds and "kg" becomes "lbs".
    double CSMM, DSMM, CBFM, DBFM, FFM, IFFM;
    int Type = 0;
    String Agecode = "";
    String ment = "";
    // Kilograms to pounds factor.
    double convertLB = 2.204667;
    Configuration configuration = m_Context.getResources().getConfiguration();
    String countCode = configuration.locale.getCountry();
    // Only country code US switches to pounds; the language comes from the language argument.
    boolean isMetric = !countCode.equals("US");
    
    // C values are the change needed to reach the ideal; D values are the distance from it with
    // the opposite sign.
    CSMM = ISMM-SMM;
    DSMM = SMM-ISMM;
    CBFM = IBFM-BFM;
    DBFM = BFM-IBFM;
    
    // Measured fat-free mass.
    FFM = WT-BFM;
    // Ideal weight minus ideal BFM, which equals the ideal FFM worked out by the caller.
    IFFM = IWT-IBFM;
    
    {
      // The PBF range midpoint equals the ideal PBF; for example (10 + 20) / 2 = 15.
      if(FFM >= IFFM && WT <= IWT)
        CBFM = IWT-WT;
      else if(FFM >= IFFM && WT >= IWT && PBF <= (PBF_MAX+PBF_MIN)/2)
        CBFM = 0;
      else if(FFM >= IFFM && WT >= IWT && PBF >= (PBF_MAX+PBF_MIN)/2)
      {
        // Same loss formula as in GetMinMaxValue.
        if (Gender.equals("M"))
        {
          CBFM = (100*BFM - 15*WT) / 85;
        }
        else
        {
          CBFM = (100*BFM - 23*WT) / 77;
        }
        
        // Kept as a loss, as in the caller.
        if(CBFM > 0) CBFM = -1*CBFM;
      }
    }
    
    
    // A positive CSMM means SMM is below the ideal, the same test the caller uses for MC.
    if(CSMM > 0) CSMM = IWT-WT-CBFM;
    else         CSMM = 0;
    
    
    // Type = fat row × 7 + muscle column. PSMM picks column 1..7 (limits 80, 90, 95, 105, 110,
    // 130) and PBFM picks row 0..6 (limits 60, 80, 95, 105, 160, 280). For example, PSMM 93.7 and
    // PBFM 175 give column 3, row 5, Type 38.
    double PSMM = SMM/ISMM*100;
    double PBFM = BFM/IBFM*100;
    
    // Muscle more than 30% above the ideal: column 7.
    if(PSMM > 130)
    {
      if     (PBFM > 280)  Type = 49;
      else if(PBFM > 160)  Type = 42;
      else if(PBFM > 105)  Type = 35;
      else if(PBFM > 95)   Type = 28;
      else if(PBFM > 80)   Type = 21;
      else if(PBFM > 60)   Type = 14;
      else              Type = 7;
    }
    else if (PSMM > 110)
    {
      if     (PBFM > 280)  Type = 48;
      else if(PBFM > 160)  Type = 41;
      else if(PBFM > 105)  Type = 34;
      else if(PBFM > 95)   Type = 27;
      else if(PBFM > 80)   Type = 20;
      else if(PBFM > 60)   Type = 13;
      else              Type = 6;
    }
    else if (PSMM > 105)
    {
      if     (PBFM > 280)  Type = 47;
      else if(PBFM > 160)  Type = 40;
      else if(PBFM > 105)  Type = 33;
      else if(PBFM > 95)   Type = 26;
      else if(PBFM > 80)   Type = 19;
      else if(PBFM > 60)   Type = 12;
      else              Type = 5;
    }
    else if (PSMM > 95)
    {
      if     (PBFM > 280)  Type = 46;
      else if(PBFM > 160)  Type = 39;
      else if(PBFM > 105)  Type = 32;
      else if(PBFM > 95)   Type = 25;
      else if(PBFM > 80)   Type = 18;
      else if(PBFM > 60)   Type = 11;
      else              Type = 4;
    }
    else if (PSMM > 90)
    {
      if     (PBFM > 280)  Type = 45;
      else if(PBFM > 160)  Type = 38;
      else if(PBFM > 105)  Type = 31;
      else if(PBFM > 95)   Type = 24;
      else if(PBFM > 80)   Type = 17;
      else if(PBFM > 60)   Type = 10;
      else              Type = 3;
    }
    else if (PSMM > 80)
    {
      if     (PBFM > 280)  Type = 44;
      else if(PBFM > 160)  Type = 37;
      else if(PBFM > 105)  Type = 30;
      else if(PBFM > 95)   Type = 23;
      else if(PBFM > 80)   Type = 16;
      else if(PBFM > 60)   Type = 9;
      else              Type = 2;
    }
    else
    {
      // Muscle at 80% of the ideal or less: column 1.
      if      (PBFM > 280)  Type = 43;
      else if (PBFM > 160)  Type = 36;
      else if (PBFM > 105)  Type = 29;
      else if (PBFM > 95)   Type = 22;
      else if (PBFM > 80)   Type = 15;
      else if (PBFM > 60)   Type = 8;
      else                  Type = 1;
    }
    
    // The age bands are 65 and up, 20 to 64, 13 to 19 and under 13.
    if     (Age >= 65) Agecode = getLocalizedString("interpretation_agecode3", language);
    else if(Age >= 20) Agecode = getLocalizedString("interpretation_agecode2", language);
    else if(Age >= 13) Agecode = getLocalizedString("interpretation_agecode1", language);
    else               Agecode = getLocalizedString("interpretation_agecode0", language);
    
    
    // US units. Ideal weight and ideal SMM switch to the midpoint of their ranges before
    // conversion; for example 57.3 to 77.5 gives 67.4, so 148.6 lbs.
    if (!isMetric)
    {
      WT *= convertLB;
      // The conversion uses the rounded range limits parsed by the caller.
      IWT = ((WT_MIN + WT_MAX) / 2) * convertLB;
      CBFM *= convertLB;
      CSMM *= convertLB;
      SMM *= convertLB;
      ISMM = ((SMM_MIN + SMM_MAX) / 2)*convertLB;
      BFM *= convertLB;
      IBFM *= convertLB;
      DSMM *= convertLB;
      DBFM *= convertLB;
    }
    
    //言語別分岐
    String x1 = getLocalizedString("interpretation_x1", language);
    // The #X markers are the slots the branches below fill; the same tokens come back for every
    // language.
    String x2 = getLocalizedString("interpretation_x2", language);
    String x3 = getLocalizedString("interpretation_x3", language);
    String x4 = getLocalizedString("interpretation_x4", language);
    String x5 = getLocalizedString("interpretation_x5", language);
    String x6 = getLocalizedString("interpretation_x6", language);
    String x7 = getLocalizedString("interpretation_x7", language);
    // Korean and Japanese: five template pieces joined, each #X marker replaced by a phrase chosen
    // from the sign of CBFM, CSMM, DSMM and DBFM, the Type column and row, and PBF against its
    // range, then the number markers replaced by values.
    if(language.contains("ko") || language.contains("ja"))
    {
      // The pieces hold number markers such as #WT# and #PBF#, filled at the end of the branch.
      ment += getLocalizedString("interpretation_ment_1", language);
      ment += getLocalizedString("interpretation_ment_2", language);
      ment += getLocalizedString("interpretation_ment_3", language);
      ment += getLocalizedString("interpretation_ment_4", language);
      ment += getLocalizedString("interpretation_ment_5", language);

      // Phrases go in before the numbers, because several phrases themselves hold #CBFM#, #CSMM#,
      // #DSMM# or #DBFM#.
      if (CBFM < 0)
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_1", language));
      else if (CBFM > 0)
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_2", language));
      else
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_3", language));

      // Negative and zero CSMM share the same phrase in these tables.
      if (CSMM < 0)
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_1", language));
      else if (CSMM > 0)
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_2", language));
      else
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_3", language));

      // DSMM > 0 means SMM above the ideal.
      if (DSMM > 0)
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_1", language));
      else if (DSMM < 0)
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_2", language));
      else
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_3", language));

      // muscle column of the body type (1..7)
      if ((Type + 7) % 7 == 1)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_1", language));
      else if ((Type + 7) % 7 == 2)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_2", language));
      else if ((Type + 7) % 7 == 3)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_3", language));
      else if ((Type + 7) % 7 == 4)
      {
        // The middle column splits three ways on the sign of DSMM.
        if (DSMM > 0)
          ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_4", language));
        else if (DSMM < 0)
          ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_5", language));
        else
          ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_6", language));
      }
      else if ((Type + 7) % 7 == 5)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_7", language));
      else if ((Type + 7) % 7 == 6)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_8", language));
      else if ((Type + 7) % 7 == 0)
        ment = ment.replaceAll(x4, getLocalizedString("interpretation_Type_plus_9", language));

      // DBFM > 0 means BFM above the ideal.
      if (DBFM > 0)
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_1", language));
      else if (DBFM < 0)
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_2", language));
      else
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_3", language));

      // fat row of the body type (0..6)
      if ((Type - 1) / 7 == 0)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_1", language));
      else if ((Type - 1) / 7 == 1)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_2", language));
      else if ((Type - 1) / 7 == 2)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_3", language));
      else if ((Type - 1) / 7 == 3)
      {
        // The middle row splits three ways on the sign of DBFM.
        if (DBFM > 0)
          ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_4", language));
        else if (DBFM < 0)
          ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_5", language));
        else
          ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_6", language));
      }
      else if ((Type - 1) / 7 == 4)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_7", language));
      else if ((Type - 1) / 7 == 5)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_8", language));
      else if ((Type - 1) / 7 == 6)
        ment = ment.replaceAll(x6, getLocalizedString("interpretation_Type_minus_9", language));

      // In range means PBF_MIN ≤ PBF < PBF_MAX; below and above each get their own phrase.
      if ((PBF_MIN <= PBF) && (PBF < PBF_MAX))
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_1", language));
      else if (PBF_MIN > PBF)
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_2", language));
      else
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_3", language));

      // replaceAll reads the marker as a regex; the # markers hold no special characters, so they
      // match as written. #PBF# is a different token from #PBF_MIN# because of the closing #.
      ment = ment.replaceAll(getLocalizedString("interpretation_WT", language), String.format(Locale.getDefault(), "%.1f", WT));
      ment = ment.replaceAll(getLocalizedString("interpretation_IWT", language), String.format(Locale.getDefault(), "%.1f", IWT));
      ment = ment.replaceAll(getLocalizedString("interpretation_CBFM", language), String.format(Locale.getDefault(), "%.1f", abs(CBFM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_CSMM", language), String.format(Locale.getDefault(), "%.1f", abs(CSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_SMM", language), String.format(Locale.getDefault(), "%.1f", SMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_ISMM", language), String.format(Locale.getDefault(), "%.1f", ISMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_BFM", language), String.format(Locale.getDefault(), "%.1f", BFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_IBFM", language), String.format(Locale.getDefault(), "%.1f", IBFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF", language), String.format(Locale.getDefault(), "%.1f", PBF));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MIN", language), String.format(Locale.getDefault(), "%.1f", PBF_MIN));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MAX", language), String.format(Locale.getDefault(), "%.1f", PBF_MAX));
      ment = ment.replaceAll(getLocalizedString("interpretation_DSMM", language), String.format(Locale.getDefault(), "%.1f", abs(DSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_DBFM", language), String.format(Locale.getDefault(), "%.1f", abs(DBFM)));
    }
    else if(language.contains("en"))
    {
      // English: over, within or under from WT/IWT (0.85 to 1.15), SMM/ISMM (0.9 to 1.1) and
      // BFM/IBFM (0.8 to 1.6). MentSMM records the SMM and BFM bands as two digits (0 over, 1
      // within, 2 under) and chooses the advice put at #X6#.
      String over = "over";
      String within = "within";
      String under = "under";
      String also = "also ";
      ment += getLocalizedString("interpretation_ment_1", language);
      ment += getLocalizedString("interpretation_ment_2", language);
      ment += getLocalizedString("interpretation_ment_3", language);
      ment += getLocalizedString("interpretation_ment_4", language);
      ment += getLocalizedString("interpretation_ment_5", language);
      // The English pieces have no #X6#, so a slot for the advice is appended.
      ment += "#X6#";
      // For example, 70.0 kg against an ideal of 67.4 is 1.04, so within.
      if(WT/IWT > 1.15)
        ment = ment.replaceAll(x1, over);
      else if(WT/IWT > 0.85)
        ment = ment.replaceAll(x1, within);
      else
        ment = ment.replaceAll(x1, under);
      
      // The first digit is the SMM band.
      String MentSMM = "";
      if(SMM/ISMM > 1.1){ment = ment.replaceAll(x2, over); MentSMM ="0";}
      else if(SMM/ISMM > 0.9) {ment = ment.replaceAll(x2, within); MentSMM ="1";}
      else {ment = ment.replaceAll(x2, under); MentSMM ="2";}
      
      // The second digit is the BFM band; it fills #X4#, unlike the Korean use of that marker.
      if(BFM/IBFM > 1.6){ment = ment.replaceAll(x4, over); MentSMM += "0";}
      else if(BFM/IBFM > 0.8) {ment = ment.replaceAll(x4, within); MentSMM += "1";}
      else {ment = ment.replaceAll(x4, under); MentSMM += "2";}
      
      // "also" goes in when both bands are the same, for example both within.
      if(MentSMM.equals("00") || MentSMM.equals("11") || MentSMM.equals("22"))
        ment = ment.replaceAll(x3, also);
      else
        ment = ment.replaceAll(x3, "");
      
      // Here PBF equal to PBF_MIN counts as under.
      if(PBF_MAX < PBF)
        ment = ment.replaceAll(x5, over);
      else if(PBF_MIN < PBF)
        ment = ment.replaceAll(x5, within);
      else
        ment = ment.replaceAll(x5, under);
      
      // The advice strings hold #CSMM# and #CBFM#, filled by the number replacements below.
      String GMLB = "gain #CSMM# kg of Muscle Mass and lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String LB = "lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String MMLB = "maintain your Muscle Mass and lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String MMMB = "maintain your Muscle Mass and Body Fat Mass.";
      String GMMB = "gain #CSMM# kg of Muscle Mass and maintain your Body Fat Mass to better optimize your body composition.";
      String GM = "gain #CSMM# kg of Muscle Mass to better optimize your body composition.";
      
      // All nine band pairs have a case, so #X6# is always replaced.
      if(MentSMM.equals("00"))
        ment = ment.replaceAll(x6, LB);
      else if(MentSMM.equals("10"))
      {
        if(SMM/ISMM < 1)
          ment = ment.replaceAll(x6, GMLB);
        else
          ment = ment.replaceAll(x6, MMLB);
      }
      else if(MentSMM.equals("20"))
        ment = ment.replaceAll(x6, GMLB);
      else if(MentSMM.equals("01"))
      {
        // SMM over and BFM within: lose fat only when BFM is above its ideal.
        if(BFM/IBFM > 1)
          ment = ment.replaceAll(x6, MMLB);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("11"))
      {
        // Both within: the advice depends on which side of each ideal the values sit.
        if(SMM/ISMM < 1 && BFM/IBFM > 1)
          ment = ment.replaceAll(x6, GMLB);
        else if(SMM/ISMM < 1 && BFM/IBFM < 1)
          ment = ment.replaceAll(x6, GMMB);
        else if(SMM/ISMM > 1 && BFM/IBFM > 1)
          ment = ment.replaceAll(x6, MMLB);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("21"))
        ment = ment.replaceAll(x6, GMMB);
      else if(MentSMM.equals("02"))
        ment = ment.replaceAll(x6, MMMB);
      else if(MentSMM.equals("12"))
      {
        if(SMM/ISMM < 1)
          ment = ment.replaceAll(x6, GM);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("22"))
        ment = ment.replaceAll(x6, GM);
      
      // Cleared after use; the value is not read again.
      MentSMM = "";
      
      // These fill the markers left in the pieces and the advice.
      ment = ment.replaceAll(getLocalizedString("interpretation_WT", language), String.format(Locale.getDefault(), "%.1f", WT));
      ment = ment.replaceAll(getLocalizedString("interpretation_IWT", language), String.format(Locale.getDefault(), "%.1f", IWT));
      ment = ment.replaceAll(getLocalizedString("interpretation_CBFM", language), String.format(Locale.getDefault(), "%.1f", abs(CBFM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_CSMM", language), String.format(Locale.getDefault(), "%.1f", abs(CSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_SMM", language), String.format(Locale.getDefault(), "%.1f", SMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_ISMM", language), String.format(Locale.getDefault(), "%.1f", ISMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_BFM", language), String.format(Locale.getDefault(), "%.1f", BFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_IBFM", language), String.format(Locale.getDefault(), "%.1f", IBFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF", language), String.format(Locale.getDefault(), "%.1f", PBF));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MIN", language), String.format(Locale.getDefault(), "%.1f", PBF_MIN));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MAX", language), String.format(Locale.getDefault(), "%.1f", PBF_MAX));
      ment = ment.replaceAll(getLocalizedString("interpretation_DSMM", language), String.format(Locale.getDefault(), "%.1f", abs(DSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_DBFM", language), String.format(Locale.getDefault(), "%.1f", abs(DBFM)));

      // With pounds, "Muscle Mass" becomes the skeletal label from the table.
      if (!isMetric)
        ment = ment.replaceAll("Muscle Mass", getLocalizedString("interpretation_smm_us", language));
    }
    else if(language.contains("zh"))
    {
      // Chinese: like the Korean branch but with no Type phrases, since these templates hold no
      // #X4# or #X6#.
      ment += getLocalizedString("interpretation_ment_1", language);
      ment += getLocalizedString("interpretation_ment_2", language);
      ment += getLocalizedString("interpretation_ment_3", language);
      ment += getLocalizedString("interpretation_ment_4", language);
      ment += getLocalizedString("interpretation_ment_5", language);
      
      // The same sign rules as the Korean branch.
      if(CBFM < 0)
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_1", language));
      else if(CBFM > 0)
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_2", language));
      else
        ment = ment.replaceAll(x1, getLocalizedString("interpretation_CBFM_3", language));
      
      if(CSMM < 0)
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_1", language));
      else if(CSMM > 0)
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_2", language));
      else
        ment = ment.replaceAll(x2, getLocalizedString("interpretation_CSMM_3", language));
      
      if(DSMM > 0)
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_1", language));
      else if(DSMM < 0)
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_2", language));
      else
        ment = ment.replaceAll(x3, getLocalizedString("interpretation_DSMM_3", language));
      
      if(DBFM > 0)
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_1", language));
      else if(DBFM < 0)
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_2", language));
      else
        ment = ment.replaceAll(x5, getLocalizedString("interpretation_DBFM_3", language));
      
      // In range: #X7# is replaced together with the range word that follows it in the template,
      // so the phrase does not repeat it.
      if((PBF_MIN <= PBF) && (PBF_MAX > PBF)) {
        // Empty for languages whose PBF_1 phrase already fits after #X7#.
        String replaceStr = getLocalizedString("interpretation_PBF_replace", language);
        ment = ment.replaceAll(x7 + replaceStr, getLocalizedString("interpretation_PBF_1", language)); }
      else if(PBF_MIN > PBF)
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_2", language));
      else
        ment = ment.replaceAll(x7, getLocalizedString("interpretation_PBF_3", language));
      
      // Number markers are filled last, after every phrase is in place.
      ment = ment.replaceAll(getLocalizedString("interpretation_WT", language), String.format(Locale.getDefault(), "%.1f", WT));
      ment = ment.replaceAll(getLocalizedString("interpretation_IWT", language), String.format(Locale.getDefault(), "%.1f", IWT));
      ment = ment.replaceAll(getLocalizedString("interpretation_CBFM", language), String.format(Locale.getDefault(), "%.1f", abs(CBFM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_CSMM", language), String.format(Locale.getDefault(), "%.1f", abs(CSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_SMM", language), String.format(Locale.getDefault(), "%.1f", SMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_ISMM", language), String.format(Locale.getDefault(), "%.1f", ISMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_BFM", language), String.format(Locale.getDefault(), "%.1f", BFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_IBFM", language), String.format(Locale.getDefault(), "%.1f", IBFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF", language), String.format(Locale.getDefault(), "%.1f", PBF));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MIN", language), String.format(Locale.getDefault(), "%.1f", PBF_MIN));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MAX", language), String.format(Locale.getDefault(), "%.1f", PBF_MAX));
      ment = ment.replaceAll(getLocalizedString("interpretation_DSMM", language), String.format(Locale.getDefault(), "%.1f", abs(DSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_DBFM", language), String.format(Locale.getDefault(), "%.1f", abs(DBFM)));
    }
    else
    {
      // Any other language uses the English logic with the default table.
      String over = "over";
      String within = "within";
      String under = "under";
      String also = "also ";
      ment += getLocalizedString("interpretation_ment_1", language);
      ment += getLocalizedString("interpretation_ment_2", language);
      ment += getLocalizedString("interpretation_ment_3", language);
      ment += getLocalizedString("interpretation_ment_4", language);
      ment += getLocalizedString("interpretation_ment_5", language);
      // A slot for the advice is appended, as in the English branch.
      ment += "#X6#";
      if(WT/IWT > 1.15)
        ment = ment.replaceAll(x1, over);
      else if(WT/IWT > 0.85)
        ment = ment.replaceAll(x1, within);
      else
        ment = ment.replaceAll(x1, under);

      String MentSMM = "";
      if(SMM/ISMM > 1.1){ment = ment.replaceAll(x2, over); MentSMM ="0";}
      else if(SMM/ISMM > 0.9) {ment = ment.replaceAll(x2, within); MentSMM ="1";}
      else {ment = ment.replaceAll(x2, under); MentSMM ="2";}

      if(BFM/IBFM > 1.6){ment = ment.replaceAll(x4, over); MentSMM += "0";}
      else if(BFM/IBFM > 0.8) {ment = ment.replaceAll(x4, within); MentSMM += "1";}
      else {ment = ment.replaceAll(x4, under); MentSMM += "2";}

      if(MentSMM.equals("00") || MentSMM.equals("11") || MentSMM.equals("22"))
        ment = ment.replaceAll(x3, also);
      else
        ment = ment.replaceAll(x3, "");

      if(PBF_MAX < PBF)
        ment = ment.replaceAll(x5, over);
      else if(PBF_MIN < PBF)
        ment = ment.replaceAll(x5, within);
      else
        ment = ment.replaceAll(x5, under);

      String GMLB = "gain #CSMM# kg of Muscle Mass and lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String LB = "lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String MMLB = "maintain your Muscle Mass and lose #CBFM# kg of Body Fat Mass to better optimize your body composition.";
      String MMMB = "maintain your Muscle Mass and Body Fat Mass.";
      String GMMB = "gain #CSMM# kg of Muscle Mass and maintain your Body Fat Mass to better optimize your body composition.";
      String GM = "gain #CSMM# kg of Muscle Mass to better optimize your body composition.";

      // Same advice choice as the English branch.
      if(MentSMM.equals("00"))
        ment = ment.replaceAll(x6, LB);
      else if(MentSMM.equals("10"))
      {
        if(SMM/ISMM < 1)
          ment = ment.replaceAll(x6, GMLB);
        else
          ment = ment.replaceAll(x6, MMLB);
      }
      else if(MentSMM.equals("20"))
        ment = ment.replaceAll(x6, GMLB);
      else if(MentSMM.equals("01"))
      {
        if(BFM/IBFM > 1)
          ment = ment.replaceAll(x6, MMLB);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("11"))
      {
        if(SMM/ISMM < 1 && BFM/IBFM > 1)
          ment = ment.replaceAll(x6, GMLB);
        else if(SMM/ISMM < 1 && BFM/IBFM < 1)
          ment = ment.replaceAll(x6, GMMB);
        else if(SMM/ISMM > 1 && BFM/IBFM > 1)
          ment = ment.replaceAll(x6, MMLB);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("21"))
        ment = ment.replaceAll(x6, GMMB);
      else if(MentSMM.equals("02"))
        ment = ment.replaceAll(x6, MMMB);
      else if(MentSMM.equals("12"))
      {
        if(SMM/ISMM < 1)
          ment = ment.replaceAll(x6, GM);
        else
          ment = ment.replaceAll(x6, MMMB);
      }
      else if(MentSMM.equals("22"))
        ment = ment.replaceAll(x6, GM);

      MentSMM = "";

      // The advice and pieces carry the same markers as in English.
      ment = ment.replaceAll(getLocalizedString("interpretation_WT", language), String.format(Locale.getDefault(), "%.1f", WT));
      ment = ment.replaceAll(getLocalizedString("interpretation_IWT", language), String.format(Locale.getDefault(), "%.1f", IWT));
      ment = ment.replaceAll(getLocalizedString("interpretation_CBFM", language), String.format(Locale.getDefault(), "%.1f", abs(CBFM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_CSMM", language), String.format(Locale.getDefault(), "%.1f", abs(CSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_SMM", language), String.format(Locale.getDefault(), "%.1f", SMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_ISMM", language), String.format(Locale.getDefault(), "%.1f", ISMM));
      ment = ment.replaceAll(getLocalizedString("interpretation_BFM", language), String.format(Locale.getDefault(), "%.1f", BFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_IBFM", language), String.format(Locale.getDefault(), "%.1f", IBFM));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF", language), String.format(Locale.getDefault(), "%.1f", PBF));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MIN", language), String.format(Locale.getDefault(), "%.1f", PBF_MIN));
      ment = ment.replaceAll(getLocalizedString("interpretation_PBF_MAX", language), String.format(Locale.getDefault(), "%.1f", PBF_MAX));
      ment = ment.replaceAll(getLocalizedString("interpretation_DSMM", language), String.format(Locale.getDefault(), "%.1f", abs(DSMM)));
      ment = ment.replaceAll(getLocalizedString("interpretation_DBFM", language), String.format(Locale.getDefault(), "%.1f", abs(DBFM)));
    }

    //パーセントを含む場合, 別処理が必要
    ment = ment.replaceAll("#PERCENT#", "%");

    // Every "kg" becomes "lbs", including those inside the inserted phrases.
    if (!isMetric)
    {
      ment = ment.replaceAll("kg", "lbs");
    }

    // Newlines in the text are turned into <BR> by the caller.
    return ment;
  }

    /**
     * Returns the interpretation text for the given key in the given language.
     * Placeholder keys map to their token in every language; unknown keys give an empty string.
     */
    private String getLocalizedString(String requesringKey,String languageCode){
        // Stays empty when no branch matches the key.
        String returnString = "";



        // Marker keys are answered before the language check, so templates and replace calls
        // always share the same tokens.
        if(requesringKey.equals("interpretation_percent")){
            returnString = "%";
            return returnString;
        }else if(requesringKey.equals("interpretation_percent")){
            returnString = "%";
            return returnString;
        }else if(requesringKey.equals("interpretation_genter")){
            // A single letter, whatever the language.
            returnString = "M";
            return returnString;
        }else if(requesringKey.equals("interpretation_agecode0")){
            // Age codes are short tokens, not words.
            returnString = "age0";
            return returnString;
        }else if(requesringKey.equals("interpretation_agecode1")){
            returnString = "age1";
            return returnString;
        }else if(requesringKey.equals("interpretation_agecode2")){
            returnString = "age2";
            return returnString;
        }else if(requesringKey.equals("interpretation_agecode3")){
            returnString = "age3";
            return returnString;
        }else if(requesringKey.equals("interpretation_x1")){
            // The #X tokens are the slots GetInterpretationMent fills with phrases.
            returnString = "#X1#";
            return returnString;
        } else if(requesringKey.equals("interpretation_x2")){
            returnString = "#X2#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x3")){
            returnString = "#X3#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x4")){
            returnString = "#X4#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x5")){
            returnString = "#X5#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x6")){
            returnString = "#X6#";
            return returnString;
        }else if(requesringKey.equals("interpretation_x7")){
            returnString = "#X7#";
            return returnString;
        }else if(requesringKey.equals("interpretation_SMMMENT")){
            returnString = "#SMMMENT#";
            return returnString;
        }else if(requesringKey.equals("interpretation_BFMMENT")){
            returnString = "#BFMMENT#";
            return returnString;
        }else if(requesringKey.equals("interpretation_WT")){
            returnString = "#WT#";
            return returnString;
        }else if(requesringKey.equals("interpretation_IWT")){
            returnString = "#IWT#";
            return returnString;
        }else if(requesringKey.equals("interpretation_CBFM")){
            returnString = "#CBFM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_CSMM")){
            returnString = "#CSMM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_SMM")){
            returnString = "#SMM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_ISMM")){
            returnString = "#ISMM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_BFM")){
            returnString = "#BFM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_IBFM")){
            returnString = "#IBFM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_PBF")){
            returnString = "#PBF#";
            return returnString;
        }else if(requesringKey.equals("interpretation_PBF_MIN")){
            returnString = "#PBF_MIN#";
            return returnString;
        }else if(requesringKey.equals("interpretation_PBF_MAX")){
            returnString = "#PBF_MAX#";
            return returnString;
        }else if(requesringKey.equals("interpretation_DSMM")){
            returnString = "#DSMM#";
            return returnString;
        }else if(requesringKey.equals("interpretation_DBFM")){
            returnString = "#DBFM#";
            return returnString;
        }

        // Languages match by substring in the order ko, ja, Hant, zh, en, then a default table. A
        // locale string such as zh_TW_#Hant takes the Hant table because it is tested before zh.
        if(languageCode.contains("ko")){

            // Korean table.
            if(requesringKey.equals("interpretation_title")){
                returnString = "결과해설";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                // Each piece keeps its spacing and line breaks because the pieces are joined
                // directly.
                returnString = "회원님의 체중은 #WT#kg이며, 회원님의 신장에 적합한 표준 체중은 #IWT#kg입니다. ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "체지방을 #X1# 근육을 #X2# 균형적인 체성분 상태를 만들 수 있습니다.\n\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "근육량은 #SMM#kg으로 표준(#ISMM#kg)#X3##X4#\n\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "체지방량은 #BFM#kg이며, 표준(#IBFM#kg)#X5##X6#, ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "체지방률(#PBF##PERCENT#)은 표준 범위(#PBF_MIN#~#PBF_MAX##PERCENT#)#X7#";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "\n\n 세포외수분비는 몸의 50~70%는 수분으로 이루어져 있고 이 수분은 세포 안쪽의 수분과 바깥쪽의 수분으로 나뉩니다. 세포외수분비는 전체 체수분에 비한 세포외수분의 비율입니다. 건강한 사람은 세포외수분비가 일정하지만, 심장, 신장, 간 질환이 있거나 혹은 피로로 인해 신체의 리듬이 깨진 사람의 경우에는 세포외수분비가 증가하여 흔히 말하는 몸이 부은 상태가 될 수 있습니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "\n\n 다리근육량은 몸을 지탱하고 있는 다리근육의 무게입니다. 몸의 큰 근육 중 하나에 해당하기 때문에 다리근육량이 감소하면 전체 근육량에도 영향이 큽니다. 다리근육량은 나이가 들수록 감소하는 경향을 보이므로 규칙적인 운동을 통한 관리가 필요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "#CBFM#kg 줄이고";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "#CBFM#kg 늘리고";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "그대로 유지하고";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "그대로 유지하면";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "#CSMM#kg 늘리면";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "그대로 유지하면";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "보다 #DSMM#kg ";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "보다 #DSMM#kg ";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "과 같아";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "월등히 적으므로 근육을 늘리는 것이 매우 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "적으므로 근육을 늘리는 것이 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "조금 적으므로 근육을 늘리는 것이 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "조금 많은 표준이므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "조금 적은 표준이므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "표준이므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "조금 많으므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "많으므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "월등히 많으므로 근육의 유지가 중요합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "보다 #DBFM#kg ";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "보다 #DBFM#kg ";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "과 같아";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "월등히 적으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "적으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "조금 적으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "조금 많은 표준이며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "조금 적은 표준이며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "표준이며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "조금 많으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "많으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "월등히 많으며";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                returnString = "";
                return  returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "에 속합니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "보다 낮습니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "보다 높습니다.";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "";
                return returnString;
            }
        }else if(languageCode.contains("ja")){

            // Japanese table.
            if(requesringKey.equals("interpretation_title")){
                returnString = "結果解説";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "あなたの体重は#WT#kgで、あなたの身長に適切な標準体重は#IWT#kgです。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "体脂肪量を#X1#、筋肉量を#X2#均衡の取れた体成分状態になります。\n\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "骨格筋量は#SMM#kgで、標準(#ISMM#kg)#X3##X4#";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "体脂肪量は#BFM#kgで、標準(#IBFM#kg)#X5##X6#";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "体脂肪率(#PBF##PERCENT#)は標準範囲(#PBF_MIN#~#PBF_MAX##PERCENT#)#X7#";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "\n\n 体の50~70%は水分で構成されており、この水分は細胞内と細胞外の水分に分かれます。細胞外水分比は全体体水分に対する細胞外水分の割合です。健常人は細胞外水分比が一定ですが、心・腎・肝疾患を持っていたり、栄養状態が悪い場合、細胞外水分比が増加して体がむくむことがあります。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "\n\n 下半身筋肉量は体を支えている脚の筋肉量の重さです。体の大きい筋肉の一つでもあるため、下半身筋肉量が減少すると全体の筋肉量にも影響を及ぼします。下半身筋肉量は加齢によって減少する傾向があるため、定期的な運動による管理が必要です。";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "#CBFM#kg減らし";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "#CBFM#kg増やし";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "このまま維持し";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "このまま維持すると、";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "#CSMM#kg増やすと、";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "このまま維持すると、";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "より#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "より#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "と同じ";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "とても少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "やや少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "僅かに多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "僅かに少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "値で、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "やや多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "とても多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "より#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "より#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "と同じ";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "とても少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "やや少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "僅かに多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "僅かに少なく、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "値で、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "やや多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "とても多く、";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                returnString = "";
                return  returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "に該当します。";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "より低いです。";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "より高いです。";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "骨格筋量";
                return returnString;
            }
        }else if(languageCode.contains("Hant")){

            // Table for locale strings with the Hant script tag.
            if(requesringKey.equals("interpretation_title")){
                returnString = "结果项目解析";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "您的体重是#WT#kg。您的理想体重是#IWT#kg。 ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "肌肉量是#SMM#kg。#X3#。\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "您的体脂肪含量是#BFM#kg。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "#X5#。体脂百分比是#PBF##PERCENT#, #X7#正常范围(#PBF_MIN#~#PBF_MAX##PERCENT#)。\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "为了达到您的理想值, 应#X1#体脂肪含量, #X2#肌肉量。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "\n\n 身体的50~70%由水分构成， 水分又分为细胞内水分和细胞外水分。细胞外水分比率是身体总水分中细胞外水分所占的比例。  健康的人细胞外水分比率一般相对固定,但是有心脏、肾脏、肝脏疾病的患者则容易因为疲劳，身体规律紊乱而造成的细胞外水分比率增加，即我们常说的浮肿状态。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "\n\n 下肢肌肉量是支撑身体的腿部肌肉的重量。下肢肌肉属于身体大肌肉中的一项，因此下肢肌肉减少的话对整体肌肉量的影响也比较大。下肢肌肉量随着年龄的增长，有减少的趋势，因此需要通过有规律的运动进行管理。";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "减少#CBFM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "增加#CBFM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "增加#CSMM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "比您的理想肌肉量(#ISMM#kg)高#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "比您的理想肌肉量(#ISMM#kg)低#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "与您的理想肌肉量(#ISMM#kg)相同";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "特别低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "偏低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "高于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "低于正常范围";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "偏高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "特别高";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "比您的理想脂肪量(#IBFM#kg)高#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "比您的理想脂肪量(#IBFM#kg)低#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "与您的理想脂肪量(#IBFM#kg)相同";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "特别低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "偏低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "高于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "低于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "偏高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "非常高";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                returnString = "正常范围";
                return  returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "在正常范围内";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "低于";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "高于";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "骨骼肌质量";
                return returnString;
            }
        }else if(languageCode.contains("zh")){

            // Table for other zh locale strings.
            if(requesringKey.equals("interpretation_title")){
                returnString = "结果项目解析";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "您的体重是#WT#kg。您的理想体重是#IWT#kg。 ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "肌肉量是#SMM#kg。#X3#。\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "您的体脂肪含量是#BFM#kg。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "#X5#。体脂百分比是#PBF##PERCENT#, #X7#正常范围(#PBF_MIN#~#PBF_MAX##PERCENT#)。\n";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "为了达到您的理想值, 应#X1#体脂肪含量, #X2#肌肉量。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "\n\n 身体的50~70%由水分构成， 水分又分为细胞内水分和细胞外水分。细胞外水分比率是身体总水分中细胞外水分所占的比例。  健康的人细胞外水分比率一般相对固定,但是有心脏、肾脏、肝脏疾病的患者则容易因为疲劳，身体规律紊乱而造成的细胞外水分比率增加，即我们常说的浮肿状态。";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "\n\n 下肢肌肉量是支撑身体的腿部肌肉的重量。下肢肌肉属于身体大肌肉中的一项，因此下肢肌肉减少的话对整体肌肉量的影响也比较大。下肢肌肉量随着年龄的增长，有减少的趋势，因此需要通过有规律的运动进行管理。";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "减少#CBFM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "增加#CBFM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "增加#CSMM#kg的";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "维持";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "比您的理想肌肉量(#ISMM#kg)高#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "比您的理想肌肉量(#ISMM#kg)低#DSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "与您的理想肌肉量(#ISMM#kg)相同";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "特别低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "偏低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "高于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "低于正常范围";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "偏高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "特别高";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "比您的理想脂肪量(#IBFM#kg)高#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "比您的理想脂肪量(#IBFM#kg)低#DBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "与您的理想脂肪量(#IBFM#kg)相同";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "特别低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "偏低";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "高于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "低于正常标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "标准";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "偏高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "高";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "非常高";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                returnString = "正常范围";
                return  returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "在正常范围内";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "低于";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "高于";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "骨骼肌质量";
                return returnString;
            }
        }else if(languageCode.contains("en")){

            // English table.
            if(requesringKey.equals("interpretation_title")){
                returnString = "Interpretation";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                // The English pieces use #X1# to #X5# as over, within or under slots, not the
                // phrase keys.
                returnString = "Your weight is #WT#kg, which is #X1# the normal range for someone of your height and gender. ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "Your Muscle Mass (#SMM#kg) is #X2# the normal range and ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "your Body Fat Mass (#BFM#kg) is #X3##X4# the normal range.\n ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "Your Percent Body Fat (#PBF##PERCENT#) is #X5# the normal range (#PBF_MIN#~#PBF_MAX##PERCENT#). ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "Based on your results, InBody Clinical Team recommends that you ";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "Skeletal Muscle Mass";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "Human body is made 50~70% of water and this can be divided into water inside the cell and outside the celll. ECW ratio is the rate of extracellular water to total body water. Healthy people have a consistent ECW ratio. However, people with heart, kidney, or liver disease, or whose body rhythm is broken by fatigue, can have a higher ECW ratio, which is commonly called swelling.";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "Leg muscle mass if the weight of the muscle that supports the body. Leg muscle takes up a big part of the muscle, so decrease in leg muscle can influences the whole body muscle mass. Leg muscle tends to decrease by aging, so mangement by exercise is needed.";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "Decrease #CBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "Increase #CBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "Maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "If you maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "If you increase #CSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "If you maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "equal to";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "exceptionally lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "bit lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "higher end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "lower end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "normal";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "bit higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "exceptionally higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "#DBFM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "#DBFM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "equal to";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "exceptionally low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "a bit low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "higher end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "lower end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "normal";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "a bit higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "exceptionally high";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "belong to";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                return returnString;
            }
        }else{
            // Any language not matched above gets English texts.
            if(requesringKey.equals("interpretation_title")){
                returnString = "Interpretation";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_1")){
                returnString = "Your weight is #WT#kg, which is #X1# the normal range for someone of your height and gender. ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_2")){
                returnString = "Your Muscle Mass (#SMM#kg) is #X2# the normal range and ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_3")){
                returnString = "your Body Fat Mass (#BFM#kg) is #X3##X4# the normal range.\n ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_4")){
                returnString = "Your Percent Body Fat (#PBF##PERCENT#) is #X5# the normal range (#PBF_MIN#~#PBF_MAX##PERCENT#). ";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_5")){
                returnString = "Based on your results, InBody Clinical Team recommends that you ";
                return returnString;
            }else if(requesringKey.equals("interpretation_smm_us")){
                returnString = "Skeletal Muscle Mass";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_6")){
                returnString = "Human body is made 50~70% of water and this can be divided into water inside the cell and outside the celll. ECW ratio is the rate of extracellular water to total body water. Healthy people have a consistent ECW ratio. However, people with heart, kidney, or liver disease, or whose body rhythm is broken by fatigue, can have a higher ECW ratio, which is commonly called swelling.";
                return returnString;
            }else if(requesringKey.equals("interpretation_ment_7")){
                returnString = "Leg muscle mass if the weight of the muscle that supports the body. Leg muscle takes up a big part of the muscle, so decrease in leg muscle can influences the whole body muscle mass. Leg muscle tends to decrease by aging, so mangement by exercise is needed.";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_1")){
                returnString = "Decrease #CBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_2")){
                returnString = "Increase #CBFM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CBFM_3")){
                returnString = "Maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_1")){
                returnString = "If you maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_2")){
                returnString = "If you increase #CSMM#kg";
                return returnString;
            }else if(requesringKey.equals("interpretation_CSMM_3")){
                returnString = "If you maintain";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_1")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_2")){
                returnString = "#DSMM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DSMM_3")){
                returnString = "equal to";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_1")){
                returnString = "exceptionally lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_2")){
                returnString = "lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_3")){
                returnString = "bit lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_4")){
                returnString = "higher end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_5")){
                returnString = "lower end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_6")){
                returnString = "normal";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_7")){
                returnString = "bit higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_8")){
                returnString = "higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_plus_9")){
                returnString = "exceptionally higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_1")){
                returnString = "#DBFM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_2")){
                returnString = "#DBFM#kg than";
                return returnString;
            }else if(requesringKey.equals("interpretation_DBFM_3")){
                returnString = "equal to";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_1")){
                returnString = "exceptionally low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_2")){
                returnString = "low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_3")){
                returnString = "a bit low";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_4")){
                returnString = "higher end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_5")){
                returnString = "lower end of the normal range";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_6")){
                returnString = "normal";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_7")){
                returnString = "a bit higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_8")){
                returnString = "higher";
                return returnString;
            }else if(requesringKey.equals("interpretation_Type_minus_9")){
                returnString = "exceptionally high";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_1")){
                returnString = "belong to";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_2")){
                returnString = "lower than";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_3")){
                returnString = "higher than";
                return returnString;
            }else if(requesringKey.equals("interpretation_PBF_replace")){
                return returnString;
            }
        }


        // A key the matched table does not hold returns the empty string, so a replace with it
        // changes nothing useful.
        return returnString;
    }

    /**
     * Asks a remote service for a new image for the one name tested below. It posts JSON with type
     * A or B taken from the firmware string, reads the reply and downloads the file at its
     * DownloadUrl into m_FileBytes, setting size and block count. Any failure, another name or a
     * firmware string with neither marker returns false.
     */
    private boolean CheckFirmware() {
        try {
            // The request is a JSON POST that expects a JSON reply.
            URL url = new URL("https://appapi.vendor.example/main/CheckUpdateInBodyBand2New");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            JSONObject jsonObject = new JSONObject();
            // The version is always sent as "000".
            jsonObject.put("FirmwareVersion", "000");
            // "-A" wins when both markers are present; with neither, or any other name, no request
            // is sent.
            if (m_strFirmVer == null || !m_strDeviceName.contains("InBodyBand2") || !m_strFirmVer.toString().contains("-A")) {
                if (m_strFirmVer == null || !m_strDeviceName.contains("InBodyBand2") || !m_strFirmVer.toString().contains("-B")) {
                    return false;
                }
                jsonObject.put("Type", "B");
            } else {
                jsonObject.put("Type", "A");
            }
            // The request body is written before the reply is read.
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(jsonObject.toString());
            os.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            in.close();
            os.close();
            conn.disconnect();
            JSONObject jsonObject2 = new JSONObject(sb.toString());
            // IsSuccess false in the reply means no update; the image fields stay as they were.
            if (!jsonObject2.getBoolean("IsSuccess")) {
                return false;
            }
            // Data is itself a JSON string holding DownloadUrl.
            JSONObject data = new JSONObject(jsonObject2.getString("Data"));
            URL Dlurl = new URL(data.getString("DownloadUrl"));
            // downloadUrl returns null on a read error; the length access then throws and the
            // catch returns false.
            m_FileBytes = downloadUrl(Dlurl);
            m_nFileSize = m_FileBytes.length;
            // The block count rounds up: 40960 bytes give 320 blocks, 40961 give 321.
            m_nFileLoop = m_nFileSize / 128;
            if (m_nFileSize % 128 > 0) {
                m_nFileLoop++;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the whole stream in 4 KB chunks into memory; a read of 0 or -1 ends it. Returns null
     * on IOException.
     */
    private byte[] downloadUrl(URL toDownload) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (InputStream is = toDownload.openStream()) {
            byte[] buffer = new byte[4096];
            while (true) {
                int n = is.read(buffer);
                // A read returning 0 also ends the loop.
                if (n <= 0) {
                    break;
                } else {
                    outputStream.write(buffer, 0, n);
                }
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is closed by try-with-resources on both paths.
            return null;
        }
    }

    /**
     * Loads the image and sets size and block count. It returns false when no source matches the
     * name and no download succeeded.
     */
    private boolean ReadFile() throws IOException {
        // Without a local OTA file, a large image already loaded or a successful download is used as is
        if ((m_strOTAFilePath == null || "".equals(m_strOTAFilePath)) && (m_nFileSize > 300000 || CheckFirmware())) {
            return true;
        }
        // Sources in order: an explicit path, then bundled assets chosen by name and firmware
        // marker.
        InputStream in = null;
        // An explicit path is used before any asset.
        if (m_strOTAFilePath != null && !"".equals(m_strOTAFilePath)) {
            File otafile = new File(m_strOTAFilePath);
            in = new FileInputStream(otafile);
            // The path is cleared once the file is open, so the next upload without a new path
            // does not reuse it.
            m_strOTAFilePath = "";
        } else if (m_strDeviceName.contains("InBodyBand2") && m_strFirmVer.toString().contains("-A")) {
            in = m_Context.getAssets().open("InBand2MS-A.bin");
        } else if (m_strDeviceName.contains("InBodyBand2")) {
            in = m_Context.getAssets().open("InBand2MS-B.bin");
        } else if (m_strDeviceName.contains("InBodyBand")) {
            in = m_Context.getAssets().open("InBandMS-A.bin");
        } else if (m_strDeviceName.contains("InLab2")) {
            in = m_Context.getAssets().open("InLab2MS-A.bin");
        }
        // No source for this name: the upload stops at A0.
        if (in == null) {
            return false;
        }
        // The size comes from available(), which file and asset streams report as the bytes left.
        m_nFileSize = in.available();
        m_nFileLoop = m_nFileSize / 128;
        if (m_nFileSize % 128 > 0) {
            m_nFileLoop++;
        }
        // The array is sized to the image and filled by a single read.
        m_FileBytes = new byte[m_nFileSize];
        in.read(m_FileBytes);
        in.close();
        return true;
    }

    // Packet: remaining block count as 8 zero-padded ASCII digits, then the current 128-byte firmware block
    private byte[] GetStringByte() {
        // 8 count bytes plus 128 image bytes.
        byte[] buff = new byte[136];
        // The remaining count is taken before the index moves on: with 320 blocks the first packet
        // carries 00000320 and the last 00000001.
        byte[] byteNum = ((m_nFileLoop - m_nFileLoopIndex) + "").getBytes();
        // Padding with ASCII '0' so the count is right-aligned in eight digits.
        for (int i = 0; i <= 7; i++) {
            buff[i] = "0".getBytes()[0];
        }
        // The digits overwrite the right end of the padding; for example 320 fills positions 5-7.
        for (int i = 0; i < byteNum.length; i++) {
            buff[(8 - byteNum.length) + i] = byteNum[i];
        }
        // The last block is padded with zeros past the image end; 40961 bytes leave 127 zero bytes
        // in the block at index 320.
        for (int i = 0; i < buff.length - 8; i++) {
            if ((m_nFileLoopIndex * 128) + i < m_nFileSize) {
                buff[i + 8] = m_FileBytes[(m_nFileLoopIndex * 128) + i];
            }
        }
        return buff;
    }

    /**
     * Packs a caller's number and name for SC. Non-digits are stripped, a number over 14 digits
     * keeps its first 12, a name over 14 characters becomes its first 12 plus "..", and a missing
     * name becomes "CALL".
     */
    public void SendIncommingCall(String incomingNumber, String incomingContactName) {
        // A null number becomes empty, so only the separators and the name are sent.
        if (incomingNumber == null) {
            incomingNumber = "";
        }
        if (incomingContactName == null || "".equals(incomingContactName)) {
            incomingContactName = "CALL";
        }
        // For example, "+1 (555) 0100" becomes "15550100".
        String IncomingNumber = incomingNumber.replaceAll("[^0-9]", "");
        // Numbers of 13 or 14 digits are kept whole; longer ones are cut to 12.
        if (IncomingNumber.length() > 14) {
            IncomingNumber = IncomingNumber.substring(0, 12).trim();
        }
        // For example, a 15-character name keeps 12 characters and gains "..".
        if (incomingContactName.length() > 14) {
            incomingContactName = incomingContactName.substring(0, 12).trim() + "..";
        }
        byte[] buff = null;
        try {
            // Layout: digits as raw values, 27, name in UTF-16BE, 27
            byte[] bName = incomingContactName.getBytes("UTF-16BE");
            // Digits go first, then 0x1B, the name and another 0x1B.
            char[] bNumber = IncomingNumber.toCharArray();
            int nCnt = 0;
            buff = new byte[bNumber.length + bName.length + 2];
            for (int i = 0; i < bNumber.length; i++) {
                // Each digit is stored as its value 0-9, not as ASCII.
                buff[i] = (byte) Integer.parseInt(bNumber[i] + "");
            }
            // Index of the separator right after the digits.
            int nCnt2 = bNumber.length;
            buff[nCnt2] = 27;
            for (int i = 0; i < bName.length; i++) {
                buff[nCnt2 + 1 + i] = bName[i];
                nCnt = i;
            }
            // The closing separator comes after the last name byte.
            buff[nCnt2 + 1 + nCnt + 1] = 27;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The SC reply closes the connection.
        lastBuf = MakeSendCommand((byte) 'S', (byte) 'C', buff);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Packs number, name and message for SM, with the same number and name rules as
     * SendIncommingCall except that nothing is trimmed. The message has no length limit here.
     */
    public void SendSMS(String incomingNumber, String incomingContactName, String incomingMessage) {
        if (incomingNumber == null) {
            incomingNumber = "";
        }
        if (incomingContactName == null || "".equals(incomingContactName)) {
            incomingContactName = "CALL";
        }
        if (incomingMessage == null) {
            incomingMessage = "";
        }
        // Only digits are kept.
        String IncomingNumber = incomingNumber.replaceAll("[^0-9]", "");
        if (IncomingNumber.length() > 14) {
            IncomingNumber = IncomingNumber.substring(0, 12);
        }
        if (incomingContactName.length() > 14) {
            incomingContactName = incomingContactName.substring(0, 12) + "..";
        }
        byte[] buff = null;
        try {
            // Layout: digits as raw values, 27, name in UTF-16BE, 27, message char count, message in UTF-16BE
            char[] bNumber = IncomingNumber.toCharArray();
            byte[] bName = incomingContactName.getBytes("UTF-16BE");
            byte[] bMessage = incomingMessage.getBytes("UTF-16BE");
            // Three extra bytes: two separators and the message length.
            buff = new byte[bNumber.length + bName.length + bMessage.length + 3];
            for (int i = 0; i < bNumber.length; i++) {
                buff[i] = (byte) Integer.parseInt(bNumber[i] + "");
            }
            // Digits are stored as values 0-9.
            int nCnt = bNumber.length;
            buff[nCnt] = 27;
            int nLast = 0;
            for (int i = 0; i < bName.length; i++) {
                buff[nCnt + 1 + i] = bName[i];
                nLast = i;
            }
            // The name ends with 0x1B, like the call layout.
            buff[nCnt + 1 + nLast + 1] = 27;
            int nCnt2 = nCnt + 1 + nLast;
            // The message length counts UTF-16 units in one byte; for example "Hi" gives 2.
            buff[nCnt2 + 1 + 1] = (byte) (bMessage.length / 2);
            for (int i = 0; i < bMessage.length; i++) {
                buff[nCnt2 + 1 + 1 + 1 + i] = bMessage[i];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The SM reply closes the connection.
        lastBuf = MakeSendCommand((byte) 'S', (byte) 'M', buff);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Packs a notification for SN: two type bytes, the title in UTF-16BE, 0x1B, the message unit
     * count and the message.
     */
    public void SendSNS(int Type, String Title, String Msg) {
        // Type is split into high and low bytes: 0x0102 gives 1 and 2.
        int nType1 = (0xFF00 & Type) >> 8;
        int nType2 = Type & 0xFF;
        if (Title == null) {
            Title = "";
        }
        if (Msg == null) {
            Msg = "";
        }
        // Titles over 14 characters keep 12 plus "..".
        if (Title.length() > 14) {
            Title = Title.substring(0, 12).trim() + "..";
        }
        byte[] buff = null;
        try {
            // Layout: 2 type bytes, title in UTF-16BE, 27, message char count, message in UTF-16BE
            byte[] bName = Title.getBytes("UTF-16BE");
            byte[] bMessage = Msg.getBytes("UTF-16BE");
            // Four extra bytes: two type bytes, the separator and the count.
            buff = new byte[bName.length + bMessage.length + 2 + 2];
            buff[0] = (byte) nType1;
            buff[1] = (byte) nType2;
            System.arraycopy(bName, 0, buff, 2, bName.length);
            int nCnt2 = 2 + bName.length;
            buff[nCnt2] = 27;
            // The count is the number of UTF-16 units, stored in one byte.
            buff[nCnt2 + 1] = (byte) (bMessage.length / 2);
            for (int i = 0; i < bMessage.length; i++) {
                buff[nCnt2 + 1 + 1 + i] = bMessage[i];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The SN reply closes the connection.
        lastBuf = MakeSendCommand((byte) 'S', (byte) 'N', buff);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    /**
     * Gets every result passed on by CheckCondition, each built by MakeCallbackValue with JsonData
     * as a string, except CallbackStartEcgPpg, which gets null.
     */
    public interface BLECallback {
        /**
         * funcType 4: scan, connect, ready, disconnect and firmware-upload progress.
         */
        void CallbackConnectDisconnect(JSONObject jsonObject);

        void CallbackGetActivityData(JSONObject jsonObject);

        void CallbackGetBcaData(JSONObject jsonObject);

        void CallbackGetEcgRawData(JSONObject jsonObject);

        void CallbackGetEcgRawDataCnt(JSONObject jsonObject);

        void CallbackGetHRData(JSONObject jsonObject);

        void CallbackGetPPGHR(JSONObject jsonObject);

        void CallbackGetSleepData(JSONObject jsonObject);

        /**
         * funcType 1, called once per InitSDKWithCallback while no noti callback is set.
         */
        void CallbackInitSDK(JSONObject jsonObject);

        void CallbackRemoveDevice(JSONObject jsonObject);

        void CallbackSelectDevice(JSONObject jsonObject);

        void CallbackSetBand1Setting(JSONObject jsonObject);

        void CallbackSetBand2Setting(JSONObject jsonObject);

        void CallbackSetBandTimeAlarm(JSONObject jsonObject);

        void CallbackSetEZtraining(JSONObject jsonObject);

        void CallbackSetInBodyON(JSONObject jsonObject);

        void CallbackSetInBodyH20(JSONObject jsonObject);

        void CallbackSetMobileNumber(JSONObject jsonObject);

        void CallbackSetProfileSync(JSONObject jsonObject);

        void CallbackSetSync(JSONObject jsonObject);

        void CallbackSetWait(JSONObject jsonObject);

        void CallbackStartBandHRTest(JSONObject jsonObject);

        void CallbackStartBandInBodyTest(JSONObject jsonObject);

        /**
         * funcType 24; the argument is always null.
         */
        void CallbackStartEcgPpg(JSONObject jsonObject);
    }
}
