/*
 * Background service that listens for messages from the watch app. When a message carries key 0,
 * it broadcasts a standard widget update to SampleWidgetProvider4_1 for all of that provider's
 * widget ids. That runs onUpdate, which recomputes the names and sends today's date and names back
 * to the watch.
 */
package com.soltazo.andronameday;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;

import java.util.UUID;

public class ServiceMajFete extends Service{
	/**
	 * Key checked in incoming watch messages; any integer value under it triggers the refresh.
	 */
	private static final int KEY_PRESS = 0;
	private static final UUID FETES_UUID = UUID.fromString("28166684-ebf3-4640-9c4a-3955c9c3cf6c");
	
	private PebbleKit.PebbleDataReceiver mReceiver;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // A repeated start replaces the receiver, so each message is handled once.
	    if (mReceiver != null) unregisterReceiver(mReceiver);
	    mReceiver = new PebbleKit.PebbleDataReceiver(FETES_UUID) {
	        @Override
	        public void receiveData(Context context, final int transactionId, final PebbleDictionary data) {
	            // The message is acknowledged before it is read, so the watch gets an
	            // acknowledgement even for messages without the key.
	            PebbleKit.sendAckToPebble(context, transactionId);

	            // getInteger returns null when the key is absent, and such messages are ignored.
	            final Long buttonId = data.getInteger(KEY_PRESS);
				if (buttonId != null)  {
	                	Intent intent = new Intent(getApplication(), SampleWidgetProvider4_1.class);
	        	    	intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	        	    	int [] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), SampleWidgetProvider4_1.class));
	        	    	// Passing every current id makes onUpdate refresh all of this provider's
	        	    	// widgets.
	        	    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
	       	    		sendBroadcast(intent);
	                }
	        	}
	    };
	    PebbleKit.registerReceivedDataHandler(this, mReceiver);
	    // Asks the system to recreate the service after it is killed, so the listener comes back.
	    return START_STICKY;
	}
	@Override
	public void onDestroy() {
			super.onDestroy();
			if (mReceiver != null) unregisterReceiver(mReceiver);
			Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
	} 	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null; }	
	
	

}
