/*
 * Converts between geographic longitude/latitude in degrees and Lambert conformal state plane
 * easting/northing in meters, with one closed-form formula set for the GRS80 ellipsoid and a
 * series-based set for Clarke 1866 that works in US survey feet internally. loadConstants must run
 * first, because it reads the zone's properties resource into the fields that every forward and
 * inverse computation reads. Points come in singly, returning a PointDescription whose "oPoint"
 * holds the result plus convergence, scale factor and zone, or as interleaved arrays where dest
 * receives coordinates and each PointDescription receives the metadata. A point with either
 * coordinate NODATA yields -999999 for both outputs.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Fields used here but not declared, such as ellipsoid, zone and dimension, are inherited from
 * CoordinateTransform; for any ellipsoid other than GRS80 or Clarke 1866 the single-point methods
 * return zero coordinates and the array methods leave dest as a copy of source.
 */
public class LambertTransform extends CoordinateTransform {
private static final long serialVersionUID = 6369643628355462087L;

/**
 * GRS80-only zone parameters; the central meridian is stored in radians after loading.
 */
private double falseNorthing;
private double falseEasting;
private double centralMeridian;

// From SPC properties file
private double sinfo;
private double mapRad;
private double mapRadOrig;

/**
 * Zone codes whose Clarke 1866 scale factor gets an extra divisor.
 */
private static String[] MI_NAD27_ZONES = new String[] {"2111", "2112", "2113"};

// From SPC constants
private double t10;
private double t20;
private double t30;
private double t40;
private double t50;
private double t60;
private double t78;
private double t90;
private double tte;
private double tel;
/**
 * Set only in the constructor and only for Clarke 1866, otherwise zero: c1 to c4 feed the forward
 * meridian series, d1 to d4 the inverse latitude series, c5 and esqr the scale factor.
 */
private double c1;
private double c2;
private double c3;
private double c4;
private double c5;
private double d1;
private double d2;
private double d3;
private double d4;
private double esqr;

/**
 * Fills only the fixed ellipsoid constants; the per-zone constants still need loadConstants.
 */
public LambertTransform(Datum datum) {
    super(datum);
    if (ellipsoid==Ellipsoid.CLARKE_1866) {
        // Fixed series constants for the Clarke 1866 ellipsoid
        c1 = 101.2794065;
        c2 = 1052.893882;
        c3 = 4.483344;
        c4 = 0.02352;
        c5 = 2.092583216E07;
        d1 = 0.009873675553;
        d2 = 1047.54671;
        d3 = 6.19276;
        d4 = 0.050912;
        esqr = 0.006768658;
    }
}

/**
 * Reads zone, so it depends on loadConstants having set it; the comparison ignores case.
 */
private boolean isMichiganNad27Zone() {
    return ellipsoid==Ellipsoid.CLARKE_1866 && (zone.equalsIgnoreCase(MI_NAD27_ZONES[0]) ||
            zone.equalsIgnoreCase(MI_NAD27_ZONES[1]) || zone.equalsIgnoreCase(MI_NAD27_ZONES[2]));
}

/**
 * The descriptors built here only carry the nodata flag into the four-argument overload and are
 * then dropped, so callers get coordinates only.
 */
public void transform(double[] source, double[] dest, int numPts) {
    PointDescription[] descs = new PointDescription[numPts];
    for (int i=0; i<descs.length; i++) {
        descs[i] = new PointDescription();
        if (Registry.isNODATA(source[i*dimension]) || Registry.isNODATA(source[i*dimension+1])) {
            descs[i].put("nodata", "y");
        }
    }

    transform(source, dest, descs, numPts);
}

public void inverseTransform(double[] source, double[] dest, int numPts) {
    PointDescription[] descs = new PointDescription[numPts];
    for (int i=0; i<descs.length; i++) {
        descs[i] = new PointDescription();
        if (Registry.isNODATA(source[i*dimension]) || Registry.isNODATA(source[i*dimension+1])) {
            descs[i].put("nodata", "y");
        }
    }

    inverseTransform(source, dest, descs, numPts);
}

/**
 * The zone number becomes both the resource name and the key prefix, e.g. 501 becomes "0501",
 * giving "resources/nad83spc0501.properties" for GRS80 and keys like "0501.fe"; 5010 stays "5010".
 * The relative resource path resolves against CoordinateTransform's package. Other ellipsoids only
 * get the zone string set.
 */
public void loadConstants(int zone) {
    this.zone = String.valueOf(zone);
    if (this.zone.length()==3) {// need to prepend a '0' to maintain SPC properties file name convention
        this.zone = "0" + this.zone;
    }
    String propFile = "resources/nad";
    if (ellipsoid==Ellipsoid.CLARKE_1866) {
        propFile += "27spc";
        propFile += this.zone + ".properties";
        InputStream input = CoordinateTransform.class.getResourceAsStream(propFile);
        Properties props = new Properties();
        try {
            // Keys are prefixed by the zone string; an IOException while reading is rethrown as
            // IllegalArgumentException naming the resource path.
            props.load(input);

            // Load the 10 constants
            t10 = Double.parseDouble(props.getProperty(this.zone + ".t10"));
            t20 = Double.parseDouble(props.getProperty(this.zone + ".t20"));
            t30 = Double.parseDouble(props.getProperty(this.zone + ".t30"));
            t40 = Double.parseDouble(props.getProperty(this.zone + ".t40"));
            t50 = Double.parseDouble(props.getProperty(this.zone + ".t50"));
            t60 = Double.parseDouble(props.getProperty(this.zone + ".t60"));
            t78 = Double.parseDouble(props.getProperty(this.zone + ".t78"));
            t90 = Double.parseDouble(props.getProperty(this.zone + ".t90"));
            tte = Double.parseDouble(props.getProperty(this.zone + ".tte"));
            tel = Double.parseDouble(props.getProperty(this.zone + ".tel"));
            input.close();
        } catch (IOException ioe) {
            throw new IllegalArgumentException("Unable to load SPC properties file [" + propFile + "]");
        }
    } else if (ellipsoid==Ellipsoid.GRS80) {
        propFile += "83spc";
        propFile += this.zone + ".properties";
        InputStream input = CoordinateTransform.class.getResourceAsStream(propFile);
        Properties props = new Properties();
        try {
            props.load(input);

            // Load the 3 necessary constants
            falseEasting = Double.parseDouble(props.getProperty(this.zone + ".fe"));
            falseNorthing = Double.parseDouble(props.getProperty(this.zone + ".fn"));
            // The file holds the central meridian in degrees; the formulas need radians.
            centralMeridian = Math.toRadians(Double.parseDouble(props.getProperty(this.zone + ".cm")));

            // Load the 3 constants in the '.const' property
            String values = props.getProperty(this.zone + ".const");
            String[] tokens = values.split(",");
            if (tokens.length > 2) {
                sinfo = Double.parseDouble(tokens[0]);
                mapRad = Double.parseDouble(tokens[1]);
                mapRadOrig = Double.parseDouble(tokens[2]);
            }

            input.close();
        } catch (IOException ioe) {
            throw new IllegalArgumentException("Unable to load SPC properties file [" + propFile + "]");
        }
    }
}

// Latitude-Longitude to Map Coordinates
public PointDescription transform(double lon, double lat) {
	if (Registry.isNODATA(lat) || Registry.isNODATA(lon)) {
		PointDescription pointInfo = new PointDescription();
		pointInfo.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
		pointInfo.put("nodata", "y");
		return pointInfo;
	}

    double latRad = Math.toRadians(lat);
    double lonRad = Math.toRadians(lon);

    double northing = 0;
    double easting = 0;
    double convergence = 0;
    double scaleFactor = 0;

    if (ellipsoid==Ellipsoid.GRS80) {
        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);
        // Convergence is the angle of the point about the cone's apex, proportional to its
        // longitude offset from the central meridian.
        convergence = getLonDiff(lonRad, centralMeridian) * sinfo;
        // Isometric latitude, 0.5·[ln((1+s)/(1-s)) - e·ln((1+e·s)/(1-e·s))] with s = sin(lat); at
        // the equator s = 0 makes both logs zero, so latFn = 0 and conemap = mapRad.
        double latFn = (Math.log((1 + sinLat) / (1 - sinLat)) - ellipsoid.e * Math.log((1 + ellipsoid.e * sinLat) / (1 - ellipsoid.e * sinLat))) / 2.0;
        double conemap = mapRad / Math.exp(sinfo * latFn);
        // On the central meridian convergence is 0, so easting equals falseEasting exactly and
        // northing is falseNorthing + mapRadOrig - conemap.
        northing = falseNorthing + (mapRadOrig - (conemap * Math.cos(convergence)));
        easting = falseEasting + (conemap * Math.sin(convergence));
        // Scale factor is sqrt(1 - e²·sin²lat)·sinfo·conemap / (a·cos lat).
        scaleFactor = Math.sqrt(1 - (ellipsoid.esq * Math.pow(sinLat, 2))) * sinfo * conemap  / (ellipsoid.a * cosLat);
    } else if (ellipsoid==Ellipsoid.CLARKE_1866) {
        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);
        double cosLat2 = cosLat * cosLat;
        // 206264.8062471 is the number of arc seconds per radian
        double m = c1 * (t78 - latRad * 206264.8062471 + (c2 - (c3 - c4 * cosLat2)*cosLat2) * sinLat * cosLat);
        // Scaling by 1e-8 keeps the squared and cubed series terms small.
        double mScaled = m * 1.0e-8;
        double mSqr = mScaled * mScaled;
        double F = t30 + m * t50 * (1 + mSqr * (t90 - mScaled * tte + mSqr * tel));
        // Longitude in arc seconds is offset by t20, scaled by t60, then turned back into radians.
        convergence = t60 * (t20 + lonRad * 206264.8062471) / 206264.8062471;
        double easting_ftUS = t10 + F * Math.sin(convergence);
        // Since 1 - cos θ = 2·sin²(θ/2), this equals t40 - F·cos θ, written so small convergences
        // lose less precision.
        double northing_ftUS = (t40 - F + (2.0 * F * Math.pow(Math.sin(convergence / 2.0), 2)));

        //Scale Factor
        scaleFactor = t60 * F * Math.sqrt(1 - (esqr * sinLat * sinLat)) / c5 / cosLat;
        if (isMichiganNad27Zone()) {
            // special additional factor for 3 michigan 27 zones
            scaleFactor /= 1.00003820;
        }

        // Set output northing and easting
        northing = Unit.convert(northing_ftUS, Unit.US_FOOT, Unit.METER);
        easting = Unit.convert(easting_ftUS, Unit.US_FOOT, Unit.METER);
    }

    PointDescription pointInfo = new PointDescription();
    // Add all point metadata to output PointDescription
    pointInfo.put("oPoint", String.valueOf(easting) + "," + String.valueOf(northing));
	pointInfo.put("oConvergence", String.valueOf(Math.toDegrees(convergence)));
	pointInfo.put("oScaleFactor", String.valueOf(scaleFactor));
	pointInfo.put("oZone", zone);

	return pointInfo;
}

// Map Coordinates to Latitude-Longitude
public PointDescription inverseTransform(double easting, double northing) {
	if (Registry.isNODATA(northing) || Registry.isNODATA(easting)) {
		PointDescription pointInfo = new PointDescription();
		pointInfo.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
		pointInfo.put("nodata", "y");
		return pointInfo;
	}

    double latRad = 0;
    double lonRad = 0;
    double convergence = 0;
    double scaleFactor = 0;

    if (ellipsoid==Ellipsoid.GRS80) {
        // Reverse everything in SPC function
        double conemap = mapRadOrig - (northing - falseNorthing);
        double x = easting - falseEasting;
        double p = Math.atan(x/conemap);
        lonRad = centralMeridian + (p / sinfo);
        lonRad = getLonDiff(lonRad, 0);
        // rho equals the forward conemap, the full distance from the cone apex.
        double rho = Math.sqrt (x*x + conemap*conemap);
        // Solves conemap = mapRad / exp(sinfo·latFn) for latFn, giving the target isometric
        // latitude t1.
        double t1 = Math.log (mapRad / rho) / sinfo;
        double t2 = Math.exp(2 * t1);
        // (t2-1)/(t2+1) is tanh(t1), the sine of latitude on a sphere, used as the starting guess
        // for sin(lat).
        double latitude = (t2 - 1) / (t2 + 1);

        // Three Newton steps on f(s) = latFn(s) - t1, whose derivative is 1/(1-s²) - e²/(1-e²s²);
        // there is no convergence test, the count is fixed.
        for (int i=0; i<3; i++) {
            latitude = latitude - ((((Math.log((1+latitude)/(1-latitude))-ellipsoid.e * Math.log((1+ellipsoid.e*latitude)/(1-ellipsoid.e*latitude)))/2.0) - t1) / ((1/(1-latitude*latitude)) - ellipsoid.esq/(1-ellipsoid.esq*latitude*latitude)));
        }
        latRad = Math.asin (latitude);

        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);
        convergence = getLonDiff(lonRad, centralMeridian) * sinfo;
        // Same scale factor formula as the forward path with rho in place of conemap.
        scaleFactor = Math.sqrt(1 - (ellipsoid.esq * Math.pow(sinLat, 2))) * sinfo * rho / (ellipsoid.a * cosLat);
    } else if (ellipsoid==Ellipsoid.CLARKE_1866) {
        double easting_ftUS = Unit.convert(easting, Unit.METER, Unit.US_FOOT);
        double northing_ftUS = Unit.convert(northing, Unit.METER, Unit.US_FOOT);
        // Inverts easting = t10 + F·sin θ and northing = t40 - F·cos θ for the convergence θ, then
        // solves the forward convergence formula for longitude.
        convergence = Math.atan((easting_ftUS - t10) / (t40 - northing_ftUS));
        lonRad = -(t20 - convergence * 206264.8062471 / t60) / 206264.8062471;
        double cosConv = Math.cos(convergence);
        double sinConv2 = Math.pow(Math.sin(convergence / 2.0), 2);
        // G recovers the forward radius F from the northing offset and θ.
        double G = (t40 - northing_ftUS) / cosConv;
        // Because t40 - northing + 2G·sin²(θ/2) equals G, Fref is (G - t30)/t50, the meridian term
        // times its series factor.
        double Fref = (t40 - t30 - northing_ftUS + (2.0 * G * sinConv2))/ t50;

        // Iterate thrice
        double F = Fref;
        for(int i = 0; i < 3; i++) {
            double Fsqr = F * 1.0e-8;
            Fsqr = Fsqr * Fsqr;
            F = Fref / (1.0 + Fsqr * (t90 - F * 1.0e-8 * tte + Fsqr*tel));
        }

        // Rough latitude in arc seconds from m, then corrected by the d2 to d4 series in its sine
        // and cosine.
        double L_arc = t78 - d1 * F;
        double rad_arc = L_arc / 206264.8062471;
        double sr = Math.sin(rad_arc);
        double cs = Math.cos(rad_arc);
        double cs2 = cs * cs;
        latRad = (L_arc + (d2 + (d3 + (d4 * cs2)) * cs2) * sr * cs) / 206264.8062471;

        //Scale Factor
        double sinLat = Math.sin(latRad);
        double cosLat = Math.cos(latRad);
        // Same form as the forward scale factor with G standing in for F.
        scaleFactor = t60 * G * Math.sqrt (1 - esqr * sinLat * sinLat) / c5 / cosLat;
        if (isMichiganNad27Zone()) {
            // special additional factor for 3 michigan 27 zones
            scaleFactor /= 1.00003820;
        }
    }

    PointDescription pointInfo = new PointDescription();
    // Add all point metadata to outPoint PointDescription
    pointInfo.put("oPoint", String.valueOf(Math.toDegrees(lonRad)) + "," + String.valueOf(Math.toDegrees(latRad)));
	pointInfo.put("iConvergence", String.valueOf(Math.toDegrees(convergence)));
	pointInfo.put("iScaleFactor", String.valueOf(scaleFactor));
	pointInfo.put("iZone", zone);

	return pointInfo;
}

private static void main(String[] args) throws CoordinateTransformException {
    testTransform(5010, -173.461075, 52.083726);
}

/**
 * Source and dest are interleaved with stride dimension, longitude at offset 0 and latitude at 1;
 * descs needs numPts non-null entries. Copying first lets any coordinates past the first two pass
 * through unchanged.
 */
public void transform(double[] source, double[] dest, PointDescription[] descs, int numPts) {
    System.arraycopy(source, 0, dest, 0, numPts*dimension);
    if (ellipsoid==Ellipsoid.GRS80) {
        for (int i=0; i<numPts; i++) {
            // NODATA points get the sentinel and no metadata; the two-array overload has already
            // flagged them.
            if (Registry.isNODATA(source[i*dimension]) || Registry.isNODATA(source[i*dimension+1])) {
                dest[i*dimension + 1] = -999999.0;
                dest[i*dimension] = -999999.0;
                continue;
            }

            double latRad = Math.toRadians(source[i*dimension+1]);
            double lonRad = Math.toRadians(source[i*dimension]);

            double northing = 0;
            double easting = 0;

            double sinLat = Math.sin(latRad);
            double cosLat = Math.cos(latRad);
            double convergence = getLonDiff(lonRad, centralMeridian) * sinfo;
            double latFn = (Math.log((1 + sinLat) / (1 - sinLat)) - ellipsoid.e * Math.log((1 + ellipsoid.e * sinLat) / (1 - ellipsoid.e * sinLat))) / 2.0;
            double conemap = mapRad / Math.exp(sinfo * latFn);
            northing = falseNorthing + (mapRadOrig - (conemap * Math.cos(convergence)));
            easting = falseEasting + (conemap * Math.sin(convergence));
            //Scale Factor
            double scaleFactor = Math.sqrt(1 - (ellipsoid.esq * Math.pow(sinLat, 2))) * sinfo * conemap  / (ellipsoid.a * cosLat);

            descs[i].put("oZone", zone);
            descs[i].put("oConvergence", String.valueOf(Math.toDegrees(convergence)));
            descs[i].put("oScaleFactor", String.valueOf(scaleFactor));

            dest[i*dimension + 1] = northing;
            dest[i*dimension] = easting;
        }
    } else if (ellipsoid==Ellipsoid.CLARKE_1866) {
        for (int i=0; i < numPts; i++) {
            if (Registry.isNODATA(source[i*dimension]) || Registry.isNODATA(source[i*dimension+1])) {
                dest[i*dimension + 1] = -999999.0;
                dest[i*dimension] = -999999.0;
                continue;
            }

            double latRad = Math.toRadians(source[i*dimension+1]);
            double lonRad = Math.toRadians(source[i*dimension]);

            double sinLat = Math.sin(latRad);
            double cosLat = Math.cos(latRad);
            double cosLat2 = cosLat * cosLat;
            double m = c1 * (t78 - latRad * 206264.8062471 + (c2 - (c3 - c4 * cosLat2)*cosLat2) * sinLat * cosLat);
            double mScaled = m * 1.0e-8;
            double mSqr = mScaled * mScaled;
            double F = t30 + m * t50 * (1 + mSqr * (t90 - mScaled * tte + mSqr * tel));
            double convergence = t60 * (t20 + lonRad * 206264.8062471) / 206264.8062471;
            double easting_ftUS = t10 + F * Math.sin(convergence);
            double northing_ftUS = (t40 - F + (2.0 * F * Math.pow(Math.sin(convergence / 2.0), 2)));

            //Scale Factor
            double scaleFactor = t60 * F * Math.sqrt(1 - (esqr * sinLat * sinLat)) / c5 / cosLat;
            if (isMichiganNad27Zone()) {
                // special additional factor for 3 michigan 27 zones
                scaleFactor /= 1.00003820;
            }

            descs[i].put("oZone", zone);
            descs[i].put("oConvergence", String.valueOf(Math.toDegrees(convergence)));
            descs[i].put("oScaleFactor", String.valueOf(scaleFactor));

            // Set output northing and easting
            dest[i*dimension + 1] = Unit.convert(northing_ftUS, Unit.US_FOOT, Unit.METER);
            dest[i*dimension] = Unit.convert(easting_ftUS, Unit.US_FOOT, Unit.METER);
        }
    }
}

/**
 * Expects easting at offset 0 and northing at 1, in meters, and writes longitude and latitude in
 * degrees to the same slots; extra coordinates pass through from the initial copy.
 */
public void inverseTransform(double[] source, double[] dest, PointDescription[] descs, int numPts) {
    System.arraycopy(source, 0, dest, 0, numPts*dimension);
    if (ellipsoid==Ellipsoid.GRS80) {
        for (int i=0; i<numPts; i++) {
            if (Registry.isNODATA(source[i*dimension]) || Registry.isNODATA(source[i*dimension+1])) {
                dest[i*dimension + 1] = -999999.0;
                dest[i*dimension] = -999999.0;
                continue;
            }

            double northing = source[i*dimension+1];
            double easting = source[i*dimension];

            double lonRad = 0;
            double latRad = 0;

            // Reverse everything in SPC function
            double conemap = mapRadOrig - (northing - falseNorthing);
            double x = easting - falseEasting;
            double p = Math.atan(x/conemap);
            lonRad = centralMeridian + (p / sinfo);
            lonRad = getLonDiff(lonRad, 0);
            double rho = Math.sqrt (x*x + conemap*conemap);
            double t1 = Math.log (mapRad / rho) / sinfo;
            double t2 = Math.exp(2 * t1);
            double latitude = (t2 - 1) / (t2 + 1);

            for (int k=0; k<3; k++) {
                latitude = latitude - ((((Math.log((1+latitude)/(1-latitude))-ellipsoid.e * Math.log((1+ellipsoid.e*latitude)/(1-ellipsoid.e*latitude)))/2.0) - t1) / ((1/(1-latitude*latitude)) - ellipsoid.esq/(1-ellipsoid.esq*latitude*latitude)));
            }
            latRad = Math.asin (latitude);

            double sinLat = Math.sin(latRad);
            double cosLat = Math.cos(latRad);
            double convergence = getLonDiff(lonRad, centralMeridian) * sinfo;
            double scaleFactor = Math.sqrt(1 - (ellipsoid.esq * Math.pow(sinLat, 2))) * sinfo * rho / (ellipsoid.a * cosLat);

            descs[i].put("iZone", zone);
            descs[i].put("iConvergence", String.valueOf(Math.toDegrees(convergence)));
            descs[i].put("iScaleFactor", String.valueOf(scaleFactor));

            dest[i*dimension + 1] = Math.toDegrees(latRad);
            dest[i*dimension] = Math.toDegrees(lonRad);
        }
    } else if (ellipsoid==Ellipsoid.CLARKE_1866) {
        for (int i=0; i<numPts; i++) {
            if (Registry.isNODATA(source[i*dimension]) || Registry.isNODATA(source[i*dimension+1])) {
                dest[i*dimension + 1] = -999999.0;
                dest[i*dimension] = -999999.0;
                continue;
            }
            double easting_ftUS = Unit.convert(source[i*dimension], Unit.METER, Unit.US_FOOT);
            double northing_ftUS = Unit.convert(source[i*dimension+1], Unit.METER, Unit.US_FOOT);

            double lonRad = 0;
            double latRad = 0;
            // theta plays the role of convergence in the single-point inverse and is recorded in
            // degrees below.
            double theta = Math.atan((easting_ftUS - t10) / (t40 - northing_ftUS));
            lonRad = -(t20 - theta * 206264.8062471 / t60) / 206264.8062471;
            double cosConv = Math.cos(theta);
            double sinConv2 = Math.pow(Math.sin(theta / 2.0), 2);
            double G = (t40 - northing_ftUS) / cosConv;
            double Fref = (t40 - t30 - northing_ftUS + (2.0 * G * sinConv2))/ t50;

            // Iterate thrice
            double F = Fref;
            for(int j = 0; j < 3; j++) {
                double Fsqr = F * 1.0e-8;
                Fsqr = Fsqr * Fsqr;
                F = Fref / (1.0 + Fsqr * (t90 - F * 1.0e-8 * tte + Fsqr*tel));
            }

            double L_arc = t78 - d1 * F;
            double rad_arc = L_arc / 206264.8062471;
            double sr = Math.sin(rad_arc);
            double cs = Math.cos(rad_arc);
            double cs2 = cs * cs;
            latRad = (L_arc + (d2 + (d3 + (d4 * cs2)) * cs2) * sr * cs) / 206264.8062471;

            //Scale Factor
            double sinLat = Math.sin(latRad);
            double cosLat = Math.cos(latRad);
            double scaleFactor = t60 * G * Math.sqrt (1 - esqr * sinLat * sinLat) / c5 / cosLat;
            if (isMichiganNad27Zone()) {
                // special additional factor for 3 michigan 27 zones
                scaleFactor /= 1.00003820;
            }

            descs[i].put("iZone", zone);
            descs[i].put("iConvergence", String.valueOf(Math.toDegrees(theta)));
            descs[i].put("iScaleFactor", String.valueOf(scaleFactor));

            dest[i*dimension + 1] = Math.toDegrees(latRad);
            dest[i*dimension] = Math.toDegrees(lonRad);
        }
    }
}

}
