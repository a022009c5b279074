// Stand-in for the Zopim chat SDK entry point: init keeps the account id, setVisitorInfo keeps the visitor,
// SessionConfig names the department of a chat.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {

    private static String accountId;
    private static VisitorInfo visitorInfo;

    public static DefaultConfig init(String accountKey) {
        return new DefaultConfig(accountKey);
    }

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static class DefaultConfig {

        private final String accountKey;

        DefaultConfig(String accountKey) {
            this.accountKey = accountKey;
        }

        public void build() {
            accountId = accountKey;
        }
    }

    public static class SessionConfig {

        private String department;

        public SessionConfig department(String department) {
            this.department = department;
            return this;
        }

        public String getDepartment() {
            return department;
        }
    }
}
