/*
 * Ties the ESRI ASCII raster reader and writer together for the file transform layer. getReader
 * keeps the header of the file it opens, and getWriter hands that header to the new writer, so on
 * one instance getReader has to run before getWriter.
 */
package gov.priretec.vdatum.filetransform.esri.asc;

import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.SupportedFileFormat;

import java.io.IOException;

public class ESRI_ASC implements DataFormat{

	private ESRI_ASC_Header srcHeader;
	
	@Override
	public String getName(){
		return SupportedFileFormat.ESRI_ASC.toString();
	}
	
	@Override
	public String getDescription() {
		return "ESRI ASCII Raster";
	}
	
	@Override
	public DataReader getReader(String src) throws IOException {
		try{
			ESRI_ASC_Reader reader = new ESRI_ASC_Reader(src);
			srcHeader = reader.getHeader();
			return reader;
		}catch(Exception e){
			// Any failure, checked or unchecked, is rethrown as an IOException naming the source
			// path.
			throw new IOException("[ESRI_ASC] Unable to initiate a reader for ["+src+"]: "+e.getMessage());
		}
	}

	@Override
	public DataWriter getWriter(String dest) throws IOException{
		try{
			ESRI_ASC_Writer writer = new ESRI_ASC_Writer(dest);
			writer.setHeader(srcHeader);
			return writer;
		}catch(Exception e){
			throw new IOException("Unable to initiate a writer for ["+dest+"]: "+e.getMessage());
		}
	}	
	
	@Override
	public DataWriter getWriterGTX2IMG(int nCol, int nRow, double xorigin,
			double yorigin, double xcellsize, double ycellsize,
			String filename) throws IOException {
		// The grid size, origin and cell size are ignored; the writer is built from the file name
		// alone.
		return new ESRI_ASC_Writer(filename);
	}

	@Override
	public boolean autoSourceGeo() {
		return false;
	}

	@Override
	public DataFormat createDataFormat(String description) {
		// The description is ignored; each call gives a new instance with no stored header.
		return new ESRI_ASC();
	}
}
