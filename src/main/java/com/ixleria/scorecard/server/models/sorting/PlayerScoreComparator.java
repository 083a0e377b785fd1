/*
 * Orders PlayerScore objects by their integer total, ascending unless constructed with descending
 * set to true, for use wherever a raw Comparator is accepted.
 */
package com.ixleria.scorecard.server.models.sorting;

import com.ixleria.scorecard.server.models.PlayerScore;

import java.util.Comparator;

public class PlayerScoreComparator implements Comparator {

    /**
     * Defaults to false, so the no-argument constructor yields ascending order.
     */
    private boolean descending;

    public PlayerScoreComparator(){}

    public PlayerScoreComparator(boolean descending){
        this.descending = descending;
    }

    public int compareScores(PlayerScore playerScore1, PlayerScore playerScore2){
        // Descending swaps the operands: totals 10 and 20 then give a positive result, so 20 sorts
        // first.
        if(descending){
            return Integer.valueOf(playerScore2.getTotal()).compareTo(playerScore1.getTotal());
        } else {
            return Integer.valueOf(playerScore1.getTotal()).compareTo(playerScore2.getTotal());
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareScores((PlayerScore)o1, (PlayerScore)o2);
    }
}
