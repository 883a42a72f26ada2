package gov.priretec.vdatum.referencing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumNADCON5_CMD;
import gov.priretec.vdatum.VDatumTransformConsoleNADCON5;
import gov.priretec.vdatum.geometry.PointDescription;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/**
 * Runs through the console on the sample grid set. Its CONUS grids are planes over 37..41 N,
 * 282..286 E: NAD27 to NAD83_2011 shifts 0.30" north and 1.50" west times
 * f = 1 + 0.1 (lat - 37) + 0.05 (lon - 282); NAVD88 - NGVD29 is -250 + 10 (lat - 37) + 20 (lon - 282) mm.
 */
class NADCON5TransformTest {

    /** At 38.5 N, 75.75 W (284.25 E) f is 1.2625. */
    static final double LON83 = -75.75 - 1.50 * 1.2625 / 3600;
    static final double LAT83 = 38.5 + 0.30 * 1.2625 / 3600;

    static double[] run(String... args) throws Exception {
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        cmd.execute(args);
        return Arrays.stream(cmd.getPointData()[0].get(PointDescription.OPOINT_KEY).split(","))
                .mapToDouble(Double::parseDouble).toArray();
    }

    /** The console as VDatumNADCON5_CMD runs it, the region taken from the end of the line. */
    static void console(String line, double lon, double lat) throws Exception {
        new VDatumTransformConsoleNADCON5(line).transform(new double[] {lon, lat, 0}, new double[3],
                new PointDescription[] {new PointDescription()}, 1, "txt",
                Integer.parseInt(line.substring(line.lastIndexOf(':') + 1)), false);
    }

    @Test
    void nad27GeographicToNad83_2011() throws Exception {
        double[] p = run("ihorz:NAD27", "ohorz:NAD83_2011", "-pt:-75.75,38.5", "region:3");
        assertArrayEquals(new double[] {LON83, LAT83}, p, 1e-9);
    }

    @Test
    void nad27GeographicToUtm() throws Exception {
        double[] p = run("ihorz:NAD27", "ohorz:NAD83_2011:utm:m:18", "-pt:-75.75,38.5", "region:3");
        String utm = CoordinateTransform.getCoordinateTransformNADCON5(SupportedGeodeticDatum.NAD83_2011, "utm", "18")
                .transform(LON83, LAT83).get(PointDescription.OPOINT_KEY);
        assertArrayEquals(Arrays.stream(utm.split(",")).mapToDouble(Double::parseDouble).toArray(), p, 1e-3);
    }

    @Test
    void nad83_2011BackToNad27() throws Exception {
        double[] p = run("ihorz:NAD83_2011", "ohorz:NAD27", "-pt:" + LON83 + "," + LAT83, "region:3");
        assertArrayEquals(new double[] {-75.75, 38.5}, p, 1e-8);
    }

    @Test
    void ngvd29ToNavd88ShiftsTheHeight() throws Exception {
        double[] p = run("ihorz:NAD83_2011", "ivert:ngvd29:m:height", "ohorz:NAD83_2011", "overt:navd88:m:height",
                "-pt:-75.75,38.5,10", "region:3");
        assertArrayEquals(new double[] {-75.75, 38.5, 10 - 0.190}, p, 1e-6);
    }

    /** The geoid taken off on the way is put back before VERTCON. */
    @Test
    void navd88ToNgvd29ShiftsTheHeightBack() throws Exception {
        double[] p = run("ihorz:NAD83_2011", "ivert:navd88:m:height", "ohorz:NAD83_2011", "overt:ngvd29:m:height",
                "-pt:-75.75,38.5,10", "region:3");
        assertArrayEquals(new double[] {-75.75, 38.5, 10 + 0.190}, p, 1e-6);
    }

    /** Plain NAD83 has no grids, as NAD83_2011: both are the newest realization. */
    @Test
    void plainNad83IsTheNewestRealization() throws Exception {
        double[] p = run("ihorz:NAD83", "ohorz:NAD83_2011", "-pt:-75.75,38.5", "region:3");
        assertArrayEquals(new double[] {-75.75, 38.5}, p, 1e-12);
    }

    @Test
    void pointOutsideEveryGridIsRefused() {
        Exception e = assertThrows(IllegalArgumentException.class,
                () -> console("ihorz:NAD27 ohorz:NAD83_2011 region:3", -90.0, 38.5));
        assertEquals("Transformation failure;no NCAT grids found", e.getMessage());
    }

    /** A batch goes on with its first point as no data, and the caller's input as it was. */
    @Test
    void regionThatDoesNotMatchThePointIsRefused() throws Exception {
        Exception e = assertThrows(IllegalArgumentException.class,
                () -> console("ihorz:NAD27 ohorz:NAD83_2011 region:5", -75.75, 38.5));
        assertEquals("Selected Region is Invalid!", e.getMessage());

        double[] src = {-75.75, 38.5, -75.75, 38.5};
        double[] dst = new double[4];
        new VDatumTransformConsoleNADCON5("ihorz:NAD27 ohorz:NAD83_2011 region:5").transform(src, dst,
                new PointDescription[] {new PointDescription(), new PointDescription()}, 2, "txt", 5, false);
        assertTrue(Registry.isNODATA(dst[0]) && Registry.isNODATA(dst[1]));
        assertArrayEquals(new double[] {LON83, LAT83}, Arrays.copyOfRange(dst, 2, 4), 1e-9);
        assertArrayEquals(new double[] {-75.75, 38.5, -75.75, 38.5}, src);
    }

    /** A file's batches run on one console: the datums VERTCON sets for one are not the next one's. */
    @Test
    void everyBatchToNgvd29OnStatePlaneGetsTheSameResult() throws Exception {
        VDatumTransformConsoleNADCON5 c = new VDatumTransformConsoleNADCON5(
                "ihorz:NAD83_2011:spc:m:1900 ivert:navd88:m:height ohorz:NAD83_2011:spc:m:1900 overt:ngvd29:m:height region:3");
        for (int batch = 0; batch < 2; batch++) {
            double[] dst = new double[3];
            c.transform(new double[] {443310.9, 148124.8, 10}, dst, new PointDescription[] {new PointDescription()},
                    1, "txt", 3, false);
            assertArrayEquals(new double[] {443310.9, 148124.8, 10.2}, dst, 1e-6);
        }
    }

    /** Each point of NAD27 state plane output in feet with NGVD29 is in feet once, as in 2-D. */
    @Test
    void navd88ToNgvd29OnNad27StatePlaneInFeetConvertsEveryPoint() throws Exception {
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        cmd.execute(("ihorz:NAD83_2011 ivert:navd88:m:height ohorz:NAD27:spc:us_ft:1900 overt:ngvd29:us_ft:height"
                + " -pt:-76.5,39.0,10 -pt:-76.6,39.1,10 region:3").split(" "));
        for (PointDescription pd : cmd.getPointData()) {
            String[] in = pd.get(PointDescription.IPOINT_KEY).split(",");
            double[] out = Arrays.stream(pd.get(PointDescription.OPOINT_KEY).split(","))
                    .mapToDouble(Double::parseDouble).toArray();
            assertArrayEquals(run("ihorz:NAD83_2011", "ohorz:NAD27:spc:us_ft:1900", "-pt:" + in[0] + "," + in[1],
                    "region:3"), Arrays.copyOf(out, 2), 1e-3);
        }
    }
}
