// Stand-in for the Zendesk SDK JWT identity (serialized by Gson).
package com.zendesk.sdk.model.access;

public class JwtIdentity implements Identity {
}
