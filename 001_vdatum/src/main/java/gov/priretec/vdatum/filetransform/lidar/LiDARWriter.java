/*
 * Writes a LAS file from a header and variable length records copied from a source. Transformed
 * point records are streamed at the current file pointer, and the header and records are rewritten
 * at offset 0 when the writer is disposed. Calls need a fixed order. setPublicHeaderBlock comes
 * first, because every write method and setGeoreferencingInfo read the header.
 * setVariableLengthRecordsBlock must precede setGeoreferencingInfo, which merges new projection
 * records into the held ones and moves and seeks to the data offset. The write methods follow,
 * then dispose(true). While points are written the writer tracks the X, Y, Z extent and per-return
 * counts, and dispose stores these in the header.
 */
package gov.priretec.vdatum.filetransform.lidar;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;

import java.io.IOException;
import java.io.RandomAccessFile;

public class LiDARWriter implements DataWriter {
    private String dest;
    private RandomAccessFile dstLAS;
    private LASHeader header;
    private LASVLR[] vlrs = new LASVLR[0];
    /**
     * Private copy of the GT raster type key passed to setGTRasterTypeGeoKey.
     */
    private GeoKeyEntry gtRasterTypeGeoKey = new GeoKeyEntry();
    /**
     * When true, points that PointRecord_LAS reports as NODATA are left out of the output, the
     * extent and the counts.
     */
    private boolean excludeNODATA;
    private boolean hasGeoKeys;
    /**
     * Number of values per point in the post_coords arrays: 2 or 3, or 0 after setCoorDimension
     * receives anything else.
     */
    private int dim = 3;
    /**
     * Point counts indexed by return number, sized numReturns + 1 in setPublicHeaderBlock; slot 0
     * collects return numbers that fall outside the array.
     */
    private long[] numPointsByReturn = new long[0];
    private double maxX, minX, maxY, minY, maxZ, minZ;
    /**
     * Controls whether setOutputDimPrecision may change scales and offsets. setGeoreferencingInfo
     * makes it true when the target or the source coordinate system is geodetic.
     */
    private boolean isGeodeticCoors = true;
    
    public LiDARWriter( String file ) throws IOException {
        this.dest = Registry.makeOSIString( file );
        this.dstLAS = new RandomAccessFile( this.dest, "rw" );
        // Maximums start at the most negative double and minimums at the largest one, so the first
        // written point sets both bounds.
        this.maxX = -1 * Double.MAX_VALUE ; this.minX = Double.MAX_VALUE;
        this.maxY = -1 * Double.MAX_VALUE ; this.minY = Double.MAX_VALUE;
        this.maxZ = -1 * Double.MAX_VALUE ; this.minZ =  Double.MAX_VALUE;
        for ( int i=0; i<this.numPointsByReturn.length; i++ ) {
            this.numPointsByReturn[i] = 0;
        }
        this.hasGeoKeys = false;
        // NODATA points are kept until excludeNODATA(true) is called.
        this.excludeNODATA = false;
    }
    
    /**
     * @return The format descriptor
     */
    public DataFormat getFormat() { 
        return new LiDAR( null );
    }

    /**
     * Returns the destination of this writer 
     * 
     * @return unique identifier representing the destination (e.g., file path, IP:port, etc.)
     */
    public String getDestination() {
        return this.dest;
    }

    /**
     * specify whether or not the point data with NODATA value should be excluded 
     * from the final output file
     * 
     * @param exclude <code>true</code> to exclude  and <code>false</code> otherwise
     */
    public void excludeNODATA( boolean exclude ) {
        this.excludeNODATA = exclude;
    }

    /**
     * Writes the data record to the destination 
     *
     * @param dataRecords point data records
     * @param post_coords shifted point data records
     * @param n   number of data records
     * @throws IOException if an I/O error occurs
     */
    public void write( PointRecord[] dataRecords, double[] post_coords, int[] status, int n ) throws IOException {
        PointRecord_LAS las_Pt;
        for ( int p=0; p<n; p++ ) {
        	// Each output point starts as a copy of the source record's bytes, so attributes other
        	// than X, Y and Z carry over. It gets the header's current scale and offset before its
        	// coordinates are set.
        	las_Pt = new PointRecord_LAS( dataRecords[p].getBytes() );
            las_Pt.setScaleAndOffset( this.header.getXScale(), this.header.getYScale(),this.header.getZScale(),
            		this.header.getXOffset(), this.header.getYOffset(),this.header.getZOffset() );
            
        	// post_coords holds dim values per point, so with dim 3 point 2 reads indices 6, 7 and
        	// 8. With dim 2 the record's Z stays as copied.
        	las_Pt.setX( post_coords[p*dim]);
        	las_Pt.setY( post_coords[p*dim+1]);
        	if (dim == 3) {
        		las_Pt.setZ( post_coords[p*dim+2]);
        	}
        	// The NODATA test runs after the new coordinates are set. A skipped point changes
        	// neither the extent nor the return counts.
        	if ( las_Pt.isNODATA() && this.excludeNODATA ) {
                continue;
            }
            
            if ( las_Pt.getX() > this.maxX ) { this.maxX = las_Pt.getX(); }
            if ( las_Pt.getY() > this.maxY ) { this.maxY = las_Pt.getY(); }
            if ( las_Pt.getX() < this.minX ) { this.minX = las_Pt.getX(); }
            if ( las_Pt.getY() < this.minY ) { this.minY = las_Pt.getY(); }
            if ( dim == 3 ) {
                if ( las_Pt.getZ() > this.maxZ ) { this.maxZ = las_Pt.getZ(); }
                if ( las_Pt.getZ() < this.minZ ) { this.minZ = las_Pt.getZ(); }
            }
            
            // With numReturns 5 the array has 6 slots: return number 3 is counted in slot 3, while
            // return number 7 falls outside and is counted in slot 0.
            int returnNumber = las_Pt.getReturnNumber();
            if ( returnNumber >= this.numPointsByReturn.length ) {
                this.numPointsByReturn[0] = this.numPointsByReturn[0] + 1; // use first the bucket for unknown return number
            } else {
                this.numPointsByReturn[returnNumber] = this.numPointsByReturn[returnNumber] + 1; 
            }
            // Points are appended at the current file pointer, which setPublicHeaderBlock or
            // setGeoreferencingInfo placed at the point data offset.
            this.dstLAS.write( las_Pt.getBytes() );
        }
    }
    


    /**
     * Set the number of dimension for point data
     * 
     * @param dim 2 (X, Y) or 3 (X, Y, Z)
     */
    public void setCoorDimension( int dim ) {
        // Any value other than 2 or 3 becomes 0.
        this.dim = (dim == 2) || (dim == 3) ? dim : 0;
    }

    /**
     * Close the destination 
     */
    public void dispose( boolean applyChanges ) throws IOException {
        // With applyChanges, the header is completed and written with the VLRs over the start of
        // the file, ahead of the points already written at the data offset. The stream is then
        // closed and set to null, so a second call does nothing.
        if ( this.dstLAS != null ) {
            if ( applyChanges ) {
                this.header.setSystemIDentifier( "vdatum.priretec.gov" );
                this.header.setGeneratingSoftware( "vdatum " + Registry.getVersion() );
                // Slot 0 holds out-of-range return numbers, so only slots 1 onward go to the
                // header: counts {2, 10, 4, 1} become {10, 4, 1}.
                long[] newNumPointsByReturn = new long[this.numPointsByReturn.length - 1];
                System.arraycopy( this.numPointsByReturn, 1, newNumPointsByReturn, 0, newNumPointsByReturn.length );
                this.header.setNumPointsByReturn( newNumPointsByReturn );
                // The total does include slot 0, so it equals every point written: 17 in the
                // example above.
                long totalValidPoints = 0;
                for ( int i=0; i<this.numPointsByReturn.length; i++ ) {
                    totalValidPoints = totalValidPoints + this.numPointsByReturn[i];
                }
                this.header.setNumPointsRecord( totalValidPoints );
                if ( this.numPointsByReturn[0] > 0 ) { 
                }
                // write updated bounding box before closing the file 
                this.header.setMaxX( this.maxX ); this.header.setMinX( this.minX );
                this.header.setMaxY( this.maxY ); this.header.setMinY( this.minY );
                // Z bounds are written only when dim is 3; with dim 2 the header keeps the Z range
                // it was given.
                if ( this.dim == 3 ) {
                    this.header.setMaxZ( this.maxZ ); this.header.setMinZ( this.minZ );
                }
                // The header is written at offset 0 and the VLRs follow directly, filling the
                // space that the data offset reserves for them.
                this.dstLAS.seek( 0 );
                this.dstLAS.write( this.header.getBytes() );
                for ( int k=0; k<this.vlrs.length; k++ ) {                    
                    this.dstLAS.write( this.vlrs[k].getBytes() );
                }
            }
            this.dstLAS.close(); this.dstLAS = null;
        }
    }
    
    /**
     * Set the georeferencing information from the specified source and target geo strings 
     * 
     * @param scale_geoString source and target geo strings separated by spaces, ending with the region
     * @param hasGeoKeys <code>true</code> to apply the default scale and offset values
     * @throws VDatumTransformException if the file pointer cannot be moved to the point data
     */
    public void setGeoreferencingInfo( String scale_geoString, boolean hasGeoKeys ) throws VDatumTransformException {
        // Expects four space-separated tokens, source pair then target pair, followed by the
        // region after the last colon. For example, "s1 s2 t1 t2 region:4" gives region 4, source
        // "s1 s2 region:4" and target "t1 t2 region:4". A null or blank argument changes nothing.
        if (scale_geoString != null && scale_geoString.trim().length() > 0) {
        	// The text after the last colon must parse as an integer, otherwise Integer.valueOf
        	// throws NumberFormatException. Without a colon the whole string is parsed.
        	int region = Integer.valueOf( scale_geoString.substring(scale_geoString.lastIndexOf(':') + 1).trim());
        	String [] geoStrings = scale_geoString.split( " " );
        	// Fewer than four tokens return without touching the header, the records or the file
        	// pointer.
        	if ( geoStrings.length < 4 ) {
        		return;
        	}
        	String srcGeoString = geoStrings[0] + " " + geoStrings[1] + " region:" + region;
        	String geoString = geoStrings[2] + " " + geoStrings[3] + " region:" + region;
        	
            // Only the target geo string drives the new projection records, scales and offsets;
            // the source string is consulted later only to detect geodetic input.
            SimpleGeoStringNADCON5 sgs = new SimpleGeoStringNADCON5( false, geoString );
            
                Datum HDatum = sgs.getHorizontalDatum();
                Datum VDatum = sgs.getVerticalDatum();
                String CS = sgs.getCoordinateSystem();
                Unit H_Unit = sgs.getHorizontalUnit();
                Unit V_Unit = sgs.getVerticalUnit();
                String zone = sgs.getZone(); 
                String geoid = sgs.getGEOIDModel();
                boolean isSounding = sgs.isSounding();
                
                GeoTags lasf = new GeoTags();
                try {
                    // A 2-D target gets horizontal tags only. A 3-D target also gets the vertical
                    // datum, its unit, the sounding flag and the geoid model. Any other dimension
                    // adds no tags.
                    if ( sgs.getDimension() == 2 ) {
                        lasf.setTag( HDatum, CS, H_Unit, zone, null, null, true, null );
                    } else if ( sgs.getDimension() == 3 ) {
                        lasf.setTag( HDatum, CS, H_Unit, zone, VDatum, V_Unit, isSounding, geoid );
                    }
                } catch ( LiDARException e ) {
                    // A LiDARException from GeoTags is rethrown as IllegalArgumentException naming
                    // the target string.
                    throw new IllegalArgumentException( "Invalid georeferencing info [" + geoString + "]" );
                }
                // New projection records go first, followed by clones of each held record whose
                // user ID is not LASF_Projection, so old projection records are replaced; e.g. 2
                // new plus 3 kept give 5 records. If GeoTags produced none, the held records stay
                // unchanged.
                LASVLR[] retrieved = lasf.getLASF_ProjectionTags();
                if ( retrieved.length > 0 ) {
                    int numQueries = 0;
                    for( int v=0; v<this.vlrs.length; v++ ) { 
                        if ( ! this.vlrs[v].getUserID().trim().equalsIgnoreCase( "LASF_Projection" ) ) {
                            numQueries++;
                        }
                    }
                    LASVLR[] queries = new LASVLR[numQueries];
                    for( int v=0, q=0; v<this.vlrs.length; v++ ) { 
                        if ( ! this.vlrs[v].getUserID().trim().equalsIgnoreCase( "LASF_Projection" ) ) {
                            queries[q++] = this.vlrs[v].clone();
                        }
                    }
                    this.vlrs = new LASVLR[ retrieved.length + queries.length ];
                    
                    System.arraycopy( retrieved, 0, this.vlrs, 0, retrieved.length );
                    System.arraycopy( queries, 0, this.vlrs, retrieved.length, queries.length );
                }
                // The data offset is the header size plus the length of every VLR, so points start
                // right after the records. Version 1.0 leaves two more bytes, e.g. 227 + 300 + 2 =
                // 529.
                this.header.setNumVarLengthRecord( this.vlrs.length );
                long totalVLRLength = 0;
                for( int v=0; v<this.vlrs.length; v++ ) { 
                	totalVLRLength = totalVLRLength + this.vlrs[v].length();
                }
                if (this.header.getVersionMajor()==1 && this.header.getVersionMinor()==0 ) {
                	this.header.setOffsetData(this.header.getHeaderSize() + totalVLRLength + 2);
                } else {
                	this.header.setOffsetData(this.header.getHeaderSize() + totalVLRLength );
                }
                try {
                	this.dstLAS.seek( this.header.getOffsetData() ); // move the file pointer to the new address where the point records are written 
                } catch ( IOException e ) {
                    throw new VDatumTransformException( "Unable to create the target LiDAR file [seek(" + this.header.getOffsetData() + ")]" );
                }
                // With hasGeoKeys, default scales replace the header's. X and Y get 1e-7 for a
                // geodetic target and 0.01 otherwise. Z gets 0.01 for an XYZ target and 0.001
                // otherwise. All offsets become 0.
                if ( hasGeoKeys ) {
            		if (  CS != null && CS.equalsIgnoreCase( Key.GEO.toString() )) {
            			this.header.setXScale( 0.0000001 );  this.header.setXOffset(.0 );
            			this.header.setYScale( 0.0000001 ); this.header.setYOffset( .0 );
            		} else {
            			this.header.setXScale( 0.01 ); this.header.setXOffset( .0 );
            			this.header.setYScale( 0.01 ); this.header.setYOffset( .0 );	
            		}
            		if ( dim == 3 ) {
            			if ( CS != null && CS.equalsIgnoreCase( Key.XYZ.toString() )) {
            				this.header.setZScale( 0.01 ); this.header.setZOffset( .0 );
            			
            			} else {
            				this.header.setZScale( 0.001 ); this.header.setZOffset( .0 );
            			}
            		}
            	}
                this.hasGeoKeys=true;
                // isGeodeticCoors ends false only when the target system is known and not geodetic
                // and the source system is not geodetic either; a null target system counts as
                // geodetic.
                if (  CS != null && !CS.equalsIgnoreCase( Key.GEO.toString() )) {
                	this.isGeodeticCoors=false;
                }  else {
                	this.isGeodeticCoors = true;
                }
                // the source coordinates may still be geodetic
                if (!this.isGeodeticCoors ) {
                	SimpleGeoStringNADCON5 s1_sgs = new SimpleGeoStringNADCON5( true, srcGeoString );
                	String s1_CS = s1_sgs.getCoordinateSystem();
                	if  (s1_CS != null && s1_CS.equalsIgnoreCase( Key.GEO.toString() )) {
                	this.isGeodeticCoors=true;
                	}
                }
                return;
            }
    }
    

    /**
     * Set the georeferencing information and apply the default scale and offset values 
     * 
     * @param srsSrc source and target geo strings separated by spaces, ending with the region
     * @throws VDatumTransformException if the file pointer cannot be moved to the point data
     */
    public void setGeoreferencingInfo( String srsSrc ) throws VDatumTransformException {    
    	// The one-argument form always applies the default scales and offsets.
    	this.setGeoreferencingInfo( srsSrc, true );
    }
    
    /**
     * @return <code>true</code> if georeferencing information was set for the destination
     */
    public boolean hasGeoreferencingInfo() {
        return this.hasGeoKeys;
    }

    /**
     * Set the LAS header block to specified one
     * 
     * @param header LAS header block
     */
    public void setPublicHeaderBlock( LASHeader header ) {
        // Keeps a clone, so the caller's later changes do not reach this writer's header. The
        // return counters are reset with one slot more than the header's return count.
        this.header = header.clone();
        this.numPointsByReturn = new long[this.header.getNumReturns() + 1];
        for ( int i=0; i<this.numPointsByReturn.length; i++ ) {
            this.numPointsByReturn[i] = 0;
        }
        try {
        	// Points written next start at the header's data offset; a failed seek is only
        	// printed, and the pointer stays where it was.
        	this.dstLAS.seek( this.header.getOffsetData() ); // move the file pointer to the new address where the point records are written 
        } catch ( IOException e ) {
        	System.out.println( "Unable to seek this address to write point [" + this.header.getOffsetData() + "] ");
        }
    }

 
    /**
     * Set the variable length records block to specified one
     * 
     * @param vlrs LAS variable length records block
     */
    public void setVariableLengthRecordsBlock( LASVLR[] vlrs ) {
        // Copies the array references only; the LASVLR objects themselves are shared with the
        // caller.
        this.vlrs = new LASVLR[vlrs.length];
        System.arraycopy( vlrs, 0, this.vlrs, 0, this.vlrs.length );
        
        // flag set when any LASF_Projection record is present
        this.hasGeoKeys = false;
        for ( int v=0; v<this.vlrs.length; v++ ) {
            if ( this.vlrs[v].getUserID().trim().equalsIgnoreCase( "LASF_Projection" ) ) {
                this.hasGeoKeys = true; break;
            }
        }
    }
    
    /** 
     * Set the tags specified by the TIFF specification
     */
    public void setGTRasterTypeGeoKey( GeoKeyEntry gtRasterTypeGeoKey ) {
        // Copies the four fields into this writer's own entry rather than keeping the caller's
        // object.
        this.gtRasterTypeGeoKey.setKeyID( gtRasterTypeGeoKey.getKeyID() );
        this.gtRasterTypeGeoKey.setTIFFTagLocation(  gtRasterTypeGeoKey.getTIFFTagLocation() );
        this.gtRasterTypeGeoKey.setCount(  gtRasterTypeGeoKey.getCount() );
        this.gtRasterTypeGeoKey.setValueOffset(  gtRasterTypeGeoKey.getValueOffset() );
    }

    /**
     * Write the data record 
     * 
     * @param dataRecords data records to write as is
     * @throws IOException if an I/O error occurs
     */
    public void write( PointRecord[] dataRecords ) throws IOException {
        PointRecord_LAS las_Pt;
        // A null or empty array writes nothing.
        if ( dataRecords == null || dataRecords.length <= 0 ) {
            return;
        }
        for ( int i=0; i<dataRecords.length; i++ ) {
        	// Records are written byte for byte unchanged. The return number is read through a
        	// cast, so each element must be a PointRecord_LAS or a ClassCastException is thrown.
        	int returnNumber =  ((PointRecord_LAS)dataRecords[i]).getReturnNumber();
        	las_Pt = new PointRecord_LAS( dataRecords[i].getBytes() );
            if (  returnNumber >= this.numPointsByReturn.length ) {
                this.numPointsByReturn[0] = this.numPointsByReturn[0] + 1; // use first the bucket for unknown return number
            } else {
                this.numPointsByReturn[returnNumber] = this.numPointsByReturn[returnNumber] + 1; 
            }
            this.dstLAS.write( las_Pt.getBytes() );
            // calculate extent for LAS public header block 
            if ( dataRecords[i].getX() > this.maxX ) { this.maxX = dataRecords[i].getX(); }
            if ( dataRecords[i].getY() > this.maxY ) { this.maxY = dataRecords[i].getY(); }
            // Here the Z bounds are updated whatever dim is.
            if ( dataRecords[i].getZ() > this.maxZ ) { this.maxZ = dataRecords[i].getZ(); }
            if ( dataRecords[i].getX() < this.minX ) { this.minX = dataRecords[i].getX(); }
            if ( dataRecords[i].getY() < this.minY ) { this.minY = dataRecords[i].getY(); }
            if ( dataRecords[i].getZ() < this.minZ ) { this.minZ = dataRecords[i].getZ(); }
        }
    }
    
        
	@Override
	public void write(PointRecord[] dataRecords, double[] post_coords,
			PointDescription[] descriptions, int numPoints) throws IOException {
	}
    
    
	@Override
	public void writeWithUnit(PointRecord[] dataRecords, double[] post_coords,
			PointDescription[] descriptions, int numPoints, double []unit) throws IOException {
		PointRecord_LAS las_Pt;
        for ( int p=0; p<numPoints; p++ ) {
        	// Works like the status-array write, except the header offsets are first multiplied by
        	// unit factors: unit[0] for X and Y, unit[1] for Z. For example, an X offset of 1000
        	// with unit[0] = 0.3048 hands 304.8 to the point.
        	las_Pt = new PointRecord_LAS( dataRecords[p].getBytes() );
        	las_Pt.setScaleAndOffset( this.header.getXScale(), this.header.getYScale(),this.header.getZScale(),
            		unit[0]*this.header.getXOffset(), unit[0]*this.header.getYOffset(), unit[1]*this.header.getZOffset() );
        	
        	las_Pt.setX(post_coords[p*dim]);
        	las_Pt.setY(post_coords[p*dim+1]);
        	if (dim == 3) {
        		las_Pt.setZ(post_coords[p*dim+2]);
        	}
                      
        	// A NODATA point with exclusion on is left out of the extent, the counts and the file;
        	// only its local copy was changed.
        	boolean skip = false;
        	if ( las_Pt.isNODATA() && this.excludeNODATA ) {
                skip = true;
            } 
        	
            if ( !skip ) { 
            	if ( las_Pt.getX() > this.maxX ) { this.maxX = las_Pt.getX(); }
            	if ( las_Pt.getY() > this.maxY ) { this.maxY = las_Pt.getY(); }
            	if ( las_Pt.getX() < this.minX ) { this.minX = las_Pt.getX(); }
            	if ( las_Pt.getY() < this.minY ) { this.minY = las_Pt.getY(); }
            
            	if ( dim == 3 ) {
                    if ( las_Pt.getZ() > this.maxZ ) { this.maxZ = las_Pt.getZ(); }
                    if ( las_Pt.getZ() < this.minZ ) { this.minZ = las_Pt.getZ(); }
            	}
            }
            
            if ( !skip ) {
	            int returnNumber = las_Pt.getReturnNumber();
	            if ( returnNumber >= this.numPointsByReturn.length ) {
	                this.numPointsByReturn[0] = this.numPointsByReturn[0] + 1; // use first the bucket for unknown return number
	            } else {
	                this.numPointsByReturn[returnNumber] = this.numPointsByReturn[returnNumber] + 1; 
	            }
	            this.dstLAS.write( las_Pt.getBytes() );
            }
        }		
	}
    
    public Long write2( PointRecord[] data, double[] post_coords, PointDescription[] descriptions, int n ) throws IOException {
    	return 0L;
    }
    
    @Override
    public void writeGTX2IMG(double[] gtxCoos, int srs, int succeed_tot_count, int gtx_overflow_tot_count, 
    		double gtxHeaderLatNW, double gtxHeaderLonNW,double gtxHeaderCol, double gtxGridSpacingDE) throws IOException {
    }

	@Override
	public void setOutputDimPrecision(int dim, double precision) {
		// Changes apply only to non-geodetic data; otherwise the header keeps the scales set by
		// setGeoreferencingInfo. Codes 1 to 3 set the scales, 4 to 6 the offsets, and other codes
		// are ignored.
		if ( ! this.isGeodeticCoors ) {
			switch ( dim ) {
	            case 1 : { this.header.setXScale( precision); break; }
	            case 2 : { this.header.setYScale( precision); break; }
	            case 3 : { this.header.setZScale( precision); break; }
	            case 4 : { this.header.setXOffset( precision); break; }
	            case 5 : { this.header.setYOffset( precision); break; }
	            case 6 : { this.header.setZOffset( precision); break; }
	            default : break;
				}
		}
	}
	
	// currently unused
	
	private void calculateOffsets( double[] coords, int numCoors ) { 
    	// calculate the offset values	
		if ( coords == null || (coords.length != this.dim * numCoors) ) {
			// Does nothing unless coords holds exactly dim values per point.
			return;
		}
		double avgX = 0.0;
	    double avgY = 0.0;
	    double avgZ = 0.0;
	    
	    // Below 20 points, the offset is the midpoint of the first and last points; a single point
	    // uses its own values.
	    if ( numCoors < 20 ) {
	    	avgX = coords[0];
	    	avgY = coords[1];
	    	avgZ = coords[2];
	    	
	    	if ( numCoors > 1 ) {
	    		avgX = (avgX + coords[(numCoors-1)*this.dim + 0])/2.0;
	 			avgY = (avgY + coords[(numCoors-1)*this.dim + 1])/2.0;
	 			if ( this.dim == 3 ) {
	 				avgZ = (avgZ + coords[(numCoors-1)*this.dim + 2])/2.0;
	 			}
	    	}
	    	this.header.setXOffset( avgX );
	        this.header.setYOffset( avgY );
	        if ( this.dim == 3 ) {
	        	this.header.setZOffset( avgZ );
	        }
	        
	    } else { 
		    // to get an average we pick 10 feature in a proportional way among the numCoors
	    	int div = numCoors/10; 
		    // From 20 points on, ten points spaced div = numCoors / 10 apart are averaged: with 25
		    // points div is 2, so points 2, 4, ..., 20 are used.
		    avgX = coords[div*this.dim + 0];
	    	avgY = coords[div*this.dim + 1];
	    	if ( this.dim == 3 ) {
	    		avgZ = coords[div*this.dim + 2];
	    	}
		    // will take the average among 10 
		    for ( int i = 2; i <= 10; i++ ) {
		    	int k = i*div;
		    	avgX = avgX + coords[k*this.dim + 0];
		    	avgY = avgY + coords[k*this.dim + 1];
		    	if ( this.dim == 3 ) {
		    		avgZ = avgZ + coords[k*this.dim + 2];
		    	}
		    }
		    
		    // The sums are divided by 10 because exactly ten sampled points, at multiples 1 to 10
		    // of div, were added.
		    avgX = avgX/10.0;
		    avgY = avgY/10.0;
		    if ( this.dim == 3 ) {
		    	avgZ = avgZ/10.0;
		    }
		    
	        this.header.setXOffset( avgX );
	        this.header.setYOffset( avgY );
	        if ( this.dim == 3 ) {
	        	this.header.setZOffset( avgZ );
	        }
	    }
	}

}
