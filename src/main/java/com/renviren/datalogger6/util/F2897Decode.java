/*
 * Decodes a 16-character component barcode into readable manufacturer, lot number, production
 * date, material, component type and pipe-size fields. The constructor fills lookup tables, then
 * parseBarcode runs one decoder per fixed slice of the barcode and stops at the first decoder that
 * fails. Several slices are base-62 numbers read through getBase62Value, whose value 62 marks a
 * bad character. Each decoder writes its result into public fields. The size decoder runs last and
 * builds the summary text from all of them, so the decoders must keep this order.
 */
package com.renviren.datalogger6.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Results are exposed as public fields. isValidBarcode tells the caller whether a complete decode
 * filled them.
 */
public class F2897Decode {
    /**
     * Each code list holds strings of the form code, '=', text. listFactDim instead holds rows of
     * index, size, unit, DR or marker, and wall. The decoders scan these lists in order and take
     * the first match.
     */
    private ArrayList<String> listMfgCode = new ArrayList<String>();
    private ArrayList<String> listCompMaterial = new ArrayList<String>();
    private ArrayList<String> listCatTypeGeneral = new ArrayList<String>();
    private ArrayList<String> listCatSubType = new ArrayList<String>();
    private ArrayList<String> listFactDim = new ArrayList<String>();

    /**
     * Set from parseBarcode in the constructor, and stays false for any barcode that fails a
     * check. Fields written by decoders that ran before the failing one keep their values.
     */
    public Boolean isValidBarcode = false;
    public String barcode;

    public String strCompManufacturer;
    public String strMfgLotCode;
    public String strProductionDate;
    public String strMaterial;
    public String strComponentType;
    /**
     * Main values describe the primary size. Outlet values are filled only when the decoded main
     * index exceeds the outlet index, which marks a reducing size.
     */
    public Double mainSize, mainWt, outletSize, outletWt;
    public String strMainUnit, strMainWtUnit, strOutletUnit, strOutletWtUnit, strPipeSizeInfo;
    public String strPipeGeneralInfo;
    /**
     * Holds the single general-type character taken from barcode position 10, for example "7" for
     * Reducer. It is set to empty when the type lookup fails.
     */
    public String generalComponentTypeCode;


    /**
     * The lists must be filled before parsing, because every decoder looks its codes up in them. A
     * null barcode throws NullPointerException at the length check in parseBarcode.
     */
    public F2897Decode(String barcode) {
        this.barcode = barcode;
        initBarcodeLists();
        this.isValidBarcode = this.parseBarcode();

    }

    /**
     * This method is public and can be called again. Each init clears its own list first, so
     * repeated calls do not duplicate entries.
     */
    public void initBarcodeLists() {
        initMfgCodeList();
        initCompMaterialList();
        initCatTypeGeneral();
        initCatSubType();
        initCTS_IPSfact();
    }

    /**
     * Keys are two characters. initCompManufacturer compares the first two characters of each
     * entry and keeps everything from index 3 on, past the '='.
     */
    private void initMfgCodeList() {
        listMfgCode.clear();
        listMfgCode.add("35=Industrial Pipe Fittings");
        listMfgCode.add("73=Plasson");
        listMfgCode.add("78=Torre Gas, S.L.");
        listMfgCode.add("AD=A-D Technologies");
        listMfgCode.add("AG=Agru America Inc.");
        listMfgCode.add("AV=AMERICAN AVK CO");
        listMfgCode.add("AY=A.Y. McDonald Mfg. Co.");
        listMfgCode.add("BM=BROEN Inc.");
        listMfgCode.add("CE=Centennial Plastics, Inc.");
        listMfgCode.add("CF=Chicago Fittings Corporation");
        listMfgCode.add("CH=Charter Plastics, Inc.");
        listMfgCode.add("CP=Georg Fischer Central Plastics LLC");
        listMfgCode.add("DF=Improved Piping Products");
        listMfgCode.add("DR=Dresser Pipeline Solutions");
        listMfgCode.add("EL=Elster Perfection");
        listMfgCode.add("EN=Endot Industries Inc");
        listMfgCode.add("FR=IPEX MANAGEMENT");
        listMfgCode.add("FT=Aliaxis Deutschland GmbH (former FRIATEC)");
        listMfgCode.add("GB=Gas Breaker, Inc.");
        listMfgCode.add("HE=Hawkeye Industries Inc.");
        listMfgCode.add("HF=Valencia Pipe Company");
        listMfgCode.add("IN=INNOGE");
        listMfgCode.add("IP=Infra Pipe Solutions Ltd");
        listMfgCode.add("IU=IPEX  USA LLC");
        listMfgCode.add("JM=J-M Manufacturing Co, Inc. dba JM Eagle");
        listMfgCode.add("KT=Kerotest Manufacturing Corp.");
        listMfgCode.add("MT=ISCO Industries, LLC");
        listMfgCode.add("MU=Mueller Co., LLC");
        listMfgCode.add("NG=NUPI Americas");
        listMfgCode.add("PC=Poly-Cam Inc.");
        listMfgCode.add("PE=Performance Pipe");
        listMfgCode.add("PL=Pipeline Plastics, LLC");
        listMfgCode.add("PP=Duraline");
        listMfgCode.add("PT=Polytubes");
        listMfgCode.add("PV=Polyvalve LLC");
        listMfgCode.add("QC=Oil Creek Plastics");
        listMfgCode.add("RP=Rahn Plastics");
        listMfgCode.add("RW=R.W. Lyall & Co., Inc.");
        listMfgCode.add("SB=Smith-Blair, Inc.");
        listMfgCode.add("SG=Shawcor Composite Production Systems");
        listMfgCode.add("SL=Silver-Line Plastics Corporation");
        listMfgCode.add("TD=T.D. Williamson");
        listMfgCode.add("TP=Teel Plastics");
        listMfgCode.add("UI=Uponor, Inc.");
        listMfgCode.add("UP=United Poly Systems, LLC");
        listMfgCode.add("VP=Versaprofiles Products Inc.");
        listMfgCode.add("WL=WL Plastics Corp");
    }


    /**
     * Keys are one character and are compared against barcode position 9. For example, 'H' yields
     * "PE4710".
     */
    private void initCompMaterialList() {
        listCompMaterial.clear();
        listCompMaterial.add("A=PE2406");
        listCompMaterial.add("B=PE2708");
        listCompMaterial.add("C=PE3408");
        listCompMaterial.add("D=PE3608");
        listCompMaterial.add("E=PE3708");
        listCompMaterial.add("F=PE3710");
        listCompMaterial.add("G=PE4608");
        listCompMaterial.add("H=PE4710");
        listCompMaterial.add("J=Poly (Vinyl Chloride) – PVC");
        listCompMaterial.add("K=Polyamide 11 – PA11");
        listCompMaterial.add("L=Polyamide 12 – PA12");
        listCompMaterial.add("M=Steel");
        listCompMaterial.add("N=Stainless Steel");
        listCompMaterial.add("O=Cast Iron");
        listCompMaterial.add("P=Copper");
        listCompMaterial.add("Q=Brass");
        listCompMaterial.add("R=Malleable Iron");
        listCompMaterial.add("S=Ductile Iron");
        listCompMaterial.add("T=Reinforced Epoxy Resin");
        listCompMaterial.add("U=Nylon");
        listCompMaterial.add("V=Glass Filled Nylon");
        listCompMaterial.add("X=Other");
    }

    /**
     * Sets the main text fields to empty and the sizes to 0.0 before any check. A rejected barcode
     * therefore shows blanks, except for the fields written by decoders that ran before the
     * failure.
     */
    public boolean parseBarcode() {
        this.strCompManufacturer = "";
        this.strMfgLotCode = "";
        this.strProductionDate = "";
        this.strMaterial = "";
        this.strComponentType = "";
        this.mainSize = 0.0;
        this.strMainUnit = "";
        this.mainWt = 0.0;
        this.strMainWtUnit = "";
        this.outletSize = 0.0;
        this.strOutletUnit = "";
        this.outletWt = 0.0;
        this.strOutletWtUnit = "";

        // The slices read below are: 0-1 manufacturer, 2-5 lot, 6-8 date, 9 material, 10-11 type
        // and subtype, 12-14 size, and 15 appendix flag. The fixed length keeps every substring
        // and charAt call below within range.
        if (barcode.length() != 16)
            return false;   //return error..barcode wrong length

        // Only the appendix character '0' is accepted. Any other value rejects the barcode before
        // any field is decoded.
        if (barcode.charAt(15) != '0')
            return false;  //Barcode Appendix -  od or absolute wall

        // Order matters: initComponentSize builds strPipeGeneralInfo from the values that the
        // earlier decoders have already stored.
        if (!initCompManufacturer()) return false;
        if (!initMfgLotCode()) return false;
        if (!initProductionDate()) return false;
        if (!initMaterial()) return false;
        if (!initComponentType()) return false;
        if (!initComponentSize()) return false;

        return true;
    }

    /**
     * An entry "XY=text" matches a barcode beginning with "XY" and stores "text". When no entry
     * matches, the method returns false and the manufacturer stays empty.
     */
    private boolean initCompManufacturer() {
        for (String mfg : listMfgCode) {
            if (mfg.substring(0, 2).equals(barcode.substring(0, 2))) {
                this.strCompManufacturer = mfg.substring(3);
                return true;
            }
        }
        return false;
    }

    private boolean initMfgLotCode() {
        // Reads four base-62 digits, most significant first. For example, "00a1" gives 0 + 0 +
        // 10*62 + 1 = 621, stored as "621". The largest value, "ZZZZ", gives 62^4 - 1 = 14776335,
        // which fits in an int.
        String lotCode = barcode.substring(2, 6);
        int hex1 = getBase62Value(lotCode.charAt(0));
        int hex2 = getBase62Value(lotCode.charAt(1));
        int hex3 = getBase62Value(lotCode.charAt(2));
        int hex4 = getBase62Value(lotCode.charAt(3));

        // A character outside 0-9, a-z and A-Z maps to 62 and rejects the whole lot code.
        if (hex1 < 62 && hex2 < 62 && hex3 < 62 && hex4 < 62) {
            int intLotCode = hex1 * 62 * 62 * 62 + hex2 * 62 * 62 + hex3 * 62 + hex4;
            this.strMfgLotCode = Integer.valueOf(intLotCode).toString();
            return true;
        }
        else
            return false;

    }

    private boolean initProductionDate() {
        try {
            String strDate = barcode.substring(6, 9);
            int hex1 = getBase62Value(strDate.charAt(0));
            int hex2 = getBase62Value(strDate.charAt(1));
            int hex3 = getBase62Value(strDate.charAt(2));
            //see if conversions are OK
            if (hex1 < 62 && hex2 < 62 && hex3 < 62) {
                // Three base-62 digits give values from 0 to 238327. The decimal form is read as
                // day-of-year digits followed by two year digits. For example, "3cM" gives 3*3844
                // + 12*62 + 48 = 12324, so tempDay becomes "123" and tempYear becomes "24".
                int intDate = hex1 * 62 * 62 + hex2 * 62 + hex3;
                this.strProductionDate = Integer.valueOf(intDate).toString();
                // Values below 100 have no day digits, so they leave the date empty and fall
                // through to return false.
                if (this.strProductionDate.length() > 2) {
                    String tempYear = this.strProductionDate.substring(this.strProductionDate.length() - 2);
                    String tempDay = this.strProductionDate.substring(0, this.strProductionDate.length() - 2);
                    int year = Integer.valueOf(tempYear);
                    int day = Integer.valueOf(tempDay);
                    // The calendar starts at the current time, but set replaces its year, month
                    // and day, and the output format prints only those parts. Setting the month to
                    // 0 and the day to 1, then adding day - 1, turns the day-of-year into a month
                    // and day.
                    GregorianCalendar calendar = new GregorianCalendar();
                    //Set the calendar year and day, Note: by standard the first year is year 00)
                    calendar.set(year + 2000, 0, 1);
                    //needs to be minus 1 because day 01 = Jan 1st which is already set to day 1 for the year
                    calendar.add(Calendar.DAY_OF_YEAR, day - 1);
                    // The formatted "yyyy/MM/dd" text replaces the numeric string that was stored
                    // above.
                    this.strProductionDate = (new SimpleDateFormat("yyyy/MM/dd")).format(calendar.getTime());
                    return true;
                } else
                    this.strProductionDate = "";
            }
        } catch (NumberFormatException nfe) {
            // The stack trace is printed and the method falls through to return false.
            nfe.printStackTrace();
        }
        return false;
    }

    /**
     * Matches the single character at position 9 against the first character of each entry.
     */
    private boolean initMaterial() {
        for (String compMat : listCompMaterial)
            if (compMat.charAt(0) == barcode.charAt(9)) {
                this.strMaterial = compMat.substring(2);
                return true;
            }
        return false;
    }

    /**
     * Works in two steps. Position 10 picks the general type, then positions 10-11 together pick a
     * subtype whose key starts with the same character. For example, "72" yields "Reducer - Socket
     * fusion".
     */
    private boolean initComponentType() {
        for (String compType : listCatTypeGeneral) {
            if (compType.charAt(0) == barcode.charAt(10)) {
                this.generalComponentTypeCode = compType.substring(0, 1);
                this.strComponentType = compType.substring(2) + " - ";
                for (String compSubType : listCatSubType) {
                    // If the general type matches but no subtype key does, the outer loop moves
                    // on. The method then ends with both fields cleared and returns false.
                    if (compSubType.substring(0, 2).equals(barcode.substring(10, 12))) {
                        this.strComponentType += compSubType.substring(3);
                        return true;
                    }
                }
            }
        }
        this.generalComponentTypeCode = "";
        this.strComponentType = "";
        return false;
    }

    private boolean initComponentSize() {
        // These three base-62 digits pack two size-table indexes into one number.
        String strSize = barcode.substring(12, 15);

        int hex1 = getBase62Value(strSize.charAt(0));
        int hex2 = getBase62Value(strSize.charAt(1));
        int hex3 = getBase62Value(strSize.charAt(2));

        if (hex1 < 62 && hex2 < 62 && hex3 < 62) {

            // Subtracting 1 makes the packed value zero-based. "000" gives -1; Java's remainder of
            // -1 is -1, no table row has that key, and decoding fails.
            int intSize = hex1 * 62 * 62 + hex2 * 62 + hex3 - 1;

            // The remainder by 378 is the main-size index and the quotient is the outlet index.
            // For example, "3WM" gives 3*3844 + 58*62 + 48 - 1 = 15175, so 15175 % 378 = 55 and
            // 15175 / 378 = 40.
            int intMainIndx = intSize % 378;
            int intOutletIndx = (intSize - intMainIndx) / 378;

            if (initCompInfo(intMainIndx, intOutletIndx)) {
                //Create a pipe size info string = pipe size,unit,wtDim,wtUnit,(reducer) X outletsize,unit,wtDim,wtUnit
                this.strPipeSizeInfo = this.mainSize + this.strMainUnit + "  " + this.strMainWtUnit + " " + this.mainWt;
                // Outlet text is added only when the main index exceeds the outlet index, the same
                // test initCompInfo uses before it loads the outlet row. Rows 55 over 40 give
                // "8.0inchIPS  DR 11.5 x 3.0inchIPS  DR 11.0".
                if (intMainIndx > intOutletIndx)
                    this.strPipeSizeInfo += " x " + this.outletSize + this.strOutletUnit + "  " + this.strOutletWtUnit + " " + this.outletWt;
                // Builds a multi-line summary, with each part followed by CRLF and the bracketed
                // barcode last.
                this.strPipeGeneralInfo = this.strPipeSizeInfo + "\r\n" + this.strCompManufacturer + "\r\n" + this.strMfgLotCode + "\r\n" + this.strProductionDate + "\r\n" + this.strMaterial + "\r\n" + this.strComponentType + "\r\n" + "[  " + barcode + "  ]" + "\r\n";
                return true;

            }
        }

        return false;

    }

    /**
     * Indexes are turned into decimal strings and compared with the first column of listFactDim.
     * Only main indexes below 93 are tried, matching keys 1 to 92. When the outlet index is
     * smaller than the main index, its row must also exist; an outlet index of 0 has no row, so
     * such a barcode fails.
     */
    private boolean initCompInfo(int intMainIndx, int intOutletIndx) {
        boolean isOK = false;
        String mainFact = ((Integer) intMainIndx).toString();
        String outletSize = ((Integer) intOutletIndx).toString();
        if (intMainIndx < 93) {
            isOK = initPipeSizes(mainFact, false);
            if (isOK && intMainIndx > intOutletIndx)
                isOK = initPipeSizes(outletSize, true);
        }
        return isOK;
    }

    /**
     * The local variables shadow the fields, and isOutlet decides which set of fields receives
     * them. The method returns true as soon as the key row is found and false if no row has that
     * key.
     */
    private boolean initPipeSizes(String fact, boolean isOutlet) {
        String[] pipeData;
        Double mainSize, mainWt;
        String strMainUnit, strMainWtUnit;
        for (String s : listFactDim) {
            pipeData = s.split(",");
            // The trailing empty row splits into a single empty element that never equals a
            // decimal key, so its missing columns are never read.
            if (pipeData[0].equals(fact)) {

                try {
                    mainSize = Double.valueOf(pipeData[1]);
                    //get the the unit IPS or CTS and append inch to it
                    //(i.e. "C" = "inchCTS", "I" = "inchIPS")
                    if (pipeData[2].equals("C"))
                        strMainUnit = "inchCTS";
                    else
                        strMainUnit = "inchIPS";
                    // Rows marked "-" (CTS) or "D" have no dimension ratio, so their wall
                    // thickness in inches comes from column 4; row 21 gives 0.75 inchIPS with a
                    // 0.090 inch wall. Other rows use column 3 as the DR, for example 11.5 for row
                    // 55, and their column-4 value goes unused.
                    if (pipeData[3].equals("D") || pipeData[3].equals("-")) {
                        //no DR given: wall thickness in inches
                        strMainWtUnit = "inch";

                        mainWt = Double.valueOf(pipeData[4]);

                    } else {
                        //wall given as dimension ratio
                        strMainWtUnit = "DR";

                        mainWt = Double.valueOf(pipeData[3]);
                    }

                    //Store values
                    if (isOutlet) {
                        this.outletSize = mainSize;
                        this.strOutletUnit = strMainUnit;
                        this.outletWt = mainWt;
                        this.strOutletWtUnit = strMainWtUnit;
                    } else {
                        this.mainSize = mainSize;
                        this.strMainUnit = strMainUnit;
                        this.mainWt = mainWt;
                        this.strMainWtUnit = strMainWtUnit;
                    }
                } catch (NumberFormatException nfe) {

                }
                return true;
            }
        }
        return false;

    }

    /**
     * Keys are single characters matched against position 10. The subtype keys begin with these
     * same characters.
     */
    private void initCatTypeGeneral() {
        listCatTypeGeneral.clear();
        listCatTypeGeneral.add("1=Pipe");
        listCatTypeGeneral.add("2=Coupling");
        listCatTypeGeneral.add("3=Adapter Coupling");
        listCatTypeGeneral.add("4=End Caps");
        listCatTypeGeneral.add("5=Elbows");
        listCatTypeGeneral.add("6=3-Way Tees");
        listCatTypeGeneral.add("7=Reducer");
        listCatTypeGeneral.add("8=Tapping Tees");
        listCatTypeGeneral.add("9=High Volume Tapping Tees");
        listCatTypeGeneral.add("B=Branch Saddle");
        listCatTypeGeneral.add("S=Mechanical Saddle");
        listCatTypeGeneral.add("D=Service Tee or Valve Tee");
        listCatTypeGeneral.add("E=Service Saddles");
        listCatTypeGeneral.add("T=Transition Fitting");
        listCatTypeGeneral.add("R=Riser");
        listCatTypeGeneral.add("V=Valve");
        listCatTypeGeneral.add("M=Meter Set Assembly and Components");
        listCatTypeGeneral.add("F=Filter");
        listCatTypeGeneral.add("A=Anode");
        listCatTypeGeneral.add("P=Pressure Control Fitting");
        listCatTypeGeneral.add("U=Union");
        listCatTypeGeneral.add("C=Repair Clamp");
    }

    /**
     * Keys are two characters: the first repeats the general-type code and the second picks the
     * variant. Lookup goes by key, so entries out of order, such as "39" before "36", do not
     * change the results.
     */
    private void initCatSubType() {
        listCatSubType.clear();
        listCatSubType.add("10=Other");
        listCatSubType.add("11=Straight");
        listCatSubType.add("12=Coiled");
        listCatSubType.add("13=Casing");
        listCatSubType.add("20=Other");
        listCatSubType.add("21=Socket fusion");
        listCatSubType.add("22=Socket fusion with EFV");
        listCatSubType.add("23=Electrofusion");
        listCatSubType.add("24=Electrofusion with EFV");
        listCatSubType.add("25=Mechanical compression or nut follower");
        listCatSubType.add("26=Mechanical compression or nut follower with EFV");
        listCatSubType.add("27=Mechanical stab");
        listCatSubType.add("28=Mechanical stab with EFV");
        listCatSubType.add("29=Mechanical interference fit");
        listCatSubType.add("2A=Mechanical interference fit with EFV");
        listCatSubType.add("2B=Welded");
        listCatSubType.add("2C=Threaded");
        listCatSubType.add("2D=Flanged");
        listCatSubType.add("30=Other");
        listCatSubType.add("31=Compression by male pipe thread");
        listCatSubType.add("32=Compression by female pipe thread");
        listCatSubType.add("33=Compression by butt fusion");
        listCatSubType.add("34=Compression by butt welded");
        listCatSubType.add("35=Compression by solvent welded");
        listCatSubType.add("39=Compression by stab");
        listCatSubType.add("36=Stab by male pipe thread");
        listCatSubType.add("37=Stab by female pipe thread");
        listCatSubType.add("38=Stab by solvent welded");
        listCatSubType.add("40=Other");
        listCatSubType.add("41=Butt fusion");
        listCatSubType.add("42=Socket fusion");
        listCatSubType.add("43=Electrofusion");
        listCatSubType.add("44=Mechanical compression or nut follower");
        listCatSubType.add("45=Mechanical stab");
        listCatSubType.add("46=Mechanical interference fit");
        listCatSubType.add("47=Welded");
        listCatSubType.add("48=Threaded");
        listCatSubType.add("49=Fabricated");
        listCatSubType.add("50=Other");
        listCatSubType.add("51=Butt fusion 90");
        listCatSubType.add("52=Socket fusion 90");
        listCatSubType.add("53=Electrofusion 90");
        listCatSubType.add("54=Mechanical compression or nut follower 90");
        listCatSubType.add("55=Mechanical stab 90");
        listCatSubType.add("56=Mechanical interference fit 90");
        listCatSubType.add("57=Welded 90");
        listCatSubType.add("58=Threaded 90");
        listCatSubType.add("59=Fabricated 90");
        listCatSubType.add("5A=Butt fusion 45");
        listCatSubType.add("5B=Socket fusion 45");
        listCatSubType.add("5C=Electrofusion 45");
        listCatSubType.add("5D=Mechanical compression or nut follower 45");
        listCatSubType.add("5E=Mechanical stab 45");
        listCatSubType.add("5F=Mechanical interference fit 45");
        listCatSubType.add("5G=Welded 45");
        listCatSubType.add("5H=Threaded 45");
        listCatSubType.add("5J=Fabricated 45");
        listCatSubType.add("60=Other");
        listCatSubType.add("61=Butt fusion");
        listCatSubType.add("62=Socket fusion");
        listCatSubType.add("63=Electrofusion");
        listCatSubType.add("64=Mechanical compression or nut follower");
        listCatSubType.add("65=Mechanical stab");
        listCatSubType.add("66=Mechanical interference fit ");
        listCatSubType.add("67=Welded");
        listCatSubType.add("68=Threaded");
        listCatSubType.add("69=Fabricated");
        listCatSubType.add("70=Other");
        listCatSubType.add("71=Butt fusion");
        listCatSubType.add("72=Socket fusion");
        listCatSubType.add("73=Electrofusion");
        listCatSubType.add("74=Mechanical compression or nut follower");
        listCatSubType.add("75=Mechanical stab");
        listCatSubType.add("76=Mechanical interference fit");
        listCatSubType.add("77=Welded");
        listCatSubType.add("78=Threaded");
        listCatSubType.add("79=Fabricated");
        listCatSubType.add("80=Other");
        listCatSubType.add("81=Saddle heat fusion by butt fusion outlet");
        listCatSubType.add("82=Saddle heat fusion by butt fusion outlet with EFV");
        listCatSubType.add("83=Saddle heat fusion by socket outlet");
        listCatSubType.add("84=Saddle heat fusion by socket outlet with EFV");
        listCatSubType.add("85=Saddle heat fusion by mechanical compression outlet");
        listCatSubType.add("86=Saddle heat fusion by mechanical compression outlet with EFV");
        listCatSubType.add("87=Saddle heat fusion by stab outlet");
        listCatSubType.add("88=Saddle heat fusion by stab outlet with EFV");
        listCatSubType.add("89=Electrofusion by butt fusion outlet");
        listCatSubType.add("8A=Electrofusion by butt fusion outlet with EFV");
        listCatSubType.add("8B=Electrofusion by socket outlet");
        listCatSubType.add("8C=Electrofusion by socket outlet with EFV");
        listCatSubType.add("8D=Electrofusion by mechanical compression outlet");
        listCatSubType.add("8E=Electrofusion by mechanical compression outlet with EFV");
        listCatSubType.add("8F=Electrofusion by stab outlet");
        listCatSubType.add("8G=Electrofusion by stab outlet with EFV");
        listCatSubType.add("8H=Mechanical by butt fusion outlet");
        listCatSubType.add("8J=Mechanical by butt fusion outlet with EFV");
        listCatSubType.add("8K=Mechanical by socket outlet");
        listCatSubType.add("8L=Mechanical by socket outlet with EFV");
        listCatSubType.add("8M=Mechanical by mechanical compression outlet");
        listCatSubType.add("8N=Mechanical by mechanical compression outlet with EFV");
        listCatSubType.add("8P=Mechanical by stab outlet");
        listCatSubType.add("8Q=Mechanical by stab outlet with EFV");
        listCatSubType.add("8R=Mechanical by mechanical interference fit");
        listCatSubType.add("8S=Mechanical by mechanical interference fit with EFV");
        listCatSubType.add("90=Other");
        listCatSubType.add("91=Electrofusion by butt fusion");
        listCatSubType.add("92=Saddle heat fusion by butt fusion");
        listCatSubType.add("93=Mechanical by compression outlet");
        listCatSubType.add("94=Electrofusion by socket outlet");
        listCatSubType.add("95=Saddle heat fusion by socket outlet");
        listCatSubType.add("96=Mechanical by stab outlet");
        listCatSubType.add("97=Mechanical by mechanical interference fit");
        listCatSubType.add("B0=Other");
        listCatSubType.add("B1=Electrofusion");
        listCatSubType.add("B2=Saddle heat fusion");
        listCatSubType.add("B3=Mechanical");
        listCatSubType.add("S1=No outlet");
        listCatSubType.add("D0=Other");
        listCatSubType.add("D1=Welded by welded");
        listCatSubType.add("D2=Welded by butt fusion");
        listCatSubType.add("D3=Welded by thread");
        listCatSubType.add("D4=Welded by compression or nut follower");
        listCatSubType.add("D5=Welded by mechanical interference fit");
        listCatSubType.add("DD=Welded by stab");
        listCatSubType.add("D6=Thread by welded");
        listCatSubType.add("D7=Thread by compression or nut follower");
        listCatSubType.add("DE=Thread by mechanical interference fit");
        listCatSubType.add("DF=Thread by stab");
        listCatSubType.add("DG=Thread by thread");
        listCatSubType.add("DH=Thread by butt fusion");
        listCatSubType.add("D8=Mechanical saddle by welded");
        listCatSubType.add("D9=Mechanical saddle by Butt fusion");
        listCatSubType.add("DA=Mechanical saddle by thread");
        listCatSubType.add("DB=Mechanical saddle by compression or nut follower");
        listCatSubType.add("DC=Mechanical saddle by mechanical interference fit");
        listCatSubType.add("DJ=Mechanical saddle by stab");
        listCatSubType.add("E0=Other");
        listCatSubType.add("E1=Single strap");
        listCatSubType.add("E2=Double strap");
        listCatSubType.add("T0=Other");
        listCatSubType.add("T1=Welded end");
        listCatSubType.add("T2=Thread end");
        listCatSubType.add("T3=Flanged end");
        listCatSubType.add("R0=Other");
        listCatSubType.add("R1=Factory Assembled, Anodeless");
        listCatSubType.add("R2=Factory Assembled, Anodeless, Flexible");
        listCatSubType.add("R3=Factory Assembled, Non-Anodeless");
        listCatSubType.add("R4=Field Assembled. Anodeless");
        listCatSubType.add("R5=Field Assembled, Anodeless, Flexible");
        listCatSubType.add("R6=Field Assembled, Non-Anodeless");
        listCatSubType.add("V0=Other");
        listCatSubType.add("V1=Ball valve");
        listCatSubType.add("V2=Butterfly valve");
        listCatSubType.add("V3=Check valve");
        listCatSubType.add("V4=Relief valve");
        listCatSubType.add("V5=Gate valve");
        listCatSubType.add("V6=Needle valve");
        listCatSubType.add("V7=Plug valve");
        listCatSubType.add("EF=Excess flow valve");
        listCatSubType.add("M0=Other");
        listCatSubType.add("M3=Meter set assembly");
        listCatSubType.add("M4=Meter bar");
        listCatSubType.add("M5=Meter swivel");
        listCatSubType.add("M6=Meter nut");
        listCatSubType.add("F0=Other");
        listCatSubType.add("F1=Pilot");
        listCatSubType.add("F2=Service and mains");
        listCatSubType.add("F3=Strainer");
        listCatSubType.add("A1=Cast iron");
        listCatSubType.add("A2=Graphite");
        listCatSubType.add("A3=Magnesium");
        listCatSubType.add("A4=Zinc");
        listCatSubType.add("P0=Other");
        listCatSubType.add("P1=Split repair");
        listCatSubType.add("P2=Bottom out");
        listCatSubType.add("P3=Top tap");
        listCatSubType.add("U1=Non-insulated");
        listCatSubType.add("UX=Insulated");
        listCatSubType.add("C0=Other");
        listCatSubType.add("C1=Repair clamps");
    }

    /**
     * Rows read index, nominal size, unit, DR or marker, and wall thickness. 'C' marks CTS sizes
     * and any other unit is treated as IPS. The index text must equal the plain decimal form that
     * initCompInfo produces, with no leading zeros.
     */
    private void initCTS_IPSfact() {
        listFactDim.clear();
        listFactDim.add("1,0.25,C,-,0.062");
        listFactDim.add("2,0.375,C,-,0.062");
        listFactDim.add("3,0.5,C,-,0.062");
        listFactDim.add("4,0.5,C,-,0.090");
        listFactDim.add("5,0.5,C,-,0.104");
        listFactDim.add("6,0.75,C,-,0.062");
        listFactDim.add("7,0.75,C,-,0.077");
        listFactDim.add("8,0.75,C,-,0.090");
        listFactDim.add("9,1,C,-,0.062");
        listFactDim.add("10,1,C,-,0.090");
        listFactDim.add("11,1,C,-,0.099");
        listFactDim.add("12,1,C,-,0.101");
        listFactDim.add("13,1,C,-,0.121");
        listFactDim.add("14,1.25,C,-,0.062");
        listFactDim.add("15,1.25,C,-,0.090");
        listFactDim.add("16,1.25,C,-,0.121");
        listFactDim.add("17,1.75,C,-,0.062");
        listFactDim.add("18,0.5,I,9.3,0.090");
        listFactDim.add("19,0.5,I,11,0.076");
        listFactDim.add("20,0.75,I,11,0.095");
        listFactDim.add("21,0.75,I,D,0.090");
        listFactDim.add("22,1,I,9.33,0.140");
        listFactDim.add("23,1,I,9.9,0.133");
        listFactDim.add("24,1,I,11,0.120");
        listFactDim.add("25,1,I,13.5,0.097");
        listFactDim.add("26,1,I,D,0.090");
        listFactDim.add("27,1.25,I,9.33,0.178");
        listFactDim.add("28,1.25,I,10,0.166");
        listFactDim.add("29,1.25,I,11,0.151");
        listFactDim.add("30,1.25,I,13.5,0.123");
        listFactDim.add("31,1.25,I,17,0.098");
        listFactDim.add("32,1.25,I,D,0.090");
        listFactDim.add("33,1.5,I,11,0.173");
        listFactDim.add("34,1.5,I,13.5,0.141");
        listFactDim.add("35,1.5,I,17,0.112");
        listFactDim.add("36,1.5,I,D,0.090");
        listFactDim.add("37,2,I,9.33,0.255");
        listFactDim.add("38,2,I,11,0.216");
        listFactDim.add("39,2,I,13.5,0.176");
        listFactDim.add("40,3,I,11,0.318");
        listFactDim.add("41,3,I,11.5,0.304");
        listFactDim.add("42,3,I,13.5,0.259");
        listFactDim.add("43,4,I,9.33,0.482");
        listFactDim.add("44,4,I,11,0.409");
        listFactDim.add("45,4,I,11.5,0.391");
        listFactDim.add("46,4,I,13.5,0.333");
        listFactDim.add("47,4,I,15.5,0.290");
        listFactDim.add("48,4,I,17,0.265");
        listFactDim.add("49,6,I,11,0.602");
        listFactDim.add("50,6,I,11.5,0.576");
        listFactDim.add("51,6,I,13.5,0.491");
        listFactDim.add("52,6,I,17,0.390");
        listFactDim.add("53,6,I,21,0.315");
        listFactDim.add("54,8,I,11,0.784");
        listFactDim.add("55,8,I,11.5,0.750");
        listFactDim.add("56,8,I,13.5,0.639");
        listFactDim.add("57,8,I,17,0.507");
        listFactDim.add("58,8,I,21,0.411");
        listFactDim.add("59,10,I,11,0.977");
        listFactDim.add("60,10,I,11.5,0.935");
        listFactDim.add("61,10,I,13.5,0.796");
        listFactDim.add("62,10,I,17,0.632");
        listFactDim.add("63,10,I,21,0.512");
        listFactDim.add("64,12,I,11,1.159");
        listFactDim.add("65,12,I,11.5,1.109");
        listFactDim.add("66,12,I,13.5,0.944");
        listFactDim.add("67,12,I,17,0.750");
        listFactDim.add("68,12,I,21,0.607");
        listFactDim.add("69,14,I,11,1.273");
        listFactDim.add("70,14,I,13.5,1.037");
        listFactDim.add("71,14,I,17,0.824");
        listFactDim.add("72,14,I,21,0.667");
        listFactDim.add("73,16,I,11,1.455");
        listFactDim.add("74,16,I,13.5,1.185");
        listFactDim.add("75,16,I,17,0.941");
        listFactDim.add("76,16,I,21,0.762");
        listFactDim.add("77,18,I,11,1.636");
        listFactDim.add("78,18,I,13.5,1.333");
        listFactDim.add("79,18,I,17,1.059");
        listFactDim.add("80,18,I,21,0.857");
        listFactDim.add("81,20,I,11,1.818");
        listFactDim.add("82,20,I,13.5,1.481");
        listFactDim.add("83,20,I,17,1.176");
        listFactDim.add("84,20,I,21,0.952");
        listFactDim.add("85,22,I,11,2.000");
        listFactDim.add("86,22,I,13.5,1.630");
        listFactDim.add("87,22,I,17,1.294");
        listFactDim.add("88,22,I,21,1.048");
        listFactDim.add("89,24,I,11,2.182");
        listFactDim.add("90,24,I,13.5,1.778");
        listFactDim.add("91,24,I,17,1.412");
        listFactDim.add("92,24,I,21,1.143");
        listFactDim.add("");
    }

    //Converts a base 62 digit (0-9a-zA-Z) to its value; 62 means invalid
    private int getBase62Value(char hex) {
        // Subtracts each range's starting char code: '0' is 48, 'a' is 97 and 'A' is 65. For
        // example, 'M' gives 77 - 65 + 36 = 48.
        if (hex >= '0' && hex <= '9')
            return ((int) hex) - 48;
        else if (hex >= 'a' && hex <= 'z')
            return ((int) hex) - 97 + 10;
        else if (hex >= 'A' && hex <= 'Z')
            return ((int) hex) - 65 + 36;
        else
            return 62;
    }


}
