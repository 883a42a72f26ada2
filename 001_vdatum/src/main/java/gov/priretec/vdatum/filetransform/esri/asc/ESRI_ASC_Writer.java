/*
 * Writes transformed grid values to an ESRI ASCII grid text file. setHeader supplies the column
 * and row counts and the NODATA text, setGeoreferencingInfo supplies the coordinate type and
 * units, and setCoorDimension sets how values are laid out in the output array. All of these need
 * to be set before the first writeWithUnit call, because that call writes the header.
 * writeWithUnit then streams cell values row by row through a buffered writer, and dispose flushes
 * and closes the file.
 */
package gov.priretec.vdatum.filetransform.esri.asc;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.erdas_image.utils.GeoCoorConvertUtil;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.geometry.Unit;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;

public class ESRI_ASC_Writer implements DataWriter {

    /**
     * Destination path after Registry.makeOSIString; getDestination returns it and the dispose
     * error names it.
     */
    private String dest;
    private BufferedWriter outStream;
    private String nodataStr;
    private double nodata;
    private double xllcenter;
    private double yllcenter;
    private double cellsize;
    private int nrows;  /* height */
    private int ncols;  /* width */
    /**
     * Stride of outXY per point: with 3, each point holds x, y, z and z is read from outXY; with 2
     * or 0, writeWithUnit takes z from the records instead.
     */
    private int dim;
    /**
     * True until the first writeWithUnit call has written the header.
     */
    private boolean firstwrite;
    /**
     * Chooses angular or distance formatting for the header and decides whether the cell size may
     * be converted to feet; stays true unless setGeoreferencingInfo finds a non-geographic system.
     */
    private boolean isGeodeticCoors;
    /**
     * Platform line separator, so header and row breaks follow the host system.
     */
    private static final String NEWLINE = System.getProperty("line.separator");
    /**
     * Set only by setGeoreferencingInfo; writeWithUnit reads the units only for projected grids.
     */
    Unit unitVert;
    Unit unitHorz;

    public ESRI_ASC_Writer(String dest) throws IOException {
        this.dest = Registry.makeOSIString(dest);
        // The file is opened, and any existing file truncated, as soon as the writer is built,
        // using the platform default charset.
        this.outStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.dest)));
        this.isGeodeticCoors = true;
        this.firstwrite = true;
    }

    @Override
    public DataFormat getFormat() {
        // Returns a fresh format object on each call.
        return new ESRI_ASC();
    }

    @Override
    public String getDestination() {
        return this.dest;
    }

    @Override
    public void excludeNODATA(boolean isNODATA_Excluded) {
        // Nothing to do: this writer does not exclude NODATA values.
    }

    @Override
    public void write(PointRecord[] recs, double[] outXY, int[] outPtCode,
            int len) throws IOException {
        // This overload always throws; grid values go through writeWithUnit.
        throw new UnsupportedOperationException("[ESRI_ASC] Unsupported write method.");
    }

    /**
     * Does nothing, so grid values reach the file only through writeWithUnit.
     */
    @Override
    public void write(PointRecord[] recs, double[] outXY,
            PointDescription[] outRecInfo, int len) throws IOException {
    }

    @Override
    public void writeWithUnit(PointRecord[] recs, double[] outXY,
            PointDescription[] outRecInfo, int len, double[] extraXYZ) throws IOException {

        // col counts values in the current row and cellstart is the first index written. Both
        // restart at 0 on every call, so a row break is placed after each ncols values counted
        // within this call.
        int i, col = 0, cellstart = 0;
        StringBuilder outString = new StringBuilder();

        // The header is written once, on the first call. The cell size comes from the static value
        // left by ESRI_ASC_Reader, replacing the one setHeader stored. The first point of this
        // batch supplies the lower-left center and is not written as a cell, so cellstart is 1 for
        // this call only.
        if (firstwrite) {
            // fetch size
            cellsize = ESRI_ASC_Reader.ascFileCellSize;
            // For projected grids, the cell size is converted from metres to feet when either unit
            // name contains "foot" or "US_ft". The "foot" test runs first, so it wins when both could match.
            if (!this.isGeodeticCoors && (unitHorz.toString().contains("foot") || unitVert.toString().contains("foot"))) {
                // For example, a 30 m cell becomes about 98.43 international feet.
                cellsize = GeoCoorConvertUtil.m2IntlFeet(cellsize);
            } else if (!this.isGeodeticCoors && (unitHorz.toString().contains("US_ft") || unitVert.toString().contains("US_ft"))) {
                cellsize = GeoCoorConvertUtil.m2USFeet(cellsize);
            }
            /* set lower left center, if known */
            xllcenter = outXY[0];
            // Both fields keep the first point; the header below writes outXY directly, which
            // holds the same numbers.
            yllcenter = outXY[1];

            // write out header info
            StringBuilder strHeader = new StringBuilder();
            strHeader
                    .append("NCOLS ")
                    .append(String.valueOf(ncols))
                    .append(NEWLINE);
            strHeader
                    .append("NROWS ")
                    .append(String.valueOf(nrows))
                    .append(NEWLINE);

            // Geographic grids format the origin and cell size with Registry.angularFormat,
            // projected grids with distanceFormat.
            if (this.isGeodeticCoors) {
                strHeader
                        .append("XLLCENTER ")
                        .append(Registry.angularFormat(outXY[0]))
                        .append(NEWLINE);
                strHeader
                        .append("YLLCENTER ")
                        .append(Registry.angularFormat(outXY[1]))
                        .append(NEWLINE);
                strHeader
                        .append("CELLSIZE ")
                        .append(Registry.angularFormat(cellsize))
                        .append(NEWLINE);
            } else {
                strHeader
                        .append("XLLCENTER ")
                        .append(Registry.distanceFormat(outXY[0]))
                        .append(NEWLINE);
                strHeader
                        .append("YLLCENTER ")
                        .append(Registry.distanceFormat(outXY[1]))
                        .append(NEWLINE);
                strHeader
                        .append("CELLSIZE ")
                        .append(Registry.distanceFormat(cellsize))
                        .append(NEWLINE);
            }

            strHeader
                    .append("NODATA_VALUE ")
                    .append(this.nodataStr)
                    .append(NEWLINE);

            // The header enters the buffer before any cell text, so it heads the file.
            outStream.write(strHeader.toString());

            cellstart = 1;
            firstwrite = false;
        }

        // fetch data
        StringBuilder strData = new StringBuilder();
        // Example with dim 3: the point at i = 4 reads its z from outXY[14], that is 4 * 3 + 2.
        for (i = cellstart; i < len; i++) {

            if (this.dim == 3) {
                // Cells that Registry.isNODATA flags are written with the same text as the
                // header's NODATA_VALUE.
                if (Registry.isNODATA(outXY[i * dim + 2])) {
                    // NODATA
                    strData.append(this.nodataStr).append(" ");
                } else {
                    // value
					strData.append(minString(outXY[i * dim + 2])).append(" ");
                }
            } else {
				// With dim 2 or 0 the record's own z is written as it is, with no NODATA check.
				strData.append(minString(recs[i].getZ())).append(" ");
            }

            // output of one row of data is complete
            if (++col == ncols) {
                // For example, with ncols 3 and cellstart 0, row breaks follow indexes 2 and 5.
                strData.append(NEWLINE);
                col = 0;
            }
        }
		
		// The text stays in the buffered writer until the buffer fills or dispose flushes it.
		outStream.write(strData.toString());
    }

    @Override
    public Long write2(PointRecord[] recs, double[] outXY, 
            PointDescription[] pointDescriptions, int bufSize) throws IOException {
		// Writes nothing and reports 0.
		return 0l;
	}
    
    /**
     * Only 2 and 3 are kept; any other value becomes 0, which writeWithUnit handles the same way
     * as 2.
     */
    @Override
    public void setCoorDimension(int outpoints_dim_RSC) {
        // set coordinate dimension
        this.dim = (outpoints_dim_RSC == 2 || outpoints_dim_RSC == 3)? outpoints_dim_RSC
                                                                    : 0;
    }

    @Override
    public void dispose(boolean success) throws IOException {
        // A null stream means dispose already ran, so a second call does nothing. The inner
        // finally closes the stream even when flush fails, and either failure is rethrown naming
        // the destination. The success flag is not consulted.
        if (this.outStream != null) {
            try {
                try {
                    // flush the remaining data
                    this.outStream.flush();
                } finally {
                    // close the stream
                    this.outStream.close();
                    this.outStream = null;
                }
            } catch (IOException cause) {
                throw new IOException("[ESRI_ASC] Unable to close [" + this.dest + "]", cause);
            }
        }
    }

    public void setHeader(ESRI_ASC_Header header) {
        // The row and column counts and the NODATA value feed the header; the stored center and
        // cell size are replaced on the first writeWithUnit call.
        this.ncols = header.nCols();
        this.nrows = header.nRows();
        this.xllcenter = header.xLLCenter();
        this.yllcenter = header.yLLCenter();
        this.cellsize = header.cellSize();
        this.nodata = header.noDATA();
        // Whole numbers drop the ".0", so -9999.0 becomes "-9999".
        this.nodataStr = minString(this.nodata);
    }

    /**
     * NaN fails the whole-number test, because NaN equals nothing, so it goes to distanceFormat. A
     * large whole value such as 1e20 prints every digit: 100000000000000000000.
     */
    private String minString(double d) {
        // 12.0 gives "12" and 12.5 gives the distance format. The infinity check keeps infinities
        // away from BigDecimal.
        if (!Double.isInfinite(d) && d == Math.floor(d)) {
            // remove the unnecessary ".0" at the end of an integer
            return new BigDecimal(d).toPlainString();
        }
        return Registry.distanceFormat(d);
    }

    @Override
    public void writeGTX2IMG(double[] outValueVDatum, int len, int nrows, int ncols,
                                double left, double upper, double right, double bottom) 
                                    throws IOException {
    }

    @Override
    public void setGeoreferencingInfo(String georeferencingInfo) throws VDatumTransformException {
        // The string is parsed with false as the first argument. The grid counts as geographic
        // only when the reported system equals Key.GEO's text, ignoring case; a null system counts
        // as projected.
        SimpleGeoStringNADCON5 geo = new SimpleGeoStringNADCON5(false, georeferencingInfo);
        String coorsType = geo.getCoordinateSystem();
        isGeodeticCoors = (coorsType != null && coorsType.equalsIgnoreCase(Key.GEO.toString()));

        // The units are kept for the feet check on the cell size in writeWithUnit.
        this.unitVert = geo.getVerticalUnit();
        this.unitHorz = geo.getHorizontalUnit();
    }

    @Override
    public boolean hasGeoreferencingInfo() {
        return false;
    }

    @Override
	public void setOutputDimPrecision(int dim_ndx, double precision) {
	}

}
