/*
 * Shows a two-second splash screen, then a grid of category icons, three per row, each carrying
 * its count of new texts. On create it binds UpdaterService and asks it to update the texts once
 * connected. While resumed it listens for the update broadcast and redraws the grid from the
 * database. The state field gates drawing: showHomeIcons does nothing until the delayed handler
 * message has swapped the splash for the home layout.
 */
package com.velrenix.android.txtm8;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.model.Category;
import com.velrenix.android.txtm8.model.Txt;
import com.velrenix.android.txtm8.util.ImageUtils;
import com.velrenix.android.txtm8.util.LogUtil;
import com.velrenix.android.txtm8.view.HomeIconView;

import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
		UpdateResultReceiver.UpdateResultListener {
	public enum ActivityState {
		ACTIVITY_RUNNING, ACTIVITY_SPLASH
	};

	private static final long SPLASH_DELAY = 2000; // miliseconds
	private UpdaterService service;
	private UpdateResultReceiver updateReceiver;
	private ActivityState state;
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State and the delayed message are set up before any drawing, so the first showHomeIcons
		// call from onResume does nothing while the splash shows.
		showSplash();

		updateReceiver = new UpdateResultReceiver();
		updateReceiver.setListener(this);
		// BIND_AUTO_CREATE starts the service if it isn't running. The update itself is requested
		// in onServiceConnected, not here.
		boolean res = bindService(new Intent(this, UpdaterService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		Log.d("HomeActivity", new Boolean(res).toString());
	}

	@Override
	protected void onStop() {
		try {
			// Any exception from unbinding, such as when no binding is held, is ignored so that
			// super.onStop is still reached.
			unbindService(mConnection);
		} catch (Exception e) {

		}
		super.onStop();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder comes from UpdaterService, so it can be cast
			// to its concrete class and accessed directly.
			HomeActivity.this.service = ((UpdaterService.ServiceBinder) service)
					.getService();
			HomeActivity.this.service.updateTxts();
		}

		// Called when the connection with the service disconnects unexpectedly
		public void onServiceDisconnected(ComponentName className) {
			HomeActivity.this.service = null;
		}
	};

	/**
	 * Any message ends the splash. showSplash posts the only one, SPLASH_DELAY (2000 ms) after
	 * creation.
	 */
	private Handler activityStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideSplash();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showFavorites();
		return super.onOptionsItemSelected(item);
	}

	private void showHomeIcons(boolean random) {
		if (state == ActivityState.ACTIVITY_RUNNING) {
			List<Category> catList = DatabaseAdapter.getInstance(this)
					.getCategoryList(null, null);
			int catCount = catList.size();
			LogUtil.getLogger().info(catCount + " Categories");
			LinearLayout row = null;
			// Rows needed for three icons each, rounded up: 7 categories give ceil(2.33) = 3 rows.
			// A weight sum of 3 then gives each weight-1 row a third of the height.
			double numOfRows = Math.ceil(catCount / 3.0);
			LinearLayout lytContainer = (LinearLayout) findViewById(R.id.container);
			// Clearing first lets this run repeatedly (on resume, on update, at splash end)
			// without duplicating icons.
			lytContainer.removeAllViews();
			lytContainer.setWeightSum((float) numOfRows);
			for (int i = 0; i < catCount; i++) {

				Category cat = catList.get(i);
				List<Txt> newTxtList = DatabaseAdapter.getInstance(this)
						.getTextList(
								DatabaseAdapter.SELECT_TEXTS_NEW_FOR_CATEGORY,
								new String[] { Integer.valueOf(cat.getCatId())
										.toString() });
				int count = newTxtList.size();
				// three icons per row
				if (i % 3 == 0) {
					row = new LinearLayout(this);
					row.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 0);
					lParams.weight = 1;
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.setLayoutParams(lParams);
					row.setWeightSum(3);
					lytContainer.addView(row);
				}
				HomeIconView item = new HomeIconView(this);
				// Shading alternates by overall index, not by column, so the first icon of each
				// row alternates: index 0 is even, index 3 is odd.
				item.setBackgroundResource(i % 2 == 0 ? R.drawable.bg_even
						: R.drawable.bg_odd);
				Drawable icon = ImageUtils.getDrawable(this,
						cat.getCatHomeIcon());
				item.setImageDrawable(icon);
				item.setCount(count);
				item.setName(cat.getCatName());
				item.setOnClickListener(this);
				// onClick reads this Category tag to know which category was tapped.
				item.setTag(cat);
				row.addView(item);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(Constants.BROADCAST_UPDATE);
		// Registered here and unregistered in onPause, so updates arrive only while the activity
		// is in the foreground.
		this.registerReceiver(updateReceiver, intentFilter);
		showHomeIcons(false);
	}

	public void showFavorites() {
		Intent intent = new Intent();
		intent.setClass(this, TxtActivity.class);
		// Passes DEFAULT_FAVORITES_ID (-1) under the same sub_cat key that subcategory rows use
		// for their real ids.
		intent.putExtra("sub_cat", Constants.DEFAULT_FAVORITES_ID);
		startActivity(intent);
	}

	@Override
	public void onClick(View item) {
		Object obj = item.getTag();
		if (obj instanceof Category) {
			Category cat = (Category) obj;
			Intent intent = new Intent();
			intent.putExtra("cat_id", cat.getCatId());
			// TODO: Check Subcategory Count
			intent.setClass(this, SubCatListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onUpdated() {
		LogUtil.getLogger().info("Txts Updated, refreshing");
		// Redraws from the database, and is silently skipped while the splash is still showing.
		this.showHomeIcons(false);
	}

	private void hideSplash() {
		state = ActivityState.ACTIVITY_RUNNING;
		setContentView(R.layout.activity_home);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setCustomView(R.layout.lyt_ab_text_title);
		TextView txtTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.txtTitle);
		Typeface font = Typeface.createFromAsset(getAssets(), "airstrip.ttf");
		txtTitle.setTypeface(font);
		txtTitle.setText(getString(R.string.app_name));
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.show();
		this.showHomeIcons(false);
	}

	private void showSplash() {
		state = ActivityState.ACTIVITY_SPLASH;
		setContentView(R.layout.activity_splash);

		activityStateHandler.sendMessageDelayed(new Message(), SPLASH_DELAY);
		getSupportActionBar().hide();
	};
}
