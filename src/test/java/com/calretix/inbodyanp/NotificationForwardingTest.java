/*
 * Sends events to the notification listener, the SMS/call receiver and the monitor service through
 * the framework, with a bonded band that TestDevice simulates. Each forwarding test sets the
 * watched types with watch and triggers an event. It then lets the band answer the SDK's GATT
 * connection and handshake through answer, and compares the frame the SDK wrote with one built
 * from bytes, frame and utf16.
 */
package com.calretix.inbodyanp;

import static com.calretix.inbodysdk.TestDevice.accept;
import static com.calretix.inbodysdk.TestDevice.ak;
import static com.calretix.inbodysdk.TestDevice.bond;
import static com.calretix.inbodysdk.TestDevice.bytes;
import static com.calretix.inbodysdk.TestDevice.frame;
import static com.calretix.inbodysdk.TestDevice.run;
import static com.calretix.inbodysdk.TestDevice.send;
import static com.calretix.inbodysdk.TestDevice.written;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import com.calretix.inbodysdk.IB_BleManager;
import com.calretix.inbodysdk.IB_SDKConst;
import com.calretix.inbodysdk.TestDevice;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.StreamSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The components Android starts: the notification listener, the SMS/call receiver and the monitor service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationForwardingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BluetoothDevice band;

    @Before
    public void setUp() throws Exception {
        TestDevice.resetSdk();
        // The receiver keeps its call state in statics, which are reset here so one test's call
        // state cannot reach the next.
        TestDevice.setStatic(IB_ANP_ReceiverSMSCall.class, "isIncoming", false);
        TestDevice.setStatic(IB_ANP_ReceiverSMSCall.class, "lastState", TelephonyManager.CALL_STATE_IDLE);
        band = bond("InBodyBand2", "00:11:22:33:44:55");
        IB_BleManager.getInstance().InitSDKWithCallback("InBodyBand2", context);
    }

    /** The paired band watches what the given type bits name. */
    private void watch(int type) {
        // The mask is split into its high and low byte; for example 0x0102 passes 0x01 and 0x02.
        IB_SDKConst.SetNotiTYPE((byte) (type >> 8), (byte) type, context, "InBodyBand2");
    }

    /** The band accepts the SDK's connection and answers its handshake. */
    private BluetoothGatt answer() {
        // The handshake reply is sent only after run lets the SDK's queued connection work proceed
        // on the simulated band.
        BluetoothGatt gatt = accept(band);
        run(500);
        send(gatt, frame('W', "AK", ak("B2SN0001", 80)));
        return gatt;
    }

    private static byte[] utf16(String text) {
        // Big-endian UTF-16 gives two bytes per character; for example "Hi" becomes 00 48 00 69.
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private void post(IB_ANP_Notification listener, String packageName, CharSequence title, CharSequence text) {
        Notification notification = new Notification.Builder(context, "chat")
                .setContentTitle(title).setContentText(text).setTicker("Ann: Hello").build();
        // The package name is passed both as package and as op package, and the listener is called
        // as the system would call it; run(0) then lets the work it queued run before the checks.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 1000, 1,
                notification, UserHandle.CURRENT, null, 0));
        run(0);
    }

    @Test
    public void watchedAppNotificationIsSentToTheBand() throws Exception {
        List<Intent> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("Msg"));
        IB_ANP_Notification listener = Robolectric.setupService(IB_ANP_Notification.class);

        // With only Facebook watched, a KakaoTalk notification opens no GATT, but the listener
        // still broadcasts its package and ticker on the local "Msg" action.
        watch(IB_SDKConst.SNS_FACEBOOK);
        post(listener, "com.kakao.talk", "Ann", "Hello");
        assertEquals(0, shadowOf(band).getBluetoothGatts().size());
        assertEquals("com.kakao.talk", local.get(0).getStringExtra("package"));
        assertEquals("Ann: Hello", local.get(0).getStringExtra("ticker"));

        watch(IB_SDKConst.SNS_KAKAOTALK);
        post(listener, "com.kakao.talk", "Ann", "Hello");
        BluetoothGatt gatt = answer();
        // The expected payload is the bytes 0 and 0x80, the title in UTF-16BE, then 0x1B and 5,
        // then the text in UTF-16BE.
        byte[] sns = frame('W', "SN", concat(bytes(0, 0x80), utf16("Ann"), bytes(0x1B, 5), utf16("Hello")));
        assertArrayEquals(sns, written(gatt));
        // After the band's SN reply, the SDK closes the GATT.
        send(gatt, frame('W', "SN"));
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("Hello", local.get(1).getStringExtra("text"));

        // Styled title and text, as messaging apps post them, are sent as their plain text.
        TestDevice.setStatic(IB_SDKConst.class, "lastRun", 0L);
        post(listener, "com.kakao.talk", new SpannableString("Ann"), new SpannableString("Hello"));
        // Two GATTs now exist: the closed one from the first forward and a new one for the styled
        // repeat.
        assertEquals(2, shadowOf(band).getBluetoothGatts().size());
        gatt = answer();
        assertArrayEquals(sns, written(gatt));
        send(gatt, frame('W', "SN"));

        // The notification callback is cleared: the app's own callback is answered again.
        TestDevice.Recorder recorder = new TestDevice.Recorder();
        IB_BleManager.getInstance().SetCallback(recorder.callback);
        IB_BleManager.getInstance().InitSDKWithCallback("InBodyBand2", context);
        assertEquals(1, recorder.names.size());
    }

    /** A GSM SMS-DELIVER PDU from 01012345678 saying "Hi". */
    private static final byte[] PDU = bytes(0x00, 0x04, 0x0B, 0x81, 0x10, 0x10, 0x32, 0x54, 0x76, 0xF8, 0x00, 0x00,
            0x42, 0x50, 0x60, 0x21, 0x43, 0x00, 0x00, 0x02, 0xC8, 0x34);

    @Test
    public void receivedSmsIsSentToTheBand() throws Exception {
        Intent sms = new Intent(IB_SDKConst.SMS_RECEIVED).putExtra("pdus", new Object[]{PDU}).putExtra("format", "3gpp");
        watch(IB_SDKConst.INCOMMING_CALL);
        context.sendBroadcast(sms);
        run(0);
        assertEquals(0, shadowOf(band).getBluetoothGatts().size());

        watch(IB_SDKConst.INCOMMING_SMS);
        context.sendBroadcast(sms);
        run(0);
        BluetoothGatt gatt = answer();
        // The sender's digits come first, one per byte, for example 0,1,0,1,2,3,4,5,6,7,8 for
        // 01012345678. After them come 0x1B, the sender in UTF-16BE, 0x1B, 2 and the message.
        assertArrayEquals(frame('W', "SM", concat(bytes(0, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0x1B), utf16("01012345678"),
                bytes(0x1B, 2), utf16("Hi"))), written(gatt));
        send(gatt, frame('W', "SM"));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void ringingCallIsSentToTheBand() throws Exception {
        watch(IB_SDKConst.INCOMMING_CALL);
        // The same broadcast is sent twice, so the listener count below shows whether the second
        // one added a listener.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        run(0);
        // Each broadcast replaces the receiver's call listener rather than adding one.
        Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
        listeners.setAccessible(true);
        Iterable<?> registered = (Iterable<?>) listeners.invoke(shadowOf(context.getSystemService(TelephonyManager.class)), PhoneStateListener.LISTEN_CALL_STATE);
        assertEquals(1, StreamSupport.stream(registered.spliterator(), false).count());
        shadowOf(context.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "0109876");
        run(0);
        BluetoothGatt gatt = answer();
        // The call frame uses the same layout as the SMS frame, with digits 0,1,0,9,8,7,6 for
        // 0109876, and ends with a lone 0x1B after the number.
        assertArrayEquals(frame('W', "SC", concat(bytes(0, 1, 0, 9, 8, 7, 6, 0x1B), utf16("0109876"), bytes(0x1B))), written(gatt));
    }

    @Test
    public void monitorServiceTogglesTheListenerAndAccessIsReadFromSettings() {
        ComponentName listener = new ComponentName(context, IB_ANP_Notification.class);
        PackageManager pm = context.getPackageManager();
        // With the listener reported as running in this process, the monitor service leaves its
        // component at the default state. With no running services, it enables the component.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = listener;
        running.pid = Process.myPid();
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        Robolectric.setupService(IB_ANP_NotificationMonitorService.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(listener));

        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        Robolectric.setupService(IB_ANP_NotificationMonitorService.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(listener));

        // HasNotificationAccess is false while the setting lists another app's listener and true
        // once it lists this listener's flattened component name.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "other.app/.Listener");
        assertFalse(IB_BleManager.getInstance().HasNotificationAccess());
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        assertTrue(IB_BleManager.getInstance().HasNotificationAccess());
    }
}
