/*
 * Sorts PlayerTotal objects by their integer total in the same way as the score comparator:
 * ascending by default, reversed when constructed with descending true.
 */
package com.ixleria.scorecard.server.models.sorting;

import com.ixleria.scorecard.server.models.PlayerTotal;

import java.util.Comparator;

public class PlayerTotalComparator implements Comparator {

    private boolean descending;

    public PlayerTotalComparator(){}

    public PlayerTotalComparator(boolean descending){
        this.descending = descending;
    }

    public int compareTotals(PlayerTotal pt1, PlayerTotal pt2){
        if(descending){
            return Integer.valueOf(pt2.getTotal()).compareTo(pt1.getTotal());
        } else {
            return Integer.valueOf(pt1.getTotal()).compareTo(pt2.getTotal());
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Because of the casts, any element that is not a PlayerTotal makes the comparison throw
        // ClassCastException.
        return compareTotals((PlayerTotal) o1, (PlayerTotal) o2);
    }
}
