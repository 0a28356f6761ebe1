/*
 * Stores and reads joint report rows in the joint_report SQLite table through static methods.
 * Callers either pass an open SQLiteDatabase or let a method open the shared one from
 * DatabaseManager and close it after the query. getCursorAllIds differs: it leaves the database
 * open behind the cursor it returns. Id lists, the count and the cursor are filtered by the UGSI
 * mode read from AppPrefs. A single report is loaded first with every column and, if that yields
 * nothing, again without pressureData, so createTable, upgradeTable and getColumns must agree on
 * which columns exist.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.renviren.datalogger6.model.data.DBHelper;
import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.JointReport;
import com.renviren.datalogger6.util.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class JointReportService {

	@SuppressWarnings("unused")
	private static final String TAG = "JointReportService";

	private JointReport jointReport;

	public JointReportService() {
		jointReport = new JointReport();
	}

	/**
	 * Applies the schema changes for newVersion. Older versions return the single
	 * statement for the caller to run; newer ones are executed here and "" is returned.
	 */
	public static String upgradeTable(int oldVersion, int newVersion, SQLiteDatabase database) {
	    // sql stays empty for every target version whose statements run directly here, so only the
	    // first three steps hand work back to the caller.
	    String sql = "";
		
		// An equal or lower newVersion does nothing and returns the empty string.
		if (oldVersion < newVersion) {
		    try {
    	        // Each block matches one exact target version, so a single call applies only that
    	        // step: going from 8 to 9 adds only sensorCalibrationDate, and a version with no
    	        // block changes nothing.
    	        if (newVersion == 7) {
    	            sql = "ALTER TABLE joint_report ADD COLUMN computerSerialNumber text";
    	        }
    	        
                if (newVersion == 9) {
                    sql = "ALTER TABLE joint_report ADD COLUMN sensorCalibrationDate text";
                }

                if (newVersion == 10) {
                    sql = "ALTER TABLE joint_report ADD COLUMN abortFlag Integer";
                }

                // From this step on the statements are executed on the given database instead of
                // being returned, so sql stays empty for them.
                if (newVersion == 22) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN guid Text");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN jmFirstSent Long  DEFAULT 0");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN jmLastAttempt Long  DEFAULT 0");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN jmLastSent Long  DEFAULT 0");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN resendJmFlag Integer");
                }

                if (newVersion == 23) {

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN facingPressurePsi Integer");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN ambientPipeTempF Integer");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN finalPipeTempF Integer");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN weatherConditions text");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN intermediateFusionFlag Integer");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN debeadRequiredFlag Integer");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN jobsiteName text");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN projectNumber Integer");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN pullNumber Integer");

                    database.execSQL("ALTER TABLE joint_report ADD COLUMN shiftStartTime Long");
                    

                }



                if (newVersion == 31) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN fusionSpecDesc Text");
                    
                }

                
                if (newVersion == 32) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN shelterType Text");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN inDitchKitFlag Integer");
                }
                
                
             
                if (newVersion == 35) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN processType Text");
                    
                    // Backfills every row that existed before this step as FUSION; rows inserted
                    // later get processType only from the values they are saved with.
                    database.execSQL("update joint_report set processType = 'FUSION'");
                }
                
                
                
             
                if (newVersion == 38) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN tieInFlag Integer");
                }
                
             
                // Both 39 and 40 run this block, and ALTER TABLE ADD COLUMN fails on a name that
                // already exists, so each group is guarded by an existence check. Only the first
                // column of each group is checked, so a group is treated as added all together or
                // not at all.
                if (newVersion == 39 || newVersion == 40) {
                    if  (!(doesFieldExist(database, "joint_report", "weldName"))) {
                        database.execSQL("ALTER TABLE joint_report ADD COLUMN weldName Text");
                    
                        database.execSQL("ALTER TABLE joint_report ADD COLUMN procedureName Text");
                    
                        database.execSQL("ALTER TABLE joint_report ADD COLUMN variationName Text");
                    
                        database.execSQL("ALTER TABLE joint_report ADD COLUMN areaName Text");
                    }
                    
                    if  (!(doesFieldExist(database, "joint_report", "beadStartTime"))) {
                        database.execSQL("ALTER TABLE joint_report ADD COLUMN beadStartTime Long");

                        database.execSQL("ALTER TABLE joint_report ADD COLUMN soakStartTime Long");
                        
                        database.execSQL("ALTER TABLE joint_report ADD COLUMN fuseStartTime Long");
                        
                        database.execSQL("ALTER TABLE joint_report ADD COLUMN coolStartTime Long");
                    }
                }
             
                
                if (newVersion == 42) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN piggedFlag Integer");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN shavingsFlag Integer");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN alignmentFlag Integer");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN pyrometerSerial Text");
                }

                if (newVersion == 43) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN verifyReqdFlag Integer");
                    
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN verifiedFlag Integer");
                }   

                if (newVersion == 44) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN checklistFlag Integer");
                }   


                if (newVersion == 46) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN shiftCloseStartTime Long");
                }   
                
                // These targets are DBHelper constants rather than literals but follow the same
                // exact-match rule as the numbered steps.
                if (newVersion == DBHelper.DUMMY_JOINT_VERSION) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN dummyJointFlag Integer");
                }  
                
                if (newVersion == DBHelper.SHIFTEND_VERSION) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN shiftEndTime Long");
                }  
                
                if (newVersion == DBHelper.REDUCED_COOLING_VERSION) {
                    database.execSQL("ALTER TABLE joint_report ADD COLUMN reducedCoolingFlag Integer");
                }    

		    } catch (SQLException e) {
		        // A failing statement skips the rest of this step's statements, those already
		        // executed are not undone in this method, and the method still returns sql.
		        e.printStackTrace();
		    }
		}
		
		return sql;
	}

    private static boolean doesFieldExist(SQLiteDatabase database, String table, String fieldName) {
        boolean result      = false;
        String query        = "PRAGMA table_info(" + table + ")";
        Cursor cursor       = database.rawQuery(query, null);
        cursor.moveToFirst();
        do {
            // column 1 of table_info is the column name
            String currentColumn = cursor.getString(1);
            if (currentColumn.equals(fieldName)) {
                result = true;
                break;
            }
        } while (cursor.moveToNext());
        // The cursor is closed whether the loop ended by a match or by running past the last row.
        cursor.close();
        return result;
    }

	
	
	/**
	 * Uses the shared database and pairs its openDatabase with one closeDatabase around the
	 * insert.
	 */
	public static int save(JointReport jointReport) {
	    DatabaseManager dbm =  DatabaseManager.getInstance();
	    SQLiteDatabase db = dbm.openDatabase();
	    int result = save(jointReport, db);
	    DatabaseManager.getInstance().closeDatabase();
	    return result;
	}

	public static int save(JointReport jointReport, SQLiteDatabase aDb) {
	    // With CONFLICT_REPLACE, if the content values carry an _id that already exists, SQLite
	    // deletes the old row and inserts the new one, so this call both inserts and updates.
	    // insertWithOnConflict returns the row id, or -1 on error, which is narrowed to int here.
	    long id =  aDb.insertWithOnConflict("joint_report", null, jointReport.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        return (int) id;
	}

	public static int delete(Integer id, boolean cascadeToJoints) {
	    DatabaseManager dbm =  DatabaseManager.getInstance();
	    SQLiteDatabase db = dbm.openDatabase();
		int recordsDeleted = db.delete("joint_report", "_id=?", new String [] {id.toString()});
		// The database is closed before the cascade because each child service is called with only
		// the id.
		DatabaseManager.getInstance().closeDatabase();
		
    	// The cascade runs only when a joint_report row was actually removed; deleting an unknown
    	// id returns 0 and leaves every child table untouched.
    	if (cascadeToJoints && recordsDeleted > 0) {

    	    // One try wraps the whole cascade: an exception from any service is printed and the
    	    // services after it are skipped, while the joint_report row stays deleted.
    	    try {
        		JointSetupPhotoService.delete(id);
        	    JointCompletionPhotoService.delete(id);
    			JointPipeSizeService.delete(id);
    			JointSecondaryPipeSizeService.delete(id);
    			JointInnerPipeSizeService.delete(id);
    			JointMachineService.delete(id);
    			JointFittingService.delete(id);
    			JointNoteService.delete(id);
    			JointOperatorService.delete(id);
    			JointCoordinateService.delete(id);
    			JointReportLogService.delete(id);
    			
    			JointEfFittingService.delete(id);
    			JointEfTraceService.delete(id); 
    			JointElectrofusionService.delete(id);
    			JointIseriesService.delete(id);
    			JointPressureTestService.delete(id);
    			
    	    } catch (Exception e) {
                e.printStackTrace();
            }
    	    
    	}
		
		// Because _id is the primary key this is 1 when the row was removed and 0 otherwise.
		return recordsDeleted;
	}
	

	public static Cursor getCursorAllIds() {
	    // In UGSI mode only rows whose fusionSpecification is 'UGSI' are selected; otherwise every
	    // other row is. A comparison with NULL is never true in SQL, so rows with a NULL
	    // fusionSpecification appear in neither mode.
	    String ugsiDiff = " = ";
	    if (!AppPrefs.isUgsiMode(false)) {
	        ugsiDiff = " != ";
	    }
	    
		DatabaseManager dbm =  DatabaseManager.getInstance();
		SQLiteDatabase db = dbm.openDatabase();
	    // Newest first by createTime; this order fixes the cursor positions that
	    // findPositionInCursor reports.
	    String query = " SELECT _id from joint_report where fusionSpecification" + ugsiDiff + "'UGSI'" + " order by createTime desc";
		// No closeDatabase here because the returned cursor still reads from this database; the
		// caller owns the cursor and must close it.
		return db.rawQuery(query, null);
	}

	/**
	 * @param jcs Cursor in getCursorAllIds format
	 * @param aId one of the id values in the cursor
	 * @return 0-based position of the id, or null if not found
	 */
	public static Integer findPositionInCursor(Cursor jcs, Integer aId) {
		// Linear scan from the first row that moves the given cursor. For ids 42, 17, 5 a search
		// for 5 returns 2. An empty cursor returns null at once, and an id not found returns null
		// with the cursor past the last row.
		if (jcs.moveToFirst()) {
			do {
				// The int is boxed so it can be compared by value with the Integer argument; a
				// null aId never equals it, so the result is null.
				if (Integer.valueOf(jcs.getInt(0)).equals(aId)) {
					return jcs.getPosition();
				}
			} while (jcs.moveToNext());
		}
		return null;
	}

	
	public static long countAll() {
	    String ugsiDiff = " = ";
	    if (!AppPrefs.isUgsiMode(false)) {
	        ugsiDiff = " != ";
	    }

	    String whereClause  = "fusionSpecification" + ugsiDiff + "'UGSI'";

		DatabaseManager dbm =  DatabaseManager.getInstance();
		SQLiteDatabase db = dbm.openDatabase();
	    // queryNumEntries counts the rows matching the same UGSI filter that listAllIds and
	    // getCursorAllIds use.
	    long count = DatabaseUtils.queryNumEntries(db, "joint_report", whereClause);
	    DatabaseManager.getInstance().closeDatabase();
	    
	    return count;
	}
	
	/**
	 * 
	 * @return a List with the joint ids matching the current UGSI mode, or an empty list
	 */
	public static List<Integer> listAllIds() {
		// Passing null makes the overload open and close the shared database itself.
		return listAllIds(null);
	}
	
	/**
	 * @param db - database to use, or null to open the shared one
	 * @return a List with the joint ids matching the current UGSI mode, or an empty list
	 */
	public static List<Integer> listAllIds(SQLiteDatabase db) {
	    String ugsiDiff = " = ";
	    if (!AppPrefs.isUgsiMode(false)) {
	        ugsiDiff = " != ";
	    }
	    
		// No ORDER BY, unlike getCursorAllIds, so the list order is whatever SQLite returns.
		String query = " SELECT _id from joint_report" + " where fusionSpecification" + ugsiDiff + "'UGSI'";
		
		// Null means getIdList opens and closes the shared database; a given database is used and
		// left open for the caller.
		if (db == null) {
		    return getIdList(query);
		} else {
		    return getIdList(query, db);
		}
	}

	/**
	 * 
	 * @return a List with reports ids in the datalogger DB or an empty list
	 */
	public static List<Integer> listUnsentReportIds() {
	      
	    // Cutoff is one minute before now: with now at 1,000,000 ms it is 940,000, so a report
	    // last attempted at 950,000 is held back, while one last attempted at 930,000 is listed
	    // again.
	    double oldestTimeAcceptable = (Calendar.getInstance().getTimeInMillis() - (1 * 60 * 1000));
	    
	    String ugsiDiff = " = ";
	    if (!AppPrefs.isUgsiMode(false)) {
	        ugsiDiff = " != ";
	    }
	    
	    // A report qualifies when its first or last vault send time is 0 or less, or its resend
	    // flag is set. It must also have never been attempted or have its last attempt before the
	    // cutoff, and it must match the current UGSI filter.
	    String sql = " SELECT _id from joint_report where (vaultFirstSent <= 0 or vaultLastSent <= 0 or resendVaultFlag > 0 ) and (vaultLastAttempt <= 0  or vaultLastAttempt < " + oldestTimeAcceptable + " ) and (" + "fusionSpecification" +  ugsiDiff + "'UGSI'" + " )";
	    return getIdList(sql);
	}
	
	
	/**
	 * 
	 * @param id report id
	 * @return a completed JointReport from the DatabaseManager or null if not found
	 */
	public static JointReport findById(Integer id) {
		// Null makes the lookup use the shared database, opened and closed inside getJointReport.
		return findById(id, null);
	}
	
	
	public static JointReport findById(Integer id, SQLiteDatabase aDb) {
		// try with full query and if it fails select all fields but not pressureData
		String query = " SELECT * from joint_report where _id = " + id;
		JointReport aReport;
		if (aDb == null) {
		    aReport = getJointReport(query, false);
		} else {
		    aReport = getJointReport(query, false, aDb);
		}

		// A null result comes both from no matching row and from an exception during the full
		// read, which getJointReport catches. The second pass repeats the lookup without
		// pressureData, so an unknown id runs both queries and still returns null.
		if (aReport == null) {
			query = " SELECT " + getColumns(true) + " from joint_report where _id = " + id;
            if (aDb == null) {
                aReport = getJointReport(query, true);
            } else {
                aReport = getJointReport(query, true, aDb);
            }
		}

		return aReport;
	}

	
	public static JointReport findByVaultId(Integer id) {
        // Same two-pass read as findById, but always through the shared database.
        String query = " SELECT * from joint_report where vaultId = " + id;
        JointReport aReport = getJointReport(query, false);

        if (aReport == null) {
            query = " SELECT " + getColumns(true) + " from joint_report where vaultId = " + id;
            aReport = getJointReport(query, true);
        }

        return aReport;
    }

	
	public static JointReport findByGuid(String id) {
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a
        // guid containing an apostrophe cannot end the literal. String.valueOf turns a null id
        // into the text "null", which is then searched for as a guid.
        String query = " SELECT * from joint_report where guid = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        JointReport aReport = getJointReport(query, false);

        if (aReport == null) {
            query = " SELECT " + getColumns(true) + " from joint_report where guid = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));
            aReport = getJointReport(query, true);
        }

        return aReport;
    }

	
	/**
	 * 
	 * @return the sql fields list for the JointReports table
	 */
	private static String getColumns(boolean isLiteQuery) {

		// Columns are listed by name so the lite read can leave out pressureData. Every name must
		// exist in the table or the query throws and getJointReport returns null, so a column
		// added in createTable and upgradeTable must also be added here to be read.
		String sql = "_id,"
                     + "absoluteMaxPressurePsi,"
                     + "dragPressure,"
                     + "dragPressureUnit,"
                     + "elapsedTimeSeconds,"
                     + "fileName,"
                     + "firmwareVersion,"
                     + "fusionSpecification,"
                     + "fusionType,"
                     + "ifpBeadPressure,"
                     + "ifpCoolPressure,"
                     + "ifpFusePressure,"
                     + "ifpSoakPressure,"
                     + "jobName,"
                     + "jointLanguage,"
                     + "jointNumber,"
                     + "localTimeZone,"
                     + "machineId,"
                     + "machineModel,"
                     + "machineDescription,"
                     + "carriageSerial,"
                     + "vehicleSerial,"
                     + "maxBeadPressurePSI,"
                     + "maxCoolPressurePSI,"
                     + "maxFusePressurePSI,"
                     + "maxSoakPressurePSI,"
                     + "minBeadPressurePSI,"
                     + "minCoolPressurePSI,"
                     + "minFusePressurePSI,"
                     + "minSoakPressurePSI,"
                     + "miterAngle,"
                     + "miterFirstWyeJoint,"
                     + "numberOfPlotPoints,"
                     + "operatorName,"
                     + "operatorIdNumber,"
                     + "operatorIdIssuer,"
                     + "pipeArea,"
                     + "pipeAreaUnit,"
                     + "pistonArea,"
                     + "pistonAreaUnit,";
        // Only the full form includes pressureData; the same isLiteQuery flag is later handed to
        // the JointReport constructor.
        if (!isLiteQuery) {
		    sql = sql + "pressureData,";
		}
		// The last entry has no trailing comma because the string is placed directly before "
		// from" in the query.
		sql = sql + "pressureUnit,"
                  + "recBeadPressure,"
                  + "recBeadSize,"
                  + "recCoolPressure,"
                  + "recCoolTime,"
                  + "recFusePressure,"
                  + "recFuseTime,"
                  + "recHeaterTemp,"
                  + "recHeaterTempUnit,"
                  + "recOpenCloseTime,"
                  + "recSoakPressure,"
                  + "recSoakTime,"
                  + "sensorEnabled,"
                  + "sensorSerialNumber,"
                  + "sensorCalibrationDate,"
                  + "computerSerialNumber,"
                  + "softwareProductName,"
                  + "softwareVersion,"
                  + "numHeaterTemperatures,"
                  + "tempA1,"
                  + "tempA2,"
                  + "tempA3,"
                  + "tempA4,"
                  + "tempB1,"
                  + "tempB2,"
                  + "tempB3,"
                  + "tempB4,"
                  + "vaultFirstSent,"
                  + "vaultId,"
                  + "vaultLastAttempt,"
                  + "vaultLastSent,"
                  + "resendVaultFlag,"
                  + "ambientTempF,"
                  + "abortFlag,"
                  + "guid,"
                  + "jmFirstSent,"
                  + "jmLastAttempt,"
                  + "jmLastSent,"
                  + "resendJmFlag,"
    
                  + "facingPressurePsi,"
                  + "ambientPipeTempF,"
                  + "finalPipeTempF,"
                  + "weatherConditions,"
                  + "intermediateFusionFlag,"
                  + "debeadRequiredFlag,"
                  + "jobsiteName,"
                  + "projectNumber,"
                  + "pullNumber,"
                  + "shiftStartTime,"
                
                  + "fusionSpecDesc,"
                  
                  + "shelterType,"
                  + "inDitchKitFlag,"
                
                  + "tieInFlag,"
                
                  + "processType,"
                  
                  + "weldName,"
                  + "procedureName,"
                  + "variationName,"
                  + "areaName,"
                  + "beadStartTime,"
                  + "soakStartTime,"
                  + "fuseStartTime,"
                  + "coolStartTime,"
                
                  + "checklistFlag,"
                  
                  + "piggedFlag,"
                  + "shavingsFlag,"
                  + "alignmentFlag,"
                
                  + "pyrometerSerial,"
                
                  + "verifyReqdFlag,"
                  + "verifiedFlag,"
                
                  + "shiftCloseStartTime,"
                
                  + "shiftEndTime,"
                  + "dummyJointFlag,"
                  + "reducedCoolingFlag,"
                
                  + "createTime";

		return sql;
	}

	/**
	 * @param query
	 * @param isLiteQuery
	 * @return a JointReport completed with the data or null if nothing found
	 */
    private static JointReport getJointReport(String query, boolean isLiteQuery) {
        // Opens the shared database for one read and closes it once the report is built or the
        // read fails.
        DatabaseManager dbm =  DatabaseManager.getInstance();
        SQLiteDatabase db =   dbm.openDatabase();
        JointReport aReport = getJointReport(query, isLiteQuery, db);
        DatabaseManager.getInstance().closeDatabase();
        
        return aReport;
    }

	/**
	 * @param query
	 * @param isLiteQuery
	 * @param db
	 * @return a JointReport completed with the data or null if nothing found
	 */
	private static JointReport getJointReport(String query, boolean isLiteQuery, SQLiteDatabase db) {
		JointReport aReport = null;
	    Cursor c = null;
	    SQLiteCursor sqLiteCursor = null;
	    
        try {
        
            // The CursorWindow size constructor exists only from Android P. 1024 * 1024 * 6 is
            // 6,291,456 bytes, and the window is set before getCount fills it, so a row with large
            // pressureData is read into that window. Older versions use the cursor's default
            // window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // larger cursor window so rows with big pressureData fit
                CursorWindow cw = new CursorWindow(null, 1024 * 1024 * 6);
                sqLiteCursor = (SQLiteCursor) db.rawQuery(query, null);
                sqLiteCursor.setWindow(cw);

                if (sqLiteCursor != null && sqLiteCursor.getCount() > 0) {
                    if (sqLiteCursor.moveToFirst()) {
                        do {
                            // Each row overwrites aReport, so the last row read is returned;
                            // lookups by _id match at most one row.
                            aReport = new JointReport(sqLiteCursor, isLiteQuery);
                        } while (sqLiteCursor.moveToNext());
                    }
                }
            } else {
                c = db.rawQuery(query, null);
                
                if (c != null && c.getCount() > 0) {

                    if (c.moveToFirst()) {
                        do {
                            aReport = new JointReport(c, isLiteQuery);
                        } while (c.moveToNext());
                    }
                }                
            }
            
        } catch (Exception e) {
            // The exception is only printed; the method then returns whatever report was built so
            // far, or null if none was.
            e.printStackTrace();
        } finally {

            // The finally block closes whichever cursor was opened; for a given SDK branch only
            // one of the two is non-null.
            if (c != null) {
                c.close();
            }

            if (sqLiteCursor != null) {
                sqLiteCursor.close();
            }
        }

        return aReport;
	}
	
	
	/**
	 * @param query
	 * @return a list of Integer read from the Cursor
	 */
	private static List<Integer> getIdList(String query) {
		// Opens the shared database for one id query and closes it after the list is built.
		DatabaseManager dbm =  DatabaseManager.getInstance();
		SQLiteDatabase db =   dbm.openDatabase();
		List<Integer> idList = getIdList(query, db);
        DatabaseManager.getInstance().closeDatabase();
        return idList;
	}
		
	/**
	 * Reads column 0 of each row as an id. An empty result gives an empty list, and the database
	 * passed in is left open.
	 */
	private static List<Integer> getIdList(String query, SQLiteDatabase db) {
        List<Integer> idList = new ArrayList<Integer>();
        Cursor c = null;
        
        try {
            // If the query throws, c stays null and an empty list is returned.
            c = db.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (c != null && c.getCount() > 0) {

            try {
                if (c.moveToFirst()) {
                    do {
                        try {
                            // A row whose value cannot be read is printed and skipped, so the list
                            // holds only the ids read without error.
                            idList.add(Integer.valueOf(c.getInt(0)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
            }

            // The cursor is closed in both branches, whether or not it had rows.
            c.close();
        } else if (c != null) {
            c.close();
        }

        return idList;
    }
	
	
	public static String createTable() {
	    // IF NOT EXISTS makes this a no-op on an existing table and it adds no missing columns;
	    // upgradeTable must add them there. Its columns must match upgradeTable so fresh and
	    // upgraded tables hold the same set, though ADD COLUMN appends, so column order can
	    // differ.
	    return "CREATE TABLE IF NOT EXISTS " + "joint_report" 
		+ "(" 
		+ "_id INTEGER PRIMARY KEY," 
		+ "absoluteMaxPressurePsi Integer ,"
		+ "dragPressure Double  ," 
		+ "dragPressureUnit Text  ," 
		+ "elapsedTimeSeconds Double  ," 
		+ "fileName Text  ," 
		+ "firmwareVersion Text  ," 
		+ "fusionSpecification Text  ," 
		+ "fusionType Text  ," 
		+ "ifpBeadPressure Double  ," 
		+ "ifpCoolPressure Double  ," 
		+ "ifpFusePressure Double  ," 
		+ "ifpSoakPressure Double  ," 
		+ "jobName Text  ," 
		+ "jointLanguage Text  ," 
		+ "jointNumber Integer ," 
		+ "localTimeZone Text  ,"
		+ "machineId Text  ," 
		+ "machineModel Text  ," 
		+ "machineDescription Text  ," 
		+ "carriageSerial Text  ,"
		+ "vehicleSerial Text  ,"
		+ "maxBeadPressurePSI Integer ,"
		+ "maxCoolPressurePSI Integer ,"
		+ "maxFusePressurePSI Integer ,"
		+ "maxSoakPressurePSI Integer ,"
		+ "minBeadPressurePSI Integer ,"
		+ "minCoolPressurePSI Integer ,"
		+ "minFusePressurePSI Integer ,"
		+ "minSoakPressurePSI Integer ,"
		+ "miterAngle Double  ,"
		+ "miterFirstWyeJoint Boolean ,"
		+ "numberOfPlotPoints Integer ,"
		+ "operatorName Text  ,"
		+ "operatorIdNumber Text  ,"
		+ "operatorIdIssuer Text  ,"
		+ "pipeArea Double  ,"
		+ "pipeAreaUnit Text  ,"
		+ "pistonArea Double  ,"
		+ "pistonAreaUnit Text  ,"
		+ "pressureData Text  ,"
		+ "pressureUnit Text  ,"
		+ "recBeadPressure Double  ,"
		+ "recBeadSize Text  ,"
		+ "recCoolPressure Double  ,"
		+ "recCoolTime Integer ," 
		+ "recFusePressure Double  ,"
		+ "recFuseTime Integer ," 
		+ "recHeaterTemp Text  ,"
		+ "recHeaterTempUnit Text  ,"
		+ "recOpenCloseTime Integer ,"
		+ "recSoakPressure Double  ,"
		+ "recSoakTime Integer ,"
		+ "sensorEnabled Boolean ,"
		+ "sensorSerialNumber Text  ,"
		+ "sensorCalibrationDate Text  ,"
        + "computerSerialNumber Text  ,"
		+ "softwareProductName Text  ,"
		+ "softwareVersion Text  ,"
        + "numHeaterTemperatures Integer  ,"
        + "tempA1 Integer  ," 
        + "tempA2 Integer  ," 
        + "tempA3 Integer  ," 
        + "tempA4 Integer  ,"
        + "tempB1 Integer  ," 
        + "tempB2 Integer  ," 
        + "tempB3 Integer  ," 
        + "tempB4 Integer  ,"

        + "vaultFirstSent Long  DEFAULT 0," 
        + "vaultId Integer DEFAULT 0," 
        + "vaultLastAttempt Long  DEFAULT 0," 
        + "vaultLastSent Long  DEFAULT 0,"
        + "resendVaultFlag Integer  ,"
        
        + "ambientTempF Integer  ,"
        
        + "abortFlag Integer  ,"
        
        + "guid Text," 
        
        + "jmFirstSent Long  DEFAULT 0," 
        + "jmLastAttempt Long  DEFAULT 0," 
        + "jmLastSent Long  DEFAULT 0,"
        + "resendJmFlag Integer  ,"

        + "facingPressurePsi Integer  ,"
        + "ambientPipeTempF Integer  ,"
        + "finalPipeTempF Integer  ,"

        + "weatherConditions Text ,"
        + "intermediateFusionFlag Integer  ,"
        + "debeadRequiredFlag Integer  ,"

        + "jobsiteName Text  ,"
        + "projectNumber Integer ,"
        + "pullNumber Integer ,"
        + "shiftStartTime Long ,"

        + "fusionSpecDesc Text  ," 

        + "shelterType Text ,"
        + "inDitchKitFlag Integer  ,"

        + "tieInFlag Integer  ," 

        + "processType Text ,"
        
        + "weldName Text ,"
        + "procedureName Text ,"
        + "variationName Text ,"
        + "areaName Text ,"
        
        + "beadStartTime Long ,"
        + "soakStartTime Long ,"
        + "fuseStartTime Long ,"
        + "coolStartTime Long ,"
        
        + "checklistFlag Integer  ," 

        + "piggedFlag Integer  ,"
        + "shavingsFlag Integer  ,"
        + "alignmentFlag Integer  ,"        
        + "pyrometerSerial Text ,"
        
        + "verifyReqdFlag Integer  ,"
        + "verifiedFlag Integer  ,"
        
        + "shiftCloseStartTime Long ,"
        
		+ "createTime Long, dummyJointFlag Integer, shiftEndTime Long, reducedCoolingFlag Integer )";
	}

	
	public static String dropTable() {
		// IF EXISTS makes the statement succeed even when the table is absent.
		return "DROP TABLE IF EXISTS " + "joint_report";
	}


}
