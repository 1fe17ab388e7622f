/*
 * Holds one category record: an id, a name and two icon strings, read and written through plain
 * getters and setters. The string constants name a table and its columns and are also the Gson
 * JSON keys. Each private field therefore maps to the same key in JSON as in storage.
 */
package com.velrenix.android.txtm8.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("serial")
public class Category extends BaseModel{

	public static final String TABLE_NAME = "Categories";
	public static final String CAT_NAME = "cat_name";
	public static final String CAT_HOME_ICON = "cat_home_icon";
	public static final String CAT_TITLE_ICON = "cat_title_icon";
	public static final String CAT_ID = "cat_id";
	
	/**
	 * Gson reads and writes this field under the cat_id key rather than under the Java field name.
	 */
	@SerializedName(value=CAT_ID)
	private int catId;
	@SerializedName(value=CAT_TITLE_ICON)
	private String catTitleIcon;
	@SerializedName(value=CAT_NAME)
	private String catName;
	@SerializedName(value=CAT_HOME_ICON)
	private String catHomeIcon;
	
	public Category(){
		
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getCatTitleIcon() {
		return catTitleIcon;
	}

	public void setCatTitleIcon(String catTitleIcon) {
		this.catTitleIcon = catTitleIcon;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getCatHomeIcon() {
		return catHomeIcon;
	}

	public void setCatHomeIcon(String catHomeIcon) {
		this.catHomeIcon = catHomeIcon;
	}
}
