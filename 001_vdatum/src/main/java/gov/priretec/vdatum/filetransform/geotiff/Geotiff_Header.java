/*
 * Holds a source GeoTIFF's metadata, its GDAL dataset and band handles, and the row-block position
 * used while a raster is processed in pieces. It has no logic of its own. Geotiff_Writer.setHeader
 * reads its size, band type and dataset to create a matching output. writeWithUnit reads the unit,
 * row offset and block size for each block, and clears moreData when divideStrategy is 0.
 */
package gov.priretec.vdatum.filetransform.geotiff;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;

public class Geotiff_Header {
	
	/**
	 * These three fields are set only by the three-argument constructor and have no getters here.
	 */
	private String byteOrder;

	private int dataType;

	private int count;
	
	
	private String driver;

	private int rasterXsize;
	
	private int rasterYsize;
	
	private int bandCount;
	
	private String projectionRef;
	
	private double origPointX;
	
	private double origPointY;
	
	private double pixelRowSize;
	
	private double pixelColumnSize;
	
	private String projCS;
	
	private String datum;
	
	private String coordination;
	
	private String geogcs;
	
	private String zone;
	
	/**
	 * Must pass GeoCoorConvertUtil's meter, US feet or international feet test, or
	 * Geotiff_Writer.writeWithUnit throws on the first value that is not nodata.
	 */
	private String unitName;
	
	/**
	 * GDAL type code. Geotiff_Writer accepts only 1, 3, 5, 6 and 7 and throws an IOException for
	 * anything else.
	 */
	private int bandDataType;
	
	/**
	 * Geotiff_Writer.setHeader copies the geotransform and projection from this dataset, so it
	 * must be non-null by then.
	 */
	private Dataset poDataset=null;
	
	private Band poBand=null;

	/**
	 * When this is 0, each writeWithUnit call sets moreData to false.
	 */
	private int divideStrategy;
	private int xoff =0;
	/**
	 * Raster row at which the current block starts; writeWithUnit writes block row y to output row
	 * yoff + y.
	 */
	private int yoff =0;
	private int yBlocks;
	/**
	 * Number of rows writeWithUnit writes per call. The data it receives must hold at least
	 * yBlockSize times rasterXsize triples.
	 */
	private int yBlockSize;
	private int yBlockRemain;
	private boolean moreData;
	
	public Geotiff_Header()
	{
		super();
	}

	public Geotiff_Header(String byteOrder, int dataType, int count) {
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

	public void setYBlocks(int blocks) {
		yBlocks = blocks;
	}

	public int getYBlockSize() {
		return yBlockSize;
	}

	public void setYBlockSize(int blockSize) {
		yBlockSize = blockSize;
	}

	public boolean isMoreData() {
		return moreData;
	}

	public void setMoreData(boolean moreData) {
		this.moreData = moreData;
	}

	public int getyBlockRemain() {
		return yBlockRemain;
	}

	public void setyBlockRemain(int yBlockRemain) {
		this.yBlockRemain = yBlockRemain;
	}
	
	
}
