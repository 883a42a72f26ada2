package gov.priretec.vdatum.referencing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.priretec.vdatum.VDatumNADCON5_CMD;

import org.junit.jupiter.api.Test;

class StatePlaneTest {

    private static final double US_FT = 0.3048006096012192;

    /** One point through the console; returns the target x, y. */
    private static double[] run(String line, double x, double y) throws Exception {
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        cmd.execute((line + " -pt:" + x + "," + y + " region:3").split(" "));
        return cmd.getPointData()[0].getCoordinates(false);
    }

    /**
     * Each row: zone, lon, lat, then the easting and northing in metres that the zone's published
     * definition gives (computed with PROJ). Both ways, in metres and in US survey feet: the grid
     * coordinates within a millimetre, and back to the point within a millimetre (1e-8 degree).
     */
    private static void roundTrip(String datum, String vert, double[][] rows) throws Exception {
        for (double[] r : rows) {
            for (String unit : new String[] {"m", "us_ft"}) {
                double f = unit.equals("m") ? 1 : US_FT;
                String spc = datum + ":spc:" + unit + ":" + String.format("%04d", (int) r[0]);
                double[] en = run("ihorz:" + datum + " ohorz:" + spc + vert, r[1], r[2]);
                assertEquals(r[3], en[0] * f, 0.001, spc);
                assertEquals(r[4], en[1] * f, 0.001, spc);
                double[] ll = run("ihorz:" + spc + " ohorz:" + datum + vert, en[0], en[1]);
                assertEquals(r[1], ll[0], 1e-8, spc);
                assertEquals(r[2], ll[1], 1e-8, spc);
            }
        }
    }

    /** Maryland (Lambert) and Delaware (transverse Mercator). */
    @Test
    void nad83PointToLambertAndTransverseMercatorAndBack() throws Exception {
        roundTrip("nad83_2011", " ivert:navd88:m:height overt:navd88:m:height", new double[][] {
            {1900, -76.5, 39.25, 443158.906280, 175877.760826},
            {700, -75.5, 39.0, 192781.168566, 111008.714352}});
    }

    /** Maryland and Delaware; the Texas South Central example of the EPSG guidance note 7-2. */
    @Test
    void nad27PointToLambertAndTransverseMercatorAndBack() throws Exception {
        roundTrip("nad27", "", new double[][] {
            {1900, -76.5, 39.25, 941600.830145 * US_FT, 516315.547609 * US_FT},
            {700, -75.5, 39.0, 476315.610208 * US_FT, 364193.584695 * US_FT}});
        // off the sample grids, so straight through the projection the console chooses
        CoordinateTransform ct = CoordinateTransform.getCoordinateTransformNADCON5(SupportedGeodeticDatum.NAD27, "spc", "4204");
        ct.setDimension(2);
        double[] en = ct.transform(-96, 28.5).getCoordinates(false);
        assertEquals(2963503.91, en[0] / US_FT, 0.005);
        assertEquals(254759.80, en[1] / US_FT, 0.005);
    }

    /** American Samoa, a single-parallel Lambert zone: the convergence is reported in degrees. */
    @Test
    void nad27SingleParallelLambertConvergenceInDegrees() throws Exception {
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        cmd.execute("ihorz:nad27 ivert:navd88:m:height ohorz:nad27:spc:m:5300 overt:navd88:m:height -pt:-76.5,39,0 region:3".split(" "));
        assertEquals(-23.042, Double.parseDouble(cmd.getPointData()[0].getConvergence(false)), 0.001);
    }
}
