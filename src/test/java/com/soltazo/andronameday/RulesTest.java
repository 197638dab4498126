/*
 * Checks how UtilContacts matches the first word of a display name against a day's names, and how
 * a marked day is stored per region.
 */
package com.soltazo.andronameday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class RulesTest extends AppTestBase {

	@Test
	public void contactBearsANameByTheFirstWordOfItsDisplayNameOnly() {
		addContact("Jean-Pierre Martin", "0601", null);
		addContact("Paul, Henri", null, "paul@example.org");
		addContact("Luc Moreau", "0602", "luc@example.org");
		addContact(" Anonyme", "0603", null);
		// A hyphenated first word stays whole, so neither half of it matches.
		assertFalse(UtilContacts.is_prenomContacts(app, "Jean, Pierre, Martin"));
		// The comma after the first word is replaced and trimmed away, so it matches; a leading
		// space gives an empty first word, which never matches.
		assertTrue(UtilContacts.is_prenomContacts(app, "Henri, Paul"));
		assertFalse(UtilContacts.is_prenomContacts(app, ""));

		ArrayList<TabData> mails = UtilContacts.mail_Contacts(app, "Luc, Paul");
		// Both mail rows match; of the three phone rows only one bears a listed name.
		assertEquals(2, mails.size());
		ArrayList<TabData> tels = UtilContacts.tel_Contacts(app, "Luc, Paul");
		assertEquals(1, tels.size());
		assertEquals("Luc Moreau", tels.get(0).L1);
		assertEquals("0602", tels.get(0).L2);
	}

	@Test
	public void markedDayKeepsItsNamesAndIsListedDayFirstForItsRegionOnly() throws Exception {
		// Marking returns true, keeps the day's names, and the day is listed as day then month for
		// FR alone.
		assertTrue(db().onSouligneDate(17, 3, "FR"));
		assertEquals("Patrick, Patrice", db().onRechercheDate(17, 3, "FR"));
		assertEquals(Arrays.asList(17, 3), db().onRechercheRouge("FR"));
		assertTrue(db().onRechercheRouge("HU").isEmpty());
		assertFalse(db().is_dateSel(17, 3, "HU"));
	}
}
