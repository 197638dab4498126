/*
 * Shared base for the app's Robolectric tests: before each test it registers the contacts
 * provider, and it offers a lazily opened database helper, contacts with a phone, a mail or both,
 * days counted from today and lookups of a day's names; idle() lets posted main-thread work run.
 */
package com.soltazo.andronameday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.providers.contacts.ContactsStubProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Calendar;

/** Shared setup: the contacts stand-in registered as the start registers it, and the app's data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	private DataBaseHelper db;

	@Before
	public void registerContacts() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
	}

	/** The app's database, copied and opened as the app does it. */
	protected DataBaseHelper db() throws IOException {
		// JUnit makes a new instance for each test, so each test copies and opens the helper at
		// most once.
		if (db == null) {
			db = new DataBaseHelper(app);
			db.createDataBase();
			db.openDataBase();
		}
		return db;
	}

	protected void addContact(String name, String tel, String mail) {
		insert(Phone.CONTENT_URI, name, tel);
		insert(Email.CONTENT_URI, name, mail);
	}

	private void insert(Uri uri, String name, String value) {
		// A null value adds no row, so a contact can have a phone without a mail or the reverse.
		if (value == null) return;
		ContentValues row = new ContentValues();
		// Phone.NUMBER and Email.DATA are both the data1 column, so these keys also fill the mail
		// rows that UtilContacts reads.
		row.put(Phone.DISPLAY_NAME, name);
		row.put(Phone.NUMBER, value);
		app.getContentResolver().insert(uri, row);
	}

	protected static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return c;
	}

	protected String names(Calendar c, String pays) throws IOException {
		// Calendar months count from 0, while the database takes 1 to 12.
		return db().onRechercheDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, pays);
	}

	/** A name of that day whose lookup by name gives back that day, or null. */
	protected String nameOnlyOn(Calendar c, String pays) throws IOException {
		for (String name : names(c, pays).split(", ")) {
			int[] found = db().onRechercheContact(name, pays);
			// The length test drops empty entries, such as the lone empty string an empty list of
			// names splits into.
			if (name.length() > 1 && found[0] == c.get(Calendar.DAY_OF_MONTH) && found[1] == c.get(Calendar.MONTH) + 1)
				return name;
		}
		return null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
