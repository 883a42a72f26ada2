/*
 * Converts ESRI ASCII grid files to plain "x y z" text. main shows a multi-select file chooser on
 * the Swing event thread and passes each chosen file or directory to a constructor, which does all
 * the work. An .asc file is converted to an .xyz file beside it, and a directory is searched
 * recursively for .asc files. An error on one file is printed and the remaining files still run.
 */
package gov.priretec.vdatum.filetransform.esri.asc.utils;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.esri.asc.ESRI_ASC_Reader;

import java.awt.EventQueue;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;

public class ESRI_ASC_Extract {

    /**
     * The file or directory given to the single-file constructor.
     */
    private File esriASCFile;

    public static void main(String[] args) {
        try {
            // invokeAndWait runs the dialog on the event dispatch thread and blocks main until it
            // closes.
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    JFileChooser fc = new JFileChooser(Registry.VDATUM_GRIDPATH);
                    fc.setDialogTitle("Locate an ESRI-ASC file");
                    fc.setMultiSelectionEnabled(true);
                	// Directories can be chosen too; they are searched for .asc files.
                	fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					if( fc.showOpenDialog( null ) == JFileChooser.APPROVE_OPTION )
					{
						new ESRI_ASC_Extract( fc.getSelectedFiles() );
                    }
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * The instances are discarded, because construction itself does the conversion.
     */
    public ESRI_ASC_Extract(File[] fs) {
        for (File f : fs) {
            new ESRI_ASC_Extract(f);
        }
    }

    public ESRI_ASC_Extract(File esriASCFile) {
        this.esriASCFile = esriASCFile;
        // The suffix test ignores case, so GRID.ASC is converted too; other files are ignored.
        if (this.esriASCFile.isFile() && this.esriASCFile.getName().toLowerCase().endsWith(".asc")) {
            this.genESRI_ASC(this.esriASCFile);
        } else if (this.esriASCFile.isDirectory()) {
            this.getESRI_ASC(this.esriASCFile);
        }
    }

    /**
     * Extracts the cells of an .asc file, read with ESRI_ASC_Reader, as "x y z" lines into an
     * .xyz file beside it. NODATA cells are left out.
     */
    private void genESRI_ASC(File esriASCFile) {
        String path = esriASCFile.getAbsolutePath();
        // Drops the four-character ".asc" suffix, so /data/a.asc becomes /data/a.xyz; an existing
        // file there is overwritten.
        String xyz = path.substring(0, path.length() - 4) + ".xyz";
        try {
            ESRI_ASC_Reader reader = new ESRI_ASC_Reader(path);
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(xyz))) {
                // The reader's first record is the grid origin with a value of 0, not a cell.
                boolean origin = true;
                PointRecord[] records;
                // Reads batch by batch until the reader returns an empty array.
                while ((records = reader.read()).length > 0) {
                    for (PointRecord record : records) {
                        if (!origin && !record.isNODATA()) {
                            // X and Y use angular formatting and Z uses distance formatting.
                            writer.write(Registry.angularFormat(record.getX()) + " " + Registry.angularFormat(record.getY())
                                    + " " + Registry.distanceFormat(record.getZ()));
                            writer.newLine();
                        }
                        origin = false;
                    }
                }
            } finally {
                // The reader is disposed even when writing fails.
                reader.dispose();
            }
            System.out.println(xyz + " is generated!");
        } catch (IOException ex) {
            System.err.println("[IOException] Unable to extract [" + path + "]: " + ex.getMessage());
        }
    }

    private void getESRI_ASC(File esriASCFile) {
        File[] files = esriASCFile.listFiles();
        // listFiles returns null for an unreadable directory, which is then skipped.
        if (files == null) return;
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".asc")) {
                this.genESRI_ASC(file);

            } else if (file.isDirectory()) {
                this.getESRI_ASC(file);
            }
        }
    }
}
