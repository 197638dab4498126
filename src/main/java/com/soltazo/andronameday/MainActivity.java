/*
 * Looks up dates for typed names and messages for picked dates, always filtered by the selected
 * country code, and shows each result in a dialog built by showfete. It opens the database and
 * shows ads at startup. It starts ServiceMajFete if it is not running. When the stored alarm flag
 * or version is out of date, it arms an hourly widget-refresh alarm. The country choice, alarm
 * flag and version live in shared preferences, and every preference write also broadcasts a redraw
 * to the home-screen widget. While the screen is resumed, a Pebble data handler turns watch
 * messages into the same widget redraw.
 */
package com.soltazo.andronameday;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class MainActivity extends Activity {

	/**
	 * Country code used for every database lookup. The default is replaced from preferences in
	 * onCreate, and the spinner keeps it in step with nCodePays, its index in the spinner arrays.
	 */
	private String sCodePays = "FR";
	private int nCodePays = 3;
	/**
	 * True once setPreferences has run at least once, since that method always stores true; false
	 * on a fresh install makes onCreate arm the alarm.
	 */
	private boolean dpAlarm;
	public static final int ActuNumVer = 90; // numero de version
	
	private DataBaseHelper myDbHelper;
	private int pYear;
	private int pMonth;
	private Button buttonCalendar;
	private Button buttonPrenom;
	private Button buttonDate;
	private int pDay;
	/**
	 * Call counter for showfete: a dialog appears only when it reaches 1, so callers reset it to 0
	 * first; a second call without a reset just sets it back to 0 and shows nothing.
	 */
	private int dp=0;
	/**
	 * Version stored in preferences, 0 if none; shown on screen after onCreate syncs it with
	 * ActuNumVer.
	 */
	private int numVer=0;

	private PebbleKit.PebbleDataReceiver mReceiver;
	/**
	 * Only Pebble messages tagged with this UUID reach mReceiver.
	 */
	private static final UUID FETES_UUID = UUID.fromString("28166684-ebf3-4640-9c4a-3955c9c3cf6c");
	/**
	 * Dictionary key whose presence in a watch message triggers a widget refresh.
	 */
	private static final int KEY_PRESS = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
		AdBuddiz.cacheAds(this);

		final Calendar cal = Calendar.getInstance();
		pYear = cal.get(Calendar.YEAR);
		pMonth = cal.get(Calendar.MONTH);
		pDay = cal.get(Calendar.DAY_OF_MONTH);

		myDbHelper = new DataBaseHelper(this);

		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			// Without the database no screen works, so startup ends here with an Error.
			throw new Error("Unable to create database");
		}

		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {

			throw sqle;
		}

		// The layout must be set before any findViewById below, which would otherwise return null.
		setContentView(R.layout.main);
		AdBuddiz.showAd(this); 
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		buttonCalendar = (Button) findViewById(R.id.buttonCalendar);
		buttonPrenom = (Button) findViewById(R.id.buttonPrenom);
		buttonDate = (Button) findViewById(R.id.buttonDate);

		// Checked by class name so a running instance is not started again.
		if (!isMyServiceRunning())
			startService(new Intent(getBaseContext(), ServiceMajFete.class));


		getPreferences();
		// Re-arm when no preference write has happened yet or the stored version differs from
		// ActuNumVer; setPreferences then stores both, so later launches skip this until
		// ActuNumVer changes.
		if (!dpAlarm || (numVer != ActuNumVer)) {
			startAlarm();
			numVer = ActuNumVer;
			setPreferences();
		}
		
		
		TextView t = (TextView) findViewById(R.id.nversion);
		t.setText("v"+numVer);
		t.setFocusable(false);
		

		buttonPrenom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder saisiePrenom = new AlertDialog.Builder(MainActivity.this);

				saisiePrenom.setMessage(getResources().getString(R.string.msgPrenom));

				final EditText input = new EditText(MainActivity.this); 
				saisiePrenom.setView(input);

				saisiePrenom.setPositiveButton(getResources().getString(R.string.msgOk), new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton)
					{  
						String value = input.getText().toString().trim();
						// The result is read as day at index 0 and month at index 1; a day of 0
						// makes showfete show today's date with the msgPasFete text.
						int[] nDate = myDbHelper.onRechercheContact(value,sCodePays );
						// Reset so showfete shows this result instead of skipping it.
						dp = 0;

						Calendar calendar = Calendar.getInstance();  
						int year = calendar.get(Calendar.YEAR);	
						// ******** show fete ***************
						showfete(nDate[0],nDate[1],year);

					} 
				});

				saisiePrenom.setNegativeButton(getResources().getString(R.string.msgCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

				saisiePrenom.show();
			}
		});


		buttonDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar cal = Calendar.getInstance();
				// Re-read today each time so the picker opens on the current date; pMonth is
				// 0-based here, as the picker expects, even though onDateSet below leaves it
				// 1-based.
				pYear = cal.get(Calendar.YEAR);
				pMonth = cal.get(Calendar.MONTH);
				pDay = cal.get(Calendar.DAY_OF_MONTH);
				dp = 0 ;
				DatePickerDialog mDatePicker=new DatePickerDialog(MainActivity.this,
						new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {

						pYear = selectedyear;
						// showfete parses day-month-year text in which months count from 1, so
						// picker month 2 becomes 3, and day 5 gives "5-3-" followed by the year.
						pMonth = selectedmonth + 1;
						pDay = selectedday;


						// ******** show fete ***************
						showfete(pDay,pMonth,pYear);
					}
				}, pYear, pMonth, pDay);
				mDatePicker.setIcon(R.drawable.ic_launcher);
				mDatePicker.setCancelable(true);
				mDatePicker.show();

			}
		});

		buttonCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent intent = new Intent(MainActivity.this,AfficCalendrier.class);
				startActivity(intent);
			}
		});

		Spinner spinnerRegion = (Spinner) findViewById(R.id.spinnerRegion);
		// Spinner Drop down elements
		String[] lRegion = getResources().getStringArray(R.array.pays_array);
		// Parallel to pays_array: one spinner position picks both the label and the code, so both
		// arrays need the same order and length.
		final String[] CodePays = getResources().getStringArray(R.array.codepays_array);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapterR = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lRegion);
		// Drop down layout style - list view with radio button
		dataAdapterR.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spinnerRegion.setAdapter(dataAdapterR);
		// Restores the saved position; index 3 is the default from getPreferences.
		spinnerRegion.setSelection(nCodePays);

		spinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// On selecting a spinner item   	
				sCodePays = CodePays[position];
				nCodePays = position;
				// Persists the choice and redraws the widget through the broadcast in
				// setPreferences.
				setPreferences();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});   // fin spinner Region

	}


	/**
	 * Builds the broadcast that tells SampleWidgetProvider4_1 to redraw all its current widget
	 * ids. Request code 0 and no flags make repeated calls resolve to the same PendingIntent, so
	 * re-arming replaces the earlier alarm instead of adding a second one.
	 */
	private PendingIntent getPendingIntentForAlarm() {

		Intent intent = new Intent(this, SampleWidgetProvider4_1.class);        
		intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] ids = android.appwidget.AppWidgetManager.getInstance(
				getApplication()).getAppWidgetIds(
						new ComponentName(getApplication(),
								SampleWidgetProvider4_1.class));
		intent.putExtra(
				android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		return PendingIntent.getBroadcast(this, 0,
				intent, 0);
	}

	public void startAlarm() {
		final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first delivery is due now, then about every hour. The device is
		// woken, and the system may batch the exact times.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				AlarmManager.INTERVAL_HOUR, getPendingIntentForAlarm());
	}

	@SuppressLint("SimpleDateFormat")
	private void showfete(int nbJJ, int nbMM, int nbAn)
	{
		String sDateJour;
		String sMsg = getResources().getString(R.string.msgPasFete);
		dp = dp+1;

		if (dp == 1) {
			// Long form: weekday, day, month name and four-digit year, in the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM yyyy");
			if (nbJJ != 0) {	
				String str_date=nbJJ + "-"+ nbMM +"-"+ nbAn;
				Date date = null ;
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				try {
					date = formatter.parse(str_date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				sDateJour = sdf.format(date);
				sMsg = myDbHelper.onRechercheDate(nbJJ,nbMM,sCodePays);

			} else {
				Calendar c = Calendar.getInstance();
				sDateJour = sdf.format(c.getTime());
			}

			AlertDialog.Builder afficPrenom = new AlertDialog.Builder(this);
			afficPrenom.setTitle(sDateJour);
			afficPrenom.setIcon(R.drawable.ic_launcher);

			afficPrenom.setMessage(sMsg);

			afficPrenom.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton)
				{

				}

			});


			afficPrenom.show();
		} else
			dp = 0;

	}

	/**
	 * Saves the country choice, the alarm flag and the current version, then asks the widget to
	 * redraw so it picks up the new country.
	 */
	private void setPreferences() {

		SharedPreferences preferences = getSharedPreferences("andronameday", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("s_pays", sCodePays); 
		editor.putInt("nCode", nCodePays);
		editor.putBoolean("Alarm", true);
		editor.putInt("numVer", ActuNumVer);
		// commit stores the values synchronously, before the widget broadcast below is sent.
		editor.commit();

		final Intent widget = new Intent(
				this,
				SampleWidgetProvider4_1.class);

		widget.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		final int[] ids = android.appwidget.AppWidgetManager.getInstance(
				getApplication()).getAppWidgetIds(
						new ComponentName(getApplication(),
								SampleWidgetProvider4_1.class));
		widget.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS,
				ids); 
		sendBroadcast(widget);



	}

	/**
	 * Defaults match the field initializers: FR, index 3, alarm not set, version 0.
	 */
	private void getPreferences() {
		SharedPreferences settings = getSharedPreferences("andronameday", MODE_PRIVATE);
		sCodePays = settings.getString("s_pays", "FR");
		nCodePays = settings.getInt("nCode", 3);
		dpAlarm = settings.getBoolean("Alarm", false);
		numVer = settings.getInt("numVer", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A data receiver for interacting with the Pebble
		mReceiver = new PebbleKit.PebbleDataReceiver(FETES_UUID) {
			@Override
			public void receiveData(final Context context, final int transactionId, final PebbleDictionary data) {
				// Always ACK messages from the watchface to show that we have
				// received and processed the message
				PebbleKit.sendAckToPebble(context, transactionId);

				// Read the button state
				final Long buttonState = data.getInteger(KEY_PRESS);

				// Only the key's presence matters; any value refreshes the widget.
				if (buttonState != null) {

					Intent intent = new Intent(MainActivity.this, SampleWidgetProvider4_1.class);
					intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					int[] ids = android.appwidget.AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), SampleWidgetProvider4_1.class));
					intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
					sendBroadcast(intent);
				}         
			}};
			PebbleKit.registerReceivedDataHandler(this, mReceiver);
	}  

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister the receiver from the Pebble when this Activity is not being interacted with
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		AdBuddiz.onDestroy(); 

		// Unregister the receiver from the Pebble when this Activity is destroyed
		if (mReceiver != null) {
			// onPause normally has already cleared mReceiver; the null check avoids unregistering
			// twice, which Android rejects with an exception.
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
}

	/**
	 * The View parameter lets these be wired as click handlers; the view itself is not used.
	 */
	public void startService(View view)

	{        startService(new Intent(getBaseContext(), ServiceMajFete.class));    }

	public void stopService(View view)   

	{        stopService(new Intent(getBaseContext(), ServiceMajFete.class));    }

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The full class name is compared as text, so it must change if the service class is
			// renamed or moved.
			if ("com.soltazo.andronameday.ServiceMajFete".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
