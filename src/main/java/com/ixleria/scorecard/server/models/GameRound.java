/*
 * Holds one round of a game: its index, its label and a map from player id to that player's
 * PlayerScore, and carries all of it across an Android Parcel. writeToParcel writes the index, the
 * label, the entry count and then an id and score pair for each entry. The Parcel constructor
 * reads the index and label back in that order and then hands the rest of the stream to
 * readFromParcel. The no-argument constructor leaves the map null, so setPlayerScoreMap must be
 * called before any method that reads or fills the map.
 */
package com.ixleria.scorecard.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixleria.scorecard.server.models.sorting.PlayerScoreComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GameRound implements Parcelable {

    private int index;
    private String label;
    private HashMap<String,PlayerScore> playerScoreMap;

    public GameRound(){

    }

    public GameRound(String label){
        this.label = label;
        this.playerScoreMap = new HashMap<>();
    }

    public GameRound(String label,int index){
        this.label = label;
        this.index = index;
        this.playerScoreMap = new HashMap<>();
    }

    protected GameRound(Parcel in) {
        // The map must exist before readFromParcel puts entries into it.
        playerScoreMap = new HashMap<>();
        index = in.readInt();
        label = in.readString();
        // The stream must now sit just after the index and label, matching the order writeToParcel
        // uses.
        readFromParcel(in);
    }

    public static final Creator<GameRound> CREATOR = new Creator<GameRound>() {
        @Override
        public GameRound createFromParcel(Parcel in) {
            return new GameRound(in);
        }

        @Override
        public GameRound[] newArray(int size) {
            return new GameRound[size];
        }
    };

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public Map<String,PlayerScore> getPlayerScoreMap() {
        return playerScoreMap;
    }

    public ArrayList<PlayerScore> getPlayerScores(boolean descending){
        // Sorts a new list built from the map's values, so the map is left unchanged; the
        // descending flag is passed through to PlayerScoreComparator.
        ArrayList<PlayerScore> playerScores = new ArrayList<PlayerScore>(this.getPlayerScoreMap().values());
        Collections.sort(playerScores,new PlayerScoreComparator(descending));
        return playerScores;
    }

    /**
     * Counts the scores whose submitted flag is set; an empty map gives 0.
     */
    public int getSubmittedScoreCount(){
        int count = 0;
        for(PlayerScore score:this.getPlayerScoreMap().values()){
            if(score.isSubmitted()){
                count++;
            }
        }
        return count;
    }

    /**
     * Reads a count followed by that many id and score pairs and adds them to the existing map; an
     * id that is already present has its score replaced.
     */
    public void readFromParcel(Parcel in){
        int setLength = in.readInt();
        for(int i = 0;i < setLength;i++){
            String playerId = in.readString();
            PlayerScore playerScore = (PlayerScore) in.readValue(PlayerScore.class.getClassLoader());
            this.playerScoreMap.put(playerId,playerScore);
        }

    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlayerScoreMap(HashMap<String,PlayerScore> playerScoreMap) {
        this.playerScoreMap = playerScoreMap;
    }

    /**
     * Returns a new, growable list whose only element is this round.
     */
    public ArrayList<GameRound> toList()
    {
        return new ArrayList<GameRound>(Arrays.asList(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The count is written before the entries so the reader knows how many pairs follow.
        int setLength = this.playerScoreMap.size();
        dest.writeInt(index);
        dest.writeString(this.label);
        dest.writeInt(setLength);
        for(String playerId: this.playerScoreMap.keySet()){
            dest.writeString(playerId);
            dest.writeValue(this.playerScoreMap.get(playerId));
        }
    }
}
