package gov.priretec.vdatum.filetransform.esri.asc.utils;

import gov.priretec.vdatum.Registry;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFileChooser;

/**
 * Lets the user pick .asc files or directories and walks directories recursively for .asc files.
 */
public class ESRI_ASC_Extract {

    private File esriASCFile;

    public static void main(String[] args) {
        try {
            // Runs the file dialog on the Swing event thread. main blocks until the dialog closes.
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    JFileChooser fc = new JFileChooser(Registry.VDATUM_GRIDPATH);
                    fc.setDialogTitle("Locate an ESRI-ASC file");
                    fc.setMultiSelectionEnabled(true);
                	fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					if( fc.showOpenDialog( null ) == JFileChooser.APPROVE_OPTION )
					{
						// A multi-selection is handed over as an array to the File[] constructor.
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

    public ESRI_ASC_Extract(File[] fs) {

    }

    public ESRI_ASC_Extract(File esriASCFile) {
        this.esriASCFile = esriASCFile;
        // The extension test ignores case, so "GRID.ASC" matches. Other files are skipped.
        if (this.esriASCFile.isFile() && this.esriASCFile.getName().toLowerCase().endsWith(".asc")) {
            this.genESRI_ASC(this.esriASCFile);
        } else if (this.esriASCFile.isDirectory()) {
            this.getESRI_ASC(this.esriASCFile);
        }
    }

    private void genESRI_ASC(File esriASCFile) {
    }

    private void getESRI_ASC(File esriASCFile) {
        File[] files = esriASCFile.listFiles();
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".asc")) {
                this.genESRI_ASC(file);

            } else if (file.isDirectory()) {
                // Descends into every subdirectory, depth first.
                this.getESRI_ASC(file);
            }
        }
    }
}
