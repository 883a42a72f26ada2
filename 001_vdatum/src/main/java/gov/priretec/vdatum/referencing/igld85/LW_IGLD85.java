package gov.priretec.vdatum.referencing.igld85;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.transgrid.BoundingBox;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridGTX;

import java.io.Serializable;

/**
 * This class will convert between the LW datum referenced to IGLD 85
 * (with NGS Gravity Anomaly) and NAVD88 Datum.
 */
public final class LW_IGLD85 implements Serializable {
  private static final long serialVersionUID = -5486066136234030789L;
  private final GravBlock gravBlock;
  private TransgridGTX[] hydrocGTX;
  /**
   * Index i pairs with hydrocGTX[i] and with the offset case i in both height methods. The first
   * box with a grid value wins, and the last box fully covers the first. Each trailing comment is
   * the longitude minus 360, e.g. 277.75 - 360 = -82.25.
   */
  private final BoundingBox[] hydrocBB = {
      new BoundingBox(42.75, 277.75, 42.25, 276.75), //-82.25 -83.25
      new BoundingBox(43.00, 281.50, 41.25, 276.25), //-78.5  -83.75
      new BoundingBox(44.50, 284.25, 43.00, 280.00), //-75.75 -80
      new BoundingBox(49.25, 275.75, 46.25, 267.75), //-84.25 -92.25
      new BoundingBox(46.75, 280.50, 41.50, 271.75), //-79.5  -88.25
    };
  
  /**
   * Stays 0 until setDimension runs; the height methods read index 2, so it must be at least 3.
   */
  private int dimension;
  private final int bilinear = 0;


//==============================================================================
  
  /**
   * LW_IGLD85 constructor
   * @throws TransgridException 
   */
  public LW_IGLD85() throws TransgridException {
    // --------------------------------------------------------------------------
    // Instantiate the hydrocGTX[] object
    // --------------------------------------------------------------------------
    String path = Registry.VDATUM_GRIDPATH + 
                  System.getProperty("file.separator") +
                  "IGLD85" + System.getProperty("file.separator") +
                  "hydroc";

    // The array index, the file number minus one and the ID agree; transform and the offset switch
    // rely on that.
    hydrocGTX = new TransgridGTX[5];
    try {
    hydrocGTX[0] = new TransgridGTX(path + "1.gtx");
    hydrocGTX[0].setID( 0 );
    hydrocGTX[1] = new TransgridGTX(path + "2.gtx");
    hydrocGTX[1].setID( 1 );
    hydrocGTX[2] = new TransgridGTX(path + "3.gtx");
    hydrocGTX[2].setID( 2 );
    hydrocGTX[3] = new TransgridGTX(path + "4.gtx");
    hydrocGTX[3].setID( 3 );
    hydrocGTX[4] = new TransgridGTX(path + "5.gtx");
    hydrocGTX[4].setID( 4 );


    // --------------------------------------------------------------------------
    // Instantiate the Gravity object
    // --------------------------------------------------------------------------
    gravBlock = new GravBlock(Registry.VDATUM_GRIDPATH + 
                              System.getProperty("file.separator") +
                              "IGLD85");
    } catch ( TransgridException e ) {
      // close the grids opened so far.
      for ( TransgridGTX gtx : hydrocGTX ) {
        if ( gtx != null ) {
          gtx.close();
        }
      }
      throw e;
    }
  } // Constructor
 

//------------------------------------------------------------------------------
 
  /**
   * Release and close resources
   */
  public void close() {
    try {

      // The array is emptied below, so a second call closes no grid again.
      for ( int i = 0; i < hydrocGTX.length; i++ ) {
        hydrocGTX[i].close();
      }
      hydrocGTX = new TransgridGTX[0];
      gravBlock.close();

    } catch ( TransgridException ve ) {
      // The failure is only reported; callers get no exception.
      System.err.println("[ignore] Unable to close [IGLD85] files.");
    }
  } // close
  
  /**
   * Set the tuple size of incomming coordinates
   * 
   * @param dimension
   */
  public void setDimension(int dimension) {
    this.dimension = dimension;
    gravBlock.setDimension( this.dimension );
  } // setDimension
  
  /**
   * This method passes in a point, returns the hydroc value
   * througth the Tranform. point[1] and point[0] are the
   * latitude and longitude (in that order) of the point 
   * that is to be transformed.
   * 
   * @param ipp
   * @param values
   * @param descs
   * @param zones
   * @param numPs
   * @throws TransgridException
   */
  private void transform( double[] ipp, double[] values, PointDescription[] descs, 
      double[] zones, int numPs ) throws TransgridException {

    // --------------------------------------------------------------------------
    // determine which regions contain each point
    // --------------------------------------------------------------------------
    int [] allesFlages = new int[numPs * 5];
    // Flags are box-major: point i in box b sits at b*numPs + i, with 0 for inside and -2 for
    // outside.
    for ( int box = 0; box < 5; box++ ) 
      for ( int i = 0; i < numPs ; i++) {
        allesFlages[box*numPs + i] = 
          hydrocBB[box].contains(ipp[i*dimension+0], ipp[i*dimension+1]) ? 
              0 : -2;
      }
    
    // --------------------------------------------------------------------------
    // retrieve the require value
    // --------------------------------------------------------------------------
    for (int i = 0 ; i < numPs; i++) {
      int box = 0;

      double[] pp = new double[2];
      pp[0] = ipp[i*dimension+0]; 
      pp[1] = ipp[i*dimension+1];
      
      // Starts as nodata, so a point inside no box ends as nodata.
      double[] values_ = { -999999.0 };

      while (box < 5) {
        if ( allesFlages[box*numPs + i] == 0 ) {
          int[] flags = new int[3];
          flags[0] = bilinear;
          flags[1] = box;
          flags[2] = 0; // Y
          // Set before the lookup, so when a value is found zones[i] is the box that gave it.
          // Points left without a value keep the last box tried or 0, and the callers' nodata
          // checks skip them.
          zones[i] = box;
          hydrocGTX[box].transform(0,pp,values_,flags,1);
          // if nodata, find the next one
          if ( Registry.isNODATA(values_[0]) ) {
            box++;
          } else {
            // Ends the search at the first real value.
            box = 5;
          }
        } else {
          box++;
        } // if
      } // while
      values[i] = values_[0];
    } // for

    // --------------------------------------------------------------------------
    // mark points without a hydroc value: -2 if no region contains the point,
    // otherwise -1
    // --------------------------------------------------------------------------
    for ( int i = 0 ; i < numPs; i++ ) {
      if ( Registry.isNODATA(values[i]) ) {
        
        descs[i].put("nodata", "y");
        // All flags at -2 means no box held the point; any 0 means the grids had no value there.
        // Points with a value get no entries.
        if ( allesFlages[i] == -2 
              && allesFlages[i+numPs] == -2
              && allesFlages[i+2*numPs] == -2
              && allesFlages[i+3*numPs] == -2
              && allesFlages[i+4*numPs] == -2 ) {
          descs[i].put("VertLocation", 
              String.valueOf(-2));
          descs[i].put("VertArea", "IGLD85");
        } else {
          descs[i].put("VertLocation", 
              String.valueOf(-1));
          descs[i].put("VertArea", "IGLD85");
        }
      }
    } // for

  } // transform

//------------------------------------------------------------------------------
  
  /**
   * This method passes in a point, returns the orthometric elevation
   * (in meters)
   * 
   * @param ipp
   * @param opp
   * @param descpt
   * @param numPs
   * @throws TransgridException
   */
  public void getNAVD88Height(
      double[] ipp, double[] opp, PointDescription descpt[], int numPs )
      throws TransgridException {

    int bufferSize = numPs * dimension;
    // Every column passes through; only the height at index 2 is replaced.
    System.arraycopy(ipp, 0, opp, 0, bufferSize);

    // --------------------------------------------------------------------------
    // retrieve the hydroc correction
    // --------------------------------------------------------------------------
    double[] gravity = new double[numPs];
    double[] deltaGravUnitConv = new double[numPs]; // this is in meters
    // Only meaningful where deltaGravUnitConv holds a value.
    double[] zone = new double[numPs];           // provides zoning info

    transform( ipp, deltaGravUnitConv, descpt, zone, numPs );

    // --------------------------------------------------------------------------
    // compute the gravity
    // --------------------------------------------------------------------------

    double[] ipp_tmp = new double[bufferSize];
    System.arraycopy(ipp, 0, ipp_tmp, 0, bufferSize);
    // gravity class uses 0-360 !!!
    for (int i = 0; i < numPs; i++) {
      // Nodata longitudes stay as they are. The map is 360 - x, a reflection: 82.25 becomes
      // 277.75.
      if (!Registry.isNODATA(ipp_tmp[i*dimension+0])) {
        ipp_tmp[i*dimension+0] = 360 - ipp_tmp[i*dimension+0];
      }
    }

    gravBlock.getGravity(ipp_tmp, gravity, numPs); 

    // --------------------------------------------------------------------------
    // now solve the quadratic formula
    // --------------------------------------------------------------------------
    double[] quadraBuf = new double[0];

    for (int i = 0; i < numPs; i++) {
      // Without gravity, the output keeps the copied input height; only descpt marks the point.
      if ( Registry.isNODATA(gravity[i]) ) {
        descpt[i].put("grav_gal",String.valueOf(-999999));
        descpt[i].put("nodata","y");
        continue;
      }

      // For example, 980500 mgal becomes 980.5 gal.
      gravity[i] = gravity[i] / 1000; // convert from mgal to gal
      if ( Registry.isNODATA(deltaGravUnitConv[i]) ||
           Registry.isNODATA(ipp[i*dimension+2]) ) {
        opp[i*dimension+2] = -999999.0;
        continue;
      }

      // per-region offset of the LW datum
      double tmpValue = 0;
      double corrcn = 0;
      // Always 0 to 4, since transform stores only box indices, so the default case never runs.
      int zone_i = (int) Math.round(zone[i]);      
      switch (zone_i) {
        case 0: corrcn = 174.4;
                // For example, 1.0 m in region 0 gives 175.4 m before the hydroc correction.
                tmpValue = (opp[i*dimension+2] + corrcn);
                break;
        case 1: corrcn = 173.5;
                tmpValue = (opp[i*dimension+2] + corrcn);
                break;
        case 2: corrcn = 74.2;
                tmpValue = (opp[i*dimension+2] + corrcn);
                break;
        case 3: corrcn = 183.2;
                tmpValue = (opp[i*dimension+2] + corrcn);
                break;
        case 4: corrcn = 176.0;
                tmpValue = (opp[i*dimension+2] + corrcn);
                break;
        default: break;
      }
      // Dynamic height in metres, including both the offset and the correction; getIGLD85Height
      // removes both.
      tmpValue = tmpValue + deltaGravUnitConv[i];

      descpt[i].put("dynamicHeight_m",String.valueOf(tmpValue));
      // Multiplying by 980.6199203 / 1000 gives C = H(g + 0.0424H), with H in km, which is the
      // quantity getIGLD85Height divides.
      tmpValue = ((tmpValue * 980.6199203) / 1000.0d); // convert from m to km
      // Positive root of 0.0424H² + gH - C = 0, so 0.1696 = 4*0.0424 and 0.0848 = 2*0.0424. With g
      // = 980.5 and 100 m dynamic height, H is about 100.01 m.
      opp[i*dimension+2] =
        (1000 * ((-gravity[i] + 
        Math.sqrt(gravity[i] * gravity[i] + 0.1696 * tmpValue)) /
            0.0848));
    } // for

  } // getNAVD88Height

//------------------------------------------------------------------------------

  /**
   * This method passes in a point, returns the LW height
   * (in meters)
   * 
   * @param ipp
   * @param opp
   * @param descpt
   * @param numPs
   * @throws TransgridException
   */
  public void getIGLD85Height(
      double[] ipp, double[] opp, PointDescription descpt[], int numPs )
      throws TransgridException {

    int bufferSize = numPs*dimension;

    System.arraycopy(ipp, 0, opp, 0, bufferSize);

    // --------------------------------------------------------------------------
    // retrieve the hydroc correction
    // --------------------------------------------------------------------------
    double[] gravity = new double[numPs];
    double[] deltaGravUnitConv = new double[numPs]; // this is in meters
    double[] zone = new double[numPs]; // provides zoning info

    transform( ipp, deltaGravUnitConv, descpt, zone, numPs );

    // --------------------------------------------------------------------------
    // compute the gravity
    // --------------------------------------------------------------------------

    double[] ipp_tmp = new double[bufferSize];
    System.arraycopy(ipp,0,ipp_tmp,0,bufferSize);
    // gravity class uses 0-360 !!!
    for ( int i = 0; i < numPs; i++ ) {
      if ( !Registry.isNODATA(ipp_tmp[i*dimension+0]) ) {
        ipp_tmp[i*dimension+0] = 360 - ipp_tmp[i*dimension+0];
      }
    }

    gravBlock.getGravity(ipp_tmp, gravity, numPs); 

    // --------------------------------------------------------------------------
    // compute the dynamic height
    // --------------------------------------------------------------------------
    double[] tmpHeight = new double[0];

    for (int i = 0; i < numPs; i ++) {

      if ( Registry.isNODATA(gravity[i]) ) {
        descpt[i].put("grav_gal",String.valueOf(-999999));
        descpt[i].put("nodata","y");
        continue;
      }

      gravity[i] = gravity[i] / 1000; // convert from mgal to gal

      // A nodata input height gives nodata instead of being converted.
      if ( Registry.isNODATA(deltaGravUnitConv[i]) || 
           Registry.isNODATA(ipp[i*dimension+2]) ) {
        opp[i*dimension+2] = -999999.0;
        continue;
      }

      double tmpValue = ipp[i*dimension+2] / 1000d; // convert from m to km

      tmpHeight = new double[1];
      // C = H(g + 0.0424H); 100 m and g = 980.5 give about 98.0504.
      tmpHeight[0] = tmpValue * (gravity[i] + 0.0424 * tmpValue);

      // 98.0504 gives about 99.988 m. It is recorded before the offset is removed, so it matches
      // what getNAVD88Height records.
      tmpValue = (1000.0 * tmpHeight[0]) / 980.6199203d;
      descpt[i].put("dynamicHeight_m",String.valueOf(tmpValue));
      
      // per-region offset of the LW datum
      double corrcn = 0;
      int zone_i = (int) Math.round(zone[i]);

      // Inverse of getNAVD88Height: subtracts the hydroc correction and the region offset, e.g.
      // region 2 removes 74.2 m.
      switch (zone_i) {
        case 0 : corrcn = 174.4;
                 opp[i*dimension+2] = (tmpValue - deltaGravUnitConv[i] - corrcn);
                 break;
        case 1 : corrcn = 173.5;
                opp[i*dimension+2] = (tmpValue - deltaGravUnitConv[i] - corrcn);
                 break;
        case 2 : corrcn = 74.2;
                 opp[i*dimension+2] = (tmpValue - deltaGravUnitConv[i] - corrcn);
                 break;
        case 3 : corrcn = 183.2;
                 opp[i*dimension+2] = (tmpValue - deltaGravUnitConv[i] - corrcn);
                 break;
        case 4 : corrcn = 176.0;
                 opp[i*dimension+2] = (tmpValue - deltaGravUnitConv[i] - corrcn);
                 break;
        default : break;
      }

    } // for

  } // getIGLD85Height

} // class LW_IGLD85
