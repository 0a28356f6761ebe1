package com.renviren.datalogger6.model;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;

/**
 * <p>
 * The way of how a fitting's base shape is described. Round base fittings are described by
 * their diameter, such as "50mm". Rectangular base fittings are described by having both the "tshirt
 * size", and the diameter, such as "50x75", where "50" is the t-shirt size and "75" is the diameter.
 * User settings must specify which of these two description methods is expected/required.
 * </p>
 */
public enum FittingShapeEnum {

    /**
     * getByShapeId matches on these ids, so they must stay unique. The first match in declaration
     * order is returned.
     */
    BASE_ROUND(1, R.string.base_round),
    BASE_RECT(2, R.string.base_rect);

    private int shapeId;
    private int descriptionResourceId;

    FittingShapeEnum(int shapeId, int descriptionResourceId) {
        this.shapeId = shapeId;
        this.descriptionResourceId = descriptionResourceId;
    }

    /**
     * Returns null for a null or unrecognized id. Callers must check before use.
     */
    public static FittingShapeEnum getByShapeId(Integer shapeId) {

        if (shapeId != null) {
            for (FittingShapeEnum fse : FittingShapeEnum.values()) {
                if (fse.shapeId == shapeId) {
                    return fse;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Localized text from the application context. It varies by locale, so use shapeId for
        // comparisons.
        return App.getContext().getString(descriptionResourceId);
    }

    public int getShapeId() {
        return shapeId;
    }

    public int getDescriptionResourceId() {
        return descriptionResourceId;
    }
}
