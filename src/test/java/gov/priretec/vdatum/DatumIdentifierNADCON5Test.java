/*
 * JUnit checks of how datum names resolve to the constants of SupportedGeodeticDatum and
 * SupportedVerticalDatum, both through command-line parsing in SimpleGeoStringNADCON5 and through
 * the static lookups of DatumIdentifierNADCON5. The lookups take a region number, and the tests
 * show that a name may be accepted in one region and refused in another, while region 0 accepted
 * every name tried. Other tests pin down the principal datum of each family, the NAD83 and
 * ellipsoidal predicates, the state plane zone table and the earth-centred output of a full
 * command run.
 */
package gov.priretec.vdatum;

import static org.junit.jupiter.api.Assertions.*;

import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

class DatumIdentifierNADCON5Test {

    @Test
    void commandLineDatumsParse() {
        // One line holds both ends: the true flag makes the parser read the ihorz and ivert keys,
        // and false makes it read ohorz and overt.
        String line = "ihorz:nad83_2011 ivert:navd88:m:height ohorz:itrf2014 overt:itrf2014:m:height region:3";
        SimpleGeoStringNADCON5 in = new SimpleGeoStringNADCON5(true, line);
        SimpleGeoStringNADCON5 out = new SimpleGeoStringNADCON5(false, line);
        assertSame(SupportedGeodeticDatum.NAD83_2011, in.getHorizontalDatum());
        assertSame(SupportedVerticalDatum.NAVD88, in.getVerticalDatum());
        assertSame(SupportedGeodeticDatum.ITRF2014, out.getHorizontalDatum());
        // An ellipsoidal height target is named by a geodetic datum, so the output's vertical
        // datum is the geodetic constant ITRF2014 itself.
        assertSame(SupportedGeodeticDatum.ITRF2014, out.getVerticalDatum());

        // ohorz:ihorz takes the target horizontal datum from the source, which isDstHorzFromSrc
        // reports instead of a datum; the state plane zone is kept as the text "1900".
        line = "ihorz:nad27:spc:us_ft:1900 ivert:ngvd29:ft:height ohorz:ihorz overt:mllw:m:sounding region:3";
        in = new SimpleGeoStringNADCON5(true, line);
        out = new SimpleGeoStringNADCON5(false, line);
        assertSame(SupportedGeodeticDatum.NAD27, in.getHorizontalDatum());
        assertEquals("1900", in.getZone());
        assertSame(SupportedVerticalDatum.NGVD29, in.getVerticalDatum());
        assertTrue(out.isDstHorzFromSrc());
        assertSame(SupportedVerticalDatum.MLLW, out.getVerticalDatum());
        assertTrue(out.isSounding());

        // An unknown name such as nad99 is refused with IllegalArgumentException while the parser
        // is being built.
        assertThrows(IllegalArgumentException.class,
            () -> new SimpleGeoStringNADCON5(true, "ihorz:nad99 ivert:navd88:m:height region:3"));
    }

    /** Every datum is known, and its name (as toString writes it) finds that very datum. */
    @Test
    void everyDatumNameFindsItself() throws Exception {
        for (Class<?> c : new Class<?>[] { SupportedGeodeticDatum.class, SupportedVerticalDatum.class }) {
            // Each public field is read with get(null), so every constant is checked without
            // listing them; fields that do not hold a Datum are skipped.
            for (Field f : c.getFields()) {
                if (!(f.get(null) instanceof Datum))
                    continue;
                Datum d = (Datum) f.get(null);
                // A geodetic datum that has a principal at region 0 can also serve as a vertical
                // datum, so it is looked up as one; the field name is the failure message, naming
                // the constant that did not come back.
                boolean vert = c == SupportedVerticalDatum.class || DatumIdentifierNADCON5.principalOf(d, 0) != null;
                assertSame(d, vert ? DatumIdentifierNADCON5.getVerticalDatum(d.getName(), 0)
                    : DatumIdentifierNADCON5.getHorizontalDatum(d.getName(), 0), f.getName());
            }
        }
    }

    @Test
    void principalsAndFamilies() {
        // Each datum maps to the principal of its family, e.g. NGVD29 and LWD_IGLD85 to NAVD88,
        // MLLW to LMSL, and NAD83_2011 or ITRF2014 to NAD83; NAD27 and null have none.
        assertSame(SupportedVerticalDatum.NAVD88, DatumIdentifierNADCON5.principalOf(SupportedVerticalDatum.NGVD29, 3));
        assertSame(SupportedVerticalDatum.NAVD88, DatumIdentifierNADCON5.principalOf(SupportedVerticalDatum.LWD_IGLD85, 3));
        assertSame(SupportedVerticalDatum.LMSL, DatumIdentifierNADCON5.principalOf(SupportedVerticalDatum.MLLW, 3));
        assertSame(SupportedGeodeticDatum.NAD83, DatumIdentifierNADCON5.principalOf(SupportedGeodeticDatum.NAD83_2011, 3));
        assertSame(SupportedGeodeticDatum.NAD83, DatumIdentifierNADCON5.principalOf(SupportedGeodeticDatum.ITRF2014, 3));
        assertNull(DatumIdentifierNADCON5.principalOf(SupportedGeodeticDatum.NAD27, 3));
        assertNull(DatumIdentifierNADCON5.principalOf(null, 3));

        // NAD83_HARN counts as NAD83 while NAD83_1986 and NAD83_PACP00 do not; whether a datum is
        // ellipsoidal depends on the region, so PACP00 is checked in region 5 and IGS14 in region
        // 3. Null is false for all four predicates.
        assertTrue(DatumIdentifierNADCON5.isNAD83Datum(SupportedGeodeticDatum.NAD83_HARN));
        assertFalse(DatumIdentifierNADCON5.isNAD83Datum(SupportedGeodeticDatum.NAD83_1986));
        assertFalse(DatumIdentifierNADCON5.isNAD83Datum(SupportedGeodeticDatum.NAD83_PACP00));
        assertFalse(DatumIdentifierNADCON5.isEllipsoidalDatum(SupportedGeodeticDatum.NAD83, 3));
        assertFalse(DatumIdentifierNADCON5.isEllipsoidalDatum(SupportedGeodeticDatum.NAD83_2011, 3));
        assertTrue(DatumIdentifierNADCON5.isEllipsoidalDatum(SupportedGeodeticDatum.NAD83_PACP00, 5));
        assertTrue(DatumIdentifierNADCON5.isEllipsoidalDatum(SupportedGeodeticDatum.IGS14, 3));
        assertFalse(DatumIdentifierNADCON5.isEllipsoidalDatum(SupportedGeodeticDatum.OHD, 5));
        assertFalse(DatumIdentifierNADCON5.isNAD83Datum(null) || DatumIdentifierNADCON5.isEllipsoidalDatum(null, 3)
            || DatumIdentifierNADCON5.isTidalDatum(null) || DatumIdentifierNADCON5.isOrthometricDatum(null));

        // State plane: the whole NAD83 family uses the NAD83 zone table; a frame has none.
        assertEquals(DatumIdentifierNADCON5.getSPCZoneIndex(SupportedGeodeticDatum.NAD83, "1900"),
            DatumIdentifierNADCON5.getSPCZoneIndex(SupportedGeodeticDatum.NAD83_2011, "1900"));
        // ITRF2014 has no state plane zone table, so the zone lookup refuses it.
        assertThrows(IllegalArgumentException.class,
            () -> DatumIdentifierNADCON5.getSPCZoneIndex(SupportedGeodeticDatum.ITRF2014, "1900"));
    }

    @Test
    void regionTakingLookups() {
        // Names match regardless of case; OHD is accepted in region 5 and with region 0 but
        // refused in region 3, and ASVD02 likewise in region 2 but not in 6.
        assertSame(SupportedGeodeticDatum.OHD, DatumIdentifierNADCON5.getHorizontalDatum("ohd", 5));
        assertSame(SupportedGeodeticDatum.OHD, DatumIdentifierNADCON5.getHorizontalDatum("OHD", 0));
        assertThrows(IllegalArgumentException.class, () -> DatumIdentifierNADCON5.getHorizontalDatum("ohd", 3));
        assertSame(SupportedVerticalDatum.ASVD02, DatumIdentifierNADCON5.getVerticalDatum("asvd02", 2));
        assertThrows(IllegalArgumentException.class, () -> DatumIdentifierNADCON5.getVerticalDatum("asvd02", 6));
        assertSame(SupportedGeodeticDatum.NAD83_2011, DatumIdentifierNADCON5.getHorizontalDatum("nad83_2011", 9));
        // A geodetic name passed to the vertical lookup is refused.
        assertThrows(IllegalArgumentException.class, () -> DatumIdentifierNADCON5.getVerticalDatum("nad27", 3));
    }

    /** WGS84 (G1762) to earth-centred x, y, z on the WGS84 ellipsoid. */
    @Test
    void wgs84G1762XyzUsesTheWgs84Ellipsoid() throws Exception {
        VDatumNADCON5_CMD cmd = new VDatumNADCON5_CMD();
        cmd.execute(("ihorz:wgs84_g1762 ivert:wgs84_g1762:m:height ohorz:wgs84_g1762:xyz:m"
            + " overt:wgs84_g1762:m:height -pt:-76.5,39.0,10.0 region:3").split(" "));
        double[] xyz = cmd.getPointData()[0].getCoordinates(false);
        // Expected values from the ellipsoid's semi-major axis a and flattening f: N is the prime
        // vertical radius at the latitude, then x = (N + h) cos lat cos lon, y = (N + h) cos lat
        // sin lon and z = (N (1 - e2) + h) sin lat, with h = 10 m.
        double a = 6378137, f = 1 / 298.257223563, e2 = f * (2 - f), lat = Math.toRadians(39), lon = Math.toRadians(-76.5);
        double n = a / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        assertEquals((n + 10) * Math.cos(lat) * Math.cos(lon), xyz[0], 1e-5);
        assertEquals((n + 10) * Math.cos(lat) * Math.sin(lon), xyz[1], 1e-5);
        assertEquals((n * (1 - e2) + 10) * Math.sin(lat), xyz[2], 1e-5);
    }
}
