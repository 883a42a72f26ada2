package gov.priretec.vdatum.filetransform.lidar;

import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.SupportedFileFormat;

import java.io.IOException;

/**
 * Format entry for LAS files. getReader must run before getWriter: the writer is handed the
 * public header block, the variable length records and the GT raster type key of the last source
 * read, and its georeferencing info then replaces the LASF_Projection records.
 */
public class LiDAR implements DataFormat {

    private LASHeader header;
    private LASVLR[] vlrs;
    private GeoKeyEntry gtRasterTypeGeoKey;

    /**
     * @param spec the format options after "las:", may be null; none are used
     */
    public LiDAR( String spec ) {
    }

    @Override
    public String getName() {
        return SupportedFileFormat.LAS.toString();
    }

    @Override
    public String getDescription() {
        return SupportedFileFormat.LAS.getDescription();
    }

    @Override
    public DataReader getReader( String source ) throws IOException {
        try {
            LiDARReader reader = new LiDARReader( source );
            this.header = reader.getPublicHeaderBlock();
            this.vlrs = reader.getVariableLengthRecordsBlock();
            this.gtRasterTypeGeoKey = reader.getGTRasterTypeGeoKey();
            return reader;
        } catch ( Exception e ) {
            throw new IOException( "[LiDAR] Unable to initiate a reader for [" + source + "]: " + e.getMessage() );
        }
    }

    @Override
    public DataWriter getWriter( String destination ) throws IOException {
        try {
            LiDARWriter writer = new LiDARWriter( destination );
            writer.setPublicHeaderBlock( this.header );
            writer.setVariableLengthRecordsBlock( this.vlrs );
            writer.setGTRasterTypeGeoKey( this.gtRasterTypeGeoKey );
            return writer;
        } catch ( Exception e ) {
            throw new IOException( "Unable to initiate a writer for [" + destination + "]: " + e.getMessage() );
        }
    }

    @Override
    public DataWriter getWriterGTX2IMG( int imgMeshWidth, int imgMeshHeight, double scaleX, double scaleY,
            double offsetX, double offsetY, String outputFile ) throws IOException {
        return new LiDARWriter( outputFile );
    }

    @Override
    public DataFormat createDataFormat( String dataFormatSpec ) {
        return new LiDAR( dataFormatSpec );
    }

    @Override
    public boolean autoSourceGeo() {
        return true;
    }
}
