// Stand-in for the Angle class of the us.tordalor.pointlocation6709 library (ISO 6709 point
// locations), which no registry serves. Written from this project's callers: Latitude, Longitude
// and the coordinate formatting in the adapters and services.
package us.tordalor.pointlocation6709;

import java.io.Serializable;
import java.util.Locale;

/**
 * An angle held in decimal degrees. Latitude and Longitude extend it with a bound and a compass
 * direction. toString gives degrees, minutes and seconds, e.g. 45°3'12.500"N.
 */
public class Angle implements Serializable {

    private static final long serialVersionUID = 4394706093491858457L;

    /**
     * The parts of a degrees-minutes-seconds angle, each shown as its symbol.
     */
    public enum Field {
        DEGREES("\u00B0"),
        MINUTES("'"),
        SECONDS("\"");

        private final String symbol;

        Field(String symbol) {
            this.symbol = symbol;
        }

        @Override
        public String toString() {
            return symbol;
        }
    }

    private static final long MILLISECONDS_PER_MINUTE = 60L * 1000L;
    private static final long MILLISECONDS_PER_DEGREE = 60L * MILLISECONDS_PER_MINUTE;

    private final double degrees;

    private Angle(double degrees) {
        this.degrees = degrees;
    }

    /**
     * Copies the angle. Its size may be at most bound degrees either way, otherwise an
     * IllegalArgumentException is thrown.
     */
    protected Angle(Angle aAngle, int bound) {
        this(aAngle.degrees);
        if (Math.abs(degrees) > bound) {
            throw new IllegalArgumentException(
                    degrees + Field.DEGREES.toString() + " is outside " + bound + Field.DEGREES + " either way");
        }
    }

    /**
     * The callers hold decimal degrees as double, Double or BigDecimal.
     */
    public static Angle fromDegrees(Number aDegrees) {
        return new Angle(aDegrees.doubleValue());
    }

    public final double getDegrees() {
        return degrees;
    }

    public final double getRadians() {
        return Math.toRadians(degrees);
    }

    /**
     * A plain angle has no compass direction.
     */
    protected String getDirection() {
        return "";
    }

    /**
     * Degrees and minutes as whole numbers, seconds with three decimals, then the direction, e.g.
     * 45°3'12.500"N. The sign is carried by the direction only. Rounding is done on the whole
     * angle in thousandths of a second, so 59.9999" carries into the next minute.
     */
    @Override
    public String toString() {
        long milliseconds = Math.round(Math.abs(degrees) * MILLISECONDS_PER_DEGREE);
        long wholeDegrees = milliseconds / MILLISECONDS_PER_DEGREE;
        long minutes = (milliseconds % MILLISECONDS_PER_DEGREE) / MILLISECONDS_PER_MINUTE;
        long secondMilliseconds = milliseconds % MILLISECONDS_PER_MINUTE;
        return wholeDegrees + Field.DEGREES.toString()
                + minutes + Field.MINUTES
                + String.format(Locale.ROOT, "%d.%03d", secondMilliseconds / 1000, secondMilliseconds % 1000)
                + Field.SECONDS
                + getDirection();
    }
}
