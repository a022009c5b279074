package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tracks known request ids and per-request comment counts in a private preferences file.
 */
public class RequestStorage implements SdkStorage.UserStorage {

    private static final String LOG_TAG = RequestStorage.class.getSimpleName();

    private static final String PREFS_NAME = "zendesk-authorization";
    @Deprecated
    private static final String PREFS_LAST_READ_TIME_KEY_PREFIX = "request-id";
    private static final String PREFS_COMMENT_COUNT_KEY_PREFIX = "request-id-cc";

    private static final String REQUEST_KEY = "stored_requests";

    private final SharedPreferences mStorage;

    RequestStorage(Context context) {
        mStorage = (context == null) ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (mStorage == null) {
            Logger.w(LOG_TAG, "Storage was not initialised, requests will not be stored.");
        }
    }

    public List<String> getStoredRequestIds() {
        List<String> currentRequests = new ArrayList<String>();

        if (mStorage != null) {
            // Ids are kept as one CSV string; an empty or missing value yields an empty, mutable
            // list.
            String storedRequests = mStorage.getString(REQUEST_KEY, "");
            if (StringUtils.hasLength(storedRequests)) {
                currentRequests.addAll(StringUtils.fromCsv(storedRequests));
            }
        }

        return currentRequests;
    }

    /**
     * Empty ids are ignored and duplicates are not appended, so each id appears at most once, in
     * insertion order.
     */
    public void storeRequestId(String requestId) {
        if (mStorage != null && StringUtils.hasLength(requestId)) {
            List<String> currentRequests = getStoredRequestIds();
            boolean requestIsNew = !currentRequests.contains(requestId);

            if (requestIsNew) {
                currentRequests.add(requestId);
                // The whole list is rewritten on each new id, e.g. "1,2" plus "3" is stored as
                // "1,2,3".
                String requestCsv = StringUtils.toCsvString(currentRequests);
                mStorage.edit().putString(REQUEST_KEY, requestCsv).apply();
            }
        }
    }

    /**
     * Stores last opened request so that we can keep track of which requests have been viewed or
     * are updated.
     *
     * @param requestId     the request id of the request
     * @param lastReadTimestampMillis the date of last view in milliseconds since epoch
     *
     * @deprecated
     * @see com.zendesk.sdk.storage.RequestStorage#setCommentCount(String, int)
     * @see com.zendesk.sdk.storage.RequestStorage#getCommentCount(String)
     */
    @Deprecated
    public void setLastReadTimestamp(String requestId, long lastReadTimestampMillis) {
        String key = getLastReadTimestampKey(requestId);
        // Unlike the other methods this does not check for a null id.
        if (mStorage != null) {
            mStorage.edit().putLong(key, lastReadTimestampMillis).apply();
        }
    }

    /**
     * Gets the date when a request was last viewed.
     *
     * @param requestId     the request id of the request
     * @return              date in milliseconds since epoch, null if the request hasn't been viewed
     *
     * @deprecated
     * @see com.zendesk.sdk.storage.RequestStorage#setCommentCount(String, int)
     * @see com.zendesk.sdk.storage.RequestStorage#getCommentCount(String)
     */
    @Deprecated
    public Long getLastReadTimestamp(String requestId) {
        Long result = null;

        if (requestId != null && mStorage != null) {
            String key = getLastReadTimestampKey(requestId);
            // -1 is the sentinel for "never stored", so a stored value of -1 also reads back as
            // null.
            long timestampMillis = mStorage.getLong(key, -1);

            if (timestampMillis != -1) {
                result = timestampMillis;
            }
        }

        return result;
    }

    /**
     * Sets the the comment count for a request.
     *
     * @param requestId     the request id of the request
     * @param commentCount  the new comment count
     */
    public void setCommentCount(String requestId, int commentCount) {
        // Negative counts are rejected, which keeps -1 free to act as the "not tracked" sentinel
        // in getCommentCount.
        if (!StringUtils.hasLength(requestId) || commentCount < 0) {
            Logger.d(LOG_TAG, "Invalid requestId or commentCount provided");
        } else if (mStorage != null) {
            String key = getCommentCountKey(requestId);
            mStorage.edit().putInt(key, commentCount).apply();
        }
    }

    /**
     * Gets the comment count for a request.
     *
     * @param requestId     the request id of the request
     * @return              number of comments, null if the request hasn't been tracked
     */
    public Integer getCommentCount(String requestId) {
        Integer result = null;

        if (!StringUtils.hasLength(requestId)) {
            Logger.d(LOG_TAG, "Invalid requestId provided");
        } else if (mStorage != null) {
            String key = getCommentCountKey(requestId);
            // -1 means no count was stored.
            int commentCount = mStorage.getInt(key, -1);

            if (commentCount != -1) {
                result = commentCount;
            }
        }

        return result;
    }

    private String getCommentCountKey(String requestId) {
        // For id "42" the key is "request-id-cc-42".
        return String.format(Locale.US, "%s-%s", PREFS_COMMENT_COUNT_KEY_PREFIX, requestId);
    }

    @Deprecated
    private String getLastReadTimestampKey(String requestId) {
        // For id "42" the key is "request-id-42"; the prefix differs from the comment-count one so
        // the two never collide.
        return PREFS_LAST_READ_TIME_KEY_PREFIX + "-" + requestId;
    }

    @Override
    public void clearUserData() {
        if (mStorage != null) {
            mStorage.edit().clear().apply();
        }
    }

    @Override
    public String getCacheKey() {
        return PREFS_NAME;
    }
}
