/*
 * Lets a Swing file chooser list only files whose names end in ".img", in any letter case, plus
 * directories.
 */
package gov.priretec.vdatum.filetransform.gtx2image;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for IMG format
 *
 */
public class Gtx2ImgFileFilter extends FileFilter {
	@Override
	public boolean accept(File f) {
		// Directories must pass so the user can still move through folders.
		return f.getName().toLowerCase().endsWith(".img") || f.isDirectory();
	}

	@Override
	public String getDescription() {
		return "ERDAS_IMAGINE file (*.img)";
	}
}
