/*
 * Wraps one SQLite database opened through DatabaseHelper and turns rows of the Categories,
 * SubCategories and Txts tables into model objects. Callers get the shared instance and pass one
 * of the query constants, with values for its ? placeholders, to the matching list or count
 * method. Every read and update method opens the database itself when the handle is null. The add
 * methods insert a whole list in one transaction but do not open the database, so open() or an
 * earlier read must run first. close() releases the helper and clears the handle so the next read
 * reopens it.
 */
package com.velrenix.android.txtm8.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velrenix.android.txtm8.model.Category;
import com.velrenix.android.txtm8.model.SubCategory;
import com.velrenix.android.txtm8.model.Txt;
import com.velrenix.android.txtm8.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter {

	public static final String SELECT_CATEGORIES_QUERY = "SELECT * FROM Categories";
	public static final String SELECT_SUB_CATEGORIES_FOR_CATEGORY_QUERY = "SELECT * FROM SubCategories WHERE main_cat=?";
	public static final String SELECT_SUB_CATEGORIES_QUERY = "SELECT * FROM SubCategories";
	public static final String SELECT_TEXTS_QUERY = "SELECT * FROM Txts";
	/**
	 * Unread texts come first because isNew 1 sorts before 0 in descending order, and ties within
	 * each group fall back to _id order.
	 */
	public static final String SELECT_TEXTS_FOR_SUB_CATEGORY_QUERY = "SELECT * FROM Txts where sub_cat=? ORDER BY isNew DESC, _id";
	public static final String SELECT_CATEGORIES_BY_ID_QUERY = "SELECT * FROM Categories WHERE cat_id=?";
	public static final String SELECT_SUB_CATEGORY_FOR_ID_QUERY = "SELECT * FROM SubCategories WHERE sub_id=?";
	public static final String SELECT_TEXT_FOR_ID_QUERY = "SELECT * FROM Txts where _id=?";
	public static final String SELECT_TEXTS_NEW_FOR_SUB_CATEGORY = "SELECT Txts.* FROM Txts INNER JOIN SubCategories on Txts.sub_cat=SubCategories.sub_id WHERE Txts.isNew=1 AND SubCategories.sub_id=?";
	/**
	 * Same join as the query above, but it filters on the parent category through
	 * SubCategories.main_cat, so it gathers unread texts across all of that category's
	 * subcategories.
	 */
	public static final String SELECT_TEXTS_NEW_FOR_CATEGORY = "SELECT Txts.* FROM Txts INNER JOIN SubCategories on Txts.sub_cat=SubCategories.sub_id WHERE Txts.isNew=1 AND SubCategories.main_cat=?";
	public static final String SELECT_TEXTS_FAVORITES = "SELECT * FROM Txts where isFavorite=1";
	public static final String COUNT_TEXTS_NEW_FOR_SUB_CATEGORY = "SELECT COUNT(*) FROM Txts INNER JOIN SubCategories on Txts.sub_cat=SubCategories.sub_id WHERE Txts.isNew=1 AND SubCategories.sub_id=?";

	public static final String COUNT_TEXTS_FOR_SUB_CATEGORY_QUERY = "SELECT COUNT(*) FROM Txts where sub_cat=?";
	public static final String COUNT_TEXTS_QUERY = "SELECT COUNT(*) FROM Txts";

	private Context mContext;
	/**
	 * Holds one shared adapter, so the Context given on the first getInstance call is kept for as
	 * long as the instance lives.
	 */
	private static DatabaseAdapter instance;

	private DatabaseHelper dbHelper;

	private SQLiteDatabase database;

	private LogUtil logger = LogUtil.getLogger();

	private DatabaseAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the first instance; the check is not
	 * synchronized.
	 */
	public static DatabaseAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseAdapter(context);
		}
		return instance;
	}

	/**
	 * Builds a fresh helper on each call and stores its readable database, then returns this so a
	 * call can be chained, as in getInstance(ctx).open().
	 */
	public DatabaseAdapter open() throws SQLException {
		dbHelper = new DatabaseHelper(mContext);
		database = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * dbHelper is set only by open(), so close() needs an earlier open or lazy read; clearing
	 * database makes the null checks in the read methods reopen it.
	 */
	public void close() {
		dbHelper.close();
		database = null;
	}

	/**
	 * A null or blank query falls back to all categories. selectionArgs fill the ? marks in order,
	 * for example {"3"} with SELECT_CATEGORIES_BY_ID_QUERY selects cat_id 3.
	 */
	public List<Category> getCategoryList(String inStrQuery,
			String[] selectionArgs) {
		ArrayList<Category> catList = new ArrayList<Category>();

		String strQuery = inStrQuery;

		if (inStrQuery == null || inStrQuery.trim().length() == 0) {
			strQuery = SELECT_CATEGORIES_QUERY;
		}
		if (database == null) {
			open();
		}
		logger.info("Executing query:" + strQuery);

		Cursor cursor = database.rawQuery(strQuery, selectionArgs);
		logger.info("Result count:" + cursor.getCount());
		try {

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Category cat = new Category();
				// Columns are looked up by name, so any query passed in must return cat_id,
				// cat_name, cat_home_icon and cat_title_icon.
				cat.setCatId(cursor.getInt(cursor
						.getColumnIndex("cat_id")));
				cat.setCatName(cursor.getString(cursor
						.getColumnIndex("cat_name")));
				cat.setCatHomeIcon(cursor.getString(cursor
						.getColumnIndex("cat_home_icon")));
				cat.setCatTitleIcon(cursor.getString(cursor
						.getColumnIndex("cat_title_icon")));
				catList.add(cat);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return catList;
	}

	/**
	 * Works like getCategoryList; passing {"2"} with SELECT_SUB_CATEGORIES_FOR_CATEGORY_QUERY
	 * lists the subcategories whose main_cat is 2.
	 */
	public List<SubCategory> getSubCategoryList(String inStrQuery,
			String[] selectionArgs) {
		ArrayList<SubCategory> subCatList = new ArrayList<SubCategory>();
		String strQuery = inStrQuery;

		if (inStrQuery == null || inStrQuery.trim().length() == 0) {
			strQuery = SELECT_SUB_CATEGORIES_QUERY;
		}
		if (database == null) {
			open();
		}
		logger.info("Executing query:" + strQuery);

		Cursor cursor = database.rawQuery(strQuery, selectionArgs);
		logger.info("Result count:" + cursor.getCount());
		try {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SubCategory subCat = new SubCategory();
				subCat.setSubCatId(cursor.getInt(cursor
						.getColumnIndex("sub_id")));
				subCat.setMainCatId(cursor.getInt(cursor
						.getColumnIndex("main_cat")));
				subCat.setSubCatName(cursor.getString(cursor
						.getColumnIndex("sub_name")));
				subCatList.add(subCat);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return subCatList;
	}

	/**
	 * The query must return every Txts column read below, which is why the join queries select
	 * Txts.* rather than columns from both tables.
	 */
	public List<Txt> getTextList(String inStrQuery, String[] selectionArgs) {
		ArrayList<Txt> txtList = new ArrayList<Txt>();
		String strQuery = inStrQuery;

		if (inStrQuery == null || inStrQuery.trim().length() == 0) {
			strQuery = SELECT_TEXTS_QUERY;
		}
		if (database == null) {
			open();
		}
		logger.info("Executing query:" + strQuery);

		Cursor cursor = database.rawQuery(strQuery, selectionArgs);
		logger.info("Result count:" + cursor.getCount());
		try {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Txt txt = new Txt();
				txt.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				txt.setTxtId(cursor.getInt(cursor
						.getColumnIndex("txt_id")));
				txt.setSubCat(cursor.getInt(cursor
						.getColumnIndex("sub_cat")));
				txt.setTxt(cursor.getString(cursor.getColumnIndex("txt")));
				int isFavorite = cursor.getInt(cursor
						.getColumnIndex("isFavorite"));
				// Flags are stored as integers, and any value above zero maps to true.
				txt.setFavorite(isFavorite > 0);
				int isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
				txt.setNew(isNew > 0);

				txtList.add(txt);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return txtList;
	}

	/**
	 * Expects a COUNT(*) query and reads the first column of the first row; a null or blank query
	 * counts all texts.
	 */
	public int getTextCount(String inStrQuery, String[] selectionArgs) {

		String strQuery = inStrQuery;

		if (inStrQuery == null || inStrQuery.trim().length() == 0) {
			strQuery = COUNT_TEXTS_QUERY;
		}
		if (database == null) {
			open();
		}
		logger.info("Executing query:" + strQuery);

		Cursor cursor = database.rawQuery(strQuery, selectionArgs);
		logger.info("Result count:" + cursor.getCount());
		try {

			cursor.moveToFirst();
			// The value is read before the finally block closes the cursor, so returning from
			// inside try is fine.
			return cursor.getInt(0);

		} finally {
			cursor.close();
		}

	}

	/**
	 * Writes only isFavorite and matches the row by its _id key, not by txt_id, so changes to
	 * other fields of txt are not saved.
	 */
	public void updateTxt(Txt txt) {
		ContentValues values = new ContentValues();
		// ContentValues stores the boolean as 1 or 0, which is what SELECT_TEXTS_FAVORITES
		// compares against.
		values.put("isFavorite", txt.isFavorite());
		String[] whereArgs = { txt.getId() + "" };
		if (database == null) {
			open();
		}
		int rows = database.update("Txts", values,
				"_id=?", whereArgs);
		logger.info("Updated " + rows + " rows");
	}

	/**
	 * No _id is supplied, so each row gets the key SQLite assigns on insert.
	 */
	public void addTxts(List<Txt> txtList) {

		try {

			database.beginTransaction();
			for (Txt txt : txtList) {
				ContentValues values = new ContentValues();
				values.put("txt_id", txt.getTxtId());
				values.put("sub_cat", txt.getSubCat());
				values.put("txt", txt.getTxt());
				values.put("isNew", txt.isNew());
				values.put("isFavorite", txt.isFavorite());
				// SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so
				// such a row is skipped while the rest of the batch still commits.
				database.insert("Txts", null, values);

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// not marked successful, so the inserts are rolled back
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Needs an open database; an exception part way through rolls back every category in the list
	 * and is not passed to the caller.
	 */
	public void addCategories(List<Category> catList) {
		try {

			database.beginTransaction();
			for (Category cat : catList) {
				ContentValues values = new ContentValues();
				values.put("cat_id", cat.getCatId());
				values.put("cat_name", cat.getCatName());
				values.put("cat_home_icon", cat.getCatHomeIcon());
				values.put("cat_title_icon", cat.getCatTitleIcon());

				database.insert("Categories", null,
						values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// not marked successful, so the inserts are rolled back
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Same transaction rule as addCategories, applied to the SubCategories table.
	 */
	public void addSubCategories(List<SubCategory> subCatList) {
		try {

			database.beginTransaction();
			for (SubCategory subCat : subCatList) {
				ContentValues values = new ContentValues();
				values.put("sub_id", subCat.getSubCatId());
				values.put("sub_name", subCat.getSubCatName());
				values.put("main_cat", subCat.getMainCatId());

				database.insert("SubCategories", null,
						values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// not marked successful, so the inserts are rolled back
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Clears isNew on every text whose flag is currently 1, across all subcategories.
	 */
	public void markAllTxtsRead() {
		ContentValues values = new ContentValues();
		values.put("isNew", 0);
		String[] whereArgs = { "1" };
		if (database == null) {
			open();
		}
		int rows = database.update("Txts", values,
				"isNew=?", whereArgs);
		logger.info("Updated " + rows + " rows");
	}

	/**
	 * Sets isNew to 0 for every text in the given subcategory, whatever its current value, so the
	 * count from COUNT_TEXTS_NEW_FOR_SUB_CATEGORY then drops to zero.
	 */
	public void markTxtsReadForSubcat(SubCategory subCat) {
		ContentValues values = new ContentValues();
		values.put("isNew", 0);
		String[] whereArgs = { subCat.getSubCatId() + "" };
		if (database == null) {
			open();
		}
		int rows = database.update("Txts", values,
				"sub_cat=?", whereArgs);
		logger.info("Updated " + rows + " rows");
	}
}
