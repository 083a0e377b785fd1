/*
 * A Card that also carries its allowed suit names, parceled after the base card fields.
 */
package com.ixleria.scorecard.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PreferenceCard extends Card {
	private List<String> suites;

	/**
	 * super(in) must run first because the suites list sits after the Card fields in the parcel.
	 */
	protected PreferenceCard(Parcel in) {
		super(in);
		suites = new ArrayList<String>();
		in.readStringList(suites);
	}

	public PreferenceCard(String name, List<String> suites, int value, int count) {
		super(name, value, count);
		this.suites = suites;
	}

	/**
	 * Sets only the id; suites stays null.
	 */
	public PreferenceCard(int id) {
		super(id);
	}

	public static final Parcelable.Creator<PreferenceCard> CREATOR = new Parcelable.Creator<PreferenceCard>() {
		@Override
		public PreferenceCard createFromParcel(Parcel in) {
			return new PreferenceCard(in);
		}

		@Override
		public PreferenceCard[] newArray(int size) {
			return new PreferenceCard[size];
		}
	};

	public List<String> getSuites() {
		return suites;
	}

	public void setSuites(List<String> suites) {
		this.suites = suites;
	}

	/**
	 * Appends suites after the base fields, matching the read order in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeStringList(suites);
	}
}
