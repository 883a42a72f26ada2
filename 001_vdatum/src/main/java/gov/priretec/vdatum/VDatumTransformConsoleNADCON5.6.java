package gov.priretec.vdatum;

import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridGTX;
import java.util.Properties;

public final class VDatumTransformConsoleNADCON5 {

    /*
     * Local properties
     */
    /**
     * The dimension of input/output.
     * <br>2 - horizontal only
     * <br>3 - horizontal and verticals
     */
    private int dimension;

    /**
     * A reference to the sigma info of vdatum grid.
     *
     */
    private Properties sigmainf;
    /**
     * String group of tidal region(s) obtained from points, separated by ';'.
     */
    private String tidalRegion;
    /**
     * String group of zone(s) obtained from points, separated by ';'.
     */
    private String zoneList;
    /**
     * String group of region(s) obtained from points. ex, conus;prvi
     */
    private String natRegion;

    private double[] uncSrcPts;
    private String uncFileLocation;


    /**
     * Reset the zone list.
     */
    public void resetZoneList() {
        // An empty list lets the next non-blank zone replace it instead of being appended after
        // ';'.
        zoneList = "";
    }

    /**
     * update the zone list from the points
     *
     * @param points the points
     * @param transformVerifyLevel the number of points to read
     */
    public void updateZoneList(PointDescription[] points, int transformVerifyLevel) {
        // transformVerifyLevel must not exceed points.length.
        for (int i = 0; i < transformVerifyLevel; i++) {
            String zone = points[i].get("oZone");
            if (zone != null && zone.trim().length() > 0) {
                if (zoneList == null || zoneList.trim().length() <= 0)
                    zoneList = zone;
                else {
                    // The duplicate check is a substring match on the whole list, so a zone whose
                    // name appears inside an already listed one is not appended.
                    if (!zoneList.contains(zone))
                        zoneList += ";" + zone;
                }
            }
        }
    }

    /**
     * Get the zone list.
     *
     * @return the zones separated by ';'
     */
    public String getZoneList() {
        return this.zoneList;
    }

    /**
     * Reset internal lists.
     */
    public void resetRegionLists() {
        tidalRegion = "";
        natRegion = "";
    }

    /**
     * Update the lists from the points
     *
     * @param points the points
     * @param transformVerifyLevel the number of points to read
     */
    public void updateRegionLists(PointDescription[] points, int transformVerifyLevel) {
        // Regions are collected only for 3-D input; in 2-D the lists stay as last reset.
        if (dimension == 3) {
            for (int i = 0; i < transformVerifyLevel; i++) {
                if (!points[i].isNODATA()) {
                    String vArea = points[i].get("VertArea");
                    if (vArea != null && vArea.trim().length() > 0) {
                        if (tidalRegion == null || tidalRegion.trim().length() <= 0)
                            tidalRegion = vArea;
                        else {
                            if (!tidalRegion.contains(vArea))
                                tidalRegion += ";" + vArea;
                        }
                    }

                    String nat_region = points[i].get("region");
                    // Any region other than "prvi" in any case, including a missing one, is
                    // counted as "conus".
                    if (nat_region == null || !nat_region.equalsIgnoreCase("prvi"))
                        nat_region = "conus";
                    if (natRegion == null || natRegion.trim().length() <= 0)
                        natRegion = nat_region;
                    else {
                        if (!natRegion.contains(nat_region))
                            natRegion += ";" + nat_region;
                    }

                }
            }
        }
    }

    /**
     * return MCU from the value of the uncertainty grid file of a location.
     * @param nat The region abbreviation.
     * @param loc The location name of the region.
     * @return The grid value multiplied by 100.
     */
    private double getUncValueFromGTX(String nat, String loc) {
        double[] iValues = new double[1];
        int[] iStatus = new int[3];

        // The three status slots are set before each transform; 35 matches the ID given to the
        // grid below.
        iStatus[0] = 0;
        iStatus[1] = 35;
        iStatus[2] = 1;

        TransgridGTX transGrid = null;

        // Any vertical datum name containing "lmsl" reads the "tss" uncertainty grid instead of an
        // "lmsl" one.
        if (loc.contains("lmsl"))
            loc = "tss";

        // <uncFileLocation>/<loc>_unc.gtx
        String path = uncFileLocation + System.getProperty("file.separator") + loc + "_unc.gtx";
        try {
            transGrid = new TransgridGTX(path);
            transGrid.setID(35);
            transGrid.setDimension(dimension);

            // move a negative longitude into the 0..360 range
            if (!Registry.isNODATA(uncSrcPts[0]) && uncSrcPts[0] < 0) {
                uncSrcPts[0] += 360;
            }

            // Only one point, the first one in uncSrcPts, is transformed.
            transGrid.transform(0, uncSrcPts, iValues, iStatus, 1);

            // the grid value is scaled by 100
            iValues[0] = iValues[0] * 100.0;

        } catch (TransgridException e) {
            System.out.println("\t* Error in UncValueFromGTX transform " + e.getMessage());
        } finally {
            if (transGrid != null)
                transGrid.close();
        }

        return iValues[0];
    }

    /**
     * calculate the mcu values for a group of points with point-level uncertainty including grid uncertainty
     *
     * @param valsIn the point coordinates
     * @param points the points
     * @param transformVerifyLevel the number of points to read
     */
    public void calPointMCUWithUnc(
            double[] valsIn,
            PointDescription[] points,
            int transformVerifyLevel) {

        // Takes the first transformVerifyLevel * dimension values, so valsIn must hold at least
        // that many.
        uncSrcPts = new double[transformVerifyLevel * dimension];
        System.arraycopy(valsIn, 0, uncSrcPts, 0, transformVerifyLevel * dimension);

        if (dimension == 3) {
            for (int i = 0; i < transformVerifyLevel; i++) {
                if (!points[i].isNODATA()) {
                    String nat = points[i].get("region");
                    // Any region not starting with "prvi" in any case, including null, is treated
                    // as "conus".
                    if (nat == null || (nat != null && !nat.toLowerCase().startsWith("prvi")))
                        nat = "conus";

                    String loc = points[i].get("VertArea");
                    // A null VertArea leaves uncFileLocation as the previous point set it; only
                    // the part before the first ':' names the grid folder.
                    if (loc != null) {
                        String[] locs = loc.split(":");
                        uncFileLocation = Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + locs[0];
                    }

                    double umc = calSingleMCU(nat, loc);
                    points[i].put("sigma", Registry.distanceFormat(umc));
                }
            }
        }
    }

    /**
     * calculate the mcu values for a group of points
     *
     * @param points the points
     * @param transformVerifyLevel the number of points to read
     */
    public void calPointMCU(
            PointDescription[] points,
            int transformVerifyLevel) {

        if (dimension == 3) {
            for (int i = 0; i < transformVerifyLevel; i++) {
                if (!points[i].isNODATA()) {
                    String nat = points[i].get("region");
                    if (nat == null || (nat != null && !nat.toLowerCase().startsWith("prvi")))
                        nat = "conus";
                    double umc = calSingleMCU(nat, points[i].get("VertArea"));
                    points[i].put("sigma", Registry.distanceFormat(umc));
                }
            }
        }
    }


    /**
     * calculate the mcu values for a file content
     *
     * @return region and mcu pairs separated by ';'
     */
    public String calFileMCU() {

        String outStr = "";

        if (dimension == 3) {
            String[] nats = new String[0];

            // Tidal regions take precedence; region names are used only when no tidal region was
            // collected, otherwise nats stays empty and the loop below does nothing.
            if (tidalRegion != null && tidalRegion.trim().length() > 0) {
                String[] tidalRegionSplit = tidalRegion.split(";");

                for (int i = 0; i < tidalRegionSplit.length; i++) {
                    String nat = "conus";
                    if (tidalRegionSplit[i].toLowerCase().startsWith("prvi")) {
                        nat = "prvi";
                    }

                    double umc = calSingleMCU(nat, tidalRegionSplit[i]);

                    // The output alternates name and value, as "name;value;name;value".
                    if (outStr != null && outStr.trim().length() > 0)
                        outStr += ";" + tidalRegionSplit[i] + ";" + Registry.distanceFormat(umc);
                    else
                        outStr = tidalRegionSplit[i] + ";" + Registry.distanceFormat(umc);
                }

            } else if (natRegion != null && natRegion.trim().length() > 0)
                nats = natRegion.split(";");


            for (int i = 0; i < nats.length; i++) {
                double umc = calSingleMCU(nats[i], null);

                if (outStr != null && outStr.trim().length() > 0)
                    outStr += ";" + nats[i] + ";" + Registry.distanceFormat(umc);
                else
                    outStr = nats[i] + ";" + Registry.distanceFormat(umc);
            }
        }

        return outStr;

    }

    private double getSigmaOfTransformation(final String nat, final Datum fromDatum, final Datum toDatum) {
        double sigma = Double.NaN;

        /*
         * no sigma when transforming from ngvd29 in prvi
         */
        if (nat.equalsIgnoreCase("prvi") && fromDatum == SupportedVerticalDatum.NGVD29)
            return sigma;

        /*
         * these sites take their uncertainty from a grid file
         */
        if ("NJncstemb".equalsIgnoreCase(nat)
                || "NYgr8bay".equalsIgnoreCase(nat)
                || "NYNJhbr".equalsIgnoreCase(nat)
                || "RICTbis".equalsIgnoreCase(nat)) {
            // Squared so these grid sites return sigma squared, the same unit as the values read
            // from sigmainf below.
            double u = getUncValueFromGTX(nat.toLowerCase(), toDatum.getName().toLowerCase());
            return (u * u);
        }

        // With no sigma table loaded, the result is NaN and no message is shown.
        if (sigmainf != null && !sigmainf.isEmpty()) {
            // Keys are lowercased "region.from.to", e.g. region "conus" with datums named "A" and
            // "B" gives "conus.a.b".
            String accuracyKey = (nat + "." + fromDatum.getName() + "." + toDatum.getName()).toLowerCase();
            if (sigmainf.containsKey(accuracyKey)) {
                try {
                    double v = Double.parseDouble(sigmainf.getProperty(accuracyKey));
                    sigma = v * v;
                } catch (Exception e) {
                    VDatumMessage.show(0,
                                       "Unable to get Accuracy value of 4[" + accuracyKey + "] from [vdatum_sigma.inf]");
                    sigma = Double.NaN;
                }

            } else {
                // The reversed pair "region.to.from" is tried next, so one entry covers both
                // directions.
                String accuracyKey2 = (nat + "." + toDatum.getName() + "." + fromDatum.getName()).toLowerCase();
                if (sigmainf.containsKey(accuracyKey2)) {
                    try {
                        double v = Double.parseDouble(sigmainf.getProperty(accuracyKey2));
                        sigma = v * v;
                    } catch (Exception e) {
                        VDatumMessage.show(0,
                                           "Unable to get Accuracy value of 5[" + accuracyKey2 + "] from [vdatum_sigma.inf]");
                        sigma = Double.NaN;
                    }
                } else {
                    VDatumMessage.show(0,
                                       "Unable to get Accuracy value of 6[" + accuracyKey2 + "] from [vdatum_sigma.inf]");
                    sigma = Double.NaN;
                }
            }
        }

        return sigma;
    }

    /**
     * get model accuracy(sigma squared) of the source data
     * @param nat the region
     * @param fromDatum the source datum
     * @return the sigma squared, or NaN when not available
     */
    private double getSigmaOfSourceData(final String nat, final Datum fromDatum) {
        double sigma = Double.NaN;

        /*
         * no sigma when transforming from ngvd29 in prvi
         */
        if (nat.equalsIgnoreCase("prvi") && fromDatum == SupportedVerticalDatum.NGVD29)
            return sigma;

        if (sigmainf != null && !sigmainf.isEmpty()) {
            String accuracyKey = (nat + "." + fromDatum.getName()).toLowerCase();
            if (sigmainf.containsKey(accuracyKey)) {
                try {
                    double v = Double.parseDouble(sigmainf.getProperty(accuracyKey));
                    sigma = v * v;
                } catch (Exception e) {
                    VDatumMessage.show(0,
                                       "Unable to get Accuracy value of 1[" + accuracyKey + "] from [vdatum_sigma.inf]");
                    sigma = Double.NaN;
                }
            } else {
                // Only LMSL falls back to a "region.lmsl" entry; any other datum with no key gives
                // NaN without a message.
                if (fromDatum == SupportedVerticalDatum.LMSL) {
                    String accuracyKey2 = nat + "." + "lmsl";
                    if (sigmainf.containsKey(accuracyKey2)) {
                        try {
                            double v = Double.parseDouble(sigmainf.getProperty(accuracyKey2));
                            sigma = v * v;
                        } catch (Exception e) {
                            VDatumMessage.show(0,
                                               "Unable to get Accuracy value of 2[" + accuracyKey2 + "] from [vdatum_sigma.inf]");
                            sigma = Double.NaN;
                        }
                    }else {
                        VDatumMessage.show(0,
                                           "Unable to get Accuracy value of 3[" + accuracyKey2 + "] from [vdatum_sigma.inf]");
                        sigma = Double.NaN;
                    }
                } else {
                    sigma = Double.NaN;
                }
            }
        }

        return sigma;
    }
}
