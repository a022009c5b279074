package com.draviria.recharge;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.draviria.recharge.utils.UserSession;

/**
 * Tracks the install task started from OfferDetailFragment: the task status is "start" while the
 * service runs and becomes "complete" once the task's package is installed, which ends the service.
 */
public class MyService extends Service {
    public static Intent runningIntent;
    private UserSession session;
    private BroadcastReceiver installReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        runningIntent = intent;
        session = new UserSession(this);
        session.setTaskStatus("start");
        if (installReceiver == null) {
            installReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
                    if (packageName != null && packageName.equals(session.getTaskPackage())) {
                        session.setTaskStatus("complete");
                        session.setTaskRunning(false);
                        stopSelf();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            registerReceiver(installReceiver, filter);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        runningIntent = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
