/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.nio.ByteBuffer;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * A PolyLineZ record: the PolyLine fields, then the Z range and one z per point, then the
 * optional M range and one measure per point (all 0 when the record leaves them out).
 */
public class PolylineZShape extends PolylineShape {

    private final double minZ;
    private final double maxZ;
    private final double[] z;
    private double minM;
    private double maxM;
    private final double[] measures;

    public PolylineZShape(ShapeHeader header, ShapeType shapeType, ByteBuffer content, int maxPoints)
            throws InvalidShapeFileException {
        super(header, shapeType, content, maxPoints);
        int n = getNumberOfPoints();
        minZ = content.getDouble();
        maxZ = content.getDouble();
        z = new double[n];
        for (int i = 0; i < n; i++) {
            z[i] = content.getDouble();
        }
        measures = new double[n];
        if (content.remaining() >= 16 + 8 * n) {
            minM = content.getDouble();
            maxM = content.getDouble();
            for (int i = 0; i < n; i++) {
                measures[i] = content.getDouble();
            }
        }
    }

    public double getMinZ() {
        return minZ;
    }

    public double getMaxZ() {
        return maxZ;
    }

    public double[] getZ() {
        return z;
    }

    public double getMinM() {
        return minM;
    }

    public double getMaxM() {
        return maxM;
    }

    public double[] getMeasures() {
        return measures;
    }
}
