/*
 * Tests the free-data, sections, shops and deals tabs of the front page against the backend that
 * the base class starts. The AppTraffic shadow answers per-uid traffic queries from a static map,
 * so a test sets byte counts for the installed Quick Notes uid and the metering service reads
 * them. startNotesOffer installs the app, switches to mobile data, signs in and starts the offer
 * from its card; meter then drives the service to a baseline and a used amount, and the tests
 * reopen the main screen to see that usage uploaded and credited. Campaign state lives in
 * UserSession as a JSON array whose element 0 lists started keys and whose later elements hold
 * each campaign's counters.
 */
package com.draviria.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import com.draviria.recharge.reciever.DataUsageCalculatorService;
import com.draviria.recharge.utils.UserSession;

/** Issue 9: free data (tab 6), deal sections (tab 5), shops (tab 4) and the deals feed (tab 3). */
@Config(shadows = FreeDataTest.AppTraffic.class)
public class FreeDataTest extends AppTestBase {
    static final String NOTES = "com.example.notes";
    /**
     * Matches the uid given to the installed package, so the uid the service looks up for the
     * package is the one AppTraffic has counts for.
     */
    static final int NOTES_UID = 10123;

    /** Per-app traffic as the device counts it, so the metering service has something to read. */
    @Implements(TrafficStats.class)
    public static class AppTraffic {
        /**
         * Keyed by uid. A concurrent map lets the test thread change counts while other threads
         * read them.
         */
        static final ConcurrentHashMap<Integer, Long> bytes = new ConcurrentHashMap<Integer, Long>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // Received bytes come from the map; a uid with no entry reports -1, the platform's
            // value for an unsupported counter.
            Long value = bytes.get(uid);
            return value == null ? -1 : value;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Sent bytes are 0 for any counted uid, so an app's total traffic equals the received
            // count the test sets.
            return bytes.containsKey(uid) ? 0 : -1;
        }
    }

    @After
    public void stopMetering() {
        // The stop flag and the traffic map are static and outlive a test, so both are reset here
        // rather than per instance.
        DataUsageCalculatorService.stopped = true;
        AppTraffic.bytes.clear();
    }

    /**
     * Installs Quick Notes with NOTES_UID and a launcher activity with a MAIN/LAUNCHER filter, so
     * a launch intent for the package resolves and the start test can see the app open.
     */
    private void installNotes() {
        PackageInfo info = new PackageInfo();
        info.packageName = NOTES;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NOTES;
        info.applicationInfo.uid = NOTES_UID;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(NOTES, NOTES + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Selects the front-page tab of this title, as a tap on the tab strip does, and returns its page. */
    private Fragment openTab(MainFragmentActivity main, String title) throws Exception {
        FrontPageFragment front = (FrontPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // indexOf returns -1 for a title the front page does not list.
        int index = front.pageNames.indexOf(title);
        // The pager is a static field of FrontPageFragment, so this selects on whichever front
        // page set it last.
        FrontPageFragment.pager.setCurrentItem(index);
        // The always-true condition just idles the main looper once, letting the tab change and
        // its page creation run.
        waitFor("the tab", () -> true);
        // Pages added by a FragmentPagerAdapter are tagged "android:switcher:<pager
        // id>:<position>".
        return front.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
    }

    /** The list's row at this position once the list shows it. */
    private View row(final Fragment page, final int position) throws Exception {
        final View[] found = new View[1];
        waitFor("row " + position, () -> {
            RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.dealsRV);
            // Each pass measures and lays out the list at a full 1080 by 1920 screen, since a list
            // with no window binds no rows until it is laid out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            found[0] = holder == null ? null : holder.itemView;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Unlike the base class's text, this needs the id to name a TextView and throws otherwise.
     */
    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Fragment page(MainFragmentActivity main) throws Exception {
        // Idles once so a pending fragment transaction commits; callers cast the result, so a
        // different screen fails with a ClassCastException.
        waitFor("the page", () -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private JSONObject storedCampaign() throws Exception {
        JSONArray stored = new JSONArray(new UserSession(app).getCampaignData());
        // Element 1 is the first campaign's counters; element 0 is the list of started keys.
        return stored.getJSONObject(1);
    }

    /** Starts the Quick Notes free-data offer from its card; returns the main screen's intent. */
    private Intent startNotesOffer() throws Exception {
        installNotes();
        // Switches to mobile data before sign-in; on wifi the tab instead asks for mobile data, as
        // the first test shows.
        connect(app, ConnectivityManager.TYPE_MOBILE);
        Intent intent = signInIntent("asha@example.com");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        View card = row(openTab(main, "FREE DATA"), 0);
        // With the app installed the card offers use-to-earn; without it, it offers
        // install-to-earn.
        waitFor("the offer", () -> text(card, R.id.appDescTV).equals("Use 50MB & Get 50MB back"));
        card.findViewById(R.id.parentCV).performClick();
        // The offer dialog's content frame holds one view whose last child is the control that
        // starts the offer.
        ViewGroup offer = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_frame)).getChildAt(0);
        offer.getChildAt(offer.getChildCount() - 1).performClick();
        // Starting adds the campaign key C100 to the stored campaign data.
        waitFor("the start", () -> new UserSession(app).getCampaignData().contains("C100"));
        return intent;
    }

    /** Runs the metering service until it has counted this much traffic of Quick Notes. */
    private void meter(long used) throws Exception {
        // The count is set before the service is created, so its first reading becomes the
        // baseline.
        AppTraffic.bytes.put(NOTES_UID, 5000L);
        Robolectric.buildService(DataUsageCalculatorService.class).create();
        waitFor("the baseline", () -> storedCampaign().getLong("last_data_count") == 5000L);
        AppTraffic.bytes.put(NOTES_UID, 5000L + used);
        // For example, meter(2048000) raises the counter from 5000 to 2053000, and the stored
        // usage should reach 2053000 - 5000 = 2048000.
        waitFor("the usage", () -> storedCampaign().getLong("data") == used);
        // Stopped here so later steps see no further metering.
        DataUsageCalculatorService.stopped = true;
    }

    @Test
    public void freeDataOffersOnWifiAskForMobileData() throws Exception {
        MainFragmentActivity main = signIn("asha@example.com");

        Fragment page = openTab(main, "FREE DATA");
        // The tab asks for mobile data because the base class connects wifi; the dialog's change
        // button opens system settings.
        dialogWith("not connected to the mobile data").findViewById(R.id.btChange).performClick();

        assertEquals(Settings.ACTION_SETTINGS, nextStarted("the settings").getAction());
        View card = row(page, 0);
        assertEquals("Quick Notes", text(card, R.id.appNameTV));
        // The app is not installed in this test, so the card offers install-to-earn.
        assertEquals("Install & use to get 50MB back", text(card, R.id.appDescTV));
    }

    @Test
    public void startingAnOfferStartsMeteringAndTheApp() throws Exception {
        startNotesOffer();

        assertEquals(DataUsageCalculatorService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(NOTES, nextStarted("the app").getComponent().getPackageName());
        assertEquals("C100", new JSONArray(new UserSession(app).getCampaignData()).getJSONArray(0).getString(0));
        // The flag stays false while the service meters.
        assertFalse(DataUsageCalculatorService.stopped);
    }

    @Test
    public void meteredUsageIsUploadedAndCreditedAsData() throws Exception {
        Intent intent = startNotesOffer();
        meter(2048000L);

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        Backend.User user = backend.users.get("asha@example.com");
        // 2048000 metered bytes are credited as 2 units of data.
        waitFor("the credit", () -> backend.balance(user, Backend.DATA).compareTo(new BigDecimal("2")) == 0);

        // After the upload the stored usage is reset to 0, so the same bytes are not counted
        // twice.
        waitFor("the reset", () -> storedCampaign().getLong("data") == 0);
        View card = row(openTab(main, "FREE DATA"), 0);
        // The card now shows progress of the credited 2 out of the offer's 50.
        waitFor("the progress", () -> text(card, R.id.appDescTV).equals("2.0MB of 50MB added"));
    }

    @Test
    public void creditStopsAtTheOffersDataSize() throws Exception {
        Intent intent = startNotesOffer();
        // 60 * 1024000 = 61440000 bytes, more than the offer's 50.
        meter(60 * 1024000L);

        Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        Backend.User user = backend.users.get("asha@example.com");
        // Waits for any credit first, then checks it equals exactly 50, not 60.
        waitFor("the credit", () -> backend.balance(user, Backend.DATA).signum() > 0);
        assertEquals(0, backend.balance(user, Backend.DATA).compareTo(new BigDecimal("50")));
    }

    @Test
    public void usageOfAnAppWithAnAccentedNameIsCredited() throws Exception {
        // Renames the backend campaign before the offer starts, so the whole flow runs with the
        // accented name.
        Backend.find(backend.list("campaigns"), "campId", "C100").addProperty("appName", "Caf\u00e9 Notes");
        Intent intent = startNotesOffer();
        // 1024000 bytes is credited as 1 unit.
        meter(1024000L);

        Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        Backend.User user = backend.users.get("asha@example.com");
        waitFor("the credit", () -> backend.balance(user, Backend.DATA).compareTo(BigDecimal.ONE) == 0);
    }

    @Test
    public void uninstalledAppIsDroppedAfterItsLastUpload() throws Exception {
        Intent intent = startNotesOffer();
        meter(1024000L);
        shadowOf(app.getPackageManager()).deletePackage(NOTES);
        // With the package gone and no counts, every traffic query for the uid reports -1.
        AppTraffic.bytes.clear();
        DataUsageCalculatorService.stopped = false;
        Robolectric.buildService(DataUsageCalculatorService.class).create();
        // The service marks the campaign with isApp 1 once the app is gone.
        waitFor("the uninstall", () -> storedCampaign().optInt("isApp") == 1);
        DataUsageCalculatorService.stopped = true;

        Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        Backend.User user = backend.users.get("asha@example.com");
        waitFor("the credit", () -> backend.balance(user, Backend.DATA).compareTo(BigDecimal.ONE) == 0);
        // "[[]]" is an empty key list with no campaign entries left.
        waitFor("the drop", () -> new UserSession(app).getCampaignData().equals("[[]]"));
    }

    /** Keeps only these campaigns on the device, stored as a start stores them. */
    private void keepOnDevice(String... keys) throws Exception {
        // Element 0 collects the keys; each key also gets a counters entry with zero usage, as a
        // start stores it.
        JSONArray stored = new JSONArray().put(new JSONArray());
        for (String key : keys) {
            stored.getJSONArray(0).put(key);
            stored.put(new JSONObject().put("campaignKey", key).put("packageName", NOTES).put("data", 0)
                    .put("last_data_count", 0).put("isApp", 0));
        }
        new UserSession(app).setCampaignData(stored.toString());
    }

    @Test
    public void campaignsTheServerStoppedOrNoLongerListsAreNotKept() throws Exception {
        keepOnDevice("C100", "C10");
        MainFragmentActivity main = signIn("asha@example.com");

        assertEquals("Install & use to get 50MB back", text(row(openTab(main, "FREE DATA"), 0), R.id.appDescTV));
        // Neither stored key survives sign-in, and the card shows the offer as not started.
        assertEquals("[[]]", new UserSession(app).getCampaignData());
    }

    @Test
    public void startedOfferIsStoredBesideALongerKeyAndItsCardSurvivesAnUninstall() throws Exception {
        Intent intent = startNotesOffer();
        // Overwrites the device's campaign data with only C1000, whose key begins with C100.
        keepOnDevice("C1000");

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
        View card = row(openTab(main, "FREE DATA"), 0);
        waitFor("the progress", () -> text(card, R.id.appDescTV).equals("0.0MB of 50MB added"));
        // After reopening, the key list is exactly C100: the longer key is gone and the started
        // offer is listed again.
        assertEquals("[\"C100\"]", new JSONArray(new UserSession(app).getCampaignData()).getJSONArray(0).toString());

        // Consumes the app launch queued by the start, so the check below sees only what the tap
        // starts.
        nextStarted("the app");
        shadowOf(app.getPackageManager()).deletePackage(NOTES);
        card.findViewById(R.id.parentCV).performClick();
        // Tapping the card of an uninstalled app starts no activity and does not fail.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installingAFreeDataAppOpensItsDetails() throws Exception {
        MainFragmentActivity main = signIn("asha@example.com");

        // Quick Notes is not installed, so tapping the card opens its details page rather than the
        // app.
        row(openTab(main, "FREE DATA"), 0).findViewById(R.id.parentCV).performClick();

        final OfferDetailFragment details = (OfferDetailFragment) page(main);
        assertEquals("C100", details.offer.campaignKey);
        waitFor("the details", () -> "Quick Notes".equals(text(details.getView(), R.id.appNameTV)));
    }

    @Test
    public void dealSectionOpensItsPage() throws Exception {
        MainFragmentActivity main = signIn("asha@example.com");

        View section = row(openTab(main, "SECTIONS"), 0);
        assertEquals("Mobiles", text(section, R.id.contentNameTV));
        section.findViewById(R.id.parentLL).performClick();

        WebViewFragment web = (WebViewFragment) page(main);
        // A section's row opens its page in the in-app web view.
        assertEquals("https://www.example.com/sections/mobiles", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void shopStoreLinkOpensOutsideTheApp() throws Exception {
        MainFragmentActivity main = signIn("asha@example.com");

        row(openTab(main, "SHOPS"), 0).performClick();
        WebViewFragment web = (WebViewFragment) page(main);
        String link = shadowOf(web.webView).getLastLoadedUrl();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.books", link);
        // Called directly, as the web view would call it on navigation; a store link is handed to
        // an ACTION_VIEW intent instead of loading in place.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, link);

        Intent store = nextStarted("the store");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(link, store.getDataString());
    }

    @Test
    public void feedDealOpensDetailsAndBuyOpensItsLink() throws Exception {
        MainFragmentActivity main = signIn("asha@example.com");

        View deal = row(openTab(main, "DEALS"), 0);
        assertEquals("Sound Mart", text(deal, R.id.dealName));
        assertEquals("50% off", text(deal, R.id.dealDesc2));
        // Tapping the deal's card opens its details page, whose buy button then opens the deal's
        // link.
        deal.findViewById(R.id.dealsCV).performClick();

        DealDetailsFragment details = (DealDetailsFragment) page(main);
        assertEquals("Wireless earphones with 20 h battery", text(details.getView(), R.id.dealDesc1));
        details.getView().findViewById(R.id.buyTV).performClick();

        WebViewFragment web = (WebViewFragment) page(main);
        assertEquals("Sound Mart", web.title);
        String userId = backend.users.get("asha@example.com").id;
        // The link carries an affiliate id made of the signed-in user's id followed by "_1".
        assertEquals("https://www.example.com/deals/earphones?aff_id=" + userId + "_1", shadowOf(web.webView).getLastLoadedUrl());
    }
}
