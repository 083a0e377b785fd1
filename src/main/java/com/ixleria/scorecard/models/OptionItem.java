/*
 * An immutable option entry whose title and description are resolved at construction from string
 * resource ids through the application instance. Its icon is looked up from a drawable resource
 * id.
 */
package com.ixleria.scorecard.models;

import android.graphics.drawable.Drawable;

import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.helpers.UiUtils;

public class OptionItem {
	private String title;
	private String description;
	private int id;
	private boolean checked;
	private boolean checkable;
	private Drawable icon;

	/**
	 * The int title, description and icon are resource ids, not values.
	 */
	public OptionItem(int id, int title, int description, boolean checked, boolean checkable, int icon) {
		initialize(id, title, checked, checkable, description);
		this.icon = UiUtils.getDrawable(icon);
	}
	
	/**
	 * Takes description last, unlike the constructor, and both string lookups need the application
	 * instance to exist already.
	 */
	private void initialize(int id, int title, boolean checked, boolean checkable, int description) {
		this.id = id;
		this.title = TallyApplication.getInstance().getResources().getString(title);
		this.checkable = checkable;
		this.checked = checked;
		this.description = TallyApplication.getInstance().getResources().getString(description);
	    
	    }
	
	public String getTitle() {
		return title;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public boolean isChecked() {
		return checked;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

}
