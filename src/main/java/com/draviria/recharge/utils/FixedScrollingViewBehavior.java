/*
 * A CoordinatorLayout behavior for a scrolling view below an AppBarLayout. When the view's height
 * is match_parent and the app bar has been laid out, it measures the view to an exact height. That
 * height is the space under the app bar's measured height plus the smaller of the app bar's total
 * scroll range and the parent height left after heightUsed. Otherwise it returns false and the
 * default measurement applies.
 */
package com.draviria.recharge.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedScrollingViewBehavior() {
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if (!dependencies.isEmpty()) {
                final AppBarLayout appBarLayout = findAppBarLayout(dependencies);
                // Only a laid-out app bar has a valid measured height and scroll range; its
                // system-window fitting is copied to the child so both handle insets alike.
                if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                    if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                        ViewCompat.setFitsSystemWindows(child, true);
                    }

                    // Example: a parent of 1000 px with an app bar measured at 300, scroll range
                    // 200 and heightUsed 100 gives padding 700, available 900 and minimum 200, so
                    // the child is measured at exactly 900.
                    int scrollRange = appBarLayout.getTotalScrollRange();
                    int currentHeaderHeight = appBarLayout.getMeasuredHeight();
                    int currentNestedScrollPadding = parent.getHeight() - currentHeaderHeight;
                    int bottomNavigationMenuHeight = heightUsed;

                    int availableSpace = parent.getHeight() - bottomNavigationMenuHeight;

                    int minimumContentHeight = Math.min(scrollRange, availableSpace);

                    parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed,
                            View.MeasureSpec.makeMeasureSpec((currentNestedScrollPadding + minimumContentHeight), View.MeasureSpec.EXACTLY),
                            heightUsed);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first AppBarLayout among the dependencies, or null when there is none.
     */
    private static AppBarLayout findAppBarLayout(List<View> views) {
        for (int i = 0, z = views.size(); i < z; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
