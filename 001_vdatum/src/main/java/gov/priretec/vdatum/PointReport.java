/*
 * Builds a fixed-width text report that sets each transformed point's input values beside its
 * output values, and sends it to standard output or appends it to a file. Three constructors do
 * all the work: one parses a single point from an input string, and two take an array of already
 * built PointDescription objects. The smaller of a point's input and output dimensions decides
 * which sections appear. Every row goes through getRow and getColumn, which cut or pad each cell
 * to MAXLEN characters. File output appends to an existing file and starts each run with a
 * timestamp and version block.
 */
package gov.priretec.vdatum;

import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.PointLocation;
import gov.priretec.vdatum.referencing.Ellipsoid;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;

public class PointReport {
	/**
	 * Width of every report column in characters. getColumn always returns exactly this many
	 * characters, so each row from getRow is 75 characters (3 × 25), and labels, INPUT values and
	 * OUTPUT values line up across rows.
	 */
	final static private int MAXLEN = 25;

	/**
	 * Platform line separator, added after each row written to a file so the file uses the same
	 * line endings that println gives on the console.
	 */
	final static private String NEWLINE = System.getProperty("line.separator");

	/**
	 * Reports one point described by the input string, preceded by the caller's header. When
	 * toConsole is true the report goes to standard output. Otherwise the user picks a file in a
	 * save dialog and the report is appended to it. The file branch writes the same rows as the
	 * console branch, plus the timestamp block and an extra blank line after the projected
	 * section.
	 */
	private PointReport(boolean toConsole, String header, String input) {
		if (toConsole) {
			PointDescription point = new PointDescription(input);
			System.out.println(header);

			// the lower of the input and output dimensions
			int dimension = point.getDimension(true) < point.getDimension(false) ? point.getDimension(true) : point.getDimension(false);
			// With fewer than two dimensions there are no horizontal coordinates to tabulate, so
			// only the point's own text is printed and the method returns before the table header.
			if (dimension < 2) {
				System.out.println("Point error: " + point.toString());
				return;
			}

			// INPUT/OUTPUT CRS
			System.out.println(getRow(null, "INPUT", "OUTPUT"));

			String crsIN = point.getCoordinateSystem(true);
			String crsOUT = point.getCoordinateSystem(false);
			// getCoordinateSystem turns the key into a readable name. An unknown key becomes null,
			// which getColumn prints as a blank cell instead of failing.
			System.out.println(getRow("Coordinate System:", getCoordinateSystem(crsIN), getCoordinateSystem(crsOUT)));
			System.out.println(getRow("Horizontal Datum:", point.getHorizontalDatum(true).getName(), point.getHorizontalDatum(false).getName()));

			// The horizontal unit row is left out only when both sides are geographic. A
			// geographic input paired with a UTM output still gets it.
			if (!isGeodeticCS(crsIN) || !isGeodeticCS(crsOUT)) {
				System.out.println(getRow("Horizontal Unit:", point.getHorizontalUnit(true).getSymbol(), point.getHorizontalUnit(false).getSymbol()));
				// Zones are only listed when at least one side is State Plane or UTM. A
				// geocentric-to-geographic pair shows units but no zone row.
				if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
					// zone issue
					String zoneIN = point.getZone(true);
					// A leading minus sign is removed before display. For example, "-17" is shown
					// as "17". A null zone stays null and prints as a blank cell.
					if (zoneIN != null && zoneIN.startsWith("-")) {
						zoneIN = zoneIN.substring(1);
					}
					String zoneOUT = point.getZone(false);
					if (zoneOUT != null && zoneOUT.startsWith("-")) {
						zoneOUT = zoneOUT.substring(1);
					}
					System.out.println(getRow("Zone:", zoneIN, zoneOUT));
				}
			}
			// The vertical rows need both sides to be three-dimensional, because dimension holds
			// the smaller of the two.
			if (dimension == 3) {
				System.out.println(getRow("Vertical Datum:", point.getVerticalDatum(true).getName(), point.getVerticalDatum(false).getName()));
				System.out.println(getRow("Vertical Unit:", point.getVerticalUnit(true).getSymbol(), point.getVerticalUnit(false).getSymbol()));
				System.out.println(getRow("Height/Sounding:", point.getHeightSounding(true), point.getHeightSounding(false)));
				// geoid model
				String geoidIN = point.getGEOIDModel(true);
				String geoidOUT = point.getGEOIDModel(false);
				// The GEOID row is left out only when neither side names a model. If just one side
				// has a model, the other side's null becomes a blank column.
				if (geoidIN != null || geoidOUT != null) {
					System.out.println(getRow("GEOID model:", geoidIN, geoidOUT));
				}
				// epoch
				System.out.println(getRow("In Epoch/Out Epoch:", point.getInEpoch(true), point.getOutEpoch(true)));
			}
			System.out.println();

			// Each array holds x (longitude/easting) at index 0 and y (latitude/northing) at index
			// 1. Index 2 is the height and is read only when dimension is 3.
			String[] idTable = point.getCoordinateString(true);
			String[] odTable = point.getCoordinateString(false);

			System.out.println(getRow("Longitude/Easting/X:", idTable[0], odTable[0]));
			System.out.println(getRow("Latitude/Northing/Y:", idTable[1], odTable[1]));

			if (dimension == 3) {
				System.out.println(getRow("Height/Z:", idTable[2], odTable[2]));
			}
			System.out.println();

			// some common points info
			if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
				// Grid convergence and scale factor are looked up only when either side is
				// projected. The scale factors are read from the point by their
				// "iScaleFactor"/"oScaleFactor" keys.
				System.out.println(getRow("Convergence: ", point.getConvergence(true), point.getConvergence(false)));
				System.out.println(getRow("Scale Factor: ", point.get("iScaleFactor"), point.get("oScaleFactor")));

				if (dimension == 3) {
					String comb_f_in = "";
					String comb_f_out = "";
					// The cast requires the horizontal datum to be a SupportedGeodeticDatum, or it
					// throws ClassCastException. A combined factor is fetched only for GRS80 or
					// Clarke 1866 ellipsoids. For any other ellipsoid the value stays the empty
					// string.
					Ellipsoid em = ((SupportedGeodeticDatum) point.getHorizontalDatum(true)).getEllipsoid();
					if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
						comb_f_in = point.get("iCombinedFactor");
					}
					em = ((SupportedGeodeticDatum) point.getHorizontalDatum(false)).getEllipsoid();
					if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
						comb_f_out = point.get("oCombinedFactor");
					}
					// The row is printed when at least one value is non-null and the two are not
					// both empty strings. For example, if both ellipsoids are unsupported, both
					// stay "" and the row is skipped. If the input lookup gives "0.99996" and the
					// output stays "", the row is printed with a blank output cell.
					if ((comb_f_in != null || comb_f_out != null) && (comb_f_in == null || comb_f_in.length() != 0 || comb_f_out == null || comb_f_out.length() != 0)) {
						System.out.println(getRow("Combined Factor: ", comb_f_in, comb_f_out));
					}
				}
			}

			// horizotnal transformation location
			String hTransLocation = point.get("HorzLocation");
			if (hTransLocation != null) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, and nothing
				// here catches it. Location IDs 0 and -3 suppress both horizontal grid lines.
				int hlID = Integer.parseInt(hTransLocation);
				if (hlID != 0 && hlID != -3) {
					System.out.println("Horizontal transfomation grids: " + point.get("HorzArea"));
					System.out.println("Location: " + PointLocation.getLocation(hlID));
				}
			}

			if (dimension == 3) {
				String vTransLocation = point.get("VertLocation");
				if (vTransLocation != null) {
					int vlID = Integer.parseInt(vTransLocation);
					System.out.println("Vertical transformation grids: " + point.get("VertArea"));
					String areaLocation = PointLocation.getLocation(vlID);
					// The location line is printed only when the lookup returns non-blank text.
					// The grid-area line above it is printed either way.
					if (areaLocation != null && areaLocation.trim().length() > 0) {
						System.out.println("Location: " + areaLocation);
					}
				}

				// The stored value is treated as a squared quantity: its square root is what gets
				// formatted. For example, "4" prints as 2 formatted by Registry.distanceFormat,
				// followed by "cm". Text that does not parse silently drops the line.
				String sigma = point.get("sigma");
				if (sigma != null) {
					try {
						double sigma2 = Double.parseDouble(sigma);
						System.out.println("Vertical Uncertainty: " + Registry.distanceFormat(Math.sqrt(sigma2)) + "cm");
						System.out.println();
					} catch (NumberFormatException ignore) {
					}
				}

			}
			System.out.println();
		} else {
			// A single-file save dialog that starts in the application's remembered directory.
			// Cancelling or closing it returns before any file is touched.
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Save as... (warning: old file(s) will be appened) ");
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setCurrentDirectory(VDatum.getCurDir());
			int returnVal = chooser.showSaveDialog(null);
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File f = chooser.getSelectedFile();
			// Remembers the chosen file's folder so the next dialog opens there.
			VDatum.setCurDir(f.getParentFile());
			try {
				BufferedWriter writer;
				// An existing file is opened in append mode, so earlier reports are kept. A new
				// file is created through FileOutputStream.
				if (f.exists()) {
					writer = new BufferedWriter(new FileWriter(f, true));
				} else {
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
				}

				// write message
				writer.write(NEWLINE);
				DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date now = new Date();
				writer.write(dateFormat.format(now) + NEWLINE);
				writer.write("NOAA's Vertical Datum Transformation " + Registry.getVersion() + NEWLINE);

				// The point is parsed only after the file is open and the timestamp block is
				// written, so even an invalid point leaves a dated entry in the file.
				PointDescription point = new PointDescription(input);
				// The header is written exactly as given, with no line separator added after it.
				writer.write(header);
				// dimension check
				int dimension = point.getDimension(true) < point.getDimension(false) ? point.getDimension(true) : point.getDimension(false);
				if (dimension < 2) {
					// Unlike the console branch, this does not return. Control falls through to
					// flush, close and the confirmation message, so an error entry is still saved
					// and reported as exported.
					writer.write("Point error: " + point.toString() + NEWLINE);
				} else {
					// INPUT/OUTPUT CRS
					writer.write(getRow(null, "INPUT", "OUTPUT") + NEWLINE);

					String crsIN = point.getCoordinateSystem(true);
					String crsOUT = point.getCoordinateSystem(false);
					writer.write(getRow("Coordinate System:", getCoordinateSystem(crsIN), getCoordinateSystem(crsOUT)) + NEWLINE);
					writer.write(getRow("Horizontal Datum:", point.getHorizontalDatum(true).getName(), point.getHorizontalDatum(false).getName()) + NEWLINE);

					if (!isGeodeticCS(crsIN) || !isGeodeticCS(crsOUT)) {
						writer.write(getRow("Horizontal Unit:", point.getHorizontalUnit(true).getSymbol(), point.getHorizontalUnit(false).getSymbol()) + NEWLINE);
						if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
							// zone issue
							String zoneIN = point.getZone(true);
							if (zoneIN != null && zoneIN.startsWith("-")) {
								zoneIN = zoneIN.substring(1);
							}
							String zoneOUT = point.getZone(false);
							if (zoneOUT != null && zoneOUT.startsWith("-")) {
								zoneOUT = zoneOUT.substring(1);
							}
							writer.write(getRow("Zone:", zoneIN, zoneOUT) + NEWLINE);
						}
					}
					if (dimension == 3) {
						writer.write(getRow("Vertical Datum:", point.getVerticalDatum(true).getName(), point.getVerticalDatum(false).getName()) + NEWLINE);
						writer.write(getRow("Vertical Unit:", point.getVerticalUnit(true).getSymbol(), point.getVerticalUnit(false).getSymbol()) + NEWLINE);
						writer.write(getRow("Height/Sounding:", point.getHeightSounding(true), point.getHeightSounding(false)) + NEWLINE);
						// geoid model
						String geoidIN = point.getGEOIDModel(true);
						String geoidOUT = point.getGEOIDModel(false);
						if (geoidIN != null || geoidOUT != null) {
							writer.write(getRow("GEOID model:", geoidIN, geoidOUT) + NEWLINE);
						}
						// epoch
						writer.write(getRow("In Epoch/Out Epoch:", point.getInEpoch(true), point.getOutEpoch(true)) + NEWLINE);
					}
					writer.write(NEWLINE);

					String[] idTable = point.getCoordinateString(true);
					String[] odTable = point.getCoordinateString(false);

					writer.write(getRow("Longitude/Easting/X:", idTable[0], odTable[0]) + NEWLINE);
					writer.write(getRow("Latitude/Northing/Y:", idTable[1], odTable[1]) + NEWLINE);

					if (dimension == 3) {
						writer.write(getRow("Height/Z:", idTable[2], odTable[2]) + NEWLINE);
					}
					writer.write(NEWLINE);

					// some common points info
					if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
						writer.write(getRow("Convergence: ", point.getConvergence(true), point.getConvergence(false)) + NEWLINE);
						writer.write(getRow("Scale Factor: ", point.get("iScaleFactor"), point.get("oScaleFactor")) + NEWLINE);

						if (dimension == 3) {
							String comb_f_in = "";
							String comb_f_out = "";
							Ellipsoid em = ((SupportedGeodeticDatum) point.getHorizontalDatum(true)).getEllipsoid();
							if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
								comb_f_in = point.get("iCombinedFactor");
							}
							em = ((SupportedGeodeticDatum) point.getHorizontalDatum(false)).getEllipsoid();
							if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
								comb_f_out = point.get("oCombinedFactor");
							}
							// Same rule as the console branch: the row is skipped when both values
							// are null or both are empty strings.
							if ((comb_f_in != null || comb_f_out != null) && (comb_f_in == null || comb_f_in.length() != 0 || comb_f_out == null || comb_f_out.length() != 0)) {
								writer.write(getRow("Combined Factor: ", comb_f_in, comb_f_out) + NEWLINE);
							}
						}
						// Only the file output adds a blank line after the convergence and scale
						// block.
						writer.write(NEWLINE);
					}

					// horizotnal transformation location
					String hTransLocation = point.get("HorzLocation");
					if (hTransLocation != null) {
						int hlID = Integer.parseInt(hTransLocation);
						if (hlID != 0 && hlID != -3) {
							writer.write("Horizontal transfomation grids: " + point.get("HorzArea") + NEWLINE);
							writer.write("Location: " + PointLocation.getLocation(hlID) + NEWLINE);
						}
					}

					if (dimension == 3) {
						String vTransLocation = point.get("VertLocation");
						if (vTransLocation != null) {
							int vlID = Integer.parseInt(vTransLocation);
							writer.write("Vertical transformation grids: " + point.get("VertArea") + NEWLINE);
							String areaLocation = PointLocation.getLocation(vlID);
							if (areaLocation != null && areaLocation.trim().length() > 0) {
								writer.write("Location: " + areaLocation + NEWLINE);
							}
						}

						String sigma = point.get("sigma");
						if (sigma != null) {
							try {
								double sigma2 = Double.parseDouble(sigma);
								writer.write("Vertical Uncertainty: " + Registry.distanceFormat(Math.sqrt(sigma2)) + "cm" + NEWLINE);
							} catch (NumberFormatException ignore) {
							}

						}
					}
					writer.write(NEWLINE);
				}

				// The confirmation dialog is reached only if every write, the flush and the close
				// succeed. Any IOException instead prints a line to standard error and shows no
				// dialog.
				writer.flush();
				writer.close();
				VDatumMessage.show(0, "Point report is exported!");
			} catch (FileNotFoundException e) {
				System.err.println("[FileNotFoundException] Unable to create a Point Conversion report");
			} catch (IOException e2) {
				System.err.println("[IOException] Unable to create a Point Conversion report");
			}
		}
	}

	/**
	 * Reports every point in the array, each numbered from 1 ("Point 1 of 3"). A null or blank
	 * outfile sends the report to standard output. Any other value is used as a file path with no
	 * dialog and appended to. An empty array still writes the timestamp block in file mode.
	 */
	private PointReport(String outfile, PointDescription[] pdArray) {
		int length = pdArray.length;

		if (outfile == null || outfile.trim().length() <= 0) {
			int dimension;
			for (int i = 0; i < length; i++) {
				System.out.println("Point " + String.valueOf(i + 1) + " of " + String.valueOf(length));
				// Same rule as the single-point report: the smaller dimension decides which rows
				// follow.
				dimension = pdArray[i].getDimension(true) < pdArray[i].getDimension(false) ? pdArray[i].getDimension(true) : pdArray[i].getDimension(false);
				if (dimension < 2) {
					System.out.println("Point error: " + pdArray[i].toString());
					// continue skips only this point. Later points are still reported.
					continue;
				}

				// INPUT/OUTPUT CRS
				System.out.println(getRow(null, "INPUT", "OUTPUT"));
				String crsIN = pdArray[i].getCoordinateSystem(true);
				String crsOUT = pdArray[i].getCoordinateSystem(false);
				System.out.println(getRow("Coordinate System:", getCoordinateSystem(crsIN), getCoordinateSystem(crsOUT)));
				System.out.println(getRow("Horizontal Datum:", pdArray[i].getHorizontalDatum(true).getName(), pdArray[i].getHorizontalDatum(false).getName()));
				if (!isGeodeticCS(crsIN) || !isGeodeticCS(crsOUT)) {
					System.out.println(getRow("Horizontal Unit:", pdArray[i].getHorizontalUnit(true).getSymbol(), pdArray[i].getHorizontalUnit(false).getSymbol()));
					if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
						// zone issue
						String zoneIN = pdArray[i].getZone(true);
						if (zoneIN != null && zoneIN.startsWith("-")) {
							zoneIN = zoneIN.substring(1);
						}
						String zoneOUT = pdArray[i].getZone(false);
						if (zoneOUT != null && zoneOUT.startsWith("-")) {
							zoneOUT = zoneOUT.substring(1);
						}
						System.out.println(getRow("Zone:", zoneIN, zoneOUT));
					}
				}
				if (dimension == 3) {
					System.out.println(getRow("Vertical Datum:", pdArray[i].getVerticalDatum(true).getName(), pdArray[i].getVerticalDatum(false).getName()));
					System.out.println(getRow("Vertical Unit:", pdArray[i].getVerticalUnit(true).getSymbol(), pdArray[i].getVerticalUnit(false).getSymbol()));
					System.out.println(getRow("Height/Sounding:", pdArray[i].getHeightSounding(true), pdArray[i].getHeightSounding(false)));
					// geoid model
					String geoidIN = pdArray[i].getGEOIDModel(true);
					String geoidOUT = pdArray[i].getGEOIDModel(false);
					if (geoidIN != null || geoidOUT != null) {
						System.out.println(getRow("GEOID model:", geoidIN, geoidOUT));
					}
					System.out.println(getRow("In Epoch/Out Epoch:", pdArray[i].getInEpoch(true), pdArray[i].getOutEpoch(true)));
				}
				System.out.println();

				// COORDS
				String[] idTable = pdArray[i].getCoordinateString(true);
				String[] odTable = pdArray[i].getCoordinateString(false);

				System.out.println(getRow("Longitude/Easting/X:", idTable[0], odTable[0]));
				System.out.println(getRow("Latitude/Northing/Y:", idTable[1], odTable[1]));
				if (dimension == 3) {
					System.out.println(getRow("Height/Z:", idTable[2], odTable[2]));
				}
				System.out.println();

				// some common points info
				if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
					System.out.println(getRow("Convergence: ", pdArray[i].getConvergence(true), pdArray[i].getConvergence(false)));
					System.out.println(getRow("Scale Factor: ", pdArray[i].get("iScaleFactor"), pdArray[i].get("oScaleFactor")));
					if (dimension == 3) {
						String comb_f_in = "";
						String comb_f_out = "";
						Ellipsoid em = ((SupportedGeodeticDatum) pdArray[i].getHorizontalDatum(true)).getEllipsoid();
						if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
							comb_f_in = pdArray[i].get("iCombinedFactor");
						}
						em = ((SupportedGeodeticDatum) pdArray[i].getHorizontalDatum(false)).getEllipsoid();
						if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
							comb_f_out = pdArray[i].get("oCombinedFactor");
						}
						if ((comb_f_in != null || comb_f_out != null) && (comb_f_in == null || comb_f_in.length() != 0 || comb_f_out == null || comb_f_out.length() != 0)) {
							System.out.println(getRow("Combined Factor: ", comb_f_in, comb_f_out));
						}

						// In this constructor the sigma value appears only for projected 3D
						// points. It is shown raw in the output column of a "Sigma:" row, not as a
						// square-rooted uncertainty in cm.
						String sigma = pdArray[i].get("sigma");
						if (sigma != null) {
							System.out.println(getRow("Sigma: ", " ", sigma));
						}
					}
				}

				// horizotnal transformation location
				String hTransLocation = pdArray[i].get("HorzLocation");
				if (hTransLocation != null) {
					int hlID = Integer.parseInt(hTransLocation);
					if (hlID != 0 && hlID != -3) {
						System.out.println("Horizontal transfomation grids: " + pdArray[i].get("HorzArea"));
						System.out.println("Location: " + PointLocation.getLocation(hlID));
					}
				}

				if (dimension == 3) {
					String vTransLocation = pdArray[i].get("VertLocation");
					if (vTransLocation != null) {
						int vlID = Integer.parseInt(vTransLocation);
						System.out.println("Vertical transformation grids: " + pdArray[i].get("VertArea"));
						// The location is printed exactly as the lookup returns it, with no blank
						// check.
						System.out.println("Location: " + PointLocation.getLocation(vlID));
					}
				}
				System.out.println();
			}
		} else {
			int dimension;
			// The path is used as given. No current directory is updated, and an existing file is
			// appended to.
			File f = new File(outfile);
			try {
				BufferedWriter writer;
				if (f.exists()) {
					writer = new BufferedWriter(new FileWriter(f, true));
				} else {
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
				}

				// write message
				writer.write(NEWLINE);
				DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date now = new Date();
				writer.write(dateFormat.format(now) + NEWLINE);
				writer.write("NOAA's Vertical Datum Transformation " + Registry.getVersion() + NEWLINE);

				for (int i = 0; i < length; i++) {
					// Each point gets its own numbered heading in the file, so a point rejected by
					// the dimension check still leaves a "Point i of n" line.
					writer.write("Point " + String.valueOf(i + 1) + " of " + String.valueOf(length) + NEWLINE);
					dimension = pdArray[i].getDimension(true) < pdArray[i].getDimension(false) ? pdArray[i].getDimension(true) : pdArray[i].getDimension(false);
					if (dimension < 2) {
						writer.write("Point error: " + pdArray[i].toString() + NEWLINE);
						continue;
					}

					// INPUT/OUTPUT CRS
					writer.write(getRow(null, "INPUT", "OUTPUT") + NEWLINE);
					String crsIN = pdArray[i].getCoordinateSystem(true);
					String crsOUT = pdArray[i].getCoordinateSystem(false);
					writer.write(getRow("Coordinate System:", getCoordinateSystem(crsIN), getCoordinateSystem(crsOUT)) + NEWLINE);
					writer.write(getRow("Horizontal Datum:", pdArray[i].getHorizontalDatum(true).getName(), pdArray[i].getHorizontalDatum(false).getName()) + NEWLINE);

					if (!isGeodeticCS(crsIN) || !isGeodeticCS(crsOUT)) {
						writer.write(getRow("Horizontal Unit:", pdArray[i].getHorizontalUnit(true).getSymbol(), pdArray[i].getHorizontalUnit(false).getSymbol()) + NEWLINE);
						if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
							// zone issue
							String zoneIN = pdArray[i].getZone(true);
							if (zoneIN != null && zoneIN.startsWith("-")) {
								zoneIN = zoneIN.substring(1);
							}
							String zoneOUT = pdArray[i].getZone(false);
							if (zoneOUT != null && zoneOUT.startsWith("-")) {
								zoneOUT = zoneOUT.substring(1);
							}
							writer.write(getRow("Zone:", zoneIN, zoneOUT) + NEWLINE);
						}
					}
					if (dimension == 3) {
						writer.write(getRow("Vertical Datum:", pdArray[i].getVerticalDatum(true).getName(), pdArray[i].getVerticalDatum(false).getName()) + NEWLINE);
						writer.write(getRow("Vertical Unit:", pdArray[i].getVerticalUnit(true).getSymbol(), pdArray[i].getVerticalUnit(false).getSymbol()) + NEWLINE);
						writer.write(getRow("Height/Sounding:", pdArray[i].getHeightSounding(true), pdArray[i].getHeightSounding(false)) + NEWLINE);
						// geoid model
						String geoidIN = pdArray[i].getGEOIDModel(true);
						String geoidOUT = pdArray[i].getGEOIDModel(false);
						if (geoidIN != null || geoidOUT != null) {
							writer.write(getRow("GEOID model:", geoidIN, geoidOUT) + NEWLINE);
						}
						writer.write(getRow("In Epoch/Out Epoch:", pdArray[i].getInEpoch(true), pdArray[i].getOutEpoch(true)) + NEWLINE);
					}
					writer.write(NEWLINE);

					// COORDS
					String[] idTable = pdArray[i].getCoordinateString(true);
					String[] odTable = pdArray[i].getCoordinateString(false);
					writer.write(getRow("Longitude/Easting/X:", idTable[0], odTable[0]) + NEWLINE);
					writer.write(getRow("Latitude/Northing/Y:", idTable[1], odTable[1]) + NEWLINE);
					if (dimension == 3) {
						writer.write(getRow("Height/Z:", idTable[2], odTable[2]) + NEWLINE);
					}
					writer.write(NEWLINE);

					// some common points info
					if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
						writer.write(getRow("Convergence: ", pdArray[i].getConvergence(true), pdArray[i].getConvergence(false)) + NEWLINE);
						writer.write(getRow("Scale Factor: ", pdArray[i].get("iScaleFactor"), pdArray[i].get("oScaleFactor")) + NEWLINE);

						if (dimension == 3) {
							String comb_f_in = "";
							String comb_f_out = "";
							Ellipsoid em = ((SupportedGeodeticDatum) pdArray[i].getHorizontalDatum(true)).getEllipsoid();
							if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
								comb_f_in = pdArray[i].get("iCombinedFactor");
							}
							em = ((SupportedGeodeticDatum) pdArray[i].getHorizontalDatum(false)).getEllipsoid();
							if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
								comb_f_out = pdArray[i].get("oCombinedFactor");
							}
							// Only the null test applies here, so two empty strings still produce
							// a "Combined Factor:" row of blank cells.
							if ((comb_f_in != null || comb_f_out != null)) {
								writer.write(getRow("Combined Factor: ", comb_f_in, comb_f_out) + NEWLINE);
							}

							String sigma = pdArray[i].get("sigma");
							if (sigma != null) {
								// As in the console branch of this constructor, sigma is written
								// raw under a "Sigma:" label and only for projected 3D points.
								writer.write(getRow("Sigma: ", " ", sigma) + NEWLINE);
							}
						}
					}
					// This blank line is written for every valid point, whether or not the
					// projected block was produced.
					writer.write(NEWLINE);

					// horizotnal transformation location
					String hTransLocation = pdArray[i].get("HorzLocation");
					if (hTransLocation != null) {
						int hlID = Integer.parseInt(hTransLocation);
						if (hlID != 0 && hlID != -3) {
							writer.write("Horizontal transfomation grids: " + pdArray[i].get("HorzArea") + NEWLINE);
							writer.write("Location: " + PointLocation.getLocation(hlID) + NEWLINE);
						}
					}

					if (dimension == 3) {
						String vTransLocation = pdArray[i].get("VertLocation");
						if (vTransLocation != null) {
							int vlID = Integer.parseInt(vTransLocation);
							writer.write("Vertical transformation grids: " + pdArray[i].get("VertArea") + NEWLINE);
							writer.write("Location: " + PointLocation.getLocation(vlID) + NEWLINE);
						}
					}
				}
				// A final blank line closes the run, after all points and before flush and close.
				writer.write(NEWLINE);
				writer.flush();
				writer.close();

				VDatumMessage.show(0, "Point report is exported!");
			} catch (FileNotFoundException e) {
				System.err.println("[FileNotFoundException] Unable to create a Point Conversion report");
			} catch (IOException e2) {
				System.err.println("[IOException] Unable to create a Point Conversion report");
			}
		}
	}

	/**
	 * Public entry point for reporting an array of points. toConsole chooses between standard
	 * output and a save dialog. The rows match the single-point report, including the
	 * square-rooted vertical uncertainty, and in the file branch each point is numbered.
	 */
	public PointReport(boolean toConsole, PointDescription[] pdArray) {
		int length = pdArray.length;
		if (toConsole) {
			int dimension;
			for (int i = 0; i < length; i++) {
				System.out.println("Point " + String.valueOf(i + 1) + " of " + String.valueOf(length));
				// The smaller of the input and output dimensions decides whether the point is
				// rejected (under 2) or gets height rows (exactly 3).
				dimension = pdArray[i].getDimension(true) < pdArray[i].getDimension(false) ? pdArray[i].getDimension(true) : pdArray[i].getDimension(false);
				if (dimension < 2) {
					System.out.println("Point Desrciption error: " + pdArray[i].toString());
					continue;
				}

				// INPUT/OUTPUT CRS
				System.out.println(getRow(null, "INPUT", "OUTPUT"));
				String crsIN = pdArray[i].getCoordinateSystem(true);
				String crsOUT = pdArray[i].getCoordinateSystem(false);
				System.out.println(getRow("Coordinate System:", getCoordinateSystem(crsIN), getCoordinateSystem(crsOUT)));
				System.out.println(getRow("Horizontal Datum:", pdArray[i].getHorizontalDatum(true).getName(), pdArray[i].getHorizontalDatum(false).getName()));
				if (!isGeodeticCS(crsIN) || !isGeodeticCS(crsOUT)) {
					System.out.println(getRow("Horizontal Unit:", pdArray[i].getHorizontalUnit(true).getSymbol(), pdArray[i].getHorizontalUnit(false).getSymbol()));
					if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
						// zone issue
						String zoneIN = pdArray[i].getZone(true);
						if (zoneIN != null && zoneIN.startsWith("-")) {
							zoneIN = zoneIN.substring(1);
						}
						String zoneOUT = pdArray[i].getZone(false);
						if (zoneOUT != null && zoneOUT.startsWith("-")) {
							zoneOUT = zoneOUT.substring(1);
						}
						System.out.println(getRow("Zone:", zoneIN, zoneOUT));
					}
				}
				if (dimension == 3) {
					System.out.println(getRow("Vertical Datum:", pdArray[i].getVerticalDatum(true).getName(), pdArray[i].getVerticalDatum(false).getName()));
					System.out.println(getRow("Vertical Unit:", pdArray[i].getVerticalUnit(true).getSymbol(), pdArray[i].getVerticalUnit(false).getSymbol()));
					System.out.println(getRow("Height/Sounding:", pdArray[i].getHeightSounding(true), pdArray[i].getHeightSounding(false)));
					// geoid model
					String geoidIN = pdArray[i].getGEOIDModel(true);
					String geoidOUT = pdArray[i].getGEOIDModel(false);
					if (geoidIN != null || geoidOUT != null) {
						System.out.println(getRow("GEOID model:", geoidIN, geoidOUT));
					}
					System.out.println(getRow("In Epoch/Out Epoch:", pdArray[i].getInEpoch(true), pdArray[i].getOutEpoch(true)));
				}
				System.out.println();

				// COORDS
				String[] idTable = pdArray[i].getCoordinateString(true);
				String[] odTable = pdArray[i].getCoordinateString(false);

				System.out.println(getRow("Longitude/Easting/X:", idTable[0], odTable[0]));
				System.out.println(getRow("Latitude/Northing/Y:", idTable[1], odTable[1]));
				if (dimension == 3) {
					System.out.println(getRow("Height/Z:", idTable[2], odTable[2]));
				}
				System.out.println();

				// some common points info
				if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
					System.out.println(getRow("Convergence: ", pdArray[i].getConvergence(true), pdArray[i].getConvergence(false)));
					System.out.println(getRow("Scale Factor: ", pdArray[i].get("iScaleFactor"), pdArray[i].get("oScaleFactor")));

					if (dimension == 3) {
						String comb_f_in = "";
						String comb_f_out = "";
						Ellipsoid em = ((SupportedGeodeticDatum) pdArray[i].getHorizontalDatum(true)).getEllipsoid();
						if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
							comb_f_in = pdArray[i].get("iCombinedFactor");
						}
						em = ((SupportedGeodeticDatum) pdArray[i].getHorizontalDatum(false)).getEllipsoid();
						if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
							comb_f_out = pdArray[i].get("oCombinedFactor");
						}
						// Printed unless both values are null or both are empty strings, as in the
						// single-point report.
						if ((comb_f_in != null || comb_f_out != null) && (comb_f_in == null || comb_f_in.length() != 0 || comb_f_out == null || comb_f_out.length() != 0)) {
							System.out.println(getRow("Combined Factor: ", comb_f_in, comb_f_out));
						}
					}
				}

				// horizotnal transformation location
				String hTransLocation = pdArray[i].get("HorzLocation");
				if (hTransLocation != null) {
					int hlID = Integer.parseInt(hTransLocation);
					if (hlID != 0 && hlID != -3) {
						System.out.println("Horizontal transfomation grids: " + pdArray[i].get("HorzArea"));
						System.out.println("Location: " + PointLocation.getLocation(hlID));
					}
				}

				if (dimension == 3) {
					String vTransLocation = pdArray[i].get("VertLocation");
					if (vTransLocation != null) {
						int vlID = Integer.parseInt(vTransLocation);
						System.out.println("Vertical transformation grid: " + pdArray[i].get("VertArea"));
						// The location is printed only when the lookup gives non-blank text. The
						// grid-area line is always printed once VertLocation is present.
						String areaLocation = PointLocation.getLocation(vlID);
						if (areaLocation != null && areaLocation.trim().length() > 0) {
							System.out.println("Location: " + areaLocation);
						}
					}

					// The parsed value is square-rooted before display. For example, "0.25" gives
					// 0.5 cm after formatting. Text that does not parse is skipped without any
					// message.
					String sigma = pdArray[i].get("sigma");
					if (sigma != null) {
						try {
							double sigma2 = Double.parseDouble(sigma);
							System.out.println("Vertical Uncertainty: " + Registry.distanceFormat(Math.sqrt(sigma2)) + "cm");
							System.out.println();
						} catch (NumberFormatException ignore) {
						}

					}
				}
				System.out.println();
			}
		} else {
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Save as... (warning: old file(s) will be appened) ");
			chooser.setMultiSelectionEnabled(false);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setCurrentDirectory(VDatum.getCurDir());
			// Cancelling the dialog returns before anything is written, so no timestamp block is
			// added.
			int returnVal = chooser.showSaveDialog(null);
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File f = chooser.getSelectedFile();
			VDatum.setCurDir(f.getParentFile());
			try {
				BufferedWriter writer;
				if (f.exists()) {
					// Append mode keeps earlier reports in an existing file. The dialog title
					// warns the user of this.
					writer = new BufferedWriter(new FileWriter(f, true));
				} else {
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f)));
				}

				// write message
				writer.write(NEWLINE);
				DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date now = new Date();
				writer.write(dateFormat.format(now) + NEWLINE);
				writer.write("NOAA's Vertical Datum Transformation " + Registry.getVersion() + NEWLINE);

				int dimension;
				for (int i = 0; i < length; i++) {
					writer.write("Point " + String.valueOf(i + 1) + " of " + String.valueOf(length) + NEWLINE);
					dimension = pdArray[i].getDimension(true) < pdArray[i].getDimension(false) ? pdArray[i].getDimension(true) : pdArray[i].getDimension(false);
					if (dimension < 2) {
						writer.write("Point error: " + pdArray[i].toString() + NEWLINE);
						continue;
					}

					// INPUT/OUTPUT CRS
					writer.write(getRow(null, "INPUT", "OUTPUT") + NEWLINE);
					String crsIN = pdArray[i].getCoordinateSystem(true);
					String crsOUT = pdArray[i].getCoordinateSystem(false);
					writer.write(getRow("Coordinate System:", getCoordinateSystem(crsIN), getCoordinateSystem(crsOUT)) + NEWLINE);
					writer.write(getRow("Horizontal Datum:", pdArray[i].getHorizontalDatum(true).getName(), pdArray[i].getHorizontalDatum(false).getName()) + NEWLINE);

					if (!isGeodeticCS(crsIN) || !isGeodeticCS(crsOUT)) {
						writer.write(getRow("Horizontal Unit:", pdArray[i].getHorizontalUnit(true).getSymbol(), pdArray[i].getHorizontalUnit(false).getSymbol()) + NEWLINE);
						if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
							// zone issue
							String zoneIN = pdArray[i].getZone(true);
							if (zoneIN != null && zoneIN.startsWith("-")) {
								zoneIN = zoneIN.substring(1);
							}
							String zoneOUT = pdArray[i].getZone(false);
							if (zoneOUT != null && zoneOUT.startsWith("-")) {
								zoneOUT = zoneOUT.substring(1);
							}
							writer.write(getRow("Zone:", zoneIN, zoneOUT) + NEWLINE);
						}
					}
					if (dimension == 3) {
						writer.write(getRow("Vertical Datum:", pdArray[i].getVerticalDatum(true).getName(), pdArray[i].getVerticalDatum(false).getName()) + NEWLINE);
						writer.write(getRow("Vertical Unit:", pdArray[i].getVerticalUnit(true).getSymbol(), pdArray[i].getVerticalUnit(false).getSymbol()) + NEWLINE);
						writer.write(getRow("Height/Sounding:", pdArray[i].getHeightSounding(true), pdArray[i].getHeightSounding(false)) + NEWLINE);
						// geoid model
						String geoidIN = pdArray[i].getGEOIDModel(true);
						String geoidOUT = pdArray[i].getGEOIDModel(false);
						if (geoidIN != null || geoidOUT != null) {
							writer.write(getRow("GEOID model:", geoidIN, geoidOUT) + NEWLINE);
						}
						writer.write(getRow("In Epoch/Out Epoch:", pdArray[i].getInEpoch(true), pdArray[i].getOutEpoch(true)) + NEWLINE);
					}
					writer.write(NEWLINE);

					// COORDS
					String[] idTable = pdArray[i].getCoordinateString(true);
					String[] odTable = pdArray[i].getCoordinateString(false);
					writer.write(getRow("Longitude/Easting/X:", idTable[0], odTable[0]) + NEWLINE);
					writer.write(getRow("Latitude/Northing/Y:", idTable[1], odTable[1]) + NEWLINE);
					if (dimension == 3) {
						writer.write(getRow("Height/Z:", idTable[2], odTable[2]) + NEWLINE);
					}
					writer.write(NEWLINE);

					// some common points info
					if (isProjectedCS(crsIN) || isProjectedCS(crsOUT)) {
						writer.write(getRow("Convergence: ", pdArray[i].getConvergence(true), pdArray[i].getConvergence(false)) + NEWLINE);
						writer.write(getRow("Scale Factor: ", pdArray[i].get("iScaleFactor"), pdArray[i].get("oScaleFactor")) + NEWLINE);

						if (dimension == 3) {
							String comb_f_in = "";
							String comb_f_out = "";
							Ellipsoid em = ((SupportedGeodeticDatum) pdArray[i].getHorizontalDatum(true)).getEllipsoid();
							if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
								comb_f_in = pdArray[i].get("iCombinedFactor");
							}
							em = ((SupportedGeodeticDatum) pdArray[i].getHorizontalDatum(false)).getEllipsoid();
							if (em == Ellipsoid.GRS80 || em == Ellipsoid.CLARKE_1866) {
								comb_f_out = pdArray[i].get("oCombinedFactor");
							}
							// Only the null test is applied in this file branch, so two empty
							// strings still give a row of blank cells, unlike the console branch
							// above.
							if ((comb_f_in != null || comb_f_out != null)) {
								writer.write(getRow("Combined Factor: ", comb_f_in, comb_f_out) + NEWLINE);
							}
						}
					}
					writer.write(NEWLINE);

					// horizotnal transformation location
					String hTransLocation = pdArray[i].get("HorzLocation");
					if (hTransLocation != null) {
						int hlID = Integer.parseInt(hTransLocation);
						if (hlID != 0 && hlID != -3) {
							writer.write("Horizontal transfomation grids: " + pdArray[i].get("HorzArea") + NEWLINE);
							writer.write("Location: " + PointLocation.getLocation(hlID) + NEWLINE);
						}
					}

					if (dimension == 3) {
						String vTransLocation = pdArray[i].get("VertLocation");
						if (vTransLocation != null) {
							int vlID = Integer.parseInt(vTransLocation);
							writer.write("Vertical transformation grids: " + pdArray[i].get("VertArea") + NEWLINE);
							String areaLocation = PointLocation.getLocation(vlID);
							if (areaLocation != null && areaLocation.trim().length() > 0) {
								writer.write("Location: " + areaLocation + NEWLINE);
							}
						}

						// Unlike the private array constructor, this branch writes the uncertainty
						// for every 3D point, not only projected ones, as the square root of the
						// stored value in cm.
						String sigma = pdArray[i].get("sigma");
						if (sigma != null) {
							try {
								double sigma2 = Double.parseDouble(sigma);
								writer.write("Vertical Uncertainty: " + Registry.distanceFormat(Math.sqrt(sigma2)) + "cm" + NEWLINE);
							} catch (NumberFormatException ignore) {
							}
						}
					}
				}
				writer.write(NEWLINE);
				writer.flush();
				writer.close();

				// Reached only after a successful close. I/O failures skip the dialog and print to
				// standard error.
				VDatumMessage.show(0, "Point report is exported!");
			} catch (FileNotFoundException e) {
				System.err.println("[FileNotFoundException] Unable to create a Point Conversion report");
			} catch (IOException e2) {
				System.err.println("[IOException] Unable to create a Point Conversion report");
			}
		}
	}

	/**
	 * Joins three fixed-width cells with no separator. A null label, as in the INPUT/OUTPUT
	 * heading row, gives a first column of 25 spaces.
	 */
	private String getRow(String str1, String str2, String str3) {
		// fixed column margin
		StringBuilder msg = new StringBuilder();
		msg.append(getColumn(str1));
		msg.append(getColumn(str2));
		msg.append(getColumn(str3));
		return msg.toString();
	}

	/**
	 * Returns exactly MAXLEN characters. Null or empty becomes 25 spaces. "UTM" becomes "UTM" plus
	 * 22 spaces. A 30-character value is cut to its first 25 characters, so a value of 25 or more
	 * characters runs straight into the next column with no gap.
	 */
	private String getColumn(String str) {
		StringBuilder msg = new StringBuilder();
		if (str == null || str.length() == 0) {
			for (int i = 0; i < MAXLEN; i++) {
				msg.append(" ");
			}
			return msg.toString();
		}
		if (str.length() < MAXLEN) {
			msg.append(str);
			for (int i = 0; i < (MAXLEN - str.length()); i++) {
				msg.append(" ");
			}
		} else {
			str = str.substring(0, MAXLEN);
			msg.append(str);
		}
		return msg.toString();
	}

	// is missing data?
	private boolean isNODATA(String iZStr) {
		try {
			double iZ = Double.parseDouble(iZStr.trim());
			if ((int) iZ == -999999 || (int) iZ == -999998) {
				return true;
			}
		} catch (Exception ignore) {
		}
		return false;
	}

	// user friendly coordinate system
	private String getCoordinateSystem(String crs) {
		if (crs == null) {
			return null;
		}
		if (crs.equalsIgnoreCase(Key.GEO.toString())) {
			return "Geographic";
		}
		if (crs.equalsIgnoreCase(Key.SPC.toString())) {
			return "State Plane";
		}
		if (crs.equalsIgnoreCase(Key.UTM.toString())) {
			return "UTM";
		}
		if (crs.equalsIgnoreCase(Key.XYZ.toString())) {
			return "Geocentric";
		}
		return null;
	}
	
	// projected coordinate system?
	private boolean isProjectedCS(String crs) {
		return (crs != null && (crs.equalsIgnoreCase(Key.SPC.toString()) || crs.equalsIgnoreCase(Key.UTM.toString())));
	}
	
	// geodetic coordinate system?
	private boolean isGeodeticCS(String crs) {
		return (crs != null && crs.equalsIgnoreCase(Key.GEO.toString()));
	}
}
