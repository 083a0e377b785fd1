/*
 * Subclasses call pause to sleep the current thread; an interrupt ends it early, printed only.
 */
package com.ixleria.scorecard.server.implementations.servers.bluetooth.models;

/**
 * A pausable task
 */
public class PausableTask {

    protected void pause(long millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
