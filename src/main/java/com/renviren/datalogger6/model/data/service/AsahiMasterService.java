package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.AsahiMaster;
import com.renviren.datalogger6.model.data.dao.FusionMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Service class for the asahi_master table. It covers saving a record, reading rows through cursors and lists,
 * looking up records by material, pipe and wall type, and the table creation and drop statements.
 */
public class AsahiMasterService {

    public int save(AsahiMaster asahiMaster) {
        // CONFLICT_REPLACE replaces any existing row with the same _id, so saving a loaded record
        // overwrites it. The returned row id is -1 when the insert fails.
        int id = (int) DatabaseManager.getInstance().openDatabase().insertWithOnConflict("asahi_master", null, asahiMaster.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();

        return id;
    }

    /**
     * The database is left open. The caller must close the cursor and then call closeDatabase, as
     * listAll does.
     */
    public static Cursor getCursorAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery(" SELECT * from asahi_master order by _id", null);
        return c;
    }

    /**
     * Moves the cursor and leaves it on the matching row, or past the end. Returns null for an
     * empty cursor or when no row matches.
     */
    public static Integer findPositionInCursor(Cursor c, Integer AsahiMaster_id) {
        if (c.moveToFirst()) {
            do {
                AsahiMaster asahiMaster = new AsahiMaster(c);
                if (Objects.equals(asahiMaster.getId(), AsahiMaster_id)) {
                    return c.getPosition();
                }
            } while (c.moveToNext());
        }
        return null;
    }

    public static List<AsahiMaster> listAll() {
        List<AsahiMaster> asahiMasterList = new ArrayList<>();
        Cursor c = getCursorAll();
        if (c.moveToFirst()) {
            do {
                AsahiMaster asahiMaster = new AsahiMaster(c);
                asahiMasterList.add(asahiMaster);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return asahiMasterList;
    }

    /**
     * Returns null when the outer size is missing, or when a double wall (wallType 1) has no inner
     * size. wallType must not be null. If several rows match, the last one read is returned.
     */
    public static AsahiMaster find(Integer materialId, PipeSize pipeSize, PipeSize innerPipeSize, Integer wallType) {
        AsahiMaster asahiMaster = null;
        if (pipeSize == null || pipeSize.getPipeSize() == null) {
            return null;
        }
        if (wallType == 1 && (innerPipeSize == null || innerPipeSize.getPipeSize() == null)) {
            return null;
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Single-wall rows are matched with 0 in both inner columns. For example, wallType 2
        // searches for innerPipeWt = 0 and innerPipeSizeMM = 0.
        String sql = " SELECT * from asahi_master where " +
                "material_id = " + materialId +
                " and pipeWt = " + pipeSize.getPipeWt() +
                " and innerPipeWt = " + (wallType == 1 ? innerPipeSize.getPipeWt() : 0) +
                " and wallType = " + wallType;
        // Material 16 is looked up by its IPS sizes, all others by their MM sizes
        if (materialId != null && materialId == 16) {
            sql += " and pipeSizeIPS = " + pipeSize.getPipeSize() +
                    " and innerPipeSizeIPS = " + (wallType == 1 ? innerPipeSize.getPipeSize() : 0);
        } else {
            sql += " and pipeSizeMM = " + pipeSize.getPipeSize() +
                    " and innerPipeSizeMM = " + (wallType == 1 ? innerPipeSize.getPipeSize() : 0);
        }
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                asahiMaster = new AsahiMaster(c);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return asahiMaster;
    }

    /**
     * Returns null when no row has this id. _id is the primary key, so at most one row is read.
     */
    public static AsahiMaster findById(Integer id){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery(" SELECT * from asahi_master where _id = " + id, null);
        AsahiMaster asahiMaster = null;
        if (c.moveToFirst()) {
            do {
                asahiMaster = new AsahiMaster(c);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return asahiMaster;
    }

    /**
     * Each filter is added only when its value is present and, for numbers, greater than 0.
     * Otherwise that column is not restricted. The database stays open for the caller to close
     * along with the cursor.
     */
    public static Cursor getCursor(FusionMachine fusionMachine, Integer wallType, Integer materialId, PipeSize pipeSize, PipeSize innerPipeSize) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "SELECT * from asahi_master where wallType = " + wallType;

        if (materialId != null && materialId > 0) {
            sql += " and material_id = " + materialId;
        }
        if (fusionMachine != null) {
            // The machine range is always checked against pipeSizeMM, even for material 16.
            sql += " and pipeSizeMM >= " + fusionMachine.getMinPipe() + " and pipeSizeMM <= " + fusionMachine.getMaxPipe();
        }
        // Material 16 is filtered by its IPS sizes, all others by their MM sizes
        boolean isInchPipe = (materialId != null && materialId == 16);
        if (pipeSize != null && pipeSize.getPipeSize() != null && pipeSize.getPipeSize() > 0) {
            if (isInchPipe) {
                sql += " and pipeSizeIPS = " + pipeSize.getPipeSize();
            } else {
                sql += " and pipeSizeMM = " + pipeSize.getPipeSize();
            }
            if (pipeSize.getPipeWt() != null && pipeSize.getPipeWt() > 0) {
                sql += " and pipeWt = " + pipeSize.getPipeWt();
            }
        }
        if (innerPipeSize != null && innerPipeSize.getPipeSize() != null && innerPipeSize.getPipeSize() > 0) {
            if (isInchPipe) {
                sql += " and innerPipeSizeIPS = " + innerPipeSize.getPipeSize();
            } else {
                sql += " and innerPipeSizeMM = " + innerPipeSize.getPipeSize();
            }
            if (innerPipeSize.getPipeWt() != null && innerPipeSize.getPipeWt() > 0) {
                sql += " and innerPipeWt = " + innerPipeSize.getPipeWt();
            }
        }
        // Rows are sorted by inner size first, so single-wall rows (inner size 0) come before
        // double-wall ones.
        sql += " order by innerPipeSizeMM, pipeSizeMM";
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }

    public static List<AsahiMaster> list(FusionMachine fusionMachine, Integer wallType, Integer materialId, PipeSize pipeSize, PipeSize innerPipeSize) {
        List<AsahiMaster> asahiMasterList = new ArrayList<>();
        Cursor c = getCursor(fusionMachine, wallType, materialId, pipeSize, innerPipeSize);

        if (c.moveToFirst()) {
            do {
                AsahiMaster asahiMaster = new AsahiMaster(c);
                asahiMasterList.add(asahiMaster);
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        return asahiMasterList;
    }

    public static String createTable() {
        // IF NOT EXISTS lets this statement run again on an existing database without failing.
        String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS asahi_master(" +
                "_id INTEGER PRIMARY KEY," +
                "material_id Integer," +
                "innerPipeSizeMM Integer," +
                "innerPipeSizeIPS Double," +
                "innerPipeWt Double," +
                "pipeSizeMM Integer," +
                "pipeSizeIPS Double," +
                "pipeWt Double," +
                "beadSizeMM Double," +
                "soakSecs Integer," +
                "openCloseTime Integer," +
                "coolTime Integer," +
                "minTempF Integer," +
                "maxTempF Integer," +
                "wallType Integer" +
                ")";
        return CREATE_TABLE_SQL;
    }

    public static String dropTable() {
        String DROP_TABLE_SQL = "DROP TABLE IF EXISTS asahi_master";
        return DROP_TABLE_SQL;
    }
}
