/*
 * Writes small rasters with GDAL, runs them through the command-line entry point and checks the
 * written rasters. The transform helper pairs each valued cell with a -pt option, so the file
 * output can be compared with the point results. Other tests check that byte cells are read
 * unsigned, that GTX2IMG writes the north row first, and what EpsgWKT returns for a key. A file
 * transform runs on a thread named after the input path, and each test joins that thread before
 * opening the output.
 */
package gov.priretec.vdatum.filetransform.geotiff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import gov.priretec.vdatum.VDatumNADCON5_CMD;
import gov.priretec.vdatum.filetransform.DataFactory;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.erdas_image.IMG;
import gov.priretec.vdatum.filetransform.geotiff.utils.EpsgWKT;
import gov.priretec.vdatum.filetransform.gtx2image.GTX2IMG;
import gov.priretec.vdatum.geometry.PointDescription;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RasterTest {

    @TempDir
    Path tmp;

    /**
     * Reads all of band 1 in row-major order, north row first, so cell (row, column) lands at
     * index row * width + column.
     */
    static float[] read(Dataset ds) {
        float[] cells = new float[ds.getRasterXSize() * ds.getRasterYSize()];
        ds.GetRasterBand(1).ReadRaster(0, 0, ds.getRasterXSize(), ds.getRasterYSize(), cells);
        return cells;
    }

    /**
     * Writes a 2 x 2 Float32 raster on the EPSG system, runs MLLW to NAVD88 over it through the
     * command line with one -pt per valued cell (at its corner, where the readers place it), and
     * checks the output raster: same size and georeferencing, values transformed as the points,
     * the nodata cell and band nodata set to outNodata.
     */
    void transform(String driver, String format, String name, int epsg, String horz, double[] gt, float[] cells,
            String outOption, double outNodata) throws Exception {
        // GDAL drivers must be registered before GetDriverByName or Open can find them.
        gdal.AllRegister();
        String in = tmp.resolve(name).toString();
        Dataset src = gdal.GetDriverByName(driver).Create(in, 2, 2, 1, gdalconst.GDT_Float32);
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(epsg);
        src.SetProjection(srs.ExportToWkt());
        src.SetGeoTransform(gt);
        src.GetRasterBand(1).WriteRaster(0, 0, 2, 2, cells);
        // Deleting the dataset closes it and flushes it to disk, so the command reads the finished
        // file.
        src.delete();

        // The output horizontal option is the input's with ihorz renamed, so only the vertical
        // datum changes, from MLLW to NAVD88.
        List<String> args = new ArrayList<String>(List.of(horz, "ivert:mllw:m:height",
                horz.replace("ihorz", "ohorz"), "overt:navd88:m:height"));
        List<Integer> valued = new ArrayList<Integer>();
        // the points come back newest first: the cells' order
        for (int i = 3; i >= 0; i--) {
            if (cells[i] != 9999 && cells[i] != -9999) {
                // Column is i % 2 and row is i / 2, so the point sits at the cell's top-left
                // corner; in the GeoTIFF case cell 3 gives -76.5 + 0.25 = -76.25 and 39.25 - 0.25
                // = 39.0.
                args.add("-pt:" + (gt[0] + gt[1] * (i % 2)) + "," + (gt[3] + gt[5] * (i / 2)) + "," + cells[i]);
                valued.add(0, i);
            }
        }
        String out = tmp.resolve("out").toString();
        // outOption follows the output path; ",9999" asks for 9999 as the output nodata, and an
        // empty option leaves the default of -9999 that the IMG case expects.
        args.add("-file:" + format + ":" + format + ":" + in + ":" + out + outOption);
        args.add("region:3");
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        cmd.execute(args.toArray(new String[0]));
        // Waits for the file transform's thread so the output raster is complete before it is
        // opened.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(in)) {
                t.join();
            }
        }

        PointDescription[] pts = cmd.getPointData();
        // The output keeps the input's file name inside the out directory.
        Dataset ds = gdal.Open(tmp.resolve("out").resolve(name).toString());
        assertEquals(2, ds.getRasterXSize());
        assertEquals(2, ds.getRasterYSize());
        assertArrayEquals(gt, ds.GetGeoTransform(), 1e-9);
        Band band = ds.GetRasterBand(1);
        Double[] nodata = new Double[1];
        band.GetNoDataValue(nodata);
        assertEquals(outNodata, nodata[0]);
        float[] got = read(ds);
        ds.delete();
        for (int i = 0; i < 4; i++) {
            // valued and pts share one order, so k picks the point of cell i; a cell that is not
            // in valued was nodata.
            int k = valued.indexOf(i);
            if (k < 0) {
                assertEquals(outNodata, got[i]);
            } else {
                double want = pts[k].getCoordinates(false)[2];
                // The transformed value must differ from the input, so a cell copied through
                // unchanged would fail here.
                assertNotEquals(cells[i], want, 1e-6);
                assertEquals(want, got[i], 1e-4);
            }
        }
    }

    @Test
    void geotiffInGeographicKeepsItsGridAndTakesTheNodataOfTheOutputOption() throws Exception {
        // The format is registered under the name that the -file option uses.
        DataFactory.getInstance().registerDataFormat("geotiff", new GEOTIFF());
        // the cell holding 9999 is nodata
        transform("GTiff", "geotiff", "in.tif", 4269, "ihorz:nad83_2011", new double[] {-76.5, 0.25, 0, 39.25, 0, -0.25},
                new float[] {1.5f, 9999, 2, 2.5f}, ",9999", 9999);
    }

    @Test
    void imgInUtmKeepsItsGridAndWritesNodataAsTheDefault() throws Exception {
        DataFactory.getInstance().registerDataFormat("img", new IMG());
        // 1 km cells near 76.0 W, 39.0 N on NAD83 / UTM zone 18N
        transform("HFA", "img", "in.img", 26918, "ihorz:nad83_2011:utm:m:18",
                new double[] {413000, 1000, 0, 4318000, 0, -1000}, new float[] {1.5f, 2, -9999, 2.5f}, "", -9999);
    }

    @Test
    void byteGeotiffAndImgReadTheirCellsUnsigned() throws Exception {
        DataFactory.getInstance().registerDataFormat("geotiff", new GEOTIFF());
        DataFactory.getInstance().registerDataFormat("img", new IMG());
        gdal.AllRegister();
        // Each row gives the GDAL driver, the format name for the -file option and the file name.
        for (String[] f : new String[][] {{"GTiff", "geotiff", "byte.tif"}, {"HFA", "img", "byte.img"}}) {
            String in = tmp.resolve(f[2]).toString();
            Dataset src = gdal.GetDriverByName(f[0]).Create(in, 2, 2, 1, gdalconst.GDT_Byte);
            SpatialReference srs = new SpatialReference();
            srs.ImportFromEPSG(4269);
            src.SetProjection(srs.ExportToWkt());
            src.SetGeoTransform(new double[] {-76.5, 0.25, 0, 39.25, 0, -0.25});
            // 200, 130 and 255 are above 127, so reading them as signed bytes would give negative
            // heights.
            src.GetRasterBand(1).WriteRaster(0, 0, 2, 2, new float[] {10, 200, 130, 255});
            src.delete();
            new VDatumNADCON5_CMD().execute(new String[] {"ihorz:nad83_2011", "ivert:navd88:m:height",
                "ohorz:nad83_2011", "overt:mllw:m:height",
                "-file:" + f[1] + ":" + f[1] + ":" + in + ":" + tmp.resolve("out"), "region:3"});
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals(in)) {
                    t.join();
                }
            }
            // cells 128..255 are heights, not negative: each drops by under 1 m
            Dataset ds = gdal.Open(tmp.resolve("out").resolve(f[2]).toString());
            assertArrayEquals(new float[] {9, 199, 129, 254}, read(ds), f[1]);
            ds.delete();
        }
    }

    @Test
    void gtxToImgWritesTheGridNorthRowFirst() throws Exception {
        // As TransgridImX's GTX-to-IMG converter hands over a 4 x 3 grid of 0.5 degrees from
        // 38 N, 77 W: one x,y,z per node, the north row first, the origin shifted to the corner of
        // the north-west cell; value = row from the south * 10 + column.
        int rows = 4;
        int cols = 3;
        double[] nodes = new double[rows * cols * 3];
        for (int i = 0; i < rows * cols; i++) {
            // i / cols counts rows from the north, so rows - 1 - i / cols counts them from the
            // south; node 0 gets 3 * 10 + 0 = 30 and node 11 gets 0 * 10 + 2 = 2.
            nodes[i * 3 + 2] = (rows - 1 - i / cols) * 10 + i % cols;
        }
        String out = tmp.resolve("grid.img").toString();
        // The origin is the north-west corner at 39.75 N, 77.25 W, with rows stepping -0.5 in
        // latitude and columns +0.5 in longitude.
        DataWriter dw = new GTX2IMG().getWriterGTX2IMG(rows, cols, 39.75, -77.25, -0.5, 0.5, out);
        dw.excludeNODATA(true);
        dw.setCoorDimension(3);
        dw.setGeoreferencingInfo("");
        dw.writeGTX2IMG(nodes, rows * cols, rows, cols, 39.75, -77.25, -0.5, 0.5);
        dw.dispose(false);

        Dataset ds = gdal.Open(out);
        assertEquals("HFA", ds.GetDriver().getShortName());
        // GDAL reports the corner as x origin, x step, y origin, y step, with a negative y step
        // because rows run north to south.
        assertArrayEquals(new double[] {-77.25, 0.5, 0, 39.75, 0, -0.5}, ds.GetGeoTransform(), 1e-9);
        float[] got = read(ds);
        ds.delete();
        // The nodes and GDAL's rows both run north first, so node i must equal cell i.
        for (int i = 0; i < rows * cols; i++) {
            assertEquals(nodes[i * 3 + 2], got[i]);
        }
    }

    @Test
    void epsgWktGivesTheDatumAndUtmZoneOfTheKeyAndNullForADatumItDoesNotKnow() {
        // The WKT from the key must parse to the NAD83(2011) datum with UTM zone 18.
        SpatialReference utm = new SpatialReference(EpsgWKT.getEPSGWKT("NAD83_2011_UTM_18N"));
        assertEquals("NAD83(2011)", utm.GetAttrValue("GEOGCS"));
        assertEquals(18, utm.GetUTMZone());
        // A geographic key has no UTM zone, so GetUTMZone gives 0.
        assertEquals(0, new SpatialReference(EpsgWKT.getEPSGWKT("NAD27")).GetUTMZone());
        assertNull(EpsgWKT.getEPSGWKT("NEOS90"));
    }
}
