/*
 * Holds a single CardPreferences reference as given, with a getter that returns that same object.
 */
package com.ixleria.scorecard.server.payloads;

import com.ixleria.scorecard.models.CardPreferences;

public class CardPreferencesPayload {

    private CardPreferences preferences;

    public CardPreferencesPayload(CardPreferences preferences) {
        this.preferences = preferences;
    }

    public CardPreferences getPreferences() {
        return preferences;
    }

}
