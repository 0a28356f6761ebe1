package com.renviren.datalogger6.model.data.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.AsahiMaster;
import com.renviren.datalogger6.model.data.dao.AsahiPipeMaterial;
import com.renviren.datalogger6.model.data.dao.FusionMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Service class for the asahi_master table. It covers saving a record, reading rows through cursors and lists,
 * looking up records by material, pipe and wall type, and the table creation and drop statements.
 * <p>
 * The rows initTable seeds are placeholders, not Asahi/America's table: a few sizes per material
 * at DR 11, with bead size, heat soak, changeover and cooling times taken from the wall thickness
 * by the DVS 2207-1 (1995) butt-fusion table for PE, and heater ranges from the DVS guidelines for
 * the material family. Replace them with the manufacturer's values before real use.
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

    /**
     * Seeds asahi_master on a freshly created table; see the class comment, these are placeholder
     * values. Single wall materials (wallType 0) get 110 and 160 mm OD; dual containment
     * materials (wallType 1) get a 63 mm carrier in a 110 mm containment pipe and a 110 mm carrier
     * in a 160 mm one, Fluidlok (id 16, sized in IPS) 2 in 4 and 4 in 6 inch IPS. Every pipe is DR
     * 11, and the times follow the containment pipe's wall.
     */
    public static void initTable(SQLiteDatabase db) {
        int id = 1;
        for (int materialId = 1; materialId <= 10; materialId++) {
            id = insertSeedRow(db, id, materialId, 0, 0, 0.0, 110, 0.0);
            id = insertSeedRow(db, id, materialId, 0, 0, 0.0, 160, 0.0);
        }
        for (int materialId = 11; materialId <= 19; materialId++) {
            if (materialId == 16) {
                // IPS sizes; the MM columns hold the OD in whole millimetres for the machine range
                id = insertSeedRow(db, id, materialId, 1, 60, 2.0, 114, 4.0);
                id = insertSeedRow(db, id, materialId, 1, 114, 4.0, 168, 6.0);
            } else {
                id = insertSeedRow(db, id, materialId, 1, 63, 0.0, 110, 0.0);
                id = insertSeedRow(db, id, materialId, 1, 110, 0.0, 160, 0.0);
            }
        }
    }

    /**
     * Writes one seed row and returns the next free _id. The OD used for the wall is the MM
     * column, so the IPS rows use their OD in millimetres as well.
     */
    private static int insertSeedRow(SQLiteDatabase db, int id, int materialId, int wallType,
                                     int innerMM, double innerIPS, int outerMM, double outerIPS) {
        final double dr = 11.0;
        double wallMM = outerMM / dr;

        // DVS 2207-1 (1995), PE butt fusion: bead height, heat soak, changeover and cooling by
        // wall thickness, interpolated inside each band (times in s, cooling in min)
        double[][] bands = {
                // wall to, bead, soak from, soak to, change from, change to, cool from, cool to
                {4.5, 0.5, 45, 45, 5, 5, 6, 6},
                {7, 1.0, 45, 70, 5, 6, 6, 10},
                {12, 1.5, 70, 120, 6, 8, 10, 16},
                {19, 2.0, 120, 190, 8, 10, 16, 24},
                {26, 2.5, 190, 260, 10, 12, 24, 32},
                {37, 3.0, 260, 370, 12, 16, 32, 45},
                {50, 3.5, 370, 500, 16, 20, 45, 60},
                {70, 4.0, 500, 700, 20, 25, 60, 80}};
        double from = 0;
        double[] band = bands[bands.length - 1];
        for (double[] b : bands) {
            if (wallMM <= b[0]) {
                band = b;
                break;
            }
            from = b[0];
        }
        double f = (band[0] > from) ? Math.max(0, Math.min(1, (wallMM - from) / (band[0] - from))) : 0;

        // heater range by material family: DVS 2207-1 (PE) and 2207-11 (PP) 200 to 220 C,
        // DVS 2207-15 (PVDF) 240 +/- 8 C; ECTFE has no DVS value and takes the PVDF range
        AsahiPipeMaterial material = null;
        Cursor c = db.rawQuery("SELECT * from asahi_material where _id = ?", new String[]{String.valueOf(materialId)});
        if (c.moveToFirst()) {
            material = new AsahiPipeMaterial(c);
        }
        c.close();
        int minTempF = 392;
        int maxTempF = 428;
        if (material != null && (material.getMaterialName().contains("(PVDF") || material.getMaterialName().contains("(ECTFE"))) {
            minTempF = 450;
            maxTempF = 478;
        }

        ContentValues values = new ContentValues();
        values.put(AsahiMaster.col_id, id);
        values.put(AsahiMaster.col_material_id, materialId);
        values.put(AsahiMaster.col_innerPipeSizeMM, innerMM);
        values.put(AsahiMaster.col_innerPipeSizeIPS, innerIPS);
        values.put(AsahiMaster.col_innerPipeWt, wallType == 1 ? dr : 0.0);
        values.put(AsahiMaster.col_pipeSizeMM, outerMM);
        values.put(AsahiMaster.col_pipeSizeIPS, outerIPS);
        values.put(AsahiMaster.col_pipeWt, dr);
        values.put(AsahiMaster.col_beadSizeMM, band[1]);
        values.put(AsahiMaster.col_soakSecs, (int) Math.round(band[2] + f * (band[3] - band[2])));
        values.put(AsahiMaster.col_openCloseTime, (int) Math.round(band[4] + f * (band[5] - band[4])));
        values.put(AsahiMaster.col_coolTime, (int) Math.round((band[6] + f * (band[7] - band[6])) * 60));
        values.put(AsahiMaster.col_minTempF, minTempF);
        values.put(AsahiMaster.col_maxTempF, maxTempF);
        values.put(AsahiMaster.col_wallType, wallType);
        db.insert(AsahiMaster.TABLE, null, values);
        return id + 1;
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
