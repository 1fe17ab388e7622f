/*
 * Holds one subcategory row as Gson reads it from JSON: its own id, the id of the category it
 * belongs to, and its name. AppTestBase.seed builds these from JSON, and
 * DatabaseAdapter.addSubCategories stores them.
 */
package com.velrenix.android.txtm8.model;

import com.google.gson.annotations.SerializedName;

public class SubCategory extends BaseModel {

	/**
	 * These names double as Gson keys below, as in Category.
	 */
	public static final String SUB_ID = "sub_id";
	public static final String MAIN_CAT = "main_cat";
	public static final String SUB_NAME = "sub_name";

	@SerializedName(value=SUB_ID)
	private int subCatId;
	@SerializedName(value=MAIN_CAT)
	private int mainCatId;
	@SerializedName(value=SUB_NAME)
	private String subCatName;

	/**
	 * Gson uses this no-argument constructor to create each instance and then fills the annotated
	 * fields straight from the JSON keys.
	 */
	public SubCategory(){

	}

	public int getSubCatId() {
		return subCatId;
	}

	public void setSubCatId(int subCatId) {
		this.subCatId = subCatId;
	}

	public int getMainCatId() {
		return mainCatId;
	}

	public void setMainCatId(int mainCatId) {
		this.mainCatId = mainCatId;
	}

	public String getSubCatName() {
		return subCatName;
	}

	public void setSubCatName(String subCatName) {
		this.subCatName = subCatName;
	}
}
