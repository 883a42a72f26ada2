/*
 * Computes a per-point value from one CRD grid and applies it to the third coordinate of each
 * point. The constructor opens the grid file, and setDimension must run before any transform.
 * transform checks each point against one bounding box, samples the grid for the points inside it
 * and tags the points without a result in their PointDescription. getCRDTranformation subtracts
 * that value from the height, getCRDTranstoNAVD88 adds it back, and close releases the grid.
 */
package gov.priretec.vdatum.referencing;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.transgrid.BoundingBox;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridGTX;

import java.io.Serializable;

public class CRDTransform implements Serializable {
    /**
     * Sampled for every point inside the box; close replaces it with a TransgridGTX built from an
     * empty path after closing the loaded one.
     */
    private TransgridGTX crdGTX;

    /**
     * Spacing between points in the flat coordinate arrays; it must be at least 3 because index
     * j*dimension+2 is read, and at its default of 0 every point would read the first point's
     * values.
     */
    private int dimension;
    /**
     * Serves both as the inside-the-box flag in bbCheck and as the first argument of the grid
     * call.
     */
    private final int bilinear = 0;

    private final BoundingBox[] crdBB = {
        new BoundingBox( 46.37, 238.08, 45.34, 235.69)
    };

    public CRDTransform() throws TransgridException {
        // Builds the path VDATUM_GRIDPATH/CRD/crd with the platform separator, so the file opened
        // is crd.gtx.
        String prefix = Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "CRD"
                + System.getProperty("file.separator") + "crd";
        this.crdGTX = new TransgridGTX(prefix + ".gtx");
    }

    public void close() {
        try {
            this.crdGTX.close();
            this.crdGTX = new TransgridGTX("");
        } catch (TransgridException e) {
            System.err.println("[ignore] Unable to close [CRD] files.");
        }
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    /**
     * Writes into out[j] the grid value for point j, or -999999.0 when the point is outside the
     * box or the grid gives nothing, and records in xDesc[j] which case it was.
     */
    public void transform(double[] x, double[] out, PointDescription[] xDesc, int size)
            throws TransgridException {
        // validate the extents: 0 = inside the grid area, -2 = outside
        int[] bbCheck = new int[size * 1];
        for (int j = 0, base_j = 0 * size; j < size; j++) {
            bbCheck[base_j + j] = (this.crdBB[0].contains(x[j * dimension], x[j * dimension + 1]))
                ? bilinear
                : -2;
        }

        for (int j = 0, base_j = 0 * size; j < size; j++) {
            // Each point is sampled on its own, through a three-value copy, so the grid call never
            // writes into x.
            double[] out_single = new double[3];
            out_single[0] = x[j * dimension];
            out_single[1] = x[j * dimension + 1];
            out_single[2] = x[j * dimension + 2];

            // Keeps -999999.0, the value the height methods below also write for a missing
            // separation, unless the grid call fills it.
            double[] xTransfer = {-999999.0};
            if (bbCheck[base_j + j] == bilinear) {
                int[] labels = new int[3];
                labels[0] = bilinear;
                labels[1] = 0;
                labels[2] = bilinear;
                this.crdGTX.transform(bilinear, out_single, xTransfer, labels, 1);
            }
            out[j] = xTransfer[0];
        }

        // mark the nodata points:
        for (int j = 0; j < size; j++) {
            // Example: a point outside the box gets nodata=y and VertLocation=-2, while one inside
            // the box with no grid value gets VertLocation=-1; both get VertArea CRD.
            if (Registry.isNODATA(out[j])) {
                xDesc[j].put("nodata", "y");
                if (bbCheck[j] == -2) {
                    xDesc[j].put("VertLocation", String.valueOf(-2));
                    xDesc[j].put("VertArea", "CRD");
                } else {
                    xDesc[j].put("VertLocation", String.valueOf(-1));
                    xDesc[j].put("VertArea", "CRD");
                }
            }
        }
    }

    public void getCRDTranformation(double[] orig, double[] transformed, PointDescription[] xLonDesc, int count)
            throws TransgridException {
        // Everything is copied first, so the horizontal values pass through unchanged and only
        // index 2 of each point is altered below.
        System.arraycopy(orig, 0, transformed, 0, count * dimension); // copy horizontal xy
        double[] u = new double[count];
        transform(orig, u, xLonDesc, count); // get separation result for each point

        double[] x = new double[count * dimension];
        System.arraycopy(orig, 0, x, 0, count * dimension); // copy horizontal xy
        for (int t = 0; t < count; t++) // convert longitude from positive east to west
            if (!Registry.isNODATA(x[t * dimension])) x[t * dimension] = 360. - x[t * dimension];

        double[] xtemp = new double[0];
        for (int i = 0; i < count; i++) {
            // Example: height 10.0 with separation 2.5 becomes 7.5; a missing separation
            // overwrites the height with -999999.0.
            if (Registry.isNODATA(u[i])) // bad sep value
                transformed[i * dimension + 2] = -999999.0;
            else // subtract the separation (stored in u)
                transformed[i * dimension + 2] -= u[i];
        }
    }

    public void getCRDTranstoNAVD88(double[] orig, double[] transformed, PointDescription[] xLonDesc, int count)
            throws TransgridException {

        System.arraycopy(orig, 0, transformed, 0, count * dimension); // copy horizontal xy
        double[] u = new double[count];
        transform(orig, u, xLonDesc, count); // get separation result for each point

        double[] x = new double[count * dimension];
        System.arraycopy(orig, 0, x, 0, count * dimension); // copy horizontal xy
        for (int t = 0; t < count; t++) // convert longitude from positive east to west
            if (!Registry.isNODATA(x[t * dimension])) x[t * dimension] = 360. - x[t * dimension];

        double[] xtemp = new double[0];
        for (int i = 0; i < count; i++) {
            // Reverses getCRDTranformation: height 7.5 with separation 2.5 returns to 10.0.
            if (Registry.isNODATA(u[i])) // bad sep value
                transformed[i * dimension + 2] = -999999.0;
            else // convert back to NAVD88 by adding the sep back (stored in u)
                transformed[i * dimension + 2] += u[i];
        }
    }

}
