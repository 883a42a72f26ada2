/*
 * Adapts a Swing ProgressMonitor with a fixed 0-100 range to byte counts held as longs. Subclasses
 * set the maximum in bytes, report progress with setValue, and close the monitor. setValue turns
 * the byte count into a percentage, so setMaximum must come first to avoid dividing by zero.
 */
package gov.priretec.vdatum.filetransform.lidar.utils;

import java.awt.Component;
import java.io.IOException;

import javax.swing.ProgressMonitor;

public abstract class ProgressDialog implements Runnable {
	private ProgressMonitor monitor;
	private int percent;
	private long value;
	private long size;
	private final String anim= "|/-\\";
	private boolean initProgress;

	public ProgressDialog(final Component parentComponent, final Object message) {
		this.percent = 0;
		this.value = 0;
		size = 0;
		monitor = new ProgressMonitor(parentComponent, message,
				null, 0, 100);
		initProgress = true;
	}

	public void setMaximum(final long bytes) {
		size = bytes;
	}

	public void setValue(final Object valueToSet) {
		final long lastValue = value;
		// The argument must be a Long, such as an autoboxed long, or the cast fails.
		value = ((Long)valueToSet).longValue();		
		if(lastValue != value) {// needs to be updated
			// The percentage is recomputed only when the value changes. For example, 10187 of
			// 20375 gives 49.
			percent = (int)(100L * value / getMaximum());
			monitor.setProgress(percent);
		}		
	}

	public long getValue() { return value; }

	public void close() throws IOException {
		monitor.close();
	}

	public long getMaximum() { return size; }
	public abstract void run();
}
