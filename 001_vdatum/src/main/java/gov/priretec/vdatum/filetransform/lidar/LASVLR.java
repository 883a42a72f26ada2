package gov.priretec.vdatum.filetransform.lidar;

/**
 * Variable length record: the 54-byte record header (reserved at 0, user ID at 2, record ID at
 * 18, record length after header at 20, description at 22) and the record data after it.
 */
public class LASVLR implements Cloneable {

    public static final int HEADER_SIZE = 54;

    private byte[] header = new byte[HEADER_SIZE];
    private byte[] data = new byte[0];

    /**
     * @param header the 54 bytes of the record header as stored inside the LAS file
     */
    public LASVLR( byte[] header ) {
        System.arraycopy( header, 0, this.header, 0, HEADER_SIZE );
    }

    /**
     * @return user ID, e.g. "LASF_Projection"
     */
    public String getUserID() {
        return getString( 2, 16 );
    }

    /**
     * @return record ID, e.g. 34735 for the GeoKeyDirectoryTag
     */
    public int getRecordID() {
        return ByteUtils.getUnsignedShort( this.header, 18 );
    }

    /**
     * @return number of data bytes after the record header
     */
    public int getRecordLengthAfterHeader() {
        return ByteUtils.getUnsignedShort( this.header, 20 );
    }

    /**
     * @return description of the record
     */
    public String getDescription() {
        return getString( 22, 32 );
    }

    /**
     * @return a copy of the record data
     */
    public byte[] getData() {
        return this.data.clone();
    }

    /**
     * Set the record data; the record length after header follows it
     * 
     * @param data bytes after the record header
     */
    public void setData( byte[] data ) {
        this.data = data.clone();
        ByteUtils.short2LEBytes( this.data.length, this.header, 20 );
    }

    /**
     * @return total size of the record, header included
     */
    public int length() {
        return HEADER_SIZE + this.data.length;
    }

    /**
     * @return the record header followed by the record data
     */
    public byte[] getBytes() {
        byte[] bytes = new byte[length()];
        System.arraycopy( this.header, 0, bytes, 0, HEADER_SIZE );
        System.arraycopy( this.data, 0, bytes, HEADER_SIZE, this.data.length );
        return bytes;
    }

    @Override
    public LASVLR clone() {
        LASVLR vlr = new LASVLR( this.header );
        vlr.setData( this.data );
        return vlr;
    }

    @Override
    public String toString() {
        return "User ID: " + getUserID().trim() + System.getProperty( "line.separator" )
            + "Record ID: " + getRecordID() + System.getProperty( "line.separator" )
            + "Record Length After Header: " + getRecordLengthAfterHeader() + System.getProperty( "line.separator" )
            + "Description: " + getDescription().trim();
    }

    private String getString( int offset, int len ) {
        StringBuilder strBuf = new StringBuilder();
        for ( int i = 0; i < len && this.header[offset + i] != 0; i++ ) {
            strBuf.append( (char) (this.header[offset + i] & 0xFF) );
        }
        return strBuf.toString();
    }
}
