/*
 * Plain holder for one task's id, text, reward, share and icon fields; every string starts empty
 * rather than null.
 */
package com.draviria.recharge.utils;

public class TaskItem {
    public String id = "";
    public String name = "";
    public String details = "";
    public String reward = "";
    public String shareTitle = "";
    public String shareUrl = "";
    public String iconUrl = "";
}
