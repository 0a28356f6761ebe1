/*
 * Manages the joint_ef_weld_datapoint table, where each row is one sample of a weld tied to a
 * joint_report row: weld number, time offset, voltages, current, energy and temperatures. Its
 * column names come from JointEfWeldDataPoint constants, so the schema and the row-mapping code
 * use the same spelling. Apart from the two-argument delete, every method that touches the
 * database opens it through DatabaseManager, runs one statement and closes it; that delete works
 * on a database the caller already holds. listAllForJoint returns all samples of one joint in
 * ascending _id order, while findByJointId returns a single sample.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointEfWeldDataPoint;

import java.util.ArrayList;
import java.util.List;

public class JointEfWeldDataPointService {

    private JointEfWeldDataPoint jointEfWeldDataPoint;

    private static final String TAG = "JointEfWeldDataPointService";


    public JointEfWeldDataPointService(){
        jointEfWeldDataPoint = new JointEfWeldDataPoint();
    }

    public static String createTable()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS joint_ef_weld_datapoint(");
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append("joint_id Integer,");

        // Every sample column is declared Text, so SQLite gives them TEXT affinity and numbers
        // written to them are stored as text.
        builder.append(JointEfWeldDataPoint.col_weldNumber + " Text,");
        builder.append(JointEfWeldDataPoint.col_timeOffset + " Text,");
        builder.append(JointEfWeldDataPoint.col_inputMillivolts + " Text,");
        builder.append(JointEfWeldDataPoint.col_weldMillivolts + " Text,");
        builder.append(JointEfWeldDataPoint.col_weldMilliamps + " Text,");
        builder.append(JointEfWeldDataPoint.col_weldEnergy + " Text,");
        builder.append(JointEfWeldDataPoint.col_battTemp1 + " Text,");
        builder.append(JointEfWeldDataPoint.col_battTemp2 + " Text,");
        builder.append(JointEfWeldDataPoint.col_converterTemp1 + " Text,");
        builder.append(JointEfWeldDataPoint.col_converterTemp2 + " Text");
        builder.append(", FOREIGN KEY(joint_id) REFERENCES joint_report(_id)");
        builder.append(")");

        return builder.toString();
    }

    public static String dropTable()
    {
        return "DROP TABLE IF EXISTS joint_ef_weld_datapoint";
    }

    public static String upgradeTable(int oldVersion, int newVersion, SQLiteDatabase db)
    {
        return "";
    }



    public static int save(JointEfWeldDataPoint jointEfWeldDataPoint)
    {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // CONFLICT_REPLACE deletes any existing row with the same _id before inserting. The
        // returned row id, or -1 when the insert fails, is cast to int.
        int id = (int) sqLiteDatabase.insertWithOnConflict("joint_ef_weld_datapoint", null, jointEfWeldDataPoint.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();

        return id;
    }

    public static int delete(Integer jointId)
    {

        SQLiteDatabase  db = DatabaseManager.getInstance().openDatabase();

        // Removes every sample of the joint and returns the count, zero if there were none.
        int i = db.delete("joint_ef_weld_datapoint",
                "joint_id=?",
                new String[] { jointId.toString() });

        DatabaseManager.getInstance().closeDatabase();

        return i;
    }

    // Uses the caller's open database and leaves it open.
    public static int delete(Integer jointId, SQLiteDatabase sqLiteDatabase)
    {
        // Returns the number of removed rows. No open or close happens here, so it can run beside
        // other statements on the caller's connection.
        int i = sqLiteDatabase.delete("joint_ef_weld_datapoint",
                "joint_id=?",
                new String[] { jointId.toString() });
        return i;

    }


    public static List<JointEfWeldDataPoint> listAll() {
        List <JointEfWeldDataPoint> list = new ArrayList<JointEfWeldDataPoint>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_weld_datapoint", null);
        if (c.moveToFirst()) {
            do {
                list.add(new JointEfWeldDataPoint(c));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }


    public static List<JointEfWeldDataPoint> listAllForJoint(Integer jointId) {
        List <JointEfWeldDataPoint> list = new ArrayList<JointEfWeldDataPoint>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // ORDER BY _id gives ascending key order. For rows whose _id SQLite assigned on insert,
        // that is the order they were saved.
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_weld_datapoint" +
                " where " +
                "joint_id" +
                " = " +
                jointId +
                " ORDER BY " +
                "_id"
                , null);
        // An empty result skips the loop and returns an empty list instead of null.
        if (c.moveToFirst()) {
            do {
                list.add(new JointEfWeldDataPoint(c));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }


    public static JointEfWeldDataPoint findById(Integer id) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


        JointEfWeldDataPoint jointEfWeldDataPoint = null;

        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_weld_datapoint where _id = " + id, null);
        // _id is the primary key, so at most one row is read, and the method returns null if there
        // is none.
        if (c.moveToFirst()) {
            do {
                jointEfWeldDataPoint = new JointEfWeldDataPoint(c);
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return jointEfWeldDataPoint;
    }


    public static JointEfWeldDataPoint findByJointId(Integer jointId) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        JointEfWeldDataPoint jointEfWeldDataPoint = null;

        // Unlike listAllForJoint there is no ORDER BY, and the loop keeps only the last row, so
        // with many samples per joint the one returned is whichever SQLite yields last. Null means
        // no samples.
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_weld_datapoint where joint_id = " + jointId, null);
        if (c.moveToFirst()) {
            do {
                jointEfWeldDataPoint = new JointEfWeldDataPoint(c);
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return jointEfWeldDataPoint;
    }
}
