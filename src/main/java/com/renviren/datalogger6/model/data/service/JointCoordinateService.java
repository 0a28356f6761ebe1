/*
 * Builds the SQL that creates and drops the joint_coordinate table, and reads and writes its rows.
 * Each row is a position fix tied to a joint_report row through joint_id. save, delete, listAll
 * and findById each open the shared database through DatabaseManager, run one statement and close
 * it again before returning plain values or JointCoordinate objects built from cursor rows.
 * getCursorAllForJoint instead hands back a live cursor. listAllForJoint consumes that cursor and
 * then performs the close that getCursorAllForJoint leaves undone.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointCoordinate;

import java.util.ArrayList;
import java.util.List;

public class JointCoordinateService {

    private JointCoordinate coordinate;

    private static final String TAG = "JointCoordinateService";

    public JointCoordinateService()
    {
        coordinate = new JointCoordinate();
    }

    /**
     * The column type names follow SQLite affinity rules: Double and Float give REAL, Integer
     * gives INTEGER and Text gives TEXT. Long matches none of those words, so createTime gets
     * NUMERIC affinity.
     */
    public static String createTable()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS joint_coordinate(");
        builder.append("_id INTEGER PRIMARY KEY,");
        builder.append("joint_id INTEGER ,");
        builder.append("latitude Double  ,");
        builder.append("longitude Double  ,");
        builder.append("satelliteFixCount Integer ,");
        builder.append("accuracyValue Float ,");
        builder.append("provider Text ,");
        builder.append("createTime Long ");
        builder.append(", FOREIGN KEY(joint_id) REFERENCES joint_report(_id)");
        builder.append(")");

        return builder.toString();
    }

    public static String dropTable()
    {
        return "DROP TABLE IF EXISTS joint_coordinate";
    }


    public static int save(JointCoordinate coordinate)
    {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // With CONFLICT_REPLACE, if the values carry an _id already in the table, SQLite deletes
        // that row and inserts the new one. The returned row id, or -1 on failure, is narrowed to
        // int.
        int id = (int) sqLiteDatabase.insertWithOnConflict("joint_coordinate", null, coordinate.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    public static int delete(Integer jointId)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Removes every coordinate of the joint and returns how many rows were removed, zero if it
        // had none. A null jointId throws NullPointerException from toString.
        int i = db.delete("joint_coordinate",
                "joint_id=?",
                new String[]{jointId.toString()});

        DatabaseManager.getInstance().closeDatabase();

        return i;
    }


    public static List<JointCoordinate> listAll()
    {
        List <JointCoordinate> list = new ArrayList<JointCoordinate>();

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_coordinate", null);
        if (c.moveToFirst()) {
            do {
                list.add(new JointCoordinate(c));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }


    // The database stays open; the caller closes the cursor and the database.
    public static Cursor getCursorAllForJoint(Integer jointId)
    {

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        // jointId is written into the SQL text, and rows come back with the newest createTime
        // first.
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_coordinate" +
                         " where " +
                        "joint_id" +
                        " = " +
                        jointId +
                        " ORDER BY " +
                        "createTime" +
                        " DESC"

                , null);

        return c;
    }

    public static List<JointCoordinate> listAllForJoint(Integer jointId)
    {
        List <JointCoordinate> list = new ArrayList<JointCoordinate>();

        Cursor c = getCursorAllForJoint(jointId);
        // moveToFirst is false on an empty result, which leaves the list empty instead of failing.
        if (c.moveToFirst()) {
            do {
                list.add(new JointCoordinate(c));
            } while (c.moveToNext());
        }
        c.close();
        // Pairs with the openDatabase call made inside getCursorAllForJoint.
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    public static JointCoordinate findById(Integer id) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


        JointCoordinate coordinate = null;

        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_coordinate where _id = " + id, null);
        // _id is the primary key, so at most one row matches, and null is returned when none does.
        if (c.moveToFirst()) {
            do {
                coordinate = new JointCoordinate(c);
            } while (c.moveToNext());
        }

        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return coordinate;
    }





}
