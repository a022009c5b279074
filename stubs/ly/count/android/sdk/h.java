// Stand-in for Countly's DeviceId: the device id types the app names.
package ly.count.android.sdk;

public class h {
    public enum a_2 {
        ADVERTISING_ID
    }
}
