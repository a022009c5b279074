// Stand-in for the Crashlytics kit: a kit handed to Fabric, nothing else.
package com.b.a;

public class a_2 {
}
