/*
 * Runs the update that HomeActivity's launch starts against WebServiceStub and checks what is
 * stored, the toast, the redrawn grid, the kept timestamp, the five-minute guard and a failed
 * call. awaitUpdate and updateBroadcasts count BROADCAST_UPDATE intents, one for each finished
 * update.
 */
package com.velrenix.android.txtm8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrenix.android.txtm8.db.DatabaseAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestBase {

	@Test
	public void launchStoresWhatTheServiceSendsAndRedrawsTheGrid() throws Exception {
		startServer();
		HomeActivity home = launchHome().get();
		DatabaseAdapter db = DatabaseAdapter.getInstance(app);
		// On the first call every row in the data file arrives new: 15 texts, 3 categories and 7
		// subcategories, reported in one toast. The first tile's badge shows 7 of those texts.
		assertEquals(15, db.getTextCount("SELECT COUNT(*) FROM Txts WHERE isNew=?", new String[] { "1" }));
		assertEquals(3, db.getCategoryList(null, null).size());
		assertEquals(7, db.getSubCategoryList(null, null).size());
		assertEquals("15 new texts. 3 new categories. 7 new subcategories. All added!",
				ShadowToast.getTextOfLatestToast());
		ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.container)).getChildAt(0);
		assertEquals(3, row.getChildCount());
		assertEquals("7", ((TextView) row.getChildAt(0).findViewById(R.id.txtCount)).getText().toString());
		// The stamp the service sent back is kept under timestamp and is sent with the next
		// request.
		assertEquals("20130301120000", prefs().getString("timestamp", null));

		// Five minutes on, the kept stamp is sent, so nothing comes twice and no toast shows.
		prefs().edit().putLong(Constants.LAST_UPDATE_TIMESTAMP, 0).commit();
		service.updateTxts();
		awaitUpdate(2);
		// There is still only one toast and 15 texts in all, because the second answer holds no
		// rows.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(15, db.getTextCount(null, null));
	}

	@Test
	public void noSecondUpdateWithinFiveMinutes() throws Exception {
		startServer();
		launchHome();
		// LAST_UPDATE_TIMESTAMP is left as the launch set it, so this call is refused. The sleep
		// and idle give any update time to broadcast, and the count stays 1.
		service.updateTxts();
		Thread.sleep(500);
		idle(0);
		assertEquals(1, updateBroadcasts());
	}

	@Test
	public void failedCallShowsNoToastStoresNothingAndStillBroadcasts() throws Exception {
		// No server is started, so the call fails. The update still broadcasts, as awaitUpdate(1)
		// in launchHome shows, but it stores nothing and keeps no timestamp.
		launchHome();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, DatabaseAdapter.getInstance(app).getCategoryList(null, null).size());
		assertFalse(prefs().contains("timestamp"));
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(Constants.PREF_FILE, 0);
	}
}
