/*
 * Creates the joint_setup_photo table and stores, lists and deletes its rows as JointSetupPhoto
 * objects holding a description and an image blob. Each data method opens the database through
 * DatabaseManager, runs one statement or query, closes any cursor, and then calls closeDatabase.
 * Photos are grouped by joint_id. A null or 0 joint_id marks a photo with no joint yet, and
 * listAllUnassociated and deleteAllUnassociated work on those rows. Deletion works either by one
 * photo's _id or by every photo of a joint.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;

import java.util.ArrayList;
import java.util.List;

public class JointSetupPhotoService {
    private static final String TAG = JointSetupPhotoService.class.getSimpleName();
    private JointSetupPhoto jointSetupPhoto;

    public JointSetupPhotoService() {
        jointSetupPhoto = new JointSetupPhoto();
    }

    /**
     * joint_id references joint_report(_id), but queries here still treat a null or 0 joint_id as
     * a photo not attached to any joint.
     */
    public static String createTable(){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS joint_setup_photo(");
        sql.append("_id INTEGER PRIMARY KEY,");
        sql.append("joint_id INTEGER ,");
        sql.append("description Text  ,");
        sql.append("image Blob ,");
        sql.append("createTime Long , ");
        sql.append("FOREIGN KEY(joint_id) REFERENCES joint_report(_id)");
        sql.append(")");
        return sql.toString();
    }

    public static String dropTable(){
        return "DROP TABLE IF EXISTS joint_setup_photo";
    }

    public static int save(JointSetupPhoto jointSetupPhoto){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The replace conflict rule makes save an upsert on _id. It returns the row id, or -1 if
        // the insert fails, cast to int.
        int res = (int)database.insertWithOnConflict("joint_setup_photo", null, jointSetupPhoto.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    public static int delete(JointSetupPhoto jointSetupPhoto){
        // A null photo, a missing id, or an id of 0 or below returns 0 without opening the
        // database. A photo that was never saved is one example.
        if (jointSetupPhoto == null || jointSetupPhoto.getId() == null || jointSetupPhoto.getId() <= 0){
            return 0;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int res = database.delete("joint_setup_photo", "_id=?", new String[]{jointSetupPhoto.getId().toString()});
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    /**
     * This overload takes a joint id and deletes every photo whose joint_id matches, not a single
     * photo by _id.
     */
    public static int delete(Integer id){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int res = database.delete("joint_setup_photo", "joint_id=?", new String[]{id.toString()});
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    public static List<JointSetupPhoto> listAll(){
        List<JointSetupPhoto> photos = new ArrayList<JointSetupPhoto>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The query has no ORDER BY, so the list order is whatever SQLite returns.
        String query = " SELECT * from joint_setup_photo";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                photos.add(new JointSetupPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return photos;
    }

    public static List<JointSetupPhoto> listAllForJoint(Integer jointId){
        List<JointSetupPhoto> photos = new ArrayList<JointSetupPhoto>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // ORDER BY createTime with no direction sorts ascending, so the oldest photo comes first.
        String query = " SELECT * from joint_setup_photo where joint_id = " + jointId + " ORDER BY createTime";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                photos.add(new JointSetupPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return photos;
    }

    public static List<JointSetupPhoto> listAllUnassociated(){
        List<JointSetupPhoto> photos = new ArrayList<JointSetupPhoto>();
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Both tests are needed: joint_id = 0 alone would leave out rows whose joint_id is null,
        // because comparing null gives null rather than true.
        String query = " SELECT * from joint_setup_photo where joint_id is null or joint_id = 0 order by createTime";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                photos.add(new JointSetupPhoto(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return photos;
    }

    /**
     * Each photo is deleted through the guarded single-photo overload. That overload opens and
     * closes the database on every call, and it leaves any row whose _id is not positive.
     */
    public static void deleteAllUnassociated(){
        List<JointSetupPhoto> photos = listAllUnassociated();
        for(JointSetupPhoto jointSetupPhoto : photos){
            delete(jointSetupPhoto);
        }
    }

    public static JointSetupPhoto findById(Integer id){
        JointSetupPhoto found = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // _id is the primary key, so at most one row matches. A null id gives "_id = null", which
        // matches nothing, so the method returns null.
        String query = " SELECT * from joint_setup_photo where _id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                found = new JointSetupPhoto(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return found;
    }
}
