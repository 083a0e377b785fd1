/*
 * One player's score for one round: the cards counted, a multiplier, a list of penalty and bonus
 * adjustments, and submitted and win flags. getTotal multiplies the card sum by the multiplier and
 * then adds the adjustments, which are not multiplied. Parceling writes a presence byte before
 * each list so that a null list reads back as null, followed by the player id, the multiplier and
 * the submitted flag. The win flag is not among the parcelled fields, so a score read from a
 * Parcel has win set to false.
 */
package com.ixleria.scorecard.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;

import java.util.ArrayList;

public class PlayerScore implements Parcelable {

    public static final Creator<PlayerScore> CREATOR = new Creator<PlayerScore>() {
        @Override
        public PlayerScore createFromParcel(Parcel in) {
            return new PlayerScore(in);
        }

        @Override
        public PlayerScore[] newArray(int size) {
            return new PlayerScore[size];
        }
    };

    private ArrayList<PenaltyBonus> penaltyBonusList;
    private int multiplier;
    String playerUniqueId;
    private ArrayList<Card> cardList;
    private boolean submitted;
    private boolean win;

    public PlayerScore(){

    }

    /**
     * Starts with empty lists and a multiplier of 1, so getTotal at first equals the plain card
     * sum.
     */
    public PlayerScore(Player player){
        this.playerUniqueId = player.getUniqueId();
        this.cardList = new ArrayList<Card>();
        this.penaltyBonusList = new ArrayList<PenaltyBonus>();
        this.multiplier = 1;
    }

    public PlayerScore(Player player,ArrayList<Card> cardList,int multiplier){
        this.playerUniqueId = player.getUniqueId();
        // Stores the given list reference as it is; the adjustment list starts empty.
        this.cardList = cardList;
        this.multiplier = multiplier;
        this.penaltyBonusList = new ArrayList<PenaltyBonus>();
    }

    /**
     * Takes the player id, cards and multiplier from a CardPlayerScore; the adjustments start
     * empty and both flags start false.
     */
    public PlayerScore(CardPlayerScore otherPlayerScore){
        this.playerUniqueId = otherPlayerScore.getPlayer().getUniqueId();
        this.cardList = otherPlayerScore.getCardList();
        this.multiplier = otherPlayerScore.getMultiplier();
        this.penaltyBonusList = new ArrayList<PenaltyBonus>();
    }

    protected PlayerScore(Parcel in) {
        // A byte of 0x01 means a list follows; any other value leaves the list null. The reads
        // must follow the same order as writeToParcel.
        if (in.readByte() == 0x01) {
            cardList = new ArrayList<Card>();
            in.readList(cardList, Card.class.getClassLoader());
        } else {
            cardList = null;
        }
        if (in.readByte() == 0x01) {
            penaltyBonusList = new ArrayList<PenaltyBonus>();
            in.readList(penaltyBonusList, PenaltyBonus.class.getClassLoader());
        } else {
            penaltyBonusList = null;
        }
        playerUniqueId = in.readString();
        multiplier = in.readInt();
        submitted = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<Card> getCardList() {
        return cardList;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public ArrayList<PenaltyBonus> getPenaltyBonusList() {
        return penaltyBonusList;
    }

    public String getPlayerUniqueId() {
        return playerUniqueId;
    }

    /**
     * Cards 5×2 and 10×1 sum to 20, a multiplier of 3 makes that 60, and adjustments of +5 and -10
     * bring it to 55. Both lists must be non-null.
     */
    public int getTotal() {

        int total = 0;
        for (Card card : this.cardList) {
            total += card.getValue() * card.getCount();
        }
        total = total * this.multiplier;

        for (PenaltyBonus bonus : this.penaltyBonusList) {
            total += bonus.getValue();
        }

        return total;

    }

    public boolean isSubmitted() {
        return submitted;
    }

    public boolean isWin() {
        return win;
    }

    public void setCardList(ArrayList<Card> cardList) {
        this.cardList = cardList;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public void setPenaltyBonusList(ArrayList<PenaltyBonus> penaltyBonusList) {
        this.penaltyBonusList = penaltyBonusList;
    }

    public void setPlayerUniqueId(String playerUniqueId) {
        this.playerUniqueId = playerUniqueId;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Presence byte: 0x00 for a null list, 0x01 followed by the list contents.
        if (cardList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(cardList);
        }
        if (penaltyBonusList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(penaltyBonusList);
        }
        // These remaining fields are read back by the Parcel constructor in this exact order.
        dest.writeString(playerUniqueId);
        dest.writeInt(multiplier);
        dest.writeByte((byte) (submitted ? 0x01 : 0x00));
    }
}
