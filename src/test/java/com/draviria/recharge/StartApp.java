package com.draviria.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launches the app as the host does, against the backend stand-in already running on this machine,
 * and prints each screen it reaches until the main screen is up. Not part of the test suite:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Passing -Demail=... to the JVM picks the account that sign-in will use.
        String email = System.getProperty("email", "user@example.com");
        AppTestBase.connect(app, ConnectivityManager.TYPE_WIFI);
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        Class<? extends Activity> screen = SplashScreen.class;
        Intent intent = null;
        // At most five screens; screen becomes null as soon as a step starts no activity.
        for (int step = 0; step < 5 && screen != null; step++) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // The login screen is printed before its button is pressed, so the output shows it as
            // first displayed; other screens are printed after their work has settled.
            if (activity instanceof LoginActivity) {
                print(activity);
                activity.findViewById(R.id.btSignin).performClick();
            }
            // Cleared so an intent from the previous step is never followed twice.
            intent = null;
            // Polls up to 1000 times, about ten seconds or more, running queued main-thread work
            // before each check. The main screen skips this, so intent stays null there and the
            // walk ends after printing it.
            for (int i = 0; i < 1000 && intent == null && !(activity instanceof MainFragmentActivity); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(10);
            }
            // About another second of idling lets asynchronous replies fill the screen before it
            // is printed.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if (!(activity instanceof LoginActivity)) {
                print(activity);
            }
            // The next activity class is loaded from the intent's component name; asSubclass
            // throws if that class is not an Activity.
            screen = intent == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // getFragments is checked for null and its entries are checked one by one, since both
        // cases are skipped rather than printed.
        if (activity instanceof FragmentActivity && ((FragmentActivity) activity).getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    System.out.println("   fragment " + fragment.getClass().getSimpleName());
                }
            }
        }
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Returning here also skips every child, so nothing inside a hidden or gone container is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed; containers are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
