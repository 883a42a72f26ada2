package gov.priretec.vdatum.filetransform.lidar;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * GeoKeys of the LASF_Projection records (GeoKeyDirectoryTag 34735, GeoAsciiParamsTag 34737),
 * read into the simple geo string, e.g. "horz:nad83:utm:m:18 vert:navd88:m:height", and written
 * back from a datum, coordinate system, unit and zone. Coordinate systems and datums are given
 * by EPSG codes; a vertical datum without one is named in the VerticalCitationGeoKey.
 */
public class GeoTags {

    private static final String USER_ID = "LASF_Projection";
    private static final int GEOKEY_DIRECTORY = 34735, GEO_ASCII_PARAMS = 34737;
    private static final int GT_MODEL_TYPE = 1024, GT_RASTER_TYPE = 1025, GEOGRAPHIC_TYPE = 2048,
        GEOG_LINEAR_UNITS = 2052, PROJECTED_CS_TYPE = 3072, PROJ_LINEAR_UNITS = 3076,
        VERTICAL_CS_TYPE = 4096, VERTICAL_CITATION = 4097, VERTICAL_UNITS = 4099;
    private static final int MODEL_PROJECTED = 1, MODEL_GEOGRAPHIC = 2, MODEL_GEOCENTRIC = 3;
    private static final int USER_DEFINED = 32767;

    /**
     * Per datum of HORIZONTAL_NAMES: geographic EPSG code, EPSG code of the first UTM zone, first
     * and last UTM zone (a negative zone is south)
     */
    private static final int[][] HORIZONTAL_CODES = {
        { 4269, 26901, 1, 23 }, { 6318, 6330, 1, 19 }, { 6318, 6328, 59, 60 },
        { 4267, 26701, 1, 22 }, { 4326, 32601, 1, 60 }, { 4326, 32701, -1, -60 } };
    private static final String[] HORIZONTAL_NAMES = {
        "NAD83", "NAD83_2011", "NAD83_2011", "NAD27", "WGS84_G1674", "WGS84_G1674" };
    private static final int[] VERTICAL_CODES = { 5703, 5702 };
    private static final String[] VERTICAL_NAMES = { "NAVD88", "NGVD29" };
    private static final int[] UNIT_CODES = { 9001, 9002, 9003 };
    private static final String[] UNIT_NAMES = { "m", "ft", "us_ft" };

    private final Map<Integer, GeoKeyEntry> keys = new TreeMap<Integer, GeoKeyEntry>();
    private String asciiParams = "";

    /**
     * Take the GeoKeys of a LASF_Projection record
     * 
     * @param vlr variable length record of the LASF_Projection user
     */
    public void setTag( LASVLR vlr ) {
        byte[] data = vlr.getData();
        if ( vlr.getRecordID() == GEOKEY_DIRECTORY ) {
            // a header entry {version, revision, minor revision, number of keys}, then the keys
            int numKeys = ByteUtils.getUnsignedShort( data, 6 );
            for ( int k = 1; k <= numKeys; k++ ) {
                byte[] entry = new byte[GeoKeyEntry.SIZE];
                System.arraycopy( data, k * GeoKeyEntry.SIZE, entry, 0, GeoKeyEntry.SIZE );
                GeoKeyEntry key = new GeoKeyEntry( entry );
                this.keys.put( key.getKeyID(), key );
            }
        } else if ( vlr.getRecordID() == GEO_ASCII_PARAMS ) {
            this.asciiParams = new String( data, StandardCharsets.ISO_8859_1 );
        }
    }

    /**
     * @return the GTRasterTypeGeoKey, or an empty entry if there is none
     */
    public GeoKeyEntry getGTRasterTypeGeoKey() {
        GeoKeyEntry key = this.keys.get( GT_RASTER_TYPE );
        return key == null ? new GeoKeyEntry() : key;
    }

    /**
     * @return the simple geo string of the GeoKeys, null if there are none
     * @throws LiDARException if a code is not supported
     */
    public String getGeoreferencingInfo() throws LiDARException {
        if ( this.keys.isEmpty() ) {
            return null;
        }
        int model = value( GT_MODEL_TYPE ), pcs = value( PROJECTED_CS_TYPE ), gcs = value( GEOGRAPHIC_TYPE );
        String horz = null;
        for ( int r = 0; r < HORIZONTAL_CODES.length && horz == null; r++ ) {
            int[] row = HORIZONTAL_CODES[r];
            int numZones = Math.abs( row[3] - row[2] );
            if ( model != MODEL_GEOGRAPHIC && model != MODEL_GEOCENTRIC && pcs >= row[1] && pcs <= row[1] + numZones ) {
                horz = HORIZONTAL_NAMES[r] + ":" + Key.UTM + ":" + unit( PROJ_LINEAR_UNITS ) + ":"
                    + ( row[2] + Integer.signum( row[2] ) * (pcs - row[1]) );
            } else if ( model != MODEL_PROJECTED && gcs == row[0] ) {
                horz = HORIZONTAL_NAMES[r] + ":" + ( model == MODEL_GEOCENTRIC
                    ? Key.XYZ + ":" + unit( GEOG_LINEAR_UNITS ) : Key.GEO + ":" + Unit.DEGREE.getSymbol() );
            }
        }
        if ( horz == null ) {
            throw new LiDARException( "Unsupported GeoKeys [model " + model + ", projected " + pcs + ", geographic " + gcs + "]" );
        }
        String geoString = "horz:" + horz.toLowerCase();
        int vcs = value( VERTICAL_CS_TYPE );
        if ( vcs >= 0 ) {
            String vert = vcs == USER_DEFINED ? citation( VERTICAL_CITATION ) : null;
            for ( int v = 0; v < VERTICAL_CODES.length && vert == null; v++ ) {
                if ( vcs == VERTICAL_CODES[v] ) {
                    vert = VERTICAL_NAMES[v];
                }
            }
            for ( int r = 0; r < HORIZONTAL_CODES.length && vert == null; r++ ) {
                if ( vcs == HORIZONTAL_CODES[r][0] ) {
                    vert = HORIZONTAL_NAMES[r];
                }
            }
            if ( vert == null ) {
                throw new LiDARException( "Unsupported vertical GeoKey [" + vcs + "]" );
            }
            geoString = geoString + " vert:" + vert.toLowerCase() + ":" + unit( VERTICAL_UNITS ) + ":height";
        }
        return geoString;
    }

    /**
     * Set the GeoKeys from the specified georeferencing information
     * 
     * @param HDatum horizontal datum
     * @param CS coordinate system (geo, utm or xyz)
     * @param H_Unit horizontal unit
     * @param zone UTM zone
     * @param VDatum vertical datum, null for none
     * @param V_Unit vertical unit
     * @param isSounding not kept in the GeoKeys
     * @param geoid not kept in the GeoKeys
     * @throws LiDARException if the datum, coordinate system, zone or unit has no GeoKey code
     */
    public void setTag( Datum HDatum, String CS, Unit H_Unit, String zone, Datum VDatum, Unit V_Unit,
            boolean isSounding, String geoid ) throws LiDARException {
        this.keys.clear();
        this.asciiParams = "";
        String hName = name( HDatum );
        boolean isUTM = Key.UTM.toString().equalsIgnoreCase( CS );
        if ( ! isUTM && ! Key.GEO.toString().equalsIgnoreCase( CS ) && ! Key.XYZ.toString().equalsIgnoreCase( CS ) ) {
            throw new LiDARException( "Unsupported coordinate system [" + CS + "]" );
        }
        int z = 0;
        if ( isUTM ) {
            try {
                z = Integer.parseInt( zone.trim() );
            } catch ( RuntimeException e ) {
                throw new LiDARException( "Invalid UTM zone [" + zone + "]" );
            }
        }
        for ( int r = 0; r < HORIZONTAL_CODES.length && this.keys.isEmpty(); r++ ) {
            int[] row = HORIZONTAL_CODES[r];
            if ( ! HORIZONTAL_NAMES[r].equals( hName ) ) {
                continue;
            }
            if ( ! isUTM ) {
                boolean isGeo = Key.GEO.toString().equalsIgnoreCase( CS );
                put( GT_MODEL_TYPE, isGeo ? MODEL_GEOGRAPHIC : MODEL_GEOCENTRIC );
                put( GEOGRAPHIC_TYPE, row[0] );
                if ( ! isGeo ) {
                    put( GEOG_LINEAR_UNITS, unitCode( H_Unit ) );
                }
            } else if ( Integer.signum( z ) == Integer.signum( row[2] )
                    && Math.abs( z ) >= Math.abs( row[2] ) && Math.abs( z ) <= Math.abs( row[3] ) ) {
                put( GT_MODEL_TYPE, MODEL_PROJECTED );
                put( PROJECTED_CS_TYPE, row[1] + Math.abs( z - row[2] ) );
                put( PROJ_LINEAR_UNITS, unitCode( H_Unit ) );
            }
        }
        if ( this.keys.isEmpty() ) {
            throw new LiDARException( "No GeoKeys for [" + hName + " " + CS + " " + zone + "]" );
        }
        if ( VDatum != null ) {
            String vName = name( VDatum );
            int vcs = USER_DEFINED;
            for ( int v = 0; v < VERTICAL_CODES.length; v++ ) {
                if ( VERTICAL_NAMES[v].equals( vName ) ) {
                    vcs = VERTICAL_CODES[v];
                }
            }
            for ( int r = 0; r < HORIZONTAL_CODES.length && vcs == USER_DEFINED; r++ ) {
                if ( HORIZONTAL_NAMES[r].equals( vName ) ) {
                    vcs = HORIZONTAL_CODES[r][0];
                }
            }
            if ( vcs == USER_DEFINED ) {
                GeoKeyEntry key = put( VERTICAL_CITATION, this.asciiParams.length() );
                key.setTIFFTagLocation( GEO_ASCII_PARAMS );
                key.setCount( vName.length() + 1 );
                this.asciiParams = this.asciiParams + vName + "|";
            }
            put( VERTICAL_CS_TYPE, vcs );
            put( VERTICAL_UNITS, unitCode( V_Unit ) );
        }
    }

    /**
     * @return the LASF_Projection records of the GeoKeys set
     */
    public LASVLR[] getLASF_ProjectionTags() {
        if ( this.keys.isEmpty() ) {
            return new LASVLR[0];
        }
        byte[] directory = new byte[(this.keys.size() + 1) * GeoKeyEntry.SIZE];
        ByteUtils.short2LEBytes( 1, directory, 0 );
        ByteUtils.short2LEBytes( 1, directory, 2 );
        ByteUtils.short2LEBytes( this.keys.size(), directory, 6 );
        int k = 1;
        for ( GeoKeyEntry key : this.keys.values() ) {
            System.arraycopy( key.getBytes(), 0, directory, GeoKeyEntry.SIZE * k++, GeoKeyEntry.SIZE );
        }
        LASVLR directoryTag = vlr( GEOKEY_DIRECTORY, "GeoKeyDirectoryTag", directory );
        if ( this.asciiParams.length() == 0 ) {
            return new LASVLR[] { directoryTag };
        }
        return new LASVLR[] { directoryTag,
            vlr( GEO_ASCII_PARAMS, "GeoAsciiParamsTag", ByteUtils.stringToBytesASCII( this.asciiParams ) ) };
    }

    private static LASVLR vlr( int recordID, String description, byte[] data ) {
        byte[] header = new byte[LASVLR.HEADER_SIZE];
        System.arraycopy( ByteUtils.stringToBytesASCII( USER_ID ), 0, header, 2, USER_ID.length() );
        ByteUtils.short2LEBytes( recordID, header, 18 );
        System.arraycopy( ByteUtils.stringToBytesASCII( description ), 0, header, 22, description.length() );
        LASVLR vlr = new LASVLR( header );
        vlr.setData( data );
        return vlr;
    }

    private GeoKeyEntry put( int keyID, int value ) {
        GeoKeyEntry key = new GeoKeyEntry();
        key.setKeyID( keyID );
        key.setCount( 1 );
        key.setValueOffset( value );
        this.keys.put( keyID, key );
        return key;
    }

    /** @return the value of a key stored in the directory itself, -1 if there is none */
    private int value( int keyID ) {
        GeoKeyEntry key = this.keys.get( keyID );
        return key == null || key.getTIFFTagLocation() != 0 ? -1 : key.getValueOffset();
    }

    private String citation( int keyID ) {
        GeoKeyEntry key = this.keys.get( keyID );
        if ( key == null || key.getTIFFTagLocation() != GEO_ASCII_PARAMS
                || key.getValueOffset() + key.getCount() > this.asciiParams.length() ) {
            return null;
        }
        return this.asciiParams.substring( key.getValueOffset(), key.getValueOffset() + key.getCount() ).replace( "|", "" ).trim();
    }

    private String unit( int keyID ) throws LiDARException {
        int code = value( keyID );
        for ( int u = 0; u < UNIT_CODES.length; u++ ) {
            if ( code == UNIT_CODES[u] || (code < 0 && u == 0) ) {
                return UNIT_NAMES[u];
            }
        }
        throw new LiDARException( "Unsupported unit GeoKey [" + code + "]" );
    }

    private static int unitCode( Unit unit ) throws LiDARException {
        for ( int u = 0; u < UNIT_CODES.length; u++ ) {
            if ( unit != null && UNIT_NAMES[u].equalsIgnoreCase( unit.getSymbol() ) ) {
                return UNIT_CODES[u];
            }
        }
        throw new LiDARException( "Unsupported unit [" + unit + "]" );
    }

    /** @return the datum name as in the tables, every WGS84 realization as WGS84_G1674 */
    private static String name( Datum datum ) {
        String name = datum.getName().toUpperCase();
        return name.startsWith( "WGS84" ) ? "WGS84_G1674" : name;
    }
}
