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
    private static int NotiType = -1;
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
                if(extras.getCharSequence("android.text") != null){
                    strText = extras.getCharSequence("android.text").toString();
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

        if(null != strTitle && !strTitle.isEmpty()) {

            NotiType = IB_SDKConst.GetNotiTYPE( this, "");

            if("com.kakao.talk".equals(strPackageName) && CheckSSNS(128)) {
                NotiToDevice(128, strTitle, strText);
            }else if("com.facebook.katana".equals(strPackageName) && CheckSSNS(64)) {
                NotiToDevice(64, strTitle, strText);
            }else if("com.facebook.orca".equals(strPackageName) && CheckSSNS(64)) {
                NotiToDevice(64, strTitle, strText);
            }else if("com.whatsapp".equals(strPackageName) && CheckSSNS(32)) {
                NotiToDevice(32, strTitle, strText);
            }else if("com.tencent.wechat".equals(strPackageName) && CheckSSNS(16)) {
                NotiToDevice(16, strTitle, strText);
            }else if("com.tencent.mm".equals(strPackageName) && CheckSSNS(16)) {
                NotiToDevice(16, strTitle, strText);
            }else if("com.nhn.android.band".equals(strPackageName) && CheckSSNS(4)) {
                NotiToDevice(4, strTitle, strText);
            }else if("com.twitter.android".equals(strPackageName) && CheckSSNS(2)) {
                NotiToDevice(2, strTitle, strText);
            }else if(strPackageName.contains("calendar") && CheckSSNS(1)) {
                NotiToDevice(1, strTitle, strText);
            }else if(strPackageName.contains("inbody") && CheckSSNS(32768)) {
                NotiToDevice(32768, strTitle, strText);
            }else if(strPackageName.contains("bodykey") && CheckSSNS(16384)) {
                NotiToDevice(16384, strTitle, strText);
            }else if(strPackageName.contains("instagram") && CheckSSNS(2048)) {
                NotiToDevice(2048, strTitle, strText);
            }else if((strPackageName.contains("mail") || strPackageName.contains("outlook")) && CheckSSNS(1024)) {
                NotiToDevice(1024, strTitle, strText);
            }else{
                Log.i(TAG, "IncomingSNS : "+strTitle+" skipped");
            }
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(msgrcv);
    }

    private void NotiToDevice(int _SNS_TYPE, String title, String text){

        if(_InBodyBLEManager.GetConnectionState() == 0) {
            Log.i(TAG, "Send Notification");
            SNS_TYPE = _SNS_TYPE;
            m_strTitle = title;
            m_strText = text;
            IB_SDKConst.SetLastRunTime();
            _InBodyBLEManager.SetNotiCallback(CallbackNotiManager);
            _InBodyBLEManager.InitSDKWithCallback("InBodyBand2", IB_ANP_Notification.this);
            _InBodyBLEManager.ConnectDisconnectWithCallback(false);
        }
    }

    private boolean CheckSSNS(int SNS_TYPE){
        return (NotiType & SNS_TYPE & 0xffff) > 0;
    }

    IB_BleManager.BLENoyiCallback CallbackNotiManager = new IB_BleManager.BLENoyiCallback() {
        @Override
        public void CallbackNoti(JSONObject retVal) {
            Log.i(TAG, "CallbackNotiManager was called : " + retVal);
            if(SNS_TYPE == 0){
                _InBodyBLEManager.SetNotiCallback(null);
                return;
            }
            int BleState = 0;

            try {
                BleState = retVal.getInt("BleState");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (BleState) {
                case 0:
                    _InBodyBLEManager.SetNotiCallback(null);
                    break;
                case 2:
                    _InBodyBLEManager.SendSNS(SNS_TYPE, m_strTitle, m_strText);
                    break;
                default:
                    break;
            }
            SNS_TYPE = 0;
        }
    };



}
