/*
 * Inflates the game information dialog view and fills in the game's title, start date and a score
 * summary for the signed-in player. The constructor looks up each view and then calls bindScores,
 * which finds the current player's total by unique id and hides the score section if that player
 * took no part. Otherwise it shows the winner, or "You", and when the player did not win also
 * their own score and position, then inserts a "more" row into the score container. Callers finish
 * the dialog through the getters for the root and a few child views.
 */
package com.ixleria.scorecard.models.ui.layouts;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.PlayerTotal;

import java.util.Iterator;
import java.util.List;

public class GameInfoLayout {

    private LinearLayout root;
    private TextView title;
    private TextView startDate;
    private TextView subtitle;
    private LinearLayout startServerContainer;
    private CheckBox startServerCheckBox;
    private LinearLayout scoreContainer;

    public GameInfoLayout(final Game game, final Activity activity) {
        // Inflated with no parent, so the root's own layout parameters are not applied until it is
        // attached to a dialog.
        this.root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_game_info,
                null);
        this.title = (TextView) root.findViewById(R.id.tv_game_info_title);
        this.title.setText(game.getTitle());
        this.startDate = (TextView) root.findViewById(R.id.tv_game_info_start_date);
        this.startDate.setText(game.getStartDateTimeString());
        this.subtitle = (TextView) root.findViewById(R.id.tv_game_info_subtitle);
        this.startServerContainer = (LinearLayout) root.findViewById(R.id.ll_start_server_cont);
        // Looked up inside the container, so the checkbox must be one of its descendants.
        this.startServerCheckBox = (CheckBox) startServerContainer.findViewById(R.id.cb_new_room_start_server);
        this.scoreContainer = (LinearLayout) root.findViewById(R.id.ll_game_info_score_container);
        bindScores(game, scoreContainer, activity);
    }

    private void bindScores(final Game game, final LinearLayout scoresContainer, Activity activity) {
        List<PlayerTotal> playerTotals = game.getPlayerTotals();
        // A signed-in player is required, since its id is read in the loop below.
        final Player currentPlayer = SignInManager.getCurrentPlayer();
        boolean contains = false;
        PlayerTotal userTotal = null;

        // The loop stops at the first match, so a repeated player keeps its first total; an empty
        // list leaves contains false and hides the section.
        for (Iterator<PlayerTotal> iterator = playerTotals.iterator(); !contains && iterator.hasNext(); ) {
            PlayerTotal next = iterator.next();
            if (next.getPlayer().getUniqueId().equals(currentPlayer.getUniqueId())) {
                userTotal = next;
                contains = true;
            }
        }

        if (contains) {
            scoresContainer.setVisibility(View.VISIBLE);
            // Position 1 counts as a win; otherwise the first list entry is shown as the winner,
            // so the list is expected in ranking order.
            boolean userIsWinner = userTotal.getPosition() == 1;
            String winnerName = userIsWinner ? "You" : playerTotals.get(0).getPlayer().getName();
            PlayerTotal winnerTotal = userIsWinner ? userTotal : playerTotals.get(0);
            TextView winner = (TextView) scoresContainer.findViewById(R.id.tv_game_info_winner_name);
            TextView winnerScore = (TextView) scoresContainer.findViewById(R.id.tv_game_info_winner_score);

            RelativeLayout moreLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.item_game_info_more, null);
            ImageView moreImage = (ImageView) moreLayout.findViewById(R.id.tv_game_info_more);
            // The filter is built from a color resource id.
            moreImage.setColorFilter(UiUtils.createColorFilter(R.color.text_medium));

            LinearLayout notWinnerLayout = (LinearLayout) scoresContainer.findViewById(R.id.ll_game_info_not_winner);

            if (userIsWinner) {
                notWinnerLayout.setVisibility(View.GONE);
                // When the user wins, the more row goes right after the first child, and only for
                // room or remote games with at least two players.
                if (game.isRoom() || game.isRemote()) {
                    if (playerTotals.size() > 1) {
                        scoresContainer.addView(moreLayout, 1);
                    }
                }
            } else {
                notWinnerLayout.setVisibility(View.VISIBLE);
                TextView userName = (TextView) scoresContainer.findViewById(R.id.tv_game_info_your_name);
                userName.setText("You");
                userName.setTypeface(null, Typeface.ITALIC);
                TextView userScore = (TextView) scoresContainer.findViewById(R.id.tv_game_info_your_score);
                userScore.setText(String.valueOf(userTotal.getTotal()));
                int position = userTotal.getPosition();
                TextView userPosition = (TextView) scoresContainer.findViewById(R.id.tv_game_info_your_position);
                userPosition.setText(String.valueOf(position));
                // Position 3 or lower puts the more row at index 1 and position 2 at index 2 of
                // the container's existing children, so the layout's child order decides what it
                // sits between.
                if (position > 2) {
                    scoresContainer.addView(moreLayout, 1);
                } else {
                    scoresContainer.addView(moreLayout, 2);
                }
            }

            winner.setText(winnerName);
            winnerScore.setText(String.valueOf(winnerTotal.getTotal()));
        } else {
            scoresContainer.setVisibility(View.GONE);
        }
    }

    public LinearLayout getRoot() {
        return root;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public LinearLayout getStartServerContainer() {
        return startServerContainer;
    }

    public CheckBox getStartServerCheckBox() {
        return startServerCheckBox;
    }

}
