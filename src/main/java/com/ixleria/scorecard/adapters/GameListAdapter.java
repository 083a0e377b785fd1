/*
 * Binds a list of Game objects into RecyclerView rows that show a title, a start date, an optional
 * subtitle and a type icon, and supports a multi-select mode driven by the hosting dialog
 * fragment. Each row's view holder handles clicks and long presses. It checks the fragment from
 * the inherited fragmentRef and either forwards the event to the ItemClickListener or toggles the
 * row in the inherited selectedItems state. bind then draws selected rows with a check mark
 * instead of the type icon, and getSelectedGames maps the selected positions back to games. While
 * loading is set, the last position is inflated as a spinner row instead of a game row.
 */
package com.ixleria.scorecard.adapters;

import org.apache.commons.lang3.StringUtils;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.fragments.BaseDialogFragment;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.RemoteGame;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for games list view
 *
 */
public class GameListAdapter extends SelectableAdapter
        implements Filterable {

    /**
     * Both callbacks get the adapter position; onItemClick fires only while the fragment has not
     * started a selection, and onItemLongClick fires only when a long press starts selection.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int pos);
        void onItemLongClick(View v, int pos);
    }

    /**
     * Kept by reference, not copied, so getItemCount and bind always read the caller's current
     * list.
     */
    private List<Game> games;
    private ItemClickListener listener;
    /**
     * When true, the last position is treated as a spinner row: getItemViewType returns 1 for it
     * and bind skips it.
     */
    private boolean loading;

    /**
     * Inner (non-static) class so its handlers can reach the adapter's listener, fragmentRef and
     * toggleSelection.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener{
        private View view;
        private TextView titleText;
        private TextView subtitleText;
        private TextView startDateText;
        private ImageView typeIcon;

        public GameViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            titleText = (TextView) itemView.findViewById(R.id.tv_game_list_item_title);
            subtitleText = (TextView) itemView.findViewById(R.id.tv_game_list_item_subtitle);
            startDateText = (TextView) itemView.findViewById(R.id.tv_game_list_item_start_date);
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_game_list_item_game_type);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click does nothing if the fragment is gone or no listener is set; the listener
            // check also guards the selection toggle.
            BaseDialogFragment base = fragmentRef.get();
            if (base != null){
                int pos = getAdapterPosition();

                if (listener != null) {
                    if (!base.isSelecting()){
                        listener.onItemClick(v, pos);
                    } else {
                        toggleSelection(pos);
                    }
                }
            }
        }

        /**
         * A long press starts selection only when no result is pending: listener first, then
         * startSelection, then the toggle. Returning false otherwise leaves the press unconsumed.
         */
        @Override
        public boolean onLongClick(View v) {
            BaseDialogFragment base = fragmentRef.get();
            // Without a listener a long press is never consumed, so it cannot start selection
            // either.
            if (base != null && listener != null){
                int pos = getAdapterPosition();

                if (!base.isSelecting()){
                    listener.onItemLongClick(v, pos);
                    base.startSelection();
                    toggleSelection(pos);
                    return true;
                }
            }

            return false;
        }
    }

    public GameListAdapter(BaseDialogFragment fragment,
                           List<Game> games){
        super(fragment);

        this.games = games;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with loading true and 5 games, position 4 returns 1 (spinner) and positions 0
        // to 3 return 0. The spinner takes the slot of the last entry in games rather than an
        // extra row.
        return loading && position == getItemCount()-1?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for every row because buildViewHolder wraps both layouts in a
        // GameViewHolder.
        bind((GameViewHolder) holder, position);
    }

    public void setItemClickListener(ItemClickListener listener){
        this.listener = listener;
    }

    public void bind(GameViewHolder holder,
                     int position){

        // Leaves the spinner row (last position while loading) unbound.
        if(!loading || position < getItemCount()-1) {

            BaseDialogFragment base = fragmentRef.get();
            if (base != null) {

                // Ripple is turned off while selecting and set to 250 otherwise; the cast expects
                // the item layout's root to be a MaterialRippleLayout.
                if(base.isSelecting()){
                    ((MaterialRippleLayout) holder.view).setRippleDuration(0);
                }else {
                    ((MaterialRippleLayout) holder.view).setRippleDuration(250);
                }

                //Get game
                Game game = games.get(position);

                holder.titleText.setText(game.getTitle());
                holder.startDateText.setText(game.getStartDateTimeString());

                // Icon and tint depend on the kind of game: remote gets blue with the bluetooth
                // icon, room gets the accent color with the people icon, and any other game gets
                // the primary color with the person icon.
                int colorId = 0;
                int resourceId = 0;

                if(game.isRemote()){
                    // The cast expects that a game reporting isRemote() is a RemoteGame.
                    RemoteGame rg = (RemoteGame) game;

                    String subtitle = rg.getSubtitle();
                    // StringUtils.isEmpty treats null and "" alike, so both hide the subtitle.
                    if (!StringUtils.isEmpty(subtitle)) {
                        holder.subtitleText.setText(subtitle);
                        holder.subtitleText.setVisibility(View.VISIBLE);
                    } else {
                        holder.subtitleText.setVisibility(View.GONE);
                    }

                    colorId = R.color.color_blue;
                    resourceId = R.drawable.ic_bluetooth_searching_black_36dp;

                }else{

                    // Local games always hide the subtitle, which also resets a recycled row that
                    // last showed a remote game.
                    holder.subtitleText.setVisibility(View.GONE);

                    if (game.isRoom()) {

                        resourceId = R.drawable.ic_people_black_36dp;
                        colorId = R.color.color_accent;

                    } else {

                        resourceId = R.drawable.ic_person_black_36dp;
                        colorId = R.color.color_primary;

                    }
                }

                // Both branches set the icon, tint and background, so a recycled row never keeps
                // the selection look from an earlier position.
                if (!selectedItems.get(position)) {
                    holder.typeIcon.setImageResource(resourceId);
                    ColorFilter cf = UiUtils.createColorFilter(colorId);
                    holder.typeIcon.setColorFilter(cf);
                    holder.view.setBackgroundColor(Color.TRANSPARENT);
                }else{

                    holder.view.setBackgroundColor(UiUtils.getColor(R.color.color_item_selected));
                    holder.typeIcon.setImageResource(R.drawable.ic_check_circle_black_36dp);

                    ColorFilter cf = UiUtils.createColorFilter(R.color.color_edit_mode);
                    holder.typeIcon.setColorFilter(cf);
                }
            }
        }
    }

    public void setLoading(boolean loading){
        this.loading = loading;
    }

    public GameViewHolder buildViewHolder(ViewGroup parent,
                                          int viewType){

        View v = null;

        // View type 1 comes from getItemViewType for the loading row; every other type gets the
        // game item layout.
        switch (viewType){

            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.control_list_loading_spinner, parent, false);
            break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_game_list_item, parent, false);
        }

        return new GameViewHolder(v);
    }


    /**
     * Each selected position indexes games directly, in the order getSelectedPositions returns
     * them, so the selection has to match the current list contents.
     */
    public List<Game> getSelectedGames(){
        List<Game> list = new ArrayList<>();

        for (Integer i : getSelectedPositions()){
            list.add(games.get(i));
        }

        return list;
    }
    @Override
    public Filter getFilter() {
        return null;
    }
}
