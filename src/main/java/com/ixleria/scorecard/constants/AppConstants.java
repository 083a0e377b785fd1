/*
 * Holds the app's shared static values: keys for passing values between screens, purchase keys,
 * view-mode and feature ids, fixed UUIDs, a few strings read from app resources, and the pattern
 * for device-based ids. Every field is public static, so any class reads it directly. The
 * resource-backed strings are resolved once, when the class is first loaded, through
 * TallyApplication.getInstance(), so the application instance must exist before any field here is
 * first used. FEATURE_ITEMS reuses the FEATURE_* ids, so those ids and the list entries must stay
 * in step.
 */
package com.ixleria.scorecard.constants;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.models.OptionItem;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppConstants {
    /**
     * Each key here is shared by the code that stores a value and the code that reads it back, so
     * each must stay unique and unchanged; renaming one on only one side loses the value.
     */
    public static String PLAYER_EXTRA           = "player";
    public static String ROUND_LABEL_EXTRA      = "roundLabel";
    public static String AUTO_START_BT_EXTRA    = "autoStartBT";
    public static String GAME_ID_EXTRA          = "gameId";
    public static String IS_OFFLINE_GAME_EXTRA  = "isOfflineGame";
    public static String IS_REMOTE_GAME_EXTRA   = "isRemoteGame";
    public static String REMOTE_GAME_KEY_EXTRA  = "remoteGameKey";
    public static String QUICK_COUNT_EXTRA      = "quickCount";
    public static String APP_FEATURE_ID_EXTRA      = "appFeatureId";

    public static String PRO_PURCHASED_KEY = "proPurchased";
    public static String PRO_FEATURES_KEY = "pro_features_01";

    public static String PRESET_EXTRA           = "preset";
    public static String ROUND_EXTRA            = "round";
    public static String GAME_ROUNDS_EXTRA      = "gameRounds";

    public static String CARD_PLAYER_SCORE_EXTRA       = "cardPlayerScore";

    /**
     * Callers compare these as plain ints, so each must stay distinct; the numbers do not follow
     * declaration order, since SCORE is 5 and the rest run 1 to 4.
     */
    public static int VIEW_MODE_SCORE           = 5;
    public static int VIEW_MODE_TOTAL           = 1;
    public static int VIEW_MODE_ROUNDS          = 2;
    public static int VIEW_MODE_PLAYERS         = 3;
    public static int VIEW_MODE_SUMMARY         = 4;


    /**
     * Seven fixed UUIDs are parsed with UUID.fromString when the class loads; a malformed literal
     * would throw there and fail the whole class's initialization.
     */
    public static ArrayList<UUID> PREDEFINED_UUIDS = new ArrayList<UUID>() {{
        add(UUID.fromString("38bb7cca-25ba-48ab-9a8e-36765ba1d7f1"));
        add(UUID.fromString("fb8c12ab-4ea3-44f6-a65d-f84f66145979"));
        add(UUID.fromString("31c57037-f6fe-46a6-91c8-4c8ad8bb2669"));
        add(UUID.fromString("ed64ac77-3d12-4084-9e72-625552078218"));
        add(UUID.fromString("a57a0187-36e1-46e4-bc33-2c03a7637628"));
        add(UUID.fromString("e24a02ea-9d48-41c0-b3d1-f69e710357a5"));
        add(UUID.fromString("6b3bceb0-5bff-4495-8e5d-dbea014a3bc2"));
    }};

    public static String GOOGLE_API_KEY = TallyApplication.getInstance().getResources().getString(R.string.google_public_apikey);
    public static String GOOGLE_PERSON_IMAGE_URL_FORMAT = TallyApplication.getInstance().getResources().getString(R.string.google_get_person_image_url_format);
    public static String ENCODED_VALUE = "YmFiYmFib29pZQ==";

    public static String TOOLTIP_GAME_ID_TEXT = TallyApplication.getInstance().getResources().getString(R.string.tooltip_game_id_text);

    /**
     * This is the standard Android XML attribute namespace URI.
     */
    public static String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    /**
     * Each id is also the first argument of its FEATURE_ITEMS entry, so a new feature needs both
     * an id here and an entry in that list.
     */
    public static int FEATURE_HOST_GAME_ROOMS = 1;
    public static int FEATURE_UNLIMITED_PRESETS = 2;
    public static int FEATURE_WEB_SCOREBOARD = 3;
    public static int FEATURE_NO_ADS = 4;
    public static int FEATURE_SOLO_GAMES = 5;
    public static int FEATURE_QUICK_COUNT = 6;

    /**
     * There is one OptionItem per feature id, 1 to 6 in order, each pairing the id with two string
     * resources, two flags and an icon drawable; the first flag is true only for solo games and
     * quick count.
     */
    public static ArrayList<OptionItem> FEATURE_ITEMS = new ArrayList<OptionItem>() {{
        add(new OptionItem(FEATURE_HOST_GAME_ROOMS, R.string.app_feature_host_game_rooms, R.string.app_feature_summary_host_game_rooms, false, true, R.drawable.ic_people_black_24dp));
        add(new OptionItem(FEATURE_UNLIMITED_PRESETS, R.string.app_feature_unlimited_presets, R.string.app_feature_summary_unlimited_presets, false, true, R.drawable.ic_tune_black_24dp));
        add(new OptionItem(FEATURE_WEB_SCOREBOARD, R.string.app_feature_web_scoreboard, R.string.app_feature_summary_web_scoreboard, false, true, R.drawable.ic_public_black_24dp));
        add(new OptionItem(FEATURE_NO_ADS, R.string.app_feature_no_ads, R.string.app_feature_summary_no_ads, false, true, R.drawable.ic_not_interested_black_24dp));
        add(new OptionItem(FEATURE_SOLO_GAMES, R.string.app_feature_create_solo_games, R.string.app_feature_summary_create_solo_games, true, true, R.drawable.ic_person_black_24dp));
        add(new OptionItem(FEATURE_QUICK_COUNT, R.string.app_feature_quick_count, R.string.app_feature_summary_quick_count, true, true, R.drawable.ic_calculator_black_24dp));
    }};

    /**
     * The prefix is built into ID_PATTERN, so changing it changes which ids match:
     * "_ezbrd:0A:1B:2C:3D:4E:5F" and "_ezbrd:0A-1B-2C-3D-4E-5F" both match, while the same address
     * in lower case or with only five pairs does not.
     */
    public static String ID_PREFIX = "_ezbrd:";
    // ID_PREFIX followed by a MAC address (upper-case hex, ':' or '-' separated)
    public static Pattern ID_PATTERN = Pattern.compile("^" + ID_PREFIX + "([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$");

    public static long REFRESH_INTERVAL_SECONDS = 10;

    public static int REMIND_INTERVAL_DAYS = 7;
    public static int MIN_LAUNCH_COUNT = 1;
}
