/*
 * Holds raster metadata and reading state as plain fields with getters and setters and no logic.
 * The fields cover grid size, band count, projection text, origin, pixel sizes and descriptive
 * projection fields, plus the open GDAL Dataset and Band and a group of offset and block counters.
 * Nothing here checks values or keeps fields in step. Related fields, such as the block counters
 * and moreData, agree only if callers update them together.
 */
package gov.priretec.vdatum.filetransform.erdas_image;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;

public class Img_Header
{
  /**
   * Only the three-argument constructor sets these three, and this class has no accessor for them,
   * so other code cannot read them through this class.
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
  private String unitName;
  /**
   * This field is separate from dataType, and no code here connects the two.
   */
  private int bandDataType;
  
  /**
   * The header only stores references to these GDAL objects. It never opens, closes or frees them,
   * so whoever sets them keeps them alive and releases them.
   */
  private Dataset poDataset = null;
  private Band poBand = null;
  private int divideStrategy;
  /**
   * Both offsets start at zero. Other numeric fields start at Java's default of zero, strings at
   * null and moreData at false.
   */
  private int xoff = 0;
  private int yoff = 0;
  private int yBlocks;
  private int yBlockSize;
  private int yBlockRemain;
  private boolean moreData;
  
  /**
   * Used when every value comes through setters, which leaves byteOrder, dataType and count at
   * null and zero.
   */
  public Img_Header()
  {
  }
  
  /**
   * Sets only the three fields that have no accessors. Every other field keeps its default until a
   * setter runs.
   */
  public Img_Header(String _byteOrder, int _dataType, int _count)
  {
    byteOrder = _byteOrder;
    dataType = _dataType;
    count = _count;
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

/**
 * Returns the stored reference itself, so a caller that closes it affects every holder of this
 * header.
 */
public Dataset getPoDataset() {
	return poDataset;
}

public void setPoDataset(Dataset poDataset) {
	this.poDataset = poDataset;
}

public Band getPoBand() {
	return poBand;
}

/**
 * Nothing checks that the band belongs to the stored Dataset.
 */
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
  
  public void setDivideStrategy(int _divideStrategy) {
    divideStrategy = _divideStrategy;
  }
  
  public int getXoff() {
    return xoff;
  }
  
  public void setXoff(int _xoff) {
    xoff = _xoff;
  }
  
  public int getYoff() {
    return yoff;
  }
  
  public void setYoff(int _yoff) {
    yoff = _yoff;
  }
  
  public int getYBlocks() {
    return yBlocks;
  }
  
  public void setYBlocks(int _yBlocks) {
    yBlocks = _yBlocks;
  }
  
  public int getYBlockSize() {
    return yBlockSize;
  }
  
  public void setYBlockSize(int _yBlockSize) {
    yBlockSize = _yBlockSize;
  }

  public boolean isMoreData() {
    return moreData;
  }

  public void setMoreData(boolean _moreData) {
    moreData = _moreData;
  }

  /**
   * These two accessors are spelled with a lowercase y after get and set, unlike getYBlocks and
   * getYBlockSize, so callers must match this exact spelling.
   */
  public int getyBlockRemain() {
    return yBlockRemain;
  }
  
  public void setyBlockRemain(int _yBlockRemain) {
    yBlockRemain = _yBlockRemain;
  }
}
