/*
 * Turns coordinate metadata read as WKT text into the program's own identifiers and converts
 * coordinates between forms. Datum names, unit names and NAD83 State Plane zone labels are
 * resolved against tables filled once in the static initializer. Datum names are matched ignoring
 * case and zone labels are matched exactly. Earth-centered Cartesian coordinates go to and from
 * latitude, longitude and height on the ellipsoid fixed by semiMajorAxis and eccentricity. A UTM
 * string is turned into degrees, and meters convert to and from US survey and international feet.
 */
package gov.priretec.vdatum.filetransform.geotiff.utils;

import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;

import java.util.HashMap;
import java.util.Locale;

public class GeoCoorConvertUtil {

	/**
	 * Several spellings of each name map to the same datum object, so getVDatumDatum gives one
	 * result whichever matching key its case-insensitive scan meets.
	 */
	static final HashMap<String, Datum> wktDatumMap = new HashMap<String, Datum>();						// <wkt datum name, vdatum datum object>
	
	/**
	 * Comma-separated entries of the form "label - code"; unlike the static maps this is an
	 * instance field, so it is reached only through an object.
	 */
	String SPCNAD83Label = "AL E - 0101,AL W - 0102,AK 1 - 5001,AK 2 - 5002,AK 3 - 5003," +
			"AK 4 - 5004,AK 5 - 5005,AK 6 - 5006,AK 7 - 5007,AK 8 - 5008," +
			"AK 9 - 5009,AK10 - 5010,AZ E - 0201,AZ C - 0202,AZ W - 0203," +
			"AR N - 0301,AR S - 0302,CA 1 - 0401,CA 2 - 0402,CA 3 - 0403," +
			"CA 4 - 0404,CA 5 - 0405,CA 6 - 0406,CO N - 0501,CO C - 0502," +
			"CO S - 0503,CT - 0600,DE - 0700,FL E - 0901,FL W - 0902," +
			"FL N - 0903,GA E - 1001,GA W - 1002,HI 1 - 5101,HI 2 - 5102," +
			"HI 3 - 5103,HI 4 - 5104,HI 5 - 5105,ID E - 1101,ID C - 1102," +
			"ID W - 1103,IL E - 1201,IL W - 1202,IN E - 1301,IN W - 1302," +
			"IA N - 1401,IA S - 1402,KS N - 1501,KS S - 1502,KY1Z - 1600," +
			"KY N - 1601,KY S - 1602,LA N - 1701,LA S - 1702,LASH - 1703," +
			"ME E - 1801,ME W - 1802,MD - 1900,MA M - 2001,MA I - 2002," +
			"MI N - 2111,MI C - 2112,MI S - 2113,MN N - 2201,MN C - 2202," +
			"MN S - 2203,MS E - 2301,MS W - 2302,MO E - 2401,MO C - 2402," +
			"MO W - 2403,MT - 2500,NE - 2600,NV E - 2701,NV C - 2702," +
			"NV W - 2703,NH - 2800,NJ - 2900,NM E - 3001,NM C - 3002," +
			"NM W - 3003,NY E - 3101,NY C - 3102,NY W - 3103,NY L - 3104," +
			"NC - 3200,ND N - 3301,ND S - 3302,OH N - 3401,OH S - 3402," +
			"OK N - 3501,OK S - 3502,OR N - 3601,OR S - 3602,PA N - 3701," +
			"PA S - 3702,RI - 3800,SC - 3900,SD N - 4001,SD S - 4002," +
			"TN - 4100,TX N - 4201,TXNC - 4202,TX C - 4203,TXSC - 4204," +
			"TX S - 4205,UT N - 4301,UT C - 4302,UT S - 4303,VT - 4400," +
			"VA N - 4501,VA S - 4502,WA N - 4601,WA S - 4602,WV N - 4701," +
			"WV S - 4702,WI N - 4801,WI C - 4802,WI S - 4803,WY E - 4901," +
			"WYEC - 4902,WYWC - 4903,WY W - 4904,PRVI - 5200,GU - 5400," +
			"ME E (2000) - 1811,ME C (2000) - 1812,ME W (2000) - 1813";
	
	/**
	 * The same four-digit codes as SPCNAD83Label, in the same order, without the labels.
	 */
	String SPCNAD83Zones = "0101,0102,5001,5002,5003," +
			"5004,5005,5006,5007,5008," +
			"5009,5010,0201,0202,0203," +
			"0301,0302,0401,0402,0403," +
			"0404,0405,0406,0501,0502," +
			"0503,0600,0700,0901,0902," +
			"0903,1001,1002,5101,5102," +
			"5103,5104,5105,1101,1102," +
			"1103,1201,1202,1301,1302," +
			"1401,1402,1501,1502,1600," +
			"1601,1602,1701,1702,1703," +
			"1801,1802,1900,2001,2002," +
			"2111,2112,2113,2201,2202," +
			"2203,2301,2302,2401,2402," +
			"2403,2500,2600,2701,2702," +
			"2703,2800,2900,3001,3002," +
			"3003,3101,3102,3103,3104," +
			"3200,3301,3302,3401,3402," +
			"3501,3502,3601,3602,3701," +
			"3702,3800,3900,4001,4002," +
			"4100,4201,4202,4203,4204," +
			"4205,4301,4302,4303,4400," +
			"4501,4502,4601,4602,4701," +
			"4702,4801,4802,4803,4901," +
			"4902,4903,4904,5200,5400," +
			"1811,1812,1813";
	
	/**
	 * Exact-match table from zone label to four-digit zone code; "NC" and "North Carolina" both
	 * give 3200.
	 */
	static final HashMap<String, String> wktSpc83ZoneMap = new HashMap<String, String>();
	static final HashMap<String, String> wktSpc27ZoneMap;
	
	
	static{
		wktDatumMap.put("NAD83", SupportedGeodeticDatum.NAD83);
		wktDatumMap.put("North_American_Datum_1983", SupportedGeodeticDatum.NAD83);
		wktDatumMap.put("North American Datum 1983", SupportedGeodeticDatum.NAD83);
		
		wktDatumMap.put("WGS84", SupportedGeodeticDatum.WGS84_G1674);
		wktDatumMap.put("WGS 84", SupportedGeodeticDatum.WGS84_G1674);
		wktDatumMap.put("WGS_1984", SupportedGeodeticDatum.WGS84_G1674);
		
		wktDatumMap.put("NAD27", SupportedGeodeticDatum.NAD27);
		wktDatumMap.put("North_American_Datum_1927", SupportedGeodeticDatum.NAD27);
		wktDatumMap.put("North American Datum 1927", SupportedGeodeticDatum.NAD27);
		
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
		
		
		// A static final field is assigned once, so this empty map is created here in the
		// initializer, and nothing in this class adds entries to it.
		wktSpc27ZoneMap = new HashMap<String, String>();
	}
	
	/**
	 * Returns {latitude in degrees, longitude in degrees, height} from {x, y, z} in one
	 * closed-form step rather than by iterating, or null for null or non-three-length input.
	 * Example: {6378137, 0, 0} gives p = a and theta = 0, so lat = atan2(0, a(1 − esq)) = 0 and n
	 * = a. Then h = 0, and the result is {0, 0, 0}.
	 */
	public static double[] ecef2lla(double[] xyz){
		if(xyz==null || xyz.length!=3) return null;
		double x = xyz[0];
		double y = xyz[1];
		double z = xyz[2];
		
		double a = semiMajorAxis;
		
		// b is the semi-minor axis and ep the second eccentricity, both derived from a and esq.
		double b = Math.sqrt(asq * (1 - esq));
		double ep = Math.sqrt((asq - Math.pow(b, 2)) / Math.pow(b, 2));
		
		double p = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		double theta = Math.atan2(a * z, b * p);
		double lon = Math.atan2(y, x);
		// theta is a parametric latitude that lets geodetic latitude be estimated in a single
		// pass.
		double lat = Math.atan2(z + Math.pow(ep, 2) * b * Math.pow(Math.sin(theta), 3), p - esq * a * Math.pow(Math.cos(theta), 3));
		double n = a / Math.sqrt(1 - esq * Math.pow(Math.sin(lat), 2));
		double h = p / Math.cos(lat) - n;

		return new double[]{Math.toDegrees(lat), Math.toDegrees(lon % (Math.PI * 2)), h};
	}
	
	/**
	 * Inverse of ecef2lla, but lat and lon go straight into Math.sin and Math.cos, so they must be
	 * radians. Degrees returned by ecef2lla need Math.toRadians before a round trip. Example: {0,
	 * 0, 0} gives n = a and returns {6378137, 0, 0}.
	 */
	public static double[] lla2ecef(double[] lla){
		if(lla==null || lla.length!=3) return null;
		double lat = lla[0];
		double lon = lla[1];
		double alt = lla[2];
		
		double a = semiMajorAxis;
		
		// n is the prime vertical radius of curvature at lat.
		double n = a / Math.sqrt(1 - esq * Math.pow(Math.sin(lat), 2));
		double x = (n + alt) * Math.cos(lat) * Math.cos(lon);
		double y = (n + alt) * Math.cos(lat) * Math.sin(lon);
		double z = (n * (1 - esq) + alt) * Math.sin(lat);
		
		return new double[]{x, y, z};
	}
	
	/**
	 * Expects "zone band easting northing" separated by single spaces, e.g. "18 T 500000 4649776".
	 * Fewer tokens throw ArrayIndexOutOfBoundsException and bad numbers throw
	 * NumberFormatException. Returns {latitude, longitude} in degrees.
	 */
	public static double[] UTM2Deg(String utmStr){
		String[] utmStrs = utmStr.split(" ");
		int zone = Integer.parseInt(utmStrs[0]);
		// Locale.ENGLISH keeps upper-casing of the band letter independent of the default locale.
		char band = utmStrs[1].toUpperCase(Locale.ENGLISH).charAt(0);
		double E = Double.parseDouble(utmStrs[2]);
		double N = Double.parseDouble(utmStrs[3]);
		
		double Northern = 0;
	   // Bands after 'M' are northern; Northern serves only as the hemisphere flag tested just
	   // below.
	   if (band > 'M')
		   Northern = 78;
	   else
		   Northern = 83;
	   // southern hemisphere northings carry a 10,000 km false northing
	   if (Northern == 83) N -= 10000000;

		// inverse transverse Mercator series with fixed ellipsoid constants
		double k0 = 0.9996;
		double ep_sq = 0.006739496742;
		double e1 = 0.0050546225565;
		// Nor scales the northing to a first angle in radians; cosSq and sin2 are trigonometric
		// terms reused through the series below.
		double Nor = N / 6366197.724 / k0;
		double cosSq = Math.pow(Math.cos(Nor), 2);
		double sin2 = Math.sin(2 * N / 6366197.724 / k0);
		double v = 6397033.7875500005 / Math.sqrt(1 + ep_sq * cosSq);
		double E_1 = (E - 500000) / v;
		double E_sq = ep_sq * Math.pow(E_1, 2) / 2 * cosSq;
		double E_3 = E_1 * (1 - E_sq / 3);
		double J2 = Nor + sin2 / 2;

		double E_4 = Nor - e1 * J2
				 + Math.pow(e1, 2) * 5 / 3 * (3 * J2 + sin2 * cosSq) / 4
				 - Math.pow(e1, 3) * 35 / 27 * (5 * (3 * J2 + sin2 * cosSq) / 4
				 + sin2 * cosSq * cosSq) / 3;

		double nab = (N - 6397033.7875500005 * E_4) / v * (1 - E_sq) + Nor;
		double sinhE = (Math.exp(E_3) - Math.exp(-E_3)) / 2;
		double delta = Math.atan(sinhE / Math.cos(nab));
		double tao = Math.atan(Math.cos(delta) * Math.tan(nab));

		// Multiplying by 1e7, rounding and dividing keeps seven decimal places.
		double latitude = Math.round((Nor + (1 + ep_sq * cosSq - ep_sq * Math.sin(Nor) * Math.cos(Nor) * (tao - Nor) * 3 / 2)
				* (tao - Nor)) * 180 / Math.PI * 10000000) / 10000000.0;

		// zone * 6 − 183 is the zone's central meridian. With easting 500000, E_1, sinhE and delta
		// are all 0, so zone 18 gives exactly −75.
		double longitude = Math.round((delta * 180 / Math.PI
			                 + zone * 6 - 183) * 10000000) / 10000000.0;
		
		return new double[]{latitude, longitude};
	}
	
	/**
	 * m2UsFeet holds meters per US survey foot, so dividing converts meters to feet: 1 m gives
	 * about 3.2808333 ft.
	 */
	public static double m2USFeet(double meter){
		return meter / m2UsFeet;
	}

	/**
	 * Same for international feet: 1 m gives about 3.2808399 ft.
	 */
	public static double m2IntlFeet(double meter){
		return meter / m2IntlFeet;
	}

	/**
	 * Multiplying by meters per foot reverses m2USFeet: 10 ft gives about 3.048006 m.
	 */
	public static double USFeet2m(double feet){
		return feet * m2UsFeet;
	}

	public static double IntlFeet2m(double feet){
		return feet * m2IntlFeet;
	}
	
	/*
	 * round the value to three decimal places
	 */
	public static double spcFormat(double dblValue){
		// Example: 1234.56789 becomes 1234567.89, rounds to the long 1234568 and returns 1234.568.
		return Math.round(dblValue * 1000) / 1000.0;
	}
	
	/**
	 * Case-insensitive; null or any other spelling returns false.
	 */
	public static boolean isUnitMeter(String wktUnit){
		if(wktUnit!=null && (
				wktUnit.equalsIgnoreCase("meter") ||
				wktUnit.equalsIgnoreCase("metre") ||
				wktUnit.equalsIgnoreCase("meters"))){
			return true;
		}			
		return false;
	}
	
	public static boolean isUnitDegree(String wktUnit){
		if(wktUnit!=null && (
				wktUnit.equalsIgnoreCase("degree"))){
			return true;
		}
		return false;
	}
	
	public static boolean isUnitUSFeet(String wktUnit){
		// "feet" counts as US survey feet here, while "foot" and "ft" count as international feet
		// in isUnitIntlFeet.
		if(wktUnit!=null && (
				wktUnit.equalsIgnoreCase("US survey foot") ||
				wktUnit.equalsIgnoreCase("feet") ||
				wktUnit.equalsIgnoreCase("ftUS") ||
				wktUnit.equalsIgnoreCase("US_ft") ||
				wktUnit.equalsIgnoreCase("USft") ||
				wktUnit.equalsIgnoreCase("ftUS"))){
			return true;
		}
		return false;
	}
	
	public static boolean isUnitIntlFeet(String wktUnit){
		if(wktUnit!=null && (
				wktUnit.equalsIgnoreCase("International foot") ||
				wktUnit.equalsIgnoreCase("foot") ||
				wktUnit.equalsIgnoreCase("ft"))){
			return true;
		}
		return false;
	}
	
	/**
	 * Maps a WKT unit to "meter", "US_ft", "ft" or "deg". Every branch reassigns, so a null or
	 * unknown unit yields null rather than the initial "meter".
	 */
	public static String getVDatumUnit(String wktUnit){
		String vVerUnit = "meter";
		if(isUnitMeter(wktUnit)){
			vVerUnit = "meter";
		}else if(isUnitUSFeet(wktUnit)){
			vVerUnit = "US_ft";
		}else if(isUnitIntlFeet(wktUnit)){
			vVerUnit = "ft";
		}else if(isUnitDegree(wktUnit)){
			vVerUnit = "deg";
		}else{
			vVerUnit = null;
		}
		return vVerUnit;
	}
	
	public static String getVDatumCS(String wktCoorSys){
		return SimpleGeoStringNADCON5.getCoordinateSystem(wktCoorSys);
	}
	
	/**
	 * Scans every key with equalsIgnoreCase, so "wgs 84" finds WGS84_G1674. Null or unknown names
	 * return null because equalsIgnoreCase(null) is false.
	 */
	public static Datum getVDatumDatum(String wktDatum){
		Datum datum = null;
		for(String key:GeoCoorConvertUtil.wktDatumMap.keySet()){
			if(key.equalsIgnoreCase(wktDatum)){
				datum = GeoCoorConvertUtil.wktDatumMap.get(key);
				break;
			}
		}
		return datum;
	}
	
	/**
	 * Case-sensitive lookup limited to the entries put in the static block; other labels, such as
	 * "CT", return null.
	 */
	public static String getVDatumSpcZone(String wktZone){
		return wktSpc83ZoneMap.get(wktZone);
	}

	/**
	 * Ellipsoid constants shared by ecef2lla and lla2ecef; asq and esq are their squares, computed
	 * once at class initialization.
	 */
	private static final double semiMajorAxis = 6378137;
	private static final double eccentricity = 0.081819190842622;
	
	private static final double asq = Math.pow(semiMajorAxis, 2);
	private static final double esq = Math.pow(eccentricity, 2);
	
	/**
	 * Meters per foot, held as boxed Doubles and unboxed at each use; the US value equals
	 * 1200/3937.
	 */
	static Double m2UsFeet = 0.30480060960121924;
	static Double m2IntlFeet = 0.3048;
}
