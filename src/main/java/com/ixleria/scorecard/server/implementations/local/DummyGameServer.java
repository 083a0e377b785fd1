/*
 * Implements GameServer with no behaviour: every publish and update call returns without effect,
 * isOnlineEnabled reports false and getGame returns null. GameLauncher.isServerReady treats a
 * server of this type as not ready, so no game can be played through it.
 */
package com.ixleria.scorecard.server.implementations.local;

import android.app.Activity;

import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

public class DummyGameServer implements GameServer{

    @Override
    public ServerType getType() {
        return ServerType.DUMMY;
    }

    @Override
    public void publishRounds(Activity activity) {

    }

    @Override
    public void updatePlayer(Activity activity, Player player) {

    }

    @Override
    public void updatePlayerScore(Activity activity, CardPlayerScore cardPlayerScore) {

    }

    @Override
    public void publishCardPreferences(Activity activity) {

    }

    @Override
    public boolean isOnlineEnabled() {
        return false;
    }

    @Override
    public void publishGame(Activity activity) {

    }

    @Override
    public Game getGame(Activity activity) {
        // Callers of getGame must handle null while this server is current.
        return null;
    }
}
