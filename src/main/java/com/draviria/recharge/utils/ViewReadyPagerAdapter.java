package com.draviria.recharge.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * A FragmentPagerAdapter that marks the current page visible (setMenuVisibility(true)) only once
 * the page's view exists. FragmentPagerAdapter does it before it adds a new page, and the app's
 * pages load their lists from setMenuVisibility.
 */
public abstract class ViewReadyPagerAdapter extends FragmentPagerAdapter {
    private Fragment waitingPage;
    private int waitingPosition;

    public ViewReadyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // A page without a view yet is held back, and super is not told about it, so it never gets
        // setMenuVisibility(true) before its view exists.
        waitingPage = object != null && ((Fragment) object).getView() == null ? (Fragment) object : null;
        waitingPosition = position;
        if (waitingPage == null) {
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // The super call commits the pending pages first. A held-back page that now has a view
        // goes through setPrimaryItem again and reaches super.
        super.finishUpdate(container);
        if (waitingPage != null && waitingPage.getView() != null) {
            setPrimaryItem(container, waitingPosition, waitingPage);
        }
    }
}
