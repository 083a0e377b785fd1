/*
 * Lists the game rounds for one player. Each row shows the round label, the player's submitted
 * total and a submit button that opens the score counter. The hosting dialog fragment can also put
 * the list into a selection mode, used to reorder rounds. A tap opens the round summary, or
 * toggles the row while the fragment is selecting; long presses start selection only while a
 * server is connected. Every toggle recomputes which move-up and move-down menu items the fragment
 * shows. moveRound swaps two rounds and carries their selection flags with them, and
 * refreshSelection then redraws rows and menu items to match.
 */
package com.ixleria.scorecard.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.CounterActivity;
import com.ixleria.scorecard.activities.RoundSummaryActivity;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.fragments.BaseDialogFragment;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.PlayerScore;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

import java.util.Collections;
import java.util.List;

/**
 * Rounds adapter
 *
 */
public class RoundsAdapter extends SelectableAdapter {

    /** ViewHolder class **/
    public static class RoundViewHolder extends RecyclerView.ViewHolder{

        //View object
        private View view;
        //Title/subtitle text
        private TextView titleText;
        private TextView labelText;
        private TextView indexText;
        /**
         * Its enabled state is also read by bind to decide whether to attach the counter-launching
         * listener.
         */
        private ButtonRectangle submitButton;

        /**
         * Private, so holders are created only through buildViewHolder.
         */
        private RoundViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            labelText = (TextView) itemView.findViewById(R.id.tv_label);
            indexText = (TextView) itemView.findViewById(R.id.tv_index);
            submitButton = (ButtonRectangle) itemView.findViewById(R.id.btn_round_submit_score);
        }

        public void setTitle(String title){
            titleText.setText(title);
        }


        /**
         * Sets score state
         */
        public void setScoreState(boolean scored, final int index){

            //If round is scored, display label and hide button
            if (scored){

                // Disabling the hidden button matters: bind attaches the counter listener only to
                // an enabled button.
                labelText.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                submitButton.setEnabled(false);

            }else{

                GameServer server = ActiveServer.getCurrentServer();
                if(server != null){

                    // On a remote offline server the label is hidden. The button is shown disabled
                    // as "Pending" only when AppActions reports a queued score push for this round
                    // index; otherwise it is hidden.
                    if(server.getType() == GameServer.ServerType.REMOTE_OFFLINE) {
                        labelText.setVisibility(View.GONE);
                        if(AppActions.hasPushScoreForRound(index)){
                            submitButton.setText("Pending");
                            submitButton.setEnabled(false);
                            submitButton.setVisibility(View.VISIBLE);
                        }else {
                            submitButton.setVisibility(View.GONE);
                        }
                    }else{
                        // On any other server type an unscored round offers an enabled, visible
                        // submit button.
                        submitButton.setEnabled(true);
                        labelText.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                    }

                }

            }
        }

        public void setIndex(int i){
            indexText.setText(String.valueOf(i));
        }

        /**
         * Sets subtitle text
         */
        public void setSubtitle(String subtitle){
            labelText.setText(Html.fromHtml(subtitle));
        }

    }


    /** Reference to player **/
    private Player player;
    /** Reference to rounds list **/
    List<GameRound> rounds;
    /**
     * Constructor
     */
    public RoundsAdapter(BaseDialogFragment fragment,
                         Player player,
                         List<GameRound> rounds) {
        super(fragment);

        this.player = player;
        // Kept by reference, so moveRound's swaps reorder the caller's list as well.
        this.rounds = rounds;
    }

    @Override
    public int getItemCount() {
        return rounds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bind((RoundViewHolder) holder, position);
    }

    public void bind(final RoundViewHolder holder, final int position){

        final BaseDialogFragment fragment = fragmentRef.get();

        if(fragment != null) {

            final GameRound round = rounds.get(position);

            holder.setTitle(round.getLabel());

            // Scores are keyed by the player's unique id. A missing score and an unsubmitted one
            // both count as unscored.
            PlayerScore score = round.getPlayerScoreMap().get(player.getUniqueId());

            if (score != null && score.isSubmitted()) {
                // Example: a submitted total of 7 shows as a bold "7 point(s)" label.
                holder.setSubtitle("<b>" + String.valueOf(score.getTotal()) + "</b> point(s)");
                // The round's own index is passed, not the row position, so the pending-push check
                // follows the round after reordering.
                holder.setScoreState(true,round.getIndex());
            } else {
                holder.setSubtitle("");
                holder.setScoreState(false,round.getIndex());
            }

            // The listener captures this bind's position, so rows must be rebound
            // (refreshSelection) after moveRound for taps to toggle the right row.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Create intent to round summary activity
                    if (!fragment.isSelecting()) {

                        Intent intent = new Intent(v.getContext(), RoundSummaryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(AppConstants.ROUND_EXTRA, round);

                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);

                    } else {

                        toggleSelection(position);

                    }

                }
            });

            //Sets button action to launch score counter activity
            if(!fragment.isSelecting() && holder.submitButton.isEnabled()) {
                holder.submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Bring up score counter
                        Intent intent = new Intent(v.getContext(), CounterActivity.class);
                        Bundle bundle = new Bundle();

                        // The counter screen gets the player and round index in a CardPlayerScore,
                        // with the round label passed as a separate extra.
                        CardPlayerScore cardPlayerScore = new CardPlayerScore();
                        cardPlayerScore.setPlayer(player);
                        cardPlayerScore.setRoundIndex(round.getIndex());

                        bundle.putParcelable(AppConstants.CARD_PLAYER_SCORE_EXTRA, cardPlayerScore);
                        bundle.putString(AppConstants.ROUND_LABEL_EXTRA, round.getLabel());

                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);
                    }
                });
            }else if(fragment.isSelecting() && holder.submitButton.isEnabled()){
                holder.submitButton.setEnabled(false);
            }

            //Only allow selection if connected to a server
            if(ActiveServer.isServerConnected()) {
                holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean callConsumed = false;
                        // Starts selection mode: startSelection first, then toggle. The press is left
                        // unconsumed if a result is already pending.
                        if (!fragment.isSelecting()) {
                            fragment.startSelection();
                            toggleSelection(position);
                            callConsumed = true;
                        }

                        return callConsumed;
                    }
                });
            } else {
                // a recycled row drops the listener of an earlier binding
                holder.view.setOnLongClickListener(null);
            }

            // Unselected rows show a 1-based number (position 0 shows "1") on a grey circle.
            // Selected rows clear the number and use a check icon, tinted with the edit color, as
            // the index background.
            if (!selectedItems.get(position)) {
                //Set standard view
                holder.setIndex(position + 1);
                holder.indexText.setBackgroundResource(R.drawable.round_background_grey);
                holder.view.setBackgroundColor(Color.TRANSPARENT);
            }else{

                //Set selected view
                holder.view.setBackgroundColor(UiUtils.getColor(R.color.color_item_selected));
                holder.indexText.setText("");
                Drawable icon = UiUtils.getDrawable(R.drawable.ic_check_circle_black_36dp);
                icon.setColorFilter(UiUtils.createColorFilter(R.color.color_edit_mode));
                UiUtils.setViewBackground(holder.indexText,icon);
            }
        }
    }

    /**
     * Create view holder
     */
    public RoundViewHolder buildViewHolder(ViewGroup parent, int viewType){

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_round, parent, false);

        return new RoundViewHolder(v);
    }

    @Override
    public void toggleSelection(int pos) {
        // Every toggle, including those from clicks and long presses, recomputes the move buttons.
        super.toggleSelection(pos);

        updateMoveButtons();
    }

    /**
     * Swaps two rows of the shown list; the selection follows the moved row.
     */
    public void moveRound(int from, int to) {
        // Example: moveRound(1, 2) with only row 1 selected swaps the two rounds, then clears both
        // flags and sets 2. If both rows were selected, both stay selected.
        Collections.swap(rounds, from, to);
        boolean fromSelected = selectedItems.get(from, false);
        boolean toSelected = selectedItems.get(to, false);
        // Both flags are cleared before being re-set, so an old flag cannot linger on the wrong
        // row.
        selectedItems.delete(from);
        selectedItems.delete(to);
        if (fromSelected) {
            selectedItems.put(to, true);
        }
        if (toSelected) {
            selectedItems.put(from, true);
        }
    }

    /**
     * Redraws the rows and the move buttons after the selection changed places.
     */
    public void refreshSelection() {
        // A full redraw rebinds every row, so click listeners pick up the new positions.
        notifyDataSetChanged();
        updateMoveButtons();
    }

    /**
     * Helper function for updating move buttons
     */
    public void updateMoveButtons(){
        BaseDialogFragment fragment = fragmentRef.get();

        if(fragment != null) {

            boolean upEnabled = false;
            boolean downEnabled = false;

            // Move items appear only with exactly one selection. Example: with 4 rounds, selecting
            // index 0 shows only down and index 3 shows only up; a single-round list shows
            // neither.
            if(getSelectedCount() == 1){
                int index = getSelectedPositions().get(0);

                if(index > 0 ){
                    upEnabled = true;
                }

                if(index < rounds.size()-1){
                    downEnabled = true;
                }
            }

            // These calls set the visibility of the fragment's menu items, so disabled moves are
            // hidden rather than greyed out.
            fragment.setItemVisible(R.id.action_move_round_up,upEnabled);
            fragment.setItemVisible(R.id.action_move_round_down,downEnabled);
        }
    }
}
