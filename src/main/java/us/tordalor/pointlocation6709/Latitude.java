package us.tordalor.pointlocation6709;

/**
 * Class representing a Latitude coordinate
 */
public final class Latitude extends Angle {

    private static final long serialVersionUID = -1048509855080052523L;

    /**
     * Create the instance
     * 
     * @param aAngle
     *            The base angle
     */
    public Latitude(Angle aAngle) {
        // Latitude is bounded to 90 degrees either way by the base Angle.
        super(aAngle, 90);
    }

    /**
     * Return the direction as "N" or "S"
     */
    @Override
    protected String getDirection() {
        // Zero counts as north.
        if (this.getRadians() < 0.0) {
            return "S";
        }
        return "N";
    }

}
