/*
 * Defines the fusion_machine SQLite table, seeds it with fixed rows, and reads and writes rows as
 * FusionMachine objects. createTable and dropTable return SQL strings for the caller to execute,
 * and initTable then fills the new table. Every database access goes through the DatabaseManager
 * singleton, with each openDatabase matched by a closeDatabase. The list and lookup methods make
 * both calls themselves. The getCursor methods leave the database open, so their caller must close
 * the cursor and then call closeDatabase; findPositionInCursor walks such a cursor to turn a row
 * id into a row position.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.FusionMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Apart from save, every method is static and works on the shared DatabaseManager instance, so
 * callers can use them without creating a service object.
 */
public class FusionMachineService {
    private static final String TAG = FusionMachineService.class.getSimpleName();

    /**
     * Set once in the constructor; no method shown here reads it.
     */
    private FusionMachine fusionMachine;

    public FusionMachineService() {
        fusionMachine = new FusionMachine();
    }

    /**
     * Expects the fusion_machine table from createTable to exist without any of these _id values.
     * The plain inserts have no conflict clause, so running this twice hits the primary key on the
     * first row and execSQL throws. Columns a statement leaves out are stored as NULL because the
     * schema gives no defaults. For example, most machine rows set no sortSeq, and the row with
     * _id 1000 also has no tepa, cyl, minPipe or maxPipe.
     */
    public static void initTable(SQLiteDatabase db) {
        // Each statement names its columns explicitly, so the order inside the values list (name,
        // tepa, _id, cyl, minPipe, maxPipe) must follow that column list, not the table's column
        // order. The extra spaces before the numbers are only SQL whitespace.
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('28 HF',4.710, 1, 'hf'                   ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('28 LF',1.660, 2, 'lf'                   ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('28CU HF',4.710, 3, 'hf'                 ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('28CU LF',1.660, 4, 'lf'                 ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('412 HF',11.780, 5, 'hf'                 ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('412 MF',6.010, 6, 'mf'                  ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('412 LF',3.140, 7, 'lf'                  ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('618 HF',11.780, 8, 'hf'                 ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('618 MF',6.010, 9, 'mf'                  ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('618 LF',3.140, 10, 'lf'                 ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('824 HF',29.440, 11, 'hf'                ,218 ,630  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('824 MF',15.320, 12, 'mf'                ,218 ,630  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('824 LF',9.450, 13, 'lf'                 ,218 ,630  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('1236 HF',29.440, 14, 'hf'               ,320 ,915  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('1236 MF',15.320, 15, 'mf'               ,320 ,915  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('1236 LF',9.450, 16, 'lf'                ,320 ,915  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('1648 HF',31.420, 17, 'hf'               ,406 ,1220 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('1648 MF',14.140, 18, 'mf'               ,406 ,1220 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('2065 HF',31.420, 19, 'hf'               ,500 ,1652 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('DynaMc\u00AE 28 EP',1.660, 20, 'lf'          ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('DynaMc\u00AE 28 EP Vertical',1.660, 21, 'lf' ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('DynaMc\u00AE 28 HP',1.660, 22, 'lf'          ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('DynaMc\u00AE 250 EP',1.660, 23, 'lf'         ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('DynaMc\u00AE 250 HP',1.660, 24, 'lf'         ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('DynaMc\u00AE 412 EP',3.140, 25, 'lf'         ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('DynaMc\u00AE 412 HP',3.140, 26, 'lf'         ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 250 HF',4.710, 27, 'hf'       ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 250 LF',1.660, 28, 'lf'       ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 28 HF',4.710, 29, 'hf'        ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 28 LF',1.660, 30, 'lf'        ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 412 HF',11.780, 31, 'hf'      ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 412 MF',6.010, 32, 'mf'       ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 412 LF',3.140, 33, 'lf'       ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 500 MF',6.010, 34, 'mf'       ,160 ,510  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 618 HF',11.780, 35, 'hf'      ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 618 MF',6.010, 36, 'mf'       ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Pit Bull\u00AE 618 LF',3.140, 37, 'lf'       ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Rolling 28 HP',1.660, 38, 'lf'          ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Rolling 412 HP',3.140, 39, 'lf'         ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 250 HF',4.710, 40, 'hf'       ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 250 LF',1.660, 41, 'lf'       ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 250CU HF',4.710, 42, 'hf'     ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 250CU LF',1.660, 43, 'lf'     ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 28 HF',4.710, 44, 'hf'        ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 28 LF',1.660, 45, 'lf'        ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 28CU HF',4.710, 46, 'hf'      ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 28CU LF',1.660, 47, 'lf'      ,60  ,250  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 412 HF',11.780, 48, 'hf'      ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 412 MF',6.010, 49, 'mf'       ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 412 LF',3.140, 50, 'lf'       ,110 ,340  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 500 MF',6.010, 51, 'mf'       ,160 ,510  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 618 HF',11.780, 52, 'hf'      ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 618 MF',6.010, 53, 'mf'       ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 618 LF',3.140, 54, 'lf'       ,160 ,460  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 900 HF',29.440, 55, 'hf'      ,320 ,915  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 900 MF',15.320, 56, 'mf'      ,320 ,915  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 900 LF',9.450, 57, 'lf'       ,320 ,915  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('MegaMc\u00AE 1600mm MF',14.140, 58, 'mf'     ,500 ,1652 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('MegaMc\u00AE 1600mm HF',31.420, 59, 'hf'     ,500 ,1652 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('1236 AutoMegaMc\u00AE HF',15.320, 60, 'hf'   ,320 ,915  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('1236 AutoMegaMc\u00AE LF',6.770, 61, 'lf'    ,320 ,915  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Acrobat\u2122 160',0.90, 62, 'lf'         ,60  ,160 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Acrobat\u2122 180',0.90, 63, 'lf'         ,60  ,180 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Acrobat\u2122 250',0.90, 64, 'lf'         ,60  ,250 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Sidewinder\u00AE', 1.00, 65, 'lf'            ,32  ,2000  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 1200 HF',31.420, 66, 'hf'     ,406 ,1220  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 1200 MF',14.140, 67, 'mf'     ,406 ,1220  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 630 HF',29.440, 68, 'hf'      ,218 ,630  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 630 MF',15.320, 69, 'mf'      ,218 ,630  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('TracStar\u00AE 630 LF',9.450, 70, 'lf'       ,218 ,630  );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Polygon\u2122',1.00, 71, 'lf'         ,60  ,160 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Acrobat\u2122 630',1.87, 72, 'lf'         ,335  ,630 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Acrobat\u2122 250 HF',1.66, 73, 'hf'         ,60  ,250 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Acrobat\u2122 315',1.47, 74, 'lf'            ,200  ,315 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Acrobat\u2122 315 HF',3.14, 75, 'hf'         ,200  ,315 );");
        // This row sets a negative sortSeq, which moves it to the end of the sortSeq,machineName
        // ordering used by getCursorAll. SQLite sorts NULL before any number in ascending order,
        // so the rows with no sortSeq come first and are ordered by name, and then come -4, -3, -2
        // and finally this -1 row.
        db.execSQL("insert into fusion_machine (machineName,_id,sortSeq,machineType) values('Unlisted Machine', 1000, -1, 1);");
        // These rows store machineType 2 and a tepa of 0.0. Rows before this one set no
        // machineType, so it is NULL for them.
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('Pit Bull\u00AE 14',0.0, 76, 'lf'            ,32  ,122 ,2 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('Pit Bull\u00AE 26',0.0, 77, 'lf'            ,60  ,176 ,2 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('2LC',0.0, 78, 'lf'                     ,16  ,62  ,2 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('1LC',0.0, 79, 'lf'                     ,16  ,34  ,2 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('Mini-Mc\u00AE',0.0, 80, 'lf'                ,16  ,34  ,2 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('Spider\u2122 125',0.0, 81, 'lf'             ,63  ,125 ,2 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('Hornet\u2122',0.0, 82, 'lf'                 ,1   ,630 ,2 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('Hornet\u2122 XL',0.0, 83, 'lf'              ,1   ,630 ,2 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe,machineType) values('SmartFab\u2122 125',0.0, 84, 'lf'           ,20  ,125 ,2 );");
        // Only rows with machineType 4, namely _id 85 through 90, are returned by
        // getCursorAlliSeries and listAlliSeries.
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe, machineType) values('TracStar\u00AE 630i HF', 29.440, 85, 'hf', 218, 630, 4 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe, machineType) values('TracStar\u00AE 630i MF', 15.320, 86, 'mf', 218, 630, 4 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe, machineType) values('TracStar\u00AE 900i HF', 29.440, 87, 'hf', 320, 915, 4 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe, machineType) values('TracStar\u00AE 900i MF', 15.320, 88, 'mf', 320, 915, 4 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe, machineType) values('TracStar\u00AE 1200i HF', 31.420, 89, 'hf', 406, 1220, 4 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe, machineType) values('TracStar\u00AE 1200i MF', 14.140, 90, 'mf', 406, 1220, 4 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Polygon\u2122 HF',1.00, 91, 'hf'         ,60  ,180 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Polygon\u2122 LT',1.00, 92, 'lf'         ,20  ,120 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,cyl,minPipe,maxPipe) values('Acrobat\u2122 QuikFit\u2122',1.87, 100, 'lf'           ,355  ,630 );");
        // The last three rows set no cyl value. Their sortSeq values of -2, -3 and -4 place them
        // just before the _id 1000 row in sorted listings, with the most negative value first.
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,minPipe,maxPipe, sortSeq,machineType) values('Electrofusion Processor', 0.0, 1100, 1, 2000, -2, 3 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,minPipe,maxPipe, sortSeq,machineType) values('Highland Vortex', 0.0, 1101, 1, 410, -3, 5 );");
        db.execSQL("insert into fusion_machine (machineName,tepa,_id,minPipe,maxPipe, sortSeq,machineType) values('Highland Supercell', 0.0, 1102, 1, 410, -4, 5 );");
    }

    /**
     * Inserts the machine's content values, or replaces the row that already has the same key,
     * because of CONFLICT_REPLACE. The database is closed again before returning, so each call
     * leaves the open/close count balanced.
     */
    public int save(FusionMachine fusionMachine) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        long result = db.insertWithOnConflict("fusion_machine", null, fusionMachine.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        // insertWithOnConflict returns the new row id, or -1 if the insert failed. The long is
        // narrowed to int, so callers should check for -1 and not expect ids beyond the int range.
        return (int) result;
    }

    /**
     * Returns a live cursor over every row while the database is still open. The caller owns both
     * the cursor and the matching DatabaseManager closeDatabase call, as listAll shows.
     */
    public static Cursor getCursorAll() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // Rows with a NULL sortSeq sort first and are ordered by machineName. The negatively
        // sequenced rows follow, so positions in this cursor depend on this exact ORDER BY.
        return db.rawQuery(" SELECT * from fusion_machine order by sortSeq,machineName", null);
    }

    /**
     * Like getCursorAll but limited to machineType 4. The caller must close the cursor and then
     * close the database.
     */
    public static Cursor getCursorAlliSeries() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        return db.rawQuery(" SELECT * from fusion_machine where machineType = 4  order by sortSeq,machineName", null);
    }

    /**
     * Turns the machineType 4 cursor into a list. The deviceServiceDataLoggerModelId argument is
     * not read. The result is empty, not null, when no row matches.
     */
    public static List<FusionMachine> listAlliSeries(Integer deviceServiceDataLoggerModelId){
        Cursor cursor = FusionMachineService.getCursorAlliSeries();
        List<FusionMachine> fusionMachineList = new ArrayList<FusionMachine>();
        // moveToFirst returns false on an empty cursor, which skips the do-while. Without that
        // check the loop body would read from a cursor with no current row.
        if (cursor.moveToFirst()){
            do{
                FusionMachine fusionMachineItem = new FusionMachine(cursor);
                fusionMachineList.add(fusionMachineItem);

            }
            while (cursor.moveToNext());
        }
        // The cursor is closed before the database because getCursorAlliSeries left the database
        // open for it. This closeDatabase pairs with that openDatabase.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return fusionMachineList;
    }

    /**
     * Walks the given cursor from the first row and returns the 0-based position of the first row
     * whose id equals the argument. If no row matches, or the cursor is empty, it returns null.
     * The cursor is left on the matched row or past the last row, and it is not closed, so the
     * caller still owns it.
     */
    public static Integer findPositionInCursor(Cursor cursor, Integer deviceServiceDataLoggerModelId){
        if (cursor.moveToFirst()){
            do{
                FusionMachine fusionMachineItem = new FusionMachine(cursor);
                // Objects.equals does not throw on a null argument. It treats two nulls as equal,
                // so a null argument matches a row whose getId returns null.
                if (Objects.equals(fusionMachineItem.getId(), deviceServiceDataLoggerModelId))
                    return cursor.getPosition();
            }
            while (cursor.moveToNext());
        }
        // Callers must check for null before unboxing the result into an int position.
        return null;
    }

    /**
     * Same pattern as listAlliSeries but over every row, in the getCursorAll sort order. For
     * example, row 1000 ends up last in the list.
     */
    public static List<FusionMachine> listAll(){
        Cursor cursor = FusionMachineService.getCursorAll();
        List<FusionMachine> FusionMachineList = new ArrayList<FusionMachine>();
        if (cursor.moveToFirst()){
            do{
                FusionMachine fusionMachineItem = new FusionMachine(cursor);
                FusionMachineList.add(fusionMachineItem);

            }
            while (cursor.moveToNext());
        }
        // Closes the cursor and then balances the openDatabase call made inside getCursorAll.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return FusionMachineList;
    }

    /**
     * Opens and closes the database itself and returns null when no row has this _id.
     */
    public static FusionMachine findById(Integer id){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        FusionMachine fusionMachine = null;
        // The id is joined into the SQL text, not passed as a bound argument, so a null id
        // produces "_id = null", which matches nothing.
        Cursor cursor = db.rawQuery(" SELECT * from fusion_machine where _id = " + id, null);
        // _id is the INTEGER PRIMARY KEY, so at most one row can match. The loop therefore runs
        // zero or one times, and fusionMachine holds that row or stays null.
        if (cursor.moveToFirst()){
            do
            {
                fusionMachine = new FusionMachine(cursor);
            }
            while (cursor.moveToNext());
        }
        // Runs on both the found and not-found paths, so the database count stays balanced either
        // way.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return fusionMachine;
    }

    /**
     * Only builds the statement and runs nothing; the caller executes it before calling initTable.
     * IF NOT EXISTS makes a repeated run do nothing, but it will not change an existing table
     * whose columns differ.
     */
    public static String createTable(){
        // _id INTEGER PRIMARY KEY makes _id the SQLite row id. That is why the insert in save with
        // CONFLICT_REPLACE replaces a machine with the same _id instead of adding a second one.
        return "CREATE TABLE IF NOT EXISTS fusion_machine(_id INTEGER PRIMARY KEY,machineName Text  ,tepa Double , cyl Text , minPipe Integer , maxPipe Integer , sortSeq Integer , machineType Integer )";
    }

    /**
     * Returns the statement without running it. Executing it removes all rows, including the
     * seeded ones, so createTable and initTable must run again before any query here is used.
     */
    public static String dropTable(){
        return "DROP TABLE IF EXISTS fusion_machine";
    }
}
