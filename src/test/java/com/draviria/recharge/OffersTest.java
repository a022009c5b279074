/*
 * Robolectric tests that drive the offer screens against the test backend, whose catalogue and
 * user records each test edits before signing in so the app reads the edited data. They cover the
 * front-page tabs built from the catalogue's tab settings and the home list of offer groups. They
 * also cover opening an offer link, where the click is reported to the backend and the link then
 * loads in a dialog's WebView or goes to the browser, and the offer details with their install
 * flow and tracking service. The rest check the one-task rule, deep links and web and SDK offer
 * walls.
 */
package com.draviria.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import com.draviria.recharge.utils.AppState;
import com.draviria.recharge.utils.UserSession;

public class OffersTest extends EarningTestBase {

    /**
     * Controller of the tracking service that startInstall builds; kept so the teardown can
     * destroy it, and null in tests that never start an install.
     */
    private ServiceController<MyService> tracker;

    /**
     * Runs after each test, destroying the tracking service first and then releasing the dialog
     * state held by the static AppState.instance, so neither carries into the next test.
     */
    @After
    public void stopTaskAndUrlDialog() {
        if (tracker != null) {
            tracker.destroy();
        }
        if (AppState.instance != null) {
            // ends the dialog's timeout watch, which polls while its context is set
            ReflectionHelpers.setField(AppState.instance, "context", null);
            // Clearing the static reference keeps this test's instance, and the context it held,
            // out of the next test.
            AppState.instance = null;
        }
    }

    @Test
    public void skippedTabDoesNotShiftTheLaterPages() throws Exception {
        // The test expects the tab with id 9 to be skipped: with ids 1, 9 and 2 the adapter holds
        // 2 pages, and IN PROGRESS moves up to position 1 while its page stays an
        // OngoingTasksFragment.
        backend.catalogue.getAsJsonObject("settings").add("tabs", JsonParser.parseString(
                "[{\"id\": \"1\", \"name\": \"NEW\"}, {\"id\": \"9\", \"name\": \"SOON\"}, {\"id\": \"2\", \"name\": \"IN PROGRESS\"}]"));

        FrontPageFragment front = frontPage(signIn("tara@example.com"));

        assertEquals(2, front.pagerAdapter.getCount());
        assertEquals("IN PROGRESS", front.pagerAdapter.getPageTitle(1));
        assertTrue(pagerPage(front, 0) instanceof HomeFragment);
        assertTrue(pagerPage(front, 1) instanceof OngoingTasksFragment);
    }

    @Test
    public void firstTabOtherThanHomeLoadsAtStart() throws Exception {
        // With the in-progress tab (id 2) listed first, position 0 must be the ongoing-tasks page,
        // and it must load its list at start without being selected later, which its empty-list
        // message shows.
        backend.catalogue.getAsJsonObject("settings").add("tabs", JsonParser.parseString(
                "[{\"id\": \"2\", \"name\": \"IN PROGRESS\"}, {\"id\": \"1\", \"name\": \"NEW\"}, {\"id\": \"5\", \"name\": \"SECTIONS\"}]"));

        final FrontPageFragment front = frontPage(signIn("tara@example.com"));

        waitFor("the in-progress list", () -> pagerPage(front, 0) instanceof OngoingTasksFragment
                && text(pagerPage(front, 0).getView(), R.id.msgTV).equals("You don't have any pending or on-going tasks."));
    }

    @Test
    public void homeListExpandsGroupsWithRewardAndCurrency() throws Exception {
        // The catalogue's currency string is put before each reward, so a reward of 20 reads "Rs
        // 20".
        backend.catalogue.getAsJsonObject("settings").addProperty("currency", "Rs");
        HomeFragment home = home(frontPage(signIn("asha@example.com")));

        // row finds the list row whose tvDetails text is this title; its reward, app line and
        // day-3 retention line all come from the same campaign.
        View notes = row(home.recyclerView, R.id.tvDetails, "Quick Notes");
        assertEquals("Rs 20", text(notes, R.id.tvreward));
        assertEquals("Install and open Quick Notes", text(notes, R.id.tvApp));
        assertEquals("+5 coins on day 3", text(notes, R.id.retentionTV));

        // Tapping a group header expands that group, and only then do its offers, such as Music
        // Box, appear as rows.
        tap(home, R.id.descTV, "Open an offer and earn coins");
        View music = row(home.recyclerView, R.id.tvDetails, "Music Box");
        assertEquals("Rs 10", text(music, R.id.tvreward));
        assertEquals(app.getString(R.string.open), text(music, R.id.btSelect));

        tap(home, R.id.descTV, "Share with your friends and earn coins");
        assertNotNull(row(home.recyclerView, R.id.tvDetails, "Invite friends"));
    }

    @Test
    public void groupWithoutOffersSaysSo() throws Exception {
        // Removes every campaign of group 16; the test then expects tapping the "Open an offer"
        // header to find nothing and show the no-data toast instead of an empty group.
        JsonArray campaigns = backend.catalogue.getAsJsonArray("campaigns");
        // Walking from the end means a removal only shifts entries already checked; a forward loop
        // would skip the element after each removed one.
        for (int i = campaigns.size() - 1; i >= 0; i--) {
            if (campaigns.get(i).getAsJsonObject().get("group").getAsInt() == 16) {
                campaigns.remove(i);
            }
        }
        HomeFragment home = home(frontPage(signIn("asha@example.com")));

        tap(home, R.id.descTV, "Open an offer and earn coins");

        assertEquals(app.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directOfferReportsTheClickAndOpensItsUrl() throws Exception {
        // signedIn returns the backend's record for the user, whose tasks map is where reported
        // clicks land.
        final Backend.User user = signedIn("ravi@example.com");
        HomeFragment home = home(frontPage(lastMain));
        tap(home, R.id.descTV, "Open an offer and earn coins");

        tap(home, R.id.tvDetails, "Music Box");

        UserSession session = new UserSession(app);
        // The click id begins with the user's id and the campaign id, so for a user with id 7 and
        // campaign C200 it starts with "7-C200-"; the rest is not checked.
        assertTrue(session.getClickId().startsWith(user.id + "-C200-"));
        // The click is reported in the background, so the test waits for the backend to record
        // task C200 before reading its deviceTracId.
        waitFor("the click to be reported", () -> user.tasks.containsKey("C200"));
        assertEquals(session.getClickId(), user.tasks.get("C200").get("deviceTracId").getAsString());
        // Music Box opens its link inside the latest dialog's WebView, with the stored click id
        // appended as the referrer.
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.musicbox&referrer=" + session.getClickId(),
                shadowOf(page).getLastLoadedUrl());

        // News Daily is opened differently: no dialog, but an ACTION_VIEW intent whose URL carries
        // the click id stored at that point.
        tap(home, R.id.tvDetails, "News Daily");

        Intent browser = nextStarted("the browser");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.news&referrer=" + session.getClickId(),
                browser.getDataString());
    }

    /** Opens Music Box from the home list of the last main screen; returns the dialog that loads its link. */
    private Dialog openMusicBox() throws Exception {
        // It expands the group on every call, which is why it also works on the rebuilt screen in
        // the recreated-screen test.
        HomeFragment home = home(frontPage(lastMain));
        tap(home, R.id.descTV, "Open an offer and earn coins");
        tap(home, R.id.tvDetails, "Music Box");
        // The most recent dialog shown is the link dialog opened by the tap.
        return ShadowDialog.getLatestDialog();
    }

    private static WebView page(Dialog dialog) {
        return (WebView) dialog.findViewById(R.id.webview);
    }

    @Test
    public void offerLinkDialogGivesUpWhenTheServerStalls() throws Exception {
        signedIn("ravi@example.com");
        Dialog dialog = openMusicBox();

        // Advancing the main looper's clock by ten seconds runs the delayed work the dialog
        // queued, which lets its timeout expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        waitFor("the dialog to give up", () -> !dialog.isShowing());
        // The dialog closes and a toast tells the user to try again.
        assertEquals("Unable to connect server please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeLinkWithoutAStoreAppClosesTheOfferLinkDialog() throws Exception {
        signedIn("ravi@example.com");
        Dialog dialog = openMusicBox();
        // From here on, starting an activity that nothing on the device resolves throws
        // ActivityNotFoundException, as on a device without a store app.
        shadowOf(app).checkActivities(true);

        // Calls the WebView client as the WebView does when a page navigates, here to a market:
        // link.
        shadowOf(page(dialog)).getWebViewClient().shouldOverrideUrlLoading(page(dialog), "market://details?id=com.example.musicbox");

        // The dialog must close even though the store could not be opened.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offerLinkFromARecreatedScreenGetsItsOwnDialog() throws Exception {
        signedIn("ravi@example.com");
        Dialog first = openMusicBox();
        // With activity checks off, the market: link is started as an intent, which the next
        // assertion reads back.
        shadowOf(page(first)).getWebViewClient().shouldOverrideUrlLoading(page(first), "market://details?id=com.example.musicbox");
        assertEquals("market://details?id=com.example.musicbox", nextStarted("the store").getDataString());
        // Tears the activity down in lifecycle order and rebuilds it from the same launch intent,
        // as the system does when a screen is recreated; lastController and lastMain must both
        // point at the new one for the helpers.
        lastController.pause().stop().destroy();
        lastController = Robolectric.buildActivity(MainFragmentActivity.class, lastController.getIntent()).setup();
        lastMain = lastController.get();

        Dialog second = openMusicBox();

        // A second link must open a new, showing dialog, not reuse the one tied to the destroyed
        // activity.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    @Test
    public void offerDetailsAreShownAndStartTheInstall() throws Exception {
        Backend.User user = signedIn("meena@example.com");
        OfferDetailFragment details = openDetails(home(frontPage(lastMain)), "Quick Notes");

        // These texts come from the Quick Notes campaign in the backend catalogue: its reward, its
        // earning line and the day-3 retention step listed in daysOffersLL.
        assertEquals("20 Mojo", text(details.getView(), R.id.appRewardTV));
        assertEquals("Earn 25 Mojos & 4 MB", text(details.getView(), R.id.appAmountTV));
        assertTrue(text(details.getView(), R.id.daysOffersLL).contains("Open Quick Notes on day 3\n5 Mojos"));

        // Starting the install records the task under campaign C100 and saves the app's package
        // and click id in the user session.
        startInstall(user, details);

        assertEquals("com.example.notes", new UserSession(app).getTaskPackage());
        assertEquals(new UserSession(app).getClickId(), user.tasks.get("C100").get("deviceTracId").getAsString());
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes&referrer=" + new UserSession(app).getClickId(),
                shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Resuming the activity makes the details page load again; the day list must equal the one
     * read before, so a reload that appended the rows a second time would fail here.
     */
    @Test
    public void retentionDaysAreListedOnceAfterTheDetailsResume() throws Exception {
        signIn("meena@example.com");
        OfferDetailFragment details = openDetails(home(frontPage(lastMain)), "Quick Notes");
        String days = text(details.getView(), R.id.daysOffersLL);

        lastController.pause().resume();
        // The main progress view going away marks the end of that reload.
        waitFor("the details again", () -> lastMain.findViewById(R.id.mainProgress).getVisibility() == View.GONE);

        assertEquals(days, text(details.getView(), R.id.daysOffersLL));
    }

    @Test
    public void runningTaskPromptsOnReturnAndCanBeCancelled() throws Exception {
        final Backend.User user = signedIn("kiran@example.com");
        startInstall(user, openDetails(home(frontPage(lastMain)), "Quick Notes"));

        lastController.pause().resume();
        // Pausing and resuming brought up the current-task prompt; its cancel button removes the
        // task from the backend and then clears the saved task from the session, both in the
        // background, hence the two waits.
        dialogWith(app.getString(R.string.complete_current_task)).findViewById(R.id.btCancel).performClick();

        waitFor("the task to be cancelled", () -> !user.tasks.containsKey("C100"));
        waitFor("the task to be cleared", () -> new UserSession(app).getTaskStatus().equals(""));
        assertFalse(new UserSession(app).hasSavedTask());
    }

    @Test
    public void installedTaskIsShownInReview() throws Exception {
        Backend.User user = signedIn("omar@example.com");
        startInstall(user, openDetails(home(frontPage(lastMain)), "Quick Notes"));
        // The package-added broadcast, with a package: URI naming the task's app, is how the app
        // learns of the install; idling the main looper delivers it, and the task is then marked
        // complete.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete", new UserSession(app).getTaskStatus());

        lastController.pause().resume();
        // On the next resume the in-review prompt appears; its button leads back to the front
        // page, and the saved status is cleared to "".
        dialogWith(app.getString(R.string.task_completed_inreview)).findViewById(R.id.btChange).performClick();

        frontPage(lastMain);
        assertEquals("", new UserSession(app).getTaskStatus());
    }

    /**
     * With Quick Notes running, tapping another offer only shows the complete-current-task toast:
     * the session keeps the first package and no click for C200 reaches the backend.
     */
    @Test
    public void oneRunningTaskAtATime() throws Exception {
        Backend.User user = signedIn("zoya@example.com");
        startInstall(user, openDetails(home(frontPage(lastMain)), "Quick Notes"));
        // Back leaves the details for the front page, whose group is expanded again before the
        // second tap.
        lastMain.onBackPressed();
        HomeFragment home = home(frontPage(lastMain));
        tap(home, R.id.descTV, "Open an offer and earn coins");

        tap(home, R.id.tvDetails, "Music Box");

        assertEquals(app.getString(R.string.complete_current_task), ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.notes", new UserSession(app).getTaskPackage());
        assertFalse(user.tasks.containsKey("C200"));
    }

    /**
     * A view link to /offer/C300 goes through the splash screen to the main screen, which opens
     * the details of that special campaign.
     */
    @Test
    public void specialCampaignLinkOpensItsDetails() throws Exception {
        signInIntent("nina@example.com");
        MainFragmentActivity main = startFromLink("http://localhost/offer/C300");

        final OfferDetailFragment details = (OfferDetailFragment) waitForPage(main, OfferDetailFragment.class);
        // The details load in the background; the install button's text is the sign that they are
        // filled in.
        waitFor("the details", () -> text(details.getView(), R.id.installTV).equals("Install Photo Frame"));
        assertEquals("Photo Frame", text(details.getView(), R.id.appNameTV));
        assertEquals("Install Photo Frame for a special reward", text(details.getView(), R.id.appDescTV));
        assertEquals("50 Mojo", text(details.getView(), R.id.appRewardTV));
    }

    @Test
    public void specialCampaignAlreadyDoneIsRefused() throws Exception {
        signInIntent("omar@example.com");
        // A task in state complete, with no steps, is put into the user's tasks before the link is
        // opened, so the campaign counts as done.
        JsonObject task = new JsonObject();
        task.addProperty("state", "complete");
        task.add("steps", new JsonObject());
        backend.users.get("omar@example.com").tasks.put("C300", task);

        MainFragmentActivity main = startFromLink("http://localhost/offer/C300");

        waitFor("the refusal", () -> app.getString(R.string.sorry_task_already_completed).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal toast appears and the details page is never put in the container.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OfferDetailFragment);
    }

    /**
     * The web walls load pages from the test backend at its base URL: the home page under
     * mojo/home/<user id> and the offer wall under mojo/offerwall/<user id>-1, and get fetches the
     * same page over HTTP to check what it lists. The third tile loads the same offer wall but
     * asks the fragment to clear history on back.
     */
    @Test
    public void webOfferWallsOpenTheUsersPages() throws Exception {
        Backend.User user = signedIn("asha@example.com");

        tap(home(frontPage(lastMain)), R.id.descTV, "More offers on our page");
        assertEquals(backend.baseUrl() + "mojo/home/" + user.id, wallUrl(lastMain, false));
        assertTrue(get(backend.baseUrl() + "mojo/home/" + user.id).contains("Quick Notes</a> 20 coins"));

        // Back returns from the wall to the front page before the next tile is tapped.
        lastMain.onBackPressed();
        tap(home(frontPage(lastMain)), R.id.descTV, "All offers for you");
        assertEquals(backend.baseUrl() + "mojo/offerwall/" + user.id + "-1", wallUrl(lastMain, false));
        assertTrue(get(backend.baseUrl() + "mojo/offerwall/" + user.id + "-1").contains("Music Box</a> 10 coins"));

        lastMain.onBackPressed();
        tap(home(frontPage(lastMain)), R.id.descTV, "Even more offers for you");
        assertEquals(backend.baseUrl() + "mojo/offerwall/" + user.id + "-1", wallUrl(lastMain, true));
    }

    /**
     * Each SDK wall tile either starts that SDK's activity or, when it has nothing to show, a
     * toast.
     */
    @Test
    public void sdkOfferWallsGoThroughTheirStandIns() throws Exception {
        Backend.User user = signedIn("ravi@example.com");
        HomeFragment home = home(frontPage(lastMain));

        tap(home, R.id.descTV, "Persona offers");
        Intent persona = nextStarted("the Persona offer wall");
        // The recorded intent is built into the wall's activity, whose WebView sits two levels
        // below the content view.
        ly.persona.sdk.OffersActivity personaWall = Robolectric.buildActivity(ly.persona.sdk.OffersActivity.class, persona).setup().get();
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) personaWall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String wall = shadowOf(page).getLastLoadedUrl();
        // The loaded URL must start with the wall's base address and carry the user id with the
        // "-1" suffix and the configured app id.
        assertTrue(wall, wall.startsWith("https://offers.example/androidwidget/?"));
        assertTrue(wall, wall.contains("userid=" + user.id + "-1") && wall.contains("appid=placeholder-personal-hashkey"));
        // a store link that no app on this device opens leaves the wall open
        shadowOf(app).checkActivities(true);
        // True means the client handles the market: link itself, and the wall stays open though no
        // store app can take it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.example.notes"));
        assertFalse(personaWall.isFinishing());
        // Activity checks are turned off again so the next tile's intent is recorded instead of
        // throwing.
        shadowOf(app).checkActivities(false);

        tap(home, R.id.descTV, "NativeX offers");
        assertEquals(com.nativex.monetization.activities.InterstitialActivity.class.getName(),
                nextStarted("the NativeX ad").getComponent().getClassName());

        for (String wallName : new String[] {"Aarki offers", "Woobi offers", "Watch a video and see Fyber offers",
                "Watch a video and see more offers"}) {
            // Clearing toasts before each tap makes the latest toast the one that tap showed.
            // Because the last reset comes before the last tap, showedToast can only find the
            // no-video message among the final tile's toasts, shown before its no-offers toast.
            ShadowToast.reset();
            tap(home, R.id.descTV, wallName);
            assertEquals(wallName, "No offers available.", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(ShadowToast.showedToast("No video ad to show."));
    }

    @Test
    public void linkToAnOfferWallTypeOpensItsFirstGroup() throws Exception {
        signInIntent("leela@example.com");

        MainFragmentActivity main = startFromLink("http://localhost/spl_offerwall/13");

        waitForPage(main, WebViewFragment2.class);
        // The wall-type link lands on the same offer-wall URL, with the "-1" suffix, as the home
        // list's wall.
        assertEquals(backend.baseUrl() + "mojo/offerwall/" + backend.users.get("leela@example.com").id + "-1", wallUrl(main, false));
    }

    /** Taps install on the details and lets the device run the tracking service it starts. */
    private void startInstall(final Backend.User user, OfferDetailFragment details) throws Exception {
        // Only works for Quick Notes, since it waits for campaign C100. The click must start
        // MyService; building and starting it here with flags 0 and start id 1 runs it as the
        // device would, after which the session's task status must be "start". The controller goes
        // in tracker so the teardown destroys it.
        details.getView().findViewById(R.id.installTV).performClick();
        waitFor("the task to start", () -> user.tasks.containsKey("C100"));
        Intent tracking = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), tracking.getComponent().getClassName());
        tracker = Robolectric.buildService(MyService.class, tracking).create().startCommand(0, 1);
        assertEquals("start", new UserSession(app).getTaskStatus());
    }

    private MainFragmentActivity startFromLink(String link) throws Exception {
        // The splash screen handles the view link and starts the main screen; Robolectric only
        // records started activities, so the test builds it from that intent.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent main = nextStarted("the main screen");
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        lastController = Robolectric.buildActivity(MainFragmentActivity.class, main).setup();
        // Updating lastController and lastMain points the other helpers at this screen.
        lastMain = lastController.get();
        return lastMain;
    }

    private OfferDetailFragment openDetails(HomeFragment home, String title) throws Exception {
        tap(home, R.id.tvDetails, title);
        // Waits until the details view exists and its day list has text, which comes only after
        // its data has loaded.
        final OfferDetailFragment details = (OfferDetailFragment) waitForPage(lastMain, OfferDetailFragment.class);
        waitFor("the details", () -> details.getView() != null && text(details.getView(), R.id.daysOffersLL).length() > 0);
        return details;
    }

    /** The URL the opened web offer wall loaded, checking how it was asked to load it. */
    private String wallUrl(MainFragmentActivity main, boolean clearsHistory) throws Exception {
        WebViewFragment2 wall = (WebViewFragment2) waitForPage(main, WebViewFragment2.class);
        // The flag passed in is checked against clearHistoryOnBack before the URL is read from the
        // fragment's WebView.
        assertEquals(clearsHistory, wall.clearHistoryOnBack);
        return shadowOf((WebView) wall.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // response body as one token; an empty body makes next throw NoSuchElementException.
            // The finally closes the stream on either path.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }
}
