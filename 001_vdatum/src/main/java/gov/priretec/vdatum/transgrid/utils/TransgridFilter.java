/*
 * Swing file-chooser filter that shows directories and files ending in .gtx in any letter case,
 * labelled as transformation grids.
 */
package gov.priretec.vdatum.transgrid.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class TransgridFilter extends FileFilter {
	@Override
	public boolean accept(File f) {
		return (f.getName().toLowerCase().endsWith(".gtx") || f.isDirectory());
	}

	@Override
	public String getDescription() {
		return "Transformation Grids (*.gtx)";
	}
}
