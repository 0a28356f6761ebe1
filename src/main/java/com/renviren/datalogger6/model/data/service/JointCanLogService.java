/*
 * Stores and reads the CAN messages logged for a joint report in the joint_can_log table, linked
 * to joint_report through joint_id. Each static read or write opens the shared database through
 * DatabaseManager. save, delete, listAllForJoint and findById close it again, while getCursorAll
 * leaves it open for the returned cursor. Rows for a joint come back ordered by _id.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointCanLog;

import java.util.ArrayList;
import java.util.List;

public class JointCanLogService {

    private static final String TAG = JointCanLogService.class.getSimpleName();

    private JointCanLog jointCanLog;

    public JointCanLogService() {
        jointCanLog = new JointCanLog();
    }

    /**
     * Inserts the row, or replaces it on an _id conflict, and returns the row id narrowed to int,
     * or -1 if the insert fails.
     */
    public static int save(JointCanLog jointCanLog) {
        int rc;
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        rc =(int) db.insertWithOnConflict("joint_can_log", null,
                jointCanLog.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();

        return rc;
    }

    /**
     * Removes every log row for the given joint and returns how many rows were deleted; a null
     * jointReportId throws NullPointerException at toString.
     */
    public static int delete(Integer jointReportId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        int rc = db.delete("joint_can_log", "joint_id=?", new String[]{jointReportId.toString()});

        DatabaseManager.getInstance().closeDatabase();

        return rc;
    }

    /**
     * The joint id is concatenated into the SQL, so a null id matches no row and yields an empty
     * cursor. The caller must close the cursor.
     */
    public static Cursor getCursorAll(final Integer jointReportId) {

        final String query = " SELECT * from joint_can_log where joint_id = " + jointReportId + " ORDER BY _id";
        final Cursor c;
        // The database stays open while the caller uses the cursor
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        c = db.rawQuery( query, null);

        return c;
    }

    /**
     * Reads every row for the joint into a list ordered by _id, then closes both the cursor and
     * the database, so the list can be used afterwards. An empty result gives an empty list, not
     * null.
     */
    public static List<JointCanLog> listAllForJoint(final Integer jointReportId) {
        List<JointCanLog> jobs = new ArrayList<JointCanLog>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        JointCanLog jointCanLog;
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                        " from joint_can_log " +
                        " where joint_id = " + jointReportId +
                        " ORDER BY _id",
                null);
        if (resultSet.moveToFirst()) {
            do {
                jointCanLog = new JointCanLog(resultSet);
                jobs.add(jointCanLog);
            } while (resultSet.moveToNext());
        }

        resultSet.close();
        DatabaseManager.getInstance().closeDatabase();

        return jobs;
    }

    /**
     * Returns null when no row has this _id, including when id is null, because "_id = null"
     * matches nothing.
     */
    public static JointCanLog findById(final Integer id) {
        JointCanLog jointCanLog = null;

        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                        " from joint_can_log " +
                        " where _id = " + id,
                null);
        if (resultSet.moveToFirst()) {
            do {
                jointCanLog = new JointCanLog(resultSet);
            } while (resultSet.moveToNext());
        }
        resultSet.close();

        DatabaseManager.getInstance().closeDatabase();

        return jointCanLog;
    }

    /**
     * Returns SQL for the caller to run. Each row keeps a message id, its dlc, the payload as
     * text, a time and a direction, and joint_id refers to joint_report._id.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS joint_can_log(" +
                "_id INTEGER PRIMARY KEY," +
                "joint_id Integer," +
                "msgid Integer," +
                "dlc Integer," +
                "data Text," +
                "time Long," +
                "direction Integer," +
                " FOREIGN KEY(" + "joint_id" + ")" +
                " REFERENCES " + "joint_report" + "(" + "_id" + ")" +
                ")";
    }

    public static String dropTable() {
        return "DROP TABLE IF EXISTS joint_can_log";
    }
}
