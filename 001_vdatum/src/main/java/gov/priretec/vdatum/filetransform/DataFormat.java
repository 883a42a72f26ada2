package gov.priretec.vdatum.filetransform;

import java.io.IOException;

/**
 * A format registered with DataFactory acts as a template: createDataFormat builds the configured
 * instance that hands out readers and writers for sources and destinations.
 */
public interface DataFormat 
{
	/**
	 * return the name/identifier of the data format represented
	 * by this object
	 * @return
	 */
	public String getName();
	
	/**
	 * return a very short description of the data format 
	 * represented by this object
	 * @return
	 */
	public String getDescription();
	
	/**
	 * return a DataReader object instance which could be used
	 * to read point records from the specified source of the type
	 * the format object represents.
	 * @param source
	 * @return
	 * @throws IOException
	 */
	public DataReader getReader(String source) 
		throws IOException;
	
	/**
	 * return a DataWriter object instance which could be used
	 * to write point records into a destination of the type
	 * the format object represents.
	 * @param destination
	 * @return
	 * @throws IOException
	 */
	public DataWriter getWriter(String destination)
		throws IOException;
	
	/**
	 * return a DataWriter object instance which could be used
	 * to write a model in the gtx format into a binary
	 * mesh (IMG) format destination. 
	 * 
	 * The term GTX2IMG is meant to distinguish this specific conversion
	 * (converting a grid file in GTX format to a mesh file in IMG format)
	 * 
	 * @param imgMeshWidth
	 * @param imgMeshHeight
	 * @param scaleX
	 * @param scaleY
	 * @param offsetX
	 * @param offsetY
	 * @param outputFile
	 * @return
	 * @throws IOException
	 */
	public DataWriter getWriterGTX2IMG(int imgMeshWidth, int imgMeshHeight,
			double scaleX, double scaleY, 
			double offsetX, double offsetY, String outputFile)
		throws IOException;
	
	/**
	 * Receives the spec text after the first colon, which may contain further colons, or null when
	 * the spec had no colon. Implementations must accept a null argument.
	 */
	public DataFormat createDataFormat(String dataFormatSpec);
	
	
	/**
	 * Whether the geographic setup of a source in this data format
	 * is determined automatically.
	 * 
	 * The return value should only be used for sources, not targets.
	 * 
	 * @return
	 */
	public boolean autoSourceGeo();
}
