/*
 * Opens a SQLite database through SQLiteOpenHelper under a fixed file name and version, and
 * defines the column names used for terminal records.
 */
package com.weldera.bhu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建类
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "bhuternimal.db";// 数据库名称
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * is opened.
	 */
	public static final int DB_VERSION = 3;// 数据库版本
	
	public final static String NAME =  "ternimalname";// 终端name字段
	public final static String IMGID =  "imgId";	//图片id字段
	public final static String ID =  "ternimalid";// 终端id字段
	public final static String PNUM =  "pnum";// 终端pnum字段
	public final static String PORT = "port";	// 终端端口号
	
	/**
	 * The name and version arguments are ignored; each constructor passes DB_NAME and DB_VERSION
	 * to the superclass.
	 */
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	public DBOpenHelper(Context context, String name, int version) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	public DBOpenHelper( Context context ){
		super(context, DB_NAME, null, DB_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
