/*
 * Integer codes that classify where a point falls relative to the transformation grid. getLocation
 * turns a code into a bracketed label for output; unknown, valid and unlisted codes all give an
 * empty string.
 */
package gov.priretec.vdatum.geometry;

public final class PointLocation {
	public final static int UNKNOWN_LOCATION = -3; 
	public final static int OUT_OF_BOUNDARY = -2;
	public final static int NO_DATA_AREA = -1;
	public final static int VALID_TRANSFORM_AREA = 0;
	public final static int MASKED_OUT_AREA = 2;
	public final static int NON_TIDAL_AREA = 1;

	private PointLocation() {
	}

	public static String getLocation(int value) {
		switch (value) {
		case -3:
			return "";
		case -2:
			return "[Out_of_grid_boundaries]";
		case -1:
			return "[No_data_areas]";		
		case 0:
			return ""; // VALID_TRANSFORM_AREA
		case 1:
			return "[Non_tidal_areas]";
		case 2:
			return "[Masked_out_areas]";
		default:
			return "";
		}
	}
}
