/*
 * Seeds and queries the fusion_specification table of specifications a user can pick from.
 * initTable writes a fixed set of rows through a database handle the caller already holds, then
 * moves a stored spec preference off the retired WIS row onto the newer WIS issue. save and the
 * find methods open and close the shared database through DatabaseManager around each call.
 * getCursorAll builds the pick list from feature flags in AppPrefs and returns an open cursor, and
 * findPositionInCursor walks such a cursor to turn a row id into a list position. createTable and
 * dropTable only return SQL text for the caller to run.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.FusionSpecification;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ScUtils;

import java.util.Objects;

public class FusionSpecificationService {

    private static final String TAG = FusionSpecificationService.class.getSimpleName();

    private FusionSpecification fusionSpecification;

    public FusionSpecificationService() {
        fusionSpecification = new FusionSpecification();
    }

    /**
     * Works on the handle passed in, so it neither opens nor closes the database. Each row goes
     * through CONFLICT_REPLACE, but only _id is a key in this table, so a rerun replaces a row
     * only when the content values carry an existing _id; otherwise the row is added again. seq
     * sets the list order in getCursorAll, and a seq of 1000 or more hides a row there.
     */
    public static void initTable(final SQLiteDatabase db) {
        long id;
        FusionSpecification fusionSpecification;

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ASTM_F2620_20");
        fusionSpecification.setDescription("ASTM F2620-20");
        fusionSpecification.setSeq(1);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ASTM_F2620_19");
        fusionSpecification.setDescription("ASTM F2620-19");
        fusionSpecification.setSeq(2);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ISO21307_SINGLE_HIGH_IP_17");
        fusionSpecification.setDescription("ISO 21307:2017 SINGLE HIGH IP");
        fusionSpecification.setSeq(15);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ISO21307_SINGLE_LOW_IP_17");
        fusionSpecification.setDescription("ISO 21307:2017 SINGLE LOW IP");
        fusionSpecification.setSeq(16);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ISO21307_DUAL_LOW_IP_17");
        fusionSpecification.setDescription("ISO 21307:2017 DUAL LOW IP");
        fusionSpecification.setSeq(14);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_GIS_PL2_3");
        fusionSpecification.setDescription("GIS/PL2-3:2006-07");
        fusionSpecification.setSeq(13);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_PROFUSE");
        fusionSpecification.setDescription("PROFUSE");
        fusionSpecification.setSeq(18);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_WIS_04_32_08");
        fusionSpecification.setDescription("WIS 4-32-08:2002-04");
        fusionSpecification.setSeq(21);
        id = saveInternal(db, fusionSpecification);
        // Keeps the row id of the old WIS issue so the preference check at the end can recognise
        // it; insertWithOnConflict returns -1 when the insert fails.
        final long wisSpecId = id;

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("DVS_2207_1_2015");
        fusionSpecification.setDescription("DVS 2207-1 PE-HD:2015");
        fusionSpecification.setSeq(10);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("DVS_2207_11_17");
        fusionSpecification.setDescription("DVS 2207-11 PP:2017");
        fusionSpecification.setSeq(12);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("DS_INF_70_2_PE_HD");
        fusionSpecification.setDescription("DS/INF 70-2 PE-HD:1992-05");
        fusionSpecification.setSeq(9);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("DS_INF_70_2_PP");
        fusionSpecification.setDescription("DS/INF 70-2 PP:1992-05");
        fusionSpecification.setSeq(8);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("PPI_TR_33");
        fusionSpecification.setDescription("PPI TR-33");
        fusionSpecification.setSeq(17);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("OTHER");
        fusionSpecification.setDescription("OTHER");
        fusionSpecification.setSeq(99);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("UGSI");
        fusionSpecification.setDescription("UGSI Fusible PVC\u2122");
        // UGSI is stored, but getCursorAll excludes it by name, so this seq never affects the pick
        // list.
        fusionSpecification.setSeq(98);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_WIS_04_32_08_V4");
        fusionSpecification.setDescription("WIS 4-32-08:2016 Issue 4");
        // Shares seq 21 with the old WIS row and ASAHI_AMERICA; the old WIS row is filtered out by
        // name in getCursorAll, so at most this row and ASAHI_AMERICA appear at that position.
        fusionSpecification.setSeq(21);
        id = saveInternal(db, fusionSpecification);
        // Row id of the newer WIS issue, written into the preference when it still points at the
        // old one.
        final long wisSpecIdV4 = id;

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ASTM_F2620_12");
        fusionSpecification.setDescription("ASTM F2620-12");
        fusionSpecification.setSeq(3);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("DVS_2207_11");
        fusionSpecification.setDescription("DVS 2207-11 PP:2008-08");
        fusionSpecification.setSeq(11);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ASTM_F2620_20_OC");
        fusionSpecification.setDescription("ASTM F2620-20 With RenviRen Optimized Cooling\u2122");
        fusionSpecification.setSeq(4);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ASTM_F2620_19_OC");
        fusionSpecification.setDescription("ASTM F2620-19 With RenviRen Optimized Cooling\u2122");
        fusionSpecification.setSeq(5);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ASTM_F2620_12_OC");
        fusionSpecification.setDescription("ASTM F2620-12 With RenviRen Optimized Cooling\u2122");
        fusionSpecification.setSeq(6);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ASTM_F3372_20");
        fusionSpecification.setDescription("ASTM F3372-20");
        fusionSpecification.setSeq(7);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("SOCAL_187_0158");
        fusionSpecification.setDescription("SOCAL GAS 187.0158");
        fusionSpecification.setSeq(19);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("NS_INSTA_20722_2021");
        fusionSpecification.setDescription("NS-INSTA 2072-2:2021");
        fusionSpecification.setSeq(20);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("ASAHI_AMERICA");
        fusionSpecification.setDescription("ASAHI AMERICA:2023");
        fusionSpecification.setSeq(21);
        id = saveInternal(db, fusionSpecification);

        //The following are deprecated (seq >= 1000 keeps them out of the list)
        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ASTM_F2620");
        fusionSpecification.setDescription("ASTM F2620-13");
        fusionSpecification.setSeq(1000);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ISO21307_SINGLE_HIGH_IP");
        fusionSpecification.setDescription("ISO 21307:2011-05 SINGLE HIGH IP");
        fusionSpecification.setSeq(1001);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ISO21307_SINGLE_LOW_IP");
        fusionSpecification.setDescription("ISO 21307:2011-05 SINGLE LOW IP");
        fusionSpecification.setSeq(1002);
        id = saveInternal(db, fusionSpecification);

        fusionSpecification = new FusionSpecification();
        fusionSpecification.setSpecName("BUTT_ISO21307_DUAL_LOW_IP");
        fusionSpecification.setDescription("ISO 21307:2011-05 DUAL LOW IP");
        fusionSpecification.setSeq(1003);
        id = saveInternal(db, fusionSpecification);

        // This check runs after every insert, so both WIS ids are known by now. specId > 0 stops a
        // failed insert (-1) or a zero preference from matching. For example, if the old WIS row
        // got id 8 and the stored spec ID is 8, the preference is rewritten to the id the newer
        // issue received.
        int specId = AppPrefs.getSpecID();
        //No longer using WIS 08 (old version)
        //So if it is set to that, reset it to the newest WIS version
        if ((specId == wisSpecId) && (specId > 0)) {
            AppPrefs.setSpecID((int) wisSpecIdV4);
        }
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert; the caller's handle is left
     * open.
     */
    protected static long saveInternal(final SQLiteDatabase db, FusionSpecification fusionSpecification) {
        long rc;

        rc = db.insertWithOnConflict("fusion_specification", null,
                fusionSpecification.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        return rc;
    }

    /**
     * Opens the shared database, inserts or replaces the row, and closes the database again. It
     * returns the row id narrowed to int, or -1 on failure.
     */
    public int save(FusionSpecification fusionSpecification) {
        int rc;
        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        rc = (int) db.insertWithOnConflict("fusion_specification", null,
                fusionSpecification.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();

        return rc;
    }

    public static Cursor getCursorAll(final boolean electrofusionOnly) {

        // Holds extra "and" conditions that are appended to the fixed WHERE clause. It starts
        // empty, so with both features on and electrofusionOnly false only the base filters apply.
        String dynamicWhereClause = "";
        // mcoc
        if ((! AppPrefs.isDlFeatureMcoc())) {
            dynamicWhereClause = dynamicWhereClause + " and specName !='BUTT_ASTM_F2620_19_OC' ";
            dynamicWhereClause = dynamicWhereClause + " and specName !='BUTT_ASTM_F2620_20_OC' ";
            dynamicWhereClause = dynamicWhereClause + " and specName !='BUTT_ASTM_F2620_12_OC' ";
        }

        // asahi
        if ((! AppPrefs.isDlFeatureAsahiEnabled())) {
            dynamicWhereClause = dynamicWhereClause + " and specName !='ASAHI_AMERICA' ";
        } else {
            // electrofusion only: restrict to OTHER and ASAHI_AMERICA
            if (AppPrefs.isDlFeatureAsahiEnabled() && electrofusionOnly) {
                dynamicWhereClause = dynamicWhereClause + " and (specName = 'OTHER' or specName = 'ASAHI_AMERICA') ";
            }
        }

        final String query = " SELECT * from fusion_specification " +
                //Exclude UGSI, the old WIS version and the deprecated specs
                " where specName !='UGSI' " +
                " and specName !='BUTT_WIS_04_32_08' " +
                " and seq < 1000 " +
                dynamicWhereClause +
                " order by seq";

        final Cursor c;
        // The database stays open while the caller uses the cursor
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The caller owns the returned cursor and must close it; this method never calls
        // closeDatabase.
        c = db.rawQuery( query, null);

        return c;
    }

    /**
     * Scans from the first row, building a FusionSpecification for each row and comparing its id
     * with Objects.equals. It returns the first matching position, or null when no row matches or
     * the cursor is empty. The cursor is moved as a side effect: afterwards it sits on the match
     * or past the last row, so a caller that reads it again must reposition it first.
     */
    public static Integer findPositionInCursor(final Cursor resultSet, final Integer id) {
        Integer i = null;
        if (resultSet.moveToFirst()) {
            do {
                FusionSpecification fusionSpecification = new FusionSpecification(resultSet);
                if (Objects.equals(fusionSpecification.getId(), id)) {
                    i = resultSet.getPosition();
                    break;
                }
            } while (resultSet.moveToNext());
        }

        return i;
    }

    /**
     * The id is concatenated into the SQL, so a null id produces "where _id = null", which matches
     * no row, and null is returned. Because _id is the primary key, at most one row comes back.
     */
    public static FusionSpecification findById(final Integer id) {
        FusionSpecification fusionSpecification = null;

        final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        final Cursor resultSet;
        resultSet = db.rawQuery(" SELECT * " +
                        " from fusion_specification " +
                        " where _id = " + id,
                null);
        if (resultSet.moveToFirst()) {
            do {
                fusionSpecification = new FusionSpecification(resultSet);
            } while (resultSet.moveToNext());
        }
        // The cursor is closed before closeDatabase, so it never outlives the release of the
        // connection.
        resultSet.close();

        DatabaseManager.getInstance().closeDatabase();

        return fusionSpecification;
    }

    /**
     * A null or blank name, as judged by ScUtils.isNonBlank, returns null without opening the
     * database. The name is bound as a parameter. specName has no unique constraint, so if several
     * rows share a name, the last one read is returned.
     */
    public static FusionSpecification findByName(final String specName) {
        FusionSpecification fusionSpecification = null;
        if (ScUtils.isNonBlank(specName)) {
            //Connect to database
            final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            final Cursor resultSet;
            resultSet = db.rawQuery(" SELECT * " +
                            " from fusion_specification " +
                            " where specName = ?",
                    new String[]{specName});
            if (resultSet.moveToFirst()) {
                do {
                    fusionSpecification = new FusionSpecification(resultSet);
                } while (resultSet.moveToNext());
            }
            resultSet.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        return fusionSpecification;
    }

    /**
     * Returns the DDL only, for the caller to execute; IF NOT EXISTS lets it run again without
     * error when the table is already there.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS fusion_specification(" +
                "_id INTEGER PRIMARY KEY," +
                "specName Text  ," +
                "description Text, " +
                "seq Integer " +
                ")";
    }

    /**
     * Returns SQL only. Running it discards every seeded row, so initTable has to run again after
     * createTable.
     */
    public static String dropTable() {
        return "DROP TABLE IF EXISTS fusion_specification";
    }
}
