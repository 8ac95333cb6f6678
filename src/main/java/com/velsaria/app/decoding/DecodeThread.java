/*
 * Other threads get the decode handler through getHandler. It blocks on a latch until run has
 * built the handler, fetched the label table if needed and is about to loop.
 */
package com.velsaria.app.decoding;

import android.os.Handler;
import android.os.Looper;

import com.velsaria.app.AppManager;
import com.velsaria.app.ui.CaptureActivity;

import java.util.concurrent.CountDownLatch;

/** Runs DecodeHandler on a Looper of its own. */
public final class DecodeThread extends Thread {

	private final CaptureActivity activity;
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private DecodeHandler handler;

	public DecodeThread(CaptureActivity activity) {
		this.activity = activity;
	}

	/** Waits until the thread's handler exists. */
	public Handler getHandler() {
		try {
			// An interrupt ends the wait early, and the returned handler may then still be null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity);
		// The label-frame table is needed before the first frame is judged.
		if (AppManager.getAppManager().GetUSBCodeData() == null) {
			handler.getNetData();
		}
		// Counted down only after getNetData returns, so callers of getHandler also wait for that
		// fetch.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
