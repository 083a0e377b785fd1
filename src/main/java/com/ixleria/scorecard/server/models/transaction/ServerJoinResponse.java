/*
 * Holds only a CardPreferences value; unlike ServerResponse it has no status, message or type
 * fields and does not extend Message.
 */
package com.ixleria.scorecard.server.models.transaction;

import com.ixleria.scorecard.models.CardPreferences;

public class ServerJoinResponse {

    private CardPreferences cardPreferences;

    public CardPreferences getCardPreferences() {
        return cardPreferences;
    }

    public void setCardPreferences(CardPreferences cardPreferences) {
        this.cardPreferences = cardPreferences;
    }
}
