package gov.priretec.vdatum;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Properties;

/**
 * This Registry class contains VDatum flag/global variables 
 */

public final class Registry extends SecurityManager {

	private static final String FILESEP = System.getProperty("file.separator");
	
	/**
	 * Path where VDatum.jar resides
	 */
	public static String VDATUM_JARPATH = null;
	public static final String VDATUM_GRIDPATH;

	/**
	 * Maximum amount of reading records
	 */
	public static final int VDATUM_MAXREC;
	public static final int VDATUM_GRIDBLOCKSIZE;
	/**
	 * This path is used to store temporary file for VDatum e-mail
	 */
	public static final String VDATUM_EMAILTEMPFILEPATH;
	
	static {
		// VDATUM_JARPATH must be set before vdatum.inf is read below, because the path to that
		// file is built from it.
		String jarpath = System.getProperty("user.dir");
		if (new File(jarpath + FILESEP + "VDatum.jar").exists()) {
			// jarpath is where VDatum.jar is at
			// 	..path-to-grid-file/vdatum/dist
			int loc = jarpath.lastIndexOf("vdatum"+ FILESEP + "dist");
			// Only a match after the first character is used, so the path is left as is when the
			// marker is absent.
			if (loc > 1) { // path-to-grid-file/grids
				// Keeps everything before "vdatum", e.g. "/opt/vdatum/dist" gives "/opt/" +
				// FILESEP + "grids".
				jarpath = jarpath.substring(0, loc) + FILESEP + "grids";
			}
			VDATUM_JARPATH = jarpath;
		} else {
			// otherwise derive the path from the location of this class
			URL location = Registry.class.getProtectionDomain().getCodeSource().getLocation();
			File file = new File(location.getFile());
			jarpath = file.getAbsolutePath();
			String suffix = "vdatumconsole" + FILESEP + "build" + FILESEP + "classes";
			
			// When run from compiled classes, the path is cut back to the folder that holds
			// "vdatumconsole".
			if (jarpath.endsWith("build" + FILESEP + "classes")) { 
				// running from the vdatumconsole build classes
				jarpath = jarpath.substring(0, jarpath.lastIndexOf(suffix));
			} else {
				// .../vdatum/dist/lib/vdatumconsole.jar
				jarpath = file.getParent();
				// The three checks run in order on the same string. The "lib" folder is dropped
				// first, so the dist checks see the folder above it.
				int loc = jarpath.lastIndexOf(FILESEP + "lib");
				if (loc > 1) {
					jarpath = jarpath.substring(0, loc);
				}
				loc = jarpath.lastIndexOf("vdatumconsole" + FILESEP + "dist");
				if (loc > 1) {
					// Unlike the "vdatum" case, loc-1 also drops the separator before
					// "vdatumconsole".
					jarpath = jarpath.substring(0, loc-1) + FILESEP + "grids";
				}
				loc = jarpath.lastIndexOf("vdatum" + FILESEP + "dist");
				if (loc > 1) {
					jarpath = jarpath.substring(0, loc) + FILESEP + "grids";
				}
			}
			
			VDATUM_JARPATH = jarpath;
		}
		System.out.println("A-: VDATUM_JARPATH is: " + VDATUM_JARPATH);
		
		// default
		String g_path = VDATUM_JARPATH; // default: same as VDATUM_JARPATH
		// These defaults stay in force when vdatum.inf is missing, or when a key is blank or not a
		// number.
		int g_max_records = 1024;
		int g_block_size = 512;
		String g_email = "/tmp/vdatum";
		
		// retrieve grid path from inf file
		Properties p = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(VDATUM_JARPATH + FILESEP + "vdatum.inf");
			p.load(fis);
			String str = p.getProperty("grid_path");
			if (str != null && str.trim().length() > 0) {
				g_path = str.trim();
			}
			str = p.getProperty("max_records");
			if (str != null && str.trim().length() > 0) {
				try {
					g_max_records = Integer.parseInt(str.trim());
				} catch (NumberFormatException e) { }
			}
			str = p.getProperty("grid_blocksize");
			if (str != null && str.trim().length() > 0) {
				try {
					g_block_size = Integer.parseInt(str.trim());
				} catch (NumberFormatException e) { }
			}
			str = p.getProperty("emailTempFile_path");
			if (str != null && str.trim().length() > 0) {
				g_email = str.trim();
			}
		} catch (Exception e) {
			// Any failure to read the file only prints a note, and the defaults are used.
			System.out.println("Failed to load vdatum.inf");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) { }
			}
		}

		// The final fields are assigned once, outside the try, so each gets exactly one value
		// whatever happened above.
		VDATUM_GRIDPATH = g_path;
		VDATUM_MAXREC = g_max_records;
		VDATUM_GRIDBLOCKSIZE = g_block_size;
		VDATUM_EMAILTEMPFILEPATH = g_email;
	}

	
	/**
	 * Console vendor name
	 */
	public static final String VENDOR = "NOAA's Vertical Datum Transformation";
	private static final String VCONSOLE_VERSION = "6.1";
	private static String VDATUM_VERSION = null;

	
	/**
	 * Assign VDatum version
	 * @param v
	 */
	public static void setVersion (String v) {
		VDATUM_VERSION = v;
	}
	
	/**
	 * Get VDatum version
	 */
	public static String getVersion() {
		return "v" + VDATUM_VERSION + "." + VCONSOLE_VERSION;
	}
	
	/**
	 * Private constructor to prevent instantiation
	 */
	private Registry() { }

	
	
	/**
	 * List of geoid model files
	 */
	static String[] GEOID_MODELS = new String[0];
	
	private static boolean geoidIsLoaded = false;
	
	/**
	 * Reads the comma-separated model names from core/geoid.inf. Names are kept as written, not
	 * trimmed.
	 */
	private static final void loadGEOID_MODELS () {
		Properties p = new Properties();
		String p_file = VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + "geoid.inf";
		p_file = Registry.makeOSIString(p_file);
		try {
			FileInputStream fis = new FileInputStream(p_file);
			p.load(fis);
			fis.close();
		} catch (Exception e) {
			VDatumMessage.show(e, "Failed to load geoid.inf file [" + p_file + "]");
			p = null;
		}
		
		if (p != null) {
			String l_geoid = p.getProperty("geoid_models");
			GEOID_MODELS = l_geoid.split(",");
		}
		
		// The list is marked loaded even after a failure. Later calls do not retry; they find an
		// empty list and throw.
		geoidIsLoaded = true;		
	}
	
	public static String[] getGEOIDList() {
		if (!geoidIsLoaded) {
			loadGEOID_MODELS();
		}
		// Returns a copy, so callers cannot change the shared list.
		String[] geois = new String[GEOID_MODELS.length];
		System.arraycopy(GEOID_MODELS, 0, geois, 0, GEOID_MODELS.length);
		return geois;
	}
	
	public static String getGeoidModel(String geoid_name) {
		if (!geoidIsLoaded) {
			loadGEOID_MODELS();
		}
		
		if (GEOID_MODELS.length <= 0) throw new IllegalArgumentException("Unable to find any GEOID model. Please download from VDatum website.");
		
		String req_geoid = geoid_name;
		// A null or blank name selects the first listed model whose file exists and is readable.
		if (req_geoid == null || req_geoid.trim().length() <= 0) {
			// if geoid is empty, find first existing geoid
			for (int i = 0; i < GEOID_MODELS.length; i++) {
				File gf = new File (makeOSIString(VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + GEOID_MODELS[i].toLowerCase()));
				if (gf.exists() && gf.canRead()) {
					return GEOID_MODELS[i].toLowerCase();
				}
			}
		} else {
			req_geoid = req_geoid.trim();
			// try match geoid
			for (int i = 0; i < GEOID_MODELS.length; i++) {
				// Names match without regard to case. The lower-cased name is returned, the same
				// form used for the file name.
				if (req_geoid.equalsIgnoreCase(GEOID_MODELS[i])) {
					File f = new File (makeOSIString(VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + GEOID_MODELS[i].toLowerCase()));
					if (f.exists() && f.canRead()) {
						return GEOID_MODELS[i].toLowerCase();
					}
				}
			}
		}
		
		// Also reached when the name matches but its file is missing or unreadable.
		throw new IllegalArgumentException("Unable to find GEOID model [" + geoid_name + "] at [" + VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + "] Please download one from the VDatum website.");
	}
	
	/**
	 * Same lookup as getGeoidModel, but returns the position in GEOID_MODELS.
	 */
	public static int getGeoidModelIndex(String geoid_name) {
		if (!geoidIsLoaded) {
			loadGEOID_MODELS();
		}
		
		if (GEOID_MODELS.length <= 0) throw new IllegalArgumentException("Unable to find any GEOID model. Please download from VDatum website.");
		
		String req_geoid = geoid_name;
		if (req_geoid == null || req_geoid.trim().length() <= 0) {
			// if geoid is empty, find first existing geoid
			for (int i = 0; i < GEOID_MODELS.length; i++) {
				File gf = new File (makeOSIString(VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + GEOID_MODELS[i].toLowerCase()));
				if (gf.exists() && gf.canRead()) {
					return i;
				}
			}
		} else {
			req_geoid = req_geoid.trim();
			// try match geoid
			for (int i = 0; i < GEOID_MODELS.length; i++) {
				if (req_geoid.equalsIgnoreCase(GEOID_MODELS[i])) {
					File f = new File (makeOSIString(VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + GEOID_MODELS[i].toLowerCase()));
					if (f.exists() && f.canRead()) {
						return i;
					}
				}
			}
		}
		
		throw new IllegalArgumentException("Unable to find GEOID model [" + geoid_name + "] at [" + VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + "] Please download one from the VDatum website.");
	}

	
	
	
	/**
	 * Run-time mode; 1 shows messages in dialogs, above 1 is verbose
	 */
	private static int VDATUM_MODE = 0;
	
	/**
	 * This method assigns the output mode.
	 * Default-set as 0
	 * @param modeFlag
	 */
	public static void setMode (int modeFlag) {
		VDATUM_MODE = modeFlag;
	}

	/**
	 * Current run-time mode
	 */
	public static int getMode() {
		return VDATUM_MODE;
	}
	
	/**
	 * Default distance format is length at meters with 4 digits
	 * @param value
	 */
	public static String distanceFormat(double value) {
		// The int cast truncates, so any value above -1000000 and up to -999999 counts as NODATA.
		if ((int)value == NODATA) return String.valueOf(NODATA);
		
		return new DecimalFormat("#0.0000").format(value);
	}

	/**
	 * User customized meters format
	 * @param value
	 * @param pattern
	 */
	public static String distanceFormat(double value, String pattern) {
		if ((int)value == NODATA) return String.valueOf(NODATA);
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(value);
	}
	
	/**
	 * User customized meters format, with as many decimals as the given distance
	 * @param value
	 * @param distance
	 */
	public static String distanceFormat(double value, double distance) {
		// Uses as many decimals as the text of distance has, e.g. 0.001 gives "#0.000".
		String[] digitStr = Double.valueOf(distance).toString().split("\\.");
		String pattern = "#0.";
		for (int i = 0; i < digitStr[1].length(); i++) {
			pattern += "0";
		}
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(value);
	}
	
	/**
	 * User customized meters format, keeping the decimals of the given text
	 * @param distance
	 */
	public static String distanceFormat(String distance) {
		if (distance == null || distance.trim().length() <= 0) return null;
		try {
			double d = Double.parseDouble(distance.trim());
			if (isNODATA(d)) return String.valueOf(NODATA);
			String pattern = distance.indexOf(".") < 0 ? "#0" : "#0.";
			// Counts the characters after the first '.', so trailing zeros are kept, e.g. "12.340"
			// gives "#0.000".
			int gap = distance.indexOf(".") < 0 ? 0 : distance.length() - distance.indexOf(".") - 1;
			for (int i=0; i<gap; i++) {
				pattern += "0";
			}
			return distanceFormat(d, pattern);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Default angular format is degree format with 7 digits
	 * @param value
	 */
	public static String angularFormat(double value) {
		if ((int)value == NODATA) return String.valueOf(NODATA);
		return new DecimalFormat("#0.0000000").format(value);
	}
	
	/**
	 * User customized degree format
	 * @param value
	 * @param pattern
	 */
	public static String angularFormat(double value, String pattern) {
		if ((int)value == NODATA) return String.valueOf(NODATA);
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(value);
	}
	
	/**
	 * User customized degree format, with as many decimals as the given angular
	 * @param value
	 * @param angular
	 */
	public static String angularFormat(double value, double angular) {
		if ((int)value == NODATA) return String.valueOf(NODATA);
		String[] digitStr = Double.valueOf(angular).toString().split("\\.");
		String pattern = "#0.";
		for (int i = 0; i < digitStr[1].length(); i++) {
			pattern += "0";
		}
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(value);
	}
	
	/**
	 * User customized degree format, keeping the decimals of the given text
	 * @param angular
	 */
	public static String angularFormat(String angular) {
		if (angular == null || angular.trim().length() <= 0) return null;
		try {
			double a = Double.parseDouble(angular.trim());
			if (isNODATA(a)) return String.valueOf(NODATA);
			String pattern = angular.indexOf(".") < 0 ? "#0" : "#0.";
			// Same decimal counting as distanceFormat(String), e.g. "-76.5000000" keeps 7
			// decimals.
			int gap = angular.indexOf(".") < 0 ? 0 : angular.length() - angular.indexOf(".") - 1;
			for (int i=0; i<gap; i++) {
				pattern += "0";
			}
			return angularFormat(a, pattern);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	/**
	 * Scale factor format with 8 digits
	 * @param value
	 */
	public static String scaleFactorFormat(double value) {
		return new DecimalFormat("#0.00000000").format(value);
	}

	public static String scaleFactorFormat(String scale) {
		if (scale == null || scale.trim().length() <= 0) return null;
		try {
			double s = Double.parseDouble(scale.trim());
			if (isNODATA(s)) return String.valueOf(NODATA);
			return Registry.scaleFactorFormat(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	

	
	/**
	 * default no data value in transformation
	 */
	public static final int NODATA = -999999;
	
	/**
	 * Assign decimal-degree multiplicator
	 */
	public static final int INTDEG = 1000000;
	
	
	
	public static boolean isNODATA(double v) {
		// With truncation, values above -1000000 and up to -999998 are treated as no data.
		if ((int) v == NODATA || (int) v == -999998) {
			// -999998 is also treated as no data
			return true;
		}
		return false;
	}

	
	public static String makeOSIString(String s) {
		// Only one kind of separator is converted to the platform one, e.g. on Unix "core\g.gtx"
		// becomes "core/g.gtx".
		if (s.indexOf("\\") >= 0 || s.indexOf("/") >= 0) {
			if (s.indexOf("\\") >= 0 && !FILESEP.equalsIgnoreCase("\\")) {
				s = s.replace("\\", FILESEP);
			} else if (s.indexOf("/") >= 0 && !FILESEP.equalsIgnoreCase("/")) {
				s = s.replace("/", FILESEP);
			}
		}
		return s;
	}
	
	public static boolean isWindows(String s) {
		// True if the text contains a backslash, even when running on a non-Windows platform.
		if (s.indexOf("\\") >= 0 || FILESEP.equalsIgnoreCase("\\")) {
			return true;
		}
		return false;
	}
}
