package gov.priretec.vdatum;

import gov.priretec.vdatum.filetransform.DataFactory;
import gov.priretec.vdatum.filetransform.FileTransformManager;
import gov.priretec.vdatum.filetransform.FileTransformNADCON5;
import gov.priretec.vdatum.filetransform.FileTransformProgress;
import gov.priretec.vdatum.filetransform.FileTransformProgressTableModel;
import gov.priretec.vdatum.filetransform.SupportedFileFormat;
import gov.priretec.vdatum.filetransform.ascii.ASCII;
import gov.priretec.vdatum.filetransform.erdas_image.IMG;
import gov.priretec.vdatum.filetransform.esri.asc.ESRI_ASC;
import gov.priretec.vdatum.filetransform.esri.shp.ESRI_SHP;
import gov.priretec.vdatum.filetransform.geotiff.GEOTIFF;
import gov.priretec.vdatum.filetransform.gtx2image.GTX2IMG;
import gov.priretec.vdatum.filetransform.lidar.LiDAR;
import gov.priretec.vdatum.filetransform.lidar.utils.LASinfo;
import gov.priretec.vdatum.tidalarea.utils.BND2KML;
import gov.priretec.vdatum.tidalarea.utils.TidalArea;
import gov.priretec.vdatum.transgrid.utils.TransgridImX;
import gov.priretec.vdatum.transgrid.utils.TransgridInfo;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Starts the program: a typed command for points and files (see VDatumNADCON5_CMD), or with -util
 * one of the grid and file tools. File tasks are queued in one FileTransformManager, whose window
 * is shown when there is a display; the tasks run one after another either way.
 */
public final class VDatum {

    private static final String VERSION = "1.0";

    /** The folder that the file choosers used last; at start, the working folder. */
    private static File curDir = new File(System.getProperty("user.dir"));

    private static FileTransformManager manager;
    /** Without a display the tasks are queued in a table model alone. */
    private static FileTransformProgressTableModel queue;
    private static final List<FileTransformNADCON5> tasks = new ArrayList<FileTransformNADCON5>();

    private VDatum() {
    }

    public static void main(String[] args) throws Exception {
        List<String> argList = Arrays.asList(args);
        Registry.setVersion(VERSION);
        // 0: console messages; above 1: verbose messages (see VDatumMessage)
        Registry.setMode(argList.contains(Key.VERBOSE.toSwitch()) ? 2 : 0);

        registerFormats();

        if (argList.contains(Key.UTIL.toSwitch())) {
            runUtility(argList);
            return;
        }

        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        int returnVal = cmd.execute(args);
        cmd.getPointReport();
        awaitTasks();
        // With the task window shown, the program ends when the user closes it.
        if (manager == null || returnVal != 0) {
            System.exit(returnVal);
        }
    }

    /** Registers every file format under its SupportedFileFormat name. */
    static void registerFormats() {
        DataFactory factory = DataFactory.getInstance();
        factory.registerDataFormat(SupportedFileFormat.TXT.toString(), new ASCII());
        factory.registerDataFormat(SupportedFileFormat.LAS.toString(), new LiDAR(null));
        factory.registerDataFormat(SupportedFileFormat.ESRI_ASC.toString(), new ESRI_ASC());
        factory.registerDataFormat(SupportedFileFormat.ESRI_SHP.toString(), new ESRI_SHP());
        factory.registerDataFormat(SupportedFileFormat.GEOTIFF.toString(), new GEOTIFF());
        factory.registerDataFormat(SupportedFileFormat.IMG.toString(), new IMG());
        factory.registerDataFormat(SupportedFileFormat.GTX2IMG.toString(), new GTX2IMG());
    }

    /**
     * Hands the arguments after "-util -tool" to the tool, e.g. "-util -tidalarea -f_tidalgrid
     * folder" gives TidalArea "-f_tidalgrid folder".
     */
    private static void runUtility(List<String> argList) throws Exception {
        List<String> rest = new ArrayList<String>(argList);
        rest.remove(Key.UTIL.toSwitch());
        rest.remove(Key.VERBOSE.toSwitch());
        String tool = rest.isEmpty() ? "" : rest.remove(0).toLowerCase();
        String[] toolArgs = rest.toArray(new String[0]);

        if (tool.equals(Key.GRIDINFO.toSwitch())) {
            TransgridInfo.main(toolArgs);
        } else if (tool.equals(Key.GRIDIX.toSwitch())) {
            TransgridImX.main(toolArgs);
        } else if (tool.equals(Key.TIDALAREA.toSwitch())) {
            TidalArea.main(toolArgs);
        } else if (tool.equals(Key.LASINFO.toSwitch())) {
            LASinfo.main(toolArgs);
        } else if (tool.equals(Key.BND2KML.toSwitch())) {
            BND2KML.main(toolArgs);
        } else {
            System.err.println("Unknown utility [" + tool + "]: use -gridinfo, -gridix, -tidalarea, -lasinfo or -bnd2kml");
        }
    }

    /**
     * Queues a file transform task; the queue starts it when the tasks before it have ended.
     */
    public static synchronized void addTaskNADCON5(FileTransformNADCON5 task) {
        tasks.add(task);
        if (GraphicsEnvironment.isHeadless()) {
            if (queue == null) {
                queue = new FileTransformProgressTableModel();
            }
            queue.addTask(task);
        } else {
            if (manager == null) {
                manager = new FileTransformManager();
                // queued after the manager builds its window on the Swing thread
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        manager.setVisible(true);
                    }
                });
            }
            manager.addTask(task);
        }
    }

    /**
     * Waits until no queued task is waiting or processing, then for the tasks' threads, since a
     * task is complete before it writes its log. A task whose thread has died while processing
     * ends as an error, so that the queue goes on.
     */
    static void awaitTasks() throws InterruptedException {
        List<Thread> threads = new ArrayList<Thread>();
        boolean running = true;
        while (running) {
            running = false;
            threads.clear();
            synchronized (VDatum.class) {
                for (FileTransformNADCON5 task : tasks) {
                    Thread thread = task.getThread();
                    if (task.getStatus() == FileTransformProgress.PROCESSING && thread != null && thread.getState() == Thread.State.TERMINATED) {
                        task.setStatus(FileTransformProgress.ERROR);
                    }
                    int status = task.getStatus();
                    running |= status == FileTransformProgress.WAITING || status == FileTransformProgress.PROCESSING;
                    threads.add(thread);
                }
            }
            if (running) {
                Thread.sleep(100);
            }
        }
        for (Thread thread : threads) {
            if (thread != null) {
                thread.join();
            }
        }
    }

    public static File getCurDir() {
        return curDir;
    }

    public static void setCurDir(File dir) {
        curDir = dir;
    }
}
