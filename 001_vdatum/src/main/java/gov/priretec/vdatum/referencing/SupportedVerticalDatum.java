/*
 * Defines the vertical datums the program recognises as shared constants. The static initialiser
 * builds each one from a name, an alias list and a type, which is orthometric or tidal. The map
 * constructor passes the properties to the base datum, records the type and attaches an icon
 * chosen by that type from the bundled resources. The other constructors build a datum from a bare
 * name, or copy another vertical datum and take its type.
 */
package gov.priretec.vdatum.referencing;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class SupportedVerticalDatum extends AbstractDatum implements VerticalDatum{

    /**
     * A fixed serialization id keeps serialized datums readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = -3551894164728322722L;

    /**
     * Set once by each constructor and returned by getVerticalDatumType; in the map constructor it
     * also chooses the icon.
     */
    private final VerticalDatumType type;


    /**
     * These are blank static finals, so Java requires the static block below to assign each
     * exactly once, which it does in declaration order.
     */
    public final static SupportedVerticalDatum NAVD88;
    public final static SupportedVerticalDatum ASVD02;
    public final static SupportedVerticalDatum GUVD04;
    public final static SupportedVerticalDatum NMVD03;
    public final static SupportedVerticalDatum PRVD02;
    public final static SupportedVerticalDatum VIVD09;
    public final static SupportedVerticalDatum W0_USGG2012;
    public final static SupportedVerticalDatum NGVD29;
    public final static SupportedVerticalDatum EGM1984;
    public final static SupportedVerticalDatum EGM1996;
    public final static SupportedVerticalDatum EGM2008;
    /**
     * Tidal datums; from MLLW through LWD each is assigned TIDAL below.
     */
    public final static SupportedVerticalDatum MLLW;
    public final static SupportedVerticalDatum MLW;
    public final static SupportedVerticalDatum MHW;
    public final static SupportedVerticalDatum MHHW;
    public final static SupportedVerticalDatum MTL;
    public final static SupportedVerticalDatum DTL;
    public final static SupportedVerticalDatum LMSL;
    public final static SupportedVerticalDatum LWD;
    public final static SupportedVerticalDatum IGLD85;
    public final static SupportedVerticalDatum LWD_IGLD85;
    public final static SupportedVerticalDatum OHWM_IGLD85;
    public final static SupportedVerticalDatum CRD;
    
    /**
     * The four XGEOID constants are orthometric and carry only a name and one extra alias string.
     */
    public final static SupportedVerticalDatum XGEOID16B;
    public final static SupportedVerticalDatum XGEOID17B;
    public final static SupportedVerticalDatum XGEOID18B;
    public final static SupportedVerticalDatum XGEOID19B;
 
    
    
    static{
        
        // Every entry follows one pattern: the first string becomes the name, and the whole array,
        // name included, becomes the alias list, so each datum is also listed under its own name.
        String[] name_list = new String[]{"NAVD88", "NAVD 88", "North American Vertical Datum of 1988"};
        // Whether a map uses capacity 4 or the default only affects sizing; each map holds two
        // entries.
        Map propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        // Arrays.asList returns a fixed-size view over this array; name_list is rebound to a fresh
        // array for each datum, so earlier alias lists are not disturbed.
        propertiesMap.put("alias", Arrays.asList(name_list));
        NAVD88 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        // The repeated string stays twice in the alias list, since Arrays.asList does no
        // de-duplication.
        name_list = new String[]{"ASVD02", "ASVD02", "American Samoa Vertical Datum of 2002"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        ASVD02 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
         
        name_list = new String[]{"GUVD04", "GUVD04", "Guam Vertical Datum of 2004"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        GUVD04 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        name_list = new String[]{"NMVD03", "NMVD03", "Northern Marianas Vertical Datum of 2003"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        NMVD03 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        name_list = new String[]{"PRVD02", "PRVD02", "Puerto Rico Vertical Datum of 2002"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        PRVD02 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);

        name_list = new String[]{"VIVD09", "VIVD09", "Virgin Island Vertical Datum of 2009"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        VIVD09 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        name_list = new String[]{"W0_USGG2012", "Hawaii (W0 from USGG2012)", "Vertical datum of Hawaii"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        W0_USGG2012 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        

        name_list = new String[]{"NGVD29", "NGVD 1929", "National Geodetic Vertical Datum of 1929"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        NGVD29 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        // The EGM entries carry only two strings, so their alias lists have two elements.
        name_list = new String[]{"EGM1984", "EGM1984(WGS84_G1674)"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        EGM1984 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        name_list = new String[]{"EGM1996", "EGM1996(WGS84_G1674)"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        EGM1996 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
                    
        name_list = new String[]{"EGM2008", "EGM2008(WGS84_G1674)"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        EGM2008 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        // From here through LWD the type is TIDAL, so these constants get the tidal icon.
        name_list = new String[]{"MLLW", "MLLW","Mean Lower Low Water"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        MLLW = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.TIDAL);
        
        name_list = new String[]{"MLW", "MLW","Mean Low Water"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        MLW = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.TIDAL);
        
        name_list = new String[]{"MHW", "MHW","Mean High Water"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        MHW = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.TIDAL); 
        
        name_list = new String[]{"MHHW", "MHHW", "Mean Higher High Water"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        MHHW = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.TIDAL);
        
        name_list = new String[]{"MTL", "MTL", "Mean Tide Level"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        MTL = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.TIDAL);
        
        name_list = new String[]{"DTL", "DTL", "Diurnal Tide Level"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        DTL = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.TIDAL);
        
        name_list = new String[]{"LMSL", "LMSL", "Local Mean Sea Level"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        LMSL = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.TIDAL);

        name_list = new String[]{"LWD", "LWD", "Low Water Datum (non-tidal areas)"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        LWD = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.TIDAL);
        
        // The Great Lakes and Columbia River entries go back to ORTHOMETRIC.
        name_list = new String[]{"IGLD85", "IGLD 1985", "The International Great Lakes Datum of 1985"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        IGLD85 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);

        name_list = new String[]{"LWD_IGLD85", "LWD IGLD 1985", "Low_Water_International_Great_Lakes_Datum_1985"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        LWD_IGLD85 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        name_list = new String[]{"OHWM_IGLD85", "OHWM IGLD 1985", "Ordinary_High_Water_Mark_International_Great_Lakes_Datum_1985"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        OHWM_IGLD85 = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        // The alias here carries the geoid label only as plain text inside the string.
        name_list = new String[]{"CRD", "CRD(GEOID09) - Columbia River Datum", "The Columbia River Datum"};
        propertiesMap = new HashMap(4);
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        CRD = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        name_list = new String[]{"XGEOID16B", "xGEOID16b(IGS08)"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        XGEOID16B = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        name_list = new String[]{"XGEOID17B", "xGEOID17b(IGS08)"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        XGEOID17B = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
        
        name_list = new String[]{"XGEOID18B", "xGEOID18b(IGS08)"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        XGEOID18B = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);

        name_list = new String[]{"XGEOID19B", "xGEOID19b(IGS08)"};
        propertiesMap = new HashMap();
        propertiesMap.put("name", name_list[0]);        
        propertiesMap.put("alias", Arrays.asList(name_list));
        XGEOID19B = new SupportedVerticalDatum(propertiesMap, VerticalDatumType.ORTHOMETRIC);
    }
    
    /**
     * Name-only datum: the singleton map has no alias entry, and because it still goes through the
     * map constructor it gets an icon chosen by its type.
     */
    public SupportedVerticalDatum(String name, VerticalDatumType type){
        this(Collections.singletonMap("name", name), type);
    }
    
    /**
     * Copy path: super(datum) takes the other datum and the type is read from it; the icon lookup
     * in the map constructor does not run here.
     */
    public SupportedVerticalDatum(VerticalDatum datum){
        super(datum);
        this.type = datum.getVerticalDatumType();
    }
    
    
    /**
     * Main constructor, used by every constant above.
     */
    public SupportedVerticalDatum(Map<String, ?> properties, VerticalDatumType type){
        super(properties);
        // The type is assigned before the icon choice because getVerticalDatumType reads this
        // field.
        this.type = type;
        ensureNonNull("type", type);
        
        // Any type other than ORTHOMETRIC, which among the constants means TIDAL, maps to
        // tidal.gif; the orthometric file name is used as spelled.
        String iconName = this.getVerticalDatumType() == VerticalDatumType.ORTHOMETRIC ? "orthematric.gif":"tidal.gif";
        
        // getResource returns null when the file is absent, and ImageIcon does not accept a null
        // URL, so a missing image ends in the catch.
        try{
            // The leading slash makes this an absolute classpath path, so the anchor class only
            // supplies the class loader.
            URL imageURL = SupportedGeodeticDatum.class.getResource("/gov/priretec/vdatum/resources/" + iconName);
            ImageIcon icon = new ImageIcon(imageURL);
            super.setImageIcon(icon);
        }catch(Exception e){
            System.out.println("Invalid icon image: " + iconName);
        }
    }
    
    
    /**
     * Returns the stored type, which is ORTHOMETRIC or TIDAL for the constants above.
     */
    @Override
    public VerticalDatumType getVerticalDatumType() {
        return type;
    }
}
