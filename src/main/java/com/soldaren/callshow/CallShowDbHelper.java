/*
 * Creates the SQLite database that keeps one call-show configuration row per phone number, keyed
 * by the unique _phone column. Each setting has a base column plus _slot0 and _slot1 variants, so
 * one row can hold a shared value and a separate value for each SIM slot. CallShowHelper reads and
 * writes rows through a content resolver using these same column names, so renaming a column here
 * means changing the matching strings there.
 */
package com.soldaren.callshow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CallShowDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "call_show.db";
	private static final int DATABASE_VERSION = 1;
	static final String TABLE_NAME = "callshow_config";
	/**
	 * IF NOT EXISTS keeps onCreate from failing when the table is already in the file.
	 */
	private final String createTableSql =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
					"_phone" + " TEXT PRIMARY KEY NOT NULL UNIQUE," + // 手机号
					"_enable" + " INTEGER," + // 是否显示（全卡）
					"_enable_slot0" + " INTEGER," + // 显示（卡1）
					"_enable_slot1" + " INTEGER," + // 显示（卡2）
					"_flash" + " INTEGER," + // 闪光灯
					"_flash_slot0" + " INTEGER," +
					"_flash_slot1" + " INTEGER," +

					"content_view" + " TEXT," +
					"content_view_slot0" + " TEXT," +
					"content_view_slot1" + " TEXT," +
					"content_conf" + " TEXT," +
					"content_conf_slot0" + " TEXT," +
					"content_conf_slot1" + " TEXT," +

					"button_view" + " TEXT," +
					"button_view_slot0" + " TEXT," +
					"button_view_slot1" + " TEXT," +
					"button_conf" + " TEXT," +
					"button_conf_slot0" + " TEXT," +
					"button_conf_slot1" + " TEXT," +

					"info_view" + " TEXT," +
					"info_view_slot0" + " TEXT," +
					"info_view_slot1" + " TEXT," +
					"info_conf" + " TEXT," +
					"info_conf_slot0" + " TEXT," +
					"info_conf_slot1" + " TEXT," +
					"_extra" + " TEXT" +
					")";

	CallShowDbHelper(Context context) {
		// Version 1 is fixed, so onUpgrade is only reached if this number is raised.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
