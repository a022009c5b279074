// Stand-in for Google+'s People API: the current person and the people load answer with the signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private static final int SIGN_IN_REQUIRED = 4;

    public com.google.android.gms.plus.a.a.a_2 a(com.google.android.gms.common.api.c_2 client) {
        if (!client.d()) return null;
        return new com.google.android.gms.plus.a.a.a_2(client.account().name.split("@")[0]);
    }

    public PendingResult<a_2> a(com.google.android.gms.common.api.c_2 client, String pageToken) {
        List<com.google.android.gms.plus.a.a.a_2> people = new ArrayList<>();
        if (client.d()) people.add(a(client));
        return new PendingResult<>(new a_2(new Status(client.d() ? 0 : SIGN_IN_REQUIRED), new b_2(people)));
    }

    public static class a_2 {
        private final Status status;
        private final b_2 people;

        a_2(Status status, b_2 people) {
            this.status = status;
            this.people = people;
        }

        public Status b() {
            return status;
        }

        public b_2 c() {
            return people;
        }
    }

    public static class b_2 {
        private final List<com.google.android.gms.plus.a.a.a_2> people;

        b_2(List<com.google.android.gms.plus.a.a.a_2> people) {
            this.people = people;
        }

        public void c() {
            people.clear();
        }
    }
}
