/*
 * Holds a score and two flags, all fixed in the constructor and read through getters, so one
 * instance describes a single moment of the count.
 */
package com.ixleria.scorecard.events;

/**
 * The counted score, and whether undo and redo have anything to act on.
 */
public class ScoreChangedEvent {
    private int score;
    private boolean canUndo;
    private boolean canRedo;

    public ScoreChangedEvent(int score, boolean canUndo, boolean canRedo) {
        this.score = score;
        this.canUndo = canUndo;
        this.canRedo = canRedo;
    }

    public int getScore() {
        return score;
    }

    public boolean canUndo() {
        return canUndo;
    }

    public boolean canRedo() {
        return canRedo;
    }
}
