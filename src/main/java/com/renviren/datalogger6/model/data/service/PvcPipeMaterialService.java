/*
 * Seeds and queries the pvc_pipe_material lookup table, which holds pairs of id and material name.
 * initTable writes fixed rows through a handle it is given. save, listAll and the finders open the
 * shared database through DatabaseManager and close it again. getCursorAll returns an _id-ordered
 * cursor with the database left open, and findPositionInCursor walks such a cursor to map a stored
 * id to a row position.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.PvcPipeMaterial;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PvcPipeMaterialService {
    private PvcPipeMaterial pipeMaterial = new PvcPipeMaterial();

    private static final String TAG = "PvcPipeMaterialService";

    /**
     * Inserts ids 1 and 3 to 7, with no row for id 2; the table must not already hold these ids,
     * or the primary key makes execSQL throw.
     */
    public static void initTable(SQLiteDatabase db){
        db.execSQL("insert into pvc_pipe_material (materialName,_id) values('Fusible C-900®', 1);");
        db.execSQL("insert into pvc_pipe_material (materialName,_id) values('FPVC™', 3);");
        db.execSQL("insert into pvc_pipe_material (materialName,_id) values('Fusible Conduit', 4);");
        db.execSQL("insert into pvc_pipe_material (materialName,_id) values('Metric', 5);");
        db.execSQL("insert into pvc_pipe_material (materialName,_id) values('NOVAFUSE', 6);");
        db.execSQL("insert into pvc_pipe_material (materialName,_id) values('Unlisted', 7);");
    }

    /**
     * Replaces any row with the same _id, and lets SQLite assign one when none is given. Returns
     * the row id narrowed to int, or -1 on failure.
     */
    public int save(PvcPipeMaterial pipeMaterial){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int ret = (int)db.insertWithOnConflict("pvc_pipe_material", null, pipeMaterial.getContentValues(),
                SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return ret;
    }

    /**
     * The caller must close the cursor and then call closeDatabase, as listAll does.
     */
    public static Cursor getCursorAll(){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor res = db.rawQuery( " SELECT * from pvc_pipe_material order by _id", null );
        return res;
    }

    /**
     * Returns the zero-based position of the first row whose id matches, or null if the cursor is
     * empty or nothing matches. With the seeded rows in _id order, id 3 is at position 1, because
     * no row has id 2. The cursor is left on the match or past the end.
     */
    public static Integer findPositionInCursor(Cursor mmCur, Integer id) {
        if (mmCur.moveToFirst()) {
            do {
                if (Objects.equals(new PvcPipeMaterial(mmCur).getId(), id)) {
                    return mmCur.getPosition();
                }
            } while (mmCur.moveToNext());
        }
        return  null;
    }

    /**
     * Walks the _id-ordered cursor into a list and returns an empty list for an empty table; it
     * closes the cursor and the database before returning.
     */
    public static List<PvcPipeMaterial> listAll(){
        List<PvcPipeMaterial> processList = new ArrayList<>();

        Cursor cursor = PvcPipeMaterialService.getCursorAll();

        if (cursor.moveToFirst()) {
            do {
                PvcPipeMaterial pvcPipeMaterial = new PvcPipeMaterial(cursor);
                processList.add(pvcPipeMaterial);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return  processList;

    }

    /**
     * Returns null when no row has this _id; the id is joined into the SQL as text.
     */
    public static PvcPipeMaterial findById(Integer id){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from pvc_pipe_material where _id = " + id;
        Cursor res = db.rawQuery(query, null);
        PvcPipeMaterial pipeMaterial = null;

        if (res.moveToFirst()) {
            do {
                pipeMaterial = new PvcPipeMaterial(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return pipeMaterial;
    }

    /**
     * Blank names, as judged by ScUtils.isBlank, return null before the database is opened.
     * Otherwise the name is bound as a parameter, and with duplicate names the last row read is
     * returned.
     */
    public static PvcPipeMaterial findByName(String name){
        if (ScUtils.isBlank(name)) {
            return null;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from pvc_pipe_material where materialName = ?";
        Cursor res = db.rawQuery(query, new String[]{name});
        PvcPipeMaterial pipeMaterial = null;

        if (res.moveToFirst()) {
            do {
                pipeMaterial = new PvcPipeMaterial(res);
            } while (res.moveToNext());
        }

        res.close();
        DatabaseManager.getInstance().closeDatabase();
        return pipeMaterial;
    }

    public static String createTable(){
        String cmd = "CREATE TABLE IF NOT EXISTS pvc_pipe_material(_id INTEGER PRIMARY KEY,materialName Text )";
        return cmd;
    }

    public static String dropTable(){
        String cmd = "DROP TABLE IF EXISTS pvc_pipe_material";
        return cmd;
    }
}
