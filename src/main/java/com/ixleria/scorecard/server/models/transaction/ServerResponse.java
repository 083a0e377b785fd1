/*
 * Carries the server's reply to a request. responseType says which kind of data is filled in, the
 * matching field among the game, round and list fields holds it, and the rest stay null. It
 * extends Message, so requests and replies share a base type. The status fields start out as a
 * successful GAME reply with HTTP 200, so a sender signalling failure has to change each of them
 * itself.
 */
package com.ixleria.scorecard.server.models.transaction;

import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.PlayerScore;
import com.ixleria.scorecard.server.models.PlayerTotal;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ServerResponse extends Message {

    private CardPreferences cardPreferences;
    private Game game;
    private ArrayList<GameRound> gameRounds;
    private ArrayList<GameRound> playerRounds;
    private ArrayList<PlayerScore> playerScores;
    private ArrayList<PlayerTotal> playerTotals;
    private String message;
    /**
     * Defaults to GAME, so a response built without setResponseType reads as a game reply.
     */
    private ResponseType responseType = ResponseType.GAME;
    private GameRound round;
    private int roundIndex;
    /**
     * HttpURLConnection.HTTP_OK is 200. statusCode, isSuccessful and responseType are independent,
     * so setting ERROR as the type changes neither of the other two.
     */
    private int statusCode = HttpURLConnection.HTTP_OK;
    /**
     * Starts true; within this class, setSuccessful(false) is the only way to mark failure.
     */
    private boolean isSuccessful = true;

    /**
     * Ten reply kinds, with GAME as the value responseType starts with.
     */
    public enum ResponseType{
        PLAYER_ROUNDS,
        PLAYER_SCORES,
        PLAYER_SCORE_SUBMITTED,
        PLAYER_TOTALS,
        ERROR,
        GAME,
        ROUND,
        GAME_ROUNDS,
        GAME_PREFERENCES,
        GAME_CLOSED
    }

    public CardPreferences getCardPreferences() {
        return cardPreferences;
    }

    public Game getGame() {
        return game;
    }

    public ArrayList<GameRound> getGameRounds() {
        return gameRounds;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<GameRound> getPlayerRounds() {
        return playerRounds;
    }

    public ArrayList<PlayerScore> getPlayerScores() {
        return playerScores;
    }

    public ArrayList<PlayerTotal> getPlayerTotals() {
        return playerTotals;
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public GameRound getRound() {
        return round;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setCardPreferences(CardPreferences cardPreferences) {
        this.cardPreferences = cardPreferences;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setGameRounds(ArrayList<GameRound> gameRounds) {
        this.gameRounds = gameRounds;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlayerRounds(ArrayList<GameRound> playerRounds) {
        this.playerRounds = playerRounds;
    }

    public void setPlayerScores(ArrayList<PlayerScore> playerScores) {
        this.playerScores = playerScores;
    }

    public void setPlayerTotals(ArrayList<PlayerTotal> playerTotals) {
        this.playerTotals = playerTotals;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public void setRound(GameRound round) {
        this.round = round;
    }

    public void setRoundIndex(int roundIndex) {
        this.roundIndex = roundIndex;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The parameter is named successful because the field itself is named isSuccessful, like the
     * getter.
     */
    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }
}
