/*
 * A game held on this device that writes itself through GameDao whenever it is saved, and that can
 * be built from preferences or copied from any Game. Parceling covers only the isRoom flag:
 * writeToParcel writes one byte, and the Parcel constructor reads that byte back. A LocalGame
 * rebuilt from a Parcel therefore has only that flag set beyond what Game's own implicit
 * constructor sets. updateCentralServerGameIndex sets the index and persists it in one call.
 */
package com.ixleria.scorecard.server.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.models.CardPreferences;

import java.util.Date;

public class LocalGame extends Game implements Parcelable{

    public LocalGame(CardPreferences cardPreferences) {
        super(cardPreferences);

    }

    public LocalGame(CardPreferences cardPreferences, boolean isRoom) {
        super(cardPreferences);
        this.isRoom = isRoom;

    }

    public LocalGame(CardPreferences cardPreferences, boolean isRoom, Date startTime) {
        super(cardPreferences);
        this.isRoom = isRoom;
        this.setStartTime(startTime);
    }

    /**
     * Copies the other game's fields one by one through this game's setters, including its key and
     * its remote flag.
     */
    public LocalGame(Game game){
        this.setId(game.getId());
        this.setTitle(game.getTitle());
        this.setGameScoreBoard(game.getGameScoreBoard());
        this.setStartTime(game.getStartTime());
        this.setPlayerMap(game.getPlayerMap());
        this.setRoundIndex(game.getRoundIndex());
        this.setCentralServerGameIndex(game.getCentralServerGameIndex());
        this.setCardPreferences(game.getCardPreferences());
        this.setScoreDescending(game.isScoreDescending());
        this.setHostId(game.getHostId());
        this.setRemote(game.isRemote());
        this.setKey(game.getKey());
    }

    protected LocalGame(Parcel in) {
        // Any nonzero byte means the game is a room; the byte is written by writeToParcel.
        isRoom = in.readByte() != 0;
    }

    public static final Creator<LocalGame> CREATOR = new Creator<LocalGame>() {
        @Override
        public LocalGame createFromParcel(Parcel in) {
            return new LocalGame(in);
        }

        @Override
        public LocalGame[] newArray(int size) {
            return new LocalGame[size];
        }
    };

    @Override
    public boolean isRoom() {
        return isRoom;
    }

    @Override
    public synchronized void save() {
        super.save();

        new GameDao().updateGame(this);
    }

    @Override
    public void setRoom(boolean room) {
        isRoom = room;
    }

    /**
     * Saves right after setting the index, so the new value is written through GameDao at once.
     */
    public void updateCentralServerGameIndex(long gameIndex){
        this.setCentralServerGameIndex(gameIndex);
        save();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isRoom ? 1 : 0));
    }
}
