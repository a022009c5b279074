// Stand-in for the Zendesk SDK mobile settings (serialized by Gson).
package com.zendesk.sdk.model.settings;

public class MobileSettings {
}
