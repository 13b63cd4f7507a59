/*
 * Static shortcuts that run fixed full-table selects through the shared MyApplication.dataProvider
 * and hand the cursor to the caller, who must close it. A null return means the database was not
 * open.
 */
package com.rallara.db;

import android.database.sqlite.SQLiteCursor;

import com.rallara.MyApplication;

public class DBManager {
	public static SQLiteCursor getUserInfo() {

		String sql="select * from UserInfo";
		SQLiteCursor cursor =MyApplication.dataProvider.query(sql);
		return cursor;

	}
	public static SQLiteCursor getProductInfo() {

		String sql="select * from Product";
		SQLiteCursor cursor =MyApplication.dataProvider.query(sql);
		return cursor;

	}
	public static SQLiteCursor getMyShopping() {

		String sql="select * from CacheProduct";
		SQLiteCursor cursor =MyApplication.dataProvider.query(sql);
		return cursor;

	}
	public static SQLiteCursor getMessageInfo() {

		// Highest Id first.
		String sql="select * from Message order by Id desc";
		SQLiteCursor cursor =MyApplication.dataProvider.query(sql);
		return cursor;

	}

}
