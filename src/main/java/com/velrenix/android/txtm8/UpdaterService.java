/*
 * Bound service that refreshes the local data from a web service. A client gets the instance
 * through ServiceBinder and calls updateTxts, which skips the run if the last check is too recent,
 * else stores the check time and starts UpdaterTask. The task posts the last server timestamp as
 * JSON, stores the texts, categories and subcategories it gets back, saves the new timestamp, then
 * on the main thread shows a summary toast and sends the update broadcast.
 */
package com.velrenix.android.txtm8;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velrenix.android.txtm8.db.DatabaseAdapter;
import com.velrenix.android.txtm8.model.Category;
import com.velrenix.android.txtm8.model.SubCategory;
import com.velrenix.android.txtm8.model.Txt;
import com.velrenix.android.txtm8.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdaterService extends Service {

	/**
	 * One binder is created per service instance and returned to every client that binds.
	 */
	private IBinder binder = new ServiceBinder();
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("UpdaterService", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void updateTxts() {
		Log.d("UpdaterService", "updateTxts");
    	final SharedPreferences pref = getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE);
    	// Defaults to 0 when no check has been recorded.
    	final long lastUpdateChkTime = pref.getLong(Constants.LAST_UPDATE_TIMESTAMP, 0);
    	final Date now = new Date();
    	// Update at most once every five minutes
    	if (Constants.MIN_UPDATE_INTERVAL + lastUpdateChkTime < now.getTime()) {
			// The check time is stored before the task runs, so a failed fetch still waits the
			// full interval before the next attempt.
			pref.edit().putLong(Constants.LAST_UPDATE_TIMESTAMP, now.getTime()).commit();
			UpdaterTask updater = new UpdaterTask();
			updater.execute();
    	}
	}
	
	class UpdaterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			SharedPreferences pref = getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE);
			// The server's sync timestamp from the last successful run, or the default constant
			// before the first one.
			String lastTimeStamp = pref.getString(Constants.TIME_STAMP_KEY, Constants.DEFAULT_TIME_STAMP);
			
			HttpClient httpClient;
			
			HttpPost httpPost;

			List<Category> catList = new ArrayList<Category>();
			List<SubCategory> subCatList = new ArrayList<SubCategory>();
			List<Txt> txtList = new ArrayList<Txt>();
			
			StringBuffer result = new StringBuffer();
			
			try {
				httpClient = new DefaultHttpClient();
	
				httpPost = new HttpPost(
						"http://api.example/txtm8/service.asmx/getData");
				httpPost.addHeader("Content-Type", "application/json");

				httpPost.setHeader("User-Agent", Constants.WS_USER_AGENT);

				JSONObject inObject = new JSONObject();
				// The request body is a JSON object with this single key.
				inObject.put(Constants.TIME_STAMP_KEY, lastTimeStamp);
				httpPost.setEntity(new StringEntity(inObject.toString()));

				// Create a response handler
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws for any status of 300 or above; the catch below
				// turns that into a null result.
				String response = httpClient.execute(httpPost, responseHandler);
				if (response != null) {
					JSONObject jsonResp = new JSONObject(response);
					
					// Expects an array under "d" whose first element holds the three lists and the
					// new timestamp; a missing key throws and the run returns null.
					JSONArray d = jsonResp.getJSONArray("d");
					
					JSONObject content = d.getJSONObject(0);
					
					JSONArray txtDataList = content.getJSONArray(Constants.TXTDATA_LIST_KEY);
					JSONArray categoryDataList = content.getJSONArray(Constants.CATDATA_LIST_KEY);
					JSONArray subcategoryDataList = content.getJSONArray(Constants.SUBCATDATA_LIST_KEY);
					String timeStamp = content.getString(Constants.TIME_STAMP_KEY);
					
					LogUtil.getLogger().info("txtDataList: ", txtDataList);
					LogUtil.getLogger().info("categoryDataList: ", categoryDataList);
					LogUtil.getLogger().info("subcategoryDataList: ", subcategoryDataList);
					LogUtil.getLogger().info("timeStamp: ", timeStamp);
					
					DatabaseAdapter database = 
							DatabaseAdapter.getInstance(UpdaterService.this);
					Gson gson = new Gson();
					boolean isAdded = false;
					int count = txtDataList.length();
					for (int t = 0; t < count; ++t) {
						Txt txt = gson.fromJson(txtDataList.get(t).toString(), Txt.class);
						// Every downloaded text is flagged new, which TxtActivity shows with its
						// own background.
						txt.setNew(true);
						LogUtil.getLogger().info("Txt", txt.getTxt());
						txtList.add(txt);
					}
					if (!txtList.isEmpty()) {
						database.addTxts(txtList);
						// Picks the plural or singular string by count: 3 texts use txts_updated
						// with 3, 1 text uses txt_updated.
						if (txtList.size() > 1) {
							result.append(getString(R.string.txts_updated,
									txtList.size()));
						} else {
							result.append(getString(R.string.txt_updated,
									txtList.size()));
						}
						
						// Only texts set this flag, so categories or subcategories alone do not
						// append the added string.
						isAdded = true;
					}
					count = categoryDataList.length();
					for (int c = 0; c < count; ++c) {
						Category cat = gson.fromJson(categoryDataList.get(c).toString(), Category.class);
						LogUtil.getLogger().info("Category", cat.getCatName());
						catList.add(cat);
					}
					if (!catList.isEmpty()) {
						database.addCategories(catList);
						if (catList.size() > 1) {
							result.append(getString(R.string.cats_updated,
									catList.size()));
						} else {
							result.append(getString(R.string.cat_updated,
									catList.size()));
						}
					}
					
					count = subcategoryDataList.length();
					for (int i = 0; i < count; ++i) {
						SubCategory subCat = gson.fromJson(subcategoryDataList.get(i).toString(), SubCategory.class);
						LogUtil.getLogger().info("SubCategory", subCat.getSubCatName());
						subCatList.add(subCat);
					}
					if (!subCatList.isEmpty()) {
						database.addSubCategories(subCatList);
						if (subCatList.size() > 1) {
							result.append(getString(R.string.sub_cats_updated,
									subCatList.size()));
						} else {
							result.append(getString(R.string.sub_cat_updated,
									subCatList.size()));
						}
					}
					
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(Constants.TIME_STAMP_KEY, timeStamp);					
					// Committed after the items are saved, so a run that fails fetches them again
					editor.commit();

					if (isAdded) {
						result.append(getString(R.string.added));
					}
				}
			} catch (Exception e) {
				// Any failure yields null: onPostExecute shows no toast but still sends the
				// broadcast.
				return null;
			}
			
			// Empty when the response was null or nothing new arrived, which also shows no toast.
			return result.toString();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Toasts only a non-blank summary.
			if (result != null && result.trim().length() > 0) {
				Toast.makeText(getApplicationContext(), 
						result, 
						Toast.LENGTH_LONG)
					.show();
			}
			// Sent after every run, failed or not, so receivers always get onUpdated.
			final Intent intent = new Intent(Constants.BROADCAST_UPDATE);
			LogUtil.getLogger().info("sending broadcast", intent);
			sendBroadcast(intent);
		}
	}

	public class ServiceBinder extends Binder {
		/**
		 * Package-private, so only code in this package can obtain the service from the binder.
		 */
		UpdaterService getService() {
			return UpdaterService.this;
		}
	}
}
