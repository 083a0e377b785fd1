// Stand-in for Google Play services' Plus (Google+ sign-in), which is not served here: no one is
// ever signed in, so there is no current person and no account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People();

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class People {

        private People() {
        }

        /** No one is signed in, so there is no current person. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }

    public static final class Account {

        /** Status code of the revoke result: the client was never connected. */
        private static final int NOT_CONNECTED = 4;

        private Account() {
        }

        /** No one is signed in, so there is no account name. */
        public String getAccountName(GoogleApiClient client) {
            return null;
        }

        /** There is no default account to clear. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        /** Disconnects the client; the result reports that no access was held. */
        public PendingResult revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
            return new PendingResult(new Status(NOT_CONNECTED));
        }
    }
}
