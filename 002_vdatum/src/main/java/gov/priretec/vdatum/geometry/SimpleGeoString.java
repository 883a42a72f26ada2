package gov.priretec.vdatum.geometry;

import gov.priretec.vdatum.DatumIdentifier;
import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;

/**
 * A Unified Geospatial Reference System with the following format:
 * <pre>
 * ihorz:<hdatum>:<coorsys>:<unit>:<zone> ivert:<vdatum>:<unit>:<sounding>:<geoid>
 * </pre>
 * Note:
 * <ul>
 * <li>For a Geodetic coordinate system, <code><unit></code> is <code>deg</code></li>
 * <li>For State Plane and UTM systems, <code><zone></code> is a standard zone number.</li>
 * <li>For a Geocentric coordinate system, height is assumed.</li>
 * <li>The geoid model is optional.</li>
 * </ul>
 * 
 */
public class SimpleGeoString {
    
	private static final long serialVersionUID = 1335108029174639731L;
    
    /**
     * Default combined simple GEO String
     */
	public static final String DEFAULT_SGS  = "horz:nad83:geo:deg:0 vert:navd88:m:height";
	
	/**
     * Default input simple GEO String
     */
	public static final String DEFAULT_ISGS = "ihorz:nad83:geo:deg:0 ivert:navd88:m:height";
	
	/**
     * Default output simple GEO String
     */
	public static final String DEFAULT_OSGS = "ohorz:nad83:geo:deg:0 overt:navd88:m:height";

	/**
	 * Input horizontal SSR key
	 */
	public static final String IHORZ_KEY 	= "ihorz";
	
	/**
	 * Output horizontal SSR key
	 */
	public static final String OHORZ_KEY 	= "ohorz";
	
	/**
	 * Input vertical SSR key
	 */
	public static final String IVERT_KEY 	= "ivert";
	
	/**
	 * Output vertical SSR key
	 */
	public static final String OVERT_KEY 	= "overt";
	
	/**
	 * Horizontal SSR key
	 */
	public static final String HORZ_KEY 	= "horz";
	
	/**
	 * Vertical SSR key
	 */
	public static final String VERT_KEY 	= "vert";
	
	/**
     * Vertical field key
     */
	public static final String HEIGHT_KEY 	= "height";

	/**
     * Vertical field key
     */
	public static final String SOUNDING_KEY = "sounding";
	
	//status
	/**
	 * not defined
	 */
	private static final int NULL 			= -1;
	
	/**
	 * neither a source nor a target ssr.
	 */
	private static final int NOSTATUS		= 0;
	
	/**
	 * is source ssr.
	 */
	private static final int ISSOURCE 		= 1; 
	
	/**
	 * is target ssr.
	 */
	private static final int ISTARGET 		= 2;
	
	/////////////////////////
	
	/**
	 * status flag of this ssr: ISSOURCE, ISTARGET, NOSTATUS, NULL
	 */
	private int status;
	
	/**
	 * horizontal datum 
	 */
	private Datum 	horzDatum;
	
	/**
	 * vertical datum 
	 */
	private Datum 	vertDatum;
	
	/**
	 * horizontal unit 
	 */
	private Unit  	horzUnit;
	
	/**
	 * vertical unit 
	 */
	private Unit  	vertUnit;
	
	/**
	 * coordinate system definition
	 */
	private String 	coorSys;
	
	/**
	 * geoid model 
	 */
	private String 	geoid;
	
	/**
	 * zone number for state plane and utm systems 
	 */
	private String  zone;
	
	/**
	 * sounding flag for vertical 
	 */
	private boolean isSounding;
	
	/**
	 * holds if this ssr has a horizontal component 
	 */
	private boolean hasHorz;
	
	/**
	 * holds if this ssr has a vertical component 
	 */
	private boolean hasVert;
	
	/**
	 * if the output horizontal is taken from the input
	 */
	private boolean isHorzDstFromSrc;
	
	/**
	 * if the output vertical is taken from the input
	 */
	private boolean isVertDstFromSrc;
	
    /**
     * dimension
     */
	private int 	dimension;
	
	/** Resets all fields to their defaults. */
	private void init(){
		// init() is the only place these defaults are set. The field-based constructors never call
		// it, so any vertical field they don't set stays null or false.
		horzDatum 	= SupportedGeodeticDatum.NAD83;
		vertDatum 	= SupportedVerticalDatum.NAVD88;
		horzUnit 	= Unit.DEGREE;
		vertUnit 	= Unit.METER;
		coorSys	    = Key.GEO.toString();
		zone		= "0";
		isSounding 	= false;
		geoid 		= null;
		hasHorz 	= false;
		hasVert 	= false;
		isHorzDstFromSrc = false;
		isVertDstFromSrc = false;
		dimension 	= 3;
	}
	
	/**
     * Constructor 
     */
	public SimpleGeoString() {
		// With status NULL and dimension left at 0, every getter returns null and both toString
		// methods return null.
		status = NULL;
	}
	
	/**
     * Constructor with combined simple GEO string
	 * @param simpleGeoString combined simple GEO string
	 *        defined by the supported datum ids.
	 * <b>Note:</b> for right now, the geoid model is optional
     */
	public SimpleGeoString(String simpleGeoString) {
	    
		// A null or blank string leaves dimension at 0, which isSSR treats as not a simple GEO
		// string.
		if (simpleGeoString == null || simpleGeoString.trim().length()<=0){
			status = NULL;
			return;
		}
		
		extract(simpleGeoString.trim());
	}
	
	/**
     * Constructor with input or output simple GEO string
	 * @param isSourceSGS to indicate it is input simple GEO string:
	 *        if true, the ihorz or ivert tags should be used, 
	 *        else the ohorz and overt should be used instead.
	 * @param simpleGeoString simple GEO string
	 *        defined by the supported datum ids.
	 * <b>Note:</b> for right now, the geoid model is optional
     */
	public SimpleGeoString(boolean isSourceSGS, String simpleGeoString) {
	    
		if (simpleGeoString == null || simpleGeoString.trim().length()<=0){
			status = NULL;
			return;
		}
		
		extract(isSourceSGS, simpleGeoString.trim());
	}
	
	/**
	 * Parses the combined form with horz and vert tags. Tokens tagged ihorz, ivert, ohorz or overt
	 * don't start with horz or vert and are ignored, so such strings end with dimension 0.
	 */
	private void extract(String simpleGeoString) throws IllegalArgumentException {
		
		// Defaults must be in place first, because an absent part, or any field a part omits,
		// keeps these values.
		init();
		
		// ignore empty string
		if( simpleGeoString == null 
			|| simpleGeoString.equalsIgnoreCase(DEFAULT_SGS)
			|| simpleGeoString.equalsIgnoreCase(DEFAULT_ISGS)
			|| simpleGeoString.equalsIgnoreCase(DEFAULT_OSGS)
		) {
			// A string equal to one of the defaults, ignoring case, returns here with dimension 3
			// from init. Status is untouched: 0 (NOSTATUS) for a new object.
			return;
		}
		
		// Reset so that a string with no recognized part reports dimension 0.
		dimension = 0;
		String spaceStr = " ";
		// Splitting on a single space turns repeated spaces into empty tokens, which match no tag
		// and are skipped. A repeated tag overwrites the earlier part.
		String[] sgsTokenSt = simpleGeoString.split(spaceStr);
		
		for (String thisSgs : sgsTokenSt ){
			// The offset skips the tag and its colon, so "horz:nad83:spc:us_ft:5001" leaves
			// "nad83:spc:us_ft:5001".
			if (thisSgs.startsWith(HORZ_KEY))
				getHORZinfo(thisSgs.substring(thisSgs.indexOf(HORZ_KEY)+HORZ_KEY.length()+1));				
			if (thisSgs.startsWith(VERT_KEY))
				getVERTinfo(thisSgs.substring(thisSgs.indexOf(VERT_KEY)+VERT_KEY.length()+1));
		}
		
		// Horizontal only gives 2. Any vertical part gives 3, even with no horizontal part; the
		// horizontal fields then keep the init defaults.
		if (hasHorz){
			dimension = 2;
			if (hasVert)
				dimension = 3;
		} else if (hasVert){
			dimension = 3;
		}
		
		if (dimension>=2){
			// A geocentric system needs a vertical part in the same datum and unit as the
			// horizontal, measured as height. Anything else is rejected.
			if (isGeocentricCS() && (dimension==2 || !horzDatum.equals(vertDatum) ||
				!horzUnit.equals(vertUnit) || isSounding))
				throw new IllegalArgumentException("Invalid Geocentric" +
						" Coordinate System definition [" +
						simpleGeoString + "]");
			// Status is set only when a part was found; otherwise it keeps its earlier value.
			status = NOSTATUS;
		}
		
	}
	
	/**
	 * Parses the input form (ihorz, ivert) or the output form (ohorz, overt). Unlike the combined
	 * parser, a string equal to a default is parsed in full here.
	 */
	private void extract(boolean isInput, 
	                     String simpleGeoString) throws IllegalArgumentException {
		
		init();
		dimension = 0;
		String spaceStr = " ";
		String[] sgsTokenSt = simpleGeoString.split(spaceStr);
		
		for (String thisSgs : sgsTokenSt ){
			if (isInput){
				if (thisSgs.startsWith(IHORZ_KEY))
					getHORZinfo(thisSgs.substring(thisSgs.indexOf(IHORZ_KEY)+IHORZ_KEY.length()+1));
				if (thisSgs.startsWith(IVERT_KEY))
					getVERTinfo(thisSgs.substring(thisSgs.indexOf(IVERT_KEY)+IVERT_KEY.length()+1));
			} else {
				if (thisSgs.startsWith(OHORZ_KEY)) {
					String hInfo = thisSgs.substring(
							thisSgs.indexOf(OHORZ_KEY)+OHORZ_KEY.length()+1); 
					// "ohorz:ihorz" copies the horizontal from the input. No datum is parsed, so
					// the horizontal fields keep the init defaults.
					if (hInfo.equalsIgnoreCase(IHORZ_KEY)){
						isHorzDstFromSrc = true;
						hasHorz          = true;
					} else
						getHORZinfo(hInfo);
				}
				if (thisSgs.startsWith(OVERT_KEY)) {
					String vInfo = thisSgs.substring(
							thisSgs.indexOf(OVERT_KEY)+OVERT_KEY.length()+1);
					if (vInfo.equalsIgnoreCase(IVERT_KEY)){
						isVertDstFromSrc = true;
						hasVert          = true;
					} else
						getVERTinfo(vInfo);
				}
			}
		}
		
		if (hasHorz){
			dimension = 2;
			if (hasVert)
				dimension = 3;
		} else if (hasVert){
			dimension = 3;
		}
		
		if (dimension>=2){
			// The geocentric check is skipped when either part is copied from the input, because
			// that part's fields then hold only init defaults.
			if (!isHorzDstFromSrc && !isVertDstFromSrc && isGeocentricCS() && 
														(dimension==2 || 
														 !horzDatum.equals(vertDatum) ||
			     !horzUnit.equals(vertUnit) || isSounding))
				throw new IllegalArgumentException("Invalid Geocentric" +
						" Coordinate System definition [" +
						simpleGeoString + "]");
			if (isInput)
				status = ISSOURCE;
			else
				status = ISTARGET;
		}
	}
	
	private void getHORZinfo(String hPart){
		String colonStr = ":";
		String hStr = hPart;
		String[] hSt = hStr.split(colonStr);
		
		// The first field is always the datum; a part with no colon sets only the datum.
		horzDatum = DatumIdentifier.getHorizontalDatum(hSt[0]);
		
		if (hSt.length>1){
			coorSys = getCoordinateSystem(hSt[1].trim());
			
			// For geographic systems the unit and zone fields are not read. The unit stays DEGREE
			// and the zone stays "0" from init, whatever the string says.
			if (hSt.length>2 && !coorSys.equalsIgnoreCase(Key.GEO.toString())){
				horzUnit = Unit.getUnit(hSt[2], false);
			
				// Only State Plane and UTM read a zone; a missing zone is reset to "0".
				if (coorSys.equalsIgnoreCase(Key.SPC.toString()) ||
					coorSys.equalsIgnoreCase(Key.UTM.toString())){
					if (hSt.length>3){
						zone = hSt[3].trim();
						int ExpZ;
						
						try {
							ExpZ = Integer.parseInt(zone);
							// Accepted zones are -60 to 60 and 101 to 5400. For example, 5001
							// passes, while 75 and 5401 are rejected.
							if ((ExpZ < -60) || 
								((ExpZ > 60) && (ExpZ < 101)) || 
								(ExpZ > 5400))
								throw new IllegalArgumentException("Invalid zone" +
										" [" + zone + "]");
						} catch (NumberFormatException e) {
							// A non-numeric zone is reported as IllegalArgumentException, the same
							// type as an out-of-range one. The out-of-range exception passes
							// through this catch unchanged.
							throw new IllegalArgumentException("Invalid zone" +
										" [" + zone + "]");
		                }															
					} else
						zone = "0";
				}
			}
		}
		
		// Reached only when every field parsed; any error above leaves the constructor by
		// exception.
		hasHorz = true;
	}
	
	private void getVERTinfo(String vPart){
		
		String colonStr = ":";
		String vStr = vPart;
		String[] vSt = vStr.split(colonStr);
		
		vertDatum = DatumIdentifier.getVerticalDatum(vSt[0].trim());

		// A blank vertical unit resolves to METER. A degree symbol throws, since degrees are
		// accepted only for horizontal units.
		if (vSt.length>1)
			vertUnit = Unit.getUnit(vSt[1], true);
		
		// Any third field other than "sounding", ignoring case, means height.
		if (vSt.length>2)
			isSounding = vSt[2].trim().equalsIgnoreCase(SOUNDING_KEY);
		
		// An explicit fourth field wins. Without one, NAVD88 written in the string gets the first
		// model of Registry.getGEOIDList(), and other datums keep the current geoid (null after
		// init). The NAVD88 test compares the raw text, not the resolved datum.
		if (vSt.length>3)
			geoid = Registry.getGeoidModel(vSt[3].trim());
		else if (vSt[0].trim().equalsIgnoreCase("NAVD88"))
			geoid = Registry.getGeoidModel(Registry.getGEOIDList()[0]);
		
		hasVert = true;
	}
	
    /**
     * Constructor with horizontal datum
     * @param horzDatum horizontal <code>Datum</code>
     * @param coorSys the coordinate system
     * @param horzUnit horizontal <code>Unit</code>
     * @param zone zone number for State Plane and UTM systems, 0 for others
     */
	public SimpleGeoString(Datum  horzDatum,
						   String coorSys,
						   Unit   horzUnit,
						   String zone) {
		
		// This constructor and the other field-based ones skip init(). Vertical fields stay null
		// or false, and the copy-from-input flags stay false.
		status = NOSTATUS;
		
		//set the field values
		this.horzDatum 	= horzDatum;
		// Normalizes aliases and throws IllegalArgumentException on a null, blank or unknown
		// system.
		this.coorSys	= getCoordinateSystem(coorSys);
		this.horzUnit 	= horzUnit;
		this.zone		= zone;
		//and the dimension
		dimension 		= 2;
		
	}
	
    /**
     * Constructor with horizontal datum
     * @param isSource flag of input or output for this ssr
     * @param horizontal horizontal <code>Datum</code>
     * @param coorSys the coordinate system
     * @param horzUnit horizontal <code>Unit</code>
     * @param zone zone number for State Plane and UTM systems, 0 for others
     */
	public SimpleGeoString(boolean isSource,
			               Datum  horizontal,
						   String coorSys,
						   Unit   horzUnit,
						   String zone) {
		
		// Status comes from the flag, so toString() writes ihorz for a source and ohorz for a
		// target.
		status = isSource ? ISSOURCE : ISTARGET ;
		
		//set the field values
		this.horzDatum 	= horizontal;
		this.coorSys	= getCoordinateSystem(coorSys);
		this.horzUnit 	= horzUnit;
		this.zone		= zone;
		//and the dimension
		dimension 		= 2;
		
	}
	
    /**
     * Constructor with both horizontal and vertical datums
     * @param horzDatum horizontal <code>Datum</code>
     * @param coorSys the coordinate system
     * @param horzUnit horizontal <code>Unit</code>
     * @param zone zone number for State Plane and UTM systems, 0 for others
     * @param vertDatum vertical <code>Datum</code>
     * @param vertUnit vertical <code>Unit</code>
     * @param isSounding sounding flag
     * @param geoid  the geoid model to transfer to/from the NAVD88
     */
	public SimpleGeoString(Datum  	horzDatum, 
						   String 	coorSys,
						   Unit     horzUnit, 
						   String   zone, 
				           Datum 	vertDatum,
				           Unit   	vertUnit,
				           boolean  isSounding,
				           String 	geoid
	
	) {
		
		//set the field values
		this.horzDatum 	= horzDatum;
		this.coorSys	= getCoordinateSystem(coorSys);
		this.horzUnit 	= horzUnit;
		this.zone		= zone;
		this.vertDatum 	= vertDatum;
		this.vertUnit 	= vertUnit;
		this.isSounding	= isSounding;
		this.geoid 		= geoid;
		
		status 			= NOSTATUS;
		
		//and the dimension
		dimension 		= 3;
		// A null vertical datum drops this to a horizontal-only object, even when a vertical unit
		// or geoid was given.
		if (this.vertDatum==null)
			dimension 	= 2;
	}
	
	/**
     * Constructor with both horizontal and vertical datums
     * @param isSource flag of input or output for this ssr
     * @param horzDatum horizontal <code>Datum</code>
     * @param coorSys the coordinate system
     * @param horzUnit horizontal <code>Unit</code>
     * @param zone zone number for State Plane and UTM systems, 0 for others
     * @param vertDatum vertical <code>Datum</code>
     * @param vertUnit vertical <code>Unit</code>
     * @param isSounding sounding flag
     * @param geoid  the geoid model to transfer to/from the NAVD88
     */
	public SimpleGeoString(boolean  isSource,
			               Datum  	horzDatum, 
						   String 	coorSys,
						   Unit     horzUnit, 
						   String   zone, 
				           Datum 	vertDatum,
				           Unit   	vertUnit,
				           boolean  isSounding,
				           String 	geoid
	
	) {
		
		//set the field values
		this.horzDatum 	= horzDatum;
		this.coorSys	= getCoordinateSystem(coorSys);
		this.horzUnit 	= horzUnit;
		this.zone		= zone;
		this.vertDatum 	= vertDatum;
		this.vertUnit 	= vertUnit;
		this.isSounding	= isSounding;
		this.geoid 		= geoid;
		
		status 			= isSource ? ISSOURCE : ISTARGET ;
		
		//and the dimension
		dimension 		= 3;
		if (this.vertDatum==null)
			dimension 	= 2;
	}
	
    /**
     * Method to get the horizontal <code>Datum</code> of this <code>Datum</code>
     * @return the horizontal <code>Datum</code> of this <code>Datum</code>
     */
	public Datum getHorizontalDatum() {
		// Horizontal getters require dimension 2 or 3; vertical ones require exactly 3. Setters
		// are not gated and never change dimension, so a vertical value set on a 2-D object stays
		// hidden from its getter.
		if (dimension>=2)
			return horzDatum;
		else
			return null;
	}
	
    /**
     * Method to set the horizontal <code>Datum</code> of this <code>Datum</code>
     * @param the horizontal <code>Datum</code> of this <code>Datum</code>
     */
	public void setHorizontalDatum(Datum horizontal){
		horzDatum = horizontal;
	}
	
    /**
     * Method to get the vertical <code>Datum</code> of this <code>Datum</code>
     * @return the vertical <code>Datum</code> of this <code>Datum</code>
     */
	public Datum getVerticalDatum() {
		if (dimension==3)
			return vertDatum;
		else
			return null;
	}
	
    /**
     * Method to set the vertical <code>Datum</code> of this <code>Datum</code>
     * @param the vertical <code>Datum</code> of this <code>Datum</code>
     */
	public void setVerticalDatum(Datum vertical){
		vertDatum = vertical;
	}
	
    /**
     * Method to get the horizontal <code>Unit</code> of this <code>Datum</code>
     * @return the horizontal <code>Unit</code> of this <code>Datum</code>
     */
	public Unit getHorizontalUnit() {
		if (dimension>=2)
		    return horzUnit;
		else
			return null;
	}
	
    /**
     * Method to set the horizontal <code>Unit</code> of this <code>Datum</code>
     * @param the horizontal <code>Unit</code> of this <code>Datum</code>
     */
	public void setHorizontalUnit(Unit horizontal){
		horzUnit = horizontal;
	}
	
	/**
     * Method to get the vertical <code>Unit</code> of this <code>Datum</code>
     * @return the vertical <code>Unit</code> of this <code>Datum</code>
     */
	public Unit getVerticalUnit() {
		if (dimension==3)
		    return vertUnit;
		else
			return null;
	}
	
	/**
     * Method to set the vertical <code>Unit</code> of this <code>Datum</code>
     * @param the vertical <code>vertUnit</code> of this <code>Datum</code>
     */
	public void setVerticalUnit(Unit vertical){
		vertUnit = vertical;
	}
	
	/**
	 * Method to get the horizontal coordinate system
	 * @return the horizontal coordinate system
	 */
	public String getCoordinateSystem() {
		if (dimension>=2)
		    return coorSys;
		else
			return null;
	}
	
	/**
     * Method to set the horizontal coordinate system of this <code>Datum</code>
     * @param coordinate the horizontal coordinate system
     */
	public void setCoordinateSystem(String coordinate){
		// Uses the same normalization as the constructors, so an unknown name throws and leaves
		// the old value.
		coorSys = getCoordinateSystem(coordinate);
	}
	
	public boolean isSounding() {
		if (dimension==3)
		    return isSounding;
		else
			return false;
	}
	
	public void setHeightSounding(boolean isHeightDown){
		isSounding = isHeightDown;
	}

	public String getHeightSounding() {
		if (dimension==3){
			if (isSounding)
		        return "sounding (positive down)";
			else
				return "height (positive up)";
		}else
			return null;
	}
	
	/**
	 * get the zone (for state plane and utm only) of this <code>Datum</code>
	 * @return the zone (for state plane and utm only) of this <code>Datum</code>
	 */
	public String getZone() {
		if (dimension>=2)
		    return zone;
		else
			return null;
	}
	
	/**
     * set the zone (for state plane and utm only) of this <code>Datum</code>
     * @param zone the zone (for state plane and utm only) of this <code>Datum</code>
     */
	public void setZone(String zone) {
		// Null or blank input is ignored and the previous zone is kept.
		if (zone != null && zone.trim().length()>0  )
		    this.zone = zone;
	}
    
	/**
	 * get the geoid model of this <code>Datum</code>
	 * @return the geoid of this <code>Datum</code>
	 */
	public String getGEOIDModel() {
		if (dimension==3)
		    return geoid;
		else
			return null;
	}
	
	/**
     * set the geoid of this <code>Datum</code>
     * @param the geoid of this <code>Datum</code>
     */
	public void setGEOIDModel(String geoid) {
	    this.geoid = geoid;
	}
	
    /**
     * Returns this <code>Datum</code> as a combined String 
     * @param isSource flag of input or output for this ssr
     * @return  this <code>Datum</code> as a String
     */
    public String toString(boolean isSource) {
    	
    	// Writes the ihorz/ivert or ohorz/overt form chosen by the argument, ignoring status and
    	// the copy-from-input flags. Returns null below dimension 2.
    	if (dimension>=2){
    	
    		//holders
    		StringBuilder ssrStr = new StringBuilder();
	    	String colonStr = ":";
	    	String spaceStr = " ";
	    	String sounding = "sounding";
	    	String height   = "height";
	    	
	    	if (isSource)
	    		ssrStr.append(IHORZ_KEY);
	    	else
	    		ssrStr.append(OHORZ_KEY);
	    	ssrStr.append(colonStr);
	    	ssrStr.append(horzDatum.getName());
	    	ssrStr.append(colonStr).append(coorSys);
	    	ssrStr.append(colonStr).append(horzUnit.getSymbol());
	    	try{//for integer zone number only, but can be ignored
		    	// The zone is written only if it parses to a non-zero integer. So "0" and "00" are
		    	// omitted, and a non-numeric zone is silently dropped.
		    	if (zone!=null && Integer.parseInt(zone) != 0) 
		    		ssrStr.append(colonStr).append(zone);//optional
	    	} catch (NumberFormatException e) {
	    		//ignore
	    	}
	    	
	    	//vertical
	    	if (dimension==3) {
		    	ssrStr.append(spaceStr);
		    	if (isSource)
		    		ssrStr.append(IVERT_KEY);
		    	else
		    		ssrStr.append(OVERT_KEY);
		    	ssrStr.append(colonStr);
		    	ssrStr.append(vertDatum.getName()).append(colonStr);
		    	ssrStr.append(vertUnit.getSymbol()).append(colonStr);
		    	if (isSounding)
		    		ssrStr.append(sounding);
		    	else
		    		ssrStr.append(height);
		    	// The geoid is appended only when non-blank.
		    	if (geoid != null && geoid.trim().length()>0 )
		    		ssrStr.append(colonStr).append(geoid);//optional
	    	}
    	
    	return ssrStr.toString();
    	
    	} else {
    		return null;
    	}
    }	
    
    /**
     * Returns this <code>Datum</code> as a combined String 
     * @return  this <code>Datum</code> as a String
     */
    @Override
	public String toString() {
    	
    	if (dimension>=2){
    	
    		//holders
    		StringBuilder ssrStr = new StringBuilder();
	    	String colonStr = ":";
	    	String spaceStr = " ";
	    	String sounding = "sounding";
	    	String height   = "height";
	    	
	    	// NULL and NOSTATUS both fall through to the plain horz and vert tags.
	    	switch (status){
	    	case ISSOURCE:
	    		ssrStr.append(IHORZ_KEY);
	    		break;
	    	case ISTARGET:
	    		ssrStr.append(OHORZ_KEY);
	    		break;
	    	default :
	    		ssrStr.append(HORZ_KEY);
	    	}
	    	ssrStr.append(colonStr);
	    	// A copied part is written as the bare input tag, as in "ohorz:ihorz", which the
	    	// output parser reads back as a copy.
	    	if (isHorzDstFromSrc)
	    		ssrStr.append(IHORZ_KEY);
	    	else {
		    	ssrStr.append(horzDatum.getName());
		    	ssrStr.append(colonStr).append(coorSys);
		    	ssrStr.append(colonStr).append(horzUnit.getSymbol());
		    	try{
			    	// Here only the exact text "0" is omitted, so "00" is written.
			    	if (zone!=null && !zone.equalsIgnoreCase("0")) 
			    		ssrStr.append(colonStr).append(zone);//optional
		    	} catch (NumberFormatException e) {
		    		//ignore
		    	}
	    	}
	    	
	    	//vertical
	    	if (dimension==3) {
		    	ssrStr.append(spaceStr);
		    	switch (status){
		    	case ISSOURCE:
		    		ssrStr.append(IVERT_KEY);
		    		break;
		    	case ISTARGET:
		    		ssrStr.append(OVERT_KEY);
		    		break;
		    	default :
		    		ssrStr.append(VERT_KEY);
		    	}
		    	ssrStr.append(colonStr);
		    	if (isVertDstFromSrc)
		    		ssrStr.append(IVERT_KEY);
	    		else {
			    	ssrStr.append(vertDatum.getName()).append(colonStr);
			    	ssrStr.append(vertUnit.getSymbol()).append(colonStr);
			    	if (isSounding)
			    		ssrStr.append(sounding);
			    	else
			    		ssrStr.append(height);
			    	if (geoid != null && geoid.trim().length()>0)
			    		ssrStr.append(colonStr).append(geoid);//optional
	    		}
	    	}
    	
    	return ssrStr.toString();
    	
    	} else {
    		return null;
    	}
    }	
	
	/**
	 * Get the dimension of this <code>Datum</code>
	 * @return the dimension of this <code>Datum</code>
	 */
	public int getDimension() {
		return dimension;
	}
	
	/**
	 * Method to tell if the horizontal datum for the output is the same as the input
	 * @return if the horizontal datum for the output is the same as the input
	 */
	public boolean isDstHorzFromSrc(){
		return isHorzDstFromSrc;
	}
	
	 /**
	 * Method to tell if the vertical datum for the output is the same as the input
	 * @return if the vertical datum for the output is the same as the input
	 */
	public boolean isDstVertFromSrc(){
		return isVertDstFromSrc;
	}
	
	/**
	 * These three read getCoordinateSystem(), which is null below dimension 2, so they throw
	 * NullPointerException on an empty object. Call them only when dimension is 2 or 3.
	 */
	public boolean isGeodeticCS() {
	    return getCoordinateSystem().equalsIgnoreCase(Key.GEO.toString());
	}

	public boolean isProjectedCS() {
        String coorStr = getCoordinateSystem();
        return coorStr.equalsIgnoreCase(Key.SPC.toString()) || 
               coorStr.equalsIgnoreCase(Key.UTM.toString()); 
	}
	
	/**
	 * Checks if the coordinate system are Geocentric
	 * @return true if the coordinate system are Geocentric
	 */
	public boolean isGeocentricCS() {
		return getCoordinateSystem().equalsIgnoreCase(Key.XYZ.toString());
	}
	
	private String getCoordinateSystem(String coorDef){
		
		if (coorDef ==null || coorDef.trim().length() <=0)
			throw new IllegalArgumentException("Invalid coordinate system" +
					" [" + coorDef + "].");
		
		// Case and surrounding spaces are dropped before matching. Each accepted alias maps to the
		// one canonical Key string stored in coorSys.
		String coorStr =  coorDef.trim().toLowerCase();
		
		if (coorStr.equalsIgnoreCase(Key.GEO.toString()) 		||
			coorStr.equalsIgnoreCase("geo") 					||
			coorStr.equalsIgnoreCase("geog") 					||  
			coorStr.equalsIgnoreCase("geographic") 				||
			coorStr.equalsIgnoreCase("geodetic"))
			return Key.GEO.toString();

	    if (coorStr.equalsIgnoreCase(Key.UTM.toString()) ||
	    	coorStr.equalsIgnoreCase("utm"))
			return Key.UTM.toString();
	    
		if (coorStr.equalsIgnoreCase(Key.SPC.toString()) ||
			coorStr.equalsIgnoreCase("spc") ||
			coorStr.equalsIgnoreCase("spcs"))
			return Key.SPC.toString();
		
		if (coorStr.equalsIgnoreCase(Key.XYZ.toString())  ||
			coorStr.equalsIgnoreCase("xyz") 			  ||
			coorStr.equalsIgnoreCase("geocentric")  	  ||
			coorStr.equalsIgnoreCase("geoc"))
			return Key.XYZ.toString();
		
		throw new IllegalArgumentException("Invalid coordinate system" +
				" [" + coorDef + "].");
	}
	
	private static void main(String[] args){
		try{
			SimpleGeoString sgsGeo = 
				new SimpleGeoString("horz:nad83:spc:us_ft:5001" +
									" overt:ngvd29:us_ft:heigh");
			System.out.println("Dimension: " + sgsGeo.getDimension());
			if (sgsGeo.getDimension()>=2){
				System.out.println("Horizontal datum: " + 
						sgsGeo.getHorizontalDatum().getName());
				System.out.println("Full string: " + 
						sgsGeo.toString());
			}
			System.out.println("Dimension: " + sgsGeo.getDimension());
			if (sgsGeo.getDimension()>=2){
				System.out.println("Horizontal datum: " + 
						sgsGeo.getHorizontalDatum().getName());
				System.out.println("Full string: " + 
						sgsGeo.toString());
			}
		} catch (RuntimeException re){
			System.out.println(re.getMessage());
		}
	}
	
	/**
	 * Checks if a string is a valid combined, input, or output SSR string
	 * @param value the string to be checked
	 * @return true if a string is a valid combined, input, or output SSR string
	 */
	public static boolean isSSR(String value) {
		// Tries the combined form, then input, then output; the first with a non-zero dimension
		// wins. A parse error such as a bad unit or zone returns false.
		if (value == null || value.trim().length()<=0)
			return false;
		
		try {
			SimpleGeoString ssr = new SimpleGeoString(value.trim());
			if (ssr.getDimension()==0) {
				ssr = new SimpleGeoString(true,value.trim());
				if (ssr.getDimension()==0){
					ssr = new SimpleGeoString(false,value.trim());
					if (ssr.getDimension()==0)
						return false;				
				}
			}
		} catch (IllegalArgumentException e) {
			return false;
		}
		
		return true;
	}
    
}
