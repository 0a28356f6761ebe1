/*
 * Seeds and reads the ptest_medium table, where each row has a medium name, a description and a
 * seq that orders it in lists. initTable inserts through saveInternal on a handle it is given and
 * does not touch DatabaseManager. save and the lookups open the shared database and close it
 * before returning. getCursorAll leaves the database open, and listAll closes the cursor and the
 * database once it has copied every row into objects.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.PtestMedium;

import java.util.ArrayList;
import java.util.List;

public class PtestMediumService {
    private PtestMedium ptestMedium = new PtestMedium();

    private static final String TAG = "PtestMediumService";

    /**
     * A single object is reused: after the first insert, its name, description and seq are
     * overwritten for the second row. The row ids that saveInternal returns are not checked here.
     */
    public static void initTable(SQLiteDatabase db){
        PtestMedium mesurmentSys = new PtestMedium();
        mesurmentSys.setMediumName("WATER");
        mesurmentSys.setDescription("WATER");
        mesurmentSys.setSeq(1);
        saveInternal(db,mesurmentSys);

        mesurmentSys.setMediumName("AIR");
        mesurmentSys.setDescription("COMPRESSED AIR");
        mesurmentSys.setSeq(2);
        saveInternal(db,mesurmentSys);

    }

    /**
     * Returns the row id from insertWithOnConflict, or -1 on failure; a stored _id in the values
     * makes this a replace.
     */
    protected static long saveInternal(SQLiteDatabase db, PtestMedium mesurmentSys){
        long ret = db.insertWithOnConflict("ptest_medium", null, mesurmentSys.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
        return ret;
    }

    /**
     * Opens and closes the shared database around one replace-on-conflict insert and returns the
     * row id narrowed to int, or -1.
     */
    public  int save(PtestMedium mesurmentSys){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int ret = (int)db.insertWithOnConflict("ptest_medium", null, mesurmentSys.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return ret;
    }

    /**
     * Ordered by seq, so WATER (1) comes before AIR (2); the caller must close the cursor and then
     * call closeDatabase.
     */
    public static Cursor getCursorAll(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor res = db.rawQuery( " SELECT * from ptest_medium order by seq", null );
        return res;
    }

    /**
     * An empty table gives an empty list, not null.
     */
    public static List<PtestMedium> listAll(){
        List<PtestMedium> processList = new ArrayList<>();

        Cursor cursor = PtestMediumService.getCursorAll();

        if (cursor.moveToFirst()) {
            do {
                PtestMedium mesurmentSys = new PtestMedium(cursor);
                processList.add(mesurmentSys);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return  processList;

    }

    /**
     * Returns null when no row has this _id; the id is joined into the SQL as text.
     */
    public static PtestMedium findById(Integer id){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from ptest_medium where _id = " + id;
        Cursor res = db.rawQuery(query, null);
        PtestMedium mesurmentSys = null;

        if (res.moveToFirst()) {
            do {
                mesurmentSys = new PtestMedium(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return mesurmentSys;
    }

    /**
     * A null name becomes the text "null" through String.valueOf; with duplicate names the last
     * row read is returned.
     */
    public static PtestMedium findByName(String name){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from ptest_medium where mediumName = ?";
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(name)});
        PtestMedium mesurmentSys = null;

        if (res.moveToFirst()) {
            do {
                mesurmentSys = new PtestMedium(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return mesurmentSys;
    }

    public static String createTable() {
        String cmd = "CREATE TABLE IF NOT EXISTS ptest_medium(_id INTEGER PRIMARY KEY,mediumName Text  ,description Text, seq Integer )";
        return cmd;
    }

    public static String dropTable(){
        String cmd = "DROP TABLE IF EXISTS ptest_medium";
        return cmd;
    }

}
