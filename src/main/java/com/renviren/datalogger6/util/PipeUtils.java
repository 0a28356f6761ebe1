/*
 * Converts pipe descriptions (a nominal size plus a size-unit code, and a wall value plus a
 * wall-unit code) into outside diameter, wall thickness and cross-sectional areas in inches, and
 * formats sizes and units as display text. The PipeSize-based getters feed the bead-displacement
 * methods: the OD comes from the size-unit dispatch and its lookup tables, and a DR wall is
 * derived from that OD. Unit codes are the string constants below, matched exactly and
 * case-sensitively, and unknown codes or values yield 0.0 or an empty string. Label methods read
 * localized strings through App.getContext(), so they need the application context to be set up
 * first.
 */
package com.renviren.datalogger6.util;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.service.PvcPipeMaterialService;

import java.text.DecimalFormat;

public class PipeUtils {

	/**
	 * Size-unit codes that getPipeODInchesFromPipeSize dispatches on; a PipeSize unit must equal
	 * one of these exactly, since compareTo is case-sensitive.
	 */
	public static final String cinchCTS = "inchCTS";
	public static final String cinchDIPS = "inchDIPS";
	public static final String cinchIPS = "inchIPS";

	public static final String cinchOD = "inchOD";

	public static final String cmmJIS = "mmJIS";
	public static final String cmmOD = "mmOD";

	public static final String cmmWT = "mmWT";
	/**
	 * Wall-thickness unit codes; "mm" also tells the fitting-area methods that their inputs are in
	 * millimetres.
	 */
	public static final String csdrMM = "mm";

	public static final String csdrDR = "DR";

	public static final String csdrInch = "inch";

	public static final String csdrNovaSeries = "PN";

	public static final String csdrNovaSewer = "SN";

	public static final String csdrSchedule = "schedule";

	/**
	 * Size-unit codes whose OD comes from PvcPipeUtils rather than from a table in this class.
	 */
	public static final String cdnSeries1 = "series1";

	public static final String cdnSeries2 = "series2";

	public static final String cdnSewer = "sewer";

	/**
	 * Each machine name exists with two trademark symbols, and every name check accepts both
	 * spellings.
	 */
	private static final String PB14 = "Pit Bull\u00ae 14";

	private static final String PB14old = "Pit Bull\u2122 14";

	private static final String PB26 = "Pit Bull\u00ae 26";

	private static final String PB26old = "Pit Bull\u2122 26";

	/**
	 * A null angle is treated as 0 degrees, so cos of the result is 1.
	 */
	private static Double convertDegreesToRadians(Double angleInDegrees) {
		if (angleInDegrees == null)
			angleInDegrees = 0.0;

		return angleInDegrees / 180.0 * 3.1415927;
	}

	private static Double convertRadiansToDegrees(Double angleInRadians) {
		return angleInRadians * 57.29577866666166;
	}

	/**
	 * Returns true for PE or PP material whatever the machine, or for any of the four machine-name
	 * constants whatever the material; a null for either argument gives false before any
	 * comparison.
	 */
	private static Boolean isManualMachine(String fusionMachineName, String pipeMaterial) {
		if (fusionMachineName == null || pipeMaterial == null)
			return false;

		if (pipeMaterial.compareTo("PE") == 0 || pipeMaterial.compareTo("PP") == 0
				|| fusionMachineName.compareTo(PB14) == 0
				|| fusionMachineName.compareTo(PB14old) == 0
				|| fusionMachineName.compareTo(PB26) == 0
				|| fusionMachineName.compareTo(PB26old) == 0)
			return true;
		else
			return false;
	}

	/**
	 * Result is (cylinder length + griplessHeight) / grip height / cos(cylinder angle), with the
	 * three constants chosen by machine group. Example for the first group with griplessHeight
	 * 1.0: (2.924 + 1.0) / 1.003 = 3.912, divided by cos(23.66°) ≈ 0.916 gives about 4.27.
	 */
	private static double getMechanicalAdvantageForMachine(String fusionMachineName, double griplessHeight) {
		//get machine specific adjustment
		double hydcylindLength = 0, gripsHeightLog = 0, mechAdvantage = 0;
		double cylinderAngle = 0;
		if (fusionMachineName != null && (fusionMachineName.compareTo(PB14) == 0
				|| fusionMachineName.compareTo(PB14old) == 0)) {
			hydcylindLength = 2.924;
			gripsHeightLog = 1.003;
			cylinderAngle = 23.66;
		}

		if (fusionMachineName != null && (fusionMachineName.compareTo(PB26) == 0
				|| fusionMachineName.compareTo(PB26old) == 0)) {
			hydcylindLength = 2.875;
			gripsHeightLog = 1.165;
			cylinderAngle = 21.66;
		}
		mechAdvantage = ((hydcylindLength + griplessHeight) / gripsHeightLog) / (Math.cos(convertDegreesToRadians(cylinderAngle)));
		return mechAdvantage;
	}

	/**
	 * Annulus area from OD and wall: ID = OD - 2*WT, then (OD² - ID²) * π / 4. Example: OD 4.5, WT
	 * 0.5 gives ID 3.5, (20.25 - 12.25) * 3.1416 / 4 = 6.283 square inches. A non-positive
	 * argument gives 0.
	 */
	public static double calculatePipeAreaGivenWTinches(double pipeWtInches, double pipeODinches) {
		if (pipeWtInches <= 0 || pipeODinches <= 0)
			return 0.0;

		double id = getPipeIdInches(pipeWtInches, pipeODinches);
		return ((pipeODinches * pipeODinches) - (id * id)) * 3.1416 / 4.0;
	}

	/**
	 * A null pipeRef gives 0.0; otherwise the size value and size-unit code are passed to the
	 * overload below. The material lookup's result is not used in the OD.
	 */
	public static Double getPipeODInchesFromPipeSize(PipeSize pipeRef) {
		Double retDouble = 0.0;

		if (pipeRef != null) {
			if (ScUtils.isNonBlank(pipeRef.getMaterial())) {
				PvcPipeMaterialService.findByName(pipeRef.getMaterial());
			}

			retDouble = getPipeODInchesFromPipeSize(pipeRef.getPipeSize(), pipeRef.getPipeUnits());
		}

		return retDouble;
	}

	/*
	 * This method takes an unlabelled pipe size value and an indication string for
	 * the pipe OD type, and outputs the pipe OD in inches.
	 *
	 * Pipe Size measurement types are: inchIPS, inchDIPS, mmJIS, inchCTS, inchOD,
	 * mmOD, series1, series2, sewer
	 */

	public static Double getPipeODInchesFromPipeSize(Double rawPipeSize, String pipeODindicationString) {
		// Stays 0.0 for a blank or unknown unit code, a null size, or a size missing from a lookup
		// table.
		double retPipeOD = 0.0;

		if (ScUtils.isNonBlank(pipeODindicationString) && rawPipeSize != null) {
			String sz = pipeODindicationString.toString();

			// Example: "inchIPS" with 2 gives 2.375 from the IPS table; "mmOD" with 110 gives 110
			// / 25.4 = 4.331 inches.
			if (sz.compareTo(cinchIPS) == 0) {
				retPipeOD = getPipeODFromIPS(rawPipeSize);
			} else if (sz.compareTo(cinchDIPS) == 0) {
				retPipeOD = getPipeODFromDIPS(rawPipeSize);
			} else if (sz.compareTo(cmmJIS) == 0) {
				retPipeOD = getPipeODFromJIS(rawPipeSize);
			} else if (sz.compareTo(cinchCTS) == 0) {
				retPipeOD = getPipeODFromCTS(rawPipeSize);
			} else if (sz.compareTo(cinchOD) == 0) {
				retPipeOD = rawPipeSize;
			} else if (sz.compareTo(cmmOD) == 0) {
				retPipeOD = rawPipeSize / 25.4;
			} else if (sz.compareTo(cdnSeries1) == 0) {
				retPipeOD = PvcPipeUtils.getODInchForNOVAFUSEseries1(rawPipeSize);
			} else if (sz.compareTo(cdnSeries2) == 0) {
				retPipeOD = PvcPipeUtils.getODInchForNOVAFUSEseries2(rawPipeSize);
			} else if (sz.compareTo(cdnSewer) == 0) {
				retPipeOD = PvcPipeUtils.getODInchForNOVAFUSEsewer(rawPipeSize);
			}
		}

		return retPipeOD;
	}

	/*
	 * This method takes a PipeSize struct and converts the pipe size into a wall
	 * thicknes in inches.
	 *
	 * Pipe Wall Thickness units types are: DR (dimension ratio), inch, mm,
	 * schedule, PN, SN
	 */

	public static Double getPipeWTInchesFromPipeSize(PipeSize pipeSize, boolean isNovaFusion) {
		// Returns 0.0 when the PipeSize, its wall value or its wall unit is null, or when the unit
		// code is not one of the six handled below.
		Double retPipeWT = 0.0;

		if (pipeSize != null && pipeSize.getPipeWt() != null && pipeSize.getPipeWtUnit() != null) {
			Double pipeWT = pipeSize.getPipeWt();

			// DR is OD divided by dimension ratio, so this needs a valid OD: IPS 4 (OD 4.5) at DR
			// 11 gives 0.409 inch. The Double is unboxed for the == 17 test, so a value of exactly
			// 17 matches.
			if (pipeSize.getPipeWtUnit().compareTo(csdrDR) == 0) {
				if (isNovaFusion == true && pipeWT == 17)
					pipeWT = 17.6; // DR17 is treated as 17.6 for this case

				retPipeWT = getPipeODInchesFromPipeSize(pipeSize) / pipeWT;
			} else if (pipeSize.getPipeWtUnit().compareTo(csdrInch) == 0) {
				retPipeWT = pipeWT;
			} else if (pipeSize.getPipeWtUnit().compareTo(csdrMM) == 0) {
				retPipeWT = pipeWT / 25.4;
			}
			else if (pipeSize.getPipeWtUnit().compareTo(csdrSchedule) == 0) {
				// Only schedules 40 and 80 are looked up, by nominal size; any other schedule
				// leaves the result at 0.0.
				if (pipeWT == 40)
					retPipeWT = PvcPipeUtils.getWTforSch40(pipeSize.getPipeSize());
				else if (pipeWT == 80)
					retPipeWT = PvcPipeUtils.getWTforSch80(pipeSize.getPipeSize());
			} else if (pipeSize.getPipeWtUnit().compareTo(csdrNovaSeries) == 0) {
				// PN and SN walls need the whole PipeSize, so it is passed through rather than the
				// wall value alone.
				retPipeWT = PvcPipeUtils.getWTforNOVAFUSEseries(pipeSize);
			} else if (pipeSize.getPipeWtUnit().compareTo(csdrNovaSewer) == 0) {
				retPipeWT = PvcPipeUtils.getWTforNOVAFUSEsewer(pipeSize);
			}
		}
		return retPipeWT;
	}

	/**
	 * beadSize is unboxed by Math.pow, so it must not be null. With OD and WT converted to mm,
	 * parta is 2*(OD - WT), and the (OD - WT) and π terms cancel, leaving 2 * bead² / WT. Example:
	 * bead 3 mm, WT 10 mm gives 18 / 10 = 1.8; a result below 0.2 is raised to 0.2.
	 */
	public static double getDisplacementForBeadSize(Double beadSize, PipeSize pipeRef) {
		double displacement;
		Double pipeOD = getPipeODInchesFromPipeSize(pipeRef);
		Double pipeWT = getPipeWTInchesFromPipeSize(pipeRef, false);

		pipeOD *= 25.4;
		pipeWT *= 25.4;

		double pi = 3.14159;

		double parta = (pipeOD + (pipeOD - (2 * pipeWT)));
		double partb = pi * Math.pow(beadSize, 2);
		double partc = (pipeOD - pipeWT) * pi * pipeWT;

		double partd = (parta * partb) / partc;

		displacement = Math.max(partd, 0.2);
		return displacement;
	}

	/**
	 * Takes a bead size as text, either "<number>mm" or an inch fraction such as "1/8\"". A fraction
	 * is converted to whole millimetres: 0.125*25.4 = 3.175, rounded to 3. Unlike the Double
	 * overload, this one applies no 0.2 floor.
	 */
	public static double getDisplacementForBeadSize(String displacementMM, PipeSize pipeRef) {
		Double pipeOD = getPipeODInchesFromPipeSize(pipeRef);
		Double pipeWT = getPipeWTInchesFromPipeSize(pipeRef, false);
		double beadSize = 0;

		pipeOD *= 25.4;
		pipeWT *= 25.4;

		// Lower-casing lets "3MM" match; any text that is neither "...mm" nor a fraction ending in
		// a quote leaves beadSize at 0, which makes the result 0.
		String mmsize = displacementMM.toLowerCase().trim();
		if (mmsize.endsWith("mm")) {
			try {
				// A decimal size such as "3.5mm" is kept as is. Only this branch catches parse
				// errors; bad numbers in the fraction branch throw.
				beadSize = Double.valueOf(mmsize.substring(0, mmsize.indexOf("mm")));
			} catch (NumberFormatException numberException) {
			}
		} else if (mmsize.endsWith("\"") && (mmsize.indexOf("/") > 0)) {
			// Indexes are taken from mmsize but applied to stripLastQuote; both share the same
			// prefix up to the quote, so the slash position is the same. For "1/4\"" whole is "1",
			// decimal is "4", and 0.25 * 25.4 = 6.35 rounds to 6 mm.
			String stripLastQuote = mmsize.substring(0, mmsize.indexOf("\""));
			String whole = stripLastQuote.substring(0, mmsize.indexOf("/"));
			String decimal = stripLastQuote.substring(mmsize.indexOf("/") + 1);
			if (ScUtils.isNonBlank(whole) && ScUtils.isNonBlank(decimal)) {
				beadSize = (int) (Math.round(
						((double) Integer.valueOf(whole.trim()) / Integer.valueOf(decimal.trim())) * 25.4));
			}
		}

		double pi = 3.14159;

		// Same algebra as the Double overload: the result reduces to 2 * bead² / WT in
		// millimetres.
		double parta = (pipeOD + (pipeOD - (2 * pipeWT)));
		double partb = pi * Math.pow(beadSize, 2);
		double partc = (pipeOD - pipeWT) * pi * pipeWT;

		double partd = (parta * partb) / partc;

		return partd;
	}

	/**
	 * (OD - WT) * WT * π equals the annulus area π/4 * (OD² - ID²) with ID = OD - 2*WT. With the
	 * "mm" label the inputs are taken as mm and the area is divided by 645.16 (25.4²) to give
	 * square inches: OD 110, WT 10 gives 3141.6 mm², about 4.87 in².
	 */
	public static double getRoundFittingBaseAreaInches(double outerDiameterInches, double wallThinknessInches,
			String unitOfMeasureLabel) {
		double wallCrossSectionalAreaInches = (outerDiameterInches - wallThinknessInches) * wallThinknessInches * 3.1416;

		if (unitOfMeasureLabel != null && unitOfMeasureLabel.equals(PipeUtils.csdrMM))
			return wallCrossSectionalAreaInches / 645.16;
		else
			return wallCrossSectionalAreaInches;
	}

	/**
	 * Rectangle area minus a circle of diameter flangedOdIn, using 0.7854 as π/4. Example: 10 x 8
	 * with flangedOdIn 6 gives 80 - 28.27 = 51.73; "mm" converts the same way as the round
	 * fitting.
	 */
	public static double getRectFittingBaseAreaInches(double longSideIn, double shortSideIn, double flangedOdIn,
			String unitOfMeasureLabel) {
		double wallCrossSectionalAreaInches = (longSideIn * shortSideIn) - ((flangedOdIn * flangedOdIn) * 0.7854);

		if (unitOfMeasureLabel != null && unitOfMeasureLabel.equals(PipeUtils.csdrMM))
			return wallCrossSectionalAreaInches / 645.16;
		else
			return wallCrossSectionalAreaInches;
	}

	/**
	 * Annulus area 0.785 * (OD² - ID²) divided by a cosine, which enlarges the area as the angle
	 * grows. Angles outside [0, 90) return 0, which also keeps the cosine away from zero. Example:
	 * 60°, OD 4.5, ID 3.5 gives 6.28 / 0.5 = 12.56.
	 */
	public static double getPipeAreaFromMiterAngle(double miterAngleDegrees, boolean miteredJoint, double pipeODIn,
			double pipeIDIn) {

		double pipeCrossSectionalAreaInches = 0.0;

		if (miterAngleDegrees >= 0.0 && miterAngleDegrees < 90.0) {

			double cosOfAngleDegrees = Math.cos(miterAngleDegrees * Math.PI / 180);
			// The range check still uses miterAngleDegrees, but the divisor becomes 2 * cos(67.5°)
			// ≈ 0.765, so the same pipe gives 6.28 / 0.765 ≈ 8.21 for any in-range angle.
			if (miteredJoint) {
				// mitered joints use a fixed angle of 67.5 degrees (3 * PI / 8 radians)
				cosOfAngleDegrees = Math.cos(1.1780972450961724) * 2.0;
				pipeCrossSectionalAreaInches = (0.785 * (pipeODIn * pipeODIn - pipeIDIn * pipeIDIn))
						/ (cosOfAngleDegrees);
			} else
				pipeCrossSectionalAreaInches = (0.785 * (pipeODIn * pipeODIn - pipeIDIn * pipeIDIn))
						/ (cosOfAngleDegrees);
		}
		return pipeCrossSectionalAreaInches;
	}

	/**
	 * Blank input or a code not matched below returns ""; the matched codes map to full localized
	 * names.
	 */
	public static String getPipeUnitLabel(String pipeUnit) {
		if (ScUtils.isBlank(pipeUnit))
			return "";

		String inchesIPSlabel = App.getContext().getString(R.string.inches_ips);
		String inchesDIPSlabel = App.getContext().getString(R.string.inches_dips);
		String mmJISlabel = App.getContext().getString(R.string.mm_jis);
		String inchesODlabel = App.getContext().getString(R.string.inches_od);
		String mmODlabel = App.getContext().getString(R.string.mm_od);
		String voidCTSlabel = App.getContext().getString(R.string.cts);
		String inchesCTSlabel = App.getContext().getString(R.string.inches_cts);
		String series1 = App.getContext().getString(R.string.series1);
		String series2 = App.getContext().getString(R.string.series2);
		String sewer = App.getContext().getString(R.string.sewer);

		if (pipeUnit.compareTo(PipeUtils.cinchIPS) == 0)
			return inchesIPSlabel;
		else if (pipeUnit.compareTo(PipeUtils.cinchDIPS) == 0)
			return inchesDIPSlabel;
		else if (pipeUnit.compareTo(PipeUtils.cmmJIS) == 0)
			return mmJISlabel;
		else if (pipeUnit.compareTo(PipeUtils.cinchOD) == 0)
			return inchesODlabel;
		else if (pipeUnit.compareTo(PipeUtils.cmmOD) == 0)
			return mmODlabel;
		else if (pipeUnit.compareTo(PipeUtils.cinchCTS) == 0)
			return inchesCTSlabel;
		else if (pipeUnit.compareTo(PipeUtils.cdnSeries1) == 0)
			return series1;
		else if (pipeUnit.compareTo(PipeUtils.cdnSeries2) == 0)
			return series2;
		else if (pipeUnit.compareTo(PipeUtils.cdnSewer) == 0)
			return sewer;
		else
			return "";
	}

	// Abbreviated pipe unit labels
	public static String getPipeUnitAbbrevLabel(String pipeUnit) {
		// Only null is rejected up front; an empty string falls through every comparison and
		// returns "".
		if (pipeUnit == null)
			return "";

		// Inch and mm abbreviations are fixed text with a leading quote mark or space so they can
		// follow the number directly; only the series and sewer names are localized.
		String inchesIPSlabel = "\" IPS";
		String inchesDIPSlabel = "\" DIPS";
		String mmJISlabel = " MM JIS";
		String inchesODlabel = "\" OD";
		String mmODlabel = " MM OD";
		String inchesCTSlabel = "\" CTS";
		String series1 = App.getContext().getString(R.string.series1);
		String series2 = App.getContext().getString(R.string.series2);
		String sewer = App.getContext().getString(R.string.sewer);

		if (pipeUnit.compareTo(PipeUtils.cinchIPS) == 0)
			return inchesIPSlabel;
		else if (pipeUnit.compareTo(PipeUtils.cinchDIPS) == 0)
			return inchesDIPSlabel;
		else if (pipeUnit.compareTo(PipeUtils.cmmJIS) == 0)
			return mmJISlabel;
		else if (pipeUnit.compareTo(PipeUtils.cinchOD) == 0)
			return inchesODlabel;
		else if (pipeUnit.compareTo(PipeUtils.cmmOD) == 0)
			return mmODlabel;
		else if (pipeUnit.compareTo(PipeUtils.cinchCTS) == 0)
			return inchesCTSlabel;
		else if (pipeUnit.compareTo(PipeUtils.cdnSeries1) == 0)
			return series1;
		else if (pipeUnit.compareTo(PipeUtils.cdnSeries2) == 0)
			return series2;
		else if (pipeUnit.compareTo(PipeUtils.cdnSewer) == 0)
			return sewer;
		else
			return "";
	}

	/**
	 * PN and SN labels end with a space so a value can follow them directly.
	 */
	public static String getSdrUnitLabel(String sdrUnit) {
		if (ScUtils.isBlank(sdrUnit))
			return "";

		String dr_sdr = App.getContext().getString(R.string.dr_sdr);
		String inches = App.getContext().getString(R.string.inches);
		String millimeters = App.getContext().getString(R.string.mm);

		if (sdrUnit.compareTo(PipeUtils.csdrDR) == 0)
			return dr_sdr;
		else if (sdrUnit.compareTo(PipeUtils.csdrInch) == 0)
			return inches;
		else if (sdrUnit.compareTo(PipeUtils.csdrMM) == 0)
			return millimeters;
		else if (sdrUnit.compareTo(PipeUtils.csdrNovaSeries) == 0)
			return "PN ";
		else if (sdrUnit.compareTo(PipeUtils.csdrNovaSewer) == 0)
			return "SN ";
		else if (sdrUnit.compareTo(PipeUtils.csdrSchedule) == 0)
			return "Schedule";
		else
			return "";
	}

	/**
	 * Abbreviations used by getWallThicknessText: DR and PN/SN go before the number, inch and mm
	 * after it.
	 */
	private static String getSdrUnitAbbrevLabel(String sdrUnit) {
		if (ScUtils.isBlank(sdrUnit))
			return "";

		String dr_sdr = App.getContext().getString(R.string.dr);
		String millimeters = App.getContext().getString(R.string.mm);

		if (sdrUnit.compareTo(PipeUtils.csdrDR) == 0)
			return dr_sdr;
		else if (sdrUnit.compareTo(PipeUtils.csdrInch) == 0)
			return "\"";
		else if (sdrUnit.compareTo(PipeUtils.csdrMM) == 0)
			return millimeters;
		else if (sdrUnit.compareTo(PipeUtils.csdrNovaSeries) == 0)
			return "PN ";
		else if (sdrUnit.compareTo(PipeUtils.csdrNovaSewer) == 0)
			return "SN ";
		else if (sdrUnit.compareTo(PipeUtils.csdrSchedule) == 0)
			return "Sch.";
		else
			return "";
	}

	/**
	 * Only the inch and mm codes have dimensional labels; DR, PN, SN and schedule codes give "".
	 */
	public static String getDimensionalUnitLabel(String sdrUnit) {
		if (ScUtils.isBlank(sdrUnit))
			return "";

		String inches = App.getContext().getString(R.string.inches);
		String millimeters = App.getContext().getString(R.string.millimeters);

		if (sdrUnit.compareTo(PipeUtils.csdrInch) == 0)
			return inches;
		else if (sdrUnit.compareTo(PipeUtils.csdrMM) == 0)
			return millimeters;
		else
			return "";
	}

	public static String getDimensionalUnitAbbrevLabel(String sdrUnit) {
		if (ScUtils.isBlank(sdrUnit))
			return "";

		String inches = "\"";
		String millimeters = App.getContext().getString(R.string.mm);

		if (sdrUnit.compareTo(PipeUtils.csdrInch) == 0)
			return inches;
		else if (sdrUnit.compareTo(PipeUtils.csdrMM) == 0)
			return millimeters;
		else
			return "";
	}

	/**
	 * Layout depends on the unit: DR 11 gives the DR label followed by " 11" (the pattern has a
	 * leading space), mm 1234.5 gives "1,234.5 " plus the mm label, and PN/SN show whole numbers.
	 */
	public static String getWallThicknessText(Double wallThickness, String units) {
		if (wallThickness == null || units == null)
			return "";

		double wt = 0;
		try {
			wt = wallThickness;
		} catch (Exception e) {
		}

		String unitlabel = getSdrUnitAbbrevLabel(units);

		if (units.compareTo(PipeUtils.csdrDR) == 0)
			return unitlabel + new DecimalFormat(" ###.#").format(wt);
		else if (units.compareTo(PipeUtils.csdrInch) == 0)
			return new DecimalFormat("###.#").format(wt) + unitlabel;
		else if (units.compareTo(PipeUtils.csdrMM) == 0)
			return new DecimalFormat("#,###.# ").format(wt) + unitlabel;
		else if (units.compareTo(PipeUtils.csdrNovaSeries) == 0)
			return unitlabel + new DecimalFormat("###").format(wt);
		else if (units.compareTo(PipeUtils.csdrNovaSewer) == 0)
			return unitlabel + new DecimalFormat("###").format(wt);
		else if (units.compareTo(PipeUtils.csdrSchedule) == 0) {
			// Schedule text is produced only for 40 or 80, the same two values
			// getPipeWTInchesFromPipeSize can convert.
			if (wt == 40 || wt == 80)
				return unitlabel + new DecimalFormat("##").format(wt);
			else
				return "";  // bad or missing value filter
		} else
			return new DecimalFormat("###.#").format(wt);
	}

	/**
	 * Text that does not parse, or parses to zero, a negative or NaN (the !(x > 0) test rejects
	 * NaN too), gives "" before formatting.
	 */
	public static String getWallThicknessText(String wallThickness, String units) {
		if (wallThickness == null || units == null)
			return "";

		Double tempDouble = null;
		try {
			tempDouble = Double.valueOf(wallThickness);
		} catch (NumberFormatException nfe) {
		}
		if (tempDouble == null || !(tempDouble.doubleValue() > 0))
			return "";  // bad or missing value filter

		return getWallThicknessText(tempDouble, units);
	}

	/**
	 * Inch sizes keep up to two decimals; mm sizes use grouping and one decimal followed by a
	 * space and the label; other codes are formatted with no label.
	 */
	public static String getDimensionalSizeText(Double sideSize, String units) {
		if (sideSize == null || units == null)
			return "";

		double ss = 0;
		try {
			ss = sideSize;
		} catch (Exception e) {
		}

		String unitlabel = getDimensionalUnitAbbrevLabel(units);

		if (units.compareTo(PipeUtils.csdrInch) == 0)
			return new DecimalFormat("###.##").format(ss) + unitlabel;
		else if (units.compareTo(PipeUtils.csdrMM) == 0)
			return new DecimalFormat("#,###.# ").format(ss) + unitlabel;
		else
			return new DecimalFormat("###.#").format(ss);
	}

	/**
	 * Same filter as the String wall-thickness overload: only positive numbers are formatted.
	 */
	public static String getDimensionalSizeText(String sideSize, String units) {
		if (sideSize == null || units == null)
			return "";

		Double tempDouble = null;
		try {
			tempDouble = Double.valueOf(sideSize);
		} catch (NumberFormatException nfe) {
		}
		if (tempDouble == null || !(tempDouble.doubleValue() > 0))
			return "";  // bad or missing value filter

		return getDimensionalSizeText(tempDouble, units);
	}

	public static String getAngleText(Double angle) {
		return ScUtils.getZeroSuppress(angle) + "\u00B0";   // degrees symbol appended to trimmed angle
	}

	/**
	 * Matches "in2" and "mm2" ignoring case; null or any other text gives "".
	 */
	public static String getHrUnitAreaText(String hrUnit) {
		if (hrUnit != null)
			if (hrUnit.equalsIgnoreCase("in2"))
				return (App.getContext().getString(R.string.inches_squared));
			else if (hrUnit.equalsIgnoreCase("mm2"))
				return (App.getContext().getString(R.string.mm_squared));
		return "";
	}

	public static String getSurfaceAreaText(Double size, String hrUnit) {
		// Trimming drops the trailing space left when the unit label is empty.
		return (ScUtils.getZeroSuppress(size) + " " + getHrUnitAreaText(hrUnit)).trim();
	}

	/**
	 * Gauge reading times hydraulic area, divided by (OD - ID) * ID * π. Example: gauge 1000, area
	 * 2, OD 4.5, ID 3.5 gives 2000 / (1.0 * 3.5 * 3.14159) ≈ 181.9.
	 */
	public static double getIfpFromGauge(double gaugeReadingb, double hydraulicAreaInchesc, double pipeIDInchesd, double pipeODInchese) {//area of piston and pipeID and pipeOD
		return gaugeReadingb * hydraulicAreaInchesc/((pipeODInchese - pipeIDInchesd) * (pipeIDInchesd * 3.14159));
	}

	/**
	 * OD - 2*WT; a non-positive argument gives 0, but the result is not clamped, so a wall over
	 * half the OD gives a negative ID.
	 */
	public static double getPipeIdInches(double pipeWtInches, double pipeODinches) {
		if (pipeWtInches <= 0 || pipeODinches <= 0)
			return 0.0;

		return pipeODinches - (pipeWtInches * 2.0);
	}

	/*
	 * This method takes an unlabelled pipe size value and an indication string for
	 * the pipe OD type, and outputs the pipe OD in inches.
	 */
	private static double getPipeODFromCTS(double rawPipeSize) {
		// CTS OD is the nominal size plus 1/8 inch: 1 becomes 1.125.
		return (rawPipeSize + 0.125);
	}

	/**
	 * Matches by exact double equality, so the size must be one of the listed values (8.0, not
	 * 8.01); 8 returns 9.05.
	 */
	private static double getPipeODFromDIPS(double rawPipeSize) {
		if (rawPipeSize == 3.0)
			return (3.96);
		else if (rawPipeSize == 4.0)
			return (4.80);
		else if (rawPipeSize == 6.0)
			return (6.90);
		else if (rawPipeSize == 8.0)
			return (9.05);
		else if (rawPipeSize == 10.0)
			return (11.10);
		else if (rawPipeSize == 12.0)
			return (13.20);
		else if (rawPipeSize == 14.0)
			return (15.30);
		else if (rawPipeSize == 16.0)
			return (17.40);
		else if (rawPipeSize == 18.0)
			return (19.50);
		else if (rawPipeSize == 20.0)
			return (21.60);
		else if (rawPipeSize == 24.0)
			return (25.80);
		else if (rawPipeSize == 30.0)
			return (32.00);
		else if (rawPipeSize == 36.0)
			return (38.30);
		else if (rawPipeSize == 42.0)
			return (44.50);
		else if (rawPipeSize == 48.0)
			return (50.80);
		else if (rawPipeSize == 54.0)
			return (57.10);
		else if (rawPipeSize == 60.0)
			return (61.61);
		else if (rawPipeSize == 64.0)
			return (65.64);

		else
			return (0.0); // any other numbers are invalid and will return zero
	}

	/**
	 * Exact-equality lookup from nominal size to OD in inches: 2 gives 2.375, and from 14 upward
	 * OD equals the nominal size.
	 */
	private static double getPipeODFromIPS(double rawPipeSize) {
		if (rawPipeSize == 0.50)
			return (0.840);
		else if (rawPipeSize == 0.75)
			return (1.050);
		else if (rawPipeSize == 1.00)
			return (1.320);
		else if (rawPipeSize == 1.25)
			return (1.660);
		else if (rawPipeSize == 1.50)
			return (1.900);
		else if (rawPipeSize == 2.00)
			return (2.375);
		else if (rawPipeSize == 2.50)
			return (2.875);
		else if (rawPipeSize == 3.00)
			return (3.500);
		else if (rawPipeSize == 3.50)
			return (4.000);
		else if (rawPipeSize == 4.00)
			return (4.500);
		else if (rawPipeSize == 5.00)
			return (5.563);
		else if (rawPipeSize == 6.00)
			return (6.625);
		else if (rawPipeSize == 8.00)
			return (8.625);
		else if (rawPipeSize == 10.00)
			return (10.750);
		else if (rawPipeSize == 12.00)
			return (12.750);
		else if (rawPipeSize == 14.00)
			return (14.000);
		else if (rawPipeSize == 16.00)
			return (16.000);
		else if (rawPipeSize == 18.00)
			return (18.000);
		else if (rawPipeSize == 20.00)
			return (20.000);
		else if (rawPipeSize == 22.00)
			return (22.000);
		else if (rawPipeSize == 24.00)
			return (24.000);
		else if (rawPipeSize == 26.00)
			return (26.000);
		else if (rawPipeSize == 28.00)
			return (28.000);
		else if (rawPipeSize == 30.00)
			return (30.000);
		else if (rawPipeSize == 32.00)
			return (32.000);
		else if (rawPipeSize == 34.00)
			return (34.000);
		else if (rawPipeSize == 36.00)
			return (36.000);
		else if (rawPipeSize == 42.00)
			return (42.000);
		else if (rawPipeSize == 48.00)
			return (48.000);
		else if (rawPipeSize == 52.00)
			return (52.000);
		else if (rawPipeSize == 54.00)
			return (54.000);
		else if (rawPipeSize == 63.00)
			return (63.000);
		else if (rawPipeSize == 65.00)
			return (65.000);


		else
			return (0.0); // any other numbers are invalid and will return zero
	}

	/**
	 * Nominal size in millimetres maps to OD in inches by exact match: 100 gives 4.49, and sizes
	 * such as 60 return 0.
	 */
	private static double getPipeODFromJIS(double rawPipeSize) {
		if (rawPipeSize == 20.0)
			return (1.06);
		else if (rawPipeSize == 25.00)
			return (1.34);
		else if (rawPipeSize == 30.00)
			return (1.65);
		else if (rawPipeSize == 40.00)
			return (1.89);
		else if (rawPipeSize == 50.00)
			return (2.36);
		else if (rawPipeSize == 75.00)
			return (3.5);
		else if (rawPipeSize == 100.00)
			return (4.49);
		else if (rawPipeSize == 125.00)
			return (5.51);
		else if (rawPipeSize == 150.00)
			return (6.49);
		else if (rawPipeSize == 175.00)
			return (7.48);
		else if (rawPipeSize == 200.00)
			return (8.50);
		else if (rawPipeSize == 250.00)
			return (10.51);
		else if (rawPipeSize == 300.00)
			return (12.52);
		else if (rawPipeSize == 350.00)
			return (14.57);
		else if (rawPipeSize == 400.00)
			return (16.54);
		else
			return (0.0); // any other numbers are invalid and will return zero
	}
}
