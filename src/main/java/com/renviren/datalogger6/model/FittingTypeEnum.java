package com.renviren.datalogger6.model;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;

/**
 * <p>
 * The styles of fittings. Each fitting has properties, such as fusion
 * times, and ambient temperature limitations, that are unique to that style;
 * so it is necessary to keep track of what type each weld is.
 * </p>
 */
public enum FittingTypeEnum {

    /**
     * These ids are what EfPipeTrace stores in f2897FittingTypeId. The value 0 there means
     * undefined, and getByTypeId returns null for it.
     */
    TAP_TEE(1, R.string.tap_tee),
    HIGHTAP_TEE(2, R.string.hightap_tee),
    SERV_SADDLE(3, R.string.serv_saddle),
    BRANCH_SADDLE(4,R.string.branch_saddle),
    SERV_TEE(5,R.string.serv_tee);

    private int typeId;
    private int descriptionResourceId;

    FittingTypeEnum(int typeId, int descriptionResourceId) {
        this.typeId = typeId;
        this.descriptionResourceId = descriptionResourceId;
    }

    /**
     * Returns null for null, 0 or any unknown id. The Integer is unboxed and compared by value.
     */
    public static FittingTypeEnum getByTypeId(Integer typeId) {

        if (typeId != null) {
            for (FittingTypeEnum fte : FittingTypeEnum.values()) {
                if (fte.typeId == typeId) {
                    return fte;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Localized display text, not a stable key. Use typeId for storage and comparison.
        return App.getContext().getString(descriptionResourceId);
    }

    public int getTypeId() {
        return typeId;
    }

    public int getDescriptionResourceId() {
        return descriptionResourceId;
    }
}
