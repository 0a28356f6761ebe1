/*
 * Stores a fixed list of pipe materials in the SQLite table asahi_material and reads them back as
 * AsahiPipeMaterial objects or as cursors. Every access opens the database through the shared
 * DatabaseManager. listAll, findById and findByName close their cursor and call closeDatabase
 * themselves, but both getCursorAll variants leave that to the caller. The filtered cursor and
 * findByName keep only materials that have asahi_master entries for the requested wall type,
 * optionally limited to a machine's pipe size range.
 */
package com.renviren.datalogger6.model.data.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renviren.datalogger6.model.data.DatabaseManager;
import com.renviren.datalogger6.model.data.dao.AsahiPipeMaterial;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AsahiPipeMaterialService {

	private AsahiPipeMaterial asahiPipeMaterial = new AsahiPipeMaterial();
	private static final String TAG = "AsahiPipeMaterialService";

	/**
	 * Returns the statement instead of running it; IF NOT EXISTS lets it run again on an existing
	 * table without error.
	 */
	public static String createTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS asahi_material(");
		builder.append("_id").append(" INTEGER PRIMARY KEY,");
		builder.append("productLine").append(" Text,");
		builder.append("materialName").append(" Text,");
		builder.append("wallType").append(" Integer");
		builder.append(")");

		return builder.toString();
	}

	public static String dropTable() {
		return "DROP TABLE IF EXISTS asahi_material";
	}

	/**
	 * Seeds ids 1 to 10 with wallType 0 and ids 11 to 19 with wallType 1. The _id values are
	 * explicit, so this must run only against an empty table, or the primary key would collide on
	 * the first insert.
	 */
	public static void initTable(SQLiteDatabase db) {
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 1 + ", " + "'Air-Pro®'" + ", " + "'Air-Pro® (PE)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 2 + ", " + "'Asahitec™ Solid Wall'" + ", " + "'Asahitec™ Solid Wall (PP-RCT)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 3 + ", " + "'Chem Proline®'" + ", " + "'Chem Proline® (PE)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 4 + ", " + "'Climatec™'" + ", " + "'Climatec™ (PP-RCT)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 5 + ", " + "'Proline® PRO150'" + ", " + "'Proline® PRO150 (PP)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 6 + ", " + "'Proline® PRO90'" + ", " + "'Proline® PRO90 (PP)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 7 + ", " + "'Proline® PRO45'" + ", " + "'Proline® PRO45 (PP)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 8 + ", " + "'Super Proline®'" + ", " + "'Super Proline® (PVDF)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 9 + ", " + "'Ultra Proline®'" + ", " + "'Ultra Proline® (ECTFE)'" + ", " + 0 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName, wallType) values( " + 10 + ", " + "'Watertec™'" + ", " + "'Watertec™ (PP-RCT)'" + ", " + 0 + ");");

		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 11 + ", " + "'Chem Prolok®'" + ", " + "'Chem Prolok® (PE)'" + ", " + 1 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 12 + ", " + "'Duo-Pro® PRO150X150'" + ", " + "'Duo-Pro® PRO150X150 (PP)'" + ", " + 1 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 13 + ", " + "'Duo-Pro® PRO150X45'" + ", " + "'Duo-Pro® PRO150X45 (PP)'" + ", " + 1 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 14 + ", " + "'Duo-Pro® PRO45X45'" + ", " + "'Duo-Pro® PRO45X45 (PP)'" + ", " + 1 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 15 + ", " + "'Duo-Pro® PVDFXPVDF'" + ", " + "'Duo-Pro® PVDFXPVDF (PVDF)'" + ", " + 1 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 16 + ", " + "'Fluidlok (IPS)'" + ", " + "'Fluidlok (IPS) (PE)'" + ", " + 1 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 17 + ", " + "'Poly-Flo® PE100RC'" + ", " + "'Poly-Flo® PE100RC (PE)'" + ", " + 1 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 18 + ", " + "'Poly-Flo® PPR'" + ", " + "'Poly-Flo® PPR (PP)'" + ", " + 1 + ");");
		db.execSQL("insert into asahi_material (_id,productLine,materialName,wallType) values( " + 19 + ", " + "'Duo-Pro® Halar®XHalar®'" + ", " + "'Duo-Pro® Halar®XHalar® (ECTFE)'" + ", " + 1 + ");");
	}

	/**
	 * CONFLICT_REPLACE means a row whose _id already exists is replaced rather than rejected. The
	 * returned row id is narrowed to int, and the database is closed again before returning.
	 */
	public int save(AsahiPipeMaterial obj) {
		final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int rowid = (int) db.insertWithOnConflict("asahi_material", null, obj.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

		DatabaseManager.getInstance().closeDatabase();
		return rowid;
	}

	/**
	 * Scans from the first row, building an object per row and comparing ids with Objects.equals,
	 * so a null id matches only a null id. For example, on the full getCursorAll cursor over the
	 * seeded rows, id 3 returns position 2. Returns null for an empty cursor or no match, and
	 * leaves the cursor moved to the match or past the end.
	 */
	public static Integer findPositionInCursor(Cursor cursor, Integer id) {
		if (cursor.moveToFirst()) {
			do {
				AsahiPipeMaterial asahi = new AsahiPipeMaterial(cursor);

				if (Objects.equals(asahi.getId(), id)) {
					return cursor.getPosition();
				}

			} while (cursor.moveToNext());

		}

		return null;
	}
	/**
	 * The caller must close the cursor and then call closeDatabase, as listAll does, to keep the
	 * DatabaseManager open and close calls paired.
	 */
	public static Cursor getCursorAll() {
		final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		return db.rawQuery(" SELECT * from asahi_material order by _id", null);
	}

	/**
	 * A material is returned only if at least one asahi_master row links to it by material_id with
	 * the given wallType. A null wallType becomes "wallType = null" in SQL, which is never true,
	 * so the cursor is empty.
	 */
	public static Cursor getCursorAll(FusionMachine machine, Integer wallType) {
		final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		StringBuilder sql = new StringBuilder();

		StringBuilder pipeWhere = new StringBuilder();

		// For example, a machine with min pipe 20 and max pipe 110 adds "and pipeSizeMM >= 20 and
		// pipeSizeMM <= 110" inside the EXISTS. With no machine, size is not checked.
		if (machine != null) {
			pipeWhere.append(" and pipeSizeMM >= ");
			pipeWhere.append(machine.getMinPipe());
			pipeWhere.append(" and pipeSizeMM <= ");
			pipeWhere.append(machine.getMaxPipe());

		}

		sql.append(" SELECT mat.* from asahi_material mat ");
		sql.append(" where exists (select 1 from asahi_master where mat._id = material_id" + pipeWhere.toString() + " and wallType = " + wallType + ")");
		sql.append(" order by mat._id");

		return db.rawQuery(sql.toString(), null);
	}

	/**
	 * Returns an empty list when the table has no rows; the order follows _id.
	 */
	public static List<AsahiPipeMaterial> listAll() {
		List<AsahiPipeMaterial> lst = new ArrayList<AsahiPipeMaterial>();

		Cursor cursor = getCursorAll();

		if (cursor.moveToFirst()) {
			do {
				lst.add(new AsahiPipeMaterial(cursor));

			} while (cursor.moveToNext());
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return lst;
	}

	/**
	 * _id is the primary key, so the loop sees at most one row. A missing id, or a null id that
	 * turns into "_id = null", returns null.
	 */
	public static AsahiPipeMaterial findById(Integer id) {

		final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(" SELECT * from asahi_material" + " where " + "_id" + " = " + id, null);
		AsahiPipeMaterial obj = null;

		if (cursor.moveToFirst()) {
			do {
				obj = new AsahiPipeMaterial(cursor);
			} while (cursor.moveToNext());
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		return obj;

	}

	/**
	 * A blank name returns null before the database is opened. If several rows matched, the loop
	 * would keep only the last one.
	 */
	public static AsahiPipeMaterial findByName(FusionMachine machine, String name, Integer wallType) {
		if (ScUtils.isBlank(name))
			return null;

		final SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The name is bound as a query argument, so quotes and symbols in material names need no
		// escaping; wallType is concatenated directly.
		Cursor cursor = db.rawQuery(" SELECT * from asahi_material" + " where " + "materialName" + " = ? and " + "wallType" + " = " + wallType, new String[]{name});
		AsahiPipeMaterial asahi = null;

		if (cursor.moveToFirst()) {
			do {
				asahi = new AsahiPipeMaterial(cursor);
			} while (cursor.moveToNext());
		}

		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		// Only return the material if it has matching master entries for this machine and wall type
		if (asahi == null || !ScUtils.isEmpty(AsahiMasterService.list(machine, wallType, asahi.getId(), null, null)))
			return asahi;

		return null;

	}
}
