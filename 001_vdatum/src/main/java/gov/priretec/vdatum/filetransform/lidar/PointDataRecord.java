package gov.priretec.vdatum.filetransform.lidar;

import java.io.Serializable;

/**
 * Point data record
 */
public class PointDataRecord implements Cloneable, Serializable {

    private static final long serialVersionUID = 2633183073367752467L;
    
    private byte[] thisAsByteArr = new byte[0];
    
    /** 
     * initialize this instance from the specified point data record 
     * 
     * @param data bytes that represent the point data as stored inside LAS file 
     */
    public PointDataRecord( byte[] data ) {
        this.thisAsByteArr = new byte[data.length];
        System.arraycopy( data, 0, this.thisAsByteArr, 0, this.thisAsByteArr.length );
    }
    
    /** 
     * @return x value (unshifted raw x-coordinate)
     */
    public int getX() {
        return ByteUtils.getInt( this.thisAsByteArr, 0 );
    }
    
    /** 
     * @return y value (unshifted raw y-coordinate)
     */
    public int getY() {
        return ByteUtils.getInt( this.thisAsByteArr, 4 );
    }
    
    /** 
     * @return z value (unshifted raw z-coordinate)
     */
    public int getZ() {
        return ByteUtils.getInt( this.thisAsByteArr, 8 );
    }
    
    /** 
     * @return return number for this data point
     */
    public int getReturnNumber() {
        return ( (byte) (this.thisAsByteArr[14] & 0x7) & 0xff );
    }
    
    /** 
     * @return number of return
     */
    public int getNumberOfReturn() {
        return ( (byte) ((this.thisAsByteArr[14] & 0x38) >> 3) & 0xff );
    }

    private void int2PointRecord( int i, int addr ) {
        int numBytes = 4;
        if ( this.thisAsByteArr != null && (addr + numBytes <= this.thisAsByteArr.length) ) {
            for ( int b=addr; b<addr+numBytes; b++ ) {
                this.thisAsByteArr[b] = (byte) i;
                i = i >> 8;
            }
        }
    }

    /** 
     * set x value
     * 
     * @param x value mapped to 4-byte integer
     */
    public void setX( int x ) {
        int2PointRecord( x, 0 );
    }
    
    /** 
     * set y value
     * 
     * @param y value mapped to 4-byte integer
     */
    public void setY( int y ) {
        int2PointRecord( y, 4 );
    }

    /** 
     * set z value
     * 
     * @param z value mapped to 4-byte integer
     */
    public void setZ( int z ) {
        int2PointRecord( z, 8 );
    }
    
    /** 
     * @return total size of this point data record
     */
    public int getSize() {
        return thisAsByteArr.length;
    }
    
    @Override
    public PointDataRecord clone() {
        byte[] thisAsByteArrClone = new byte[this.thisAsByteArr.length];
        System.arraycopy( this.thisAsByteArr, 0, thisAsByteArrClone, 0, this.thisAsByteArr.length );
        return new PointDataRecord( thisAsByteArrClone );
    }
}
