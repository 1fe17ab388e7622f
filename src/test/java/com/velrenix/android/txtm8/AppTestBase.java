package com.velrenix.android.txtm8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.model.Category;
import com.velrenix.android.txtm8.model.SubCategory;
import com.velrenix.android.txtm8.model.Txt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import txtservice.WebServiceStub;

/**
 * The host's part, as Android does it: binds UpdaterService, launches the launcher activity and
 * the activities it starts, and waits for the update it runs. Seeds rows with DatabaseAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected UpdaterService service;
	protected WebServiceStub server;

	@Before
	public void bindUpdaterService() {
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(UpdaterService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, UpdaterService.class), service.onBind(null));
	}

	/** DatabaseAdapter is a singleton: the next test's app must open its own database. */
	@After
	public void closeDatabase() throws Exception {
		if (server != null) {
			server.stop();
		}
		Field instance = DatabaseAdapter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		DatabaseAdapter.getInstance(app).close();
		instance.set(null, null);
	}

	protected void startServer() throws Exception {
		server = new WebServiceStub("stubs/data.json");
		server.start();
	}

	/** Launches HomeActivity, runs past the splash and waits for the update it starts. */
	protected ActivityController<HomeActivity> launchHome() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idle(2000);
		awaitUpdate(1);
		return home;
	}

	/** Waits until the count-th update broadcast has gone out (onPostExecute ran). */
	protected void awaitUpdate(int count) throws Exception {
		for (int i = 0; i < 500 && updateBroadcasts() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, updateBroadcasts());
	}

	protected int updateBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			count += Constants.BROADCAST_UPDATE.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The home grid's tile at index, three to a row. */
	protected static View tile(HomeActivity home, int index) {
		ViewGroup row = (ViewGroup) ((ViewGroup) home.findViewById(R.id.container)).getChildAt(index / 3);
		return row.getChildAt(index % 3);
	}

	protected static ActivityController<TxtActivity> openTxts(int subCat) {
		return Robolectric.buildActivity(TxtActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				TxtActivity.class).putExtra("sub_cat", subCat)).setup();
	}

	/** Starts the activity that from asked for, as Android would, and checks its class. */
	protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Four categories (the last with no icon), Love's three subcategories and one of Friendship's;
	 * texts 2 and 4 are new, text 1 is a favourite.
	 */
	protected static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	protected void seed() {
		Gson gson = new Gson();
		DatabaseAdapter db = DatabaseAdapter.getInstance(app);
		db.addCategories(Arrays.asList(gson.fromJson("[{cat_id:1,cat_name:Love,cat_home_icon:'Love.png'},"
				+ "{cat_id:2,cat_name:Friendship,cat_home_icon:'Friendship.png'},"
				+ "{cat_id:3,cat_name:Birthday,cat_home_icon:'Birthday.png'},"
				+ "{cat_id:4,cat_name:Other,cat_home_icon:'None.png'}]", Category[].class)));
		db.addSubCategories(Arrays.asList(gson.fromJson("[{sub_id:11,main_cat:1,sub_name:Romantic},"
				+ "{sub_id:12,main_cat:1,sub_name:Missing},{sub_id:13,main_cat:1,sub_name:Anniversary},"
				+ "{sub_id:21,main_cat:2,sub_name:Best}]", SubCategory[].class)));
		db.addTxts(Arrays.asList(gson.fromJson("[{txt_id:1,sub_id:11,txt:one,isFavorite:true},"
				+ "{txt_id:2,sub_id:11,txt:two,isNew:true},{txt_id:3,sub_id:11,txt:three},"
				+ "{txt_id:4,sub_id:12,txt:four,isNew:true},{txt_id:5,sub_id:13,txt:five}]", Txt[].class)));
	}
}
