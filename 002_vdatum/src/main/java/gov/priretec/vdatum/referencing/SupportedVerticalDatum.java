/*
 * Describes a vertical datum as a name-and-alias property set handled by AbstractDatum plus a
 * fixed VerticalDatumType, and attaches an icon chosen from that type when built from a property
 * map. The static initializer builds twenty ready-made constants, twelve orthometric and eight
 * tidal. Each one comes from a map whose "name" is the first entry of a string array and whose
 * "alias" is the whole array as a list. Because the icon is loaded from the classpath in the map
 * constructor, initializing the class performs twenty resource lookups, and a missing image only
 * prints a message.
 */
package gov.priretec.vdatum.referencing;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * <B>SupportedVerticalDatum</B> class is a <I>vertical datum</I> with
 * well-known names that are currently supported by VDatum.
 * 
 * @see VerticalDatum
 */
public class SupportedVerticalDatum extends AbstractDatum implements VerticalDatum {
	private static final long serialVersionUID = -3551894164728322722L;
	/**
	 * Set once by every constructor and never changed; the map constructor reads it back through
	 * getVerticalDatumType to choose the icon, so it must be assigned before that choice.
	 */
	private final VerticalDatumType type;
	

	/** Construct a vertical datum with only a name. */
	public SupportedVerticalDatum(String datumName, final VerticalDatumType type) {
		// Wraps the name in a one-entry map under "name" and delegates, so such a datum has no
		// "alias" entry but still goes through the type check and the icon lookup.
		this(Collections.singletonMap("name", datumName), type);
	}
	
	/**
	 * Copies the type from the given datum; unlike the map constructor, this path makes no icon
	 * choice of its own.
	 */
	public SupportedVerticalDatum(VerticalDatum datum) {
		super(datum);
		this.type = datum.getVerticalDatumType();
	}
	
	public SupportedVerticalDatum(Map<String, ?> properties, final VerticalDatumType type) {
		super(properties);
		// Assigned first because the icon branch below reads it back through getVerticalDatumType.
		this.type = type;
		ensureNonNull("type", type);
		
		// Set the corresponding image icon for VDatum
		String iconName;
		// Only ORTHOMETRIC selects the orthometric image; every other type, ELLIPSOIDAL included,
		// falls to the tidal image.
		if (getVerticalDatumType() == VerticalDatumType.ORTHOMETRIC) {
			iconName = "orthematric.gif";
		}
		else { // Tidal
			iconName = "tidal.gif";
		}
		try {
		    // The leading slash makes the path absolute from the classpath root, so the class used
		    // as the anchor does not change which resource is found.
		    URL ico = SupportedGeodeticDatum.class.getResource("/gov/priretec/vdatum/resources/" + iconName);
			setImageIcon(new ImageIcon(ico));
		}
		catch (Exception e) {
			System.out.println("Invalid icon image: " + iconName);
		}
	}

	/** All vertical datum defined within VDatum. */
	public static final SupportedVerticalDatum NAVD88;
	/**
	 * Each constant is final and must be assigned exactly once in the static block below; adding
	 * one means declaring it here and building it there.
	 */
	public static final SupportedVerticalDatum ASVD02;
	public static final SupportedVerticalDatum GUVD04;
	public static final SupportedVerticalDatum NMVD03;
	public static final SupportedVerticalDatum PRVD02;
	public static final SupportedVerticalDatum VIVD09;
	public static final SupportedVerticalDatum W0_USGG2012;
	public static final SupportedVerticalDatum NGVD29;
	public static final SupportedVerticalDatum EGM1984;
	public static final SupportedVerticalDatum EGM1996;
	public static final SupportedVerticalDatum EGM2008;
	public static final SupportedVerticalDatum MLLW;
	public static final SupportedVerticalDatum MLW;
	public static final SupportedVerticalDatum MHW;
	public static final SupportedVerticalDatum MHHW;
	public static final SupportedVerticalDatum MTL;
	public static final SupportedVerticalDatum DTL;
	public static final SupportedVerticalDatum LMSL;
	public static final SupportedVerticalDatum LWD;
	public static final SupportedVerticalDatum IGLD85;
	
	static {
		// NAVD88
		String[] names = {"NAVD88", "NAVD 88", "North American Vertical Datum of 1988"};
		// Every entry follows one pattern: "name" takes the first array element and "alias" the
		// whole array, so the primary name also appears among its own aliases.
		Map<String, Object> property = new HashMap<String, Object>(4);
		property.put("name", names[0]);
		property.put("alias", java.util.Arrays.asList(names));
		// Each construction runs the icon lookup, so a missing image shows up here during class
		// initialization as a printed message, not as an error.
		NAVD88 = new SupportedVerticalDatum(property, VerticalDatumType.ORTHOMETRIC);
		
		// ASVD02 (American Samoa Vertical Datum of 2002)
		String alias[] = {"ASVD02", "ASVD02", "American Samoa Vertical Datum of 2002"};
		Map<String, Object> pros = new HashMap<String, Object>();
		pros.put("name", alias[0]);
		// Repeated strings in an alias array are kept as given; Arrays.asList wraps the array in a
		// fixed-size list.
		pros.put("alias", java.util.Arrays.asList(alias));
		ASVD02 = new SupportedVerticalDatum(pros, VerticalDatumType.ORTHOMETRIC);
		
		// GUVD04 (Guam Vertical Datum of 2004)
		String alias1[] = {"GUVD04", "GUVD04", "Guam Vertical Datum of 2004"};
		Map<String, Object> pros1 = new HashMap<String, Object>();
		pros1.put("name", alias1[0]);
		pros1.put("alias", java.util.Arrays.asList(alias1));
		GUVD04 = new SupportedVerticalDatum(pros1, VerticalDatumType.ORTHOMETRIC);
		
		// NMVD03 (Northern Marianas Vertical Datum of 2003)
		String alias2[] = {"NMVD03", "NMVD03", "Northern Marianas Vertical Datum of 2003"};
		Map<String, Object> pros2 = new HashMap<String, Object>();
		pros2.put("name", alias2[0]);
		pros2.put("alias", java.util.Arrays.asList(alias2));
		NMVD03 = new SupportedVerticalDatum(pros2, VerticalDatumType.ORTHOMETRIC);
		
		// PRVD02 (Puerto Rico Vertical Datum of 2002)
		String alias3[] = {"PRVD02", "PRVD02", "Puerto Rico Vertical Datum of 2002"};
		Map<String, Object> pros3 = new HashMap<String, Object>();
		pros3.put("name", alias3[0]);
		pros3.put("alias", java.util.Arrays.asList(alias3));
		PRVD02 = new SupportedVerticalDatum(pros3, VerticalDatumType.ORTHOMETRIC);
		
		// VIVD09 (Virgin Island Vertical Datum of 2009)
		String alias4[] = {"VIVD09", "VIVD09", "Virgin Island Vertical Datum of 2009"};
		Map<String, Object> pros4 = new HashMap<String, Object>();
		pros4.put("name", alias4[0]);
		pros4.put("alias", java.util.Arrays.asList(alias4));
		VIVD09 = new SupportedVerticalDatum(pros4, VerticalDatumType.ORTHOMETRIC);

		// Hawaii (W0 from USGG2012)
		String[] aliasHAVD = {"W0_USGG2012", "Hawaii (W0 from USGG2012)", "Vertical datum of Hawaii"};
		Map<String, Object> propertyHAVD = new HashMap<String, Object>();
		propertyHAVD.put("name", aliasHAVD[0]);
		propertyHAVD.put("alias", java.util.Arrays.asList(aliasHAVD));
		// The primary name W0_USGG2012 is also the field name; the two readable forms are only
		// aliases.
		W0_USGG2012 = new SupportedVerticalDatum(propertyHAVD, VerticalDatumType.ORTHOMETRIC);
		
		
		// NGVD29
		String[] alias_ngvd29 = {"NGVD29", "NGVD 1929", "National Geodetic Vertical Datum of 1929"};
		Map<String, Object> pro_ngvd29 = new HashMap<String, Object>(4);
		pro_ngvd29.put("name", alias_ngvd29[0]);
		pro_ngvd29.put("alias", java.util.Arrays.asList(alias_ngvd29));
		NGVD29 = new SupportedVerticalDatum(pro_ngvd29, VerticalDatumType.ORTHOMETRIC);
		
		// EGM1984
		String[] egm1984_alias = {"EGM1984", "EGM1984(WGS84_G1674)"};
		// The three EGM entries carry two names each, the second adding a reference frame in
		// parentheses.
		Map<String, Object> egm1984_pro= new HashMap<String, Object>();
		egm1984_pro.put("name", egm1984_alias[0]);
		egm1984_pro.put("alias", java.util.Arrays.asList(egm1984_alias));
		EGM1984 = new SupportedVerticalDatum(egm1984_pro, VerticalDatumType.ORTHOMETRIC);
		
		// EGM1996
		String[] egm1996_alias = {"EGM1996", "EGM1996(WGS84_G1674)"};
		Map<String, Object> egm1996_pro= new HashMap<String, Object>();
		egm1996_pro.put("name", egm1996_alias[0]);
		egm1996_pro.put("alias", java.util.Arrays.asList(egm1996_alias));
		EGM1996 = new SupportedVerticalDatum(egm1996_pro, VerticalDatumType.ORTHOMETRIC);
		
		// EGM2008
		String[] egm2008_alias = {"EGM2008", "EGM2008(WGS84_G1674)"};
		Map<String, Object> egm2008_pro= new HashMap<String, Object>();
		egm2008_pro.put("name", egm2008_alias[0]);
		egm2008_pro.put("alias", java.util.Arrays.asList(egm2008_alias));
		EGM2008 = new SupportedVerticalDatum(egm2008_pro, VerticalDatumType.ORTHOMETRIC);
		
		// MLLW
		String[] alias_mllw = {"MLLW", "MLLW", "Mean Lower Low Water"};
		Map<String, Object> pro_mllw = new HashMap<String, Object>(4);
		pro_mllw.put("name", alias_mllw[0]);
		pro_mllw.put("alias", java.util.Arrays.asList(alias_mllw));
		// MLLW is the first of eight TIDAL constants, all of which receive the tidal icon.
		MLLW = new SupportedVerticalDatum(pro_mllw, VerticalDatumType.TIDAL);
		
		// MLW
		String[] alias_mlw = {"MLW", "MLW", "Mean Low Water"};
		Map<String, Object> pro_mlw = new HashMap<String, Object>(4);
		pro_mlw.put("name", alias_mlw[0]);
		pro_mlw.put("alias", java.util.Arrays.asList(alias_mlw));
		MLW = new SupportedVerticalDatum(pro_mlw, VerticalDatumType.TIDAL);
		
		// MHW
		String[] alias_mhw = {"MHW", "MHW", "Mean High Water"};
		Map<String, Object> pro_mhw = new HashMap<String, Object>(4);
		pro_mhw.put("name", alias_mhw[0]);
		pro_mhw.put("alias", java.util.Arrays.asList(alias_mhw));
		MHW = new SupportedVerticalDatum(pro_mhw, VerticalDatumType.TIDAL);
		
		// MHHW
		String[] alias_mhhw = {"MHHW", "MHHW", "Mean Higher High Water"};
		Map<String, Object> pro_mhhw = new HashMap<String, Object>(4);
		pro_mhhw.put("name", alias_mhhw[0]);
		pro_mhhw.put("alias", java.util.Arrays.asList(alias_mhhw));
		MHHW = new SupportedVerticalDatum(pro_mhhw, VerticalDatumType.TIDAL);
		
		// MTL
		String[] alias_mtl = {"MTL", "MTL", "Mean Tide Level"};
		Map<String, Object> pro_mtl = new HashMap<String, Object>(4);
		pro_mtl.put("name", alias_mtl[0]);
		pro_mtl.put("alias", java.util.Arrays.asList(alias_mtl));
		MTL = new SupportedVerticalDatum(pro_mtl, VerticalDatumType.TIDAL);
		
		// DTL
		String[] alias_dtl = {"DTL", "DTL", "Diurnal Tide Level"};
		Map<String, Object> pro_dtl = new HashMap<String, Object>(4);
		pro_dtl.put("name", alias_dtl[0]);
		pro_dtl.put("alias", java.util.Arrays.asList(alias_dtl));
		DTL = new SupportedVerticalDatum(pro_dtl, VerticalDatumType.TIDAL);
		
		// LMSL
		String[] alias_lmsl = {"LMSL", "LMSL", "Local Mean Sea Level"};
		Map<String, Object> pro_lmsl = new HashMap<String, Object>(4);
		pro_lmsl.put("name", alias_lmsl[0]);
		pro_lmsl.put("alias", java.util.Arrays.asList(alias_lmsl));
		LMSL = new SupportedVerticalDatum(pro_lmsl, VerticalDatumType.TIDAL);
		
		// LWD
		String[] alias_lwd = {"LWD", "LWD", "Low Water Datum (non-tidal areas)"};
		Map<String, Object> pro_lwd = new HashMap<String, Object>(4);
		pro_lwd.put("name", alias_lwd[0]);
		pro_lwd.put("alias", java.util.Arrays.asList(alias_lwd));
		// LWD is typed TIDAL, so it gets the tidal icon and getVerticalDatumType reports TIDAL for
		// it.
		LWD = new SupportedVerticalDatum(pro_lwd, VerticalDatumType.TIDAL);
		
		// IGLD 1985
		String[] IGLD85_names = {"IGLD85", "IGLD 1985", "The International Great Lakes Datum of 1985"};
		Map<String, Object> IGLD85_property = new HashMap<String, Object>(4);
		IGLD85_property.put("name", IGLD85_names[0]);
		IGLD85_property.put("alias", java.util.Arrays.asList(IGLD85_names));
		// IGLD85 is the last constant built and is ORTHOMETRIC; no constant here uses ELLIPSOIDAL.
		IGLD85 = new SupportedVerticalDatum(IGLD85_property, VerticalDatumType.ORTHOMETRIC);
		
	}

	/**
	 * Returns the type fixed at construction; it is also called from the map constructor while the
	 * object is still being built, which is why the field is set first there.
	 */
	public VerticalDatumType getVerticalDatumType() {
		return type;
	}
}
