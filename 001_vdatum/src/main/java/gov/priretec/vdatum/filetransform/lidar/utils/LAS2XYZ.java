/*
 * Exports LAS point coordinates as text. The setters must run before run, which takes the source
 * list split on the path separator and handles each file in turn. For each file it derives
 * per-axis decimals from the public header block's scale factors, then reads point records in
 * batches until an empty batch comes back, writing one formatted line per point and advancing the
 * progress value by the bytes processed. A failure on one file is printed and the loop moves to
 * the next file.
 */
package gov.priretec.vdatum.filetransform.lidar.utils;

import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.lidar.LASHeader;
import gov.priretec.vdatum.filetransform.lidar.LiDAR;
import gov.priretec.vdatum.filetransform.lidar.LiDARReader;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Writes the x y z coordinates of every point record of each listed LAS file, one point a line,
 * into the target folder as <name>.txt. With the georeferencing info added, its first line is the
 * simple geo string of the file's GeoKeys.
 */
class LAS2XYZ extends ProgressDialog {
	private String srcFiles;
	private String dstFolder;
	private boolean addGeoInfo;

	public LAS2XYZ(Component parentComponent, Object message) {
		super(parentComponent, message);
	}

	public void setSource(final String srcFiles) { this.srcFiles = srcFiles; }
	public void setTarget(final String targetFolder) { this.dstFolder = targetFolder; }
	public void setAddGeoInfo(final boolean addGeoInfo) { this.addGeoInfo = addGeoInfo; }

	public void run() {
		new File(dstFolder).mkdirs();
		for(String srcFile: srcFiles.split(System.getProperty("path.separator"))) {
			System.out.println("Extracting XYZ from ["+srcFile+"]");
			String name = new File(srcFile).getName();
			// Only a dot after the first character starts an extension, so ".las" stays whole and
			// "a.b.las" becomes "a.b".
			if(name.lastIndexOf('.') > 0)
				name = name.substring(0, name.lastIndexOf('.'));
			LiDARReader lasReader = null;
			BufferedWriter out = null;
			try {
				lasReader = (LiDARReader) new LiDAR(null).getReader(srcFile);
				out = new BufferedWriter(new FileWriter(
						dstFolder + System.getProperty("file.separator") + name + ".txt"));
				if(addGeoInfo && lasReader.hasGeoreferencingInfo())
					out.write(lasReader.getGeoreferencingInfo() + System.getProperty("line.separator"));
				LASHeader pubHeader = lasReader.getPublicHeaderBlock();
				// as many decimals as the scale factors carry, e.g. 2 for 0.01
				String fmt = "%." + digits(pubHeader.getXScale()) + "f %." + digits(pubHeader.getYScale())
						+ "f %." + digits(pubHeader.getZScale()) + "f" + System.getProperty("line.separator");
				// Progress starts at the point data offset because the header blocks come before
				// the points, and the maximum is the whole file size.
				long totalBytesRead = pubHeader.getOffsetData();
				setMaximum(lasReader.getSize());
				setValue(totalBytesRead);
				PointRecord[] pt_Arr = lasReader.read();
				while (pt_Arr.length > 0) {
					for(PointRecord pt: pt_Arr)
						out.write(String.format(Locale.US, fmt, pt.getX(), pt.getY(), pt.getZ()));
					totalBytesRead += lasReader.getProcessedBytes();
					setValue(totalBytesRead);
					pt_Arr = lasReader.read();
				}
				out.close();
				System.out.println("Done extracting XYZ from ["+srcFile+"]!");
			} catch (IOException e1) {
				System.out.println("Unable to extract XYZ from ["+srcFile+"]");
				e1.printStackTrace();
			} finally {
				if(out != null)
					try {
						out.close();
					} catch (IOException e2) {
					}
				if(lasReader != null)
					lasReader.dispose();
			}
		}
		try {
			close();
		} catch (IOException e) {
		}
		System.out.println("Done extracting XYZ!");
	}

	private static int digits(double scale) {
		// For example, 0.010 strips to 0.01 with scale 2, and 10.0 strips to 1E+1 with scale -1,
		// which is clamped to 0.
		return Math.max(0, BigDecimal.valueOf(scale).stripTrailingZeros().scale());
	}
}
