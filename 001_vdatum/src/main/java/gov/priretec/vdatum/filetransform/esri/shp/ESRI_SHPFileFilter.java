/*
 * Lets a Swing file chooser show directories, so users can browse, and files whose names end in
 * .shp in any letter case.
 */
package gov.priretec.vdatum.filetransform.esri.shp;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ESRI_SHPFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        return f.getName().toLowerCase().endsWith(".shp") || f.isDirectory();
    }

    @Override
    public String getDescription() {
        return "ESRI Shapefile (*.shp)";
    }
}
