/*
 * Command-line tool that writes a release date into GTX grid files as a trailing int. main runs
 * addReleasedDate when an argument asks for it, and the chosen files and folders are walked
 * recursively down to file_AddReleasedDate. That method reads the dates from a .met properties
 * file named after the grid's parent folder and passes one date to appendRD for the tidal or tss
 * grids it recognizes. The parsed dates, the last .met path and the error flag are static, so
 * every grid in one folder reuses a single .met load.
 */
package gov.priretec.vdatum.transgrid.utils;

import gov.priretec.vdatum.Registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.swing.JFileChooser;

public class TransgridGTX_AddFooter {
	/**
	 * Holds the yyyyMMdd text written as the footer; each successful .met load overwrites it.
	 */
	private static String releasedDate_tidal = "yyyyMMdd";
	private static String releasedDate_tss = "yyyyMMdd";
	private static String releasedDate_misc = "yyyyMMdd";
	/**
	 * Absolute path of the last .met loaded; empty means none was loaded, so the next existing
	 * .met is read.
	 */
	private static String nameMet = "";
	private static final DateFormat releasedDateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * True when the last .met was missing or failed to parse; while it is true no footer is
	 * written.
	 */
	private static boolean errorMet = false;

	public static void main(String[] args) {
		System.out.println("Usage: ");
		System.out.println("-addReleasedDate : get released date from .met file and append to the corresponding binary GTX file.");

		// The usage text prints on every run, and each argument containing addreleaseddate in any
		// case opens the chooser again.
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].toLowerCase().contains("addreleaseddate")) {
					addReleasedDate();
				}
			}
		}
	}

	private static void addReleasedDate() {
		JFileChooser chooser = new JFileChooser(Registry.VDATUM_GRIDPATH);
		chooser.setDialogTitle("Locate the transformation grid folder(s) to be updated");
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

		File[] files;
		if (chooser.showOpenDialog(chooser) == JFileChooser.APPROVE_OPTION) {
			files = chooser.getSelectedFiles();
			// Selected plain files go straight to the per-file handler; anything else is treated
			// as a folder.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					file_AddReleasedDate(files[i]);
				} else {
					folder_AddReleasedDate(files[i]);
				}
			}
		}
	}

	private static void folder_AddReleasedDate(File folder) {
		File[] files = folder.listFiles();
		// listFiles returns null when the path cannot be listed as a directory.
		if (files == null) {
			System.err.println("[TransgridGTX_AddFooter].folder_AddReleasedDate Unable to list [" + folder.getAbsolutePath() + "]");
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				file_AddReleasedDate(files[i]);
			} else {
				folder_AddReleasedDate(files[i]);
			}
		}
	}

	private static void appendRD(File gtx, String releasedDate) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(gtx, "rw");
			// Reads the two ints at byte 32 as the row and column counts; the grid values are
			// taken to start at byte 40.
			raf.seek(32L);
			long rows = raf.readInt();
			long cols = raf.readInt();
			// Decides between float and double storage from the bytes left beyond a float-sized
			// body. With rows 2 and cols 3 the float body is 24 bytes: a 64-byte file leaves 0
			// extra, so the date goes at 64. An 88-byte file leaves 24 extra, so it is treated as
			// double and the date goes at 40 + 48 = 88. Writing at that offset overwrites an
			// existing footer rather than adding a second one.
			if ((gtx.length() - (40L + (cols * rows * 4L))) >= (cols * rows * 4L)) {
				System.out.println("[" + gtx.getAbsolutePath() + "] probably is a double-binary GTX");
				raf.seek(40L + (cols * rows * 8L));
			} else {
				raf.seek(40L + (cols * rows * 4L));
			}
			// The yyyyMMdd digits are stored as one big-endian int; text that does not parse as an
			// int lands in the catch, and nothing is written.
			raf.writeInt(Integer.parseInt(releasedDate));
			raf.close();
		} catch (Exception e1) {
			System.err.println("[TransgridGTX_AddFooter].appendRD Unable to add released date [" + releasedDate
					+ "] to [" + gtx.getAbsolutePath() + "]");
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e2) {
					System.err.println("[ignore] Unable to close [" + gtx.getAbsolutePath() + "]");
				}
			}
		}

	}

	private static void file_AddReleasedDate(File gtx) {
		String name = gtx.getName().toLowerCase();
		if (!name.endsWith(".gtx")) {
			System.out.println("[ignore] File is not a GTX [" + gtx.getAbsolutePath() + "]");
			return;
		}

		// The .met sits in the grid's own folder and takes that folder's name, so a grid in folder
		// abc is paired with abc/abc.met.
		String csName = gtx.getParentFile().getName();
		File met = new File(
				gtx.getParentFile() + System.getProperty("file.separator") + csName + ".met");
		// The .met file is read only when its path differs from the last one loaded; without a
		// .met file no footer is written. The dates and errorMet are static, so files that follow
		// reuse them.
		if (!met.exists()) {
			nameMet = "";
			errorMet = true;
		} else if (!met.getAbsolutePath().equals(nameMet)) {
			// load the releasedDate
			nameMet = met.getAbsolutePath();
			Properties properties = new Properties();
			InputStream in = null;
			String date = null;
			try {
				in = new FileInputStream(met.getAbsolutePath());
				properties.load(in);

				releasedDate_tidal = properties.getProperty("tidal.released_date");
				releasedDate_tss = properties.getProperty("tss.released_date");

				date = releasedDate_tidal;
				// Each property is read as MM/dd/yyyy and rewritten as yyyyMMdd; a missing
				// property gives null, and the parse then fails into the catch.
				releasedDate_tidal = releasedDateFormat.format(new SimpleDateFormat("MM/dd/yyyy").parse(date));

				date = releasedDate_tss;
				releasedDate_tss = releasedDateFormat.format(new SimpleDateFormat("MM/dd/yyyy").parse(date));

				// The flag is cleared only after both dates parse, so a .met that fails partway
				// still blocks writing.
				errorMet = false;
			} catch (Exception e) {
				System.err.println("[TransgridGTX_AddFooter].[file_AddReleasedDate] Unable to load releasedDate from MET file ["
						+ met.getAbsolutePath() + "]");
				errorMet = true;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e1) {
						System.err.println("[ignore] Unable to close [" + met.getAbsolutePath() + "]");
					}
				}
			}
		}

		// Only tss.gtx and the six tidal datum names get a date; any other .gtx is skipped without
		// a message.
		if (name.equalsIgnoreCase("tss.gtx")) {
			if (!errorMet) {
				appendRD(gtx, releasedDate_tss);
			}
		} else if (name.equalsIgnoreCase("mllw.gtx") || name.equalsIgnoreCase("mlw.gtx")
				|| name.equalsIgnoreCase("mtl.gtx") || name.equalsIgnoreCase("dtl.gtx")
				|| name.equalsIgnoreCase("mhw.gtx") || name.equalsIgnoreCase("mhhw.gtx")) {
			if (!errorMet) {
				appendRD(gtx, releasedDate_tidal);
			}
		}
	}
}
