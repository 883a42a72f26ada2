/*
 * Writes transformed grid values into a single-band raster created through GDAL's GTiff driver.
 * setHeader must run first. It creates the output dataset with the source header's size, data
 * type, geotransform and projection, and keeps the band that writeWithUnit fills. Each
 * writeWithUnit call takes the z component of point triples for one block of rows. It maps NODATA
 * to the user nodata value, converts metres to the header's unit and writes row by row at the
 * header's y offset. dispose releases the dataset, and the other write entry points do not write
 * raster data.
 */
package gov.priretec.vdatum.filetransform.erdas_image;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.FileTransformNADCON5;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.erdas_image.utils.GeoCoorConvertUtil;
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

public class Img_Writer implements DataWriter {

	private String dest;
	private int dim;
	private boolean firstwrite;
	private double nodata;
	private String nodataStr;

	private BufferedWriter outStream;
	private Driver driver = null;
	private Dataset poDataset = null;
	private Band poBand =null;
	/**
	 * Source header set by setHeader; it supplies the raster width, block rows, y offset, unit and
	 * divide strategy that writeWithUnit relies on.
	 */
	private Img_Header srcHeader;


	static {
		System.setProperty("java.library.path","C:\\Program Files\\GDAL\\bin\\gdal\\apps;C:\\Program Files\\GDAL\\bin;C:\\Program Files\\GDAL;C:\\Program Files\\GDAL\\bin\\gdal\\plugins;");
		// Registers all GDAL drivers once when the class loads, before any constructor looks up
		// the GTiff driver.
		gdal.AllRegister();
		gdal.GetDriverCount();
	}

	public Img_Writer(String outFile) throws IOException {
		// Only the path and driver are prepared here; the dataset and band are created later by
		// setHeader.
		dest = Registry.makeOSIString(outFile);
		firstwrite = true;
		driver = gdal.GetDriverByName("GTiff");
	}

	@Override
	public String getDestination() {
		return dest;
	}

	@Override
	public void excludeNODATA(boolean exclude) {
	}

	@Override
	public void write(PointRecord[] rec, double[] outval, int[] zval, int naccepted)
		throws IOException {
		// Only writeWithUnit writes raster data; this variant rejects the call.
		throw new UnsupportedOperationException("[ERDAS_IMG] Unsupported write method.");
	}

	@Override
	public Long write2(PointRecord[] rec, double[] outval, PointDescription[] outpd,
			   int naccepted) throws IOException {
		// Returns 0 without writing anything.
		return 0L;
	}

	@Override
	public void write(PointRecord[] rec, double[] outval, PointDescription[] outpd,
			  int naccepted) throws IOException {
	}

	@Override
	public void writeWithUnit(PointRecord[] rec, double[] outval, PointDescription[] outpd,
			  int naccepted, double[] unitval) throws IOException {

		//Is used to write a transfromed block back to the output file
 		//Take a block and write to it the output file

		//Create a byte buffer to hold read data
		ByteBuffer buffer = ByteBuffer.allocateDirect(gdal.GetDataTypeSize(poBand.getDataType()) / 8 * srcHeader.getRasterXsize());
		// The buffer holds exactly one row, bytes per sample times raster width, e.g. Float32 at
		// width 500 gives 4 * 500 = 2000 bytes; the typed views made below take the native order
		// set here.
		buffer.order(ByteOrder.nativeOrder());
		double val = 0.0;

		//Read in 1 row of data
		int xsize = srcHeader.getRasterXsize();
		// Needs setHeader to have run, since poBand and srcHeader are used; one call writes
		// getYBlockSize rows starting at the header's y offset.
		int ysize = srcHeader.getYBlockSize(); //Write all that we can
		ShortBuffer sBuff = null;
		IntBuffer iBuff = null;
		FloatBuffer fBuff = null;
		DoubleBuffer dBuff = null;

		// Byte samples go straight into the byte buffer, other types through a typed view, and an
		// unknown type code is rejected before any value is read.
		switch(poBand.getDataType()){
		case 1: //GDT_Byte
			break;
		case 3: //GDT_Int16
			sBuff = buffer.asShortBuffer();
			break;
		case 5: //GDT_Int32
			iBuff = buffer.asIntBuffer();
			break;
		case 6: //GDT_Float32
			fBuff = buffer.asFloatBuffer();
			break;
		case 7: //GDT_Float64
			dBuff = buffer.asDoubleBuffer();
			break;
		default:
			throw new IOException("[ERDAS_IMG] Write - data type is not valid.");
		}

		// outval holds x, y, z triples, so its length must be three times naccepted; e.g. 12
		// accepted points need 36 values.
		if((outval.length/3) != naccepted){
			throw new IOException("[ERDAS_IMG] Write - data array length does not match");
		}


		//For each row read line by line
		for(int j = 0; j < ysize ; j++){
			for(int i = 0; i< xsize; i++){
				// Takes the z of the cell; for xsize 4, j 1, i 2 the index is 3 * (1 * 4 + 2) + 2
				// = 20.
				val = outval[3*(j*xsize+i) + 2];

                                // There is some odd mix of -999999
                                // and NODATA at work here that must
                                // remain for the moment.
				if(Registry.isNODATA(val) || -999999.0 == val){
					// Both markers become the nodata value that setHeader put on the band, and
					// they skip unit conversion.
					val = FileTransformNADCON5.userNodataValue;
				}
				else{
					//Converting from meters
					if(GeoCoorConvertUtil.isUnitMeter(srcHeader.getUnitName())){
						//NOCONVERSION - Do nothing
					}
					else if(GeoCoorConvertUtil.isUnitUSFeet(srcHeader.getUnitName())){
						// Values arrive in metres; US survey feet and international feet are
						// converted, and any unit other than these and metres aborts the block
						// with an IOException.
						val = GeoCoorConvertUtil.m2USFeet(val);
					}
					else if(GeoCoorConvertUtil.isUnitIntlFeet(srcHeader.getUnitName())){
						val = GeoCoorConvertUtil.m2IntlFeet(val);
					}
					else{
						throw new IOException("[ERDAS_IMG] Writeer - Unit is not valid. Vdatum ERDAS_IMG" +
								" process does not support the unit: " + srcHeader.getUnitName());
					}
				}

				// Puts are by absolute index i, so view positions stay at zero; the integer types
				// drop the fraction in the cast.
				switch(poBand.getDataType()){
				case 1: //GDT_Byte
					buffer.put(i, (byte)val);
					break;
				case 3: //GDT_Int16
					sBuff.put(i, (short) val);
					break;
				case 5: //GDT_Int32
					iBuff.put(i, (int) val);
					break;
				case 6: //GDT_Float32
					fBuff.put(i, (float) val);
					break;
				case 7: //GDT_Float64
					dBuff.put(i, val);
					break;
				default:
				throw new IOException("[ERDAS_IMG] Write - data type is not valid.");
				}
			}

			// Sends the finished row to output row j plus the y offset, then rebuilds the typed
			// view over the reset buffer for the next row.
			switch(poBand.getDataType()){
			case 1: //GDT_Byte
				poBand.WriteRaster_Direct(0, j+srcHeader.getYoff(), srcHeader.getRasterXsize(), 1, gdalconst.GDT_Byte, buffer);
				buffer.position(0); //good practice to reset
				break;
			case 3: //GDT_Int16
				poBand.WriteRaster_Direct(0, j+srcHeader.getYoff(), srcHeader.getRasterXsize(), 1, gdalconst.GDT_Int16, buffer);
				buffer.position(0); //good practice to reset
				sBuff = buffer.asShortBuffer();
				break;
			case 5: //GDT_Int32
				poBand.WriteRaster_Direct(0, j+srcHeader.getYoff(), srcHeader.getRasterXsize(), 1, gdalconst.GDT_Int32, buffer);
				buffer.position(0); //good practice to reset
				iBuff = buffer.asIntBuffer();
				break;
			case 6: //GDT_Float32
				poBand.WriteRaster_Direct(0, j+srcHeader.getYoff(), srcHeader.getRasterXsize(), 1, gdalconst.GDT_Float32, buffer);
				buffer.position(0); //good practice to reset
				fBuff = buffer.asFloatBuffer();
				break;
			case 7: //GDT_Float64
				poBand.WriteRaster_Direct(0, j+srcHeader.getYoff(), srcHeader.getRasterXsize(), 1, gdalconst.GDT_Float64, buffer);
				buffer.position(0); //good practice to reset
				dBuff = buffer.asDoubleBuffer();
				break;
			default:
			throw new IOException("[ERDAS_IMG] Write - data type is not valid.");
			}
		}
		//no further blocks when the raster is not divided
		if(srcHeader.getDivideStrategy() == 0){
			srcHeader.setMoreData(false);
		}
	}

	@Override
	public void setCoorDimension(int dim) {
		// Only 2 or 3 are kept; any other dimension is stored as 0.
		this.dim = (dim == 2 || dim == 3) ? dim : 0;
	}

	@Override
	public void dispose(boolean forceClose) throws IOException {
		//Close the output stream
		if(poDataset != null){
			// Releases the native GDAL dataset created by setHeader.
			poDataset.delete();
		}
		if(outStream != null){
			try {
				outStream.flush();
				outStream.close();
				outStream = null;
			} catch (IOException e) {
				throw new IOException("[ERDAS_IMG] Unable to close ["+dest+"]", e);
			}
		}
	}

	@Override
	public DataFormat getFormat() {
		return new IMG();
	}

	public void setHeader(Img_Header hdr) throws IOException {
		// Records an integer text form of nodata when it is whole and finite, e.g. -9999.0 gives
		// "-9999".
		if (!Double.isInfinite(this.nodata)) {
			if (this.nodata == Math.floor(this.nodata)) this.nodataStr = String.valueOf((int)this.nodata);
		}

		srcHeader = hdr;
		// The output takes the source band's data type; codes outside the five handled types throw
		// before Create is called.
		switch(srcHeader.getBandDataType()){
		case 1: //GDT_Byte
			poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Byte); //Creates a UInt8 file
			break;
		case 3: //GDT_Int16
			poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Int16); //Creates a Int16 file
			break;
		case 5: //GDT_Int32
			poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Int32); //Creates a Int32 file
			break;
		case 6: //GDT_Float32
			poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Float32); //Creates a Float32 file
			break;
		case 7: //GDT_Float64
			poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Float64); //Creates a Float64 file
			break;
		default:
			throw new IOException("[ERDAS_IMG] Write - data type is not valid.");
		}

		// Geotransform and projection come from the source dataset so the output lines up with the
		// input grid.
		poDataset.SetGeoTransform(srcHeader.getPoDataset().GetGeoTransform());
		poDataset.SetProjection(srcHeader.getPoDataset().GetProjection());
		poBand =  poDataset.GetRasterBand(1); //Only Support 1 Band Files
		// The same value that writeWithUnit substitutes for NODATA cells, so those cells read back
		// as nodata.
		poBand.SetNoDataValue(FileTransformNADCON5.userNodataValue);
	}

	/**
	 * Whole finite values print as integers, e.g. 5.0 gives "5"; others go through
	 * Registry.distanceFormat.
	 */
	private String minString(double v) {
		if (!Double.isInfinite(v) && v == Math.floor(v)) {
			return String.valueOf((int)v);
		}
		else {
			return Registry.distanceFormat(v);
		}
	}

	@Override
	public void setGeoreferencingInfo(String info) throws VDatumTransformException {
		// Parses info and queries its coordinate system; nothing from it is stored in this writer.
		SimpleGeoStringNADCON5 geoInfo = new SimpleGeoStringNADCON5(false, info);
		geoInfo.getCoordinateSystem();

	}

	@Override
	public void writeGTX2IMG(double[] gtx_full, int naccepted, int noverlay_col,
			int noverlay_row, double xOrigin, double yOrigin, double xCellSize,
			double yCellSize) throws IOException {
	}

	@Override
	public boolean hasGeoreferencingInfo() {
		return false;
	}

	@Override
	public void setOutputDimPrecision(int dim, double precision_meters) {
		//unused
	}
}
