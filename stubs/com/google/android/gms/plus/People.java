// Stand-in for Google+'s People API: the current person and the people load answer with the signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public class People {
    private static final int SIGN_IN_REQUIRED = 4;

    public Person getCurrentPerson(GoogleApiClient client) {
        if (!client.isConnected()) return null;
        return new Person(client.account().name.split("@")[0]);
    }

    /**
     * Google+ loads the people in the user's circles; the stub answers with only the signed-in
     * account's person, or none when disconnected.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        List<Person> people = new ArrayList<>();
        if (client.isConnected()) people.add(getCurrentPerson(client));
        return new PendingResult<>(new LoadPeopleResult(new Status(client.isConnected() ? 0 : SIGN_IN_REQUIRED), new PersonBuffer(people)));
    }

    public static class LoadPeopleResult {
        private final Status status;
        private final PersonBuffer people;

        LoadPeopleResult(Status status, PersonBuffer people) {
            this.status = status;
            this.people = people;
        }

        public Status getStatus() {
            return status;
        }

        public PersonBuffer getPersonBuffer() {
            return people;
        }
    }
}
