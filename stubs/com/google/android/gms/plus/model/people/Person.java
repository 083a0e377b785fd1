// Stand-in for Google Play services' Person (a Google+ profile), which is not served here. The
// sign-in stand-in returns one only for an account that a test gave it (Plus.setAccountForTest).
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    Name getName();

    Image getImage();

    interface Name {
        String getGivenName();

        String getFamilyName();
    }

    interface Image {
        boolean hasUrl();

        String getUrl();
    }
}
