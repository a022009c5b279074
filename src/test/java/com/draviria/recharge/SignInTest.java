/*
 * Robolectric tests of signing in and out, built on AppTestBase's helpers (signIn, signInIntent,
 * launch, dialogWith, nextStarted) and its test backend, whose users map and catalogue the
 * assertions read. Each test drives the login or main screen and then checks one of three things:
 * what the session holds, which fragments are shown, or which activity is started next.
 */
package com.draviria.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.draviria.recharge.utils.UserSession;

public class SignInTest extends AppTestBase {

    @Test
    public void signInWithDeviceAccountOpensMainScreen() throws Exception {
        MainFragmentActivity main = signIn("asha@example.com");

        // A new UserSession built from the application context is how the test reads the base URL
        // and token that sign-in left behind.
        UserSession session = new UserSession(app);
        assertEquals(backend.baseUrl(), session.getBaseUrl());
        assertEquals(backend.users.get("asha@example.com").token, session.getToken());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.drawer) instanceof MenuFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FrontPageFragment);
    }

    @Test
    public void firstSignInSendsTheCountryOfThisMachinesAddress() throws Exception {
        signInIntent("asha@example.com");

        String country = backend.catalogue.getAsJsonObject("countryByAddress").get("127.0.0.1").getAsString();
        assertEquals(country, backend.users.get("asha@example.com").fields.get("additional_country"));
    }

    @Test
    public void signInWithoutDeviceAccountAsksForOne() throws Exception {
        launch();
        // The test adds no device account itself, so pressing sign-in is expected to stop at the
        // no-account toast with no user created on the backend.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btSignin).performClick();

        assertEquals(app.getString(R.string.noaccount_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.users.isEmpty());
    }

    @Test
    public void nextLaunchSignsInWithStoredEmail() throws Exception {
        signIn("ravi@example.com");
        String firstToken = backend.users.get("ravi@example.com").token;

        Intent next = launch();

        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The second launch must sign in again: the token changes from the first one and matches
        // what the backend now holds for that email.
        assertTrue(!firstToken.equals(new UserSession(app).getToken()));
        assertEquals(backend.users.get("ravi@example.com").token, new UserSession(app).getToken());
    }

    @Test
    public void expiredSessionReturnsToLogin() throws Exception {
        Intent main = signInIntent("meena@example.com");
        // Overwriting the backend's token makes the token the app signed in with stale, which is
        // expected to bring up the session-expired dialog on the main screen.
        backend.users.get("meena@example.com").token = "signed-in-elsewhere";

        Robolectric.buildActivity(MainFragmentActivity.class, main).setup();
        dialogWith(app.getString(R.string.session_expired_msg)).findViewById(R.id.btChange).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted("login").getComponent().getClassName());
        // The email is expected as an empty string, not absent: getString returns the null default
        // only if the key is missing.
        assertEquals("", app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("email", null));
    }

    @Test
    public void logOutFromDrawer() throws Exception {
        MainFragmentActivity main = signIn("kiran@example.com");

        main.findViewById(R.id.logoutIV).performClick();
        // Logging out asks first; btChange is the button that confirms, in this dialog as in the
        // expired-session one.
        dialogWith(app.getString(R.string.want_logout_msg)).findViewById(R.id.btChange).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted("login").getComponent().getClassName());
        assertEquals("", app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("email", null));
    }
}
