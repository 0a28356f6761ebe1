/*
 * Seeds and queries the fusion_type table of joint methods. initTable writes five fixed rows
 * through a database handle the caller holds, while save and the find methods open and close the
 * shared database through DatabaseManager on each call. getCursorAll splits the types into the
 * electrofusion row and all the rest and returns an open cursor. createTable and dropTable return
 * SQL for the caller to run.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.util.ScUtils;

public class FusionTypeService {

    private static final String TAG = FusionTypeService.class.getSimpleName();

    private FusionType fusionType;

    public FusionTypeService() {
        fusionType = new FusionType();
    }

    /**
     * Writes BUTT, SIDEWALL, MITER, DUAL and ELECTROFUSION with seq 0 to 4, which fixes their list
     * order. Inserts use CONFLICT_REPLACE, and since only _id is a key, a rerun replaces rows only
     * if the content values carry their _id.
     */
    public static void initTable(final SQLiteDatabase db) {
        FusionType fusionType = new FusionType();
        fusionType.setTypeName("BUTT");
        fusionType.setDescription("BUTT FUSION");
        fusionType.setSeq(0);
        saveInternal(db, fusionType);

        fusionType = new FusionType();
        fusionType.setTypeName("SIDEWALL");
        fusionType.setDescription("SIDEWALL");
        fusionType.setSeq(1);
        saveInternal(db, fusionType);

        fusionType = new FusionType();
        fusionType.setTypeName("MITER");
        fusionType.setDescription("MITER");
        fusionType.setSeq(2);
        saveInternal(db, fusionType);

        fusionType = new FusionType();
        fusionType.setTypeName("DUAL");
        fusionType.setDescription("DUAL CONTAINMENT");
        fusionType.setSeq(3);
        saveInternal(db, fusionType);

        fusionType = new FusionType();
        fusionType.setTypeName("ELECTROFUSION");
        fusionType.setDescription("ELECTROFUSION");
        fusionType.setSeq(4);
        saveInternal(db, fusionType);
    }

    /**
     * The row id from the insert is not passed back, and the handle stays open for the caller.
     */
    protected static void saveInternal(final SQLiteDatabase db, FusionType fusionType) {

        db.insertWithOnConflict("fusion_type", null,
                fusionType.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Opens the shared database, inserts or replaces the row, closes the database, and returns the
     * row id as an int, or -1 on failure.
     */
    public int save(FusionType fusionType) {
        int rc;
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        rc =(int) db.insertWithOnConflict("fusion_type", null,
                fusionType.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();

        return rc;
    }

    /**
     * With electrofusionOnly true, only the ELECTROFUSION row is returned. With false, every other
     * type comes back ordered by seq, for example BUTT, SIDEWALL, MITER, DUAL. The caller must
     * close the returned cursor.
     */
    public static Cursor getCursorAll(final boolean electrofusionOnly) {

        String whereClause;
        if (electrofusionOnly) {
            whereClause = " SELECT * from fusion_type where typeName = 'ELECTROFUSION' ";
        } else {
            whereClause = " SELECT * from fusion_type where typeName != 'ELECTROFUSION' ";
        }
        final String query = whereClause + " order by seq";
        final Cursor c;
        // The database stays open while the caller uses the cursor
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        c = db.rawQuery( query, null);

        return c;
    }

    /**
     * A null id makes the clause "where _id = null", which matches nothing, so null is returned;
     * otherwise the primary key allows at most one row.
     */
    public static FusionType findById(final Integer id) {
        FusionType fusionType = null;

        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                " from fusion_type " +
                " where _id = " + id,
                null);
        if (resultSet.moveToFirst()) {
            do {
                fusionType = new FusionType(resultSet);
            } while (resultSet.moveToNext());
        }
        resultSet.close();

        DatabaseManager.getInstance().closeDatabase();

        return fusionType;
    }

    /**
     * A null or blank name returns null without touching the database. The name is bound as a
     * parameter, and since typeName is not unique, the last matching row read is the one returned.
     */
    public static FusionType findByName(final String typeName) {
        FusionType fusionType = null;
        if (ScUtils.isNonBlank(typeName)) {
            //Connect to database
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            final Cursor resultSet;
            resultSet = db.rawQuery(" SELECT * " +
                    " from fusion_type " +
                    " where typeName = ?",
                    new String[]{typeName});
            if (resultSet.moveToFirst()) {
                do {
                    fusionType = new FusionType(resultSet);
                } while (resultSet.moveToNext());
            }
            resultSet.close();

            DatabaseManager.getInstance().closeDatabase();
        }
        return fusionType;
    }

    /**
     * Returns SQL only, for the caller to run; IF NOT EXISTS makes a repeat call harmless.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS fusion_type(" +
                "_id INTEGER PRIMARY KEY," +
                "typeName Text  ," +
                "description Text, " +
                "seq Integer " +
                ")";
    }

    public static String dropTable() {
        return "DROP TABLE IF EXISTS fusion_type";
    }
}
