package gov.priretec.vdatum.tidalarea.utils;

/**
 * <p>
 * This class sets the TidalArea Exception keys
 * <ul>
 * <li>Defines the Exception keys of the TidalArea utilities, as a series of integer values.</li>
 * <li>The value of the key is coupled with the exception key message generation.
 * <li>NOTE: The format of the key message is defined as: TAXXX, where TA is abbreviated from TidalArea)
 * </ul>
 * </p>
 */
public final class TidalAreaExceptionKey {

	public static final int INVALID_MINIMUM_LONGITUDE  = 1;
	public static final int INVALID_MAXIMUM_LONGITUDE  = 2;
	public static final int INVALID_MINIMUM_LATITUDE  = 3;
	public static final int INVALID_MAXIMUM_LATITUDE  = 4;
	public static final int INVALID_AREAS_NUMBER = 5;
	public static final int TIDALAREA_HDR_FILE_NOT_FOUND = 6;
	public static final int TIDALAREA_HDR_INVALID_LINE = 7;
	
	/**
	 * The cases use literal numbers that must match the constants above. Adding a key therefore
	 * needs both a constant and a case. The digits after TA equal the code. Any code without a
	 * case returns the TA000 text, so the result is never null or empty.
	 */
	public static String toString(int keyOption) {
		String key = "";
		switch (keyOption) {
			case 1:
				key = "TA001: Invalid minimum longitude value";
				break;
			case 2:
				key = "TA002: Invalid maximum longitude value";
				break;
			case 3:
				key = "TA003: Invalid minimum latitude value";
				break;
			case 4:
				key = "TA004: Invalid maximum latitude vaulue";
				break;
			case 5:
				key = "TA005: Invalid number of tidal areas, must be greater than 0";
				break;	
			case 6:
				key = "TA006: Unable to find TidalArea.hdr file in the VDatum work folder.";
				break;
			case 7:
				key = "TA007: Invalid information line. An information line shall include 10 fields separated by semi-colons(;)";
			break;	
			default:
				key = "TA000: Unknown error";

		}
		return key;
	}
	
}
