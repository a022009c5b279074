// Stand-in for Digits' DigitsSession: a session for one verified phone number.
package com.digits.sdk.android;

public class DigitsSession {
    final String phoneNumber;

    DigitsSession(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int e() {
        return phoneNumber.length() > 0 ? 1 : 0;
    }
}
