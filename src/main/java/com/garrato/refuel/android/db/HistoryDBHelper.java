/*
 * Stores search words in a single SQLite table and returns them newest first. insertHistory
 * appends one row per call, and queryHistory reads every row back ordered by the auto-increment
 * _id, so the word inserted last comes first in the list.
 */
package com.garrato.refuel.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class HistoryDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "gulu.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "search" ;
	public static final String COLUM_NAME_SEARCHWORD = "searchword";
	public static final String COLUM_NAME_ID = "_id";

	/**
	 * Uses the fixed database name and version; the name, factory and version arguments passed in
	 * are not used.
	 */
	public HistoryDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public HistoryDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sBuilder.append(TABLE_NAME)
				.append("(")
				.append(COLUM_NAME_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(COLUM_NAME_SEARCHWORD)
				.append(" VARCHAR)");
		db.execSQL(sBuilder.toString());
	}

	/**
	 * Drops the search table; SQLiteOpenHelper calls this when the stored version is lower than
	 * DATABASE_VERSION.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StringBuilder sBuilder = new StringBuilder("DROP TABLE IF EXISTS ");
		sBuilder.append(TABLE_NAME);
		db.execSQL(sBuilder.toString());
	}

	public ArrayList<String> queryHistory(){
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.query(TABLE_NAME, new String[]{COLUM_NAME_SEARCHWORD}, null, null, null, null, COLUM_NAME_ID+" desc");
		try {
			// The cursor starts before the first row, so moveToNext runs before each read. An
			// empty result reports isAfterLast at once and gives an empty list.
			while (!cursor.isAfterLast()) {
				cursor.moveToNext();
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			// reading past the last row ends the loop
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insertHistory(String word){
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUM_NAME_SEARCHWORD, word);
		// Words are not checked for duplicates, so a word searched twice is stored as two rows.
		database.insert(TABLE_NAME, null, values);
	}
}
