// Stand-in for the NativeX ad event listener (obfuscated com.nativex.monetization.g.j).
package com.nativex.monetization.g;

import com.nativex.monetization.f.a_2;

public interface j {
    void a(a_2 event, com.nativex.monetization.i.a_2 adInfo, String message);
}
