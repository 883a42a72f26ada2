package gov.priretec.vdatum.filetransform.esri.asc;

import gov.priretec.vdatum.filetransform.PointRecordAbstract;

/**
 * A point of an ESRI ASCII grid: x and y locate the cell, z holds its value.
 */
public class PointRecord_ESRI_ASC extends PointRecordAbstract {

	private double x;
	private double y;
	private double z;
	private boolean isGeodeticCoors;

	public PointRecord_ESRI_ASC(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setX(double x) {
		this.x = x;
	}

	@Override
	public void setY(double y) {
		this.y = y;
	}

	@Override
	public void setZ(double z) {
		this.z = z;
	}

	@Override
	public int getSize() {
		return 3;
	}

	@Override
	public byte[] getBytes() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isGeodeticCoordinates() {
		return isGeodeticCoors;
	}

	@Override
	public void setCoordinateType(boolean isGeodetic) {
		isGeodeticCoors = isGeodetic;
	}

	@Override
	public byte getClassificationValue() {
		return Byte.valueOf("99");
	}
}
