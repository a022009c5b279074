// Stand-in for the NativeX session listener (com.nativex.monetization.listeners.SessionListener):
// success, offer wall enabled, session id.
package com.nativex.monetization.listeners;

public interface SessionListener {
    void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId);
}
