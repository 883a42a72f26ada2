package gov.priretec.vdatum.filetransform.lidar;

/**
 * LiDARException class
 */
public class LiDARException extends Exception
{
    /**
     * Keep this value fixed so that serialized exceptions stay compatible.
     */
    private static final long serialVersionUID = -3765975587256596651L;

    /**
     * null constructor
     */
    public LiDARException()
    {
    }

    /**
     * constructor with a string input
     * 
     * @param arg0
     *            error string message
     */
    public LiDARException(String arg0)
    {
        super(arg0);
    }

    /**
     * Constructor with exception input
     * @param e, Exception
     */
    public LiDARException(Exception e) {
        // The message is taken from the cause's localized message. e must not be null, since it is
        // dereferenced here.
        super(e.getLocalizedMessage(), e);
    }
    

    /**
     * constructor with error string and cause
     * 
     * @param arg0
     *            error string message
     * @param cause
     *            the exception that caused this exception to be invoked
     */
    public LiDARException(String arg0, Throwable cause)
    {
        super(arg0, cause);
    }
}
