// Stand-in for the Zendesk SDK error description passed to ZendeskCallback.onError.
package com.zendesk.service;

public interface ErrorResponse {

    int getStatus();

    String getResponseBody();

    String getResponseBodyType();

    boolean isHTTPError();

    boolean isConversionError();

    boolean isNetworkError();
}
