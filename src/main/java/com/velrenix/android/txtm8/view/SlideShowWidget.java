/*
 * A ViewPager driven as a MediaController player: position is the current page and duration is the
 * adapter's page count. Auto-play runs through a Handler. Start posts a message, each message
 * advances one page through seekTo, and seekTo schedules the next message after SLIDESHOW_DELAY
 * while auto mode is on. Seeking past either end stops play and reports completion to the
 * listener. The next and previous click listeners wrap around instead.
 */
package com.velrenix.android.txtm8.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;

public class SlideShowWidget extends ViewPager implements
		MediaController.MediaPlayerControl {

	/**
	 * Delay between automatic page changes, in milliseconds.
	 */
	private static final int SLIDESHOW_DELAY = 3000;
	private boolean isPlaying;
	private boolean isAuto;
	private SlideShowListener listener;
	/**
	 * A message that arrives while not playing starts play; otherwise it advances one page.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isPlaying()) {
				start();
			} else {
				seekTo(getCurrentPosition() + 1);
			}
			super.handleMessage(msg);
		}

	};
	private OnClickListener nextClickListener;
	private OnClickListener prevClickListener;

	public SlideShowWidget(Context context) {
		super(context);
		init();
	}

	public SlideShowWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setSlideShowListener(SlideShowListener listener) {
		this.listener = listener;
	}

	public OnClickListener getNextClickListener() {
		return nextClickListener;
	}

	public OnClickListener getPrevClickListener() {
		return prevClickListener;
	}

	@Override
	public boolean canPause() {
		return isPlaying();
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		// The slideshow plays no audio.
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 100;
	}

	@Override
	public int getCurrentPosition() {
		return getCurrentItem();
	}

	@Override
	public int getDuration() {
		// Requires an adapter; getAdapter returning null makes this throw NullPointerException,
		// and every seek and click calls it.
		return getAdapter().getCount();
	}

	@Override
	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public void pause() {
		// Removing pending messages ensures no page change follows a pause.
		handler.removeMessages(0);
		isAuto = false;
		isPlaying = false;
		if (listener != null) {
			listener.onSlideShowPaused(this);
		}
	}

	@Override
	public void seekTo(int pos) {
		Log.d("SlideShowWidget", ">>" + pos + "<< " + getDuration());
		// Out-of-range positions end play without moving: with 5 pages, seekTo(5) from page 4
		// stops and reports completion.
		if (pos < 0 || pos >= getDuration()) {
			isPlaying = false;
			isAuto = false;
			if (listener != null) {
				listener.onSlideShowCompleted(this);
			}
		} else {
			// Clears any pending advance, so a manual seek restarts the timer instead of queuing a
			// second one.
			handler.removeMessages(0);
			setCurrentItem(pos);
			if (isAuto) {
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessageDelayed(msg, SLIDESHOW_DELAY);
			}
		}
	}

	@Override
	public void start() {
		isAuto = true;
		Message msg = new Message();
		msg.what = 0;
		// The message is handled later on the looper, after isPlaying is set, so it advances one
		// page at once; later advances wait SLIDESHOW_DELAY.
		handler.sendMessage(msg);
		isPlaying = true;
		if (listener != null) {
			listener.onSlideShowStarted(this);
		}
	}

	private void init() {
		nextClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the last page, next wraps to page 0.
				if (getCurrentPosition() >= getDuration() - 1) {
					seekTo(0);
				} else {
					seekTo(getCurrentPosition() + 1);
				}
			}
		};
		prevClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the first page, previous wraps to the last page.
				if (getCurrentPosition() <= 0) {
					seekTo(getDuration() - 1);
				} else {
					seekTo(getCurrentPosition() - 1);
				}
			}
		};
	}

	public interface SlideShowListener {
		void onSlideShowStarted(SlideShowWidget widget);

		void onSlideShowPaused(SlideShowWidget widget);

		void onSlideShowCompleted(SlideShowWidget widget);
	}
}
