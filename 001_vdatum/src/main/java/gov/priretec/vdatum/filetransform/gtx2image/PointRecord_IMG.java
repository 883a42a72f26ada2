package gov.priretec.vdatum.filetransform.gtx2image;

import gov.priretec.vdatum.filetransform.geotiff.PointRecord_GEOTIFF;

/**
 * A point of a GTX grid written as an IMG raster: x and y locate the cell, z holds its value; the same record as a GeoTIFF's.
 */
public class PointRecord_IMG extends PointRecord_GEOTIFF {

	public PointRecord_IMG(double x, double y, double z) {
		super(x, y, z);
	}
}
