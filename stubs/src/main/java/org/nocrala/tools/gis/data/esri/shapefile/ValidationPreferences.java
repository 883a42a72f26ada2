/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile;

/**
 * Limits the reader checks while reading records.
 */
public class ValidationPreferences {

    /**
     * A multi-part shape with more points than this is refused as invalid.
     */
    int maxNumberOfPointsPerShape = 10000;

    public void setMaxNumberOfPointsPerShape(int maxNumberOfPointsPerShape) {
        this.maxNumberOfPointsPerShape = maxNumberOfPointsPerShape;
    }
}
