package gov.priretec.vdatum.tidalarea.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.vdatum.Registry;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class TidalAreaTest {

    /** Two polygons (lon lat flag [type]): a valid one and a nontidal one; then a blank line, which is skipped. */
    static final String BND = "-76.8 38.2 1 0\n-76.2 38.2 0\n-76.2 38.8 0\n-76.8 38.8 0\n-76.8 38.2 1\n"
            + "-75.8 39.2 1 1\n-75.2 39.2 0\n-75.2 39.8 0\n-75.8 39.2 1\n\n";

    @TempDir
    Path tmp;

    private Path grids;

    /**
     * An install folder (VDatum.jar marks it for Registry) whose grid path holds the area MD (lat
     * 38..40, lon -77..-75), a geoid folder and the accuracy table.
     */
    @BeforeEach
    void makeInstall() throws IOException {
        grids = tmp.resolve("grids");
        Files.createDirectories(grids.resolve("MD"));
        Files.createDirectories(grids.resolve("core/geoid12b"));
        String[] names = {"tss", "mllw", "mlw", "mhw", "mhhw", "mtl", "dtl", "lwd"};
        float[] values = {0.5f, 0.3f, 0.25f, -0.25f, -0.3f, 0f, 0.02f, 0.1f};
        for (int i = 0; i < names.length; i++) {
            writeGrid(grids.resolve("MD/" + names[i] + ".gtx"), 38, 283, 5, values[i]);
        }
        writeGrid(grids.resolve("core/geoid12b/g2012b.gtx"), 37.5, 282.5, 7, -33f);
        Files.writeString(grids.resolve("core/geoid.inf"), "geoid_models=GEOID12B\n");
        Files.writeString(grids.resolve("MD/MD.bnd"), BND);
        Files.writeString(grids.resolve("vdatum_accuracy.txt"), "MD=1;2;3;4;5;6;7;8;9;10\n");
        Files.createFile(tmp.resolve("VDatum.jar"));
        Files.writeString(tmp.resolve("vdatum.inf"), "grid_path=" + grids + "\n");
    }

    /** A float GTX of n x n nodes, spacing 0.5, all of one value. */
    static void writeGrid(Path f, double lat0, double lon0, int n, float value) throws IOException {
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f.toFile()))) {
            o.writeDouble(lat0);
            o.writeDouble(lon0);
            o.writeDouble(0.5);
            o.writeDouble(0.5);
            o.writeInt(n);
            o.writeInt(n);
            for (int i = 0; i < n * n; i++) {
                o.writeFloat(value);
            }
        }
    }

    /** Starts the program in the install folder as a user does, typing input; returns its output. */
    private String vdatum(String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), "gov.priretec.vdatum.VDatum"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).directory(tmp.toFile()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes());
        }
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    private static Properties load(Path f) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(f.toFile())) {
            p.load(in);
        }
        return p;
    }

    @Test
    void tidalAreaChoicesWriteTheAreaFilesAndTheProgramTransformsWithThem() throws Exception {
        vdatum("1\n", "-util", "-tidalarea", "-f_tidalgrid", grids.resolve("MD").toString());
        List<String> met = Files.readAllLines(grids.resolve("MD/MD.met"));
        // keys sorted after the date line, so the bounds stand where TidalKML reads them
        assertEquals("maxlat=40.0000000000", met.get(5));
        assertEquals("minlon=283.0000000000", met.get(8));
        assertTrue(met.contains("sigma.mcu=9"), met.toString());
        assertTrue(Files.exists(grids.resolve("MD/MD.kml")));

        vdatum("2\n", "-util", "-tidalarea", "-f_coreinf", grids.resolve("core/geoid12b").toString());
        assertEquals("core/geoid12b/g2012b.gtx", load(grids.resolve("core/geoid12b.inf")).getProperty("g2012b.source"));

        vdatum("2\n", "-util", "-tidalarea", "-f_datinf", grids.toString());
        Properties inf = load(grids.resolve("tidal_area.inf"));
        assertEquals("MD;", inf.getProperty("grids"));
        assertEquals("2", inf.getProperty("MD.numpol"));
        assertTrue(inf.getProperty("MD.polygons").startsWith("0;0;5;38.8000000000;283.8000000000;38.2000000000;283.2000000000;;40;1;4;"));
        assertEquals(9 * 8, Files.size(grids.resolve("tidal_area.dat")));

        // the program's NADCON5 grids, for the horizontal part of the point transform
        Path nadcon5 = Path.of(Registry.VDATUM_GRIDPATH, "nadcon5");
        try (Stream<Path> files = Files.walk(nadcon5)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, grids.resolve("nadcon5").resolve(nadcon5.relativize(f).toString()));
            }
        }
        // NAD83 height 10 in the valid polygon (NAD83 = NAVD88 + N, LMSL = NAVD88 + tss, MLLW = LMSL -
        // mllw): 10 + 33 + 0.5 - 0.3; outside both polygons: no data
        String report = vdatum("", "ihorz:nad83", "ivert:nad83", "ohorz:nad83", "overt:mllw",
                "-pt:-76.5,38.5,10", "-pt:-75.5,38.5,10", "region:3");
        assertTrue(report.matches("(?s).*Height/Z:\\s+10\\.00000\\s+43\\.20000\\s.*"), report);
        assertTrue(report.matches("(?s).*Height/Z:\\s+10\\.00000\\s+-999999\\s.*"), report);
    }

    @Test
    void bnd2kmlWritesAKmlWithBothPolygons() throws Exception {
        Path md = grids.resolve("MD");
        // the MET as TidalArea writes it: the date line, then the keys sorted
        Files.writeString(md.resolve("MD.met"), "#date\nbnd.released_date=\ncoor_system=geographic\ndescription=MD\n"
                + "horz=NAD83\nmaxlat=40.0\nmaxlon=285.0\nminlat=38.0\nminlon=283.0\n");
        BND2KML.main(new String[] {md.resolve("MD.bnd").toString()});

        Document kml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(md.resolve("MD.kml").toFile());
        // the GTX coverage, then the two polygons
        assertEquals(3, kml.getElementsByTagName("Placemark").getLength());
        assertEquals("Valid - MD", kml.getElementsByTagName("name").item(3).getTextContent());
        assertEquals("Nontidal - MD", kml.getElementsByTagName("name").item(4).getTextContent());
        assertEquals("-77.0000000000,38.0000000000,0", kml.getElementsByTagName("coordinates").item(0)
                .getTextContent().trim().split("\n")[0]);
        assertEquals("-75.8,39.2,0", kml.getElementsByTagName("coordinates").item(2).getTextContent().trim().split("\n")[0]);
    }

    @Test
    void bnd2kmlWithoutABoundaryFileWritesNoKml() throws Exception {
        Path md = grids.resolve("MD");
        Files.delete(md.resolve("MD.bnd"));
        new BND2KML(md.resolve("MD.bnd").toFile());
        assertFalse(Files.exists(md.resolve("MD.kml")));
    }
}
