package gov.priretec.vdatum.filetransform;

import java.io.Serializable;

/**
 * PointRecord is the maximum information must be maintainted 
 * during the file transformation operations.
 */
public interface PointRecord extends Serializable, Cloneable {
	
	/**
	 * Point coordinates carried through the transform. setX/setY/setZ replace them in place.
	 */
	double getX();
	double getY();
	double getZ();
	
	void setX(double x);
	void setY(double y);
	void setZ(double z);
	
	/**
	 * Number of values in the record. This can differ from the length returned by getBytes().
	 */
	int getSize();
	
	/**
	 * PointRecordAbstract answers true when any of X, Y or Z is a NODATA value.
	 */
	boolean isNODATA();
	
	/** 
	 * this is the last thing to reduce file I/O, it returns an array containing data 
	 * that shall be persisted into storage (ASCII, LAS, ...), or data for gtx transform.
	 * the return array length may be different than getSize(), e.g. gtx only needs z value.
	 * This doesn't have to be bound to storage format bytes, e.g. its proxy PointRecord
	 * can use [9999999,9999999,...] to form the array and do the math.
	 */
	byte[] getBytes();
	
	/**
	 * For LAS this reflects the one-time setCoordinateType call.
	 */
	boolean isGeodeticCoordinates();
	
	/**
	 * only required for LAS data which has a "type" field that identifies
	 * geodetic or grid coordinates, e.g. projected UTM. 
	 * this is a one-time call.
	 * This is put under point record instead of DataFormat
	 * because PointRecord is one level closer to DataFormat, and this
	 * is pretty specific to LAS format.
	 * @param isGeodetic
	 */
	void setCoordinateType(boolean isGeodetic);
	
	/**
	 * this is a generic method to accommodate potential needs to retain/reuse 
	 * additional point data info, e.g. geoKey directory info. The actual internal
	 * representation of the input string is the sub-class's implementation discretion,
	 *  e.g. bytes, objectStream.
	 * this method supports one-time call only.
	 * @param geoString
	 */
	void setGeoreferencingInfo(String geoString);
	
	/**
	 * Returns the georeferencing info as set in the setGeoreferencingInfo
	 * method. Only String or char[] should be returned.
	 * @return the georeferencing info as set in the setGeoreferencingInfo
	 * method. Only String or char[] should be returned.
	 */
	String getGeoreferencingInfo();

	
	// aka ASMClassification
    byte getClassificationValue();
}
