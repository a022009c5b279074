// Stand-in for the Digits kit: keeps the active phone session; f().c() clears it.
package com.digits.sdk.android;

public class aa {
    static av activeSession;

    public static aa f() {
        return new aa();
    }

    public void c() {
        activeSession = null;
    }
}
