// Stand-in for the NativeX ad event enum (com.nativex.monetization.enums.AdEvent).
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, NO_AD, ERROR, DISPLAYED
}
