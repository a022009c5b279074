/*
 * Static device and environment checks for Android: network connectivity, installed packages and
 * install dates, dp-to-pixel conversion, root and emulator heuristics, and hiding the soft
 * keyboard. The only shared state is networkType. Each isNetworkConnected call overwrites it with
 * the active network's type or -1, so its value is only current after such a call. The root and
 * emulator checks stop at the first positive signal.
 */
package com.draviria.recharge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtils {
    public static int networkType = ConnectivityManager.TYPE_WIFI; // a ConnectivityManager.TYPE_ value, -1 when offline

    public static boolean isNetworkConnected(Context cx) {
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, and a network that is still connecting counts
        // as connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = (info != null && info.isConnectedOrConnecting());
        if (connected) {
            networkType = info.getType();
        } else {
            networkType = -1;
        }
        return connected;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            // Only whether the lookup succeeds matters. The returned PackageInfo is discarded, and
            // only NameNotFoundException turns the answer false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static String getInstallDate(String pkgName, String format, Context context) {
        String dateStr = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            long firstInstallTime = info.firstInstallTime;
            Date d = new Date(firstInstallTime);
            DateFormat df = new SimpleDateFormat(format);
            dateStr = df.format(d);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateStr;
    }

    public static boolean isRooted() {
        String buildTags = Build.TAGS;
        // Checks run cheapest first and return on the first hit: build tags, then a known file,
        // then running which su in three command forms.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e1) {
            // ignore
        }

        return (canExecute("/system/xbin/which su")
                || canExecute("/system/bin/which su") || canExecute("which su"));
    }

    private static boolean canExecute(String command) {
        boolean retval = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // Only a zero exit status counts. A command that cannot start throws, the exception is
            // swallowed, and the result is false. The finally block destroys the process either
            // way.
            retval = process.waitFor() == 0;
        } catch (Exception e) {

        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return retval;
    }

    public static Boolean isEmulator(Context ctx) {
        // The result starts as true, so only a full pass through every check without a match
        // reports a real device. Any exception thrown inside, such as from the reflective property
        // reads, also yields true.
        Boolean ret = true;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if(getSystemProperty(SystemProperties,"ro.secure").equalsIgnoreCase("0")){
                ret=true;
            }else if(getSystemProperty(SystemProperties,"ro.kernel.qemu").equalsIgnoreCase("1")){
                ret=true;
            }else if(Build.PRODUCT.contains("sdk")){
                ret=true;
            }else if(Build.MODEL.contains("sdk")){
                ret=true;
            }else if((tm.getSimOperatorName() != null) && tm.getSimOperatorName().equals("Android")) {
                ret=true;
            }else if((tm.getNetworkOperatorName() != null) && tm.getNetworkOperatorName().equals("Android")) {
                ret=true;
            }else if(Build.BOARD.equals("unknown")) {
                ret=true;
            }else if(Build.BRAND.equals("generic")) {
                ret=true;
            }else if(Build.DEVICE.equals("generic")) {
                ret=true;
            }else if(Build.FINGERPRINT.equals("generic\u2020\u2020")) {
                ret=true;
            }else if(Build.HARDWARE.equals("goldfish")) {
                ret=true;
            }else if(Build.ID.equals("FRF91")) {
                ret=true;
            }else if(Build.MANUFACTURER.equals("FRF91")) {
                ret=true;
            }else if(Build.MODEL.equals("sdk")) {
                ret=true;
            }else if(Build.PRODUCT.equals("sdk")) {
                ret=true;
            }else if(Build.SERIAL.equals("null")){
                ret=true;
            }else if(Build.PRODUCT.equals("test-keys")){
                ret=true;
            }else if(Build.PRODUCT.equals("android-build")){
                ret=true;
            }else{
                ret=false;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            ret=true;
        }
        return ret;
    }

    public static String getSystemProperty (Class<?> SystemProperties, String key)
            throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException
    {
        // Calls SystemProperties.get(String) reflectively, since that class isn't public API. A
        // missing method or a failed call surfaces as one of the declared exceptions.
        return (String)SystemProperties.getMethod("get", String.class).invoke(SystemProperties ,key );
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing when the activity is null or no view has focus, because the window token
        // comes from the focused view.
        if (activity != null) {
            View pView = activity.getCurrentFocus();
            if (pView != null) {
                InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(pView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
