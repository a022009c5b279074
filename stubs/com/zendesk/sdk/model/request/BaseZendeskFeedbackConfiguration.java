// Stand-in for the Zendesk SDK contact configuration: the subject of new requests.
package com.zendesk.sdk.model.request;

public abstract class BaseZendeskFeedbackConfiguration {

    public abstract String getRequestSubject();
}
