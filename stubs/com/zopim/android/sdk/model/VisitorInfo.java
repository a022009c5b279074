// Stand-in for the Zopim chat SDK visitor details (email, name, phone number).
package com.zopim.android.sdk.model;

public class VisitorInfo {

    private String email;
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public static class Builder {

        private final VisitorInfo info = new VisitorInfo();

        public Builder email(String email) {
            info.email = email;
            return this;
        }

        public Builder name(String name) {
            info.name = name;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            info.phoneNumber = phoneNumber;
            return this;
        }

        public VisitorInfo build() {
            return info;
        }
    }
}
