// Stand-in for Google+'s Person: the signed-in account's display name; circles are not known here.
package com.google.android.gms.plus.a.a;

public class a_2 {
    private final String displayName;

    public a_2(String displayName) {
        this.displayName = displayName;
    }

    public String f() {
        return displayName;
    }

    public int e() {
        return 0;
    }
}
