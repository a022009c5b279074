// Stand-in for Digits' DigitsException.
package com.digits.sdk.android;

public class ao extends RuntimeException {
    public ao(String message) {
        super(message);
    }
}
