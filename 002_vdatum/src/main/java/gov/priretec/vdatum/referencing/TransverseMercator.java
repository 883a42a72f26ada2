/*
 * Projects geographic longitude/latitude in degrees to projected easting/northing and back. It
 * uses a Transverse Mercator series for UTM and NAD83 state plane zones, and closed polynomials in
 * US survey feet, converted to meters, for NAD27 state plane zones. loadConstants must run first:
 * from the zone number it chooses UTM mode, NAD83 state plane (parameters from a properties
 * resource) or NAD27 state plane, and every transform reads the fields it sets. In UTM mode each
 * forward call re-derives the zone from the point and reloads constants, so the zone state of the
 * instance changes per point. The single-point inverse, and the NAD27 branch of the array inverse,
 * recover the geographic point and then call the single-point forward to get convergence and point
 * scale.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumMessage;
import gov.priretec.vdatum.geometry.Angular;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * TransverseMercator implements the Transverse Mercator projection for use with
 * GRS80, and Clarke 1866 datums.
 */

public class TransverseMercator extends CoordinateTransform {
    /**
     * Longitude tolerance in degrees, about a twelfth of a degree, that getUTMZone compares
     * against the shifted longitude to reassign points lying near the computed zone bounds.
     */
    private static final double UTM_TOLERANCE = 0.083333333;
    private static final long   serialVersionUID = 8148053646200727557L;

    /**
     * Coefficients of the sin(2φ), sin(4φ) and sin(6φ) terms that, added to the latitude in
     * radians, give the rectified latitude; times rectifyingRadius and scaleFactor this is the
     * meridian distance used by the forward northing.
     */
    private double arcCoeffA; //Constants for the arc along the central meridian in Transverse Mercator
    private double arcCoeffB;
    private double arcCoeffC;

    /**
     * Coefficients of a series in powers of cos² that the inverse multiplies by sin·cos and adds
     * to the arc latitude to reach the footprint latitude.
     */
    private double footCoeff0; //Constants for the foot print latitude in Transverse Mercator
    private double footCoeff2;
    private double footCoeff4;
    private double footCoeff6;

    /**
     * Multiplies the rectified latitude in the forward and, times scaleFactor, divides the
     * northing offset in the inverse.
     */
    private double rectifyingRadius;
    /**
     * Meridian-arc offset subtracted in the forward northing and added back in the inverse; zero
     * in UTM mode, read from the .const property for NAD83 state plane zones.
     */
    private double constantTerm;
    /**
     * True only after loadConstants accepts a zone whose absolute value is 1 to 60; while true,
     * each forward transform reloads constants for the zone of its input point.
     */
    private boolean isUTM;

    /**
     * 0 for northern UTM zones, 10,000,000 for southern ones, and the .fn property for NAD83 state
     * plane zones.
     */
    private double falseNorthing;
    private double falseEasting;
    private double centralMeridian;
    /**
     * Central-meridian scale: 0.9996 for UTM, derived from the .sf property for NAD83 state plane
     * zones.
     */
    private double scaleFactor;
    /**
     * Set from the sign of the zone given to loadConstants; while false, the forward series
     * negates its convergence.
     */
    private boolean southernHemisphere;

    /**
     * NAD27 state plane constants from the .t10 to .t60 properties. By use, spcT10 is the easting
     * offset, spcT20 the reference added to the scaled longitude, spcT34 the latitude term
     * subtracted in the northing, spcT50 a scale multiplier and spcT60 the weight of the cubic
     * easting correction.
     */
    private double spcT10;
    private double spcT20;
    private double spcT34;
    private double spcT50;
    private double spcT60;

    /**
     * Per-zone values for the zone 500x formulas, indexed by the last digit of the zone minus one;
     * isAK29 admits digits 2 to 9 only, so indices 1 to 8 are used. They are added to the scaled
     * longitude, so they share its units.
     */
    private final double[] ak29CentralMeridians = new double[] {
        511200, 511200, 525600, 540000, 554400, 568800, 583200, 597600, 612000
    };
    /**
     * Per-zone easting offsets in US feet for the same zones and indexing, added before conversion
     * to meters and subtracted again in the inverse and in the point scale.
     */
    private final double[] ak29FalseEastings = new double[] {
        500000, 500000, 500000, 500000, 500000, 500000, 700000, 500000, 600000
    };

    /**
     * Constant inside c = sqrt(1 + clarkeE2·cos²φ), the radius factor of the zone 500x forward
     * formulas.
     */
    private final double clarkeE2 = 0.0068147849;

    /**
     * Coefficients of the NAD27 state plane inverse formulas.
     */
    private final double[] inverseCoeffs = new double[] {
        0.3048006099, 0.009873675553, 1047.54671, 6.19276, 0.050912, 25.52381, 4.0831, 30.92241724, 3.9174
    };

    //spc index 0-4 for easting, 5-8 for northing, 9 for convergence and 10 for point scale
    private final double[] spcCoeffs = new double[] {
       30.92241724,      // spcCoeff[0]: scaling of transformation of easting coordinate
       3.9174,          // spcCoeff[1]: coefficients of polynomials for easting and longitude
       4.0831,          // spcCoeff[2]: coefficients of polynomials for easting and longitude
       3.28083333,      // spcCoeff[3]: coefficients of polynomials for easting
       0.000000002552381, // spcCoeff[4]: coefficients of polynomials for easting
       101.2794065,     // spcCoeff[5]: coefficients of polynomials for northing
       1052.893882,     // spcCoeff[6]: coefficients of polynomials for northing
       4.483344,        // spcCoeff[7]: coefficients of polynomials for northing
       0.02352,         // spcCoeff[8]: coefficients of polynomials for northing
       0.0000000000019587, // spcCoeff[9]: coefficients of polynomials for convergence
       881.749162       // spcCoeff[10]: divisor of the point scale term
    };

    /**
     * The only constructor available will be the protected one.
     *
     * @param datum
     *            The GeodeticDatum which will be paired with the Transverse
     *            Mercator.
     */
    protected TransverseMercator(Datum datum){
    	// super(datum) runs first; the branches below then compare the ellipsoid field by
    	// identity.
    	super(datum);

        // The instance starts outside UTM mode until loadConstants selects a UTM zone.
        isUTM = false;
        // Each supported ellipsoid gets its own arc and footprint series; only the Transverse
        // Mercator series read them, never the NAD27 state plane polynomials.
        if ( ellipsoid == Ellipsoid.GRS80 ) {
            arcCoeffA = -0.00251882792848646341;
            arcCoeffB = 2.6435410857695780e-06;
            arcCoeffC = -3.4526289497003877e-09;
            rectifyingRadius = 6367449.14577104680;
            footCoeff0 = 0.00502289394782376689;
            footCoeff2 = 2.9370625411126423e-05;
            footCoeff4 = 2.3505913330469521e-07;
            footCoeff6 = 2.1806071773676830e-09;
        }
        else if ( ellipsoid == Ellipsoid.CLARKE_1866 ) {
            arcCoeffA = -0.0025468707729052477;
            arcCoeffB = 2.7027314203872648e-06;
            arcCoeffC = -3.5692351984814135e-09;
            rectifyingRadius = 6367399.68916194900;
            footCoeff0 = 0.00507864958541085355;
            footCoeff2 = 3.0025566650247520e-05;
            footCoeff4 = 2.4296018106274560e-07;
            footCoeff6 = 2.2793505206666913e-09;
        }
        else if ( ellipsoid == Ellipsoid.WGS84 ) {
            arcCoeffA = -0.00251882791611900145;
            arcCoeffB = 2.6435410598099520e-06;
            arcCoeffC = -3.4526288988429880e-09;
            rectifyingRadius = 6367449.14582341580;
            footCoeff0 = 0.00502289392323360022;
            footCoeff2 = 2.9370625123863788e-05;
            footCoeff4 = 2.3505912985832247e-07;
            footCoeff6 = 2.1806071345404103e-09;
        }
        else { //allows compilation of non-supported datums into a wider application
            // Construction still succeeds for other ellipsoids, with every arc and footprint term
            // set to zero.
            arcCoeffA = 0.0;
            arcCoeffB = 0.0;
            arcCoeffC = 0.0;
            rectifyingRadius = 0.0;
            footCoeff0 = 0.0;
            footCoeff2 = 0.0;
            footCoeff4 = 0.0;
            footCoeff6 = 0.0;
        }
    }

    /**
     * Calculates the UTM Zone from a longitude; the zone is negative in the
     * southern hemisphere.
     *
     * @return UTM Zone
     */
    public int getUTMZone(double longitude, double latitude) {

        // Shifting by 180 makes longitudes from -180 to 180 non-negative, so the division below
        // counts 6-degree zones starting at 1.
        longitude += 180;
        // The cast applies to the longitude before dividing, so this is integer division: for -75
        // the shifted 105 gives 105 / 6 = 17 and zone 18.
        int zone = (int) longitude / 6 + 1;

        // A longitude of 180 gives 360 / 6 + 1 = 61, which wraps to zone 1.
        if (zone > 60)
            zone -= 60;

        // For zone 18, lowBound is 102 and highBound is 114 on the shifted scale; -75 (105) lies 3
        // and 9 degrees away, both beyond the tolerance, so zone 18 stands.
        int lowBound = (zone - 1) * 6;
        int highBound = (zone + 1) * 6;
        // A point within tolerance of lowBound drops one zone: exactly -78 shifts to 102, which
        // divides to zone 18 but becomes 17 here; zone 1 wraps to 60, as happens for -180.
        if (Math.abs(longitude - lowBound) <= UTM_TOLERANCE) {
            if (--zone == 0)
                zone = 60;
        }
        else if (Math.abs(longitude - highBound) <= UTM_TOLERANCE) {
            // Stepping up past 60 wraps back to 1.
            if (++zone > 60)
                zone -= 60;
        }
        // Southern latitudes return the zone negated, the form loadConstants reads as southern
        // hemisphere.
        if (latitude < 0)
            return 0 - zone;
        return zone;
    }

    @Override
    public void transform(double[] src, double[] dest, int numPts ) {
        // Builds one fresh PointDescription per point for the four-argument overload to fill, and
        // flags a point when its first or second coordinate is NODATA; src must hold at least
        // numPts·dimension values.
        PointDescription[] sinkProperties = new PointDescription[numPts];
        for ( int i=0; i<sinkProperties.length; i++ ) {
            sinkProperties[i] = new PointDescription();
            if ( Registry.isNODATA(src[i*dimension]) || Registry.isNODATA(src[i*dimension+1]) ) {
                sinkProperties[i].put("nodata", "y");
            }
        }
        // The annotations built here are not returned, so a caller of this overload receives only
        // the coordinates in dest.
        transform( src, dest, sinkProperties, numPts);
    }

    @Override
    public void inverseTransform(double[] src, double[] dest, int numPts ) {
        // Same preparation as the forward overload, applied to easting/northing input.
        PointDescription[] sinkProperties = new PointDescription[numPts];
        for ( int i=0; i<sinkProperties.length; i++ ) {
            sinkProperties[i] = new PointDescription();
            if ( Registry.isNODATA(src[i*dimension]) || Registry.isNODATA(src[i*dimension+1]) ) {
                sinkProperties[i].put("nodata", "y");
            }
        }
        // As in the forward overload, only dest reaches the caller.
        inverseTransform( src, dest, sinkProperties, numPts);
    }

    /**
     * Loads in the necessary constants for the target zone and ellipsoid.
     */
    @Override
    public void loadConstants(int zone) {
        // A negative zone marks the southern hemisphere; the stored zone string is the absolute
        // value, so -18 stores "18".
        if (zone < 0) {
            this.zone = String.valueOf(0-zone);
            southernHemisphere = true;
        }
        else {
            this.zone = String.valueOf(zone);
            southernHemisphere = false;
        }

        // Absolute values 1 to 60 select UTM mode; for 18 or -18 the central meridian is
        // toRadians(-183 + 108) = -75 degrees, the middle of that 6-degree zone.
        if ((Math.abs(zone) >= 1) && (Math.abs(zone) <= 60)) {
            isUTM = true;
            scaleFactor = 0.9996;
            falseEasting = 500000;
            falseNorthing = 0;
            // Southern UTM zones start northing at 10,000,000.
            if (zone < 0) {
                falseNorthing = 10000000;
                southernHemisphere = true;
            }
            // UTM northings carry no meridian-arc offset.
            constantTerm = 0;
            // Both branches evaluate to -183 + 6·|zone| degrees.
            if (zone < 0)
                centralMeridian = Math.toRadians(-183 - 6 * zone);
            else
                centralMeridian = Math.toRadians(-183 + 6 * zone);
        }
        else if (zone > 100 && zone < 5401) {
            // Zones 101 to 5400 are state plane zones; three-digit numbers are zero-padded so 501
            // becomes "0501", the form used in the resource name and the property keys.
            if ( this.zone.length() == 3 )
                this.zone = "0"+this.zone;
            // Leaving UTM mode stops forward transforms from reloading the zone per point.
            isUTM = false;
            String filePrefix = "resources/nad";
            String filePostFix = ".properties";
            // Clarke 1866 zones outside the 500x set read the five NAD27 constants from
            // resources/nad27spc<zone>.properties; the 500x zones read no file because their
            // constants are in the ak29 arrays.
            if (ellipsoid == Ellipsoid.CLARKE_1866 && !isAK29(this.zone)) {
                filePrefix += "27spc";
                String zoneFile = filePrefix + this.zone + filePostFix;
                // The resource is resolved relative to CoordinateTransform, which sits in the same
                // package as this class.
                InputStream binFileInput = CoordinateTransform.class.getResourceAsStream(zoneFile);
                Properties zoneProps = new Properties();
                try {
                    zoneProps.load(binFileInput);
                    // A missing key makes getProperty return null, and Double.parseDouble then
                    // throws NullPointerException instead of the IllegalArgumentException below.
                    spcT10 = Double.parseDouble(zoneProps.getProperty(this.zone + ".t10"));
                    spcT20 = Double.parseDouble(zoneProps.getProperty(this.zone + ".t20"));
                    spcT34 = Double.parseDouble(zoneProps.getProperty(this.zone + ".t34"));
                    spcT50 = Double.parseDouble(zoneProps.getProperty(this.zone + ".t50"));
                    spcT60 = Double.parseDouble(zoneProps.getProperty(this.zone + ".t60"));
                    binFileInput.close();
                } catch (IOException ioe) {
                    // Only an IOException from load is turned into an IllegalArgumentException
                    // naming the resource.
                    throw new IllegalArgumentException("Unable to load SPC properties file [" + zoneFile + "]");
                }
            }
            else if (ellipsoid == Ellipsoid.GRS80) {
                filePrefix += "83spc";
                String zoneFile = filePrefix + this.zone + filePostFix;
                // GRS80 zones read false easting, false northing, central meridian in degrees,
                // scale and the arc constant from resources/nad83spc<zone>.properties.
                InputStream binFileInput = TransverseMercator.class.getResourceAsStream(zoneFile);
                Properties zoneProps = new Properties();

                try {
                    zoneProps.load(binFileInput);
                    falseEasting = Double.parseDouble(zoneProps.getProperty(this.zone + ".fe"));
                    falseNorthing = Double.parseDouble(zoneProps.getProperty(this.zone + ".fn"));
                    centralMeridian = Math.toRadians(Double.parseDouble(zoneProps.getProperty(this.zone + ".cm")));
                    scaleFactor = Double.parseDouble(zoneProps.getProperty(this.zone + ".sf"));
                    // The .sf property holds a denominator: 50000 becomes 1 - 1/50000 = 0.99998,
                    // and any value of 1 or less gives a scale of exactly 1.
                    scaleFactor = scaleFactor > 1.0 ? 1 - 1.0/scaleFactor : 1.0;
                    // genPropertiesFile computes this value as the scaled meridian distance at the
                    // origin latitude of the zone; the forward subtracts it from the northing.
                    constantTerm = Double.parseDouble(zoneProps.getProperty(this.zone + ".const"));
                    binFileInput.close();
                } catch (IOException ioe) {
                    throw new IllegalArgumentException("Unable to load SPC properties file [" + zoneFile + "]");
                }
            }
        }
        else {
            // Rejects zone 0, absolute values 61 to 100, values of 5401 or more, and negatives
            // below -60.
            throw new IllegalArgumentException("Invalid zone [" + this.zone + "]");
        }
    }

    /**
     * Accepts only the trimmed zone strings "5002" through "5009" and returns false for null, for
     * other lengths or prefixes, and for a non-numeric fourth character; callers use that digit
     * minus one as the index into the ak29 arrays.
     */
    private boolean isAK29(String zone) {
        boolean isak29 = (zone != null && zone.trim().length() == 4);
        if ( isak29 )
            isak29 = zone.trim().startsWith("500");
        if ( isak29 ) {
            int ak29Num;
            try {
                // A non-numeric fourth character throws NumberFormatException, which the catch
                // turns into false.
                ak29Num = Integer.parseInt(zone.trim().substring(3));
                isak29 = (ak29Num >= 2 && ak29Num <= 9);
            } catch ( NumberFormatException nfe ) {
                isak29 = false;
            }
        }
        return isak29;
    }

    /**
     * Transforms INPUT:(longitude, latitude) OUTPUT:(easting, northing)
     */
    @Override
    public PointDescription transform(double longitude, double latitude){
        // Single-point forward from degrees; the result holds oPoint as "easting,northing",
        // oConvergence in degrees, oScaleFactor and oZone.
        PointDescription pd = null;
        // NODATA in either coordinate returns a -999999 placeholder pair and the nodata flag, with
        // no convergence, scale or zone entries.
        if ( Registry.isNODATA(latitude) || Registry.isNODATA(longitude) ) {
            pd = new PointDescription();
            pd.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
            pd.put("nodata", "y");
            return pd;
        }
        // In UTM mode the zone is recomputed from this point, so the point is projected in its own
        // zone, and this.zone, the central meridian and the hemisphere fields change for every
        // later call.
        if ( isUTM ) {
            this.loadConstants(getUTMZone(longitude, latitude));
        }

        double latRadian = Math.toRadians(latitude);
        double lonRadian = Math.toRadians(longitude);
        //localize parameters
        double sinLat, cosLat, tanLat;
        double epsSinLat;
        double arcLat;
        double lonPrimeMeridian, lonPrimeMeridianCosLat, l3;
        double tanSqrd;
        double ellRadOfCurv, oneMinusEpsTimesSinSqrd;
        double lonTerm1, lonTerm2, lonTerm3;
        double latTerm1, latTerm2, latTerm3, latTerm4;
        double forwConv, pointScale;
        double convNumerator, scaleDenominator;
        double easting, northing;

        // NAD27 state plane zones use closed polynomials in US survey feet in place of the
        // ellipsoid series; the result is converted to meters at the end of this branch.
        if (ellipsoid == Ellipsoid.CLARKE_1866 && !isUTM) { //nad27 sp zones
            if (isAK29(zone)) {
                // For zone "5003" the fourth character 3 gives index 2, the third entry of each
                // ak29 array.
                int zoneAK = Integer.parseInt(zone.substring(3)) - 1;
                // nk is the scaled longitude offset from the zone's central value, in units of
                // 10,000, and is the variable of every series below.
                double nk = (ak29CentralMeridians[zoneAK] + lonRadian * 206264.8062471) / 10000.0;
                double nkSqrd = nk * nk;
                double nk4th = nkSqrd * nkSqrd;
                double g = Math.cos(latRadian);
                double g2 = g * g;
                double g4 = g2 * g2;
                double g6 = g4 * g2;
                // c grows with cos²φ and divides the easting and northing terms; rho2 is
                // |sinφ|·cosφ.
                double c = Math.sqrt(1 + clarkeE2 * g2);
                double rho2 = Math.sqrt(1 - g2) * g;

                // Northing in feet: a meridian term (scaled latitude minus a fixed offset and a
                // sin·cos correction) plus even powers of nk.
                northing = 101.269278503 * (latRadian * 206264.8062471 - 193900.05442 - (1052.893943 - 4.483386 * g2 + 0.0235990 * g4) * rho2) +
                           24673.6748 * rho2 / c * nkSqrd * (1 + 0.0001958703 * nkSqrd * (-1 + 6 * g2 + 0.0613330600000 * g4 + 0.000185770000 * g6) + 0.000000015346 * nk4th * (1 - 60 * g2 + 117.75 * g4 + 4.0890 * g6));
                // Easting in feet: the zone's offset plus odd powers of nk.
                easting = ak29FalseEastings[zoneAK] + 1017862.15 * g / c * nk * (1 - 0.00039174050900 * nkSqrd * (1 - 2 * g2 - 0.00681478490000 * g4) + 0.0000000460382 * nk4th * (1 - 20 * g2 + 23.6047 * g4 + 0.49070 * g6));

                // Dividing by the same factor that scaled the latitude returns the convergence in
                // radians, so the later toDegrees yields degrees.
                forwConv = rho2 / g * nk * (10000.0 + 7.8348100 * nkSqrd * (g2 + 0.0204400 * g4 + 0.00009000 * g6) + 0.0036830 * nk4th * (3 * g4 - g2)) / 206264.8062471;
                // Point scale starts at 0.9999 and grows with the square of the distance from the
                // zone's easting offset, in millions of feet.
                pointScale = 0.999900000 * (1 + Math.pow(c, 4) / 881.572821 * Math.pow((easting - ak29FalseEastings[zoneAK]) / 1000000.0, 2));
            }
            else {
                double sinLat2, cosLat2;
                double t1, t2, t3, t4, t5;
                double lon0;

                // The general NAD27 path evaluates the easting first, then uses its squared term
                // to correct the latitude before computing the northing.
                sinLat = Math.sin(latRadian);
                cosLat = Math.cos(latRadian);
                sinLat2 = sinLat * sinLat;
                cosLat2 = cosLat * cosLat;

                tanLat = Math.tan(latRadian);

                // t1 and t2 are latitude-dependent radius factors; t1 is recomputed after the
                // latitude correction, while t2 keeps the input latitude and feeds only the point
                // scale.
                t1 =  1 -  0.006768658 * sinLat2;
                t2 =  1 +  0.0068147849 * cosLat2;

                latTerm1 = latRadian * 206264.8062471;
                // lon0 is the negated scaled longitude, so spcT20 - lon0 below equals spcT20 plus
                // the scaled longitude.
                lon0 = -lonRadian * 206264.8062471;

                // t3 is the first easting approximation: the longitude offset less a cubic term,
                // times cosφ over sqrt(t1).
                t3 = spcCoeffs[0] * cosLat * (spcT20 - lon0 - spcCoeffs[1] * Math.pow((spcT20 - lon0) / 10000.0, 3)) / Math.sqrt(t1);
                // t4 adds a second cubic correction in t3 scaled by 10^-5.
                t4 = t3 + spcCoeffs[2] * Math.pow((t3 * 0.00001), 3);
                // Easting in feet: spcT10 plus the scaled t4 plus a cubic term weighted by spcT60.
                easting = spcT10 + spcCoeffs[3] * t4 * spcT50 + spcT60 * Math.pow((spcCoeffs[3] * t4 * spcT50 * 0.00001), 3);
                // t5 is a first corrected latitude in radians; it only supplies the sine and
                // tangent used to refine t1 and the correction.
                t5 = (latTerm1 + spcCoeffs[4] * t4 * t4 * t1 * t1 * tanLat) / 206264.8062471;

                sinLat = Math.sin(t5);
                tanLat = Math.tan(t5);
                t1 =  1 -  0.006768658 * sinLat * sinLat;
                // The correction is applied again to the input's scaled latitude, using t1 and tan
                // from t5, so latTerm1 is a once-iterated corrected latitude.
                latTerm1 = latTerm1 + spcCoeffs[4] * t4 * t4 * t1 * t1 * tanLat;

                t5 = latTerm1 / 206264.8062471;
                cosLat = Math.cos(t5);
                cosLat2 = cosLat * cosLat;
                sinLat = Math.sin(t5);

                // The convergence uses the sine and cosine of the mean of the input and corrected
                // latitudes.
                double cosLatMin = Math.cos((latRadian + t5)/2);
                double sinLatMin = Math.sin((latRadian + t5)/2);

                lonTerm1 = spcT20 - lon0;

                // Northing in feet: spcCoeffs[5]·spcT50 times the corrected latitude, less spcT34
                // and a sin·cos series in cos².
                northing = spcCoeffs[5] * spcT50 *
                    (latTerm1 - spcT34 - (spcCoeffs[6] - (spcCoeffs[7] - spcCoeffs[8] * cosLat2) * cosLat2) * sinLat * cosLat);

                // Convergence grows with the longitude offset and the sine of the mean latitude,
                // has a cubic term, and is rescaled to radians.
                forwConv = lonTerm1 * sinLatMin * (1 + spcCoeffs[9] * lonTerm1 * lonTerm1 * cosLatMin * cosLatMin)/ 206264.8062471;
                // Point scale is spcT50 raised by the square of the easting offset in millions of
                // feet.
                pointScale = spcT50 * (1 + t2 * t2 * Math.pow(((easting - spcT10) * 0.000001), 2) / (spcCoeffs[10] * spcT50 * spcT50));
            }
            // Both NAD27 variants compute in US survey feet and leave this branch in meters.
            northing = Unit.convert(northing, Unit.US_FOOT, Unit.METER);
            easting  = Unit.convert(easting, Unit.US_FOOT, Unit.METER);
        }
        else {
            // arcLat is the rectified latitude, the input latitude plus the ellipsoid's sine
            // series; scaleFactor·rectifyingRadius·arcLat is then the meridian distance from the
            // equator.
            arcLat = latRadian + arcCoeffA * Math.sin(2 * latRadian) + arcCoeffB * Math.sin(4 * latRadian) + arcCoeffC * Math.sin(6 * latRadian);

            sinLat          = Math.sin(latRadian);
            cosLat          = Math.cos(latRadian);
            tanLat          = Math.tan(latRadian);
            tanSqrd         = Math.pow(tanLat, 2);
            epsSinLat       = ellipsoid.eps * Math.pow(cosLat, 2);
            // Longitude offset from the central meridian as returned by the inherited getLonDiff,
            // both in radians.
            lonPrimeMeridian = getLonDiff(lonRadian, centralMeridian);
            // l3 is the offset times cosφ, and its square is the variable of both the northing and
            // the easting series.
            l3              = lonPrimeMeridian * cosLat;
            lonPrimeMeridianCosLat = Math.pow(l3, 2);
            // Radius of curvature in the prime vertical, scaled by the central scale factor.
            oneMinusEpsTimesSinSqrd = Math.sqrt(1 - ellipsoid.esq * Math.pow(sinLat, 2));
            ellRadOfCurv    = scaleFactor * ellipsoid.a / oneMinusEpsTimesSinSqrd;

            // lonTerm1 to lonTerm3 feed the northing series and latTerm1 to latTerm4 the easting
            // series.
            lonTerm1 = ellRadOfCurv * tanLat / 2;
            lonTerm2 = (5 - tanSqrd + epsSinLat * (9 + 4 * epsSinLat)) / 12;
            lonTerm3 = (61 + tanSqrd * (tanSqrd - 58) + epsSinLat * (270 - 330 * tanSqrd)) / 360;
            // Negated so that falseEasting - latTerm1·l3·(...) adds to the false easting east of
            // the meridian, where l3 is positive.
            latTerm1     = 0 - ellRadOfCurv;
            latTerm2     = (1 - tanSqrd + epsSinLat) / 6;
            latTerm3     = (5 + tanSqrd * (tanSqrd - 18) + epsSinLat * (14 - 58 * tanSqrd)) / 120;
            latTerm4 = (61 - 479 * tanSqrd + 179 * tanSqrd * tanSqrd - Math.pow(tanSqrd, 3)) / 5040;

            // Northing is false northing plus meridian distance minus constantTerm plus the even
            // series in l3²; on the central meridian l3 is 0 and only the arc term remains.
            northing = falseNorthing + ( scaleFactor * rectifyingRadius * arcLat - constantTerm +
                                        lonTerm1*lonPrimeMeridianCosLat * (1 + lonPrimeMeridianCosLat * (lonTerm2 + lonPrimeMeridianCosLat*(lonTerm3))) );
            // Easting is the odd series in l3 about the false easting; on the central meridian it
            // equals falseEasting exactly.
            easting = falseEasting - ( latTerm1*l3 * (1 + lonPrimeMeridianCosLat * (latTerm2 + lonPrimeMeridianCosLat*(latTerm3 + lonPrimeMeridianCosLat*latTerm4))) );

            // Calculate the convergence angle and the scaling factor at this point //
            convNumerator   = 1 + 3 * epsSinLat + 2 * Math.pow(epsSinLat, 2);
            // convNumerator and scaleDenominator are the latitude-dependent factors of the
            // convergence and point-scale series.
            scaleDenominator= 1 + epsSinLat;
            // Convergence in radians; on the central meridian l3 = 0 gives 0, and the point scale
            // below reduces to scaleFactor, 0.9996 for UTM.
            forwConv        = -tanLat * l3 * (1 + lonPrimeMeridianCosLat * (convNumerator / 3 + (2 - tanSqrd) / 15 * lonPrimeMeridianCosLat));
            pointScale      = scaleFactor * (1 + scaleDenominator / 2 * lonPrimeMeridianCosLat * (1 + (5 - 4  * tanSqrd + epsSinLat * (9 - 24 * tanSqrd)) / 12 * lonPrimeMeridianCosLat) );
            // The sign of the convergence angle is flipped north of the equator //
            if (!southernHemisphere)
                forwConv = -forwConv;
        }

        // Every output is stored as a string, and the convergence is converted to degrees first.
        pd = new PointDescription();
	    pd.put("oPoint", String.valueOf(easting) + "," + String.valueOf(northing));
	    pd.put("oConvergence", String.valueOf(Math.toDegrees(forwConv)));
	    pd.put("oScaleFactor", String.valueOf(pointScale));
	    pd.put("oZone", this.zone);

        return pd;
    }

    /**
     * Transforms INPUT:(easting, northing) OUTPUT:(longitude, latitude)
     */
    @Override
    public PointDescription inverseTransform(double easting, double northing) {
        // Single-point inverse to degrees: after recovering the geographic point it runs the
        // forward projection on it to get convergence, point scale and zone, then replaces oPoint
        // with "longitude,latitude".
        PointDescription pd = null;
        //localize parameters
        double sinLat, cosLat, tanLat;
        double epsSinLat;
        double arcLat;
        double latTerm1;
        double latitude, longitude;

        // NODATA input returns the same placeholder pair and nodata flag as the forward.
        if ( Registry.isNODATA(easting) || Registry.isNODATA(northing) ) {
            pd = new PointDescription();
            pd.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
            pd.put("nodata", "y");
            return pd;
        }

        // The NAD27 state plane inverse works in US survey feet, so the input meters are converted
        // first.
        if (ellipsoid == Ellipsoid.CLARKE_1866 && !isUTM) { //for nad27 sp zones
            double northingFt = Unit.convert(northing, Unit.METER, Unit.US_FOOT);
            double eastingFt = Unit.convert(easting, Unit.METER, Unit.US_FOOT);
            double x;
            double cosLat2;

            if (isAK29(zone)) {
                int zoneAK = Integer.parseInt(zone.substring(3)) - 1;
                double cosLat4, tan2, latTerm2, latTerm3, b, b2, b4;
                // x is a first scaled latitude, linear in the northing; the next line adds a
                // sin·cos series to reach the footprint value.
                x = 193900.0544200 + 0.00987466302498 * northingFt;
                cosLat = Math.cos(x / 206264.8062471);
                cosLat2 = cosLat * cosLat;
                latTerm1 = x + Math.sin(x / 206264.8062471) * cosLat * (1047.546691 + cosLat2 * (6.193011 + 0.050699 * cosLat2));
                // The trig of the footprint latitude feeds the easting corrections; latTerm2 is
                // the radius factor 1 + k·cos² and latTerm3 is its square.
                cosLat = Math.cos(latTerm1 / 206264.8062471);
                cosLat2 = cosLat * cosLat;
                cosLat4 = cosLat2 * cosLat2;
                tanLat = Math.tan(latTerm1 / 206264.8062471);
                tan2 = tanLat * tanLat;
                latTerm2 = 1 +  0.0068147849 * cosLat2;
                latTerm3 = latTerm2 * latTerm2;
                // b is the easting offset from the zone's false easting in millions of feet; the
                // latitude takes even powers of b and the longitude odd powers.
                b = (eastingFt - ak29FalseEastings[zoneAK]) * 0.000001;
                b2 = b * b;
                b4 = b2 * b2;

                latTerm1 = latTerm1 - 233.973645 * b2 * latTerm3 * tanLat * (1 - 0.00018905604 * b2 * (1.9591113 + 3 / cosLat2 + 0.0813590 * cosLat2 + 0.000279 * cosLat4) +
                    0.0000000142969 * b4 * latTerm2 * (15.5 + 45 / cosLat4 - 0.307 / cosLat2 + 1.53 * cosLat2));
                // Longitude is the zone's central value minus the scaled offset series.
                longitude = ak29CentralMeridians[zoneAK] - 9824.513072 * Math.sqrt(latTerm2) / cosLat * b * (1 - 0.00037811208 * latTerm2 * b2 * (2 * tan2 + latTerm2) +
                    0.0000000428906240 * latTerm3 * b4 * (1.054 + 24 / cosLat4 - 20 / cosLat2 - 0.0136 * cosLat2));

                latitude = latTerm1 / 206264.8062471; // in radians
                // Negating and rescaling undoes the forward's central value plus scaled longitude,
                // giving radians.
                longitude = (0 - longitude) / 206264.8062471; // in radians
            }
            else {
                double a, b, c, a1, sinLat2, radiusTerm, cCorr;

                // General NAD27 inverse: x and a remove the cubic easting correction from
                // eastingFt - spcT10, leaving the longitude-related term a.
                x = (eastingFt - spcT10) * (1 - 0.000000000000001 * spcT60 * (eastingFt - spcT10) * (eastingFt - spcT10));
                a = inverseCoeffs[0] * (eastingFt - spcT10 - 0.000000000000001 * spcT60 * Math.pow(x, 3)) / spcT50;
                // b is the first latitude estimate, spcT34 plus the northing scaled by spcT50.
                b = spcT34 + inverseCoeffs[1] * northingFt / spcT50;
                c = b / 206264.8062471;
                sinLat = Math.sin(c);
                cosLat = Math.cos(c);
                cosLat2 = cosLat * cosLat;
                // a1 adds the sin·cos series to give the footprint latitude in scaled units.
                a1 = b + (inverseCoeffs[2] + (inverseCoeffs[3] + inverseCoeffs[4] * cosLat2) * cosLat2) * sinLat * cosLat;
                c = a1 / 206264.8062471;
                sinLat = Math.sin(c);
                sinLat2 = sinLat * sinLat;
                tanLat = Math.tan(c);
                radiusTerm = 1 - ellipsoid.esq * sinLat2;

                // The latitude is reduced by the a² term; b then strips cubic corrections from a
                // to give the longitude offset.
                a1 = a1 - inverseCoeffs[5] * radiusTerm * radiusTerm * tanLat * a * a * 0.0000000001;
                b = a * (1 - inverseCoeffs[6] * a * a * 0.000000000000001);
                b = a - inverseCoeffs[6] * 0.000000000000001 * Math.pow(b, 3);
                a1 = a1 / 206264.8062471;
                sinLat = Math.sin(a1);
                cosLat = Math.cos(a1);
                // c multiplies by the radius factor and divides by the cosine of the final
                // latitude, giving the scaled longitude offset.
                c = b * Math.sqrt(1 - ellipsoid.esq * sinLat * sinLat) / (inverseCoeffs[7] * cosLat);
                cCorr = c * (1 + inverseCoeffs[8] * c * c * 0.000000000001);

                // a1 was rescaled to radians just above.
                latitude = a1; // in radians
                // Longitude in radians is the negation of spcT20 minus the corrected offset,
                // undoing the forward's spcT20 - lon0.
                longitude = -(spcT20 - c - inverseCoeffs[8] * 0.000000000001 * Math.pow(cCorr, 3)) / 206264.8062471; // in radians
            }
            // The forward projection of the recovered point supplies oConvergence, oScaleFactor
            // and oZone; in UTM mode that call also reloads the zone from the recovered longitude.
            pd = transform(Math.toDegrees(longitude), Math.toDegrees(latitude));
            // oPoint is overwritten so it holds the geographic result instead of the re-projected
            // coordinates.
            pd.put("oPoint", String.valueOf(Math.toDegrees(longitude)) + "," + String.valueOf(Math.toDegrees(latitude)));
        }
        else {
            double tan2, ellRadOfCurv;
            double a1, a2, a3, a4, a5, a6, sb1, sb2;
            // arcLat inverts the forward meridian term: northing less false northing plus
            // constantTerm, divided by the scaled rectifying radius.
            arcLat = (northing - falseNorthing + constantTerm) / (rectifyingRadius * scaleFactor);
            cosLat = Math.cos(arcLat);

            // Footprint latitude: the latitude whose meridian distance matches the northing, from
            // arcLat plus the footCoeff series in cos².
            latTerm1 = arcLat + Math.sin(arcLat)*cosLat* (footCoeff0 + footCoeff2 * cosLat * cosLat
                    + footCoeff4 * Math.pow(cosLat, 4) + footCoeff6 * Math.pow(cosLat, 6));

            sinLat = Math.sin(latTerm1);
            cosLat = Math.cos(latTerm1);
            tanLat = Math.tan(latTerm1);
            tan2 = tanLat * tanLat;
            epsSinLat = ellipsoid.eps * cosLat * cosLat;
            // Prime-vertical radius at the footprint latitude, scaled as in the forward.
            ellRadOfCurv = ellipsoid.a * scaleFactor / Math.sqrt(1 - ellipsoid.esq * sinLat * sinLat);
            // a1 is the easting offset over that radius; the latitude correction uses its even
            // powers and the longitude its odd powers divided by cos of the footprint latitude.
            a1 = (easting - falseEasting) / ellRadOfCurv;
            a2 = -tanLat * (1 + epsSinLat) / 2;
            sb1 = -(5 + 3 * tan2 + epsSinLat * (1 - 9 * tan2) -
                         4 * epsSinLat * epsSinLat) / 12;
            sb2= (61 + 45 * tan2 * (2 + tan2) +
                         epsSinLat * (46 - 252 * tan2 - 60 * tan2 * tan2)) / 360;
            a3 = 1;
            a4 = -(1 + 2 * tan2 + epsSinLat) / 6;
            a5 = (5 + tan2 * (28 + 24 * tan2) +
                         epsSinLat * (6 + 8 * tan2)) / 120;
            a6 = -(61 + 662 * tan2 + 1320 * tan2 * tan2 + 720 *
                         Math.pow(tan2, 3)) / 5040;

            // At falseEasting a1 is 0, so the latitude is the footprint latitude and the longitude
            // is the central meridian.
            latitude = latTerm1 + a2*(a1*a1) * (1 + a1*a1 * (sb1 + a1*a1*(sb2)));
            longitude = a3 * a1 * (1 + a1*a1 * (a4 + a1*a1*(a5 + a1*a1*a6))) / cosLat +
               centralMeridian;

            // Same re-projection for annotations as in the state plane branch, followed by the
            // same oPoint replacement.
            pd = transform(Math.toDegrees(longitude), Math.toDegrees(latitude));
            pd.put("oPoint", String.valueOf(Math.toDegrees(longitude)) + "," + String.valueOf(Math.toDegrees(latitude)));
        }
        return pd;
    }

    /**
     * Writes NAD83 properties files for Maine zones 1811, 1812 and 1813 to the working directory,
     * computing each .const from its origin latitude with the GRS80 meridian-arc series. The file
     * names match the resources that loadConstants reads under resources/, including the fe, fn,
     * cm, sf and const keys. An IOException is reported through VDatumMessage, not thrown.
     */
    private static void genPropertiesFile() {
        String filePrefix = "nad";
        String parameterFileDatumPart = "83";
        Ellipsoid ellipsoid = Ellipsoid.GRS80;
        double ll;
        double a, b;
        double epsSqrt, a1, a2, a3, theta2, theta4, theta6;
        double scaleFactor, azimCorr, latTerm2;
        double degToRad = Math.PI / 180;

        a = ellipsoid.a;
        // Semi-minor axis from the semi-major axis and the inverse flattening.
        b = a*(1 - 1 / ellipsoid.inverseFlattening);
        // (a-b)/(a+b); a1, a2 and a3 are its square, cube and fourth power.
        epsSqrt = (a-b) / (a+b);
        a1 = Math.pow(epsSqrt, 2);
        a2 = Math.pow(epsSqrt, 3);
        a3 = Math.pow(epsSqrt, 4);
        // theta2, theta4 and theta6 are the sin(2φ), sin(4φ) and sin(6φ) coefficients of the
        // rectified-latitude series, the same form the forward evaluates with arcCoeffA to
        // arcCoeffC.
        theta2 = 0 - 3 * epsSqrt / 2 + 9 * a2 / 16;
        theta4 = 15 * a1 / 16 - 15 * a3 / 32;
        theta6 = 0 - 35.0 / 48.0 * a2;

        //scale of the meridian arc
        ll = a * (1 - epsSqrt) * (1 - a1) * (1 + 2.25 * a1 + 3.515625 * a3);

        // The ll computed above plays the part of rectifyingRadius: ll times the series gives
        // meridian distance.
        try {
            Properties zoneProps;
            String zoneFile;
            String zone;

            //maine east
            zone = "1811";
            // Each zone gets a fresh Properties, so no key from one zone reaches the next file.
            zoneProps = new Properties();
            zoneFile = filePrefix + parameterFileDatumPart + "spc" + zone + ".properties";

            zoneProps.setProperty(zone + ".zone", zone);
            zoneProps.setProperty(zone + ".proj", "TM");
            zoneProps.setProperty(zone + ".label", "ME E (2000)");
            zoneProps.setProperty(zone + ".fn", "0.0");
            zoneProps.setProperty(zone + ".cm", "-67.87500000");
            zoneProps.setProperty(zone + ".fe", "700000");
            zoneProps.setProperty(zone + ".originLat", "43.83333333");
            zoneProps.setProperty(zone + ".sf", "50000.0");
            // Same conversion loadConstants applies to .sf: 1 - 1/50000 = 0.99998.
            scaleFactor = 50000.0 > 1.0 ? 1 - 1/50000.0 : 1.0;
            latTerm2 = 43.83333333 * degToRad;
            // const is the scaled meridian distance from the equator to the origin latitude;
            // subtracting it in the forward makes the northing at the origin latitude on the
            // central meridian equal falseNorthing.
            azimCorr = scaleFactor * ll * (latTerm2 + theta2 * Math.sin(2 * latTerm2) + theta4 * Math.sin(4 * latTerm2) + theta6 * Math.sin(6 * latTerm2));
            // Double.toString keeps enough digits for parseDouble in loadConstants to read back
            // the same value.
            zoneProps.setProperty(zone + ".const", new Double(azimCorr).toString());

            // Each file is written at once; an IOException skips the remaining zones and goes to
            // the catch.
            storeProps(zoneProps, zoneFile, "NAD83 SPC zone " + zone + " - ME E (2000)");

            //maine center
            zone = "1812";
            zoneProps = new Properties();
            zoneFile = filePrefix + parameterFileDatumPart + "spc" + zone + ".properties";

            zoneProps.setProperty(zone + ".zone", zone);
            zoneProps.setProperty(zone + ".proj", "TM");
            zoneProps.setProperty(zone + ".label", "ME C (2000)");
            zoneProps.setProperty(zone + ".cm", "-69.12500000");
            zoneProps.setProperty(zone + ".fe", "500000.0");
            zoneProps.setProperty(zone + ".fn", "0.0");
            zoneProps.setProperty(zone + ".originLat", "43.5000000");
            zoneProps.setProperty(zone + ".sf", "50000.0");
            scaleFactor = 50000.0 > 1.0 ? 1 - 1/50000.0 : 1.0;
            latTerm2 = 43.5 * degToRad;
            azimCorr = scaleFactor * ll * (latTerm2 + theta2 * Math.sin(2 * latTerm2) + theta4 * Math.sin(4 * latTerm2) + theta6 * Math.sin(6 * latTerm2));
            zoneProps.setProperty(zone + ".const", new Double(azimCorr).toString());

            storeProps(zoneProps, zoneFile, "NAD83 SPC zone " + zone + " - ME C (2000)");

            //maine west
            zone = "1813";
            zoneProps = new Properties();
            zoneFile = filePrefix + parameterFileDatumPart + "spc" + zone + ".properties";

            zoneProps.setProperty(zone + ".zone", zone);
            zoneProps.setProperty(zone + ".proj", "TM");
            zoneProps.setProperty(zone + ".label", "ME W (2000)");
            zoneProps.setProperty(zone + ".cm", "-70.37500000");
            zoneProps.setProperty(zone + ".fe", "300000");
            zoneProps.setProperty(zone + ".fn", "0.0");
            zoneProps.setProperty(zone + ".originLat", "42.83333333");
            zoneProps.setProperty(zone + ".sf", "50000.0");
            scaleFactor = 50000.0 > 1.0 ? 1 - 1/50000.0 : 1.0;
            latTerm2 = 42.83333333 * degToRad;
            azimCorr = scaleFactor * ll * (latTerm2 + theta2 * Math.sin(2 * latTerm2) + theta4 * Math.sin(4 * latTerm2) + theta6 * Math.sin(6 * latTerm2));
            zoneProps.setProperty(zone + ".const", new Double(azimCorr).toString());

            storeProps(zoneProps, zoneFile, "NAD83 SPC zone 181W - ME W (2000)");
        } catch (IOException ioe) {
            // Files already written stay on disk.
            VDatumMessage.show(ioe, "Unable to generate the Maine SPC 2000 zones!");
        }
    }

    /**
     * Writes props to a path relative to the working directory and closes the stream in finally,
     * even when store throws.
     */
    private static void storeProps(Properties props, String file, String comment) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            props.store(out, comment);
        } finally {
            out.close();
        }
    }

    /**
     * Command-line entry point that only regenerates the Maine zone files.
     */
    public static void main(String[] args) {
        genPropertiesFile();
    }


    /**
     * Prints sample projections and NAD27/NAD83 UTM round trips for one test point; being private,
     * it is callable only from inside this class.
     */
    private static void main_test(String[] args) throws CoordinateTransformException {
        // Runs zones 901 and 5008 through testTransform on points given in degrees, the first
        // converted from DMS strings by Angular.
        CoordinateTransform.testTransform(901, (new Angular("-80 05 09.61")).degrees(), (new Angular("26 18 21.27")).degrees());
        double lat = 65.658558;
        double lon = -166.413345;
        System.out.println( (new Angular(lat)).toDMS() );
        System.out.println( (new Angular(lon)).toDMS() );
        CoordinateTransform.testTransform(5008, lon, lat);

        //Compare NAD27 & NAD83 CoordinateTransform
        lon = -88.85837217028927;
        lat = 30.010831248884653;
        System.out.println("Testing point: " + String.valueOf(lon) + "," + String.valueOf(lat));

        // Zone string "19" is passed here, but in UTM mode the forward call reloads the zone from
        // the point itself.
        CoordinateTransform ct = CoordinateTransform.getCoordinateTransform(SupportedGeodeticDatum.NAD27, Key.UTM.toString(), "19");
        ct.setDimension(2);
        PointDescription pd = ct.transform(lon, lat);
        System.out.println("Forward: " + pd.toString());
        double[] forVals = pd.getCoordinates(false);
        pd = ct.inverseTransform(forVals[0], forVals[1]);
        double[] backVals = pd.getCoordinates(false);
        double lon2 = backVals[0], lat2 = backVals[1];
        System.out.println("Backward: " + pd);
        // Differences are in arcseconds, truncated toward zero by the int cast, so a sub-second
        // error prints as 0.
        System.out.println("Lon diff (sec): " + (int) ((lon2 - lon)*3600.0) + " Lat diff (sec): " + (int) ((lat2 - lat) * 3600.0));

        ct = CoordinateTransform.getCoordinateTransform(SupportedGeodeticDatum.NAD83, Key.UTM.toString(), "19");
        ct.setDimension(2);
        pd = ct.transform(lon, lat);
        System.out.println("Forward: " + pd.toString());
        forVals = pd.getCoordinates(false);
        pd = ct.inverseTransform(forVals[0], forVals[1]);
        backVals = pd.getCoordinates(false);
        lon2 = backVals[0];
        lat2 = backVals[1];
        System.out.println("Backward: " + pd);
        System.out.println("Lon diff (sec): " + (int) ((lon2 - lon)*3600.0) + " Lat diff (sec): " + (int) ((lat2 - lat) * 3600.0));
    }

    /**
     * Transforms INPUT:(longitude, latitude) OUTPUT:(easting, northing)
     */
    @Override
    public void transform(double[] src, double[] dest, PointDescription[] sinkProperties, int numPts) {
        // Array forward: reads (longitude, latitude) from the first two slots of each
        // dimension-sized record and replaces them with (easting, northing); sinkProperties needs
        // a non-null entry for each point.
        double latRadian;
        double lonRadian;
        double sinLat, cosLat, tanLat;
        double epsSinLat;
        double lonPrimeMeridian, lonPrimeMeridianCosLat, l3;
        double tanSqrd;
        double ellRadOfCurv, oneMinusEpsTimesSinSqrd;
        double arcLat;

        //localize parameters
        double easting, northing;
        double forwConv, pointScale;

        double lonTerm1, lonTerm2, lonTerm3;
        double latTerm1, latTerm2, latTerm3, latTerm4;
        double convNumerator, scaleDenominator;

        // Copying first carries any slots past the first two of each record into dest unchanged.
        System.arraycopy(src, 0, dest, 0, numPts*dimension);

        for (int i=0; i<numPts; i++) {
            double latitude = src[i*dimension+1];
            double longitude = src[i*dimension];

            // NODATA points get -999999 in both slots and no annotations here; the nodata flag
            // comes only from the three-argument overload.
            if ( Registry.isNODATA(latitude) || Registry.isNODATA(longitude) ) {
                dest[i*dimension+1] = -999999.0;
                dest[i*dimension] = -999999.0;
                continue;
            }

            latRadian = Math.toRadians(latitude);
            lonRadian = Math.toRadians(longitude);
            // As in the single-point forward, UTM mode reloads constants per point, so consecutive
            // points may land in different zones and this.zone ends as the zone of the last point.
            if ( isUTM ) {
                this.loadConstants(getUTMZone(longitude, latitude));
            }

            // These branches repeat the single-point formulas; the two copies agree only if they
            // are changed together.
            if (ellipsoid == Ellipsoid.CLARKE_1866 && !isUTM) { //nad27 sp zones
                if (isAK29(zone)) {
                    // Same zone 500x index and formulas as the single-point forward.
                    int zoneAK = Integer.parseInt(zone.substring(3)) - 1;
                    double nk = (ak29CentralMeridians[zoneAK] + lonRadian * 206264.8062471) / 10000.0;
                    double nkSqrd = nk * nk;
                    double nk4th = nkSqrd * nkSqrd;
                    double g = Math.cos(latRadian);
                    double g2 = g * g;
                    double g4 = g2 * g2;
                    double g6 = g4 * g2;
                    double c = Math.sqrt(1 + clarkeE2 * g2);
                    double rho2 = Math.sqrt(1 - g2) * g;

                    northing = 101.269278503 * (latRadian * 206264.8062471 - 193900.05442 - (1052.893943 - 4.483386 * g2 + 0.0235990 * g4) * rho2) +
                               24673.6748 * rho2 / c * nkSqrd * (1 + 0.0001958703 * nkSqrd * (-1 + 6 * g2 + 0.0613330600000 * g4 + 0.000185770000 * g6) + 0.000000015346 * nk4th * (1 - 60 * g2 + 117.75 * g4 + 4.0890 * g6));
                    easting = ak29FalseEastings[zoneAK] + 1017862.15 * g / c * nk * (1 - 0.00039174050900 * nkSqrd * (1 - 2 * g2 - 0.00681478490000 * g4) + 0.0000000460382 * nk4th * (1 - 20 * g2 + 23.6047 * g4 + 0.49070 * g6));

                    forwConv = rho2 / g * nk * (10000.0 + 7.8348100 * nkSqrd * (g2 + 0.0204400 * g4 + 0.00009000 * g6) + 0.0036830 * nk4th * (3 * g4 - g2)) / 206264.8062471;
                    pointScale = 0.999900000 * (1 + Math.pow(c, 4) / 881.572821 * Math.pow((easting - ak29FalseEastings[zoneAK]) / 1000000.0, 2));
                }
                else {
                    double sinLat2, cosLat2;
                    double t1, t2, t3, t4, t5;
                    double lon0;

                    sinLat = Math.sin(latRadian);
                    cosLat = Math.cos(latRadian);
                    sinLat2 = sinLat * sinLat;
                    cosLat2 = cosLat * cosLat;

                    tanLat = Math.tan(latRadian);

                    t1 =  1 -  0.006768658 * sinLat2;
                    t2 =  1 +  0.0068147849 * cosLat2;

                    latTerm1 = latRadian * 206264.8062471;
                    lon0 = -lonRadian * 206264.8062471;

                    // Same two-pass latitude correction as the single-point NAD27 path.
                    t3 = spcCoeffs[0] * cosLat * (spcT20 - lon0 - spcCoeffs[1] * Math.pow((spcT20 - lon0) / 10000.0, 3)) / Math.sqrt(t1);
                    t4 = t3 + spcCoeffs[2] * Math.pow((t3 * 0.00001), 3);
                    easting = spcT10 + spcCoeffs[3] * t4 * spcT50 + spcT60 * Math.pow((spcCoeffs[3] * t4 * spcT50 * 0.00001), 3);
                    t5 = (latTerm1 + spcCoeffs[4] * t4 * t4 * t1 * t1 * tanLat) / 206264.8062471;

                    sinLat = Math.sin(t5);
                    tanLat = Math.tan(t5);
                    t1 =  1 -  0.006768658 * sinLat * sinLat;
                    latTerm1 = latTerm1 + spcCoeffs[4] * t4 * t4 * t1 * t1 * tanLat;

                    t5 = latTerm1 / 206264.8062471;
                    cosLat = Math.cos(t5);
                    cosLat2 = cosLat * cosLat;
                    sinLat = Math.sin(t5);

                    double cosLatMin = Math.cos((latRadian + t5)/2);
                    double sinLatMin = Math.sin((latRadian + t5)/2);

                    lonTerm1 = spcT20 - lon0;

                    northing = spcCoeffs[5] * spcT50 *
                        (latTerm1 - spcT34 - (spcCoeffs[6] - (spcCoeffs[7] - spcCoeffs[8] * cosLat2) * cosLat2) * sinLat * cosLat);

                    forwConv = lonTerm1 * sinLatMin * (1 + spcCoeffs[9] * lonTerm1 * lonTerm1 * cosLatMin * cosLatMin)/ 206264.8062471;
                    pointScale = spcT50 * (1 + t2 * t2 * Math.pow(((easting - spcT10) * 0.000001), 2) / (spcCoeffs[10] * spcT50 * spcT50));

                }
                // Converted from US survey feet to meters, as in the single-point path.
                northing = Unit.convert(northing, Unit.US_FOOT, Unit.METER);
                easting  = Unit.convert(easting, Unit.US_FOOT, Unit.METER);
            }
            else { //all other zones
                // Same Transverse Mercator series as the single-point forward, with this point's
                // constants.
                arcLat = latRadian + arcCoeffA * Math.sin(2 * latRadian) + arcCoeffB * Math.sin(4 * latRadian) + arcCoeffC * Math.sin(6 * latRadian);

                sinLat          = Math.sin(latRadian);
                cosLat          = Math.cos(latRadian);
                tanLat          = Math.tan(latRadian);
                tanSqrd         = Math.pow(tanLat, 2);
                epsSinLat       = ellipsoid.eps * Math.pow(cosLat, 2);
                lonPrimeMeridian = getLonDiff(lonRadian, centralMeridian);
                l3      = lonPrimeMeridian * cosLat;
                lonPrimeMeridianCosLat = Math.pow(l3, 2);

                oneMinusEpsTimesSinSqrd = Math.sqrt(1 - ellipsoid.esq * Math.pow(sinLat, 2));
                ellRadOfCurv    = scaleFactor * ellipsoid.a / oneMinusEpsTimesSinSqrd;

                lonTerm1 = ellRadOfCurv * tanLat / 2;
                lonTerm2 = (5 - tanSqrd + epsSinLat * (9 + 4 * epsSinLat)) / 12;
                lonTerm3 = (61 + tanSqrd * (tanSqrd - 58) + epsSinLat * (270 - 330 * tanSqrd)) / 360;
                latTerm1     = 0 - ellRadOfCurv;
                latTerm2     = (1 - tanSqrd + epsSinLat) / 6;
                latTerm3     = (5 + tanSqrd * (tanSqrd - 18) + epsSinLat * (14 - 58 * tanSqrd)) / 120;
                latTerm4 = (61 - 479 * tanSqrd + 179 * tanSqrd * tanSqrd - Math.pow(tanSqrd, 3)) / 5040;

                northing = falseNorthing + ( scaleFactor * rectifyingRadius * arcLat - constantTerm +
                                             lonTerm1*lonPrimeMeridianCosLat * (1 + lonPrimeMeridianCosLat * (lonTerm2 + lonPrimeMeridianCosLat*(lonTerm3))) );
                easting = falseEasting - ( latTerm1*l3 * (1 + lonPrimeMeridianCosLat * (latTerm2 + lonPrimeMeridianCosLat*(latTerm3 + lonPrimeMeridianCosLat*latTerm4))) );

                // Calculate the convergence angle and the scaling factor at this point //
                convNumerator   = 1 + 3 * epsSinLat + 2 * Math.pow(epsSinLat, 2);
                scaleDenominator= 1 + epsSinLat;
                forwConv        = -tanLat * l3 * (1 + lonPrimeMeridianCosLat * (convNumerator / 3 + (2 - tanSqrd) / 15 * lonPrimeMeridianCosLat));
                pointScale      = scaleFactor * (1 + scaleDenominator / 2 * lonPrimeMeridianCosLat * (1 + (5 - 4 * tanSqrd + epsSinLat * ( 9 - 24 * tanSqrd)) / 12 * lonPrimeMeridianCosLat) );

                // The sign of the convergence angle is flipped north of the equator //
                if (!southernHemisphere)
                    forwConv = -forwConv;
            }

            // The outputs replace the copied input at the same offsets, and the recorded zone is
            // the one in force for this point.
            dest[i*dimension+1] = northing;
            dest[i*dimension]   = easting;
            sinkProperties[i].put("oZone", this.zone);
            sinkProperties[i].put("oConvergence", String.valueOf(Math.toDegrees(forwConv)));
            sinkProperties[i].put("oScaleFactor", String.valueOf(pointScale));
        }
    }


    /**
     * Transforms INPUT:(easting, northing) OUTPUT:(longitude, latitude)
     */
    @Override
    public void inverseTransform(double[] src, double[] dest, PointDescription[] sinkProperties, int numPts) {
        //localize parameters
        double sinLat, cosLat, tanLat;
        double epsSinLat;
        double arcLat;
        double latTerm1;

        // The copy keeps the extra slots; the loop replaces the first two slots of each record
        // with longitude and latitude in degrees.
        System.arraycopy(src, 0, dest, 0, numPts*dimension);

        for (int i=0; i<numPts; i++) {
            double northing = src[i*dimension+1];
            double easting = src[i*dimension];
            double longitude;
            double latitude;

            // NODATA input gets the -999999 pair and no annotations.
            if ( Registry.isNODATA(easting) || Registry.isNODATA(northing) ) {
                dest[i*dimension+1] = -999999.0;
                dest[i*dimension] = -999999.0;
                continue;
            }

            // The zone is not recomputed per point here: every point uses the constants loaded
            // before the call.
            if (ellipsoid == Ellipsoid.CLARKE_1866 && !isUTM) { //for nad27 sp zones
                double cosLat2;
                double x;
                double northingFt = Unit.convert(northing, Unit.METER, Unit.US_FOOT);
                double eastingFt = Unit.convert(easting, Unit.METER, Unit.US_FOOT);

                if (isAK29(zone)) {
                    int zoneAK = Integer.parseInt(zone.substring(3)) - 1;
                    double cosLat4, tan2, latTerm2, latTerm3, b, b2, b4;
                    // Same zone 500x inverse formulas as the single-point method.
                    x = 193900.0544200 + 0.00987466302498 * northingFt;
                    cosLat = Math.cos(x / 206264.8062471);
                    cosLat2 = cosLat * cosLat;
                    latTerm1 = x + Math.sin(x / 206264.8062471) * cosLat * (1047.546691 + cosLat2 * (6.193011 + 0.050699 * cosLat2));

                    cosLat = Math.cos(latTerm1 / 206264.8062471);
                    cosLat2 = cosLat * cosLat;
                    cosLat4 = cosLat2 * cosLat2;
                    tanLat = Math.tan(latTerm1 / 206264.8062471);
                    tan2 = tanLat * tanLat;
                    latTerm2 = 1 +  0.0068147849 * cosLat2;
                    latTerm3 = latTerm2 * latTerm2;
                    b = (eastingFt - ak29FalseEastings[zoneAK]) * 0.000001;
                    b2 = b * b;
                    b4 = b2 * b2;

                    latTerm1 = latTerm1 - 233.973645 * b2 * latTerm3 * tanLat * (1 - 0.00018905604 * b2 * (1.9591113 + 3 / cosLat2 + 0.0813590 * cosLat2 + 0.000279 * cosLat4) +
                        0.0000000142969 * b4 * latTerm2 * (15.5 + 45 / cosLat4 - 0.307 / cosLat2 + 1.53 * cosLat2));
                    longitude = ak29CentralMeridians[zoneAK] - 9824.513072 * Math.sqrt(latTerm2) / cosLat * b * (1 - 0.00037811208 * latTerm2 * b2 * (2 * tan2 + latTerm2) +
                        0.0000000428906240 * latTerm3 * b4 * (1.054 + 24 / cosLat4 - 20 / cosLat2 - 0.0136 * cosLat2));

                    latitude = latTerm1 / 206264.8062471; // in radians
                    longitude = (0 - longitude) / 206264.8062471; // in radians
                }
                else {
                    double a, b, c, a1, sinLat2, radiusTerm, cCorr;

                    // Same general NAD27 inverse steps as the single-point method.
                    x = (eastingFt - spcT10) * (1 - 0.000000000000001 * spcT60 * (eastingFt - spcT10) * (eastingFt - spcT10));
                    a = inverseCoeffs[0] * (eastingFt - spcT10 - 0.000000000000001 * spcT60 * Math.pow(x, 3)) / spcT50;
                    b = spcT34 + inverseCoeffs[1] * northingFt / spcT50;
                    c = b / 206264.8062471;
                    sinLat = Math.sin(c);
                    cosLat = Math.cos(c);
                    cosLat2 = cosLat * cosLat;
                    a1 = b + (inverseCoeffs[2] + (inverseCoeffs[3] + inverseCoeffs[4] * cosLat2) * cosLat2) * sinLat * cosLat;
                    c = a1 / 206264.8062471;
                    sinLat = Math.sin(c);
                    sinLat2 = sinLat * sinLat;
                    tanLat = Math.tan(c);
                    radiusTerm = 1 - ellipsoid.esq * sinLat2;

                    a1 = a1 - inverseCoeffs[5] * radiusTerm * radiusTerm * tanLat * a * a * 0.0000000001;
                    b = a * (1 - inverseCoeffs[6] * a * a * 0.000000000000001);
                    b = a - inverseCoeffs[6] * 0.000000000000001 * Math.pow(b, 3);
                    a1 = a1 / 206264.8062471;
                    sinLat = Math.sin(a1);
                    cosLat = Math.cos(a1);
                    c = b * Math.sqrt(1 - ellipsoid.esq * sinLat * sinLat) / (inverseCoeffs[7] * cosLat);
                    cCorr = c * (1 + inverseCoeffs[8] * c * c * 0.000000000001);

                    latitude = a1; // in radians
                    longitude = -(spcT20 - c - inverseCoeffs[8] * 0.000000000001 * Math.pow(cCorr, 3)) / 206264.8062471; // in radians
                }
                // Only the annotations of this forward call are used; its oPoint is discarded.
                PointDescription pd = transform(Math.toDegrees(longitude), Math.toDegrees(latitude));
                // Annotations are stored under i-prefixed keys, apart from the o-prefixed keys a
                // forward pass writes.
                sinkProperties[i].put("iZone", this.zone);
                sinkProperties[i].put("iConvergence", pd.get("oConvergence"));
                sinkProperties[i].put("iScaleFactor", pd.get("oScaleFactor"));
            } else {
                double tan2, ellRadOfCurv;
                double a1, a2, a3, a4, a5, a6, sb1, sb2;
                double l2, l2Sqrd, tanLatitude, tanLatSqrd;
                double forwConv, pointScale;

                // Footprint-latitude inverse as in the single-point method, except that
                // convergence and point scale are computed inline instead of by re-projecting.
                arcLat = (northing - falseNorthing + constantTerm) / (rectifyingRadius * scaleFactor);
                cosLat = Math.cos(arcLat);

                latTerm1 = arcLat + Math.sin(arcLat)*cosLat* (footCoeff0 + footCoeff2 * cosLat * cosLat
                        + footCoeff4 * Math.pow(cosLat, 4) + footCoeff6 * Math.pow(cosLat, 6));

                sinLat = Math.sin(latTerm1);
                cosLat = Math.cos(latTerm1);
                tanLat = Math.tan(latTerm1);
                tan2 = tanLat*tanLat;
                epsSinLat = ellipsoid.eps * cosLat * cosLat;
                ellRadOfCurv = ellipsoid.a * scaleFactor / Math.sqrt(1 - ellipsoid.esq * sinLat * sinLat);
                a1 = (easting - falseEasting) / ellRadOfCurv;
                a2 = -tanLat * (1 + epsSinLat) / 2;
                sb1 = -(5 + 3 * tan2 + epsSinLat * (1 - 9 * tan2) - 4 * epsSinLat * epsSinLat) / 12;
                sb2= (61 + 45 * tan2 * (2 + tan2) + epsSinLat * (46 - 252 * tan2 - 60 * tan2 * tan2)) / 360;
                a3 = 1;
                a4 = -(1 + 2 * tan2 + epsSinLat) / 6;
                a5 = (5 + tan2 * (28 + 24 * tan2) + epsSinLat * (6 + 8 * tan2)) / 120;
                a6 = -(61 + 662 * tan2 + 1320 * tan2 * tan2 + 720 * Math.pow(tan2, 3)) / 5040;

                latitude = latTerm1 + a2*(a1*a1) * (1 + a1*a1*(sb1 + a1*a1*(sb2)));
                longitude = a3 * a1 * (1 + a1*a1*(a4 + a1*a1*(a5 + a1*a1*a6))) / cosLat +centralMeridian;

                // l2 is longitude minus centralMeridian times cos of the recovered latitude, the
                // variable of the convergence and scale series below.
                l2 = (longitude-centralMeridian) * Math.cos(latitude);
                l2Sqrd = l2*l2;
                tanLatitude = Math.tan(latitude);
                tanLatSqrd = tanLatitude*tanLatitude;
                // The convergence and point-scale series take the forward's form but reuse
                // epsSinLat from the footprint latitude.
                forwConv = -tanLatitude*l2*(1 + l2Sqrd*(((1 + 3*epsSinLat + 2*epsSinLat*epsSinLat)/3) + (2 - tanLatSqrd)/15 * l2Sqrd));

                pointScale = scaleFactor*(1 + (1 + epsSinLat) / 2 * l2Sqrd * (1 + (5 - 4 * tanLatSqrd + epsSinLat * ( 9 - 24 * tanLatSqrd)) / 12 * l2Sqrd));

                sinkProperties[i].put("iZone", this.zone);
                sinkProperties[i].put("iConvergence", String.valueOf(Math.toDegrees(forwConv)));
                sinkProperties[i].put("iScaleFactor", String.valueOf(pointScale));
            }

            // Latitude and longitude are in radians in both branches until this conversion to
            // degrees.
            dest[i*dimension+1] = Math.toDegrees(latitude);
            dest[i*dimension]  = Math.toDegrees(longitude);
        }
    }

}
