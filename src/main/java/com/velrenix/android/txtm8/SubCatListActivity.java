/*
 * Lists the subcategories of the category whose id arrives in the cat_id extra. Each row shows its
 * total text count and is highlighted when it has new texts. The adapter loads the subcategory
 * list once, when it is built, reading catId from the activity, so onCreate must read the extra
 * first. Tapping a row opens TxtActivity for that subcategory. On return from another screen,
 * onResume redraws the rows, which re-queries the counts but not the list itself.
 */
package com.velrenix.android.txtm8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.model.Category;
import com.velrenix.android.txtm8.model.SubCategory;
import com.velrenix.android.txtm8.util.ImageUtils;
import com.velrenix.android.txtm8.util.LogUtil;

import java.util.List;

public class SubCatListActivity extends BaseActivity {
	/**
	 * Inner class so that its constructor can read the enclosing activity's catId.
	 */
	class SubCatListAdapter extends BaseAdapter {

		Context context;
		List<SubCategory> subcatList;

		public SubCatListAdapter(Context context) {
			this.context = context;
			this.subcatList = DatabaseAdapter.getInstance(context)
					.getSubCategoryList(
							DatabaseAdapter.SELECT_SUB_CATEGORIES_FOR_CATEGORY_QUERY,
							new String[] {
									Integer.valueOf(SubCatListActivity.this.catId)
											.toString() });
		}

		@Override
		public int getCount() {
			LogUtil.getLogger().info("count:", subcatList.size());
			return subcatList.size();
		}

		@Override
		public Object getItem(int position) {
			return subcatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.getLogger().info(position, convertView);
			final SubCategory subCat = subcatList.get(position);
			// Recycled views come back as they were, so the background, text, count and click
			// listener are all set on every call to overwrite the previous row's values.
			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.lyt_subcat_item, null);
			}
			// Position counts only subcategories, not the spacer header and footer. A single row
			// is both first and last and takes the top background, because the first branch wins.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.list_item_top_bg);
			} else if (position == getCount() - 1) {
				convertView
						.setBackgroundResource(R.drawable.list_item_bottom_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.list_item_bg);
			}
			TextView subCatName = (TextView) convertView
					.findViewById(R.id.txtTitle);
			subCatName.setText(subCat.getSubCatName());
			final int subCatId = subCat.getSubCatId();
			Log.d("SubCatListAdapter", Integer.valueOf(subCatId).toString());
			// Two count queries run for every row drawn, so scrolling and each refresh query the
			// database again.
			int txtCountInt = DatabaseAdapter.getInstance(context)
					.getTextCount(
							DatabaseAdapter.COUNT_TEXTS_FOR_SUB_CATEGORY_QUERY,
							new String[] { Integer.valueOf(subCatId).toString() });

			TextView txtCount = (TextView) convertView.findViewById(R.id.txtCount);
			txtCount.setText(Integer.valueOf(txtCountInt).toString());

			int newTxtCountInt = DatabaseAdapter.getInstance(context)
					.getTextCount(
							DatabaseAdapter.COUNT_TEXTS_NEW_FOR_SUB_CATEGORY,
							new String[] { Integer.valueOf(subCatId).toString() });
			// Any new text, even just one, switches the count badge to the highlighted background.
			if (newTxtCountInt > 0) {
				txtCount.setBackgroundResource(R.drawable.count_new_bg);
			} else {
				txtCount.setBackgroundResource(R.drawable.count_bg);
			}

			// subCatId is final so that the listener captures this row's id. On a recycled view
			// this replaces the old listener.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(SubCatListActivity.this, TxtActivity.class);
					intent.putExtra("sub_cat", subCatId);
					SubCatListAdapter.this.context.startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * -1 matches DEFAULT_FAVORITES_ID, which is also the value used when the extra is missing.
	 */
	private int catId = -1;
	private SubCatListAdapter adapter;

	private ListView listView;

	/**
	 * Stays true until the first onPause, which lets onResume skip refreshing an adapter that
	 * onCreate has just filled.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_subcat);
		// Must come before the adapter is created below, since the adapter's constructor queries
		// by catId.
		catId = getIntent().getIntExtra("cat_id", Constants.DEFAULT_FAVORITES_ID);
		listView = (ListView) findViewById(android.R.id.list);
		//TODO: Gradient Background
		View spacer = new View(this);
		int spacerPx = ImageUtils.getPixFromDip(this, 10);
		spacer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, spacerPx));
		spacer.setBackgroundColor(Color.TRANSPARENT);
		// Header and footer each get a spacer of their own, as a view can stand in the list only
		// once. They are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(spacer);
		View footerSpacer = new View(this);
		footerSpacer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, spacerPx));
		listView.addFooterView(footerSpacer);
		listView.setFooterDividersEnabled(false);
		adapter = new SubCatListAdapter(this);
		listView.setAdapter(adapter);

		// A custom title is set only for a real category. For -1 the default action bar title
		// stays.
		if (catId != Constants.DEFAULT_FAVORITES_ID) {
			// Expects the id query to return at least one category, and uses the first.
			Category cat = DatabaseAdapter
					.getInstance(this)
					.getCategoryList(
							DatabaseAdapter.SELECT_CATEGORIES_BY_ID_QUERY,
							new String[] { Integer.valueOf(catId).toString() })
					.get(0);
			actionBar.setCustomView(R.layout.lyt_ab_title);
			View titleView = actionBar.getCustomView();
			ImageView imgTitle = (ImageView) titleView
					.findViewById(R.id.imgTitle);
			TextView txtTitle = (TextView) titleView
					.findViewById(R.id.txtTitle);
			Typeface font = Typeface.createFromAsset(getAssets(),
					"airstrip.ttf");
			txtTitle.setTypeface(font);
			Drawable catTitleDrawable = ImageUtils.getDrawable(this, cat.getCatHomeIcon());
			imgTitle.setImageDrawable(catTitleDrawable);
			txtTitle.setText(cat.getCatName());
			actionBar.setTitle("");
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFirst = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.getLogger().info("resuming");
		// Redraws the rows so the counts reflect any database changes made in the meantime. The
		// subcategory list itself is not reloaded.
		if (!isFirst)
			adapter.notifyDataSetChanged();
	};
}
