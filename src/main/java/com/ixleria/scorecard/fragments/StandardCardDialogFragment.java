/*
 * Edits a standard card of a preset. It works like CardDialogFragment but reads and writes the
 * preset's standard card list rather than its custom list, matches stored cards by name instead of
 * by id, marks created cards as not custom and disables the label field so the name cannot change.
 * onCreateDialog sets isNewCard to true before the base dialog is built.
 */
package com.ixleria.scorecard.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ixleria.scorecard.helpers.CardUtils;
import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.models.PreferenceCard;

import java.util.ArrayList;

public class StandardCardDialogFragment extends CardDialogFragment {

    public static void showDialog(FragmentManager manager, CardPreset preset, PreferenceCard card){
        StandardCardDialogFragment dialog=new StandardCardDialogFragment();
        CardDialogFragment.putArguments(dialog, card, preset);
        dialog.show(manager, "CardDialogFragment");
    }

    @Override
    protected PreferenceCard createCard() {
        PreferenceCard preferenceCard = super.createCard();
        preferenceCard.setCustom(false);
        return preferenceCard;
    }

    @Override
    protected PreferenceCard findCard(ArrayList<PreferenceCard> cards, Card card) {
        // Standard cards are matched by name, which the disabled label field keeps unchanged.
        return CardUtils.findCardByName(cards, card.getName());
    }


    @Override
    protected void saveCards(ArrayList<PreferenceCard> cards){
        CardUtils.saveStandardCardList(preset.getId(), cards);
    }
    @Override
    protected ArrayList<PreferenceCard> loadCards() {
        CardPreferences prefs=CardUtils.getPresetPreferences(preset.getId());
        return prefs.getStandardCardList();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before super.onCreateDialog so the base class sees it while building the dialog.
        isNewCard=true;
        Dialog dialog=super.onCreateDialog(savedInstanceState);
        // The label is locked because the card's name is what findCard matches on.
        getCardLabel().setEnabled(false);
        return dialog;
    }
}
