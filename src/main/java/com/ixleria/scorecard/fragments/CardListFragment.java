/*
 * Shows one player's cards for a round as a four-column grid, lets the user change per-card counts
 * and a score multiplier, and reports the resulting score over the EventBus or submits it to the
 * active game server. Card definitions come from CardPreferences, taken from the server's game, a
 * pushed payload or, in quick-count mode, the selected preset; rebuildCards turns them into grid
 * entries while carrying existing counts over. Each count or multiplier change is stored as a
 * delta clone in addedCards, so UndoEvent and RedoEvent can shift it between the two history lists
 * and re-apply it. Bus subscriptions exist only between onStart and onStop.
 */
package com.ixleria.scorecard.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.CardPresetsPreferenceActivity;
import com.ixleria.scorecard.adapters.CardRecyclerAdapter;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.events.CardCountEvent;
import com.ixleria.scorecard.events.GameHolder;
import com.ixleria.scorecard.events.RedoEvent;
import com.ixleria.scorecard.events.ResetEvent;
import com.ixleria.scorecard.events.ScoreChangedEvent;
import com.ixleria.scorecard.events.ScoreSubmittedEvent;
import com.ixleria.scorecard.events.UndoEvent;
import com.ixleria.scorecard.helpers.CardUtils;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.models.PreferenceCard;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.payloads.CardPreferencesPayload;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.PlayerScore;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;
import com.ixleria.scorecard.ui.RoundSpacingDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CardListFragment extends Fragment implements CardRecyclerAdapter.OnCardClickListener, CardRecyclerAdapter.OnCardLongClickListener {

    public static final String TAG = CardListFragment.class.getSimpleName();

    @InjectView(R.id.rv_cards)
    RecyclerView mRecyclerView;
    @InjectView(R.id.fab_submit_score)
    FloatingActionButton mSubmitScoreFab;

    private Player player;

    /**
     * Grid contents in display order: standard deck cards, custom cards, then an optional "+"
     * entry and, once rebuildCards has run, a final "x" entry. Counts live on these objects, and
     * the list is mutated in place rather than reassigned.
     */
    private ArrayList<Card> cards;
    /**
     * The "x" entry appended last by rebuildCards; its count mirrors multiplier and it is replaced
     * by a new object on every rebuild.
     */
    private Card multiplierCard;
    private CardRecyclerAdapter adapter;

    private View rootView;

    /**
     * Factor applied to the summed card scores; the multiplier dialog keeps it between 1 and 100,
     * and undo or redo shift it by recorded deltas.
     */
    private int multiplier;
    /**
     * Position of the round in the server game, used to find this player's PlayerScore; left at 0
     * in quick-count mode.
     */
    private int roundIndex;
    /**
     * True when counting without a server: no submit button, and preferences come from the
     * selected preset.
     */
    private boolean quickCount;
    private int pendingCount = 0;
    /**
     * Set once the score is submitted or the round is gone; later bus events then only navigate
     * back.
     */
    private boolean finished = false;

    private CardPreferences cardPreferences;

    //Object for storing added and removed cards to enable redo and undo features
    private List<Card> addedCards;
    /**
     * Each entry is a clone whose count holds a signed delta, not a total; addedCards is the undo
     * stack, removedCards the redo stack, and every fresh change clears the redo stack.
     */
    private List<Card> removedCards;

    //-----------------------------------FRAGMENT LIFE CYCLE METHODS------------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps cards, multiplier and both history lists across
        // configuration changes; onCreate then runs once per instance, so arguments are read once
        // and a recreated view rebuilds from the kept counts.
        setRetainInstance(true);
        readArguments();
        finished = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cardlist, container, false);
        ButterKnife.inject(this, rootView);

        //Initialize views
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        //Use custom decoration
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        mRecyclerView.addItemDecoration(new RoundSpacingDecoration(getActivity(), spacing));

        // Server mode: the submit button is shown and preferences come from the server's game;
        // when no game exists yet the server is asked to publish them, and the grid stays empty
        // until the GameHolder or CardPreferencesPayload handler sets them.
        if (!quickCount) {
            //Show fab
            mSubmitScoreFab.setVisibility(View.VISIBLE);

            //Initialize views
            mSubmitScoreFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submission needs explicit confirmation; cancelling leaves everything
                    // unchanged.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.dialog_message_submit_score)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitScore();
                                }
                            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    }).show();
                }
            });

            //Retrieve card preferences from server
            GameServer server = ActiveServer.getCurrentServer();
            if (server != null) {
                Game game = server.getGame(getActivity());
                if (game != null) {
                    cardPreferences = game.getCardPreferences();
                } else {
                    server.publishCardPreferences(getActivity());
                }
            }
        } else {
            //Hide fab
            mSubmitScoreFab.setVisibility(View.GONE);
            cardPreferences = PresetStore.getSelectedPreset().getCardPreferences();
        }

        //Initialize adapter
        adapter = new CardRecyclerAdapter(cards, cardPreferences, this, this);
        mRecyclerView.setAdapter(adapter);
        if (cardPreferences != null) {
            rebuildCards(cardPreferences);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //--------------------------------END OF FRAGMENT LIFE CYCLE METHODS--------------------------//

    //--------------------------------START OF ADAPTER CALLBACK METHODS---------------------------//
    @Override
    public void onCardClick(Card card, int position) {
        // Taps dispatch on card type: the "+" entry opens the preset editor, the "x" entry opens
        // the multiplier dialog, and any other card is counted once more.
        if (card.getCardType() != null && card.getCardType().equals("card_type_new")) {
            //Launch preference activity to create the new card
            Intent intent = new Intent(getActivity(), CardPresetsPreferenceActivity.class);
            getActivity().startActivity(intent);
        } else if (card.getCardType() != null && card.getCardType().equals("card_type_multiplier")) {
            //Show dialog prompt for multiplier
            showMultiplierDialog(card);
        } else {
            //Post event
            EventBus.getDefault().post(new CardCountEvent(card.getValue() * multiplier, 1));

            //Increment the count
            card.setCount(card.getCount() + 1);
            // A new action invalidates the redo history; the recorded clone has count 1 so undo
            // takes back exactly this tap.
            removedCards.clear();
            Card clone = card.clone();
            clone.setCount(1);
            addedCards.add(clone);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onCardLongClick(final Card card, final int position) {
        // The "x" entry's count is the multiplier, set through its own dialog as on a tap; the "+"
        // entry is excluded from the count dialog.
        if (card.getCardType() != null && card.getCardType().equals("card_type_multiplier")) {
            showMultiplierDialog(card);
        } else if (card.getCardType() == null || !card.getCardType().equals("card_type_new")) {
            // The dialog needs an attached, visible fragment for its activity and layout.
            if (isAdded() && isVisible()) {
                //Show custom dialog prompt for selecting count
                final View view = View.inflate(getActivity(), R.layout.dialog_card_count, null);
                View cardView = view.findViewById(R.id.fl_card);
                // A standalone view holder styles the dialog's copy of the card preview with the
                // grid's own styling setters.
                final CardRecyclerAdapter.CardViewHolder viewHolder = new CardRecyclerAdapter.CardViewHolder(cardView);

                //Set card values
                viewHolder.setTitle(card.getName());
                viewHolder.setTitleColor(UiUtils.getColor(R.color.black));
                viewHolder.setCountColor(UiUtils.getColor(R.color.color_card_count));
                viewHolder.setCardColor(UiUtils.getColor(R.color.white));
                viewHolder.getTitleView().setVisibility(View.VISIBLE);
                viewHolder.getIconOverride().setVisibility(View.GONE);
                viewHolder.setSuiteVisible(true);
                viewHolder.setCountVisible(true);
                if (cardPreferences != null) {
                    CardUtils.showSuitIcons(viewHolder.getSuiteViews(), cardPreferences.getSuitesForCard(card));
                }
                viewHolder.setCount("x" + card.getCount());

                //Set up the number picker
                final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.np_card_count);
                // The upper bound is 100 unless the card already holds more, e.g. a count of 130
                // makes it 130 so setValue below can show the current count; min and max are set
                // before setValue so the value lies in range.
                numberPicker.setMaxValue((100 < card.getCount()) ? card.getCount() : 100);
                numberPicker.setMinValue(0);
                numberPicker.setValue(card.getCount());
                numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                        viewHolder.setCount("x" + newValue);
                    }
                });

                //Show the dialog on the UI thread
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_title_set_card_count)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only a changed value is recorded; the clone holds the
                                        // signed difference, e.g. going from 7 to 3 records -4, so
                                        // undo later applies +4.
                                        int previousCount = card.getCount();
                                        int newCount = numberPicker.getValue();
                                        if (previousCount != newCount) {
                                            card.setCount(newCount);
                                            cards.set(position, card);
                                            adapter.notifyItemChanged(position);

                                            //Dispatch events for change in score
                                            removedCards.clear();
                                            Card clone = card.clone();
                                            clone.setCount((newCount - previousCount));
                                            addedCards.add(clone);
                                            // The total is recomputed over the whole list and
                                            // multiplied, and the event's flags report whether
                                            // each history list is non-empty, i.e. whether undo
                                            // and redo are available.
                                            int totalScore = calculateTotalScore();
                                            EventBus.getDefault().post(new ScoreChangedEvent(totalScore, !addedCards.isEmpty(), !removedCards.isEmpty()));
                                        }
                                    }

                                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Do nothing
                            }
                        }).setView(view).show();
                    }
                });
            }
        }
    }
    //----------------------------------END OF ADAPTER CALLBACK METHODS---------------------------//

    /**
     * Read the fragment arguments and initialize variables
     */
    private void readArguments() {
        Bundle args = getArguments();
        // getArguments() must be non-null; quick-count mode is off when the flag is absent.
        quickCount = getArguments().getBoolean(AppConstants.QUICK_COUNT_EXTRA, false);
        if (!quickCount) {
            // Outside quick-count mode a CardPlayerScore argument is required; it supplies the
            // player, any previously entered cards, the multiplier and the round index.
            CardPlayerScore cardPlayerScore = args.getParcelable(AppConstants.CARD_PLAYER_SCORE_EXTRA);
            player = cardPlayerScore.getPlayer();
            ArrayList<Card> cardList = cardPlayerScore.getCardList();
            // A missing card list becomes an empty one so rebuildCards and the adapter always get
            // a list.
            if (cardList == null) {
                cards = new ArrayList<>();
            } else {
                cards = cardList;
            }
            multiplier = cardPlayerScore.getMultiplier();
            roundIndex = cardPlayerScore.getRoundIndex();
        } else {
            cards = new ArrayList<>();
            // Quick count starts with a neutral multiplier of 1; player stays null and roundIndex
            // stays 0.
            multiplier = 1;
        }

        //Set empty values for added and removed cards
        addedCards = new ArrayList<>();
        removedCards = new ArrayList<>();
    }

    /**
     * Rebuild the card list as per the new card preferences
     *
     * @param cardPreferences the new card preferences
     */
    private void rebuildCards(CardPreferences cardPreferences) {
        // Counts carry over by identity rather than position: standard cards match by name, custom
        // cards by id, so changing or reordering the preference lists keeps counts of cards that
        // still exist and drops the rest.
        List<Card> updatedCards = new ArrayList<>();

        //Check for stored cards
        HashMap<String, Card> standardCardCache = new HashMap<>();
        HashMap<Integer, Card> customCardCache = new HashMap<>();
        // The "+" and "x" entries are display-only and are kept out of the caches; if two entries
        // share a key, the later one wins.
        if (cards != null && cards.size() > 0) {
            for (Card card : cards) {
                if (card.getCardType() == null || !(card.getCardType().equals("card_type_new") || card.getCardType().equals("card_type_multiplier"))) {
                    if (!card.isCustom()) {
                        standardCardCache.put(card.getName(), card);
                    } else {
                        customCardCache.put(card.getId(), card);
                    }
                }
            }
        }

        int totalScore = 0;

        //Add standard card list
        ArrayList<PreferenceCard> standardCardList = cardPreferences.getStandardCardList();
        // Standard entries go through CardUtils.buildStandardDeck first, and each built card is
        // matched by its own name.
        List<PreferenceCard> standardSuitedCards = CardUtils.buildStandardDeck(standardCardList);
        for (PreferenceCard preferenceCard : standardSuitedCards) {
            Card clone = preferenceCard.clone(false);
            Card cachedCard = standardCardCache.get(preferenceCard.getName());
            if (cachedCard != null) {
                clone.setCount(cachedCard.getCount());
                // Only cards with a carried-over count add to the total, since fresh clones are
                // given no count here.
                totalScore += clone.calculateScore();
            }
            updatedCards.add(clone);
        }

        //Add custom card list
        List<PreferenceCard> customCardList = cardPreferences.getCustomCardLst();
        for (PreferenceCard preferenceCard : customCardList) {
            Card clone = preferenceCard.clone(false);
            Card cachedCard = customCardCache.get(preferenceCard.getId());
            if (cachedCard != null) {
                clone.setCount(cachedCard.getCount());
                totalScore += clone.calculateScore();
            }
            updatedCards.add(clone);
        }

        //Calculate total score
        totalScore *= multiplier;

        //Dispatch the recalculated score
        EventBus.getDefault().post(new ScoreChangedEvent(totalScore, !addedCards.isEmpty(), !removedCards.isEmpty()));

        //Reapply values
        cards.clear();
        cards.addAll(updatedCards);
        // The "+" entry appears only in quick-count mode or while ActiveServer reports a
        // connection; submitScore counts on display entries being at the tail.
        if (quickCount || ActiveServer.isServerConnected()) {
            cards.add(new Card("+", "card_type_new"));
        }

        // A fresh "x" entry is created on every rebuild and appended last; multiplierCard is
        // pointed at it so ResetEvent changes the entry actually shown.
        multiplierCard = new Card("x", "card_type_multiplier");
        multiplierCard.setCount(multiplier);
        cards.add(multiplierCard);

        adapter.setPreferences(cardPreferences);
        adapter.notifyDataSetChanged();
    }

    /**
     * Calculate total score on the current cards
     *
     * @return the total score
     */
    private int calculateTotalScore() {
        // Sums calculateScore over every entry in cards, including the trailing "+" and "x"
        // entries, then applies the multiplier once.
        int totalScore = 0;
        for (Card card : cards) {
            totalScore += card.calculateScore();
        }
        totalScore *= multiplier;
        return totalScore;
    }

    /**
     * Show dialog prompt for setting multiplier
     */
    private void showMultiplierDialog(final Card card) {
        // The picker is limited to 1..100, so a multiplier of 0 cannot be chosen here.
        final NumberPicker numberPicker = new NumberPicker(getActivity());
        numberPicker.setMaxValue(100);
        numberPicker.setMinValue(1);
        numberPicker.setValue(multiplier);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_set_multiplier).setView(numberPicker).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int previousMultiplier = multiplier;
                multiplier = numberPicker.getValue();
                // The clone of the "x" entry stores the change, e.g. going from 2 to 5 records 3,
                // which moveLastCard later adds to or subtracts from multiplier.
                if (previousMultiplier != multiplier) {
                    removedCards.clear();
                    Card clone = card.clone();
                    clone.setCount((multiplier - previousMultiplier));
                    addedCards.add(clone);
                }
                // Rebuilding runs even when the value is unchanged; it recreates the "x" entry
                // with the current multiplier and posts the total.
                refreshCards();
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        }).show();
    }

    /**
     * Rebuild the cards with the current card preferences
     */
    private void refreshCards() {
        rebuildCards(cardPreferences);
    }

    /**
     * Submit the score on the current cards to the server
     */
    private void submitScore() {
        GameServer gameServer = ActiveServer.getCurrentServer();
        // Nothing is sent without a current server or when the server type is DUMMY.
        if (gameServer != null && gameServer.getType() != GameServer.ServerType.DUMMY) {
            // When online mode is off, a blocking progress dialog is shown and a check of the
            // submission is scheduled 15 seconds later.
            if (!gameServer.isOnlineEnabled()) {
                //Show progress dialog to indicate that the score is being sent
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Submitting score");
                progressDialog.setMessage("Please wait... (Closing the dialog will not cancel submission.)");
                // Back press cannot dismiss it; only the Close button can, and closing does not
                // stop the send made below.
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                UiUtils.showProgressDialog(progressDialog);//show up the dialog
                //cancel the progress dialog after 15 seconds and check the score submission
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible() && BluetoothClient.getInstance().isConnected()) {
                            //Dismiss the progress dialog
                            UiUtils.dismissProgressDialog(getActivity());
                            GameServer gameServer = ActiveServer.getCurrentServer();
                            if (gameServer != null && gameServer.getType() != GameServer.ServerType.DUMMY) {
                                Game game = gameServer.getGame(getActivity());
                                GameRound gameRound = game != null ? game.getGameRoundAtIndex(roundIndex) : null;
                                // A round the host removed meanwhile is reported by onEvent(GameHolder).
                                if (gameRound != null) {
                                    Map<String, PlayerScore> playerScoreMap = gameRound.getPlayerScoreMap();
                                    PlayerScore playerScore = playerScoreMap.get(player.getUniqueId());
                                    // A submitted score takes the same path as a
                                    // ScoreSubmittedEvent; otherwise the user may retry, which
                                    // reruns the whole submission, including a new 15-second
                                    // check.
                                    if (playerScore != null && playerScore.isSubmitted()) {
                                        onEvent(new ScoreSubmittedEvent());
                                    } else {
                                        //Show error in a dialog and offer the user to retry
                                        new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("Something went wrong.").setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                submitScore();
                                            }
                                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //Do nothing
                                            }
                                        }).show();
                                    }
                                }
                            }
                        }
                    }
                }, 15 * 1000);
            }
            ArrayList<Card> submitCardList;
            //The trailing new and multiplier cards are only used for display purposes
            int ignoreCount = gameServer.isOnlineEnabled() ? 2 : 1;
            // The subList view is copied into a new ArrayList so later grid edits do not alter the
            // submitted list.
            submitCardList = new ArrayList<>(cards.subList(0, cards.size() - ignoreCount));
            //Trigger a game server to update the score
            gameServer.updatePlayerScore(getActivity(), new CardPlayerScore(player, submitCardList, roundIndex, multiplier));
        }
    }

    /**
     * @return whether the user has already left the fragment
     */
    public boolean isFinished() {
        return finished;
    }

    //-----------------------------------------START OF EVENT SUBSCRIPTIONS-----------------------------------------//
    public void onEvent(final GameHolder holder) {
        // EventBus calls onEvent on the posting thread, so UI work is posted to the activity's UI
        // thread, and only while the fragment is attached, visible and its activity not finishing.
        if (isAdded() && isVisible()) {
            //Run on the UI thread
            final Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once finished, any game update just closes the screen.
                        if (finished) {
                            activity.onBackPressed();
                        } else {
                            GameRound gameRound = holder.getGame().getGameRoundAtIndex(roundIndex);
                            if (gameRound != null) {
                                Map<String, PlayerScore> playerScoreMap = gameRound.getPlayerScoreMap();
                                PlayerScore playerScore = playerScoreMap.get(player.getUniqueId());
                                // If the game already marks this player's score as submitted, the
                                // submitted path runs; otherwise the game's current preferences
                                // replace the local ones and the grid is rebuilt keeping counts.
                                if (playerScore != null && playerScore.isSubmitted()) {
                                    onEvent(new ScoreSubmittedEvent());
                                } else {
                                    cardPreferences = holder.getGame().getCardPreferences();
                                    rebuildCards(cardPreferences);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                //Tell the user that the round was removed and then go back
                                new AlertDialog.Builder(getActivity()).setTitle("Round removed").setMessage("This round has been removed by the host.").setPositiveButton(R.string.dialog_back, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finished = true;
                                        activity.onBackPressed();
                                    }
                                }).show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Navigate back to the rounds fragment once the score is submitted
     *
     * @param event holder of event
     */
    public void onEvent(ScoreSubmittedEvent event) {
        // finished is set before the visibility check, so even an event arriving while hidden
        // makes later GameHolder and CardPreferencesPayload events navigate back.
        finished = true;
        if (isAdded() && isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When ActiveServer reports no connection, the progress dialog from
                    // submitScore is dismissed and a success message shown before going back;
                    // otherwise it goes back at once.
                    if (!ActiveServer.isServerConnected()) {
                        //Score submitted successfully
                        UiUtils.dismissProgressDialog(getActivity());
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Score submitted successfully!")
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UiUtils.dismissProgressDialog(getActivity());
                                        getActivity().onBackPressed();
                                    }
                                }).show();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Remove one object from removed cards and add to added cards
     */
    public void onEvent(RedoEvent event) {
        // Coefficient 1 re-applies the delta as recorded; the redo stack must not be empty.
        moveLastCard(removedCards, addedCards, 1);
    }

    /**
     * Move the last object from the source collection to the target collection
     *
     * @param sourceCollection the collection from which the card is taken
     * @param targetCollection   the collection to which the card is added
     */
    private void moveLastCard(List<Card> sourceCollection, List<Card> targetCollection, int coefficient) {
        // Precondition: the source list is non-empty, else get(-1) throws
        // IndexOutOfBoundsException. Worked example: undoing a tap recorded with count 1 gives
        // valueChange 1 × -1 = -1, lowering the matching card's count by one.
        int lastIndex = sourceCollection.size() - 1;
        Card card = sourceCollection.get(lastIndex);
        int valueChange = card.getCount() * coefficient;
        boolean countIncremented = false;
        Iterator<Card> cardIterator = cards.iterator();
        // The loop stops at the first match; an "x" delta changes multiplier on the first
        // iteration whatever entry is current, custom cards match by id and standard cards by
        // name. With no match counts stay unchanged, but the entry still moves between the lists.
        while (!countIncremented && cardIterator.hasNext()) {
            Card next = cardIterator.next();
            if (card.getCardType() != null && card.getCardType().equals("card_type_multiplier")) {
                multiplier += (valueChange);
                countIncremented = true;
            } else if (card.isCustom() && next.isCustom() && (next.getId() == card.getId())) {
                next.setCount(next.getCount() + (valueChange));
                countIncremented = true;
            } else if (!card.isCustom() && !next.isCustom() && next.getName().equals(card.getName())) {
                next.setCount(next.getCount() + (valueChange));
                countIncremented = true;
            }
        }

        //Add card to the target
        targetCollection.add(card);
        sourceCollection.remove(lastIndex);
        // The rebuild recreates the "x" entry from multiplier and posts the new total with updated
        // undo and redo flags.
        refreshCards();
    }

    /**
     * Remove one object from added cards and add to removed cards
     */
    public void onEvent(UndoEvent event) {
        // Coefficient -1 reverses the recorded delta, e.g. a multiplier change of +3 brings
        // multiplier back down by 3.
        moveLastCard(addedCards, removedCards, -1);
    }

    /**
     * Update the cards when new card preferences arrive
     */
    public void onEvent(final CardPreferencesPayload payload) {
        // Preferences are applied on the UI thread unless the screen is finished; then the payload
        // only triggers back navigation.
        if (!finished) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardPreferences = payload.getPreferences();
                    adapter.setPreferences(cardPreferences);
                    rebuildCards(cardPreferences);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Reset all card counts and the multiplier
     */
    public void onEvent(ResetEvent event) {
        // Every entry is zeroed (a client's grid ends with "x" alone, without "+"); the
        // multiplier entry is set again below.
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            card.setCount(0);
        }
        // multiplierCard is assigned only by rebuildCards, so this handler assumes the grid has
        // been built; setting its count keeps the displayed "x" in step with multiplier.
        multiplier = 1;
        multiplierCard.setCount(multiplier);

        // Both histories are emptied, so a reset cannot be undone; no ScoreChangedEvent is posted
        // here.
        addedCards.clear();
        removedCards.clear();

        adapter.notifyDataSetChanged();
    }
    //---------------------------------------END OF EVENT SUBSCRIPTIONS-----------------------------------------//

    //--------------------------------------------START OF SERVER MANAGEMENT-----------------------------//
    @Override
    public void onResume() {
        // Each resume asks the current server to publish its card preferences again.
        if (ActiveServer.hasServer()) {
            GameServer gameServer = ActiveServer.getCurrentServer();
            gameServer.publishCardPreferences(getActivity());
        }

        super.onResume();
    }
    //--------------------------------------------END OF SERVER MANAGEMENT--------------------------------//


    //-------------------------------------------START OF EVENT WATCHING FRAMEWORK-----------------------//

    @Override
    public void onStart() {
        // The onEvent handlers receive bus events only between onStart and onStop; events posted
        // while stopped are not delivered to this fragment.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    //-------------------------------------------END OF EVENT WATCHING FRAMEWORK---------------------------//
}
