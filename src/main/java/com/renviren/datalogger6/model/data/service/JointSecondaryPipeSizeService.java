/*
 * Creates and upgrades the joint_secondary_pipe_size SQLite table and reads and writes its rows as
 * JointSecondaryPipeSize objects. createTable and dropTable only return SQL text for a caller to
 * run, while upgradeTable runs its ALTER statements on the database it is given. Each data method
 * gets the database from the DatabaseManager singleton, does one insert, delete or query, and
 * calls closeDatabase before it returns, so each open is matched by one close. Rows are tied to a
 * joint through joint_id, which is the key both the bulk delete and the joint lookup use.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointSecondaryPipeSize;

public class JointSecondaryPipeSizeService {
    private static final String TAG = JointSecondaryPipeSizeService.class.getSimpleName();
    private JointSecondaryPipeSize jointSecondaryPipeSize;

    public JointSecondaryPipeSizeService() {
        jointSecondaryPipeSize = new JointSecondaryPipeSize();
    }

    /**
     * The full current schema already holds productionTime and pipeLengthInFeet, the two columns
     * upgradeTable adds at version 23, so a fresh install and an upgraded database end with the
     * same columns.
     */
    public static String createTable(){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS joint_secondary_pipe_size(");
        sql.append("_id INTEGER PRIMARY KEY,");
        sql.append("joint_id INTEGER ,");
        sql.append("pipeSize Double  ,");
        sql.append("pipeUnits Text  ,");
        sql.append("pipeWt Double  ,");
        sql.append("pipeWtUnit Text  ,");
        sql.append("scannedBarcode Integer ,");
        sql.append("barcode Text  ,");
        sql.append("compManufacturer Text  ,");
        sql.append("mfgLotCode Text  ,");
        sql.append("productionDate Text  ,");
        sql.append("material Text  ,");
        sql.append("componentType Text  ,");
        sql.append("productionTime Text  ,");
        sql.append("pipeLengthInFeet Double  ,");
        sql.append("createTime Long , ");
        sql.append("FOREIGN KEY(joint_id) REFERENCES joint_report(_id)");
        sql.append(")");
        return sql.toString();
    }

    public static String upgradeTable(int oldVersion, int newVersion, SQLiteDatabase db){
        if (oldVersion < newVersion) {
            try {
                 // Matches only when the target is exactly 23, not any version above it. If the
                 // first ALTER throws, the catch also skips the second.
                 if (newVersion == 23) {
                    db.execSQL("ALTER TABLE joint_secondary_pipe_size ADD COLUMN productionTime Text");
                    db.execSQL("ALTER TABLE joint_secondary_pipe_size ADD COLUMN pipeLengthInFeet Double");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Always returns an empty string, because every change here is run straight through db.
        return "";
    }

    public static String dropTable(){
        return "DROP TABLE IF EXISTS joint_secondary_pipe_size";
    }

    public static int save(JointSecondaryPipeSize jointSecondaryPipeSize){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // CONFLICT_REPLACE removes any row with the same _id and inserts the new values, so save
        // works as both insert and update. The result is the new row id, or -1 if the insert
        // fails, narrowed to int.
        int res = (int)database.insertWithOnConflict("joint_secondary_pipe_size", null, jointSecondaryPipeSize.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    public static int delete(Integer id){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Deletes by joint_id, not _id, so every secondary pipe size row of that joint is removed.
        // Returns the number of rows deleted, which is 0 when the joint has none.
        int res = database.delete("joint_secondary_pipe_size", "joint_id=?", new String[]{id.toString()});
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    public static JointSecondaryPipeSize findByJointId(Integer jointId){
        JointSecondaryPipeSize found = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The id is joined into the SQL text. A null id gives "joint_id = null", which matches no
        // row in SQL, so the method returns null.
        String query = " SELECT * from joint_secondary_pipe_size where joint_id = " + jointId;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // If several rows share the joint, each pass overwrites found, so the last row the
            // cursor returns is the one kept.
            do {
                found = new JointSecondaryPipeSize(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return found;
    }

    public static JointSecondaryPipeSize findById(Integer id){
        JointSecondaryPipeSize found = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_secondary_pipe_size where _id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                found = new JointSecondaryPipeSize(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return found;
    }
}
