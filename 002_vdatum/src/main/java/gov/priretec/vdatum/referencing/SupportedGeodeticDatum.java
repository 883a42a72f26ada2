/*
 * Defines geodetic datums as an ellipsoid, a prime meridian and an optional set of HTDP
 * parameters, and builds a fixed catalogue of public constants for the North American, WGS84, ITRF
 * and related frames. Each constant is made in the static block. It fills a property map with a
 * name, an alias list and, for most constants, an HTDP entry under HTDP_KEY, then passes the map
 * to the private constructor. That constructor hands the map to the base class, stores the
 * geometry, pulls the HTDP value out of the map and attaches an icon chosen by name. Callers read
 * the parts through the getters and match user text against a datum with hasAlias.
 */
package gov.priretec.vdatum.referencing;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * A datum whose ellipsoid, prime meridian and HTDP parameters are fixed at construction; of the
 * three, only the HTDP parameters may be null.
 */
public class SupportedGeodeticDatum extends AbstractDatum implements GeodeticDatum {

	private static final long serialVersionUID = -6969754330427546124L;
	@SuppressWarnings("unused")
	private static final double rhosec = 206264.80624709636;  // radians to arc seconds

	/**
	 * Key under which the private constructor looks for an HTDP value in its property map; the
	 * static block stores one here for every constant except NAD83_1986 and NAD27.
	 */
	public static final String HTDP_KEY = "htdpParameters";

	/**
	 * These are blank finals, each assigned exactly once in the static block below; code that
	 * reads one before that block has reached its assignment sees null.
	 */
	public static final SupportedGeodeticDatum NAD83; 
	public static final SupportedGeodeticDatum NAD83_1986;
	public static final SupportedGeodeticDatum NAD27; 
	public static final SupportedGeodeticDatum NAD83_PACP00; 
	public static final SupportedGeodeticDatum NAD83_MARP00;
	public static final SupportedGeodeticDatum WGS84_TRANSIT; 
	public static final SupportedGeodeticDatum WGS84_G730;
	public static final SupportedGeodeticDatum WGS84_G873; 
	public static final SupportedGeodeticDatum WGS84_G1150;
	public static final SupportedGeodeticDatum WGS84_G1674;
	public static final SupportedGeodeticDatum ITRF2008;
	public static final SupportedGeodeticDatum IGS08;
	public static final SupportedGeodeticDatum ITRF2005;
	public static final SupportedGeodeticDatum IGS05;
	public static final SupportedGeodeticDatum ITRF2000;
	public static final SupportedGeodeticDatum IGS00;
	public static final SupportedGeodeticDatum IGb00;
	public static final SupportedGeodeticDatum ITRF97; 
	public static final SupportedGeodeticDatum IGS97;
	public static final SupportedGeodeticDatum ITRF96; 
	public static final SupportedGeodeticDatum ITRF94;
	public static final SupportedGeodeticDatum ITRF93; 
	public static final SupportedGeodeticDatum ITRF92;
	public static final SupportedGeodeticDatum SIOMIT92; 
	public static final SupportedGeodeticDatum ITRF91;
	public static final SupportedGeodeticDatum NEOS90;
	public static final SupportedGeodeticDatum PNEOS90;
	public static final SupportedGeodeticDatum ITRF90;
	public static final SupportedGeodeticDatum ITRF89;
	public static final SupportedGeodeticDatum ITRF88;
	
	private final Ellipsoid ellipsoid;
	private final PrimeMeridian primeMeridian;
	/**
	 * Null when the construction map held nothing of type HTDP under HTDP_KEY, which includes
	 * every datum made through the public name constructor.
	 */
	private final HTDP htdp;
	
	/**
	 * Copy constructor: it passes the source to the base class and reuses the source's ellipsoid,
	 * prime meridian and HTDP references, so the copy shares those objects; this constructor does
	 * not itself choose or set an icon, unlike the map constructor.
	 */
	public SupportedGeodeticDatum(SupportedGeodeticDatum datum) {
		super(datum);
		ellipsoid = datum.getEllipsoid();
	    primeMeridian = datum.getPrimeMeridian();
	    htdp = datum.getHTDPParameters();
	}
	/**
	 * Builds a datum from a bare name: the map holds only "name", so no alias list comes from this
	 * class and the HTDP parameters end up null; the icon still follows the name rule, so passing
	 * "NAD27" gives horz.gif.
	 */
	public SupportedGeodeticDatum(String name, Ellipsoid ellipsoid, PrimeMeridian meridian) {
		this(Collections.singletonMap("name", name), ellipsoid, meridian);
	}	
	private SupportedGeodeticDatum(Map<String,?> properties,
			 Ellipsoid ellipsoid, PrimeMeridian primeMeridian)
	{
		// The base class receives the whole map, including the alias list and any HTDP entry; the
		// getName() calls below read what it stored from the "name" key.
		super(properties);
		this.ellipsoid = ellipsoid;
		this.primeMeridian = primeMeridian;
        // Both the ellipsoid and the prime meridian are required, unlike the HTDP value; these
        // checks run after the fields are assigned.
        ensureNonNull("ellipsoid",     ellipsoid);
        ensureNonNull("primeMeridian", primeMeridian);
        
		HTDP htdp = null;
        // An absent key, or a value of any other type, leaves htdp null instead of failing, so a
        // map without HTDP parameters is accepted.
        Object value = properties.get(HTDP_KEY);
        if (value instanceof HTDP) {
        	htdp = (HTDP) value;
        }
        this.htdp = htdp;
        
        String iconName = "";
        // The three names NAD83, NAD83_1986 and NAD27 get horz.gif and every other name gets
        // ellipsoid.gif; the match is exact and case-sensitive, so "nad27" would get
        // ellipsoid.gif.
        try {
        	if (getName().equals("NAD83") || getName().equals("NAD83_1986") ||
        			getName().equals("NAD27"))
        		iconName = "horz.gif";
        	else 
        		iconName = "ellipsoid.gif";
        	
            // The path is absolute on the class path, so the image has to sit under
            // gov/priretec/vdatum/resources.
            URL resource = SupportedGeodeticDatum.class.getResource("/gov/priretec/vdatum/resources/" + iconName);
            this.setImageIcon(new ImageIcon(resource));
        }
        catch (Exception e) {
            System.out.println("Invalid icon image: " + iconName);
        }
		
	}
	/**
	 * Returns the ellipsoid given at construction or copied from the source datum.
	 */
	@Override
	public Ellipsoid getEllipsoid() {
		return ellipsoid;
	}
	@Override
	public PrimeMeridian getPrimeMeridian() {
		return primeMeridian;
	}
	/**
	 * Returns the value taken from HTDP_KEY at construction or copied from the source datum; it is
	 * null for NAD83_1986, NAD27 and name-built datums.
	 */
	public HTDP getHTDPParameters() {
		return htdp;
	}
	/**
	 * True if the text equals the datum name ignoring case, or is contained in the alias
	 * collection; only the name check ignores case. For NAD83, "nad83" matches by name and "NAD
	 * 83" matches through the alias list. The IGS05 constant is named "IGS2005", so the text
	 * "IGS05" matches neither its name nor any of its aliases.
	 */
	public boolean hasAlias(String name) {
		if (this.getName().equalsIgnoreCase(name)) return true;
		if (this.getAlias().contains(name)) return true;
		return false;
	}
	
	static {
        // Each entry follows the same pattern: the first array element becomes the name, the whole
        // array (name included) becomes the alias list, and an HTDP value is added where one
        // applies; changing index 0 changes the name used by hasAlias and by the icon rule.
        String[] NAD83Aliases = new String[]{"NAD83", 
					"NAD83(2011/2007/CORS96/HARN) - North American techtonic plate fixed", 
					"NAD 83", "NAD 1983",
					"HARN", 
					"NAD83_CORS96",
					"NAD83_NSRS2007"};
        // A capacity of 4 covers the three entries at most that each map receives: name, alias and
        // HTDP.
        Map<String, Object> NAD83props = new HashMap<String, Object>(4);
        NAD83props.put("name", NAD83Aliases[0]);
        NAD83props.put("alias", Arrays.asList(NAD83Aliases));

        NAD83props.put(HTDP_KEY, HTDP.NAD83);
        
        // NAD83 is built on GRS80 with Greenwich and its own HTDP.NAD83, the same value
        // WGS84_TRANSIT later reuses.
        NAD83 = new SupportedGeodeticDatum(NAD83props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        // NAD83_1986 and NAD27 (below) get no HTDP entry, so their getHTDPParameters() returns
        // null.
        String[] NAD83_1986Aliases = new String[]{"NAD83_1986", "NAD83(1986)", "North American Datum 1983 (1986)"};
        Map<String, Object> NAD83_1986props = new HashMap<String, Object>(4);
        NAD83_1986props.put("name", NAD83_1986Aliases[0]);
        NAD83_1986props.put("alias", Arrays.asList(NAD83_1986Aliases));
        
        NAD83_1986 = new SupportedGeodeticDatum(NAD83_1986props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] NAD27Aliases = new String[]{"NAD27", "NAD 1927", "North American Datum 1927"};
        Map<String, Object> NAD27props = new HashMap<String, Object>(4);
        NAD27props.put("name", NAD27Aliases[0]);
        NAD27props.put("alias", Arrays.asList(NAD27Aliases));
        
        // NAD27 is the only constant on the Clarke 1866 ellipsoid; the others use GRS80 or WGS84.
        NAD27 = new SupportedGeodeticDatum(NAD27props, Ellipsoid.CLARKE_1866, PrimeMeridian.GREENWICH);
        
        String[] NAD83_PACP00Aliases = new String[]{"NAD83_PACP00", "NAD83(PA11/PACP00) - Pacific tectonic plate fixed"};
        Map<String, Object> NAD83_PACP00props = new HashMap<String, Object>(4);
        NAD83_PACP00props.put("name", NAD83_PACP00Aliases[0]);
        NAD83_PACP00props.put("alias", Arrays.asList(NAD83_PACP00Aliases));
        
        // The Pacific and Mariana plate-fixed variants keep the GRS80 ellipsoid but carry their
        // own HTDP values, PACP00 and MARP00.
        NAD83_PACP00props.put(HTDP_KEY, HTDP.PACP00);
        
        NAD83_PACP00 = new SupportedGeodeticDatum(NAD83_PACP00props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] NAD83_MARP00Aliases = new String[]{"NAD83_MARP00", "NAD 83(MA11/MARP00) - Mariana tectonic plate fixed"};
        Map<String, Object> NAD83_MARP00props = new HashMap<String, Object>(4);
        NAD83_MARP00props.put("name", NAD83_MARP00Aliases[0]);
        NAD83_MARP00props.put("alias", Arrays.asList(NAD83_MARP00Aliases));
        
        NAD83_MARP00props.put(HTDP_KEY, HTDP.MARP00);
        
        NAD83_MARP00 = new SupportedGeodeticDatum(NAD83_MARP00props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        // The WGS84 realizations use the WGS84 ellipsoid but borrow another frame's HTDP values,
        // as their second aliases state: TRANSIT takes NAD83's, G730 takes ITRF91's, G873
        // ITRF96's, G1150 ITRF2000's and G1674 ITRF2008's.
        String[] WGS84_TRANSITAliases = new String[]{"WGS84_TRANSIT", "WGS84(transit) - use NAD83 (see NGS's HTDP)"};
        Map<String, Object> WGS84_TRANSITprops = new HashMap<String, Object>(4);
        WGS84_TRANSITprops.put("name", WGS84_TRANSITAliases[0]);
        WGS84_TRANSITprops.put("alias", Arrays.asList(WGS84_TRANSITAliases));
        
        WGS84_TRANSITprops.put(HTDP_KEY, HTDP.NAD83);
        
        WGS84_TRANSIT = new SupportedGeodeticDatum(WGS84_TRANSITprops, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        String[] WGS84_G730Aliases = new String[]{"WGS84_G730", "WGS84(G730) - use ITRF91"};
        Map<String, Object> WGS84_G730props = new HashMap<String, Object>(4);
        WGS84_G730props.put("name", WGS84_G730Aliases[0]);
        WGS84_G730props.put("alias", Arrays.asList(WGS84_G730Aliases));
        
        WGS84_G730props.put(HTDP_KEY, HTDP.ITRF91);
        
        WGS84_G730 = new SupportedGeodeticDatum(WGS84_G730props, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        String[] WGS84_G873Aliases = new String[]{"WGS84_G873", "WGS84(G873) - use ITRF96"};
        Map<String, Object> WGS84_G873props = new HashMap<String, Object>(4);
        WGS84_G873props.put("name", WGS84_G873Aliases[0]);
        WGS84_G873props.put("alias", Arrays.asList(WGS84_G873Aliases));
        
        WGS84_G873props.put(HTDP_KEY, HTDP.ITRF96);
        
        WGS84_G873 = new SupportedGeodeticDatum(WGS84_G873props, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        String[] WGS84_G1150Aliases = new String[]{"WGS84_G1150", "WGS84(G1150) - use ITRF2000"};
        Map<String, Object> WGS84_G1150props = new HashMap<String, Object>(4);
        WGS84_G1150props.put("name", WGS84_G1150Aliases[0]);
        WGS84_G1150props.put("alias", Arrays.asList(WGS84_G1150Aliases));
        
        WGS84_G1150props.put(HTDP_KEY, HTDP.ITRF2000);
        
        WGS84_G1150 = new SupportedGeodeticDatum(WGS84_G1150props, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        String[] WGS84_G1674Aliases = new String[]{"WGS84_G1674", "WGS84(G1674) - use ITRF2008"};
        Map<String, Object> WGS84_G1674props = new HashMap<String, Object>(4);
        WGS84_G1674props.put("name", WGS84_G1674Aliases[0]);
        WGS84_G1674props.put("alias", Arrays.asList(WGS84_G1674Aliases));
        
        WGS84_G1674props.put(HTDP_KEY, HTDP.ITRF2008);
        
        WGS84_G1674 = new SupportedGeodeticDatum(WGS84_G1674props, Ellipsoid.WGS84, PrimeMeridian.GREENWICH);
        
        // The ITRF arrays repeat the name as their second element, so the alias list holds it
        // twice; List.contains still gives a single true for it.
        String[] ITRF2008Aliases = new String[]{"ITRF2008", "ITRF2008", "International Terrestrial Reference System 2008"};
        Map<String, Object> ITRF2008props = new HashMap<String, Object>(4);
        ITRF2008props.put("name", ITRF2008Aliases[0]);
        ITRF2008props.put("alias", Arrays.asList(ITRF2008Aliases));
        
        ITRF2008props.put(HTDP_KEY, HTDP.ITRF2008);
        
        ITRF2008 = new SupportedGeodeticDatum(ITRF2008props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        // The IGS frames reuse the HTDP value of the ITRF frame they follow. So IGS08 and ITRF2008
        // hold the same HTDP.ITRF2008 reference, while staying separate datums with different
        // names.
        String[] IGS08Aliases = new String[]{"IGS08", "IGS08 - use ITRF2008", "International GNSS (Global Navigation Satellite Systems) Service of 2008"};
        Map<String, Object> IGS08props = new HashMap<String, Object>(4);
        IGS08props.put("name", IGS08Aliases[0]);
        IGS08props.put("alias", Arrays.asList(IGS08Aliases));
        
        IGS08props.put(HTDP_KEY, HTDP.ITRF2008);
        
        IGS08 = new SupportedGeodeticDatum(IGS08props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF2005Aliases = new String[]{"ITRF2005", "ITRF2005", "International Terrestrial Reference System 2005"};
        Map<String, Object> ITRF2005props = new HashMap<String, Object>(4);
        ITRF2005props.put("name", ITRF2005Aliases[0]);
        ITRF2005props.put("alias", Arrays.asList(ITRF2005Aliases));
        
        ITRF2005props.put(HTDP_KEY, HTDP.ITRF2005);
        
        ITRF2005 = new SupportedGeodeticDatum(ITRF2005props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        // The name here is "IGS2005", not the constant's name, because index 0 of the array is
        // what the map stores as the name.
        String[] IGS05Aliases = new String[]{"IGS2005", "IGS05 - use ITRF2005", "International GNSS (Global Navigation Satellite Systems) Service (IGS) of 2005"};
        Map<String, Object> IGS05props = new HashMap<String, Object>(4);
        IGS05props.put("name", IGS05Aliases[0]);
        IGS05props.put("alias", Arrays.asList(IGS05Aliases));
        
        IGS05props.put(HTDP_KEY, HTDP.ITRF2005);
        
        IGS05 = new SupportedGeodeticDatum(IGS05props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF2000Aliases = new String[]{"ITRF2000", "ITRF2000", "International Terrestrial Reference System 2000"};
        Map<String, Object> ITRF2000props = new HashMap<String, Object>(4);
        ITRF2000props.put("name", ITRF2000Aliases[0]);
        ITRF2000props.put("alias", Arrays.asList(ITRF2000Aliases));
        
        ITRF2000props.put(HTDP_KEY, HTDP.ITRF2000);
        
        ITRF2000 = new SupportedGeodeticDatum(ITRF2000props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] IGS00Aliases = new String[]{"IGS00", "IGS00 - use ITRF2000", "International GNSS(Global Navigation Satellite Systems) Service (IGS) of  2000"};
        Map<String, Object> IGS00props = new HashMap<String, Object>(4);
        IGS00props.put("name", IGS00Aliases[0]);
        IGS00props.put("alias", Arrays.asList(IGS00Aliases));
        
        IGS00props.put(HTDP_KEY, HTDP.ITRF2000);
        
        IGS00 = new SupportedGeodeticDatum(IGS00props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] IGb00Aliases = new String[]{"IGb00", "IGb00 - use ITRF2000", "NGS/IGS reference system of 2000 "};
        Map<String, Object> IGb00props = new HashMap<String, Object>(4);
        IGb00props.put("name", IGb00Aliases[0]);
        IGb00props.put("alias", Arrays.asList(IGb00Aliases));
        
        IGb00props.put(HTDP_KEY, HTDP.ITRF2000);
        
        IGb00 = new SupportedGeodeticDatum(IGb00props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF97Aliases = new String[]{"ITRF97", "ITRF97", "International Terrestrial Reference System 1997"};
        Map<String, Object> ITRF97props = new HashMap<String, Object>(4);
        ITRF97props.put("name", ITRF97Aliases[0]);
        ITRF97props.put("alias", Arrays.asList(ITRF97Aliases));
        
        ITRF97props.put(HTDP_KEY, HTDP.ITRF97);
        
        ITRF97 = new SupportedGeodeticDatum(ITRF97props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] IGS97Aliases = new String[]{"IGS97", "IGS97 - use ITRF97", "International GNSS (Global Navigation Satellite Systems) Service of  1997"};
        Map<String, Object> IGS97props = new HashMap<String, Object>(4);
        IGS97props.put("name", IGS97Aliases[0]);
        IGS97props.put("alias", Arrays.asList(IGS97Aliases));
        
        IGS97props.put(HTDP_KEY, HTDP.ITRF97);
        
        IGS97 = new SupportedGeodeticDatum(IGS97props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF96Aliases = new String[]{"ITRF96", "ITRF96", "International Terrestrial Reference System 1996"};
        Map<String, Object> ITRF96props = new HashMap<String, Object>(4);
        ITRF96props.put("name", ITRF96Aliases[0]);
        ITRF96props.put("alias", Arrays.asList(ITRF96Aliases));
        
        ITRF96props.put(HTDP_KEY, HTDP.ITRF96);
        
        ITRF96 = new SupportedGeodeticDatum(ITRF96props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        // ITRF94 keeps its own name but takes HTDP.ITRF96, as its alias text says.
        String[] ITRF94Aliases = new String[]{"ITRF94", "ITRF94 - use ITRF96", "International Terrestrial Reference System 1994"};
        Map<String, Object> ITRF94props = new HashMap<String, Object>(4);
        ITRF94props.put("name", ITRF94Aliases[0]);
        ITRF94props.put("alias", Arrays.asList(ITRF94Aliases));
        
        ITRF94props.put(HTDP_KEY, HTDP.ITRF96);
        
        ITRF94 = new SupportedGeodeticDatum(ITRF94props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF93Aliases = new String[]{"ITRF93", "ITRF93", "International Terrestrial Reference System 1993"};
        Map<String, Object> ITRF93props = new HashMap<String, Object>(4);
        ITRF93props.put("name", ITRF93Aliases[0]);
        ITRF93props.put("alias", Arrays.asList(ITRF93Aliases));
        
        ITRF93props.put(HTDP_KEY, HTDP.ITRF93);
        
        ITRF93 = new SupportedGeodeticDatum(ITRF93props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF92Aliases = new String[]{"ITRF92", "ITRF92", "International Terrestrial Reference System 1992 (~ SIO/MIT 1992)"};
        Map<String, Object> ITRF92props = new HashMap<String, Object>(4);
        ITRF92props.put("name", ITRF92Aliases[0]);
        ITRF92props.put("alias", Arrays.asList(ITRF92Aliases));
        
        ITRF92props.put(HTDP_KEY, HTDP.ITRF92);
        
        ITRF92 = new SupportedGeodeticDatum(ITRF92props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        // SIOMIT92 takes HTDP.ITRF91, while ITRF92, whose long alias mentions SIO/MIT 1992, has
        // its own HTDP.ITRF92.
        String[] SIOMIT92Aliases = new String[]{"SIOMIT92", "SIO/MIT_92 - use ITRF91", 
						   "Scripps Institution of Oceanography /Massachusetts Inst. of Tech. 1992 (SIO/MIT 1992)"};
        Map<String, Object> SIOMIT92props = new HashMap<String, Object>(4);
        SIOMIT92props.put("name", SIOMIT92Aliases[0]);
        SIOMIT92props.put("alias", Arrays.asList(SIOMIT92Aliases));
        
        SIOMIT92props.put(HTDP_KEY, HTDP.ITRF91);
        
        SIOMIT92 = new SupportedGeodeticDatum(SIOMIT92props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF91Aliases = new String[]{"ITRF91", "ITRF91", "International Terrestrial Reference System 1991"};
        Map<String, Object> ITRF91props = new HashMap<String, Object>(4);
        ITRF91props.put("name", ITRF91Aliases[0]);
        ITRF91props.put("alias", Arrays.asList(ITRF91Aliases));
        
        ITRF91props.put(HTDP_KEY, HTDP.ITRF91);
        
        ITRF91 = new SupportedGeodeticDatum(ITRF91props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        // NEOS90 and PNEOS90 both take HTDP.ITRF90, the same value the ITRF90 constant below
        // holds.
        String[] NEOS90Aliases = new String[]{"NEOS90", "NEOS90 - use ITRF90", "National Earth Orientation Service 1990"};
        Map<String, Object> NEOS90props = new HashMap<String, Object>(4);
        NEOS90props.put("name", NEOS90Aliases[0]);
        NEOS90props.put("alias", Arrays.asList(NEOS90Aliases));
        
        NEOS90props.put(HTDP_KEY, HTDP.ITRF90);
        
        NEOS90 = new SupportedGeodeticDatum(NEOS90props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] PNEOS90Aliases = new String[]{"PNEOS90", "PNEOS90 - use ITRF90", "Preliminary National Earth Orientation Service 1990"};
        Map<String, Object> PNEOS90props = new HashMap<String, Object>(4);
        PNEOS90props.put("name", PNEOS90Aliases[0]);
        PNEOS90props.put("alias", Arrays.asList(PNEOS90Aliases));
        
        PNEOS90props.put(HTDP_KEY, HTDP.ITRF90);
        
        PNEOS90 = new SupportedGeodeticDatum(PNEOS90props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF90Aliases = new String[]{"ITRF90", "ITRF90", 
						   "International Terrestrial Reference System 1990 (~ NEOS 1990, PNEOS 1990)"};
        Map<String, Object> ITRF90props = new HashMap<String, Object>(4);
        ITRF90props.put("name", ITRF90Aliases[0]);
        ITRF90props.put("alias", Arrays.asList(ITRF90Aliases));
        
        ITRF90props.put(HTDP_KEY, HTDP.ITRF90);
        
        ITRF90 = new SupportedGeodeticDatum(ITRF90props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF89Aliases = new String[]{"ITRF89", "ITRF89", "International Terrestrial Reference System 1989"};
        Map<String, Object> ITRF89props = new HashMap<String, Object>(4);
        ITRF89props.put("name", ITRF89Aliases[0]);
        ITRF89props.put("alias", Arrays.asList(ITRF89Aliases));
        
        ITRF89props.put(HTDP_KEY, HTDP.ITRF89);
        
        ITRF89 = new SupportedGeodeticDatum(ITRF89props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
        String[] ITRF88Aliases = new String[]{"ITRF88", "ITRF88", "International Terrestrial Reference System 1988"};
        Map<String, Object> ITRF88props = new HashMap<String, Object>(4);
        ITRF88props.put("name", ITRF88Aliases[0]);
        ITRF88props.put("alias", Arrays.asList(ITRF88Aliases));
        
        ITRF88props.put(HTDP_KEY, HTDP.ITRF88);
        
        // This is the last constant built. Each constructor call in this block runs the icon
        // lookup, so the image resources are read once per constant during class initialization.
        ITRF88 = new SupportedGeodeticDatum(ITRF88props, Ellipsoid.GRS80, PrimeMeridian.GREENWICH);
        
	}
}
