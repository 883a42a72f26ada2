/*
 * Writes a plain-text summary of a transform to logPath + ".log", replacing any earlier file. The
 * setters fill in the geo string and the point counts, and createLog must come after them.
 * createLog writes a timestamp and version line, then a three-column table. The table compares
 * input and output settings parsed from one geo string: the flag is true for the INPUT column and
 * false for the OUTPUT column. The point counts follow. Rows are built by getRow and getColumn as
 * fixed 25-character columns. Rows that do not apply to the coordinate systems or dimensions in
 * use are skipped.
 */
package gov.priretec.vdatum.filetransform.lidar.utils;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumMessage;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
	/**
	 * Width of each table column in characters.
	 */
	private static final int MAXLEN = 25;
	
	/**
	 * Parsed twice in createLog, once for each side of the table.
	 */
	private String geoString;
	private long numProcessedPoints, numValidPoints, numNonTidalPoints;
	private String logPath;
	
	public LogWriter(final String logTargetPath) {
		this.logPath = logTargetPath;
		geoString = null;
		numProcessedPoints = 0;
		numValidPoints = 0;
		numNonTidalPoints = 0;
	}
	
	public void setGeoreferencingInfo(final String geoString) { this.geoString = geoString; }
	public void setNumProcessedPoints(final long numProcessedPoints) { this.numProcessedPoints = numProcessedPoints; }
	public void setNumValidPoints(final long numValidPoints) { this.numValidPoints = numValidPoints; }
	public void setNumNonTidalPoints(final long numNonTidalPoints) { this.numNonTidalPoints = numNonTidalPoints; }
	
	public void createLog(final String destFileName) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath + ".log")));
			// write header information, if any
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();				
			out.write(dateFormat.format(date) + System.getProperty("line.separator"));
			out.write("NOAA's Vertical Datum Transformation " + Registry.getVersion() + 
					System.getProperty("line.separator"));
			SimpleGeoStringNADCON5 inSimpleGeoString = new SimpleGeoStringNADCON5(true, this.geoString);
			SimpleGeoStringNADCON5 outSimpleGeoString = new SimpleGeoStringNADCON5(false, this.geoString);
			out.write(getRow(null, "INPUT", "OUTPUT")  + System.getProperty("line.separator"));
			String icsTemp = inSimpleGeoString.getCoordinateSystem();
			String ocsTemp = outSimpleGeoString.getCoordinateSystem();
			out.write(getRow("Coordinate System:", getCoordinateSystem(icsTemp), 
					getCoordinateSystem(ocsTemp)) + System.getProperty("line.separator"));
			out.write(getRow("Horizontal Datum:", inSimpleGeoString.getHorizontalDatum().getName(), 
					outSimpleGeoString.getHorizontalDatum().getName())  + System.getProperty("line.separator"));

			// If both input and output are GEO, there is no need for horizontal unit
			if( !(isGeodeticCS(icsTemp) && isGeodeticCS(ocsTemp)) ) {
				out.write(getRow("Horizontal Unit:", inSimpleGeoString.
					getHorizontalUnit().getSymbol(), 
					outSimpleGeoString.getHorizontalUnit().getSymbol())
					+ System.getProperty("line.separator"));

				if(isProjectedCS(icsTemp) || isProjectedCS(ocsTemp))
					out.write(getRow("Zone:", inSimpleGeoString.getZone(),
						outSimpleGeoString.getZone())
						+ System.getProperty("line.separator"));
			}
			int inpDim = inSimpleGeoString.getDimension(), outDim = outSimpleGeoString.getDimension();
			// The smaller of the two dimensions must be 3, so vertical rows appear only when both
			// sides are 3-D. For example, input 3 and output 2 give 2, and the rows are skipped.
			if(((inpDim < outDim) ? inpDim : outDim) == 3) {					
				out.write(getRow("Vertical Datum:", inSimpleGeoString.getVerticalDatum().getName(), 
						 outSimpleGeoString.getVerticalDatum().getName())
						+ System.getProperty("line.separator"));
				out.write(getRow("Vertical Unit:", 
						inSimpleGeoString.getVerticalUnit().getSymbol(), 
						outSimpleGeoString.getVerticalUnit().getSymbol())
						+ System.getProperty("line.separator"));
				out.write(getRow("Height/Sounding:", 
						inSimpleGeoString.getHeightSounding(), 
						outSimpleGeoString.getHeightSounding())		
						+ System.getProperty("line.separator"));
				String geoidModel_in = inSimpleGeoString.getGEOIDModel();
				String geoidModel_out = outSimpleGeoString.getGEOIDModel();				
				String epochStr_in = Double.toString(
						inSimpleGeoString.getInEpoch());
				// Both epochs are read from the input-side object.
				String epochStr_out = Double.toString(
						inSimpleGeoString.getOutEpoch());
				// The GEOID row is written when at least one side names a model. A null side
				// prints as a blank column.
				if((geoidModel_in != null) || (geoidModel_out != null))
					out.write(getRow("GEOID model:", geoidModel_in, geoidModel_out)
							+ System.getProperty("line.separator"));
				out.write(getRow("In Epoch/Out Epoch:", epochStr_in, 
						epochStr_out)
						+ System.getProperty("line.separator"));
			}
			out.write(System.getProperty("line.separator"));
			out.write("Number of processed Points: " + 
					String.valueOf(numProcessedPoints) + 
					System.getProperty("line.separator"));
			out.write("Number of valid-transform Points: " + 
					String.valueOf(numValidPoints) + 
					System.getProperty("line.separator"));
			// The non-tidal line appears only for a positive count.
			if(numNonTidalPoints > 0)
				out.write("Number of points in non-tidal areas: " + 
						String.valueOf(numNonTidalPoints) + 
						System.getProperty("line.separator"));
		}
		catch(final IOException ex) {
			VDatumMessage.show(ex, "Unable to write to log file ["+logPath+".log]");
		}
		finally {
			if(out != null) {
				try {
					// The nested finally lets close run even when flush throws. Either failure is
					// reported the same way as a write failure.
					try {
						out.flush();
					}
					finally {
						out.close();
						out = null;
					}
				}
				catch(final IOException ex) {
					VDatumMessage.show(ex, "Unable to write to log file ["+logPath+".log]");
				}
			}
		}
	}
	
	/**
	 * A null first column gives a blank label cell, as in the INPUT/OUTPUT heading row.
	 */
	private String getRow(final String NULLColumn, final String first, final String second) {
		final StringBuilder strg = new StringBuilder();
		strg.append(getColumn(NULLColumn));
		strg.append(getColumn(first));
		strg.append(getColumn(second));
		return strg.toString();
	}

	/**
	 * Null or empty text gives 25 spaces. Shorter text is right-padded, so "Zone:" becomes 5
	 * characters plus 20 spaces. Text of 25 characters or more is cut to 25.
	 */
	private String getColumn(final String text) {
		final StringBuilder strg = new StringBuilder();
		if((text == null) || (text.length() == 0)) {
			for(int i = 0; i < MAXLEN; i++)
				strg.append(" ");
		}
		else if(text.length() < MAXLEN) {
			strg.append(text);
			for(int i = 0; i < MAXLEN-text.length(); i++)
				strg.append(" ");
		}
		else
			return(text.substring(0, MAXLEN));
		return strg.toString();
	}
	
	/**
	 * Maps a Key code to a display name, matching case-insensitively. An unknown code gives null,
	 * which prints as a blank column.
	 */
	private String getCoordinateSystem(final String CS) {
		if(CS.equalsIgnoreCase(Key.GEO.toString())) 
			return("Geographic");
		else if(CS.equalsIgnoreCase(Key.SPC.toString())) 
			return("State Plane");
		else if(CS.equalsIgnoreCase(Key.UTM.toString())) 
			return("UTM");
		else if(CS.equalsIgnoreCase(Key.XYZ.toString()))  
			return("Geocentric");		
		return(null);
	}
	
	/**
	 * Both checks return false for null instead of throwing.
	 */
	private boolean isProjectedCS(final String CS) {
		if((CS != null) && (CS.equalsIgnoreCase(Key.SPC.toString()) || 
				CS.equalsIgnoreCase(Key.UTM.toString())))
			return(true);
		return(false);
	}
	
	private boolean isGeodeticCS(final String CS) {
		if((CS != null) && CS.equalsIgnoreCase(Key.GEO.toString()))
			return(true);
		return(false);
	}
}
