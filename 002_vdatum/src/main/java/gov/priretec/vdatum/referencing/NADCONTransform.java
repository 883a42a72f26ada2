package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridINF;

import java.io.Serializable;

/**
 * Entry point for performing NADCON transformation on a list of points.
 * This class uses the inner <code>NADCON</code> class to read and interpolate
 * from the NADCON files.
 */
public class NADCONTransform
implements	Serializable
{	
	private static final long serialVersionUID = 1174651274443324593L;

	/** Source and target horizontal datums */
	private Datum srcHorzDatum, dstHorzDatum;

	/** 2/3-dimension */
	private int dimension;
	
	/** NADCON Grid root */
	private static final String NADCONGRID = 
		Registry.VDATUM_GRIDPATH +
		System.getProperty("file.separator") + "core" + System.getProperty("file.separator");

	/** NADCON Grid paths */
	private static final String LATSHIFT_to86 = NADCONGRID + "ncla";
	/**
	 * The to86 grids handle NAD27 to NAD83_1986. The toHARN grids handle NAD83_1986 to NAD83.
	 */
	private static final String LONSHIFT_to86 = NADCONGRID + "nclo";
	private static final String LATSHIFT_toHARN = NADCONGRID + "hpgnla";
	private static final String LONSHIFT_toHARN = NADCONGRID + "hpgnlo";
	
	/** Class constructor. */
	public NADCONTransform(Datum srcHorzDatum, Datum dstHorzDatum) {
		// assign global variables
		this.srcHorzDatum = srcHorzDatum;
		// Only one side needs to be a NADCON datum. codeOf gives any other datum code 2, the same
		// as NAD83.
		this.dstHorzDatum = dstHorzDatum;
		// check: source or target must be a NADCON datum
		if ((this.srcHorzDatum == SupportedGeodeticDatum.NAD83 || 
			this.srcHorzDatum == SupportedGeodeticDatum.NAD27 || 
			this.srcHorzDatum == SupportedGeodeticDatum.NAD83_1986) ||
			(this.dstHorzDatum == SupportedGeodeticDatum.NAD83 || 
			this.dstHorzDatum == SupportedGeodeticDatum.NAD27 || 
			this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986))
			return;
		// else, incorrect datum choice for NADCON use
		String msg = "Invalid source [" + srcHorzDatum.getName() + "] or target ["
			+ dstHorzDatum.getName() + "] datum.";
		msg += "NADCON is for converting between NAD83, NAD83_1986 and NAD27 only.";
		throw new IllegalArgumentException(msg);
	}
	
	/** Assign code to the passed in datum. */
	private int codeOf(Datum inDatum) {
		// NAD27?
		if (inDatum == SupportedGeodeticDatum.NAD27)
			return 0;
		// NAD83 1986?
		if (inDatum == SupportedGeodeticDatum.NAD83_1986)
			return 1;
		// NAD83
		return 2;
	}
	
	/** 
	 * Perform NADCON transformation.
	 * 
	 * @param srcPts -- src 2D/3D coordinates
	 * @param dstPts -- dst 2D/3D coordinates
	 * @param lineDescs -- the line descriptors for the points
	 * @param npts -- number of points in the array
	 * @throws TransgridException
	 */
	public void transform(
			double[] srcPts, 
			double[] dstPts, 
			PointDescription[] lineDescs, 
			int npts) 
	throws TransgridException {
		// NAD27 to NAD83/HARN: code(src) < code(dst)
		if (codeOf(srcHorzDatum) < codeOf(dstHorzDatum)) {
			// source is NAD27
			if (srcHorzDatum == SupportedGeodeticDatum.NAD27) {
				// NAD27 goes to NAD83_1986 first. For an NAD83 target, the second block then
				// applies the HARN grids, so the order of the two blocks matters.
				NADCON ncon = new NADCON(LATSHIFT_to86, LONSHIFT_to86);
				// The dimension must be set to 2 or more before transform. The default of 0 makes
				// setDimension throw.
				ncon.setDimension(dimension);
				ncon.transform(srcPts, dstPts, lineDescs, npts);
			}
			// destination is NAD83
			if (dstHorzDatum == SupportedGeodeticDatum.NAD83) {
				// re-dump dstPts
				double[] copyPts = new double[dstPts.length];
				// The first step's result, or the source when that step is skipped, is copied so
				// that the second step reads a separate input array while it overwrites dstPts.
				double[] prevPts = (srcHorzDatum == SupportedGeodeticDatum.NAD27) ? dstPts : srcPts;
				System.arraycopy(prevPts, 0, copyPts, 0, prevPts.length);
				NADCON ncon = new NADCON(LATSHIFT_toHARN, LONSHIFT_toHARN);
				ncon.setDimension(dimension);
				ncon.transform(copyPts, dstPts, lineDescs, npts);
			}
		}
		// NAD83/HARN to NAD27: code(src) >= code(dst)
		else {
			// source is NAD83
			if (srcHorzDatum == SupportedGeodeticDatum.NAD83) {
				// An equal-code pair such as NAD83_1986 to itself reaches this branch, but neither
				// block runs, so dstPts is left unchanged.
				NADCON ncon = new NADCON(LATSHIFT_toHARN, LONSHIFT_toHARN);
				ncon.setDimension(dimension);
				ncon.inverseTransform(srcPts, dstPts, lineDescs, npts);
			}
			// destination is NAD27
			if (dstHorzDatum == SupportedGeodeticDatum.NAD27) {
				// re-dump dstPts
				double[] copyPts = new double[srcPts.length];
				double[] prevPts = (srcHorzDatum == SupportedGeodeticDatum.NAD83) ? dstPts : srcPts;
				System.arraycopy(prevPts, 0, copyPts, 0, prevPts.length);
				NADCON ncon = new NADCON(LATSHIFT_to86, LONSHIFT_to86);
				ncon.setDimension(dimension);
				ncon.inverseTransform(copyPts, dstPts, lineDescs, npts);
			}
		}
	}
	
	/** Set the dimension of the transformation. */
	public void setDimension(int dim) {
		this.dimension = dim;
	}

	/**
	 * NADCON transformation to convert among NAD27, NAD83 and NAD83 (1986).
	 */
	class NADCON
	implements	Serializable
	{
		private static final long serialVersionUID = 3294686628947175681L;

		/** Grid 2D? 3D? */
		private int dim;
		
		/** Transgrid alloc for lat/longshifts */
		private TransgridINF latTransgrid = null, lonTransgrid = null;
		
		/** Convergence and tolerance */
		private static final int MAX_ITER = 20;
		/**
		 * This is compared against differences in degrees, so 1e-9 degrees is about 3.6e-6 arc
		 * seconds.
		 */
		private static final double TOL = 0.000000001;
		
		/**
		 * Class constructor.
		 * 
		 * @param latGrid -- the path to the latitude grid.
		 * @param lonGrid -- the path to the longitude grid.
		 */
		public NADCON(String latGrid, String lonGrid) 
		throws TransgridException {
			// load lat/lon grids
			latTransgrid = new TransgridINF(latGrid);
			lonTransgrid = new TransgridINF(lonGrid);
		}
		
		/** 
		 * Transform lat/lon values.
		 * 
		 * @param srcPts -- the src lat, lon and z (if 3D) vertices
		 * @param dstPts -- the dst lat, lon and z (if 3D) vertices
		 * @param lineDescs -- the geometric descriptors
		 * @param npts -- number of points to transform
		 * @throws TransgridException 
		 * 
		 */
		public void transform(
				double[] srcPts, 
				double[] dstPts, 
				PointDescription[] lineDescs, 
				int npts) 
		throws TransgridException {
			// first: transgrid lat and lonshifts allocs
			double[] latshift = new double[npts], lonshift = new double[npts];
			// sub-sampling
			int xyInc = 1;
			// set grid dim and read in to mem
			latTransgrid.setDimension(dim);
			lonTransgrid.setDimension(dim);
			// flags for Transgrid use: per-point area flags, then per-point nodata flags, then a trailer
			int[] flags = new int[(npts * 2) + 1];
			flags[(npts * 2)] = 0;
			// This indexes with the outer dimension. It matches dim only because transform()
			// passes its own value to setDimension.
			for (int i = 0; i < npts; i++) {
				flags[i] = -3;
				flags[i + npts] = -1;
				// reject points with missing coordinates
				if (Registry.isNODATA(srcPts[i * dimension]) || 
						Registry.isNODATA(srcPts[(i * dimension) + 1]))
					flags[i] = -2;
			}
			// transform!
			latTransgrid.transform(xyInc, srcPts, latshift, flags, npts);
			lonTransgrid.transform(xyInc, srcPts, lonshift, flags, npts);
			// add to srcPts
			System.arraycopy(srcPts, 0, dstPts, 0, srcPts.length);
			for (int i = 0; i < npts; i++) {
				// if NODATA
				if (Registry.isNODATA(latshift[i]) || 
						Registry.isNODATA(lonshift[i]))  {
					dstPts[(i * dim) + 1] = -999999.0;
					dstPts[(i * dim)] = -999999.0;
					// mark as rejected region for encroaching check
					lineDescs[i].put("iScaleFactor", "y");
					lineDescs[i].put("HorzLocation", String.valueOf(-2));
					lineDescs[i].put("HorzArea", "NADCON");
				}
				// valid!
				else {
					// shifts are in secs
					dstPts[(i * dim) + 1] += latshift[i] / 3600.0;
					// Grid shifts are in arc seconds. For example, a lat shift of 3.6 adds 0.001
					// degrees. Longitude sits at index i*dim and latitude at i*dim+1.
					dstPts[(i * dim)] -= lonshift[i] / 3600.0;
				}
			}
		}
		
		/** Reset the grids. */
		public void reset() {
			// After reset the grids are null, so this instance cannot transform again.
			if (latTransgrid != null) {
				latTransgrid.reset();
				latTransgrid = null;
			}
			if (lonTransgrid != null) {
				lonTransgrid.reset();
				lonTransgrid = null;
			}
		}
		
		/** Set dimension. */
		private void setDimension(int dim) {
			this.dim = dim;
			// The dimension is stored before it is checked, so an invalid value remains set when
			// the exception is thrown.
			if (this.dim < 2)
				throw new IllegalArgumentException(
						"Invalid transform dimension [" + String.valueOf(this.dim) + "]");
		}
		
		/** 
		 * Inverse transformation of NADCON
		 * (to convert from NAD83 to NAD27).
		 * 
		 * @param srcPts -- the src lat, lon and z (if 3D) vertices
		 * @param dstPts -- the dst lat, lon and z (if 3D) vertices
		 * @param lineDescs -- the geometric descriptors
		 * @param npts -- number of points to transform
		 * @throws TransgridException
		 */
		public void inverseTransform(
				double[] srcPts,
				double[] dstPts,
				PointDescription[] lineDescs,
				int npts) 
		throws TransgridException {
			// dump to output
			System.arraycopy(srcPts, 0, dstPts, 0, srcPts.length);
			// sub-sampling
			int xyInc = 1;
			// set grid dim and read in to mem
			latTransgrid.setDimension(dim);
			lonTransgrid.setDimension(dim);
			// for each pts
			for (int i = 0; i < npts; i++) {
				// in case of NODATA
				if (Registry.isNODATA(srcPts[i * dimension]) || 
						Registry.isNODATA(srcPts[(i * dimension) + 1]))
					continue;
				// dup pt
				double[] pts = new double[dim];
				double[] latshift = new double[1], lonshift = new double[1];
				System.arraycopy(srcPts, i * dim, pts, 0, dim);
				// iterative loop
				int iter = 0;
				// This fixed-point search looks for a point p with p + shift(p) equal to the
				// source. It stops once both corrections are within TOL. After MAX_ITER tries the
				// point becomes -999999.0.
				while (iter < MAX_ITER) {
					// init flags
					int[] flags = new int[3];
					// The flags are rebuilt on every iteration with the single-point layout 2*1+1:
					// area, nodata and trailer.
					flags[0] = -3;
					flags[1] = -1;
					flags[2] = 0;
					// transform!
					latTransgrid.transform(xyInc, pts, latshift, flags, 1);
					lonTransgrid.transform(xyInc, pts, lonshift, flags, 1);
					// in case of NODATA
					if (Registry.isNODATA(latshift[0]) || 
						Registry.isNODATA(lonshift[0])) {
						// Setting iter to MAX_ITER ends the loop. The continue skips the
						// no-convergence branch, so the NODATA marks stay in place.
						iter = MAX_ITER; // set to largest value
						// mark as NODATA
						pts[0] = -999999.0;
						pts[1] = -999999.0;
						lineDescs[i].put("nodata", "y");
						lineDescs[i].put("HorzLocation", String.valueOf(-2));
						lineDescs[i].put("HorzArea", "NADCON");
						continue;
					}
					// else, valid point
					latshift[0] /= 3600.0; // in secs
					lonshift[0] /= 3600.0;
					// shift in lat/lon to test field
					double dlat = srcPts[(i * dim) + 1] - pts[1] - latshift[0];
					// The residual mirrors the forward step (lat shift added, lon shift
					// subtracted), so the lon shift enters with the opposite sign here. Changing
					// either sign in one method only breaks the round trip.
					double dlon = srcPts[(i * dim)] - pts[0] + lonshift[0];
					// update lat...if error not neglectable
					if (Math.abs(dlat) > TOL)
						pts[1] += dlat;
					// ...same for lon
					if (Math.abs(dlon) > TOL)
						pts[0] += dlon;
					// convergence has achieved
					if (Math.abs(dlat) <= TOL && Math.abs(dlon) <= TOL) {
						iter = MAX_ITER;
						continue;
					}
					// else, update
					iter++;
					// in case of no convergence
					if (iter >= MAX_ITER) {
						pts[0] = -999999.0;
						pts[1] = -999999.0;
					}
				} // end-while
				// copy back updated
				System.arraycopy(pts, 0, dstPts, i * dim, pts.length);
			} // end-for
		}
	}
}
