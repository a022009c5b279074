/*
 * Hosts the main tabbed pager, whose tabs come from a JSON tab configuration in UserSession.
 * onCreateView keeps the entries whose numeric id is at most 6 and records which configuration
 * entry each page came from. FrontPagerAdapter.getItem re-reads the configuration through that
 * mapping and maps ids 1 to 6 to their fragment types. It also keeps the home page in
 * homeFragment, so this class and FreeDataFragment can reach it.
 */
package com.draviria.recharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.UserSession;
import com.draviria.recharge.utils.ViewReadyPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrontPageFragment extends DestroyAwareFragment {
    public ArrayList<String> pageNames;
    /**
     * Maps each page position to the index of its configuration entry, since skipped entries shift
     * positions; e.g. configuration ids 1, 9, 6 give pages 0 and 1 with indexes 0 and 2.
     */
    private ArrayList<Integer> pageIndexes;
    public FrontPagerAdapter pagerAdapter;
    public HomeFragment homeFragment;
    /**
     * Static, so other classes can reach the pager of the most recently created instance.
     */
    public static ViewPager pager;
    public int selectedIndex;
    private UserSession prefs;
    /**
     * Highest tab id that is shown; also used as the pager's offscreen page limit.
     */
    private int maxPageId = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.front_page, null);
        prefs = new UserSession(getActivity());
        pager = (ViewPager) view.findViewById(R.id.pager);
        pageNames = new ArrayList<>();
        pageIndexes = new ArrayList<>();
        try {
            // Entries whose id parses to a number above maxPageId are skipped; a configuration or
            // id that fails to parse falls back to the two default tab names.
            JSONArray items = new JSONArray(prefs.getTabsConfig());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (Integer.parseInt(item.getString("id")) <= maxPageId) {
                    pageNames.add(item.optString("name"));
                    pageIndexes.add(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pageNames.add("NEW");
            pageNames.add("IN PROGRESS");
        }
        pagerAdapter = new FrontPagerAdapter(getChildFragmentManager(), pageNames);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(maxPageId);

        // 4dp page margin converted to pixels
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // selectedIndex is used when it does not exceed the page count, and otherwise the count is
        // passed, which ViewPager clamps to the last page; e.g. 3 pages with selectedIndex 5
        // passes 3.
        pager.setCurrentItem(pagerAdapter.getCount() >= selectedIndex ? selectedIndex : pagerAdapter.getCount());

        pager.setOffscreenPageLimit(maxPageId);
        ((MainFragmentActivity) getActivity()).tabStrip.setViewPager(pager);

        return view;
    }

    public class FrontPagerAdapter extends ViewReadyPagerAdapter {
        private ArrayList<String> titles;

        public FrontPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * Builds a page's fragment by finding its configuration entry through pageIndexes and
         * switching on its id; ids with no case return null. If the stored configuration fails to
         * parse, the same failure that gives onCreateView its default names, pages 0 and 1 become
         * the home and ongoing-tasks pages.
         */
        @Override
        public Fragment getItem(int position) {
            try {
                JSONArray items = new JSONArray(prefs.getTabsConfig());
                JSONObject item = items.getJSONObject(pageIndexes.get(position));
                switch (item.getString("id")) {
                    case "1":
                        // Kept so onResume here and FreeDataFragment can hide its otherOffersText.
                        homeFragment = new HomeFragment();
                        return homeFragment;
                    case "2":
                        return new OngoingTasksFragment();
                    case "3":
                        return new DealsFragment2();
                    case "4":
                        return new DealsFragment3();
                    case "5":
                        return new DealsFragment();
                    case "6":
                        return new FreeDataFragment();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                switch (position) {
                    case 0:
                        homeFragment = new HomeFragment();
                        return homeFragment;
                    case 1:
                        return new OngoingTasksFragment();
                }
            }
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).showMainViews(true, true);
        // homeFragment stays null until the pager has created the home page.
        if (homeFragment != null) {
            homeFragment.otherOffersText.setVisibility(View.GONE);
        }
    }

    @Override
    public void cleanup() {

    }

    /**
     * Clears Fragment's private child fragment manager by reflection before the normal detach, so
     * a later reattach starts with a new one rather than one tied to the previous activity. If the
     * field is not found, the error is only printed and detaching continues.
     */
    @Override
    public void onDetach() {
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        super.onDetach();
    }
}
