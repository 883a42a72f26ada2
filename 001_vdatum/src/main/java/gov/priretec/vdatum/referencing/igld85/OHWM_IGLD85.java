package gov.priretec.vdatum.referencing.igld85;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.transgrid.BoundingBox;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridGTX;

import java.io.Serializable;

/**
 * Converts between ellipsoid-referenced heights and IGLD85 using five hydrographic GTX grids and a
 * gravity grid. Each point occupies dimension doubles, with longitude, latitude and height at
 * offsets 0, 1 and 2.
 */
public final class OHWM_IGLD85 implements Serializable {
    private static final long serialVersionUID = -5486066136234030789L;

    private TransgridGTX[] hydrocGTX;  // hydrographic grids

    private final GravBlock gravBlock;

    /** coverage of each hydrographic grid, in the same order as the grid files. */
    private final BoundingBox hydrocBB[] = {
            new BoundingBox(42.75D, 277.75D, 42.25D, 276.75D),
            new BoundingBox(43.00D, 281.50D, 41.25D, 276.25D),
            new BoundingBox(44.50D, 284.25D, 43.00D, 280.00D),
            new BoundingBox(49.25D, 275.75D, 46.25D, 267.75D),
            new BoundingBox(46.75D, 280.50D, 41.50D, 271.75D), };

    private int dimension;

    /** interpolation method passed to the grid lookup. */
    private final int bilinear = 0;

    /**
     * Grid files hydroc1..hydroc5.gtx get IDs 0-4. These IDs match the hydrocBB order and the
     * offset cases in both height methods.
     */
    public OHWM_IGLD85() throws TransgridException {
        // initialize the hydrographic grid files.
        String path = Registry.VDATUM_GRIDPATH+System.getProperty("file.separator")+"IGLD85"+System.getProperty("file.separator")+"hydroc";
        this.hydrocGTX = new TransgridGTX[5];
        try {
            this.hydrocGTX[0] = new TransgridGTX(path + "1.gtx");
            this.hydrocGTX[0].setID(0);

            this.hydrocGTX[1] = new TransgridGTX(path + "2.gtx");
            this.hydrocGTX[1].setID(1);

            this.hydrocGTX[2] = new TransgridGTX(path + "3.gtx");
            this.hydrocGTX[2].setID(2);

            this.hydrocGTX[3] = new TransgridGTX(path + "4.gtx");
            this.hydrocGTX[3].setID(3);

            this.hydrocGTX[4] = new TransgridGTX(path + "5.gtx");
            this.hydrocGTX[4].setID(4);

            // create a GravBlock instance.
            this.gravBlock = new GravBlock(Registry.VDATUM_GRIDPATH+System.getProperty("file.separator")+"IGLD85");
        } catch (TransgridException | RuntimeException xcp) {
            // close the grids opened so far.
            for (TransgridGTX gtx : this.hydrocGTX) {
                if (gtx != null) {
                    gtx.close();
                }
            }
            throw xcp;
        }
    }

    /**
     * If closing any grid throws, the remaining grids and the gravity block are not closed; the
     * error is only printed.
     */
    public void close() {
        try {
            // close all files.
            for (int i = 0; i < this.hydrocGTX.length; i++) {
                this.hydrocGTX[i].close();
            }

            this.hydrocGTX = new TransgridGTX[0];

            this.gravBlock.close();
        } catch (TransgridException xcp) {
            String msg = "[ignore] Unable to close [IGLD85] files.";
            System.err.println(msg);
        }
    }

    /**
     * Must be called before any conversion. It sets the stride per point, which must be at least 3
     * because heights are read at offset 2, and it is forwarded to the gravity block.
     */
    public void setDimension(int d) {
        this.dimension = d;
        this.gravBlock.setDimension(this.dimension);
    }

    /**
     * Get the hydrographic surface height.
     * 
     * @param geodetic_lonlat
     *            longitude and latitude in degrees.
     * @param gtx_height
     *            gtx height in meters that is going to be reassigned as output.
     * @param pointinfo
     *            point description that stores additional information.
     * @param hcArray
     *            index of the hydrographic grid used for each point (output).
     * @param numpts
     *            number of points.
     * @throws TransgridException
     */
    private void transform(double[] geodetic_lonlat, double[] gtx_height, PointDescription[] pointinfo, double[] hcArray, int numpts)
            throws TransgridException {
        // determine which hydrographic surface is applicable.
        int[] hydroc_num = new int[numpts * 5];

        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < numpts; j++) {
                // Grid-major layout, index grid*numpts + point: 0 means the point is inside that
                // grid's box, -2 means outside.
                hydroc_num[i * numpts + j] = this.hydrocBB[i].contains(
                        geodetic_lonlat[j * this.dimension],
                        geodetic_lonlat[j * this.dimension + 1]) ? 0 : -2;
            }
        }

        for (int i = 0; i < numpts; i++) {
            // find the first hydrographic surface which has the point in. IF
            // not nodata, then break out of the loop.

            int nhc = 0;

            double pt[] = { 0, 0 };
            pt[0] = geodetic_lonlat[i * this.dimension];
            pt[1] = geodetic_lonlat[i * this.dimension + 1];

            // Stays at the nodata marker when no box contains the point.
            double tmpD[] = { -999999.0D };

            // Grids are tried in index order, and the first one with data wins. Boxes 0 and 4
            // overlap, so reordering the grids changes results.
            while (nhc < 5) {
                if (hydroc_num[nhc * numpts + i] == 0) {
                    // Interpolation method, then grid index, then 0.
                    int[] parameter = { this.bilinear, nhc, 0 };
                    // Records the last grid tried even when it returned nodata. A point outside
                    // every box keeps the default 0.
                    hcArray[i] = nhc;
                    this.hydrocGTX[nhc].transform(0, pt, tmpD, parameter, 1);

                    if (!Registry.isNODATA(tmpD[0])) {
                        nhc = 5;
                    } else {
                        nhc += 1;
                    }
                } else {
                    nhc += 1;
                }
            }
            gtx_height[i] = tmpD[0];
        }

        // if any point does not have any height value, then put a nodata
        // identifier to the point.
        for (int k = 0; k < numpts; k++) {
            if (Registry.isNODATA(gtx_height[k])) {
                pointinfo[k].put("nodata", "y");

                // Each point's box results sit at k + g*numpts. All five at -2 means outside every
                // box (VertLocation -2). Otherwise it was inside a box but every grid gave nodata
                // (VertLocation -1).
                if (hydroc_num[k] == -2 && hydroc_num[k + numpts] == -2
                        && hydroc_num[k + 2 * numpts] == -2
                        && hydroc_num[k + 3 * numpts] == -2
                        && hydroc_num[k + 4 * numpts] == -2) {
                    pointinfo[k].put("VertLocation", String.valueOf(-2));
                    pointinfo[k].put("VertArea", "IGLD85");
                } else {
                    pointinfo[k].put("VertLocation", String.valueOf(-1));
                    pointinfo[k].put("VertArea", "IGLD85");
                }
            }
        }
    }

    /**
     * get NAVD88 height from certain point which is described by the
     * lonlats.
     * 
     * @param geodetic_lonlat
     *            longitude and latitude in Decimal degrees.
     * @param ellipsoid_height
     *            output coordinates; height unit : meters.
     * @param pointinfo
     *            instance of pointDescription which stores some comments.
     */
    public void getNAVD88Height(double[] geodetic_lonlat,
            double[] ellipsoid_height, PointDescription[] pointinfo, int numpts)
            throws TransgridException {

        // Copies every coordinate through to the output. Only the third value of each point is
        // overwritten, so points with nodata gravity keep their input height.
        System.arraycopy(geodetic_lonlat, 0, ellipsoid_height, 0, numpts
                * this.dimension);

        double[] geopotential = new double[numpts];
        double[] gtx_height = new double[numpts];
        double[] hcNumber = new double[numpts];

        // tells if the hydrographic surface covers this locaction.
        transform(geodetic_lonlat, gtx_height, pointinfo, hcNumber, numpts);

        // get IGLD85 geopotential number.
        double[] lonlat = new double[numpts * this.dimension];
        System.arraycopy(geodetic_lonlat, 0, lonlat, 0, numpts * this.dimension);

        // convert the longitude for the gravity grid.
        for (int i = 0; i < numpts; i++) {
            if (!Registry.isNODATA(lonlat[i * this.dimension])) {
                // The gravity grid is read at 360 minus the input longitude, e.g. 277.0 becomes
                // 83.0. Nodata longitudes are left unchanged.
                lonlat[i * this.dimension] = 360D - lonlat[i * this.dimension];
            }
        }

        // get gravity.
        this.gravBlock.getGravity(lonlat, geopotential, numpts);

        double[] ellipsoidHeight = new double[0];

        // get the NAVD88 height.
        for (int i = 0; i < numpts; i++) {
            // Gravity nodata flags the point, and the output height is not overwritten.
            if (Registry.isNODATA(geopotential[i])) {
                pointinfo[i].put("grav_gal", String.valueOf(-999999));
                pointinfo[i].put("nodata", "y");
            } else {
                // Gravity is divided by 1000 before entering the quadratic, the same as in
                // getIGLD85Height.
                geopotential[i] = geopotential[i] / 1000.0D;

                if (!Registry.isNODATA(gtx_height[i])
                        && !Registry.isNODATA(geodetic_lonlat[i
                                * this.dimension + 2])) {
                    int hcType = (int) Math.round(hcNumber[i]);
                    double hc = 0;
                    // The per-grid offsets are keyed by grid index 0-4. They must match the ones
                    // subtracted in getIGLD85Height for the two conversions to be inverses.
                    switch (hcType) {
                    case 0:
                        hc = geodetic_lonlat[(i * this.dimension) + 2] + 175.70D;
                        break;
                    case 1:
                        hc = geodetic_lonlat[(i * this.dimension) + 2] + 174.77D;
                        break;
                    case 2:
                        hc = geodetic_lonlat[(i * this.dimension) + 2] + 75.40D;
                        break;
                    case 3:
                        hc = geodetic_lonlat[(i * this.dimension) + 2] + 183.82D;
                        break;
                    case 4:
                        hc = geodetic_lonlat[(i * this.dimension) + 2] + 177.24D;
                        break;
                    default:
                    }

                    double dynamicHeight = (hc + gtx_height[i]); // meters.
                    pointinfo[i].put("dynamicHeight_m", String.valueOf(dynamicHeight));

                    double height_km = (dynamicHeight * 980.6199203)
                            / 1000.0D;

                    // Inverts the dynamic-height formula in getIGLD85Height. It solves 0.0424*h^2
                    // + g*h - C = 0 for h in km: 0.1696 is 4*0.0424 and 0.0848 is 2*0.0424.
                    // Example: g = 1, C = 0.100424 gives (-1 + 1.00848) / 0.0848 = 0.1 km.
                    ellipsoid_height[i * this.dimension + 2] = (-geopotential[i] + Math
                            .sqrt(geopotential[i] * geopotential[i] + 0.1696D
                                    * height_km))
                            / 0.0848D;

                    ellipsoid_height[i * this.dimension + 2] = ellipsoid_height[i
                            * this.dimension + 2] * 1000.0D; // meters.
                } else {
                    ellipsoid_height[i * this.dimension + 2] = -999999.0D;
                }
            }
        }
    } // getNAVD88Height() ends.

    /**
     * get IGLD85 Height.
     * 
     * @param geodetic_lonlat
     *            longitude and latitude, Decimal degrees.
     * @param igld85_height
     *            output coordinates; height unit: meters.
     * @param pointinfo
     *            information of point.
     */
    public void getIGLD85Height(double[] geodetic_lonlat, double[] igld85_height,
            PointDescription[] pointinfo, int numpts)
            throws TransgridException {

        System.arraycopy(geodetic_lonlat, 0, igld85_height, 0, numpts
                * this.dimension);

        double[] geopotential = new double[numpts];
        double[] gtx_height = new double[numpts];
        double[] hcNumber = new double[numpts];

        // tells if the hydrographic surface covers this locaction.
        transform(geodetic_lonlat, gtx_height, pointinfo, hcNumber, numpts);

        // get IGLD85 geopotential number.
        double[] lonlat = new double[numpts * this.dimension];

        System.arraycopy(geodetic_lonlat, 0, lonlat, 0, numpts * this.dimension);

        // convert the longitude for the gravity grid.
        for (int i = 0; i < numpts; i++) {
            if (!Registry.isNODATA(lonlat[i * this.dimension])) {
                lonlat[i * this.dimension] = 360D - lonlat[i * this.dimension];
            }
        }

        // get gravity.
        this.gravBlock.getGravity(lonlat, geopotential, numpts);

        double[] ellipsoidHeight = new double[0];

        for (int i = 0; i < numpts; i++) {
            if (Registry.isNODATA(geopotential[i])) {
                pointinfo[i].put("grav_gal", String.valueOf(-999999));
                pointinfo[i].put("nodata", "y");
            } else {
                geopotential[i] = geopotential[i] / 1000.0D;

                // The input height must also hold data; otherwise the output is set to nodata.
                if (!Registry.isNODATA(gtx_height[i])
                        && !Registry.isNODATA(geodetic_lonlat[i
                                * this.dimension + 2])) {
                    double height;
                    height = geodetic_lonlat[i * this.dimension + 2] / 1000.0D;
                    // Forward form C = h*(g + 0.0424*h), with h in km. The NAVD88 path takes the
                    // positive root of this quadratic, so both must keep the same 0.0424
                    // coefficient.
                    double height_km = height * (geopotential[i] + 0.0424D
                            * height);
                        
                    // dynamic height in meters.
                    height_km = (height_km * 1000.0D) / 980.6199203;

                    pointinfo[i].put("dynamicHeight_m", String.valueOf(height_km));

                    int hcType = (int)Math.round(hcNumber[i]);
                    
                    System.out.println("hcNumber :>"+hcType);
                    
                    // No case matches an index outside 0-4, and then the output height keeps the
                    // copied input value.
                    switch (hcType) {
                    case 0:
                        igld85_height[i * this.dimension + 2] = ((height_km) - gtx_height[i])
                                - 175.70D;

                        break;
                    case 1:
                        igld85_height[i * this.dimension + 2] = ((height_km) - gtx_height[i])
                                - 174.77D;
                        break;
                    case 2:
                        igld85_height[i * this.dimension + 2] = ((height_km) - gtx_height[i])
                                - 75.40D;
                        break;
                    case 3:
                        igld85_height[i * this.dimension + 2] = ((height_km) - gtx_height[i])
                                - 183.82D;

                        break;
                    case 4:
                        igld85_height[i * this.dimension + 2] = ((height_km) - gtx_height[i])
                                - 177.24D;
                        break;
                    default:

                    }
                } else {
                    igld85_height[i * this.dimension + 2] = -999999.0D;
                }
            }
        }
    } // getIGLD85Height() ends.

} // OHWM_IGLD85 ends.
