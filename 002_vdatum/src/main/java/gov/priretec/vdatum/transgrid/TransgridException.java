package gov.priretec.vdatum.transgrid;

public class TransgridException extends Exception 
{
    private static final long serialVersionUID = 2919316387225077585L;

	public TransgridException()
	{
		super();
	} // end co none version
	
	public TransgridException(String m)
	{
		super(m);
	} // end co one string version
	
	/**
	 * The wrapped exception's localized message becomes this message. A null e throws
	 * NullPointerException.
	 */
	public TransgridException(Exception e)
	{
	    super(e.getLocalizedMessage(), e);
	} // end of from exception
	
	public TransgridException(String message, Throwable cause)
	{
	    super(message, cause);
	} //end of with cause

}
