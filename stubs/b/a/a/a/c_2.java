// Stand-in for Fabric (kit bootstrap): takes the kits and does nothing else.
package b.a.a.a;

import android.content.Context;

public class c_2 {
    public static void a(Context context, Object... kits) {
    }
}
