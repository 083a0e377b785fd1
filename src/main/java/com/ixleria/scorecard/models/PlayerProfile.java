/*
 * The signed-in user's profile: name parts, email, user id, image URL and a per-size cache of
 * encoded profile images. It owns a Player; setEmail and clear copy the email into it, and
 * setUserId and updateProfile copy the user id.
 */
package com.ixleria.scorecard.models;

import android.graphics.Bitmap;
import android.os.Build;

import com.google.android.gms.plus.model.people.Person;
import com.ixleria.scorecard.helpers.BitmapUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PlayerProfile {
	public static int PROFILE_IMAGE_SIZE_SMALL = 50;
	public static int PROFILE_IMAGE_SIZE_LARGE = 100;

	private boolean signedIn;
	private String firstName;
	private String lastName;
	private String email;
	private String userId;
	private String fullName;
	private String profileImageUrl;
	private Player player;
	private Map<Integer, CachedImage> profileImageCache;

	/**
	 * The default Player is named after the device model and gets a random unique id.
	 */
	public PlayerProfile() {
		player = new Player(Build.MODEL);
		profileImageCache = new HashMap<Integer, CachedImage>();
	}

	/**
	 * Converts the bitmap to bytes once and stores it under its size key, replacing any earlier
	 * entry for that size.
	 */
	public void cacheProfileImage(int size, Bitmap profileImage) {
		byte[] data = BitmapUtils.toByteArray(profileImage);
		CachedImage image = new CachedImage(data);
		profileImageCache.put(size, image);
	}

	/**
	 * Resets the cache, the name parts, the URL and the email to empty, and pushes the empty email
	 * into the player. signedIn, userId, fullName and the player's identity are left as they were.
	 */
	public void clear() {
		profileImageCache = new HashMap<Integer, CachedImage>();
		firstName = "";
		lastName = "";
		profileImageUrl = "";
		email = "";
		player.setEmail(email);

	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getLastName() {
		return lastName;
	}

	public Player getPlayer() {
		return player;
	}

	public Map<Integer, CachedImage> getProfileImageCache() {
		return profileImageCache;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public void setEmail(String email) {
		this.email = email;
		this.player.setEmail(email);
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public void setProfileImageCache(Map<Integer, CachedImage> profileImageCache) {
		this.profileImageCache = profileImageCache;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		this.player.setUserId(userId);
	}

	/**
	 * The email is stored even when person is null, and only the profile's copy of it changes, not
	 * the player's. Any query string is cut from the image URL, so "photo.jpg?sz=50" becomes
	 * "photo.jpg".
	 */
	public void updateProfile(Person person, String email) {
		this.email = email;
		if (person != null) {
			this.firstName = person.getName().getGivenName();
			this.lastName = person.getName().getFamilyName();
			this.fullName = firstName + " " + lastName;
			this.userId = person.getId();
			if (person.getImage().hasUrl()) {
				this.profileImageUrl = StringUtils.substringBefore(person.getImage().getUrl(), "?");
			}
			this.player.setUserId(userId);
		}

	}
}
