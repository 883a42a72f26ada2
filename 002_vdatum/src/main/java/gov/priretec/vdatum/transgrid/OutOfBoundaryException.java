/*
 * Defines an unchecked exception, so throwers need not declare it, built with or without a
 * message.
 */
package gov.priretec.vdatum.transgrid;

public class OutOfBoundaryException extends RuntimeException
{
    private static final long serialVersionUID = 241977119174922832L;

	public OutOfBoundaryException()
	{
		super();
	}
	
	public OutOfBoundaryException(String message)
	{
		super(message);
	}
	

}
