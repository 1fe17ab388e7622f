/*
 * Drives HomeActivity under Robolectric and checks the grid it builds from the seeded categories,
 * a tile view on its own, the restart step of Txtm8Application and the favorites menu item. Tiles
 * are found through AppTestBase.tile, three to a row, and drawables are matched by the resource
 * they were created from.
 */
package com.velrenix.android.txtm8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.view.HomeIconView;
import com.velrenix.android.txtm8.view.SlideShowWidget;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void launchShowsTheSplashThenOneTilePerCategoryWithItsNewCount() throws Exception {
		seed();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Right after setup the splash is showing, so the grid's container is not in the layout
		// yet; it appears only after the 2000 ms idle and the first update.
		assertNull(home.findViewById(R.id.container));
		idle(2000);
		awaitUpdate(1);
		ViewGroup container = (ViewGroup) home.findViewById(R.id.container);
		// Four categories at three a row make two rows, and the first row is full.
		assertEquals(2, container.getChildCount());
		assertEquals(3, ((ViewGroup) container.getChildAt(0)).getChildCount());
		// Love's badge reads 2 because new texts 2 and 4 sit in its subcategories 11 and 12.
		// Backgrounds alternate by index: bg_even for 0, bg_odd for 1 and 3.
		assertTile(tile(home, 0), "Love", R.drawable.love, R.drawable.bg_even, "2");
		assertTile(tile(home, 1), "Friendship", R.drawable.friendship, R.drawable.bg_odd, null);
		View other = tile(home, 3);
		// Seed gives Other the icon None.png, and the test expects the tile to have no icon
		// drawable while its background still follows the odd index.
		assertNull(((ImageView) other.findViewById(R.id.imgIcon)).getDrawable());
		assertEquals(R.drawable.bg_odd, resId(((ImageView) other.findViewById(R.id.imgBg)).getDrawable()));
	}

	private static void assertTile(View tile, String name, int icon, int bg, String count) {
		TextView txtName = (TextView) tile.findViewById(R.id.txtName);
		assertEquals(name, txtName.getText().toString());
		// Text size in pixels divided by scaledDensity gives sp back, so the name is expected at
		// 11 sp on any density.
		assertEquals(11, txtName.getTextSize() / tile.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals(icon, resId(((ImageView) tile.findViewById(R.id.imgIcon)).getDrawable()));
		assertEquals(bg, resId(((ImageView) tile.findViewById(R.id.imgBg)).getDrawable()));
		TextView badge = (TextView) tile.findViewById(R.id.txtCount);
		// A null count means the category has no new texts, so the badge is expected to be hidden
		// rather than to show 0.
		assertEquals(count == null ? View.INVISIBLE : View.VISIBLE, badge.getVisibility());
		if (count != null) {
			assertEquals(count, badge.getText().toString());
		}
	}

	@Test
	public void tileDeclaredWithABackgroundShowsIt() {
		HomeIconView tile = new HomeIconView(app, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.background, "@drawable/bg_odd").build());
		assertEquals(R.drawable.bg_odd, resId(((ImageView) tile.findViewById(R.id.imgBg)).getDrawable()));
	}

	@Test
	public void restartKeepsTheDatabaseAndMarksAllTextsRead() {
		// Running the application's onCreate a second time keeps all 5 seeded texts but clears
		// every isNew flag.
		seed();
		((Txtm8Application) app).onCreate();
		DatabaseAdapter db = DatabaseAdapter.getInstance(app);
		assertEquals(5, db.getTextCount(null, null));
		assertEquals(0, db.getTextCount("SELECT COUNT(*) FROM Txts WHERE isNew=?", new String[] { "1" }));
	}

	@Test
	public void menuOpensTheFavorites() throws Exception {
		seed();
		HomeActivity home = launchHome().get();
		// Only text 1 is a favourite, so the TxtActivity that the menu item opens has a single
		// page reading one.
		shadowOf(home).clickMenuItem(R.id.menu_favorites);
		TxtActivity favorites = next(home, TxtActivity.class).get();
		TxtActivity.TxtAdapter adapter = (TxtActivity.TxtAdapter)
				((SlideShowWidget) favorites.findViewById(R.id.pagerMain)).getAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("one", adapter.getText(0).getTxt());
	}
}
