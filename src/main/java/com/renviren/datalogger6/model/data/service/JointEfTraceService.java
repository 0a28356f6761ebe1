/*
 * Defines the joint_ef_trace table and provides save, delete and lookup on it. Each row records a
 * component's traceability data for one joint_report row: sizes, barcode fields, PE material
 * details, SDR and a set of f2897-prefixed fields. Each method that touches the database opens it
 * through DatabaseManager, runs one statement and closes it before returning. upgradeTable adds
 * productionBatch and productionSite, which createTable already includes, so new databases and
 * those upgraded to DBHelper.ISO12176_VERSION end up with the same columns.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DBHelper;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointEfTrace;

import java.util.ArrayList;
import java.util.List;

public class JointEfTraceService {
	
	private JointEfTrace trace;	
	
	private static final String TAG = "JointEfTraceService";
	
	
	public JointEfTraceService(){
		trace = new JointEfTrace();
	}

	/**
	 * The last two columns are also added by upgradeTable, so any change to them here has to be
	 * matched there.
	 */
	public static String createTable()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS joint_ef_trace(");
		builder.append("_id INTEGER PRIMARY KEY,");
		builder.append("joint_id Integer,");
		builder.append("pipeSize Double,");
		builder.append("pipeUnits Text,");
		builder.append("outletSize Double,");
		builder.append("outletUnits Text,");
		builder.append("scannedBarcode Integer,");
		builder.append("barcode Text,");
		builder.append("manufacturerCode Text,");
		builder.append("componentTypeCode Text,");
		builder.append("extraInfo1 Text,");
		builder.append("extraInfo2 Text,");
		builder.append("meltFlowRate Text,");
		builder.append("peCompound Text,");
		builder.append("peProductName Text,");
		builder.append("peProductSite Text,");
		builder.append("peCompany Text,");
		builder.append("materialTypeCode Text,");
		builder.append("peDesignationCode Text,");
		builder.append("sdrValue Integer,");
		builder.append("sdrString Text,");
		builder.append("f2897FittingTypeId Integer,");
		builder.append("f2897PipeWt Double,");
		builder.append("f2897PipeWtUnit Text,");
		builder.append("f2897OutletWt Double,");
		builder.append("f2897OutletWtUnit Text,");
		builder.append("f2897CompManufacturer Text,");
		builder.append("f2897MfgLotCode Text,");
		builder.append("f2897ProductionDate Text,");
		builder.append("f2897Material Text,");
		builder.append("f2897ComponentType Text,");
		builder.append("createTime Long,");
		builder.append("productionBatch Text,");
		builder.append("productionSite Text");
		builder.append(", FOREIGN KEY(joint_id) REFERENCES joint_report(_id)");
		builder.append(")");

		return builder.toString();		
	}
	
	public static String dropTable()
	{
		return "DROP TABLE IF EXISTS joint_ef_trace";
	}


	public static int save(JointEfTrace trace)
	{				
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();		
		// If the values carry an _id that already exists, SQLite replaces that row. The return is
		// the row id, or -1 on error, narrowed to int.
		int id = (int) sqLiteDatabase.insertWithOnConflict("joint_ef_trace",null,trace.getContentValues(),SQLiteDatabase.CONFLICT_REPLACE);
		DatabaseManager.getInstance().closeDatabase();

		return id;
	}
	
	public static int delete(Integer jointId)
	{
		SQLiteDatabase  db = DatabaseManager.getInstance().openDatabase();
		
		// Returns how many trace rows the joint lost, zero if it had none. A null jointId throws
		// NullPointerException.
		int i = db.delete("joint_ef_trace", 
					"joint_id=?",
					new String[] { jointId.toString() });
		
		DatabaseManager.getInstance().closeDatabase();
		
	    return i;
	}
	
	
	public static List<JointEfTrace> listAll() {
		List <JointEfTrace> list = new ArrayList<JointEfTrace>();
		
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_trace", null);
        if (c.moveToFirst()) {
            do {
            	list.add(new JointEfTrace(c));
            } while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
		return list;		
	}

	
	public static JointEfTrace findById(Integer id)
	{	
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

		
		JointEfTrace trace = null;
		
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_trace where _id = " + id, null);
        if (c.moveToFirst()) {
            do {
            	trace = new JointEfTrace(c);
            } while (c.moveToNext());
        }
	
        c.close();
        DatabaseManager.getInstance().closeDatabase();
		return trace;		
	}
	
	public static JointEfTrace findByJointId(Integer jointId)
	{	
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

		
		JointEfTrace trace = null;
		
        // When several traces share the joint_id, each loop pass replaces trace, so the last row
        // the cursor yields wins. With no ORDER BY, which row that is is left to SQLite.
        Cursor c = sqLiteDatabase.rawQuery(" SELECT * from joint_ef_trace where joint_id = " + jointId, null);
        if (c.moveToFirst()) {
            do {
            	trace = new JointEfTrace(c);            	
            } while (c.moveToNext());
        }
	
        c.close();
        DatabaseManager.getInstance().closeDatabase();
		return trace;		
	}	
	
	public static String upgradeTable(int oldVersion, int newVersion, SQLiteDatabase db )
	{
		// Nothing happens unless the version rises and newVersion equals DBHelper.ISO12176_VERSION
		// exactly. An upgrade that lands on any other version adds no columns.
		if(oldVersion < newVersion) {
			if (newVersion == DBHelper.ISO12176_VERSION) {

				// Both ALTERs share one try block. If the first throws, for example because
				// productionBatch already exists, the second is skipped and the exception is
				// dropped.
				try {
					db.execSQL("ALTER TABLE joint_ef_trace ADD COLUMN " +
							"productionBatch" + " Text");

					db.execSQL("ALTER TABLE joint_ef_trace ADD COLUMN " +
							"productionSite" + " Text");

				} catch (Exception e) {

				}

				// Every path returns an empty string, because the statements run directly on db
				// instead of being returned as SQL.
				return "";
			}
		}
		return "";
	}
}
