/*
 * Keeps message entries per joint in the SQLite table joint_log, each with a message type and
 * createTime, linked to joint_report by joint_id. Most methods open the database through
 * DatabaseManager, build objects from a cursor, and close both before returning. getCursorAll
 * instead hands its open cursor to the caller. createTable and dropTable return SQL text only.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointReportLog;

import java.util.ArrayList;
import java.util.List;

public class JointReportLogService {

    private JointReportLog jointReportLog;
    private static final String TAG = "JointReportLogService";

    public JointReportLogService() {
        jointReportLog = new JointReportLog();
    }

    /**
     * CONFLICT_REPLACE overwrites a row with the same _id. The result is the row ID cast to int,
     * or -1 on failure.
     */
    public static int save(JointReportLog jrpt) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int id = (int) db.insertWithOnConflict("joint_log", null, jrpt.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Deletes by joint_id, clearing the whole log of a joint, and returns the number of rows
     * removed.
     */
    public static int delete(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int rowsAffected = db.delete("joint_log", "joint_id=?",
                new String[] {id.toString()});
        DatabaseManager.getInstance().closeDatabase();

        return rowsAffected;
    }

    /**
     * Selects only mtype "dlv" or "export" entries whose message is neither null nor empty, newest
     * first.
     */
    public static Cursor getCursorAll(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = " SELECT * from joint_log where joint_id = " + id
                +" and (mtype = \"dlv\" or mtype = \"export\" ) and message is not null "
                +" and message != ''  ORDER BY createTime desc";
        // Unlike the other methods, this neither closes the cursor nor calls closeDatabase. The
        // caller gets an open cursor and must close it.
        return db.rawQuery(selectQuery, null);
    }

    /**
     * Returns every log row of every joint. An empty table gives an empty list.
     */
    public static List<JointReportLog> listAll() {
        List<JointReportLog> jrptlogs = new ArrayList<JointReportLog>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectQuery = " SELECT * from joint_log";
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                JointReportLog gsrpt = new JointReportLog(c);
                jrptlogs.add(gsrpt);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return jrptlogs;
    }

    /**
     * Returns all entries of one joint, oldest first, with no mtype or message filter, in contrast
     * to getCursorAll.
     */
    public static List<JointReportLog> listAllForJoint(Integer id) {
        List<JointReportLog> jrptlogs = new ArrayList<JointReportLog>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        String selectQuery = " SELECT * from joint_log where joint_id = "+id +" ORDER BY createTime";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                JointReportLog gsrpt = new JointReportLog(c);
                jrptlogs.add(gsrpt);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return jrptlogs;
    }

    /**
     * Returns null if no row has that _id. A null id yields "_id = null", which matches nothing.
     */
    public static JointReportLog findById(Integer id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectQuery = " SELECT * from joint_log where _id = " + id ;
        Cursor c = db.rawQuery(selectQuery, null);
        // the last matching row wins
        JointReportLog log = null;
        if (c.moveToFirst()) {
            do {
                log = new JointReportLog(c);

            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return log;
    }

    /**
     * createTime is stored as Long, and both list orderings sort on it.
     */
    public static String createTable() {

        String createString = "CREATE TABLE IF NOT EXISTS joint_log("
                + "_id INTEGER PRIMARY KEY,"
                + "joint_id INTEGER ,"
                + "message Text  ,"
                + "mtype Text ,"
                + "createTime Long , "
                + " FOREIGN KEY(joint_id) REFERENCES joint_report(_id)"
                + ")";

        return createString;
    }

    /**
     * Only the SQL text is built; the caller's execution drops the log.
     */
    public static String dropTable() {

        String sql = "DROP TABLE IF EXISTS joint_log";
        return sql;
    }
}
