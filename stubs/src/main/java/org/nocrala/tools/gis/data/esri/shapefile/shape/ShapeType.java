/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.shape;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;

/**
 * The shape types of the specification, with their codes.
 */
public enum ShapeType {
    NULL(0), POINT(1), POLYLINE(3), POLYGON(5), MULTIPOINT(8), POINT_Z(11), POLYLINE_Z(13), POLYGON_Z(15),
    MULTIPOINT_Z(18), POINT_M(21), POLYLINE_M(23), POLYGON_M(25), MULTIPOINT_M(28), MULTIPATCH(31);

    private final int code;

    ShapeType(int code) {
        this.code = code;
    }

    /**
     * The type with the given code; any other code is invalid.
     */
    public static ShapeType parse(int code) throws InvalidShapeFileException {
        for (ShapeType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new InvalidShapeFileException("Invalid shape type " + code);
    }
}
