/*
 * Boots the main screen under Robolectric with the contacts provider registered first, then prints
 * the version label, the captions of the calendar, name and date buttons, and the region the
 * spinner has selected.
 */
package com.soltazo.andronameday;

import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStubProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Robolectric hosts MainActivity as Android would, and this prints its main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		// ContactsContract URIs use the com.android.contacts authority, so every contact query
		// made from here on reaches this provider.
		Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("AndroNameDay " + ((TextView) main.findViewById(R.id.nversion)).getText());
		for (int id : new int[] { R.id.buttonCalendar, R.id.buttonPrenom, R.id.buttonDate })
			System.out.println("[" + ((Button) main.findViewById(id)).getText() + "]");
		System.out.println("Region: " + ((Spinner) main.findViewById(R.id.spinnerRegion)).getSelectedItem());
	}
}
