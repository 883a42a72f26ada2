/*
 * Checked exception carrying only a message, for failures in coordinate transforms.
 */
package gov.priretec.vdatum.referencing;

/**
 * Exception thrown by coordinate transforms.
 * 
 */
public class CoordinateTransformException extends Exception {
	private static final long serialVersionUID = -7928901171994001353L;
	
	public CoordinateTransformException(String mesg) {
		super(mesg);
	}
}
