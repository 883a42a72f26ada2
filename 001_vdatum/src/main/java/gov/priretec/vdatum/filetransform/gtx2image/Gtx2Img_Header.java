/*
 * Mutable holder of one raster's metadata, passed from the reader to the writer. It holds image
 * geometry and projection details, GDAL dataset and band handles, and row-splitting state. Callers
 * fill it through the no-argument constructor and setters, and getters return each field as
 * stored. Nothing checks sizes, offsets or nulls, so a caller must set a field before relying on
 * it.
 */
package gov.priretec.vdatum.filetransform.gtx2image;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;

/**
 * Header of the image format of data
 */

public class Gtx2Img_Header {
	
	// csv header
	private String byteOrder;
	/**
	 * These and the byte order are set only by the three-argument constructor; no getter or setter
	 * reaches them.
	 */
	private int dataType;
	private int count;

	// image header
	private String driver;
	/**
	 * Raster width and height in pixels, stored as given, including zero or negative values.
	 */
	private int rasterXsize;
	private int rasterYsize;
	private int bandCount;
	/**
	 * Projection text is kept as an opaque string and never parsed here.
	 */
	private String projectionRef;
	/**
	 * Origin coordinates and pixel sizes share the header's units; nothing converts between them.
	 */
	private double origPointX;
	private double origPointY;
	private double pixelRowSize;
	private double pixelColumnSize;
	
	// splitting parameters
	private int divideStrategy;
	/**
	 * Offsets start at 0, so a header whose offsets are never set points at the first column and
	 * row.
	 */
	private int xoff = 0;
	private int yoff = 0;
	/**
	 * Block count, block size and leftover rows are stored independently; nothing here keeps them
	 * consistent with the raster height.
	 */
	private int yBlocks;
	private int yBlockSize;
	private int yBlockRemain;
	/**
	 * Defaults to false until a caller sets it.
	 */
	private boolean moreData;

	// projCS
	private String projCS;
	private String datum;
	private String coordination;
	private String geogcs;
	private String zone;
	private String unitName;

	// band
	private int bandDataType;
	
	/**
	 * Both handles start as null and stay null until their setters run.
	 */
	private Dataset poDataset = null;
	private Band poBand = null;
	
	
	public Gtx2Img_Header() {

	}

	/**
	 * Leaves every image, projection and splitting field at its Java default.
	 */
	public Gtx2Img_Header(String byteOrder, int dataType, int count) {
		this.byteOrder = byteOrder;
		this.dataType = dataType;
		this.count = count;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public int getRasterXsize() {
		return rasterXsize;
	}

	public void setRasterXsize(int rasterXsize) {
		this.rasterXsize = rasterXsize;
	}

	public int getRasterYsize() {
		return rasterYsize;
	}

	public void setRasterYsize(int rasterYsize) {
		this.rasterYsize = rasterYsize;
	}

	public int getBandCount() {
		return bandCount;
	}

	public void setBandCount(int bandCount) {
		this.bandCount = bandCount;
	}

	public String getProjectionRef() {
		return projectionRef;
	}

	public void setProjectionRef(String projectionRef) {
		this.projectionRef = projectionRef;
	}

	public double getOrigPointX() {
		return origPointX;
	}

	public void setOrigPointX(double origPointX) {
		this.origPointX = origPointX;
	}

	public double getOrigPointY() {
		return origPointY;
	}

	public void setOrigPointY(double origPointY) {
		this.origPointY = origPointY;
	}

	public double getPixelRowSize() {
		return pixelRowSize;
	}

	public void setPixelRowSize(double pixelRowSize) {
		this.pixelRowSize = pixelRowSize;
	}

	public double getPixelColumnSize() {
		return pixelColumnSize;
	}

	public void setPixelColumnSize(double pixelColumnSize) {
		this.pixelColumnSize = pixelColumnSize;
	}

	public String getProjCS() {
		return projCS;
	}

	public void setProjCS(String projCS) {
		this.projCS = projCS;
	}

	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public String getCoordination() {
		return coordination;
	}

	public void setCoordination(String coordination) {
		this.coordination = coordination;
	}

	public String getGeogcs() {
		return geogcs;
	}

	public void setGeogcs(String geogcs) {
		this.geogcs = geogcs;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public Dataset getPoDataset() {
		return poDataset;
	}

	/**
	 * Stores the caller's object reference rather than a copy, so every holder of this header
	 * shares that dataset.
	 */
	public void setPoDataset(Dataset poDataset) {
		this.poDataset = poDataset;
	}

	public Band getPoBand() {
		return poBand;
	}

	public void setPoBand(Band poBand) {
		this.poBand = poBand;
	}

	public int getBandDataType() {
		return bandDataType;
	}

	public void setBandDataType(int bandDataType) {
		this.bandDataType = bandDataType;
	}

	public int getDivideStrategy() {
		return divideStrategy;
	}

	public void setDivideStrategy(int divideStrategy) {
		this.divideStrategy = divideStrategy;
	}

	public int getXoff() {
		return xoff;
	}

	public void setXoff(int xoff) {
		this.xoff = xoff;
	}

	public int getYoff() {
		return yoff;
	}

	public void setYoff(int yoff) {
		this.yoff = yoff;
	}

	public int getYBlocks() {
		return yBlocks;
	}

	public void setYBlocks(int yBlocks) {
		this.yBlocks = yBlocks;
	}

	public int getYBlockSize() {
		return yBlockSize;
	}

	public void setYBlockSize(int yBlockSize) {
		this.yBlockSize = yBlockSize;
	}

	/**
	 * Returns false on a fresh header.
	 */
	public boolean isMoreData() {
		return moreData;
	}

	public void setMoreData(boolean moreData) {
		this.moreData = moreData;
	}

	/**
	 * This accessor and its setter use a lower-case "y" after get and set, unlike the other block
	 * accessors, so callers must match that spelling.
	 */
	public int getyBlockRemain() {
		return yBlockRemain;
	}

	public void setyBlockRemain(int yBlockRemain) {
		this.yBlockRemain = yBlockRemain;
	}

}
