/*
 * Checked exception for data format failures, built from a message, a cause, or both.
 */
package gov.priretec.vdatum.filetransform;

public class DataFormatException extends Exception 
{
	private static final long serialVersionUID = -5876916680130450768L;
	
	public DataFormatException(String message)
	{
		super(message);
	}
	
	public DataFormatException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	/**
	 * With only a cause, the message becomes the cause's toString, or null if cause is null.
	 */
	public DataFormatException(Throwable cause)
	{
		super(cause);
	}
}
