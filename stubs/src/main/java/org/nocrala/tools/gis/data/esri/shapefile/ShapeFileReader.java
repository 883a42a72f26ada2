/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.header.ShapeFileHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineZShape;

/**
 * Reads a .shp stream: the main header at construction, then one record per next().
 */
public class ShapeFileReader {

    private final InputStream in;
    private final ValidationPreferences preferences;
    private final ShapeFileHeader header;

    public ShapeFileReader(InputStream is, ValidationPreferences preferences)
            throws IOException, InvalidShapeFileException {
        this.in = new BufferedInputStream(is);
        this.preferences = preferences;
        this.header = new ShapeFileHeader(ByteBuffer.wrap(read(100)));
    }

    public ShapeFileHeader getHeader() {
        return header;
    }

    /**
     * Reads the next record, or returns null at the end of the file. Point, PointZ, PolyLine,
     * PolyLineZ, Polygon and PolygonZ records are read; a record of another type only gives its
     * header and type.
     */
    public AbstractShape next() throws IOException, InvalidShapeFileException {
        byte[] recordHeader = in.readNBytes(8);
        if (recordHeader.length == 0) {
            return null;
        }
        if (recordHeader.length < 8) {
            throw new InvalidShapeFileException("Unexpected end of file in a record header");
        }
        ByteBuffer rh = ByteBuffer.wrap(recordHeader);
        ShapeHeader shapeHeader = new ShapeHeader(rh.getInt(), rh.getInt());
        ByteBuffer content = ByteBuffer.wrap(read(shapeHeader.getContentLength() * 2)).order(ByteOrder.LITTLE_ENDIAN);
        int max = preferences.maxNumberOfPointsPerShape;
        try {
            ShapeType type = ShapeType.parse(content.getInt());
            switch (type) {
            case POINT:
                return new PointShape(shapeHeader, type, content);
            case POINT_Z:
                return new PointZShape(shapeHeader, type, content);
            case POLYLINE:
                return new PolylineShape(shapeHeader, type, content, max);
            case POLYLINE_Z:
                return new PolylineZShape(shapeHeader, type, content, max);
            case POLYGON:
                return new PolygonShape(shapeHeader, type, content, max);
            case POLYGON_Z:
                return new PolygonZShape(shapeHeader, type, content, max);
            default:
                return new AbstractShape(shapeHeader, type) {
                };
            }
        } catch (BufferUnderflowException e) {
            throw new InvalidShapeFileException("Record " + shapeHeader.getRecordNumber() + " is shorter than its shape");
        }
    }

    private byte[] read(int length) throws IOException, InvalidShapeFileException {
        byte[] bytes = in.readNBytes(length);
        if (bytes.length < length) {
            throw new InvalidShapeFileException("Unexpected end of file: " + bytes.length + " of " + length + " bytes");
        }
        return bytes;
    }
}
