/*
 * Evaluates gravity at points from two binary files: gravdir.bin, an index of 4-byte block
 * addresses per 0.5-degree cell, and gravdata.bin, blocks each holding a header and weighted
 * points. getGravity finds each point's address with getBlockAddress, reloads through blockInit
 * only when the address changes, then sums the block mean and distance-weighted point values. The
 * loaded block is state shared across calls, setDimension must precede getGravity, and close
 * releases both files.
 */
package gov.priretec.vdatum.referencing.igld85;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.transgrid.TransgridException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * <p>GravBlock.java reads blocked gravity data and evaluates gravity values at given positions</p>
 */

public class GravBlock implements Serializable {
	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3655931924793236031L;

	/**
	 * Stride between coordinate tuples in getGravity's input, with longitude at offset 0 and
	 * latitude at offset 1; left at 0, every point reads the first tuple.
	 */
	private int dimension;


	private RandomAccessFile gravDir = null;
	
	private RandomAccessFile gravData = null;
	
	/**
	 * Byte offset of the block now in memory; -1 means none, so the first lookup always loads.
	 */
	private int blockAddress = -1;
	
	private double blockLat = 0;
	
	private double blockLon = 0;
	
	private double blockRMS = 0;
	
	private double blockMean = 0;
	
	private double blockCenterLat = 0;
	
	private double blockCenterLon = 0;
	
	private double blockScaleLat = 0;
	private double blockScaleLon = 0;
	
	private int blockPoints = 0;
	
	private double[] gravLat = new double[0];
	private double[] gravLon = new double[0];
	private double[] gravGrav = new double[0];
	
	
	/**
	 * Opens the gravity directory and data files in the given grid directory.
	 */
	public GravBlock(String gridDir) throws TransgridException {
		String gravDirName = Registry.makeOSIString(gridDir + System.getProperty("file.separator") + "gravdir.bin");
		
		String gravDataName = Registry.makeOSIString(gridDir + System.getProperty("file.separator") + "gravdata.bin");
		
		File gravFile = new File(gravDirName);
		File dataFile = new File(gravDataName);
		// Both files must exist and be readable; the message names the directory file in either
		// case.
		if (!gravFile.exists() || !gravFile.canRead() || !dataFile.exists() || !dataFile.canRead()) {
			throw new TransgridException("[IGLD85] Cannot find the gravity data at: " + gravDirName);
		}
		
		blockAddress = -1;
		blockLat = 0;
		blockLon = 0;
		blockRMS = 0;
		blockMean = 0;
		blockCenterLat = 0;
		blockCenterLon = 0;
		blockScaleLat = 0;
		blockScaleLon = 0;
		blockPoints = 0;
		gravLat = new double[0];
		gravLon = new double[0];
		gravGrav = new double[0];
		
		try {
			gravDir = new RandomAccessFile(gravDirName, "r");		
			gravData = new RandomAccessFile(gravDataName, "r");
		} 
		catch (SecurityException e) {
			throw new TransgridException("[IGLD85] Cannot open the gravity data at: " + gravDirName);
		}
		catch (FileNotFoundException e) {
			throw new TransgridException("[IGLD85] Cannot find the gravity data at: " + gravDirName);
		}
		
		
	}
	
	public void close() throws TransgridException {
		try {
			if (gravDir != null) {
				gravDir.close();
			}
			if (gravData != null) {
				gravData.close();
			}
		} catch (IOException e) {
			throw new TransgridException("[IGLD85] Unable to close the gravity data files.");
		}
		
	}
	
	public void blockInit(int blockAdd) throws TransgridException {
		if (gravDir == null || gravData == null || blockAdd <= -1) {
			throw new TransgridException("[IGLD85] Unable to initiate the gravity data.");
		}
		try {
			// Read big-endian: latitude, longitude, point count, RMS, mean, centre latitude and
			// longitude, and two scales (68 bytes), then count triples of latitude, longitude and
			// gravity, 24 bytes each.
			gravData.seek(blockAdd);
			blockLat = gravData.readDouble();
			blockLon = gravData.readDouble();
			blockPoints = gravData.readInt();
			blockRMS = gravData.readDouble();
			blockMean = gravData.readDouble();
			blockCenterLat = gravData.readDouble();
			blockCenterLon = gravData.readDouble();
			blockScaleLat = gravData.readDouble();
			blockScaleLon = gravData.readDouble();
			
			gravLat = new double[blockPoints];
			gravLon = new double[blockPoints];
			gravGrav = new double[blockPoints];
			
			for (int i = 0; i < blockPoints; i++) {
				gravLat[i] = gravData.readDouble();
				gravLon[i] = gravData.readDouble();
				gravGrav[i] = gravData.readDouble();
			}
			// Recorded only after every point is read, so the block counts as cached only after a
			// full load.
			this.blockAddress = blockAdd;
		} catch (IOException e) {
			throw new TransgridException("[IGLD85] Unable to initiate the gravity data.");
		}
		
		
	}
	
	public int getBlockAddress(double lat, double lon) throws TransgridException {
		int p_x, p_y; // 20-degree block indices, then 0.5-degree cell indices within the block
	    int lindex;
	    p_y = (int) Math.floor((lat + 90.) / 20.);
	    p_x = (int) Math.floor(lon / 20.);
	    double tempPx = -1.;
	    double tempPy = -1.;
	    // A 20-degree block holds 40 by 40 half-degree cells (1600), with 18 blocks per band
	    // covering longitudes 0 to 360; the +90 shift maps the south pole to row 0.
	    lindex = (p_y * 18 + p_x) * 1600;
	    tempPx = lon;
	    tempPy = lat + 90.;
	    p_x = (int) Math.floor((tempPx - p_x * 20.) / 0.5);
	    p_y = (int) Math.floor((tempPy - p_y * 20.) / 0.5);
	    // Example: lat 42.3, lon 276.6 gives block row 6, column 13, base 193600; cell row 24,
	    // column 33, index 194593, byte offset 778372.
	    lindex += p_y * 40 + p_x;
	    
	    // each directory entry is a 4-byte int
	    lindex *= 4;
	    int address = -1;
	    try {
	    	gravDir.seek(lindex);
	    	address = gravDir.readInt();
		} catch (IOException e) {
			throw new TransgridException("[IGLD85] Unable to load gravity data of [" + Registry.angularFormat(tempPy) + ", " + Registry.angularFormat(lon) + "]");
		}
		// The stored int is returned as is; getGravity treats -1 as a cell with no block.
		return address;
	    
	}
	
	public void getGravity(double[] inputXs, double[] outputZs, int nCount) throws TransgridException {
		for (int i = 0; i < nCount; i++) {
			double pLat = inputXs[i * dimension + 1];
			double pLon = inputXs[i * dimension + 0];
			// Points skipped for NODATA coordinates or a -1 address keep this sentinel.
			outputZs[i] = -999999.0;
			if (Registry.isNODATA(pLat) || Registry.isNODATA(pLon)) {
				continue;
			}
			int blockAdd = -1;
			blockAdd = getBlockAddress(pLat, pLon);
			if (blockAdd == -1) {
				continue;
			}
			// Consecutive points in the same block reuse the loaded arrays, costing one read per
			// block.
			if (blockAdd != this.blockAddress) {
				blockInit(blockAdd);
			}
			
			// Degrees become minutes; the longitude offset is taken as centre minus point, the
			// reverse of latitude.
			double blockOffsetLat = pLat * 60.0;
			double blockOffsetLon = pLon * 60.0;
			double tempLat = 0;
			double tempLon = 0;
			
			tempLat = (blockOffsetLat - blockCenterLat) * blockScaleLat;
			tempLon = (blockCenterLon - blockOffsetLon) * blockScaleLon;
			
			// E.g. mean 980000 plus one point at distance 2 with coefficient 0.5 yields 980001.
			double sum = blockMean;
			double rad = 0;
			int k = 0;
			
			for (k = 0; k < blockPoints; k++) {
				rad = Math.sqrt(Math.pow(tempLat - gravLat[k],2.0) +
			      Math.pow(tempLon - gravLon[k],2.0));
			    sum += rad * gravGrav[k];
			}
			outputZs[i] = sum;
		}

	}
	
	public void setDimension(int dim) {
		this.dimension = dim;
	}
	

}
