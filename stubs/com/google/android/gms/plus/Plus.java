// Stand-in for Google+'s Plus entry point: the API key, its options and the People API.
package com.google.android.gms.plus;

public class Plus {
    public static final Object API = new Object();
    public static final People PeopleApi = new People();

    public static class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
