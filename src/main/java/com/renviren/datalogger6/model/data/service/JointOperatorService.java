/*
 * Reads and writes operator rows in the SQLite table joint_operator, each tied through joint_id to
 * a joint_report row. Each query method opens the shared database through DatabaseManager, runs
 * one statement and calls closeDatabase before returning. createTable and dropTable only build SQL
 * text for a caller to execute.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointOperator;

import java.util.ArrayList;
import java.util.List;

public class JointOperatorService {

    private JointOperator operator;
    private static final String TAG = "JointOperatorService";

    public JointOperatorService() {
        operator = new JointOperator();
    }

    /**
     * With CONFLICT_REPLACE, a row whose _id already exists is removed and this one inserted in
     * its place. SQLite's long row ID is cast to int and is -1 when the insert fails.
     */
    public static int save(JointOperator operator) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int id = (int) db.insertWithOnConflict("joint_operator", null, operator.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Matches joint_id, not _id, so all operator rows of one joint go at once; returns the count
     * removed, 0 when none match. A null id throws NullPointerException at toString.
     */
    public static int delete(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rowsAffected = db.delete("joint_operator", "joint_id=?",
                new String[]{id.toString()});
        DatabaseManager.getInstance().closeDatabase();

        return rowsAffected;
    }

    /**
     * An empty table yields an empty list, never null.
     */
    public static List<JointOperator> listAll() {
        List<JointOperator> operators = new ArrayList<JointOperator>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectQuery = " SELECT * from joint_operator";
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                JointOperator pipesize = new JointOperator(c);

                operators.add(pipesize);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return operators;
    }

    /**
     * The id is concatenated into the SQL, so a null id becomes "_id = null", which matches
     * nothing and returns null.
     */
    public static JointOperator findById(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = " SELECT * from joint_operator where _id = " + id;
        Cursor c = db.rawQuery(selectQuery, null);
        // the last matching row wins
        JointOperator operator = null;
        if (c.moveToFirst()) {
            do {
                operator = new JointOperator(c);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return operator;
    }

    /**
     * joint_id is not unique, so with two operators on one joint only the second row read is
     * returned.
     */
    public static JointOperator findByJointId(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = " SELECT * from joint_operator where joint_id = " + id;
        Cursor c = db.rawQuery(selectQuery, null);
        // the last matching row wins
        JointOperator operator = null;
        if (c.moveToFirst()) {
            do {
                operator = new JointOperator(c);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return operator;
    }

    /**
     * IF NOT EXISTS leaves an existing table untouched, so columns added here never reach it.
     */
    public static String createTable() {

        String createString = "CREATE TABLE IF NOT EXISTS joint_operator("
                + "_id INTEGER PRIMARY KEY,"
                + "joint_id INTEGER ,"
                + "operatorName Text  ,"
                + "operatorIdNumber Text  ,"
                + "idIssuer Text  ,"
                + "image Blob ,"
                + "createTime Long , "
                + " FOREIGN KEY(joint_id) REFERENCES joint_report(_id)"
                + ")";

        return createString;
    }

    /**
     * Running the returned SQL discards every operator row.
     */
    public static String dropTable() {

        String sql = "DROP TABLE IF EXISTS joint_operator";
        return sql;
    }
}
