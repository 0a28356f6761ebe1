/*
 * Stores settings and readings for a pressure device: identity strings, bus address and baud,
 * transmission rate, pressure-unit settings, measuring range and value, calibration date parts and
 * stored response values. Every member except getCalibrationDate and getDeviceId is a plain getter
 * or setter that checks nothing. getCalibrationDate combines the three calibration fields into a
 * digit string and hands it to DateUtils.getDateFromJulian5.
 */
package com.renviren.datalogger6.genx;

import com.renviren.datalogger6.util.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class HydacTransducerState
{
	/**
	 * Identity strings start empty; a null passed to a setter would appear as the text null in
	 * getDeviceId.
	 */
	private String profile = "";
	private String device03 = "";
	private String device47 = "";
	private String version = "";
	private String partno = "";
	private String serialno = "";
	private int address = 0;
	private int baud = 0;
	/**
	 * Defaults are rate 100, unit index 1 (PRESSURE_INDEX_PSI), two-byte unit data and resolution
	 * 500; nothing here ties the index to the other unit fields, so changing one leaves the others
	 * as they are.
	 */
	private long transRate = 100;
	private int pressureUnitIndex = 1;
	private int pressureUnitDataLen = 2;
	private double pressureUnitResolution = 500;
	private double pressureValueOffset = 0;
	private double basePressureValueOffset = 0;
	
	/**
	 * Values meant for pressureUnitIndex, although setPressureUnitIndex accepts any int.
	 */
	public static final int PRESSURE_INDEX_BAR = 0;
	public static final int PRESSURE_INDEX_PSI = 1;
	public static final int PRESSURE_INDEX_MPA = 2;
	/**
	 * Zero, the same as the initial basePressureValueOffset.
	 */
	public static final int BASE_PRESSURE_OFFSET = 0;
	
	/**
	 * No initializer, so range and measured value start at 0.0.
	 */
	private double lowerRange;
	private double upperRange;
	private double measuredValue;
	private double deviceMode = 0;
	
	/**
	 * Left at 0, these fail the range check in getCalibrationDate, which then returns null.
	 */
	private int calibYy = 0;
	private int calibD1 = 0;
	private int calibD2 = 0;
	
	/**
	 * Default 0, and only stored and returned here.
	 */
	private long editResponse = 0;
	private long saveResponse = 0;
	private long loadResponse = 0;
	private long bootResponse = 0;
	private long powerOnResponse = 0;
	private long addressResponse = 0;
	private long xmitRateResponse = 0;
	
	public Date getCalibrationDate()
	{
		// Returns null unless calibYy is 20 to 40 and calibD1 is 1 to 255.
		if (this.calibYy >= 20 && this.calibYy <= 40 && this.calibD1 > 0 && this.calibD1 < 256)
    	{
    		StringBuilder dateString = new StringBuilder();

    		int day = this.calibD1;
    		
    		// calibD2 is added only when it is 1 to 110, so the day is at most 255 + 110 = 365 and
    		// always fits three digits.
    		if (this.calibD2 > 0 && this.calibD2 <= 110)
    		{
    			day += this.calibD2;
    		}
    		
    		// Two digits of calibYy, then the zero-padded three-digit day: calibYy 23, calibD1 200
    		// and calibD2 50 give 23250. Locale.US keeps the digits ASCII.
    		dateString.append(String.format(Locale.US, "%02d", this.calibYy)).append(String.format(Locale.US, "%03d", day));
    		
    		Date calibrationDate = null;
    		try
    		{
    			calibrationDate = DateUtils.getDateFromJulian5(dateString.toString());
    		}
    		catch (ParseException e)
    		{
    			// A parse failure is printed and swallowed, so the caller only sees null.
    			e.printStackTrace();
    		}    		
    		return calibrationDate;
    	}
		
		return null;
	}
	
	public String getDeviceId()
	{
		// Joined with no separator.
		return device03 + device47;
	}

	public String getProfile()
	{
		return profile;
	}

	public void setProfile(String profile)
	{
		this.profile = profile;
	}

	public String getDevice03()
	{
		return device03;
	}

	public void setDevice03(String device03)
	{
		this.device03 = device03;
	}

	public String getDevice47()
	{
		return device47;
	}

	public void setDevice47(String device47)
	{
		this.device47 = device47;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getPartno()
	{
		return partno;
	}

	public void setPartno(String partno)
	{
		this.partno = partno;
	}

	public String getSerialno()
	{
		return serialno;
	}

	public void setSerialno(String serialno)
	{
		this.serialno = serialno;
	}

	public int getAddress()
	{
		return address;
	}

	public void setAddress(int address)
	{
		this.address = address;
	}

	public int getBaud()
	{
		return baud;
	}

	public void setBaud(int baud)
	{
		this.baud = baud;
	}

	public long getTransRate()
	{
		return transRate;
	}

	public void setTransRate(long transRate)
	{
		this.transRate = transRate;
	}

	public int getPressureUnitIndex()
	{
		return pressureUnitIndex;
	}

	public void setPressureUnitIndex(int pressureUnitIndex)
	{
		this.pressureUnitIndex = pressureUnitIndex;
	}

	public int getPressureUnitDataLen()
	{
		return pressureUnitDataLen;
	}

	public void setPressureUnitDataLen(int pressureUnitDataLen)
	{
		this.pressureUnitDataLen = pressureUnitDataLen;
	}

	public double getPressureUnitResolution()
	{
		return pressureUnitResolution;
	}

	public void setPressureUnitResolution(double pressureUnitResolution)
	{
		this.pressureUnitResolution = pressureUnitResolution;
	}

	public double getPressureValueOffset()
	{
		return pressureValueOffset;
	}

	public void setPressureValueOffset(double pressureValueOffset)
	{
		this.pressureValueOffset = pressureValueOffset;
	}

	public double getBasePressureValueOffset()
	{
		return basePressureValueOffset;
	}

	public void setBasePressureValueOffset(double basePressureValueOffset)
	{
		this.basePressureValueOffset = basePressureValueOffset;
	}

	public double getDeviceMode()
	{
		return deviceMode;
	}

	public void setDeviceMode(double deviceMode)
	{
		this.deviceMode = deviceMode;
	}
	
	public int getCalibYy()
	{
		return calibYy;
	}

	public void setCalibYy(int calibYy)
	{
		this.calibYy = calibYy;
	}

	public int getCalibD1()
	{
		return calibD1;
	}

	public void setCalibD1(int calibD1)
	{
		this.calibD1 = calibD1;
	}

	public int getCalibD2()
	{
		return calibD2;
	}

	public void setCalibD2(int calibD2)
	{
		this.calibD2 = calibD2;
	}

	public double getLowerRange()
	{
		return lowerRange;
	}

	public void setLowerRange(double lowerRange)
	{
		this.lowerRange = lowerRange;
	}

	public double getUpperRange()
	{
		return upperRange;
	}

	public void setUpperRange(double upperRange)
	{
		this.upperRange = upperRange;
	}

	public double getMeasuredValue()
	{
		return measuredValue;
	}

	public void setMeasuredValue(double measuredValue)
	{
		this.measuredValue = measuredValue;
	}
	
	public long getEditResponse()
	{
		return editResponse;
	}

	public void setEditResponse(long editResponse)
	{
		this.editResponse = editResponse;
	}

	public long getSaveResponse()
	{
		return saveResponse;
	}

	public void setSaveResponse(long saveResponse)
	{
		this.saveResponse = saveResponse;
	}

	public long getLoadResponse()
	{
		return loadResponse;
	}

	public void setLoadResponse(long loadResponse)
	{
		this.loadResponse = loadResponse;
	}

	public long getBootResponse()
	{
		return bootResponse;
	}

	public void setBootResponse(long bootResponse)
	{
		this.bootResponse = bootResponse;
	}

	public long getPowerOnResponse()
	{
		return powerOnResponse;
	}

	public void setPowerOnResponse(long powerOnResponse)
	{
		this.powerOnResponse = powerOnResponse;
	}

	public long getAddressResponse()
	{
		return addressResponse;
	}

	public void setAddressResponse(long addressResponse)
	{
		this.addressResponse = addressResponse;
	}

	public long getXmitRateResponse()
	{
		return xmitRateResponse;
	}

	public void setXmitRateResponse(long xmitRateResponse)
	{
		this.xmitRateResponse = xmitRateResponse;
	}
}
