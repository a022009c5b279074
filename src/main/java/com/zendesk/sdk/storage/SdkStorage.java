package com.zendesk.sdk.storage;

import android.content.Context;

import com.zendesk.logger.Logger;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Process-wide holder for the application context and the registered user storages that
 * clearUserData wipes together.
 */
public enum SdkStorage {

    INSTANCE;

    private static final String LOG_TAG = SdkStorage.class.getSimpleName();

    /**
     * Insertion-ordered and synchronized; iteration still needs the set's own lock, which the
     * methods below take.
     */
    private final Set<UserStorage> mUserStorage = Collections.synchronizedSet(new LinkedHashSet<UserStorage>());

    private Context mContext;

    /**
     * Initializes the different storage objects.
     *
     * @param context the context to use to access preferences
     */
    public void init(Context context) {
        if (context == null) {
            Logger.w(LOG_TAG, "A null context was passed, storage won't work.");
        } else {
            // The application context is kept so a short-lived context passed in is not retained
            // by this singleton.
            mContext = context.getApplicationContext();

            final boolean anonymous = ZendeskConfig.INSTANCE.isCoppaEnabled();
            if (anonymous) {
                // Runs before registration and after mContext is set, so the identity storage
                // created here can reach preferences.
                identity().anonymiseIdentity();
            }

            registerUserStorage(new RequestStorage(mContext));
            registerUserStorage(new IdentityStorage(mContext));
        }
    }

    public RequestStorage requests() {
        // Each accessor creates a new instance over the shared preferences; before a successful
        // init these get a null context.
        return new RequestStorage(mContext);
    }

    public SdkSettingsStorage settings() {
        return new SdkSettingsStorage(mContext);
    }

    public IdentityStorage identity() {
        return new IdentityStorage(mContext);
    }

    /**
     * Registers additional storage that implements UserStorage, replacing any
     * registered instance of the same class.
     *
     * @param userStorage the storage object to register
     */
    public void registerUserStorage(UserStorage userStorage) {
        if (mUserStorage == null) {
            Logger.e(LOG_TAG, "Additional storage set is null, returning...");
            return;
        }

        if (userStorage == null) {
            Logger.e(LOG_TAG, "Supplied UserStorage is null, returning...");
            return;
        }

        synchronized (mUserStorage) {
            boolean replacedStorage = false;

            Iterator<UserStorage> userStorageIterator = mUserStorage.iterator();

            while (userStorageIterator.hasNext() && !replacedStorage) {
                UserStorage storage = userStorageIterator.next();

                // Registrations are unique per class: a new instance replaces the old one of the
                // same class.
                if (storage != null && storage.getClass().equals(userStorage.getClass())) {
                    Logger.d(LOG_TAG, "There is already an instance of %s registered, will not add a duplicate", userStorage.getClass().getSimpleName());

                    //clear old storage if the cache keys are different
                    if (!storage.getCacheKey().equals(userStorage.getCacheKey())) {
                        storage.clearUserData();
                    }

                    userStorageIterator.remove();
                    replacedStorage = true;
                }
            }
        }

        // Adding happens outside the lock, so another thread may register between the removal and
        // this add.
        boolean added = mUserStorage.add(userStorage);

        Logger.d(LOG_TAG, "Additional user storage size %s, modified %s", mUserStorage.size(), added);
    }

    /**
     * Ensures all user data is cleared, including any registered instances of
     * {@link UserStorage}
     */
    public void clearUserData() {
        if (mUserStorage == null) {
            Logger.w(LOG_TAG, "Additional user storage is null, returning...");
            return;
        }
        synchronized (mUserStorage) {
            // Each storage clears its own data first, then the set is emptied, so a later clear
            // needs storages to be registered again.
            for (UserStorage storage : mUserStorage) {

                if (storage != null) {
                    storage.clearUserData();
                }
            }
        }

        mUserStorage.clear();
    }

    /**
     * @return an unmodifiable set of the registered {@link UserStorage} objects
     */
    public Set<UserStorage> getUserStorage() {
        // A read-only view; it still reflects later registrations and must be locked on the set
        // while iterated.
        return Collections.unmodifiableSet(mUserStorage);
    }

    /**
     * Storage holding user data that is cleared by {@link SdkStorage#clearUserData()}.
     */
    public interface UserStorage {

        void clearUserData();

        /**
         * The class' key used to cache any values to persistent storage.
         *
         * Used to identify different preference keys, or similar.
         *
         * @return the preference key, or equivalent, of whatever storage the implementing class
         * uses to store its user data.
         */
        String getCacheKey();
    }
}
