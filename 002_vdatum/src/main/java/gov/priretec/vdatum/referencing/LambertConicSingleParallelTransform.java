package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;

/**
 * LambertConicSingleParallelTransform transforms Geographic2D and Geographic3D
 * lat/lon/depth points to/from Lambert Conic Single Parallel.
 *
 */
public class LambertConicSingleParallelTransform extends CoordinateTransform {

    // serialVersionUID
    private static final long serialVersionUID = -2791326660636439062L;

    // projection constants; index 0 is arcseconds per radian, lengths are in US survey feet
    private final double[] LCSP = {
        206264.8062471,
        500000.0,
        612000.0,
        -82312234.65,
        -82000000,
        0.99999999990,
        -0.2464352205,
        -51109.53291,
        3.82892,
        -1.16664,
        101.2794065,
        1052.893882,
        4.483344,
        0.02352,
        20925832.16,
        0.009873675553,
        1047.54671,
        6.19276,
        0.050912,
    };

    /**
     * Constructor.
     *
     * @param datum the datum
     */
    public LambertConicSingleParallelTransform(Datum datum) {
        super(datum);
    }

    /**
     * Bulk-transform, no metadata
     *
     * @param geo - coordinate triples to be transformed
     * @param xy - output array pre-allocated to hold transformed triples
     * @param nPts - number of points to be transformed
     */
    @Override
    public void transform(double[] geo, double[] xy, int nPts) {
        PointDescription[] oPd = new PointDescription[nPts];
        for (int i = 0; i < oPd.length; i++) {
            oPd[i] = new PointDescription();
            // A point is marked "nodata" if either longitude or latitude is NODATA. The fast path
            // relies on this because it adds no keys for such points.
            if (Registry.isNODATA(geo[i * dimension]) || Registry.isNODATA(geo[i * dimension + 1])) {
                oPd[i].put("nodata", "y");
            }
        }
        transform(geo, xy, oPd, nPts);
    }

    /**
     * Bulk-transform, no metadata
     *
     * @param xy - coordinate triples to be transformed
     * @param geo - output array pre-allocated to hold inverse transformed
     * triples
     * @param nPts - number of points to be transformed
     */
    @Override
    public void inverseTransform(double[] xy, double[] geo, int nPts) {
        PointDescription[] oPd = new PointDescription[nPts];
        for (int i = 0; i < oPd.length; i++) {
            oPd[i] = new PointDescription();
            if (Registry.isNODATA(xy[i * dimension]) || Registry.isNODATA(xy[i * dimension + 1])) {
                oPd[i].put("nodata", "y");
            }
        }
        inverseTransform(xy, geo, oPd, nPts);
    }

    /**
     * loading constants
     *
     * @param zone - the zone number
     */
    @Override
    public void loadConstants(int zone) {
        this.zone = String.valueOf(zone);
        // Three-digit zones are left-padded to four, e.g. 540 becomes "0540". Other lengths are
        // stored unchanged.
        if (this.zone.length()==3)
            this.zone = '0' + this.zone;
    }

    /**
     * single point transform.
     *
     * @param aLon - longitude
     * @param aLat - latitude
     * @return xy - mapping projection coordinates; metadata from forward
     * transform
     */
    @Override
    public PointDescription transform(double aLon, double aLat) {
        if (!Registry.isNODATA(aLon) && !Registry.isNODATA(aLat)) {
            // LCC transform is done in Radian
            double phiLat = Math.toRadians(aLat);
            double lambdaLon = Math.toRadians(aLon);
            // intermediate output
            double ux,  uy;
            // intermediate terms
            double adol, rho, theta;
            // function constants
            double sin_la, cos_la, cos_lb, sc, u, harvk, roe;

            sin_la = Math.sin(phiLat);
            cos_la = Math.cos(phiLat);
            sc = cos_la * cos_la;
            // adol is in arcseconds: phiLat times LCSP[0] turns radians into arcseconds, and the
            // sin·cos series is also in arcseconds.
            adol = LCSP[10] * (LCSP[7] - phiLat * LCSP[0] + (LCSP[11] - (LCSP[12] - LCSP[13] * sc) * sc) * sin_la * cos_la);

            // Scaling by 1E-8 keeps u small, so the squared and cubed terms in the next line act
            // as a small correction to adol.
            u = 1E-8 * adol;
            rho = LCSP[3] + LCSP[5] * adol * (1 + u * u * (LCSP[8] - u * LCSP[9]));

            // The longitude is turned into arcseconds and offset by LCSP[2], then scaled by
            // LCSP[6]. Dividing by LCSP[0] gives theta back in radians.
            theta = LCSP[6] * (LCSP[2] + lambdaLon * LCSP[0]) / LCSP[0];
            ux = LCSP[1] + rho * Math.sin(theta);
            // Since 2·sin²(θ/2) = 1 − cos θ, this is LCSP[4] − rho·cos(theta). The inverse relies
            // on this form.
            uy = LCSP[4] - rho + 2 * rho * Math.pow((Math.sin(.5 * theta)), 2);

            harvk = theta * (LCSP[0] / 3600);

            roe = Math.sqrt(1 - ellipsoid.esq * sin_la * sin_la);
            cos_lb = cos_la;
            sc = rho * LCSP[6] * roe /LCSP[14]/ cos_lb;


            // The constants give feet, but callers get meters.
            ux = Unit.convert(ux,Unit.US_FOOT,Unit.METER);
            uy = Unit.convert(uy,Unit.US_FOOT,Unit.METER);

            PointDescription out = new PointDescription();
            out.put("oPoint", String.valueOf(ux) + "," + String.valueOf(uy));
            out.put("oConvergence", String.valueOf(harvk));
            out.put("oScaleFactor", String.valueOf(sc));
            out.put("oZone", zone);
            return out;
        }
        PointDescription out = new PointDescription();
        // -999999 marks a point that could not be transformed. The "nodata" key flags it too.
        out.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
        out.put("nodata", "y");
        return out;
    }

    /**
     * single point InverseTransform.
     *
     * @param aX easting
     * @param aY - northing
     * @return result, coordinate containing lat/lon pair
     */
    @Override
    public PointDescription inverseTransform(double aX, double aY) {
        if (!Registry.isNODATA(aY) && !Registry.isNODATA(aX)) {
            double X, Y;
            X = Unit.convert(aX,Unit.METER,Unit.US_FOOT);
            Y = Unit.convert(aY,Unit.METER,Unit.US_FOOT);
            // intermediate terms
            double theta, cicj;
            double ci,  u,  cj,  ck,  klm,  qqq;
            double delplm, delplm2;

            // This inverts the forward step: X − LCSP[1] is rho·sin(theta) and LCSP[4] − Y is
            // rho·cos(theta). atan only returns values in (−π/2, π/2).
            theta = Math.atan((X - LCSP[1]) / (LCSP[4] - Y));
            // This undoes the forward theta. Dividing by LCSP[6] gives LCSP[2] + λ·LCSP[0] in
            // arcseconds, so the next two lines yield λ in radians.
            klm = theta * LCSP[0] / LCSP[6];
            klm = LCSP[2] - klm;
            klm = -((klm) / LCSP[0]);
            cj = Math.cos(theta);
            ck = theta / 2;
            qqq = Math.pow(Math.sin(ck), 2);
            // ci is rho here. It is reused below for the scale factor before being overwritten.
            ci = (LCSP[4] - Y) / cj;
            // With the identity from the forward transform, this equals rho − LCSP[3]. Dividing by
            // LCSP[5] gives adol times its series factor.
            u = LCSP[4] - LCSP[3] - Y + ci * 2 * qqq;
            u = u / LCSP[5];
            // Three fixed-point passes remove the series factor. There is no convergence test, so
            // the pass count sets the accuracy.
            for (int J = 0; J < 3; J++) {
                double v = 1E-8 * u;
                cicj = (1 + v * v * (LCSP[8] - v * LCSP[9]));
                u = u / cicj;
            }
            // delplm is a latitude in arcseconds. The next step adds the sin·cos series
            // correction.
            delplm = LCSP[7] - LCSP[15] * u;
            delplm2 = delplm / LCSP[0];

            delplm = delplm + (LCSP[16] + (LCSP[17] + LCSP[18] * Math.pow(Math.cos(delplm2), 2)) * Math.pow(Math.cos(delplm2), 2)) * Math.sin(delplm2) * Math.cos(delplm2);
            delplm2 = delplm / LCSP[0];

            ci = LCSP[6] * ci * Math.sqrt(1 - ellipsoid.esq * Math.sin(delplm2) * Math.sin(delplm2)) /LCSP[14]/ Math.cos(delplm2);

            PointDescription out = new PointDescription();
            // The result is "lon,lat" in degrees, matching the order of the forward input.
            out.put("oPoint", String.valueOf(Math.toDegrees(klm)) + "," + String.valueOf(Math.toDegrees(delplm2)));
            out.put("iConvergence", String.valueOf(Math.toDegrees(theta)));
            out.put("iScaleFactor", String.valueOf(ci));
            out.put("iZone", zone);
            return out;
        }
        PointDescription out = new PointDescription();
        out.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
        out.put("nodata", "y");
        return out;
    }

    /**
     * for unit test
     */
    // used to test single mathematical LCSP transformation functionality
    private static void main(String[] args) throws CoordinateTransformException {
        // This runs the single-point check for zone 5400 at a longitude of 144.79 and a latitude
        // of 13.44.
        testTransform(5400,144.793625,13.444388);
    }

    /**
     * fast forward transform
     *
     * @param geo - coordinate triples to be transformed
     * @param xy - transformed output triples
     * @param oPd - output metadata
     * @param nPts - number of points to transform
     */
    @Override
    public void transform(double[] geo, double[] xy, PointDescription[] oPd, int nPts) {
        int i;
        int io, oi;
        // intermediate output
        double dX = 0.0;
        double dY = 0.0;
        // intermediate terms
        double adol, rho, theta;
        // function constants
        double phiLat, lambdaLon;
        double sin_la, cos_la, cos_lb, sc, u, roe, harvk;
        // points loop
        for (i = 0; i < nPts; i++) {
            // Input and output share the stride `dimension`. Only the first two components are
            // written, so the third value in `xy` is left as it was.
            io = i * dimension;
            oi = i * dimension;
            // Any point whose longitude or latitude is NODATA gets -999999 for both outputs.
            if (Registry.isNODATA(geo[io]) || Registry.isNODATA(geo[io + 1])) {
                xy[oi + 1] = -999999.0;
                xy[oi] = -999999.0;
            } else {
                phiLat = Math.toRadians(geo[io + 1]);
                lambdaLon = Math.toRadians(geo[io]);

                sin_la = Math.sin(phiLat);
                cos_la = Math.cos(phiLat);
                sc = cos_la * cos_la;
                adol = LCSP[10] * (LCSP[7] - phiLat * LCSP[0] + (LCSP[11] - (LCSP[12] - LCSP[13] * sc) * sc) * sin_la * cos_la);

                u = 1E-8 * adol;
                rho = LCSP[3] + LCSP[5] * adol * (1 + u * u * (LCSP[8] - u * LCSP[9]));

                theta = LCSP[6] * (LCSP[2] + lambdaLon * LCSP[0]) / LCSP[0];
                dX = LCSP[1] + rho * Math.sin(theta);
                dY = LCSP[4] - rho + 2 * rho * Math.pow((Math.sin(.5 * theta)), 2);

                harvk = theta * (LCSP[0] / 3600);

                roe = Math.sqrt(1 - 0.006768658 * sin_la * sin_la);
                cos_lb = cos_la;

                sc = rho * LCSP[6] * roe  /LCSP[14]/ cos_lb;

                // oPd must hold nPts non-null entries. Only points that are actually transformed
                // get zone, convergence and scale keys.
                oPd[i].put("oZone", zone);
                oPd[i].put("oConvergence", String.valueOf(harvk));
                oPd[i].put("oScaleFactor", String.valueOf(sc));
                // The output is converted from feet to meters, the same as the single-point path.
                xy[oi + 1] = Unit.convert(dY,Unit.US_FOOT,Unit.METER);
                xy[oi] = Unit.convert(dX,Unit.US_FOOT,Unit.METER);
            }
        } // end transform loop
    }

    /**
     * fast inverse transform
     *
     * @param xy coordinate triples to be transformed
     * @param geo inverse transformed output triples
     * @param oPd output metadata
     * @param nPts number of points to be transformed
     */
    @Override
    public void inverseTransform(double[] xy, double[] geo, PointDescription[] oPd, int nPts) {
        int i;
        int io, oi;
        // intermediate terms
        double X, Y;
        double theta, cicj;
        double ci,  u,  cj,  ck,  klm,  qqq;
        double delplm, delplm2;

        for (i = 0; i < nPts; i++) {
            io = i * dimension;
            oi = i * dimension;
            if (Registry.isNODATA(xy[io]) || Registry.isNODATA(xy[io + 1])) {
                geo[oi + 1] = -999999.0;
                geo[oi] = -999999.0;
            } else {
                // The input is in meters, but the constants expect feet.
                X = Unit.convert(xy[io],Unit.METER,Unit.US_FOOT);
                Y = Unit.convert(xy[io + 1],Unit.METER,Unit.US_FOOT);
                theta = Math.atan((X - LCSP[1]) / (LCSP[4] - Y));
                klm = theta * LCSP[0] / LCSP[6];
                klm = LCSP[2] - klm;
                klm = -((klm) / LCSP[0]);
                cj = Math.cos(theta);
                ck = theta / 2;
                qqq = Math.pow(Math.sin(ck), 2);
                ci = (LCSP[4] - Y) / cj;
                u = LCSP[4] - LCSP[3] - Y + ci * 2 * qqq;
                u = u / LCSP[5];

                for (int J = 0; J < 3; J++) {
                    double v = 1E-8 * u;
                    cicj=(1 + v * v * (LCSP[8] - v * LCSP[9] ));
                    u = u/cicj;
                }
                delplm = LCSP[7] - LCSP[15] * u;
                delplm2 = delplm / LCSP[0];
                delplm = delplm + (LCSP[16] +
                       (LCSP[17] +
                         LCSP[18] * Math.pow(Math.cos(delplm2), 2)) *
                           Math.pow(Math.cos(delplm2), 2)) *
                          Math.sin(delplm2) * Math.cos(delplm2);
                delplm2 = delplm / LCSP[0];

                ci = LCSP[6] * ci * Math.sqrt(1 - ellipsoid.esq * Math.sin(delplm2) * Math.sin(delplm2)) /LCSP[14]/ Math.cos(delplm2);

                oPd[i].put("iZone", zone);
                oPd[i].put("iConvergence", String.valueOf(Math.toDegrees(theta)));
                oPd[i].put("iScaleFactor", String.valueOf(ci));
                // The order matches the forward input: longitude at even offsets, latitude after
                // it.
                geo[oi + 1] = Math.toDegrees(delplm2);
                geo[oi] = Math.toDegrees(klm);
            }
        } // end transform loop
    }
}
