/*
 * Maps a pipe_material row, holding an id and a name, to an object and back, and classifies the
 * material by its name. Each is... check compares materialName with one of the str fields using
 * exact, case-sensitive equals, and returns false when the name is null. isPvcPipeMaterial
 * combines five of these checks.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class PipeMaterial {
	
	public static final String TABLE = "pipe_material";
	
	public static final String col_id = "_id";
	public static final String col_materialName = "materialName";
	
	private Integer _id;
	private String materialName;
	
	/**
	 * Names are matched character for character, including the escaped characters in the first
	 * two, so a stored name that lacks those characters matches none of the checks.
	 */
	private String strFusibleC900 = "Fusible C-900\u00AE";
	private String strFPVC = "FPVC\u2122";
	private String strFusibleConduit = "Fusible Conduit";
	private String strMetric = "Metric";
	private String strNOVAFUSE = "NOVAFUSE";
	private String strUnlisted = "Unlisted";
	
	public PipeMaterial() {}
	public PipeMaterial(Cursor cur) {
		setId(cur.getInt(cur.getColumnIndex(col_id)));
		setMaterialName(cur.getString(cur.getColumnIndex(col_materialName)));
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(col_id, getId());
		cv.put(col_materialName, getMaterialName());
		return cv;
	}
	
	/**
	 * True for five of the six names. A name equal to strUnlisted, any unknown name, or a null
	 * name returns false. For example, a name read as Metric gives true through isMetricSizes.
	 */
	public boolean isPvcPipeMaterial() {
		return isFusibleC900() || isFusibleFPVC() || isFusibleConduit() || isMetricSizes() || isNOVAFUSEpipe();
	}
	
	public boolean isFusibleC900() {
	    return materialName != null &&
	            materialName.equals(strFusibleC900);
	}

    public boolean isFusibleFPVC() {
        return materialName != null &&
                materialName.equals(strFPVC);
    }

    public boolean isFusibleConduit() {
        return materialName != null &&
                materialName.equals(strFusibleConduit);
    }

    public boolean isMetricSizes() {
        return materialName != null &&
                materialName.equals(strMetric);
    }

    public boolean isNOVAFUSEpipe() {
        return materialName != null &&
                materialName.equals(strNOVAFUSE);
    }

    public boolean isUnlistedPipe() {
        return materialName != null &&
                materialName.equals(strUnlisted);
    }
		
	public Integer getId() {
		return _id;
	}
	public void setId(Integer id) {
		this._id = id;
	}
	public String getMaterialName() {
		return materialName;
	}
	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}
}
