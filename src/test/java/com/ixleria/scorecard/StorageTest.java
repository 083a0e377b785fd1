/*
 * Writes games, card presets and the player profile through their DAOs and reads them back,
 * checking ids, listing by type, search text, offset and limit, updates and deletes. The game
 * helper builds the small local game used here and in StartTest: default card preferences, one
 * player who is also the host, and a title.
 */
package com.ixleria.scorecard;

import static org.junit.Assert.*;

import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.database.dao.PresetDao;
import com.ixleria.scorecard.database.dao.ProfileDao;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.models.PlayerProfile;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.LocalGame;

import org.junit.Test;

import java.util.List;

/** Games, presets and the profile stored and read back through the DAOs. */
public class StorageTest extends AppTest {

    static LocalGame game(String title, String host) {
        LocalGame game = new LocalGame(new CardPreferences());
        Player player = new Player(host);
        // The host id is the player's own unique id, so reading a stored game back gives this
        // player as its host (the "Ann" check below).
        game.setHostId(player.getUniqueId());
        game.addPlayer(player);
        game.setTitle(title);
        return game;
    }

    @Test
    public void gamesAreStoredAndListedByTypeAndSearch() {
        GameDao dao = new GameDao();
        // The returned id is the key that getGame and deleteGame take.
        long solo = dao.insertGame(game("Rummy night", "Ann"), GameDao.GameType.SOLO);
        dao.insertGame(game("Canasta", "Bob"), GameDao.GameType.ROOM);
        dao.insertGame(game("Hearts", "Rummy fan"), GameDao.GameType.SOLO);

        Game read = dao.getGame(solo);
        assertTrue(read instanceof LocalGame);
        assertEquals("Rummy night", read.getTitle());
        assertEquals("Ann", read.getHostPlayer().getName());

        List<Game> all = dao.listGames(GameDao.GameType.ALL, null, 0, 10);
        assertEquals(3, all.size());
        // The game inserted last, "Hearts", is listed first.
        assertEquals("Hearts", all.get(0).getTitle());
        assertEquals(1, dao.listGames(GameDao.GameType.ROOM, null, 0, 10).size());
        // "rummy" matches the title "Rummy night" and the host name "Rummy fan", whatever the
        // case, so two of the three games are listed.
        assertEquals(2, dao.listGames(GameDao.GameType.ALL, "rummy", 0, 10).size());
        // Type and search text narrow together: only the solo "Rummy night" matches "night".
        assertEquals(1, dao.listGames(GameDao.GameType.SOLO, "night", 0, 10).size());
        // The third argument is the offset and the fourth the limit: skipping 2 of the 3 games
        // leaves 1.
        assertEquals(1, dao.listGames(GameDao.GameType.ALL, null, 2, 10).size());

        dao.deleteGame(solo);
        // A deleted id reads back as null rather than throwing.
        assertNull(dao.getGame(solo));
    }

    @Test
    public void defaultPresetIsSeededAndPresetsAreStored() {
        // The database starts with one seeded preset, "Default", whose id is 1.
        assertEquals("Default", PresetStore.getSelectedPreset().getLabel());
        assertEquals(1, PresetStore.getDefaultPresetId());

        PresetDao dao = new PresetDao();
        CardPreset preset = new CardPreset("Rummy");
        long id = dao.insertPreset(preset);
        preset.setLabel("Gin");
        dao.updatePreset(preset);
        assertEquals("Gin", dao.getPreset(id).getLabel());
        // Two presets: the seeded default and the one inserted here.
        assertEquals(2, dao.getAllPresets().size());
        dao.deletePreset(id);
        assertNull(dao.getPreset(id));
    }

    @Test
    public void profileIsCreatedOnceAndUpdated() {
        // The first call creates and stores the profile; the second must return the stored one,
        // with the same player id and the updated name.
        PlayerProfile profile = SignInManager.getProfile();
        profile.getPlayer().setName("Zoe");
        new ProfileDao().updateProfile(profile);

        PlayerProfile read = SignInManager.getProfile();
        assertEquals(profile.getPlayer().getUniqueId(), read.getPlayer().getUniqueId());
        assertEquals("Zoe", read.getPlayer().getName());
    }
}
