package com.renviren.datalogger6.model;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;

/**
 * <p>
 * the way(s) the user gets the fitting internal pressure. Fittings use
 * internal pressure during the fusion process. Depending of fitting style
 * and internal pressure value, some styles cannot be used because they
 * would burst (example: Metrogard).
 * <dd>
 * METHOD_LABEL: The fitting has an internal pressure label in the dimension text, such as "50 SDR11 Coil [7bar]".
 * METHOD_CALC: User must enter in pipe wall thickness and standard dimension ratio (SDR) such as SDR11; DataLogger
 * will figure out what the internal fitting pressure is.
 * </dd>
 * </p>
 */
public enum FittingPressureMethodEnum {

    /**
     * getByMethodId maps ids back to constants, so each id must stay unique. If ids collide, the
     * first constant in declaration order wins.
     */
    METHOD_LABEL(1, R.string.fitting_pressure_method_label),
    METHOD_CALC(2, R.string.fitting_pressure_method_calc);

    private int methodId;
    private int descriptionResourceId;

    FittingPressureMethodEnum(int methodId, int descriptionResourceId) {
        this.methodId = methodId;
        this.descriptionResourceId = descriptionResourceId;
    }

    /**
     * Returns null for a null or unknown id instead of throwing, so callers must check the result.
     * The Integer is unboxed for ==, which compares values rather than references.
     */
    public static FittingPressureMethodEnum getByMethodId(Integer methodId) {

        if (methodId != null) {
            for (FittingPressureMethodEnum fpme : FittingPressureMethodEnum.values()) {
                if (fpme.methodId == methodId) {
                    return fpme;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // The text is localized and looked up on every call, and it needs the application context.
        // It changes with the locale, so persisted values should use methodId.
        return App.getContext().getString(descriptionResourceId);
    }

    public int getMethodId() {
        return methodId;
    }

    public int getDescriptionResourceId() {
        return descriptionResourceId;
    }
}
