// Stand-in for Google+'s PersonBuffer: the people a load answered with; close() lets them go.
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {
    private final List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = people;
    }

    public void close() {
        people.clear();
    }
}
