// Stand-in for the NativeX session listener (obfuscated com.nativex.monetization.g.h):
// success, offer wall enabled, session id.
package com.nativex.monetization.g;

public interface h {
    void a(boolean success, boolean offerWallEnabled, String sessionId);
}
