/*
 * Shows a month calendar of name days for the country saved in preferences, colours dates in the
 * background, and offers contact actions when a date is tapped. onCreate opens the database
 * through DataBaseHelper, installs a CaldroidFragment and starts MyTask. MyTask gathers first
 * names from the phone's contacts, looks up each one's day, posts highlights to the main thread,
 * then refreshes once. Tapping a date shows its names; on a contact match its dialog buttons hand
 * parallel lists to UtilListUnique, whose result onActivityResult turns into an SMS, call or email
 * intent.
 */
package com.soltazo.andronameday;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AfficCalendrier extends FragmentActivity {
	private CaldroidFragment caldroidFragment;
	private CaldroidFragment dialogCaldroidFragment;
	private DataBaseHelper myDbHelper;
	/**
	 * Request code for every UtilListUnique launch; onActivityResult acts only on results that
	 * carry it.
	 */
	static final int Var_result = 0;
	/**
	 * Static, so these lists outlive the activity instance; each tap on a date with a contact
	 * match rebuilds them.
	 */
	private static ArrayList<TabData> tDataMail = new ArrayList<TabData>();
	/**
	 * Each L1 list and its L2 partner are parallel: index i of both comes from the L1 and L2
	 * fields of the same TabData row, and they travel to UtilListUnique as tDataL1 and tDataL2.
	 */
	private static ArrayList<String> tDataMailL1 = new ArrayList<String>();
	private static ArrayList<String> tDataMailL2 = new ArrayList<String>();
	private static ArrayList<TabData> tDataTel = new ArrayList<TabData>();
	private static ArrayList<String> tDataTelL1 = new ArrayList<String>();
	private static ArrayList<String> tDataTelL2 = new ArrayList<String>();
	/**
	 * Country code passed to every database query; onCreate reloads it from preferences and falls
	 * back to "FR" when unset.
	 */
	private static String sPays = "FR";
	/**
	 * Distinct first names gathered by MyTask. It is static and the shown code never clears it, so
	 * a later run in the same process adds to it, and the duplicate check skips names already
	 * present.
	 */
	private static ArrayList<String> sTabPrenomsTotal = new ArrayList<String>();
	/**
	 * Set once a date at offset 0 (today) has received a circle drawable; the last post in MyTask
	 * reads it to decide on the white fallback circle.
	 */
	private boolean dpSouligne = false;
	MyTask objMyTask;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SharedPreferences preferences = getSharedPreferences(
				"andronameday", MODE_PRIVATE);
		sPays = preferences.getString("s_pays", "FR");

		myDbHelper = new DataBaseHelper(getApplicationContext());
		try {
			// An IOException here becomes an Error that ends the app, and openDataBase's
			// SQLException is rethrown unchanged, so the rest of the activity can rely on an open
			// helper.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
		caldroidFragment = new CaldroidFragment();
		// On recreation, the fragment's month and settings come from the bundle key that
		// onSaveInstanceState writes; otherwise the fragment starts on the current month.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so March (2) is passed as 3.
			args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			args.putInt(CaldroidFragment.START_DAY_OF_WEEK,
					CaldroidFragment.MONDAY);

			caldroidFragment.setArguments(args);
		}
		// The task starts before the fragment transaction commits; it only records colours on the
		// fragment, and the refresh in onPostExecute draws them.
		objMyTask = new MyTask();
		objMyTask.execute();

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

		// Setup listener
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				final SimpleDateFormat formatJJ = new SimpleDateFormat("dd");
				final SimpleDateFormat formatMM = new SimpleDateFormat("MM");
				// Day and month are read back as numbers from the tapped date: 5 March gives nbjj
				// 5 and nbmm 3.
				int nbjj = Integer.parseInt(formatJJ.format(date));
				int nbmm = Integer.parseInt(formatMM.format(date));
				// All names for that day and country come back as one string, which is shown as it
				// is and also passed to the contact checks.
				String sPrenoms = myDbHelper.onRechercheDate(nbjj, nbmm,
						sPays);
				Log.d("Click=", sPrenoms);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				// The title uses the year of the tapped date.
				String sDate = FormatLocal(nbjj + "-" + nbmm + "-" + year);
				// When UtilContacts reports a contact match, a custom dialog with contact buttons
				// is built; otherwise a plain alert shows the names.
				if (UtilContacts.is_prenomContacts(AfficCalendrier.this,
						sPrenoms)) {
					// The L1/L2 lists are only appended to below, so they must be emptied first,
					// or entries from an earlier tap would stay in the lists sent to
					// UtilListUnique.
					tDataMail.clear();
					tDataTel.clear();
					tDataMailL1.clear();
					tDataTelL1.clear();
					tDataMailL2.clear();
					tDataTelL2.clear();
					tDataMail = UtilContacts.mail_Contacts(AfficCalendrier.this,
							sPrenoms);
					tDataTel = UtilContacts.tel_Contacts(AfficCalendrier.this,
							sPrenoms);
					Log.d("Nombre ", "Tel=" + tDataTel.size());
					Log.d("Nombre ", "Mail=" + tDataMail.size());

					final Dialog dialog = new Dialog(AfficCalendrier.this);
					dialog.setContentView(R.layout.dialog);
					dialog.setTitle(sDate);

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {

						}
					});

					TextView txt = (TextView) dialog.findViewById(R.id.txt);
					txt.setText(sPrenoms);
					// The marquee scrolls long name strings only while the view is selected and on
					// a single line, hence these three settings together.
					txt.setSelected(true);

					txt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					txt.setSingleLine(true);
					ImageButton dialogButton = (ImageButton) dialog
							.findViewById(R.id.bquit);

					ImageButton MailButton = (ImageButton) dialog
							.findViewById(R.id.bmail);
					ImageButton TelButton = (ImageButton) dialog
							.findViewById(R.id.btel);
					ImageButton SmsButton = (ImageButton) dialog
							.findViewById(R.id.bsms);

					// An empty list hides its button, so its list screen can't be opened with
					// nothing in it; phone data drives both the call and SMS buttons.
					if (tDataMail.size() == 0)
						MailButton.setVisibility(View.GONE);
					else {
						for (int i = 0; i < tDataMail.size(); i++) {
							TabData LigneDonnees = tDataMail.get(i);
							tDataMailL1.add(LigneDonnees.L1);
							tDataMailL2.add(LigneDonnees.L2);
						}
					}

					if (tDataTel.size() == 0) {
						TelButton.setVisibility(View.GONE);
						SmsButton.setVisibility(View.GONE);
					} else {
						for (int i = 0; i < tDataTel.size(); i++) {
							TabData LigneDonnees = tDataTel.get(i);
							tDataTelL1.add(LigneDonnees.L1);
							tDataTelL2.add(LigneDonnees.L2);
						}
					}

					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					ImageButton dialogMail = (ImageButton) dialog
							.findViewById(R.id.bmail);
					dialogMail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each button sends the two parallel lists plus a Type of Mail, Sms or
							// Tel; the SMS and call buttons share the phone lists, and the type
							// that comes back later picks the intent.
							Intent intentCarnet = new Intent(
									AfficCalendrier.this, UtilListUnique.class);
							intentCarnet.putExtra("tDataL1", tDataMailL1);
							intentCarnet.putExtra("tDataL2", tDataMailL2);
							intentCarnet.putExtra("Type", "Mail");
							// lancer l'activité avec un identifiant
							startActivityForResult(intentCarnet, Var_result);
						}
					});

					ImageButton dialogSms = (ImageButton) dialog
							.findViewById(R.id.bsms);
					dialogSms.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intentCarnet = new Intent(
									AfficCalendrier.this, UtilListUnique.class);
							intentCarnet.putExtra("tDataL1", tDataTelL1);
							intentCarnet.putExtra("tDataL2", tDataTelL2);
							intentCarnet.putExtra("Type", "Sms");
							startActivityForResult(intentCarnet, Var_result);
						}
					});

					ImageButton dialogTel = (ImageButton) dialog
							.findViewById(R.id.btel);
					dialogTel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intentCarnet = new Intent(
									AfficCalendrier.this, UtilListUnique.class);
							intentCarnet.putExtra("tDataL1", tDataTelL1);
							intentCarnet.putExtra("tDataL2", tDataTelL2);
							intentCarnet.putExtra("Type", "Tel");
							startActivityForResult(intentCarnet, Var_result);
						}
					});
					dialog.show();
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							AfficCalendrier.this);
					alert.setTitle(sDate);
					alert.setMessage(sPrenoms);
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							});
					alert.show();
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {

			}

			@Override
			public void onLongClickDate(Date date, View view) {
				final SimpleDateFormat formatJJ = new SimpleDateFormat("dd");
				final SimpleDateFormat formatMM = new SimpleDateFormat("MM");
				int nbjj = Integer.parseInt(formatJJ.format(date));
				int nbmm = Integer.parseInt(formatMM.format(date));
				// A long press marks or unmarks the date: the result of onSouligneDate picks the
				// yellow or the white styling.
				if (myDbHelper.onSouligneDate(nbjj, nbmm, sPays))
					RougeDate(nbjj, nbmm);
				else
					BlancDate(nbjj, nbmm);

			}

			@Override
			public void onCaldroidViewCreated() {
				@SuppressWarnings("unused")
				Button leftButton = caldroidFragment.getLeftArrowButton();
			}
		};

		// Setup Caldroid
		caldroidFragment.setCaldroidListener(listener);
		Button showDialogButton = (Button) findViewById(R.id.show_dialog_button);
		showDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentAbout = new Intent();
				intentAbout.setClass(AfficCalendrier.this, SetAboutActivity.class);
				AfficCalendrier.this.startActivity(intentAbout);
			}
		});
	}

	/**
	 * Returns how many days the given day and month of the current year lie after today, found by
	 * subtracting day-of-year numbers; dates earlier in the year give negative values. With today
	 * 10 March of a non-leap year (day 69), 14 March (day 73) gives 4 and 1 March (day 60) gives
	 * -9.
	 */
	int nbjour(int jj, int mm) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
		Date DateDeb, DateFin = null;
		DateDeb = new Date();
		try {
			// Parsed in the current year, so a 29 February stays that day in a leap year.
			DateFin = formatter.parse(jj + " " + mm + " " + Calendar.getInstance().get(Calendar.YEAR));
		} catch (ParseException e2) {
			e2.printStackTrace();
		}
		Calendar with = Calendar.getInstance();
		with.setTime(DateDeb);
		Calendar to = Calendar.getInstance();
		to.setTime(DateFin);
		to.set(Calendar.YEAR, with.get(Calendar.YEAR));
		int withDAY = with.get(Calendar.DAY_OF_YEAR);
		int toDAY = to.get(Calendar.DAY_OF_YEAR);
		int diffDay = toDAY - withDAY;
		return diffDay;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (caldroidFragment != null) {
			// Writes to the key that onCreate restores from, so the shown month survives rotation.
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}

		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState,
					"DIALOG_CALDROID_SAVED_STATE");
		}
	}

	/**
	 * Turns the day and month into an offset from today and adds it to the current time, so the
	 * Date lands on the target day. With Day 0 that day is today, which gets the circle drawable
	 * instead of the plain one.
	 */
	private void RougeDate(int jj, int mm) {
		int Day;
		Day = nbjour(jj, mm);
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, Day);
		final Date goldDate = cal.getTime();
		// Set custom color to the date in calendar
		if (caldroidFragment != null) {
			if (Day == 0)
				caldroidFragment.setBackgroundDrawableForDate(
						getResources().getDrawable(R.drawable.yellow_bright_circle), goldDate);
			else
				caldroidFragment.setBackgroundDrawableForDate(
						getResources().getDrawable(R.drawable.yellow_bright), goldDate);
			caldroidFragment.setTextColorForDate(R.color.black, goldDate);
			// An explicit refresh is needed here because, unlike MyTask's posts, these calls are
			// not followed by onPostExecute.
			caldroidFragment.refreshView();
		}
	}

	/**
	 * Counterpart of RougeDate that sets a white background, circled when the date is today, with
	 * black text.
	 */
	private void BlancDate(int jj, int mm) {
		int Day;
		Day = nbjour(jj, mm);
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, Day);
		final Date whiteDate = cal.getTime();
		// Set custom color to the date in calendar
		if (caldroidFragment != null) {
			if (Day == 0)
				caldroidFragment.setBackgroundDrawableForDate(
						getResources().getDrawable(R.drawable.circlewhite), whiteDate);
			else
				caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.white),
						whiteDate);
			caldroidFragment.setTextColorForDate(R.color.black, whiteDate);
			caldroidFragment.refreshView();
		}
	}

	/**
	 * Takes a "day-month-year" string of numbers, such as "5-3-2024". The fixed French locale only
	 * governs parsing. The output is the FULL style in the device locale, including the
	 * weekday name.
	 */
	private String FormatLocal(String inputDate) {
		SimpleDateFormat formatNombre;
		Date dateTrad = null;
		formatNombre = new java.text.SimpleDateFormat("dd-MM-yyyy",
				Locale.FRANCE);
		try {
			// The inner catch handles java.text.ParseException from parse; the outer one catches
			// the unchecked android.net.ParseException.
			try {
				dateTrad = formatNombre.parse(inputDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		Locale current = getResources().getConfiguration().locale;
		// For "5-3-2024" on a US English device this gives "Tuesday, March 5, 2024".
		return DateFormat.getDateInstance(DateFormat.FULL, current).format(dateTrad);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String sType;
		String sPrenom;
		String sVal;
		// Expects extras "rL1" (name), "rL2" (address or number) and "type" back from
		// UtilListUnique. Back from the list gives RESULT_CANCELED and no intent.
		if (requestCode == Var_result && resultCode == RESULT_OK) {
			if (data.getExtras().getString("rL1") != null) {
				sType = data.getExtras().getString("type");
				sPrenom = data.getExtras().getString("rL1");
				sVal = data.getExtras().getString("rL2");
				Toast.makeText(
						this,
						getResources().getString(R.string.msgEnv1Contact)
								+ " " + sPrenom + " "
								+ getResources().getString(R.string.msgEnv2Contact)
								+ " " + sType + " (" + sVal + ")",
						Toast.LENGTH_SHORT).show();
				// The type is matched by substring in the order Sms, Tel, Mail; any other value
				// only shows the toast.
				if (sType.contains("Sms")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// This type with the "address" extra opens the messaging app on a new message
					// to sVal.
					intent.setType("vnd.android-dir/mms-sms");
					intent.putExtra("address", sVal);
					startActivity(intent);
				} else {
					if (sType.contains("Tel")) {
						// ACTION_CALL places the call at once, without a dialer step, and needs
						// the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + sVal));
						startActivity(intent);
					} else if (sType.contains("Mail")) {
						Intent email = new Intent(Intent.ACTION_SEND);
						// EXTRA_EMAIL takes an array of recipients; the rfc822 type with a chooser
						// lets the user pick an email app.
						email.putExtra(Intent.EXTRA_EMAIL,
								new String[] { sVal });
						email.setType("message/rfc822");
						startActivity(Intent.createChooser(email,
								"Choose an Email client :"));
					}
				}
			}
		}
	}

	/**
	 * Colours the calendar in the background: it reads contacts on a worker thread, posts each
	 * colour change to the main thread, and refreshes the fragment once in onPostExecute.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {
		int Day, PrenomSize;
		ProgressDialog progress;
		Dialog dialog;
		Button btnCancel;
		Handler progressBarHandler;
		ProgressDialog progressBar;
		int progressStatus;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarHandler = new Handler();
			String sMsg = getResources().getString(R.string.msgLoading);
			progressBar = new ProgressDialog(AfficCalendrier.this);
			// Being cancelable lets the back key close the dialog, but the task itself keeps
			// running.
			progressBar.setCancelable(true);
			progressBar.setMessage(sMsg);
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			progressBar.show();
			progressStatus = 0;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Recherche meme prénom dans les contacts
			Log.d("Total---->", "Debut Parcours");
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			Cursor cursorContact = getContentResolver().query(uri, null, null,
					null, null);
			String sPrenom = "";
			if (cursorContact.getCount() > 0) {
				while (cursorContact.moveToNext()) {
					// Each display name is cut to its first space-separated word, commas and dots
					// become spaces, and the ends are trimmed; "J. Smith" gives "J", which the
					// length check then drops.
					sPrenom = cursorContact
							.getString(cursorContact
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					sPrenom = sPrenom.split(" ")[0];
					sPrenom = sPrenom.replace(',', ' ');
					sPrenom = sPrenom.replace('.', ' ').trim();
					if (!sTabPrenomsTotal.contains(sPrenom) && sPrenom.length() > 1)
						sTabPrenomsTotal.add(sPrenom);
				}
			}
			cursorContact.close();

			String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Email._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Email.DATA,

			};
			// The sort puts rows whose display name holds no @ first, then orders by name and
			// address ignoring case.
			String order = "CASE WHEN "
					+ ContactsContract.Contacts.DISPLAY_NAME
					+ " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
					+ ContactsContract.Contacts.DISPLAY_NAME
					+ ", "
					+ ContactsContract.CommonDataKinds.Email.DATA
					+ " COLLATE NOCASE";
			Cursor cur = getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					PROJECTION, null, null, order);
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					sPrenom = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// Here the trim comes before the replacements, and names containing a dot or @
					// are dropped rather than cleaned.
					sPrenom = sPrenom.split(" ")[0].trim();
					sPrenom = sPrenom.replace(',', ' ');
					sPrenom = sPrenom.replace('\'', ' ');
					if ((sPrenom.contains(".") == false)
							&& (sPrenom.contains("@") == false)
							&& (sPrenom.contains("\'") == false)
							&& !sTabPrenomsTotal.contains(sPrenom)
							&& sPrenom.length() > 1)
						sTabPrenomsTotal.add(sPrenom);
				}
			}
			cur.close();

			for (int k = 0; k < sTabPrenomsTotal.size(); k++) {
				// onRechercheContact returns the day and month of the name's day for the country;
				// a day of 0 or less means no match, and the name is skipped.
				int[] aRes = myDbHelper.onRechercheContact(sTabPrenomsTotal.get(k),
						sPays);
				if (aRes[0] > 0) {
					final int Day = nbjour(aRes[0], aRes[1]);
					// Progress is the loop position as a percentage: at k = 5 of 20 names it reads
					// 25. It only moves when a name matches.
					float tmpprog = (float) k / sTabPrenomsTotal.size() * (float) 100.;
					progressStatus = (int) tmpprog;
					progressBar.setProgress(progressStatus);

					// The target Date is today plus the day offset, computed on this thread and
					// captured as final by the posted Runnable.
					final Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, Day);
					final Date blueDate = cal.getTime();
					// The fragment's colour maps are read by the main thread as it draws, so they
					// are changed there, in the order of these posts.
					runOnUiThread(new Runnable() {
						public void run() {
							if (caldroidFragment != null) {
								if (Day == 0) {
									caldroidFragment.setBackgroundDrawableForDate(
											getResources().getDrawable(R.drawable.blue_bright_circle), blueDate);
									// Records that today got a circle, so the white fallback post
									// leaves it alone.
									dpSouligne = true;
								} else
									caldroidFragment.setBackgroundDrawableForDate(
											getResources().getDrawable(R.drawable.blue_bright), blueDate);
								caldroidFragment.setTextColorForDate(R.color.white,
										blueDate);
							}
						}
					});
				}
			}
			Log.d("Total---->", "fin parcours");

			// Recherche jours non vacanciers rouges
			ArrayList<Integer> list = myDbHelper.onRechercheRouge(sPays);
			Log.d("---->", ":" + list.size());
			for (int i = 0; i < list.size(); i += 2) {
				final int Day = nbjour(list.get(i), list.get(i + 1));

				final Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, Day);
				final Date goldDate = cal.getTime();
				runOnUiThread(new Runnable() {
					public void run() {
						if (caldroidFragment != null) {
							if (Day == 0) {
								caldroidFragment.setBackgroundDrawableForDate(
										getResources().getDrawable(R.drawable.yellow_bright_circle), goldDate);
								dpSouligne = true;
							} else
								caldroidFragment.setBackgroundDrawableForDate(
										getResources().getDrawable(R.drawable.yellow_bright), goldDate);
							caldroidFragment.setTextColorForDate(R.color.black, goldDate);
						}
					}
				});
				Log.d("---->", list.get(i) + "/" + list.get(i + 1));
			}

			// If no marked date fell on today, today still gets a white circle. This runs after
			// the posts above.
			runOnUiThread(new Runnable() {
				public void run() {
					if (dpSouligne == false) {
						final Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, 0);
						final Date whiteDate = cal.getTime();
						if (caldroidFragment != null) {
							caldroidFragment.setBackgroundDrawableForDate(
									getResources().getDrawable(R.drawable.circlewhite), whiteDate);
							dpSouligne = true;
							caldroidFragment.setTextColorForDate(R.color.black, whiteDate);
						}
					}
				}
			});
			progressBar.dismiss();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Refresh view
			caldroidFragment.refreshView();
		}
	}
}
