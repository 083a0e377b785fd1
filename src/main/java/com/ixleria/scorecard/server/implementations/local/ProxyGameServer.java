/*
 * Routes the game's edits through a PayloadDispatcher instead of applying them: each
 * LocalGameServer mutator is overridden to build a RequestPayload tagged with a RequestAction,
 * copy its arguments in and enqueue it, leaving the game, events and observers untouched;
 * renamePlayer alone also renames the passed Player first. Methods not overridden, such as
 * publishGame, publishRounds, getGame and publishChange, still act on the shared LocalGame
 * directly. GameLauncher makes this the current server for room games, built on the Bluetooth
 * server's dispatcher.
 */
package com.ixleria.scorecard.server.implementations.local;

import android.app.Activity;

import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.implementations.servers.dispatch.PayloadDispatcher;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.PenaltyBonus;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;
import com.ixleria.scorecard.server.models.transaction.RequestAction;
import com.ixleria.scorecard.server.models.transaction.RequestPayload;

import java.util.List;

public class ProxyGameServer extends LocalGameServer{

    /**
     * Assigned once in the constructor; every overridden mutator enqueues to it.
     */
    private PayloadDispatcher dispatcher;

    /**
     * applyCardPreset runs before the dispatcher is assigned and needs none: it is not overridden,
     * so the preset goes straight into the game without producing a request.
     */
    public ProxyGameServer(LocalGame game,PayloadDispatcher dispatcher) {
        super(game);
        this.applyCardPreset();
        this.dispatcher = dispatcher;
    }

    /**
     * All requests leave through here, each passed to enqueue with null as its second argument.
     */
    private void dispatch(RequestPayload payload){
        dispatcher.enqueue(payload, null);
    }

    @Override
    public ServerType getType() {
        return ServerType.LOCAL_PROXY;
    }

    @Override
    public void removeRound(int roundIdx) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.REMOVE_ROUND);
        request.setRoundIndex(roundIdx);
        dispatch(request);
    }

    @Override
    public void swapRounds(int roundPos1, int roundPos2) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.SWAP_ROUNDS);
        request.setRoundPosition1(roundPos1);
        request.setRoundPosition2(roundPos2);
        dispatch(request);
    }

    /**
     * Sends a new GameRound holding only the index and label, not the round held by the game.
     */
    @Override
    public void renameRound(int roundIdx, String roundName) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.RENAME_ROUND);
        GameRound gameRound = new GameRound();
        gameRound.setIndex(roundIdx);
        gameRound.setLabel(roundName);
        request.setGameRound(gameRound);
        dispatch(request);
    }

    /**
     * Unlike the local version, which changes only the model, this sends an UPDATE_PLAYER request;
     * refreshPlayer sends the identical request.
     */
    @Override
    public void updatePlayer(Activity activity, Player player) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.UPDATE_PLAYER);
        request.setPlayer(player);
        dispatch(request);
    }

    /**
     * The CardPlayerScore is sent as one object, not split into its fields as LocalGameServer
     * does.
     */
    @Override
    public void updatePlayerScore(Activity activity, CardPlayerScore cardPlayerScore) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.PUSH_PLAYER_SCORE);
        request.setCardPlayerScore(cardPlayerScore);
        dispatch(request);
    }

    /**
     * Only the request is sent; CardPreferencesChangedEvent is not posted from here.
     */
    @Override
    public void updateCardPreferences(CardPreferences cardPreferences) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.UPDATE_CARD_PREFS);
        request.setCardPreferences(cardPreferences);
        dispatch(request);
    }

    @Override
    public void addPlayer(Player player) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.ADD_PLAYER);
        request.setPlayer(player);
        dispatch(request);
    }

    @Override
    public void removePlayerScore(Player player, int roundIdx) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.REMOVE_PLAYER_SCORE);
        request.setPlayer(player);
        request.setRoundIndex(roundIdx);
        dispatch(request);
    }

    /**
     * Penalty requests carry player, penalty and round index; the remove variant below uses the
     * same three fields with REMOVE_PENALTY_BONUS.
     */
    @Override
    public void addPlayerPenaltyBonus(Player player, PenaltyBonus penaltyBonus, int roundIndex) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.ADD_PENALTY_BONUS);
        request.setPlayer(player);
        request.setPenaltyBonus(penaltyBonus);
        request.setRoundIndex(roundIndex);
        dispatch(request);
    }

    /**
     * Sets the name on the caller's Player before enqueueing, so that object shows the new name at
     * once, before the request is handled; the payload carries the player, with no separate name
     * field.
     */
    @Override
    public void renamePlayer(Player player, String name) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.RENAME_PLAYER);
        player.setName(name);
        request.setPlayer(player);
        dispatch(request);
    }

    @Override
    public void addGameRound(GameRound gameRound) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.ADD_NEW_ROUND);
        request.setGameRound(gameRound);
        dispatch(request);
    }

    @Override
    public void renameGame(String name) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.RENAME_GAME);
        request.setGameName(name);
        dispatch(request);
    }

    /**
     * Carries both the name and the sort order in one request, matching the two arguments of
     * LocalGameServer.updateGameInfo.
     */
    @Override
    public void updateGameInfo(String name, boolean descendingOrder) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.UPDATE_GAME_INFO);
        request.setGameName(name);
        request.setScoreDescending(descendingOrder);
        dispatch(request);
    }

    /**
     * The whole position list travels in one REMOVE_ROUNDS request rather than one request per
     * round.
     */
    @Override
    public void removeRounds(List<Integer> roundPositionList) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.REMOVE_ROUNDS);
        request.setRoundPositionList(roundPositionList);
        dispatch(request);
    }

    @Override
    public void removePlayer(Player player) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.REMOVE_PLAYER);
        request.setPlayer(player);
        dispatch(request);
    }

    @Override
    public void removePlayerPenaltyBonus(Player player, PenaltyBonus penaltyBonus, int roundIndex) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.REMOVE_PENALTY_BONUS);
        request.setPlayer(player);
        request.setPenaltyBonus(penaltyBonus);
        request.setRoundIndex(roundIndex);
        dispatch(request);
    }

    @Override
    public void refreshPlayer(Player player) {
        RequestPayload request = new RequestPayload();
        request.setAction(RequestAction.UPDATE_PLAYER);
        request.setPlayer(player);
        dispatch(request);
    }

}
