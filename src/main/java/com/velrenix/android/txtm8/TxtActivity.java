/*
 * Shows the texts of one subcategory, or the favorites, as pages in a SlideShowWidget pager, with
 * a bar of previous, play and next buttons that slides in and out. Each change to the bar goes
 * through NavigationHandler: a tap, a button press or onResume either sends a message at once or
 * queues one for NAVIGATION_TIMEOUT, and every message calls toggleNavigation. showNavigation
 * first cancels any pending message, so a burst of taps or presses leaves at most the one it
 * re-arms. The share intent is rebuilt from the current page's Txt on each page change and menu
 * preparation. onPause stops the slideshow, drops pending toggles and marks the subcategory's
 * texts read.
 */
package com.velrenix.android.txtm8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.model.SubCategory;
import com.velrenix.android.txtm8.model.Txt;
import com.velrenix.android.txtm8.util.LogUtil;
import com.velrenix.android.txtm8.view.SlideShowWidget;

import java.lang.ref.WeakReference;
import java.util.List;

public class TxtActivity extends BaseActivity implements SlideShowWidget.SlideShowListener {
	
	/**
	 * Delay in milliseconds before a queued message toggles the bar: a bar shown at time t slides
	 * away at about t + 5000 unless another action re-arms it.
	 */
	public static final int NAVIGATION_TIMEOUT = 5000;
	
	/**
	 * Reaches the activity only through a weak reference, so a delayed message still in the queue
	 * does not hold it strongly; every message toggles the bar whatever its what value.
	 */
	static class NavigationHandler extends Handler {
		
		WeakReference<TxtActivity> txtActivity;
		
		public NavigationHandler(TxtActivity activity) {
			txtActivity = new WeakReference<TxtActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the activity has already been collected, the message is dropped.
			final TxtActivity activity = txtActivity.get();
			if (activity != null) {
				activity.toggleNavigation();
			}
		}
	}
	
	/**
	 * Loads its list once, in the constructor, so texts added later do not appear until a new
	 * adapter is built; with no texts it serves a single placeholder page.
	 */
	static class TxtAdapter extends PagerAdapter {
		
		Context context;
		SubCategory subCat;
		List<Txt> txtList;
		Typeface font;
		
		public TxtAdapter(Context context, SubCategory subCat) {
			this.context = context;
			this.subCat = subCat;
			// A real subcategory binds its id as a string argument to the subcategory query; the
			// favorites id uses the favorites query, which takes no arguments.
			if (subCat.getSubCatId() != Constants.DEFAULT_FAVORITES_ID) {
				txtList = DatabaseAdapter.getInstance(context).getTextList(
						DatabaseAdapter.SELECT_TEXTS_FOR_SUB_CATEGORY_QUERY, 
						new String[]{subCat.getSubCatId()+""});
			} else {
				txtList = DatabaseAdapter.getInstance(context).getTextList(
						DatabaseAdapter.SELECT_TEXTS_FAVORITES, 
						null);
			}
			// One font is loaded per adapter and shared by every page it inflates.
			font = Typeface.createFromAsset(context.getAssets(), "ArialRoundedMTBold.ttf");
			
		}

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object view) {
	        // The object is the page view itself, because instantiateItem returns the view and
	        // isViewFromObject compares by identity.
	        container.removeView((View) view);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {

	        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.lyt_txt, null);
	        
	        final TextView txtTxt = (TextView) view.findViewById(R.id.txtTxt);
	        txtTxt.setTypeface(font);
	        final ImageButton btnFav = (ImageButton) view.findViewById(R.id.btnFav);
	        final String txtStr;
	        // Placeholder page: the favorite button is hidden and the message is formatted with
	        // the subcategory's name.
	        if (txtList == null || txtList.size() == 0) {
	        	btnFav.setVisibility(View.INVISIBLE);
	        	txtStr = context.getString(R.string.no_message, subCat.getSubCatName());	        
	        } else {
	        	final Txt txt = txtList.get(position);
	        	txtStr = txt.getTxt();
	        	// Only the favorite icon is set here; otherwise the button keeps the image the
	        	// layout gives it.
	        	if (txt.isFavorite()) {
	        		btnFav.setImageResource(R.drawable.fav_title);
	        	}
	        	// The tag is the same Txt object held in txtList, so a toggle mutates the list
	        	// entry and a page rebuilt later for that position shows the new state.
	        	btnFav.setTag(txt);
	        	btnFav.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object tag = v.getTag();
						if (tag instanceof Txt) {
							final Txt tagged = (Txt) tag;
							// Each click flips the icon and the flag together and writes the Txt
							// back through updateTxt.
							if (tagged.isFavorite()) {
								((ImageButton) v).setImageResource(R.drawable.fav_not);
								tagged.setFavorite(false);
								DatabaseAdapter.getInstance(context).updateTxt(tagged);
							} else {
								((ImageButton) v).setImageResource(R.drawable.fav_title);
								tagged.setFavorite(true);
								DatabaseAdapter.getInstance(context).updateTxt(tagged);
							}
						}
					}
				});
	        	
	        	final ScrollView scrlContainer = (ScrollView) view.findViewById(R.id.scrollContainer);
	        	// Texts flagged new, as the updater marks downloaded ones, get a separate
	        	// background.
	        	if (txt.isNew()) {
	        		scrlContainer.setBackgroundResource(R.drawable.txt_new_bg);
	        	}
	        }
	        
	        txtTxt.setText(txtStr);
	        
	        container.addView(view, 0);
			return view;
	    }

		@Override
	    public int getCount() {
	    	// Reports one page when there are no texts so the placeholder is shown: 0 texts gives
	    	// 1 page, 3 texts give 3 pages.
	    	return txtList == null || txtList.size() == 0 ? 1 : txtList.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	    
	    public Txt getText(int position) {
	    	// Returns null for the placeholder page or any position outside the list;
	    	// createShareIntent then logs an error and shares no text.
	    	if (txtList == null || position < 0 || position >= txtList.size()) return null;
	    	return txtList.get(position);
	    }
	}

	/**
	 * Only confirmed single taps reach handleTouch, so a tap that becomes a double tap is not
	 * passed on.
	 */
	private GestureDetector.SimpleOnGestureListener singleTapDetector = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return handleTouch(event);
		}
		
	};
	
	private GestureDetector gestureDetector;
	
	private ShareActionProvider shareActionProvider;
	private SlideShowWidget pager;
	private RelativeLayout lytNav;
	private ImageButton btnPrev;
	private ImageButton btnPlay;
	private ImageButton btnNext;
	private SubCategory subCat;
	private NavigationHandler navigationHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_txt);
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		gestureDetector = new GestureDetector(this, singleTapDetector);
		
		navigationHandler = new NavigationHandler(this);
		
		pager = (SlideShowWidget) findViewById(R.id.pagerMain);
		
		// Without the extra, the screen opens the favorites.
		final int subCatId = getIntent().getIntExtra("sub_cat", Constants.DEFAULT_FAVORITES_ID);
		if (Constants.DEFAULT_FAVORITES_ID != subCatId) {
			final List<SubCategory> subCats = DatabaseAdapter.getInstance(this).
					getSubCategoryList(DatabaseAdapter.SELECT_SUB_CATEGORY_FOR_ID_QUERY, new String[]{subCatId+""});
			// The id must match a stored subcategory; the first row of the query result is taken.
			subCat = subCats.get(0);
		} else {
			// Favorites has no stored row, so a SubCategory is built from its id and the localized
			// name; it feeds the title, the adapter and the share subject.
			subCat = new SubCategory();
			subCat.setSubCatId(subCatId);
			subCat.setSubCatName(getString(R.string.favorites));
		}
		
		actionBar.setCustomView(R.layout.lyt_ab_text_title);
		final TextView txtTitle = (TextView) actionBar.getCustomView().findViewById(R.id.txtTitle);
		Typeface font = Typeface.createFromAsset(getAssets(), "airstrip.ttf");
		txtTitle.setTypeface(font);
		txtTitle.setText(subCat.getSubCatName());
		// Clears the default title so only the custom title view is shown.
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		
        pager.setAdapter(new TxtAdapter(this, subCat));
        pager.setSlideShowListener(this);
        pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the pager go to the same gesture detector as touches on the activity.
				return gestureDetector.onTouchEvent(event);
			}
		});
        final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The provider stays null until onCreateOptionsMenu has run, so early page changes
				// skip the update.
				if (shareActionProvider != null) {
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			
		};
		pager.setOnPageChangeListener(pageChangeListener);
		
		lytNav = (RelativeLayout) findViewById(R.id.lytNav);
		
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel the pending toggle, move the page, then queue a new one, so the bar stays
				// up while presses keep coming and hides NAVIGATION_TIMEOUT after the last.
				navigationHandler.removeMessages(0);
				pager.getNextClickListener().onClick(v);
				final Message msg = new Message(); 
				msg.what = 0;
				navigationHandler.sendMessageDelayed(msg, NAVIGATION_TIMEOUT);
			}
		});
		
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigationHandler.removeMessages(0);
				pager.getPrevClickListener().onClick(v);
				final Message msg = new Message(); 
				msg.what = 0;
				navigationHandler.sendMessageDelayed(msg, NAVIGATION_TIMEOUT);
			}
		});
		
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener callbacks, not this handler, swap the icon and show or hide the
				// bar.
				if (pager.isPlaying()) {
					Log.d("TxtActivity", "play clicked");
					pager.pause();
				} else {
					Log.d("TxtActivity", "play clicked");
					pager.start();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final Message msg = new Message();
		msg.what = 0;
		// Queues a toggle, so a bar visible on resume slides away after the timeout.
		navigationHandler.sendMessageDelayed(msg, NAVIGATION_TIMEOUT);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pager.pause();
		// Drops queued toggles so none run while the screen is paused.
		navigationHandler.removeMessages(0);
		DatabaseAdapter.getInstance(this).markTxtsReadForSubcat(subCat);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_txt, menu);
		final MenuItem item = menu.findItem(R.id.share_action_provider);
		// The menu item must carry a ShareActionProvider; recent share targets are kept in the
		// named history file.
		shareActionProvider = (ShareActionProvider)item.getActionProvider();
		shareActionProvider.setShareHistoryFileName("share_history.xml");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (shareActionProvider != null) {
			// Rebuilt on each prepare so the shared text matches the page showing.
			shareActionProvider.setShareIntent(createShareIntent());
		}
		return true;
	}
	
	private Intent createShareIntent() {
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// On the placeholder page getText returns null and the intent carries only its type.
		final Txt curTxt = ((TxtAdapter)pager.getAdapter()).getText(pager.getCurrentItem());
		if (curTxt != null) {
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subCat.getSubCatName());
			shareIntent.putExtra(Intent.EXTRA_TEXT, curTxt.getTxt());
		} else {
			LogUtil.getLogger().error("Cannot get current Txt");
		}
		return shareIntent;
	}

	@Override
	public void onSlideShowStarted(SlideShowWidget widget) {
		btnPlay.setImageResource(R.drawable.navpause);
		// Starting the slideshow hides the bar; pausing or finishing shows it again.
		showNavigation(false);
	}

	@Override
	public void onSlideShowPaused(SlideShowWidget widget) {
		btnPlay.setImageResource(R.drawable.navplay);
		showNavigation(true);
	}

	@Override
	public void onSlideShowCompleted(SlideShowWidget widget) {
		btnPlay.setImageResource(R.drawable.navplay);
		showNavigation(true);
	}
	
	private boolean handleTouch(MotionEvent event) {
		boolean handled = false;
		// Only a down action toggles; other actions return false. The pending message is cancelled
		// first and one sent at once, so a tap shows a hidden bar or hides a visible one.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d("TxtActivity", "pager clicked");
			navigationHandler.removeMessages(0);
			final Message msg = new Message();
			msg.what = 0;
			navigationHandler.sendMessage(msg);
			handled = true;
		} 
		return handled;
	}
	
	public void toggleNavigation() {
		// Any state other than VISIBLE counts as hidden, so the bar is shown.
		if (lytNav.getVisibility() != View.VISIBLE) {
			showNavigation(true);
		} else {
			showNavigation(false);
		}
	}
	
	private void showNavigation(boolean show) {
		navigationHandler.removeMessages(0);
		if (show) {
			final TranslateAnimation slideUp = 
					new TranslateAnimation(0,0,lytNav.getHeight(),0);
			if (lytNav.getVisibility() != View.VISIBLE) {
				// The 300 ms slide runs only when the bar is hidden; for a visible bar the
				// duration keeps its default and the bar does not visibly move, while the hide
				// timer is still re-armed below.
				slideUp.setDuration(300);
			}
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					// Made visible when the slide starts, so it is seen moving in.
					lytNav.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
				@Override
				public void onAnimationEnd(Animation arg0) {}
			});
			lytNav.startAnimation(slideUp);
			final Message msg = new Message(); 
			msg.what = 0;
			// Each show queues the automatic hide.
			navigationHandler.sendMessageDelayed(msg, NAVIGATION_TIMEOUT);
		} else if (lytNav.getVisibility() == View.VISIBLE){
			final TranslateAnimation slideDown = new TranslateAnimation(0,0,0,lytNav.getHeight());
			slideDown.setDuration(300);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					// Set INVISIBLE only after the slide ends, so the bar is seen moving out and
					// keeps its layout space.
					lytNav.setVisibility(View.INVISIBLE);
				}
			});
			lytNav.startAnimation(slideDown);
		}
	}
}
