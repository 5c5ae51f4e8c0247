/*
 * Holds the SDK's shared numeric codes and a small notification-type store built on
 * IB_PairedDeviceInfo. SetNotiTYPE packs two bytes into a 16-bit value and saves it in the paired
 * record found by device ID. GetNotiTYPE reads that value back, but returns 0 when called within
 * SEND_DELAY_ANP ms of the last SetLastRunTime call, or when the foreground package is this app or
 * contains certain substrings. lastRun is the only mutable state; it is static, so it is shared by
 * every caller in the process.
 */
package com.calretix.inbodysdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.util.Calendar;
import java.util.UUID;

public class IB_SDKConst {

    /**
     * Log tag used by the Log.i calls in this class.
     */
    public static final String TAG = "IB_BleManager";

    /**
     * The Android telephony broadcast action string for an incoming SMS.
     */
    public static final String SMS_RECEIVED =
            "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Durations in milliseconds; SEND_DELAY_ANP is compared with a millisecond difference in
     * GetNotiTYPE.
     */
    public static final int SCAN_PERIOD = 3000;
    public static final int SEND_DELAY_15S = 15000;
    public static final int SEND_DELAY_3S = 3000;
    public static final int SEND_DELAY_2S = 2000;
    public static final int SEND_DELAY_1S = 1000;
    public static final int SEND_DELAY_500ms = 500;
    public static final int SEND_DELAY_100ms = 100;
    public static final int SEND_DELAY_ANP = 7000;
    /**
     * Connection states 0..7. Values overlap other groups: 0 is also NONE, FAIL, OFF, KG and
     * STATE_NONE. A code's meaning therefore depends on which group the caller expects.
     */
    public static final int IDLE = 0;
    public static final int SCANNING = 1;
    public static final int CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int STOPSCANN = 4;
    public static final int UPGRADING = 5;
    public static final int UPGRADED = 6;
    public static final int DISCONNECTED = 7;

    /**
     * NONE is 0 and the rest are negative, -1 to -10. TIMEOUT (-1) shares its value with
     * CONTEXT_NULL.
     */
    public static final int NONE = 0;
    public static final int TIMEOUT = -1;
    public static final int TRYAGAIN = -2;
    public static final int ABNORMALTIMEOUT = -3;
    public static final int NODEVICE = -4;
    public static final int MULTIDEVICE = -5;
    public static final int READY = -6;
    public static final int CANCEL = -7;
    public static final int COMPLETE = -8;
    public static final int NODEVICETIMEOUT = -9;
    public static final int WEIGHTCHECK = -10;

    /**
     * Result codes 0..3.
     */
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;
    public static final int PAIRED = 2;
    public static final int NOTPAIRED = 3;

    public static final int ON = 1;
    public static final int OFF = 0;

    /**
     * Weight unit selector: KG is 0, POUND is 1.
     */
    public static final int POUND = 1;
    public static final int KG = 0;

    /**
     * Exercise codes fall in blocks of three starting at 1, 17, 33 and 49, which are 16 apart. For
     * example, ET_WallSit 35 gives (35-1)/16 = 2 for the block and (35-1)%16 = 2 for the position.
     */
    public static final int ET_BenchPress = 1;
    public static final int ET_KettleBelling = 2;
    public static final int ET_ShoulderPress = 3;

    public static final int ET_Crunch = 17;
    public static final int ET_Plank = 18;
    public static final int ET_DeadLift = 19;

    public static final int ET_Squat = 33;
    public static final int ET_Lunge = 34;
    public static final int ET_WallSit = 35;

    public static final int ET_JumpingJack = 49;
    public static final int ET_Burpee = 50;
    public static final int ET_HipBridge = 51;


    /**
     * These phase codes 1..6 reuse the numbers of ET_BenchPress and its neighbours, so context
     * decides which set applies.
     */
    public static final int ET_Ready = 1;
    public static final int ET_Start = 2;
    public static final int ET_Count = 3;
    public static final int ET_Pause = 4;
    public static final int ET_Resume = 5;
    public static final int ET_Stop = 6;

    /**
     * Negative setup error codes; -1 and -2 also match TIMEOUT and TRYAGAIN.
     */
    public static final int CONTEXT_NULL = -1;
    public static final int BT_NOT_AVAILABLE = -2;
    public static final int BT_ADAPTER_NULL = -3;
    public static final int BT_AUTO_TURN_ON = -4;

    /**
     * The standard Bluetooth Serial Port Profile UUID.
     */
    public static final UUID MY_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");


    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0; // we're doing nothing
    public static final int STATE_LISTEN = 1; // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3; // now connected to a remote device

    /**
     * Single-bit flags within 16 bits. Low-byte flags (0x01..0x80) sit where SetNotiTYPE puts
     * value, and high-byte flags (0x0400..0x8000) sit where it puts index. They are combined with
     * | and tested with &.
     */
    public static final int SNS_KAKAOTALK = 0x80;
    public static final int SNS_FACEBOOK = 0x40;
    public static final int SNS_WHATSAPP = 0x20;
    public static final int SNS_WECHAT = 0x10;
    public static final int SNS_NAVERBAND = 0x04;
    public static final int SNS_TWITTER = 0x02;
    public static final int SNS_CALENDAR = 0x01;
    public static final int SNS_INBODY = 0x8000;
    public static final int SNS_BODYKEY = 0x4000;
    public static final int SNS_INSTRAGRAM = 0x0800;
    public static final int SNS_MAIL = 0x0400;
    public static final int INCOMMING_CALL = 0x2000;
    public static final int INCOMMING_SMS = 0x1000;


    public static void SetNotiTYPE(byte index, byte value, Context context, String DEVICE_NAME) {

        // Index goes to the high byte and value to the low byte. The masks undo sign extension of
        // negative bytes: index (byte)0x80 becomes 0xFFFF8000 after << 8 and then 0x8000 after &
        // 0xFF00. For example, index 0x30 (INCOMMING_CALL|INCOMMING_SMS shifted down) with value
        // 0x80 gives 0x3080.
        int noti = ((index << 8) & 0xFF00) | (value & 0x00FF);

        // Looked up by device ID. With no matching record nothing is saved, though the log line
        // still prints.
        IB_BTDeviceInfo device = IB_PairedDeviceInfo.getPairedDevice(context, DEVICE_NAME);

        if (null != device) {
            device.setNotiType(noti);
            // Re-saving replaces the stored record, keyed by its broadcast ID.
            IB_PairedDeviceInfo.savePairedDeviceInfoToFile(context, device);
        }

        Log.i(TAG, "Pref Write");
    }

    /**
     * Starts at 0, so on the first GetNotiTYPE call diff equals the current epoch milliseconds,
     * far above 7000, and no throttling happens.
     */
    private static long lastRun = 0;
    public static final int ISDEBUG = 4;

    /**
     * Any exception, including an empty task list at get(0), yields "". An empty result makes
     * GetNotiTYPE skip all its foreground checks.
     */
    private static String getTopAppPackageName(Context context) {
        String topAppPackageName = "";
        try {
            ActivityManager am =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != am) {
                ActivityManager.RunningTaskInfo topApp = am.getRunningTasks(1).get(0);
                topAppPackageName = topApp.topActivity.getPackageName();

            }
        } catch (Exception e) {
            e.printStackTrace();
            topAppPackageName = "";
        }

        return topAppPackageName;
    }


    /**
     * Returns "" if the package lookup throws.
     */
    private static String getThisAppPackageName(Context context) {
        String packageName = "";
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (null != packageInfo.packageName) {
            packageName = packageInfo.packageName;
        }

        return packageName;
    }

    public static int GetNotiTYPE(Context context, String DEVICE_NAME) {

        int NotiTYPE;

        // Only exactly "" is replaced; a null name passes through unchanged to the lookup.
        if (("").equals(DEVICE_NAME)) {
            DEVICE_NAME = "InBodyBand2";
        }

        String topApp = getTopAppPackageName(context);
        String thisApp = getThisAppPackageName(context);

        long now = Calendar.getInstance().getTimeInMillis();
        // For example, with lastRun at 10000 and now at 15000, diff is 5000, which is under 7000,
        // so 0 is returned. This check never updates lastRun; only SetLastRunTime does.
        long diff = now - lastRun;

        if (IB_SDKConst.SEND_DELAY_ANP > diff) {
            Log.i(TAG, "Continuous msg was canceled.");
            return 0;
        }

        // Each foreground test is a case-sensitive equality or substring check, and any match
        // returns 0 before the stored value is read.
        if (!("").equals(topApp) && topApp.equals(thisApp)) {
            Log.i(TAG, "Application is Top");
            return 0;
        }
        if (!("").equals(topApp) && topApp.contains("inbody")) {
            return 0;
        }
        if (!("").equals(topApp) && topApp.contains("bodykey")) {
            return 0;
        }
        if (!("").equals(topApp) && topApp.contains("amway")) {
            return 0;
        }

        // Falls back to 0 when no record matches the name.
        if (null == context) {
            NotiTYPE = 0;
        } else {
            IB_BTDeviceInfo device = IB_PairedDeviceInfo.getPairedDevice(context, DEVICE_NAME);

            if (null != device) {
                NotiTYPE = device.getNotiType();
            } else {
                NotiTYPE = 0;
            }
        }

        Log.i(TAG, "Pref Read : " + NotiTYPE);

        return NotiTYPE;
    }

    /**
     * Starts a new SEND_DELAY_ANP window during which GetNotiTYPE returns 0.
     */
    public static void SetLastRunTime() {
        lastRun = Calendar.getInstance().getTimeInMillis();
    }

}
