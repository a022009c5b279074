// Stand-in for the NativeX SDK device-identifier set sent inside DeviceInfo (serialized by Gson).
package com.nativex.common;

public class Udids {
}
