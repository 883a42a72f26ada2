package gov.priretec.vdatum.filetransform;

import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.geometry.PointDescription;

import java.io.IOException;

/**
 * Output is only finalized and committed by dispose, so a writer that is never disposed may leave
 * an incomplete destination. Georeferencing info must be set before the first write, and it throws
 * VDatumTransformException for formats without that support. Every write method reads only the
 * first count elements of each array, so each array needs at least count elements. In
 * writeWithUnit, unitCodes holds one entry per input point. A null pointDescs selects the default
 * descriptions. write2 is meant only for writers whose input nodes arrive out of order. The
 * GTX2IMG writer comes from the format's getWriterGTX2IMG. Its writeGTX2IMG takes the mesh width,
 * height, depth, scale and offset values together with the grid values.
 */
public interface DataWriter 
{
	/**
	 * return a reference to this writer's format object
	 * @return
	 */
	public DataFormat getFormat();
	
	/**
	 * return a reference to this writer's target
	 * @return
	 */
	public String getDestination();
	
	/**
	 * set this writer to exclude the "no data" points, or not.
	 * @param exclude
	 */
	public void excludeNODATA(boolean exclude);
	
	/**
	 * write the given lat/lon/z values and the corresponding flags
	 * to the file which this writer is targeting. Each array
	 * is assumed to have at least count elements.
	 * @param inputPoints
	 * @param resultValues
	 * @param flags
	 * @param count
	 * @throws IOException
	 */
	public void write(PointRecord[] inputPoints, double[] resultValues,
			int[] flags, int count)
		throws IOException;
	
	/**
	 * write the given lat/lon/z values and the corresponding point
	 * descriptions to the file which this writer is targeting. Each array
	 * is assumed to have at least count elements.
	 * @param inputPoints
	 * @param resultValues
	 * @param pointDescs a list of custom point descriptions to be used instead
	 * of the default ones, NULL if the default descriptions are to be used
	 * @param count
	 * @throws IOException
	 */
	public void write(PointRecord[] inputPoints, double[] resultValues,
		PointDescription[] pointDescs, int count)
		throws IOException;
	
	/**
     * write the given lat/lon/z values and the corresponding point
     * descriptions and units to the file which this writer is targeting.
     * Each array is assumed to have at least count elements.
     * 
     * @param inputPoints
     * @param resultValues
     * @param pointDescs a list of custom point descriptions to be used instead
     * of the default ones, NULL if the default descriptions are to be used
     * @param count
     * @param unitCodes an array of unit codes with an element for
     * each corresponding input point
     * @throws IOException
     */
    public void writeWithUnit(PointRecord[] inputPoints, double[] resultValues,
        PointDescription[] pointDescs, int count, double[] unitCodes) 
        throws IOException;
	
	/**
	 * this method is built for writing in GTX2IMG format
	 * @param radImgProjGTX
	 * @param width
	 * @param height
	 * @param depth
	 * @param scaleX
	 * @param scaleY
	 * @param offsetX
	 * @param offsetY
	 * @throws IOException
	 */
	public void writeGTX2IMG(double[] radImgProjGTX, int width, int height, int depth,
			double scaleX, double scaleY, double offsetX, double offsetY)
		throws IOException;
	
	/**
	 * write the given lat/lon/z values and the corresponding description
	 * to the file which this writer is targeting. Each array
	 * is assumed to have at least count elements.
	 * 
	 * This method should only be used by writers in which the input
	 * nodes are not given in order.
	 * @param inputPoints
	 * @param resultValues
	 * @param descriptions
	 * @param count
	 * @throws IOException
	 */
	public Long write2(PointRecord[] inputPoints, double[] resultValues,
		PointDescription[] descriptions, int count)
		throws IOException;
	
	/**
	 * set the number of dimensions of the coordinate objects (defined
	 * in cs) read/written by this reader/writer. The value 3 is interpreted by
	 * readers/writers to be x, y, and z. While 2 is interpreted to be x and y.
	 * @param dim
	 */
	public void setCoorDimension(int dim);
	
	/**
	 * release any resource being held by this writer, finalize the output
	 * and commit the output to the writer's defined destination.
	 * @param forceAppend
	 * @throws IOException
	 */
	public void dispose(boolean forceAppend) 
		throws IOException;
	
	/**
	 * set the georeferencing info to be included (if the format supports
	 * it) with the writer output to the header of this writer's destination,
	 * if set it should be set before any write order. The method throws an
	 * exception if this writer's format doesn't include this support
	 * @param geoRefInfo
	 * @throws VDatumTransformException
	 */
	public void setGeoreferencingInfo(String geoRefInfo) 
		throws VDatumTransformException;
	
	/**
	 * return true if this writer's format has georeferencing information
	 * included in its data
	 * @return
	 */
	public boolean hasGeoreferencingInfo();
	
	/**
	 * set the number of digits if fractional parts of a dimension values
	 * (lat, lon, height) to write in the output.
	 * @param dimension
	 * @param dimPrecision
	 */
	public void setOutputDimPrecision(int dimension, double dimPrecision);
}
