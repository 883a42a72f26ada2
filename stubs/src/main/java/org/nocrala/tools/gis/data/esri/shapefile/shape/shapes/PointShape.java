/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.nio.ByteBuffer;

import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * A point record: x, y.
 */
public class PointShape extends AbstractShape {

    private final double x;
    private final double y;

    /**
     * Reads the coordinates from the record content, positioned after the shape type.
     */
    public PointShape(ShapeHeader header, ShapeType shapeType, ByteBuffer content) {
        super(header, shapeType);
        x = content.getDouble();
        y = content.getDouble();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
