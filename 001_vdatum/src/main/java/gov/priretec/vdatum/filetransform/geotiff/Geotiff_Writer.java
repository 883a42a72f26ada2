/*
 * Writes a single-band GeoTIFF through GDAL, one raster row at a time. setHeader must run first:
 * it stores the source header and creates the output with the source's size, band type,
 * geotransform, projection and a nodata value. Each writeWithUnit call turns one block of triples
 * into rows, replacing nodata and converting units, and writes them at the header's row offset.
 * Cells listed in the static Geotiff_Reader.noDataVaCellPZlist are consumed as they are written,
 * and dispose closes the dataset.
 */
package gov.priretec.vdatum.filetransform.geotiff;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.FileTransformNADCON5;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.geotiff.utils.GeoCoorConvertUtil;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

/**
 * <p>
 * Purpose: To write geotiff files.
 * </p>
 * 
 */
public class Geotiff_Writer implements DataWriter {
    static {// initialize GDAL libs
    	System.setProperty("java.library.path", 
    		"C:\\Program Files\\GDAL\\bin\\gdal\\apps;"+
			"C:\\Program Files\\GDAL\\bin;"+
			"C:\\Program Files\\GDAL;"+
			"C:\\Program Files\\GDAL\\bin\\gdal\\plugins;");
    	// Registers the GDAL drivers once, when the class loads, so that the constructor's lookup
    	// of the GTiff driver can succeed.
    	gdal.AllRegister();
        gdal.GetDriverCount();
    }

    private String dest;
    private String nodataStr;
    private BufferedWriter outStream;
    private double nodata;
    private int dim;
    private boolean firstwrite;
    private Geotiff_Header srcHeader;
    private Driver driver =null;
    private Dataset poDataset=null;
    private Band poBand=null;
    
    public Geotiff_Writer(String destFile) throws IOException {
        dest = Registry.makeOSIString(destFile);
        firstwrite = true;
        // setHeader uses this driver to create the output file.
        driver  = gdal.GetDriverByName("GTiff");
    }

    /*
     * (non-Javadoc)
     * 
     * @see gov.priretec.vdatum.filetransform.DataWriter#getFormat()
     */
    public DataFormat getFormat() {
        return new GEOTIFF();
    }

    /*
     * (non-Javadoc)
     * 
     * @see gov.priretec.vdatum.filetransform.DataWriter#getDestination()
     */
    public String getDestination() {
        return dest;
    }

    /**
     * Has no effect on writeWithUnit's nodata handling.
     */
    public void excludeNODATA(boolean exclude) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see gov.priretec.vdatum.filetransform.DataWriter#write(gov.priretec.vdatum.filetransform.PointRecord[],
     *      double[], int[], int)
     */
    public void write(PointRecord[] records, double[] data, int[] offsets,
            int count) throws IOException {
        throw new UnsupportedOperationException(
                "[GEOTIFF] Unsupported write method.");
    }

	@Override
	public void write(PointRecord[] reuse_srcpr, double[] elevations,
			PointDescription[] pdesc, int cnt) throws IOException {
		
	}

	@Override
	public void writeWithUnit(PointRecord[] reuse_srcpr, double[] data,
			PointDescription[] reuse_rawpoint, int cnt, double[] unit_mpi) throws IOException {
    	// Sized for one row: bytes per sample times raster width. For example, a Float32 band 100
    	// pixels wide gets 32/8*100 = 400 bytes. The buffer is direct and in native byte order so
    	// GDAL can read it in place.
    	ByteBuffer 	buffer = ByteBuffer.allocateDirect( gdal.GetDataTypeSize(poBand.getDataType())/8 * srcHeader.getRasterXsize());
	    buffer.order( ByteOrder.nativeOrder());
    	ShortBuffer shortBuffer =null;
    	IntBuffer	intBuffer   =null;
    	FloatBuffer	floatBuffer =null;
    	DoubleBuffer	doubleBuffer=null;
    	
	    // GDAL data type codes: 1 Byte, 3 Int16, 5 Int32, 6 Float32, 7 Float64
	    switch (poBand.getDataType()){
	    case 1:
	    	break;
	    case 3: 
	        shortBuffer = buffer.asShortBuffer();
	        break;
	    case 5:  
	        intBuffer = buffer.asIntBuffer();
	        break;
	    case 6: 
	        floatBuffer = buffer.asFloatBuffer();
	        break;
	    case 7:  
	        doubleBuffer = buffer.asDoubleBuffer();
	        break;
	    default: {
	    	throw new IOException("[GEOTIFF] Write - data type is not valid.");	
	    	}
	    }
		int index = 0;
		
		// data holds three doubles per point, so its length must be exactly three times cnt.
		if(data.length/3 != cnt)
			throw new IOException("[GEOTIFF] Write - data array length does not match");
		
	    for(int y=0; y<srcHeader.getYBlockSize(); y++)
	    {
	    	for(int x=0; x<srcHeader.getRasterXsize(); x++)
	    	{
	    		// Values are read row by row within the block. For example, width 100, y 2 and x 5
	    		// give index (2*100+5)*3 = 615, so the value is data[617], the third element of
	    		// the triple.
	    		index = (y*srcHeader.getRasterXsize()+x)*3;
	    		double val = data[index+2];
	    		// The list holds row and column strings in pairs, and only the head pair is
	    		// checked. Pairs must therefore follow this loop's visiting order, row then
	    		// column, with rows counted from the block start. A matched pair is removed so the
	    		// next pair becomes the head.
	    		if (Geotiff_Reader.noDataVaCellPZlist.size()>0){
		    		if(Integer.parseInt(Geotiff_Reader.noDataVaCellPZlist.get(0))==y
		    				&& Integer.parseInt(Geotiff_Reader.noDataVaCellPZlist.get(1))==x ){ //user nodata cell
		    			val = FileTransformNADCON5.userNodataValue;
		    			Geotiff_Reader.noDataVaCellPZlist.remove(0);
		    			Geotiff_Reader.noDataVaCellPZlist.remove(0);
		    		}
	    		}
	    		
	    		// Input nodata and the value -999999.0 both become the user's nodata value and
	    		// skip unit conversion.
	    		if(Registry.isNODATA(val)
	    				|| -999999.0 ==val){
	    			val = FileTransformNADCON5.userNodataValue;
	    		}else{
	    			// Converts from meters to the header's unit. Meters pass unchanged, and any
	    			// other unknown unit aborts the write.
	    			if(!GeoCoorConvertUtil.isUnitMeter(srcHeader.getUnitName())){
	    				if(GeoCoorConvertUtil.isUnitUSFeet(srcHeader.getUnitName())){
	    					val= GeoCoorConvertUtil.m2USFeet(val);
	    				}else if(GeoCoorConvertUtil.isUnitIntlFeet(srcHeader.getUnitName())){
	    					val= GeoCoorConvertUtil.m2IntlFeet(val);
	    				}else
	    					throw new IOException( "[GEOTIFF] Writeer - Unit is not valid. Vdatum geotiff process does not support the unit: " + srcHeader.getUnitName());
	    			}
	    		}
	    		// An indexed put writes at that element without moving the position. The casts to
	    		// the integer types truncate fractions toward zero.
	    		switch (poBand.getDataType()){
			    case 1:  
			    	buffer.put(x,  (byte)val);
			        break;
			    case 3: 
			        shortBuffer.put(x,(short)val);
			        break;
			    case 5:  
			        intBuffer.put(x,(int)val);
			        break;
			    case 6: 
			        floatBuffer.put(x,(float)val);
			        break;
			    case 7:  
			    	doubleBuffer.put(x,val); 
			        break;
			    default: 
			    	throw new IOException("[GEOTIFF] Write - data type is not valid.");
			    	
				}
	    	}// end for x
	    	
	        // Writes the finished row as a strip one row high at output row yoff + y. The buffer
	        // is then rewound and the typed view recreated before the next row.
	        switch (poBand.getDataType()){
		    case 1: 
		    	poBand.WriteRaster_Direct(0, (srcHeader.getYoff()+y), srcHeader.getRasterXsize(), 1,
		        		gdalconst.GDT_Byte, buffer);
			    buffer.position(0);
		        break;
		    case 3: 
		    	poBand.WriteRaster_Direct(0, (srcHeader.getYoff()+y), srcHeader.getRasterXsize(), 1,
		        		gdalconst.GDT_Int16,buffer); 
			    buffer.position(0);
			    shortBuffer= buffer.asShortBuffer(); 
		        break;
		    case 5: 
		    	poBand.WriteRaster_Direct(0, (srcHeader.getYoff()+y), srcHeader.getRasterXsize(), 1,
		        		gdalconst.GDT_Int32, buffer);
			    buffer.position(0);
		    	intBuffer = buffer.asIntBuffer(); 
		        break;
		    case 6:
		    	poBand.WriteRaster_Direct(0, (srcHeader.getYoff()+y), srcHeader.getRasterXsize(), 1,
		        		gdalconst.GDT_Float32, buffer);
			    buffer.position(0);
		    	floatBuffer = buffer.asFloatBuffer(); 
		        break;
		    case 7: 
		    	poBand.WriteRaster_Direct(0, (srcHeader.getYoff()+y), srcHeader.getRasterXsize(), 1,
		        		gdalconst.GDT_Float64, buffer);
			    buffer.position(0);
		    	doubleBuffer = buffer.asDoubleBuffer(); 
		        break;
		    default: 
		    	throw new IOException("[GEOTIFF] Write - data type is not valid.");
		    	
			}
	    } //end for y
	    
	    // This is the only change the method makes to the header, and it happens only when
	    // divideStrategy is 0.
	    if(srcHeader.getDivideStrategy()== 0) srcHeader.setMoreData(false);
	}
    

    @Override
    public Long write2(PointRecord[] reuse_srcpr, double[] elevations,
            PointDescription[] pdesc, int cnt) throws IOException {
        return 0L;
    }

    /*
     * (non-Javadoc)
     * 
     * @see gov.priretec.vdatum.filetransform.DataWriter#setCoorDimension(int)
     */
    public void setCoorDimension(int dimension) {
        // Any value other than 2 or 3 is stored as 0.
        if (dimension != 2 && dimension != 3) {
            this.dim = 0;
        } else {
            this.dim = dimension;
        }
    }

    public void dispose(boolean ensureDataIsComplete) throws IOException {
    	// Deleting the GDAL dataset flushes and closes the output file. The stream steps below run
    	// only when outStream has been set.
    	if(this.poDataset != null) this.poDataset.delete();
        if (this.outStream == null) {
            return;
        }
        try {
            this.outStream.flush();
            this.outStream.close();
            this.outStream = null;
        } catch (IOException e) {
            throw new IOException("[GEOTIFF] Unable to close [" + this.dest
                    + "]", e);
        }
    }
    
    public void setHeader( Geotiff_Header srcHeaderIn) throws IOException{
        // A finite whole nodata value gets an integer string; for example, 5.0 becomes "5".
        if (!Double.isInfinite(this.nodata) && this.nodata == Math.floor(this.nodata)) {
            this.nodataStr = String.valueOf((int) this.nodata);
        }
        srcHeader = srcHeaderIn;

   	    // The output band gets the same GDAL type as the source. Codes outside 1, 3, 5, 6 and 7
   	    // throw before any file is created.
   	    switch (srcHeaderIn.getBandDataType()){
	    case 1:  
	    	poDataset = driver.Create(dest, srcHeaderIn.getRasterXsize(), srcHeaderIn.getRasterYsize(), 
	    		1,gdalconst.GDT_Byte);//Create Dataset
	        break;
	    case 3: 
	    	poDataset =driver.Create(dest, srcHeaderIn.getRasterXsize(), srcHeaderIn.getRasterYsize(), 
	    		1, gdalconst.GDT_Int16);//Create Dataset
	        break;
	    case 5:  
	    	poDataset = driver.Create(dest, srcHeaderIn.getRasterXsize(), srcHeaderIn.getRasterYsize(), 
	    		1, gdalconst.GDT_Int32);//Create Dataset
	        break;
	    case 6: 
	    	poDataset =driver.Create(dest, srcHeaderIn.getRasterXsize(), srcHeaderIn.getRasterYsize(), 
	    		1, gdalconst.GDT_Float32);//Create Dataset
	        break;
	    case 7:  
	    	poDataset =driver.Create(dest, srcHeaderIn.getRasterXsize(), srcHeaderIn.getRasterYsize(), 
	    		1, gdalconst.GDT_Float64);//Create Dataset
	        break;
	    default: 
	    	throw new IOException("[GEOTIFF] Write - data type is not valid.");
	    	
		}
        
        
	    // Copying the source geotransform and projection places output pixels at the same
	    // coordinates as the source pixels.
	    double[] geoTrans = srcHeaderIn.getPoDataset().GetGeoTransform(); //get geotransform from the source GEOTIFF 

	    poDataset.SetGeoTransform(geoTrans);
	    poDataset.SetProjection(srcHeaderIn.getPoDataset().GetProjection());	
	    
	    poBand = poDataset.GetRasterBand(1);
	    
	    // Cells replaced in writeWithUnit carry this same value, so readers of the output see them
	    // as nodata.
	    poBand.SetNoDataValue(FileTransformNADCON5.userNodataValue); 
	    System.out.println(" - Output nodata value is = "+FileTransformNADCON5.userNodataValue);
        
    }
    
    
    private String minString(double val) {
        // Whole numbers print without a decimal part, so 12.0 gives "12"; other values use
        // Registry.distanceFormat.
        if (!Double.isInfinite(val) && val == Math.floor(val)) {
            return String.valueOf((int) val);
        }
        return Registry.distanceFormat(val);
    }

	@Override
	public void setOutputDimPrecision(int dim, double dimens) {
		
	}

	@Override
	public void setGeoreferencingInfo(String geOStr) throws VDatumTransformException {
		// The parsed coordinate system isn't stored, so the writer's state is unchanged.
		SimpleGeoStringNADCON5 geo = new SimpleGeoStringNADCON5(false,geOStr);
		geo.getCoordinateSystem();
	}

	@Override
	public boolean hasGeoreferencingInfo() {
		return false;
	}

	@Override
	public void writeGTX2IMG(double[] data, int yBlocks, int width, int yOffset, 
			double cell_size, double start_lon, double start_lat, double nodata_value) throws IOException {		
	}
	
}
