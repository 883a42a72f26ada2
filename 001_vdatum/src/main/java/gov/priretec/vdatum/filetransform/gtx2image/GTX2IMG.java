package gov.priretec.vdatum.filetransform.gtx2image;

import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.SupportedFileFormat;

import java.io.IOException;

/**
 * DataFormat for image format
 */

public class GTX2IMG implements DataFormat{
	/** Header reference of the source GTX file **/
	private Gtx2Img_Header srcHeader;
	
	/** Data rows for writer to create an image file */
	public static int Gtx_rows;
	
	/** Data columns for writer to create an image file */
	public static int Gtx_cols;
	
	/** Starting latitude for writer to create an image file */
	public static double Gtx_lllat;
	
	/** Starting longitude for writer to create an image file */
	public static double Gtx_lllon;
	
	/** Delta latitude for writer to create an image file */
	public static double Gtx_dlat;
	
	/** Delta longitude for writer to create an image file */
	public static double Gtx_dlon;
	
	@Override
	public String getName() {
		return SupportedFileFormat.GTX2IMG.toString();
	}

	@Override
	public String getDescription() {
		return "Gtx2Img";
	}

	/**
	 * Side effect: srcHeader is replaced by this file's header, and getWriterGTX2IMG depends on
	 * that.
	 */
	@Override
	public DataReader getReader(String filePath) throws IOException {
		try {
			Gtx2Img_Reader reader = new Gtx2Img_Reader(filePath);

			this.srcHeader = reader.getHeader();

			return reader;
		} catch (Exception e) {
			// Failures surface as IOException with only the message kept, so the original cause
			// and its stack trace are lost.
			throw new IOException("[GTX2IMG] Unable to initiate a reader for ["
					+ filePath + "]: " + e.getMessage());
		}
	}

	/**
	 * Create a GTX2IMG file writer
	 * 
	 * @param rows
	 * 			  - Total rows of the file needed to be written in
	 * @param cols
	 *            - Total columns of the file needed to be written in
	 * @param lllat
	 *            - Starting latitude
	 * @param lllon
	 *            - Starting longitude
	 * @param dlat
	 *            - Delta of latitude
	 * @param dlon
	 *            - Delta of longitude
	 * @param fileName
	 *            - Name of the output file
	 * @return Gtx2Img_Writer
	 * @throws IOException
	 */

	@Override
	public DataWriter getWriterGTX2IMG(int rows, int cols, double lllat,
			double lllon, double dlat, double dlon, String fileName)
			throws IOException {
		try {
			// These fields are static, so each call overwrites the grid values for every GTX2IMG
			// instance.
			Gtx_rows = rows;
			Gtx_cols = cols;
			Gtx_lllat = lllat;
			Gtx_lllon = lllon;
			Gtx_dlat = dlat;
			Gtx_dlon = dlon;
			
			// load the header template from the geographic dummy image
			this.getReader("lib/gtx2img_geographic.img");
			
			// This must follow the template read, because srcHeader is set only by getReader.
			Gtx2Img_Writer writer = new Gtx2Img_Writer(fileName);
			writer.setHeader(this.srcHeader);

			return writer;
		} catch (Exception e) {
			throw new IOException("Unable to initiate a writer for ["
					+ fileName + "]: " + e.getMessage());
		}
	}

	@Override
	public DataWriter getWriter(String fileName) throws IOException {
		// Unlike getWriterGTX2IMG, this writer gets no template header and leaves the static grid
		// values unchanged.
		return new Gtx2Img_Writer(fileName);
	}

	@Override
	public boolean autoSourceGeo() {
		return false;
	}

	@Override
	public DataFormat createDataFormat(String filepath) {
		// The path is ignored; each call returns a fresh instance with no header loaded.
		return new GTX2IMG();
	}
}
