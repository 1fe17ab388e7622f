package com.velrenix.android.txtm8.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrenix.android.txtm8.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a database shipped as an asset. onCreate and onUpgrade do nothing because the schema
 * comes from the copied file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	LogUtil logger = LogUtil.getLogger();

	private static String DB_PATH = null;

	private static final String DB_NAME = "txtm8.sqlite";

	private SQLiteDatabase txtDatabase;

	private static final int CHUNK_SIZE = 1024;

	private final Context mContext;

	/**
	 * Since onUpgrade is empty, raising this number would change no schema.
	 */
	private static int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Static and overwritten on every construction; checkDataBase and copyDataBase use
		// whatever path was set last.
		DB_PATH = context.getDatabasePath(DB_NAME).toString();
		logger.info("DB Path is: " + DB_PATH);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Copies only when the file is missing. An existing file is never replaced, so a changed asset
	 * never reaches an existing install.
	 */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (!dbExist) {
			// By calling this method an empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			SQLiteDatabase db = this.getReadableDatabase();
			// Closed before the copy so no open handle refers to the file being overwritten.
			db.close();

			try {

				copyDataBase();

			} catch (IOException e) {

				// Turned into an unchecked Error, so callers cannot handle it as an IOException.
				throw new Error("Error copying database");

			} finally {
				db.close();
			}

		}

	}

	private boolean checkDataBase() {

		File dbFile = new File(DB_PATH);
		return dbFile.exists();
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH;

		OutputStream myOutput = null;
		try {
			// Open the empty db as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[CHUNK_SIZE];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		} finally {
			// Close the streams, also when the copy fails
			if (myOutput != null) {
				myOutput.close();
			}
			myInput.close();
		}

	}

	/**
	 * A separate read-write handle from the one SQLiteOpenHelper manages; close() releases both.
	 */
	public void openDataBase() throws SQLException {

		// Open the database
		txtDatabase = SQLiteDatabase.openDatabase(DB_PATH, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		if (txtDatabase != null) {
			txtDatabase.close();

		}
		super.close();
		txtDatabase = null;
	}

	public void copyTableFromDatabase(String dbFileName, String tableName) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(dbFileName, null,
					SQLiteDatabase.OPEN_READONLY);
			Cursor tableCursor = db.rawQuery(
					"SELECT sql from sqlite_master WHERE tbl_name=?",
					new String[] { tableName });
			tableCursor.moveToFirst();
			String createSQL = null;
			// No row means the table is absent from the source. The SELECT below then raises an
			// SQLException, which is logged.
			if (!tableCursor.isAfterLast()) {
				createSQL = tableCursor.getString(0);
				logger.info("Create SQL is ", createSQL);
			}
			tableCursor.close();
			if (txtDatabase == null) {
				openDataBase();
			}
			if(createSQL != null){
				// Fails when the table already exists; the warning is logged and rows are still
				// appended.
				try {
					txtDatabase.execSQL(createSQL);
				} catch (Exception e) {
					logger.warn(e);
				}
			}
			// A table name cannot be a bound parameter, so it is concatenated into the statement.
			Cursor cursor = db.rawQuery("SELECT * from " + tableName, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ContentValues values = new ContentValues();
				int colCount = cursor.getColumnCount();
				for (int i = 0; i < colCount; i++) {
					String colName  =  cursor.getColumnName(i);
					// Values are copied as strings and null columns are left out, so the target's
					// defaults apply to them.
					String colVal = cursor.getString(i);
					if(colVal != null){
						logger.info("copying", colName, colVal);
						values.put(colName, colVal);
					}
				}
				txtDatabase.insert(tableName, null, values);
				cursor.moveToNext();
			}

			cursor.close();

		} catch (SQLException sqle) {

			logger.error(sqle);

		} finally {

			if (db != null) {

				db.close();
				// Also closes txtDatabase, so the next copy reopens it through openDataBase().
				close();

			}
		}
	}

}
