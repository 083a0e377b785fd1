package com.ixleria.scorecard.events;

/**
 *
 * Empty notification, posted when stored data has changed.
 *
 */
public class DataChangedEvent {
    /**
     * Has no state, so any two instances are interchangeable.
     */
    public DataChangedEvent() {

    }
}
