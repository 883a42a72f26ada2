/*
 * Stores the attributes of one point as key:value text pairs and keeps two SimpleGeoString
 * objects, one for the input side and one for the output side, built from that same text. A
 * description string passed to the constructor is split into the map, and then both georeferencing
 * objects are built from it. The isInput-flagged getters pass straight through to those objects,
 * so one of those two steps must run before they are called. group attaches transformed input and
 * output coordinates to a batch of descriptions, and getCoordinateString formats them according to
 * the coordinate system and the deg2dms flag.
 */
package gov.priretec.vdatum.geometry;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.referencing.Datum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class PointDescription implements Cloneable, Serializable {
	private static final long serialVersionUID = -1013348065432082612L;

	public static final String IZONE_KEY = "iZone";
	public static final String OZONE_KEY = "oZone";
	public static final String ICOMBINEDFACTOR_KEY = "iCombinedFactor";
	public static final String IELEVATIONFACTOR_KEY = "iElevationFactor";
	public static final String ICONVERGENCE_KEY = "iConvergence";
	public static final String ISCALEFACTOR_KEY = "iScaleFactor";
	public static final String OCOMBINEDFACTOR_KEY = "oCombinedFactor";
	public static final String OELEVATIONFACTOR_KEY = "oElevationFactor";
	public static final String OCONVERGENCE_KEY = "oConvergence";
	public static final String OSCALEFACTOR_KEY = "oScaleFactor";
	public static final String HORZLOCATION_KEY = "HorzLocation";
	public static final String HORZAREA_KEY = "HorzArea";
	public static final String VERTLOCATION_KEY = "VertLocation";
	public static final String VERTAREA_KEY = "VertArea";
	public static final String ISNODATA_KEY = "nodata";
	public static final String OPOINT_KEY = "oPoint";
	public static final String IPOINT_KEY = "iPoint";
	public static final String NGVD29_KEY = "ngvd29z";
	public static final String NAVD88_KEY = "navd88z";
	public static final String DYNAMICHT_KEY = "dynamicHeight_m";
	public static final String GRAVITY_KEY = "grav_gal";
	public static final String SIGMA_KEY = "sigma";

	/**
	 * Keys are case-sensitive; put(key, value) trims both key and value, while mapInfo and
	 * put(String) store the text unchanged.
	 */
	private final HashMap<String, String> infomap;

	private SimpleGeoString iSGS = null; //input SimpleGeoString
	private SimpleGeoString oSGS = null; //output SimpleGeoString

	// This is the "flag" that ptdescr may include so that transformed row
	// (or a pair of groupped rows) will be returned as dms format (vs. decimal degrees).
	private static final String DEG2DMS_KEY = "deg2dms";

	public PointDescription() {
		infomap = new HashMap<String, String>();
	}

	public PointDescription(String info) {
		infomap = new HashMap<String, String>();

		if (info != null && info.trim().length() > 0)
			mapInfo(info);
	}

	/**
	 * Splits on single spaces; a token is kept only when its first colon is past index 0, so ":x"
	 * and tokens with no colon are dropped.
	 */
	private void mapInfo(String info) {
		if (info != null && info.trim().length() > 0) {
			StringTokenizer st = new StringTokenizer(info, " ");

			while (st.hasMoreTokens()) {
				String data = st.nextToken();
				// only tokens of the form key:value are kept
				if (data.indexOf(":") > 0) {
					String[] pair = data.split(":");
					// The value is everything after the first colon, so "a:b:c" stores key "a"
					// with value "b:c", and "a:" stores an empty value.
					infomap.put(pair[0], data.substring(pair[0].length() + 1));
				}
			}

			// Runs only after every pair is in the map, because the georeferencing is parsed from
			// the whole map rendered back to text.
			mapGeo();
		}
	}

	@Override
	public String toString() {
		// HashMap iteration order is unspecified, so the pair order varies; each pair, including
		// the last, is followed by a space.
		Iterator itr = infomap.keySet().iterator();
		StringBuilder sb = new StringBuilder();
		while (itr.hasNext()) {
			String key = itr.next().toString();
			String value = infomap.get(key).toString();
			sb.append(key).append(":").append(value).append(" ");
		}

		return sb.toString();
	}

	/**
	 * The key match is case-insensitive, so "iConvergence" and "oConvergence" go through
	 * angularFormat and every "*Factor" key goes through scaleFactorFormat; all other keys return
	 * the raw text, or null if absent.
	 */
	public String get(String key) {
		if (key.toLowerCase().contains("convergence"))
			return Registry.angularFormat(infomap.get(key));
		else if (key.toLowerCase().contains("factor"))
			return Registry.scaleFactorFormat(infomap.get(key));
		else
			return infomap.get(key);
	}

	public void remove(String key) {
		if (infomap.containsKey(key.trim()))
			infomap.remove(key.trim());
	}

	public void put(String key, String value) {
		if (key != null && value != null && key.trim().length() > 0 && value.trim().length() > 0)
			infomap.put(key.trim(), value.trim());
	}

	/**
	 * Acts only if the text has a space after index 0, so a single pair such as "a:b" is ignored.
	 * Unlike mapInfo, it keeps only the text between the first and second colons, and it does not
	 * rebuild the georeferencing.
	 */
	public void put(String info) {
		if (info != null && info.trim().length() > 0 && info.indexOf(" ") > 0) {
			String[] values = info.split(" ");
			for (int i = 0; i < values.length; i++) {
				String pair[] = values[i].split(":");
				if (pair.length > 1)
					infomap.put(pair[0], pair[1]);
			}
		}
	}

	/**
	 * Parses the comma-separated iPoint or oPoint value; any unparsable entry becomes -999999, and
	 * a missing key gives an empty array.
	 */
	public double[] getCoordinates(boolean isInput) {
		if (isInput) {
			if (get("iPoint") != null) {
				String[] vals = get(IPOINT_KEY).split(",");
				double[] coords = new double[vals.length];
				for (int i = 0; i < vals.length; i++)
					try {
						coords[i] = Double.parseDouble(vals[i]);
					} catch (NumberFormatException nfe) {
						coords[i] = -999999;
					}
				return coords;
			}
		} else {
			if (get("oPoint") != null) {
				String[] vals = get(OPOINT_KEY).split(",");
				double[] coords = new double[vals.length];
				for (int i = 0; i < vals.length; i++)
					try {
						coords[i] = Double.parseDouble(vals[i]);
					} catch (NumberFormatException nfe) {
						coords[i] = -999999;
					}
				return coords;
			}
		}

		return new double[0];
	}

	public String[] getCoordinateString(boolean isInput) {
		String[] crds = new String[0];
		double[] coords = getCoordinates(isInput);

		if (coords.length > 0) {
			if (hasGeoreferencing(isInput)) {
				// Uses the smaller of the declared dimension and the number of stored values. For
				// example, "-78.0,43.0,20.0" with a 2-D georeferencing gives two strings, and the
				// height is dropped.
				final int dim = (getDimension(isInput) >= coords.length) ? coords.length : getDimension(isInput);
				crds = new String[dim];
				// Geographic coordinates are formatted as angles (DMS when deg2dms is "y"), and
				// any other system as distances. At least two stored values are expected.
				if (getCoordinateSystem(isInput).equalsIgnoreCase(Key.GEO.toString())) {
					if (isDeg2DMS()) {
						crds[0] = new Angular(coords[0]).toDMS();
						crds[1] = new Angular(coords[1]).toDMS();
					} else {
						crds[0] = Registry.angularFormat(coords[0]);
						crds[1] = Registry.angularFormat(coords[1]);
					}
				} else {
					crds[0] = Registry.distanceFormat(coords[0]);
					crds[1] = Registry.distanceFormat(coords[1]);
				}
			} else {
				// With no georeferencing, every value slot is kept but only the first two are
				// treated as angles.
				crds = new String[coords.length];
				crds[0] = Registry.angularFormat(coords[0]);
				crds[1] = Registry.angularFormat(coords[1]);
			}

			// A third value is always formatted as a distance (height), whatever the coordinate
			// system.
			if (crds.length == 3)
				crds[2] = Registry.distanceFormat(coords[2]);
		}

		return crds;
	}

	public boolean isDeg2DMS() {
		String key = get(DEG2DMS_KEY);

		return key != null && key.equalsIgnoreCase("y");
	}

	public boolean isNODATA() {
		String key = get(ISNODATA_KEY);

		return key != null && key.equalsIgnoreCase("y");
	}
	
	/**
	 * True only when VertLocation parses to 1, the same value as PointLocation.NON_TIDAL_AREA. A
	 * missing or non-integer value makes parseInt throw, which gives false.
	 */
	public boolean isNonTidalPoint() {
		String key = get(VERTLOCATION_KEY);
		try {
			return Integer.parseInt(key) == 1 ? true : false;   
		} catch (NumberFormatException nfe) {
			return false;
		}
	}


	private boolean hasGeoreferencing(boolean isInput) {
		if (isInput)
			return iSGS != null ? true : false;
		else
			return oSGS != null ? true : false;
	}

	/**
	 * Both objects are parsed from identical text, and the boolean selects which side's keys each
	 * one reads. An oZone entry then overrides the output zone.
	 */
	private void mapGeo() {
		String info = toString();
		iSGS = new SimpleGeoString(true, info);
		oSGS = new SimpleGeoString(false, info);

		if (get("oZone") != null)
			oSGS.setZone(get("oZone"));
	}

	/**
	 * The georeferencing is copied by round-tripping it through its text form, so later changes to
	 * psg are not seen. The output side gets the same oZone override as in mapGeo.
	 */
	public void setGeoreferencing(boolean isInput, SimpleGeoString psg) {
		if (isInput) {
			iSGS = new SimpleGeoString(isInput, psg.toString());
		} else {
			oSGS = new SimpleGeoString(isInput, psg.toString());
			if (get("oZone") != null)
				oSGS.setZone(get("oZone"));
		}
	}

	/**
	 * The getters below assume the requested side's SimpleGeoString has already been set by the
	 * string constructor, mapInfo or setGeoreferencing.
	 */
	public int getDimension(boolean isInput) {
		if (isInput)
			return iSGS.getDimension();
		else
			return oSGS.getDimension();
	}

	public Datum getHorizontalDatum(boolean isInput) {
		if (isInput)
			return iSGS.getHorizontalDatum();
		else
			return oSGS.getHorizontalDatum();
	}

	public Datum getVerticalDatum(boolean isInput) {
		if (isInput)
			return iSGS.getVerticalDatum();
		else
			return oSGS.getVerticalDatum();
	}

	public String getCoordinateSystem(boolean isInput) {
		if (isInput)
			return iSGS.getCoordinateSystem();
		else
			return oSGS.getCoordinateSystem();
	}

	public Unit getHorizontalUnit(boolean isInput) {
		if (isInput)
			return iSGS.getHorizontalUnit();
		else
			return oSGS.getHorizontalUnit();
	}

	public Unit getVerticalUnit(boolean isInput) {
		if (isInput)
			return iSGS.getVerticalUnit();
		else
			return oSGS.getVerticalUnit();
	}

	public String getZone(boolean isInput) {
		if (isInput)
			return iSGS.getZone();
		else
			return oSGS.getZone();
	}

	public boolean isSounding(boolean isInput) {
		if (isInput)
			return iSGS.isSounding();
		else
			return oSGS.isSounding();
	}

	public String getHeightSounding(boolean isInput) {
		if (isInput)
			return iSGS.getHeightSounding();
		else
			return oSGS.getHeightSounding();
	}

	public String getGEOIDModel(boolean isInput) {
		if (isInput)
			return iSGS.getGEOIDModel();
		else
			return oSGS.getGEOIDModel();
	}

	/**
	 * get has already passed the value through angularFormat. In DMS mode that decimal text is
	 * parsed again by Angular and converted, for example -77.02667 becomes "-77 01 ..".
	 */
	public String getConvergence(boolean isInput) {
		String convergence = null;
		if (isInput)
			convergence = get(ICONVERGENCE_KEY);
		else
			convergence = get(OCONVERGENCE_KEY);

		if (convergence != null) {
			if (isDeg2DMS())
				return new Angular(convergence).toDMS();
			else
				return convergence;
		} else
			return null;
	}

	public String getVerticalArea(boolean isInput) {
		return null;
	}

	// This method takes parallel arrays of input and output coordinates and
	// an array of PointDescription, and outputs an array of the first readCount
	// PointDescriptions, wherein each PointDescription will hold the transformation info.
	public static PointDescription[] group(
			boolean deg2dms, SimpleGeoString isgs, SimpleGeoString osgs, 
			double[] iPts, double[] oPts, 
			PointDescription[] descrs, int readCount) {

		// Only references are copied, so the caller's descriptions are modified in place, and
		// readCount must not exceed descrs.length.
		PointDescription[] ptds = new PointDescription[readCount];
		System.arraycopy(descrs, 0, ptds, 0, readCount);

		// Note: dimension of coordinates must be at least 2, for both input and output.
		// And the min of (input, output) dimensions will be used as the stride
		// of the coordinate arrays.
		int dimension = isgs.getDimension() >= osgs.getDimension() ? osgs.getDimension() : isgs.getDimension();
		if (dimension >= 2) {
			// Point i reads its values at stride dimension. For example, with dimension 3, point 1
			// uses iPts[3], iPts[4] and iPts[5]. When either side has fewer than two dimensions,
			// the copies are returned without changes.
			for (int i = 0; i < readCount; i++) {
				ptds[i].setGeoreferencing(true, isgs);
				ptds[i].setGeoreferencing(false, osgs);

				String pt = String.valueOf(iPts[i*dimension]) + "," + String.valueOf(iPts[i*dimension+1]);
				String pt_ = String.valueOf(oPts[i*dimension]) + "," + String.valueOf(oPts[i*dimension+1]);
				if (dimension == 3) {
					pt += "," + String.valueOf(iPts[i*dimension + 2]);
					pt_ += "," + String.valueOf(oPts[i*dimension + 2]);
				}

				ptds[i].put(IPOINT_KEY, pt);
				ptds[i].put(OPOINT_KEY, pt_);

				// The flag is written per point so that isDeg2DMS, and with it the DMS formatting,
				// can be read from each description later.
				if (deg2dms)
					ptds[i].put(DEG2DMS_KEY, "y");
			}
		}

		return ptds;
	}


	public static void main(String[] args) {
		PointDescription ptdes = new PointDescription();
		// put(key, value) only updates the map and does not build any georeferencing.
		ptdes.put(IPOINT_KEY, "-78.0,43.0,20.0");
		ptdes.put(OPOINT_KEY, "-78.0,43.0,20.0");

		System.out.println("ptdes.toString(): " + ptdes.toString());
		System.out.println("Input Horizontal Datum: " + ptdes.getHorizontalDatum(true).getName());
		System.out.println("Output Horizontal Datum: " + ptdes.getHorizontalDatum(false).getName());
	}
}
