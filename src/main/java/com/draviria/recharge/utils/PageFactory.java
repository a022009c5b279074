/*
 * Singleton that maps a numeric page type to a new fragment for the main activity. Callers set the
 * type, and for type 13 also the path, before calling createPage. Both values persist on the
 * shared instance between calls.
 */
package com.draviria.recharge.utils;

import com.draviria.recharge.FrontPageFragment;
import com.draviria.recharge.HelpFragment;
import com.draviria.recharge.HistoryFragment;
import com.draviria.recharge.HomeFragment;
import com.draviria.recharge.MainFragmentActivity;
import com.draviria.recharge.SettingsFragment;

public class PageFactory {
    private static PageFactory INSTANCE = new PageFactory();
    private int pageType;
    public String path = "";

    private PageFactory() {
    }

    public static PageFactory getInstance() {
        return INSTANCE;
    }

    public DestroyAwareFragment createPage(MainFragmentActivity activity) {
        DestroyAwareFragment page = null;
        // Several types share a fragment class. The FrontPageFragment types differ only in
        // selectedIndex: 3 selects 2, 14 selects 3, and 15 and 16 select 1. Types with no case,
        // such as 0 or 6, return null.
        switch (pageType) {
            case 1:
                page = new FrontPageFragment();
                break;
            case 2:
                page = new FrontPageFragment();
                break;
            case 3:
                page = new FrontPageFragment();
                ((FrontPageFragment) page).selectedIndex = 2;
                break;
            case 4:
                page = new SettingsFragment();
                break;
            case 5:
                page = new HistoryFragment();
                break;

            case 7:
                page = new HelpFragment();
                break;
            case 8:
                page = new HelpFragment();
                break;
            case 9:
                page = new HelpFragment();
                break;

            case 10:
                page = new HistoryFragment();
                break;
            case 11:
                page = new HistoryFragment();
                break;
            case 12:
                page = new HistoryFragment();
                break;

            case 13:
                // the last path segment is the offer type, -1 when empty
                String type = path.substring(path.lastIndexOf("/") + 1);
                HomeFragment.pendingTaskType = Integer.parseInt(type.equals("") ? "-1" : type);
                page = new HomeFragment();
                break;
            case 14:
                page = new FrontPageFragment();
                ((FrontPageFragment) page).selectedIndex = 3;
                break;
            case 15:
            case 16:
                page = new FrontPageFragment();
                ((FrontPageFragment) page).selectedIndex = 1;
                break;
            case 17:
                page = new SettingsFragment();
                break;
        }
        return page;
    }


    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
