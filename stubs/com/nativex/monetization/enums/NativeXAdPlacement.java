// Stand-in for the NativeX ad placement enum (com.nativex.monetization.enums.NativeXAdPlacement).
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
    Main_Menu_Screen
}
