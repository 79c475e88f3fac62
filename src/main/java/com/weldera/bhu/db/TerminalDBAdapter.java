/*
 * Keeps terminal records in one SQLite table through a DBHelper built with the table's create
 * statement, and offers insert, update, delete and a filtered query. open() must run first because
 * it sets the db field that every other method uses. The query reopens the database itself when it
 * is closed, and closes it again after returning rows. Update and delete match rows on the
 * terminal id column, not on the autoincrement _id.
 */
package com.weldera.bhu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.weldera.bhu.R;
import com.weldera.bhu.model.SqliteTerminal;

import java.util.ArrayList;

public class TerminalDBAdapter {
	public static final String KEY_ID = "_id";
	public static final String TERMINIAL_ID = "ternimalid";
	/**
	 * Column indexes follow the order of the create statement, with _id at 0; a query with a null
	 * projection returns the columns at these positions.
	 */
	public static final int TYPE_TERMINIAL_ID_COLUMN = 1;
	public static final String PNUM = "pnum";
	public static final int TYPE_PNUM_COLUMN = 2;
	public static final String IP = "hostip";
	public static final int TYPE_IP_COLUMN = 3;
	public static final String PORT = "port";
	public static final int TYPE_PORT_COLUMN = 4;
	public static final String NAME = "ternimalname";
	public static final int TYPE_NAME_COLUMN = 5;
	public static final String ISP2P = "isP2P";
	public static final int TYPE_ISP2P_COLUMN = 6;
	public static final String IMGID = "imgId";
	public static final int TYPE_IMGID_COLUMN = 7;
	public static final String LANIP = "lanIp";
	public static final int TYPE_LANIP_COLUMN = 8;
	public static final String LANPORT = "lanPort";
	public static final int TYPE_LANPORT_COLUMN = 9;
	public static final String P2PSQLID = "p2pSqlId";
	public static final int TYPE_P2PSQLID_COLUMN = 10;
	public static final String LOCAL_ACOUNT = "_localUser";
	public static final String P2PACOUNT = "p2pUser";
	public static final int TYPE_P2PACOUNT_COLUMN = 11;
	public static final String P2PIP = "p2pip";
	public static final int TYPE_P2PIP_COLUMN = 12;

	
    static final String TAG = "bhudb";
    
    private SQLiteDatabase db;
    private final Context context;
    
    private static final String DATABASE_NAME = "bhu.db";
	private static final String DATABASE_TABLE = "bhu_ternimal";	
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_CREATE
	= " create table if not exists " + DATABASE_TABLE
		       + " (" + KEY_ID + " integer primary key autoincrement," 
		       + TERMINIAL_ID + " varchar, " +
		       PNUM + " varchar, " +
		       IP + " varchar, " +
		       PORT + " integer, " +
		       NAME + " varchar, " +
		       ISP2P + " integer, " +
		       IMGID + " integer, " +
		       LANIP + " varchar, " +
		       LANPORT + " integer, " +
		       P2PSQLID + " varchar, " +
		       P2PACOUNT + " varchar, " +
		       P2PIP + " varchar" +
		       "); ";
	
	DBHelper dbHelper;
	
	public TerminalDBAdapter(Context ct) {
        this.context = ct;
        dbHelper = new DBHelper(context, DATABASE_NAME, 
        		null, DATABASE_VERSION, DATABASE_NAME, DATABASE_CREATE);          
    }
	
	/**
	 * A SQLiteException is caught and reported as false, so callers check the return value rather
	 * than catching.
	 */
	public synchronized boolean open() throws SQLiteException {
		boolean opened = true;
		try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            opened = false;
        }
		return opened;
	}
	
	
	/**
	 * 创建表
	 */
	public synchronized void createTB() {   
        // Because of "if not exists" this does nothing when the table is already present; the
        // statement matches DATABASE_CREATE. open() must have set db first.
        db.execSQL(
        		" create table if not exists " + 
        		DATABASE_TABLE + " (" + 
        		KEY_ID + " integer primary key autoincrement," + 
			    TERMINIAL_ID + " varchar, " +
			    PNUM + " varchar, " +
			    IP + " varchar, " +
			    PORT + " integer, " +
			    NAME + " varchar, " +
			    ISP2P + " integer, " +
			    IMGID + " integer, " +
			    LANIP + " varchar, " +
			    LANPORT + " integer, " +
			    P2PSQLID + " varchar, " +
			    P2PACOUNT + " varchar, " +
			    P2PIP + " varchar" +
			    "); "); 

        String paString = db.getPath();
        Log.i(TAG, paString);
	}
	
	/**
	 * 数据库升级
	 */
	public synchronized void onUpGrade(){
		// Drops the table with all its rows and then closes the database, so open() and createTB
		// must run before the table is used again.
		String sql = "drop table if exists " + DATABASE_TABLE;
		db.execSQL(sql);
		this.close();
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public synchronized long inserATerminal(SqliteTerminal task) {    
		  // Create a new row of values to insert.    
		  ContentValues newTaskValues = new ContentValues();    
		  // Assign values for each row.    
		  newTaskValues.put(TERMINIAL_ID, task.getId());    
		  newTaskValues.put(PNUM,task.getPnum());      
		  newTaskValues.put(IP, task.getIp());    
		  newTaskValues.put(PORT, task.getPort());      
		  newTaskValues.put(NAME, task.getName()); 
		  newTaskValues.put(ISP2P, task.isP2p());
		  newTaskValues.put(P2PSQLID, task.getP2psqlid());
		  newTaskValues.put(P2PACOUNT, task.getAcount());
		  newTaskValues.put(P2PIP, task.getP2pIp());
		  // An image id of 0 is replaced by the drawable resource R.drawable.default_selector;
		  // editTernimalItem stores the value as given.
		  if(task.getImgId()==0){
			  newTaskValues.put(IMGID, R.drawable.default_selector);
		  } else {
			  newTaskValues.put(IMGID, task.getImgId());
		  }
		  newTaskValues.put(LANIP, task.getLanIp());
		  newTaskValues.put(LANPORT, task.getLanPort());
		  // Insert the row.   
		  return db.insert(DATABASE_TABLE, null, newTaskValues); 
	}
	
	public synchronized int editTernimalItem(SqliteTerminal terminal){
		ContentValues values = new ContentValues();
		values.put(PNUM, terminal.getPnum());
		values.put(IP, terminal.getIp());
		values.put(PORT, terminal.getPort());
		values.put(NAME, terminal.getName());
		values.put(ISP2P, terminal.isP2p());
		values.put(IMGID, terminal.getImgId());
		values.put(LANIP, terminal.getLanIp());
		values.put(LANPORT, terminal.getLanPort());
		values.put(P2PSQLID, terminal.getP2psqlid());
		values.put(P2PACOUNT, terminal.getAcount());
		values.put(P2PIP, terminal.getP2pIp());
		
		// Updates every row whose terminal id matches and returns how many rows changed, so 0
		// means no such terminal; the terminal id itself is not changed.
		return db.update(DATABASE_TABLE, values, TERMINIAL_ID + "=?", new String[]{terminal.getId()});
	}
	
	public synchronized boolean deletTernimalItem(SqliteTerminal terminal) {
		System.out.println("terminalId"+terminal.getId());
		
		// True only when at least one row with this terminal id was removed.
		return db.delete(DATABASE_TABLE, TERMINIAL_ID + "=?", new String[]{terminal.getId()}) > 0;
	}
	
	public synchronized ArrayList<SqliteTerminal> getAllTernimalsByP2P(int key, String acount){
		Cursor cur = null;
		try {
			
			// Reopens through the helper when an earlier call, such as the non-empty branch below,
			// has closed the database.
			if(db.isOpen()==false)
	        	db = dbHelper.getReadableDatabase();

	        ArrayList<SqliteTerminal> terminals = new ArrayList<SqliteTerminal>();
	        
	        // Only keys 0 and 1 are queried. Any other key falls through to return null, as an
	        // exception also does. A row matches only when ISP2P equals the key and the P2P
	        // account equals acount.
	        if(key == 0 || key == 1){	        	
	        	String where = ISP2P + "=?" + "and " + P2PACOUNT + "=?";
	 	        String[] selectArgs = { String.valueOf(key), acount};      	        
	 	        cur = db.query(DATABASE_TABLE, null, where, selectArgs, 
	 	        		null, null, TERMINIAL_ID+" asc");
	 	        // When rows exist, each one is read by fixed column index into a SqliteTerminal in
	 	        // ascending terminal-id order, and then the cursor and the database are closed.
	 	        // When none exist, only the cursor is closed and an empty list is returned.
	 	        if(cur.getCount() != 0  && cur.moveToFirst()){
	 	        	
	 	        	cur.moveToFirst();
		            while(cur.isAfterLast()==false){	            	
		            	SqliteTerminal terminal = new SqliteTerminal();
		            	terminal.setId(cur.getString(TYPE_TERMINIAL_ID_COLUMN));
		                terminal.setIp(cur.getString(TYPE_IP_COLUMN));
		                terminal.setPort(cur.getInt(TYPE_PORT_COLUMN));
		                terminal.setPnum(cur.getString(TYPE_PNUM_COLUMN));
		                terminal.setName(cur.getString(TYPE_NAME_COLUMN));
		                terminal.setImgId(cur.getInt(TYPE_IMGID_COLUMN));
		                terminal.setP2p(cur.getInt(TYPE_ISP2P_COLUMN));
		                terminal.setLanIp(cur.getString(TYPE_LANIP_COLUMN));
		                terminal.setLanPort(cur.getInt(TYPE_LANPORT_COLUMN));
		                terminal.setP2psqlid(cur.getString(TYPE_P2PSQLID_COLUMN));
		                terminal.setAcount(cur.getString(TYPE_P2PACOUNT_COLUMN));
		                terminal.setP2pIp(cur.getString(TYPE_P2PIP_COLUMN));
		                
		                terminals.add(terminal);
		                cur.moveToNext();
		            }  
		            cur.close();
		            this.close();
					return terminals;
	 	        } else {
	 	        	cur.close();
	 	        	return terminals;
	 	        }	        	
	        } 
		} catch (Exception e) {
			if (cur != null) {
				cur.close();
			}
			String string = e.toString();
			Log.e(TAG, string);
		}	
        return null;
	}
	
	public synchronized void close() {
        // Closes only an open database, so repeated calls do nothing.
        if (db.isOpen()) {
            db.close(); 
        }
	}	
}
