package gov.priretec.vdatum.transgrid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransgridGTXTest {

    @TempDir
    Path tmp;

    /** A 3 x 3 float grid at 38..39 N, 283..284 E, value = row * 10 + col, one null cell. */
    static String writeGrid(Path dir, Integer version) throws IOException {
        String path = dir.resolve("grid.gtx").toString();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeDouble(38.0);
            out.writeDouble(283.0);
            out.writeDouble(0.5);
            out.writeDouble(0.5);
            out.writeInt(3);
            out.writeInt(3);
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    out.writeFloat(row == 2 && col == 2 ? -88.8888f : row * 10 + col);
                }
            }
            if (version != null) {
                out.writeInt(version);
            }
        }
        return path;
    }

    @Test
    void interpolatesBilinearlyAndReadsTheFooter() throws Exception {
        TransgridGTX gtx = new TransgridGTX(writeGrid(tmp, 7));
        assertEquals(7, gtx.getGridVersion());
        assertEquals(39.0, gtx.maxLatitude(), 1e-12);
        gtx.setDimension(2);
        double[] in = {283.25, 38.25, 283.75, 38.75, 283.5, 38.5};
        double[] out = new double[3];
        int[] result = new int[6];
        gtx.transform(0, in, out, result, 3);
        gtx.close();
        // the centre of the first cell: (0 + 1 + 10 + 11) / 4
        assertEquals(5.5, out[0], 1e-9);
        // the cell with the null corner: inverse-distance mean of 11, 12, 21
        assertEquals((11 + 12 + 21) / 3.0, out[1], 1e-9);
        // on the node 11 of that cell: the node's own value
        assertEquals(11.0, out[2], 1e-4);
    }

    @Test
    void biquadraticReloadsTheBlockForAWindowPastItsEdge() throws Exception {
        // 1025 x 1025 nodes at 0.01 degree, value = lon + lat / 10: larger than one block of
        // 2 * grid_blocksize (512) nodes a side
        String path = tmp.resolve("big.gtx").toString();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeDouble(0.0);
            out.writeDouble(0.0);
            out.writeDouble(0.01);
            out.writeDouble(0.01);
            out.writeInt(1025);
            out.writeInt(1025);
            for (int row = 0; row < 1025; row++) {
                for (int col = 0; col < 1025; col++) {
                    out.writeFloat(col * 0.01f + row * 0.001f);
                }
            }
        }
        TransgridGTX gtx = new TransgridGTX(path);
        gtx.setDimension(2);
        double[] in = {1.005, 1.005, 10.227, 5.007};
        double[] out = new double[2];
        gtx.transform(1, in, out, new int[4], 2);
        gtx.close();
        assertEquals(1.1055, out[0], 1e-5);
        // its window reaches column 1024, past the block loaded for the first point
        assertEquals(10.7277, out[1], 1e-5);
    }
}
