package gov.priretec.vdatum.filetransform.ascii;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.PointRecordAbstract;
import gov.priretec.vdatum.geometry.Angular;

import java.util.StringTokenizer;

/**
 * A PointRecord implementation for point data in ASCII format <BR>
 */
public class PointRecord_ASCII extends PointRecordAbstract
{
	private static final long	serialVersionUID	= -6062117281046137161L;
	private static final String	NEWLINE				= System.getProperty("line.separator");
	/**
	 * The record is kept split into fields so that setX, setY and setZ can replace single fields
	 * and toString can rebuild the line.
	 */
	private final String		ptrec;
	private final String[]		ptRecord;
	private int					numFields, recLength;
	private final String		delimiter;
	private final int			latidx, lonidx, heightidx;
	private double				lat, lon, height;
	private boolean				isGeodeticCoors;
	private static final String	OutOfBoundMessage	;

	static
	{
		String msg;
		msg = "Note: field indexes start from 0. See the examples below for setting up field indexes:" + NEWLINE;
		msg += "Point record = [FV1990 -120.75166 35.17638 1.0] " + NEWLINE;
		msg += "      longitude index = [1], latitude index = [2], height index = [3], delimiter = [Space]" + NEWLINE;
		msg += "Point record = [-82.738612,27.600561,36.8091] " + NEWLINE;
		msg += "      longitude index = [0], latitude index = [1], height index = [2], delimiter = [Comma]" + NEWLINE;
		OutOfBoundMessage = msg;
	}

	/**
	 * Constructs a PointRecord_ASCII instance with a pointRecord<BR>
	 * 
	 * @param pointRecord
	 *            a String of the pointRecord
	 * @param delim
	 *            a String specifying the delimiter that delimits pointRecord
	 * @param XEGeoFieldIdx
	 *            an integer specifying field index of field storing x data in geographic coordinate unit (may NOT conform to getX method)
	 * @param YNGeoFieldIdx
	 *            an integer specifying field index of field storing y data in geographic coordinate unit (may NOT conform to getY method)
	 * @param ZFieldIdx
	 *            an integer specifying field index of field storing Z value
	 */
	public PointRecord_ASCII(String pointRecord, String delim, int XEGeoFieldIdx, int YNGeoFieldIdx, int ZFieldIdx)
	{
		ptrec = pointRecord;
		// This is the length of the original text. It does not change when fields are rewritten,
		// and getSize returns it.
		recLength = ptrec.length();
		delimiter = delim;
		// idx
		latidx = YNGeoFieldIdx;
		lonidx = XEGeoFieldIdx;
		heightidx = ZFieldIdx;
		// count number of tokens in the record
		StringTokenizer st = new StringTokenizer(ptrec, delimiter);
		numFields = st.countTokens();
		if (YNGeoFieldIdx < 0 || YNGeoFieldIdx >= numFields)
			throw new IndexOutOfBoundsException("latitude/northing/Y index [" + YNGeoFieldIdx + "] out of bounds." + NEWLINE + OutOfBoundMessage);
		if (XEGeoFieldIdx < 0 || XEGeoFieldIdx >= numFields)
			throw new IndexOutOfBoundsException("longitude/easting/X index [" + XEGeoFieldIdx + "] out of bounds." + NEWLINE + OutOfBoundMessage);
		// A Z index of -1 means the record has no height field.
		if (ZFieldIdx < -1 || ZFieldIdx >= numFields)
			throw new IndexOutOfBoundsException("height/Z index [" + ZFieldIdx + "] out of bounds." + NEWLINE + OutOfBoundMessage);
		ptRecord = new String[numFields];
		//
		int i = 0;
		while (st.hasMoreTokens())
		{
			ptRecord[i] = st.nextToken();
			i++;
		}
		// cache values and return
		try
		{
			// If either value fails to parse, both are parsed again with Angular, and any
			// exception from Angular is passed on.
			lat = Double.parseDouble(ptRecord[YNGeoFieldIdx]);
			lon = Double.parseDouble(ptRecord[XEGeoFieldIdx]);
		}
		catch (NumberFormatException nfe)
		{
			// try Angular
			lat = new Angular(ptRecord[YNGeoFieldIdx]).degrees();
			lon = new Angular(ptRecord[XEGeoFieldIdx]).degrees();
		}
		// height: return a Nodata if parsing error occurred
		try
		{
			// With no height field the height is 0.
			if (ZFieldIdx >= 0)
				height = Double.parseDouble(ptRecord[ZFieldIdx]);
			else
				height = 0;
		}
		catch (NumberFormatException nfe)
		{
			height = -999999.0;
		}
	}

	/**
	 * returns the value of the independent variable in the X axis of the X-Y coordinate system<BR>
	 * 
	 * @return the value of the independent variable in the X axis of the X-Y coordinate system in units specified by {@link PointRecordAbstract#isGeodeticCoordinates()}<BR>
	 */
	@Override
	public double getX()
	{
		return lon;
	}

	/**
	 * returns the value of the dependent variable in the Y axis of the X-Y coordinate system<BR>
	 * 
	 * @return the value of the dependent variable in the Y axis of the X-Y coordinate system in units specified by
	 * {@link PointRecordAbstract#isGeodeticCoordinates()}<BR>
	 */
	@Override
	public double getY()
	{
		return lat;
	}

	/**
	 * returns the value of the dependent variable in the Z axis of the X-Y-Z coordinate system<BR>
	 * 
	 * @return the value of the dependent variable in the Z axis of the X-Y-Z coordinate system<BR>
	 *         <i>Units of measurement are in meters throughout vdatum</i>
	 */
	@Override
	public double getZ()
	{
		return height;
	}

	/**
	 * sets the value of the independent variable in the X axis of the X-Y coordinate system<BR>
	 * 
	 * @param x
	 *            the value of the independent variable in the X axis of the X-Y coordinate system (in geographic longitude coordinate unit)
	 */
	@Override
	public void setX(double x)
	{
		lon = x;
		// Formatting follows the flag at the time of the call. A new record is not geodetic, so
		// values are formatted as distances until setCoordinateType(true) is called.
		if (isGeodeticCoors)
			ptRecord[lonidx] = Registry.angularFormat(lon);
		else
			ptRecord[lonidx] = Registry.distanceFormat(lon);
	}

	/**
	 * sets the value of the dependent variable in the Y axis of the X-Y coordinate system<BR>
	 * 
	 * @param y
	 *            the value of the dependent variable in the Y axis of the X-Y coordinate system (in geographic latitude coordinate unit)
	 */
	@Override
	public void setY(double y)
	{
		lat = y;
		if (isGeodeticCoors)
			ptRecord[latidx] = Registry.angularFormat(lat);
		else
			ptRecord[latidx] = Registry.distanceFormat(lat);
	}

	/**
	 * sets the value of the dependent variable in the Z axis of the X-Y-Z coordinate system<BR>
	 * 
	 * @param z
	 *            the value of the dependent variable in the Z axis of the X-Y-Z coordinate system (in METERS)
	 */
	@Override
	public void setZ(double z)
	{
		// With no height field the call is ignored and the height keeps its value.
		if (heightidx >= 0)
		{
			height = z;
			ptRecord[heightidx] = Registry.distanceFormat(height);
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getSize()
	{
		return recLength;
	}

	/** {@inheritDoc} */
	@Override
	public String toString()
	{
		StringBuilder strBuf = new StringBuilder();
		for (int i = 0; i < numFields - 1; i++)
			strBuf.append(ptRecord[i]).append(delimiter);
		// numFields is at least 1 here, because the constructor rejects a latitude index that is
		// not below numFields.
		strBuf.append(ptRecord[numFields - 1]);// add the last field without delimiter
		return strBuf.toString();
	}

	/** {@inheritDoc} */
	@Override
	public Object clone()
	{
		// The record is rebuilt from the original text, so values set through setX, setY or setZ
		// and the coordinate type are not copied.
		return new PointRecord_ASCII(ptrec, delimiter, lonidx, latidx, heightidx);
	}

	@Override
	public byte[] getBytes()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isGeodeticCoordinates()
	{
		return isGeodeticCoors;
	}

	@Override
	public void setCoordinateType(boolean isGeodetic)
	{
		isGeodeticCoors = isGeodetic;
	}

	@Override
	public byte getClassificationValue()
	{
		return Byte.valueOf("99");
	}
}
