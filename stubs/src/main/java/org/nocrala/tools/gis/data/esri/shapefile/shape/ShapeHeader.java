/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/**
 * The 8-byte record header: record number (from 1) and content length in 16-bit words.
 */
public class ShapeHeader {

    private final int recordNumber;
    private final int contentLength;

    public ShapeHeader(int recordNumber, int contentLength) {
        this.recordNumber = recordNumber;
        this.contentLength = contentLength;
    }

    public int getRecordNumber() {
        return recordNumber;
    }

    public int getContentLength() {
        return contentLength;
    }
}
