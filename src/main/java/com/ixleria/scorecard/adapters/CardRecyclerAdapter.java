/*
 * Binds a list of Card objects to the item views of a RecyclerView grid. onCreateViewHolder
 * inflates list_item_card, and CardViewHolder looks up its views once. onBindViewHolder then picks
 * one of three looks by the card's type string and sets every view each time, because holders are
 * reused for other positions. The cards list is shared with the caller, and the click handlers
 * look the card up again at tap time instead of keeping the one that was bound. Preferences may be
 * swapped with setPreferences; only normal cards read them, for their suit icons.
 */
package com.ixleria.scorecard.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.helpers.CardUtils;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.CardPreferences;

import java.util.ArrayList;

/**
 * Grid of countable cards. A normal card shows its name, suit icons and "x<count>"; the
 * "card_type_new" entry shows only a "+" icon, and the "card_type_multiplier" entry shows
 * "x<multiplier>". Taps and long presses go to the two listeners with the card and its position.
 */
public class CardRecyclerAdapter extends RecyclerView.Adapter<CardRecyclerAdapter.CardViewHolder> {

    public interface OnCardClickListener {
        void onCardClick(Card card, int position);
    }

    public interface OnCardLongClickListener {
        void onCardLongClick(Card card, int position);
    }

    /**
     * Holds the views of one card item (layout list_item_card, also used as fl_card in
     * dialog_card_count).
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView titleText;
        private TextView countText;
        private View iconOverride;
        private View suiteContainer;
        /**
         * Four suit icon slots, filled in index order 0 to 3 from the layout's iv_suite_top_0 to
         * iv_suite_top_3; the array is handed whole to CardUtils.showSuitIcons.
         */
        private ImageView[] suiteViews;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv_card);
            titleText = (TextView) itemView.findViewById(R.id.tv_card_title);
            countText = (TextView) itemView.findViewById(R.id.tv_card_count);
            iconOverride = itemView.findViewById(R.id.tv_card_icon_override);
            suiteContainer = itemView.findViewById(R.id.ll_card_suites);
            suiteViews = new ImageView[4];
            suiteViews[0] = (ImageView) itemView.findViewById(R.id.iv_suite_top_0);
            suiteViews[1] = (ImageView) itemView.findViewById(R.id.iv_suite_top_1);
            suiteViews[2] = (ImageView) itemView.findViewById(R.id.iv_suite_top_2);
            suiteViews[3] = (ImageView) itemView.findViewById(R.id.iv_suite_top_3);
        }

        public void setTitle(String title) {
            titleText.setText(title);
        }

        public void setTitleColor(int color) {
            titleText.setTextColor(color);
        }

        public void setCountColor(int color) {
            countText.setTextColor(color);
        }

        public void setCardColor(int color) {
            cardView.setCardBackgroundColor(color);
        }

        public TextView getTitleView() {
            return titleText;
        }

        public View getIconOverride() {
            return iconOverride;
        }

        public void setSuiteVisible(boolean visible) {
            // INVISIBLE rather than GONE, so the suit row keeps its space and hiding it does not
            // shift the title or count; setCountVisible below does the same for the count.
            suiteContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setCountVisible(boolean visible) {
            countText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public ImageView[] getSuiteViews() {
            return suiteViews;
        }

        public void setCount(String count) {
            countText.setText(count);
        }
    }

    /**
     * Held by reference, not copied: getItemCount and the click handlers read the caller's current
     * contents, so the caller must notify the adapter after each change to keep bound positions in
     * step.
     */
    private ArrayList<Card> cards;
    /**
     * May be null; a normal card is then bound with null suits.
     */
    private CardPreferences preferences;
    private OnCardClickListener clickListener;
    private OnCardLongClickListener longClickListener;

    /**
     * The list is held by reference; the caller refills it and notifies the adapter.
     */
    public CardRecyclerAdapter(ArrayList<Card> cards, CardPreferences preferences,
                               OnCardClickListener clickListener,
                               OnCardLongClickListener longClickListener) {
        this.cards = cards;
        this.preferences = preferences;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public void setPreferences(CardPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        Card card = cards.get(position);
        // Colours are set on every bind, before the type branch, so a holder reused from any card
        // starts from the same black title, count colour and white background.
        holder.setTitleColor(UiUtils.getColor(R.color.black));
        holder.setCountColor(UiUtils.getColor(R.color.color_card_count));
        holder.setCardColor(UiUtils.getColor(R.color.white));

        // Each branch sets the title, icon, suit and count visibility in full, because a reused
        // holder may still show another type's state. The type is compared with equals on the
        // literal, so a null type falls through to the normal branch.
        if ("card_type_new".equals(card.getCardType())) {
            holder.getTitleView().setVisibility(View.GONE);
            holder.getIconOverride().setVisibility(View.VISIBLE);
            holder.setSuiteVisible(false);
            holder.setCountVisible(false);
        } else if ("card_type_multiplier".equals(card.getCardType())) {
            holder.getTitleView().setVisibility(View.VISIBLE);
            holder.getIconOverride().setVisibility(View.GONE);
            // The multiplier's value comes from getCount and goes into the title view: a count of
            // 3 shows "x3" as the title, with no separate count.
            holder.setTitle("x" + card.getCount());
            holder.setSuiteVisible(false);
            holder.setCountVisible(false);
        } else {
            holder.getTitleView().setVisibility(View.VISIBLE);
            holder.getIconOverride().setVisibility(View.GONE);
            holder.setTitle(card.getName());
            holder.setSuiteVisible(true);
            CardUtils.showSuitIcons(holder.getSuiteViews(),
                    preferences != null ? preferences.getSuitesForCard(card) : null);
            holder.setCount("x" + card.getCount());
            // The text is set before the check, so a count of 0 still holds "x0" but is hidden,
            // while a count of 2 shows "x2".
            holder.setCountVisible(card.getCount() != 0);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, because items may have
                // moved since. NO_POSITION means the holder is no longer backed by the data, for
                // example during a removal, and the tap is dropped.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onCardClick(cards.get(pos), pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && longClickListener != null) {
                    longClickListener.onCardLongClick(cards.get(pos), pos);
                    // Returning true consumes the long press; with no listener or no position it
                    // returns false, leaving the event unconsumed.
                    return true;
                }
                return false;
            }
        });
    }
}
