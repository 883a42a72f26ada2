/*
 * Copies the first N point records of each listed LAS file into a new file in a target folder,
 * giving a sample of each source. The setters must be called before run. srcFiles is a list joined
 * by the platform path separator, and each entry is read, clamped and written on its own. Progress
 * is measured in bytes: the header's data offset plus record length times sample count. It is
 * pushed through the ProgressDialog maximum and value, and the dialog is closed after each file.
 */
package gov.priretec.vdatum.filetransform.lidar.utils;

import gov.priretec.vdatum.VDatumMessage;
import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.lidar.LASHeader;
import gov.priretec.vdatum.filetransform.lidar.LiDAR;
import gov.priretec.vdatum.filetransform.lidar.LiDARReader;
import gov.priretec.vdatum.filetransform.lidar.LiDARWriter;
import gov.priretec.vdatum.geometry.SimpleGeoString;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

class LASSampler extends ProgressDialog {
	private String srcFiles;
	private String dstFolder;
	/**
	 * A value of zero or below makes run open each source but write no sample.
	 */
	private long npoints;
	/**
	 * Set only by setGeoreferencingInfo. When set, each output file gets a georeferencing record
	 * built from newGeoSetup.
	 */
	private boolean newGeoInfo;
	private String newGeoSetup;		
	
	public LASSampler(Component parentComponent, Object message) {
		super(parentComponent, message);
	}

	public void setSource(final String srcFiles) { this.srcFiles = srcFiles; }
	public void setTarget(final String targetFolder) { this.dstFolder = targetFolder; }	
	public void setNumberOfSamplePoints(long npoints) { this.npoints = npoints; }
	public void setGeoreferencingInfo(final String newGeoInfo) { 		
		this.newGeoInfo = true;
		this.newGeoSetup = newGeoInfo;
	}		
	
	public void run() {
		// The separator is ":" on Unix-like systems and ";" on Windows.
		for(String srcFile: srcFiles.split(System.getProperty("path.separator"))) {
			System.out.println("Sampling ["+srcFile+"]");
			try {
				LiDAR lidar = new LiDAR(null);
				LiDARReader lasReader = (LiDARReader) lidar.getReader(srcFile);
				if(npoints > 0) {
					LASHeader pubHeader = lasReader.getPublicHeaderBlock();
					long srcNpoints = pubHeader.getNumPointsRecord();				
					if(srcNpoints > 0) {
						// The clamp applies to this file only, so later files in the list still get
						// the requested number of points.
						long nSamplePoints = npoints; // points still to be written for this file
						if(nSamplePoints > srcNpoints)
							nSamplePoints = srcNpoints;   // cannot sample more points than the source has
						String dstFileName = new File(srcFile).getName();
						// The ".las" extension is matched in any case, so "tile.las" with 1000
						// points becomes "tile_1000.las". A name without it is kept whole.
						int extIdx = dstFileName.toLowerCase().indexOf(".las");
						LiDARWriter lasWriter = (LiDARWriter) lidar.getWriter(dstFolder +
								System.getProperty("file.separator") + 
								dstFileName.substring(0, extIdx < 0 ? dstFileName.length() : extIdx) + "_" + 
								String.valueOf(nSamplePoints) + ".las");
						if(this.newGeoInfo) {
							try {
								// A failure here is reported, and the sample is still written
								// without the new record.
								lasWriter.setGeoreferencingInfo(new SimpleGeoString(newGeoSetup).toString(), false);
							}
							catch (final VDatumTransformException e) {
								VDatumMessage.show(e, 
										"[ignore] Unable to recreate the VariableLengthRecord in VDatum format.");
							}
						}
						
						long totalBytesRead = pubHeader.getOffsetData();
						// For example, a data offset of 375, a record length of 20 and 1000
						// samples give a maximum of 20375.
						setMaximum(totalBytesRead + 
								(pubHeader.getPointDataRecordLength() * nSamplePoints));
						setValue(totalBytesRead);
						PointRecord[] pt_Arr = new PointRecord[0];
						try {
						while (nSamplePoints > 0) {
							// Reads the next batch of records. The batch size is decided by the
							// reader.
							pt_Arr = lasReader.read();
							// The last batch is cut to the points still owed, so the output holds
							// exactly nSamplePoints records.
							if(nSamplePoints < pt_Arr.length) {
								PointRecord[] pt_ArrCopy = new PointRecord[(int) nSamplePoints];
								System.arraycopy(pt_Arr, 0, pt_ArrCopy, 0, (int) nSamplePoints);
								lasWriter.write(pt_ArrCopy);
								nSamplePoints = 0;
							} else {
								lasWriter.write(pt_Arr);
								nSamplePoints -= pt_Arr.length;
							}
							// Advances by the whole batch size times the first record's size.
							totalBytesRead += pt_Arr.length * pt_Arr[0].getSize();		// update the bytes read
							setValue(totalBytesRead);
						}				
						} finally {
							// Disposes the writer even when reading or writing throws.
							lasWriter.dispose(true);
						}
						// Moves the monitor to its maximum so it shows 100% before closing.
						if(totalBytesRead != getMaximum())
							setValue(getMaximum());
						close();
					}
				}
				System.out.println("Done sampling from ["+srcFile+"]!");
			} catch (IOException e1) {
				System.out.println("Unable to get sample from ["+srcFile+"]");
				e1.printStackTrace();
			}
		}
		System.out.println("Done sampling!");
	}
}
