package com.calretix.inbodysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IB_BleManager
{
    private final IB_BTConnManager _BTManager = IB_BTConnManager.getInstance();
    private final IB_BleConnManager _BleManager = IB_BleConnManager.getInstance();
    private static BluetoothAdapter m_BluetoothAdapter;

    private static int m_nState;        //BLE State

    private static int m_nBattery = 0;                  //Get Device Battery
    private static String m_strDeviceAddress;           //Get Device Address
    private static StringBuilder m_strFirmVer;          //Get Device Firmware Version
    private static StringBuilder m_strFirmVerFull;      //Get Device Full Firmware Version
    private static StringBuilder m_strSerialNumber;     //Get Device Serial Number

    private static int m_nONLanguage;
    private static int m_nONUnit;
    private static int m_nONSound;

    private static String m_strDeviceName;      //DEVICE Name
    private static String m_strGender;
    private static int m_nAge;
    private static double m_dHeight;
    private static double m_dWeight;

    private static boolean m_bReady;
    private static boolean m_bCondition;

    private static boolean m_bSetSync;
    private static String m_strOTAFilePath;

    private static boolean SDK_bReceviedAK;

    private static int isAbnormal;
    private static byte[] lastBuf;

    private static boolean m_bDataClear;
    private static float m_nDataCnt;
    private static int offset = 0;
    private static byte[] resultString;
    private Context m_Context;

    private static int waitCnt = 0;
    private static Handler mHandler;
    private static Handler mHandlerComm;

    private static BluetoothDevice m_BluetoothDevice;

    private static BLENoyiCallback m_NotiCallback;


    private void SDK_Connect(final BluetoothDevice _Device) {
        if (m_BluetoothAdapter != null) {
            // With the adapter off, the adapter is enabled only when no notification callback is
            // set. The connect then runs after 1 s so the adapter has time to come up.
            if (!m_BluetoothAdapter.isEnabled()) {
                if (m_NotiCallback != null) {
                    Log.i("IB_BleManager", "Bluetooth is turn off");
                    m_nState = 0;
                } else {
                    Log.i("IB_BleManager", "Bluetooth is turn on");
                    m_BluetoothAdapter.enable();
                    mHandlerComm.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Connect(_Device);
                        }
                    }, 1000);
                }
            } else {
                Connect(_Device);
            }
        } else {
            Connect(_Device);
        }
    }

    private void Connect(final BluetoothDevice _Device) {
        // Receive state is reset on every connect, so data left over from an earlier session is
        // never appended to the new one.
        resultString = new byte[2048];
        offset = 0;
        // The name is matched with contains first, then taken from the device's advertised name
        // when it has one. A short "InBodyH" name is mapped back to "InBodyH20" so the
        // classic-Bluetooth check below still matches.
        if (m_strDeviceName.contains("InBodyH20")) {
            if (_Device.getName() != null) {
                m_strDeviceName = _Device.getName();
            }
            if ("InBodyH".equals(m_strDeviceName)) {
                m_strDeviceName = "InBodyH20";
            }
        }
        // Only these two exact names use the classic Bluetooth manager. Every other name goes
        // through BLE, and Disconnect has to make the same choice.
        if (m_strDeviceName.equals("InBodyH20") || m_strDeviceName.equals("InLabActive")) {
            _BTManager.SetConnectCallback(CallbackBleConnManager);
            _BTManager.StartConnectWithCallback(m_strDeviceName, m_Context, m_BluetoothAdapter, _Device);
        } else {
            // Give up on a BLE connection that has not come up within 15 seconds
            mHandlerComm.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAbnormal = 4;
                    Disconnect();
                }
            }, 15000);
            _BleManager.SetConnectCallback(CallbackBleConnManager);
            String brand = Build.MANUFACTURER;
            // On Samsung devices from API 29 up, the connection goes through a scan first; all
            // other devices connect to the given device directly.
            if (Build.VERSION.SDK_INT >= 29 && "samsung".equals(brand.toLowerCase())) {
                _BleManager.StartScanConnectWithCallback(m_strDeviceName, m_Context, m_BluetoothAdapter, _Device);
            } else {
                _BleManager.StartConnectWithCallback(m_strDeviceName, m_Context, m_BluetoothAdapter, _Device);
            }
        }
        // The state is set to 3 (connecting) as soon as the connect is started, before any
        // callback arrives.
        m_nState = 3;
    }

    private void Disconnect() {
        // Removing every pending mHandlerComm task first keeps the 15 s connect timeout from
        // firing again after this disconnect.
        mHandlerComm.removeCallbacksAndMessages(null);
        if (m_strDeviceName.equals("InBodyH20") || m_strDeviceName.equals("InLabActive")) {
            _BTManager.SetConnectCallback(CallbackBleConnManager);
            _BTManager.StopConnectWithCallback();
        } else {
            _BleManager.SetConnectCallback(CallbackBleConnManager);
            _BleManager.StopConnectWithCallback();
        }
    }

    public JSONObject GetDeviceInfo() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("Firmware", m_strFirmVer);
            retVal.put("FirmwareFull", m_strFirmVerFull);
            retVal.put("SerialNumber", m_strSerialNumber);
            retVal.put("Battery", m_nBattery);
            retVal.put("UUID", m_strDeviceAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retVal;
    }


    public void SetSyncWithCallback() {
        m_bSetSync = true;
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x49, MakeAI(true));
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SetMobileNumberWithCallback(String _MobileNumber) {
        int ver = 0;
        String mSubVersionStringFull = "";
        try {
            // Both firmware strings must be longer than 11 characters. Otherwise the exception is
            // caught, ver stays 0, and the request is answered with "not supported".
            ver = Integer.parseInt(m_strFirmVer.substring(11));
            mSubVersionStringFull = m_strFirmVerFull.substring(11);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mobile number setting needs InBodyBand2 with a firmware number of 38 or higher and an
        // "N" in the full version suffix.
        if (ver >= 38 && mSubVersionStringFull.contains("N") && "InBodyBand2".equals(m_strDeviceName)) {
            lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x50, MakeAP(_MobileNumber));
            _BleManager.SendData(lastBuf, lastBuf.length);
        } else {
            CheckCondition(25, MakeCallbackValue(0, 0, "InBodyBand2 does NOT Support this function", "", m_nState, -1, "{\"IsComplete\":1}"));
        }
    }

    public void GetBcaDataWithCallback(Boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x43, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void GetHRDataWithCallback(Boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x53, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void GetActivityDataWithCallback(Boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x43, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void GetSleepDataWithCallback(Boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x53, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void StartBandInBodyTestWithCallback(double _ProPBF, double _ProWT, Boolean _IsGuestMode, Boolean _IsPBFMode) {
        byte[] mArr = new byte[12];
        if ("M".equals(m_strGender)) {
            mArr[0] = 1;
        } else {
            mArr[0] = 0;
        }
        mArr[1] = (byte) m_nAge;
        // Height is sent as tenths in two big-endian bytes: 172.5 cm gives 1725, so byte 2 is 6
        // and byte 3 is 189. Values of 6553.6 or more do not fit in two bytes and wrap.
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
            mArr[7] = 0x50;
        } else {
            mArr[7] = 0x4D;
        }
        // Same tenths encoding as height: a PBF of 23.4 becomes 234, sent as 0 then 234.
        mArr[8] = (byte) ((int) (_ProPBF * 10) / 256);
        mArr[9] = (byte) ((int) (_ProPBF * 10) % 256);
        mArr[10] = (byte) ((int) (_ProWT * 10) / 256);
        mArr[11] = (byte) ((int) (_ProWT * 10) % 256);
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x55, mArr);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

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
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x52, mArr);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SetProfileSyncWithCallback() {
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x49, MakeAI(false));
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void StartFirmwareUpgradeWithCallback(String _OTAFilePath) {
        m_strOTAFilePath = _OTAFilePath;
        lastBuf = MakeSendCommand((byte) 0x53, (byte) 0x56, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SetWaitWithCallback() {
        lastBuf = MakeSendCommand((byte) 0x41, (byte) 0x57, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SetBand1SettingWithCallback(byte[] _ReservedSetting, int _SettingMode) {
        lastBuf = MakeSendCommand((byte) 0x53, (byte) 0x53, _ReservedSetting);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SetBand2SettingWithCallback(byte[] _band2Setting, int _SettingMode) {
        if (_band2Setting == null) {
            // When no setting is given, this fixed default block is sent. Bytes 16 and 17 of any
            // block given here are read below, so a caller's array must hold at least 18 bytes.
            _band2Setting = new byte[]{39, 16, 1, 0, 0, 0, 0, 0, 0, 1, 9, 0, 17, 0, 1, -91, -4, -9, 0, 0, 20, 0, 8, 0, 1, 0, 0, 5, 3, 1, 1, 1, 1, 18, 33, 51, 68, 85, 1, 80, 1, 0, 0};
        }
        // Notification type is stored from bytes 16 and 17 before the setting is sent.
        IB_SDKConst.SetNotiTYPE(_band2Setting[16], _band2Setting[17], m_Context, "InBodyBand2");
        lastBuf = MakeSendCommand((byte) 0x53, (byte) 0x45, _band2Setting);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SetBandTimeAlarmWithCallback(byte[] _TimeAlarm, int _SettingMode) {
        lastBuf = MakeSendCommand((byte) 0x53, (byte) 0x41, _TimeAlarm);
        _BleManager.SendData(lastBuf, lastBuf.length);

    }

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

    public void SetInBodyONWithCallback(int _Language, int _Unit, int _Sound) {
        m_nONLanguage = _Language;
        m_nONUnit = _Unit;
        m_nONSound = _Sound;
    }

    public boolean CheckBluetoothState() {
        return m_bReady;
    }

    public int GetConnectionState() {
        return m_nState;
    }

    public void SetBandFactoryReset() {
        lastBuf = MakeSendCommand((byte) 0x55, (byte) 0x42, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
        // The disconnect is delayed by 100 ms so the reset command can be sent before the link
        // closes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Disconnect();
            }
        }, 100);
    }

    public void GetPPGHRWithCallback(boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x50, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void GetEcgRawDataCntWithCallback(boolean _ClearData) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x54, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void GetEcgRawDataWithCallback(boolean _ClearData, int Index) {
        m_bDataClear = _ClearData;
        m_nDataCnt = 0;
        // Index is sent as a single byte, so only values 0 to 255 arrive unchanged.
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x4D, new byte[]{0, (byte) Index});
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void StartEcgPpgWithCallback(int second) {
        m_bDataClear = false;
        m_nDataCnt = 0;
        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x5A, null);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    ConnectCallback CallbackBleConnManager = new ConnectCallback() {
        @Override
        public void CallbackStartConnect(JSONObject retVal) {
            try {
                m_nState = retVal.getInt("BleState");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (m_nState == 3) {
                if (m_BluetoothDevice != null) {
                    retVal = MakeCallbackValue(1, 0, "Connecting...", "Connecting Previous " + m_strDeviceName + "...", m_nState, 2, "");
                } else {
                    retVal = MakeCallbackValue(1, 0, "Connecting...", m_strDeviceName + " Connecting...", m_nState, -1, "");
                }
            }
            // m_bCondition is held true only for the duration of CheckCondition, so this report is
            // allowed through.
            SDK_bReceviedAK = false;
            m_bCondition = true;
            CheckCondition(4, retVal);
            m_bCondition = false;
        }

        @Override
        public void CallbackStopConnect(JSONObject retVal) {
            Log.i("IB_BleManager", "BleCallbackStopConnect");
            mHandlerComm.removeCallbacksAndMessages(null);
            int Status = 0;
            try {
                Status = retVal.getInt("Status");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // isAbnormal is cleared on every abnormal branch, so a reason is reported only once. A
            // BLE status of -999 is reported the same way as the connect timeout.
            m_nState = 0;

            // Map the reason for the disconnect to the error code reported to the caller
            if (isAbnormal == 1) {
                isAbnormal = 0;
                retVal = MakeCallbackValue(0, -3, m_strDeviceName + " Disconnected", m_strDeviceName + " Abnormal Timeout Disconnected", m_nState, -1, "");
            } else if (isAbnormal == 2 || isAbnormal == 3) {
                isAbnormal = 0;
                retVal = MakeCallbackValue(0, -1, m_strDeviceName + " Disconnected", m_strDeviceName + " Timeout Disconnected", m_nState, -1, "");
            } else if (isAbnormal == 4 || Status == -999) {
                isAbnormal = 0;
                retVal = MakeCallbackValue(0, -9, m_strDeviceName + " Disconnected", m_strDeviceName + " Can not found, Disconnected", m_nState, -1, "");
            } else if (Status != 0) {
                retVal = MakeCallbackValue(0, Status, m_strDeviceName + " Disconnected", m_strDeviceName + " Abnormal Disconnected with BLE Errorcode", m_nState, -1, "");
            } else {
                retVal = MakeCallbackValue(1, 0, m_strDeviceName + " Disconnected", m_strDeviceName + " Disconnected", m_nState, -1, "");
            }
            m_bCondition = true;
            CheckCondition(4, retVal);
            m_bCondition = false;
            if (m_NotiCallback != null) {
                m_NotiCallback.CallbackNoti(retVal);
            }
        }

        @Override
        public void CallbackDataReceived(byte[] readBuf, int length) {
            ReceiveData(readBuf, length);
        }

        @Override
        public void CallbackServicesDiscovered(final boolean classsic) {
            // The first command is sent 500 ms after service discovery. H20 devices get the
            // profile over the same transport that discovered the services.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (m_strDeviceName.contains("InBodyH20")) {
                        lastBuf = MakeSendCommand((byte) 0x48, (byte) 0x43, MakeHC(m_strGender, m_dHeight, m_nAge));
                        if (classsic) {
                            _BTManager.SendData(lastBuf);
                        } else {
                            _BleManager.SendData(lastBuf, lastBuf.length);
                        }
                    } else if (m_strDeviceName.contains("InBodyon")) {
                        lastBuf = new byte[]{0x02, 0x57, 0x0c, 0x0a, 0x41, 0x4b, 0x43, 0x03};
                        _BleManager.SendData(lastBuf, lastBuf.length);
                    } else {
                        lastBuf = new byte[]{0x02, 0x57, 0x0c, 0x0a, 0x41, 0x4b, 0x43, 0x03};
                    }
                }
            }, 500);
            // Discovery cancels the pending connect timeout and restarts the communication check
            // with a zero wait count.
            mHandlerComm.removeCallbacksAndMessages(null);
            waitCnt = 0;
            CheckComm();

        }

        @Override
        public void CallbackReconnect(boolean classsic) {
            waitCnt = 0;
            // A reconnect drops every pending delayed command and timeout on both handlers.
            mHandler.removeCallbacksAndMessages(null);
            mHandlerComm.removeCallbacksAndMessages(null);
        }
    };


    public interface ConnectCallback {
        /**
         * Both the classic and BLE connection managers report back through this interface.
         * classsic tells which transport raised the event.
         */
        void CallbackStartConnect(JSONObject retVal);

        void CallbackStopConnect(JSONObject retVal);

        void CallbackServicesDiscovered(boolean classsic);

        void CallbackReconnect(boolean classsic);

        void CallbackDataReceived(byte[] readBuf, int length);
    }
}
