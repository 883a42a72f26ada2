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
 * A PolygonZ record: the PolyLineZ layout, its parts being rings.
 */
public class PolygonZShape extends PolylineZShape {

    public PolygonZShape(ShapeHeader header, ShapeType shapeType, ByteBuffer content, int maxPoints)
            throws InvalidShapeFileException {
        super(header, shapeType, content, maxPoints);
    }
}
