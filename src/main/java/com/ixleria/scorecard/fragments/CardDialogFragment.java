/*
 * Dialog for adding, editing or deleting a custom card in one preset's card list. showDialog puts
 * the preset as a Parcelable and any existing card as Gson JSON into the arguments, and
 * onCreateDialog reads them back, binds the views and fills them when editing. OK runs saveCard,
 * which loads the preset's custom cards, creates or finds the card, copies label, value and suits
 * onto it, saves the list, refreshes a connected local server and posts DataChangedEvent. Delete
 * does the same after a confirmation dialog, with storage going through the protected loadCards,
 * saveCards, findCard and createCard.
 */
package com.ixleria.scorecard.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.events.DataChangedEvent;
import com.ixleria.scorecard.helpers.CardUtils;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.models.PreferenceCard;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CardDialogFragment extends DialogFragment {


    private static String TAG = CardDialogFragment.class.getSimpleName();

    /**
     * Set from the arguments in onCreateDialog; saveCard and the delete path use its id, so they
     * need onCreateDialog to have run first.
     */
    protected CardPreset preset;
    /**
     * True only when the arguments hold no card; it decides whether the Delete button is added.
     */
    protected boolean isNewCard;

    public static void showDialog(FragmentManager manager, CardPreset preset) {
        showDialog(manager,preset,null);
    }

    public static void showDialog(FragmentManager manager, CardPreset preset, PreferenceCard card) {
        CardDialogFragment newFragment = new CardDialogFragment();
        putArguments(newFragment, card, preset);
        newFragment.show(manager, "CardDialogFragment");
    }

    /**
     * A null card leaves the "card" key out, which onCreateDialog reads as new-card mode.
     */
    protected static void putArguments(CardDialogFragment fragment, PreferenceCard card, CardPreset preset) {

        Bundle args = new Bundle();
        if(card != null) {
            String json = TallyApplication.gson.toJson(card);
            args.putString("card", json);
        }
        args.putParcelable(AppConstants.PRESET_EXTRA,preset);
        fragment.setArguments(args);
    }

    /**
     * A card with id 0 counts as new and gets a fresh id from createCard; otherwise the field is
     * swapped for the matching list element, so the edits land on the object that saveCards
     * writes.
     */
    private void saveCard() {
        ArrayList<PreferenceCard> cards = loadCards();
        if(card == null || card.getId() == 0) {
            card = createCard();
            cards.add(card);
        } else {
            card = findCard(cards,card);
        }
        // If the lookup yields null, no fields are copied and the list below is saved as it was
        // loaded.
        if(card != null) {
            card.setName(mCardLabel.getText().toString());
            Editable value = mCardValue.getText();
            // An empty value field leaves the card's current value unchanged, as does text that
            // is no number in int range, such as "-" alone.
            if(value != null && value.length() > 0) {
                try {
                    card.setValue(Integer.parseInt(value.toString()));
                } catch (NumberFormatException e) {
                    // the value stays
                }
            }
            // The suit list is rebuilt from the four boxes on each save, so an unchecked box drops
            // that suit; the order is always Clubs, Diamonds, Spades, Hearts.
            List<String> suites = new ArrayList<>();
            if(clubsCheckBox.isChecked()) {
                suites.add("Clubs");
            }
            if(diamondsCheckBox.isChecked()) {
                suites.add("Diamonds");
            }
            if(spadesCheckBox.isChecked()) {
                suites.add("Spades");
            }
            if(heartsCheckBox.isChecked()) {
                suites.add("Hearts");
            }
            card.setSuites(suites);
        }
        saveCards(cards);
        if(ActiveServer.isServerConnected()) {
            LocalGameServer server = (LocalGameServer) ActiveServer.getCurrentServer();
            // The server is refreshed only when the running game's preset id equals this preset's
            // id; the preferences are read again after saveCards, so they include this edit.
            if(ActiveServer.getLocalServer().getLocalGame().getCardPreferences().getPresetId() == preset.getId()) {
                server.updateCardPreferences(CardUtils.getPresetPreferences(preset.getId()));
            }
        }
        // Posted after every save, whether or not a server is connected.
        EventBus.getDefault().post(new DataChangedEvent());
    }

    /**
     * Ids come from the "last_custom_card_id" counter in PrefsStore, which is raised and stored
     * before the card is made, so with no stored value the first card gets 1. Deleting a card does
     * not lower it.
     */
    protected PreferenceCard createCard() {
        int lastId = PrefsStore.getInt("last_custom_card_id", 0);
        lastId++;
        PrefsStore.putInt("last_custom_card_id", lastId);
        PreferenceCard card = new PreferenceCard(lastId);
        card.setCustom(true);
        return card;
    }

    /**
     * Matches on id alone, because the card from the arguments is a deserialized copy rather than
     * the list's own element.
     */
    protected PreferenceCard findCard(ArrayList<PreferenceCard> cards, Card card) {
        return CardUtils.findCardById(cards, card.getId());
    }

    /**
     * Writes the full list under this preset's id; loadCards reads the same preset's list back.
     */
    protected void saveCards(ArrayList<PreferenceCard> cards) {
        CardUtils.saveCustomCardList(preset.getId(), cards);
    }

    protected ArrayList<PreferenceCard> loadCards() {
        return CardUtils.getPresetPreferences(preset.getId()).getCustomCardLst();
    }

    public EditText getCardLabel() {
        return mCardLabel;
    }

    @InjectView(R.id.cb_card_suite_clubs)
    CheckBox clubsCheckBox;

    @InjectView(R.id.cb_card_suite_diamonds)
    CheckBox diamondsCheckBox;

    @InjectView(R.id.cb_card_suite_spades)
    CheckBox spadesCheckBox;

    @InjectView(R.id.cb_card_suite_hearts)
    CheckBox heartsCheckBox;

    @InjectView(R.id.et_card_label)
    EditText mCardLabel;

    @InjectView(R.id.et_card_value)
    EditText mCardValue;

    /**
     * The card being edited: first the copy decoded from the arguments, then in saveCard the list
     * element or a newly created card.
     */
    private PreferenceCard card;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog alertDialog = null;
        Bundle args = getArguments();
        // Without arguments no dialog is built and null is returned.
        if(args != null) {

            String cardJson = args.getString("card");
            // A missing or empty "card" string leaves card null, which selects new-card mode
            // below.
            if(cardJson != null && cardJson.length() > 0) {
                card = TallyApplication.gson.fromJson(cardJson, PreferenceCard.class);
            }
            preset = args.getParcelable(AppConstants.PRESET_EXTRA);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.fragment_new_card, null);
            // Fills the six @InjectView fields from mainLayout; every use of those fields below
            // depends on this call.
            ButterKnife.inject(this, mainLayout);

            String title;
            if (card == null) {
                isNewCard = true;
                title = getString(R.string.dialog_title_newcard);
            } else {
                title = getString(R.string.dialog_title_editcard);
                if (card != null) {
                    if (card.getSuites() != null) {
                        for (String suite : card.getSuites()) {
                            // The suit names must match those saveCard writes; any other name
                            // checks no box.
                            switch (suite) {
                                case "Clubs":
                                    clubsCheckBox.setChecked(true);
                                    break;
                                case "Hearts":
                                    heartsCheckBox.setChecked(true);
                                    break;
                                case "Diamonds":
                                    diamondsCheckBox.setChecked(true);
                                    break;
                                case "Spades":
                                    spadesCheckBox.setChecked(true);
                                    break;
                            }
                        }
                    }
                    mCardLabel.setText(card.getName());
                    // The stored int is shown as text, for example 10 as "10", so saving it
                    // unchanged parses back to 10.
                    mCardValue.setText(String.valueOf(card.getValue()));
                }
            }

            builder.setTitle(title)
                    .setView(mainLayout)
                    // Add action buttons
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            saveCard();
                            // Close dialog
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            if (!isNewCard) {
                // Closes the edit dialog first and asks for confirmation in a new dialog built on
                // the same activity.
                builder.setNeutralButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismiss this dialog
                        dismiss();
                        // show delete card dialog
                        (new AlertDialog.Builder(getActivity()))
                                .setTitle(R.string.dialog_title_deletecard)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reloads the stored list, removes the card with the
                                        // edited card's id and saves the result.
                                        ArrayList<PreferenceCard> cards = loadCards();
                                        PreferenceCard targetCard = CardUtils.findCardById(cards, card.getId());
                                        cards.remove(targetCard);
                                        saveCards(cards);
                                        if(ActiveServer.isServerConnected()) {
                                            // On this path the server gets the new preferences
                                            // only when preset.isSelected() is true.
                                            if(preset.isSelected()) {
                                                LocalGameServer server = (LocalGameServer) ActiveServer.getCurrentServer();
                                                server.updateCardPreferences(CardUtils.getPresetPreferences(preset.getId()));
                                            }
                                        }
                                        EventBus.getDefault().post(new DataChangedEvent());
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                });
            }
            alertDialog = builder.create();
        } else {
            return alertDialog;
        }
        return alertDialog;
    }
}
