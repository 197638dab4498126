/*
 * Shows how to reach the contacts who carry the first name passed in the "sPrenoms" extra. When
 * UtilContacts finds a match, the mail and phone entries are split into parallel L1/L2 string
 * lists, and a dialog offers buttons that open UtilListUnique with one of those lists and a type
 * tag. The entry picked there comes back through onActivityResult, which starts an SMS view, a
 * phone call or an email chooser. With no matching contact, an alert sends the user back to
 * MainActivity instead.
 */
package com.soltazo.andronameday;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * DialogContactsFetes Class  
 * 
 * This Activity is a DialogContactFetes
 * 
 */
public class DialogContactsFetes extends Activity {

	final Context context = this;
	/**
	 * Request code shared by all three list launches; onActivityResult tells mail, SMS and call
	 * apart by the returned "type" extra, not by this code.
	 */
	static final int Var_result = 0;
	private String sPrenoms;
	/**
	 * These lists are static, so they outlive this activity and are shared by every instance;
	 * onCreate must clear them before refilling.
	 */
	private static ArrayList<TabData> tDataMail = new ArrayList<TabData>();
	private static ArrayList<TabData> tDataTel = new ArrayList<TabData>();
	private static ArrayList<String> tDataMailL1 = new ArrayList<String>();
	private static ArrayList<String> tDataMailL2 = new ArrayList<String>();
	private static ArrayList<String> tDataTelL1 = new ArrayList<String>();
	private static ArrayList<String> tDataTelL2 = new ArrayList<String>();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The name is both the contact search key and the text shown at the top of the dialog.
		sPrenoms = getIntent().getExtras().getString("sPrenoms");

		tDataMail.clear();
		tDataTel.clear();

		// The L1/L2 lists are only appended to below, so without clearing they would still hold
		// entries from the previous name.
		tDataMailL1.clear();
		tDataTelL1.clear();

		tDataMailL2.clear();
		tDataTelL2.clear();

		if(UtilContacts.is_prenomContacts(context, sPrenoms))
		{
			Log.d("Est contact ", sPrenoms);

			tDataMail = UtilContacts.mail_Contacts(context, sPrenoms);
			tDataTel = UtilContacts.tel_Contacts(context, sPrenoms);

			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog);
			dialog.setTitle(getResources().getString(R.string.msgContact));

			// Any way the dialog closes, including back or an outside tap, ends this activity, so
			// no blank activity is left behind.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});

			TextView txt = (TextView) dialog.findViewById(R.id.txt);
			txt.setText(sPrenoms);

			//Permet de faire défiler le texte si trop long, marche si la vue n'a pas le focus 

			txt.setSelected(true);
			txt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			txt.setSingleLine(true);

			ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.bquit);
			ImageButton MailButton = (ImageButton) dialog.findViewById(R.id.bmail);
			ImageButton TelButton = (ImageButton) dialog.findViewById(R.id.btel);
			ImageButton SmsButton = (ImageButton) dialog.findViewById(R.id.bsms);

			// With mail entries, L1 and L2 are filled in step, so index i in both lists describes
			// the same entry.
			if(tDataMail.size()==0) MailButton.setVisibility(View.GONE);
			else
			{
				for (int i = 0; i < tDataMail.size(); i++) {
					TabData LigneDonnees = tDataMail.get(i);
					tDataMailL1.add(LigneDonnees.L1);
					tDataMailL2.add(LigneDonnees.L2);
				}
			}

			// SMS and call both use the phone list, so an empty list hides both buttons.
			if(tDataTel.size()==0){
				TelButton.setVisibility(View.GONE);
				SmsButton.setVisibility(View.GONE);
			}
			else
			{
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
					finish();
				}
			});

			ImageButton dialogMail = (ImageButton) dialog.findViewById(R.id.bmail);
			dialogMail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intentCarnet =new Intent(DialogContactsFetes.this.context, UtilListUnique.class);

					intentCarnet.putExtra("tDataL1", tDataMailL1);
					intentCarnet.putExtra("tDataL2", tDataMailL2);
					// The "Type" value returns as the "type" extra and picks the action in
					// onActivityResult.
					intentCarnet.putExtra("Type", "Mail");               	
					startActivityForResult(intentCarnet,Var_result);

				}
			});

			ImageButton dialogSms = (ImageButton) dialog.findViewById(R.id.bsms);
			dialogSms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intentCarnet =new Intent(DialogContactsFetes.this.context, UtilListUnique.class);

					intentCarnet.putExtra("tDataL1", tDataTelL1);
					intentCarnet.putExtra("tDataL2", tDataTelL2);
					intentCarnet.putExtra("Type", "Sms");               	
					startActivityForResult(intentCarnet,Var_result);

				}
			});

			ImageButton dialogTel = (ImageButton) dialog.findViewById(R.id.btel);
			dialogTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intentCarnet =new Intent(DialogContactsFetes.this.context, UtilListUnique.class);

					intentCarnet.putExtra("tDataL1", tDataTelL1);
					intentCarnet.putExtra("tDataL2", tDataTelL2);
					intentCarnet.putExtra("Type", "Tel");               	
					startActivityForResult(intentCarnet,Var_result);

				}
			});

			dialog.show();
		}
		else
		{
			Log.d("N'est pas contact ", sPrenoms);

			AlertDialog.Builder contactFete = new AlertDialog.Builder(context);
			contactFete.setMessage(getResources().getString(R.string.msgNoContact));
			// Confirming reopens MainActivity and finishes this activity.
			contactFete.setPositiveButton("Ok", new DialogInterface.OnClickListener() {             
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss(); 
					Intent i = new Intent();
					i.setClass(context, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					finish();
				}});
			contactFete.show();
		}
	}	

	/**
	 * The resultCode test sits before data.getExtras(), so && stops on a cancelled list and never
	 * touches its null intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Back from the list gives RESULT_CANCELED and no intent.
		if( (requestCode == Var_result) && (resultCode == RESULT_OK) && (data.getExtras().getString("rL1")!=null))
		{
			String sType = data.getExtras().getString("type");
			String sPrenom = data.getExtras().getString("rL1");
			String sVal = data.getExtras().getString("rL2");
			Toast.makeText(DialogContactsFetes.this,getResources().getString(R.string.msgEnv1Contact)+ " "+sPrenom+ " "+
					getResources().getString(R.string.msgEnv2Contact)+" "+sType+" "+"("+sVal+")",Toast.LENGTH_SHORT).show();

			// Checks run in order Sms, Tel, Mail; a type matching none of them gives only the
			// toast. For example, type "Sms" with value "0612" opens the messaging view with
			// address 0612.
			if( sType.contains("Sms"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms"); 
				intent.putExtra( "address", sVal); 
				startActivity(intent);
			}
			else
				if( sType.contains("Tel"))
				{
					// ACTION_CALL dials at once rather than showing the dialer, which needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sVal));
					startActivity(intent);
				}
				else
					if( sType.contains("Mail"))
					{
						// EXTRA_EMAIL takes an array, here with the single chosen address; the
						// rfc822 type plus the chooser let the user pick an email app.
						Intent email = new Intent(Intent.ACTION_SEND);
						email.putExtra(Intent.EXTRA_EMAIL, new String[] {sVal});
						email.setType("message/rfc822");
						startActivity(Intent.createChooser(email, "Choose an Email client :"));
					}
		}

	}

}
