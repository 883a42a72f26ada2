package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.DatumIdentifierNADCON5;
import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridINF;

import java.io.File;

/**
 * Shifts horizontal positions between the datums of a NADCON5 region (NAD27, the NAD83
 * realizations, the older island datums) by grid, and converts between coordinate systems (geo,
 * utm, spc, xyz).
 * <p>
 * The grids sit in the "nadcon5" folder under the grid path. Each datum but the newest NAD83
 * realization of a region has three .inf files there, &lt;datum&gt;.lat.inf, &lt;datum&gt;.lon.inf
 * and &lt;datum&gt;.eht.inf (datum name in lower case), with one area per region pointing at a GTX
 * grid of the shift from that datum to the region's newest realization: latitude and longitude in
 * arc-seconds (longitude positive west, as in NADCON), ellipsoid height in meters. Where a datum
 * has no grid over a point it is that region's newest realization, so a shift between two other
 * datums runs forward on the source grids and backward on the target grids. The VERTCON shifts
 * (NAVD88 minus NGVD29, millimeters) are read through core/vcn.inf.
 */
public class NADCON5Transform {

    private static final String FILESEP = System.getProperty("file.separator");
    private static final String NADCON5GRID = Registry.VDATUM_GRIDPATH + FILESEP + "nadcon5" + FILESEP;
    private static final String VERTCONGRID = Registry.VDATUM_GRIDPATH + FILESEP + "core" + FILESEP + "vcn";
    private static final String[] PARTS = {"lat", "lon", "eht"};
    private static final int MAX_ITER = 20;
    private static final double TOL = 1.0E-9;

    private final Datum srcHorzDatum;
    private final Datum dstHorzDatum;
    private final Datum srcVertDatum;
    private final String srcCoorSysID;
    private final String dstCoorSysID;
    private final Unit srcHorzUnit;
    private final int dimension;
    private final String srcZone;
    private final String dstZone;
    private final Unit dstHorzUnit;

    /**
     * A horizontal transform.
     *
     * @param srcHorzDatum source horizontal datum
     * @param dstHorzDatum target horizontal datum
     * @param srcCoorSysID source coordinate system (null counts as geo)
     * @param dstCoorSysID target coordinate system (null counts as geo)
     * @param srcHorzUnit unit of projected source coordinates
     * @param dimension values per point, 2 or 3
     * @param srcZone source UTM/SPC zone
     * @param dstZone target UTM/SPC zone
     * @param dstHorzUnit target horizontal unit of state plane output from a NAD83 datum, except
     *            NAD27 output in 3-D; other projected output stays in meters, the caller converts it
     * @param isEres not used by the grid shift
     */
    public NADCON5Transform(Datum srcHorzDatum, Datum dstHorzDatum, String srcCoorSysID, String dstCoorSysID,
            Unit srcHorzUnit, int dimension, String srcZone, String dstZone, Unit dstHorzUnit, boolean isEres) {
        this(srcHorzDatum, dstHorzDatum, null, null, srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone,
                dstZone, dstHorzUnit, isEres);
    }

    /**
     * A horizontal transform with the vertical datums of a VERTCON step (NGVD29 to NAVD88 or
     * back), which the 7-argument transform applies.
     */
    public NADCON5Transform(Datum srcHorzDatum, Datum dstHorzDatum, Datum srcVertDatum, Datum dstVertDatum,
            String srcCoorSysID, String dstCoorSysID, Unit srcHorzUnit, int dimension, String srcZone,
            String dstZone, Unit dstHorzUnit, boolean isEres) {
        this.srcHorzDatum = srcHorzDatum;
        this.dstHorzDatum = dstHorzDatum;
        this.srcVertDatum = srcVertDatum;
        this.srcCoorSysID = srcCoorSysID;
        this.dstCoorSysID = dstCoorSysID;
        this.srcHorzUnit = srcHorzUnit;
        this.dimension = dimension;
        this.srcZone = srcZone;
        this.dstZone = dstZone;
        this.dstHorzUnit = dstHorzUnit;
    }

    /**
     * Converts the points to geographic, shifts them to the target datum (and the ellipsoid
     * height in 3-D), and converts them to the target coordinate system. The same datum on both
     * sides, or two datums without grids (both the newest realization), is a plain conversion. A
     * point no grid covers gets -999999 and "nodata".
     *
     * @param in source points, dimension values each (in may be out)
     * @param out target points; projected ones in meters
     * @param geoOut geographic longitude, latitude (and height) on the target datum
     * @param pd point descriptions
     * @param n number of points
     * @param model not used by the grid shift
     */
    public void transform(double[] in, double[] out, double[] geoOut, PointDescription[] pd, int n, String model)
            throws TransgridException {
        int len = n * dimension;
        double[] geo = new double[len];
        System.arraycopy(in, 0, geo, 0, len);

        if (srcCoorSysID != null && !srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
            double[] projected = new double[len];
            System.arraycopy(in, 0, projected, 0, len);
            for (int i = 0; i < n; i++) {
                if (srcHorzUnit != Unit.METER && !Registry.isNODATA(projected[i * dimension])
                        && !Registry.isNODATA(projected[i * dimension + 1])) {
                    projected[i * dimension] = Unit.convert(projected[i * dimension], srcHorzUnit, Unit.METER);
                    projected[i * dimension + 1] = Unit.convert(projected[i * dimension + 1], srcHorzUnit, Unit.METER);
                }
            }
            CoordinateTransform ct = CoordinateTransform.getCoordinateTransformNADCON5(srcHorzDatum, srcCoorSysID,
                    srcZone);
            ct.setDimension(dimension);
            ct.inverseTransform(projected, geo, pd, n);
        }

        if (srcHorzDatum != dstHorzDatum) {
            shift(geo, pd, n);
        }
        System.arraycopy(geo, 0, geoOut, 0, len);

        if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
            CoordinateTransform ct = CoordinateTransform.getCoordinateTransformNADCON5(dstHorzDatum, dstCoorSysID,
                    dstZone);
            ct.setDimension(dimension);
            ct.transform(geo, out, pd, n);
            // State plane output from a NAD83 datum is given in the target unit, except NAD27
            // output in 3-D; the console converts the others.
            if (dstCoorSysID.equalsIgnoreCase(Key.SPC.toString()) && dstHorzUnit != Unit.METER
                    && DatumIdentifierNADCON5.isNAD83Datum(srcHorzDatum)
                    && (dimension == 2 || dstHorzDatum != SupportedGeodeticDatum.NAD27)) {
                for (int i = 0; i < n; i++) {
                    if (!Registry.isNODATA(out[i * dimension]) && !Registry.isNODATA(out[i * dimension + 1])) {
                        out[i * dimension] = Unit.convert(out[i * dimension], Unit.METER, dstHorzUnit);
                        out[i * dimension + 1] = Unit.convert(out[i * dimension + 1], Unit.METER, dstHorzUnit);
                    }
                }
            }
        } else {
            System.arraycopy(geo, 0, out, 0, len);
        }
    }

    /**
     * The transform above, then the VERTCON height change at the target position: NGVD29 to
     * NAVD88 adds the grid value, NAVD88 to NGVD29 subtracts it. Needs 3 values per point.
     *
     * @param heights receives the new height of each point, -999999 where no grid covers it (the
     *            input height then stays in out and geoOut)
     */
    public void transform(double[] in, double[] out, double[] geoOut, double[] heights, PointDescription[] pd,
            int n, String model) throws TransgridException {
        double[] h = new double[n];
        for (int i = 0; i < n; i++) {
            h[i] = in[i * dimension + 2];
        }
        transform(in, out, geoOut, pd, n, model);

        double[] vcn = lookup(VERTCONGRID, east(geoOut, n), n);
        double sign = (srcVertDatum == SupportedVerticalDatum.NGVD29) ? 1.0 : -1.0;
        for (int i = 0; i < n; i++) {
            if (Registry.isNODATA(vcn[i]) || Registry.isNODATA(h[i])) {
                heights[i] = Registry.NODATA;
                continue;
            }
            heights[i] = h[i] + sign * vcn[i] / 1000.0;
            geoOut[i * dimension + 2] = heights[i];
            out[i * dimension + 2] = heights[i];
        }
    }

    /**
     * Shifts geographic points in place from the source to the target datum.
     */
    private void shift(double[] geo, PointDescription[] pd, int n) throws TransgridException {
        double[] start = east(geo, n);
        double[] pt = start.clone();
        boolean[] moved = new boolean[n];

        // forward: source datum to the region's newest realization
        double[][] s = shifts(srcHorzDatum, pt, n);
        boolean gridded = s != null;
        for (int i = 0; s != null && i < n; i++) {
            if (!Registry.isNODATA(s[0][i]) && !Registry.isNODATA(s[1][i])) {
                pt[i * dimension + 1] += s[0][i] / 3600.0;
                pt[i * dimension] -= s[1][i] / 3600.0;
                if (dimension == 3) {
                    pt[i * dimension + 2] += s[2][i];
                }
                moved[i] = true;
            }
        }

        // backward: find the target position whose forward shift lands on the point
        double[] goal = pt.clone();
        int[] state = new int[n]; // 0 iterating, 1 done, 2 not on the target grids
        boolean busy = true;
        for (int j = 0; j < MAX_ITER && busy; j++) {
            s = shifts(dstHorzDatum, pt, n);
            if (s == null) {
                break;
            }
            busy = false;
            for (int i = 0; i < n; i++) {
                if (state[i] != 0) {
                    continue;
                }
                if (Registry.isNODATA(s[0][i]) || Registry.isNODATA(s[1][i])) {
                    state[i] = 2;
                    System.arraycopy(goal, i * dimension, pt, i * dimension, dimension);
                    continue;
                }
                double rlat = goal[i * dimension + 1] - pt[i * dimension + 1] - s[0][i] / 3600.0;
                double rlon = goal[i * dimension] - pt[i * dimension] + s[1][i] / 3600.0;
                pt[i * dimension + 1] += rlat;
                pt[i * dimension] += rlon;
                if (Math.abs(rlat) <= TOL && Math.abs(rlon) <= TOL) {
                    state[i] = 1;
                    moved[i] = true;
                    if (dimension == 3) {
                        pt[i * dimension + 2] = goal[i * dimension + 2] - s[2][i];
                    }
                } else {
                    busy = true;
                }
            }
        }

        for (int i = 0; i < n; i++) {
            if (!moved[i] && (gridded || s != null) || (s != null && state[i] == 0)) {
                geo[i * dimension] = Registry.NODATA;
                geo[i * dimension + 1] = Registry.NODATA;
                pd[i].put("nodata", "y");
                continue;
            }
            // keep the longitude convention of the input
            geo[i * dimension] += pt[i * dimension] - start[i * dimension];
            geo[i * dimension + 1] = pt[i * dimension + 1];
            if (dimension == 3) {
                geo[i * dimension + 2] = pt[i * dimension + 2];
            }
        }
    }

    /**
     * The lat, lon (and eht in 3-D) shifts from a datum at the points, or null when the datum has
     * no grids (it is the newest realization wherever it is used).
     */
    private double[][] shifts(Datum datum, double[] pts, int n) throws TransgridException {
        String grid = NADCON5GRID + datum.getName().toLowerCase();
        if (!new File(Registry.makeOSIString(grid + "." + PARTS[0] + ".inf")).exists()) {
            return null;
        }
        double[][] s = new double[dimension == 3 ? 3 : 2][];
        for (int k = 0; k < s.length; k++) {
            s[k] = lookup(grid + "." + PARTS[k], pts, n);
        }
        return s;
    }

    /**
     * Interpolates the grids of an .inf (path without ".inf") at the points; -999999 off the grids.
     */
    private double[] lookup(String inf, double[] pts, int n) throws TransgridException {
        TransgridINF grids = new TransgridINF(inf);
        grids.setDimension(dimension);
        double[] values = new double[n];
        int[] status = new int[2 * n + 1];
        for (int i = 0; i < n; i++) {
            status[i] = -3;
            status[i + n] = -1;
        }
        grids.transform(1, pts, values, status, n);
        grids.reset();
        return values;
    }

    /**
     * A copy of the points with east longitudes (0..360), as the grids use.
     */
    private double[] east(double[] pts, int n) {
        double[] e = new double[n * dimension];
        System.arraycopy(pts, 0, e, 0, e.length);
        for (int i = 0; i < n; i++) {
            if (!Registry.isNODATA(e[i * dimension]) && e[i * dimension] < 0.0) {
                e[i * dimension] += 360.0;
            }
        }
        return e;
    }
}
