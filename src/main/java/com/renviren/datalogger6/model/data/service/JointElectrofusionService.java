/*
 * Holds the SQL that creates and drops the joint_electrofusion table, along with static calls that
 * insert, delete and read its rows, each row tied to a joint_report row through joint_id. Every
 * read or write opens the shared database through DatabaseManager and closes it again before
 * returning. The one exception is the delete overload that takes a caller's SQLiteDatabase, which
 * leaves opening and closing to that caller. Reads turn each cursor row into a JointElectrofusion,
 * and writes take their column values from the object's getContentValues.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointElectrofusion;

import java.util.ArrayList;
import java.util.List;

public class JointElectrofusionService {

    private static final String TAG = JointElectrofusionService.class.getSimpleName();

    private JointElectrofusion jointElectrofusion = new JointElectrofusion();


    /**
     * Returns the statement rather than running it, so the caller executes it on its own database.
     * IF NOT EXISTS makes a repeat run leave an existing table and its rows alone. _id as INTEGER
     * PRIMARY KEY is SQLite's rowid. SQLite has no boolean type, so the flag columns hold
     * integers. SQLite checks the foreign key to joint_report only when foreign key support is
     * turned on for the connection.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS joint_electrofusion(" +
                "_id INTEGER PRIMARY KEY," +
                "joint_id Integer," +
                JointElectrofusion.col_setupChecklistFlag + " Integer," +
                JointElectrofusion.col_inspectionChecklistFlag + " Integer," +
                JointElectrofusion.col_storeCoolFlag + " Integer," +
                JointElectrofusion.col_sadWitnessMarksFlag + " Integer," +
                JointElectrofusion.col_sadPeelFlag + " Integer," +
                JointElectrofusion.col_nonsadWitnessMarksFlag + " Integer," +
                JointElectrofusion.col_nonsadPeelFlag + " Integer," +
                JointElectrofusion.col_noPipeDamageFlag + " Integer," +
                JointElectrofusion.col_noDamageFlag + " Integer," +
                JointElectrofusion.col_continuityValue + " Double," +
                JointElectrofusion.col_protectedShadedFlag + " Integer," +
                JointElectrofusion.col_nonsadCircumferenceFlag + " Integer," +
                JointElectrofusion.col_nonsadSquareFlag + " Integer," +
                JointElectrofusion.col_nonsadMeasurementFlag + " Integer," +
                JointElectrofusion.col_cleanPipeFlag + " Integer," +
                JointElectrofusion.col_alignmentFlag + " Integer," +
                JointElectrofusion.col_assemblyMarkedFlag + " Integer," +
                JointElectrofusion.col_assemblyTrueFlag + " Integer," +
                JointElectrofusion.col_assemblyUnmovedFlag + " Integer," +
                JointElectrofusion.col_indicatorPinsFlag + " Integer," +
                JointElectrofusion.col_moltenFlag + " Integer," +
                JointElectrofusion.col_serialNumber + " Text," +
                JointElectrofusion.col_calDate + " Text," +
                "createTime Long , " +
                "FOREIGN KEY(joint_id) REFERENCES joint_report(_id))";
    }


    /**
     * With CONFLICT_REPLACE, values carrying an _id that already exists make SQLite delete that
     * row and insert this one, so saving the same _id twice updates rather than duplicates.
     * Without an _id, SQLite assigns the next rowid. The long rowid is narrowed to int and is -1
     * when the insert fails.
     */
    public static int save(JointElectrofusion joint_electrofusion) {
        int id =
                (int) DatabaseManager.getInstance().openDatabase().insertWithOnConflict("joint_electrofusion",
                        null, joint_electrofusion.getContentValues(),
                        SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Removes every row for the joint, not just one, and returns how many went; the count is 0
     * when the joint has none. jointId must not be null, since toString is called on it.
     */
    public static int delete(Integer jointId) {
        int result = DatabaseManager.getInstance().openDatabase().delete("joint_electrofusion",
                "joint_id=?", new String[]{jointId.toString()});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }


    /**
     * Same delete, but on a database the caller already holds, so it can run inside the caller's
     * own sequence of statements without this class opening or closing anything.
     */
    public static int delete(Integer jointId, SQLiteDatabase db) {
            return db.delete("joint_electrofusion",
                    "joint_id=?", new String[]{jointId.toString()});
    }

    public static List<JointElectrofusion> listAll() {
        List<JointElectrofusion> joint_electrofusions = new ArrayList<JointElectrofusion>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery(" SELECT * from joint_electrofusion", null);

        // moveToFirst is false on an empty table, which skips the loop and returns an empty list
        // rather than null.
        if (cursor.moveToFirst()) {
            do {
                joint_electrofusions.add(new JointElectrofusion(cursor));
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database because it reads through that connection.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return joint_electrofusions;
    }

    /**
     * id is appended to the SQL as text, so a null id becomes "_id = null", which SQL never
     * matches, and the method returns null. Because _id is the primary key, the loop runs at most
     * once.
     */
    public static JointElectrofusion findById(Integer id) {
        JointElectrofusion joint_electrofusion = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_electrofusion"
                + " where _id = " + id;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                joint_electrofusion = new JointElectrofusion(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return joint_electrofusion;
    }

    /**
     * joint_id is not unique, so if a joint has several rows each pass overwrites the variable and
     * the row the cursor yields last is returned. With no match the result is null.
     */
    public static JointElectrofusion findByJointId(Integer jointId) {
        JointElectrofusion joint_electrofusion = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_electrofusion"
                + " where joint_id = " + jointId;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                joint_electrofusion = new JointElectrofusion(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return joint_electrofusion;
    }

    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    public static String dropTable() {
        return "DROP TABLE IF EXISTS joint_electrofusion";
    }

    public static String upgradeTable(int db, int dbV, SQLiteDatabase exeDb) {

        return "";
    }

}
