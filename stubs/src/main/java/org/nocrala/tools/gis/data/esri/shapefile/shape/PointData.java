/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/**
 * One x, y point of a multi-part shape.
 */
public class PointData {

    private final double x;
    private final double y;

    public PointData(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
