package gov.priretec.vdatum.filetransform.erdas_image;

import gov.priretec.vdatum.filetransform.geotiff.PointRecord_GEOTIFF;

/**
 * A point of an ERDAS IMG raster: x and y locate the cell, z holds its value; the same record as a GeoTIFF's.
 */
public class PointRecord_IMG extends PointRecord_GEOTIFF {

	public PointRecord_IMG(double x, double y, double z) {
		super(x, y, z);
	}
}
