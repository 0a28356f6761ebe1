/*
 * Parses a numeric pipe-fitting barcode by fixed character positions into text fields, collects
 * warning bits in errorCode, and copies the results into a new EfPipeTrace. The digit at index 4
 * picks the code type: below 5 is first generation, whose checksum is verified; otherwise it is
 * second generation and flagged with WARN_GEN2_NO_INFO. After filling the trace, decode looks up
 * PE compound details from string assets and splits the dimension text into pipe and outlet sizes
 * via FittingDims. Each decode resets checksumPassed, errorCode and the trace, but extraInfo1,
 * extraInfo2, materialTypeCode and meltFlowRate keep earlier values when their step is skipped.
 */
package com.renviren.datalogger6.util;

import android.content.Context;

import com.renviren.datalogger6.model.EfPipeTrace;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ISO12176Decode implements Serializable {
	
	private String strDimension = "";
	private int errorCode = 0;
	private String manufacturerCode = "";
	private String componentTypeCode = "";
	private String extraInfo2 = "";
	private String extraInfo1 = "";
	private String meltFlowRate ="";
	private String peCompound = "";
	private String materialTypeCode = "";
	private String peDesignationCode = "";
	private String sdrString = "";
	private String productionBatch = "";
	private String productionSite = "";
	/**
	 * Set by decode to 1 or 2; package-private.
	 */
	int codeType;
	private Context context;
	private String origBarcode;
	private EfPipeTrace efPipeTrace;
	/**
	 * Holds the last FittingDims parse, which is the outlet side when the dimension has two parts.
	 */
	private FittingDims dims;
	private boolean checksumPassed = false;

	/**
	 * The context is used only for the PE compound asset lookup in decode.
	 */
	public ISO12176Decode( Context ctx ) {
		this.context = ctx;
	}

	/**
	 * Needs at least 26 characters for first generation and at least 25 for second generation.
	 * Apart from two guarded steps, a non-digit at a parsed position throws NumberFormatException,
	 * and a short string throws StringIndexOutOfBoundsException.
	 */
	public void decode( String barcode )
	{
		efPipeTrace = new EfPipeTrace();
		efPipeTrace.setTraceType( EfPipeTrace.TRACE_TYPE_ISO12176 );

		origBarcode = barcode;
		efPipeTrace.setBarcode( origBarcode );
		efPipeTrace.setScannedBarcode( true );

		checksumPassed = false;
		errorCode = 0;
		
		int a, b, c, j, intChecksum; 
		
		// Indexed with two-digit values mod 30: 1 to 26 give letters, 27 gives "+", and 0, 28 and
		// 29 give a blank.
		String[] alphabet = new String[] {" ","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","+"," "," "};
		String[] diameters = new String[] {" ","16","20","25","32","40","50","63","75","90","110","125","140","160","180","200","225","250","280","315","355","400","450","500","560","630","710","800","900","1000","1200","1400"};
		String[] fractional = new String[] {" ","1/2","1","1 1/4"," "," "," "," "," "," "," ","1/2","3/4","1","1 1/4","1 1/2","2","3","4","6","8","10","11","12","13","14"," "," "," "," "," "," "};
		String[] sdrs = new String[] {">33","33","26","21","17.6","17","13.6","11","9","<9"};
		String[] meltFlowRateRanges = new String[] {"N/A","MFR ≤ 5","5 < MFR ≤ 7","7 < MFR ≤ 10","10 < MFR ≤ 15","15 < MFR ≤ 20","20 < MFR ≤ 25","25 < MFR ≤ 32","32 < MFR ≤ 40","MFR > 40"};
		
		// Determine code type
		if (Integer.parseInt(barcode.substring(4, 5)) < 5) {
			codeType = 1;
			// A third digit below 3 is flagged, and the checksum is skipped, so checksumPassed
			// stays false.
			if (Integer.parseInt(barcode.substring(2, 3)) < 3) { 
					// Invalid material index for a 1st gen barcode
				errorCode |= WARN_BAD_MAT_IND_1;
			} else { 	// Valid 1st gen barcode, check its checksum
				b = 0;
				c = 0;
				// Over 26 digits, b sums even indexes and c sums odd indexes, and the appended 0
				// lands in c. For example, b=20 and c=15 give 3*20+15=75, so (10-5)%10=5 must
				// equal the digit at index 25. With b=23 and c=31, the total is 100, which gives
				// (10-0)%10=0.
				String checkBarcode = barcode.substring(0, 25) + "0"; // Replace the checksum digit with 0
				for (j=0; j < checkBarcode.length(); j=j+2) {
					b = b + Integer.parseInt(checkBarcode.substring(j, j+1)); // Sum of digits at odd positions
					c = c + Integer.parseInt(checkBarcode.substring(j+1, j+2)); // Sum of digits at even positions
				}
				intChecksum = (10-(((b*3)+c)%10))%10;
				if (intChecksum == Integer.parseInt(origBarcode.substring(25, 26))) {
					checksumPassed = true;
				} else {
					errorCode |= WARN_BAD_CHK_SUM;
				}
			}
		} else {
			codeType = 2;
			// Second generation barcode, not decoded
			errorCode |= WARN_GEN2_NO_INFO;
		}
		
		if (codeType == 1) {
			// Each digit pair mod 30 becomes a letter, e.g. "3314" gives 3 and 14, which is "CN".
			// A pair that is 0 mod 30 gives a blank and sets WARN_NO_MFR_CODE.
			manufacturerCode = alphabet[Integer.parseInt(barcode.substring(0, 2)) % 30];
			manufacturerCode = manufacturerCode  + alphabet[Integer.parseInt(barcode.substring(2, 4)) % 30];
			if((Integer.parseInt(barcode.substring(0,2))%30) == 0 || (Integer.parseInt(barcode.substring(2,4))%30) == 0){
				errorCode |= WARN_NO_MFR_CODE;
			}
		} else {
			// Second-generation codes keep the four raw digits.
			manufacturerCode = barcode.substring(0, 4);
		}
		
		DecimalFormat dtwoDigFMT = new DecimalFormat("00");
		// Digits at indexes 4 and 5, mod 50, are zero-padded: "57" gives "07", and "50" gives
		// "00", which is flagged.
		componentTypeCode = dtwoDigFMT.format(Integer.parseInt(barcode.substring(4, 6))%50); 
		if((Integer.parseInt(barcode.substring(4, 6))%50) == 0){
			errorCode |= WARN_NO_COMP_CODE;
		}
		
		// Dimension decode
		if (codeType == 1) {
			// The first digit picks the format: 6 or more gives three raw digits in cm, 3 to 5
			// gives them in mm, and 0 to 2 treats them as an encoded pair.
			int dimDigit = Integer.parseInt(barcode.substring(0, 1));
			if (dimDigit >= 6) {
				strDimension = barcode.substring(6, 9)+"cm";
			} else if ((dimDigit >= 3)) {
				strDimension = barcode.substring(6, 9)+"mm";
			} else {
				// n is split as a=n%31 and b=n/31. For a>b it is fractional: 355 gives a=14 and
				// b=11, so "1 x 1/2 IPS" (CTS only when b<4). Otherwise it is metric: 317 gives
				// a=7 and b=10, so "110 x 63mm". Since n is at most 999, b can reach 32, which is
				// why bDia guards the diameters length.
				int intDiMens = Integer.parseInt(barcode.substring(6, 9));
				a = intDiMens%31;
				b = intDiMens/31;
				if (a > b) {
					strDimension = fractional[a - 1] + " x " + fractional[b];
					if (b < 4) {
						strDimension = strDimension + " CTS";
					} else {
						strDimension = strDimension + " IPS";
					}
					if(fractional[a-1].equals(" ") || fractional[b].equals(" ")){
						errorCode |= WARN_BAD_DIM;
					}
				} else { 	
					String bDia = b < diameters.length ? diameters[b] : " ";
					strDimension = bDia + " x " + diameters[a] + "mm";
					if(diameters[a].equals(" ") || bDia.equals(" ")){
						errorCode |= WARN_BAD_DIM;
					}
				}
			}
		} else {
			// Second generation barcode, dimension digit is 23rd in the barcode
			int dimDigit = Integer.parseInt(barcode.substring(22, 23));
			// Same dimension rules as first generation, but keyed on the digit at index 22.
			if (dimDigit >= 6) {
				strDimension = barcode.substring(6, 9)+"cm";
			} else if ((dimDigit >= 3)) {
				strDimension = barcode.substring(6, 9)+"mm";
			} else {
				int intDiMens = Integer.parseInt(barcode.substring(6, 9));
				a = intDiMens%31;
				b = intDiMens/31;
				if (a > b) {
					strDimension = fractional[a - 1] + " x " + fractional[b];
					if (b < 4) {
						strDimension = strDimension + " CTS";
					} else {
						strDimension = strDimension + " IPS";
					}
					if(fractional[a-1].equals(" ") || fractional[b].equals(" ")){
						errorCode |= WARN_BAD_DIM;
					}
				} else {
					String bDia = b < diameters.length ? diameters[b] : " ";
					strDimension = bDia + " x " + diameters[a] + "mm";
					if(diameters[a].equals(" ") || bDia.equals(" ")){
						errorCode |= WARN_BAD_DIM;
					}
				}
			}
		}
		
		//Production Batch or Lot Number
    	productionBatch = barcode.substring(9, 15);
    	
		//Production Site
		productionSite = barcode.substring(15, 17);
		
		//SDR
		sdrString = sdrs[Integer.parseInt(barcode.substring(17,18))];
		
		// PE Compound
		peCompound = alphabet[Integer.parseInt(barcode.substring(18, 20)) % 30] + barcode.substring(20, 22);
		if (Integer.parseInt(barcode.substring(18, 20)) == 0 || Integer.parseInt(barcode.substring(18, 20)) >= 30) {
			errorCode |= WARN_BAD_PE_COMP;
		}

		// PE Material Type
		try {
			// A non-digit here is swallowed and leaves the previous materialTypeCode, but the
			// first-generation check below would still throw on it.
			materialTypeCode = Integer.toString(Integer.parseInt(barcode.substring(22, 23)) % 3) ;
		} catch(NumberFormatException nfe){
		}

		if (codeType == 1) {
			// Only first-generation codes warn on a material digit above 2; in second generation
			// this same digit was the dimension selector.
			if (Integer.parseInt(barcode.substring(22, 23)) > 2) {
				errorCode |= WARN_BAD_MAT_IND_2;
			}
		}
		
		// PE Designation Code
		peDesignationCode = barcode.substring(23, 24);
		// A designation digit of zero sets WARN_BAD_DES_CODE.
		if (Integer.parseInt(barcode.substring(23, 24)) == 0) {
			errorCode |= WARN_BAD_DES_CODE;
		}
		
		// PE Melt flow rate range
		try {
			// A single digit indexes the ten-entry range table; a non-digit leaves the previous
			// value.
			meltFlowRate = meltFlowRateRanges[Integer.parseInt(barcode.substring(24, 25))];
		} catch(NumberFormatException nfe){
		}
		
		// Set extra info fields
		if (origBarcode.length() == 40) {
			// Extra fields are filled only for 40-character barcodes; other lengths keep whatever
			// the previous decode left.
			extraInfo1 = barcode.substring(26, 36);
			extraInfo2 = barcode.substring(36, 40);
		}

		efPipeTrace.setChecksumPassed( checksumPassed );
		// Any warning bit marks the barcode invalid, so a bad checksum alone gives false, and
		// every second-generation code is invalid too.
		efPipeTrace.setValidBarcode( errorCode == 0 );
		efPipeTrace.setManufacturerCode( manufacturerCode );
		efPipeTrace.setComponentTypeCode( componentTypeCode );
		efPipeTrace.setExtraInfo1( extraInfo1 );
		efPipeTrace.setExtraInfo2( extraInfo2 );
		efPipeTrace.setMeltFlowRate( meltFlowRate );
		efPipeTrace.setMaterialTypeCode( materialTypeCode );
		efPipeTrace.setPeDesignationCode( peDesignationCode );
		efPipeTrace.setSdrString( sdrString );
		efPipeTrace.setStrDimension( strDimension );
		efPipeTrace.setProductionBatch( productionBatch );
		efPipeTrace.setProductionSite( productionSite );

		try {
			// Any exception while converting the SDR text to an int is ignored and leaves the
			// trace's SDR value unset.
			String sdr = ScUtils.stripNonInteger( sdrString );
			if (sdr != null) {
				int tsdr = Integer.valueOf( sdr );
				efPipeTrace.setSdrValue( tsdr );
			}
		} catch ( Exception e ) {
		}
		// peCompound is built as one alphabet character plus two digits, so it reaches this
		// lookup. The MAT asset's three values fill the product name, site and company.
		if ( peCompound != null && peCompound.length() >= 3 ) {

			// 3 = pe compound
			StringAssetUtil.AssetData asset = StringAssetUtil.getAsset(context, StringAssetUtil.MAT, peCompound );
			efPipeTrace.setPeCompound( peCompound );
			efPipeTrace.setPeProductName( asset.value1 );
			efPipeTrace.setPeProductSite( asset.value2 );
			efPipeTrace.setPeCompany( asset.value3 );
		}

		// Text with " x " is split into a pipe size on the left and an outlet size on the right.
		// For "110 x 63mm", the left side "110" carries no unit, so the pipe units fall back to
		// the outlet's "mm". Single values such as "250mm" set both sizes alike.
		if ( strDimension != null ) {
			if ( strDimension.contains( " x " ) ) {
				int index = strDimension.indexOf( " x " );
				String dim = strDimension.substring( 0, index );
				dims = FittingDims.parseDimension( dim );
				efPipeTrace.setPipeSize( dims.size );
				efPipeTrace.setPipeUnits( dims.units );
				dim = strDimension.substring( index + 3 );
				dims = FittingDims.parseDimension( dim );
				efPipeTrace.setOutletSize( dims.size );
				efPipeTrace.setOutletUnits( dims.units );
				if ( efPipeTrace.getPipeUnits() == null )
					efPipeTrace.setPipeUnits( dims.units );
			} else {
				dims = FittingDims.parseDimension( strDimension );
				efPipeTrace.setOutletSize( dims.size );
				efPipeTrace.setOutletUnits( dims.units );
				efPipeTrace.setPipeSize( dims.size );
				efPipeTrace.setPipeUnits( dims.units );
			}
		}
	}

	/**
	 * Distinct powers of two OR'd into errorCode, so they combine, e.g. 34 means WARN_BAD_CHK_SUM
	 * (2) plus WARN_BAD_DIM (32).
	 */
	private static final int WARN_BAD_DIM = 32; // Dimension decoded improperly
	private static final int WARN_BAD_CHK_SUM = 2;
	private static final int WARN_BAD_PE_COMP = 64; // Improper PE compound reference on barcode	
	private static final int WARN_BAD_DES_CODE = 512; // Designation code is zero
	private static final int WARN_BAD_MAT_IND_2 = 128; // Improper PE material type in position 23 when code type is 1st generation barcode
	private static final int WARN_BAD_MAT_IND_1 = 4; // Material index is below 3 on a 1st generation barcode (invalid)
	private static final int WARN_GEN2_NO_INFO = 8; // 2nd generation barcode, not decoded
	private static final int WARN_NO_COMP_CODE = 16; // Fitting type blank or incorrect if 0
	private static final int WARN_NO_MFR_CODE = 256;
	
	public String getStrDimension() {
		return strDimension;
	}

	public void setStrDimension(String strDimension) {
		this.strDimension = strDimension;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Changes only this field; the trace's valid flag set during decode is not updated.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getManufacturerCode() {
		return manufacturerCode;
	}

	public void setManufacturerCode(String manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public String getComponentTypeCode() {
		return componentTypeCode;
	}

	public void setComponentTypeCode(String componentTypeCode) {
		this.componentTypeCode = componentTypeCode;
	}

	public String getExtraInfo2() {
		return extraInfo2;
	}

	public void setExtraInfo2(String extraInfo2) {
		this.extraInfo2 = extraInfo2;
	}

	public String getExtraInfo1() {
		return extraInfo1;
	}

	public void setExtraInfo1(String extraInfo1) {
		this.extraInfo1 = extraInfo1;
	}

	public String getMeltFlowRate() {
		return meltFlowRate;
	}

	public void setMeltFlowRate(String meltFlowRate) {
		this.meltFlowRate = meltFlowRate;
	}

	public String getPeCompound() {
		return peCompound;
	}

	public void setPeCompound(String peCompound) {
		this.peCompound = peCompound;
	}

	public String getMaterialTypeCode() {
		return materialTypeCode;
	}

	public void setMaterialTypeCode(String materialTypeCode) {
		this.materialTypeCode = materialTypeCode;
	}

	public String getPeDesignationCode() {
		return peDesignationCode;
	}

	public void setPeDesignationCode(String peDesignationCode) {
		this.peDesignationCode = peDesignationCode;
	}

	public String getSdrString() {
		return sdrString;
	}

	public void setSdrString(String sdrString) {
		this.sdrString = sdrString;
	}

	public String getProductionBatch() {
		return productionBatch;
	}

	public void setProductionBatch(String productionBatch) {
		this.productionBatch = productionBatch;
	}

	public String getProductionSite() {
		return productionSite;
	}

	public void setProductionSite(String productionSite) {
		this.productionSite = productionSite;
	}

	public int getCodeType() {
		return codeType;
	}

	public void setCodeType(int codeType) {
		this.codeType = codeType;
	}

	public String getOrigBarcode() {
		return origBarcode;
	}

	public void setOrigBarcode(String origBarcode) {
		this.origBarcode = origBarcode;
	}

	public EfPipeTrace getEfPipeTrace() {
		return efPipeTrace;
	}

	public void setEfPipeTrace(EfPipeTrace efPipeTrace) {
		this.efPipeTrace = efPipeTrace;
	}

	public FittingDims getDims() {
		return dims;
	}

	public void setDims(FittingDims dims) {
		this.dims = dims;
	}

	public boolean isChecksumPassed() {
		return checksumPassed;
	}

	public void setChecksumPassed(boolean checksumPassed) {
		this.checksumPassed = checksumPassed;
	}

}
