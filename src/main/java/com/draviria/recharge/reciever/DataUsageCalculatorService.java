/*
 * A started service whose worker thread, about once a second, reads the campaign JSON array from
 * UserSession, adds each listed package's new traffic bytes to its "data" counter and writes the
 * array back. The static volatile stopped flag is shared between the service callbacks and the
 * thread: onDestroy sets it, and the loop then exits and calls stopSelf. Setting resetBaseline
 * makes the next pass only record current byte counts, so traffic from before a start is not
 * counted.
 */
package com.draviria.recharge.reciever;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.IBinder;

import com.draviria.recharge.utils.DeviceUtils;
import com.draviria.recharge.utils.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUsageCalculatorService extends Service {

    public static volatile boolean stopped;
    private UsageMonitorThread monitorThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stopped = false;
        monitorThread = new UsageMonitorThread();
        monitorThread.resetBaseline = true;
        monitorThread.start();
    }

    /**
     * A dead worker is replaced with a fresh one, while a live one is only asked to rebaseline on
     * its next pass. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!monitorThread.isAlive()) {
            stopped = false;
            monitorThread = new UsageMonitorThread();
            monitorThread.resetBaseline = true;
            monitorThread.start();
        } else if (monitorThread!= null) {
            monitorThread.resetBaseline = true;
        }
        return START_STICKY;
    }

    /**
     * Worked example for an entry with last_data_count 500 and data 1000: a reading of 800 gives
     * data 1300. A reading of 200, lower than the last as after the system counters reset, adds
     * all 200 for 1200. An equal reading changes nothing. Whenever the package is found, its
     * reading becomes the new last_data_count.
     */
    public void updateUsage(Context context, boolean resetBaseline) throws JSONException {
        UserSession userSession = new UserSession(context);
        String dataUsageJson = userSession.getCampaignData();
        JSONArray jsonArray = new JSONArray(dataUsageJson);

        // An array with no entries past the first asks the service to stop, but the current pass
        // still runs and saves.
        if(jsonArray.length()<=1) {
            stopSelf();
        }
        // the first entry is skipped
        for(int i = 1; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            long totaldata = getPackageTraffic(context, jsonObject.optString("packageName"));
            if (totaldata != -1) {
                // getLong throws when a key is missing, which aborts the pass before anything is
                // saved; the worker catches it and retries a second later.
                long last_data_count = jsonObject.getLong("last_data_count");
                long data = jsonObject.getLong("data");
                if(!resetBaseline) {
                    if (totaldata < last_data_count) {
                        jsonObject.put("data", data + totaldata);
                    } else if (totaldata > last_data_count) {
                        jsonObject.put("data", data + (totaldata - last_data_count));
                    }
                }
                jsonObject.put("last_data_count", totaldata );
            } else {
                // An uninstalled package keeps its counters and is only flagged with isApp 1.
                jsonObject.put("isApp", 1);
            }
        }
        userSession.setCampaignData(jsonArray.toString());
    }

    // received plus sent bytes of the package, -1 when it is not installed
    private long getPackageTraffic(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return TrafficStats.getUidRxBytes(info.uid) + TrafficStats.getUidTxBytes(info.uid);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
    }

    class UsageMonitorThread extends Thread {

        boolean resetBaseline;

        @Override
        public void run() {
            // With no connection and a recorded network type other than mobile, the worker ends
            // before its first pass and stops the service.
            if(!DeviceUtils.isNetworkConnected(DataUsageCalculatorService.this) && DeviceUtils.networkType != ConnectivityManager.TYPE_MOBILE) {
                stopped = true;
            }
            while (!stopped) {
                try {
                    updateUsage(DataUsageCalculatorService.this, resetBaseline);
                    // The flag is cleared only after a successful pass, so a pass that fails still
                    // rebaselines on the retry.
                    resetBaseline = false;
                    sleep(1000);
                }catch (Exception e) {
                    // a failed pass waits too, so it is not retried in a busy loop
                    try {
                        sleep(1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            DataUsageCalculatorService.this.stopSelf();
        }
    }

}
