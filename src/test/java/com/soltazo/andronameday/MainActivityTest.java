/*
 * Checks MainActivity: what its first start sets up (database file, service, preferences and an
 * hourly alarm scheduled once per app version), name and date lookups with their result dialogs,
 * the region choice kept across restarts, and the buttons that stop and start ServiceMajFete.
 * start() also serves the calendar and widget tests.
 */
package com.soltazo.andronameday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivityTest extends AppTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so it is shown and in front.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static AlertDialog lookUpName(MainActivity main, String name) {
		main.findViewById(R.id.buttonPrenom).performClick();
		// The name prompt is an alert whose custom view is the text field.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After idle, the latest alert is the answer, no longer the prompt.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AlertDialog lookUpDate(MainActivity main, int month, int dayOfMonth) {
		main.findViewById(R.id.buttonDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, as Calendar.MARCH does; the year is the current one.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR), month, dayOfMonth);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(Calendar c) {
		// Weekday, day, month name and year in the default locale, the title the result dialogs
		// are expected to carry.
		return new SimpleDateFormat("EEEE d MMMM yyyy").format(c.getTime());
	}

	/**
	 * Built in the current year, so its weekday matches the one shown for a day of this year.
	 */
	private static final Calendar MARCH_17 = new Calendar.Builder()
			.setDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.MARCH, 17).build();

	private SharedPreferences prefs() {
		return app.getSharedPreferences("andronameday", Context.MODE_PRIVATE);
	}

	@Test
	public void startOpensDataStartsServiceAndSchedulesAlarmOncePerVersion() {
		MainActivity main = start();
		assertTrue(app.getDatabasePath("NameDayDB.db").exists());
		assertTrue(DataBaseHelper.sqliteDataBase.isOpen());
		assertEquals(ServiceMajFete.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("v90", ((TextView) main.findViewById(R.id.nversion)).getText().toString());
		assertEquals("France", ((Spinner) main.findViewById(R.id.spinnerRegion)).getSelectedItem());
		assertTrue(prefs().getBoolean("Alarm", false));
		assertEquals(90, prefs().getInt("numVer", 0));
		assertEquals("FR", prefs().getString("s_pays", null));
		// nCode follows the spinner position: France is item 3 here and Hongrie item 1 further
		// down.
		assertEquals(3, prefs().getInt("nCode", -1));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
		// Robolectric's getNextScheduledAlarm removes the alarm it returns, so the null below
		// shows the second start scheduled nothing.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		start();
		assertNull(alarms.getNextScheduledAlarm());
		// With an older stored version, 89 here, the next start schedules the hourly alarm again.
		prefs().edit().putInt("numVer", 89).commit();
		start();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void firstNameShowsItsDayOrTodayWithNoNameDay() {
		MainActivity main = start();
		AlertDialog found = lookUpName(main, "Patrick");
		assertEquals(title(MARCH_17), shadowOf(found).getTitle());
		assertEquals("Patrick, Patrice", shadowOf(found).getMessage());

		AlertDialog missing = lookUpName(main, "Zorglub");
		// A name with no day falls back to today's date in the title.
		assertEquals(title(Calendar.getInstance()), shadowOf(missing).getTitle());
		assertEquals("No name day", shadowOf(missing).getMessage());

		main.findViewById(R.id.buttonPrenom).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel only closes the prompt.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
	}

	@Test
	public void pickedDateShowsItsNames() {
		AlertDialog shown = lookUpDate(start(), Calendar.MARCH, 17);
		assertEquals(title(MARCH_17), shadowOf(shown).getTitle());
		assertEquals("Patrick, Patrice", shadowOf(shown).getMessage());
	}

	@Test
	public void chosenRegionServesLookupsAlsoAfterRestart() {
		MainActivity main = start();
		((Spinner) main.findViewById(R.id.spinnerRegion)).setSelection(1);
		idle();
		assertEquals("HU", prefs().getString("s_pays", null));
		assertEquals(1, prefs().getInt("nCode", -1));
		assertEquals("Gertrúd, Patrik", shadowOf(lookUpDate(main, Calendar.MARCH, 17)).getMessage());

		// A fresh activity reads the region back from preferences, as after a restart.
		MainActivity again = start();
		assertEquals("Hongrie", ((Spinner) again.findViewById(R.id.spinnerRegion)).getSelectedItem());
		assertEquals(title(MARCH_17), shadowOf(lookUpName(again, "Patrik")).getTitle());
	}

	@Test
	public void serviceButtonsStopAndStartServiceMajFete() {
		MainActivity main = start();
		button(main, R.string.btnStopService).performClick();
		assertEquals(ServiceMajFete.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Cleared so that the start made by setup() cannot satisfy the check below.
		shadowOf(app).clearStartedServices();
		button(main, R.string.btnStartService).performClick();
		assertEquals(ServiceMajFete.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Driving the service through create, one start and destroy brings up its destroy toast.
		Robolectric.buildService(ServiceMajFete.class).create().startCommand(0, 1).destroy();
		assertEquals("Service Destroyed", ShadowToast.getTextOfLatestToast());
	}

	private static View button(MainActivity main, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Buttons are found by their caption; the first view with that text is taken.
		main.getWindow().getDecorView().findViewsWithText(found, main.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}
