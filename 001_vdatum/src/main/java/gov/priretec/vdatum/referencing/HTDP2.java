package gov.priretec.vdatum.referencing;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>Frame transformation parameters (translations, rotations, scale and their rates, with the
 * reference epoch) from ITRF94 to NAD83 and the ITRF realizations, read by the IERS variant of
 * GeocentricTransform. The values and sign convention are those of HTDP.</p>
 *
 * <p>The static helpers work on velocities in meters per year. Where a helper takes a
 * longitude as "west" it is positive west, the negation of the usual longitude, as TRFPOS hands
 * it over; x, y, z are always ordinary geocentric coordinates.</p>
 */
public final class HTDP2 implements Serializable {
    private static final long serialVersionUID = -2675324451170832614L;

    /** Radians per milliarcsecond. */
    private static final double MAS = Math.PI / 180.0 / 3600000.0;

    /** The velocity data loaded from the resource when the caller has none; read once. */
    private static Map initvlb;

    //                 Tx        Ty        Tz      DTx      DTy      DTz         RX          RY          RZ         DRX         DRY         DRZ       SCALE   DSCALE     REFEPC
    public static final HTDP2 NAD83  = new HTDP2(   0.991,   -1.9072,   -0.5129,     0.0,     0.0,     0.0,    1.25033e-07, 4.6785e-08, 5.6529e-08, 2.58e-10,   -3.599e-09, -1.53e-10,    0.0,    0.0,    1997.0);
    public static final HTDP2 ITRF88 = new HTDP2(   0.018,    0.000,   -0.092,     0.0,     0.0,     0.0,   -4.84813681109536e-10, 0.0,  0.0,        0.0,         0.0,        0.0,     7.4e-9, 0.0,    1988.0);
    public static final HTDP2 ITRF89 = new HTDP2(   0.023,    0.036,   -0.068,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,     4.3e-9, 0.0,    1988.0);
    public static final HTDP2 ITRF90 = new HTDP2(   0.018,    0.012,   -0.030,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,     0.9e-9, 0.0,    1988.0);
    public static final HTDP2 ITRF91 = new HTDP2(   0.020,    0.016,   -0.014,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,     0.6e-9, 0.0,    1988.0);
    public static final HTDP2 ITRF92 = new HTDP2(   0.008,    0.002,   -0.008,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,    -0.8e-9, 0.0,    1988.0);
    public static final HTDP2 ITRF93 = new HTDP2(   0.006,   -0.005,   -0.015,    -0.0029,  0.0004,  0.0008, 1.89077335632719040000e-09,-3.8785094488762880e-09, 4.65421133865154540000e-09,
                                                                                                             5.33295049220489600000e-10, 9.2114599410811840e-10,-2.4240684055476800e-10, 0.4e-9, 0.0,    1988.0);
    /**
     * All zeros: ITRF96 coincides with ITRF94, the frame the parameters start from.
     */
    public static final HTDP2 ITRF96 = new HTDP2(   0.000,    0.000,    0.000,     0.0,     0.0,     0.0,    0.0,         0.0,         0.0,        0.0,         0.0,        0.0,     0.0,    0.0,    1996.0);
    public static final HTDP2 ITRF97 = new HTDP2(   0.00207,  0.00021, -0.00995,  -0.00069, 0.0001, -0.00186,-6.0441721623925860e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
                                                                                           -6.5304402845454500e-11, 7.3400791319983750e-11,-1.3089969389957471e-12, 0.93496e-9,0.19201e-9,1997.0);
    public static final HTDP2 ITRF2000=new HTDP2(  -0.00463, -0.00589,  0.00855, -0.00069, 0.0007, -0.00046,-6.0441721623925860e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
                                                                                          -6.5304402845454500e-11, 7.3400791319983750e-11, 9.5653739282911440e-11,-0.61504e-9, 0.18201e-9, 1997.0);
    /**
     * Pacific plate frame: its rotation rates follow the Pacific plate.
     */
    public static final HTDP2 PACP00 = new HTDP2(   0.9056,  -2.0200, -0.5516, -0.00069, 0.0007, -0.00046, 1.33886146175209471000e-07, 6.6380689217517660e-08, 1.3443883377167432e-08,
                                                                                          -1.924710314004858e-09,  4.95479582093945740000e-09,-1.05010643328325490000e-08,-0.61504e-9, 0.18201e-9, 1997.0);
    /**
     * Mariana plate frame.
     */
    public static final HTDP2 MARP00 = new HTDP2(   0.9056,  -2.0200, -0.5516, -0.00069, 0.0007, -0.00046, 1.3985420258966785e-06, 5.1603568217299015e-08, 4.3579901794936190e-08,
                                                                                          -1.5998851476614687e-10, 5.8177641733144320e-10,-1.58534073722818250e-09,-0.61504e-9, 0.18201e-9, 1997.0);
    public static final HTDP2 ITRF2005=new HTDP2(  -0.00533, -0.00479,  0.00895, -0.00049, 0.0006,  0.00134,-6.0441721623925860e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
                                                                                          -6.5304402845454500e-11, 7.3400791319983750e-11, 9.5653739282911440e-11,-0.77504e-9, 0.10201e-9, 1997.0);
    public static final HTDP2 ITRF2008=new HTDP2(  -0.00243, -0.00389,  0.01365, -0.00079, 0.0006,  0.00134,-6.0441721623925860e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
                                                                                          -6.5304402845454500e-11, 7.3400791319983750e-11, 9.5653739282911440e-11,-1.715040e-9, 0.10201e-9, 1997.0);
    public static final HTDP2 ITRF2014=new HTDP2(  -0.0143,   0.00201,  0.02867, -0.00079, 0.0006,  0.00144,-1.4533744532301669e-09,2.0380112712801564e-09, 1.5375381082707823e-09,
                                                                                          -6.5304402845454500e-11, 7.3400791319983750e-11, 9.5653739282911440e-11,-0.36891e-9, 0.07201e-9, 2010.0);

    /**
     * The argument order matches the column header above.
     */
    private HTDP2(double tx, double ty, double tz, double dtx, double dty, double dtz,
                  double rx, double ry, double rz, double drx, double dry, double drz,
                  double scale, double dscale, double refepc) {
        tx1 = tx; ty1 = ty; tz1 = tz;
        dtx1 = dtx; dty1 = dty; dtz1 = dtz;
        rx1 = rx; ry1 = ry; rz1 = rz;
        drx1 = drx; dry1 = dry; drz1 = drz;
        scale1 = scale; dscale1 = dscale;
        refepc1 = refepc;
    }

    /**
     * A copy of the parameters of the given frame. The frame must have HTDP2 parameters.
     */
    public HTDP2(SupportedGeodeticDatum frame) {
        HTDP2 p = frame.getHTDP2Parameters();
        tx1 = p.tx1; ty1 = p.ty1; tz1 = p.tz1;
        dtx1 = p.dtx1; dty1 = p.dty1; dtz1 = p.dtz1;
        rx1 = p.rx1; ry1 = p.ry1; rz1 = p.rz1;
        drx1 = p.drx1; dry1 = p.dry1; drz1 = p.drz1;
        scale1 = p.scale1; dscale1 = p.dscale1;
        refepc1 = p.refepc1;
    }

    /**
     * Decimal-year epochs the positions are moved between.
     */
    public void setEpochs(double inEpoch, double outEpoch) {
        this.inEpoch = inEpoch;
        this.outEpoch = outEpoch;
    }

    /**
     * Velocity of a point in a frame, from the plate rotations of the velocity data
     * (INITVLB.properties): "plates" lists the plates in the order they are tried; each has
     * a box (minlat, maxlat, minlon, maxlon in degrees, east longitude 0-360) and a rotation
     * rate (wx, wy, wz in milliarcseconds per year, ITRF2014). A point takes the velocity of
     * the first plate whose box holds it.
     *
     * @param lat latitude in degrees
     * @param lon longitude in degrees, the usual sign
     * @param h ellipsoid height in meters
     * @param frame the frame the point is in; the velocity is given in it
     * @param toFrame the frame the point goes to (TRFPOS turns the velocity into it)
     * @param xyzInput the points came in as geocentric x, y, z; lat, lon and h are geographic
     *        either way, so it does not change the velocity
     * @param gt the geocentric transform on the ellipsoid of frame
     * @param map the velocity data; null loads it from the resource
     * @return north, east, up velocity in meters per year and 1, or four zeros when no plate
     *         box holds the point
     */
    public static double[] PREDV(double lat, double lon, double h, Datum frame, Datum toFrame,
            boolean xyzInput, GeocentricTransform gt, Map map) {
        if (map == null) {
            if (initvlb == null)
                initvlb = INITVLB_Data.getINITVLB_Map();
            map = initvlb;
        }
        double east = (lon < 0) ? lon + 360.0 : lon;
        for (String plate : ((String) map.get("plates")).split(",")) {
            plate = plate.trim();
            if (lat < value(map, plate, "minlat") || lat > value(map, plate, "maxlat")
                    || east < value(map, plate, "minlon") || east > value(map, plate, "maxlon"))
                continue;
            double wx = value(map, plate, "wx") * MAS;
            double wy = value(map, plate, "wy") * MAS;
            double wz = value(map, plate, "wz") * MAS;
            // TOXYZ returns y negated
            double[] p = gt.TOXYZ(lat, lon, h);
            double x = p[0], y = -p[1], z = p[2];
            // v = w x X in ITRF2014, then taken into the point's frame
            double[] v = VTRANF_IERS(x, y, z, wy * z - wz * y, wz * x - wx * z, wx * y - wy * x,
                    SupportedGeodeticDatum.ITRF2014, frame);
            double[] neu = TOVNEU(lat, -lon, v[0], v[1], v[2]);
            return new double[] { neu[0], neu[1], neu[2], 1.0 };
        }
        return new double[4];
    }

    private static double value(Map map, String plate, String key) {
        return Double.parseDouble((String) map.get(plate + "." + key));
    }

    /**
     * North, east, up velocity to geocentric x, y, z velocity.
     *
     * @param lat latitude in degrees
     * @param west longitude in degrees, positive west
     * @return vx, vy, vz
     */
    public static double[] TOVXYZ(double lat, double west, double vn, double ve, double vu) {
        double sf = Math.sin(Math.toRadians(lat)), cf = Math.cos(Math.toRadians(lat));
        // sine and cosine of the east longitude
        double sl = -Math.sin(Math.toRadians(west)), cl = Math.cos(Math.toRadians(west));
        return new double[] {
            -sf * cl * vn - sl * ve + cf * cl * vu,
            -sf * sl * vn + cl * ve + cf * sl * vu,
            cf * vn + sf * vu };
    }

    /**
     * Geocentric x, y, z velocity to north, east, up velocity; the inverse of TOVXYZ.
     *
     * @param lat latitude in degrees
     * @param west longitude in degrees, positive west
     * @return vn, ve, vu
     */
    public static double[] TOVNEU(double lat, double west, double vx, double vy, double vz) {
        double sf = Math.sin(Math.toRadians(lat)), cf = Math.cos(Math.toRadians(lat));
        double sl = -Math.sin(Math.toRadians(west)), cl = Math.cos(Math.toRadians(west));
        return new double[] {
            -sf * cl * vx - sf * sl * vy + cf * vz,
            -sl * vx + cl * vy,
            cf * cl * vx + cf * sl * vy + sf * vz };
    }

    /**
     * Velocity of a point at x, y, z from frame "from" into frame "to", with the frames'
     * HTDP parameter rates.
     */
    public static double[] VTRANF(double x, double y, double z, double vx, double vy, double vz,
            Datum from, Datum to) {
        HTDP a = ((SupportedGeodeticDatum) from).getHTDPParameters();
        HTDP b = ((SupportedGeodeticDatum) to).getHTDPParameters();
        return shift(x, y, z, vx, vy, vz,
                b.dtx - a.dtx, b.dty - a.dty, b.dtz - a.dtz, b.drx - a.drx, b.dry - a.dry, b.drz - a.drz,
                b.dscale - a.dscale);
    }

    /**
     * As VTRANF, with the frames' HTDP2 parameter rates.
     */
    public static double[] VTRANF_IERS(double x, double y, double z, double vx, double vy, double vz,
            Datum from, Datum to) {
        HTDP2 a = ((SupportedGeodeticDatum) from).getHTDP2Parameters();
        HTDP2 b = ((SupportedGeodeticDatum) to).getHTDP2Parameters();
        return shift(x, y, z, vx, vy, vz,
                b.dtx1 - a.dtx1, b.dty1 - a.dty1, b.dtz1 - a.dtz1, b.drx1 - a.drx1, b.dry1 - a.dry1,
                b.drz1 - a.drz1, b.dscale1 - a.dscale1);
    }

    /**
     * Adds the time derivative of the frame change (the rates, same form as the Helmert step
     * of GeocentricTransform) at x, y, z to the velocity.
     */
    private static double[] shift(double x, double y, double z, double vx, double vy, double vz,
            double dtx, double dty, double dtz, double drx, double dry, double drz, double ds) {
        return new double[] {
            vx + dtx + ds * x + drz * y - dry * z,
            vy + dty - drz * x + ds * y + drx * z,
            vz + dtz + dry * x - drx * y + ds * z };
    }

    /**
     * Moves a position on the GRS80 ellipsoid by its north, east, up velocity from inEpoch
     * to outEpoch (decimal years).
     *
     * @param lat latitude in degrees
     * @param lon longitude in degrees, the usual sign
     * @param h ellipsoid height in meters
     * @param sdate inEpoch as a Modified Julian Day (TRFPOS compares these before the call)
     * @param edate outEpoch as a Modified Julian Day
     * @return latitude, longitude (usual sign) and height at outEpoch
     */
    public static double[] NEWCOR(double lat, double lon, double h, double sdate, double edate,
            double vn, double ve, double vu, double inEpoch, double outEpoch) {
        double dt = outEpoch - inEpoch;
        double sf = Math.sin(Math.toRadians(lat));
        double w = 1.0 - Ellipsoid.GRS80.esq * sf * sf;
        double n = Ellipsoid.GRS80.a / Math.sqrt(w);
        double m = n * (1.0 - Ellipsoid.GRS80.esq) / w;
        return new double[] {
            lat + Math.toDegrees(vn * dt / (m + h)),
            lon + Math.toDegrees(ve * dt / ((n + h) * Math.cos(Math.toRadians(lat)))),
            h + vu * dt };
    }

    /**
     * Package-private like HTDP: GeocentricTransform reads them directly.
     */
    double tx1, ty1, tz1; // translation
    double dtx1, dty1, dtz1; // dT/dt
    double rx1, ry1, rz1; // rotation
    double drx1, dry1, drz1; // dR/dt
    double scale1, dscale1; // scale (dScale)

    // reference epoch
    public double refepc1;

    // set by setEpochs
    double inEpoch, outEpoch;

}
