/*
 * Holds one LAS point record as a private byte array and reads or writes its fields in place. X, Y
 * and Z are stored as 32-bit integers at offsets 0, 4 and 8 and are turned into real coordinates
 * through the scale and offset fields. The setters reverse that mapping. The return number and the
 * number of returns share the bit fields of byte 14. One of the scale-and-offset setters must run
 * before any coordinate getter or setter, because the scales start at 0.0.
 */
package gov.priretec.vdatum.filetransform.lidar;

import gov.priretec.vdatum.filetransform.PointRecordAbstract;

/**
 * class LAS point record is read directly as a byte array, avoiding
 * unnecessary byte/int/double conversions.
 *
 */
public final class PointRecord_LAS extends PointRecordAbstract {
	private static final long serialVersionUID = -3662250539281226479L;
	
	/**
	 * Replaced by the constructor with a copy of the caller's array, so later changes to that
	 * array do not reach this record.
	 */
	private byte[] thisAsByteArr = new byte[0];
	private double xScale, yScale, zScale;
	private double xOffset, yOffset, zOffset;
	private boolean isGeodeticCoors;
	
	public PointRecord_LAS(byte[] data) {
		this.thisAsByteArr = new byte[data.length];
		System.arraycopy(data, 0, thisAsByteArr, 0, thisAsByteArr.length);
		// New records are marked geodetic until setCoordinateType says otherwise.
		this.isGeodeticCoors=true;
	}

	/**
	 * The geographic resolution is 1e-6 in x and y, so a stored 123456789 reads as 123.456789. It
	 * is 1e-4 in z, with no offsets.
	 */
	public void setGeographicScaleAndOffset() {
		setScaleAndOffset(1.0E-06, 1.0E-06, 0.0001, 0.0,0.0,0.0);		
	}

	public void setProjectedScaleAndOffset() {
		setScaleAndOffset(0.0001D,0.0001D,0.0001D,0D,0D,0D);
	}

	public void setScaleAndOffset(
			double xScale, double yScale, double zScale, 
			double xOffset, double yOffset, double zOffset) {
		this.xScale = xScale;
		this.yScale = yScale;
		this.zScale = zScale;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.zOffset = zOffset;	
	}

	/* getters */
	public double getX() {
		// Real value = stored integer * scale + offset.
		return ((double) ByteUtils.getInt(thisAsByteArr, 0)) * xScale + xOffset ;		
	}
	public double getY() {
		return ((double) ByteUtils.getInt(thisAsByteArr, 4)) * yScale + yOffset ;
	}
	public double getZ() {
		return ((double) ByteUtils.getInt(thisAsByteArr, 8)) * zScale + zOffset ;
	}
	
	/* setters */
	public void setX(double X) {
		// Inverts getX and truncates toward zero. With projected scales, X = 12.34567 gives
		// (int)123456.7 = 123456, which reads back as 12.3456.
		int2PointRecord((int)((X - xOffset) / xScale), 0);
	}
	public void setY(double Y) {
		int2PointRecord((int)((Y - yOffset) / yScale), 4);
	}
	public void setZ(double Z) {
		int2PointRecord((int)((Z - zOffset) / zScale), 8);
	}
	
	public int getSize() {
		return thisAsByteArr.length;
	}	
	
	public byte getClassificationValue() {
		// The classification byte sits at 15, or at 16 when the shared LASHeader state reports
		// version 14 and point format 6 or higher. It therefore depends on the header that was
		// read last.
		int classByteLoc = 15;
		// the new LAS 1.4 stuff
		if(LASHeader.current_las_version == 14 && LASHeader.current_point_data_record_format >= 6) 
			classByteLoc = 16;
		return(thisAsByteArr[classByteLoc]);
	}

	public PointRecord_LAS clone() {
		byte[] copyData = new byte[thisAsByteArr.length];
		System.arraycopy(thisAsByteArr, 0, copyData, 0, thisAsByteArr.length);
		return(new PointRecord_LAS(copyData));
	}

	public boolean isNODATA(int ClassVal) {
		// Classes 2, -1 and -2 count as no-data.
		if((ClassVal == 2) || (ClassVal == -1) || (ClassVal == -2))
			return(true);
		return(false);
	}

	/**
	 * Writes the 4 bytes low byte first. An offset that would run past the array is skipped
	 * without error.
	 */
	private void int2PointRecord(int value, int p) {
		int j = 4;
		if((thisAsByteArr == null) || (p+j > thisAsByteArr.length))
			return;
		for(int i = p; i < p + j; i++) {
			thisAsByteArr[i] = (byte)value;
			value = value >> 8;
		}		
	}

	public int getReturnNumber() {
		// Bits 0-2 of byte 14 are the return number, and bits 3-5 are the number of returns. For
		// example, byte 0x1A gives return 2 of 3.
		return((byte)(thisAsByteArr[14] & 7) & 0xff);
	}
	public int getNumberOfReturns() {		
		return((byte)((thisAsByteArr[14] & 56) >> 3) & 0xff);
	}

	public void setReturnNumber(int val) {
		if(val < 1 || val > 7)
			return;
		// Keeps bits 3-7 and replaces bits 0-2 with val. Values outside 1..7 leave the byte
		// unchanged.
		thisAsByteArr[14] = (byte)((byte)val | ((thisAsByteArr[14] >> 3) << 3));
	}

	public void setNumberOfReturns(int val) {
		if(val < 1 || val > 7)
			return;
		byte firstThreeBits = (byte)(thisAsByteArr[14] & 7);
		// Keeps bits 0-2 and bits 6-7 and puts val in bits 3-5. For example, 0x1A with val 5
		// becomes 0x2A.
		thisAsByteArr[14] = (byte)(firstThreeBits | ((byte)val << 3) | (thisAsByteArr[14] >> 6 << 6));
	}	

	public byte[] getBytes() {
		byte[] data = new byte[thisAsByteArr.length];
		System.arraycopy(thisAsByteArr, 0, data, 0, thisAsByteArr.length);								
		return data;
	}

	/**
	 * Prints the raw stored integers, not the scaled coordinates.
	 */
	public String toString() {
		StringBuilder strg = new StringBuilder();
		strg.append(String.valueOf(ByteUtils.getInt(thisAsByteArr, 0))).append(" ");
		strg.append(String.valueOf(ByteUtils.getInt(thisAsByteArr, 4))).append(" ");
		strg.append(String.valueOf(ByteUtils.getInt(thisAsByteArr, 8))).append(" ");
		strg.append(String.valueOf(getReturnNumber())).
		append(" of ").append(String.valueOf(getNumberOfReturns()));		
		return strg.toString();
	}
	
	public boolean isGeodeticCoordinates() {
		return isGeodeticCoors;
	}
	
	public void setCoordinateType(boolean isGeodeticCoors) {
		this.isGeodeticCoors = isGeodeticCoors; 
	}
}
