/*
 * Carries one player's cards for a round together with the round index and a score multiplier, and
 * makes that bundle Parcelable so Android can pass it between components. writeToParcel and the
 * Parcel constructor must write and read the fields in the same order: player, a presence byte,
 * the card list, round index, then multiplier. CREATOR hands the Parcel constructor to the
 * Parcelable machinery.
 */
package com.ixleria.scorecard.server.models.transaction;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixleria.scorecard.models.Card;
import com.ixleria.scorecard.models.Player;

import java.util.ArrayList;

public class CardPlayerScore implements Parcelable {

    private Player player;
    private ArrayList<Card> cardList;
    private int roundIndex;
    /**
     * Starts at 1 for the no-argument constructor; both other constructors overwrite it.
     */
    private int multiplier = 1;

    protected CardPlayerScore(Parcel in) {
        player = (Player) in.readValue(Player.class.getClassLoader());
        // The flag byte written by writeToParcel lets a null list come back as null rather than as
        // an empty list.
        if (in.readByte() == 0x01) {
            cardList = new ArrayList<Card>();
            in.readList(cardList, Card.class.getClassLoader());
        } else {
            cardList = null;
        }
        roundIndex = in.readInt();
        multiplier = in.readInt();
    }

    public CardPlayerScore(){}

    public CardPlayerScore(Player player, ArrayList<Card> cards, int roundIndex, int multiplier){
        this.player = player;
        this.cardList = cards;
        this.roundIndex = roundIndex;
        this.multiplier = multiplier;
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

    public Player getPlayer() {
        return player;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    public void setCardList(ArrayList<Card> cardList) {
        this.cardList = cardList;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setRoundIndex(int roundIndex) {
        this.roundIndex = roundIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(player);
        // A list is written only when present, so the reader knows from the byte whether to expect
        // one.
        if (cardList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(cardList);
        }
        dest.writeInt(roundIndex);
        dest.writeInt(multiplier);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CardPlayerScore> CREATOR = new Parcelable.Creator<CardPlayerScore>() {
        @Override
        public CardPlayerScore createFromParcel(Parcel in) {
            return new CardPlayerScore(in);
        }

        @Override
        public CardPlayerScore[] newArray(int size) {
            return new CardPlayerScore[size];
        }
    };
}
