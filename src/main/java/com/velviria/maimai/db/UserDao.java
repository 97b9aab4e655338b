/*
 * SQLite store for a single User record. Each static call builds a short-lived helper on the
 * application context, opens the database, does its work, and closes the helper in a finally
 * block, so no connection outlives the call. saveUser replaces the table contents in one
 * transaction, and getUser reads the first row back or returns null.
 */
package com.velviria.maimai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the signed-in user in a local SQLite table; only the last saved user is stored.
 */
public class UserDao extends SQLiteOpenHelper {
    private static final String TABLE = "user";

    /**
     * Private, so only the static methods create and close instances. Using the application
     * context keeps a passed-in activity from being held by the helper.
     */
    private UserDao(Context context) {
        super(context.getApplicationContext(), "maimai.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, phone TEXT, username TEXT, real_name TEXT, "
                + "portrait_url TEXT, identity_verified INTEGER, identity_number TEXT, bike_deposit REAL, battery_deposit REAL)");
    }

    /**
     * The schema version is 1 and this method does nothing, so a version change would keep the old
     * table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void saveUser(Context context, User user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("phone", user.getPhone());
        values.put("username", user.getUsername());
        values.put("real_name", user.getReal_name());
        values.put("portrait_url", user.getPortrait_url());
        values.put("identity_verified", user.getIdentity_verified() ? 1 : 0);
        values.put("identity_number", user.getIdentity_number());
        values.put("bike_deposit", user.getBike_deposit());
        values.put("battery_deposit", user.getBattery_deposit());
        UserDao dao = new UserDao(context);
        SQLiteDatabase db = dao.getWritableDatabase();
        // Delete and insert commit together. If either throws, endTransaction runs without
        // setTransactionSuccessful, rolls both back, and the previous row stays.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dao.close();
        }
    }

    public static User getUser(Context context) {
        UserDao dao = new UserDao(context);
        // The limit "1" returns only the first row. On an empty table moveToFirst is false and
        // null is returned.
        Cursor c = dao.getReadableDatabase().query(TABLE, null, null, null, null, null, null, "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            user.setPhone(c.getString(c.getColumnIndexOrThrow("phone")));
            user.setUsername(c.getString(c.getColumnIndexOrThrow("username")));
            user.setReal_name(c.getString(c.getColumnIndexOrThrow("real_name")));
            user.setPortrait_url(c.getString(c.getColumnIndexOrThrow("portrait_url")));
            user.setIdentity_verified(c.getInt(c.getColumnIndexOrThrow("identity_verified")) != 0);
            user.setIdentity_number(c.getString(c.getColumnIndexOrThrow("identity_number")));
            user.setBike_deposit(c.getDouble(c.getColumnIndexOrThrow("bike_deposit")));
            user.setBattery_deposit(c.getDouble(c.getColumnIndexOrThrow("battery_deposit")));
            return user;
        } finally {
            c.close();
            dao.close();
        }
    }
}
