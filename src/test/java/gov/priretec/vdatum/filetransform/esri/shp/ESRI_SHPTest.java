/*
 * Builds small shapefiles byte by byte (PointZ with and without measures, one-part PolyLineZ with
 * measures, and a 2-D Point) with their .shx index, a one-field .dbf and a NAD83 .prj, then runs
 * them through VDatumNADCON5_CMD with the esri_shp format. Each transformed file is compared with
 * the same coordinates typed as -pt points in the same command, the .dbf and .shx must be copied
 * byte for byte, and the .prj must name the target datums. The run helper waits by joining the
 * thread named after the input path, and points reads a file back with ESRI_SHP_Reader.
 */
package gov.priretec.vdatum.filetransform.esri.shp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.vdatum.VDatumNADCON5_CMD;
import gov.priretec.vdatum.filetransform.DataFactory;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.geometry.PointDescription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ESRI_SHPTest {

    @TempDir
    Path tmp;

    static final String NAD83 = "GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\",SPHEROID[\"GRS_1980\","
            + "6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";

    static final String[] DATUMS = {"ihorz:nad83_2011:geo:deg", "ivert:navd88:m:height", "ohorz:nad83_2011:geo:deg",
        "overt:mllw:m:height"};

    @Test
    void writesTheShapefilesWithTransformedPointsBesideTheirDbfShxAndTargetPrj() throws Exception {
        // Shape type 11 is PointZ; with m true each of the two records carries a measure after its
        // z.
        shapefile(tmp.resolve("pz"), 11, true, new double[] {-76.5, 38.5, 10}, new double[] {-75.5, 39.5, 20});
        // PointZ records without the optional measure, as GDAL writes them
        // the last x byte-swapped is a NaN pattern, which writeDouble would fold into another NaN
        shapefile(tmp.resolve("p"), 11, false, new double[] {-76.5, 39.0, 10}, new double[] {-75.25, 39.75, -1.5},
                new double[] {-76.49999999994905, 39.0, 5});
        // Type 13 is PolyLineZ: one record of three points given as nine numbers.
        shapefile(tmp.resolve("lz"), 13, true, new double[] {-76.9, 38.1, 1, -76, 39, 2, -75.1, 39.9, 3});
        // measures 3, 1, 2 after the PolyLineZ record's M range (at byte 244)
        ByteBuffer lz = ByteBuffer.wrap(Files.readAllBytes(tmp.resolve("lz.shp"))).order(ByteOrder.LITTLE_ENDIAN);
        // 100 + 8 + 4 + 32 + 8 + 4 + 48 + 16 + 24 = 244: file header, record header, type, box,
        // part and point counts, part index, three x y pairs, z range and three z.
        Files.write(tmp.resolve("lz.shp"), lz.position(244).putDouble(1).putDouble(3).putDouble(3).putDouble(1).putDouble(2).array());
        for (String name : new String[] {"pz", "p", "lz"}) {
            List<double[]> in = points(tmp.resolve(name + ".shp"));
            // the same points typed as -pt: they come back newest first
            List<String> args = new ArrayList<String>(List.of(DATUMS));
            for (double[] p : in) {
                args.add("-pt:" + p[0] + "," + p[1] + "," + p[2]);
            }
            // The command's -pt points give the expected values; the file result goes to result/
            // beside the input.
            PointDescription[] pts = run(tmp.resolve(name + ".shp"), args.toArray(new String[0])).getPointData();
            List<double[]> out = points(tmp.resolve("result/" + name + ".shp"));
            assertEquals(in.size(), out.size());
            for (int i = 0; i < in.size(); i++) {
                // Points come back newest first, so the i-th point read from the file matches
                // pts[n - 1 - i].
                double[] want = pts[in.size() - 1 - i].getCoordinates(false);
                // The height must change by more than 1e-3, so an output that merely copied the
                // input would fail.
                assertNotEquals(in.get(i)[2], want[2], 1e-3);
                assertArrayEquals(want, out.get(i), 1e-6);
            }
            for (String ext : new String[] {".dbf", ".shx"}) {
                assertArrayEquals(Files.readAllBytes(tmp.resolve(name + ext)), Files.readAllBytes(tmp.resolve("result/" + name + ext)));
            }
            String prj = Files.readString(tmp.resolve("result/" + name + ".prj"));
            // The .prj is rewritten for the target: the NAD 1983 2011 geographic system with an
            // MLLW vertical system appended.
            assertTrue(prj.startsWith("GEOGCS[\"GCS_NAD_1983_2011\"") && prj.contains(",VERTCS[\"MLLW\""), prj);
        }
        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(tmp.resolve("result/lz.shp"))).order(ByteOrder.LITTLE_ENDIAN);
        // The PolyLineZ record's M range and measures are copied unchanged to the same offsets.
        assertArrayEquals(new double[] {1, 3, 3, 1, 2},
                new double[] {out.getDouble(244), out.getDouble(252), out.getDouble(260), out.getDouble(268), out.getDouble(276)});
    }

    @Test
    void writesAHorizontalOnlyTransformInAFolderNamedShpWithItsDbfShxAndTargetPrj() throws Exception {
        // The input now sits in a folder named shpdata, and result/ is made inside it.
        tmp = Files.createDirectory(tmp.resolve("shpdata"));
        // a Point (type 1) file: the PointZ one with its .shp rewritten
        shapefile(tmp.resolve("p"), 11, false, new double[] {-76.5, 39.0, 0});
        // 128 bytes: the 100-byte header, an 8-byte record header and a 20-byte Point record of
        // type, x and y.
        ByteBuffer shp = ByteBuffer.allocate(128);
        header(shp, 1, box(new double[] {-76.5, 39.0, 0}));
        // Record number 1 and content length 10 sixteen-bit words are big-endian, as the format
        // requires; type 1 and x, y are little-endian.
        shp.order(ByteOrder.BIG_ENDIAN).putInt(1).putInt(10).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(-76.5).putDouble(39.0);
        Files.write(tmp.resolve("p.shp"), shp.array());
        // No vertical datums are given, so only the horizontal datum changes.
        run(tmp.resolve("p.shp"), "ihorz:nad27", "ohorz:nad83_2011");
        assertTrue(Files.readString(tmp.resolve("result/p.prj")).startsWith("GEOGCS[\"GCS_NAD_1983_2011\""));
        for (String ext : new String[] {".dbf", ".shx"}) {
            assertArrayEquals(Files.readAllBytes(tmp.resolve("p" + ext)), Files.readAllBytes(tmp.resolve("result/p" + ext)));
        }
    }

    @Test
    void refusesAFileThatIsNotAShapefileWithTheReadersError() throws Exception {
        // Text that does not start with the shapefile file code; twenty lines make 120 bytes, more
        // than a header.
        Path bad = Files.writeString(tmp.resolve("bad.shp"), "x,y,z\n".repeat(20));
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            run(bad, DATUMS);
        } finally {
            System.setErr(err);
        }
        // the task reports the reader's error and ends
        assertTrue(log.toString().contains("Unable to read the source file") && log.toString().contains("Invalid file code"),
                log.toString());
        // The failed task leaves no output shapefile.
        assertFalse(Files.exists(tmp.resolve("result/bad.shp")));
    }

    /** Min x, y, z then max x, y, z of x, y, z triples. */
    static double[] box(double[]... recs) {
        // Start values beyond any coordinate used here; j % 3 maps each triple's x, y and z to
        // slots 0, 1 and 2 for the minimum and 3, 4 and 5 for the maximum.
        double[] b = {1e9, 1e9, 1e9, -1e9, -1e9, -1e9};
        for (double[] r : recs) {
            for (int j = 0; j < r.length; j++) {
                b[j % 3] = Math.min(b[j % 3], r[j]);
                b[3 + j % 3] = Math.max(b[3 + j % 3], r[j]);
            }
        }
        return b;
    }

    static void header(ByteBuffer b, int type, double[] box) {
        // File code 9994 big-endian at byte 0, then a jump over the unused bytes to the file
        // length at 24.
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        // The file length counts 16-bit words, hence capacity / 2; version 1000 and the shape type
        // are little-endian like the rest of the header.
        b.putInt(b.capacity() / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
        // The header box is x min, y min, x max, y max, then z min, z max, so box entries 0, 1, 3,
        // 4, 2, 5; the M range follows as zeros.
        for (int j : new int[] {0, 1, 3, 4, 2, 5}) {
            b.putDouble(box[j]);
        }
        b.putDouble(0).putDouble(0);
    }

    /** base.shp, .shx, .dbf (an ID field) and a NAD83 .prj: PointZ (11, with m 0 or, m false, none) or one-part PolyLineZ (13) records, m 0. */
    static void shapefile(Path base, int type, boolean m, double[]... recs) throws Exception {
        int n = recs.length, size = 100;
        for (double[] r : recs) {
            // Each record is an 8-byte header plus content: PointZ has 28 bytes (type 4, x y z
            // 24), plus 8 with a measure; PolyLineZ has 80 fixed bytes (type, box, counts, part
            // index, z and m ranges) and 32 per point, e.g. 176 for three points.
            size += 8 + (type == 11 ? (m ? 36 : 28) : 80 + 32 * (r.length / 3));
        }
        ByteBuffer shp = ByteBuffer.allocate(size), shx = ByteBuffer.allocate(100 + 8 * n);
        // The .dbf is a 32-byte header, one 32-byte field descriptor and a terminator (65 bytes),
        // then 5 bytes per record and one end-of-file byte.
        ByteBuffer dbf = ByteBuffer.allocate(66 + 5 * n).order(ByteOrder.LITTLE_ENDIAN);
        header(shp, type, box(recs));
        header(shx, type, box(recs));
        // Version byte 3, then the record count at byte 4, header length 65 and record length 5;
        // the descriptor names ID at 32, type N at 43 and width 4 at 48, and byte 13 at 64 ends
        // the descriptors.
        dbf.put((byte) 3).position(4);
        dbf.putInt(n).putShort((short) 65).putShort((short) 5).put(32, "ID".getBytes()).put(43, (byte) 'N')
                .put(48, (byte) 4).put(64, (byte) 13).position(65);
        for (int i = 0; i < n; i++) {
            double[] r = recs[i], b = box(r);
            int np = r.length / 3, len = type == 11 ? (m ? 36 : 28) : 80 + 32 * np;
            // The index entry gives the record's offset and content length, both in 16-bit words,
            // big-endian.
            shx.order(ByteOrder.BIG_ENDIAN).putInt(shp.position() / 2).putInt(len / 2);
            shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(len / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(type);
            // Each .dbf record is a space, the not-deleted flag, followed by the ID right-aligned
            // in four characters.
            dbf.put(String.format(" %4d", i + 1).getBytes());
            if (type == 13) {
                // A PolyLineZ record starts with its x, y box, one part, the point count and the
                // part's start index 0.
                shp.putDouble(b[0]).putDouble(b[1]).putDouble(b[3]).putDouble(b[4]).putInt(1).putInt(np).putInt(0);
            }
            for (int j = 0; j < np; j++) {
                shp.putDouble(r[3 * j]).putDouble(r[3 * j + 1]);
            }
            if (type == 13) {
                // The z range follows the x, y pairs, then the z values of all points.
                shp.putDouble(b[2]).putDouble(b[5]);
            }
            for (int j = 0; j < np; j++) {
                shp.putDouble(r[3 * j + 2]);
            }
            // Measures are not written: the buffer starts zero-filled, so skipping the M range and
            // measures (16 + 8 per point) or the PointZ measure (8 bytes, 0 without m) leaves them
            // 0.
            shp.position(shp.position() + (type == 13 ? 16 + 8 * np : len - 28));
        }
        // Byte 26 marks the end of the .dbf.
        dbf.put((byte) 26);
        Files.write(Path.of(base + ".shp"), shp.array());
        Files.write(Path.of(base + ".shx"), shx.array());
        Files.write(Path.of(base + ".dbf"), dbf.array());
        Files.writeString(Path.of(base + ".prj"), NAD83);
    }

    /** Runs the command on one shapefile into tmp/result and waits for its task, whose thread is named after it. */
    VDatumNADCON5_CMD run(Path shp, String... args) throws Exception {
        DataFactory.getInstance().registerDataFormat("esri_shp", new ESRI_SHP());
        List<String> line = new ArrayList<String>(List.of(args));
        // Input and output are separated by File.pathSeparator in the -file argument.
        line.add("-file:esri_shp:esri_shp:" + shp + File.pathSeparator + tmp.resolve("result"));
        line.add("region:3");
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        cmd.execute(line.toArray(new String[0]));
        // Joining the thread named after the input waits until the output is written; a thread
        // that has already ended is not listed, so nothing is joined.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(shp.toString())) {
                t.join();
            }
        }
        return cmd;
    }

    /** The points of a shapefile as the program reads them, without the four file-box entries in front. */
    static List<double[]> points(Path shp) throws Exception {
        ESRI_SHP_Reader reader = new ESRI_SHP_Reader(shp.toString());
        List<double[]> pts = new ArrayList<double[]>();
        PointRecord[] recs = reader.read();
        // The first read returns the four file-box entries ahead of the points, so only that batch
        // starts at index 4; reading stops at null or an empty array.
        for (int skip = 4; recs != null && recs.length > 0; recs = reader.read(), skip = 0) {
            for (int i = skip; i < recs.length; i++) {
                pts.add(new double[] {recs[i].getX(), recs[i].getY(), recs[i].getZ()});
            }
        }
        // Releases the reader once every batch is read.
        reader.dispose();
        return pts;
    }
}
