/*
 * Builds, from a fusion machine's pipe range, a pipe material and the chosen size unit, pipe size
 * and wall unit, the lists of pipe sizes, pipe units, wall sizes and wall units that combination
 * allows, and checks given size and unit strings against those lists. The constructor stores its
 * inputs and fills all four lists once, and the two isValid methods only test membership in the
 * lists. Static helpers turn nominal sizes and wall ratings of the different sizing systems into
 * outside diameters or wall thicknesses in inches through fixed lookup tables, returning 0.0 for
 * any key a table lacks. Keys are compared as exact strings, so callers must pass sizes in the
 * same text form the tables use, such as "4" rather than "4.0".
 */
package com.renviren.datalogger6.util;

import com.renviren.datalogger6.model.PipeSize;
import com.renviren.datalogger6.model.data.dao.FusionMachine;
import com.renviren.datalogger6.model.data.dao.PvcPipeMaterial;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds the lists for one combination of inputs. initPipeArrays is called only from the
 * constructor, so changing an input through a setter does not rebuild the lists; a new instance is
 * needed to get lists for new inputs.
 */
public class PvcPipeUtils {

    /**
     * Gives the minimum and maximum pipe size in millimetres that bound the inch size ranges; when
     * it is null the four lists stay empty and both validators return false.
     */
    private FusionMachine fusionMachine;
    /**
     * Its material flags pick which branch fills the lists. It is read only when fusionMachine is
     * non-null, and must then be non-null itself.
     */
    private PvcPipeMaterial pvcPipeMaterial;
    /**
     * Picks the sizing system inside a material, such as "inchIPS", "inchDIPS", "series1",
     * "series2" or "sewer". C900, FPVC and NOVAFUSE materials add no sizes when it is null;
     * conduit, metric and the fallback branch ignore it.
     */
    private String sizeUnit;
    /**
     * Chosen pipe size as text; it picks the wall-rating row for C900 DIPS, metric and NOVAFUSE
     * pipe. Rows are matched as exact strings, so "4" finds a row but "4.0" or " 4" finds none and
     * leaves the wall list empty.
     */
    private String strPipeSize;
    /**
     * Raw list that only ever receives String values, either formatted integers or literal sizes;
     * isValidPipeSize compares entries with equals.
     */
    private ArrayList pipeSizeList = new ArrayList();
    /**
     * Allowed pipe unit names; some branches list units other than the chosen sizeUnit, so a unit
     * can be valid even when the size list was built for a different unit.
     */
    private ArrayList pipeUnitList = new ArrayList();
    private String strWallSize;
    /**
     * Only the FPVC inch IPS branch reads it, to choose between DR and schedule wall ratings.
     */
    private String wallUnit;
    /**
     * Wall ratings as strings, such as "27.5" or "16"; their meaning depends on the single or
     * paired entries in wallUnitList.
     */
    private ArrayList wallSizeList = new ArrayList();
    /**
     * Allowed wall unit names; like the pipe units, this list is filled independently of the wall
     * size list.
     */
    private ArrayList wallUnitList = new ArrayList();

    /**
     * Fields are assigned before initPipeArrays runs because that method reads them all; the
     * argument pipeSize goes to strPipeSize and wallSize to strWallSize.
     */
    public PvcPipeUtils(FusionMachine fusionMachine, PvcPipeMaterial pvcPipeMaterial, String pipeSize, String sizeUnit, String wallSize, String wallUnit) {
        this.fusionMachine = fusionMachine;
        this.pvcPipeMaterial = pvcPipeMaterial;
        this.sizeUnit = sizeUnit;
        this.strPipeSize = pipeSize;
        this.wallUnit = wallUnit;
        this.strWallSize = wallSize;
        initPipeArrays();
    }

    //give it some PVC pipe parameters and it will put some defaults into lists
    private void initPipeArrays()
    {
        //need to CLEAR arrays out - or else they accumulate!
        pipeSizeList.clear();
        // All four lists are emptied, so each list reflects only the current inputs.
        pipeUnitList.clear();
        wallSizeList.clear();
        wallUnitList.clear();

        // With no machine the method returns with every list empty. Otherwise exactly one material
        // branch runs, and each branch decides separately which of the four lists it fills.
        if(fusionMachine != null) {
            // The pattern has no grouping or decimals, so an int such as 24 formats as "24", the
            // same text used in the switch keys and later equality checks.
            DecimalFormat df = new DecimalFormat("####");
            //Convert to INCHES!!
            int mpMM = fusionMachine.getMinPipe();
            // intValue drops the fraction before Math.round sees the value, so the result is
            // truncated: 114 mm gives 4.49 and becomes 4, while 101 mm gives 3.98 and becomes 3.
            int mp=Math.round(((Double) (mpMM/25.4)).intValue());
            int mpMMhigh = fusionMachine.getMaxPipe();
            // Same truncation for the maximum: 1219 mm gives 47.99 and becomes 47, so a 48 inch
            // DIPS size is left out of the list for such a machine.
            int mphigh=Math.round(((Double) (mpMMhigh/25.4)).intValue());

            // Material flags are tested in this order and only the first true one is used, so a
            // material with several flags set is treated as C900 before FPVC, conduit, metric or
            // NOVAFUSE.
            if(pvcPipeMaterial.isFusibleC900()){
                // A null size unit adds nothing for C900, not even the pipe or wall units, so both
                // validators then return false.
                if(sizeUnit != null){
                    // DIPS sizes come in two bands: 4 to 20 in steps of 2, then 24 to 48 in steps
                    // of 6, each clipped to the machine range.
                    if(sizeUnit.equals("inchDIPS")){
                        // The small band is used only if the machine minimum reaches down to 20
                        // inches. Its start is raised to the machine minimum and its end lowered
                        // to the machine maximum.
                        if(mp<=20){
                            int min=4;
                            int max=20;
                            if(mp>=4){
                                min=mp;
                            }
                            if(mphigh<=20){
                                max=mphigh;
                            }
                            // The loop steps from min, so an odd machine minimum keeps odd sizes:
                            // a minimum of 5 gives 5, 7, up to 19. If max is below min nothing is
                            // added.
                            for(int i=min;i<=max;i=i+2){
                                pipeSizeList.add(df.format(i));
                            }
                        }
                        // Example with mp 6 and mphigh 30: the first band gives 6 to 20 by twos,
                        // this band starts at 24 and stops at 30, adding 24 and 30. A minimum of
                        // 25 would start at 25 and add 25, 31, 37, 43.
                        if(mp<=48){
                            int min=24;
                            int max=48;
                            if(mp>=24){
                                min=mp;
                            }
                            if(mphigh<=48){
                                max=mphigh;
                            }
                            for(int i=min;i<=max;i=i+6){
                                pipeSizeList.add(df.format(i));
                            }
                        }
                        // Wall ratings depend on the chosen pipe size. A null size or one that is
                        // not a case key adds no walls, so isValidWallThickness then returns
                        // false.
                        if(strPipeSize != null) {
                            switch (strPipeSize) {
                                case "4":
                                case "6":
                                case "8":
                                case "10":
                                case "12":
                                case "14":
                                case "16":
                                case "18":
                                case "20":
                                    wallSizeList.add("14");
                                    wallSizeList.add("17");
                                    wallSizeList.add("18");
                                    wallSizeList.add("21");
                                    wallSizeList.add("25");
                                    wallSizeList.add("27.5");
                                    break;
                                // The larger sizes drop 17 and add the thicker ratings 32.5, 41
                                // and 51.
                                case "24":
                                case "30":
                                case "36":
                                case "42":
                                case "48":
                                    wallSizeList.add("14");
                                    wallSizeList.add("18");
                                    wallSizeList.add("21");
                                    wallSizeList.add("25");
                                    wallSizeList.add("27.5");
                                    wallSizeList.add("32.5");
                                    wallSizeList.add("41");
                                    wallSizeList.add("51");
                                    break;
                            }
                        }
                    }
                    else if(sizeUnit.equals("inchIPS")){
                        // Example with mp 10 and mphigh 16: min stays 14 and max becomes 16,
                        // giving 14 and 16.
                        if(mp<=20){
                            int min=14;
                            int max=20;
                            if(mp>=14){
                                min=mp;
                            }
                            if(mphigh<=20){
                                max=mphigh;
                            }
                            for(int i=min;i<=max;i=i+2){
                                pipeSizeList.add(df.format(i));
                            }
                        }
                        // Each larger size is added only when it lies inside the machine range;
                        // there are no IPS entries above 36.
                        if((mp<=24)&&(mphigh>=24)){
                            pipeSizeList.add(df.format(24));
                        }
                        if((mp<=30)&&(mphigh>=30)){
                            pipeSizeList.add(df.format(30));
                        }
                        if((mp<=36)&&(mphigh>=36)){
                            pipeSizeList.add(df.format(36));
                        }
                        // The IPS wall ratings do not depend on the chosen pipe size.
                        wallSizeList.add("21");
                        wallSizeList.add("26");
                    }
                    // Both inch units and DR are added for any non-null size unit, including an
                    // unknown one, in which case the size and wall lists stay empty while the unit
                    // lists are filled.
                    pipeUnitList.add("inchIPS");
                    pipeUnitList.add("inchDIPS");
                    wallUnitList.add("DR");
                }
            }
            else if(pvcPipeMaterial.isFusibleFPVC()){
                if(sizeUnit != null){
                    if(sizeUnit.equals("inchIPS")){
                        // Small IPS sizes step by one inch from 2 to 6, clipped to the machine
                        // range like the C900 bands.
                        if(mp<=6){
                            int min=2;
                            int max=6;
                            if(mp>=2){
                                min=mp;
                            }
                            if(mphigh<=6){
                                max=mphigh;
                            }
                            for(int i=min;i<=max;i++){
                                pipeSizeList.add(df.format(i));
                            }
                        }
                        // Example with mp 7: the first band is skipped because 7 is above 6, and
                        // this band keeps min at 8 because 7 is below 8, so no 7 inch size is
                        // listed.
                        if(mp<=20){
                            int min=8;
                            int max=20;
                            if(mp>=8){
                                min=mp;
                            }
                            if(mphigh<=20){
                                max=mphigh;
                            }
                            for(int i=min;i<=max;i=i+2){
                                pipeSizeList.add(df.format(i));
                            }
                        }
                        // 24 is the only IPS size above 20 for FPVC, added only if inside the
                        // machine range.
                        if((mp<=24)&&(mphigh>=24)){
                            pipeSizeList.add(df.format(24));
                        }
                        // The wall ratings follow the chosen wall unit: DR gives dimension ratios
                        // and schedule gives 40 and 80. A blank or other wall unit adds no wall
                        // sizes, though both wall units below are still listed.
                        if(ScUtils.isNonBlank(wallUnit)) {
                            if(wallUnit.equals("DR")) {
                                wallSizeList.add("21");
                                wallSizeList.add("26");
                                wallSizeList.add("32.5");
                                wallSizeList.add("41");
                            }
                            if(wallUnit.equals("schedule")) {
                                wallSizeList.add("40");
                                wallSizeList.add("80");
                            }
                        }
                        // Both wall units are offered whatever wallUnit was, so a unit can pass
                        // validation even when the size list holds the other unit's ratings.
                        wallUnitList.add("DR");
                        wallUnitList.add("schedule");
                    }
                    else if(sizeUnit.equals("inchDIPS")){
                        // The DIPS size bands here repeat the C900 DIPS bands, including their
                        // clipping and stepping.
                        if(mp<=20){
                            int min=4;
                            int max=20;
                            if(mp>=4){
                                min=mp;
                            }
                            if(mphigh<=20){
                                max=mphigh;
                            }
                            for(int i=min;i<=max;i=i+2){
                                pipeSizeList.add(df.format(i));
                            }
                        }
                        if(mp<=48){
                            int min=24;
                            int max=48;
                            if(mp>=24){
                                min=mp;
                            }
                            if(mphigh<=48){
                                max=mphigh;
                            }
                            for(int i=min;i<=max;i=i+6){
                                pipeSizeList.add(df.format(i));
                            }
                        }
                        // FPVC DIPS uses one fixed set of wall ratings, not chosen by pipe size,
                        // and unlike C900 DIPS it lacks 17, 21 and 27.5.
                        wallSizeList.add("14");
                        wallSizeList.add("18");
                        wallSizeList.add("25");
                        wallSizeList.add("32.5");
                        wallSizeList.add("41");
                        wallSizeList.add("51");
                        wallUnitList.add("DR");
                    }
                }
                // Added even when sizeUnit is null, unlike the C900 branch, so FPVC always lists
                // both inch units.
                pipeUnitList.add("inchIPS");
                pipeUnitList.add("inchDIPS");
            }
            else if(pvcPipeMaterial.isFusibleConduit()){
                // A machine maximum under 1 inch after truncation lists no conduit sizes.
                if(mphigh > 0) {//has pipe size
                    // Example with mp 3 and mphigh 10: this band gives 3, 4, 5 and 6, and the next
                    // check adds 8, giving 3, 4, 5, 6, 8.
                    if (mp <= 6) {
                        int min = 2;
                        if (mp >= 2) {
                            min = mp;
                        }
                        int max = 6;
                        if (mphigh <= 6) {
                            max = mphigh;
                        }
                        for (int i = min; i <= max; i++) {
                            pipeSizeList.add(df.format(i));
                        }
                    }
                    // 8 is the only conduit size above 6 and needs the machine range to include
                    // it.
                    if ((mp <= 8) && (mphigh >= 8)) {
                        pipeSizeList.add(df.format(8));
                    }
                }
                pipeUnitList.add("inchIPS");
                wallSizeList.add("40");
                wallSizeList.add("80");
                wallUnitList.add("schedule");
            }
            else if(pvcPipeMaterial.isMetricSizes()){//Metric PVC Poly UGSI
                pipeSizeList.add("50");
                pipeSizeList.add("63");
                pipeSizeList.add("80");
                pipeSizeList.add("100");
                pipeSizeList.add("160");
                pipeSizeList.add("200");
                pipeSizeList.add("250");
                pipeSizeList.add("315");
                pipeSizeList.add("355");
                pipeSizeList.add("400");
                pipeSizeList.add("450");
                pipeSizeList.add("500");
                pipeSizeList.add("630");
                pipeSizeList.add("710");
                pipeSizeList.add("800");
                pipeSizeList.add("900");
                pipeSizeList.add("1000");
                // Each size has its own set of wall thicknesses in millimetres; a null or unknown
                // size adds none.
                if(strPipeSize != null) {
                    switch (strPipeSize) {
                        case "50":
                            wallSizeList.add("1.5");
                            wallSizeList.add("1.7");
                            wallSizeList.add("2.4");
                            break;
                        case "63":
                            wallSizeList.add("1.5");
                            wallSizeList.add("2.1");
                            wallSizeList.add("3.0");
                            break;
                        case "80":
                            wallSizeList.add("1.3");
                            wallSizeList.add("1.4");
                            wallSizeList.add("2.0");
                            wallSizeList.add("2.8");
                            wallSizeList.add("3.8");
                            break;
                        case "100":
                            wallSizeList.add("1.3");
                            wallSizeList.add("1.4");
                            wallSizeList.add("2.0");
                            wallSizeList.add("2.8");
                            wallSizeList.add("3.8");
                            break;
                        case "160":
                            wallSizeList.add("2.0");
                            wallSizeList.add("2.3");
                            wallSizeList.add("2.8");
                            wallSizeList.add("3.1");
                            wallSizeList.add("3.9");
                            wallSizeList.add("5.5");
                            wallSizeList.add("6.2");
                            wallSizeList.add("7.6");
                            wallSizeList.add("10.7");
                            break;
                        case "200":
                            wallSizeList.add("2.5");
                            wallSizeList.add("2.8");
                            wallSizeList.add("3.5");
                            wallSizeList.add("3.9");
                            wallSizeList.add("4.9");
                            wallSizeList.add("6.9");
                            wallSizeList.add("9.5");
                            wallSizeList.add("13.4");
                            break;
                        case "250":
                            wallSizeList.add("3.1");
                            wallSizeList.add("3.5");
                            wallSizeList.add("4.4");
                            wallSizeList.add("4.9");
                            wallSizeList.add("6.1");
                            wallSizeList.add("7.7");
                            wallSizeList.add("8.6");
                            wallSizeList.add("9.6");
                            wallSizeList.add("11.9");
                            wallSizeList.add("16.7");
                            break;
                        case "315":
                            wallSizeList.add("3.9");
                            wallSizeList.add("4.4");
                            wallSizeList.add("5.5");
                            wallSizeList.add("6.2");
                            wallSizeList.add("7.7");
                            wallSizeList.add("9.7");
                            wallSizeList.add("10.9");
                            wallSizeList.add("15.0");
                            wallSizeList.add("21.0");
                            break;
                        case "355":
                            wallSizeList.add("4.4");
                            wallSizeList.add("5.0");
                            wallSizeList.add("6.2");
                            wallSizeList.add("7.0");
                            wallSizeList.add("8.7");
                            wallSizeList.add("10.9");
                            wallSizeList.add("12.2");
                            wallSizeList.add("16.9");
                            wallSizeList.add("20.4");
                            break;
                        case "400":
                            wallSizeList.add("5.0");
                            wallSizeList.add("5.6");
                            wallSizeList.add("7.0");
                            wallSizeList.add("7.9");
                            wallSizeList.add("9.8");
                            wallSizeList.add("13.8");
                            wallSizeList.add("15.4");
                            wallSizeList.add("19.0");
                            wallSizeList.add("22.9");
                            break;
                        case "450":
                            wallSizeList.add("6.3");
                            wallSizeList.add("7.9");
                            wallSizeList.add("8.8");
                            wallSizeList.add("11.0");
                            wallSizeList.add("15.5");
                            wallSizeList.add("21.4");
                            wallSizeList.add("25.8");
                            break;
                        case "500":
                            wallSizeList.add("7.1");
                            wallSizeList.add("8.8");
                            wallSizeList.add("9.8");
                            wallSizeList.add("12.2");
                            wallSizeList.add("17.2");
                            wallSizeList.add("19.1");
                            wallSizeList.add("23.8");
                            wallSizeList.add("28.7");
                            wallSizeList.add("33.4");
                            break;
                        case "630":
                            wallSizeList.add("8.9");
                            wallSizeList.add("11.1");
                            wallSizeList.add("12.4");
                            wallSizeList.add("15.4");
                            wallSizeList.add("21.7");
                            wallSizeList.add("30.0");
                            wallSizeList.add("36.1");
                            break;
                        case "710":
                            wallSizeList.add("12.5");
                            wallSizeList.add("17.3");
                            wallSizeList.add("24.5");
                            break;
                        case "800":
                            wallSizeList.add("11.3");
                            wallSizeList.add("14.1");
                            wallSizeList.add("19.5");
                            wallSizeList.add("27.6");
                            break;
                        case "900":
                            wallSizeList.add("15.8");
                            wallSizeList.add("22.0");
                            wallSizeList.add("31.1");
                            break;
                        case "1000":
                            wallSizeList.add("17.6");
                            wallSizeList.add("24.4");
                            wallSizeList.add("34.5");
                            break;
                    }
                }
                // Metric pipe only accepts millimetre walls and the mmOD pipe unit.
                wallUnitList.add("mm");
                pipeUnitList.add("mmOD");
            }
            else if(pvcPipeMaterial.isNOVAFUSEpipe()){

                if(sizeUnit != null){
                    // Series 1 lists these twelve sizes; the static OD and wall helpers for series
                    // 1 use the same keys.
                    if(sizeUnit.equals("series1")){
                        pipeSizeList.add("100");
                        pipeSizeList.add("125");
                        pipeSizeList.add("150");
                        pipeSizeList.add("175");
                        pipeSizeList.add("200");
                        pipeSizeList.add("225");
                        pipeSizeList.add("250");
                        pipeSizeList.add("300");
                        pipeSizeList.add("375");
                        pipeSizeList.add("450");
                        pipeSizeList.add("500");
                        pipeSizeList.add("575");

                        // Wall classes depend on the chosen size; a non-null size that is not a
                        // case key adds no wall classes.
                        if(strPipeSize != null) {
                            switch (strPipeSize) {
                                case "100":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("15");
                                    wallSizeList.add("18");
                                    break;
                                case "125":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("15");
                                    wallSizeList.add("18");
                                    break;
                                case "150":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("15");
                                    wallSizeList.add("18");
                                    break;
                                case "175":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("15");
                                    wallSizeList.add("18");
                                    break;
                                case "200":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("15");
                                    wallSizeList.add("18");
                                    break;
                                case "225":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    break;
                                case "250":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    break;
                                case "300":
                                    wallSizeList.add("6");
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    break;
                                case "375":
                                    wallSizeList.add("6");
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("15");
                                    wallSizeList.add("18");
                                    break;
                                case "450":
                                    wallSizeList.add("6");
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    break;
                                case "500":
                                    wallSizeList.add("6");
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    break;
                                case "575":
                                    wallSizeList.add("6");
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    break;
                            }
                        }
                        else{
                            wallSizeList.add("6");
                            wallSizeList.add("9");
                            wallSizeList.add("12");
                            wallSizeList.add("15");
                            wallSizeList.add("18");
                        }
                        // Series 1 and series 2 walls are PN classes.
                        wallUnitList.add("PN");
                    }
                    else if(sizeUnit.equals("series2")){
                        pipeSizeList.add("100");
                        pipeSizeList.add("150");
                        pipeSizeList.add("200");
                        pipeSizeList.add("225");
                        pipeSizeList.add("250");
                        pipeSizeList.add("300");
                        pipeSizeList.add("375");
                        pipeSizeList.add("450");

                        if(strPipeSize != null) {
                            switch (strPipeSize) {
                                case "100":
                                    wallSizeList.add("12");
                                    wallSizeList.add("18");
                                    break;
                                case "150":
                                    wallSizeList.add("12");
                                    wallSizeList.add("18");
                                    break;
                                case "200":
                                    wallSizeList.add("12");
                                    wallSizeList.add("16");
                                    wallSizeList.add("18");
                                    break;
                                case "225":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("16");
                                    wallSizeList.add("18");
                                    break;
                                case "250":
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("16");
                                    break;
                                case "300":
                                    wallSizeList.add("6");
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("16");
                                    break;
                                case "375":
                                    wallSizeList.add("6");
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("16");
                                    break;
                                case "450":
                                    wallSizeList.add("6");
                                    wallSizeList.add("9");
                                    wallSizeList.add("12");
                                    wallSizeList.add("16");
                                    break;
                            }
                        }
                        else{
                            // With no size chosen, all series 2 classes are offered.
                            wallSizeList.add("6");
                            wallSizeList.add("9");
                            wallSizeList.add("12");
                            wallSizeList.add("16");
                            wallSizeList.add("18");
                        }
                        wallUnitList.add("PN");
                    }
                    else if(sizeUnit.equals("sewer")){
                        pipeSizeList.add("100");
                        pipeSizeList.add("150");
                        pipeSizeList.add("175");
                        pipeSizeList.add("225");
                        pipeSizeList.add("300");
                        pipeSizeList.add("375");
                        pipeSizeList.add("475");
                        pipeSizeList.add("525");
                        pipeSizeList.add("600");

                        if(strPipeSize != null) {
                            switch (strPipeSize) {
                                case "100":
                                    wallSizeList.add("16");
                                    break;
                                case "150":
                                    wallSizeList.add("16");
                                    break;
                                case "175":
                                    wallSizeList.add("16");
                                    break;
                                case "225":
                                    wallSizeList.add("16");
                                    break;
                                case "300":
                                    wallSizeList.add("8");
                                    wallSizeList.add("16");
                                    break;
                                case "375":
                                    wallSizeList.add("8");
                                    wallSizeList.add("16");
                                    break;
                                case "475":
                                    wallSizeList.add("8");
                                    wallSizeList.add("16");
                                    break;
                                case "525":
                                    wallSizeList.add("4");
                                    wallSizeList.add("8");
                                    wallSizeList.add("16");
                                    break;
                                case "600":
                                    wallSizeList.add("8");
                                    wallSizeList.add("16");
                                    break;
                            }
                        }
                        else{
                            // With no size chosen, all three sewer classes are offered.
                            wallSizeList.add("4");
                            wallSizeList.add("8");
                            wallSizeList.add("16");
                        }
                        wallUnitList.add("SN");
                    }
                }

                // All three series names are listed as pipe units whatever sizeUnit was, so a
                // series name validates even when the sizes belong to another series or sizeUnit
                // was null.
                pipeUnitList.add("series1");
                pipeUnitList.add("series2");
                pipeUnitList.add("sewer");
            }
            else{
                pipeUnitList.add("inchIPS");
                pipeUnitList.add("inchDIPS");
                pipeUnitList.add("inchOD");
                pipeUnitList.add("mmOD");
                wallUnitList.add("DR");
                wallUnitList.add("inch");
                wallUnitList.add("mm");
            }
        }

    }

    /**
     * The parameters shadow the fields of the same names, so the check uses the arguments, not the
     * size the instance was built with. Size and unit are tested separately, not as a pair: for
     * C900 DIPS the unit list also holds "inchIPS", so ("30", "inchIPS") passes when 30 is in the
     * DIPS size list.
     */
    public boolean isValidPipeSize(String strPipeSize, String strPipeUnit){
        //if either pipe size or pipe units are null or empty then invalid - return false
        if(ScUtils.isEmpty(pipeUnitList) || ScUtils.isEmpty(pipeSizeList)){
            return false;
        }
        else if(pipeUnitList.contains(strPipeUnit)&&pipeSizeList.contains(strPipeSize)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Works like isValidPipeSize on the wall lists; size and unit are again checked on their own
     * and the parameters shadow the fields.
     */
    public boolean isValidWallThickness(String strWallSize, String strWallUnit){
        //if either wall size or wall units are null or empty then invalid - return false
        if(ScUtils.isEmpty(wallUnitList) || ScUtils.isEmpty(wallSizeList)){
            return false;
        }
        else if(wallUnitList.contains(strWallUnit)&&wallSizeList.contains(strWallSize)){
            return true;
        }
        else{
            return false;
        }
    }


    /**
     *
     *  This function assumes that the PipeSize object BELONGS to the series
     *  indicated by the PipeSize.getPipeUnits() property.
     *  i.e., if pipeUnits == "series1", then "PipeSize.getPipeWt()" will
     *   be a series1 Wall thickness
     *   if pipeUnits == "series2" then "PipeSize.getPipeWt()" will be a series2 Wall thickness
     *
     *  returns 0.0 for any other pipeUnits value
     */
    public static double getWTforNOVAFUSEseries(PipeSize ps) {

        // The unit must match exactly and in case; "sewer" falls through to 0.0 here, and
        // getWTforNOVAFUSEsewer must be called directly for sewer pipe. A null unit throws
        // NullPointerException because compareTo is called on it.
        if (ps.getPipeUnits().compareTo("series1") == 0) {
            return PvcPipeUtils.getWTforNOVAFUSEseries1( ps );
        }
        else if (ps.getPipeUnits().compareTo("series2") == 0) {
            return PvcPipeUtils.getWTforNOVAFUSEseries2(ps);
        }
        else return 0.0;

    }

    /**
     * Converts a series 1 nominal size into an outside diameter in inches. The size is formatted
     * as a whole number with DecimalFormat's default half-even rounding, so 99.6 becomes "100",
     * then looked up in millimetres and divided by 25.4. Example: 100 gives 114.3 mm, which is 4.5
     * inches. Sizes outside the table give 0.0.
     */
    public static double getODInchForNOVAFUSEseries1(Double pipeSize) {

        DecimalFormat df3 = new DecimalFormat("###");
        String lookup = df3.format(pipeSize);
        double od_mm = 0.0;
        switch (lookup) {
            case "100":
                od_mm = (114.3);
                break;
            case "125":
                od_mm = (140.2);
                break;
            case "150":
                od_mm = (160.2);
                break;
            case "175":
                od_mm = (200.2);
                break;
            case "200":
                od_mm = (225.3);
                break;
            case "225":
                od_mm = (250.3);
                break;
            case "250":
                od_mm = (280.4);
                break;
            case "300":
                od_mm = (315.4);
                break;
            case "375":
                od_mm = (400.5);
                break;
            case "450":
                od_mm = (500.5);
                break;
            case "500":
                od_mm = (560.5);
                break;
            case "575":
                od_mm = (630.5);
                break;

        }
        // Dividing by 25.4 turns millimetres into inches; an unmatched key divides 0.0 and returns
        // 0.0.
        return od_mm / 25.4;

    }

    /**
     * Same steps as the series 1 version but with the sewer size keys. Example: 150 gives 160.3
     * mm, about 6.311 inches; 125, which is not a sewer size, gives 0.0.
     */
    public static double getODInchForNOVAFUSEsewer(Double pipeSize) {

        DecimalFormat df3 = new DecimalFormat("###");
        String lookup = df3.format(pipeSize);
        double od_mm = 0.0;
        switch (lookup) {
            case "100":
                od_mm = (110.2);
                break;
            case "150":
                od_mm = (160.3);
                break;
            case "175":
                od_mm = (200.3);
                break;
            case "225":
                od_mm = (250.4);
                break;
            case "300":
                od_mm = (315.5);
                break;
            case "375":
                od_mm = (400.5);
                break;
            case "475":
                od_mm = (500.5);
                break;
            case "525":
                od_mm = (560.3);
                break;
            case "600":
                od_mm = (630.5);
                break;
        }
        return od_mm / 25.4;

    }

    /**
     * Same steps with the series 2 size keys. Example: 450 gives 507.0 mm, about 19.961 inches;
     * 575, a series 1 only size, gives 0.0.
     */
    public static double getODInchForNOVAFUSEseries2(Double pipeSize) {

        DecimalFormat df3 = new DecimalFormat("###");
        String lookup = df3.format(pipeSize);
        double od_mm = 0.0;
        switch (lookup) {
            case "100":
                od_mm = (121.9);
                break;
            case "150":
                od_mm = (177.3);
                break;
            case "200":
                od_mm = (232.2);
                break;
            case "225":
                od_mm = (259.2);
                break;
            case "250":
                od_mm = (286.2);
                break;
            case "300":
                od_mm = (345.4);
                break;
            case "375":
                od_mm = (426.2);
                break;
            case "450":
                od_mm = (507.0);
                break;

        }
        return od_mm / 25.4;

    }

    /**
     * Looks up the series 1 wall thickness by size and class, both formatted as whole numbers, and
     * returns it in inches. The size and class keys match the series 1 lists built in
     * initPipeArrays. Example: size 150 and class 12 give 8.3 mm, about 0.3268 inches.
     */
    private static double getWTforNOVAFUSEseries1(com.renviren.datalogger6.model.PipeSize ps) {

        DecimalFormat df3 = new DecimalFormat("###");
        double wt_mm = 0.0;
        // The outer switch picks the size row; a size that is not a key leaves wt_mm at 0.0.
        String lookup = df3.format( ps.getPipeSize() );
        // Class values are rounded the same way, so 12.4 looks up "12"; a class missing from the
        // size row, such as 15 at size 300, gives 0.0.
        String wtStr = df3.format( ps.getPipeWt() );
        switch(lookup) {
            case "100":
                switch(wtStr) {
                    case "9":
                        wt_mm = (4.5);
                        break;
                    case "12":
                        wt_mm = (5.9);
                        break;
                    case "15":
                        wt_mm = (7.3);
                        break;
                    case "18":
                        wt_mm = (8.6);
                        break;
                }
                break;
            case "125":
                switch(wtStr) {
                    case "9":
                        wt_mm = (5.5);
                        break;
                    case "12":
                        wt_mm = (7.2);
                        break;
                    case "15":
                        wt_mm = (8.9);
                        break;
                    case "18":
                        wt_mm = (10.6);
                        break;
                }
                break;
            case "150":
                switch(wtStr) {
                    case "9":
                        wt_mm = (6.3);
                        break;
                    case "12":
                        wt_mm = (8.3);
                        break;
                    case "15":
                        wt_mm = (10.2);
                        break;
                    case "18":
                        wt_mm = (12.1);
                        break;
                }
                break;
            case "175":
                switch(wtStr) {
                    case "9":
                        wt_mm = (7.1);
                        break;
                    case "12":
                        wt_mm = (9.3);
                        break;
                    case "15":
                        wt_mm = (11.5);
                        break;
                    case "18":
                        wt_mm = (13.6);
                        break;
                }
                break;
            case "200":
                switch(wtStr) {
                    case "9":
                        wt_mm = (7.9);
                        break;
                    case "12":
                        wt_mm = (10.5);
                        break;
                    case "15":
                        wt_mm = (12.9);
                        break;
                    case "18":
                        wt_mm = (15.3);
                        break;
                }
                break;
            case "225":
                switch(wtStr) {
                    case "9":
                        wt_mm = (8.8);
                        break;
                    case "12":
                        wt_mm = (11.6);
                        break;
                }
                break;
            case "250":
                switch(wtStr) {
                    case "9":
                        wt_mm = (9.9);
                        break;
                    case "12":
                        wt_mm = (13.0);
                        break;
                }
                break;
            case "300":
                switch(wtStr) {
                    case "6":
                        wt_mm = (7.5);
                        break;
                    case "9":
                        wt_mm = (11.1);
                        break;
                    case "12":
                        wt_mm = (14.7);
                        break;
                }
                break;
            case "375":
                switch(wtStr) {
                    case "6":
                        wt_mm = (9.5);
                        break;
                    case "9":
                        wt_mm = (14.1);
                        break;
                    case "12":
                        wt_mm = (18.6);
                        break;
                    case "15":
                        wt_mm = (23.0);
                        break;
                    case "18":
                        wt_mm = (27.3);
                        break;
                }
                break;
            case "450":
                switch(wtStr) {
                    case "6":
                        wt_mm = (11.9);
                        break;
                    case "9":
                        wt_mm = (17.6);
                        break;
                    case "12":
                        wt_mm = (23.3);
                        break;
                }
                break;
            case "500":
                switch(wtStr) {
                    case "6":
                        wt_mm = (13.3);
                        break;
                    case "9":
                        wt_mm = (19.8);
                        break;
                    case "12":
                        wt_mm = (26.0);
                        break;
                }
                break;
            case "575":
                switch(wtStr) {
                    case "6":
                        wt_mm = (15.0);
                        break;
                    case "9":
                        wt_mm = (22.2);
                        break;
                    case "12":
                        wt_mm = (29.3);
                        break;
                }
                break;
         }
        // Returns 0.0 whenever either key is missing.
        return wt_mm / 25.4;

    }

    /**
     * Sewer wall thickness by size and SN class, in inches, with keys matching the sewer lists in
     * initPipeArrays. Example: size 525 and class 4 give 14.1 mm, about 0.5551 inches. Only 525
     * accepts class 4.
     */
    public static double getWTforNOVAFUSEsewer(PipeSize ps) {

        DecimalFormat df3 = new DecimalFormat("###");
        double wt_mm = 0.0;
        String lookup = df3.format( ps.getPipeSize() );
        String wtStr = df3.format( ps.getPipeWt() );
        switch(lookup) {
            case "100":
                switch(wtStr) {
                    case "16":
                        wt_mm = (4.1);
                        break;
                }
                break;
            case "150":
                switch(wtStr) {
                    case "16":
                        wt_mm = (5.9);
                        break;
                }
                break;
            case "175":
                switch(wtStr) {
                    case "16":
                        wt_mm = (7.4);
                        break;
                }
                break;
            case "225":
                switch(wtStr) {
                    case "16":
                        wt_mm = (9.2);
                        break;
                }
                break;
            case "300":
                switch(wtStr) {
                    case "8":
                        wt_mm = (8.8);
                        break;
                    case "16":
                        wt_mm = (11.8);
                        break;
                }
                break;
            case "375":
                switch(wtStr) {
                    case "8":
                        wt_mm = (11.8);
                        break;
                    case "16":
                        wt_mm = (14.7);
                        break;
                }
                break;
            case "475":
                switch(wtStr) {
                    case "8":
                        wt_mm = (17.6);
                        break;
                    case "16":
                        wt_mm = (18.4);
                        break;
                }
                break;
            case "525":
                switch(wtStr) {
                    case "4":
                        wt_mm = (14.1);
                        break;
                    case "8":
                        wt_mm = (16.5);
                        break;
                    case "16":
                        wt_mm = (21.1);
                        break;
                }
                break;
            case "600":
                switch(wtStr) {
                    case "8":
                        wt_mm = (18.2);
                        break;
                    case "16":
                        wt_mm = (23.8);
                        break;
                }
                break;

        }
        return wt_mm / 25.4;

    }

    /**
     * Series 2 wall thickness by size and PN class, in inches; reached only through
     * getWTforNOVAFUSEseries. Example: size 200 and class 16 give 14.2 mm, about 0.5591 inches.
     * Case order inside a row does not matter, since each class string is a distinct key.
     */
    private static double getWTforNOVAFUSEseries2(PipeSize ps) {

        DecimalFormat df3 = new DecimalFormat("###");
        double wt_mm = 0.0;
        String lookup = df3.format( ps.getPipeSize() );
        String wtKey = df3.format( ps.getPipeWt() );
        switch(lookup) {
            case "100":
                switch(wtKey) {
                    case "12":
                        wt_mm = (6.3);
                        break;
                    case "18":
                        wt_mm = (9.2);
                        break;
                }
                break;
            case "150":
                switch(wtKey) {
                    case "12":
                        wt_mm = (9.2);
                        break;
                    case "18":
                        wt_mm = (13.4);
                        break;
                }
                break;
            case "200":
                switch(wtKey) {
                    case "12":
                        wt_mm = (10.8);
                        break;
                    case "16":
                        wt_mm = (14.2);
                        break;
                    case "18":
                        wt_mm = (15.9);
                        break;
                }
                break;
            case "225":
                switch(wtKey) {
                    case "9":
                        wt_mm = (9.2);
                        break;
                    case "12":
                        wt_mm = (12.1);
                        break;
                    case "18":
                        wt_mm = (17.7);
                        break;
                    case "16":
                        wt_mm = (15.9);
                        break;
                }
                break;
            case "250":
                switch(wtKey) {
                    case "12":
                        wt_mm = (13.3);
                        break;
                    case "9":
                        wt_mm = (10.1);
                        break;
                    case "16":
                        wt_mm = (17.5);
                        break;
                }
                break;
            case "300":
                switch(wtKey) {
                    case "6":
                        wt_mm = (8.2);
                        break;
                    case "9":
                        wt_mm = (12.2);
                        break;
                    case "12":
                        wt_mm = (16.1);
                        break;
                    case "16":
                        wt_mm = (21.1);
                        break;
                }
                break;
             case "375":
                switch(wtKey) {
                    case "6":
                        wt_mm = (10.2);
                        break;
                    case "9":
                        wt_mm = (15.1);
                        break;
                    case "12":
                        wt_mm = (19.8);
                        break;
                    case "16":
                        wt_mm = (26.1);
                        break;
                }
                break;
            case "450":
                switch(wtKey) {
                    case "9":
                        wt_mm = (17.9);
                        break;
                    case "12":
                        wt_mm = (23.6);
                        break;
                    case "16":
                        wt_mm = (31.0);
                        break;
                    case "6":
                        wt_mm = (12.1);
                        break;
                }
                break;

        }
        return wt_mm / 25.4;

    }

    public static double getUGSIpipeODfromIPS() {
        //not implemented; always returns 0

        return 0;
    }

    public static double getUGSIpipeODfromDIPS() {
        //not implemented; always returns 0

        return 0;
    }

    /**
     * sizeUnits is tested first and must be non-null since equals is called on it;
     * wallThicknessStr is read only when the unit is neither DIPS nor IPS. With the helpers here,
     * DIPS and IPS give 0, any other unit with a wall text containing "Sch." gives 1, and every
     * other case gives 0.
     */
    public static double getUGSIPipeODinInches(String sizeUnits,String wallThicknessStr) {

        double ugsiPipeOD = 0;

        if(sizeUnits.equals("inchDIPS")) {
            ugsiPipeOD = getUGSIpipeODfromDIPS();
        } else if(sizeUnits.equals("inchIPS")) {
            ugsiPipeOD = getUGSIpipeODfromIPS();
        } else if(wallThicknessStr.contains("Sch.")) {
            ugsiPipeOD = 1; //placeholder value
        }

        if(ugsiPipeOD==0) {
            return 0;
        } else {
            return ugsiPipeOD;
        }
    }

    /**
     * Returns the machine given to the constructor or to the setter.
     */
    public FusionMachine getFusionMachine() {
        return fusionMachine;
    }

    /**
     * Does not rebuild the lists, which still reflect the machine given to the constructor.
     */
    public void setFusionMachine(FusionMachine fusionMachine) {
        this.fusionMachine = fusionMachine;
    }

    public PvcPipeMaterial getPvcPipeMaterial() {
        return pvcPipeMaterial;
    }

    /**
     * Like the other input setters, this leaves the four lists as they were built.
     */
    public void setPvcPipeMaterial(PvcPipeMaterial pvcPipeMaterial) {
        this.pvcPipeMaterial = pvcPipeMaterial;
    }

    public String getSizeUnit() {
        return sizeUnit;
    }

    /**
     * The stored unit changes, but the lists keep the sizes built for the old unit.
     */
    public void setSizeUnit(String sizeUnit) {
        this.sizeUnit = sizeUnit;
    }

    public String getStrPipeSize() {
        return strPipeSize;
    }

    /**
     * Only updates the field; isValidPipeSize takes its size as an argument and does not read this
     * field.
     */
    public void setStrPipeSize(String strPipeSize) {
        this.strPipeSize = strPipeSize;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller affect later calls to
     * isValidPipeSize.
     */
    public ArrayList getPipeSizeList() {
        return pipeSizeList;
    }

    /**
     * Replaces the list used by isValidPipeSize; passing null would make that check depend on how
     * ScUtils.isEmpty treats null.
     */
    public void setPipeSizeList(ArrayList pipeSizeList) {
        this.pipeSizeList = pipeSizeList;
    }

    /**
     * Returns the live unit list, which isValidPipeSize reads directly.
     */
    public ArrayList getPipeUnitList() {
        return pipeUnitList;
    }

    /**
     * The new list is used as given by later isValidPipeSize calls.
     */
    public void setPipeUnitList(ArrayList pipeUnitList) {
        this.pipeUnitList = pipeUnitList;
    }

    /**
     * Returns the live wall size list used by isValidWallThickness.
     */
    public ArrayList getWallSizeList() {
        return wallSizeList;
    }

    /**
     * The new list is used as given by later isValidWallThickness calls.
     */
    public void setWallSizeList(ArrayList wallSizeList) {
        this.wallSizeList = wallSizeList;
    }

    /**
     * Returns the live wall unit list used by isValidWallThickness.
     */
    public ArrayList getWallUnitList() {
        return wallUnitList;
    }

    /**
     * The new list is used as given by later isValidWallThickness calls.
     */
    public void setWallUnitList(ArrayList wallUnitList) {
        this.wallUnitList = wallUnitList;
    }

    /**
     * Maps a metric outside diameter in millimetres to inches for the seventeen sizes the metric
     * branch lists. Matching uses exact double equality, so 50.0 matches but 50.1 gives 0.0. The
     * ifs are independent, but the keys differ, so at most one assignment runs.
     */
    public static double getPipeODfromUGSImetric(double m) {
        double ans = 0.0;
        if(m==50) {
            ans= 1.9744094488188977;
        }
        if(m==63) {
            ans= 2.486220472440945;
        }
        if(m==80) {
            ans= 3.1555118110236227;
        }
        if(m==100) {
            ans= 3.942913385826772;
        }
        if(m==160) {
            ans= 6.309055118110237;
        }
        if(m==200) {
            ans= 7.885826771653544;
        }
        if(m==250) {
            ans= 9.858267716535433;
        }
        if(m==315) {
            ans= 12.419291338582678;
        }
        if(m==355) {
            ans= 13.998031496062993;
        }
        if(m==400) {
            ans= 15.771653543307089;
        }
        if(m==450) {
            ans= 17.744094488188978;
        }
        if(m==500) {
            ans= 19.71456692913386;
        }
        if(m==630) {
            ans= 24.840551181102366;
        }
        if(m==710) {
            ans= 27.996062992125985;
        }
        if(m==800) {
            ans= 31.543307086614178;
        }
        if(m==900) {
            ans= 35.48622047244095;
        }
        if(m==1000) {
            ans= 39.42913385826772;
        }

        return ans;
    }


    /**
     * Returns the schedule 40 wall thickness in inches for a nominal inch size. Keys are 2, 3, 4,
     * 5, 6 and the even sizes 8 to 24 except 22, compared with exact double equality. Example: 6
     * gives 0.280, while 2.5 or 22 gives 0.0.
     */
    public static double getWTforSch40(double inches) {

        double wtInInches = 0.0;

        if (inches == 2) {
            wtInInches= 0.154;
        }
        if (inches == 3) {
            wtInInches= 0.216;
        }
        if (inches == 4) {
            wtInInches= 0.237;
        }
        if (inches == 5) {
            wtInInches= 0.258;
        }
        if (inches == 6) {
            wtInInches= 0.280;
        }
        if (inches == 8) {
            wtInInches= 0.322;
        }
        if (inches == 10) {
            wtInInches= 0.365;
        }
        if (inches == 12) {
            wtInInches= 0.406;
        }
        if (inches == 14) {
            wtInInches= 0.437;
        }
        if (inches == 16) {
            wtInInches= 0.500;
        }
        if (inches == 18) {
            wtInInches= 0.562;
        }
        if (inches == 20) {
            wtInInches= 0.593;
        }
        if (inches == 24) {
            wtInInches= 0.687;
        }


        return wtInInches;
    }

    /**
     * Schedule 80 counterpart with the same keys and exact matching; for each size the value is
     * larger than the schedule 40 value, such as 0.432 against 0.280 at 6 inches. Sizes outside
     * the table give 0.0.
     */
    public static double getWTforSch80(double inches) {

        double wtInInches = 0.0;

        if (inches == 2) {
            wtInInches= 0.218;
        }
        if (inches == 3) {
            wtInInches= 0.300;
        }
        if (inches == 4) {
            wtInInches= 0.337;
        }
        if (inches == 5) {
            wtInInches= 0.375;
        }
        if (inches == 6) {
            wtInInches= 0.432;
        }
        if (inches == 8) {
            wtInInches= 0.500;
        }
        if (inches == 10) {
            wtInInches= 0.593;
        }
        if (inches == 12) {
            wtInInches= 0.687;
        }
        if (inches == 14) {
            wtInInches= 0.750;
        }
        if (inches == 16) {
            wtInInches= 0.843;
        }
        if (inches == 18) {
            wtInInches= 0.937;
        }
        if (inches == 20) {
            wtInInches= 1.031;
        }
        if (inches == 24) {
            wtInInches= 1.218;
        }

        return wtInInches;
    }

}
