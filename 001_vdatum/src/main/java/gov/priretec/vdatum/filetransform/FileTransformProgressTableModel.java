package gov.priretec.vdatum.filetransform;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JProgressBar;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the transform queue. It observes each task so that its row is refreshed and the
 * next task can start when a status changes.
 */
public class FileTransformProgressTableModel extends AbstractTableModel implements Observer{

	private static final long serialVersionUID = -1812317392498797032L;
	private static final String[] columnNames = {"From","Size","Progress","Status"};
    private static final Class[] columnClasses = { String.class, String.class, JProgressBar.class, String.class };
    private ArrayList<FileTransformProgress> taskList = new ArrayList<FileTransformProgress>();
    
    public FileTransformProgressTableModel() {
    	
    }
    
    // add a task to the TableModel
    public void addTask(FileTransformProgress task){
        task.addObserver(this);
        // The task is listed before start() runs so that start() can pick it up.
        this.taskList.add(task);
        // fire table row insertion notification to table
        fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
        // start the top waiting task if nothing is processing
        start();
    }

	/**
	 * Keeps at most one task running: the first WAITING task starts only if the scan finds no
	 * PROCESSING task. That task must be a FileTransformNADCON5, or the cast throws
	 * ClassCastException.
	 */
	private void start() {
		int taskListSize = this.taskList.size();
        int topWaitingPos = -1;
        int topProcessingPos = -1;
        // assume that there is only one processing.
        for ( int i=0; i<taskListSize; i++ ){
        	FileTransformProgress task = this.taskList.get( i );
        	// Tasks before the first PROCESSING one that are COMPLETE but short of 100% get their
        	// value set to the maximum.
        	if (task.getStatus() == FileTransformProgress.COMPLETE && task.getPercentComplete() < 100){
        		// force 100% for completed tasks
        		task.setValue(task.getMaximum());
        	}
        	if ( topWaitingPos < 0 || topProcessingPos < 0 ){
	        	// The scan stops at the first PROCESSING task, so no later task is examined or
	        	// started.
	        	if ( task.getStatus() == FileTransformProgress.PROCESSING && topProcessingPos < 0 ){
	        		topProcessingPos = i;
	        		// we care only on the topWaitingPos when there is no topProcessingPos, stop here.
	        		break;
	        	}else if ( task.getStatus() == FileTransformProgress.WAITING && topWaitingPos < 0 ){
	        		topWaitingPos = i;
	        	}
        	}
        }
        // start top waiting if there is no processing going on.
        if ( topProcessingPos < 0 && topWaitingPos >= 0 ){
        	((FileTransformNADCON5)this.taskList.get( topWaitingPos )).start();
        }
	}
	
	public FileTransformProgress getTask(int taskPos){
		return this.taskList.get(taskPos);
	}
	
	/**
	 * An out-of-range taskPos throws IndexOutOfBoundsException. After removal, start() may launch
	 * the next waiting task.
	 */
	public void clearTask(int taskPos) {
		this.taskList.remove(taskPos).deleteObserver(this);
		fireTableRowsDeleted( taskPos, taskPos );
		// start the next one
		start();
	}
    

	// Methods for the TableModel-------------------------------------------------
    @Override
	public int getRowCount() {
		return this.taskList.size();
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.length;
	}

	public String getColumnName(int col) {
        return this.columnNames[col];
    }

    public Class getColumnClass(int col) {
        return this.columnClasses[col];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
    	FileTransformProgress task = this.taskList.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return task.getSource();
            case 1:
            	// size
            	long size = task.getMaximum();
            	// A maximum of -1 is shown as an empty size.
            	return (size == -1) ? "" : Long.toString( size );
            case 2:
                // The percent is returned as a Float, even though the column class is
                // JProgressBar.
                return new Float( task.getPercentComplete() );
            case 3:
            	return FileTransformProgress.STATUSES[task.getStatus()];
            default :
                return "";
        }
    }

    @Override
    public void update( Observable observe, Object arg ) {
    	// The observable must still be in the list. A removed task gives -1 here and is ignored.
    	int observerPos = this.taskList.indexOf( observe );
    	if ( observerPos < 0 ) return;
    	fireTableRowsUpdated( observerPos, observerPos );
    	// Progress updates from the running task do not rescan. Any other status change, such as
    	// complete, error or cancel, tries to start the next task.
    	if ( this.taskList.get( observerPos ).getStatus() != FileTransformProgress.PROCESSING ) start();
    }


}
