package gov.priretec.vdatum.filetransform.ascii;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.referencing.Ellipsoid;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

/**
 * A Writer for ASCII data format<BR>
 */
public class ASCIIWriter implements DataWriter
{
	/**
	 * Both constructors start from the same defaults: geodetic coordinates, combined factor
	 * assumed present, no report columns and no header line. setPointDataFormat and
	 * setGeoreferencingInfo replace them.
	 */
	private boolean		isGeodeticCoors;
	private String		dest, pointDataFormat, delimiter;										// destination
	/**
	 * dim is the stride of the packed coordinate array, so point i starts at index i * dim.
	 * setCoorDimension stores 0 for anything other than 2 or 3.
	 */
	private int			latidx, lonidx, heightidx, dim;											// [dim] 2 for 2D, 3 for 3D
	private boolean		excludeNODATA, appendResults, isProjectedTransform, hasCombinedFactor;	// combined factor only applied when output datum uses NGVD29/NAVD88
																								// (for Clarke66 and GRS80
	private BufferedWriter	outStream;
	private boolean			genHeaderLine;

	/**
	 * Constructs a writer instance to store point data in the given output stream.
	 * 
	 * @throws IOException
	 *             if error occurs
	 */
	public ASCIIWriter(OutputStream dstStream) throws IOException
	{
		this.dest = "";
		// With no charset given, OutputStreamWriter encodes with the platform default charset.
		// Output stays buffered until dispose flushes it.
		this.outStream = new BufferedWriter(new OutputStreamWriter(dstStream));
		excludeNODATA = false;
		isGeodeticCoors = true;
		hasCombinedFactor = true;
		appendResults = false;
		genHeaderLine = false;
	}

	/**
	 * Constructs a writer instance to write point data to the File with pathname <code>dstName</code><BR>
	 * 
	 * @throws IOException
	 *             if error occurs
	 */
	public ASCIIWriter(String dstName) throws IOException
	{
		this.dest = Registry.makeOSIString(dstName);// OSI String
		this.outStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.dest)));
		excludeNODATA = false;
		isGeodeticCoors = true;
		hasCombinedFactor = true;
		appendResults = false;
		genHeaderLine = false;
	}

	@Override
	public DataFormat getFormat()
	{
		return new ASCII(pointDataFormat);
	}

	@Override
	public void setOutputDimPrecision(int dim, double precision)
	{
		// do nothing
	}

	/**
	 * Parses the format string once and caches the delimiter and field indexes for every later
	 * write. dim is also set by setCoorDimension, and whichever of the two is called last wins.
	 */
	public void setPointDataFormat(String pointDataFormat)
	{
		ASCII ascii = new ASCII(pointDataFormat);
		this.pointDataFormat = ascii.getPointDataFormat();
		delimiter = ascii.getDelimiter();
		lonidx = ascii.getXELonIdx();
		latidx = ascii.getYNLatIdx();
		dim = ascii.getDimension();
		// heightidx is only updated for 3D formats. A 2D format has no height column.
		if (dim == 3)
			heightidx = ascii.getZHeightIdx();
		else
			heightidx = -1;
		appendResults = ascii.isAppendResults();
		// Report mode asks for one header line, which the first writeWithUnit or write2 call
		// writes.
		if ( appendResults )
			genHeaderLine = true;	// in case field names are needed in output
	}
	
	/**
	 * Additional Information to be added to the header of the output file
	 * 
	 * @param header
	 *            Additional header information in String
	 * @throws IOException
	 *             if error occurs
	 */
	public void setHeader(String header) throws IOException
	{
		// The text is written as given, with no line break added. To appear at the top of the file
		// it must be written before any point data.
		if(header != null)
			outStream.write(header);
	}

	/**
	 * Gets the name of the data destination for this writer.<BR>
	 * 
	 * @return name of the data destination for this writer
	 */
	@Override
	public String getDestination()
	{
		return dest;
	}

	/**
	 * Writes a point dataset to this DataFormat<BR>
	 * Point dataset = {point record, coordinates, number of possible dimensions (2D/3D)}<BR>
	 * 
	 * @param pointRecords
	 *            a list of point records
	 * @param pointCoor
	 *            coordinates of pointRecords in eastV1Y,southV1X,up
	 * @param numPts
	 *            number of points in this dataset
	 * @throws IOException
	 *             if error occurs
	 */
	@Override
	public void write(PointRecord[] pointRecords, double[] pointCoor, int[] ptVDatum, int numPts) throws IOException
	{
		// Example with dim = 3: point 2 reads its coordinates from indexes 6, 7 and 8. A point is
		// skipped only when excludeNODATA is set and the record or one of its coordinates is
		// NODATA.
		int pIndex;
		for (int i = 0; i < numPts; i++)
		{
			pIndex = i * dim;
			// write to output regardless if band does not handle NODATA value
			if (!(excludeNODATA && (pointRecords[i].isNODATA() || Registry.isNODATA(pointCoor[pIndex]) || Registry.isNODATA(pointCoor[pIndex + 1]) || 
					(dim == 3 && Registry.isNODATA(pointCoor[pIndex + 2])) )))
			{
				// The coordinate type must be set before setX and setY, because the record picks
				// angular or distance formatting at the moment each value is set.
				pointRecords[i].setCoordinateType(isGeodeticCoors);
				pointRecords[i].setX(pointCoor[pIndex]);
				pointRecords[i].setY(pointCoor[pIndex + 1]);
				if (dim >= 3)
					pointRecords[i].setZ(pointCoor[pIndex + 2]);
				outStream.write(pointRecords[i].toString());
				outStream.newLine();
			}
		}
	}
	
	/**
	 * Writes a point dataset to this DataFormat<BR>
	 * Point dataset = {point record, coordinates, number of possible dimensions (2D/3D)}<BR>
	 * 
	 * @param pointRecords
	 *            a list of point records
	 * @param pointCoor
	 *            coordinates of pointRecords in eastV1Y,southV1X,up
	 * @param numPts
	 *            number of points in this dataset
	 * @throws IOException
	 *             if error occurs
	 */
	@Override
	public void write(PointRecord[] pointRecords, double[] pointCoor, PointDescription[] ptDesc, int numPts) throws IOException
	{
	}

	/**
	 * Writes a point dataset to this DataFormat<BR>
	 * Point dataset = {point record, coordinates, descriptions, number of possible dimensions (2D/3D)}<BR>
	 * 
	 * @param pointRecords
	 *            a list of point records
	 * @param pointCoor
	 *            coordinates of pointRecords in eastV1Y,southV1X,up
	 * @param ptDesc
	 *            descriptions of pointCoor
	 * @param numPts
	 *            number of points in this dataset
	 * @param uncertainties
	 *            estimated uncertainties of pointCoor
	 * @throws IOException
	 *             if error occurs
	 */
	@Override
	public void writeWithUnit(PointRecord[] pointRecords, double[] pointCoor, PointDescription[] ptDesc, int numPts, double[] uncertainties) throws IOException
	{
		// In report mode each record's original text is kept and the transformed values are added
		// as extra columns. Otherwise this behaves like write.
		int pIndex;
		if (appendResults)
		{
			if (genHeaderLine)
			{
				// generate a report header
				StringBuilder msgBuf = new StringBuilder();
				// original fields of input may be amended
				int numTokens = new StringTokenizer(pointRecords[0].toString(), delimiter).countTokens();
				// The source column count comes from the first record. pointRecords[0] is read
				// even when numPts is 0, so the array must hold at least one record while the
				// header is pending.
				for (int i = 0; i < numTokens; i++)
				{
					// When indexes coincide, longitude is checked first, then latitude, then
					// height.
					if (i == lonidx)
						msgBuf.append("srcLonEastY").append(delimiter);
					else if (i == latidx)
						msgBuf.append("srcLatNorthX").append(delimiter);
					else if (i == heightidx)
						msgBuf.append("srcHeightZ").append(delimiter);
					else
						msgBuf.append("Field_").append(String.valueOf(i)).append(delimiter);
				}
				// These destination columns must stay in the same order as the values appended to
				// each row below.
				msgBuf.append("dstLonEastY").append(delimiter);
				msgBuf.append("dstLatNorthX");
				if (dim == 3)
					msgBuf.append(delimiter).append("dstHeightZ");
				if (isProjectedTransform)
				{
					msgBuf.append(delimiter).append("dstZone");
					msgBuf.append(delimiter).append("dstConvergence");
					msgBuf.append(delimiter).append("dstScaleFactor");
					// This column appears only for 3D output when setGeoreferencingInfo found
					// Clarke 1866 or GRS80 together with NGVD29 or NAVD88.
					if (dim == 3 && hasCombinedFactor)
						msgBuf.append(delimiter).append("dstCombinedFactor");
					}
				// write header to the output
				outStream.write(msgBuf.toString());
				// The flag is cleared after writing, so the header appears once per writer even
				// across many batches.
				outStream.newLine();
				//
				genHeaderLine = false;
			}
			// generate report
			for (int i = 0; i < numPts; i++)
			{
				pIndex = i * dim;
				// write to output regardless if band does not handle NODATA value
				if (!(excludeNODATA && (pointRecords[i].isNODATA() || Registry.isNODATA(pointCoor[pIndex]) || Registry.isNODATA(pointCoor[pIndex + 1]) || 
						(dim == 3 && Registry.isNODATA(pointCoor[pIndex + 2])) )))
				{
					StringBuilder msgBuf = new StringBuilder();
					// The record text is used unchanged, because setX and setY are not called on
					// this path.
					msgBuf.append(pointRecords[i].toString());
					// Geodetic coordinates are formatted as angles and projected ones as
					// distances. Height is always formatted as a distance.
					if (isGeodeticCoors)
					{
						msgBuf.append(delimiter).append(Registry.angularFormat(pointCoor[pIndex]));
						msgBuf.append(delimiter).append(Registry.angularFormat(pointCoor[pIndex + 1]));
					}
					else
					{
						msgBuf.append(delimiter).append(Registry.distanceFormat(pointCoor[pIndex]));
						msgBuf.append(delimiter).append(Registry.distanceFormat(pointCoor[pIndex + 1]));
					}
					if (dim == 3)
						msgBuf.append(delimiter).append(Registry.distanceFormat(pointCoor[pIndex + 2]));
					if (isProjectedTransform)
					{
						// A point with no zone gets no projected columns, and any missing value
						// shortens its row. Rows can therefore have fewer columns than the header.
						String pVal = ptDesc[i].get("oZone");
						if (pVal != null)
						{	// the following keys are only read when a zone is present
							msgBuf.append(delimiter).append(pVal);
							pVal = ptDesc[i].get("oConvergence");
							if (pVal != null)
								msgBuf.append(delimiter).append(pVal);
							pVal = ptDesc[i].get("oScaleFactor");
							if (pVal != null)
								msgBuf.append(delimiter).append(pVal);
							if (dim == 3 && hasCombinedFactor)
							{
								pVal = ptDesc[i].get("oCombinedFactor");
								if (pVal != null)
									msgBuf.append(delimiter).append(pVal);
							}
						}
					}
					outStream.write(msgBuf.toString());
					outStream.newLine();
				}
			}
		}
		else
		{	// no report output, in this case treated same as method write(PointRecord[],double[],int[],int)
			for (int i = 0; i < numPts; i++)
			{
				pIndex = i * dim;
				// write to output regardless if band does not handle NODATA value
				if (!(excludeNODATA && (pointRecords[i].isNODATA() || Registry.isNODATA(pointCoor[pIndex]) || Registry.isNODATA(pointCoor[pIndex + 1]) || 
						(dim == 3 && Registry.isNODATA(pointCoor[pIndex + 2])) )))
				{
					pointRecords[i].setCoordinateType(isGeodeticCoors);
					pointRecords[i].setX(pointCoor[pIndex]);
					pointRecords[i].setY(pointCoor[pIndex + 1]);
					if (dim >= 3)
						pointRecords[i].setZ(pointCoor[pIndex + 2]);
					outStream.write(pointRecords[i].toString());
					outStream.newLine();
				}
			}
		}
	}
	
	/**
	 * Writes a point dataset to this DataFormat<BR>
	 * Point dataset = {point record, number of possible dimensions (2D/3D)}<BR>
	 * 
	 * @param pointRecords
	 *            a list of point records
	 * @param pointCoor
	 *            coordinates of pointRecords in eastV1Y,southV1X,up
	 * @param numPts
	 *            number of points in this dataset
	 * @return total data transfer in Bytes
	 * @throws IOException
	 */
	@Override
	public Long write2(PointRecord[] pointRecords, double[] pointCoor, PointDescription[] ptDesc, int numPts) throws IOException
	{
		// This matches writeWithUnit but also counts output. Each line adds its character length
		// plus 1 for the line break, e.g. "1.5,2.5" adds 8.
		int pIndex;
		Long totalBytesSent = (long) 0;
		if (appendResults)
		{
			if (genHeaderLine)
			{
				// generate a report header
				StringBuilder msgBuf = new StringBuilder();
				// original fields of input may be amended
				int numTokens = new StringTokenizer(pointRecords[0].toString(), delimiter).countTokens();
				for (int i = 0; i < numTokens; i++)
				{
					if (i == lonidx)
						msgBuf.append("srcLonEastY").append(delimiter);
					else if (i == latidx)
						msgBuf.append("srcLatNorthX").append(delimiter);
					else if (i == heightidx)
						msgBuf.append("srcHeightZ").append(delimiter);
					else
						msgBuf.append("Field_").append(String.valueOf(i)).append(delimiter);
				}
				msgBuf.append("dstLonEastY").append(delimiter);
				msgBuf.append("dstLatNorthX");
				if (dim == 3)
					msgBuf.append(delimiter).append("dstHeightZ");
				if (isProjectedTransform)
				{
					msgBuf.append(delimiter).append("dstZone");
					msgBuf.append(delimiter).append("dstConvergence");
					msgBuf.append(delimiter).append("dstScaleFactor");
					if (dim == 3 && hasCombinedFactor)
						msgBuf.append(delimiter).append("dstCombinedFactor");
					}
				// write header to the output
				outStream.write(msgBuf.toString());
				outStream.newLine();
				totalBytesSent += (msgBuf.toString().length() + 1);
				//
				genHeaderLine = false;
			}
			// generate report
			for (int i = 0; i < numPts; i++)
			{
				pIndex = i * dim;
				// write to output regardless if band does not handle NODATA value
				if (!(excludeNODATA && (pointRecords[i].isNODATA() || Registry.isNODATA(pointCoor[pIndex]) || Registry.isNODATA(pointCoor[pIndex + 1]) || 
						(dim == 3 && Registry.isNODATA(pointCoor[pIndex + 2])) )))
				{
					StringBuilder msgBuf = new StringBuilder();
					msgBuf.append(pointRecords[i].toString());
					if (isGeodeticCoors)
					{
						msgBuf.append(delimiter).append(Registry.angularFormat(pointCoor[pIndex]));
						msgBuf.append(delimiter).append(Registry.angularFormat(pointCoor[pIndex + 1]));
					}
					else
					{
						msgBuf.append(delimiter).append(Registry.distanceFormat(pointCoor[pIndex]));
						msgBuf.append(delimiter).append(Registry.distanceFormat(pointCoor[pIndex + 1]));
					}
					if (dim == 3)
						msgBuf.append(delimiter).append(Registry.distanceFormat(pointCoor[pIndex + 2]));
					if (isProjectedTransform)
					{
						String pVal = ptDesc[i].get("oZone");
						if (pVal != null)
						{	// the following keys are only read when a zone is present
							msgBuf.append(delimiter).append(pVal);
							pVal = ptDesc[i].get("oConvergence");
							if (pVal != null)
								msgBuf.append(delimiter).append(pVal);
							pVal = ptDesc[i].get("oScaleFactor");
							if (pVal != null)
								msgBuf.append(delimiter).append(pVal);
							if (dim == 3 && hasCombinedFactor)
							{
								pVal = ptDesc[i].get("oCombinedFactor");
								if (pVal != null)
									msgBuf.append(delimiter).append(pVal);
							}
						}
					}
					outStream.write(msgBuf.toString());
					outStream.newLine();
					totalBytesSent += (msgBuf.toString().length() + 1);
				}
			}
		}
		else
		{	// write original content
			for (int i = 0; i < numPts; i++)
			{
				pIndex = i * dim;
				// write to output regardless if band does not handle NODATA value
				if (!(excludeNODATA && (pointRecords[i].isNODATA() || Registry.isNODATA(pointCoor[pIndex]) || Registry.isNODATA(pointCoor[pIndex + 1]) || 
						(dim == 3 && Registry.isNODATA(pointCoor[pIndex + 2])) )))
				{
					pointRecords[i].setCoordinateType(isGeodeticCoors);
					pointRecords[i].setX(pointCoor[pIndex]);
					pointRecords[i].setY(pointCoor[pIndex + 1]);
					if (dim >= 3)
						pointRecords[i].setZ(pointCoor[pIndex + 2]);
					outStream.write(pointRecords[i].toString());
					outStream.newLine();
					totalBytesSent += (pointRecords[i].toString().length() + 1);
				}
			}
		}
		return totalBytesSent;
	}

	/**
	 * Dispose this writer and free system resources used by this writer<BR>
	 * 
	 * @param finished
	 *            true if DataFormat has finished writing all point records, false elsewise
	 * @throws IOException
	 *             if error occurs
	 */
	@Override
	public void dispose(boolean finished) throws IOException
	{
		// outStream is set to null after closing, so a second call does nothing. Closing the
		// BufferedWriter also closes the stream or file it wraps.
		if (outStream != null)
		{
			try
			{
				try
				{
					outStream.flush();
				}
				finally
				{
					outStream.close();
					outStream = null;
				}
			}
			catch (IOException ioe)
			{
				throw new IOException("[ASCII] Unable to close [" + dest + "]", ioe);
			}
		}
	}

	/**
	 * Sets the point dimensionality (2D/3D) of this DataFormat<BR>
	 * 
	 * @param dim
	 *            dimensionality of this DataWriter
	 */
	@Override
	public void setCoorDimension(int dim)
	{
		// 2D or 3D
		this.dim = (dim != 2 && dim != 3) ? 0 : dim;
	}

	@Override
	public void excludeNODATA(boolean exclude)
	{
		excludeNODATA = exclude;
	}

	@Override
	public void setGeoreferencingInfo(String info)
	{
		// This must run before the first header is written, because the header layout depends on
		// isProjectedTransform and hasCombinedFactor.
		SimpleGeoStringNADCON5 geostr = new SimpleGeoStringNADCON5(false, info);
		String cs = geostr.getCoordinateSystem();
		// Only GEO is treated as geodetic, and only UTM and SPC add the projected columns. Every
		// other system is formatted as distances.
		isGeodeticCoors = cs.equalsIgnoreCase(Key.GEO.toString());
		isProjectedTransform = (cs.equalsIgnoreCase(Key.UTM.toString()) || cs.equalsIgnoreCase(Key.SPC.toString()));
		// combined factor provided only when output datum uses NGVD29/NAVD88 (for Clarke66 and GRS80 ellipsoid's)
		Ellipsoid ell = ((SupportedGeodeticDatum)geostr.getHorizontalDatum()).getEllipsoid();
		// The cast requires the horizontal datum to be a SupportedGeodeticDatum. Any other type
		// throws ClassCastException.
		if ((ell == Ellipsoid.CLARKE_1866 || ell == Ellipsoid.GRS80)
				&&  (geostr.getVerticalDatum() == SupportedVerticalDatum.NGVD29 || geostr.getVerticalDatum() == SupportedVerticalDatum.NAVD88))
			hasCombinedFactor = true;
		else
			hasCombinedFactor = false;
	}
	
	@Override
	public boolean hasGeoreferencingInfo()
	{
		// Always false, whatever setGeoreferencingInfo received.
		return false;
	}

	@Override
	public void writeGTX2IMG(double[] arraygtx, int gtxrows, int gtxcols, int merSize, double cellSize, 
			double xmin, double xmax, double regionID) throws IOException
	{
		//do nothing
	}
}
