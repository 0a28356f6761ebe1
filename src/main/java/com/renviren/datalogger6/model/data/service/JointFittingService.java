/*
 * Data access for the joint_fitting table. Static methods insert, delete and read rows as
 * JointFitting objects, and two of them return the SQL that creates or drops the table for a
 * caller to run. Every method that touches data opens the shared database through DatabaseManager
 * and closes it before returning, closing any cursor first. Rows hang off joint_report through
 * joint_id, and both delete and the joint lookup work by that key rather than by _id.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointFitting;

import java.util.ArrayList;
import java.util.List;

public class JointFittingService {

    private static final String TAG = JointFittingService.class.getSimpleName();

    private JointFitting fitting = new JointFitting();

    /**
     * A repeated _id in the values replaces the stored row (CONFLICT_REPLACE) instead of failing.
     * The long rowid is cast to int and is -1 if SQLite rejects the insert.
     */
    public static int save(JointFitting fitting)
    {
        int id = (int) DatabaseManager.getInstance().openDatabase()
                .insertWithOnConflict("joint_fitting", null, fitting.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Deletes all fittings of the joint in one statement and returns the count, 0 if there were
     * none. A null jointId throws on toString.
     */
    public static int delete(Integer jointId)
    {
        int result = DatabaseManager.getInstance().openDatabase().delete("joint_fitting",
                "joint_id=?", new String[]{jointId.toString()});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    public static List<JointFitting> listAll()
    {
        List<JointFitting> fittings = new ArrayList<JointFitting>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .rawQuery(" SELECT * from joint_fitting", null);


        // An empty table fails moveToFirst, leaving the list empty. Each pass adds one
        // JointFitting built while the cursor sits on that row.
        if (cursor.moveToFirst()) {
            do {
                fittings.add(new JointFitting(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return fittings;
    }

    /**
     * id is pasted into the SQL text, so a null id yields "_id = null", which matches no row, and
     * null is returned. _id is the primary key, so at most one row comes back.
     */
    public static JointFitting findById(Integer id)
    {
        JointFitting fitting  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_fitting"
                + " where _id = " + id ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                fitting= new JointFitting(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return fitting;
    }

    /**
     * When several rows share the joint_id, each pass overwrites fitting and the last row the
     * cursor yields wins. No match gives null.
     */
    public static JointFitting findByJointId(Integer jointId)
    {
        JointFitting fitting  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_fitting"
                + " where joint_id = " + jointId ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                fitting= new JointFitting(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return fitting;
    }

    /**
     * Only builds the DDL, which the caller executes. Sizes and wall thicknesses are Double
     * columns, each sitting beside a separate Text units column such as roundWT with roundWTUnits
     * or pipeWt with pipeWtUnit. scannedBarcode is an Integer column kept apart from the Text
     * barcode.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS joint_fitting(" +
                "_id INTEGER PRIMARY KEY," +
                "joint_id INTEGER ," +
                "fittingTypeId " + " Integer, "+
                "fittingShapeId " + " Integer, "+
                "fittingPressureMethodId " + " Integer, "+
                "roundOD " + " Double, "+
                "roundWT " + " Double, "+
                "roundWTUnits " + " Text, "+
                "rectHoleDiameter " + " Double, "+
                "rectLength " + " Double, "+
                "rectWidth " + " Double, "+
                "rectWTUnits " + " Text, "+
                "pipeSize " + " Double, "+
                "pipeUnits " + " Text, "+
                "pipeWt " + " Double, "+
                "pipeWtUnit " + " Text, "+
                "outletSize " + " Double, "+
                "outletUnits " + " Text, "+
                "outletWt " + " Double, "+
                "outletWtUnit " + " Text, "+
                "scannedBarcode " + " Integer, "+
                "barcode " + " Text, "+
                "compManufacturer " + " Text, "+
                "mfgLotCode " + " Text, "+
                "productionDate " + " Text, "+
                "material "       + " Text, "+
                "componentType " + " Text, "+
                "createTime Long , " +
                "FOREIGN KEY(joint_id) REFERENCES joint_report(_id))";

    }


    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static String dropTable()
    {
        return "DROP TABLE IF EXISTS joint_fitting";
    }


    public static String upgradeTable(int db, int dbV) {
        String sql = "";
        return sql;
    }



}
