// Stand-in for Digits' AuthCallback: a verified session with its phone number, or a failure.
package com.digits.sdk.android;

public interface f {
    void a(av session, String phoneNumber);

    void a(ao exception);
}
