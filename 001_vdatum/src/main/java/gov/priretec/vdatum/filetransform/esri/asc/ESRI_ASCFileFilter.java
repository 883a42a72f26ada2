/*
 * Lets a Swing file chooser show directories, so the user can navigate, and files ending in .asc
 * in any letter case.
 */
package gov.priretec.vdatum.filetransform.esri.asc;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ESRI_ASCFileFilter extends FileFilter {
	
	@Override
	public boolean accept(File fl) {
		return (fl.getName().toLowerCase().endsWith(".asc") || fl.isDirectory());
	}
	
	@Override
	public String getDescription() {
		return "ESRI ASCII Raster (*.asc)";
	}
}
