/*
 * Re-arms the hourly widget-refresh alarm each time an intent arrives, then passes the intent to
 * the parent's handler. Building the PendingIntent also sends one widget update broadcast at once,
 * so each handled intent refreshes the widget immediately as well as scheduling later refreshes.
 */
package com.soltazo.andronameday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;

public class MyAlarmService extends WakefulIntentService {

	public MyAlarmService() {
		super("MyAlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				AlarmManager.INTERVAL_HOUR, getPendingIntentForAlarm());
		super.onHandleIntent(intent);

	}

	private PendingIntent getPendingIntentForAlarm() {

		Intent intent = new Intent(getApplication(), SampleWidgetProvider4_1.class);        
		intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] ids = android.appwidget.AppWidgetManager.getInstance(
				getApplication()).getAppWidgetIds(
						new ComponentName(getApplication(),
								SampleWidgetProvider4_1.class));
		intent.putExtra(
				android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// This redraws the widget now, not only when the first alarm fires.
		sendBroadcast(intent);

		return PendingIntent.getBroadcast(this, 0,
				intent, 0);
	}


}
