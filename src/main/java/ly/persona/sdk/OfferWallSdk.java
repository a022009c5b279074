package ly.persona.sdk;

import android.content.Context;

import java.lang.reflect.Method;

import ly.persona.sdk.log.SdkLog;

/**
 * Class for initializing sdk and showing offer wall.
 */
public class OfferWallSdk {

    //singleton instance of sdk.
    private static volatile OfferWallSdk instance;

    //application context.
    private Context context;

    //optional parameters.
    private String gender;
    private String dateOfBirth;
    /**
     * Starts as an empty string so the parameter is still sent when the advertising id lookup
     * fails.
     */
    private String googleAid = "";

    //user country from locale.
    private String locale;

    //parameters for initializing sdk.
    private String appId;
    private String userId;

    public static OfferWallSdk getInstance() {
        // Null until init has been called.
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Sets appId and userId, loads user country code.
     *
     * @param context current context.
     * @param appId   application id.
     * @param userId  user id.
     */
    private OfferWallSdk(Context context, String appId, String userId) {
        this.appId = appId;
        this.context = context;
        this.userId = userId;
        loadLocale();
    }

    /**
     * Initialize sdk with context, appId and userId.
     *
     * @param context current context.
     * @param appId   application id.
     * @param userId  user id.
     */
    public static void init(Context context, String appId, String userId) {
        // Each call replaces the previous instance, so earlier settings and the advertising id are
        // lost.
        instance = new OfferWallSdk(context, appId, userId);
        SdkLog.info(String.format("Initialize sdk with appId = %s, userId = %s", appId, userId));
    }

    public String getGender() {
        return gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getLocale() {
        return locale;
    }

    public String getGoogleAid() {
        return googleAid;
    }

    /**
     * Loads country code from current locale.
     */
    private void loadLocale() {
        try {
            // Stores only the country part of the locale, e.g. "US" for en_US, and may be empty.
            locale =  context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            // On failure locale stays null and is left out of the query.
            SdkLog.error(e.getMessage());
        }
    }

    /**
     * Shows offer wall using context given on initialization.
     */
    public static void showOffers() {
        if (isInitialized()) {
            getInstance().openOffers();
        }
    }

    /**
     * Checks is sdk initialized.
     *
     * @return true if sdk is initialized.
     */
    public static boolean isInitialized() {
        if (getInstance() == null) {
            SdkLog.error("You should initialize sdk first.");
            return false;
        }
        return true;
    }

    /**
     * Starts offer wall using given context, please initialize sdk using application context.
     * To do that call OfferWallSdk#init(getApplicationContext(), appId, userId) in your
     * application code.
     */
    private void openOffers() {
        // The context is kept for the lifetime of the singleton, so an application context is
        // expected.
        if (context != null && !context.isRestricted()) {
            SdkLog.info("Starting offer wall activity.");

            //fetch google advertising id and then start offer wall activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchAdvertisingId(context, new Runnable() {
                        @Override
                        public void run() {
                            OffersActivity.start(context);
                        }
                    });
                }
            }).start();
        } else {
            SdkLog.error("Wrong context. Please initialize sdk using application context.");
        }
    }

    /**
     * Loads google advertising id.
     *
     * @param context  current context.
     * @param callback callback that is executed after getting advertising id.
     */
    protected void fetchAdvertisingId(Context context, Runnable callback) {
        try {
            // Reflection lets the sdk work without a compile-time dependency on the Google Play
            // services ads library.
            Class<?> idProviderClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = idProviderClass.getMethod("getAdvertisingIdInfo", Context.class);
            Object idInfo = getAdvertisingIdInfo.invoke(null, context);
            Method getId = idInfo.getClass().getMethod("getId");
            // On any failure googleAid keeps its previous value.
            googleAid = getId.invoke(idInfo).toString();
        } catch (Exception e) {
            SdkLog.error(e.getLocalizedMessage());
        } finally {
            // Runs in finally so the offer wall always opens, with or without an id.
            callback.run();
        }
    }
}
