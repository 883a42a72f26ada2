/*
 * Holds a shapefile NODATA value and renders it as text; the value starts at 0, not at
 * DEFAULT_NODATA, until setNODATA is called.
 */
package gov.priretec.vdatum.filetransform.esri.shp;

import gov.priretec.vdatum.Registry;

public class ESRI_SHP_Header {

    private double nodata = 0;
    public static final double DEFAULT_NODATA = -9999;

    public double noDATA() {
        return nodata;
    }

    public String NODATA() {
        // get rid of unnecessary ".0"
        if (!Double.isInfinite(nodata) && nodata == Math.floor(nodata)
                && nodata >= Integer.MIN_VALUE && nodata <= Integer.MAX_VALUE) {
            // The int range check keeps the cast exact: -9999.0 gives "-9999", while a whole value
            // such as 1e12 falls through to distanceFormat.
            return String.valueOf((int) this.nodata);
        }
        return Registry.distanceFormat(this.nodata);
    }

    public void setNODATA(double nodata) {
        this.nodata = nodata;
    }
}
