package com.soltazo.andronameday;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * DataBaseHelper Class
 * 
 */
@SuppressLint("DefaultLocale")
public class DataBaseHelper extends SQLiteOpenHelper{ 

	public Context context; 
	/**
	 * Set by every constructor call and shared by all instances, so checkDataBase and openDataBase
	 * only see the right path once a helper has been built.
	 */
	private static String DB_PATH = ""; 
	private static final String DATABASE_NAME = "NameDayDB.db";
	private static final int DATABASE_VERSION = 1;
	
	//Table Calendrier
	static final String TABLE_Name = "nameday"; 
	/**
	 * Shared by all instances. Every query method uses it, so openDataBase must have run before
	 * any of them.
	 */
	static SQLiteDatabase sqliteDataBase;
 
	// Constructor 
	public DataBaseHelper(Context context)
	{ 
		// onCreate and onUpgrade do nothing because the schema and data come from the copied asset
		// file, not from SQL.
		super(context, DATABASE_NAME, null, DATABASE_VERSION); 
		this.context = context;
		DB_PATH = context.getApplicationInfo().dataDir+"/databases/";
	} 

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Creates Database
	 */
	public void createDataBase() throws IOException 
	{ 
		boolean databaseExist = checkDataBase(); 
		if(databaseExist)
		{ 
			Log.d("-->Database :", "Existe !"); 
		} 
		else
		{ 

			// Creates the databases directory and an empty file, so FileOutputStream below has a
			// path to write to. The copy then overwrites that file.
			this.getWritableDatabase(); 
			copyDataBase(); 
			Log.d("-->Database :", "Copiée !"); 
		} 
	} 

	/**
	 * Check Database
	 * @return true if the database file exists
	 * 
	 */
	public boolean checkDataBase()
	{ 
		return new File(DB_PATH+DATABASE_NAME).exists(); 
	} 

	/** 
	 * Copie Database from assets folder
	 */
	private void copyDataBase() throws IOException
	{ 

		InputStream myInput = context.getAssets().open(DATABASE_NAME); 

		// Path to the just created empty db
		String outFileName = DB_PATH + DATABASE_NAME; 

		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName); 

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024]; 
		int length; 
		// read returns -1 at end of stream, so the loop ends on the first non-positive count.
		while ( (length = myInput.read(buffer))>0)
		{ 
			myOutput.write(buffer, 0, length); 
		} 

		//Close the streams
		myOutput.flush(); 
		myOutput.close(); 
		myInput.close(); 
	} 

	/**
	 * Open Database
	 * 
	 */
	public void openDataBase() throws SQLException
	{ 
		String mypath = DB_PATH + DATABASE_NAME; 
		sqliteDataBase = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE); 
	} 

	/**
	 * Close Database
	 * 
	 */
	@Override
	public synchronized void close() 
	{ 
		// Closes the handle from openDataBase, which the base helper does not track, then the
		// helper's own handle.
		if(sqliteDataBase != null) sqliteDataBase.close(); 
		super.close(); 
	} 

	/**
	 * Search the first name about the date in arguments
	 * 
	 * @param jj   . . .  The day
	 * @param mm   . . .  The month
	 * @param sPays   . . .  The Country
	 */
	public String onRechercheDate(int jj, int mm, String sPays) {
		String sRetour = "";

		// Rows whose prenoms is '-R-' are date markers, not names, so they are left out here.
		// Month and day are inlined as ints, and the country is bound.
		String query="select prenoms From " + TABLE_Name + " where prenoms != '-R-' AND mois = "+mm+" AND jour = " +  jj + " AND pays = ?";

		Cursor cursor = sqliteDataBase.rawQuery(query,new String[] {String.valueOf(sPays)});

		if(cursor.getCount() > 0)
		{
			if (cursor.moveToFirst()) {
				do { 
					// Each row overwrites the previous one, so the last match wins. Returns ""
					// when nothing matches.
					sRetour = cursor.getString(0);
				} while (cursor.moveToNext());
			}	
		}

		cursor.close();

		return sRetour;
	}

	/**
	 * Mark or not the date in arguments
	 * 
	 * @param jj   . . .  The day
	 * @param mm   . . .  The month
	 * @param sPays   . . .  The Country
	 */
	public boolean onSouligneDate(int jj, int mm, String sPays) {
		// Toggles the marker for the date. Returns the new state: true if a marker was added,
		// false if it was removed.
		boolean bRetour = false;

		String query="select prenoms From " + TABLE_Name + " where mois = "+mm+" AND jour = " +  jj + " AND prenoms = '-R-' AND pays = ?";

		Cursor cursor = sqliteDataBase.rawQuery(query,new String[] {String.valueOf(sPays)});

		if(cursor.getCount() > 0)
		{
			if (cursor.moveToFirst()) {
				do { 
					// The first DELETE removes every marker for the date, so later passes for
					// duplicate markers delete nothing.
					String deleteQuery ="DELETE FROM " + TABLE_Name + " where mois = "+mm+" AND jour = " +  jj + " AND prenoms = '-R-' AND pays = ?";
					sqliteDataBase.execSQL(deleteQuery, new Object[] {String.valueOf(sPays)});
				} while (cursor.moveToNext());
			}	
		}
		else{
			ContentValues values = new ContentValues();
			values.put("prenoms", "-R-");
			values.put("jour", jj);
			values.put("mois", mm);
			values.put("pays", sPays);

			sqliteDataBase.insert(TABLE_Name, null, values);
			bRetour = true;
		}

		cursor.close();

		return bRetour;
	}

	/**
	 * Is the date in arguments marked
	 * 
	 * @param nbjj   . . .  The day
	 * @param nbmm   . . .  The month
	 * @param sPays   . . .  The Country
	 */
	public boolean is_dateSel(int nbjj, int nbmm, String sPays) {
		boolean bRetour = false;

		String query="select prenoms From " + TABLE_Name + " where mois = "+nbmm+" AND jour = " +  nbjj + " AND prenoms = '-R-' AND pays = ?";	

		Cursor cursor = sqliteDataBase.rawQuery(query,new String[] {String.valueOf(sPays)});

		if(cursor.getCount() > 0) bRetour = true;

		cursor.close();

		return bRetour;
	}

	/**
	 * Search the date of the name in arguments
	 * 
	 * @param sPrenom   . . .  a first name
	 * @param sPays   . . .  The Country
	 * 
	 */
	public int[] onRechercheContact(String sPrenom, String sPays) {
		int[] aRetour = new int[2];

		String query="select * From " + TABLE_Name + " where prenoms like ? AND pays = ?";

		// Substring match on the names. The last matching row wins, and {0, 0} is returned when
		// none match.
		Cursor cursor = sqliteDataBase.rawQuery(query,new String[] {"%" + sPrenom + "%", String.valueOf(sPays)});

		if(cursor.getCount() > 0)
		{
			if (cursor.moveToFirst()) {
				do { 
					// Columns are read by position from select *, so this depends on the table's
					// column order.
					aRetour[0] = cursor.getInt(4);
					aRetour[1] = cursor.getInt(3);
				} while (cursor.moveToNext());
			}	
		}

		cursor.close();

		return aRetour;
	}

	/**
	 * Search all marked dates
	 * 
	 * @param sPays   . . .  The Country
	 */
	public ArrayList<Integer> onRechercheRouge(String sPays) {		
		String query="select * From " + TABLE_Name + " where prenoms like '-R-' AND pays = ?";

		Cursor cursor = sqliteDataBase.rawQuery(query,new String[] {String.valueOf(sPays)});

		ArrayList<Integer> LigneDonnees = new ArrayList<Integer>();

		if(cursor.getCount() > 0)
		{
			if (cursor.moveToFirst()) {
				do { 
					// Flat list of pairs (column 4, column 3) per marker row. For example, 3
					// markers give 6 entries.
					LigneDonnees.add(cursor.getInt(4));
					LigneDonnees.add(cursor.getInt(3));
				} while (cursor.moveToNext());
			}	
		}

		cursor.close();

		return LigneDonnees;

	}
}
