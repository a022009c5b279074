// Stand-in for the NativeX ad event enum (obfuscated com.nativex.monetization.f.a_2).
package com.nativex.monetization.f;

public enum a_2 {
    FETCHED, NO_AD, ERROR, DISPLAYED
}
