/*
 * Robolectric tests of the front page's in-progress tab and of the social-network tasks, built on
 * EarningTestBase's helpers and its test backend. Tests first put the user's tasks in a known
 * state by posting to the backend's mojo endpoints with post, and fake installed packages with
 * install. They then drive the UI and check dialogs, toasts, started intents and the coin balance
 * the backend reports. The inProgress and socialTasks helpers navigate to a list and wait for it
 * to load before rows are inspected. An @After hook clears the Facebook access token after each
 * test.
 */
package com.draviria.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import com.google.gson.JsonArray;
import com.facebook.AccessToken;

public class TasksTest extends EarningTestBase {
    /**
     * Computed once per class load in ISO form (yyyy-MM-dd). The same string is posted as the
     * install date and expected after the installed-on label, so both share one format.
     */
    private static final String TODAY = LocalDate.now().toString();

    @After
    public void signOutOfFacebook() {
        // The current access token is static state in the Facebook SDK; clearing it after each
        // test stops the Facebook login test from affecting later ones.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void inProgressTabShowsInstallAndRetentionLines() throws Exception {
        Backend.User user = signedIn("asha@example.com");
        // The first campaign is started and its install verified; the second is only started, so
        // its install line still offers Verify.
        post(user, "startTask", "campId", "C100", "uniqueId", "click-1");
        post(user, "verifyInstall", "campId", "C100", "isAppInstalled", "1", "appInstalledDate", TODAY);
        post(user, "startTask", "campId", "C200", "uniqueId", "click-2");

        RecyclerView list = inProgress();

        View notes = row(list, R.id.appNameTV, "Quick Notes");
        assertEquals(app.getString(R.string.installed_on) + TODAY, text(notes, R.id.installedDateTV));
        assertTrue(text(option(notes, "keep 3 days")).contains("Pending"));
        assertTrue(text(option(row(list, R.id.appNameTV, "Music Box"), "10 Install")).contains("Verify"));
    }

    @Test
    public void inProgressTabSaysWhenThereIsNothing() throws Exception {
        signIn("ravi@example.com");

        RecyclerView list = inProgress();

        // With no tasks the list is hidden and its parent shows the empty message in msgTV.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("You don't have any pending or on-going tasks.", text((View) list.getParent(), R.id.msgTV));
    }

    @Test
    public void verifiedInstallIsCredited() throws Exception {
        Backend.User user = signedIn("meena@example.com");
        post(user, "startTask", "campId", "C100", "uniqueId", "click-1");
        // Installed today, so the app finds the package when the install is verified.
        install("com.example.notes", 0);
        final RecyclerView list = inProgress();

        option(row(list, R.id.appNameTV, "Quick Notes"), "Install").findViewById(R.id.verifyBtn).performClick();

        Dialog found = dialogWith("Your installation has been found and we are verifying it.");
        assertEquals(app.getString(R.string.report), text(found, R.id.btCancel));
        // The 20 coins are already credited while the found dialog is up, before it is dismissed.
        assertEquals("20", backend.balance(user, Backend.COINS).toPlainString());
        found.findViewById(R.id.btChange).performClick();
        // After dismissal the row is expected to move on to its "keep 3 days" retention line.
        waitFor("the retention day", () -> text(row(list, R.id.appNameTV, "Quick Notes"), R.id.optionPanel).contains("keep 3 days"));
    }

    @Test
    public void installNotFoundCanBeRetriedFromItsDetails() throws Exception {
        Backend.User user = signedIn("kiran@example.com");
        // No package is installed here, so verification is expected to report that the offer was
        // not completed.
        post(user, "startTask", "campId", "C100", "uniqueId", "click-1");
        RecyclerView list = inProgress();
        option(row(list, R.id.appNameTV, "Quick Notes"), "Install").findViewById(R.id.verifyBtn).performClick();

        Dialog notFound = dialogWith("It seems you could not complete the offer. You can try again.");
        assertEquals(app.getString(R.string.will_wait), text(notFound, R.id.btChange));
        notFound.findViewById(R.id.btCancel).performClick();

        final OfferDetailFragment details = (OfferDetailFragment) waitForPage(lastMain, OfferDetailFragment.class);
        waitFor("the details", () -> text(details.getView(), R.id.appDescTV).equals("Install and open Quick Notes"));
        assertEquals("C100", details.offer.campaignKey);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes&referrer={click_id}", details.offer.trackingUrl);
        // The failed verification credits nothing.
        assertEquals("0", backend.balance(user, Backend.COINS).toPlainString());
    }

    @Test
    public void dueRetentionDayIsClaimedAndOpensTheApp() throws Exception {
        Backend.User user = signedIn("omar@example.com");
        // Installed three days ago and posted as verified with the same date, so the three-day
        // retention line is due.
        install("com.example.notes", 3);
        post(user, "startTask", "campId", "C100", "uniqueId", "click-1");
        post(user, "verifyInstall", "campId", "C100", "isAppInstalled", "1", "appInstalledDate", LocalDate.now().minusDays(3).toString());
        final RecyclerView list = inProgress();

        option(row(list, R.id.appNameTV, "Quick Notes"), "keep 3 days").findViewById(R.id.verifyBtn).performClick();

        assertEquals("com.example.notes", nextStarted("the app").getComponent().getPackageName());
        waitFor("the claim", () -> "You earned 5 coins.".equals(ShadowToast.getTextOfLatestToast()));
        // 25 is the 5 just claimed on top of the 20 that a verified install credits in
        // verifiedInstallIsCredited.
        assertEquals("25", backend.balance(user, Backend.COINS).toPlainString());
        // With its last line claimed the task leaves the tab, which then hides its list as an
        // empty tab does.
        waitFor("the finished task to leave the list", () -> list.getVisibility() == View.GONE);
    }

    @Test
    public void missingRewardIsReported() throws Exception {
        Backend.User user = signedIn("zoya@example.com");
        post(user, "startTask", "campId", "C101", "uniqueId", "click-1");
        install("com.example.steps", 0);
        RecyclerView list = inProgress();
        option(row(list, R.id.appNameTV, "Daily Steps"), "Install").findViewById(R.id.verifyBtn).performClick();

        // This campaign's install is found but the reward is not yet given; cancelling the wait
        // dialog opens another dialog whose reportTV files a report, acknowledged as report #1.
        dialogWith("We need to wait for maximum 72 hours").findViewById(R.id.btCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportTV).performClick();

        dialogWith("Report #1 received.");
    }

    @Test
    public void facebookLoginPostsTheProfileAndShareEarnsTheReward() throws Exception {
        final Backend.User user = signedIn("nina@example.com");
        ListView tasks = socialTasks("Share on Facebook");
        View row = tasks.getChildAt(0);
        // The share button stays hidden until the user has logged in to Facebook.
        assertEquals(View.GONE, row.findViewById(R.id.btSelect).getVisibility());

        row.findViewById(R.id.login_button).performClick();
        waitFor("the profile", () -> user.social.containsKey("facebook"));
        assertEquals("nina@example.com", user.social.get("facebook").get("email").getAsString());
        // After the profile reaches the backend, the main activity is paused and resumed, and the
        // list is found again before the share button is expected.
        lastController.pause().resume();
        final ListView shown = socialTasks();
        waitFor("the share button", () -> shown.getChildAt(0).findViewById(R.id.btSelect).getVisibility() == View.VISIBLE);
        shown.getChildAt(0).findViewById(R.id.btSelect).performClick();

        assertEquals(Intent.ACTION_CHOOSER, nextStarted("the Facebook share").getAction());
        // Confirming the reward dialog starts a plain link share whose text ends with the base
        // URL, "r/" and the user's referral code.
        dialogWith("You earned 5 coins.").findViewById(R.id.btChange).performClick();
        Intent share = nextStarted("the link share");
        assertEquals("I earn free recharge with this app.\n" + backend.baseUrl() + "r/" + user.fields.get("referralCode"),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("5", backend.balance(user, Backend.COINS).toPlainString());
    }

    @Test
    public void tweetEarnsTheRewardOnceAndThenNoTaskIsLeft() throws Exception {
        final Backend.User user = signedIn("leela@example.com");
        ListView tasks = socialTasks("Tweet about us");

        tasks.getChildAt(0).findViewById(R.id.btSelect).performClick();
        Intent tweet = nextStarted("the tweet composer");
        // Hands the tweet composer's intent back to the main activity with RESULT_OK, as if the
        // tweet was sent.
        shadowOf(lastMain).receiveResult(tweet, Activity.RESULT_OK, null);

        dialogWith("You earned 5 coins.");
        waitFor("the profile", () -> user.social.containsKey("twitter"));
        assertEquals("leela", user.social.get("twitter").get("fullName").getAsString());
        assertEquals("5", backend.balance(user, Backend.COINS).toPlainString());
        lastMain.onBackPressed();
        // Reopened after the reward, the Twitter group is expected to show only the no-task text.
        socialTasks("Tweet about us");
        waitFor("the empty list", () -> text(lastMain.getSupportFragmentManager().findFragmentById(R.id.container).getView()).trim()
                .equals(app.getString(R.string.notask_available)));
    }

    @Test
    public void googlePlusShareAfterSigningInEarnsTheReward() throws Exception {
        final Backend.User user = signedIn("sara@example.com");
        // With no device accounts, the Google+ sign-in must go through the account chooser.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        View row = socialTasks("Share on Google+").getChildAt(0);

        row.findViewById(R.id.sign_in_button).performClick();
        assertTrue(nextStarted("the account chooser").getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity"));
        addAccount("sara@example.com");
        // The account is added first, then the chooser's result is delivered straight to the
        // activity with request code 5533.
        lastMain.onActivityResult(5533, Activity.RESULT_OK, null);
        shadowOf(lastMain).receiveResult(nextStarted("the Google+ share"), Activity.RESULT_OK, null);

        dialogWith("You earned 5 coins.");
        assertEquals("5", backend.balance(user, Backend.COINS).toPlainString());
    }

    @Test
    public void leavingSocialTasksBeforeTheirListArrives() throws Exception {
        signIn("leela@example.com");
        final CountDownLatch left = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        // The backend's socialTasks reply is held until the latch is released or 30 seconds pass,
        // so the user can leave the page while the request is still pending.
        backend.route("socialTasks", (form, user) -> {
            try {
                left.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answered.set(true);
            return Backend.rows(new JsonArray());
        });
        HomeFragment home = home(frontPage(lastMain));
        tap(home, R.id.descTV, "Share with your friends and earn coins");
        tap(home, R.id.tvDetails, "Tweet about us");
        waitForPage(lastMain, SocialTasksFragment.class);

        lastMain.onBackPressed();
        // Released only after back is pressed, so the reply arrives after the page has closed.
        left.countDown();

        waitFor("the list's reply", answered::get);
        // The sleep and idle let the late reply reach the main thread; the front page must still
        // be shown afterwards.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastMain.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FrontPageFragment);
    }

    /** Switches the front page to the in-progress tab and waits for its list. */
    private RecyclerView inProgress() throws Exception {
        final FrontPageFragment front = frontPage(lastMain);
        // The pager is reached through a static field on FrontPageFragment; page 1 is the
        // in-progress tab.
        FrontPageFragment.pager.setCurrentItem(1);
        final OngoingTasksFragment tasks = (OngoingTasksFragment) pagerPage(front, 1);
        // A non-null status means the tab has its reply from the backend.
        waitFor("the tasks", () -> tasks.status != null);
        return (RecyclerView) tasks.getView().findViewById(R.id.dealsRV);
    }

    /** The line of an in-progress row whose amount text contains this text. */
    private static View option(View row, String amount) {
        ViewGroup options = (ViewGroup) row.findViewById(R.id.optionPanel);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (text(options.getChildAt(i), R.id.amountInfoTV).contains(amount)) {
                return options.getChildAt(i);
            }
        }
        // Failing lists the whole panel's text, showing which lines the row had.
        throw new AssertionError("no line shows " + amount + " in " + text(options));
    }

    /** Opens a network's social tasks from the home list's social group, and waits for them. */
    private ListView socialTasks(String network) throws Exception {
        HomeFragment home = home(frontPage(lastMain));
        tap(home, R.id.descTV, "Share with your friends and earn coins");
        tap(home, R.id.tvDetails, network);
        return socialTasks();
    }

    private ListView socialTasks() throws Exception {
        final SocialTasksFragment page = (SocialTasksFragment) waitForPage(lastMain, SocialTasksFragment.class);
        // Done when the list has rows or the page shows any text, so a page with only the no-task
        // message also counts as loaded. The ListView is the first child of the page's root view.
        waitFor("the social tasks", () -> page.getView() != null && (((ListView) ((ViewGroup) page.getView()).getChildAt(0)).getChildCount() > 0
                || text(page.getView()).trim().length() > 0));
        return (ListView) ((ViewGroup) page.getView()).getChildAt(0);
    }

    /** Installs the package on the device, first installed this many days ago, with a launcher screen. */
    private void install(String packageName, int daysAgo) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The 24L keeps the product in long arithmetic; in int it would overflow once daysAgo
        // reached 25. For daysAgo 3 this is now minus 259,200,000 ms.
        info.firstInstallTime = System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity named "<package>.Main" with a MAIN/LAUNCHER filter gives the package a
        // launch intent, which the retention claim uses to open the app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Posts to the stand-in as the signed-in app does, to give the user tasks in a known state. */
    private void post(Backend.User user, String endpoint, String... pairs) throws Exception {
        // The form starts with both tokens, then takes pairs as alternating name and value; only
        // values are URL-encoded, and an odd count throws ArrayIndexOutOfBoundsException. For
        // example ("campId", "C100") appends "&campId=C100".
        StringBuilder form = new StringBuilder("token=" + user.token + "&auth_token=" + user.authToken);
        for (int i = 0; i < pairs.length; i += 2) {
            form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // The endpoint name maps to baseUrl + "mojo/" + name + ".json", for example
        // mojo/startTask.json.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "mojo/" + endpoint + ".json").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        // The "\\A" delimiter makes the Scanner return the whole reply as one token.
        String reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Only a reply containing "status":"1" counts as success; otherwise the assertion message
        // carries the endpoint and the full reply.
        assertTrue(endpoint + ": " + reply, reply.contains("\"status\":\"1\""));
    }

    /**
     * Looks the view up in the dialog, then reads it with the text helper that takes a View.
     */
    private static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }
}
