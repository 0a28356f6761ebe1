/*
 * Computes the recommended fusion settings for the current job from stored preferences: the heater
 * temperature range, a pressure target and min/max band for each phase, the bead size, and the
 * soak, open/close, fuse and cool times. The constructor reads the process type, pipe sizes,
 * machine and fusion specification from AppPrefs and derives the OD, wall thickness and pipe area.
 * For fusion processes it then dispatches on the exact spec name to one init method, which writes
 * the shared result fields. The getters return whatever that method left. Process types other than
 * FUSION get only geometry and units, and their spec fields stay at their defaults.
 */
package com.renviren.datalogger6.util;

import com.renviren.datalogger6.model.FittingPressureMethodEnum;
import com.renviren.datalogger6.model.FittingShapeEnum;
import com.renviren.datalogger6.model.MiterDetails;
import com.renviren.datalogger6.model.PipeFitting;
import com.renviren.datalogger6.model.PipePressure;
import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.AsahiMaster;
import com.renviren.datalogger6.model.data.dao.AsahiPipeMaterial;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.FusionSpecification;
import com.renviren.datalogger6.model.data.dao.FusionType;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.ProcessType;
import com.renviren.datalogger6.model.data.service.AsahiMasterService;
import com.renviren.datalogger6.model.data.service.AsahiPipeMaterialService;
import com.renviren.datalogger6.model.data.service.ProcessTypeService;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * All results are computed in the constructor, which throws when a required preference is missing.
 * Getters for Double and String fields that the chosen spec method did not assign return null.
 */
public class FusionSpecRule {
	private static final String TAG = "FusionSpecRule";

	private String specName;
	/**
	 * Nominal bead-phase pressure target in psi. The soak, fuse and cool fields that follow hold
	 * the same for their phases. The spec methods store 0.0 for a phase that has no pressure
	 * target.
	 */
	private Double beadIFPpsi;
	private Double soakIFPpsi;
	private Double fuseIFPpsi;
	private Double coolIFPpsi;
	/**
	 * Upper and lower bounds around each nominal pressure. Most spec methods set them as fixed
	 * numbers. The Asahi method sets them to plus or minus 10 percent, and UGSI leaves them at 0.0
	 * and sets the tolerance percentages instead.
	 */
	private Double maxBeadIFPpsi;
	private Double minBeadIFPpsi;
	private Double maxSoakIFPpsi;
	private Double minSoakIFPpsi;
	private Double maxFuseIFPpsi;
	private Double minFuseIFPpsi;
	private Double maxCoolIFPpsi;
	private Double minCoolIFPpsi;
	/**
	 * These percentages default to 0.0. Within the class only the UGSI method changes them, to
	 * 3.0; callers can also change them through the setters.
	 */
	private Double beadPressureTolerancePct = 0.0;
	private Double fusePressureTolerancePct = 0.0;
	/**
	 * Heater limits in Fahrenheit stay 0 for non-fusion processes, for unmatched spec names and
	 * when the Asahi lookup returns early.
	 */
	private Integer minTemperatureF = 0;
	private Integer maxTemperatureF = 0;
	/**
	 * Display range and its unit, both written only by initTemperatureStrings and expressed in the
	 * user's preferred unit.
	 */
	private String heaterTempRange;
	private String heaterTempUnit;
	
	/**
	 * OD and wall of the pipe picked by the area comparison in the constructor, kept in both
	 * inches and millimetres (mm = inches × 25.4).
	 */
	private Double odinMM;
	private Double wallThicknessInMM;
	private Double odinInches;
	private Double wallThicknessInInches;
	/**
	 * Area in square inches used for pressure work. It starts as the smaller of the two pipe
	 * areas. Miter and calculated sidewall fittings replace it, and dual containment adds the
	 * inner pipe area to it.
	 */
	private Double pipeAreaInInches;	
	/**
	 * Recommendation strings for display. An empty string means the spec gives no recommendation
	 * for that value.
	 */
	private String recBeadSize;
	private String recT1BeadSize;
	/**
	 * Numeric T1 bead size in mm for automatic fusion. Every spec method that sets it passes the
	 * value through limitedT1AutoBeadSizeInMM, so none of them leaves more than 1.0. The public
	 * setter accepts any value.
	 */
	private Double recT1BeadSizeAutoFusion;
	private String recSoakTime;
	/**
	 * Numeric soak time in seconds for automatic fusion. Several methods parse it back from
	 * recSoakTime, and in those cases it carries the same whole-second truncation as the display
	 * string.
	 */
	private Double recSoakTimeAutoFusion;
	private String recOpenCloseTime;
	private String recFuseTime;
	private String recCoolTime;
	/**
	 * Required: the constructor throws when it is blank, because the temperature helpers read it
	 * without a null test.
	 */
	private String prefTempUnit;
	/**
	 * Preferred pressure unit index. The F2620 and TR-33 methods also use it to choose the bead
	 * size unit: 0 gives inch fractions and any other index gives millimetres.
	 */
	private Integer userPressureUnitInx;
	private Integer userDragUnitInx;
	/**
	 * Drag pressure from preferences, rounded to whole psi. The SoCal method raises it to at least
	 * defaultDragPsi, and the IS 7634-2 method uses it as the cool pressure.
	 */
	private Integer dragPressurePsi;
	private Integer userForceUnitInx;
	/**
	 * Loaded only for fusion processes; for other process types it stays null.
	 */
	private FusionSpecification fusionSpecification;
	/**
	 * The caller's value, which may be null. When it is null the spec methods fall back to
	 * built-in pressures, and the force fields are not copied.
	 */
	private PipePressure pipePressure;
	private PipeSize pipeSize;
	/**
	 * Written only through setMcocHeatSecs; the constructor does not assign it.
	 */
	private Integer mcocHeatSecs;
	private FusionType fusionType;
	/**
	 * The FUSION process type sets isFusionType and PTEST sets isPressureTest; any other type name
	 * leaves both false.
	 */
	private boolean isFusionType = false;
	private boolean isPressureTest = false;
	/**
	 * Stays 0 unless the SoCal method sets it to 30.
	 */
	private Integer defaultDragPsi = 0;

	private ProcessType processType;
	/**
	 * Ambient temperature in whole degrees Celsius. The manual preference is used when it is above
	 * -999; otherwise the device value is used.
	 */
	private Integer ambientTemperatureC;
		
	/**
	 * The order of steps matters. Geometry is derived first because every spec method reads the
	 * wall and OD. The miter area and the force copies come before the switch so that the
	 * dual-containment, sidewall and SoCal methods can adjust or overwrite them afterwards. Throws
	 * when the temperature unit, pipe size, fusion specification or fusion machine is missing.
	 */
	public FusionSpecRule(PipePressure pipePressure) throws Exception {

		processType = AppPrefs.getProcessType();
		if (processType == null) {
			processType = ProcessTypeService.findByName("FUSION");  // default to fusion
		}

		// Resetting both flags here means only the process type name sets them. "PTEST" and
		// "FUSION" are compared exactly, including case.
		isPressureTest = false;
		isFusionType = false;
		
		if (processType.getTypeName().equals("PTEST")) {
			isPressureTest = true;
		} else if (processType.getTypeName().equals("FUSION")) {
			isFusionType = true;
		}
		
		// determine ambient temperature
		Integer ambientTemperatureCFromDevice = AppPrefs.getAmbientTemperatureCFromDevice();
		BigDecimal manualTemp = AppPrefs.getAmbientTemperatureC();
		Integer ambientLocalTempC = null;
		if (manualTemp != null) {
			// -999 is the not-entered marker. Only a manual value strictly above it is taken, and
			// intValue drops the fraction, so 21.7 becomes 21.
			BigDecimal testExcludeValue = BigDecimal.valueOf(-999);
			if (manualTemp.compareTo(testExcludeValue) > 0) {
				ambientLocalTempC = manualTemp.intValue();
			}
		}
		
		// prefer local value over device value
		if (ambientLocalTempC != null && ambientLocalTempC > -999) {
			// Example: a manual value of 18.0 gives 18 even if the device reports 25; a manual
			// value of -999 falls back to the device reading.
			this.ambientTemperatureC = ambientLocalTempC;
		} else {
			this.ambientTemperatureC = ambientTemperatureCFromDevice;
		}
		
		this.pipePressure = pipePressure;
		this.userPressureUnitInx = AppPrefs.getPreferredPressureUnitInx();
		// Drag shares the pressure unit index; no separate drag unit preference is read.
		this.userDragUnitInx = this.userPressureUnitInx;
		this.userForceUnitInx = AppPrefs.getPreferredForceUnitInx();
		this.prefTempUnit = AppPrefs.getPreferredTemperatureUnit();
		

		// This check must run before any spec method, because getTemperatureUnit calls contains on
		// this string.
		if (ScUtils.isBlank(prefTempUnit)) {
			throw new Exception("Missing temp unit");
		}
		this.pipeSize = AppPrefs.getPipeSize();
		if (pipeSize == null) {
			throw new Exception("Missing pipe size");
		}
		
		// The secondary size is compared with the primary one below to choose the area and
		// dimensions.
		PipeSize secondaryPipeSize = AppPrefs.getSecondaryPipeSize();
		// Rounded to the nearest whole psi before the cast, so 24.5 psi becomes 25.
		this.dragPressurePsi = (int) Math.round(AppPrefs.getDragPressurePSI());
		
		// the WIS spec uses its own wall thickness lookup
		boolean isButtFusion = false;
		if (isFusionType) {
			fusionSpecification = AppPrefs.getFusionSpecification();
			if (fusionSpecification == null) {
				throw new Exception("Missing fusion spec");
			}
			specName = fusionSpecification.getSpecName();
			// Only this exact name switches to the alternative wall-thickness lookup. The V4 name
			// keeps the regular lookup.
			if (specName.equals("BUTT_WIS_04_32_08")) {
				isButtFusion = true;
			}
		}
				
		Double pipeODinches = PipeUtils.getPipeODInchesFromPipeSize(pipeSize);
		Double pipeODinches2 = PipeUtils.getPipeODInchesFromPipeSize(secondaryPipeSize);
		
		Double pipeWTinches = PipeUtils.getPipeWTInchesFromPipeSize(pipeSize, isButtFusion);
		Double pipeWTinches2 = PipeUtils.getPipeWTInchesFromPipeSize(secondaryPipeSize, isButtFusion);
				
		// Both areas are computed from wall and OD in inches. The branch keeps the smaller area
		// but the wall and OD of the larger-area pipe. With areas of 10 and 8 in² the result is 8
		// in² with the dimensions of the 10 in² pipe. Equal areas take everything from the primary
		// pipe.
		Double pipeArea = PipeUtils.calculatePipeAreaGivenWTinches(pipeWTinches, pipeODinches);
		Double pipeArea2 = PipeUtils.calculatePipeAreaGivenWTinches(pipeWTinches2, pipeODinches2);
		if (pipeArea >= pipeArea2) {
			wallThicknessInInches = pipeWTinches;
			odinInches = pipeODinches;
			pipeAreaInInches = pipeArea2;
		} else {
			wallThicknessInInches = pipeWTinches2;
			odinInches = pipeODinches2;
			pipeAreaInInches = pipeArea;
		}
		// 25.4 mm per inch. The spec methods read these millimetre values for their tables and
		// formulas.
		wallThicknessInMM = wallThicknessInInches * 25.4;
		odinMM = odinInches * 25.4;
						
		if (isFusionType) {
			// Fusion type, machine and the user's machine are loaded only here, so for non-fusion
			// processes fusionType, fusionMachine, myMachine and pistonAreaInch stay null.
			this.fusionType = AppPrefs.getFusionType();
			this.fusionMachine = AppPrefs.getFusionMachine();
			if (fusionMachine == null) {
				throw new Exception("Missing fusion machine");
			}
			this.myMachine = AppPrefs.getMyMachine();  // Other Machine in user config
			// Machine id 1000, combined with a user machine whose other-machine flag is 1, takes
			// the piston area from the user's machine. Any other combination uses the selected
			// machine. myMachine is tested for null before its flag is read.
			if (fusionMachine.getId() != null && fusionMachine.getId().intValue() == 1000 && myMachine != null
					&& myMachine.getOtherMachineFlag().intValue() == 1) {
				pistonAreaInch = myMachine.getTepa();
			} else {		
				// use regular fusion machine piston area
				pistonAreaInch = fusionMachine.getTepa();
			}		
			// The user machine's RTD offset is truncated to an int and converted with tempOffset,
			// which treats it as a temperature difference rather than an absolute reading, from
			// Fahrenheit to Celsius. Without a user machine the offset is null.
			rtdOffsetC = myMachine == null ? null : UnitConversion.tempOffset("\u00b0F", "\u00b0C", BigDecimal.valueOf(myMachine.getRtdOffset().intValue()));
			
			// Miter joints replace the pipe area computed above, either from the miter angle or
			// from a surface area entered directly.
			if (fusionType.getTypeName().equals("MITER")) {
				// OD minus twice the wall, in inches; it is passed as the last argument of the
				// miter-angle area calculation.
				double surfacePipeWallThickness = odinInches - 2 * wallThicknessInInches;
				// miter details stored in preferences
				MiterDetails miterDetails = AppPrefs.getMiterDetails();
				if (miterDetails.isMiterAngleSpecified()) {
					pipeAreaInInches = PipeUtils.getPipeAreaFromMiterAngle(
							miterDetails.getMiterAngle(), miterDetails.isMiterFirstWyeJoint(), 
							odinInches, surfacePipeWallThickness);
				} else {
					// surface area given directly; convert if necessary
					String lookupKey = miterDetails.getMiterSurfaceAreaUnits();
					// A null unit string leaves the pipe area from the comparison above unchanged.
					if (lookupKey != null) {
						double miterSurfaceArea = miterDetails.getMiterSurfaceArea();
						
						// if mm2, convert to inch2
						if (lookupKey.equals("mm2")) {
							// 645.16 mm² per in² (25.4 squared), so 6451.6 mm² becomes 10 in². Any
							// other unit string is taken as square inches as given.
							miterSurfaceArea = miterSurfaceArea / 645.16;
						}
						pipeAreaInInches = miterSurfaceArea;
					}					
				}
			}
			
			// Force targets are copied with min and max equal to the nominal value, a zero-width
			// band, and the SoCal method may overwrite them later. Without pipePressure these
			// fields stay null.
			if (pipePressure != null) {
				beadForcePounds = pipePressure.getBeadForcePounds();
				soakForcePounds = pipePressure.getSoakForcePounds();
				fuseForcePounds = pipePressure.getFuseForcePounds();
				coolForcePounds = pipePressure.getCoolForcePounds();
				
				maxBeadForcePounds = beadForcePounds;
				minBeadForcePounds = beadForcePounds;
				maxSoakForcePounds = soakForcePounds;
				minSoakForcePounds = soakForcePounds;
				maxFuseForcePounds = fuseForcePounds;
				minFuseForcePounds = fuseForcePounds;
				maxCoolForcePounds = coolForcePounds;
				minCoolForcePounds = coolForcePounds;
			}
			
			// select the parameter set by fusion spec name
			switch (specName) {
			case "BUTT_ASTM_F2620_12_OC":
			case "BUTT_ASTM_F2620_19_OC":
			case "BUTT_ASTM_F2620_20_OC":  // olefin coated pipe
				initButtASTM_F2620_OCparameters();
				break;
			case "BUTT_ASTM_F2620_12": 
			case "BUTT_ASTM_F2620_19": 
			case "BUTT_ASTM_F2620_20": 
			case "BUTT_ASTM_F2620":
				initButtASTM_F2620parameters();
				break;
			case "BUTT_ASTM_F3372_20": 
				initButtASTM_F3372parameters();
				break;
			case "SOCAL_187_0158":
				initButtSocalParameters();
				break;
			case "BUTT_ISO21307_SINGLE_HIGH_IP_17":
			case "BUTT_ISO21307_SINGLE_HIGH_IP":
				initButtISO21307singleHighIPparameters();
				break;
			case "BUTT_ISO21307_SINGLE_LOW_IP_17":
			case "BUTT_ISO21307_SINGLE_LOW_IP":
				initButtISO21307singleLowIPparameters();
				break;
			case "BUTT_ISO21307_DUAL_LOW_IP_17":
			case "BUTT_ISO21307_DUAL_LOW_IP":
				initButtISO21307dualLowIPparameters();
				break;
			case "DVS_2207_1":
			case "DVS_2207_1_2015":
				initDVS_2207_1_2015parameters();
				break;
			case "DVS_2207_11":
				initDVS_2207_11_PPparameters();
				break;
			case "DVS_2207_11_17":
				initDVS_2207_11_PPparameters_2017();
				break;
			case "DS_INF_70_2_PP":
				initDS_INF_70_2_PPparameters();
				break;
			case "DS_INF_70_2_PE_HD":
				initDS_INF_70_2_PE_HDparameters();
				break;
			case "PPI_TR_33":
				initButtPPI_TR33parameters();
				break;
			case "BUTT_PROFUSE":
				initBritishProfuseParameters();
				break;
			case "BUTT_IS_7634_2":
				initBUTT_IS_7634_2parameters();
				break;
			case "BUTT_WIS_04_32_08_V4":
				initWIS_04_32_08v4parameters();
				break;
			case "BUTT_WIS_04_32_08":
				initWIS_04_32_08parameters();
				break;
			case "ASAHI_AMERICA":
				initAsahiParameters();
				break;
			case "UGSI":
				initUgsiParameters();
				break;
			case "BUTT_GIS_PL2_3":
				initGIS_PL2_3parameters();
				break;
			case "NS_INSTA_20722_2021":
				initButtNsInstaParameters();
				break;
			case "OTHER":
				initOtherParameters();
				break;
			}
		}
	}

	/**
	 * Formats with one decimal place, locale grouping and decimal separators, and a literal " mm"
	 * suffix, with no upper limit. For example, 2.5 gives "2.5 mm", and 1234.56 gives "1,234.6 mm"
	 * in an English locale.
	 */
	private String unlimitedBeadSizeInMM(double beadSizeMM) {
		DecimalFormat df = new DecimalFormat("###,###.0 mm");		
		// format number for decimal separator
		return df.format(beadSizeMM);
	}
	
	/**
	 * Caps the value at 6.0 mm before formatting. For example, 0.5 + 0.1 × a 70 mm wall = 7.5,
	 * which is shown as "6.0 mm".
	 */
	private String limitedBeadSizeInMMString(double beadSizeMM) {
		if (beadSizeMM > 6.0) {
			beadSizeMM = 6.0;
		}
		DecimalFormat df = new DecimalFormat("###,###.0 mm");		
		// format number for decimal separator
		return df.format(beadSizeMM);
	}
	
	/**
	 * Produces the same output as unlimitedBeadSizeInMM: one decimal place and no cap.
	 */
	private String unlimitedBeadSizeInMMString(double beadSizeMM) {
		DecimalFormat df = new DecimalFormat("###,###.0 mm");		
		// format number for decimal separator
		return df.format(beadSizeMM);
	}
	
	private Double limitedBeadSizeInMM(double beadSizeMM) {
		if (beadSizeMM > 6.0) {
			beadSizeMM = 6.0;
		}
		return beadSizeMM;
	}
	
	/**
	 * Caps the automatic-fusion T1 bead at 1.0 mm, and smaller values pass unchanged. A 3 mm wall
	 * gives 0.5 + 0.3 = 0.8; a 12 mm wall gives 1.7, which becomes 1.0.
	 */
	private Double limitedT1AutoBeadSizeInMM(double beadSizeMM) {
		if (beadSizeMM > 1.0) {
			beadSizeMM = 1.0;
		}
		return beadSizeMM;
	}
		
	/**
	 * 0 == fahrenheit; 1 == Celsius
	 * @return	temperature unit index
	 */
	private Integer getTemperatureUnit() {		  
		// Any unit string containing an upper-case F counts as Fahrenheit. Everything else, "°C"
		// included, counts as Celsius.
		if (prefTempUnit.contains("F")) {
			return 0;
		} else {
			return 1;
		}
	}
	/**
	 * create temperature range strings for spec
	 * user's preferred unit; either fahrenheit or celsius
	 * @param minTempF
	 * @param maxTempF
	 */
	private void initTemperatureStrings(Integer minTempF, Integer maxTempF) {
	
		// The unit string is copied as given, and the range text below is built in that unit.
		heaterTempUnit = prefTempUnit;

		if (getTemperatureUnit().intValue() == 0) {
			// Fahrenheit limits are shown unconverted, for example "400 - 450".
			heaterTempRange = minTempF + " - " + maxTempF;
		} else {
			// user has selected Celsius
			BigDecimal minTempC = null;
			BigDecimal maxTempC = null;
			// Converts the stored Fahrenheit limits. The "##,###" pattern rounds the Celsius
			// values to whole degrees, so 400 to 450 °F becomes "204 - 232".
			minTempC = UnitConversion.temp("\u00b0F", "\u00b0C", BigDecimal.valueOf(minTempF.intValue()));
			maxTempC = UnitConversion.temp("\u00b0F", "\u00b0C", BigDecimal.valueOf(maxTempF.intValue()));
			if (minTempC == null || maxTempC == null) {
				heaterTempRange = "";
			}			
			DecimalFormat df = new DecimalFormat("##,###");
			// format number for localization
			heaterTempRange = df.format(minTempC) + " - " + df.format(maxTempC);			
		}
	}


	/**
	 * Runs the plain F2620 method first. It then replaces the soak text with 10.63 s per mm of
	 * wall for every OD (the base method leaves it blank below 14 in) and recomputes the fuse
	 * time. The soak string is parsed back to seconds so that the fuse estimate sees the same
	 * whole seconds as the display.
	 */
	private void  initButtASTM_F2620_OCparameters() {
		initButtASTM_F2620parameters();
		// Truncated to whole seconds: a 25.4 mm wall gives 270 s.
		int mcocHeatTime = (int) (wallThicknessInMM * 10.63);
		recSoakTime = ScUtils.getTimeInHmmSS(mcocHeatTime);
		updateMcocFuseTime(ScUtils.getSecondsFromTimeString(recSoakTime));
	}

	/**
	 * Estimates the fuse time from wall thickness, ambient pipe temperature and heat time. The
	 * result is clamped between 45 and 100 percent of 25.98 s per mm of wall. recSoakTime must
	 * already be set, because a heat time under 20 percent of it returns with no change. Example:
	 * a 1 in (25.4 mm) wall at 80 °F with 270 s of heat (4.5 min) gives FT = -441 + 198.65 +
	 * 185.12 + 183.95 ≈ 126.7 s. That is below the minimum of 0.45 × 659.9 ≈ 297 s, so the fuse
	 * time becomes 296 s.
	 */
	void updateMcocFuseTime(double mcocHeatTimeSecs) {
		if (mcocHeatTimeSecs < (int) (ScUtils.getSecondsFromTimeString(recSoakTime) * 0.20)) {

			// bail if heat time is not verified

			return;
		}
		
		double ambientTempF = AppPrefs.getAmbientPipeTemperatureF();
		// -999 means no ambient reading, and 80 °F is used in its place.
		ambientTempF = ambientTempF == -999 ? 80 : ambientTempF;
		double heatingTimeMinutes = mcocHeatTimeSecs / 60.0;

		double FT = -441 + (198.65 * wallThicknessInInches) + (2.314 * ambientTempF) + (40.878 * heatingTimeMinutes);
		
		double MaxFusionTime = wallThicknessInMM * 25.98;
		double MinFusionTime = MaxFusionTime * 0.45;
		
		// After FT is raised to the minimum, only an FT at or above the maximum fails the check
		// below. In that case recFuseTime keeps its earlier value.
		if (FT < MinFusionTime) {
			FT = MinFusionTime;
		}
		if (FT > 0 && (FT >= MinFusionTime) && FT < MaxFusionTime) {
			recFuseTime = ScUtils.getTimeInHmmSS((int) FT);
		}
	}
	
	/**
	 * Conventional-heater values: 400 to 450 °F, bead and fuse pressure from pipePressure (75 psi
	 * default) within a 60 to 90 psi band, and no soak or cool pressure. Bead size comes from OD
	 * tables, soak is 10.63 s per mm, fuse is 25.98 s per mm, and there is no cool time. The
	 * olefin-coated variant builds on this method.
	 */
	private void initButtASTM_F2620parameters() {
		this.minTemperatureF = 400;
		this.maxTemperatureF = 450;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		if (pipePressure != null) {
			beadIFPpsi = pipePressure.getBeadIfpPsi();
			fuseIFPpsi = pipePressure.getFuseIfpPsi();
		} else {
			beadIFPpsi = 75.0;
			fuseIFPpsi = 75.0;
		}
		
		// initiate to conventional heater protocol
		maxBeadIFPpsi = 90.0;
		minBeadIFPpsi = 60.0;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		maxFuseIFPpsi = 90.0;
		minFuseIFPpsi = 60.0;
		
		coolIFPpsi = 0.0;
		maxCoolIFPpsi = 0.0;
		minCoolIFPpsi = 0.0;
		
		// allow user to switch between mm and inches
		if (userPressureUnitInx.intValue() == 0) {
			if (odinMM < 60.0) {
				recBeadSize = "1/32\"";
			} else if (this.odinMM >= 60.0 && this.odinMM <= 89.0) {
				recBeadSize = "1/16\"";
			} else if (odinMM > 89.0 && this.odinMM <= 219.0) {
				recBeadSize = "3/16\"";
			} else if (this.odinMM > 219.0 && this.odinMM <= 324.0) {
				recBeadSize = "1/4\"";
			} else if (this.odinMM > 324.0 && this.odinMM <= 610.0) {
				recBeadSize = "3/8\"";
			} else if (this.odinMM > 609.0 && this.odinMM <= 915.0) {
				recBeadSize = "7/16\"";
			} else {
				recBeadSize = "9/16\"";		
			}
		} else {
			String mmValue;
			if (odinMM < 60.0) {
				mmValue = "1.0";
			} else if (this.odinMM >= 60.0 && this.odinMM <= 89.0) {
				mmValue = "1.5";
			} else if (odinMM > 89.0 && this.odinMM <= 219.0) {
				mmValue = "5.0";
			} else if (this.odinMM > 219.0 && this.odinMM <= 324.0) {
				mmValue = "6.0";
			} else if (this.odinMM > 324.0 && this.odinMM <= 610.0) {
				mmValue = "10.0";
			} else if (this.odinMM > 610.0 && this.odinMM <= 900.0) {
				mmValue = "11.0";
			} else {
				mmValue = "14.0";		
			}
			recBeadSize = mmValue + " mm";
		}		
		recT1BeadSize = ""; // ASTM has no T1 recommendation
		// For example, a 10 mm wall gives 0.5 + 1.0 = 1.5 mm, which is capped to 1.0.
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		// The soak text is shown only for an OD of 14 in and up. The automatic soak below is set
		// for every size: a 20 mm wall gives 10.63 × 20 = 212.6 s.
		if (odinInches >= 14.0) {
			recSoakTime = ScUtils.getTimeInHmmSS((int) (10.63 * wallThicknessInMM));
		} else {
			recSoakTime = "";
		}
		recSoakTimeAutoFusion = 10.63 * wallThicknessInMM;

		// Open/close limit in seconds by wall band. A boundary value belongs to the band it
		// closes, so exactly 9 mm gives 8 s.
		if (wallThicknessInMM < 5) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(4);
		} else if (wallThicknessInMM >= 5 && wallThicknessInMM <= 9)  {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
		} else if (wallThicknessInMM > 9 && wallThicknessInMM <= 14) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(10);
		} else if (wallThicknessInMM > 14  && wallThicknessInMM <= 30) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(15);
		} else if (wallThicknessInMM > 30  && wallThicknessInMM <= 64) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(20);
		} else {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(25);
		}
		
		// Truncated to whole seconds: a 10 mm wall gives 259 s.
		recFuseTime = ScUtils.getTimeInHmmSS((int) (25.98 * wallThicknessInMM));
		recCoolTime = "";		
	}

	/**
	 * Hotter 460 to 510 °F range, with the same pressures and bands as F2620. The bead size comes
	 * from OD in inches only, the soak from an OD table that depends on ambient temperature, and
	 * the fuse from wall thickness in inches.
	 */
	private void  initButtASTM_F3372parameters() {
		minTemperatureF = 460;
		maxTemperatureF = 510;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		if (pipePressure != null) {
			beadIFPpsi = pipePressure.getBeadIfpPsi();
			fuseIFPpsi = pipePressure.getFuseIfpPsi();
		} else {
			beadIFPpsi = 75.0;
			fuseIFPpsi = 75.0;
		}
		
		// initiate to conventional heater protocol
		maxBeadIFPpsi = 90.0;
		minBeadIFPpsi = 60.0;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		maxFuseIFPpsi = 90.0;
		minFuseIFPpsi = 60.0;
		
		coolIFPpsi = 0.0;
		maxCoolIFPpsi = 0.0;
		minCoolIFPpsi = 0.0;
		
		// no metric support
		if (odinInches <= 1.66) {
			recBeadSize = "1/32\"";
		} else if (odinInches > 1.66 && this.odinInches <= 3.5) {
			recBeadSize = "1/16\"";
		} else if (odinInches > 3.5 && this.odinInches <= 8.625) {
			recBeadSize = "1/8\"";
		} else {
			recBeadSize = "3/16\"";
		}
		recT1BeadSize = ""; // ASTM has no T1 recommendation
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		
		// At or below 4 °C the cold-weather table applies. ambientTemperatureC is unboxed here, so
		// a null value throws.
		if (ambientTemperatureC <= 4) {
			// cold weather table
			if (odinInches <= 2.375) {
				// Example: a 4.5 in OD gets 120 s at 2 °C and 100 s at 20 °C.
				recSoakTime = ScUtils.getTimeInHmmSS(65);
			} else if (odinInches <= 4.5) {
				recSoakTime = ScUtils.getTimeInHmmSS(120);
			} else if (odinInches <= 6.625) {
				recSoakTime = ScUtils.getTimeInHmmSS(180);
			} else if (odinInches <= 8.625) {
				recSoakTime = ScUtils.getTimeInHmmSS(130);
			} else {
				recSoakTime = ScUtils.getTimeInHmmSS(250);
			}
			
		} else {
			// normal weather table
			if (odinInches <= 2.375) {
				recSoakTime = ScUtils.getTimeInHmmSS(55);
			} else if (odinInches <= 4.5) {
				recSoakTime = ScUtils.getTimeInHmmSS(100);
			} else if (odinInches <= 6.625) {
				recSoakTime = ScUtils.getTimeInHmmSS(150);
			} else if (odinInches <= 8.625) {
				recSoakTime = ScUtils.getTimeInHmmSS(200);
			} else {
				recSoakTime = ScUtils.getTimeInHmmSS(250);
			}	
		}
		
		recSoakTimeAutoFusion = 10.63 * wallThicknessInMM;
		
		if (wallThicknessInMM < 5) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(4);
		} else if (wallThicknessInMM >= 5 && wallThicknessInMM <= 9)  {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(6);
		} else if (wallThicknessInMM > 9 && wallThicknessInMM <= 14) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
		} else if (wallThicknessInMM > 14  && wallThicknessInMM <= 30) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(14);
		} else  {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(20);
		} 
		
		// minimum of 10 seconds fuse time
		int fuseTimeSeconds = (int) (45 * 60 * wallThicknessInInches);
		if (fuseTimeSeconds < 10) {
			fuseTimeSeconds = 10;
		}
		recFuseTime = ScUtils.getTimeInHmmSS(fuseTimeSeconds);

		recCoolTime = "";
	}

	private void initButtISO21307singleHighIPparameters_old() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 446;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 75.0;
		maxBeadIFPpsi = 90.0;
		minBeadIFPpsi = 60.0;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
		
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		recBeadSize = unlimitedBeadSizeInMM(1.0 + (wallThicknessInMM * 0.15));
		recT1BeadSize = "1.0 mm";
		recSoakTime = ScUtils.getTimeInHmmSS((int) (wallThicknessInMM * 11.0));
		recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (8.49 + (wallThicknessInMM * 0.10)));
		recFuseTime = ""; 

		recCoolTime = ScUtils.getTimeInHmmSS((int) (wallThicknessInMM * 0.43 * 60));
		recSoakTimeAutoFusion = 11.0 * wallThicknessInMM;
	}

	
	/**
	 * Single high-pressure procedure: bead pressure 75 psi within 60 to 90, no fuse target, and
	 * the cool phase reuses the bead target and band. The bead size grows with no cap at 1.0 mm
	 * plus 0.15 mm per mm of wall, so a 10 mm wall shows "2.5 mm".
	 */
	private void  initButtISO21307singleHighIPparameters() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 446;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 75.0;
		maxBeadIFPpsi = 90.0;
		minBeadIFPpsi = 60.0;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
		
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		recBeadSize = unlimitedBeadSizeInMM(1.0 + (wallThicknessInMM * 0.15));
		recT1BeadSize = "1.0 mm";
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(1.0);
		// 11 s per mm of wall. The display value is truncated, but the automatic value keeps the
		// fraction: a 12.7 mm wall shows 139 s and gives 139.7 s for automatic fusion.
		recSoakTime = ScUtils.getTimeInHmmSS((int) (wallThicknessInMM * 11.0));
		recSoakTimeAutoFusion = wallThicknessInMM * 11.0;	
		// Open/close limit in seconds by wall band. A wall above 130 mm matches no band and leaves
		// recOpenCloseTime unassigned.
		if (wallThicknessInMM <= 4.5) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(5);
		} else if (wallThicknessInMM > 4.5 && wallThicknessInMM <= 7.0) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(6);
		} else if (wallThicknessInMM > 7.0 && wallThicknessInMM <= 12) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
		} else if (wallThicknessInMM > 12  && wallThicknessInMM <= 19) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(10);
		} else if (wallThicknessInMM > 19  && wallThicknessInMM <= 26) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(12);
		} else if (wallThicknessInMM > 26  && wallThicknessInMM <= 37) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(16);
		} else if (wallThicknessInMM > 37  && wallThicknessInMM <= 50) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(20);
		} else if (wallThicknessInMM > 50  && wallThicknessInMM <= 70) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(25);
		} else if (wallThicknessInMM > 70  && wallThicknessInMM <= 90) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(30);
		} else if (wallThicknessInMM > 90  && wallThicknessInMM <= 130) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(35);
		}
		
		recFuseTime = "";

		// 0.43 min per mm of wall, converted to seconds: a 20 mm wall gives 8.6 min, about 516 s.
		recCoolTime = ScUtils.getTimeInHmmSS((int) (wallThicknessInMM * 0.43 * 60));
	}

	private void initButtISO21307singleLowIPparameters_old() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 473;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 24.65;
		maxBeadIFPpsi = 27.55;
		minBeadIFPpsi = 21.75;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
				
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
				
		recBeadSize = limitedBeadSizeInMMString(0.5 + (wallThicknessInMM * 0.1));
		recT1BeadSize = "";  // not required for single low IP
		recSoakTime = ScUtils.getTimeInHmmSS((int) (wallThicknessInMM * 11.0));
		recSoakTimeAutoFusion = 11.0 * wallThicknessInMM;

		recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (4.49 + (wallThicknessInMM * 0.10)));
		recFuseTime = "";
		recCoolTime = ScUtils.getTimeInHmmSS((int) ((wallThicknessInMM + 3.0) * 60));
	}
	
	/**
	 * Single low-pressure procedure: 419 to 455 °F, bead 24.65 psi within 21.75 to 27.55, no fuse
	 * target, and the cool phase on the bead band. Soak is 12 s per mm of wall.
	 */
	private void  initButtISO21307singleLowIPparameters() {
		this.minTemperatureF = 419;
		this.maxTemperatureF = 455;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 24.65;
		maxBeadIFPpsi = 27.55;
		minBeadIFPpsi = 21.75;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
				
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
				
		// The displayed bead size has no cap (a 70 mm wall shows "7.5 mm"). The automatic T1 value
		// from the same formula is capped at 1.0 mm.
		recBeadSize = unlimitedBeadSizeInMMString(0.5 + (wallThicknessInMM * 0.1));
		recT1BeadSize = "";
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		
		recSoakTime = ScUtils.getTimeInHmmSS((int) (wallThicknessInMM * 12.0));
		recSoakTimeAutoFusion = 12.0 * wallThicknessInMM;
		if (wallThicknessInMM <= 4.5) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(5);
		} else if (wallThicknessInMM > 4.5 && wallThicknessInMM <= 7.0) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(6);
		} else if (wallThicknessInMM > 7.0 && wallThicknessInMM <= 12) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
		} else if (wallThicknessInMM > 12  && wallThicknessInMM <= 19) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(10);
		} else if (wallThicknessInMM > 19  && wallThicknessInMM <= 26) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(12);
		} else if (wallThicknessInMM > 26  && wallThicknessInMM <= 37) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(16);
		} else if (wallThicknessInMM > 37  && wallThicknessInMM <= 50) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(20);
		} else if (wallThicknessInMM > 50  && wallThicknessInMM <= 70) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(25);
		} else if (wallThicknessInMM > 70  && wallThicknessInMM <= 90) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(30);
		} else if (wallThicknessInMM > 90  && wallThicknessInMM <= 130) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(35);
		}
			
		recFuseTime = "";
		// Cool time in minutes is wall + 3 below 18 mm and 0.015 w² − 0.47 w + 20 from 18 mm up. A
		// 10 mm wall gives 13 min (780 s); a 20 mm wall gives 6 − 9.4 + 20 = 16.6 min, about 996
		// s.
		if (wallThicknessInMM < 18) {
			recCoolTime = ScUtils.getTimeInHmmSS((int) ((wallThicknessInMM + 3.0) * 60));
		} else {
			recCoolTime = ScUtils.getTimeInHmmSS((int) 
					((wallThicknessInMM * wallThicknessInMM * 0.015 - wallThicknessInMM * 0.47 + 20.0) * 60));
		}
	}

	private void initButtISO21307dualLowIPparameters_old() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 473;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 24.65;
		maxBeadIFPpsi = 27.55;
		minBeadIFPpsi = 21.75;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = beadIFPpsi;
		maxFuseIFPpsi = maxBeadIFPpsi;
		minFuseIFPpsi = minBeadIFPpsi;
		
		if (wallThicknessInMM > 20) {
			coolIFPpsi = 3.625;
			maxCoolIFPpsi = 3.915;
			minCoolIFPpsi = 3.335;
		} else {
			coolIFPpsi = beadIFPpsi;
			maxCoolIFPpsi = maxBeadIFPpsi;
			minCoolIFPpsi = minBeadIFPpsi;
		}
		
		recBeadSize = limitedBeadSizeInMMString(0.5 + (wallThicknessInMM * 0.1));
		recT1BeadSize = "";
		recSoakTime = ScUtils.getTimeInHmmSS((int) (60 + (wallThicknessInMM * 10.0)));
		recSoakTimeAutoFusion = 60.0 + 10.0 * wallThicknessInMM;
		recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (4.49 + (wallThicknessInMM * 0.10)));
		recFuseTime = ScUtils.getTimeInHmmSS(10);
		
		int coolTimeSeconds;
		if (odinMM <= 500) {
			coolTimeSeconds = (int) ((60 + (wallThicknessInMM * 10.0)) * 1.75 + 210);
		} else {
			coolTimeSeconds = (int) ((120 + (wallThicknessInMM * 10.0)) * 1.75 + 210);
		}
		// round to a 5 minute interval
		recCoolTime = ScUtils.getTimeInHmmSS((coolTimeSeconds / 60 + 5) / 5 * 5 * 60);
	}


	/**
	 * Dual low-pressure procedure: bead and fuse share 21.76 psi within 18.85 to 24.66. For walls
	 * over 22 mm the cool phase drops to 3.625 psi (3.335 to 3.915); otherwise it keeps the bead
	 * band.
	 */
	private void  initButtISO21307dualLowIPparameters() {
		this.minTemperatureF = 437;
		this.maxTemperatureF = 464;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 21.76;
		maxBeadIFPpsi = 24.66;
		minBeadIFPpsi = 18.85;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = beadIFPpsi;
		maxFuseIFPpsi = maxBeadIFPpsi;
		minFuseIFPpsi = minBeadIFPpsi;
		
		if (wallThicknessInMM > 22.0) {
			coolIFPpsi = 3.625;
			maxCoolIFPpsi = 3.915;
			minCoolIFPpsi = 3.335;
		} else {
			coolIFPpsi = beadIFPpsi;
			maxCoolIFPpsi = maxBeadIFPpsi;
			minCoolIFPpsi = minBeadIFPpsi;
		}
		
		// The bead is 2 mm below a 23 mm wall and 3 mm from 23 mm up, and both automatic T1 values
		// are capped to 1.0 mm. A wall above 22 mm but below 23 mm gets the reduced cool pressure
		// together with the 2 mm bead.
		if (wallThicknessInMM < 23) {
			recBeadSize = limitedBeadSizeInMMString(2.0);
			recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(2.0);
		} else {
			recBeadSize = limitedBeadSizeInMMString(3.0);
			recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(3.0);
		}
		
		recT1BeadSize = "";
		// 60 s plus 10 s per mm: a 30 mm wall gives 360 s.
		recSoakTime = ScUtils.getTimeInHmmSS((int) (60 + (wallThicknessInMM * 10.0)));
		recSoakTimeAutoFusion = 60.0 + 10.0 * wallThicknessInMM;
		recOpenCloseTime = ScUtils.getTimeInHmmSS(10);
		recFuseTime = ScUtils.getTimeInHmmSS(10);
		// The cast applies to the minutes before the multiply by 60, so the cool time is whole
		// minutes. A 30 mm wall gives 13.5 − 14.1 + 20 = 19.4, truncated to 19 min, which is 1140
		// s.
		recCoolTime = ScUtils.getTimeInHmmSS(
				(int) (wallThicknessInMM * wallThicknessInMM * 0.015 - wallThicknessInMM * 0.47 + 20.0) * 60);
	}

	/**
	 * Bead and fuse 21.76 psi within 20.3 to 23.2. The cool pressure is the drag pressure, with a
	 * band from 0 up to the drag value. Times come from wall bands, each interpolating linearly
	 * between that band's end values, and each band has a fixed bead size.
	 */
	private void  initBUTT_IS_7634_2parameters() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 446;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 21.76;
		fuseIFPpsi = 21.76;
		
		// initiate to conventional heater protocol
		maxBeadIFPpsi = 23.2;
		minBeadIFPpsi = 20.3;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		maxFuseIFPpsi = 23.2;
		minFuseIFPpsi = 20.3;
		
		coolIFPpsi = dragPressurePsi.doubleValue();
		maxCoolIFPpsi = dragPressurePsi.doubleValue();
		minCoolIFPpsi = 0.0;
	
		// Thin walls get fixed values with no interpolation.
		if (wallThicknessInMM < 4.5) {
			// 0.5 prep cycle 		
			recBeadSize = "0.5";
			recSoakTime = ScUtils.getTimeInHmmSS(45);

			recOpenCloseTime = ScUtils.getTimeInHmmSS(5);
			
			recFuseTime = ScUtils.getTimeInHmmSS(6);
			recCoolTime = ScUtils.getTimeInHmmSS(5 * 60);
			
			// 1.0 prep cycle
		} else if (wallThicknessInMM > 4.5 && wallThicknessInMM <= 7.0) {			
			recBeadSize = "1.0";
			// Interpolation is start + (wall − band start) × (end − start) / band width. The
			// multiply is done in double before the divide, so the integer differences in
			// parentheses never cause integer division. The result is truncated to whole seconds.
			recSoakTime = ScUtils.getTimeInHmmSS((int) (45 + ((wallThicknessInMM - 4.5) * (70 - 45) / (7 - 4.5))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (5 + ((wallThicknessInMM - 4.5) * (6 - 5) / (7 - 4.5))));
			recFuseTime = ScUtils.getTimeInHmmSS((int) (5 + ((wallThicknessInMM - 4.5) * (6 - 5) / (7 - 4.5))));
			recCoolTime = ScUtils.getTimeInHmmSS((int) (6 + ((wallThicknessInMM - 4.5) * (10 - 6) / (7 - 4.5))) * 60);
			
			// 1.5 prep cycle
		} else if (wallThicknessInMM > 7.0 && wallThicknessInMM <= 12) {			
			recBeadSize = "1.5";
			// Example for a 10 mm wall: soak 70 + 3 × 50 / 5 = 100 s. Open/close and fuse are 6 +
			// 3 × 2 / 5 = 7.2, giving 7 s. Cool is 10 + 3 × 6 / 5 = 13.6, truncated to 13 min
			// before the × 60, giving 780 s.
			recSoakTime = ScUtils.getTimeInHmmSS((int) (70+ ((wallThicknessInMM - 7.0) * (120 - 70) / (12 - 7))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (6+ ((wallThicknessInMM - 7.0) * (8 - 6) / (12 - 7))));
			recFuseTime = ScUtils.getTimeInHmmSS((int) (6+ ((wallThicknessInMM - 7.0) * (8 - 6) / (12 - 7))));
			recCoolTime = ScUtils.getTimeInHmmSS((int) (10+ ((wallThicknessInMM - 7.0) * (16 - 10) / (12 - 7))) * 60);
		
			// 2.0 prep cycle
		} else if (wallThicknessInMM > 12 && wallThicknessInMM <= 19) {			
			recBeadSize = "2.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (120+ ((wallThicknessInMM - 12.0) * (190 - 120) / (19 - 12))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (8+ ((wallThicknessInMM - 12.0) * (10 - 8) / (19 - 12))));
			recFuseTime = ScUtils.getTimeInHmmSS((int) (8+ ((wallThicknessInMM - 12.0) * (11 - 8) / (19 - 12))));
			recCoolTime = ScUtils.getTimeInHmmSS((int) (16+ ((wallThicknessInMM - 12.0) * (24 - 16) / (19 - 12))) * 60);
		
			// 2.5 prep cycle
		} else if (wallThicknessInMM > 19 && wallThicknessInMM <= 26) {			
			recBeadSize = "2.5";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (190+ ((wallThicknessInMM - 19.0) * (260 - 190) / (26 - 19))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (10+ ((wallThicknessInMM - 19.0) * (12 - 10) / (26 - 19))));
			recFuseTime = ScUtils.getTimeInHmmSS((int) (11+ ((wallThicknessInMM - 19.0) * (14 - 11) / (26 - 19))));
			recCoolTime = ScUtils.getTimeInHmmSS((int) (24+ ((wallThicknessInMM - 19.0) * (32 - 24) / (26 - 19))) * 60);
		
			// 3.0 prep cycle
		} else if (wallThicknessInMM > 26 && wallThicknessInMM <= 37) {			
			recBeadSize = "3.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (260+ ((wallThicknessInMM - 26.0) * (370 - 260) / (37 - 26))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (12+ ((wallThicknessInMM - 26.0) * (16 - 12) / (37 - 26))));
			recFuseTime = ScUtils.getTimeInHmmSS((int) (14+ ((wallThicknessInMM - 26.0) * (19 - 14) / (37 - 26))));
			recCoolTime = ScUtils.getTimeInHmmSS((int) (32+ ((wallThicknessInMM - 26.0) * (45 - 32) / (37 - 26))) * 60);
		
			// 3.5 prep cycle
		} else if (wallThicknessInMM > 37 && wallThicknessInMM <= 50) {			
			recBeadSize = "3.5";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (370+ ((wallThicknessInMM - 37.0) * (500 - 370) / (50 - 37))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (16+ ((wallThicknessInMM - 37.0) * (20 - 16) / (50 - 37))));
			recFuseTime = ScUtils.getTimeInHmmSS((int) (19+ ((wallThicknessInMM - 37.0) * (25 - 19) / (50 - 37))));
			recCoolTime = ScUtils.getTimeInHmmSS((int) (45+ ((wallThicknessInMM - 37.0) * (60 - 45) / (50 - 37))) * 60);
		
			// 4.0 prep cycle
		} else if (wallThicknessInMM > 50 && wallThicknessInMM <= 70) {
			recBeadSize = "4.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (500+ ((wallThicknessInMM - 50.0) * (700 - 500) / (70 - 50))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (20+ ((wallThicknessInMM - 50.0) * (25 - 20) / (70 - 50))));
			recFuseTime = ScUtils.getTimeInHmmSS((int) (25+ ((wallThicknessInMM - 50.0) * (35 - 25) / (70 - 50))));
			recCoolTime = ScUtils.getTimeInHmmSS((int) (60+ ((wallThicknessInMM - 50.0) * (80 - 60) / (70 - 50))) * 60);
		} 
		
		// The unit is appended only after a band is chosen, because the band strings hold the bare
		// number.
		recBeadSize = recBeadSize + " mm";
		recT1BeadSize = "";
		
		// The automatic T1 value is 2 or 3 mm, split at a 23 mm wall, and is then capped to 1.0
		// mm.
		if (wallThicknessInMM < 23) {
			recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(2.0);

		} else {
			recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(3.0);
		}
		
		recT1BeadSize = "";
		// Parsed back from the display string, so the automatic soak equals the truncated whole
		// seconds.
		recSoakTimeAutoFusion = ScUtils.getSecondsFromTimeString(recSoakTime).doubleValue();
	}

	
	/**
	 * Sizes by OD rather than wall: bead 22 psi within 18.85 to 24.65, no fuse target, and cool on
	 * the bead band. Soak is 10 × √OD seconds and cool is 30 × √OD seconds.
	 */
	private void  initGIS_PL2_3parameters() {
		this.minTemperatureF = 437;
		this.maxTemperatureF = 464;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 22.0;
		maxBeadIFPpsi = 24.65;
		minBeadIFPpsi = 18.85;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
		
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		// The bead is 4 mm above a 315 mm OD, 3 mm above 180 mm, and 2 mm otherwise.
		if (odinMM > 315) {
			recBeadSize = "4.0";
		} else if (odinMM > 180) {
			recBeadSize = "3.0";		
		} else {
			recBeadSize = "2.0";		
		}
		
		// Parsed from the bare number before " mm" is appended. In the other order Double.valueOf
		// would throw NumberFormatException.
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(Double.valueOf(recBeadSize));
		recBeadSize = recBeadSize + " mm";
				
		recT1BeadSize = "";
		// Example: a 250 mm OD gives 10 × 15.81 = 158 s of soak and 474 s of cool.
		recSoakTime = ScUtils.getTimeInHmmSS((int) (10 *  Math.sqrt(odinMM)));
		recSoakTimeAutoFusion = 10 * Math.sqrt(odinMM);
			
		if (odinMM <= 315) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(4);
		} else {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
		}
		
		recFuseTime = "";
		recCoolTime = ScUtils.getTimeInHmmSS((int) ((30 * Math.sqrt(odinMM))));
	}
	
	/**
	 * The bead is 3 mm above a 250 mm OD and 2 mm otherwise. Soak comes from an OD table up to 630
	 * mm, open/close is a fixed 10 s, and cool is 10 min up to 400 mm OD and 15 min above.
	 */
	private void  initBritishProfuseParameters() {
		this.minTemperatureF = 437;
		this.maxTemperatureF = 464;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 22.0;
		maxBeadIFPpsi = 24.65;
		minBeadIFPpsi = 18.85;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
				
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		if (odinMM > 250) {
			recBeadSize = "3.0";
		} else {
			recBeadSize = "2.0";
		}

		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(Double.valueOf(recBeadSize));
		recBeadSize = recBeadSize + " mm";
				
		recT1BeadSize = "";
		
		// Rows are tested in order of OD, so a 300 mm OD falls into the 315 mm row and gets 180 s.
		if (odinMM <= 280) {
			recSoakTime = ScUtils.getTimeInHmmSS(160);
		} else if (odinMM <= 315) {
			recSoakTime = ScUtils.getTimeInHmmSS(180); 		
		} else if (odinMM <= 355) {
			recSoakTime = ScUtils.getTimeInHmmSS(190); 		
		} else if (odinMM <= 400) {
			recSoakTime = ScUtils.getTimeInHmmSS(200); 		
		} else if (odinMM <= 469) {
			recSoakTime = ScUtils.getTimeInHmmSS(215); 		
		} else if (odinMM <= 500) {
			recSoakTime = ScUtils.getTimeInHmmSS(225); 		
		} else if (odinMM <= 630) {
			recSoakTime = ScUtils.getTimeInHmmSS(255); 		
		} 
		
		// The automatic soak is parsed from the string chosen above, so both hold the same whole
		// seconds.
		recSoakTimeAutoFusion = ScUtils.getSecondsFromTimeString(recSoakTime).doubleValue();
		
		recOpenCloseTime = ScUtils.getTimeInHmmSS(10);
		recFuseTime = "";
		
		if (odinMM <= 400) { // 10 min
			recCoolTime = ScUtils.getTimeInHmmSS(60 * 10);
		} else {             // 15 min
			recCoolTime = ScUtils.getTimeInHmmSS(60 * 15);
		}
	}
	
	
	/**
	 * Bead, fuse and cool all start on 22 psi within 18.85 to 24.65, and walls of 22 mm or more
	 * drop the cool phase to 4.0 psi. The bead is 3 mm from a 280 mm OD up. The exception is a 280
	 * mm OD with a wall under 15 mm, which stays at 2 mm.
	 */
	private void  initWIS_04_32_08parameters() {
		this.minTemperatureF = 437;
		this.maxTemperatureF = 464;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 22.0;
		maxBeadIFPpsi = 24.65;
		minBeadIFPpsi = 18.85;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = beadIFPpsi;
		maxFuseIFPpsi = maxBeadIFPpsi;
		minFuseIFPpsi = minBeadIFPpsi;

		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		if (wallThicknessInMM >= 22.0) {
			coolIFPpsi = 4.0;
			maxCoolIFPpsi = 4.108333333333333;
			minCoolIFPpsi = 3.141666666666667;
		} 
			
		if (odinMM >= 280.0) {
			recBeadSize = "3.0";
		} else {
			recBeadSize = "2.0";
		}
		if ((odinMM.doubleValue() == 280.0) && (wallThicknessInMM < 15.0)) {
			recBeadSize = "2.0";
		}
		
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(Double.valueOf(recBeadSize));
		recBeadSize = recBeadSize + " mm";
		recT1BeadSize = "";
		
		// rounded to a multiple of 5 seconds
		int soakTimeSeconds = (int) ((60 + (10 * wallThicknessInMM) + 2.5) / 5);
		soakTimeSeconds = 5 * soakTimeSeconds;

		recSoakTime = ScUtils.getTimeInHmmSS(soakTimeSeconds);
		recSoakTimeAutoFusion = (double) soakTimeSeconds;
				
		recOpenCloseTime = ScUtils.getTimeInHmmSS(10);
		
		// A wall of 22 mm or more, or an OD above 315 mm, keeps a 10 s fuse stage at the bead
		// pressure. Otherwise the fuse pressure is zeroed, while its min and max still hold the
		// bead band.
		if (wallThicknessInMM >= 22.0 || (odinMM > 315)) {			
			recFuseTime = ScUtils.getTimeInHmmSS(10);
		} else {
			fuseIFPpsi = 0.0;    // 0 standby block
			recFuseTime = "";
		}
			
		// This must run after the fuse decision above. A zeroed fuse pressure keeps 10 minutes.
		// Otherwise the wall sets 10, 15, 20 or 25 minutes for up to 20, up to 34, up to 55 and
		// above 55 mm. A 630 mm OD with a wall under 36 mm is then forced to 15 minutes.
		int coolTimeMinutes = 10;
		
		if (fuseIFPpsi != 0.0) {
			coolTimeMinutes = 25;
			if (wallThicknessInMM <= 55) {
				coolTimeMinutes = 20;
			}
			if (wallThicknessInMM <= 34) {
				coolTimeMinutes = 15;
			}
			if (wallThicknessInMM <= 20) {
				coolTimeMinutes = 10;
			}
		}
		
		if ((odinMM.doubleValue()==630) && (wallThicknessInMM.doubleValue()<36.0)) {
			coolTimeMinutes = 15;
		}
		recCoolTime = ScUtils.getTimeInHmmSS(coolTimeMinutes * 60);
	}

	/**
	 * Same pressures and cool-pressure drop as the older WIS method. The bead is 3 mm only for
	 * walls above 23 mm, and soak is 12.5 s per mm plus one minute. Cool uses the quadratic wall
	 * formula when there is a fuse stage.
	 */
	private void  initWIS_04_32_08v4parameters() {

		this.minTemperatureF = 437;
		this.maxTemperatureF = 464;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 22.0;
		maxBeadIFPpsi = 24.65;
		minBeadIFPpsi = 18.85;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = beadIFPpsi;
		maxFuseIFPpsi = maxBeadIFPpsi;
		minFuseIFPpsi = minBeadIFPpsi;

		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		if (wallThicknessInMM >= 22.0) {
			coolIFPpsi = 4.0;
			maxCoolIFPpsi = 4.108333333333333;
			minCoolIFPpsi = 3.141666666666667;
		} 
			
		if (wallThicknessInMM.doubleValue() > 23.0) {
			recBeadSize = "3.0";
		} else {
			recBeadSize = "2.0";
		}
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(Double.valueOf(recBeadSize));
		recBeadSize = recBeadSize + " mm";
		recT1BeadSize = "";
		
		// soak time in minutes
		double soakTime = wallThicknessInMM * 12.5 / 60.0 + 1.0;
		// Example: a 10 mm wall below a 315 mm OD gives 125 / 60 + 1 ≈ 3.083 min, which is 185 s.
		int soakTimeSeconds = (int) Math.round(soakTime * 60);
		recOpenCloseTime = ScUtils.getTimeInHmmSS(10);
		if (wallThicknessInMM >= 22.0 || (odinMM > 315)) {			
			recFuseTime = ScUtils.getTimeInHmmSS(10);
			// With a fuse stage the soak is rounded up to whole minutes. A 25 mm wall gives 6.208
			// min (372.5 s), and (372.5 + 59) / 60 = 7.19 truncates to 7 min, so 420 s.
			soakTime = (int) ((soakTime * 60 + 59) / 60);   // round up to a whole minute
			soakTimeSeconds = (int) Math.round(soakTime * 60);
		} else {
			fuseIFPpsi = 0.0;    // 0 standby block
			recFuseTime = "";
		}

		recSoakTime = ScUtils.getTimeInHmmSS(soakTimeSeconds);
		recSoakTimeAutoFusion = (double) soakTimeSeconds;
			
		// Without a fuse stage the cool time is 15 min. With one, the quadratic result plus 0.5 is
		// rounded: a 25 mm wall gives 17.625, which becomes 18 min, or 1080 s.
		double coolTimeMinutes = 15;
		
		if (fuseIFPpsi != 0.0) {
			coolTimeMinutes = wallThicknessInMM * wallThicknessInMM * 0.015 - wallThicknessInMM * 0.47 + 20.0; 
			coolTimeMinutes = Math.round(coolTimeMinutes + 0.5);            // rounded up to a whole minute
		}
		
		recCoolTime = ScUtils.getTimeInHmmSS((int) (coolTimeMinutes * 60));
	}
	
	private void  initDVS_2207_1parameters() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 428;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 21.75;
		maxBeadIFPpsi = 23.2;
		minBeadIFPpsi = 20.3;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;

		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;


		recBeadSize = "0.0";
			
		if (wallThicknessInMM <= 4.5) {
			// 0.5 prep cycle 		
			recBeadSize = "0.5";
			recSoakTime = ScUtils.getTimeInHmmSS(45);

			recOpenCloseTime = ScUtils.getTimeInHmmSS(5);
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS(360);

			// 1.0 prep cycle
		} else if (wallThicknessInMM > 4.5 && wallThicknessInMM <= 7.0) {			
			recBeadSize = "1.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (45 + ((wallThicknessInMM - 4.5) * (70 - 45) / (7 - 4.5))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (5 + ((wallThicknessInMM - 4.5) * (6 - 5) / (7 - 4.5))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (6 + ((wallThicknessInMM - 4.5) * (10 - 6) / (7 - 4.5))) * 60);

			// 1.5 prep cycle
		} else if (wallThicknessInMM > 7.0 && wallThicknessInMM <= 12) {			
			recBeadSize = "1.5";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (70+ ((wallThicknessInMM - 7.0) * (120 - 70) / (12 - 7))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (5+ ((wallThicknessInMM - 7.0) * (7 - 5) / (12 - 7))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (10+ ((wallThicknessInMM - 7.0) * (16 - 10) / (12 - 7))) * 60);

			// 2.0 prep cycle
		} else if (wallThicknessInMM > 12 && wallThicknessInMM <= 19) {			
			recBeadSize = "2.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (120+ ((wallThicknessInMM - 12.0) * (190 - 120) / (19 - 12))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (8+ ((wallThicknessInMM - 12.0) * (10 - 8) / (19 - 12))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (16+ ((wallThicknessInMM - 12.0) * (24 - 16) / (19 - 12))) * 60);

			// 2.5 prep cycle
		} else if (wallThicknessInMM > 19 && wallThicknessInMM <= 26) {			
			recBeadSize = "2.5";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (190+ ((wallThicknessInMM - 19.0) * (260 - 190) / (26 - 19))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (10+ ((wallThicknessInMM - 19.0) * (12 - 10) / (26 - 19))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (24+ ((wallThicknessInMM - 19.0) * (32 - 24) / (26 - 19))) * 60);

			// 3.0 prep cycle
		} else if (wallThicknessInMM > 26 && wallThicknessInMM <= 37) {			
			recBeadSize = "3.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (260+ ((wallThicknessInMM - 26.0) * (370 - 260) / (37 - 26))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (12+ ((wallThicknessInMM - 26.0) * (16 - 12) / (37 - 26))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (32+ ((wallThicknessInMM - 26.0) * (45 - 32) / (37 - 26))) * 60);

			// 3.5 prep cycle
		} else if (wallThicknessInMM > 37 && wallThicknessInMM <= 50) {			
			recBeadSize = "3.5";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (370+ ((wallThicknessInMM - 37.0) * (500 - 370) / (50 - 37))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (16+ ((wallThicknessInMM - 37.0) * (20 - 16) / (50 - 37))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (45+ ((wallThicknessInMM - 37.0) * (60 - 45) / (50 - 37))) * 60);

			// 4.0 prep cycle
		} else if (wallThicknessInMM > 50 && wallThicknessInMM <= 70) {
			recBeadSize = "4.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (500+ ((wallThicknessInMM - 50.0) * (700 - 500) / (70 - 50))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (20+ ((wallThicknessInMM - 50.0) * (25 - 20) / (70 - 50))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (60+ ((wallThicknessInMM - 50.0) * (80 - 60) / (70 - 50))) * 60);
		} 
		
		recBeadSize = recBeadSize + " mm";
		recT1BeadSize = "";  // not relevant
	}

	/**
	 * 410 to 446 °F, bead 21.75 psi within 20.3 to 23.2, no fuse target, and cool on the bead
	 * band. Each wall band supplies start and end values for open/close time. It also supplies
	 * cool minutes, chosen by ambient temperature (below 15, 15 to under 25, and 25 °C and up).
	 * All of these are interpolated across the band.
	 */
	private void  initDVS_2207_1_2015parameters() {
		this.minTemperatureF = 410;
		this.maxTemperatureF = 446;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 21.75;
		maxBeadIFPpsi = 23.2;
		minBeadIFPpsi = 20.3;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;

		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;


		recBeadSize = "1.0";
		
		// interpolation ranges; cool times in minutes depend on ambient temperature (C)
		double wallThicknessStart = 0.0;
		double wallThicknessEnd = 0.0;
		double coolTimeStart = 0.0;
		double coolTimeEnd = 0.0;
		double openTimeStart = 0.0;
		double openTimeEnd = 0.0;
		
		// 0.5 prep cycle 		
		if (wallThicknessInMM <= 4.5) {
			recBeadSize = "0.5"; 
			wallThicknessStart = 0.0;
			wallThicknessEnd = 4.5;
			openTimeStart = 1.0;
			openTimeEnd = 5.0;
					
			// ambientTemperatureC is unboxed in each of these comparisons, so a null value throws.
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 4.0;				
				coolTimeEnd = 5.0;
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 5.0;				
				coolTimeEnd = 6.5;		
			} else {
				coolTimeStart = 3.0;				
				coolTimeEnd = 4.0;		
			}

		// 1.0 prep cycle
		} else if (wallThicknessInMM > 4.5 && wallThicknessInMM <= 7.0) {			
			recBeadSize = "1.0";
			wallThicknessStart = 4.5;
			wallThicknessEnd = 7.0;
			openTimeStart = 5.0;
			openTimeEnd = 6.0;
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 5.0;				
				coolTimeEnd = 7.5;				
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 6.5;				
				coolTimeEnd = 9.5;		
			} else {
				coolTimeStart = 4.0;				
				coolTimeEnd = 6.0;		
			}

		// 1.5 prep cycle
		} else if (wallThicknessInMM > 7.0 && wallThicknessInMM <= 12) {			
			recBeadSize = "1.5";
			wallThicknessStart = 7.0;
			wallThicknessEnd = 12.0;
			openTimeStart = 6.0;
			openTimeEnd = 8.0;
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 7.5;				
				coolTimeEnd = 12.0;		
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 9.5;				
				coolTimeEnd = 15.5;		
			} else {
				coolTimeStart = 6.0;				
				coolTimeEnd = 9.5;		
			}
			
			// 2.0 prep cycle
		} else if (wallThicknessInMM > 12 && wallThicknessInMM <= 19) {			
			recBeadSize = "2.0";
			wallThicknessStart = 12.0;
			wallThicknessEnd = 19.0;
			openTimeStart = 8.0;
			openTimeEnd = 10.0;
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 12.0;				
				coolTimeEnd = 18.0;		
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 15.5;				
				coolTimeEnd = 24.0;		
			} else {
				coolTimeStart = 9.5;				
				coolTimeEnd = 14.0;		
			}
		
			// 2.5 prep cycle
		} else if (wallThicknessInMM > 19 && wallThicknessInMM <= 26) {			
			recBeadSize = "2.5";
			wallThicknessStart = 19.0;
			wallThicknessEnd = 26.0;
			openTimeStart = 10.0;
			openTimeEnd = 12.0;

			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 18.0;				
				coolTimeEnd = 24.0;		
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 24.0;				
				coolTimeEnd = 32.0;		
			} else {
				coolTimeStart = 14.0;				
				coolTimeEnd = 19.0;		
			}

			// 3.0 prep cycle
		} else if (wallThicknessInMM > 26 && wallThicknessInMM <= 37) {			
			recBeadSize = "3.0";
			wallThicknessStart = 26.0;
			wallThicknessEnd = 37.0;
			openTimeStart = 12.0;
			openTimeEnd = 16.0;
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 24.0;				
				coolTimeEnd = 34.0;		
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 32.0;				
				coolTimeEnd = 45.0;		
			} else {
				coolTimeStart = 19.0;				
				coolTimeEnd = 27.0;		
			}

			// 3.5 prep cycle
		} else if (wallThicknessInMM > 37 && wallThicknessInMM <= 50) {			
			recBeadSize = "3.5";
			wallThicknessStart = 37.0;
			wallThicknessEnd = 50.0;
			openTimeStart = 16.0;
			openTimeEnd = 20.0;
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 34.0;				
				coolTimeEnd = 46.0;		
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 45.0;				
				coolTimeEnd = 61.0;		
			} else {
				coolTimeStart = 27.0;				
				coolTimeEnd = 36.0;		
			}

			// 4.0 prep cycle
		} else if (wallThicknessInMM > 50 && wallThicknessInMM <= 70) {
			recBeadSize = "4.0";
			wallThicknessStart = 50.0;
			wallThicknessEnd = 70.0;
			openTimeStart = 20.0;
			openTimeEnd = 25.0;
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 46.0;				
				coolTimeEnd = 64.0;		
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 61.0;				
				coolTimeEnd = 85.0;		
			} else {
				coolTimeStart = 36.0;				
				coolTimeEnd = 50.0;		
			}

		// 4.5 
		} else if (wallThicknessInMM > 70 && wallThicknessInMM <= 90) {
			recBeadSize = "4.5";
			wallThicknessStart = 70.0;
			wallThicknessEnd = 90.0;
			openTimeStart = 25.0;
			openTimeEnd = 30.0;	
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 64.0;				
				coolTimeEnd = 82.0;			
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 85.0;				
				coolTimeEnd = 109.0;		
			} else {
				coolTimeStart = 50.0;				
				coolTimeEnd = 64.0;		
			}
		
		// 5.0 
		} else if (wallThicknessInMM > 90 && wallThicknessInMM <= 110) {
			recBeadSize = "5.0";
			wallThicknessStart = 90.0;
			wallThicknessEnd = 110.0;
			openTimeStart = 30.0;
			openTimeEnd = 35.0;	
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 82.0;				
				coolTimeEnd = 100.0;					
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 109.0;				
				coolTimeEnd = 133.0;		
			} else {
				coolTimeStart = 64.0;				
				coolTimeEnd = 78.0;		
			}
			
		// 5.5 
		} else if (wallThicknessInMM > 110 && wallThicknessInMM <= 130) {
			recBeadSize = "5.0";
			wallThicknessStart = 110.0;
			wallThicknessEnd = 130.0;
			openTimeStart = 30.0;
			openTimeEnd = 35.0;	
			
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 100.0;					
				coolTimeEnd = 118.0;		
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 133.0;					
				coolTimeEnd = 157.0;		
			} else {
				coolTimeStart = 78.0;					
				coolTimeEnd = 92.0;		
			}
		}
		
		// Parsed from the band's bare number before " mm" is appended, then capped to 1.0 mm.
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(Double.valueOf(recBeadSize));
		
		// soak time is 10 seconds per mm of wall thickness, interpolated over the range
		double soakTimeStart = wallThicknessStart * 10.0;
		double wallThicknessRange = wallThicknessEnd - wallThicknessStart;
		
		// The interpolated increment is truncated before the start value is added. Example for a
		// 15 mm wall at 20 °C: soak is (int)(3 × 70 / 7) + 120 = 150 s. Open/close is (int)(3 × 2
		// / 7) = 0, plus 8, giving 8 s. Cool is (int)(3 × 6 / 7) = 2, plus 12, giving 14 min, or
		// 840 s.
		recSoakTime = ScUtils.getTimeInHmmSS((int) ((int) ((wallThicknessInMM - wallThicknessStart) * (10.0 * wallThicknessEnd - soakTimeStart) / wallThicknessRange) + soakTimeStart));
		recOpenCloseTime = ScUtils.getTimeInHmmSS((int) ((int) ((wallThicknessInMM - wallThicknessStart) * (openTimeEnd - openTimeStart) / wallThicknessRange) + openTimeStart));
		recFuseTime = "";
		recCoolTime = ScUtils.getTimeInHmmSS((int) (((int) ((wallThicknessInMM - wallThicknessStart) * (coolTimeEnd - coolTimeStart) / wallThicknessRange) + coolTimeStart) * 60.0));
		
		recBeadSize = recBeadSize + " mm";
		recT1BeadSize = "";  // not relevant
		
		recSoakTimeAutoFusion = ScUtils.getSecondsFromTimeString(recSoakTime).doubleValue();
	}

	/**
	 * Polypropylene procedure: bead 14.5 psi within 13.05 to 15.95, no fuse target, and cool on
	 * the bead band. Walls above 50 mm get zero times and a 0.5 mm bead.
	 */
	private void  initDVS_2207_11_PPparameters() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 428;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 14.50;
		maxBeadIFPpsi = 15.95;
		minBeadIFPpsi = 13.05;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
		
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;

		recBeadSize = "0.5";
		
		if (wallThicknessInMM <= 4.5) {
			recBeadSize = "0.5";
			recSoakTime = ScUtils.getTimeInHmmSS(135);

			recOpenCloseTime = ScUtils.getTimeInHmmSS(5);
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS(6 * 60);
			
		} else if (wallThicknessInMM > 4.5 && wallThicknessInMM <= 7.0) {			
			recBeadSize = "0.5";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (135 + ((wallThicknessInMM - 4.5) * (175 - 135) / (7 - 4.5))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (5 + ((wallThicknessInMM - 4.5) * (6 - 5) / (7 - 4.5))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (6 + ((wallThicknessInMM - 4.5) * (12 - 6) / (7 - 4.5))) * 60);
		
		} else if (wallThicknessInMM > 7.0 && wallThicknessInMM <= 12) {			
			recBeadSize = "1.0";
			// Example for a 10 mm wall: soak 175 + 3 × 70 / 5 = 217 s. Open/close is 6 + 3 / 5 =
			// 6.6, giving 6 s. Cool is 12 + 3 × 8 / 5 = 16.8, truncated to 16 min, giving 960 s.
			recSoakTime = ScUtils.getTimeInHmmSS((int) (175+ ((wallThicknessInMM - 7.0) * (245 - 175) / (12 - 7))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (6+ ((wallThicknessInMM - 7.0) * (7 - 6) / (12 - 7))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (12+ ((wallThicknessInMM - 7.0) * (20 - 12) / (12 - 7))) * 60);
		
		} else if (wallThicknessInMM > 12 && wallThicknessInMM <= 19) {			
			recBeadSize = "1.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (245+ ((wallThicknessInMM - 12.0) * (330 - 245) / (19 - 12))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (7+ ((wallThicknessInMM - 12.0) * (9 - 7) / (19 - 12))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (20+ ((wallThicknessInMM - 12.0) * (30 - 20) / (19 - 12))) * 60);
		
		} else if (wallThicknessInMM > 19 && wallThicknessInMM <= 26) {			
			recBeadSize = "1.5";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (330+ ((wallThicknessInMM - 19.0) * (400 - 330) / (26 - 19))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (9+ ((wallThicknessInMM - 19.0) * (11 - 9) / (26 - 19))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (30+ ((wallThicknessInMM - 19.0) * (40 - 30) / (26 - 19))) * 60);
		
		} else if (wallThicknessInMM > 26 && wallThicknessInMM <= 37) {			
			recBeadSize = "2.0";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (400+ ((wallThicknessInMM - 26.0) * (485 - 400) / (37 - 26))));
			recOpenCloseTime =ScUtils.getTimeInHmmSS( (int) (11+ ((wallThicknessInMM - 26.0) * (14 - 11) / (37 - 26))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((int) (40+ ((wallThicknessInMM - 26.0) * (55 - 40) / (37 - 26))) * 60);
		
		} else if (wallThicknessInMM > 37 && wallThicknessInMM <= 50) {			
			recBeadSize = "2.5";
			recSoakTime = ScUtils.getTimeInHmmSS((int) (485+ ((wallThicknessInMM - 37.0) * (560 - 485) / (50 - 37))));
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (14+ ((wallThicknessInMM - 37.0) * (17 - 14) / (50 - 37))));
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS((55.0 + ((wallThicknessInMM - 37.0) * (70 - 55) / (50 - 37))) * 60.0);
		} else {			
			recBeadSize = "0.5";
			recSoakTime = ScUtils.getTimeInHmmSS(0);
			recOpenCloseTime = ScUtils.getTimeInHmmSS(0);
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS(0);
		
		}
		// Both values are derived before " mm" is appended. Double.valueOf needs the bare number,
		// and the automatic soak re-reads the truncated display seconds.
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(Double.valueOf(recBeadSize));
		recSoakTimeAutoFusion = ScUtils.getSecondsFromTimeString(recSoakTime).doubleValue();
		
		recBeadSize = recBeadSize + " mm";
		recT1BeadSize = "";			
	}
	
	/**
	 * Same pressures as the older PP method. Soak, open/close and cool are interpolated between
	 * band end values, with cool in minutes chosen by ambient temperature. Walls up to 4.5 mm use
	 * fixed values, and walls above 70 mm get zero times.
	 */
	private void  initDVS_2207_11_PPparameters_2017() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 428;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 14.50;
		maxBeadIFPpsi = 15.95;
		minBeadIFPpsi = 13.05;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
		
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		recBeadSize = "0.5";
		recFuseTime = "";
	
		double recSoakTimeStart = 0.0;  // no value signifies not to apply the recommendation formula
		double recSoakTimeEnd = 0.0;
		double wallThicknessStart = 0.0;
		double wallThicknessEnd = 0.0;
		double coolTimeStart = 0.0;
		double coolTimeEnd = 0.0;
		double openTimeStart = 0.0;
		double openTimeEnd = 0.0;
	
		if (wallThicknessInMM <= 4.5) {
			recBeadSize = "0.5";
			recSoakTime = ScUtils.getTimeInHmmSS(53);
			recOpenCloseTime = ScUtils.getTimeInHmmSS(5);
			if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				recCoolTime = ScUtils.getTimeInHmmSS(300);
			} else if (ambientTemperatureC >= 25) {
				recCoolTime = ScUtils.getTimeInHmmSS(390);
			} else {
				recCoolTime = ScUtils.getTimeInHmmSS(240);
			}
			
		} else if (wallThicknessInMM > 4.5 && wallThicknessInMM <= 7.0) {			
			recBeadSize = "0.5";
			recSoakTimeStart = 53;
			recSoakTimeEnd = 81;
			wallThicknessStart = 4.5;			
			wallThicknessEnd = 7.0;
			openTimeStart = 5;
			openTimeEnd = 6;

			if (ambientTemperatureC < 15) {
				coolTimeStart = 4;
				coolTimeEnd = 6;
			} else if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 5;
				coolTimeEnd = 7.5;
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 6.5;
				coolTimeEnd = 9.5;
			}
			
		} else if (wallThicknessInMM > 7.0 && wallThicknessInMM <= 12) {			
			recBeadSize = "1.0";
			recSoakTimeStart = 81;
			recSoakTimeEnd = 135;
			wallThicknessStart = 7.0;			
			wallThicknessEnd = 12.0;
			openTimeStart = 6;
			openTimeEnd = 7;
			
			if (ambientTemperatureC < 15) {
				coolTimeStart = 6;
				coolTimeEnd = 9.5;
			} else if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 7.5;
				coolTimeEnd = 12;
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 9.5;
				coolTimeEnd = 15.5;
			}

		} else if (wallThicknessInMM > 12 && wallThicknessInMM <= 19) {			
			recBeadSize = "1.0";
			recSoakTimeStart = 135;
			recSoakTimeEnd = 206;
			wallThicknessStart = 12.0;
			wallThicknessEnd = 19.0;
			openTimeStart = 7;
			openTimeEnd = 9;
			
			if (ambientTemperatureC < 15) {
				coolTimeStart = 9.5;
				coolTimeEnd = 14;
			} else if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 12;
				coolTimeEnd = 18;
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 15.5;
				coolTimeEnd = 24;
			}

		} else if (wallThicknessInMM > 19 && wallThicknessInMM <= 26) {			
			recBeadSize = "1.5";
			recSoakTimeStart = 206;
			recSoakTimeEnd = 271;
			wallThicknessStart = 19.0;
			wallThicknessEnd = 26.0;
			openTimeStart = 9;
			openTimeEnd = 11;
			
			if (ambientTemperatureC < 15) {
				coolTimeStart = 14;
				coolTimeEnd = 19;
			} else if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 18;
				coolTimeEnd = 24;
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 24;
				coolTimeEnd = 32;
			}

		} else if (wallThicknessInMM > 26 && wallThicknessInMM <= 37) {			
			recBeadSize = "2.0";
			recSoakTimeStart = 271;
			recSoakTimeEnd = 362;
			wallThicknessStart = 26.0;
			wallThicknessEnd = 37.0;
			openTimeStart = 11;
			openTimeEnd = 14;
			
			if (ambientTemperatureC < 15) {
				coolTimeStart = 19;
				coolTimeEnd = 27;
			} else if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 24;
				coolTimeEnd = 34;
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 32;
				coolTimeEnd = 45;
			}

		} else if (wallThicknessInMM > 37 && wallThicknessInMM <= 50) {			
			recBeadSize = "2.5";
			recSoakTimeStart = 362;
			recSoakTimeEnd = 450;
			wallThicknessStart = 37.0;
			wallThicknessEnd = 50.0;
			openTimeStart = 14;
			openTimeEnd = 17;
			
			if (ambientTemperatureC < 15) {
				coolTimeStart = 27;
				coolTimeEnd = 36;
			} else if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 34;
				coolTimeEnd = 46;
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 45;
				coolTimeEnd = 61;
			}

		} else if (wallThicknessInMM > 50 && wallThicknessInMM <= 70) {			
			recBeadSize = "3.0";
			recSoakTimeStart = 450;
			recSoakTimeEnd = 546;
			wallThicknessStart = 50.0;
			wallThicknessEnd = 70.0;
			openTimeStart = 17;
			openTimeEnd = 22;
			
			if (ambientTemperatureC < 15) {
				coolTimeStart = 36;
				coolTimeEnd = 50;
			} else if (ambientTemperatureC >= 15 && ambientTemperatureC < 25) {
				coolTimeStart = 46;
				coolTimeEnd = 64;
			} else if (ambientTemperatureC >= 25) {
				coolTimeStart = 61;
				coolTimeEnd = 85;
			}

		} else {		
			recBeadSize = "0.5";
			recSoakTime = ScUtils.getTimeInHmmSS(0);
			recOpenCloseTime = ScUtils.getTimeInHmmSS(0);
			recFuseTime = "";
			recCoolTime = ScUtils.getTimeInHmmSS(0);
		
		}
		
		// Only bands that set a non-zero soak start reach the formula; the thin-wall and
		// thick-wall cases keep the values set above. Example for a 10 mm wall at 20 °C: soak 81 +
		// 54 × 3 / 5 = 113.4, giving 113 s. Open/close is 6.6, giving 6 s. Cool is 7.5 + 4.5 × 3 /
		// 5 = 10.2 min, giving 612 s.
		if (recSoakTimeStart > 0) {
			// apply formula
			double recSoakTimeSeconds = recSoakTimeStart + (recSoakTimeEnd - recSoakTimeStart) * (wallThicknessInMM - wallThicknessStart) / (wallThicknessEnd - wallThicknessStart);
			recSoakTime = ScUtils.getTimeInHmmSS((int) recSoakTimeSeconds);
			recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (openTimeStart + (wallThicknessInMM - wallThicknessStart) * (openTimeEnd - openTimeStart) / (wallThicknessEnd - wallThicknessStart)));

			double recCoolTimeMinutes = coolTimeStart + (wallThicknessInMM - wallThicknessStart) * (coolTimeEnd - coolTimeStart) / (wallThicknessEnd - wallThicknessStart);
			recCoolTime = ScUtils.getTimeInHmmSS((int) (recCoolTimeMinutes * 60));
		}
		
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(Double.valueOf(recBeadSize));
		
		// A blank soak string gives 0.0 instead of being parsed.
		if (ScUtils.isNonBlank(recSoakTime)) {
			recSoakTimeAutoFusion = ScUtils.getSecondsFromTimeString(recSoakTime).doubleValue();
		} else {
			recSoakTimeAutoFusion = 0.0;
		}
		
		recBeadSize = recBeadSize + " mm";
		recT1BeadSize = "";			
	}

	private void  initDVS_2207_11_PP_SocketParameters() {
		this.minTemperatureF = 482;
		this.maxTemperatureF = 518;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
				
		recT1BeadSize = "";			
	}
	
	/**
	 * Half a unit is added before each truncation, so each result rounds to the nearest whole
	 * unit. Soak is 15 s per mm, open/close is 3 s plus 0.01 s per mm of OD, and cool is 10 min
	 * plus 0.5 min per mm. For example, a 250 mm OD gives 6 s of open/close and a 15 mm wall gives
	 * 225 s of soak.
	 */
	private void  initDS_INF_70_2_PE_HDparameters() {
		this.minTemperatureF = 392;
		this.maxTemperatureF = 446;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 22.0;
		maxBeadIFPpsi = 24.65;
		minBeadIFPpsi = 18.85;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
				
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		recBeadSize = limitedBeadSizeInMMString(0.5 + (wallThicknessInMM * 0.1));
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		recT1BeadSize = "";
		
		double soakTime = wallThicknessInMM * 15.0 + 0.5;
		recSoakTime = ScUtils.getTimeInHmmSS((int) soakTime);
		recSoakTimeAutoFusion = ScUtils.getSecondsFromTimeString(recSoakTime).doubleValue();

		double openCloseTime = odinMM * 0.01 + 3.0 + 0.5;
		recOpenCloseTime = ScUtils.getTimeInHmmSS((int) openCloseTime);
		recFuseTime = "";
		
		double coolTime = wallThicknessInMM * 0.5 + 10.0 + 0.5;
		// The cast binds to coolTime, so whole minutes are multiplied by 60. A 15 mm wall gives 18
		// min, or 1080 s.
		recCoolTime = ScUtils.getTimeInHmmSS((int) coolTime * 60);
	}
	
	
	/**
	 * Same formulas as the PE-HD method, with 374 to 446 °F and bead 26.1 psi within 23.2 to 29.0.
	 */
	private void  initDS_INF_70_2_PPparameters() {
		this.minTemperatureF = 374;
		this.maxTemperatureF = 446;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 26.1;
		maxBeadIFPpsi = 29.0;
		minBeadIFPpsi = 23.2;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
				
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		recBeadSize = limitedBeadSizeInMMString(0.5 + (wallThicknessInMM * 0.1));
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		recT1BeadSize = "";
		
		double soakTime = wallThicknessInMM * 15.0 + 0.5;
		recSoakTime = ScUtils.getTimeInHmmSS((int) soakTime);
		recSoakTimeAutoFusion = ScUtils.getSecondsFromTimeString(recSoakTime).doubleValue();
		
		double openCloseTime = odinMM * 0.01 + 3.0 + 0.5;
		recOpenCloseTime = ScUtils.getTimeInHmmSS((int) openCloseTime);
		recFuseTime = "";

		double coolTime = wallThicknessInMM * 0.5 + 10.0 + 0.5;
		recCoolTime = ScUtils.getTimeInHmmSS((int) coolTime * 60);
	}
	

	/**
	 * Same temperatures, pressures and open/close table as F2620. The OD bands for bead size
	 * differ, there is no soak text, and the fuse time is a cool factor from preferences times the
	 * OD in inches.
	 */
	private void  initButtPPI_TR33parameters() {
		this.minTemperatureF = 400;
		this.maxTemperatureF = 450;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		if (pipePressure != null) {
			beadIFPpsi = pipePressure.getBeadIfpPsi();
			fuseIFPpsi = pipePressure.getFuseIfpPsi();
		} else {
			beadIFPpsi = 75.0;
			fuseIFPpsi = 75.0;
		}
		
		// initiate to conventional heater protocol
		maxBeadIFPpsi = 90.0;
		minBeadIFPpsi = 60.0;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		maxFuseIFPpsi = 90.0;
		minFuseIFPpsi = 60.0;
		
		coolIFPpsi = 0.0;
		maxCoolIFPpsi = 0.0;
		minCoolIFPpsi = 0.0;
		
		// allow user to switch between mm and inches
		if (userPressureUnitInx.intValue() == 0) {
			// Example: a 315 mm OD falls in the 225 to 315 band and gives 1/4 inch or "6.0 mm".
			if (odinMM <= 40.0) {
				recBeadSize = "1/32\"";
			} else if (this.odinMM > 40.0 && this.odinMM <= 90.0) {
				recBeadSize = "1/16\"";
			} else if (odinMM > 90.0 && this.odinMM <= 225.0) {
				recBeadSize = "3/16\"";
			} else if (this.odinMM > 225.0 && this.odinMM <= 315.0) {
				recBeadSize = "1/4\"";
			} else if (this.odinMM > 315.0 && this.odinMM <= 630.0) {
				recBeadSize = "3/8\"";
			} else if (this.odinMM > 630.0 && this.odinMM <= 915.0) {
				recBeadSize = "7/16\"";
			} else {
				recBeadSize = "9/16\"";		
			}
		} else {
			String mmValue;
			if (odinMM <= 40.0) {
				mmValue = "1.0";
			} else if (this.odinMM > 40.0 && this.odinMM <= 90.0) {
				mmValue = "1.5";
			} else if (odinMM > 90.0 && this.odinMM <= 225.0) {
				mmValue = "5.0";
			} else if (this.odinMM > 225.0 && this.odinMM <= 315.0) {
				mmValue = "6.0";
			} else if (this.odinMM > 315.0 && this.odinMM <= 630.0) {
				mmValue = "10.0";
			} else if (this.odinMM > 630.0 && this.odinMM <= 915.0) {
				mmValue = "11.0";
			} else {
				mmValue = "14.0";		
			}
			recBeadSize = mmValue + " mm";
		}		
		recT1BeadSize = ""; // no T1 recommendation
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		
		// The soak text is blank here for every OD, but the automatic soak still uses 10.63 s per
		// mm.
		recSoakTime = "";
		recSoakTimeAutoFusion = 10.63 * wallThicknessInMM;

		if (wallThicknessInMM < 5) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(4);
		} else if (wallThicknessInMM >= 5 && wallThicknessInMM <= 9)  {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
		} else if (wallThicknessInMM > 9 && wallThicknessInMM <= 14) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(10);
		} else if (wallThicknessInMM > 14  && wallThicknessInMM <= 30) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(15);
		} else if (wallThicknessInMM > 30  && wallThicknessInMM <= 64) {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(20);
		} else {
			recOpenCloseTime = ScUtils.getTimeInHmmSS(25);
		}
		
		// Example: a factor of 11 with a 6.625 in OD gives 72.875, truncated to 72 s.
		int coolFactor = AppPrefs.getTr33CoolFactor();
		
		recFuseTime = ScUtils.getTimeInHmmSS((int) (coolFactor * odinInches));
		recCoolTime = "";		
	}
	

	private void initDualContainmentparameters() {
		
		initOtherParameters();		
	}
	
	private void initSidewallparameters() {
		
		initOtherParameters();		
	}
	
	/**
	 * used for Sidewall, Dual Containment and other fusion types
	 *
	 */
	private void initOtherParameters() {	
		
		// override defaults
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		maxCoolIFPpsi = 0.0;
		minCoolIFPpsi = 0.0;
			
		// Sidewall joints use 490 to 510 °F and a 30 to 60 psi band with a 45 psi default. Other
		// types here use 392 to 510 °F and 60 to 90 psi with a 75 psi default. Both branches take
		// their nominal pressures from pipePressure when one was given.
		if (this.isFusionType && this.fusionType.getTypeName().equals("SIDEWALL")) {
			minTemperatureF = 490;
			maxTemperatureF = 510;

			maxBeadIFPpsi = 60.0;
			minBeadIFPpsi = 30.0;

			maxFuseIFPpsi = 60.0;
			minFuseIFPpsi = 30.0;
			
			// The sidewall cool pressure is 0.0 even when pipePressure is present; the other
			// branch copies it.
			coolIFPpsi = 0.0;

			if (pipePressure != null) {
				beadIFPpsi = pipePressure.getBeadIfpPsi();
				fuseIFPpsi = pipePressure.getFuseIfpPsi();
				soakIFPpsi = pipePressure.getSoakIfpPsi();
			} else {
				beadIFPpsi = 45.0;
				fuseIFPpsi = 45.0;
				soakIFPpsi = 0.0;
			}
			
		} else {

			minTemperatureF = 392;
			maxTemperatureF = 510;

			if (pipePressure != null) {
				beadIFPpsi = pipePressure.getBeadIfpPsi();
				fuseIFPpsi = pipePressure.getFuseIfpPsi();
				soakIFPpsi = pipePressure.getSoakIfpPsi();
				coolIFPpsi = pipePressure.getCoolIfpPsi();
			} else {
				beadIFPpsi = 75.0;
				fuseIFPpsi = 75.0;
				soakIFPpsi = 0.0;
				coolIFPpsi = 0.0;
			}

			maxBeadIFPpsi = 90.0;
			minBeadIFPpsi = 60.0;

			maxFuseIFPpsi = 90.0;
			minFuseIFPpsi = 60.0;
		}
		// Called after the branch because the limits depend on it.
		initTemperatureStrings(minTemperatureF, maxTemperatureF);

		// No time or bead recommendations are given. The automatic T1 and soak values below are
		// still computed from wall thickness.
		recBeadSize = "";
		recSoakTime = "";
		recOpenCloseTime = "";
		recFuseTime = "";
		recCoolTime = "";
		
		recT1BeadSize = "";  // no T1 recommendation
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		recSoakTimeAutoFusion = 10.63 * wallThicknessInMM;
		
		// override pipe area with the fitting base area, when it is calculated
		if (this.isFusionType && this.fusionType.getTypeName().equals("SIDEWALL")) {
			PipeFitting pipeFitting = AppPrefs.getPipeFitting();
			FittingShapeEnum fittingShape = FittingShapeEnum.getByShapeId(pipeFitting.getFittingShapeId());
			FittingPressureMethodEnum fittingMethod = FittingPressureMethodEnum.getByMethodId(pipeFitting.getFittingPressureMethodId());
			
			if (fittingShape != null && fittingMethod != null) {
				if (FittingShapeEnum.BASE_RECT == fittingShape) {
					if (FittingPressureMethodEnum.METHOD_CALC == fittingMethod) {
						double rectArea = PipeUtils.getRectFittingBaseAreaInches(pipeFitting.getRectLength(), 
								pipeFitting.getRectWidth(), pipeFitting.getRectHoleDiameter(), pipeFitting.getRectWTUnits());
						pipeAreaInInches = rectArea;
					}
				} else if (FittingShapeEnum.BASE_ROUND == fittingShape) {
					if (FittingPressureMethodEnum.METHOD_CALC == fittingMethod) {
						double roundArea = PipeUtils.getRoundFittingBaseAreaInches(pipeFitting.getRoundOD(),
								pipeFitting.getRoundWT(), pipeFitting.getRoundWTUnits());
						pipeAreaInInches = roundArea;
						
					}
				}
			}
		} else if (this.isFusionType && this.fusionType.getTypeName().equals("DUAL")) {

			// dual containment: add the area of the inner pipe
			PipeSize secondaryPipeSize = AppPrefs.getInnerPipeSize();
			Double secondaryODinches = PipeUtils.getPipeODInchesFromPipeSize(secondaryPipeSize);
			Double area = PipeUtils.calculatePipeAreaGivenWTinches(PipeUtils.getPipeWTInchesFromPipeSize(secondaryPipeSize, false), secondaryODinches);
			// The inner pipe's area is added to the outer pipe area already held in
			// pipeAreaInInches.
			pipeAreaInInches += area;
		}		
	}
	
	/**
	 * Bead 22 psi and fuse 140 psi, with min/max bands of 0.0 and 3 percent tolerances set
	 * instead. Temperature is 400 to 415 °F. Recommendations are a 15-minute fuse and 5 s of
	 * open/close, with no bead, soak or cool recommendation.
	 */
	private void initUgsiParameters() {
		
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		maxCoolIFPpsi = 0.0;
		minCoolIFPpsi = 0.0;

		minTemperatureF = 400;
		maxTemperatureF = 415;
		
		beadIFPpsi = 22.0;
		maxBeadIFPpsi = 0.0;
		minBeadIFPpsi = 0.0;
		
		fuseIFPpsi = 140.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
		fusePressureTolerancePct = 3.0;

		soakIFPpsi = 0.0;
		coolIFPpsi = 0.0;

		beadPressureTolerancePct = 3.0;
		
		initTemperatureStrings(minTemperatureF, maxTemperatureF);

		recBeadSize = "";
		recSoakTime = "";
		recCoolTime = "";
		recFuseTime = ScUtils.getTimeInHmmSS(15 * 60);
		recOpenCloseTime = ScUtils.getTimeInHmmSS(5);
		recT1BeadSize = "";
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		recSoakTimeAutoFusion = 10.63 * wallThicknessInMM;
	}

	/**
	 * Raises drag to at least 30 psi. It then chooses times, bead size and either force values or
	 * bead pressure from the nominal pipe size and ambient pipe temperature. Forces are set for
	 * manual machines up to 4 in, and bead pressure for the other branches. A manual machine above
	 * 4 in falls through to the size-only branches.
	 */
	private void  initButtSocalParameters() {
		this.defaultDragPsi = 30;
		if (this.dragPressurePsi < defaultDragPsi) {
			this.dragPressurePsi = defaultDragPsi;
		}
		this.minTemperatureF = 490;
		this.maxTemperatureF = 510;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		int ambientTempF = AppPrefs.getAmbientPipeTemperatureF();
		// -999 means no reading, and 80 °F is used, which lands in the middle ambient column
		// (above 55 and up to 100).
		ambientTempF = ambientTempF == -999 ? 80 : ambientTempF;
		
		double pipeSizeInches = pipeSize.getPipeSize();
		PipeSize pipeSize2 = AppPrefs.getSecondaryPipeSize();
		// The larger wall value of the two pipe sizes chooses between the two bead pressures
		// below.
		double pipeWT = pipeSize.getPipeWt();
		if (pipeSize2.getPipeWt() != null && pipeSize2.getPipeWt() > pipeWT) {
			pipeWT = pipeSize2.getPipeWt();
		}
		// The manual branches keep this 75 psi, so after fuse follows bead their band becomes 65
		// to 85 psi.
		beadIFPpsi = 75.0;
		String recBeadSizeString = "1/8\"";
		int forceCoolInMinutes = 3;

		// fusionMachine was loaded in the constructor before the switch. Its manual flag decides
		// between force-based and pressure-based values.
		boolean isManual = fusionMachine.isManualMachine();
		
		// Branches are tried in order. Example: a manual 3 in machine at 80 °F gets soak "0:20",
		// fuse "1:00", a 1/4 inch bead and 5 min of cool.
		if (pipeSizeInches <= 2.0 && isManual) {
			recSoakTime = "0:15";
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
			recFuseTime = "1:00";
			recBeadSizeString = "1/8\"";
			forceCoolInMinutes = 3;
			
			this.beadForcePounds = 2.0;
			this.minBeadForcePounds = 1.0;
			this.maxBeadForcePounds = 2.0;
			this.fuseForcePounds = 20.0;
		
		} else if (pipeSizeInches <= 3.0 && isManual) {
			recSoakTime = "0:20";
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
			recFuseTime = "1:00";
			recBeadSizeString = "1/4\"";
			if (ambientTempF <= 55) {
				forceCoolInMinutes = 4;
			} else if (ambientTempF <= 100) {
				forceCoolInMinutes = 5;
			} else {
				forceCoolInMinutes = 6;
			}
			this.beadForcePounds = 2.0;
			this.minBeadForcePounds = 1.0;
			this.maxBeadForcePounds = 2.0;
			this.fuseForcePounds = 40.0;


		} else if (pipeSizeInches <= 4.0 && isManual) {
			recSoakTime = "0:20";
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
			recFuseTime = "1:30";
			recBeadSizeString = "1/4\"";
			if (ambientTempF <= 55) {
				forceCoolInMinutes = 4;
			} else if (ambientTempF <= 100) {
				forceCoolInMinutes = 6;
			} else {
				forceCoolInMinutes = 8;
			}
			
			this.beadForcePounds = 2.0;
			this.minBeadForcePounds = 1.0;
			this.maxBeadForcePounds = 2.0;
			this.fuseForcePounds = 50.0;
			
			
		} else if (pipeSizeInches <= 4.0) {
			recSoakTime = "0:20";
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
			recFuseTime = "1:30";
			recBeadSizeString = "1/4\"";
			if (ambientTempF <= 55) {
				forceCoolInMinutes = 4;
			} else if (ambientTempF <= 100) {
				forceCoolInMinutes = 6;
			} else {
				forceCoolInMinutes = 8;
			}
			// A wall value of exactly 11.5 selects the first pressure; any other value selects the
			// second.
			if (pipeWT==11.5) {
				beadIFPpsi = 65.0;
			} else {
				beadIFPpsi = 76.0;
			}
			
		} else if (pipeSizeInches <= 6.0) {
			recSoakTime = "1:15";
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
			recFuseTime = "3:00";
			recBeadSizeString = "3/8\"";
			if (ambientTempF <= 55) {
				forceCoolInMinutes = 5;
			} else if (ambientTempF <= 100) {
				forceCoolInMinutes = 9;				
			} else {
				forceCoolInMinutes = 12;				
			}
			if (pipeWT==11.5) {
				beadIFPpsi = 90.0;
			} else {
				beadIFPpsi = 79.5;
			}
			
		} else if (pipeSizeInches <= 8.0)   {
			recSoakTime = "1:25";
			recOpenCloseTime = ScUtils.getTimeInHmmSS(8);
			recFuseTime = "4:00";
			recBeadSizeString = "7/16\"";
			if (ambientTempF <= 55) {
				forceCoolInMinutes = 8;
			} else if (ambientTempF <= 100) {
				forceCoolInMinutes = 11;				
			} else {
				forceCoolInMinutes = 14;				
			}
			if (pipeWT==11.5) {
				beadIFPpsi = 81.0;
			} else {
				beadIFPpsi = 85.0;
			}
		} else {
			// no recommendation above 8 inch
			forceCoolInMinutes = 0;
		}
		
		// Fuse follows bead, and both bands are plus or minus 10 psi around it. An 8 in pipe with
		// a wall value of 11.5 gives 81 psi within 71 to 91.
		fuseIFPpsi = beadIFPpsi;
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		maxFuseIFPpsi = fuseIFPpsi + 10.0;
		minFuseIFPpsi = fuseIFPpsi - 10.0;
		maxBeadIFPpsi = this.maxFuseIFPpsi;
		minBeadIFPpsi = this.minFuseIFPpsi;

		// Manual machines collapse the fuse force band to the nominal force and zero the cool
		// force. Other machines carry the fuse pressure and band through the cooling phase.
		if (isManual) {
			// manual machine uses force values
			this.coolForcePounds = 0.0;
			this.minFuseForcePounds = this.fuseForcePounds;
			this.maxFuseForcePounds = this.fuseForcePounds;
			this.maxCoolForcePounds = 0.0;
			this.minCoolForcePounds = 0.0;
		} else {
			coolIFPpsi = fuseIFPpsi;  // constant for fuse and cool
			maxCoolIFPpsi = this.maxFuseIFPpsi;
			minCoolIFPpsi = this.minFuseIFPpsi;			
		}
		
		recBeadSize = recBeadSizeString;
		recT1BeadSize = "";
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		recSoakTimeAutoFusion = 10.63 * wallThicknessInMM;
		// Above 8 in the minutes are 0, which gives a zero cool time.
		int coolSeconds = forceCoolInMinutes * 60;
		recCoolTime = ScUtils.getTimeInHmmSS(coolSeconds);
	}


	/**
	 * 410 to 446 °F, bead 21.76 psi within 18.85 to 24.66, cool on the bead band, and no fuse
	 * target. Example for a 10 mm wall: bead "1.5 mm", soak 150 s, open/close 4 + 3 = 7 s, and
	 * cool 5 + 11 = 16 min, or 960 s.
	 */
	private void  initButtNsInstaParameters() {
		this.minTemperatureF = 410;
		this.maxTemperatureF = 446;
		initTemperatureStrings(minTemperatureF, maxTemperatureF);
		
		beadIFPpsi = 21.76;
		maxBeadIFPpsi = 24.66;
		minBeadIFPpsi = 18.85;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;
		
		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = maxBeadIFPpsi;
		minCoolIFPpsi = minBeadIFPpsi;
		
		recBeadSize = unlimitedBeadSizeInMM(0.5 + (wallThicknessInMM * 0.1));
		recT1BeadSize = "1.0 mm";
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(1.0);
		recSoakTime = ScUtils.getTimeInHmmSS((int) (wallThicknessInMM * 15.0));
		recSoakTimeAutoFusion = wallThicknessInMM * 15.0;
		recOpenCloseTime = ScUtils.getTimeInHmmSS((int) (4.0 + (wallThicknessInMM * 0.30)));
		double coolTimeSecs = (5.0 + (wallThicknessInMM * 1.1)) * 60.0;

		recFuseTime = "";
		recCoolTime = ScUtils.getTimeInHmmSS((int) coolTimeSecs);
	}

	/**
	 * Looks up material and size records for the selected machine. It returns early when the
	 * material is blank or either lookup finds nothing. In that case every spec field keeps its
	 * default: temperatures 0, and strings and pressures null.
	 */
	private void  initAsahiParameters() {
		String material = pipeSize.getMaterial();
		if (ScUtils.isBlank(pipeSize.getMaterial())) {
			return;   // return blanks
		}

		PipeSize innerPipeSize = null;
		// Index 1 marks dual containment, and the inner pipe size is then part of the size lookup.
		int dualContainmentInx = 0;  // not dual
		if (isFusionType && this.fusionType.getTypeName().equals("DUAL")) {
			innerPipeSize = AppPrefs.getInnerPipeSize();
			dualContainmentInx = 1;
		}
		
		AsahiPipeMaterial asahiPipeMaterial = AsahiPipeMaterialService.findByName(fusionMachine, material, dualContainmentInx);
		if (asahiPipeMaterial == null) {
			return;    // pipe material not found in db
		}

		AsahiMaster asahiMaster = AsahiMasterService.find(asahiPipeMaterial.getId(), pipeSize, innerPipeSize, dualContainmentInx);
		if (asahiMaster == null) {
			return;    // pipe size not found
		}
		
		this.minTemperatureF = asahiMaster.getMinTempF();
		this.maxTemperatureF = asahiMaster.getMaxTempF();
		initTemperatureStrings(minTemperatureF, maxTemperatureF);

		// bead pressure in bar
		double beadSizeBar = 0;
		
		// the product line or material determines the bead pressure
		if (asahiPipeMaterial.getProductLine().startsWith("Poly-Flo")) {
			if (asahiPipeMaterial.getProductLine().contains("PE100RC")) {
				int pipeSizeMM = asahiMaster.getInnerPipeSizeMM();
				if (pipeSizeMM == 32) {
					beadSizeBar = 0.150;
				} else if (pipeSizeMM == 63) {
					beadSizeBar = 0.1165;
				} else if (pipeSizeMM == 110) {
					beadSizeBar = 0.074;
				}
			} else if (asahiPipeMaterial.getProductLine().contains("PPR")) {
				int pipeSizeMM = asahiMaster.getInnerPipeSizeMM();
				if (pipeSizeMM == 32) {
					beadSizeBar = 0.0932;
				} else if (pipeSizeMM == 63) {
					beadSizeBar = 0.108;
				} else if (pipeSizeMM == 110) {
					beadSizeBar = 0.074;
				}
			}
		} else if (asahiPipeMaterial.getMaterialName().contains("(PE)")) {
			beadSizeBar = 0.150;
		} else if (asahiPipeMaterial.getMaterialName().contains("(PP") || asahiPipeMaterial.getMaterialName().contains("(PVDF")) {
			beadSizeBar = 0.100;
		} else if (asahiPipeMaterial.getMaterialName().contains("(ECTFE")) {
			beadSizeBar = 0.085;
		} 
		
		// bar to psi
		beadIFPpsi = beadSizeBar * 145.03774;
		maxBeadIFPpsi = beadIFPpsi * 1.1;
		minBeadIFPpsi = beadIFPpsi * 0.9;
				
		soakIFPpsi = 0.0;
		maxSoakIFPpsi = 0.0;
		minSoakIFPpsi = 0.0;
		
		fuseIFPpsi = 0.0;
		maxFuseIFPpsi = 0.0;
		minFuseIFPpsi = 0.0;

		coolIFPpsi = beadIFPpsi;
		maxCoolIFPpsi = coolIFPpsi * 1.1;
		minCoolIFPpsi = coolIFPpsi * 0.9;

		// Up to two decimals with trailing zeros dropped: 1.5 gives "1.5 mm" and 2.0 gives "2 mm".
		// The bead and T1 strings hold the same text.
		DecimalFormat df = new DecimalFormat("########0.## mm");
		recT1BeadSize = df.format(asahiMaster.getBeadSizeMM());
		recBeadSize = recT1BeadSize;
		
		recT1BeadSizeAutoFusion = limitedT1AutoBeadSizeInMM(asahiMaster.getBeadSizeMM());
		recSoakTime = ScUtils.getTimeInHmmSS(asahiMaster.getSoakSecs().intValue());
		recSoakTimeAutoFusion = (double) asahiMaster.getSoakSecs().intValue();
		recOpenCloseTime = ScUtils.getTimeInHmmSS(asahiMaster.getOpenCloseTime().intValue());
		recFuseTime = "";
		recCoolTime = ScUtils.getTimeInHmmSS(asahiMaster.getCoolTime().intValue());

		// The inner pipe area is added the same way as in the dual-containment branch of
		// initOtherParameters.
		if (dualContainmentInx == 1) {
			// dual containment
			Double secondaryODinches = PipeUtils.getPipeODInchesFromPipeSize(innerPipeSize);
			Double area = PipeUtils.calculatePipeAreaGivenWTinches(PipeUtils.getPipeWTInchesFromPipeSize(innerPipeSize, false), secondaryODinches);
			pipeAreaInInches += area;
		}
	}


	public String getSpecName() {
		return specName;
	}

	
	public Double getBeadIFPpsi() {
		return beadIFPpsi;
	}

	
	public Double getSoakIFPpsi() {
		return soakIFPpsi;
	}


	public Double getFuseIFPpsi() {
		return fuseIFPpsi;
	}


	public Double getCoolIFPpsi() {
		return coolIFPpsi;
	}


	public Double getMaxBeadIFPpsi() {
		return maxBeadIFPpsi;
	}


	public Double getMinBeadIFPpsi() {
		return minBeadIFPpsi;
	}


	public Double getMaxSoakIFPpsi() {
		return maxSoakIFPpsi;
	}


	public Double getMinSoakIFPpsi() {
		return minSoakIFPpsi;
	}


	public Double getMaxFuseIFPpsi() {
		return maxFuseIFPpsi;
	}


	public Double getMinFuseIFPpsi() {
		return minFuseIFPpsi;
	}


	public Double getMaxCoolIFPpsi() {
		return maxCoolIFPpsi;
	}


	public Double getMinCoolIFPpsi() {
		return minCoolIFPpsi;
	}

	
	/**
	 * Non-zero inside the class only after the UGSI method, unless a caller sets it.
	 */
	public Double getBeadPressureTolerancePct() {
		return beadPressureTolerancePct;
	}


	public void setBeadPressureTolerancePct(Double beadPressureTolerancePct) {
		this.beadPressureTolerancePct = beadPressureTolerancePct;
	}


	public Double getFusePressureTolerancePct() {
		return fusePressureTolerancePct;
	}


	public void setFusePressureTolerancePct(Double fusePressureTolerancePct) {
		this.fusePressureTolerancePct = fusePressureTolerancePct;
	}


	
	/**
	 * 0 when no spec method assigned limits.
	 */
	public Integer getMinTemperatureF() {
		return minTemperatureF;
	}


	
	public Integer getMaxTemperatureF() {
		return maxTemperatureF;
	}
	
	
	/**
	 * Null until initTemperatureStrings runs.
	 */
	public String getHeaterTempRange() {
		return heaterTempRange;
	}
	
	
	public String getHeaterTempUnit() {
		return heaterTempUnit;
	}
	
	
	public Double getWallThicknessInMM() {
		return wallThicknessInMM;
	}


	public Double getOdinMM() {
		return odinMM;
	}


	/**
	 * Holds the same index as the pressure unit.
	 */
	public Integer getUserDragUnitInx() {
		return userDragUnitInx;
	}


	public Integer getUserForceUnitInx() {
		return userForceUnitInx;
	}

	
	/**
	 * Taken from the user's machine for machine id 1000 with its other-machine flag set, and from
	 * the selected machine otherwise. Null for non-fusion processes.
	 */
	public Double getPistonAreaInch() {
		return pistonAreaInch;
	}


	/**
	 * The smaller pipe area unless a miter, calculated sidewall fitting or dual-containment step
	 * changed it.
	 */
	public Double getPipeAreaInInches() {
		return pipeAreaInInches;
	}


	public String getRecBeadSize() {
		return recBeadSize;
	}


	public String getRecT1BeadSize() {
		return recT1BeadSize;
	}


	public String getRecSoakTime() {
		return recSoakTime;
	}


	public String getRecOpenCloseTime() {
		return recOpenCloseTime;
	}


	public String getRecFuseTime() {
		return recFuseTime;
	}


	public String getRecCoolTime() {
		return recCoolTime;
	}

	
	public String getPrefTempUnit() {
		return prefTempUnit;
	}


	public Integer getUserPressureUnitInx() {
		return userPressureUnitInx;
	}


	/**
	 * The rounded preference value, possibly raised to 30 by the SoCal method.
	 */
	public Integer getDragPressurePsi() {
		return dragPressurePsi;
	}

	public FusionSpecification getFusionSpecification() {
		return fusionSpecification;
	}

	public PipePressure getPipePressure() {
		return pipePressure;
	}
	
	
	public PipeSize getPipeSize() {
		return pipeSize;
	}


	public FusionMachine getFusionMachine() {
		return fusionMachine;
	}


	/**
	 * Whatever was last passed to the setter; null until then.
	 */
	public Integer getMcocHeatSecs() {
		return mcocHeatSecs;
	}

	public void setMcocHeatSecs(Integer mcocHeatSecs) {
		this.mcocHeatSecs = mcocHeatSecs;
	}


	/**
	 * These four are assigned only in the fusion branch of the constructor.
	 */
	private FusionMachine fusionMachine;
	private MyMachine myMachine;
	private Double pistonAreaInch;	
	/**
	 * Offset in Celsius degrees, null when there is no user machine or the process is not fusion.
	 */
	private BigDecimal rtdOffsetC;
	
	public Double getRecT1BeadSizeAutoFusion() {
		return recT1BeadSizeAutoFusion;
	}


	public void setRecT1BeadSizeAutoFusion(Double recT1BeadSizeAutoFusion) {
		this.recT1BeadSizeAutoFusion = recT1BeadSizeAutoFusion;
	}


	/**
	 * Seconds, possibly fractional, depending on the spec method.
	 */
	public Double getRecSoakTimeAutoFusion() {
		return recSoakTimeAutoFusion;
	}


	public void setRecSoakTimeAutoFusion(Double recSoakTimeAutoFusion) {
		this.recSoakTimeAutoFusion = recSoakTimeAutoFusion;
	}


	public BigDecimal getRtdOffsetC() {
		return rtdOffsetC;
	}


	public void setRtdOffsetC(BigDecimal rtdOffsetC) {
		this.rtdOffsetC = rtdOffsetC;
	}


	/**
	 * 30 after the SoCal method, otherwise 0 unless a caller sets it.
	 */
	public Integer getDefaultDragPsi() {
		return defaultDragPsi;
	}


	public void setDefaultDragPsi(Integer defaultDragPsi) {
		this.defaultDragPsi = defaultDragPsi;
	}

	
	// force values, to be converted to psi tolerance when used
	private Double beadForcePounds;
	private Double soakForcePounds;
	private Double fuseForcePounds;
	private Double coolForcePounds;
	private Double maxBeadForcePounds;
	private Double minBeadForcePounds;
	private Double maxSoakForcePounds;
	private Double minSoakForcePounds;
	private Double maxFuseForcePounds;
	private Double minFuseForcePounds;
	private Double maxCoolForcePounds;
	private Double minCoolForcePounds;


	/**
	 * Null unless copied from pipePressure in the constructor, set by a SoCal manual branch, or
	 * set by a caller.
	 */
	public Double getBeadForcePounds() {
		return beadForcePounds;
	}


	public void setBeadForcePounds(Double beadForcePounds) {
		this.beadForcePounds = beadForcePounds;
	}


	public Double getSoakForcePounds() {
		return soakForcePounds;
	}


	public void setSoakForcePounds(Double soakForcePounds) {
		this.soakForcePounds = soakForcePounds;
	}


	public Double getFuseForcePounds() {
		return fuseForcePounds;
	}


	public void setFuseForcePounds(Double fuseForcePounds) {
		this.fuseForcePounds = fuseForcePounds;
	}


	public Double getCoolForcePounds() {
		return coolForcePounds;
	}


	/**
	 * The SoCal method sets this to 0.0 for manual machines.
	 */
	public void setCoolForcePounds(Double coolForcePounds) {
		this.coolForcePounds = coolForcePounds;
	}


	public Double getMaxBeadForcePounds() {
		return maxBeadForcePounds;
	}


	public void setMaxBeadForcePounds(Double maxBeadForcePounds) {
		this.maxBeadForcePounds = maxBeadForcePounds;
	}


	public Double getMinBeadForcePounds() {
		return minBeadForcePounds;
	}


	public void setMinBeadForcePounds(Double minBeadForcePounds) {
		this.minBeadForcePounds = minBeadForcePounds;
	}


	public Double getMaxSoakForcePounds() {
		return maxSoakForcePounds;
	}


	public void setMaxSoakForcePounds(Double maxSoakForcePounds) {
		this.maxSoakForcePounds = maxSoakForcePounds;
	}


	public Double getMinSoakForcePounds() {
		return minSoakForcePounds;
	}


	public void setMinSoakForcePounds(Double minSoakForcePounds) {
		this.minSoakForcePounds = minSoakForcePounds;
	}


	public Double getMaxFuseForcePounds() {
		return maxFuseForcePounds;
	}


	public void setMaxFuseForcePounds(Double maxFuseForcePounds) {
		this.maxFuseForcePounds = maxFuseForcePounds;
	}


	public Double getMinFuseForcePounds() {
		return minFuseForcePounds;
	}


	/**
	 * For manual SoCal machines the min and max fuse force both equal the nominal fuse force.
	 */
	public void setMinFuseForcePounds(Double minFuseForcePounds) {
		this.minFuseForcePounds = minFuseForcePounds;
	}


	public Double getMaxCoolForcePounds() {
		return maxCoolForcePounds;
	}


	public void setMaxCoolForcePounds(Double maxCoolForcePounds) {
		this.maxCoolForcePounds = maxCoolForcePounds;
	}


	public Double getMinCoolForcePounds() {
		return minCoolForcePounds;
	}


	public void setMinCoolForcePounds(Double minCoolForcePounds) {
		this.minCoolForcePounds = minCoolForcePounds;
	}
	

}
