/*
 * Converts 3-D points between geographic coordinates (longitude, latitude, height, in that order
 * per point) and earth-centred Cartesian X, Y, Z on the inherited ellipsoid. It also applies a
 * time-dependent seven-parameter Helmert shift between a SupportedGeodeticDatum and ITRF94. Points
 * are packed flat in double arrays with `dimension` values each, so point i starts at index
 * i*dimension. The three-argument array methods build one PointDescription per point, flag
 * undefined inputs and delegate to the four-argument versions, which write -999999.0 into all
 * three outputs of an undefined point. setDimension(3) must be called first; any other dimension
 * is rejected or blanks the output.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GeocentricTransform extends CoordinateTransform {
	private static final long serialVersionUID = -826057668023219301L;
	/**
	 * Current calendar year as a whole number, read once when the class loads; transformITRF94
	 * measures its epoch offset from it, so results depend on the year the JVM started in.
	 */
	private static final double DATE;

	static {
		// current year as a number
		Calendar cal = Calendar.getInstance();
		// Formatting the current time with pattern "yyyy" and parsing it back yields just the
		// year, for example 2 followed by three digits, as a double.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

		DATE = Double.parseDouble(sdf.format(cal.getTime()));
	}

	// Geocentric transform is only for 3 Dimension : (lambda, fi, h)
	public GeocentricTransform(Datum datum) {
		super(datum);
	}

	/**
	 * Assumes src holds at least numPts*dimension values; each point gets a fresh description,
	 * marked "nodata"="y" when any of its three coordinates is undefined.
	 */
	@Override
	public void transform(final double[] src, final double[] dst, final int numPts) {
		PointDescription[] pd = new PointDescription[numPts];
		for (int i = 0; i < pd.length; i++) {
			pd[i] = new PointDescription();
			// flag points whose source coordinates are undefined
			if (Registry.isNODATA(src[i * dimension]) || Registry.isNODATA(src[i * dimension + 1])
					|| Registry.isNODATA(src[i * dimension + 2])) {
				pd[i].put("nodata", "y");
			}
		}
		transform(src, dst, pd, numPts);
	}

	/**
	 * Same preparation as transform, but the four-argument inverseTransform it delegates to
	 * converts geocentric X, Y, Z back to longitude, latitude, height.
	 */
	@Override
	public void inverseTransform(final double[] src, final double[] dst, final int numPts) {
		PointDescription[] pd = new PointDescription[numPts];
		for (int i = 0; i < pd.length; i++) {
			pd[i] = new PointDescription();
			// flag points whose source coordinates are undefined
			if (Registry.isNODATA(src[i * dimension]) || Registry.isNODATA(src[i * dimension + 1])
					|| Registry.isNODATA(src[i * dimension + 2])) {
				pd[i].put("nodata", "y");
			}
		}
		inverseTransform(src, dst, pd, numPts);
	}

	/**
	 * 3D datum transform between the given datum and ITRF94 using time-dependent Helmert parameters.
	 * 
	 * @param reverse
	 *            <code>true</code> for reverse transform, <code>false</code> for forward.
	 * @param fromOrTo
	 *            the datum to transform the data from or to.
	 * @param src
	 *            the source array.
	 * @param dst
	 *            the destination array.
	 * @param pd
	 *            the point descriptions.
	 * @param numPts
	 *            the number of points.
	 */
	public void transformITRF94(boolean reverse, final Datum fromOrTo, final double[] src, final double[] dst,
			PointDescription[] pd, final int numPts) {

		// Checked before the cast and before any array access, so a wrong dimension or datum type
		// fails without touching dst.
		if (dimension != 3)
			throw new IllegalArgumentException(
					"[GeocentricTransform.transformITRF94] Invalid dimension ["
							+ dimension
							+ "]: Geocentric transform is for 3-D only.");
		if (!(fromOrTo instanceof SupportedGeodeticDatum))
			throw new IllegalArgumentException("[GeocentricTransform.transformITRF94] Invalid reference frame "
					+ fromOrTo.getName());

		int pointDimension = numPts * dimension;

		// check if it is ITRF94 to ITRF94
		if (fromOrTo == SupportedGeodeticDatum.ITRF94) {
			System.arraycopy(src, 0, dst, 0, pointDimension);
			return;// no transform is required
		}

		HTDP htdpParameters = ((SupportedGeodeticDatum) fromOrTo).getHTDPParameters();

		// Each parameter is its value at the reference epoch plus its rate times the years
		// elapsed; for ITRF97 with dt = 10, tx = 0.00207 + (-0.00069 * 10) = -0.00483.
		double dt = DATE - htdpParameters.refpc;
		double tx = htdpParameters.tx + htdpParameters.dtx * dt;
		double ty = htdpParameters.ty + htdpParameters.dty * dt;
		double tz = htdpParameters.tz + htdpParameters.dtz * dt;

		double rx = htdpParameters.rx + htdpParameters.drx * dt;
		double ry = htdpParameters.ry + htdpParameters.dry * dt;
		double rz = htdpParameters.rz + htdpParameters.drz * dt;

		// Scale is stored as a small offset, so ds is close to 1; a scale of 0.9e-9 gives ds =
		// 1.0000000009 when its rate is zero.
		double ds = 1 + htdpParameters.scale + htdpParameters.dscale * dt;

		// Reversing negates translations and rotations and mirrors the scale about 1, so ds = 1 +
		// s becomes 1 - s; this is a first-order inverse, valid because all the parameters are
		// tiny.
		if (reverse) {
			tx = -tx;
			ty = -ty;
			tz = -tz;
			rx = -rx;
			ry = -ry;
			rz = -rz;
			ds = 2 - ds;
		}

		for (int i = 0; i < numPts; i++) {

			double X = src[i * dimension];
			double Y = src[i * dimension + 1];
			double Z = src[i * dimension + 2];
			if (!Registry.isNODATA(X) && !Registry.isNODATA(Y) && !Registry.isNODATA(Z)) {
				// Small-angle Helmert step: the rotations are used directly as matrix entries, so
				// they must be in radians, and translations share the units of X, Y, Z.
				dst[i * dimension] = tx + ds * X + rz * Y - ry * Z;
				dst[i * dimension + 1] = ty - rz * X + ds * Y + rx * Z;
				dst[i * dimension + 2] = tz + ry * X - rx * Y + ds * Z;
			} else {
				dst[i * dimension + 1] = -999999.0;
				dst[i * dimension] = -999999.0;
				dst[i * dimension + 2] = -999999.0;
			}

		}
	}

	/**
	 * Test Geodetic-Datum3D
	 */
	@SuppressWarnings("unused")
	private static void main(String[] cmd) {

		// Round-trip check: the point is given in longitude, latitude, height order, turned into
		// geocentric coordinates and back, and both results are printed.
		GeocentricTransform d = new GeocentricTransform(SupportedGeodeticDatum.NAD83);
		d.setDimension(3);
		double[] gd = new double[] { -77.5, 43.5, 0 };
		double[] cd = new double[3];
		d.transform(gd, cd, 1);
		System.out.println("Geographic:  43.5,-77.5, 0");
		System.out.println("to centric: x=" + Registry.distanceFormat(cd[0]) + " y=" + Registry.distanceFormat(cd[1])
				+ " z=" + Registry.distanceFormat(cd[2]));

		double[] gc = new double[3];
		d.inverseTransform(cd, gc, 1);
		System.out.println("back to geographic: lat=" + Registry.angularFormat(gc[1]) + " lon="
				+ Registry.angularFormat(gc[0]) + " height=" + Registry.distanceFormat(gc[2]));
	}

	/**
	 * Sets the dimension; only 3 is accepted.
	 */
	@Override
	public void setDimension(int dimension) {
		// The field is assigned before the check, so after an exception the object still holds the
		// rejected value.
		this.dimension = dimension;
		if (this.dimension != 3) {
			throw new IllegalArgumentException("[GeocentricTransform] Invalid transform dimension [" + dimension
					+ "]. Must be [3] in geocentric transforms.");
		}
	}

	/**
	 * Nothing to precompute: the conversions read the ellipsoid fields directly on every call.
	 */
	@Override
	public void loadConstants(int method) {
		// do nothing
	}

	/**
	 * @throws IllegalArgumentException
	 *             in all case because this operation is invalid for Geocentric Transform
	 */
	@Override
	public PointDescription transform(double x, double y) {
		throw new IllegalArgumentException(
				"[GeocentricTransform] Invalid coordinates: z not found in Geocentric Transform.");
	}

	/**
	 * @throws IllegalArgumentException
	 *             in all case because this operation is invalid for Geocentric Transform
	 */
	@Override
	public PointDescription inverseTransform(double x, double y) {
		throw new IllegalArgumentException(
				"[GeocentricTransform] Invalid coordinates: z not found in Geocentric Transform.");
	}

	/**
	 * Geographic to geocentric; the whole source is copied first so dst has every value even where
	 * a point is skipped.
	 */
	@Override
	public void transform(double[] src, double[] dst, PointDescription[] pd, int numPts) {

		// copy source to destination
		System.arraycopy(src, 0, dst, 0, src.length);

		// check dimension of geocentric transforms
		if (dimension != 3) {
			// With a wrong dimension every output value is blanked and every point is flagged,
			// instead of throwing.
			for (int i = 0; i < dst.length; i++) {
				dst[i] = -999999.0;
			}
			for (int i = 0; i < numPts; i++) {
				pd[i].put("nodata", "y");
			}
			return;
		}

		for (int i = 0; i < numPts; ++i) {
			double lat = src[i * dimension + 1];
			double lon = src[i * dimension];
			double height = src[i * dimension + 2];

			if (Registry.isNODATA(lat) || Registry.isNODATA(lon) || Registry.isNODATA(height)) {
				dst[i * dimension] = -999999.0;
				dst[i * dimension + 1] = -999999.0;
				dst[i * dimension + 2] = -999999.0;
				continue;
			}

			// Latitude is the second value of each point and longitude the first; both are degrees
			// converted to radians.
			double fi = Math.toRadians(lat);
			double lambda = Math.toRadians(lon);
			double cosFi = Math.cos(fi);
			double sinFi = Math.sin(fi);

			// prime vertical radius of curvature
			double N = ellipsoid.a
					/ Math.sqrt(1.0 - sinFi * sinFi * ellipsoid.esq);

			// N is the prime vertical radius, a/sqrt(1 - e² sin²φ); at latitude 0, longitude 0,
			// height 0 it equals a, so the point becomes (a, 0, 0), for example (6378137, 0, 0)
			// with a semi-major axis of 6378137.
			dst[i * dimension] = (height + N) * cosFi * Math.cos(lambda);
			dst[i * dimension + 1] = (height + N) * cosFi * Math.sin(lambda);
			// Z uses N(1 - e²) because along the polar axis the ellipsoid surface lies at b rather
			// than a; at latitude 90 and height 0 this gives Z = a·sqrt(1 - e²) = b.
			dst[i * dimension + 2] = (height + N * (1 - ellipsoid.esq)) * sinFi;

		}
	}

	/**
	 * Geocentric (x, y, z) to geographic (lon, lat, height) conversion.
	 */
	@Override
	public void inverseTransform(double[] src, double[] dst, PointDescription[] pd, int numPts) {

		// Geocentric to geographic without iteration; output order per point is longitude,
		// latitude, height.
		System.arraycopy(src, 0, dst, 0, src.length);

		// check dimension of geocentric transforms
		if (dimension != 3) {
			for (int i = 0; i < dst.length; i++) {
				dst[i] = -999999.0;
			}
			for (int i = 0; i < numPts; i++) {
				pd[i].put("nodata", "y");
			}
			return;
		}

		// Per-ellipsoid constants: P = sqrt(1 - e²) equals b/a, so b here is the polar radius used
		// for points on the axis.
		double powE2 = 3.0 * ellipsoid.esq * ellipsoid.esq / 2.0;
		double P = Math.sqrt(1.0 - ellipsoid.esq);
		double b = P * ellipsoid.a;

		for (int i = 0; i < numPts; ++i) {
			double x = src[i * dimension];
			double y = src[i * dimension + 1];
			double z = src[i * dimension + 2];

			if (Registry.isNODATA(x) || Registry.isNODATA(y) || Registry.isNODATA(z)) {
				dst[i * dimension + 1] = -999999.0;// lat
				dst[i * dimension] = -999999.0;// lon
				dst[i * dimension + 2] = -999999.0;// height
				continue;
			}

			final double EPS = 1.0e-15;
			double rSquared = x * x + y * y;
			double r = Math.sqrt(rSquared);// (N + h) * cos(fi)
			double absZ = Math.abs(z);
			double lat;
			double lon;

			// Points whose distance from the polar axis is at most 1e-15 use the polar branch,
			// where longitude is undefined and atan2 of near-zero values decides it.
			if (rSquared > EPS) {
				// Coordinates are divided by a so the closed-form terms are dimensionless; w is
				// |z| and n is the axis distance, both as fractions of a.
				double w = absZ / ellipsoid.a;
				double n = r / ellipsoid.a;

				double nP = P * w;
				double mP = P * n;

				double eSquared = ellipsoid.esq;
				double mPSquared = mP * mP;
				double wSquared = w * w;

				double t = mPSquared + wSquared;// mP^2+w^2
				double u = Math.sqrt(t);// sqrt(mP^2+w^2)
				double aux = t * u;
				double t0 = P * w * aux + eSquared * Math.pow(w, 3);
				double t1 = n * aux;
				t1 -= eSquared * Math.pow(mP, 3);
				double t2 = powE2 * wSquared * mPSquared * n;
				t2 *= u - P;
				// P3 and P2 form the tangent of the latitude as a ratio; atan is taken for the |z|
				// side and the sign of z is restored below.
				double P3 = t1 * t0 - t2 * w;
				double P2 = P * (t1 * t1 - t2 * mP);
				double lambda = Math.atan(P3 / P2);

				if (z < 0)
					lat = Math.toDegrees(-lambda);
				else
					lat = Math.toDegrees(lambda);

				// atan2 keeps the quadrant, so longitudes come out in the range -180 to 180
				// degrees.
				lon = Math.toDegrees(Math.atan2(y, x));

				double P3Squared = P3 * P3;
				double P2Squared = P2 * P2;
				// Height is the distance from the point to the ellipsoid along the normal given by
				// the latitude direction (P2, P3), in the units of a.
				double height = (r * P2 + absZ * P3 - ellipsoid.a * Math.sqrt(P * P * P3Squared + P2Squared))
						/ Math.sqrt(P3Squared + P2Squared);

				dst[i * dimension + 1] = lat;
				dst[i * dimension] = lon;
				dst[i * dimension + 2] = height;
			} else {
				// on the polar axis
				if (z < 0)
					lat = -90;
				else
					lat = +90;
				lon = Math.toDegrees(Math.atan2(y, x));

				dst[i * dimension + 1] = lat;
				dst[i * dimension] = lon;
				// On the axis the height is the distance beyond the pole, |z| minus the polar
				// radius b; for z = b the height is 0 and the latitude +90.
				dst[i * dimension + 2] = absZ - b;
			}
		}
	}

}
