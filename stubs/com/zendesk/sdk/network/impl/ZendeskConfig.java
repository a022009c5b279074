// Stand-in for the Zendesk SDK configuration: init sets up the in-tree SdkStorage and reports success with the
// help-centre URL; the identity is kept through its IdentityStorage; the contact configuration gives the subject
// of new requests.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.storage.SdkStorage;
import com.zendesk.service.ZendeskCallback;

public enum ZendeskConfig {

    INSTANCE;

    private BaseZendeskFeedbackConfiguration contactConfiguration;

    public void init(Context context, String url, String appId, String oauthClientId, ZendeskCallback<String> callback) {
        SdkStorage.INSTANCE.init(context);
        // Reports success at once without reaching the Zendesk server.
        callback.onSuccess(url);
    }

    public void setIdentity(Identity identity) {
        SdkStorage.INSTANCE.identity().storeIdentity(identity);
    }

    public boolean isCoppaEnabled() {
        return false;
    }

    public void setContactConfiguration(BaseZendeskFeedbackConfiguration configuration) {
        contactConfiguration = configuration;
    }

    public BaseZendeskFeedbackConfiguration getContactConfiguration() {
        return contactConfiguration;
    }
}
