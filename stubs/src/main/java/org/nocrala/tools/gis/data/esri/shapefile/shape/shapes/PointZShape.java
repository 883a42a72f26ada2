/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.nio.ByteBuffer;

import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * A PointZ record: x, y, z, then the optional measure m (0 when the record leaves it out).
 */
public class PointZShape extends PointShape {

    private final double z;
    private final double m;

    public PointZShape(ShapeHeader header, ShapeType shapeType, ByteBuffer content) {
        super(header, shapeType, content);
        z = content.getDouble();
        m = content.remaining() >= 8 ? content.getDouble() : 0;
    }

    public double getZ() {
        return z;
    }

    public double getM() {
        return m;
    }
}
