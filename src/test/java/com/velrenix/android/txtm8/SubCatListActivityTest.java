/*
 * Checks SubCatListActivity as it is reached from the home grid. There is one row per subcategory
 * with its text count, a background picked by position and a count background that marks new
 * texts. The action bar shows the category's name and icon. A second test checks that the up arrow
 * finishes both this screen and TxtActivity.
 */
package com.velrenix.android.txtm8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SubCatListActivityTest extends AppTestBase {

	@Test
	public void categoryListsItsSubcategoriesWithTheirCounts() throws Exception {
		seed();
		HomeActivity home = launchHome().get();
		// Tile 0 is Love, category 1, so the list that opens holds Love's three subcategories.
		tile(home, 0).performClick();
		SubCatListActivity list = next(home, SubCatListActivity.class).get();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// Child 0 starts at the list's top edge, and subcategory rows begin at child 1.
		assertEquals(0, listView.getChildAt(0).getTop());
		// Counts include every text, so Romantic has 3 (texts 1, 2 and 3). Romantic and Missing
		// hold new texts 2 and 4 and get count_new_bg, while Anniversary's only text is not new.
		// The first row takes the top background and the last row the bottom one.
		assertRow(listView.getChildAt(1), "Romantic", "3", R.drawable.list_item_top_bg, R.drawable.count_new_bg);
		assertRow(listView.getChildAt(2), "Missing", "1", R.drawable.list_item_bg, R.drawable.count_new_bg);
		assertRow(listView.getChildAt(3), "Anniversary", "1", R.drawable.list_item_bottom_bg, R.drawable.count_bg);
		View title = list.getSupportActionBar().getCustomView();
		assertEquals("Love", ((TextView) title.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(R.drawable.love, resId(((ImageView) title.findViewById(R.id.imgTitle)).getDrawable()));
	}

	static void assertRow(View row, String name, String count, int background, int countBackground) {
		assertEquals(name, ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		TextView txtCount = (TextView) row.findViewById(R.id.txtCount);
		assertEquals(count, txtCount.getText().toString());
		assertEquals(background, resId(row.getBackground()));
		assertEquals(countBackground, resId(txtCount.getBackground()));
	}

	@Test
	public void upArrowReturnsToTheScreenBefore() {
		seed();
		SubCatListActivity list = Robolectric.buildActivity(SubCatListActivity.class,
				new Intent(app, SubCatListActivity.class).putExtra("cat_id", 1)).setup().get();
		assertTrue((list.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertTrue(list.isFinishing());
		// Subcategory 11 opens TxtActivity on Romantic's texts.
		TxtActivity txt = openTxts(11).get();
		shadowOf(txt).clickMenuItem(android.R.id.home);
		assertTrue(txt.isFinishing());
	}
}
