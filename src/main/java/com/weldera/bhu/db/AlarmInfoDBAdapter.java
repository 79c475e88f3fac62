/*
 * Stores alarm records in a local SQLite table, keyed by terminal id (tid) and alarm serial
 * number. getInstance hands out one shared adapter around a DBHelper, and open must run before any
 * query because db is only set there; close releases it. putAlarmList first trims the table to the
 * 100 rows with the highest alarm_sn once it holds more than that, then inserts each alarm unless
 * a row with the same serial and tid already exists. New rows start with the read and notify flags
 * at 0, and modifyAlarmState sets either flag later. Query methods return cursors, which
 * getAlarmListByCursor turns into AlarmInfoType objects and then closes.
 */
package com.weldera.bhu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.weldera.bhu.model.AlarmAction;
import com.weldera.bhu.model.AlarmInfoType;

import java.util.ArrayList;

public class AlarmInfoDBAdapter {

	public static final String KEY_ID = "_id";
	public static final String KEY_CREATION_DATE = "creation_date";
	public static final String TID = "tid";
	public static final String ALARM_SN = "alarm_sn";
	public static final String ALARMCHANELNO = "alarm_channelNo";
	public static final String ALARMTYPE = "alarm_type";
	public static final String STARTTIME = "alarm_start_time";
	public static final String ENDTTIME = "alarm_end_ime";
	public static final String SUB_0_ACTIONTYPE = "sub_0_channel_type";
	public static final String SUB_0_ACTIONCHANNEL_NO = "sub_0_channel_no";
	public static final String SUB_1_ACTIONTYPE = "sub_1_channel_type";
	public static final String SUB_1_ACTIONCHANNEL_NO = "sub_1_channel_no";
	public static final String ISREAD = "is_read";
	public static final String ALARM_NAME = "alarm_name";
	
	public static final String IS_READ_FLAG="isRead";
	public static final String IS_UN_READ_FLAG="unRead";
	
	public static final String IS_NOTIFY="is_notify";
	
	/**
	 * Positions in the projections built by queryAlarmByName_Value, queryAlarm and
	 * getAllTheTernimalCursor, where _id is at 0. getAlarmByCursor reads by these numbers, so
	 * reordering a projection silently shifts every field.
	 */
	public static final int TID_COLUMN = 1;
	public static final int ALARM_SN_COLUMN = 2;
	public static final int ALARM_CHANNEL_NO_COLUMN = 3;
	public static final int ALARM_TYPE_COLUMN = 4;
	public static final int START_TIME_COLUMN = 5;
	public static final int END_TIME_COLUMN = 6;
	public static final int ALARM_NAME_COLUMN = 7;
	public static final int SUB_0_ACTIONTYPE_COLUMN = 8;
	public static final int SUB_0_ACTIONCHANNEL_NO_COLUMN = 9;
	public static final int SUB_1_ACTIONTYPE_COLUMN = 10;
	public static final int SUB_1_ACTIONCHANNEL_NO_COLUMN = 11;
	public static final int ISREAD_COLUMN = 12;
	public static final int IS_NOTIFY_COLUMN = 13;
	

	private DBHelper dbHelper;
	private static final String DATABASE_NAME = "bhu_alarm.db";
	private static final String DATABASE_TABLE = "alarm_table";
	private static final int DATABASE_VERSION = 4;

	private final Context context;

	private static AlarmInfoDBAdapter instance;

	private SQLiteDatabase db;

	/**
	 * Because of "if not exists", running this on a database that already has the table does not
	 * fail.
	 */
	private static final String DATABASE_CREATE = " create table if not exists "
			+ DATABASE_TABLE
			+ " (" + KEY_ID
			+ " integer primary key autoincrement," + TID + " varchar, "
			+ ALARM_SN + " integer, " + ALARMCHANELNO + " integer, "
			+ ALARMTYPE + " integer, " + STARTTIME + " varchar, " + ENDTTIME
			+ " varchar, " + ALARM_NAME + " varchar, " + SUB_0_ACTIONTYPE
			+ " varchar, " + SUB_0_ACTIONCHANNEL_NO + " integer, "
			+ SUB_1_ACTIONTYPE + " varchar, " + SUB_1_ACTIONCHANNEL_NO
			+ " integer, " + ISREAD + " integer, "
			+IS_NOTIFY+" integer); "
			;

    /**
     * checkLeftNewest compares the row count against this field, not against its own maxNum
     * argument.
     */
    private final int MAX_ROW = 100;
    
	/**
	 * Only builds the helper; no database connection exists until open is called.
	 */
	public AlarmInfoDBAdapter(Context ct) {

		this.context = ct;

		this.dbHelper = new DBHelper(context, DATABASE_NAME, null,
				DATABASE_VERSION, DATABASE_NAME, DATABASE_CREATE);

	}

	/**
	 * The first context passed is kept for the life of the process; contexts passed on later calls
	 * are ignored.
	 */
	public synchronized static AlarmInfoDBAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmInfoDBAdapter(context);
		}
		return instance;
	}

	/**
	 * Must run before any query, since db is only assigned here. A failure reaches the caller,
	 * leaving db as it was.
	 */
	public synchronized void open() throws SQLiteException {

		db = dbHelper.getWritableDatabase();

	}

	/**
	 * Needs open to have run first, since db is null until then.
	 */
	public synchronized void close() {

		db.close();

	}

	/**
	 * Returns the new row id, or -1 if the insert fails. Both flags start at 0, so the row counts
	 * as unread and not yet notified.
	 */
	public synchronized long inserAlarm(AlarmInfoType _task, String tid) {

		ContentValues newTaskValues = new ContentValues();

		newTaskValues.put(TID, tid);
		newTaskValues.put(ALARM_SN, _task.getAlarmid());

		newTaskValues.put(ALARMCHANELNO, _task.getAlarmChannelNo());
		newTaskValues.put(ALARMTYPE, _task.getAlarmType());

		newTaskValues.put(STARTTIME, _task.getAlarmStartTime());
		newTaskValues.put(ENDTTIME, _task.getAlarmEndTime());
		newTaskValues.put(ALARM_NAME, _task.getAlarmTypeName());

		if (_task.getAlarmActions() != null
				&& _task.getAlarmActions().size() > 0) {
			// Only the first two actions are stored. The key built here, for example
			// "sub_1_channel_no" when i is 1, must match the SUB_ column constants. Any third or
			// later action is dropped.
			for (int i = 0; i < _task.getAlarmActions().size() && i < 2; i++) {
				newTaskValues.put("sub_" + i + "_channel_no", _task
						.getAlarmActions().get(i).getChannelNo());
				newTaskValues.put("sub_" + i + "_channel_type", _task
						.getAlarmActions().get(i).getChannelType());
			}
		}

		newTaskValues.put(ISREAD, 0);
		newTaskValues.put(IS_NOTIFY, 0);
		return db.insert(DATABASE_TABLE, null, newTaskValues);
	}

	/**
	 * Returns -1 without writing anything when a row with the same serial and tid is already
	 * stored.
	 */
	public synchronized long putAlarmIfNotExist(AlarmInfoType _task, String tid) {

		long result = -1;

		AlarmInfoType LocalTask = getAlarmById(_task.getAlarmid(), tid);

		if (null == LocalTask) {

			result = inserAlarm(_task, tid);

		}

		return result;

	}

	/**
	 * Trimming happens before the inserts, so one batch can push the table past MAX_ROW until the
	 * next call. For example, 100 stored rows plus 30 new ones give 130 rows, and the next call
	 * cuts them back to 100. Each alarm is stored under its own tid.
	 */
	public synchronized void putAlarmList(ArrayList<AlarmInfoType> alarmList) {
		int size = alarmList.size();
		checkLeftNewest(MAX_ROW);
		for (int i = 0; i < size; i++) {
			putAlarmIfNotExist(alarmList.get(i), alarmList.get(i).getTid());
		}
	}

	public synchronized ArrayList<AlarmInfoType> getAlarmList(String[] field,
			String[] values) {
		String[] newField = null;
		String[] newValue = null;

		ArrayList<AlarmInfoType> unReadAlarmList = new ArrayList<AlarmInfoType>();

		// The arrays are copied only when both are non-null, equal in length and non-empty.
		// Otherwise both stay null and the query returns every row. For example, fields
		// {"is_read"} with values {"0"} returns the unread alarms.
		if (field != null && values != null && field.length == values.length
				&& field.length > 0) {
			newValue = new String[field.length];
			newField = new String[field.length];
			for (int i = 0; i < field.length; i++) {
				newField[i] = field[i];
				newValue[i] = values[i];
			}
		}

		Cursor resultCursor = queryAlarmByName_Value(newField, newValue);

		if (resultCursor != null) {

			unReadAlarmList = getAlarmListByCursor(resultCursor);

		}
		return unReadAlarmList;
	}

	/**
	 * Sets is_read to 1 on each row that matches the alarm's serial and tid. Alarms with no stored
	 * row are skipped.
	 */
	public synchronized void setReadAlarmList(
			ArrayList<AlarmInfoType> alarmList) {

		if (alarmList == null || alarmList.size() <= 0)
			return;
		for (int i = 0; i < alarmList.size(); i++) {
			modifyAlarmState(alarmList.get(i).getAlarmid(), alarmList.get(i)
					.getTid(), true, ISREAD);

		}

	}
	
/**
 * Returns rows whose is_notify is still 0, meaning setNotifyAlarmList has not marked them since
 * they were inserted.
 */
public synchronized ArrayList<AlarmInfoType> getUnNotifyAlarmList() {
	ArrayList<AlarmInfoType> unNotifyList = new ArrayList<>();
	String[] field = new String[1];
	String[] value = new String[1];
	field[0] = IS_NOTIFY;
	value[0] = "0";
	Cursor resultCursor = queryAlarmByName_Value(field, value);

	if (resultCursor != null) {

		unNotifyList = getAlarmListByCursor(resultCursor);

	}
	return unNotifyList;	    
	}


	public synchronized void setNotifyAlarmList(
			ArrayList<AlarmInfoType> alarmList) {
		if (alarmList == null || alarmList.size() <= 0)
			return;

		for (int i = 0; i < alarmList.size(); i++) {
			modifyAlarmState(alarmList.get(i).getAlarmid(), alarmList.get(i)
					.getTid(), true, IS_NOTIFY);

		}		
	}

	/**
	 * Joins one equality test per field with "and" and runs a distinct query over all columns.
	 * Field names go straight into the SQL, while non-null values are bound. For example, fields
	 * {tid, is_read} with values {"A", null} give "tid=? and is_read=NULL" with the single
	 * argument "A". The caller must close the returned cursor.
	 */
	public Cursor queryAlarmByName_Value(String[] fields, String[] values) {
		Cursor result = null;
		if (fields != null && values != null && fields.length == values.length
				&& fields.length > 0) {
			StringBuffer queryStr = new StringBuffer();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			// null values are written as NULL so they match nothing, like "field=null"
			if (values[0] == null) {
				queryStr.append(fields[0] + "=NULL");
			} else {
				queryStr.append(fields[0] + "=?");
				selectionArgs.add(values[0]);
			}
			if (fields.length > 1) {
				for (int index = 1; index < fields.length; index++) {
					if (values[index] == null) {
						queryStr.append(" and " + fields[index] + "=NULL");
					} else {
						queryStr.append(" and " + fields[index] + "=?");
						selectionArgs.add(values[index]);
					}
				}
			}

			result = db.query(true, DATABASE_TABLE, new String[] { KEY_ID, TID,
					ALARM_SN, ALARMCHANELNO, ALARMTYPE, STARTTIME, ENDTTIME,
					ALARM_NAME, SUB_0_ACTIONTYPE, SUB_0_ACTIONCHANNEL_NO,
					SUB_1_ACTIONTYPE, SUB_1_ACTIONCHANNEL_NO, ISREAD, IS_NOTIFY},
					queryStr.toString(),
					selectionArgs.toArray(new String[selectionArgs.size()]),
					null, null, null, null);
		} else {
			result = db.query(true, DATABASE_TABLE, new String[] { KEY_ID, TID,
					ALARM_SN, ALARMCHANELNO, ALARMTYPE, STARTTIME, ENDTTIME,
					ALARM_NAME, SUB_0_ACTIONTYPE, SUB_0_ACTIONCHANNEL_NO,
					SUB_1_ACTIONTYPE, SUB_1_ACTIONCHANNEL_NO, ISREAD,IS_NOTIFY },
					null, null, null, null, null, null);
		}
		return result;
	}

	/**
	 * The serial is written into the SQL as a number, and only tid is bound.
	 */
	public Cursor queryAlarm(int alarmsn, String tid) {

		// an unbound "?" stays NULL, so a null tid matches no row
		Cursor result = db.query(true, DATABASE_TABLE, new String[] { KEY_ID,
				TID, ALARM_SN, ALARMCHANELNO, ALARMTYPE, STARTTIME, ENDTTIME,
				ALARM_NAME, SUB_0_ACTIONTYPE, SUB_0_ACTIONCHANNEL_NO,
				SUB_1_ACTIONTYPE, SUB_1_ACTIONCHANNEL_NO, ISREAD, IS_NOTIFY }, ALARM_SN + " = "
				+ alarmsn + " and " + TID + " = ?",
				tid == null ? null : new String[] { tid }, null, null,
				null, null);
		return result;
	}

	/**
	 * Closes the cursor on both paths. Returns null when no row matches; if several match, only
	 * the first is used.
	 */
	public synchronized AlarmInfoType getAlarmById(int alarmsn, String tid) {

		Cursor result = queryAlarm(alarmsn, tid);

		if ((result == null) || (result.getCount() == 0)
				|| !result.moveToFirst()) {
			if (result != null) {
				result.close();
			}
			
			return null;
		}
		AlarmInfoType alarmByCursor = getAlarmByCursor(result);

		result.close();

		return alarmByCursor;
	}

	/**
	 * Reads the row the cursor is on, without moving it. is_notify is not copied into the object,
	 * and read is true only when the stored value is exactly 1.
	 */
	public AlarmInfoType getAlarmByCursor(Cursor cursor) {

		AlarmInfoType alarm = new AlarmInfoType();

		String mtid = cursor.getString(TID_COLUMN);
		int mAlarmSn = cursor.getInt(ALARM_SN_COLUMN);
		int mchannelNo = cursor.getInt(ALARM_CHANNEL_NO_COLUMN);
		int mAlarmType = cursor.getInt(ALARM_TYPE_COLUMN);
		String mStartTime = cursor.getString(START_TIME_COLUMN);
		String mEndTime = cursor.getString(END_TIME_COLUMN);
		String mAlarmName = cursor.getString(ALARM_NAME_COLUMN);
		String mSub_0_Action_Type = cursor.getString(SUB_0_ACTIONTYPE_COLUMN);
		int mSub_0_No = cursor.getInt(SUB_0_ACTIONCHANNEL_NO_COLUMN);
		String mSub_1_Action_Type = cursor.getString(SUB_1_ACTIONTYPE_COLUMN);
		int mSub_1_No = cursor.getInt(SUB_1_ACTIONCHANNEL_NO_COLUMN);

		boolean isRead = cursor.getInt(ISREAD_COLUMN) == 1;

		alarm.setTid(mtid);
		alarm.setAlarmid(mAlarmSn);
		alarm.setAlarmChannelNo(mchannelNo);
		alarm.setAlarmType(mAlarmType);
		alarm.setAlarmTypeName(mAlarmName);
		alarm.setAlarmStartTime(mStartTime);
		alarm.setAlarmEndTime(mEndTime);
		alarm.setRead(isRead);

		ArrayList<AlarmAction> actionList = new ArrayList<AlarmAction>();
		// An action slot with a null or empty type is skipped. A row with only sub_1 filled
		// therefore yields a one-element action list.
		if (null != mSub_0_Action_Type
				&& !mSub_0_Action_Type.equalsIgnoreCase("")) {
			AlarmAction action = new AlarmAction();
			action.setChannelType(mSub_0_Action_Type);
			action.setChannelNo(mSub_0_No);
			actionList.add(action);
		}

		if (null != mSub_1_Action_Type
				&& !mSub_1_Action_Type.equalsIgnoreCase("")) {
			AlarmAction action = new AlarmAction();
			action.setChannelType(mSub_1_Action_Type);
			action.setChannelNo(mSub_1_No);
			actionList.add(action);
		}
		alarm.setAlarmActions(actionList);

		return alarm;

	}

	/**
	 * Despite its name, isRead sets whichever column is named by filed to 1 (true) or 0 (false).
	 * Nothing is written when no row matches the serial and tid.
	 */
	public synchronized void modifyAlarmState(int alarmsn, String tid,
			boolean isRead, String filed) {

		Cursor cursor = queryAlarm(alarmsn, tid);

		if ((cursor.getCount() != 0) && (cursor.moveToFirst())) {

			ContentValues values = new ContentValues();
			int readStr = 0;
			if (isRead) {
				readStr = 1;
			} else {
				readStr = 0;
			}
			values.put(filed, readStr);

			String whereClause = TID + "=" + "?" + "and" + " " + ALARM_SN
					+ "=" + "?";
			String[] whereArgs = new String[] { tid, String.valueOf(alarmsn) };

			db.update(DATABASE_TABLE, values, whereClause, whereArgs);
		}
		cursor.close();

	}

	/**
	 * The existence check closes its cursor before deleting. Returns true only if at least one row
	 * was removed.
	 */
	public synchronized boolean removeAlarm(int alarmsn, String tid) {
		boolean result = false;
		Cursor readCursor = queryAlarm(alarmsn, tid);
		boolean exists = readCursor.getCount() != 0
				&& readCursor.moveToFirst();
		readCursor.close();
		if (exists) {

			result = db.delete(DATABASE_TABLE,
					TID + "=? and " + ALARM_SN + "=" + alarmsn,
					new String[] { tid }) > 0;

		}

		return result;
	}

	/**
	 * Returns false on an already empty table.
	 */
	public boolean removeAll() {
		return db.delete(DATABASE_TABLE, null, null) > 0;
	}

	/**
	 * Any exception is printed and null is returned. This projection has no is_notify, which is
	 * safe only because getAlarmByCursor reads no column past ISREAD_COLUMN.
	 */
	public Cursor getAllTheTernimalCursor(String tid) {

		Cursor cursor = null;
		try {
			// an unbound "?" stays NULL, so a null tid matches no row
			cursor = db.query(DATABASE_TABLE, new String[] { KEY_ID, TID,
					ALARM_SN, ALARMCHANELNO, ALARMTYPE, STARTTIME, ENDTTIME,
					ALARM_NAME, SUB_0_ACTIONTYPE, SUB_0_ACTIONCHANNEL_NO,
					SUB_1_ACTIONTYPE, SUB_1_ACTIONCHANNEL_NO, ISREAD }, TID + "=?",
					tid == null ? null : new String[] { tid }, null, null, null, null);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return cursor;

	}

	/**
	 * A null cursor produces an empty list rather than an exception.
	 */
	public ArrayList<AlarmInfoType> getAllAlarmInTerminal(String tid) {

		Cursor cur = getAllTheTernimalCursor(tid);

		return getAlarmListByCursor(cur);

	}

	/**
	 * Walks every row from the first and always closes the cursor it is given, so callers must not
	 * use the cursor afterwards.
	 */
	public ArrayList<AlarmInfoType> getAlarmListByCursor(Cursor cur) {
		ArrayList<AlarmInfoType> alarmList = new ArrayList<AlarmInfoType>();
		if (cur != null) {

			if (cur.getCount() != 0 && cur.moveToFirst()) {

				cur.moveToFirst();

				while (!cur.isAfterLast()) {

					AlarmInfoType alarm = getAlarmByCursor(cur);
					if (alarm != null) {
						alarmList.add(alarm);
					}
					cur.moveToNext();

				}

			}
			cur.close();

		}
		return alarmList;
	}
	
    private int getTableCount(){
    	int totalRows = 0;
    	// Returns 0 if the count query yields no row.
    	String sqlStr = "select count(0) from " + DATABASE_TABLE;
        Cursor c = db.rawQuery(sqlStr , null);
        if(c.moveToNext()) {
        	totalRows = c.getInt(0);
        }
        
        c.close();
        return totalRows;
    }
    
    // keeps only the maxNum rows that come first when sorted by alarm_sn in the given order
    private void leftMaxNumInTable(int maxNum, String squeen){
    	// The direction text is inserted into the SQL as it is. When several rows share the same
    	// alarm_sn at the cut-off, the query does not fix which of them survive.
    	String sqlStr = "DELETE FROM " + DATABASE_TABLE + " WHERE " + KEY_ID + " NOT IN ( " + "SELECT " + KEY_ID
       	        + " FROM " + DATABASE_TABLE + " ORDER BY "+ALARM_SN+" "+squeen+" LIMIT " + String.valueOf(maxNum)+ ");";
        db.execSQL(sqlStr);
    }
    
    /**
     * For example, with 101 rows and maxNum 100, the one row with the lowest alarm_sn is deleted.
     */
    private void checkLeftNewest(int maxNum){
    	if(getTableCount() > MAX_ROW){
    		leftMaxNumInTable(maxNum, "desc");
    	}
    }

}
