/*
 * Identifies a session by its ID, which alone decides equality and hash; the device ID is carried
 * in the JSON but ignored when comparing.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

public class Session {

    @SerializedName("SessionId")
    private String sessionId;

    @SerializedName("DeviceId")
    private String deviceId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Session) {
            // Two sessions with null IDs count as equal, so sessions without an ID match each
            // other.
            if (getSessionId() == null) {
                result = ((Session) o).getSessionId() == null;
            } else {
                result = sessionId.equals(((Session) o).getSessionId());
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Uses 0 for a null ID, matching the null branch of equals.
        return sessionId == null ? 0 : sessionId.hashCode();
    }

}
