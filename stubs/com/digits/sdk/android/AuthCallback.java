// Stand-in for Digits' AuthCallback: a verified session with its phone number, or a failure.
package com.digits.sdk.android;

public interface AuthCallback {
    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
