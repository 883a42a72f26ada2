/*
 * Works out where the VDatum install lives when the class loads, using the working directory or
 * the location of the running code, then reads vdatum.inf there for the grid path, record limit,
 * block size and e-mail temp path. Defaults stand in for any key that is missing, blank or not a
 * number. Static helpers then format numbers while passing NODATA sentinels through as integers,
 * and convert path separators. They also load the GEOID model names from core/geoid.inf on first
 * use to pick a readable model file, and read the server location from addition.inf on each call.
 */
package gov.priretec.vdatum;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Properties;

/**
 * Some registered constants used in VDatum.
 * 
 */
public final class Registry extends SecurityManager
{
    /**
     * Platform path separator, used to build and search every path here and compared in
     * makeOSIString and isWindows.
     */
    private static final String FILESEP = System.getProperty("file.separator");

    /** the home path of VDatum */
    public static String VDATUM_JARPATH;

    /** the path where grid files are located at */
    public static final String VDATUM_GRIDPATH;

    /** the maximum record were considered as an interval computation */
    public static final int VDATUM_MAXREC;

    /** the block size applied when reading a grid file */
    public static final int VDATUM_GRIDBLOCKSIZE;

    /** the path where e-mail transform requests are temporarily stored at */
    public static final String VDATUM_EMAILTEMPFILEPATH;

    /** the name of vendor of this software */
    public static final String VENDOR = "NOAA's Vertical Datum Transformation";

    /** the version of this vdatumconsole */
    private static final String VCONSOLE_VERSION = "1";
    /** the version of the grid data */
    private static String VDATUM_VERSION;
       
    /** This is a cached list of GEOID model names collected by reading geoid.inf */
    static String[] GEOID_MODELS; 
    
    /** a flag implied the GEOID_MODELS is loaded or not */
    private static boolean geoidIsLoaded;

    public static final int INTDEG = 1000000;
    
    static {      
        ////////////////////////////////////////////////////////////////////////////////
        // code for loading grid pathes from vdatum.inf file
        ////////////////////////////////////////////////////////////////////////////////
        // find path to vdatum installation
        
        String jarPath = System.getProperty("user.dir");
        // A VDatum.jar in the working directory means the jar was started from there. When
        // "vdatum/dist" is not found, lastIndexOf gives -1, which the idx <= 1 test also catches,
        // so the working directory is used as is. Otherwise everything before "vdatum/dist", plus
        // a separator and "grids", becomes the install path.
        if(new File(jarPath + FILESEP + "VDatum.jar").exists()) { // run from local VDatum.jar file
            int idx = jarPath.lastIndexOf("vdatum" + FILESEP + "dist");
            if(idx <= 1) {
                VDATUM_JARPATH = jarPath;
            } else {
                VDATUM_JARPATH = jarPath.substring(0, idx) + FILESEP + "grids";
            } 
        } else {
            // Location of the jar or class directory this class came from. toURI decodes escapes
            // such as %20; if that fails, getFile keeps the raw URL path as a fallback.
            URL url = Registry.class.getProtectionDomain().getCodeSource().getLocation();
            File codeFile;
            try {
                codeFile = new File(url.toURI());
            } catch (Exception ex) {
                codeFile = new File(url.getFile());
            }
            String path = codeFile.getAbsolutePath();

            // Running from a vdatumconsole build/classes directory: the install path is everything
            // before "vdatumconsole", so the directory that holds the source tree.
            if(path.endsWith("build" + FILESEP + "classes")
                    && path.lastIndexOf("vdatumconsole" + FILESEP + "build" + FILESEP + "classes") >= 0) { //<- that means we are running from source file
                VDATUM_JARPATH = path.substring(0, path.lastIndexOf("vdatumconsole" + FILESEP + "build" + FILESEP + "classes"));
            } else {                         
                // Starts from the directory holding the jar. For example,
                // "/home/u/vdatumconsole/dist/lib" loses "/lib" to give
                // "/home/u/vdatumconsole/dist". "vdatumconsole/dist" is then found at 8, and
                // substring(0, 7) plus "/grids" gives "/home/u/grids".
                path = codeFile.getParent();
                
                // Cuts at the last occurrence of separator plus "lib", wherever it appears in the
                // path.
                int idx = path.lastIndexOf(FILESEP + "lib"); // strip a trailing lib directory
                if(idx > 1) {
                    path = path.substring(0, idx);
                }
                
                idx = path.lastIndexOf("vdatumconsole" + FILESEP + "dist"); // file path
                if(idx > 1) {
                    // idx - 1 also drops the separator before "vdatumconsole", so the result is a
                    // "grids" directory beside it.
                    path = path.substring(0, idx - 1) + FILESEP + "grids"; // change it to next to vdatum.jar path
                }
                
                idx = path.lastIndexOf("vdatum" + FILESEP + "dist"); // file path
                if(idx > 1) {
                    path = path.substring(0, idx) + FILESEP + "grids"; // change it to next to vdatum.jar path
                }
                
                VDATUM_JARPATH = path;
            }
        }

        // Defaults used for any key vdatum.inf lacks, leaves blank or, for the two numbers, gives
        // in a form parseInt rejects.
        String gridPath = VDATUM_JARPATH;
        int maxRec = 1024;
        int blockSize = 512;
        String emailPath = "/tmp/vdatum";
        
        Properties property = new Properties();
        FileInputStream fistream = null;
        String strval = null;

        // If the file cannot be opened or loaded, a message is printed and every default is kept,
        // because no key is read before load succeeds.
        try {
            fistream = new FileInputStream(VDATUM_JARPATH + FILESEP + "vdatum.inf");
            property.load(fistream);
            //-------------------------------------------------------------------
            strval = property.getProperty("grid_path");
            if (strval != null && strval.trim().length() > 0)
                gridPath = strval.trim();
            //-------------------------------------------------------------------
            strval = property.getProperty("max_records");
            // A non-numeric value keeps 1024; zero or negative numbers are accepted as written.
            if (strval != null && strval.trim().length() > 0) {
                try {
                    maxRec = Integer.parseInt(strval.trim());
                } catch (NumberFormatException ex) {
                }
            }
            //-------------------------------------------------------------------
            strval = property.getProperty("grid_blocksize");
            if (strval != null && strval.trim().length() > 0) {
                try {
                    blockSize = Integer.parseInt(strval.trim());
                } catch (NumberFormatException ex) {
                }
            }
            
            //-------------------------------------------------------------------
            strval = property.getProperty("emailTempFile_path");
            if (strval != null && strval.trim().length() > 0)
                emailPath = strval.trim();

        } catch (Exception ex) {
            System.out.println("Failed to load vdatum.inf");
        } finally {
            if (fistream != null) {
                try {
                    fistream.close();
                } catch (Exception ex) {
                }
            }
        }

        // The static finals are assigned once, after the try block, so that definite assignment
        // holds whatever path the try takes; assigning them inside it would not compile.
        VDATUM_GRIDPATH = gridPath;
        VDATUM_MAXREC = maxRec;
        VDATUM_GRIDBLOCKSIZE = blockSize; 
        VDATUM_EMAILTEMPFILEPATH = emailPath;
        
        ////////////////////////////////////////////////////////////////////////////////
        // list of GEOID model names collected by reading geoid.inf
        GEOID_MODELS = new String[0];
        // Starting with an empty array and the flag cleared makes the first GEOID lookup read
        // geoid.inf, and keeps length checks valid before that.
        geoidIsLoaded = false;
    }

    /**
     * Stored as given; getVersion prints "null" in its place until this is called.
     */
    public static void setVersion(String version) {
        VDATUM_VERSION = version;
    }

    /** return version name */
    public static String getVersion() {
        // For example, setVersion("4.1") makes this return "v4.1.1".
        return "v" + VDATUM_VERSION + "." + VCONSOLE_VERSION;
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private Registry() {
    }

    /**
     * Starts at 0 and is stored by setMode without any range check.
     */
    private static int VDATUM_MODE = 0;

    /** set flag for applying a coordinate format convertion or not */
    public static void setMode(int mode) {
        VDATUM_MODE = mode;
    }

    /** return flag for applying a coordinate format convertion or not */
    public static int getMode() {
        return VDATUM_MODE;
    }

    //____________________________________________________________________________________

    public static String distanceFormat(double value) {
        // A sentinel such as -999999.5 truncates to -999999 and is returned as that integer
        // string. Other values get five decimals, so 0.5 becomes "0.50000", using the default
        // locale's decimal symbol.
        if (isNODATA(value))
            return String.valueOf(evalNODATA(value));

        return new DecimalFormat("#0.00000").format(value);
    }
    
    /**
     * Same sentinel handling as above, but with three decimals.
     */
    public static String distanceFormat3digits(double value) {
        if (isNODATA(value))
            return String.valueOf(evalNODATA(value));

        return new DecimalFormat("#0.000").format(value);
    }

    /**
     * Caller supplies the DecimalFormat pattern; a sentinel is still returned as its integer.
     */
    public static String distanceFormat(double value, String pattern) {
        if (isNODATA(value))
            return String.valueOf(evalNODATA(value));

        return new DecimalFormat(pattern).format(value);
    }

    /**
     * Decimal count comes from the sample's scale after trailing zeros are stripped, with at least
     * one. For example, 0.0250 gives scale 3 and "#0.000", while 100 strips to 1E+2 with scale -2
     * and still gets one decimal. NODATA values are formatted like any other number here.
     */
    public static String distanceFormat(double value, double sample) {
        int digits = Math.max(1, BigDecimal.valueOf(sample).stripTrailingZeros().scale());
        String pat = "#0.";
        for (int j = 0; j < digits; j++) {
            pat += "0";
        }
        return new DecimalFormat(pat).format(value);
    }

    public static String distanceFormat(String value) {
        // Keeps as many decimals as the text had: "12.340" gives bound 3, pattern "#0.000" and
        // "12.340", while "12" gives "#0". Blank or unparsable input returns null.
        if (value != null && value.trim().length() > 0) {
            try {
                double val = Double.parseDouble(value.trim());

                if (isNODATA(val)) {
                    return String.valueOf(evalNODATA(val));
                }

                String pat = value.indexOf(".") < 0 ? "#0" : "#0.";
                int bound = value.indexOf(".") < 0 ? 0 : value.length() - value.indexOf(".") - 1;
                for (int i = 0; i < bound; i++) {
                    pat += "0";
                }
                return distanceFormat(val, pat);

            } catch (NumberFormatException ex) {
            } 
        }

        return null;
    }

    //____________________________________________________________________________________
    public static String angularFormat(double value) {
        // Ten decimals of a degree, as the comment below explains.
        if (isNODATA(value))
            return String.valueOf(evalNODATA(value));

        // suitable for showing degrees down to mm accuracy
        return new DecimalFormat("#0.0000000000").format(value);
    }

    public static String angularFormat(double value, String pattern) {
        if (isNODATA(value))
            return String.valueOf(evalNODATA(value));

        return new DecimalFormat(pattern).format(value);
    }

    /**
     * Same digit rule as the sample-based distanceFormat, but a sentinel is returned as its
     * integer first.
     */
    public static String angularFormat(double value, double sample) {
        if (isNODATA(value))
            return String.valueOf(evalNODATA(value));

        int digits = Math.max(1, BigDecimal.valueOf(sample).stripTrailingZeros().scale());
        String pat = "#0.";
        for (int j = 0; j < digits; j++) {
            pat += "0";
        }
        return new DecimalFormat(pat).format(value);
    }

    /**
     * Mirrors the string distanceFormat: the input's own decimal count sets the pattern, and null
     * comes back for blank or unparsable text.
     */
    public static String angularFormat(String value) {
        if (value != null && value.trim().length() > 0) {
            try {
                double val = Double.parseDouble(value.trim());

                if (isNODATA(val)) {
                    return String.valueOf(evalNODATA(val));  
                }

                String pat = value.indexOf(".") < 0 ? "#0" : "#0.";
                int bound = value.indexOf(".") < 0 ? 0 : value.length() - value.indexOf(".") - 1;
                for (int i = 0; i < bound; i++) {
                    pat += "0";
                }
                return angularFormat(val, pat);

            } catch (NumberFormatException ex) {
            } 
        }

        return null;
    }

    //____________________________________________________________________________________
    public static String scaleFactorFormat(double value) {
        // Eight decimals, with no sentinel check; the String overload below does that check first.
        return new DecimalFormat("#0.00000000").format(value);
    }

    /**
     * A sentinel comes back as its integer, and blank or unparsable text gives null.
     */
    public static String scaleFactorFormat(String value) {
        if (value != null && value.trim().length() > 0) {
            try {
                double val = Double.parseDouble(value.trim());

                if (isNODATA(val)) {
                    return String.valueOf(evalNODATA(val));
                }
                
               return scaleFactorFormat(val);
            } catch (NumberFormatException ex) {
            } 
        }

        return null;
    }

    //____________________________________________________________________________________

    // NO_DATA for whole brush
    public static final int NODATA = -999999;

    // NO_DATA for single point
    public static final int NODATA4 = -9999;

    // NO_DATA for special right area far away from land
    public static final int NODATA5 = -99999;

    /**
     * The cast truncates toward zero. So -999999.7 matches NODATA, -1000000.3 matches NODATA - 1,
     * and anything in (-10000, -9999] matches NODATA4.
     */
    public static boolean isNODATA(double value) {
        if ((int) (value) == NODATA || (int) (value) == NODATA - 1
                || (int) (value) == NODATA4 || (int) (value) == NODATA5)
            return true;

        return false;
    }

    /**
     * Anything that is not NODATA4 or NODATA5, including NODATA - 1, maps to NODATA. So the result
     * only carries meaning after isNODATA has returned true.
     */
    public static int evalNODATA(double value) {
        if ((int) value == NODATA4)
            return NODATA4;
        else if ((int) value == NODATA5)
            return NODATA5;
        return NODATA;
    }

    // ____________________________________________________________________________________

    public static String makeOSIString(String filepath) {

        // A name with no separator is returned as is. Only one separator kind is rewritten, chosen
        // by the first branch that matches.
        if (filepath.indexOf("\\") < 0 && filepath.indexOf("/") < 0)
            return filepath;

        if (filepath.indexOf("\\") >= 0 && !FILESEP.equalsIgnoreCase("\\"))
            return filepath.replace("\\", FILESEP);
        else if (filepath.indexOf("/") >= 0 && !FILESEP.equalsIgnoreCase("/"))
            return filepath.replace("/", FILESEP);
        else
            return filepath;
    }

    /**
     * True when the path holds a backslash, or when the platform separator is a backslash,
     * whatever the path contains.
     */
    public static boolean isWindows(String filepath) {

        if (filepath.indexOf("\\") >= 0 || FILESEP.equalsIgnoreCase("\\"))
            return true;

        return false;
    }

    /** Read geoid.inf and cache list of model names in memory for later access. */
    private static final void loadGEOID_MODELS() {
        // retrieve list of GEOID models.
        Properties property = new Properties();
        // geoid.inf is read from the core folder under the grid path taken from vdatum.inf.
        String filename = makeOSIString(VDATUM_GRIDPATH + FILESEP + "core"
                + FILESEP + "geoid.inf");
        final String msg = "Failed to load geoid.inf file [" + filename + "]";
        try {
            FileInputStream fi = new FileInputStream(filename);
            try {
                property.load(fi);
            } finally {
                fi.close();
            }
        } catch (Exception ex) {
            // On failure the error is reported through VDatumMessage, and GEOID_MODELS keeps its
            // earlier value, which is empty before the first load.
            VDatumMessage.show(ex, msg);
            property = null;
        }

        if (property != null) {
            // Entries are split on commas without trimming, so a space after a comma stays part of
            // the next name.
            GEOID_MODELS = property.getProperty("geoid_models").split(",");
        }
        
        // Set even after a failed read, so later calls do not try geoid.inf again.
        geoidIsLoaded = true;
    }

    public static String[] getGEOIDList() {
        if(!geoidIsLoaded) {
            loadGEOID_MODELS();  
        }
        
        // The cache is copied, so changing the returned array leaves GEOID_MODELS as it was.
        String[] modelNames = new String[GEOID_MODELS.length];
        System.arraycopy(GEOID_MODELS, 0, modelNames, 0, GEOID_MODELS.length);
        return modelNames;
    }
    
    /** return the name of local default GEOID model */
    public static String getGeoidModel(String name) {
        if(!geoidIsLoaded) {
            loadGEOID_MODELS();  
        }
        
        // An empty list, such as one left by a failed read, stops the lookup before any file test.
        if(GEOID_MODELS.length <= 0) {
            throw new IllegalArgumentException("Unable to find any GEOID model. Please download from VDatum website.");
        }

        // Given a name, the match ignores case and also needs a readable file core/<name in lower
        // case>, so an entry listed but not installed is skipped. A null or blank name takes the
        // first readable entry in list order. The name is returned in lower case, and an exception
        // is thrown when nothing qualifies.
        if (name != null && name.trim().length() > 0) {
            String trimmedName = name.trim();
            for (int i = 0; i < GEOID_MODELS.length; i++) {
                if (trimmedName.equalsIgnoreCase(GEOID_MODELS[i])) {
                    File testf2 = new File(makeOSIString(VDATUM_GRIDPATH
                            + FILESEP + "core" + FILESEP
                            + GEOID_MODELS[i].toLowerCase()));
                    if (!testf2.exists() || !testf2.canRead()) // no such file
                    {
                        continue;
                    } else {
                        return GEOID_MODELS[i].toLowerCase();
                    }
                }
            }
        } else { // return the first useable
            for (int i = 0; i < GEOID_MODELS.length; i++) {
                File testf2 = new File(makeOSIString(VDATUM_GRIDPATH
                        + FILESEP + "core" + FILESEP
                        + GEOID_MODELS[i].toLowerCase()));
                if (!testf2.exists() || !testf2.canRead()) // no such file
                {
                    continue;
                } else {
                    return GEOID_MODELS[i].toLowerCase();
                }
            }
        }

        throw new IllegalArgumentException("Unable to find GEOID model [" + name
                + "] at [" + VDATUM_GRIDPATH + FILESEP
                + "core"
                + FILESEP + "] Please download one from the VDatum website.");
    }
    
    /**
     * Same search as getGeoidModel, but returns the position in GEOID_MODELS, which is also the
     * position in the array getGEOIDList returns.
     */
    public static int getGeoidModelIndex(String name) {
        if(!geoidIsLoaded) {
            loadGEOID_MODELS();  
        }
        
        if(GEOID_MODELS.length <= 0) {
            throw new IllegalArgumentException("Unable to find any GEOID model. Please download from VDatum website.");
        }

        if (name != null && name.trim().length() > 0) {
            String trimmedName = name.trim();
            for (int i = 0; i < GEOID_MODELS.length; i++) {
                if (trimmedName.equalsIgnoreCase(GEOID_MODELS[i])) {
                    File testf2 = new File(makeOSIString(VDATUM_GRIDPATH
                            + FILESEP + "core" + FILESEP
                            + GEOID_MODELS[i].toLowerCase()));
                    if (!testf2.exists() || !testf2.canRead()) // no such file
                    {
                        continue;
                    } else {
                        return i;
                    }
                }
            }
        } else { // return the first useable
            for (int i = 0; i < GEOID_MODELS.length; i++) {
                File testf2 = new File(makeOSIString(VDATUM_GRIDPATH
                        + FILESEP + "core" + FILESEP
                        + GEOID_MODELS[i].toLowerCase()));
                if (!testf2.exists() || !testf2.canRead()) // no such file
                {
                    continue;
                } else {
                    return i;
                }
            }
        }

        throw new IllegalArgumentException("Unable to find GEOID model [" + name
                + "] at [" + VDATUM_GRIDPATH + FILESEP
                + "core" + FILESEP + "] Please download one from the VDatum website.");
    }

     /**
     * Gets the information specified for the server location. If the
     * information could not be found a default value is returned.
     * 
     * @return The specified location of the server.
     */
    public static String getServerLocationInfo()
    {
        // addition.inf under the grid path is read again on every call, with no caching.
        Properties property = new Properties();
        FileInputStream fi = null;

        // "NA" is returned when addition.inf cannot be read or has no Location key.
        final String defaultLocation = "NA";
        String location = defaultLocation;

        String filename = makeOSIString(VDATUM_GRIDPATH + FILESEP +
                                        "addition.inf");
        try
        {
            fi = new FileInputStream(filename);
            property.load(fi);
            fi.close();
        }
        catch (Exception ex)
        {
            // Any failure to open or load leaves the result at the "NA" default.
            property = null;
        }
        finally
        {
            if (fi != null)
            {
                try
                {
                    fi.close();
                }
                catch (Exception ex)
                {
                }
            }
        }

        if (property != null)
        {
            // A file without a Location key also gives the default.
            location = property.getProperty("Location", defaultLocation);
        } 

        return location;
    }
}
