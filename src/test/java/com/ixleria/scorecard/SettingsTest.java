/*
 * Drives the settings screens under Robolectric: the app starts from the launcher with the welcome
 * screen hidden, the drawer's settings entry is clicked, and preferences are found in the screen's
 * list by key and clicked. Each click helper idles the main looper and then starts whatever
 * activity the click queued, returning that next screen or null, so screens chain from one call to
 * the next. Dialogs are answered through the latest AlertDialog by typing into its first EditText
 * and pressing the positive button. Results are checked both in the stores (PrefsStore,
 * PresetStore, SignInManager) and in rows rebuilt from the list adapters.
 */
package com.ixleria.scorecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.WelcomeActivity;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.database.dao.PresetDao;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.models.PlayerProfile;
import com.ixleria.scorecard.models.PreferenceCard;
import com.google.android.gms.plus.Plus;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Settings, presets and their cards (jobs 12 to 14), from the launcher through the drawer's settings. */
public class SettingsTest extends AppTest {

    /**
     * Runs the tasks queued on the main looper so that posted work, such as dialog handling and
     * list refreshes, has finished before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting HIDE_WELCOME first makes the launcher open the main screen; the reset-tooltips test
     * shows the launcher giving WelcomeActivity once that reset is confirmed.
     */
    static Activity main() throws Exception {
        PrefsStore.putBoolean(PreferenceKeys.HIDE_WELCOME, true);
        return startFromLauncher();
    }

    /** Starts the screen the activity started, or gives null when it started none. */
    static Activity next(Activity activity) throws Exception {
        idle();
        // The shadow hands over each started intent once, so a screen is started only by the click
        // that queued it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    static Activity click(Activity activity, View view) throws Exception {
        view.performClick();
        return next(activity);
    }

    /** Recreates the screen, as a rotation does, and gives the new one. */
    static Activity rotate(Activity activity) {
        activity.recreate();
        idle();
        Activity rotated = null;
        // The new instance is the resumed activity of the same class that is not the old object;
        // if none is resumed the result stays null.
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed.getClass() == activity.getClass() && resumed != activity) rotated = resumed;
        }
        return rotated;
    }

    static Activity settings(Activity main) throws Exception {
        return click(main, main.findViewById(R.id.ll_drawer_settings));
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter build a fresh row from its current data, so
        // assertions see changes made after the screen was drawn.
        return list.getAdapter().getView(position, null, list);
    }

    static Activity clickRow(Activity activity, int position) throws Exception {
        ListView list = list(activity);
        // Clicking with the row, position and id runs the list's item-click listener as a tap
        // would, which is how preferences and the add rows react.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        return next(activity);
    }

    static Preference pref(Activity activity, String key) {
        int position = prefPosition(activity, key);
        // A key with no preference gives -1 and so null; the default preset test relies on this to
        // show that its remove entry is absent.
        return position < 0 ? null : (Preference) list(activity).getItemAtPosition(position);
    }

    static int prefPosition(Activity activity, String key) {
        ListView list = list(activity);
        // Items that are not preferences are skipped and the first preference with the key wins.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Preference && key.equals(((Preference) list.getItemAtPosition(i)).getKey())) return i;
        }
        return -1;
    }

    static Activity clickPref(Activity activity, String key) throws Exception {
        return clickRow(activity, prefPosition(activity, key));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest dialog's first text field (unless text is null) and presses OK. */
    static void answer(String text) {
        AlertDialog dialog = dialog();
        // Null leaves the field untouched, for confirmations and for dialogs whose fields
        // cardDialog already filled.
        if (text != null) field(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Depth-first in child order, returning the first EditText found or null when the tree has
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The text of every shown TextView under the view. */
    static String allText(View view) {
        // Hidden views and everything under them add nothing; each shown TextView adds its text
        // plus a newline.
        if (view.getVisibility() != View.VISIBLE) return "";
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += allText(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The preset screen's row for the preset: its settings screen. */
    static Activity presetSettings(Activity presets, int position) throws Exception {
        // The row is rebuilt and its settings icon clicked; that click is what starts the preset's
        // settings screen.
        return click(presets, row(list(presets), position).findViewById(R.id.iv_preset_settings));
    }

    static Activity defaultPreset() throws Exception {
        // The default preset is always the first row of the preset list.
        return presetSettings(clickPref(settings(main()), "pref_card_presets"), 0);
    }

    @Test
    public void nicknameSignInResetTooltipsAndAbout() throws Exception {
        Activity main = main();
        Activity settings = settings(main);
        // Main's lifecycle is moved by hand: it is stopped while settings covers it and restarted
        // afterwards, and the assertions then expect it to show the changed nickname or profile.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnStop(main); // covered by the settings screen
        clickPref(settings, "pref_player_nickname");
        answer("Zoe");
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        assertEquals("Zoe", SignInManager.getCurrentPlayer().getName());
        assertEquals("Zoe", pref(settings, "pref_player_nickname").getSummary());
        assertEquals("Zoe", text(main.findViewById(R.id.aftv_player_name)));

        // Without an account the sign-in stand-in fails: Google's error dialog replaces "Signing in..." and the player stays signed out.
        clickPref(settings, "pref_player_signin");
        assertEquals("Google sign-in is not available on this device.", shadowOf(dialog()).getMessage().toString());
        assertFalse(progressShown());
        assertFalse(SignInManager.getProfile().isSignedIn());

        assertEquals("1.0", pref(settings, "pref_version").getSummary());

        clickPref(settings, "pref_reset_tooltips");
        // Confirming the reset makes the launcher open the welcome screen again, even though
        // main() had hidden it.
        answer(null);
        assertTrue(startFromLauncher() instanceof WelcomeActivity);
    }

    @Test
    public void signInWithTheDevicesGoogleAccountThenSignOut() throws Exception {
        // Gives the device an account whose name and email are the ones asserted after sign-in.
        Plus.setAccountForTest("Ann Lee", "file:src/main/res/drawable/material_placeholder_square.png", "ann@example.com");
        Activity main = main();
        Activity settings = settings(main);
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnStop(main);
        clickPref(settings, "pref_player_signin");
        PlayerProfile profile = SignInManager.getProfile();
        assertTrue(profile.isSignedIn());
        assertEquals("Ann Lee", profile.getFullName());
        assertEquals("ann@example.com", profile.getEmail());
        assertEquals("Sign out", pref(settings, "pref_player_signin").getTitle());
        assertEquals("ann@example.com", pref(settings, "pref_player_signin").getSummary());
        assertFalse(progressShown());
        // Advancing the clock half a second lets posted work due by then run, after which the
        // welcome toast is the latest one.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Welcome", text(ShadowToast.getLatestToast().getView().findViewById(R.id.tv_welcome_toast_title)));
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        idle();
        assertEquals("Ann Lee", text(main.findViewById(R.id.tv_google_profile_name)));

        instrumentation.callActivityOnStop(main);
        clickPref(settings, "pref_player_signin");
        assertFalse(SignInManager.getProfile().isSignedIn());
        assertEquals("Sign in", pref(settings, "pref_player_signin").getTitle());
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        idle();
        assertEquals("Not signed in", text(main.findViewById(R.id.tv_google_profile_email)));

        // signed in again, then the account is gone: the silent reconnect fails, and Sign out still signs out
        clickPref(settings, "pref_player_signin");
        // The account is removed while signed in, and the settings screen is opened again before
        // Sign out is pressed.
        Plus.setAccountForTest(null, null, null);
        settings = settings(main);
        clickPref(settings, "pref_player_signin");
        assertFalse(SignInManager.getProfile().isSignedIn());
        assertEquals("Sign in", pref(settings, "pref_player_signin").getTitle());
    }

    @Test
    public void theSelectedPresetsCardsAreCounted() throws Exception {
        CardPreset rummy = new CardPreset("Rummy");
        // The preset is stored through the DAO before the app starts, so it appears as row 1 after
        // the default, with one custom card worth 50.
        rummy.getCardPreferences().getCustomCardLst().add(new PreferenceCard("Joker", new ArrayList<String>(), 50, 0));
        new PresetDao().insertPreset(rummy);
        Activity main = main();
        Activity presets = clickPref(settings(main), "pref_card_presets");
        // Clicking a preset's row selects it rather than opening its settings, as the stored
        // selection and the check icon show.
        clickRow(presets, 1);
        assertEquals(rummy.getId(), PresetStore.getSelectedPresetId());
        assertEquals(View.VISIBLE, row(list(presets), 1).findViewById(R.id.iv_preset_selected).getVisibility());

        Activity counter = click(main, main.findViewById(R.id.action_quick_count));
        RecyclerView cards = (RecyclerView) counter.findViewById(R.id.rv_cards);
        // Only bound rows have views, so the list is scrolled to its end and the looper idled
        // before searching its text for the Joker card.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(allText(cards).contains("Joker"));
    }

    @Test
    public void presetsAreAddedForProRenamedAndDeletedButNotTheDefault() throws Exception {
        Activity presets = clickPref(settings(main()), "pref_card_presets");
        // The add row follows the presets, so its position equals the preset count; without
        // premium it shows the purchase dialog and adds nothing.
        int footer = PresetStore.getAllPresets().size();
        clickRow(presets, footer);
        ProTest.assertPurchaseDialogFor(presets, "Unlimited presets");
        assertEquals(1, PresetStore.getAllPresets().size());

        TallyApplication.setPremium(true);
        clickRow(presets, footer);
        answer("Rummy");
        assertEquals("Rummy", text(row(list(presets), 1).findViewById(R.id.tv_preset_label)));

        Activity rummy = presetSettings(presets, 1);
        // With no custom cards, row 0 of the card list is the add row, so this click opens the
        // new-card dialog.
        clickRow(clickPref(rummy, "pref_custom_cards"), 0);
        cardDialog("Joker", "50");
        answer(null);
        // The rename is triggered by passing a menu item straight to onOptionsItemSelected rather
        // than through a drawn menu.
        rummy.onOptionsItemSelected(new RoboMenuItem(R.id.action_rename_preset));
        answer("Gin");
        assertEquals("Gin", PresetStore.getAllPresets().get(1).getLabel());
        // Renaming keeps the preset's cards: the Joker added before the rename is still there.
        assertEquals("Joker", PresetStore.getAllPresets().get(1).getCardPreferences().getCustomCardLst().get(0).getName());
        assertEquals("Gin", text(row(list(presets), 1).findViewById(R.id.tv_preset_label)));

        clickPref(rummy, "pref_remove_preset");
        answer(null);
        // Removing a preset closes its settings screen and leaves only the default.
        assertTrue(rummy.isFinishing());
        assertEquals(1, PresetStore.getAllPresets().size());

        Activity defaults = presetSettings(presets, 0);
        // The default preset has neither a remove entry nor any options menu items, so it can be
        // neither deleted nor renamed.
        assertNull(pref(defaults, "pref_remove_preset"));
        RoboMenu menu = new RoboMenu(defaults);
        defaults.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }

    static AlertDialog cardDialog(String name, String value) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.et_card_label)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_card_value)).setText(value);
        return dialog;
    }

    static ArrayList<PreferenceCard> customCards() {
        // Reads the preset with id 1, the one these tests edit through the default preset's row.
        return PresetStore.getPreset(1).getCardPreferences().getCustomCardLst();
    }

    @Test
    public void customCardsAreAddedEditedAndDeleted() throws Exception {
        Activity cards = clickPref(defaultPreset(), "pref_custom_cards");
        clickRow(cards, 0);
        // Ticking hearts before OK stores the suites as ["Hearts"], shown after the value and two
        // spaces.
        cardDialog("Joker", "50").findViewById(R.id.cb_card_suite_hearts).performClick();
        answer(null);
        assertEquals("Joker", customCards().get(0).getName());
        assertEquals(Arrays.asList("Hearts"), customCards().get(0).getSuites());
        assertEquals("50  Hearts", text(row(list(cards), 0).findViewById(android.R.id.text2)));

        // After recreation the card list still shows the card, and row 0 now edits it in place, as
        // the unchanged size of 1 shows.
        cards = rotate(cards);
        clickRow(cards, 0);
        cardDialog("Wild", "25");
        answer(null);
        assertEquals(1, customCards().size());
        assertEquals(25, customCards().get(0).getValue());
        assertEquals("Wild", text(row(list(cards), 0).findViewById(android.R.id.text1)));
        clickRow(cards, 0);
        cardDialog("Wild", "-");                               // no number: the value stays
        answer(null);
        assertEquals(25, customCards().get(0).getValue());

        ListView list = list(cards);
        // A long click on the add row is not handled, while on a card row it asks to delete, which
        // answer(null) confirms.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0));   // the add row
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        answer(null);
        assertEquals(0, customCards().size());
        assertEquals(1, list(cards).getCount()); // the add row alone
    }

    @Test
    public void aStandardCardsValueIsChangedAndReset() throws Exception {
        Activity preset = defaultPreset();
        clickRow(clickPref(preset, "pref_custom_cards"), 0);
        cardDialog("Joker", "50");
        answer(null);
        Activity cards = clickPref(preset, "pref_standard_cards");
        // Row 4 is the standard card "5"; its label field is disabled, so only the value can be
        // changed.
        clickRow(cards, 4);
        assertFalse(dialog().findViewById(R.id.et_card_label).isEnabled());
        cardDialog("5", "50");
        answer(null);
        assertEquals(1, PresetStore.getAllPresets().size());
        // Changing the default preset's standard card creates no new preset, and the stored
        // standard card list then holds just the changed card.
        assertEquals(50, PresetStore.getPreset(1).getCardPreferences().getStandardCardList().get(0).getValue());
        assertEquals("50  Clubs, Diamonds, Spades, Hearts", text(row(list(cards), 4).findViewById(android.R.id.text2)));

        clickRow(cards, 4);
        cardDialog("5", "40");
        answer(null);
        // A second change replaces the stored entry instead of adding another.
        assertEquals(1, PresetStore.getPreset(1).getCardPreferences().getStandardCardList().size());
        assertTrue(text(row(list(cards), 4).findViewById(android.R.id.text2)).startsWith("40 "));

        cards.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset_standard_cards));
        answer(null);
        // Resetting brings the card back to its value of 5 and leaves the custom cards as they
        // were.
        assertTrue(text(row(list(cards), 4).findViewById(android.R.id.text2)).startsWith("5 "));
        assertEquals("Joker", customCards().get(0).getName());
    }

    @Test
    public void emptyNamesAreStoredAsTyped() throws Exception {
        Activity presets = clickPref(settings(main()), "pref_card_presets");
        TallyApplication.setPremium(true);
        // With premium on and only the default preset, position 1 is the add row.
        clickRow(presets, 1);
        answer("");
        // An empty preset name is kept as typed, unlike an empty player name, which becomes
        // "Player".
        assertEquals("", PresetStore.getAllPresets().get(1).getLabel());

        Activity cards = clickPref(presetSettings(presets, 1), "pref_custom_cards");
        clickRow(cards, 0);
        cardDialog("", "");
        answer(null);
        PreferenceCard card = PresetStore.getAllPresets().get(1).getCardPreferences().getCustomCardLst().get(0);
        assertEquals("", card.getName());
        // An empty value field saves the card with a value of 0.
        assertEquals(0, card.getValue());
    }
}
