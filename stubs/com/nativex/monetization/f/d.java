// Stand-in for the NativeX ad placement enum (obfuscated com.nativex.monetization.f.d).
package com.nativex.monetization.f;

public enum d {
    Main_Menu_Screen
}
