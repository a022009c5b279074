/*
 * Checks which offered apps are installed on the device and reports the matches. submitOffers
 * stores a list in a shared static field and posts one reusable task to a handler running on a
 * dedicated background thread. That task takes the current list and matches each offer's value
 * against the installed package names. It then hands the results to EventManager and clears the
 * list unless a newer list has replaced it. Writes to the shared list hold the class monitor.
 */
package com.nativex.monetization.smartoffers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.nativex.monetization.ads.AppContextHolder;
import com.nativex.monetization.events.EventManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartOffersManager 
{
    private static SmartOffersManager instance;

    private static HandlerThread thread;
    private static Handler handler;
    private static CheckInstalledTask checkInstalledTask;

    private static List<SmartOffer> offers;

    /**
     * The background thread must be started before the handler is built, because the handler needs
     * that thread's looper. The first getInstance call triggers this setup.
     */
    private SmartOffersManager() 
    {
        thread = new HandlerThread("SmartOffers-Thread");
        thread.start();
        handler = new Handler(thread.getLooper());

        checkInstalledTask = new CheckInstalledTask();
    }

    public static SmartOffersManager getInstance() 
    {
        if(instance == null) 
        {
            instance = new SmartOffersManager();
        }

        return instance;
    }

    public final void flush() 
    {
        EventManager.getInstance().flush();
    }

    /**
     * A null or empty list is dropped before anything is posted. A list submitted before the
     * queued task runs replaces the earlier list, so the earlier one is never checked.
     */
    public final void submitOffers(List<SmartOffer> pOffers) 
    {
        if(pOffers != null && pOffers.size() > 0) 
        {
            synchronized (SmartOffersManager.class) 
            {
                offers = pOffers;
            }
            handler.post(checkInstalledTask);
        }
    }

    private static class CheckInstalledTask implements Runnable 
    {
        @Override
        public void run() 
        {
            List<SmartOffer> pending = offers;
            // A run queued for a list that an earlier run already took finds nothing left to do.
            if (pending != null) 
            {
                SmartOffersManager.checkInstalledApps(pending);
            }
            // Cleared after the check so the processed list is not retained, unless a newer list
            // was submitted meanwhile.
            synchronized (SmartOffersManager.class) 
            {
                if (offers == pending) 
                {
                    offers = null;
                }
            }
        }
    }

    /**
     * Nothing is reported when no application context is held. Only offers whose package is found
     * produce a result, so apps that are not installed are left out. For example, offers for two
     * packages of which one is installed yield one result, with value true and that package's
     * firstInstallTime in milliseconds.
     */
    private static final void checkInstalledApps(List<SmartOffer> pOffers) 
    {
        Context context = AppContextHolder.getContext();
        if(context != null) 
        {
            PackageManager pm = context.getPackageManager();
            Map<String, PackageInfo> installed = new HashMap<String, PackageInfo>();
            List<OfferResult> results = new ArrayList<OfferResult>();

            try 
            {
                // grab all installed apps and store their package names
                for(PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_ACTIVITIES)) 
                {
                    if(pi.packageName != null) 
                    {
                        installed.put(pi.packageName, pi);
                    }
                }

                // search for smart offers in the installed list
                for (SmartOffer offer : pOffers) 
                {
                    OfferResult result = new OfferResult();
                    result.setId(offer.getId());
                    if (installed.containsKey(offer.getValue())) 
                    {
                        PackageInfo pi = installed.get(offer.getValue());
                        if (pi != null) 
                        {
                            result.setValue(true);
                            result.setFirstUtc(Long.toString(pi.firstInstallTime));
                        }
                        else 
                        {
                            result.setValue(false);
                        }
                        results.add(result);
                    }
                }

                if (results != null && results.size() > 0) 
                {
                    EventManager.getInstance().sendSmartOfferResults(results);
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
    }
}
