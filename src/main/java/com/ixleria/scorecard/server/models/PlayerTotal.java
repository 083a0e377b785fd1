/*
 * Pairs a player with an overall total, a rank position and an optional list of per-round score
 * totals. The constructor sets only the player and the total. The position stays 0 and scoreTotals
 * stays null until their setters are called; nothing in this class computes either of them.
 */
package com.ixleria.scorecard.server.models;

import com.ixleria.scorecard.models.Player;

import java.util.ArrayList;

public class PlayerTotal {

    private Player player;
    private int position;
    private int total;
    private ArrayList<PlayerScoreTotal> scoreTotals;

    public PlayerTotal(Player player, int total){
        this.player = player;
        this.total = total;
    }

    public Player getPlayer() {
        return player;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<PlayerScoreTotal> getScoreTotals() {
        return scoreTotals;
    }

    public int getTotal() {
        return total;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setScoreTotals(ArrayList<PlayerScoreTotal> scoreTotals) {
        this.scoreTotals = scoreTotals;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
