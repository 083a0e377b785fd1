/*
 * Names the string keys under which settings are stored: flags that hide tooltips or the welcome
 * screen, three preset ids, and rating-reminder state. Each string must stay unique and unchanged,
 * because renaming one leaves values saved under the old name unread.
 */
package com.ixleria.scorecard.constants;

public class PreferenceKeys {
    public static String HIDE_GAME_ID_HELP_TOOLTIP      = "prefs_tooltip_hide_game_id_help";
    public static String HIDE_QR_SCAN_HELP_TOOLTIP      = "prefs_tooltip_hide_qr_scan_help";
    public static String HIDE_GAME_HISTORY_TOOLTIP      = "prefs_tooltip_hide_game_history";
    public static String PRIMARY_PRESET_TOOLTIP         = "prefs_tooltip_primary_preset";
    public static String ACTIVE_PRESET_TOOLTIP          = "prefs_tooltip_active_preset";
    public static String HIDE_WELCOME                   = "prefs_hide_welcome";
    /**
     * These are three separate preset ids: the one currently selected, the default one, and the
     * one used for quick counts.
     */
    public static String SELECTED_PRESET_ID             = "prefs_selected_preset_id";
    public static String DEFAULT_PRESET_ID              = "prefs_default_preset_id";
    public static String QUICK_COUNT_PRESET_ID          = "prefs_quick_count_preset_id";
    public static String LAUNCH_COUNT                   = "prefs_launch_count";
    public static String NEVER_RATE                     = "prefs_never_rate";
    public static String RATE_REMIND_DATETIME           = "prefs_rate_remind_datetime";
}
