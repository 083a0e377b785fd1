/*
 * Shows a preset's custom cards in a list with an "add card" footer row after the last card. The
 * preset comes from the fragment arguments in onActivityCreated, which then builds the adapter,
 * adds the footer, sets up long-press delete and registers for DataChangedEvent; without arguments
 * none of this happens. Tapping a card or the footer opens CardDialogFragment to edit or create a
 * card. Deleting rewrites the stored card list and posts DataChangedEvent, whose handler rebuilds
 * the list. Subclasses swap the list source by overriding loadCards, saveCards, refreshList,
 * addFooter and setupLongClick.
 */
package com.ixleria.scorecard.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.PreferenceCardAdapter;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.events.DataChangedEvent;
import com.ixleria.scorecard.helpers.CardUtils;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.models.PreferenceCard;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class CustomCardListFragment extends ListFragment {

    protected CardPreset cardPreset;
    protected int menuResId= R.menu.menu_custom_card_prefs;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // getListAdapter returns the adapter that holds only the cards, so the footer sits at its
        // item count: with 3 cards, rows 0 to 2 are cards and row 3 is the footer.
        if (position == getListAdapter().getCount()) {
            CardDialogFragment.showDialog(getActivity().getSupportFragmentManager(),cardPreset);
        } else {
            PreferenceCard card = (PreferenceCard) getListAdapter().getItem(position);
            CardDialogFragment.showDialog(getActivity().getSupportFragmentManager(), cardPreset, card);
        }
    }

    protected void saveCards(ArrayList<PreferenceCard> cards){
        CardUtils.saveCustomCardList(cardPreset.getId(), cards);
    }

    protected void addFooter() {
        MaterialRippleLayout footer = (MaterialRippleLayout) View.inflate(getActivity(), R.layout.list_item_add_card, null);
        getListView().addFooterView(footer);
    }

    protected void setupLongClick(){
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final PreferenceCardAdapter adapter=(PreferenceCardAdapter)getListAdapter();
                // The add footer sits at the item count and holds no card to delete.
                if (position == adapter.getCount()) {
                    return false;
                }
                AlertDialog dialog= new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.dialog_title_deletecard)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The card is looked up by position when OK is pressed, not when
                                // the long press happens.
                                PreferenceCard card= adapter.getItem(position);
                                adapter.remove(card);
                                // The adapter's cards and the freshly loaded cards are separate
                                // lists, so the stored entry is found by id and removed from the
                                // loaded list before that list is saved.
                                ArrayList<PreferenceCard> cards=loadCards();
                                PreferenceCard stored = CardUtils.findCardById(cards,card.getId());
                                cards.remove(stored);
                                saveCards(cards);
                                adapter.notifyDataSetChanged();
                                // The server only gets the new preferences when it is connected
                                // and this preset is the selected one.
                                if(ActiveServer.isServerConnected()){
                                    if(cardPreset.isSelected()){
                                        LocalGameServer server=(LocalGameServer)ActiveServer.getCurrentServer();
                                        CardPreferences preferences=CardUtils.getPresetPreferences(cardPreset.getId());
                                        server.updateCardPreferences(preferences);
                                    }
                                }
                                // Every registered subscriber, this fragment included, rebuilds
                                // its list from storage on this event.
                                EventBus.getDefault().post(new DataChangedEvent());

                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                return true;
            }
        });
    }



    protected ArrayList<PreferenceCard> loadCards() {
        CardPreferences preferences=CardUtils.getPresetPreferences(cardPreset.getId());
        return preferences.getCustomCardLst();
    }

    protected void refreshList(){
        ArrayList<PreferenceCard> cards=loadCards();
        // Each refresh installs a new adapter over the list that loadCards returns.
        setListAdapter(new PreferenceCardAdapter(getActivity().getApplicationContext(), android.R.layout.simple_list_item_2,cards));
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Bundle args=getArguments();
        if(args!=null){
            cardPreset=args.getParcelable(AppConstants.PRESET_EXTRA);
            refreshList();
            addFooter();
            setupLongClick();
            // Registration happens only once the preset is known, because onEvent needs it to
            // reload cards.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    public void onEvent(DataChangedEvent event){
        refreshList();

    }





}
