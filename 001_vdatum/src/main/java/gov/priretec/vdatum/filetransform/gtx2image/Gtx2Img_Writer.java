/*
 * Writes a single-band ERDAS IMAGINE raster through GDAL's "HFA" driver from a grid of x,y,z
 * triplets. The static block registers GDAL drivers before the constructor looks up the HFA
 * driver. setHeader must run next: it creates the output dataset with the size, data type,
 * geotransform and projection of a source header. writeGTX2IMG then fills band 1 one row at a time
 * with the z values. dispose releases the native dataset and closes any open stream.
 */
package gov.priretec.vdatum.filetransform.gtx2image;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.FileTransformNADCON5;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.gtx2image.utils.GeoCoorConvertUtil;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoString;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

@SuppressWarnings("unused")
public class Gtx2Img_Writer implements DataWriter
{
    /**
     * Output path as normalised by Registry.makeOSIString; also used as the GDAL dataset name in
     * setHeader.
     */
    private String dest;

    private String nodataStr;

    private BufferedWriter outStream;

    private double nodata;

    private int dim;

    private boolean firstwrite;

    private Gtx2Img_Header srcHeader;

    /**
     * HFA driver looked up in the constructor; setHeader creates poDataset through it.
     */
    private org.gdal.gdal.Driver driver = null;

    /**
     * Native output dataset, null until setHeader succeeds; writeGTX2IMG and dispose both depend
     * on it.
     */
    private org.gdal.gdal.Dataset poDataset = null;

    private org.gdal.gdal.Band poBand = null;

    private Gtx2Img_Header imgHeader;

    /**
     * Static constant that is not referenced in this class.
     */
    public static final int k = 1024;

    private ByteBuffer[] bands = null;

    private int[] banks = null;

    private int[] offsets = null;

    private int bandIndex;

    /**
     * One-element holders that GDAL's GetMinimum and GetMaximum fill in place.
     */
    private Double[] max = new Double[1];

    private Double[] min = new Double[1];

    static
    {
        // Sets the library path property before the driver registration below runs.
        System.setProperty("java.library.path", "C:\\Program Files\\GDAL\\bin\\gdal\\apps;" + "C:\\Program Files\\GDAL\\bin;"
            + "C:\\Program Files\\GDAL;" + "C:\\Program Files\\GDAL\\bin\\gdal\\plugins;");

        // Registers every GDAL driver once per class load, so the GetDriverByName call in the
        // constructor can find "HFA".
        gdal.AllRegister();
        gdal.GetDriverCount();
    }

    public Gtx2Img_Writer(String destination) throws IOException
    {
        this.dest = Registry.makeOSIString(destination);
        this.firstwrite = true;
        // Only the driver is resolved here; no file exists until setHeader calls Create.
        this.driver = gdal.GetDriverByName("HFA");

    }

    @Override
    public DataFormat getFormat()
    {
        return new GTX2IMG();
    }

    @Override
    public String getDestination()
    {
        return dest;
    }

    @Override
    public void excludeNODATA(boolean exclude)
    {
    }

    @Override
    public void write(PointRecord[] result, double[] pointCloud, int[] pointDimArray, int keyN) throws IOException
    {
        // This array-of-dimensions variant is refused outright rather than ignored.
        throw new UnsupportedOperationException("[ERDAS_IMG] Unsupported write method.");
    }

    @Override
    public void write(PointRecord[] result, double[] pointCloud, PointDescription[] result2, int keyN) throws IOException
    {
    }

    @Override
    public void writeWithUnit(PointRecord[] result, double[] pointCloud, PointDescription[] result2, int keyN, double[] tidalConstituents)
        throws IOException
    {
    }

    @Override
    public Long write2(PointRecord[] result, double[] pointCloud, PointDescription[] result2, int keyN) throws IOException
    {
        // Always reports zero records written.
        return 0L;
    }

    @Override
    public void setCoorDimension(int d)
    {
        // Only 2 and 3 are kept; any other value, such as 4, is stored as 0.
        dim = d;
        if (dim != 2 && dim != 3)
        {
            dim = 0;
        }
    }

    @Override
    public void dispose(boolean removePartialResult) throws IOException
    {
        if (poDataset != null)
        {
            // Releasing the GDAL dataset lets the native layer finish and close the output file,
            // so dispose must be called once writing ends.
            poDataset.delete();
        }
        if (outStream != null)
        {
            try
            {
                outStream.flush();
                outStream.close();
                outStream = null;
            }
            catch (IOException e)
            {
                // Wraps the close failure with the destination so the caller can see which file
                // failed.
                throw new IOException("[ERDAS_IMG] Unable to close [" + dest + "]", e);
            }
        }
    }

    /**
     * Creates the output dataset matching the data type, size, geotransform
     * and projection of the source header.
     */
    public void setHeader(Gtx2Img_Header srcHeader) throws IOException
    {
        // A finite whole-number nodata is rendered without a decimal part, e.g. 5.0 becomes "5".
        if (!Double.isInfinite(nodata) && nodata == Math.floor(nodata))
        {
            nodataStr = String.valueOf((int) nodata);
        }

        this.srcHeader = srcHeader;
        // set options for dataset
        switch (srcHeader.getBandDataType())
        {
            case 1:
                poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Byte);
                break;
            case 3:
                poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Int16);
                break;
            case 5:
                poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Int32);
                break;
            case 6:
                poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Float32);
                break;
            case 7:
                poDataset = driver.Create(dest, srcHeader.getRasterXsize(), srcHeader.getRasterYsize(), 1, gdalconst.GDT_Float64);
                break;
            default:
                throw new IOException("[ERDAS_IMG] Write - data type is not valid.");
        }

        double[] proTranArray = new double[6];

        double[] proTranArray_out = srcHeader.getPoDataset().GetGeoTransform();

        // Reuses the source dataset's six-element geotransform, so the output keeps the same
        // origin and pixel size.
        poDataset.SetGeoTransform(proTranArray_out);
        poDataset.SetProjection(srcHeader.getPoDataset().GetProjection());

        poBand = poDataset.GetRasterBand(1);

        // This nodata value is replaced by -88.8888 when writeGTX2IMG runs.
        poBand.SetNoDataValue(FileTransformNADCON5.userNodataValue);
    }

    /**
     * Formats whole finite numbers as integers, e.g. 12.0 gives "12"; fractions or infinities such
     * as 12.5 go through Registry.distanceFormat.
     */
    private String minString(double v)
    {
        if (Double.isInfinite(v) || v != Math.floor(v))
        {
            return Registry.distanceFormat(v);
        }
        return String.valueOf((int) v);
    }

    @Override
    public void setGeoreferencingInfo(String georefInfo) throws VDatumTransformException
    {
        (new SimpleGeoString(false, georefInfo)).getCoordinateSystem();
    }

    @Override
    public boolean hasGeoreferencingInfo()
    {
        // Always false, even after setGeoreferencingInfo has been called.
        return false;
    }

    @Override
    public void setOutputDimPrecision(int i, double precision)
    {
    }

    /**
     * Requires setHeader to have created poDataset first. Raster size and pixel sizes come from
     * GTX2IMG's static fields, and the header values are filled in before any data is written.
     */
    @Override
    public void writeGTX2IMG(double[] t, int N, int p, int q, double dlat, double dlon, double minLat, double minLon) throws IOException
    {
        // store variables in the imgHeader object
        imgHeader = new Gtx2Img_Header();
        imgHeader.setPixelRowSize(GTX2IMG.Gtx_dlat);
        imgHeader.setPixelColumnSize(GTX2IMG.Gtx_dlon);

        imgHeader.setDriver("HFA");
        imgHeader.setRasterXsize(GTX2IMG.Gtx_cols);
        imgHeader.setRasterYsize(GTX2IMG.Gtx_rows);
        imgHeader.setBandCount(1);

        imgHeader
            .setProjectionRef("GEOGCS[\"GCS_North_American_1983\",DATUM[\"North_American_Datum_1983\",SPHEROID[\"GRS 1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]");

        imgHeader.setProjCS("");
        imgHeader.setGeogcs("GCS_North_American_1983");
        imgHeader.setDatum("NAD83");
        imgHeader.setCoordination("geographic");
        imgHeader.setUnitName("meter");

        // One slot per band; with the band count set to 1, each array has length 1.
        bands = new ByteBuffer[imgHeader.getBandCount()];
        banks = new int[imgHeader.getBandCount()];
        offsets = new int[imgHeader.getBandCount()];

        // write to img file
        bandIndex = 0;
        poBand = poDataset.GetRasterBand(bandIndex + 1);

        imgHeader.setPoBand(poBand);
        imgHeader.setBandDataType(gdalconst.GDT_Float32);

        poBand.GetMinimum(min);
        poBand.GetMaximum(max);

        poBand = poDataset.GetRasterBand(1);

        // Band 1 gets -88.8888 as nodata, replacing the value that setHeader set.
        poBand.SetNoDataValue(-88.8888);

        // The whole grid is treated as a single block whose height is the row count, so the row
        // loop below covers every row.
        imgHeader.setYBlockSize(GTX2IMG.Gtx_rows);
        imgHeader.setRasterXsize(GTX2IMG.Gtx_cols);
        int xs = imgHeader.getRasterXsize(), ys = imgHeader.getRasterYsize();
        imgHeader.setYBlocks(1);
        imgHeader.setMoreData(true);

        // GDAL reports the type size in bits, so Float32 gives 32 / 8 = 4 bytes; a row buffer for
        // 100 columns is therefore 400 bytes.
        int dataBlockSize = gdal.GetDataTypeSize(gdalconst.GDT_Float32) / 8;

        ByteBuffer newBuffer = ByteBuffer.allocateDirect(xs * dataBlockSize);
        // Native byte order is set so the floats are laid out as WriteRaster_Direct expects to
        // read them.
        newBuffer.order(ByteOrder.nativeOrder());
        // [Y][X][band 1]
        IntBuffer intBuffer = null;
        FloatBuffer floatBuffer = null;
        ShortBuffer shortBuffer = null;

        DoubleBuffer doubleBuffer = null;

        floatBuffer = newBuffer.asFloatBuffer();

        // input array holds x,y,z triplets, one per point
        if (t.length / 3 == N && (long) imgHeader.getYBlockSize() * imgHeader.getRasterXsize() <= N)
        {
            int count = 0;
            for (int y = 0; y < imgHeader.getYBlockSize(); y++)
            {
                for (int x = 0; x < imgHeader.getRasterXsize(); x++)
                {
                    // Index of the z value of point (x, y) in row-major order. With 4 columns, x =
                    // 2 and y = 1, this is (1*4+2)*3+2 = 20.
                    double std = t[(y * imgHeader.getRasterXsize() + x) * 3 + 2];

                    {
                        // The z value is converted from metres to the header's unit; an
                        // unrecognised unit stops the whole write with an IOException.
                        if (GeoCoorConvertUtil.isUnitMeter(imgHeader.getUnitName()))
                        {
                            std = t[(y * imgHeader.getRasterXsize() + x) * 3 + 2];
                        }
                        else if (GeoCoorConvertUtil.isUnitUSFeet(imgHeader.getUnitName()))
                        {
                            std = GeoCoorConvertUtil.m2USFeet(t[(y * imgHeader.getRasterXsize() + x) * 3 + 2]);
                        }
                        else if (GeoCoorConvertUtil.isUnitIntlFeet(imgHeader.getUnitName()))
                        {
                            std = GeoCoorConvertUtil.m2IntlFeet(t[(y * imgHeader.getRasterXsize() + x) * 3 + 2]);
                        }
                        else
                        {
                            throw new IOException(
                                "[ERDAS_IMG] Writeer - Unit is not valid. Vdatum ERDAS_IMG process does not support the unit: "
                                    + this.srcHeader.getUnitName());
                        }
                    }

                    // Absolute put by column index, so the buffer position does not advance and
                    // each row overwrites the previous one.
                    floatBuffer.put(x, (float) std);
                    count++;
                }

                // write buffer to file
                poBand.WriteRaster_Direct(0, y + imgHeader.getYoff(), imgHeader.getRasterXsize(), 1, gdalconst.GDT_Float32, newBuffer);
                newBuffer.position(0); // clear buffer
                // A fresh float view is taken so the next row starts from the same reset backing
                // buffer.
                floatBuffer = newBuffer.asFloatBuffer();

            }

            System.out.println("Total Points in GTX file = " + N);
            System.out.println("Total Points converted to IMG = " + count);

        }
        else
            throw new IOException("[GTX2IMG] Write - data array length does not match");

        // clean up
        if (imgHeader.getDivideStrategy() == 0)
        {
            imgHeader.setMoreData(false);
            this.srcHeader.setMoreData(false);
        }

    }

}
