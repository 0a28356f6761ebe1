/*
 * Converts temperatures and pressures between units and formats them for display. A static table
 * keyed by UnitPair holds one multiplication factor per ordered pair of psi, bar, mpa and both
 * spellings of kg/cm2. convertPressure looks up that factor, and the pressure formatters pick a
 * DecimalFormat through PressureUtils and a label through ScUtils. Temperature code reduces each
 * unit name to F or C by the letters it contains, then applies the full formula (temp) or only the
 * scale factor (tempOffset). A target of "RECORDED" keeps the source unit: directly in unit and
 * the temperature methods, and for pressure by finding no factor and falling back to the source.
 */
package com.renviren.datalogger6.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class UnitConversion
{
  /**
   * F to C computes (F − 32) × 5 / 9 rounded half-up to one decimal. C to F computes C × 1.8 + 32
   * with no rounding step.
   */
  private static BigDecimal celsiusRatio = BigDecimal.valueOf(5L);
  private static BigDecimal fahrenheitRatio = BigDecimal.valueOf(9L);
  private static BigDecimal fahrenheitOffset = BigDecimal.valueOf(32L);
  private static BigDecimal fahrenheitPerCelsius = BigDecimal.valueOf(1.8D);
  
  /**
   * Keys match regardless of case through UnitPair, e.g. ("PSI", "Bar") finds the psi:bar factor
   * 0.0689475729.
   */
  private static Map<UnitPair, BigDecimal> pressureConversion = new HashMap<UnitPair, BigDecimal>();
  
  /**
   * A pair's identity is the text "from:to", and both hashCode and equals compare that text
   * ignoring case.
   */
  public static class UnitPair
  {
    public String from;
    public String to;
    
    public UnitPair(String from, String to)
    {
      this.from = from;
      this.to = to;
    }
    
    public String toString()
    {
      return this.from + ":" + this.to;
    }
    
    // case-insensitive, to stay consistent with equals
    public int hashCode()
    {
      return toString().toLowerCase().hashCode();
    }
    
    public boolean equals(Object obj)
    {
      return toString().equalsIgnoreCase(obj.toString());
    }
  }
  
  /**
   * Lowercasing does not merge "kg/cm2" with "kg/cm²", so both spellings are listed separately,
   * with factor 1 between them. Pairs from a unit to itself are absent because convertPressure
   * returns early for them. Example: 30 psi to bar is 30 × 0.0689475729 = 2.068427187.
   */
  static
  {
    pressureConversion.put(new UnitPair("psi", "bar"), BigDecimal.valueOf(0.0689475729D));
    pressureConversion.put(new UnitPair("psi", "kg/cm2"), BigDecimal.valueOf(0.07030695796553915D));
    pressureConversion.put(new UnitPair("psi", "kg/cm²"), BigDecimal.valueOf(0.07030695796553915D));
    pressureConversion.put(new UnitPair("psi", "mpa"), BigDecimal.valueOf(0.00689475729D));
    
    pressureConversion.put(new UnitPair("bar", "psi"), BigDecimal.valueOf(14.503773773D));
    pressureConversion.put(new UnitPair("bar", "kg/cm2"), BigDecimal.valueOf(1.019716213D));
    pressureConversion.put(new UnitPair("bar", "kg/cm²"), BigDecimal.valueOf(1.019716213D));
    pressureConversion.put(new UnitPair("bar", "mpa"), BigDecimal.valueOf(0.1D));
    
    pressureConversion.put(new UnitPair("kg/cm2", "psi"), BigDecimal.valueOf(14.223343306791183D));
    pressureConversion.put(new UnitPair("kg/cm2", "bar"), BigDecimal.valueOf(0.9806649999787738D));
    pressureConversion.put(new UnitPair("kg/cm2", "mpa"), BigDecimal.valueOf(0.09806649999787737D));
    pressureConversion.put(new UnitPair("kg/cm2", "kg/cm²"), BigDecimal.valueOf(1.0D));
    
    pressureConversion.put(new UnitPair("kg/cm²", "psi"), BigDecimal.valueOf(14.223343306791183D));
    pressureConversion.put(new UnitPair("kg/cm²", "bar"), BigDecimal.valueOf(0.9806649999787738D));
    pressureConversion.put(new UnitPair("kg/cm²", "mpa"), BigDecimal.valueOf(0.09806649999787737D));
    pressureConversion.put(new UnitPair("kg/cm²", "kg/cm2"), BigDecimal.valueOf(1.0D));
    
    pressureConversion.put(new UnitPair("mpa", "psi"), BigDecimal.valueOf(145.03773773D));
    pressureConversion.put(new UnitPair("mpa", "bar"), BigDecimal.valueOf(10.0D));
    pressureConversion.put(new UnitPair("mpa", "kg/cm2"), BigDecimal.valueOf(10.19716213D));
    pressureConversion.put(new UnitPair("mpa", "kg/cm²"), BigDecimal.valueOf(10.19716213D));
  }
  
  /**
   * Gives the unit a value ends up in: the target, or the source when the target is "RECORDED" in
   * any case, e.g. unit("psi", "recorded") returns "psi".
   */
  public static String unit(String from, String to)
  {
    if (to.equalsIgnoreCase("RECORDED")) {
      return from;
    }
    return to;
  }
  
  /**
   * Each name becomes F if it contains F, otherwise C if it contains C, otherwise stays as given.
   * Any source other than F then takes the Celsius branch. Example: 212 F gives (212 − 32) × 5 / 9
   * = 100.0, and 100 C gives 100 × 1.8 + 32 = 212.0.
   */
  public static BigDecimal temp(String from, String to, BigDecimal degree)
  {
    if (from.equalsIgnoreCase(to)) {
      return degree;
    }
    if (to.equalsIgnoreCase("RECORDED")) {
      return degree;
    }
    if (from.toUpperCase().contains("F")) {
      from = "F";
    } else if (from.toUpperCase().contains("C")) {
      from = "C";
    }
    if (to.toUpperCase().contains("F")) {
      to = "F";
    } else if (to.toUpperCase().contains("C")) {
      to = "C";
    }
    if (from.equalsIgnoreCase(to)) {
      return degree;
    }
    if (from.equalsIgnoreCase("F")) {
      return degree.subtract(fahrenheitOffset).multiply(celsiusRatio).divide(fahrenheitRatio, 1, BigDecimal.ROUND_HALF_UP);
    }
    
    return degree.multiply(fahrenheitPerCelsius).add(fahrenheitOffset);
  }
  
  /**
   * Converts a temperature difference, so the 32 offset is left out. The divide keeps the input's
   * scale, so 18 F gives 10 C, but 5 F gives 2.78 rounded to scale 0, which is 3. 10 C gives 18.0
   * F.
   */
  public static BigDecimal tempOffset(String from, String to, BigDecimal degree)
  {
    if (from.equalsIgnoreCase(to)) {
      return degree;
    }
    if (to.equalsIgnoreCase("RECORDED")) {
      return degree;
    }
    if (from.toUpperCase().contains("F")) {
      from = "F";
    } else if (from.toUpperCase().contains("C")) {
      from = "C";
    }
    if (to.toUpperCase().contains("F")) {
      to = "F";
    } else if (to.toUpperCase().contains("C")) {
      to = "C";
    }
    if (from.equalsIgnoreCase(to)) {
      return degree;
    }
    if (from.equalsIgnoreCase("F")) {
      return degree.divide(fahrenheitPerCelsius, BigDecimal.ROUND_HALF_UP);
    }
    
    return degree.multiply(fahrenheitPerCelsius);
  }
  
  /**
   * ScUtils.getProperty supplies the display text for the chosen unit, and the HTML entity &sup2;
   * becomes a literal ² for chart labels.
   */
  public static String formatUnitChartLabel(String from, String to)
  {
    return ScUtils.getProperty(unit(from, to)).replace("&sup2;", "²");
  }
  
  /**
   * A null degree gives "", and so does any exception raised while converting or formatting.
   */
  public static String formatTemp(String fromUnit, String toUnit, Integer degree)
  {
    try
    {
      if (degree != null) {
        return formatTemp(fromUnit, toUnit, BigDecimal.valueOf(degree.intValue()));
      }
    }
    catch (Exception e)
    {
      return "";
    }
    return "";
  }
  
  public static String formatTemp(String fromUnit, String toUnit, BigDecimal degree)
  {
    // A null or zero reading, e.g. 0.0, gives an empty string rather than a formatted value.
    if ((degree != null) && (degree.compareTo(BigDecimal.ZERO) != 0))
    {
      // Either unit defaults to F unless its name contains C. A RECORDED target keeps the source unit.
      String f = "F";
      String t = "F";
      if ((fromUnit != null) && (fromUnit.toUpperCase().contains("C"))) {
        f = "C";
      }
      if ((toUnit != null) && (toUnit.equalsIgnoreCase("RECORDED"))) {
        t = f;
      } else if ((toUnit != null) && (toUnit.toUpperCase().contains("C"))) {
        t = "C";
      }
      // Example: fromUnit "Celsius", toUnit "F" and 100 give temp 212.0, which is formatted by
      // ScUtils.getZeroSuppress and followed by the label ScUtils supplies for "F".
      return ScUtils.getZeroSuppress(temp(f, t, degree)) + " " + ScUtils.getProperty(unit(f, t));
    }
    return "";
  }
  
  /**
   * The Integer and Double overloads only widen to BigDecimal and share the private BigDecimal
   * formatters below.
   */
  public static String formatPressure(String fromUnit, String toUnit, Integer pressure)
  {
    return formatPressure(fromUnit, toUnit, BigDecimal.valueOf(pressure.intValue()));
  }
  
  public static String formatPressure(String fromUnit, String toUnit, Double pressure)
  {
    return formatPressure(fromUnit, toUnit, BigDecimal.valueOf(pressure.doubleValue()));
  }
  
  public static String formatPressureWithUnits(String fromUnit, String toUnit, Integer pressure)
  {
    return formatPressureWithUnits(fromUnit, toUnit, BigDecimal.valueOf(pressure.intValue()));
  }
  
  public static String formatPressureWithUnits(String fromUnit, String toUnit, Double pressure)
  {
    return formatPressureWithUnits(fromUnit, toUnit, BigDecimal.valueOf(pressure.doubleValue()));
  }
  
  /**
   * The target is lowercased to match the table. With no factor, from an unknown pair or
   * "RECORDED", the value is shown in the source unit with that label. Example: 2 bar to "PSI"
   * converts to 29.007547546 and uses the format PressureUtils picks for "psi".
   */
  private static String formatPressureWithUnits(String fromUnit, String toUnit, BigDecimal pressure)
  {
    if ((fromUnit == null) || (pressure == null) || (toUnit == null)) {
      return "";
    }
    toUnit = toUnit.toLowerCase();
    BigDecimal newPressure = convertPressure(fromUnit, toUnit, pressure);
    if (newPressure == null) {
      return getPressureFormat(fromUnit).format(pressure) + " " + ScUtils.getProperty(fromUnit);
    }
    return getPressureFormat(unit(fromUnit, toUnit)).format(newPressure) + " " + ScUtils.getProperty(unit(fromUnit, toUnit));
  }
  
  /**
   * Same unit choice and fallback as formatPressureWithUnits, but it returns only the number
   * without a label.
   */
  private static String formatPressure(String fromUnit, String toUnit, BigDecimal pressure)
  {
    if ((fromUnit == null) || (pressure == null) || (toUnit == null)) {
      return "";
    }
    toUnit = toUnit.toLowerCase();
    BigDecimal newPressure = convertPressure(fromUnit, toUnit, pressure);
    if (newPressure == null) {
      return getPressureFormat(fromUnit).format(pressure);
    }
    return getPressureFormat(unit(fromUnit, toUnit)).format(newPressure);
  }
  
  /**
   * Names equal ignoring case return the input unchanged, even a null pressure. Otherwise the
   * result is null when the pair is not in the table or the pressure is null.
   */
  public static BigDecimal convertPressure(String from, String to, BigDecimal pressure)
  {
    if ((from != null) && (from.compareToIgnoreCase(to) == 0)) {
      return pressure;
    }
    to = to.toLowerCase();
    BigDecimal factor = pressureConversion.get(new UnitPair(from, to));
    if ((factor == null) || (pressure == null)) {
      return null;
    }
    return pressure.multiply(factor);
  }
  
  /**
   * The index from PressureUtils chooses how many decimals to show. Indexes 1 and 2 get two
   * decimals, 3 gets three, and any other gets none, all with thousands grouping. Example:
   * 1234.5678 with "###,###.##" formats as "1,234.57".
   */
  public static DecimalFormat getPressureFormat(String u)
  {
    switch (PressureUtils.unitInxFromPressure(u))
    {
    case 1: 
      return new DecimalFormat("###,###.##");
    case 2: 
      return new DecimalFormat("###,###.##");
    case 3: 
      return new DecimalFormat("###,###.###");
    }
    return new DecimalFormat("###,###");
  }
}
