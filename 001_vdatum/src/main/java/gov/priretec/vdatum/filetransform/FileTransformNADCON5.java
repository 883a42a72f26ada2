/*
 * Runs one point-file datum transformation on its own thread. A DataReader chosen by the
 * DataFormat reads the source in batches. Each batch can be filtered by classification code,
 * transformed through a VDatumTransformConsoleNADCON5 built from the command string, and written
 * through a DataWriter with unit scale factors. The inherited status is 1 while work goes on, 2 on
 * completion (an empty source included) and 4 on failure, and each step after the reader is opened
 * runs only while it is still 1. A successful run writes a .log summary next to the output and, in
 * one LAS case, runs laszip on the result.
 */
package gov.priretec.vdatum.filetransform;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumMessage;
import gov.priretec.vdatum.VDatumTransformConsoleNADCON5;
import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public final class FileTransformNADCON5 extends FileTransformProgress {
	
	/**
	 * Platform line separator, used to end each line written to the log file.
	 */
	private final String newLine = System.getProperty("line.separator");

	private final String srcFile;

	private final String dstFile;

	private final DataFormat dataFormat;

	private final boolean excludeNODATA;

	public static final String NODATA = "-nodata";

	private final boolean autoSrcGeo;

	/**
	 * Either "ALL" or a comma-separated list of integer classification codes; run resets an empty
	 * string to "ALL" before each batch.
	 */
	private String classificationOption = "ALL";

	/**
	 * Static, so every instance shares it: the command constructor stores its parsed value here,
	 * and the console constructor copies whatever value was stored last.
	 */
	public static double userNodataValue;

	/**
	 * Besides being printed in the geotiff log, comparing this against 7979797.0 selects the .log
	 * naming and laszip steps for LAS output.
	 */
	private final double nodataValue;

	/**
	 * Static copy of the last command string passed to the command constructor.
	 */
	public static String consoleGuiInfo;

	/**
	 * Set as a side effect of returnUnitWeightByUnitMethod; a unit stays unchanged (initially
	 * null) when its token is not one of m, US_ft or ft.
	 */
	private gov.priretec.vdatum.geometry.Unit inHoriUnit, outHoriUnit, inVertUnit,
			outVertUnit;

	/**
	 * Every column of the log table is padded or cut to exactly this width by getColumn.
	 */
	private static final int MAXLEN = 27; // max. # of chars per line of text.

	/** The worker thread, set by start() before it runs. */
	private volatile Thread thread;

	/**
	 * Takes its setup text from the console's toString. It fixes excludeNODATA and autoSrcGeo to
	 * false, so run always builds its console from the command string, and it copies the nodata
	 * value from the static userNodataValue.
	 */
	public FileTransformNADCON5(VDatumTransformConsoleNADCON5 vdatumConsole,
			DataFormat dataFormat, String srcFile, String dstFile,
			String classification, String strUserNodataValue) {
		excludeNODATA = false;
		nodataValue = userNodataValue;
		autoSrcGeo = false; // autoSrcGeo involves knowing how to retrieve
							// information about the source file
		consoleSetup = vdatumConsole.toString();
		this.dataFormat = dataFormat;
		this.srcFile = srcFile;
		this.dstFile = dstFile;
		this.classificationOption = classification;
		setStatus(0);
	}

	public FileTransformNADCON5(String command, DataFormat dataFormat,
			String srcFile, String dstFile, String classification,
			String strUserNodataValue) {
		// NODATA points are excluded from output only when the command text contains the nodata
		// switch.
		excludeNODATA = command.contains(Key.NODATA.toSwitch());
		consoleSetup = command;
		consoleGuiInfo = consoleSetup;
		this.dataFormat = dataFormat;

		autoSrcGeo = this.dataFormat.autoSourceGeo();

		this.srcFile = srcFile;
		this.dstFile = dstFile;
		this.classificationOption = classification;
		setStatus(0);

		double tempUserNodataValue;
		// Any parse failure, including a null string (trim throws, and the broad catch absorbs
		// it), falls back to -9999; " -32767 " parses to -32767.0.
		try {
			tempUserNodataValue = Double.parseDouble(strUserNodataValue.trim());
		} catch (Exception e) {
			tempUserNodataValue = Double.parseDouble("-9999");
		}
		userNodataValue = tempUserNodataValue;
		nodataValue = tempUserNodataValue;

	}

	/**
	 * Returns {horizontal factor, vertical factor}, each defaulting to 1.0. The command is split
	 * on spaces and each group on ':'. With four or more groups, field 3 of group 0 is the input
	 * horizontal unit, field 2 of group 1 the input vertical unit, field 3 of group 2 the output
	 * horizontal unit and field 2 of group 3 the output vertical unit. With three or fewer, only
	 * horizontal units are read, from groups 0 and 1. For example, "a:b:c:m x:y:US_ft" gives in m,
	 * out US_ft, so the horizontal factor is Unit.convert(1, METER, US_FOOT).
	 */
	private double[] returnUnitWeightByUnitMethod(String command) {
		double[] returnW = new double[2];
		returnW[0] = 1.00;
		returnW[1] = 1.00;
		String[] cmdGrp = command.split(" ");
		String[] tokenString;
		String inhoriunit = "NA";
		String outhoriunit = "NA";
		String invertunit = "NA";
		String outvertunit = "NA";
		for (int i = 0; i < cmdGrp.length; i++) {
			tokenString = cmdGrp[i].split(":");
			for (int j = 0; j < tokenString.length; j++) {
				if (cmdGrp.length >= 4) { // horizontal and vertical units
					if (i == 0 && j == 3) {
						inhoriunit = tokenString[j];
					}
					if (i == 1 && j == 2) {
						invertunit = tokenString[j];
					}
					if (i == 2 && j == 3) {
						outhoriunit = tokenString[j];
					}
					if (i == 3 && j == 2) {
						outvertunit = tokenString[j];
					}
				} else if (cmdGrp.length <= 3) {
					if (i == 0 && j == 3) {// horizontal units only
						inhoriunit = tokenString[j];
					}
					if (i == 1 && j == 3) {
						outhoriunit = tokenString[j];
					}
				}
			}
		}

		// Only m, US_ft and ft (any case) survive; anything else becomes "NA", which leaves the
		// horizontal factor at 1.
		if (!"m".equalsIgnoreCase(inhoriunit) && !"US_ft".equalsIgnoreCase(inhoriunit) && !"ft".equalsIgnoreCase(inhoriunit)) {
			inhoriunit = "NA";
		}
		if (!"m".equalsIgnoreCase(outhoriunit) && !"US_ft".equalsIgnoreCase(outhoriunit) && !"ft".equalsIgnoreCase(outhoriunit)) {
			outhoriunit = "NA";
		}

		if ("m".equalsIgnoreCase(inhoriunit)) {
			inHoriUnit = gov.priretec.vdatum.geometry.Unit.METER;
		}
		if ("US_ft".equalsIgnoreCase(inhoriunit)) {
			inHoriUnit = gov.priretec.vdatum.geometry.Unit.US_FOOT;
		}
		if ("ft".equalsIgnoreCase(inhoriunit)) {
			inHoriUnit = gov.priretec.vdatum.geometry.Unit.FOOT;
		}
		if ("m".equalsIgnoreCase(outhoriunit)) {
			outHoriUnit = gov.priretec.vdatum.geometry.Unit.METER;
		}
		if ("US_ft".equalsIgnoreCase(outhoriunit)) {
			outHoriUnit = gov.priretec.vdatum.geometry.Unit.US_FOOT;
		}
		if ("ft".equalsIgnoreCase(outhoriunit)) {
			outHoriUnit = gov.priretec.vdatum.geometry.Unit.FOOT;
		}
		double finalHoriUW = 1;
		double finalVertUW = 1;
		// calculate horizontal unit weight
		if (!"NA".equals(inhoriunit) && !"NA".equals(outhoriunit)) {
			if (!"deg".equals(inhoriunit) && !"deg".equals(outhoriunit)) {
				finalHoriUW = gov.priretec.vdatum.geometry.Unit.convert(1,
						inHoriUnit, outHoriUnit);
			}
		} else {
			finalHoriUW = 1;
		}
		// calculate vertical unit weight
		if (cmdGrp.length >= 4) {
			if ("m".equalsIgnoreCase(invertunit)) {
				inVertUnit = gov.priretec.vdatum.geometry.Unit.METER;
			}
			if ("US_ft".equalsIgnoreCase(invertunit)) {
				inVertUnit = gov.priretec.vdatum.geometry.Unit.US_FOOT;
			}
			if ("ft".equalsIgnoreCase(invertunit)) {
				inVertUnit = gov.priretec.vdatum.geometry.Unit.FOOT;
			}
			if ("m".equalsIgnoreCase(outvertunit)) {
				outVertUnit = gov.priretec.vdatum.geometry.Unit.METER;
			}
			if ("US_ft".equalsIgnoreCase(outvertunit)) {
				outVertUnit = gov.priretec.vdatum.geometry.Unit.US_FOOT;
			}
			if ("ft".equalsIgnoreCase(outvertunit)) {
				outVertUnit = gov.priretec.vdatum.geometry.Unit.FOOT;
			}
			if (!"NA".equals(invertunit) && !"NA".equals(outvertunit)) {
				finalVertUW = gov.priretec.vdatum.geometry.Unit.convert(1,
						inVertUnit, outVertUnit);
			}
		}
		returnW[0] = finalHoriUW;
		returnW[1] = finalVertUW;
		return returnW;
	}

	public void start() {
		// Processing from here on, so that the queue does not start it a second time before its
		// thread runs. The worker thread is named after the source file.
		setStatus(1);
		thread = new Thread(this, this.srcFile);
		thread.start();
	}

	/**
	 * Returns null until start() has run.
	 */
	public Thread getThread() {
		return thread;
	}

	@Override
	public void run() {
		setStatus(1);
		// Start time for the elapsed-seconds printout at the end of run.
		long cTime = System.currentTimeMillis();

		int nProcessed = 0; // Number of processed points
		int nValid = 0; // # of valid-transform points
		int nNonTidal = 0; // # of non-tidal points
		DataReader reader = null;
		DataWriter writer = null;
		long size = 0L;
		// This default console is used only when georeferencing comes from the file; the other
		// branch replaces it with one parsed from the command.
		VDatumTransformConsoleNADCON5 vdatumSingleConsole = new VDatumTransformConsoleNADCON5();
		int fullDim = 0;
		// open file
		try { // Make sure we read before we try to write
			reader = dataFormat.getReader(srcFile);
		} catch (IOException ioe) {
			VDatumMessage.show(ioe, "Unable to read the source file [" + srcFile + "]");
			setStatus(4);
		}
		// get geoinfo (either from command or file)

		try { // Need to know what to write before writing
			// The status test comes first, so a reader that failed to open (status 4, reader null)
			// is never asked for georeferencing info.
			if (getStatus() == 1 && autoSrcGeo
					&& reader.hasGeoreferencingInfo()) {
				String sgeoinfo = null;
				// The source region is the text after the last ':' in the command; a trailing ":5"
				// gives 5, and non-numeric text throws into the catch below, setting status 4.
				int sregion = Integer.valueOf(consoleSetup.substring(
						consoleSetup.lastIndexOf(':') + 1).trim());
				// split the command string and take its source part
				String[] cmdGrp = consoleSetup.split(" ");
				// More than three space-separated groups means the source part is the first two
				// groups (horizontal and vertical); two or three means only the first; a single
				// group leaves sgeoinfo null and fails the run.
				if (cmdGrp.length > 3) {
					sgeoinfo = cmdGrp[0] + " " + cmdGrp[1];
				} else if (cmdGrp.length > 1 && cmdGrp.length < 4) {
					sgeoinfo = cmdGrp[0];
				}

				if (sgeoinfo == null) {
					VDatumMessage.show(0,
							"FT: Failed to get correct source georeferencing information from ["
									+ reader.getSource() + "]");
					setStatus(4);
				}
				// add source region into sgeoinfo String
				else {
					sgeoinfo += " region :" + sregion;
					SimpleGeoStringNADCON5 sgeoStr = new SimpleGeoStringNADCON5(
							true, sgeoinfo);
					// build basic in and out geo infos
					int fullDim1 = vdatumSingleConsole.setGeoreferencingInfo(true,
							sgeoStr.toString(true) + " region :" + sregion);
					int fullDim2 = vdatumSingleConsole.setGeoreferencingInfo(false,
							this.consoleSetup);
					// Keeps the smaller of the two dimensions, so a 3-D source and a 2-D target
					// give fullDim 2.
					fullDim = fullDim1 >= fullDim2 ? fullDim2 : fullDim1;
					// in case that the re-built string lack dimension info
					vdatumSingleConsole.setDimension(fullDim);
				}

			} else {
				vdatumSingleConsole = new VDatumTransformConsoleNADCON5(
						this.consoleSetup);
				fullDim = vdatumSingleConsole.getDimension();
			}
			// reset zone & region lists, since this is a new VDatumTransform
			// object
			vdatumSingleConsole.resetZoneList();
			vdatumSingleConsole.resetRegionLists();
		} catch (Exception e) {
			VDatumMessage.show(e,
					"FT: Unable to get source georeferencing information from ["
							+ reader.getSource() + "]");
			setStatus(4);
		}
		// get file size
		if (getStatus() == 1) {
			// The byte size becomes the progress maximum; progress value then advances by
			// processed bytes.
			size = reader.getSize();
			setMaximum(size);
			if (size <= 0L) {
				VDatumMessage.show(0, "Source file is empty [" + srcFile + "]");
				setStatus(2);
			}
		}
		// create file
		if (getStatus() == 1) {
			try {
				// get dstregion
				int dstRegion = Integer.valueOf(consoleSetup.substring(consoleSetup.lastIndexOf(':')+1).trim());
				writer = dataFormat.getWriter(dstFile);
				writer.excludeNODATA(excludeNODATA);
				String dstGeoInfo = vdatumSingleConsole.getGeoreferencingInfo(false) + " region:" + dstRegion;
				System.out.println("FT: the transferred destination GeoInfo is: " + dstGeoInfo);
				writer.setCoorDimension(fullDim);
				// The writer gets the source info, a space, then the destination info with "
				// region:" and the region number appended.
				writer.setGeoreferencingInfo((vdatumSingleConsole.getGeoreferencingInfo(true) + " " + dstGeoInfo));
				// need extra information for output precision
				writer.setOutputDimPrecision(1, reader.getInputDimPrecision(1));
				writer.setOutputDimPrecision(2, reader.getInputDimPrecision(2));
				writer.setOutputDimPrecision(3, reader.getInputDimPrecision(3));
				writer.setOutputDimPrecision(4, reader.getInputDimPrecision(4));
				writer.setOutputDimPrecision(5, reader.getInputDimPrecision(5));
				writer.setOutputDimPrecision(6, reader.getInputDimPrecision(6));
			} catch (VDatumTransformException vere) {
				VDatumMessage.show(vere,
						"Unable to set georeferencing information for the target file ["
								+ dstFile + "]");
				setStatus(4);
			} catch (IOException ioe) {
				VDatumMessage.show(ioe, "Unable to write to the target file [" + dstFile
						+ "] ");
				setStatus(4);
			}
		}

		if (getStatus() == 1) {
			double[] src = new double[0];
			double[] dst = new double[0];
			int nPoints = 1;
			int nRead = 1;
			// Layout, once sized: nPoints flag entries, then nPoints mcu entries, then one
			// terminator. For nPoints 4 the length is 9: [0..3] = -3, [4..7] = -1, [8] = 0.
			int[] flags = new int[0];// flg, mcu
			PointDescription[] pd = new PointDescription[0];

			PointRecord[] records = new PointRecord[0];
			PointRecord[] transRecords = new PointRecord[0];

			long readCount = 0;
			setValue(readCount);
			// The loop ends when a batch yields no records or the status leaves 1.
			while (nRead != 0 && getStatus() == 1) {
				try {
					// read till end of file is reached
					records = reader.read(); // Throws NullPointerException, which i
												// catch below.
					int n = records.length;
					// nRead starts at 1 only to enter the loop; a batch of zero records ends it.
					nRead = n;
					int mark = 0, j = 0;

					// The filter list is rebuilt for every batch from classificationOption.
					List<String> drCls = new ArrayList<String>();
					if ("".equalsIgnoreCase(classificationOption)) {
						classificationOption = "ALL";
					}
					if (!"ALL".equalsIgnoreCase(classificationOption)) {
						drCls = new ArrayList<String>(Arrays.asList(classificationOption.split(",")));
					}
					// The first pass only counts selected records, so the arrays below can be
					// sized exactly. A code listed twice, as in "2,2", counts a matching record
					// twice, and the second pass then copies it twice, keeping both passes in
					// step. Codes are cast to byte before comparing, so "258" matches class 2.
					for (int i = 0; i < n; i++) {
						byte cv = records[i].getClassificationValue();
						if (!("ALL".equalsIgnoreCase(classificationOption))) {
							for (int k = 0; k < drCls.size(); k++) {
								if (cv == (byte) Integer.parseInt(drCls.get(k).trim())) {// for LAS
									// or LAZ
									// file
									// only
									mark += 1;
								}
							}
						} else {
							mark += 1;
						}
					}
					nPoints = mark;
					// Coordinates are interleaved with stride fullDim; with fullDim 3 the point at
					// j = 2 uses indices 6, 7 and 8, and z is filled only in the 3-D case.
					src = new double[nPoints * fullDim];
					dst = new double[nPoints * fullDim];
					transRecords = new PointRecord[nPoints];
					flags = new int[nPoints * 2 + 1];// flg, mcu
					pd = new PointDescription[nPoints];

					// The second pass repeats the first pass's matching and copies each selected
					// record, its coordinates and a fresh PointDescription into slot j.
					for (int i = 0; i < n; i++) {
						byte cv = records[i].getClassificationValue();
						if ("ALL".equalsIgnoreCase(classificationOption)) {
							src[j * fullDim] = records[i].getX();
							src[j * fullDim + 1] = records[i].getY();
							if (fullDim == 3) {
								src[j * fullDim + 2] = records[i].getZ();
							}
							transRecords[j] = records[i];
							flags[j] = -3;
							flags[j + nPoints] = -1;
							pd[j] = new PointDescription();
							j += 1;
						} else {
							for (int k = 0; k < drCls.size(); k++) {
								if (cv == (byte) Integer.parseInt(drCls.get(k) .trim())) {// for LAS
									// or LAZ
									// file
									// only
									src[j * fullDim] = records[i].getX();
									src[j * fullDim + 1] = records[i].getY();
									if (fullDim == 3) {
										src[j * fullDim + 2] = records[i].getZ();
									}
									transRecords[j] = records[i];
									flags[j] = -3;
									flags[j + nPoints] = -1;
									pd[j] = new PointDescription();
									j += 1;
								}
							}
						}
					}

					flags[nPoints * 2] = 0;
				} catch (NullPointerException npe) {
					// Unexpected end of file.
					VDatumMessage.show(13, "Unsupported source file ["
							+ srcFile + "]: " + npe.getMessage());
					setStatus(4);
				} catch (IOException ioe) {
					VDatumMessage.show(ioe, "Unable to read the source file [" + srcFile
							+ "]: " + ioe.getMessage());
					setStatus(4);
				}

				// A batch with records but none selected skips transform and write, yet the loop
				// goes on because nRead is not zero.
				if (nPoints > 0) {
					// transform
					try {
						// Besides the arrays, the console gets two values cut from the command:
						// the text starting six characters after its last '-', trimmed and cut to
						// eight characters, and the integer after its last ':'.
						vdatumSingleConsole.transform(src, dst, pd, nPoints,
								this.consoleSetup.substring(this.consoleSetup
										.lastIndexOf('-') + 6).trim().substring(0, 8),
								Integer.valueOf(this.consoleSetup.substring(
										this.consoleSetup.lastIndexOf(':') + 1)
										.trim()), false
						);

						// update region list & zone list
						vdatumSingleConsole.updateRegionLists(pd, nPoints);
						vdatumSingleConsole.updateZoneList(pd, nPoints);

						// write
						writer.writeWithUnit(transRecords, dst, pd, nPoints,
								returnUnitWeightByUnitMethod(this.consoleSetup));
						// record progress
						readCount += reader.getProcessedBytes();
						setValue(readCount);

						// statistics
						nProcessed += nPoints;
						// A point counts as valid when x, y and, for 3-D data, z are all not
						// NODATA; it counts as non-tidal when its description says so or its flag
						// is 1.
						for (int i = 0; i < nPoints; i++) {
							// Summarize # of valid-transform points
							if (!Registry.isNODATA(dst[i * fullDim])
									&& !Registry.isNODATA(dst[i * fullDim + 1])
									&& (fullDim == 2 || fullDim == 3
											&& !Registry.isNODATA(dst[i * fullDim + 2]))) {
								nValid++;
							}
							// Summarize # of non-tidal points
							if (pd[i].isNonTidalPoint() || flags[i] == 1) {
								nNonTidal++;
							}
						}
					} catch (Exception e) {
						VDatumMessage.show(e,
								"FT: Unable to convert \nfrom ["
										+ srcFile + "] "
										+ "\nto [" + dstFile + "]");
						setStatus(4);
					}
				}
			}
			// Close reader source.
			reader.dispose();

			// Update georeferencing info of the target file
			if (getStatus() == 1 && writer != null) {
				try {
					// For UTM output, the writer's georeferencing is re-read from the console
					// after all batches have updated its zone and region lists, then finalized
					// with dispose(true).
					if (writer.hasGeoreferencingInfo()
							&& vdatumSingleConsole.getCoordinateSystem(false)
									.equalsIgnoreCase(Key.UTM.toString())) {
						int dstRegion = Integer.valueOf(this.consoleSetup
								.substring(this.consoleSetup.lastIndexOf(':') + 1)
								.trim());
						writer.setGeoreferencingInfo(vdatumSingleConsole
								.getGeoreferencingInfo(false) + " region:" + dstRegion);
					}
					writer.dispose(true);
				} catch (Exception e) {
					VDatumMessage.show(e,
							"Unable to update georeferencing info to the target file ["
									+ dstFile + "]");
					setStatus(4);
				}
			}

			// Clean-up
			if (getStatus() == 1) {
				// Progress is forced to the full size so it shows complete before status 2 is set.
				setValue(size);
				setStatus(2);

				BufferedWriter out = null;
				try {
					// For LAS with nodata 7979797.0 the log replaces the last four characters of
					// the output path, so "out.las" gives "out.log"; otherwise ".log" is appended,
					// giving "out.las.log".
					if ("las".equalsIgnoreCase(dataFormat.getName()) && nodataValue == 7979797.0) // .las/laz
					{
						out = new BufferedWriter(new OutputStreamWriter(
						// this can be final product file
								new FileOutputStream(dstFile.substring(0,
										(dstFile.length() - 4))
										+ ".log")));
					} else {
						out = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(dstFile + ".log")));
					}
					// Writing date into the Log file
					// Create a date format
					DateFormat dateFormat = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					// Current date and time
					Date date = new Date();
					// Set current date and time inside log file
					out.write(dateFormat.format(date) + newLine);
					// Writing tool information
					out.write("NOAA's Vertical Datum Transformation " + Registry.getVersion() + newLine);
					/************** Desc. **************/
					out.write(newLine);
					// Each log row is three fixed-width columns: label, input value, output value.
					out.write(getRow(null, "INPUT", "OUTPUT") + newLine);
					/************** Coord. Sys. **************/
					String inSys = vdatumSingleConsole.getCoordinateSystem(true);
					String outSys = vdatumSingleConsole.getCoordinateSystem(false);
					out.write(getRow("Coordinate System:", getCoordinateSystem(inSys), getCoordinateSystem(outSys)) + newLine);
					/************** H/V Datum **************/
					out.write(getRow("Horizontal Datum:", vdatumSingleConsole.getHorizontalDatum(true).getName(), vdatumSingleConsole.getHorizontalDatum(false).getName()) + newLine);
					// The horizontal unit row appears when either side is not geographic; the zone
					// row additionally needs either side to be non-XYZ.
					if (!inSys.equalsIgnoreCase(Key.GEO.toString()) 
							|| !outSys.equalsIgnoreCase(Key.GEO.toString())) {
						out.write(getRow("Horizontal Unit:", vdatumSingleConsole.getHorizontalUnit(true).getSymbol(), vdatumSingleConsole.getHorizontalUnit(false).getSymbol()) + newLine);
						if (!inSys.equalsIgnoreCase(Key.XYZ.toString()) 
								|| !outSys.equalsIgnoreCase(Key.XYZ.toString())) {
							out.write(getRow("Zone:", vdatumSingleConsole.getZone(true), vdatumSingleConsole.getZone(false)) + newLine);
						}
					}
					// The vertical section is written only for 3-D transformations.
					if (vdatumSingleConsole.getDimension() == 3) {
						out.write(getRow("Vertical Datum:", vdatumSingleConsole.getVerticalDatum(true).getName(), 
								vdatumSingleConsole.getVerticalDatum(false).getName()) + newLine);
						String GEOINFO = "";
						String GEOINFO1 = "";
						String GEOINFO2 = "";
						out.write(getRow("Vertical Unit:", vdatumSingleConsole.getVerticalUnit(true).getSymbol(), vdatumSingleConsole.getVerticalUnit(false).getSymbol()) + newLine);
						out.write(getRow("Height/Sounding:", vdatumSingleConsole.getHeightSounding(true), vdatumSingleConsole.getHeightSounding(false)) + newLine);
						// for GEOID model
						GEOINFO1 = vdatumSingleConsole.getGEOIDModel(true);
						GEOINFO2 = vdatumSingleConsole.getGEOIDModel(false);
						// for Epoch
						String inEpoch = vdatumSingleConsole.getInEpoch(true);
						String outEpoch = vdatumSingleConsole.getOutEpoch(false);
						// write geoid, epoch
						if (GEOINFO1 != null || GEOINFO2 != null) {
							out.write(getRow("GEOID model:", GEOINFO1, GEOINFO2) + newLine);
						}
						out.write(getRow("In Epoch/Out Epoch:", inEpoch, outEpoch ) 
								+ newLine);
						// to get uncertainty value
						String mcu = vdatumSingleConsole.calFileMCU();
						if (mcu != null && mcu.trim().length() > 0) {
							String[] mcuGrp = mcu.split(";");
							Object incommand = null;
							for (int u = 0; u < mcuGrp.length / 2; u++) {
								try {
									double dmcu = Double.parseDouble(mcuGrp[u * 2 + 1]);
									String[] mcuZoneGrp = mcuGrp[u * 2].split(":");
									if (mcuZoneGrp != null && mcuZoneGrp.length >= 1) {
										out.append(getRow("Vertical Area:", mcuZoneGrp[0], "") + newLine);
										if (mcuZoneGrp.length >= 3) {
											out.append(getRow("TSS Model:", mcuZoneGrp[1], "") + newLine);
											out.append(getRow("Tidal Model:", mcuZoneGrp[2], "") + newLine);
										}
									}
									out.write(getRow("Vertical Uncertainty:", Registry.distanceFormat(Math.sqrt(dmcu)) + "cm", "") + newLine);
								} catch (NumberFormatException e) {
								}
							}
						}
					}

					/************** Return Files and Info **************/
					out.write(System.getProperty("line.separator"));
					out.write("From: " + srcFile + newLine);
					out.write("To: " + dstFile + newLine);
					out.write("Number of processed Points: "
							+ String.valueOf(nProcessed) + newLine);
					out.write("Number of valid-transform Points: "
							+ String.valueOf(nValid) + newLine);
					// With NODATA excluded, the output count is the valid count; otherwise it is
					// every processed point.
					if (excludeNODATA) // add info to notify excluding NODATA points
					{
						out.write("Number of points in this output file (NODATA points were excluded): "
								+ String.valueOf(nValid) + newLine);
					} else {
						out.write("Number of points in this output file: " + String.valueOf(nProcessed) + newLine);
					}
					if (nNonTidal > 0) {
						out.write("Number of points in non-tidal areas: "
								+ String.valueOf(nNonTidal) + newLine);
					}
					// For geotiff output, the nodata value used is recorded at the end of the log.
					if ("geotiff".equalsIgnoreCase(dataFormat.getName())) {
						out.write("Geotiff - nodata value: " + nodataValue);
					}
				} catch (IOException e) {
					VDatumMessage.show(e, "Unable to write to log file [" + dstFile + ".log]");
				} finally {
					// have to close the Logfile outside the try statement
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							VDatumMessage.show(e, "Unable to write to log file [" + dstFile + ".log]");
						}
					}
				}
			}
		} else if (reader != null) {
			reader.dispose();
		}

		// Runs for every writer that was created, after dispose(true) too, and any IOException
		// here is ignored.
		if (writer != null) {
			try {
				writer.dispose(false);
			} catch (IOException ioe) {
			}
		}

		// compress the final .las file into .laz with laszip and wait for it
		boolean compressed = false;
		// Only after a successful run, for LAS with nodata 7979797.0, the output is compressed
		// with the laszip executable under Registry.VDATUM_GRIDPATH's lib folder. The call blocks
		// until laszip exits, and a zero exit code counts as success.
		if (getStatus() == 2 && "las".equalsIgnoreCase(dataFormat.getName()) && nodataValue == 7979797.0)
		{
			try {
				String gridPath = Registry.VDATUM_GRIDPATH + "\\lib\\";
				String laszip = "laszip";

				// The .laz name replaces the last four characters of the output path, so "out.las"
				// becomes "out.laz".
				String lazDstFile = dstFile.substring(0, dstFile.length() - 4);
				lazDstFile += ".laz";
				Process proc = Runtime.getRuntime().exec(new String[] {
						gridPath + laszip, "-i", dstFile, "-o", lazDstFile });
				// must wait this process first
				compressed = proc.waitFor() == 0;
			} catch (IOException e) {
				System.out.println("\n Found issue during creating result LAS" +
						" file. - " + e);
				System.out.println();
			} catch (InterruptedException e) {
				System.out.println("\n Found interrupted issue during " +
						" creating result LAS file. - " + e);
			}

			// Delete the uncompressed LAS file
			try {
				File dsFile = new File(dstFile);
				// The uncompressed output is removed only after laszip reported success, so a
				// failed compression leaves it in place.
				if (compressed) {
					dsFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Delete temp LAS file
			try {
				// The source file is deleted as well, again only when compression succeeded.
				File dsFile = new File(srcFile);
				if (compressed) {
					dsFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// time / 1000 is long division, so 2500 ms prints as 2 seconds.
		long time = System.currentTimeMillis() - cTime;
		System.out.println("Processed time (sec): "
				+ Registry.distanceFormat(time / 1000));
		return;
	}

	@Override
	public String getSource() {
		return srcFile;
	}

	/**
	 * Returns the first space-separated token in lower case, or "" for null or blank input; "Abc
	 * Def" gives "abc".
	 */
	private String getHorizontalInfo(String str) {
		String returnHorizontal = "";
		if (str == null || str.trim().length() <= 0) {
			returnHorizontal = "";
		} else {
			str = str.trim().toLowerCase();
			StringTokenizer st = new StringTokenizer(str, " ");
			returnHorizontal = st.nextToken();
		}
		return returnHorizontal;

	}

	/**
	 * Returns the second space-separated token in lower case, or "" when there is none; "Abc Def"
	 * gives "def" and "Abc" gives "".
	 */
	private String getVerticalInfo(String str) {
		String returnVertical = "";
		if (str == null || str.trim().length() <= 0) {
			returnVertical = "";
		} else {
			str = str.trim().toLowerCase();
			StringTokenizer st = new StringTokenizer(str, " ");
			if (st.hasMoreTokens()) {
				st.nextToken();
				if (st.hasMoreTokens()) {
					returnVertical = st.nextToken();
				} else {
					returnVertical = "";
				}
			}
		}
		return returnVertical;
	}

	/**
	 * Joins three columns of MAXLEN characters each, so every row is 81 characters and a null
	 * value leaves a blank column.
	 */
	private String getRow(String key, String valuein, String valueout) {
		StringBuilder row = new StringBuilder();
		row.append(getColumn(key));
		row.append(getColumn(valuein));
		row.append(getColumn(valueout));
		return row.toString();
	}

	/**
	 * Pads with spaces or cuts to MAXLEN: "Zone:" (5 chars) gets 22 spaces, a 30-character word
	 * loses its last 3, and null or "" gives 27 spaces.
	 */
	private String getColumn(String word) {
		StringBuilder column = new StringBuilder();
		if (word == null || word.length() == 0) {
			for (int i = 0; i < MAXLEN; i++) {
				column.append(" ");
			}
			return column.toString();
		} else if (word.length() >= MAXLEN) {
			return word.substring(0, MAXLEN);
		} else {
			column.append(word);
			for (int i = 0; i < MAXLEN - word.length(); i++) {
				column.append(" ");
			}
			return column.toString();
		}
	}

	/**
	 * Maps a coordinate-system key, case-insensitively, to its log label; unknown keys and null
	 * give null, which getRow prints as a blank column.
	 */
	private String getCoordinateSystem(String key) {
		if (key != null) {
			if (key.equalsIgnoreCase(Key.GEO.toString())) {
				return "Geographic";
			} else if (key.equalsIgnoreCase(Key.SPC.toString())) {
				return "State Plane";
			} else if (key.equalsIgnoreCase(Key.UTM.toString())) {
				return "UTM";
			} else if (key.equalsIgnoreCase(Key.XYZ.toString())) {
				return "Geocentric";
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Command string that run parses repeatedly: regions after the last ':', units by group and
	 * field, and the transform's extra argument after the last '-'.
	 */
	private String consoleSetup;

}
