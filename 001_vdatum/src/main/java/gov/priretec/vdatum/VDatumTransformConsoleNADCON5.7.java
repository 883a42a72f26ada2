package gov.priretec.vdatum;

import gov.priretec.ngs.grid.Transformer;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.CoordinateTransform;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.NADCON5Transform;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.transgrid.TransgridException;

/**
 * This class is responsible to transform the data points from source file to a
 * destination file.
 */

public final class VDatumTransformConsoleNADCON5 {

    private int                 dimension;
    private Datum               srcHorzDatum;
    private Datum               dstHorzDatum;
    private String              srcCoorSysID;
    private String              dstCoorSysID;
    private String              srcZone;
    private String              dstZone;
    private Unit                srcHorzUnit;
    private Unit                dstHorzUnit;
    private Datum               srcVertDatum;
    private Datum               dstVertDatum;
    private Datum               srcVertPrincipal;
    private Datum               dstVertPrincipal;
    private String              dstGeoidModel;
    private String              srcGeoidModel;
    // EGM datums (EGM96, EGM2008)
    private Datum               dstEGMDatum             = null;
    private Datum               srcEGMDatum             = null;

    private String fileType;

    // XGEOID16B datums
    private Datum               dstXGEO16bDatum         = null;
    private Datum               srcXGEO16bDatum         = null;

    // XGEOID17B datums
    private Datum               dstXGEO17bDatum         = null;
    private Datum               srcXGEO17bDatum         = null;
    
    // XGEOID18B datums
    private Datum               dstXGEO18bDatum         = null;
    private Datum               srcXGEO18bDatum         = null;
    
    // XGEOID19B datums
    private Datum               dstXGEO19bDatum         = null;
    private Datum               srcXGEO19bDatum         = null;


    /**
     * Defaults to 0, which getHighestNAD83 maps to NAD83_2011.
     */
    private int                 vdRegion                = 0;


    /**
     * Sums sigma terms for one source and destination vertical datum pair and returns the total;
     * 0.0 means no transformation is needed. It also writes srcVertPrincipal, srcGeoidModel and
     * dstGeoidModel, so later calls on the same instance see those values. The first early return
     * reached below ends the sum, so the order of the EGM and XGEOID checks decides which single
     * pair is counted.
     */
    private double calSingleMCU(String calculatedRegion, String REGION) {
        double mcuValue = 0.0;
        // NAVD88 to an ellipsoidal datum: NAVD88 acts as its own principal datum
        if (srcVertDatum == SupportedVerticalDatum.NAVD88 && DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)) {
                // This writes the field, not a local, so the principal stays NAVD88 after the call
                // returns.
                srcVertPrincipal = srcVertDatum;
        }

        // if src and dst vertical datum are same, the transformation is not needed.
        if (srcVertDatum == dstVertDatum) {
            // The same datum on both sides with a geoid model on either side still falls through,
            // so the geoid terms below are counted.
            if ((srcGeoidModel == null) && (dstGeoidModel == null)) {
                return mcuValue;
            }
        }


        // Case-insensitive prefix match; any region starting with "prvi" uses plain "prvi" for the
        // NAVD88 and NAD83 terms.
        if ((REGION != null) && REGION.toLowerCase().startsWith("prvi")) {
            calculatedRegion = "prvi";
        }

        // PRVD02 and VIVD09 are treated in the prvi region
        if ((dstVertDatum == SupportedVerticalDatum.PRVD02) || (dstVertDatum == SupportedVerticalDatum.VIVD09)
                || (srcVertDatum == SupportedVerticalDatum.PRVD02) || (srcVertDatum == SupportedVerticalDatum.VIVD09)) {
            calculatedRegion = "prvi";
        }

        // check EGM96, EGM2008 source and destination datums.
        if (srcEGMDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", srcEGMDatum)
                    + getSigmaOfTransformation("conus", srcEGMDatum, SupportedGeodeticDatum.WGS84_G1674);
        } 
        else if (srcVertDatum.getName().contains("EGM")) {
                return  mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                    + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.WGS84_G1674);
        }

        if (dstEGMDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", dstEGMDatum)
                    + getSigmaOfTransformation("conus", dstEGMDatum, SupportedGeodeticDatum.WGS84_G1674);
        } else if (dstVertDatum.getName().contains("EGM")) {
                return  mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                    + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.WGS84_G1674);
        }

        if (srcXGEO16bDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", srcXGEO16bDatum)
                    + getSigmaOfTransformation("conus", srcXGEO16bDatum, SupportedGeodeticDatum.IGS08);
        } else if (srcVertDatum.getName().contains("XGEOID16B")) {
                return mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                    + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.IGS08);
        }

        if (dstXGEO16bDatum != null) {      
                mcuValue = mcuValue + getSigmaOfSourceData("conus", dstXGEO16bDatum)
                    + getSigmaOfTransformation("conus", dstXGEO16bDatum, SupportedGeodeticDatum.IGS08);
        } else if (dstVertDatum.getName().contains("XGEOID16B")) {
                return  mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                    + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.IGS08);
        }

        if (srcXGEO17bDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", srcXGEO17bDatum)
                    + getSigmaOfTransformation("conus", srcXGEO17bDatum, SupportedGeodeticDatum.IGS08);
        } 
        else if (srcVertDatum.getName().contains("XGEOID17B")) {
                return mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                    + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.IGS08);
        }

        if (dstXGEO17bDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", dstXGEO17bDatum)
                    + getSigmaOfTransformation("conus", dstXGEO17bDatum, SupportedGeodeticDatum.IGS08);
        } 
        else if (dstVertDatum.getName().contains("XGEOID17B")) {
                return mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                    + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.IGS08);
        }
        
        if (srcXGEO18bDatum != null) {
                mcuValue = mcuValue + getSigmaOfSourceData("conus", srcXGEO18bDatum)
                    + getSigmaOfTransformation("conus", srcXGEO18bDatum, SupportedGeodeticDatum.IGS08);
            } 
            else if (srcVertDatum.getName().contains("XGEOID18B")) {
                    return mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                        + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.IGS08);
                }

            if (dstXGEO18bDatum != null) {
                    mcuValue = mcuValue + getSigmaOfSourceData("conus", dstXGEO18bDatum)
                        + getSigmaOfTransformation("conus", dstXGEO18bDatum, SupportedGeodeticDatum.IGS08);
            } 
            else if (dstVertDatum.getName().contains("XGEOID18B")) {
                    return mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                        + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.IGS08);
            }
             
            if (srcXGEO19bDatum != null) {
                    mcuValue = mcuValue + getSigmaOfSourceData("conus", srcXGEO19bDatum)
                        + getSigmaOfTransformation("conus", srcXGEO19bDatum, SupportedGeodeticDatum.IGS08);
                } 
                else if (srcVertDatum.getName().contains("XGEOID19B")) {
                        return mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                            + getSigmaOfTransformation("conus", srcVertDatum, SupportedGeodeticDatum.IGS08);
                }

                if (dstXGEO19bDatum != null) {
                        mcuValue = mcuValue + getSigmaOfSourceData("conus", dstXGEO19bDatum)
                            + getSigmaOfTransformation("conus", dstXGEO19bDatum, SupportedGeodeticDatum.IGS08);
                } 
                else if (dstVertDatum.getName().contains("XGEOID19B")) {
                        return mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                            + getSigmaOfTransformation("conus", dstVertDatum, SupportedGeodeticDatum.IGS08);
                }

        // Both principals being NAD83 is a closed case: 8 is added only when isNAD83Datum accepts
        // either datum, and nothing after this point runs.
        if ((srcVertPrincipal == dstVertPrincipal) && (dstVertPrincipal == SupportedGeodeticDatum.NAD83)) {
            if (DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum) ||
                    DatumIdentifierNADCON5.isNAD83Datum(dstVertDatum)) {
                mcuValue += 8;
            } else {
                mcuValue += 0;
            }
            return mcuValue;
        }

        StringBuilder datumArea = new StringBuilder();
        // strip the region name at its first digit to get the base region
        int i = 0;
        int j;
        // Cuts the name at its first digit, e.g. "abc12x" becomes "abc"; a name with no digit is
        // kept whole and null stays null. Names starting with "NYgr8" map to "nygr8bay" because
        // the cut would leave only "NYgr". From here on REGION feeds the LMSL and tidal terms,
        // while calculatedRegion feeds the NAVD88 and NAD83 terms.
        if (REGION != null) {
            if (!REGION.startsWith("NYgr8")) {
                int len = 0;
                char[] temp = new char[len];
                temp = REGION.toCharArray();
                for (j = 0, len = temp.length; j < len; j++) {
                    if (Character.isDigit(temp[j])) {
                        i = REGION.indexOf(temp[j]);
                        REGION = REGION.substring(0, i);
                        break;
                    }
                }
            } else {
                REGION = "nygr8bay";
            }
        }

        if (srcVertDatum != srcVertPrincipal) {
            if (DatumIdentifierNADCON5.isNAD83Datum(srcVertPrincipal)) {
                mcuValue += 4;
            } else {
                if (srcVertDatum == SupportedVerticalDatum.IGLD85) {
                    // IGLD85: no additional uncertainty
                } else if (srcVertDatum == SupportedVerticalDatum.LWD_IGLD85
                        || srcVertDatum == SupportedVerticalDatum.OHWM_IGLD85) {
                    // Assigns 20, replacing whatever was summed before, for LWD_IGLD85 and
                    // OHWM_IGLD85.
                    mcuValue = 20;
                } else {
                    if ((srcVertPrincipal == SupportedGeodeticDatum.NAD83_PACP00)
                            || (srcVertPrincipal == SupportedGeodeticDatum.NAD83_MARP00)) {
                        // PACP00 / MARP00: no additional uncertainty
                    }
                    else if (srcVertPrincipal == SupportedVerticalDatum.NAVD88) {
                        if (srcVertDatum == SupportedVerticalDatum.NGVD29) {
                            mcuValue = mcuValue + getSigmaOfSourceData("conus", srcVertDatum)
                                + getSigmaOfTransformation("conus", SupportedVerticalDatum.NAVD88, srcVertDatum);

                        }
                    } else {
                        if (srcVertDatum == SupportedVerticalDatum.LWD) {
                            // LWD without source and destination geoid adds nothing here
                            mcuValue += 0;
                        }
                        // Every other tidal source, LWD included, adds its own source sigma and
                        // its LMSL link in the stripped region.
                        mcuValue = mcuValue + getSigmaOfSourceData(REGION, srcVertDatum)
                                + getSigmaOfTransformation(REGION, SupportedVerticalDatum.LMSL, srcVertDatum);
                    }
                }
            }
        }
        // The NAD83 source sigma is always taken in "conus"; the NAVD88 link is added only when
        // the destination principal differs, plus the LMSL link when that principal is LMSL.
        if (DatumIdentifierNADCON5.isNAD83Datum(srcVertPrincipal)) {
            mcuValue += getSigmaOfSourceData("conus", SupportedGeodeticDatum.NAD83);
            if (srcVertPrincipal != dstVertPrincipal) {
                mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                        SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedVerticalDatum.NAVD88);
            
                if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
                    mcuValue = mcuValue + getSigmaOfTransformation(REGION, SupportedVerticalDatum.NAVD88,
                            SupportedVerticalDatum.LMSL) + getSigmaOfSourceData(REGION, SupportedVerticalDatum.LMSL);
                }
            }
        }
        if ((srcVertPrincipal == SupportedVerticalDatum.NAVD88)
            || (srcVertPrincipal == SupportedGeodeticDatum.NAD83_PACP00)
            || (srcVertPrincipal == SupportedGeodeticDatum.NAD83_MARP00)) {

            // These two datums already had the total set to 20 above and get no NAVD88 terms here.
            if (srcVertDatum != SupportedVerticalDatum.LWD_IGLD85
                   && srcVertDatum != SupportedVerticalDatum.OHWM_IGLD85) {
                mcuValue += getSigmaOfSourceData(calculatedRegion, SupportedVerticalDatum.NAVD88);

                if (dstVertPrincipal == SupportedVerticalDatum.LMSL) {
                    mcuValue = mcuValue + getSigmaOfTransformation(REGION, SupportedVerticalDatum.NAVD88,
                            SupportedVerticalDatum.LMSL) + getSigmaOfSourceData(REGION, SupportedVerticalDatum.LMSL);

                } else if (DatumIdentifierNADCON5.isNAD83Datum(dstVertPrincipal)) {
                    mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                            SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedGeodeticDatum.NAD83);

                } else {
                    // A missing or empty geoid model is replaced with the registry default and
                    // stored in the field, so later calls see the filled name.
                    if ((srcGeoidModel == null) || (srcGeoidModel.length() <= 0)) {
                        srcGeoidModel = Registry.getGeoidModel(null);
                    }
                    if ((dstGeoidModel == null) || (dstGeoidModel.length() <= 0)) {
                        dstGeoidModel = Registry.getGeoidModel(null);
                    }
                    // The two halves test the same inequality from each side: true when exactly
                    // one model is null or both differ ignoring case, false when both are null.
                    // Differing models add both the NAD83 and the NAVD88 source sigma, each with
                    // its own NAVD88 to NAD83 link.
                    if ((srcGeoidModel != null && !srcGeoidModel.equalsIgnoreCase(dstGeoidModel))
                        || (dstGeoidModel != null && !dstGeoidModel.equalsIgnoreCase(srcGeoidModel))) {
                        // different geoid models on source and destination side
                        mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                                SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedGeodeticDatum.NAD83);
                                
                        mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                                SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedVerticalDatum.NAVD88);
                    }
                }
            }
        }

        // An LMSL source adds its own sigma in the stripped region; a different destination
        // principal adds the NAVD88 link, and the NAD83 link too when that principal is NAD83.
        if  (srcVertPrincipal == SupportedVerticalDatum.LMSL) {
            mcuValue += getSigmaOfSourceData(REGION, SupportedVerticalDatum.LMSL);

            if (srcVertPrincipal != dstVertPrincipal) {
                mcuValue = mcuValue + getSigmaOfTransformation(REGION, SupportedVerticalDatum.NAVD88,
                        SupportedVerticalDatum.LMSL) + getSigmaOfSourceData(calculatedRegion, SupportedVerticalDatum.NAVD88);
                if (DatumIdentifierNADCON5.isNAD83Datum(dstVertPrincipal)) {
                    mcuValue = mcuValue + getSigmaOfTransformation(calculatedRegion, SupportedVerticalDatum.NAVD88, 
                            SupportedGeodeticDatum.NAD83) + getSigmaOfSourceData(calculatedRegion, SupportedGeodeticDatum.NAD83);
                    
                }
            }
        }

        // Mirrors the source side: 4 for a NAD83 principal, 20 assigned for LWD_IGLD85 and
        // OHWM_IGLD85, NGVD29 terms in "conus", other tidal datums through LMSL in the stripped
        // region.
        if (dstVertDatum != dstVertPrincipal) {
            if (DatumIdentifierNADCON5.isNAD83Datum(dstVertPrincipal)) {
                mcuValue += 4;
            } else {
                if (dstVertDatum == SupportedVerticalDatum.IGLD85) {
                    // IGLD85: no additional uncertainty

                } else {
                    if ((dstVertDatum == SupportedVerticalDatum.LWD_IGLD85) ||
                            (dstVertDatum == SupportedVerticalDatum.OHWM_IGLD85)) {
                        mcuValue = 20;
                    }  else if (dstVertPrincipal == SupportedVerticalDatum.NAVD88) {
                        // Destination vertical datum is NGVD29.
                        if (dstVertDatum == SupportedVerticalDatum.NGVD29) {
                            mcuValue = mcuValue + getSigmaOfSourceData("conus", dstVertDatum)
                            + getSigmaOfTransformation("conus", SupportedVerticalDatum.NAVD88, dstVertDatum);
                        }
                    } else {
                        if (dstVertDatum == SupportedVerticalDatum.LWD) {
                            // LWD without source and destination geoid adds nothing here
                            mcuValue += 0;
                        }
                        mcuValue = mcuValue + getSigmaOfTransformation(REGION, SupportedVerticalDatum.LMSL, dstVertDatum)
                                + getSigmaOfSourceData(REGION, dstVertDatum);
                    }
                }
            }
        }
        return mcuValue;
    }
    
    
     /**
     * @return the vdRegion
     */
    public int getVdRegion() {
        return vdRegion;
    }

    /**
     * @param vdRegion
     *            the vdRegion to set
     */
    public void setVdRegion(int vdRegion) {
        this.vdRegion = vdRegion;
    }

    private Datum mainNAD83Datum;
    /**
     * Uses the same numbering as getRegionSelectionIdx, 1 alaska through 9 stlawrence, with 0 also
     * giving NAD83_2011. Any other value prints a message and leaves mainNAD83Datum unchanged.
     */
    private void getHighestNAD83() {
        switch (vdRegion) {
            case 0:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_2011;
                break;
            case 1:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_2011;
                break;
            case 2:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_PACP00;
                break;
            case 3:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_2011;
                break;
            case 4:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_MARP00;
                break;
            case 5:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_PACP00;
                break;
            case 6:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_2011;
                break;
            case 7:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_1986;
                break;
            case 8:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_1986;
                break;
            case 9:
                mainNAD83Datum = SupportedGeodeticDatum.NAD83_1986;
                break;
            default:
                System.out.println(vdRegion + "is invalid region");
                break;
        }
    }
        
    
        /**
         * Expects a lowercase name. Unknown names return 0 after printing, and a null argument
         * makes the string switch throw NullPointerException.
         */
        private int getRegionSelectionIdx(String regionss) {
        int regionIndex = 0;
        switch (regionss) {
            case "alaska":
                regionIndex = 1;
                break;
            case "as":
                regionIndex = 2;
                break;
            case "conus":
                regionIndex = 3;
                break;
            case "guamcnmi":
                regionIndex = 4;
                break;
            case "hawaii":
                regionIndex = 5;
                break;
            case "prvi":
                regionIndex = 6;
                break;
            case "stgeorge":
                regionIndex = 7;
                break;
            case "stpaul":
                regionIndex = 8;
                break;
            case "stlawrence":
                regionIndex = 9;
                break;
            default:
                System.out.println(vdRegion + "is invalid region");
                break;
        }

        return regionIndex;
    }
    
    /**
     * Only the first point decides the region, and Transformer takes its latitude src[1] before
     * its longitude src[0]. lonAX must hold at least ptcnt * dimension values; it is copied, so
     * the conversions below never touch the caller's coordinates. A null srcCoorSysID counts as
     * geographic here.
     */
    public void checkIfRegionIsValid(double[] lonAX, double[] latOY, PointDescription[] ptd, int ptcnt, int regionIDX) {

        double[] src = new double[ptcnt * dimension];

        System.arraycopy(lonAX, 0, src, 0, (ptcnt * dimension));
        Transformer transgrid = null;
        if ((srcCoorSysID == null) || srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {

            // lonAx in degrees. no need to convert
            if (dimension == 3) {
                transgrid = new Transformer(src[1], src[0], "nadcon");
            } else {
                transgrid = new Transformer(src[1], src[0], "nadcon");
            }

            String results = transgrid.transform(true);
            String[] regionAndError = results.split(",");
            String region = transgrid.getRegion();
            // A result mentioning "grids" always throws, batch or not. A null region skips the
            // region check.
            if (results.contains("grids")) {
                throw new IllegalArgumentException("Transformation failure;no NCAT grids found");
            } else if ((region != null) && (getRegionSelectionIdx(region.toLowerCase()) != regionIDX)) {
                // single point: fail; batch: mark the result as no data
                if(ptcnt > 1) {
                    // batch
                    latOY[0] = -99999.0;
                    // With more than one point only the first three latOY entries become -99999.0
                    // and the run continues, so latOY needs at least three entries.
                    latOY[1] = -99999.0;
                    latOY[2] = -99999.0;
                } else {
                    throw new IllegalArgumentException("Selected Region is Invalid!");
                }
            }
        } // if src is geo
        else {
            // projected input: convert to meters and back to geographic coordinates
            if (srcHorzUnit != Unit.METER) {
                // Only the first two values of each point are scaled to meters, and points flagged
                // NODATA are skipped.
                for (int ij = 0; ij < ptcnt; ij++) {
                    if (!ptd[ij].isNODATA()) {
                        src[ij * dimension] = Unit.convert(src[ij * dimension], srcHorzUnit, Unit.METER);
                        src[ij * dimension + 1] = Unit.convert(src[ij * dimension + 1], srcHorzUnit, Unit.METER);
                    }
                }
            }
            CoordinateTransform coordinateTransform = CoordinateTransform.getCoordinateTransformNADCON5(srcHorzDatum,
                    srcCoorSysID, srcZone);
            coordinateTransform.setDimension(dimension);
            // Turns the projected copy back into geographic coordinates in place before the region
            // lookup.
            coordinateTransform.inverseTransform(src, src, ptd, ptcnt);

            if (dimension == 3) {
                transgrid = new Transformer(src[1], src[0], "nadcon");
            } else {
                transgrid = new Transformer(src[1], src[0], "nadcon");
            }
            String results = transgrid.transform(true);
            String[] regionAndError = results.split(",");
            String region = transgrid.getRegion();
            if (results.contains("grids")) {
                throw new IllegalArgumentException("Transformation failure;no NCAT grids found");
            } else if ((region != null) && (getRegionSelectionIdx(region.toLowerCase()) != regionIDX)) {
                // Unlike the geographic branch, a region mismatch on projected input throws even
                // for a batch.
                throw new IllegalArgumentException("Selected Region is Invalid!");
            }
        } // else src is proj

    }

    /**
     * Runs the VERTCON transformation between NGVD29 and NAVD88.
     */
    private void vertconTransform(double[] lonAX, double[] latOY, double[] head, Datum src_vdatum, 
                                   Datum dst_vdatum, PointDescription[] ptd, int ptcnt, boolean convF)
                                    throws TransgridException {
        // Rewrites lonAX in place and may set srcHorzDatum, dstHorzDatum and srcCoorSysID on the
        // instance; those changes outlast the call.
        Datum src_vdatum_tm = src_vdatum;
        Datum dst_vdatum_tm = dst_vdatum;
        double[] dst = new double[ptcnt * dimension]; //output
        
        // shift geographic longitudes by -360 degrees
        if ((srcCoorSysID != null) && srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
            // Only geographic input with a non-null srcCoorSysID is shifted, and NODATA longitudes
            // are left as they are. Each call subtracts 360 again, so the same array must not be
            // passed twice.
            for (int ij = 0; ij < ptcnt; ij++) {
                if (!Registry.isNODATA(lonAX[ij * dimension])) {
                    lonAX[ij * dimension] = lonAX[ij * dimension] - 360.0;
                }
            }
        }
        
        
        // VERTCON runs only between NGVD29 and NAVD88: a NGVD29 destination is reached from
        // NAVD88, a NGVD29 source goes to NAVD88, and the horizontal datum on the other side is
        // set to NAD83_2011 in the field. Pairs without NGVD29 pass through unchanged.
        if (dst_vdatum == SupportedVerticalDatum.NGVD29){
            src_vdatum_tm = SupportedVerticalDatum.NAVD88; //src_vdatum_tm : modified value to fit vertcon process
            dst_vdatum_tm = dst_vdatum; // dst_vdatum_tm : modified value to fit vertcon process
            srcHorzDatum = SupportedGeodeticDatum.NAD83_2011;
        }else if (src_vdatum == SupportedVerticalDatum.NGVD29){
            src_vdatum_tm = src_vdatum; //src_vdatum_tm : modified value to fit vertcon process
            dst_vdatum_tm = SupportedVerticalDatum.NAVD88;// dst_vdatum_tm : modified value to fit vertcon process
            dstHorzDatum = SupportedGeodeticDatum.NAD83_2011;
        }
        
      // Projected NGVD29 input bound for a non-tidal, non-NAVD88 datum with no EGM or XGEOID model
      // is first brought to geographic coordinates. State plane input is only relabelled GEO, with
      // no numbers changed; other systems are converted in lonAX with the same datum on both
      // sides.
      if ((srcCoorSysID != null) && !srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())
              && (src_vdatum == SupportedVerticalDatum.NGVD29) && !DatumIdentifierNADCON5.isTidalDatum(dst_vdatum)
              && (dst_vdatum != SupportedVerticalDatum.NAVD88) && 
              (!(dstXGEO16bDatum != null && dstXGEO16bDatum.getName().contains("XGEOID16B"))) &&
              (!(dstXGEO17bDatum != null && dstXGEO17bDatum.getName().contains("XGEOID17B"))) &&
              (!(dstXGEO18bDatum != null && dstXGEO18bDatum.getName().contains("XGEOID18B"))) &&
              (!(dstXGEO19bDatum != null && dstXGEO19bDatum.getName().contains("XGEOID19B"))) &&
              (!(dstEGMDatum != null && dstEGMDatum.getName().contains("EGM")))) {
            
            // input coordinate system is stateplane!
            if (srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
                // change to GEO. do NOT set datum..
                srcCoorSysID = Key.GEO.toString();
            } else {
                String newEPSGCode = Key.GEO.toString();

                new NADCON5Transform(srcHorzDatum, srcHorzDatum, newEPSGCode, srcCoorSysID, srcHorzUnit, dimension,
                    srcZone, dstZone, dstHorzUnit, convF).transform(lonAX, lonAX, head,
                        ptd, ptcnt, fileType);

            }
        }
        // Runs after the block above; when that block has relabelled state plane input as GEO,
        // this one no longer applies.
        if ((srcCoorSysID != null) && !srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())
                && (dst_vdatum == SupportedVerticalDatum.NGVD29)) {

            if (srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
                // change to GEO. do NOT set datum..
                srcCoorSysID = Key.GEO.toString();
            } else {
                String newEPSGCode = Key.GEO.toString();
                new NADCON5Transform(srcHorzDatum, srcHorzDatum, newEPSGCode, srcCoorSysID, srcHorzUnit, dimension,
                    srcZone, dstZone, dstHorzUnit, convF).transform(lonAX, lonAX, head,
                        ptd, ptcnt, fileType);
            }
        }
        
        new NADCON5Transform(srcHorzDatum, dstHorzDatum, src_vdatum_tm, dst_vdatum_tm, 
                             srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, 
                             dstZone, dstHorzUnit, convF).transform(lonAX, dst, head,
                        latOY, ptd, ptcnt, fileType);

        
        // set vertical location of every point to zero
        for (int ij = 0; ij < ptcnt; ij++) {
            // Every point gets "0", NODATA points included, so each of the first ptcnt entries of
            // ptd must be non-null.
            ptd[ij].put("VertLocation", "0");
        }
        
    }
    


    
}
