/*
 * Card and suit helpers. They map suit names to drawable ids, show those icons in a row of
 * ImageViews, and find PreferenceCard entries by id or name. They also build the 13-rank standard
 * deck, reusing existing cards by name, and store card lists on presets through PresetStore.
 */
package com.ixleria.scorecard.helpers;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.constants.SuitNames;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.models.PreferenceCard;

import java.util.ArrayList;
import java.util.List;

public class CardUtils {


    // methods
    public static List<Integer> getSuitIcons(List<String> suits) {
        // Returns one icon per suit, in input order, using the star for any unknown name, so
        // ["Hearts","Cups"] gives [heart, suit_star]. A null or empty list gives just the default
        // icon, so the result always has at least one entry.
        List<Integer> iconIds = new ArrayList<>();
        if (suits == null || suits.size() == 0) {
            iconIds.add(getDefaultSuitIcon());
        } else {
            for (String curr : suits) {
                int iconId = 0;
                // A null element makes this string switch throw NullPointerException.
                switch (curr) {
                    case "Clubs":
                        iconId = R.drawable.clubs;
                        break;
                    case "Diamonds":
                        iconId = R.drawable.diamonds;
                        break;
                    case "Hearts":
                        iconId = R.drawable.heart;
                        break;
                    case "Spades":
                        iconId = R.drawable.spades;
                        break;
                    default:
                        iconId = getDefaultSuitIcon();
                        break;
                }
                iconIds.add(iconId);
            }
        }
        return iconIds;
    }

    public static int getSuitIcon(String suit) {
        int iconId = 0;
        // Matching is exact and case-sensitive, so "hearts" gets the default star, and a null suit
        // throws NullPointerException.
        switch (suit) {
            case "Clubs":
                iconId = R.drawable.clubs;
                break;
            case "Diamonds":
                iconId = R.drawable.diamonds;
                break;
            case "Hearts":
                iconId = R.drawable.heart;
                break;
            case "Spades":
                iconId = R.drawable.spades;
                break;
            default:
                iconId = getDefaultSuitIcon();
                break;
        }
        return iconId;
    }

    public static int getDefaultSuitIcon() {
        return R.drawable.suit_star;
    }

    public static void showSuitIcons(ImageView[] views, List<String> suits) {
        // Every view is hidden first, so icons left over from an earlier, longer list do not stay
        // visible.
        for (ImageView view : views) {
            view.setVisibility(View.GONE);
        }
        List<Integer> iconIds = getSuitIcons(suits);
        if (iconIds == null || iconIds.size() == 0) {
            views[0].setVisibility(View.VISIBLE);
            views[0].setImageResource(getDefaultSuitIcon());
        } else {
            // Views are filled by index, so views must hold at least as many entries as there are
            // icons, or this throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < iconIds.size(); i++) {
                views[i].setVisibility(View.VISIBLE);
                views[i].setImageResource(iconIds.get(i));
            }
        }
    }

    /**
     * A card from temp with the same name is reused as is, keeping its own values. Otherwise a new
     * card is built with every name in SuitNames.SUIT_NAMES, the given default value and 0.
     */
    private static void addCard(ArrayList<PreferenceCard> cards, ArrayList<PreferenceCard> temp, String cardName, int defaultValue) {
        PreferenceCard card = findCardByName(temp, cardName);
        if (card != null) {
            cards.add(card);
        } else {
            cards.add(new PreferenceCard(cardName, SuitNames.SUIT_NAMES, defaultValue, 0));
        }
    }

    /**
     * Returns null when no preset exists for the id.
     */
    public static CardPreferences getPresetPreferences(long presetId) {
        CardPreset preset = PresetStore.getPreset(presetId);
        return preset != null ? preset.getCardPreferences() : null;
    }

    /**
     * Linear scan returning the first card with the id. It returns null for a null or empty list,
     * or for an id of 0 or less, so only positive ids can match.
     */
    public static PreferenceCard findCardById(List<PreferenceCard> temp, int id) {
        boolean found = false;
        PreferenceCard card = null;
        if (temp == null || temp.size() <= 0 || id <= 0) {
            return card;
        } else {
            int i = 0;
            while (!found && i < temp.size()) {
                PreferenceCard candidate = temp.get(i);
                if (candidate.getId() == id) {
                    card = candidate;
                    found = true;
                }
                i++;
            }
        }
        return card;

    }

    /**
     * Returns the first card whose name equals the given name exactly. It returns null for a null
     * or empty list, a null name, or no match.
     */
    public static PreferenceCard findCardByName(List<PreferenceCard> temp, String name) {
        boolean found = false;
        PreferenceCard card = null;
        if (temp == null || temp.size() <= 0 || name == null) {
            return card;
        } else {
            int i = 0;
            while (!found && i < temp.size()) {
                PreferenceCard candidate = temp.get(i);
                if (candidate.getName().equals(name)) {
                    card = candidate;
                    found = true;
                }
                i++;
            }
        }
        return card;

    }

    /**
     * Does nothing when the preset id is not found. Otherwise it replaces the custom list and
     * saves the whole preset.
     */
    public static void saveCustomCardList(long presetId, ArrayList<PreferenceCard> cards) {
        CardPreset preset = PresetStore.getPreset(presetId);
        if (preset != null) {
            preset.getCardPreferences().setCustomCardLst(cards);
            PresetStore.savePreset(preset);
        }
    }

    /**
     * Builds ranks A to K in order with values 1 to 10, and J, Q and K also at 10. Each rank is
     * taken from temp when a card of that name exists, so a temp holding only a "Q" puts that
     * object twelfth and builds the other twelve new.
     */
    public static ArrayList<PreferenceCard> buildStandardDeck(ArrayList<PreferenceCard> temp) {
        ArrayList<PreferenceCard> cards = new ArrayList<>();
        addCard(cards, temp, "A", 1);
        addCard(cards, temp, "2", 2);
        addCard(cards, temp, "3", 3);
        addCard(cards, temp, "4", 4);
        addCard(cards, temp, "5", 5);
        addCard(cards, temp, "6", 6);
        addCard(cards, temp, "7", 7);
        addCard(cards, temp, "8", 8);
        addCard(cards, temp, "9", 9);
        addCard(cards, temp, "10", 10);
        addCard(cards, temp, "J", 10);
        addCard(cards, temp, "Q", 10);
        addCard(cards, temp, "K", 10);
        return cards;
    }

    /**
     * Same lookup and save as saveCustomCardList, applied to the standard card list.
     */
    public static void saveStandardCardList(long presetId, ArrayList<PreferenceCard> cards) {
        CardPreset preset = PresetStore.getPreset(presetId);
        if (preset != null) {
            preset.getCardPreferences().setStandardCardList(cards);
            PresetStore.savePreset(preset);
        }
    }

    // members
    private static Gson gson = new Gson();
}
