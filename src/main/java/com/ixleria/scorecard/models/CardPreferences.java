/*
 * Holds a preset's standard and custom preference-card lists, its preset id and its label, and
 * picks the suit names that apply to a given card. Parceling writes a presence byte before each
 * list, so either list can round-trip as null; the Parcel constructor reads the same order back.
 */
package com.ixleria.scorecard.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixleria.scorecard.constants.SuitNames;
import com.ixleria.scorecard.helpers.CardUtils;

import java.util.ArrayList;
import java.util.List;

public class CardPreferences implements Parcelable {

	private ArrayList<PreferenceCard> standardCardList;
	private ArrayList<PreferenceCard> customCardLst;
	private long presetId;
	private String label;

	protected CardPreferences(Parcel in) {
		presetId = in.readLong();
		label = in.readString();
		// A 0x01 marker means writeToParcel wrote a list; any other byte restores null.
		if (in.readByte() == 0x01) {
			standardCardList = new ArrayList<PreferenceCard>();
			in.readList(standardCardList, Card.class.getClassLoader());
		} else {
			standardCardList = null;
		}
		if (in.readByte() == 0x01) {
			customCardLst = new ArrayList<PreferenceCard>();
			in.readList(customCardLst, Card.class.getClassLoader());
		} else {
			customCardLst = null;
		}
	}

	/**
	 * Starts both lists empty, unlike the no-arg constructor, which leaves them null.
	 */
	public CardPreferences(String label, long presetId) {
		this.presetId = presetId;
		this.label = label;
		standardCardList = new ArrayList<PreferenceCard>();
		customCardLst = new ArrayList<PreferenceCard>();
	}

	public CardPreferences() {

	}

	public CardPreferences(String label, ArrayList<PreferenceCard> standardCardList, ArrayList<PreferenceCard> customCardLst) {
		this.label = label;
		this.standardCardList = standardCardList;
		this.customCardLst = customCardLst;
	}

	public static final Parcelable.Creator<CardPreferences> CREATOR = new Parcelable.Creator<CardPreferences>() {
		@Override
		public CardPreferences createFromParcel(Parcel in) {
			return new CardPreferences(in);
		}

		@Override
		public CardPreferences[] newArray(int size) {
			return new CardPreferences[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public ArrayList<PreferenceCard> getCustomCardLst() {
		return customCardLst;
	}

	public String getLabel() {
		return label;
	}

	public long getPresetId() {
		return presetId;
	}

	public ArrayList<PreferenceCard> getStandardCardList() {
		return standardCardList;
	}

	/**
	 * Custom cards are looked up by id in the custom list and get a new empty list if absent.
	 * Standard cards with a positive id are looked up in the standard list and fall back to
	 * SUIT_NAMES. Ids of 0 or below go straight to SUIT_NAMES. A found card's own suites list is
	 * returned as is, and may be null, so changing the result changes the stored card.
	 */
	public List<String> getSuitesForCard(Card card) {
		List<String> suits = null;
		if (card.isCustom()) {
			PreferenceCard tCard = CardUtils.findCardById(customCardLst, card.getId());
			if (tCard != null) {
				suits = tCard.getSuites();
			} else {
				suits = new ArrayList<String>();
			}
		} else if (card.getId() > 0) {
			PreferenceCard tCard = CardUtils.findCardById(standardCardList, card.getId());
			if (tCard != null) {
				suits = tCard.getSuites();
			} else {
				suits = SuitNames.SUIT_NAMES;
			}
		} else {
			suits = SuitNames.SUIT_NAMES;
		}

		return suits;
	}

	/**
	 * Replaces the list with a new empty one instead of clearing it, so references obtained
	 * earlier keep their old contents.
	 */
	public void resetCustomCardList() {
		customCardLst = new ArrayList<PreferenceCard>();
	}

	public void resetStandardCardList() {
		standardCardList = new ArrayList<PreferenceCard>();
	}

	public void setCustomCardLst(ArrayList<PreferenceCard> customCardLst) {
		this.customCardLst = customCardLst;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPresetId(long presetId) {
		this.presetId = presetId;
	}

	public void setStandardCardList(ArrayList<PreferenceCard> standardCardList) {
		this.standardCardList = standardCardList;
	}

	/**
	 * Must mirror the Parcel constructor; a null list writes only the 0x00 flag and no list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(presetId);
		dest.writeString(label);
		if (standardCardList == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(standardCardList);
		}
		if (customCardLst == null) {
			dest.writeByte((byte) (0x00));
		} else {
			dest.writeByte((byte) (0x01));
			dest.writeList(customCardLst);
		}
	}
}
