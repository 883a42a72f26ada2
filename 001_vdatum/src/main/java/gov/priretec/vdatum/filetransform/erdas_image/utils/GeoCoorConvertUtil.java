/*
 * Maps unit words, datum names and state plane zone labels from coordinate-system text to the unit
 * codes, Datum constants and four-digit zone codes used elsewhere. It also supplies standalone
 * coordinate math on the WGS84 ellipsoid (ECEF to and from geodetic), UTM text to
 * latitude/longitude, foot/meter conversion and three-decimal rounding. The lookup maps are filled
 * once by static initializers, so no setup call is needed. Every method is static and keeps no
 * state between calls: getVDatumUnit chains the four isUnit tests, while getVDatumDatum and
 * getVDatumSpcZone read the filled maps.
 */
package gov.priretec.vdatum.filetransform.erdas_image.utils;

import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;

import java.util.HashMap;
import java.util.Locale;

/**
 * Utility class to handle Erdas GCS-WGS84
 */

public class GeoCoorConvertUtil {

	/**
	 * Holds three spellings per datum; no two keys match case-insensitively, so the scan in
	 * getVDatumDatum can find at most one entry.
	 */
	static final HashMap<String, Datum> wktDatumMap = new HashMap<String, Datum>();
	static {
		// NAD83
		wktDatumMap.put("NAD83", SupportedGeodeticDatum.NAD83);
		wktDatumMap.put("North_American_Datum_1983", SupportedGeodeticDatum.NAD83);
		wktDatumMap.put("North American Datum 1983", SupportedGeodeticDatum.NAD83);
		// WGS84
		wktDatumMap.put("WGS84", SupportedGeodeticDatum.WGS84_G1674);
		wktDatumMap.put("WGS 84", SupportedGeodeticDatum.WGS84_G1674);
		wktDatumMap.put("WGS_1984", SupportedGeodeticDatum.WGS84_G1674);
		// NAD27
		wktDatumMap.put("NAD27", SupportedGeodeticDatum.NAD27);
		wktDatumMap.put("North_American_Datum_1927", SupportedGeodeticDatum.NAD27);
		wktDatumMap.put("North American Datum 1927", SupportedGeodeticDatum.NAD27);
	}

	/**
	 * Comma-separated "label - code" pairs in the same order as the codes in SPCNAD83Zones.
	 */
	String SPCNAD83Label = 
		"AL E - 0101,AL W - 0102,AK 1 - 5001,AK 2 - 5002,AK 3 - 5003,AK 4 - 5004,AK 5 - 5005,"
		+ "AK 6 - 5006,AK 7 - 5007,AK 8 - 5008,AK 9 - 5009,AK10 - 5010,AZ E - 0201,AZ C - 0202"
		+ ",AZ W - 0203,AR N - 0301,AR S - 0302,CA 1 - 0401,CA 2 - 0402,CA 3 - 0403,CA 4 - 0404"
		+ ",CA 5 - 0405,CA 6 - 0406,CO N - 0501,CO C - 0502,CO S - 0503,CT - 0600,DE - 0700,FL E "
		+ "- 0901,FL W - 0902,FL N - 0903,GA E - 1001,GA W - 1002,HI 1 - 5101,HI 2 - 5102,HI 3 - 5103"
		+ ",HI 4 - 5104,HI 5 - 5105,ID E - 1101,ID C - 1102,ID W - 1103,IL E - 1201,IL W - 1202,IN E "
		+ "- 1301,IN W - 1302,IA N - 1401,IA S - 1402,KS N - 1501,KS S - 1502,KY1Z - 1600,KY N - "
		+ "1601,KY S - 1602,LA N - 1701,LA S - 1702,LASH - 1703,ME E - 1801,ME W - 1802,MD - 1900"
		+ ",MA M - 2001,MA I - 2002,MI N - 2111,MI C - 2112,MI S - 2113,MN N - 2201,MN C - 2202,MN"
		+ " S - 2203,MS E - 2301,MS W - 2302,MO E - 2401,MO C - 2402,MO W - 2403,MT - 2500,NE - 2600,"
		+ "NV E - 2701,NV C - 2702,NV W - 2703,NH - 2800,NJ - 2900,NM E - 3001,NM C - 3002,NM W - "
		+ "3003,NY E - 3101,NY C - 3102,NY W - 3103,NY L - 3104,NC - 3200,ND N - 3301,ND S - 3302,"
		+ "OH N - 3401,OH S - 3402,OK N - 3501,OK S - 3502,OR N - 3601,OR S - 3602,PA N - 3701,PA S "
		+ "- 3702,RI - 3800,SC - 3900,SD N - 4001,SD S - 4002,TN - 4100,TX N - 4201,TXNC - 4202,TX C "
		+ "- 4203,TXSC - 4204,TX S - 4205,UT N - 4301,UT C - 4302,UT S - 4303,VT - 4400,VA N - 4501,"
		+ "VA S - 4502,WA N - 4601,WA S - 4602,WV N - 4701,WV S - 4702,WI N - 4801,WI C - 4802,WI S - "
		+ "4803,WY E - 4901,WYEC - 4902,WYWC - 4903,WY W - 4904,PRVI - 5200,GU - 5400,ME E (2000) - "
		+ "1811,ME C (2000) - 1812,ME W (2000) - 1813";

	String SPCNAD83Zones =
		"0101,0102,5001,5002,5003,5004,5005,5006,5007,5008,5009,5010,0201,0202,0203,0301,0302,"
		+ "0401,0402,0403,0404,0405,0406,0501,0502,0503,0600,0700,0901,0902,0903,1001,1002,5101,"
		+ "5102,5103,5104,5105,1101,1102,1103,1201,1202,1301,1302,1401,1402,1501,1502,1600,1601,"
		+ "1602,1701,1702,1703,1801,1802,1900,2001,2002,2111,2112,2113,2201,2202,2203,2301,2302,"
		+ "2401,2402,2403,2500,2600,2701,2702,2703,2800,2900,3001,3002,3003,3101,3102,3103,3104,"
		+ "3200,3301,3302,3401,3402,3501,3502,3601,3602,3701,3702,3800,3900,4001,4002,4100,4201,"
		+ "4202,4203,4204,4205,4301,4302,4303,4400,4501,4502,4601,4602,4701,4702,4801,4802,4803,"
		+ "4901,4902,4903,4904,5200,5400,1811,1812,1813";

	/**
	 * Read only by getVDatumSpcZone with an exact, case-sensitive get, so "AL E" gives "0101" but
	 * "al e" gives null.
	 */
	final static HashMap<String, String> wktSpc83ZoneMap = new HashMap<String, String>(); 
	static {
		wktSpc83ZoneMap.put("AL E", "0101");
		wktSpc83ZoneMap.put("AL W", "0102");
		wktSpc83ZoneMap.put("AK 1", "5001");
		wktSpc83ZoneMap.put("AK 2", "5002");
		wktSpc83ZoneMap.put("AK 3", "5003");
		wktSpc83ZoneMap.put("AK 4", "5004");
		wktSpc83ZoneMap.put("AK 5", "5005");
		wktSpc83ZoneMap.put("AK 6", "5006");
		wktSpc83ZoneMap.put("AK 7", "5007");
		wktSpc83ZoneMap.put("AK 8", "5008");
		wktSpc83ZoneMap.put("AK 9", "5009");
		wktSpc83ZoneMap.put("AK10", "5010");
		wktSpc83ZoneMap.put("NC", "3200");
		wktSpc83ZoneMap.put("North Carolina", "3200");
	}
	final static HashMap<String, String> wktSpc27ZoneMap = new HashMap<String, String>();


	private static final double semiMajorAxis = 6378137; // WGS84
	private static final double eccentricity = 0.081819190842622; // WGS84
	private static final double asq = Math.pow(semiMajorAxis,2);
	private static final double esq = Math.pow(eccentricity,2);

	/**
	 * ecef2lla
	 * convert coordinate from geo-centric (ECEF, x,y,z) to geo-detic (lat, lon, alt)
	 * @param ECEF (x,y,z)
	 * @return lat, lon, alt
	 */
	public static double[] ecef2lla(double[] coords){
		if (coords == null || coords.length != 3) return null;

		double x = coords[0];
		double y = coords[1];
		double z = coords[2];

		// b = a*sqrt(1-e^2), about 6356752.3 m; ep is the second eccentricity, used to correct the
		// latitude in one closed-form step with the auxiliary angle th and no iteration.
		double b = Math.sqrt( asq * (1-esq) );
		double bsq = Math.pow(b,2);
		double ep = Math.sqrt( (asq - bsq)/bsq);
		double p = Math.sqrt( Math.pow(x,2) + Math.pow(y,2) );
		double th = Math.atan2(semiMajorAxis*z, b*p);
		double lon = Math.atan2(y,x);
		// Worked case: input (a, 0, 0) gives p = a, th = 0, lon = 0 and lat = atan2(0, a - e^2*a)
		// = 0, so N = a, h = 0 and the result is {0, 0, 0}.
		double lat = Math.atan2( (z + Math.pow(ep,2)*b*Math.pow(Math.sin(th),3) ), (p - esq*semiMajorAxis*Math.pow(Math.cos(th),3)) );
		double N = semiMajorAxis / ( Math.sqrt(1-esq*Math.pow(Math.sin(lat),2)) );
		double h = p / Math.cos(lat) - N;

		// Latitude and longitude come back in degrees, the height in meters.
		return new double[] {Math.toDegrees(lat), Math.toDegrees(lon % (2*Math.PI)), h};
	}

	/**
	 * lla2ecef
	 * convert coordinate from geo-detic (lat, lon, alt) to geo-centric (ECEF, x,y,z)
	 * 
	 * @param Lat
	 *            Lon Alt
	 * @return ECEF x y z
	 */
	public static double[] lla2ecef(double[] coords){
		// Returns null instead of throwing when the array is missing or not exactly three values.
		if (coords == null || coords.length != 3) return null;

		double lat = coords[0];
		double lon = coords[1];
		double alt = coords[2];

		// lat and lon go straight into Math.sin and Math.cos, so they are read as radians; for
		// example {0, 0, 0} gives N = a and {6378137, 0, 0}.
		double N = semiMajorAxis / Math.sqrt(1 - esq * Math.pow(Math.sin(lat),2));
		double x = (N+alt) * ( Math.cos(lat) * Math.cos(lon) );
		double y = (N+alt) * ( Math.cos(lat) * Math.sin(lon) );
		double z = ( (1-esq)*N + alt ) * Math.sin(lat);

		return new double [] {x,y,z};

	}

	/*
	 * Convert UTM Mapinfo Coordinates to Lat Lon Coordinates
	 */
	public static double[] UTM2Deg(String utmZone){
		// UTM Coordinate Example 43 C 416152 2767766
		String[] tokens = utmZone.split(" ");
		// Input is "zone band easting northing" split on single spaces; a doubled space or fewer
		// than four tokens makes parsing throw.
		int zone = Integer.parseInt(tokens[0]);
		char band = tokens[1].toUpperCase(Locale.ENGLISH).charAt(0);
		double easting = Double.parseDouble(tokens[2]);
		double northing = Double.parseDouble(tokens[3]);

		// Only used as a flag: bands after 'M' take the northing unchanged, bands up to 'M' have
		// 10,000,000 subtracted, e.g. "43 C ... 2767766" becomes -7232234.
		double latBandValue = (band > 'M') ? 78 : 83;

		if (latBandValue == 83) northing -= 10000000.0;

		// constants
		double c = 6.3970337875500005E06;
		double e2 = 0.006739496742;
		double ecc = 0.0050546225565;

		// subtract the required off-sets
		easting = easting - 500000.0;

		// footpoint latitude and helper terms
		double phi = northing / 6.366197724E06 / 0.9996;
		double sin2phi = Math.sin(2.0 * northing / 6.366197724E06 / 0.9996);
		double cos2 = Math.pow(Math.cos(phi), 2.0);

		// Calculate Prime Vertical
		double nu = c / Math.sqrt(1.0 + e2 * cos2);
		double ex = easting / nu;
		double xi = ex * (1.0 - e2 * Math.pow(ex, 2.0) / 2.0 * cos2 / 3.0);

		// Calculate the Meridional Arc
		double j2 = phi + sin2phi / 2.0;
		double meridarc = c * (phi - ecc * j2
				+ Math.pow(ecc, 2.0) * 5.0 / 3.0 * (3.0 * j2 + sin2phi * cos2) / 4.0
				- Math.pow(ecc, 3.0) * 35.0 / 27.0 * (5.0 * (3.0 * j2 + sin2phi * cos2) / 4.0
						+ sin2phi * cos2 * cos2) / 3.0);

		double eta = (northing - meridarc) / nu * (1.0 - e2 * Math.pow(ex, 2.0) / 2.0 * cos2) + phi;
		double delta = Math.atan((Math.exp(xi) - Math.exp(-xi)) / 2.0 / Math.cos(eta));
		double tau = Math.atan(Math.cos(delta) * Math.tan(eta));

		// Calculate Latitude
		double latitude = Math.round((phi + (1.0 + e2 * cos2
				- e2 * Math.sin(phi) * Math.cos(phi) * (tau - phi) * 3.0 / 2.0) * (tau - phi))
				* 180.0 / Math.PI * 10000000.0) / 10000000.0;

		// zone*6 - 183 is the zone's central meridian in degrees; zone 43 gives 75, to which the
		// angular offset delta is added. Only two values are returned, with no height.
		double longitude = Math.round((delta * 180.0 / Math.PI + zone * 6 - 183.0) * 10000000.0) / 10000000.0;
		double[] ll = {latitude,longitude};
		return ll;
	}

	/*
	 * meter to US feet (U.S. Survey) conversion
	 */
	static Double m2UsFeet= 0.30480060960121924;
	/**
	 * The field holds meters per US survey foot, so dividing gives feet: 1 m / 0.3048006096 is
	 * about 3.280833 ft.
	 */
	static public double m2USFeet(double m) {
		return m  / m2UsFeet;
	}

	/*
	 * meter to International feet conversion
	 */
	static Double m2IntlFeet = 0.3048;
	/**
	 * Same pattern with the international foot: 1 m / 0.3048 is about 3.280840 ft.
	 */
	static public double m2IntlFeet(double m) {
		return m  / m2IntlFeet;
	}

	/**
	 * Inverse of m2USFeet: multiplies feet by meters per foot.
	 */
	static public double USFeet2m(double feet) {
		return feet * m2UsFeet;
	}

	static public double IntlFeet2m(double feet) {
		return feet * m2IntlFeet;
	}

	/*
	 * Round Double to 3 decimal points
	 */
	static public double spcFormat(double decimal) {
		// Scales by 1000, rounds to the nearest long, then divides by 1000.0 so the result stays
		// fractional: 2.34567 becomes 2346 and then 2.346.
		return Math.round(decimal * 1000) / 1000.0;
	}

	static public boolean isUnitMeter(String unit) {
		if (unit!=null && (unit.equalsIgnoreCase("meter")|| unit.equalsIgnoreCase("metre") || unit.equalsIgnoreCase("meters"))) {
			return true;
		} else return false;
	}

	static public boolean isUnitDegree(String unit) {
		if (unit!=null && unit.equalsIgnoreCase("degree")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Note that "feet" counts as US survey feet here, while "foot" and "ft" count as international
	 * feet in isUnitIntlFeet.
	 */
	static public boolean isUnitUSFeet(String unit) {
		if (unit!=null && 
				(unit.equalsIgnoreCase("US survey foot") || 
						unit.equalsIgnoreCase("feet") || 
						unit.equalsIgnoreCase("ftUS") || 
						unit.equalsIgnoreCase("US_ft") ||
						unit.equalsIgnoreCase("USft") || 
						unit.equalsIgnoreCase("ftUS"))) {
			return true;
		} else return false;
	}

	static public boolean isUnitIntlFeet(String unit) {
		if (unit!=null && (unit.equalsIgnoreCase("International foot") || unit.equalsIgnoreCase("foot") || unit.equalsIgnoreCase("ft"))) {
			return true;
		} else return false;
	}

	/**
	 * Returns "meter", "US_ft", "ft" or "deg" for a recognised unit and null for anything else,
	 * including null input; the four tests accept disjoint word sets, so their order does not
	 * change the result.
	 */
	static public String getVDatumUnit(String unit) {
		String retVal = "meter";
		if (isUnitMeter(unit)) {
			// already meter
		} else if (isUnitUSFeet(unit)) {
			retVal = "US_ft";
		}else if (isUnitIntlFeet(unit)) {
			retVal = "ft";
		}else if (isUnitDegree(unit)) {
			retVal = "deg";
		}else {
			retVal = null;
		}

		return retVal;
	}

	/**
	 * Returns whatever SimpleGeoStringNADCON5 reports for the given text, unchanged.
	 */
	static public String getVDatumCS(String wkt) {
		return SimpleGeoStringNADCON5.getCoordinateSystem(wkt);
	}

	static public Datum getVDatumDatum(String wkt) {
		Datum retVal = null;
		// Scans all keys instead of calling get so the match ignores case: "wgs_1984" finds
		// WGS84_G1674. The whole string must match, and a null argument matches nothing and yields
		// null.
		for (String datum : wktDatumMap.keySet()) {
			if (datum.equalsIgnoreCase(wkt)) {
				retVal = wktDatumMap.get(datum);
				break;
			}
		}
		return retVal;
	}

	static public String getVDatumSpcZone(String wkt) {
		return wktSpc83ZoneMap.get(wkt);
	}


}
