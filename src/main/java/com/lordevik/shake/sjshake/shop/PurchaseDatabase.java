/*
 * Wraps a SQLite file with two tables: receipt rows, each holding a signature under key and signed
 * data under value, and a one-row table with a purchase count. The constructor opens or creates
 * the file and loads the count into purchasedCount. Receipts are added with insertValue, read back
 * with getAllValue and removed by key with deleteValue, and close ends use of the handle.
 */
package com.lordevik.shake.sjshake.shop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receipts that wait to be sent to the server (key: signature, value: signed data), and the count
 * of orders already stored.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String RECEIPT_TABLE = "receipt";
	private static final String COUNT_TABLE = "purchased";

	/** The count of orders stored, as read when the database opened. */
	public int purchasedCount;
	private SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mDb = new DatabaseHelper(context).getWritableDatabase();
		Cursor cursor = mDb.query(COUNT_TABLE, new String[] { "count" }, null, null, null, null, null);
		// When the table has no row, the field keeps its default of 0.
		if (cursor.moveToFirst()) purchasedCount = cursor.getInt(0);
		cursor.close();
	}

	public void purchasedCount(int count) {
		purchasedCount = count;
		ContentValues values = new ContentValues();
		values.put("count", count);
		// A null where clause updates every row, and that is the single row onCreate inserted.
		mDb.update(COUNT_TABLE, values, null, null);
	}

	public void insertValue(String signature, String signedData) {
		ContentValues values = new ContentValues();
		values.put("key", signature);
		values.put("value", signedData);
		// No column is unique, so inserting the same signature twice gives two rows, and
		// deleteValue removes both.
		mDb.insert(RECEIPT_TABLE, null, values);
	}

	/**
	 * Each map has the keys key and value; the list is empty when no receipt is waiting.
	 */
	public ArrayList<HashMap<String, String>> getAllValue() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		Cursor cursor = mDb.query(RECEIPT_TABLE, new String[] { "key", "value" }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("key", cursor.getString(0));
			row.put("value", cursor.getString(1));
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	public void deleteValue(String key) {
		mDb.delete(RECEIPT_TABLE, "key = ?", new String[] { key });
	}

	public void close() {
		mDb.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + RECEIPT_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
			db.execSQL("CREATE TABLE " + COUNT_TABLE + " (count INTEGER)");
			ContentValues values = new ContentValues();
			values.put("count", 0);
			// Seeds the count row so the constructor and purchasedCount(int) have a row to read
			// and update.
			db.insert(COUNT_TABLE, null, values);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
