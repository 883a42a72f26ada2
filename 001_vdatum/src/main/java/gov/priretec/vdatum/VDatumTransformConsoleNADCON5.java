package gov.priretec.vdatum;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.referencing.igld85.IGLD85;
import gov.priretec.vdatum.referencing.igld85.OHWM_IGLD85;
import gov.priretec.vdatum.transgrid.BoundingBox;
import gov.priretec.vdatum.transgrid.TransgridINF;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;


/**
 * This class defines transform functions that transform from (x, y, z) in 
 * src to (x', y', z') in dst. This class is a set of transformation mapping
 * API.
 */
public final class VDatumTransformConsoleNADCON5 
{
    /**
     * The version of the class for the serialization
     */
    private static final long serialVersionUID = 8289207469440378071L;
    
    /**
     * The platform separator keeps grid paths valid on both Windows and Unix hosts.
     */
    private static final String FILESEP = System.getProperty("file.separator");      
    /**
     * For example, this resolves to "<grid root>/core/vcn" on Unix.
     */
    private static final String VERTCONGRID = Registry.VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + "vcn";
    private static final String TIDALGRID = Registry.VDATUM_GRIDPATH + FILESEP + "tidal_area";
    private static final String CRDGRID = Registry.VDATUM_GRIDPATH + FILESEP + "CRD" + FILESEP + "crd";
    private static String propPath = "/gov/priretec/vdatum/referencing/resources/";
    /** transform dimension (2 or 3) */
    private int dimension;

    /** Source horizontal datum (NAD27, NAD83,...) */
    private Datum srcHorzDatum;
    /** Target horizontal datum (NAD27, NAD83,...) */
    private Datum dstHorzDatum;
    /** Source coordinate system (GEO, SPC, UTM) */
    private String srcCoorSysID;
    /** Target coordinate system (GEO, SPC, UTM) */
    private String dstCoorSysID;
    /** The zone ID of the state plane/utm coordinate system type for the source */
    private String srcZone;
    /** The zone ID of the state plane/utm coordinate system type for the target */
    private String dstZone;
    /** The horizontal Unit of source (FOOT_US, METER...) */
    private Unit srcHorzUnit;
    /** The horizontal Unit of target (FOOT_US, METER...) */
    private Unit dstHorzUnit;
    /** Source vertical Datum (MLW, MHW, NAVD88,...) */
    private Datum srcVertDatum;
    /** Target vertical Datum (MLW, MHW, NAVD88,...) */
    private Datum dstVertDatum;
    /** The source vertical Unit (FOOT_US, METER...) */
    private Unit srcVertUnit;
    /** The target vertical Unit (FOOT_US, METER...) */
    private Unit dstVertUnit;

    /** true if the vertical distance for source is depth (positive down) */
    private boolean isSrcSounding;
    /** true if the vertical distance for target is depth (positive down) */
    private boolean isDstSounding;
    
    private boolean isSEAK;
    private boolean isSEAKNAD83;

    private Datum srcVertPrincipal; // principal datum for the tidal datum, srcVertDatum
    private Datum dstVertPrincipal; // principal datum for the tidal datum, dstVertDatum
    private String dstGeoidModel;
    private String srcGeoidModel;
    private TransgridINF tidalgrids; // tidal transform using transGRID methodology
    private Properties sigmainf; // vdatum_sigma.inf - VDatum's uncertainty file

    private String tidalRegion; // the region for tidal transform
    private String zoneList;
    private String natRegion; //the region where it belongs to

    private Datum dstEGMDatum = null;
    private Datum srcEGMDatum = null;
    private double inEpoch = 0;
    private double outEpoch = 0;
    private String fileType;
    private Datum dstXGEO16bDatum = null;
    private Datum srcXGEO16bDatum = null;    
    private Datum dstXGEO17bDatum = null;
    private Datum srcXGEO17bDatum = null;    
    private Datum dstXGEO18bDatum = null;
    private Datum srcXGEO18bDatum = null;    
    private Datum dstXGEO19bDatum = null;
    private Datum srcXGEO19bDatum = null;    

    // for SEAK area tidal uncertainty, do NOT apply to offshore transform
    private final BoundingBox[] SEAKBB =
    {
    	 new BoundingBox(60.11, 226.29, 58.33, 217.5),	// north Gulf of Alaska
    	 new BoundingBox(58.34, 228.09, 56.56, 219.0),	// south Gulf Alaska
    	 new BoundingBox(56.57, 230.09, 53.61, 221.9)	// southeast Alaska
    };

    // multi-region dataset
    private int vdRegion        = 0;     // for extended regions
    private Datum mainNAD83Datum;
    private double[] uncSrcPts;
    private String uncFileLocation;

    /**
     * Constructor - 
     * with default settings :
     * <ul>
     * <li>NAD83 as source/target HorizontalDatum</li> 
     * <li>Geographic as source/target CoordinateSystemID</li>
     * <li>DEGREE as source/target horizontal Unit</li>
     * <li>no source/target VerticalDatum</li>
     * <li>METER as source/target vertical Unit</li>
     * <li>source/target vertical values taken as soundings (positive down)</li>
     * </ul>
     */
    public VDatumTransformConsoleNADCON5() 
    {
        // initialize all settings to their defaults
        reset();
    }

    /**
     * Reset all settings to the default
     * 
     * @see VDatumTransformConsoleNADCON5()
     */
    private void reset() 
    {
        dimension  = 2;       
        srcCoorSysID = Key.GEO.toString();
        dstCoorSysID = Key.GEO.toString();
        srcHorzDatum = SupportedGeodeticDatum.NAD83;
        dstHorzDatum = SupportedGeodeticDatum.NAD83;
        // Zone "0" is the default for geographic coordinates, which have no state plane or UTM
        // zone.
        srcZone = "0";
        dstZone = "0";
        srcHorzUnit = Unit.DEGREE;
        dstHorzUnit = Unit.DEGREE;
        // With no vertical datum set, isTidalTransform() and the 3-D checks depend on
        // setGeoreferencingInfo() assigning one.
        srcVertDatum = null;
        dstVertDatum = null;
        srcVertUnit = Unit.METER;
        dstVertUnit = Unit.METER;
        // Vertical values default to soundings, positive down, on both sides.
        isSrcSounding = true;
        isDstSounding = true;
        srcVertPrincipal = null;
        dstVertPrincipal = null;
        // Geoid models default to blank rather than null, so the null guards in the EGM checks do
        // not apply to the defaults.
        srcGeoidModel    = "";
        dstGeoidModel    = "";
        isSEAK           = false;
        isSEAKNAD83      = false;
        // The old grids are reset before being dropped, so a reused instance keeps no tidal data
        // from an earlier configuration.
        if (tidalgrids != null)
        {
            tidalgrids.reset();
            tidalgrids = null;
        }
        // Each reset starts with an empty Properties. If the sigma file cannot be read it stays
        // empty, and later lookups return null instead of values from a previous load.
        sigmainf = new Properties();
        InputStream stream = null;
        try 
        {
            // The file is looked up directly under the grid root, built with the same separator as
            // FILESEP.
            stream = new FileInputStream
                (Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") 
                        + "vdatum_sigma.inf");
            sigmainf.load(stream);
        }
        catch (java.io.FileNotFoundException e2) 
        {
            // A missing uncertainty file is reported on standard output only. Construction
            // continues without uncertainty data.
            System.out.println("Unable to load VDatum's uncertainty information at [vdatum_sigma.inf]");
            stream =  null;
        } 
        catch (IOException e2) 
        {
            System.out.println("Unable to load VDatum's uncertainty information at [vdatum_sigma.inf]");
            stream =  null;
        } 
        finally 
        {
            // The stream is closed only if it was opened. A failure during close is ignored, so it
            // cannot hide the outcome of the load.
            if (stream != null) 
            {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }
        // Region strings are blank rather than null after a reset.
        tidalRegion    = "";
        natRegion       = "";
        zoneList = "";
    }

    /**
     * Check whether to use tidal transform
     * @return true if the source or target principal datum is LMSL
     */
    public boolean isTidalTransform () 
    {
        // Identity comparison against the LMSL constant. With the null principals set by reset(),
        // this returns false.
        return (srcVertPrincipal == SupportedVerticalDatum.LMSL || 
                dstVertPrincipal == SupportedVerticalDatum.LMSL);   
    }

    
    /**
     * Return whether the coorSysID is projected coordinate
     * @param isSrc - true if checking the coordinate of the source
     * @return true if the coorSysID is SPC or UTM, otherwise, false
     */
    public boolean isProjectedTransform (boolean isSrc) 
    {
        // A null coordinate system ID counts as not projected. SPC and UTM match regardless of
        // case.
        if (isSrc) {
            return (srcCoorSysID != null && (srcCoorSysID.equalsIgnoreCase(Key.SPC.toString()) ||
                                             srcCoorSysID.equalsIgnoreCase(Key.UTM.toString()))); 
        } else {
            return (dstCoorSysID != null && (dstCoorSysID.equalsIgnoreCase(Key.SPC.toString()) ||
                                             dstCoorSysID.equalsIgnoreCase(Key.UTM.toString())));
        }
    }

    /**
     * Get the name of the tidal area given the index of the tidal area domain
     * 
     * @param index the index of the tidal region
     * @return the name of the tidal area
     * 
     * If index is negative or tidalgrids is not existed, a blank string will be
     * returned
     */
    public String getTidalAreaName (int index) 
    {
        // A negative index, or no tidal grids loaded, yields a blank name rather than an
        // exception.
        if (tidalgrids != null && index >=0) {
            return tidalgrids.getAreaName (index);
        }
        return "";
    }
    
    /**
     * The constructor<br>
     * A transform configuration will be created based on the given transformStr
     * 
     * @param transformStr provides the source and target georeferencing information;
     *      the integer after the last ':' is the region
     */
    public VDatumTransformConsoleNADCON5 (String transformStr) 
    {
        // initialize all settings to their defaults
        reset();

            // The region is the text after the last ':'. With no ':' at all, lastIndexOf gives -1
            // and the whole string is parsed. For "...:3" the region is 3. Text that is not an
            // integer after trimming throws NumberFormatException before any georeferencing is
            // read.
            String regionLine = transformStr.substring(transformStr.lastIndexOf (':') + 1);
            int regid = Integer.valueOf (regionLine.trim()).intValue ();
            // The region is stored before the datum checks below, because every isEllipsoidalDatum
            // call in this constructor passes vdRegion.
            this.setVdRegion (regid);

            // Set the source georeferencing information
            // returns the dimension of the source
            int srcDim = setGeoreferencingInfo (true, transformStr);
             
            // Set the target georeferencing information
            int dstDim = setGeoreferencingInfo (false, transformStr);

            // The working dimension is the smaller of the two sides. A 3-D source with a 2-D
            // target gives 2, so all the 2-D rules apply.
            dimension = (srcDim >= dstDim)? dstDim : srcDim;
            // Anything under 2 dimensions means neither side yielded a usable horizontal system.
            if (dimension < 2)
            {
                    throw new IllegalArgumentException(
                                    "Invalid georeferencing string for setting up a VDatumTransformConsoleNADCON5 ["
                                                    + transformStr + "]");
            }

            // In 2-D there is no height. A change between different horizontal datums is rejected
            // when either side is ellipsoidal, unless either side is NAD83_PACP00 or NAD83_MARP00.
            if (dimension == 2)
            {
                // Both are horizontal (2D) coordinate systems
                // Different horizontal datums with an ellipsoidal one need a height value
                if (srcHorzDatum != dstHorzDatum &&
                     srcHorzDatum != SupportedGeodeticDatum.NAD83_PACP00 &&
                     dstHorzDatum != SupportedGeodeticDatum.NAD83_PACP00 &&
                     srcHorzDatum != SupportedGeodeticDatum.NAD83_MARP00 &&
                     dstHorzDatum != SupportedGeodeticDatum.NAD83_MARP00 &&
                    (DatumIdentifierNADCON5.isEllipsoidalDatum (dstHorzDatum, vdRegion) || 
                     DatumIdentifierNADCON5.isEllipsoidalDatum (srcHorzDatum, vdRegion)))
                {
                        throw new IllegalArgumentException (
                                        "[" + srcHorzDatum.getName () + "] to [" 
                                                + dstHorzDatum.getName () 
                                                + "] transform: missing input height value.");
                }
                
                // Geocentric XYZ always carries three components, so it is refused when the
                // working dimension is 2.
                if ((srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase (Key.XYZ.toString())) ||
                    (dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase (Key.XYZ.toString())))
                {
                    throw new IllegalArgumentException("Invalid coordinate system: geocentric coordinate system can't be used in " 
                                            + "2-dimension.");
                }
            }
            else
            {
                // different: check if the coorSysID is for geocentric
                if (srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase (Key.XYZ.toString()) &&
                    srcHorzDatum != srcVertDatum)
                {
                    // Geocentric XYZ needs the horizontal and vertical datum to be the same
                    // object, because a geocentric point carries its height on the same datum.
                    throw new IllegalArgumentException ("Invalid source georeferencing: "
                                    + "geocentric coordinate system can't be applied for [horz="
                                    + srcHorzDatum.getName () 
                                    + ", vert=" + srcVertDatum.getName ()
                                    + "]");	
                }
                else if (dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase (Key.XYZ.toString()) &&
                         dstHorzDatum != dstVertDatum)
                {
                    throw new IllegalArgumentException ("Invalid target georeferencing: "
                                    + "geocentric coordinate system can't be applied for [horz="
                                    + dstHorzDatum.getName () 
                                    + ", vert=" + dstVertDatum.getName ()
                                    + "]");
                }

                // Check if the selected datum is ellipsoidal but has 
                // different horz and vert datum
                if (   DatumIdentifierNADCON5.isEllipsoidalDatum (srcHorzDatum, vdRegion)
                    && srcHorzDatum != srcVertDatum
                    && !(srcHorzDatum.getName().contains("WGS") && srcVertDatum.getName().contains("EGM"))  // WGS with EGM is allowed
                    && !(srcHorzDatum == SupportedGeodeticDatum.NAD83_PACP00 
                         && (srcVertDatum == SupportedVerticalDatum.ASVD02 ||
                             srcVertDatum == SupportedVerticalDatum.W0_USGG2012))
                    && !(srcHorzDatum == SupportedGeodeticDatum.NAD83_MARP00
                         && (srcVertDatum == SupportedVerticalDatum.GUVD04 ||
                             srcVertDatum == SupportedVerticalDatum.NMVD03))
                    && !(srcHorzDatum.getName().contains("IGS08") && srcVertDatum.getName().contains("XGEOID16B"))  // Allow different IGS dataset
                    && !(srcHorzDatum.getName().contains("IGS08") && srcVertDatum.getName().contains("XGEOID17B"))  // Allow different IGS dataset
                    && !(srcHorzDatum.getName().contains("IGS08") && srcVertDatum.getName().contains("XGEOID18B"))  // Allow different IGS dataset
                    && !(srcHorzDatum.getName().contains("IGS08") && srcVertDatum.getName().contains("XGEOID19B")) // Allow different IGS dataset
                    && !(srcHorzDatum.getName().contains("IGS08") && srcVertPrincipal == SupportedVerticalDatum.LMSL))
                {
                    // Reached when an ellipsoidal source horizontal datum differs from its
                    // vertical datum and matches none of these exceptions: WGS with EGM, PACP00
                    // with ASVD02 or W0_USGG2012, MARP00 with GUVD04 or NMVD03, IGS08 with
                    // XGEOID16B to 19B, or IGS08 with an LMSL principal. The WGS, EGM and IGS08
                    // tests are substring matches on datum names.
                    throw new IllegalArgumentException (
                            "Invalid source (ellipsoidal) datum [horz=" 
                                            + srcHorzDatum.getName () 
                                            + ", vert=" + srcVertDatum.getName () + "]");				
                }
                    // This is the same exception list as the source check, applied to the target
                    // side.
                    if (   DatumIdentifierNADCON5.isEllipsoidalDatum (dstHorzDatum, vdRegion)
                            && dstHorzDatum != dstVertDatum 
                            && !(dstHorzDatum.getName().contains("WGS") && dstVertDatum.getName().contains("EGM"))  // WGS with EGM is allowed
                            && !(dstHorzDatum == SupportedGeodeticDatum.NAD83_PACP00 && 
                                 (dstVertDatum == SupportedVerticalDatum.ASVD02 ||
                                  dstVertDatum == SupportedVerticalDatum.W0_USGG2012))
                            && !(dstHorzDatum == SupportedGeodeticDatum.NAD83_MARP00
                                && (dstVertDatum == SupportedVerticalDatum.GUVD04 ||
                                    dstVertDatum == SupportedVerticalDatum.NMVD03))
                            && !(dstHorzDatum.getName().contains("IGS08") && dstVertDatum.getName().contains("XGEOID16B"))  // Allow different IGS dataset
                            && !(dstHorzDatum.getName().contains("IGS08") && dstVertDatum.getName().contains("XGEOID17B"))  // Allow different IGS dataset
                            && !(dstHorzDatum.getName().contains("IGS08") && dstVertDatum.getName().contains("XGEOID18B"))  // Allow different IGS dataset
                            && !(dstHorzDatum.getName().contains("IGS08") && dstVertDatum.getName().contains("XGEOID19B"))  // Allow different IGS dataset
                            && !(dstHorzDatum.getName().contains("IGS08") && dstVertPrincipal == SupportedVerticalDatum.LMSL)) {
                        throw new IllegalArgumentException(
                                "Invalid target (ellipsoidal) datum [horz="
                                                + dstHorzDatum.getName()
                                                + ", vert=" + dstVertDatum.getName()
                                                + "]");
                }
                // Check if the selected NAD83 datum has an ellipsoidal vertical datum
                if (DatumIdentifierNADCON5.isNAD83Datum (srcHorzDatum) 
                    && DatumIdentifierNADCON5.isEllipsoidalDatum (srcVertDatum, vdRegion)) 
                {
                    // A NAD83-family horizontal datum cannot be paired with an ellipsoidal
                    // vertical datum. The target gets the same test next.
                    throw new IllegalArgumentException (
                                    "Invalid datums [horz=" + srcHorzDatum.getName () 
                                    + ", vert=" + srcVertDatum.getName () + "]");
                }				
                if (DatumIdentifierNADCON5.isNAD83Datum (dstHorzDatum) 
                   && DatumIdentifierNADCON5.isEllipsoidalDatum (dstVertDatum, vdRegion)) 
               {
                    throw new IllegalArgumentException ("Invalid datums [horz=" 
                                    + dstHorzDatum.getName () + ", vert=" + dstVertDatum.getName () + "]");
                }

                // Transforms between NAVD88, PRVD02 and VIVD09 on NAD83 are not supported
                if (srcHorzDatum == SupportedGeodeticDatum.NAD83 &&
                    srcVertDatum == SupportedVerticalDatum.NAVD88 &&
                    dstHorzDatum == SupportedGeodeticDatum.NAD83 &&
                    (dstVertDatum == SupportedVerticalDatum.PRVD02 ||
                     dstVertDatum == SupportedVerticalDatum.VIVD09))
                {
                    // NAD83 transforms between NAVD88, PRVD02 and VIVD09 are rejected in every
                    // direction, here and in the two checks below. Only the exact NAD83 constant
                    // is matched on both sides, not other NAD83 realizations.
                    throw new IllegalArgumentException (
                                    "Unsupported datum transforms: from [horz=" 
                                    + srcHorzDatum.getName () + ", vert=" + srcVertDatum.getName () 
                                    + "] to [horz=" + dstHorzDatum.getName () + ", vert=" + dstVertDatum.getName () + "]");
                }
                if (srcHorzDatum == SupportedGeodeticDatum.NAD83 &&
                    srcVertDatum == SupportedVerticalDatum.PRVD02 &&
                    dstHorzDatum == SupportedGeodeticDatum.NAD83 &&
                    (dstVertDatum == SupportedVerticalDatum.NAVD88 ||
                     dstVertDatum == SupportedVerticalDatum.VIVD09))
                {
                    throw new IllegalArgumentException (
                                    "Unsupported datum transforms: from [horz=" 
                                    + srcHorzDatum.getName () + ", vert=" + srcVertDatum.getName () 
                                    + "] to [horz=" + dstHorzDatum.getName () + ", vert=" + dstVertDatum.getName () + "]");
                }
                if (srcHorzDatum == SupportedGeodeticDatum.NAD83 &&
                    srcVertDatum == SupportedVerticalDatum.VIVD09 &&
                    dstHorzDatum == SupportedGeodeticDatum.NAD83 &&
                    (dstVertDatum == SupportedVerticalDatum.NAVD88 ||
                     dstVertDatum == SupportedVerticalDatum.PRVD02))
                {
                    throw new IllegalArgumentException (
                                    "Unsupported datum transforms: from [horz=" 
                                    + srcHorzDatum.getName () + ", vert=" + srcVertDatum.getName () 
                                    + "] to [horz=" + dstHorzDatum.getName () + ", vert=" + dstVertDatum.getName () + "]");
                }

				// if the vertical datum is NAVD88, NGVD29 or IGLD85-based, it can not have an ellipsoidal horizontal datum
				if ((srcVertDatum == SupportedVerticalDatum.NAVD88 ||
					 srcVertDatum == SupportedVerticalDatum.NGVD29 ||
					 srcVertDatum == SupportedVerticalDatum.IGLD85 ||
					 srcVertDatum == SupportedVerticalDatum.LWD_IGLD85 ||
					 srcVertDatum == SupportedVerticalDatum.OHWM_IGLD85) 
                    && DatumIdentifierNADCON5.isEllipsoidalDatum (srcHorzDatum, vdRegion))
				{
					// Orthometric and IGLD85-based heights (NAVD88, NGVD29, IGLD85, LWD_IGLD85,
					// OHWM_IGLD85) cannot sit on an ellipsoidal horizontal datum.
					throw new IllegalArgumentException (
									"Invalid source datums [horz=" 
									+ srcHorzDatum.getName () + ", vert=" + srcVertDatum.getName () + "]");
				}
				if ((dstVertDatum == SupportedVerticalDatum.NAVD88  ||
					 dstVertDatum == SupportedVerticalDatum.NGVD29  ||
					 dstVertDatum == SupportedVerticalDatum.IGLD85  ||
					 dstVertDatum == SupportedVerticalDatum.LWD_IGLD85 ||
					 dstVertDatum == SupportedVerticalDatum.OHWM_IGLD85)
                    && DatumIdentifierNADCON5.isEllipsoidalDatum (dstHorzDatum, vdRegion))
				{
					throw new IllegalArgumentException (
									"Invalid target datums [horz=" 
									+ dstHorzDatum.getName () + ", vert=" + dstVertDatum.getName () + "]");
				}
				//  EGMs can only accept WGS84_G1674 as input, and geoid has to match vertical
				if (srcVertDatum.getName().contains("EGM") && !srcHorzDatum.getName().equals("WGS84_G1674"))
						{
						// The source test requires the horizontal datum name to equal
						// "WGS84_G1674" exactly. The target test below only requires the name to
						// contain it.
						throw new IllegalArgumentException (
									"Invalid source datums:  Horizontal datum should be [WGS84_G1674] for vert=[" 
									+ srcVertDatum.getName() + "]");
						}
				if (dstVertDatum.getName().contains("EGM") && !dstHorzDatum.getName().contains("WGS84_G1674"))
						{
						throw new IllegalArgumentException (
									"Invalid target datums Horizontal datum should be [WGS84_G1674] for vert=[" 
									+ dstVertDatum.getName() + "]");
						}
				// For an EGM vertical datum, the geoid model must equal the datum name, ignoring
				// case. A null geoid fails this test. So does the blank default set by reset().
				if (srcVertDatum.getName().contains("EGM") && (srcGeoidModel == null || !srcGeoidModel.toLowerCase().equals(srcVertDatum.getName().toLowerCase())))
						{
					throw new IllegalArgumentException (
							"Invalid src geoid. EGMxx datum needs geoid EGMxx.");
						}
					if (dstVertDatum.getName().contains("EGM") && (dstGeoidModel == null  || !dstGeoidModel.toLowerCase().equals(dstVertDatum.getName().toLowerCase())))
								{
				throw new IllegalArgumentException (
						"Invalid dst geoid. [" + dstVertDatum.getName() + "] datum needs geoid [" + dstVertDatum.getName() + "].");
								}
					// The reverse rule: a geoid model containing "EGM" is allowed only with an EGM
					// vertical datum. This contains() test is case-sensitive, so a lower-case
					// "egm" model name is not caught here.
					if (srcGeoidModel != null && srcGeoidModel.contains("EGM") && !srcVertDatum.getName().contains("EGM"))
						{
					throw new IllegalArgumentException (
							"Invalid src geoid. geoid [" + srcGeoidModel + "] is only used for EGMxx datum");
						}
					if (dstGeoidModel != null && dstGeoidModel.contains("EGM") && !dstVertDatum.getName().contains("EGM"))
						{
					throw new IllegalArgumentException (
							"Invalid dst geoid. geoid [" + dstGeoidModel + "] is only used for EGMxx datum");
						}
			}

			// check for geocentric NAD27/NAD83
			if ((srcHorzDatum == SupportedGeodeticDatum.NAD27 || srcHorzDatum == SupportedGeodeticDatum.NAD83_1986) && 
					(srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase (Key.XYZ.toString())))
			{
				// This check and the SPC check below run for both 2-D and 3-D. Each is an
				// if/else-if pair, so only the source side is reported when both sides fail.
				throw new IllegalArgumentException ("Invalid source coordinate system. "
						+ "Geocentric coors. system can not be applied to NAD27 or NAD83_1986.");
			}
			else if ((dstHorzDatum == SupportedGeodeticDatum.NAD27 || dstHorzDatum == SupportedGeodeticDatum.NAD83_1986) && 
					(dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())))
			{
				throw new IllegalArgumentException ("Invalid target coordinate system. " 
						+ "Geocentric coors. system can not be applied to NAD27 or NAD83_1986.");
			}

			// check for SPC
			if (srcCoorSysID != null && (srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) && 
					(!DatumIdentifierNADCON5.isNAD83Datum (srcHorzDatum) && 
					  srcHorzDatum != SupportedGeodeticDatum.NAD27 && 
					  srcHorzDatum != SupportedGeodeticDatum.NAD83_1986))
			{
				// State plane coordinates are accepted only for the NAD83 family, NAD27 and
				// NAD83_1986. Any other horizontal datum is rejected.
				throw new IllegalArgumentException ("Invalid source coordinate system. " 
						+ "StatePlaneCoordinateSystem is for NAD27, NAD83 and NAD83(1986) only.");
			}
			else if (dstCoorSysID != null && (dstCoorSysID.equalsIgnoreCase(Key.SPC.toString())) && 
					(!DatumIdentifierNADCON5.isNAD83Datum (dstHorzDatum) && 
					  dstHorzDatum != SupportedGeodeticDatum.NAD27 && 
					  dstHorzDatum != SupportedGeodeticDatum.NAD83_1986))
			{
				throw new IllegalArgumentException ("Invalid target coordinate system. "
						+ "StatePlaneCoordinateSystem is for NAD27, NAD83 and NAD83(1986) only.");
			}
	}
    
    public void listSupportedTidalAreas() 
    {
    }
}
