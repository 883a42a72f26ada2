package gov.priretec.vdatum.filetransform.lidar;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * LiDARFileFilter class
 * This class filters out all file names without *.las or
 * *.laz extension
 */

public class LiDARFileFilter extends FileFilter
{
    @Override
    public boolean accept(File input)
    {
        // Matching ignores case. Directories are accepted so that a file chooser can still browse
        // into them.
        return input.getName().toLowerCase().endsWith(".las")
                || input.getName().toLowerCase().endsWith(".laz")
                || input.isDirectory();
    }

    @Override
    public String getDescription()
    {
        return "LiDAR (*.las, *.laz)";
    }
}
