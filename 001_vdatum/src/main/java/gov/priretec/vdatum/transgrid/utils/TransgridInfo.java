/*
 * Swing-driven checker that reports the header of transformation grids and can log one
 * tab-separated row per grid. The constructor does all the work: it asks for grids or folders,
 * then for a log path, writes the log header, and feeds each .gtx file to cfile, either directly
 * or through the recursive cfolder. cfile tries the binary GTX reader first and falls back to the
 * ASCII reader when that throws TransgridException. For binary grids it also prints coverage, a
 * size check and sample values. The log writer is shared state that is set up before any cfile
 * call and closed after the last one.
 */
package gov.priretec.vdatum.transgrid.utils;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.Angular;
import gov.priretec.vdatum.transgrid.TransgridASCII;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridGTX;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

public class TransgridInfo {

	private final static long serialVersionUID = -7627888159983621921L;

	/** 
	 * Line separator (\r\n on Windows)
	 */
	private final String newLine = System.getProperty("line.separator");
	
	/**
	 * Null when the user cancels the save dialog or the log cannot be created; cfile then reports
	 * to the console only.
	 */
	private BufferedWriter logwriter = null;

	public TransgridInfo() {

    	File[] files;

		// Select GTX file(s) to check
		JFileChooser chooser = new JFileChooser(Registry.VDATUM_GRIDPATH);
    	chooser.setDialogTitle("Locate the transformation grid folder(s): ");
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

    	if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			files = chooser.getSelectedFiles();

			String logPath = null;

			// The same chooser is reused for the log path, so it opens in the last folder browsed;
			// multi-selection is switched off so getSelectedFile returns one path.
			chooser.setMultiSelectionEnabled(false);
	    	chooser.setDialogTitle("Saving information to a log file at");
	    	if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
				logPath = chooser.getSelectedFile().getAbsolutePath();
				try {
					System.out.println("All information will be recorded at [" + logPath + "]");
					logwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logPath)));

					DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date date = new Date();

					logwriter.write(sdf.format(date) + newLine);
					logwriter.write("NOAA's Vertical Datum Transformation " + Registry.getVersion() + newLine);
					logwriter.write(newLine);
					
					// This column order must match the order in which cfile appends values to each
					// log row.
					logwriter.write("LLLat" + "\t" + "LLLon" + "\t" + "URLat" + "\t" + "URLon" + "\t"
							+ "dLat" + "\t" + "dLon" + "\t" 
							+ "nRows" + "\t" + "nCols" + "\t"
							+ "createdDate" + "\t"
							+ "Format" + "\t"
							+ "Source");
					logwriter.write(newLine);
				} catch (Exception e) {
					System.out.println("Unable to create log file [" + logPath + "]");
					// Dropping the writer lets the grid checks still run without a log.
					logwriter = null;
				}			
			}

			// check the selection
			for (int i = 0; i < files.length; i++) {
				// Top-level plain files that are not .gtx are skipped without a message, unlike
				// those found inside folders.
				if (files[i].isFile()) {
					if (files[i].getAbsolutePath().toLowerCase().endsWith(".gtx")) {
						cfile(files[i]);
					}
				} else {
					cfolder(files[i]);
				}
			}

			// transformation grids checking completed
			System.out.println("All done!");
			// Rows from every cfile call may sit in the buffer until this flush and close.
			if (logwriter != null) {
				try {
					logwriter.flush();
					logwriter.close();
				} catch (IOException e) {
					System.err.println("Unable to close [" + logPath + "]");
				}
			}
    	}
	}

	/**
	 * Gets the file's creation date by running the Windows dir command with /tc and reading its
	 * sixth output line. The first token of that line is taken as an MM/dd/yyyy date and returned
	 * as MMddyyyy. Any failure, such as another platform, fewer output lines or a different date
	 * layout, returns n/a, so the log column still gets a value.
	 */
	private String getCreatedDate(File f) {
		Process proc = null;
		try {
			// quote the path so that cmd treats it as a single argument
			proc = Runtime.getRuntime().exec(
					new String[] { "cmd", "/c", "dir", "\"" + f.getAbsolutePath() + "\"", "/tc" });
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String createdDateLine = "";
			// Output lines before the sixth are discarded; the loop assumes the file's entry is
			// the sixth line.
			for (int i = 0; i < 6; i++) {
				createdDateLine = reader.readLine();
			}
			StringTokenizer st = new StringTokenizer(createdDateLine);
			String createdDate = st.nextToken();
			return (new SimpleDateFormat("MMddyyyy")).format((new SimpleDateFormat("MM/dd/yyyy")).parse(createdDate));
		} catch (Exception e) {
			return "n/a";
		} finally {
			// Closing all three streams and destroying the process releases the child even when
			// parsing failed partway.
			if (proc != null) {
				try {
					proc.getInputStream().close();
					proc.getOutputStream().close();
					proc.getErrorStream().close();
				} catch (IOException e) {
					// ignored
				}
				proc.destroy();
			}
		}
	}
	
	private void cfile(File file) {
		String source = file.getAbsolutePath();
		System.out.println("Checking: [" + source + "]");

		TransgridGTX gtx = null;
		try {
			// The reader throws TransgridException for files it cannot read as binary GTX, which
			// sends control to the ASCII fallback below.
			gtx = new TransgridGTX(source);
			if (gtx.isFloatBinary()) {
				System.out.println("Format: float binary");
			} else {
				System.out.println("Format: double binary");
			}

			StringBuilder report = new StringBuilder();
			// log_row is built only when a log is open, in the column order of the header the
			// constructor wrote.
			StringBuilder log_row = null;
			if (this.logwriter != null) {
				log_row = new StringBuilder();
			}

			// general information
			report.append("Rows:\t").append(String.valueOf(gtx.height())).append(this.newLine);
			report.append("Columns:\t").append(String.valueOf(gtx.width())).append(this.newLine);

			// Coverage information
			double latM = gtx.minLatitude();		// [-90 .. 90]
			report.append("min. Latitude:\t").append(Registry.angularFormat(latM)).append(" deg")
			.append("\t").append(new Angular(latM).toDMS()).append(this.newLine);
			if (log_row != null) {
				log_row.append(Registry.angularFormat(latM)).append("\t");
			}

			double lonM = gtx.minLongitude();		// [0 .. 360]
			report.append("min. Longitude:\t").append("E").append(Registry.angularFormat(lonM)).append(" deg")
			.append("\t").append("E").append(new Angular(lonM).toDMS()).append(this.newLine);
			if (log_row != null) {
				log_row.append(Registry.angularFormat(lonM)).append("\t");
			}

			latM = gtx.maxLatitude();				// [-90 .. 90]
			report.append("max. Latitude:\t").append(Registry.angularFormat(latM)).append(" deg")
			.append("\t").append(new Angular(latM).toDMS()).append(this.newLine);
			if (log_row != null) {
				log_row.append(Registry.angularFormat(latM)).append("\t");
			}

			lonM = gtx.maxLongitude();				// [0 .. 360]
			report.append("max. Longitude:\t").append("E").append(Registry.angularFormat(lonM)).append(" deg")
			.append("\t").append("E").append(new Angular(lonM).toDMS()).append(this.newLine);
			if (log_row != null) {
				log_row.append(Registry.angularFormat(lonM)).append("\t");
			}

			// max. longitude expressed as west longitude
			if (lonM > 0) {
				lonM = 360 - lonM;
			} else {
				lonM = -lonM;
			}
			report.append("               \t").append("W").append(Registry.angularFormat(lonM)).append(" deg")
			.append("\t").append("W").append(new Angular(lonM).toDMS()).append(this.newLine);

			System.out.println(report.toString());

			// Binary validation check
			long realSize = 0;
			// The expected size is the 40-byte header plus 4 or 8 bytes per element: 100 rows by
			// 200 columns gives 80040 bytes as float or 160040 as double.
			if (gtx.isFloatBinary()) {
				realSize = 40 + ((long) gtx.height() * gtx.width() * 4);
			} else {
				realSize = 40 + ((long) gtx.height() * gtx.width() * 8);
			}

			// check the first, the last and a random grid element for corruption
			double modelValue;
			// i holds the row count and j the column count; x indexes rows, y indexes columns, and
			// getValue takes the column index first, matching the lon/lat labels in the messages.
			int i = gtx.height();
			int j = gtx.width();
			int x = 0;
			int y = 0;
			try {
				modelValue = gtx.getValue(y, x);
				// Values whose magnitude is above 10000 are only reported, not counted as
				// corruption.
				if (Math.abs(modelValue) > 10000) {
					System.out.println("Suspicious grid element [" + String.valueOf(modelValue) + "] at offset [lon=" + String.valueOf(y) + ", lat=" + String.valueOf(x) + "]");
				}
				x = i - 1;
				y = j - 1;
				modelValue = gtx.getValue(y, x);
				if (Math.abs(modelValue) > 10000) {
					System.out.println("Suspicious grid element [" + String.valueOf(modelValue) + "] at offset [lon=" + String.valueOf(y) + ", lat=" + String.valueOf(x) + "]");
				}
				// nextInt(i - 1) draws from 0 to i - 2, so the random sample stays below the last
				// row and column.
				Random random = new Random();
				x = random.nextInt(i - 1);
				y = random.nextInt(j - 1);
				modelValue = gtx.getValue(y, x);
				if (Math.abs(modelValue) > 10000) {
					System.out.println("Suspicious grid element [" + String.valueOf(modelValue) + "] at offset [lon=" + String.valueOf(y) + ", lat=" + String.valueOf(x) + "]");
				}
			} catch (Exception e) {
				System.out.println("Corrupted GTX: unable to get grid element at offset [lon=" + String.valueOf(y) + ", lat=" + String.valueOf(x) + "]");
			}

			// a grid may end with the 4-byte version footer
			if (file.length() != realSize && file.length() != realSize + TransgridGTX.GTX_FOOTER_SIZE) {
				// The message shows the size computed without the footer.
				System.out.println("GTX is corrupted [actualsize= " + String.valueOf(file.length()) + "] <> [cal. size= " + String.valueOf(realSize) + "]");
			} else {
				System.out.println("Good GTX!");
			}

			if (log_row != null) {
				log_row.append(Registry.angularFormat(gtx.latSpacing())).append("\t");
				log_row.append(Registry.angularFormat(gtx.lonSpacing())).append("\t");
				log_row.append(gtx.height()).append("\t");
				log_row.append(gtx.width()).append("\t");
				// Each logged grid costs one spawned dir process to fill in the creation date.
				log_row.append(getCreatedDate(new File(source))).append("\t");
				if (gtx.isFloatBinary()) {
					log_row.append("Float").append("\t");
				} else {
					log_row.append("Double").append("\t");
				}
				log_row.append(source).append(this.newLine);
				this.logwriter.write(log_row.toString());
			}

			gtx.close();
		} catch (TransgridException e) {
			// Fallback for files the GTX reader rejects: the same coverage report and log row are
			// built from the ASCII reader, without the size or sample-value checks.
			TransgridASCII ascii = null;
			try {
				ascii = new TransgridASCII(file.getAbsolutePath());
				StringBuilder report = new StringBuilder();
				StringBuilder log_row = null;
				if (this.logwriter != null) {
					log_row = new StringBuilder();
				}

				report.append("Format: ASCII").append(this.newLine);
				report.append("Rows:\t").append(String.valueOf(ascii.height())).append(this.newLine);
				report.append("Columns:\t").append(String.valueOf(ascii.width())).append(this.newLine);

				// Coverage information
				double latM = ascii.minLatitude();		// [-90 .. 90]
				report.append("min. Latitude:\t").append(Registry.angularFormat(latM)).append(" deg")
				.append("\t").append(new Angular(latM).toDMS()).append(this.newLine);
				if (log_row != null) {
					log_row.append(Registry.angularFormat(latM)).append("\t");
				}

				double lonM = ascii.minLongitude();		// [0 .. 360]
				report.append("min. Longitude:\t").append("E").append(Registry.angularFormat(lonM)).append(" deg")
				.append("\t").append("E").append(new Angular(lonM).toDMS()).append(this.newLine);
				if (log_row != null) {
					log_row.append(Registry.angularFormat(lonM)).append("\t");
				}

				latM = ascii.maxLatitude();			// [-90 .. 90]
				report.append("max. Latitude:\t").append(Registry.angularFormat(latM)).append(" deg")
				.append("\t").append(new Angular(latM).toDMS()).append(this.newLine);
				if (log_row != null) {
					log_row.append(Registry.angularFormat(latM)).append("\t");
				}

				lonM = ascii.maxLongitude();		// [0 .. 360]
				report.append("max. Longitude:\t").append("E").append(Registry.angularFormat(lonM)).append(" deg")
				.append("\t").append("E").append(new Angular(lonM).toDMS()).append(this.newLine);

				if (log_row != null) {
					log_row.append(Registry.angularFormat(lonM)).append("\t");
				}

				// max. longitude expressed as west longitude
				lonM = 360 - lonM;
				report.append("               \t").append("W").append(Registry.angularFormat(lonM)).append(" deg")
				.append("\t").append("W").append(new Angular(lonM).toDMS()).append(this.newLine);

				System.out.println(report.toString());

				if (log_row != null) {
					log_row.append(Registry.angularFormat(ascii.latSpacing())).append("\t");
					log_row.append(Registry.angularFormat(ascii.lonSpacing())).append("\t");
					log_row.append(ascii.height()).append("\t");
					log_row.append(ascii.width()).append("\t");
					log_row.append(getCreatedDate(new File(source))).append("\t");
					log_row.append("ASCII").append("\t");
					log_row.append(source).append(this.newLine);
					this.logwriter.write(log_row.toString());
				}

				gtx = null;
				ascii = null;
			} catch (TransgridException te) {
				// Reached when neither reader accepts the file; no log row is written for it.
				System.out.println("Unsupported GTX format [" + source + "]");				
			} catch (IOException te) {
				System.err.println("Unable to write header information of [" + source + "] to log file.");
			}
		} catch (IOException e) {
			// An IOException caught here ends this file's handling, and the caller moves on to the
			// next file.
			System.err.println("Unable to write header information of [" + source + "] to log file.");
		}
	}

	/**
	 * Walks a folder depth-first, checking each .gtx file and naming every other file; entries
	 * that are neither files nor directories are passed over.
	 */
	private void cfolder(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			System.out.println("Unable to list [" + folder.getAbsolutePath() + "]");
			return;
		}
		System.out.println("Processing [" + files.length + "] files/subfolders in [" + folder.getAbsolutePath() + "]");

		File f;
		for (int i = 0; i < files.length; i++) {
			f = files[i];
			if (f.isFile()) {
				if (f.getAbsolutePath().toLowerCase().endsWith(".gtx")) {
					cfile(f);
				} else {
					System.out.println("Not a VDatum transformation grid (.gtx) [" + f.getAbsolutePath() + "]");
				}
			} else if (f.isDirectory()) {
				cfolder(f);
			}
		}
	}

	/**
	 * All work happens in the constructor, so creating the object runs the whole check.
	 */
	public static void main(String[] args) {
		new TransgridInfo();
	}
}
