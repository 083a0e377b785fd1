/*
 * Lists a preset's standard cards. The stored standard list goes through
 * CardUtils.buildStandardDeck before it reaches the adapter. There is no footer and no long-press
 * delete, so every row is a card, and tapping one opens StandardCardDialogFragment. Saving writes
 * the standard card list instead of the custom one.
 */
package com.ixleria.scorecard.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixleria.scorecard.adapters.PreferenceCardAdapter;
import com.ixleria.scorecard.helpers.CardUtils;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.PreferenceCard;

import java.util.ArrayList;

public class StandardCardListFragment extends CustomCardListFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // With no footer, every position maps to a card in the adapter.
        PreferenceCard card = (PreferenceCard) getListAdapter().getItem(position);
        StandardCardDialogFragment.showDialog(getActivity().getSupportFragmentManager(), cardPreset, card);
    }

    @Override
    protected void saveCards(ArrayList<PreferenceCard> cards) {
        CardUtils.saveStandardCardList(cardPreset.getId(), cards);
    }

    @Override
    public void addFooter() {
    }

    @Override
    protected void setupLongClick(){
        //do nothing
    }

    @Override
    protected ArrayList<PreferenceCard> loadCards() {
        CardPreferences preferences=CardUtils.getPresetPreferences(cardPreset.getId());
        // Without stored preferences for the preset, null is returned and handed on to
        // buildStandardDeck.
        return preferences!=null?preferences.getStandardCardList():null;
    }

    @Override
    protected void refreshList() {
        ArrayList<PreferenceCard> cards=loadCards();
        cards=CardUtils.buildStandardDeck(cards);
        setListAdapter(new PreferenceCardAdapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2, cards));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the custom-card menu resource set by the parent class.
        menuResId=-1;
    }
}
