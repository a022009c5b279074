// Stand-in for Countly's DeviceId: the device id types the app names.
package ly.count.android.sdk;

public class DeviceId {
    public enum Type {
        /**
         * Countly has more types than this one.
         */
        ADVERTISING_ID
    }
}
