/*
 * Converts between geodetic coordinate forms and unit names for a datum-transformation tool.
 * Static, stateless helpers go from Earth-centred Cartesian to latitude/longitude/height and back
 * on the WGS84 ellipsoid, and from UTM strings to degrees. They also convert between meters and
 * either foot, and round state plane values. The name-lookup helpers map WKT-style unit, datum and
 * state plane zone names onto the program's own datum constants and code strings. Lookups read
 * static maps filled once at class load, so callers need no setup.
 */
package gov.priretec.vdatum.filetransform.gtx2image.utils;

import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;

import java.util.HashMap;
import java.util.Locale;

public class GeoCoorConvertUtil {
    /**
     * Several spellings of each datum name point at the same Datum constant, so "WGS 84", "WGS84"
     * and "WGS_1984" all resolve to one value; getVDatumDatum matches these keys ignoring case.
     */
    static final HashMap<String, Datum> wktDatumMap;
    static {
        wktDatumMap = new HashMap<String, Datum>();
        wktDatumMap.put("NAD83", SupportedGeodeticDatum.NAD83);
        wktDatumMap.put("North_American_Datum_1983", SupportedGeodeticDatum.NAD83);
        wktDatumMap.put("North American Datum 1983", SupportedGeodeticDatum.NAD83);
        wktDatumMap.put("WGS84", SupportedGeodeticDatum.WGS84_G1674);
        wktDatumMap.put("WGS 84", SupportedGeodeticDatum.WGS84_G1674);
        wktDatumMap.put("WGS_1984", SupportedGeodeticDatum.WGS84_G1674);
        wktDatumMap.put("NAD27", SupportedGeodeticDatum.NAD27);
        wktDatumMap.put("North_American_Datum_1927", SupportedGeodeticDatum.NAD27);
        wktDatumMap.put("North American Datum 1927", SupportedGeodeticDatum.NAD27);
    }
    
    String SPCNAD83Label = "AL E - 0101,AL W - 0102,AK 1 - 5001,AK 2 - 5002," +
            "AK 3 - 5003,AK 4 - 5004,AK 5 - 5005,AK 6 - 5006,AK 7 - 5007," +
            "AK 8 - 5008,AK 9 - 5009,AK10 - 5010,AZ E - 0201,AZ C - 0202," +
            "AZ W - 0203,AR N - 0301,AR S - 0302,CA 1 - 0401,CA 2 - 0402," +
            "CA 3 - 0403,CA 4 - 0404,CA 5 - 0405,CA 6 - 0406,CO N - 0501," +
            "CO C - 0502,CO S - 0503,CT - 0600,DE - 0700,FL E - 0901," +
            "FL W - 0902,FL N - 0903,GA E - 1001,GA W - 1002,HI 1 - 5101," +
            "HI 2 - 5102,HI 3 - 5103,HI 4 - 5104,HI 5 - 5105,ID E - 1101," +
            "ID C - 1102,ID W - 1103,IL E - 1201,IL W - 1202,IN E - 1301," +
            "IN W - 1302,IA N - 1401,IA S - 1402,KS N - 1501,KS S - 1502," +
            "KY1Z - 1600,KY N - 1601,KY S - 1602,LA N - 1701,LA S - 1702," +
            "LASH - 1703,ME E - 1801,ME W - 1802,MD - 1900,MA M - 2001," +
            "MA I - 2002,MI N - 2111,MI C - 2112,MI S - 2113,MN N - 2201," +
            "MN C - 2202,MN S - 2203,MS E - 2301,MS W - 2302,MO E - 2401," +
            "MO C - 2402,MO W - 2403,MT - 2500,NE - 2600,NV E - 2701," +
            "NV C - 2702,NV W - 2703,NH - 2800,NJ - 2900,NM E - 3001," +
            "NM C - 3002,NM W - 3003,NY E - 3101,NY C - 3102,NY W - 3103," +
            "NY L - 3104,NC - 3200,ND N - 3301,ND S - 3302,OH N - 3401," +
            "OH S - 3402,OK N - 3501,OK S - 3502,OR N - 3601,OR S - 3602," +
            "PA N - 3701,PA S - 3702,RI - 3800,SC - 3900,SD N - 4001," +
            "SD S - 4002,TN - 4100,TX N - 4201,TXNC - 4202,TX C - 4203," +
            "TXSC - 4204,TX S - 4205,UT N - 4301,UT C - 4302,UT S - 4303," +
            "VT - 4400,VA N - 4501,VA S - 4502,WA N - 4601,WA S - 4602," +
            "WV N - 4701,WV S - 4702,WI N - 4801,WI C - 4802,WI S - 4803," +
            "WY E - 4901,WYEC - 4902,WYWC - 4903,WY W - 4904,PRVI - 5200," +
            "GU - 5400,ME E (2000) - 1811,ME C (2000) - 1812,ME W (2000) - 1813";
    
    String SPCNAD83Zones = "0101,0102,5001,5002,5003,5004,5005,5006,5007,5008," +
            "5009,5010,0201,0202,0203,0301,0302,0401,0402,0403,0404,0405,0406," +
            "0501,0502,0503,0600,0700,0901,0902,0903,1001,1002,5101,5102,5103," +
            "5104,5105,1101,1102,1103,1201,1202,1301,1302,1401,1402,1501,1502," +
            "1600,1601,1602,1701,1702,1703,1801,1802,1900,2001,2002,2111,2112," +
            "2113,2201,2202,2203,2301,2302,2401,2402,2403,2500,2600,2701,2702," +
            "2703,2800,2900,3001,3002,3003,3101,3102,3103,3104,3200,3301,3302," +
            "3401,3402,3501,3502,3601,3602,3701,3702,3800,3900,4001,4002,4100," +
            "4201,4202,4203,4204,4205,4301,4302,4303,4400,4501,4502,4601,4602," +
            "4701,4702,4801,4802,4803,4901,4902,4903,4904,5200,5400,1811,1812,1813";
    /**
     * Maps a state plane zone label to its four-digit zone code, and both "NC" and "North
     * Carolina" give "3200"; getVDatumSpcZone reads it by exact, case-sensitive key.
     */
    static final HashMap<String, String> wktSpc83ZoneMap;
    static {
        wktSpc83ZoneMap = new HashMap<String, String>();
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
    
    static final HashMap<String, String> wktSpc27ZoneMap;
    static {
        wktSpc27ZoneMap = new HashMap<String, String>();
    }
    
    //like the default WGS84 Definition
    private static final double semiMajorAxis = 6378137.0;
    /**
     * First eccentricity; its square is used throughout in place of the flattening.
     */
    private static final double eccentricity = 0.081819190842622;
    
    private static final double semiMajorAxisSquared = Math.pow(semiMajorAxis, 2);
    private static final double eccentricitySquared = Math.pow(eccentricity, 2);
    /**
     * Meters per US survey foot, so dividing meters by it gives feet: 1 m / 0.3048006096 ≈ 3.28083
     * US ft.
     */
    static Double m2UsFeet = 0.30480060960121924;
    static Double m2IntlFeet = 0.3048;
    
    
    /**
     * Returns {latitude deg, longitude deg, height m} for a three-element {x, y, z} in meters, or
     * null for a null array or any other length. The result comes in closed form from Bowring's
     * single-step approximation, with no iteration.
     */
    public static double[] ecef2lla(double[] ecef){
        if(ecef != null && ecef.length == 3){
            double x = ecef[0];
            double y = ecef[1];
            double z = ecef[2];
            // This is the semi-minor axis b = a·sqrt(1 − e²), and h below is the second
            // eccentricity sqrt((a² − b²)/b²).
            double a = Math.sqrt(semiMajorAxisSquared * (1-eccentricitySquared));
            double a2 = Math.pow(a, 2);
            double h = Math.sqrt((semiMajorAxisSquared - a2)/a2);
            
            double xyDist = Math.sqrt(Math.pow(x, 2)+Math.pow(y, 2));
            // Gives a first guess of the parametric latitude from the distance off the z-axis,
            // which the next two terms correct toward geodetic latitude.
            double theta = Math.atan2(semiMajorAxis*z, a*xyDist);
            double lon = Math.atan2(y, x);
            
            double top = z + Math.pow(h, 2)*a*Math.pow(Math.sin(theta), 3);
            double bottom = xyDist - eccentricitySquared*semiMajorAxis*Math.pow(Math.cos(theta), 3);

            double lat = Math.atan2(top,bottom);
            // Prime vertical radius of curvature at the computed latitude; the height is then the
            // distance along the normal past this radius.
            double v = semiMajorAxis/(Math.sqrt(1-eccentricitySquared*Math.pow(Math.sin(lat), 2)));

            return new double[]{Math.toDegrees(lat), Math.toDegrees(lon%(Math.PI*2)), xyDist/Math.cos(lat)-v};
        }
        return null;
    }
    
    /**
     * Takes {lat, lon, height} with lat and lon in radians, since they go straight into Math.sin
     * and Math.cos, and unlike ecef2lla, which returns degrees. Returns {x, y, z} in meters, or
     * null for a null array or a length other than three.
     */
    public static double[] lla2ecef(double[] lla){
        if(lla != null && lla.length == 3){
            double lat = lla[0];
            double lon = lla[1];
            double h = lla[2];
            // Prime vertical radius of curvature at this latitude. z scales it by (1 − e²) because
            // the ellipsoid is flattened along the polar axis.
            double geopotential = semiMajorAxis / Math.sqrt(1-eccentricitySquared*Math.pow(Math.sin(lat), 2));
            double x = (geopotential + h)*Math.cos(lat)*Math.cos(lon);
            double y = (geopotential + h)*Math.cos(lat)*Math.sin(lon);
            double z = (geopotential*(1-eccentricitySquared) + h) * Math.sin(lat);
            return new double[]{x,y,z};
        }
        return null;
    }

    /**
     * Expects "zone letter easting northing" separated by single spaces, for example "18 T 585628
     * 4511322". It returns {lat, lon} in degrees, rounded to seven decimals. A token that does not
     * parse throws NumberFormatException, and fewer than four tokens throws
     * ArrayIndexOutOfBoundsException.
     */
    public static double[] UTM2Deg(String utm){
        //getting zone number
        String[] utmArray = utm.split(" ");
        int zoneNumber = Integer.parseInt(utmArray[0]);
        //getting zone letter
        char zoneLetter = utmArray[1].toUpperCase(Locale.ENGLISH).charAt(0);
        //getting east
        double east = Double.parseDouble(utmArray[2]);
        //getting north
        double north = Double.parseDouble(utmArray[3]);
        //regarding the north
        double yd = zoneLetter > 'M' ? 78:83;
        // Letters after 'M' are northern-hemisphere bands. Any other letter is taken as southern,
        // so the 10,000,000 m false northing is removed before the inverse projection.
        if(yd == 83){
            north = north - 10000000.0;
        }
        
        //calc the utm to degree
        final double k0 = 0.9996;
        final double e2Prime = 0.006739496742; // second eccentricity squared
        final double k0PolarRadius = 6.3970337875500005E06; // k0 times the polar radius of curvature
        final double alpha = 0.0050546225565;
        double x = east - 500000.0; //remove 500,000 meter offset for longitude
        double phi = north / 6366197.724 / k0;
        double cosPhi2 = Math.pow(Math.cos(phi), 2.0);
        double sin2Phi = Math.sin(2.0 * north / 6366197.724 / k0);
        double v = k0PolarRadius / Math.sqrt(1.0 + e2Prime * cosPhi2);
        double a = x / v;
        double eps = e2Prime * Math.pow(a, 2.0) / 2.0 * cosPhi2;
        double xi = a * (1.0 - eps / 3.0);
        double j2 = phi + sin2Phi / 2.0;
        double j4Num = 3.0 * j2 + sin2Phi * cosPhi2;
        // meridian arc term
        double bm = phi - alpha * j2 + Math.pow(alpha, 2.0) * 5.0 / 3.0 * j4Num / 4.0
                - Math.pow(alpha, 3.0) * 35.0 / 27.0 * (5.0 * j4Num / 4.0 + sin2Phi * cosPhi2 * cosPhi2) / 3.0;
        double nab = (north - k0PolarRadius * bm) / v * (1.0 - eps) + phi;
        // Hyperbolic sine of xi written out with exponentials.
        double sinhXi = (Math.exp(xi) - Math.exp(-xi)) / 2.0;
        double deltaLon = Math.atan(sinhXi / Math.cos(nab));
        double tao = Math.atan(Math.cos(deltaLon) * Math.tan(nab));

        double lat = phi + (1.0 + e2Prime * cosPhi2 - e2Prime * Math.sin(phi) * Math.cos(phi) * (tao - phi) * 3.0 / 2.0) * (tao - phi);
        lat = Math.round(lat * 180.0 / Math.PI * 10000000.0)/10000000.0;
        // long origin in middle of zone
        double lon = Math.round((deltaLon * 180.0 / Math.PI + zoneNumber * 6 - 183.0) * 10000000.0)/10000000.0;
        return new double[]{lat, lon};
    }
    
    //converting meter unit to US survery feet
    public static double m2USFeet(double meters){
            return meters / m2UsFeet;
    }
    
    //converting meter unit to International feet
    public static double m2IntlFeet(double meters){
            return meters / m2IntlFeet;
    }
    
    public static double USFeet2m(double feet){
        return feet * m2UsFeet;
    }
    
    public static double IntlFeet2m(double feet){
        return feet * m2IntlFeet;
    }
    
    /**
     * Rounds to three decimals with Math.round, so 1234.56789 becomes 1234.568 and ties round
     * upward. That is millimeter precision when the value is in meters.
     */
    public static double spcFormat(double spcValue){
        return Math.round(spcValue*1000.0)/1000.0;
    }
    
    public static boolean isUnitMeter(String unit){
        // Matching ignores case, and null is never a meter unit; the same holds for the other
        // isUnit checks.
        if(unit != null && (unit.equalsIgnoreCase("meter") || unit.equalsIgnoreCase("metre") || unit.equalsIgnoreCase("meters"))){
            return true;
        }
        return false;
    }
    
    public static boolean isUnitDegree(String unit){
        if(unit != null && unit.equalsIgnoreCase("degree")){
            return true;
        }
        return false;
    }
    
    public static boolean isUnitUSFeet(String unit){
        // The plain word "feet" counts as US survey feet here, while "foot" and "ft" count as
        // international feet in isUnitIntlFeet.
        if(unit != null && (unit.equalsIgnoreCase("US survey foot") || unit.equalsIgnoreCase("feet") || unit.equalsIgnoreCase("ftUS") || unit.equalsIgnoreCase("US_ft") || unit.equalsIgnoreCase("USft")|| unit.equalsIgnoreCase("ftUS"))){
            return true;
        }
        return false;
    }
    
    public static boolean isUnitIntlFeet(String unit){
        if(unit != null && (unit.equalsIgnoreCase("International foot") || unit.equalsIgnoreCase("foot") || unit.equalsIgnoreCase("ft"))){
            return true;
        }
        return false;
    }
    
    /**
     * Gives "meter", "US_ft", "ft" or "deg" for a recognised unit name. Null or any unrecognised
     * name yields null, because null fails isUnitMeter and then every other check as well.
     */
    public static String getVDatumUnit(String unit){
        //default unit -- meters unit
        String vdatumUnit = "meter";
        if(! isUnitMeter(unit)){
            if(isUnitUSFeet(unit)){
                vdatumUnit = "US_ft";
            }else if(isUnitIntlFeet(unit)){
                vdatumUnit = "ft";
            }else if(isUnitDegree(unit)){
                vdatumUnit = "deg";
            }else{
                vdatumUnit = null;
            }
        }
        return vdatumUnit;
    }
    
    public static String getVDatumCS(String wkt){
        return SimpleGeoStringNADCON5.getCoordinateSystem(wkt);
    }
    
    /**
     * A linear scan of the alias keys with equalsIgnoreCase, so "nad83" finds NAD83. No match,
     * including a null name, returns null.
     */
    public static Datum getVDatumDatum(String datumName){
        Datum datum = null;
        for(String crs:wktDatumMap.keySet()){
            if(crs.equalsIgnoreCase(datumName)){
                datum = wktDatumMap.get(crs);
                break;
            }
        }
        return datum;
    }
    
    /**
     * Case-sensitive lookup. Only the labels put in wktSpc83ZoneMap resolve, and any other name,
     * for example "AZ E", returns null.
     */
    public static String getVDatumSpcZone(String spcName){
        return wktSpc83ZoneMap.get(spcName);
    }
}
