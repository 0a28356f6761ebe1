/*
 * Stores free-text notes for joints in the joint_note table, each row tied to a joint_report row
 * by joint_id and stamped with createTime. Static methods give the create and drop SQL, insert and
 * delete notes, and read them as JointNote objects, either all at once, by _id, or per joint in
 * createTime order. getCursorAllForJoint hands its open cursor and database to the caller, and
 * listAllForJoint is a caller that closes both.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointNote;

import java.util.ArrayList;
import java.util.List;

public class JointNoteService {

    private static final String TAG = JointNoteService.class.getSimpleName();

    private JointNote note = new JointNote();

    /**
     * An _id that already exists is replaced through CONFLICT_REPLACE. The int result is the new
     * rowid, or -1 on failure.
     */
    public static int save(JointNote note)
    {
        int id = (int) DatabaseManager.getInstance().openDatabase()
                .insertWithOnConflict("joint_note", null, note.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Removes every note of the joint and returns how many were removed.
     */
    public static int delete(Integer jointId)
    {
        int result = DatabaseManager.getInstance().openDatabase().delete("joint_note",
                "joint_id=?", new String[]{jointId.toString()});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    public static List<JointNote> listAll()
    {
        List<JointNote> notes = new ArrayList<JointNote>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .rawQuery(" SELECT * from joint_note", null);


        // An empty table gives an empty list, since moveToFirst fails and the loop is skipped.
        if (cursor.moveToFirst()) {
            do {
                notes.add(new JointNote(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return notes;
    }

    // The caller must close the cursor and the database opened here.
    public static Cursor getCursorAllForJoint(Integer jointId)
    {
        // ORDER BY createTime sorts ascending, so the oldest note comes first. A null jointId
        // makes the WHERE clause match nothing, giving an empty cursor.
        Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .rawQuery(" SELECT * from joint_note"
                        + " where joint_id = " + jointId + " ORDER BY createTime", null);

        return cursor;
    }

    public static List<JointNote> listAllForJoint(Integer jointId)
    {
        List<JointNote> notes = new ArrayList<JointNote>();
        // Reuses the ordered cursor, so the list keeps createTime order. The cursor is closed
        // below, together with the database opened inside getCursorAllForJoint.
        Cursor cursor = getCursorAllForJoint(jointId);

        if (cursor.moveToFirst()) {
            do {
                notes.add(new JointNote(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return notes;
    }

    /**
     * _id is unique, so at most one note is read. No match or a null id returns null.
     */
    public static JointNote findById(Integer id)
    {
        JointNote note  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_note"
                + " where _id = " + id ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                note= new JointNote(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return note;
    }

    /**
     * IF NOT EXISTS leaves an existing table and its notes untouched. The statement is only
     * returned, for the caller to execute.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS joint_note(" +
                "_id INTEGER PRIMARY KEY," +
                "joint_id INTEGER ," +
                "note Text "+ " ," +
                "createTime Long , " +
                "FOREIGN KEY(joint_id) REFERENCES joint_report(_id))";
    }


    /**
     * IF EXISTS makes this safe to run when joint_note was never created.
     */
    public static String dropTable()
    {
        return "DROP TABLE IF EXISTS joint_note";
    }


}
