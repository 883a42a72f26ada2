/*
 * Converts 3-D point arrays between geodetic longitude/latitude/height and Earth-centred X/Y/Z on
 * the datum's ellipsoid. It also applies time-dependent seven-parameter frame shifts from ITRF94
 * to another supported frame, and moves positions between two epochs using predicted velocities.
 * Points are interleaved with stride dimension, and geodetic points store longitude at offset 0,
 * latitude at 1 and height at 2; the bulk conversions refuse any dimension other than 3. Epochs
 * set through setEpochs are instance state read by the ITRF94 variants and TRFPOS, and two of
 * those variants overwrite them with defaults, so call order matters. Points failing
 * Registry.isNODATA come out as -999999 in each component instead of being converted.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.utility.DateValidator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.logging.Logger;

public class GeocentricTransform extends CoordinateTransform
{	
	Logger logger = Logger.getLogger("GeocentricTransform");

	// Object version identity
	private static final long serialVersionUID = -826057668023219301L;
	
	/**
	 * Whole current year, formatted with pattern yyyy and parsed back, so it carries no fraction;
	 * it is fixed once when the class loads and serves as the default epoch.
	 */
	private static final double DATE;
	
	/* epochs: ref and actual*/
	private double inEpoch;
	/**
	 * Both stay 0.0 until setEpochs or a defaulting ITRF94 variant sets them; transformITRF94Htdp
	 * and transformITRF94_IERS treat either one at or below zero as unset.
	 */
	private double outEpoch;
	
	static {
    	Calendar calendar = Calendar.getInstance();
    	SimpleDateFormat df = new SimpleDateFormat("yyyy");
    	DATE = Double.parseDouble(df.format(calendar.getTime()));
    	
	}
	
	/**
	 * Constructor for GeocentricTransform.
	 * @param targetDatum
	 */
	public GeocentricTransform(final Datum targetDatum)
	{
		super(targetDatum);
	}
			
	/**
	 * transform
	 * 
	 * @see gov.priretec.vdatum.referencing.CoordinateTransform#transform(double[], double[], int)
	 */
	public void transform(double[] gcp, double[] tcp, int nPoints) 
	{
		// One PointDescription per point; the four-argument overload marks every entry of this
		// array when the dimension is wrong, so its length must equal nPoints.
		PointDescription[] pointDesc = new PointDescription[nPoints];
		
		for(int i=0; i < pointDesc.length; i++ )
		{
			pointDesc[i] = new PointDescription();
			// A point is flagged when any one of its three components is NODATA; the overload
			// still rechecks the values itself before converting.
			if ( Registry.isNODATA(gcp[i*dimension]) || 
					Registry.isNODATA(gcp[i*dimension+1]) || 
					Registry.isNODATA(gcp[i*dimension+2])  )
			{
				pointDesc[i].put("nodata", "y");
			}
		}
			
		transform(gcp, tcp, pointDesc, nPoints);
	}	
	
	/**
	 * inverseTransform
	 * 
	 * @see gov.priretec.vdatum.referencing.CoordinateTransform#inverseTransform(double[], double[], int)
	 */
	public void inverseTransform(double[] gcp, double[] tcp, int nPoints) {
		// Same per-point flagging as transform, applied to geocentric input before the geodetic
		// conversion.
		PointDescription[] pd = new PointDescription[nPoints];
		
		for(int i=0; i < pd.length; i++ )
		{
			pd[i] = new PointDescription();
			if ( Registry.isNODATA(gcp[i*dimension]) || 
					Registry.isNODATA(gcp[i*dimension+1]) || 
					Registry.isNODATA(gcp[i*dimension+2])  )
			{
				pd[i].put("nodata", "y");
			}
		}
					
		inverseTransform(gcp, tcp, pd, nPoints);
	}	

	/**
	 * transform ITRF94
	 * @param direction
	 * @param referenceFrame
	 * @param origCoordinates
	 * @param transCoordinates
	 */
	public void transformITRF94Htdp(boolean direction, Datum referenceFrame, double[] origCoordinates, double[] transCoordinates, PointDescription[] pointDesc, int nPoints)
	{	
		// Applies a seven-parameter similarity transform whose parameters come from the HTDP set
		// of referenceFrame, evaluated at inEpoch; direction true runs it in reverse.
		HTDP params;
		
		// Checked before the ITRF94 shortcut, so a wrong dimension throws even when only a copy
		// would be made.
		if ( dimension != 3 )
			throw new IllegalArgumentException("[GeocentricTransform.transformITRF94] Invalid dimension [" + String.valueOf(dimension) + "]: Geocentric transform is for 3-D only.");
		if ( ! (referenceFrame instanceof SupportedGeodeticDatum) )
			throw new IllegalArgumentException("[GeocentricTransform.transformITRF94] Invalid reference frame "+ referenceFrame.getName());
		
		int length = nPoints * dimension;
		// ITRF94 to itself needs no change: the first nPoints*3 values are copied and the epoch
		// fields are left untouched.
		if ( referenceFrame == SupportedGeodeticDatum.ITRF94 )
		{
			System.arraycopy(origCoordinates, 0, transCoordinates, 0, length);
			return;
		}	
		params = ((SupportedGeodeticDatum ) referenceFrame).getHTDPParameters();
				
		double destEpochYear = params.refpc;
		double sourceEpochYear = DATE;
		
		// Defaulting writes the fields: inEpoch becomes the frame's reference epoch and outEpoch
		// the current year, so without a prior setEpochs timeDiff is 0 and the base parameters
		// apply unchanged. These defaults persist for later calls and for TRFPOS.
		if ( inEpoch <= 0 || outEpoch <= 0 )
		{
			inEpoch = destEpochYear;
			outEpoch = sourceEpochYear;
		}
		// Each parameter grows linearly with time; for example inEpoch 5.0 years past refpc gives
		// timeDiff 5, so tx becomes params.tx + 5 * params.dtx.
		double timeDiff = inEpoch - params.refpc;
		
		double tx, ty, tz, rx, ry, rz, s;
		tx = params.tx + params.dtx * timeDiff;
		ty = params.ty + params.dty * timeDiff;
		tz = params.tz + params.dtz * timeDiff;
		rx = params.rx + params.drx * timeDiff;
		ry = params.ry + params.dry * timeDiff;
		rz = params.rz + params.drz * timeDiff;
		// s holds the full scale factor, 1 plus the offset, so it multiplies the coordinates
		// directly in the formula below.
		s = 1.0D + params.scale + params.dscale * timeDiff;
		
		// Reversal negates translations and rotations and mirrors the scale around 1 (1 + d
		// becomes 1 - d), a first-order inverse that stays close only while the parameters are
		// small.
		if ( direction == true ) // reverse all transformation parameters for reverse direction
		{
			tx = -tx; ty = -ty; tz = -tz; rx = -rx; ry = -ry; rz = -rz; s = 2.0D - s;
		}
		
		double x,y,z;
		for ( int i=0; i<nPoints; i++)
		{
			x = origCoordinates[i*dimension];
			y = origCoordinates[i*dimension+1];
			z = origCoordinates[i*dimension+2];
			
			if ( Registry.isNODATA(x) || 
					Registry.isNODATA(y) || 
					Registry.isNODATA(z) )
			{
				// NODATA input is written out as -999999 in each component and the point is
				// skipped.
				transCoordinates[i*dimension+1] = -999999;
				transCoordinates[i*dimension] = -999999;
				transCoordinates[i*dimension+2] = -999999;
				continue;
			}
			
			// Rotations enter as small-angle cross terms of a linearised rotation matrix rather
			// than through sines and cosines.
			transCoordinates[i*dimension] = tx + s * x + rz * y - ry * z;
			transCoordinates[i*dimension+1] = ty - rz * x + s * y + rx * z;
			transCoordinates[i*dimension+2] = tz + ry * x - rx * y + s * z;
		}
	}
	
	/**
	 * transform ITRF94
	 * @param direction
	 * @param referenceFrame
	 * @param origCoordinates
	 * @param transCoordinates
	 */
	public void transformITRF94(boolean direction, Datum referenceFrame, double[] origCoordinates, double[] transCoordinates, PointDescription[] pointDesc, int nPoints)
	{	
		// Same transform as transformITRF94Htdp, but the time offset runs from the frame's
		// reference epoch to the current year, and the epoch fields are only read, never written.
		HTDP params;
		
		if ( dimension != 3 )
			throw new IllegalArgumentException("[GeocentricTransform.transformITRF94] Invalid dimension [" + String.valueOf(dimension) + "]: Geocentric transform is for 3-D only.");
		if ( ! (referenceFrame instanceof SupportedGeodeticDatum) )
			throw new IllegalArgumentException("[GeocentricTransform.transformITRF94] Invalid reference frame "+ referenceFrame.getName());
		
		int length = nPoints * dimension;
		if ( referenceFrame == SupportedGeodeticDatum.ITRF94 )
		{
			System.arraycopy(origCoordinates, 0, transCoordinates, 0, length);
			return;
		}	
		params = ((SupportedGeodeticDatum ) referenceFrame).getHTDPParameters();
				
		double destEpochYear = params.refpc;
		double sourceEpochYear = DATE;
		
		if ( inEpoch > destEpochYear ) { }
			
		// outEpoch replaces the current year only when inEpoch < outEpoch < current year;
		// otherwise, including when both fields are still 0, the current year is used.
		if ( inEpoch < outEpoch && outEpoch < sourceEpochYear )
			sourceEpochYear = outEpoch;

		// For a reference epoch 10 years before the current year, timeDiff is 10 and every rate is
		// multiplied by 10.
		double timeDiff = sourceEpochYear - destEpochYear;
		double tx, ty, tz, rx, ry, rz, s;
		tx = params.tx + params.dtx * timeDiff;
		ty = params.ty + params.dty * timeDiff;
		tz = params.tz + params.dtz * timeDiff;
		rx = params.rx + params.drx * timeDiff;
		ry = params.ry + params.dry * timeDiff;
		rz = params.rz + params.drz * timeDiff;
		s = 1.0D + params.scale + params.dscale * timeDiff;
		
		if ( direction == true ) // reverse all transformation parameters for reverse direction
		{
			tx = -tx; ty = -ty; tz = -tz; rx = -rx; ry = -ry; rz = -rz; s = 2.0D - s;
		}
		
		double x,y,z;
		for ( int i=0; i<nPoints; i++)
		{
			x = origCoordinates[i*dimension];
			y = origCoordinates[i*dimension+1];
			z = origCoordinates[i*dimension+2];
			
			if ( Registry.isNODATA(x) || 
					Registry.isNODATA(y) || 
					Registry.isNODATA(z) )
			{
				transCoordinates[i*dimension+1] = -999999;
				transCoordinates[i*dimension] = -999999;
				transCoordinates[i*dimension+2] = -999999;
				continue;
			}
			
			transCoordinates[i*dimension] = tx + s * x + rz * y - ry * z;
			transCoordinates[i*dimension+1] = ty - rz * x + s * y + rx * z;
			transCoordinates[i*dimension+2] = tz + ry * x - rx * y + s * z;
		}
	}
	
	/**
	 * transform ITRF94
	 * @param direction
	 * @param referenceFrame
	 * @param origCoordinates
	 * @param transCoordinates
	 */
	public void transformITRF94_IERS(boolean direction, Datum referenceFrame, double[] origCoordinates, double[] transCoordinates, PointDescription[] pointDesc, int nPoints)
	{	
		// Same steps as transformITRF94Htdp, but reads the first parameter set of the HTDP2 record
		// (fields ending in 1) and its reference epoch refepc1, defaulting and persisting the
		// epoch fields the same way.
		HTDP2 params;
		
		if ( dimension != 3 )
			throw new IllegalArgumentException("[GeocentricTransform.transformITRF94] Invalid dimension [" + String.valueOf(dimension) + "]: Geocentric transform is for 3-D only.");
		if ( ! (referenceFrame instanceof SupportedGeodeticDatum) )
			throw new IllegalArgumentException("[GeocentricTransform.transformITRF94] Invalid reference frame "+ referenceFrame.getName());
		
		int length = nPoints * dimension;
		if ( referenceFrame == SupportedGeodeticDatum.ITRF94 )
		{
			System.arraycopy(origCoordinates, 0, transCoordinates, 0, length);
			return;
		}	
		params = ((SupportedGeodeticDatum ) referenceFrame).getHTDP2Parameters();
				
		double destEpochYear = params.refepc1;
		double sourceEpochYear = DATE;
		
		if ( inEpoch <= 0 || outEpoch <= 0 )
		{
			inEpoch = destEpochYear;
			
			outEpoch = sourceEpochYear;
		}
		double timeDiff = inEpoch - params.refepc1;
		
		double tx, ty, tz, rx, ry, rz, s;
		tx = params.tx1 + params.dtx1 * timeDiff;
		ty = params.ty1 + params.dty1 * timeDiff;
		tz = params.tz1 + params.dtz1 * timeDiff;
		rx = params.rx1 + params.drx1 * timeDiff;
		ry = params.ry1 + params.dry1 * timeDiff;
		rz = params.rz1 + params.drz1 * timeDiff;
		s = 1.0D + params.scale1 + params.dscale1 * timeDiff;
		
		if ( direction == true ) // reverse all transformation parameters for reverse direction
		{
			tx = -tx; ty = -ty; tz = -tz; rx = -rx; ry = -ry; rz = -rz; s = 2.0D - s;
		}
		
		double x,y,z;
		for ( int i=0; i<nPoints; i++)
		{
			x = origCoordinates[i*dimension];
			y = origCoordinates[i*dimension+1];
			z = origCoordinates[i*dimension+2];
			
			if ( Registry.isNODATA(x) || 
					Registry.isNODATA(y) || 
					Registry.isNODATA(z) )
			{
				transCoordinates[i*dimension+1] = -999999;
				transCoordinates[i*dimension] = -999999;
				transCoordinates[i*dimension+2] = -999999;
				continue;
			}
			
			transCoordinates[i*dimension]   = tx + s * x + rz * y - ry * z;
			transCoordinates[i*dimension+1] = ty - rz * x + s * y + rx * z;
			transCoordinates[i*dimension+2] = tz + ry * x - rx * y + s * z;
		}
	}
	
		
	/**
	 * Round trip for one point at longitude -77.5, latitude 43.5, height 0 with a transform built
	 * for SupportedGeodeticDatum.NAD83: geodetic to geocentric and back, printing both.
	 */
	private static void main(String[] args)
	{
		GeocentricTransform ct = new GeocentricTransform(SupportedGeodeticDatum.NAD83);
		ct.setDimension(3);
		
		double[] in = new double[3];
		double[] out;
		
		in[0] = -77.50;
		in[1] = 43.50;
		in[2] = 0;
		
		out = new double[3];
		
		ct.transform(in, out, 1);
		
		System.out.println("Geographic:  43.5,-77.5, 0");
		System.out.println("to centric: x="+Registry.distanceFormat(out[0])+" y="+Registry.distanceFormat(out[1])+" z="+Registry.distanceFormat(out[2]));
		
		in = out;
		out = new double[3];
		
		ct.inverseTransform(in, out, 1);
		System.out.println("back to geographic: lat="+ Registry.angularFormat(out[1])+" lon="+Registry.angularFormat(out[0])+" height="+Registry.distanceFormat(out[2]));
	}
	/**
	 * @param dimension
	 * @see gov.priretec.vdatum.referencing.CoordinateTransform#setDimension(int)
	 */
	public void setDimension(int dimension) {
		// The field is assigned before the check, so after the exception dimension holds the
		// rejected value, which the 3-D methods then refuse.
		this.dimension = dimension;
		if ( this.dimension != 3 )
			throw new IllegalArgumentException("[GeocentricTransform] Invalid transform dimension [" + String.valueOf(dimension) + "]. Must be [3] in geocentric transforms.");
	}

	/* (non-Jsdoc)
	 * @see gov.priretec.vdatum.referencing.CoordinateTransform#loadConstants(int)
	 */
	public void loadConstants( int arrayLen )
	{
		// no constants to load
	}
	

/* (non-ddoc)
 * @see gov.priretec.vdatum.referencing.CoordinateTransform#transform(double, double)
 */
public PointDescription transform(double d, double e) {
	// Two-value input has no height component, so this class rejects it in every case.
	throw new IllegalArgumentException("[GeocentricTransform] Invalid coordinates: z not found in Geocentric Transform.");
}

/* (non-ddoc)
 * @see gov.priretec.vdatum.referencing.CoordinateTransform#inverseTransform(double, double)
 */
public PointDescription inverseTransform(double d, double e) {
	throw new IllegalArgumentException("[GeocentricTransform] Invalid coordinates: z not found in Geocentric Transform.");
}

	/**
	 * Forward geodetic-to-geocentric conversion on the ellipsoid, point by point, with no datum
	 * shift.
	 */
	public void transform( double[] geodetic,  double[] geocentric,  PointDescription[] pointDesc, int nPoints)
	{
		// Copying the whole input first means values past nPoints*3 pass through unchanged;
		// geocentric must be at least as long as geodetic.
		System.arraycopy(geodetic, 0, geocentric, 0, geodetic.length);
		
		// A dimension other than 3 turns every output value into -999999 and flags every point
		// description, instead of throwing as the ITRF94 methods do.
		if ( dimension != 3 )
		{
			for ( int i=0; i<geocentric.length; i++)
			{
				geocentric[i] = -999999;
			}
			for ( int i=0; i<pointDesc.length; i++)
			{
				pointDesc[i].put( "nodata", "y");
			}
			return;
		}
			
		double radLat, radLon, sin2;
		
		for ( int i=0; i<nPoints; i++)
		{
			double lat = geodetic[i*dimension+1];
			double lon = geodetic[i*dimension];
			double h = geodetic[i*dimension+2];
			
			if ( Registry.isNODATA(lat) || 
					Registry.isNODATA(lon) || 
					Registry.isNODATA(h) )
			{
				geocentric[i*dimension] = -999999;
				geocentric[i*dimension+1] = -999999;
				geocentric[i*dimension+2] = -999999;
				continue;
			}
			
			radLat = Math.toRadians(lat);
			radLon = Math.toRadians(lon);
			
			double cos = Math.cos(radLat);
			double sin = Math.sin(radLat);
			sin2 = sin * sin;
			
			// Prime-vertical radius N = a / sqrt(1 - esq sin^2 lat); at the equator sin is 0 and N
			// equals a, so longitude 0, latitude 0, height h lands at X = a + h, Y = 0, Z = 0.
			double aK = ellipsoid.a / Math.sqrt(1.0D - sin2 * ellipsoid.esq);

			geocentric[i*dimension] = (h + aK) * cos * Math.cos(radLon);
			geocentric[i*dimension+1] = (h + aK) * cos * Math.sin(radLon);
			// Z uses N(1 - esq) instead of N, which puts a pole at Z = a*sqrt(1 - esq) + h, the
			// semi-minor axis plus height.
			geocentric[i*dimension+2] = (h + aK  * (1.0D - ellipsoid.esq)) * sin;
		}
	}
	
	/**
	 * Geocentric-to-geodetic conversion without iteration: one corrected estimate of latitude,
	 * then height derived from that latitude.
	 */
	public void inverseTransform( double[] geocentric, double[] geodetic, PointDescription[] pointDesc, int nPoints)
	{
		System.arraycopy(geocentric, 0, geodetic, 0, geocentric.length);
		
		if ( dimension != 3 )
		{
			for ( int i=0; i<geodetic.length; i++)
			{
				geodetic[i] = -999999;
			}
			for ( int i=0; i<pointDesc.length; i++)
			{
				pointDesc[i].put( "nodata", "y");
			}
			return;
		}
			
		double x, y, z;
		double p, h, theta, N, lat, lon;	
		
		double TOL = 1.0E-15D;
		// k, u and h0 depend only on the ellipsoid, so they are computed once for all points; h0 =
		// a*sqrt(1 - esq) is the semi-minor axis used in the pole branch.
		double k = 3.0D * ellipsoid.esq * ellipsoid.esq / 2.0D;
		double u = Math.sqrt(1.0D - ellipsoid.esq);

		double h0 = ellipsoid.a * u;

		for ( int i=0; i<nPoints; i++)
		{
			x = geocentric[i*dimension];
			y = geocentric[i*dimension+1];
			z = geocentric[i*dimension+2];
			
			if ( Registry.isNODATA(x) || 
					Registry.isNODATA(y) || 
					Registry.isNODATA(z) )
			{
				geodetic[i*dimension+1] = -999999;
				geodetic[i*dimension] = -999999;
				geodetic[i*dimension+2] = -999999;
				continue;
			}
			
			// p holds the squared distance from the Z axis and h briefly its root, before h is
			// reused for the height result.
			p = x * x + y * y;
			h = Math.sqrt(p);

			// Working with |z| keeps the latitude estimate non-negative; the sign of z mirrors it
			// into the southern half further on.
			double q = Math.abs(z);

			// TOL is compared with the squared distance, so points within about 3e-8 of the axis
			// take the pole branch, where ho, built from the axial distance, would go to zero.
			if ( p > TOL )
			{
				double so, co, so3, co3, sh, ch, so2, co2, no, ho;
				double temp;

				// Distances are scaled by the semi-major axis so the polynomial terms stay near 1.
				so = q / ellipsoid.a;
				co = h / ellipsoid.a;
				so3 = u * so;
				co3 = u * co;
				co2 = co3 * co3;
				so2 = so * so;
				no = co2 + so2;

				sh = Math.sqrt(no);
				ch = no * sh;
				// keep u * co for the denominator below
				temp = co3;
				// so3 and co3 are overwritten with corrected terms; the co3 update reads the old
				// co3 before replacing it, and k scales a correction that vanishes on a sphere,
				// where esq is 0.
				so3 = u * so * ch + ellipsoid.esq * Math.pow(so, 3.0D);
				co3 = co * ch - ellipsoid.esq * Math.pow(co3, 3.0D);
				co2 = k * so2 * co2 * co * (sh - u);
				no = so3 * co3 - co2 * so;
				ho = u * (co3 * co3 - co2 * temp);
				// atan rather than atan2 is enough because both terms come from |z|, so theta lies
				// in the northern half.
				theta = Math.atan(no / ho);

				if (z < 0.0D)
					lat = Math.toDegrees(-theta);
				else
					lat = Math.toDegrees(theta);

				lon = Math.toDegrees(Math.atan2(y, x));

				so2 = no * no;
				co2 = ho * ho;
				// After dividing by sqrt(so2 + co2) this gives h = p cos(lat) + |z| sin(lat) - a
				// sqrt(1 - esq sin^2(lat)), with no and ho acting as unnormalised sine and cosine
				// of latitude.
				ho = h * ho + q * no;
				N = u * u * so2 + co2;

				
				h = (ho - ellipsoid.a * Math.sqrt(N)) / Math.sqrt(so2 + co2);
			}
			else
			{
				if (z < 0.0D)
					lat = -90.0D;
				else
					lat = 90.0D;

				lon = Math.toDegrees(Math.atan2(y, x));
				// On the axis, height is the distance beyond the semi-minor axis; atan2 of two
				// positive zeros gives longitude 0.
				h = q - h0;
			}
			
			// Results are written in longitude, latitude, height order to match the forward input
			// layout.
			geodetic[i*dimension+1] = lat;
			geodetic[i*dimension] = lon;
			geodetic[i*dimension+2] = h;
		}
	}
	
	/*
	 * Moves the geocentric positions in targetPos from inEpoch to outEpoch,
	 * using the velocities predicted at the geodetic positions in initPos.
	 * Results go to targetVel.
	 */
	public void TRFPOS(Datum referenceFrame, Datum sourceFrame, double[] initPos, double[] targetPos, double[] targetVel, PointDescription[] pointDesc, int nPoints, String epoch_in, String epoch_out, GeocentricTransform GT, Map cache) {
		if ( dimension != 3 )
			throw new IllegalArgumentException("[GeocentricTransform.trfPOS] Invalid dimension [" + String.valueOf(dimension) + "]: Geocentric transform is for 3-D only.");
		
		if ( ! (referenceFrame instanceof SupportedGeodeticDatum) )
			throw new IllegalArgumentException("[GeocentricTransform.trfPOS] Invalid reference frame "+ referenceFrame.getName());
		
		if ( ! (sourceFrame instanceof SupportedGeodeticDatum) )
			throw new IllegalArgumentException("[GeocentricTransform.trfPOS] Invalid reference frame "+ sourceFrame.getName());
		
	    // Both epochs come from the instance fields, converted by DateValidator; when the
	    // converted values match, the copy branch below runs instead.
	    double sdate = DateValidator.getJulainMINSfromDecimalDate(inEpoch);
	    double edate = DateValidator.getJulainMINSfromDecimalDate(outEpoch);

		double	vx=0, vy=0, vz=0;

		if ( sdate != edate )
		{
			for ( int i=0; i<nPoints; i++)
			{
				// initPos is read in geodetic layout with longitude first and targetPos in
				// geocentric layout; velocity is predicted at the geodetic position but applied to
				// the geocentric one.
				double lon0 = initPos[i*dimension];
				double lat0 = initPos[i*dimension+1];
				double h0 = initPos[i*dimension+2];

				double x = targetPos[i*dimension];
				double y = targetPos[i*dimension+1];
				double z = targetPos[i*dimension+2];

				// FRMXYZ returns latitude first, then longitude, then height, unlike the array
				// layout.
				double[] geod = FRMXYZ(x, y, z);
				double liat = geod[0];
				double lan = geod[1];
				double ao = geod[2];

				// fg8 is true when epoch_in equals the text of Key.XYZ, compared
				// case-insensitively, and is handed on to PREDV.
				boolean fg8 = epoch_in.equalsIgnoreCase(Key.XYZ.toString());

				double[] pv = HTDP2.PREDV(lat0, lon0, h0, referenceFrame, sourceFrame, fg8, GT, cache);
				double vn = pv[0];
				double ve = pv[1];
				double vu = pv[2];
				// pv[3] == 0 yields a zero velocity; any other value converts the north/east/up
				// velocity to X/Y/Z with longitude negated, the same sign flip later used for
				// TOVNEU.
				if ( pv[3] == 0.0 )
				{
					vx = 0D; vy = 0D; vz = 0D;
				}
				else
				{
					double[] cc = HTDP2.TOVXYZ(liat, -lan, vn, ve, vu);
					vx = cc[0]; vy = cc[1]; vz = cc[2];
				}

				// The velocity is re-expressed between frames only when all three components are
				// non-zero; VTRANF_IERS serves frame pairs with no NAD83, NAD83_MARP00 or
				// NAD83_PACP00 on either side, and VTRANF serves every pair involving one of them.
				if (vx != 0.0 && vy != 0.0 && vz != 0.0) 
				{
					if (referenceFrame != SupportedGeodeticDatum.NAD83 && 
							sourceFrame != SupportedGeodeticDatum.NAD83 &&
							referenceFrame != SupportedGeodeticDatum.NAD83_MARP00 && 
							sourceFrame != SupportedGeodeticDatum.NAD83_MARP00 &&
							referenceFrame != SupportedGeodeticDatum.NAD83_PACP00 && 
							sourceFrame != SupportedGeodeticDatum.NAD83_PACP00 )
					{
						double[] ee = HTDP2.VTRANF_IERS(x, y, z, vx, vy, vz, referenceFrame, sourceFrame);
						vx = ee[0]; vy = ee[1]; vz = ee[2];
					}
					else
					{
						double[] dd = HTDP2.VTRANF(x, y, z, vx, vy, vz, referenceFrame, sourceFrame);
						vx = dd[0]; vy = dd[1]; vz = dd[2];
					}
				}

				double[] neu = HTDP2.TOVNEU(liat, -lan, vx, vy, vz);
				// NEWCOR receives both the converted dates and the decimal epochs, and its first
				// three results feed TOXYZ as latitude, longitude and height.
				double[] moved = HTDP2.NEWCOR(liat, lan, ao, sdate, edate, neu[0], neu[1], neu[2], inEpoch, outEpoch);
				double[] xyz = TOXYZ(moved[0], moved[1], moved[2]);

				// NODATA is tested on the input position after the computation; the computed
				// values are discarded and -999999 is written instead.
				if ( Registry.isNODATA(x) || 
						Registry.isNODATA(y) || 
						Registry.isNODATA(z) )
				{
					targetVel[i*dimension+1] = -999999;
					targetVel[i*dimension] = -999999;
					targetVel[i*dimension+2] = -999999;
					continue;
				}

				targetVel[i*dimension] = xyz[0];
				// TOXYZ returns y negated, so negating it again restores the sign of the computed
				// Y.
				targetVel[i*dimension+1] = -xyz[1];
				targetVel[i*dimension+2] = xyz[2];
			}
		}
		else
		{
			// same epochs: positions are copied unchanged
			for ( int i=0; i<nPoints; i++)
			{
				double x = targetPos[i*dimension];
				double y = targetPos[i*dimension+1];
				double z = targetPos[i*dimension+2];

				FRMXYZ(x, y, z);

				if ( Registry.isNODATA(x) || 
						Registry.isNODATA(y) || 
						Registry.isNODATA(z) )
				{
					targetVel[i*dimension+1] = -999999;
					targetVel[i*dimension] = -999999;
					targetVel[i*dimension+2] = -999999;
					continue;
				}

				targetVel[i*dimension] = x;
				targetVel[i*dimension+1] = y;
				targetVel[i*dimension+2] = z;
			}
		}
	}
	
	/**
	 * d1 becomes inEpoch and d2 outEpoch, used as decimal years by the ITRF94 variants and TRFPOS;
	 * a value at or below zero in either makes the Htdp and IERS variants replace both with
	 * defaults.
	 */
	public void setEpochs(double d1, double d2)
	{
		inEpoch = d1;
		outEpoch = d2;
	}
	
	/**
	 * Single-point form of the geocentric-to-geodetic conversion in inverseTransform, using the
	 * same formulas but returning a new array instead of writing into one.
	 */
	public double[] FRMXYZ( double x, double y, double z )
	{
		double TOL = 1.0E-15D;
		double k = 3.0D * ellipsoid.esq * ellipsoid.esq / 2.0D;
		double u = Math.sqrt(1.0D - ellipsoid.esq);
		double h0 = ellipsoid.a * u;
		double lat, lon, h;
		double p, h2, theta, N;
		if ( Registry.isNODATA(x) || 
				Registry.isNODATA(y) || 
				Registry.isNODATA(z) )
		{
			lon = -999999;
			lat = -999999;
			h = -999999;
		}
		else
		{
			p = x * x + y * y;
			h2 = Math.sqrt(p);

			double q = Math.abs(z);

			if ( p > TOL )
			{
				double so, co, so3, co3, sh, ch, so2, co2, no, ho;
				double temp;

				so = q / ellipsoid.a;
				co = h2 / ellipsoid.a;
				so3 = u * so;
				co3 = u * co;
				co2 = co3 * co3;
				so2 = so * so;
				no = co2 + so2;

				sh = Math.sqrt(no);
				ch = no * sh;
				// keep u * co for the denominator below
				temp = co3;
				so3 = u * so * ch + ellipsoid.esq * Math.pow(so, 3.0D);
				co3 = co * ch - ellipsoid.esq * Math.pow(co3, 3.0D);
				co2 = k * so2 * co2 * co * (sh - u);
				no = so3 * co3 - co2 * so;
				ho = u * (co3 * co3 - co2 * temp);
				theta = Math.atan(no / ho);

				if (z < 0.0D)
					lat = Math.toDegrees(-theta);
				else
					lat = Math.toDegrees(theta);

				lon = Math.toDegrees(Math.atan2(y, x));

				so2 = no * no;
				co2 = ho * ho;
				ho = h2 * ho + q * no;
				N = u * u * so2 + co2;

				h = (ho - ellipsoid.a * Math.sqrt(N)) / Math.sqrt(so2 + co2);
			}
			else
			{
				if (z < 0.0D)
					lat = -90.0D;
				else
					lat = 90.0D;

				lon = Math.toDegrees(Math.atan2(y, x));
				h = q - h0;
			}
		}

		// Four slots are allocated but only the first three are filled, so index 3 stays 0.0.
		double[] a = new double[4];
		a[0] = lat;
		a[1] = lon;
		a[2] = h;
		return a;
	}

	/**
	 * Single-point form of the forward geodetic-to-geocentric conversion; lat and lon are in
	 * degrees, and NODATA in any input gives -999999 in the outputs.
	 */
	public double[] TOXYZ( double lat, double lon, double h )
	{
		double x,y,z;
		x=y=z=0D;
		
		double[] a = new double[3];
		
		double radLat, radLon, sin2;
		
		if ( Registry.isNODATA(lat) || 
				Registry.isNODATA(lon) || 
					Registry.isNODATA(h) )
		{
				x = -999999;
				y = -999999;
				z = -999999;
		}
		else
		{
			radLat = Math.toRadians(lat);
			radLon = Math.toRadians(lon);
			
			double cos = Math.cos(radLat);
			double sin = Math.sin(radLat);
			sin2 = sin * sin;
			
			double aK = ellipsoid.a / Math.sqrt(1.0D - sin2 * ellipsoid.esq);

			x = (h + aK) * cos * Math.cos(radLon);
			y = (h + aK) * cos * Math.sin(radLon);
			z= (h + aK  * (1.0D - ellipsoid.esq)) * sin;
		}
		a[0] = x;
		// Y is returned with its sign flipped, so a NODATA y comes back as +999999; TRFPOS negates
		// it again.
		a[1] = -y;
		a[2] = z;

		return a;
	}
}
