/*
 * Contract through which DBManager has each registered table create itself and handle version
 * changes.
 */
package com.norsano.data.db;

import android.database.sqlite.SQLiteDatabase;

public interface ITableManager {
    public void createTable(SQLiteDatabase db);

    public boolean upgradeTable(SQLiteDatabase db, int oldVer, int dstVer);

    public void recreateTable(SQLiteDatabase db);
}
