/*
 * Plain holder for a page's type, name, title and subtitle, with getters for type and title.
 */
package com.draviria.recharge.utils;

public class PageInfo {
    int type = 0;
    public String name = "";
    String title = "";
    public String subtitle = "";

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
