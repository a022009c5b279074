// Stand-in for the NativeX ad info passed to ad event listeners (com.nativex.monetization.mraid.AdInfo).
package com.nativex.monetization.mraid;

public class AdInfo {
}
