/*
 * Swing file-chooser filter that shows directories and .bnd files.
 */
package gov.priretec.vdatum.tidalarea.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class BNDFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		// Lower-casing first lets names such as A.BND match; directories always pass.
		return f.getName().toLowerCase().endsWith(".bnd") || f.isDirectory();
	}

	@Override
	public String getDescription() {
		return "Vertical Datum Transformation - tidal boundary file (*.bnd)";
	}

}
