package gov.priretec.vdatum;

import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoString;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.CoordinateTransform;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.Ellipsoid;
import gov.priretec.vdatum.referencing.HTDPTransform;
import gov.priretec.vdatum.referencing.NADCONTransform;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.referencing.igld85.IGLD85;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridINF;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Every field below is per-instance mutable state. The no-argument constructor leaves only the
 * reset defaults: dimension 2 and NAD83 geographic degrees on both sides.
 */
public final class VDatumTransformConsole {

	private static final long serialVersionUID = 8289207469440378071L;

	/**
	 * Separator used to build every grid path below and in geoidTransform.
	 */
	private static final String FILESEP = System.getProperty("file.separator");
	// Path of the VERTCON grid
	private static final String VERTCONGRID = Registry.VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + "vcn";
	// Path of the tidal area grid
	private static final String TIDALGRID = Registry.VDATUM_GRIDPATH + FILESEP + "tidal_area";

	/**
	 * Values per point in the flat coordinate arrays: point i occupies indices i*dimension onward,
	 * with x at +0, y at +1 and, in 3D, height at +2. For example, with dimension 3 the height of
	 * point 2 is at index 8.
	 */
	private int dimension;
	
	private Datum srcHorzDatum, dstHorzDatum;
	/**
	 * Compared case-insensitively against the Key names everywhere in this class.
	 */
	private String srcCoorSysID, dstCoorSysID;			// GEO, SPC, UTM or XYZ
	/**
	 * "0" means no zone. For UTM a negative number marks a zone whose input ended in "s" (see
	 * setHorizontalInfo).
	 */
	private String srcZone, dstZone;					// SPC or UTM zone, only relevent if srCoorSysId or dstCoorSysId is SPC or UTM 
	private Unit srcHorzUnit, dstHorzUnit;

		/**
		 * Stay null until a three-dimensional setup runs setVerticalInfo. The 2D paths of
		 * isNonTransform and getGeoreferencingInfo set them back to null.
		 */
		private Datum srcVertDatum, dstVertDatum;
		private Unit srcVertUnit, dstVertUnit;
		/**
		 * When true, transform negates input depths into elevations before processing and negates
		 * the results back on output.
		 */
		private boolean isSrcSounding, isDstSounding;		

			/**
			 * Results of DatumIdentifier.principalOf. verticalTransform and calSingleMCU branch on
			 * whether these are NAD83, NAVD88 or LMSL, not on the datums themselves.
			 */
			private Datum srcVertPrincipal, dstVertPrincipal;
			/**
			 * Empty after reset. setGeoreferencingInfo can fill dstGeoidModel with the Registry
			 * default, and calSingleMCU can fill both.
			 */
			private String dstGeoidModel, srcGeoidModel;

				/**
				 * A single grid handle shared by source and target. tidalTransform swaps its tidal
				 * source file on each call, so it must be non-null before any tidal step runs.
				 */
				private TransgridINF tidalgrids;					// Object used to handle interaction with tidal grids
		
		/**
		 * Keys have the form region.datum or region.datum1.datum2, lowercase. An empty set makes
		 * every sigma lookup return NaN.
		 */
		private Properties sigmainf;						// Stores information for the MCU
		/**
		 * These three hold semicolon-joined lists that grow across transform calls until the
		 * matching reset method clears them.
		 */
		private String tidalRegion;
		private String zoneList;
		private String natRegion;

	// EGM datums replaced by WGS84_G1674 during a vertical transform
	private Datum dstEGMDatum = null;
	/**
	 * A non-null value means verticalTransform has replaced that side's EGM vertical datum with
	 * WGS84_G1674 and stored the EGM datum here, for the geoid step and calSingleMCU.
	 */
	private Datum srcEGMDatum = null;
	
	public VDatumTransformConsole() {

		// Defaults only: the vertical datums stay null, so a 3D transform needs the String
		// constructor or setGeoreferencingInfo first.
		reset();
	}

	/**
	 * Restores every georeferencing field to its default, releases the tidal grid handle and
	 * reloads the sigma properties from disk. If loading fails, the message is printed,
	 * construction continues and sigmainf stays empty.
	 */
	private void reset() {
		dimension = 2;												// Default dimension is 2. It will be updated on initialization
		srcCoorSysID = Key.GEO.toString();
		dstCoorSysID = Key.GEO.toString();
		srcHorzDatum = SupportedGeodeticDatum.NAD83;
		dstHorzDatum = SupportedGeodeticDatum.NAD83;
		srcZone = "0";												// No zone to start off with
		dstZone = "0";
		srcHorzUnit = Unit.DEGREE;
		dstHorzUnit = Unit.DEGREE;
		srcVertDatum = null;
		dstVertDatum = null;
		srcVertUnit = Unit.METER;
		dstVertUnit = Unit.METER;
		isSrcSounding = true;										// Sounding is default
		isDstSounding = true;						
		srcVertPrincipal = null;
		dstVertPrincipal = null;
		srcGeoidModel = "";
		dstGeoidModel = "";
		// Reset the tidal grid object 
		if (tidalgrids != null) {
			// The old handle is reset before being dropped; setVerticalInfo creates a new one when
			// an LMSL side needs it.
			tidalgrids.reset();
			tidalgrids = null;
		}
		// Sigma txt file
		sigmainf = new Properties();
		InputStream fin = null;
		try {
			// The sigma file is read from the root of Registry.VDATUM_GRIDPATH, not from the core
			// subfolder.
			fin = new FileInputStream(Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_sigma.inf");
			sigmainf.load(fin);
		} catch (FileNotFoundException ex) {
			System.out.println("Unable to load VDatum's uncertainty information at" + " [" + "vdatum_sigma.inf" + "]");
			fin = null;
		} catch (IOException ex) {
			System.out.println("Unable to load VDatum's uncertainty information at" + " [" + "vdatum_sigma.inf" + "]");
			fin = null;
		} finally {
			// The stream is closed in finally so that it is released after both a successful load
			// and an IOException during load.
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException ex1) {
					fin = null;
				}
			}
		}
		tidalRegion = "";
		natRegion = "";
		zoneList = "";
	}

/**
 * @return true if transform contains LWD, MLLW, MLW, MTL, MHW, MHHW, or DTL
 */
	public boolean isTidalTransform() {
		
		// Returns true whenever either side's vertical datum has LMSL as its principal, which is
		// the case that needs the tidal grids.
		if (srcVertPrincipal == SupportedVerticalDatum.LMSL ||
			 dstVertPrincipal == SupportedVerticalDatum.LMSL)
			return true;

	return false;
	}

/**
 * @return true if projected system is used
 */
	public boolean isProjectedTransform(boolean isSource) {
		
		// Only SPC and UTM count as projected; GEO, XYZ and a null ID give false.
		if (isSource) 
			return (srcCoorSysID != null 
					&& (srcCoorSysID.equalsIgnoreCase(Key.SPC.toString()) || srcCoorSysID.equalsIgnoreCase(Key.UTM.toString())));
		else
			return (dstCoorSysID != null 
					&& (dstCoorSysID.equalsIgnoreCase(Key.SPC.toString()) || dstCoorSysID.equalsIgnoreCase(Key.UTM.toString())));
			
	}

 /**
  * @param areaId -- index of the tidal area
  * @return the name of the tidal area, or an empty string if unknown
  */
	public String getTidalAreaName(int areaId)	{
		// A missing tidal grid handle or a negative index gives "". verticalTransform uses this to
		// label points from their area flags.
		if ((tidalgrids != null) && (areaId >= 0))
			return tidalgrids.getAreaName(areaId);
		else
			return "";
	}
	

 /**
  * Used for initializing the format of transform.
  * @param geoRefString -- the string used to set up geo-reference info.
  */
	public VDatumTransformConsole(String geoRefString) {
			// Builds a complete two-sided setup from one string and throws
			// IllegalArgumentException on any unsupported combination, so an instance that is
			// returned has passed every check below.
			System.out.println("Starting VDAtumTransformConsole: " + geoRefString);
			
			// reset runs first so the sigma properties are loaded and the fields start from the
			// defaults that the target parsing may copy from.
			reset();

			// Determine type of transform	
					int srcDim, dstDim;
			// The source must be parsed before the target, because the target can take its
			// horizontal and vertical settings from the already stored source fields.
			srcDim = setGeoreferencingInfo(true, geoRefString);
			dstDim = setGeoreferencingInfo(false, geoRefString);
			// The smaller dimension wins. For example, a 3D source with a 2D target gives
			// dimension 2, and the vertical fields are then ignored by toString and
			// isNonTransform.
			dimension = (srcDim >= dstDim) ? dstDim : srcDim;
	
			// Check validity of georeference string
			if (dimension < 2)
				throw new IllegalArgumentException("Invalid georeferencing string for setting up a VDatumTransformConsole ["
						+ geoRefString + "]");
	
			// check validity of transformation
			if (dimension == 2) {
				// In 2D, a change of horizontal datum involving an ellipsoidal datum is rejected,
				// because there is no height value to carry through.
				if ((srcHorzDatum != dstHorzDatum) &&
						(DatumIdentifier.isEllipsoidalDatum(dstHorzDatum) || DatumIdentifier.isEllipsoidalDatum(srcHorzDatum)))
					throw new IllegalArgumentException("[" + srcHorzDatum.getName() + "] to ["
							+ dstHorzDatum.getName() + "]" + " transform: missing input height value.");
				// Geocentric XYZ needs a third value, so it is refused in 2D on either side.
				if ((srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString()))
								|| (dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())))
					throw new IllegalArgumentException("Invalid coordinate system: geocentric coordinate system can't be used in 2-dimension.");
			}
			else {
				
				// For XYZ the vertical datum must be the same object as the horizontal one.
				if ((srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString())) &&
								(srcHorzDatum != srcVertDatum) )
					throw new IllegalArgumentException("Invalid source georeferencing: geocentric coordinate system can't be applied for ["
							+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]");
				if (((dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString()))) &&
								 (dstHorzDatum != dstVertDatum) )
					throw new IllegalArgumentException("Invalid target georeferencing: geocentric coordinate system can't be applied for ["
							+ "horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]");
				
				// An ellipsoidal horizontal datum with a different vertical datum is rejected
				// except in three pairings: WGS with EGM, NAD83_PACP00 with ASVD02 or W0_USGG2012,
				// and NAD83_MARP00 with GUVD04 or NMVD03. Each "!A || !B" clause becomes false
				// exactly when its pairing holds, which stops the throw.
				if ((DatumIdentifier.isEllipsoidalDatum(srcHorzDatum))
						&& srcHorzDatum != srcVertDatum 
						&& (!srcHorzDatum.getName().contains("WGS") || !srcVertDatum.getName().contains("EGM"))		// allow WGS to EGM
						&& (!(srcHorzDatum ==  SupportedGeodeticDatum.NAD83_PACP00) || !(srcVertDatum == SupportedVerticalDatum.ASVD02 || srcVertDatum == SupportedVerticalDatum.W0_USGG2012))	// allow Ellipsoid to ASVD02
						&& (!(srcHorzDatum ==  SupportedGeodeticDatum.NAD83_MARP00) || !(srcVertDatum == SupportedVerticalDatum.GUVD04 || srcVertDatum == SupportedVerticalDatum.NMVD03)))	// allow Ellipsoid to GUVD04
					throw new IllegalArgumentException ("Invalid source (ellipsoidal) datum ["
							+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]"); 
				// Same exception list applied to the target pair.
				if ((DatumIdentifier.isEllipsoidalDatum(dstHorzDatum))
						&& dstHorzDatum != dstVertDatum
						&& (!dstHorzDatum.getName().contains("WGS") || !dstVertDatum.getName().contains("EGM"))		// allow WGS to EGM
					    && (!(dstHorzDatum ==  SupportedGeodeticDatum.NAD83_PACP00) || !(dstVertDatum == SupportedVerticalDatum.ASVD02 || dstVertDatum == SupportedVerticalDatum.W0_USGG2012)) // allow Ellipsoid to ASVD02
						&& (!(dstHorzDatum ==  SupportedGeodeticDatum.NAD83_MARP00) || !(dstVertDatum == SupportedVerticalDatum.GUVD04 || dstVertDatum == SupportedVerticalDatum.NMVD03))) 	// allow Ellipsoid to GUVD04
					throw new IllegalArgumentException ("Invalid target (ellipsoidal) datum ["
							+ "horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]");
				// Plain NAD83 horizontal cannot be combined with an ellipsoidal vertical datum.
				if (srcHorzDatum == SupportedGeodeticDatum.NAD83 
							&& (	DatumIdentifier.isEllipsoidalDatum(srcVertDatum)
				))
						 throw new IllegalArgumentException("Invalid datums ["
								+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]"
						);
				if (dstHorzDatum == SupportedGeodeticDatum.NAD83 
					&& ( DatumIdentifier.isEllipsoidalDatum(dstVertDatum) 
					))
					 throw new IllegalArgumentException("Invalid datums ["
							+ "horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]"
					);
				
				// NAVD88-> PRVD02 or VIVD09: unsupported transformation
				if (srcHorzDatum == SupportedGeodeticDatum.NAD83
					&& srcVertDatum == SupportedVerticalDatum.NAVD88
					&& dstHorzDatum == SupportedGeodeticDatum.NAD83
					&& (dstVertDatum == SupportedVerticalDatum.PRVD02 
						|| dstVertDatum == SupportedVerticalDatum.VIVD09)
				)
					throw new IllegalArgumentException("Unsupported datum transforms: from ["
							+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]"
							+ " to [horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]"
					);
				// PRVD02 -> NAVD88 or VIVD09: unsupported transformation
				if (srcHorzDatum == SupportedGeodeticDatum.NAD83
					&& srcVertDatum == SupportedVerticalDatum.PRVD02
					&& dstHorzDatum == SupportedGeodeticDatum.NAD83
					&& (dstVertDatum == SupportedVerticalDatum.NAVD88 
						|| dstVertDatum == SupportedVerticalDatum.VIVD09)
				)
					throw new IllegalArgumentException("Unsupported datum transforms: from ["
							+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]"
						+ " to [horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]"
					);
				// VIVD09 -> NAVD88 or PRVD02: unsupported transformation
				if (srcHorzDatum == SupportedGeodeticDatum.NAD83
					&& srcVertDatum == SupportedVerticalDatum.VIVD09
					&& dstHorzDatum == SupportedGeodeticDatum.NAD83
					&& (dstVertDatum == SupportedVerticalDatum.NAVD88
						|| dstVertDatum == SupportedVerticalDatum.PRVD02
					)
				)
					throw new IllegalArgumentException("Unsupported datum transforms: from ["
							+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]"
						+ " to [horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]"
					);

				// NAVD88
				if (((srcVertDatum == SupportedVerticalDatum.NAVD88)
						|| (srcVertDatum == SupportedVerticalDatum.NGVD29)
						|| (srcVertDatum == SupportedVerticalDatum.IGLD85))
						&& (DatumIdentifier.isEllipsoidalDatum(srcHorzDatum))
				)
					 throw new IllegalArgumentException("Invalid source datums ["
							+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]"
					);
				// Same rule as the source check just above: NAVD88, NGVD29 and IGLD85 targets need
				// a non-ellipsoidal horizontal datum.
				if (((dstVertDatum == SupportedVerticalDatum.NAVD88)
						|| (dstVertDatum == SupportedVerticalDatum.NGVD29)
						|| (dstVertDatum == SupportedVerticalDatum.IGLD85))
						&& (DatumIdentifier.isEllipsoidalDatum(dstHorzDatum))
				)
					 throw new IllegalArgumentException("Invalid target datums ["
							+ "horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]"
					);
				
				// GUVD04
				if (((srcVertDatum == SupportedVerticalDatum.GUVD04)
						|| (srcVertDatum == SupportedVerticalDatum.NMVD03)
						|| (srcVertDatum == SupportedGeodeticDatum.NAD83_MARP00)
				) && 	(srcHorzDatum != SupportedGeodeticDatum.NAD83_MARP00)
				)
					 throw new IllegalArgumentException("Invalid source datums ["
							+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]"
					);
				// The GUVD04 group of vertical datums is accepted only with NAD83_MARP00 as
				// horizontal datum, on each side.
				if (((dstVertDatum == SupportedVerticalDatum.GUVD04)
						|| (dstVertDatum == SupportedVerticalDatum.NMVD03)
						|| (dstVertDatum == SupportedGeodeticDatum.NAD83_MARP00)
				) && 	(dstHorzDatum != SupportedGeodeticDatum.NAD83_MARP00)
				)
					 throw new IllegalArgumentException("Invalid target datums ["
							+ "horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]"
					);

				// ASVD02	
				if (((srcVertDatum == SupportedVerticalDatum.ASVD02)
						|| (srcVertDatum == SupportedVerticalDatum.W0_USGG2012)
						|| (srcVertDatum == SupportedGeodeticDatum.NAD83_PACP00)
				) && 	(srcHorzDatum != SupportedGeodeticDatum.NAD83_PACP00)
				)
					 throw new IllegalArgumentException("Invalid source datums ["
							+ "horz=" + srcHorzDatum.getName() + ", vert=" + srcVertDatum.getName() + "]"
					);
				// The ASVD02 group is accepted only with NAD83_PACP00 as horizontal datum, on each
				// side.
				if (((dstVertDatum == SupportedVerticalDatum.ASVD02)
						|| (dstVertDatum == SupportedVerticalDatum.W0_USGG2012)
						|| (dstVertDatum == SupportedGeodeticDatum.NAD83_PACP00)
				) && 	(dstHorzDatum != SupportedGeodeticDatum.NAD83_PACP00)
				)
					 throw new IllegalArgumentException("Invalid target datums ["
							+ "horz=" + dstHorzDatum.getName() + ", vert=" + dstVertDatum.getName() + "]"
					);
				
				// EGM08
				if (srcVertDatum.getName().contains("EGM") 
						&& !(srcHorzDatum.getName().equals("WGS84_G1674"))
				)
				{
					// Any vertical datum whose name contains EGM needs WGS84_G1674 as horizontal
					// datum.
					throw new IllegalArgumentException("Invalid source datums:  Horizontal datum should be "
							+ "[WGS84_G1674]"+ " for vert=["+ srcVertDatum.getName() + "]");
				}

				if (dstVertDatum.getName().contains("EGM") 
					&& !(dstHorzDatum.getName().contains("WGS84_G1674"))
				)
				{
					throw new IllegalArgumentException("Invalid target datums Horizontal datum should be "
							+ "[WGS84_G1674]"+ " for vert=["+ dstVertDatum.getName() + "]");
				}

				// An EGMxx vertical datum must name the same model as its geoid, compared
				// case-insensitively. For example, a datum named EGMxx needs the geoid string
				// "egmxx" in any letter case.
				if (srcVertDatum.getName().contains("EGM") 
					&& (srcGeoidModel == null || !srcGeoidModel.toLowerCase().equals(srcVertDatum.getName().toLowerCase())))
				{
					throw new IllegalArgumentException("Invalid src geoid. EGMxx datum needs geoid EGMxx.");
				}
				
				if (dstVertDatum.getName().contains("EGM") 
					&& (dstGeoidModel == null || !dstGeoidModel.toLowerCase().equals(dstVertDatum.getName().toLowerCase())))
				{
					throw new IllegalArgumentException("Invalid dst geoid. [" + dstVertDatum.getName() + "] datum needs geoid [" + dstVertDatum.getName() + "].");
				}
				
				 // EGM geoid should only be used for EGMxx datum
				if (srcGeoidModel != null && srcGeoidModel.contains("EGM")
						&& !srcVertDatum.getName().contains("EGM")) {
					throw new IllegalArgumentException
						("Invalid src geoid. geoid [" + srcGeoidModel + "] is only used for EGMxx datum");
				}
				if (dstGeoidModel != null && dstGeoidModel.contains("EGM")
						&& !dstVertDatum.getName().contains("EGM")) {
					throw new IllegalArgumentException
						("Invalid dst geoid. geoid [" + dstGeoidModel + "] is only used for EGMxx datum");
				}
			}
			
			// These two checks and the SPC checks below run for any dimension, after the 2D or 3D
			// specific checks.
			if ((srcHorzDatum == SupportedGeodeticDatum.NAD27 || srcHorzDatum == SupportedGeodeticDatum.NAD83_1986) 
					&& srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString()))
	
				throw new IllegalArgumentException("Invalid source coordinate system."
						+ " Geocentric coors. system can not be applied to NAD27 or NAD83_1986.");
			if ((dstHorzDatum == SupportedGeodeticDatum.NAD27 || dstHorzDatum == SupportedGeodeticDatum.NAD83_1986) 
					&& dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString()))
	
								throw new IllegalArgumentException("Invalid target coordinate system."
										+ " Geocentric coors. system can not be applied to NAD27 or NAD83_1986.");
	
			// State plane coordinates are accepted only with NAD83, NAD27 or NAD83_1986.
			if (((srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) 
						&&	(srcHorzDatum != SupportedGeodeticDatum.NAD83 
							&& srcHorzDatum != SupportedGeodeticDatum.NAD27 
							&& srcHorzDatum != SupportedGeodeticDatum.NAD83_1986) 
				))
				throw new IllegalArgumentException("Invalid source coordinate system."
						+ " StatePlaneCoordinateSystem is for NAD27, NAD83 and NAD83(1986) only.");
			if (((dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase(Key.SPC.toString())) 
					&& (dstHorzDatum != SupportedGeodeticDatum.NAD83 
						&& dstHorzDatum != SupportedGeodeticDatum.NAD27 
						&& dstHorzDatum != SupportedGeodeticDatum.NAD83_1986) 
			))
			throw new IllegalArgumentException("Invalid target coordinate system."
					+ " StatePlaneCoordinateSystem is for NAD27, NAD83 and NAD83(1986) only.");
	}

	
	
	public void listSupportedTidalAreas() {
	}

  /**
   * Sets <code>srcHorzXXX</code> or <code>dstHorzXXX</code> variables.
   *
   * @param isSource - If set to <code>true</code>, then set <code>srcHorzXXX</code> variables; otherwise, set
   * <code>dstHorzXXX</code>.
   * @param srcHorzDatum - The horizontal datum.
   * @param srcCoorSysID - The coordinate system, one of Key.GEO, Key.SPC, Key.UTM or Key.XYZ as a string.
   * @param srcHorzUnit - The horizontal unit.
   * @param zone - The zone of Key.SPC or Key.UTM
   */
	private void setHorizontalInfo(boolean isSource, Datum srcHorzDatum, String srcCoorSysID,
			Unit srcHorzUnit, String zone) {
		
		// Stores the supplied values before validating them, so a failed call still leaves the new
		// datum, system and unit in the fields.
		if (isSource) {
			this.srcHorzDatum = srcHorzDatum;
			this.srcCoorSysID = srcCoorSysID;
			this.srcHorzUnit = srcHorzUnit;

			// Cleared first so that GEO and XYZ setups keep zone "0".
			this.srcZone = "0";
			// "horz_GEO", unit is decimal deg
			if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())
					&& this.srcHorzUnit != Unit.DEGREE)
				throw new IllegalArgumentException("Invalid source horizontal unit ["
						+ this.srcHorzUnit.getSymbol() + "]");
			// Other coordinate systems must not use degrees
			if (this.srcCoorSysID != null && !this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())
					&& this.srcHorzUnit == Unit.DEGREE)
				throw new IllegalArgumentException("Invalid source horizontal unit ["
						+ this.srcHorzUnit.getSymbol() + "]");
			// If coordinate system is Key.UTM or Key.SPC
			if ((this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.UTM.toString()))
					|| this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
				// Trimmed and lowercased, so an input such as " 18S " becomes "18s" for the suffix
				// test below.
				if ((zone != null) && (zone.trim().length() > 0))
					srcZone = zone.trim().toLowerCase();
				else
					throw new IllegalArgumentException(
							("Invalid source zone number [" + zone + "]"));
				try
				{
					// A purely numeric zone is range-checked: UTM accepts 1 to 60 in absolute
					// value (negatives allowed), SPC accepts 101 to 5400.
					int srcZoneNumber = Integer.parseInt(srcZone);
					if ((this.srcCoorSysID != null)
							&& (this.srcCoorSysID.equalsIgnoreCase(Key.UTM.toString())) // For utm, zone has to be valid
							&& (Math.abs(srcZoneNumber) < 1 || Math.abs(srcZoneNumber) > 60) )
					{
						throw new IllegalArgumentException("Invalid source UTM zone number [" + zone
								+ "]");
					}
					// Check SPC zone
					else if ((this.srcCoorSysID != null)
							&& (this.srcCoorSysID.equalsIgnoreCase(Key.SPC
									.toString())) // For SPC, zone should be within 101~5400
							&& ((srcZoneNumber < 101) || (srcZoneNumber > 5400 ))){
						throw new IllegalArgumentException("Invalid source SPC zone number [" + zone + "]");
					}
				}
				// UTM Zone is not number
				catch (NumberFormatException ex)
				{
					// For a non-numeric UTM zone, the first two characters are taken as the number
					// and a trailing "s" flips its sign. For example, "18s" gives srcZone "-18"
					// and "18n" gives "18". "5s" fails because its first two characters are "5s".
					// A non-numeric SPC zone is always rejected.
					if ((this.srcCoorSysID != null)
							&& (this.srcCoorSysID.equalsIgnoreCase(
								Key.UTM.toString())))
					{
						// try to get numerical part of zone
						int nz;
						try
						{
							nz = Integer.parseInt(srcZone.substring(0, 2));
						}
						catch (NumberFormatException e)
						{
							throw new IllegalArgumentException(
								("Invalid source UTM zone number [" + zone + "]"));
						}
						if (Math.abs(nz) < 1 || Math.abs(nz) > 60)
							throw new IllegalArgumentException(("Invalid source UTM zone number [" + zone + "]"));
						else
						{
							// a trailing 's' marks a southern zone
							if (srcZone.endsWith("s"))
								srcZone = String.valueOf(-nz);
							else
								srcZone = String.valueOf(nz);
						}
					}
					else
					{
						throw new IllegalArgumentException(("Invalid source zone number [" + zone + "]"));
					}
				}

				// Copies the zone to the target when the target already has the same datum and
				// coordinate system, keeping both sides aligned if the source is set again after
				// the target.
				if (this.srcHorzDatum == dstHorzDatum && this.srcCoorSysID.equalsIgnoreCase(dstCoorSysID))
					dstZone = srcZone;
			}

			// NAD27 doesn't work with geocentric system
			if ((this.srcCoorSysID != null) && (this.srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString()))
					&& (this.srcHorzDatum == SupportedGeodeticDatum.NAD27))
				throw new IllegalArgumentException("Geocentric coors. system can not be applied to NAD27.");

		} // ~if
		else {
			// In this branch the parameters named src* carry the target values.
			this.dstHorzDatum = srcHorzDatum;
			this.dstCoorSysID = srcCoorSysID;
			this.dstHorzUnit = srcHorzUnit;

			dstZone = "0";

			if ((this.dstCoorSysID != null)
					&& (this.dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())
							&& this.dstHorzUnit != Unit.DEGREE))
				throw new IllegalArgumentException("Invalid target horizontal unit ["
						+ this.dstHorzUnit.getSymbol() + "]");

			if ((this.dstCoorSysID != null)
					&& (!this.dstCoorSysID.equalsIgnoreCase(Key.GEO.toString()) && this.dstHorzUnit == Unit.DEGREE))
				throw new IllegalArgumentException("Invalid target horizontal unit ["
						+ this.dstHorzUnit.getSymbol() + "]");

			// For a target UTM or SPC system with the same datum and system as the source, the
			// source zone is reused. Otherwise only SPC takes the supplied zone (trimmed, not
			// lowercased). A UTM target with a different setup keeps "0" here.
			if (((this.dstCoorSysID != null)
					&& this.dstCoorSysID.equalsIgnoreCase(Key.UTM.toString())) || this.dstCoorSysID
							.equalsIgnoreCase(Key.SPC.toString()))
			{
				if (this.srcHorzDatum == dstHorzDatum && (this.srcCoorSysID != null)
						&& this.srcCoorSysID.equalsIgnoreCase(dstCoorSysID))
					dstZone = srcZone;
				else if ((this.dstCoorSysID != null)
						&& this.dstCoorSysID.equalsIgnoreCase(Key.SPC.toString()))
				{
					if ((zone != null) && (zone.trim().length() > 0))
						dstZone = zone.trim();
					else
						throw new IllegalArgumentException(
								("Invalid target SPC zone number [" + zone + "]"));
				}
			}

			// NAD27 doesn't work with geocentric system
			if ((this.dstCoorSysID != null) && (this.dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString()))
					&& (this.dstHorzDatum == SupportedGeodeticDatum.NAD27))
				throw new IllegalArgumentException("Geocentric coors. system can not be applied to NAD27.");

			}
	}

  /**
   * Sets <code>srcVertXXX</code> or <code>dstVertXXX</code> variables. Loads the tidal grids when the principal
   * vertical datum is LMSL.
   *
   * @param isSource - If set to <code>true</code>, then<code> srcVertXXX</code> variables are set; otherwise <code>
   * dstVertXXX</code> variables are set.
   * @param srcVertDatum - Datum
   * @param srcVertUnit - The vertical unit
   * @param isSrcSounding - If <code>true</code>, then the input/output bathy is sounding.
   * @param srcGeoidModel - Null or String.
   */
	private void setVerticalInfo(boolean isSource, Datum srcVertDatum, Unit srcVertUnit,
			boolean isSrcSounding, String srcGeoidModel) {
		
		// Along with the datum, the principal is recomputed here; every later vertical branch
		// depends on it.
		if (isSource) {
			this.srcVertDatum = srcVertDatum;
			srcVertPrincipal = DatumIdentifier.principalOf(this.srcVertDatum);

			this.srcVertUnit = srcVertUnit;

			this.isSrcSounding = isSrcSounding;
			this.srcGeoidModel = srcGeoidModel;

			// NAD83/WGS84
			if (srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase(Key.XYZ.toString()) ) 
			{
				// Source vert should equals horz datum
				if (this.srcVertDatum != srcHorzDatum)
				{
				  	throw new IllegalArgumentException("Invalid source vertical datum: Geocentric coor. system can't be used with [horz.] " + srcHorzDatum.getName() + " and" + " [vert.] " + this.srcVertDatum.getName());
				}
				
				if (isSrcSounding)
				{
					throw new IllegalArgumentException("Invalid source vertical datum system: " + "[Geocentric coors.] source vertical system shall not be sounding.");
				}

			}

			// The grid set is loaded once and shared by both sides. A load failure becomes an
			// IllegalArgumentException, so constructing with an LMSL-based datum fails when the
			// tidal area files are absent.
			if (srcVertPrincipal == SupportedVerticalDatum.LMSL)
			{
				try
				{
					if (tidalgrids == null)
					{
						tidalgrids = new TransgridINF(TIDALGRID);
					}

				}
				catch (TransgridException ex)
				{
						throw new IllegalArgumentException("Unable to find or load the [tidal_area.gts] and "
								+ "[tidal_area.dat]. Please download these from the VDatum website (vdatum.priretec.gov)", ex);
				}

			}
		} // ~if
		else {
			// Target counterpart of the branch above, with the same geocentric and tidal-grid
			// rules.
			this.dstVertDatum = srcVertDatum;
			dstVertPrincipal = DatumIdentifier.principalOf(dstVertDatum);

			this.dstVertUnit = srcVertUnit;

			this.isDstSounding = isSrcSounding;
			this.dstGeoidModel = srcGeoidModel;

			// NAD83/WGS84
						if (dstCoorSysID != null && dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString()) ) {
							// Target vert should equals horz
							if (this.dstVertDatum != dstHorzDatum)
							{
							  	throw new IllegalArgumentException("Invalid target vertical datum: Geocentric coor. system can't be used with [horz.] " 
							    + dstHorzDatum.getName() 
							    + " and" + " [vert.] " + this.dstVertDatum.getName());
							}
							
							if (isDstSounding)
							{
								throw new IllegalArgumentException("Invalid target vertical datum system: " + "[Geocentric coors.] target vertical system shall not be sounding.");
							}

						}

			if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
				try {
					if (tidalgrids == null)
						tidalgrids = new TransgridINF(TIDALGRID);
				} catch (TransgridException ex) {
					throw new IllegalArgumentException("Unable to find or load the [tidal_area.gts] and " + 
							"[tidal_area.dat]. Please download these from the VDatum website (vdatum.priretec.gov)", ex);
				}

			}
		}
	}

	/**
	 * Any value of 2 or more is stored. The vertical code paths run only when it is exactly 3.
	 */
	public void setDimension(int dimension) {
		if (dimension >= 2)
			this.dimension = dimension;
		else
			throw new IllegalArgumentException("[VConsole] Invalid transform dimension ["
					+ String.valueOf(dimension) + "]");
	}

	public int getDimension() {
		return this.dimension;
	}

	/**
	 * 
	 * @param coords -- points to convert
	 * @param height -- the heights read out from the geoid model 
	 * @param model -- the geoid model to load
	 * @param flags -- array indicating where points lie in grid
	 * @param descriptions -- user-added description and attributes of point
	 * @param count -- number of points
	 * @param subtract -- will subtract geoid values from elipsoid value if true
	 * @throws VDatumTransformException
	 */
	public void geoidTransform(double coords[], double height[], String model, 
			int flags[], PointDescription[] descriptions,
			int count, boolean subtract) throws VDatumTransformException {

		// A fresh grid is opened for each call and reset at the end, so repeated calls reopen the
		// file.
		TransgridINF grid = null;
		String gridPath;
		// The model name is resolved in order: an empty model becomes the Registry default; a name
		// containing "core" is used as a full path (as with VERTCONGRID); any other name is placed
		// under core, lowercased unless Registry.isWindows reports that folder as Windows. For
		// example, "MyGrid" becomes core/mygrid in that case.
		try {
			// Loads the proper grid
			if (model == null || model.length() <= 0)
				model = Registry.getGeoidModel(null);
			// Assume we either have the complete path or we simply have the
			// name of the grid
			if (model.contains("core"))
				gridPath = model;
			else if (!Registry.isWindows(Registry.VDATUM_GRIDPATH + FILESEP + "core"))
				gridPath = Registry.VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + model.toLowerCase();
			else
				gridPath = Registry.VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + model;

			// A missing or unreadable grid throws TransgridException here, which the catch below
			// turns into VDatumTransformException.
			grid = new TransgridINF(gridPath);
			grid.setDimension(dimension);

			// Get the vertical height values from the grid
			int PROJECTION = 1;
			// The flag array has 2*count+1 slots: slots 0 to count-1 are per-point value flags,
			// slots count to 2*count-1 are area flags, and the last slot is one extra value. For
			// count 3 these are 0–2, 3–5 and 6. The caller's flags must fit within this length for
			// the arraycopy.
			int[] tmpflag = new int[count * 2 + 1];
			System.arraycopy(flags, 0, tmpflag, 0, flags.length); // tmpflag:
																													// value and area
			tmpflag[count * 2] = 0;
			// Before lookup, points with data get value flag -3 and area flag -1; the flags of
			// NODATA points keep the values copied from the caller.
			for (int i = 0; i < count; i++)
			{
				if (!descriptions[i].isNODATA())
				{
					tmpflag[i] = -3;
					tmpflag[i+count] = -1; // area
					if (descriptions[i].isNODATA())
					{
						tmpflag[i] = -2;
					}
				}
			}
			tmpflag[count*2] = 0;
			// The grid writes one height per point into height. Coordinates are read with the
			// current dimension stride set just above.
			grid.transform(PROJECTION, coords, height, tmpflag, count);

			// Add the geoid height values to the array to the current heights
			for (int i = 0; i < count; i++) {
				// For a grid path containing "vcn", the value is only rescaled in height (for
				// example 250 becomes 0.25) and the caller applies it. For any other grid, the
				// value is subtracted from or added to z. For example, z 10.0 with a geoid value
				// of -30.0 and subtract true gives 40.0.
				if (!Registry.isNODATA(height[i])) {
					if (model.contains("vcn"))
						height[i] = height[i] / 1000.0;
					else
						if (subtract)
							coords[i * dimension + 2] = coords[i * dimension + 2] - height[i];
						else
							coords[i * dimension + 2] = coords[i * dimension + 2] + height[i];
				} else {
					// Without a grid value, z gets -999999.0, the caller's value flag takes the
					// grid's flag, the area flag becomes -1 and the point is tagged nodata.
					coords[i * dimension + 2] = -999999.0;
					flags[i] = tmpflag[i]; // value
					flags[i + count] = -1; // area region not supported yet
					descriptions[i].put("nodata", "y");
				}

				// Tag the vertical area/location
				descriptions[i].put("VertArea", model);
				// Every point, including nodata points, is tagged with the model string and its
				// value flag. verticalTransform may overwrite these tags at its end.
				descriptions[i].put("VertLocation", String.valueOf(tmpflag[i]));
			}
			tmpflag = null;
			// Releases the grid opened above; it is not reused between calls.
			grid.reset();
			grid = null;

		} catch (TransgridException e) {
			throw new VDatumTransformException("[VDatumTransformConsole] "
					+ "GEOID transform failed [" + dstGeoidModel + "] " + e.toString(), e);
		}

	}

	/*
	 * Transforms heights between the source and target vertical datums.
	 */
	private void verticalTransform(double[] ptIn, double[] ptOut, 
			PointDescription[] descriptions, int count) throws VDatumTransformException  {
		
		// Works on a copy, pts, so ptIn is not modified. flags has the same 2*count+1 layout as in
		// geoidTransform and is shared by every grid step below.
		int totalLength = count * dimension;
		double[] height = new double[count];
		int[] flags = new int[count * 2+1];
		flags[count*2] = 0;
		
		for (int i = 0; i < count; i++) 
		{
			height[i] = 0;
			
			// Value flag -3 and area flag -1 are the starting values; any NODATA coordinate
			// changes the value flag to -2 and tags the point nodata.
			flags[i] = -3;
			flags[i + count] = -1;
			if (Registry.isNODATA(ptIn[i * dimension])
					|| Registry.isNODATA(ptIn[i * dimension+1])
					|| Registry.isNODATA(ptIn[i * dimension+2]))
		  {
				flags[i] = -2;
				descriptions[i].put("nodata", "y");
		  }

			// Longitudes arrive here in the 0–360 range because transform adds 360 to negatives,
			// so -68.5 arrives as 291.5. Points inside the 291–292 by 17–19 box are tagged region
			// prvi for the sigma lookups.
			if ( ptIn[i * dimension] >= 291 && ptIn[i * dimension] <= 292 
					&&  ptIn[i * dimension+1] >= 17 &&  ptIn[i * dimension+1] <= 19)
			{
				descriptions[i].put("region", "prvi");
			}
			
		}		
		double[] pts = new double[totalLength];
		System.arraycopy(ptIn, 0, pts, 0, totalLength);
		
		// If an earlier call replaced the source EGM datum with WGS84_G1674, the EGM datum is
		// restored first so that this call starts from the configured source.
		if (srcEGMDatum != null)
			setVerticalInfo(true, srcEGMDatum, 
					getVerticalUnit(true), isSounding(true), getGEOIDModel(true));
		
		// An EGM source is first lifted to WGS84_G1674 ellipsoidal heights by adding the geoid. If
		// the target is WGS84_G1674 itself, nothing else is needed. Otherwise the source vertical
		// datum is replaced by WGS84_G1674 and the EGM datum is kept in srcEGMDatum for
		// calSingleMCU; until the next vertical transform restores it, this console reports
		// WGS84_G1674 as its source vertical datum.
		if (srcVertDatum.getName().contains("EGM"))
		{
			geoidTransform(pts, height, srcVertDatum.getName(), flags, descriptions, count, false);
			
			// From EGM straight to WGS84_G1674, adding the geoid is the whole conversion, so the
			// result is copied out and the method returns.
			if (dstVertDatum.getName().equals("WGS84_G1674"))		// egm2wgs84
			{
				System.arraycopy(pts, 0, ptOut, 0, totalLength);
				return;
			}
			else	// continue from WGS84_G1674
			{
				srcEGMDatum = srcVertDatum;
				setVerticalInfo(true, SupportedGeodeticDatum.WGS84_G1674, 
						getVerticalUnit(true), isSounding(true), getGEOIDModel(true));
			}
		}
		
		// For an EGM target, a WGS84_G1674 source only needs the geoid subtracted. Any other
		// source is first carried to WGS84_G1674, with the EGM datum kept in dstEGMDatum so that
		// the geoid is subtracted after the HTDP step.
		if ( dstVertDatum.getName().contains("EGM"))
		{
			if (srcVertDatum.getName().equals("WGS84_G1674"))		// wgs2egm
			{
				geoidTransform(pts, height, dstVertDatum.getName(), flags, descriptions, count, true);
				System.arraycopy(pts, 0, ptOut, 0, totalLength);
				return;
			}
			else	// continue to WGS84_G1674
			{
				dstEGMDatum = dstVertDatum;
				setVerticalInfo(false, SupportedGeodeticDatum.WGS84_G1674, 
						getVerticalUnit(false), isSounding(false), getGEOIDModel(true));
			}
		}

		// When both principals are NAD83, a single HTDP step links the two ellipsoidal datums.
		// Negative longitudes it produces are moved back into 0–360 (for example -0.5 becomes
		// 359.5) and VertLocation is set to "0".
		if (srcVertPrincipal == dstVertPrincipal
				&& dstVertPrincipal == SupportedGeodeticDatum.NAD83) {
			HTDPTransform htdpt = new HTDPTransform(srcVertDatum, dstVertDatum);
			htdpt.setDimension(dimension);
			htdpt.transform(pts, pts, descriptions, count);
			for (int i = 0; i < count; i++) {
				// Note: 0.00000000 longitude is problematic for WGS84
				// ellipsoidal height after htdpt
				if (!Registry.isNODATA(pts[i * dimension])
						&& (pts[i * dimension] < 0.)) {
					pts[i * dimension] += 360;
					descriptions[i].put("VertLocation", "0");
				}
			}

			// if the dst is an EGM datum, add the geoid back
			if (dstEGMDatum != null)
			{
				geoidTransform(pts, height, dstEGMDatum.getName(), flags, descriptions, count, true);
			}

			System.arraycopy(pts, 0, ptOut, 0, totalLength);
			return;

		}
		// ** Transform ** source datum to its principal datum
		if (srcVertDatum != srcVertPrincipal) {

			// First stage: bring the source height onto its principal datum. NAD83-family datums
			// use HTDP toward NAD83.
			if (srcVertPrincipal == SupportedGeodeticDatum.NAD83) {
				HTDPTransform htdpt = new HTDPTransform(srcVertDatum,
						SupportedGeodeticDatum.NAD83);
				htdpt.setDimension(dimension);
				htdpt.transform(pts, pts, descriptions, count);
				for (int i = 0; i < count; i++) {
					// Note: 0.000000 longitude is problematic for WGS84
					// ellipsoidal height after htdpt
					if (!Registry.isNODATA(pts[i * dimension])
							&& (pts[i * dimension] < 0.)) {
						pts[i * dimension] += 360;
					}
				}

			} else if (srcVertDatum == SupportedVerticalDatum.IGLD85) {
				// IGLD85 heights are converted to NAVD88 in place. The helper is closed in finally
				// even when it fails.
				IGLD85 igld85 = null;
				try {
					igld85 = new IGLD85();
					igld85.setDimension(dimension);

					// Assign in place
					igld85.getNAVD88Height(pts, pts, descriptions, count);
				} catch (TransgridException e) {
					throw new VDatumTransformException(
							"[VDatumTransformConsole]" + "[IGLD85] Unable to get NAVD88 height.",
							e);
				} finally {					
					if (igld85 != null)
					{
						igld85.close();
						igld85 = null;
					}
				}

			} else {
				// For NGVD29, geoidTransform only fills height from the vcn grid;
				// pickTidalTransform then leaves it untouched because NGVD29 is not a tidal datum,
				// and the value is added to z. For example, z 5.0 with a grid value of 120 gives
				// 0.12 and then 5.12. For a tidal datum, height is replaced by that datum's grid
				// offset before the addition.
				if (srcVertDatum == SupportedVerticalDatum.NGVD29)
					geoidTransform(pts, height, VERTCONGRID, flags, descriptions, count, true);

				pickTidalTransform(srcVertDatum, pts, height, flags, count, 1);
				for (int i = 0; i < count; i++) 
				{
					if (!Registry.isNODATA(height[i]))
							pts[i * dimension + 2] += height[i];
					else
							pts[i * dimension + 2] = -999999.0;
				}

			}
		}

		// Heights that became NODATA during the first stage are tagged before the switch between
		// principals.
		for (int i = 0; i < count; i++)
		{
			if (Registry.isNODATA(pts[i * dimension +2]))
			{
				descriptions[i].put("nodata", "y");
			}
		}
		
		// ** Vertical ** switching between vertical principal datums
		if (srcVertPrincipal != dstVertPrincipal) {

			// From NAD83 the geoid (dstGeoidModel, which setGeoreferencingInfo defaults) is
			// subtracted, giving NAVD88 heights. If the target principal is LMSL, the tss.gtx
			// offset is then added.
			if (srcVertPrincipal == SupportedGeodeticDatum.NAD83) {
				geoidTransform(pts, height, dstGeoidModel, flags, descriptions, count, true);

				if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
					try {
						// Applies tidal grid to points
						tidalTransform("tss.gtx", pts, height, flags, count, false);
						for (int i = 0; i < count; i++) {
							if (!Registry.isNODATA(height[i]))
									pts[i * dimension + 2] += height[i];
							else
									pts[i * dimension + 2] = -999999.0;
						}

					} catch (TransgridException e) {
						throw new VDatumTransformException(
								"[VDatumTransformConsole]1 TSS transform failed.", e);
					}
				}
				
			}

			// From NAVD88, the tss.gtx offset is added for an LMSL target, or the source geoid is
			// added for a NAD83 target.
			if (srcVertPrincipal == SupportedVerticalDatum.NAVD88) {
				if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
					try {
						// Applies tidal grid to points
						tidalTransform("tss.gtx", pts, height, flags, count, false);
						for (int i = 0; i < count; i++) {
							if (!Registry.isNODATA(height[i]))
								pts[i * dimension + 2] += height[i];
							else
								pts[i * dimension + 2] = -999999.0;
						}

					} catch (TransgridException e) {
						throw new VDatumTransformException(
								"[VDatumTransformConsole]2 TSS transform failed.", e);
					}
				}
				if (dstVertPrincipal == SupportedGeodeticDatum.NAD83) {
					geoidTransform(pts, height, srcGeoidModel, flags, descriptions, count, false);
				}

			}

			// From LMSL, the tss.gtx offset is removed first, giving NAVD88 heights; the geoid is
			// then added if the target principal is NAD83.
			if (srcVertPrincipal == SupportedVerticalDatum.LMSL)
			{
				try
				{
					// Applies tidal grid to points
					tidalTransform("tss.gtx", pts, height, flags, count, false);

					for (int i = 0; i < count; i++)
					{
						if (!Registry.isNODATA(height[i]))
							pts[i * dimension + 2] = pts[i * dimension + 2] - height[i];
						else
							pts[i * dimension + 2] = -999999.0;
					}
				}
				catch (TransgridException e)
				{
					throw new VDatumTransformException("[VDatumTransformConsole]3 TSS transform failed.", e);
				}
				if (dstVertPrincipal == SupportedGeodeticDatum.NAD83)
				{
					geoidTransform(pts, height, dstGeoidModel, flags, descriptions, count, false);
				}
			}

		} else {
			// With equal principals but different geoid models, the source geoid is added and the
			// target geoid subtracted. For example, z 2.0 with a source geoid of -30.0 becomes
			// -28.0, and with a target geoid of -30.2 becomes 2.2.
			if (srcVertPrincipal == dstVertPrincipal
					&& (srcGeoidModel != null && !srcGeoidModel.equalsIgnoreCase(dstGeoidModel)
					 || (dstGeoidModel != null && !dstGeoidModel.equalsIgnoreCase(srcGeoidModel)))
			) {
				geoidTransform(pts, height, srcGeoidModel, flags, descriptions, count, false);
				
				geoidTransform(pts, height, dstGeoidModel, flags, descriptions, count, true);
			}
		}

		// ptOut receives the principal-level heights here, because the last stage writes into
		// ptOut in its IGLD85 and tidal branches.
		System.arraycopy(pts, 0, ptOut, 0, totalLength);
		for (int i = 0; i < count; i++)
		{
			if (Registry.isNODATA(ptOut[i * dimension +2]))
			{
				descriptions[i].put("nodata", "y");
			}
		}

		// ** Transform ** principal datum to the target datum
		if (dstVertDatum != dstVertPrincipal) {

			// Last stage: from the principal to the target datum. For the NAD83 family this is
			// HTDP, then the EGM geoid is subtracted if the target was swapped to WGS84_G1674, and
			// the result is copied out.
			if (dstVertPrincipal == SupportedGeodeticDatum.NAD83) {
				HTDPTransform htdpt = new HTDPTransform(SupportedGeodeticDatum.NAD83,
						dstVertDatum);
				htdpt.setDimension(dimension);
				htdpt.transform(pts, pts, descriptions, count);
				for (int i = 0; i < count; i++) {
					if (!Registry.isNODATA(pts[i * dimension])
							&& (pts[i * dimension] < 0.)) {
						pts[i * dimension] += 360;
						descriptions[i].put("VertLocation", "0");
					}
				}

				// if the dst is an EGM datum, add the geoid back
				if (dstEGMDatum != null)
				{
					geoidTransform(pts, height, dstEGMDatum.getName(), flags, descriptions, count, true);
				}
				System.arraycopy(pts, 0, ptOut, 0, totalLength);

			} else if (dstVertDatum == SupportedVerticalDatum.IGLD85) {
				// Reads the NAVD88 heights in pts and writes IGLD85 heights into ptOut.
				IGLD85 igld85 = null;
				try {
					igld85 = new IGLD85();
					igld85.setDimension(dimension);
					igld85.getIGLD85Height(pts, ptOut, descriptions, count);
				} catch (TransgridException e) {
					throw new VDatumTransformException(
							"[VDatumTransformConsole]" + "[IGLD85] Unable to get IGLD85 height.",
							e);
				} finally {
					if (igld85 != null)
					{
						igld85.close();
					}
				}

			} else {
				// The grid value is subtracted only when a grid was actually read: always for
				// NGVD29, and for the seven tidal datums through pickTidalTransform with action 3.
				// For example, NAVD88 z 5.12 with a vcn value of 0.12 gives 5.00 in NGVD29.
				boolean dovert;
				if (dstVertDatum == SupportedVerticalDatum.NGVD29)
				{
					geoidTransform(pts, height, VERTCONGRID, flags, descriptions, count, true);
					dovert = true;
				}
				else
				{
					dovert = pickTidalTransform(dstVertDatum, pts, height, flags, count, 3);
				}

				if (dovert)
				{
					for (int i = 0; i < count; i++) 
					{
						if (!Registry.isNODATA(height[i]))
							ptOut[i * dimension + 2] -= height[i];
						else
							ptOut[i * dimension + 2] = -999999.0;
					}
				}
			}
		}

		for (int i = 0; i < count; i++)
		{
			if (Registry.isNODATA(ptOut[i * dimension +2]))
			{
				descriptions[i].put("nodata", "y");
			}
		}
	
		// When the trailing flag slot holds 1 after the grid lookups, each point's area flag is
		// turned into an area name. Points with value flag -2 get only a HorzLocation tag.
		if (flags[count*2] == 1)
		{
			for (int i=0; i < count; i++)
			{
					if (flags[i] != -2)
					{
						descriptions[i].put("VertArea", getTidalAreaName(flags[count+i]));
						descriptions[i].put("VertLocation", String.valueOf(flags[i]));
					}
					else
					{
						descriptions[i].put("HorzLocation", String.valueOf(flags[i]));
					}
			}
			
		}
		
	} // ~verticalTransform

	// Handles tidal grid transformations; returns true if the target heights still need the offsets applied
	private boolean pickTidalTransform(Datum vertDatum, double[] pts, double[] uncert, int[] flags, int count, int action) throws VDatumTransformException
	{
		// Maps each of the seven tidal datums to its grid file and loads that file's offsets into
		// uncert. It returns true only for action 3. Any other datum (such as NGVD29 or LMSL)
		// loads nothing, leaves uncert unchanged and returns false.
		boolean dovert = false;
		try
		{
			if (vertDatum == SupportedVerticalDatum.LWD)
			{
				tidalTransform("lwd.gtx", pts, uncert, flags, count, true);
				if (action == 3)
					dovert = true;
			}
			else if (vertDatum == SupportedVerticalDatum.MLLW)
			{
				tidalTransform("mllw.gtx", pts, uncert, flags, count, true);
				if (action == 3)
					dovert = true;
			}
			else if (vertDatum == SupportedVerticalDatum.MLW)
			{
				tidalTransform("mlw.gtx", pts, uncert, flags, count, true);
				if (action == 3)
					dovert = true;
			}
			else if (vertDatum == SupportedVerticalDatum.MTL)
			{
				tidalTransform("mtl.gtx", pts, uncert, flags, count, true);
				if (action == 3)
					dovert = true;
			}
			else if (vertDatum == SupportedVerticalDatum.DTL)
			{
				tidalTransform("dtl.gtx", pts, uncert, flags, count, true);
				if (action == 3)
					dovert = true;
			}
			
			else if (vertDatum == SupportedVerticalDatum.MHW)
			{
				tidalTransform("mhw.gtx", pts, uncert, flags, count, true);
				if (action == 3)
					dovert = true;
			}
			else if (vertDatum == SupportedVerticalDatum.MHHW)
			{
				tidalTransform("mhhw.gtx", pts, uncert, flags, count, true);
				if (action == 3)
					dovert = true;
			}
			
			return dovert;
		}
		catch (TransgridException e1)
		{
			throw new VDatumTransformException("[VDatumTransformConsole] LMSL to " + vertDatum.getName()
						+ " transform failed. e = " + e1.toString(), e1);
		}
					
	}
	
	private void tidalTransform(String tidalgrid, double pts[], 
			double height[], int flags[], 
			int count, boolean actionFlag) throws TransgridException
	{
		
		// Switches the shared grid handle to the named file, runs the lookup in mode 0 into
		// height, then calls tidalReset so the next call can select another file. tidalgrids must
		// already be loaded by setVerticalInfo.
		tidalgrids.setTidalSource(tidalgrid);
		tidalgrids.setDimension(dimension);
		tidalgrids.transform(0, pts, height, flags, count);
		tidalgrids.tidalReset();	
	}

	public void setTidalArea(String areaName) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	
	/**
	 * Converts current transformation parameters to its string equivalent.
	 *
	 * @return the geo-referencing string of the source followed by the target.
	 */
	@Override
	public String toString() {
		// The result is the source string, a space and the target string; clone parses it back
		// through the String constructor.
		StringBuilder str = new StringBuilder();
		SimpleGeoString strSrc = new SimpleGeoString();
		
		// In 2D the vertical settings are left out; they appear only for dimension above 2.
		if (dimension == 2) {
			str.append(new SimpleGeoString(true, srcHorzDatum, srcCoorSysID, srcHorzUnit, srcZone).toString());
			str.append(" ");
			str.append(new SimpleGeoString(false, dstHorzDatum, dstCoorSysID, dstHorzUnit, dstZone).toString());
		}
		else if (dimension > 2) {
			str.append(new SimpleGeoString(true, 
							srcHorzDatum, srcCoorSysID, srcHorzUnit, srcZone,
							srcVertDatum, srcVertUnit, 
							isSrcSounding, srcGeoidModel).toString());
			str.append(" ");
			str.append(new SimpleGeoString(false,
							dstHorzDatum, dstCoorSysID, dstHorzUnit, dstZone,
							dstVertDatum, dstVertUnit, 
							isDstSounding, dstGeoidModel).toString());
		}

		return str.toString();
	}

	public Datum getHorizontalDatum(boolean isSource) {
		return (isSource) ? srcHorzDatum : dstHorzDatum;
	}

	public String getCoordinateSystem(boolean isSource) {
		return (isSource) ? srcCoorSysID : dstCoorSysID;
	}

	public Unit getHorizontalUnit(boolean isSource) {
		return (isSource) ? srcHorzUnit : dstHorzUnit;
	}

	/**
	 * For the target this returns the zone list collected by updateZoneList during transform, not
	 * dstZone.
	 */
	public String getZone(boolean isSource) {
		return (isSource) ? srcZone : zoneList;
	}

	public Datum getVerticalDatum(boolean isSource) {
		return (isSource) ? srcVertDatum : dstVertDatum;
	}

	public Unit getVerticalUnit(boolean isSource) {
		return (isSource) ? srcVertUnit : dstVertUnit;
	}

	public boolean isSounding(boolean isSource) {
		return (isSource) ? this.isSrcSounding : this.isDstSounding;
	}

	/**
	 * Returns the word "sounding" or "height" for the chosen side.
	 */
	public String getHeightSounding(boolean isSource) {
		return (isSource) ? (isSrcSounding) ? "sounding" : "height"
				: ((isDstSounding) ? "sounding" : "height");
	}

	public String getGEOIDModel(boolean isSource) {
		return (isSource) ? srcGeoidModel : dstGeoidModel;
	}

 /**
  * Sets up the source or target geo-referencing info from the given string.
  * @param isSource -- if the dataset is the source or destination.
  * @param geoRefString -- the geo reference string read from user
  * @return the dimension of transform (2 or 3)
  */
	public int setGeoreferencingInfo(boolean isSource, String geoRefString) {

		// A local value that shadows the field: the field dimension is not changed by this method,
		// only returned to the caller.
		int dimension;
		
		// SimpleGeoString extracts the side named by isSource from the full string.
		SimpleGeoString geo = new SimpleGeoString(isSource, geoRefString);

		dimension = geo.getDimension();

		if (dimension >= 2) {
			// Target horizontal info may be taken from the source
			if ( !isSource && geo.isDstHorzFromSrc() )
			{
				// When the target is marked as taking its horizontal setup from the source, the
				// stored source values are reused, so the source must already be set.
				setHorizontalInfo(isSource, 
						getHorizontalDatum(true), getCoordinateSystem(true),
							getHorizontalUnit(true), getZone(true));
			}
			else
			{
				setHorizontalInfo(isSource, 
						geo.getHorizontalDatum(), geo.getCoordinateSystem(),
						geo.getHorizontalUnit(), geo.getZone());
			}
		}

		// Vertical settings are applied only when this side reports exactly three dimensions.
		if (dimension == 3) {

			if ( !isSource && geo.isDstVertFromSrc() )
			{
				setVerticalInfo(isSource, getVerticalDatum(true), getVerticalUnit(true), 
						isSounding(true), getGEOIDModel(true));
			}
			else
			{
				setVerticalInfo(isSource, 
						geo.getVerticalDatum(), geo.getVerticalUnit(),
						geo.isSounding(), geo.getGEOIDModel());
			}

				// When the principals differ and one of them is NAD83, the geoid steps of
				// verticalTransform read dstGeoidModel, so an empty one is set to the Registry
				// default.
				if (dstVertPrincipal != srcVertPrincipal
						&&( srcVertPrincipal == SupportedGeodeticDatum.NAD83
				|| dstVertPrincipal == SupportedGeodeticDatum.NAD83)
				&& (dstGeoidModel == null || dstGeoidModel.length() <= 0)
				)
					dstGeoidModel = Registry.getGeoidModel(null);

			
		}

		return dimension;

	}

	/**
	 * Builds the geo string of each side and compares them case-insensitively; equal strings make
	 * transform return a plain copy. In 2D the vertical datums are set to null first, so they
	 * cannot make the strings differ.
	 */
	private boolean isNonTransform() {

		String strSrc = "", strDst = "";

		if (dimension == 2) {
			srcVertDatum = null;
			dstVertDatum = null;
		}

		if (dimension >= 2) {
			strSrc = new SimpleGeoString(
					srcHorzDatum, srcCoorSysID, srcHorzUnit, srcZone, 
					srcVertDatum, srcVertUnit, isSrcSounding, srcGeoidModel).toString();

			strDst = new SimpleGeoString(
					dstHorzDatum, dstCoorSysID, dstHorzUnit, dstZone, 
					dstVertDatum, dstVertUnit, isDstSounding, dstGeoidModel).toString();
		}

		return (strSrc.equalsIgnoreCase(strDst));

	}

 /**
  * Gets the String equivalent to current <code>this.srcXXX</code> or <code>this.dstXXX</code> variables.
  *
  * @param isSource - If set to <code>true</code>, then get <code>srcXXX</code> string; otherwise, get <code>dstXXX
  * </code> string.
  * @return The geo-info string.
  */
	public String getGeoreferencingInfo(boolean isSource) {
		
		// In 2D the requested side's vertical datum is set to null before the string is built.
		if (dimension == 2)
			if (isSource)
				srcVertDatum = null;
			else
				dstVertDatum = null;

		if (dimension >= 2)
			if (isSource)
				return new SimpleGeoString(true,
						srcHorzDatum, srcCoorSysID, srcHorzUnit, srcZone, 
						srcVertDatum, srcVertUnit, isSrcSounding, srcGeoidModel).toString();
			else {
				// Prints the target datum and system on each target request before building the
				// string.
				System.out.println("VConsole: dstHorzDatum--" + dstHorzDatum + " dstCoorSysID--" + dstCoorSysID);
				return new SimpleGeoString(false,
						dstHorzDatum, dstCoorSysID, dstHorzUnit, dstZone, 
						dstVertDatum, dstVertUnit, isDstSounding, dstGeoidModel).toString();
			}
		return null;

	}

	@Override
	public VDatumTransformConsole clone() {

		// The copy is rebuilt from toString, so it carries whatever the fields hold at the time,
		// including a WGS84_G1674 vertical datum put in place by verticalTransform. Zone and
		// region lists and the EGM fields start empty.
		return new VDatumTransformConsole(this.toString());
	}

	/**
	 * NAD27 gives 0, NAD83_1986 gives 1 and any other datum gives 2. The cast requires the datum
	 * to be a SupportedGeodeticDatum.
	 */
	private int getHorzState(Datum horzDatum) {
		if ((SupportedGeodeticDatum) horzDatum == SupportedGeodeticDatum.NAD27)
			return 0;
		else if ((SupportedGeodeticDatum) horzDatum == SupportedGeodeticDatum.NAD83_1986)
			return 1;
		else
			return 2;
	}

	/**
	 * Inverse of getHorzState for 0 and 1; any other state gives NAD83. For example, WGS84_G1674
	 * maps to state 2 and back to NAD83.
	 */
	private SupportedGeodeticDatum getCurrentHorzDatum(int state) {
		SupportedGeodeticDatum dt;
		switch (state) {
		case 0:
			dt = SupportedGeodeticDatum.NAD27;
			break;
		case 1:
			dt = SupportedGeodeticDatum.NAD83_1986;
			break;
		default:
			dt = SupportedGeodeticDatum.NAD83;
			break;
		}
		return dt;
	}

 /**
  * Converts the input points from the source to the target geo-referencing.
  * @param ptIn -- the list of input points
  * @param ptOut -- the list of output points
  * @param descriptions -- List of user-defined descriptions and attributes
  * @param count -- number of points in the array
  * @throws VDatumTransformException
  */
	public void transform(double ptIn[], double ptOut[], PointDescription[] descriptions, int count) 
		throws VDatumTransformException {

		// Get the points
		int totalLength = count * dimension;
		// Input is copied to output first, so a transform with identical sides returns the input
		// unchanged. Both arrays need at least count*dimension values.
		System.arraycopy(ptIn, 0, ptOut, 0, totalLength);
		
		if (isNonTransform()) return;

		// Tracks which of NAD27, NAD83_1986 or NAD83 the working coordinates are currently in;
		// each NADCON step below updates it.
		int horzState = getHorzState(srcHorzDatum);

		// NODATA detection
		for (int i = 0; i < count; i++) {
			// Only longitude and latitude are checked here; the height is checked in the unit
			// step.
			if (Registry.isNODATA(ptIn[i * dimension])) {
				descriptions[i].put("nodata", "y"); // longitude
			} else if (Registry.isNODATA(ptIn[i * dimension + 1])) {
				descriptions[i].put("nodata", "y"); // latitude
			}
		}
		
		double[] ptTmp = new double[totalLength];
		System.arraycopy(ptIn, 0, ptTmp, 0, totalLength);

		// ** Unit **
		if (dimension == 3) { // Converts vertical units to meters
			// Heights are converted to meters, then soundings are negated into elevations; zero
			// stays 0 instead of -0.0. For example, a 5.0 m sounding becomes -5.0.
			for (int i = 0; i < count; i++)
				if (!Registry.isNODATA(ptTmp[i * dimension + 2])) {
					if (srcVertUnit != Unit.METER)
						ptTmp[i * dimension + 2] = Unit.convert(ptTmp[i * dimension + 2], 
								srcVertUnit, Unit.METER);
					// Multiply sounding by -1 for elevation
					if (isSrcSounding)
						ptTmp[i * dimension + 2] = (ptTmp[i * dimension + 2] != 0) ? -ptTmp[i * dimension + 2] : 0;
				} else
					descriptions[i].put("nodata", "y");
		}
		// ** Coordinate System ** projected to geographic
		double[] geoPts = new double[totalLength];
		// geoPts starts as a copy, so geographic input passes through unchanged, while projected
		// input is overwritten by the inverse projection.
		System.arraycopy(ptTmp, 0, geoPts, 0, totalLength);
		if (srcCoorSysID != null && !srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
			// Projected coordinates are converted to meters before the inverse projection, which
			// expects meters.
			if (srcHorzUnit != Unit.METER)
				for (int i = 0; i < count; i++)
					if (!descriptions[i].isNODATA()) {
						ptTmp[i * dimension] = Unit.convert(ptTmp[i * dimension], srcHorzUnit, Unit.METER);
						ptTmp[i * dimension + 1] = Unit.convert(ptTmp[i * dimension + 1], srcHorzUnit, Unit.METER);
					}
			CoordinateTransform ct = CoordinateTransform
					.getCoordinateTransform(srcHorzDatum, srcCoorSysID, srcZone);
			ct.setDimension(dimension);
			ct.inverseTransform(ptTmp, geoPts, descriptions, count);
			
			// For projected NAD83 3D input, the elevation factor is k2 = R/(R+h), with R =
			// a²/b/(1+e'²cos²φ) on GRS80. At φ 45° R is about 6,378,000 m, so h 100 m gives k2 of
			// about 0.9999843. The combined factor is that value times the iScaleFactor tag.
			if (dimension==3 && isProjectedTransform(true) && horzState == 2
					&& srcVertDatum == SupportedGeodeticDatum.NAD83 )
			{
				for (int i = 0; i < count; i++)
				{
					if (!descriptions[i].isNODATA())
					{
						try
						{
							double scaleFactor = Double.parseDouble(descriptions[i].get
									("iScaleFactor"));
							
							if (!Registry.isNODATA(scaleFactor))
							{
								double R = Ellipsoid.GRS80.getMajorAxis() * Ellipsoid.GRS80.getMajorAxis() 
									/ Ellipsoid.GRS80.getMinorAxis() 
									/ (1 + Ellipsoid.GRS80.getSecondEccentricitySquared()
										* Math.cos(Math.toRadians(geoPts[i*dimension+1])) * Math.cos(Math.toRadians(geoPts[i*dimension+1])));
								double k2 = R / (R+geoPts[i*dimension+2]);
								descriptions[i].put("iElevationFactor", String.valueOf(k2));
								descriptions[i].put("iCombinedFactor", String.valueOf(scaleFactor * k2));
							}
						}
						catch (NumberFormatException e)
						{
							System.out.println("\t* in VDatumTransformConsole, number format exception: " + e.getMessage());
						}
					}
				}				
			}
			
		}

		// Negative longitudes are moved into 0–360 by adding 360 (for example -75.0 becomes
		// 285.0), the range that verticalTransform's region box and the later wrap-back expect.
		double[] ptTmp2 = new double[0];
		// Principal Longitude
		for (int i = 0; i < count; i++)
			if (!Registry.isNODATA(geoPts[i * dimension]) 
					&& geoPts[i * dimension] < 0.) 
				geoPts[i * dimension] += 360.0;
		// ptTmp2 keeps the unshifted positions unless a NADCON step below writes into it.
		ptTmp2 = new double[totalLength];
		System.arraycopy(geoPts, 0, ptTmp2, 0, totalLength); // horz. datum from
																												// NAD27 or NAD83(1986)
																												// to NAD83
		// ** Horizontal Datum **
		// Converts horizontal datum only for NAD27 or NAD83(1986) input points
		if ((srcVertDatum == dstVertDatum)
				&& (srcGeoidModel == null && dstGeoidModel == null
					|| (srcGeoidModel != null && dstGeoidModel != null 
						&& srcGeoidModel.equalsIgnoreCase(dstGeoidModel))
					)
				) {

			// Vertical setup unchanged: NADCON runs only for a NAD27 or NAD83_1986 source that
			// differs from the target. A target in that family is reached directly; any other
			// target goes through NAD83 first and is finished in the reprojection branch.
			if ( srcHorzDatum != dstHorzDatum 
					&& (srcHorzDatum == SupportedGeodeticDatum.NAD27
						|| (srcHorzDatum == SupportedGeodeticDatum.NAD83_1986)
					)
			) {
				
				Datum dt = null;
				NADCONTransform datumTransform = null;
				try {

					if (dstHorzDatum == SupportedGeodeticDatum.NAD27
							|| dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
							|| dstHorzDatum == SupportedGeodeticDatum.NAD83)
						dt = dstHorzDatum;
					else
						dt = SupportedGeodeticDatum.NAD83;
					datumTransform = new NADCONTransform(srcHorzDatum, dt);
					datumTransform.setDimension(dimension);
					datumTransform.transform(geoPts, ptTmp2, descriptions, count);
					horzState = getHorzState(dt);

				} catch (TransgridException ex) {
					System.out.println("\t[VDatumTransformConsole] Unable to convert horizontally from "
							+ srcHorzDatum.getName() + " to " + dt.getName() + " exception=" + ex.getMessage());
					throw new VDatumTransformException("[VDatumTransformConsole] "
							+ " Unable to convert horizontally from " + srcHorzDatum.getName() + " to " + dt.getName()
							+ " ", ex);
				}
			}
		} else {
			// A vertical change is pending: a NAD27 or NAD83_1986 source is shifted to NAD83
			// first, so verticalTransform receives NAD83 positions.
			if (srcHorzDatum == SupportedGeodeticDatum.NAD83_1986
							|| srcHorzDatum == SupportedGeodeticDatum.NAD27
			)
			{
				try
				{
					NADCONTransform transform = new
							NADCONTransform(srcHorzDatum, SupportedGeodeticDatum.NAD83);
							transform.setDimension(dimension);
							transform.transform(geoPts, ptTmp2, descriptions, count);
							horzState = 2;

				}
				catch (TransgridException e)
				{
					System.out.println("\t[VDatumTransformConsole] Unable to convert horizontally from "
										+ srcHorzDatum.getName() + " to NAD83"
										+" exception=" + e.getMessage());
					throw new VDatumTransformException("[VDatumTransformConsole] "
										+ " Unable to convert horizontally from " + srcHorzDatum.getName() + " to "
										+ "NAD83", e);
				}

			}
		}
		// Points whose shifted longitude or latitude is NODATA are tagged before the vertical
		// step.
		for (int i = 0; i < count; i++)
		{
			if (Registry.isNODATA(ptTmp2[i * dimension]) || Registry.isNODATA(ptTmp2[i * dimension + 1]))
			descriptions[i].put("nodata", "y");
		}
		// ** Vertical Datum **
		double ptTmp3[] = new double[0];
		ptTmp3 = new double[totalLength];
		System.arraycopy(ptTmp2, 0, ptTmp3, 0, totalLength);
		// The vertical step runs in 3D when the vertical datums differ or the geoid models differ.
		// Two empty geoid strings with the same datum skip it, because "" equals "" ignoring case.
		if (dimension == 3	&& (srcVertDatum != dstVertDatum || (srcGeoidModel != null
				 || dstGeoidModel != null)
				&& (srcGeoidModel == null
				 || !srcGeoidModel.equalsIgnoreCase(dstGeoidModel)))
		) {
			verticalTransform(ptTmp2, ptTmp3, descriptions, count);
			for (int i = 0; i < count; i++)
			{
				if (Registry.isNODATA(ptTmp3[i * dimension + 2]))
				{
					descriptions[i].put("nodata", "y");
				}
			}
		}
		double ptTmp4[] = new double[0];
		// When datum and coordinate system match on both sides, the output x and y are copied from
		// ptIn instead of being projected twice, and only the units may change.
		boolean sameHorzCorsys = ((srcHorzDatum == dstHorzDatum)
			&& srcCoorSysID != null && srcCoorSysID.equalsIgnoreCase(dstCoorSysID));
		
		// ** Coordinate System ** geographic to projected
		if (sameHorzCorsys) {
			System.arraycopy(ptTmp3, 0, ptOut, 0, totalLength);
			
			//cp xy only
			for (int i = 0; i < count; i++) {
				ptOut[i * dimension] = ptIn[i * dimension];
				ptOut[i * dimension + 1] = ptIn[i * dimension + 1];
			}

			// Projected output with different horizontal units is rescaled directly from the
			// source unit to the target unit.
			if ((dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) && (dstHorzUnit != srcHorzUnit)
			) {
				
				for (int i = 0; i < count; i++) {
					if (!Registry.isNODATA(ptOut[i * dimension]))
						ptOut[i * dimension] = Unit.convert(ptOut[i * dimension], srcHorzUnit, dstHorzUnit);
					if (!Registry.isNODATA(ptOut[i * dimension + 1]))
						ptOut[i * dimension + 1] = Unit.convert(ptOut[i * dimension + 1], srcHorzUnit, dstHorzUnit);
				}
			}
			ptTmp4 = new double[0];
		} else {
			// The remaining horizontal shift runs when the tracked state differs from the
			// target's. For example, a NAD27 source with a vertical change is at NAD83 (state 2)
			// here, so a NAD83_1986 target needs one more NADCON step.
			if (horzState != getHorzState(dstHorzDatum)) 
			{
				double ptTmp5[] = new double[totalLength];
				System.arraycopy(ptTmp3, 0, ptTmp5, 0, totalLength);	
				try
				{
					NADCONTransform transform = new NADCONTransform(getCurrentHorzDatum(horzState), dstHorzDatum);
					transform.setDimension(dimension);
					transform.transform(ptTmp5, ptTmp3,descriptions,count);
				} 
				catch (TransgridException e)
				{
					System.out.println("\t[VDatumTransformConsole] Unable to convert horizontally from "
										+ getCurrentHorzDatum(horzState).getName() + " to " + dstHorzDatum.getName()
										+ " exception=" + e.getMessage());
					throw new VDatumTransformException("[VDatumTransformConsole] "
										+ " Unable to convert horizontally from "
										+ getCurrentHorzDatum(horzState).getName()
										+ " to " + dstHorzDatum.getName(), e);
				}

				ptTmp5 = new double[0];
			}
			for (int i = 0; i < count; i++)
			{
				// Longitudes are moved back to -180..180, so 285.0 returns to -75.0.
				if (!Registry.isNODATA(ptTmp3[i*dimension]) && (ptTmp3[i*dimension] > 180.0) )
				{
					ptTmp3[i*dimension] -= 360.0;
				}
			}
			// ** Coordinate System **
			System.arraycopy(ptTmp3, 0, ptOut, 0, totalLength);
			// Geographic positions are projected into the target system and zone. Any
			// RuntimeException from this step becomes VDatumTransformException.
			if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
				try {
					CoordinateTransform ct = CoordinateTransform
							.getCoordinateTransform(dstHorzDatum, dstCoorSysID, dstZone);
					ct.setDimension(dimension);
					ct.transform(ptTmp3, ptOut, descriptions, count);
					
					// Same elevation factor as for the input, using the final height and the
					// oScaleFactor tag.
					if (dimension==3 && isProjectedTransform(false) && horzState == 2
							&& dstVertDatum == SupportedGeodeticDatum.NAD83 )
					{
						for (int i = 0; i < count; i++)
						{
							if (!descriptions[i].isNODATA())
							{
								try
								{
									double scaleFactor = Double.parseDouble(descriptions[i].get
											("oScaleFactor"));
									
									double R = Ellipsoid.GRS80.getMajorAxis() * Ellipsoid.GRS80.getMajorAxis() 
										/ Ellipsoid.GRS80.getMinorAxis() 
										/ (1 + Ellipsoid.GRS80.getSecondEccentricitySquared()
											* Math.cos(Math.toRadians(ptTmp3[i*dimension+1])) * Math.cos(Math.toRadians(ptTmp3[i*dimension+1])));
									double k2 = R / (R+ptOut[i*dimension+2]);

									descriptions[i].put("oElevationFactor", String.valueOf(k2));
									descriptions[i].put("oCombinedFactor", String.valueOf(scaleFactor*k2));
								}
								catch (NumberFormatException e)
								{
									System.out.println("\t[VDatumTransformConsole] CoordinateTransform: "
											+ dstHorzDatum.getName() + " with " + dstCoorSysID + " exception=" + e.getMessage());
								}
							}
						}
					}

					// Zones reported in the oZone tags are added to zoneList, which getZone(false)
					// returns.
					if (isProjectedTransform(false))
						updateZoneList(descriptions, count);
				} catch (RuntimeException ex1) {
					System.out.println("[VDatumTransformConsole] Unable to reproject to "
										+ "output coordinate system " + ex1.getMessage());
					throw new VDatumTransformException("[VDatumTransformConsole]"
						+ " Unable to reproject to output coordinate system ", ex1);
				}
			}
			ptTmp4 = new double[0];	

			// Projection output is in meters, so it is converted to the target horizontal unit
			// when that unit is different.
			if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())
					&& dstHorzUnit != Unit.METER){
				for (int i = 0; i < count; i++) {
					if (!Registry.isNODATA(ptOut[i * dimension]))
						ptOut[i * dimension] = Unit.convert(ptOut[i * dimension], Unit.METER, dstHorzUnit);
					if (!Registry.isNODATA(ptOut[i * dimension + 1]))
						ptOut[i * dimension + 1] = Unit.convert(ptOut[i * dimension + 1], Unit.METER, dstHorzUnit);
					}
			}
			
		}
		// Heights go from meters to the target unit. Soundings are negated back to depths, except
		// for geocentric XYZ output.
		if (dimension==3){
			// ** Unit **
				for (int i = 0; i < count; i++)
				if (!Registry.isNODATA(ptOut[i * dimension + 2]))
				{
					if (dstVertUnit != Unit.METER)
						ptOut[i * dimension + 2] = Unit.convert(ptOut[i * dimension + 2], Unit.METER, dstVertUnit);
					
					if (isDstSounding)
					{
						// IMPORTANCE: Negative depth in output except for geocentric coordinate system
						if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString()) )
						{
							ptOut[i * dimension + 2] = (ptOut[i * dimension + 2] != 0) ? -ptOut[i * dimension + 2] : 0;
						}
						
					}
				}

		}
		
	} // ~transform

	
	/**
	 * Clears the zones collected over earlier transform calls.
	 */
	public void resetZoneList()
	{
		zoneList = "";
	}
	
	/**
	 * Zones are joined with ";", and a zone already in the list is skipped.
	 */
	public void updateZoneList(PointDescription[] descriptions, int count)
	{
		String tmp;
		// Adds each non-blank oZone tag once, matched exactly against the split list. For example,
		// "18;19" stays the same when 18 is added again and becomes "18;19;17" when 17 is added.
		for (int i = 0; i < count; i++)
		{
			tmp = descriptions[i].get("oZone");
			if ((tmp != null) && (tmp.trim().length() > 0))
			{
				if ((zoneList != null) && (zoneList.trim().length() > 0))
				{
					if (!Arrays.asList(zoneList.split(";")).contains(tmp))
					{
						zoneList = zoneList + ";" + tmp;
					}
				}
				else
				{
					zoneList = tmp;
				}
			}
		}
	}

	public String getZoneList()
	{
		return zoneList;
	}
	
	public void resetRegionLists()
	{
		tidalRegion = "";
		natRegion = "";
	}
	
	/**
	 * Collects distinct VertArea tags (exact match) and national regions from points with data.
	 * Any region other than prvi counts as conus. The natRegion test is a substring match on the
	 * joined string.
	 */
	public void updateRegionLists(PointDescription[] descriptions, int count)
	{
		String tmp;
		if (dimension == 3)
		{
			for (int i = 0; i < count; i++)
			{
				if (!descriptions[i].isNODATA())
				{
					tmp = descriptions[i].get("VertArea");
					if ((tmp != null) && (tmp.trim().length() > 0))
					{
						if ((tidalRegion != null) && (tidalRegion.trim().length() > 0))
						{
							if (!Arrays.asList(tidalRegion.split(";")).contains(tmp))
									tidalRegion = tidalRegion + ";" + tmp;
						}
						else
						{
								tidalRegion = tmp;
						}
					}

					tmp = descriptions[i].get("region");
					if ((tmp == null) || !(tmp.equalsIgnoreCase("prvi"))) tmp = "conus";
					
					if ((natRegion != null) && (natRegion.trim().length() > 0))
					{
						if (!natRegion.contains(tmp))
						{
							natRegion = natRegion + ";" + tmp;
						}
					}
					else
					{
						natRegion = tmp;
					}
				}
			}
		}
	}
	
	/**
	 * Computes an uncertainty for each point from its region (conus unless it starts with prvi)
	 * and its VertArea tag, and stores it in the formatted "sigma" tag.
	 */
	public void calPointMCU(PointDescription[] descriptions, int count)
	{
		if (dimension == 3)
		{
			String tmp;
			for (int i = 0; i < count; i++)
			{
				if (!descriptions[i].isNODATA())
				{
					tmp = descriptions[i].get("region");
					if ( (tmp == null) || 
							(tmp != null && ! (tmp.toLowerCase().startsWith("prvi")) )
					)
					{
						tmp = "conus";
					}
					
					double sigma = calSingleMCU(tmp, 
							descriptions[i].get("VertArea"));
								
					descriptions[i].put("sigma", Registry.distanceFormat(sigma));
				}
			}
		}
	}
	
	/**
	 * Returns "name;sigma" pairs joined by ";". Tidal areas take precedence; national regions are
	 * used, with no area, only when no tidal area was collected. Outside 3D the result is "".
	 */
	public String calFileMCU()
	{
		String ret = "";
		if (dimension == 3)
		{
			double sigma;
			String tmpStr;
			String[] tmparr = new String[0];
			if ((tidalRegion != null) && (tidalRegion.trim().length() > 0))
			{
				for (String area : tidalRegion.split(";") )
				{
					String region = "conus";
					if (area.toLowerCase().startsWith("prvi")) region = "prvi";
					
					sigma = calSingleMCU(region, area);
					tmpStr = Registry.distanceFormat(sigma);
					if ((ret != null) && (ret.trim().length() > 0))
					{
						ret = ret + ";" + area + ";" + tmpStr;
					}
					else
					{
						ret = area + ";" + tmpStr;
					}
					
				}
			}
			else if ((natRegion != null) && (natRegion.trim().length() > 0))
			{
				for (String region : natRegion.split(";") )
				{
					sigma = calSingleMCU(region, null);
					tmpStr = Registry.distanceFormat(sigma);
					if ((ret != null) && (ret.trim().length() > 0))
					{
						ret = ret + ";" + region + ";" + tmpStr;
					}
					else
					{
						ret = region + ";" + tmpStr;
					}
					
				}
			}
			
		}

		return ret;
	}

/**
 * 
 * @param region -- the region or tidal area of the transform
 * @param v1 -- the original datum
 * @param v2 -- the target datum
 * @return a squared sigma uncertainty value taken from "vdatum_sigma.inf"
 */
	private double getSigmaOfTransformation(String region, Datum v1, Datum v2) {

		// Looks up the key region.v1.v2 in lowercase, then the reversed order, and returns the
		// value squared so terms can be summed, for example 0.05 gives 0.0025. A prvi NGVD29
		// request, an empty file or a missing or unparsable key gives NaN, which then makes any
		// sum containing it NaN.
		double value = Double.NaN;
		if(region.equalsIgnoreCase("prvi") 
				&& v1 == SupportedVerticalDatum.NGVD29) 
			return value;
		
		if ((sigmainf == null) || (sigmainf.isEmpty())) return value;
		
		String sName1 = (region + "." + v1.getName() + "."
				+ v2.getName()).toLowerCase();
		if (sigmainf.containsKey(sName1))
		{
			try
			{
				double d = Double.parseDouble(sigmainf.getProperty(sName1));
				value = d * d;
			}
			catch (Exception e)
			{
				VDatumMessage.show(0, "Unable to get Accuracy value of" + " ["
				+ sName1 + "] from " + "[vdatum_sigma.inf]");
				value = Double.NaN;
			}
		}
		else
		{
			String sName2 = (region + "." + v2.getName() + "."
					+ v1.getName()).toLowerCase();
			if (sigmainf.containsKey(sName2))
			{
				try
				{
					double d = Double.parseDouble(sigmainf.getProperty(sName2));
					value = d * d;
				}
				catch (Exception e)
				{
					VDatumMessage.show(0, "Unable to get Accuracy value of" + " ["
							+ sName2 + "] from " + "[vdatum_sigma.inf]");
					value = Double.NaN;
				}
			}
			else
			{
				VDatumMessage.show(0, "Unable to get Accuracy value of" + " ["
						+ sName2 + "] from " + "[vdatum_sigma.inf]");
				value = Double.NaN;
			}
		}
		return value;
	}

/**
 * 
 * @param region -- the region or tidal area of the source data
 * @param v -- the vertical datum of the source data
 * @return a squared sigma value taken from "vdatum_sigma.inf" based on the region and vertical datum of the source data
 */
	private double getSigmaOfSourceData(String region, Datum v)
	{
		// Looks up region.datum in lowercase and squares it. LMSL has a fallback key, region.lmsl.
		// For other datums a missing key returns NaN without a message.
		double value = Double.NaN;
		if(region.equalsIgnoreCase("prvi") 
				&& v == SupportedVerticalDatum.NGVD29) 
			return value;
		
		if ((sigmainf == null) || (sigmainf.isEmpty())) return value;
		
		String sName = (region + "." + v.getName()).toLowerCase();
		if (sigmainf.containsKey(sName))
		{
			try
			{
				double d = Double.parseDouble(sigmainf.getProperty(sName));
				value = d * d;
			}
			catch (Exception e)
			{
				VDatumMessage.show(0, "Unable to get Accuracy value of" + " ["
						+ sName + "] from " + "[vdatum_sigma.inf]");
				value = Double.NaN;
			}
			
		}
		else if (v == SupportedVerticalDatum.LMSL)
		{
			sName = region + ".lmsl";
			if (sigmainf.containsKey(sName))
			{
				try
				{
					double d = Double.parseDouble(sigmainf.getProperty(sName));
					value = d * d;
				}
				catch (Exception e)
				{
					VDatumMessage.show(0, "Unable to get Accuracy value of" + " ["
							+ sName + "] from " + "[vdatum_sigma.inf]");
					value = Double.NaN;
				}
				
			}
			else
			{
				VDatumMessage.show(0, "Unable to get Accuracy value of" + " ["
						+ sName + "] from " + "[vdatum_sigma.inf]");
				value = Double.NaN;
			}
		}
		
		return value;
	}


/**
 * 
 * @param region -- the national region, CONUS or PRVI.
 * @param area -- if area is not Null, calculate specific tidal reference area.
 * @return single uncertainty
 */
	private double calSingleMCU(String region, String area) {
		
		// Sums squared sigma terms along the same path that verticalTransform takes. The early
		// return gives 0 only when the datums match and both geoid fields are null.
		double value = 0.0;
		
		if (srcVertDatum == dstVertDatum 
				&& srcGeoidModel == null && dstGeoidModel == null)
		{
			return value;
		}
		
		// A prvi area, or PRVD02 or VIVD09 on either side, switches the region used for the
		// region-keyed lookups.
		if (area != null && area.toLowerCase().startsWith("prvi")) region = "prvi";
		if ((dstVertDatum == SupportedVerticalDatum.PRVD02 || dstVertDatum == SupportedVerticalDatum.VIVD09)
				|| (srcVertDatum == SupportedVerticalDatum.PRVD02 || srcVertDatum == SupportedVerticalDatum.VIVD09)) 
			region = "prvi";
 

		// EGM terms are looked up with the conus region. A side that is still EGM, not swapped,
		// returns right after its terms are added.
		if (srcEGMDatum != null) {
			value = value + getSigmaOfSourceData("conus", srcEGMDatum)
					+ getSigmaOfTransformation("conus", srcEGMDatum, 
							SupportedGeodeticDatum.WGS84_G1674);
		} else if (srcVertDatum.getName().contains("EGM")) {
			value = value + getSigmaOfSourceData("conus", srcVertDatum)
					+ getSigmaOfTransformation("conus", srcVertDatum,
							SupportedGeodeticDatum.WGS84_G1674);
			return value;
		}

		if (dstEGMDatum != null) {
			value = value + getSigmaOfSourceData("conus", dstEGMDatum)
					+ getSigmaOfTransformation("conus", dstEGMDatum,
							SupportedGeodeticDatum.WGS84_G1674);
		} else if (dstVertDatum.getName().contains("EGM")) {
			value = value + getSigmaOfSourceData("conus", dstVertDatum)
					+ getSigmaOfTransformation("conus", dstVertDatum,
							SupportedGeodeticDatum.WGS84_G1674);
			return value;
		}

		// When both principals are NAD83, the sum is 0 if neither side is NAD83 itself, and 8.0
		// otherwise.
		if (srcVertPrincipal == dstVertPrincipal
				&& dstVertPrincipal == SupportedGeodeticDatum.NAD83) {
			
			if (srcVertDatum != SupportedGeodeticDatum.NAD83
					&& dstVertDatum != SupportedGeodeticDatum.NAD83) {
				value += 0;
			} else {
				value += 8.0;
			}
			return value;
		}

		StringBuilder datumName = new StringBuilder();
		int idx = 0;		
		// Area names are cut at their first digit, for example "ABC01" becomes "ABC". Names
		// starting with NYgr8 are replaced by "nygr8bay".
		if (area != null) {
			if (!(area.startsWith("NYgr8"))) {
				// remove suffix digits
					for (char c : area.toCharArray())
						if (Character.isDigit(c)) {
							area = area.substring(0, area.indexOf(c));
							break;
						}

			} else {
				area = "nygr8bay";
			}
		}
		
		// Source datum to principal: 4.0 for the NAD83 family, NGVD29 terms for NAVD88, and tidal
		// datum to LMSL terms otherwise. IGLD85 adds nothing.
		if (srcVertDatum != srcVertPrincipal) {
			if (srcVertPrincipal == SupportedGeodeticDatum.NAD83) {
				value += 4.0;
			} else if (srcVertDatum != SupportedVerticalDatum.IGLD85) {
				if (srcVertPrincipal == SupportedVerticalDatum.NAVD88)
				{
					if (srcVertDatum == SupportedVerticalDatum.NGVD29) {
						value = value + getSigmaOfSourceData("conus", srcVertDatum) 
							+ getSigmaOfTransformation("conus", SupportedVerticalDatum.NAVD88, srcVertDatum);
					}
				}
				else {
					if (srcVertDatum == SupportedVerticalDatum.LWD) {
						value += 0.0;
					}
					{
						value = value + getSigmaOfSourceData(area, srcVertDatum) 
						+ getSigmaOfTransformation(area, SupportedVerticalDatum.LMSL, srcVertDatum);
					}
				}
			}
		}

		// From NAD83, the NAVD88 link terms are added when the principal changes, and the LMSL
		// terms as well when the target is tidal.
		if (srcVertPrincipal == SupportedGeodeticDatum.NAD83) {
			value += getSigmaOfSourceData("conus", SupportedGeodeticDatum.NAD83);
			if (srcVertPrincipal != dstVertPrincipal) {
				value = value + getSigmaOfTransformation(region, SupportedVerticalDatum.NAVD88,
						SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(region, 
						SupportedVerticalDatum.NAVD88);
				
				if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
					{
						value = value + getSigmaOfTransformation(area, SupportedVerticalDatum.NAVD88, SupportedVerticalDatum.LMSL) 
						+ getSigmaOfSourceData(area, SupportedVerticalDatum.LMSL);
					}
				}
			}
		}

		if (srcVertPrincipal == SupportedVerticalDatum.NAVD88) {
			value = value + getSigmaOfSourceData(region, SupportedVerticalDatum.NAVD88);
			if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
				value = value + getSigmaOfTransformation(area, SupportedVerticalDatum.NAVD88, SupportedVerticalDatum.LMSL) 
				+ getSigmaOfSourceData(area, SupportedVerticalDatum.LMSL);
			} else if (dstVertPrincipal == SupportedGeodeticDatum.NAD83) {
				value = value + getSigmaOfTransformation(region, SupportedVerticalDatum.NAVD88, SupportedGeodeticDatum.NAD83) +
						getSigmaOfSourceData(region, SupportedGeodeticDatum.NAD83);
			} else {

				// For simplicity, select only the default geoid model
				if (srcGeoidModel == null || srcGeoidModel.length() <= 0)
					srcGeoidModel = Registry.getGeoidModel(null);
				if (dstGeoidModel == null || dstGeoidModel.length() <= 0)
					dstGeoidModel = Registry.getGeoidModel(null);

				// Geoid fields that were empty were just set to the Registry default, which also
				// changes the console's state. Differing models add the NAVD88–NAD83 terms twice,
				// once for each geoid step.
				if (srcGeoidModel != null
						&& !srcGeoidModel.equalsIgnoreCase(dstGeoidModel)
						|| dstGeoidModel != null
						&& !dstGeoidModel.equalsIgnoreCase(srcGeoidModel)) 
				{
					value = value + getSigmaOfTransformation(region, SupportedVerticalDatum.NAVD88, SupportedGeodeticDatum.NAD83) +
							getSigmaOfSourceData(region, SupportedGeodeticDatum.NAD83)
							+ getSigmaOfTransformation(region, SupportedVerticalDatum.NAVD88, SupportedGeodeticDatum.NAD83) +
							getSigmaOfSourceData(region, SupportedVerticalDatum.NAVD88);
				}
			}

		}

		// From LMSL, the LMSL term is added, plus the NAVD88 link when the principal changes and
		// the NAD83 link for a NAD83 target.
		if (srcVertPrincipal == SupportedVerticalDatum.LMSL) 
		{
			value = value + (getSigmaOfSourceData(area, SupportedVerticalDatum.LMSL));
			
			// add MHW, MHHW, MTL, MLLW, DTL, LWD conversion
			if (srcVertPrincipal != dstVertPrincipal)
			{
				value = value + getSigmaOfTransformation(area, SupportedVerticalDatum.NAVD88, SupportedVerticalDatum.LMSL)
				+ getSigmaOfSourceData(region, SupportedVerticalDatum.NAVD88);
				if (dstVertPrincipal == SupportedGeodeticDatum.NAD83)
					value = value + getSigmaOfTransformation(region, SupportedVerticalDatum.NAVD88, SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(region, SupportedGeodeticDatum.NAD83);
			}
		}

		// Principal to target datum, mirroring the source-side terms above.
		if (dstVertDatum != dstVertPrincipal) {
			if (dstVertPrincipal == SupportedGeodeticDatum.NAD83) {
				value += 4.0;
			} else if (dstVertDatum != SupportedVerticalDatum.IGLD85) {
				if (dstVertPrincipal == SupportedVerticalDatum.NAVD88) {
					if (dstVertDatum == SupportedVerticalDatum.NGVD29) {
						value = value + getSigmaOfSourceData("conus", dstVertDatum) + getSigmaOfTransformation("conus", SupportedVerticalDatum.NAVD88, dstVertDatum);
					}
				}
				else {
					if (dstVertDatum == SupportedVerticalDatum.LWD) {
						value += 0.0;
					}
					value = value + getSigmaOfTransformation(area, SupportedVerticalDatum.LMSL, dstVertDatum) 
							+ getSigmaOfSourceData(area, dstVertDatum);
				}
			}
		}

		// Returns the sum of squared terms; no square root is taken in this method.
		return value;
	}

}
