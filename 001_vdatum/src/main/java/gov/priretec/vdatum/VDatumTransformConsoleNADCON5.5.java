package gov.priretec.vdatum;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.CoordinateTransform;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.NADCON5Transform;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.transgrid.TransgridException;
import java.io.IOException;

/**
 * Runs a batch of points from the source system to the destination system. The stages are height
 * preparation, a NADCON5 horizontal step, a geoid or vertical step, a final horizontal step,
 * reprojection, and output unit and sign handling. All datum, unit, zone and coordinate-system
 * settings are read from the fields.
 */
public final class VDatumTransformConsoleNADCON5 {

    /** Dimension of input/ouput data */
    private int dimension;

    /** input horizontal datum */
    private Datum srcHorzDatum;

    /** output horizontal datum */
    private Datum dstHorzDatum;

    /** Input horizontal coordinate system id */
    private String srcCoorSysID;

    /** Output horizontal coordinate system id */
    private String dstCoorSysID;

    /** SPC zone */
    private String srcZone;

    /** SPC zone */
    private String dstZone;

    /** input horizontal unit */
    private Unit srcHorzUnit;

    /** output horizontal unit */
    private Unit dstHorzUnit;

    /** input vertical datum */
    private Datum srcVertDatum;

    /** output vertical datum */
    private Datum dstVertDatum;

    /** input vertical unit */
    private Unit srcVertUnit;

    /** output vertical unit */
    private Unit dstVertUnit;

    /** input data is sounding */
    private boolean isSrcSounding;

    /** output data is sounding */
    private boolean isDstSounding;

    /** Set the principal of the input vertical datum */
    private Datum srcVertPrincipal;

    /** Destination Geoid Model name */
    private String dstGeoidModel;

    /** Source Geoid Model name */
    private String srcGeoidModel;

    /** vd-region index */
    private int vdRegion = 0;

    /** main NAD83 datum of the vd-region */
    private Datum mainNAD83Datum;

    /** Transforms the input points from the source system into the destination system. */
    public void transform(double[] src, double[] dst, PointDescription[] points, int numPoints, String model, int type,
            boolean isEres) throws VDatumTransformException, TransgridException, IOException {
        // check if the region is valid for processing
        checkIfRegionIsValid(src, dst, points, numPoints, type);

        // Points are packed as dimension doubles each: x/longitude, y/latitude, and height when
        // dimension is 3. Example: 4 points in 3D give len 12, with point i at indices 3i, 3i+1
        // and 3i+2. src and dst must hold at least len values, and points at least numPoints
        // entries.
        int len = numPoints * dimension;
        // dst starts as a copy of src, so the early return below yields output equal to input.
        System.arraycopy(src, 0, dst, 0, len);

        // first of all, check to see if it is the same system
        if (isNonTransform()) {
            // Source and target describe the same system, so no unit, sign or NODATA handling is
            // done.
            return;
        }

        // Captured before any datum work. The same value is compared with the output state in the
        // else-branch below and gates the elevation-factor step.
        int srcHorzState = getHorzState(this.srcHorzDatum);

        // mark NODATA
        for (int i = 0; i < numPoints; i++) {
            // A point is marked when either horizontal value is NODATA. The later isNODATA()
            // checks on points rely on this mark.
            if (Registry.isNODATA(src[i * dimension]) || Registry.isNODATA(src[i * dimension + 1])) {
                points[i].put("nodata", "y");
            }
        }

        // All preparation works on copies. src stays as given because later steps read it for
        // NODATA checks, the region box and restoring coordinates.
        double[] tmp = new double[len];
        System.arraycopy(src, 0, tmp, 0, len);

        // prepare the input heights (units and sounding sign)
        if (dimension == 3) {
            // Because && binds tighter than ||, this reads (neither datum is NAD27) || (input is
            // not SPC). The per-point loop therefore runs unless a NAD27 datum meets SPC input;
            // that case falls to the else-if below. When a NAD27 datum is involved, srcCoorSysID
            // must be non-null for the right-hand test.
            if (this.dstHorzDatum != SupportedGeodeticDatum.NAD27 && this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                    || !this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
                for (int i = 0; i < numPoints; i++) {
                    // A NODATA height is marked and skipped, so the NODATA value is never
                    // unit-converted or sign-flipped.
                    if (Registry.isNODATA(tmp[i * dimension + 2])) {
                        points[i].put("nodata", "y");
                        continue;
                    }

                    // Heights are brought to meters for the datum steps. Example: 10 ft input
                    // becomes about 3.048 m.
                    if (srcVertUnit != Unit.METER) {
                        tmp[i * dimension + 2] = Unit.convert(tmp[i * dimension + 2], srcVertUnit, Unit.METER);
                    } else if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                            && dstVertDatum == SupportedVerticalDatum.NAVD88
                            && srcVertDatum == SupportedVerticalDatum.NAVD88 && srcVertUnit == Unit.METER) {
                        // When input is already in meters, only SPC NAVD88-to-NAVD88 heights are
                        // moved to the output vertical unit at this stage.
                        tmp[i * dimension + 2] = Unit.convert(tmp[i * dimension + 2], Unit.METER, dstVertUnit);
                    }

                    // flip sign if sounding
                    if (isSrcSounding) {
                        // The zero test keeps 0.0 as +0.0 instead of -0.0. Otherwise the value
                        // simply changes sign, e.g. depth 12.3 becomes -12.3.
                        tmp[i * dimension + 2] = tmp[i * dimension + 2] != 0.0 ? -tmp[i * dimension + 2] : 0.0;
                    }
                }
            } else if (!DatumIdentifierNADCON5.isEllipsoidalDatum(this.dstHorzDatum, vdRegion)) {
                // In the NAD27-with-SPC case, only metric heights are moved to the output vertical
                // unit, and only for a non-ellipsoidal target. Heights in other units stay as
                // given.
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(tmp[i * dimension + 2]) && srcVertUnit == Unit.METER) {
                        tmp[i * dimension + 2] = Unit.convert(tmp[i * dimension + 2], Unit.METER, dstVertUnit);
                    }
                }
            }
        }

        // src3km is the input to the horizontal steps. For EGM/XGEOID sources, the inverse
        // projection below overwrites it with geographic values.
        double[] src3km = new double[len];
        System.arraycopy(tmp, 0, src3km, 0, len);

        if (this.srcCoorSysID != null && !this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {

            // Horizontal conversion goes into tmp, not src3km, because the inverse projection
            // below reads tmp and writes src3km. Without that projection, src3km keeps the input
            // units.
            if (srcHorzUnit != Unit.METER) {
                for (int i = 0; i < numPoints; i++) {
                    if (points[i].isNODATA()) {
                        continue;
                    }

                    tmp[i * dimension] = Unit.convert(tmp[i * dimension], srcHorzUnit, Unit.METER);
                    tmp[i * dimension + 1] = Unit.convert(tmp[i * dimension + 1], srcHorzUnit, Unit.METER);
                }
            }

            // For 3D projected input, srcVertDatum must be non-null here.
            if (dimension == 3 && (srcVertDatum.getName().contains("EGM")
                    || srcVertDatum.getName().contains("XGEOID"))) {
                CoordinateTransform fct = CoordinateTransform.getCoordinateTransform(this.srcHorzDatum,
                        this.srcCoorSysID, srcZone);
                fct.setDimension(dimension);
                fct.inverseTransform(tmp, src3km, points, numPoints);
            }
        }

        // tmp2ll starts zero-filled and is the scratch output of every NADCON5Transform call
        // below. Later copy loops take a point from tmp2ll only when its first value is not
        // exactly 0.0, so a point no transform wrote keeps its src2ll values, and a real longitude
        // or easting of exactly 0.0 is treated the same way. src2ll starts as a copy of src3km, so
        // points no horizontal branch touches pass through unchanged.
        double[] src2ll = new double[len];
        System.arraycopy(src3km, 0, src2ll, 0, len);
        double[] tmp2ll = new double[len];
        double[][] dataGrid = null;
        double[] newlat = null;

        // Called before the branches below, which read mainNAD83Datum.
        getHighestNAD83();

        if (this.dstHorzDatum == null) {
        }

        // horizontal transform
        if (!DatumIdentifierNADCON5.isEllipsoidalDatum(this.srcHorzDatum, vdRegion)
                || !DatumIdentifierNADCON5.isEllipsoidalDatum(this.dstHorzDatum, vdRegion)
                || SupportedGeodeticDatum.NAD83_MARP00 == this.srcHorzDatum
                || SupportedGeodeticDatum.NAD83_PACP00 == this.srcHorzDatum) {
            if (DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum) && !DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {
                // && binds tighter than ||, so this is (source is none of NAD27, NAD83_1986 or the
                // NAD83 family) || (target is neither NAD83_1986 nor the NAD83 family). When it is
                // false, both ends are NAD83-like and the else at the bottom maps straight from
                // srcHorzDatum to dstHorzDatum.
                if (this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                        && !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) || this.dstHorzDatum
                        != SupportedGeodeticDatum.NAD83_1986 && !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)) {
                    if (this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                            && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                            && !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) || this.dstHorzDatum
                            == SupportedGeodeticDatum.NAD27 && this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                            && DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)) {
                        if ((this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                                || this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                                || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) && (this.dstHorzDatum
                                == SupportedGeodeticDatum.NAD27
                                || this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                                || DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum))
                                && !this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            Datum srcHorzInputDatum = this.mainNAD83Datum;
                            Datum dstHorzInputDatum = this.mainNAD83Datum;
                            NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                    this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone,
                                    dstHorzUnit, isEres);
                            fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
                        }
                    } else {
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
                    }
                } else {
                    // Both ends are NAD27, NAD83_1986 or NAD83 family here, so one NADCON5 step
                    // goes directly from the source datum to the target datum.
                    Datum srcHorzInputDatum = this.srcHorzDatum;
                    Datum dstHorzInputDatum = this.dstHorzDatum;
                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
                }

            } else if (DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum)
                    && DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {

                // For a NAD83 vertical source and a tidal target, this step targets
                // mainNAD83Datum, not dstHorzDatum.
                Datum srcHorzInputDatum = this.srcHorzDatum;
                Datum dstHorzInputDatum = this.mainNAD83Datum;
                NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                        dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

            } else if (srcVertDatum == null && (this.srcHorzDatum == SupportedGeodeticDatum.NAD27
                    || this.srcHorzDatum == SupportedGeodeticDatum.NAD83_1986
                    || DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                    || this.srcHorzDatum != SupportedGeodeticDatum.NAD83_PACP00
                    || this.srcHorzDatum != SupportedGeodeticDatum.NAD83_MARP00) && (this.dstHorzDatum
                    == SupportedGeodeticDatum.NAD27 || this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                    || DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)
                    || this.dstHorzDatum != SupportedGeodeticDatum.NAD83_PACP00
                    || this.dstHorzDatum != SupportedGeodeticDatum.NAD83_MARP00)) {

                Datum srcHorzInputDatum = this.srcHorzDatum;
                Datum dstHorzInputDatum = this.dstHorzDatum;
                NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                        dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
            }

            // if horiz data was in nonmeters, then reconvert meters-to-nonmeter
            if (this.dstHorzDatum != SupportedGeodeticDatum.NAD27 && this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                    && this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                    && srcHorzUnit != Unit.METER) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(dst[i * dimension] + 2.0)) {
                        tmp2ll[i * dimension + 2] = Unit.convert(tmp2ll[i * dimension + 2], Unit.METER, srcHorzUnit);
                        src2ll[i * dimension + 2] = Unit.convert(src2ll[i * dimension + 2], Unit.METER, srcHorzUnit);
                    }
                }
            }

            // Sources with one of these vertical datums go through a geoid or vertcon height step
            // as well as the horizontal shift.
            if (srcVertDatum == SupportedVerticalDatum.NAVD88 || srcVertDatum == SupportedVerticalDatum.ASVD02
                    || srcVertDatum == SupportedVerticalDatum.GUVD04
                    || srcVertDatum == SupportedVerticalDatum.NMVD03
                    || srcVertDatum == SupportedVerticalDatum.PRVD02
                    || srcVertDatum == SupportedVerticalDatum.VIVD09
                    || srcVertDatum == SupportedVerticalDatum.W0_USGG2012
                    || srcVertDatum == SupportedVerticalDatum.NGVD29) {

                // This path needs a NAD83-family source other than NAD83_1986, a non-NAD27 target,
                // and a target vertical datum that is none of tidal, ellipsoidal or the IGLD85
                // variants.
                if (DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                        && !DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                        && !DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)
                        && dstVertDatum != SupportedVerticalDatum.IGLD85
                        && dstVertDatum != SupportedVerticalDatum.LWD_IGLD85
                        && dstVertDatum != SupportedVerticalDatum.OHWM_IGLD85
                        && this.dstHorzDatum != SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986) {
                    double[] useGeoidH = new double[numPoints];
                    boolean foreceAcrossHemisphereCheck = false;
                    // Targets other than the listed ones take a NADCON5 step to mainNAD83Datum.
                    // The listed ones take the vertcon path in the else.
                    if (dstVertDatum != SupportedVerticalDatum.ASVD02
                            && dstVertDatum != SupportedVerticalDatum.GUVD04
                            && dstVertDatum != SupportedVerticalDatum.NMVD03
                            && dstVertDatum != SupportedVerticalDatum.PRVD02
                            && dstVertDatum != SupportedVerticalDatum.VIVD09
                            && dstVertDatum != SupportedVerticalDatum.W0_USGG2012) {
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);
                    } else {
                        // This flag stops the source-geoid step below from running after
                        // vertconTransform has produced the heights. Otherwise the shift would be
                        // applied twice.
                        foreceAcrossHemisphereCheck = true;

                        // add 360 deg to negative longitudes before the grid lookup
                        for (int ii = 0; ii < numPoints; ii++) {
                            // Puts longitudes on the 0–360 scale for the grid lookup, e.g. -64.9
                            // becomes 295.1. Only src3km is shifted.
                            if (!Registry.isNODATA(tmp2ll[ii * dimension]) && src3km[ii * dimension] < 0.0) {
                                src3km[ii * dimension] += 360.0;
                            }
                        }

                        vertconTransform(src3km, useGeoidH, tmp2ll, srcVertDatum, dstVertDatum, points, numPoints,
                                isEres);

                        for (int ii = 0; ii < numPoints; ii++) {
                            // Only non-NODATA shifts replace the height. A NODATA shift leaves the
                            // tmp2ll height from the earlier step in place.
                            if (!Registry.isNODATA(useGeoidH[ii])) {
                                System.out.println("shifts[i]  ****" + useGeoidH[ii]);
                                tmp2ll[ii * dimension + 2] = useGeoidH[ii];
                            }
                        }
                    }

                    // units holds 2 * numPoints + 1 codes. Slots 0..n-1 are per-point codes, -2
                    // for points with any NODATA input and -3 otherwise. Slots n..2n-1 are -1, and
                    // the last slot is 0. Example: 3 points give 7 slots, with indices 6 = 0.
                    int[] units = new int[2 * numPoints + 1];
                    units[numPoints * 2] = 0;
                    for (int t = 0; t < numPoints; t++) {
                        // Any shift vertconTransform left in useGeoidH is cleared here. The branch
                        // above has already written those shifts into tmp2ll heights, so
                        // geoidTransform starts from zero without losing them.
                        useGeoidH[t] = 0.0;
                        units[t] = -3;
                        units[t + numPoints] = -1;

                        // This reads src[t * dimension + 2], so this path relies on 3-value
                        // points.
                        if (Registry.isNODATA(src[t * dimension]) || Registry.isNODATA(src[t * dimension + 1])
                                || Registry.isNODATA(src[t * dimension + 2])) {
                            units[t] = -2;
                            points[t].put("nodata", "y");
                        }

                        // Assign PR region to PRVI cell if the coordinates are within PRVI
                        if (src[t * dimension] >= 291.0 && src[t * dimension] <= 292.0 && src[t * dimension + 1] >= 17.0
                                && src[t * dimension + 1] <= 19.0) {
                            points[t].put("region", "prvi");
                        }

                        if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                                && srcHorzUnit != Unit.METER && !Registry.isNODATA(tmp2ll[t * dimension] + 2.0)) {
                            tmp2ll[t * dimension + 2] = Unit.convert(tmp2ll[t * dimension + 2], Unit.METER,
                                    srcHorzUnit);
                        }
                    }

                    // outputZ is the 0–360 copy used for the geoid lookup. The result is copied
                    // back into src2ll afterward.
                    double[] outputZ = new double[len];
                    System.arraycopy(tmp2ll, 0, outputZ, 0, len);

                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(tmp2ll[i * dimension]) && outputZ[i * dimension] < 0.0) {
                            outputZ[i * dimension] += 360.0;
                        }
                    }

                    // The geoid step runs when the vertical datums differ or the geoid model names
                    // differ. A null name and a non-null name count as different, and names that
                    // differ only in case count as equal.
                    if (srcVertDatum != dstVertDatum || (srcGeoidModel != null || dstGeoidModel != null)
                            && (srcGeoidModel == null || !srcGeoidModel.equalsIgnoreCase(dstGeoidModel))) {
                        if (!foreceAcrossHemisphereCheck) {
                            // Applies the source geoid model (flag false). It is skipped on the
                            // vertcon path.
                            geoidTransform(outputZ, useGeoidH, srcGeoidModel, units, points, numPoints, false);
                        }
                        if (this.dstHorzDatum != dstVertDatum && dstVertDatum == SupportedVerticalDatum.NAVD88) {
                            // Applies the destination geoid model (flag true), only for a NAVD88
                            // target.
                            geoidTransform(outputZ, useGeoidH, dstGeoidModel, units, points, numPoints, true);
                        }
                        srcVertPrincipal = this.srcHorzDatum;
                    }

                    System.arraycopy(outputZ, 0, src2ll, 0, len);

                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(src2ll[i * dimension]) && src2ll[i * dimension] < 0.0) {
                            src2ll[i * dimension] -= 360.0;
                        }
                    }
                } else if (!DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                        || !DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)) {
                    // NAD83 source with a tidal target: the horizontal step goes to
                    // mainNAD83Datum, and no geoid model is applied on this path.
                    if (DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                            && DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {

                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                        double[] useGeoidH = new double[numPoints];
                        int[] units = new int[2 * numPoints + 1];
                        units[numPoints * 2] = 0;

                        if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                                && srcHorzUnit != Unit.METER) {
                            for (int i = 0; i < numPoints; i++) {
                                // Heights are taken back to the SPC input unit, as horizontal
                                // coordinates were converted to meters earlier.
                                if (!Registry.isNODATA(dst[i * dimension] + 2.0)) {
                                    tmp2ll[i * dimension + 2] = Unit.convert(tmp2ll[i * dimension + 2], Unit.METER,
                                            srcHorzUnit);
                                }
                            }
                        }

                        double[] outputZ = new double[len];
                        System.arraycopy(tmp2ll, 0, outputZ, 0, len);

                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(src[i * dimension]) && outputZ[i * dimension] < 0.0) {
                                outputZ[i * dimension] += 360.0;
                            }
                        }

                        System.arraycopy(outputZ, 0, src2ll, 0, len);
                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(src[i * dimension]) && src2ll[i * dimension] < 0.0) {
                                src2ll[i * dimension] -= 360.0;
                            }
                        }

                    } else if (SupportedGeodeticDatum.NAD83_MARP00 == this.srcHorzDatum
                            || SupportedGeodeticDatum.NAD83_PACP00 == this.srcHorzDatum
                            || SupportedGeodeticDatum.NAD83_MARP00 == this.dstHorzDatum
                            || SupportedGeodeticDatum.NAD83_PACP00 == this.dstHorzDatum) {

                        Datum srcHorzInputDatum = this.mainNAD83Datum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                        double[] useGeoidH = new double[numPoints];
                        int[] units = new int[2 * numPoints + 1];
                        units[numPoints * 2] = 0;
                        for (int t = 0; t < numPoints; t++) {
                            useGeoidH[t] = 0.0;
                            units[t] = -3;
                            units[t + numPoints] = -1;

                            if (Registry.isNODATA(src[t * dimension]) || Registry.isNODATA(src[t * dimension + 1])
                                    || Registry.isNODATA(src[t * dimension + 2])) {
                                units[t] = -2;
                                points[t].put("nodata", "y");
                            }

                            // Assign PR region to PRVI cell if the coordinates are within PRVI
                            if (src[t * dimension] >= 291.0 && src[t * dimension] <= 292.0
                                    && src[t * dimension + 1] >= 17.0 && src[t * dimension + 1] <= 19.0) {
                                points[t].put("region", "prvi");
                            }

                            if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                                    && srcHorzUnit != Unit.METER && !Registry.isNODATA(dst[t * dimension] + 2.0)) {
                                tmp2ll[t * dimension + 2] = Unit.convert(tmp2ll[t * dimension + 2], Unit.METER,
                                        srcHorzUnit);
                            }
                        }

                        double[] outputZ = new double[len];
                        System.arraycopy(tmp2ll, 0, outputZ, 0, len);

                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(tmp2ll[i * dimension]) && outputZ[i * dimension] < 0.0) {
                                outputZ[i * dimension] += 360.0;
                            }
                        }

                        geoidTransform(outputZ, useGeoidH, srcGeoidModel, units, points, numPoints, false);

                        System.arraycopy(outputZ, 0, src2ll, 0, len);

                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(src[i * dimension]) && src2ll[i * dimension] < 0.0) {
                                src2ll[i * dimension] -= 360.0;
                            }
                        }

                        // Set only on paths where a geoid step has run.
                        srcVertPrincipal = this.srcHorzDatum;
                    }
                } else {
                    Datum srcHorzInputDatum = this.srcHorzDatum;
                    Datum dstHorzInputDatum = this.mainNAD83Datum;
                    // NAD27 input uses the main NAD83 datum as source
                    if (this.srcHorzDatum == SupportedGeodeticDatum.NAD27) {
                        srcHorzInputDatum = this.mainNAD83Datum;
                    }
                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                    double[] useGeoidH = new double[numPoints];
                    int[] units = new int[2 * numPoints + 1];
                    units[numPoints * 2] = 0;
                    for (int t = 0; t < numPoints; t++) {
                        useGeoidH[t] = 0.0;
                        units[t] = -3;
                        units[t + numPoints] = -1;

                        if (Registry.isNODATA(src[t * dimension]) || Registry.isNODATA(src[t * dimension + 1])
                                || Registry.isNODATA(src[t * dimension + 2])) {
                            units[t] = -2;
                            points[t].put("nodata", "y");
                        }

                        // Assign PR region to PRVI cell if the coordinates are within PRVI
                        if (src[t * dimension] >= 291.0 && src[t * dimension] <= 292.0 && src[t * dimension + 1] >= 17.0
                                && src[t * dimension + 1] <= 19.0) {
                            points[t].put("region", "prvi");
                        }

                        if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                                && srcHorzUnit != Unit.METER && !Registry.isNODATA(dst[t * dimension] + 2.0)) {
                            tmp2ll[t * dimension + 2] = Unit.convert(tmp2ll[t * dimension + 2], Unit.METER,
                                    srcHorzUnit);
                        }
                    }

                    double[] outputZ = new double[len];
                    System.arraycopy(tmp2ll, 0, outputZ, 0, len);

                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(tmp2ll[i * dimension]) && outputZ[i * dimension] < 0.0) {
                            outputZ[i * dimension] += 360.0;
                        }
                    }

                    // Only the source geoid model is applied here, with flag false.
                    geoidTransform(outputZ, useGeoidH, srcGeoidModel, units, points, numPoints, false);

                    System.arraycopy(outputZ, 0, src2ll, 0, len);

                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(src2ll[i * dimension]) && src2ll[i * dimension] < 0.0) {
                            src2ll[i * dimension] -= 360.0;
                        }
                    }

                    srcVertPrincipal = this.srcHorzDatum;
                }
            }
        }

        // mark NODATA
        for (int i = 0; i < numPoints; i++) {
            // Marking again catches points that the horizontal steps turned into NODATA.
            if (Registry.isNODATA(src2ll[i * dimension]) || Registry.isNODATA(src2ll[i * dimension + 1])) {
                points[i].put("nodata", "y");
            }
        }
        // vdst5d2v receives the vertical result. Starting as a copy of src2ll lets points that a
        // vertical call skips keep the horizontal result.
        double[] vdst5d2v = new double[len];
        System.arraycopy(src2ll, 0, vdst5d2v, 0, len);

        // vertical transform
        if (dimension == 3) {
            boolean vertFlag = false;

            // same vertical datum and same geoid model
            if (srcVertDatum == dstVertDatum && (srcGeoidModel == null && dstGeoidModel == null
                    || srcGeoidModel != null && srcGeoidModel.equalsIgnoreCase(dstGeoidModel))) {

                // Only a non-NAD83 vertical datum gets a step here. The result stays geographic
                // ("geo") and is copied per point only where tmp2ll was written.
                if (!DatumIdentifierNADCON5.isNAD83Datum(srcVertDatum)
                        || !DatumIdentifierNADCON5.isNAD83Datum(dstVertDatum)) {

                    Datum srcHorzInputDatum = this.mainNAD83Datum;
                    Datum dstHorzInputDatum = this.mainNAD83Datum;
                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                            "geo", srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                    for (int i = 0; i < numPoints; i++) {
                        if (tmp2ll[i * dimension] != 0.0) {
                            vdst5d2v[i * dimension] = tmp2ll[i * dimension];
                            vdst5d2v[i * dimension + 1] = tmp2ll[i * dimension + 1];
                            vdst5d2v[i * dimension + 2] = tmp2ll[i * dimension + 2];
                        }
                    }
                }

            } else if (DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                    || DatumIdentifierNADCON5.isTidalDatum(srcVertDatum)
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)
                    || this.srcHorzDatum != srcVertDatum && this.dstHorzDatum != dstVertDatum
                    || DatumIdentifierNADCON5.isOrthometricDatum(dstVertDatum)
                    || srcVertDatum == SupportedVerticalDatum.IGLD85 || dstVertDatum == SupportedVerticalDatum.IGLD85
                    || srcVertDatum == SupportedVerticalDatum.LWD_IGLD85
                    || dstVertDatum == SupportedVerticalDatum.LWD_IGLD85
                    || srcVertDatum == SupportedVerticalDatum.OHWM_IGLD85
                    || dstVertDatum == SupportedVerticalDatum.OHWM_IGLD85
                    || dstVertDatum == SupportedVerticalDatum.NAVD88
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) {

                if (this.srcHorzDatum == SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum == SupportedGeodeticDatum.NAD83_1986
                        && DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) || this.dstHorzDatum
                        != SupportedGeodeticDatum.NAD27 && this.dstHorzDatum != SupportedGeodeticDatum.NAD83_1986
                        && !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum) || this.dstHorzDatum != dstVertDatum) {

                    // NAD27 output from a NAD83 source: the shift goes to mainNAD83Datum, and for
                    // projected output only x and y are taken from tmp2ll. The height in src2ll
                    // stays from the earlier step.
                    if (this.dstHorzDatum == SupportedGeodeticDatum.NAD27
                            && DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) {

                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.mainNAD83Datum;
                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit,
                                isEres);
                        fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                        if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            for (int i = 0; i < numPoints; i++) {
                                if (tmp2ll[i * dimension] != 0.0) {
                                    src2ll[i * dimension] = tmp2ll[i * dimension];
                                    src2ll[i * dimension + 1] = tmp2ll[i * dimension + 1];
                                }
                            }
                        }

                        // Reads src2ll and writes vdst5d2v. Any point whose resulting height is
                        // NODATA is marked just below.
                        verticalTransform(src2ll, vdst5d2v, points, numPoints, vertFlag, isEres);

                        // reset NODATA
                        for (int i = 0; i < numPoints; i++) {
                            if (Registry.isNODATA(vdst5d2v[i * dimension + 2])) {
                                points[i].put("nodata", "y");
                            }
                        }

                    } else if (DatumIdentifierNADCON5.isOrthometricDatum(srcVertDatum)
                            && DatumIdentifierNADCON5.isOrthometricDatum(dstVertDatum)
                            || DatumIdentifierNADCON5.isOrthometricDatum(srcVertDatum)
                            && DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)
                            || (DatumIdentifierNADCON5.isOrthometricDatum(srcVertDatum)
                            || srcVertDatum == SupportedGeodeticDatum.NAD83_1986)
                            && DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {

                        // NODATA heights are fed to the vertical shift as 0.0, so the lookup gets
                        // a number for every point.
                        for (int i = 0; i < numPoints; i++) {
                            if (Registry.isNODATA(src2ll[i * dimension + 2])) {
                                src2ll[i * dimension + 2] = 0.0;
                            }
                        }

                        // Vertical Shift
                        verticalTransform(src2ll, vdst5d2v, points, numPoints, vertFlag, isEres);

                        // reset NODATA
                        for (int i = 0; i < numPoints; i++) {
                            if (Registry.isNODATA(vdst5d2v[i * dimension + 2])) {
                                points[i].put("nodata", "y");
                            }
                        }

                    } else {

                        // Projected input is taken through a main-NAD83 to main-NAD83 step first.
                        // For SPC input in non-metric units, heights are then put back in the
                        // input unit.
                        if (this.srcCoorSysID != null && !this.srcCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            Datum srcHorzInputDatum = this.mainNAD83Datum;
                            Datum dstHorzInputDatum = this.mainNAD83Datum;
                            NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum,
                                    this.srcCoorSysID, dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone,
                                    dstHorzUnit, isEres);
                            fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                            if (this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString()) && srcHorzUnit != Unit.METER) {
                                for (int i = 0; i < numPoints; i++) {
                                    if (!Registry.isNODATA(dst[i * dimension] + 2.0)) {
                                        tmp2ll[i * dimension + 2] = Unit.convert(tmp2ll[i * dimension + 2], Unit.METER,
                                                srcHorzUnit);
                                        src2ll[i * dimension + 2] = Unit.convert(src2ll[i * dimension + 2], Unit.METER,
                                                srcHorzUnit);
                                    }
                                }
                            }
                        }

                        if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            for (int i = 0; i < numPoints; i++) {
                                if (tmp2ll[i * dimension] != 0.0) {
                                    src2ll[i * dimension] = tmp2ll[i * dimension];
                                    src2ll[i * dimension + 1] = tmp2ll[i * dimension + 1];
                                    src2ll[i * dimension + 2] = tmp2ll[i * dimension + 2];
                                }
                            }
                        }

                        verticalTransform(src2ll, vdst5d2v, points, numPoints, vertFlag, isEres);

                        // reset NODATA
                        for (int i = 0; i < numPoints; i++) {
                            if (Registry.isNODATA(vdst5d2v[i * dimension + 2])) {
                                points[i].put("nodata", "y");
                            }
                        }
                    }
                } else {

                    // The step runs from mainNAD83Datum to the output datum before the vertical
                    // shift.
                    Datum srcHorzInputDatum = this.mainNAD83Datum;
                    Datum dstHorzInputDatum = this.dstHorzDatum;
                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, this.srcCoorSysID,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(src3km, src2ll, tmp2ll, points, numPoints, model);

                    if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                        for (int i = 0; i < numPoints; i++) {
                            if (tmp2ll[i * dimension] != 0.0) {
                                src2ll[i * dimension] = tmp2ll[i * dimension];
                                src2ll[i * dimension + 1] = tmp2ll[i * dimension + 1];
                                src2ll[i * dimension + 2] = tmp2ll[i * dimension + 2];
                            }
                        }
                    }

                    // Only this call passes true. The other calls pass vertFlag, which is never
                    // changed from false.
                    verticalTransform(src2ll, vdst5d2v, points, numPoints, true, isEres);

                    // reset NODATA
                    for (int i = 0; i < numPoints; i++) {
                        if (Registry.isNODATA(vdst5d2v[i * dimension + 2])) {
                            points[i].put("nodata", "y");
                        }
                    }
                }
            }
        }

        double[] emptyOut = new double[0];
        // Same datum and same coordinate system id: only the height is taken from the transform
        // result. Horizontal coordinates are restored from src, so no horizontal shift ever
        // reaches the output in this case.
        if (this.srcHorzDatum == this.dstHorzDatum && this.srcCoorSysID != null
                && this.srcCoorSysID.equalsIgnoreCase(dstCoorSysID)) {
            System.arraycopy(vdst5d2v, 0, dst, 0, len);
            for (int i = 0; i < numPoints; i++) {
                dst[i * dimension] = src[i * dimension];
                dst[i * dimension + 1] = src[i * dimension + 1];
            }
            // check here in case src & dest have same srschemes but need unit reset
            if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString()) && dstHorzUnit != srcHorzUnit) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(dst[i * dimension])) {
                        dst[i * dimension] = Unit.convert(dst[i * dimension], srcHorzUnit, dstHorzUnit);
                    }

                    if (!Registry.isNODATA(dst[i * dimension + 1])) {
                        dst[i * dimension + 1] = Unit.convert(dst[i * dimension + 1], srcHorzUnit, dstHorzUnit);
                    }
                }
            }
            double[] emptyTmp = new double[0];
        } else {
            if (srcHorzState != getHorzState(this.dstHorzDatum)) {
                System.arraycopy(vdst5d2v, 0, new double[len], 0, len);
                double[] emptyTmp = new double[0];
            }

            // convert back into regular longitude
            if (dstCoorSysID.equals(Key.GEO.toString())) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                        vdst5d2v[i * dimension] -= 360.0;
                    }
                }
            }

            // dst now holds the vertical result. The steps below refine dst in place.
            System.arraycopy(vdst5d2v, 0, dst, 0, len);

            // A final horizontal step runs only in 3D, and only when a horizontal datum is outside
            // the NAD83 family or differs from its vertical datum.
            if ((!DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) || this.srcHorzDatum != srcVertDatum
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum) || this.dstHorzDatum != dstVertDatum)
                    && dimension == 3) {

                // Non-NAD83 source to a NAD83-family or NAD27 target, with a non-tidal target and
                // a non-ellipsoidal source height: the step runs from mainNAD83Datum to the output
                // datum on geographic input.
                if (this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                        && !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum) && (this.dstHorzDatum
                        == SupportedGeodeticDatum.NAD27 || this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                        || DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum))
                        && !DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                        && !DatumIdentifierNADCON5.isEllipsoidalDatum(srcVertDatum, vdRegion)) {

                    Datum srcHorzInputDatum = this.mainNAD83Datum;
                    Datum dstHorzInputDatum = this.dstHorzDatum;
                    String coordIds = "geo";

                    // reset input for the longitude <180
                    if (coordIds.equals(Key.GEO.toString())) {
                        // Longitudes above 180 are folded back before the geographic step, e.g.
                        // 284.5 becomes -75.5.
                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                vdst5d2v[i * dimension] -= 360.0;
                            }
                        }
                    }

                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    // Reads vdst5d2v and writes dst. tmp2ll receives the scratch output used by
                    // the reprojection below.
                    fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);

                } else if (this.srcHorzDatum != SupportedGeodeticDatum.NAD27
                        && this.srcHorzDatum != SupportedGeodeticDatum.NAD83_1986
                        && !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                        || this.dstHorzDatum == SupportedGeodeticDatum.NAD27
                        || this.dstHorzDatum == SupportedGeodeticDatum.NAD83_1986
                        || DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)
                        || !DatumIdentifierNADCON5.isEllipsoidalDatum(srcVertDatum, vdRegion)
                        || !DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion)) {

                    // NAD83_2011 source to another NAD83-family target when a tidal datum is
                    // involved. Projected input is first treated as geographic with folded
                    // longitudes.
                    if (this.srcHorzDatum == SupportedGeodeticDatum.NAD83_2011
                            && this.dstHorzDatum != SupportedGeodeticDatum.NAD83_2011
                            && DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)
                            && (DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                            || DatumIdentifierNADCON5.isTidalDatum(srcVertDatum))) {

                        String coordIds = this.srcCoorSysID;
                        if (!this.srcCoorSysID.equals(Key.GEO.toString())) {
                            coordIds = "geo";
                            // reset input for the longitude <180
                            for (int i = 0; i < numPoints; i++) {
                                if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                    vdst5d2v[i * dimension] -= 360.0;
                                }
                            }
                        }
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        Datum dstHorzInputDatum = this.dstHorzDatum;

                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                                dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                        fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);

                    } else if (this.srcHorzDatum == SupportedGeodeticDatum.NAD83_2011
                            && this.dstHorzDatum != SupportedGeodeticDatum.NAD83_2011
                            && (DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)
                            || DatumIdentifierNADCON5.isTidalDatum(srcVertDatum))) {

                        SupportedGeodeticDatum dstHorzInputDatum = SupportedGeodeticDatum.NAD83_2011;
                        Datum srcHorzInputDatum = this.srcHorzDatum;
                        String coordIds = "geo";

                        // reset input for the longitude <180
                        if (!this.srcCoorSysID.equals(Key.GEO.toString())) {
                            for (int i = 0; i < numPoints; i++) {
                                if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                    vdst5d2v[i * dimension] -= 360.0;
                                }
                            }
                        }

                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                                dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                        fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);

                    } else if (srcVertDatum != SupportedVerticalDatum.NAVD88
                            && srcVertDatum != SupportedVerticalDatum.ASVD02
                            && srcVertDatum != SupportedVerticalDatum.PRVD02
                            && srcVertDatum != SupportedVerticalDatum.ASVD02
                            || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)
                            || !DatumIdentifierNADCON5.isNAD83Datum(this.dstHorzDatum)) {

                        if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                            String coordIds = "";
                            // NAD27 output and tidal-to-tidal work keep the input coordinate
                            // system id. Every other case runs on geographic input.
                            if (this.dstHorzDatum == SupportedGeodeticDatum.NAD27) {
                                coordIds = this.srcCoorSysID;
                            } else if (DatumIdentifierNADCON5.isTidalDatum(srcVertDatum)
                                    && DatumIdentifierNADCON5.isTidalDatum(dstVertDatum)) {
                                coordIds = this.srcCoorSysID;
                            } else {
                                coordIds = "geo";
                            }

                            // The target is NAD27 for NAD27 output and mainNAD83Datum otherwise.
                            // The source is always mainNAD83Datum.
                            Datum diff1;
                            if (this.dstHorzDatum == SupportedGeodeticDatum.NAD27) {
                                diff1 = SupportedGeodeticDatum.NAD27;
                            } else {
                                diff1 = this.mainNAD83Datum;
                            }

                            Datum diff2 = this.mainNAD83Datum;

                            NADCON5Transform fct = new NADCON5Transform(diff2, diff1, coordIds, dstCoorSysID,
                                    srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                            fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);

                            // keep the height of the input for NAD27 output
                            if (this.dstHorzDatum == SupportedGeodeticDatum.NAD27) {
                                for (int i = 0; i < numPoints; i++) {
                                    if (vdst5d2v[i * dimension] != 0.0) {
                                        dst[i * dimension + 2] = vdst5d2v[i * dimension + 2];
                                    }
                                }
                            }
                        }
                    } else {
                        String coordIds = this.srcCoorSysID;
                        if (!this.srcCoorSysID.equals(Key.GEO.toString())) {
                            coordIds = "geo";
                            // reset input for the longitude <180
                            for (int i = 0; i < numPoints; i++) {
                                if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                    vdst5d2v[i * dimension] -= 360.0;
                                }
                            }
                        }
                        // Remaining case: the step starts from NAD83_2011 rather than
                        // srcHorzDatum.
                        SupportedGeodeticDatum srcHorzInputDatum = SupportedGeodeticDatum.NAD83_2011;
                        Datum dstHorzInputDatum = this.dstHorzDatum;

                        NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                                dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                        fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);
                    }
                } else {
                    String coordIds = "geo";

                    // reset input for the longitude <180
                    if (coordIds.equals(Key.GEO.toString())) {
                        for (int i = 0; i < numPoints; i++) {
                            if (!Registry.isNODATA(vdst5d2v[i * dimension]) && vdst5d2v[i * dimension] > 180.0) {
                                vdst5d2v[i * dimension] -= 360.0;
                            }
                        }
                    }
                    SupportedGeodeticDatum dstHorzInputDatum = SupportedGeodeticDatum.NAD83_2011;
                    SupportedGeodeticDatum srcHorzInputDatum = SupportedGeodeticDatum.NAD83_2011;

                    NADCON5Transform fct = new NADCON5Transform(srcHorzInputDatum, dstHorzInputDatum, coordIds,
                            dstCoorSysID, srcHorzUnit, dimension, srcZone, dstZone, dstHorzUnit, isEres);
                    fct.transform(vdst5d2v, dst, tmp2ll, points, numPoints, model);
                }
            }

            // reproject to the output coordinate system
            if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())) {
                try {
                    // Reprojection runs when either horizontal datum is ellipsoidal for this
                    // region, or for NAD83-to-NAD27 output.
                    if (DatumIdentifierNADCON5.isEllipsoidalDatum(this.srcHorzDatum, vdRegion)
                            || DatumIdentifierNADCON5.isEllipsoidalDatum(this.dstHorzDatum, vdRegion)
                            || this.dstHorzDatum == SupportedGeodeticDatum.NAD27
                            && DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) {
                        CoordinateTransform fct = CoordinateTransform.getCoordinateTransformNADCON5(this.dstHorzDatum,
                                dstCoorSysID, dstZone);
                        fct.setDimension(dimension);
                        if (dimension == 3) {
                            if ("NAD27".equalsIgnoreCase(this.dstHorzDatum.getName())
                                    && "NGVD29".equalsIgnoreCase(dstVertDatum.getName())
                                    && ("NAD83_2011".equalsIgnoreCase(this.srcHorzDatum.getName())
                                    || "NAD83_NSRS2007".equalsIgnoreCase(this.srcHorzDatum.getName())
                                    || "NAD83_FBN".equalsIgnoreCase(this.srcHorzDatum.getName())
                                    || "NAD83_HARN".equalsIgnoreCase(this.srcHorzDatum.getName()))) {
                                if (dstHorzUnit == Unit.US_FOOT) {
                                    dst[0] *= 3.28083358;
                                    dst[1] *= 3.28083358;
                                } else if (dstHorzUnit == Unit.FOOT) {
                                    dst[0] *= 3.28;
                                    dst[1] *= 3.28;
                                }
                            } else {
                                // The projection reads tmp2ll, the scratch output of the last
                                // NADCON5Transform call, and overwrites dst. Any change to the
                                // final horizontal step must keep its geographic result in tmp2ll.
                                fct.transform(tmp2ll, dst, points, numPoints);
                            }
                        }
                    }

                    // elevation factor from the combined and scale factors
                    if (dimension == 3 && isProjectedTransform(false) && srcHorzState == 2
                            && DatumIdentifierNADCON5.isNAD83Datum(dstVertDatum)) {
                        for (int i = 0; i < numPoints; i++) {
                            if (points[i].isNODATA()) {
                                continue;
                            }
                            // A value that fails to parse skips only that point, with a message.
                            // The convergence is parsed only so that a bad value also skips the
                            // point.
                            try {
                                double scaleFactor = Double.parseDouble(points[i].get("oScaleFactor"));
                                double combinedFactor = Double.parseDouble(points[i].get("oCombinedFactor"));
                                Double.parseDouble(points[i].get("oConvergence"));
                                points[i].put("oElevationFactor", String.valueOf(combinedFactor / scaleFactor));
                            } catch (NumberFormatException e) {
                                System.out.println("\t[VDatumTransformConsoleNADCON5] CoordinateTransform: "
                                        + this.dstHorzDatum.getName() + " with " + dstCoorSysID + " exception="
                                        + e.getMessage());
                            }
                        }
                    }

                    // The output zone list is refreshed only for projected transforms.
                    if (isProjectedTransform(false)) {
                        updateZoneList(points, numPoints);
                    }
                } catch (RuntimeException e) {
                    System.out.println("[VDatumTransformConsoleNADCON5] Unable to reproject to output coordinate system "
                            + e.getMessage());
                    throw new VDatumTransformException(
                            "[VDatumTransformConsoleNADCON5] Unable to reproject to output coordinate system ", e);
                }
            }

            double[] unusedOut = new double[len];
            // Projected output leaves the steps in meters and is converted to the output unit. The
            // exception is SPC output from a NAD83 source, which is kept as produced. NODATA
            // values are not scaled.
            if (dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.GEO.toString())
                    && (!dstCoorSysID.equalsIgnoreCase(Key.SPC.toString())
                    || !DatumIdentifierNADCON5.isNAD83Datum(this.srcHorzDatum)) && dstHorzUnit != Unit.METER) {
                for (int i = 0; i < numPoints; i++) {
                    if (!Registry.isNODATA(dst[i * dimension])) {
                        dst[i * dimension] = Unit.convert(dst[i * dimension], Unit.METER, dstHorzUnit);
                    }
                    if (!Registry.isNODATA(dst[i * dimension + 1])) {
                        dst[i * dimension + 1] = Unit.convert(dst[i * dimension + 1], Unit.METER, dstHorzUnit);
                    }
                }
            }
        }

        // output heights: units and sounding sign
        if (dimension == 3) {
            // When neither vertical datum is NGVD29, heights in meters are converted to the output
            // unit.
            if (srcVertDatum != SupportedVerticalDatum.NGVD29 && dstVertDatum != SupportedVerticalDatum.NGVD29) {
                for (int i = 0; i < numPoints; i++) {
                    if (Registry.isNODATA(dst[i * dimension + 2])) {
                        continue;
                    }
                    if (dstVertUnit != Unit.METER) {
                        dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, dstVertUnit);
                    }
                    // flip sign if sounding
                    if (isDstSounding && dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())) {
                        dst[i * dimension + 2] = dst[i * dimension + 2] != 0.0 ? -dst[i * dimension + 2] : 0.0;
                    }
                }
            } else if (this.srcCoorSysID != null && this.srcCoorSysID.equalsIgnoreCase(Key.SPC.toString())) {
                if (srcHorzUnit != Unit.METER) {
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(dst[i * dimension] + 2.0) && dst[i * dimension + 2] <= 0.0) {
                            dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, srcHorzUnit);
                        }
                    }
                }
                if (dstVertUnit == Unit.METER) {
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(dst[i * dimension + 2])) {
                            dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], srcHorzUnit, Unit.METER);
                        }
                    }
                }
                if (srcVertUnit == Unit.METER && dstVertUnit == Unit.METER) {
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(dst[i * dimension + 2])) {
                            dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, srcHorzUnit);
                        }
                    }
                }
            } else {
                for (int i = 0; i < numPoints; i++) {
                    if (Registry.isNODATA(dst[i * dimension + 2])) {
                        continue;
                    }
                    // Same unit handling and sign rule as the non-NGVD29 branch above.
                    if (dstVertUnit != Unit.METER) {
                        dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, dstVertUnit);
                    }
                    // flip sign if sounding
                    if (isDstSounding && dstCoorSysID != null && !dstCoorSysID.equalsIgnoreCase(Key.XYZ.toString())) {
                        dst[i * dimension + 2] = dst[i * dimension + 2] != 0.0 ? -dst[i * dimension + 2] : 0.0;
                    }
                }
                if (!DatumIdentifierNADCON5.isEllipsoidalDatum(dstVertDatum, vdRegion) && srcVertUnit == Unit.METER
                        && dstVertUnit == Unit.METER) {
                    for (int i = 0; i < numPoints; i++) {
                        if (!Registry.isNODATA(dst[i * dimension + 2])) {
                            dst[i * dimension + 2] = Unit.convert(dst[i * dimension + 2], Unit.METER, srcHorzUnit);
                        }
                    }
                }
            }
        }
    }

}
