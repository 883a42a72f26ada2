/*
 * Converts vertical transformation grids between a text GTX layout (a header line, then one value
 * per line, then a version line), big-endian binary GTX with float or double nodes,
 * latitude/longitude/value XYZ text, and an .img image. The Swing window records the source and
 * target format indexes, the selected input files or folders, and an output path. Convert picks an
 * IX converter subclass from the two indexes and runs it on a new thread. Each converter copies
 * the input array and output path when it is built, mirrors selected folders into the output
 * folder, and calls its own convert for every file. Grid and tss version digits come from the
 * parent folder name and are written after the nodes.
 */
package gov.priretec.vdatum.transgrid.utils;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumMessage;
import gov.priretec.vdatum.filetransform.DataFactory;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataWriter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * All selection state (format indexes, inputs, output, mode folder name) lives in fields of this
 * frame. The nested IX converters read that state through TransgridImX.this when they are
 * constructed.
 */
public class TransgridImX extends JFrame
{

	private static final long serialVersionUID = 4134973320062494579L;

    /**
     * The platform look and feel is set before any component is created, so every component takes
     * it on. Any exception from these steps is caught and only reported on standard output.
     */
    public TransgridImX()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            this.initComponents();
        	// The released-date field starts with today's date as eight digits: year, then month,
        	// then day.
        	this.jtxtReleasedDate.setText(releasedDateFormat.format(new Date()));
        	
        	// -1 means that no format has been chosen, which matches the cleared combo boxes.
        	// These assignments override the field initializers 0 and 1, because initializers run
        	// before the constructor body. With both at -1, Convert stops at its same-format
        	// check.
        	intype = -1;
        	outtype = -1;
        }
        catch (Exception e)
        {
            System.out.println("[LookAndFeelException] Unable to initiate the GUI");
        }
    }

    private void initComponents()
    {
        jpanMain = new JPanel();
        // This loads the icon from a file in the working directory. A later setIconImage call uses
        // the classpath resource and replaces it.
        this.setIconImage(Toolkit.getDefaultToolkit().getImage("NOAA-LOGO.gif"));
        jlblFromType = new JLabel();
        // Both combo boxes show IX_LIST, so a selected index is also the format code used by the
        // Convert dispatch: 0 text GTX, 1 float GTX, 2 double GTX, 3 XYZ with version line, 4 XYZ
        // without, 5 NGS FORTRAN, 6 image.
        this.jcbxFromType=new JComboBox(IX_LIST);
        // Index -1 leaves the box blank until the user picks an entry, and the listener is only
        // added after this call.
        this.jcbxFromType.setSelectedIndex(-1);
        jlblIn = new JLabel();
        jtxtIn = new JTextField();
        jbttIn = new JButton();
        jlblOut = new JLabel();
        jtxtOut = new JTextField();
        jbttOut = new JButton();
        jbttConvert = new JButton();
        jlblToType = new JLabel();
        this.jcbxToType=new JComboBox(IX_LIST);
        this.jcbxToType.setSelectedIndex(-1);
        jlblReleasedDate=new JLabel();
    	jtxtReleasedDate=new JTextField();

        // EXIT_ON_CLOSE ends the JVM, which also stops any converter thread that is still writing.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        this.setTitle("NOAA/NGS's VDatum - Transformation grid Import/Export");
        this.setIconImage(new ImageIcon(getClass().getResource("/gov/priretec/vdatum/resources/NOAA-LOGO.gif")).getImage());
        this.setResizable(false);
        // With null layouts, each component is placed only by its setBounds call. Moving or
        // resizing one widget means adjusting the neighbouring bounds by hand.
        this.getContentPane().setLayout(null);

        jpanMain.setLayout(null);

        jlblFromType.setText("From Type:");
        jlblFromType.setFocusable(false);
        jlblFromType.setPreferredSize(new Dimension(100, 20));
        jpanMain.add(jlblFromType);
        jlblFromType.setBounds(10, 30, 80, 20);
        
       
		// Every selection change is written to intype at once. Convert reads intype at click time,
		// so the last pick before the click wins.
		jcbxFromType.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jcbxFromTypeActionPerformed(evt);
			}
		});
        jpanMain.add(jcbxFromType);
        jcbxFromType.setBounds(10, 50, 200, 20);

        jlblIn.setText("Source:");
        jlblIn.setFocusable(false);
        jlblIn.setPreferredSize(new Dimension(100, 20));
        jpanMain.add(jlblIn);
        jlblIn.setBounds(10, 80, 100, 20);

        // The source field is read-only, so a path can only enter through the chooser, which also
        // fills infiles. Text typed here would never reach the converters.
        jtxtIn.setEditable(false);
        jpanMain.add(jtxtIn);
        jtxtIn.setBounds(110, 80, 300, 20);

        jbttIn.setText("...");
        jbttIn.setPreferredSize(new Dimension(20, 20));
        jbttIn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jbttInActionPerformed(evt);
            }
        });
        jpanMain.add(jbttIn);
        jbttIn.setBounds(410, 80, 20, 20);

        jlblOut.setText("Output File/Folder:");
        jlblOut.setFocusable(false);
        jlblOut.setPreferredSize(new Dimension(100, 20));
        jpanMain.add(jlblOut);
        jlblOut.setBounds(10, 110, 100, 20);

        // The output field is read-only and not focusable. Its text is set by the chooser or by
        // Convert when an output path is generated.
        jtxtOut.setEditable(false);
        jtxtOut.setFocusable(false);
        jpanMain.add(jtxtOut);
        jtxtOut.setBounds(110, 110, 300, 20);

        jbttOut.setText("...");
        jbttOut.setPreferredSize(new Dimension(20, 20));
        jbttOut.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jbttOutActionPerformed(evt);
            }
        });
        jpanMain.add(jbttOut);
        jbttOut.setBounds(410, 110, 20, 20);

        jbttConvert.setText("Convert");
        jbttConvert.setPreferredSize(new Dimension(80, 23));
        
        // The button only validates and starts a background thread. The handler returns before any
        // file is written.
        jbttConvert.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jbttConvertActionPerformed(evt);
            }
        });
        jpanMain.add(jbttConvert);
        jbttConvert.setBounds(330, 140, 80, 23);

        jlblToType.setText("To Type:");
        jlblToType.setFocusable(false);
        jlblToType.setPreferredSize(new Dimension(100, 20));
        jpanMain.add(jlblToType);
        jlblToType.setBounds(230, 30, 80, 20);
        

		// This handler sets both outtype and the mode folder name used when an output path is
		// generated.
		jcbxToType.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				jcbxToTypeActionPerformed(evt);
			}
		});
        jpanMain.add(jcbxToType);
        jcbxToType.setBounds(230, 50, 200, 20);
        
        //Released Date start
    	jlblReleasedDate.setText("Released Date (YYYYmmdd): ");
    	jpanMain.add(jlblReleasedDate);
    	jlblReleasedDate.setBounds(10, 10, 180, 14);

    	jpanMain.add(jtxtReleasedDate);
    	jtxtReleasedDate.setBounds(190, 10, 240, 20);
        //Released Date end

        this.getContentPane().add(jpanMain);
        // The panel is 440 by 170 pixels and holds every control at absolute positions. The frame
        // size below is set a little larger.
        jpanMain.setBounds(0, 0, 440, 170);

        this.setSize(new Dimension(452, 208));
        this.setLocationRelativeTo(null);
    }


    /**
     * Opens a multi-select chooser that accepts files and folders. A single plain file selects
     * single-file mode, where the output is one file. Anything else (several entries, or any
     * folder) selects batch mode, where the output must be a folder. Every approved pick clears
     * outfile, so an output chosen for an earlier selection is not reused with new inputs.
     */
    private void jbttInActionPerformed(java.awt.event.ActionEvent evt)
    {
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(curDir);
        fc.setMultiSelectionEnabled(true);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES );
        int status = fc.showOpenDialog(this);
        if (status == JFileChooser.APPROVE_OPTION)
        {
            infiles = fc.getSelectedFiles();
            // One selected folder also goes to the else branch, because isFile is false for a
            // directory.
            if (infiles.length == 1 && infiles[0].isFile())
            {
                this.jtxtIn.setText(infiles[0].getAbsolutePath());
                this.jlblOut.setText("Output File: ");
                isSingleFile = true;
            } else
            {
                // In batch mode the field shows the parent of the first entry. IX uses that same
                // parent as the root it strips from each input path when building output paths.
                this.jtxtIn.setText(infiles[0].getParent() + System.getProperty("file.separator"));
                this.jlblOut.setText("Output Folder: ");
                isSingleFile = false;
            }
            this.jtxtOut.setText(null);
            outfile = null;
            // The next chooser, for input or output, opens in this directory.
            curDir = fc.getCurrentDirectory();
            jbttConvert.setEnabled(true);
        } else
        {
            // Cancelling empties infiles rather than setting it to null. The length checks in the
            // output and Convert handlers then report that no input is chosen.
            this.jtxtIn.setText(null);
            infiles = new File[0];
            this.jtxtOut.setText(null);
            outfile = null;
        }
        fc = null;
    }

    /**
     * Picks the output target. The chooser kind follows isSingleFile: a file in single-file mode,
     * a directory in batch mode. Cancelling changes nothing, so any earlier outfile and its text
     * remain.
     */
    private void jbttOutActionPerformed(java.awt.event.ActionEvent evt)
    {
        // Without inputs the mode is unknown, so the dialog is not shown at all.
        if (infiles.length <= 0)
        {
            System.out.println("Choose input file(s) first! ");
            this.jtxtOut.setText(null);
            return;
        }
        // Converters open the target for writing without asking, whether it already exists or not.
        System.out.println("Warning: existed file(s) will be overwritten!");
        JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(curDir);
        if (isSingleFile)
        {
            fc.setMultiSelectionEnabled(false);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int status = fc.showSaveDialog(this);
            if (status == JFileChooser.APPROVE_OPTION)
            {
                outfile = fc.getSelectedFile();
                this.jtxtOut.setText(outfile.getAbsolutePath());
            }
        } else
        {
            fc.setMultiSelectionEnabled(false);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int status = fc.showSaveDialog(this);
            if (status == JFileChooser.APPROVE_OPTION)
            {
                outfile = fc.getSelectedFile();
                this.jtxtOut.setText(outfile.getAbsolutePath());
            }
        }
        fc = null;
    }

    /**
     * Validates the inputs and fills in the released date. If no output was chosen, it derives one
     * from the input location and the mode folder name. It then dispatches on (intype, outtype) to
     * a launcher that starts a converter thread and returns without waiting.
     */
    private void jbttConvertActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (infiles.length < 1)
        {
        	JOptionPane.showMessageDialog(null, "No input file is specified. Done!");
            return;
        }

        // This rejects same-format pairs and also the case where neither box was used (-1 and -1).
        if (intype == outtype)
        {
        	JOptionPane.showMessageDialog(null, "Input and output share the same format.");
            return;
        }
        
        //release date start
        releasedDate = jtxtReleasedDate.getText();
		// A blank or whitespace-only date falls back to today's date, which is also written back
		// into the field so the user sees the value taken.
		if (releasedDate == null || releasedDate.trim().length() <= 0)
		{
			releasedDate = releasedDateFormat.format(new Date());
			jtxtReleasedDate.setText(releasedDate);
		}
		releasedDate = releasedDate.trim();
        //release date end

        if (outfile == null)
        {
            // With no output chosen, a folder named by mode is created next to the input. mkdir
            // creates only one level, and that is enough because the parent of the input already
            // exists.
            if (isSingleFile)
            {
                // Example: input /data/a.gtx with target index 1 gives mode float, so s is
                // /data/float and the output becomes /data/float/a.gtx.
                String s = infiles[0].getParent() + System.getProperty("file.separator") + mode;
                if (!new File(s).exists())
                {
                    // If the folder is missing and cannot be created, the output field and outfile
                    // are cleared and no conversion starts.
                    if (!new File(s).mkdir())
                    {
                        jtxtOut.setText("");
                        outfile = null;
                        JOptionPane.showMessageDialog(null, "Can't auto-generate the output file [" + s + "]",
                                "I/O Exception", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                this.jtxtOut.setText(s + System.getProperty("file.separator") + infiles[0].getName());
                // Text GTX to image replaces the last three characters with img. Target 6 maps
                // mode to result, so /data/a.gtx becomes /data/result/a.img, while the text field
                // still shows the .gtx name.
                if(intype==0&&outtype==6)
                	outfile = new File(this.jtxtOut.getText().substring(0, jtxtOut.getText().length()-3) + "img");
                else
                	outfile = new File(this.jtxtOut.getText());
            } 
            else
            {
                // In batch mode the generated folder sits beside the first entry. IX then mirrors
                // every selected file and folder beneath it.
                String s = infiles[0].getParent() + System.getProperty("file.separator") + mode;
                if (!new File(s).exists())
                {
                    if (!new File(s).mkdir())
                    {
                        jtxtOut.setText("");
                        outfile = null;
                        JOptionPane.showMessageDialog(null, "Can't auto-generate the output file [" + s + "]",
                                "I/O Exception", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                this.jtxtOut.setText(s + System.getProperty("file.separator"));
                // outfile is the folder itself here. In batch runs, cfile and cfolder append each
                // relative input path to it.
                outfile = new File(s);
            }
        }

        // Source 0 is text GTX. Targets 1 and 2 are binary, 3 and 4 are XYZ with or without a
        // trailing version line, and 6 is the image. Target 5 reaches the Unsupported dialog; 0
        // was already rejected as the same format.
        if (intype == 0 )//asciigtx
        {
            if (outtype == 1)//floatgtx
            {
            	asciigtx2floatgtx();
            } 
            else if (outtype == 2)//doublegtx
            {
            	asciigtx2doublegtx();
            } 
            else if (outtype == 3)//xyz with #:
            {
            	asciigtx2xyz(true);
            } 
            else if (outtype == 4)//xyz
            {
            	asciigtx2xyz(false);
            } else if (outtype == 6)//ERDAS_IMG
            {
                gtx2img(true);
            } else
            {
            	JOptionPane.showMessageDialog(null, "Unsupported!");
                return;
            }
        } else if (intype == 1)//floatgtx
        {
            if (outtype == 0)//asciigtx
            {
                floatgtx2asciigtx();
            } else if (outtype == 2)//doublegtx
            {
                floatgtx2doublegtx();
            } else if (outtype == 3)//xyz with #:
            {
                floatgtx2xyz(true);
            } else if (outtype == 4)//xyz
            {
                floatgtx2xyz(false);
            } else
            {
                JOptionPane.showMessageDialog(null, "Unsupported!");
                return;
            }
        } else if (intype == 2)//doublegtx
        {
            if (outtype == 0)//asciigtx
            {
                doublegtx2asciigtx();
            } 
            else if (outtype == 1)//floatgtx
            {
                doublegtx2floatgtx();
            } 
            else if (outtype == 3)//xyz with #:
            {
                doublegtx2xyz(true);
            } 
            else if (outtype == 4)//xyz
            {
                doublegtx2xyz(false);
            } 
            else
            {
            	JOptionPane.showMessageDialog(null, "Unsupported!");
                return;
            }
        } else if (intype != 5)//xyz, xyz w/o version, img or none
        {
            JOptionPane.showMessageDialog(null, "Unsupported!");
            return;
        } else//ngsf
        {
            // Source 5 maps targets 0 to 4 to the ngsf2 methods. Target 6 reaches the default
            // branch.
            switch (outtype)
            {
                case 0:
                    ngsf2ascii();
                    break;
                case 1:
                    ngsf2float();
                    break;
                case 2:
                    ngsf2double();
                    break;
                case 3:
                    ngsf2xyz(true);
                    break;
                case 4:
                    ngsf2xyz(false);
                    break;
                default:
                	JOptionPane.showMessageDialog(null, "Unsupported!");
                    return;
            }
        }
    }

    private void ngsf2ascii()
    {
// TODO implement here
    }

    private void ngsf2float()
    {
// TODO implement here
    }

    private void ngsf2double()
    {
// TODO implement here
    }

    private void ngsf2xyz(boolean withVersionNumber)
    {
// TODO implement here
    }

    /**
     * Each launcher builds its converter here on the Swing thread, so the converter copies infiles
     * and outfile before its thread starts. The thread is never joined, and results show up only
     * in dialogs and console output.
     */
    private void asciigtx2xyz(boolean withVersionNumber)
    {
        new Thread(new ASCIIGTX2XYZ(withVersionNumber)).start();
    }

    private void floatgtx2xyz(boolean withVersionNumber)
    {
        new Thread(new FLOATGTX2XYZ(withVersionNumber)).start();
    }

    private void doublegtx2xyz(boolean withVersionNumber)
    {
        new Thread(new DOUBLEGTX2XYZ(withVersionNumber)).start();
    }

    private void doublegtx2asciigtx()
    {
        new Thread(new DOUBLEGTX2ASCIIGTX()).start();
    }

    private void doublegtx2floatgtx()
    {
        new Thread(new DOUBLEGTX2FLOATGTX()).start();
    }

    private void asciigtx2doublegtx()
    {
        new Thread(new ASCIIGTX2DOUBLEGTX()).start();
    }

    private void asciigtx2floatgtx()
    {
        new Thread(new ASCIIGTX2FLOATGTX()).start();
    }

    private void floatgtx2doublegtx()
    {
        new Thread(new FLOATGTX2DOUBLEGTX()).start();
    }

    private void floatgtx2asciigtx()
    {
        new Thread(new FLOATGTX2ASCIIGTX()).start();
    }

    /**
     * Only the text-GTX source reaches this launcher. GTX2IMG parses the input as text lines, not
     * as binary.
     */
    private void gtx2img(boolean withVersionNumber)
    {
        new Thread(new GTX2IMG(withVersionNumber)).start();
    }

    private void jcbxFromTypeActionPerformed(java.awt.event.ActionEvent evt)
    {
        // -1 is possible only before the first pick, because the box offers no way to clear a
        // selection.
        intype = jcbxFromType.getSelectedIndex();
    }
    
    /**
     * Sets the target format index and the folder name used for generated output paths. Only
     * indexes 0 to 4 get their own names; every other value, including 6, uses result.
     */
    private void jcbxToTypeActionPerformed(java.awt.event.ActionEvent evt)
    {
        outtype = jcbxToType.getSelectedIndex();
        switch(outtype)
    	{
		case 0:
			mode="ascii";
			break;
		case 1:
			mode="float";
			break;
		case 2:
			mode="double";
			break;
		case 3:
			mode="xyz";
			break;
		case 4:
			mode="ngsfortran";
			break;
		default:
			mode="result";
			break;
    	}
    }

    /**
     * Entry point. invokeAndWait builds and shows the frame on the event dispatch thread and
     * blocks main until that is done. An exception thrown while building the frame reaches the
     * catch wrapped in InvocationTargetException and is shown through VDatumMessage.
     */
    public static void main(String[] args)
    {
        try
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {

                public void run()
                {
                    new TransgridImX().setVisible(true);
                }
            });
        } catch (Exception e)
        {
            VDatumMessage.show(e, "[TransgridImX] failed!");
        }
    }

    /**
     * Base class for every converter. Subclasses implement convert for one input file and one
     * output file. run chooses between single-file and batch mode and walks selected folders.
     * fillBuffer reads fixed-size blocks at absolute offsets, and getVersionNumbers sets the
     * version fields that convert writes after the nodes. Each subclass keeps its own header
     * fields and overwrites them for every file.
     */
    abstract class IX implements Runnable
    {

        /**
         * This is the root prefix cut from each input path in batch mode: the parent of the first
         * selected entry. All entries picked in one chooser session share that parent.
         */
        private String ipath = null;
        // Taken on the Swing thread when the converter is built, so later picks do not reach a
        // running batch.
        private final File[] infiles = TransgridImX.this.infiles;
        private final File outfile = TransgridImX.this.outfile;
        /**
         * gridVersion, tssVersion and istss are reset and refilled by getVersionNumbers for every
         * file. -1 stays when the folder name has no digit in the expected place, and that -1 is
         * then what gets written.
         */
        protected int gridVersion = -1;
        protected int tssVersion = -1;
        protected boolean istss = false;

        /**
         * The field initializers have already run, so infiles here is this converter's own copy.
         * An empty array would throw ArrayIndexOutOfBoundsException on this line, on the Swing
         * thread. Convert's length check rules that out.
         */
        public IX()
        {
            ipath = infiles[0].getParent();
        }

        /**
         * A lone plain file goes straight to convert, with outfile as the target file. Otherwise
         * each entry goes to cfile or cfolder by kind, and entries that are neither (for example,
         * deleted since they were picked) are skipped. The completion message is printed only in
         * batch mode.
         */
        public void run()
        {
            if (infiles.length == 1 && infiles[0].isFile())
            {
                convert(infiles[0], outfile);
            } else
            {
                int n = infiles.length;
                File f = null;
                for (int i = 0; i < n; i++)
                {
                    f = infiles[i];
                    if (f.isFile())
                    {
                        cfile(f);
                    } else if (f.isDirectory())
                    {
                        cfolder(f);
                    }
                }

                System.out.println("Finished all jobs!");
            }
        }

        /**
         * Builds the mirrored output path. Example: ipath /data, f /data/north/A.GTX and outfile
         * /out/float give /out/float/north/A.GTX, and the file name is lowercased to a.gtx. Folder
         * names keep their case. The output folder must already exist; cfolder creates it before
         * listing its files.
         */
        private void cfile(File f)
        {
            String p = f.getAbsolutePath();
            String q = outfile.getAbsolutePath();
            q = q + p.substring(ipath.length());
            File t = new File(q);
            q = t.getParent() + System.getProperty("file.separator") + t.getName().toLowerCase();
            File o = null;
            o = new File(q);
            convert(f, o);
            o = null;
            t = null;
        }

        /**
         * Mirrors a folder and converts its contents recursively. Each folder is created before
         * its children are visited, so single-level mkdir is enough at every depth. Example: ipath
         * /data with /data/north gives /out/float/north.
         */
        private void cfolder(File f)
        {
            String p = f.getAbsolutePath();
            String q = outfile.getAbsolutePath();
            q = q + p.substring(ipath.length());

            if (!new File(q).exists())
            {
                // If the folder cannot be created, this folder and everything beneath it are
                // skipped, and the batch goes on with the remaining entries.
                if (!new File(q).mkdir())
                {
                    System.out.println("Cann't create new output folder at " + q);
                    return;
                }
            }

            File[] fs = f.listFiles();
            // listFiles returns null when the path cannot be read as a directory. The folder is
            // reported and skipped instead of ending the batch.
            if (fs == null)
            {
                System.out.println("Unable to list " + f.getAbsolutePath());
                return;
            }
            int n = fs.length;
            for (int i = 0; i < n; i++)
            {
                // The parameter f is reused as the loop variable. The recursive calls receive each
                // child.
                f = fs[i];
                if (f.isFile())
                {
                    cfile(f);
                } else if (f.isDirectory())
                {
                    cfolder(f);
                }
            }

            fs = null;
        }

        /**
         * Converts file i into file o. The implementations catch I/O failures themselves and
         * report them, so one bad file is logged and the batch loop continues with the next entry.
         */
        abstract void convert(File i, File o);

        /**
         * Reads exactly noOfBytes starting at the absolute offset fromOffset and returns the
         * buffer flipped for reading: position 0, limit noOfBytes. Setting the position on each
         * call makes reads independent of earlier ones; with 8-byte nodes and cols=100, row k
         * comes from offset 40 + 800k. The buffer uses the default big-endian order. A file that
         * ends before the buffer is full throws EOFException, so a file shorter than its header's
         * rows*cols fails partway through.
         */
        public ByteBuffer fillBuffer(FileChannel channel, int noOfBytes, long fromOffset) throws IOException
        {
            channel.position(fromOffset);
            // A fresh direct buffer is allocated on each call, one per header and one per grid
            // row.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(noOfBytes);
            int count = fill(byteBuffer, channel);
            if (count == -1)
            {
                throw new EOFException("Unexpected end of file [" + channel.toString());
            }
            byteBuffer.flip();
            return byteBuffer;
        }

        /**
         * A channel read can return fewer bytes than requested, so this loops until the buffer is
         * full or read returns -1. At end of file the limit is lowered to the bytes actually read.
         * The return value is the last read count, so -1 tells the caller the file ended first. A
         * zero-length buffer returns 0 without reading anything.
         */
        private int fill(ByteBuffer byteBuffer, FileChannel channel) throws IOException
        {
            int n = 0;
            while (byteBuffer.remaining() > 0 && n != -1)
            {
                n = channel.read(byteBuffer);
            }

            if (n == -1)
            {
                byteBuffer.limit(byteBuffer.position());
            }
            return n;
        }

        /**
         * Extract two version numbers from the name of the file's parent folder
         *
         * @param grid_file
         */
        protected void getVersionNumbers(File grid_file)
        {
            // Example: /grids/area34_b/tss.gtx gives the parent folder area34_b. The last '_' is
            // at index 6, so the character before it ('4') becomes tssVersion and the one before
            // that ('3') becomes gridVersion. istss is true, so 4 is the value written.
            String filename = grid_file.getAbsolutePath();
            this.gridVersion = -1;
            this.tssVersion = -1;
            this.istss = false;

            // The search uses the platform separator, so on Windows a path containing '/'
            // separators would not be split here.
            int index = filename.lastIndexOf(System.getProperty("file.separator"));
            // The match is case-sensitive and covers any name that ends with tss.gtx, for example
            // grid_tss.gtx, while TSS.GTX does not match.
            this.istss = filename.endsWith("tss.gtx");

            if (index > 0)
            {
                String tmps = filename.substring(0, index);/*without grid.gtx*/
                if (tmps.length() > 0)
                {
                    index = tmps.lastIndexOf(System.getProperty("file.separator"));
                    // With no further separator, the whole remaining path is taken as the folder
                    // name.
                    if (index > 0)
                    {
                        tmps = tmps.substring(index + 1);
                    }
                    if (tmps.length() > 0)
                    {
                        index = tmps.lastIndexOf('_');
                        // The '_' must be at index 3 or later, which leaves at least three
                        // characters before it. A name like ab_c keeps both versions at -1.
                        if (index > 2)
                        {
                            // Subtracting the code of '0' turns a digit character into its value.
                            // Any other character falls outside 0 to 9 and leaves that version at
                            // -1.
                            int m = tmps.charAt(index - 1) - 0x30;
                            int n = tmps.charAt(index - 2) - 0x30;

                            if (m >= 0 && m <= 9)
                            {
                                this.tssVersion = m;
                            }
                            if (n >= 0 && n <= 9)
                            {
                                this.gridVersion = n;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Reads binary GTX with 8-byte nodes and writes the same 40-byte header, 4-byte float nodes,
     * and one trailing 4-byte version int.
     */
    class DOUBLEGTX2FLOATGTX extends IX
    {
    	/**
    	 * These header fields belong to the instance and are overwritten by each file in a batch.
    	 * They are only parsed here, because the header bytes are copied as they are.
    	 */
    	private double lllat = 0;
        private double lllon = 0;
        private double dlat = 0;
        private double dlon = 0;
        private int rows = 0;
        private int cols = 0;

        public DOUBLEGTX2FLOATGTX()
        {
            super();
        }

        void convert(File i, File o)
        {
            // Every converter runs these checks first. A missing or unreadable file, or a file of
            // 40 bytes or less, gets a dialog and is skipped. Then the version digits are read,
            // and then a name without the .gtx ending (checked case-insensitively) is skipped with
            // a console message.
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // 40 bytes is the header alone (four doubles and two ints), so a header with no nodes
            // at all is rejected.
            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            // try-with-resources closes both files even when an exception stops the conversion
            // partway. Mode "rw" creates the output file when it does not exist.
            try (RandomAccessFile iraf = new RandomAccessFile(i, "r");
                 RandomAccessFile oraf = new RandomAccessFile(o, "rw"))
            {
            	//open the input file
                FileChannel ichannel = iraf.getChannel();
                //open the output file
				FileChannel ochannel = oraf.getChannel();
				
				//write the header
				ByteBuffer ibuffer = fillBuffer(ichannel, 40, 0);
				// The header is read in order: origin latitude, origin longitude, latitude step,
				// longitude step, then the row and column counts.
				lllat = ibuffer.getDouble();
				lllon = ibuffer.getDouble();
				dlat = ibuffer.getDouble();
				dlon = ibuffer.getDouble();
				rows = ibuffer.getInt();
				cols = ibuffer.getInt();					
				// After six reads the position is 40. flip moves it back to 0 with limit 40, so
				// the write copies the original 40 header bytes unchanged.
				ibuffer.flip();
				ochannel.write(ibuffer);
				
				//write the grid nodes
				int size_read = ((Double.SIZE)/8)*cols;
				// Input row k starts at 40 + k*8*cols. For example, cols=360 gives 2880 bytes per
				// input row and 1440 bytes per output row.
				for(int k = 0; k < rows; k++)
				{
					ibuffer = fillBuffer(ichannel, size_read, 40+k*size_read);
					// The output buffer uses the default big-endian order, the same as the input
					// header.
					ByteBuffer obuffer = ByteBuffer.allocate(((Float.SIZE)/8)*cols);
					for(int m = 0; m < cols; m++)
					{
						double grid = ibuffer.getDouble();
						// Every value at or below -87.8888 is written as -88.8888. Other values
						// are narrowed to float and keep about seven significant digits.
						if(grid<=-87.8888)
							grid = -88.8888;
						obuffer.putFloat((float)grid);
					}
					obuffer.flip();
					ochannel.write(obuffer);
				}
				
				//write version numbers
				ByteBuffer versionBuffer = ByteBuffer.allocate(4);
				// One 4-byte int follows the nodes: tssVersion for names ending in tss.gtx,
				// otherwise gridVersion, and -1 when the folder name gave no digit.
				if(!istss)
					versionBuffer.putInt(gridVersion);
				else
					versionBuffer.putInt(tssVersion);
				versionBuffer.flip();
				ochannel.write(versionBuffer);
				
				//close the files
				ichannel.close();
				iraf.close();
				// force(true) writes the content and metadata to the storage device before the
				// channel is closed. Closing again through try-with-resources has no further
				// effect.
				ochannel.force(true);
				ochannel.close();
				oraf.close();
				
				System.out.println("Done!");
                ibuffer = null;
            } catch (FileNotFoundException e)
            {
            	// Failures are reported only on standard error, without a dialog, so a batch keeps
            	// running past them.
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));            
            } catch (IOException e)
            {
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));
            }
        }
    }

    /**
     * Reads binary GTX with 4-byte nodes and writes 8-byte nodes. Widening from float to double is
     * exact, so only the -87.8888 clamp changes values. Output rows are twice the size of input
     * rows.
     */
    class FLOATGTX2DOUBLEGTX extends IX
    {
        private double lllat = 0;
        private double lllon = 0;
        private double dlat = 0;
        private double dlon = 0;
        private int rows = 0;
        private int cols = 0;

        public FLOATGTX2DOUBLEGTX()
        {
            super();
        }

        void convert(File i, File o)
        {
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            try (RandomAccessFile iraf = new RandomAccessFile(i, "r");
                 RandomAccessFile oraf = new RandomAccessFile(o, "rw"))
            {
            	//open the input file
                FileChannel ichannel = iraf.getChannel();
                //open the output file
				FileChannel ochannel = oraf.getChannel();
				
				//write the header
				ByteBuffer ibuffer = fillBuffer(ichannel, 40, 0);
				lllat = ibuffer.getDouble();
				lllon = ibuffer.getDouble();
				dlat = ibuffer.getDouble();
				dlon = ibuffer.getDouble();
				rows = ibuffer.getInt();
				cols = ibuffer.getInt();					
				ibuffer.flip();
				ochannel.write(ibuffer);
				
				//write the grid nodes
				int size_read = ((Float.SIZE)/8)*cols;
				// Input rows are 4*cols bytes, so with cols=100 row k starts at 40 + 400k.
				for(int k = 0; k < rows; k++)
				{
					ibuffer = fillBuffer(ichannel, size_read, 40+k*size_read);
					ByteBuffer obuffer = ByteBuffer.allocate(((Double.SIZE)/8)*cols);
					for(int m = 0; m < cols; m++)
					{
						// The float is widened before the comparison, so the same -87.8888
						// threshold applies as in the double converters.
						double grid = ibuffer.getFloat();
						if(grid<=-87.8888)
							grid = -88.8888;
						obuffer.putDouble(grid);
					}
					obuffer.flip();
					ochannel.write(obuffer);
				}
				
				//write version numbers
				ByteBuffer versionBuffer = ByteBuffer.allocate(4);
				if(!istss)
					versionBuffer.putInt(gridVersion);
				else
					versionBuffer.putInt(tssVersion);
				versionBuffer.flip();
				ochannel.write(versionBuffer);
				
				//close the files
				ichannel.close();
				iraf.close();
				ochannel.force(true);
				ochannel.close();
				oraf.close();
				
				System.out.println("Done!");
                ibuffer = null;
            } catch (FileNotFoundException e)
            {
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));            
            } catch (IOException e)
            {
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));
            }
        }
    }

    /**
     * Writes one text line per node, holding latitude, longitude and value separated by tabs.
     * Lines follow file order: row 0 first, with columns left to right.
     */
    class FLOATGTX2XYZ extends IX
    {

        private double lllat = 0;
  
        private double lllon = 0;
  
        private double dlat = 0;
  
        private double dlon = 0;
  
        private int rows = 0;
  
        private int cols = 0;

       
        /**
         * true for target index 3 and false for index 4. It decides whether a version line follows
         * the nodes.
         */
        private boolean withVersionNumber = false;

        public FLOATGTX2XYZ(boolean withVersionNumber)
        {
            super();
            this.withVersionNumber = withVersionNumber;
        }

        void convert(File i, File o)
        {
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            try (RandomAccessFile iraf = new RandomAccessFile(i, "r");
                 BufferedWriter oWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(o))))
            {
                FileChannel ichannel = iraf.getChannel();

                ByteBuffer ibuffer = fillBuffer(ichannel, 40, 0);
                lllat = ibuffer.getDouble();
                lllon = ibuffer.getDouble();
                dlat = ibuffer.getDouble();
                dlon = ibuffer.getDouble();
                rows = ibuffer.getInt();
                cols = ibuffer.getInt();
                //write to the output file
                String obuffer="";
                // Each input row holds 4*cols bytes of floats read in file order. The row index k
                // also drives the latitude lllat + k*dlat, so with lllat=30 and dlat=0.25, row 2
                // is at 30.5.
                int size_read = ((Float.SIZE)/8)*cols;
                for(int k = 0; k < rows; k++)
				{
					ibuffer = fillBuffer(ichannel, size_read, 40+k*size_read);
					for(int m = 0; m < cols;)
					{
						// Nodes are formatted in chunks of at most 25 before each write. cols=60
						// gives chunks 0 to 24, 25 to 49 and 50 to 59. n is the absolute column,
						// so the longitude is lllon + n*dlon, not an offset within the chunk.
						int j=(cols-m > 25)?(m+25):cols;
						obuffer = "";
						for(int n = m;n<j;n++)
						{
							float grid = ibuffer.getFloat();
							// Values at or below -87.8888 are printed as the plain text of
							// -88.8888. Other values go through Registry.angularFormat, as do the
							// coordinates.
							if(grid<=-87.8888)
								obuffer += Registry.angularFormat(lllat + k * dlat) + "\t" + 
										   Registry.angularFormat(lllon + n * dlon) + "\t" +
										   String.valueOf(-88.8888) + NEWLINE;
							else
								obuffer += Registry.angularFormat(lllat + k * dlat) + "\t" + 
										   Registry.angularFormat(lllon + n * dlon) + "\t" +
										   Registry.angularFormat(grid) + NEWLINE;
						}
						oWriter.write(obuffer, 0, obuffer.length());
						m=j;
					}
				}

                // The version line holds just the integer, -1 when the folder name gave none.
                if (withVersionNumber)
                {
                    if (!istss)//grid
                    {
                        oWriter.write(gridVersion + NEWLINE, 0, (gridVersion + NEWLINE).length());
                    }
                    else//tss
                    {
                        oWriter.write(tssVersion + NEWLINE, 0, (tssVersion + NEWLINE).length());
                    }                
                }
                // The explicit closes run only on success. After a failure, try-with-resources
                // closes both files.
                ichannel.close();
                iraf.close();
                oWriter.flush();
				oWriter.close();
				
				System.out.println("Done!");
                ibuffer = null;
            } catch (FileNotFoundException e)
            {
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));            
            } catch (IOException e)
            {
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));
            }
		}
    	
    }

    /**
     * Writes the text GTX layout: one tab-separated line with the six header values, one node per
     * line in file order, and then a version line, which this converter always writes.
     */
    class FLOATGTX2ASCIIGTX extends IX
    {
        private double lllat = 0;
        private double lllon = 0;
        private double dlat = 0;
        private double dlon = 0;
        private int rows = 0;
        private int cols = 0;

        public FLOATGTX2ASCIIGTX()
        {
            super();
        }

        void convert(File i, File o)
        {
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            try (RandomAccessFile iraf = new RandomAccessFile(i, "r");
                 BufferedWriter oWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(o))))
            {
                FileChannel ichannel = iraf.getChannel();
                ByteBuffer ibuffer = fillBuffer(ichannel, 40, 0);
                lllat = ibuffer.getDouble();
                lllon = ibuffer.getDouble();
                dlat = ibuffer.getDouble();
                dlon = ibuffer.getDouble();
                rows = ibuffer.getInt();
                cols = ibuffer.getInt();
                
                //write the header
                String obuffer="";
                // The four header doubles are formatted with Registry.angularFormat. Rows and cols
                // are written as plain integers, which is the layout the text-GTX readers
                // tokenize.
                obuffer += Registry.angularFormat(lllat) + "\t";
                obuffer += Registry.angularFormat(lllon) + "\t";
                obuffer += Registry.angularFormat(dlat) + "\t";
                obuffer += Registry.angularFormat(dlon) + "\t";
                obuffer += String.valueOf(rows)+"\t";
                obuffer += String.valueOf(cols);
                obuffer += NEWLINE;
                oWriter.write(obuffer, 0, obuffer.length());
                
                //write the grid nodes
				int size_read = ((Float.SIZE)/8)*cols;
				for(int k = 0; k < rows; k++)
				{
					ibuffer = fillBuffer(ichannel, size_read, 40+k*size_read);
					for(int m = 0; m < cols;)
					{
						// Same 25-node chunking as the XYZ writers, with one formatted value per
						// line.
						int j=(cols-m > 25)?(m+25):cols;
						obuffer = "";
						for(int n = m;n<j;n++)
						{
							float grid = ibuffer.getFloat();
							// Values at or below -87.8888 become the text of -88.8888 on their own
							// line.
							if(grid<=-87.8888)
								obuffer += String.valueOf(-88.8888);
							else
								obuffer += Registry.angularFormat(grid);
							obuffer += NEWLINE;
						}
						oWriter.write(obuffer, 0, obuffer.length());
						m=j;
					}
				}
				
                //write version numbers
                if (!istss)//grid
                {
                    // The version line is unconditional here, unlike the XYZ writers.
                    oWriter.write(gridVersion + NEWLINE, 0, (gridVersion + NEWLINE).length());
                }
                else//tss
                {
                    oWriter.write(tssVersion + NEWLINE, 0, (tssVersion + NEWLINE).length());
                }
                
				//close the files
				ichannel.close();
				iraf.close();
				oWriter.flush();
				oWriter.close();
				
				System.out.println("Done!");
                ibuffer = null;
            } catch (FileNotFoundException e)
            {
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));            
            } catch (IOException e)
            {
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));
            }
		}

    }

    /**
     * Same output as FLOATGTX2XYZ but reads 8-byte nodes, so input row k starts at 40 + 8*cols*k.
     */
    class DOUBLEGTX2XYZ extends IX
    {

        private double lllat = 0;
        private double lllon = 0;
        private double dlat = 0;
        private double dlon = 0;
        private int rows = 0;
        private int cols = 0;
        private boolean withVersionNumber = false;

        public DOUBLEGTX2XYZ(boolean withVersionNumber)
        {
            super();
            this.withVersionNumber = withVersionNumber;
        }

        void convert(File i, File o)
        {
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            try (RandomAccessFile iraf = new RandomAccessFile(i, "r");
                 BufferedWriter oWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(o))))
            {
                FileChannel ichannel = iraf.getChannel();
                ByteBuffer ibuffer = fillBuffer(ichannel, 40, 0);
                lllat = ibuffer.getDouble();
                lllon = ibuffer.getDouble();
                dlat = ibuffer.getDouble();
                dlon = ibuffer.getDouble();
                rows = ibuffer.getInt();
                cols = ibuffer.getInt();
                //write to the output file
                String obuffer="";
                int size_read = ((Double.SIZE)/8)*cols;
                for(int k = 0; k < rows; k++)
				{
					// Each row is read in full before it is formatted, so memory per row is 8*cols
					// bytes plus the text of one chunk.
					ibuffer = fillBuffer(ichannel, size_read, 40+k*size_read);
					for(int m = 0; m < cols;)
					{
						// At most 25 lines are built per write. The longitude uses the absolute
						// column n.
						int j=(cols-m > 25)?(m+25):cols;
						obuffer = "";
						for(int n = m;n<j;n++)
						{
							double grid = ibuffer.getDouble();
							if(grid<=-87.8888)
								obuffer += Registry.angularFormat(lllat + k * dlat) + "\t" + 
										   Registry.angularFormat(lllon + n * dlon) + "\t" +
										   String.valueOf(-88.8888) + NEWLINE;
							else
								obuffer += Registry.angularFormat(lllat + k * dlat) + "\t" + 
										   Registry.angularFormat(lllon + n * dlon) + "\t" +
										   Registry.angularFormat(grid) + NEWLINE;
						}
						oWriter.write(obuffer, 0, obuffer.length());
						m=j;
					}
				}

                if (withVersionNumber)
                {
                    if (!istss)//grid
                    {
                        oWriter.write(gridVersion + NEWLINE, 0, (gridVersion + NEWLINE).length());
                    }
                    else//tss
                    {
                        oWriter.write(tssVersion + NEWLINE, 0, (tssVersion + NEWLINE).length());
                    }                
                }
                ichannel.close();
                iraf.close();
                oWriter.flush();
				oWriter.close();
				
				System.out.println("Done!");
                ibuffer = null;
            } catch (FileNotFoundException e)
            {
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));            
            } catch (IOException e)
            {
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE,
						e.getLocalizedMessage()};
				System.err.println(String.join("", message));
            }
        }
    }

    
    /**
     * Reads binary GTX with 8-byte nodes and writes the text GTX layout. The header line is
     * assembled in a StringBuilder and the nodes are written in chunks of 25 lines.
     */
    class DOUBLEGTX2ASCIIGTX extends IX
    {

        private double lllat = 0;
        private double lllon = 0;
        private double dlat = 0;
        private double dlon = 0;
        private int rows = 0;
        private int cols = 0;

        public DOUBLEGTX2ASCIIGTX()
        {
            super();
        }

        void convert(File i, File o)
        {
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            // The random-access file supplies every header and node read in this method.
            try (ProgressMonitorInputStream is = new ProgressMonitorInputStream(null, "Reading " + i.getAbsolutePath(), new FileInputStream(i));
                 RandomAccessFile iraf = new RandomAccessFile(i, "r");
                 BufferedWriter oWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(o))))
            {
                is.getProgressMonitor().setMaximum((int) i.length());
                FileChannel ichannel = iraf.getChannel();

                ByteBuffer ibuffer = fillBuffer(ichannel, 40, 0);
                lllat = ibuffer.getDouble();
                lllon = ibuffer.getDouble();
                dlat = ibuffer.getDouble();
                dlon = ibuffer.getDouble();
                rows = ibuffer.getInt();
                cols = ibuffer.getInt();
                if (rows * cols * ((Double.SIZE)/8) + 40 < iraf.length());
                //write the header
                StringBuilder obuffer = new StringBuilder();
                // The header values are written in their binary order, separated by tabs, as one
                // line.
                obuffer.append(Registry.angularFormat(lllat) + "\t").append(Registry.angularFormat(lllon) + "\t");
                obuffer.append(Registry.angularFormat(dlat) + "\t").append(Registry.angularFormat(dlon) + "\t");
                obuffer.append(String.valueOf(rows)+"\t").append(String.valueOf(cols));
                obuffer.append(NEWLINE);
                // The StringBuilder's length equals the length of its string, so the write covers
                // the whole header line.
                oWriter.write(obuffer.toString(), 0, obuffer.length());
                
                //write the grid nodes
                String outb="";
				int size_read = ((Double.SIZE)/8)*cols;
				for(int k = 0; k < rows; k++)
				{
					ibuffer = fillBuffer(ichannel, size_read, 40+k*size_read);
					for(int m = 0; m < cols;)
					{
						// Chunks of up to 25 nodes, each followed by a platform newline.
						int j=(cols-m > 25)?(m+25):cols;
						outb = "";
						for(int n = m;n<j;n++)
						{
							double grid = ibuffer.getDouble();
							// As in the other text writers, values at or below -87.8888 become
							// -88.8888.
							if(grid<=-87.8888)
								outb += String.valueOf(-88.8888);
							else
								outb += Registry.angularFormat(grid);
							outb += NEWLINE;
						}
						
						oWriter.write(outb, 0, outb.length());
						m=j;
					}
				}
				
                //write version numbers
                if (!istss)//grid
                {
                    // The version line is always written, choosing tssVersion or gridVersion by
                    // istss.
                    oWriter.write(gridVersion + NEWLINE, 0, (gridVersion + NEWLINE).length());
                }
                else//tss
                {
                    oWriter.write(tssVersion + NEWLINE, 0, (tssVersion + NEWLINE).length());
                }
                
				//close the files
				ichannel.close();
				iraf.close();
				oWriter.flush();
				oWriter.close();
				
				System.out.println("Done!");
                ibuffer = null;
            } catch (FileNotFoundException e)
            {
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));            
            } catch (IOException e)
            {
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));
            }
        }
    }

    
    /**
     * Reads the text GTX layout line by line and writes lat/lon/value lines. Each value line is
     * copied as text, without parsing or clamping. Exactly rows*cols value lines are consumed, and
     * anything after them is not read.
     */
    class ASCIIGTX2XYZ extends IX
    {

        private double lllat = 0;
        private double lllon = 0;
        private double dlat = 0;
        private double dlon = 0;
        private int rows = 0;
        private int cols = 0;
        private boolean withVersionNumber = false;

        public ASCIIGTX2XYZ(boolean withVersionNumber)
        {
            super();
            this.withVersionNumber = withVersionNumber;
        }

        public void convert(File i, File o)
        {
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            // The progress-monitor stream wraps the input file. Reading through it updates the
            // monitor by bytes read, and a progress dialog may appear when reading is slow.
            try (ProgressMonitorInputStream is = new ProgressMonitorInputStream(null, "Reading " + i.getAbsolutePath(), new FileInputStream(i));
                 BufferedWriter oWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(o))))
            {
                // The monitor range is the file size in bytes, so progress tracks the share of the
                // file read so far.
                is.getProgressMonitor().setMaximum((int) i.length());
                // Characters are decoded with the platform default charset.
                BufferedReader iBR = new BufferedReader(new InputStreamReader(is));


                String tti = iBR.readLine();
                // Spaces, tabs, commas, colons and semicolons all separate tokens, and runs of
                // them count as one separator. At least six tokens are required; any after the
                // sixth are ignored.
                StringTokenizer st = new StringTokenizer(tti, " \t,:;");
                if (st.countTokens() < 6)
                {
                    throw new IOException("Invalid header line [" + tti + "]");
                }
                // A token that is not a number throws NumberFormatException, which the catch below
                // reports like an I/O error.
                lllat = Double.parseDouble(st.nextToken());
                lllon = Double.parseDouble(st.nextToken());
                dlat = Double.parseDouble(st.nextToken());
                dlon = Double.parseDouble(st.nextToken());
                rows = Integer.parseInt(st.nextToken());
                cols = Integer.parseInt(st.nextToken());

                // A negative origin longitude is moved into 0 to 360, so -75.5 becomes 284.5. Only
                // the origin changes; dlon is used as given.
                if (lllon < 0)
                {
                    lllon = 360 + lllon;
                }

                int index = 0;
                for (int m = 0; m < rows; m++)
                {
                    // j is the absolute column and k counts the columns left in the row. cols=60
                    // gives chunks of 25, 25 and 10 lines.
                    for (int j = 0, k = cols; j < cols && k > 0;)
                    {
                        int ns = (k > 25) ? 25 : k;
                        String obuffer = "";
                        int sla = 0;
                        for (int n = 0; n < ns; n++)
                        {
                            tti = iBR.readLine();
                            // A missing line or a blank line before rows*cols values have been
                            // read ends this file with an error, so a blank line in the middle of
                            // the node list is not allowed.
                            if (tti == null || tti.trim().length() <= 0)
                            {
                                throw new IOException("Unexpected EOF: number of grid elements != rows*cols");
                            }

                            sla += tti.length();
                            // The row index m gives the latitude and j the longitude; the node
                            // text follows as read.
                            obuffer += Registry.angularFormat(lllat + m * dlat) + "\t" + Registry.angularFormat(lllon + j * dlon) + "\t" + tti + NEWLINE;
                            j++;
                        }
                        oWriter.write(obuffer, 0, obuffer.length());
                        // Each chunk is flushed right away, so a file that later fails still keeps
                        // the lines already written.
                        oWriter.flush();
                        tti = null;
                        k -= ns;
                    }
                }

                // With withVersionNumber the last line is the version digit from the folder name,
                // not a value from the input text.
                if (withVersionNumber)
                {
                    if (!istss)//grid
                    {
                        oWriter.write(gridVersion + NEWLINE, 0, (gridVersion + NEWLINE).length());
                    }
                    else//tss
                    {
                        oWriter.write(tssVersion + NEWLINE, 0, (tssVersion + NEWLINE).length());
                    }
                }
                iBR.close();
                oWriter.close();
                System.out.println("Done!");
            } catch (FileNotFoundException e)
            {
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));
            } catch (IOException | NumberFormatException e)
            {
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));
            }
        }
    }

    /**
     * Parses the text GTX layout and writes binary float GTX: a 40-byte big-endian header,
     * rows*cols floats in file order, and one version int.
     */
    class ASCIIGTX2FLOATGTX extends IX
    {

        private double lllat = 0;
        
        private double lllon = 0;
        
        private double dlat = 0;
        
        private double dlon = 0;
        
        private int rows = 0;
        
        private int cols  = 0;

        public ASCIIGTX2FLOATGTX()
        {
            super();
        }

        public void convert(File i, File o)
        {
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            // Mode "rw" creates the output file when needed. Both the monitor stream and the
            // output file are closed by the try statement on every path.
            try (ProgressMonitorInputStream is = new ProgressMonitorInputStream(null, "Reading " + i.getAbsolutePath(), new FileInputStream(i));
                 RandomAccessFile oraf = new RandomAccessFile(o, "rw"))
            {
                is.getProgressMonitor().setMaximum((int) i.length());
                BufferedReader iBR = new BufferedReader(new InputStreamReader(is));
				FileChannel ochannel = oraf.getChannel();

				//Read the first header line
                String tti = iBR.readLine();
                StringTokenizer st = new StringTokenizer(tti, " \t,:;");
                if (st.countTokens() < 6)
                {
                    throw new IOException("Invalid header line [" + tti + "]");
                }
                lllat = Double.parseDouble(st.nextToken());
                lllon = Double.parseDouble(st.nextToken());
                dlat = Double.parseDouble(st.nextToken());
                dlon = Double.parseDouble(st.nextToken());
                rows = Integer.parseInt(st.nextToken());
                cols = Integer.parseInt(st.nextToken());

                // The longitude shift happens before the header is written, so the binary header
                // holds an origin between 0 and 360 whenever the text held a negative one.
                if (lllon < 0)
                {
                    lllon = 360 + lllon;
                }
                
                //write the header
				ByteBuffer obuffer = ByteBuffer.allocate(40);
				// The header is written in the order the binary readers expect: four doubles, then
				// rows and cols.
				obuffer.putDouble(lllat);
				obuffer.putDouble(lllon);
				obuffer.putDouble(dlat);
				obuffer.putDouble(dlon);
				obuffer.putInt(rows);
				obuffer.putInt(cols);
				obuffer.flip();
				ochannel.write(obuffer);
				
				//write the grids
                for (int m = 0; m < rows; m++)
                {
                	// A fresh buffer for each row holds exactly cols floats. A row is written only
                	// after all of its lines have parsed.
                	obuffer = ByteBuffer.allocate(((Float.SIZE)/8)*cols);
                    for (int j = 0; j < cols;)
                    {
                        tti = iBR.readLine();
                        if (tti == null || tti.trim().length() <= 0)
                        {
                            throw new IOException("Unexpected EOF: number of grid elements != rows*cols");
                        }

                        // Each line must hold one float after trimming. A line that does not parse
                        // ends this file as an I/O error; the files are closed and the batch goes on.
                        float grid = Float.parseFloat(tti.trim());
                        // The threshold comparison uses the float value, and the replacement is
                        // the float literal -88.8888f.
                        if(grid<=-87.8888)
                        	obuffer.putFloat(-88.8888f);
                        else
                        	obuffer.putFloat(grid);
                        j++;
                    }
                    // The flip limits the write to the cols*4 bytes just filled.
                    obuffer.flip();
					ochannel.write(obuffer);
                }
                
                //write version numbers
				ByteBuffer versionBuffer = ByteBuffer.allocate(4);
				// The trailing int follows the same tss or grid choice as the other binary
				// writers.
				if(!istss)
					versionBuffer.putInt(gridVersion);
				else
					versionBuffer.putInt(tssVersion);
				versionBuffer.flip();
				ochannel.write(versionBuffer);
				
				//close the files
                iBR.close();
				// Output content is forced to storage before the channel and file are closed.
				ochannel.force(true);
				ochannel.close();
				oraf.close();
				
				System.out.println("Done!");
            } catch (FileNotFoundException e)
            {
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));            
            } catch (IOException | NumberFormatException e)
            {
            	// A failure leaves the partly written output file in place, holding the header and
            	// any complete rows.
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));
            }
        }
    }

    /**
     * Same as ASCIIGTX2FLOATGTX but writes 8-byte doubles, so each output row is 8*cols bytes.
     */
    class ASCIIGTX2DOUBLEGTX extends IX
    {

        private double lllat = 0;
        
        private double lllon = 0;
        
        private double dlat = 0;
        
        private double dlon = 0;
        
        private int rows = 0;
        
        private int cols = 0;

        public ASCIIGTX2DOUBLEGTX()
        {
            super();
        }

        public void convert(File i, File o)
        {
            if (!i.exists() || !i.canRead())
            {
            	JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (i.length() <= 40)
            {
            	JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
                return;
            }

            this.getVersionNumbers(i);
            String ipath = i.getAbsolutePath();
            if (!ipath.toLowerCase().endsWith(".gtx"))
            {
                System.out.println("Unsupported source file [" + ipath + "]");
                return;
            }

            System.out.println("Input: " + i.getAbsolutePath());
            System.out.println("Output: " + o.getAbsolutePath());

            try (ProgressMonitorInputStream is = new ProgressMonitorInputStream(null, "Reading " + i.getAbsolutePath(), new FileInputStream(i));
                 RandomAccessFile oraf = new RandomAccessFile(o, "rw"))
            {
                is.getProgressMonitor().setMaximum((int) i.length());
                BufferedReader iBR = new BufferedReader(new InputStreamReader(is));
				FileChannel ochannel = oraf.getChannel();

				//Read the first header line
                String tti = iBR.readLine();
                // Same header tokenizing as the other text readers, with at least six tokens
                // required.
                StringTokenizer st = new StringTokenizer(tti, " \t,:;");
                if (st.countTokens() < 6)
                {
                    throw new IOException("Invalid header line [" + tti + "]");
                }
                lllat = Double.parseDouble(st.nextToken());
                lllon = Double.parseDouble(st.nextToken());
                dlat = Double.parseDouble(st.nextToken());
                dlon = Double.parseDouble(st.nextToken());
                rows = Integer.parseInt(st.nextToken());
                cols = Integer.parseInt(st.nextToken());

                // A negative origin longitude is shifted by 360 before it goes into the binary
                // header.
                if (lllon < 0)
                {
                    lllon = 360 + lllon;
                }

                if (st.hasMoreTokens())
                {
                }
                //write the header
				ByteBuffer obuffer = ByteBuffer.allocate(40);
				// The 40-byte header is built in big-endian order and flipped before writing.
				obuffer.putDouble(lllat);
				obuffer.putDouble(lllon);
				obuffer.putDouble(dlat);
				obuffer.putDouble(dlon);
				obuffer.putInt(rows);
				obuffer.putInt(cols);
				obuffer.flip();
				ochannel.write(obuffer);
				
				//write the grids
                for (int m = 0; m < rows; m++)
                {
                	// Each output row holds cols doubles and is written once the row is complete.
                	obuffer = ByteBuffer.allocate(((Double.SIZE)/8)*cols);
                    for (int j = 0; j < cols;)
                    {
                        tti = iBR.readLine();
                        if (tti == null || tti.trim().length() <= 0)
                        {
                            throw new IOException("Unexpected EOF: number of grid elements != rows*cols");
                        }

                        // Each line must hold one double after trimming (a line that does not parse
                        // ends this file as an I/O error); values at or below -87.8888 are stored
                        // as -88.8888.
                        double grid = Double.parseDouble(tti.trim());
                        if(grid<=-87.8888)
                        	obuffer.putDouble(-88.8888);
                        else
                        	obuffer.putDouble(grid);
                        j++;
                    }
                    obuffer.flip();
					ochannel.write(obuffer);
                }
                
                //write version numbers
				ByteBuffer versionBuffer = ByteBuffer.allocate(4);
				// The version int follows the last row.
				if(!istss)
					versionBuffer.putInt(gridVersion);
				else
					versionBuffer.putInt(tssVersion);
				versionBuffer.flip();
				ochannel.write(versionBuffer);
				
				//close the files
                iBR.close();
				// force(true) makes sure the data reach storage before the close.
				ochannel.force(true);
				ochannel.close();
				oraf.close();
				
				System.out.println("Done!");
            } catch (FileNotFoundException e)
            {
            	String[] message = {"File not found or unable to access: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));            
            } catch (IOException | NumberFormatException e)
            {
            	// Parse and I/O errors share this message, and the next file in a batch is still
            	// converted.
            	String[] message = {"I/O errors found: ",
						NEWLINE,
						"from: ", i.getAbsolutePath(),
						NEWLINE,
						"to: ", o.getAbsolutePath(),
						NEWLINE};
				System.err.println(String.join("", message));
            }
        }
    }
    
	/**
	 * Reads the text GTX layout (not binary) fully into memory, then passes the nodes to the
	 * DataWriter from DataFactory's gtx2img:gtx2img format to produce the .img file. The nodes are
	 * held in two arrays of rows*cols*3 doubles, so memory grows with grid size: 1000 by 1000
	 * nodes take about 24 MB per array.
	 */
	class GTX2IMG extends IX
	{
		/**
		 * Origin coordinates taken from the header.
		 */
		public double lllat = 0;
		public double lllon = 0;
		public double dlat = 0;
		public double dlon = 0;
		public int rows = 0;
		public int cols = 0;
		public DataFormat dataFormat;
		public boolean withVersionNumber = false;

		public GTX2IMG(boolean withVersionNumber)
		{
			
			super();
			this.withVersionNumber = withVersionNumber;
		}

		public void convert(File i, File o)
		{
			// The arrays start empty, so they are defined even if reading stops early; every error
			// path returns before the writer stage.
			double[] colMajorVector;
			double[] rowMajorVector;
			colMajorVector = new double[0];
			rowMajorVector = new double[0];
			if (!i.exists() || !i.canRead())
			{
				JOptionPane.showMessageDialog(null, "File not found or unable to read [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (i.length() <= 40)
			{
				JOptionPane.showMessageDialog(null, "Invalid file size, must be >40b [" + i.getAbsolutePath() + "]", "I/O Exception", JOptionPane.ERROR_MESSAGE);
				return;
			}
			this.getVersionNumbers(i);
			String ipath = i.getAbsolutePath();
			if (!ipath.toLowerCase().endsWith(".gtx"))
			{
				System.out.println("Unsupported source file [" + ipath + "]");
				return;
			}
			
			System.out.println("Input: " + i.getAbsolutePath());
			// The output name replaces the last three characters with img, the same substitution
			// used for the writer. /out/result/b.gtx becomes /out/result/b.img, and a name already
			// ending in .img stays the same.
			System.out.println("Output: " + o.getAbsolutePath().substring(0, o.getAbsolutePath().length()-3) + "img");
			
			try
			{				
				// The inner try closes the input stream before the image is written. The outer
				// catches turn read failures into a printed stack trace and a return.
				try (ProgressMonitorInputStream is = new ProgressMonitorInputStream(null, "Reading " + i.getAbsolutePath(), new FileInputStream(i)))
				{
				is.getProgressMonitor().setMaximum((int) i.length());

				BufferedReader iBR = new BufferedReader(new InputStreamReader(is));
				String tti = iBR.readLine();/* first header line */
				StringTokenizer st = new StringTokenizer(tti, " \t,:;");
				if (st.countTokens() < 6)
				{
					throw new IOException("Invalid header line [" + tti + "]");
				}
				lllat = Double.parseDouble(st.nextToken());
				lllon = Double.parseDouble(st.nextToken());
				dlat = Double.parseDouble(st.nextToken());
				dlon = Double.parseDouble(st.nextToken());
				rows = Integer.parseInt(st.nextToken());
				cols = Integer.parseInt(st.nextToken());

				System.out.println("In GTX file:");
				System.out.println("  ** Lat = " + lllat);
				System.out.println("  ** Lon = " + lllon);
				System.out.printf("  ** Size of Lat = ");
				System.out.printf("%.6f", dlat);
				System.out.println("");
				System.out.printf("  ** Size of Lon = ");
				System.out.printf("%.6f", dlon);
				System.out.println("");
				System.out.println("  ** Rows = " + rows);
				System.out.println("  ** Cols = " + cols);

				rowMajorVector = new double[rows * cols * 3];/* row major array */
				colMajorVector = new double[rows * cols * 3];/* col major array */

				int s = 0;
				int oindex = 0;
				// Any positive origin longitude is moved down by 360, so 284.5 becomes -75.5 and
				// 10 becomes -350. Zero and negative values stay as they are.
				if (lllon > 0) 
					lllon = lllon - 360;
				for (int m = 0; m < rows; m++)
				{
					// j is the absolute column and k counts the remaining columns. Lines are read
					// in chunks of at most 25, as in the XYZ converter.
					for (int j = 0, k = cols; j < cols && k > 0;)
					{
						int ns = (k > 25) ? 25 : k;
						tti = "";
						int sla = 0;
						for (int n = 0; n < ns; n++, j++)
						{
							String line = iBR.readLine();
							if (line == null || line.trim().length() <= 0)
							{
								throw new IOException("Unexpected EOF: number of grid elements != rows*cols");
							}

							sla += line.length();
							tti = tti + Registry.angularFormat(lllat + m * dlat) + "\t" + Registry.angularFormat(lllon + j * dlon) + "\t" + line + NEWLINE;
							// The coordinates are stored by parsing back the text from
							// Registry.angularFormat, so they carry that format's rounding rather
							// than the exact sum.
							rowMajorVector[s * 3] = Double.parseDouble(Registry.angularFormat(lllat + m * dlat));
							rowMajorVector[s * 3 + 1] = Double.parseDouble(Registry.angularFormat(lllon + j * dlon));
							rowMajorVector[s * 3 + 2] = Double.parseDouble(line);

							// This places input row m at output row rows-1-m, keeping the column
							// order. With rows=3 and cols=4, m=0, j=2 gives 12-4+2=10, and m=2,
							// j=0 gives 0. The last input row therefore comes first.
							oindex = (rows * cols) - (cols * (1 + m)) + j;

							colMajorVector[oindex * 3] = Double.parseDouble(Registry.angularFormat(lllat + m * dlat));
							colMajorVector[oindex * 3 + 1] = Double.parseDouble(Registry.angularFormat(lllon + j * dlon));
							colMajorVector[oindex * 3 + 2] = Double.parseDouble(line);

							s++;
						}
						tti = null;
						k -= ns;
					}
				}
				iBR.close();
				}
			} catch (FileNotFoundException ex)
			{
				// Read errors only print a stack trace and skip the image. No dialog is shown.
				ex.printStackTrace();
				return;
			} catch (IOException | NumberFormatException ex)
			{
				ex.printStackTrace();
				return;
			}

			try
			{
				// The writer comes from the format registered under gtx2img:gtx2img; a failed
				// lookup or write lands in the catch below.
				DataFormat df = DataFactory.getInstance().getDataFormatOf("gtx2img:gtx2img");
				DataWriter	 dw = null;

				/* Shift the node registration to pixel registration */
				lllat = lllat + rows * dlat - dlat / 2;
				lllon = lllon - dlon / 2;

				// -dlat is passed because rows run from the top edge downward, matching the
				// reversed row order in colMajorVector.
				dw= df.getWriterGTX2IMG(rows, cols, lllat, lllon, -dlat, dlon, o.getAbsolutePath().substring(0, o.getAbsolutePath().length()-3) + "img");
				dw.excludeNODATA(true);
				// Three values per node match the lat, lon and value triples stored in the arrays.
				dw.setCoorDimension(3);
				dw.setGeoreferencingInfo("");
				// The node count rows*cols tells the writer how many triples to read from
				// colMajorVector.
				dw.writeGTX2IMG(colMajorVector, rows * cols, rows, cols, lllat, lllon, -dlat, dlon);

				if (dw != null)
				{
					try
					{
						// dispose(false) runs even when the write call succeeded. Its own
						// IOException is printed and does not stop the Done message.
						dw.dispose(false);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}

				System.out.println("Done!");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
    
    /**
     * intype and outtype are indexes into IX_LIST; the constructor resets both to -1.
     */
    private int intype = 0;
    private int outtype = 1;
    /**
     * The name of the folder created next to the input when no output was chosen. It is set only
     * by the To Type handler.
     */
    private String mode;
    /**
     * null makes JFileChooser open in the user's default directory.
     */
    private File curDir = null;
    /**
     * Starting with an empty array, rather than null, lets the length checks run before any input
     * is picked.
     */
    private File[] infiles = new File[0];
    /**
     * null means Convert generates an output path from the input location and mode.
     */
    private File outfile = null;
    /**
     * Chosen by the input chooser. It decides whether the output chooser asks for a file or for a
     * folder.
     */
    private boolean isSingleFile = true;
    /**
     * The order of entries is the format code used in dispatch and in mode, so reordering them
     * changes which converter runs.
     */
    private static final String[] IX_LIST = {"ASCII GTX(*.gtx)", "Binary (float) GTX (*.gtx)", 
        "Binary (double) GTX (*.gtx)", "XYZ (.txt,.dat)", "XYZ (.txt,.dat) w/o version #",
        "NGS FORTRAN data format (binary)", "ERDAS_IMG format (*.img)"}; 
    
	/**
	 * A placeholder that Convert replaces with the field text, or with today's date when the field
	 * is blank.
	 */
	private String releasedDate = "yyyyMMdd";
	/**
	 * SimpleDateFormat instances are not synchronized. Here the format is used only from the
	 * constructor and the Convert handler, both on the Swing thread.
	 */
	private final DateFormat releasedDateFormat = new SimpleDateFormat("yyyyMMdd");//For initializing the released date text field.
    
    
    // Variables declaration - do not modify
    private javax.swing.JButton jbttConvert;
    private javax.swing.JButton jbttIn;
    private javax.swing.JButton jbttOut;
    private javax.swing.JComboBox jcbxFromType;
    private javax.swing.JComboBox jcbxToType;
    private javax.swing.JLabel jlblFromType;
    private javax.swing.JLabel jlblIn;
    private javax.swing.JLabel jlblOut;
    private javax.swing.JLabel jlblToType;
	private JLabel jlblReleasedDate;
    private javax.swing.JPanel jpanMain;
    private javax.swing.JTextField jtxtIn;
    private javax.swing.JTextField jtxtOut;
	private JTextField jtxtReleasedDate;
    // End of variables declaration
    
	private static final String NEWLINE = System.getProperty("line.separator");
}
