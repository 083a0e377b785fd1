// Stand-in for Google Play services' Person (a Google+ profile), which is not served here. The
// sign-in stand-in never returns one; a test may implement this to hand one to PlayerProfile.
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
