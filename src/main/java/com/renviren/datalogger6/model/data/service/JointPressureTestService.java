/*
 * Saves and loads pressure test records in the SQLite table joint_ptest, one per joint through
 * joint_id, which references joint_report. The table stores test specification, medium, site,
 * installer and system settings per joint. Every database method brackets its work with
 * DatabaseManager openDatabase and closeDatabase, so no connection outlives a call. createTable,
 * dropTable and upgradeTable only return SQL strings.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointPressureTest;

import java.util.ArrayList;
import java.util.List;

public class JointPressureTestService {

    private JointPressureTest ptest;
    private static final String TAG = "JointPressureTestService";

    public JointPressureTestService() {
        ptest = new JointPressureTest();
    }

    /**
     * CONFLICT_REPLACE deletes any existing row with the same _id before inserting. The row ID
     * comes back cast to int, or -1 if SQLite rejects the insert.
     */
    public static int save(JointPressureTest ptest) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int id = (int) db.insertWithOnConflict("joint_ptest", null, ptest.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * The argument is a joint id: every pressure test of that joint is deleted, and the count of
     * rows removed is returned. A null id fails with NullPointerException before the database is
     * touched.
     */
    public static int delete(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rowsAffected = db.delete("joint_ptest", "joint_id=?",
                new String[] {id.toString()});
        DatabaseManager.getInstance().closeDatabase();

        return rowsAffected;
    }

    /**
     * Walks the cursor from its first row to its last. An empty table skips the loop and returns
     * an empty list.
     */
    public static List<JointPressureTest> listAll() {
        List<JointPressureTest> ptests = new ArrayList<JointPressureTest>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectQuery = " SELECT * from joint_ptest";
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                JointPressureTest ptest = new JointPressureTest(c);
                ptests.add(ptest);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return ptests;
    }

    /**
     * With no row for that _id, the cursor is empty and null is returned. A null id turns the
     * clause into "_id = null", which never matches.
     */
    public static JointPressureTest findById(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = " SELECT * from joint_ptest where _id = " + id ;
        Cursor c = db.rawQuery(selectQuery, null);
        // the last matching row wins
        JointPressureTest ptest = null;
        if (c.moveToFirst()) {
            do {
                ptest = new JointPressureTest(c);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return ptest ;
    }

    /**
     * Several tests on one joint resolve to the last row the cursor reads, and the others are
     * dropped silently.
     */
    public static JointPressureTest findByJointId(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = " SELECT * from joint_ptest where joint_id = " + id ;
        Cursor c = db.rawQuery(selectQuery, null);
        // the last matching row wins
        JointPressureTest ptest = null;
        if (c.moveToFirst()) {
            do {
                ptest = new JointPressureTest(c);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return ptest;
    }

    /**
     * sysPsi, sysTempF, hasCopper and hasDomRecirc are declared Integer. Because of IF NOT EXISTS,
     * a changed column list here never alters a table that already exists.
     */
    public static String createTable() {

        String createString = "CREATE TABLE IF NOT EXISTS joint_ptest("
                + "_id INTEGER PRIMARY KEY,"
                + "joint_id INTEGER ,"
                + "ptestSpecification Text, "
                + "ptestSpecDesc Text, "
                + "medium Text, "
                + "mediumDesc Text, "
                + "applications Text, "
                + "projectType Text, "
                + "floors Text, "
                + "ownerName Text, "
                + "buildingName Text, "
                + "address1 Text, "
                + "city Text, "
                + "state Text, "
                + "zipcode Text, "
                + "installer Text, "
                + "email Text, "
                + "license Text, "
                + "company Text, "
                + "cphone Text, "
                + "installers Text, "
                + "sysPsi Integer, "
                + "sysTempF Integer, "
                + "hasCopper Integer, "
                + "hasDomRecirc Integer, "
                + "createTime Long , "
                + " FOREIGN KEY(joint_id) REFERENCES joint_report(_id)"
                + ")";

        return createString;
    }

    /**
     * Executing this removes all pressure test rows.
     */
    public static String dropTable() {

        String sql = "DROP TABLE IF EXISTS joint_ptest";
        return sql;
    }

    /**
     * Ignores both versions and always returns an empty string.
     */
    public static String upgradeTable(int oldVersion, int newVersion) {

        String sql ="";
        return sql;
    }
}
