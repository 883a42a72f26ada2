package gov.priretec.vdatum.referencing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.vdatum.VDatumNADCON5_CMD;
import gov.priretec.vdatum.geometry.PointDescription;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HTDP2Test {

    /** lon, lat, h on NAD83(2011). */
    private static final double[] POINT = { -77.5, 43.5, 100.0 };

    /** The point from NAD83(2011) to ITRF2014 as the console runs it (same array in and out). */
    private static double[] move(double inEpoch, double outEpoch, String fileType) {
        double[] p = POINT.clone();
        HTDPTransformNADCON5 t = new HTDPTransformNADCON5(SupportedGeodeticDatum.NAD83_2011, SupportedGeodeticDatum.ITRF2014);
        t.setDimension(3);
        t.setEpochs(inEpoch, outEpoch);
        t.setFileType(fileType);
        t.setValue(null);
        t.transform(p, p, new PointDescription[] { new PointDescription() }, 1, "geo", "geo");
        return p;
    }

    private static double[] geo(double[] p, boolean toXYZ) {
        GeocentricTransform g = new GeocentricTransform(SupportedGeodeticDatum.ITRF2014);
        g.setDimension(3);
        double[] out = new double[3];
        if (toXYZ)
            g.transform(p, out, 1);
        else
            g.inverseTransform(p, out, 1);
        return out;
    }

    /** Helmert step of frame p at the year, backwards (sign -1) or forwards. */
    private static double[] helmert(double[] v, HTDP p, double year, int sign) {
        double t = year - p.refpc;
        double tx = sign * (p.tx + p.dtx * t), ty = sign * (p.ty + p.dty * t), tz = sign * (p.tz + p.dtz * t);
        double rx = sign * (p.rx + p.drx * t), ry = sign * (p.ry + p.dry * t), rz = sign * (p.rz + p.drz * t);
        double s = 1 + sign * (p.scale + p.dscale * t);
        return new double[] { tx + s * v[0] + rz * v[1] - ry * v[2], ty - rz * v[0] + s * v[1] + rx * v[2],
                tz + ry * v[0] - rx * v[1] + s * v[2] };
    }

    private static double[] frameChange(double[] xyz, double year) {
        return helmert(helmert(xyz, HTDP.NAD83, year, -1), HTDP.ITRF2014, year, 1);
    }

    private static void assertPoint(double[] expected, double[] actual) {
        assertEquals(expected[0], actual[0], 1e-10);
        assertEquals(expected[1], actual[1], 1e-10);
        assertEquals(expected[2], actual[2], 1e-5);
    }

    @Test
    void nad83ToItrf2014GetsFrameChangeAndTenYearsOfPlateMotion() {
        double[] x = frameChange(geo(POINT, true), 2010.0);
        // ten years of the North American plate's ITRF2014 rotation (mas/yr), v = w x X
        double k = Math.toRadians(1 / 3.6e6) * 10, wx = 0.024 * k, wy = -0.694 * k, wz = -0.063 * k;
        double[] moved = { x[0] + wy * x[2] - wz * x[1], x[1] + wz * x[0] - wx * x[2], x[2] + wx * x[1] - wy * x[0] };
        assertPoint(geo(moved, false), move(2010.0, 2020.0, "txt"));

        // no epochs: no file type, the frame change alone, taken at the current year
        double year = Calendar.getInstance().get(Calendar.YEAR);
        assertPoint(geo(frameChange(geo(POINT, true), year), false), move(0, 0, null));
    }

    @Test
    void predvTakesFirstPlateBoxInThePointsFrame() {
        GeocentricTransform gt = new GeocentricTransform(SupportedGeodeticDatum.ITRF2014);
        gt.setDimension(3);
        Map map = INITVLB_Data.getINITVLB_Map();
        // Hawaii lies in both boxes: the Pacific plate, listed first, moves it about 7 cm/yr north-west
        double[] v = HTDP2.PREDV(19.7, -155.1, 0, SupportedGeodeticDatum.ITRF2014, null, false, gt, map);
        assertTrue(v[0] > 0.03 && v[1] < -0.06 && v[3] == 1, Arrays.toString(v));
        // in the plate-fixed frames the plate nearly stands still
        v = HTDP2.PREDV(19.7, -155.1, 0, SupportedGeodeticDatum.NAD83_PACP00, null, false, gt, map);
        assertTrue(Math.hypot(v[0], v[1]) < 0.001, Arrays.toString(v));
        v = HTDP2.PREDV(POINT[1], POINT[0], 0, SupportedGeodeticDatum.NAD83_2011, null, false, gt, map);
        assertTrue(Math.hypot(v[0], v[1]) < 0.003, Arrays.toString(v));
        // Guam is in no box
        assertArrayEquals(new double[4], HTDP2.PREDV(13.4, 144.8, 0, SupportedGeodeticDatum.ITRF2014, null, false, gt, map));
    }

    /** An epoch near the year's end moves the point about as far as one mid-year. */
    @Test
    void epochAtYearsEndGivesAYearOfMotion() throws Exception {
        double[][] p = new double[2][];
        for (int i = 0; i < 2; i++) {
            VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
            cmd.execute(("ihorz:itrf2008 ivert:itrf2008:m:height ohorz:itrf2014 overt:itrf2014:m:height"
                + " -pt:-76.5,39.0,10.0 epoch:" + (i == 0 ? "2020.999:2021.999" : "2020.5:2021.5") + " region:3").split(" "));
            p[i] = cmd.getPointData()[0].getCoordinates(false);
        }
        assertEquals(p[1][0], p[0][0], 1e-8);
        assertEquals(p[1][1], p[0][1], 1e-8);
        assertEquals(p[1][2], p[0][2], 0.001);
    }
}
