/*
 * Holds an already opened SQLite database, which DaoFactory hands to each DAO it builds; this
 * class neither opens nor closes it.
 */
package com.cydetec.common.vr.sqliteutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The database the DAOs work on.
 */
public class DbSqlite {
    private final SQLiteDatabase mDatabase;

    public DbSqlite(Context context, SQLiteDatabase database) {
        mDatabase = database;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }
}
