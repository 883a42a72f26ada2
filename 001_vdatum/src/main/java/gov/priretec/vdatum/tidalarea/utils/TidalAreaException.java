package gov.priretec.vdatum.tidalarea.utils;

/**
 * Defines the TidalArea Exception class. This class has to be updated with
 * super message defined in {@link TidalAreaExceptionKey}.
 * 
 */
public class TidalAreaException extends IllegalArgumentException {

	private static final long serialVersionUID = 6353283744888916466L;

	public TidalAreaException() {
		super();
	}

	/**
	 * The message is the key text, then " at: ", then the description. For example, code 5 gives
	 * "TA005: Invalid number ... at: " followed by the description.
	 */
	public TidalAreaException(int code, String description) {
		super(TidalAreaExceptionKey.toString(code) + " at: " + description);
	}

	public TidalAreaException(int code) {
		super(TidalAreaExceptionKey.toString(code));
	}
	
	public TidalAreaException(String s) {
		super(s);
	}
}
