/*
 * Reads and writes the joint_machine table, whose rows link to joint_report rows through joint_id
 * and hold machine identifiers, serials, an image blob and related values. Static methods give the
 * create and drop SQL, add columns for schema versions 23, 28 and 29, and insert, delete, list and
 * fetch rows as JointMachine objects. Each data method opens the database through DatabaseManager
 * and closes it before it returns, closing any cursor first.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointMachine;

import java.util.ArrayList;
import java.util.List;

public class JointMachineService {

    private static final String TAG = JointMachineService.class.getSimpleName();

    private JointMachine machine = new JointMachine();

    /**
     * Alters exeDb in place and returns an empty string. It runs only when db is below dbV, and
     * then only the block matching dbV exactly. For example, db 27 with dbV 28 adds
     * otherMachineFlag, machineName and tepa, but not the version 23 or 29 columns.
     */
    public static String upgradeTable(int db, int dbV, SQLiteDatabase exeDb) {
        String sql = "";
        if(db < dbV)
        {
            // One try surrounds all the blocks. A SQLException, such as a duplicate column on a
            // table createTable already built with these columns, is printed, and the remaining
            // ALTERs of that call are skipped.
            try {
                if(dbV == 23) {
                    exeDb.execSQL("ALTER TABLE joint_machine ADD COLUMN " + "machineIdNumber Text");
                    exeDb.execSQL("ALTER TABLE joint_machine ADD COLUMN " + "heatPlateIdNumber Text");
                    exeDb.execSQL("ALTER TABLE joint_machine ADD COLUMN " + "pyrometerIdNumber Text");
                }

                if(dbV == 28) {
                    exeDb.execSQL("ALTER TABLE joint_machine ADD COLUMN " + "otherMachineFlag Integer");
                    exeDb.execSQL("ALTER TABLE joint_machine ADD COLUMN " + "machineName Text");
                    exeDb.execSQL("ALTER TABLE joint_machine ADD COLUMN " + "tepa Double");
                }

                if(dbV == 29) {
                    exeDb.execSQL("ALTER TABLE joint_machine ADD COLUMN " + "machineType Integer");
                }
            } catch ( SQLException e) { e.printStackTrace(); }
        }
        return sql;
    }

    /**
     * CONFLICT_REPLACE makes an insert whose _id already exists replace that row rather than fail.
     * The rowid is cast to int and is -1 if the insert fails.
     */
    public static int save(JointMachine machine)
    {
        int id = (int) DatabaseManager.getInstance().openDatabase()
                .insertWithOnConflict("joint_machine", null, machine.getContentValues(),
                        SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Deletes all machine rows for the joint and returns the count, 0 when there were none. A null
     * jointId throws on toString.
     */
    public static int delete(Integer jointId)
    {
        int result = DatabaseManager.getInstance().openDatabase().delete("joint_machine",
                "joint_id=?", new String[]{jointId.toString()});
        DatabaseManager.getInstance().closeDatabase();
        return result;
    }

    public static List<JointMachine> listAll()
    {
        List<JointMachine> machines = new ArrayList<JointMachine>();
        Cursor cursor = DatabaseManager.getInstance().openDatabase()
                .rawQuery(" SELECT * from joint_machine", null);


        // No rows makes moveToFirst false, which skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                machines.add(new JointMachine(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return machines;
    }

    /**
     * _id is the primary key, so at most one row is read. A null id becomes "_id = null", matches
     * nothing, and yields null.
     */
    public static JointMachine findById(Integer id)
    {
        JointMachine machine  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_machine"
                + " where _id = " + id ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                machine= new JointMachine(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return machine;
    }

    /**
     * If a joint has several machine rows, each pass overwrites machine and the last row the
     * cursor yields is returned. No rows gives null.
     */
    public static JointMachine findByJointId(Integer jointId)
    {
        JointMachine machine  = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String query = " SELECT * from joint_machine"
                + " where joint_id = " + jointId ;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                machine= new JointMachine(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return machine;
    }

    /**
     * Already contains the columns the 23, 28 and 29 upgrades add, so only tables from older
     * versions need upgradeTable.
     */
    public static String createTable() {
        return "CREATE TABLE IF NOT EXISTS joint_machine(" +
                "_id INTEGER PRIMARY KEY," +
                "joint_id INTEGER ," +
                "machineId INTEGER "+ " ," +
                "machineDescription Text "+ " ," +
                "carriageSerial Text "+ " ," +
                "vehicleSerial Text "+ " ," +
                "image Blob ,"+
                "machineIdNumber Text, " +
                "heatPlateIdNumber Text, " +
                "pyrometerIdNumber Text, " +
                "otherMachineFlag Integer "+ " ," +
                "machineName Text "+ " ," +
                "tepa Double , " +
                "machineType Integer, " +
                "createTime Long , " +
                "FOREIGN KEY(joint_id) REFERENCES joint_report(_id))";
    }


    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static String dropTable()
    {
        return "DROP TABLE IF EXISTS joint_machine";
    }


}
