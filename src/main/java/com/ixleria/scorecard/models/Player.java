/*
 * A named participant identified by a unique id string, with an optional email, user id and join
 * times. Only name, uniqueId and email go into the parcel, so a restored Player has a null userId
 * and null dates.
 */
package com.ixleria.scorecard.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.UUID;

public class Player implements Parcelable {

	private String name;
	private String uniqueId;
	private String email;
	private String userId;
	private Date joinTime;
	private Date joinWithEmailTime;

	protected Player(Parcel in) {
		name = in.readString();
		uniqueId = in.readString();
		email = in.readString();
	}

	public Player(String name, String uniqueId) {
		this.name = name;
		this.uniqueId = uniqueId;
	}

	/**
	 * Generates a random UUID string as the unique id, so two players with the same name stay
	 * distinct.
	 */
	public Player(String name) {
		this.name = name;
		this.uniqueId = UUID.randomUUID().toString();
	}

	/**
	 * Leaves every field null, including uniqueId.
	 */
	public Player() {

	}

	public static final Parcelable.Creator<Player> CREATOR = new Parcelable.Creator<Player>() {
		@Override
		public Player createFromParcel(Parcel in) {
			return new Player(in);
		}

		@Override
		public Player[] newArray(int size) {
			return new Player[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getEmail() {
		return email;
	}

	public Date getJoinTime() {
		return joinTime;
	}

	public Date getJoinWithEmailTime() {
		return joinWithEmailTime;
	}

	public String getName() {
		return name;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * False for a null or zero-length email; an email of only whitespace still counts as present.
	 */
	public boolean hasEmail() {
		return !StringUtils.isEmpty(email);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setJoinTime(Date joinTime) {
		this.joinTime = joinTime;
	}

	public void setJoinWithEmailTime(Date joinWithEmailTime) {
		this.joinWithEmailTime = joinWithEmailTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Writes in the order the Parcel constructor reads: name, uniqueId, email.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(uniqueId);
		dest.writeString(email);
	}
}
