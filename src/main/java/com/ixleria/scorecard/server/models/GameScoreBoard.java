/*
 * Holds a game's rounds as an ordered list; the default constructor starts it empty, and the
 * setter replaces the list reference as a whole.
 */
package com.ixleria.scorecard.server.models;

import java.util.ArrayList;

public class GameScoreBoard{

    private ArrayList<GameRound> gameRoundList;

    public GameScoreBoard(){
        this.gameRoundList = new ArrayList<GameRound>();
    }

    public ArrayList<GameRound> getGameRoundList() {
        return gameRoundList;
    }

    public void setGameRoundList(ArrayList<GameRound> gameRoundList) {
        this.gameRoundList = gameRoundList;
    }
}
