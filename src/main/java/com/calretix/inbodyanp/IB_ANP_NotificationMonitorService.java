/*
 * Keeps the notification listener component running. When this service is created, it checks
 * whether IB_ANP_Notification runs in this process and, if not, disables and re-enables that
 * component. START_STICKY asks the system to recreate the service after it is killed, which
 * repeats the check in onCreate. The service allows no binding.
 */
package com.calretix.inbodyanp;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class IB_ANP_NotificationMonitorService extends Service {
    private static final String TAG = "IB_ANP";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "NotificationMonitorService Create");
        EnsureCollectorRunning();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG,"OnStartCommand Called");
        return Service.START_STICKY;
    }

    private void EnsureCollectorRunning() {
        Log.i(TAG, "EnsureCollectorRunning Called");

        ComponentName collectorComponent = new ComponentName(this, IB_ANP_Notification.class);

        boolean collectorRunning = false;

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }

        // Integer.MAX_VALUE asks for all running services. On newer platforms the list may hold
        // only this app's own services.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null) {
            return;
        }

        for (ActivityManager.RunningServiceInfo service : runningServices) {
            if (service.service.equals(collectorComponent)) {
                // A match in another process does not count. Only a listener in this app's process
                // skips the toggle.
                if (service.pid == android.os.Process.myPid()) {
                    collectorRunning = true;
                }
            }
        }
        if (collectorRunning) {
            return;
        }
        ToggleNotificationListenerService();
    }

    private void ToggleNotificationListenerService() {
        Log.i(TAG, "ToggleNotificationListenerService Called");

        ComponentName thisComponent = new ComponentName(this, IB_ANP_Notification.class);
        PackageManager pm = getPackageManager();
        // The disable then enable pair changes the component's state so the system can bind the
        // listener again. DONT_KILL_APP keeps the app process alive while this happens.
        pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
