package gov.priretec.vdatum;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * <p>Description: Enables unified reporting of message throughout whole VDATUM system.</p>
 */

public final class VDatumMessage {
	private static Calendar cal;
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	private static final String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * @param flag
	 * @param msg
	 * <li>0 = VDatum message; 1 = VDatum error; other values are shown only in verbose mode</li>
	 * <li>In mode 1 a JOptionPane is used as UI; otherwise standard or err output is used</li>
	 * <li>All messages have timestamp</li>
	 */
	public static void show(int flag, String msg) {
		cal = Calendar.getInstance();
		// Every message starts with a time stamp, e.g. "14:05:09 : text".
		msg = sdf.format(cal.getTime()) + " : " + msg;
		if (flag == 0) { //message 
			if (Registry.getMode() == 1) {
				JTextArea area = new JTextArea(msg);
				area.setColumns(50);
				area.setLineWrap(true);
				area.setWrapStyleWord(true);
				// The area is given a width before display, so its wrapped lines set the dialog's
				// height.
				area.setSize(area.getPreferredSize().width, 1);
				JOptionPane.showMessageDialog(null, area, "VDatum Information", JOptionPane.PLAIN_MESSAGE);
			} else {
				System.out.println(msg);
			}
		} else if (flag == 1) { //error
			if (Registry.getMode() == 1) {
				JTextArea area = new JTextArea(msg);
				area.setColumns(50);
				area.setLineWrap(true);
				area.setWrapStyleWord(true);
				area.setSize(area.getPreferredSize().width, 1);
				JOptionPane.showMessageDialog(null, area, "VDatum Error", JOptionPane.ERROR_MESSAGE);
			} else {
				System.err.println(msg);
			}
		} else {
			// Flags other than 0 and 1 never open a dialog. They are printed only in verbose mode.
			if (Registry.getMode() > 1) {
				System.out.println(msg);
			}
		}
	}

	/**
	 * Always reported as an error (flag 1). The stack trace is added only when the mode is above
	 * 1.
	 */
	public static void show (Throwable e, String msg) {
		StringBuilder sb = new StringBuilder();
		if (msg != null && msg.trim().length() > 0) {
			sb.append(msg);
			sb.append(": ");
		}
		sb.append(e.getClass().getName()).append(NEWLINE);
		if (e.getMessage() != null) {
			sb.append(e.getMessage()).append(NEWLINE);
		}
		if (Registry.getMode() > 1) {
			StackTraceElement [] ele = e.getStackTrace();
			for (StackTraceElement s : ele) {
				sb.append("at ").append(s);
				sb.append(NEWLINE);
			}
		}
		show(1, sb.toString());
	}

}
