package gov.priretec.vdatum.geometry;

import gov.priretec.vdatum.DatumIdentifierNADCON5;
import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;

/**
 * <code>SimpleGeoStringNADCON5</code> provides for the specification of
 * horizontal datum, horizontal coordinate system, horizontal
 * unit, vertical datum, vertical unit, height or depth, and geoid
 * model information in the form of a single string.
 *
 */
public class SimpleGeoStringNADCON5
{
	private static final long serialVersionUID = 1335108029174639731L;
	
	// Default simple geospatial reference strings
	
    public static final String DEFAULT_SGS    = "horz:nad83:geo:deg:0 vert:navd88:m:height";
    public static final String DEFAULT_ISGS   = "ihorz:nad83:geo:deg:0 ivert:navd88:m:height";
    public static final String DEFAULT_OSGS   = "ohorz:nad83:geo:deg:0 overt:navd88:m:height";

	/**
	 * Standard key for specifying input horizontal space.
	 */
	public static final String IHORZ_KEY   = "ihorz";
	/**
	 * Standard key for specifying output horizontal space.
	 */
	public static final String OHORZ_KEY   = "ohorz";
	/**
	 * Standard key for specifying input vertical space.
	 */
	public static final String IVERT_KEY   = "ivert";
	/**
	 * Standard key for specifying output vertical space.
	 */
	public static final String OVERT_KEY   = "overt";
	/**
	 * Standard key for specifying horizontal space.
	 */
	public static final String HORZ_KEY   = "horz";
	/**
	 * Standard key specifying vertical space.
	 */
	public static final String VERT_KEY   = "vert";
	/**
	 * Standard key for specifying heights.
	 */
	public static final String HEIGHT_KEY   = "height";
	/**
	 * Standard key for specifying soundings (depths).
	 */
	public static final String SOUNDING_KEY = "sounding";
	
	public static final String EPOCH_KEY = "epoch";
	
	public static final String FILE_KEY = "-file";
	
	public static final String REGION_KEY = "region";

	/**
	 * NULL marks absent input. NOSTATUS selects the plain "horz"/"vert" keys in toString(), and
	 * ISSOURCE and ISTARGET select the "i" and "o" prefixes.
	 */
	private static final int NULL     = -1;
	private static final int NOSTATUS = 0;
	private static final int ISSOURCE = 1;
	private static final int ISTARGET = 2;
	private int status;

	private Datum horzDatum;
	private Datum vertDatum;
	private Unit horzUnit;
	private Unit vertUnit;
	private String coorSys;
	private String geoid;
	private String zone;
	private boolean isSounding;
	private boolean hasHorz;
	private boolean hasVert;
	private boolean isHorzDstFromSrc;
	private boolean isVertDstFromSrc;
	private boolean isHTDP;
	private int dimension;
	
	private double inEpoch = 0.0;
	private double outEpoch = 0.0;

	private String fileType;
	
	/**
	 * Used by the datum lookups during parsing, so it must be set before extract() runs.
	 */
	private int vdRegion;

	private void init() {
		horzDatum = SupportedGeodeticDatum.NAD83;
		vertDatum = SupportedVerticalDatum.NAVD88;
		horzUnit = Unit.DEGREE;
		vertUnit = Unit.METER;
		coorSys = Key.GEO.toString();
		zone    = "0";
		isSounding = false;
		geoid = null;
		hasHorz = false;
		hasVert = false;
		isHTDP = false;
		isHorzDstFromSrc = false;
		isVertDstFromSrc = false;
		dimension = 3;
		inEpoch = 0.0;
		outEpoch = 0.0;
		fileType = null;
	}

	/**
	 * Default constructor.
	 */
	public SimpleGeoStringNADCON5() {
		status = NULL;
	}

	/**
	 * Constructs a new instance of <code>SimpleGeoStringNADCON5</code> and
	 * initializes the horizontal and vertical space metadata
	 * given a simple geospatial reference string.
	 */
	public SimpleGeoStringNADCON5(final String geoString) {
		// Input is trimmed before parsing, so surrounding spaces do not create empty pairs.
		if (geoString == null || geoString.trim().length() <= 0)
			status = NULL;
		else
			extract(geoString.trim());
	}

	public SimpleGeoStringNADCON5(boolean isSource, final String geoString)
	{
		// Null or blank input leaves status NULL and dimension 0, so every dimension-gated getter
		// returns null.
		if (geoString == null || geoString.trim().length() <= 0)
			status = NULL;
		else {
			// The region number follows the last ':' of the string
			setVdRegion(Integer.valueOf(geoString.substring(geoString.lastIndexOf(':') + 1).trim()));
			extract(isSource, geoString.trim());
		}
	}
	
	/**
	 * Assigns the horizontal and vertical space metadata
	 * given a simple geospatial reference string.
	 *
	 * @param geoString A simple geospatial reference string.
	 */
	private void extract(final String geoString)
		throws IllegalArgumentException
	{
		init();
		if (geoString == null || geoString.equalsIgnoreCase(DEFAULT_SGS)
			|| geoString.equalsIgnoreCase(DEFAULT_ISGS)
			|| geoString.equalsIgnoreCase(DEFAULT_OSGS))
			return;
		// dimension is reset to 0 so that only parsed horz or vert pairs can raise it. The default
		// strings returned above keep dimension 3.
		dimension = 0;
		final String[] keyValPairs = geoString.split(" ");
		for (String keyValPair : keyValPairs) {
			// The substring skips the key and its ':' separator, so "horz:nad83:geo:deg:0" becomes
			// "nad83:geo:deg:0". "ihorz" and "ohorz" pairs do not start with "horz", so this
			// constructor ignores them.
			if (keyValPair.startsWith(HORZ_KEY))
				getHORZinfo(keyValPair.substring(keyValPair.indexOf(HORZ_KEY)
					+ HORZ_KEY.length() + 1));
			if (keyValPair.startsWith(VERT_KEY))
				getVERTinfo(keyValPair.substring(keyValPair.indexOf(VERT_KEY)
					+ VERT_KEY.length() + 1));
			
			if (keyValPair.startsWith(EPOCH_KEY)) {
			  // HTDP is flagged whenever an epoch pair appears, even "null:null".
			  isHTDP = true;
			  getEPOCHinfo(keyValPair.substring(keyValPair.indexOf(EPOCH_KEY)
					+ EPOCH_KEY.length() + 1));
			}
			
			if (keyValPair.startsWith(FILE_KEY))
				getFileInfo(keyValPair.substring(keyValPair.indexOf(FILE_KEY)
					+ FILE_KEY.length() + 1));
		}
		// A vertical pair alone still yields dimension 3, with the horizontal part taken from the
		// init() defaults (NAD83, geo, degree). With neither pair, dimension stays 0 and the
		// getters return null.
		if (hasHorz) {
			dimension = 2;
			if (hasVert)
				dimension = 3;
		} else if (hasVert)
			dimension = 3;
		// The coordinate-system checks run only here because getCoordinateSystem() returns null
		// below two dimensions.
		if (dimension >= 2)
		{
			// A geocentric (XYZ) system needs a full 3D point, so it throws on a 2D definition, on
			// differing horizontal and vertical datums or units, or on soundings.
			if (isGeocentricCS() && (dimension == 2 || !horzDatum.equals(vertDatum) || !horzUnit.equals(vertUnit) || isSounding))
				throw new IllegalArgumentException("Invalid Geocentric Coordinate System definition [" + geoString + "]");
			status = NOSTATUS;
		}
	}

	/**
	 * Assigns the horizontal space metadata for the input data or
	 * the horizontal and vertical space metadata for the output data
	 * given a simple geospatial reference string.
	 *
	 * @param isSource   Is the <code>geoString</code> source or target.
	 * @param geoString A simple geospatial reference string.
	 */
	private void extract(boolean isSource, final String geoString)
		throws IllegalArgumentException
	{
		init();
		dimension = 0;
		final String[] keyValPairs = geoString.split(" ");
		for (String keyValPair : keyValPairs) {
			if (isSource) {
				if (keyValPair.startsWith(IHORZ_KEY))
					getHORZinfo(keyValPair.substring(keyValPair.indexOf(IHORZ_KEY)
						+ IHORZ_KEY.length() + 1));
				if (keyValPair.startsWith(IVERT_KEY))
					getVERTinfo(keyValPair.substring(keyValPair.indexOf(IVERT_KEY)
						+ IVERT_KEY.length() + 1));
			} else {
				if (keyValPair.startsWith(OHORZ_KEY)) {
					String horz = keyValPair.substring(keyValPair.indexOf(OHORZ_KEY)
						+ OHORZ_KEY.length() + 1);
					// "ohorz:ihorz" means the target horizontal space copies the source. No datum
					// is parsed, and toString() writes "ihorz" back instead of a datum.
					if (horz.equalsIgnoreCase(IHORZ_KEY)) {
						isHorzDstFromSrc = true;
						hasHorz = true;
					}
					else
						getHORZinfo(horz);
				}
				if (keyValPair.startsWith(OVERT_KEY)) {
					final String vert = keyValPair.substring(keyValPair.indexOf(OVERT_KEY)
						+ OVERT_KEY.length() + 1);
					// "overt:ivert" works the same way for the vertical space.
					if (vert.equalsIgnoreCase(IVERT_KEY)) {
						isVertDstFromSrc = true;
						hasVert = true;
					}
					else
						getVERTinfo(vert);
				}
			}
			
			if (keyValPair.startsWith(EPOCH_KEY)) {
				isHTDP = true;
				getEPOCHinfo(keyValPair.substring(keyValPair.indexOf(EPOCH_KEY)
					+ EPOCH_KEY.length() + 1));
			}	
			
			if (keyValPair.startsWith(FILE_KEY))
				getFileInfo(keyValPair.substring(keyValPair.indexOf(FILE_KEY)
					+ FILE_KEY.length() + 1));
		}
		if (hasHorz) {
			dimension = 2;
			if (hasVert)
				dimension = 3;
		} else if (hasVert)
			dimension = 3;
		if (dimension >= 2)
		{
			// The geocentric check is skipped when either side is copied from the source with
			// "ihorz" or "ivert", because the copied side keeps the init() defaults rather than
			// the real source values.
			if (!(isHorzDstFromSrc || isVertDstFromSrc) && isGeocentricCS() && (dimension == 2 || !horzDatum.equals(vertDatum) || !horzUnit.equals(vertUnit) || isSounding))
				throw new IllegalArgumentException("Invalid Geocentric Coordinate System definition [" + geoString + "]");
			if (isSource)
				status = ISSOURCE;
			else
				status = ISTARGET;
		}
	}

	/**
	 * Assigns the horizontal space metadata given a simple
	 * geospatial reference string.
	 *
	 * @param keyValPair A simple geospatial reference string key-value pair.
	 */
	private void getHORZinfo(String keyValPair) {
		final String[] keyVals = keyValPair.split(":");
		horzDatum = DatumIdentifierNADCON5.getHorizontalDatum(keyVals[0], vdRegion);
		if (keyVals.length > 1) {
			coorSys = getCoordinateSystem(keyVals[1].trim());
			// For geo systems the unit and zone fields are not read, so horzUnit stays the default
			// degree.
			if (keyVals.length > 2
				&& !coorSys.equalsIgnoreCase(Key.GEO.toString())) {
				horzUnit = Unit.getUnit(keyVals[2], false);
				if (coorSys.equalsIgnoreCase(Key.SPC.toString())
					|| coorSys.equalsIgnoreCase(Key.UTM.toString()))
				{
					if (keyVals.length > 3) {
						zone = keyVals[3].trim();
						try {
							int zoneNo = Integer.parseInt(zone);
							// Accepted zones are -60..60 and 101..5400. For example, 5001 passes
							// and 75 throws. Non-numeric zones also throw.
							if (zoneNo < -60 || (zoneNo > 60 && zoneNo < 101)
								|| zoneNo > 5400)
								throw new IllegalArgumentException("Invalid zone [" + zone + "]");
						} catch (NumberFormatException e) {
							throw new IllegalArgumentException("Invalid zone [" + zone + "]");
						}
					}
					else
						zone = "0";
				}
			}
		}
		hasHorz = true;
	}

	/**
	 * Assigns the vertical space metadata given a simple
	 * geospatial reference string.
	 *
	 * @param keyValPair A simple geospatial reference string key-value pair.
	 */
	private void getVERTinfo(final String keyValPair) {
		final String[] keyVals = keyValPair.split(":");
		vertDatum = DatumIdentifierNADCON5.getVerticalDatum(keyVals[0].trim(), vdRegion);
		if (keyVals.length > 1)
			vertUnit = Unit.getUnit(keyVals[1], true);
		// Any third field other than "sounding", compared case-insensitively, counts as a height.
		if (keyVals.length > 2)
			isSounding = keyVals[2].trim()
				.equalsIgnoreCase(SimpleGeoStringNADCON5.SOUNDING_KEY);
		if (keyVals.length > 3)
			geoid = Registry.getGeoidModel(keyVals[3].trim());
		hasVert = true;
	}
	
	private void getEPOCHinfo(final String keyValPair) {
		// "null:null" resets both epochs to 0.0. A single value leaves them unchanged, and a
		// non-numeric value throws NumberFormatException.
		if (!keyValPair.equals("null:null")) {
			final String[] keyVals = keyValPair.split(":");
			if (keyVals.length > 1) {
				inEpoch = Double.valueOf(keyVals[0]);
				outEpoch = Double.valueOf(keyVals[1]);
			}
		} else {
			inEpoch = 0.0;
			outEpoch = 0.0;
		}
	}
	
	private void getFileInfo(final String keyValPair) {
		if (!keyValPair.equals(null)) {
			final String[] keyVals = keyValPair.split(":");
			if (keyVals.length > 0) {
				// Only the first ':'-separated field of the "-file" value is kept.
				fileType = keyVals[0];
			}
		}		
	}

	/**
	 * Constructs an instance with the given horizontal space metadata.
	 */
	public SimpleGeoStringNADCON5(final Datum horzDatum, final String coorSys,
		final Unit horzUnit, final String zone)
	{
		// These constructors skip init(), so fields not passed in keep Java defaults (null, false,
		// 0.0). Dimension is fixed at 2.
		this.status = NOSTATUS;
		this.horzDatum = horzDatum;
		this.coorSys = getCoordinateSystem(coorSys);
		this.horzUnit = horzUnit;
		this.zone = zone;
		dimension = 2;
	}

	/**
	 * Constructs a source or target instance with the given horizontal
	 * space metadata.
	 */
	public SimpleGeoStringNADCON5(final boolean isSource,
		final Datum horzDatum, final String coorSys,
		final Unit horzUnit, final String zone)
	{
		this.status = (isSource) ? ISSOURCE : ISTARGET;
		this.horzDatum = horzDatum;
		this.coorSys = getCoordinateSystem(coorSys);
		this.horzUnit = horzUnit;
		this.zone = zone;
		dimension = 2;
	}

	/**
	 * Constructs an instance with the given horizontal and vertical
	 * space metadata.
	 */
	public SimpleGeoStringNADCON5(final Datum horzDatum, final String coorSys,
		final Unit horzUnit, final String zone, final Datum vertDatum,
		final Unit vertUnit, final boolean isSounding, final String geoid)
	{
		this.horzDatum = horzDatum;
		this.coorSys = getCoordinateSystem(coorSys);
		this.horzUnit = horzUnit;
		this.zone = zone;
		this.vertDatum = vertDatum;
		this.vertUnit = vertUnit;
		this.isSounding = isSounding;
		this.geoid = geoid;
		status = NOSTATUS;
		dimension = 3;
		// A null vertical datum reduces the object to 2D, which hides the vertical getters.
		if (this.vertDatum == null)
			dimension = 2;
	}

	/**
	 * Constructs a source or target instance with the given horizontal
	 * and vertical space metadata.
	 */
	public SimpleGeoStringNADCON5(final boolean isSource,
		final Datum horzDatum, final String coorSys,
		final Unit horzUnit, final String zone, final Datum vertDatum,
		final Unit vertUnit, final boolean isSounding, final String geoid)
	{
		this.horzDatum = horzDatum;
		this.coorSys = getCoordinateSystem(coorSys);
		this.horzUnit = horzUnit;
		this.zone = zone;
		this.vertDatum = vertDatum;
		this.vertUnit = vertUnit;
		this.isSounding = isSounding;
		this.geoid = geoid;
		status = (isSource) ? ISSOURCE : ISTARGET;
		dimension = 3;
		if (this.vertDatum == null)
			dimension = 2;
	}

	/**
	 * Gets the horizontal datum assigned to this object.
	 */
	public Datum getHorizontalDatum() {
		// Getters are gated on dimension, so the horizontal fields need at least 2 and the
		// vertical fields need exactly 3.
		if (dimension >= 2)
			return horzDatum;
		return null;
	}

	/**
	 * Sets the horizontal datum assigned to this object.
	 */
	public void setHorizontalDatum(final Datum horzDatum) {
		this.horzDatum = horzDatum;
	}

	/**
	 * Gets the vertical datum assigned to this object.
	 */
	public Datum getVerticalDatum() {
		if (dimension == 3)
			return vertDatum;
		return null;
	}

	/**
	 * Sets the vertical datum assigned to this object.
	 */
	public void setVerticalDatum(final Datum vertDatum) {
		this.vertDatum = vertDatum;
	}

	/**
	 * Gets the horizontal unit assigned to this object.
	 */
	public Unit getHorizontalUnit() {
		if (dimension >= 2)
			return horzUnit;
		return null;
	}

	/**
	 * Sets the horizontal unit assigned to this object.
	 */
	public void setHorizontalUnit(final Unit horzUnit) {
		this.horzUnit = horzUnit;
	}

	/**
	 * Gets the vertical unit assigned to this object.
	 */
	public Unit getVerticalUnit() {
		if (dimension == 3)
			return vertUnit;
		return null;
	}

	/**
	 * Sets the vertical unit assigned to this object.
	 */
	public void setVerticalUnit(final Unit unit) {
		this.vertUnit = unit;
	}

	/**
	 * Gets the coordinate system assigned to this object.
	 */
	public String getCoordinateSystem() {
		if (dimension >= 2)
			return coorSys;
		return null;
	}

	/**
	 * Sets the coordinate system assigned to this object.
	 */
	public void setCoordinateSystem(final String coorSys) {
		this.coorSys = getCoordinateSystem(coorSys);
	}

	/**
	 * Is vertical depicted as soundings or heights?
	 */
	public boolean isSounding() {
		if (dimension == 3)
			return isSounding;
		return false;
	}

	/**
	 * Sets soundings or heights for the vertical coordinate.
	 */
	public void setHeightSounding(boolean isSounding) {
		this.isSounding = isSounding;
	}

	/**
	 * Gets soundings or heights for the vertical coordinate.
	 */
	public String getHeightSounding() {
		if (dimension == 3) {
			if (isSounding)
				return "sounding (positive down)";
			return "height (positive up)";
		}
		return null;
	}

	/**
	 * Gets the zone assigned to this object.
	 */
	public String getZone() {
		if (dimension >= 2)
			return zone;
		return null;
	}

	/**
	 * Sets the zone assigned to this object.
	 */
	public void setZone(final String zone) {
		// Null or blank zones are ignored, which keeps the previous zone.
		if (zone != null && zone.trim().length() > 0)
			this.zone = zone;
	}

	/**
	 * Gets the GEOID model assigned to this object.
	 */
	public String getGEOIDModel() {
		if (dimension == 3)
			return geoid;
		return null;
	}

	/**
	 * Sets the GEOID model assigned to this object.
	 */
	public void setGEOIDModel(final String geoid) {
		this.geoid = geoid;
	}
	
	public double getInEpoch() {
		return inEpoch;
	}
	
	public void setInEpoch(final double ep) {
		inEpoch = ep;
	}
	
	public double getOutEpoch() {
		return outEpoch;
	}
	
	public void setOutEpoch(final double ep) {
		outEpoch = ep;
	}
	
	public String getFileType() {
		return fileType;		
	}
	
	public void setFileType(final String fileType) {
		this.fileType = fileType;
	}

	/**
	 * Returns the simple geospatial reference string as source or target.
	 */
	public String toString(boolean isSource) {
		// Unlike toString(), this always writes the datum details, even when the destination is
		// flagged as copied from the source.
		if (dimension >= 2) {
			final StringBuilder sbuf = new StringBuilder();
			if (isSource)
				sbuf.append(IHORZ_KEY);
			else
				sbuf.append(OHORZ_KEY);
			sbuf.append(":").append(horzDatum.getName());
			sbuf.append(":").append(coorSys);
			sbuf.append(":").append(horzUnit.getSymbol());
			try {
				// Zone "0" is omitted. A non-numeric zone is also omitted, because its
				// NumberFormatException is caught and ignored.
				if (zone != null && Integer.parseInt(zone) != 0)
					sbuf.append(":").append(zone);
			} catch (NumberFormatException e) {
			}
			if (dimension == 3) {
				sbuf.append(" ");
				if (isSource)
					sbuf.append(IVERT_KEY);
				else
					sbuf.append(OVERT_KEY);
				sbuf.append(":").append(vertDatum.getName()).append(":");
				sbuf.append(vertUnit.getSymbol()).append(":");
				if (isSounding)
					sbuf.append(SimpleGeoStringNADCON5.SOUNDING_KEY);
				else
					sbuf.append(SimpleGeoStringNADCON5.HEIGHT_KEY);
				if (geoid != null && geoid.trim().length() > 0)
					sbuf.append(":").append(geoid);
			}
			return sbuf.toString();
		}
		return null;
	}

	/**
	 * Returns the simple geospatial reference string.
	 */
	@Override
	public String toString() {
		if (dimension >= 2) {
			final StringBuilder sbuf = new StringBuilder();
			// NULL and NOSTATUS both fall to the default case and use the unprefixed keys.
			switch (status) {
			case ISSOURCE:
				sbuf.append(IHORZ_KEY);
				break;
			case ISTARGET:
				sbuf.append(OHORZ_KEY);
				break;
			default:
				sbuf.append(HORZ_KEY);
				break;
			}
			sbuf.append(":");
			if (isHorzDstFromSrc)
				sbuf.append(SimpleGeoStringNADCON5.IHORZ_KEY);
			else {
				sbuf.append(horzDatum.getName());
				sbuf.append(":").append(coorSys);
				sbuf.append(":").append(horzUnit.getSymbol());
				try {
					// Here only the literal "0" is omitted, so a non-numeric zone is written as
					// is.
					if (zone != null && !zone.equalsIgnoreCase("0"))
						sbuf.append(":").append(zone);
				} catch (NumberFormatException e) {
				}
			}
			if (dimension == 3) {
				sbuf.append(" ");
				switch (status) {
				case ISSOURCE:
					sbuf.append(SimpleGeoStringNADCON5.IVERT_KEY);
					break;
				case ISTARGET:
					sbuf.append(SimpleGeoStringNADCON5.OVERT_KEY);
					break;
				default:
					sbuf.append(SimpleGeoStringNADCON5.VERT_KEY);
					break;
				}
				sbuf.append(":");
				if (isVertDstFromSrc) {
					sbuf.append(SimpleGeoStringNADCON5.IVERT_KEY);
				} else {
					sbuf.append(vertDatum.getName()).append(":");
					sbuf.append(vertUnit.getSymbol()).append(":");
					if (isSounding)
						sbuf.append(SimpleGeoStringNADCON5.SOUNDING_KEY);
					else
						sbuf.append(SimpleGeoStringNADCON5.HEIGHT_KEY);
					if (geoid != null && geoid.trim().length() > 0) {
						sbuf.append(":").append(geoid);
					}
				}
			}
			return sbuf.toString();
		}
		return null;
	}

	/**
	 * Gets the dimension of the object.
	 */
	public int getDimension() {
		return dimension;
	}

	/**
	 * Is the horizontal destination datum from the horizontal source datum?
	 */
	public boolean isDstHorzFromSrc() {
		return isHorzDstFromSrc;
	}

	/**
	 * Is the vertical destination datum from the vertical source datum?
	 */
	public boolean isDstVertFromSrc() {
		return isVertDstFromSrc;
	}

	/**
	 * Geodetic coordinate system?
	 */
	public boolean isGeodeticCS() {
		return getCoordinateSystem().equalsIgnoreCase(Key.GEO.toString());
	}

	/**
	 * Projected coordinate system?
	 */
	public boolean isProjectedCS() {
		final String system = getCoordinateSystem();
		return system.equalsIgnoreCase(Key.SPC.toString())
			|| system.equalsIgnoreCase(Key.UTM.toString());
	}

	/**
	 * Geocentric coordinate system?
	 */
	public boolean isGeocentricCS() {
		return getCoordinateSystem().equalsIgnoreCase(Key.XYZ.toString());
	}

	/**
	 * Normalizes a coordinate system name.
	 *
	 * @param inval A string containing a coordinate system.
	 * @return A string containing a coordinate system.
	 *
	 * @throws IllegalArgumentException if the input string is not
	 * a valid coordinate system specification.
	 */
	public static String getCoordinateSystem(final String inval) {
		if (inval != null && inval.trim().length() > 0) {
			// Aliases are matched case-insensitively, so "GEOG" and "geodetic" both return
			// Key.GEO.toString(). Null, blank or unknown names throw.
			String value = inval.trim().toLowerCase();
			if (value.equalsIgnoreCase(Key.GEO.toString())
				|| value.equalsIgnoreCase("geo") || value.equalsIgnoreCase("geog")
				|| value.equalsIgnoreCase("geographic")
				|| value.equalsIgnoreCase("geodetic"))
				return Key.GEO.toString();
			if (value.equalsIgnoreCase(Key.UTM.toString())
				|| value.equalsIgnoreCase("utm"))
				return Key.UTM.toString();
			if (value.equalsIgnoreCase(Key.SPC.toString())
				|| value.equalsIgnoreCase("spc")
				|| value.equalsIgnoreCase("spcs"))
				return Key.SPC.toString();
			if (value.equalsIgnoreCase(Key.XYZ.toString())
				|| value.equalsIgnoreCase("xyz")
				|| value.equalsIgnoreCase("geocentric")
				|| value.equalsIgnoreCase("geoc"))
				return Key.XYZ.toString();
		}
		throw new IllegalArgumentException("Invalid coordinate system ["
			+ inval + "].");
	}

private static void main(String[] args) {
try {
final SimpleGeoStringNADCON5 sgs =
	new SimpleGeoStringNADCON5("horz:nad83:spc:us_ft:5001 overt:ngvd29:us_ft:heigh");
System.out.println("Dimension: " + sgs.getDimension());
if (sgs.getDimension() >= 2) {
	System.out.println("Horizontal datum: " + sgs.getHorizontalDatum().getName());
	System.out.println("Full string: " + sgs.toString());
}
System.out.println("Dimension: " + sgs.getDimension());
if (sgs.getDimension() >= 2) {
	System.out.println("Horizontal datum: " + sgs.getHorizontalDatum().getName());
	System.out.println("Full string: " + sgs.toString());
}
} catch (RuntimeException e) {
System.out.println(e.getMessage());
}
}

	public int getVdRegion() {
		return vdRegion;
	}

	
	
	public void setVdRegion(int vdRegion) {
		this.vdRegion = vdRegion;
	}
	
	
	public boolean isIsHTDP() {
		return isHTDP;
	}

	
	
	public void setIsHTDP(boolean isHTDP) {
		this.isHTDP = isHTDP;
	}


}
