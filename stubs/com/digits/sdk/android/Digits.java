// Stand-in for the Digits kit: keeps the active phone session; getSessionManager().clearActiveSession() clears it.
package com.digits.sdk.android;

public class Digits {
    /**
     * Lost on restart, unlike Digits, which persists the session.
     */
    static DigitsSession activeSession;

    public static SessionManager getSessionManager() {
        return new SessionManager();
    }

    public static class SessionManager {
        public void clearActiveSession() {
            activeSession = null;
        }
    }
}
