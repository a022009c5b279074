// Stand-in for the Zendesk SDK user identity type.
package com.zendesk.sdk.model.access;

public interface Identity {
}
