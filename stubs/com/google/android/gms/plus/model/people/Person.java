// Stand-in for Google+'s Person: the signed-in account's display name; circles are not known here.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getCircledByCount() {
        return 0;
    }
}
