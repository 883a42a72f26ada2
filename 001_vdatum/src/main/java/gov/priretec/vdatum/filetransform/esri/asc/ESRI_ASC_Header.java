/*
 * Holds the grid definition of an ESRI ASCII raster: column and row counts, lower-left cell
 * centre, one cell size used for both axes, and the nodata value. Both constructors reject
 * non-positive counts or cell size, and NODATA renders the nodata value as text.
 */
package gov.priretec.vdatum.filetransform.esri.asc;

import gov.priretec.vdatum.Registry;

import java.io.IOException;
import java.math.BigDecimal;

public class ESRI_ASC_Header{

	private int ncols;
	private int nrows;
	private double xllcenter;
	private double yllcenter;
	private double cellsize; //cellsize treats x-space and y-space the same
	
	private double nodata;
	/**
	 * Used when no nodata value is given, both by the shorter constructor and by the reader when
	 * the file has no nodata line.
	 */
	public static final double DEFAULT_NODATA = -9999d;
	private static final String NEWLINE = System.getProperty("line.separator");
		
	public ESRI_ASC_Header(int ncols, int nrows, double xllcenter, double yllcenter, double cellsize, double nodata) throws IOException{
		this.ncols = ncols;
		this.nrows = nrows;
		this.xllcenter = xllcenter;
		this.yllcenter = yllcenter;
		this.cellsize = cellsize;
		this.nodata = nodata;
		// The exception message lists ncols, nrows and cellsize on separate lines so the bad value
		// can be seen.
		if(this.ncols <=0 || this.nrows <= 0 || this.cellsize <= 0){
			StringBuilder buff = new StringBuilder();
			buff.append("ncols ").append(String.valueOf(this.ncols)).append(NEWLINE);
			buff.append("nrows ").append(String.valueOf(this.nrows)).append(NEWLINE);
			buff.append("cellsize ").append(String.valueOf(this.cellsize)).append(NEWLINE);
			throw new IOException("[ESRI_ASC] Invalid header ["+buff.toString()+"]");
		}
	}
	
	public ESRI_ASC_Header(int ncols, int nrows, double xllcenter, double yllcenter, double cellsize) throws IOException{
		this(ncols, nrows, xllcenter, yllcenter, cellsize, DEFAULT_NODATA);
	}
	
	public int nCols(){
		return ncols;
	}
	
	public int nRows(){
		return nrows;
	}
	
	public double cellSize(){
		return cellsize;
	}

	public void setCellSize(double value){
		this.cellsize = value;
		//check and reset
		if(this.cellsize <= 0){
			// Zero or negative sizes raise an IllegalArgumentException rather than the
			// constructors' IOException.
			throw new IllegalArgumentException("[ESRI_ASC] Invalid cell size ["+Registry.distanceFormat(this.cellsize)+"]");
		}
	}	
	
	public double xLLCenter(){
		return xllcenter;
	}

	public void setXLLCenter(double value){
		this.xllcenter = value;
	}	
	
	public double yLLCenter(){
		return yllcenter;
	}
	
	public void setYLLCenter(double value){
		this.yllcenter = value;
	}	
	
	public double noDATA(){
		return nodata;
	}
	
	public String NODATA(){
		if (!Double.isInfinite(this.nodata)) {
			// Whole values print with no exponent or fraction, e.g. -9999.0 gives "-9999" and
			// 1.0E20 gives "100000000000000000000"; fractional, infinite or NaN values go through
			// Registry.distanceFormat.
			if (this.nodata == Math.floor(this.nodata)) return new BigDecimal(this.nodata).toPlainString();
		}
		return Registry.distanceFormat(this.nodata);
	}
	
	public void setNODATA(double value){
		this.nodata = value;
	}	
	

}
