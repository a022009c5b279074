// Stand-in for the Zendesk SDK authentication type, stored by its name.
package com.zendesk.sdk.model.access;

public enum AuthenticationType {

    JWT("jwt"), ANONYMOUS("anonymous");

    private final String authenticationType;

    AuthenticationType(String authenticationType) {
        this.authenticationType = authenticationType;
    }

    public String getAuthenticationType() {
        return authenticationType;
    }

    public static AuthenticationType getAuthType(String authenticationType) {
        for (AuthenticationType type : values()) {
            if (type.authenticationType.equals(authenticationType)) {
                return type;
            }
        }
        return null;
    }
}
