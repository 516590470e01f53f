/*
 * Defers an activity start: the activity and intent are held and started together when run() is
 * called, on whichever thread calls it.
 */
package com.mivorio.dev468896.app500418;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity once whatever it waits on (an interstitial) is done.
 */
public class IntentLauncher implements Runnable {
	private final Activity activity;
	private final Intent intent;

	public IntentLauncher(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
