/*
 * Checks DatabaseHelper.copyTableFromDatabase and DatabaseAdapter.addTxts on the app's database,
 * counting rows with getTextCount given a query of its own. AppTestBase drops the adapter
 * singleton after each test, so every test opens its own database.
 */
package com.velrenix.android.txtm8;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.db.DatabaseHelper;
import com.velrenix.android.txtm8.model.Txt;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class DatabaseTest extends AppTestBase {

	@Test
	public void copyTableCreatesItThenAppendsItsRows() {
		// Builds a second SQLite file in the cache directory holding two rows, one with a NULL
		// name, so the copy has to carry null values too.
		SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(otherFile(), null);
		other.execSQL("CREATE TABLE Extra(id INTEGER, name TEXT)");
		other.execSQL("INSERT INTO Extra VALUES (?, ?)", new Object[] { 1, "a" });
		other.execSQL("INSERT INTO Extra VALUES (?, ?)", new Object[] { 2, null });
		other.close();
		DatabaseHelper helper = new DatabaseHelper(app);
		// Copying twice checks that the second call appends to the table the first call created: 2
		// rows each time gives 4, and name a appears twice.
		helper.copyTableFromDatabase(otherFile().getPath(), "Extra");
		helper.copyTableFromDatabase(otherFile().getPath(), "Extra");
		DatabaseAdapter db = DatabaseAdapter.getInstance(app);
		assertEquals(4, db.getTextCount("SELECT COUNT(*) FROM Extra", null));
		assertEquals(2, db.getTextCount("SELECT COUNT(*) FROM Extra WHERE name=?", new String[] { "a" }));
	}

	@Test
	public void copyingATableTheFileLacksCreatesNothing() {
		// An empty database file: asking for a table it lacks must leave no table of that name in
		// sqlite_master.
		SQLiteDatabase.openOrCreateDatabase(otherFile(), null).close();
		new DatabaseHelper(app).copyTableFromDatabase(otherFile().getPath(), "Extra");
		assertEquals(0, DatabaseAdapter.getInstance(app).getTextCount(
				"SELECT COUNT(*) FROM sqlite_master WHERE name=?", new String[] { "Extra" }));
	}

	@Test
	public void aTextSentAgainIsRefusedWhileNewOnesAreStored() {
		seed();
		DatabaseAdapter db = DatabaseAdapter.getInstance(app);
		db.addTxts(Arrays.asList(new Gson().fromJson(
				"[{txt_id:1,sub_id:11,txt:again},{txt_id:9,sub_id:11,txt:nine}]", Txt[].class)));
		// With a null query getTextCount counts all texts: the 5 seeded ones plus text 9 give 6,
		// so the repeated txt_id 1 added no row and didn't change the old one.
		assertEquals(6, db.getTextCount(null, null));
		assertEquals(0, db.getTextCount("SELECT COUNT(*) FROM Txts WHERE txt=?", new String[] { "again" }));
	}

	private File otherFile() {
		return new File(app.getCacheDir(), "other.sqlite");
	}
}
