/*
 * Holds fixed sets of fifteen Helmert values per reference frame: three translations, three
 * rotations, a scale offset, a rate for each of these seven, and a reference epoch year.
 * GeocentricTransform reads the package-private fields directly, adds rate times years elapsed
 * since refpc, and applies the result to geocentric coordinates. Instances are only created
 * through the private constructor for the named constants.
 */
package gov.priretec.vdatum.referencing;

import java.io.Serializable;

/**
 * Known HTDP Transformation datum: time-dependent Helmert parameters (translations, rotations, scale, their rates and
 * the reference epoch) relative to ITRF94.
 */
public final class HTDP implements Serializable {

	private static final long serialVersionUID = 3204676945075326925L;
	/** rho in arcsec **/
	private static final double rhosec = 206264.80624709636;

	// tx, ty, tz, dtx, dty, dtz, rx, ry, rz, drx, dry, drz, scale, dscale, refpc
	public static final HTDP NAD83 = new HTDP(+0.9910, -1.9072, -0.5129, 0, 0, 0, 0.125033e-6, 0.046785e-6,
			0.056529e-6, 0.258e-9, -3.599e-9, -0.153e-9, 0, 0, 1997);
	public static final HTDP ITRF88 = new HTDP(+0.018, 0, -0.092, 0, 0, 0, -4.84813681109536e-10, 0, 0, 0, 0, 0, 7.40e-9,
			0, 1988);
	/**
	 * This and the next three frames change only the translations and the scale, with no rates, so
	 * their shift does not vary with the year.
	 */
	public static final HTDP ITRF89 = new HTDP(+0.023, 0.036, -0.068, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4.30e-9, 0, 1988);
	public static final HTDP ITRF90 = new HTDP(+0.018, 0.012, -0.030, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.90e-9, 0, 1988);
	public static final HTDP ITRF91 = new HTDP(+0.020, 0.016, -0.014, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.60e-9, 0, 1988);
	public static final HTDP ITRF92 = new HTDP(+0.008, 0.002, -0.008, 0, 0, 0, 0, 0, 0, 0, 0, 0, -0.80e-9, 0, 1988);
	/**
	 * ITRF93 also carries translation and rotation rates, so its shift grows with the years since
	 * its reference epoch.
	 */
	public static final HTDP ITRF93 = new HTDP(+0.006, -0.005, -0.015, -0.0029, 0.0004, 0.0008, 1.8907733563271904e-09,
			-3.878509448876288e-09, 4.6542113386515454e-09, 5.332950492204896e-10, 9.211459941081184e-10,
			-2.42406840554768e-10, 0.400e-9, 0, 1988);

	/**
	 * All parameters zero: the Helmert step leaves coordinates unchanged, as X' = 0 + 1·X + 0·Y -
	 * 0·Z = X.
	 */
	public static final HTDP ITRF96 = new HTDP(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1996);
	/**
	 * Rotations and their rates are given in radians, matching how GeocentricTransform multiplies
	 * them directly into coordinates.
	 */
	public static final HTDP ITRF97 = new HTDP(+0.00207, +0.00021, -0.00995, -0.00069, 0.00010, -0.00186,
			-6.044172162392586e-10, 1.0838009841203677e-09, 2.9403949759293357e-10,
			-6.53044028454545e-11, 7.340079131998375e-11, -1.3089969389957471e-12,
			0.934960000e-9,
			0.192010000e-9, 1997);


	public static final HTDP ITRF2000 = new HTDP(-0.00463, -0.00589, +0.00855, -0.00069, 0.00070, -0.00046,
			-6.044172162392586e-10, 1.0838009841203677e-09, 2.9403949759293357e-10, -6.53044028454545e-11,
			7.340079131998375e-11, 9.565373928291144e-11, -0.615040000e-9,
			0.182010000e-9, 1997);

	/**
	 * Pacific plate reference frame.
	 */
	public static final HTDP PACP00 = new HTDP(+0.90560, -2.02000, -0.55160,
			-0.00069, 0.00070, -0.00046, 1.3388614617520947e-07, 6.638068921751766e-08, 1.3443883377167432e-08,
			-1.924710314004858e-09, 4.9547958209394574e-09, -1.0501064332832549e-08, -0.615040000e-9,
			0.182010000e-9, 1997);

	/**
	 * Mariana plate reference frame.
	 */
	public static final HTDP MARP00 = new HTDP(+0.90560, -2.02000, -0.55160,
			-0.00069, 0.00070, -0.00046, 1.3985420258966785e-06, 5.1603568217299015e-08, 4.357990179493619e-08,
			-1.5998851476614687e-10, 5.817764173314432e-10, -1.5853407372281825e-09, -0.615040000e-9,
			0.182010000e-9, 1997);

	public static final HTDP ITRF2005 = new HTDP(-0.00533, -0.00479, +0.00895, -0.00049, 0.00060, 0.00134,
			-6.044172162392586e-10, 1.0838009841203677e-09, 2.9403949759293357e-10, -6.53044028454545e-11,
			7.340079131998375e-11, 9.565373928291144e-11, -0.77504e-9, 0.10201e-9, 1997);

	public static final HTDP ITRF2008 = new HTDP(-0.00243, -0.00389, 0.01365, -0.00079, 0.00060, 0.00134,
			-6.044172162392586e-10, 1.0838009841203677e-09, 2.9403949759293357e-10, -6.53044028454545e-11,
			7.340079131998375e-11, 9.565373928291144e-11, -1.71504e-9, 0.10201e-9, 1997);

	/**
	 * Argument order must follow the field list in the comment above the constants; all values are
	 * plain doubles, so a swapped pair compiles silently.
	 */
	private HTDP(double tx, double ty, double tz, double dtx, double dty, double dtz, double rx, double ry, double rz,
			double drx, double dry, double drz, double scale, double dscale, double refpc) {
		this.tx = tx;
		this.ty = ty;
		this.tz = tz;
		this.dtx = dtx;
		this.dty = dty;
		this.dtz = dtz;
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
		this.drx = drx;
		this.dry = dry;
		this.drz = drz;
		this.scale = scale;
		this.dscale = dscale;
		this.refpc = refpc;
	}

	/**
	 * Package-private and not final, so any class in this package can read or overwrite the shared
	 * constants.
	 */
	double tx;

	double ty;

	double tz;

	double dtx;

	double dty;

	double dtz;

	double rx;

	double ry;

	double rz;

	double drx;

	double dry;

	double drz;

	double scale;

	double dscale;

	double refpc;

	int dimension;

}
