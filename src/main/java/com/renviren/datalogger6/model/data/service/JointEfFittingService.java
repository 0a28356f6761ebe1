/*
 * Holds the SQL for creating and dropping the joint_ef_fitting table, plus the reads and writes on
 * it. Each row stores one fitting's sizes, barcode fields, electrical values and heat and cool
 * times, linked to a joint_report row by joint_id. Each method that touches the database opens it
 * through DatabaseManager, runs a single statement, closes it again and maps cursor rows to
 * JointEfFitting objects. upgradeTable makes no schema change at any version.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointEfFitting;

import java.util.ArrayList;
import java.util.List;

public class JointEfFittingService {
	
	private JointEfFitting fitting;	
	
	private static final String TAG = "JointEfFittingService";
	
	
	public JointEfFittingService(){
		fitting = new JointEfFitting();
	}

	/**
	 * voltage and resistance are declared Double, which SQLite maps to REAL affinity.
	 * scannedBarcode, heatSeconds and coolSeconds get INTEGER affinity, and the units, code and
	 * variation columns get TEXT.
	 */
	public static String createTable()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS joint_ef_fitting(");
		builder.append("_id INTEGER PRIMARY KEY,");
		builder.append("joint_id Integer,");
		builder.append("pipeSize Double,");
		builder.append("pipeUnits Text,");
		builder.append("outletSize Double,");
		builder.append("outletUnits Text,");
		builder.append("scannedBarcode Integer,");
		builder.append("barcode Text,");
		builder.append("manufacturerCode Text,");
		builder.append("accessoryTypeCode Text,");
		builder.append("temperatureTolerance Text,");
		builder.append("voltage Double,");
		builder.append("resistance Double,");
		builder.append("resistanceVariation Text,");
		builder.append("heatSeconds Integer,");
		builder.append("coolSeconds Integer,");
		builder.append("createTime Long ");
		builder.append(", FOREIGN KEY(joint_id) REFERENCES joint_report(_id)");
		builder.append(")");

		return builder.toString();		
	}
	
	public static String dropTable()
	{
		return "DROP TABLE IF EXISTS joint_ef_fitting";
	}


	public static int save(JointEfFitting fitting)
	{				
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();		
		// On a clash with an existing _id, the old row is deleted and the new one inserted. The
		// result is the new row id, or -1 on error, cast to int.
		int id = (int) sqLiteDatabase.insertWithOnConflict("joint_ef_fitting",null,fitting.getContentValues(),SQLiteDatabase.CONFLICT_REPLACE);												
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}
	
	public static int delete(Integer jointId)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		// Deletes all fittings of the joint and returns the count removed, zero when there were
		// none.
		int i = db.delete("joint_ef_fitting",
				"joint_id=?",
				new String[] { jointId.toString() });
		
		DatabaseManager.getInstance().closeDatabase();
		
	    return i;
	}
	
	
	public static List<JointEfFitting> listAll() {
		List <JointEfFitting> list = new ArrayList<JointEfFitting>();
		
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_fitting", null);
        if (c.moveToFirst()) {
            do {
            	list.add(new JointEfFitting(c));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
		return list;		
	}

	
	public static JointEfFitting findById(Integer id)
	{	
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

		
		JointEfFitting fitting = null;
		
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_fitting where _id = " + id, null);
        // _id is unique, so the loop runs at most once, and the method returns null when no row
        // has that id.
        if (c.moveToFirst()) {
            do {
            	fitting = new JointEfFitting(c);
            } while (c.moveToNext());
        }
	
        c.close();
        DatabaseManager.getInstance().closeDatabase();
		return fitting;		
	}

	public static JointEfFitting findByJointId(Integer jointId)
	{
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


		JointEfFitting fitting = null;

		// Several rows can share a joint_id, and the loop overwrites fitting on each one, so the
		// last row the cursor yields is returned. With no ORDER BY, SQLite decides which row that
		// is. Null means the joint has no fitting.
		Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_fitting where joint_id = " + jointId, null);
		if (c.moveToFirst()) {
			do {
				fitting = new JointEfFitting(c);
			} while (c.moveToNext());
		}

		c.close();
		DatabaseManager.getInstance().closeDatabase();
		return fitting;
	}
	
	public static String upgradeTable(int oldVersion, int newVersion, SQLiteDatabase db)
	{
		// Callers get an empty string whatever the versions, and db is not used.
		return "";
	}
}
