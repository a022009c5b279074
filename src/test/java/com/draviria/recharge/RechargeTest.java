/*
 * Robolectric tests for the recharge dialog and the history screen, run against the test backend's
 * ledger of coins and data. The history pager has an earnings, a recharges and a data tab, each
 * checked for rows booked before and after it opens and for rows of another user. The recharge
 * dialog is driven in its domestic, international and acharya forms through its input checks, the
 * backend's refusals, a picked contact, data-plan redemption, the phone and Google-account
 * verification gates and the rate prompt. Static lists and flags are reset before each test.
 */
package com.draviria.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import com.digits.sdk.android.Digits;
import com.draviria.recharge.utils.GoogleAuthHelper;
import com.draviria.recharge.utils.UserSession;

public class RechargeTest extends AppTestBase {

    /**
     * Clears the static earning and recharge lists, the payment-flow flag, the helper's account
     * name and any active Digits session, all of which outlive a single test.
     */
    @Before
    public void resetPayoutState() {
        UserSession.earnings.clear();
        UserSession.recharges.clear();
        MainFragmentActivity.isPaymentFlow = false;
        GoogleAuthHelper.attach(null).accountName = null;
        Digits.getSessionManager().clearActiveSession();
    }

    /** Answers every query with one phone number, as the contacts provider does for a picked contact. */
    public static class Contacts extends ContentProvider {
        /**
         * Registered under the contacts authority by pickedContactFillsTheNumber; the write
         * methods below change nothing.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores its arguments and always returns the same single row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The number keeps a +91 prefix, a space and a dash; the test expects the dialog to
            // show 9876543210.
            cursor.addRow(new Object[] {"+91 98765-43210"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs in a user whose ledger holds these credits, and who has this password ("" for none). */
    private MainFragmentActivity signInWith(String email, String coins, String mb, String password) throws Exception {
        // Both balances are booked before the screen is built; an empty password leaves the user
        // without one, otherwise the hasPassword field makes the dialog ask for it.
        signInIntent(email);
        Backend.User user = backend.users.get(email);
        backend.book(user, Backend.COINS, new BigDecimal(coins), "Install Quick Notes");
        backend.book(user, Backend.DATA, new BigDecimal(mb), "Quick Notes");
        if (password.length() > 0) {
            user.password = password;
            user.fields.put("hasPassword", "1");
        }
        return Robolectric.buildActivity(MainFragmentActivity.class, launch()).setup().get();
    }

    /** Signs in as above, with the rate prompt already answered by rating the app. */
    private MainFragmentActivity signInRated(String email, String coins, String mb) throws Exception {
        MainFragmentActivity main = signInWith(email, coins, mb, "");
        // Logged in here stands for a rated app, so no rate prompt comes before the first
        // recharge; ratePromptGatesTheFirstRecharge leaves it unset.
        new UserSession(app).setLoggedIn(true);
        return main;
    }

    private Backend.User user(String email) {
        return backend.users.get(email);
    }

    /**
     * Returns the latest dialog even when the click opens none, so for clicks such as History the
     * result is an earlier dialog or null and is ignored.
     */
    private Dialog click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        waitFor("the click", () -> true);
        return ShadowDialog.getLatestDialog();
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * rechargeTV is the dialog's submit control; the wait lets the checks and any request run
     * before the test looks.
     */
    private void submit(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.rechargeTV).performClick();
        waitFor("the submit", () -> true);
    }

    /** Selects a spinner item and lays the spinner out, which reports the selection. */
    private void select(Spinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        layOut(spinner);
        waitFor("the selection", () -> true);
    }

    /** Whether a shown text view under root reads this text; lists are laid out first, as the screen does. */
    private static boolean shows(View root, String text) {
        // Any RecyclerView met on the way is laid out first so its rows exist; a text counts only
        // when its view is shown, so text on a hidden page or a gone view does not match.
        return first(root, view -> {
            if (view instanceof RecyclerView) {
                layOut(view);
            }
            return view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text);
        }) != null;
    }

    private void waitForText(final View root, final String text) throws Exception {
        waitFor("the text " + text, () -> shows(root, text));
    }

    /**
     * Waits for the snackbar with this message, and then for it to go, as a user reads one message
     * before going on; time passes while snackbars slide in and out.
     */
    private void waitForSnackbar(Dialog dialog, int message) throws Exception {
        final View window = dialog.getWindow().getDecorView();
        final String text = app.getString(message);
        waitFor("the snackbar " + text, () -> {
            // Each poll moves the main looper clock on by 100 ms, which lets the snackbar animate
            // in and later time out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shows(window, text);
        });
        // Waiting for it to go keeps the next check from seeing this snackbar instead of the one
        // it expects.
        waitFor("the snackbar " + text + " to go", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !shows(window, text);
        });
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the recharge dialog from the drawer and fills in a domestic recharge. */
    private Dialog domesticRecharge(MainFragmentActivity main, String mobile, String amount) throws Exception {
        // Fills number and amount and picks operator 1, but leaves the dialog open for the test to
        // submit.
        Dialog dialog = click(main, R.id.row_payout);
        type(dialog, R.id.mobileNumET, mobile);
        type(dialog, R.id.amountET, amount);
        ((Spinner) dialog.findViewById(R.id.operatorSP)).setSelection(1);
        return dialog;
    }

    @Test
    public void historyTabsShowEarningsRechargesAndDataAndALaterLoad() throws Exception {
        // With both balances at 0 the first two tabs show their empty messages.
        MainFragmentActivity main = signInRated("asha@example.com", "0", "0");

        click(main, R.id.row_history);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        waitForText(pager, "You have not earned till now.");
        pager.setCurrentItem(1);
        waitForText(pager, "You have not recharged till now.");

        // Credits booked after the screen opened must show once the earnings tab is selected
        // again, so a tab shown again reloads from the backend.
        backend.book(user("asha@example.com"), Backend.COINS, new BigDecimal("15"), "Install Daily Steps");
        backend.book(user("asha@example.com"), Backend.DATA, new BigDecimal("40"), "Music Box");
        pager.setCurrentItem(0);
        waitForText(pager, "Install Daily Steps");
        assertTrue(shows(pager, "15"));
        pager.setCurrentItem(2);
        waitForText(pager, "Music Box");
        assertTrue(shows(pager, "40 MB"));
    }

    @Test
    public void earnedDataTabStraightFromEarnings() throws Exception {
        // The 40 MB booked as data show in the data tab without any redemption.
        MainFragmentActivity main = signInRated("asha@example.com", "0", "40");

        click(main, R.id.row_history);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        waitForText(pager, "40 MB");
    }

    /** Opens History from the drawer at this tab. */
    private ViewPager history(MainFragmentActivity main, int tab) throws Exception {
        click(main, R.id.row_history);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        return pager;
    }

    @Test
    public void historyListsTheSignedInUsersCurrentRows() throws Exception {
        // 50 coins and 150 MB: recharges of 20 and 15 and one 100 MB plan worth 10 coins leave 50
        // - 20 - 15 + 10 = 25, read as " 25.0".
        MainFragmentActivity main = signInRated("ravi@example.com", "50", "150");
        submit(domesticRecharge(main, "9876543210", "20"));
        dialogWith("Your recharge of 20 to 9876543210 is on its way.");
        waitForText(history(main, 1), "\u20b920");

        submit(domesticRecharge(main, "9876543210", "15"));
        dialogWith("Your recharge of 15 to 9876543210 is on its way.");
        // The report button of the shown recharge row opens a dialog with the number.
        findShown(main.findViewById(R.id.pager), R.id.reportTV).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.ph_num) + " :  9876543210"));
        main.findViewById(R.id.dataTR).performClick();
        waitFor("the data plans", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dataPlanLL) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.redeemTV).performClick();
        waitFor("the redemption", () -> text(main, R.id.walletTV).equals(" 25.0"));
        waitForText(history(main, 1), "\u20b915");
        waitForText(history(main, 0), "Data 100 MB redeemed");

        // Logging out and confirming starts the login screen, and removing the accounts clears
        // those the first user left; a second user with 7 coins must then see their own row and
        // not the first user's 50.
        main.findViewById(R.id.logoutIV).performClick();
        dialogWith(app.getString(R.string.want_logout_msg)).findViewById(R.id.btChange).performClick();
        nextStarted("the login screen");
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        ViewPager pager = history(signInRated("meena@example.com", "7", "0"), 0);
        waitForText(pager, "7");
        assertFalse(shows(pager, "50"));
    }

    @Test
    public void openRechargeTabShowsARechargeMadeMeanwhile() throws Exception {
        MainFragmentActivity main = signInRated("ravi@example.com", "50", "0");
        // The tab is opened empty before the recharge; leaving it and coming back must show the
        // new row.
        ViewPager pager = history(main, 1);
        waitForText(pager, "You have not recharged till now.");
        submit(domesticRecharge(main, "9876543210", "20"));
        dialogWith("Your recharge of 20 to 9876543210 is on its way.");
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        waitForText(pager, "\u20b920");
    }

    @Test
    public void reportMissingRechargeFromHistory() throws Exception {
        MainFragmentActivity main = signInRated("ravi@example.com", "50", "0");
        submit(domesticRecharge(main, "9876543210", "20"));
        dialogWith("Your recharge of 20 to 9876543210 is on its way.");

        click(main, R.id.row_history);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        waitForText(pager, "\u20b920");
        // A one-element array holds the button because the lambda can only assign to an element of
        // an effectively final variable.
        final View[] button = new View[1];
        waitFor("the report button", () -> (button[0] = findShown(pager, R.id.reportTV)) != null);
        button[0].performClick();
        Dialog reportDialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(reportDialog.getWindow().getDecorView(), app.getString(R.string.ph_num) + " :  9876543210"));
        reportDialog.findViewById(R.id.reportTV).performClick();

        dialogWith("Report #1 received: we will check the recharge to 9876543210 and get back to you.");
    }

    private static View findShown(View root, int id) {
        return first(root, view -> view.getId() == id && view.isShown());
    }

    @Test
    public void walletDialogWhenBelowTheMinimum() throws Exception {
        MainFragmentActivity main = signInRated("meena@example.com", "5", "40");

        // 5 coins are below the minimum of 10, so the dialog shows the balance and the minimum,
        // and its button only closes it.
        Dialog wallet = click(main, R.id.row_payout);
        assertEquals("5", ((TextView) wallet.findViewById(R.id.amountTV)).getText().toString());
        assertEquals("You need to have a minimum balance of \u20b9 10.0 in your wallet to recharge.",
                ((TextView) wallet.findViewById(R.id.walletMsgTV)).getText().toString());
        wallet.findViewById(R.id.rechargeTV).performClick();
        assertFalse(wallet.isShowing());

        // Likewise 40 MB are below the 100 MB needed to redeem data.
        Dialog data = click(main, R.id.dataTR);
        assertEquals("40 MB", ((TextView) data.findViewById(R.id.amountTV)).getText().toString());
        assertEquals("You must have minimum 100 MB to redeem data balance to your wallet.",
                ((TextView) data.findViewById(R.id.walletMsgTV)).getText().toString());
    }

    @Test
    public void domesticRechargeLowersTheBalanceShown() throws Exception {
        MainFragmentActivity main = signInRated("kiran@example.com", "50", "0");
        assertEquals(" 50.0", text(main, R.id.walletTV));

        Dialog dialog = domesticRecharge(main, "9876543210", "20");
        // The title shows the balance, 50 before and 30 after the recharge of 20.
        assertTrue(((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString().contains("50"));
        submit(dialog);

        dialogWith("Your recharge of 20 to 9876543210 is on its way.");
        assertEquals(" 30.0", text(main, R.id.walletTV));
        assertEquals(30, backend.balance(user("kiran@example.com"), Backend.COINS).intValue());
        Dialog again = click(main, R.id.row_payout);
        assertTrue(((TextView) again.findViewById(R.id.dialogTitle)).getText().toString().contains("30"));
    }

    @Test
    public void pickedContactFillsTheNumber() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainFragmentActivity main = signInRated("sunil@example.com", "50", "0");
        Dialog dialog = click(main, R.id.row_payout);

        // The pick icon starts ACTION_PICK for a result with request code 1003; feeding back a
        // data URI makes the dialog query the provider above.
        dialog.findViewById(R.id.pickContactIV).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1003, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + ContactsContract.AUTHORITY + "/data/1")));

        assertEquals("9876543210", ((EditText) dialog.findViewById(R.id.mobileNumET)).getText().toString());
    }

    @Test
    public void rechargeChecksShowTheirMessagesAndTheStandInRefuses() throws Exception {
        MainFragmentActivity main = signInWith("lata@example.com", "50", "0", "secret");
        new UserSession(app).setLoggedIn(true);
        Dialog dialog = domesticRecharge(main, "98765", "20");
        // The password row is shown because signInWith set hasPassword.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.passwordTR).getVisibility());

        // The app's checks run in order and stop at the first failure: a five-digit number, then
        // an empty amount, then an empty password, each shown as a snackbar.
        submit(dialog);
        waitForSnackbar(dialog, R.string.enter_valid_number);
        type(dialog, R.id.mobileNumET, "9876543210");
        type(dialog, R.id.amountET, "");
        submit(dialog);
        waitForSnackbar(dialog, R.string.enter_valid_amount);
        type(dialog, R.id.amountET, "20");
        submit(dialog);
        waitForSnackbar(dialog, R.string.enter_valid_password);

        // Past the app's checks the backend refuses, first the wrong password, then 80 against a
        // balance of 50, which it leaves unchanged.
        type(dialog, R.id.mojoPasswordET, "wrong");
        submit(dialog);
        dialogWith("The password is wrong.");
        type(dialog, R.id.mojoPasswordET, "secret");
        type(dialog, R.id.amountET, "80");
        submit(dialog);
        dialogWith("Your balance of 50 is too low for this payout.");
        assertEquals(50, backend.balance(user("lata@example.com"), Backend.COINS).intValue());

        type(dialog, R.id.amountET, "20");
        submit(dialog);
        dialogWith("Your recharge of 20 to 9876543210 is on its way.");
    }

    @Test
    public void internationalRechargeWithOperatorsAndValuesFromTheStandIn() throws Exception {
        // The international type takes its three operators and the country code from the backend
        // and hides the amount row, as the amount comes from the values spinner.
        backend.catalogue.getAsJsonObject("settings").addProperty("rechargeType", "international");
        MainFragmentActivity main = signInRated("anil@example.com", "50", "0");
        Dialog dialog = click(main, R.id.row_payout);
        final Spinner operators = (Spinner) dialog.findViewById(R.id.operatorSP);
        waitFor("the operators", () -> operators.getCount() == 3);
        assertEquals("+91", ((TextView) dialog.findViewById(R.id.intCountryCodeTV)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.amountTR).getVisibility());

        submit(dialog);
        waitForSnackbar(dialog, R.string.enter_valid_number);
        type(dialog, R.id.intMobileNumET, "9876543210");
        submit(dialog);
        waitForSnackbar(dialog, R.string.select_valid_operator);
        // setSelection without a layout pass does not report the selection, so no values load and
        // the check stops at the amount.
        operators.setSelection(2);
        submit(dialog);
        waitForSnackbar(dialog, R.string.enter_valid_amount);

        // select lays out and reports, loading 2 values for operator 2 and then 3 for operator 1;
        // value 2 of operator 1 is a recharge of 50, using all 50 coins, sent with the +91 prefix.
        select(operators, 2);
        final Spinner values = (Spinner) dialog.findViewById(R.id.acharyaCircleSP);
        waitFor("the values", () -> values.getCount() == 2);
        select(operators, 1);
        waitFor("the values of another operator", () -> values.getCount() == 3);
        select(values, 2);
        submit(dialog);

        dialogWith("Your recharge of 50 to +919876543210 is on its way.");
        assertEquals(0, backend.balance(user("anil@example.com"), Backend.COINS).intValue());
    }

    @Test
    public void acharyaRechargeSendsOperatorAndCircle() throws Exception {
        backend.catalogue.getAsJsonObject("settings").addProperty("rechargeType", "acharya");
        MainFragmentActivity main = signInRated("gita@example.com", "50", "0");
        Dialog dialog = click(main, R.id.row_payout);
        // The acharya type hides the usual operator spinner and uses its own operator and circle
        // spinners; 10 of 50 coins leave 40.
        assertEquals(View.GONE, dialog.findViewById(R.id.operatorSP).getVisibility());
        type(dialog, R.id.mobileNumET, "9876543210");
        type(dialog, R.id.amountET, "10");
        ((Spinner) dialog.findViewById(R.id.acharyaOperatorSP)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.acharyaCircleSP)).setSelection(1);
        submit(dialog);

        dialogWith("Your recharge of 10 to 9876543210 is on its way.");
        assertEquals(40, backend.balance(user("gita@example.com"), Backend.COINS).intValue());
    }

    @Test
    public void dataPlanRedeemedAgainstTheDataBalance() throws Exception {
        MainFragmentActivity main = signInRated("uma@example.com", "0", "150");

        main.findViewById(R.id.dataTR).performClick();
        waitFor("the data plans", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dataPlanLL) != null);
        LinearLayout plans = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dataPlanLL);
        // With 150 MB the first plan, 100 MB for 10 coins, can be redeemed, and the second one's
        // button is hidden.
        assertEquals(2, plans.getChildCount());
        assertEquals("100 MB", ((TextView) plans.getChildAt(0).findViewById(R.id.dataTV)).getText().toString());
        assertEquals("10", ((TextView) plans.getChildAt(0).findViewById(R.id.amountTV)).getText().toString());
        assertEquals(View.INVISIBLE, plans.getChildAt(1).findViewById(R.id.redeemTV).getVisibility());

        plans.getChildAt(0).findViewById(R.id.redeemTV).performClick();
        waitFor("the redemption", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Congratulations you have successfully redeemed data to your main balance.",
                ShadowToast.getTextOfLatestToast());
        // Redeeming moves the plan into coins: 150 - 100 = 50 MB and 0 + 10 = 10 coins, on screen
        // and in the ledger.
        assertEquals("50 MB", text(main, R.id.dataBalanceTV));
        assertEquals(" 10.0", text(main, R.id.walletTV));
        assertEquals(50, backend.balance(user("uma@example.com"), Backend.DATA).intValue());
        assertEquals(10, backend.balance(user("uma@example.com"), Backend.COINS).intValue());
    }

    @Test
    public void phoneVerificationGateResumesTheRecharge() throws Exception {
        // Type 2 asks for a verified phone number; the first submit is refused and the session
        // records the verification type.
        backend.catalogue.addProperty("payoutVerification", "2");
        MainFragmentActivity main = signInRated("hari@example.com", "50", "0");
        Dialog dialog = domesticRecharge(main, "9876543210", "20");
        submit(dialog);
        dialogWith("Please verify your mobile number before a payout.");
        assertEquals("2", new UserSession(app).getPayoutVerificationType());

        // The second submit offers verification; the number typed into the alert's field and
        // confirmed verifies the phone, and the held recharge goes on: 50 - 20 = 30.
        submit(dialog);
        dialogWith(app.getString(R.string.mobile_verificaton_signup_msg)).findViewById(R.id.btChange).performClick();
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(phone).getView()).setText("9876543210");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        dialogWith("Your recharge of 20 to 9876543210 is on its way.");
        assertEquals("1", new UserSession(app).getMobileVerified());
        assertEquals(30, backend.balance(user("hari@example.com"), Backend.COINS).intValue());
    }

    @Test
    public void googleAccountVerificationGateResumesTheRecharge() throws Exception {
        // Type 1 asks for a verified Google account instead.
        backend.catalogue.addProperty("payoutVerification", "1");
        MainFragmentActivity main = signInRated("devi@example.com", "50", "0");
        Dialog dialog = domesticRecharge(main, "9876543210", "20");
        submit(dialog);
        dialogWith("Please verify your Google account before a payout.");

        submit(dialog);
        // The second submit starts an account picker for a result with request code 1000;
        // returning an account name verifies the email and resumes the recharge.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "devi@example.com"));

        dialogWith("Your recharge of 20 to 9876543210 is on its way.");
        assertEquals("1", new UserSession(app).getEmailVerified());
        assertEquals(30, backend.balance(user("devi@example.com"), Backend.COINS).intValue());
    }

    @Test
    public void ratePromptGatesTheFirstRecharge() throws Exception {
        // Signed in without setLoggedIn, so the first submit brings up the rate prompt.
        MainFragmentActivity main = signInWith("mohan@example.com", "50", "0", "");
        Dialog dialog = domesticRecharge(main, "9876543210", "10");

        submit(dialog);
        // Later closes the prompt without paying; the next submit goes through, 50 - 10 = 40.
        ShadowDialog.getLatestDialog().findViewById(R.id.appirater_rate_later_button).performClick();
        assertEquals(50, backend.balance(user("mohan@example.com"), Backend.COINS).intValue());
        submit(dialog);
        dialogWith("Your recharge of 10 to 9876543210 is on its way.");

        // With the flag cleared, the next submit shows the rate dialog again; rating opens the
        // store page for this package and marks the session logged in, and the next submit pays
        // without a prompt: 40 - 10 = 30.
        MainFragmentActivity.isPaymentFlow = false;
        submit(dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.appirater_rate_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted("the store").getDataString());
        assertTrue(new UserSession(app).isLoggedIn());
        assertEquals(40, backend.balance(user("mohan@example.com"), Backend.COINS).intValue());
        submit(dialog);
        waitFor("the second recharge", () -> backend.balance(user("mohan@example.com"), Backend.COINS).intValue() == 30);
    }

    @Test
    public void rateWithoutAStoreAppStillLetsTheRechargeThrough() throws Exception {
        Dialog dialog = domesticRecharge(signInWith("mohan@example.com", "50", "0", ""), "9876543210", "10");
        submit(dialog);
        // With activity checks on, the store intent cannot start, yet rating still marks the
        // session logged in and the recharge goes through.
        shadowOf(app).checkActivities(true);

        ShadowDialog.getLatestDialog().findViewById(R.id.appirater_rate_button).performClick();

        assertTrue(new UserSession(app).isLoggedIn());
        submit(dialog);
        dialogWith("Your recharge of 10 to 9876543210 is on its way.");
    }
}
