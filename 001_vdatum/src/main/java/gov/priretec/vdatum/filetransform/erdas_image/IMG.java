/*
 * Reads and writes the image raster format, handing a header from reader to writer. getReader
 * opens an Img_Reader and keeps its header on this instance. getWriter gives that same header to a
 * new Img_Writer, so a reader should be opened first on the same instance for the output to copy
 * the source layout. Both methods turn any failure into an IOException.
 */
package gov.priretec.vdatum.filetransform.erdas_image;

import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.SupportedFileFormat;

import java.io.IOException;

public class IMG implements DataFormat {
	private Img_Header srcHeader;
	public IMG() {
		super();
	}
	public String getName() {
		return SupportedFileFormat.IMG.toString();
	}
	public String getDescription() {
		return "Img";
	}
	public DataReader getReader(String _fileName) throws IOException {
		try {
			Img_Reader _reader = new Img_Reader(_fileName);
			srcHeader = _reader.getHeader();
			return _reader;
		}
		catch(Exception _e) {
  			// The new IOException keeps only the original message text, not the original exception
  			// as its cause.
  			throw new IOException("[ERDAS_IMG] Unable to initiate a reader for [" + _fileName + "]: " + _e.getMessage());
		}
	}
	public DataWriter getWriter(String _fileName) throws IOException {
		try {
			Img_Writer _writer = new Img_Writer(_fileName);
			// If getReader has not yet succeeded on this instance, srcHeader is still null when
			// passed here.
			_writer.setHeader(srcHeader);
			return _writer;
		}
		catch(Exception _e) {
  			throw new IOException("Unable to initiate a writer for [" + _fileName + "]: " + _e.getMessage());
		}
	}
	
	public DataWriter getWriterGTX2IMG(int xSize, int ySize, double _originX, double _originY,
			double _pixelX, double _pixelY, String _fileName) throws IOException {
		// All size, origin and pixel arguments go unused, and no header is set on the returned
		// writer.
		return new Img_Writer(_fileName);
	}

	@Override
	public boolean autoSourceGeo() {
		return false;
	}

	@Override
	public DataFormat createDataFormat(String type) {
		// The type argument is not read, and each call returns a fresh instance with no stored
		// header.
		return new IMG();
	}
}
