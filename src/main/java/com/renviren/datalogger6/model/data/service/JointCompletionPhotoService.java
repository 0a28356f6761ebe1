/*
 * Stores photos taken at joint completion in joint_completion_photo, each with a description,
 * image bytes and a creation time, optionally linked to a joint_report row by joint_id. Photos
 * with a null or 0 joint_id can be listed on their own, and photos for one joint come back in
 * ascending createTime order. Methods that touch the database open it through DatabaseManager and
 * close it before returning. Each list method returns a fully read list rather than a cursor.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointCompletionPhoto;

import java.util.ArrayList;
import java.util.List;

public class JointCompletionPhotoService {

    private static final String TAG = JointCompletionPhotoService.class.getSimpleName();

    private JointCompletionPhoto jointCompletionPhoto;

    public JointCompletionPhotoService() {
        jointCompletionPhoto = new JointCompletionPhoto();
    }

    /**
     * Inserts the row, or replaces it on an _id conflict, and returns the row id as an int, or -1
     * on failure.
     */
    public static int save(JointCompletionPhoto jointCompletionPhoto) {
        int rc;
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        rc =(int) db.insertWithOnConflict("joint_completion_photo", null,
                jointCompletionPhoto.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();

        return rc;
    }

    /**
     * Deletes one photo by its _id and returns the number of rows removed. A null photo, a null
     * id, or an id of 0 or less returns 0 without opening the database.
     */
    public static int delete(JointCompletionPhoto jointCompletionPhoto) {
        if (jointCompletionPhoto != null && jointCompletionPhoto.getId() != null && jointCompletionPhoto.getId() > 0) {
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            int rc = db.delete("joint_completion_photo", "_id=?", new String[]{jointCompletionPhoto.getId().toString()});
            DatabaseManager.getInstance().closeDatabase();
            return rc;
        }
        return 0;
    }

    /**
     * Deletes every photo linked to the joint and returns the count; a null jointReportId throws
     * NullPointerException at toString.
     */
    public static int delete(Integer jointReportId) {
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        int rc = db.delete("joint_completion_photo", "joint_id=?", new String[]{jointReportId.toString()});

        DatabaseManager.getInstance().closeDatabase();

        return rc;
    }

    /**
     * Returns every photo, linked or not. There is no ORDER BY, so the row order is whatever
     * SQLite yields.
     */
    public static List<JointCompletionPhoto> listAll() {
        List<JointCompletionPhoto> jobs = new ArrayList<JointCompletionPhoto>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        JointCompletionPhoto jointCompletionPhoto;
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                " from joint_completion_photo",
                null);
        if (resultSet.moveToFirst()) {
            do {
                jointCompletionPhoto = new JointCompletionPhoto(resultSet);
                jobs.add(jointCompletionPhoto);
            } while (resultSet.moveToNext());
        }

        resultSet.close();
        DatabaseManager.getInstance().closeDatabase();

        return jobs;
    }

    /**
     * Gives the same query and result as list(Integer): photos for the joint in ascending
     * createTime, or an empty list when there are none or the id is null.
     */
    public static List<JointCompletionPhoto> listAllForJoint(final Integer jointReportId) {
        List<JointCompletionPhoto> jobs = new ArrayList<JointCompletionPhoto>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        JointCompletionPhoto jointCompletionPhoto;
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                        " from joint_completion_photo " +
                        " where joint_id = " + jointReportId +
                        " ORDER BY createTime",
                null);
        if (resultSet.moveToFirst()) {
            do {
                jointCompletionPhoto = new JointCompletionPhoto(resultSet);
                jobs.add(jointCompletionPhoto);
            } while (resultSet.moveToNext());
        }

        resultSet.close();
        DatabaseManager.getInstance().closeDatabase();

        return jobs;
    }

    /**
     * Treats both a null and a 0 joint_id as "not attached to a joint" and returns those photos
     * ordered by createTime.
     */
    public static List<JointCompletionPhoto> listAllUnassociated() {
        List<JointCompletionPhoto> jobs = new ArrayList<JointCompletionPhoto>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        JointCompletionPhoto jointCompletionPhoto;
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                        " from joint_completion_photo " +
                        " where joint_id is null or joint_id = 0 " +
                        " order by createTime",
                null);
        if (resultSet.moveToFirst()) {
            do {
                jointCompletionPhoto = new JointCompletionPhoto(resultSet);
                jobs.add(jointCompletionPhoto);
            } while (resultSet.moveToNext());
        }

        resultSet.close();
        DatabaseManager.getInstance().closeDatabase();

        return jobs;
    }

    /**
     * Builds the same query as listAllForJoint, so both return identical lists for the same id.
     */
    public static List<JointCompletionPhoto> list(final Integer jointReportId) {
        List<JointCompletionPhoto> jobs = new ArrayList<JointCompletionPhoto>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        JointCompletionPhoto jointCompletionPhoto;
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                        " from joint_completion_photo " +
                        " where joint_id = " + jointReportId +
                        " order by createTime",
                null);
        if (resultSet.moveToFirst()) {
            do {
                jointCompletionPhoto = new JointCompletionPhoto(resultSet);
                jobs.add(jointCompletionPhoto);
            } while (resultSet.moveToNext());
        }

        resultSet.close();
        DatabaseManager.getInstance().closeDatabase();

        return jobs;
    }

    /**
     * Returns null when no photo has this _id, including for a null id; the primary key allows at
     * most one match.
     */
    public static JointCompletionPhoto findById(final Integer id) {
        JointCompletionPhoto jointCompletionPhoto = null;

        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                        " from joint_completion_photo " +
                        " where _id = " + id,
                null);
        if (resultSet.moveToFirst()) {
            do {
                jointCompletionPhoto = new JointCompletionPhoto(resultSet);
            } while (resultSet.moveToNext());
        }
        resultSet.close();

        DatabaseManager.getInstance().closeDatabase();

        return jointCompletionPhoto;
    }

    /**
     * Returns SQL for the caller to run. image is a Blob holding the photo bytes, and joint_id may
     * be null or 0 for photos not yet attached, which is what listAllUnassociated looks for.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS joint_completion_photo(" +
                "_id INTEGER PRIMARY KEY," +
                "joint_id INTEGER ," +
                "description Text  ," +
                "image Blob ," +
                "createTime Long ," +
                " FOREIGN KEY(" + "joint_id" + ")" +
                " REFERENCES " + "joint_report" + "(" + "_id" + ")" +
                ")";
    }

    public static String dropTable() {
        return "DROP TABLE IF EXISTS joint_completion_photo";
    }
}
