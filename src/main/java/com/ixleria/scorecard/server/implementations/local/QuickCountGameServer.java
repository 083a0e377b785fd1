/*
 * Serves a LocalGame with most publishing turned off: rounds, player and score updates and
 * publishGame are no-ops, and getGame returns null although getLocalGame still returns the game.
 * Card preference changes are applied and remembered, and the other inherited mutators keep
 * LocalGameServer's behaviour.
 */
package com.ixleria.scorecard.server.implementations.local;

import android.app.Activity;

import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.events.CardPreferencesChangedEvent;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

import de.greenrobot.event.EventBus;

public class QuickCountGameServer extends LocalGameServer {

    public QuickCountGameServer(LocalGame game) {
        super(game);
    }

    @Override
    public ServerType getType() {
        return ServerType.QUICK_COUNT;
    }

    @Override
    public void publishRounds(Activity activity) {}

    @Override
    public void updatePlayer(Activity activity, Player player) {}

    @Override
    public void updatePlayerScore(Activity activity, CardPlayerScore cardPlayerScore) {}

    @Override
    public boolean isOnlineEnabled() {
        return true;
    }

    /**
     * Stores the preset id under QUICK_COUNT_PRESET_ID, which createDefaultLocalGame reads back,
     * then sets the preferences and posts only CardPreferencesChangedEvent: no GameHolder,
     * observers or submission.
     */
    @Override
    public void updateCardPreferences(CardPreferences cardPreferences) {
        PrefsStore.putLong(PreferenceKeys.QUICK_COUNT_PRESET_ID,cardPreferences.getPresetId());
        game.setCardPreferences(cardPreferences);
        EventBus.getDefault().post(new CardPreferencesChangedEvent());
    }

    @Override
    public void publishCardPreferences(Activity activity) {
        super.publishCardPreferences(activity);
    }

    @Override
    public void publishGame(Activity activity) {}

    @Override
    public Game getGame(Activity activity) { return null;}
}
