package gov.priretec.vdatum;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.referencing.igld85.IGLD85;
import gov.priretec.vdatum.referencing.igld85.OHWM_IGLD85;
import gov.priretec.vdatum.transgrid.BoundingBox;
import gov.priretec.vdatum.transgrid.TransgridINF;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.referencing.HTDPTransformNADCON5;
import gov.priretec.vdatum.referencing.INITVLB_Data;
import gov.priretec.vdatum.referencing.igld85.LW_IGLD85;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.referencing.CoordinateTransform;
import gov.priretec.vdatum.referencing.NADCON5Transform;
import gov.priretec.vdatum.transgrid.TransgridGTX;
import gov.priretec.ngs.grid.Transformer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;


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
     * Separator taken from the JVM so every grid path built here matches the running platform.
     */
    private static final String FILESEP = System.getProperty("file.separator");      
    /**
     * The grid folder constants are concatenated once, when the class is initialized, from
     * Registry.VDATUM_GRIDPATH; a grid root changed after that is not seen by them.
     */
    private static final String VERTCONGRID = Registry.VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + "vcn";
    /**
     * Folder handed to TransgridINF by setVerticalInfo whenever the source or target principal
     * datum is LMSL.
     */
    private static final String TIDALGRID = Registry.VDATUM_GRIDPATH + FILESEP + "tidal_area";
    private static final String CRDGRID = Registry.VDATUM_GRIDPATH + FILESEP + "CRD" + FILESEP + "crd";
    /**
     * Classpath prefix, not a file path: openProp appends "INITVLB.properties" and loads it with
     * getResourceAsStream.
     */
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
    
    /**
     * Set by verticalTransform only when vdRegion is 1 and at least one point of the batch falls
     * inside one of the SEAKBB boxes; cleared at the start of each verticalTransform call.
     */
    private boolean isSEAK;
    /**
     * True only when isSEAK holds and the source horizontal datum is in the NAD83 family or the
     * source vertical datum is ellipsoidal for this region; it routes heights through IGS08 and
     * the XGEOID17B grid instead of the plain NAD83 path.
     */
    private boolean isSEAKNAD83;

    /**
     * Set by setVerticalInfo through DatumIdentifierNADCON5.principalOf and compared by identity
     * in many branches; transform replaces srcVertPrincipal with srcHorzDatum after it has applied
     * a source geoid itself, and calSingleMCU can set it to NAVD88, so the field carries state
     * from one call to the next.
     */
    private Datum srcVertPrincipal; // principal datum for the tidal datum, srcVertDatum
    private Datum dstVertPrincipal; // principal datum for the tidal datum, dstVertDatum
    /**
     * Filled with the Registry default by setGeoreferencingInfo when the principals differ and one
     * is NAD83, by calSingleMCU when both models are empty, and replaced by "geoid12b" in the SEAK
     * NAD83 branch of verticalTransform.
     */
    private String dstGeoidModel;
    private String srcGeoidModel;
    /**
     * Created lazily, once, by setVerticalInfo, and shared by the source and target sides;
     * tidalTransform uses it, and reset() resets and releases it.
     */
    private TransgridINF tidalgrids; // tidal transform using transGRID methodology
    /**
     * Loaded by reset(); when the file cannot be read it stays empty, and getSigmaOfTransformation
     * and getSigmaOfSourceData then return NaN without a lookup.
     */
    private Properties sigmainf; // vdatum_sigma.inf - VDatum's uncertainty file

    /**
     * Holds the distinct VertArea names seen by updateRegionLists, joined by ';'; calFileMCU
     * prefers it over natRegion.
     */
    private String tidalRegion; // the region for tidal transform
    /**
     * Holds the distinct oZone values of reprojected points, joined by ';', built by
     * updateZoneList and cleared by resetZoneList.
     */
    private String zoneList;
    /**
     * Holds "conus" and/or "prvi", joined by ';'; calFileMCU uses it only when tidalRegion is
     * empty.
     */
    private String natRegion; //the region where it belongs to

    /**
     * Non-null once verticalTransform has replaced an EGM target by WGS84_G1674; the pending EGM
     * geoid step is then applied after the HTDP step, and calSingleMCU adds its uncertainty terms.
     */
    private Datum dstEGMDatum = null;
    private Datum srcEGMDatum = null;
    /**
     * Both epochs come from the georeferencing string in setGeoreferencingInfo and are passed to
     * every HTDPTransformNADCON5 created in verticalTransform.
     */
    private double inEpoch = 0;
    private double outEpoch = 0;
    /**
     * Read by every HTDP step; verticalTransform overwrites it ("txt" or null) in the SEAK
     * branches, and the new value stays for later steps and later batches.
     */
    private String fileType;
    /**
     * Each xGEOID pair works like the EGM pair: the dst field marks a pending outbound geoid step
     * after IGS08 is reached, and the src field remembers a source that was replaced by IGS08 so
     * verticalTransform can put it back on the next call.
     */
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
    /**
     * Chosen by getHighestNAD83 from vdRegion at the start of the horizontal step in transform;
     * every NADCON5 and HTDP step that targets "the" NAD83 realization for the region uses it.
     */
    private Datum mainNAD83Datum;
    /**
     * Sized for all points by calPointMCUWithUnc, but only its first point is read: each iteration
     * copies the current point into that slot before getUncValueFromGTX runs.
     */
    private double[] uncSrcPts;
    /**
     * Folder for the per-site "_unc.gtx" grids, built from the first ':'-separated part of a
     * point's VertArea; it keeps its last value when a point has no VertArea.
     */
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
        // Both constructors call this before parsing, so a side the georeferencing string leaves
        // unset starts from NAD83, geographic coordinates in degrees, metres and soundings.
        dimension  = 2;       
        srcCoorSysID = Key.GEO.toString();
        dstCoorSysID = Key.GEO.toString();
        srcHorzDatum = SupportedGeodeticDatum.NAD83;
        dstHorzDatum = SupportedGeodeticDatum.NAD83;
        srcZone = "0";
        dstZone = "0";
        srcHorzUnit = Unit.DEGREE;
        dstHorzUnit = Unit.DEGREE;
        srcVertDatum = null;
        dstVertDatum = null;
        srcVertUnit = Unit.METER;
        dstVertUnit = Unit.METER;
        isSrcSounding = true;
        isDstSounding = true;
        srcVertPrincipal = null;
        dstVertPrincipal = null;
        srcGeoidModel    = "";
        dstGeoidModel    = "";
        isSEAK           = false;
        isSEAKNAD83      = false;
        // The tidal grids are reset before being dropped, so a following setVerticalInfo with an
        // LMSL principal loads them again from TIDALGRID.
        if (tidalgrids != null)
        {
            tidalgrids.reset();
            tidalgrids = null;
        }
        // The uncertainty table is reloaded on each reset; a missing or unreadable file prints a
        // message and leaves an empty table rather than failing construction.
        sigmainf = new Properties();
        InputStream stream = null;
        try 
        {
            stream = new FileInputStream
                (Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") 
                        + "vdatum_sigma.inf");
            sigmainf.load(stream);
        }
        catch (java.io.FileNotFoundException e2) 
        {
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
            // Only a stream that was actually opened is closed; a failure while closing is ignored
            // because the properties are already loaded or already given up.
            if (stream != null) 
            {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore close failure
                }
            }
        }
        // The accumulated region and zone lists start empty, so MCU and zone reports cover only
        // points transformed after construction.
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
        // LMSL is the principal datum of the tidal datums, so a true result means a tidal grid
        // step happens on at least one side; comparison is by identity with the enum constant.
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
        // Comparison ignores case and a null coordinate system counts as not projected; only SPC
        // and UTM count, so GEO and XYZ return false.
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
        // Index codes come from the tidal flags filled by the tidal grids; verticalTransform
        // passes them here, and a negative code means no tidal area was found.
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

            // The region is the integer after the last ':' of the whole string, e.g. "...:3" gives
            // 3; a non-integer there throws NumberFormatException before any datum is parsed.
            String regionLine = transformStr.substring(transformStr.lastIndexOf (':') + 1);
            int regid = Integer.valueOf (regionLine.trim()).intValue ();
            // setGeoreferencingInfo parses the same integer again, so both paths keep vdRegion
            // consistent.
            this.setVdRegion (regid);

            // Set the source georeferencing information
            // returns the dimension of the source
            int srcDim = setGeoreferencingInfo (true, transformStr);
             
            // Set the target georeferencing information
            int dstDim = setGeoreferencingInfo (false, transformStr);

            // The transform runs in the smaller dimension of the two sides, e.g. a 3-value source
            // with a 2-value target gives 2, and the 2-D checks below then apply.
            dimension = (srcDim >= dstDim)? dstDim : srcDim;
            // A side whose string parses to fewer than two values per point makes the whole
            // configuration invalid.
            if (dimension < 2)
            {
                    throw new IllegalArgumentException(
                                    "Invalid georeferencing string for setting up a VDatumTransformConsoleNADCON5 ["
                                                    + transformStr + "]");
            }

            // In 2-D no heights exist, so the checks here only guard pairings that need a height
            // or a geocentric coordinate.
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
                        // Reached when the horizontal datums differ, neither side is NAD83_PACP00
                        // or NAD83_MARP00, and at least one is ellipsoidal for this region: an
                        // ellipsoidal datum change needs a height, which 2-D input does not carry.
                        throw new IllegalArgumentException (
                                        "[" + srcHorzDatum.getName () + "] to [" 
                                                + dstHorzDatum.getName () 
                                                + "] transform: missing input height value.");
                }
                
                // Geocentric XYZ always has three coordinates, so it cannot be one side of a 2-D
                // transform.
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
                    // A geocentric side must use the same datum horizontally and vertically; the
                    // target check runs only when the source passes because of the else-if.
                    throw new IllegalArgumentException ("Invalid source georeferencing: "
                                    + "geocentric coordinate system can't be applied for [horz="
                                    + srcHorzDatum.getName () 
                                    + ", vert=" + srcVertDatum.getName ()
                                    + "]");	
                }
                else if (dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase (Key.XYZ.toString()) &&
                         dstHorzDatum != dstVertDatum)
                {
                    // Same rule as for the source: XYZ coordinates are defined only when the
                    // vertical datum is the horizontal one.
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
                    // An ellipsoidal source horizontal datum normally needs the same vertical
                    // datum; the exceptions are WGS with an EGM geoid, NAD83_PACP00 with ASVD02 or
                    // W0_USGG2012, NAD83_MARP00 with GUVD04 or NMVD03, and IGS08 with an XGEOID16B
                    // to XGEOID19B geoid or an LMSL-based tidal datum. The WGS, EGM, IGS08 and
                    // XGEOID tests are substring matches on getName.
                    throw new IllegalArgumentException (
                            "Invalid source (ellipsoidal) datum [horz=" 
                                            + srcHorzDatum.getName () 
                                            + ", vert=" + srcVertDatum.getName () + "]");				
                }
                    // Mirror of the source test for the target side, with the same list of allowed
                    // pairings.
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
                    // A NAD83-family horizontal datum cannot carry an ellipsoidal vertical datum,
                    // because NAD83 ellipsoidal heights are expressed by choosing the NAD83 datum
                    // as the vertical datum itself.
                    throw new IllegalArgumentException (
                                    "Invalid datums [horz=" + srcHorzDatum.getName () 
                                    + ", vert=" + srcVertDatum.getName () + "]");
                }				
                if (DatumIdentifierNADCON5.isNAD83Datum (dstHorzDatum) 
                   && DatumIdentifierNADCON5.isEllipsoidalDatum (dstVertDatum, vdRegion)) 
               {
                    // Same rule for the target side.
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
                    // The three checks that follow reject, with plain NAD83 on both sides, any
                    // direct change among NAVD88, PRVD02 and VIVD09; each of these datums paired
                    // with itself still passes.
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
                    // PRVD02 source to NAVD88 or VIVD09 target on NAD83 is refused like the
                    // previous case.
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
                    // VIVD09 source to NAVD88 or PRVD02 target on NAD83 is refused, which
                    // completes the three-way exclusion.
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
					// Orthometric and IGLD85-based heights are tied to a non-ellipsoidal
					// horizontal datum, so such a source vertical datum with an ellipsoidal
					// horizontal datum is refused.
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
					// Same rule for the target side.
					throw new IllegalArgumentException (
									"Invalid target datums [horz=" 
									+ dstHorzDatum.getName () + ", vert=" + dstVertDatum.getName () + "]");
				}
				//  EGMs can only accept WGS84_G1674 as input, and geoid has to match vertical
				if (srcVertDatum.getName().contains("EGM") && !srcHorzDatum.getName().equals("WGS84_G1674"))
						{
						// An EGM source vertical datum is accepted only with a horizontal datum
						// named exactly WGS84_G1674, the frame verticalTransform converts EGM
						// heights into.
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
				// The geoid model must name the EGM datum itself, compared ignoring case; an empty
				// or different model is refused, since verticalTransform uses the datum name as
				// the grid name.
				if (srcVertDatum.getName().contains("EGM") && (srcGeoidModel == null || !srcGeoidModel.toLowerCase().equals(srcVertDatum.getName().toLowerCase())))
						{
					throw new IllegalArgumentException (
							"Invalid src geoid. EGMxx datum needs geoid EGMxx.");
						}
					// Same pairing rule for the target geoid model.
					if (dstVertDatum.getName().contains("EGM") && (dstGeoidModel == null  || !dstGeoidModel.toLowerCase().equals(dstVertDatum.getName().toLowerCase())))
								{
				throw new IllegalArgumentException (
						"Invalid dst geoid. [" + dstVertDatum.getName() + "] datum needs geoid [" + dstVertDatum.getName() + "].");
								}
					// The reverse rule: a geoid model containing "EGM" (case-sensitive match) is
					// refused unless the vertical datum is also EGM-based.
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
				// Geocentric coordinates are refused for NAD27 and NAD83_1986 on either side, in
				// 2-D and 3-D alike; only the first failing side is reported because of the
				// else-if.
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
				// State plane input is accepted only for NAD27, NAD83_1986 or a datum isNAD83Datum
				// accepts; the target test runs only when the source passes.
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


    /**
     * Setting source or target horizontal datum information.
     * 
     * @param isSource
     *            true if source horizontal system setting; otherwise, target
     *            horizontal system setting.
     * @param srcHorzDatum
     *            either source or target horizontal datum.
     * @param srcCoorSysID
     *            either source or target coordinates system.
     * @param srcHorzUnit
     *            either source or target horizontal unit.
     * @param zone
     *            either source or target zone.
     */
    @SuppressWarnings("ConvertToStringSwitch")
    private void setHorizontalInfo(boolean isSource, Datum srcHorzDatum,
	    String srcCoorSysID, Unit srcHorzUnit, String zone) {
	// The src-named parameters carry the target values when isSource is false; the zone starts at
	// "0" so GEO and XYZ systems report zone "0".
	if (isSource) {
	    // Set source horizontal info
	    this.srcHorzDatum = srcHorzDatum;
	    this.srcCoorSysID = srcCoorSysID;
	    this.srcHorzUnit = srcHorzUnit;
	    this.srcZone = "0";

	    // Geographic coordinates must be in degrees, and any other system must not be, so unit and
	    // system are checked against each other before the zone is read.
	    if (this.srcCoorSysID != null
		    && this.srcCoorSysID
			    .equalsIgnoreCase(Key.GEO.toString())
		    && this.srcHorzUnit != Unit.DEGREE)
		throw new IllegalArgumentException(
			"Invalid source horizontal unit ["
				+ this.srcHorzUnit.getSymbol() + "]");

	    if (this.srcCoorSysID != null
		    && !this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())
		    && this.srcHorzUnit == Unit.DEGREE)
		throw new IllegalArgumentException(
			"Invalid source horizontal unit ["
				+ this.srcHorzUnit.getSymbol() + "]");

	    if (this.srcCoorSysID != null
		    && (this.srcCoorSysID.equalsIgnoreCase(Key.UTM.toString())
		    || this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString()))) {
		// UTM and SPC need a non-blank zone; the stored zone is trimmed and lowercased before
		// parsing.
		if (zone == null || zone.trim().length() <= 0) {
		    throw new IllegalArgumentException(
			    "Invalid source zone number [" + zone + "]");
		}
		this.srcZone = zone.trim().toLowerCase();
		try {
		    // A plain integer is range-checked: UTM accepts 1 to 60 by absolute value, so "-18"
		    // passes, and SPC accepts 101 to 5400.
		    int iZone = Integer.parseInt(this.srcZone);
		    if (this.srcCoorSysID != null
			    && this.srcCoorSysID
				    .equalsIgnoreCase(Key.UTM.toString())) {
			if (Math.abs(iZone) < 1
				|| Math.abs(iZone) > 60)
			    throw new IllegalArgumentException(
				    "Invalid source UTM zone number [" + zone
					    + "]");
		    } else if (this.srcCoorSysID != null
			    && this.srcCoorSysID.equalsIgnoreCase(Key.SPC
				    .toString())) {
			if (iZone < 101
				|| iZone > 5400)
			    throw new IllegalArgumentException(
				    "Invalid source SPC zone number [" + zone
					    + "]");
		    }
		} catch (NumberFormatException ex) {
		    // A non-numeric UTM zone is read as two digits plus a hemisphere letter: "18s" gives
		    // 18, isS is true and the stored zone becomes "-18", while "18n" gives "18". The two
		    // digits are required, so "5s" fails to parse and is refused, while "05s" becomes
		    // "-5".
		    boolean isS = false;
		    if (this.srcCoorSysID != null
			    && this.srcCoorSysID
				    .equalsIgnoreCase(Key.UTM.toString())) {
			// UTM zone given with a hemisphere letter, e.g. "18n" or "18s"
			try {
			    int iZone = Integer.parseInt(this.srcZone.substring(
				    0, 2));
			    if (Math.abs(iZone) < 1
				    || Math.abs(iZone) > 60)
				throw new IllegalArgumentException(
					"Invalid source UTM zone number [" + zone
						+ "]");
			    isS = this.srcZone.endsWith("s");
			    this.srcZone = isS ? String.valueOf(-iZone) : String
				    .valueOf(iZone);
			} catch (NumberFormatException e) {
			    throw new IllegalArgumentException(
				    "Invalid source UTM zone number [" + zone
					    + "]");
			}
		    } else {// hopeless
			// A non-numeric SPC zone has no letter form and is refused.
			throw new IllegalArgumentException(
				"Invalid source zone number [" + zone + "]");
		    }
		}

		// When the target already uses the same datum and system, the target zone follows the
		// source zone; at construction the target still holds its defaults, so this matters when
		// the source side is set again.
		if (this.srcHorzDatum == this.dstHorzDatum
			&& this.srcCoorSysID.equalsIgnoreCase(this.dstCoorSysID)) {
		    this.dstZone = this.srcZone;
		}
	    }

	    if (this.srcCoorSysID != null
		    && this.srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString())
		    && this.srcHorzDatum == SupportedGeodeticDatum.NAD27) {
		// Geocentric NAD27 is refused as soon as the horizontal side is set, before the
		// constructor's later check.
		throw new IllegalArgumentException(
			"Geocentric coors. system can not be applied to NAD27.");
	    }
	} else {
	    // Set destination horizontal info
	    this.dstHorzDatum = srcHorzDatum;
	    this.dstCoorSysID = srcCoorSysID;
	    this.dstHorzUnit = srcHorzUnit;
	    // The target zone starts at "0"; only SPC or a target matching the source datum and system
	    // replaces it below, so a UTM target that differs from the source keeps "0" here.
	    this.dstZone = "0";

	    if (this.dstCoorSysID != null
		    && this.dstCoorSysID
			    .equalsIgnoreCase(Key.GEO.toString())
		    && this.dstHorzUnit != Unit.DEGREE)
		throw new IllegalArgumentException(
			"Invalid target horizontal unit ["
				+ this.dstHorzUnit.getSymbol() + "]");

	    if (this.dstCoorSysID != null
		    && !this.dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())
		    && this.dstHorzUnit == Unit.DEGREE)
		throw new IllegalArgumentException(
			"Invalid target horizontal unit ["
				+ this.dstHorzUnit.getSymbol() + "]");

	    if (this.dstCoorSysID != null
		    && (this.dstCoorSysID.equalsIgnoreCase(Key.UTM.toString())
		    || this.dstCoorSysID.equalsIgnoreCase(Key.SPC.toString()))) {
		// A target on the same datum and system as the source takes the source zone rather than
		// the given one, so both ends of the projection agree.
		if (this.srcHorzDatum == this.dstHorzDatum
			&& this.srcCoorSysID != null
			&& this.srcCoorSysID.equalsIgnoreCase(this.dstCoorSysID)) {
		    this.dstZone = this.srcZone;
		} else {
		    if (this.dstCoorSysID != null
			    && this.dstCoorSysID.equalsIgnoreCase(Key.SPC
				    .toString())) { // user defined spc zone
			if (zone == null || zone.trim().length() <= 0) {
			    throw new IllegalArgumentException(
				    "Invalid target SPC zone number [" + zone
					    + "]");
			}
			// A target SPC zone is kept as trimmed text, without the lowercasing or numeric range
			// check applied to a source zone.
			this.dstZone = zone.trim();
		    }
		}
	    }

	    if (this.dstCoorSysID != null
		    && this.dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())
		    && this.dstHorzDatum == SupportedGeodeticDatum.NAD27) {
		// Same NAD27 geocentric refusal as for the source.
		throw new IllegalArgumentException(
			"Geocentric coors. system can not be applied to NAD27.");
	    }
	}
    }

    /**
     * Setting source or target vertical datum information
     * 
     * @param isSource
     *            true if source vertical system setting; otherwise, target
     *            vertical system setting.
     * @param srcVertDatum
     *            either source or target vertical system datum
     * @param srcVertUnit
     *            either source or target vertical system unit
     * @param isSrcSounding
     *            either source or target vertical system type
     * @param srcGeoidModel
     *            either source or target vertical system geoid model
     * @param srcPrinType
     *            type used to resolve the principal vertical datum
     */
    @SuppressWarnings("ConvertToStringSwitch")
    private void setVerticalInfo(boolean isSource, Datum srcVertDatum,
	    Unit srcVertUnit, boolean isSrcSounding, String srcGeoidModel,
	    int srcPrinType) {
	// The principal datum is resolved from the vertical datum and the region number callers pass
	// as srcPrinType; every later branch in verticalTransform and calSingleMCU compares these
	// principals.
	if (isSource) { // process source vertical system
	    this.srcVertDatum = srcVertDatum;
	    this.srcVertPrincipal = DatumIdentifierNADCON5.principalOf(
		    this.srcVertDatum, srcPrinType);
	    this.srcVertUnit = srcVertUnit;
	    this.isSrcSounding = isSrcSounding;
	    this.srcGeoidModel = srcGeoidModel;

	    // A geocentric side must keep the horizontal datum as vertical datum and report heights,
	    // since XYZ values are not depths.
	    if (this.srcCoorSysID != null
		    && this.srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString())) {
		if (this.srcVertDatum != this.srcHorzDatum) {
		    throw new IllegalArgumentException(
			    "Invalid source vertical datum: "
				    + "Geocentric coor. system can't be used with [horz.] "
				    + this.srcHorzDatum.getName() + " and [vert.] "
				    + this.srcVertDatum.getName());
		}

		if (this.isSrcSounding) {
		    throw new IllegalArgumentException(
			    "Invalid source vertical datum system: "
				    + "[Geocentric coors.] source vertical system shall not be sounding.");
		}
	    }
	    
	    // Tidal grids are loaded only for an LMSL principal and only once; a load failure becomes
	    // an IllegalArgumentException carrying the grid exception as cause.
	    if(this.srcVertPrincipal == SupportedVerticalDatum.LMSL){
		try {
		    if(this.tidalgrids == null){
			this.tidalgrids = new TransgridINF(TIDALGRID);
		    }
		} catch (TransgridException ex) {
		    throw new IllegalArgumentException("Unable to find or load the [tidal_area.gts] and [tidal_area.dat]. Please download these from the VDatum website (vdatum.priretec.gov)", ex);
		}
	    }
	} else { // Process destination vertical system
	    this.dstVertDatum = srcVertDatum;
	    this.dstVertPrincipal = DatumIdentifierNADCON5.principalOf(
		    this.dstVertDatum, srcPrinType);
	    this.dstVertUnit = srcVertUnit;
	    this.isDstSounding = isSrcSounding;
	    this.dstGeoidModel = srcGeoidModel;

	    if (this.dstCoorSysID != null
		    && this.dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())) {
		if (this.dstVertDatum != this.dstHorzDatum) {
		    throw new IllegalArgumentException(
			    "Invalid target vertical datum: "
				    + "Geocentric coor. system can't be used with [horz.] "
				    + this.dstHorzDatum.getName() + " and [vert.] "
				    + this.dstVertDatum.getName());
		}

		if (this.isDstSounding) {
		    throw new IllegalArgumentException(
			    "Invalid target vertical datum system: "
				    + "[Geocentric coors.] target vertical system shall not be sounding.");
		}
	    }
	    
	    // The target side shares the same tidal grid object, so whichever side is set first
	    // triggers the load.
	    if (this.dstVertPrincipal == SupportedVerticalDatum.LMSL) {
                try {
                    if (this.tidalgrids == null) {
                        this.tidalgrids = new TransgridINF(TIDALGRID);
                    }
                } catch (TransgridException ex) {
                    throw new IllegalArgumentException(
                            "Unable to find or load the [tidal_area.gts] and [tidal_area.dat]. Please download these from the VDatum website (vdatum.priretec.gov)",
                            ex);
                }
	    }
	}
    }

    /**
     * Sets the number of values per point.
     * 
     * @param dim
     *            point dimension, at least 2
     */
    public void setDimension(int dim) {
	// Values below 2 are refused; the transform code indexes the height at position 2 of each
	// point, so heights need 3.
	if (dim >= 2) {
	    this.dimension = dim;
	} else {
	    throw new IllegalArgumentException(
		    "[VConsole] Invalid transform dimension ["
			    + String.valueOf(dim) + "]");
	}
    }

    /**
     * 
     * @return the number of values per point
     */
    public int getDimension() {
	return this.dimension;
    }

    /**
     * Main portion of vertical transformation. It takes points and their index
     * in the transform chain to perform vertical transformation
     * 
     * @param points
     *            in the form of {(x0, y0, z0), (x1, y1, z1) , ...}
     * @param diffzs
     *            the resultant height-difference
     * @param geoidModel
     *            the name of the file to transform the points
     * @param verReturnValues
     *            an integer return value from geoid transform
     * @param dsbptrs
     *            to describe points before transform
     * @param nPts
     *            number of points
     * @param isOutbound
     *            true to subtract the differences from the heights, false to
     *            add them
     * @throws VDatumTransformException
     *             is thrown if the vertical transformation fails
     */
    public void geoidTransform(double[] points, double[] diffzs,
	    String geoidModel, int[] verReturnValues,
	    PointDescription[] dsbptrs, int nPts, boolean isOutbound)
	    throws VDatumTransformException {
	// sanity check
	try {
	    // An empty or null model falls back to Registry's default geoid model.
	    if (geoidModel == null || geoidModel.length() <= 0)
		geoidModel = Registry.getGeoidModel(null);

	    String geoidFile;
	    // A model name without "core" is resolved inside the grid root's core folder; where
	    // Registry.isWindows reports the folder as not case-insensitive the name is lowercased, so
	    // "GEOID12B" becomes ".../core/geoid12b". A name already containing "core" is used as the
	    // path.
	    if (!geoidModel.contains("core")) { // resolve the model inside the "core" grid folder
		boolean nonCaseSensitive = Registry.isWindows(Registry.VDATUM_GRIDPATH + VDatumTransformConsoleNADCON5.FILESEP +
                "core");
		
		geoidFile = (!nonCaseSensitive) ? Registry.VDATUM_GRIDPATH + VDatumTransformConsoleNADCON5.FILESEP +
                "core" + VDatumTransformConsoleNADCON5.FILESEP + geoidModel.toLowerCase() :

		  Registry.VDATUM_GRIDPATH + VDatumTransformConsoleNADCON5.FILESEP +
                    "core" + VDatumTransformConsoleNADCON5.FILESEP + geoidModel;
	    } else
		geoidFile = geoidModel;

	    // A fresh grid reader is opened for every call and reset afterwards, so the grid set may
	    // change from one call to the next.
	    TransgridINF tgInfo = new TransgridINF(geoidFile);
	    tgInfo.setDimension(this.dimension);
	    // These two values are passed through to TransgridINF.transform unchanged.
	    int transMode = 1;
	    int growregion = 0;
	    // per-point indices, then secondary indices, then the grow-region flag
	    int[] indices = new int[(2 * nPts) + 1];

	    // The index array holds nPts primary codes, then nPts secondary codes, then the
	    // grow-region slot; callers pass arrays of exactly 2*nPts+1, e.g. nPts 2 gives length 5
	    // with the last slot at index 4, which is then set to growregion.
	    System.arraycopy(verReturnValues, 0, indices, 0,
		    verReturnValues.length);
	    indices[2 * nPts] = growregion;
	    // Points with data get fresh codes -3 and -1 before the lookup, while NODATA points keep
	    // the codes the caller gave them.
	    for (int k = 0; k < nPts; k++) {
		if (!dsbptrs[k].isNODATA()) {
		    indices[k] = -3;
		    indices[k + nPts] = -1;
		    if (dsbptrs[k].isNODATA()) {
			indices[k] = -2;
		    }
		}
	    }

	    indices[2 * nPts] = growregion;

	    // Fills diffzs with one grid value per point and updates the codes in indices.
	    tgInfo.transform(transMode, points, diffzs, indices, nPts);

	    /** Reset diffs and points **/
	    for (int k = 0; k < nPts; k++) {
		// The height is the third value of each point, so this method needs dimension 3.
		if (!Registry.isNODATA(diffzs[k])
			&& !Registry.isNODATA(points[k * this.dimension + 2])) {
		    // A model name containing "vcn" only rescales the difference, e.g. 125 becomes 0.125,
		    // and leaves the height unchanged; other models subtract it on the outbound side and
		    // add it otherwise, e.g. 10.0 with a value of 30.0 becomes 40.0 inbound or -20.0
		    // outbound.
		    if (geoidModel.contains("vcn")){// VCN differences are scaled down by 1000
			diffzs[k] /=1000.0;
		    }else if (isOutbound)
			points[k * this.dimension + 2] -= diffzs[k];
		    else
			points[k * this.dimension + 2] += diffzs[k];
		} else {
		    // A point without a grid value or height gets the NODATA form of the difference as
		    // height, its codes are copied back to the caller and it is marked nodata.
		    points[k * this.dimension + 2] = Registry
			    .evalNODATA(diffzs[k]); // NODATA
		    verReturnValues[k] = indices[k];
		    verReturnValues[k + nPts] = -1;
		    dsbptrs[k].put("nodata", "y"); // add nodata description
		}
		// VertArea and VertLocation are overwritten on every geoid step, so after several steps
		// they describe the last grid used.
		dsbptrs[k].put("VertArea", geoidModel);
		dsbptrs[k].put("VertLocation",
			String.valueOf(indices[k]));
	    }

	    tgInfo.reset();
	    tgInfo = null;
	} catch (TransgridException ex) {
	    // Grid failures are rethrown as VDatumTransformException with the grid exception as cause.
	    throw new VDatumTransformException(
		    "[VDatumTransformConsoleNADCON5] GEOID transform failed ["
			    + this.dstGeoidModel + "] " + ex.toString(), ex);
	}
    }

    /**
     * Transforms the heights of the given points from the source to the destination vertical datum.
     *
     * @param srcLLZ source coordinates
     * @param dstLLZ destination coordinates
     * @param lsZone point descriptions
     * @param dstLen number of points
     * @param useMainNAD83 transform NAD83 heights to the main NAD83 datum
     * @param vertconFlag flag passed to the VERTCON transformation
     * @throws VDatumTransformException
     * @throws TransgridException
     */
    private void verticalTransform(double[] srcLLZ, double[] dstLLZ, PointDescription[] lsZone, int dstLen,
	    boolean useMainNAD83, boolean vertconFlag)
	throws VDatumTransformException, TransgridException {

	// An EGM or xGEOID source that an earlier call replaced below is put back, so each block of a
	// file gets the geoid step.
	for (Datum geoidSrc : new Datum[] {srcEGMDatum, srcXGEO16bDatum, srcXGEO17bDatum,
		srcXGEO18bDatum, srcXGEO19bDatum}) {
	    // With more than one remembered datum the last non-null one in array order is the source
	    // used for this call.
	    if (geoidSrc != null) {
		setVerticalInfo(true, geoidSrc, this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true), this.vdRegion);
	    }
	}

	//normalizing the longitude.
	for (int i = 0; i < dstLen; ++i) {
	    // Longitudes are moved into 0..360 in the caller's array as well as in the copy below,
	    // e.g. -75.5 becomes 284.5.
	    if (!Registry.isNODATA(srcLLZ[i * dimension])
		&& srcLLZ[i * dimension] < 0) {
		srcLLZ[i * dimension] += 360;
	    }
	}
	// Number of doubles the batch occupies; every copy between the work buffer and dstLLZ uses it.
	int llzLen = dstLen * dimension;
	double[] tmpBuffer = new double[dstLen];
	// Same layout as the geoid index array: nPts primary codes, nPts secondary codes and a last
	// slot that the tidal grid can set to 1, which the reporting loop at the end checks.
	int[] tidalFlags = new int[dstLen * 2 + 1];

	// initialize flags.	
	tidalFlags[dstLen * 2] = 0;
	for (int i = 0; i < dstLen; i++) {
	    tmpBuffer[i] = 0.0;
	    // Every point starts with codes -3 and -1; a point with any NODATA coordinate gets -2 and
	    // is marked nodata, which the final report uses to choose HorzLocation.
	    tidalFlags[i] = -3;
	    tidalFlags[i + dstLen] = -1;
	    if (Registry.isNODATA(srcLLZ[i * dimension])
		|| Registry.isNODATA(srcLLZ[i * dimension+1])
		|| Registry.isNODATA(srcLLZ[i * dimension+2])) {
		tidalFlags[i] = -2;
		lsZone[i].put("nodata","y");	
	    }
	    // The test runs on 0..360 longitudes, so -68.5 (now 291.5) at latitude 18 is tagged region
	    // "prvi", which the MCU methods use to pick the prvi uncertainty table.
	    if (srcLLZ[i * dimension] >= 291 && srcLLZ[i * dimension] <= 292
		&& srcLLZ[i * dimension+1] >= 17 && srcLLZ[i * dimension+1] <= 19){
		lsZone[i].put("region","prvi");
	    }
	}

	// making a copy of source coordinates.	
	double[] tmpSrcLLZ = new double[llzLen];
	// Every later step works on this copy; dstLLZ is written only when a branch finishes.
	System.arraycopy(srcLLZ, 0, tmpSrcLLZ, 0, llzLen);

	// The SEAK flags describe the current batch only, so they are recomputed for each call.
	isSEAK = false;
	isSEAKNAD83 = false;
	if(vdRegion == 1) {
	    // determine if the region is SEAK or not.
	    boolean[][] inSEAKRegion = new boolean[3][dstLen];
	    // inSEAKRegion[box][point] records whether each point lies in each of the three SEAKBB
	    // boxes.
	    for (int j = 0; j < inSEAKRegion.length; j++) {
		for (int i = 0; i < inSEAKRegion[0].length; i++) {
		    inSEAKRegion[j][i] =
			SEAKBB[j].contains(srcLLZ[i * dimension], srcLLZ[i * dimension+1]);
		}
	    }
	    
	    // One point in any box marks the whole batch as SEAK; the break only leaves the box loop,
	    // which does not change the result.
	    for (int i = 0; i < inSEAKRegion[0].length; i++) {
		for (int j = 0; j < inSEAKRegion.length; j++) {
		    if (inSEAKRegion[j][i]) {
			isSEAK = true;
			break;
		    }
		}
	    }

	    // SEAK with NAD83 horizontal input or an ellipsoidal source vertical datum takes the IGS08
	    // and XGEOID17B route.
	    if (isSEAK && (DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum)
			   || DatumIdentifierNADCON5.isEllipsoidalDatum(srcVertDatum, vdRegion))) {
		isSEAKNAD83 = true;
	    }
	} 
	
	if (isSEAKNAD83) {
	    // SEAK ellipsoidal NAD83 source to an LMSL-based target: heights are first moved to
	    // mainNAD83Datum when the source vertical datum is ellipsoidal, then to IGS08, and
	    // dstXGEO17bDatum is set so the XGEOID17B grid is applied later on.
	    if ((dstVertPrincipal == SupportedVerticalDatum.LMSL)
		&& (srcHorzDatum == srcVertDatum)
		&& (DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum))) {

		
		if(DatumIdentifierNADCON5.isEllipsoidalDatum(srcVertDatum, vdRegion)) {
		    HTDPTransformNADCON5 hTransform =
			new HTDPTransformNADCON5(srcVertDatum, mainNAD83Datum);
		    hTransform.setDimension(dimension);
		    hTransform.setEpochs(inEpoch, outEpoch);
		    hTransform.setFileType(fileType);
		    
		    // This step reads its parameters from INITVLB_Data.localINITVLBMap, while the IGS08
		    // step below reads INITVLB.properties from the classpath.
		    hTransform.setValue(INITVLB_Data.localINITVLBMap);
		    
		    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,
			    srcCoorSysID, dstCoorSysID);
		    
		    // HTDP output can come back with negative longitudes, and the grids below expect
		    // 0..360, so they are shifted again and VertLocation is reset to "0".
		    for (int i = 0; i < dstLen; ++i) {
			if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			    && tmpSrcLLZ[i * dimension] < 0) {
			    tmpSrcLLZ[i * dimension] += 360;
			    lsZone[i].put("VertLocation","0");
			}
		    }
		}

		dstXGEO17bDatum = SupportedVerticalDatum.XGEOID17B;
		
		HTDPTransformNADCON5 hTransform =
			new HTDPTransformNADCON5(srcVertDatum,SupportedGeodeticDatum.IGS08);
		// Assigns the field, so "txt" stays in effect for later HTDP steps and later batches on
		// this instance.
		fileType = "txt";
		hTransform.setDimension(dimension);
		hTransform.setEpochs(inEpoch, outEpoch);
		hTransform.setFileType(fileType);
		hTransform.setValue(getINITVLB(openProp(propPath+"INITVLB.properties")));
		hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,
			    srcCoorSysID, dstCoorSysID);
		for (int i = 0; i < dstLen; ++i) {
		    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			&& tmpSrcLLZ[i * dimension] < 0) {
			tmpSrcLLZ[i * dimension] += 360;
			lsZone[i].put("VertLocation","0");
		    }
		}
	    }
	    // SEAK LMSL-based source to an ellipsoidal target (same horizontal and vertical datum):
	    // HTDP runs from NAD83 to the target datum with fileType cleared, and XGEOID17B is queued.
	    if ((srcVertPrincipal == SupportedVerticalDatum.LMSL)
		&& (dstHorzDatum == dstVertDatum)) {

		dstXGEO17bDatum = SupportedVerticalDatum.XGEOID17B;

		HTDPTransformNADCON5 hTransform =
			new HTDPTransformNADCON5(SupportedGeodeticDatum.NAD83, dstVertDatum);
		fileType = null;		
		hTransform.setDimension(dimension);
		hTransform.setEpochs(inEpoch, outEpoch);
		hTransform.setFileType(fileType);
		hTransform.setValue(INITVLB_Data.localINITVLBMap);
		hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,
			    srcCoorSysID, dstCoorSysID);
		for (int i = 0; i < dstLen; ++i) {
		    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			&& tmpSrcLLZ[i * dimension] < 0) {
			tmpSrcLLZ[i * dimension] += 360;
			lsZone[i].put("VertLocation","0");
		    }
		}
	    }
	}	

	// An EGM source is converted inbound to WGS84_G1674 heights; when WGS84_G1674 is also the
	// target the work is done, otherwise the source vertical datum is replaced by WGS84_G1674 and
	// remembered in srcEGMDatum so later branches treat it as ellipsoidal.
	if (!srcVertDatum.getName().contains("EGM")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("WGS84_G1674")) {

		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;

	    } else {
		srcEGMDatum = srcVertDatum;
		// setVerticalInfo also recomputes srcVertPrincipal for WGS84_G1674, which selects the
		// later branches.
		setVerticalInfo(true, SupportedGeodeticDatum.WGS84_G1674,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	// An EGM target is reached outbound from WGS84_G1674; if the source is not already in that
	// frame, the target is replaced by WGS84_G1674 and the EGM step is deferred through
	// dstEGMDatum until after the HTDP step.
	if (!dstVertDatum.getName().contains("EGM")) {
	} else {

	    if (srcVertDatum.getName().equals("WGS84_G1674")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);

		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;

	    } else {
		dstEGMDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.WGS84_G1674,
				this.getVerticalUnit(false), this.isSounding(false),
				this.getGEOIDModel(false),this.vdRegion);
	    }
	}

	// The eight xGEOID blocks follow the EGM pattern with IGS08 as the ellipsoidal frame. For
	// XGEOID16B to XGEOID17B: the 16B block converts inbound and replaces the source by IGS08,
	// then the 17B target block sees an IGS08 source, applies 17B outbound and returns.
	if (!srcVertDatum.getName().contains("XGEOID16B")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("IGS08")) {

		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;

	    } else {
		srcXGEO16bDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	// Here a source that an earlier block replaced counts as IGS08 too, so a single outbound grid
	// step completes the transform.
	if (!dstVertDatum.getName().contains("XGEOID16B")) {
	} else {
    	    if (srcVertDatum.getName().equals("IGS08")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);

		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);

		return;
	    } else {
    		dstXGEO16bDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(false), this.isSounding(false), 
				this.getGEOIDModel(false),this.vdRegion);
	    }
	}
	
	// XGEOID17B source: inbound grid step, then either the result is final or the source becomes
	// IGS08 as for 16B.
	if (!srcVertDatum.getName().contains("XGEOID17B")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("IGS08")) {
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;

	    } else {
		srcXGEO17bDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	// XGEOID17B target reached directly from IGS08, otherwise deferred through dstXGEO17bDatum.
	if (!dstVertDatum.getName().contains("XGEOID17B")) {
	} else {
    	    if (srcVertDatum.getName().equals("IGS08")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
    		dstXGEO17bDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(false), this.isSounding(false), 
				this.getGEOIDModel(false),this.vdRegion);
	    }
	}
	
	// XGEOID18B source handled like the other xGEOID sources.
	if (!srcVertDatum.getName().contains("XGEOID18B")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("IGS08")) {
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
		srcXGEO18bDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	// XGEOID18B target handled like the other xGEOID targets.
	if (!dstVertDatum.getName().contains("XGEOID18B")) {
	} else {
    	    if (srcVertDatum.getName().equals("IGS08")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
    		dstXGEO18bDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(false), this.isSounding(false), 
				this.getGEOIDModel(false),this.vdRegion);
	    }
	}
	
        // XGEOID19B source handled like the other xGEOID sources.
        if (!srcVertDatum.getName().contains("XGEOID19B")) {
	} else {
	    this.geoidTransform(tmpSrcLLZ, tmpBuffer, srcVertDatum.getName(),
		    tidalFlags, lsZone, dstLen, false);
	    if (dstVertDatum.getName().equals("IGS08")) {
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
		srcXGEO19bDatum = srcVertDatum;
		setVerticalInfo(true, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(true), this.isSounding(true),
				this.getGEOIDModel(true),this.vdRegion);
	    }
	}

	// XGEOID19B target handled like the other xGEOID targets.
	if (!dstVertDatum.getName().contains("XGEOID19B")) {
	} else {
	    if (srcVertDatum.getName().equals("IGS08")) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstVertDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		return;
	    } else {
	    	dstXGEO19bDatum = dstVertDatum;
		setVerticalInfo(false, SupportedGeodeticDatum.IGS08,
				this.getVerticalUnit(false), this.isSounding(false),
				this.getGEOIDModel(false),this.vdRegion);
	    }
	} 

	// perform the corresponding transformations according to src/dst
	// SVZ set.

	if ((srcVertPrincipal == dstVertPrincipal)
		&& (dstVertPrincipal == SupportedGeodeticDatum.NAD83)) {
	    
	    // Both principals are NAD83: one HTDP step between the ellipsoidal frames (to
	    // mainNAD83Datum when useMainNAD83 is set), then every pending target geoid step in the
	    // order EGM, 16B, 17B, 18B, 19B, and the result is final; the tidal and VERTCON code below
	    // is skipped.
	    HTDPTransformNADCON5 hTransform;
	    
	    if(useMainNAD83) {
		hTransform = 
			new HTDPTransformNADCON5(srcVertDatum, mainNAD83Datum );
	    } else {
    		hTransform = 
    			new HTDPTransformNADCON5(srcVertDatum, dstVertDatum );
	    }

	    hTransform.setDimension(dimension);
	    hTransform.setEpochs(inEpoch, outEpoch);
	    hTransform.setFileType(fileType);

	    // The properties resource is read again on every call of this branch.
	    hTransform.setValue(getINITVLB(openProp(propPath+"INITVLB.properties")));
	    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen, srcCoorSysID,
		    dstCoorSysID);
	    for (int i = 0; i < dstLen; ++i) {
		if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			&& tmpSrcLLZ[i * dimension] < 0) {
		    tmpSrcLLZ[i * dimension] += 360;
		    lsZone[i].put("VertLocation","0");
		}
	    }
	    
	    if (dstEGMDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstEGMDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    if (dstXGEO16bDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO16bDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    if (dstXGEO17bDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    if (dstXGEO18bDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO18bDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    if (dstXGEO19bDatum != null) {
		geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO19bDatum.getName(),
			tidalFlags, lsZone, dstLen, true);
	    }
	    System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
	    
	    return;

	}

	// A source vertical datum outside the NAD83 family is first brought onto its principal datum:
	// HTDP for NAD83-principal datums outside SEAK NAD83, the IGLD85 converters for the Great
	// Lakes datums, and otherwise VERTCON for NGVD29 and the tidal grids.
	if (!DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum)) {
	    if((srcVertPrincipal == SupportedGeodeticDatum.NAD83)
		    &&!isSEAKNAD83)	{

		HTDPTransformNADCON5 hTransform;
		// NAD27 and NAD83_1986 targets are reached through plain NAD83, because HTDP gets NAD83 as
		// the frame for those.
		if(dstHorzDatum==SupportedGeodeticDatum.NAD27||dstHorzDatum==SupportedGeodeticDatum.NAD83_1986){
		    hTransform = 
			    new HTDPTransformNADCON5(srcVertDatum, SupportedGeodeticDatum.NAD83);

		}else {
		    hTransform = 
			    new HTDPTransformNADCON5(srcVertDatum, dstHorzDatum);
		}

		hTransform.setDimension(dimension);
		hTransform.setEpochs(inEpoch, outEpoch);
		hTransform.setFileType(fileType);

		hTransform.setValue(INITVLB_Data.localINITVLBMap);

		// For a SEAK batch the HTDP object is configured but not run, so heights stay in the
		// source frame for the SEAK steps that follow.
		if(!isSEAK) {
		    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen, srcCoorSysID,
			    dstCoorSysID);
		}

		for (int i = 0; i < dstLen; ++i) {
		    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			    && tmpSrcLLZ[i * dimension] < 0) {
			tmpSrcLLZ[i * dimension] += 360;
		    }
		}
	    } else if (srcVertDatum == SupportedVerticalDatum.IGLD85) {
		IGLD85 igld = null;
		try {
			igld = new IGLD85();
			igld.setDimension(dimension);
			// Converts IGLD85 heights to NAVD88 in place; the converter is closed in finally even
			// when the lookup fails.
			igld.getNAVD88Height(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen);
		} catch (TransgridException e) {
			throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][IGLD85] Unable to get NAVD88 height.", e);
		}finally{
			if(igld != null){
			    igld.close();
			    igld = null;
			}
		}
	    } else if (srcVertDatum == SupportedVerticalDatum.LWD_IGLD85) {
		LW_IGLD85 igld = null;
		try {
			igld = new LW_IGLD85();
			igld.setDimension(dimension);
			igld.getNAVD88Height(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen);
			// Only the first point's VertLocation is set to "0".
			lsZone[0].put("VertLocation","0");
		} catch (TransgridException e) {
			throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][LWD_IGLD85] Unable to get NAVD88 height.", e);
		}finally{
			if(igld != null) {
			    igld.close();
			    igld = null;
			}
		}
	    } else if (srcVertDatum == SupportedVerticalDatum.OHWM_IGLD85) {
		OHWM_IGLD85 igld = null;
		try {
			igld = new OHWM_IGLD85();
			igld.setDimension(dimension);
			igld.getNAVD88Height(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen);
			lsZone[0].put("VertLocation","0");
		} catch (TransgridException e) {
		    throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][OHWM_IGLD85] Unable to get NAVD88 height.", e);
		}finally{
			if(igld != null) {
			    igld.close();
			    igld = null;
			}
		}
	    } else {
		if (srcVertDatum == SupportedVerticalDatum.NGVD29) {
		    // NGVD29 is moved by VERTCON, which writes through dstLLZ; its result is copied back
		    // to the work buffer, and the loop below takes tmpBuffer as the new height rather than
		    // as an offset.
		    vertconTransform(tmpSrcLLZ, tmpBuffer, dstLLZ, srcVertDatum, dstVertDatum,
			    lsZone, dstLen, vertconFlag);
		    System.arraycopy(dstLLZ, 0, tmpSrcLLZ, 0, llzLen);	    		
		}
	    		
		if(!isSEAKNAD83 || !DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum)){
		    int dirFlag=1;
		    //normalizing the longitude.
		    for (int i = 0; i < dstLen; ++i) {
			if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
				&& tmpSrcLLZ[i * dimension] < 0) {
			    tmpSrcLLZ[i * dimension] += 360;
			}
		    }
	    		
		    // Selects the grid for a tidal source datum and fills tmpBuffer with one offset per
		    // point; its returned flag is not used here because dirFlag is 1, not 3.
		    pickTidalTransform(srcVertDatum, tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, dirFlag);

		    for (int i = 0; i < dstLen; i++) {
			if (!Registry.isNODATA(tmpBuffer[i])) {
			    if (srcVertDatum == SupportedVerticalDatum.NGVD29) {
				tmpSrcLLZ[i * dimension + 2] = tmpBuffer[i];
			    } else {
				// Tidal source offsets are added, e.g. 2.0 with an offset of 0.6 becomes 2.6; a
				// NODATA offset turns the height into NODATA.
				tmpSrcLLZ[i * dimension + 2] = tmpSrcLLZ[i * dimension + 2] + tmpBuffer[i];
			    }
			} else {
			    tmpSrcLLZ[i * dimension + 2] = Registry.evalNODATA(tmpBuffer[i]);
			}
		    }
		}
	    }
	}

	// Any point whose height is now NODATA is marked before the principal-to-principal step.
	for (int i = 0; i < dstLen; i++) {
	    if (Registry.isNODATA(tmpSrcLLZ[i * dimension + 2])) {
		lsZone[i].put("nodata","y");
	    }
	}

	// Principals differ: heights move from the source principal to the target principal, one hop
	// per principal pair below.
	if (srcVertPrincipal != dstVertPrincipal) {
	    // From a NAD83 principal, only the SEAK case with an LMSL target and NAD83 horizontal
	    // input runs an HTDP step, IGS08 to NAD83, with fileType cleared.
	    if (srcVertPrincipal == SupportedGeodeticDatum.NAD83) {

			HTDPTransformNADCON5 hTransform = new HTDPTransformNADCON5(srcVertDatum,
				SupportedGeodeticDatum.NAD83);
			hTransform.setDimension(dimension);
			hTransform.setEpochs(inEpoch, outEpoch);
			hTransform.setFileType(fileType);
			
			hTransform.setValue(INITVLB_Data.localINITVLBMap);
			if(isSEAKNAD83  && (dstVertPrincipal == SupportedVerticalDatum.LMSL)
				&& DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum)){

				fileType = null;
				hTransform	= new HTDPTransformNADCON5(SupportedGeodeticDatum.IGS08,
						SupportedGeodeticDatum.NAD83);
				
				hTransform.setDimension(dimension);
				hTransform.setEpochs(inEpoch, outEpoch);
				hTransform.setFileType(fileType);
				hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,srcCoorSysID, dstCoorSysID);
			}
			
			for (int i = 0; i < dstLen; ++i) {
			    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
				&& tmpSrcLLZ[i * dimension] < 0) {
				tmpSrcLLZ[i * dimension] += 360;
			    }
			}

			// Exactly one outbound geoid step runs: the first pending xGEOID datum (17B only
			// outside SEAK NAD83), otherwise dstGeoidModel, which the SEAK NAD83 case forces to
			// "geoid12b".
			if (dstXGEO16bDatum != null) {
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO16bDatum.getName(),
				    tidalFlags, lsZone, dstLen, true);

			} else if(dstXGEO17bDatum != null && !isSEAKNAD83 ){
				
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
				    tidalFlags, lsZone, dstLen, true);

			}else if(dstXGEO18bDatum != null){

			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO18bDatum.getName(),
				    tidalFlags, lsZone, dstLen, true);

			}
			else if(dstXGEO19bDatum != null){
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO19bDatum.getName(),
				    tidalFlags, lsZone, dstLen, true);
			}
			else {
			    if (isSEAKNAD83 && DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum)){
				this.dstGeoidModel = "geoid12b";
			    }
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstGeoidModel,
				    tidalFlags, lsZone, dstLen, true);
			}
			
			// An LMSL target then adds the tss.gtx offset to each height, with NODATA offsets
			// propagated.
			if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
			    try {
					tidalTransform("tss.gtx", tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, false);

					for (int i = 0; i < dstLen; i++) {
					    if (!Registry.isNODATA(tmpBuffer[i])) {
						tmpSrcLLZ[i * dimension + 2] = tmpSrcLLZ[i * dimension + 2]
							+ tmpBuffer[i];
					    } else {
							tmpSrcLLZ[i * dimension + 2] = Registry
								.evalNODATA(tmpBuffer[i]);
					    }
					}
			    } catch(TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5]1 TSS transform failed.", e);
			    }
			}
	    }
	    // From NAVD88 to an LMSL target: in SEAK NAD83 the height goes inbound through the source
	    // geoid, HTDP to IGS08 and outbound through XGEOID17B, and in every case the tss.gtx
	    // offset is then added.
	    if (srcVertPrincipal == SupportedVerticalDatum.NAVD88) {
		    if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
			if(isSEAKNAD83) {
			    geoidTransform(tmpSrcLLZ, tmpBuffer, srcGeoidModel,
				    tidalFlags, lsZone, dstLen, false);
			    
			    // transform from NAD83 to IGS08.
			    HTDPTransformNADCON5 hTransform = 
				new HTDPTransformNADCON5(SupportedGeodeticDatum.NAD83, 
							 SupportedGeodeticDatum.IGS08);
			    hTransform.setDimension(dimension);
			    hTransform.setEpochs(inEpoch, outEpoch);
			    fileType = "txt";
			    hTransform.setFileType(fileType);
			    hTransform.setValue(getINITVLB(openProp(propPath+"INITVLB.properties")));
			    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,srcCoorSysID, dstCoorSysID);
			    for (int i = 0; i < dstLen; ++i) {
				if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
					&& tmpSrcLLZ[i * dimension] < 0) {
				    tmpSrcLLZ[i * dimension] += 360;
				    lsZone[i].put("VertLocation","0");
				}
			    }
			    dstXGEO17bDatum = SupportedVerticalDatum.XGEOID17B;
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
					       tidalFlags, lsZone, dstLen, true);
			}
			
			try {
				tidalTransform("tss.gtx", tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, false);
				for (int i = 0; i < dstLen; i++) {
					if (!Registry.isNODATA(tmpBuffer[i])) {
						tmpSrcLLZ[i * dimension + 2] = tmpSrcLLZ[i * dimension + 2]
					     				+ tmpBuffer[i];
					} else {
						tmpSrcLLZ[i * dimension + 2] = Registry
					      		.evalNODATA(tmpBuffer[i]);
					}
				}
			} catch(TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5]2 TSS transform failed.", e);
			}
			
		    } else {
			// NAVD88 to another principal with an ellipsoidal target from a source other than
			// NAD27 or NAD83_1986 runs HTDP to NAD83 before the geoid step below.
			if (DatumIdentifierNADCON5.isEllipsoidalDatum(dstHorzDatum, vdRegion) 
			    && (srcHorzDatum != SupportedGeodeticDatum.NAD27)
			    && (srcHorzDatum != SupportedGeodeticDatum.NAD83_1986)) {
			    
			    HTDPTransformNADCON5 hTransform = 
				new HTDPTransformNADCON5(srcVertDatum, SupportedGeodeticDatum.NAD83);

			    hTransform.setDimension(dimension);
			    hTransform.setEpochs(inEpoch, outEpoch);
			    hTransform.setFileType(fileType);
			    hTransform.setValue(INITVLB_Data.localINITVLBMap);
			    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,srcCoorSysID, dstCoorSysID);
			    for (int i = 0; i < dstLen; ++i) {
				if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
					&& tmpSrcLLZ[i * dimension] < 0) {
				    tmpSrcLLZ[i * dimension] += 360;
				}
			    }
			}
		    }
    
		    // A NAD83 target principal takes the source geoid inbound; longitudes are shifted
		    // first and VertLocation reset for those points.
		    if (dstVertPrincipal==SupportedGeodeticDatum.NAD83) {
			for (int i = 0; i < dstLen; ++i) {
			    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
				&& tmpSrcLLZ[i * dimension] < 0) {

				tmpSrcLLZ[i * dimension] += 360;

        			lsZone[i].put("VertLocation","0");

			    }
			}
			
			geoidTransform(tmpSrcLLZ, tmpBuffer, srcGeoidModel,
				tidalFlags, lsZone, dstLen, false);
		    }
	    }
	     
	    // From LMSL the tss.gtx offset is subtracted, the reverse of the NAVD88-to-LMSL hop, e.g.
	    // 2.6 with 0.6 gives 2.0.
	    if (srcVertPrincipal == SupportedVerticalDatum.LMSL) {
		    try {
				tidalTransform("tss.gtx", tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, false);
				
				for (int i = 0; i < dstLen; i++) {
				    if (!Registry.isNODATA(tmpBuffer[i])) {
				    	tmpSrcLLZ[i * dimension + 2] = tmpSrcLLZ[i * dimension + 2]
					    	- tmpBuffer[i];
				    } else {
				    	tmpSrcLLZ[i * dimension + 2] = Registry.evalNODATA(tmpBuffer[i]);
				    }
				}
		    } catch(TransgridException e) {
    			throw new VDatumTransformException("[VDatumTransformConsoleNADCON5]3 TSS transform failed.", e);
		    }
		    // SEAK LMSL to NAVD88 adds an outbound dstGeoidModel step and an inbound XGEOID17B
		    // step after the tss offset.
		    if(isSEAK && dstVertPrincipal == SupportedVerticalDatum.NAVD88) {
			
			    geoidTransform(tmpSrcLLZ, tmpBuffer, dstGeoidModel,
				    tidalFlags, lsZone, dstLen, true);
			    
				dstXGEO17bDatum = SupportedVerticalDatum.XGEOID17B;
			    if (dstXGEO17bDatum != null) {
					geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
						tidalFlags, lsZone, dstLen, false);
				}			
    		    }
			
		    // LMSL to a NAD83 principal applies dstGeoidModel inbound after the tss offset.
		    if (dstVertPrincipal == SupportedGeodeticDatum.NAD83) {
				geoidTransform(tmpSrcLLZ, tmpBuffer, 
					dstGeoidModel, tidalFlags, lsZone, dstLen, false);
		    }
	    }
	} else {
	    // in case the grid file is different between src and dst.
	    if ((srcVertPrincipal == dstVertPrincipal)
		&& ((srcGeoidModel!=null)&&(!srcGeoidModel.equalsIgnoreCase(dstGeoidModel)))
		||(((dstGeoidModel!=null)&&(!dstGeoidModel.equalsIgnoreCase(srcGeoidModel))))){
			
			//normalizing the longitude.
			for (int i = 0; i < dstLen; ++i) {
			    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
				    && tmpSrcLLZ[i * dimension] < 0) {
				tmpSrcLLZ[i * dimension] += 360;
			    }
			}
	
			geoidTransform(tmpSrcLLZ, tmpBuffer, srcGeoidModel,
				tidalFlags, lsZone, dstLen, false);
			
			geoidTransform(tmpSrcLLZ, tmpBuffer, dstGeoidModel,
				tidalFlags, lsZone, dstLen, true);
	    }
	}
	// The principal-level result becomes the output; the target-side step below starts from it.
	System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);

	for (int i = 0; i < dstLen; i++) {
	    if (Registry.isNODATA(tmpSrcLLZ[i * dimension + 2])) {
			lsZone[i].put("nodata","y");
	    }
	}	
	// When the target vertical datum is not its own principal, one final step moves heights from
	// the principal to the target datum.
	if (dstVertDatum != dstVertPrincipal) {

	    // For a NAD83 principal outside SEAK NAD83, HTDP runs from the source horizontal datum, or
	    // from NAD83 for NAD27 and NAD83_1986 input, to the target; it is skipped for SEAK
	    // batches, where fileType is also cleared.
	    if ((dstVertPrincipal == SupportedGeodeticDatum.NAD83) && 
		!isSEAKNAD83) {
		HTDPTransformNADCON5 hTransform=null;
		if(srcHorzDatum == SupportedGeodeticDatum.NAD27||srcHorzDatum == SupportedGeodeticDatum.NAD83_1986){
		    hTransform = 
			new HTDPTransformNADCON5(SupportedGeodeticDatum.NAD83, dstVertDatum);			
		}else {
		    hTransform = 
			new HTDPTransformNADCON5(srcHorzDatum, dstVertDatum);
		}		
		hTransform.setDimension(dimension);
		
		hTransform.setEpochs(inEpoch, outEpoch);
		
		if(isSEAK)
		    fileType = null;
		
		hTransform.setFileType(fileType);
		
		hTransform.setValue(INITVLB_Data.localINITVLBMap);
		if(!isSEAK) {
		    hTransform.transform(tmpSrcLLZ, tmpSrcLLZ, lsZone, dstLen,srcCoorSysID, dstCoorSysID);  			
		}
		
		for (int i = 0; i < dstLen; ++i) {
		    if (!Registry.isNODATA(tmpSrcLLZ[i * dimension])
			    && tmpSrcLLZ[i * dimension] < 0) {
			tmpSrcLLZ[i * dimension] += 360;
			lsZone[i].put("VertLocation","0");
		    }
		}

		// Every pending target geoid step runs after the HTDP step, in the same order as in the
		// same-principal branch.
		if (dstEGMDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstEGMDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);
		}
		if (dstXGEO16bDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO16bDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);
		}
		if (dstXGEO17bDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO17bDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);

		}
		if (dstXGEO18bDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO18bDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);
		}
		if (dstXGEO19bDatum != null) {
	    	geoidTransform(tmpSrcLLZ, tmpBuffer, dstXGEO19bDatum.getName(),
		    		tidalFlags, lsZone, dstLen, true);
		}		
		System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);

	    } else if(dstVertDatum == SupportedVerticalDatum.IGLD85){            	
	    	IGLD85 igld = null;
	    	try {
				igld = new IGLD85();
				igld.setDimension(dimension);
				// The IGLD85 converters read the work buffer and write straight into dstLLZ.
				igld.getIGLD85Height(tmpSrcLLZ, dstLLZ, lsZone, dstLen);		
	    	} catch (TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][IGLD85] Unable to get IGLD85 height.", e);
	    	}finally{
	    		if(igld != null){
	    			igld.close();
	    		}
	    	}					    
	    } else if(dstVertDatum == SupportedVerticalDatum.LWD_IGLD85){            	
	    	LW_IGLD85 igld = null;
		    try{
				igld = new LW_IGLD85();
				igld.setDimension(dimension);
				igld.getIGLD85Height(tmpSrcLLZ, dstLLZ, lsZone, dstLen);
				lsZone[0].put("VertLocation","0");	
		    } catch (TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][LWD_IGLD85] Unable to get LWD_IGLD85 height.", e);		    		    
		    }finally{
		    	if(igld != null) {
					igld.close();
		    	}
		    }					    
	    } else if(dstVertDatum == SupportedVerticalDatum.OHWM_IGLD85){            	
	    	OHWM_IGLD85 igld = null;
		    try{		    		
				igld = new OHWM_IGLD85();
				igld.setDimension(dimension);
				igld.getIGLD85Height(tmpSrcLLZ, dstLLZ, lsZone, dstLen);		
				lsZone[0].put("VertLocation","0");
		    } catch (TransgridException e) {
				throw new VDatumTransformException("[VDatumTransformConsoleNADCON5][OHWM_IGLD85] Unable to get OHWM_IGLD85 height.", e);
		    }finally{
		    	if(igld != null) {
				    igld.close();
		    	}
		    }
			
	    } else {
		// Remaining targets: NGVD29 through VERTCON, tidal datums through pickTidalTransform with
		// flag 3, which returns true only for a tidal datum it knows, so an unlisted datum leaves
		// dstLLZ as copied.
		boolean bFlag = false;

		if(dstVertDatum == SupportedVerticalDatum.NGVD29) {
		    vertconTransform(tmpSrcLLZ, tmpBuffer, dstLLZ, srcVertDatum,
			    		dstVertDatum, lsZone, dstLen, vertconFlag);

		    // The empty statement keeps dstLLZ as VERTCON left it for geographic targets or tidal
		    // sources; otherwise the work buffer is copied over it before the height loop.
		    if (dstCoorSysID==null||dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())
			|| DatumIdentifierNADCON5.isTidalDatum(srcVertDatum)) {
			;
		    } else {
				System.arraycopy(tmpSrcLLZ, 0, dstLLZ, 0, llzLen);
		    }
		    bFlag = true;
		    
		} else {
    		bFlag = pickTidalTransform(dstVertDatum, tmpSrcLLZ, tmpBuffer, tidalFlags, dstLen, 3);
		}
		
		// NGVD29 heights are taken whole from tmpBuffer; tidal offsets are subtracted, e.g. 2.6
		// with 0.6 gives 2.0.
		if(bFlag) {
		    for (int i = 0; i < dstLen; i++) {
			if (!Registry.isNODATA(tmpBuffer[i])) {
			    if (dstVertDatum == SupportedVerticalDatum.NGVD29) {
					dstLLZ[i * dimension + 2] = tmpBuffer[i];
			    } else {
					dstLLZ[i * dimension + 2] = dstLLZ[i * dimension + 2]
						- tmpBuffer[i];
			    }
			} else {
			    dstLLZ[i * dimension + 2] = Registry.evalNODATA(tmpBuffer[i]);
			}
		    }
		}

	    }
	}
		
	// Final nodata marks cover heights that became NODATA in the target-side step.
	for (int i = 0; i < dstLen; i++) {
	    if (Registry.isNODATA(dstLLZ[i * dimension + 2])) {
		lsZone[i].put("nodata","y");
	    }
	}

	// report the nested tidal transformation results.
	if(tidalFlags[dstLen*2]==1){
	    // When the tidal grids flag nested results, points with data get the area name from their
	    // secondary code and the primary code as VertLocation, replacing the geoid step's values;
	    // NODATA points report their code as HorzLocation.
	    for(int i=0;i<dstLen;i++){
		if(tidalFlags[i] != -2){
		    lsZone[i].put("VertArea", getTidalAreaName(tidalFlags[dstLen+i]));
		    lsZone[i].put("VertLocation", String.valueOf(tidalFlags[i]));
		}else{
		    lsZone[i].put("HorzLocation", String.valueOf(tidalFlags[i]));
		}
	    }
	}
    }
       
    /**
     * Maps a tidal datum to its grid file and fills dstCrd with one offset per point; a datum not
     * listed, LMSL included, leaves dstCrd untouched and returns false. A listed datum returns
     * true only when mhwwarning is 3, which is how verticalTransform knows offsets were produced.
     */
    private boolean pickTidalTransform(Datum srcVertDatum, double srcCrd[], 
            double[] dstCrd, int errstate[], int legflag, int mhwwarning ) 
            throws VDatumTransformException { 
        
        boolean err = false;
        try {
            if ( srcVertDatum == SupportedVerticalDatum.LWD ) {
                tidalTransform("lwd.gtx",srcCrd,dstCrd, errstate,legflag, true);
                if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if ( srcVertDatum == SupportedVerticalDatum.MLLW ) {
                tidalTransform("mllw.gtx",srcCrd,dstCrd, errstate,legflag, true);
                if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.MLW ) {
               tidalTransform("mlw.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.MTL ) {
               tidalTransform("mtl.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.DTL ) {
               tidalTransform("dtl.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.MHW ) {
               tidalTransform("mhw.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }
            } else if( srcVertDatum == SupportedVerticalDatum.MHHW ) {
               tidalTransform("mhhw.gtx",srcCrd,dstCrd, errstate,legflag, true);
               if ( mhwwarning == 3 ) {
                    err = true;
                }           
            }
        } catch ( TransgridException t3dexp) {
             // Grid failures are wrapped with the datum name; the message reads "LMSL to" for both
             // directions.
             throw new VDatumTransformException("[VDatumTransformConsoleNADCON5] LMSL to " + srcVertDatum.getName() + " transform failed. e = "+ t3dexp.toString(),t3dexp);
        }
       
        return  err;    
    }
    
    /**
     * Relies on tidalgrids existing, which setVerticalInfo ensures whenever a principal is LMSL;
     * the grid source is selected, used in mode 0 and reset, so the next call can pick another
     * grid.
     */
    private void tidalTransform(String tidgrid, double srcCrd[], double[] dstCrd, int errstate[], int legflag, boolean forward) throws TransgridException {
        tidalgrids.setTidalSource(tidgrid);    
        tidalgrids.setDimension(dimension);
        tidalgrids.transform(0,srcCrd,dstCrd,errstate,legflag);
        tidalgrids.tidalReset();
    }

    public void setTidalArea(String data_source){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() {
        // clone() rebuilds an instance from this text, so the format must stay parseable by the
        // string constructor.
        StringBuilder builder = new StringBuilder();
        
        SimpleGeoStringNADCON5 geoString = new SimpleGeoStringNADCON5();
        
         // 2-D lists only horizontal settings; 3-D adds vertical datum, unit, sounding flag and
         // geoid model; any other dimension gives an empty string.
         if(dimension ==2){
            geoString = new SimpleGeoStringNADCON5(true, srcHorzDatum, srcCoorSysID, srcHorzUnit, srcZone);
            builder.append(geoString.toString());
            builder.append(" ");
            geoString = new SimpleGeoStringNADCON5(false, dstHorzDatum, dstCoorSysID, dstHorzUnit, dstZone);
            builder.append(geoString.toString());
         }
         else if(dimension >2){
            geoString = new SimpleGeoStringNADCON5(true, srcHorzDatum, srcCoorSysID, srcHorzUnit, srcZone,srcVertDatum, srcVertUnit,  isSrcSounding, srcGeoidModel);
            builder.append(geoString.toString());
            builder.append(" ");
            geoString = new SimpleGeoStringNADCON5(false, dstHorzDatum, dstCoorSysID, dstHorzUnit, dstZone,dstVertDatum, dstVertUnit, isDstSounding, dstGeoidModel);
            builder.append(geoString.toString());
         }
        return builder.toString();
    }
    
   
    
    public Datum getHorizontalDatum(boolean isSource){
        if (isSource){
            return this.srcHorzDatum;
        }else{
            return this.dstHorzDatum;
        }
    }
    public String getCoordinateSystem(boolean isSource){
        if (isSource){
            return this.srcCoorSysID;
        }else{
            return this.dstCoorSysID;
        }
    }
    
    public Unit getHorizontalUnit(boolean isSource){
        if (isSource){
            return this.srcHorzUnit;
        }else{
            return this.dstHorzUnit;
        }
    }
    
    public String getZone(boolean isSource){
        if (isSource){
            return this.srcZone;
        }else{
            return this.zoneList;
        }
    }
    
    public Datum getVerticalDatum(boolean isSource){
        if (isSource){
            return this.srcVertDatum;
        }else{
            return this.dstVertDatum;
        }
    }
    public Unit getVerticalUnit(boolean isSource){
        if (isSource){
            return this.srcVertUnit;
        }else{
            return this.dstVertUnit;
        }
    }
    public boolean isSounding(boolean isSource){
        if (isSource){
            return this.isSrcSounding;
        }else{
            return this.isDstSounding;
        }
    }
    /**
     * Text form of the sounding flag, "sounding" for positive-down values and "height" otherwise.
     */
    public String getHeightSounding(boolean isSource){
        if (isSource){
            if (this.isSrcSounding)
                return "sounding";
            else
                return "height";
        }else{
            if (this.isDstSounding)
                return "sounding";
            else
                return "height";
        }
    }

    public String getGEOIDModel(boolean isSource){
        if (isSource){
            return this.srcGeoidModel;
        }else{
            return this.dstGeoidModel;
        }
    }

    public String getInEpoch(boolean isSource){
        if (isSource){
            return Double.toString(this.inEpoch);
        }else{
            return Double.toString(this.inEpoch);
        }
    }
    
    public String getOutEpoch(boolean isSource){
        if (isSource){
            return Double.toString(this.outEpoch);
        }else{
            return Double.toString(this.outEpoch);
        }
    }
    
    
    /**
     * Must run for the source side before the target side: a target can copy the source horizontal
     * or vertical settings when the string says so. Returns the parsed side's dimension, which the
     * constructor compares across the two sides.
     */
    public int setGeoreferencingInfo(boolean isSource,  
            String datumRegionStr) {
        int iregion = datumRegionStr.lastIndexOf(':');
        // The region after the last ':' is parsed again, so vdRegion is correct even when this
        // method is called without the constructor.
        this.vdRegion =  Integer.valueOf(datumRegionStr.substring(iregion + 1 ).trim());
        SimpleGeoStringNADCON5 simpleGeoStr = new SimpleGeoStringNADCON5(isSource, datumRegionStr);
       
        int dimension=simpleGeoStr.getDimension();
        // Horizontal settings need at least two values per point; vertical settings are applied
        // only when exactly three are parsed.
        if (dimension >= 2){
             if (!isSource && simpleGeoStr.isDstHorzFromSrc()) {
                   this.setHorizontalInfo(isSource, getHorizontalDatum(true), getCoordinateSystem(true), 
                            getHorizontalUnit(true),getZone(true));
             } else {
                 this.setHorizontalInfo(isSource, simpleGeoStr.getHorizontalDatum(), 
                    simpleGeoStr.getCoordinateSystem(), simpleGeoStr.getHorizontalUnit(),simpleGeoStr.getZone());
             }
        }
            
        if(dimension==3){ 
            if (!isSource &&simpleGeoStr.isDstVertFromSrc()) {
                this.setVerticalInfo(isSource, getVerticalDatum(true),
                    getVerticalUnit(true),  isSounding(true), getGEOIDModel(true),vdRegion);
            } else {
                this.setVerticalInfo(isSource, simpleGeoStr.getVerticalDatum(),
                    simpleGeoStr.getVerticalUnit(), simpleGeoStr.isSounding(), simpleGeoStr.getGEOIDModel(),vdRegion);
                    
            } 
            // When the principals differ and one of them is NAD83, a geoid step is needed, so an
            // empty target geoid model falls back to Registry's default.
            if (dstVertPrincipal != srcVertPrincipal ) {
                    if (srcVertPrincipal == SupportedGeodeticDatum.NAD83 || dstVertPrincipal == SupportedGeodeticDatum.NAD83){    
                        // fall back to the default geoid model when none is set
                        if(dstGeoidModel == null || dstGeoidModel.length() <= 0)
                            dstGeoidModel = Registry.getGeoidModel(null);
                    }    
                    
            }
   
            // Epochs and file type are taken only for 3-D; without HTDP the file type is cleared,
            // and with both epochs positive and no type it becomes "txt", e.g. epochs 2010.0 and
            // 2020.0 with HTDP and no type give "txt".
            inEpoch = simpleGeoStr.getInEpoch();
            outEpoch = simpleGeoStr.getOutEpoch();
            fileType =simpleGeoStr.getFileType();
            if( !simpleGeoStr.isIsHTDP() )
                fileType = null;
            if( inEpoch > 0.0 && outEpoch > 0.0 &&
                (fileType==null || fileType.isEmpty()) )
                fileType = "txt";
            
        }       
       return dimension;
    }
    


    
    /**
     * Clears both vertical datums in 2-D as a side effect, then compares the two georeferencing
     * strings ignoring case; equal strings mean transform can return the input unchanged.
     */
    private boolean isNonTransform() {

        String taskGeoStr = "";
        String taskDstStr = "";
       
        if (dimension ==2) {
            this.srcVertDatum = null;
            this.dstVertDatum = null;
        }
        if (dimension >=2) {
            taskGeoStr = new SimpleGeoStringNADCON5(srcHorzDatum,srcCoorSysID,srcHorzUnit, srcZone, 
                srcVertDatum, srcVertUnit, isSrcSounding,srcGeoidModel).toString();
            taskDstStr = new SimpleGeoStringNADCON5(dstHorzDatum, dstCoorSysID,dstHorzUnit, dstZone,
                dstVertDatum, dstVertUnit, isDstSounding,dstGeoidModel).toString();
        }
       
        return taskGeoStr.equalsIgnoreCase(taskDstStr);
        
    }
    
    /**
     * In 2-D this clears the requested side's vertical datum before building the string; it
     * returns null below 2 dimensions.
     */
    public String getGeoreferencingInfo(boolean isSource) {
        if (dimension ==2) {
            if (isSource)
                this.srcVertDatum = null;
            else
                this.dstVertDatum = null;
        }
        if (dimension >= 2) {
            if (isSource) {
                return new SimpleGeoStringNADCON5(true, srcHorzDatum,srcCoorSysID,srcHorzUnit, srcZone, 
                    srcVertDatum, srcVertUnit, isSrcSounding,srcGeoidModel).toString();
            } else {
                System.out.println("VConsole: dstHorzDatum--"+dstHorzDatum + " dstCoorSysID--"+dstCoorSysID);
                return new SimpleGeoStringNADCON5(false, dstHorzDatum,dstCoorSysID,dstHorzUnit, dstZone,
                    dstVertDatum, dstVertUnit, isDstSounding,dstGeoidModel).toString();
            }
        } else {
            return null;
        }
     
    }
    
    @Override
    public VDatumTransformConsoleNADCON5 clone() {
       // A deep configuration copy through the text form; runtime state such as remembered geoid
       // datums and region lists is not carried over.
       VDatumTransformConsoleNADCON5 newxform = new VDatumTransformConsoleNADCON5(toString());
        
       return newxform;
    }
 
    
    //get current horizontal state: NAD27, NAD83_1986 or NAD83
    private int getHorzState(Datum dt){
        
        // Codes used to compare horizontal frames: 0 for NAD27, 1 for NAD83_1986, 2 for any other;
        // the cast means only SupportedGeodeticDatum values are accepted.
        SupportedGeodeticDatum hDatum = (SupportedGeodeticDatum )dt;
        int snad =2;
        if( hDatum == SupportedGeodeticDatum.NAD27)
            snad = 0;
        else if(hDatum == SupportedGeodeticDatum.NAD83_1986)
            snad = 1;
        return snad;               
    }

    //retrieve current horizontal datum by horizontal state
    private SupportedGeodeticDatum getCurrentHorzDatum(int tmpHorzState) {
           
        // Inverse of getHorzState's codes, with every code other than 0 and 1 mapping to NAD83.
        switch( tmpHorzState ) {
                case 0:
                   return SupportedGeodeticDatum.NAD27;
                                       
                case 1:
                   return SupportedGeodeticDatum.NAD83_1986;
               
                default:
                    return SupportedGeodeticDatum.NAD83;
                
            }
    }
    
    /**
     * Copies every string property into a plain map for HTDPTransformNADCON5.setValue;
     * stringPropertyNames also includes defaults of the Properties object.
     */
    public static Map getINITVLB(Properties prop) {
        
        Map script = new HashMap();      
        
        Set<String> namelist = prop.stringPropertyNames();
              
        for(String name : namelist){
            String  l = prop.getProperty(name);
            script.put(name,l);
        }        
        return script;
    }
    
    /**
     * Loads a classpath resource; an IOException is printed and the Properties filled so far,
     * possibly empty, are returned.
     */
    private static Properties openProp(String propPath){
        Properties properties = new Properties();
        InputStream stream = null;
        try {
            stream =VDatumTransformConsoleNADCON5.class.getResourceAsStream(propPath);
            properties.load(stream);
        }
        catch (IOException ioexception) {
            System.err.println("VDatumTransformConsoleNADCON5: Open NAD property file in openProp: " + propPath + " failed: " + ioexception.getMessage());
        }
        finally{ 
            if(stream != null){
                try{
                    stream.close();
                }catch(Exception e){
                     System.err.println("VDatumTransformConsoleNADCON5: Failed to close: properties Error: " + e.getMessage());                
                }
            }
            
        } 
        return properties;
     }

    /** Transforms the input points from the source system into the destination system. */
    public void transform(double[] src, double[] dst, PointDescription[] points, int numPoints, String model, int type,
            boolean isEres) throws VDatumTransformException, TransgridException, IOException {
        // check if the region is valid for processing; a batch whose first point lies in another
        // region has that point marked in a copy of the input, which the steps below carry as
        // no data
        src = src.clone();
        // Only the first point's region is compared with type; src is passed as both arrays, so in
        // a batch the first point's values in this copy are written over and later steps see that
        // point as having no data. For dimension 3 the overwritten slots are 0, 1 and 2; for
        // dimension 2 slot 1 is written twice.
        checkIfRegionIsValid(src, src, points, numPoints, type);

        // Every per-point loop below reads point i at offsets i*dimension, +1 and, in 3-D, +2.
        int len = numPoints * dimension;
        // dst starts as a copy of src, so the early return below yields output equal to input,
        // but for a point the region check marked.
        System.arraycopy(src, 0, dst, 0, len);

        // first of all, check to see if it is the same system
        if (isNonTransform()) {
            // Identical systems return the copied input; no unit or sign conversion happens.
            return;
        }

        // vertconTransform sets its own datums and source system in the fields for this batch;
        // they are put back at the end, so the next batch starts from the configured ones.
        Datum configuredSrcHorzDatum = this.srcHorzDatum;
        Datum configuredDstHorzDatum = this.dstHorzDatum;
        String configuredSrcCoorSysID = this.srcCoorSysID;

        // Captured before vertconTransform can change srcHorzDatum; the elevation-factor step
        // compares this code with 2.
        int srcHorzState = getHorzState(this.srcHorzDatum);

        // mark NODATA
        for (int i = 0; i < numPoints; i++) {
            // A point missing either horizontal coordinate is marked nodata before any step.
            if (Registry.isNODATA(src[i * dimension]) || Registry.isNODATA(src[i * dimension + 1])) {
                points[i].put("nodata", "y");
            }
        }

        double[] tmp = new double[len];
        System.arraycopy(src, 0, tmp, 0, len);

        // prepare the input heights (units and sounding sign)
        if (dimension == 3) {
            // Except for an SPC NAD27 pair, input heights become metres and soundings are negated,
            // e.g. a 5 US survey foot sounding becomes about 1.524 m and then -1.524; a zero stays
            // 0.0 instead of becoming -0.0.
            if (this.dstHorzDatum != SupportedGeodeticDatum.NAD27 && this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                    || !this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
                for (int i = 0; i < numPoints; i++) {
                    if (Registry.isNODATA(tmp[i * dimension + 2])) {
                        points[i].put("nodata", "y");
                        continue;
                    }

                    if (srcVertUnit != Unit.METER) {
                        // For SPC NAVD88 to NAVD88 in metres, the height is converted to the
                        // target vertical unit at this point.
                        tmp[i * dimension + 2] = Unit.convert(tmp[i * dimension + 2], srcVertUnit, Unit.METER);
                    } else if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                            && dstVertDatum == SupportedVerticalDatum.NAVD88
                            && srcVertDatum == SupportedVerticalDatum.NAVD88 && srcVertUnit == Unit.METER) {
                        tmp[i * dimension + 2] = Unit.convert(tmp[i * dimension + 2], Unit.METER, dstVertUnit);
                    }

                    // flip sign if sounding
                    if (isSrcSounding) {
                        tmp[i * dimension + 2] = tmp[i * dimension + 2] != 0.0 ? -tmp[i * dimension + 2] : 0.0;
                    }
                }
            } else if (!DatumIdentifierNADCON5.isEllipsoidalDatum(this.dstHorzDatum, vdRegion)) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(tmp[i * dimension + 2]) && srcVertUnit == Unit.METER) {
                        tmp[i * dimension + 2] = Unit.convert(tmp[i * dimension + 2], Unit.METER, dstVertUnit);
                    }
                }
            }
        }

        // src3km keeps the prepared input; for projected EGM or xGEOID input it is overwritten
        // with geographic coordinates so geoid grids can be read.
        double[] src3km = new double[len];
        System.arraycopy(tmp, 0, src3km, 0, len);

        // Projected input coordinates are converted to metres before any projection math; points
        // already marked nodata are skipped.
        if (this.srcCoorSysID != null && !this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {

            if (srcHorzUnit != Unit.METER) {
                for (int i = 0; i < numPoints; i++) {
                    if (points[i].isNODATA()) {
                        continue;
                    }

                    tmp[i * dimension] = Unit.convert(tmp[i * dimension], srcHorzUnit, Unit.METER);
                    tmp[i * dimension + 1] = Unit.convert(tmp[i * dimension + 1], srcHorzUnit, Unit.METER);
                }
            }

            // Only EGM and xGEOID 3-D input is inverse-projected here; other projected input is
            // converted by the NADCON5 steps below.
            if (dimension == 3 && (srcVertDatum.getName().contains("EGM")
                    || srcVertDatum.getName().contains("XGEOID"))) {
                CoordinateTransform fct = CoordinateTransform.getCoordinateTransform(this.srcHorzDatum,
                        this.srcCoorSysID, srcZone);
                fct.setDimension(dimension);
                fct.inverseTransform(tmp, src3km, points, numPoints);
            }
        }

        double[] src2ll = new double[len];
        System.arraycopy(src3km, 0, src2ll, 0, len);
        double[] tmp2ll = new double[len];
        double[][] dataGrid = null;
        double[] newlat = null;

        // Must run before any step that reads mainNAD83Datum, since it selects the region's NAD83
        // realization from vdRegion.
        getHighestNAD83();

        if (this.dstHorzDatum == null) {
        }

        // horizontal transform
        if (!DatumIdentifierNADCON5.isEllipsoidalDatum(this.srcHorzDatum, vdRegion)
                || !DatumIdentifierNADCON5.isEllipsoidalDatum(this.dstHorzDatum, vdRegion)
                || SupportedGeodeticDatum.NAD83_MARP00 == this.srcHorzDatum
                || SupportedGeodeticDatum.NAD83_PACP00 == this.srcHorzDatum) {
            // The horizontal step runs unless both horizontal datums are ellipsoidal and the
            // source is not NAD83_MARP00 or NAD83_PACP00. With NAD83 source heights and a
            // non-tidal target, the nested tests pick the NADCON5 pair: main NAD83 at both ends
            // for projected input, source to main NAD83, or source to target.
            if (DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum) && !DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {
                if (this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                        && !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) || this.dstHorzDatum
                        != SupportedGeodeticDatum.NAD83_1986 && !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)) {
                    if (this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                            && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                            && !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) || this.dstHorzDatum
                            == SupportedGeodeticDatum.NAD27 && this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                            && DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)) {
                        if ((this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                                || this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                                || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) && (this.dstHorzDatum
                                == SupportedGeodeticDatum.NAD27
                                || this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                                || DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum))
                                && !this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            // The same datum at both ends, so this pass handles only the
                            // coordinate-system part for projected input.
                            Datum srcHorzInputDatum = this.mainNAD83Datum;
                            Datum dstHorzInputDatum = this.mainNAD83Datum;
                            NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                    this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone,
                                    dstHorzUnit, isEres);
                            // Later code treats tmp2ll as the result in the target coordinate
                            // system and src2ll as the geographic result.
                            fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
                        }
                    } else {
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
                    }
                } else {
                    Datum srcHorzInputDatum = this.srcHorzDatum;
                    Datum dstHorzInputDatum = this.dstHorzDatum;
                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
                }

            } else if (DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum)
                    && DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {

                // NAD83 source heights to a tidal target are first brought horizontally to the
                // region's main NAD83 realization, where the tidal grids are read.
                Datum srcHorzInputDatum = this.srcHorzDatum;
                Datum dstHorzInputDatum = this.mainNAD83Datum;
                NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                        dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

            } else if (srcVertDatum == null && (this.srcHorzDatum == SupportedGeodeticDatum.NAD27
                    || this.srcHorzDatum == SupportedGeodeticDatum.NAD83_1986
                    || DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                    || this.srcHorzDatum != SupportedGeodeticDatum.NAD83_PACP00
                    || this.srcHorzDatum != SupportedGeodeticDatum.NAD83_MARP00) && (this.dstHorzDatum
                    == SupportedGeodeticDatum.NAD27 || this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                    || DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)
                    || this.dstHorzDatum != SupportedGeodeticDatum.NAD83_PACP00
                    || this.dstHorzDatum != SupportedGeodeticDatum.NAD83_MARP00)) {

                // With no source vertical datum, as in 2-D, the NADCON5 pair is the configured
                // source and target.
                Datum srcHorzInputDatum = this.srcHorzDatum;
                Datum dstHorzInputDatum = this.dstHorzDatum;
                NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                        dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
            }

            // if horiz data was in nonmeters, then reconvert meters-to-nonmeter
            if (dimension == 3 && this.dstHorzDatum != SupportedGeodeticDatum.NAD27 && this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                    && this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                    && srcHorzUnit != Unit.METER) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(dst[i * dimension] + 2.0)) {
                        tmp2ll[i * dimension + 2] = Unit.convert(tmp2ll[i * dimension + 2], Unit.METER, srcHorzUnit);
                        src2ll[i * dimension + 2] = Unit.convert(src2ll[i * dimension + 2], Unit.METER, srcHorzUnit);
                    }
                }
            }

            // Orthometric source heights on the listed datums may need a geoid step here, so that
            // verticalTransform later starts from ellipsoidal NAD83 heights.
            if (srcVertDatum == SupportedVerticalDatum.NAVD88 || srcVertDatum == SupportedVerticalDatum.ASVD02
                    || srcVertDatum == SupportedVerticalDatum.GUVD04
                    || srcVertDatum == SupportedVerticalDatum.NMVD03
                    || srcVertDatum == SupportedVerticalDatum.PRVD02
                    || srcVertDatum == SupportedVerticalDatum.VIVD09
                    || srcVertDatum == SupportedVerticalDatum.W0_USGG2012
                    || srcVertDatum == SupportedVerticalDatum.NGVD29) {

                // NAD83 horizontal input to a non-tidal, non-ellipsoidal, non-IGLD85 target,
                // excluding NAD27 targets and NAD83_1986 sources.
                if (DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                        && !DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                        && !DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)
                        && dstVertDatum != SupportedVerticalDatum.IGLD85
                        && dstVertDatum != SupportedVerticalDatum.LWD_IGLD85
                        && dstVertDatum != SupportedVerticalDatum.OHWM_IGLD85
                        && this.dstHorzDatum != SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986) {
                    double[] useGeoidH = new double[numPoints];
                    boolean foreceAcrossHemisphereCheck = false;
                    // For targets other than the territorial datums, NADCON5 moves the points to
                    // main NAD83; the territorial targets go through VERTCON instead, and the
                    // source geoid step below is skipped for them.
                    if (dstVertDatum != SupportedVerticalDatum.ASVD02
                            && dstVertDatum != SupportedVerticalDatum.GUVD04
                            && dstVertDatum != SupportedVerticalDatum.NMVD03
                            && dstVertDatum != SupportedVerticalDatum.PRVD02
                            && dstVertDatum != SupportedVerticalDatum.VIVD09
                            && dstVertDatum != SupportedVerticalDatum.W0_USGG2012) {
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
                    } else {
                        foreceAcrossHemisphereCheck = true;

                        // add 360 deg to negative longitudes before the grid lookup
                        for (int ii = 0; ii < numPoints; ii++) {
                            if (!Registry.isNODATA(tmp2ll[ii * dimension]) && src3km[ii * dimension] < 0.0) {
                                src3km[ii * dimension] += 360.0;
                            }
                        }

                        // VERTCON fills useGeoidH, and each non-NODATA value replaces the point's
                        // height in tmp2ll; the value is also printed to standard output.
                        vertconTransform(src3km, useGeoidH, tmp2ll, srcVertDatum, dstVertDatum, points, numPoints,
                                isEres);

                        for (int ii = 0; ii < numPoints; ii++) {
                            if (!Registry.isNODATA(useGeoidH[ii])) {
                                System.out.println("shifts[i]  ****" + useGeoidH[ii]);
                                tmp2ll[ii * dimension + 2] = useGeoidH[ii];
                            }
                        }
                    }

                    // Same code layout as in geoidTransform: nPts primary codes (-3, or -2 for
                    // NODATA input), nPts secondary codes (-1), grow-region slot 0.
                    int[] units = new int[2 * numPoints + 1];
                    units[numPoints * 2] = 0;
                    for (int t = 0; t < numPoints; t++) {
                        useGeoidH[t] = 0.0;
                        units[t] = -3;
                        units[t + numPoints] = -1;

                        if (Registry.isNODATA(src[t * dimension]) || Registry.isNODATA(src[t * dimension + 1])
                                || Registry.isNODATA(src[t * dimension + 2])) {
                            units[t] = -2;
                            points[t].put("nodata", "y");
                        }

                        // Assign PR region to PRVI cell if the coordinates are within PRVI
                        if (src[t * dimension] >= 291.0 && src[t * dimension] <= 292.0 && src[t * dimension + 1] >= 17.0
                                && src[t * dimension + 1] <= 19.0) {
                            // The PRVI test reads the untransformed input, so it matches only
                            // input already in 0..360 longitudes.
                            points[t].put("region", "prvi");
                        }

                        if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                                && srcHorzUnit != Unit.METER && !Registry.isNODATA(tmp2ll[t * dimension] + 2.0)) {
                            tmp2ll[t * dimension + 2] = Unit.convert(tmp2ll[t * dimension + 2], Unit.METER,
                                    srcHorzUnit);
                        }
                    }

                    double[] outputZ = new double[len];
                    System.arraycopy(tmp2ll, 0, outputZ, 0, len);

                    // Geoid grids are read with 0..360 longitudes, so negative ones are shifted in
                    // the copy.
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(tmp2ll[i * dimension]) && outputZ[i * dimension] < 0.0) {
                            outputZ[i * dimension] += 360.0;
                        }
                    }

                    // A geoid step runs when the vertical datums differ, or when at least one
                    // geoid model is set and they differ ignoring case; e.g. NAVD88 on both sides
                    // with "geoid12b" and "geoid18" qualifies.
                    if (srcVertDatum != dstVertDatum || (srcGeoidModel != null || dstGeoidModel != null)
                            && (srcGeoidModel == null || !srcGeoidModel.equalsIgnoreCase(dstGeoidModel))) {
                        if (!foreceAcrossHemisphereCheck) {
                            geoidTransform(outputZ, useGeoidH, srcGeoidModel, units, points, numPoints, false);
                        }
                        // The target geoid is applied outbound only for NAVD88 and NGVD29 targets
                        // whose horizontal datum differs from the vertical one.
                        if (this.dstHorzDatum != dstVertDatum && (dstVertDatum == SupportedVerticalDatum.NAVD88
                                || dstVertDatum == SupportedVerticalDatum.NGVD29)) {
                            // Applies the destination geoid model (flag true), only for a NAVD88
                            // target or a NGVD29 one (VERTCON later starts from NAVD88).
                            geoidTransform(outputZ, useGeoidH, dstGeoidModel, units, points, numPoints, true);
                        }
                        // After this, the heights count as ellipsoidal on the source horizontal
                        // datum, so verticalTransform starts from that principal; the field change
                        // persists on this instance.
                        srcVertPrincipal = this.srcHorzDatum;
                    }

                    System.arraycopy(outputZ, 0, src2ll, 0, len);

                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(src2ll[i * dimension]) && src2ll[i * dimension] < 0.0) {
                            src2ll[i * dimension] -= 360.0;
                        }
                    }
                } else if (!DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                        || !DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)) {
                    if (DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                            && DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {

                        // For a tidal target only the horizontal move to main NAD83 is done here;
                        // the tidal heights are handled by verticalTransform.
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                        double[] useGeoidH = new double[numPoints];
                        int[] units = new int[2 * numPoints + 1];
                        units[numPoints * 2] = 0;

                        if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                                && srcHorzUnit != Unit.METER) {
                            for (int i = 0; i < numPoints; i++) {
                                if (!Registry.isNODATA(dst[i * dimension] + 2.0)) {
                                    tmp2ll[i * dimension + 2] = Unit.convert(tmp2ll[i * dimension + 2], Unit.METER,
                                            srcHorzUnit);
                                }
                            }
                        }

                        double[] outputZ = new double[len];
                        System.arraycopy(tmp2ll, 0, outputZ, 0, len);

                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(src[i * dimension]) && outputZ[i * dimension] < 0.0) {
                                outputZ[i * dimension] += 360.0;
                            }
                        }

                        System.arraycopy(outputZ, 0, src2ll, 0, len);
                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(src[i * dimension]) && src2ll[i * dimension] < 0.0) {
                                src2ll[i * dimension] -= 360.0;
                            }
                        }

                    } else if (SupportedGeodeticDatum.NAD83_MARP00 == this.srcHorzDatum
                            || SupportedGeodeticDatum.NAD83_PACP00 == this.srcHorzDatum
                            || SupportedGeodeticDatum.NAD83_MARP00 == this.dstHorzDatum
                            || SupportedGeodeticDatum.NAD83_PACP00 == this.dstHorzDatum) {

                        // Pacific and Marianas realizations: NADCON5 from main NAD83 to itself,
                        // then the source geoid inbound, making the heights ellipsoidal on the
                        // source horizontal datum.
                        Datum srcHorzInputDatum = this.mainNAD83Datum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                        double[] useGeoidH = new double[numPoints];
                        int[] units = new int[2 * numPoints + 1];
                        units[numPoints * 2] = 0;
                        for (int t = 0; t < numPoints; t++) {
                            useGeoidH[t] = 0.0;
                            units[t] = -3;
                            units[t + numPoints] = -1;

                            if (Registry.isNODATA(src[t * dimension]) || Registry.isNODATA(src[t * dimension + 1])
                                    || Registry.isNODATA(src[t * dimension + 2])) {
                                units[t] = -2;
                                points[t].put("nodata", "y");
                            }

                            // Assign PR region to PRVI cell if the coordinates are within PRVI
                            if (src[t * dimension] >= 291.0 && src[t * dimension] <= 292.0
                                    && src[t * dimension + 1] >= 17.0 && src[t * dimension + 1] <= 19.0) {
                                points[t].put("region", "prvi");
                            }

                            if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                                    && srcHorzUnit != Unit.METER && !Registry.isNODATA(dst[t * dimension] + 2.0)) {
                                tmp2ll[t * dimension + 2] = Unit.convert(tmp2ll[t * dimension + 2], Unit.METER,
                                        srcHorzUnit);
                            }
                        }

                        double[] outputZ = new double[len];
                        System.arraycopy(tmp2ll, 0, outputZ, 0, len);

                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(tmp2ll[i * dimension]) && outputZ[i * dimension] < 0.0) {
                                outputZ[i * dimension] += 360.0;
                            }
                        }

                        geoidTransform(outputZ, useGeoidH, srcGeoidModel, units, points, numPoints, false);

                        System.arraycopy(outputZ, 0, src2ll, 0, len);

                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(src[i * dimension]) && src2ll[i * dimension] < 0.0) {
                                src2ll[i * dimension] -= 360.0;
                            }
                        }

                        // Marks the heights as ellipsoidal on the source horizontal datum, as in
                        // the first branch.
                        srcVertPrincipal = this.srcHorzDatum;
                    }
                } else {
                    // General case: source (main NAD83 for NAD27 input) to main NAD83, then the
                    // source geoid inbound.
                    Datum srcHorzInputDatum = this.srcHorzDatum;
                    Datum dstHorzInputDatum = this.mainNAD83Datum;
                    // NAD27 input uses the main NAD83 datum as source
                    if (this.srcHorzDatum == SupportedGeodeticDatum.NAD27) {
                        srcHorzInputDatum = this.mainNAD83Datum;
                    }
                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                    double[] useGeoidH = new double[numPoints];
                    int[] units = new int[2 * numPoints + 1];
                    units[numPoints * 2] = 0;
                    for (int t = 0; t < numPoints; t++) {
                        useGeoidH[t] = 0.0;
                        units[t] = -3;
                        units[t + numPoints] = -1;

                        if (Registry.isNODATA(src[t * dimension]) || Registry.isNODATA(src[t * dimension + 1])
                                || Registry.isNODATA(src[t * dimension + 2])) {
                            units[t] = -2;
                            points[t].put("nodata", "y");
                        }

                        // Assign PR region to PRVI cell if the coordinates are within PRVI
                        if (src[t * dimension] >= 291.0 && src[t * dimension] <= 292.0 && src[t * dimension + 1] >= 17.0
                                && src[t * dimension + 1] <= 19.0) {
                            points[t].put("region", "prvi");
                        }

                        if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                                && srcHorzUnit != Unit.METER && !Registry.isNODATA(dst[t * dimension] + 2.0)) {
                            tmp2ll[t * dimension + 2] = Unit.convert(tmp2ll[t * dimension + 2], Unit.METER,
                                    srcHorzUnit);
                        }
                    }

                    double[] outputZ = new double[len];
                    System.arraycopy(tmp2ll, 0, outputZ, 0, len);

                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(tmp2ll[i * dimension]) && outputZ[i * dimension] < 0.0) {
                            outputZ[i * dimension] += 360.0;
                        }
                    }

                    geoidTransform(outputZ, useGeoidH, srcGeoidModel, units, points, numPoints, false);

                    System.arraycopy(outputZ, 0, src2ll, 0, len);

                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(src2ll[i * dimension]) && src2ll[i * dimension] < 0.0) {
                            src2ll[i * dimension] -= 360.0;
                        }
                    }

                    // Heights now count as ellipsoidal on the source horizontal datum for the
                    // vertical step.
                    srcVertPrincipal = this.srcHorzDatum;
                }
            }
        }

        // mark NODATA
        for (int i = 0; i < numPoints; i++) {
            // Points whose horizontal step produced NODATA coordinates are marked.
            if (Registry.isNODATA(src2ll[i * dimension]) || Registry.isNODATA(src2ll[i * dimension + 1])) {
                points[i].put("nodata", "y");
            }
        }
        // vdst5d2v holds the running vertical result; it starts as the horizontal result and each
        // branch below overwrites it.
        double[] vdst5d2v = new double[len];
        System.arraycopy(src2ll, 0, vdst5d2v, 0, len);

        // vertical transform
        if (dimension == 3) {
            // Passed to verticalTransform as useMainNAD83; only the last branch passes true.
            boolean vertFlag = false;

            // same vertical datum and same geoid model
            if (srcVertDatum == dstVertDatum && (srcGeoidModel == null && dstGeoidModel == null
                    || srcGeoidModel != null && srcGeoidModel.equalsIgnoreCase(dstGeoidModel))) {

                // Same vertical datum and geoid model: heights stay; when one side is outside the
                // NAD83 family the points only get a geographic pass through main NAD83, and
                // points whose tmp2ll longitude is exactly 0.0 keep the src2ll values.
                if (!DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum)
                        || !DatumIdentifierNADCON5.isNAD83Datum(dstVertDatum)) {

                    Datum srcHorzInputDatum = this.mainNAD83Datum;
                    Datum dstHorzInputDatum = this.mainNAD83Datum;
                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                            "geo", srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                    for (int i = 0; i < numPoints; i++) {
                        if (tmp2ll[i * dimension] != 0.0) {
                            vdst5d2v[i * dimension] = tmp2ll[i * dimension];
                            vdst5d2v[i * dimension + 1] = tmp2ll[i * dimension + 1];
                            vdst5d2v[i * dimension + 2] = tmp2ll[i * dimension + 2];
                        }
                    }
                }

            } else if (DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                    || DatumIdentifierNADCON5.isTidalDatum(srcVertDatum)
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)
                    || this.srcHorzDatum != srcVertDatum && this.dstHorzDatum != dstVertDatum
                    || DatumIdentifierNADCON5.isOrthometricDatum(dstVertDatum)
                    || srcVertDatum == SupportedVerticalDatum.IGLD85 || dstVertDatum == SupportedVerticalDatum.IGLD85
                    || srcVertDatum == SupportedVerticalDatum.LWD_IGLD85
                    || dstVertDatum == SupportedVerticalDatum.LWD_IGLD85
                    || srcVertDatum == SupportedVerticalDatum.OHWM_IGLD85
                    || dstVertDatum == SupportedVerticalDatum.OHWM_IGLD85
                    || dstVertDatum == SupportedVerticalDatum.NAVD88
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) {

                // Decides whether the vertical chain runs on the source side of the horizontal
                // change or after a NADCON5 step to the target horizontal datum.
                if (this.srcHorzDatum == SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum == SupportedGeodeticDatum.NAD83_1986
                        && DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) || this.dstHorzDatum
                        != SupportedGeodeticDatum.NAD27 && this.dstHorzDatum != SupportedGeodeticDatum.NAD83_1986
                        && !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum) || this.dstHorzDatum != dstVertDatum) {

                    // NAD83 source to NAD27 target: horizontal step to main NAD83 first, with
                    // projected targets taking the projected longitude and latitude, then
                    // verticalTransform.
                    if (this.dstHorzDatum == SupportedGeodeticDatum.NAD27
                            && DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) {

                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                        if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            for (int i = 0; i < numPoints; i++) {
                                if (tmp2ll[i * dimension] != 0.0) {
                                    src2ll[i * dimension] = tmp2ll[i * dimension];
                                    src2ll[i * dimension + 1] = tmp2ll[i * dimension + 1];
                                }
                            }
                        }

                        verticalTransform(src2ll, vdst5d2v, points, numPoints, vertFlag, isEres);

                        // reset NODATA
                        for (int i = 0; i < numPoints; i++) {
                            if (Registry.isNODATA(vdst5d2v[i * dimension + 2])) {
                                points[i].put("nodata", "y");
                            }
                        }

                    } else if (DatumIdentifierNADCON5.isOrthometricDatum(srcVertDatum)
                            && DatumIdentifierNADCON5.isOrthometricDatum(dstVertDatum)
                            || DatumIdentifierNADCON5.isOrthometricDatum(srcVertDatum)
                            && DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)
                            || (DatumIdentifierNADCON5.isOrthometricDatum(srcVertDatum)
                            || srcVertDatum == SupportedGeodeticDatum.NAD83_1986)
                            && DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {

                        // NODATA heights are fed to the vertical shift as 0.0, so the lookup gets
                        // a number for every point; they are NODATA again after it.
                        for (int i = 0; i < numPoints; i++) {
                            // Orthometric to orthometric or ellipsoidal, or orthometric or
                            // NAD83_1986 to tidal, takes this branch.
                            if (Registry.isNODATA(src2ll[i * dimension + 2])) {
                                src2ll[i * dimension + 2] = 0.0;
                            }
                        }

                        // Vertical Shift
                        verticalTransform(src2ll, vdst5d2v, points, numPoints, vertFlag, isEres);

                        // reset NODATA
                        for (int i = 0; i < numPoints; i++) {
                            // NODATA input heights are written back after the shift, overriding
                            // whatever the lookup produced for the 0.0 placeholder.
                            if (Registry.isNODATA(src[i * dimension + 2])) {
                                vdst5d2v[i * dimension + 2] = src[i * dimension + 2];
                            }
                            if (Registry.isNODATA(vdst5d2v[i * dimension + 2])) {
                                points[i].put("nodata", "y");
                            }
                        }

                    } else {

                        // Projected input first gets a main-NAD83 to main-NAD83 pass, so
                        // verticalTransform reads geographic coordinates.
                        if (this.srcCoorSysID != null && !this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            Datum srcHorzInputDatum = this.mainNAD83Datum;
                            Datum dstHorzInputDatum = this.mainNAD83Datum;
                            NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                    this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone,
                                    dstHorzUnit, isEres);
                            fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                            if (this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString()) && srcHorzUnit != Unit.METER) {
                                for (int i = 0; i < numPoints; i++) {
                                    if (!Registry.isNODATA(dst[i * dimension] + 2.0)) {
                                        tmp2ll[i * dimension + 2] = Unit.convert(tmp2ll[i * dimension + 2], Unit.METER,
                                                srcHorzUnit);
                                        src2ll[i * dimension + 2] = Unit.convert(src2ll[i * dimension + 2], Unit.METER,
                                                srcHorzUnit);
                                    }
                                }
                            }
                        }

                        // Projected targets replace all three values of each point with the
                        // projected result before verticalTransform.
                        if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            for (int i = 0; i < numPoints; i++) {
                                if (tmp2ll[i * dimension] != 0.0) {
                                    src2ll[i * dimension] = tmp2ll[i * dimension];
                                    src2ll[i * dimension + 1] = tmp2ll[i * dimension + 1];
                                    src2ll[i * dimension + 2] = tmp2ll[i * dimension + 2];
                                }
                            }
                        }

                        verticalTransform(src2ll, vdst5d2v, points, numPoints, vertFlag, isEres);

                        // reset NODATA
                        for (int i = 0; i < numPoints; i++) {
                            if (Registry.isNODATA(vdst5d2v[i * dimension + 2])) {
                                points[i].put("nodata", "y");
                            }
                        }
                    }
                } else {

                    // Otherwise NADCON5 moves the points from main NAD83 to the target datum and
                    // verticalTransform runs with useMainNAD83 true, so its NAD83 HTDP step
                    // targets mainNAD83Datum.
                    Datum srcHorzInputDatum = this.mainNAD83Datum;
                    Datum dstHorzInputDatum = this.dstHorzDatum;
                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                    if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                        for (int i = 0; i < numPoints; i++) {
                            if (tmp2ll[i * dimension] != 0.0) {
                                src2ll[i * dimension] = tmp2ll[i * dimension];
                                src2ll[i * dimension + 1] = tmp2ll[i * dimension + 1];
                                src2ll[i * dimension + 2] = tmp2ll[i * dimension + 2];
                            }
                        }
                    }

                    verticalTransform(src2ll, vdst5d2v, points, numPoints, true, isEres);

                    // reset NODATA
                    for (int i = 0; i < numPoints; i++) {
                        if (Registry.isNODATA(vdst5d2v[i * dimension + 2])) {
                            points[i].put("nodata", "y");
                        }
                    }
                }
            }
        }

        double[] emptyOut = new double[0];
        // Same horizontal datum and system: heights come from the vertical result, horizontal
        // values are the unchanged input.
        if (this.srcHorzDatum == this.dstHorzDatum && this.srcCoorSysID != null
                && this.srcCoorSysID.equalsIgnoreCase(dstCoorSysID)) {
            System.arraycopy(vdst5d2v, 0, dst, 0, len);
            for (int i = 0; i < numPoints; i++) {
                dst[i * dimension] = src[i * dimension];
                dst[i * dimension + 1] = src[i * dimension + 1];
            }
            // check here in case src & dest have same srschemes but need unit reset
            if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString()) && dstHorzUnit != srcHorzUnit) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(dst[i * dimension])) {
                        dst[i * dimension] = Unit.convert(dst[i * dimension], srcHorzUnit, dstHorzUnit);
                    }

                    if (!Registry.isNODATA(dst[i * dimension + 1])) {
                        dst[i * dimension + 1] = Unit.convert(dst[i * dimension + 1], srcHorzUnit, dstHorzUnit);
                    }
                }
            }
            double[] emptyTmp = new double[0];
        } else {
            if (srcHorzState != getHorzState(this.dstHorzDatum)) {
                System.arraycopy(vdst5d2v, 0, new double[len], 0, len);
                double[] emptyTmp = new double[0];
            }

            // convert back into regular longitude
            if (dstCoorSysID.equals(Key.GEO.toString())) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                        vdst5d2v[i * dimension] -= 360.0;
                    }
                }
            }

            // dst starts as the vertical result; the branches below overwrite it with a second
            // NADCON5 pass when the horizontal and vertical frames differ in 3-D.
            System.arraycopy(vdst5d2v, 0, dst, 0, len);

            if ((!DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) || this.srcHorzDatum != srcVertDatum
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum) || this.dstHorzDatum != dstVertDatum)
                    && dimension == 3) {

                // Non-NAD83 source horizontal to a NAD27 or NAD83-family target, with a non-tidal
                // target and non-ellipsoidal source heights: a geographic pass from main NAD83 to
                // the target datum.
                if (this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                        && !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) && (this.dstHorzDatum
                        == SupportedGeodeticDatum.NAD27 || this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                        || DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum))
                        && !DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                        && !DatumIdentifierNADCON5.isEllipsoidalDatum(srcVertDatum, vdRegion)) {

                    Datum srcHorzInputDatum = this.mainNAD83Datum;
                    Datum dstHorzInputDatum = this.dstHorzDatum;
                    String coordIds = "geo";

                    // reset input for the longitude <180
                    if (coordIds.equals(Key.GEO.toString())) {
                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                vdst5d2v[i * dimension] -= 360.0;
                            }
                        }
                    }

                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);

                } else if (this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                        && !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                        || this.dstHorzDatum == SupportedGeodeticDatum.NAD27
                        || this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                        || DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)
                        || !DatumIdentifierNADCON5.isEllipsoidalDatum(srcVertDatum, vdRegion)
                        || !DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)) {

                    // NAD83_2011 to another NAD83 realization with a tidal datum on either side: a
                    // pass from the source to the target datum, reading geographic input when the
                    // source was projected.
                    if (this.srcHorzDatum == SupportedGeodeticDatum.NAD83_2011
                            && this.dstHorzDatum != SupportedGeodeticDatum.NAD83_2011
                            && DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)
                            && (DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                            || DatumIdentifierNADCON5.isTidalDatum(srcVertDatum))) {

                        String coordIds = this.srcCoorSysID;
                        if (!this.srcCoorSysID.equals(Key.GEO.toString())) {
                            coordIds = "geo";
                            // reset input for the longitude <180
                            for (int i = 0; i < numPoints; i++) {
                                if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                    vdst5d2v[i * dimension] -= 360.0;
                                }
                            }
                        }
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.dstHorzDatum;

                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                                dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                        fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);

                    } else if (this.srcHorzDatum == SupportedGeodeticDatum.NAD83_2011
                            && this.dstHorzDatum != SupportedGeodeticDatum.NAD83_2011
                            && (DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                            || DatumIdentifierNADCON5.isTidalDatum(srcVertDatum))) {

                        SupportedGeodeticDatum dstHorzInputDatum = SupportedGeodeticDatum.NAD83_2011;
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        String coordIds = "geo";

                        // reset input for the longitude <180
                        if (!this.srcCoorSysID.equals(Key.GEO.toString())) {
                            for (int i = 0; i < numPoints; i++) {
                                if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                    vdst5d2v[i * dimension] -= 360.0;
                                }
                            }
                        }

                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                                dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                        fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);

                    } else if (srcVertDatum != SupportedVerticalDatum.NAVD88
                            && srcVertDatum != SupportedVerticalDatum.ASVD02
                            && srcVertDatum != SupportedVerticalDatum.PRVD02
                            && srcVertDatum != SupportedVerticalDatum.ASVD02
                            || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                            || !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)) {

                        // Projected targets get a pass from main NAD83 to NAD27 (NAD27 targets) or
                        // to main NAD83; the input system stays the source one for NAD27 targets
                        // or tidal pairs and is geographic otherwise.
                        if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            String coordIds = "";
                            if (this.dstHorzDatum == SupportedGeodeticDatum.NAD27) {
                                coordIds = this.srcCoorSysID;
                            } else if (DatumIdentifierNADCON5.isTidalDatum(srcVertDatum)
                                    && DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {
                                coordIds = this.srcCoorSysID;
                            } else {
                                coordIds = "geo";
                            }

                            Datum diff1;
                            if (this.dstHorzDatum == SupportedGeodeticDatum.NAD27) {
                                diff1 = SupportedGeodeticDatum.NAD27;
                            } else {
                                diff1 = this.mainNAD83Datum;
                            }

                            Datum diff2 = this.mainNAD83Datum;

                            NADCON5Transform fct = new NADCON5Transform(diff2, diff1, coordIds, dstCoorSysID,
                                    srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                            fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);

                            // keep the height of the input for NAD27 output
                            if (this.dstHorzDatum == SupportedGeodeticDatum.NAD27) {
                                for (int i = 0; i < numPoints; i++) {
                                    if (vdst5d2v[i * dimension] != 0.0) {
                                        dst[i * dimension + 2] = vdst5d2v[i * dimension + 2];
                                    }
                                }
                            }
                        }
                    } else {
                        // Otherwise a NAD83_2011 to target-datum pass, reading geographic input
                        // when the source was projected.
                        String coordIds = this.srcCoorSysID;
                        if (!this.srcCoorSysID.equals(Key.GEO.toString())) {
                            coordIds = "geo";
                            // reset input for the longitude <180
                            for (int i = 0; i < numPoints; i++) {
                                if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                    vdst5d2v[i * dimension] -= 360.0;
                                }
                            }
                        }
                        SupportedGeodeticDatum srcHorzInputDatum = SupportedGeodeticDatum.NAD83_2011;
                        Datum dstHorzInputDatum = this.dstHorzDatum;

                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                                dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                        fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);
                    }
                } else {
                    // Remaining 3-D case: a geographic NAD83_2011 to NAD83_2011 pass into the
                    // target system.
                    String coordIds = "geo";

                    // reset input for the longitude <180
                    if (coordIds.equals(Key.GEO.toString())) {
                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                vdst5d2v[i * dimension] -= 360.0;
                            }
                        }
                    }
                    SupportedGeodeticDatum dstHorzInputDatum = SupportedGeodeticDatum.NAD83_2011;
                    SupportedGeodeticDatum srcHorzInputDatum = SupportedGeodeticDatum.NAD83_2011;

                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);
                }
            }

            // reproject to the output coordinate system
            if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                try {
                    // Projection runs for ellipsoidal sides and NAD83 to NAD27; for NAD27 and
                    // NGVD29 output from the four listed NAD83 realizations, dst is only converted
                    // from metres to the target horizontal unit.
                    if (DatumIdentifierNADCON5.isEllipsoidalDatum(this.srcHorzDatum, vdRegion)
                            || DatumIdentifierNADCON5.isEllipsoidalDatum(this.dstHorzDatum, vdRegion)
                            || this.dstHorzDatum == SupportedGeodeticDatum.NAD27
                            && DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) {
                        CoordinateTransform fct = CoordinateTransform.getCoordinateTransformNADCON5(this.dstHorzDatum,
                                dstCoorSysID, dstZone);
                        fct.setDimension(dimension);
                        if (dimension == 3) {
                            if ("NAD27".equalsIgnoreCase(this.dstHorzDatum.getName())
                                    && "NGVD29".equalsIgnoreCase(dstVertDatum.getName())
                                    && ("NAD83_2011".equalsIgnoreCase(this.srcHorzDatum.getName())
                                    || "NAD83_NSRS2007".equalsIgnoreCase(this.srcHorzDatum.getName())
                                    || "NAD83_FBN".equalsIgnoreCase(this.srcHorzDatum.getName())
                                    || "NAD83_HARN".equalsIgnoreCase(this.srcHorzDatum.getName()))) {
                                for (int i = 0; i < numPoints; i++) {
                                    if (!Registry.isNODATA(dst[i * dimension]) && !Registry.isNODATA(dst[i * dimension + 1])) {
                                        dst[i * dimension] = Unit.convert(dst[i * dimension], Unit.METER, dstHorzUnit);
                                        dst[i * dimension + 1] = Unit.convert(dst[i * dimension + 1], Unit.METER, dstHorzUnit);
                                    }
                                }
                            } else {
                                fct.transform(tmp2ll, dst, points, numPoints);
                            }
                        }
                    }

                    // elevation factor from the combined and scale factors
                    if (dimension == 3 && isProjectedTransform(false) && srcHorzState == 2
                            && DatumIdentifierNADCON5.isNAD83Datum(dstVertDatum)) {
                        for (int i = 0; i < numPoints; i++) {
                            if (points[i].isNODATA()) {
                                continue;
                            }
                            try {
                                double scaleFactor = Double.parseDouble(points[i].get("oScaleFactor"));
                                double combinedFactor = Double.parseDouble(points[i].get("oCombinedFactor"));
                                Double.parseDouble(points[i].get("oConvergence"));
                                points[i].put("oElevationFactor", String.valueOf(combinedFactor / scaleFactor));
                            } catch (NumberFormatException e) {
                                System.out.println("\t[VDatumTransformConsoleNADCON5] CoordinateTransform: "
                                        + this.dstHorzDatum.getName() + " with " + dstCoorSysID + " exception="
                                        + e.getMessage());
                            }
                        }
                    }

                    // Records each projected point's zone in zoneList for reporting.
                    if (isProjectedTransform(false)) {
                        updateZoneList(points, numPoints);
                    }
                } catch (RuntimeException e) {
                    System.out.println("[VDatumTransformConsoleNADCON5] Unable to reproject to output coordinate system "
                            + e.getMessage());
                    throw new VDatumTransformException(
                            "[VDatumTransformConsoleNADCON5] Unable to reproject to output coordinate system ", e);
                }
            }

            double[] unusedOut = new double[len];
            // Projected output in non-metre units is converted from metres, except SPC output from
            // a NAD83-family source.
            if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())
                    && (!dstCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) && dstHorzUnit != Unit.METER) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(dst[i * dimension])) {
                        dst[i * dimension] = Unit.convert(dst[i * dimension], Unit.METER, dstHorzUnit);
                    }
                    if (!Registry.isNODATA(dst[i * dimension + 1])) {
                        dst[i * dimension + 1] = Unit.convert(dst[i * dimension + 1], Unit.METER, dstHorzUnit);
                    }
                }
            }
        }

        // output heights: units and sounding sign
        if (dimension == 3) {
            // Output heights go from metres to the target vertical unit and are negated for
            // soundings (not for XYZ output); NGVD29 pairs use the SPC unit rules below instead.
            if (srcVertDatum != SupportedVerticalDatum.NGVD29 && dstVertDatum != SupportedVerticalDatum.NGVD29) {
                for (int i = 0; i < numPoints; i++) {
                    if (Registry.isNODATA(dst[i * dimension + 2])) {
                        continue;
                    }
                    if (dstVertUnit != Unit.METER) {
                        dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, dstVertUnit);
                    }
                    // flip sign if sounding
                    if (isDstSounding && dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())) {
                        dst[i * dimension + 2] = dst[i * dimension + 2] != 0.0 ? -dst[i * dimension + 2] : 0.0;
                    }
                }
            } else if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
                if (srcHorzUnit != Unit.METER) {
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(dst[i * dimension] + 2.0) && dst[i * dimension + 2] <= 0.0) {
                            dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, srcHorzUnit);
                        }
                    }
                }
                if (dstVertUnit == Unit.METER) {
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(dst[i * dimension + 2])) {
                            dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], srcHorzUnit, Unit.METER);
                        }
                    }
                }
                if (srcVertUnit == Unit.METER && dstVertUnit == Unit.METER) {
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(dst[i * dimension + 2])) {
                            dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, srcHorzUnit);
                        }
                    }
                }
            } else {
                for (int i = 0; i < numPoints; i++) {
                    if (Registry.isNODATA(dst[i * dimension + 2])) {
                        continue;
                    }
                    if (dstVertUnit != Unit.METER) {
                        dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, dstVertUnit);
                    }
                    // flip sign if sounding
                    if (isDstSounding && dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())) {
                        dst[i * dimension + 2] = dst[i * dimension + 2] != 0.0 ? -dst[i * dimension + 2] : 0.0;
                    }
                }
                // Non-ellipsoidal metre-to-metre output is finally converted from metres to the
                // source horizontal unit.
                if (!DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion) && srcVertUnit == Unit.METER
                        && dstVertUnit == Unit.METER) {
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(dst[i * dimension + 2])) {
                            dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, srcHorzUnit);
                        }
                    }
                }
            }
        }
        // Restores the datums and source system that vertconTransform may have rewritten, so the
        // next batch starts from the configured ones.
        this.srcHorzDatum = configuredSrcHorzDatum;
        this.dstHorzDatum = configuredDstHorzDatum;
        this.srcCoorSysID = configuredSrcCoorSysID;
    }


    /**
     * Reset the zone list.
     */
    public void resetZoneList() {
        zoneList = "";
    }

    /**
     * update the zone list from the points
     *
     * @param points the points
     * @param transformVerifyLevel the number of points to read
     */
    public void updateZoneList(PointDescription[] points, int transformVerifyLevel) {
        // Each non-blank oZone is appended once, e.g. "1801" then "1802" gives "1801;1802" and a
        // second "1801" is skipped; only the first transformVerifyLevel points are read.
        for (int i = 0; i < transformVerifyLevel; i++) {
            String zone = points[i].get("oZone");
            if (zone != null && zone.trim().length() > 0) {
                if (zoneList == null || zoneList.trim().length() <= 0)
                    zoneList = zone;
                else {
                    // A zone is appended unless it is already one of the listed zones.
                    if (!Arrays.asList(zoneList.split(";")).contains(zone))
                        zoneList += ";" + zone;
                }
            }
        }
    }

    /**
     * Get the zone list.
     *
     * @return the zones separated by ';'
     */
    public String getZoneList() {
        return this.zoneList;
    }

    /**
     * Reset internal lists.
     */
    public void resetRegionLists() {
        tidalRegion = "";
        natRegion = "";
    }

    /**
     * Update the lists from the points
     *
     * @param points the points
     * @param transformVerifyLevel the number of points to read
     */
    public void updateRegionLists(PointDescription[] points, int transformVerifyLevel) {
        // Only 3-D points with data are collected: VertArea names are added once by exact match,
        // and a region other than "prvi" (case ignored) counts as "conus".
        if (dimension == 3) {
            for (int i = 0; i < transformVerifyLevel; i++) {
                if (!points[i].isNODATA()) {
                    String vArea = points[i].get("VertArea");
                    if (vArea != null && vArea.trim().length() > 0) {
                        if (tidalRegion == null || tidalRegion.trim().length() <= 0)
                            tidalRegion = vArea;
                        else {
                            if (!Arrays.asList(tidalRegion.split(";")).contains(vArea))
                                tidalRegion += ";" + vArea;
                        }
                    }

                    String nat_region = points[i].get("region");
                    if (nat_region == null || !nat_region.equalsIgnoreCase("prvi"))
                        nat_region = "conus";
                    if (natRegion == null || natRegion.trim().length() <= 0)
                        natRegion = nat_region;
                    else {
                        // natRegion is checked by substring, so it ends up as "conus", "prvi" or
                        // both, e.g. regions null then "prvi" give "conus;prvi".
                        if (!natRegion.contains(nat_region))
                            natRegion += ";" + nat_region;
                    }

                }
            }
        }
    }

    /**
     * return MCU from the value of the uncertainty grid file of a location.
     * @param nat The region abbreviation.
     * @param loc The location name of the region.
     * @return The grid value multiplied by 100.
     */
    private double getUncValueFromGTX(String nat, String loc) {
        // The status array is passed to the grid reader as given; the grid id is set to the same
        // 35.
        double[] iValues = new double[1];
        int[] iStatus = new int[3];

        iStatus[0] = 0;
        iStatus[1] = 35;
        iStatus[2] = 1;

        TransgridGTX transGrid = null;

        // Any LMSL-named location reads the tss uncertainty grid, e.g. "lmsl" gives
        // "<uncFileLocation>/tss_unc.gtx".
        if (loc.contains("lmsl"))
            loc = "tss";

        // <uncFileLocation>/<loc>_unc.gtx
        String path = uncFileLocation + System.getProperty("file.separator") + loc + "_unc.gtx";
        try {
            transGrid = new TransgridGTX(path);
            transGrid.setID(35);
            transGrid.setDimension(dimension);

            // move a negative longitude into the 0..360 range
            if (!Registry.isNODATA(uncSrcPts[0]) && uncSrcPts[0] < 0) {
                // The first point's longitude is moved into 0..360 before the lookup, e.g. -74.0
                // becomes 286.0.
                uncSrcPts[0] += 360;
            }

            // Only one point, the first one in uncSrcPts (the point being summed up), is
            // transformed.
            transGrid.transform(0, uncSrcPts, iValues, iStatus, 1);

            // the grid value is scaled by 100
            iValues[0] = iValues[0] * 100.0;

        } catch (TransgridException e) {
            // A failed lookup is printed and the method returns 0.0, the array's initial value, so
            // the caller squares 0.0.
            System.out.println("\t* Error in UncValueFromGTX transform " + e.getMessage());
        } finally {
            if (transGrid != null)
                transGrid.close();
        }

        return iValues[0];
    }

    /**
     * calculate the mcu values for a group of points with point-level uncertainty including grid uncertainty
     *
     * @param valsIn the point coordinates
     * @param points the points
     * @param transformVerifyLevel the number of points to read
     */
    public void calPointMCUWithUnc(
            double[] valsIn,
            PointDescription[] points,
            int transformVerifyLevel) {

        // The copy gives uncSrcPts its size; the loop then overwrites its first point for each
        // point in turn.
        uncSrcPts = new double[transformVerifyLevel * dimension];
        System.arraycopy(valsIn, 0, uncSrcPts, 0, transformVerifyLevel * dimension);

        if (dimension == 3) {
            for (int i = 0; i < transformVerifyLevel; i++) {
                if (!points[i].isNODATA()) {
                    String nat = points[i].get("region");
                    if (nat == null || (nat != null && !nat.toLowerCase().startsWith("prvi")))
                        nat = "conus";

                    String loc = points[i].get("VertArea");
                    if (loc != null) {
                        String[] locs = loc.split(":");
                        // The grid folder is the first ':'-separated part of VertArea, joined to
                        // the grid root.
                        uncFileLocation = Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + locs[0];
                    }

                    // the grid uncertainty is read at the first point of uncSrcPts: this one's
                    System.arraycopy(valsIn, i * dimension, uncSrcPts, 0, dimension);
                    // calSingleMCU returns a sum of squared values; distanceFormat turns it into
                    // the stored sigma text.
                    double umc = calSingleMCU(nat, loc);
                    points[i].put("sigma", Registry.distanceFormat(umc));
                }
            }
        }
    }

    /**
     * calculate the mcu values for a group of points
     *
     * @param points the points
     * @param transformVerifyLevel the number of points to read
     */
    public void calPointMCU(
            PointDescription[] points,
            int transformVerifyLevel) {

        if (dimension == 3) {
            for (int i = 0; i < transformVerifyLevel; i++) {
                if (!points[i].isNODATA()) {
                    String nat = points[i].get("region");
                    if (nat == null || (nat != null && !nat.toLowerCase().startsWith("prvi")))
                        nat = "conus";
                    // Same per-point sum as calPointMCUWithUnc, without preparing a grid location
                    // or point copy.
                    double umc = calSingleMCU(nat, points[i].get("VertArea"));
                    points[i].put("sigma", Registry.distanceFormat(umc));
                }
            }
        }
    }


    /**
     * calculate the mcu values for a file content
     *
     * @return region and mcu pairs separated by ';'
     */
    public String calFileMCU() {

        // Output pairs names and values separated by ';', e.g. areas "a;b" give "a;<value
        // a>;b;<value b>"; tidal areas take precedence, and national regions are used only when
        // there are none.
        String outStr = "";

        if (dimension == 3) {
            String[] nats = new String[0];

            if (tidalRegion != null && tidalRegion.trim().length() > 0) {
                String[] tidalRegionSplit = tidalRegion.split(";");

                for (int i = 0; i < tidalRegionSplit.length; i++) {
                    String nat = "conus";
                    // An area whose name starts with "prvi" (case ignored) uses the prvi tables.
                    if (tidalRegionSplit[i].toLowerCase().startsWith("prvi")) {
                        nat = "prvi";
                    }

                    double umc = calSingleMCU(nat, tidalRegionSplit[i]);

                    if (outStr != null && outStr.trim().length() > 0)
                        outStr += ";" + tidalRegionSplit[i] + ";" + Registry.distanceFormat(umc);
                    else
                        outStr = tidalRegionSplit[i] + ";" + Registry.distanceFormat(umc);
                }

            } else if (natRegion != null && natRegion.trim().length() > 0)
                nats = natRegion.split(";");


            for (int i = 0; i < nats.length; i++) {
                double umc = calSingleMCU(nats[i], null);

                if (outStr != null && outStr.trim().length() > 0)
                    outStr += ";" + nats[i] + ";" + Registry.distanceFormat(umc);
                else
                    outStr = nats[i] + ";" + Registry.distanceFormat(umc);
            }
        }

        return outStr;

    }

    private double getSigmaOfTransformation(final String nat, final Datum fromDatum, final Datum toDatum) {
        // Returns the squared table value or NaN; NaN added to an MCU sum makes the whole sum NaN.
        double sigma = Double.NaN;

        /*
         * no sigma when transforming from ngvd29 in prvi
         */
        if (nat.equalsIgnoreCase("prvi") && fromDatum == SupportedVerticalDatum.NGVD29)
            return sigma;

        /*
         * these sites take their uncertainty from a grid file
         */
        if ("NJncstemb".equalsIgnoreCase(nat)
                || "NYgr8bay".equalsIgnoreCase(nat)
                || "NYNJhbr".equalsIgnoreCase(nat)
                || "RICTbis".equalsIgnoreCase(nat)) {
            // Four named sites read their value from a per-site grid keyed by the target datum
            // name; the returned value is squared.
            double u = getUncValueFromGTX(nat.toLowerCase(), toDatum.getName().toLowerCase());
            return (u * u);
        }

        if (sigmainf != null && !sigmainf.isEmpty()) {
            // The key is "<nat>.<from>.<to>" in lowercase; a missing key is retried in reverse
            // order, so one table entry serves both directions, e.g. a value of 2.0 gives 4.0.
            String accuracyKey = (nat + "." + fromDatum.getName() + "." + toDatum.getName()).toLowerCase();
            if (sigmainf.containsKey(accuracyKey)) {
                try {
                    double v = Double.parseDouble(sigmainf.getProperty(accuracyKey));
                    sigma = v * v;
                } catch (Exception e) {
                    VDatumMessage.show(0,
                                       "Unable to get Accuracy value of 4[" + accuracyKey + "] from [vdatum_sigma.inf]");
                    sigma = Double.NaN;
                }

            } else {
                String accuracyKey2 = (nat + "." + toDatum.getName() + "." + fromDatum.getName()).toLowerCase();
                if (sigmainf.containsKey(accuracyKey2)) {
                    try {
                        double v = Double.parseDouble(sigmainf.getProperty(accuracyKey2));
                        sigma = v * v;
                    } catch (Exception e) {
                        VDatumMessage.show(0,
                                           "Unable to get Accuracy value of 5[" + accuracyKey2 + "] from [vdatum_sigma.inf]");
                        sigma = Double.NaN;
                    }
                } else {
                    VDatumMessage.show(0,
                                       "Unable to get Accuracy value of 6[" + accuracyKey2 + "] from [vdatum_sigma.inf]");
                    sigma = Double.NaN;
                }
            }
        }

        return sigma;
    }

    /**
     * get model accuracy(sigma squared) of the source data
     * @param nat the region
     * @param fromDatum the source datum
     * @return the sigma squared, or NaN when not available
     */
    private double getSigmaOfSourceData(final String nat, final Datum fromDatum) {
        // Looks up "<nat>.<datum>" in lowercase and squares it; LMSL falls back to "<nat>.lmsl",
        // and any other missing key gives NaN without a message.
        double sigma = Double.NaN;

        /*
         * no sigma when transforming from ngvd29 in prvi
         */
        if (nat.equalsIgnoreCase("prvi") && fromDatum == SupportedVerticalDatum.NGVD29)
            return sigma;

        if (sigmainf != null && !sigmainf.isEmpty()) {
            String accuracyKey = (nat + "." + fromDatum.getName()).toLowerCase();
            if (sigmainf.containsKey(accuracyKey)) {
                try {
                    double v = Double.parseDouble(sigmainf.getProperty(accuracyKey));
                    sigma = v * v;
                } catch (Exception e) {
                    VDatumMessage.show(0,
                                       "Unable to get Accuracy value of 1[" + accuracyKey + "] from [vdatum_sigma.inf]");
                    sigma = Double.NaN;
                }
            } else {
                if (fromDatum == SupportedVerticalDatum.LMSL) {
                    String accuracyKey2 = nat + "." + "lmsl";
                    if (sigmainf.containsKey(accuracyKey2)) {
                        try {
                            double v = Double.parseDouble(sigmainf.getProperty(accuracyKey2));
                            sigma = v * v;
                        } catch (Exception e) {
                            VDatumMessage.show(0,
                                               "Unable to get Accuracy value of 2[" + accuracyKey2 + "] from [vdatum_sigma.inf]");
                            sigma = Double.NaN;
                        }
                    }else {
                        VDatumMessage.show(0,
                                           "Unable to get Accuracy value of 3[" + accuracyKey2 + "] from [vdatum_sigma.inf]");
                        sigma = Double.NaN;
                    }
                } else {
                    sigma = Double.NaN;
                }
            }
        }

        return sigma;
    }


    /**
     * Adds squared uncertainties along the same chain verticalTransform follows: source datum to
     * principal, principal to principal, principal to target datum. Fixed terms (8, 4, 20) are
     * added or assigned directly, and any NaN term makes the sum NaN.
     */
    private double calSingleMCU(String calculatedRegion, String REGION) {
        double mcuValue = 0.0;
        // NAVD88 to an ellipsoidal datum: NAVD88 acts as its own principal datum
        if (srcVertDatum == SupportedVerticalDatum.NAVD88 && DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)) {
                // Changes the srcVertPrincipal field itself, so the following branches and later
                // transforms see NAVD88 as the source principal.
                srcVertPrincipal = srcVertDatum;
        }

        // if src and dst vertical datum are same, the transformation is not needed.
        if (srcVertDatum == dstVertDatum) {
            // Identical vertical datums without geoid models cost nothing.
            if ((srcGeoidModel == null) && (dstGeoidModel == null)) {
                return mcuValue;
            }
        }


        // A prvi tidal area and any PRVD02 or VIVD09 side switch the national region to "prvi".
        if ((REGION != null) && REGION.toLowerCase().startsWith("prvi")) {
            calculatedRegion = "prvi";
        }

        // PRVD02 and VIVD09 are treated in the prvi region
        if ((dstVertDatum == SupportedVerticalDatum.PRVD02) || (dstVertDatum == SupportedVerticalDatum.VIVD09)
                || (srcVertDatum == SupportedVerticalDatum.PRVD02) || (srcVertDatum == SupportedVerticalDatum.VIVD09)) {
            calculatedRegion = "prvi";
        }

        // check EGM96, EGM2008 source and destination datums.
        if (srcEGMDatum != null) {
                // A remembered EGM or xGEOID source adds its source and geoid terms and the sum
                // goes on; an EGM or xGEOID datum still configured as source or target returns its
                // pair of terms at once.
                mcuValue = mcuValue + getSigmaOfSourceData("conus", srcEGMDatum)
                    + getSigmaOfTransformation("conus", srcEGMDatum, SupportedGeodeticDatum.WGS84_G1674);
        } 
        else if (srcVertDatum.getName().contains("EGM")) {
                return  mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                    + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.WGS84_G1674);
        }

        if (dstEGMDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", dstEGMDatum)
                    + getSigmaOfTransformation("conus", dstEGMDatum, SupportedGeodeticDatum.WGS84_G1674);
        } else if (dstVertDatum.getName().contains("EGM")) {
                return  mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                    + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.WGS84_G1674);
        }

        if (srcXGEO16bDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", srcXGEO16bDatum)
                    + getSigmaOfTransformation("conus", srcXGEO16bDatum, SupportedGeodeticDatum.IGS08);
        } else if (srcVertDatum.getName().contains("XGEOID16B")) {
                return mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                    + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.IGS08);
        }

        if (dstXGEO16bDatum != null) {      
                mcuValue = mcuValue + getSigmaOfSourceData("conus", dstXGEO16bDatum)
                    + getSigmaOfTransformation("conus", dstXGEO16bDatum, SupportedGeodeticDatum.IGS08);
        } else if (dstVertDatum.getName().contains("XGEOID16B")) {
                return  mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                    + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.IGS08);
        }

        if (srcXGEO17bDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", srcXGEO17bDatum)
                    + getSigmaOfTransformation("conus", srcXGEO17bDatum, SupportedGeodeticDatum.IGS08);
        } 
        else if (srcVertDatum.getName().contains("XGEOID17B")) {
                return mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                    + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.IGS08);
        }

        if (dstXGEO17bDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", dstXGEO17bDatum)
                    + getSigmaOfTransformation("conus", dstXGEO17bDatum, SupportedGeodeticDatum.IGS08);
        } 
        else if (dstVertDatum.getName().contains("XGEOID17B")) {
                return mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                    + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.IGS08);
        }
        
        if (srcXGEO18bDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", srcXGEO18bDatum)
                    + getSigmaOfTransformation("conus", srcXGEO18bDatum, SupportedGeodeticDatum.IGS08);
            } 
            else if (srcVertDatum.getName().contains("XGEOID18B")) {
                    return mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                        + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.IGS08);
                }

            if (dstXGEO18bDatum != null) {
                    mcuValue = mcuValue + getSigmaOfSourceData("conus", dstXGEO18bDatum)
                        + getSigmaOfTransformation("conus", dstXGEO18bDatum, SupportedGeodeticDatum.IGS08);
            } 
            else if (dstVertDatum.getName().contains("XGEOID18B")) {
                    return mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                        + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.IGS08);
            }
             
            if (srcXGEO19bDatum != null) {
                    mcuValue = mcuValue + getSigmaOfSourceData("conus", srcXGEO19bDatum)
                        + getSigmaOfTransformation("conus", srcXGEO19bDatum, SupportedGeodeticDatum.IGS08);
                } 
                else if (srcVertDatum.getName().contains("XGEOID19B")) {
                        return mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                            + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.IGS08);
                }

                if (dstXGEO19bDatum != null) {
                        mcuValue = mcuValue + getSigmaOfSourceData("conus", dstXGEO19bDatum)
                            + getSigmaOfTransformation("conus", dstXGEO19bDatum, SupportedGeodeticDatum.IGS08);
                } 
                else if (dstVertDatum.getName().contains("XGEOID19B")) {
                        return mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                            + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.IGS08);
                }

        // With NAD83 as both principals only the fixed term matters: 8 when either vertical datum
        // is in the NAD83 family, otherwise 0.
        if ((srcVertPrincipal == dstVertPrincipal) && (dstVertPrincipal == SupportedGeodeticDatum.NAD83)) {
            if (DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum) ||
                    DatumIdentifierNADCON5.isNAD83Datum(dstVertDatum)) {
                mcuValue += 8;
            } else {
                mcuValue += 0;
            }
            return mcuValue;
        }

        StringBuilder datumArea = new StringBuilder();
        // strip the region name at its first digit to get the base region
        int i = 0;
        int j;
        // The tidal area name is cut at its first digit, e.g. "abc01" becomes "abc"; a name
        // starting with "NYgr8" becomes "nygr8bay" instead, since its digit would cut the name
        // short.
        if (REGION != null) {
            if (!REGION.startsWith("NYgr8")) {
                int len = 0;
                char[] temp = new char[len];
                temp = REGION.toCharArray();
                for (j = 0, len = temp.length; j < len; j++) {
                    if (Character.isDigit(temp[j])) {
                        i = REGION.indexOf(temp[j]);
                        REGION = REGION.substring(0, i);
                        break;
                    }
                }
            } else {
                REGION = "nygr8bay";
            }
        }

        // Source datum to its principal: 4 for NAD83 principals, nothing for IGLD85, 20 (replacing
        // the sum) for LWD_IGLD85 and OHWM_IGLD85, NAVD88 to NGVD29 terms, or LMSL to tidal terms
        // for the area.
        if (srcVertDatum != srcVertPrincipal) {
            if (DatumIdentifierNADCON5.isNAD83Datum(srcVertPrincipal)) {
                mcuValue += 4;
            } else {
                if (srcVertDatum == SupportedVerticalDatum.IGLD85) {
                    // IGLD85: no additional uncertainty
                } else if (srcVertDatum == SupportedVerticalDatum.LWD_IGLD85
                        || srcVertDatum == SupportedVerticalDatum.OHWM_IGLD85) {
                    mcuValue = 20;
                } else {
                    if ((srcVertPrincipal == SupportedGeodeticDatum.NAD83_PACP00)
                            || (srcVertPrincipal == SupportedGeodeticDatum.NAD83_MARP00)) {
                        // PACP00 / MARP00: no additional uncertainty
                    }
                    else if (srcVertPrincipal == SupportedVerticalDatum.NAVD88) {
                        if (srcVertDatum == SupportedVerticalDatum.NGVD29) {
                            mcuValue = mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                                + getSigmaOfTransformation("conus", SupportedVerticalDatum.NAVD88, srcVertDatum);

                        }
                    } else {
                        if (srcVertDatum == SupportedVerticalDatum.LWD) {
                            // LWD without source and destination geoid adds nothing here
                            mcuValue += 0;
                        }
                        mcuValue = mcuValue + getSigmaOfSourceData(REGION, srcVertDatum)
                                + getSigmaOfTransformation(REGION, SupportedVerticalDatum.LMSL, srcVertDatum);
                    }
                }
            }
        }
        // A NAD83 principal adds its own term, then the NAVD88 hop when the principals differ, and
        // the LMSL hop for an LMSL target.
        if (DatumIdentifierNADCON5.isNAD83Datum(srcVertPrincipal)) {
            mcuValue += getSigmaOfSourceData("conus", SupportedGeodeticDatum.NAD83);
            if (srcVertPrincipal != dstVertPrincipal) {
                mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                        SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedVerticalDatum.NAVD88);
            
                if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
                    mcuValue = mcuValue + getSigmaOfTransformation(REGION, SupportedVerticalDatum.NAVD88,
                            SupportedVerticalDatum.LMSL) + getSigmaOfSourceData(REGION, SupportedVerticalDatum.LMSL);
                }
            }
        }
        // NAVD88 and the Pacific and Marianas principals add the NAVD88 term, except for the two
        // IGLD85-based low-water and high-water datums.
        if ((srcVertPrincipal == SupportedVerticalDatum.NAVD88)
            || (srcVertPrincipal == SupportedGeodeticDatum.NAD83_PACP00)
            || (srcVertPrincipal == SupportedGeodeticDatum.NAD83_MARP00)) {

            if (srcVertDatum != SupportedVerticalDatum.LWD_IGLD85
                   && srcVertDatum != SupportedVerticalDatum.OHWM_IGLD85) {
                mcuValue += getSigmaOfSourceData(calculatedRegion, SupportedVerticalDatum.NAVD88);

                if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
                    mcuValue = mcuValue + getSigmaOfTransformation(REGION, SupportedVerticalDatum.NAVD88,
                            SupportedVerticalDatum.LMSL) + getSigmaOfSourceData(REGION, SupportedVerticalDatum.LMSL);

                } else if (DatumIdentifierNADCON5.isNAD83Datum(dstVertPrincipal)) {
                    mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                            SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedGeodeticDatum.NAD83);

                } else {
                    // Empty geoid models are filled with Registry's default in the fields
                    // themselves, so they stay set after this call.
                    if ((srcGeoidModel == null) || (srcGeoidModel.length() <= 0)) {
                        srcGeoidModel = Registry.getGeoidModel(null);
                    }
                    if ((dstGeoidModel == null) || (dstGeoidModel.length() <= 0)) {
                        dstGeoidModel = Registry.getGeoidModel(null);
                    }
                    // Different geoid models add the NAVD88 to NAD83 transformation term twice,
                    // once with the NAD83 source term and once with the NAVD88 one.
                    if ((srcGeoidModel != null && !srcGeoidModel.equalsIgnoreCase(dstGeoidModel))
                        || (dstGeoidModel != null && !dstGeoidModel.equalsIgnoreCase(srcGeoidModel))) {
                        // different geoid models on source and destination side
                        mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                                SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedGeodeticDatum.NAD83);
                                
                        mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                                SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedVerticalDatum.NAVD88);
                    }
                }
            }
        }

        // An LMSL principal adds its own term and, when the principals differ, the NAVD88 hop and
        // possibly the NAD83 hop.
        if  (srcVertPrincipal == SupportedVerticalDatum.LMSL) {
            mcuValue += getSigmaOfSourceData(REGION, SupportedVerticalDatum.LMSL);

            if (srcVertPrincipal != dstVertPrincipal) {
                mcuValue = mcuValue + getSigmaOfTransformation(REGION, SupportedVerticalDatum.NAVD88,
                        SupportedVerticalDatum.LMSL) + getSigmaOfSourceData(calculatedRegion, SupportedVerticalDatum.NAVD88);
                if (DatumIdentifierNADCON5.isNAD83Datum(dstVertPrincipal)) {
                    mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                            SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedGeodeticDatum.NAD83);
                    
                }
            }
        }

        // Target principal to target datum mirrors the source side, with the transformation
        // direction LMSL to target.
        if (dstVertDatum != dstVertPrincipal) {
            if (DatumIdentifierNADCON5.isNAD83Datum(dstVertPrincipal)) {
                mcuValue += 4;
            } else {
                if (dstVertDatum == SupportedVerticalDatum.IGLD85) {
                    // IGLD85: no additional uncertainty

                } else {
                    if ((dstVertDatum == SupportedVerticalDatum.LWD_IGLD85) ||
                            (dstVertDatum == SupportedVerticalDatum.OHWM_IGLD85)) {
                        mcuValue = 20;
                    }  else if (dstVertPrincipal == SupportedVerticalDatum.NAVD88) {
                        // Destination vertical datum is NGVD29.
                        if (dstVertDatum == SupportedVerticalDatum.NGVD29) {
                            mcuValue = mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                            + getSigmaOfTransformation("conus", SupportedVerticalDatum.NAVD88, dstVertDatum);
                        }
                    } else {
                        if (dstVertDatum == SupportedVerticalDatum.LWD) {
                            // LWD without source and destination geoid adds nothing here
                            mcuValue += 0;
                        }
                        mcuValue = mcuValue + getSigmaOfTransformation(REGION, SupportedVerticalDatum.LMSL, dstVertDatum)
                                + getSigmaOfSourceData(REGION, dstVertDatum);
                    }
                }
            }
        }
        return mcuValue;
    }
    
    
     /**
     * @return the vdRegion
     */
    public int getVdRegion() {
        return vdRegion;
    }

    /**
     * @param vdRegion
     *            the vdRegion to set
     */
    public void setVdRegion(int vdRegion) {
        this.vdRegion = vdRegion;
    }
    /**
     * The main NAD83 realization for each region number; an unknown number is printed and leaves
     * mainNAD83Datum as it was, which is null if it was never set.
     */
    private void getHighestNAD83() {
        switch (vdRegion) {
            case 0:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_2011;
                break;
            case 1:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_2011;
                break;
            case 2:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_PACP00;
                break;
            case 3:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_2011;
                break;
            case 4:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_MARP00;
                break;
            case 5:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_PACP00;
                break;
            case 6:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_2011;
                break;
            case 7:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_1986;
                break;
            case 8:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_1986;
                break;
            case 9:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_1986;
                break;
            default:
                System.out.println(vdRegion + "is invalid region");
                break;
        }
    }
        
    
        /**
         * Maps the region name Transformer reports, lowercased, to a number compared with the
         * caller's region number; an unknown name prints a message and gives 0.
         */
        private int getRegionSelectionIdx(String regionss) {
        int regionIndex = 0;
        switch (regionss) {
            case "alaska":
                regionIndex = 1;
                break;
            case "as":
                regionIndex = 2;
                break;
            case "conus":
                regionIndex = 3;
                break;
            case "guamcnmi":
                regionIndex = 4;
                break;
            case "hawaii":
                regionIndex = 5;
                break;
            case "prvi":
                regionIndex = 6;
                break;
            case "stgeorge":
                regionIndex = 7;
                break;
            case "stpaul":
                regionIndex = 8;
                break;
            case "stlawrence":
                regionIndex = 9;
                break;
            default:
                System.out.println(vdRegion + "is invalid region");
                break;
        }

        return regionIndex;
    }
    
    /**
     * Only the first point is checked: a Transformer is built from its second and first values and
     * its reported region compared with regionIDX.
     */
    public void checkIfRegionIsValid(double[] lonAX, double[] latOY, PointDescription[] ptd, int ptcnt, int regionIDX) {

        double[] src = new double[ptcnt * dimension];

        System.arraycopy(lonAX, 0, src, 0, (ptcnt * dimension));
        Transformer transgrid = null;
        if ((srcCoorSysID == null) || srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {

            // lonAx in degrees. no need to convert
            if (dimension == 3) {
                transgrid = new Transformer(src[1], src[0], "nadcon");
            } else {
                transgrid = new Transformer(src[1], src[0], "nadcon");
            }

            // The result text is checked for "grids", which means no NADCON5 grids were found.
            String results = transgrid.transform(true);
            String[] regionAndError = results.split(",");
            String region = transgrid.getRegion();
            if (results.contains("grids")) {
                throw new IllegalArgumentException("Transformation failure;no NCAT grids found");
            } else if ((region != null) && (getRegionSelectionIdx(region.toLowerCase()) != regionIDX)) {
                // single point: fail; batch: mark the result as no data
                if(ptcnt > 1) {
                    // batch
                    latOY[0] = -99999.0;
                    // With more than one point only the first point's values in latOY become
                    // -99999.0 and the run continues.
                    latOY[1] = -99999.0;
                    latOY[dimension - 1] = -99999.0;
                } else {
                    throw new IllegalArgumentException("Selected Region is Invalid!");
                }
            }
        } // if src is geo
        else {
            // projected input: convert to meters and back to geographic coordinates
            if (srcHorzUnit != Unit.METER) {
                for (int ij = 0; ij < ptcnt; ij++) {
                    if (!ptd[ij].isNODATA()) {
                        src[ij * dimension] = Unit.convert(src[ij * dimension], srcHorzUnit, Unit.METER);
                        src[ij * dimension + 1] = Unit.convert(src[ij * dimension + 1], srcHorzUnit, Unit.METER);
                    }
                }
            }
            CoordinateTransform coordinateTransform = CoordinateTransform.getCoordinateTransformNADCON5(srcHorzDatum,
                    srcCoorSysID, srcZone);
            coordinateTransform.setDimension(dimension);
            coordinateTransform.inverseTransform(src, src, ptd, ptcnt);

            if (dimension == 3) {
                transgrid = new Transformer(src[1], src[0], "nadcon");
            } else {
                transgrid = new Transformer(src[1], src[0], "nadcon");
            }
            String results = transgrid.transform(true);
            String[] regionAndError = results.split(",");
            String region = transgrid.getRegion();
            if (results.contains("grids")) {
                throw new IllegalArgumentException("Transformation failure;no NCAT grids found");
            } else if ((region != null) && (getRegionSelectionIdx(region.toLowerCase()) != regionIDX)) {
                throw new IllegalArgumentException("Selected Region is Invalid!");
            }
        } // else src is proj

    }

    /**
     * Runs the VERTCON transformation between NGVD29 and NAVD88.
     */
    private void vertconTransform(double[] lonAX, double[] latOY, double[] head, Datum src_vdatum, 
                                   Datum dst_vdatum, PointDescription[] ptd, int ptcnt, boolean convF)
                                    throws TransgridException {
        // Rewrites lonAX in place and may set srcHorzDatum, dstHorzDatum and srcCoorSysID on the
        // instance; those changes last until transform ends.
        Datum src_vdatum_tm = src_vdatum;
        // The temporary datums are what VERTCON is actually asked for; the arguments themselves
        // stay unchanged.
        Datum dst_vdatum_tm = dst_vdatum;
        double[] dst = new double[ptcnt * dimension]; //output
        
        // shift geographic longitudes by -360 degrees
        if ((srcCoorSysID != null) && srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
            for (int ij = 0; ij < ptcnt; ij++) {
                if (!Registry.isNODATA(lonAX[ij * dimension])) {
                    lonAX[ij * dimension] = lonAX[ij * dimension] - 360.0;
                }
            }
        }
        
        
        // VERTCON works between NAVD88 and NGVD29 on NAD83_2011, so the side that is not NGVD29 is
        // treated as NAVD88 and its horizontal datum field is set to NAD83_2011 until transform
        // restores it.
        if (dst_vdatum == SupportedVerticalDatum.NGVD29){
            src_vdatum_tm = SupportedVerticalDatum.NAVD88; //src_vdatum_tm : modified value to fit vertcon process
            dst_vdatum_tm = dst_vdatum; // dst_vdatum_tm : modified value to fit vertcon process
            srcHorzDatum = SupportedGeodeticDatum.NAD83_2011;
        }else if (src_vdatum == SupportedVerticalDatum.NGVD29){
            src_vdatum_tm = src_vdatum; //src_vdatum_tm : modified value to fit vertcon process
            dst_vdatum_tm = SupportedVerticalDatum.NAVD88;// dst_vdatum_tm : modified value to fit vertcon process
            dstHorzDatum = SupportedGeodeticDatum.NAD83_2011;
        }
        
      // Projected NGVD29 input to a non-tidal, non-NAVD88 target with no pending EGM or xGEOID
      // step is made geographic first: SPC only changes the system label, and other systems are
      // converted in place by a same-datum NADCON5 pass.
      if ((srcCoorSysID != null) && !srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())
              && (src_vdatum == SupportedVerticalDatum.NGVD29) && !DatumIdentifierNADCON5.isTidalDatum(dst_vdatum)
              && (dst_vdatum != SupportedVerticalDatum.NAVD88) && 
              (!(dstXGEO16bDatum != null && dstXGEO16bDatum.getName().contains("XGEOID16B"))) &&
              (!(dstXGEO17bDatum != null && dstXGEO17bDatum.getName().contains("XGEOID17B"))) &&
              (!(dstXGEO18bDatum != null && dstXGEO18bDatum.getName().contains("XGEOID18B"))) &&
              (!(dstXGEO19bDatum != null && dstXGEO19bDatum.getName().contains("XGEOID19B"))) &&
              (!(dstEGMDatum != null && dstEGMDatum.getName().contains("EGM")))) {
            
            // input coordinate system is stateplane!
            if (srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
                // change to GEO. do NOT set datum..
                srcCoorSysID = Key.GEO.toString();
            } else {
                String newEPSGCode = Key.GEO.toString();

                new NADCON5Transform(srcHorzDatum, srcHorzDatum, newEPSGCode, srcCoorSysID, srcHorzUnit, dimension,
                    srcZone, dstZone, dstHorzUnit, convF).transform(lonAX, lonAX, head,
                        ptd, ptcnt, fileType);

            }
        }
        // Projected input with an NGVD29 target gets the same conversion.
        if ((srcCoorSysID != null) && !srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())
                && (dst_vdatum == SupportedVerticalDatum.NGVD29)) {

            if (srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
                // change to GEO. do NOT set datum..
                srcCoorSysID = Key.GEO.toString();
            } else {
                String newEPSGCode = Key.GEO.toString();
                new NADCON5Transform(srcHorzDatum, srcHorzDatum, newEPSGCode, srcCoorSysID, srcHorzUnit, dimension,
                    srcZone, dstZone, dstHorzUnit, convF).transform(lonAX, lonAX, head,
                        ptd, ptcnt, fileType);
            }
        }
        
        // The VERTCON pass gets the temporary vertical datums and writes through head and latOY.
        new NADCON5Transform(srcHorzDatum, dstHorzDatum, src_vdatum_tm, dst_vdatum_tm, 
                             srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, 
                             dstZone, dstHorzUnit, convF).transform(lonAX, dst, head,
                        latOY, ptd, ptcnt, fileType);

        
        // set vertical location of every point to zero
        for (int ij = 0; ij < ptcnt; ij++) {
            // Every point's VertLocation becomes "0" after VERTCON.
            ptd[ij].put("VertLocation", "0");
        }
        
    }

}
