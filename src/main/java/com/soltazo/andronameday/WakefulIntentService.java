package com.soltazo.andronameday;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that holds a partial wake lock from an intent's arrival until its subclass
 * calls super.onHandleIntent, so the work ends with the device awake.
 */
public class WakefulIntentService extends IntentService {

	private static PowerManager.WakeLock wakeLock;

	public WakefulIntentService(String name) {
		super(name);
	}

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Constants.TAG);
		}
		return wakeLock;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getLock(getApplicationContext()).acquire();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PowerManager.WakeLock lock = getLock(getApplicationContext());
		if (lock.isHeld())
			lock.release();
	}
}
