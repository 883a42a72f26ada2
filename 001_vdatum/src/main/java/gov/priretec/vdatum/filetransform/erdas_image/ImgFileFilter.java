/*
 * Lets a Swing file chooser show every directory, so the user can browse into it, and files whose
 * names end in .img in any letter case.
 */
package gov.priretec.vdatum.filetransform.erdas_image;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ImgFileFilter extends FileFilter {
    public boolean accept(File f) {
        return f.getName().toLowerCase().endsWith(".img") || f.isDirectory();
    }
    public String getDescription() {
        return "ERDAS_IMAGINE file (*.img)";
    }
}
