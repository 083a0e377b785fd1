/*
 * Wraps one client request to the server: action names the operation, and the remaining fields
 * hold whatever data that operation needs. It extends the empty Message type, so it shares a base
 * type with ServerResponse. All state is plain fields behind getters and setters with no checks. A
 * field that is never set stays null, zero or false, so a receiver cannot tell an unset int from
 * an explicit 0.
 */
package com.ixleria.scorecard.server.models.transaction;

import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.PenaltyBonus;

import java.util.ArrayList;
import java.util.List;

/**
 * Request payload that basically will be the wrappers for the client behaviour when talking to the server
 */
public class RequestPayload extends Message {

    /**
     * Left null until setAction is called; nothing here requires that it be set.
     */
    private RequestAction action;
    private ArrayList<Card> cardList;
    private CardPlayerScore cardPlayerScore;
    private CardPreferences cardPreferences;
    private GameRound gameRound;
    private Player player;
    private String gameName;
    private String deviceAddress;
    /**
     * Two round positions kept as a pair, separate from the list in roundPositionList; both
     * default to 0.
     */
    private int roundPosition1;
    private int roundPosition2;
    private int roundIndex;
    /**
     * Plain boolean defaulting to false; the comparators in the sorting package take a flag of the
     * same meaning, where false means ascending.
     */
    private boolean scoreDescending;
    /**
     * Declared as a List rather than an ArrayList like cardList, so any List implementation may be
     * set.
     */
    private List<Integer> roundPositionList;
    private PenaltyBonus penaltyBonus;

    public RequestAction getAction() {
        return action;
    }

    public ArrayList<Card> getCardList() {
        return cardList;
    }

    public CardPlayerScore getCardPlayerScore() {
        return cardPlayerScore;
    }

    public CardPreferences getCardPreferences() {
        return cardPreferences;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getGameName() {
        return gameName;
    }

    public GameRound getGameRound() {
        return gameRound;
    }

    public PenaltyBonus getPenaltyBonus() {
        return penaltyBonus;
    }

    public Player getPlayer() {
        return player;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    public int getRoundPosition1() {
        return roundPosition1;
    }

    public int getRoundPosition2() {
        return roundPosition2;
    }

    public List<Integer> getRoundPositionList() {
        return roundPositionList;
    }

    public boolean isScoreDescending() {
        return scoreDescending;
    }

    public void setAction(RequestAction action) {
        this.action = action;
    }

    public void setCardList(ArrayList<Card> cardList) {
        this.cardList = cardList;
    }

    public void setCardPlayerScore(CardPlayerScore cardPlayerScore) {
        this.cardPlayerScore = cardPlayerScore;
    }

    public void setCardPreferences(CardPreferences cardPreferences) {
        this.cardPreferences = cardPreferences;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameRound(GameRound gameRound) {
        this.gameRound = gameRound;
    }

    public void setPenaltyBonus(PenaltyBonus penaltyBonus) {
        this.penaltyBonus = penaltyBonus;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setRoundIndex(int roundIndex) {
        this.roundIndex = roundIndex;
    }

    public void setRoundPosition1(int roundPosition1) {
        this.roundPosition1 = roundPosition1;
    }

    public void setRoundPosition2(int roundPosition2) {
        this.roundPosition2 = roundPosition2;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes show through
     * this payload.
     */
    public void setRoundPositionList(List<Integer> roundPositionList) {
        this.roundPositionList = roundPositionList;
    }

    public void setScoreDescending(boolean scoreDescending) {
        this.scoreDescending = scoreDescending;
    }
}
