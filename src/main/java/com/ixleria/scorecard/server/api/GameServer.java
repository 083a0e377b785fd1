/*
 * Defines the operations each game server offers its callers: publishing the game, its rounds and
 * card preferences, updating players and scores, and reporting its kind and whether online
 * submission is enabled.
 */
package com.ixleria.scorecard.server.api;

import android.app.Activity;

import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

public interface GameServer {

    public boolean isOnlineEnabled();

    void publishGame(Activity activity);

    Game getGame(Activity activity);

    /**
     * GameLauncher.isServerReady branches on DUMMY and LOCAL_PROXY.
     */
    public enum ServerType {
        LOCAL,
        LOCAL_PROXY,
        REMOTE,
        REMOTE_OFFLINE,
        DUMMY,
        QUICK_COUNT
    }

    public ServerType getType();

    void publishRounds(Activity activity);

    void updatePlayer(Activity activity, Player player);

    void updatePlayerScore(Activity activity, CardPlayerScore cardPlayerScore);

    void publishCardPreferences(Activity activity);
}
