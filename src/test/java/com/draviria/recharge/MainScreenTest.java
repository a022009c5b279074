/*
 * Robolectric tests for the main screen. Most tests sign a user in to get a MainFragmentActivity,
 * then drive it by clicking views and idling the main looper. They then check which fragment sits
 * in R.id.container, which dialog or toast appeared, which intent was started next, or what the
 * backend recorded. Deep-link tests build SplashScreen with a VIEW intent and read the result back
 * through the PageFactory singleton, HomeFragment.pendingTaskType and
 * MainFragmentActivity.specialCampaignPending. Those values are static and outlive a test, so
 * resetLinks restores them after each one.
 */
package com.draviria.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import com.draviria.recharge.utils.PageFactory;
import com.draviria.recharge.utils.ReferrerReceiver;
import com.draviria.recharge.utils.UserSession;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.storage.SdkStorage;
import com.zendesk.sdk.support.SupportActivity;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

/** Issue 13: the drawer, coupon, toolbar, deep links, help, about, install referrer and location. */
public class MainScreenTest extends AppTestBase {

    /**
     * Runs after each test because the page type, pending task type and campaign flag are static;
     * without this a deep link from one test would shape the next test's screen.
     */
    @After
    public void resetLinks() {
        PageFactory.getInstance().setPageType(0);
        HomeFragment.pendingTaskType = -1;
        MainFragmentActivity.specialCampaignPending = false;
    }

    private Fragment page(MainFragmentActivity main) throws Exception {
        // Idles first so a posted fragment transaction is applied; otherwise findFragmentById
        // could still return the previous page.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Clicks the view with the given id and drains the main looper, then returns the same activity
     * so calls can be chained, as in click(signIn(...), R.id.row_support).
     */
    private MainFragmentActivity click(MainFragmentActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private String dialogTitle() {
        // Expects the most recent dialog to hold a dialogTitle view; the cast and getText fail if
        // it does not.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString();
    }

    @Test
    public void drawerRowsOpenTheirScreensAndHighlight() throws Exception {
        MainFragmentActivity main = signIn("asha@example.com");
        // All five drawer rows, used to check that only the row last clicked carries the selected
        // highlight.
        int[] rows = {R.id.row_task, R.id.row_payout, R.id.row_history, R.id.row_support, R.id.row_about};

        click(main, R.id.row_history);
        assertTrue(page(main) instanceof HistoryFragment);
        click(main, R.id.row_support);
        assertTrue(page(main) instanceof HelpFragment);
        click(main, R.id.row_about);
        assertTrue(page(main) instanceof AboutFragment);
        // After the about row is clicked, only that row reports selected and the other four do
        // not.
        for (int row : rows) {
            assertEquals(row == R.id.row_about, main.findViewById(row).isSelected());
        }
        click(main, R.id.row_task);
        assertTrue(page(main) instanceof FrontPageFragment);
        // The payout row opens no new page: it creates the recharge helper, and the wallet dialog
        // checked next appears.
        click(main, R.id.row_payout);
        assertTrue(main.rechargeHelper != null);
        assertEquals(app.getString(R.string.wallet), dialogTitle());

        // The profile header opens settings and clears the highlight from every drawer row.
        click(main, R.id.userDetailsRL);
        assertTrue(page(main) instanceof SettingsFragment);
        for (int row : rows) {
            assertFalse(main.findViewById(row).isSelected());
        }

        click(main, R.id.copyright);
        Intent browser = nextStarted("the browser");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://vendor.example/", browser.getDataString());
    }

    @Test
    public void menuButtonOpensDrawerWithProfile() throws Exception {
        MainFragmentActivity main = signIn("ravi@example.com");
        ImageView picture = (ImageView) main.findViewById(R.id.ivProfile);
        // Clears the picture and confirms the name is blank, so the checks below prove the drawer
        // fills them in when it opens.
        picture.setImageDrawable(null);
        assertEquals("", ((TextView) main.findViewById(R.id.nameTV)).getText().toString());

        click(main, R.id.menuIV);
        // DrawerLayout animates open through a scroller, so frames must be stepped before
        // isDrawerOpen turns true.
        slideDrawer(main);
        assertTrue(main.navigationDrawer.isDrawerOpen());

        assertEquals("ravi@example.com", ((TextView) main.findViewById(R.id.emailId)).getText().toString());
        // The shown name is the part of the email before the at sign.
        assertEquals("ravi", ((TextView) main.findViewById(R.id.nameTV)).getText().toString());
        assertEquals(R.drawable.profile_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // A second tap on the same menu icon toggles the drawer shut.
        click(main, R.id.menuIV);
        slideDrawer(main);
        assertFalse(main.navigationDrawer.isDrawerOpen());
    }

    /** Runs the drawer's slide to its end, frame by frame as the screen would draw it. */
    private void slideDrawer(MainFragmentActivity main) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        // 100 frames of 16 ms advance the clock by 1.6 s. Calling computeScroll after each frame
        // lets the drawer's drag helper move to where its animation stands at that time, as a real
        // draw pass would.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Types a code, taps enter and waits until the field is cleared and a toast has appeared, then
     * returns that toast's text.
     */
    private String redeem(MainFragmentActivity main, String code) throws Exception {
        final EditText field = (EditText) main.findViewById(R.id.couponET);
        field.setText(code);
        // Reset before the click so that a toast from an earlier redeem call cannot satisfy the
        // wait.
        ShadowToast.reset();
        click(main, R.id.couponEnter);
        waitFor("the coupon answer", () -> field.getText().length() == 0 && ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void couponIsCreditedOncePerUser() throws Exception {
        MainFragmentActivity main = signIn("meena@example.com");
        Backend.User user = backend.users.get("meena@example.com");

        // An empty code gets the app's own no-coupon message from resources; the other answers
        // arrive as text from the backend.
        assertEquals(app.getString(R.string.no_coupon_msg), redeem(main, ""));
        assertEquals("This coupon code is not valid.", redeem(main, "NOSUCH"));
        // Codes match regardless of case: welcome20 credits 20 coins, and a later WELCOME20 counts
        // as the same coupon already used, so the balance stays at 20.
        assertEquals("20 coins added to your wallet.", redeem(main, "welcome20"));
        assertEquals(20, backend.balance(user, Backend.COINS).intValue());
        assertEquals("You have already used this coupon.", redeem(main, "WELCOME20"));
        assertEquals(20, backend.balance(user, Backend.COINS).intValue());
    }

    @Test
    public void couponAnswerAfterTheScreenIsClosed() throws Exception {
        // Built through the controller instead of signIn so the activity can be destroyed while
        // the coupon request is still out.
        ActivityController<MainFragmentActivity> screen =
                Robolectric.buildActivity(MainFragmentActivity.class, signInIntent("meena@example.com")).setup();
        final EditText field = (EditText) screen.get().findViewById(R.id.couponET);
        field.setText("WELCOME20");
        screen.get().findViewById(R.id.couponEnter).performClick();
        // The screen is destroyed before the answer comes back. The test then requires the handler
        // to still clear the field and the backend to keep the credit.
        screen.pause().stop().destroy();
        waitFor("the coupon answer", () -> field.getText().length() == 0);
        assertEquals(20, backend.balance(backend.users.get("meena@example.com"), Backend.COINS).intValue());
    }

    @Test
    public void toolbarRowsAndBackMode() throws Exception {
        MainFragmentActivity main = signIn("kiran@example.com");

        // With no main balance in the session, the wallet row opens the wallet dialog.
        click(main, R.id.walletTR);
        assertEquals(app.getString(R.string.wallet), dialogTitle());
        click(main, R.id.dataTR);
        assertEquals(app.getString(R.string.data), dialogTitle());
        // Once the session holds a main balance of 50, the same row opens a dialog whose title
        // starts with Recharge.
        new UserSession(app).setMainBalance("50");
        click(main, R.id.walletTR);
        assertTrue(dialogTitle().startsWith("Recharge"));

        click(main, R.id.subMenuIV);
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());

        // Referral opens as a sub-page: the toolbar replaces the menu icon with a back arrow and
        // hides the wallet row. Back restores both the front page and the toolbar.
        click(main, R.id.referralTR);
        assertTrue(page(main) instanceof ReferralFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.backIV).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.menuIV).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.walletTR).getVisibility());

        click(main, R.id.backIV);
        assertTrue(page(main) instanceof FrontPageFragment);
        assertEquals(View.GONE, main.findViewById(R.id.backIV).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuIV).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.walletTR).getVisibility());
    }

    private Fragment linkedPage(String link) {
        // Only create runs, which lets the splash screen record the link's page type in
        // PageFactory. createPage(null) then turns that type into a fragment, or null when the
        // link maps to no page.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
        Fragment page = PageFactory.getInstance().createPage(null);
        // Resets the type to 0 so the next link is read from a clean state.
        PageFactory.getInstance().setPageType(0);
        return page;
    }

    @Test
    public void everyDeepLinkTypeMakesItsPage() throws Exception {
        String host = "http://" + app.getString(R.string.deeplinking_host) + "/app/";
        // Each entry is a path, the expected fragment class and, for FrontPageFragment, the tab
        // index it selects; -1 marks entries with no tab to check.
        Object[][] links = {
                {"task", FrontPageFragment.class, 0}, {"offerwall", FrontPageFragment.class, 0},
                {"recharge", FrontPageFragment.class, 2}, {"account", SettingsFragment.class, -1},
                {"history", HistoryFragment.class, -1}, {"knowledge_base", HelpFragment.class, -1},
                {"ticket", HelpFragment.class, -1}, {"live_chat", HelpFragment.class, -1},
                {"retention_inprogress", HistoryFragment.class, -1}, {"retention_completed", HistoryFragment.class, -1},
                {"payout_history", HistoryFragment.class, -1}, {"payout", FrontPageFragment.class, 3},
                {"missing_mojo", FrontPageFragment.class, 1}, {"referral", FrontPageFragment.class, 1},
                {"settings", SettingsFragment.class, -1}};
        for (Object[] link : links) {
            Fragment page = linkedPage(host + link[0]);
            assertEquals((String) link[0], link[1], page.getClass());
            if (page instanceof FrontPageFragment) {
                assertEquals((String) link[0], link[2], ((FrontPageFragment) page).selectedIndex);
            }
        }

        // The number after spl_offerwall/ is stored as the pending task type: the path ending in 3
        // leaves 3 in HomeFragment.pendingTaskType.
        assertTrue(linkedPage(host + "spl_offerwall/3") instanceof HomeFragment);
        assertEquals(3, HomeFragment.pendingTaskType);

        // An offer link yields no page. Instead it raises the special campaign flag and keeps the
        // part after the slash, C100, as LoginActivity.campaignId.
        assertNull(linkedPage(host + "offer/C100"));
        assertTrue(MainFragmentActivity.specialCampaignPending);
        assertEquals("C100", LoginActivity.campaignId);

        // Only http links on the deep-link host are matched; the same path over https produces no
        // page.
        assertNull(linkedPage("https://" + app.getString(R.string.deeplinking_host) + "/app/account"));
    }

    @Test
    public void linkedFrontPageTabsListWhatTheStandInHolds() throws Exception {
        // The returned intent is discarded; each pass starts the main screen from the intent the
        // splash screen sends.
        signInIntent("asha@example.com");
        Object[][] links = {{"recharge", 2}, {"payout", 3}, {"missing_mojo", 1}};
        for (Object[] link : links) {
            Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://" + app.getString(R.string.deeplinking_host) + "/app/" + link[0]))).setup();
            MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, nextStarted("sign-in")).setup().get();
            final FrontPageFragment front = (FrontPageFragment) page(main);
            // FragmentPagerAdapter tags each tab's fragment android:switcher:<pager
            // id>:<position>, so this finds tab 2, 3 or 1 for the current link.
            final String tag = "android:switcher:" + R.id.pager + ":" + link[1];
            // the list has rows, or the page says it has none (this user has no task in progress)
            waitFor(link[0] + " listed", () -> {
                View tab = front.getChildFragmentManager().findFragmentByTag(tag).getView();
                return ((RecyclerView) tab.findViewById(R.id.dealsRV)).getAdapter().getItemCount() > 0
                        || ((TextView) tab.findViewById(R.id.msgTV)).getText().length() > 0;
            });
            // FrontPageFragment.pager is static, so it reflects the front page created most
            // recently, the one built in this pass.
            assertEquals((int) link[1], FrontPageFragment.pager.getCurrentItem());
        }
    }

    @Test
    public void deepLinkOpensItsPageOnceAfterSignIn() throws Exception {
        addAccount("asha@example.com");
        // A link opened before sign-in is held: the splash screen sends the user to login first.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://" + app.getString(R.string.deeplinking_host) + "/app/knowledge_base"))).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted("login").getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btSignin).performClick();
        Intent mainIntent = nextStarted("sign-in");

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, mainIntent).setup().get();
        // After the sign-in button is pressed, the first main screen opens the linked help page.
        assertTrue(page(main) instanceof HelpFragment);

        // Starting the main screen again with the same intent gives the front page, which shows
        // the pending link is used only once.
        MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class, mainIntent).setup().get();
        assertTrue(page(again) instanceof FrontPageFragment);
    }

    @Test
    public void helpOpensKnowledgeBaseTicketsAndChat() throws Exception {
        MainFragmentActivity main = click(signIn("priya@example.com"), R.id.row_support);
        UserSession session = new UserSession(app);
        // The anonymous support identity's email is built as the session email, a dash, the mobile
        // number, then -1.
        assertEquals(session.getEmail() + "-" + session.getMobileNumber() + "-1",
                ((AnonymousIdentity) SdkStorage.INSTANCE.identity().getIdentity()).getEmail());

        click(main, R.id.kbRL);
        assertEquals(SupportActivity.class.getName(), nextStarted("knowledge base").getComponent().getClassName());

        click(main, R.id.rtRL);
        // The ticket row asks whether to create a new ticket: btChange leads to a new ticket and
        // btCancel to the ticket history.
        Dialog choice = dialogWith("create a new ticket");
        choice.findViewById(R.id.btChange).performClick();
        ContactZendeskActivity contact = Robolectric.buildActivity(ContactZendeskActivity.class, nextStarted("new ticket")).setup().get();
        // Views are found by position: index 2 is the message field and index 3 the send control,
        // so reordering that screen breaks this test.
        TextView[] views = findAll(contact.findViewById(android.R.id.content));
        ((EditText) views[2]).setText("My recharge did not arrive");
        views[3].performClick();
        assertTrue(contact.isFinishing());

        click(main, R.id.rtRL);
        dialogWith("create a new ticket").findViewById(R.id.btCancel).performClick();
        RequestActivity history = Robolectric.buildActivity(RequestActivity.class, nextStarted("ticket history")).setup().get();
        String listed = findAll(history.findViewById(android.R.id.content))[0].getText().toString();
        // The ticket sent above is listed first, with the app-name prefix on the first line and
        // the message on the second.
        assertEquals("Request processed on " + app.getString(R.string.app_name) + "\nMy recharge did not arrive", listed);

        click(main, R.id.lcRL);
        Intent chat = nextStarted("live chat");
        assertEquals(ZopimChatActivity.class.getName(), chat.getComponent().getClassName());
        ZopimChatActivity chatScreen = Robolectric.buildActivity(ZopimChatActivity.class, chat).setup().get();
        assertEquals(app.getString(R.string.app_name), chatScreen.getTitle().toString());
        // The chat screen's first text view shows the session's user name.
        assertEquals(session.getUserName(), findAll(chatScreen.findViewById(android.R.id.content))[0].getText().toString());
    }

    /** The text views of a stand-in screen built in code, in layout order. */
    private static TextView[] findAll(View root) {
        // Depth-first, children before later siblings, so array indexes follow the order the views
        // were added.
        ArrayList<View> found = new ArrayList<View>();
        collect(root, found);
        return found.toArray(new TextView[0]);
    }

    private static void collect(View view, List<View> found) {
        // A TextView, including subclasses such as EditText or Button, is collected as a leaf;
        // other views that are not groups are skipped.
        if (view instanceof TextView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    @Test
    public void aboutShowsTextAndVersionAndRatesAndShares() throws Exception {
        MainFragmentActivity main = click(signIn("sunil@example.com"), R.id.row_about);
        final TextView about = (TextView) main.findViewById(R.id.tvAbout);

        // The version line is added to the text later, so the test waits for it before comparing
        // the whole string.
        waitFor("the version", () -> about.getText().toString().contains("Version"));
        // Expected text is the backend's aboutText setting, a space, two newlines, then the
        // version line.
        assertEquals(backend.setting("aboutText") + " \n\nVersion 1.0 in", about.getText().toString());

        click(main, R.id.about_rate);
        Intent store = nextStarted("the store page");
        assertEquals("market://details?id=com.draviria.recharge", store.getDataString());

        click(main, R.id.about_share);
        // The share intent is wrapped in a chooser, and the inner ACTION_SEND intent is read from
        // EXTRA_INTENT.
        Intent share = nextStarted("the share chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Download Mojo, from http://" + app.getString(R.string.deeplinking_host) + ". Visit http://app.example/.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void installReferrerIsSentAtSignInAndCleared() throws Exception {
        // Registers a second user through the backend's HTTP signup so that a real referral code
        // exists for the referrer string.
        HttpURLConnection signup = (HttpURLConnection) new URL(backend.baseUrl() + "mojo/signup.json").openConnection();
        signup.setDoOutput(true);
        OutputStream out = signup.getOutputStream();
        out.write("email=friend@example.com".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, signup.getResponseCode());
        Backend.User friend = backend.users.get("friend@example.com");

        // The install-referrer broadcast carries a query string whose code parameter is the other
        // user's referral code; the wait below confirms the receiver stored it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=share&code=" + friend.fields.get("referralCode")));
        waitFor("the referrer", () -> ReferrerReceiver.getReferrer(app).length() > 0);
        signIn("neha@example.com");

        // Signing in sends the stored referrer, so the backend links the new user to the referring
        // one, and the stored referrer is emptied afterwards.
        assertEquals(friend.id, backend.users.get("neha@example.com").fields.get("referredBy"));
        assertEquals("", ReferrerReceiver.getReferrer(app));
    }

    @Test
    public void countryComesFromTheFirstGpsFix() throws Exception {
        // Grants location permissions, sets the SIM country to lowercase in, and enables only the
        // GPS provider, so any location update must come from GPS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        signIn("arun@example.com");
        assertEquals("IN", new UserSession(app).getCountry()); // the address lookup's, at start
        // Exactly one listener is registered for updates once the screen has started.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        shadowOf(locations).simulateLocation(fix);
        // After the first location arrives, the session country becomes the SIM's lowercase value,
        // replacing the uppercase IN stored at start.
        waitFor("the SIM's country", () -> new UserSession(app).getCountry().equals("in"));

        // The listener removes itself after that first location, so later updates cannot change
        // the country again.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
