/*
 * Forwards incoming calls and SMS to a BLE device, gated by bits of the saved notification mask.
 * Each broadcast that has the call bit set replaces the single registered phone-state listener. On
 * a ringing state, that listener looks up the caller's contact name and starts a send. SMS parts
 * are joined into one text and sent unless a call is marked as ringing. NotiToDevice saves the
 * data in static fields and connects only while the manager is idle. CallbackNotiManager sends the
 * saved data once the state is CONNECTED.
 */
package com.calretix.inbodyanp;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calretix.inbodysdk.IB_BleManager;
import com.calretix.inbodysdk.IB_SDKConst;

import org.json.JSONException;
import org.json.JSONObject;

public class IB_ANP_ReceiverSMSCall extends BroadcastReceiver {
    private static final String TAG = "IB_ANP";
    private final IB_BleManager _InBodyBLEManager = IB_BleManager.getInstance();
    /**
     * Every listener compares against this static value, so the last seen call state survives
     * across receiver instances.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * It is true from RINGING until IDLE or OFFHOOK, and while it is true SMS broadcasts are
     * ignored.
     */
    private static boolean isIncoming = false;
    private static String m_strSender;
    private static String m_strSenderName;
    private static String m_strMessage;
    private static int SNS_TYPE;
    /**
     * It is kept static so a later broadcast can unregister the listener that an earlier one
     * registered.
     */
    private static PhoneStateListener m_PhoneListener;

    /**
     * Returns the display name of the first contact matching the number. It returns the number
     * itself when the cursor is null, nothing matches, or contacts permission is denied.
     */
    private String getContactName(Context context, String phoneNumber) {
        try{
            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor == null) {
                return phoneNumber;
            }

            String contactName = phoneNumber;
            if(cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if(!cursor.isClosed()) {
                cursor.close();
            }

            return contactName;
        }catch (SecurityException e){
            //Permission Denied
            return phoneNumber;
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The mask is read once per broadcast, and the call and SMS branches each test their own
        // bit of it.
        int NotiType = IB_SDKConst.GetNotiTYPE(context, "");

        if((NotiType & IB_SDKConst.INCOMMING_CALL & 0xffff) > 0){
            PhoneStateListener phoneListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Repeated reports of the same state are ignored, so one ring starts at most
                    // one send until the state changes.
                    if (lastState == state) {
                        return;
                    }

                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            // incoming call
                            isIncoming = true;
                            String strPhoneName = getContactName(context, incomingNumber);
                            Log.i(TAG, "IncomingCall : "+incomingNumber+","+strPhoneName);
                            // If the manager is busy the ring is not sent, yet lastState still
                            // becomes RINGING, so it is not retried while the phone keeps ringing.
                            NotiToDevice(IB_SDKConst.INCOMMING_CALL, incomingNumber, strPhoneName, "", context);
                            lastState = state;
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            // calling end or call exception occurred
                            isIncoming = false;
                            lastState = state;
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            // call start
                            isIncoming = false;
                            lastState = state;
                            break;
                        default:
                            lastState = state;
                            break;
                    }
                }
            };

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The listener of an earlier broadcast is removed first, so only one stays
                // registered.
                if (m_PhoneListener != null) {
                    telephonyManager.listen(m_PhoneListener, PhoneStateListener.LISTEN_NONE);
                }
                m_PhoneListener = phoneListener;
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }


        // This branch runs in the same broadcast as the call branch, but it acts only when the
        // action is SMS_RECEIVED.
        if(isIncoming == false && (NotiType & IB_SDKConst.INCOMMING_SMS & 0xffff) > 0) {
            if(IB_SDKConst.SMS_RECEIVED.equals(intent.getAction())){
                Bundle bundle = intent.getExtras();
                if(bundle != null)
                {
                    // A long SMS arrives as several PDUs whose bodies are joined in order. For
                    // example, parts "Hel" and "lo" give "Hello".
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if(pdus != null)
                    {
                        SmsMessage[] arrayMessages = new SmsMessage[pdus.length];
                        StringBuilder sbMessage = new StringBuilder();

                        for(int i=0;i<pdus.length;i++)
                        {
                            arrayMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            sbMessage.append(arrayMessages[i].getMessageBody());
                        }

                        if(arrayMessages.length > -1)
                        {
                            // The sender address is taken from the first PDU only.
                            String strSenderPhoneNum = arrayMessages[0].getOriginatingAddress();
                            String strMessage = sbMessage.toString();
                            String strSenderName = getContactName(context, strSenderPhoneNum);
                            Log.i(TAG, "IncomingSMS : "+strSenderPhoneNum+","+strMessage+","+strSenderName);
                            NotiToDevice(IB_SDKConst.INCOMMING_SMS, strSenderPhoneNum, strSenderName, strMessage, context);
                        }
                    }
                }
            }
        }
    }

    private void NotiToDevice(int _SNS_TYPE, String sender, String senderName, String message, Context context){
        // When a connection is already active, the call or SMS is dropped, not queued.
        if(_InBodyBLEManager.GetConnectionState() == IB_SDKConst.IDLE) {
            Log.i(TAG, "Send Notification");
            SNS_TYPE = _SNS_TYPE;
            m_strSender = sender;                                   // PhoneNumber
            m_strSenderName = senderName;                           // PhoneNumber Name
            m_strMessage = message;
            IB_SDKConst.SetLastRunTime();
            // The callback is registered before connecting, so state reports caused by the connect
            // call can reach it.
            _InBodyBLEManager.SetNotiCallback(CallbackNotiManager);
            _InBodyBLEManager.InitSDKWithCallback("InBodyBand2", context);
            _InBodyBLEManager.ConnectDisconnectWithCallback(false);
        }
    }

    IB_BleManager.BLENotiCallback CallbackNotiManager = new IB_BleManager.BLENotiCallback() {
        @Override
        public void CallbackNoti(JSONObject retVal) {
            Log.d(TAG, "CallbackNoti was called : " + retVal);
            // SNS_TYPE 0 means the pending call or SMS was already handled, so this report only
            // unregisters the callback.
            if(SNS_TYPE == 0){
                _InBodyBLEManager.SetNotiCallback(null);
                return;
            }
            int BleState = 0;

            try {
                // If BleState is missing or not an integer, the value stays 0 and is handled like
                // a reported state of 0.
                BleState = retVal.getInt("BleState");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (BleState) {
                case IB_SDKConst.IDLE:
                    _InBodyBLEManager.SetNotiCallback(null);
                    break;
                case IB_SDKConst.CONNECTED:
                    // The last-run time is refreshed again when the connection opens, not only
                    // when the send was requested.
                    IB_SDKConst.SetLastRunTime();
                    // Only the two types this receiver saves are sent, and any other SNS_TYPE
                    // sends nothing.
                    if(SNS_TYPE == IB_SDKConst.INCOMMING_CALL){
                        _InBodyBLEManager.SendIncommingCall(m_strSender, m_strSenderName);
                    }else if(SNS_TYPE == IB_SDKConst.INCOMMING_SMS){
                        _InBodyBLEManager.SendSMS(m_strSender, m_strSenderName, m_strMessage);
                    }
                    break;
                default:
                    break;
            }
            // It is cleared after every state, so any state other than CONNECTED discards the
            // pending call or SMS.
            SNS_TYPE = 0;
        }
    };

}
