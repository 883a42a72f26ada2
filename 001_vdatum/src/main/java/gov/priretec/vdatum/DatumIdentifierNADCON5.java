package gov.priretec.vdatum;

import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;

/**
 * The datum rules of the NADCON5 engine: the tables of {@link DatumIdentifier}, widened to every
 * datum of SupportedGeodeticDatum and SupportedVerticalDatum, and its zone lookups.
 *
 * Regions, as on the command line (region:n): 0 none, 1 alaska, 2 as, 3 conus, 4 guamcnmi,
 * 5 hawaii, 6 prvi, 7 stgeorge, 8 stpaul, 9 stlawrence.
 */
public final class DatumIdentifierNADCON5 {

    /**
     * The NAD83 family. NAD83 comes last, because it also lists "NAD83_NSRS2007" among its
     * aliases and the lookups take the first match.
     */
    private static final Datum[] NAD83_DATUMS = {
        SupportedGeodeticDatum.NAD83_2011,
        SupportedGeodeticDatum.NAD83_NSRS2007,
        SupportedGeodeticDatum.NAD83_FBN,
        SupportedGeodeticDatum.NAD83_HARN,
        SupportedGeodeticDatum.NAD83_2002,
        SupportedGeodeticDatum.NAD83_1997,
        SupportedGeodeticDatum.NAD83_1993,
        SupportedGeodeticDatum.NAD83_1992,
        SupportedGeodeticDatum.NAD83
    };

    /**
     * Reference frames that keep their own ellipsoidal heights, NAD83_PACP00 and NAD83_MARP00
     * included as in DatumIdentifier.ELLIPSOIDAL_DATUMS.
     */
    private static final Datum[] ELLIPSOIDAL_DATUMS = {
        SupportedGeodeticDatum.NAD83_PACP00,
        SupportedGeodeticDatum.NAD83_MARP00,
        SupportedGeodeticDatum.WGS84_G1762,
        SupportedGeodeticDatum.WGS84_G1674,
        SupportedGeodeticDatum.WGS84_G1150,
        SupportedGeodeticDatum.WGS84_G873,
        SupportedGeodeticDatum.WGS84_G730,
        SupportedGeodeticDatum.WGS84_TRANSIT,
        SupportedGeodeticDatum.ITRF2014,
        SupportedGeodeticDatum.IGS14,
        SupportedGeodeticDatum.ITRF2008,
        SupportedGeodeticDatum.IGS08,
        SupportedGeodeticDatum.ITRF2005,
        SupportedGeodeticDatum.IGS05,
        SupportedGeodeticDatum.ITRF2000,
        SupportedGeodeticDatum.IGS00,
        SupportedGeodeticDatum.IGb00,
        SupportedGeodeticDatum.ITRF97,
        SupportedGeodeticDatum.IGS97,
        SupportedGeodeticDatum.ITRF96,
        SupportedGeodeticDatum.ITRF94,
        SupportedGeodeticDatum.ITRF93,
        SupportedGeodeticDatum.ITRF92,
        SupportedGeodeticDatum.SIOMIT92,
        SupportedGeodeticDatum.ITRF91,
        SupportedGeodeticDatum.NEOS90,
        SupportedGeodeticDatum.PNEOS90,
        SupportedGeodeticDatum.ITRF90,
        SupportedGeodeticDatum.ITRF89,
        SupportedGeodeticDatum.ITRF88
    };

    /**
     * Horizontal only: NAD27, NAD83_1986 and the older local datums.
     */
    private static final Datum[] LOCAL_DATUMS = {
        SupportedGeodeticDatum.NAD27,
        SupportedGeodeticDatum.NAD83_1986,
        SupportedGeodeticDatum.USSD,
        SupportedGeodeticDatum.AS62,
        SupportedGeodeticDatum.GU63,
        SupportedGeodeticDatum.OHD,
        SupportedGeodeticDatum.PR40,
        SupportedGeodeticDatum.SG1897,
        SupportedGeodeticDatum.SG1952,
        SupportedGeodeticDatum.SP1897,
        SupportedGeodeticDatum.SP1952,
        SupportedGeodeticDatum.SL1952
    };

    private static final Datum[] XGEOID_DATUMS = {
        SupportedVerticalDatum.XGEOID16B,
        SupportedVerticalDatum.XGEOID17B,
        SupportedVerticalDatum.XGEOID18B,
        SupportedVerticalDatum.XGEOID19B
    };

    /**
     * Heights reached from NAVD88 that are not orthometric, as IGLD85 stands apart in
     * DatumIdentifier.VERTICAL_DATUMS.
     */
    private static final Datum[] NAVD88_BASED_DATUMS = {
        SupportedVerticalDatum.IGLD85,
        SupportedVerticalDatum.LWD_IGLD85,
        SupportedVerticalDatum.OHWM_IGLD85,
        SupportedVerticalDatum.CRD
    };

    /**
     * Datums of a single region, with the region number at the same position. Any other region
     * but 0 refuses them.
     */
    private static final Datum[] REGIONAL_DATUMS = {
        SupportedGeodeticDatum.AS62, SupportedVerticalDatum.ASVD02,
        SupportedGeodeticDatum.GU63, SupportedVerticalDatum.GUVD04, SupportedVerticalDatum.NMVD03,
        SupportedGeodeticDatum.OHD, SupportedVerticalDatum.W0_USGG2012,
        SupportedGeodeticDatum.PR40, SupportedVerticalDatum.PRVD02, SupportedVerticalDatum.VIVD09,
        SupportedGeodeticDatum.SG1897, SupportedGeodeticDatum.SG1952,
        SupportedGeodeticDatum.SP1897, SupportedGeodeticDatum.SP1952,
        SupportedGeodeticDatum.SL1952
    };
    private static final int[] REGION_OF = { 2, 2, 4, 4, 4, 5, 5, 6, 6, 6, 7, 7, 8, 8, 9 };

    private static final Datum[][] HORIZONTAL_DATUMS = { LOCAL_DATUMS, NAD83_DATUMS, ELLIPSOIDAL_DATUMS };

    private static final Datum[][] VERTICAL_DATUMS = { DatumIdentifier.ORTHOMETRIC_DATUMS, XGEOID_DATUMS,
        NAVD88_BASED_DATUMS, DatumIdentifier.TIDAL_DATUMS, NAD83_DATUMS, ELLIPSOIDAL_DATUMS };

    final public static String[] SPCNAD27_PROJ = DatumIdentifier.SPCNAD27_PROJ;

    final public static String[] SPCNAD83_PROJ = DatumIdentifier.SPCNAD83_PROJ;

    /**
     * Finds the datum with the given alias (ignoring case); a datum of another region, or an
     * unknown or null name, throws IllegalArgumentException.
     */
    final public static Datum getHorizontalDatum(String datum, int region) {
        return find(HORIZONTAL_DATUMS, datum, region, "horizontal");
    }

    final public static Datum getVerticalDatum(String datum, int region) {
        return find(VERTICAL_DATUMS, datum, region, "vertical");
    }

    private static Datum find(Datum[][] tables, String datum, int region, String kind) {
        for (Datum[] table : tables) {
            for (Datum d : table) {
                for (String s : d.getAlias()) {
                    if (s.equalsIgnoreCase(datum)) {
                        for (int i = 0; i < REGIONAL_DATUMS.length; i++) {
                            if (REGIONAL_DATUMS[i] == d && region != 0 && REGION_OF[i] != region)
                                throw new IllegalArgumentException("Unsupported " + kind + " datum ["
                                    + d.getName() + "] in region [" + region + "]");
                        }
                        return d;
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unsupported " + kind + " datum [" + datum + "]");
    }

    private static boolean contains(Datum[] table, Datum d) {
        for (Datum t : table) {
            if (t == d)
                return true;
        }
        return false;
    }

    /**
     * @return true for NAD83 and its realizations; NAD83_1986, NAD83_PACP00 and NAD83_MARP00
     *         are not of the family.
     */
    final public static boolean isNAD83Datum(Datum d) {
        return d != null && contains(NAD83_DATUMS, d);
    }

    /**
     * @return true for the reference frames, NAD83_PACP00 and NAD83_MARP00 included; false for
     *         the NAD83 family, the horizontal-only datums and all heights. The region does not
     *         change the answer.
     */
    final public static boolean isEllipsoidalDatum(Datum d, int region) {
        return d != null && contains(ELLIPSOIDAL_DATUMS, d);
    }

    final public static boolean isTidalDatum(Datum d) {
        return d != null && contains(DatumIdentifier.TIDAL_DATUMS, d);
    }

    /**
     * @return true for DatumIdentifier.ORTHOMETRIC_DATUMS and the XGEOID datums; IGLD85 and the
     *         heights based on it are not counted, as in DatumIdentifier.
     */
    final public static boolean isOrthometricDatum(Datum d) {
        return d != null && (contains(DatumIdentifier.ORTHOMETRIC_DATUMS, d) || contains(XGEOID_DATUMS, d));
    }

    /**
     * @return the very SupportedVerticalDatum.NAVD88 object for orthometric and NAVD88-based
     *         heights, SupportedVerticalDatum.LMSL for tidal ones, SupportedGeodeticDatum.NAD83
     *         for the NAD83 family and the reference frames; null otherwise (null included).
     */
    final public static Datum principalOf(Datum d, int region) {
        if (isOrthometricDatum(d) || contains(NAVD88_BASED_DATUMS, d))
            return SupportedVerticalDatum.NAVD88;
        if (isTidalDatum(d))
            return SupportedVerticalDatum.LMSL;
        if (isNAD83Datum(d) || isEllipsoidalDatum(d, region))
            return SupportedGeodeticDatum.NAD83;
        return null;
    }

    /**
     * As DatumIdentifier.getZone(Datum, String).
     */
    final static public int getZone(Datum datum, String zone) {
        return DatumIdentifier.getZone(datum, zone);
    }

    /**
     * As DatumIdentifier.getSPCZoneIndex(Datum, String), where every datum of the NAD83 family
     * takes the NAD83 (GRS80) zone table.
     */
    final static public int getSPCZoneIndex(Datum datum, String zone) {
        return DatumIdentifier.getSPCZoneIndex(isNAD83Datum(datum) ? SupportedGeodeticDatum.NAD83 : datum, zone);
    }

    private DatumIdentifierNADCON5() {}
}
