/*
 * Exercises TxtActivity's pager of texts. It covers the order of new texts, marking texts read on
 * leaving, the favourite star, the empty favorites page, the share intent, the timed slideshow,
 * wrapping prev and next, and a navigation bar that hides itself. Pages are looked up by the text
 * they show rather than by child index. Timing runs on Robolectric's main looper through idle.
 */
package com.velrenix.android.txtm8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.view.SlideShowWidget;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TxtActivityTest extends AppTestBase {

	@Test
	public void subcategoryShowsNewTextsFirstAndLeavingMarksThemRead() throws Exception {
		seed();
		ActivityController<HomeActivity> home = launchHome();
		tile(home.get(), 0).performClick();
		// Each screen is paused as the next one opens and resumed on return, as Android would do,
		// so the later resume calls are what refresh the counts.
		home.pause();
		ActivityController<SubCatListActivity> list = next(home.get(), SubCatListActivity.class);
		ListView listView = (ListView) list.get().findViewById(android.R.id.list);
		listView.getChildAt(1).performClick();
		list.pause();
		ActivityController<TxtActivity> txt = next(list.get(), TxtActivity.class);
		SlideShowWidget pager = pager(txt.get());
		TxtActivity.TxtAdapter adapter = (TxtActivity.TxtAdapter) pager.getAdapter();
		// Romantic holds texts 1, 2 and 3, and only text 2 is new, so two comes first and one
		// comes second.
		assertEquals("two", adapter.getText(0).getTxt());
		assertEquals("one", adapter.getText(1).getTxt());
		// Only the new text's page gets the txt_new_bg background; the other pages have none.
		assertEquals(R.drawable.txt_new_bg, resId(page(pager, "two").findViewById(R.id.scrollContainer).getBackground()));
		assertNull(page(pager, "one").findViewById(R.id.scrollContainer).getBackground());

		// Leaving TxtActivity marks its texts read. Back on the list, Romantic still counts 3 but
		// its count background turns plain. Love's badge drops from 2 to 1, leaving only text 4 in
		// Missing as new; idle(0) lets posted work run first.
		txt.pause();
		list.resume();
		idle(0);
		SubCatListActivityTest.assertRow(listView.getChildAt(1), "Romantic", "3",
				R.drawable.list_item_top_bg, R.drawable.count_bg);
		home.resume();
		assertEquals("1", ((TextView) tile(home.get(), 0).findViewById(R.id.txtCount)).getText().toString());
	}

	@Test
	public void starTogglesAndStoresTheFavorite() {
		seed();
		SlideShowWidget pager = pager(openTxts(11).get());
		// Text 1 is a favourite and shows fav_title; text 2 is not and shows fav_not.
		assertEquals(R.drawable.fav_title, resId(((ImageButton) page(pager, "one").findViewById(R.id.btnFav)).getDrawable()));
		ImageButton star = (ImageButton) page(pager, "two").findViewById(R.id.btnFav);
		assertEquals(R.drawable.fav_not, resId(star.getDrawable()));
		star.performClick();
		assertEquals(R.drawable.fav_title, resId(star.getDrawable()));
		// Text 1 was already stored as a favourite, so starring text 2 makes 2 favourites, and a
		// second click brings the count back to 1.
		assertEquals(2, favoriteCount());
		star.performClick();
		assertEquals(R.drawable.fav_not, resId(star.getDrawable()));
		assertEquals(1, favoriteCount());
	}

	private int favoriteCount() {
		return DatabaseAdapter.getInstance(app).getTextCount("SELECT COUNT(*) FROM Txts WHERE isFavorite=?", new String[] { "1" });
	}

	@Test
	public void favoritesWithNoneShowOnePageSayingSo() {
		// With no favourites seeded, the pager still has one page, which holds a message instead
		// of a text.
		SlideShowWidget pager = pager(openTxts(Constants.DEFAULT_FAVORITES_ID).get());
		assertEquals(1, pager.getAdapter().getCount());
		View page = page(pager, "No texts in Favorites yet.");
		// The message page hides its star, since it has no text to mark.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btnFav).getVisibility());
	}

	@Test
	public void shareSendsTheCurrentPagesText() throws Exception {
		seed();
		TxtActivity txt = openTxts(11).get();
		// Page 1 shows text one, so the share intent built for share_history.xml carries one as
		// its text and the subcategory name Romantic as its subject. ActionBarSherlock's
		// ActivityChooserModel is reached through reflection.
		pager(txt).setCurrentItem(1);
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		Method getIntent = model.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(get.invoke(null, txt, "share_history.xml"));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Romantic", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("one", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void playAdvancesEveryThreeSecondsUntilTheLastPage() {
		seed();
		TxtActivity txt = openTxts(11).get();
		SlideShowWidget pager = pager(txt);
		ImageButton play = (ImageButton) txt.findViewById(R.id.btnPlay);
		// After play, the first step comes on the next idle and later steps come every 3000 ms. On
		// page 2, the last of three, the next tick stops the show and the button turns back to the
		// play icon.
		play.performClick();
		assertEquals(R.drawable.navpause, resId(play.getDrawable()));
		idle(0);
		assertEquals(1, pager.getCurrentItem());
		idle(3000);
		assertEquals(2, pager.getCurrentItem());
		idle(3000);
		assertFalse(pager.isPlaying());
		assertEquals(R.drawable.navplay, resId(play.getDrawable()));
	}

	@Test
	public void pauseStopsTheShowAndPrevAndNextWrapAround() {
		seed();
		TxtActivity txt = openTxts(11).get();
		SlideShowWidget pager = pager(txt);
		ImageButton play = (ImageButton) txt.findViewById(R.id.btnPlay);
		play.performClick();
		idle(0);
		// The second click pauses the show, so the pager is still on page 1 after 3000 ms. With
		// three pages, next from 1 goes to 2 and then wraps to 0, and prev from 0 wraps to 2.
		play.performClick();
		assertEquals(R.drawable.navplay, resId(play.getDrawable()));
		idle(3000);
		assertEquals(1, pager.getCurrentItem());
		View next = txt.findViewById(R.id.btnNext);
		next.performClick();
		next.performClick();
		assertEquals(0, pager.getCurrentItem());
		txt.findViewById(R.id.btnPrev).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void navigationHidesAfterFiveSecondsAndATapBringsItBack() {
		seed();
		TxtActivity txt = openTxts(11).get();
		View nav = txt.findViewById(R.id.lytNav);
		assertEquals(View.VISIBLE, nav.getVisibility());
		// Idling 5400 ms passes the five seconds after which the navigation bar is expected to be
		// hidden.
		idle(5400);
		assertEquals(View.INVISIBLE, nav.getVisibility());
		View pager = pager(txt);
		float x = pager.getWidth() / 2f;
		float y = pager.getHeight() * 0.8f;
		long now = SystemClock.uptimeMillis();
		// A tap is a down event and an up event 50 ms apart at the same point, 80% of the way down
		// the pager. Then 400 ms of idle lets the bar come back.
		txt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		txt.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(400);
		assertEquals(View.VISIBLE, nav.getVisibility());
	}

	private static SlideShowWidget pager(TxtActivity txt) {
		return (SlideShowWidget) txt.findViewById(R.id.pagerMain);
	}

	/** The pager's page that shows text. */
	private static View page(SlideShowWidget pager, String text) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (text.equals(((TextView) page.findViewById(R.id.txtTxt)).getText().toString())) {
				return page;
			}
		}
		// A missing page throws rather than returning null, so the failure names the text that was
		// looked for.
		throw new AssertionError("No page shows " + text);
	}
}
