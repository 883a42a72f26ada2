/*
 * Builds small LAS files byte by byte and checks the LiDAR code that reads, writes and transforms
 * them. One test runs the command-line transform with a class filter, another gives GeoKeys from
 * the command to a file that has none, and a third checks a LAS 1.3 header over many batches.
 * Others round-trip GeoTags and exercise the LASSampler, LAS2XYZ and LASinfo tools. Written files
 * are read back through LiDARReader. Command-line file transforms finish in the background, so
 * those tests poll for the output's .log file before reading.
 */
package gov.priretec.vdatum.filetransform.lidar.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import gov.priretec.vdatum.VDatumNADCON5_CMD;
import gov.priretec.vdatum.filetransform.DataFactory;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.lidar.GeoTags;
import gov.priretec.vdatum.filetransform.lidar.LASVLR;
import gov.priretec.vdatum.filetransform.lidar.LiDAR;
import gov.priretec.vdatum.filetransform.lidar.LiDARException;
import gov.priretec.vdatum.filetransform.lidar.LiDARReader;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LiDARTest {

    /**
     * This is the georeferencing string the reader gives for this file's GeoKeys with code 26918.
     */
    static final String UTM18_NAVD88 = "horz:nad83:utm:m:18 vert:navd88:m:height";

    @TempDir
    Path tmp;

    /**
     * A LAS 1.2 file, point format 0, four points near 39 N 76 W (UTM 18, metres) of classes 2, 1,
     * 2, 1, with the GeoKeys of a projected EPSG code (26918: NAD83 UTM 18) and NAVD88, or none
     * for code 0.
     */
    static File writeLas(Path dir, int pcs) throws IOException {
        // Writes LAS 1.2 with four points of classes 2, 1, 2 and 1.
        return writeLas(dir, pcs, 2, 2, 1, 2, 1);
    }

    /** The same of LAS 1.<minor> (1.3: a 235-byte header) with a point of each class given, at the four places in turn. */
    static File writeLas(Path dir, int pcs, int minor, int... classes) throws IOException {
        // A code of 0 writes no projection record and a record count of 0, so the file carries no
        // GeoKeys.
        boolean geoKeys = pcs > 0;
        int header = minor == 3 ? 235 : 227;
        // The key directory opens with four shorts, the last being the count of five keys, and is
        // followed by five entries of four shorts each (key, location 0, count 1, value); the code
        // given goes in as the second entry's value.
        short[] keys = {1, 1, 0, 5, 1024, 0, 1, 1, 3072, 0, 1, (short) pcs, 3076, 0, 1, 9001,
            4096, 0, 1, 5703, 4099, 0, 1, 9001};
        // The projection record is a 54-byte header plus 2 bytes per short, which for 24 shorts is
        // 54 + 48 = 102.
        int vlrLength = geoKeys ? 54 + keys.length * 2 : 0;
        // Point format 0 takes 20 bytes a point, so four points with keys need 227 + 102 + 80 =
        // 409 bytes.
        ByteBuffer b = ByteBuffer.allocate(header + vlrLength + classes.length * 20).order(ByteOrder.LITTLE_ENDIAN);
        // The signature goes at offset 0, with the major and minor version at 24 and 25.
        b.put("LASF".getBytes()).position(24);
        b.put((byte) 1).put((byte) minor).position(94);
        // From 94 come the header size, the offset to the points (header plus record) and the
        // count of records; then point format 0, the 20-byte record length, the point count and
        // the count of first returns.
        b.putShort((short) header).putInt(header + vlrLength).putInt(geoKeys ? 1 : 0);
        b.put((byte) 0).putShort((short) 20).putInt(classes.length).putInt(classes.length).position(131);
        // Scales of 0.01 and zero offsets make each stored integer hundredths of a metre.
        b.putDouble(0.01).putDouble(0.01).putDouble(0.01).putDouble(0).putDouble(0).putDouble(0);
        // The bounds go in LAS order (max X, min X, max Y, min Y, max Z, min Z), spanning the four
        // places written below.
        b.putDouble(413530).putDouble(413500).putDouble(4317030).putDouble(4317000).putDouble(13).putDouble(10);
        if (geoKeys) {
            // The record header holds the user ID at +2, then the record ID and the data length in
            // bytes at +18, with the key data starting at +54.
            b.position(header + 2).put("LASF_Projection".getBytes()).position(header + 18);
            b.putShort((short) 34735).putShort((short) (keys.length * 2)).position(header + 54);
            for (short k : keys) {
                b.putShort(k);
            }
        }
        for (int i = 0; i < classes.length; i++) {
            int pos = header + vlrLength + i * 20;
            // Points cycle through four places; with scale 0.01, place 0 is 413500, 4317000, 10
            // and place 3 is 413530, 4317030, 13.
            b.position(pos).putInt(41350000 + i % 4 * 1000).putInt(431700000 + i % 4 * 1000).putInt(1000 + i % 4 * 100);
            // Byte 14 holds the return bits, with 0x09 marking return 1 of 1, and byte 15 holds
            // the class.
            b.position(pos + 14).put((byte) 0x09).put((byte) classes[i]);
        }
        File las = dir.resolve("tile.las").toFile();
        Files.write(las.toPath(), b.array());
        return las;
    }

    static LiDARReader read(File las) throws IOException {
        return (LiDARReader) new LiDAR(null).getReader(las.getPath());
    }

    @Test
    void transformsALasFileThroughTheCommandKeepingClassTwo() throws Exception {
        DataFactory.getInstance().registerDataFormat("las", new LiDAR(null));
        File las = writeLas(tmp, 6347);
        File out = tmp.resolve("out").toFile();
        // Input and output are joined by the path separator, and the trailing ",2" keeps only
        // points of class 2.
        assertEquals(0, new VDatumNADCON5_CMD().execute(new String[] {"ihorz:nad83_2011:utm:m:18",
            "ivert:navd88:m:height", "ohorz:nad83_2011:geo:deg", "overt:nad83_2011:m:height",
            "-file:las:las:" + las + File.pathSeparator + out + ",2", "region:3"}));
        File result = new File(out, "tile.las");
        // Polls for up to 300 × 100 ms = 30 s for the .log file, which marks the end of the
        // background transform.
        for (int i = 0; i < 300 && !new File(result + ".log").exists(); i++) {
            Thread.sleep(100);
        }
        LiDARReader reader = read(result);
        assertEquals("horz:nad83_2011:geo:deg vert:nad83_2011:m:height", reader.getGeoreferencingInfo());
        // Of classes 2, 1, 2, 1, two points are kept.
        assertEquals(2, reader.getPublicHeaderBlock().getNumPointsRecord());
        PointRecord[] points = reader.read();
        reader.dispose();
        assertEquals(2, points.length);
        // points[1] is input point 2: raw 41352000 and 1200 scale to 413520 E and a height of 12
        // m.
        assertEquals(2, points[1].getClassificationValue());
        // 413520 E, 4317020 N in zone 18 is 75.99867 W, 38.99792 N; there the sample geoid is -32.850 m
        assertEquals(-75.99867, points[1].getX(), 1e-5);
        assertEquals(38.99792, points[1].getY(), 1e-5);
        // The ellipsoid height is the NAVD88 height plus the geoid: 12.0 + (-32.850).
        assertEquals(12.0 - 32.850, points[1].getZ(), 0.002);
    }

    @Test
    void aLasFileWithoutGeoKeysGetsThemFromTheCommand() throws Exception {
        DataFactory.getInstance().registerDataFormat("las", new LiDAR(null));
        File las = writeLas(tmp, 0);
        File out = tmp.resolve("out").toFile();
        new VDatumNADCON5_CMD().execute(new String[] {"ihorz:nad83:utm:m:18", "ivert:navd88:m:height",
            "ohorz:nad83:utm:m:18", "overt:navd88:m:height",
            "-file:las:las:" + las + File.pathSeparator + out, "region:3"});
        File result = new File(out, "tile.las");
        for (int i = 0; i < 300 && !new File(result + ".log").exists(); i++) {
            Thread.sleep(100);
        }
        LiDARReader reader = read(result);
        assertEquals(UTM18_NAVD88, reader.getGeoreferencingInfo());
        // With no class filter all four points are written.
        assertEquals(4, reader.read().length);
        reader.dispose();
    }

    @Test
    void aLas13FileOfManyBatchesKeepsItsHeaderAndAllPointsOfTheClass() throws Exception {
        DataFactory.getInstance().registerDataFormat("las", new LiDAR(null));
        // 1024 points of class 1 (max_records: the whole first batch), then two of class 2
        int[] classes = new int[1026];
        Arrays.fill(classes, 1);
        classes[1024] = classes[1025] = 2;
        File las = writeLas(tmp, 26918, 3, classes);
        File out = tmp.resolve("out").toFile();
        new VDatumNADCON5_CMD().execute(new String[] {"ihorz:nad83:utm:m:18", "ivert:navd88:m:height",
            "ohorz:nad83:utm:m:18", "overt:navd88:m:height",
            "-file:las:las:" + las + File.pathSeparator + out + ",2", "region:3"});
        File result = new File(out, "tile.las");
        for (int i = 0; i < 300 && !new File(result + ".log").exists(); i++) {
            Thread.sleep(100);
        }
        // the LAS 1.3 header: scale at 131, then offsets, then max and min X, Y, Z
        ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(result.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(235, h.getShort(94));
        assertEquals(0.01, h.getDouble(131));
        assertEquals(0, h.getDouble(155));
        // The header bounds are recomputed from the two kept points, 1024 % 4 = 0 and 1025 % 4 =
        // 1, at 413500/4317000/10 and 413510/4317010/11, so max X is 413510, min Y is 4317000 and
        // min Z is 10.
        assertEquals(413510, h.getDouble(179), 1e-6);
        assertEquals(4317000, h.getDouble(203), 1e-6);
        assertEquals(10, h.getDouble(219), 1e-6);
        LiDARReader reader = read(result);
        PointRecord[] points = reader.read();
        reader.dispose();
        assertEquals(2, points.length);
        // points[1] is input point 1025, the second place.
        assertEquals(413510, points[1].getX(), 1e-6);
        assertEquals(4317010, points[1].getY(), 1e-6);
        assertEquals(11, points[1].getZ(), 1e-6);
    }

    @Test
    void readsTheGeoKeysOfTheFileAndWritesThemBack() throws Exception {
        LiDARReader reader = read(writeLas(tmp, 26918));
        assertEquals(UTM18_NAVD88, reader.getGeoreferencingInfo());
        reader.dispose();
        // UTM 59 of NAD83(2011) in US feet, a south WGS84 zone, and a datum without a code
        Object[][] cases = {
            {SupportedGeodeticDatum.NAD83_2011, "utm", Unit.US_FOOT, "59", SupportedVerticalDatum.MLLW,
                "horz:nad83_2011:utm:us_ft:59 vert:mllw:m:height"},
            {SupportedGeodeticDatum.WGS84_G1674, "utm", Unit.METER, "-18", null, "horz:wgs84_g1674:utm:m:-18"},
            {SupportedGeodeticDatum.NAD83, "geo", Unit.DEGREE, "0", SupportedGeodeticDatum.NAD83,
                "horz:nad83:geo:deg vert:nad83:m:height"}};
        for (Object[] c : cases) {
            GeoTags written = new GeoTags();
            written.setTag((Datum) c[0], (String) c[1], (Unit) c[2], (String) c[3], (Datum) c[4], Unit.METER, false, null);
            GeoTags read = new GeoTags();
            // Each projection record written by one GeoTags is fed to a new one, so the string
            // comes only from the encoded tags.
            for (LASVLR vlr : written.getLASF_ProjectionTags()) {
                read.setTag(vlr);
            }
            assertEquals(c[5], read.getGeoreferencingInfo());
        }
        // NAD83 has EPSG codes for UTM zones 1 to 23 only
        assertThrows(LiDARException.class, () -> new GeoTags().setTag(SupportedGeodeticDatum.NAD83, "utm",
            Unit.METER, "30", null, null, false, null));
    }

    @Test
    void las2lasWritesTheFirstPointsWithTheirGeoKeys() throws Exception {
        File las = writeLas(tmp, 26918);
        LASSampler sampler = new LASSampler(null, "Sampling LAS..");
        sampler.setSource(las.getPath());
        sampler.setTarget(tmp.toString());
        // The sample is written as tile_3.las, from the source's name and the point count.
        sampler.setNumberOfSamplePoints(3);
        sampler.run();
        LiDARReader sample = read(tmp.resolve("tile_3.las").toFile());
        LiDARReader source = read(las);
        assertEquals(3, sample.getPublicHeaderBlock().getNumPointsRecord());
        assertEquals(UTM18_NAVD88, sample.getGeoreferencingInfo());
        PointRecord[] points = sample.read();
        assertEquals(3, points.length);
        // The sampled third point must match the source's third point byte for byte.
        assertArrayEquals(source.read()[2].getBytes(), points[2].getBytes());
        sample.dispose();
        source.dispose();
    }

    @Test
    void las2xyzWritesTheGeoStringAndOnePointALine() throws Exception {
        File las = writeLas(tmp, 26918);
        LAS2XYZ las2xyz = new LAS2XYZ(null, "Extracting XYZ coordinates..");
        las2xyz.setSource(las.getPath() + File.pathSeparator);
        las2xyz.setTarget(tmp.resolve("xyz").toString());
        las2xyz.setAddGeoInfo(true);
        las2xyz.run();
        List<String> lines = Files.readAllLines(tmp.resolve("xyz").resolve("tile.txt"));
        // The geo string takes the first line, followed by one line for each of the four points.
        assertEquals(5, lines.size());
        assertEquals(UTM18_NAVD88, lines.get(0));
        // The second point scales from raw 41351000, 431701000 and 1100 to 413510, 4317010 and 11,
        // printed with two decimals.
        assertEquals("413510.00 4317010.00 11.00", lines.get(2));
    }

    @Test
    void lasinfoShowsAndWritesTheHeaderRecordsAndPoints() throws Exception {
        // LASinfo builds a window, so the test is skipped without a display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "LASinfo needs a display");
        File las = writeLas(tmp, 26918);
        LASinfo info = new LASinfo();
        // txtSource is private, so its text is set through reflection.
        java.lang.reflect.Field source = LASinfo.class.getDeclaredField("txtSource");
        source.setAccessible(true);
        ((JTextField) source.get(info)).setText(las.getPath());
        info.genLASINF(las);
        info.dispose();
        // The .inf file sits next to the source under the same base name.
        String inf = new String(Files.readAllBytes(tmp.resolve("tile.inf")));
        assertTrue(inf.contains("Number of point records: 4"), inf);
        assertTrue(inf.contains("User ID: LASF_Projection"), inf);
        assertTrue(inf.contains("Referencing Info: " + UTM18_NAVD88), inf);
        // The fourth point shows its raw integers and "1 of 1" from the 0x09 return byte.
        assertTrue(inf.contains("Point [3]: 41353000 431703000 1300 1 of 1"), inf);
    }
}
