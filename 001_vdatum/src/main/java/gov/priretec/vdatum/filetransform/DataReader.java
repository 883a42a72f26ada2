package gov.priretec.vdatum.filetransform;

import java.io.IOException;

/**
 * A reader is tied to one source and should be disposed when finished so that it releases its i/o
 * resources. read() returns every record at once, which is why it suits only small sets or header
 * reads. getInputDimPrecision returns a double although it counts digits: 0 means integers and -1
 * an unsupported dimension. The georeferencing header can be passed to a writer's
 * setGeoreferencingInfo before that writer writes anything.
 */
public interface DataReader 
{
	/**
	 * return a reference to the format object of this reader
	 * @return
	 */
	public DataFormat getFormat();
	
	/**
	 * return a reference to the source of data for this reader
	 * @return
	 */
	public Object getSource();
	
	/**
	 * return the size of data available from this reader in bytes
	 * @return
	 */
	public long getSize();
	
	/**
	 * read the file data of the format specified for this reader,
	 * where the data is ASCII point data. This method should only
	 * be used in the case of small data set (such as GTX format), 
	 * or in cases when the headers of the file need to be read
	 * @return
	 * @throws IOException
	 */
	public PointRecord[] read() throws IOException;
	
	/**
	 * return the number of bytes read from the source so far
	 * @return
	 */
	public long getProcessedBytes();
	
	/**
	 * returns the number of dimensions of the coordinate objects (defined
	 * in cs) read/written by this reader/writer. The value 3 is interpreted by
	 * readers/writers to be x, y, and z. While 2 is interpreted to be x and y.
	 * @return
	 */
	public int getCoorDimension();
	
	/**
	 * prepare this reader for disposal (needed in some reader to release
	 * i/o resources)
	 *
	 */
	public void dispose();
	
	/**
	 * return the georeferencing header of the data file if the file format
	 * has this information in its data, this method could be used for other
	 * tasks by the caller (e.g. create writer and set this header to the
	 * newly created writer so it doesn't have to have this information
	 * ready when created)
	 * @return
	 */
	public String getGeoreferencingInfo();
	
	/**
	 * return true if this reader's format has georeferencing information
	 * included in its data
	 * @return
	 */
	public boolean hasGeoreferencingInfo();
	
	/**
	 * return the number of digits if fractional parts of a dimension values
	 * (lat, lon, height) for the file represented by this reader 
	 * returns 0 for integer values, -1 for unsupported dimensions
	 * (but note that the value may not also be available in the
	 * actual value reported for a dimension)
	 * and the value should NOT be used for number formatting
	 * @param dimension
	 * @return
	 */
	public double getInputDimPrecision(int dimension);
}
