/*
 * Static access to card presets stored through PresetDao, plus the selected and default preset ids
 * kept in PrefsStore, both read as 1 when unset. Adding, deleting and locally selecting a preset
 * post PresetsChangedEvent. The effect of selectPreset depends on ActiveServer: with no server, or
 * a dummy or remote one, the choice is stored locally; otherwise the preset's card preferences go
 * to the hosted game instead.
 */
package com.ixleria.scorecard.helpers;

import de.greenrobot.event.EventBus;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.database.dao.PresetDao;
import com.ixleria.scorecard.events.PresetsChangedEvent;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;

import java.util.ArrayList;

public class PresetStore {

    public static CardPreset getPreset(long id) {
        return new PresetDao().getPreset(id);
    }

    public static ArrayList<CardPreset> getAllPresets() {
        return new PresetDao().getAllPresets();
    }

    public static void savePreset(CardPreset preset) {
        new PresetDao().updatePreset(preset);
    }

    public static void setSelectedPresetId(long presetId) {
        PrefsStore.putLong(PreferenceKeys.SELECTED_PRESET_ID, presetId);
    }

    public static void addPreset(CardPreset preset) {
        new PresetDao().insertPreset(preset);
        EventBus.getDefault().post(new PresetsChangedEvent());
    }

    public static long getSelectedPresetId() {
        return PrefsStore.getLong(PreferenceKeys.SELECTED_PRESET_ID, 1);
    }

    /**
     * When the deleted preset was the selected one, selection falls back to id 1, and that preset
     * is pushed to a local game if one is active.
     */
    public static void deletePreset(CardPreset preset) {
        new PresetDao().deletePreset(preset.getId());
        if(preset.isSelected()){
            setSelectedPresetId(1L);
            pushPresetToServer(getSelectedPreset());
        }
        EventBus.getDefault().post(new PresetsChangedEvent());
    }

    public static void setDefaultPresetId(long presetId) {
        PrefsStore.putLong(PreferenceKeys.DEFAULT_PRESET_ID, presetId);
    }

    public static long getDefaultPresetId() {
        return PrefsStore.getLong(PreferenceKeys.DEFAULT_PRESET_ID, 1);
    }

    public static CardPreset getSelectedPreset() {
        // setSelected(true) runs on the returned object, so the DAO must return a preset for the
        // stored id.
        CardPreset preset = new PresetDao().getPreset(getSelectedPresetId());
        preset.setSelected(true);
        return preset;
    }

    public static void selectPreset(CardPreset preset) {
        GameServer gameSession = ActiveServer.getCurrentServer();
        // Null, DUMMY, REMOTE and REMOTE_OFFLINE servers store the selection on the device. Any
        // other server type takes the push path instead.
        if (gameSession == null || gameSession.getType() == GameServer.ServerType.DUMMY ||
                gameSession.getType() == GameServer.ServerType.REMOTE ||
                gameSession.getType() == GameServer.ServerType.REMOTE_OFFLINE) {
            preset.setSelected(true);
            setSelectedPresetId(preset.getId());
            EventBus.getDefault().post(new PresetsChangedEvent());
        } else {
            // On this path the stored selected id is left unchanged, and no event is posted here.
            pushPresetToServer(preset);
        }
    }

    private static void pushPresetToServer(CardPreset preset) {
        if (ActiveServer.isLocalGameActive()) {
            ((LocalGameServer) ActiveServer.getCurrentServer()).updateCardPreferences(preset.getCardPreferences());
        }
    }
}
