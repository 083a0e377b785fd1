/*
 * Snapshot of a PlayerScore's computed total, multiplier, win flag and submitted flag, taken when
 * the object is constructed. Later changes to the source score do not show here, and the setters
 * change only this copy. The player id, the cards and the adjustments are not kept.
 */
package com.ixleria.scorecard.server.models;

public class PlayerScoreTotal {
    private int total;
    private int multiplier;
    private boolean submitted;
    private boolean win;

    public PlayerScoreTotal(PlayerScore playerScore){
        // getTotal runs only once here, so both lists in playerScore must be non-null at
        // construction.
        this.total = playerScore.getTotal();
        this.multiplier = playerScore.getMultiplier();
        this.win = playerScore.isWin();
        this.submitted = playerScore.isSubmitted();
    }

    public int getMultiplier() {
        return multiplier;
    }

    public int getTotal() {
        return total;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public boolean isWin() {
        return win;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setWin(boolean win) {
        this.win = win;
    }
}
