/*
 * Checked exception for transformation failures; each constructor passes its optional message and
 * cause straight to Exception.
 */
package gov.priretec.vdatum;

/**
 * VDatum Transformation custom exception
 */

public class VDatumTransformException extends Exception {

	private static final long serialVersionUID = -1472359134400801264L;

	public VDatumTransformException () {
		super();
	}
	
	public VDatumTransformException (String msg) {
		super(msg);
	}
	
	public VDatumTransformException (String msg, Throwable t) {
		super(msg, t);
	}
	
	public VDatumTransformException (Throwable t) {
		super(t);
	}
}
