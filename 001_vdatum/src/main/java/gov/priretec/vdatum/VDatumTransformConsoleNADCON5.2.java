package gov.priretec.vdatum;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridINF;

/**
 * Store source and target vertical parameter information, and provide methods
 * to perform vertical transformation.
 */
public final class VDatumTransformConsoleNADCON5 {

    private static final String FILESEP = System.getProperty("file.separator");
    /**
     * The tidal grid is named without an extension, and TransgridINF is given this base path.
     */
    private static final String TIDALGRID = Registry.VDATUM_GRIDPATH
	    + VDatumTransformConsoleNADCON5.FILESEP + "tidal_area";

    private int dimension;
    private Datum srcHorzDatum;
    private Datum dstHorzDatum;
    private String srcCoorSysID;
    private String dstCoorSysID;
    private String srcZone; // zone settings in terms of Zone Code
    private String dstZone;

    private Unit srcHorzUnit;
    private Unit dstHorzUnit;
    private Datum srcVertDatum;
    private Datum dstVertDatum;

    private Unit srcVertUnit;
    private Unit dstVertUnit;
    private boolean isSrcSounding;
    private boolean isDstSounding;

    private Datum srcVertPrincipal;
    private Datum dstVertPrincipal;

    private String dstGeoidModel;
    private String srcGeoidModel;
    private TransgridINF tidalgrids;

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
	if (isSource) {
	    // Set source horizontal info
	    this.srcHorzDatum = srcHorzDatum;
	    this.srcCoorSysID = srcCoorSysID;
	    this.srcHorzUnit = srcHorzUnit;
	    // Systems without zones keep the zone "0". UTM and SPC overwrite it below.
	    this.srcZone = "0";

	    // Geographic coordinates must be in degrees, and every other coordinate system must not
	    // use degrees.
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
		if (zone == null || zone.trim().length() <= 0) {
		    throw new IllegalArgumentException(
			    "Invalid source zone number [" + zone + "]");
		}
		this.srcZone = zone.trim().toLowerCase();
		try {
		    int iZone = Integer.parseInt(this.srcZone);
		    if (this.srcCoorSysID != null
			    && this.srcCoorSysID
				    .equalsIgnoreCase(Key.UTM.toString())) {
			// A numeric UTM zone may carry a sign. Only its absolute value must lie in 1..60, so
			// "-18" is accepted as it stands.
			if (Math.abs(iZone) < 1
				|| Math.abs(iZone) > 60)
			    throw new IllegalArgumentException(
				    "Invalid source UTM zone number [" + zone
					    + "]");
		    } else if (this.srcCoorSysID != null
			    && this.srcCoorSysID.equalsIgnoreCase(Key.SPC
				    .toString())) {
			// State plane zone codes must lie in 101..5400 inclusive.
			if (iZone < 101
				|| iZone > 5400)
			    throw new IllegalArgumentException(
				    "Invalid source SPC zone number [" + zone
					    + "]");
		    }
		} catch (NumberFormatException ex) {
		    boolean isS = false;
		    if (this.srcCoorSysID != null
			    && this.srcCoorSysID
				    .equalsIgnoreCase(Key.UTM.toString())) {
			// UTM zone given with a hemisphere letter, e.g. "18n" or "18s"
			try {
			    // Reached only for UTM zones that are not plain integers. The first two characters
			    // must be the zone number, so "18s" gives -18. A one-digit form such as "5s" fails
			    // to parse and is rejected.
			    int iZone = Integer.parseInt(this.srcZone.substring(
				    0, 2));
			    if (Math.abs(iZone) < 1
				    || Math.abs(iZone) > 60)
				throw new IllegalArgumentException(
					"Invalid source UTM zone number [" + zone
						+ "]");
			    // The zone was lowercased above, so "18S" also counts as south. Any other suffix
			    // gives a positive zone.
			    isS = this.srcZone.endsWith("s");
			    this.srcZone = isS ? String.valueOf(-iZone) : String
				    .valueOf(iZone);
			} catch (NumberFormatException e) {
			    throw new IllegalArgumentException(
				    "Invalid source UTM zone number [" + zone
					    + "]");
			}
		    } else {// hopeless
			throw new IllegalArgumentException(
				"Invalid source zone number [" + zone + "]");
		    }
		}

		// Copies the source zone to the target only when the target has already been set with the
		// same datum and coordinate system. This keeps both zones in step whichever side is set
		// first.
		if (this.srcHorzDatum == this.dstHorzDatum
			&& this.srcCoorSysID.equalsIgnoreCase(this.dstCoorSysID)) {
		    this.dstZone = this.srcZone;
		}
	    }

	    // The geocentric (XYZ) system is refused for NAD27 on either side.
	    if (this.srcCoorSysID != null
		    && this.srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString())
		    && this.srcHorzDatum == SupportedGeodeticDatum.NAD27) {
		throw new IllegalArgumentException(
			"Geocentric coors. system can not be applied to NAD27.");
	    }
	} else {
	    // Set destination horizontal info
	    this.dstHorzDatum = srcHorzDatum;
	    this.dstCoorSysID = srcCoorSysID;
	    this.dstHorzUnit = srcHorzUnit;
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
		// When the datum and coordinate system match the source, the target reuses the source zone
		// and ignores the zone argument. So the source should be set first, or the source zone is
		// still "0" or null here.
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
			this.dstZone = zone.trim();
		    }
		}
	    }

	    if (this.dstCoorSysID != null
		    && this.dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())
		    && this.dstHorzDatum == SupportedGeodeticDatum.NAD27) {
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
	if (isSource) { // process source vertical system
	    this.srcVertDatum = srcVertDatum;
	    this.srcVertPrincipal = DatumIdentifierNADCON5.principalOf(
		    this.srcVertDatum, srcPrinType);
	    this.srcVertUnit = srcVertUnit;
	    this.isSrcSounding = isSrcSounding;
	    this.srcGeoidModel = srcGeoidModel;

	    if (this.srcCoorSysID != null
		    && this.srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString())) {
		// Geocentric input needs the vertical datum to be the very same object as the horizontal
		// datum, and it cannot be a sounding.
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
	    
	    if(this.srcVertPrincipal == SupportedVerticalDatum.LMSL){
		try {
		    // The tidal area grid is loaded at most once and is shared by source and target. It is
		    // loaded only when a principal vertical datum is LMSL.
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
	// Anything below 2 is rejected, and the stored dimension is left unchanged.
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
	    // A null or empty model name falls back to the registry default.
	    if (geoidModel == null || geoidModel.length() <= 0)
		geoidModel = Registry.getGeoidModel(null);

	    String geoidFile;
	    // A name without "core" is treated as a bare file name inside the grid path's "core"
	    // folder. It is lowercased when Registry.isWindows returns false for that folder.
	    if (!geoidModel.contains("core")) { // resolve the model inside the "core" grid folder
		boolean nonCaseSensitive = Registry.isWindows(Registry.VDATUM_GRIDPATH + VDatumTransformConsoleNADCON5.FILESEP +
                "core");
		
		geoidFile = (!nonCaseSensitive) ? Registry.VDATUM_GRIDPATH + VDatumTransformConsoleNADCON5.FILESEP +
                "core" + VDatumTransformConsoleNADCON5.FILESEP + geoidModel.toLowerCase() :

		  Registry.VDATUM_GRIDPATH + VDatumTransformConsoleNADCON5.FILESEP +
                    "core" + VDatumTransformConsoleNADCON5.FILESEP + geoidModel;
	    } else
		geoidFile = geoidModel;

	    TransgridINF tgInfo = new TransgridINF(geoidFile);
	    tgInfo.setDimension(this.dimension);
	    int transMode = 1;
	    int growregion = 0;
	    // per-point indices, then secondary indices, then the grow-region flag
	    int[] indices = new int[(2 * nPts) + 1];

	    // The incoming return values seed the index array, so verReturnValues must be no longer
	    // than 2*nPts+1. For nPts = 3 the array holds 7 slots, and slot 6 holds the grow-region
	    // flag.
	    System.arraycopy(verReturnValues, 0, indices, 0,
		    verReturnValues.length);
	    indices[2 * nPts] = growregion;
	    // Points that carry data get primary index -3 and secondary index -1 before the grid
	    // lookup.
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

	    // Fills diffzs with one difference per point and updates the indices in place.
	    tgInfo.transform(transMode, points, diffzs, indices, nPts);

	    /** Reset diffs and points **/
	    for (int k = 0; k < nPts; k++) {
		// The difference is applied only when both the difference and the height hold data. The
		// height is the third value of each point, at offset 2. With z = 10.0 and a difference of
		// 1.5, outbound gives 8.5 and inbound gives 11.5.
		if (!Registry.isNODATA(diffzs[k])
			&& !Registry.isNODATA(points[k * this.dimension + 2])) {
		    // For VCN models the difference is divided by 1000, and the height is not changed in
		    // this branch.
		    if (geoidModel.contains("vcn")){// VCN differences are scaled down by 1000
			diffzs[k] /=1000.0;
		    }else if (isOutbound)
			points[k * this.dimension + 2] -= diffzs[k];
		    else
			points[k * this.dimension + 2] += diffzs[k];
		} else {
		    // A point without data takes its height from evalNODATA, gets its return value from
		    // the grid index, and is tagged "nodata".
		    points[k * this.dimension + 2] = Registry
			    .evalNODATA(diffzs[k]); // NODATA
		    verReturnValues[k] = indices[k];
		    verReturnValues[k + nPts] = -1;
		    dsbptrs[k].put("nodata", "y"); // add nodata description
		}
		// Every point records the model name and grid index, whether or not it has data.
		dsbptrs[k].put("VertArea", geoidModel);
		dsbptrs[k].put("VertLocation",
			String.valueOf(indices[k]));
	    }

	    // Releases the grid before returning.
	    tgInfo.reset();
	    tgInfo = null;
	} catch (TransgridException ex) {
	    // Wraps failures from both loading and transforming the grid.
	    throw new VDatumTransformException(
		    "[VDatumTransformConsoleNADCON5] GEOID transform failed ["
			    + this.dstGeoidModel + "] " + ex.toString(), ex);
	}
    }

}
