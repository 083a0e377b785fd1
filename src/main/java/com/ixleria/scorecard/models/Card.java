/*
 * A scored card with name, type, value, count, id and a custom flag. It is parceled field by field
 * and copied through clone, and its score is count times value.
 */
package com.ixleria.scorecard.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable {
	private String name;
	private String cardType;
	private int value;
	private int count;
	private int id;
	private boolean custom;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; the custom flag is one
	 * byte, and any nonzero value means true.
	 */
	protected Card(Parcel in) {
		name = in.readString();
		cardType = in.readString();
		value = in.readInt();
		count = in.readInt();
		id = in.readInt();
		custom = in.readByte() != 0;
	}

	/**
	 * Leaves cardType null, id 0 and custom false.
	 */
	public Card(String name, int value, int count) {
		this.name = name;
		this.value = value;
		this.count = count;
	}

	/**
	 * Leaves value, count and id at 0.
	 */
	public Card(String name, String cardType) {
		this.name = name;
		this.cardType = cardType;
	}

	public Card() {

	}

	public Card(int id) {
		this.id = id;
	}

	public static final Creator<Card> CREATOR = new Creator<Card>() {
		@Override
		public Card createFromParcel(Parcel in) {
			return new Card(in);
		}

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};

	/**
	 * Multiplies in int, so overflow wraps; for example, count 3 and value 5 give 15.
	 */
	public int calculateScore() {
		return count * value;
	}

	/**
	 * Same as clone(true), so the count is kept. The copy is built with new Card(), so it is
	 * always a plain Card, even when called on a subclass.
	 */
	@Override
	public Card clone() {
		return clone(true);
	}

	/**
	 * Copies every field; with copyCount false, the copy's count stays at the int default of 0.
	 */
	public Card clone(boolean copyCount) {
		Card copy = new Card();
		copy.setCustom(custom);
		copy.setName(name);
		copy.setCardType(cardType);
		copy.setId(id);
		copy.setValue(value);
		if (copyCount) {
			copy.setCount(count);
		}
		return copy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCardType() {
		return cardType;
	}

	public int getCount() {
		return count;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCardType(String type) {
		this.cardType = type;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * The field order here must match the Parcel constructor; PreferenceCard appends its own
	 * fields after calling this.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(cardType);
		dest.writeInt(value);
		dest.writeInt(count);
		dest.writeInt(id);
		dest.writeByte((byte) (custom ? 1 : 0));
	}
}
