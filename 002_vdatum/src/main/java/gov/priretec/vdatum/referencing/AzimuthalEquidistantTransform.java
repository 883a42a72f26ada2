package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;

/**
 * This is an azimuthal equidistant projection with fixed constants, in US survey feet.
 * Convergence is always 0 and the scale factor always 1.
 */
public class AzimuthalEquidistantTransform extends CoordinateTransform {
	
	  /**
	   * The formulas read these values by position, so their order must not change; lengths are in
	   * US survey feet.
	   */
	  private double[] AE = {
		50000.0,          // ae_x_offset
		 30.92241724,     // ae_x_k0
		521095.50254,     // ae_N
		0.006768658,      // ae_esq
		30.87002482,      // ae_y_k0
		48263.2837578,    // ae_x0
		1052.893943,      // ae_y0
		4.483386,         // ae_m0
		0.023559,         // ae_m2
		0.127564128,      // ae_k15
		48263.2837702,    // ae_x15
		0.0323938839,     // ae_k45
		1.8777,           // ae_m2c2
		1047.546691,      // ae_y2c2
		6.193011,         // ae_m4c4
		0.050699,         // ae_y4c4
		521095.50254,     // ae_N1
		30.92241724,      // ae_k0
	  };

	private static final long serialVersionUID = 7233345129737372550L;

	/**
	 * @param horizontalDatum
	 */
	public AzimuthalEquidistantTransform(Datum horizontalDatum) {
		super(horizontalDatum);
	}

	/**
	 * This is a wrapper method to call the corresponding overloaded methods.
	 */	
	public void transform(double[] oCoordinates, double[] dCoordinates, int end) {
		// Reads only the first two values of each point, stepping by dimension, so setDimension
		// must be called first; a point is flagged nodata if either value is NODATA.
		PointDescription[] oPointDescriptions = new PointDescription[end];
		for (int i = 0; i < oPointDescriptions.length; i++) {
			oPointDescriptions[i] = new PointDescription();
			if (Registry.isNODATA(oCoordinates[i * dimension]) || Registry.isNODATA(oCoordinates[i * dimension + 1]))
				oPointDescriptions[i].put("nodata", "y");
		}
		transform(oCoordinates, dCoordinates, oPointDescriptions, end);
  }

  /**
   * This is a method to forward transform a single point (lon/lat coordinates) from this coordinate system to the projected point.
   * The transform parameters should be set prior to this call.
   * 
   * @param lon
   * @param lat
   */
	public PointDescription transform(double lon, double lat) {

		// NODATA input returns -999999,-999999 with the nodata flag and no zone, convergence or
		// scale entries.
		if (Registry.isNODATA(lon) || Registry.isNODATA(lat)) {
			PointDescription outputArray = new PointDescription();
			outputArray.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
			outputArray.put("nodata", "y");
			return outputArray;
		}
				
		double temp;

		// Radians are multiplied by rhosec below to give arc-seconds for the series terms.
		double u = Math.toRadians(lat);               // in degrees --> in radians
		double v = Math.toRadians(lon);               // in degrees --> in radians

	    PointDescription odPoint = new PointDescription();

	    double sn = Math.sin(u);
	    double cs = Math.cos(u);
	    double tn = Math.tan(u);
	    double w = Math.sqrt(1 - (AE[3] * sn * sn));

	    // Easting in feet: offset plus the longitude in arc-seconds less AE[2], scaled by
	    // cos(lat)/w.
	    double xi = AE[0] + AE[1] * (v * rhosec - AE[2]) * cs / w;
	    // The squared easting offset is divided by 1e8 before entering the northing correction.
	    double t1 = Math.pow(xi - AE[0], 2.0)/1.0e8;
	    temp = AE[6] - (AE[7] * Math.pow(cs, 2.0)) + (AE[8] * Math.pow(cs, 4.0));
	    double eta1 = (u * rhosec) - AE[5] - (temp * sn * cs);
	   
	    // Northing in feet: offset, scaled meridian term, then a correction that grows with the
	    // square of the easting offset.
	    double eta = AE[0] + AE[4] * eta1 + t1*tn*w/AE[9];
	    double co = 0.0;                      // horizontal convergence (degrees)
	    double sf = 1.0;                      // horizontal scale factor
	     
	    //  Set return values 
	     
	    double x = Unit.convert(xi, Unit.US_FOOT, Unit.METER);
	    double y = Unit.convert(eta, Unit.US_FOOT, Unit.METER);
	     
	     odPoint.put("oPoint", String.valueOf(x) + "," + String.valueOf(y));
	     odPoint.put("oConvergence", String.valueOf(Math.toDegrees(co)));
	     odPoint.put("oScaleFactor", String.valueOf(sf));
	     // zone stays null until loadConstants has been called.
	     odPoint.put("oZone", zone);
	   
	  return odPoint;	// in meters
	}

	public void inverseTransform(double[] oCoordinates, double[] dCoordinates, int end) {
		PointDescription[] oPointDescriptions = new PointDescription[end];
		for (int i = 0; i < oPointDescriptions.length; i++) {
			oPointDescriptions[i] = new PointDescription();
			if (Registry.isNODATA(oCoordinates[i * dimension]) || Registry.isNODATA(oCoordinates[i * dimension + 1]))
				oPointDescriptions[i].put("nodata", "y");
		}
		inverseTransform(oCoordinates, dCoordinates, oPointDescriptions, end);
	}

  /**
   * This is a method to inverse transform a single point (projected coordinates) from this coordinate system to the lon/lat coordinate.
   * The transform parameters should be set prior to this call.
   * 
   * @param x
   * @param y
   */
	public PointDescription inverseTransform(double x, double y) {

		if (Registry.isNODATA(x) || Registry.isNODATA(y)) {
			PointDescription outputArray = new PointDescription();
			outputArray.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
			outputArray.put("nodata", "y");
			return outputArray;
		}

	    // Input is in meters; the constants work in US survey feet.
	    double east = Unit.convert(x, Unit.METER, Unit.US_FOOT);
	    double north = Unit.convert(y, Unit.METER, Unit.US_FOOT);

	    // The first pass uses the AE[12] correction; each later pass replaces it with the
	    // tan(lat)*w term from the previous latitude.
	    double temp = Math.pow(east - AE[0], 2.)/1.0e8*AE[12];
  	    double phi = 0;
	    double w = 0;
	    
	    // iterate the latitude
	    for (int ctr = 0; ctr < 3; ctr++) {
	        double temp2 = AE[10] + AE[11] * (north - AE[0] - temp);
	        phi = temp2 / rhosec; 
	        double sn = Math.sin(phi);
	        double cs = Math.cos(phi);
	        phi = (temp2 + (AE[13] + AE[14] * (Math.pow(cs, 2.)) +  AE[15] * Math.pow(cs, 4.)) *sn*cs)/rhosec;
	        sn = Math.sin(phi);
	        double tn = Math.tan(phi);
	        cs = Math.cos(phi);
	        w = Math.sqrt(1 - AE[3] * (Math.pow(sn, 2.)));
	        temp = Math.pow(east - AE[0], 2.)/1.0e8*tn*w/AE[9];
	     }
	    double lat = phi;
	    // Longitude in radians from the AE[16] arc-second term plus an easting term; cos(lat) of
	    // zero would divide by zero.
	    double v = (AE[16] + (east - AE[0])*w/AE[17]/Math.cos(lat))/rhosec;
	    double co = 0.0;                      // horizontal convergence (degrees)
	    double sf = 1.0;                      // horizontal scale factor
	     
	    PointDescription odPoint = new PointDescription();
	    odPoint.put("oPoint", String.valueOf(Math.toDegrees(v)) + "," + String.valueOf(Math.toDegrees(lat)));
	    // Inverse results use "i" keys, forward results "o" keys.
	    odPoint.put("iConvergence", String.valueOf(Math.toDegrees(co)));
	    odPoint.put("iScaleFactor", String.valueOf(sf));
	    odPoint.put("iZone", zone);
	    return odPoint;
	}

	/**
	 * This is a method to set the zone label; the projection constants are fixed.
	 * 
	 * @param zoneNum The zone number.
	 */
	public void loadConstants(int zoneNum) {
		// Three-digit zones get a leading zero, e.g. 540 becomes "0540"; 5400 stays "5400".
		zone = String.valueOf(zoneNum);
		if (zone.length() == 3) zone = "0" + zone; // pad to four digits
	}
	
	private static void main(String[] args) throws CoordinateTransformException {
		gov.priretec.vdatum.referencing.CoordinateTransform.testTransform(5400, 144.793625, 13.444388);
}

/**
 * All end*dimension values are copied first so values past the first two of each point pass
 * through; dCoordinates must hold that many, and oPointDescriptions needs end non-null entries.
 */
public void transform(double[] oCoordinates, double[] dCoordinates, PointDescription[] oPointDescriptions, int end) {
	
    // input vector u = oCoordinates[ind..ind+1]
    // output vector v = dCoordinates[ind..ind+1]

    System.arraycopy(oCoordinates, 0, dCoordinates, 0, end * dimension);

    for (int ind = 0; ind < end; ind++) {

    	// NODATA points get -999999 in both outputs and no description entries.
    	if (Registry.isNODATA(oCoordinates[ind * dimension]) || Registry.isNODATA(oCoordinates[ind * dimension + 1])) {
    		dCoordinates[ind * dimension + 1] = -999999.0;	// latitude originally
    		dCoordinates[ind * dimension] = -999999.0;		// longitude originally
    		continue;
    	}
      
      double temp;

      double u = Math.toRadians(oCoordinates[ind * dimension + 1]);               // in degrees --> in radians
      double v = Math.toRadians(oCoordinates[ind * dimension]);               // in degrees --> in radians

      double sn = Math.sin(u);
      double cs = Math.cos(u);
      double tn = Math.tan(u);
      double w = Math.sqrt(1 - (AE[3] * sn * sn));

      double xi = AE[0] + AE[1] * (v * rhosec - AE[2]) * cs / w;
      double t1 = Math.pow(xi - AE[0], 2.0)/1.0e8;
      temp = AE[6] - (AE[7] * Math.pow(cs, 2.0)) + (AE[8] * Math.pow(cs, 4.0));
      double eta1 = (u * rhosec) - AE[5] - (temp * sn * cs);
      
      double eta = AE[0] + AE[4] * eta1 + t1*tn*w/AE[9];
      double co = 0.0;                      // horizontal convergence (degrees)
      double sf = 1.0;                      // horizontal scale factor
       
      //  Set return values
				
      oPointDescriptions[ind].put("oZone", zone);
      oPointDescriptions[ind].put("oConvergence", String.valueOf(Math.toDegrees(co)));
      oPointDescriptions[ind].put("oScaleFactor", String.valueOf(sf));
      
      // Output order is x at the point's first slot and y at the next, both in meters.
      dCoordinates[ind * dimension + 1] = Unit.convert(eta, Unit.US_FOOT, Unit.METER);
      dCoordinates[ind * dimension] = Unit.convert(xi, Unit.US_FOOT, Unit.METER);
    }
  }
  
  public void inverseTransform(double[] oCoordinates, double[] dCoordinates, PointDescription[] oPointDescriptions, int end) {

    double east, north;
    double temp, temp2;
    double sn, cs, tn, w;
    double phi = 0;
    double v;
    double lat;

    System.arraycopy(oCoordinates, 0, dCoordinates, 0, end * dimension);

    for (int ind = 0; ind < end; ind++) {
      
      if (Registry.isNODATA(oCoordinates[ind * dimension]) || Registry.isNODATA(oCoordinates[ind * dimension + 1])) {
    		dCoordinates[ind * dimension + 1] = -999999.0;	// latitude originally
    		dCoordinates[ind * dimension] = -999999.0;		// longitude originally
    		continue;
      }
      

      east = Unit.convert(oCoordinates[ind * dimension], Unit.METER, Unit.US_FOOT);
      north = Unit.convert(oCoordinates[ind * dimension + 1], Unit.METER, Unit.US_FOOT);
      
      temp = Math.pow(east - AE[0], 2.)/1.0e8*AE[12];
      // w and temp are reset for each point, so no state carries over between points.
      w = 0;
      
      // iterate the latitude
      for (int ctr = 0; ctr < 3; ctr++) {
          temp2 = AE[10] + AE[11] * (north - AE[0] - temp);
          phi = temp2 / rhosec; 
          sn = Math.sin(phi);
          cs = Math.cos(phi);
          phi = (temp2 + (AE[13] + AE[14] * (Math.pow(cs, 2.)) +  AE[15] * Math.pow(cs, 4.)) *sn*cs)/rhosec;
          sn = Math.sin(phi);
          tn = Math.tan(phi);
          cs = Math.cos(phi);
          w = Math.sqrt(1 - AE[3] * (Math.pow(sn, 2.)));
          temp = Math.pow(east - AE[0], 2.)/1.0e8*tn*w/AE[9];
       }
      lat = phi;
      v = (AE[16] + (east - AE[0])*w/AE[17]/Math.cos(lat))/rhosec;
      double co = 0.0;                      // horizontal convergence (degrees)
      double sf = 1.0;                      // horizontal scale factor
      
      oPointDescriptions[ind].put("iZone", zone);
      oPointDescriptions[ind].put("iConvergence", String.valueOf(Math.toDegrees(co)));
      oPointDescriptions[ind].put("iScaleFactor", String.valueOf(sf));

      // Output is longitude then latitude, in degrees.
      dCoordinates[ind * dimension + 1] = Math.toDegrees(lat); // in radians --> in degrees
      dCoordinates[ind * dimension] = Math.toDegrees(v); // in radians --> in degrees
    }
  }

}
