/*
 * Tests of the ESRI ASCII grid format on a 2 x 2 grid over the sample tidal area: transforming it
 * through VDatumNADCON5_CMD and extracting its cells with ESRI_ASC_Extract. The file transform
 * runs in a thread named after the input path, so each test joins that thread before reading the
 * output. Transformed cells are checked against the same positions given as -pt points in the same
 * command, whose results come back from getPointData newest first.
 */
package gov.priretec.vdatum.filetransform.esri.asc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import gov.priretec.vdatum.VDatumNADCON5_CMD;
import gov.priretec.vdatum.filetransform.DataFactory;
import gov.priretec.vdatum.filetransform.esri.asc.utils.ESRI_ASC_Extract;
import gov.priretec.vdatum.geometry.PointDescription;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ESRI_ASCTest {

    @TempDir
    Path tmp;

    /** 2 x 2 cells over the sample tidal area, the top row first; the top right cell is NODATA. */
    static final List<String> GRID = Arrays.asList("NCOLS 2", "NROWS 2", "XLLCENTER -76.5", "YLLCENTER 39",
            "CELLSIZE 0.25", "NODATA_VALUE -9999", "1.5 -9999", "2 2.5");

    /**
     * Creates missing parent folders so a grid can be written into a nested folder.
     */
    static Path write(Path file) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.write(file, GRID);
    }

    @Test
    void transformsEveryCellButNodataUnderTheSameHeader() throws Exception {
        String in = write(tmp.resolve("in.asc")).toString();
        String out = tmp.resolve("out").toString();
        DataFactory.getInstance().registerDataFormat("esri_asc", new ESRI_ASC());
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        // the points come back newest first: the cells' order
        cmd.execute(new String[] {"ihorz:nad83_2011", "ivert:mllw:m:height", "ohorz:nad83_2011",
            "overt:navd88:m:height", "-pt:-76.25,39,2.5", "-pt:-76.5,39,2", "-pt:-76.5,39.25,1.5",
            "-file:esri_asc:esri_asc:" + in + ":" + out, "region:3"});
        // Only live threads are listed; joining the one named after the input waits until the
        // output grid is written.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(in)) {
                t.join();
            }
        }
        PointDescription[] pts = cmd.getPointData();
        List<String> lines = Files.readAllLines(Path.of(out, "in.asc"));
        // The six header lines must keep their keyword and value; values are compared as numbers,
        // so 39 written as 39.0 still matches.
        for (int i = 0; i < 6; i++) {
            String[] want = GRID.get(i).split(" ");
            String[] got = lines.get(i).split(" ");
            assertEquals(want[0], got[0]);
            assertEquals(Double.parseDouble(want[1]), Double.parseDouble(got[1]), 1e-9);
        }
        // The cell rows are joined and split on any whitespace, so the check does not depend on
        // how the writer breaks rows; four values, row-major, top row first.
        double[] cells = Arrays.stream(String.join(" ", lines.subList(6, lines.size())).trim().split("\\s+"))
                .mapToDouble(Double::parseDouble).toArray();
        assertEquals(4, cells.length);
        // Index 1 is the top right cell, whose NODATA value is copied unchanged.
        assertEquals(-9999, cells[1]);
        // The typed points were -76.25,39 (2.5), -76.5,39 (2) and -76.5,39.25 (1.5); newest first,
        // pts 0, 1 and 2 are the cells at flat indices 0, 2 and 3 with inputs 1.5, 2 and 2.5.
        int[] valued = {0, 2, 3};
        double[] input = {1.5, 2, 2.5};
        for (int i = 0; i < 3; i++) {
            double want = pts[i].getCoordinates(false)[2];
            // Each value must have changed, and its grid cell must equal the point result within
            // 1e-5.
            assertNotEquals(input[i], want, 1e-6);
            assertEquals(want, cells[valued[i]], 1e-5);
        }
    }

    @Test
    void geographicOutputInFeetKeepsTheCellSizeAndAFloatNodataValue() throws Exception {
        // Compared after parsing as a double, so header and cell match by value, not by text.
        String nodata = "-3.4028234663852886e+38";
        Path in = tmp.resolve("in.asc");
        Files.write(in, List.of("NCOLS 2", "NROWS 2", "XLLCENTER -76.5", "YLLCENTER 39", "CELLSIZE 0.25",
                "NODATA_VALUE " + nodata, "1.5 " + nodata, "2 2.5"));
        String out = tmp.resolve("out").toString();
        DataFactory.getInstance().registerDataFormat("esri_asc", new ESRI_ASC());
        new VDatumNADCON5_CMD().execute(new String[] {"ihorz:nad83_2011", "ivert:mllw:m:height", "ohorz:nad83_2011",
            "overt:navd88:ft:height", "-file:esri_asc:esri_asc:" + in + ":" + out, "region:3"});
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(in.toString())) {
                t.join();
            }
        }
        List<String> lines = Files.readAllLines(Path.of(out, "in.asc"));
        // degrees are not converted to feet
        assertEquals(0.25, Double.parseDouble(lines.get(4).split(" ")[1]), 1e-9);
        assertEquals(Double.parseDouble(nodata), Double.parseDouble(lines.get(5).split(" ")[1]));
        // The NODATA cell in the first data row keeps the header's value.
        assertEquals(Double.parseDouble(nodata), Double.parseDouble(lines.get(6).trim().split("\\s+")[1]));
    }

    @Test
    void extractsTheCellsOfAChosenFileAndOfTheFilesInAChosenFolder() throws Exception {
        File a = write(tmp.resolve("a.asc")).toFile();
        // The folder is searched into subfolders and the .ASC extension matches regardless of
        // case, while note.txt, with the same content, is skipped.
        write(tmp.resolve("folder/sub/b.ASC"));
        Files.write(tmp.resolve("folder/note.txt"), GRID);
        new ESRI_ASC_Extract(new File[] {a, tmp.resolve("folder").toFile()});

        List<String> xyz = Files.readAllLines(tmp.resolve("a.xyz"));
        // Each .xyz is written beside its grid; both grids are alike, so their lists match.
        assertEquals(xyz, Files.readAllLines(tmp.resolve("folder/sub/b.xyz")));
        assertFalse(Files.exists(tmp.resolve("folder/note.xyz")));
        // NODATA is left out; x y z of the cell centres, the top row first
        double[][] want = {{-76.5, 39.25, 1.5}, {-76.5, 39, 2}, {-76.25, 39, 2.5}};
        // Cell centres: the top row lies at 39 + 0.25 = 39.25 and the right column at -76.5 + 0.25
        // = -76.25; dropping the NODATA cell leaves three lines.
        assertEquals(want.length, xyz.size());
        for (int i = 0; i < want.length; i++) {
            double[] got = Arrays.stream(xyz.get(i).split(" ")).mapToDouble(Double::parseDouble).toArray();
            for (int j = 0; j < 3; j++) {
                assertEquals(want[i][j], got[j], 1e-9);
            }
        }
    }
}
