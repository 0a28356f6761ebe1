// Stand-in for the PointLocationFormatType enum of the us.tordalor.pointlocation6709 library
// (ISO 6709 point locations), which no registry serves. Written from this project's callers.
package us.tordalor.pointlocation6709.format;

/**
 * The text forms PointLocationFormatter can write.
 */
public enum PointLocationFormatType {
    /**
     * The human-readable ISO 6709 form: latitude, two spaces, longitude, each in degrees, minutes
     * and seconds with its direction, e.g. 45°3'12.500"N  122°30'0.000"W.
     */
    HUMAN_LONG
}
