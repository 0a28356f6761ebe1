// Stand-in for the PointLocationFormatter class of the us.tordalor.pointlocation6709 library
// (ISO 6709 point locations), which no registry serves. Written from this project's callers, which
// split the HUMAN_LONG text on its double space (VaultService) and read each half back as
// degrees, minutes and seconds (ScUtils.convertLatitudeToSeconds).
package us.tordalor.pointlocation6709.format;

import us.tordalor.pointlocation6709.PointLocation;

/**
 * Writes a PointLocation as text.
 */
public final class PointLocationFormatter {

    private PointLocationFormatter() {
    }

    /**
     * HUMAN_LONG gives latitude and longitude separated by two spaces, latitude first, e.g.
     * 45°3'12.500"N  122°30'0.000"W.
     */
    public static String formatPointLocation(PointLocation pointLocation, PointLocationFormatType formatType)
            throws FormatterException {
        if (pointLocation == null || formatType != PointLocationFormatType.HUMAN_LONG) {
            throw new FormatterException("Cannot format point location " + pointLocation + " as " + formatType);
        }
        return pointLocation.getLatitude() + "  " + pointLocation.getLongitude();
    }
}
