/*
 * Robolectric tests for the payouts other than recharge: a dialog opened from the recharge dialog,
 * with a country spinner, a row per gift card holding a pager of amounts, and a products tab. Each
 * payout flow is followed to the backend's answer dialog and checked against the user's coin
 * balance: PayPal and Paytm forms, gift cards behind the account password, products behind a
 * confirmation, and coupon and mRupee payouts behind an OTP. signInWith books the coins before the
 * main screen is built, openOtherPayouts waits until cards show, and amount finds a page by its
 * text.
 */
package com.draviria.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import com.draviria.recharge.utils.GoogleAuthHelper;
import com.draviria.recharge.utils.UserSession;

public class OtherPayoutsTest extends AppTestBase {
    /**
     * The main screen built by signInWith; the helpers read views from it.
     */
    private MainFragmentActivity main;

    /**
     * The gift-card lists in UserSession and the payment-flow flag are static and outlive a test,
     * as does the helper's account name; clearing them keeps one test's cards and flow state out
     * of the next.
     */
    @Before
    public void resetPayoutState() {
        UserSession.allGiftCards.clear();
        UserSession.countryGiftCards.clear();
        MainFragmentActivity.isPaymentFlow = false;
        GoogleAuthHelper.attach(null).accountName = null;
    }

    /** Signs in a user with this many coins and profile fields, who has rated the app. */
    private void signInWith(String email, String coins, String... fields) throws Exception {
        signInIntent(email);
        Backend.User user = backend.users.get(email);
        // The coins are booked as one earning before the main screen is built, so the balance
        // shown at start already holds them.
        backend.book(user, Backend.COINS, new BigDecimal(coins), "Install Quick Notes");
        // fields are read in key/value pairs, so two values set one profile field with the first
        // as key; an odd count would throw at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            user.fields.put(fields[i], fields[i + 1]);
        }
        main = Robolectric.buildActivity(MainFragmentActivity.class, launch()).setup().get();
        // Marks the session logged in only after the screen is built, the state these tests take
        // for a user who has already rated the app.
        new UserSession(app).setLoggedIn(true);
    }

    private int coins(String email) {
        // intValue drops any fraction of the balance.
        return backend.balance(backend.users.get(email), Backend.COINS).intValue();
    }

    /** Opens the other payouts from the recharge dialog and waits for the country's cards. */
    private Dialog openOtherPayouts() throws Exception {
        // The payout row opens the recharge dialog, whose other-payouts link opens a second
        // dialog; the latest dialog is then that second one.
        main.findViewById(R.id.row_payout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.otherPayoutsTV).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final Spinner countries = (Spinner) dialog.findViewById(R.id.countrySp);
        waitFor("the countries", () -> countries.getCount() > 0);
        // Laying the spinner out makes it report its selection, which loads the first country's
        // cards; the wait then lasts until at least one card row exists.
        layOut(countries);
        waitFor("the gift cards", () -> cards(dialog).getChildCount() > 0);
        return dialog;
    }

    private static LinearLayout cards(Dialog dialog) {
        return (LinearLayout) dialog.findViewById(R.id.giftcardParentLL);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.giftcardNameTV)).getText().toString();
    }

    /** The names of the gift-card rows shown. */
    private static String names(Dialog dialog) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < cards(dialog).getChildCount(); i++) {
            // Joins the row names with ", ", as in "PayPal, Paytm".
            names.append(i > 0 ? ", " : "").append(name(cards(dialog).getChildAt(i)));
        }
        return names.toString();
    }

    /** The amount page reading this text in the row of this name, laid out as the pager shows it. */
    private static View amount(Dialog dialog, String row, String text) {
        // Takes the first row with this exact name, lays out its pager so its pages exist, and
        // returns the parent of the text view reading the amount, the view the test taps. A
        // missing row is an AssertionError.
        for (int i = 0; i < cards(dialog).getChildCount(); i++) {
            if (name(cards(dialog).getChildAt(i)).equals(row)) {
                View pager = cards(dialog).getChildAt(i).findViewById(R.id.payoutPager);
                layOut(pager);
                return (View) find(pager, text).getParent();
            }
        }
        throw new AssertionError("no row " + row);
    }

    private static TextView find(View root, String text) {
        return (TextView) first(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text));
    }

    private void tap(View view) throws Exception {
        view.performClick();
        // The condition holds at once; the call lets the tap's queued work run before the test
        // reads the result.
        waitFor("the tap", () -> true);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Closes the stand-in's answer with its OK button, as the user does. */
    private void ok(String message) throws Exception {
        // Callers pass whole messages or only a part of one, such as the start of a voucher text;
        // the answer's btChange button closes it.
        tap(dialogWith(message).findViewById(R.id.btChange));
    }

    @Test
    public void catalogueShowsCountriesGiftCardsAndProducts() throws Exception {
        backend.catalogue.getAsJsonObject("settings").addProperty("currency", "&#8377;");
        signInWith("asha@example.com", "20");
        Dialog dialog = openOtherPayouts();

        Spinner countries = (Spinner) dialog.findViewById(R.id.countrySp);
        assertEquals("India", countries.getItemAtPosition(0));
        assertEquals("United States", countries.getItemAtPosition(1));
        assertEquals("PayPal, Paytm, Amazon gift card, Shopping coupon, mRupee", names(dialog));
        assertTrue(amount(dialog, "PayPal", "$500") != null);
        assertTrue(amount(dialog, "Paytm", "\u20b950") != null);

        // Selecting the second country and laying the spinner out reloads the cards to the two
        // offered there.
        countries.setSelection(1);
        layOut(countries);
        waitFor("the cards of the United States", () -> names(dialog).equals("PayPal, Walmart gift card"));

        tap(dialog.findViewById(R.id.productsTV));
        RecyclerView products = (RecyclerView) dialog.findViewById(R.id.productRV);
        // The United States has no products, so the list stays empty until India is selected
        // again, which brings one product.
        assertEquals(0, products.getAdapter().getItemCount());
        countries.setSelection(0);
        layOut(countries);
        waitFor("the products of India", () -> products.getAdapter().getItemCount() == 1);
        layOut(products);
        assertTrue(find(products, "Headphones") != null);
    }

    @Test
    public void paypalAndPaytmPayoutsLowerTheBalance() throws Exception {
        signInWith("ravi@example.com", "200", "paypalEmail", "ravi.pay@example.com");
        Dialog dialog = openOtherPayouts();

        // 500 is more than the 200 coins booked, so the insufficient-coins dialog appears and
        // nothing is paid.
        tap(amount(dialog, "PayPal", "500"));
        dialogWith(app.getString(R.string.sufficient_mojo_msg));

        tap(amount(dialog, "PayPal", "100"));
        Dialog paypal = ShadowDialog.getLatestDialog();
        // The PayPal form is prefilled from the profile field set at sign-in, and its second field
        // is hidden.
        assertEquals("ravi.pay@example.com", ((EditText) paypal.findViewById(R.id.etoldPass)).getText().toString());
        assertEquals(View.GONE, paypal.findViewById(R.id.etnewPass).getVisibility());
        type(paypal, R.id.etoldPass, "ravi.pay");
        tap(paypal.findViewById(R.id.btChange));
        // An address without a domain is refused by the backend, so the balance stays at 200.
        ok("Please enter a valid e-mail.");
        assertEquals(200, coins("ravi@example.com"));

        tap(amount(dialog, "PayPal", "100"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btChange));
        // Tapping the 100 page again opens a fresh, prefilled form, which goes through: 200 - 100
        // = 100 coins, shown in the wallet as " 100.0".
        ok("Your PayPal payout of 100 to ravi.pay@example.com is on its way.");
        assertEquals(100, coins("ravi@example.com"));
        assertEquals(" 100.0", ((TextView) main.findViewById(R.id.walletTV)).getText().toString());

        tap(amount(dialog, "Paytm", "50"));
        Dialog paytm = ShadowDialog.getLatestDialog();
        // The Paytm form takes a mobile number and shows its number label; 100 - 50 leaves 50.
        type(paytm, R.id.etoldPassPaytm, "9876543210");
        assertEquals(View.VISIBLE, paytm.findViewById(R.id.numberTV).getVisibility());
        tap(paytm.findViewById(R.id.btChange));
        ok("Your Paytm payout of 50 to 9876543210 is on its way.");
        assertEquals(50, coins("ravi@example.com"));
    }

    @Test
    public void giftCardPayoutAsksForThePassword() throws Exception {
        // The hasPassword field makes the app ask for the account password, which the backend
        // checks against "secret".
        signInWith("meena@example.com", "150", "hasPassword", "1");
        backend.users.get("meena@example.com").password = "secret";
        Dialog dialog = openOtherPayouts();

        tap(amount(dialog, "Amazon gift card", "100"));
        Dialog password = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.enter_mojo_password),
                ((TextView) password.findViewById(R.id.tvnewpass)).getText().toString());
        // An empty password is stopped in the app with a toast; a wrong one reaches the backend
        // and is refused, leaving 150 coins.
        tap(password.findViewById(R.id.btChange));
        assertEquals(app.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());
        type(password, R.id.etnewPass, "wrong");
        tap(password.findViewById(R.id.btChange));
        ok("The password is wrong.");
        assertEquals(150, coins("meena@example.com"));

        tap(amount(dialog, "Amazon gift card", "100"));
        password = ShadowDialog.getLatestDialog();
        type(password, R.id.etnewPass, "secret");
        tap(password.findViewById(R.id.btChange));
        Dialog voucher = dialogWith("Your Amazon voucher code is ");
        // The code is three groups of four characters, drawn from capitals and the digits 2 to 9,
        // joined by dashes; the payout of 100 leaves 150 - 100 = 50.
        assertTrue(((TextView) voucher.findViewById(R.id.tvoldpass)).getText().toString()
                .matches("Your Amazon voucher code is [A-Z2-9]{4}-[A-Z2-9]{4}-[A-Z2-9]{4}\\."));
        assertEquals(50, coins("meena@example.com"));
    }

    @Test
    public void productPayoutAsksForConfirmationWithoutAPassword() throws Exception {
        signInWith("kiran@example.com", "200");
        Dialog dialog = openOtherPayouts();
        tap(dialog.findViewById(R.id.productsTV));
        RecyclerView products = (RecyclerView) dialog.findViewById(R.id.productRV);
        layOut(products);
        // Tapping the product's image opens its options dialog.
        tap(products.getChildAt(0).findViewById(R.id.offerIV));

        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("Wired headphones, delivered free",
                ((TextView) options.findViewById(R.id.textTitle)).getText().toString());
        // The first option is refused as too costly for 200 coins; the second is confirmed below,
        // and the balance going from 200 to 50 shows it cost 150.
        tap(options.findViewById(R.id.tvUpdateAge));
        dialogWith(app.getString(R.string.sufficient_mojo_msg));

        tap(products.getChildAt(0).findViewById(R.id.offerIV));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdateReferer));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.want_payout),
                ((TextView) confirm.findViewById(R.id.tvnewpass)).getText().toString());
        // This user has no password field, so a plain confirmation takes the place of the password
        // step.
        tap(confirm.findViewById(R.id.btChange));
        dialogWith("Your Headphones voucher code is ");
        assertEquals(50, coins("kiran@example.com"));
    }

    /** Requests the OTP for this number in the open OTP form and returns the code the stand-in sent. */
    private String requestOtp(Dialog dialog, String mobile) throws Exception {
        // The OTP form is shown inside the payout dialog, in its otpTR row, not in a new dialog.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.otpTR).getVisibility());
        type(dialog, R.id.etoldPass, mobile);
        tap(dialog.findViewById(R.id.btChange));
        Dialog sent = dialogWith("An OTP has been sent to " + mobile + ".");
        // The backend's answer carries the code after "the OTP is" as six digits, which the group
        // captures.
        Matcher code = Pattern.compile("the OTP is (\\d{6})").matcher(
                ((TextView) sent.findViewById(R.id.tvoldpass)).getText().toString());
        assertTrue(code.find());
        tap(sent.findViewById(R.id.btChange));
        // Once the answer is closed, the same field takes the six-digit code and the number is
        // shown above it.
        assertEquals(app.getString(R.string.six_digit_otp),
                ((EditText) dialog.findViewById(R.id.etnewPass)).getHint().toString());
        assertEquals(app.getString(R.string.mobile_hash) + mobile,
                ((TextView) dialog.findViewById(R.id.mobileTV)).getText().toString());
        return code.group(1);
    }

    @Test
    public void couponPayoutWithOtpRefusesAWrongOne() throws Exception {
        signInWith("lata@example.com", "100");
        Dialog dialog = openOtherPayouts();

        tap(amount(dialog, "Shopping coupon", "40"));
        assertEquals(app.getString(R.string.coupon_payout),
                ((TextView) dialog.findViewById(R.id.otpTR).findViewById(R.id.dialogTitle)).getText().toString());
        String otp = requestOtp(dialog, "9876543210");
        // Picks a code that surely differs from the one sent: 111111 if the sent code is 000000,
        // else 000000.
        type(dialog, R.id.etnewPass, otp.equals("000000") ? "111111" : "000000");
        tap(dialog.findViewById(R.id.btChange));
        ok("The OTP is wrong.");
        assertEquals(100, coins("lata@example.com"));

        // A fresh code is requested for the second attempt; the right one pays 40 of the 100
        // coins, stores the payout number in the session and hides the OTP row.
        tap(amount(dialog, "Shopping coupon", "40"));
        otp = requestOtp(dialog, "9876543210");
        type(dialog, R.id.etnewPass, otp);
        tap(dialog.findViewById(R.id.btChange));
        ok("has been sent to 9876543210.");
        assertEquals(60, coins("lata@example.com"));
        assertEquals("9876543210", new UserSession(app).getPayoutMobile());
        assertEquals(View.GONE, dialog.findViewById(R.id.otpTR).getVisibility());
    }

    @Test
    public void mrupeePayoutWithOtp() throws Exception {
        signInWith("sunil@example.com", "30");
        Dialog dialog = openOtherPayouts();

        // 20 of the 30 coins leave 10.
        tap(amount(dialog, "mRupee", "20"));
        String otp = requestOtp(dialog, "9123456780");
        type(dialog, R.id.etnewPass, otp);
        tap(dialog.findViewById(R.id.btChange));
        ok("Your mRupee code ");
        assertEquals(10, coins("sunil@example.com"));
    }

    /**
     * Turns the backend's verification check on after the code is sent, so the refusal comes at
     * the payout step; the progress shown for the request must be hidden again afterwards.
     */
    @Test
    public void otpRefusedUntilVerifiedHidesTheProgress() throws Exception {
        signInWith("hari@example.com", "100");
        Dialog dialog = openOtherPayouts();
        String[][] payouts = {{"mRupee", "20"}, {"Shopping coupon", "40"}};
        for (String[] payout : payouts) {
            tap(amount(dialog, payout[0], payout[1]));
            String otp = requestOtp(dialog, "9123456780");
            backend.catalogue.addProperty("payoutVerification", "2");
            type(dialog, R.id.etnewPass, otp);
            tap(dialog.findViewById(R.id.btChange));
            ok("Please verify your mobile number before a payout.");
            assertEquals(View.GONE, main.findViewById(R.id.mainProgress).getVisibility());

            // With the check off, the test types the earlier code straight in and expects it
            // accepted, so the form keeps its code step between taps.
            backend.catalogue.addProperty("payoutVerification", "");
            tap(amount(dialog, payout[0], payout[1]));
            type(dialog, R.id.etnewPass, otp);
            tap(dialog.findViewById(R.id.btChange));
            ok("has been sent to 9123456780.");
        }
        // Both payouts went through once: 100 - 20 - 40 = 40.
        assertEquals(40, coins("hari@example.com"));
    }
}
