package gov.priretec.vdatum.filetransform;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public final class FileTransformManager implements Observer {

	private JButton bttCancel;
	private JButton bttClear;
	private JScrollPane scrollPan;
	private JPanel panButton;
	private JTable table;
	private JFrame frame;
	private FileTransformProgressTableModel tableModel;
	private FileTransformProgress selectedTask;
	private boolean clearing;
	private boolean isvisible;

	public FileTransformManager () {

		tableModel = new FileTransformProgressTableModel();

        // The window is built later on the Swing event thread, so frame stays null until that
        // queued task runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // If the system look and feel cannot be set, the default one stays.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {}
                createFileTransformDialog();
            }
        });
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	public void setVisible(boolean isvisible) {
		this.isvisible = isvisible;
		// Before the frame exists, this only records the flag, which the frame applies when built.
		if (frame != null) frame.setVisible(this.isvisible);
	}


	public boolean isVisible() {
		return isvisible;
	}

	private void createFileTransformDialog() {

		// create a table that uses our custom model
        table = new JTable(tableModel);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        	public void valueChanged(ListSelectionEvent event) {
        		tableSelectionChanged();
        	}
        });

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // create the only renderer (progress bars)
        ProgressRenderer renderer = new ProgressRenderer(0, 100);
        renderer.setStringPainted(true);

        // install the only renderer
        table.setDefaultRenderer(JProgressBar.class, renderer);
        // set the rowheight to accomodate JProgressBar
        table.setRowHeight((int)renderer.getPreferredSize().getHeight());
        table.setSurrendersFocusOnKeystroke(true);

        scrollPan = new JScrollPane();
        scrollPan.setViewportView(table);

		panButton = new JPanel();

        bttCancel = new JButton();
        bttCancel.setText("Cancel");
        bttCancel.setEnabled(false);
        bttCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	actionCancel();
            }
        });
		panButton.add(bttCancel);

        bttClear = new JButton();
        bttClear.setText("Clear");
        bttClear.setEnabled(false);
        bttClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	actionClear();
            }
        });
		panButton.add(bttClear);

        frame = new JFrame();
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setPreferredSize(new Dimension(640, 200));
		frame.setTitle("NOAA's Vertical Datum Transformation");
		frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
		frame.setIconImage(new ImageIcon(getClass().getResource("/gov/priretec/vdatum/resources/NOAA-LOGO.gif")).getImage());
		frame.getContentPane().add(scrollPan);
		
        // With auto-resize off, the widths below are kept and the scroll pane scrolls instead. 336
        // + 3 × 100 = 636 fits the 640-wide frame.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The table model must supply at least four columns.
        table.getColumnModel().getColumn(0).setPreferredWidth(336);
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
        table.getColumnModel().getColumn(2).setPreferredWidth(100);
        table.getColumnModel().getColumn(3).setPreferredWidth(100);

		frame.getContentPane().add(panButton);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// This centers the window: on a 1920×1080 screen it is placed at x = 640, y = 440.
		frame.setBounds((screenSize.width-640)/2, (screenSize.height-200)/2, 640, 200);
		frame.setVisible(isvisible);
	}

	// this method is called when the selection of the jtable changes.
	// we don't know who generated the selection (the user directly or a clearing),
	// so we need flag that lets us know if we're clearing.  we don't want
	// to process this method if we're clearing.
	private void tableSelectionChanged()	{
		// Detach from the old task first so that at most one task notifies this manager and drives
		// the buttons.
		if (selectedTask != null) selectedTask.deleteObserver(this);
		if (clearing == false && table.getSelectedRow() > -1) {
			selectedTask = tableModel.getTask(table.getSelectedRow());
			selectedTask.addObserver(this);			
			updateButtons();
		}
	}

	private void actionCancel() {
		if (selectedTask != null) {
			// Writes status 3 to the task, then refreshes the buttons at once rather than waiting
			// for the task's notification.
			selectedTask.setStatus(3);
			updateButtons();
		}
	}

	private void actionClear() {
		if (table.getSelectedRow() >= 0) {
        	// The flag stays set only while the row is removed, so any selection events fired
        	// during removal are skipped.
        	clearing = true;
			tableModel.clearTask(table.getSelectedRow());
			clearing = false;
        	selectedTask = null;
        	updateButtons();		
		}
	}

	private void updateButtons () 	{
		if (selectedTask != null) {
			// Only status 1 enables Cancel. Every other status, including 4, leaves only Clear
			// enabled.
			switch (selectedTask.getStatus()) {
				case 1:
					bttCancel.setEnabled(true);
					bttClear.setEnabled(true);
					break;
				case 4:
					bttCancel.setEnabled(false);
					bttClear.setEnabled(true);
					break;
				default:
					bttCancel.setEnabled(false);
					bttClear.setEnabled(true);
			}
		} else {
			bttCancel.setEnabled(false);
			bttClear.setEnabled(false);
		}
	}

	public void update(Observable observable, Object arg) {
		// Notifications from any task other than the selected one are ignored.
		if (selectedTask != null && selectedTask.equals(observable) == true)
			updateButtons();
	}

	/**
	 * Add task to the table model.
	 */
	public void addTask(FileTransformProgress task) {
		tableModel.addTask(task);
	}

    // A renderer to draw the progress bar
    class ProgressRenderer extends JProgressBar implements TableCellRenderer {
		private static final long serialVersionUID = 590329948999654459L;

		/**
		 * This one bar paints every progress cell. The cell value must be a Float and is
		 * truncated, so 42.9 shows as 42. JProgressBar keeps values within min..max.
		 */
		public ProgressRenderer(int min, int max) {
            super(min, max);
        }

        /*
         * This method is called each time a cell in a column
         * using this renderer needs to be rendered.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // 'value' is value contained in the cell located at row, column
            // set completion progress
        	setValue((int)(((Float)value).floatValue()));
        	// Return this JProgressBar as the rendering component
            return this;
        }
    }
}
