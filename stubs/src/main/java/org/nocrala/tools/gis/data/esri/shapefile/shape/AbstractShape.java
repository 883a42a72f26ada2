/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/**
 * One record of a shapefile: its header and its shape type.
 */
public abstract class AbstractShape {

    private final ShapeHeader header;
    private final ShapeType shapeType;

    protected AbstractShape(ShapeHeader header, ShapeType shapeType) {
        this.header = header;
        this.shapeType = shapeType;
    }

    public ShapeHeader getHeader() {
        return header;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }
}
