/*
 * Receives every posted system notification and rebroadcasts its package, ticker, title and text
 * locally under the action Msg. Titled notifications from listed messaging, calendar, mail and
 * similar apps are also forwarded to a BLE device when their bit is set in the saved mask.
 * Forwarding starts only while the BLE manager is idle. NotiToDevice stores the type, title and
 * text in static fields, registers CallbackNotiManager and asks the manager to connect. When the
 * callback reports CONNECTED it sends the stored values, and it then clears SNS_TYPE so later
 * callbacks only unregister.
 */
package com.calretix.inbodyanp;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calretix.inbodysdk.IB_BleManager;
import com.calretix.inbodysdk.IB_SDKConst;

import org.json.JSONException;
import org.json.JSONObject;

public class IB_ANP_Notification extends NotificationListenerService {
    private static final String TAG = "IB_ANP";

    private final IB_BleManager _InBodyBLEManager = IB_BleManager.getInstance();
    /**
     * This bit mask of enabled sources is reread from IB_SDKConst for each titled notification
     * before CheckSSNS tests it.
     */
    private static int NotiType = -1;
    /**
     * It is static so the callback, which runs later, sees the pending type. A value of 0 means
     * nothing is waiting to be sent.
     */
    private static int SNS_TYPE;

    private static String m_strTitle;
    private static String m_strText;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn){

        String strPackageName = sbn.getPackageName();
        String strTicker = "";
        if(sbn.getNotification().tickerText !=null) {
            strTicker = sbn.getNotification().tickerText.toString();
        }

        Bundle extras = sbn.getNotification().extras;

        String strTitle = "";
        String strText = "";

        // If a title is not a CharSequence, the ClassCastException drops the notification
        // entirely, including the local broadcast.
        try{
            if ( extras != null ) {
                CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                strTitle = null == title ? null : title.toString();
            }
        } catch(ClassCastException e){
            return;
        }

        try{
            if ( extras != null ) {
                if(extras.getCharSequence(Notification.EXTRA_TEXT) != null){
                    strText = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                }
            }
        } catch(ClassCastException e){
            return;
        }

        Intent msgrcv = new Intent("Msg");
        msgrcv.putExtra("package", strPackageName);
        msgrcv.putExtra("ticker", strTicker);
        msgrcv.putExtra("title", strTitle);
        msgrcv.putExtra("text", strText);

        // Notifications with a null or empty title are broadcast locally but never forwarded.
        if(null != strTitle && !strTitle.isEmpty()) {

            NotiType = IB_SDKConst.GetNotiTYPE( this, "");

            // Branches are tried in order and the first match wins. A package whose bit is off
            // falls through to the later branches.
            if("com.kakao.talk".equals(strPackageName) && CheckSSNS(IB_SDKConst.SNS_KAKAOTALK)) {
                NotiToDevice(IB_SDKConst.SNS_KAKAOTALK, strTitle, strText);
            }else if("com.facebook.katana".equals(strPackageName) && CheckSSNS(IB_SDKConst.SNS_FACEBOOK)) {
                NotiToDevice(IB_SDKConst.SNS_FACEBOOK, strTitle, strText);
            }else if("com.facebook.orca".equals(strPackageName) && CheckSSNS(IB_SDKConst.SNS_FACEBOOK)) {
                NotiToDevice(IB_SDKConst.SNS_FACEBOOK, strTitle, strText);
            }else if("com.whatsapp".equals(strPackageName) && CheckSSNS(IB_SDKConst.SNS_WHATSAPP)) {
                NotiToDevice(IB_SDKConst.SNS_WHATSAPP, strTitle, strText);
            }else if("com.tencent.wechat".equals(strPackageName) && CheckSSNS(IB_SDKConst.SNS_WECHAT)) {
                NotiToDevice(IB_SDKConst.SNS_WECHAT, strTitle, strText);
            }else if("com.tencent.mm".equals(strPackageName) && CheckSSNS(IB_SDKConst.SNS_WECHAT)) {
                NotiToDevice(IB_SDKConst.SNS_WECHAT, strTitle, strText);
            }else if("com.nhn.android.band".equals(strPackageName) && CheckSSNS(IB_SDKConst.SNS_NAVERBAND)) {
                NotiToDevice(IB_SDKConst.SNS_NAVERBAND, strTitle, strText);
            }else if("com.twitter.android".equals(strPackageName) && CheckSSNS(IB_SDKConst.SNS_TWITTER)) {
                NotiToDevice(IB_SDKConst.SNS_TWITTER, strTitle, strText);
            }else if(strPackageName.contains("calendar") && CheckSSNS(IB_SDKConst.SNS_CALENDAR)) {
                NotiToDevice(IB_SDKConst.SNS_CALENDAR, strTitle, strText);
            }else if(strPackageName.contains("inbody") && CheckSSNS(IB_SDKConst.SNS_INBODY)) {
                NotiToDevice(IB_SDKConst.SNS_INBODY, strTitle, strText);
            }else if(strPackageName.contains("bodykey") && CheckSSNS(IB_SDKConst.SNS_BODYKEY)) {
                NotiToDevice(IB_SDKConst.SNS_BODYKEY, strTitle, strText);
            }else if(strPackageName.contains("instagram") && CheckSSNS(IB_SDKConst.SNS_INSTRAGRAM)) {
                NotiToDevice(IB_SDKConst.SNS_INSTRAGRAM, strTitle, strText);
            }else if((strPackageName.contains("mail") || strPackageName.contains("outlook")) && CheckSSNS(IB_SDKConst.SNS_MAIL)) {
                NotiToDevice(IB_SDKConst.SNS_MAIL, strTitle, strText);
            }else{
                Log.i(TAG, "IncomingSNS : "+strTitle+" skipped");
            }
        }

        // This runs whether or not anything was forwarded, so local receivers see every
        // notification that got past the casts.
        LocalBroadcastManager.getInstance(this).sendBroadcast(msgrcv);
    }

    private void NotiToDevice(int _SNS_TYPE, String title, String text){

        // If a connection is already in progress or open, the notification is dropped, not queued.
        if(_InBodyBLEManager.GetConnectionState() == IB_SDKConst.IDLE) {
            Log.i(TAG, "Send Notification");
            SNS_TYPE = _SNS_TYPE;
            m_strTitle = title;
            m_strText = text;
            IB_SDKConst.SetLastRunTime();
            // The callback is set before init and connect, so state reports caused by the connect
            // call can reach it.
            _InBodyBLEManager.SetNotiCallback(CallbackNotiManager);
            _InBodyBLEManager.InitSDKWithCallback("InBodyBand2", IB_ANP_Notification.this);
            _InBodyBLEManager.ConnectDisconnectWithCallback(false);
        }
    }

    private boolean CheckSSNS(int SNS_TYPE){
        // Only the low 16 bits are compared. For example, NotiType 0x0005 with type 0x0004 gives
        // 0x0004 > 0, which is true, while type 0x0002 gives 0, which is false.
        return (NotiType & SNS_TYPE & 0xffff) > 0;
    }

    IB_BleManager.BLENotiCallback CallbackNotiManager = new IB_BleManager.BLENotiCallback() {
        @Override
        public void CallbackNoti(JSONObject retVal) {
            Log.i(TAG, "CallbackNotiManager was called : " + retVal);
            // SNS_TYPE 0 means the pending message was already handled, so this report only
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
                    _InBodyBLEManager.SendSNS(SNS_TYPE, m_strTitle, m_strText);
                    break;
                default:
                    break;
            }
            // It is cleared after every state, so a pending message gets one chance: any state
            // other than CONNECTED discards it.
            SNS_TYPE = 0;
        }
    };



}
