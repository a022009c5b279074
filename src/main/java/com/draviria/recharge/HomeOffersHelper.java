package com.draviria.recharge;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.draviria.recharge.utils.AdConfig;
import com.draviria.recharge.utils.UserSession;

/**
 * Keeps the home offers in step with the other screens: the activity's floating "other offers"
 * label, which only the front page shows, and the cached offer list with its ad settings.
 */
public class HomeOffersHelper {
    private Activity activity;
    private Fragment screen;

    public HomeOffersHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach(Fragment fragment) {
        screen = fragment;
    }

    /**
     * Stops the label's fade in or out.
     */
    public void collapse() {
        label().clearAnimation();
    }

    public void hide() {
        label().setVisibility(View.GONE);
    }

    public void reset() {
        collapse();
        hide();
    }

    /**
     * Shows the label when the attached screen is the front page on its home tab, else hides it.
     */
    public void refresh() {
        boolean home = screen instanceof FrontPageFragment && FrontPageFragment.pager != null
                && FrontPageFragment.pager.getCurrentItem() == 0;
        label().setVisibility(home ? View.VISIBLE : View.GONE);
    }

    /**
     * Drops the cached offer list, so the home tab fetches it again when it resumes.
     */
    public void refreshOffers() {
        UserSession.pageList.clear();
    }

    /**
     * Stores the ad networks' ids again ("MojoData" is wiped at launch and at login).
     */
    public void loadAds() {
        new AdConfig(activity);
    }

    private View label() {
        return activity.findViewById(R.id.otherOffersTV);
    }
}
