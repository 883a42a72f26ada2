package gov.priretec.vdatum.referencing;

/**
 * Describes a geodetic datum within the context of an ellipsoidal and spherical coordinate system.
 */
public interface GeodeticDatum extends Datum
{
	/**
	 * Returns the ellipsoid that gives this datum its axes and eccentricity.
	 */
	public Ellipsoid  getEllipsoid();
	/**
     * Returns the {@linkplain PrimeMeridian prime meridian}.
     *
     * @return The prime meridian.
     */
    public PrimeMeridian getPrimeMeridian();

}
