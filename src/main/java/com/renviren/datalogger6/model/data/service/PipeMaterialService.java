/*
 * Seeds and queries the pipe_material lookup table, which holds pairs of id and material name.
 * initTable writes fixed rows through a database handle it is given. save and the find methods
 * open the shared database through DatabaseManager and match each openDatabase with closeDatabase.
 * getCursorAll instead returns a live cursor ordered by _id and leaves the database open;
 * findPositionInCursor walks such a cursor to turn a stored id into a row position. createTable
 * and dropTable only build SQL text for whoever manages the schema.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.PipeMaterial;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Objects;

public class PipeMaterialService {
    private PipeMaterial pipeMaterial = new PipeMaterial();

    private static final String TAG = "PipeMaterialService";

    /**
     * Writes 38 rows with explicit _id values 1 through 38 through the caller's handle, without
     * opening or closing the shared database. The table must not yet hold any of these ids,
     * because a plain insert of an existing _id breaks the primary key and execSQL throws.
     */
    public static void initTable(SQLiteDatabase db){
        db.execSQL("insert into pipe_material (materialName,_id) values('EXEL', 1);");
        db.execSQL("insert into pipe_material (materialName,_id) values('KPE', 2);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PA11', 3);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PA12', 4);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE80', 5);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE100', 6);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE112', 7);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE2406', 8);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE2602', 9);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE2606', 10);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE2706', 11);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE2708', 12);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE3408', 13);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE3608', 14);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE3708', 15);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE3710', 16);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE4608', 17);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE4708', 18);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE4710', 19);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Unlisted', 20);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PE-RT', 21);");
        db.execSQL("insert into pipe_material (materialName,_id) values('PVDF', 22);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Polypropylene', 23);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Aquatherm Blue', 24);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Aquatherm Green', 25);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Aquatherm Lilac', 26);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Aquatherm Red', 27);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Fusion-Tech Blue', 28);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Fusion-Tech Violet', 29);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Fusion-Tech Red', 30);");
        db.execSQL("insert into pipe_material (materialName,_id) values('Fusion-Tech Grey', 31);");
        db.execSQL("insert into pipe_material (materialName,_id) values('NIRON Clima', 32);");
        db.execSQL("insert into pipe_material (materialName,_id) values('NIRON Monocapa', 33);");
        db.execSQL("insert into pipe_material (materialName,_id) values('NIRON Monocapa RP', 34);");
        db.execSQL("insert into pipe_material (materialName,_id) values('NIRON Fiber Blue', 35);");
        db.execSQL("insert into pipe_material (materialName,_id) values('NIRON FG', 36);");
        db.execSQL("insert into pipe_material (materialName,_id) values('NIRON Red', 37);");
        db.execSQL("insert into pipe_material (materialName,_id) values('NIRON All-Pro', 38);");

    }

    /**
     * Because _id is an INTEGER PRIMARY KEY, values carrying an _id already stored replace that
     * whole row, and values without an _id get a new one from SQLite. The result is the row id
     * from insertWithOnConflict, or -1 if the insert failed, narrowed to int.
     */
    public int save(PipeMaterial pipeMaterial){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int ret = (int)db.insertWithOnConflict("pipe_material", null, pipeMaterial.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE );
        DatabaseManager.getInstance().closeDatabase();
        return ret;
    }

    // The caller closes the cursor and the database.
    public static Cursor getCursorAll(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor res = db.rawQuery( " SELECT * from pipe_material order by _id", null );
        return res;
    }

    /**
     * Scans from the first row and returns the zero-based position of the first row whose id
     * equals the given one. It returns null for an empty cursor or when nothing matches. The
     * cursor is left on the match, or past the last row, so callers must reposition it. With only
     * the seeded rows and the _id order of getCursorAll, id 5 gives position 4.
     */
    public static Integer findPositionInCursor(Cursor mmCur, Integer id) {
        if (mmCur.moveToFirst()) {
            do {
                if (Objects.equals(new PipeMaterial(mmCur).getId(), id)) {
                    return mmCur.getPosition();
                }
            } while (mmCur.moveToNext());
        }
        return  null;
    }

    /**
     * Returns null when no row has this _id; the loop keeps the last row read, which for a primary
     * key lookup is the only one.
     */
    public static PipeMaterial findById(Integer id){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The id is joined into the SQL as text, so a null id yields "_id = null", which matches
        // no row.
        String query = " SELECT * from pipe_material where _id = " + id;
        Cursor res = db.rawQuery(query, null);
        PipeMaterial pipeMaterial = null;

        if (res.moveToFirst()) {
            do {
                pipeMaterial = new PipeMaterial(res);
            } while (res.moveToNext());
        }

        // Closes the cursor first, then releases the database, so that this open is matched by one
        // close.
        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return pipeMaterial;
    }

    /**
     * Names that ScUtils.isBlank judges blank return null without touching the database.
     * materialName is not unique, so when names are duplicated the loop keeps the last matching
     * row the cursor yields.
     */
    public static PipeMaterial findByName(String name){
        if (ScUtils.isBlank(name)) {
            return null;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from pipe_material where materialName = ?";
        Cursor res = db.rawQuery(query, new String[]{name});
        PipeMaterial pipeMaterial = null;

        if (res.moveToFirst()) {
            do {
                pipeMaterial = new PipeMaterial(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return pipeMaterial;
    }

    /**
     * Returns the statement text only, and the caller runs it; IF NOT EXISTS lets it run again
     * without error.
     */
    public static String createTable(){
        String cmd = "CREATE TABLE IF NOT EXISTS pipe_material(_id INTEGER PRIMARY KEY,materialName Text )";
        return cmd;
    }

    public static String dropTable(){
        String cmd = "DROP TABLE IF EXISTS pipe_material";
        return cmd;
    }
}
