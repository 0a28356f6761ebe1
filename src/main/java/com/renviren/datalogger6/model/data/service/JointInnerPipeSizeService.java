/*
 * Manages the joint_inner_pipe_size table. It returns the table's create and drop SQL, adds two
 * columns when the schema moves to version 23, and saves, deletes and looks up rows as
 * JointInnerPipeSize objects. Reads and writes each open the database from DatabaseManager and
 * close it before returning, closing any cursor first. Rows are keyed by _id and grouped by
 * joint_id, which points at joint_report.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointInnerPipeSize;

public class JointInnerPipeSizeService {

    private static final String TAG = JointInnerPipeSizeService.class.getSimpleName();

    private JointInnerPipeSize jointInnerPipeSize = new JointInnerPipeSize();

    /**
     * Applies the change directly to exeDb and returns an empty string. Nothing happens unless db
     * is below dbV and dbV is exactly 23. For example, db 22 with dbV 23 adds productionTime and
     * pipeLengthInFeet, while db 22 with dbV 24 adds nothing here.
     */
    public static String upgradeTable(int db, int dbV, SQLiteDatabase exeDb) {
        String sql = "";
        if(db < dbV) {
            if(dbV == 23) {
                // A SQLException is printed and swallowed, for example when adding a column the
                // table already has because createTable built it with that column. If the first
                // ALTER fails, the second is skipped.
                try {
                    exeDb.execSQL("ALTER TABLE joint_inner_pipe_size ADD COLUMN " + "productionTime Text");
                    exeDb.execSQL("ALTER TABLE joint_inner_pipe_size ADD COLUMN " + "pipeLengthInFeet Double");
                } catch ( SQLException e) { e.printStackTrace(); }
            }
        }
        return sql;
    }

    /**
     * CONFLICT_REPLACE turns an insert with an existing _id into a replacement of that row. The
     * rowid comes back narrowed to int, or -1 on failure.
     */
    public static int save(JointInnerPipeSize joint_inner_pipe_size)
    {
        int id = (int) DatabaseManager.getInstance().openDatabase()
                .insertWithOnConflict("joint_inner_pipe_size", null, joint_inner_pipe_size.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Removes every row carrying this joint_id and returns how many were removed, 0 when there
     * were none.
     */
    public static int delete(Integer joint_id)
    {
        int result = DatabaseManager.getInstance().openDatabase().delete("joint_inner_pipe_size",
                "joint_id=?", new String[]{joint_id.toString()});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * If one joint has several rows, the result is the last one the cursor yields; if it has none,
     * the result is null.
     */
    public static JointInnerPipeSize findByJointId(Integer jointId)
    {
        JointInnerPipeSize jointInnerPipeSize  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_inner_pipe_size"
                + " where joint_id = " + jointId ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                jointInnerPipeSize= new JointInnerPipeSize(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return jointInnerPipeSize;
    }

    /**
     * _id is the primary key, so at most one row matches. A null id produces "_id = null", which
     * matches nothing, so the result is null.
     */
    public static JointInnerPipeSize findById(Integer id)
    {
        JointInnerPipeSize jointInnerPipeSize  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_inner_pipe_size"
                + " where _id = " + id ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                jointInnerPipeSize= new JointInnerPipeSize(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return jointInnerPipeSize;
    }

    /**
     * Already includes productionTime and pipeLengthInFeet, so a table created here needs no
     * version 23 upgrade.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS joint_inner_pipe_size(" +
                "_id INTEGER PRIMARY KEY," +
                "joint_id INTEGER ," +
                "pipeSize Double "+ " ," +
                "pipeUnits Text "+ " ," +
                "pipeWt Double " + " ," +
                "pipeWtUnit Text " + " ," +
                "scannedBarcode Integer "+ "," +
                "barcode Text "+ " ," +
                "compManufacturer Text "+ " ," +
                "mfgLotCode Text "+ " ," +
                "productionDate Text "+ " ," +
                "material Text "+ " ," +
                "componentType Text "+ " ," +
                "productionTime Text " + " ," +
                "pipeLengthInFeet Double " + " ," +
                "createTime Long , " +
                "FOREIGN KEY(joint_id) REFERENCES joint_report(_id))";
    }


    public static String dropTable() {
        return "DROP TABLE IF EXISTS joint_inner_pipe_size";
    }

}
