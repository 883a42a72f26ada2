/*
 * java.io filter that accepts directories and .dat files in any letter case.
 */
package gov.priretec.vdatum.tidalarea.utils;

import java.io.File;
import java.io.FileFilter;

public class DATFilter implements FileFilter {
	@Override
	public boolean accept(File f) {
		return f.getName().toLowerCase().endsWith(".dat") || f.isDirectory();
	}

	/**
	 * Extra method; java.io.FileFilter declares only accept.
	 */
	public String getDescription() {
		return "Vertical Datum Transformation Grid Boundary(*.dat)";
	}
}
