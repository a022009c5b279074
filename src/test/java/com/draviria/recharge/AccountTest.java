/*
 * Robolectric tests that drive the account screens end to end against a backend reached over HTTP.
 * They cover profile edits, deep links, profile pictures, password changes, referrer codes, secure
 * mode with the PayPal email, the referral screen, referral rewards and mobile verification at
 * sign-in. Each test signs in, clicks real views and dialogs, and then waits for toasts or stored
 * state, because the app's requests finish asynchronously. Assertions check both the backend's
 * user fields and what UserSession or the views show. The post helpers send forms straight to
 * backend endpoints to act as a second device, and a nested ContentProvider answers the
 * media-store calls made by the camera and gallery flows.
 */
package com.draviria.recharge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.digits.sdk.android.Digits;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import com.draviria.recharge.utils.UserSession;

/**
 * The only per-test field is main, which each test sets by signing in or by building an activity
 * before the view helpers run.
 */
public class AccountTest extends AppTestBase {
    /** A 1x1 PNG, as a camera or gallery file. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4z8AAAAMBAQAY3Y2wAAAAAElFTkSuQmCC");

    /**
     * The activity under test; text, click and the other view helpers look views up in it, so it
     * must be set before they are called.
     */
    private MainFragmentActivity main;

    /**
     * Clearing the Digits session both before and after every test keeps a session left by one
     * test from reaching another, whatever order the tests run in.
     */
    @Before
    @After
    public void forgetDigitsSession() {
        Digits.getSessionManager().clearActiveSession();
    }

    private Backend.User user(String email) {
        return backend.users.get(email);
    }

    private Fragment page() throws Exception {
        // Fragment transactions commit asynchronously, so this waits until something fills
        // R.id.container and then looks the fragment up again to return it.
        waitFor("the page", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Signs in and opens the profile from the drawer header. */
    private SettingsFragment openProfile(String email) throws Exception {
        main = signIn(email);
        return profileFromDrawer();
    }

    private SettingsFragment profileFromDrawer() throws Exception {
        // The wait checks for SettingsFragment specifically, so the previous page is never
        // returned while the transaction is still pending.
        main.findViewById(R.id.userDetailsRL).performClick();
        waitFor("the profile", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        return (SettingsFragment) page();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private Dialog latestDialog() {
        // Idling the main looper first lets a dialog posted by the last click appear before the
        // latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void waitForToast(final String text) throws Exception {
        // Only the newest toast is checked, so if it already carries this text from an earlier
        // step the wait passes at once.
        waitFor("a toast saying " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs another user up through the stand-in, as another device would; returns the reply. */
    private JsonObject signUpElsewhere(String email, String referralUser) throws Exception {
        // The referral user is sent without encoding, so it must already be form-safe, such as a
        // numeric code or "".
        return post("signup", "email=" + URLEncoder.encode(email, "UTF-8") + "&referralUser=" + referralUser);
    }

    /** Posts this form to the stand-in's endpoint, as another device would; returns the reply. */
    private JsonObject post(String endpoint, String form) throws Exception {
        // This builds the same mojo/<name>.json form that UserSession.path produces, on the
        // backend's base URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "mojo/" + endpoint + ".json").openConnection();
        // setDoOutput turns the request into a POST with the form as its body.
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // Reading the input stream sends the request and waits for the reply; getAsJsonObject
        // throws if the reply is not a JSON object.
        return JsonParser.parseString(new String(read(connection.getInputStream()), "UTF-8")).getAsJsonObject();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // The loop copies in 4096-byte chunks until read returns -1, and the whole body is kept in
        // memory.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void profileShowsDetailsAndEditsNameAndAge() throws Exception {
        openProfile("asha@example.com");
        assertEquals("asha", text(R.id.nameTV));
        assertEquals("asha@example.com", text(R.id.emailTV));
        assertEquals("India", text(R.id.countryTV));

        // Clicking the name row opens its editor, and Enter in the field submits the new name.
        click(R.id.nameFL);
        ((EditText) main.findViewById(R.id.nameET)).setText("Asha Rao");
        main.findViewById(R.id.nameET).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForToast("Your name has been updated.");
        assertEquals("Asha Rao", user("asha@example.com").fields.get("userName"));
        assertEquals("Asha Rao", text(R.id.nameTV));

        // The age row is clicked once to open its editor and again to submit, unlike the name,
        // which submits on Enter.
        click(R.id.ageTR);
        ((EditText) main.findViewById(R.id.ageET)).setText("29");
        click(R.id.ageTR);
        waitForToast("Your age has been updated.");
        assertEquals("29", user("asha@example.com").fields.get("age"));
        assertEquals("29", text(R.id.ageTV));

        // An empty name is refused before any request, with the fields-required toast, and the
        // backend keeps the previous name.
        click(R.id.nameFL);
        ((EditText) main.findViewById(R.id.nameET)).setText("");
        click(R.id.nameFL);
        assertEquals(app.getString(R.string.fields_compulsary_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Rao", user("asha@example.com").fields.get("userName"));
    }

    @Test
    public void deepLinksOpenProfile() throws Exception {
        signInIntent("ravi@example.com");
        // Each path is opened through SplashScreen with a VIEW intent, and the main activity is
        // then built from the intent the splash started; both paths must land on SettingsFragment.
        String[][] links = {{"account", "SettingsFragment"}, {"settings", "SettingsFragment"}};
        for (String[] link : links) {
            Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/" + link[0]))).setup();
            main = Robolectric.buildActivity(MainFragmentActivity.class, nextStarted("sign-in")).setup().get();
            // The link path is the assertion message, so a failure names the link that went to the
            // wrong page.
            assertEquals(link[0], link[1], page().getClass().getSimpleName());
        }
    }

    /** The device's media store, as far as the camera and gallery results use it: one picture file, or none while path is null. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Fixed content URI returned as the location of the single picture.
         */
        static final Uri PICTURE_URI = Uri.parse("content://media/external/images/media/1");
        /**
         * Tests set this directly before sending a gallery result; because it is static, its value
         * carries over between tests unless it is reset.
         */
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records the argument as the picture path and answers with the fixed URI under
            // EXTRA_STREAM.
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, PICTURE_URI);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered, whatever projection is asked for, since a file path
            // is all the picture flows read.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (path != null) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, which matches PICTURE.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report 0 rows.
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

    /** Opens the picture-source dialog and picks the source; returns the intent the app started. */
    private Intent pictureFrom(int source) throws Exception {
        // Registering the provider under the real media-store authority makes the app's MediaStore
        // calls reach it; this must happen before the result is delivered.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        click(R.id.userIV);
        // The first lookup finds the picture dialog, whose change button opens the source chooser;
        // the second lookup picks camera or gallery in that chooser.
        latestDialog().findViewById(R.id.btChange).performClick();
        latestDialog().findViewById(source).performClick();
        // Returns the intent the app started for a result, so the test can answer it later with
        // receiveResult.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static void save(String path, byte[] bytes) throws Exception {
        OutputStream out = new FileOutputStream(path);
        out.write(bytes);
        out.close();
    }

    @Test
    public void pictureFromCameraIsUploadedAndShownAfterReload() throws Exception {
        openProfile("meena@example.com");
        Intent camera = pictureFrom(R.id.btCam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test acts as the camera: it writes the picture to the capture path from UserSession,
        // then reports success with no data intent.
        save(new UserSession(app).getCameraImagePath(), PICTURE);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        // The upload counts as done once the backend stores a URL, and downloading that URL must
        // return the exact bytes.
        waitFor("the upload", () -> user("meena@example.com").fields.containsKey("profileImageUrl"));
        final String url = user("meena@example.com").fields.get("profileImageUrl");
        assertArrayEquals(PICTURE, read(new URL(url).openStream()));

        // A fresh launch rebuilds the main activity, which checks that the URL was saved in
        // UserSession and not only kept by the old screen.
        main = Robolectric.buildActivity(MainFragmentActivity.class, launch()).setup().get();
        assertEquals(url, new UserSession(app).getProfileImageUrl());
        final ImageView picture = (ImageView) profileFromDrawer().getView().findViewById(R.id.userIV);
        // The picture counts as shown once the ImageView's bitmap is one that the image loader
        // cached for this URL. A drawable that is not a BitmapDrawable gives null and keeps
        // waiting.
        waitFor("the picture", () -> {
            Bitmap shown = picture.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) picture.getDrawable()).getBitmap() : null;
            return MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).contains(shown);
        });
    }

    @Test
    public void pictureFromGalleryIsUploaded() throws Exception {
        openProfile("meena@example.com");
        Intent gallery = pictureFrom(R.id.btGal);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A gallery pick resolves through the provider's query, so the test sets the path that
        // query will report and writes the picture there before answering.
        MediaStoreProvider.path = new File(app.getFilesDir(), "gallery.png").getPath();
        save(MediaStoreProvider.path, PICTURE);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.PICTURE_URI));

        waitFor("the upload", () -> new UserSession(app).getProfileImageUrl().length() > 0);
        assertEquals(user("meena@example.com").fields.get("profileImageUrl"), new UserSession(app).getProfileImageUrl());
        assertArrayEquals(PICTURE, read(new URL(new UserSession(app).getProfileImageUrl()).openStream()));
    }

    @Test
    public void galleryPickWithoutAFileIsReported() throws Exception {
        openProfile("meena@example.com");
        Intent gallery = pictureFrom(R.id.btGal);
        // With path null the query returns no row, and the app must show its error toast and
        // upload nothing.
        MediaStoreProvider.path = null;
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.PICTURE_URI));

        waitForToast(app.getString(R.string.something_wrong_msg));
        assertFalse(user("meena@example.com").fields.containsKey("profileImageUrl"));
    }

    @Test
    public void changePasswordThenForgetIt() throws Exception {
        openProfile("kiran@example.com");
        click(R.id.passwordTR);
        Dialog dialog = latestDialog();
        // With no password yet, the old-password field is hidden, and submitting an empty new
        // password is refused on the device.
        assertEquals(View.GONE, dialog.findViewById(R.id.etoldPass).getVisibility());
        dialog.findViewById(R.id.btChange).performClick();
        assertEquals(app.getString(R.string.fields_compulsary_msg), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.etnewPass, "first");
        dialog.findViewById(R.id.btChange).performClick();
        waitForToast("Your password has been changed.");
        assertEquals("first", user("kiran@example.com").password);

        // hasPassword only turns true once the app has reloaded the user details, so the test
        // waits for it before expecting the old-password field.
        waitFor("the details", () -> new UserSession(app).hasPassword());
        click(R.id.passwordTR);
        dialog = latestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.etoldPass).getVisibility());
        type(dialog, R.id.etoldPass, "wrong");
        type(dialog, R.id.etnewPass, "second");
        dialog.findViewById(R.id.btChange).performClick();
        // A wrong old password is refused, and the stored password is left as it was.
        waitForToast("The old password is wrong.");
        assertEquals("first", user("kiran@example.com").password);

        click(R.id.passwordTR);
        // The forgot link opens a reset dialog, found by its text, and confirming it sends a reset
        // mail to the account email.
        latestDialog().findViewById(R.id.tvForgotPwd).performClick();
        dialogWith(app.getString(R.string.reset_password)).findViewById(R.id.btChange).performClick();
        waitForToast("A mail to reset your password has been sent to kiran@example.com.");
    }

    /** Opens the add-referrer dialog from the referral-code dialog and sends the code. */
    private void addReferrer(String code) throws Exception {
        click(R.id.referrerTV);
        // The profile's referrer row opens a dialog whose own referrerTV opens the add-referrer
        // dialog, and the code goes into the etoldPass field that this dialog uses.
        latestDialog().findViewById(R.id.referrerTV).performClick();
        Dialog dialog = latestDialog();
        type(dialog, R.id.etoldPass, code);
        dialog.findViewById(R.id.btChange).performClick();
    }

    @Test
    public void addReferrerCodeOnce() throws Exception {
        // Another account is created first so there is a real code to enter; the reply carries it
        // as referralCode.
        String code = signUpElsewhere("ravi@example.com", "").get("referralCode").getAsString();
        openProfile("asha@example.com");

        addReferrer(code);
        waitForToast("Referrer added.");
        // The backend links the two accounts by the referrer's id, not by the code.
        assertEquals(user("ravi@example.com").id, user("asha@example.com").fields.get("referredBy"));

        // Once a referrer is added, the referral dialog shows the added text and the entry no
        // longer has a click listener.
        click(R.id.referrerTV);
        TextView added = (TextView) latestDialog().findViewById(R.id.referrerTV);
        assertEquals(app.getString(R.string.referer_added), added.getText().toString());
        assertFalse(added.hasOnClickListeners());
    }

    @Test
    public void ownOrUnknownReferrerCodeIsRefused() throws Exception {
        openProfile("asha@example.com");
        // Both refusals come back from the backend as toasts; afterwards referredBy is still ""
        // and the local flag is still unset.
        addReferrer(new UserSession(app).getReferralCode());
        waitForToast("You can't use your own referral code.");
        addReferrer("999999");
        waitForToast("There is no user with the referral code 999999.");
        assertEquals("", user("asha@example.com").fields.get("referredBy"));
        assertFalse(new UserSession(app).isReferrerAdded());
    }

    /** Runs the secure-mode dialogs: the question, the confirmation, then the password when asked. */
    private void toggleSecureMode(String password) throws Exception {
        click(R.id.secureModeTR);
        // Two confirm buttons are pressed in turn, and each latestDialog call picks up the dialog
        // that the previous click opened.
        latestDialog().findViewById(R.id.btChange).performClick();
        latestDialog().findViewById(R.id.btChange).performClick();
        // A null password skips the password dialog, for a toggle that does not ask for one.
        if (password != null) {
            Dialog dialog = latestDialog();
            type(dialog, R.id.etnewPass, password);
            dialog.findViewById(R.id.btChange).performClick();
        }
    }

    private void setPaypal(String email, String password) throws Exception {
        click(R.id.paypalSettingTR);
        Dialog dialog = latestDialog();
        // The password field is visible only while secure mode is on, so the expected visibility
        // follows whether a password is passed.
        assertEquals(password == null ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.etnewPass).getVisibility());
        // The email goes into the etoldPass field that this dialog uses.
        type(dialog, R.id.etoldPass, email);
        if (password != null) {
            type(dialog, R.id.etnewPass, password);
        }
        dialog.findViewById(R.id.btChange).performClick();
    }

    @Test
    public void secureModeOnAndOffAndPaypalEmail() throws Exception {
        openProfile("lata@example.com");
        final UserSession session = new UserSession(app);
        // Without secure mode, the PayPal email is saved with no password asked.
        setPaypal("lata.pay@example.com", null);
        dialogWith("Your PayPal e-mail is now lata.pay@example.com.");
        assertEquals("lata.pay@example.com", session.getPaypalEmail());

        toggleSecureMode("guard");
        waitForToast("Secure mode is on.");
        // The toast arrives before the details reload, so the test waits again until UserSession
        // shows the new mode.
        waitFor("the details", session::isSecureModeEnabled);
        // Turning secure mode on with a password also gives the account one, so hasPassword is now
        // true.
        assertTrue(session.hasPassword());

        setPaypal("lata@pay.example.com", "guard");
        dialogWith("Your PayPal e-mail is now lata@pay.example.com.");
        assertEquals("lata@pay.example.com", user("lata@example.com").fields.get("paypalEmail"));

        toggleSecureMode("guard");
        waitForToast("Secure mode is off.");
        waitFor("the details", () -> !session.isSecureModeEnabled());

        // This time no password dialog is expected, and the mode still turns on.
        toggleSecureMode(null);
        waitForToast("Secure mode is on.");
        waitFor("the details", session::isSecureModeEnabled);
    }

    @Test
    public void wrongPasswordOrBadEmailIsRefused() throws Exception {
        openProfile("lata@example.com");
        // A malformed email is refused in a dialog before secure mode is involved.
        setPaypal("not-an-email", null);
        dialogWith("Please enter a valid PayPal e-mail address.");
        toggleSecureMode("guard");
        waitFor("secure mode", new UserSession(app)::isSecureModeEnabled);

        // With secure mode on, a wrong password refuses both the PayPal change and turning the
        // mode off, so the backend keeps secureMode "1" and no paypalEmail.
        setPaypal("lata@pay.example.com", "guess");
        dialogWith("The password is wrong.");
        toggleSecureMode("guess");
        waitForToast("The password is wrong.");
        assertEquals("1", user("lata@example.com").fields.get("secureMode"));
        assertEquals(null, user("lata@example.com").fields.get("paypalEmail"));
    }

    @Test
    public void referralScreenShowsStatsSharesAndCopiesTheLink() throws Exception {
        // A single share target is registered for text/plain SEND intents, so the share grid
        // should hold exactly one entry.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        chat.activityInfo.nonLocalizedLabel = "Chat";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        main = signIn("asha@example.com");
        String code = new UserSession(app).getReferralCode();
        // A friend signs up with this user's code before the screen opens, so the stats show one
        // referral that is still inactive and has earned nothing.
        signUpElsewhere("ravi@example.com", code);
        // The expected link is the backend base URL followed by r/ and the code.
        String link = backend.baseUrl() + "r/" + code;

        click(R.id.referralTR);
        waitFor("the stats", () -> main.findViewById(R.id.friendsReferred) != null && text(R.id.friendsReferred).equals("1"));
        assertEquals("1", text(R.id.inactiveFriends));
        assertEquals("0", text(R.id.earnedReferral));
        assertEquals(link, text(R.id.referralUrlTV));

        final GridView grid = (GridView) main.findViewById(R.id.shareGrid);
        waitFor("the share grid", () -> grid.getAdapter().getCount() == 1);
        // Clicking the only grid item starts that app's share activity, with the referral message
        // and the link joined by a space.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent share = nextStarted("the share");
        assertEquals("com.example.chat.ShareActivity", share.getComponent().getClassName());
        assertEquals(app.getString(R.string.referal_msg) + " " + link, share.getStringExtra(Intent.EXTRA_TEXT));

        // A long press copies the link to the clipboard and confirms with a toast.
        main.findViewById(R.id.referralUrlTV).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.referral_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsFirstCreditEarnsTheReferralReward() throws Exception {
        main = signIn("asha@example.com");
        JsonObject friend = signUpElsewhere("ravi@example.com", new UserSession(app).getReferralCode());
        // The friend redeems a coupon with their own token pair, then the backend books a coin
        // credit for them; after that the stats show no inactive friends and the reward earned.
        post("coupon", "code=WELCOME20&token=" + friend.get("token").getAsString() + "&auth_token=" + friend.get("auth_token").getAsString());
        backend.book(user("ravi@example.com"), Backend.COINS, BigDecimal.TEN, "Install Quick Notes");

        click(R.id.referralTR);
        waitFor("the stats", () -> main.findViewById(R.id.earnedReferral) != null && text(R.id.friendsReferred).equals("1"));
        assertEquals("0", text(R.id.inactiveFriends));
        // The expected reward is read from the backend catalogue rather than written into the
        // test.
        assertEquals(backend.catalogue.getAsJsonObject("referral").get("reward").getAsString(), text(R.id.earnedReferral));
    }

    @Test
    public void mobileVerificationAfterSignIn() throws Exception {
        // Turning on this catalogue setting makes sign-in ask for mobile verification.
        backend.catalogue.getAsJsonObject("settings").addProperty("requireMobileVerification", true);
        addAccount("asha@example.com");
        launch();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btSignin).performClick();

        // The verification prompt's button opens the Digits alert, and entering the number and
        // confirming completes verification.
        dialogWith(app.getString(R.string.mobile_verificaton_signup_msg)).findViewById(R.id.btChange).performClick();
        AlertDialog digits = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(digits).getView()).setText("9876543210");
        digits.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Success starts the main activity and stores the verified flag and the number both on the
        // backend and in UserSession, and a later launch goes straight to the main activity.
        assertEquals(MainFragmentActivity.class.getName(), nextStarted("verification").getComponent().getClassName());
        assertEquals("1", user("asha@example.com").fields.get("mobile_verified"));
        assertEquals("9876543210", user("asha@example.com").fields.get("mobileNumber"));
        assertEquals(MainFragmentActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("9876543210", new UserSession(app).getMobileNumber());
    }
}
