/*
 * Drives the grid utilities through their own Swing windows and file dialogs while System.out is
 * captured in a buffer. A tool is started, and daemon helper threads poll the open windows,
 * approve each file chooser with prepared files, or close a message pane. The tests then check the
 * printed report and the files written. The buffer is shared state: convert polls it for progress
 * lines, so a helper must be started before the action that opens its dialog, and the counts it
 * waits for add up across one test.
 */
package gov.priretec.vdatum.transgrid.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import gov.priretec.vdatum.VDatum;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grid tools ask for their files in file dialogs, so these tests need a display (e.g. Xvfb);
 * a helper thread answers the dialogs as a user would.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GridToolsTest {

    /**
     * A fresh folder per test; every grid, log and converted output asserted below lies under it.
     */
    @TempDir
    Path tmp;

    /**
     * Everything the tools print during a test; convert counts lines in it to know when a
     * conversion has finished.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Stays null when the test is skipped, which is what restoreOutput checks.
     */
    private PrintStream stdout;

    @BeforeEach
    void captureOutput() {
        // Aborting here, before System.setOut, leaves the real System.out in place.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        stdout = System.out;
        // Autoflush pushes each println into the buffer at once, so the polling in convert sees
        // progress lines as soon as they are written.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restoreOutput() {
        if (stdout != null) {
            System.setOut(stdout);
        }
    }

    /** A 2 x 3 float grid at 38 N, 283 E, spacing 0.5, values v0 + node index. */
    static File writeGrid(File f, float v0, Integer footer) throws IOException {
        // Binary GTX layout: four doubles (lat, lon, dlat, dlon), then the row and column counts
        // as ints, then rows * cols floats, so 40 + 6 * 4 bytes here, plus 4 with a footer.
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
            o.writeDouble(38.0);
            o.writeDouble(283.0);
            o.writeDouble(0.5);
            o.writeDouble(0.5);
            // 2 rows and 3 columns: the last node, index 5, sits at 38.5 N and 283 + 2 * 0.5 = 284
            // E, with value v0 + 5, for example 5.125 when v0 is 0.125.
            o.writeInt(2);
            o.writeInt(3);
            for (int i = 0; i < 6; i++) {
                o.writeFloat(v0 + i);
            }
            if (footer != null) {
                o.writeInt(footer);
            }
        }
        return f;
    }

    /** Approves the next file dialogs, one after the other, with the given selections. */
    static void answerDialogs(File[]... selections) {
        // Each selection waits for its own chooser, so several dialogs opened one after another
        // are answered in order.
        Thread t = new Thread(() -> {
            // A chooser already approved can still be showing for a moment; remembering its window
            // keeps the next selection from going to it.
            Set<Window> answered = new HashSet<>();
            for (File[] files : selections) {
                JFileChooser chooser = null;
                while (chooser == null) {
                    for (Window w : Window.getWindows()) {
                        // JFileChooser's own dialog holds the chooser directly in its content
                        // pane, so checking one level is enough.
                        if (w instanceof JDialog && w.isShowing() && !answered.contains(w)) {
                            for (Component c : ((JDialog) w).getContentPane().getComponents()) {
                                if (c instanceof JFileChooser) {
                                    chooser = (JFileChooser) c;
                                    answered.add(w);
                                }
                            }
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt ends the helper without answering the rest.
                        return;
                    }
                }
                JFileChooser fc = chooser;
                // The chooser is touched only on the event thread, since this helper is not it.
                SwingUtilities.invokeLater(() -> {
                    // Only the first file of a selection is used when the chooser takes a single
                    // file.
                    if (fc.isMultiSelectionEnabled()) {
                        fc.setSelectedFiles(files);
                    } else {
                        fc.setSelectedFile(files[0]);
                    }
                    fc.approveSelection();
                });
            }
        });
        // As a daemon, a helper still polling for a dialog that never came does not keep the JVM
        // alive after the test.
        t.setDaemon(true);
        t.start();
    }

    /** Closes the next message dialog as a user would, keeping its message. */
    static void answerMessage(List<Object> messages) {
        // Answers one dialog only: the first showing JDialog whose first component is a
        // JOptionPane; setting the pane's value is what closes a JOptionPane dialog.
        Thread t = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    Container c = w instanceof JDialog && w.isShowing() ? ((JDialog) w).getContentPane() : null;
                    if (c != null && c.getComponentCount() > 0
                            && c.getComponent(0) instanceof JOptionPane) {
                        JOptionPane pane = (JOptionPane) c.getComponent(0);
                        messages.add(pane.getMessage());
                        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    void gridInfoReportsBothGridsAndWritesTheLog() throws Exception {
        File plain = writeGrid(tmp.resolve("plain.gtx").toFile(), 1f, null);
        File footer = writeGrid(tmp.resolve("footer.gtx").toFile(), 20000f, 20240501);
        // neither binary nor ASCII GTX: an empty file and one with a non-numeric header
        File empty = Files.createFile(tmp.resolve("empty.gtx")).toFile();
        File words = Files.writeString(tmp.resolve("words.gtx"), "lat lon dlat dlon rows cols\n").toFile();
        File log = tmp.resolve("info.log").toFile();
        // The first chooser takes all four grids at once; the second names the log file.
        answerDialogs(new File[] {plain, footer, empty, words}, new File[] {log});
        TransgridInfo.main(new String[0]);

        String text = out.toString();
        assertTrue(text.contains("Checking: [" + plain.getAbsolutePath() + "]"), text);
        assertTrue(text.contains("Checking: [" + footer.getAbsolutePath() + "]"), text);
        assertTrue(text.contains("Unsupported GTX format [" + empty.getAbsolutePath() + "]"), text);
        assertTrue(text.contains("Unsupported GTX format [" + words.getAbsolutePath() + "]"), text);
        assertTrue(text.contains("Rows:\t2"), text);
        // 283 + (3 - 1) * 0.5 = 284 degrees east.
        assertTrue(text.contains("max. Longitude:\tE284.0000000000 deg"), text);
        // the first node of the second grid is a sample value out of range
        assertTrue(text.contains("Suspicious grid element [20000.0] at offset [lon=0, lat=0]"), text);
        List<String> lines = Files.readAllLines(log.toPath());
        // Three lines come before the column header, then one row for each of the two readable
        // grids: 6 lines in all.
        assertTrue(lines.get(3).startsWith("LLLat\tLLLon"), lines.toString());
        assertEquals(6, lines.size(), lines.toString());
        // The plain grid's corners: lower left 38, 283 and upper right 38 + 0.5, 283 + 2 * 0.5.
        assertTrue(lines.get(4).startsWith("38.0000000000\t283.0000000000\t38.5000000000\t284.0000000000\t"));
        assertTrue(lines.get(5).endsWith("Float\t" + footer.getAbsolutePath()), lines.get(5));
    }

    @Test
    void gridImXConvertsFloatToAsciiAndBackToDoubleAndToXyz() throws Exception {
        File grid = writeGrid(tmp.resolve("g.gtx").toFile(), 0.125f, null);
        // The tool shows its window and returns; the test finds that window among the open frames.
        TransgridImX.main(new String[0]);
        TransgridImX ix = (TransgridImX) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof TransgridImX && f.isShowing()).findFirst().get();
        try {
            // the types are positions in the tool's list: 0 ASCII GTX, 1 float, 2 double, 3 XYZ
            convert(ix, 1, 0, grid, 1);
            File ascii = tmp.resolve("ascii/g.gtx").toFile();
            // The counts 1 to 4 are cumulative: each call waits for one more "Done!" in the shared
            // buffer than the call before it.
            convert(ix, 0, 1, ascii, 2);
            convert(ix, 1, 2, grid, 3);
            convert(ix, 1, 3, grid, 4);
        } finally {
            // Disposed even on failure, so no window of this test stays open.
            SwingUtilities.invokeAndWait(ix::dispose);
        }

        byte[] original = Files.readAllBytes(grid.toPath());
        byte[] back = Files.readAllBytes(tmp.resolve("ascii/float/g.gtx"));
        // the same header and values, then the version footer (-1: none in the folder name)
        assertArrayEquals(original, Arrays.copyOf(back, original.length));
        assertEquals(original.length + 4, back.length);

        File dbl = tmp.resolve("double/g.gtx").toFile();
        // 40 header bytes, six doubles and the footer; skipping the header and five values lands
        // on node 5, 0.125 + 5 = 5.125, which a double holds exactly, hence the zero tolerance.
        assertEquals(40 + 6 * 8 + 4, dbl.length());
        try (DataInputStream in = new DataInputStream(new FileInputStream(dbl))) {
            in.skipBytes(40 + 5 * 8);
            assertEquals(5.125, in.readDouble(), 0);
        }
        List<String> xyz = Files.readAllLines(tmp.resolve("xyz/g.gtx"));
        assertEquals("38.0000000000\t283.0000000000\t0.1250000000", xyz.get(0));
        assertEquals("38.5000000000\t284.0000000000\t5.1250000000", xyz.get(5));
        assertEquals("-1", xyz.get(6));
    }

    @Test
    void gridImXReportsABadAsciiGridAndGoesOnWithTheBatch() throws Exception {
        // ASCII GTX of a 2 x 3 grid: a good one, one with a word for a value, one a value short
        String header = "38.0 283.0 0.5 0.5 2 3\n";
        String values = "1.000\n2.000\n3.000\n4.000\n5.000\n";
        File good = Files.writeString(tmp.resolve("good.gtx"), header + values + "6.000\n").toFile();
        File word = Files.writeString(tmp.resolve("word.gtx"),
                header + values.replace("3.000", "three") + "6.000\n").toFile();
        File cut = Files.writeString(tmp.resolve("cut.gtx"), header + values).toFile();
        File[] batch = {word, cut, good};
        List<Object> messages = new ArrayList<>();
        VDatum.main(new String[] {"-util", "-gridix"}); // registers the IMG writer too
        TransgridImX ix = (TransgridImX) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof TransgridImX && f.isShowing()).findFirst().get();
        try {
            // The bad grids print no "Done!", so the batch is awaited by its closing line instead.
            convert(ix, 0, 1, batch, "Finished all jobs!", 1);
            convert(ix, 0, 6, batch, "Finished all jobs!", 2); // 6 ERDAS IMG
            // an input type without a converter (4 XYZ w/o version) is refused
            answerMessage(messages);
            convert(ix, 4, 0, batch, "Done!", 2); // no new "Done!" to wait for
        } finally {
            SwingUtilities.invokeAndWait(ix::dispose);
        }

        assertEquals(40 + 6 * 4 + 4, tmp.resolve("float/good.gtx").toFile().length());
        assertTrue(Files.exists(tmp.resolve("result/good.img")));
        assertFalse(Files.exists(tmp.resolve("result/cut.img")));
        // "Done!" for the good grid only, once per conversion
        assertEquals(3, out.toString().split("Done!", -1).length, out.toString());
        assertEquals(List.of("Unsupported!"), messages);
    }

    /** Picks the types and the input in the window, presses Convert and waits for the n-th "Done!". */
    private void convert(TransgridImX ix, int from, int to, File in, int n) throws Exception {
        // Waits for the n-th "Done!" counted over the whole test, not just this call.
        convert(ix, from, to, new File[] {in}, "Done!", n);
    }

    /** The same for several inputs, waiting for the n-th line given. */
    private void convert(TransgridImX ix, int from, int to, File[] in, String line, int n) throws Exception {
        List<Component> all = new ArrayList<>();
        collect(ix.getContentPane(), all);
        List<JComboBox<?>> types = new ArrayList<>();
        List<AbstractButton> buttons = new ArrayList<>();
        for (Component c : all) {
            if (c instanceof JComboBox) {
                types.add((JComboBox<?>) c);
            } else if (c instanceof AbstractButton) {
                buttons.add((AbstractButton) c);
            }
        }
        // Started before the click so that it is already polling when the input "..." opens its
        // chooser.
        answerDialogs(in);
        // The chooser is modal, so the Convert click in the same task runs only after the helper
        // has approved the selection.
        SwingUtilities.invokeAndWait(() -> {
            types.get(0).setSelectedIndex(from);
            types.get(1).setSelectedIndex(to);
            buttons.get(0).doClick(); // the input "..."
            buttons.get(2).doClick(); // Convert
        });
        // The line is used as a regular expression; the loop ends once it appears at least n
        // times.
        while (out.toString().split(line, -1).length <= n) {
            Thread.sleep(50);
        }
    }

    private static void collect(Container c, List<Component> all) {
        for (Component child : c.getComponents()) {
            all.add(child);
            // A combo box's own arrow button is an AbstractButton; not descending into it keeps
            // the button indices used by convert fixed.
            if (child instanceof Container && !(child instanceof JComboBox)) {
                collect((Container) child, all);
            }
        }
    }

    @Test
    void addFooterWritesTheReleasedDatesOfTheMet() throws Exception {
        File area = tmp.resolve("MD").toFile();
        area.mkdir();
        // Dates are in MM/DD/YYYY form; the footers checked below hold them as YYYYMMDD integers.
        Files.writeString(area.toPath().resolve("MD.met"),
                "tidal.released_date=05/01/2024\ntss.released_date=06/02/2024\n");
        File tss = writeGrid(new File(area, "tss.gtx"), 0f, null);
        File mllw = writeGrid(new File(area, "mllw.gtx"), 0f, null);
        File other = writeGrid(new File(area, "other.gtx"), 0f, null);
        answerDialogs(new File[] {area});
        TransgridGTX_AddFooter.main(new String[] {"-addReleasedDate"});

        // tss.gtx has a date key of its own in the MET; mllw.gtx, without one, takes the tidal
        // date; other.gtx is left without a footer.
        assertEquals(20240602, lastInt(tss));
        assertEquals(20240501, lastInt(mllw));
        assertEquals(40 + 6 * 4 + 4, mllw.length());
        assertEquals(40 + 6 * 4, other.length());
    }

    private static int lastInt(File f) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            // The footer is the last four bytes, read big-endian as DataOutputStream wrote them.
            raf.seek(raf.length() - 4);
            return raf.readInt();
        }
    }
}
