// Stand-in for the NativeX ad info passed to ad event listeners (obfuscated com.nativex.monetization.i.a_2).
package com.nativex.monetization.i;

public class a_2 {
}
