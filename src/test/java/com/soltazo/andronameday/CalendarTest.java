/*
 * Opens AfficCalendrier through the main screen's Calendar button and checks it: cell colours for
 * contact days, marked days and today, what a tap shows, marking by long press, the mail, call and
 * SMS intents that follow a pick in UtilListUnique, the about screen, and the DialogContactsFetes
 * screen a widget opens. cell() finds a day's view and leaves its grid and position in fields that
 * tap() and the long-press test then read, so it must run before them.
 */
package com.soltazo.andronameday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import hirondelle.date4j.DateTime;

public class CalendarTest extends AppTestBase {

	private AfficCalendrier calendar;
	/**
	 * Both set by cell(): the grid of the page that shows the day, and the day's index in that
	 * page's date list.
	 */
	private GridView grid;
	private int position;

	/** The calendar as the Calendar button opens it, once its contacts task is done. */
	private AfficCalendrier open() throws Exception {
		// AsyncTasks then wait on this executor until runAll, so the calendar's contacts task
		// cannot run before the activity is built.
		PausedExecutorService worker = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		MainActivity main = MainActivityTest.start();
		main.findViewById(R.id.buttonCalendar).performClick();
		// The activity is built from the very intent the button started, as Android would deliver
		// it.
		calendar = Robolectric.buildActivity(AfficCalendrier.class, shadowOf(main).getNextStartedActivity()).setup().get();
		worker.runAll();
		// The task leaves the fragment's colours to the main thread, which draws with them.
		assertTrue(((CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar1))
				.getBackgroundForDateTimeMap().isEmpty());
		// Only this looper run brings the colours onto the grid, as the empty map just above
		// shows.
		idle();
		return calendar;
	}

	/** The day's cell as this month's page shows it. */
	private TextView cell(Calendar c) {
		CaldroidFragment f = (CaldroidFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.calendar1);
		DateTime date = CalendarHelper.convertDateToDateTime(c.getTime());
		for (DateGridFragment page : f.getFragments()) {
			grid = page.getGridView();
			ArrayList<DateTime> dates = f.getDatePagerAdapters().get(f.getFragments().indexOf(page)).getDatetimeList();
			// The first grid row holds at most six days of the month before, so index 15 lies
			// between the 10th (six leading days: index 6 is the 1st) and the 16th (none) and
			// always inside the page's own month.
			if (dates.get(15).getMonth() == c.get(Calendar.MONTH) + 1 && dates.get(15).getYear() == c.get(Calendar.YEAR)) {
				position = dates.indexOf(date);
				// Grid children exist only for visible cells and are numbered from the first
				// visible one.
				return (TextView) grid.getChildAt(position - grid.getFirstVisiblePosition());
			}
		}
		// No page shows that month.
		return null;
	}

	private int background(Calendar c) {
		// The resource the cell's background drawable was made from, which tells its colour.
		return shadowOf(cell(c).getBackground()).getCreatedFromResId();
	}

	private void tap(Calendar c) {
		View v = cell(c);
		// The position doubles as the item id.
		grid.performItemClick(v, position, position);
		idle();
	}

	/** Another day of this month than today whose names hold one found only on that day. */
	private Calendar contactDay() throws Exception {
		for (int d = 1; d <= 31; d++) {
			Calendar c = day(0);
			c.set(Calendar.DAY_OF_MONTH, d);
			// Setting day 31 in a shorter month moves into the next month, which the month check
			// rejects; today is skipped since its cell gets its own circled background.
			if (c.get(Calendar.MONTH) == day(0).get(Calendar.MONTH) && d != day(0).get(Calendar.DAY_OF_MONTH)
					&& nameOnlyOn(c, "FR") != null)
				return c;
		}
		throw new AssertionError("no day to test");
	}

	/** Another day of this month than today and the given one. */
	private static Calendar otherDay(Calendar not) {
		Calendar c = day(0);
		int d = 1;
		while (d == c.get(Calendar.DAY_OF_MONTH) || d == not.get(Calendar.DAY_OF_MONTH)) d++;
		c.set(Calendar.DAY_OF_MONTH, d);
		return c;
	}

	@Test
	public void contactDaysAreBlueMarkedDaysYellowAndTodayCircled() throws Exception {
		Calendar blue = contactDay();
		Calendar marked = otherDay(blue);
		// The display name's first word is the day's name, which is how UtilContacts matches a
		// contact.
		addContact(nameOnlyOn(blue, "FR") + " Martin", "0601020304", null);
		db().onSouligneDate(marked.get(Calendar.DAY_OF_MONTH), marked.get(Calendar.MONTH) + 1, "FR");
		// Today is marked too, so its cell should show the circled yellow.
		db().onSouligneDate(day(0).get(Calendar.DAY_OF_MONTH), day(0).get(Calendar.MONTH) + 1, "FR");
		open();
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.blue_bright, background(blue));
		assertEquals(Color.WHITE, cell(blue).getCurrentTextColor());
		assertEquals(R.drawable.yellow_bright, background(marked));
		assertEquals(R.drawable.yellow_bright_circle, background(day(0)));
	}

	@Test
	public void tapShowsContactDialogWithTheRowsButtonsOrAPlainAlert() throws Exception {
		Calendar blue = contactDay();
		String name = nameOnlyOn(blue, "FR");
		// A mail and no phone, so only the mail button should show.
		addContact(name + " Martin", null, "martin@example.org");
		open();
		tap(blue);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(names(blue, "FR"), ((TextView) dialog.findViewById(R.id.txt)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.bmail).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btel).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.bsms).getVisibility());
		dialog.findViewById(R.id.bquit).performClick();
		assertFalse(dialog.isShowing());

		Calendar other = otherDay(blue);
		while (Arrays.asList(names(other, "FR").split(", ")).contains(name)) other.add(Calendar.DATE, 1);
		tap(other);
		// A day without contacts gets a plain alert whose message is the day's names.
		assertEquals(names(other, "FR"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void longPressMarksThenUnmarksTheDay() throws Exception {
		Calendar c = otherDay(day(0));
		open();
		for (boolean mark : new boolean[] { true, false }) {
			View v = cell(c);
			grid.getOnItemLongClickListener().onItemLongClick(grid, v, position, position);
			idle();
			assertEquals(mark, db().is_dateSel(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, "FR"));
			assertEquals(mark ? R.drawable.yellow_bright : R.color.white, background(c));
		}
	}

	/** Answers the contact list that the caller opened: picks the first row, or goes back. */
	static Intent answer(Activity caller, boolean pick) {
		// Reads the activity the caller started for a result and builds UtilListUnique from that
		// intent.
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		UtilListUnique list = Robolectric.buildActivity(UtilListUnique.class, asked.intent).setup().get();
		if (pick)
			shadowOf(list.getListView()).performItemClick(0);
		else
			list.onBackPressed();
		// Cleared so that the started activity read below is only what the caller starts in answer
		// to the result; null means it started nothing.
		shadowOf(caller).clearNextStartedActivities();
		shadowOf(caller).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return shadowOf(caller).getNextStartedActivity();
	}

	@Test
	public void contactActionsStartMailCallOrSmsAndBackStartsNothing() throws Exception {
		Calendar blue = contactDay();
		addContact(nameOnlyOn(blue, "FR") + " Martin", "0601020304", "martin@example.org");
		open();
		tap(blue);
		Dialog dialog = ShadowDialog.getLatestDialog();

		dialog.findViewById(R.id.bmail).performClick();
		// The mail action starts an intent whose EXTRA_INTENT holds the ACTION_SEND.
		Intent mail = answer(calendar, true).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("martin@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Contact " + nameOnlyOn(blue, "FR") + " Martin by Mail (martin@example.org)", ShadowToast.getTextOfLatestToast());

		dialog.findViewById(R.id.btel).performClick();
		Intent call = answer(calendar, true);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0601020304", call.getDataString());

		dialog.findViewById(R.id.bsms).performClick();
		Intent sms = answer(calendar, true);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("0601020304", sms.getStringExtra("address"));

		dialog.findViewById(R.id.bsms).performClick();
		// Going back from the list must start no SMS screen.
		assertNull(answer(calendar, false));
	}

	@Test
	public void aboutButtonShowsTheVersion() throws Exception {
		open().findViewById(R.id.show_dialog_button).performClick();
		Intent about = shadowOf(calendar).getNextStartedActivity();
		SetAboutActivity screen = Robolectric.buildActivity(SetAboutActivity.class, about).setup().get();
		// MainActivity.ActuNumVer is 90 here, shown with a "v" in front.
		assertEquals("v90", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
	}

	private DialogContactsFetes openFromWidget(String names) {
		// The names come in the "sPrenoms" extra, joined with ", " as the widget passes them.
		Intent intent = new Intent(app, DialogContactsFetes.class).putExtra("sPrenoms", names);
		return Robolectric.buildActivity(DialogContactsFetes.class, intent).setup().get();
	}

	@Test
	public void widgetDialogShowsContactsOrSendsToMainScreen() throws Exception {
		addContact("Lazare Dupont", "0611111111", null);
		// Only the middle name has a contact, and it has a phone but no mail.
		DialogContactsFetes withContact = openFromWidget("Gaël, Lazare, Olympe");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Name day of your contacts", shadowOf(dialog).getTitle());
		assertEquals("Gaël, Lazare, Olympe", ((TextView) dialog.findViewById(R.id.txt)).getText().toString());
		dialog.findViewById(R.id.bsms).performClick();
		assertEquals("0611111111", answer(withContact, true).getStringExtra("address"));
		dialog.findViewById(R.id.btel).performClick();
		assertNull(answer(withContact, false));

		DialogContactsFetes without = openFromWidget("Hugues");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("None of your contacts bears these names.", shadowOf(alert).getMessage());
		// OK on the alert starts MainActivity and finishes this screen, checked once the looper
		// has run.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(without).getNextStartedActivity().getComponent().getClassName());
		assertTrue(without.isFinishing());
	}
}
