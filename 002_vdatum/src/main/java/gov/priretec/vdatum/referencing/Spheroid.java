/*
 * Models a sphere as an ellipsoid of revolution with one radius, handing it to the Ellipsoid
 * constructor.
 */
package gov.priretec.vdatum.referencing;

/**
 * Spheroid or <i>Ellipsoide de revolution</i>.
 */
public class Spheroid extends Ellipsoid
{

   private static final long serialVersionUID = -4034860246318916639L;

   
   //--------------------------------------------------------------------------------
   protected Spheroid(String name, double semiMajorAxis)
   {
      // The radius fills both axis arguments, but only the first copy passes through validate.
      super(name, validate("Spheroid radius ", semiMajorAxis), semiMajorAxis,
            Double.POSITIVE_INFINITY, true);
   }
   
}
