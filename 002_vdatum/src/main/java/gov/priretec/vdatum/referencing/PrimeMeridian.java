package gov.priretec.vdatum.referencing;

import java.io.Serializable;

/**
 * A PrimeMeridian is used to describe the meridian from which measurements of longitude
 * originates.
 *
 */
public class PrimeMeridian implements Serializable
{
   
   /**
    * A fixed serial version keeps serialized instances readable while the serialized form is
    * unchanged.
    */
   private static final long serialVersionUID = -5117437181854975864L;
   
   /**
    * Greenwich <i>prime meridian</i>, at longitude <var>λ</var> = 0.
    */
   public static final PrimeMeridian GREENWICH = new PrimeMeridian(0.0);
   
   /**
    * The longitude, in decimal degrees, relative to Greenwich.
    */
   private final double greenwichLongitude;

   
   //--------------------------------------------------------------------------------
   /**
    * Creates a prime meridian.
    *
    * @param greenwichLongitude The longitude, in decimal degrees, relative to Greenwich.
    */
   public PrimeMeridian(final double greenwichLongitude)
   {
      // The value is stored as given, with no range check or normalisation, so 360.0 and 0.0 stay
      // distinct.
      this.greenwichLongitude = greenwichLongitude;
   }

   
   //--------------------------------------------------------------------------------
   /**
    * Returns the longitude, in decimal degrees, relative to Greenwich.
    *
    * @return The longitude relative to Greenwich in decimal degrees.
    */
   public double getGreenwichLongitude()
   {
      return greenwichLongitude;
   }
   
}
