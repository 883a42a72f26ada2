/*
 * Catalogues the horizontal and vertical datums the program supports as fixed-order static arrays.
 * Class initialization derives combined arrays, display-name arrays and section boundary indices
 * from them. Lookup methods turn user strings into datums, array positions and State Plane or UTM
 * zone numbers. Every lookup walks those arrays in order, so the first matching entry wins, and a
 * position returned by an index method is valid in the matching name array. Static fields and
 * static blocks run top to bottom, so each derived array must come after the arrays it copies
 * from. getGeoreferencingInfo builds a horizontal and optional vertical option string from datums
 * and units already chosen.
 */
package gov.priretec.vdatum;

import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.Ellipsoid;
import gov.priretec.vdatum.referencing.GeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import gov.priretec.vdatum.referencing.VerticalDatum;

/**
 *
 * AVAILABLE HORIZONTAL DATUM ID:
 *
 *  1) HORIZONTAL_DATUMS
 *  2) ELLIPSOIDAL_DATUMS
 *  3) EXTENDED_HORIZONTAL_DATUMS
 *
 * AVAILABLE HORIZONTAL ZONE ID:
 *
 *  1) UTM
 *  2) SPCS
 *
 * AVAILABLE VERTICAL DATUM ID:
 *
 *  1) ORTHOMETRIC_DATUMS
 *  2) TIDAL_DATUMS
 *  3) ELLIPSOIDAL_DATUMS
 *  4) VERTICAL_DATUMS
 *
 * AVAILABLE VERTICAL OPTIONS:
 *
 *  1) VERTICAL DATUM ID
 *  2) SOUNDING
 *  3) PRINCIPAL VERTICAL DATUMS
 */
public final class DatumIdentifier {

    /**
     * Only the first two entries are copied into EXTENDED_HORIZONTAL_DATUMS. The third is reached
     * there through ELLIPSOIDAL_DATUMS, whose first entry is the same constant.
     */
    final public static Datum[] HORIZONTAL_DATUMS = new Datum[] {
        SupportedGeodeticDatum.NAD27,
        SupportedGeodeticDatum.NAD83_1986,
        SupportedGeodeticDatum.NAD83
    };

    /**
     * Order matters here: it fixes EXTENDED_HORIZONTAL_DATUMS from position 2 on and
     * VERTICAL_DATUMS from NADIDX on, so inserting or reordering entries shifts every index the
     * lookup methods return. With these 24 entries the extended horizontal list has 26 slots.
     */
    final public static GeodeticDatum[] ELLIPSOIDAL_DATUMS = new GeodeticDatum[] {
    	SupportedGeodeticDatum.NAD83,
        SupportedGeodeticDatum.NAD83_MARP00,
        SupportedGeodeticDatum.NAD83_PACP00,
        SupportedGeodeticDatum.WGS84_G1674,
        SupportedGeodeticDatum.ITRF2008,
        SupportedGeodeticDatum.IGS08,
        SupportedGeodeticDatum.ITRF2005,
        SupportedGeodeticDatum.IGS05,
        SupportedGeodeticDatum.WGS84_G1150,
        SupportedGeodeticDatum.ITRF2000,
        SupportedGeodeticDatum.IGS00,
        SupportedGeodeticDatum.IGb00,
        SupportedGeodeticDatum.ITRF96,
        SupportedGeodeticDatum.WGS84_G873,
        SupportedGeodeticDatum.ITRF94,
        SupportedGeodeticDatum.ITRF93,
        SupportedGeodeticDatum.ITRF92,
        SupportedGeodeticDatum.SIOMIT92,
        SupportedGeodeticDatum.WGS84_G730,
        SupportedGeodeticDatum.ITRF91,
        SupportedGeodeticDatum.ITRF90,
        SupportedGeodeticDatum.ITRF89,
        SupportedGeodeticDatum.ITRF88,
        SupportedGeodeticDatum.WGS84_TRANSIT
    };

    /**
     * Sized for the two leading frames plus every ellipsoidal datum. The static block below fills
     * it, and until that block runs every slot is null.
     */
    final public static Datum[] EXTENDED_HORIZONTAL_DATUMS =
                            new Datum[2 + ELLIPSOIDAL_DATUMS.length];

    static {

        // get geodetic reference frames (NAD27, NAD83_1986)
        final Datum [] HDS = new Datum[2 + ELLIPSOIDAL_DATUMS.length];

        // Positions 0 and 1 hold NAD27 and NAD83_1986. From position 2 on, the ellipsoidal list
        // follows in its own order, so NAD83 lands at position 2.
        HDS[0] = HORIZONTAL_DATUMS[0];
        HDS[1] = HORIZONTAL_DATUMS[1];

        // append secondary geodetic reference frames
        System.arraycopy( ELLIPSOIDAL_DATUMS, 0, HDS, 2, ELLIPSOIDAL_DATUMS.length);

        // The array is built in a local and copied in one step. The public reference is final, so
        // only its contents can be filled, and this must finish before the name block below reads
        // the array.
        System.arraycopy(HDS, 0, EXTENDED_HORIZONTAL_DATUMS, 0, (2 + ELLIPSOIDAL_DATUMS.length) );
    }

    /**
     * Element i is the display name of EXTENDED_HORIZONTAL_DATUMS[i], so an index from
     * getHorizontalDatumIndex selects the matching name here.
     */
    public final static String [] EXTEND_HORIZONTAL_DATUM_NAME = new String[EXTENDED_HORIZONTAL_DATUMS.length];

    static {

        // The slot count comes from the already filled extended array. Moving this block above the
        // previous one would leave null datums and fail class initialization with a
        // NullPointerException.
        final String [] reference_frame = new String [EXTENDED_HORIZONTAL_DATUMS.length];

        for (int i = 0; i < EXTENDED_HORIZONTAL_DATUMS.length; i++) {
            // Takes the second element of the alias collection's array form, so the name depends
            // on that collection's iteration order. A datum with fewer than two aliases throws
            // ArrayIndexOutOfBoundsException here, which fails class initialization.
            reference_frame[i] = (String) EXTENDED_HORIZONTAL_DATUMS[i].getAlias().toArray()[1];
        }

        System.arraycopy(reference_frame, 0, EXTEND_HORIZONTAL_DATUM_NAME, 0, reference_frame.length);
    }

    /**
     * Orthometric section of VERTICAL_DATUMS, at positions 0 to 10. Its length feeds TIDIDX.
     */
    final public static Datum[] ORTHOMETRIC_DATUMS = new Datum[]{
        SupportedVerticalDatum.NAVD88,
        SupportedVerticalDatum.NGVD29,
        SupportedVerticalDatum.ASVD02,
        SupportedVerticalDatum.W0_USGG2012,
        SupportedVerticalDatum.GUVD04,
        SupportedVerticalDatum.NMVD03,
        SupportedVerticalDatum.PRVD02,
        SupportedVerticalDatum.VIVD09,
        SupportedVerticalDatum.EGM2008,
        SupportedVerticalDatum.EGM1996,
        SupportedVerticalDatum.EGM1984
    };

    /**
     * Tidal section of VERTICAL_DATUMS. Its 8 entries occupy positions TIDIDX to NADIDX - 1.
     */
    final static public Datum[] TIDAL_DATUMS = new Datum[]{
        SupportedVerticalDatum.LMSL,
        SupportedVerticalDatum.MLLW,
        SupportedVerticalDatum.MLW,
        SupportedVerticalDatum.MTL,
        SupportedVerticalDatum.DTL,
        SupportedVerticalDatum.MHW,
        SupportedVerticalDatum.MHHW,
        SupportedVerticalDatum.LWD,
    };

    /**
     * Layout is the orthometric datums, then IGLD85 alone, then the tidal datums, then the
     * ellipsoidal datums. With 11, 1, 8 and 24 entries the array has 44 slots, and the index
     * constants below mark where each section starts.
     */
    final public static Datum[] VERTICAL_DATUMS =
            new Datum[ORTHOMETRIC_DATUMS.length + 1 + TIDAL_DATUMS.length + ELLIPSOIDAL_DATUMS.length];

    static {

        // The size expression must match the one above so that the final copy fills every slot of
        // VERTICAL_DATUMS.
        final Datum [] VDS= new Datum[ORTHOMETRIC_DATUMS.length + 1 + TIDAL_DATUMS.length + ELLIPSOIDAL_DATUMS.length];

        System.arraycopy( ORTHOMETRIC_DATUMS, 0, VDS, 0, ORTHOMETRIC_DATUMS.length);

        (VDS)[ORTHOMETRIC_DATUMS.length] = SupportedVerticalDatum.IGLD85;

        // The tidal section starts one past the orthometric length because the slot just before it
        // holds IGLD85. That is why TIDIDX adds 1, and why principalOf groups IGLD85 with the
        // orthometric datums.
        System.arraycopy(TIDAL_DATUMS, 0, VDS, (ORTHOMETRIC_DATUMS.length + 1), TIDAL_DATUMS.length);

        // The ellipsoidal datums fill the rest, starting at position 11 + 1 + 8 = 20, which equals
        // NADIDX.
        System.arraycopy(ELLIPSOIDAL_DATUMS, 0, VDS, (ORTHOMETRIC_DATUMS.length + 1 + TIDAL_DATUMS.length), ELLIPSOIDAL_DATUMS.length);

        // The vertical lists are copied into this array by position and not shared with it, so
        // VERTICAL_DATUMS must be complete before VERTICAL_DATUM_NAME is derived below.
        System.arraycopy(VDS, 0, VERTICAL_DATUMS, 0, VDS.length );
    }

    /**
     * Parallel to VERTICAL_DATUMS: element i names VERTICAL_DATUMS[i], so indices from
     * getVerticalDatumIndex work here too.
     */
    public final static String [] VERTICAL_DATUM_NAME = new String[VERTICAL_DATUMS.length];

    static {

        final String [] vertical_datums  = new String [VERTICAL_DATUMS.length];

        for (int i = 0; i < VERTICAL_DATUMS.length; i++) {

            // Same second-alias rule as the horizontal names. An entry with a single alias would
            // fail class initialization.
            vertical_datums[i] = (String) VERTICAL_DATUMS[i].getAlias().toArray()[1];
        }

        System.arraycopy(vertical_datums, 0, VERTICAL_DATUM_NAME, 0, vertical_datums.length );
    }

    /**
     * Start of the orthometric section. The section includes IGLD85 at the position just before
     * TIDIDX.
     */
    public final static int ORTIDX = 0;
    /**
     * With 11 orthometric datums, TIDIDX = 0 + 11 + 1 = 12; the + 1 skips the IGLD85 slot.
     */
    public final static int TIDIDX = ORTIDX + ORTHOMETRIC_DATUMS.length + 1;
    /**
     * NADIDX = 12 + 8 = 20, the first ellipsoidal position, which holds NAD83.
     */
    public final static int NADIDX = TIDIDX + TIDAL_DATUMS.length;


    /**
     * NAD27 State Plane display labels, one per comma token, each ending in " - " and the
     * four-digit code. Element i labels the same zone as SPCNAD27_ZONE[i]. Codes 5201 and 5202 are
     * both labelled PR.
     */
    final public static String[] SPCNAD27_LABEL = "AL E - 0101,AL W - 0102,AK 1 - 5001,AK 2 - 5002,AK 3 - 5003,AK 4 - 5004,AK 5 - 5005,AK 6 - 5006,AK 7 - 5007,AK 8 - 5008,AK 9 - 5009,AK 10 - 5010,AZ E - 0201,AZ C - 0202,AZ W - 0203,AR N - 0301,AR S - 0302,CA 1 - 0401,CA 2 - 0402,CA 3 - 0403,CA 4 - 0404,CA 5 - 0405,CA 6 - 0406,CA 7 - 0407,CO N - 0501,CO C - 0502,CO S - 0503,CT - 0600,DE - 0700,FL E - 0901,FL W - 0902,FL N - 0903,GA E - 1001,GA W - 1002,HI 1 - 5101,HI 2 - 5102,HI 3 - 5103,HI 4 - 5104,HI 5 - 5105,ID E - 1101,ID C - 1102,ID W - 1103,IL E - 1201,IL W - 1202,IN E - 1301,IN W - 1302,IA N - 1401,IA S - 1402,KS N - 1501,KS S - 1502,KY N - 1601,KY S - 1602,LA N - 1701,LA S - 1702,LASH - 1703,ME E - 1801,ME W - 1802,MD - 1900,MA M - 2001,MA I - 2002,MI N - 2111,MI C - 2112,MI S - 2113,MN N - 2201,MN C - 2202,MN S - 2203,MS E - 2301,MS W - 2302,MO E - 2401,MO C - 2402,MO W - 2403,MT N - 2501,MT C - 2502,MT S - 2503,NE N - 2601,NE S - 2602,NV E - 2701,NV C - 2702,NV W - 2703,NH - 2800,NJ - 2900,NM E - 3001,NM C - 3002,NM W - 3003,NY E - 3101,NY C - 3102,NY W - 3103,NY L - 3104,NC - 3200,ND N - 3301,ND S - 3302,OH N - 3401,OH S - 3402,OK N - 3501,OK S - 3502,OR N - 3601,OR S - 3602,PA N - 3701,PA S - 3702,RI - 3800,SC N - 3901,SC S - 3902,SD N - 4001,SD S - 4002,TN - 4100,TX N - 4201,TXNC - 4202,TX C - 4203,TXSC - 4204,TX S - 4205,UT N - 4301,UT C - 4302,UT S - 4303,VT - 4400,VA N - 4501,VA S - 4502,WA N - 4601,WA S - 4602,WV N - 4701,WV S - 4702,WI N - 4801,WI C - 4802,WI S - 4803,WY E - 4901,WYEC - 4902,WYWC - 4903,WY W - 4904,PR - 5201,PR - 5202,AS - 5300,GU - 5400".split(",");
    /**
     * NAD83 counterpart. It has single entries where NAD27 has several, such as MT - 2500, NE -
     * 2600, SC - 3900 and PRVI - 5200, adds KY1Z - 1600, and ends with three Maine entries for
     * codes 1811 to 1813.
     */
    final public static String[] SPCNAD83_LABEL = "AL E - 0101,AL W - 0102,AK 1 - 5001,AK 2 - 5002,AK 3 - 5003,AK 4 - 5004,AK 5 - 5005,AK 6 - 5006,AK 7 - 5007,AK 8 - 5008,AK 9 - 5009,AK10 - 5010,AZ E - 0201,AZ C - 0202,AZ W - 0203,AR N - 0301,AR S - 0302,CA 1 - 0401,CA 2 - 0402,CA 3 - 0403,CA 4 - 0404,CA 5 - 0405,CA 6 - 0406,CO N - 0501,CO C - 0502,CO S - 0503,CT - 0600,DE - 0700,FL E - 0901,FL W - 0902,FL N - 0903,GA E - 1001,GA W - 1002,HI 1 - 5101,HI 2 - 5102,HI 3 - 5103,HI 4 - 5104,HI 5 - 5105,ID E - 1101,ID C - 1102,ID W - 1103,IL E - 1201,IL W - 1202,IN E - 1301,IN W - 1302,IA N - 1401,IA S - 1402,KS N - 1501,KS S - 1502,KY1Z - 1600,KY N - 1601,KY S - 1602,LA N - 1701,LA S - 1702,LASH - 1703,ME E - 1801,ME W - 1802,MD - 1900,MA M - 2001,MA I - 2002,MI N - 2111,MI C - 2112,MI S - 2113,MN N - 2201,MN C - 2202,MN S - 2203,MS E - 2301,MS W - 2302,MO E - 2401,MO C - 2402,MO W - 2403,MT - 2500,NE - 2600,NV E - 2701,NV C - 2702,NV W - 2703,NH - 2800,NJ - 2900,NM E - 3001,NM C - 3002,NM W - 3003,NY E - 3101,NY C - 3102,NY W - 3103,NY L - 3104,NC - 3200,ND N - 3301,ND S - 3302,OH N - 3401,OH S - 3402,OK N - 3501,OK S - 3502,OR N - 3601,OR S - 3602,PA N - 3701,PA S - 3702,RI - 3800,SC - 3900,SD N - 4001,SD S - 4002,TN - 4100,TX N - 4201,TXNC - 4202,TX C - 4203,TXSC - 4204,TX S - 4205,UT N - 4301,UT C - 4302,UT S - 4303,VT - 4400,VA N - 4501,VA S - 4502,WA N - 4601,WA S - 4602,WV N - 4701,WV S - 4702,WI N - 4801,WI C - 4802,WI S - 4803,WY E - 4901,WYEC - 4902,WYWC - 4903,WY W - 4904,PRVI - 5200,GU - 5400,ME E (2000) - 1811,ME C (2000) - 1812,ME W (2000) - 1813".split(",");

    /**
     * One projection code per comma token. This class only stores them and never reads them.
     */
    final public static String[] SPCNAD27_PROJ = "TM,TM,OM,TM,TM,TM,TM,TM,TM,TM,TM,LC,TM,TM,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,TM,TM,LC,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,TM,TM,TM,TM,LC,LC,LC,LC,LC,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,TM,TM,TM,LC,LC,LCS,AE".split(",");

    /**
     * Four-digit codes kept as text so the leading zeros survive. It is the same sequence as the
     * Clarke 1866 code list in getSPCZoneIndex, so an index returned for that ellipsoid addresses
     * this array and SPCNAD27_LABEL.
     */
    final public static String[] SPCNAD27_ZONE = "0101,0102,5001,5002,5003,5004,5005,5006,5007,5008,5009,5010,0201,0202,0203,0301,0302,0401,0402,0403,0404,0405,0406,0407,0501,0502,0503,0600,0700,0901,0902,0903,1001,1002,5101,5102,5103,5104,5105,1101,1102,1103,1201,1202,1301,1302,1401,1402,1501,1502,1601,1602,1701,1702,1703,1801,1802,1900,2001,2002,2111,2112,2113,2201,2202,2203,2301,2302,2401,2402,2403,2501,2502,2503,2601,2602,2701,2702,2703,2800,2900,3001,3002,3003,3101,3102,3103,3104,3200,3301,3302,3401,3402,3501,3502,3601,3602,3701,3702,3800,3901,3902,4001,4002,4100,4201,4202,4203,4204,4205,4301,4302,4303,4400,4501,4502,4601,4602,4701,4702,4801,4802,4803,4901,4902,4903,4904,5201,5202,5300,5400".split(",");
    /**
     * Same sequence as the GRS80 code list in getSPCZoneIndex, so indices returned for NAD83 or
     * NAD83_1986 address this array and SPCNAD83_LABEL.
     */
    final public static String[] SPCNAD83_ZONE = "0101,0102,5001,5002,5003,5004,5005,5006,5007,5008,5009,5010,0201,0202,0203,0301,0302,0401,0402,0403,0404,0405,0406,0501,0502,0503,0600,0700,0901,0902,0903,1001,1002,5101,5102,5103,5104,5105,1101,1102,1103,1201,1202,1301,1302,1401,1402,1501,1502,1600,1601,1602,1701,1702,1703,1801,1802,1900,2001,2002,2111,2112,2113,2201,2202,2203,2301,2302,2401,2402,2403,2500,2600,2701,2702,2703,2800,2900,3001,3002,3003,3101,3102,3103,3104,3200,3301,3302,3401,3402,3501,3502,3601,3602,3701,3702,3800,3900,4001,4002,4100,4201,4202,4203,4204,4205,4301,4302,4303,4400,4501,4502,4601,4602,4701,4702,4801,4802,4803,4901,4902,4903,4904,5200,5400,1811,1812,1813".split(",");

    /**
     * NAD83 projection codes, one per comma token. Like the NAD27 list, it is only stored here.
     */
    final public static String[] SPCNAD83_PROJ = "TM,TM,OM,TM,TM,TM,TM,TM,TM,TM,TM,LC,TM,TM,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,TM,TM,LC,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,TM,TM,TM,TM,LC,LC,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,LC,LC,LC,LC,LC,LC,LC,LC,LC,TM,TM,TM,TM,LC,TM,TM,TM,TM".split(",");

    /**
     * get the spc/utm zone string; SPC zones with only three digits
     * get a leading 0
     *
     * @param zone
     * @return String
     */
    final static public String getZone(int zone) {

        // UTM North (1 to 60)
        // UTM South (-60 to -1)
        // SPCS has a different numbering system :(
        // Here SPC zones have 3 or 4 digit numbers (101 to 5400)

        if ((zone >= 1 && zone <= 60) || (zone >= -60 && zone <= -1))
            return String.valueOf(zone);

        else if (zone >= 101 && zone <= 5400) {
            // UTM numbers are returned unchanged with their sign, so -12 gives "-12". SPC numbers
            // are padded to four digits, so 101 gives "0101" while 5400 stays "5400". Zero and 61
            // to 100 match neither range and throw.
            String azone = String.valueOf(zone);
            // append 0 in front of SPC zones with
            // only three digits
            if (azone.length() == 3)
                azone = "0" + azone;
            return azone;
        }
        else
        	throw new IllegalArgumentException(
            "Invalid SPC/UTM zone number [" + zone + "]");
    }

    /**
     * Resolves a zone string to 1..60 for UTM north, -1..-60 for UTM south, or 101..5400 for State
     * Plane. Plain integers and UTM hemisphere suffixes work for any datum. State Plane
     * abbreviations are recognized only for NAD27 and NAD83; any other datum with such text ends
     * in the final exception.
     */
    final static public int getZone(Datum datum, String zone) {

        // The error message calls datum.getName(), so datum must be non-null even on this path.
        if (zone == null || zone.trim().length() < 1)
        	throw new IllegalArgumentException("Invalid SPC/UTM zone [null] datum ["
                    + datum.getName() + "]");

        // Keeps the caller's text for the final error message, because zone is trimmed and
        // lower-cased below.
        final String zone_input = zone;
        boolean success_parse_flag = false;
        int number = -1;

        // we first try to parse zone as a number: UTM (-60 to 60) or SPC (101-5400).
        // Otherwise it can be a UTM zone (12S), SPC zone (ALW),
        // or an invalid UTM/SPC string (alabama)
        try {
            // parseInt rejects letters and surrounding spaces, so "12S", "ALW" or " 0102 " fall
            // through to the text path. "0101" parses as 101.
            number = Integer.parseInt(zone);
            success_parse_flag = true;

            // A number outside both ranges, such as "75", throws from inside the try. Only
            // NumberFormatException is caught, so that exception reaches the caller and the text
            // forms are never tried.
            if ((Math.abs(number) >= 1 && Math.abs(number) <= 60)
                    || (number >= 101 && number <= 5400))
                ; // pass on to definitive UTM/SPC zone id
            else
            	throw new IllegalArgumentException(
                    "Invalid UTM/SPC zone string [" + zone + "] datum ["
                    + datum.getName() + "]");

        }
        catch (NumberFormatException e) {}

        // Reached only when the text was not a plain integer.
        if (success_parse_flag == false) {

            // at this point we dealing with a mixture of UTM/SPC zone id. This
            // is a free for all naming convention.

            zone = zone.trim().toLowerCase();

            // UTM with suffix N (North hemisphere) and S (South hemisphere)
            for (int i = 1; i < 61;i++) {
                // Tries "1n"/"1s" through "60n"/"60s". For example, "12S" becomes "12s" and
                // returns -12 at once, skipping the State Plane tables. "05n" matches nothing,
                // because String.valueOf(5) gives "5".
                if ( zone.equals( String.valueOf(i) + "n" ) )
                    return i;
                else if ( zone.equals( String.valueOf(i) + "s" ) )
                    return -i;
            }

            // Identity comparison picks the abbreviation table for this datum. NAD83_1986 and the
            // ellipsoidal frames match neither branch, so their text input reaches the exception
            // below.
            if ((SupportedGeodeticDatum) datum == SupportedGeodeticDatum.NAD27) {

                final String NAD27 =
                  "ALE,ALW,AK1,AK2,AK3,AK4,AK5,AK6,AK7,AK8,AK9,AK10,AZE,AZC,AZW,ARN,ARS,CA1,CA2,CA3,CA4,CA5,CA6,CA7,CON,COC,COS,CT,DE,FLE,FLW,FLN,GAE,GAW,HI1,HI2,HI3,HI4,HI5,IDE,IDC,IDW,ILE,ILW,INE,INW,IAN,IAS,KSN,KSS,KYN,KYS,LAN,LAS,LASH,MEE,MEW,MD,MAM,MAI,MIN,MIC,MIS,MNN,MNC,MNS,MSE,MSW,MOE,MOC,MOW,MTN,MTC,MTS,NEN,NES,NVE,NVC,NVW,NH,NJ,NME,NMC,NMW,NYE,NYC,NYW,NYL,NC,NDN,NDS,OHN,OHS,OKN,OKS,ORN,ORS,PAN,PAS,RI,SCN,SCS,SDN,SDS,TN,TXN,TXNC,TXC,TXSC,TXS,UTN,UTC,UTS,VT,VAN,VAS,WAN,WAS,WVN,WVS,WIN,WIC,WIS,WYE,WYEC,WYWC,WYW,PR,PR,AS,GU";
                final String NAD27_numeric_id =
                  "0101,0102,5001,5002,5003,5004,5005,5006,5007,5008,5009,5010,0201,0202,0203,0301,0302,0401,0402,0403,0404,0405,0406,0407,0501,0502,0503,0600,0700,0901,0902,0903,1001,1002,5101,5102,5103,5104,5105,1101,1102,1103,1201,1202,1301,1302,1401,1402,1501,1502,1601,1602,1701,1702,1703,1801,1802,1900,2001,2002,2111,2112,2113,2201,2202,2203,2301,2302,2401,2402,2403,2501,2502,2503,2601,2602,2701,2702,2703,2800,2900,3001,3002,3003,3101,3102,3103,3104,3200,3301,3302,3401,3402,3501,3502,3601,3602,3701,3702,3800,3901,3902,4001,4002,4100,4201,4202,4203,4204,4205,4301,4302,4303,4400,4501,4502,4601,4602,4701,4702,4801,4802,4803,4901,4902,4903,4904,5201,5202,5300,5400";

                // The two lists are parallel: abbreviation i maps to code i. For example, "alw"
                // matches position 1, and parseInt("0102") gives 102. PR appears twice, and the
                // first match wins, so "PR" yields 5201.
                String s[] = NAD27.toLowerCase().split(",");
                String a[] = NAD27_numeric_id.split(",");

                for (int i = 0; i < s.length; i++) {

                    // The code comparison matters for padded input: " 0102 " failed parseInt
                    // because of its spaces, was trimmed above, and matches here as 102.
                    if (zone != null && zone.equalsIgnoreCase(s[i])) {
                        number = Integer.parseInt(a[i]);
                        success_parse_flag = true;
                        break;
                    }
                    else if (zone.equalsIgnoreCase(a[i])) {
                        number = Integer.parseInt(a[i]);
                        success_parse_flag = true;
                        break;
                    }
                }

            }
            else if ((SupportedGeodeticDatum) datum == SupportedGeodeticDatum.NAD83) {

                // These entries are full display labels with spaces and a " - code" suffix. A text
                // match therefore needs the whole label, such as "al w - 0102" in any case, rather
                // than an abbreviation like "alw".
                final String NAD83 =
                  "AL E - 0101,AL W - 0102,AK 1 - 5001,AK 2 - 5002,AK 3 - 5003,AK 4 - 5004,AK 5 - 5005,AK 6 - 5006,AK 7 - 5007,AK 8 - 5008,AK 9 - 5009,AK10 - 5010,AZ E - 0201,AZ C - 0202,AZ W - 0203,AR N - 0301,AR S - 0302,CA 1 - 0401,CA 2 - 0402,CA 3 - 0403,CA 4 - 0404,CA 5 - 0405,CA 6 - 0406,CO N - 0501,CO C - 0502,CO S - 0503,CT - 0600,DE - 0700,FL E - 0901,FL W - 0902,FL N - 0903,GA E - 1001,GA W - 1002,HI 1 - 5101,HI 2 - 5102,HI 3 - 5103,HI 4 - 5104,HI 5 - 5105,ID E - 1101,ID C - 1102,ID W - 1103,IL E - 1201,IL W - 1202,IN E - 1301,IN W - 1302,IA N - 1401,IA S - 1402,KS N - 1501,KS S - 1502,KY1Z - 1600,KY N - 1601,KY S - 1602,LA N - 1701,LA S - 1702,LASH - 1703,ME E - 1801,ME W - 1802,MD - 1900,MA M - 2001,MA I - 2002,MI N - 2111,MI C - 2112,MI S - 2113,MN N - 2201,MN C - 2202,MN S - 2203,MS E - 2301,MS W - 2302,MO E - 2401,MO C - 2402,MO W - 2403,MT - 2500,NE - 2600,NV E - 2701,NV C - 2702,NV W - 2703,NH - 2800,NJ - 2900,NM E - 3001,NM C - 3002,NM W - 3003,NY E - 3101,NY C - 3102,NY W - 3103,NY L - 3104,NC - 3200,ND N - 3301,ND S - 3302,OH N - 3401,OH S - 3402,OK N - 3501,OK S - 3502,OR N - 3601,OR S - 3602,PA N - 3701,PA S - 3702,RI - 3800,SC - 3900,SD N - 4001,SD S - 4002,TN - 4100,TX N - 4201,TXNC - 4202,TX C - 4203,TXSC - 4204,TX S - 4205,UT N - 4301,UT C - 4302,UT S - 4303,VT - 4400,VA N - 4501,VA S - 4502,WA N - 4601,WA S - 4602,WV N - 4701,WV S - 4702,WI N - 4801,WI C - 4802,WI S - 4803,WY E - 4901,WYEC - 4902,WYWC - 4903,WY W - 4904,PRVI - 5200,GU - 5400,ME E (2000) - 1811,ME C (2000) - 1812,ME W (2000) - 1813";
                final String NAD83_numeric_id =
                  "0101,0102,5001,5002,5003,5004,5005,5006,5007,5008,5009,5010,0201,0202,0203,0301,0302,0401,0402,0403,0404,0405,0406,0501,0502,0503,0600,0700,0901,0902,0903,1001,1002,5101,5102,5103,5104,5105,1101,1102,1103,1201,1202,1301,1302,1401,1402,1501,1502,1600,1601,1602,1701,1702,1703,1801,1802,1900,2001,2002,2111,2112,2113,2201,2202,2203,2301,2302,2401,2402,2403,2500,2600,2701,2702,2703,2800,2900,3001,3002,3003,3101,3102,3103,3104,3200,3301,3302,3401,3402,3501,3502,3601,3602,3701,3702,3800,3900,4001,4002,4100,4201,4202,4203,4204,4205,4301,4302,4303,4400,4501,4502,4601,4602,4701,4702,4801,4802,4803,4901,4902,4903,4904,5200,5400,1811,1812,1813";

                // Label i pairs with code i. For example, "ME E (2000) - 1811" yields 1811 and
                // "KY1Z - 1600" yields 1600.
                String s[] = NAD83.toLowerCase().split(",");
                String a[] = NAD83_numeric_id.split(",");

                for (int i = 0; i < s.length; i++) {

                    if (zone != null && zone.equalsIgnoreCase(s[i])) {
                        number = Integer.parseInt(a[i]);
                        success_parse_flag = true;
                        break;
                    }
                    else if (zone.equalsIgnoreCase(a[i])) {
                        number = Integer.parseInt(a[i]);
                        success_parse_flag = true;
                        break;
                    }
                }
            }
        }

        // The flag stays false when neither table matched, or when the datum has no table.
        if (success_parse_flag == false )
        	throw new IllegalArgumentException(
            "Invalid SPC/UTM zone [" + zone_input + "] datum ["
            + datum.getName() + "]");

        // This is either the range-checked integer parsed above or a table code, and every table
        // code lies between 101 and 5400.
        return number;
    }

    /**
     * get array index of the SPC zone for the ellipsoid of the given datum.
     * Throws IllegalArgumentException if no match is found
     *
     * @param datum
     * @param zn_int
     *
     * @return int
     */
    final static public int getSPCZoneIndex(Datum datum, String zn_int) {

        // State Plane tables exist only for Clarke 1866, used for NAD27, and GRS80, used for NAD83
        // and NAD83_1986. Any other datum throws before any lookup.
        Ellipsoid ellipsoid = null;

        if ((SupportedGeodeticDatum) datum == SupportedGeodeticDatum.NAD27)
            ellipsoid = Ellipsoid.CLARKE_1866;
        else if (
        ( (SupportedGeodeticDatum) datum == SupportedGeodeticDatum.NAD83)
                || ( (SupportedGeodeticDatum) datum == SupportedGeodeticDatum.NAD83_1986))
            ellipsoid = Ellipsoid.GRS80;
        else
        	throw new IllegalArgumentException(
                "Invalid SPC datum [" + datum.getName() + ",zone=" + zn_int + "]");

        // The returned position is for the ellipsoid's table, so it addresses SPCNAD27_ZONE for
        // NAD27 and SPCNAD83_ZONE for both NAD83 variants.
        return getSPCZoneIndex(ellipsoid, zn_int);
    }

    /**
     * get array index of the SPC zone in the zone lists of the given ellipsoid.
     * Throws IllegalArgumentException if no match is found
     *
     * @param ellipsoid
     * @param zn
     * @return int
     */
    final static public int getSPCZoneIndex(Ellipsoid ellipsoid, String zn) {

        // Saved for the error message, because zn is trimmed and may be zero-padded below.
        final String zn_input = zn;

        // Input shorter than two characters after trimming is rejected, so "1" throws, while "12"
        // reaches the tables and then fails to match.
        if (ellipsoid != null && (zn == null || zn.trim().length() < 2))
        	throw new IllegalArgumentException(
                "Invalid SPC zone [ellipsoid=" + ellipsoid.getName() + ",zone=" + zn_input + "]");
        else
            zn = zn.trim();

        // just in case 3-digit chars are used, prepend 0 in front
        if (zn.length() == 3 && zn.matches("\\d{3}"))
            zn = "0" + zn;

        // After the padding above, "101" has become "0101" and matches position 0. A three-letter
        // string such as "ale" is left as it is.
        if (ellipsoid == Ellipsoid.CLARKE_1866) {

            final String RSP_LABEL =
                "ALE,ALW,AK1,AK2,AK3,AK4,AK5,AK6,AK7,AK8,AK9,AK10,AZE,AZC,AZW,ARN,ARS,CA1,CA2,CA3,CA4,CA5,CA6,CA7,CON,COC,COS,CT,DE,FLE,FLW,FLN,GAE,GAW,HI1,HI2,HI3,HI4,HI5,IDE,IDC,IDW,ILE,ILW,INE,INW,IAN,IAS,KSN,KSS,KYN,KYS,LAN,LAS,LASH,MEE,MEW,MD,MAM,MAI,MIN,MIC,MIS,MNN,MNC,MNS,MSE,MSW,MOE,MOC,MOW,MTN,MTC,MTS,NEN,NES,NVE,NVC,NVW,NH,NJ,NME,NMC,NMW,NYE,NYC,NYW,NYL,NC,NDN,NDS,OHN,OHS,OKN,OKS,ORN,ORS,PAN,PAS,RI,SCN,SCS,SDN,SDS,TN,TXN,TXNC,TXC,TXSC,TXS,UTN,UTC,UTS,VT,VAN,VAS,WAN,WAS,WVN,WVS,WIN,WIC,WIS,WYE,WYEC,WYWC,WYW,PR,PR,AS,GU";
            final String RSP_CODE  =
                "0101,0102,5001,5002,5003,5004,5005,5006,5007,5008,5009,5010,0201,0202,0203,0301,0302,0401,0402,0403,0404,0405,0406,0407,0501,0502,0503,0600,0700,0901,0902,0903,1001,1002,5101,5102,5103,5104,5105,1101,1102,1103,1201,1202,1301,1302,1401,1402,1501,1502,1601,1602,1701,1702,1703,1801,1802,1900,2001,2002,2111,2112,2113,2201,2202,2203,2301,2302,2401,2402,2403,2501,2502,2503,2601,2602,2701,2702,2703,2800,2900,3001,3002,3003,3101,3102,3103,3104,3200,3301,3302,3401,3402,3501,3502,3601,3602,3701,3702,3800,3901,3902,4001,4002,4100,4201,4202,4203,4204,4205,4301,4302,4303,4400,4501,4502,4601,4602,4701,4702,4801,4802,4803,4901,4902,4903,4904,5201,5202,5300,5400";

            // Abbreviations are lower-cased, and comparison ignores case anyway, so "ALW", "alw"
            // and "0102" all resolve to position 1.
            String s[] = RSP_LABEL.toLowerCase().split(",");
            String a[] = RSP_CODE.split(",");

            for (int i = 0; i < s.length; i++) {
                // Returns the first match. "PR" gives the 5201 position, and only the code "5202"
                // reaches the position after it.
                if ((zn != null && zn.equalsIgnoreCase(s[i])) || zn.equalsIgnoreCase(a[i]))
                    return i;
            }

        }
        else if (ellipsoid == Ellipsoid.GRS80) {

            // The GRS80 lists carry single-zone abbreviations such as MT, NE, SC and PRVI, plus
            // KY1Z, and three abbreviations at the end for codes 1811 to 1813.
            final String RSP_LABEL_18 =
                "ALE,ALW,AK1,AK2,AK3,AK4,AK5,AK6,AK7,AK8,AK9,AK10,AZE,AZC,AZW,ARN,ARS,CA1,CA2,CA3,CA4,CA5,CA6,CON,COC,COS,CT,DE,FLE,FLW,FLN,GAE,GAW,HI1,HI2,HI3,HI4,HI5,IDE,IDC,IDW,ILE,ILW,INE,INW,IAN,IAS,KSN,KSS,KY1Z,KYN,KYS,LAN,LAS,LASH,MEE,MEW,MD,MAM,MAI,MIN,MIC,MIS,MNN,MNC,MNS,MSE,MSW,MOE,MOC,MOW,MT,NE,NVE,NVC,NVW,NH,NJ,NME,NMC,NMW,NYE,NYC,NYW,NYL,NC,NDN,NDS,OHN,OHS,OKN,OKS,ORN,ORS,PAN,PAS,RI,SC,SDN,SDS,TN,TXN,TXNC,TXC,TXSC,TXS,UTN,UTC,UTS,VT,VAN,VAS,WAN,WAS,WVN,WVS,WIN,WIC,WIS,WYE,WYEC,WYWC,WYW,PRVI,GU,MEE2000,MEC2000,MEW2000";
            final String RSP_CODE_18  =
                "0101,0102,5001,5002,5003,5004,5005,5006,5007,5008,5009,5010,0201,0202,0203,0301,0302,0401,0402,0403,0404,0405,0406,0501,0502,0503,0600,0700,0901,0902,0903,1001,1002,5101,5102,5103,5104,5105,1101,1102,1103,1201,1202,1301,1302,1401,1402,1501,1502,1600,1601,1602,1701,1702,1703,1801,1802,1900,2001,2002,2111,2112,2113,2201,2202,2203,2301,2302,2401,2402,2403,2500,2600,2701,2702,2703,2800,2900,3001,3002,3003,3101,3102,3103,3104,3200,3301,3302,3401,3402,3501,3502,3601,3602,3701,3702,3800,3900,4001,4002,4100,4201,4202,4203,4204,4205,4301,4302,4303,4400,4501,4502,4601,4602,4701,4702,4801,4802,4803,4901,4902,4903,4904,5200,5400,1811,1812,1813";

            String S[] = RSP_LABEL_18.toLowerCase().split(",");
            String A[] = RSP_CODE_18.split(",");

            for (int i = 0; i < S.length; i++) {
                // Either an abbreviation or a four-digit code matches. For example, "KY1Z" and
                // "1600" both return the position of 1600.
                if (zn.equalsIgnoreCase(S[i]) || zn.equalsIgnoreCase(A[i]))
                    return i;
            }

        }

        // Reached when nothing matched or when the ellipsoid is neither of the two supported ones.
        throw new IllegalArgumentException(
            "Invalid SPC zone [ellipsoid=" + ellipsoid.getName() + ",zone=" + zn_input + "]");
    }
    
    /**
     * Only GeodeticDatum instances are examined. Vertical datums and null fail instanceof and
     * return false. Matching compares names ignoring case, so a different object with a matching
     * name also counts.
     */
    final public static boolean isEllipsoidalDatum( Datum d ) {

        if ( d instanceof GeodeticDatum ){
            
            SupportedGeodeticDatum g = (SupportedGeodeticDatum) d;
            
            for (int i = 1; i < ELLIPSOIDAL_DATUMS.length; i++) {
                if (g.getName().equalsIgnoreCase(ELLIPSOIDAL_DATUMS[i].getName())) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * IGLD85 and the tidal datums are not in ORTHOMETRIC_DATUMS, so they return false, even though
     * principalOf maps IGLD85 to NAVD88. Matching is by name ignoring case.
     */
    final public static boolean isOrthometricDatum( Datum d ) {

        if ( d instanceof VerticalDatum ){
            
            SupportedVerticalDatum v = (SupportedVerticalDatum) d;
            
            for (int i = 0; i < ORTHOMETRIC_DATUMS.length; i++) {
                if (v.getName().equalsIgnoreCase(ORTHOMETRIC_DATUMS[i].getName())) {
                    return true;
                }
            }
        }
        
        return false;
    }   

    /**
     * Resolves any alias, not only the display name, by scanning EXTENDED_HORIZONTAL_DATUMS in
     * order: NAD27 and NAD83_1986 first, then the ellipsoidal frames. The first datum with a
     * matching alias wins, and names found only in the vertical lists throw.
     */
    final public static Datum getHorizontalDatum(String datum) {

        // The comparison below already ignores case; upper-casing only affects the error message.
        // A null argument throws NullPointerException here.
        String d = datum.toUpperCase();

        for (int i = 0; i < EXTENDED_HORIZONTAL_DATUMS.length; i++) {
            
            for (String s: EXTENDED_HORIZONTAL_DATUMS[i].getAlias()) {
                
                if (s.equalsIgnoreCase(d))
                    return EXTENDED_HORIZONTAL_DATUMS[i];
            }
        }
        
        throw new IllegalArgumentException("Unsupported horizontal datum [" + d + "]");
    }
    
    
    /**
     * Same search, but it returns the position, which is valid for both EXTENDED_HORIZONTAL_DATUMS
     * and EXTEND_HORIZONTAL_DATUM_NAME. An alias of NAD83 gives 2 unless an earlier entry shares
     * it.
     */
    final public static int getHorizontalDatumIndex(String datum) {

        String d = datum.toUpperCase();

        for (int i = 0; i < EXTENDED_HORIZONTAL_DATUMS.length; i++) {
            
            for (String s: EXTENDED_HORIZONTAL_DATUMS[i].getAlias()) {
                
                if (s.equalsIgnoreCase(d))
                    return i;
            }
        }
        
        throw new IllegalArgumentException("Unsupported horizontal datum [" + d + "]");
    }    
    
    /**
     * VERTICAL_DATUMS includes the ellipsoidal section, so this can return a geodetic datum such
     * as NAD83 as well as a vertical one.
     */
    final public static Datum getVerticalDatum(String datum) {

        String d = datum.toUpperCase();

        for (int i = 0; i < VERTICAL_DATUMS.length; i++) {
            
            for (String s: VERTICAL_DATUMS[i].getAlias()) {
                                
                if (s.equalsIgnoreCase(d))
                    return VERTICAL_DATUMS[i];
            }
        }
        
        throw new IllegalArgumentException("Unsupported vertical datum [" + d + "]");
    }
    
    
    /**
     * Comparing the returned position with TIDIDX and NADIDX tells which section the datum is in,
     * as principalOf does. The position also indexes VERTICAL_DATUM_NAME.
     */
    final public static int getVerticalDatumIndex(String datum) {

        String d = datum.toUpperCase();

        for (int i = 0; i < VERTICAL_DATUMS.length; i++) {
            
            for (String s: VERTICAL_DATUMS[i].getAlias()) {
                
                if (s.equalsIgnoreCase(d))
                    return i;
            }
        }
        
        throw new IllegalArgumentException("Unsupported vertical datum [" + d + "]");
    }
    
    
    /**
     * 
     * @param d
     * @return NAVD88 if d is orthometric; 
     *         LMSL if d is tidal;
     *         NAD83 if d is ellipsoidal;
     *         null otherwise. 
     */
    final public static Datum principalOf( Datum d  ) {
        
        // Matching is by identity, so d must be the very object stored in VERTICAL_DATUMS. The
        // first position found decides the result.
        for ( int i = 0; i < VERTICAL_DATUMS.length; i++ ) {
            
            if ( d == VERTICAL_DATUMS[i] ) {
                
                // With the current sizes, positions 0 to 11 give NAVD88, 12 to 19 give LMSL, and
                // 20 to 43 give NAD83. For example, MLLW at 13 maps to LMSL, ITRF2008 at 24 maps
                // to NAD83, and NAD83 at 20 maps to itself.
                if ( i < TIDIDX) 
                    return SupportedVerticalDatum.NAVD88;
                else if ( i >= TIDIDX && i < NADIDX)
                    return SupportedVerticalDatum.LMSL;                    
                else 
                    return SupportedGeodeticDatum.NAD83;
            }
        }
        // Returned for null and for any datum not in VERTICAL_DATUMS, such as NAD27 or NAD83_1986.
        return null;
    }

        
    /**
     * 
     * @param inGI
     * @param hType
     * @param zt
     * @param zone_units
     * @param h_flag
     * @param vType
     * @param vUnits
     * @param iVert
     * @param v_flag
     * @return 
     */
    final static public String getGeoreferencingInfo(boolean inGI,
                                                   Datum hType,
                                                   String zt,
                                                   Unit zone_units,
                                                   String h_flag,
                                                   Datum vType,
                                                   Unit vUnits,
                                                   boolean iVert,
                                                   String v_flag) {

        // The result has the form "-ihorz:name:zt:symbol:h_flag", optionally followed by "
        // -ivert:name:symbol:height:v_flag". The -o forms replace the -i forms for output.
        StringBuilder sb = new StringBuilder();

        // inGI picks the input (-i) or output (-o) prefix, and the vertical part below follows the
        // same choice.
        if (inGI == true)
            sb.append("-ihorz:");
        else
            sb.append("-ohorz:");

        // hType and zone_units are dereferenced unconditionally, so both must be non-null. h_flag
        // is appended after its colon even when empty, leaving a trailing colon.
        sb.append(hType.getName());
        sb.append(":");
        sb.append(zt);
        sb.append(":");
        sb.append(zone_units.getSymbol());
        sb.append(":");
        sb.append(h_flag);

        // The vertical part is added only when vType is non-null. In that case vUnits and v_flag
        // must also be non-null, because methods are called on both.
        if (vType != null) {

            if (inGI == true)
                sb.append(" -ivert:");
            else
                sb.append(" -overt:");

            sb.append(vType.getName());
            sb.append(":");
            sb.append(vUnits.getSymbol());
            sb.append(":");
            // iVert selects the "sounding" keyword over "height". For example, inGI false and
            // iVert true produce " -overt:name:symbol:sounding".
            if (iVert == true)
                sb.append("sounding");
            else
                sb.append("height");
            // Unlike h_flag, an empty v_flag adds nothing, not even its colon.
            if (v_flag.length() > 0)
                sb.append(":").append(v_flag);
        }

        return sb.toString();
    }

    /**
     * Every member is static, and this package-private constructor keeps code outside the package
     * from creating instances.
     */
    DatumIdentifier() {}

}
