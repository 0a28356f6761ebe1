/*
 * Manages the ef_specification SQLite table: it supplies the create and drop statements, seeds
 * five specification rows, and reads or writes rows through DatabaseManager. Most methods pair
 * openDatabase with closeDatabase themselves. getCursorAll leaves the database open, so listAll or
 * any other caller must close the cursor and then call closeDatabase. Rows are read back as
 * EfSpecification objects built from the cursor's current row.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.EfSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EfSpecificationService {
    private static final String TAG = "EfSpecificationService";
    private EfSpecification efSpecification = new EfSpecification();

    /**
     * Seeds the table on the database passed in, without going through DatabaseManager. The seq
     * values 1 to 5 set the order in which getCursorAll returns the rows. The first four rows
     * reuse one object, with each field overwritten before its insert.
     */
    public static void initTable(SQLiteDatabase sqLiteDatabase) {
        EfSpecification efSpecification = new EfSpecification();
        efSpecification.setSpecName("ASTM_F1290_19");
        efSpecification.setDescription("ASTM F1290-19");
        efSpecification.setSeq(1);
        saveInternal(sqLiteDatabase,efSpecification);
        efSpecification.setSpecName("PPI_TR_49_2020");
        efSpecification.setDescription("PPI TR-49 2020");
        efSpecification.setSeq(2);
        saveInternal(sqLiteDatabase,efSpecification);
        efSpecification.setSpecName(("PPI_MAB_01"));
        efSpecification.setDescription("PPI MAB-01");
        efSpecification.setSeq(3);
        saveInternal(sqLiteDatabase,efSpecification);
        efSpecification.setSpecName(("PPI_MAB_02"));
        efSpecification.setDescription("PPI MAB-02");
        efSpecification.setSeq(4);
        saveInternal(sqLiteDatabase,efSpecification);
        efSpecification = new EfSpecification();
        efSpecification.setSpecName("EF_OTHER");
        efSpecification.setDescription("OTHER");
        efSpecification.setSeq(5);
        saveInternal(sqLiteDatabase,efSpecification);
    }

    /**
     * Returns the new row id, or -1 when the insert fails. CONFLICT_REPLACE replaces an existing
     * row with the same _id, the table's only unique column.
     */
    protected static long saveInternal(SQLiteDatabase sqLiteDatabase, EfSpecification configurationDetailInfo) {
        long newID=sqLiteDatabase.insertWithOnConflict("ef_specification",null,configurationDetailInfo.getContentValues(),SQLiteDatabase.CONFLICT_REPLACE);
        return newID;
    }

    /**
     * The row id is narrowed to int; -1 still means failure.
     */
    public int save(EfSpecification configurationDetailInfo) {
        long newID;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        newID = sqLiteDatabase.insertWithOnConflict("ef_specification", null, configurationDetailInfo.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return (int)newID;
    }

    /**
     * The database stays open while the cursor is in use, and the caller is responsible for
     * closing both.
     */
    public static Cursor getCursorAll() {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        return sqLiteDatabase.rawQuery(" SELECT * from ef_specification order by seq", null);
    }

    /**
     * Scans from the first row and returns the zero-based position of the first row whose id
     * equals the argument. It returns null when there is no match or the cursor is empty. The
     * cursor is left on the match or past the last row.
     */
    public static Integer findPositionInCursor(Cursor cursor, Integer id) {
        Integer position = null;

        if (cursor.moveToFirst()) {
            do {
                EfSpecification efSpecification = new EfSpecification(cursor);
                if (Objects.equals(efSpecification.getId(), id)) {
                    position = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }
        return position;
    }

    public static List<EfSpecification> listAll() {
        List<EfSpecification> efSpecificationList = new ArrayList<EfSpecification>();
        Cursor cursor = getCursorAll();
        if (cursor.moveToFirst()) {
            do {
                efSpecificationList.add(new EfSpecification(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return efSpecificationList;
    }

    /**
     * The id is concatenated into the SQL, so a null id yields _id = null, which matches no row
     * and returns null. Because _id is the primary key, the loop sees at most one row.
     */
    public static EfSpecification findById(Integer id) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(" SELECT * from ef_specification where _id = " + id, null);
        EfSpecification efSpecification = null;
        if (cursor.moveToFirst()) {
            do {
                efSpecification = new EfSpecification(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return efSpecification;
    }

    /**
     * String.valueOf turns a null name into the text null; if several rows share a name, the last
     * one read is returned.
     */
    public static EfSpecification findByName(String name) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(" SELECT * from ef_specification where specName = ?", new String[]{String.valueOf(name)});
        EfSpecification efSpecification = null;
        if (cursor.moveToFirst()) {
            do {
                efSpecification = new EfSpecification(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return efSpecification;
    }

    /**
     * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted without an id is assigned
     * one automatically.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS ef_specification(_id INTEGER PRIMARY KEY,specName Text  ,description Text, seq Integer )";
    }

    public static String dropTable() {
        return "DROP TABLE IF EXISTS ef_specification";

    }
}
