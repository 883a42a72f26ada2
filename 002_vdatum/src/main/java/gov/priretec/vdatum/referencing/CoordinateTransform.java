package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.DatumIdentifier;
import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.geometry.Angular;
import gov.priretec.vdatum.geometry.PointDescription;

import java.io.Serializable;

/**
 * This is a collection of transform routines to go between various coordinate
 * reference systems: {@link SupportedGeodeticDatum}, {@link Ellipsoid}, etc.
 * This class instantiates a concrete object based on a coordinate system. One
 * coordinate system is implemented to accomodate a group of multiple zones:
 * e.g. Transverse Mercato projection based Universal Transverse Mercator(UTM)
 * system 1-60. Each zone is associated to the instance variable "zone".
 * 
 */

public abstract class CoordinateTransform implements Serializable, Cloneable {

	private static final long serialVersionUID = 6116394561690580669L;
protected final Datum horizontalDatum;
  protected final Ellipsoid ellipsoid;
  /**
   * Batch methods index by dimension, so it must be set before they are called.
   */
  protected int dimension;
  protected String zone;
  /**
   * Arc-seconds per radian: 180 * 3600 / PI.
   */
  protected static final double rhosec = 206264.8062471;   // arc-sec / radian
  protected static final double esq = 0.006768658; // numeric value for
                                                    // ellipsoidal eccentricity
                                                    // ESQ = TM_E * TM_E
  protected static final double epsq = 0.0068147849; // numeric value for
                                                      // ellipsoidal second
                                                      // eccentricity EPSQ = (ESQ*
                                                      // (1.- ESQ))/ (1.- 2.*
                                                      // ESQ + ESQ*ESQ)

  /**
   * 
   * @param lon The longitude in radians
   * @param refLon The reference longitude in radians
   * @return the difference wrapped into (-PI, PI)
   */
  protected double getLonDiff(double lon, double refLon) {
	  // A single correction is applied, so inputs are expected within one turn; e.g. lon 3.0,
	  // refLon -3.0 gives 6.0 - 2PI, about -0.283.
	  double lonDiff = lon - refLon;
	  if (lonDiff > Math.PI) lonDiff -= Math.PI * 2;
	  else if (lonDiff < -Math.PI) lonDiff += Math.PI * 2;
	  return lonDiff;
}
  protected CoordinateTransform(Datum horizontalDatum) {
    super();
    this.horizontalDatum = horizontalDatum;
    // Throws ClassCastException unless the datum is a SupportedGeodeticDatum.
    this.ellipsoid = ((SupportedGeodeticDatum) this.horizontalDatum).getEllipsoid();
}

  public void setDimension(int dimension) {
	  this.dimension = dimension;
	  // 2 means a plain lon/lat or x/y pair; higher values leave the extra values of each point as
	  // copied.
	  if (this.dimension < 2) throw new IllegalArgumentException("Invalid transform dimension [" + String.valueOf(dimension) + "].");
  }
  
	/**
	 * This is a wrapper method to call the corresponding overloaded methods.
	 */
  public abstract void transform(double[] oCoordinates, double[] dCoordinates, int end);
  /**
   * 
   * @param oCoordinates contains double based input coordinates (lon, lat, x,
   *          y, etc) from which coordinates are actually used in a individual
   *          transform algorithm.
   * @param dCoordinates contains double based output coordinates (lon, lat, x,
   *          y, etc): this array is updated from oCoordinates moving along with
   *          the coordinate transforms.
   * @param oPointDescriptions contains the String pairs: this array is updated
   *          from oCoordinates along with the coordinate transforms.
   */
  public abstract void transform(double[] oCoordinates, double[] dCoordinates, PointDescription[] oPointDescriptions, int end);
  /**
   * 
   * @param lon The longitude in degrees
   * @param lat The latitude in degrees
   * @return PointDescription The point description object that accompanies lon/lat conversion
   */
  public abstract PointDescription transform(double lon, double lat);
  /**
   * This is a wrapper method to call the corresponding overloaded methods.
   */
  public abstract void inverseTransform(double[] oCoordinates, double[] dCoordinates, int end);

  public abstract void inverseTransform(double[] oCoordinates, double[] dCoordinates, PointDescription[] oPointDescriptions, int end);
  /**
   * 
   * @param x x coordinate
   * @param y y coordinate
   * @return PointDescription The point description object that accompanies lon/lat conversion
   */
  public abstract PointDescription inverseTransform(double x, double y);

  /**
   * Zone is an identifier for the projection subsets; different depending on the projection method
   * <pre>
   * 	UTM: zone 1 to 60
   * 	LCC: 1 for a lower 48 states
   * TMPC: 1 for aK zone 1, and 7 for AK zone 7 (2 for 2nd zone, 3 for 3rd zone...)
   * AE: 5202, 5400, etc.
   * OME: (171 to 213) * 10 + 1)
   * </pre>
   * 
   * @param datum 
   * @param coordSys 
   * @param zoneStr
   *          zoneStr null means zone = 5001 for "SPC".
   * @return a CoordinateTransform object for the given coordinate system and zone.
   * @throws IllegalArgumentException
   */
  public static CoordinateTransform getCoordinateTransform(Datum datum, String coordSys, String zoneStr) {
  	
  	// Checked first so the cast below cannot fail with a ClassCastException.
  	if ((datum instanceof SupportedGeodeticDatum) == false) throw new IllegalArgumentException("Invalid horizontal datum [" + datum.getName() + "]: should be an ellipsoidal datum to get a map projection transform.");
  	
    Ellipsoid ellipsoid = ((SupportedGeodeticDatum) datum).getEllipsoid();

    // coordSys matches case-insensitively; XYZ ignores zoneStr.
    if (coordSys.equalsIgnoreCase(Key.XYZ.toString())) {
      return new GeocentricTransform(datum);
    }
    
    else if (coordSys.equalsIgnoreCase(Key.UTM.toString())) {
    	
      // Null or "0" falls back to zone 17; an empty string is passed on unchanged.
      if (zoneStr == null || zoneStr != null && zoneStr.trim().equalsIgnoreCase("0")) zoneStr = "17"; // zone 17 is the default
      int zoneNum = DatumIdentifier.getZone(datum, zoneStr);
      
      // Zones -60..-1 are accepted too, and the sign is passed to loadConstants unchanged.
      if (Math.abs(zoneNum) >= 1 && Math.abs(zoneNum) <= 60) {
      	TransverseMercator tm = new TransverseMercator(datum);
        tm.loadConstants(zoneNum);
        return tm;
      }
      
      throw new IllegalArgumentException("Invalid UTM zone [" + zoneStr + "]");
    } else if (coordSys.equalsIgnoreCase(Key.SPC.toString())) {

    	// Null or "0" falls back to zone 5001.
    	if (zoneStr == null || zoneStr != null && zoneStr.trim().equalsIgnoreCase("0")) zoneStr = "5001"; // zone 5001 is the default
    	int zoneNum = DatumIdentifier.getZone(datum, zoneStr);
      
    	// The index picks the projection name for the zone from the NAD27 or NAD83 table, chosen
    	// by ellipsoid below.
    	int spcIndex = DatumIdentifier.getSPCZoneIndex(datum, zoneStr);
    	
      // Identity comparison with the shared constants; any other ellipsoid ends at the exception
      // below.
      if (ellipsoid == Ellipsoid.CLARKE_1866) {
        if (DatumIdentifier.SPCNAD27_PROJ[spcIndex].equals(TM_PROJECTION)) {
        	TransverseMercator tm = new TransverseMercator(datum);
          tm.loadConstants(zoneNum);
          return tm;

        } else if (DatumIdentifier.SPCNAD27_PROJ[spcIndex].equals(LC_PROJECTION)) {
        	LambertTransform lc = new LambertTransform(datum);
          lc.loadConstants(zoneNum);
          return lc;

        } else if (DatumIdentifier.SPCNAD27_PROJ[spcIndex].equals(AE_PROJECTION)) {
        	AzimuthalEquidistantTransform ae = new AzimuthalEquidistantTransform(datum);
          ae.loadConstants(zoneNum);
          return ae;

        } else if (DatumIdentifier.SPCNAD27_PROJ[spcIndex].equals(LCS_PROJECTION)) {
        	LambertConicSingleParallelTransform lcs = new LambertConicSingleParallelTransform(datum);
        	lcs.loadConstants(zoneNum);
          return lcs;

        } else {
        	// Fallback uses zone 5001 whatever zoneNum was.
        	ObliqueMercatorTransform oe = new ObliqueMercatorTransform(datum);
          oe.loadConstants(5001);
          return oe;
        }

      } else if (ellipsoid == Ellipsoid.GRS80) {
        // The NAD83 table is only checked for TM and LC; any other name takes the oblique Mercator
        // fallback.
        if (DatumIdentifier.SPCNAD83_PROJ[spcIndex].equals(TM_PROJECTION)) {
        	TransverseMercator tm = new TransverseMercator(datum);
          tm.loadConstants(zoneNum);
          return tm;

        } else if (DatumIdentifier.SPCNAD83_PROJ[spcIndex].equals(LC_PROJECTION)) {
        	LambertTransform lc = new LambertTransform(datum);
          lc.loadConstants(zoneNum);
          return lc;

        } else {
        	ObliqueMercatorTransform oe = new ObliqueMercatorTransform(datum);
          oe.loadConstants(5001);
          return oe;
        }
      }
      
      throw new IllegalArgumentException("Invalid horizontal datum [" + datum.getName() + "]: SPC is available in NAD83 and NAD27 only.");
    }
    
    throw new IllegalArgumentException("Invalid coordinate system [" + coordSys + "]");
  }

	/**
	 * Compared with equals, so table entries must match these strings exactly, including case.
	 */
	private static final String TM_PROJECTION = "TM";
	// Azimuthal equidistant projection
	private static final String AE_PROJECTION = "AE";
	private static final String LCS_PROJECTION = "LCS";
	private static final String LC_PROJECTION = "LC";
	private static final String OM_PROJECTION = "OM";
	
	/**
	 * Loads the projection constants for the given zone.
	 */
	abstract public void loadConstants(int zoneNum);
	
	public String getZone() {
		return zone;
	}
	
	protected static String dmsFormat(double angle) {
	    return new Angular(angle).toDMS();
	}

	/**
	 * Round-trips one point through the NAD27 and then the NAD83 SPC transform for the zone and
	 * prints both results.
	 */
	public static void testTransform(int zoneNum, double longitudeDecimalDegree, double latitudeDecimalDegree) {
		double[] oCoordinates = new double[0];
		double[] dCoordinates = new double[0];
		
	  	System.out.println("Testing point: " + String.valueOf(longitudeDecimalDegree) + "," + String.valueOf(latitudeDecimalDegree));
		
  		CoordinateTransform gct = CoordinateTransform.getCoordinateTransform(SupportedGeodeticDatum.NAD27, Key.SPC.toString(), String.valueOf(zoneNum));
  		gct.setDimension(2);
  		gct.loadConstants(zoneNum);
  		PointDescription odPoint = gct.transform(longitudeDecimalDegree, latitudeDecimalDegree);

	  	System.out.println("Forward: " + odPoint.toString());

	  	oCoordinates = odPoint.getCoordinates(false);
	  	// The inverse only runs when the forward result holds at least two coordinates.
	  	if (oCoordinates.length >= 2) {
		  	odPoint = gct.inverseTransform(oCoordinates[0], oCoordinates[1]);
		  	dCoordinates = odPoint.getCoordinates(false);
		  	double lon = dCoordinates[0];
		  	double lat = dCoordinates[1];
		  	System.out.println("Backward: " + odPoint.toString());
		  	// The cast truncates toward zero, so differences under one second print 0; e.g. 0.0004
		  	// degrees is 1.44 seconds and prints 1.
		  	System.out.println("Lon diff (sec): " + (int) ((lon - longitudeDecimalDegree) * 3600) +
		  		" Lat diff (sec): " + (int) ((lat - latitudeDecimalDegree) * 3600));
	  	}
	  	
  		CoordinateTransform gct_ = CoordinateTransform.getCoordinateTransform(SupportedGeodeticDatum.NAD83, Key.SPC.toString(), String.valueOf(zoneNum));
  		gct_.setDimension(2);
  		gct_.loadConstants(zoneNum);
  		PointDescription odPoint_ = gct_.transform(longitudeDecimalDegree, latitudeDecimalDegree);

	  	System.out.println("Forward: " + odPoint_.toString());
	  	oCoordinates = odPoint_.getCoordinates(false);
	  	if (oCoordinates.length >= 2) {
		  	odPoint_ = gct_.inverseTransform(oCoordinates[0], oCoordinates[1]);
		  	dCoordinates = odPoint_.getCoordinates(false);
		  	double lon = dCoordinates[0];
		  	double lat = dCoordinates[1];
		  	System.out.println("Backward: " + odPoint_);
		  	System.out.println("Lon diff (sec): " + (int) ((lon - longitudeDecimalDegree) * 3600) +
		  		" Lat diff (sec): " + (int) ((lat - latitudeDecimalDegree) * 3600));
		  }
	}
}
