package com.draviria.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.recharge.utils.LocationHelper;
import com.draviria.recharge.utils.PageFactory;
import com.draviria.recharge.utils.ToolbarController;
import com.draviria.recharge.utils.UserSession;
import com.draviria.recharge.view.PagerSlidingTabStrip;

/**
 * The main screen: the drawer with MenuFragment, the toolbar, the tab strips and the content frame
 * in which every page is opened.
 */
public class MainFragmentActivity extends ActionBarActivity {
    public static boolean specialCampaignPending;
    public static boolean paused;
    public static boolean isPaymentFlow;
    public static boolean handlesBackStack;
    public static boolean webFragmentResumed;
    public static boolean webViewFragmentResumed;
    public static boolean offerWallResumed;
    private static Handler uiHandler;

    public MenuFragment navigationDrawer;
    public PayoutController rechargeHelper;
    public PagerSlidingTabStrip tabStrip;
    public PagerSlidingTabStrip secondTabStrip;
    public HomeOffersHelper offersHelper = new HomeOffersHelper(this);
    public boolean initialized;
    private ToolbarController toolbar;
    private LocationHelper locationHelper;
    private View progress;
    private TextView titleText;
    private UserSession session;

    public static Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        session = new UserSession(this);
        progress = findViewById(R.id.mainProgress);
        titleText = (TextView) findViewById(R.id.titleTV);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        secondTabStrip = (PagerSlidingTabStrip) findViewById(R.id.historyTabs);
        toolbar = ToolbarController.create(this);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer, new MenuFragment()).commit();
            getSupportFragmentManager().executePendingTransactions();
        }
        navigationDrawer = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.drawer);
        navigationDrawer.setupDrawer(R.id.drawer, (DrawerLayout) findViewById(R.id.drawerLayout));

        if (savedInstanceState == null) {
            Fragment page = PageFactory.getInstance().createPage(this);
            PageFactory.getInstance().setPageType(0);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, page != null ? page : new FrontPageFragment()).commit();
        }

        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0 && locationHelper != null) {
                    locationHelper.stopLocationUpdates();
                }
            }
        };
        locationHelper = new LocationHelper(this);
        updateBalances();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        updateBalances();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    public void hideMainViews() {
        tabStrip.setVisibility(View.GONE);
        secondTabStrip.setVisibility(View.GONE);
        findViewById(R.id.otherOffersTV).setVisibility(View.GONE);
        toolbar.hideAll();
        toolbar.showBackButton();
    }

    public void showMainViews(boolean showTabs, boolean showMenu) {
        tabStrip.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        secondTabStrip.setVisibility(View.GONE);
        if (showMenu) {
            toolbar.showAll();
            toolbar.showMenuButton();
        }
        setTitle(R.string.app_name);
    }

    public void openFragment(Fragment fragment, boolean addToBackStack) {
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.toggleDrawer();
        }
        android.support.v4.app.FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void popFragmentIfSafe() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0 && !isFinishing()) {
            manager.popBackStack();
        }
    }

    public boolean hasMinimumBalance() {
        return session.getMainBalance() >= session.getMinimumBalance();
    }

    public boolean isDataBalanceFull() {
        return Integer.parseInt(session.getDataBalance()) >= 100;
    }

    public void updateBalances() {
        ((TextView) findViewById(R.id.walletTV)).setText(" " + session.getMainBalance());
        ((TextView) findViewById(R.id.dataBalanceTV)).setText(session.getDataBalance() + " MB");
    }

    public boolean handleMenuItem(MenuItem item) {
        return false;
    }

    public void showFyberVideoAd() {
        Toast.makeText(this, "No video ad to show.", Toast.LENGTH_SHORT).show();
    }

    public void showFyberOfferWall() {
        Toast.makeText(this, "No offers available.", Toast.LENGTH_SHORT).show();
    }

    public void showSecondaryOfferWall() {
        Toast.makeText(this, "No offers available.", Toast.LENGTH_SHORT).show();
    }

    public void showAarkiOffers() {
        Toast.makeText(this, "No offers available.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        if (navigationDrawer.isDrawerOpen()) {
            navigationDrawer.toggleDrawer();
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (handlesBackStack) {
            if (webFragmentResumed && current instanceof WebFragment && ((WebFragment) current).goBack()) {
                return;
            }
            if (webViewFragmentResumed && current instanceof WebViewFragment && ((WebViewFragment) current).goBackIfPossible()) {
                return;
            }
            if (offerWallResumed && current instanceof WebViewFragment2 && ((WebViewFragment2) current).handleBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 1000 && requestCode <= 1003 && rechargeHelper != null) {
            rechargeHelper.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 5533) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
            if (current instanceof SocialTasksFragment) {
                current.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
    }
}
