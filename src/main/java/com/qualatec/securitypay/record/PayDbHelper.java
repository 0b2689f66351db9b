/*
 * Opens the SQLite file twpayrecord.db at version 1. On first creation it makes two tables of the
 * same shape, where each new row's sync column starts at 0.
 */
package com.qualatec.securitypay.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 支付记录数据库：PayRecord和InitRecord两张表，列依次为_id、record、sync
 */
public class PayDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "twpayrecord.db";
	private static final int DB_VERSION = 1;

	public PayDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables come from one statement template, so a column change here applies to both.
		for (String table : new String[] { "PayRecord", "InitRecord" }) {
			db.execSQL("CREATE TABLE " + table
					+ " (_id integer primary key autoincrement, record text, sync integer default 0)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
