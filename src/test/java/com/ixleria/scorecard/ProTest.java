/*
 * Checks the PRO purchase flow, the ad banner, and the purchase dialog that each PRO-gated action
 * opens, using SettingsTest's static helpers for screens, rows and dialogs. BillingHelper's test
 * hooks grant or revoke the PRO product. The @After hook revokes it, so a grant made in one test
 * does not carry into the next. assertPurchaseDialogFor reads which feature row is highlighted and
 * then dismisses the dialog, so several gated actions can be checked one after another on the same
 * screen.
 */
package com.ixleria.scorecard;

import static com.ixleria.scorecard.SettingsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.billing.BillingHelper;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.server.models.LocalGame;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** The PRO purchase, the ads, and the purchase dialog at every PRO check (jobs 28, 29 and the PRO checks). */
public class ProTest extends AppTest {

    @After
    public void revokePurchase() {
        BillingHelper.revokePurchaseForTest(AppConstants.PRO_FEATURES_KEY);
    }

    static DialogFragment purchaseDialog(Activity activity) {
        return (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("PurchaseProDialog");
    }

    /** The purchase dialog is shown with the feature highlighted; it is then closed. */
    static void assertPurchaseDialogFor(Activity activity, String feature) {
        DialogFragment dialog = purchaseDialog(activity);
        ListView features = (ListView) dialog.getDialog().findViewById(R.id.lv_feature_list);
        String highlighted = null;
        // A highlighted row is the one whose background colour is not transparent, and its first
        // text line is the feature name: a row reading name, newline, description gives just the
        // name. If several rows were highlighted the last one wins, and a row whose background is
        // not a ColorDrawable fails the cast.
        for (int i = 0; i < features.getCount(); i++) {
            View row = row(features, i);
            if (((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT) highlighted = text(row).split("\n")[0];
        }
        assertEquals(feature, highlighted);
        // Dismissing and idling lets the next gated action attach a fresh dialog under the same
        // tag.
        dialog.dismiss();
        idle();
    }

    @Test
    public void thePurchaseEndsUnpaidUntilATestGrantsItThenProIsOn() throws Exception {
        Activity main = main();
        main.findViewById(R.id.rl_drawer_upgrade_pro).performClick();
        idle();
        DialogFragment dialog = purchaseDialog(main);
        assertEquals(6, ((ListView) dialog.getDialog().findViewById(R.id.lv_feature_list)).getCount());
        View upgrade = dialog.getDialog().findViewById(R.id.btn_upgrade_pro);
        upgrade.performClick();
        idle();
        assertFalse(TallyApplication.isPremium());
        assertTrue(dialog.getDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the test grant exists, the same button completes the purchase and starts a new
        // screen, which is launched by hand to check the PRO state it shows.
        BillingHelper.grantPurchaseForTest(AppConstants.PRO_FEATURES_KEY);
        upgrade.performClick();
        idle();
        Activity pro = start(shadowOf(main).getNextStartedActivity());
        assertTrue(TallyApplication.isPremium());
        assertNotNull(((AppCompatActivity) pro).getSupportFragmentManager().findFragmentByTag("ProPurchasedDialogFragment"));
        assertEquals(View.VISIBLE, pro.findViewById(R.id.tv_profile_image_pro_badge).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.rl_drawer_upgrade_pro).getVisibility());
        pro.findViewById(R.id.rl_drawer_share).performClick();
        Intent share = shadowOf(pro).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ez.Board [PRO]!"));
    }

    @Test
    public void theAdBannerShowsForAnUnpaidUserAndNotForPro() throws Exception {
        Activity main = main();
        Activity counter = click(main, main.findViewById(R.id.action_quick_count));
        // Gives the counter screen a second of looper time before its banner is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup banner = (ViewGroup) counter.findViewById(R.id.ll_banner_ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        BillingHelper.grantPurchaseForTest(AppConstants.PRO_FEATURES_KEY);
        // A counter opened after the grant hides the whole ad container, not only the banner.
        counter = click(main, main.findViewById(R.id.action_quick_count));
        assertEquals(View.GONE, counter.findViewById(R.id.rl_ad_container).getVisibility());
    }

    /** Taps the game list's row of the game and presses the dialog's button. */
    static void openGame(Activity main, String title, int button) {
        RecyclerView games = (RecyclerView) main.findViewById(R.id.rv_game_history);
        // Only rows the RecyclerView has laid out are its children, and every row whose text
        // starts with the title is clicked; the row's first child takes the click.
        for (int i = 0; i < games.getChildCount(); i++) {
            if (allText(games.getChildAt(i)).startsWith(title)) ((ViewGroup) games.getChildAt(i)).getChildAt(0).performClick();
        }
        idle();
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void proActionsOpenThePurchaseDialogForAnUnpaidUser() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so list loading finishes inside the
        // idle calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new GameDao().insertGame(StorageTest.game("Solo", "Ann"), GameDao.GameType.SOLO);
        LocalGame room = StorageTest.game("Room", "Ann");
        room.setRoom(true);
        new GameDao().insertGame(room, GameDao.GameType.ROOM);
        Activity main = main();
        // Gives the list 100 ms of looper time so that both game rows are laid out before openGame
        // searches them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        main.findViewById(R.id.action_new_game).performClick();
        idle();
        dialog().findViewById(R.id.iv_room_go_pro).performClick();
        idle();
        assertPurchaseDialogFor(main, "Host game rooms");

        main.findViewById(R.id.action_import_game_room).performClick();
        idle();
        assertPurchaseDialogFor(main, "Host game rooms");

        // Opening the room game goes straight to the purchase dialog; the solo game instead starts
        // a scoreboard, whose convert action is gated too.
        openGame(main, "Room", DialogInterface.BUTTON_POSITIVE);
        assertPurchaseDialogFor(main, "Host game rooms");

        openGame(main, "Solo", DialogInterface.BUTTON_POSITIVE);
        Activity scoreboard = start(shadowOf(main).getNextStartedActivity());
        scoreboard.onOptionsItemSelected(new RoboMenuItem(R.id.action_convert_solo_room));
        idle();
        assertPurchaseDialogFor(scoreboard, "Host game rooms");
    }
}
