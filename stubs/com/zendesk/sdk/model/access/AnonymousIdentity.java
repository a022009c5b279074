// Stand-in for the Zendesk SDK anonymous identity (email, name, external id, SDK GUID; serialized by Gson).
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

    private String email;
    private String name;
    private String externalId;
    private String sdkGuid;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getSdkGuid() {
        return sdkGuid;
    }

    /**
     * Has no withNameIdentifier, which the Zendesk SDK builder offers, so name stays null.
     */
    public static class Builder {

        private final AnonymousIdentity identity = new AnonymousIdentity();

        public Builder withEmailIdentifier(String email) {
            identity.email = email;
            return this;
        }

        public Builder withExternalIdentifier(String externalId) {
            identity.externalId = externalId;
            return this;
        }

        public Identity build() {
            return identity;
        }
    }
}
