package com.soltazo.andronameday;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The about screen: the app's name and its version.
 */
public class SetAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_version)).setText("v" + MainActivity.ActuNumVer);
	}
}
