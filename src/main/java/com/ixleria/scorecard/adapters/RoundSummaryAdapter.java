/*
 * Shows a game's scores as expandable cards in a RecyclerView, in one of two groupings: PLAYER
 * gives one card per round, showing the first score each round lists, and ROUND gives one card per
 * player score of the first round. The constructor reads the score order and card preferences from
 * the current server's game. Each bind reads the game again and fills the holder with totals, card
 * breakdown, penalty/bonus rows, multiplier, trophy and action buttons. Which buttons show depends
 * on whether the server has online mode, its type, and whether the score belongs to the signed-in
 * player. The actions either call the local server or start CounterActivity with the score packed
 * into extras. Expanded or collapsed state is kept in a map keyed per card, so it survives view
 * recycling.
 */
package com.ixleria.scorecard.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.AdAwareActivity;
import com.ixleria.scorecard.activities.CounterActivity;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.CardUtils;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.models.ui.layouts.FlowLayout;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.PenaltyBonus;
import com.ixleria.scorecard.server.models.PlayerScore;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RoundSummaryAdapter extends RecyclerView.Adapter<RoundSummaryAdapter.SummaryViewHolder> {

    public enum ScoreGrouping {
        PLAYER,
        ROUND
    }

    /**
     * In ROUND mode only the element at index 0 is read, by getItemCount and by binding.
     */
    private List<GameRound> rounds;
    private ScoreGrouping mode;
    private CardPreferences cardPreferences;
    /**
     * Passed to getPlayerScores, so it sets which score each grouping reads at index 0 and in what
     * order ROUND cards appear.
     */
    private boolean scoreDescending;
    /**
     * Holds the activity only weakly, so the adapter does not keep it alive; when it is gone,
     * onBindViewHolder leaves the holder as it was.
     */
    private WeakReference<AdAwareActivity> activityRef;
    /**
     * Maps a card key to its expanded flag: the round index as a string in PLAYER mode, the
     * player's unique id in ROUND mode. Keys with no entry read as collapsed.
     */
    protected Map<String, Boolean> expandedStates;


    public RoundSummaryAdapter(AdAwareActivity activity, List<GameRound> rounds, ScoreGrouping mode) {
        this.rounds = rounds;
        this.mode = mode;
        activityRef = new WeakReference<AdAwareActivity>(activity);
        // If there is no current server or no game, scoreDescending stays false and
        // cardPreferences stays null.
        GameServer server = ActiveServer.getCurrentServer();
        if (server != null) {
            Game game = server.getGame(activity);
            if (game != null) {
                scoreDescending = game.isScoreDescending();
                cardPreferences = game.getCardPreferences();
            }
        }

        expandedStates = new HashMap<>();
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleText;
        private TextView playerTotalText;
        private TextView multiplierText;
        private FlowLayout breakdownLayout;
        private LinearLayout contentLayout;
        private LinearLayout penaltyBonusList;
        private ButtonRectangle submitButton;
        private ButtonRectangle addPenaltyButton;
        private ImageView shareButton;
        public Context context;
        private String breakdownFormat = "%s x %s = %s";
        private ImageView contentToggle;
        private ImageView trophyIcon;
        private ImageView deleteButton;
        private ImageView editButton;
        private RelativeLayout headerContainer;
        private TextView noScoreText;

        /**
         * Looks up every child view once, so binding only sets content and visibility.
         */
        private SummaryViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            this.context = itemView.getContext();

            titleText = (TextView) itemView.findViewById(R.id.tv_round_summary_title);
            playerTotalText = (TextView) itemView.findViewById(R.id.tv_round_summary_player_total);
            multiplierText = (TextView) itemView.findViewById(R.id.tv_summary_multiplier);
            breakdownLayout = (FlowLayout) itemView.findViewById(R.id.ll_round_summary_score_breakdown);
            penaltyBonusList = (LinearLayout) itemView.findViewById(R.id.ll_penalty_bonus_list);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_round_summary_content);
            headerContainer = (RelativeLayout) itemView.findViewById(R.id.ll_header_container);
            submitButton = (ButtonRectangle) itemView.findViewById(R.id.btn_round_summary_item_submit);
            addPenaltyButton = (ButtonRectangle) itemView.findViewById(R.id.btn_round_summary_item_add_penalty_bonus);
            shareButton = (ImageView) itemView.findViewById(R.id.btn_round_summary_item_share);
            contentToggle = (ImageView) itemView.findViewById(R.id.iv_summary_content_toggle);
            trophyIcon = (ImageView) itemView.findViewById(R.id.iv_round_summary_trophy);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_summary_delete_player_score);
            editButton = (ImageView) itemView.findViewById(R.id.iv_summary_edit_player_score);
            noScoreText = (TextView) itemView.findViewById(R.id.tv_no_score_submitted);
        }

        public void setTitle(String title) {
            titleText.setText(title);
        }

        /**
         * A null or empty list hides the section. Otherwise the container is cleared before
         * adding, so rebinding a recycled holder does not stack rows from its previous item.
         */
        public void setPenaltyBonuses(ArrayList<View> views) {
            if (views != null && views.size() > 0) {
                penaltyBonusList.setVisibility(View.VISIBLE);
                penaltyBonusList.removeAllViews();
                for (View view : views) {
                    penaltyBonusList.addView(view);
                }
            } else {
                penaltyBonusList.setVisibility(View.GONE);
            }
        }

        /**
         * The breakdown is cleared first for the same recycling reason. Only cards with a count
         * above zero get a tile. If every card has count 0, the no-score text stays hidden while
         * the breakdown is empty.
         */
        public void setCardBreakdown(List<Card> cards, CardPreferences preferences) {

            breakdownLayout.removeAllViews();
            if (cards == null || cards.isEmpty()) {
                noScoreText.setVisibility(View.VISIBLE);
            } else {
                noScoreText.setVisibility(View.GONE);
                for (Card card : cards) {
                    if (card.getCount() > 0) {

                        LinearLayout layout = (LinearLayout) View.inflate(itemView.getContext(),
                                R.layout.item_summary_card, null);

                        TextView textView = (TextView) layout.findViewById(R.id.tv_card_title);
                        textView.setText(card.getName());

                        textView = (TextView) layout.findViewById(R.id.tv_card_count);
                        textView.setText("x" + card.getCount());

                        ImageView[] suitIcons = new ImageView[4];
                        suitIcons[0] = (ImageView) layout.findViewById(R.id.iv_suite_top_3);
                        suitIcons[1] = (ImageView) layout.findViewById(R.id.iv_suite_top_2);
                        suitIcons[2] = (ImageView) layout.findViewById(R.id.iv_suite_top_1);
                        suitIcons[3] = (ImageView) layout.findViewById(R.id.iv_suite_top_0);

                        // The four suit views go in order top_3 down to top_0, and CardUtils fills
                        // them from the suits that the preferences give for this card.
                        CardUtils.showSuitIcons(suitIcons, preferences.getSuitesForCard(card));

                        breakdownLayout.addView(layout);
                    }
                }
            }
        }

        /**
         * Besides setting visibility and the arrow icon, this writes the new state back to
         * expandedStates, so binding and clicking both record it under the same key.
         */
        public void toggleContent(boolean show, String roundPlayerKey) {
            int visibility = View.GONE;
            if (show) {
                visibility = View.VISIBLE;
                contentToggle.setImageResource(R.drawable.ic_expand_less_white_24dp);
            } else {
                contentToggle.setImageResource(R.drawable.ic_expand_more_white_24dp);
            }

            contentLayout.setVisibility(visibility);
            setExpanded(roundPlayerKey, show);
        }

        public void setMultiplier(int multiplier) {
            multiplierText.setText("Multiplier (x" + multiplier + ")");
        }

        /**
         * Inverts the current state: content that is GONE is shown with the "less" arrow and
         * stored as true; anything else collapses it.
         */
        public void onToggleClicked(String roundPlayerKey) {
            toggleContent(contentLayout.getVisibility() == View.GONE, roundPlayerKey);
        }

        public void setTotal(int total) {
            playerTotalText.setText(total + " point(s)");
        }
    }

    /**
     * In ROUND mode the count is the number of player scores in the first round, so rounds must
     * hold at least one round. Any other mode value gives 0 items.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (mode == ScoreGrouping.PLAYER) {
            itemCount = rounds.size();
        } else if (mode == ScoreGrouping.ROUND) {
            itemCount = rounds.get(0).getPlayerScores(scoreDescending).size();
        }

        return itemCount;
    }

    @Override
    public void onBindViewHolder(final SummaryViewHolder holder, int position) {
        // Both the activity and the server are fetched fresh on every bind, and a missing one
        // skips binding entirely.
        final AdAwareActivity activity = activityRef.get();
        if (activity != null) {
            GameServer server = ActiveServer.getCurrentServer();
            if (server != null) {
                final Game game = server.getGame(activity);
                final GameRound round;
                final PlayerScore score;
                final Player player;
                String roundPlayerKey = null;
                if (mode == ScoreGrouping.PLAYER) {
                    //position is the round index
                    round = rounds.get(position);
                    // Only the score at index 0 of each round is shown in this grouping; the other
                    // players' scores in that round get no card.
                    score = round.getPlayerScores(scoreDescending).get(0);
                    holder.setTitle(round.getLabel());
                    roundPlayerKey = String.valueOf(round.getIndex());
                } else if (mode == ScoreGrouping.ROUND) {
                    //position is the player index
                    round = rounds.get(0); //this mode lists the players of the first round
                    score = round.getPlayerScores(scoreDescending).get(position);
                    // The title is the player's name, looked up in the game by the unique id
                    // stored on the score.
                    Player scorePlayer = game.findPlayerByUniqueId(score.getPlayerUniqueId());
                    String title = scorePlayer.getName();
                    holder.setTitle(title);
                    roundPlayerKey = score.getPlayerUniqueId();
                } else {
                    round = null;
                    score = null;
                }

                // Resolved once here and captured by the submit and edit listeners below, which
                // pass it to launchCounter.
                player = game.findPlayerByUniqueId(score.getPlayerUniqueId());

                if (score != null) {
                    holder.setTotal(score.getTotal());
                    holder.setCardBreakdown(score.getCardList(), game.getCardPreferences());

                    // Penalty/bonus rows are inflated anew on every bind, so their visibility and
                    // listeners start from the layout's defaults.
                    ArrayList<View> penaltyBonusViews = new ArrayList<View>();

                    for (final PenaltyBonus penaltyBonus : score.getPenaltyBonusList()) {
                        LinearLayout penaltyBonusView = (LinearLayout) View.inflate(holder.itemView.getContext(), R.layout.item_penaltybonus, null);
                        TextView tv = (TextView) penaltyBonusView.findViewById(R.id.tv_penaltybonus_title);
                        tv.setText(penaltyBonus.toString());
                        ImageView image = (ImageView) penaltyBonusView.findViewById(R.id.iv_remove_penaltybonus);
                        // The remove icon and its confirm dialog exist only when the server has
                        // online mode. Confirming removes the entry through the local server for
                        // this player and round index.
                        if (server.isOnlineEnabled()) {
                            image.setVisibility(View.VISIBLE);
                            penaltyBonusView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(v.getContext())
                                            .setIcon(R.drawable.ic_cancel_black_18dp)
                                            .setTitle(R.string.dialog_title_remove_penaltybonus)
                                            .setMessage(R.string.dialog_message_remove_penaltybonus)
                                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ActiveServer.getLocalServer().removePlayerPenaltyBonus(game.findPlayerByUniqueId(score.getPlayerUniqueId()), penaltyBonus, round.getIndex());
                                                }
                                            })
                                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .show();

                                }
                            });
                        } else {
                            image.setVisibility(View.GONE);
                        }
                        penaltyBonusViews.add(penaltyBonusView);
                    }
                    holder.setPenaltyBonuses(penaltyBonusViews);
                    // A multiplier of 1 or less hides the label. For example, 3 shows "Multiplier
                    // (x3)".
                    if (score.getMultiplier() > 1) {
                        holder.multiplierText.setVisibility(View.VISIBLE);
                        holder.setMultiplier(score.getMultiplier());
                    } else {
                        holder.multiplierText.setVisibility(View.GONE);
                    }

                    // Every action button is hidden and the submit colour, text and state reset
                    // before the branches below. A recycled holder may still show buttons from its
                    // previous item, such as a disabled "Pending".
                    holder.addPenaltyButton.setVisibility(View.GONE);
                    holder.submitButton.setVisibility(View.GONE);
                    holder.editButton.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.submitButton.setBackgroundColor(UiUtils.getColor(R.color.color_accent));
                    holder.submitButton.setText(R.string.score_submit);
                    holder.submitButton.setEnabled(true);

                    // With online mode, an unsubmitted score offers Submit and a submitted one
                    // offers Edit and Delete. Add penalty/bonus shows in both cases.
                    if (server.isOnlineEnabled()) {
                        if (!score.isSubmitted()) {
                            holder.submitButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.editButton.setVisibility(View.VISIBLE);
                            holder.deleteButton.setVisibility(View.VISIBLE);
                            // Delete asks for confirmation, then removes the whole score for this
                            // player and round through the local server.
                            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(v.getContext())
                                            .setTitle("Remove Score?")
                                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Player player = game.findPlayerByUniqueId(score.getPlayerUniqueId());
                                                    ActiveServer.getLocalServer().removePlayerScore(player, round.getIndex());
                                                }
                                            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();

                                }
                            });
                        }
                        holder.addPenaltyButton.setVisibility(View.VISIBLE);
                        holder.addPenaltyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LinearLayout layout = (LinearLayout) View.inflate(v.getContext(),
                                        R.layout.dialog_new_penaltybonus, null);
                                final EditText labelInput = (EditText) layout.findViewById(R.id.et_penaltybonus_label);
                                final EditText valueInput = (EditText) layout.findViewById(R.id.et_penaltybonus_value);
                                final RadioGroup plusMinusSelector = (RadioGroup) layout.findViewById(R.id.rg_plus_minus);

                                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext())
                                        .setMessage(R.string.dialog_title_add_penaltybonus)
                                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The keyboard is hidden on both OK and Cancel
                                                // because it is forced open when the dialog appears.
                                                UiUtils.hideKeyboard(labelInput, activity);
                                                String value = valueInput.getText().toString();
                                                // The value stays 0 when StringUtils.isEmpty(value) holds, or when
                                                // the number is beyond int range. Otherwise
                                                // the parsed number takes the sign chosen in the
                                                // radio group: rb_minus turns 5 into -5, and any
                                                // other choice keeps it positive.
                                                int actualValue = 0;
                                                if (!StringUtils.isEmpty(value)) {
                                                    try {
                                                        actualValue = Integer.parseInt(value);
                                                    } catch (NumberFormatException e) {
                                                        // left at 0
                                                    }
                                                    int selectedPlusMinusId = plusMinusSelector.getCheckedRadioButtonId();
                                                    if (selectedPlusMinusId == R.id.rb_minus) {
                                                        actualValue *= -1;
                                                    }
                                                }

                                                String label = labelInput.getText().toString();
                                                // The label falls back to "Penalty/Bonus" when
                                                // StringUtils.isEmpty(label) holds.
                                                if (StringUtils.isEmpty(label)) {
                                                    label = "Penalty/Bonus";
                                                }

                                                // For example, label left empty, value "5" and
                                                // rb_minus checked give PenaltyBonus(-5,
                                                // "Penalty/Bonus"), added to this player's score for
                                                // the round's index.
                                                PenaltyBonus penaltyBonus = new PenaltyBonus(actualValue, label);
                                                ActiveServer.getLocalServer().addPlayerPenaltyBonus(game.findPlayerByUniqueId(score.getPlayerUniqueId()), penaltyBonus, round.getIndex());
                                            }
                                        })
                                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                UiUtils.hideKeyboard(labelInput, activity);
                                            }
                                        })
                                        .setView(layout);
                                builder.create();
                                builder.show();
                                // Called after show(), so the label field takes focus with the
                                // keyboard raised over the visible dialog.
                                UiUtils.focusAndShowKeyboard(labelInput, activity);

                            }
                        });
                    } else if (server.getType() == GameServer.ServerType.REMOTE_OFFLINE && SignInManager.isCurrentPlayer(score.getPlayerUniqueId())) {
                        if (AppActions.hasPushScoreForRound(round.getIndex())) {
                            holder.submitButton.setText("Pending");
                            holder.submitButton.setEnabled(false);
                            holder.submitButton.setVisibility(View.VISIBLE);
                            holder.submitButton.setBackgroundColor(UiUtils.getColor(R.color.color_card_count));

                        }
                    } else if (!score.isSubmitted() && SignInManager.isCurrentPlayer(score.getPlayerUniqueId())) {
                        holder.submitButton.setVisibility(View.VISIBLE);
                    }

                    // The listener is attached only after the branches above have settled
                    // visibility, so it is set whenever the button ends up shown.
                    if (holder.submitButton.getVisibility() == View.VISIBLE) {
                        holder.submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchCounter(v.getContext(), player, score, round);
                            }
                        });
                    }

                    // Edit opens the same counter screen as submit, preloaded with the score's
                    // cards and multiplier.
                    if (holder.editButton.getVisibility() == View.VISIBLE) {
                        holder.editButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchCounter(v.getContext(), player, score, round);
                            }
                        });
                    }

                    // Restores the saved state for this key, or collapsed if none is saved, before
                    // the header listener is attached.
                    holder.toggleContent(isExpanded(roundPlayerKey), roundPlayerKey);
                    final String roundPlayerKeyFinal = roundPlayerKey;
                    holder.headerContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.onToggleClicked(roundPlayerKeyFinal);
                        }
                    });

                    // Sharing shows only when the game has a central-server index above 0. The
                    // share call depends on the grouping: a player's round in PLAYER mode, a
                    // round's player in ROUND mode.
                    if (game.getCentralServerGameIndex() > 0) {
                        holder.shareButton.setVisibility(View.VISIBLE);
                        holder.shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mode.equals(ScoreGrouping.PLAYER)) {
                                    AppActions.sharePlayerRound(activity, game, score.getPlayerUniqueId(), round.getIndex());
                                } else if (mode.equals(ScoreGrouping.ROUND)) {
                                    AppActions.shareRoundPlayer(activity, game, round.getIndex(), score.getPlayerUniqueId());
                                }
                            }
                        });

                    } else {
                        holder.shareButton.setVisibility(View.GONE);
                    }

                    // evaluateWin runs on every bind of a submitted score, before isWin is read,
                    // so the trophy reflects the round as the game currently holds it. Unsubmitted
                    // scores never show it.
                    if (score.isSubmitted()) {
                        game.evaluateWin(score, game.getGameRoundAtIndex(round.getIndex()));
                        if (score.isWin()) {
                            holder.trophyIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.trophyIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.trophyIcon.setVisibility(View.GONE);
                    }

                }

            }
        }
    }

    /**
     * Sends CounterActivity one parcelable CardPlayerScore (player, card list, round index,
     * multiplier) plus the round label for display.
     */
    private void launchCounter(Context context, Player player, PlayerScore score, GameRound gameRound) {
        Intent intent = new Intent(context, CounterActivity.class);
        Bundle data = new Bundle();

        CardPlayerScore cardPlayerScore = new CardPlayerScore(player,
                score.getCardList(), gameRound.getIndex(), score.getMultiplier());
        data.putParcelable(AppConstants.CARD_PLAYER_SCORE_EXTRA, cardPlayerScore);
        data.putString(AppConstants.ROUND_LABEL_EXTRA, gameRound.getLabel());
        intent.putExtras(data);
        context.startActivity(intent);
    }

    public void setExpanded(String roundPlayerKey, boolean isExpanded) {
        expandedStates.put(roundPlayerKey, isExpanded);
    }

    //returns whether or not this item is expanded
    public boolean isExpanded(String roundPlayerKey) {
        // An unseen key, such as a card bound for the first time, counts as collapsed.
        if (expandedStates.containsKey(roundPlayerKey)) {
            return expandedStates.get(roundPlayerKey);
        }

        return false;
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, since RecyclerView
        // attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_round_summary, parent, false);
        return new SummaryViewHolder(view);

    }
}
