// Stand-in for Google+'s Plus entry point: the API key, its options and the People API.
package com.google.android.gms.plus;

public class d {
    public static final Object c = new Object();
    public static final c_2 g = new c_2();

    public static class a_2 {
        public static b_2 a() {
            return new b_2();
        }

        public static class b_2 {
            public a_2 a() {
                return new a_2();
            }
        }
    }
}
