/*
 * Forwards each broadcast it receives to one optional listener by calling onUpdated; when no
 * listener is set, the broadcast is only logged.
 */
package com.velrenix.android.txtm8;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrenix.android.txtm8.util.LogUtil;

public class UpdateResultReceiver extends BroadcastReceiver {

	private UpdateResultListener listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.getLogger().info("Received broadcast", intent);
		if (listener != null) {
			listener.onUpdated();
		}
	}

	public UpdateResultListener getListener() {
		return listener;
	}

	public void setListener(UpdateResultListener listener) {
		this.listener = listener;
	}
	
	public interface UpdateResultListener {
		public void onUpdated();
	}

}
