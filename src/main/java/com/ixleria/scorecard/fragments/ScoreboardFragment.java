/*
 * Shows the scoreboard header (title, start date, game ID, share and QR controls) above a
 * ViewPager of game tabs, and keeps the header in step with the active game server. onCreateView
 * inflates and binds the layout and shows a loading spinner. Only when ActiveServer has a real
 * (non-DUMMY) server does it build the pager and tabs and attach the click handlers. The header is
 * filled when a GameHolder event arrives on the EventBus between onStart and onStop; that handler
 * also dismisses the spinner. onResume and tab changes republish the game to the server. Two
 * preference flags record which help tooltips were already dismissed.
 */
package com.ixleria.scorecard.fragments;

import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.GameTabsAdapter;
import com.ixleria.scorecard.activities.ScoreboardActivity;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.events.GameHolder;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.BarcodeEncoder;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.ui.FragmentViewPager;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.ui.SlidingTabLayout;

import me.grantland.widget.AutofitTextView;

/**
 * Scoreboard screen with the game header and a ViewPager of swipeable tab fragments.
 */
public class ScoreboardFragment extends Fragment {
    /**
     * These fields are filled when onCreateView injects the layout, and are valid only after that
     * call.
     */
    @InjectView(R.id.tv_scoreboard_game_startdate) TextView gameStartDate;
    @InjectView(R.id.lv_scoreboard_game_title_container) LinearLayout gameTitleContainer;
    @InjectView(R.id.tv_scoreboard_game_title) AutofitTextView gameTitle;
    @InjectView(R.id.tv_scoreboard_game_id) TextView gameId;
    @InjectView(R.id.cv_game_id_tooltip) CardView gameIdTooltip;
    @InjectView(R.id.tv_game_id_tooltip) TextView gameIdTooltipText;
    @InjectView(R.id.ll_game_id_tooltip_got_it) LinearLayout gameIdTooltipGotIt;
    @InjectView(R.id.cv_scan_qr_tooltip) CardView scanQRTooltip;
    @InjectView(R.id.ll_scan_qr_tooltip_got_it) LinearLayout scanQRTooltipGotIt;
    @InjectView(R.id.tv_scoreboard_game_id_unavailable_why) TextView gameIdUnavailableWhy;
    @InjectView(R.id.ll_round_header_container) LinearLayout roundHeaderContainer;
    @InjectView(R.id.tabs) SlidingTabLayout tabs;
    @InjectView(R.id.ll_header_container) LinearLayout headerContainer;
    @InjectView(R.id.ll_game_share_cont) LinearLayout shareContainer;
    @InjectView(R.id.ll_show_qr_button) LinearLayout showQrCodeButton;
    /**
     * mPagerAdapter and mViewPager stay null when onCreateView returned early for a missing or
     * DUMMY server. getCurrentFragment, disablePaging and enablePaging then fail, because they use
     * these fields without a check.
     */
    private GameTabsAdapter mPagerAdapter;
    private FragmentViewPager mViewPager;
    private boolean pagingDisabled;

    /**
     * Asks the adapter for the item at the pager's current position, giving the fragment of the
     * tab now on screen.
     */
    public Fragment getCurrentFragment() {
        return (Fragment) mPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    }

    private void showRoomQrCode() {
        GameServer server = ActiveServer.getCurrentServer();
        // No QR code can be built without a real server, so the method does nothing here.
        if (server == null || server.getType() == GameServer.ServerType.DUMMY) return;

        String data;

        // An online-enabled server is identified by SocketIoUtil's local address. Otherwise the
        // code uses the remote device address of the remote game's socket, which requires
        // ActiveServer to hold a remote game.
        if (server.isOnlineEnabled()){
            data = SocketIoUtil.getLocalAddress();
        } else {
            data = ActiveServer.getRemoteGame().getSocket().getRemoteDevice().getAddress();
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        RelativeLayout dialogLayout = (RelativeLayout)inflater.inflate(R.layout.dialog_qr_code, null);
        ImageView qrCode = (ImageView)dialogLayout.findViewById(R.id.iv_qr_code);
        try {
            // The address is prefixed with AppConstants.ID_PREFIX and encoded as a 350 by 350
            // pixel QR bitmap. If encoding returns null or throws WriterException, the method
            // returns silently and shows no dialog.
            Bitmap bitmap = BarcodeEncoder.encodeBitmap(AppConstants.ID_PREFIX + data, BarcodeFormat.QR_CODE, 350, 350);
            if (bitmap == null) return;
            qrCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            return;
        }

        // The close button's listener is empty because clicking an AlertDialog button already
        // dismisses the dialog.
        new AlertDialog.Builder(getActivity())
            .setTitle("Room QR Code")
            .setView(dialogLayout)
            .setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
    }

    private ScoreboardActivity getScoreboardActivity() {
        return (ScoreboardActivity)getActivity();
    }

    /**
     * The spinner is handed to UiUtils rather than kept in a field. It is closed later by
     * UiUtils.dismissProgressDialog in onEvent, and setCancelable lets the user back out if no
     * game ever arrives.
     */
    private void showLoadingDialog() {
        ProgressDialog spinner = new ProgressDialog(getActivity());
        spinner.setTitle(getActivity().getString(R.string.dialog_title_scoreboard_loading));
        spinner.setMessage(getActivity().getString(R.string.dialog_message_please_wait));
        spinner.setCancelable(true);
        spinner.setIndeterminate(true);
        UiUtils.showProgressDialog(spinner);
    }

    /**
     * Colours the round header and the tab strip together so they stay one band; the views must
     * already be injected.
     */
    public void setHeaderColor(int color) {
        roundHeaderContainer.setBackgroundColor(color);
        tabs.setBackgroundColor(color);
    }

    /**
     * pagingDisabled mirrors the last state sent to the pager, and disablePaging and enablePaging
     * are its only writers.
     */
    public void disablePaging() {
        mViewPager.setPagingEnabled(false);
        pagingDisabled = true;
    }

    public void enablePaging() {
        mViewPager.setPagingEnabled(true);
        pagingDisabled = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance keeps this instance and its fields across configuration changes, while
        // the view tree is rebuilt by onCreateView each time.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scoreboard, container, false);
        ButterKnife.inject(this, rootView);

        // The spinner is shown before the server check. On the early return below it stays up
        // until a GameHolder event or the user cancels it.
        showLoadingDialog();

        final GameServer server = ActiveServer.getCurrentServer();

        // without an active server there is nothing to set up
        if (server == null || server.getType() == GameServer.ServerType.DUMMY) {
            return rootView;
        }

        mViewPager = (FragmentViewPager)rootView.findViewById(R.id.pager);
        // The adapter is built on the activity's fragment manager, so the tab fragments belong to
        // the activity, not to this fragment.
        mPagerAdapter = new GameTabsAdapter(getActivity().getSupportFragmentManager());

        mViewPager.setAdapter(mPagerAdapter);

        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Looked up again at page-change time, so this follows whichever server is current
                // then rather than the one captured at setup, which may be none.
                final GameServer server = ActiveServer.getCurrentServer();
                // Only REMOTE servers republish on a tab change. Each page change starts a new
                // thread so publishGame does not run on the UI thread.
                if (server != null && server.getType() == GameServer.ServerType.REMOTE){
                    new Thread() {
                        @Override
                        public void run() {
                            server.publishGame(getActivity());
                        }
                    }.start();
                }
            }
        });

        // Every tab gets the same width, and the indicator is the accent colour whatever the
        // position.
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.color_accent);
            }
        });
        tabs.setViewPager(mViewPager);

            // The QR button starts hidden; onEvent makes it visible only for room games.
            showQrCodeButton.setVisibility(View.GONE);

            // After the early return the DUMMY test always passes, so the QR dialog is wired only
            // when the server is not online-enabled or is a LOCAL_PROXY. In other cases, tapping
            // the button does nothing.
            if (server.getType() != GameServer.ServerType.DUMMY && (!server.isOnlineEnabled() ||
                    server.getType() == GameServer.ServerType.LOCAL_PROXY)) {
                showQrCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRoomQrCode();
                    }
                });
            }

            // Explains why the game ID is missing; onEvent shows this link only for rooms with no
            // central index.
            gameIdUnavailableWhy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.ic_help_black_18dp)
                            .setTitle("Game ID Unavailable")
                            .setMessage("An active Internet Connection is required on the host " +
                                    "device in order for the Game to be assigned an ID.")
                            .setNegativeButton(R.string.dialog_gotit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });

            // Dismissing the game-ID tooltip saves its flag and then chains to the QR-scan tooltip
            // unless that one was dismissed before. Each tooltip keeps showing until its own "got
            // it" is tapped once.
            gameIdTooltipGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gameIdTooltip.setVisibility(View.GONE);
                    PrefsStore.putBoolean(PreferenceKeys.HIDE_GAME_ID_HELP_TOOLTIP, true);
                    if (!PrefsStore.getBoolean(PreferenceKeys.HIDE_QR_SCAN_HELP_TOOLTIP, false)) {
                        scanQRTooltip.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Saving this flag keeps the QR-scan tooltip from reappearing in later onEvent calls.
            scanQRTooltipGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scanQRTooltip.setVisibility(View.GONE);
                    PrefsStore.putBoolean(PreferenceKeys.HIDE_QR_SCAN_HELP_TOOLTIP, true);
                }
            });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Updates the header once the game info arrives.
     * @param holder GameHolder event
     */
    public void onEvent(final GameHolder holder) {
        // EventBus may call this while the fragment is detached, and getActivity would then be
        // null, so the event is dropped.
        if (!isAdded())
            return;

        // The bus delivers on the posting thread, which may not be the UI thread, so all view
        // updates are moved onto it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Game game = holder.getGame();

                gameTitle.setText(game.getTitle());
                gameTitle.setSizeToFit();
                gameStartDate.setText(game.getStartDateTimeString());

                // Only rooms get the QR button, the share container and the game-ID line. For a
                // non-room game the share UI is hidden and the ID views are left unchanged.
                if (game.isRoom()) {
                    showQrCodeButton.setVisibility(View.VISIBLE);
                    shareContainer.setVisibility(View.VISIBLE);
                    // we have a centralIndex ID! let's show it to everyone and enable sharing
                    int cloudDrawableId = 0;
                    // An index above zero counts as assigned. For example, index 42 shows "42"
                    // with the cloud icon and enables the activity's share items; zero or below
                    // shows the unavailable text, the "why" link and the cloud-off icon.
                    if (game.getCentralServerGameIndex() > 0) {
                        gameId.setText(String.valueOf(game.getCentralServerGameIndex()));
                        getScoreboardActivity().showShareItems();
                        gameIdUnavailableWhy.setVisibility(View.GONE);

                        if (!PrefsStore.getBoolean(PreferenceKeys.HIDE_GAME_ID_HELP_TOOLTIP, false)) {
                            // TOOLTIP_GAME_ID_TEXT is a format string that takes the index, and
                            // its result is rendered as HTML.
                            String tooltipText =
                                    String.format(AppConstants.TOOLTIP_GAME_ID_TEXT, game.getCentralServerGameIndex());
                            gameIdTooltipText.setText(Html.fromHtml(tooltipText));

                            gameIdTooltip.setVisibility(View.VISIBLE);
                            // While the game-ID tooltip is up, the QR-scan tooltip is hidden so
                            // only one shows at a time. The check below then leaves the QR-scan
                            // tooltip hidden.
                            scanQRTooltip.setVisibility(View.GONE);
                        }

                        cloudDrawableId = R.drawable.ic_cloud_white_18dp;
                    } else {
                        gameId.setText(getActivity().getResources().getString(R.string.game_id_unavailable));
                        getScoreboardActivity().hideShareItems();
                        gameIdUnavailableWhy.setVisibility(View.VISIBLE);
                        gameIdTooltip.setVisibility(View.GONE);
                        cloudDrawableId = R.drawable.ic_cloud_off_white_18dp;
                    }

                    // while the game ID tooltip is hidden, show the QR code tooltip unless it was dismissed before
                    if (gameIdTooltip.getVisibility() == View.GONE)
                        if (!PrefsStore.getBoolean(PreferenceKeys.HIDE_QR_SCAN_HELP_TOOLTIP, false))
                            scanQRTooltip.setVisibility(View.VISIBLE);

                    // The chosen icon goes on the left of the ID text; the zeros mean no drawable
                    // on the other sides.
                    gameId.setCompoundDrawablesWithIntrinsicBounds(cloudDrawableId, 0, 0, 0);
                } else {
                    shareContainer.setVisibility(View.GONE);
                    getScoreboardActivity().hideShareItems();
                }

                // The game stub is saved and the spinner closed for every game, room or not.
                AppActions.saveLastGameStub(game);
                UiUtils.dismissProgressDialog(getActivity());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume republishes the game on the calling thread, unlike the page-change path,
        // which starts a new thread.
        final GameServer server = ActiveServer.getCurrentServer();
        if (server == null || server.getType() == GameServer.ServerType.DUMMY)
            return;

        server.publishGame(getActivity());
    }

    @Override
    public void onStart() {
        // Registering in onStart and unregistering in onStop limits delivery of GameHolder events
        // to while the fragment is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
