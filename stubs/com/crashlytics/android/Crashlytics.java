// Stand-in for the Crashlytics kit: a kit handed to Fabric, nothing else.
package com.crashlytics.android;

public class Crashlytics {
}
