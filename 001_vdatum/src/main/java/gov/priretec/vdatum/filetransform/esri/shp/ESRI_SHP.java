/*
 * Describes the shapefile format and builds its readers and writers. getReader stores the header
 * of the file it opens, and getWriter passes that stored header to the new writer. A reader must
 * therefore be obtained from the same instance first for the header to carry over; otherwise the
 * writer is given null.
 */
package gov.priretec.vdatum.filetransform.esri.shp;

import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.SupportedFileFormat;

import java.io.IOException;

import org.nocrala.tools.gis.data.esri.shapefile.header.ShapeFileHeader;

public class ESRI_SHP implements DataFormat {
	private ShapeFileHeader srcHeader;
	private String geoReferencingInfo;
	private ESRI_SHP_RecordHeader recordsHeader;
	private String[] recordHeaders = {};

	@Override
	public String getName()
	{
		return SupportedFileFormat.ESRI_SHP.toString();
	}

	@Override
	public String getDescription()
    {
		return "ESRI Shapefile";
	}

	@Override
	public DataReader getReader(String src) throws IOException {
		try
		{
			ESRI_SHP_Reader reader = new ESRI_SHP_Reader(src);
			// Kept for getWriter on this same instance.
			srcHeader = reader.getHeader();

			return reader;
		}
		catch (IOException cause)
		{
			// Only the cause's message is carried into the new exception.
			throw new IOException("[ESRI_SHP] Unable to initiate a reader for [" + src + "]: " + cause.getMessage());
		}
	}

	@Override
	public DataWriter getWriter(String dest) throws IOException {
		try {
			ESRI_SHP_Writer writer = new ESRI_SHP_Writer(dest);
			writer.setHeader(srcHeader);
			return writer;
		} catch (IOException cause) {
			throw new IOException("Unable to initiate a writer for [" + dest + "]: " + cause.getMessage());
		}
	}

	@Override
	public boolean autoSourceGeo() {
		return true;
	}

	@Override
	public DataFormat createDataFormat(String fileName)
	{
		// The file name is not used; the new instance has no stored header.
		return new ESRI_SHP();
	}

	@Override
	public DataWriter getWriterGTX2IMG(int nRows, int nCols,
			double lonMin, double latMin, double lonMax, double latMax,
			String dest) throws IOException {
		// The grid arguments are not used, and no header is set on this writer.
		return new ESRI_SHP_Writer(dest);
	}
}
