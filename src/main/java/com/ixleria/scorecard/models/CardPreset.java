/*
 * A labeled, selectable preset that owns one CardPreferences. Constructors that build fresh
 * preferences pass in the preset's label and id, and setId keeps the preferences' preset id in
 * step. The preferences travel in the parcel through writeValue and readValue.
 */
package com.ixleria.scorecard.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CardPreset implements Parcelable {
	private CardPreferences cardPreferences;
	private String label;
	private long id;
	private boolean selected;

	protected CardPreset(Parcel in) {
		id = in.readLong();
		label = in.readString();
		cardPreferences = (CardPreferences) in.readValue(CardPreferences.class.getClassLoader());
		selected = in.readByte() != 0;
	}

	public CardPreset(String label, long id) {
		this.id = id;
		this.label = label;
		// Set the card preference preset id
		cardPreferences = new CardPreferences(this.label, id);
	}

	/**
	 * The id is still its default 0 here, so the new preferences carry preset id 0 until setId is
	 * called.
	 */
	public CardPreset(String label) {
		this.label = label;
		cardPreferences = new CardPreferences(this.label, id);
	}

	public CardPreset(String label, CardPreferences cardPreferences) {
		this.label = label;
		this.cardPreferences = cardPreferences;
	}

	public CardPreset() {

	}

	public static final Parcelable.Creator<CardPreset> CREATOR = new Parcelable.Creator<CardPreset>() {
		@Override
		public CardPreset createFromParcel(Parcel in) {
			return new CardPreset(in);
		}

		@Override
		public CardPreset[] newArray(int size) {
			return new CardPreset[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public CardPreferences getCardPreferences() {
		return cardPreferences;
	}

	public long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setCardPreferences(CardPreferences cardPreferences) {
		this.cardPreferences = cardPreferences;
	}

	/**
	 * Requires cardPreferences to be non-null, which the no-arg constructor does not provide.
	 */
	public void setId(long id) {
		this.id = id;
		cardPreferences.setPresetId(this.id);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The order must match the Parcel constructor: id, label, preferences, then selected as one
	 * byte.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(label);
		dest.writeValue(cardPreferences);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
}
