package us.tordalor.pointlocation6709;

/**
 * Class representing a Longitude coordinate
 */
public final class Longitude extends Angle {

    private static final long serialVersionUID = -8615691791807614256L;

    /**
     * Create the instance
     * 
     * @param aAngle
     *            The base angle
     */
    public Longitude(Angle aAngle) {
        // Longitude is bounded to 180 degrees either way by the base Angle.
        super(aAngle, 180);
        // Only +180 is rejected here, so the 180th meridian must be given as -180.
        if (this.getDegrees() == 180.0) {
            throw new IllegalArgumentException(
                    "According to the ISO6709 standard, the 180th meridian is always negative (180"
                            + Angle.Field.DEGREES + " W)");
        }
    }

    /**
     * Return the direction always as "E" or "W"
     */
    @Override
    protected String getDirection() {
        // Zero counts as east.
        if (this.getRadians() < 0.0) {
            return "W";
        }
        return "E";
    }

}
