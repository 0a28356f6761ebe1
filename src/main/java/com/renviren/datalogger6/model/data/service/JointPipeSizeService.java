/*
 * Persists pipe size and component details per joint in the SQLite table joint_pipe_size, linked
 * by joint_id to joint_report. Reads and writes each open the database through DatabaseManager and
 * close it before returning. upgradeTable alters the table directly on the database it is given,
 * while createTable and dropTable return SQL for the caller to run.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointPipeSize;

public class JointPipeSizeService {

    private JointPipeSize jointPipeSize;
    private static final String TAG = "JointPipeSizeService";

    public JointPipeSizeService() {
        jointPipeSize = new JointPipeSize();
    }

    /**
     * Runs only when upgrading to version 23. For example, 22 to 23 adds both columns, while 21 to
     * 24 adds neither. A failed ALTER, such as a duplicate column on a table already created with
     * them, is printed and swallowed. Because both ALTERs share one try block, the second one is
     * skipped if the first fails. The returned string is always empty.
     */
    public static String upgradeTable(int oldVersion, int newVersion, SQLiteDatabase db) {
        String sql= "";

        if (oldVersion < newVersion && newVersion == 23) {
            try {
                db.execSQL("ALTER TABLE joint_pipe_size"
                        + " ADD COLUMN productionTime Text");
                db.execSQL("ALTER TABLE joint_pipe_size"
                        + " ADD COLUMN pipeLengthInFeet Double");

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sql;
    }



    /**
     * CONFLICT_REPLACE swaps out any row with the same _id. The int result is the new row ID, or
     * -1 on failure.
     */
    public static int save(JointPipeSize jointPipeSize) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int id = (int) db.insertWithOnConflict("joint_pipe_size", null, jointPipeSize.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Deletes by joint_id, removing every pipe size row of that joint, and returns how many went.
     */
    public static int delete(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rowsAffected = db.delete("joint_pipe_size", "joint_id=?",
                new String[] {id.toString()});
        DatabaseManager.getInstance().closeDatabase();

        return rowsAffected;
    }

    /**
     * Returns null when the joint has no row. When several rows share the joint_id, the last one
     * read is kept.
     */
    public static JointPipeSize findByJointId(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = " SELECT * from joint_pipe_size where joint_id = " + id ;
        Cursor c = db.rawQuery(selectQuery, null);
        // the last matching row wins
        JointPipeSize pipesize = null;
        if (c.moveToFirst()) {
            do {
                pipesize = new JointPipeSize(c);

            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return pipesize;
    }

    /**
     * _id is the primary key, so at most one row matches. A null id yields "_id = null" and
     * returns null.
     */
    public static JointPipeSize findById(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = " SELECT * from joint_pipe_size where _id = " + id ;
        Cursor c = db.rawQuery(selectQuery, null);
        // the last matching row wins
        JointPipeSize pipesize = null;
        if (c.moveToFirst()) {
            do {
                pipesize = new JointPipeSize(c);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return pipesize;
    }

    /**
     * productionTime and pipeLengthInFeet are created here as well, so a new table needs no
     * upgrade.
     */
    public static String createTable() {

        String createString = "CREATE TABLE IF NOT EXISTS joint_pipe_size("
                + "_id INTEGER PRIMARY KEY,"
                + "joint_id INTEGER ,"
                + "pipeSize Double  ,"
                + "pipeUnits Text  ,"
                + "pipeWt Double  ,"
                + "pipeWtUnit Text  ,"
                + "scannedBarcode Integer ,"
                + "barcode Text  ,"
                + "compManufacturer Text  ,"
                + "mfgLotCode Text  ,"
                + "productionDate Text  ,"
                + "material Text  ,"
                + "componentType Text  ,"
                + "productionTime Text  ,"
                + "pipeLengthInFeet Double  ,"
                + "createTime Long , "
                + " FOREIGN KEY(joint_id) REFERENCES joint_report(_id)"
                + ")";

        return createString;
    }

    /**
     * Only the SQL text is returned; nothing is dropped here.
     */
    public static String dropTable() {

        String sql = "DROP TABLE IF EXISTS joint_pipe_size";
        return sql;
    }
}
