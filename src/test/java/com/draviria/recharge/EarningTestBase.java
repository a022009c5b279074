package com.draviria.recharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import com.draviria.recharge.utils.UserSession;

/** Finds the earning screens (front page, home list, its rows) of the main screen last opened. */
public abstract class EarningTestBase extends AppTestBase {
    protected MainFragmentActivity lastMain;
    protected ActivityController<MainFragmentActivity> lastController;

    @Override
    protected MainFragmentActivity signIn(String email) throws Exception {
        // The controller is kept as well as the activity, so a test can move the same activity
        // through later lifecycle states.
        lastController = Robolectric.buildActivity(MainFragmentActivity.class, signInIntent(email)).setup();
        lastMain = lastController.get();
        return lastMain;
    }

    protected Backend.User signedIn(String email) throws Exception {
        signIn(email);
        // users is keyed by the email address signed in with.
        return backend.users.get(email);
    }

    protected Fragment waitForPage(final MainFragmentActivity main, final Class<?> type) throws Exception {
        // The container may hold another fragment first, so this waits for the type and then looks
        // the fragment up again.
        waitFor("a " + type.getSimpleName(), () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected FrontPageFragment frontPage(MainFragmentActivity main) throws Exception {
        return (FrontPageFragment) waitForPage(main, FrontPageFragment.class);
    }

    protected Fragment pagerPage(FrontPageFragment front, int position) {
        // This is the tag a FragmentPagerAdapter gives its pages. It returns null for a position
        // whose page has not been created.
        return front.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The home tab once its offers are listed and the first group has opened. */
    protected HomeFragment home(final FrontPageFragment front) throws Exception {
        waitFor("the offers", () -> front.homeFragment != null && front.homeFragment.getView() != null
                && UserSession.pageList.size() > 0 && front.homeFragment.recyclerView.isFirstLayoutPassed());
        // Advances the main looper clock 1.5 s so delayed work, such as opening the first group,
        // runs before the list is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return front.homeFragment;
    }

    /** The list's row whose view with this id shows the text, scrolled into view. */
    protected View row(final RecyclerView list, int id, String text) throws Exception {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final int position = i;
            // Only rows on screen have view holders, so each position is scrolled to before it is
            // read.
            list.scrollToPosition(position);
            waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // Rows without this id, such as rows of another kind, are skipped rather than failing.
            if (row.findViewById(id) != null && text(row, id).equals(text)) {
                return row;
            }
        }
        fail("no row shows " + text);
        // fail throws, so this return is only there for the compiler.
        return null;
    }

    /** Taps a home group's row (found by its subtitle) or an offer's row (found by its title). */
    protected void tap(HomeFragment home, int id, String text) throws Exception {
        // A descTV match means a group row, which is tapped at taskRowRL. Any other id means an
        // offer row, which is tapped at parentLL.
        row(home.recyclerView, id, text).findViewById(id == R.id.descTV ? R.id.taskRowRL : R.id.parentLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The view's text, or for a layout the texts in it, one a line. */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // A newline follows only a TextView child, and nested layouts add their own. For
            // example, a TextView "a" beside a layout holding "b" and "c" gives "a\nb\nc\n". Views
            // that are neither a TextView nor a layout give "".
            all.append(text(child)).append(child instanceof TextView ? "\n" : "");
        }
        return all.toString();
    }
}
