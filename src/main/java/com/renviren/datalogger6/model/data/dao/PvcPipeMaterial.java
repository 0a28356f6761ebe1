/*
 * Reuses PipeMaterial's columns, name checks and getContentValues, while its own TABLE constant
 * hides the parent's to name a separate table.
 */
package com.renviren.datalogger6.model.data.dao;

import android.database.Cursor;

public class PvcPipeMaterial extends PipeMaterial {

	public static final String TABLE = "pvc_pipe_material";
	
	public PvcPipeMaterial() {}
	public PvcPipeMaterial(Cursor cur) {
		setId(cur.getInt(cur.getColumnIndex(col_id)));
		setMaterialName(cur.getString(cur.getColumnIndex(col_materialName)));
	}
}
