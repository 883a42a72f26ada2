/*
 * Reads point records in batches from a delimited text file or a byte array. Callers set the
 * layout with setPointDataFormat, may call getHeader to consume the skipped lines, and then call
 * read() repeatedly. Each call continues where the shared BufferedReader stopped and returns up to
 * Registry.VDATUM_MAXREC records. An array shorter than that means the input ran out. dispose
 * closes the stream.
 */
package gov.priretec.vdatum.filetransform.ascii;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.PointRecord;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ASCIIReader implements DataReader {
	
	private static final String NEWLINE = System.getProperty("line.separator");
	private String source;
	private long len;
	private BufferedReader buffreader;
	private String pointDataFormat;
	private int latidx;
	private int lonidx;
	private int heightidx;
	private int nSkipLines;
	private String delimiter;
	private int dim;
	private long processedBytes;

	public ASCIIReader(String absPathSource) throws IOException {
		source = Registry.makeOSIString(absPathSource);
		File f = new File(source);
        // Missing, directory, unreadable and empty files are all rejected. The file length becomes
        // the total size reported by getSize.
        if (!f.exists() || f.isDirectory() || !f.canRead() || f.length() <= 0L) {
            throw new IOException("[ASCII] File not found or unable to read [" + source + "]");
        }
        len = f.length();
        buffreader = new BufferedReader( new InputStreamReader( new FileInputStream(f)));
	}
	
	public ASCIIReader(byte[] sourceBytes) throws IOException {
		source = "";
		if (sourceBytes == null || sourceBytes.length <= 0) {
            throw new IOException("[ASCII] File not found or unable to read [" + source + "]");
        }
        len = sourceBytes.length;
        buffreader = new BufferedReader( new InputStreamReader( new ByteArrayInputStream(sourceBytes)));
	}

	@Override
	public DataFormat getFormat() {
		return new ASCII(this.pointDataFormat);
		// pointDataFormat is well-defined from setPointDataFormat()
	}

	@Override
	public Object getSource() {
		return source;
	}

	@Override
	public PointRecord[] read() throws IOException {
		int pos = 0;
		String line;
		// Reset on each call, so it counts only this batch. It sums characters per line, excluding
		// line separators.
		processedBytes = 0;
		PointRecord[] points = new PointRecord[Registry.VDATUM_MAXREC];
        line = buffreader.readLine();
		while (line != null) {
			processedBytes += line.length();
			// Blank or whitespace-only lines are skipped and add no record.
			if (line.length() == 0 || line.trim().length() == 0) {
				line = buffreader.readLine();
				continue;
			}
			try {
				line = line.trim();
				points[pos] = new PointRecord_ASCII(line, this.delimiter, this.lonidx, this.latidx, this.heightidx);
				pos++;
				// Reading stops once the batch is full, so the next line stays in the stream for
				// the next call.
				line = pos < Registry.VDATUM_MAXREC ? buffreader.readLine() : null;
			} catch (Exception e) {
				// Any parse failure is reported with the offending trimmed line.
				throw new IOException("Invalid point record [" + line + "]: "+NEWLINE + e.getMessage());
			}
		}
		// Copied into an exact-size array when the input ended early, for example 3 records in a
		// batch of capacity VDATUM_MAXREC yields a 3-element array.
		if (pos < Registry.VDATUM_MAXREC){
			PointRecord[] points2D = new PointRecord[pos];
			System.arraycopy(points, 0, points2D, 0, pos);
			return points2D;
		}else{
			return points;
		}
	}

	
	@Override
	public void dispose() {
		try {
			if (buffreader != null)
				buffreader.close();
		} catch (IOException ignored) {
			System.err.println("[ignore] Unable to close ascii reader [" + source + "]");
		}
	}



	public void setPointDataFormat(String pointDataFormat) throws IOException{
		// Builds a temporary ASCII only to validate the layout and reuse its parsing. An invalid
		// string throws IllegalArgumentException.
		ASCII atf = new ASCII(pointDataFormat);
		this.pointDataFormat = atf.getPointDataFormat();
		this.delimiter = atf.getDelimiter();
		this.lonidx = atf.getXELonIdx();
		this.latidx = atf.getYNLatIdx();
		this.dim = atf.getDimension();
		if (dim == 3)
			this.heightidx = atf.getZHeightIdx();
		this.nSkipLines = atf.getSkipLineCount();
	}
	
	public String getHeader() throws IOException {
		if(this.nSkipLines > 0){
			// collect the necessary header lines
			StringBuilder builder = new StringBuilder();
			for(int i=0; i<nSkipLines; i++){
				// This must run before read(), or the header lines would be parsed as points. If
				// the input has fewer lines than the skip count, readLine returns null and the
				// text "null" is appended.
				builder.append(buffreader.readLine()).append(NEWLINE);
			}
			return builder.toString();
		}
		return null;
	}
	
	

	@Override
	public long getSize() {
		return len;
	}

	@Override
	public long getProcessedBytes() {
		return processedBytes;
	}

	@Override
	public int getCoorDimension() {
		return this.dim;
	}

	@Override
	public String getGeoreferencingInfo() {
		return null;
	}

	@Override
	public boolean hasGeoreferencingInfo() {
		return false;
	}

	@Override
	public double getInputDimPrecision(int dim) {
		// The same value is returned for every dimension argument.
		return 0d;
	}

}
