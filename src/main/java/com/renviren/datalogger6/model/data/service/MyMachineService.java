/*
 * Manages the my_machine table of saved fusion machines and the queries that split them by the
 * type of the fusion_machine row they point to. machineId holds a fusion_machine._id, and the join
 * queries use machineType 4 to separate the iSeries cursors from the others. The getCursor methods
 * leave both the cursor and the database open for the caller. The list methods wrap those cursors,
 * copy every row into a MyMachine, and then close the cursor and call closeDatabase.
 * findConnectedIseriesMachine ties this to a live connection: it maps the carriage model reported
 * through CbManager to a fusion machine id and picks the saved machine whose carriage serial
 * matches.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.genx.DuplicateIseriesMachineException;
import com.renviren.datalogger6.model.data.DBHelper;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.util.AppUtils;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyMachineService {
    private static final String TAG = MyMachineService.class.getSimpleName();
    private MyMachine myMachine;

    public MyMachineService() {
        myMachine = new MyMachine();
    }

    /**
     * The schema already holds every column that upgradeTable adds for later versions, so a new
     * database needs no ALTER steps.
     */
    public static String createTable(){
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS my_machine(");
        sql.append("_id INTEGER PRIMARY KEY,");
        sql.append("machineId Text  ,");
        sql.append("machineDescription Text  ,");
        sql.append("carriageSerial Text  ,");
        sql.append("vehicleSerial Text  ,");
        sql.append("manualName Text  ,");
        sql.append("image Blob ,");
        sql.append("machineIdNumber Text, ");
        sql.append("heatPlateIdNumber Text, ");
        sql.append("pyrometerIdNumber Text, ");
        sql.append("otherMachineFlag Integer  ,");
        sql.append("machineName Text  ,");
        sql.append("tepa Double , ");
        sql.append("machineType Integer , ");
        sql.append("rtdOffset Integer , ");
        sql.append("efSerialNumber Text,");
        sql.append("efCalDate Text,");
        sql.append("efMacAddress Text,");
        sql.append("createTime Long )");
        return sql.toString();
    }

    /**
     * Each block fires only when the target version exactly equals its number or DBHelper
     * constant. An upgrade to some other version adds nothing here.
     */
    public static String upgradeTable(int oldVersion, int newVersion, SQLiteDatabase db){
        String sql = "";
        if (oldVersion < newVersion) {
            try {
                if (newVersion == 11) {
                    // This statement is the only one returned to the caller instead of being run.
                    // Every other block calls db.execSQL and leaves sql empty.
                    sql = "ALTER TABLE my_machine ADD COLUMN manualName text";
                }
                if (newVersion == 23) {
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN machineIdNumber Text");
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN heatPlateIdNumber Text");
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN pyrometerIdNumber Text");
                }
                if (newVersion == DBHelper.UNLISTED_MACHINE_VERSION) {
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN otherMachineFlag Integer");
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN machineName Text");
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN tepa Double");
                }
                if (newVersion == DBHelper.MACHINE_TYPE_VERSION) {
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN machineType Integer");
                }
                if (newVersion == DBHelper.RTD_OFFSET_VERSION) {
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN rtdOffset Integer");
                }
                if (newVersion == 54) {
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN efSerialNumber Text");
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN efCalDate Text");
                }
                if (newVersion == 66) {
                    db.execSQL("ALTER TABLE my_machine ADD COLUMN efMacAddress Text");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sql;
    }

    public static String dropTable(){
        return "DROP TABLE IF EXISTS my_machine";
    }

    public static int save(MyMachine myMachine){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // With CONFLICT_REPLACE an existing _id is overwritten, so save both inserts and updates.
        // It returns the row id, or -1 if the insert fails.
        int res = (int)database.insertWithOnConflict("my_machine", null, myMachine.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    public static int delete(MyMachine machine){
        // A null machine, a null id, or an id of 0 or below returns 0 before the database is
        // opened.
        if (machine == null || machine.getId() == null || machine.getId() <= 0){
            return 0;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int res = database.delete("my_machine", "_id=?", new String[]{machine.getId().toString()});
        DatabaseManager.getInstance().closeDatabase();
        return res;
    }

    /**
     * Returns an open cursor sorted by machineDescription and leaves the database open. The caller
     * must close the cursor and call closeDatabase, as listAll does.
     */
    public static Cursor getCursorAll(){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from my_machine order by machineDescription";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;

    }

    public static Cursor getCursorAllNonIseries(){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The inner join drops saved machines that have no matching fusion_machine row. The IS
        // NULL test is needed because a null machineType makes != 4 evaluate to null, and without
        // it those machines would be dropped as well.
        String query = " SELECT my_machine.* from my_machine" +
                " INNER JOIN fusion_machine ON my_machine.machineId = fusion_machine._id" +
                " where fusion_machine.machineType is null  or fusion_machine.machineType != 4 " +
                " order by my_machine.machineDescription";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;

    }

    /**
     * Same join and ordering as the non-iSeries query, but keeps only fusion machines of type 4.
     * The caller still owns the open cursor and database.
     */
    public static Cursor getCursorAlliSeries(){
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT my_machine.* from my_machine" +
                " INNER JOIN fusion_machine ON my_machine.machineId = fusion_machine._id" +
                " where fusion_machine.machineType = 4 " +
                " order by my_machine.machineDescription";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    public static Cursor getCursorAlliSeries(Integer fusionMachineId){
        // A null, 0 or negative id falls back to all iSeries machines instead of filtering.
        if (fusionMachineId == null || fusionMachineId <= 0){
            return getCursorAlliSeries();
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT my_machine.* from my_machine" +
                " INNER JOIN fusion_machine ON my_machine.machineId = fusion_machine._id" +
                " where fusion_machine.machineType = 4 " +
                " and fusion_machine._id = " + fusionMachineId +
                " order by my_machine.machineDescription";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    /**
     * Walks the cursor from the first row, builds a MyMachine for each row and compares ids with
     * Objects.equals, so a null myMachineId matches a row whose id is null. It returns the 0-based
     * position of the first match, or null if none. The cursor is left on the match or past the
     * end, and it is not closed.
     */
    public static Integer findPositionInCursor(Cursor cursor, Integer myMachineId){
        Integer position = null;
        if (cursor.moveToFirst()) {
            do {
                MyMachine myMachine = new MyMachine(cursor);
                if(Objects.equals(myMachine.getId(), myMachineId)){
                    position = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }
        return position;
    }

    /**
     * Closes the cursor and then releases the database that getCursorAll left open.
     */
    public static List<MyMachine> listAll(){
        List<MyMachine> machines = new ArrayList<MyMachine>();
        Cursor cursor = getCursorAll();
        if (cursor.moveToFirst()) {
            do {
                machines.add(new MyMachine(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return machines;
    }

    public static List<MyMachine> listAllNonIseries(){
        List<MyMachine> machines = new ArrayList<MyMachine>();
        Cursor cursor = getCursorAllNonIseries();
        if (cursor.moveToFirst()) {
            do {
                machines.add(new MyMachine(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return machines;
    }

    public static List<MyMachine> listAlliSeries(){
        // Passing null takes the unfiltered branch of getCursorAlliSeries, so every type-4 machine
        // is returned.
        return listAlliSeries(null);
    }

    public static List<MyMachine> listAlliSeries(Integer fusionMachineId){
        List<MyMachine> machines = new ArrayList<MyMachine>();
        Cursor cursor = getCursorAlliSeries(fusionMachineId);
        if (cursor.moveToFirst()) {
            do {
                machines.add(new MyMachine(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return machines;
    }

    public static MyMachine findById(Integer id){
        MyMachine found = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // _id is the primary key, so at most one row is found. A null id matches nothing and the
        // method returns null.
        String query = " SELECT * from my_machine where _id = " + id;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                found = new MyMachine(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return found;
    }

    public static MyMachine findByMachineId(Integer machineId){
        MyMachine found = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // Several saved machines can share a machineId. The loop keeps overwriting found, so the
        // last row returned wins.
        String query = " SELECT * from my_machine where machineId = " + machineId;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                found = new MyMachine(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return found;
    }

    /**
     * Reads the MMI serial and carriage model code from the carriage state. The model code is
     * mapped to a fusion machine id, and when there is no mapping the method returns null without
     * querying. Otherwise it loads only the saved iSeries machines for that id.
     */
    public static MyMachine findConnectedIseriesMachine(CbManager cbManager) throws DuplicateIseriesMachineException{
        String mmiSerial = cbManager.getCarriageState().getMmiSerialno();
        MyMachine found = null;
        Integer iseriesMachineId = AppUtils.getMachineIdByCarriageModel(cbManager.getCarriageState().getCarriageModelCode());
        if(iseriesMachineId != null){
            List<MyMachine> iseriesMachines = listAlliSeries(iseriesMachineId);
            for (MyMachine machine : iseriesMachines) {
                if (machine != null && ScUtils.isNonBlank(machine.getCarriageSerial())) {//check for blank machine
                    // A null MMI serial can never match, so the method returns null. Machines
                    // whose machineId differs from the mapped id are ignored.
                    if (mmiSerial != null && iseriesMachineId.equals(machine.getMachineId())) {
                        if (mmiSerial.equals(machine.getCarriageSerial())) {
                            // The first serial match is kept and a second one throws. For example,
                            // two saved machines of the same model that both list carriage serial
                            // S, with an MMI serial of S, raise DuplicateIseriesMachineException
                            // instead of one being chosen.
                            if(found == null){
                                found = machine;
                            }else{
                                throw new DuplicateIseriesMachineException();
                            }
                        }
                    }
                }
            }
        }
        return found;
    }
}
