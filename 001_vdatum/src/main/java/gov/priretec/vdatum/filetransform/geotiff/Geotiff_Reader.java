/*
 * Reads a GeoTIFF raster through GDAL and turns each cell of its first band into a PointRecord
 * whose x and y come from the geotransform and whose z is a height converted to meters. The
 * constructor opens the dataset and fills a Geotiff_Header with geometry, datum, coordinate type,
 * unit and a row-block plan chosen from the raster size. Each read() call then advances the block
 * cursor kept in that header, reads one block of full-width rows and returns its points. An empty
 * array means the raster is exhausted, and dispose() releases the dataset afterwards. The private
 * ESRI .prj helpers build a colon-separated georeferencing string from a shapefile projection.
 */
package gov.priretec.vdatum.filetransform.geotiff;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.FileTransformNADCON5;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.geotiff.utils.EpsgWKT;
import gov.priretec.vdatum.filetransform.geotiff.utils.GeoCoorConvertUtil;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.GCP;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.osr.SpatialReference;

/**
 * The GeoTiff Dataset Reader
 * 
 */

public class Geotiff_Reader implements DataReader {
	/**
	 * Path normalized by Registry.makeOSIString; every file check and getSource use this form, not
	 * the raw argument.
	 */
	private final String source;

	/**
	 * Opened read-only in readinHeader and released in dispose; poBand is band 1 of this dataset
	 * and every read() takes its samples from it.
	 */
	private Dataset poDataset = null;
	private Band poBand = null;

	/**
	 * Besides static metadata, this header carries the mutable block cursor (Yoff, YBlockSize,
	 * moreData) that read() advances between calls.
	 */
	private Geotiff_Header geotiffHeader;

	/**
	 * One slot per band, but read() only fills slot 0, with the buffer of the latest block.
	 */
	private ByteBuffer[] bands = null;
	private int[] banks = null;
	private int[] offsets = null;
	private int bandIndex;

	/**
	 * Byte length of the file on disk, reported by getSize.
	 */
	private long len; // size of input file

	/**
	 * Overwritten with the byte size of the most recent block rather than accumulated across
	 * reads.
	 */
	private long processedBytes;

	private double nodata = -9999.0d;
	
	/**
	 * Set by the constructor so the first read() uses the block at the header's starting Yoff
	 * without advancing it.
	 */
	private boolean firstRead;

	/**
	 * One-element arrays because GDAL's GetMinimum/GetMaximum write their result into element 0.
	 */
	private Double[] max = new Double[1];
	private Double[] min = new Double[1];
	
	/**
	 * Counts the read() calls that got past the end-of-data check.
	 */
	private int readIteration = 0;
	/**
	 * Size unit for the block-strategy thresholds in readinHeader.
	 */
	public static final int k = 1024;
	/**
	 * Static and replaced at the start of every read(), so it only holds the current block;
	 * entries come in pairs, row index within the block and then column.
	 */
	public static ArrayList<String> noDataVaCellPZlist = new ArrayList<String>();
    /**
     * Up to six decimals with no trailing zeros, so -9999.0 formats as "-9999".
     */
    private static DecimalFormat df6 = new DecimalFormat("#.######");
    
    static {
        System.setProperty("java.library.path", "C:\\Program Files\\GDAL" + ";" + "C:\\Program Files\\GDAL\\bin" + ";" + "C:\\Program Files\\GDAL\\bin\\gdal\\apps" + ";" + "C:\\Program Files\\GDAL\\bin\\gdal\\plugins" + ";" );
        // Runs once at class load so all GDAL drivers are registered before readinHeader calls
        // gdal.Open.
        gdal.AllRegister();
    }

	/**
	 * Throws IOException for a missing, directory or unreadable path before touching GDAL; the
	 * header is fully built before the first read().
	 */
	public Geotiff_Reader(String source) throws IOException {
		this.source = Registry.makeOSIString(source);
		File f = new File(this.source);
		if (!f.exists() || f.isDirectory() || !f.canRead())
			throw new IOException("[Geotiff] File not found or unable to read ["
					+ this.source + "]");

		this.len = f.length();

		geotiffHeader = new Geotiff_Header();

		readinHeader(f);

		firstRead=true;
	}
	
    /**
     * request EPSG WKT projection
     * @throws IOException
     */
	
	private String geotiff_WKT_Lookup() throws IOException {
		// Maps the output datum named in FileTransformNADCON5.consoleGuiInfo to an EPSG WKT key.
		// It returns the initial empty string when input and output datums match. Example: output
		// WGS84_G1674 contains WGS, so it becomes WGS84, and a UTM target with zone field 18
		// yields key WGS84_UTM_18N. WGS84_TRANSIT skips the WGS step and then becomes NAD83_2011,
		// as does any NAD83 name.
		String strWKT = "";
        String inputDatum="";
        String mappedDatum="";
        String inZone ="";
        String outZone ="";

		
		// Expects at least three space-separated tokens; the first and third are split on colons,
		// and index 1 of each holds the datum name (uppercased below).
		String[] srcDestPairs = FileTransformNADCON5.consoleGuiInfo.split(" ");
		String[] src_dest = srcDestPairs[0].split(":");
		String[] dest_info = srcDestPairs[2].split(":");
     
        String geoin = src_dest[1].toUpperCase();
        String geoout= dest_info[1].toUpperCase();
             
        mappedDatum=geoout;
        if (!geoout.equalsIgnoreCase(geoin)) {

	  			//#transit datum for the export as WGS84 (custome wkt)
				if(!geoout.equalsIgnoreCase("WGS84_TRANSIT"))
				{		     
					if(geoout.contains("WGS"))
					{
						mappedDatum = "WGS84";
					}
				}
				else {
						//transit datum use WGS84 G1674 wkt for NAD83 (original cs) which match original wkt, working.
						//  no need to do wkt conversion this will fall out as NAD83 later on
				   }

			    if(mappedDatum.contains("WGS84_TRANSIT") || mappedDatum.contains("NAD83"))
			    {
			    	//nad83 to nad83 or mhw
			    	mappedDatum = "NAD83_2011";
			    }
			    
			    if(mappedDatum.contains("IGS")||mappedDatum.contains("ITRF")||mappedDatum.contains("IGB00")||mappedDatum.contains("SIOMIT92"))
			    {
			    	//wgs84 to wgs84 
			    	mappedDatum = "WGS84";
			    }
	
				//if output is UTM
				if("utm".equalsIgnoreCase(dest_info[2])){
					String outfips = dest_info[4];
					mappedDatum=mappedDatum+"_UTM_"+ outfips + "N";
				}
	
					strWKT = EpsgWKT.getEPSGWKT(mappedDatum);

        }
		return strWKT;

	}
	
	/**
	 * Opens the dataset, copies its geotransform, sizes, band count and projection into the
	 * header, derives datum, coordinate type and unit, then plans how read() splits rows into
	 * blocks.
	 */
	private void readinHeader(File f) throws IOException {

		// read in Geotiff header
        try{
			poDataset = gdal.Open(f.getAbsolutePath(),
					gdalconst.GA_ReadOnly);
			// gdal.Open signals failure with null; the IOException thrown here is caught below and
			// rewrapped with the same message.
			if (poDataset == null)
			{ 
				System.out.println( "The image could not be read." );
				throw new IOException(
						"[GEOTIFF] Unable to read in header: ");
			}
        } catch (Exception e) {
            System.err.println("Exception caught.");
            System.err.println(e.getMessage());
            e.printStackTrace();
            throw new IOException(
            		"[GEOTIFF] Unable to read in header: ", e);
        }
        
        double[] geotransform = new double[6];
//        Fill geotransform - this sets:
//        padfTransform[0] - top left x
//        padfTransform[1] - w-e pixel resolution
//        padfTransform[2] - rotation, 0 if image is "north up"
//        padfTransform[3] - top left y
//        padfTransform[4] - rotation, 0 if image is "north up"
//        padfTransform[5] - n-s pixel resolution
        poDataset.GetGeoTransform(geotransform);
        geotiffHeader.setOrigPointX(geotransform[0]);
        geotiffHeader.setOrigPointY(geotransform[3]);
        geotiffHeader.setPixelRowSize(geotransform[5]);
        geotiffHeader.setPixelColumnSize(geotransform[1]);
        
       
        System.out.println("Origin = (" + geotiffHeader.getOrigPointX() + ", " + geotiffHeader.getOrigPointY() + ")");
        System.out.println("Pixel Size = (" + geotiffHeader.getPixelColumnSize() + ", " + geotiffHeader.getPixelRowSize() + ")");

        geotiffHeader.setDriver(poDataset.GetDriver().GetDescription());
        geotiffHeader.setRasterXsize(poDataset.getRasterXSize());
        geotiffHeader.setRasterYsize(poDataset.getRasterYSize());
        geotiffHeader.setBandCount(poDataset.getRasterCount());
        // Captured from the file before the WKT lookup below may call SetProjection on the
        // dataset.
        geotiffHeader.setProjectionRef(poDataset.GetProjectionRef());
        geotiffHeader.setPoDataset(poDataset);
        
        
        //###############################################
        //lookup the epsg wkt 
        String strWKT = geotiff_WKT_Lookup();
        //  set the projection
        if (strWKT == null || strWKT == "") {
            System.out.println( "EPSG returns null, keep original Projection" );
		} else {
            geotiffHeader.getPoDataset().SetProjection(strWKT);
		}
        //###############################################


        
        SpatialReference poSRS = new SpatialReference(geotiffHeader.getProjectionRef());
        // The linear unit name decides the header unit below, and that unit drives the z
        // conversion in read().
        String strUnits = poSRS.GetLinearUnitsName();
        double linearUnits = poSRS.GetLinearUnits();
        String split_projcs = poSRS.GetAttrValue("PROJCS");
        String split_geogcs = poSRS.GetAttrValue("GEOGCS");
        geotiffHeader.setProjCS(split_projcs);
        geotiffHeader.setGeogcs(split_geogcs);
        
        String [] unit = new String[10];
        poSRS.ExportToMICoordSys(unit);
        
        // GDAL returns 0 for a non-UTM system and a negative zone for the southern hemisphere, so
        // such a zone is stored as for example "-18".
        int zone = poSRS.GetUTMZone();
        int ispc = poSRS.IsGeographic();
        String datum=poSRS.GetAttrValue("DATUM");
        // Datum precedence: a name known to getVDatumDatum becomes its VDatum name, an unknown one
        // is kept trimmed, and a missing DATUM node defaults to NAD83.
        if (datum!=null){     	
	  		if (GeoCoorConvertUtil.getVDatumDatum(datum.trim())!=null) {
	        	geotiffHeader.setDatum(GeoCoorConvertUtil.getVDatumDatum(datum.trim()).getName());
	        }
	        else {
	    		geotiffHeader.setDatum(datum.trim());
	    	}
        }
		else {
			geotiffHeader.setDatum(SupportedGeodeticDatum.NAD83.toString());
		}	

		// Geographic wins over UTM; a projected system without a UTM zone leaves coordination and
		// zone as the header has them.
		if (ispc != 0)
        {
        	geotiffHeader.setCoordination("geographic");
        	geotiffHeader.setUnitName("degree");
        }
        else if (zone != 0) {
        	geotiffHeader.setZone(Integer.toString(zone));
        	geotiffHeader.setCoordination("utm");
        	geotiffHeader.setUnitName("meter");
        	
        }
        // Runs after the coordinate-type branch, so the unit set there is replaced by the unit
        // mapped from the linear unit name, or by meter.
        String unitName = GeoCoorConvertUtil.getVDatumUnit(strUnits);
        if (unitName!=null) {
            geotiffHeader.setUnitName(unitName);
        }
        else {
            // as in Img_Reader: a system without a known linear unit (geographic) holds heights in meters
            geotiffHeader.setUnitName("meter");
        }
        
        //### GCP handling
        @SuppressWarnings("rawtypes")
        Vector gcps = new Vector();
        poDataset.GetGCPs(gcps);
        Enumeration enumeration = gcps.elements();
        while(enumeration.hasMoreElements()) {
        	GCP curGCP = (GCP) enumeration.nextElement();
        }
        
        // Sized per band although only band 1 (GDAL bands are 1-based) is read.
        bands = new ByteBuffer[geotiffHeader.getBandCount()];
        banks = new int[geotiffHeader.getBandCount()];
        offsets = new int[geotiffHeader.getBandCount()];
        bandIndex=0;
        
        poBand = poDataset.GetRasterBand(bandIndex+1);
        geotiffHeader.setPoBand(poBand);
        geotiffHeader.setBandDataType(poBand.getDataType());
        poBand.GetMinimum(min);
        poBand.GetMaximum(max);
        
        int xsize = geotiffHeader.getRasterXsize();
        int ysize = geotiffHeader.getRasterYsize();
        
        // Block plan by size: 1000x1000 (at most 1024*1024 cells) is read whole. Otherwise width
        // above 32768 goes row by row, above 4096 uses 8 rows, above 1024 uses 32 rows, and
        // narrower rasters use 256 rows. Example: 2000x1000 gives 31 blocks of 32 rows with 8 left
        // over. The long cast keeps the product from overflowing int.
        if ((long) xsize * ysize <= k *k ) {
        	geotiffHeader.setDivideStrategy(0); //no need to divide read all in 
        	geotiffHeader.setYBlockSize(ysize); //all rows block size
        	geotiffHeader.setYBlocks(1);
        }
        else if (xsize > 32*k) {
        	geotiffHeader.setDivideStrategy(2); //ROW by ROW going
        	geotiffHeader.setYBlockSize(1); //one row per block
        	geotiffHeader.setYBlocks(ysize);
        	geotiffHeader.setyBlockRemain(0);
        }
        else if (xsize > 4*k) {
        	geotiffHeader.setDivideStrategy(3); 
        	geotiffHeader.setYBlockSize(8); //8 rows
        	geotiffHeader.setYBlocks(ysize/geotiffHeader.getYBlockSize());
        	geotiffHeader.setyBlockRemain(ysize%geotiffHeader.getYBlockSize());
        }
        else if (xsize > 1*k) {
        	geotiffHeader.setDivideStrategy(4);
        	geotiffHeader.setYBlockSize(32); //32 rows
        	geotiffHeader.setYBlocks(ysize/geotiffHeader.getYBlockSize());
        	geotiffHeader.setyBlockRemain(ysize%geotiffHeader.getYBlockSize());
        }
        else {
        	geotiffHeader.setDivideStrategy(5);
        	geotiffHeader.setYBlockSize(256); //256 rows
        	geotiffHeader.setYBlocks(ysize/geotiffHeader.getYBlockSize());
        	geotiffHeader.setyBlockRemain(ysize%geotiffHeader.getYBlockSize());
        }

        // Lets the first read() proceed; read() clears it when it plans the final block.
        geotiffHeader.setMoreData(true);

	}
    
	@Override
	public PointRecord[] read() throws IOException {
		// Returned empty to tell the caller there is no more data.
		PointRecord[] p = new PointRecord[0]; 

		int buf_type = poBand.getDataType();
		int deltaX=0;
		int deltaY=0;
		
		noDataVaCellPZlist = new ArrayList<String>();
		
		if (!geotiffHeader.isMoreData()){
			return p; //empty pointrecord array
		}
		else {
			readIteration++;
			// break out to read in here
			if (firstRead){
				firstRead=false;
			}
			else{
		        // cal yoff for next set of data
				if (geotiffHeader.getDivideStrategy()==0) {
			    	geotiffHeader.setMoreData(false); //no more data
			    	return p; //empty pointrecord array
			    }
			    else if (geotiffHeader.getDivideStrategy()==1) {
			    	geotiffHeader.setMoreData(false);
			    	throw new IOException(
			    			"[GEOTIFF] this read strategy is not supported yet. ");
			    }
			    else {
			    	//IF last iteration yes,
					// block size=size+remain - last bigger
			    	if (geotiffHeader.getYoff() + 3*geotiffHeader.getYBlockSize() < geotiffHeader.getRasterYsize()) {
						//not even worry about last before we are there
						geotiffHeader.setYoff(geotiffHeader.getYoff()+geotiffHeader.getYBlockSize()); //next row
					    //YBlockSize stays same
			    	}
					else if (geotiffHeader.getYoff() + 3*geotiffHeader.getYBlockSize() == geotiffHeader.getRasterYsize()) {
						//second last block is given more so the last block won't be too small - no remain
						geotiffHeader.setYoff(geotiffHeader.getYoff()+geotiffHeader.getYBlockSize()); //next row
				    	geotiffHeader.setYBlockSize(2*geotiffHeader.getYBlockSize());
						// moreData is cleared before this final block is read, so this call still
						// returns points and the next one returns empty.
						geotiffHeader.setMoreData(false); //more likely no more data
					}
					else
					{
						//last one read - size+remain
						if (geotiffHeader.getYoff() + 2*geotiffHeader.getYBlockSize() + geotiffHeader.getyBlockRemain() == geotiffHeader.getRasterYsize()) {
							//get the last block
							geotiffHeader.setYoff(geotiffHeader.getYoff()+geotiffHeader.getYBlockSize()); //next row
							geotiffHeader.setYBlockSize(geotiffHeader.getYBlockSize()+geotiffHeader.getyBlockRemain());
							geotiffHeader.setMoreData(false); //no more data
						}
						else
						{
							// Clearing moreData first makes every later call return empty instead
							// of reading a misaligned block.
							geotiffHeader.setMoreData(false); //no more data - don't want to get data out of whack 
					    	throw new IOException(
					    			"[GEOTIFF] Read calculation is not right. ");
						}
					}
						
			    }

			}
			deltaX = geotiffHeader.getRasterXsize();
			deltaY = geotiffHeader.getYBlockSize();
			// GetDataTypeSize gives bits, so dividing by 8 gives bytes per sample; for example
			// 2000 columns x 32 rows of 32-bit floats need 256000 bytes.
			int bSize = deltaX * deltaY * gdal.GetDataTypeSize(buf_type)/8;
			
			ByteBuffer buffer = ByteBuffer.allocateDirect(bSize);
   	        // GDAL writes samples in machine byte order into a direct buffer, so the typed gets
   	        // below must use native order.
   	        buffer.order(ByteOrder.nativeOrder());
			p = new PointRecord[deltaX*deltaY];
		 	int readRAsterRet=gdalconstConstants.CE_None;
		 	try {
				// The window is the full width starting at Yoff and YBlockSize rows deep, and the
				// buffer has the same dimensions, so no resampling occurs.
				readRAsterRet = poBand.ReadRaster_Direct(geotiffHeader.getXoff(),
	            		geotiffHeader.getYoff(),
	            		poBand.getXSize(),
	            		geotiffHeader.getYBlockSize(),
	            		geotiffHeader.getRasterXsize(),
	            		geotiffHeader.getYBlockSize(),
	                buf_type, buffer);

	        } catch (Exception e) {
	            System.err.println("Could not read raster data.");
	            System.err.println(e.getMessage());
	            e.printStackTrace();
	            throw new IOException(
	            		"[GEOTIFF] Could not read raster data: " + e);
	        }
	        // Any CPLErr other than CE_None aborts the read with the code in the message.
	        if(readRAsterRet!=gdalconstConstants.CE_None){
				throw new IOException(
					"[GEOTIFF] Could not read raster data - w return value: " + readRAsterRet);
			}
			bands[0] = buffer;
		
			int point=0;  //counter
 
	        int rasterXsize=poBand.getXSize();
	        int rasterYsize = geotiffHeader.getYBlockSize();
	        int sizeofData = gdal.GetDataTypeSize(buf_type)/8;

	        // Cells are stored row-major, so the running point index times the sample size is each
	        // value's byte offset.
	        for(int r=0; r<geotiffHeader.getYBlockSize(); r++) {
	        	// Y positon is at top corner for each row + r
	        	double y = geotiffHeader.getOrigPointY() + geotiffHeader.getPixelRowSize() * r + geotiffHeader.getYoff() * geotiffHeader.getPixelRowSize();

	        	for(int c=0; c<rasterXsize; c++) {
	        		// X positon is left side row with + c
	        		double x = geotiffHeader.getOrigPointX() + geotiffHeader.getPixelColumnSize() * c;
	        		double z=0;
	  
	        		// Only five type codes are decoded, as unsigned byte, short, int, float and
	        		// double; any other band type throws on the first cell.
	        		switch (poBand.getDataType()){
				    // Masking with 0xFF keeps bytes in 0..255 instead of sign-extending them.
				    case 1: z = bands[0].get(point*sizeofData) & 0xFF;
					    	break;
					case 3: z = bands[0].getShort(point*sizeofData);
							break;
					case 5: z = bands[0].getInt(point*sizeofData);
							break;
					case 6: z = bands[0].getFloat(point*sizeofData);
							break;
					case 7: z = bands[0].getDouble(point*sizeofData);
							break;
					default:
						throw new IOException(
								"[GEOTIFF] Reader - data type is not valid. Vdatum geotiff process does not support other data types.");	
				    }
	        		
							
					//values out of range are treated as the user no data value
					if (z<-99999999 || z>99999999)
					{
						z=FileTransformNADCON5.userNodataValue; 
					}
					
					//compare with the user no data value at 6 decimal places
					if (df6.format(FileTransformNADCON5.userNodataValue).equals(df6.format(z)))
					{
				        //add std in noData list to track where they are in the file
						noDataVaCellPZlist.add(Integer.toString(r)); // row
						noDataVaCellPZlist.add(Integer.toString(c)); // col

					}
					
					
					// Values flagged as NODATA skip unit conversion; any other value must be in
					// meters, US feet or international feet, or the block aborts.
					boolean isNODATA = Registry.isNODATA(z);
					if(isNODATA) {
						z = Registry.evalNODATA(z);
					} else {
                        if (GeoCoorConvertUtil.isUnitMeter(geotiffHeader.getUnitName())) {
                            //do nothing
                        }
                        else if (GeoCoorConvertUtil.isUnitUSFeet(geotiffHeader.getUnitName())) {
                            z=GeoCoorConvertUtil.USFeet2m(z);
                        }
                        else if (GeoCoorConvertUtil.isUnitIntlFeet(geotiffHeader.getUnitName())) {
                            z=GeoCoorConvertUtil.IntlFeet2m(z);
                        }
                        else
                            throw new IOException(
                                "[GEOTIFF] Reader - Unit is not valid. Vdatum geotiff process does not support the unit: "+geotiffHeader.getUnitName());	
                    }                    
					// The array was sized as width times block rows, matching the loops, so every
					// slot is filled.
					p[point] = new PointRecord_GEOTIFF(x, y, z);
	        		point++;
	        	}
	        }

			processedBytes=rasterXsize*rasterYsize*sizeofData;
			
		}
		return p;

	}

	/*
	 * Get full header information in Geotiff_Header format
	 */
	public Geotiff_Header getHeader() throws IOException {
		// Returns the live header, including the block cursor that read() keeps using.
		return geotiffHeader;
	}

	@Override
	public DataFormat getFormat() {
		return new GEOTIFF();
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
	public long getProcessedBytes() {
		return processedBytes;
	}

	@Override
	public int getCoorDimension() {
		// Every point carries x, y and z.
		return 3;
	}

	@Override
	public void dispose() {
		// The band obtained from this dataset depends on it, so read() must not follow dispose().
		if (poDataset!=null) {
			poDataset.delete();
		}
	}

	@Override
	public String getGeoreferencingInfo() {
		// return in geo-reference formatted string
		String strGeoRefInfo = null;

		// The horizontal datum is reported as WGS84_G1674 whatever datum the header holds; e.g.
		// "ihDatum:WGS84_G1674 ihCoor:utm ihUnit:meter ihZone:18".
		strGeoRefInfo = "ihDatum:WGS84_G1674"
               + " ihCoor:" + geotiffHeader.
               getCoordination() + " ihUnit:"
               + geotiffHeader.getUnitName();
		
		// Only UTM rasters get a zone, so geographic ones end at the unit.
		if (geotiffHeader.getZone()!=null && geotiffHeader.getZone().length()>0) 
	        strGeoRefInfo=strGeoRefInfo+" ihZone:"+geotiffHeader.getZone();
		return strGeoRefInfo;
	}
	
//////////////////////////////////////  
	private String getGeoreferencingInfoImpl(String source) {
		// return in geo-reference formatted string
		String strGeoRefInfo = null;
		// need get information from .prj file
        String PrjFile;
        String PrjString=""; // essential info, otherwise not compatible to support

        String horzDatum="";
        String horzCoor="";
        String horzUnit="";
        String horzZone="";
		
        // Replaces the last ".shp" with ".prj", e.g. "dir/a.shp" becomes "dir/a.prj"; a source
        // without ".shp" makes substring throw.
        PrjFile=source.substring(0, source.trim().lastIndexOf(".shp")) + ".prj";

			try {
				// Only the first line is read, lowercased so the lowercase name tables below
				// match.
				PrjString = new Scanner(new BufferedInputStream(new FileInputStream(new File(PrjFile)))).nextLine().toLowerCase();
			} catch (FileNotFoundException e) {
				System.err.println("SHP-Reader: source projection file "+PrjFile+" can not be found: "+e.getMessage());
			}

			System.out.println("SHP-Reader: GEOREF: source projection string from "+PrjFile+" is: "+PrjString);

	        String ProjectedName="";     //projcs
	        String ProjectionType="";    //geogcs
	        String GeographicName="";   //datum
	        String Geodetic="";     //spheroid
	        String PrimeMeridian="";    //primem
	        String AngularUnits="";     //unit
	        String Projection="";       //projection
	        // for VERT
	        String VerticalType="";     //vertcs
	        String VerticalDatum="";    //vdatum
	        // find out parts to construct
	        if(!PrjString.equals("")){
	        	int eInd;
	        	eInd=PrjString.length();
	        	
	        	// The first six characters decide the branch: projcs, or geogcs/geoccs.
	        	ProjectedName=PrjString.substring(0, 6);
	        	int sI, sI2, sI3, eI;
	        	String x="";  //sub
	        	String y="";
	        	String z="";
	        	
	        	// For projcs["nad_1983_utm_zone_18n",... the offsets +2 and -1 strip the bracket
	        	// and quotes, leaving nad_1983_utm_zone_18n.
	        	sI=PrjString.indexOf("[");
	        	eI=PrjString.indexOf(",");
	        	if(ProjectedName.equalsIgnoreCase("projcs")){
		    		// project-> datum -> horzcs -> unit -> zone check utm
                    x = PrjString.substring(sI+2, eI-1);
	    			ProjectedName=x;
	    			
	    			sI=eI+1;
	    			x=PrjString.substring(sI, eInd);
	    			
	    			sI=x.indexOf("datum");
	    			eI=x.indexOf(",",sI);
	    			// In datum["d_north_american_1983", the offset +7 skips datum[" and eI-1 drops
	    			// the closing quote.
	    			String mappedDatum = x.substring(sI+7, eI-1); 	    			
		    		  System.out.println("SHP-Reader: -- The PROJCS datum name in input file is: "+mappedDatum);

		    		  mappedDatum=horzDatumConvert(mappedDatum); //return specific datum name or null if not supported
		    		  if(mappedDatum==null) {
		    			  //datum not supported
		    			  return null; 
		    		  }
		    		  else {
		    			  horzDatum=mappedDatum;
		    		  }
		    		  
	    			x=PrjString.substring(eI+1, eInd);
  
	    			// The first unit after the datum is the GEOGCS angular unit, so it is skipped
	    			// to reach the projected unit, e.g. unit["meter",1.0] gives meter and then m.
	    			sI=x.indexOf("unit");
	    			x=x.substring(sI+4);	    			
	    			sI=x.indexOf("unit");
	    			x=x.substring(sI+6, x.indexOf(",",sI)-1);
		    		horzUnit=unitConvert(x);
		    		
					if (horzUnit==null) {
		    			JOptionPane.showMessageDialog(null, "Failed to get Projection UNIT information from "+source+". Please double check the projection file!");
	    				return null;		    			
		    		}
					
					// zone check on the projected name
			    		String strZone=null;
			    		horzCoor=null;
  
			    		// zone_18n becomes 18 and zone_18s becomes -18; state plane takes the four
			    		// characters after fips_, e.g. 3601.
			    		sI=ProjectedName.indexOf("utm");
			    		if(sI!=-1){
			    			horzCoor="utm";
			    			sI2=ProjectedName.indexOf("zone_");
			    			if (sI2!=-1){
				    			y=ProjectedName.substring(sI2+5,ProjectedName.length());
				    			strZone=zoneUTMConvert(y);
			    			} //end zone_
			    		}//end utm
			    		
			    		sI=ProjectedName.indexOf("stateplane");
			    		if(sI!=-1){
			    			horzCoor="spc";
			    			sI3=ProjectedName.indexOf("fips_");
			    			if (sI3!=-1){
			    				y=ProjectedName.substring(sI3+5,sI3+9);
			    				strZone=y; //sync with GDAL fips code straight
			    			} //end fips
			    		}//end spc
			    		
			    		if(horzCoor==null) {
			    			JOptionPane.showMessageDialog(null, "Failed to get Projection TYPE information from "+source+". Please double check the projection file!");
		    				return null;
			    		}
			    		
			    		if(strZone==null) {
			    			JOptionPane.showMessageDialog(null, "Failed to get Projection ZONE information from "+source+". Please double check the projection file!");
			    			return null;
		    			}
			    		else {
			    			horzZone=strZone;
			    		}

	    		// e.g. "horz:nad83:utm:m:18".
	    		strGeoRefInfo="horz"+":"+horzDatum+":"+horzCoor+":"+horzUnit+":"+horzZone;
	    		
	        }
            else if(ProjectedName.equalsIgnoreCase("geogcs") || ProjectedName.equalsIgnoreCase("geoccs")){
		    	// find geographic coordinate system
               //current will be: geogcs  datum   spheroid    primem
                x = PrjString.substring(sI+2, eI-1);
            	
				  sI=eI+1;
				  x=PrjString.substring(sI, eInd);
				  // datum name
				  sI=x.indexOf("datum");
				  eI=x.indexOf(",",sI);
				  String mappedDatum = x.substring(sI+7, eI-1);

				  mappedDatum=horzDatumConvert(mappedDatum); //return specific HORZDATUM name or null if error
				  if(mappedDatum==null) {
					  //datum not supported
					  return null; 
				  }
				  else {
					  horzDatum=mappedDatum;
				  }

				  // For geographic systems the first unit after the datum is the angular one, e.g.
				  // degree maps to deg, giving "horz:wgs84_g1674:geo:deg:0".
				  x=PrjString.substring(eI+1, eInd);
				  sI=x.indexOf("unit");
				  x=x.substring(sI+6, x.indexOf(",",sI)-1);
			              
	    		  // unit
		    		horzUnit=unitConvert(x);
				  if (horzUnit==null) {
	    			JOptionPane.showMessageDialog(null, "Failed to get GEOGCS UNIT information from "+source+". Please double check the projection file!");
    				return null;		    			
	    		}
				  else
					  horzCoor="geo"; // geocentric geographic
				  horzZone="0"; // no zone for geographic

				  strGeoRefInfo="horz"+":"+horzDatum+":"+horzCoor+":"+horzUnit+":"+horzZone;
            }
            else
            {
            	JOptionPane.showMessageDialog(null, "Failed to get Projection information (NOT PROJCS, GEOGCS, GEOCCS) from "+source+". Please double check the projection file!");
    			return null;		    			            	
            }
	    		
			// work on VERT part too
			String info_vc=null, mappedVertDatum=null;
			// In vdatum["north_american_vertical_datum_1988"], the name lies between [" and "],
			// and maps to navd88, producing e.g. " vert:navd88:m:height".
			sI=PrjString.indexOf("vertcs");
			if(sI!=-1){
				info_vc=PrjString.substring(sI);
				
			  // vertical part vdatum, unit
				sI=info_vc.indexOf("vdatum");
				info_vc=info_vc.substring(sI);
				  // datum name
				sI=info_vc.indexOf("[");
				eI=info_vc.indexOf("],");
				x=info_vc.substring(sI+2,eI-1);
						
				// map vertical datum name
				mappedVertDatum=vertDatumConvert(x);
				if(mappedVertDatum==null) {
	    			JOptionPane.showMessageDialog(null, "The Vertical Datum "+x+" is not supported right now! Please try it later!");
					return null;		    			
				}

		    	  // unit
				sI=info_vc.indexOf("unit");
					
				horzUnit=unitConvert(info_vc.substring(sI+6, info_vc.indexOf(",",sI)-1));
				if (horzUnit==null) {
	    			JOptionPane.showMessageDialog(null, "The Vertical Datum "+x+" is not supported right now! Please try it later!");
					return null;		    			
				}else {
						horzCoor="height";
				}
					
				strGeoRefInfo=strGeoRefInfo+" "+"vert"+":"+mappedVertDatum+":"+horzUnit+":"+horzCoor;
			}		
				
	        System.out.println("SHP-Reader: GEOREF: the INPUT strGeoRefInfo is: "+strGeoRefInfo);
	        return strGeoRefInfo;
		}
		else{
	        System.err.println("SHP-Reader: failed to obtain projection information from input shapefile!");
	        strGeoRefInfo="";
		}
		return strGeoRefInfo;
	}

	/**
	 * Exact, case-sensitive match on lowercase ESRI datum names; several NAD83 realizations
	 * collapse to nad83, while PA11/PACP00 and MA11/MARP00 keep regional names. Unknown names show
	 * a dialog and return null.
	 */
	private String horzDatumConvert(String horzDatum) {
		// shp2vGeo conversion step 1: map ESRI horzcs to vGeo
		 String mapHorzDatum=null;
		  
		switch(horzDatum){
		case "d_north_american_1927": mapHorzDatum="nad27";break;
		case "d_north_american_1983": mapHorzDatum="nad83";break;
		case "d_american_samoa_1962": mapHorzDatum="as62";break;
		case "d_nad_1983_2011": mapHorzDatum="nad83"; break;
		case "d_nad_1983_nsrs2007": mapHorzDatum="nad83"; break;
		case "d_nad_1983_cors96": mapHorzDatum="nad83"; break;
		case "d_north_american_1983_harn": mapHorzDatum="nad83"; break;
		case "d_nad_1983_pa11": mapHorzDatum="nad83_pacp00";break;
		case "d_nad_1983_pacp00": mapHorzDatum="nad83_pacp00";break;
		case "d_nad_1983_ma11": mapHorzDatum="nad83_marp00";break;
		case "d_nad_1983_marp00": mapHorzDatum="nad83_marp00";break;
		case "wgs_1984": mapHorzDatum="wgs84_g1674"; break;
		case "d_wgs_1984": mapHorzDatum="wgs84_g1674";break; // standard shp output
		case "d_itrf_2008": mapHorzDatum="itrf2008";break;
		case "d_itrf_2005": mapHorzDatum="itrf2005";break;
		case "d_itrf_2000": mapHorzDatum="itrf2000";break;
		case "d_itrf_1996": mapHorzDatum="itrf96";break;
		case "d_itrf_1994": mapHorzDatum="itrf94";break;
		case "d_itrf_1993": mapHorzDatum="itrf93";break;
		case "d_itrf_1992": mapHorzDatum="itrf92";break;
		case "d_itrf_1991": mapHorzDatum="itrf91";break;
		case "d_itrf_1990": mapHorzDatum="itrf90";break;
		case "d_itrf_1989": mapHorzDatum="itrf89";break;
		case "d_itrf_1988": mapHorzDatum="itrf88";break;				
		default: {
			mapHorzDatum=null;		
		}
		};
		if(mapHorzDatum==null){
			JOptionPane.showMessageDialog(null, "The Projection "+horzDatum+" is not supported right now! Please try it later!");
			return null;
		}

		return mapHorzDatum;
	}

	/**
	 * The last character picks the hemisphere: "18n" gives "18", "18s" gives "-18", and anything
	 * else gives null.
	 */
	private String zoneUTMConvert(String ESRIZone) {
		// map ESRI UTM zone (e.g. 18n, 18s) to vGeo zone
		 String  mappedString=null;
		 String strZone=ESRIZone;
		 System.out.println("ESRI_SHP_Reader: the passed UTM zone is: "+strZone);
		 
		int strLen=0;
		strLen=strZone.length();
		String nS=strZone.substring(strLen-1);
		
		switch(nS){
			case "s": mappedString="-"+strZone.substring(0,strLen-1);break;
			case "n": mappedString=strZone.substring(0,strLen-1);break;
			default: {
				mappedString=null;		
			}
		};
		return mappedString;
	}
	
	
	
	/**
	 * Lowercases first, so "Foot_US" maps to US_ft; names outside the four known ones return null.
	 */
	private String unitConvert(String ESRIUnit) {
		// map ESRI unit name to vGeo unit
		 String  mapUnit=null;
		 String  strUnit=ESRIUnit.toLowerCase();
		 
		 System.out.println("ESRI_SHP_Reader: the passed unit is: "+strUnit);
		  
		switch(strUnit){
		case "degree": mapUnit="deg";break;
		case "meter": mapUnit="m";break;
		case "foot": mapUnit="ft";break;
		case "foot_us": mapUnit="US_ft";break;
		default: {
			mapUnit=null;		
		}
		};
		return mapUnit;
	}

	/**
	 * Unknown vertical datum names return an empty string rather than null.
	 */
	private String vertDatumConvert(String strDatum) {
		// map ESRI vertical datum name to vGeo
		 String  mappedVertical="";
		  
		  switch(strDatum){
			case "north_american_vertical_datum_1988": mappedVertical="navd88";break;
			case "national_geodetic_vertical_datum_1929": mappedVertical="ngvd29"; break;
			case "international_great_lakes_datum_1985": mappedVertical="igld85"; break;
			case "lower_water_international_great_lakes_datum_1985": mappedVertical="lw_igld85"; break;
			case "mllw (depth)": mappedVertical="mllw"; break;
			case "mlw (depth)": mappedVertical="mlw"; break;
			case "mhhw (height)": mappedVertical="mhhw"; break;
			case "mhw (height)": mappedVertical="mhw"; break;
			case "d_north_american_1983": mappedVertical="nad83";break;
			case "wgs 1984: d_wgs_1984": mappedVertical="wgs84";break;
				
			default: {
				mappedVertical="";		
			}
		};
		return mappedVertical;
	}


    @Override
    public boolean hasGeoreferencingInfo() {
        // Always reports georeferencing as available, since getGeoreferencingInfo always builds a
        // string from the header.
        return true;
    }

	@Override
	public double getInputDimPrecision(int index){
        // Returns 0 for every index.
        return (double)0;
    }

	
}
