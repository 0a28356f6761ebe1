/*
 * Creates, drops and queries the joint_ef_weldlog table. Each row is one weld's header record
 * (start times, device serial and type, operator, barcode, calibration status and position),
 * linked to a joint_report row by joint_id. Column names come from JointEfWeldLog constants,
 * keeping the SQL and the model in step. The save, find, list and one-argument delete methods each
 * open the database via DatabaseManager, run a statement and close it. The two-argument delete
 * leaves opening and closing to its caller, and upgradeTable changes nothing.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointEfWeldLog;

import java.util.ArrayList;
import java.util.List;

public class JointEfWeldLogService {
	
	private JointEfWeldLog jointEfWeldLog;	
	
	private static final String TAG = "JointEfWeldLogService";
	
	
	public JointEfWeldLogService(){
		jointEfWeldLog = new JointEfWeldLog();
	}

	public static String createTable()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS joint_ef_weldlog(");
		builder.append("_id INTEGER PRIMARY KEY,");
		builder.append("joint_id Integer,");

		// Even lat and lon are declared Text, so coordinates are kept as strings, while createTime
		// is a Long column with NUMERIC affinity.
		builder.append(JointEfWeldLog.col_welderReportedStartTime + " Text,");
		builder.append(JointEfWeldLog.col_customerNumber + " Text,");
		builder.append(JointEfWeldLog.col_startTime + " Text,");
		builder.append(JointEfWeldLog.col_expectedTime + " Text,");
		builder.append(JointEfWeldLog.col_timeZone + " Text,");
		builder.append(JointEfWeldLog.col_serial + " Text,");
		builder.append(JointEfWeldLog.col_deviceType + " Text,");
		builder.append(JointEfWeldLog.col_operatorId + " Text,");
		builder.append(JointEfWeldLog.col_barcode + " Text,");
		builder.append(JointEfWeldLog.col_calibrationStatus + " Text,");
		builder.append(JointEfWeldLog.col_lat + " Text,");
		builder.append(JointEfWeldLog.col_lon + " Text,");
		builder.append("createTime Long ");
		builder.append(", FOREIGN KEY(joint_id) REFERENCES joint_report(_id)");
		builder.append(")");

		return builder.toString();
	}
	
	public static String dropTable()
	{
		return "DROP TABLE IF EXISTS joint_ef_weldlog";
	}
	
	public static String upgradeTable(int oldVersion, int newVersion, SQLiteDatabase db)
	{
		return "";
	}
		
	public static int save(JointEfWeldLog jointEfWeldLog)
	{				
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();		
		// An existing row with the same _id is replaced instead of raising a constraint error. The
		// return is the row id, or -1 on failure.
		int id = (int) sqLiteDatabase.insertWithOnConflict("joint_ef_weldlog",null,jointEfWeldLog.getContentValues(),SQLiteDatabase.CONFLICT_REPLACE);

        DatabaseManager.getInstance().closeDatabase();
		
		return id;
	}
	
	public static int delete(Integer jointId)
	{	        
		SQLiteDatabase  db = DatabaseManager.getInstance().openDatabase();
		
		// Returns how many log rows were removed for the joint. A null jointId throws
		// NullPointerException.
		int i = db.delete("joint_ef_weldlog",
						"joint_id=?",
						new String[] { jointId.toString() });

        DatabaseManager.getInstance().closeDatabase();
		
	    return i;
	}

	// Uses the caller's open database and leaves it open.
	public static int delete(Integer jointId, SQLiteDatabase sqLiteDatabase)
	{
		// Returns how many rows were removed, zero if the joint had none.
		int i = sqLiteDatabase.delete("joint_ef_weldlog",
				"joint_id=?",
				new String[]{jointId.toString()});

		return i;
	}

	
	
	public static List<JointEfWeldLog> listAll() {
		List <JointEfWeldLog> list = new ArrayList<JointEfWeldLog>();
		
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_weldlog", null);
        if (c.moveToFirst()) {
            do {
            	list.add(new JointEfWeldLog(c));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
		return list;		
	}

		
	public static JointEfWeldLog findById(Integer id) 
	{			
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();		
		
		JointEfWeldLog jointEfWeldLog = null;
				
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_weldlog where _id = " + id, null);
        // At most one row can match the primary key, and null comes back when none does.
        if (c.moveToFirst()) {
            do {
            	jointEfWeldLog = new JointEfWeldLog(c);
            } while (c.moveToNext());
        }

 		c.close();
        DatabaseManager.getInstance().closeDatabase();
		return jointEfWeldLog;		
	}
	
	
	public static JointEfWeldLog findByJointId(Integer jointId) 
	{			
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();		
		
		JointEfWeldLog jointEfWeldLog = null;
				
        // Each matching row overwrites jointEfWeldLog, so when a joint has several logs the last
        // row the cursor yields is returned. With no ORDER BY, SQLite chooses that order. Null
        // means the joint has no log.
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_weldlog where joint_id = " + jointId, null);
        if (c.moveToFirst()) {
            do {
            	jointEfWeldLog = new JointEfWeldLog(c);
            } while (c.moveToNext());
        }
        
        c.close();
        DatabaseManager.getInstance().closeDatabase();
		return jointEfWeldLog;		
	}
}
