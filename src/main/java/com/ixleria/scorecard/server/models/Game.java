/*
 * Holds a score-card game: players keyed by unique id and rounds kept in a GameScoreBoard, from
 * which totals, rankings and winners are derived. addGameRound stamps each round with a running
 * index, and most round lookups search by that stored index, while removeRounds and swapRounds
 * work on list positions instead. getPlayerScores feeds getPlayerTotal and getPlayerTotals, which
 * sorts totals and then ranks them with evaluatePositions. These reads also call evaluateWin,
 * which rewrites win flags on stored scores. scoreDescending decides whether a higher or a lower
 * score counts as better; changing methods such as addGameRound, addPlayer and removeRound call
 * save, plain setters do not.
 */
package com.ixleria.scorecard.server.models;

import org.apache.commons.lang3.StringUtils;

import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.models.sorting.PlayerTotalComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * the base game object
 */
public class Game {

    /**
     * Base name plus counter, as used by getUniqueName: "Player" and 2 give "Player (2)".
     */
    private static final String UNIQUE_NAME_FORMAT = "%s (%s)";

    /**
     * Base server URL, a slash, then centralServerGameIndex; index 42 gives the base followed by
     * "/42".
     */
    private static final String GAME_URL_FORMAT = "%s/%s";

    /**
     * Abbreviated weekday, abbreviated month, two-digit day and four-digit year; used by
     * getStartDateTimeString.
     */
    public static final SimpleDateFormat START_DATE_FORMAT = new SimpleDateFormat("E, MMM dd yyyy");

    // The local game id
    private long id;

    // The unique host id
    private String hostId;

    // The host key
    private String key;

    // Is the game running, any sort of state
    private GameState gameState;

    private CardPreferences cardPreferences;

    // Whether or not the score is descending, such as in Hearts for example.
    // The default behavior is ascending, and a winner is anyone who has a lower score than anyone else
    private boolean scoreDescending;

    // A running counter that increments with each game round saved
    private int roundIndex = -1;

    // Whether or not this game is presently a remote game (server instead of local)
    private boolean isRemote;

    /**
     * Set by finish; nothing in this class clears it again.
     */
    private boolean finished;

    private long centralServerGameIndex;

    private String title;

    private Date startTime;

    protected Date lastPostedTime;

    /**
     * Its round list keeps rounds in display order; each round's stored index can differ from its
     * list position once rounds are removed or swapped.
     */
    private GameScoreBoard gameScoreBoard;

    /**
     * Keyed by Player unique id, the same key each round's player score map uses.
     */
    private Map<String, Player> playerMap;

    protected boolean isRoom;

    /**
     * Both constructors run init, so start time, an empty scoreboard, an empty player map and a
     * round counter of -1 are always set.
     */
    public Game() {
        init();
    }

    public Game(CardPreferences cardPreferences){
        init();
        this.cardPreferences = cardPreferences;
    }

    /**
     * Sums getTotal over the list; an empty list gives 0.
     */
    public static int calculatePlayerTotal(List<PlayerScore> playerScores){

        int total = 0;

        for (PlayerScore score : playerScores){
            total += score.getTotal();
        }

        return total;
    }

    /**
     * Returns name unchanged when nameExists finds no clash; otherwise tries counters from 1
     * upward until one is free, e.g. with "Player" and "Player (1)" taken it returns "Player (2)".
     */
    private String getUniqueName(String playerId, String name){
        if (nameExists(playerId, name)){
            String newName = name;
            boolean found = false;
            int index = 1;

            while(!found){
                newName = String.format(UNIQUE_NAME_FORMAT, name, index);
                found = !nameExists(playerId, newName);
                index++;
            }

            name = newName;
        }

        return name;
    }

    /**
     * A counter of -1 makes the first addGameRound hand out index 0.
     */
    private void init(){
        startTime = new Date();
        gameScoreBoard = new GameScoreBoard();
        playerMap = new HashMap<>();
        roundIndex = -1;
    }

    private boolean nameExists(String playerId, String name){
        boolean nameExists = false;
        Iterator<Player> it = playerMap.values().iterator();

        // Stops at the first player meeting both conditions; names are compared case-sensitively.
        while(!nameExists && it.hasNext()){
            Player p = it.next();
            nameExists = p.getUniqueId() != playerId && p.getName().equals(name);
        }

        return nameExists;
    }

    /**
     * The counter is incremented before it is assigned, so indices start at 0, and removals never
     * lower it: with rounds 0, 1 and 2 and round 1 removed, the next round still gets 3. An empty
     * label becomes the 1-based number, so index 3 is labelled "Round 4".
     */
    public void addGameRound(GameRound gameRound){
        gameScoreBoard.getGameRoundList().add(gameRound);
        roundIndex++;
        gameRound.setIndex(roundIndex);

        if (StringUtils.isEmpty(gameRound.getLabel())){
            gameRound.setLabel("Round " + (roundIndex + 1));
        }

        save();
    }

    /**
     * Adds a player to the player map, giving a new player a unique name.
     */
    public void addPlayer(Player player){
        // Only an id not yet in the map gets the default name, the deduplication and a join time;
        // a known player keeps its name and join time and is just replaced by updatePlayer below.
        if (!playerMap.containsKey(player.getUniqueId())) {
            String playerName = player.getName();

            if (StringUtils.isEmpty(playerName)) {
                playerName = "Player";
            }

            playerName = getUniqueName(player.getUniqueId(), playerName);
            player.setName(playerName);
            player.setJoinTime(new Date());


        }
        updatePlayer(player);
        save();
    }

    /**
     * rowIndex is a stored round index; if the player has no score in that round, an empty one is
     * created and mapped first, so the bonus always has a score to go on.
     */
    public void addPlayerPenaltyBonus(Player player, PenaltyBonus penaltyBonus, int rowIndex){
        GameRound gameRound = getGameRoundAtIndex(rowIndex);
        PlayerScore playerScore = gameRound.getPlayerScoreMap().get(player.getUniqueId());

        if (playerScore == null){
            playerScore = new PlayerScore(player);
            gameRound.getPlayerScoreMap().put(player.getUniqueId(), playerScore);
        }

        playerScore.getPenaltyBonusList().add(penaltyBonus);
        save();
    }

    /**
     * Expects totals already sorted best first, as getPlayerTotals does, and ranks them densely:
     * equal totals share a position and the next distinct total gets the next number. Ascending
     * 10, 10, 15 gives 1, 1, 2; descending 30, 20, 20 gives 1, 2, 2. A null or empty list is left
     * alone.
     */
    public void evaluatePositions(ArrayList<PlayerTotal> playerTotals){
        if (playerTotals != null && !playerTotals.isEmpty()){
            PlayerTotal playerTotal = playerTotals.get(0);
            playerTotal.setPosition(1);

            int last = playerTotal.getTotal();
            int pos = 1;

            for (int i = 1; i < playerTotals.size(); i++){
                playerTotal = playerTotals.get(i);


                if (scoreDescending) {
                    if (playerTotal.getTotal() < last){
                        // Only increment position when the score differs from the previous one
                        pos++;
                    }
                } else {
                    if (playerTotal.getTotal() > last){
                        // Only increment position when the score differs from the previous one
                        pos++;
                    }
                }

                // Updating last every step compares each total with its neighbour, not with the
                // first entry.
                last = playerTotal.getTotal();
                playerTotal.setPosition(pos);
            }
        }
    }

    /**
     * Determines if a score is currently taking the win
     * @param gameRound
     * The game round the player score belongs to
     */
    public void evaluateWin(PlayerScore playerScore, GameRound gameRound){
        // Only other players' submitted scores are compared, and the loop stops at the first loss.
        // Ascending, a player at 12 against 12 and 15 wins, because ties count, while one more
        // score at 9 makes it false. With no other submitted score, setWin is never reached and
        // the flag keeps its earlier value.
        ArrayList<PlayerScore> scores = new ArrayList<>(gameRound.getPlayerScoreMap().values());
        boolean win = true;

        for (Iterator<PlayerScore> it = scores.iterator(); win && it.hasNext();){
            PlayerScore score = it.next();

            if (!score.getPlayerUniqueId().equals(playerScore.getPlayerUniqueId()) && score.isSubmitted()) {
                if (scoreDescending) {
                    if (playerScore.getTotal() >= score.getTotal()){
                        win = true;
                    }
                    else {
                        win = false;
                    }
                } else {
                    if (playerScore.getTotal() <= score.getTotal()){
                        win = true;
                    }
                    else {
                        win = false;
                    }
                }

                playerScore.setWin(win);
            }
        }
    }

    public Player findPlayerByUniqueId(String uniqueId){
        return playerMap.get(uniqueId);
    }

    public void finish(){
        finished = true;
    }

    public CardPreferences getCardPreferences() {
        return cardPreferences;
    }

    public long getCentralServerGameIndex() {
        return centralServerGameIndex;
    }

    public String getCentralServerGameUrl(String baseServerUrl){
        return String.format(GAME_URL_FORMAT, baseServerUrl, centralServerGameIndex);
    }

    /**
     * Looks up the round whose stored index equals the counter, which is the most recently added
     * round.
     */
    public GameRound getCurrentGameRound(){
        return getGameRoundAtIndex(roundIndex);
    }

    /**
     * Convenience method to get a particular game round.
     */
    public GameRound getGameRoundAtIndex(int index){
        // Linear search by stored index, not list position, and null when nothing matches;
        // resetting gameRound on each miss stops a failed search from returning the last round
        // visited.
        Iterator<GameRound> it = gameScoreBoard.getGameRoundList().iterator();
        boolean found = false;
        GameRound gameRound = null;

        while (!found && it.hasNext()){
            gameRound = it.next();

            if (gameRound.getIndex() == index){
                found = true;
            }
            else {
                gameRound = null;
            }
        }

        return gameRound;
    }

    public GameScoreBoard getGameScoreBoard() {
        return gameScoreBoard;
    }

    public GameState getGameState() {
        return gameState;
    }

    public String getHostId() {
        return hostId;
    }

    /**
     * Null when hostId is unset or names no player in the map.
     */
    public Player getHostPlayer(){
        return getPlayerMap().get(hostId);
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Date getLastPostedTime() {
        return lastPostedTime;
    }

    /**
     * Builds one new round per existing round, with the same label and index, holding only this
     * player's score; a missing score is replaced by an empty one that is not stored back.
     * evaluateWin runs on every score, submitted or not, so the win flags of stored scores change
     * too.
     */
    public ArrayList<GameRound> getPlayerGameRounds(Player player){
        ArrayList<GameRound> rounds = getGameScoreBoard().getGameRoundList();
        ArrayList<GameRound> playerGameRounds = new ArrayList<>();

        for (GameRound gameRound : rounds){
            GameRound playerGameRound = new GameRound(gameRound.getLabel(), gameRound.getIndex());

            // This little bit of work makes a game round with only one score mapped to a player
            PlayerScore playerScore = gameRound.getPlayerScoreMap().get(player.getUniqueId());
            if (playerScore == null){
                playerScore = new PlayerScore(player);
            }
            evaluateWin(playerScore, gameRound);
            playerGameRound.getPlayerScoreMap().put(player.getUniqueId(), playerScore);

            playerGameRounds.add(playerGameRound);
        }

        return playerGameRounds;
    }

    public Map<String, Player> getPlayerMap() {
        return playerMap;
    }

    public PlayerScore getPlayerScore(Player player){
        // No score without a current round (none added yet, or the latest removed).
        GameRound round = getCurrentGameRound();
        return round != null ? round.getPlayerScoreMap().get(player.getUniqueId()) : null;
    }

    /**
     * One entry per round in list order, so the size always equals the round count; a round
     * without a score for the player contributes an unstored empty score. Win flags are
     * re-evaluated for submitted scores only.
     */
    public ArrayList<PlayerScore> getPlayerScores(Player player){
        ArrayList<GameRound> rounds = gameScoreBoard.getGameRoundList();
        ArrayList<PlayerScore> scores = new ArrayList<>();

        for (GameRound gameRound : rounds){
            PlayerScore playerScore = gameRound.getPlayerScoreMap().get(player.getUniqueId());

            if (playerScore == null){
                playerScore = new PlayerScore(player);
                scores.add(playerScore);
            }

            else {
                scores.add(playerScore);
            }

            if (playerScore.isSubmitted()) {
                evaluateWin(playerScore, gameRound);
            }
        }

        return scores;
    }

    public int getPlayerTotal(Player player){
        return calculatePlayerTotal(getPlayerScores(player));
    }

    public ArrayList<PlayerTotal> getPlayerTotals() {
        return getPlayerTotals(false);
    }

    /**
     * Each player's total is summed from PlayerScoreTotal values, and includeScores attaches that
     * per-round breakdown to the result.
     */
    public ArrayList<PlayerTotal> getPlayerTotals(boolean includeScores){
        ArrayList<PlayerTotal> playerTotals = new ArrayList<>();

        for (Player player : getPlayerMap().values()){
            ArrayList<PlayerScore> scores = getPlayerScores(player);
            ArrayList<PlayerScoreTotal> scoreTotals = new ArrayList<>();
            int total = 0;

            for (PlayerScore playerScore : scores){
                PlayerScoreTotal playerScoreTotal = new PlayerScoreTotal(playerScore);
                scoreTotals.add(playerScoreTotal);
                total += playerScoreTotal.getTotal();
            }

            PlayerTotal playerTotal = new PlayerTotal(player, total);
            if (includeScores) {
                playerTotal.setScoreTotals(scoreTotals);
            }
            playerTotals.add(playerTotal);
        }

        // Sorting must come before evaluatePositions, which only looks at neighbouring entries.
        Collections.sort(playerTotals, new PlayerTotalComparator(scoreDescending));

        evaluatePositions(playerTotals);

        return playerTotals;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    public String getStartDateTimeString(){
        return START_DATE_FORMAT.format(startTime);
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The first entry after sorting, so among tied leaders the comparator's order decides; null
     * when there are no players.
     */
    public Player getWinner(){
        ArrayList<PlayerTotal> playerTotals = getPlayerTotals();
        Player winner = null;

        if (playerTotals != null && playerTotals.size() > 0){
            PlayerTotal playerTotal = playerTotals.get(0);
            winner = playerTotal.getPlayer();
        }

        return winner;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public boolean isRoom() {
        return isRoom;
    }

    public boolean isScoreDescending() {
        return scoreDescending;
    }

    /**
     * Scores are dropped from every round before the player leaves the map, so no round keeps a
     * score for a player the map no longer has.
     */
    public void removePlayer(Player player){
        for (GameRound gameRound : gameScoreBoard.getGameRoundList()){
            gameRound.getPlayerScoreMap().remove(player.getUniqueId());
        }

        playerMap.remove(player.getUniqueId());
        save();
    }

    /**
     * Removes only the first equal entry and saves only when one was removed.
     */
    public void removePlayerPenaltyBonus(Player player, PenaltyBonus penaltyBonus, int rowIndex){
        GameRound gameRound = getGameRoundAtIndex(rowIndex);
        PlayerScore playerScore = gameRound.getPlayerScoreMap().get(player.getUniqueId());
        boolean removed = false;

        if (playerScore != null){

            for (Iterator<PenaltyBonus> it = playerScore.getPenaltyBonusList().iterator(); !removed && it.hasNext();){
                PenaltyBonus current = it.next();

                if (current.equals(penaltyBonus)){
                    it.remove();
                    removed = true;
                }
            }
        }

        if (removed) {
            save();
        }
    }

    /**
     * A missing round or score removes nothing, but save runs anyway.
     */
    public void removePlayerScore(Player player, int gameRoundIndex){
        GameRound gameRound = getGameRoundAtIndex(gameRoundIndex);
        if (gameRound != null && gameRound.getPlayerScoreMap().containsKey(player.getUniqueId())){
            gameRound.getPlayerScoreMap().remove(player.getUniqueId());
        }
        save();
    }

    /**
     * Removes the first round with this stored index; the round counter is not changed, so
     * removing the newest round leaves getCurrentGameRound with nothing to find.
     */
    public void removeRound(int gameRoundIndex){
        Iterator<GameRound> it = gameScoreBoard.getGameRoundList().iterator();
        boolean removed = false;

        while (!removed && it.hasNext()){
            GameRound gameRound = it.next();

            if (gameRound.getIndex() == gameRoundIndex){
                it.remove();
                removed = true;
            }
        }

        save();
    }

    /**
     * The values are list positions, because each is unboxed into List.remove(int). Sorting them
     * high to low keeps earlier positions from shifting: positions 0 and 2 of three rounds remove
     * 2 and then 0, leaving the original middle round. The caller's list is sorted in place.
     */
    public void removeRounds(List<Integer> indices){
        if (indices != null && !indices.isEmpty()) {
            Collections.sort(indices, Collections.reverseOrder());
            List<GameRound> rounds = getGameScoreBoard().getGameRoundList();

            for (int index : indices) {
                rounds.remove(index);
            }

            save();
        }
    }

    public void rename(String newTitle){
        title = newTitle;
        save();
    }

    /**
     * Looks the player up by from's id; an unknown player is not renamed, and the new name is not
     * checked for duplicates.
     */
    public void renamePlayer(Player from, String to){
        Player player = playerMap.get(from.getUniqueId());

        if (player != null){
            player.setName(to);
        }

        save();
    }

    public void renameRound(int index, String to){
        getGameRoundAtIndex(index).setLabel(to);
        save();
    }

    public void save(){}

    public void setCardPreferences(CardPreferences cardPreferences) {
        this.cardPreferences = cardPreferences;
    }

    public void setCentralServerGameIndex(long centralServerGameIndex) {
        this.centralServerGameIndex = centralServerGameIndex;
    }

    public void setGameScoreBoard(GameScoreBoard gameScoreBoard) {
        this.gameScoreBoard = gameScoreBoard;
    }

    public void setGameState(GameState gameState) {
        this.gameState = gameState;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastPostedTime(Date lastPostedTime) {
        this.lastPostedTime = lastPostedTime;
    }

    public void setPlayerMap(Map<String, Player> playerMap) {
        this.playerMap = playerMap;
    }

    public void setRemote(boolean isRemote) {
        this.isRemote = isRemote;
    }

    public void setRoom(boolean isRoom) {
        this.isRoom = isRoom;
    }

    public void setRoundIndex(int roundIndex) {
        this.roundIndex = roundIndex;
    }

    public void setScoreDescending(boolean scoreDescending) {
        this.scoreDescending = scoreDescending;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Swaps positions of the game rounds, do not use this method to rearrange more than one element!
     */
    public void swapRounds(int from, int to){
        // from and to are list positions; out of range, nothing changes and save is not called.
        // Stored indices are swapped along with the positions, so indices stay ascending down the
        // list: rounds at positions 0 and 1 with indices 0 and 1 trade places, yet position 0
        // still holds index 0.
        List<GameRound> rounds = getGameScoreBoard().getGameRoundList();

        if (from > -1 && from < rounds.size() && to > -1 && to < rounds.size()) {
            GameRound swapFrom = rounds.get(from);
            GameRound swapTo = rounds.get(to);

            int temp = swapFrom.getIndex();
            swapFrom.setIndex(swapTo.getIndex());
            swapTo.setIndex(temp);

            Collections.swap(rounds, from, to);
            save();
        }
    }

    public void updateCardPreferences(CardPreferences cardPreferences){
        this.cardPreferences = cardPreferences;
        save();
    }

    /**
     * A changed direction affects totals, rankings and win flags only when they are next read.
     */
    public void updateInfo(String title, boolean scoreDescending){
        this.title = title;
        this.scoreDescending = scoreDescending;
        save();
    }

    /**
     * put replaces any player already stored under the same id.
     */
    public void updatePlayer(Player player){
        playerMap.put(player.getUniqueId(), player);
        save();
    }

    /**
     * Sets a player's submitted score for a round, creating the score if the player has none yet.
     */
    public void updatePlayerScore(Player player, int gameRoundIndex, ArrayList<Card> cards, int multiplier){
        // A missing round does nothing at all, not even save. Either way the score ends up with
        // these cards and multiplier and marked submitted, which makes it count in evaluateWin for
        // the other players.
        GameRound gameRound = getGameRoundAtIndex(gameRoundIndex);

        if (gameRound != null) {
            PlayerScore playerScore = gameRound.getPlayerScoreMap().get(player.getUniqueId());

            if (playerScore == null) {
                playerScore = new PlayerScore(player, cards, multiplier);
                gameRound.getPlayerScoreMap().put(player.getUniqueId(), playerScore);
            }
            else {
                // Update the score if we already created one
                playerScore.setCardList(cards);
                playerScore.setMultiplier(multiplier);
            }

            playerScore.setSubmitted(true);
            save();
        }
    }
}
