package gov.priretec.vdatum.transgrid;

import gov.priretec.vdatum.Registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/** 
*******************************************************************************
Test whether the specified ASCII grid is a transgrid txt file, read-in
the header information of the grid file.  

<p><b>Notes:</b>
The header line must have its values separated by spaces, tabs, commas,
colons or semicolons.
</p>

*******************************************************************************
*/
 
public final class TransgridASCII
{
    /**
     * min_lat -- minimum latitude of the grid extent in degree
     */
    private final double minlat;
    /**
     * min_lon -- minimum longitude of the grid extent in degree
     */
    private final double minlon;
    /**
     * d_lat --  latitude of the grid point spacing in degree.
     */
    private final double dlat;
    /**
     * d_lon -- longitude of the grid point spacing in degree.
     */
    private final double dlon;
    /**
     * max_lat -- maximum latitude of the grid extent in degree.
     */
    private final double maxlat;
    /**
     * max_lon -- maximum longitude of the grid extent in degree.
     */
    private final double maxlon;
    /**
     * height of this grid in rows.
     */
    private final int height;

    /**
     * width of this grid in columns.
     */
    private final int width;
    /**
     * the name of the input grid.
     */
    private final String abspath;
    
    /**
     * boolean flag -- indicate if the grid is a valid ASCII text file.
     */
    private boolean isTXT;
    
    /*
     * Constructor that tests if the specified grid is a valid text file.
     * 
     */
    public TransgridASCII(String filename) throws TransgridException
    {
        // The stored path is normalised, but the file is opened with the raw filename.
        abspath = Registry.makeOSIString(filename);

        // Every failure below throws, so any constructed instance reports isTXT() as true.
        isTXT = false;
        
        File inputFile = new File(filename);

        if(!inputFile.exists() || !inputFile.canRead()) {
            throw new TransgridException("The specified grid is not a text file ["
                                         + filename + "]");
        } //end if      
                   
        BufferedReader br = null;
        StringTokenizer st;

        String headerString;
        try {
            br = new BufferedReader(new InputStreamReader(
                                              new FileInputStream(inputFile)));
           
            //Get the first line containing values
            headerString = br.readLine();
            if(headerString == null) {
                throw new TransgridException("The specified grid is not a text file [" + filename + "]");
            } //end if
    
            // Only the first line is read. It is tokenised on space, tab, comma, colon and
            // semicolon.
            st = new StringTokenizer(headerString, " \t,:;");
            
            //must have only 6 values in the header line
            if(st.countTokens() != 6) {
                throw new TransgridException("The specified grid is not a text file ["
                        + filename
                        + "] or in wrong header format ["
                        + headerString 
                        + "]");
            } //end if            

            // A non-numeric token throws NumberFormatException. It is caught below and reported
            // as a TransgridException.
            minlat = Double.parseDouble(st.nextToken());
            minlon = Double.parseDouble(st.nextToken());
            dlat = Double.parseDouble(st.nextToken());
            dlon = Double.parseDouble(st.nextToken());
            height = Integer.parseInt(st.nextToken());
            width = Integer.parseInt(st.nextToken());            

            // Max is the last grid node, not the cell edge. For example, minlat 30.0, dlat 0.25
            // and height 5 give 30.0 + 0.25 * 4 = 31.0.
            maxlat = minlat + dlat * (height - 1);
            maxlon = minlon + dlon * (width - 1);
            
            //test out the input header values
            if((minlat > -90.0 && minlat < 90.0) &&
               (minlon > -360.0 && minlon < 360.0) &&
               (height > 0) &&
               (width > 0)) {
                ;
            } else {
                throw new TransgridException("The specified grid is not a text file [" + filename + "]");
            } //end if

            isTXT = true;
            br.close();
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException, its superclass. Both give
            // the same message.
            throw new TransgridException("Unable to read from [" + filename + "]");
        } catch (IOException e) {
            throw new TransgridException("Unable to read from [" + filename + "]");
        } catch (NumberFormatException e) {
            throw new TransgridException("The specified grid is not a text file [" + filename + "]");
        } finally {
            if(br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // nothing more can be done if closing fails
                }
            }
        } // end tyr/catch
    } // end of constructor

    /** 
     * Get minimum latitude.
     */
    public double minLatitude(){ return minlat; } // end of minLatitude

    /** 
     * Get maximum latitude.
     */
    public double maxLatitude(){ return maxlat; } // end of maxLatitude

    /** 
     * Get minimum longitude.
     */
    public double minLongitude(){ return minlon; } // end of minLongitude
    
    /**  
     * Get maximum longitude.
     * 
     */
    public double maxLongitude(){ return maxlon; } // end of maxLongitude

    /**  
     * Get latitude spacing.
     * 
     */
    public double latSpacing(){ return dlat; } // end of latSpacing

    /**  
     * Get longitude spacing. 
     */
    public double lonSpacing(){ return dlon; } // end of lonSpacing

    /**  
     * Get height of the ASCII grid, the number of rows in the grid. 
     */
    public int height(){ return height; } // end of height

    /**  
     * Get width of the ASCII grid, the number of columns in the grid. 
     */
    public int width(){ return width; } // end of width

    /**  
     * Is the input grid a valid ASCII text grid file?
     * 
     */    
    public boolean isTXT(){ return isTXT; } // end of isTXT
    
} // end of TransgridASCII
