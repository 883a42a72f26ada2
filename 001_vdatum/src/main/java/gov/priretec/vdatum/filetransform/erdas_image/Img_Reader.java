/*
 * Reads an ERDAS IMG raster through GDAL and turns the pixels of its first band into PointRecord
 * triples of x, y and value, one strip of rows per call. The constructor checks the file and calls
 * readinHeader, which opens the dataset and copies the geotransform, size, datum, coordinate kind
 * and unit into an Img_Header. readinHeader also picks a row-block strategy from the raster
 * dimensions. Each later read() moves the header's row offset on by one block, reads that strip
 * into a native-order buffer, and converts every sample that is not no-data to meters. Once the
 * header's moreData flag is false, read() returns an empty array. A private routine parses a .prj
 * WKT file beside a ".shp" path with the datum, unit and zone converters; dispose releases the
 * dataset.
 */
package gov.priretec.vdatum.filetransform.erdas_image;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.erdas_image.utils.GeoCoorConvertUtil;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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

public class Img_Reader implements DataReader {

	private final String source;
	/**
	 * GDAL dataset opened in readinHeader and kept open until dispose; the band and header refer
	 * to it.
	 */
	private Dataset		poDataset = null;
	/**
	 * Band 1 of the dataset, the only band that read() samples.
	 */
	private Band		poBand = null;
	private Img_Header	imgHeader;

	/**
	 * One slot per raster band, but read() stores each strip only in slot 0 and decodes samples
	 * from there.
	 */
	private ByteBuffer[]	bands = null;
	private int[]			banks = null;
	private int[]			offsets = null;
	private int				bandIndex;	
	/**
	 * File length in bytes, reported by getSize.
	 */
	private long			len;
	/**
	 * Byte count of the most recent strip (width × rows × sample size), replaced on each read
	 * rather than summed.
	 */
	private long			processedBytes;
	private double			nodata = -9999.0;
	
	/**
	 * True after construction so the first read() uses the header's current offset without
	 * advancing it.
	 */
	private boolean			firstRead;
	
	/**
	 * One-element arrays that GDAL fills with the band statistics in readinHeader.
	 */
	private Double[] 		max = new Double[1];
	private Double[] 		min = new Double[1];
	/**
	 * Counts the read() calls made while moreData was still true.
	 */
	private int				readIteration = 0;
	
	static {
		// Runs once when the class loads; AllRegister makes every GDAL driver available, so the
		// later gdal.Open can recognise the IMG format.
		System.setProperty("java.library.path", "C:\\Program Files\\GDAL;C:\\Program Files\\GDAL\\bin;"
				+ "C:\\Program Files\\GDAL\\bin\\gdal\\apps;" + "C:\\Program Files\\GDAL\\bin\\gdal\\plugins;");
		gdal.AllRegister();
	}
	
	public Img_Reader (String source) throws IOException
	{		
		
		// The normalised path is what the existence check and GDAL open both use, and what
		// getSource returns.
		this.source = Registry.makeOSIString(source);
		File file = new File (this.source);

		// Missing, directory or unreadable paths fail here with an IOException, before GDAL is
		// involved.
		if ( !file.exists() || file.isDirectory() || !file.canRead()) {
			throw new IOException ("[ERDAS_IMG] File not found or unable to read [" + this.source + "]");
			}

		len = file.length();
		imgHeader = new Img_Header();
		// readinHeader sets poBand and the block layout that read() depends on, so it must finish
		// before the first read.
		readinHeader(file);
		firstRead = true;
	
	}
	
	/*
	 * readinHeader will read in the ERDAS IMG geoReference headers
	 */
	private void readinHeader(File file) throws IOException {
		
		// A null dataset is thrown as an IOException inside the try, and the catch then wraps it
		// again, so callers always get an IOException carrying the cause.
		try {
	        poDataset = gdal.Open(file.getAbsolutePath(), gdalconst.GA_ReadOnly);
	        if (poDataset == null) {
	            System.out.println("The image could not be read.");
	            throw new IOException ("[ERDAS_IMG] Unable to read in header: ");
	        }	        	        
	    } catch (Exception e) {
	        System.err.println("Exception caught.");
	        System.err.println(e.getMessage());
	        e.printStackTrace();
	        throw new IOException ("[ERDAS_IMG] Unable to read in header: " , e);
	    }
		
		// GDAL geotransform layout: [0] is the top-left x, [1] the pixel width, [3] the top-left y
		// and [5] the pixel height, which is negative for north-up images.
		double[] transformer = new double[6];
		poDataset.GetGeoTransform(transformer);
		imgHeader.setOrigPointX(transformer[0]);
		imgHeader.setOrigPointY(transformer[3]);
		imgHeader.setPixelRowSize(transformer[5]);
		imgHeader.setPixelColumnSize(transformer[1]);

		System.out.println("Origin = (" + imgHeader.getOrigPointX() + ", " + imgHeader.getOrigPointY() + ")");
		
		imgHeader.setDriver(poDataset.GetDriver().GetDescription());
		imgHeader.setRasterXsize(poDataset.getRasterXSize());
		imgHeader.setRasterYsize(poDataset.getRasterYSize());
		imgHeader.setBandCount(poDataset.getRasterCount());
		imgHeader.setProjectionRef(poDataset.GetProjectionRef());
		imgHeader.setPoDataset(poDataset);
		
		// The projection WKT is parsed here to get the datum, the PROJCS and GEOGCS names, the UTM
		// zone and the geographic flag.
		SpatialReference spatialRef = new SpatialReference(imgHeader.getProjectionRef());
		String unit_name = spatialRef.GetLinearUnitsName();
		spatialRef.GetLinearUnits();
		String projcs = spatialRef.GetAttrValue("PROJCS");
		String geocs = spatialRef.GetAttrValue("GEOGCS");
		imgHeader.setProjCS(projcs);
		imgHeader.setGeogcs(geocs);		
		spatialRef.ExportToMICoordSys(new String[10]);
		int utmzone = spatialRef.GetUTMZone();
		int geog = spatialRef.IsGeographic();
		String datum = spatialRef.GetAttrValue("DATUM");
		// A datum known to GeoCoorConvertUtil is stored under its VDatum name, an unknown one as
		// the trimmed raw name, and a WKT without DATUM defaults to NAD83.
		if (datum != null) {		
			if (GeoCoorConvertUtil.getVDatumDatum(datum.trim()) != null) {
				imgHeader.setDatum(GeoCoorConvertUtil.getVDatumDatum(datum.trim()).getName());
				}
			else {
				imgHeader.setDatum(datum.trim());
				}
		    }
		else {			
			imgHeader.setDatum(SupportedGeodeticDatum.NAD83.toString());
			}
		// Geographic rasters get "geographic"; projected ones get "utm" and a zone only when GDAL
		// reports a nonzero UTM zone, and otherwise coordination is left unset.
		if (geog != 0) {
			imgHeader.setCoordination("geographic");
			imgHeader.setUnitName("degree");
		}
		else {
			if (utmzone != 0) {				
				imgHeader.setZone(Integer.toString(utmzone));
				imgHeader.setCoordination("utm");
				imgHeader.setUnitName("meter");
			}
		}	
		
		// This runs after the branch above, so its mapping of the WKT linear unit, or "meter" when
		// the name is unrecognised, replaces any unit set there, including "degree".
		String unitname = GeoCoorConvertUtil.getVDatumUnit(unit_name);
		if (unitname != null) {
			imgHeader.setUnitName(unitname);
		}
		else {
			imgHeader.setUnitName("meter");
		}		
		
		Vector gcp_list = new Vector();
		poDataset.GetGCPs(gcp_list);
	    for (Enumeration e = gcp_list.elements(); e.hasMoreElements();) {
	    	GCP gcp = (GCP)e.nextElement();
	    }
		bands = new ByteBuffer[imgHeader.getBandCount()];
		banks = new int[imgHeader.getBandCount()];
		offsets = new int[imgHeader.getBandCount()];
		bandIndex = 0;
		//get Band
		poBand = poDataset.GetRasterBand(bandIndex + 1);
		imgHeader.setPoBand(poBand);
		imgHeader.setBandDataType(poBand.getDataType());
		poBand.GetMinimum(min);
		poBand.GetMaximum(max);
		int xSize = imgHeader.getRasterXsize();
		int ySize = imgHeader.getRasterYsize();
		int yBlockSize;

		
		// The long cast keeps xSize*ySize from overflowing int. Rasters of up to 1024×1024 pixels
		// are read whole (strategy 0). Larger ones get a block height chosen from the width: over
		// 32K columns 1 row, over 4K columns 8, over 1K columns 32, otherwise 256. Example:
		// 2000×1000 gives strategy 4, 32-row blocks, yBlocks 31 and remainder 8.
		if ((long) xSize * ySize <= 1024 * 1024) {
			imgHeader.setDivideStrategy(0);
	    	yBlockSize = ySize;
	    	imgHeader.setYBlockSize(yBlockSize);
	    	imgHeader.setYBlocks(1);
	     }
	     else {	    	 
	    	 if (xSize > 32 * 1024) {
	    		 imgHeader.setDivideStrategy(2);
	    		 imgHeader.setYBlockSize(1);
	    		 imgHeader.setYBlocks(ySize);
	    		 // One-row blocks always divide the height exactly, so the remainder is zero.
	    		 imgHeader.setyBlockRemain(0);
	    	 } else {
	    		 
	    		 if (xSize > 4 * 1024) {
	    			 imgHeader.setDivideStrategy(3);
	    			 imgHeader.setYBlockSize(8);
	    			 imgHeader.setYBlocks(ySize/imgHeader.getYBlockSize());	
	    		     imgHeader.setyBlockRemain(ySize%imgHeader.getYBlockSize());
	    		 }
	    		 else {
	    			 if (xSize > 1024) {
	    				 imgHeader.setDivideStrategy(4);
	    				 imgHeader.setYBlockSize(32);
	    				 imgHeader.setYBlocks(ySize/imgHeader.getYBlockSize());
	    				 imgHeader.setyBlockRemain(ySize%imgHeader.getYBlockSize());
	    			 }
	    			 else {
	    				 imgHeader.setDivideStrategy(5);
	    				 imgHeader.setYBlockSize(256);
	    				 imgHeader.setYBlocks(ySize/imgHeader.getYBlockSize());
	    			     imgHeader.setyBlockRemain(ySize%imgHeader.getYBlockSize());
	    			 }	    			 
	    		 }	    		 
	    	 }
	     }
	    // Lets the first read() proceed; the stepping rules in read() clear it.
	    imgHeader.setMoreData(true);
	}
	
	@Override
	public PointRecord[] read() throws IOException {
		PointRecord[] ret = new PointRecord[0];
		
		int dataType = poBand.getDataType();
		int yBlockSize = 0, xSize;
		
		// With moreData false the method returns the empty array without calling GDAL.
		if (imgHeader.isMoreData()) {
			readIteration ++;
			if (firstRead) firstRead = false;
			else {
				// Strategy 0 read the whole raster on the first call, so the second call only ends
				// the sequence.
				if (imgHeader.getDivideStrategy() == 0) {
					imgHeader.setMoreData(false);
					return ret;
				} else {
					if (imgHeader.getDivideStrategy() == 1) {
						imgHeader.setMoreData(false);
						throw new IOException("[ERDAS_IMG] this read strategy is not supported yet. ");
					}
					else {
														
			    		// yoff is the start of the strip just read. With three or more blocks
			    		// still ahead it simply steps one block. When exactly two blocks remain,
			    		// the final read covers both by doubling the block size. When two blocks
			    		// plus the remainder remain, the final read adds the remainder rows.
			    		// Example: height 1000 with 32-row blocks and remainder 8: at yoff 928,
			    		// 928+96 ≠ 1000 but 928+64+8 = 1000, so the last read takes rows 960 to
			    		// 999 (40 rows).
			    		if(imgHeader.getYoff() + 3*imgHeader.getYBlockSize() < imgHeader.getRasterYsize()) {
			    			//when yoff or dataset ysize is reaching the boundary, need to handle some specific situations.
			    			imgHeader.setYoff(imgHeader.getYoff()+imgHeader.getYBlockSize());
			    		}
			    		else {
			    			// Example: height 1280 with 256-row blocks: at yoff 512, 512+768 =
			    			// 1280, so the final read takes rows 768 to 1279 in one 512-row strip.
			    			if (imgHeader.getYoff() + 3*imgHeader.getYBlockSize() == imgHeader.getRasterYsize()) {
			    				imgHeader.setYoff(imgHeader.getYoff() + imgHeader.getYBlockSize());
			    				imgHeader.setYBlockSize(2*imgHeader.getYBlockSize());
			    				imgHeader.setMoreData(false);
			    			}
			    			else {
			    				if (imgHeader.getYoff() + 2*imgHeader.getYBlockSize() + imgHeader.getyBlockRemain()
			    						== imgHeader.getRasterYsize()) {
			    					imgHeader.setYoff(imgHeader.getYoff() + imgHeader.getYBlockSize());
			    					imgHeader.setYBlockSize(imgHeader.getYBlockSize() + imgHeader.getyBlockRemain());
			    					imgHeader.setMoreData(false);
			    				}
			    				else {
			    					// Any other alignment ends reading and fails.
			    					imgHeader.setMoreData(false);
			    					throw new IOException("[ERDAS_IMG] Read calculation is not right. ");
			    				}
			    			}
			    		}
					}
			    }	
			}
			/*
			 * TYPE definition
			 *   BYTE = 1,     Eight bit unsigned integer
			 *   SHORT = 3,    Sixteen bit signed integer
			 *   INTEGER = 5,  Thirty two bit signed integer
			 *   FLOAT = 6,    Thirty two bit floating point
			 *   DOUBLE = 7    Sixty four bit floating point
			 */
			int capacity = imgHeader.getRasterXsize() * imgHeader.getYBlockSize();
			// GetDataTypeSize returns bits, so dividing by 8 gives bytes; a 256-row Float32 strip
			// 1000 columns wide needs 1,024,000 bytes. Native byte order matches the layout GDAL
			// writes into a direct buffer.
			ByteBuffer samples = ByteBuffer.allocateDirect(capacity * gdal.GetDataTypeSize(dataType) / 8);
			samples.order(ByteOrder.nativeOrder());
			// One record per pixel of the strip, filled in row-major order.
			ret = new PointRecord[capacity];

			int bytesread;
			try {
				// The window and the buffer size are both the full width by yBlockSize rows, so
				// GDAL copies the pixels without resampling.
				bytesread = poBand.ReadRaster_Direct(imgHeader.getXoff(), imgHeader.getYoff(), poBand.getXSize(), 
						imgHeader.getYBlockSize(), imgHeader.getRasterXsize(), imgHeader.getYBlockSize(), dataType, samples);
			} catch (Exception e) {
		        System.err.println("Error msg: " + e.getMessage());	        
		        e.printStackTrace();
		        throw new IOException ("[ERDAS_IMG] Could not read raster data: " + e);
			}

			// The call returns a CPLErr code; anything other than CE_None means the strip was not
			// read.
			if (bytesread != gdalconstConstants.CE_None) {
				throw new IOException("[ERDAS_IMG] Could not read raster data - w return value: " + bytesread);
			}

			bands[0] = samples;
			int index = 0, index1 = 0;
			double x, y;
			xSize = poBand.getXSize();
			yBlockSize = imgHeader.getYBlockSize();
			// Bytes per sample; index1 * unit is the byte offset of a pixel, and the absolute get
			// calls leave the buffer position unchanged.
			int unit = gdal.GetDataTypeSize(dataType) / 8;
			for ( int y_start=0; y_start < imgHeader.getYBlockSize(); y_start++ )
			{				 
				 // Row coordinate is origin plus pixel height times (yoff + row), so strips share
				 // one continuous grid; x depends only on the column. Both are pixel corners taken
				 // from the geotransform.
				 y = (imgHeader.getOrigPointY() + imgHeader.getPixelRowSize()*y_start 
						 + imgHeader.getYoff()*imgHeader.getPixelRowSize());

				 for ( int x_start=0; x_start < xSize; x_start++ )
				 {
					 x  = (imgHeader.getOrigPointX() + imgHeader.getPixelColumnSize()*x_start) ;
					 double val = 0;
					 // The codes follow the GDAL type numbers listed above, so unsigned 16- and
					 // 32-bit bands (2 and 4) reach the default and fail.
					 switch (poBand.getDataType()) {
				        case 1:		        	
				        	// Masking with 0xFF turns the signed Java byte into its unsigned value
				        	// 0–255.
				        	val = bands[0].get( index1 * unit) & 0xFF;
					        break;
				        case 3:
				        	val = bands[0].getShort( index1 * unit);
					        break;
				        case 5:
				        	val = bands[0].getInt( index1 * unit);
					        break;
				        case 6:
				        	val = bands[0].getFloat( index1 * unit);
					        break;
				        case 7:
				        	val = bands[0].getDouble( index1 * unit);
					        break;
					    default:
					    	throw new IOException ("[ERDAS_IMG] Reader - data type is not valid. " 
					    			+ "Vdatum ERDAS_IMG process does not support other data types.");
					 }
					 // Extreme magnitudes are replaced with the nodata value first, so the
					 // Registry test sees either a real sample or that replacement.
					 if (val < -999999999 || val > 999999999 )
						 val = nodata;						 					 
					
					 // No-data values are passed to Registry.evalNODATA and are never
					 // unit-converted. Meter data passes unchanged; US survey feet and
					 // international feet are converted to meters, and any other unit aborts the
					 // read.
					 if (Registry.isNODATA(val))
					    	val = Registry.evalNODATA(val);
					    else
					    	if(!GeoCoorConvertUtil.isUnitMeter(imgHeader.getUnitName())) {						    	
					            if (GeoCoorConvertUtil.isUnitUSFeet(imgHeader.getUnitName())) {
					            	val = GeoCoorConvertUtil.USFeet2m(val);
					            }
					            else {
					            	if (GeoCoorConvertUtil.isUnitIntlFeet(imgHeader.getUnitName())) {
					            		val = GeoCoorConvertUtil.IntlFeet2m(val);
					            	}
					            	else throw new IOException ("[ERDAS_IMG] Reader - Unit is not valid. Vdatum "
					            			+ "ERDAS_IMG process does not support the unit: " + imgHeader.getUnitName());
					            }					            
					    	}					            				    	
					    ret[index] = new PointRecord_IMG( x,y,val);
					    
					    index1++;
					    index++;
				 }
			}

			// The product is computed in int and then widened to long.
			processedBytes = xSize * yBlockSize * unit;

		}	
		return ret;
	}
	
	public Img_Header getHeader() throws IOException {
		return imgHeader;
	}

	@Override
	public DataFormat getFormat() {
		return new IMG();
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
		// Each record carries three coordinates: x, y and the pixel value.
		return 3;
	}

	@Override
	public void dispose() {
		// Frees the native dataset; poBand and the header's dataset come from it, so read() must
		// not be called afterwards.
		if (poDataset != null) poDataset.delete();
	}


	public static final int k = 1024;
	
	@Override
	public String getGeoreferencingInfo() {
		String geoInfo = null;
		
		String strGeoRefInfo = "";

		// The datum key is fixed here rather than taken from the header. Example output:
		// "ihDatum:WGS84_G1674 ihCoor:utm ihUnit:meter ihZone:17". The zone key is added only when
		// a zone string is present.
		strGeoRefInfo = "ihDatum:WGS84_G1674 ";
		strGeoRefInfo += "ihCoor:"+imgHeader.getCoordination() + " ";
		strGeoRefInfo += "ihUnit:"+imgHeader.getUnitName() ;
		if (!(imgHeader.getZone() == null) && !(imgHeader.getZone().length() <= 0))
			strGeoRefInfo = strGeoRefInfo + " " + "ihZone:"+imgHeader.getZone() ;

		return strGeoRefInfo;
	}

	private String getGeoreferencingInfoImpl(String strFileName) {
		
		String geoInfo;
		
		String strShpPath = strFileName;
		// The path must contain ".shp"; otherwise pos is -1 and the substring call throws.
		int pos = strShpPath.trim().lastIndexOf(".shp");			// the location of ".shp" if one
		
		String baseFileName = strShpPath.substring(0, pos);
		
		File file = new File(baseFileName + ".prj");
		
		String strSRSstring = "";
    	
    	Scanner sc = null;
		try {
				sc = new Scanner(new BufferedInputStream(new FileInputStream(file)));
				// Only the first line of the .prj is read and it is lowercased, so all keyword
				// matching below uses lowercase WKT. A missing file leaves the string empty, which
				// leads to the final "" return.
				strSRSstring = sc.nextLine().toLowerCase();
		
		} catch (FileNotFoundException e) {
					System.err.println("SHP-Reader: source projection file " + baseFileName + ".prj can not be found: " + e.getMessage());
		}
		System.out.println("SHP-Reader: GEOREF: source projection string from " + baseFileName + ".prj is: " + strSRSstring);
		
		// try to find GeoReferencing information
		String iProjcsProjKey = "", iProjcsProjTypeZone = "", iProjcsSpcsZone = "", iProjcsDatum = "", iProjcsHorDatum = "", iProjcsBaseDatum = "", iProjcsUnit = "";
		String iGeogcsDatum = "", iGeogcsHorDatum = "", iGeogcsBaseDatum = "", iGeogcsUnit = "", iVertDatum = "", iVertUnit = "";
		String iVertHorDatum = "", iVertBaseDatum = "";
		String iDatumName = "";
		String strGeoRefInfo = "";
		
		if (!strSRSstring.equals("")) {
			// try to find PROJCS information
			
			int firstLoct = 0, firstLoct1 = 0, firstLoct2 = 0;
			
			String currentString;
			int lengthSRSstring = strSRSstring.length();

			// The first six characters select the branch, so the WKT must be at least six
			// characters long and start with projcs, geogcs or geoccs.
			currentString = strSRSstring.substring(0, 6);
			firstLoct = strSRSstring.indexOf("[");
			firstLoct1 = strSRSstring.indexOf(",");
			
			String iProjcsName;
			
			if (currentString.equalsIgnoreCase("projcs")) {
				// +2 skips `["` and -1 drops the closing quote, so
				// `projcs["nad_1983_utm_zone_17n",` yields nad_1983_utm_zone_17n.
				iProjcsName = strSRSstring.substring(firstLoct+2, firstLoct1-1);
			
				String sGeogcsHorDatum;
				
				// return the datum of PROJCS
				sGeogcsHorDatum = strSRSstring.substring(firstLoct1+1, lengthSRSstring);
				firstLoct = sGeogcsHorDatum.indexOf("datum");
				firstLoct2 = sGeogcsHorDatum.indexOf(",", firstLoct);
				// +7 skips `datum["`, so `datum["d_north_american_1983",` yields
				// d_north_american_1983.
				iProjcsHorDatum = sGeogcsHorDatum.substring(firstLoct+7, firstLoct2-1);
				System.out.println("SHP-Reader: -- The PROJCS datum name in input file is: " + iProjcsHorDatum);
				iProjcsHorDatum = horzDatumConvert(iProjcsHorDatum);
				if (iProjcsHorDatum == null) return null;
				
				String afterDatum;
				// return the UNIT of PROJCS, skipping the first 'UNIT' entry
				sGeogcsHorDatum = strSRSstring.substring(firstLoct2 + 1, lengthSRSstring);
				// The first "unit" after the datum belongs to the GEOGCS angular unit and is
				// skipped; the next `unit["` value (+6) is the projected linear unit, such as
				// "foot_us".
				afterDatum = sGeogcsHorDatum.substring(sGeogcsHorDatum.indexOf("unit") + 4);
				firstLoct1 = afterDatum.indexOf("unit");
				firstLoct2 = afterDatum.indexOf(",", firstLoct1);
				String UNITName = afterDatum.substring(firstLoct1 + 6, firstLoct2 - 1);
				iProjcsUnit = unitConvert(UNITName);
				if (iProjcsUnit == null)
				{
				
					JOptionPane.showMessageDialog(null, "Failed to get Projection UNIT information from " + strFileName + ". Please double check the projection file!");
					return null;
				}
				
				// return the TYPE of PROJCS
				String iProjcsType = null;
				String iProjcsZone = null;
				
			
				// A name ending "zone_17n" gives zone "17", "zone_17s" gives "-17". A stateplane
				// name takes the four characters after "fips_", for example "0901", and because it
				// is tested second it wins if both words appear.
				if (iProjcsName.indexOf("utm") != -1) {
					iProjcsType = "utm";
					if (iProjcsName.indexOf("zone_") != -1) {
						iProjcsZone = zoneUTMConvert(iProjcsName.substring(iProjcsName.indexOf("zone_") + 5, iProjcsName.length()));
					}
				}
			
				if (iProjcsName.indexOf("stateplane") != -1) {
				
					iProjcsType = "spc";
					if (iProjcsName.indexOf("fips_") != -1) {
						int fipsPos = iProjcsName.indexOf("fips_");
						
						iProjcsZone = iProjcsName.substring(fipsPos + 5, fipsPos + 9);
					}
				}
									
				if (iProjcsType == null)
				{
					JOptionPane.showMessageDialog(null, "Failed to get Projection TYPE information from " + strFileName + ". Please double check the projection file!");
					return null;
				}
				if (iProjcsZone == null)
				{
					JOptionPane.showMessageDialog(null, "Failed to get Projection ZONE information from " + strFileName + ". Please double check the projection file!");
					return null;
				}
				// Example result: "horz:nad83:utm:m:17".
				strGeoRefInfo = "horz:" + iProjcsHorDatum + ":" + iProjcsType + ":" + iProjcsUnit + ":" + iProjcsZone;										
				
									
			} else {
				if (currentString.equalsIgnoreCase("geogcs") || currentString.equalsIgnoreCase("geoccs")) {
					// read in the GEOGCS name
					iProjcsName = strSRSstring.substring(firstLoct+2, firstLoct1-1);
					
					String sGeogcsHorDatum;
					// return the datum of GEOGCS
					sGeogcsHorDatum = strSRSstring.substring(firstLoct1+1, lengthSRSstring);
					firstLoct = sGeogcsHorDatum.indexOf("datum");
					firstLoct2 = sGeogcsHorDatum.indexOf(",", firstLoct);
					iProjcsHorDatum = sGeogcsHorDatum.substring(firstLoct+7, firstLoct2-1);
					iProjcsHorDatum = horzDatumConvert(iProjcsHorDatum);
					if (iProjcsHorDatum == null)
						return null;

					String afterDatum;
					// return the UNIT of GEOGCS
					sGeogcsHorDatum = strSRSstring.substring(firstLoct2 + 1, lengthSRSstring);
					afterDatum = sGeogcsHorDatum;
					firstLoct1 = afterDatum.indexOf("unit");
					firstLoct2 = afterDatum.indexOf(",", firstLoct1);
					String UNITName = afterDatum.substring(firstLoct1 + 6, firstLoct2 - 1);
					iProjcsUnit = unitConvert(UNITName);
					if (iProjcsUnit == null) {
						JOptionPane.showMessageDialog(null, "Failed to get GEOGCS UNIT information from " + strFileName
								+ ". Please double check the projection file!");
						return null;
					}

					// Geographic systems read the first unit after the datum and always use zone
					// 0, such as "horz:nad83:geo:deg:0".
					strGeoRefInfo = "horz:" + iProjcsHorDatum + ":geo:" + iProjcsUnit + ":0";
					
				} else {
					JOptionPane.showMessageDialog(null, "Failed to get Projection information (NOT PROJCS, GEOGCS, GEOCCS) from " + strFileName + ". Please double check the projection file!");
					return null;
				}
			}
		
			// extract the VERTCS information
			String iVertcsName;
			String iHeightUnit;
			
			iHeightUnit = null;
			
			// VERTCS is optional. When present, the vdatum name is taken between `["` and `"],`,
			// and its unit is appended as " vert:navd88:m:height".
			firstLoct1 = strSRSstring.indexOf("vertcs");
			String addHeight;
			//	extract the Vertical Datum information first
			if (firstLoct1 != -1) {
				currentString = strSRSstring.substring(firstLoct1);
				
				firstLoct1 = currentString.indexOf("vdatum");
				currentString = currentString.substring(firstLoct1);
				firstLoct1 = currentString.indexOf("[");
				firstLoct2 = currentString.indexOf("],");
				iDatumName = currentString
						.substring(firstLoct1 + 2, firstLoct2 - 1);
				iVertcsName = vertDatumConvert(iDatumName);
				if (iVertcsName == null) {
					JOptionPane.showMessageDialog(null, "The Vertical Datum " + iDatumName + " is not supported right now! Please try it later!");
					return null;
				}

				// Now, extract the height unit information
				firstLoct1 = currentString.indexOf("unit");
				iHeightUnit = currentString.substring(
						firstLoct1 + 6,
						currentString.indexOf(",", firstLoct1) - 1);
				iHeightUnit = unitConvert(iHeightUnit);
				if (iHeightUnit == null) {
					JOptionPane.showMessageDialog(null, "The Vertical Datum " + iDatumName + " is not supported right now! Please try it later!");
					return null;
				}
				
				// Add vertical definition to input information
				addHeight = "height";
				strGeoRefInfo = strGeoRefInfo + " vert:" + iVertcsName
						+ ":" + iHeightUnit + ":" + addHeight;
			} // the end of if (first_loct != -1) - endif

			System.out.println("SHP-Reader: GEOREF: the INPUT strGeoRefInfo is: " + strGeoRefInfo);
				
			geoInfo = strGeoRefInfo;
			return geoInfo;
		}
		
		System.err.println("SHP-Reader: failed to obtain projection information from input shapefile!");
		return "";
	}
	
	/**
	 * Maps lowercase ESRI datum names to model names; several NAD83 realizations collapse to
	 * "nad83". Unmatched names show a dialog and return null, which makes the caller stop and
	 * return null.
	 */
	private String horzDatumConvert(String iDatum) {
		String iHorDatum = null;
		// convert datum to estimate model names
		// for NAD83:
		switch (iDatum) {
			case "d_north_american_1927":
				iHorDatum = "nad27";
			break;
		
			case "d_north_american_1983":
				iHorDatum = "nad83";
				break;
		
			case "d_american_samoa_1962":
				iHorDatum = "as62";
				break;
		
			case "d_nad_1983_2011":
				iHorDatum = "nad83";
				break;
		
			case "d_nad_1983_nsrs2007":
				iHorDatum = "nad83";
				break;
		
			case "d_nad_1983_cors96":
				iHorDatum = "nad83";
				break;
		
			case "d_north_american_1983_harn":
				iHorDatum = "nad83";
				break;
		
				//for "nad83_pacp00"
			case "d_nad_1983_pa11":
				iHorDatum = "nad83_pacp00";
				break;
		
			case "d_nad_1983_pacp00":
				iHorDatum = "nad83_pacp00";
				break;
		
				//for "nad83_marp00"
			case "d_nad_1983_ma11":
				iHorDatum = "nad83_marp00";
				break;
		
			case "d_nad_1983_marp00":
				iHorDatum = "nad83_marp00";
				break;
		
				//for WGS84
			case "wgs_1984":
				iHorDatum = "wgs84_g1674";
			break;
			
			case "d_wgs_1984":
				iHorDatum = "wgs84_g1674";
			break;
		
				//for ITRF 1988-2008
			case "d_itrf_2008":
				iHorDatum = "itrf2008";
				break;

			case "d_itrf_2005":
				iHorDatum = "itrf2005";
				break;

			case "d_itrf_2000":
				iHorDatum = "itrf2000";
				break;

			case "d_itrf_1996":
				iHorDatum = "itrf96";
				break;

			case "d_itrf_1994":
				iHorDatum = "itrf94";
				break;

			case "d_itrf_1993":
				iHorDatum = "itrf93";
				break;

			case "d_itrf_1992":
				iHorDatum = "itrf92";
				break;

			case "d_itrf_1991":
				iHorDatum = "itrf91";
				break;

			case "d_itrf_1990":
				iHorDatum = "itrf90";
				break;

			case "d_itrf_1989":
				iHorDatum = "itrf89";
				break;

			case "d_itrf_1988":
				iHorDatum = "itrf88";
				break;
		} // the end of case datum_convert - endcase
		if (iHorDatum == null) {
			JOptionPane.showMessageDialog(null, "The Projection " + iDatum + " is not supported right now! Please try it later!");
			return null;
		}
		
		return iHorDatum;
	}

	
	/**
	 * The last character gives the hemisphere: "n" keeps the zone digits and "s" makes them
	 * negative. Any other suffix returns null, which the caller reports as a missing zone; an
	 * empty input makes substring throw.
	 */
	private String zoneUTMConvert(String iZoneAscii) {
		String zoneUTM = null;
		String currentStringUTM;
		currentStringUTM = iZoneAscii;
		System.out.println("ESRI_SHP_Reader: the passed UTM zone is: " + currentStringUTM);
		
		int lengthCurrentStringUTM = currentStringUTM.length();
		switch(currentStringUTM.substring(lengthCurrentStringUTM - 1)) {
		
			case "n":
				zoneUTM = currentStringUTM.substring(0, lengthCurrentStringUTM - 1);
			    break;
			case "s":
				zoneUTM = "-" + currentStringUTM.substring(0, lengthCurrentStringUTM - 1);
				break;
		} // the end of switch (strcmp)
		return zoneUTM;
				
	}
	
	/**
	 * Lowercases the input and maps four ESRI unit names to short keys; every other name returns
	 * null.
	 */
	private String unitConvert(String UNITName) {
		String iUnitName = null;
		String currentString;
		// convert unit name to different string in order to match with unit definition in VDATUM
		currentString = UNITName.toLowerCase();
		System.out.println("ESRI_SHP_Reader: the passed unit is: " + currentString);
		
		switch(currentString) {
					case "degree":
						iUnitName = "deg";
					    break;
					case "meter":
						iUnitName = "m";
						break;
					case "foot":
						iUnitName = "ft";
						break;
					case "foot_us":
						iUnitName = "US_ft";
						break;
		} // the end of switch (strcmp)
		return iUnitName;
				
	}
	
	/**
	 * Unmatched names return an empty string rather than null.
	 */
	private String vertDatumConvert(String iDatum) {
		String iVertDatum = "";
		switch (iDatum) {
				case "north_american_vertical_datum_1988":
					iVertDatum = "navd88";
					break;

				case "national_geodetic_vertical_datum_1929":
					iVertDatum = "ngvd29";
					break;

				case "international_great_lakes_datum_1985":
					iVertDatum = "igld85";
					break;

				case "lower_water_international_great_lakes_datum_1985":
					iVertDatum = "lw_igld85";
					break;

				case "mllw (depth)":
					iVertDatum = "mllw";
					break;

				case "mlw (depth)":
					iVertDatum = "mlw";
					break;

				case "mhhw (height)":
					iVertDatum = "mhhw";
					break;

				case "mhw (height)":
					iVertDatum = "mhw";
					break;

				case "d_north_american_1983":
					iVertDatum = "nad83";
					break;

				case "wgs 1984: d_wgs_1984":
					iVertDatum = "wgs84";
					break;
	
		} // the end of case datum_convert - endcase
		return iVertDatum;
	}
	
	/*
	 * public boolean hasGeoreferencingInfo()
	 * 
	 * return true, if reader covers georeferencing, e.g. geoid or DEMs.
	 * The georeferencing information is query by calling getGeoreferencingInfo()
	 */
	@Override
	public boolean hasGeoreferencingInfo() { 
		// Returns true unconditionally, so callers rely on getGeoreferencingInfo for the reference
		// keys.
		return true; 
		}
	
	@Override
	public double getInputDimPrecision(int dim) {
		// The same 0.0 is returned for every dimension index.
		return 0.0;
	}
	
}
