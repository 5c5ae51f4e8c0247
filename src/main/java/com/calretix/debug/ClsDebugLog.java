/*
 * Collects timestamped debug messages in one in-memory string on a shared instance. getInstance
 * creates that instance on the first call with the context and activity given then, and ignores
 * the arguments of later calls. addDebugLog appends, initAllInfo clears and getDebugLog returns
 * the whole text.
 */
package com.calretix.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClsDebugLog {
    private Context mContext;
    private Activity mActivity;
    public static ClsDebugLog instance = null;
    private String m_strDebugLog = "";

    public static synchronized ClsDebugLog getInstance(Context context, Activity activity) {
        if (null == instance) {
            instance = new ClsDebugLog(context, activity);
        }
        return instance;
    }

    /**
     * With a null context both fields stay null. Because the constructor is public, other
     * instances can exist beside the shared one.
     */
    public ClsDebugLog(Context context, Activity activity) {
        if (context == null)
            return;

        this.mContext = context;
        this.mActivity = activity;
    }

    public void initAllInfo() {
        m_strDebugLog = "";
    }

    @SuppressLint("SimpleDateFormat")
    private String getNowDatetime() {
        String strNowDatetime = "";

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            strNowDatetime = df.format(new Date());
        } catch (Exception e) {
            strNowDatetime = "";
        }

        return strNowDatetime;
    }

    public void addDebugLog(String strLog) {
        // Entries are joined with no line break. Each starts with ### and a yyyy-MM-dd
        // HH:mm:ss.SSS timestamp, or with just ### and a space if formatting failed.
        m_strDebugLog += "###" + getNowDatetime() + " " + strLog;
    }

    public String getDebugLog() {
        return m_strDebugLog;
    }
}
