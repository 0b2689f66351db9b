/*
 * Stores payment result records as JSON text in SQLite tables and hands unsynced ones back for
 * upload. addRecord inserts one record, either on the caller's thread or on a new thread.
 * getAllRecords collects the rows whose sync column is 0 from each table, keyed by _id, and trims
 * each table down to 200 rows. updateSyncRecords then sets sync=1 for the returned ids. The static
 * methods each build a fresh helper from the application context.
 */
package com.qualatec.securitypay.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import org.json.JSONObject;

public class PayResultHelper {
	/**
	 * Per-table row cap that getAllRecords enforces by deleting the earliest rows returned by the
	 * query.
	 */
	public static final int PAY_TABLE_MAXCOUNTS = 200;
	Context context;
	/**
	 * record and tableName are set by addRecord, and the background insert reads them from this
	 * instance.
	 */
	JSONObject record;
	String tableName;
	
	public PayResultHelper(Context context){
		// The application context is kept, so a helper does not hold onto an Activity.
		this.context = context.getApplicationContext();
	}
	
	public static void addRecord(Context context, JSONObject record, String tableName, boolean insertAtOnce) {
		if (context == null || record == null) {
			return;
		}
		PayResultHelper helper = new PayResultHelper(context);
		helper.addRecord(record, tableName, insertAtOnce);
	}
	
	public static HashMap<String, JSONObject> getAllRecords(Context context, String[] tableNames) {
		if (context == null) {
			return null;
		}
		PayResultHelper helper = new PayResultHelper(context);
		return helper.getAllRecords(tableNames);
	}

	public static void updateSyncRecords(Context context, HashMap<String, JSONObject> records, String[] tableNames) {
		if (context == null) {
			return;
		}
		PayResultHelper helper = new PayResultHelper(context);
		helper.updateSyncRecords(records, tableNames);
	}

	/**
	 * insertAtOnce=true writes on the calling thread; false starts a thread and returns at once,
	 * and any insert error is only printed.
	 */
	public void addRecord(JSONObject record, String tableName, boolean insertAtOnce) {
		if (null == record) {
			return;
		}
		this.tableName = tableName;
		this.record = record;
		if (insertAtOnce) {
        	PayDbHelper dbHelper = new PayDbHelper(context);
        	SQLiteDatabase db = null;
            try {
            	db = dbHelper.getWritableDatabase();
        		ContentValues values = new ContentValues();
        		// The JSON text goes into the record column; the table's other columns, such as
        		// _id and sync, are not set here.
        		values.put("record", this.record.toString());
        		db.insert(this.tableName, null, values);
            } catch (Exception e) {
            	System.out.println(e.getMessage());
            } finally {
            	if (db != null) {
            		db.close();
            	}
            }
        } else {
			new Thread(){   
	            @Override  
	            public void run() {
	            	PayDbHelper dbHelper = new PayDbHelper(context);
	            	SQLiteDatabase db = null;
	                try {
	                	db = dbHelper.getWritableDatabase();
	            		ContentValues values = new ContentValues();
	            		values.put("record", PayResultHelper.this.record.toString());
	            		db.insert(PayResultHelper.this.tableName, null, values);
	                } catch (Exception e) {
	                	System.out.println(e.getMessage());
	                } finally {
	                	if (db != null) {
	                		db.close();
	                	}
	                }
	            }  
	        }.start();
        }
	}
	
	/**
	 * Returns null for null tableNames; any failure partway through is swallowed, and the map
	 * gathered up to that point is returned.
	 */
	public synchronized HashMap<String, JSONObject> getAllRecords(String[] tableNames) {
		if (null == tableNames) {
			return null;
		}
		HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
		PayDbHelper dbHelper = new PayDbHelper(context);
    	SQLiteDatabase db = null;
		Cursor cursor = null;
        try {
        	db = dbHelper.getWritableDatabase();
			// 获得需要上传的记录
            for (int i = 0, size = tableNames.length; i < size; i++) {
            	String tbName = tableNames[i];
            	int[] delIndexes = null;
            	// One cursor variable is reused across tables, so the previous table's cursor is
            	// closed before the next query.
            	if (cursor != null) {
            		cursor.close();
            	}
            	// 获得所有充值记录
            	cursor = db.rawQuery("SELECT * FROM "+ tbName, null);
        		int offset = 0;
        		if (cursor != null && cursor.moveToFirst()) {
        			int totalCounts = cursor.getCount();
        			// For example, 250 rows give delCounts 50, so the first 50 rows visited have
        			// their _id saved for deletion; 150 rows give a negative value, and nothing is
        			// deleted.
        			int delCounts = totalCounts - PAY_TABLE_MAXCOUNTS;
        			if (delCounts > 0) {
        				delIndexes = new int[delCounts];
        			}
					do {
						// Column 0 is read as _id, column 1 as the JSON text and column 2 as the
						// sync flag, which depends on the table's column order.
						JSONObject jsonObj = new JSONObject(cursor.getString(1));
						// Rows that are marked for deletion are still added to the map if
						// unsynced; the key is the _id text, so equal ids from different tables
						// overwrite each other.
						if (cursor.getInt(2) == 0) {// 仅在没有同步的情况下同步
	                		map.put(cursor.getString(0), jsonObj);
						}
                		if (offset < delCounts) {//记录多余的需要删除的_id
                			delIndexes[offset] = cursor.getInt(0);
                		}
                		offset++;
					} while (cursor.moveToNext());
        		}
        		if (delIndexes != null && delIndexes.length > 0) {//如果记录数大于指定的最大个数200那么删除多余的指定条数
        			String sql = "DELETE FROM " + tbName + " WHERE _id IN (" + delIndexes[0];
        			for (int j = 1; j < delIndexes.length; j++) {
        				sql += "," + delIndexes[j];
        			}
        			sql += ")";
        			db.execSQL(sql);
        		}
            }
        } catch (Exception e) {
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (db != null) {
        		db.close();
        	}
        }
        return map;
	}
	
	/**
	 * Every id in records is marked in every listed table, since the keys carry no table name; an
	 * empty map returns before any SQL, which keeps ids[0] valid.
	 */
	public void updateSyncRecords(HashMap<String, JSONObject> records, String[] tableNames) {
		if (null == records || records.isEmpty()) {
			return;
		}
		PayDbHelper dbHelper = new PayDbHelper(context);
    	SQLiteDatabase db = null;
        try {
        	db = dbHelper.getWritableDatabase();
            for (int i = 0, size = tableNames.length; i < size; i++) {
            	String tbName = tableNames[i];
            	String[] ids = records.keySet().toArray(new String[0]);
        		// For ids 3 and 7 this builds UPDATE t SET sync=1 WHERE _id IN (3,7); key order
        		// follows HashMap iteration.
        		String sql = "UPDATE " + tbName + " SET sync=1 WHERE _id IN (" + ids[0];
        		for (int j = 1, len = ids.length; j < len; j++) {
        			sql += "," + ids[j]; 
        		}
        		sql += ")";
        		db.execSQL(sql);
            }
        } catch (Exception e) {
        } finally {
        	if (db != null) {
        		db.close();
        	}
        }
	}
}
