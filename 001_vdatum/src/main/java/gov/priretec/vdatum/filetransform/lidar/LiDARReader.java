/*
 * Opens a LAS point-cloud file for reading, parses its public header and all of its variable
 * length records in the constructor, and leaves the file pointer at the first point record so
 * read() can stream points in batches. The header is read in up to three passes: a 227-byte base
 * block, a 375-byte block when the static LASHeader.current_las_version reports 14, and the full
 * declared header size when that is larger still. Georeferencing is then derived from the
 * LASF_Projection records through GeoTags, which sets the geo string, the coordinate dimension and
 * the hasGeoreferencingInfo flag. dispose() releases the file handle.
 */
package gov.priretec.vdatum.filetransform.lidar;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LiDARReader implements DataReader {
    
    /**
     * source holds the trimmed, OS-adjusted path; geoString stays null until extractGeoTags
     * obtains georeferencing text.
     */
    private String source, geoString;
    private File srcFile;
    private long srcSize;
    private RandomAccessFile srcRAF;    
    
    private LASHeader header = null;
    private LASVLR[] varLenRecords = new LASVLR[0];
    private GeoKeyEntry gtRasterTypeGeoKey = new GeoKeyEntry();
    private GeoTags geoTags;

    private boolean hasGeoKeys;
    /**
     * Byte count of point records consumed by the most recent read() call only, since each call
     * resets it to 0.
     */
    private long processedBytes;
    /**
     * Dimension reported by SimpleGeoStringNADCON5 for the extracted geo string, or 0 when the
     * file has no variable length records.
     */
    private int dim;
    
    public LiDARReader( String source ) throws IOException {
        this.source = Registry.makeOSIString( source );
        if ( this.source == null || this.source.trim().length() <= 0 ) {
            throw new IOException( "[LiDAR] Invalid source path [" + this.source + "]" );
        }
        this.source = this.source.trim();
        this.srcFile = new File( this.source );
        // Missing, unreadable or directory paths are rejected before any RandomAccessFile is
        // opened.
        if ( ! this.srcFile.exists() || ! this.srcFile.canRead() || this.srcFile.isDirectory() ) {
            throw new IOException( "[LiDAR] File not found or unable to read [" + this.source + "]" );
        }
        this.srcSize = this.srcFile.length();
        try {
            this.srcRAF = new RandomAccessFile( this.source, "r" );
            // The 227-byte base header is parsed first so that the version and the declared header
            // size are known before anything else is read.
            byte[] headerBuf = new byte[227];
            this.srcRAF.readFully( headerBuf );
            this.header = new LASHeader( headerBuf );
            this.header.readLASHeaderInfo();
            // A version 14 file carries a longer header, so the reader rewinds and rebuilds the
            // header from a 375-byte block.
            if ( LASHeader.current_las_version == 14){
        		this.srcRAF.seek( 0 );
                byte[] extHeaderBuf = new byte[375];
                this.srcRAF.readFully( extHeaderBuf );
                this.header = new LASHeader( extHeaderBuf );
                
        	}
            // When the declared header size exceeds the block already read (for example 400 bytes
            // in a version 14 file), the whole declared header is reread from offset 0 so the
            // extra header bytes are kept. checkLength first confirms that those bytes exist.
            if ( (LASHeader.current_las_version == 10 && this.header.getHeaderSize() > 227 )||
            		(LASHeader.current_las_version == 14 && this.header.getHeaderSize() > 375 )){ 
                this.srcRAF.seek( 0 );
                checkLength( this.header.getHeaderSize() );
                byte[] fullHeaderBuf = new byte[this.header.getHeaderSize()];
                this.srcRAF.readFully( fullHeaderBuf );
                this.header = new LASHeader( fullHeaderBuf );
            }
            long numVlrRecords = this.header.getNumVarLengthRecord();
            // Each VLR header is 54 bytes, so a count of 3 needs at least 162 bytes left after the
            // header. The check runs before the int cast and the array allocation, so a corrupt
            // count fails with IOException.
            checkLength( numVlrRecords * 54L );
            int numVlrs = (int) numVlrRecords;
            this.varLenRecords = new LASVLR[numVlrs];
            for( int v=0; v<numVlrs; v++ ) {
                byte[] vlrHeaderBuf = new byte[54];
                this.srcRAF.readFully( vlrHeaderBuf );
                this.varLenRecords[v] = new LASVLR( vlrHeaderBuf );
                // The declared payload length is checked against the remaining bytes before its
                // buffer is allocated, so a bogus length raises IOException rather than causing a
                // huge allocation.
                checkLength( this.varLenRecords[v].getRecordLengthAfterHeader() );
                byte[] vlrDataBuf = new byte[this.varLenRecords[v].getRecordLengthAfterHeader()];
                this.srcRAF.readFully( vlrDataBuf );
                this.varLenRecords[v].setData( vlrDataBuf );
            }
            // Positions the file at the header's point data offset so the first read() starts at
            // the first point record, skipping any bytes between the VLRs and the points.
            this.srcRAF.seek( this.header.getOffsetData() );
        } catch ( IOException e ) {
            // Any I/O failure closes the file and is rethrown with a generic message; the original
            // exception is not chained.
            dispose();
            throw new IOException( "[LiDAR] Unable to access [" + this.source + "]" );
        }
        
        extractGeoTags();
    }
    
    private void seek( long location ) throws IOException {
        srcRAF.seek( location );
    }

    /**
     * Throws when length is negative or larger than the bytes between the file pointer and end of
     * file, e.g. 100 requested with 80 left.
     */
    private void checkLength( long length ) throws IOException {
        if ( length < 0 || length > this.srcRAF.length() - this.srcRAF.getFilePointer() ) {
            throw new IOException( "[LiDAR] Invalid record length [" + length + "]" );
        }
    }
    /**
     * @return The format descriptor
     */
    public DataFormat getFormat() { 
        return new LiDAR( null );
    }

    /**
     * Returns the source object
     * 
     * @return unique identifier representing the source (e.g., <code>File</code> object, file path, IP:port, etc.)
     */
    public Object getSource() {
        return this.source;
    }
    
    /**
     * Returns the size of the source file 
     * 
     * @return number of bytes
     */
    public long getSize() {
        return this.srcSize;
    }
    
    /**
     * Returns the number of bytes processed 
     * 
     * @return number of bytes
     */
    public long getProcessedBytes() {
        return this.processedBytes;
    }
    
    /**
     * Number of dimension of point data
     * 
     * @return 2 (X,Y) or 3 (X,Y,Z)
     */
    public int getCoorDimension() {
        return this.dim;
    }
    
    /**
     * Close the source 
     */
    public void dispose() {
        if ( this.srcRAF != null ) {
            try { this.srcRAF.close(); } catch ( IOException e ) { System.err.println( "[ignore] Unable to close LiDAR reader [" + source + "]" ); }
        }
    }
    
    /**
     * Reads data records
     * 
     * @return data records
     * @throws IOException when an I/O error occurs
     */
    public PointRecord[] read() throws IOException {
		// Reads consecutive fixed-length point records from the current file pointer, at most
		// Registry.VDATUM_MAXREC per call, and gives each record the header's scale and offset.
		// Each call continues where the previous one stopped and returns an empty array once the
		// pointer has reached end of file.
		PointRecord[] ptRecords;
        PointRecord_LAS aPD;
	    long fp = srcRAF.getFilePointer(), fLen = srcRAF.length();
        int numRead = 0; boolean isReading = true;
        this.processedBytes = 0;
        ptRecords = new PointRecord[Registry.VDATUM_MAXREC];
        // One buffer, sized from the header's point record length, is reused for every record in
        // the batch.
        byte[] dataBuf = new byte[this.header.getPointDataRecordLength()];
        while( fp < fLen) {
            if ( ! isReading ) { 
                break;
            }
            srcRAF.readFully( dataBuf );
            processedBytes = processedBytes + dataBuf.length;
            fp = fp + dataBuf.length;
            aPD = new PointRecord_LAS( dataBuf );
			aPD.setScaleAndOffset( this.header.getXScale(), this.header.getYScale(),this.header.getZScale(),
                this.header.getXOffset(), this.header.getYOffset(), this.header.getZOffset() );
            ptRecords[numRead] = aPD;
            numRead++;
            
            // read at most Registry.VDATUM_MAXREC records per call
            if ( numRead == Registry.VDATUM_MAXREC ) { 
                isReading = false; 
                break; 
            }
        }
        // Trims the batch to the number actually read; e.g. 37 records left near end of file give
        // an array of length 37.
        PointRecord[] toReturn = new PointRecord[ numRead ];
        System.arraycopy( ptRecords, 0, toReturn, 0, numRead );
        return toReturn;
    }

    
    /**
     * @return header block 
     */
    public LASHeader getPublicHeaderBlock() {
        return header;
    }
    
    /**
     * @return variable length records
     */
    public LASVLR[] getVariableLengthRecordsBlock() {
        // Returns a new array, so the caller can reorder it without affecting this reader, but the
        // LASVLR objects in it are shared.
        LASVLR[] toReturn = new LASVLR[ this.varLenRecords.length ];
        System.arraycopy( this.varLenRecords, 0, toReturn, 0, this.varLenRecords.length );
        return toReturn;
    }

    /** 
     * @return geoString 
     */
    public String getGeoreferencingInfo() {
       return this.geoString;
    }
    
    /**
     * Feeds each VLR whose trimmed user ID equals LASF_Projection (ignoring case) into a fresh
     * GeoTags and asks it for the geo string. A LiDARException only prints a message, which leaves
     * the string null and hasGeoKeys false.
     */
    private void extractGeoTags() {
        this.geoString = null; hasGeoKeys = true; this.geoTags = new GeoTags();
        
        if ( this.varLenRecords.length > 0 ) {
            for ( int v = 0; v < this.varLenRecords.length; v++ ) { 
                if ( this.varLenRecords[v].getUserID().trim().equalsIgnoreCase( "LASF_Projection" ) ) {
                    this.geoTags.setTag( this.varLenRecords[v] );
                }
            }
            this.gtRasterTypeGeoKey = this.geoTags.getGTRasterTypeGeoKey();
            try {
                this.geoString = this.geoTags.getGeoreferencingInfo();
            } catch ( LiDARException e ) {
                System.out.println( "Unable to get georeferencing information from the LAS file. Please manually set these information." );
            }
            if ( this.geoString == null || this.geoString.trim().length() <= 0 ) {
                this.hasGeoKeys = false;
            }
            // The dimension comes from parsing whatever geo string was obtained above.
            this.dim = new SimpleGeoStringNADCON5( this.geoString ).getDimension();
        } else {
            // With no VLRs there is nothing to derive georeferencing from, so geoTags is dropped
            // and the dimension is set to 0.
            this.geoString = null;
            this.dim = 0;
            this.hasGeoKeys = false;
            this.geoTags = null;
        }
    }
    
    /**
     * Returns whether georeferencing information was found in the source
     * 
     * @return <code>true</code> if georeferencing information is available, <code>false</code> otherwise
     */
    public boolean hasGeoreferencingInfo() {
        return this.hasGeoKeys;
    }
    
    /** 
     * @return GT Raster TYpe geokey entry
     */
    public GeoKeyEntry getGTRasterTypeGeoKey() {
        return this.gtRasterTypeGeoKey;
    }
    
    /**
     * Get precision of the input data record
     * 
     * @param dim 1, 2, 3 for the X, Y, Z scale; 4, 5, 6 for the X, Y, Z offset
     * @return precision value
     */
    public double getInputDimPrecision( int dim ) {
        // Codes 1 to 3 select the X, Y and Z scale factors and codes 4 to 6 the offsets; any other
        // code yields 0.
        switch( dim ) {
            case 1 : { return header.getXScale(); }
            case 2 : { return header.getYScale(); }
            case 3 : { return header.getZScale(); }
            
            case 4 : { return header.getXOffset(); }
            case 5 : { return header.getYOffset(); }
            case 6 : { return header.getZOffset(); }
            default : return 0;
        }
    }

}
