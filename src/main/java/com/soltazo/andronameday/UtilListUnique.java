package com.soltazo.andronameday;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the contacts' pairs given in extras tDataL1 (names) and tDataL2 (addresses or numbers).
 * A tap returns RESULT_OK with rL1, rL2 and the "Type" as "type".
 */
public class UtilListUnique extends ListActivity {

	private ArrayList<String> tDataL1;
	private ArrayList<String> tDataL2;
	private String sType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tDataL1 = getIntent().getStringArrayListExtra("tDataL1");
		tDataL2 = getIntent().getStringArrayListExtra("tDataL2");
		sType = getIntent().getStringExtra("Type");

		ArrayList<String> lignes = new ArrayList<String>();
		for (int i = 0; i < tDataL1.size(); i++)
			lignes.add(tDataL1.get(i) + "\n" + tDataL2.get(i));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lignes));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent resultat = new Intent();
		resultat.putExtra("rL1", tDataL1.get(position));
		resultat.putExtra("rL2", tDataL2.get(position));
		resultat.putExtra("type", sType);
		setResult(RESULT_OK, resultat);
		finish();
	}
}
