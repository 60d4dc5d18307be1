/*
 * Holds the schema as constants: each table interface builds its CREATE and DROP statements from
 * the column names in Columns, and the table managers implement these interfaces to use the names
 * unqualified.
 */
package com.norsano.data.db;

public class DBString {

    protected static class Tables {
        protected interface DeviceTable {
            String TABLE_NAME = "deviceTable";

            /**
             * Column order matters: DeviceTableManager reads rows by index, account_id 0, address
             * 1, name 2, model 3, type 4. No key or unique constraint is declared.
             */
            String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
                    " (" +
                    Columns.Device.ACCOUNT_ID +" VARCHAR(50), " +
                    Columns.Device.DEVICE_ADDRESS + " VARCHAR(50), " +
                    Columns.Device.DEVICE_NAME + " VARCHAR(50), " +
                    Columns.Device.DEVICE_MODEL + " VARCHAR(50), " +
                    Columns.Device.DEVICE_TYPE + " VARCHAR(50)" +
                    ");";

            String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";
        }

        protected interface ReminderTable {
            String TABLE_NAME = "reminderTable";

            /**
             * ReminderTableManager reads rows by index, account_id at 0 through open at 6 in this
             * order; open holds 1 or 0 for a boolean.
             */
            String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
                    " (" +
                    Columns.Reminder.ACCOUNT_ID +" VARCHAR(50), " +
                    Columns.Reminder.REMINDER_ID +" VARCHAR(100) , " +
                    Columns.Reminder.TIME + " INTEGER, " +
                    Columns.Reminder.WEEK_MASK + " INTEGER, " +
                    Columns.Reminder.RING_URL + " VARCHAR(100), " +
                    Columns.Reminder.NOTE + " VARCHAR(100), " +
                    Columns.Reminder.OPEN + " INTEGER" +
                    ");";

            String SQL_DROP_TABLE = "DROP TABLE " + TABLE_NAME + ";";
        }
    }

    protected static class Columns {


        protected interface Device {
            String DEVICE_ADDRESS = "address";
            String DEVICE_NAME = "name";
            String DEVICE_MODEL = "model";
            String DEVICE_TYPE = "type";
            String ACCOUNT_ID = "account_id";
        }

        protected interface Reminder {
            /**
             * Same name as Device.ACCOUNT_ID, so both tables scope their rows by account id.
             */
            String ACCOUNT_ID = "account_id";
            String REMINDER_ID = "reminder_id";
            String TIME = "time";
            String WEEK_MASK = "week_mask";
            String RING_URL = "ring";
            String NOTE = "note";
            String OPEN = "open";
        }

    }
}
