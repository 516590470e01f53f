package com.mivorio.dev468896.app500418;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its tick on the main thread every 500 ms from start() until stop(). A start() while it is
 * running changes nothing, so the tick is never scheduled twice.
 */
public class BlinkTimer {
	private static final long INTERVAL_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private boolean running;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			tick.run();
			if (running)
				handler.postDelayed(this, INTERVAL_MS);
		}
	};

	public BlinkTimer(Runnable tick) {
		this.tick = tick;
	}

	public void start() {
		if (running)
			return;
		running = true;
		handler.postDelayed(loop, INTERVAL_MS);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(loop);
	}
}
