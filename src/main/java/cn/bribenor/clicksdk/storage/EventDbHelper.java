/*
 * Stores events in one local SQLite table. saveEvent turns an EventData into a row via
 * insertEvent, and queryEvents rebuilds EventData objects from rows matching a caller-supplied
 * clause. deleteEvents removes rows given as a comma-separated id list. Every read and write holds
 * one static lock, shared by all instances, and opens and closes the database itself. A schema
 * version upgrade drops and recreates the table, discarding all stored events.
 */
package cn.bribenor.clicksdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.bribenor.clicksdk.message.Encodable;
import cn.bribenor.clicksdk.support.EventData;

import java.util.ArrayList;
import java.util.List;

public class EventDbHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "sdk_collect_event_data.db";
	
	private Context context;
	
	private static final String TABLE_NAME = "events";
	
	
	/**
	 * Column order matters: queryEvents reads rows by index 0 to 3, and saveEvent picks names by
	 * index 1 to 3, so reordering breaks both.
	 */
	private static final String COLUMNS[][] = new String[][]{
		{"_id", "INTEGER PRIMARY KEY autoincrement"},
        {"event_id", "TEXT NOT NULL"},
        {"event_time", "LONG"},
        {"event_map", "BLOB"}
	};
	
	/**
	 * 锁对象
	 */
	private static final Object LOCK = new Object();
	
	public EventDbHelper(Context context) {
		// Schema version 2000; raising it runs onUpgrade, which deletes every stored event.
		super(context, DATABASE_NAME, null, 2000);
		this.context = context;
	}

	/**
     * 新增事件到表
     * @param initialValues ContentValues
     * @param table 表名
     * @return long
     */
    public long insertEvent(ContentValues initialValues, String table) {
       // Returns the new row id, or -1 if the insert fails; db.insert itself also returns -1 on
       // error.
       synchronized (LOCK) {
           SQLiteDatabase db = this.getWritableDatabase();
           long result = -1;
           try {
               db.beginTransaction();
               result = db.insert(table, null, initialValues);
               db.setTransactionSuccessful();
           } catch (Exception e) {
               e.printStackTrace();
               // The early return still runs finally, so the transaction is ended and the database
               // closed.
               return -1;
           } finally {
        	   db.endTransaction();
               // The database is closed after every call, so each operation reopens it.
               db.close();
           }
           return result;
       }
    }
    
    public long saveEvent(EventData eventData){
    	ContentValues contentValues=  new ContentValues();
        contentValues.put(EventDbHelper.COLUMNS[1][0], eventData.eventId);
        contentValues.put(EventDbHelper.COLUMNS[2][0], eventData.eventTime);
        contentValues.put(EventDbHelper.COLUMNS[3][0], eventData.getMapBytes());
        long insertId = insertEvent(contentValues, TABLE_NAME);
        // The id is written back even when it is -1, so callers can tell from eventData.id whether
        // the save failed.
        eventData.id=insertId;
        return insertId;
    }
    

    public Context getContext() {
        return context;
    }
    
    public void deleteEvents(String ids) {
        synchronized (LOCK) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // ids is inserted verbatim into IN (...). For example "3,7,9" gives DELETE FROM
                // events WHERE _id IN (3,7,9).
                final String sql = String.format("DELETE FROM %s WHERE %s IN (%s)",
                        TABLE_NAME, COLUMNS[0][0], ids);
                db.beginTransaction();
                db.execSQL(sql);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }
  //按条件查询事件数据
    public List<Encodable> queryEvents(String where) {
        synchronized (LOCK) {
            List<Encodable> list = null;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                list = new ArrayList<Encodable>();
                // where is appended verbatim and must carry its own WHERE keyword, e.g. "WHERE
                // event_time < 1000 LIMIT 50".
                final String sql = String.format("SELECT * FROM %s %s", TABLE_NAME, where);
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                	EventData event = new EventData();
                    event.id = cursor.getInt(0);
                    event.eventId = cursor.getString(1);
                    event.eventTime = cursor.getLong(2);
                    // The blob column is decoded back into the map that saveEvent stored through
                    // getMapBytes.
                    event.eventMap = EventData.parseMap(cursor.getBlob(3));
                    list.add(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns null, while a query with no matching rows returns an empty
                // list; callers must handle both.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return list;
        }
    }
    
    @Override
    public synchronized void close() {
        try {
            super.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String columns = "";
    	for (int i=0; i<EventDbHelper.COLUMNS.length; i++) {
    		// Each column adds a leading comma, e.g. ",_id INTEGER PRIMARY KEY autoincrement";
    		// substring(1) below removes the first comma.
    		columns += String.format(",%s %s", EventDbHelper.COLUMNS[i][0], EventDbHelper.COLUMNS[i][1]);
    	}
    	
    	
    	final String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s)",
    			EventDbHelper.TABLE_NAME, columns.substring(1));
        
    	db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade keeps no old data: the table is dropped and recreated empty from COLUMNS.
		final String sql = String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);
        db.execSQL(sql);
        onCreate(db);
	}

}
