/*
 * Builds the vdatum_sigma.inf properties file of vertical uncertainty values from a tab-delimited
 * accuracy table that the user picks in main. The private constructor does all the work. It sets
 * fixed sigma entries for datum transformations, then adds one entry per table cell under a key
 * made from the row's first field and the lowercased column header. It stores the result with the
 * table's revision date in the header comment. The output goes to the current working directory,
 * not to the folder of the chosen file.
 */
package gov.priretec.vdatum.tidalarea.utils;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumMessage;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JFileChooser;

public class TidalSigma {
    /**
     * Constructor: generate vdatum_sigma.inf from vdatum_accuracy.tsv
     * @param accuracy tab delimited accuracy file
     */
    private TidalSigma(File accuracy) {
        Properties prop = new Properties() {
            // keys in sorted order
            @Override
            public synchronized Enumeration<Object> keys() {
                  return Collections.enumeration(new TreeSet<>(super.keySet()));
             }
        };
        OutputStream output = null;
        BufferedReader accuracyReader = null;
        
        try {
            // The relative name puts the file in the working directory and replaces any existing
            // file there.
            output = new FileOutputStream("vdatum_sigma.inf");
            
            prop.setProperty("sigma.unit", "cm");
            // The fixed values are set first, so a table row and column forming the same key
            // overwrite them. For example, a row conus under a NAVD88 column replaces
            // conus.navd88=5.0.
            prop.setProperty("conus.nad83", "2.0");
            prop.setProperty("prvi.nad83", "2.0");
            prop.setProperty("conus.navd88", "5.0");
            prop.setProperty("prvi.navd88", "2.0");
            prop.setProperty("conus.ngvd29", "18.0");
            prop.setProperty("conus.itrf.nad83", "2.0");
            prop.setProperty("prvi.itrf.nad83", "2.0");
            prop.setProperty("conus.nad83.navd88", "5.0");
            prop.setProperty("prvi.nad83.navd88", "3.0");
            prop.setProperty("conus.navd88.ngvd29", "2.0");
            
            accuracyReader =  new BufferedReader(new InputStreamReader(new FileInputStream(accuracy)));
            accuracyReader.readLine();
            String revisionDate = accuracyReader.readLine().split("\t")[1];
            accuracyReader.readLine();
            // column header line
            String header[] = accuracyReader.readLine().split("\t");
            
            boolean done = false;
            while(!done) { // accuracy area list
                String line = accuracyReader.readLine();
                String tokens[] = line == null ? new String[0] : line.split("\t");
                // The list ends at the first row with fewer fields than the header, such as an
                // empty line or the end of the file. split drops trailing empty fields, so a row
                // whose last cells are blank also ends it.
                if(tokens.length < header.length) {
                    done = true;
                    continue;
                }
                // Example: header Area, MLLW, MHW with row ca, 2.1, 3.0 gives ca.mhw=3.0 and
                // ca.mllw=2.1. The first header cell is never used in a key.
                prop.setProperty(tokens[0] + "." + header[header.length - 1].toLowerCase(), tokens[tokens.length - 1]);
                for(int i = 1;i < tokens.length - 1;i++) {
                    prop.setProperty(tokens[0] + "." + header[i].toLowerCase(), tokens[i]);
                }
            }
            prop.store(output, "Estimation of Vertical Uncertainties in VDatum - revised date: " + revisionDate);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (accuracyReader != null) {
                try {
                    accuracyReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                    System.out.println("Please check vdatum_sigma.inf for following issues:");
                    System.out.println("- replace \\u2013 as -");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void main(String args[]) {
        try {
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    System.out.println("This utility will generate the vdatum_sigma.inf from vdatum_accuracy.tsv file.");
                    System.out.println("vdatum_accuracy.tsv is a text file, tab delimitor, exported from vdatum_accuracy.xlsx in vdatum's Google Drive");
                    JFileChooser   fileChooser;
                    fileChooser = new JFileChooser(Registry.VDATUM_GRIDPATH);
                    fileChooser.setDialogTitle("Locate vdatum_accuracy.tsv (tab delimitor) file");
                    fileChooser.setMultiSelectionEnabled(false);
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    if(fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                        // The chosen file is read and vdatum_sigma.inf is written on the event
                        // thread, inside the constructor.
                        new TidalSigma(fileChooser.getSelectedFile());
                    }
                }
            });
        }
        catch(Exception ex) {
            VDatumMessage.show(ex, "[TidalSigma] Unable to invoke TidalSigma.");
        }    
    }
}
