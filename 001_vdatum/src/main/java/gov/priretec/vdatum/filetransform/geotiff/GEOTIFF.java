/*
 * Plugs GeoTIFF into the DataFormat framework by building Geotiff_Reader and Geotiff_Writer
 * objects. The header from the most recent reader is kept on this instance and handed to the
 * writer. getReader must therefore be called before getWriter on the same object, so the output
 * copies the source raster's size, band type and georeferencing.
 */
package gov.priretec.vdatum.filetransform.geotiff;

import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.SupportedFileFormat;

import java.io.IOException;

public class GEOTIFF implements DataFormat {

	/**
	 * Set by getReader and null until then.
	 */
	private Geotiff_Header srcHeader;

	public String getName() {
		return SupportedFileFormat.GEOTIFF.toString();
	}

	public String getDescription() {
		return "Geotiff";
	}

	public DataReader getReader(String source) throws IOException {
		try {
			Geotiff_Reader reader = new Geotiff_Reader(source);
			srcHeader = reader.getHeader();
			return reader;
		} catch (Exception e) {
			throw new IOException("[Geotiff] Unable to initiate a reader for ["
					+ source + "]: " + e.getMessage());
		}
	}

	/**
	 * If no reader was made first, setHeader receives null, and the resulting exception is
	 * rethrown as an IOException.
	 */
	public DataWriter getWriter(String destination) throws IOException {
		try {
			Geotiff_Writer writer = new Geotiff_Writer(destination);
			writer.setHeader(srcHeader);
			return writer;
		} catch (Exception e) {
			throw new IOException("Unable to initiate a writer for ["
					+ destination + "]: " + e.getMessage());
		}

	}

	/**
	 * Only destFile is used, and the returned writer has not had setHeader called.
	 */
	public DataWriter getWriterGTX2IMG(int yBlocks, int yOffset,
			double cell_size, double start_lon, double start_lat, double nodata_value,
			String destFile) throws IOException {
		return new Geotiff_Writer(destFile);
	}

	public boolean autoSourceGeo() {
		return false;
	}

	@Override
	public DataFormat createDataFormat(String destFile) {
		return new GEOTIFF();
	}

}
