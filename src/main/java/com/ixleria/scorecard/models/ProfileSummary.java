/*
 * Copies a profile's name, email and image URL at construction and keeps the profile itself for
 * later access.
 */
package com.ixleria.scorecard.models;

import org.apache.commons.lang3.StringUtils;

public class ProfileSummary {
	private String firstName;
	private String lastName;
	private String email;
	private String imageUrl;
	private PlayerProfile profile;

	public ProfileSummary(PlayerProfile profile) {
		this.firstName = profile.getFirstName();
		this.lastName = profile.getLastName();
		this.imageUrl = profile.getProfileImageUrl();
		this.email = profile.getEmail();
		this.profile = profile;
	}

	/**
	 * Joins the two parts with one space; a null name part appears as "null".
	 */
	public String getFullName() {
		return getFirstName() + " " + getLastName();
	}

	/**
	 * Returns null for a null or empty stored URL; otherwise it appends the size, so for example
	 * 50 gives "photo.jpg?sz=50".
	 */
	public String getImageUrl(int profileImageSize) {
		String imageUrl = null;
		if (!StringUtils.isEmpty(this.imageUrl)) {
			imageUrl = this.imageUrl + "?sz=" + profileImageSize;
		}
		return imageUrl;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public PlayerProfile getProfile() {
		return profile;
	}

	public String getEmail() {
		return email;
	}
}
