/*
 * Moves 3-D geographic points from one SupportedGeodeticDatum to another. Each point goes from
 * longitude, latitude, height to geocentric X, Y, Z on the source datum, through two Helmert
 * shifts by way of ITRF94, and back to longitude, latitude, height on the target datum.
 * setDimension(3) must be called before transform.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;

/**
 * HTDP transform between two supported geodetic datums through ITRF94.
 */

public class HTDPTransform {

	private static final long serialVersionUID = -4833104771761904374L;
	private int dim;
	/**
	 * Both datums are cast in the constructor, so any other Datum type fails at construction with
	 * a ClassCastException.
	 */
	private final SupportedGeodeticDatum src3DDatum, dst3DDatum;

	public HTDPTransform(Datum source, Datum target) {
		src3DDatum = (SupportedGeodeticDatum) source;
		dst3DDatum = (SupportedGeodeticDatum) target;
	}

	public void transform(double[] src, double[] dst, PointDescription[] pd, int numPts) {
		// Sized from the whole source array, not from numPts, so every intermediate array matches
		// src.
		int pointDimension = src.length;
		System.arraycopy(src, 0, dst, 0, pointDimension);

		// same datum on both sides
		if (src3DDatum == dst3DDatum) {
			return;// no transform is required
		}

		// shift longitudes greater than 180 degrees into the [-180, 180] range
		for (int i = 0; i < numPts; i++) {
			if (!Registry.isNODATA(src[i * dim]) && src[i * dim] > 180) {
				src[i * dim] -= 360;
			}
		}

		GeocentricTransform geoCentric = new GeocentricTransform(src3DDatum);
		// Throws unless setDimension(3) was called on this object earlier, since dim starts at 0.
		geoCentric.setDimension(this.dim);

		double itrf94[] = new double[pointDimension];

		geoCentric.transform(src, itrf94, pd, numPts);

		double srcITRF94[] = new double[pointDimension];

		// The source frame's parameters are reversed, then the target frame's are applied forward,
		// so ITRF94 serves as the common frame.
		geoCentric.transformITRF94(true, src3DDatum, itrf94, srcITRF94, pd, numPts);

		double dstITRF94[] = new double[pointDimension];

		geoCentric.transformITRF94(false, dst3DDatum, srcITRF94, dstITRF94, pd, numPts);

		// A new converter is built for the target datum so the geocentric result is read back onto
		// the target's ellipsoid.
		geoCentric = new GeocentricTransform(dst3DDatum);
		geoCentric.setDimension(this.dim);
		geoCentric.inverseTransform(dstITRF94, dst, pd, numPts);

		double[] ug1 = new double[0];
		double[] ug2 = new double[0];
		double[] ghi = new double[0];

	}

	public void setDimension(int dimension) {
		this.dim = dimension;
		if (this.dim != 3) {
			throw new IllegalArgumentException("[HTDPTransform] Invalid transform dimension [" + dimension
					+ "]. Must be [3] in geocentric transforms.");
		}
	}

}
