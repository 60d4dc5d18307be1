/*
 * Keeps the signed-in account's devices in deviceTable, keying each row by the account id from
 * AccountInfo plus the device address. DBManager calls createTable and upgradeTable while opening
 * the database; the other methods go through the DBManager passed in. Inserting checks for the
 * account and address pair first, so these methods add at most one row per pair.
 */
package com.norsano.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsano.model.AccountInfo;
import com.norsano.model.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceTableManager implements ITableManager, DBString.Tables.DeviceTable, DBString.Columns.Device {
    private DBManager mDBHelper;

    public DeviceTableManager(DBManager dbHelper) {
        mDBHelper = dbHelper;
    }

    /**
     * A failure is printed and not rethrown, so opening goes on without the table; upgradeTable
     * creates it on a later version change.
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
     * Ignores both versions: it only creates the table when missing, leaves an existing one
     * unchanged and returns true.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVer, int newVer) {
        if (!DBManager.existTable(db, TABLE_NAME)) {
            createTable(db);
        }

        return true;
    }

    /**
     * A device already stored for this account and address is left as it is; updateDevice changes
     * its fields.
     */
    public void insertNewDevice(Device device) {
        if (!checkExists(device)) {
            mDBHelper.insert(TABLE_NAME, createContentValues(device));
        }
    }

    /**
     * Matches on account id and address only, ignoring name, model and type.
     */
    public boolean checkExists(Device device){
        Cursor cursor = null;
        try{
            cursor = mDBHelper.rawQuery("select * from " + TABLE_NAME + " where " + ACCOUNT_ID +
                            " = ? and " +
                            DEVICE_ADDRESS + " = ?",
                    new String[]{AccountInfo.getInstance().getAccountId(), device.address});

            if(cursor != null && cursor.moveToNext()){
                cursor.close();
                cursor = null;
                return true;
            }
        }catch(Exception e){
            // a failed lookup counts as "not found"
        }finally{
            if(cursor != null){
                cursor.close();
                cursor = null;
            }
        }
        return false;
    }

    /**
     * Rewrites all five columns of the matching row; if none matches nothing is inserted, and the
     * -1 update returns on failure is dropped.
     */
    public void updateDevice(Device device) {
        mDBHelper.update(TABLE_NAME, createContentValues(device), ACCOUNT_ID + "=? AND " + DEVICE_ADDRESS + "=?",
                new String[]{AccountInfo.getInstance().getAccountId(), device.address});
    }

    public void deleteDevice(Device device) {
        mDBHelper.delete(TABLE_NAME, ACCOUNT_ID + "=? AND " + DEVICE_ADDRESS + "=?",
                new String[]{AccountInfo.getInstance().getAccountId(), device.address});
    }

    /**
     * Reads by position as laid out in SQL_CREATE_TABLE, skipping account_id at 0. Returns an
     * empty list when the account has no devices and null when the query throws.
     */
    public List<Device> queryAllDevice(){
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + ACCOUNT_ID + "=?";
        Cursor cursor = null;
        try{
            cursor = mDBHelper.rawQuery(sql, new String[]{String.valueOf(AccountInfo.getInstance().getAccountId())});
            List<Device> deviceList = new ArrayList<Device>();
            while (cursor.moveToNext()) {
                Device device = new Device();
                device.address = cursor.getString(1);
                device.name = cursor.getString(2);
                device.model = cursor.getString(3);
                device.type = cursor.getString(4);
                deviceList.add(device);
            }
            return deviceList;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
               try {
                   cursor.close();
               } catch (Exception e) {
                   // ignore close failures
               }
            }
        }
        return null;
    }


    /**
     * The account id comes from AccountInfo at call time, not from the device.
     */
    private ContentValues createContentValues(Device device) {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, AccountInfo.getInstance().getAccountId());
        values.put(DEVICE_ADDRESS, device.address);
        values.put(DEVICE_NAME, device.name);
        values.put(DEVICE_MODEL, device.model);
        values.put(DEVICE_TYPE, device.type);
        return values;
    }

}
