/*
 * Wraps one SQLite database behind an SQLiteOpenHelper and offers raw and structured query,
 * insert, replace, update and delete calls to the table managers and other callers. The
 * constructor registers a device and a reminder table manager by table name before opening the
 * database. Opening can call OpenHelper's onCreate or onUpgrade, which pass the SQLiteDatabase to
 * create or upgrade and on to every registered manager. Each data method gets the writable
 * database through getDBHelper, which builds the helper lazily; some methods catch failures and
 * return -1, others let them propagate.
 */
package com.norsano.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DBManager {
    private static final String DB_NAME = "database";
    public static final String TAG = "DBManager";

    private Context mContext;
    private HashMap<String, ITableManager> tableManagers = null;
    private OpenHelper openHelper;

    private static DBManager instance = null;

    /**
     * Caches the first instance made here, so a context passed on later calls is ignored;
     * instances built with the public constructor are not cached.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }

        return instance;
    }

    public DBManager(Context context) {
        mContext = context;
        tableManagers = new HashMap<String, ITableManager>();
        DeviceTableManager deviceTableManager = new DeviceTableManager(this);
        addTableManager(DBString.Tables.DeviceTable.TABLE_NAME, deviceTableManager);
        ReminderTableManager remindTableManager = new ReminderTableManager(this);
        addTableManager(DBString.Tables.ReminderTable.TABLE_NAME, remindTableManager);
        // Must come after both registrations: opening may call onCreate or onUpgrade, which
        // iterate tableManagers, so a manager added afterwards would not get its table created.
        getDBHelper();
    }

    /**
     * A null name or manager is skipped silently, and a name already present has its manager
     * replaced.
     */
    private void addTableManager(String tableName, ITableManager tm) {
        if (tableName != null && tm != null)
            tableManagers.put(tableName, tm);
    }


    /**
     * Passed to OpenHelper as the schema version; raising VER_CURRENT makes SQLiteOpenHelper call
     * onUpgrade with the stored and new versions on the next open, e.g. 10 and 11.
     */
    public static final int VER_1_0 = 10;
    public static final int VER_CURRENT = VER_1_0;

    public static final int DATA_DEL = 0;
    public static final int DATA_ADD = 1;
    public static final int DATA_CHANGED = 2;

    public ITableManager getTableManager(String tableName) {
        return tableManagers.get(tableName);
    }

    /**
     * Only builds the helper; the file is opened later by getWritableDatabase. On failure the
     * exception is printed and the previous helper, possibly null, stays.
     */
    public void openConnection(String dbName) {

        try {
            openHelper = new OpenHelper(mContext, dbName, null, DBManager.VER_CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SQLiteOpenHelper keeps the opened database, so repeated calls reuse one connection. If
     * opening throws, null is returned, and most callers dereference it without a check.
     */
    private SQLiteDatabase getDBHelper() {
        if (openHelper == null) {
            openConnection(DB_NAME);
        }
        SQLiteDatabase db = null;
        try {
            db = openHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    public void execSQL(String strSql) {
        try {
            SQLiteDatabase db = getDBHelper();
            db.execSQL(strSql);
        } catch (Exception e) {
            // rethrown, so the caller does not take a failed statement for a done one
            throw e;
        }
    }

    public void execSQL(String strSql, String[] args) {
        try {
            SQLiteDatabase db = getDBHelper();
            db.execSQL(strSql, args);
        } catch (Exception e) {
            // rethrown, so the caller does not take a failed statement for a done one
            throw e;
        }
    }

    /**
     * Builds e.g. "select count(1) from deviceTable;", which yields one row holding the count; 0
     * is returned if no row comes back, and the cursor is closed even when the query throws.
     */
    public int getRowCount(String tablename) {
        int count = 0;
        Cursor rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select count(1) from ").append(tablename).append(";");

            rs = query(sb.toString());
            if (rs.moveToFirst()) {
                count = rs.getInt(0);
            }
            return count;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    public boolean exist(String tablename) {
        boolean ret = false;
        SQLiteDatabase db = getDBHelper();
        ret = existTable(db, tablename);
        return ret;
    }

    public int getVersion() {
        SQLiteDatabase db = getDBHelper();
        return db.getVersion();
    }

    public void deleteTable(String tablename) {
        SQLiteDatabase db = getDBHelper();
        String sql = "DROP TABLE " + tablename + ";";
        db.execSQL(sql);
    }

    public void clearTable(String tablename) {
        SQLiteDatabase db = getDBHelper();
        String sql = "DELETE FROM " + tablename + ";";
        db.execSQL(sql);
    }

    /**
     * A null or empty condition deletes every row; otherwise its text follows WHERE as given, e.g.
     * "open = 0" gives DELETE FROM reminderTable WHERE open = 0;.
     */
    public void clearTable(String tablename, String sqlCondition) {
        if (TextUtils.isEmpty(sqlCondition)) {
            clearTable(tablename);
        } else {
            String sql = "DELETE FROM " + tablename + " WHERE " + sqlCondition +
                    ";";
            getDBHelper().execSQL(sql);
        }
    }

    /**
     * Returns the number of rows deleted or -1 if anything throws; a null whereClause deletes all
     * rows.
     */
    public int clearTable(String tablename, String whereClause, String[] whereArgs) {
        int ret = -1;
        try {
            SQLiteDatabase db = getDBHelper();
            ret = db.delete(tablename, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The nullColumnHack "Null" is the column SQLite fills with NULL only when values is empty.
     * The rowid, or -1 on error, is narrowed to int, keeping only its low 32 bits.
     */
    public int insert(String tablename, ContentValues values) {
        int ret = -1;
        SQLiteDatabase db = getDBHelper();
        ret = (int) db.insert(tablename, "Null", values);
        return ret;
    }

    /**
     * The result is discarded. Neither table in DBString declares a primary key or unique column,
     * so for them a replace meets no conflict and just adds a row.
     */
    public void replace(String tablename, ContentValues values) {
        SQLiteDatabase db = getDBHelper();
        db.replace(tablename, "Null", values);
    }

    public Cursor query(String sql) {
        SQLiteDatabase db = getDBHelper();
        return db.rawQuery(sql, null);
    }

    /**
     * Selects every column; selection takes no bound arguments, so values must be written into its
     * text.
     */
    public Cursor query(final boolean distinct, final String table, final String selection, final String groupBy,
                        final String having, final String orderBy, final String limit) {
        SQLiteDatabase db = getDBHelper();

        return db.query(distinct, table, new String[]{"*"}, selection, null, groupBy, having, orderBy, limit);
    }

    public Cursor listAll(final String table, final String orderBy) {
        return query(false, table, null, null, null, orderBy, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getDBHelper();
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String selection) {
        return query(false, table, selection, null, null, null, null);
    }

    public Cursor query(String table, String selection, String orderBy) {
        return query(false, table, selection, null, null, orderBy, null);
    }

    /**
     * Unlike the other queries, returns null instead of throwing when the database could not be
     * opened; the caller must close the cursor.
     */
    public Cursor query(String table, String[] columnArray, String selection, String[] selectionArgs, String orderby) {
        Cursor cursor = null;
        SQLiteDatabase db = getDBHelper();
        if (db != null) {
            cursor = db.query(table, columnArray, selection, selectionArgs, null, null, orderby);
        }
        return cursor;
    }

    public int delete(String tablename, String sqlCondition) {
        return delete(tablename, sqlCondition, null);
    }

    public int delete(String tablename, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getDBHelper();
        return db.delete(tablename, whereClause, whereArgs);
    }

    public int update(String table, ContentValues cv, String whereClause) {
        return update(table, cv, whereClause, null);
    }

    /**
     * Returns the number of rows updated, or -1 if the call threw.
     */
    public int update(String tablename, ContentValues values, String whereClause, String[] whereArgs) {
        int count = -1;
        try {
            SQLiteDatabase db = getDBHelper();
            count = db.update(tablename, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Only swaps the stored context; the helper built in the constructor keeps the context it was
     * given.
     */
    public void init(Context context) {
        mContext = context;
    }

    /**
     * Static and handed the database, so table managers can call it from onCreate or onUpgrade
     * without going back through getDBHelper, which SQLiteOpenHelper rejects as a recursive open.
     * Any sqlite_master row of type table with this name means it exists.
     */
    public static boolean existTable(SQLiteDatabase db, String tablename) {
        StringBuilder strSql = new StringBuilder();
        strSql.append("select 1 from sqlite_master where type='table' and name='").append(
                tablename).append("';");
        Cursor cur = null;
        boolean ret = false;
        try {
            cur = db.rawQuery(strSql.toString(), null);
            ret = cur.moveToNext();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return ret;
    }

    /**
     * Non-static inner class, so its callbacks reach this manager's tableManagers through create
     * and upgrade.
     */
    private class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
                          int version) {
            super(context, dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            create(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
            upgrade(db, oldVer, newVer);
        }
    }


    /**
     * Calls upgradeTable on every registered manager; their boolean results are ignored, and
     * HashMap fixes no order between tables.
     */
    public void upgrade(SQLiteDatabase db, int oldVer, int newVer) {
        Set<Map.Entry<String, ITableManager>> set = tableManagers.entrySet();
        Iterator<Map.Entry<String, ITableManager>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ITableManager> entry = it.next();
            entry.getValue().upgradeTable(db, oldVer, newVer);
        }
    }

    /**
     * Runs from onCreate when the file is first created, so each manager builds its table on the
     * handle SQLiteOpenHelper is setting up.
     */
    public void create(SQLiteDatabase db) {
        Set<Map.Entry<String, ITableManager>> set = tableManagers.entrySet();
        Iterator<Map.Entry<String, ITableManager>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ITableManager> entry = it.next();
            entry.getValue().createTable(db);
        }
    }
}
