/*
 * Streams an ESRI ASCII raster as points. The constructor parses the keyword header up to the
 * first number, turns corner origins into cell centres and works out the upper-left centre. read
 * then returns batches of at most Registry.VDATUM_MAXREC points, walking cells row by row from the
 * top left. xoffset and yoffset carry the position between calls, and the first batch starts with
 * one extra point at the lower-left centre.
 */
package gov.priretec.vdatum.filetransform.esri.asc;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.PointRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Scanner;

public class ESRI_ASC_Reader implements DataReader{

	private final String source;
	private Scanner scanner;
	private long len;
	private long processedBytes;
	
	private int ncols;
	private int nrows;
	private double xllcenter;
	private double yllcenter;
	private double xulcenter;
	private double yulcenter;
	private double cellsize; //cellsize treats x-space and y-space the same
	private double nodata;
	private boolean firstread;
	
	private int xoffset;
	private int yoffset;
	private int npoints;
	private static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Static, so it holds the cell size of the most recently opened file across all readers.
	 */
	public static double ascFileCellSize;
	
	public ESRI_ASC_Reader(String sourcefile) throws IOException{
		
		//construct OS independent path info
		source = Registry.makeOSIString(sourcefile);
		
		File srcfl = new File(source);
		if(srcfl.exists() && !srcfl.isDirectory() && srcfl.canRead()){
			len = srcfl.length();
				scanner = new Scanner(new BufferedInputStream(new FileInputStream(srcfl)));
				try{
				// US locale so decimal points parse the same whatever the default locale is.
				scanner.useLocale(Locale.US);
			    ncols = 0;
			    nrows = 0;
			    npoints = 0;
			    cellsize = 0;
			    xllcenter = Double.NaN;
			    yllcenter = Double.NaN;
			    double xllcorner = Double.NaN; //exchange with xllcenter
			    double yllcorner = Double.NaN; //exchange with yllcenter
			    nodata = ESRI_ASC_Header.DEFAULT_NODATA;
			    String token;
			    // Header keywords are read until the next token is a number, which marks the start
			    // of the cell values.
			    while(scanner.hasNext() && !scanner.hasNextDouble()){
			    	token = scanner.next();
			    	token = token.trim();     
			    	if (token.equalsIgnoreCase("ncols")) {
	                    ncols = scanner.nextInt();
	    			}
			    	else if (token.equalsIgnoreCase("nrows")) {
	                    nrows = scanner.nextInt();
	    			}
			    	else if (token.equalsIgnoreCase("xllcenter")) {
	                    xllcenter = scanner.nextDouble();
	    			}
			    	else if(token.equalsIgnoreCase("yllcenter")) {
	                    yllcenter = scanner.nextDouble();
	    			}
			    	else if(token.equalsIgnoreCase("cellsize")) {
	                    cellsize = scanner.nextDouble();
	    				ascFileCellSize = cellsize;
	    			}
			    	else if (token.toLowerCase().startsWith("nodata")) {
	                    nodata = scanner.nextDouble();
	    			}
			    	else if(token.equalsIgnoreCase("xllcorner")){
			    		xllcorner = scanner.nextDouble();
			    	}
			    	else if(token.equalsIgnoreCase("yllcorner")){
			    		yllcorner = scanner.nextDouble();
			    	}
			    	else if(scanner.hasNextDouble()){
	                    break;
	                }
			    	else {
	                    throw new IOException("[ESRI_ASC] Invalid cell value ");
	                }
			    }
			    
			    //check
			    if(ncols <=0 || nrows <= 0 || cellsize <= 0){
			    	StringBuilder buffer = new StringBuilder();
					buffer.append("NCOLS ").append(String.valueOf(ncols)).append(NEWLINE);
					buffer.append("NROWS ").append(String.valueOf(nrows)).append(NEWLINE);
					buffer.append("CELLSIZE ").append(String.valueOf(cellsize)).append(NEWLINE);
					buffer.append("NODATA_VALUE ").append(String.valueOf(nodata)).append(NEWLINE);
					throw new IOException("[ESRI_ASC] Invalid header ["+buffer.toString()+"]");
				}
				// Each origin may be given as centre or corner, but at least one form is needed
				// per axis.
				if(Double.isNaN(xllcorner) && Double.isNaN(xllcenter)){
					throw new IOException("[ESRI_ASC] Invalid header [xllcenter Double.NaN]");
				}
				if(Double.isNaN(yllcorner) && Double.isNaN(yllcenter)){
					throw new IOException("[ESRI_ASC] Invalid header [yllcenter Double.NaN]");
				}
				if(Double.isNaN(xllcenter)){
					// Corners become centres by adding half a cell, e.g. xllcorner 100 with
					// cellsize 10 gives 105.
					xllcenter = xllcorner + (cellsize/2.0);
				}
				if(Double.isNaN(yllcenter)){
					yllcenter = yllcorner + (cellsize/2.0);
				}
				xulcenter = xllcenter;
				// Rows run from the top of the file, so the first cell centre is nrows - 1 cells
				// above the lower-left one, e.g. 105 + 10 * (3 - 1) = 125.
				yulcenter = yllcenter + (cellsize * (nrows - 1));
				firstread = true;

				xoffset = 0;
				yoffset = 0;
				}
				catch(IOException e){
					// The scanner is closed on any failure so the file is not left open.
					scanner.close();
					throw e;
				}
				catch(RuntimeException e){
					scanner.close();
					throw e;
				}
		}
		else{
			throw new IOException("[ESRI_ASC] File not found or unable to read ["+source+"]");
		}
	}
	
	/**
	 * Builds a fresh header from the parsed values; its constructor repeats the count and cell
	 * size checks.
	 */
	public ESRI_ASC_Header getHeader() throws IOException{
		return new ESRI_ASC_Header(ncols, nrows, xllcenter, yllcenter, cellsize, nodata);
	}
		
	@Override
	public DataFormat getFormat() {
		return new ESRI_ASC();
	}

	@Override
	public Object getSource() {
		return source;
	}

	@Override
	public long getSize() {
		return len;
	}

	@Override
	public PointRecord[] read() throws IOException {
		PointRecord[] points = new PointRecord[Registry.VDATUM_MAXREC];
		int i = 0;
		// The batch stops when the array is full, the numbers run out or all rows are done.
		while(scanner.hasNextDouble() && i < points.length && yoffset < nrows){
			if(firstread){
				//instead of skipping it we set it to zero to make a conversion at origin
				points[i] = new PointRecord_ESRI_ASC(xllcenter, yllcenter, 0); 
				i++;
				firstread = false;
			}
			else{
				double ncell = scanner.nextDouble();
				if(isNODATA(ncell)){
					// NODATA cells are passed on as -999999.0.
					ncell = -999999.0;
				}
				// Example: xulcenter 105, yulcenter 125, cellsize 10, xoffset 2, yoffset 1 gives
				// the point (125, 115).
				double x = xulcenter + (xoffset * cellsize);
				double y = yulcenter - (yoffset * cellsize);
				points[i] = new PointRecord_ESRI_ASC(x,  y, ncell);

				npoints++;
				i++;
				xoffset++;
				// After the last column the walk wraps to the next row down.
				if(xoffset == ncols){
					xoffset = 0;
					yoffset++;
				}
			}
		}
		// Once the numbers run out, the cell count must equal nrows * ncols, otherwise the file is
		// cut short.
		if(!scanner.hasNextDouble() && npoints != (nrows * ncols)){
			throw new IOException("[ESRI_ASC] Broken file: number of cells ["+String.valueOf(npoints)+ "] is less than [nrows="+ String.valueOf(nrows)+"] x [nrols="+String.valueOf(ncols)+"]");
		}
		// Progress estimate that scales this batch's count by bytes per cell, counting the extra
		// origin point; e.g. len 1000, a 3 by 3 grid and i 10 give 10 * 1000 / 10 = 1000.
		processedBytes = (i * len)/((nrows * ncols) + 1);

		// Trims to the points actually read; after the last cell this is an empty array.
		PointRecord[] tmp = new PointRecord[i];
		java.lang.System.arraycopy(points, 0, tmp, 0, i);
		return tmp;
	}
	
	private boolean isNODATA(double ncell) {
		if (ncell == this.nodata) {
			return true;
		}
		else if ((int)ncell == (int)this.nodata) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public long getProcessedBytes() {
		return processedBytes;
	}

	@Override
	public int getCoorDimension() {
		// Each point carries x, y and the cell value.
		return 3;
	}

	@Override
	public void dispose() {
		if(scanner != null){
			scanner.close();
		}
	}

	@Override
	public boolean hasGeoreferencingInfo() {
		return false;
	}

	@Override
	public String getGeoreferencingInfo() {
		return null;
	}

	@Override
	public double getInputDimPrecision(int dim_index) {
		return 0;
	}
}
