package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;

import java.util.HashMap;
import java.util.Map;

public class HTDPTransformNADCON5 {

	// This class is used to transform coordinates from one geodetic datum to another.

	/** Serial UID. */
	private static final long serialVersionUID = -4833104771761904374L;

	/** The datum this transform starts with geodetically. */
	private final SupportedGeodeticDatum src3DDatum;

	/** The datum this transform ends with geodetically. */
	private final SupportedGeodeticDatum dst3DDatum;

	/** The dimension of this transform. */
	private int dim;
    
    /** Transformation epochs. */
    private double inEpoch, outEpoch;
    
    /** datatype. */
    private String fileType;
    
    private Map<String, String> dataB = new HashMap<String, String>();

	/**
	 * Sole constructor.
	 * 
	 * @param src3DDatum the starting 3D datum.
	 * @param dst3DDatum the ending 3D datum.
	 */
	public HTDPTransformNADCON5(final Datum src3DDatum,
			final Datum dst3DDatum) {

		// A Datum that is not a SupportedGeodeticDatum fails here with a ClassCastException.
		this.src3DDatum = (SupportedGeodeticDatum) src3DDatum;
		this.dst3DDatum = (SupportedGeodeticDatum) dst3DDatum;

	}
 
    /**
     * This method is the guts of this class and does the actual work for each geometric object passed in.
     */
    public void transform(double[] src, double[] dst, PointDescription[] offsets, int pointCount, String inCrs, String outCrs) {

	// dst must hold at least src.length values, or the copy throws.
	int arraylength = src.length;

	// first copy the src to the dst.
	System.arraycopy(src, 0, dst, 0, arraylength);
	
	// wrap longitudes above 180 degrees into the -180..180 range
	for (int i = 0; i < pointCount; i++) {
	    // dim stays 0 until setDimension is called, so call that first. With dim 3, src[i * 3] is
	    // the longitude of point i.
	    if (!Registry.isNODATA(src[i * dim])) {
  		if (src[i * dim] > 180.0)
  		{
  			// This changes the caller's src array after it was copied, so src stays wrapped on
  			// return. Only one shift is made: 200 becomes -160, but 600 becomes 240. NODATA values
  			// are left as they are.
  			src[i * dim] -= 360.0;
  		}
	    }
	}
	
	// Transform geographic coordinates to geocentric coordinates of the source datum
	GeocentricTransform gt = new GeocentricTransform(src3DDatum);
	gt.setDimension(dim);
	gt.setEpochs(inEpoch, outEpoch);
	double[] g1 = new double[arraylength];
	gt.transform(src, g1, offsets, pointCount);

	double[] g2 = new double[arraylength];
	double[] g3 = new double[arraylength];
	double[] g4 = new double[arraylength];
	
	
	// A null or empty fileType takes the plain ITRF94 route, which never calls TRFPOS and never
	// reads dataB.
	if ((fileType != null) && (!fileType.isEmpty())) {
	    
	    // for nadcon5 transformations involving NAD83(2011) and NAD83(1986) datums
	    if (src3DDatum.equals(SupportedGeodeticDatum.NAD83_2011) || dst3DDatum.equals(SupportedGeodeticDatum.NAD83_2011) || src3DDatum.equals(SupportedGeodeticDatum.NAD83) || dst3DDatum.equals(SupportedGeodeticDatum.NAD83) || src3DDatum.equals(SupportedGeodeticDatum.NAD83_PACP00) || dst3DDatum.equals(SupportedGeodeticDatum.NAD83_PACP00))
	    {
    		// The Htdp variant is used when either end is NAD83_2011, NAD83 or NAD83_PACP00.
    		// Unlike HTDPTransform, NAD83_MARP00 goes the IERS route here.
    		gt.transformITRF94Htdp(true, src3DDatum, g1, g2, offsets, pointCount);
    		gt.transformITRF94Htdp(false, dst3DDatum, g2, g3, offsets, pointCount);
	    }
	    // for nadcon5 transformations involving all other datums
	    else {
    		gt.transformITRF94_IERS(true, src3DDatum, g1, g2, offsets, pointCount);
    		gt.transformITRF94_IERS(false, dst3DDatum, g2, g3, offsets, pointCount);
	    }
	    
	    HTDP2 htdp = new HTDP2(dst3DDatum);
	    htdp.setEpochs(inEpoch, outEpoch);
	    gt.TRFPOS(src3DDatum, dst3DDatum, src, g3, g4, offsets, pointCount, inCrs, outCrs, gt, this.dataB);
	    // A new transform on the destination datum turns g4 back into geographic coordinates. Only
	    // its dimension is set here.
	    gt = new GeocentricTransform(dst3DDatum);
	    gt.setDimension(dim);
    	    gt.inverseTransform(g4, dst, offsets, pointCount);
	}
	else {
	    gt.transformITRF94(true, src3DDatum, g1, g2, offsets, pointCount);
	    gt.transformITRF94(false, dst3DDatum, g2, g3, offsets, pointCount);
	    gt = new GeocentricTransform(dst3DDatum);
	    gt.setDimension(dim);
	    gt.inverseTransform(g3, dst, offsets, pointCount);
	}

	// clear unneeded references
	g1 = new double[0];
	g2 = new double[0];
	g3 = new double[0];
	g4 = new double[0];
    }

	/**
	 * Sets the dimension of this transform. This value constitutes how many double values represent a single point in
	 * the source and destination array.
	 * 
	 * @param transformDimension the dimension; only '3' supported.
	 */
	public void setDimension(final int transformDimension) {

		dim = transformDimension;

		// validate the dimension
		if ((dim != 3)) {
			throw new IllegalArgumentException(
					"[HTDPTransform] Invalid transform dimension ["
							+ transformDimension
							+ "]. Must be [3] in geocentric transforms.");
		}
	}

    /**
     * Set the epochs.
     */
    public void setEpochs(double inEpoch, double outEpoch)
    {
	this.inEpoch = inEpoch;
	this.outEpoch = outEpoch;
    }

    /**
     * @param myMap
     */
    public void setValue(final Map<String, String> myMap) {
	// The map is kept by reference, not copied.
	this.dataB = myMap;
    }
    
    public void setFileType(String _fileType) {
	fileType = _fileType;
    }
}
