/*
 * Parses and holds an ASCII point layout string of the form delimiter,lon index,lat index,height
 * index, which may be followed by append and skipN tokens. It also creates readers and writers set
 * up with that layout. The constructor validates the string through extract(), which sets the
 * delimiter, field indices, dimension, append flag and skip count. getReader passes the same
 * string to an ASCIIReader and stores any skipped header lines, and a later getWriter hands those
 * lines to the ASCIIWriter. Headers therefore carry over only when getReader runs before
 * getWriter.
 */
package gov.priretec.vdatum.filetransform.ascii;

import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.SupportedFileFormat;

import java.io.IOException;

/**
 * Handle ASCII file data format.
 */
public class ASCII implements DataFormat {
	
	private static final long serialVersionUID = 9206849437101107809L;

	public static final String APPEND_KEY = "append";
	public static final String SPACE_KEY = "space";
	public static final String TAB_KEY = "tab";
	public static final String COMMA_KEY = "comma";
	public static final String SEMICOLON_KEY = "semicolon";
	public static final String SKIPLINES_KEY = "skip";
	
	/**
	 * The no-argument constructor keeps these defaults: comma delimiter, lon 1, lat 2, height 3,
	 * dimension 3.
	 */
	private String pointDataFormat = "comma,1,2,3";
	private int lonidx = 1 , latidx = 2, heightidx = 3, dim = 3;
	private int nSkipLines = 0;
	private String delimiter = "comma";
	private boolean isAppend = false;
	/**
	 * Null until getReader runs with a positive skip count.
	 */
	private String headerlines;

	/** 
	 * @param pointDataFormat if there are more than 4 data fields, the format is 
	 * 'delimiter,lonidx,latidx,heightidx,[append][,skipXN][,other data fields]',
	 * e.g. space,2,1,-1,skip10
	 */
	public ASCII(String pointDataFormat) {
		// Null, empty or whitespace-only layouts are rejected before parsing.
		if (pointDataFormat == null || pointDataFormat.trim().length() <= 0){
			this.pointDataFormat = null;
			throw new IllegalArgumentException("Unsupported data format [ASCII]: field orders and delimiter are not specified.");
		}
		this.pointDataFormat = pointDataFormat.trim();
		try {
			extract();
		} catch (RuntimeException e) {
			this.pointDataFormat = null;
			throw new IllegalArgumentException("Unsupported data format [ASCII]: field orders and delimiter are not specified.");
		}
	}
	
	/** reading & writing */
	public ASCII() {
	
	}

	
	private void extract() {
		// Reset first because the trailing tokens only ever set these flags, never clear them.
		this.isAppend = false;
		this.nSkipLines = 0;
		String[] props = this.pointDataFormat.split(",");
		// The layout string is always split on commas, whatever delimiter it names for the data
		// itself.
		if (props.length < 4) {
			throw new IllegalArgumentException("Invalid ASCII field description ["
							+ this.pointDataFormat + "]");
		}
		this.delimiter = getDelimiter(props[0]);
		try {
			this.lonidx = Integer.parseInt(props[1]);
			// An IllegalArgumentException thrown here is not a NumberFormatException, so it passes
			// the catch below unchanged.
			if (this.lonidx < 0)
				throw new IllegalArgumentException(
						"Invalid Longitude/Easting/X field index [" + props[1]
								+ "]");
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
					"Invalid Longitude/Easting/X field index [" + props[1]
							+ "]");
		}
		try {
			this.latidx = Integer.parseInt(props[2]);
			if (this.latidx < 0)
				throw new IllegalArgumentException(
						"Invalid Latitude/Northing/Y field index [" + props[2]
								+ "]");
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
					"Invalid Latitude/Northing/Y field index [" + props[2]
							+ "]");
		}
		if (this.latidx == this.lonidx)
			throw new IllegalArgumentException(
					"Invalid ASCII field indices: field indices are the same ["
							+ this.pointDataFormat + "]");
		this.dim = 2;
		try {
			// A height index of -1 means there is no height column. Anything below -1 is rejected.
			this.heightidx = Integer.parseInt(props[3]);
			if (this.heightidx < -1)
				throw new IllegalArgumentException("Invalid Height/Z field index ["+props[3]+"]");
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid Height/Z field index ["+props[3]+"]");
		}
		// A -1 height can never collide with lon or lat, because both were already checked to be
		// non-negative.
		if (this.latidx == this.heightidx || this.lonidx == this.heightidx) {
			throw new IllegalArgumentException(
					"Invalid ASCII field indices: field indices are the same ["
							+ this.pointDataFormat + "]");
		} else {
			this.dim = this.heightidx < 0 ? 2 : 3;
			for (int i = 4; i < props.length; i++) {
				// "append" is matched ignoring case, but the skip prefix is case-sensitive. For
				// example, "space,2,1,-1,skip10" gives delimiter " ", lon 2, lat 1, dimension 2
				// and 10 skipped lines. A token such as "skipx" leaves the count at 0.
				if (props[i].equalsIgnoreCase(APPEND_KEY))
					this.isAppend = true;
				if (props[i].startsWith(SKIPLINES_KEY)){
					try {
						this.nSkipLines = Integer.parseInt(props[i]
								.substring(SKIPLINES_KEY.length()));
					} catch (NumberFormatException e) {
						// not number, ignore
					}
				}
			}
		}
	}


	public int getXELonIdx() {
		return lonidx;
	}

	public int getYNLatIdx() {
		return latidx;
	}
	
	public int getZHeightIdx(){
		return this.heightidx;
	}

	public String getDelimiter() {
		return this.delimiter;
	}
	
	public int getDimension() {
		return this.dim;
	}
	
	/**
	 * Returns the trimmed ASCII string format as set in 1st argument for the constructor.
	 * toString() of the ASCII instance will give you the same result as well.
	 */
	public String getPointDataFormat() {
		return this.pointDataFormat;
	}

	/**
	 * should append the results coordinates to the provided input coordinates
	 */
	public boolean isAppendResults() {
		return this.isAppend;
	}
	
	public int getSkipLineCount(){
		return this.nSkipLines;
	}
	
	@Override
	public String toString() {
		return this.pointDataFormat;
	}

	@Override
	public String getName() {
		return SupportedFileFormat.TXT.toString();
	}
	
	@Override
	public String getDescription() {
		return "Elevation data stored in ASCII format, each line is a point record of at least 2 columns.";
	}

	
	@Override
	public DataReader getReader(String absPathSource) throws IOException {
		try {
			ASCIIReader reader =  new ASCIIReader(absPathSource);
			// The format must be set before getHeader, because getHeader reads the skip count it
			// sets. getHeader also consumes those lines, so later reads start at the data.
			reader.setPointDataFormat(this.pointDataFormat);
			this.headerlines = reader.getHeader();
			return reader;
		} catch (Exception e) {
			throw new IOException("[ASCII] Unable to initiate a reader for ["
	                + absPathSource + "]: " + e.getMessage());
		} 
	}

	@Override
	public DataWriter getWriter(String absPathSource) throws IOException {
		try {
			ASCIIWriter writer = new ASCIIWriter(absPathSource);
			writer.setPointDataFormat(this.pointDataFormat);
			// Header lines exist only when the layout asked for skipped lines.
			if (this.headerlines != null)
				writer.setHeader(this.headerlines);
			return writer;
		} catch (Exception e) {
			throw new IOException("Unable to initiate a writer for ["
	                + absPathSource + "]: " + e.getMessage());
		} 
	}

	public boolean hasGeoreferencingInfo() {
		return false;
	}
	
	@Override
	public boolean autoSourceGeo() {
		return false;
	}
	
	/**
	 * returns the delimiter
	 * @param token should be "space", "comma", "tab" or "semicolon"
	 * @return the delimiter String
	 */
	private String getDelimiter(String token){
		// Names are trimmed and matched ignoring case. Any other name, or a blank one, throws.
		if(token != null && token.trim().length() > 0){
			token = token.trim();
			if(token.equalsIgnoreCase(TAB_KEY))
				return "\t";
			else if(token.equalsIgnoreCase(SPACE_KEY))
				return " ";
			else if(token.equalsIgnoreCase(COMMA_KEY))
				return ",";
			else if(token.equalsIgnoreCase(SEMICOLON_KEY))
				return ";";
		}
		throw new IllegalArgumentException("Invalid delimiter ["+token+"]");
	}

	@Override
	public DataWriter getWriterGTX2IMG(int raster_x_dim, int raster_y_dim,
			double minGeoX, double maxGeoY, 
			double xyGridResX, double xyGridResY,
			String absPathSource) throws IOException {
		// The raster dimensions and grid values are not used here. The writer receives only the
		// path, with no point data format or header.
		return new ASCIIWriter(absPathSource);
	}

	@Override
	public DataFormat createDataFormat(String dataProperties) {
		// The new instance is validated by the same constructor rules as any other layout string.
		return new ASCII(dataProperties);
	}
	
}
