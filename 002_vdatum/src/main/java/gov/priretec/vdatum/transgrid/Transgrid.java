package gov.priretec.vdatum.transgrid;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.tidalarea.TidalPolygon;

import java.io.File;

/** 
*******************************************************************************
Transgrid Tiled separation. 
*******************************************************************************
*/
 
public final class Transgrid
{
	/**
	 * file path name where ths transgrid is read from. Can be of any supported
	 * file type.
	 *
	 */
    private String abspath;
    
    /**
     * user defined name or ID.
     * 
     */
    private String description;    
    
    /**
     * bounding box.
     */
    private BoundingBox bound;

    /**
     * count of tidal polygons in the transgrid.
     * 
     */
    private int numPolygons;

    /**
     * array of tidal polygons. If there are no tidal polygons, this
     * array has a length of 0.
     * 
     */
    private TidalPolygon[] polygons;

    //Default -- -1
    private int tssVersion = -1;
    /**
     * -1 means the version has not been set.
     */
    private int tidalVersion = -1;

    /**
     * Constructor requires the grid file name that is to be read. The grid file
     * may be in any file format supported by VDatum.
     *  
     * @param filename the name of the file from which the transgrid is read.
     */ 
    public Transgrid(String filename)
    {
        // The path is stored after Registry.makeOSIString. The description defaults to this stored
        // form.
        abspath = Registry.makeOSIString(filename);
     
        // the file path string is used as description by default.
        description = abspath;
        
        // The zero box stays in place until setBounds() replaces it.
        bound = new BoundingBox();

        numPolygons = 0;

        // An empty array rather than null, so the loops and getPolygons() need no null check.
        polygons = new TidalPolygon [0];
    } // end co
    
    /**
     * Test if the grid file exists.
     * 
     */
    public boolean exists()
    {
        File inputFile = new File(abspath); 
        if(inputFile.exists() && inputFile.canRead()) {
            return true;
        } //end if      
        
        return false;      
    } // end of exists  
    
    /**
     * Get the path name of this grid.
     * 
     */
    public String getSource(){ return abspath; } // end of getSource
    
    /*
     * Append the file name to the path of this grid.
     * 
     */
	public void setSource(String filename) 
	{
		String fileSeparator = System.getProperty("file.separator");
        // Each call appends again, so calling this twice nests two names under the path.
        abspath = abspath + fileSeparator + filename;
	} // end of setSource    
       
    /**
     * Get the user defined name or ID for the current grid.
     * 
     */
    public String getDescription(){ return description; } // end of getDescription
    
    /**
     * Get the bounding box.
     * 
     */
    public BoundingBox getBounds(){ return bound; } // end of getBounds
        
    /**
     * Get the number of tidal sub-polygons.
     * 
     */
    public int countPolygons(){ return numPolygons; } // end of countPolygons

    /**
     * Return the tidal sub-polygons.
     * 
     */
    public TidalPolygon[] getPolygons()
    {
        // Requires numPolygons <= polygons.length. A larger count from setPolygonCount() makes
        // arraycopy throw IndexOutOfBoundsException.
        TidalPolygon[] tpp = new TidalPolygon [numPolygons];
        
        System.arraycopy(polygons, 0, tpp, 0, numPolygons);
        
        return tpp;
    } // end of getPolygons       
    
    /**
     * Set the user defined description of this transgrid.
     * 
     * @param str the string to be set.
     */
    public void setDescription(String str){ description = str; } // end of setDescription

    /**
     * Set the boundings -- min and max latitudes/longitudes.
     * 
     * @param maxLat the maximum latitude in degree.
     * @param maxLon the maximum longitude in degree.
     * @param minLat the minimum latitude in degree.
     * @param minLon the minimum longitude in degree.
     * 
     * @see BoundingBox
     */
    public void setBounds(double maxLat, double maxLon, double minLat, double minLon)
    {
        bound = new BoundingBox(maxLat, maxLon, minLat, minLon);
    } // end of setBounds
            
    /**
     * Set number of polygons in grid.
     * 
     */    
    public void setPolygonCount(int num){ numPolygons = num; } // end of setPolygonCount
    
    /**
     * Set the tidal sub-polygons that are contained in this grid.
     * 
     * @param input the array of polygons.
     */    
    public void setPolygons(TidalPolygon[] input)
    {
        // The count is reset to the input length. Only the array is copied; the polygon objects
        // are shared with the caller.
        numPolygons = input.length;
        
        polygons = new TidalPolygon [numPolygons];
        
        System.arraycopy(input, 0, polygons, 0, numPolygons);
    } // end of setPolygons

    /**
     * The contains method takes a series of latitude/longitude coordinates in
     * the coords array, and for each coordinate determines the tidal zone
     * polygon/area (if any) that the coordinate falls within. The result is
     * written into an int array. The tidal zone or area is represented as an
     * integer value as specified for VAREA-INF files. (In particular, the
     * area-inf Z values of 1, 2, and 3 are represented as the integers 1, 2,
     * and 3.) If a point falls outside the boundings, this is
     * represented as an integer value of -2. If a point falls within the
     * boundings but outside all tidal zones, this is represented as -1.
     * 
     *@return the array of integer values indicating the tidal zone attributes.
     *        The following table will have explained the values: <br>
     *    <ul>
     *        <li>  1 -- Zone 1</li>
     *        <li>  2 -- Zone 2</li>
     *        <li>  3 -- Zone 3</li>
     *        <li>  4 -- Zone 1A</li>
     *        <li>  5 -- Zone 2A</li>
     *        <li>  6 -- Zone 3A</li>
     *        <li> -1 -- point within recommended grid boundings, but is outside all tidal polygons</li>
     *        <li> -2 -- outside recommended grid boundings</li>
     *    </ul>
     * </p>
     * 
     * @see BoundingBox
     */
    
    public int[] contains(double coords[], int[] point, int numCoords, int numDim)
    		throws TransgridException
    {
        double ylat;
        double xlon;
        
        // coords holds numCoords points at stride numDim: longitude at i*numDim, latitude at
        // i*numDim+1. So numDim must be at least 2, and point needs numCoords entries.
        int[] value = new int [numCoords];
        
        for(int i = 0; i < numCoords; i++)  {
            // only points that are indeterminate (-3), 0 or 1 are re-evaluated
            if(point[i] == -3 ||
               point[i] == 0 ||
               point[i] == 1) {
                ; // do nothing
            } else {
                value[i] = point[i];
                continue;
            } // end if
        
            ylat = coords[i * numDim + 1];
            xlon = coords[i * numDim];

            // -2 means outside the box, and 0 means inside a grid with no polygons. -3 marks a
            // point still awaiting the polygon pass.
            if(!bound.contains(xlon, ylat)) {
                value[i] = -2;
            } else if(numPolygons == 0) {
                value[i] = 0;
            } else {
                value[i] = -3;
            } // end if
            
        } // end of for
 
        int i;
        boolean[] contained = null;
        
        //There are no tidal polygons.
        if(numPolygons == 0) return value;

        for(i = 0; i < numPolygons; i++) {
            // Each polygon receives the current codes and returns one flag per coordinate.
            contained = polygons[i].contains(coords, numDim, value, numCoords);                
            
            for(int j = 0; j < numCoords; j++) {
                // Points marked -2 never change. Any other point keeps the highest polygon type
                // that contains it, so overlapping polygons resolve to the largest type. A
                // carried-over code can also be raised this way.
                if(value[j] == -2) continue;
                
                if(contained[j]) {
                    if(polygons[i].getPolygonType() > value[j]) {
                        value[j] = polygons[i].getPolygonType();                      
                    } // end if
                } // end if
            } // end of for j
        } // end of for i

        //Points within but not in any polygons are set to -1
        for(i = 0; i < numCoords; i++) {
            // A -3 left over after every polygon means inside the box but in no polygon.
            if(value[i] == -3)
                value[i] = -1;
        } // end of for

        return value;
    } // end of contains
    
    /**
     * Return the name of the transgrid. 
     */
    public String getName(){ return (new File(abspath)).getName(); } // end of getName

    
    /**
     * Format the transgrid information.
     * Fields are in the following order
     * <ul>  
     * <li> name </li>
     * <li> description </li>
     * <li> max_lat </li>
     * <li> max_lon </li>
     * <li> min_lat </li>
     * <li> min_lon </li>
     * <li> count of sub-polygons </li>
     * <li> each sub-polygon </li>
     * </ul> 
     * 
     * @see #countPolygons() 
     * @see #getBounds()
     * @see #getDescription()
     */     
    public String toTIDALGTSString()
    {
        StringBuilder dA = new StringBuilder();        

        // This local shadows the field but refers to the same object.
        BoundingBox bound = getBounds();

        // Fields are joined with ';'. A name or description containing ';' makes the field count
        // ambiguous.
        dA.append(getName()).append(";");
        dA.append(getDescription()).append(";");
        dA.append(Registry.angularFormat(bound.getMaxLatitude())).append(";");
        dA.append(Registry.angularFormat(bound.getMaxLongitude())).append(";");
        dA.append(Registry.angularFormat(bound.getMinLatitude())).append(";");
        dA.append(Registry.angularFormat(bound.getMinLongitude())).append(";");
        dA.append(String.valueOf(countPolygons()));
        
        // Polygons follow the count, each formatted by its own toString().
        if(numPolygons > 0) {
            for(int i = 0; i < numPolygons; i++){
                dA.append(";").append(polygons[i].toString());
            } // end of for
        } // end if
          
        return dA.toString();
    } // end of toTIDALGTSString
    
    /**
     * Format the transgrid information as a VAREA-INF entry.
     * <ul>
     * <li> name </li>
     * <li> description </li>
     * <li> tidal version </li>
     * <li> years </li>
     * </ul>
     */      
    public String toVAREAINFString()
    {
        StringBuilder dA = new StringBuilder();        
        dA.append(getName()).append(";").append(getDescription()).append(";");
        // The version and year span are written as constants. tidalVersion is not read here.
        dA.append("0").append(";").append("1983-2001");
        
        return dA.toString();
    } // end of toVAREAINFString

    
    /**
     * Get the TSS version information. Default value is -1
     * @return the TSSVersion
     */
    public int getTssVersion() {
        return tssVersion;
    }

    /**
     * Sets the TSS version information. Default value is -1
     * @param version the TSSVersion to set
     */
    public void setTssVersion(int version) {
        this.tssVersion = version;
    }

    /**
     * @return the tidal version
     */
    public int getTidalVersion() {
        return tidalVersion;
    }

    /**
     * @param version the tidal version to set
     */
    public void setTidalVersion(int version) {
        this.tidalVersion = version;
    }

} // end of Transgrid
