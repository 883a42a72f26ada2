/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.nio.ByteBuffer;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * A PolyLine record: box, number of parts, number of points, the index of each part's first
 * point, then the points.
 */
public class PolylineShape extends AbstractShape {

    private final double boxMinX;
    private final double boxMinY;
    private final double boxMaxX;
    private final double boxMaxY;
    private final int[] partFirstPoints;
    private final PointData[] points;

    /**
     * Reads the record content, positioned after the shape type. More than maxPoints points is
     * invalid.
     */
    public PolylineShape(ShapeHeader header, ShapeType shapeType, ByteBuffer content, int maxPoints)
            throws InvalidShapeFileException {
        super(header, shapeType);
        boxMinX = content.getDouble();
        boxMinY = content.getDouble();
        boxMaxX = content.getDouble();
        boxMaxY = content.getDouble();
        partFirstPoints = new int[content.getInt()];
        int numberOfPoints = content.getInt();
        if (numberOfPoints > maxPoints) {
            throw new InvalidShapeFileException("Record " + header.getRecordNumber() + " has " + numberOfPoints
                    + " points, more than the " + maxPoints + " allowed");
        }
        for (int i = 0; i < partFirstPoints.length; i++) {
            partFirstPoints[i] = content.getInt();
        }
        points = new PointData[numberOfPoints];
        for (int i = 0; i < numberOfPoints; i++) {
            points[i] = new PointData(content.getDouble(), content.getDouble());
        }
    }

    public double getBoxMinX() {
        return boxMinX;
    }

    public double getBoxMinY() {
        return boxMinY;
    }

    public double getBoxMaxX() {
        return boxMaxX;
    }

    public double getBoxMaxY() {
        return boxMaxY;
    }

    public int getNumberOfParts() {
        return partFirstPoints.length;
    }

    public int getNumberOfPoints() {
        return points.length;
    }

    public int[] getPartFirstPoints() {
        return partFirstPoints;
    }

    public PointData[] getPoints() {
        return points;
    }
}
