/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.exception;

/**
 * Thrown when the stream does not hold a well-formed shapefile.
 */
public class InvalidShapeFileException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidShapeFileException(String message) {
        super(message);
    }
}
