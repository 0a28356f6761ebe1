/*
 * Maps a row of the asahi_material table to a PipeMaterial subtype that adds a product line and a
 * wall type. The id and material name are inherited state, reached through setId, setMaterialName,
 * getId and getMaterialName. The Cursor constructor and the overriding getContentValues use the
 * same four columns in the same order.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class AsahiPipeMaterial extends PipeMaterial
{
    public static final String TABLE = "asahi_material";

    public static final String col_productLine = "productLine";
    public static final String col_wallType = "wallType";

    private String productLine;
    private Integer wallType;

    public AsahiPipeMaterial()
    {

    }

    public AsahiPipeMaterial(Cursor initializeFromCursor)
    {
        // Reads _id and materialName by literal name. The cursor must be on a row and must select
        // all four columns, or getColumnIndex gives -1.
        setId(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex("_id")));
        setProductLine(initializeFromCursor.getString(initializeFromCursor.getColumnIndex(col_productLine)));
        setMaterialName(initializeFromCursor.getString(initializeFromCursor.getColumnIndex("materialName")));
        setWallType(initializeFromCursor.getInt(initializeFromCursor.getColumnIndex(col_wallType)));
    }

    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put("_id", getId());
        values.put(col_productLine, getProductLine());
        values.put("materialName", getMaterialName());
        values.put(col_wallType, getWallType());

        return values;
    }

    // GETTERS & SETTERS
    public String getProductLine() {
        return productLine;
    }

    public void setProductLine(String productLine) {
        this.productLine = productLine;
    }

    public Integer getWallType() {
        return wallType;
    }

    public void setWallType(Integer wallType) {
        this.wallType = wallType;
    }

}
