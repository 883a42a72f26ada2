/*
 * Defines the fixed set of names the console uses: command-line switches, tidal, horizontal and
 * vertical datums, coordinate systems, and grid and polygon metadata fields. Some constants carry
 * a readable description and the rest carry none. Text forms are built from the declared constant
 * name: toString lower-cases it, toSwitch adds a leading dash, and merge joins two parts with a
 * dot.
 */
package gov.priretec.vdatum;

/**
 * VDatum Console Constant Parameter
 */
public enum Key {

	// for console usages
	SERVER("Run VDatum server"),
	VERBOSE,
	HELP,
	CHECKUPDATE,
	PT,
	FILE,
	
	UTIL,
	GRIDINFO,
	GRIDIX,
	GRID2KML,
	TIDALAREA,
	GEOIDBIN2GTX,
	GRIDEGM2GTX,
	GET4POINTS,
	LASINFO,
	BND2KML,
	
	/**
	 * getDescription returns this underscore text, but toString and toSwitch still use the
	 * constant name, giving "ihorz" and "-ihorz".
	 */
	IHORZ("input_horizontal_datum"), // refer to horz, below
	IVERT("input_vertical_datum"),
	OHORZ("output_horizontal_datum"),
	OVERT("output_vertical_datum"),
	HEIGHT,
	SOUNDING,
	REPORT,
	DEG2DMS,
	NODATA,
	AUTOSRCGEO,
	EPOCH,
	REGION,
	
	// for tidal datum usages
	MSL("Mean Sea Level"),
	LMSL("Local Mean Sea Level"),
	MLLW("Mean Lower Low Water"),
	MLW("Mean Low Water"),
	MHHW("Mean Higher High Water"),
	MHW("Mean High Water"),
	MTL("Mean Tidal Level"),
	DTL("Diurnal Tide Level"),
	
	// for horizontal datum usages
	ITRF("International Terrestrial Reference Frame"),
	WGS84("World Geodetic System 1984"),
	NAD83("North American Datum 1983"),
	NAD27("North American Datum 1927"),
	HARN("High Accuracy Reference Networks"),
	CORS("Continuously Operating Reference Stations"),
	NSRS("National Spatial Reference System"),
	PACP("Pacific Tectonic Plate"),
	MARP("Mariana Tectonic Plate"),
	CONUS("Contiguous United States"),
	
	
	// for vertical datum usages
	NAVD88("North American Vertical Datum 1988"),
	NGVD29("National Geodetic Vertical Datum 1929"),
	IGLD85("International Great Lakes Datum 1985"),
	
	
	// for coordinate system usages
	GEO("Geographic (Longitude, Latitude)"),
	UTM("UTM (Easting, Northing)"),
	SPC("State Plane Coordinates (Easting, Northing)"),
	XYZ("Earth-centered Earth-fixed XYZ"),
	
	
	// for common grid metadata
	RELEASED_DATE,
	HORZ("horizontal_datum"),
	VERT("vertical_datum"),
	COOR_SYSTEM("coordinate_system"),
	DESCRIPTION("description"),
	TIDAL_EPOCH,
	SOURCE,
	
	
	// for gtx grid metadata
	MAXLAT,
	MAXLON,
	MINLAT,
	MINLON,
	ROWS,
	COLS,
	SPACING_LAT,
	SPACING_LON,
	
	// for gtx polygon metadata	
	NUMPOL,
	POLYGONS,
	SIGMA,
	
	
	
	// server
	GRIDS,
	UNIT,
	
	// mcu
	MCU("Maximum Cumulative Uncertainty");
	
	
	
	
	
	
	/**
	 * Set once by a constructor; stays null for constants declared without text.
	 */
	private String desc;
	
	/**
	 * Used by constants without parenthesized text, such as VERBOSE, so getDescription returns
	 * null for them.
	 */
	Key () {
		desc = null;
	}
	
	Key (String desc) {
		this.desc = desc;
	}
	
	/** lower-case name */
	@Override
	public String toString() {
		// Converts the declared name, so TIDAL_EPOCH prints as "tidal_epoch".
		return super.toString().toLowerCase();
	}
	
	public String getDescription() {
		return desc;
	}
	
	public String toSwitch() {
		// Builds from the declared name rather than the description, so HELP gives "-help".
		return "-" + super.toString().toLowerCase();
	}
	
	public String merge (Key key) {
		// Both sides go through the lower-casing toString, so HORZ.merge(VERT) gives "horz.vert".
		return this.toString() + "." + key.toString();
	}

	public String merge (String str) {
		// The string is appended unchanged, so MCU.merge("Grid") gives "mcu.Grid".
		return this.toString() + "." + str;
	}
}
