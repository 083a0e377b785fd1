/*
 * Checks the scoring rules through a Game built with default CardPreferences: players are added,
 * rounds appended, card scores and a penalty recorded per round, and totals, positions and win
 * flags then read back. Each test builds its own Game, so no state is shared, and the rounds are
 * added before updatePlayerScore refers to them by index. Totals are read under both score orders,
 * with tied totals sharing a position and the next distinct total taking the following number.
 */
package com.ixleria.scorecard;

import static org.junit.Assert.*;

import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.PenaltyBonus;
import com.ixleria.scorecard.server.models.PlayerScore;
import com.ixleria.scorecard.server.models.PlayerTotal;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scoring rules of server/models: round scores, totals, positions and score order. */
public class ScoringTest {

    /**
     * Wraps a single Card named "c" plus the value in a mutable list; in the trailing comments a
     * round score is value times count times the last argument of updatePlayerScore, e.g. 5 × 3 ×
     * 2 = 30.
     */
    static ArrayList<Card> cards(int value, int count) {
        return new ArrayList<>(Arrays.asList(new Card("c" + value, value, count)));
    }

    @Test
    public void totalsAndDensePositionsFollowTheScoreOrder() {
        Game game = new Game(new CardPreferences());
        Player ann = new Player("Ann"), bob = new Player("Bob"), cy = new Player("Cy");
        game.addPlayer(ann);
        game.addPlayer(bob);
        game.addPlayer(cy);
        assertNull(game.getPlayerScore(ann));                    // no round yet
        // An empty label is replaced: the assertion below expects "Round 1" for index 0, while
        // "Final" is kept as given.
        game.addGameRound(new GameRound(""));
        game.addGameRound(new GameRound("Final"));
        assertEquals("Round 1", game.getGameRoundAtIndex(0).getLabel());

        game.updatePlayerScore(ann, 0, cards(5, 3), 2);          // 30
        game.updatePlayerScore(bob, 0, cards(10, 1), 1);         // 10
        game.updatePlayerScore(bob, 1, cards(4, 5), 1);          // 20
        game.updatePlayerScore(cy, 1, cards(3, 5), 2);           // 30
        game.addPlayerPenaltyBonus(cy, new PenaltyBonus(-10, "penalty"), 1);  // 20
        // Bob's total sums both rounds, 10 + 20 = 30, tying Ann; Cy's is 30 − 10 = 20.
        assertEquals(30, game.getPlayerTotal(ann));
        assertEquals(30, game.getPlayerTotal(bob));
        assertEquals(20, game.getPlayerTotal(cy));

        game.setScoreDescending(true);
        List<PlayerTotal> totals = game.getPlayerTotals();
        assertEquals(Arrays.asList(30, 30, 20), Arrays.asList(totals.get(0).getTotal(), totals.get(1).getTotal(), totals.get(2).getTotal()));
        // Positions are dense: the two tied 30s share 1 and the 20 takes 2, not 3.
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(totals.get(0).getPosition(), totals.get(1).getPosition(), totals.get(2).getPosition()));

        game.setScoreDescending(false);
        totals = game.getPlayerTotals();
        // In ascending order the lowest total, Cy's 20, comes first at position 1 and the tied
        // pair both take 2.
        assertSame(cy, totals.get(0).getPlayer());
        assertEquals(Arrays.asList(1, 2, 2), Arrays.asList(totals.get(0).getPosition(), totals.get(1).getPosition(), totals.get(2).getPosition()));
    }

    @Test
    public void aTakenNameGetsANumberAndAnEmptyOneBecomesPlayer() {
        Game game = new Game(new CardPreferences());
        game.addPlayer(new Player("Ann"));
        Player second = new Player("Ann");
        game.addPlayer(second);
        Player unnamed = new Player("");
        game.addPlayer(unnamed);
        // The names are changed on the Player objects passed in: a taken name gets " (1)" appended
        // and an empty one becomes "Player".
        assertEquals("Ann (1)", second.getName());
        assertEquals("Player", unnamed.getName());
    }

    @Test
    public void aTiedRoundScoreWinsAndAnEmptyRoundCountsNothing() {
        Game game = new Game(new CardPreferences());
        Player ann = new Player("Ann"), bob = new Player("Bob");
        game.addPlayer(ann);
        game.addPlayer(bob);
        game.addGameRound(new GameRound(""));
        game.addGameRound(new GameRound(""));                    // nobody scores here
        game.updatePlayerScore(ann, 0, cards(5, 2), 1);          // 10
        game.updatePlayerScore(bob, 0, cards(10, 1), 1);         // 10
        GameRound first = game.getGameRoundAtIndex(0);
        // Both orders are tried because equal totals of 10 tie whichever direction counts as best.
        for (boolean descending : new boolean[]{false, true}) {
            game.setScoreDescending(descending);
            PlayerScore score = first.getPlayerScoreMap().get(ann.getUniqueId());
            // The flag is cleared first so the assertion shows that evaluateWin set it, not an
            // earlier update.
            score.setWin(false);
            game.evaluateWin(score, first);
            assertTrue(score.isWin());
            List<PlayerTotal> totals = game.getPlayerTotals();
            assertEquals(Arrays.asList(1, 1), Arrays.asList(totals.get(0).getPosition(), totals.get(1).getPosition()));
        }
        // Bob never scored in the second round, yet a PlayerScore exists there, unsubmitted and
        // worth 0, so his total stays 10.
        PlayerScore empty = game.getPlayerGameRounds(bob).get(1).getPlayerScoreMap().get(bob.getUniqueId());
        assertFalse(empty.isSubmitted());
        assertEquals(0, empty.getTotal());
        assertEquals(10, game.getPlayerTotal(bob));
    }
}
