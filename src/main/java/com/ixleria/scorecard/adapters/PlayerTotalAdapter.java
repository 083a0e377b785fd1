/*
 * Shows one scoreboard row per PlayerTotal, with rank, name, point total, profile image and host
 * badge, and opens a player summary when a row is tapped. Each bind reads the active GameServer's
 * current game to find the host and the latest round. Rows are therefore drawn only while both the
 * activity, held through ActivityRef, and a server are available. The signed-in player is read
 * once in the constructor and their rank badge is highlighted. A row's background turns to the
 * missing-score color when that player has no entry in the last round's score map.
 */
package com.ixleria.scorecard.adapters;

import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.ActivityRef;
import com.ixleria.scorecard.activities.PlayerSummaryActivity;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.helpers.BitmapCache;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.PlayerTotal;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Basic adapter for displaying player totals in a scoreboard
 */
public class PlayerTotalAdapter extends RecyclerView.Adapter {

    /**
     * ViewHolder class
     */
    public static class PlayerViewHolder extends RecyclerView.ViewHolder{

        //View object
        private View view;
        //Title/subtitle text
        private TextView titleText;
        private TextView subtitleText;
        /**
         * Shows the rank from PlayerTotal.getPosition, not the row's adapter position.
         */
        private TextView indexText;
        private ImageView imageView;
        private TextView hostBadge;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleText = (TextView) itemView.findViewById(R.id.tv_subtitle);
            indexText = (TextView) itemView.findViewById(R.id.tv_index);
            imageView = (ImageView) itemView.findViewById(R.id.iv_profile_image);
            hostBadge = (TextView) itemView.findViewById(R.id.tv_title_host_badge);
        }

        public void setTitle(String title){
            titleText.setText(title);
        }

        public void setIndex(int i){
            indexText.setText(String.valueOf(i));
        }

        /**
         * Sets subtitle text
         */
        public void setSubtitle(String subtitle){
            // Parsed as HTML so the <b> tags built in bind render as bold.
            subtitleText.setText(Html.fromHtml(subtitle));
        }

        /*
            Sets selected state
         */
        public void setIndexHighlighted(boolean highlighted){
            // The selected purple background marks the signed-in player's own row.
            if(highlighted){
                indexText.setBackgroundResource(R.drawable.round_background_purple_selected);
            }else{
                indexText.setBackgroundResource(R.drawable.round_background_purple);
            }
        }
    }

    /*
        Variable for storing playerTotals activity
     */
    private ActivityRef activityRef;
    /*
        Reference to player totals list to display
     */
    private List<PlayerTotal> playerTotals;

    /**
     * Read once at construction, so a later sign-in change is not seen by this adapter; bind reads
     * its unique id on every row.
     */
    private Player currentPlayer;

    public PlayerTotalAdapter(Activity activity,
                              List<PlayerTotal> playerTotals){

        // Kept by reference, so getItemCount and bind see the caller's current list.
        this.playerTotals = playerTotals;
        // Wrapping the activity lets bind skip rows when getActivity() returns null.
        activityRef = new ActivityRef(activity);
        currentPlayer = SignInManager.getCurrentPlayer();
    }

    @Override
    public int getItemCount() {
        return playerTotals.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bind((PlayerViewHolder) holder, position);
    }

    public void bind(final PlayerViewHolder holder, final int position) {

        Activity activity = activityRef.getActivity();

        if(activity != null) {

            GameServer server = ActiveServer.getCurrentServer();

            // With no active server nothing is bound, and the row keeps whatever it showed before.
            if (server != null) {

                // The game is read fresh on each bind and captured by the click listener below.
                final Game game = server.getGame(activity);
                final PlayerTotal playerTotal = playerTotals.get(position);

                holder.setIndex(playerTotal.getPosition());

                // Both branches set the highlight, so a recycled row does not keep the previous
                // player's badge state.
                if(currentPlayer.getUniqueId().equals(playerTotal.getPlayer().getUniqueId())) {
                    holder.setIndexHighlighted(true);
                }else{
                    holder.setIndexHighlighted(false);
                }

                String title = playerTotal.getPlayer().getName();
                //If this player is host
                if(game.getHostId().equals(playerTotal.getPlayer().getUniqueId())){
                    holder.hostBadge.setVisibility(View.VISIBLE);
                }else{
                    holder.hostBadge.setVisibility(View.GONE);
                }

                //Set title/subtitle
                holder.setTitle(title);
                // Example: a total of 12 becomes "<b>12</b> point(s)", shown as a bold 12.
                holder.setSubtitle("<b>" + String.valueOf(playerTotal.getTotal()) + "</b> point(s)");

                // A new listener is set on every bind, replacing the one from the row's earlier
                // binding, and it captures this bind's playerTotal and game.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Create intent to player activity
                        Intent intent = new Intent(v.getContext(), PlayerSummaryActivity.class);
                        Player p = playerTotal.getPlayer();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable(AppConstants.PLAYER_EXTRA,p);
                        // Only the rounds belonging to the tapped player are sent to the summary
                        // screen.
                        bundle.putParcelableArrayList(AppConstants.GAME_ROUNDS_EXTRA,
                                game.getPlayerGameRounds(p));

                        intent.putExtras(bundle);
                        v.getContext().startActivity(intent);

                    }
                });

                Drawable placeHolder = activity.getResources()
                        .getDrawable(R.drawable.material_placeholder_square);

                //Set profile image
                String userId = playerTotal.getPlayer().getUserId();

                // StringUtils.isEmpty treats null and "" alike, so either one shows the
                // placeholder without a lookup.
                if(!StringUtils.isEmpty(userId)) {

                    //First, check cache
                    BitmapCache bmCache = BitmapCache.getInstance();
                    // A cached bitmap is loaded through Picasso. Otherwise SignInManager fetches
                    // the image into the same view, using the same placeholder.
                    if (bmCache.containsKey(userId)){

                        Picasso.with(activity)
                                .load(bmCache.get(userId))
                                .placeholder(placeHolder)
                                .into(holder.imageView);

                    }else {

                        //Attempt to fetch profile image
                        SignInManager.fetchProfileImage(userId,
                                holder.imageView,
                                activity,
                                placeHolder);
                    }

                }else{

                    //Set to placeholder
                    holder.imageView.setImageDrawable(placeHolder);
                }

                //If missing latest score
                ArrayList<GameRound> rounds = game.getGameScoreBoard().getGameRoundList();
                // 0 is a fully transparent color int, so rows with a score get no tint and
                // recycled rows lose an old one.
                int backgroundColor = 0;
                // A null or empty round list leaves every row untinted. Example: if the last
                // round's score map holds players A and B, player C's row gets the missing-score
                // color.
                if(rounds != null && !rounds.isEmpty()) {
                    GameRound latestRound = rounds.get(rounds.size() - 1);
                    if (!latestRound.getPlayerScoreMap().containsKey(playerTotal.getPlayer().getUniqueId())) {
                        backgroundColor = UiUtils.getColor(R.color.player_score_missing);
                    }
                }

                holder.view.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Creates view holder
     */
    public PlayerViewHolder buildViewHolder(ViewGroup parent, int viewType){

        // The same layout is used for every viewType.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_player, parent, false);

        return new PlayerViewHolder(v);
    }
}
