/*
 * Seeds and reads the process_type table, where each row has a type name, a description and a seq
 * that sets its order in lists. initTable writes its rows through saveInternal on a handle it is
 * given. save and the lookups open and close the shared database through DatabaseManager. listAll
 * reads the live cursor from getCursorAll, then closes both the cursor and the database.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.ProcessType;

import java.util.ArrayList;
import java.util.List;

public class ProcessTypeService {
    private ProcessType processType = new ProcessType();

    private static final String TAG = "ProcessTypeService";

    /**
     * Seq 0 and 1 put FUSION before PTEST in every seq-ordered read; each row is built from a
     * fresh object.
     */
    public static void initTable(SQLiteDatabase db){
        ProcessType processType = new ProcessType();
        processType.setTypeName("FUSION");
        processType.setDescription("PIPE FUSION");
        processType.setSeq(0);
        saveInternal(db, processType);

        processType = new ProcessType();
        processType.setTypeName("PTEST");
        processType.setDescription("PRESSURE TEST");
        processType.setSeq(1);
        saveInternal(db, processType);
    }

    /**
     * Uses the caller's handle and leaves opening and closing to it; values whose _id is already
     * stored replace that row instead of failing.
     */
    protected static void saveInternal(SQLiteDatabase db, ProcessType processType){
        db.insertWithOnConflict("process_type", null, processType.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int save(ProcessType processType){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int ret = (int)db.insertWithOnConflict("process_type", null, processType.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return ret;
    }

    /**
     * The database stays open for the returned cursor, so the caller closes the cursor and then
     * calls closeDatabase, as listAll does.
     */
    public static Cursor getCursorAll(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor res = db.rawQuery( " SELECT * from process_type order by seq", null );
        return res;
    }

    /**
     * Returns an empty list, not null, when the table has no rows; the order follows seq.
     */
    public static List<ProcessType> listAll(){
        List<ProcessType> processList = new ArrayList<>();

        Cursor cursor = ProcessTypeService.getCursorAll();

        if (cursor.moveToFirst()) {
            do {
                ProcessType processType = new ProcessType(cursor);
                processList.add(processType);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return  processList;

    }

    /**
     * Returns null if no row has this _id; a null id becomes the text "null" in the query and
     * matches nothing.
     */
    public static ProcessType findById(Integer id){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from process_type where _id = " + id;
        Cursor res = db.rawQuery(query, null);
        ProcessType processType = null;

        if (res.moveToFirst()) {
            do {
                processType = new ProcessType(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return processType;
    }

    /**
     * String.valueOf turns a null name into the text "null", so the query then looks for that
     * literal name. Without a match the result is null, and with duplicate names the last row read
     * wins.
     */
    public static ProcessType findByName(String name){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from process_type where typeName = ?";
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(name)});
        ProcessType processType = null;

        if (res.moveToFirst()) {
            do {
                processType = new ProcessType(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return processType;
    }

    public static String createTable(){
        String cmd = "CREATE TABLE IF NOT EXISTS process_type(_id INTEGER PRIMARY KEY,typeName Text  ,description Text, seq Integer )";
        return cmd;
    }

    public static String dropTable(){
        String cmd = "DROP TABLE IF EXISTS process_type";
        return cmd;
    }


}
