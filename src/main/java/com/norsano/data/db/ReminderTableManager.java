/*
 * Keeps the signed-in account's reminders in reminderTable, keying rows by AccountInfo's account
 * id plus the reminder id, with the same open-time hooks DBManager uses for devices. An update
 * writes the row locally and then passes the reminder to NetworkManager.
 */
package com.norsano.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bradalin.service.ACException;
import com.norsano.data.network.NetworkManager;
import com.norsano.model.AccountInfo;
import com.norsano.model.Reminder;

import java.util.ArrayList;
import java.util.List;

public class ReminderTableManager implements ITableManager, DBString.Tables.ReminderTable, DBString.Columns.Reminder {
    private DBManager mDBHelper;

    public ReminderTableManager(DBManager dbHelper) {
        mDBHelper = dbHelper;
    }

    /**
     * As for the device table, a failure is printed and not rethrown.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL(SQL_CREATE_TABLE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void recreateTable(SQLiteDatabase db) {
    }

    /**
     * Versions are ignored; the table is only created when missing.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
        if (!DBManager.existTable(db, TABLE_NAME)) {
            createTable(db);
        }
        return true;
    }

    /**
     * There is no existence check, so the same reminder_id can be stored twice. rowId is the new
     * rowid, or -1.
     */
    public void insertNewReminder(Reminder reminder) {
        int rowId = mDBHelper.insert(TABLE_NAME, createContentValues(reminder));
        Log.d("Insert", "insertNewReminder line = " + rowId);
    }

    /**
     * The network call is made whatever the local update returned, and both listener methods are
     * empty, so the server's outcome never changes the stored row.
     */
    public void updateReminder(Reminder reminder) {
        mDBHelper.update(TABLE_NAME, createContentValues(reminder), ACCOUNT_ID + " =? AND " + REMINDER_ID + " =? ",
                new String[]{AccountInfo.getInstance().getAccountId(), reminder.id});
        NetworkManager.getInstance().updateReminder(reminder, new NetworkManager.IUpdateReminderListener() {
            @Override
            public void onUpdateReminderSuccess(Reminder r) {

            }

            @Override
            public void onUpdateReminderFailed(ACException e) {

            }
        });
    }

    /**
     * Removes every row of this account with the reminder's id, including duplicates left by
     * insertNewReminder.
     */
    public void deleteReminder(Reminder reminder) {
        mDBHelper.delete(TABLE_NAME, ACCOUNT_ID + "=? AND " + REMINDER_ID + "=?",
                new String[]{AccountInfo.getInstance().getAccountId(), reminder.id});
    }

    /**
     * Reads by position as laid out in SQL_CREATE_TABLE, skipping account_id at 0; open is true
     * only for 1, so a stored 2 reads as false. No rows gives an empty list.
     */
    public List<Reminder> queryAllReminder() {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + ACCOUNT_ID + "=?";
        Cursor cursor = mDBHelper.rawQuery(sql, new String[]{String.valueOf(AccountInfo.getInstance().getAccountId())});
        List<Reminder> reminders = new ArrayList<Reminder>();
        while (cursor.moveToNext()) {
            Reminder reminder = new Reminder();
            reminder.id = cursor.getString(1);
            reminder.time = cursor.getInt(2);
            reminder.weekMask = cursor.getInt(3);
            reminder.ringUrl = cursor.getString(4);
            reminder.note = cursor.getString(5);
            reminder.open = cursor.getInt(6) == 1 ? true : false;
            reminders.add(reminder);

        }
        cursor.close();
        return reminders;
    }


    /**
     * open is stored as 1 or 0 since the column is INTEGER; the account id is taken from
     * AccountInfo at call time.
     */
    private ContentValues createContentValues(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, AccountInfo.getInstance().getAccountId());
        values.put(REMINDER_ID, reminder.id);
        values.put(TIME, reminder.time);
        values.put(WEEK_MASK, reminder.weekMask);
        values.put(RING_URL, reminder.ringUrl);
        values.put(NOTE, reminder.note);
        values.put(OPEN, reminder.open ? 1 : 0);
        return values;
    }
}
