/*
 * Wraps a session under the Session key so it can be sent as a JSON body of its own.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

public class SessionPayload {

    @SerializedName("Session")
    private Session session;

    public void setSession(Session session) {
        this.session = session;
    }

}
