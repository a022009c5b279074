/*
 * Plain holder for a social task's title, description and integer share type; both strings start
 * empty, never null.
 */
package com.draviria.recharge.utils;

public class SocialTaskInfo {
    public String title = "";
    public String description = "";
    public int shareType;
}
