// Stand-in for the PointLocation class of the us.tordalor.pointlocation6709 library (ISO 6709
// point locations), which no registry serves. Written from this project's callers.
package us.tordalor.pointlocation6709;

import java.io.Serializable;

/**
 * A point on the earth given by its latitude and longitude, without altitude.
 */
public final class PointLocation implements Serializable {

    private static final long serialVersionUID = -2961208532069224187L;

    private final Latitude latitude;
    private final Longitude longitude;

    public PointLocation(Latitude aLatitude, Longitude aLongitude) {
        this.latitude = aLatitude;
        this.longitude = aLongitude;
    }

    public Latitude getLatitude() {
        return latitude;
    }

    public Longitude getLongitude() {
        return longitude;
    }
}
