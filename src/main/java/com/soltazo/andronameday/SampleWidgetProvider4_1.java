/*
 * Drives a four-by-one home-screen widget that shows the names celebrated today, with arrows to
 * look one day back or one day ahead, and pushes today's date and names to a Pebble watch app.
 * onUpdate and the alarm action both open the database, then call sPrenomFete for tomorrow,
 * yesterday and today and cache the results in static fields. Those fields persist between
 * broadcasts, which reach a fresh provider instance each time. The arrow, name and widget taps
 * then redraw only from the cache, and nbJ records which of the three days is shown.
 */
package com.soltazo.andronameday;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class SampleWidgetProvider4_1 extends AppWidgetProvider {

	//Widget Actions 
	public static String ACTION_WIDGET_AVANT = "ActionReceiverRefresh";
	public static String ACTION_WIDGET_ARRIERE = "ActionReceiverSettings";
	public static String ACTION_WIDGET_CONTACTS = "ActionReceiverSms";
	public static String ACTION_WIDGET_MAIN = "ActionReceiverAbout";
	public static String ACTION_FETE_UPDATE_FROM_ALARM = "ActionReceiverAlarm";
	/**
	 * Keys of the two entries in the dictionary sent to the watch: the names go under 2 and the
	 * formatted date under 1.
	 */
	private static final int Fetes = 2;
	private static final int DateFete = 1;

	/**
	 * Identifies the watch app that receives the dictionary; ServiceMajFete listens on the same
	 * value.
	 */
	private static final UUID FETES_UUID = UUID
			.fromString("28166684-ebf3-4640-9c4a-3955c9c3cf6c");

	private PebbleKit.PebbleDataReceiver mReceiver;

	/**
	 * Cached texts and flags for yesterday (Jmoins), today (no suffix) and tomorrow (J1), filled
	 * by onUpdate or the alarm branch. They are static so that later tap broadcasts, handled by
	 * new instances, can still read them.
	 */
	private static String sFeteJ1="";
	private static String sFeteJmoins ="";
	private static String sFete ="";
	private static String sFeteActu ="";
	private static String sDateJ1 ="";
	private static String sDateJmoins ="";
	private static String sDate ="";
	private static boolean isContactJmoins = false;
	private static boolean isContactJ =false;
	private static boolean isContactJ1 = false;
	private static boolean isDtSelJmoins = false;
	private static boolean isDtSelJ  = false;
	private static boolean isDtSelJ1  = false;
	/**
	 * Day offset currently displayed, relative to today. The arrow buttons are hidden at the ends,
	 * so it stays within -1 to 1.
	 */
	private static int nbJ =0;

	/**
	 * Country code read from the preferences and passed to every database lookup; "FR" is the
	 * default when no preference is stored.
	 */
	private  static String sPays = "FR";
	/**
	 * Instance field rather than static, so each instance that calls sPrenomFete must open it
	 * first.
	 */
	private DataBaseHelper myDbHelper;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		
		// The country is re-read on every update, so a changed setting takes effect at the next
		// refresh.
		SharedPreferences settings = context.getSharedPreferences("andronameday", Context.MODE_PRIVATE);
		sPays = settings.getString("s_pays", "FR");

		myDbHelper = new DataBaseHelper(context);

    	// A failed copy or creation is turned into an Error, which stops the update instead of
    	// querying a missing database.
    	try {	myDbHelper.createDataBase(); }	catch (IOException ioe) {throw new Error("Unable to create database"); }
    	try { myDbHelper.openDataBase(); 	}	catch(SQLException sqle){throw sqle;}

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4_1);
		
		ComponentName thisWidget = new ComponentName(context, SampleWidgetProvider4_1.class);

		// Iterates over every widget of this provider known to the manager, not just the ids
		// passed in.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int appWidgetId : allWidgetIds) {
			
			// Avant: one day forward
			Intent active = new Intent(context, SampleWidgetProvider4_1.class);
			active.setAction(ACTION_WIDGET_AVANT);
			active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
			// All four PendingIntents share the widget id as request code. They stay distinct
			// because their actions differ, and FLAG_CANCEL_CURRENT replaces only an older intent
			// with the same action.
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, active, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.Avant, actionPendingIntent);
			
			// Names
			Intent active1 = new Intent(context, SampleWidgetProvider4_1.class);
			active1.setAction(ACTION_WIDGET_CONTACTS);
			active1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
			actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, active1, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.word_text, actionPendingIntent);

			// Arriere
			Intent active2 = new Intent(context, SampleWidgetProvider4_1.class);
			active2.setAction(ACTION_WIDGET_ARRIERE);
			active2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
			actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, active2, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.Arriere, actionPendingIntent);
			// Widget
			Intent active3 = new Intent(context, SampleWidgetProvider4_1.class);
			active3.setAction(ACTION_WIDGET_MAIN);
			active3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
			actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, active3, PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget, actionPendingIntent);
			
			// A refresh always brings the view back to today, matching the arrows made visible
			// below.
			nbJ=0;
			// All three days are computed before anything is drawn, because the arrow handlers
			// later read the yesterday and tomorrow caches without touching the database.
			dataFetes tabDataFetes = sPrenomFete(context,1); 		//Fête à J+1
			sFeteJ1 = tabDataFetes.sNomsFetes;
			sDateJ1 = tabDataFetes.sDateFetes;
			isContactJ1 =  tabDataFetes.isContact;
			isDtSelJ1  =  tabDataFetes.isDateSel;
			
			tabDataFetes = sPrenomFete(context,-1); 			//Fête à J-1
			sFeteJmoins  = tabDataFetes.sNomsFetes;
			sDateJmoins  = tabDataFetes.sDateFetes;
			isContactJmoins  =  tabDataFetes.isContact;
			isDtSelJmoins  =  tabDataFetes.isDateSel;
			
			tabDataFetes = sPrenomFete(context,0); 			//Fête à J
			sFete  = tabDataFetes.sNomsFetes;
			sDate  = tabDataFetes.sDateFetes;
			isContactJ  =  tabDataFetes.isContact;
			isDtSelJ  =  tabDataFetes.isDateSel;
	
			//PEBBLE SEND DATA
			PebbleDictionary dataMontre = new PebbleDictionary();				
			dataMontre.addString(DateFete, sDate);
			dataMontre.addString(Fetes, sFete);
			// The watch always receives today's entry, whatever day the widget was showing.
			PebbleKit.sendDataToPebble(context, FETES_UUID, dataMontre);
			
			Log.i("Update init", " Pebble :"+ sDate+":"+ sFete);

			remoteViews.setTextViewText(R.id.word_title, sDate);
			remoteViews.setTextViewText(R.id.word_text, sFete);
			
			// The names turn red when the contact check for today is true, and white otherwise.
			if (isContactJ) 
				{remoteViews.setInt(R.id.word_text, "setBackgroundColor", Color.BLACK);
				remoteViews.setInt(R.id.word_text, "setTextColor", Color.RED);}
			else 	
				{remoteViews.setInt(R.id.word_text, "setBackgroundColor", Color.BLACK);
				remoteViews.setInt(R.id.word_text, "setTextColor", Color.WHITE);}

			// The date turns red when the database reports today's date as selected.
			if (isDtSelJ) remoteViews.setInt(R.id.word_title, "setTextColor", Color.RED);
			else 				remoteViews.setInt(R.id.word_title, "setTextColor", Color.WHITE);
			
			remoteViews.setViewVisibility(R.id.Arriere, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.Avant, View.VISIBLE);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			Log.i("1er Chargement", " Widget :" + appWidgetId + "...");
			
	 		ComponentName cn = new ComponentName(context, SampleWidgetProvider4_1.class);
			// Pushes the same views to every widget of this provider, on top of the per-id update
			// above.
			AppWidgetManager.getInstance(context).updateAppWidget(cn, remoteViews);
			}
		}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AndroNameDay", "onReceive called with " + intent.getAction());
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4_1);

		// Example: from nbJ 0 a tap makes it 1, which shows tomorrow and hides the forward arrow.
		// From -1 a tap returns to 0 and today, with both arrows shown.
		if (intent.getAction().equals(ACTION_WIDGET_AVANT)) {
			nbJ++;
			Log.i("onReceive", "->" + ACTION_WIDGET_AVANT);

			if (nbJ ==0) {
				remoteViews.setTextViewText(R.id.word_title, sDate);
				remoteViews.setTextViewText(R.id.word_text, sFete);
				if (isContactJ ) remoteViews.setInt(R.id.word_text, "setTextColor", Color.RED);
				else 			remoteViews.setInt(R.id.word_text, "setTextColor", Color.WHITE);
					
				if (isDtSelJ ) remoteViews.setInt(R.id.word_title, "setTextColor", Color.RED);
				else 				remoteViews.setInt(R.id.word_title, "setTextColor", Color.WHITE);
				
				remoteViews.setViewVisibility(R.id.Arriere, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.Avant, View.VISIBLE);
			} else
			{
				remoteViews.setTextViewText(R.id.word_title, sDateJ1);
				remoteViews.setTextViewText(R.id.word_text, sFeteJ1);
				
				if (isContactJ1 ) remoteViews.setInt(R.id.word_text, "setTextColor", Color.RED);
				else 			remoteViews.setInt(R.id.word_text, "setTextColor", Color.WHITE);

				if (isDtSelJ1  ) remoteViews.setInt(R.id.word_title, "setTextColor", Color.RED);
				else 				remoteViews.setInt(R.id.word_title, "setTextColor", Color.WHITE);



				remoteViews.setViewVisibility(R.id.Avant, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.Arriere, View.VISIBLE);
			}

		} else if (intent.getAction().equals(ACTION_WIDGET_ARRIERE)) {
			// Mirror of the forward case: from 0 it goes to -1 and shows yesterday with the back
			// arrow hidden, and from 1 it returns to today.
			nbJ--;
			Log.i("onReceive", "<-" + ACTION_WIDGET_ARRIERE);
			if (nbJ ==0) {
				remoteViews.setTextViewText(R.id.word_title, sDate);
				remoteViews.setTextViewText(R.id.word_text, sFete);
				if (isContactJ ) remoteViews.setInt(R.id.word_text, "setTextColor", Color.RED);
				else 			remoteViews.setInt(R.id.word_text, "setTextColor", Color.WHITE);

				if (isDtSelJ ) remoteViews.setInt(R.id.word_title, "setTextColor", Color.RED);
				else 				remoteViews.setInt(R.id.word_title, "setTextColor", Color.WHITE);

				
				remoteViews.setViewVisibility(R.id.Arriere, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.Avant, View.VISIBLE);
			} else
			{
				remoteViews.setTextViewText(R.id.word_title, sDateJmoins);
				remoteViews.setTextViewText(R.id.word_text, sFeteJmoins);
				
				if (isContactJmoins ) remoteViews.setInt(R.id.word_text, "setTextColor", Color.RED);
				else 			remoteViews.setInt(R.id.word_text, "setTextColor", Color.WHITE);

				if (isDtSelJmoins  ) remoteViews.setInt(R.id.word_title, "setTextColor", Color.RED);
				else 				remoteViews.setInt(R.id.word_title, "setTextColor", Color.WHITE);



				remoteViews.setViewVisibility(R.id.Arriere, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.Avant, View.VISIBLE);
			}

		} else if (intent.getAction().equals(ACTION_WIDGET_CONTACTS)) {
			// Chooses the names of the day currently on screen according to the sign of nbJ.
			sFeteActu = sFete;
			if (nbJ < 0) sFeteActu = sFeteJmoins;
			else if (nbJ > 0) sFeteActu = sFeteJ1;
			
			// If there are names, they are handed to the contacts dialog. With no names for that
			// day, the view is reset to today and the main screen is opened instead.
			if (!"".equals(sFeteActu)) {
				Intent intentDiag= new Intent(context, DialogContactsFetes.class);    			
				intentDiag.putExtra("sPrenoms",sFeteActu);
				intentDiag.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentDiag);
			} else
			{
				nbJ=0;
				Intent i1 = new Intent();
				i1.setClass(context, MainActivity.class);
				i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i1);			
				
				remoteViews.setTextViewText(R.id.word_title, sDate);
				remoteViews.setTextViewText(R.id.word_text, sFete);
				if (isContactJ ) remoteViews.setInt(R.id.word_text, "setTextColor", Color.RED);
				else 			remoteViews.setInt(R.id.word_text, "setTextColor", Color.WHITE);

				if (isDtSelJ ) remoteViews.setInt(R.id.word_title, "setTextColor", Color.RED);
				else 				remoteViews.setInt(R.id.word_title, "setTextColor", Color.WHITE);
				
				
				remoteViews.setViewVisibility(R.id.Arriere, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.Avant, View.VISIBLE);
			}
		} 
		  else if (intent.getAction().equals(ACTION_WIDGET_MAIN)) {
			// A tap on the widget always resets the view to today.
			nbJ=0;
			Intent i1 = new Intent();
			i1.setClass(context, MainActivity.class);
			i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i1);			
			
			remoteViews.setTextViewText(R.id.word_title, sDate);
			remoteViews.setTextViewText(R.id.word_text, sFete);
			if (isContactJ ) remoteViews.setInt(R.id.word_text, "setTextColor", Color.RED);
			else 			remoteViews.setInt(R.id.word_text, "setTextColor", Color.WHITE);

			if (isDtSelJ ) remoteViews.setInt(R.id.word_title, "setTextColor", Color.RED);
			else 				remoteViews.setInt(R.id.word_title, "setTextColor", Color.WHITE);
			
			
			remoteViews.setViewVisibility(R.id.Arriere, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.Avant, View.VISIBLE);
		} 
		
		else if (intent.getAction().equals(ACTION_FETE_UPDATE_FROM_ALARM)) {
			// Triggered by the alarm, typically after the date changes. It rebuilds all three
			// caches, resets the offset and sends the new day to the watch.
			nbJ=0;
			Log.i("onReceive", "ALARME");
			// Each broadcast reaches a new instance, so the helper is opened here as in onUpdate.
			sPays = context.getSharedPreferences("andronameday", Context.MODE_PRIVATE).getString("s_pays", "FR");
			myDbHelper = new DataBaseHelper(context);
			try {	myDbHelper.createDataBase(); }	catch (IOException ioe) {throw new Error("Unable to create database"); }
			myDbHelper.openDataBase();
			
			dataFetes tabDataFetes = sPrenomFete(context,1); 		//Fête à J+1
			sFeteJ1 = tabDataFetes.sNomsFetes;
			sDateJ1 = tabDataFetes.sDateFetes;
			isContactJ1 =  tabDataFetes.isContact;
			isDtSelJ1  =  tabDataFetes.isDateSel;
			
			tabDataFetes = sPrenomFete(context,-1); 			//Fête à J-1
			sFeteJmoins  = tabDataFetes.sNomsFetes;
			sDateJmoins  = tabDataFetes.sDateFetes;
			isContactJmoins  =  tabDataFetes.isContact;
			isDtSelJmoins  =  tabDataFetes.isDateSel;
			
			tabDataFetes = sPrenomFete(context,0); 			//Fête à J
			sFete  = tabDataFetes.sNomsFetes;
			sDate  = tabDataFetes.sDateFetes;
			isContactJ  =  tabDataFetes.isContact;
			isDtSelJ  =  tabDataFetes.isDateSel;

			remoteViews.setTextViewText(R.id.word_title, sDate);
			remoteViews.setTextViewText(R.id.word_text, sFete);
			if (isContactJ ) remoteViews.setInt(R.id.word_text, "setTextColor", Color.RED);
			else 			remoteViews.setInt(R.id.word_text, "setTextColor", Color.WHITE);

			if (isDtSelJ ) remoteViews.setInt(R.id.word_title, "setTextColor", Color.RED);
			else 				remoteViews.setInt(R.id.word_title, "setTextColor", Color.WHITE);
			
			
			remoteViews.setViewVisibility(R.id.Arriere, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.Avant, View.VISIBLE);
		
			//**********************************************************************
			//ENVOI PEBBLE
			//Envoi data date et fête :
		    Log.i("Update alarme ", " Pebble :" + sDate + ":" + sFete);
			PebbleDictionary dataMontre = new PebbleDictionary();				
		    dataMontre.addString(DateFete, sDate);
		    dataMontre.addString(Fetes, sFete);
			PebbleKit.sendDataToPebble(context, FETES_UUID, dataMontre);				
			//**********************************************************************
			}
		

		else super.onReceive(context, intent);
		ComponentName cn = new ComponentName(context, SampleWidgetProvider4_1.class);
		// A partial update keeps the click handlers, and views with no change leave the widget as it is.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(cn), remoteViews);
	}

	/**
	 * Builds the entry for the day nbJour days from now. The date is formatted for display in the
	 * device locale, and the plain day and month numbers are extracted for the database query.
	 * Example: on 31 December with nbJour 1, Calendar rolls over to 1 January, so nbjj is 1 and
	 * nbmm is 1. The returned flags come from the contact check on the names and from the
	 * database's selected-date check.
	 */
	public dataFetes sPrenomFete(Context context, int nbJour ){

		Calendar c = Calendar.getInstance(); 
		c.add(Calendar.DATE, nbJour); 
		Date resultdate = new Date(c.getTimeInMillis());
		String sDtJour =  FormatLocal(resultdate, context);

	 	String sPrenom;
		SimpleDateFormat jjActu = new SimpleDateFormat("d");
		SimpleDateFormat mmActu = new SimpleDateFormat("M");
		// The patterns "d" and "M" give the day and month without leading zeros, so the result
		// parses directly as an int between 1 and 31 or 1 and 12.
		int nbjj =  Integer.parseInt(jjActu.format(resultdate));
		int nbmm =  Integer.parseInt(mmActu.format(resultdate));
		// Requires myDbHelper to have been opened on this instance, by onUpdate or the alarm branch.
		sPrenom = myDbHelper.onRechercheDate(nbjj,nbmm,sPays);
		return new dataFetes(sPrenom,sDtJour, 
				                                        UtilContacts.is_prenomContacts(context,sPrenom), //is contact ?
				                                        myDbHelper.is_dateSel(nbjj,nbmm,sPays));
	}
	
	
	/**
	 * Uses the FULL date style of the current configuration locale, so the title follows the
	 * device language.
	 */
	private String FormatLocal(Date inputDate, Context context) {
		Locale current = context.getResources().getConfiguration().locale;
		return SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL, current).format(inputDate);
	}

	//********************************************************************************************
	//Classe interne données fêtes
	public class dataFetes {
		/**
		 * Holds one day's result: the names, the display date, and the two flags that choose the
		 * red or white colouring.
		 */
		String sNomsFetes = "";
		String sDateFetes = "";
		boolean isContact = false;
		boolean isDateSel = false;
		
		public dataFetes(String sFetes, String sDates, boolean isC , boolean isDtSel) {
			sNomsFetes = sFetes;
			sDateFetes = sDates;
			isContact = isC;
			isDateSel = isDtSel;
		}

	}

}
