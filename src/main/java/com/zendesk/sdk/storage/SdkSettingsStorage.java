package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

/**
 * Storage controller for {@link MobileSettings}
 *
 * Stores the mobile configuration as JSON in shared preferences under the
 * "mobileconfiguration" key.
 */
public class SdkSettingsStorage {

    private static final String LOG_TAG = SdkSettingsStorage.class.getSimpleName();

    private static final String PREFERENCES_FILE = "ZendeskConfigStorage";

    /**
     * Key in shared preferences that refers to the mobile configuration.
     */
    private static final String MOBILE_SETTINGS_KEY = "mobileconfiguration";

    private final SharedPreferences mSharedPreferences;

    SdkSettingsStorage(Context context) {
        // Unlike the user storages, a null context is not guarded here and the constructor throws.
        this.mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Check if the storage contains any settings.
     *
     * @return {@code true} if the SDK has stored settings, {@code false} otherwise.
     */
    public boolean hasStoredSdkSettings() {
        // True for any stored value under the key, even one that later fails to deserialise.
        return mSharedPreferences.contains(MOBILE_SETTINGS_KEY);
    }

    /**
     * Retrieves the stored settings, if any.
     *
     * @return the retrieved configuration from shared preferences,
     * null if no configuration is found.
     */
    public MobileSettings getStoredSettings() {
        String data = mSharedPreferences.getString(MOBILE_SETTINGS_KEY, null);

        MobileSettings mobileSettings = null;

        if (data != null) {
            Logger.d(LOG_TAG, "Found stored settings");
            Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
            try {
                mobileSettings = gson.fromJson(data, MobileSettings.class);
                Logger.d(LOG_TAG, "Successfully deserialised settings from storage");
            } catch (JsonSyntaxException ex) {
                Logger.e(LOG_TAG, "Error deserialising MobileSettings from storage, going to remove stored settings");
                deleteStoredSettings();
            }
        } else {
            Logger.w(LOG_TAG, "No stored configuration was found, returning null settings");
        }

        return mobileSettings;
    }

    /**
     * Store the provided {@link MobileSettings}
     *
     * @param mobileSettings the settings to store.
     */
    public void setStoredSettings(MobileSettings mobileSettings) {
        // Null is refused so callers must delete explicitly instead of storing an empty value.
        if (mobileSettings == null) {
            Logger.e(LOG_TAG, "Not going to save null MobileSettings, use deleteStoredSettings()");
        } else {
            String jsonSettings = ZendeskGsonProvider.INSTANCE.getZendeskGson().toJson(mobileSettings);
            mSharedPreferences.edit().putString(MOBILE_SETTINGS_KEY, jsonSettings).apply();
            Logger.d(LOG_TAG, "Successfully saved settings to storage");
        }
    }

    /**
     * Remove stored settings
     */
    public void deleteStoredSettings() {
        Logger.d(LOG_TAG, "Deleting stored settings");
        // Clears the entire preferences file, not just the settings key.
        mSharedPreferences.edit().clear().apply();
    }
}
