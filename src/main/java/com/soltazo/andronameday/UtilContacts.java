package com.soltazo.andronameday;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the contacts who bear one of a day's names. The names come as the database gives them,
 * joined with ", ". A contact bears a name when the first word of its display name, cut as
 * AfficCalendrier.MyTask cuts it, equals that name.
 */
public class UtilContacts {

	public static boolean is_prenomContacts(Context context, String sPrenoms) {
		return tel_Contacts(context, sPrenoms).size() > 0
				|| mail_Contacts(context, sPrenoms).size() > 0;
	}

	/** L1 is the contact's display name, L2 the e-mail address. */
	public static ArrayList<TabData> mail_Contacts(Context context, String sPrenoms) {
		return contacts(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				ContactsContract.CommonDataKinds.Email.DATA, sPrenoms);
	}

	/** L1 is the contact's display name, L2 the phone number. */
	public static ArrayList<TabData> tel_Contacts(Context context, String sPrenoms) {
		return contacts(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER, sPrenoms);
	}

	private static ArrayList<TabData> contacts(Context context, Uri uri, String sColonne, String sPrenoms) {
		ArrayList<TabData> tData = new ArrayList<TabData>();
		List<String> lPrenoms = Arrays.asList(sPrenoms.split(", "));
		Cursor cursor = context.getContentResolver().query(uri, new String[] {
				ContactsContract.Contacts.DISPLAY_NAME, sColonne }, null, null, null);
		while (cursor.moveToNext()) {
			String sNom = cursor.getString(0);
			String sPrenom = sNom.split(" ")[0].replace(',', ' ').replace('.', ' ').trim();
			if (sPrenom.length() > 0 && lPrenoms.contains(sPrenom))
				tData.add(new TabData(sNom, cursor.getString(1)));
		}
		cursor.close();
		return tData;
	}
}
