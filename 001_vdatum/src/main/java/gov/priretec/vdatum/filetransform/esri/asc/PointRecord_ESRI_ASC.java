package gov.priretec.vdatum.filetransform.esri.asc;

import gov.priretec.vdatum.filetransform.geotiff.PointRecord_GEOTIFF;

/**
 * A point of an ESRI ASCII grid: x and y locate the cell, z holds its value; the same record as a GeoTIFF's.
 */
public class PointRecord_ESRI_ASC extends PointRecord_GEOTIFF {

	public PointRecord_ESRI_ASC(double x, double y, double z) {
		super(x, y, z);
	}
}
