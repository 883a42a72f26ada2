/*
 * Holds one shapefile point: longitude as X, latitude as Y, height as Z, a measure M, and the
 * header of the record the point came from, all changeable through setters. The coordinate-type
 * flag stays false until setCoordinateType is called. Raw byte access and size throw, and the
 * classification value is always 99.
 */
package gov.priretec.vdatum.filetransform.esri.shp;

import gov.priretec.vdatum.filetransform.PointRecordAbstract;

/**
 * PointRecord_ESRI_SHP
 *
 * Supports the Esri Shapefile File record structure
 * 
 */
public class PointRecord_ESRI_SHP extends PointRecordAbstract {

    private double lat;
    private double lon;
    private double height;
    private double measure;
    private boolean isGeodeticCoors;
    /**
     * The header object is shared by reference, not copied.
     */
    private ESRI_SHP_RecordHeader recordsHeader;

   public PointRecord_ESRI_SHP(double lon, double lat, double height, 
           double measure, ESRI_SHP_RecordHeader recordsHeader) {
        // The constructor takes longitude first, then latitude.
        this.lat = lat;
        this.lon = lon;
        this.height = height;
        this.measure = measure;
        this.recordsHeader = recordsHeader;
        
    }

    @Override
    public double getX() {
        return lon;
    }

    @Override
    public double getY() {
        return lat;
    }

    @Override
    public double getZ() {
        return height;
    }
    
    public double getM() {
        return measure;
    }
    
    public ESRI_SHP_RecordHeader getRecordHeader(){
        return recordsHeader;
    }

    @Override
    public void setX(double lon) {
        this.lon = lon;
    }

    @Override
    public void setY(double lat) {
        this.lat = lat;
    }

    @Override
    public void setZ(double height) {
        this.height = height;
    }
    
    public void setM (double measure) {
        this.measure = measure;
    }
    
    public void setRecordHeader(ESRI_SHP_RecordHeader recordsHeader){
        this.recordsHeader = recordsHeader;
    }

    @Override
    public boolean isGeodeticCoordinates() {
        return isGeodeticCoors;
    }

    @Override
    public void setCoordinateType(boolean isGeodeticCoors) {
        this.isGeodeticCoors = isGeodeticCoors;
    }

	@Override
	public byte[] getBytes() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int getSize() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public byte getClassificationValue() {
		// Parses "99" on each call; the result does not depend on the point.
		return Byte.valueOf("99");
	}
}
