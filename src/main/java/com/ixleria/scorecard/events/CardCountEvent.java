/*
 * Carries two ints that are set once in the constructor and read through getters; nothing changes
 * them afterwards.
 */
package com.ixleria.scorecard.events;

/**
 * A card was counted: the points it adds, and its type (1 adds to the running total).
 */
public class CardCountEvent {
    private int amount;
    private int type;

    public CardCountEvent(int amount, int type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }
}
