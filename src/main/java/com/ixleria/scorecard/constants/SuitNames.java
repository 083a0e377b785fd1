/*
 * Holds the four card suit names in a fixed order (Clubs, Diamonds, Spades, Hearts), so an index
 * into the list picks a suit.
 */
package com.ixleria.scorecard.constants;

import java.util.ArrayList;
import java.util.List;

public class SuitNames {
    public static final List<String> SUIT_NAMES = new ArrayList<String>() {{
        add("Clubs");
        add("Diamonds");
        add("Spades");
        add("Hearts");
    }};
}
