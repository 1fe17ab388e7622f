/*
 * Holds one text entry: a row id, a text id, a subcategory id, favorite and new flags, and the
 * text itself, with plain getters and setters. The string constants name a table and its columns.
 */
package com.velrenix.android.txtm8.model;

import com.google.gson.annotations.SerializedName;

public class Txt extends BaseModel {

	public static final String TABLE_NAME = "Txts";
	public static final String SUB_CAT = "sub_cat";
	public static final String TXT_ID = "txt_id";
	public static final String ID = "_id";
	public static final String TXT = "txt";
	public static final String IS_NEW = "isNew";
	public static final String IS_FAVORITE = "isFavorite";

	@SerializedName(value=ID)
	private int id;
	@SerializedName(value=TXT_ID)
	private int txtId;
	/**
	 * Gson maps this field to the sub_id key, which differs from the SUB_CAT constant, so the JSON
	 * key and the column name are not the same here.
	 */
	@SerializedName(value="sub_id")
	private int subCat;
	/**
	 * These three fields have no SerializedName, so Gson uses the field names isFavorite, isNew
	 * and txt as keys; they equal the IS_FAVORITE, IS_NEW and TXT constants.
	 */
	private boolean isFavorite; 
	private boolean isNew;
	private String txt;
	
	public Txt() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTxtId() {
		return txtId;
	}

	public void setTxtId(int txtId) {
		this.txtId = txtId;
	}

	public int getSubCat() {
		return subCat;
	}

	public void setSubCat(int subCat) {
		this.subCat = subCat;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
