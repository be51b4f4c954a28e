/*
 * Stand-in for Google Play services (not served here, and no Play services app runs under
 * Robolectric): the device has Play services and one signed-in Google account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    static final String EMAIL = "pengguna@mail.example";
    static final Person PERSON = new Person("Pengguna Diskonan", "https://photos.example/pengguna.png");

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return EMAIL;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return PERSON;
        }
    }
}
