/*
 * Opens the database named RallaRa through SQLiteOpenHelper and exposes raw SQL execution, queries
 * and inserts on the writable handle.
 */
package com.rallara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallara.R;

public class DataProvider extends SQLiteOpenHelper {
	private static String DATANAME = "RallaRa";
	private Context mContext;
	private int dbVersion;
	public DataProvider(Context context, int version) {
		super(context, DATANAME, null, version);
		mContext=context;
		this.dbVersion = version;
		// Opening here makes onCreate run during construction when the database file does not
		// exist yet.
		getWritableDatabase();
	}

	public void onCreate(SQLiteDatabase db) {
		// The script resource is split on semicolons, so a semicolon inside a quoted literal would
		// cut that statement in two.
		String[] sql = mContext.getString(R.string.DBSCRIPT).split(";");
		// If any statement fails, the transaction is not marked successful, and endTransaction
		// rolls back every table created so far.
		db.beginTransaction();
		try {
			createTableSql(db, sql);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.v(DATANAME, ex.getMessage());
		} finally {
			db.endTransaction();
		}
	}

	private void createTableSql(SQLiteDatabase db, String[] arr) {
		for (String s : arr) {
			if (s.trim().length() > 0) {
				db.execSQL(s);
			}
		}
	}
	
	public void execute(String SQL) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(SQL);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public synchronized SQLiteCursor query(String SQL) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns null instead of a cursor when the database is closed.
		return db.isOpen() ? (SQLiteCursor) db.rawQuery(SQL, null) : null;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = this.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		long num=db.insert(table, nullColumnHack, values);
		return num;

	}
	public void execute(String SQL, Object[] bindArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(SQL, bindArgs);
	}
}
