/*
 * Defines the contract shared by the geocentric and map-projection converters on an ellipsoidal
 * datum, together with the factories that build them. getCoordinateTransform and
 * getCoordinateTransformNADCON5 read a coordinate-system name and a zone, choose
 * GeocentricTransform or one of the projection subclasses, and load that subclass's zone
 * constants. Callers then set the point stride with setDimension before using the bulk methods,
 * which read and write flat arrays of size points. testTransform runs the whole sequence for one
 * zone: build, set the dimension, project forward, invert, and compare.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.DatumIdentifier;
import gov.priretec.vdatum.DatumIdentifierNADCON5;
import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.geometry.Angular;
import gov.priretec.vdatum.geometry.PointDescription;

import java.io.Serializable;

/**
 * <p>Base class of the map projection and geocentric transforms.</p>
 * <pre>
 *  Subclasses implement:
 *      1. public abstract void loadConstants(int zone); // let subclasses initialize themselves
 *      2. the forward transforms (bulk, bulk with point descriptions, single point)
 *      3. the inverse transforms (bulk, bulk with point descriptions, single point)
 * </pre>
 */
 public abstract class CoordinateTransform implements Serializable, Cloneable {
     private static final long serialVersionUID = 6116394561690580669L;

     protected final static double         rhosec = 206264.8062471; // 3600*180/PI - # of arc seconds in a radian
     protected final static double           esq  = 0.006768658; // eccentricity squared
     protected final static double         epsq   = 0.0068147849; // eccentricity prime squared
     protected final        Datum  horizontalDatum;
     protected final        Ellipsoid       ellipsoid;
     /**
      * Number of values per point in the bulk arrays; it stays 0 until setDimension is called.
      */
     protected              int             dimension;
     protected              String          zone;

     private static final String TM_PROJECTION = "TM";
     private static final String AE_PROJECTION = "AE";
     private static final String LCS_PROJECTION = "LCS";
     private static final String LC_PROJECTION = "LC";
     private static final String OM_PROJECTION = "OM";

     /**
      * The cast makes any datum that is not a SupportedGeodeticDatum fail here with a
      * ClassCastException, which is why both factories check the type first.
      */
     protected CoordinateTransform(Datum horizontalDatum) {
         this.horizontalDatum = horizontalDatum;
         this.ellipsoid = ((SupportedGeodeticDatum) this.horizontalDatum).getEllipsoid();
     }

     public abstract void transform(double[] from, double[] to, int size);

     public abstract void transform(double[] from, double[] to, PointDescription[] xFromDesc, int size);

     public abstract PointDescription transform(double lon, double lat);

     public abstract void inverseTransform(double[] from, double[] to, int size);

     public abstract void inverseTransform(double[] from, double[] to, PointDescription[] xFromDesc, int size);

     public abstract PointDescription inverseTransform(double x, double y);

     /**
      * coordinateSystem is matched case-insensitively against the XYZ, UTM and SPC key names, and
      * any other name throws IllegalArgumentException. The returned transform has its zone
      * constants loaded, but its dimension is still 0 until the caller sets it.
      */
     public static CoordinateTransform getCoordinateTransform(Datum horizontalDatum, String coordinateSystem, String zone) {
         if (!(horizontalDatum instanceof SupportedGeodeticDatum)) {
             throw new IllegalArgumentException("Invalid horizontal datum ["
                 + horizontalDatum.getName() + "]: should be an ellipsoidal datum to get a map projection transform.");
         }

         final Ellipsoid ellipsoid = ((SupportedGeodeticDatum) horizontalDatum).getEllipsoid();
         if (coordinateSystem.equalsIgnoreCase(Key.XYZ.toString())) {
             return new GeocentricTransform(horizontalDatum);
         } else if (coordinateSystem.equalsIgnoreCase(Key.UTM.toString())) {
             // A null zone, "0" or " 0" all become zone 17; any other string goes to
             // DatumIdentifier.getZone unchanged.
             zone = (zone == null || (zone != null && zone.trim().equalsIgnoreCase("0")))
                 ? "17" // default zone (if user input null)
                 : zone;
             final int zoneID = DatumIdentifier.getZone(horizontalDatum, zone);
             // Only the absolute value is tested, so a negative id such as -18 passes along with 1
             // through 60.
             if (Math.abs(zoneID) < 1 || Math.abs(zoneID) > 60) {
                 throw new IllegalArgumentException("Invalid UTM zone [" + zone + "]");
             }
             final CoordinateTransform utm = new TransverseMercator(horizontalDatum);
             utm.loadConstants(zoneID);
             return utm;
         } else if (coordinateSystem.equalsIgnoreCase(Key.SPC.toString())) {
             // An unset SPC zone falls back to 5001 in the same way that UTM falls back to 17.
             zone = (zone == null || (zone != null && zone.trim().equalsIgnoreCase("0")))
                 ? "5001" // default zone (if user input null)
                 : zone;
             final int zoneID = DatumIdentifier.getZone(horizontalDatum, zone);
             // The index picks the projection code out of SPCNAD27_PROJ or SPCNAD83_PROJ, while
             // zoneID is the value passed to loadConstants.
             final int indexSPC = DatumIdentifier.getSPCZoneIndex(horizontalDatum, zone);
             final CoordinateTransform spc;

             // Ellipsoids are compared by identity. CLARKE_1866 reads the NAD27 table with five
             // possible projections, GRS80 reads the NAD83 table with three, and every other
             // ellipsoid is rejected.
             if (ellipsoid == Ellipsoid.CLARKE_1866) {
                 if (DatumIdentifier.SPCNAD27_PROJ[indexSPC].equals("TM")) {
                     spc = new TransverseMercator(horizontalDatum);
                     spc.loadConstants(zoneID);
                 } else if (DatumIdentifier.SPCNAD27_PROJ[indexSPC].equals("LC")) {
                     spc = new LambertTransform(horizontalDatum);
                     spc.loadConstants(zoneID);
                 } else if (DatumIdentifier.SPCNAD27_PROJ[indexSPC].equals("AE")) {
                     spc = new AzimuthalEquidistantTransform(horizontalDatum);
                     spc.loadConstants(zoneID);
                 } else if (DatumIdentifier.SPCNAD27_PROJ[indexSPC].equals("LCS")) {
                     spc = new LambertConicSingleParallelTransform(horizontalDatum);
                     spc.loadConstants(zoneID);
                 } else { // Oblique Mercator
                     // Any code other than TM, LC, AE or LCS ends up here, and the constants are
                     // loaded for 5001 whatever zone was requested.
                     spc = new ObliqueMercatorTransform(horizontalDatum);
                     spc.loadConstants(5001);
                }
             } else if (ellipsoid == Ellipsoid.GRS80) {
                if (DatumIdentifier.SPCNAD83_PROJ[indexSPC].equals("TM")) {
                     spc = new TransverseMercator(horizontalDatum);
                     spc.loadConstants(zoneID);
                } else if (DatumIdentifier.SPCNAD83_PROJ[indexSPC].equals("LC")) {
                     spc = new LambertTransform(horizontalDatum);
                     spc.loadConstants(zoneID);
                } else { // Oblique Mercator
                     // Codes other than TM and LC end up here, which also loads zone 5001.
                     spc = new ObliqueMercatorTransform(horizontalDatum);
                     spc.loadConstants(5001);
                }
             } else {
                 throw new IllegalArgumentException("Invalid horizontal datum ["
                     + horizontalDatum.getName() + "]: SPC is available in NAD83 and NAD27 only.");
             }
             return spc;
         } else {
             throw new IllegalArgumentException("Invalid coordinate system [" + coordinateSystem + "]");
         }
     }

     // get Coordinate Transformation using only the short list of NADCON5 datums & areas
     public static CoordinateTransform getCoordinateTransformNADCON5(Datum horizontalDatum, String coordinateSystem, String zone) {
         // The selection is the same as in getCoordinateTransform, except that zone ids, SPC
         // indexes and projection tables come from DatumIdentifierNADCON5.
         if (!(horizontalDatum instanceof SupportedGeodeticDatum)) {
             throw new IllegalArgumentException("Invalid horizontal datum ["
                 + horizontalDatum.getName() + "]: should be an ellipsoidal datum to get a map projection transform.");
         }

         final Ellipsoid ellipsoid = ((SupportedGeodeticDatum) horizontalDatum).getEllipsoid();
         if (coordinateSystem.equalsIgnoreCase(Key.XYZ.toString())) {
             return new GeocentricTransform(horizontalDatum);
         } else if (coordinateSystem.equalsIgnoreCase(Key.UTM.toString())) {
             zone = (zone == null || (zone != null && zone.trim().equalsIgnoreCase("0")))
                 ? "17" // default zone (if user input null)
                 : zone;
             final int zoneID = DatumIdentifierNADCON5.getZone(horizontalDatum, zone);
             if (Math.abs(zoneID) < 1 || Math.abs(zoneID) > 60) {
                 throw new IllegalArgumentException("Invalid UTM zone [" + zone + "]");
             }
             final CoordinateTransform utm = new TransverseMercator(horizontalDatum);
             utm.loadConstants(zoneID);
             return utm;
         } else if (coordinateSystem.equalsIgnoreCase(Key.SPC.toString())) {
             zone = (zone == null || (zone != null && zone.trim().equalsIgnoreCase("0")))
                 ? "5001" // default zone (if user input null)
                 : zone;
             final int zoneID = DatumIdentifierNADCON5.getZone(horizontalDatum, zone);
             final int indexSPC = DatumIdentifierNADCON5.getSPCZoneIndex(horizontalDatum, zone);
             final CoordinateTransform spc;

             if (ellipsoid == Ellipsoid.CLARKE_1866) {
                 if (DatumIdentifierNADCON5.SPCNAD27_PROJ[indexSPC].equals("TM")) {
                     spc = new TransverseMercator(horizontalDatum);
                     spc.loadConstants(zoneID);
                 } else if (DatumIdentifierNADCON5.SPCNAD27_PROJ[indexSPC].equals("LC")) {
                     spc = new LambertTransform(horizontalDatum);
                     spc.loadConstants(zoneID);
                 } else if (DatumIdentifierNADCON5.SPCNAD27_PROJ[indexSPC].equals("AE")) {
                     spc = new AzimuthalEquidistantTransform(horizontalDatum);
                     spc.loadConstants(zoneID);
                 } else if (DatumIdentifierNADCON5.SPCNAD27_PROJ[indexSPC].equals("LCS")) {
                     spc = new LambertConicSingleParallelTransform(horizontalDatum);
                     spc.loadConstants(zoneID);
                 } else { // Oblique Mercator
                     spc = new ObliqueMercatorTransform(horizontalDatum);
                     spc.loadConstants(5001);
                }
             } else if (ellipsoid == Ellipsoid.GRS80) {
                if (DatumIdentifierNADCON5.SPCNAD83_PROJ[indexSPC].equals("TM")) {
                     spc = new TransverseMercator(horizontalDatum);
                     spc.loadConstants(zoneID);
                } else if (DatumIdentifierNADCON5.SPCNAD83_PROJ[indexSPC].equals("LC")) {
                     spc = new LambertTransform(horizontalDatum);
                     spc.loadConstants(zoneID);
                } else { // Oblique Mercator
                     spc = new ObliqueMercatorTransform(horizontalDatum);
                     spc.loadConstants(5001);
                }
             } else {
                 throw new IllegalArgumentException("Invalid horizontal datum ["
                     + horizontalDatum.getName() + "]: SPC is available in NAD83 and NAD27 only.");
             }
             return spc;
         } else {
             throw new IllegalArgumentException("Invalid coordinate system [" + coordinateSystem + "]");
         }
     }

     public abstract void loadConstants(int zone);

     protected double getLonDiff(double lon, double clon) { // get longitude offset, properly corrected for crossing the 0/360-degree line
         // Inputs are in radians. Example: lon 0.1 and clon 6.2 give -6.1, which is below -PI, so
         // 2PI is added to give about 0.183. Only one correction is applied, so the result falls
         // within [-PI, PI] only when the raw difference is within 3PI.
         double dlon = lon - clon; // offset
         if (dlon > Math.PI) {
             dlon -= (Math.PI * 2.0); // as lon increases const lon is crossed from  minus side
         } else if (dlon < -Math.PI) {
             dlon += (Math.PI * 2.0); // as lon increases const lon is crossed from plus side
         }
         return dlon;
     }

     public void setDimension(int dimension) {
         this.dimension = dimension;
         if (this.dimension < 2) {
             throw new IllegalArgumentException("Invalid transform dimension [" + String.valueOf(dimension) + "].");
         }
     }

     /**
      * Converts decimal degrees into a degrees-minutes-seconds string through Angular.toDMS.
      */
     protected static String dmsFormat(final double dec_degs) {
         Angular angular = new Angular(dec_degs);
         return angular.toDMS();
     }

     public String getZone() { return zone; }

     /**
      * Round-trip check for one state plane zone, first on NAD27 and then on NAD83. Each pass
      * projects (lon, lat), inverts the result and prints the drift. Dimension 2 is set before use
      * because the factory leaves it at 0.
      */
     public static void testTransform(int zoneID, double lon, double lat) {
         double[] holder = new double[0];

         System.out.println("Testing point: " + String.valueOf(lon) + "," + String.valueOf(lat));
         CoordinateTransform ctLatLon27 = getCoordinateTransform(SupportedGeodeticDatum.NAD27, Key.SPC.toString(), String.valueOf(zoneID));
         ctLatLon27.setDimension(2);
         ctLatLon27.loadConstants(zoneID);
         final PointDescription utmDesc = ctLatLon27.transform(lon, lat);
         System.out.println("Forward: " + utmDesc.toString());
         double[] coords = utmDesc.getCoordinates(false);

         // The inverse runs only when the forward result carries at least two coordinates.
         if (coords.length >= 2) {
             final PointDescription llDesc = ctLatLon27.inverseTransform(coords[0], coords[1]);
             double[] llCoords = llDesc.getCoordinates(false);
             double lonBack = llCoords[0];
             double latBack = llCoords[1];
             System.out.println("Backward: " + llDesc.toString());
             // Degrees times 3600 gives arc-seconds, and the int cast truncates toward zero. For
             // example, a drift of 0.0004 degrees prints as 1, and any drift under 1/3600 of a
             // degree prints as 0.
             System.out.println("Lon diff (sec): " + (int)((lonBack - lon) * 3600.) + " Lat diff (sec): " + (int)((latBack - lat) * 3600.));
         }

         // The same zone string on the GRS80 datum, so this pass reads the NAD83 projection table
         // instead.
         CoordinateTransform ct = CoordinateTransform.getCoordinateTransform(SupportedGeodeticDatum.NAD83, Key.SPC.toString(), String.valueOf(zoneID));
         ct.setDimension(2);
         ct.loadConstants(zoneID);
         final PointDescription utmDesc2 = ct.transform(lon, lat);
         System.out.println("Forward: " + utmDesc2.toString());
         double[] coords2 = utmDesc2.getCoordinates(false);

         if (coords2.length >= 2) {
             final PointDescription llDesc2 = ct.inverseTransform(coords2[0], coords2[1]);
             double[] llCoords2 = llDesc2.getCoordinates(false);
             double lonBack = llCoords2[0];
             double latBack = llCoords2[1];
             System.out.println("Backward: " + llDesc2);
             System.out.println("Lon diff (sec): " + (int)((lonBack - lon) * 3600.) + " Lat diff (sec): " + (int)((latBack - lat) * 3600.));
         }
     }

 }
