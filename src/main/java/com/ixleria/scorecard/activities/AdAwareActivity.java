/*
 * Base activity that shows a banner ad or a clickable placeholder to non-premium users and sets
 * premium state from the billing inventory. It checks that inventory when billing setup finishes
 * and again on each purchases-updated broadcast. onSaveInstanceState stores the current game's
 * offline flag, remote flag and key or id, and checkSavedState reads them back to restart that
 * game when the server isn't ready. The lifecycle methods keep shared state paired: onResume
 * registers promoReceiver and onPause unregisters it, while onDestroy disposes billingHelper and
 * sets it to null.
 */
package com.ixleria.scorecard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import org.apache.commons.lang3.StringUtils;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.billing.BillingException;
import com.ixleria.scorecard.billing.BillingHelper;
import com.ixleria.scorecard.billing.BillingPurchase;
import com.ixleria.scorecard.billing.BillingResult;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.constants.ThemeColors;
import com.ixleria.scorecard.fragments.PurchaseProDialogFragment;
import com.ixleria.scorecard.helpers.AccountUtils;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.ui.ColorPair;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.launcher.GameLauncher;
import com.ixleria.scorecard.server.models.Game;

public class AdAwareActivity extends AppCompatActivity {
    /**
     * Null until loadAds first builds it; once set, later loadAds calls only resume it.
     */
    protected AdView adView;
    /**
     * Created in onCreate and set to null in onDestroy, which is why the setup listener checks for
     * null before using it.
     */
    protected BillingHelper billingHelper;
    /**
     * Registered in onResume and unregistered in onPause, so it receives purchase updates only
     * between those calls.
     */
    private BroadcastReceiver promoReceiver;

    /**
     * Returns true when the server is already ready or the saved game starts again; every failure
     * path calls restartApp and returns false, so callers should stop their setup on false.
     */
    protected boolean checkSavedState(Bundle savedInstanceState) {
        if (!GameLauncher.isServerReady()) {

            // A fresh launch with no ready server has no saved game to restore.
            if (savedInstanceState == null) {
                AppActions.restartApp(this);
                return false;
            } else {

                // Remote games come back by string key and local ones by numeric id, matching the
                // keys onSaveInstanceState wrote.
                if (savedInstanceState.getBoolean(AppConstants.IS_REMOTE_GAME_EXTRA, false)) {
                    String gameKey = savedInstanceState.getString(AppConstants.REMOTE_GAME_KEY_EXTRA);

                    // A missing or empty key is handled like a failed start.
                    if (StringUtils.isEmpty(gameKey)) {
                        AppActions.restartApp(this);
                        return false;
                    }

                    // The offline flag defaults to false when it was not saved.
                    if(!GameLauncher.startGameByKey(gameKey, savedInstanceState.getBoolean(AppConstants.IS_OFFLINE_GAME_EXTRA, false), this)){
                        AppActions.restartApp(this);
                        return false;
                    }
                } else {
                    // The default 0 means no id was saved; only positive ids are tried, so 0 or
                    // below restarts the app.
                    long gameId = savedInstanceState.getLong(AppConstants.GAME_ID_EXTRA, 0l);

                    if (gameId <= 0) {
                        AppActions.restartApp(this);
                        return false;
                    }

                    if(!GameLauncher.startGameById(gameId, savedInstanceState.getBoolean(AppConstants.IS_OFFLINE_GAME_EXTRA, false), this)){
                        AppActions.restartApp(this);
                        return false;
                    }
                }

            }
        }

        return true;
    }

    protected boolean hasFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Only hides the container, never shows it, and does nothing on layouts that lack the ad
     * container.
     */
    protected void hideAdsIfPurchased() {
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.rl_ad_container);
        if (adContainer != null && SignInManager.isPremium()) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses currentMode, which subclasses may override, so the status bar follows their theme; the
     * pair is returned for theming other views.
     */
    protected ColorPair applyMode() {
        ColorPair colorPair = currentMode();
        UiUtils.applyStatusBarColor(this, colorPair);
        return colorPair;
    }

    protected ColorPair currentMode() {

        GameServer server = ActiveServer.getCurrentServer();
        // Only a REMOTE_OFFLINE server selects the offline theme; having no server gives the
        // primary theme.
        if (server != null && server.getType() == GameServer.ServerType.REMOTE_OFFLINE) {
            return ThemeColors.PRIMARY_OFFLINE_THEME;
        }

        return ThemeColors.PRIMARY_THEME;
    }

    /**
     * Premium hides the container; the first non-premium call builds the placeholder and ad view;
     * later calls only resume the existing adView.
     */
    protected void loadAds() {

        final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.rl_ad_container);

        if (adContainer != null) {

            if (SignInManager.isPremium()) {
                adContainer.setVisibility(View.GONE);
            } else if (adView == null) {
                adContainer.setVisibility(View.VISIBLE);

                final RelativeLayout placeholderContainer = (RelativeLayout) findViewById(R.id.rl_ad_placeholder_container);
                placeholderContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PurchaseProDialogFragment.show(AdAwareActivity.this, AppConstants.FEATURE_NO_ADS);
                    }
                });

                // Fades from the placeholder's current alpha to 0.7 over 700 ms; a repeat count of
                // 1 plays it twice, about 1400 ms in all.
                final AlphaAnimation fadeAnimation = new AlphaAnimation(placeholderContainer.getAlpha(), .7f);
                fadeAnimation.setDuration(700);
                fadeAnimation.setRepeatCount(1);
                fadeAnimation.setInterpolator(new DecelerateInterpolator());

                final ImageView placeholderImage = (ImageView) findViewById(R.id.iv_ad_placeholder);
                // Clears any earlier animation before starting this one.
                placeholderImage.clearAnimation();

                // Created on the calling UI thread, so the delayed runnables below run on that
                // thread.
                final Handler handler = new Handler();
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After each run the same animation restarts 6000 ms later, so the pulse
                        // repeats about every 7400 ms (1400 ms animation plus 6000 ms wait).
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                placeholderImage.startAnimation(fadeAnimation);
                            }
                        }, 6000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                placeholderImage.startAnimation(fadeAnimation);

                // Built once and added to the banner container; the placeholder stays until an ad
                // loads.
                adView = new AdView(getApplicationContext());
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

                final AdRequest.Builder requestBuilder = new AdRequest.Builder();

                // Add emulator and device test ids.
                requestBuilder
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                        .addTestDevice("YOUR_TEST_DEVICE_ID_2");

                final LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.ll_banner_ad_container);
                bannerContainer.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        // Only when the placeholder is showing: hide it, then show the banner 1000
                        // ms later. Loads while the banner is already up leave visibility
                        // unchanged.
                        if(placeholderContainer.getVisibility() == View.VISIBLE) {
                            placeholderContainer.setVisibility(View.GONE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bannerContainer.setVisibility(View.VISIBLE);
                                }
                            }, 1000);
                        }

                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Swaps back to the placeholder and retries the same request after 6000
                        // ms, once for each failure.
                        bannerContainer.setVisibility(View.GONE);
                        placeholderContainer.setVisibility(View.VISIBLE);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adView.loadAd(requestBuilder.build());
                            }
                        }, 6000);

                        super.onAdFailedToLoad(i);
                    }
                });

                adView.loadAd(requestBuilder.build());
            } else {
                // The ad view already exists, so it is resumed rather than rebuilt.
                adView.resume();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is forwarded, to the dialog tagged "PurchaseProDialog"; when
        // that dialog is not present the result is dropped.
        if (requestCode == 10001) {

            PurchaseProDialogFragment dialogFragment = (PurchaseProDialogFragment) getSupportFragmentManager().findFragmentByTag("PurchaseProDialog");

            if (dialogFragment != null) {
                dialogFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingHelper = new BillingHelper(this, AccountUtils.getLicenseKey());

        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {

                // Premium is recalculated only when setup succeeds and onDestroy has not yet
                // cleared the helper.
                if (result.isSuccess() && billingHelper != null) {
                    try {
                        BillingPurchase purchase = billingHelper.queryInventory(false, null).getPurchase(AppConstants.PRO_FEATURES_KEY);

                        // Premium needs both a purchase for PRO_FEATURES_KEY and markComplete
                        // returning true; no purchase gives false.
                        TallyApplication.setPremium(purchase != null && AccountUtils.markComplete(purchase));

                        // Premium may become true after loadAds has already shown the container,
                        // so it is hidden here.
                        hideAdsIfPurchased();
                    } catch (BillingException e) {
                        // Inventory query failed; premium state stays unchanged.
                    }
                }
            }
        });

        // On a purchases-updated broadcast, queries the inventory again, sets premium, and on a
        // completed purchase records success and restarts to the main screen.
        promoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {

                    BillingPurchase purchase = billingHelper.queryInventory(false, null).getPurchase(AppConstants.PRO_FEATURES_KEY);
                    TallyApplication.setPremium(purchase != null && AccountUtils.markComplete(purchase));

                    if (!AccountUtils.markComplete(purchase)) {
                        AccountUtils.trackEvent(false, AppConstants.PRO_FEATURES_KEY, "Promo Code Redemption: Payload Verification Failed.");
                    } else {
                        AccountUtils.trackEvent(true, AppConstants.PRO_FEATURES_KEY, "Promo Code Redemption Successful");

                        // Tells the restarted main screen that pro was just purchased.
                        Bundle configureGame = new Bundle();
                        configureGame.putBoolean(AppConstants.PRO_PURCHASED_KEY, true);
                        AppActions.restartToMain(AdAwareActivity.this, configureGame);
                    }

                } catch (BillingException e) {
                    // Inventory query failed; premium state stays unchanged.
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (billingHelper != null) {
            billingHelper.dispose();
        }

        // Null marks the helper as disposed for the setup listener.
        billingHelper = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        // Pairs with registerReceiver in onResume, so each pause needs a resume that registered
        // the receiver first.
        unregisterReceiver(promoReceiver);

        super.onPause();
    }

    @Override
    public void onResume() {

        if (adView != null) {
            adView.resume();
        }

        // Reapplies the theme on every resume, because the server type or the mode a subclass
        // reports can change while the activity is away.
        applyMode();

        IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        registerReceiver(promoReceiver, promoFilter);

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves only when a server with a game exists; otherwise checkSavedState later finds no
        // key or id and restarts the app.
        GameServer server = ActiveServer.getCurrentServer();

        if (server != null) {
            Game game = server.getGame(this);

            if (game != null) {
                long gameId = game.getId();
                // Offline means a REMOTE_OFFLINE server, or a LOCAL_PROXY server while the
                // Bluetooth server is paused.
                boolean isOffline = server.getType() == GameServer.ServerType.REMOTE_OFFLINE ||
                        (server.getType() == GameServer.ServerType.LOCAL_PROXY && BluetoothServer.isPaused());
                outState.putBoolean(AppConstants.IS_OFFLINE_GAME_EXTRA, isOffline);
                outState.putBoolean(AppConstants.IS_REMOTE_GAME_EXTRA, game.isRemote());

                // Exactly one of key or id is stored, chosen by isRemote, the same test
                // checkSavedState uses.
                if (game.isRemote()) {
                    outState.putString(AppConstants.REMOTE_GAME_KEY_EXTRA, game.getKey());
                } else {
                    outState.putLong(AppConstants.GAME_ID_EXTRA, gameId);
                }
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {

        // Pauses the ad on stop as well, just as onPause does.
        if (adView != null) {
            adView.pause();
        }

        super.onStop();
    }
}
