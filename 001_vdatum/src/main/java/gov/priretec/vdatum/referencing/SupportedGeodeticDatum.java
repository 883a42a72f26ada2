/*
 * Builds a fixed catalog of geodetic datum constants. Each one holds a name, an alias list, an
 * ellipsoid and the Greenwich prime meridian, and all but NAD83_1986 and NAD27 also hold a pair of
 * HTDP and HTDP2 parameter objects. The static initializer fills one property map per datum and
 * passes it to the private constructor. That constructor hands the map to the superclass, pulls
 * the two parameter entries out by key and attaches a display icon chosen by name. The public
 * constructors reach the same private constructor or copy an existing datum, and hasAlias matches
 * text against the name and then the alias collection.
 */
package gov.priretec.vdatum.referencing;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Fulfils GeodeticDatum through the getEllipsoid and getPrimeMeridian overrides below. The four
 * fields it adds are final and are set once, either in the private constructor or in the copy
 * constructor.
 */
public class SupportedGeodeticDatum
        extends AbstractDatum
        implements GeodeticDatum {

    /**
     * Fixed identifier for Java serialization; changing it makes streams written with the old
     * value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -6969754330427546124L;
		
    private final static double rhosec = 206264.8062470963552d;
	

    /**
     * Map key the private constructor reads into the htdp field; if the entry is missing or holds
     * something other than an HTDP, getHTDPParameters returns null.
     */
    public static final String HTDP_KEY = "htdpParameters";
    /**
     * Counterpart key for the HTDP2 object, read into htdp2 in the same way and independently of
     * HTDP_KEY.
     */
    public static final String HTDP2_KEY = "htdp2Parameters";

    public static final SupportedGeodeticDatum NAD83; // NAD83 (2011/2007/CORS96/HARN), see NGS's HTDP
    public static final SupportedGeodeticDatum NAD83_1986; // NAD83 (1986)
    public static final SupportedGeodeticDatum NAD27; // NAD27
    public static final SupportedGeodeticDatum NAD83_PACP00; // NAD83 (PA11/PACP00), see NGS's HTDP
    public static final SupportedGeodeticDatum NAD83_MARP00; // NAD 83(MA11/MARP00), see NGS's HTDP

    
    public static final SupportedGeodeticDatum WGS84_TRANSIT; // WGS84(transit) - use NAD83 (see NGS's HTDP)
    public static final SupportedGeodeticDatum WGS84_G730; // WGS84(G730)
    public static final SupportedGeodeticDatum WGS84_G873;  // WGS84(G873)
    public static final SupportedGeodeticDatum WGS84_G1150; // WGS84(G1150)
    /**
     * Built on the WGS84 ellipsoid and given the ITRF2008 parameter objects, the same ones
     * WGS84_G1762, ITRF2008 and IGS08 receive.
     */
    public static final SupportedGeodeticDatum WGS84_G1674;
    public static final SupportedGeodeticDatum WGS84_G1762; // WGS84(G1762)

    /**
     * The ITRF and IGS constants from here to ITRF88 all use GRS80, and several of them are given
     * another frame's parameter objects in the static block instead of their own.
     */
    public static final SupportedGeodeticDatum ITRF2014; // ITRF2014
    public static final SupportedGeodeticDatum IGS14; // IGS14
    public static final SupportedGeodeticDatum ITRF2008; // ITRF2008
    public static final SupportedGeodeticDatum IGS08; // IGS08
    public static final SupportedGeodeticDatum ITRF2005; // ITRF2005
    /**
     * The name stored for this constant is "IGS2005", not the field name, so a name comparison
     * with "IGS05" does not match it.
     */
    public static final SupportedGeodeticDatum IGS05; // IGS2005
    public static final SupportedGeodeticDatum ITRF2000; // ITRF2000
    public static final SupportedGeodeticDatum IGS00; // IGS00
    public static final SupportedGeodeticDatum IGb00; // IGb00
    public static final SupportedGeodeticDatum ITRF97; // ITRF97
    public static final SupportedGeodeticDatum IGS97; // IGS97
    public static final SupportedGeodeticDatum ITRF96; // ITRF96
    public static final SupportedGeodeticDatum ITRF94; // ITRF94
    public static final SupportedGeodeticDatum ITRF93; // ITRF93
    public static final SupportedGeodeticDatum ITRF92; // ITRF92
    public static final SupportedGeodeticDatum SIOMIT92; // SIO/MIT_92
    public static final SupportedGeodeticDatum ITRF91; // ITRF91
    public static final SupportedGeodeticDatum NEOS90; // NEOS90 
    public static final SupportedGeodeticDatum PNEOS90; // PNEOS90
    public static final SupportedGeodeticDatum ITRF90; // ITRF90
    public static final SupportedGeodeticDatum ITRF89; // ITRF89
    public static final SupportedGeodeticDatum ITRF88; // ITRF88

    /**
     * The realizations from here through NAD83_FBN get GRS80 and the same HTDP.NAD83 and
     * HTDP2.NAD83 objects as NAD83. They differ from NAD83 only in name, aliases and icon, since
     * the icon rule gives horz.gif to NAD83 alone among them.
     */
    public static final SupportedGeodeticDatum NAD83_1992; // NAD83 (1992), use NAD83 (see NGS's HTDP)
    public static final SupportedGeodeticDatum NAD83_1993; // NAD83 (1993), use NAD83 (see NGS's HTDP)
    public static final SupportedGeodeticDatum NAD83_1997; // NAD83 (1997), use NAD83 (see NGS's HTDP)
    public static final SupportedGeodeticDatum NAD83_2002; // NAD83 (2002), use NAD83 (see NGS's HTDP)
    public static final SupportedGeodeticDatum NAD83_NSRS2007; // NAD83 (NSRS2007), use NAD83 (see NGS's HTDP)
    public static final SupportedGeodeticDatum NAD83_2011; // NAD83 (2011), use NAD83 (see NGS's HTDP)
    public static final SupportedGeodeticDatum NAD83_HARN; // NAD 83(HARN) (see NGS's HTDP)
    public static final SupportedGeodeticDatum NAD83_FBN; // NAD 83(FBN) (see NGS's HTDP)
    /**
     * The island and territory datums from here to USSD are also built on GRS80 with the NAD83
     * parameter objects, not with an ellipsoid or parameters of their own.
     */
    public static final SupportedGeodeticDatum AS62; // American Samoa 62
    public static final SupportedGeodeticDatum GU63; // Guam and Commonwealth of Northern Mariana Islands 63 (GU63)
    public static final SupportedGeodeticDatum OHD; // Old Hawaiian Datum (OHD)
    public static final SupportedGeodeticDatum PR40; // Puerto Rico and US Virgin Islands (Puerto Rico and US Virgin Islands 40)
    public static final SupportedGeodeticDatum SG1897; // Saint George Island 1897
    public static final SupportedGeodeticDatum SG1952; // Saint George Island 1952
    public static final SupportedGeodeticDatum SP1897; // Saint Paul Island 1897
    public static final SupportedGeodeticDatum SP1952; // Saint Paul Island 1952
    public static final SupportedGeodeticDatum SL1952; // Saint Lawrence Island 1952
    public static final SupportedGeodeticDatum USSD; // U. S. Standard Datum (USSD)
    

    static {
        ///////////////////////////////////////////
        String[] aliases = { "NAD83", 
        		"NAD83(2011/2007/CORS96/HARN) - North American techtonic plate fixed",
        		"NAD 83", "NAD 1983", "HARN",
        		"NAD83_CORS96",
        		"NAD83_NSRS2007"
        };
        // Each constant gets a fresh map so that entries put for one datum cannot carry over to
        // the next; reusing this map for NAD83_1986, for example, would hand it the NAD83 HTDP
        // entries it is meant to lack.
        Map<String,Object> map = new HashMap(4);
        // aliases[0] supplies the datum name, so the primary name must stay first in each array.
        // The constructor's icon rule compares the name against the exact literals NAD83,
        // NAD83_1986 and NAD27, so editing those first entries also changes which icon they get.
        map.put("name", aliases[0]);
        // Arrays.asList wraps the whole array, so the alias list includes the name itself. It is a
        // fixed-size view, and later reassignments of aliases do not touch it because each block
        // below creates a new array.
        map.put("alias", Arrays.asList(aliases));
        // These NAD83 objects are the ones the NAD83 realizations, WGS84_TRANSIT and the island
        // datums below also share by reference.
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);
        
        // Every constant uses PrimeMeridian.GREENWICH; only the ellipsoid varies: GRS80 here,
        // CLARKE_1866 for NAD27 and WGS84 for the six WGS84_ constants.
        NAD83 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
        aliases = new String[] {
    			"NAD83_1986", "NAD83(1986)", "North American Datum 1983 (1986)"
        };
        // No HTDP or HTDP2 entry is put for NAD83_1986, so both of its parameter getters return
        // null, and code that reads them for this datum must handle that.
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
    	
    	NAD83_1986 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
    	
        ///////////////////////////////////////////
        aliases = new String[] { "NAD27", "NAD 1927", "North American Datum 1927" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        
        // The only constant on the Clarke 1866 ellipsoid; like NAD83_1986 it has no parameter
        // entries, so its getters return null.
        NAD27 = new SupportedGeodeticDatum(map, Ellipsoid.CLARKE_1866, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] { "NAD83_PACP00",
    			"NAD83(PA11/PACP00) - Pacific tectonic plate fixed"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        // NAD83_PACP00 is the only constant given the PACP00 parameter objects.
        map.put(HTDP_KEY, HTDP.PACP00);
        map.put(HTDP2_KEY, HTDP2.PACP00);
        
        NAD83_PACP00 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] { "NAD83_MARP00", 
        		"NAD 83(MA11/MARP00) - Mariana tectonic plate fixed"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        // Likewise, the MARP00 parameter objects are given to this constant alone.
        map.put(HTDP_KEY, HTDP.MARP00);
        map.put(HTDP2_KEY, HTDP2.MARP00);
        
        NAD83_MARP00 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "WGS84_TRANSIT", "WGS84(transit) - use NAD83 (see NGS's HTDP)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        // Although built on the WGS84 ellipsoid, this datum gets the NAD83 parameter objects, so
        // anything that reads its parameters receives the same instances as for NAD83.
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);
        
        // First of the six constants on Ellipsoid.WGS84; the remaining five follow in order G730,
        // G873, G1150, G1674, G1762.
        WGS84_TRANSIT = new SupportedGeodeticDatum(map, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "WGS84_G730", "WGS84(G730) - use ITRF91" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        // Each later WGS84 realization is given an ITRF frame's objects: G730 gets ITRF91, G873
        // gets ITRF96, G1150 gets ITRF2000, and G1674 and G1762 both get ITRF2008.
        map.put(HTDP_KEY, HTDP.ITRF91);
        map.put(HTDP2_KEY, HTDP2.ITRF91);
        
        WGS84_G730 = new SupportedGeodeticDatum(map, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////

    	aliases = new String[] { "WGS84_G873", "WGS84(G873) - use ITRF96" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF96);
        map.put(HTDP2_KEY, HTDP2.ITRF96);
        
        WGS84_G873 = new SupportedGeodeticDatum(map, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////

    	aliases = new String[] { "WGS84_G1150", "WGS84(G1150) - use ITRF2000" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2000);
        map.put(HTDP2_KEY, HTDP2.ITRF2000);
        
        WGS84_G1150 = new SupportedGeodeticDatum(map, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "WGS84_G1674", "WGS84(G1674) - use ITRF2008" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2008);
        map.put(HTDP2_KEY, HTDP2.ITRF2008);
        
        WGS84_G1674 = new SupportedGeodeticDatum(map, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "WGS84_G1762", "WGS84(G1762) - use IGS08" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        // The alias text for G1762 names IGS08, and IGS08 is itself given the ITRF2008 objects
        // below, so both routes end at the same parameters.
        map.put(HTDP_KEY, HTDP.ITRF2008);
        map.put(HTDP2_KEY, HTDP2.ITRF2008);
        
        WGS84_G1762 = new SupportedGeodeticDatum(map, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF2014",
        		"ITRF2014",
        		"International Terrestrial Reference System 2014" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2014);
        map.put(HTDP2_KEY, HTDP2.ITRF2014);
        
        // The alias array repeats the name ITRF2014, a pattern the other ITRF entries follow; the
        // third entry gives a spelled-out form.
        ITRF2014 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "IGS14", "IGS14 - use ITRF2014", 
        		"International GNSS (Global Navigation Satellite Systems) Service of 2014" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2014);
        map.put(HTDP2_KEY, HTDP2.ITRF2014);
        
        // IGS14 shares the ITRF2014 objects, ellipsoid, meridian and icon with ITRF2014, so the
        // two differ only in name and aliases.
        IGS14 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF2008",
        		"ITRF2008",
        		"International Terrestrial Reference System 2008" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2008);
        map.put(HTDP2_KEY, HTDP2.ITRF2008);
        
        ITRF2008 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "IGS08", "IGS08 - use ITRF2008", 
        		"International GNSS (Global Navigation Satellite Systems) Service of 2008" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2008);
        map.put(HTDP2_KEY, HTDP2.ITRF2008);
        
        // Same pairing as WGS84_G1762 and ITRF2008: three constants hold these ITRF2008 objects
        // besides ITRF2008 itself.
        IGS08 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF2005",
        		"ITRF2005",
        		"International Terrestrial Reference System 2005" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2005);
        map.put(HTDP2_KEY, HTDP2.ITRF2005);
        
        ITRF2005 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "IGS2005", "IGS05 - use ITRF2005", 
        		"International GNSS (Global Navigation Satellite Systems) Service (IGS) of 2005" };
        map = new HashMap(4);
        // The stored name is "IGS2005" while the field and second alias use IGS05; lookups by name
        // must use the stored form.
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2005);
        map.put(HTDP2_KEY, HTDP2.ITRF2005);
        
        IGS05 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF2000",
        		"ITRF2000",
        		"International Terrestrial Reference System 2000" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2000);
        map.put(HTDP2_KEY, HTDP2.ITRF2000);
        
        ITRF2000 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "IGS00", "IGS00 - use ITRF2000", 
        		"International GNSS(Global Navigation Satellite Systems) Service (IGS) of  2000" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2000);
        map.put(HTDP2_KEY, HTDP2.ITRF2000);
        
        // IGS00 and IGb00 both reuse the ITRF2000 objects, as does WGS84_G1150.
        IGS00 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "IGb00", "IGb00 - use ITRF2000", 
			   	"NGS/IGS reference system of 2000 " };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF2000);
        map.put(HTDP2_KEY, HTDP2.ITRF2000);
        
        IGb00 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF97",
        		"ITRF97",
        		"International Terrestrial Reference System 1997" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF97);
        map.put(HTDP2_KEY, HTDP2.ITRF97);
        
        ITRF97 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "IGS97", "IGS97 - use ITRF97", 
        		"International GNSS (Global Navigation Satellite Systems) Service of  1997" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF97);
        map.put(HTDP2_KEY, HTDP2.ITRF97);
        
        IGS97 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF96",
        		"ITRF96",
        		"International Terrestrial Reference System 1996" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF96);
        map.put(HTDP2_KEY, HTDP2.ITRF96);
        
        ITRF96 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF94", "ITRF94 - use ITRF96", "International Terrestrial Reference System 1994" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        // ITRF94 is given the ITRF96 objects, the same as ITRF96 and WGS84_G873.
        map.put(HTDP_KEY, HTDP.ITRF96);
        map.put(HTDP2_KEY, HTDP2.ITRF96);
        
        ITRF94 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF93",
        		"ITRF93",
        		"International Terrestrial Reference System 1993" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF93);
        map.put(HTDP2_KEY, HTDP2.ITRF93);
        
        ITRF93 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF92",
        		"ITRF92",
        		"International Terrestrial Reference System 1992 (~ SIO/MIT 1992)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF92);
        map.put(HTDP2_KEY, HTDP2.ITRF92);
        
        ITRF92 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "SIOMIT92", "SIO/MIT_92 - use ITRF91",
        		"Scripps Institution of Oceanography /Massachusetts Inst. of Tech. 1992 (SIO/MIT 1992)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        // SIOMIT92 is given the ITRF91 parameter objects, shared with ITRF91 and WGS84_G730.
        map.put(HTDP_KEY, HTDP.ITRF91);
        map.put(HTDP2_KEY, HTDP2.ITRF91);
        
        SIOMIT92 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF91",
        		"ITRF91",
        		"International Terrestrial Reference System 1991" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF91);
        map.put(HTDP2_KEY, HTDP2.ITRF91);
        
        ITRF91 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "NEOS90",
        		"NEOS90 - use ITRF90",
        		"National Earth Orientation Service 1990" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        // NEOS90 and PNEOS90 both reuse the ITRF90 objects, so all three constants hold the same
        // instances.
        map.put(HTDP_KEY, HTDP.ITRF90);
        map.put(HTDP2_KEY, HTDP2.ITRF90);
        
        NEOS90 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "PNEOS90",
        		"PNEOS90 - use ITRF90",
        		"Preliminary National Earth Orientation Service 1990" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF90);
        map.put(HTDP2_KEY, HTDP2.ITRF90);
        
        PNEOS90 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF90",
        		"ITRF90",
        		"International Terrestrial Reference System 1990 (~ NEOS 1990, PNEOS 1990)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF90);
        map.put(HTDP2_KEY, HTDP2.ITRF90);
        
        ITRF90 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF89",
        		"ITRF89",
        		"International Terrestrial Reference System 1989" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF89);
        map.put(HTDP2_KEY, HTDP2.ITRF89);
        
        ITRF89 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    	aliases = new String[] { "ITRF88",
        		"ITRF88",
        		"International Terrestrial Reference System 1988" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.ITRF88);
        map.put(HTDP2_KEY, HTDP2.ITRF88);
        
        ITRF88 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] { "NAD83_1992", "NAD83(1992)",
				"North American Datum 1983 (1992)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);

        // From here to NAD83_FBN each block has the same shape and values as NAD83's apart from
        // the strings, so a new realization can copy any of these blocks.
        NAD83_1992 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] { "NAD83_1993", "NAD83(1993)",
				"North American Datum 1983 (1993)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);

        NAD83_1993 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80,
                PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] { "NAD83_1997", "NAD83(1997)",
				"North American Datum 1983 (1997)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);

        NAD83_1997 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80,
                PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] { "NAD83_2002", "NAD83(2002)",
				"North American Datum 1983 (2002)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);

        NAD83_2002 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80,
                PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
        aliases = new String[] { "NAD83_NSRS2007", "NAD83(NSRS2007)",
				"North American Datum 1983 (NSRS2007)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);

        NAD83_NSRS2007 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80,
                PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] { "NAD83_2011", "NAD83(2011)",
				"North American Datum 1983 (2011)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);

        NAD83_2011 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80,
                PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
        aliases = new String[] {
        		"NAD83_HARN", "NAD83(HARN)",
				"North American Datum 1983 (HARN)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83);
        map.put(HTDP2_KEY, HTDP2.NAD83);

        NAD83_HARN = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
        aliases = new String[] {
        		"NAD83_FBN", "NAD83(FBN)",
				"North American Datum 1983 (FBN)" };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        NAD83_FBN = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        ///////////////////////////////////////////
        aliases = new String[] {
        		"AS62", "AS62 - American Samoa 62"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        // AS62 and the other island datums from here to USSD follow this block's shape exactly,
        // differing only in their alias strings.
        AS62 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"GU63", "GU63 - GuamCNMI", "Guam and Commonwealth of Northern Mariana Islands 63", "Guam/CNMI"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        GU63 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"OHD", "OHD - Old Hawaiian Datum"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        OHD = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"PR40", "PR40 - Puerto Rico and US Virgin Islands", "PRVI"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        PR40 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"SG1897", "SG1897 - Saint George 1897", "Saint George Island 1897"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        SG1897 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"SG1952", "SG1952 - Saint George 1952", "Saint George Island 1952"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        SG1952 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"SP1897", "SP1897 - Saint Paul 1897", "Saint Paul Island 1897"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        SP1897 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"SP1952", "SP1952 - Saint Paul 1952", "Saint Paul Island 1952"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        SP1952 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"SL1952", "SL1952 - Saint Lawrence 1952", "Saint Lawrence Island 1952"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        SL1952 = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
        aliases = new String[] {
        		"USSD", "USSD - U. S. Standard Datum"
        };
        map = new HashMap(4);
        map.put("name", aliases[0]);
        map.put("alias", Arrays.asList(aliases));
        map.put(HTDP_KEY, HTDP.NAD83); // using NAD83 (see NGS's HTDP)
        map.put(HTDP2_KEY, HTDP2.NAD83);

        // Every static final field above must be assigned exactly once in this initializer, so
        // adding a constant field without a matching block here makes compilation fail.
        USSD = new SupportedGeodeticDatum(map, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);

        ///////////////////////////////////////////
    }

    /**
     * Copy constructor
     */
    public SupportedGeodeticDatum(SupportedGeodeticDatum datum) {
        // The superclass part is built from the other datum. The four fields are then taken
        // through its getters, so the ellipsoid, meridian and parameter objects are the same
        // instances the source returns, not new ones.
        super(datum);
        ellipsoid = datum.getEllipsoid();
        primeMeridian = datum.getPrimeMeridian();
        htdp = datum.getHTDPParameters();
        htdp2 = datum.getHTDP2Parameters();
    }

    /**
     * The one-entry map holds only "name", so the result has no alias entry from the map, and both
     * parameter getters return null; the icon rule still runs on the given name.
     */
    public SupportedGeodeticDatum(String name, Ellipsoid ellipsoid,
            PrimeMeridian meridian) {
        this(Collections.singletonMap("name", name), ellipsoid, meridian);
    }

    /**
     * Shared path for every constant and for the name-only constructor. The ellipsoid and prime
     * meridian are checked with ensureNonNull after being stored, while the two parameter entries
     * are optional.
     */
    private SupportedGeodeticDatum(Map<String, ?> map, Ellipsoid ellipsoid,
            PrimeMeridian primeMeridian) {
        super(map);
        this.ellipsoid = ellipsoid;
        this.primeMeridian = primeMeridian;
        ensureNonNull("ellipsoid", ellipsoid);
        ensureNonNull("primeMeridian", primeMeridian);

        // A missing key yields null, which fails instanceof, and a value of the wrong type also
        // fails it; either way the field becomes null instead of a ClassCastException being
        // thrown.
        Object o = map.get(HTDP_KEY);
        this.htdp = ((o instanceof HTDP) ? (HTDP) o : null);

        o = map.get(HTDP2_KEY);
        this.htdp2 = ((o instanceof HTDP2) ? (HTDP2) o : null);
        
        // Initialized before the try so the catch block can print it even when the failure occurs
        // before a file is chosen.
        String iconFile = "";
        try {
        	// Only the exact, case-sensitive names NAD83, NAD83_1986 and NAD27 get horz.gif. Every
        	// other name, including NAD83_2011 and all WGS84, ITRF and island entries, gets
        	// ellipsoid.gif.
        	if (getName().equals("NAD83") || getName().equals("NAD83_1986") || getName().equals("NAD27"))    
        		iconFile = "horz.gif";
        	else
        		iconFile = "ellipsoid.gif";	
        	// The leading slash makes the path absolute from the classpath root, so both image
        	// files must sit in that resource package for the lookup to find them.
        	URL iconURL = SupportedGeodeticDatum.class.getResource("/gov/priretec/vdatum/resources/" + iconFile);
            setImageIcon(new ImageIcon(iconURL));
        } catch (Exception ex) {
            System.out.println("Invalid icon image: " + iconFile);
        }
        
    }

    /**
     * Returns the instance passed at construction, or the one taken from the source datum by the
     * copy constructor.
     */
    @Override
    public Ellipsoid getEllipsoid() {
        return ellipsoid;
    }

    /**
     * Greenwich for every static constant; a different meridian can only arrive through the public
     * name-only constructor or a copied datum.
     */
    @Override
    public PrimeMeridian getPrimeMeridian() {
        return primeMeridian;
    }

    /**
     * Null for NAD83_1986, NAD27 and any datum made with the name-only constructor; every other
     * constant returns an object shared with at least one other constant or, for PACP00 and
     * MARP00, held alone.
     */
    public HTDP getHTDPParameters() {
        return htdp;
    }

    /**
     * Null in the same cases as getHTDPParameters. The two fields are read independently, so a map
     * could supply one without the other, but every constant here sets both or neither.
     */
    public HTDP2 getHTDP2Parameters() {
        return htdp2;
    }
    
    /**
     * Check if the specified string matches this datum's name or any of its alias
     * @param alias is the string to match against this datum's name or alias
     * @return <code>true</code> if it matches; <code>false</code> if it does not.
     */
    public boolean hasAlias(String alias) {
    	// The name test ignores case, so "nad83" matches NAD83. equalsIgnoreCase returns false for
    	// a null argument, so null falls through to the alias check.
    	if (getName().equalsIgnoreCase(alias))
    		return true;
    	
    	// This check uses the collection's own contains, so its matching rule, including whether
    	// case matters, is that of whatever getAlias returns, unlike the case-insensitive name
    	// test above.
    	Collection<?> aliasList = getAlias();
    	if (aliasList.contains(alias))
    		return true;
    	
    	// Reached only when neither the name test nor the alias collection found a match.
    	return false;
    }

    /**
     * Declared last but assigned in every constructor path. Being final, each must be set exactly
     * once, so a constructor that delegates with this(...), like the name-only one, cannot assign
     * them itself.
     */
    private final Ellipsoid ellipsoid;
	private final PrimeMeridian primeMeridian;
    /**
     * Held by reference and shared across every datum given the same HTDP constant; NAD83, all its
     * realizations and the island datums hold the same HTDP.NAD83 object.
     */
    private final HTDP htdp;
    /**
     * Set alongside htdp from its own map key; a null here does not imply htdp is null, although
     * the two go together for every constant.
     */
    private final HTDP2 htdp2;
}
