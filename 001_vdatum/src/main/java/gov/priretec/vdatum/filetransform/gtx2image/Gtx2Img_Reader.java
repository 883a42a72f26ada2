package gov.priretec.vdatum.filetransform.gtx2image;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.gtx2image.utils.GeoCoorConvertUtil;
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

public class Gtx2Img_Reader implements DataReader {

    /**
     * INSTANCE FIELDS
     */
    private final String source;
    
    private  Dataset poDataset = null;
    private  Band poBand = null;
    private  Gtx2Img_Header imgHeader;
    private  ByteBuffer[] bands = null;    
    private  int[] banks = null;
    private  int[] offsets = null;
    private  int bandIndex;          
    private  long len;
    /**
     * Bytes of the most recent batch only, not a running total.
     */
    private  long processedBytes;
    /**
     * Replacement for samples outside ±999,999,999 in read().
     */
    private  double nodata=-88.8888;    // default nodata value
    /**
     * True until the first read(). Later calls advance or end according to the strategy.
     */
    private  boolean firstRead;
	private  Double[] max = new Double[1];
	private  Double[] min = new Double[1];
	private int readIteration=0;
	public static final int k = 1024;

    // set the GDAL library path and register all GDAL drivers
    static {
        System.setProperty("java.library.path",
                "C:\\Program Files\\GDAL;C:\\Program Files\\GDAL\\bin;C:\\Program Files\\GDAL\\bin\\gdal\\apps;C:\\Program Files\\GDAL\\bin\\gdal\\plugins;");
        // Drivers must be registered before any gdal.Open. This block runs once per class load.
        gdal.AllRegister();
    }

	/**
     * Construct a GTX image reader from a source file path
     */
    public Gtx2Img_Reader(String src) throws IOException {
        source = Registry.makeOSIString(src);

        File file = new File(source);
        // Directories and unreadable files are rejected before GDAL sees the path, so the
        // constructor fails with an IOException.
        if (file.exists() == false || file.isDirectory() == true || file.canRead() == false) {

            throw new IOException("[GTX2IMG] File not found or unable to read [" + source + "]");
        }
        // The file size in bytes is kept for getSize().
        len = file.length();
        imgHeader = new Gtx2Img_Header();
        // The header must be read before read(), because readinHeader sets the strategy, block
        // size and moreData flag.
        readinHeader(file);
        firstRead=true;
   }
    
    /**
     * Read in the header of filename 
     */
    private  void readinHeader(File file) throws IOException{	
	   	 
	       // The IOException thrown for a null dataset is caught by this same catch and rewrapped,
	       // so callers see the "[ERDAS_IMG]" message with a cause.
	       try {
	    	   poDataset = gdal.Open(file.getAbsolutePath(), gdalconst.GA_ReadOnly);
	    	   if (poDataset==null){
	    		   System.out.println("The image could not be read.");
	    		   throw new IOException("[ERDAS_IMG] Unable to read in header: ");	    		   
	    	   }
	    	   
	       } catch (Exception e) {
	           System.err.println("Exception caught.");
	           System.err.println(e.getMessage());
	           e.printStackTrace();
	           throw new IOException("[ERDAS_IMG] Unable to read in header: " , e);	    	   
	       }
	       
		   //READ IN HEADER INFORMATION FROM IMAGE
	       double geotrans[] = new double[6];
	       // GDAL geotransform layout: [0] origin x, [1] pixel width, [3] origin y, [5] pixel
	       // height. Slots [2] and [4] keep the file's rotation terms.
	       poDataset.GetGeoTransform(geotrans);
	       
	       //SET THE IMAGE ORIGIN FROM THE GTX GRID
	       geotrans[0] = GTX2IMG.Gtx_lllon;
	       geotrans[3] = GTX2IMG.Gtx_lllat;

           geotrans[5] = GTX2IMG.Gtx_dlat; // latitude spacing
           geotrans[1] = GTX2IMG.Gtx_dlon; // longitude spacing
	       poDataset.SetGeoTransform(geotrans);	       
	       	       
	       imgHeader.setOrigPointX(geotrans[0]);
	       imgHeader.setOrigPointY(geotrans[3]);
	       imgHeader.setPixelRowSize(geotrans[5]);  
	       imgHeader.setPixelColumnSize(geotrans[1]);

           imgHeader.setRasterXsize(GTX2IMG.Gtx_cols);
           imgHeader.setRasterYsize(GTX2IMG.Gtx_rows);
           // The printed Y is the far edge of the grid, not the stored origin. Example: lllat 30,
           // 100 rows, dlat 0.25 gives 55.
           System.out.println("GTX2IMG: Origin = ("+imgHeader.getOrigPointX()+", "+(GTX2IMG.Gtx_lllat+GTX2IMG.Gtx_rows*GTX2IMG.Gtx_dlat)+ ")");

           imgHeader.setDriver(poDataset.GetDriver().GetDescription());           
	       
	       imgHeader.setBandCount(poDataset.getRasterCount());

           // the GTX grid is always described with a fixed NAD83 geographic WKT
           imgHeader.setProjectionRef("GEOGCS[\"GCS_North_American_1983\",DATUM[\"North_American_Datum_1983\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]");
	       
	       imgHeader.setPoDataset(poDataset);	       	       
		   // The SRS is built from the fixed WKT above, so every datum, unit and zone derived
		   // below describes that WKT, not the opened file.
		   SpatialReference srs = new SpatialReference(imgHeader.getProjectionRef());		   
	       
		   String projType=null;
		   String datumType=null;
		   String primeMType = null;
    	   String unitType=null;
		   
		   unitType=srs.GetLinearUnitsName();
		   srs.GetLinearUnits();
		   // The fixed WKT has no PROJCS node, so projType is null here.
		   projType = srs.GetAttrValue("PROJCS");
		   primeMType=srs.GetAttrValue("GEOGCS");
	       // first update the image header
		   imgHeader.setProjCS(projType);
		   imgHeader.setGeogcs(primeMType);

		   String[] proj4 = new String[10];
	       srs.ExportToMICoordSys(proj4);
	       int utmZoneNumber =  srs.GetUTMZone(); //0 if this is not a UTM coord sys; the sign shows north or south
	       int is_geo = srs.IsGeographic(); //is_geo!=0 if the system is lat/lon

	       // The WKT datum name is mapped to the VDatum name when GeoCoorConvertUtil knows it, and
	       // otherwise kept trimmed as is. NAD83 is used only when the WKT has no DATUM.
	       datumType = srs.GetAttrValue("DATUM");
	       if(datumType!=null){
	    	   if(GeoCoorConvertUtil.getVDatumDatum(datumType.trim())!=null)
	    		   imgHeader.setDatum(GeoCoorConvertUtil.getVDatumDatum(datumType.trim()).getName());
	    	   else
	    		   imgHeader.setDatum(datumType.trim());
	       }else{
	    	   imgHeader.setDatum(SupportedGeodeticDatum.NAD83.toString());
	       }

	       // The geographic test comes first, so a geographic system never gets a zone.
	       if(is_geo!=0){
	    	   imgHeader.setCoordination("geographic");
	    	   imgHeader.setUnitName("degree");
	       }else if(utmZoneNumber!=0){
	    	   imgHeader.setZone(Integer.toString(utmZoneNumber));
	    	   imgHeader.setCoordination("utm");
	    	   imgHeader.setUnitName("meter");
	       }

	       // Whatever unit was set above is replaced here. read() scales heights by this unit name
	       // and throws for anything other than meter, US feet or international feet.
	       String vDatum=GeoCoorConvertUtil.getVDatumUnit(unitType);
	       if(vDatum!=null)
	    	   imgHeader.setUnitName(vDatum);	
           else{
               // unit not recognized in VDatum, use meter as default unit
               imgHeader.setUnitName("meter");
    	   }

	       Vector gcps=new Vector();
	       poDataset.GetGCPs(gcps);
	       Enumeration mcps=gcps.elements();
		   while (mcps.hasMoreElements()){
			  GCP gcp=(GCP)mcps.nextElement();
		   }
		   
	        /** 
	         *   make a band for bfs which numbers from 0 on
	         */
	        bands = new ByteBuffer[imgHeader.getBandCount()];
	        banks = new int[imgHeader.getBandCount()];
	        offsets = new int[imgHeader.getBandCount()];
	        bandIndex=0;
	        // GDAL band numbers start at 1, so index 0 maps to band 1. Only this band is read.
	        poBand = poDataset.GetRasterBand(bandIndex+1);

	        imgHeader.setPoBand(poBand);	 
			imgHeader.setBandDataType(poBand.getDataType());

	        // The binding returns min and max through one-element arrays.
	        poBand.GetMinimum(min);
	        poBand.GetMaximum(max);

       int rasterXsize = imgHeader.getRasterXsize();
       int rasterYsize = imgHeader.getRasterYsize();

       /**
        * FIRST READ IN
        */
        
        imgHeader.setDivideStrategy(0);
        // With strategy 0 the block is the whole grid, so the first read() returns every pixel and
        // the second one returns an empty array.
        imgHeader.setYBlockSize(rasterYsize); //all read in
        imgHeader.setYBlocks(1);
        imgHeader.setMoreData(true);     //there is always data to read when the file object is created

   }
        

    
    /**
     * Read a batch of records
     * @return a single/batch  record, not null
     * @throws IOException
     */
    public  PointRecord[] read() throws IOException {
        // Returned as is once moreData is false: an empty array, never null.
        PointRecord[] points = new PointRecord[0];

        //IMAGE DATA TYPE
        int type = poBand.getDataType();

        int yoff = 0;
        int xoff = 0;
        // If the imgHeader has more data to read...
        if (imgHeader.isMoreData()) {
            readIteration++;

            // the first time we need to read...
            if (firstRead) {
                //make the first pass through the y block
                firstRead = false;
            }// else if this is not the first pass..
            else {
                // Strategy = 0;
                if (imgHeader.getDivideStrategy() == 0) {
                    // Strategy 0 has only one batch. A second call clears moreData and returns
                    // the empty array.
                    imgHeader.setMoreData(false);
                    return points;
                }

                // Strategy = 1;
                else if (imgHeader.getDivideStrategy() == 1) {
                    imgHeader.setMoreData(false);
                    throw new IOException("[GTX2IMG] this read strategy is not supported yet. ");
                }

                // Strategy = 2;
                else {

                    // more than two blocks left: move to the next block
                    if (imgHeader.getYoff() + 3 * imgHeader.getYBlockSize() < imgHeader.getRasterYsize()) {
                        // Strategy 2 walks down the grid one block at a time. Example: 1000 rows,
                        // block 300, remain 100: the first call reads rows 0 to 299, the second
                        // moves yoff to 300 because 0 + 900 < 1000, and the third falls through to
                        // the remainder case.
                        imgHeader.setYoff(imgHeader.getYoff() + imgHeader.getYBlockSize());
                    }

                    // exactly two blocks left: read them together as the last block
                    else if (imgHeader.getYoff() + 3 * imgHeader.getYBlockSize() == imgHeader.getRasterYsize()) {
                        // Exactly two blocks remain, so they are merged into one final read.
                        // Example: 900 rows, block 300, yoff 0: 0 + 900 == 900, so yoff becomes
                        // 300 and the block grows to 600 rows.
                        imgHeader.setYoff(imgHeader.getYoff() + imgHeader.getYBlockSize());
                        imgHeader.setYBlockSize(2 * imgHeader.getYBlockSize());
                        imgHeader.setMoreData(false);
                    }

                    // one block plus the yBlockRemain left: read them as the last block
                    else if (imgHeader.getYoff() + 2 * imgHeader.getYBlockSize() + imgHeader.getyBlockRemain()
                            == imgHeader.getRasterYsize()) {
                        // One block plus the remainder is left. Continuing the 1000-row example at
                        // yoff 300: 300 + 600 + 100 == 1000, so yoff becomes 600 and the block
                        // grows to 400 rows, ending the data.
                        imgHeader.setYoff(imgHeader.getYoff() + imgHeader.getYBlockSize());
                        imgHeader.setYBlockSize(imgHeader.getYBlockSize() + imgHeader.getyBlockRemain());
                        imgHeader.setMoreData(false);
                    }

                    // otherwise some problem occurs...
                    else {
                        imgHeader.setMoreData(false);
                        throw new IOException("[GTX2IMG] Read calculation is not right. ");
                    }

                }

            }

            //create the buffer
            int pixLinesBuffered = imgHeader.getYBlockSize();

            // Buffer size in bytes is lines times columns times bits per sample over 8. Example:
            // 300 lines × 1000 columns × 32 bits / 8 = 1,200,000 bytes. The product is computed in
            // int, so it must stay below 2^31.
            int capacity = pixLinesBuffered * imgHeader.getRasterXsize()
                    * gdal.GetDataTypeSize(type) / 8;

            // ReadRaster_Direct needs a direct buffer. GDAL fills it in machine byte order, hence
            // nativeOrder.
            ByteBuffer dataBuffer = ByteBuffer.allocateDirect(capacity);
            dataBuffer.order(ByteOrder.nativeOrder());

            // read in a large chunk of data from disk to memory each time:
            points = new PointRecord[pixLinesBuffered * imgHeader.getRasterXsize()];

            // Read the Raster_Direct object
            int err = 0;
            try {
                // Window width is the band's X size and buffer width is rasterXsize. GDAL
                // resamples when the window and buffer sizes differ.
                err = poBand.ReadRaster_Direct (imgHeader.getXoff(), imgHeader.getYoff(), poBand.getXSize(), imgHeader.getYBlockSize(), imgHeader.getRasterXsize(), imgHeader.getYBlockSize(), type, dataBuffer);
            }catch (Exception e){

                    System.err.println("Error msg: " + e.getMessage());
                    e.printStackTrace();

                throw new IOException("[GTX2IMG] Could not read raster data: " +e);
            }
            // A non-CE_None return is reported separately from a thrown exception. Both surface as
            // IOException.
            if(err!= gdalconstConstants.CE_None){
                String errMsg="Could not read raster data - w return value: "+err;
                throw new IOException("[GTX2IMG] "+errMsg);
            }
             //assign bands
            
            bands[bandIndex]=dataBuffer;

            //create points per read.
            int p = 0;
            int valueIndex = 0;

            //Read in each pixel
            int rXs = poBand.getXSize();
            int rYs = imgHeader.getYBlockSize();
            // Bytes per sample, e.g. Float32 gives 4. Absolute gets at valueIndex × kType leave
            // the buffer position unchanged.
            int kType = gdal.GetDataTypeSize(type)/8; // the number of byte to represent the type

            for (int i = 0; i < imgHeader.getYBlockSize(); i++){
                // Row i of a block starting at yoff is grid row yoff + i. Example: origin 30, row
                // size 0.25, yoff 300, i 2 gives 30 + 302 × 0.25 = 105.5.
                double y = imgHeader.getOrigPointY() + i * imgHeader.getPixelRowSize() + imgHeader.getYoff()*imgHeader.getPixelRowSize();
                for (int j = 0; j < rXs ; j++) {
                     double x = imgHeader.getOrigPointX() + j * imgHeader.getPixelColumnSize();
                     double z = 0;

                     double temp;
                     switch (poBand.getDataType()){

                         case 1: // GDT_Byte
                         {
                             temp = (double)(dataBuffer.get(valueIndex*kType) & 0xFF);
                             break;
                         }
                         case 3: // GDT_Int16
                         {
                             temp = (double)dataBuffer.getShort(valueIndex*kType);
                             break;
                         }
                         case 5: // GDT_Int32
                         {
                             temp = (double)dataBuffer.getInt(valueIndex*kType);
                             break;
                         }
                         case 6: // GDT_Float32
                         {
                             temp = (double)dataBuffer.getFloat(valueIndex*kType);
                             break;
                         }
                         case 7: // GDT_Float64
                         {
                             temp = dataBuffer.getDouble(valueIndex*kType);
                             break;
                         }
                         default: // gdalconstConstants.GDT_UInt16, GDT_CInt16, GDT_CInt32, GDT_CFloat32, GDT_CFloat64, GDT_TypeCount
                             // Any other type, including unsigned 16-bit and complex types, fails
                             // the whole batch.
                             throw new IOException("[GTX2IMG] Reader - data type is not valid. Vdatum ERDAS_IMG process does not support other data types.");
                     }

                        // Magnitudes beyond ±999,999,999 become the -88.8888 nodata default before
                        // the nodata test below.
                        if (temp < -999999999 || temp > 999999999)
                        temp = nodata;
					
                    	// Nodata values go through Registry.evalNODATA and skip unit conversion.
                    	if (Registry.isNODATA(temp)){
                    		temp = Registry.evalNODATA(temp);
	                    }else{
	                       // Heights are converted to meters, and meter values pass through
	                       // unchanged.
	                       if(GeoCoorConvertUtil.isUnitMeter(imgHeader.getUnitName()))
	                    	   temp=temp;
	                       else if (GeoCoorConvertUtil.isUnitUSFeet(imgHeader.getUnitName()))
	                        	temp=GeoCoorConvertUtil.USFeet2m(temp);
	                       else if (GeoCoorConvertUtil.isUnitIntlFeet(imgHeader.getUnitName()))
	                        	temp=GeoCoorConvertUtil.IntlFeet2m(temp);
	                        else{
	                            throw new IOException("[GTX2IMG] Reader - Unit is not valid. Vdatum ERDAS_IMG process does not support the unit: " + imgHeader.getUnitName());
	                        }	                                                
	                    }

                     // One record per pixel in row-major order. p and valueIndex advance together.
                     points[p] = new PointRecord_IMG(x, y, temp);
                     valueIndex++;
                     p++;
                 }

            }

            // set the processed bytes...
            processedBytes = rXs * rYs * kType;
        }

        return points;
    }

    
    /**
     * Get the header
     * 
     * @throws IOException
     */
    public  Gtx2Img_Header getHeader() throws IOException {
        return imgHeader;
    }
    

   

    /**
     * Return the IMG Image file format information
     */
    public  DataFormat getFormat() {
        return new GTX2IMG();
    }


    /**
     * Get the underlying source,
     * 
     * @return (String) the source path
     */
    public  Object getSource() {
        return source;
    }


    /**
     * Get size of the source data 
     *  
     * @return size in bytes
     */
    public  long getSize() {
        return len;
    }


    /**
     * Get the number of bytes recently processed, NOT READ !!!
     * 
     * @return number of bytes processed
     */
    public  long getProcessedBytes() {
        return processedBytes;
    }


    /**
     * Get the number of dimensions of data coordinates, 3D if there is height <br>
     * This dimension is used when constructing a PointRecord for transformation
     * 
     * @return the number of dimensions
     */
    public  int getCoorDimension() {
        // Each record carries x, y and height.
        return 3 /* 3D */;
    }


    /**
     * Free up resources
     */
    public  void  dispose(){
    	// Releases the GDAL dataset. poBand comes from it, so read() must not be called
    	// afterwards.
    	if(poDataset!=null)
    		poDataset.delete();    	
    }

    
    /**
     * Get georeferencing information as a single string built from the image header
     * 
     * @return the string containing GEOgraphical REFerencing (GEOREF) information
     */
    public  String  getGeoreferencingInfo(){
    	// The datum is always WGS84_G1674 whatever the header holds. The zone is appended only
    	// when one was set.
    	String strGeoRefInfo=null;
        // construct the geo-referencing information String
        strGeoRefInfo="ihDatum:WGS84_G1674 ihCoor:"+imgHeader.getCoordination()+" ihUnit:"+imgHeader.getUnitName();
        if(imgHeader.getZone()!=null && imgHeader.getZone().length()>0)
        	strGeoRefInfo+=" ihZone:"+imgHeader.getZone();

        return strGeoRefInfo;
    }

    /**
     * Get georeferencing information as a single string after parsing the prj file
     * 
     * @return the string containing GEOgraphical REFerencing (GEOREF) information
     */
    private String getGeoreferencingInfoImpl(String sourcePath){
        String prjFileName = null; // projection file name
        // The path must contain ".shp": lastIndexOf returns -1 otherwise, and substring then
        // throws.
        prjFileName = sourcePath.substring(0, sourcePath.trim().lastIndexOf(".shp")) + ".prj";
        // try to find the *.prj file of the path sourcePath
        File prjFile = new File(prjFileName);
        String line = "";
        Scanner scanner = null;
        // If the .prj is missing, line stays empty and the method returns "" at the end.
        try {
            scanner = new Scanner(new BufferedInputStream(new FileInputStream(prjFile)));
            // Only the first line is read, so the whole WKT must sit on one line. It is
            // lowercased, so every keyword match below is lowercase.
            line = scanner.nextLine();
            line=line.toLowerCase();
        } catch (FileNotFoundException e) {
            System.err.println("SHP-Reader: source projection file " + sourcePath.substring(0, sourcePath.trim().lastIndexOf(".shp")) + ".prj can not be found: " + e.getMessage());
        } finally {
            if (scanner != null)
                scanner.close();
        }
        String lineStr = line; // e.g. "projcs["utm_zone_18n",geogcs["gcs_wgs_1984",datum["d_wgs_1984",...]],...,unit["meter",1]]"

        System.out.println("SHP-Reader: GEOREF: source projection string from " + sourcePath.substring(0, sourcePath.trim().lastIndexOf(".shp")) + ".prj is: " + lineStr);

        if (!lineStr.equals("")) {
            int length_lineStr = lineStr.length();
            // The first six characters decide the type. A line shorter than six throws.
            String projcsType = lineStr.substring(0, 6); //projcs, geogcs, geoccs

            int pos_1st_sqBracket = lineStr.indexOf("["); // the opening bracket
            int pos_1st_comma = lineStr.indexOf(",");
            String strGeoRefInfo;

            if (projcsType.equalsIgnoreCase("projcs")) { //projected coord sys
                // +2 skips '[' and the opening quote, and -1 drops the closing quote, e.g.
                // projcs["utm_zone_18n",... gives utm_zone_18n.
                String projcsHeader = lineStr.substring(pos_1st_sqBracket + 2, pos_1st_comma - 1);
                String geogcsSection = lineStr.substring(pos_1st_comma + 1, length_lineStr);

                // parsing geogcs section, get to know the horzDatum
                int pos_1st_keyword_datum = geogcsSection.indexOf("datum");
                int pos_1st_comma_datum = geogcsSection.indexOf(",", pos_1st_keyword_datum);
                // +7 skips datum[" (five letters, bracket and quote).
                String horzDatumName = geogcsSection.substring(pos_1st_keyword_datum + 7, pos_1st_comma_datum - 1);
                System.out.println("SHP-Reader: -- The PROJCS datum name in input file is: " + horzDatumName);
                String horzDatumText = horzDatumConvert(horzDatumName);
                if (horzDatumText == null)
                    return null;

                // the projected unit is the one after the geographic unit
                String projectedSection = lineStr.substring(pos_1st_comma_datum + 1, length_lineStr);
                // +6 on the second match skips unit[" to reach the unit name.
                String unitSection = projectedSection.substring(projectedSection.indexOf("unit") + 4);
                int pos_2nd_keyword_unit = unitSection.indexOf("unit");
                String projected_unitText = unitConvert(unitSection.substring(pos_2nd_keyword_unit + 6, unitSection.indexOf(",", pos_2nd_keyword_unit) - 1));
                if (projected_unitText == null) {
                    JOptionPane.showMessageDialog(null, "Failed to get Projection UNIT information from " + sourcePath + ". Please double check the projection file!");
                    return null;
                }

                // get the zone for UTM, zone for spc
                String projected_system = null;
                String zoneText = null;
                if (projcsHeader.indexOf("utm") != -1) {
                    projected_system = "utm";
                    if (projcsHeader.indexOf("zone_") != -1) {
                        // The text after "zone_", e.g. "18n" gives "18" and "18s" gives "-18".
                        zoneText = zoneUTMConvert(projcsHeader.substring(projcsHeader.indexOf("zone_") + 5, projcsHeader.length()));
                    }
                }

                if (projcsHeader.indexOf("stateplane") != -1) {
                    projected_system = "spc";
                    if (projcsHeader.indexOf("fips_") != -1) {
                        int pos_keyword_zone = projcsHeader.indexOf("fips_");
                        // Four characters after "fips_", e.g. fips_0401 gives "0401". This test
                        // runs after the UTM one, so a header matching both ends up as spc.
                        zoneText = projcsHeader.substring(pos_keyword_zone + 5, pos_keyword_zone + 9);
                    }
                }

                if (projected_system == null) {
                    JOptionPane.showMessageDialog(null, "Failed to get Projection TYPE information from " + sourcePath + ". Please double check the projection file!");
                    return null;
                }
                if (zoneText == null) {
                    JOptionPane.showMessageDialog(null, "Failed to get Projection ZONE information from " + sourcePath + ". Please double check the projection file!");
                    return null;
                }

                // Format is horz:datum:system:unit:zone, e.g. horz:nad83:utm:m:18.
                strGeoRefInfo = "horz:" + horzDatumText + ":" + projected_system + ":" + projected_unitText + ":" + zoneText;

            } else {
                // geoccs is handled the same way as geogcs.
                if (!projcsType.equalsIgnoreCase("geogcs") && !projcsType.equalsIgnoreCase("geoccs")) {
                    JOptionPane.showMessageDialog(null, "Failed to get Projection information (NOT PROJCS, GEOGCS, GEOCCS) from " + sourcePath + ". Please double check the projection file!");
                    return null;
                }
                //geographic coord sys
                lineStr.substring(pos_1st_sqBracket + 2, pos_1st_comma - 1);
                String geogcsSection = lineStr.substring(pos_1st_comma + 1, length_lineStr);

                int pos_1st_keyword_datum = geogcsSection.indexOf("datum");
                int pos_1st_comma_datum = geogcsSection.indexOf(",", pos_1st_keyword_datum);
                String horzDatumText = horzDatumConvert(geogcsSection.substring(pos_1st_keyword_datum + 7, pos_1st_comma_datum - 1));
                if (horzDatumText == null)
                    return null;

                String unitSection = lineStr.substring(pos_1st_comma_datum + 1, length_lineStr);
                int pos_keyword_unit = unitSection.indexOf("unit");
                String projected_unitText = unitConvert(unitSection.substring(pos_keyword_unit + 6, unitSection.indexOf(",", pos_keyword_unit) - 1));
                if (projected_unitText == null) {
                    JOptionPane.showMessageDialog(null, "Failed to get GEOGCS UNIT information from " + sourcePath + ". Please double check the projection file!");
                    return null;
                }

                // Geographic systems always get zone 0.
                strGeoRefInfo = "horz:" + horzDatumText + ":geo:" + projected_unitText + ":0";
            }

            // parse and process vertical geo referencing info
            int pos_vdatum = lineStr.indexOf("vertcs");
            if (pos_vdatum != -1) {
                String strVDatum = lineStr.substring(pos_vdatum);
                String strVertSection = strVDatum.substring(strVDatum.indexOf("vdatum"));
                // The vertical datum name lies between [" and "],.
                String strVertDatumTemp = strVertSection.substring(strVertSection.indexOf("[") + 2, strVertSection.indexOf("],") - 1);

                String strVertDatumTemp_text = vertDatumConvert(strVertDatumTemp);
                if (strVertDatumTemp_text == null || strVertDatumTemp_text.isEmpty()) {
                    JOptionPane.showMessageDialog(null, "The Vertical Datum " + strVertDatumTemp + " is not supported right now! Please try it later!");
                    return null;
                }
                // get the Vertical Unit
                int pos_unit = strVertSection.indexOf("unit");
                String strVertUnitTemp_text = unitConvert(strVertSection.substring(pos_unit + 6, strVertSection.indexOf(",", pos_unit) - 1));
                if (strVertUnitTemp_text == null) {
                    JOptionPane.showMessageDialog(null, "The Vertical Datum " + strVertDatumTemp + " is not supported right now! Please try it later!");
                    return null;
                }
                strGeoRefInfo = strGeoRefInfo + " vert:" + strVertDatumTemp_text + ":" + strVertUnitTemp_text + ":" + "height";
            }

            System.out.println("SHP-Reader: GEOREF: the INPUT strGeoRefInfo is: " + strGeoRefInfo);

            return strGeoRefInfo;
        }

        System.err.println("SHP-Reader: failed to obtain projection information from input shapefile!");
        // "" means no projection line was read. null means a later parse step failed.
        return "";
    }


    /**
     * Convert the given datum name from ESRI format to VDatum format, return null if not found
     * 
     * @param datumName
     * @return datum name in VDatum format
     */
    private String horzDatumConvert(String datumName) {
        String newDatumName = null;

        // The match is exact and the input is already lowercase. A null name throws.
        switch (datumName) {
            case "wgs_1984":
                newDatumName = "wgs84_g1674" ;//WGS 1984 G1674
                break;
            case "d_wgs_1984":
                newDatumName = "wgs84_g1674" ;//WGS 1984 G1674
                break;
            case "d_north_american_1983":
                newDatumName = "nad83";
                break;
            case "d_north_american_1927":
                newDatumName = "nad27" ;
                break;
            case "d_american_samoa_1962":
                newDatumName = "as62" ;
                break;
            case "d_nad_1983_2011":
                newDatumName = "nad83";
                break;
            case "d_nad_1983_nsrs2007":
                newDatumName = "nad83";
                break;
            case "d_nad_1983_cors96":
                newDatumName = "nad83";
                break;
            case "d_north_american_1983_harn":
                newDatumName = "nad83";
                break;
            case "d_nad_1983_pa11":
                newDatumName = "nad83_pacp00" ;
                break;
            case "d_nad_1983_pacp00":
                newDatumName = "nad83_pacp00";
                break;
            case "d_nad_1983_ma11":
                newDatumName = "nad83_marp00";
                break;
            case "d_nad_1983_marp00":
                newDatumName = "nad83_marp00";
                break;
            case "d_itrf_2008":
                newDatumName = "itrf2008" ;
                break;
            case "d_itrf_2005":
                newDatumName = "itrf2005";
                break;
            case "d_itrf_2000":
                newDatumName = "itrf2000";
                break;
            case "d_itrf_1996":
                newDatumName = "itrf96";
                break;
            case "d_itrf_1994":
                newDatumName = "itrf94";
                break;
            case "d_itrf_1993":
                newDatumName = "itrf93";
                break;
            case "d_itrf_1992":
                newDatumName = "itrf92";
                break;
            case "d_itrf_1991":
            	newDatumName = "itrf91";
                break;
            case "d_itrf_1990":
            	newDatumName = "itrf90";
                break;
            case "d_itrf_1989":
            	newDatumName = "itrf89";
                break;
            case "d_itrf_1988":
            	newDatumName = "itrf88";
                break;
        default:
            break;
        }//end of switch

        if (newDatumName == null) {
            // The dialog is shown here, so callers just return null.
            JOptionPane.showMessageDialog(null, "The Projection " + datumName + " is not supported right now! Please try it later!");
            return null;
        }
        return newDatumName;
    }

    private String zoneUTMConvert(String zoneNum) {
        String zoneNumParseName = null;

        /* from ESRI to VDatum
         * s:-(num);
         * n;num
         */
        String myZone = zoneNum;
        System.out.println("ESRI_SHP_Reader: the passed UTM zone is: " + myZone);
        int myZone_len = myZone.length();

        // The last character is the hemisphere. Any other suffix gives null, and an empty string
        // throws.
        String leadingChar = myZone.substring(myZone_len - 1);

        switch (leadingChar) {
            case ("n"):
                zoneNumParseName = myZone.substring(0, myZone_len - 1);
                break;
            case ("s"):
                zoneNumParseName = "-" + myZone.substring(0, myZone_len - 1);
                break;
            default:
                break;
        }

        return zoneNumParseName;
    }

    private String unitConvert(String unitTerm) {
        String unitTermParseName = null;

        // from ESRI to VDatum
        String unitTermLower = unitTerm.toLowerCase();
        System.out.println("ESRI_SHP_Reader: the passed unit is: " + unitTermLower);

        // Lowercased first, so the match ignores case. Unknown units give null.
        switch (unitTermLower) {
            case ("degree"):
                unitTermParseName = "deg";
                break;
            case ("meter"):
                unitTermParseName = "m";
                break;
            case ("foot"):
                unitTermParseName = "ft";
                break;
            case ("foot_us"):
                unitTermParseName = "US_ft";
                break;
            default:
                break;
        }//end of switch

        return unitTermParseName;

    }

    /**
     * Unknown names give an empty string, while the other converters return null.
     */
    private String vertDatumConvert(String vertTerm) {
        String vertTermParseName = "";

        // from ESRI to VDatum
        switch (vertTerm) {
            case ("north_american_vertical_datum_1988"):
                vertTermParseName = "navd88";
                break;
            case ("national_geodetic_vertical_datum_1929"):
                vertTermParseName = "ngvd29";
                break;
            case ("international_great_lakes_datum_1985"):
                vertTermParseName = "igld85";
                break;
            case ("lower_water_international_great_lakes_datum_1985"):
                vertTermParseName = "lw_igld85";
                break;
            case ("mllw (depth)"):
                vertTermParseName = "mllw";
                break;
            case ("mlw (depth)"):
                vertTermParseName = "mlw";
                break;
            case ("mhhw (height)"):
                vertTermParseName = "mhhw";
                break;
            case ("mhw (height)"):
                vertTermParseName = "mhw";
                break;
            case ("d_north_american_1983"):
                vertTermParseName = "nad83";
                break;
            case ("wgs 1984: d_wgs_1984"):
                vertTermParseName = "wgs84";
                break;
            default:
                break;
        }//end of switch

        return vertTermParseName;
    }
    
    /**
     * Return true if the underlying reader contains any form of georeferencing information
     * 
     * @return true if has such information, false otherwise
     */
    public  boolean hasGeoreferencingInfo(){
        // Georeferencing always comes from the fixed header WKT and GTX2IMG fields.
        return true;
    }
    
    
    /**
     * Get input dimensional value precision, such as within 2cm
     * <br> the return value is in unit METER
     * 
     * @param dim
     * @return always 0.0
     */
    public  double getInputDimPrecision(int dim){
        // No input precision is reported for any dimension.
        return 0.0;
    }

}
