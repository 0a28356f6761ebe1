/*
 * Handles the joint_iseries table, whose per-joint rows hold serials, version numbers, engine and
 * temperature readings and position values, linked to joint_report by joint_id. Static methods
 * return its create and drop SQL, patch older tables by adding columns for schema versions 55, 63
 * and 70, and insert, delete, list and look up rows as JointIseries objects. Each data method
 * opens the database through DatabaseManager and closes it before returning, closing any cursor
 * first.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointIseries;

import java.util.ArrayList;
import java.util.List;

public class JointIseriesService {

    private static final String TAG = JointIseriesService.class.getSimpleName();

    private JointIseries jointIseries = new JointIseries();

    /**
     * Runs ALTER statements on exeDb and always returns an empty string. Work is done only when db
     * is below dbV, and then only for the block whose number equals dbV. For example, db 54 with
     * dbV 55 adds the six position columns, while db 54 with dbV 63 adds only logName.
     */
    public static String upgradeTable(int db, int dbV, SQLiteDatabase exeDb) {
        String sql = "";
        if(db < dbV) {
            if(dbV == 55) {
                // Each version block has its own try, so a SQLException is printed and swallowed
                // there. An ALTER that fails, for instance because the column already exists,
                // skips only the rest of that block.
                try {
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "indexerPositionPct Integer");
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "carriagePositionPct Integer");
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "indexerSwitchPct Integer");
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "facerArcPosition Double");
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "heaterArcPosition Double");
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "carriageLeverPct Integer");

                } catch ( SQLException e) { e.printStackTrace(); }
            }

            if(dbV == 63) {
                try {
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "logName Text");

                } catch ( SQLException e) { e.printStackTrace(); }
            }

            // Version 70 adds dragType and previousDragPresent as integer columns.
            if(dbV == 70) {
                try {
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "dragType Integer");
                    exeDb.execSQL("ALTER TABLE joint_iseries ADD COLUMN " + "previousDragPresent Integer");

                } catch ( SQLException e) { e.printStackTrace(); }
            }
        }
        return sql;
    }

    /**
     * An _id already in the table makes CONFLICT_REPLACE delete the old row and insert this one.
     * The returned rowid is narrowed to int and is -1 on failure.
     */
    public static int save(JointIseries joint_iseries)
    {
        int id = (int) DatabaseManager.getInstance().openDatabase()
                .insertWithOnConflict("joint_iseries", null, joint_iseries.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Removes every row of the joint, returning the number deleted, 0 if none. joint_id must be
     * non-null for toString.
     */
    public static int delete(Integer joint_id)
    {
        int result = DatabaseManager.getInstance().openDatabase().delete("joint_iseries",
                "joint_id=?", new String[]{joint_id.toString()});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    public static List<JointIseries> listAll()
    {
        List<JointIseries> joint_iseries = new ArrayList<JointIseries>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .rawQuery(" SELECT * from joint_iseries", null);


        // An empty table makes moveToFirst false, so an empty list is returned instead of null.
        if (cursor.moveToFirst()) {
            do {
                joint_iseries.add(new JointIseries(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return joint_iseries;
    }

    /**
     * With _id as the primary key the loop runs at most once. A null id turns into "_id = null",
     * which matches nothing, so the result is null.
     */
    public static JointIseries findById(Integer id)
    {
        JointIseries joint_iseries  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_iseries"
                + " where _id = " + id ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                joint_iseries= new JointIseries(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return joint_iseries;
    }

    /**
     * Several rows for the same joint leave the last one the cursor yields in joint_iseries; no
     * rows leave null.
     */
    public static JointIseries findByJointId(Integer jointId)
    {
        JointIseries joint_iseries  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_iseries"
                + " where joint_id = " + jointId ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                joint_iseries= new JointIseries(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return joint_iseries;
    }

    /**
     * Already includes every column the 55, 63 and 70 upgrades add. Running those ALTERs on a
     * table created here would hit a duplicate column error, which upgradeTable catches.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS joint_iseries(" +
                "_id INTEGER PRIMARY KEY," +
                "joint_id Integer," +
                "carriageSerial" + " Text,"+
                "vehicleSerial" + " Text,"+
                "ccmSerial" + " Text,"+
                "vcmSerial" + " Text,"+
                "dlFusionMachineId" + " Integer,"+
                "coachLevel" + " Integer,"+
                "vehicleVersionMajor" + " Integer,"+
                "vehicleVersionMinor" + " Integer,"+
                "vehicleModelCode" + " Integer,"+
                "vehicleDisplayMajor" + " Integer,"+
                "vehicleDisplayMinor" + " Integer,"+
                "vehicleDisplayConfig" + " Integer,"+
                "engineTotalHoursOfOperation" + " Double,"+
                "engineOilPressureKpa" + " Double,"+
                "fuelPercentage" + " Double,"+
                "engineCoolantTempC" + " Double,"+
                "intakeTempC" + " Double,"+
                "exhaustTempC" + " Double,"+
                "hydraulicTempF" + " Double,"+
                "carriageVersionMajor" + " Integer,"+
                "carriageVersionMinor" + " Integer,"+
                "carriageModelCode" + " Integer,"+
                "pcmHoursInternal" + " Double,"+
                "indexerPositionPct" + " Integer,"+
                "carriagePositionPct" + " Integer,"+
                "indexerSwitchPct" + " Integer,"+
                "facerArcPosition" + " Double,"+
                "heaterArcPosition" + " Double,"+
                "carriageLeverPct" + " Integer,"+
                "logName" + " Text,"+
                "createTime Long,"+
                "dragType Integer,"+
                "previousDragPresent Integer, " +
                "FOREIGN KEY(joint_id) REFERENCES joint_report(_id))";
    }


    /**
     * IF EXISTS keeps the drop from failing when the table was never created.
     */
    public static String dropTable()
    {
        return "DROP TABLE IF EXISTS joint_iseries";
    }

}
