package com.draviria.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import com.draviria.recharge.utils.UserSession;

/** Runs each test against a fresh backend stand-in on the port that config_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // A new backend is started for every test and stopped in stopBackend, so no state carries
        // over between tests.
        backend = Backend.start(Backend.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        connect(app, ConnectivityManager.TYPE_WIFI);
    }

    /** Makes the device's only connected network one of this type (WIFI or MOBILE), as a phone reports it. */
    static void connect(Context app, int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drops the networks the shadow starts with, so the only connected network is the one
        // added below.
        shadowOf(manager).clearAllNetworks();
        for (int each : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both types get a NetworkInfo, and only the chosen one is connected. A lookup by type
            // number finds the other one present but disconnected.
            NetworkInfo info = ShadowNetworkInfo.newInstance(each == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, each, 0, true, each == type);
            // Sets the type name so getTypeName() gives "WIFI" or "MOBILE", as on a phone.
            ReflectionHelpers.setField(info, "mTypeName", each == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(manager).setNetworkInfo(each, info);
            if (each == type) {
                // Network ids are type + 1, which keeps them off 0: TYPE_MOBILE (0) gives network
                // 1 and TYPE_WIFI (1) gives network 2.
                shadowOf(manager).addNetwork(ShadowNetwork.newInstance(each + 1), info);
                shadowOf(manager).setActiveNetworkInfo(info);
            }
        }
    }

    @After
    public void stopBackend() throws Exception {
        // Lets shown messages time out and animations end, as they would on a device, so that no
        // snackbar or animation is left half-done for the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        backend.stop();
        // A device starts the application once per process; each test here starts it again.
        ReflectionHelpers.callStaticMethod(Class.forName("com.parse.ParsePlugins"), "reset");
        // The core plugin registry is reset as well as the plugin one, so the next test's start
        // sets both up again.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(Class.forName("com.parse.ParseCorePlugins"), "getInstance"), "reset");
        // These lists are static, so they outlive the test. home() waits for pageList to be
        // non-empty, and leftover entries would let that wait pass early.
        UserSession.pageList.clear();
        UserSession.pageTypes.clear();
    }

    /** Lets the main looper run until the condition holds; requests run on real threads. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 3000 rounds with a 10 ms sleep each give at least 30 s before the test fails.
        for (int i = 0; i < 3000; i++) {
            // Runs work posted to the main looper, such as callbacks from request threads. The
            // sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    protected Intent nextStarted(String what) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final locals. The
        // condition both stores and tests the intent.
        final Intent[] next = new Intent[1];
        // Each call takes the intent off the queue of started activities. An earlier intent nobody
        // took is returned first.
        waitFor(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a shown dialog whose text contains the message, and returns it. */
    protected Dialog dialogWith(final String message) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor("a dialog saying " + message, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The message is read from R.id.tvoldpass, so dialogs without that view never
                // match.
                TextView text = (TextView) dialog.findViewById(R.id.tvoldpass);
                // Dialogs that were shown and have since been dismissed are skipped.
                if (dialog.isShowing() && text != null && text.getText().toString().contains(message)) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The first view under root, root included, that matches; children are searched in layout order. */
    static View first(View root, Predicate<View> match) {
        // Depth-first: root is tested before its children, and each child's subtree is searched
        // before the next child.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lays a view out at a phone's width, as the screen does before a list binds its rows. */
    static void layOut(View view) {
        // Width is exactly 1080. Height is at most 1920, so the view takes its own height up to
        // that, and layout uses the measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    protected void addAccount(String email) {
        // The account uses the "com.google" type, as Google accounts do on a phone.
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
    }

    /** Starts the app as the launcher does and returns the screen the splash hands over to. */
    protected Intent launch() throws Exception {
        // setup() takes the splash through create, start and resume. It then hands over by
        // starting another activity.
        Robolectric.buildActivity(SplashScreen.class).setup();
        return nextStarted("the splash screen to hand over");
    }

    /** Signs in with a device account through the login screen; returns the main screen's intent. */
    protected Intent signInIntent(String email) throws Exception {
        addAccount(email);
        // With an account on the device and no one signed in, the splash must hand over to the
        // login screen.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btSignin).performClick();
        Intent main = nextStarted("sign-in");
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    protected MainFragmentActivity signIn(String email) throws Exception {
        // Built from the intent the login started, so its extras reach the main screen.
        return Robolectric.buildActivity(MainFragmentActivity.class, signInIntent(email)).setup().get();
    }
}
