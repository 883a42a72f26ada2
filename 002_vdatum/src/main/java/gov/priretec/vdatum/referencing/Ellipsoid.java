package gov.priretec.vdatum.referencing;

import java.io.Serializable;

public class Ellipsoid implements Cloneable, Serializable {

	private static final long serialVersionUID = 1474201212208609442L;

	/**
	 * All four constants have a finite inverse flattening, so each is a plain Ellipsoid rather
	 * than a Spheroid.
	 */
	public static final Ellipsoid CLARKE_1866 = createFlattenSphere("CLARKE1866", 6378206.4, 294.978698);
	public static final Ellipsoid GRS80 = createFlattenSphere("GRS80", 6378137.0, 298.257222101);
	public static final Ellipsoid WGS72 = createFlattenSphere("WGS72", 6378135.0, 298.26);
	public static final Ellipsoid WGS84 = createFlattenSphere("WGS84", 6378137.0, 298.257223563);

	/** Ellipsoid name **/
	protected final String name;

	/** Ellipsoid semi Major Axis **/
	protected final double a;

	/** Ellispoid semi Minor Axis **/
	protected final double b;

	/**
	 * Ellipsoid inverse flattening coefficient.
	 */
	protected final double inverseFlattening;

	/**
	 * Ellispoid eccentricity: {@code e} = √(2*<i>flattening</i>-<i>flattening</i>²)
	 */
	protected final double e;

	/**
	 * Ellispoid first Eccentricity squared.
	 */
	protected final double esq;

	/**
	 * Ellispoid second Eccentricity squared.
	 */
	protected final double eps;

	/**
	 * Constructs an ellipsoid using the specified name, semi-major axis and inverse flattening. The semi-minor axis is
	 * computed from the other properties.
	 * 
	 * @param name
	 *            the ellipsoid name
	 * @param semiMajorAxis
	 *            the semi-major axis
	 * @param inverseFlattening
	 *            the inverse flattening
	 */
	protected Ellipsoid(String name, double semiMajorAxis, double inverseFlattening) {
		this.name = name;

		this.a = validate("semiMajorAxis", semiMajorAxis);
		this.inverseFlattening = validate("inverseFlattening", inverseFlattening);
		// b = a(1 - 1/invF). For GRS80, 6378137 - 6378137/298.257222101 ≈ 6356752.314 m. An
		// inverseFlattening of 1 or less gives b ≤ 0, and validate then rejects it.
		this.b = validate("semiMinorAxis", semiMajorAxis * (1 - 1 / inverseFlattening));

		final double flattening = 1.0 / this.inverseFlattening;
		// esq = 2f - f². For GRS80, f ≈ 0.0033528107, so esq ≈ 0.0066943800.
		this.esq = 2 * flattening - Math.pow(flattening, 2.0);

		// eps = esq / (1 - esq). For GRS80 that is ≈ 0.0067394968.
		this.eps = esq / (1.0 - esq);

		this.e = Math.sqrt(this.esq);
	}

	/**
	 * explicit <i>semiMajorAxis</i>,<i>semiMinorAxis</i>,<i>inverseFlattening</i> constructor
	 * 
	 * @param name
	 *            the ellipsoid name
	 * @param semiMajorAxis
	 *            the semi-major axis
	 * @param semiMinorAxis
	 *            the semi-minor axis
	 * @param inverseFlattening
	 *            the inverse flattening
	 * @param isSphere
	 *            not used by this constructor.
	 */
	protected Ellipsoid(String name, double semiMajorAxis, double semiMinorAxis, double inverseFlattening,
			boolean isSphere) {
		this.name = name;

		this.a = validate("semiMajorAxis", semiMajorAxis);
		this.b = validate("semiMinorAxis", semiMinorAxis);
		this.inverseFlattening = validate("inverseFlattening", inverseFlattening);

		// Here esq and eps come only from a and b; inverseFlattening is validated and stored but
		// not used, so callers must pass consistent values.
		this.esq = 1 - Math.pow(this.b, 2) / Math.pow(this.a, 2);
		this.e = Math.sqrt(esq);

		this.eps = Math.pow(this.a, 2) / Math.pow(this.b, 2) - 1;

	}

	/**
	 * Return the length of the semi-major axis (equatorial radius) in meters.
	 */
	public double getMajorAxis() {
		return a;
	}

	/**
	 * Return the length of the semi-minor axis (polar radius) in meters.
	 */
	public double getMinorAxis() {
		return b;
	}

	/**
	 * Return the square of first eccentricity.
	 */
	public double getFirstEccentricitySquared() {
		return esq;
	}

	/**
	 * Return the square of second eccentricity.
	 */
	public double getSecondEccentricitySquared() {
		return eps;
	}

	/**
	 * Creates an ellipsoid from semi-major axis and inverse flattening parameters. If <var>inverseFlattening</var> is
	 * infinite, a {@link Spheroid} is created instead.
	 * 
	 * @param name
	 *            the ellipsoid name
	 * @param semiMajorAxis
	 *            the semi-major axis
	 * @param inverseFlattening
	 *            the inverse flattening
	 * @return Ellipsoid object
	 */
	public static Ellipsoid createFlattenSphere(String name, double semiMajorAxis, double inverseFlattening) {
		Ellipsoid ellipsoid = null;
		// Infinite inverse flattening means zero flattening and is routed to Spheroid instead of
		// the general constructor.
		if (Double.isInfinite(inverseFlattening)) {
			ellipsoid = new Spheroid(name, semiMajorAxis);
		} else {
			ellipsoid = new Ellipsoid(name, semiMajorAxis, inverseFlattening);
		}
		return ellipsoid;
	}

	/**
	 * Checks that an ellipsoid parameter is greater than zero (NaN is rejected too).
	 * 
	 * @param name
	 *            the parameter name used in the error message
	 * @param value
	 *            the parameter value
	 * @return the value
	 * @throws IllegalArgumentException
	 *             if the value is not greater than zero
	 */
	static double validate(final String name, final double value) throws IllegalArgumentException {
		// Written as !(value > 0) so NaN fails too; value <= 0 would let NaN through.
		if (!(value > 0))
			throw new IllegalArgumentException("Invalid ellipsoid parameter (" + name + "=" + value + ")! " + name
					+ " should be greater than zero.");
		return value;
	}

	/** Returns ellipsoid name **/
	public String getName() {
		return this.name;
	}

}
