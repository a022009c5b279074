/*
 * Persists the user's identity, access token and a device UUID as strings in one private
 * shared-preferences file, turning objects into JSON with the shared Gson instance. Every method
 * first checks that the preferences exist, so with no context the reads return null and the writes
 * do nothing, though getUUID still hands out a fresh, unsaved UUID. storeIdentity writes a type
 * tag beside the identity JSON, and getIdentity reads that tag to choose the class to rebuild.
 * anonymiseIdentity reads through getIdentity and writes back through storeIdentity.
 */
package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.AuthenticationType;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;
import com.zendesk.util.StringUtils;

import java.util.Locale;
import java.util.UUID;

public class IdentityStorage implements SdkStorage.UserStorage {

    private static final String PREFS_NAME = "zendesk-token";
    private static final String IDENTITY_TYPE_KEY = "zendesk-identity-type";
    private static final String TOKEN_KEY = "stored_token";
    private static final String IDENTITY_KEY = "zendesk-identity";
    private static final String UUID_KEY = "uuid";

    private static final String LOG_TAG = IdentityStorage.class.getSimpleName();

    private final SharedPreferences mStorage;
    private final Gson mGson;
    private final String BEARER_FORMAT = "Bearer %s";

    IdentityStorage(Context context) {
        // A null context leaves mStorage null, and every later method treats that as having no
        // storage.
        mStorage = (context == null) ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (mStorage == null) {
            Logger.w(LOG_TAG, "Storage was not initialised, user token will not be stored.");
        }

        mGson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
    }

    public void storeAccessToken(AccessToken accessToken) {
        if (mStorage != null) {
            // A null token is ignored silently, so any token already stored stays in place.
            if (accessToken != null) {
                String json = mGson.toJson(accessToken);
                mStorage.edit().putString(TOKEN_KEY, json).apply();
            }
        }
    }

    public AccessToken getStoredAccessToken() {
        AccessToken result = null;
        if (mStorage != null) {
            String storedToken = mStorage.getString(TOKEN_KEY, null);

            // A missing or empty value yields null instead of being handed to Gson.
            if (StringUtils.hasLength(storedToken)) {
                result = mGson.fromJson(storedToken, AccessToken.class);
            }
        }

        return result;
    }

    public String getStoredAccessTokenAsBearerToken() {
        final AccessToken token = getStoredAccessToken();
        if (token == null) {
            Logger.w(LOG_TAG, "There is no stored access token, have you initialised an identity and requested an access token?");
        }
        // For a stored token whose access token is "abc", this returns "Bearer abc"; with no token
        // it logs a warning and returns null.
        return (token == null) ? null : String.format(Locale.US, BEARER_FORMAT, token.getAccessToken());
    }

    public String getUUID() {
        String randomId;
        // Without storage nothing is saved, so each call returns a different UUID.
        if (mStorage != null && mStorage.contains(UUID_KEY)) {
            Logger.d(LOG_TAG, "Fetching UUID from preferences store");
            randomId = mStorage.getString(UUID_KEY, "");
        } else {
            Logger.d(LOG_TAG, "Generating new UUID");
            randomId = UUID.randomUUID().toString();
            if (mStorage != null) {
                Logger.d(LOG_TAG, "Storing new UUID in preference store");
                mStorage.edit().putString(UUID_KEY, randomId).apply();
            }
        }
        return randomId;
    }

    public void storeIdentity(Identity identity) {
        if (mStorage == null) {
            Logger.e(LOG_TAG, "Storage is not initialised, will not store the identity");
        } else if (identity == null) {
            Logger.e(LOG_TAG, "identity is null, will not store the identity");
        } else {
            final String identityStorageType;
            final String identityStorageValue;
            // Only an anonymous identity sets this, so storing a JWT identity leaves any stored
            // UUID unchanged.
            String uuidStorageValue = null;

            if (identity instanceof AnonymousIdentity) {
                Logger.d(LOG_TAG, "Storing anonymous identity");
                identityStorageValue = mGson.toJson(identity, AnonymousIdentity.class);
                identityStorageType = AuthenticationType.ANONYMOUS.getAuthenticationType();
                // The anonymous identity's SDK guid replaces the stored UUID, so later getUUID
                // calls return it whenever it is non-empty.
                uuidStorageValue = ((AnonymousIdentity) identity).getSdkGuid();
            } else if (identity instanceof JwtIdentity) {
                Logger.d(LOG_TAG, "Storing jwt identity");
                identityStorageValue = mGson.toJson(identity, JwtIdentity.class);
                identityStorageType = AuthenticationType.JWT.getAuthenticationType();
            } else {
                Logger.e(LOG_TAG, "Unknown authentication type, identity will not be stored");
                identityStorageValue = null;
                identityStorageType = null;
            }

            // Unknown identity subtypes leave both values null, so nothing is written. The JSON
            // and its type tag go through one editor, which keeps them paired.
            if (StringUtils.hasLength(identityStorageValue) && identityStorageType != null) {
                SharedPreferences.Editor edit =
                        mStorage.edit()
                                .putString(IDENTITY_KEY, identityStorageValue)
                                .putString(IDENTITY_TYPE_KEY, identityStorageType);
                if (StringUtils.hasLength(uuidStorageValue)) {
                    edit.putString(UUID_KEY, uuidStorageValue);
                }
                edit.apply();
            }
        }
    }

    public Identity getIdentity() {
        if (mStorage != null) {
            String storedIdentityValue = mStorage.getString(IDENTITY_KEY, null);
            String storedIdentityType = mStorage.getString(IDENTITY_TYPE_KEY, null);

            if (StringUtils.hasLength(storedIdentityValue) && StringUtils.hasLength(storedIdentityType)) {
                // The stored tag picks the class to build. A tag that maps to neither JWT nor
                // ANONYMOUS gives null, even when JSON is present.
                final AuthenticationType type = AuthenticationType.getAuthType(storedIdentityType);

                if (AuthenticationType.JWT == type) {
                    Logger.d(LOG_TAG, "Loading Jwt identity");
                    return mGson.fromJson(storedIdentityValue, JwtIdentity.class);
                } else if (AuthenticationType.ANONYMOUS == type) {
                    Logger.d(LOG_TAG, "Loading Anonymous identity");
                    return mGson.fromJson(storedIdentityValue, AnonymousIdentity.class);
                } else {
                    //Unknown identity type
                    Logger.e(LOG_TAG, "Unknown identity type, identity will be null");
                }
            }
        }

        return null;
    }

    /**
     * The return value is the identity as it was read, before stripping, and not the rewritten
     * one.
     */
    public Identity anonymiseIdentity() {

        if (mStorage == null) {
            Logger.e(LOG_TAG, "Cannot anonymise identity as the storage is null");
            return null;
        }

        final Identity identity = getIdentity();

        if (identity == null) {
            Logger.w(LOG_TAG, "Cannot anonymise a null identity.");
            return null;
        }

        if (identity instanceof AnonymousIdentity) {

            final AnonymousIdentity anonymousIdentity = (AnonymousIdentity) identity;

            // Anonymising is only needed when an email or a name is present. For example, a stored
            // identity with name "Ann" and external id "x1" is rewritten as an anonymous identity
            // built from "x1" alone.
            boolean requiresAnonymisation = StringUtils.hasLength(anonymousIdentity.getEmail())
                    || StringUtils.hasLength(anonymousIdentity.getName());

            if (requiresAnonymisation) {

                AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder()
                        .withExternalIdentifier(anonymousIdentity.getExternalId());

                storeIdentity(builder.build());
            }

        } else {
            // JWT identities are returned unchanged and are never rewritten.
            Logger.d(LOG_TAG, "Identity is not anonymous, no anonymisation is required");
        }

        return identity;
    }

    @Override
    public void clearUserData() {
        if (mStorage != null) {
            // Clearing removes every key in this file, including the UUID, so the next getUUID
            // call generates and stores a new one.
            mStorage.edit().clear().apply();
        }
    }

    @Override
    public String getCacheKey() {
        // The key is the preferences file name. When a second IdentityStorage is registered,
        // SdkStorage compares this key to decide whether to clear the instance it replaces.
        return PREFS_NAME;
    }

}
