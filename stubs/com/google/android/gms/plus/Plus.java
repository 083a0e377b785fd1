// Stand-in for Google Play services' Plus (Google+ sign-in), which is not served here. The device
// has no Google account unless a test gives it one with setAccountForTest (nothing in the app calls
// it); a connected client answers that account's person and name, any other client none.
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

    /** The device's Google account, as a test gave it; null when there is none. */
    private static Person person;
    private static String accountName;

    private Plus() {
    }

    /**
     * For tests only: gives the device a Google account to sign in with, or, with a null account
     * name, takes it away. The display name's first word is the given name, the rest the family
     * name; the account name is also the person's id.
     */
    public static void setAccountForTest(String displayName, final String pictureUrl, final String accountName) {
        Plus.accountName = accountName;
        // The display name is split at its first space: "Ann Lee Smith" gives "Ann" and "Lee
        // Smith", while "Ann" becomes "Ann " and gives "Ann" and an empty family name.
        final String[] names = accountName == null ? null : (displayName + " ").split(" ", 2);
        person = accountName == null ? null : new Person() {
            public String getId() {
                return accountName;
            }

            public Name getName() {
                return new Name() {
                    public String getGivenName() {
                        return names[0];
                    }

                    public String getFamilyName() {
                        return names[1].trim();
                    }
                };
            }

            public Image getImage() {
                return new Image() {
                    public boolean hasUrl() {
                        return pictureUrl != null;
                    }

                    public String getUrl() {
                        return pictureUrl;
                    }
                };
            }
        };
    }

    /** Whether the device has an account that a connect signs in with. */
    public static boolean hasAccount() {
        return accountName != null;
    }

    public static final class People {

        private People() {
        }

        /** The signed-in person: the device's account while the client is connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? person : null;
        }
    }

    public static final class Account {

        /** Status codes of the revoke result: access revoked, or the client was not connected. */
        private static final int SUCCESS = 0;
        private static final int NOT_CONNECTED = 4;

        private Account() {
        }

        /** The signed-in account's name while the client is connected. */
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? accountName : null;
        }

        /** The client no longer holds an account, so it is disconnected; a later connect picks the device's account again. */
        public void clearDefaultAccount(GoogleApiClient client) {
            // The real call only clears the default account, and a later connect lets the user
            // choose one. This stub instead disconnects the client, and a later connect takes the
            // device's account again.
            client.disconnect();
        }

        /** Disconnects the client; the result reports success, or that no access was held. */
        public PendingResult revokeAccessAndDisconnect(GoogleApiClient client) {
            Status status = new Status(client.isConnected() ? SUCCESS : NOT_CONNECTED);
            client.disconnect();
            return new PendingResult(status);
        }
    }
}
