package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Oblique Mercator (Hotine) transform for State Plane Coordinate zones.
 * 
 * For GRS80 the zone constants are read from a properties file; for Clarke 1866 the
 * constants are fixed in the series expansions.  Northing, easting, convergence and
 * scale factor are computed from the series terms sgo, cgo and xi.
 */

public class ObliqueMercatorTransform extends CoordinateTransform
{
   
   private static final long serialVersionUID = -2542525247831728312L;
   
   /**
    * False easting (fe) and false northing (fn) of the zone origin, read from the
    * zone properties file.
    */
   private double falseNorthing, falseEasting;

   /** 
    * Azimuth of the zone's central line, in radians, subtracted from the convergence.
    */
   private double azimuth;
   
   /**
    * B is used in the series expansion of latitude.
    * C is used in the series expansion of latitude.
    * D is used in the series expansion of northing and easting.
    * sgo, cgo, cgc, sgc are sine and cosine terms of the zone.
    * xi is the scale term and lono the longitude origin.
    * f0, f2, f4, and f6 are coefficients that are applied to the series expansion of latitude.
    */
   private double bCoef, cCoef, dCoef, sgo, cgo, cgc, sgc, xi, lono, f0, f2, f4, f6;


   //--------------------------------------------------------------------------------
   public ObliqueMercatorTransform(Datum datum)
   {
      super(datum);
   }


   //--------------------------------------------------------------------------------
   @Override
   public void transform(double[] inputCoordinates, double[] outputCoordinates, int length)
   {
      // One description per point, flagged nodata when either of the first two ordinates is
      // NODATA. inputCoordinates must hold at least length * dimension values.
      PointDescription[] description = new PointDescription[length];
      for (int i = 0; i < description.length; i++) {
         description[i] = new PointDescription();
         // Flag the point if either ordinate is in no data state
         if (Registry.isNODATA(inputCoordinates[i*dimension]) || Registry.isNODATA(inputCoordinates[i*dimension+1])) {
            description[i].put("nodata", "y");
         }
      }
      transform(inputCoordinates, outputCoordinates, description, length);
   }

   @Override
   public void inverseTransform(double[] inputCoordinates, double[] outputCoordinates, int length)
   {
      // Same flagging as transform; the four-argument overload does the work.
      PointDescription[] description = new PointDescription[length];
      for (int i = 0; i < description.length; i++) {
         description[i] = new PointDescription();
         // Flag the point if either ordinate is in no data state
         if (Registry.isNODATA(inputCoordinates[i*dimension]) || Registry.isNODATA(inputCoordinates[i*dimension+1])) {
            description[i].put("nodata", "y");
         }
      }
      inverseTransform(inputCoordinates, outputCoordinates, description, length);
   }
   
   
   //--------------------------------------------------------------------------------
   @Override
   public void loadConstants(int zoneID)
   {
      zone = String.valueOf(zoneID);
      // Three-digit zone IDs are zero-padded to four, e.g. 501 becomes "0501" while 5001 stays as
      // is. The padded string is the prefix of every property key and part of the file name.
      if (zone.length() == 3) zone = "0" + zone;
      String BASE = "resources/nad";
      // Clarke 1866 reads no file, because its formulas use fixed literals. The GRS80 fields below
      // keep whatever values they held.
      if (ellipsoid == Ellipsoid.CLARKE_1866) {
         BASE += "27spc";
      } else if (ellipsoid == Ellipsoid.GRS80) {
         BASE += "83spc";
         // Zone 5001 gives resources/nad83spc5001.properties. It resolves relative to this class's
         // package because the name has no leading slash.
         String name = BASE + zone + ".properties";
         Properties prop = new Properties();
         try (InputStream fis = ObliqueMercatorTransform.class.getResourceAsStream(name)) {
            prop.load(fis);
         } catch (IOException e) {
            throw new IllegalArgumentException("Unable to load SPC properties file [" + name + "]");
         }
         // The file gives the azimuth in degrees; it is stored in radians for the convergence
         // formula.
         azimuth = Math.toRadians(Double.parseDouble(prop.getProperty(zone + ".azimuth")));
         falseEasting = Double.parseDouble(prop.getProperty(zone + ".fe"));
         falseNorthing = Double.parseDouble(prop.getProperty(zone + ".fn"));
         // The const value lists 13 comma-separated numbers in the order assigned below. With 12
         // or fewer, none are assigned and every coefficient keeps its earlier value.
         String terms[] = prop.getProperty(zone + ".const").split(",");
         if (terms.length > 12) {
            bCoef = Double.parseDouble(terms[0]);
            cCoef = Double.parseDouble(terms[1]);
            dCoef = Double.parseDouble(terms[2]);
            sgo = Double.parseDouble(terms[3]);
            cgo = Double.parseDouble(terms[4]);
            cgc = Double.parseDouble(terms[5]);
            sgc = Double.parseDouble(terms[6]);
            xi = Double.parseDouble(terms[7]);
            lono = Double.parseDouble(terms[8]);
            f0 = Double.parseDouble(terms[9]);
            f2 = Double.parseDouble(terms[10]);
            f4 = Double.parseDouble(terms[11]);
            f6 = Double.parseDouble(terms[12]);
         }
      }
   }

   @Override
   public PointDescription transform(double longitude, double latitude)
   {
      // Returns easting,northing in oPoint, plus convergence in degrees, scale factor and zone. A
      // NODATA ordinate returns -999999,-999999 with the nodata flag and no other entries.
      double y = 0.0, x = 0.0, lambda, phi, u, v, k = 0.0, conv = 0.0;
      // Handling of null and error conditions
      if (Registry.isNODATA(longitude) || Registry.isNODATA(latitude)) {
         PointDescription description = new PointDescription();
         description.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
         description.put("nodata", "y");
         return description;
      }
      // Need to measure phi in radians and lambda in radians, uninverted
      phi = Math.toRadians(latitude);
      lambda = Math.toRadians(longitude);
      
      if (ellipsoid == Ellipsoid.GRS80) {
         double S1 = Math.sin(phi);
         double C1 = Math.cos(phi);
         // The longitude is negated before lono is subtracted; the inverse undoes this by adding
         // -lono.
         double l = -lambda - lono;
         double S2 = Math.sin(bCoef * l);
         double C2 = Math.cos(bCoef * l);
         // Now we calculate the series expansion
         double u_sub_C = (
               (Math.log((1 + S1)/(1 - S1))) - 
               ellipsoid.e * (Math.log((1 + ellipsoid.e * S1)/(1 - ellipsoid.e * S1)))
         ) / 2;
         // u_sub_C is an isometric latitude. At latitude ±90 S1 is ±1 and the first log is
         // infinite, so poles have no finite result.
         double Q = bCoef * u_sub_C + cCoef;
         // Series Expansion (Type A)
         double S5 = (cgo * Math.sinh(Q) - sgo * S2) / C2;
         // v takes the log of C5, so it is NaN where C5 is negative and infinite where C5 is zero.
         double C5 = (Math.cosh(Q) - sgo * Math.sinh(Q) - cgo * S2) / (Math.cosh(Q) + sgo * Math.sinh(Q) + cgo * S2);
         u = dCoef * Math.atan(S5);
         v = (dCoef * Math.log(C5)) / 2;
         // Rotate (u, v) by the angle whose sine and cosine are sgc and cgc, then shift by the
         // false origin. The inverse applies the transpose of this rotation.
         y = u * cgc - v * sgc + falseNorthing;
         x = u * sgc + v * cgc + falseEasting;
         // Now we do quick calculations for Convergence and Scale Factor
         conv = Math.atan((sgo - (cgo * S2 * Math.sinh(Q))) / (cgo * C2 * Math.cosh(Q))) - azimuth;
         // This divides by cos(phi), so the scale factor is infinite at the poles.
         k = xi * Math.sqrt(1 - ellipsoid.esq * S1 * S1) * Math.cos(u/dCoef) / C1 / C2;
      } else if (ellipsoid == Ellipsoid.CLARKE_1866) {
         // Type B Series Expansion
         double n = 0.082271854223003;
         // This branch never reads the loaded zone constants, so only oZone depends on the zone. a
         // equals Math.E, so Math.pow(a, s) is exp(s).
         double a = 2.718281828459045;
         double e = 1.00029977273;
         double K = 0.00447599131;
         double R = 6.38635267013E6;
         double A = 0.327015517176;
         double B = 0.945018968871;
         double t = 0.3460412203;
         // And now the start of the series expansion
         double S1 = Math.sin(phi);
         double C1 = Math.cos(phi);
         double l1 = e * (-lambda - 1.7717540856301);
         double S2 = Math.sin(l1);
         double C2 = Math.cos(l1);
         double u_sub_C = e * (Math.log(Math.tan(Math.PI/4 + phi/2)) - (n/2) * Math.log((1 + n * S1) / (1 - n * S1))) + K;
         double e1 = Math.pow(a, u_sub_C);
         double e2 = Math.pow(a, -u_sub_C);
         // S3 and C3 are the hyperbolic sine and cosine of u_sub_C.
         double S3 = (e1 - e2)/2;
         double C3 = (e1 + e2)/2;
         double d1 = (B * S3 + A * S2) / C2;
         double d2 = (C3 + A * S3 - B * S2) / (C3 - A * S3 + B * S2);
         u = R * Math.atan(d1);
         v = (R/2) * Math.log(d2);
         // Rotate by 0.6 and 0.8, which keeps lengths since 0.6² + 0.8² = 1. Then shift by 5E6 and
         // scale by 3.28083333333 into US survey feet.
         x = 3.28083333333 * (5E6 - (0.6*u) + (0.8*v));
         y = 3.28083333333 * ((0.6*v) + (0.8*u) - 5E6);
         // Can't forget to change from Meters to US Survey Feet on x and y
         // Now we do quick calculations for Convergence and Scale Factor
         double S4 = (3*C3*C2 - 4*S3*S2 - 4*t) / (4*C3*C2 + 3*S3*S2 + 3*t);
         conv = Math.atan(S4);
         // n stands in for the eccentricity here, so esq is its square.
         double esq = n * n;
         k = 1.0015773595 * Math.sqrt(1 - esq * S1 * S1) * Math.cos(u/R) / C1 / C2;
         // Turn x and y into Meters from US Survey Feet
         x = Unit.convert(x, Unit.US_FOOT, Unit.METER);
         y = Unit.convert(y, Unit.US_FOOT, Unit.METER);
      }
      
      // For an ellipsoid that is neither GRS80 nor Clarke 1866 this returns 0.0,0.0 with zero
      // convergence and zero scale.
      PointDescription description = new PointDescription();
      description.put("oPoint", String.valueOf(x) + "," + String.valueOf(y));
      description.put("oConvergence", String.valueOf(Math.toDegrees(conv)));
      description.put("oScaleFactor", String.valueOf(k));
      description.put("oZone", zone);
      return description;
   }

   @Override
   public PointDescription inverseTransform(double x, double y)
   {
      // Handling of null and error conditions
      if (Registry.isNODATA(y) || Registry.isNODATA(x)) {
         PointDescription description = new PointDescription();
         description.put("oPoint", String.valueOf(-999999) + "," + String.valueOf(-999999));
         description.put("nodata", "y");
         return description;
      }
      
      double u, v, ap, bp, cp, phi = 0, lambda = 0; 
      // Unlike transform, every ellipsoid other than GRS80 takes the Clarke 1866 path.
      if (ellipsoid == Ellipsoid.GRS80) {
         // Type A Series Expansion
         u =  sgc * (x - falseEasting) + cgc * (y - falseNorthing);
         v =  cgc * (x - falseEasting) - sgc * (y - falseNorthing);
         ap = Math.sinh(v/dCoef);
         bp = Math.cosh(v/dCoef);
         cp = Math.sin(u/dCoef);
         double Q = (Math.log((bp - sgo * ap + cgo * cp) / (bp + sgo * ap - cgo * cp))/2 - cCoef)/bCoef;
         double S = 2 * Math.atan((Math.exp(Q) - 1) / (Math.exp(Q) + 1));
         double C = Math.cos(S);
         // S is 2·atan(tanh(Q/2)); the f series in powers of cos(S) then adds the latitude
         // correction.
         phi = S + (f0 + f2 * Math.pow(C,2) + f4 * Math.pow(C,4) + f6 * Math.pow(C,6)) * C * Math.sin(S);
         lambda = -lono + (Math.atan((sgo * cp + cgo * ap) / Math.cos(u/dCoef))) / bCoef;
      } else {
         // Type B Series Expansion
         x = Unit.convert(x, Unit.METER, Unit.US_FOOT);
         y = Unit.convert(y, Unit.METER, Unit.US_FOOT);
         double n = 0.082271854223003;
         double a = 2.718281828459045;
         double e = 1.00029977273;
         double K = 0.00447599131;
         double R = 6.38635267013E6;
         double A = 0.327015517176;
         double B = 0.945018968871;
         double t = 0.3460412203;
         
         // These solve the forward equations. 0.182880365761 is 0.6 / 3.28083333333 and
         // 0.243840487681 is 0.8 / 3.28083333333, which undoes the feet scaling. Solving -0.6u +
         // 0.8v = x - 5E6 and 0.8u + 0.6v = y + 5E6 gives the offsets 7E6 and -1E6.
         double u_sub_C = (-0.182880365761 * x + 0.243840487681 * y + 7E6) / R;
         double v_sub_C = (0.243840487681 * x + 0.182880365761 * y - 1E6) / R;
         double e1 = Math.pow(a, v_sub_C);
         double e2 = Math.pow(a, -v_sub_C);
         double S3 = (e1 - e2)/2;
         double C3 = (e1 + e2)/2;
         double S2 = Math.sin(u_sub_C);
         double C2 = Math.cos(u_sub_C);
         // 2·atan(exp(s)) - π/2 turns an isometric value back into a latitude, inverting the
         // forward u_sub_C.
         double u1 = 2 * Math.atan(Math.pow(a, (Math.log((C3 + A * S3 + B * S2) / (C3 - A * S3 - B * S2)) / (2 * e) - K/e))) - Math.PI/2;
         double u2 = Math.sin(u1);
         double u3 = Math.cos(u1);
         double u4 = u3*u3;
         // The polynomial in cos²(u1) corrects u1 to the latitude.
         phi = u1 + u2*u3*(0.006761032571 + u4*(0.000053172205 + u4*(0.000000573027 + 0.000000007128 * u4)));
         lambda = -(1.7717540856301 + Math.atan((A * S2 - B * S3) / C2) / e);
      }
      
      PointDescription description = transform(Math.toDegrees(lambda), Math.toDegrees(phi));  // Supplies convergence, scale factor and zone at this lat, lon
      // The forward call put easting,northing in oPoint; this replaces it with longitude,latitude
      // in degrees.
      description.put("oPoint",String.valueOf(Math.toDegrees(lambda)) + "," + String.valueOf(Math.toDegrees(phi)));
      return description;
   }
   
   private static void main(String args[]) throws CoordinateTransformException
   {
      // Runs testTransform for zone 5001 at longitude -135.0, latitude 58.5.
      CoordinateTransform.testTransform(5001, -135.0, 58.5);
   }

   
   /**
    * Transforms longitude/latitude pairs to easting/northing, storing the zone,
    * convergence and scale factor of each point in its PointDescription.
    */
   @Override
   public void transform(double[] inputCoordinates, double[] outputCoordinates, PointDescription[] description, int length)
   {
      
      
      // Every ordinate is copied first, so any beyond the first two pass through unchanged. For an
      // ellipsoid that is neither GRS80 nor Clarke 1866 the output is just the input. Each point
      // is read before its slots are written, so the two arrays may be the same. description needs
      // length non-null entries.
      System.arraycopy(inputCoordinates, 0, outputCoordinates, 0, length * dimension);      
      double lambda, phi, u, v, k = 0.0, a, b, c, conv = 0.0;
      if (ellipsoid == Ellipsoid.GRS80) {
         
         for (int i = 0; i < length; i++) {
            // Handling of null and error conditions. Should only hit if one is true as they are
            // collapsed into -999999 before calling.  Watch if this changes and fix accordingly.
            if ( !(Registry.isNODATA(inputCoordinates[i*dimension]) || Registry.isNODATA(inputCoordinates[i*dimension+1])) ) {
               
               // Need to measure phi in radians and lambda in radians, uninverted
               phi = Math.toRadians(inputCoordinates[i*dimension+1]);
               lambda = Math.toRadians(inputCoordinates[i*dimension]);
               // Start of Series Expansion, Type A methodology
               double S1 = Math.sin(phi);
               double C1 = Math.cos(phi);
               double l = -lambda - lono;
               double S2 = Math.sin(bCoef * l);
               double C2 = Math.cos(bCoef * l);
               // Now we calculate the series expansion
               double u_sub_C = (
                     (Math.log((1 + S1)/(1 - S1))) - 
                     ellipsoid.e * (Math.log((1 + ellipsoid.e * S1)/(1 - ellipsoid.e * S1)))
               ) / 2;
               double Q = bCoef * u_sub_C + cCoef;
               // b holds the ratio for the log until v is computed, then is reused for easting; c
               // holds northing.
               a = (cgo * Math.sinh(Q) - sgo * S2) / C2;
               b = (Math.cosh(Q) - sgo * Math.sinh(Q) - cgo * S2) / (Math.cosh(Q) + sgo * Math.sinh(Q) + cgo * S2);
               u = dCoef * Math.atan(a);
               v = (dCoef * Math.log(b)) / 2;
               c = u * cgc - v * sgc + falseNorthing;
               b = u * sgc + v * cgc + falseEasting;
               // Now we do quick calculations for Convergence and Scale Factor
               conv = Math.atan((sgo - (cgo * S2 * Math.sinh(Q))) / (cgo * C2 * Math.cosh(Q))) - azimuth;
               k = (xi * Math.sqrt(1 - ellipsoid.esq * S1 * S1) * Math.cos(u / dCoef)) / C1 / C2;
               
               description[i].put("oZone", zone);
               description[i].put("oConvergence", String.valueOf(Math.toDegrees(conv)));
               description[i].put("oScaleFactor", String.valueOf(k));
               // Slot 0 receives easting and slot 1 northing, matching the longitude, latitude
               // order of the input.
               outputCoordinates[i*dimension+1] = c;
               outputCoordinates[i*dimension] = b;
               
            } else {
               
               // NODATA points still get the zone, with -999999 for convergence and scale.
               outputCoordinates[i*dimension+1] = -999999.0;
               outputCoordinates[i*dimension] = -999999.0;
               
               description[i].put("oZone", zone);
               description[i].put("oConvergence", String.valueOf(-999999));
               description[i].put("oScaleFactor", String.valueOf(-999999));
            }
         }
         
      } else if (ellipsoid == Ellipsoid.CLARKE_1866) { 
         
         for (int i = 0; i < length; i++) {
            // Handling of null and error conditions. Should only hit if one is true as they are
            // collapsed into -999999 before calling.  Watch if this changes and fix accordingly.
            if ( !(Registry.isNODATA(inputCoordinates[i*dimension]) || Registry.isNODATA(inputCoordinates[i*dimension+1])) ) {

               // Need to measure phi in radians and lambda in radians, uninverted
               phi = Math.toRadians(inputCoordinates[i*dimension+1]);
               lambda = Math.toRadians(inputCoordinates[i*dimension]);
               // Type B Series Expansion
               double n = 0.082271854223003;
               double aa = 2.718281828459045;
               double e = 1.00029977273;
               double K = 0.00447599131;
               double R = 6.38635267013E6;
               double A = 0.327015517176;
               double B = 0.945018968871;
               double t = 0.3460412203;
               // And now the start of the series expansion
               double S1 = Math.sin(phi);
               double C1 = Math.cos(phi);
               // As 1.7717540856301 is constant, we'll use a variable name to represent it
               double offset = 1.7717540856301;
               double l1 = e * (-lambda - offset);
               double S2 = Math.sin(l1);
               double C2 = Math.cos(l1);
               double u_sub_C = e * (Math.log(Math.tan(Math.PI/4 + phi/2)) - (n/2) * Math.log((1 + n * S1) / (1 - n * S1))) + K;
               double e1 = Math.pow(aa, u_sub_C);
               double e2 = Math.pow(aa, -u_sub_C);
               double S3 = (e1 - e2)/2;
               double C3 = (e1 + e2)/2;
               double c1 = (B * S3 + A * S2) / C2;
               double c2 = (C3 + A * S3 - B * S2) / (C3 - A * S3 + B * S2);
               u = R * Math.atan(c1);
               v = (R/2) * Math.log(c2);
               a = 3.28083333333 * (5E6 - (0.6*u) + (0.8*v));
               b = 3.28083333333 * ((0.6*v) + (0.8*u) - 5E6);
               // a and b are in US Survey Feet and are converted back to Meters when stored
               // Now we do quick calculations for Convergence and Scale Factor
               double S4 = (3*C3*C2 - 4*S3*S2 - 4*t) / (4*C3*C2 + 3*S3*S2 + 3*t);
               conv = Math.atan(S4);
               double esq = n * n;
               k = 1.0015773595 * Math.sqrt(1 - esq * S1 * S1) * Math.cos(u/R) / C1 / C2;
               
               description[i].put("oZone", zone);
               description[i].put("oConvergence", String.valueOf(Math.toDegrees(conv)));
               description[i].put("oScaleFactor", String.valueOf(k));
               outputCoordinates[i*dimension+1] = Unit.convert(b, Unit.US_FOOT, Unit.METER);
               outputCoordinates[i*dimension] = Unit.convert(a, Unit.US_FOOT, Unit.METER);
               
            } else { 
               
               outputCoordinates[i*dimension+1] = -999999.0;
               outputCoordinates[i*dimension] = -999999.0;
               
               description[i].put("oZone", zone);
               description[i].put("oConvergence", String.valueOf(-999999));
               description[i].put("oScaleFactor", String.valueOf(-999999));
            }
         }
         
      }
      
   }


   @Override
   public void inverseTransform(double[] inputCoordinates, double[] outputCoordinates, PointDescription[] description, int length)
   {
      
      // The same copy-first rule as transform applies: extra ordinates and unknown ellipsoids pass
      // through unchanged.
      System.arraycopy(inputCoordinates, 0, outputCoordinates, 0, length * dimension);
      double phi, lambda, x, y, ap, bp, cp, u, v;
      if (ellipsoid == Ellipsoid.GRS80) {

         for (int i = 0; i < length; i++) {
            // Handling of null and error conditions. Should only reach this if one is true as they are
            // collapsed into -999999 before calling.  Watch if this changes and fix accordingly.
            if (!(Registry.isNODATA(inputCoordinates[i*dimension]) || Registry.isNODATA(inputCoordinates[i*dimension+1]))) {

               x = inputCoordinates[i*dimension];
               y = inputCoordinates[i*dimension+1];
               u =  sgc * (x - falseEasting) + cgc * (y - falseNorthing);
               v =  cgc * (x - falseEasting) - sgc * (y - falseNorthing);
               ap = Math.sinh(v/dCoef);
               bp = Math.cosh(v/dCoef);
               cp = Math.sin(u/dCoef);
               double Q = (Math.log((bp - sgo * ap + cgo * cp) / (bp + sgo * ap - cgo * cp))/2 - cCoef)/bCoef;
               double S = 2 * Math.atan((Math.exp(Q) - 1) / (Math.exp(Q) + 1));
               double C = Math.cos(S);
               phi = S + (f0 + f2 * Math.pow(C,2) + f4 * Math.pow(C,4) + f6 * Math.pow(C,6)) * C * Math.sin(S);
               lambda = -lono + (Math.atan((sgo * cp + cgo * ap) / Math.cos(u/dCoef))) / bCoef;

               outputCoordinates[i*dimension+1] = Math.toDegrees(phi);
               outputCoordinates[i*dimension] = Math.toDegrees(lambda);

               // Convergence and scale at the computed point come from the forward transform and
               // are stored under the i-prefixed keys.
               PointDescription tmp = transform(Math.toDegrees(lambda), Math.toDegrees(phi));
               description[i].put("iZone", zone);
               description[i].put("iConvergence", tmp.get("oConvergence"));
               description[i].put("iScaleFactor", tmp.get("oScaleFactor"));

            } else {
               
               // Unlike transform, a NODATA point gets no zone, convergence or scale entries.
               outputCoordinates[i*dimension+1] = -999999.0;
               outputCoordinates[i*dimension] = -999999.0;
               
            }
         }

      } else if (ellipsoid == Ellipsoid.CLARKE_1866) {

         for (int i = 0; i < length; i++) {
            // Handling of null and error conditions. Should only hit if one is true as they are
            // collapsed into -999999 before calling.  Watch if this changes and fix accordingly.
            if (!(Registry.isNODATA(inputCoordinates[i*dimension]) || Registry.isNODATA(inputCoordinates[i*dimension+1]))) {
               // Type B Series Expansion
               x = Unit.convert(inputCoordinates[i*dimension], Unit.METER, Unit.US_FOOT);
               y = Unit.convert(inputCoordinates[i*dimension+1], Unit.METER, Unit.US_FOOT);

               double n = 0.082271854223003;
               double aa = 2.718281828459045;
               double e = 1.00029977273;
               double K = 0.00447599131;
               double R = 6.38635267013E6;
               double A = 0.327015517176;
               double B = 0.945018968871;
               double t = 0.3460412203;

               double u_sub_C = (-0.182880365761 * x + 0.243840487681 * y + 7E6) / R;
               double v_sub_C = (0.243840487681 * x + 0.182880365761 * y - 1E6) / R;
               double e1 = Math.pow(aa, v_sub_C);
               double e2 = Math.pow(aa, -v_sub_C);
               double S3 = (e1 - e2)/2;
               double C3 = (e1 + e2)/2;
               double S2 = Math.sin(u_sub_C);
               double C2 = Math.cos(u_sub_C);
               double u1 = 2 * Math.atan(Math.pow(aa, (Math.log((C3 + A * S3 + B * S2) / (C3 - A * S3 - B * S2)) / (2 * e) - K/e))) - Math.PI/2;
               double u2 = Math.sin(u1);
               double u3 = Math.cos(u1);
               double u4 = u3*u3;
               phi = u1 + u2*u3*(0.006761032571 + u4*(0.000053172205 + u4*(0.000000573027 + 0.000000007128 * u4)));
               lambda = -(1.7717540856301 + Math.atan((A * S2 - B * S3) / C2) / e);

               outputCoordinates[i*dimension+1] = Math.toDegrees(phi);
               outputCoordinates[i*dimension] = Math.toDegrees(lambda);

               PointDescription tmp = transform(Math.toDegrees(lambda), Math.toDegrees(phi));
               description[i].put("iZone", zone);
               description[i].put("iConvergence", tmp.get("oConvergence"));
               description[i].put("iScaleFactor", tmp.get("oScaleFactor"));

            } else {
               
               outputCoordinates[i*dimension+1] = -999999.0;
               outputCoordinates[i*dimension] = -999999.0;
               
            } 
         }

      }
      
   }

}
