package gov.priretec.vdatum.transgrid;

import gov.priretec.vdatum.Registry;

import java.io.Serializable;

/** 
*******************************************************************************
BoundingBox achieve the bounding box containing series of latitude/longitude
values, compute the bounding geographic area on the ellipsoid surface bounded by
meridians of constant longitude and parallels of constant latitude. 

<p><b>Notes:</b>
minimum and maximum refer to values in latitude/longitude realm.
</p>

@see Transgrid
*******************************************************************************
*/
 
public final class BoundingBox implements Serializable
{
    private static final long serialVersionUID = 633127471494364964L;

    // Tolerance for testing if a location is within the bounding box,
    // i.e. the difference relative to bounding box is of 5.0e-6 d.
    private static final double BND_TOLERANCE  = 5.0e-6;

    /**
     * the bounding latitude max value, georeferenced latitude. 
     */
    private double maxLatitude;
    /**
     * the bounding latitude min value, georeferenced latitude.
     */
    private double minLatitude;
    /**
     * the bounding longitude max value, georeferenced longitude.
     */
    private double maxLongitude;
    /**
     * the bounding longitude min value, georeferenced longitude.
     */
    private double minLongitude;
    
    /**
     * Constructor that sets the bounds -- min and max latitudes/longitudes
     * to zero (0.0). Client needs to call {@link Transgrid#setBounds(double, double,
     * double, double)} to reset the bounds.
     */
    public BoundingBox()
    {
        // With all four bounds at 0.0 the box is a single point, so contains() is true only within
        // BND_TOLERANCE of (0, 0) until real bounds are set.
        this(0.0, 0.0, 0.0, 0.0);
    }

    /**
     * To set the bounds -- min and max latitudes/longitudes to non-zero.
     * 
     * @param maxLatitude latitude max in degree.
     * @param maxLongitude longitude max in degree.
     * @param minLatitude latitude min in degree.
     * @param minLongitude longitude min in degree.
     */               
    public BoundingBox(double maxLatitude,
                       double maxLongitude,
                       double minLatitude,
                       double minLongitude)
    {
        // Arguments come max before min, latitude before longitude, and are stored unchecked. If a
        // min exceeds its max, contains() is false except within tolerance.
        this.maxLatitude = maxLatitude;
        this.maxLongitude = maxLongitude;
        this.minLatitude = minLatitude;
        this.minLongitude = minLongitude;
    }
    
    /**
     * To get the bounding box maximum latitude value in degree.
     *
     */
    public double getMaxLatitude(){ return maxLatitude; } // end of getMaxLatitude

    /**
     * To get the bounding box maximum longitude value in degree.
     *
     */
    public double getMaxLongitude(){ return maxLongitude; } // end of getMaxLongitude

    /**
     * To get the bounding box minimum latitude value in degree.
     *
     */
    public double getMinLatitude(){ return minLatitude; } // end of getMinLatitude

    /**
     * To get the bounding box minimum longitude value in degree.
     *
     */
    public double getMinLongitude(){ return minLongitude; } // end of getMinLongitude

    /**
     * Check if point specified by input parameter is within tiled region. 
     * if point not within tiled region returns false.
     * 
     * @param xlon the longitude in decimal degree.
     * @param ylat latitude in decimal degree.
     * 
     * @see Transgrid
     */
    public boolean contains(double xlon, double ylat)
    {
        // NODATA coordinates are rejected before any arithmetic, so a sentinel value can never
        // fall inside the box.
        if(Registry.isNODATA(xlon) || Registry.isNODATA(ylat)) {
            return false;
        } // end if
        
        // Signed distance from each edge, in degrees. A non-negative value means the point is on
        // the inner side of that edge.
        double dySouth = (ylat - minLatitude);
        double dyNorth = (maxLatitude - ylat);
        double dxEast = (xlon - minLongitude);
        double dxWest = (maxLongitude - xlon);

        // Each edge may be overshot by up to BND_TOLERANCE. For example, with minLatitude 30.0 and
        // ylat 29.999997, dySouth is -3.0e-6 and the point still counts as inside.
        if( ( (dySouth >= 0.0) || equalsTOL(dySouth)) &&
            ( (dyNorth >= 0.0) || equalsTOL(dyNorth)) &&
            ( (dxEast >= 0.0) || equalsTOL(dxEast)) &&
            ( (dxWest >= 0.0) || equalsTOL(dxWest)) ) {
            return true;
        } // end if
        
        return false;
    } // end of contains

    // private method to determine if the specified value is within tolerance
    // of zero value.
    private boolean equalsTOL(double value)
    {
        // Both ends are inclusive, so a value of exactly ±5.0e-6 passes.
        if(-BND_TOLERANCE <= value && value <= BND_TOLERANCE) {
            return true;
        } // end if
        
        return false;
    } // end of equalsTOL    

    /** 
     * Return the boundings on the surface of the ellipsoid. Output format
     * is <minLon> <minLat> <maxLon> <maxLat>.
     */
    public String toString()
    {
        // Output order is min lon, min lat, max lon, max lat, space separated. This differs from
        // the constructor's max/min, lat/lon argument order.
        StringBuilder dA = new StringBuilder();
        
        dA.append(Registry.angularFormat(getMinLongitude())).append(" ");
        dA.append(Registry.angularFormat(getMinLatitude())).append(" ");
        dA.append(Registry.angularFormat(getMaxLongitude())).append(" ");
        dA.append(Registry.angularFormat(getMaxLatitude()));
        
        return dA.toString();
    } // end of toString
    
} // end of BoundingBox
