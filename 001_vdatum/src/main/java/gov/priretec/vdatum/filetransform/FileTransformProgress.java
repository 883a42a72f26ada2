/*
 * Tracks a runnable file task's progress as a current value against a maximum (100 by default),
 * plus a status code, and notifies Observable observers whenever any of these changes. Subclasses
 * supply run() and the source description. The status codes also serve as indexes into STATUSES
 * for display.
 */
package gov.priretec.vdatum.filetransform;

import java.util.Observable;

public abstract class FileTransformProgress extends Observable implements Runnable{
	
	private static final long serialVersionUID = 2506771509688902741L;
	
	public static final int WAITING = 0;
	public static final int PROCESSING = 1;
	public static final int COMPLETE = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;
	
	
	
    /**
     * Indexed by the status codes above, so WAITING (0) displays as a blank and ERROR (4) displays
     * as "Error".
     */
    public static final String[] STATUSES = {" ","Processing..","Complete","Cancelled","Error"};
    private long value = 0;
    private long max;
    private int status;
    public FileTransformProgress() {
        max = 100;
    }
    
    private void stateChanged() {
        setChanged();
        notifyObservers();
    }
    

    public void setValue( Object object ) {
    	long old = value;
        value = (Long)object;
        // Observers are notified only when the value actually changes, so setting the same value
        // again triggers no update.
        if( old != value ) stateChanged();
    }
    

    private long getValue() {
        return value;
    }
    
    public void setMaximum( Object object ) {
    	long old = max;
        max = (Long)object;
        if( old != max ) stateChanged();
    }
    
    
    public void setStatus( int statusIdx ) {
    	status = statusIdx;
    	// Unlike the value and maximum setters, this notifies even when the status is unchanged.
    	stateChanged();
    }
    
    public int getStatus() {
    	return status;
    }
    
    public String displayStatus(){
    	return STATUSES[status];
    }
    
    
    public abstract String getSource();
    
    public long getMaximum() {
        return max;
    }
    
    // returns percent complete
    public int getPercentComplete() {
        // Integer arithmetic truncates the result: with a value of 37 and a maximum of 200, 3700 /
        // 200 gives 18.
        return (int) ( 100*getValue() / getMaximum());
    }

	@Override
	public abstract void run();
}
