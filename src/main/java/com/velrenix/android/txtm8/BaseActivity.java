package com.velrenix.android.txtm8;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Parent of the app's screens: ActionBarSherlock's activity. The action bar's up arrow, which
 * SubCatListActivity and TxtActivity turn on, closes the screen and returns to the one before.
 */
public class BaseActivity extends SherlockFragmentActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
