/*
 * Parses free-text pipe sizes such as "1-1/2 IPS" or "110mm" into a numeric size and a unit code,
 * and turns sizes back into text like "1 1/2 IPS". Whole numbers and the fractions 1/4, 3/8, 1/2
 * and 3/4 are handled separately in each direction. For fittings and traces, the main pipe size is
 * formatted and, when the outlet differs from it, joined to the outlet size with " x ".
 */
package com.renviren.datalogger6.util;

import com.renviren.datalogger6.model.EfPipeFitting;
import com.renviren.datalogger6.model.EfPipeTrace;

import java.text.DecimalFormat;

public class FittingDims {
    /**
     * Size in inches, or in millimetres when units is "mm", with the fraction folded in as a
     * decimal.
     */
    double size;
    /**
     * One of "inchIPS", "inchCTS", "inchDIPS", "mm", or null when no known unit appears.
     */
    String units;

    public FittingDims() {
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * A blank input returns an object with size 0 and null units.
     */
    public static FittingDims parseDimension(String sizeStr) {
        FittingDims fp = new FittingDims();
        if (ScUtils.isNonBlank(sizeStr)) {
            String units = null;
            // "dips" is tested before "ips" because every string containing "dips" also contains
            // "ips".
            if (sizeStr.toLowerCase().contains("dips")) {
                units = "inchDIPS";
            } else if (sizeStr.toLowerCase().contains("ips")) {
                units = "inchIPS";
            } else if (sizeStr.toLowerCase().contains("cts")) {
                units = "inchCTS";
            } else if (sizeStr.toLowerCase().contains("mm")) {
                units = "mm";
            }

            double inchesDecimal = 0d;
            // Only these four fractions are recognised, found anywhere in the string and added to
            // the whole part below.
            if (sizeStr.contains("1/4")) {
                inchesDecimal = 0.25d;
            } else if (sizeStr.contains("3/8")) {
                inchesDecimal = 0.375d;
            } else if (sizeStr.contains("1/2")) {
                inchesDecimal = 0.5d;
            } else if (sizeStr.contains("3/4")) {
                inchesDecimal = 0.75d;
            }

            // Despite its name, this holds the whole-number part of the size.
            double integerDivisor = 0d;
            try {
                if (units != null && units.equals("mm")) {
                    // The text before "mm" is parsed, so "110mm" and "110 mm" both give 110, since
                    // parseDouble ignores surrounding spaces.
                    integerDivisor = Double.parseDouble(sizeStr.substring(0, sizeStr.toLowerCase().indexOf("mm")));
                } else {
                    int spaceIdx = sizeStr.indexOf(" ");
                    int slashIdx = sizeStr.indexOf("/");
                    int dashIdx = sizeStr.indexOf("-");
                    // A slash before the first space means the string starts with a fraction, bare
                    // or joined to its whole part by a hyphen, as in "1-1/2 IPS".
                    // For example, "1/2 IPS" gives a whole part of 0 and a size of 0.5. "1 1/2
                    // IPS" has its slash after the space, so "1" is parsed and the size is 1.5.
                    if (slashIdx > 0 && slashIdx < spaceIdx) {
                        if (dashIdx > 0 && dashIdx < slashIdx) {
                            integerDivisor = Double.parseDouble(sizeStr.substring(0, dashIdx));
                        } else {
                            // the leading token is a bare fraction, so there is no whole part
                            integerDivisor = 0d;
                        }
                    } else {
                        if (spaceIdx > 0) {
                            // For "2 IPS" the token "2" gives a size of 2.
                            integerDivisor = Double.parseDouble(sizeStr.substring(0, spaceIdx));
                        } else {
                            integerDivisor = Double.parseDouble(sizeStr);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // For example, "1-1/2 IPS" gives 1 plus 0.5, a size of 1.5 with units "inchIPS".
            fp.setSize(integerDivisor + inchesDecimal);
            fp.setUnits(units);
        }
        return fp;
    }

    public static String getDimensionString(EfPipeFitting pd) {
        FittingDims pc = new FittingDims();
        pc.setSize(pd.getPipeSize());
        pc.setUnits(pd.getPipeUnits());

        FittingDims poc = null;
        // The outlet is shown only when its size is positive, its units are non-blank, and its
        // size or units differ from the main pipe's.
        if (pd.getOutletSize() > 0 &&
                ScUtils.isNonBlank(pd.getOutletUnits()) &&
                (pd.getPipeSize().compareTo(pd.getOutletSize()) != 0 || pd.getPipeUnits().compareTo(pd.getOutletUnits()) != 0)) {
            poc = new FittingDims();
            poc.setSize(pd.getOutletSize());
            poc.setUnits(pd.getOutletUnits());
        }

        String s = getDimensionString(pc);
        if (poc != null) {
            s += " x " + getDimensionString(poc);
        }
        return s;
    }

    /**
     * Same logic as the fitting overload, applied to a trace.
     */
    public static String getDimensionString(EfPipeTrace pd) {
        FittingDims pc = new FittingDims();
        pc.setSize(pd.getPipeSize());
        pc.setUnits(pd.getPipeUnits());

        FittingDims poc = null;
        if (pd.getOutletSize() > 0 &&
                ScUtils.isNonBlank(pd.getOutletUnits()) &&
                (pd.getPipeSize().compareTo(pd.getOutletSize()) != 0 || pd.getPipeUnits().compareTo(pd.getOutletUnits()) != 0)) {
            poc = new FittingDims();
            poc.setSize(pd.getOutletSize());
            poc.setUnits(pd.getOutletUnits());
        }

        String s = getDimensionString(pc);
        if (poc != null) {
            s += " x " + getDimensionString(poc);
        }
        return s;
    }

    /**
     * Returns an empty string when pc is null, and the outlet is appended only when a main size
     * exists.
     */
    public static String getDimensionString(FittingDims pc, FittingDims poc) {
        String s = "";
        if (pc != null) {
            String fitSizeStr = getDimensionString(pc);
            s += fitSizeStr;

            if (poc != null) {
                String pocSizeStr = getDimensionString(poc);
                s += " x " + pocSizeStr;
            }
        }
        return s;
    }

    /**
     * Returns an empty string when pc or its units are null.
     */
    private static String getDimensionString(FittingDims pc) {
        String s = "";
        if (pc != null && pc.getUnits() != null) {
            String units = null;
            switch (pc.getUnits()) {
                case "inchIPS":
                    units = "IPS";
                    break;
                case "inchCTS":
                    units = "CTS";
                    break;
                case "inchDIPS":
                    units = "DIPS";
                    break;
                case "mm":
                    units = "MM";
                    break;
            }

            // Truncation splits off the whole part, so 1.5 gives 1 and 0.5.
            double sizeInteger = (int) pc.getSize();
            double sizeDecimal = pc.getSize() - sizeInteger;
            String inchesFrac = null;
            // Exact equality works here because these four fractions are exactly representable as
            // doubles.
            if (sizeDecimal == 0.25d) {
                inchesFrac = "1/4";
            } else if (sizeDecimal == 0.375d) {
                inchesFrac = "3/8";
            } else if (sizeDecimal == 0.5d) {
                inchesFrac = "1/2";
            } else if (sizeDecimal == 0.75d) {
                inchesFrac = "3/4";
            }

            // The trailing space in the pattern is a literal suffix, so 1 formats as "1 ".
            DecimalFormat df = new DecimalFormat("### ");
            // A zero whole part is left out, so 0.5 inchIPS prints as "1/2 IPS" while 1.5 prints
            // as "1 1/2 IPS".
            if (sizeInteger > 0d) {
                s += df.format(sizeInteger);
            }
            if (inchesFrac != null) {
                s += inchesFrac + " ";
            }
            s += units;
        }
        return s;
    }
}
