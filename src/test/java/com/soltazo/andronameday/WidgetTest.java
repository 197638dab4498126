/*
 * Hosts the 4x1 widget through a shadowed AppWidgetManager in a region that has names today, and
 * checks what it shows: date and names, red text when a contact bears a name or the day is marked,
 * the forward and back buttons, the screens its taps open, and refreshes from the alarm, a fresh
 * provider instance, Pebble messages and MyAlarmService under a wake lock. sent() and
 * lastToPebble() read the broadcasts the app sends.
 */
package com.soltazo.andronameday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.getpebble.android.kit.util.PebbleDictionary;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * The shadow below replaces Robolectric's AppWidgetManager shadow for every test in this class.
 */
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest extends AppTestBase {

	/** Robolectric's widget host lacks updateAppWidget(ComponentName, RemoteViews): every widget of the provider, as on Android. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Expands to all widget ids of that provider.
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		/** A partial update merges into the views shown, as on Android. */
		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			// reapply runs the partial update's actions on the view already shown instead of
			// inflating a new one.
			for (int id : ids)
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
		}
	}

	private String pays;
	private int id;

	/** The French data skips a few days: then the test chooses Hungary, as a user may. */
	@Before
	public void chooseRegionWithNamesToday() throws IOException {
		// An empty string means France has no names today.
		pays = names(day(0), "FR").isEmpty() ? "HU" : "FR";
		// Written to the preference MainActivity keeps its region in, s_pays.
		app.getSharedPreferences("andronameday", Context.MODE_PRIVATE).edit().putString("s_pays", pays).commit();
	}

	/** A full update recreates the widget's views, as on Android. */
	private void create() {
		// Full updates then rebuild the views from the layout, so nothing from an earlier update
		// lingers.
		shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
		// Creating the widget runs the provider's first update; idle runs what it posts.
		id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(SampleWidgetProvider4_1.class, R.layout.widget_layout_4_1);
		idle();
	}

	private TextView view(int viewId) {
		return (TextView) widget(viewId);
	}

	private View widget(int viewId) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(viewId);
	}

	private void click(int viewId) {
		widget(viewId).performClick();
		idle();
	}

	private void assertShows(Calendar c) throws IOException {
		assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(c.getTime()), view(R.id.word_title).getText().toString());
		assertEquals(names(c, pays), view(R.id.word_text).getText().toString());
	}

	private void toggleMarkToday() throws IOException {
		// onSouligneDate flips the mark, so each call marks or unmarks today.
		db().onSouligneDate(day(0).get(Calendar.DAY_OF_MONTH), day(0).get(Calendar.MONTH) + 1, pays);
	}

	private int sent(String action) {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction())) n++;
		// Clearing makes each call count only what was broadcast since the previous call.
		shadowOf(app).clearBroadcastIntents();
		return n;
	}

	private PebbleDictionary lastToPebble() throws JSONException {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.getpebble.action.app.SEND".equals(i.getAction())) last = i;
		return PebbleDictionary.fromJson(last.getStringExtra("msg_data"));
	}

	@Test
	public void updateShowsTodayInRedForContactsAndMarksAndTellsThePebble() throws Exception {
		// The first of today's names plus a surname makes a contact that bears it.
		addContact(names(day(0), pays).split(", ")[0] + " Durand", "0600000000", null);
		toggleMarkToday();
		create();
		assertShows(day(0));
		assertEquals(Color.RED, view(R.id.word_text).getCurrentTextColor());
		assertEquals(Color.RED, view(R.id.word_title).getCurrentTextColor());
		PebbleDictionary toPebble = lastToPebble();
		// Key 1 carries the widget's title and key 2 the day's names.
		assertEquals(view(R.id.word_title).getText().toString(), toPebble.getString(1));
		assertEquals(names(day(0), pays), toPebble.getString(2));
	}

	@Test
	public void avantShowsTomorrowAndArriereComesBackThenShowsYesterday() throws Exception {
		create();
		assertEquals(Color.WHITE, view(R.id.word_text).getCurrentTextColor());
		// Avant steps one day on and hides at tomorrow; Arriere hides at yesterday, so the widget
		// spans yesterday to tomorrow.
		click(R.id.Avant);
		assertShows(day(1));
		assertEquals(View.INVISIBLE, view(R.id.Avant).getVisibility());
		click(R.id.Arriere);
		assertShows(day(0));
		assertEquals(View.VISIBLE, view(R.id.Avant).getVisibility());
		click(R.id.Arriere);
		assertShows(day(-1));
		assertEquals(View.INVISIBLE, view(R.id.Arriere).getVisibility());
	}

	private String nextStarted() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tapsOpenTheContactDialogOrTheMainScreen() throws Exception {
		create();
		click(R.id.word_text);
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogContactsFetes.class.getName(), dialog.getComponent().getClassName());
		assertEquals(names(day(0), pays), dialog.getStringExtra("sPrenoms"));

		click(R.id.Avant);
		// A tap on the widget body opens MainActivity and brings the widget back to today.
		click(R.id.widget);
		assertEquals(MainActivity.class.getName(), nextStarted());
		assertShows(day(0));

		// Deleting today's rows leaves today without names, and a tap on the empty names then
		// opens MainActivity instead of the dialog.
		DataBaseHelper.sqliteDataBase.delete("nameday", "pays = ? AND mois = ? AND jour = ?", new String[] { pays,
				String.valueOf(day(0).get(Calendar.MONTH) + 1), String.valueOf(day(0).get(Calendar.DAY_OF_MONTH)) });
		create();
		click(R.id.word_text);
		assertEquals(MainActivity.class.getName(), nextStarted());
	}

	@Test
	public void alarmActionOnANewInstanceRecomputesTodayAndResendsToPebble() throws Exception {
		create();
		click(R.id.Avant);
		toggleMarkToday();
		// Discards earlier broadcasts so lastToPebble reads only what the alarm action sends.
		sent("com.getpebble.action.app.SEND");
		// A new provider instance, unlike the one left on tomorrow, must still show today.
		new SampleWidgetProvider4_1().onReceive(app, new Intent("ActionReceiverAlarm"));
		assertShows(day(0));
		assertEquals(Color.RED, view(R.id.word_title).getCurrentTextColor());
		assertEquals(names(day(0), pays), lastToPebble().getString(2));
	}

	@Test
	public void hourlyAlarmRefreshesTheWidget() throws Exception {
		create();
		// Starting MainActivity schedules the hourly alarm, whose PendingIntent is then sent by
		// hand.
		MainActivityTest.start();
		idle();
		toggleMarkToday();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		idle();
		assertEquals(Color.RED, view(R.id.word_title).getCurrentTextColor());
	}

	private void fromPebble(int key) {
		PebbleDictionary data = new PebbleDictionary();
		data.addInt32(key, 1);
		// The uuid, transaction id and msg_data extras form the receive broadcast PebbleKit
		// listens for; the dictionary holds the given key with value 1.
		app.sendBroadcast(new Intent("com.getpebble.action.app.RECEIVE")
				.putExtra("uuid", UUID.fromString("28166684-ebf3-4640-9c4a-3955c9c3cf6c"))
				.putExtra("transaction_id", 7).putExtra("msg_data", data.toJsonString()));
		idle();
	}

	@Test
	public void pebbleButtonIsAckedAndRefreshesThroughTheService() throws Exception {
		create();
		// Two start commands on one service, yet each message below is acknowledged once.
		Robolectric.buildService(ServiceMajFete.class).create().startCommand(0, 1).startCommand(0, 2);
		toggleMarkToday();
		// Drops update broadcasts from creation and startup so the counts below start at zero.
		sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		fromPebble(0);
		assertEquals(1, sent("com.getpebble.action.app.ACK"));
		assertEquals(Color.RED, view(R.id.word_title).getCurrentTextColor());
		fromPebble(3);
		assertEquals(1, sent("com.getpebble.action.app.ACK"));
		fromPebble(3);
		// The first key-3 message's broadcasts were cleared by the ACK count, so this counts the
		// second one alone: no widget update.
		assertEquals(0, sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
	}

	@Test
	public void pebbleButtonReachesMainActivityOnlyWhileInFront() {
		// No widget exists here; only the running activity can answer the message.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		fromPebble(0);
		assertEquals(1, sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		main.pause();
		fromPebble(0);
		assertEquals(0, sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
	}

	@Test
	public void myAlarmServiceSetsTheAlarmAndRefreshesUnderAWakeLock() throws Exception {
		create();
		toggleMarkToday();
		Robolectric.buildService(MyAlarmService.class).create().startCommand(0, 1);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// IntentService work runs on its own thread, so this waits up to 500 times 10 ms, five
		// seconds, for the lock to be released.
		for (int i = 0; i < 500 && lock.isHeld(); i++)
			Thread.sleep(10);
		idle();
		assertFalse(lock.isHeld());
		// Held once: acquired when the start command arrives and released when the work ends.
		assertEquals(1, shadowOf(lock).getTimesHeld());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getNextScheduledAlarm().getIntervalMs());
		assertEquals(Color.RED, view(R.id.word_title).getCurrentTextColor());
	}
}
