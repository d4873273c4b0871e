/*
 * Keeps logged-in accounts in a SQLite table keyed by userId, through one lazily created helper on
 * the application context. Saves replace any row with the same userId. Every read goes through
 * query, which orders by rowid descending, so the latest saved account comes first and findOne
 * takes the first match. deleteUser returns -1 instead of throwing.
 */
package com.nortavo.platform.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortavo.platform.model.WMAuthToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地账号库: the accounts that logged in on this device, one row per userId, in SQLite.
 */
public final class UserDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "wm_user";
    private static final String[] COLUMNS = {"userId", "userName", "client", "token", "tokenTime"};
    /**
     * Created by the first getInstance call, so SdkContext.applicationContext must be set by then.
     */
    private static UserDatabase instance;

    private UserDatabase(Context context) {
        // Schema version 1, with an onUpgrade that does nothing, so a higher version would leave
        // the old table as it is.
        super(context, "wm_user.db", null, 1);
    }

    /** Opened once, on the application context in SdkContext. */
    public static synchronized UserDatabase getInstance() {
        // The method is synchronized, so concurrent first calls still create only one helper.
        if (instance == null) {
            instance = new UserDatabase(SdkContext.getInstance().applicationContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userId is the primary key, which is what makes CONFLICT_REPLACE in saveUser replace a
        // row instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (userId TEXT PRIMARY KEY, userName TEXT, client TEXT, token TEXT, tokenTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces the row of the same userId; the replaced row gets a new, highest rowid, so the
     * account saved last comes first in queryAllUsers.
     */
    public void saveUser(WMAuthToken user) {
        ContentValues values = new ContentValues();
        values.put("userId", user.userId);
        values.put("userName", user.userName);
        values.put("client", user.client);
        values.put("token", user.token);
        values.put("tokenTime", user.tokenTime);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public WMAuthToken findUserById(String userId) {
        return findOne("userId = ?", userId);
    }

    public WMAuthToken findUserByName(String userName) {
        // userName is not unique, so when names repeat the most recently saved match is returned.
        return findOne("userName = ?", userName);
    }

    public List<WMAuthToken> queryAllUsers() {
        return query(null, null);
    }

    /**
     * @return the number of rows deleted, or -1 when the delete failed
     */
    public int deleteUser(WMAuthToken user) {
        try {
            // userId is bound as an argument, and delete returns 0 when no row matched.
            return getWritableDatabase().delete(TABLE, "userId = ?", new String[]{user.userId});
        } catch (Exception e) {
            ErrorHandler.handle(e);
            return -1;
        }
    }

    private WMAuthToken findOne(String selection, String value) {
        List<WMAuthToken> list = query(selection, new String[]{value});
        // Returns null when nothing matched.
        return list.isEmpty() ? null : list.get(0);
    }

    private List<WMAuthToken> query(String selection, String[] args) {
        List<WMAuthToken> list = new ArrayList<WMAuthToken>();
        // Newest rows come first. The finally block closes the cursor even if reading a row
        // throws.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                WMAuthToken user = new WMAuthToken();
                // The column indexes follow the order of COLUMNS.
                user.userId = cursor.getString(0);
                user.userName = cursor.getString(1);
                user.client = cursor.getString(2);
                user.token = cursor.getString(3);
                user.tokenTime = cursor.getString(4);
                list.add(user);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
