// Stand-in for the Zendesk SDK access token (serialized by Gson).
package com.zendesk.sdk.model.access;

public class AccessToken {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
