/*
 * Runs whole commands through VDatumNADCON5_CMD and the VDatum start class on the sample grids,
 * checking transformed heights, decimal and DMS text, the text-file writers and their logs, the
 * exit codes for bad points and the refusal of an unknown datum. Points given with -pt come back
 * from getPointData as soon as execute returns, while file transforms run as background tasks, so
 * those tests call VDatum.registerFormats before and VDatum.awaitTasks after the command. Console
 * output is checked by swapping System.out or System.err and restoring it in a finally block.
 */
package gov.priretec.vdatum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.priretec.vdatum.geometry.PointDescription;
import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Typed commands through the start class and VDatumNADCON5_CMD, on the sample grid set: at lon
 * -76.5, lat 39 the sample tss is 0.22 m, mllw 0.50 m and the geoid -32.875 m.
 */
class VDatumTest {

    @TempDir
    Path tmp;

    /**
     * Fails the test unless the command returns exit code 0, then hands back the transformed
     * points.
     */
    private static PointDescription[] run(String line) throws Exception {
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        assertEquals(0, cmd.execute(line.split(" ")));
        return cmd.getPointData();
    }

    @Test
    void navd88PointToMllwInTheTidalArea() throws Exception {
        PointDescription[] pts = run("ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:mllw:m:height -pt:-76.5,39.0,10.0 region:3");
        // NAVD88 to MLLW adds the tss and subtracts mllw: 10.0 + 0.22 - 0.50 = 9.72 m.
        assertEquals(10.0 + 0.22 - 0.50, pts[0].getCoordinates(false)[2], 1e-6);
    }

    @Test
    void navd88ToEllipsoidHeightThroughTheGeoidInDms() throws Exception {
        PointDescription[] pts = run("ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:nad83_2011:m:height -pt:-76.5,39.0,10.0 -deg2dms region:3");
        // Adding the geoid gives the ellipsoid height, 10.0 + (-32.875) = -22.875 m; with -deg2dms
        // the longitude -76.5 is written as -76 degrees, 30 minutes, 00.00000 seconds.
        assertEquals(10.0 - 32.875, pts[0].getCoordinates(false)[2], 1e-6);
        assertEquals("-76 30 00.00000", pts[0].getCoordinateString(false)[0]);
    }

    @Test
    void textFileIsTransformedWithItsLog() throws Exception {
        Path in = tmp.resolve("pts.txt");
        // Space-separated lon, lat and height, matching the column list 0,1,2 in the -file
        // argument.
        Files.write(in, List.of("-76.5 39.0 10.0", "-76.25 38.5 5.0"));
        Path out = tmp.resolve("out");
        VDatum.registerFormats();
        new VDatumNADCON5_CMD().execute(("ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:mllw:m:height -file:txt:space,0,1,2:"
                + in + ":" + out + " region:3").split(" "));
        // The file is written by a background task, so the output is read only after every task
        // has ended.
        VDatum.awaitTasks();
        List<String> lines = Files.readAllLines(out.resolve("pts.txt"));
        assertEquals("-76.5000000000 39.0000000000 9.72000", lines.get(0));
        // The second point moves by -0.29 m where the first moved by -0.28 m, so 5.0 gives
        // 4.71000; coordinates keep ten decimals and heights five.
        assertEquals("-76.2500000000 38.5000000000 4.71000", lines.get(1));
        assertTrue(Files.readString(out.resolve("pts.txt.log")).contains("Number of valid-transform Points: 2"));
    }

    @Test
    void otherTextLayoutsAreTransformed() throws Exception {
        // no extension; dms with commas in a semicolon file; 2-D UTM results appended
        Path plain = tmp.resolve("pts");
        Files.write(plain, List.of("-76.5 39.0 10.0"));
        Path dms = tmp.resolve("dms.txt");
        // The degrees, minutes and seconds of each coordinate are separated by commas, which the
        // semicolon layout keeps apart from the field separator; -76,30,00 is -76.5.
        Files.write(dms, List.of("-76,30,00;39,00,00;10.0"));
        Path utm = tmp.resolve("utm.txt");
        Files.write(utm, List.of("p1,-76.5,39.0"));
        Path out = tmp.resolve("out");
        String datums = "ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:mllw:m:height ";
        VDatum.registerFormats();
        new VDatumNADCON5_CMD().execute((datums + "-file:txt:space,0,1,2:" + plain + ":" + out + " region:3").split(" "));
        new VDatumNADCON5_CMD().execute((datums + "-file:txt:semicolon,0,1,2:" + dms + ":" + out + " region:3").split(" "));
        // No ivert or overt and a height column of -1, so only the horizontal position is changed;
        // append keeps the input fields and adds the results after them.
        new VDatumNADCON5_CMD().execute(("ihorz:nad83_2011 ohorz:nad83_2011:utm:m:18 -file:txt:comma,1,2,-1,append:"
                + utm + ":" + out + " region:3").split(" "));
        VDatum.awaitTasks();
        // A file without an extension keeps its name in the output folder.
        assertEquals(List.of("-76.5000000000 39.0000000000 9.72000"), Files.readAllLines(out.resolve("pts")));
        // The output is in decimal degrees and keeps the input's semicolon separator.
        assertEquals(List.of("-76.5000000000;39.0000000000;9.72000"), Files.readAllLines(out.resolve("dms.txt")));
        List<String> lines = Files.readAllLines(out.resolve("utm.txt"));
        // A header row names the one input field, the two source coordinates and the five target
        // columns, which makes the eight fields of each data row.
        assertEquals("Field_0,srcLonEastY,srcLatNorthX,dstLonEastY,dstLatNorthX,dstZone,dstConvergence,dstScaleFactor", lines.get(0));
        assertEquals(8, lines.get(1).split(",").length);
    }

    @Test
    void theConsoleReportCountsPointsFromOne() throws Exception {
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        cmd.execute("ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:mllw:m:height -pt:-76.5,39.0,10.0 region:3".split(" "));
        PrintStream out = System.out;
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        // Autoflush is on, and the original stream is put back in finally even if the report
        // throws.
        System.setOut(new PrintStream(report, true));
        try {
            cmd.getPointReport();
        } finally {
            System.setOut(out);
        }
        // The report numbers points from one, so a single point shows as 1 of 1.
        assertTrue(report.toString().contains("Point 1 of 1"), report.toString());
    }

    @Test
    void aTaskWhoseThreadDiesEndsTheWait() throws Exception {
        // the GTX to IMG writer refuses the command's datum, and the task's thread dies
        Path gtx = Files.copy(Path.of("sample/grids/core/geoid12b/geoid12b.gtx"), tmp.resolve("h.gtx"));
        VDatum.registerFormats();
        new VDatumNADCON5_CMD().execute(("ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:mllw:m:height -file:gtx2img:gtx2img:"
                + gtx + ":" + tmp.resolve("out") + " region:3").split(" "));
        // The wait must return within 20 s although the task's thread ended by an exception; the
        // preemptive timeout stops a wait that would otherwise hang the build.
        assertTimeoutPreemptively(Duration.ofSeconds(20), VDatum::awaitTasks);
    }

    @Test
    void aBadPointGivesOneAndAnUnknownDatumIsRefused() throws Exception {
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        // The unreadable point abc,39 makes the exit code 1; points come back newest first, so
        // index 0 is the good point at 9.72 m and index 1 the bad one, marked NODATA.
        assertEquals(1, cmd.execute("ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:mllw:m:height -pt:abc,39 -pt:-76.5,39.0,10.0 region:3".split(" ")));
        assertEquals(9.72, cmd.getPointData()[0].getCoordinates(false)[2], 1e-6);
        assertTrue(cmd.getPointData()[1].isNODATA());
        cmd = new VDatumNADCON5_CMD();
        // A point with only a longitude is also NODATA and also gives exit code 1.
        assertEquals(1, cmd.execute("ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:mllw:m:height -pt:-76.5 -pt:-76.5,39.0,10.0 region:3".split(" ")));
        assertTrue(cmd.getPointData()[1].isNODATA());

        PrintStream err = System.err;
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        System.setErr(new PrintStream(messages, true));
        try {
            // The unknown vertical datum foo throws, and its message goes to System.err, captured
            // here.
            assertThrows(Exception.class, () -> run("ihorz:nad83_2011 ivert:foo:m:height ohorz:nad83_2011 overt:mllw:m:height -pt:-76.5,39.0,10.0 region:3"));
        } finally {
            System.setErr(err);
        }
        assertTrue(messages.toString().contains("Unsupported vertical datum [foo]"));
    }

    @Test
    void reportAndGridInfoOpenTheirDialogs() {
        // without a display, the dialog that each opens is refused
        HeadlessException report = assertThrows(HeadlessException.class, () -> {
            VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
            cmd.execute("ihorz:nad83_2011 ivert:navd88:m:height ohorz:nad83_2011 overt:mllw:m:height -pt:-76.5,39.0,10.0 -report region:3".split(" "));
            cmd.getPointReport();
        });
        // The stack trace shows the dialog's constructor was reached: with -report, getPointReport
        // opens PointReport, and -util -gridinfo opens TransgridInfo.
        assertTrue(Arrays.toString(report.getStackTrace()).contains("PointReport.<init>"));
        HeadlessException gridInfo = assertThrows(HeadlessException.class, () -> VDatum.main(new String[] {"-util", "-gridinfo"}));
        assertTrue(Arrays.toString(gridInfo.getStackTrace()).contains("TransgridInfo.<init>"));
    }
}
