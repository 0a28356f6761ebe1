/*
 * Seeds and reads the ptest_specification table, where each row has a spec name, a description and
 * a seq that orders it in lists. initTable writes five fixed rows through saveInternal on a handle
 * it is given. save, listAll and the two finders open the shared database through DatabaseManager
 * and close it before returning. getCursorAll returns a seq-ordered cursor and leaves both the
 * cursor and the database for its caller to close. createTable and dropTable only return SQL for
 * the schema code to run.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.PtestSpecification;

import java.util.ArrayList;
import java.util.List;

public class PtestSpecificationService {
    private PtestSpecification ptestSpecification = new PtestSpecification();

    private static final String TAG = "PtestSpecificationService";

    /**
     * Seq values 1 to 5 fix the order that getCursorAll and listAll show: the two entries written
     * first lead, and OTHER comes last.
     */
    public static void initTable(SQLiteDatabase db){
        PtestSpecification specification = new PtestSpecification();
        specification.setSpecName("ASTM_F2164_13");
        specification.setDescription("ASTM F2164-13 HYDROSTATIC");
        specification.setSeq(1);
        saveInternal(db,specification);

        // The first object is reused here, with its fields overwritten; from the third row on,
        // each row gets a new object.
        specification.setSpecName("ASTM_F2786_10");
        specification.setDescription("ASTM F2786-10 PNEUMATIC");
        specification.setSeq(2);
        saveInternal(db,specification);

        specification = new PtestSpecification();
        specification.setSpecName("ISO_15874_2013");
        specification.setDescription("ISO 15874-1:2013");
        specification.setSeq(3);
        saveInternal(db,specification);

        specification = new PtestSpecification();
        specification.setSpecName("AQUATHERM");
        specification.setDescription("AQUATHERM");
        specification.setSeq(4);
        saveInternal(db,specification);

        specification = new PtestSpecification();
        specification.setSpecName("OTHER");
        specification.setDescription("OTHER");
        specification.setSeq(5);
        saveInternal(db,specification);

    }

    /**
     * Works on the handle the caller passes and returns the row id from insertWithOnConflict, or
     * -1 if the insert failed. A stored _id in the values replaces that row.
     */
    protected static long saveInternal(SQLiteDatabase db, PtestSpecification specification){
        long ret = db.insertWithOnConflict("ptest_specification", null, specification.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
        return ret;
    }

    /**
     * Same insert as saveInternal, but it opens and closes the shared database itself and narrows
     * the row id to int.
     */
    public  int save(PtestSpecification specification){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int ret = (int)db.insertWithOnConflict("ptest_specification", null, specification.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return ret;
    }

    /**
     * The database stays open while the cursor is in use, so the caller closes the cursor and then
     * calls closeDatabase.
     */
    public static Cursor getCursorAll(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor res = db.rawQuery( " SELECT * from ptest_specification order by seq", null );
        return res;
    }

    /**
     * Copies each row of the seq-ordered cursor into a new object. An empty table yields an empty
     * list, and the cursor and database are closed before it returns.
     */
    public static List<PtestSpecification> listAll(){
        List<PtestSpecification> processList = new ArrayList<>();

        Cursor cursor = PtestSpecificationService.getCursorAll();

        if (cursor.moveToFirst()) {
            do {
                PtestSpecification specification = new PtestSpecification(cursor);
                processList.add(specification);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return  processList;

    }

    /**
     * Returns null if no row has this _id; because _id is the primary key, the loop reads at most
     * one row.
     */
    public static PtestSpecification findById(Integer id){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from ptest_specification where _id = " + id;
        Cursor res = db.rawQuery(query, null);
        PtestSpecification specification = null;

        if (res.moveToFirst()) {
            do {
                specification = new PtestSpecification(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return specification;
    }

    /**
     * String.valueOf makes a null name the text "null", which is then searched for literally. If
     * several rows share a specName, the last one read is returned.
     */
    public static PtestSpecification findByName(String name){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from ptest_specification where specName = ?";
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(name)});
        PtestSpecification specification = null;

        if (res.moveToFirst()) {
            do {
                specification = new PtestSpecification(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return specification;
    }

    /**
     * IF NOT EXISTS makes a repeated run harmless; _id as INTEGER PRIMARY KEY lets SQLite assign
     * ids to rows saved without one.
     */
    public static String createTable() {
        String cmd = "CREATE TABLE IF NOT EXISTS ptest_specification(_id INTEGER PRIMARY KEY,specName Text  ,description Text, seq Integer )";
        return cmd;
    }

    public static String dropTable(){
        String cmd = "DROP TABLE IF EXISTS ptest_specification";
        return cmd;
    }

}
