/*
 * Creates and migrates the app's SQLite database "dlog.db" through SQLiteOpenHelper's create,
 * upgrade and downgrade callbacks. On creation and on every upgrade, initTables rebuilds each
 * reference table from its service's seed data and creates the joint report tables. Those joint
 * tables are dropped first only when the dropReportData flag is set. An upgrade then walks each
 * version from the old to the new number: upgradeTables runs each service's per-version schema
 * SQL, and upgradeTableData then rewrites stored joint rows at a few specific versions. Each
 * callback resets dropReportData before doing its work, so the flag applies only to the current
 * callback.
 */
package com.renviren.datalogger6.model.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.model.data.service.AsahiMasterService;
import com.renviren.datalogger6.model.data.service.AsahiPipeMaterialService;
import com.renviren.datalogger6.model.data.service.EfSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionMachineService;
import com.renviren.datalogger6.model.data.service.FusionSpecificationService;
import com.renviren.datalogger6.model.data.service.FusionTypeService;
import com.renviren.datalogger6.model.data.service.JointCompletionPhotoService;
import com.renviren.datalogger6.model.data.service.JointCoordinateService;
import com.renviren.datalogger6.model.data.service.JointEfFittingService;
import com.renviren.datalogger6.model.data.service.JointEfTraceService;
import com.renviren.datalogger6.model.data.service.JointEfWeldDataPointService;
import com.renviren.datalogger6.model.data.service.JointEfWeldLogService;
import com.renviren.datalogger6.model.data.service.JointElectrofusionService;
import com.renviren.datalogger6.model.data.service.JointFittingService;
import com.renviren.datalogger6.model.data.service.JointInnerPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointIseriesService;
import com.renviren.datalogger6.model.data.service.JointMachineService;
import com.renviren.datalogger6.model.data.service.JointNoteService;
import com.renviren.datalogger6.model.data.service.JointOperatorService;
import com.renviren.datalogger6.model.data.service.JointPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointPressureTestService;
import com.renviren.datalogger6.model.data.service.JointReportLogService;
import com.renviren.datalogger6.model.data.service.JointReportService;
import com.renviren.datalogger6.model.data.service.JointSecondaryPipeSizeService;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.model.data.service.MyMachineService;
import com.renviren.datalogger6.model.data.service.OperatorService;
import com.renviren.datalogger6.model.data.service.PipeMaterialService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;
import com.renviren.datalogger6.model.data.service.PtestMediumService;
import com.renviren.datalogger6.model.data.service.PtestSpecificationService;
import com.renviren.datalogger6.model.data.service.PvcPipeMaterialService;
import com.renviren.datalogger6.util.ScUtils;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
  private static final String TAG = "DBHelper";
  
  /**
   * Schema version markers; in this class only MACHINE_TYPE_VERSION, VERSION_32 and VERSION_57
   * select data migrations in upgradeTableData.
   */
  public static final int DUMMY_JOINT_VERSION = 53;
  public static final int ELECTROFUSION_VERSION = 54;
  public static final int JOINT_ISERIES_VERSION = 52;
  public static final int JOINT_ISERIES_VERSION_2 = 55;
  public static String DB_FILEPATH = "/data/data/{package_name}/databases/database.db";
  private static final String DATABASE_NAME = "dlog.db";
  /**
   * Current schema version handed to SQLiteOpenHelper; it equals ASAHI_VERSION, so an install
   * below 79 is sent through onUpgrade.
   */
  private static final int DATABASE_VERSION = 79;
  public static final int RTD_OFFSET_VERSION = 48;
  public static final int VERSION_32 = 32;
  public static final int VERSION_33 = 33;
  public static final int VERSION_34 = 34;
  public static final int VERSION_35 = 35;
  public static final int VERSION_36 = 36;
  public static final int VERSION_37 = 37;
  public static final int VERSION_38 = 38;
  public static final int VERSION_39 = 39;
  public static final int VERSION_40 = 40;
  public static final int VERSION_41 = 41;
  public static final int VERSION_42 = 42;
  public static final int VERSION_43 = 43;
  public static final int VERSION_44 = 44;
  public static final int VERSION_45 = 45;
  public static final int VERSION_46 = 46;
  public static final int VERSION_47 = 47;
  public static final int VERSION_49 = 49;
  public static final int VERSION_50 = 50;
  public static final int VERSION_51 = 51;
  public static final int VERSION_56 = 56;
  public static final int VERSION_57 = 57;
  public static final int GA_VERSION = 20;
  public static final int POLYGON_VERSION = 21;
  public static final int CPOINT_VERSION = 22;
  public static final int UGSI_VERSION = 23;
  public static final int NEW_MATERIALS_VERSION = 24;
  public static final int NEW_WIS_VERSION = 25;
  public static final int PP_MATERIAL_VERSION = 26;
  public static final int T618_SIZE = 27;
  public static final int UNLISTED_MACHINE_VERSION = 28;
  public static final int MACHINE_TYPE_VERSION = 29;
  public static final int NEW_2620_SPEC_VERSION = 31;
  public static final int UGS_C905MERGE_VERSION = 64;
  public static final int CANLOG_VERSION = 63;
  public static final int HIGHLAND_VERSION = 65;
  public static final int HIGHLAND_SUPERCELL_VERSION = 66;
  public static final int POLYGONLT_VERSION = 67;
  public static final int HIGHLAND_LOGGING_VERSION = 68;
  public static final int REDUCED_COOLING_VERSION = 69;
  public static final int DRAGTYPE_VERSION = 70;
  public static final int ISO12176_VERSION = 75;
  public static final int ASAHI_VERSION = 79;
  public static final int SOCAL_VERSION = 59;
  public static final int NSINSTA_VERSION = 60;
  public static final int SHIFTEND_VERSION = 61;
  /**
   * Set only in upgradeTables when the target version is 19; while true, initTables drops the
   * joint report tables before recreating them, which discards stored reports.
   */
  boolean dropReportData = false;
  
  /**
   * Opens "dlog.db" with the application context from App and the default cursor factory; the file
   * is created or migrated on first database access, not here.
   */
  public DBHelper() {
    super(App.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
  }
  
  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // A fresh database has nothing to discard, so the flag is cleared before the tables are built.
    dropReportData = false;
    initTables(sqLiteDatabase);
  }
  
  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Logs the version pair, e.g. "SQLiteDatabase.onUpgrade(78 -> 79)".
    Log.d(TAG, String.format("SQLiteDatabase.onUpgrade(%d -> %d)", oldVersion, newVersion));
    dropReportData = false;
    // Schema steps run before the data steps, so the row rewrites in upgradeTableData read and
    // save tables that already have the new columns.
    upgradeTables(sqLiteDatabase, oldVersion, newVersion);
    upgradeTableData(sqLiteDatabase, oldVersion, newVersion);
  }
  
  @Override
  public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // downgradeTables makes no changes, so a downgrade leaves the tables as they are.
    dropReportData = false;
    downgradeTables(sqLiteDatabase, oldVersion, newVersion);
  }
  
  /**
   * Rewrites existing joint rows for the versions crossed by an upgrade, loading each joint by id
   * through JointReportService and saving it back.
   */
  private void upgradeTableData(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The outer catch prints any failure and ends the whole loop, so an exception while fixing
    // rows at version 29 or 32 also skips the version 57 cleanup.
    try {
      if (db == null) {
        // Falls back to the shared connection from DatabaseManager when no database handle is
        // passed in.
        db = DatabaseManager.getInstance().openDatabase();
      }
      // The range includes both ends, so an upgrade from 28 to 79 visits 28 and 29 as well as
      // every later version.
      for(int version = oldVersion; version <= newVersion; ++version) {
        if (version == MACHINE_TYPE_VERSION || version == VERSION_32) {
          List<Integer> allIds = JointReportService.listAllIds(db);
          if (!ScUtils.isEmpty(allIds)) {
            for (Integer id : allIds) {
              JointReport joint = JointReportService.findById(id, db);
              // Fills in a recommended fuse pressure only at version 29, and only for joints that
              // meet every test: an ASTM F2620 butt specification, a minimum fuse pressure above 0
              // and a maximum of at least 1000, drag pressure in psi (checked case-insensitively),
              // and no stored recommended fuse pressure.
              if (joint != null && (
                  (version == MACHINE_TYPE_VERSION && joint.getFusionSpecification() != null && joint.getFusionSpecification().startsWith("BUTT_ASTM_F2620")) &&
                      (joint.getMinFusePressurePSI() > 0 &&
                          joint.getMaxFusePressurePSI() >= 1000) &&
                      ("psi".equalsIgnoreCase(joint.getDragPressureUnit()) &&
                          joint.getRecFusePressure() == 0)
              )) {
                // The gauge pressure is drag pressure plus interfacial pressure scaled by pipe
                // area over piston area, then rounded; for example, drag 30 with interfacial 75,
                // pipe area 20 and piston area 5 gives 30 + 75*20/5 = 330.
                joint.setRecFusePressure((double) Math.round(joint.getDragPressure()
                    + (joint.getIfpFusePressure() * joint.getPipeArea() / joint.getPistonArea())));
                // The bead pressure uses the same formula but is written only if it is also still
                // 0, so an existing value is kept.
                if (joint.getRecBeadPressure() == 0) {
                  joint.setRecBeadPressure((double) Math.round(joint.getDragPressure()
                      + (joint.getIfpBeadPressure() * joint.getPipeArea() / joint.getPistonArea())));
                }
                JointReportService.save(joint, db);
              }
              // At version 32, this renames four specification codes on joints whose recorded
              // software version is exactly "1.11 (31)"; all other joints and codes are left
              // unchanged.
              if (joint != null && joint.getFusionSpecification() != null && version == VERSION_32 && ("1.11 (31)".equals(joint.getSoftwareVersion()))) {
                boolean dirty = false;
                switch (joint.getFusionSpecification()) {
                  case "BUTT_ISO21307_SINGLE_HIGH_IP":
                  case "BUTT_ISO21307_SINGLE_LOW_IP":
                  case "BUTT_ISO21307_DUAL_LOW_IP":
                  case "DVS_2207_11":
                    dirty = true;
                    // Appends a suffix to the code; for example, "DVS_2207_11" becomes
                    // "DVS_2207_11_17".
                    joint.setFusionSpecification(joint.getFusionSpecification() + "_17");
                    break;
                }
                // The joint is saved only when its code matched one of the cases, so unchanged
                // rows are not written.
                if (dirty) {
                  JointReportService.save(joint, db);
                }
              }
            }
          }
        } else if (version == VERSION_57) {
          // Its own catch lets a failure here print and return control to the loop instead of
          // ending the migration through the outer catch.
          try {
            List<Integer> allIds = JointReportService.listAllIds(db);
            if (!ScUtils.isEmpty(allIds)) {
              for (Integer id : allIds) {
                JointReport joint = JointReportService.findById(id, db);
                // Deletes the electrofusion data of every joint whose fusion type is set and is
                // not "ELECTROFUSION"; joints with a null fusion type keep theirs.
                if ((joint != null && joint.getFusionType() != null) &&
                    (!joint.getFusionType().equals("ELECTROFUSION"))) {
                  JointElectrofusionService.delete(id, db);
                }
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Brings every table to the new schema by rebuilding through initTables and then applying each
   * service's SQL for every version in the range.
   */
  private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (db == null) {
      db = DatabaseManager.getInstance().openDatabase();
    }
    // Only an upgrade that targets version 19 sets the flag, so only that upgrade drops the joint
    // tables during initTables.
    if(newVersion == 19){
      dropReportData = true;
    }
    // Runs before the version steps, so reference tables are reseeded and any missing joint tables
    // exist before the ALTER steps run.
    initTables(db);
    // For each step the services return the SQL for that version, and a blank string means no
    // change; every step passes the original oldVersion along with the current version.
    for(int version = oldVersion; version <= newVersion; ++version) {
      String sql;
  
      // The joint report table is migrated first in each step, ahead of its dependent tables.
      sql = JointReportService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
  
      // Moving from exactly version 7 to 8 rebuilds the fitting table from scratch instead of
      // altering it, so its rows are lost in that case.
      if (oldVersion == 7 && version == 8){
        db.execSQL(JointFittingService.dropTable());
        db.execSQL(JointFittingService.createTable());
      }
  
      // Unlike the other services, the fitting upgrade takes no database handle.
      sql = JointFittingService.upgradeTable(oldVersion, version);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
  
      sql = JointMachineService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
  
      sql = MyMachineService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
  
      sql = JointPipeSizeService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
  
      sql = JointSecondaryPipeSizeService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
  
      sql = JointInnerPipeSizeService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
  
      sql = JointIseriesService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
      
      // The electrofusion tables are handled last in each step, in the same order that initTables
      // creates them.
      sql = JointEfFittingService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
      
      sql = JointEfTraceService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
      
      sql = JointElectrofusionService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
      
      sql = JointEfWeldLogService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
      
      sql = JointEfWeldDataPointService.upgradeTable(oldVersion, version, db);
      if (ScUtils.isNonBlank(sql)) db.execSQL(sql);
    }
  }
  
  /**
   * Creates the joint tables, and drops them first when dropReportData is set; it always drops,
   * recreates and reseeds the reference tables, so their seed data replaces any edits made to
   * them.
   */
  private void initTables(SQLiteDatabase db) {
    if (db == null) {
      db = DatabaseManager.getInstance().openDatabase();
    }
    // joint:
    if (dropReportData) {
      // The report table is dropped only on the version 19 upgrade path; otherwise its rows
      // survive and it is only created.
      db.execSQL(JointReportService.dropTable());
    }
    db.execSQL(JointReportService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointPipeSizeService.dropTable());
    }
    db.execSQL(JointPipeSizeService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointSecondaryPipeSizeService.dropTable());
    }
    db.execSQL(JointSecondaryPipeSizeService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointInnerPipeSizeService.dropTable());
    }
    db.execSQL(JointInnerPipeSizeService.createTable());
  
  
    // master:
    db.execSQL(FusionSpecificationService.dropTable());
    // Reference tables follow a fixed pattern of drop, create and then initTable, which inserts
    // the rows supplied by the service, so the table must exist before it is seeded.
    db.execSQL(FusionSpecificationService.createTable());
    FusionSpecificationService.initTable(db);
    
    db.execSQL(FusionTypeService.dropTable());
    db.execSQL(FusionTypeService.createTable());
    FusionTypeService.initTable(db);
    
    db.execSQL(PtestSpecificationService.dropTable());
    db.execSQL(PtestSpecificationService.createTable());
    PtestSpecificationService.initTable(db);
    
    db.execSQL(PtestMediumService.dropTable());
    db.execSQL(PtestMediumService.createTable());
    PtestMediumService.initTable(db);
    
    db.execSQL(FusionMachineService.dropTable());
    db.execSQL(FusionMachineService.createTable());
    FusionMachineService.initTable(db);
    
    db.execSQL(PipeMaterialService.dropTable());
    db.execSQL(PipeMaterialService.createTable());
    PipeMaterialService.initTable(db);
    
    db.execSQL(PvcPipeMaterialService.dropTable());
    db.execSQL(PvcPipeMaterialService.createTable());
    PvcPipeMaterialService.initTable(db);
    
    db.execSQL(ProcessTypeService.dropTable());
    db.execSQL(ProcessTypeService.createTable());
    ProcessTypeService.initTable(db);
  
  
    // other:
    db.execSQL(MyMachineService.createTable());
    // The machine and operator tables are created but never dropped here, so they keep their rows
    // even when dropReportData is set.
    db.execSQL(OperatorService.createTable());
    if (dropReportData) {
      db.execSQL(JointOperatorService.dropTable());
    }
    // The joint tables from here on repeat the joint pattern: they are dropped only when
    // dropReportData is set and are always created.
    db.execSQL(JointOperatorService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointMachineService.dropTable());
    }
    db.execSQL(JointMachineService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointSetupPhotoService.dropTable());
    }
    db.execSQL(JointSetupPhotoService.createTable());
    if (dropReportData) {
      db.execSQL(JointCompletionPhotoService.dropTable());
    }
    db.execSQL(JointCompletionPhotoService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointNoteService.dropTable());
    }
    db.execSQL(JointNoteService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointReportLogService.dropTable());
    }
    db.execSQL(JointReportLogService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointCoordinateService.dropTable());
    }
    db.execSQL(JointCoordinateService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointFittingService.dropTable());
    }
    db.execSQL(JointFittingService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointPressureTestService.dropTable());
    }
    db.execSQL(JointPressureTestService.createTable());
  
    if (dropReportData) {
      db.execSQL(JointIseriesService.dropTable());
    }
    db.execSQL(JointIseriesService.createTable());
    
    // The electrofusion specification table is reference data, so like the tables above it is
    // dropped and reseeded every time.
    db.execSQL(EfSpecificationService.dropTable());
    db.execSQL(EfSpecificationService.createTable());
    EfSpecificationService.initTable(db);
    
    if (dropReportData) {
      // The electrofusion joint tables keep their rows unless dropReportData is set, like the
      // other joint tables.
      db.execSQL(JointEfFittingService.dropTable());
    }
    db.execSQL(JointEfFittingService.createTable());
    
    if (dropReportData) {
      db.execSQL(JointEfTraceService.dropTable());
    }
    db.execSQL(JointEfTraceService.createTable());
    
    if (dropReportData) {
      db.execSQL(JointElectrofusionService.dropTable());
    }
    db.execSQL(JointElectrofusionService.createTable());
    
    if (dropReportData) {
      db.execSQL(JointEfWeldLogService.dropTable());
    }
    db.execSQL(JointEfWeldLogService.createTable());
    
    if (dropReportData) {
      db.execSQL(JointEfWeldDataPointService.dropTable());
    }
    db.execSQL(JointEfWeldDataPointService.createTable());
    
    // The two Asahi reference tables are rebuilt and seeded last, after all joint tables exist.
    db.execSQL(AsahiPipeMaterialService.dropTable());
    db.execSQL(AsahiPipeMaterialService.createTable());
    AsahiPipeMaterialService.initTable(db);
    
    db.execSQL(AsahiMasterService.dropTable());
    db.execSQL(AsahiMasterService.createTable());
    AsahiMasterService.initTable(db);
  }
  
  private void downgradeTables(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
  
  }
}
