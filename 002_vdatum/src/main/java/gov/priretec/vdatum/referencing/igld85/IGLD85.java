package gov.priretec.vdatum.referencing.igld85;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.transgrid.BoundingBox;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridGTX;

import java.io.Serializable;

/**
 * This class provides tooling for managing IGLD 85 vertical datum transformations at input grid data
 * points.  There are two primary methods: getIGLD85Height and getNAVD88Height.
 */
public final class IGLD85 implements Serializable {
	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = -5486066136234030789L;
	
	/****************************************************************************
	 * Class data members
	 ****************************************************************************/

	/**
	 * Grav Block
	 */
	private final GravBlock gravBlock;	
	
	/**
	 * IGLD85 dynamic height grids
	 */
	private TransgridGTX[] hydrocGTX;	

	/**
	 * IGLD85 dynamic height bounding boxes
	 */
	private final BoundingBox[] hydrocBB = {	
		new BoundingBox(42.75, 277.75, 42.25, 276.75),
		new BoundingBox(43.00, 281.50, 41.25, 276.25),
		new BoundingBox(44.50, 284.25, 43.00, 280.00),
		new BoundingBox(49.25, 275.75, 46.25, 267.75),
		new BoundingBox(46.75, 280.50, 41.50, 271.75)
	};
	
	/**
	 * Number of values stored per point (2 or 3)
	 */
	private int dimension;
	
	/**
	 * Flag for bilinear interpolation
	 */
	private final int bilinear = 0;

	/****************************************************************************
	 * Constructor(s)
	 ****************************************************************************/
	
	public IGLD85() throws TransgridException {
		// Grid files are named hydroc1.gtx to hydroc5.gtx under the IGLD85 directory, so s + "1" +
		// ".gtx" gives ".../IGLD85/hydroc1.gtx".
		final String s = Registry.VDATUM_GRIDPATH
					 + System.getProperty("file.separator")
					 + "IGLD85" + System.getProperty("file.separator") + "hydroc";

		// Index k here must describe the same region as hydrocBB[k]; transform tests box k and
		// then samples grid k.
		hydrocGTX = new TransgridGTX[5];
		
		// Each grid gets its own index as ID, the same value transform passes as loc.
		try {
		hydrocGTX[0] = new TransgridGTX(s + "1" + ".gtx");
		hydrocGTX[0].setID(0);
		hydrocGTX[1] = new TransgridGTX(s + "2" + ".gtx");
		hydrocGTX[1].setID(1);
		hydrocGTX[2] = new TransgridGTX(s + "3" + ".gtx");
		hydrocGTX[2].setID(2);
		hydrocGTX[3] = new TransgridGTX(s + "4" + ".gtx");
		hydrocGTX[3].setID(3);
		hydrocGTX[4] = new TransgridGTX(s + "5" + ".gtx");
		hydrocGTX[4].setID(4);

		gravBlock = new GravBlock(Registry.VDATUM_GRIDPATH
								  + System.getProperty("file.separator")
								  + "IGLD85");
		} catch (final TransgridException e) {
			for (final TransgridGTX g : hydrocGTX) {
				if (g != null) {
					try {
						g.close();
					} catch (final Exception ignored) {
					}
				}
			}
			throw e;
		}
	}
	/****************************************************************************
	 * Primary method(s)
	 ****************************************************************************/
	/**
	 * @ Post -- Cleans up the data structures used by specified grid files.
	 */
	public void close() {
		// Any close failure is only printed to stderr and is not rethrown; later closes in the
		// block are skipped.
		try {
			for (int x = 0; x < hydrocGTX.length; x++) {
				hydrocGTX[x].close();
			}
			// After this the grid array is empty, so the instance cannot transform again.
			hydrocGTX = new TransgridGTX[0];
			gravBlock.close();
		} catch (TransgridException t1) {
			System.err.println("[ignore] Unable to close [IGLD85] files.");
		}
	}

	/**
	 * @ Post -- This method set dimension which means the size of an array
	 * 			 which things are stored on. Used only 2 and 3
	 * @param dimension (2-D or 3-D)
	 */
	public void setDimension(final int dimension) {
		// Dimension is the stride of every coordinate array; both height methods read the third
		// value of a point, so they need dimension 3, set before the first call.
		this.dimension = dimension;
		gravBlock.setDimension(this.dimension);
	}
	/**
	 * This private method transforms a set of points from their given coordinate system
	 * to a dynamic height using the hydroc GTX grids.
	 * 
	 * @param inCoordinates         The coordinates of the points to be transformed
	 * @param outDyn                The returned array of transformed dynamic height values
	 * @param ptdesc                Information from Registry about each point being transformed
	 * @param nPoints               The number of points being transformed
	 ****************************************************************************/
	private void transform(
			final double[] inCoordinates, 
			final double[] outDyn, 
			final PointDescription[] ptdesc,
			final int nPoints) throws TransgridException {
		// Region-major table: size[ireg*nPoints + i] is 0 when point i lies in box ireg, otherwise
		// -2. With nPoints 4, point 1 of region 2 is at index 9.
		final int[] size = new int[nPoints*5];

		for (int ireg = 0; ireg < 5; ireg++) {
			for (int i = 0; i < nPoints; i++) {
				size[ireg*nPoints+i] =
					hydrocBB[ireg].contains(
						inCoordinates[i * dimension],
						inCoordinates[i * dimension + 1]
					) ? 0 : -2;
			}
		}

		for (int i = 0; i < nPoints; i++) {
			int loc = 0;

			final double[] position = new double[2];
			position[0] = inCoordinates[i * dimension];
			position[1] = inCoordinates[i * dimension + 1];
			// Starts as the NODATA value, so a point in no box, or where every covering grid lacks
			// data, ends with -999999.
			final double[] data = { -999999.0 };

			// use the first grid whose bounding box holds the point and that has data
			while (loc < 5) {
				// Only grids whose box holds the point are sampled, in index order 0 to 4; boxes
				// overlap, so this order sets priority.
				if (size[loc*nPoints+i] == 0) {
					hydrocGTX[loc].transform(
							bilinear,
							position,
							data,
							new int[] { 0,
										loc,
										0},
							1);
					if (!Registry.isNODATA(data[0])) {
						// Setting loc to 5 ends the search; the first grid with a value wins.
						loc = 5;
					} else {
						loc++;
					}
				} else {
					loc++;
				}
			}
			outDyn[i] = data[0];

		}
		/*
		  Origin of Error:
		  -1 Offshore/Onshore
		  -2 Horiz
		*/
		for (int i = 0; i < nPoints; i++) {
			// Classification: -2 when the point is outside all five boxes, -1 when inside at least
			// one box but no covering grid had data.
			if (Registry.isNODATA(outDyn[i])) {
				ptdesc[i].put("nodata", "y");
				// size[i + k*nPoints] is point i's flag for region k.
				if ((size[i                  ] == -2) &&
					(size[i + nPoints  ] == -2) &&
					(size[i + 2 * nPoints] == -2) &&
					(size[i + 3 * nPoints] == -2) &&
					(size[i + 4 * nPoints] == -2)) {
					ptdesc[i].put("VertLocation", String.valueOf(-2));
					ptdesc[i].put("VertArea", "IGLD85");
				} else {
					ptdesc[i].put("VertLocation", String.valueOf(-1));
					ptdesc[i].put("VertArea", "IGLD85");
				}
			}
		}
	}
	/****************************************************************************
	 * This method converts points from their given horizontal coordinates in the IGLD85 vertical datum
	 * to a height above NAVD88.
	 * @param inCoordinates         The coordinates of the points to be transformed (three coordinates per point)
	 * @param outHeights            The returned array of NAVD88 height values
	 * @param ptdesc                Information from Registry about each point being transformed
	 * @param nPoints               The number of points being transformed
	 ****************************************************************************/
	public void getNAVD88Height(
			final double[] inCoordinates, 
			final double[] outHeights,
			final PointDescription[] ptdesc, 
			final int nPoints) throws TransgridException {
		/**
		 * One gravity value per point:
		 */
		final double[] IGLD85_gravity = new double[nPoints];
		/**
		 * One IGLD85_hydroc value per point:
		 */
		final double[] IGLD85_hydroc = new double[nPoints];
		/**
		 * Copy of the input coordinates used for the gravity lookup:
		 */
		final int outHeightsLength = nPoints * dimension;
		final double[] gravInCoordinates = new double[outHeightsLength];

		// All coordinates pass through; only the third value is overwritten below. A point without
		// gravity keeps its input height while being marked nodata.
		System.arraycopy(inCoordinates, 0, outHeights, 0, outHeightsLength);

		// Also writes nodata and VertLocation flags into ptdesc.
		transform(
			inCoordinates,
			IGLD85_hydroc,
			ptdesc,
			nPoints
		);

		/**
		 * Call getGravity: (first coordinate is replaced by 360 - value, stored in gravInCoordinates: )
		 */
		System.arraycopy(inCoordinates, 0, gravInCoordinates, 0, outHeightsLength);
		// The gravity lookup uses 360 minus the first coordinate, e.g. 100.0 becomes 260.0; NODATA
		// is left as is so it stays recognizable.
		for (int i = 0; i < nPoints; i++) {
			if(!Registry.isNODATA(gravInCoordinates[i * dimension]))
				gravInCoordinates[i * dimension] = 360.0 - gravInCoordinates[i * dimension];
		}
			gravBlock.getGravity(
				gravInCoordinates,
				IGLD85_gravity,
				nPoints
			);

		double[] newHeights = new double[0];

		for (int i = 0; i < nPoints; i++) {
			// No gravity: output height stays the copied input.
			if (Registry.isNODATA(IGLD85_gravity[i])) {
				ptdesc[i].put("grav_gal", String.valueOf(-999999));
				ptdesc[i].put("nodata", "y");
			} else {
				/**
				 * Convert Grav Z to Gals:
				 */
				IGLD85_gravity[i] /= 1000;

				// Missing hydroc value gives -999999 as output height.
				if (!Registry.isNODATA(IGLD85_hydroc[i])) {

					// Dynamic height in metres is the input height plus the hydroc correction.
					final double dynamicHeight = inCoordinates[i * dimension + 2] + IGLD85_hydroc[i];
						ptdesc[i].put("dynamicHeight_m", String.valueOf(dynamicHeight));
					// e.g. 100 m gives 98061.99203.
					final double heightDelta = dynamicHeight * 980.6199203;

					// Positive root of 0.0424*h*h + g*h - heightDelta/1000 = 0, with h in
					// kilometres and g in gals; 0.1696 = 4*0.0424 and 0.0848 = 2*0.0424, and the
					// factor 1000 returns metres. This inverts the formula in getIGLD85Height.
					outHeights[i * dimension + 2] = 1000.0 * ((
										-IGLD85_gravity[i]
										+ Math.sqrt(
											  IGLD85_gravity[i]
											* IGLD85_gravity[i]
											+ 0.1696 * (heightDelta / 1000.0)
										  )
										) / 0.0848);
				} else {
					outHeights[i * dimension + 2] = -999999.0;
				}
			}
		}
	}
	/****************************************************************************
	 * This method converts points from their given horizontal coordinates in the NAVD88 vertical datum
	 * to a height above IGLD85.
	 * @param inCoordinates         The coordinates of the points to be transformed (three coordinates per point)
	 * @param outHeights            The returned array of IGLD85 height values
	 * @param ptdesc                Information from Registry about each point being transformed
	 * @param nPoints               The number of points being transformed
	 ****************************************************************************/
	public void getIGLD85Height(
		final double[] inCoordinates, 
		final double[] outHeights, 
		final PointDescription[] ptdesc,
		final int nPoints) throws TransgridException {
		/**
		 * One gravity value per point:
		 */
		final double[] IGLD85_gravity = new double[nPoints];
		/**
		 * One IGLD85_hydroc value per point:
		 */
		final double[] IGLD85_hydroc = new double[nPoints];
		/**
		 *  Copy of the input coordinates used for the gravity lookup:
		 */
		final int outHeightsLength = nPoints * dimension;
		final double[] gravInCoordinates = new double[outHeightsLength];

		System.arraycopy(inCoordinates, 0, outHeights, 0, outHeightsLength);

		transform(
			inCoordinates,
			IGLD85_hydroc,
			ptdesc,
			nPoints
		);

		// Gravity coordinates are prepared the same way as in getNAVD88Height.
		System.arraycopy(inCoordinates, 0, gravInCoordinates, 0, outHeightsLength);
		for (int i = 0; i < nPoints; i++) {
			if(!Registry.isNODATA(gravInCoordinates[i * dimension]))
				gravInCoordinates[i * dimension] = 360.0 - gravInCoordinates[i * dimension];
		}

		/*
		  Call getGravity: (first coordinate is replaced by 360 - value, stored in gravInCoordinates: )
		*/
		gravBlock.getGravity(gravInCoordinates, IGLD85_gravity, nPoints);

		double[] newHeights = new double[0];

		for (int i = 0; i < nPoints; i++) {
			if (Registry.isNODATA(IGLD85_gravity[i])) {
				ptdesc[i].put("grav_gal", String.valueOf(-999999));
				ptdesc[i].put("nodata", "y");
			} else {
				/*
				  Convert Grav Z to Gals:
				*/
				IGLD85_gravity[i] /= 1000;

				if (!Registry.isNODATA(IGLD85_hydroc[i])) {
					// Height is converted from metres to kilometres for the gravity formula.
					final double dynamicHeight = inCoordinates[i * dimension + 2] / 1000;

					/*
					  Dynamic height from the height and the local gravity
					*/
					final double heightDelta = 1000.0 * (dynamicHeight * (IGLD85_gravity[i] + 0.0424 * dynamicHeight)) / 980.6199203;

					// This key holds the dynamic height before the hydroc value is removed,
					// matching what getNAVD88Height stores under it.
					ptdesc[i].put("dynamicHeight_m", String.valueOf(heightDelta));
					// Subtracting hydroc undoes the addition made in getNAVD88Height.
					outHeights[i * dimension + 2] = heightDelta - IGLD85_hydroc[i];
					
				} else {
					outHeights[i * dimension + 2] = -999999.0;
				}
			}
		}
	}
}
