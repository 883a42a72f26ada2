/*
 * Builds a Swing window with three tabs. The first reports on one LAS file: its header, its
 * variable length records, any WKT georeferencing and its first points. The second samples LAS
 * files into new LAS files, and the third extracts their coordinates to text files. The controls
 * in the horizontal and vertical panels feed the shared georeferencing fields (horzDatum,
 * vertDatum, coorSys, horzUnit, vertUnit, zone, isSounding, geoidModel, dimension) through paired
 * item and action listeners. Many of those listeners select entries in other controls, so one
 * choice can cascade through several handlers. genLASINF pushes a file's own WKT back into the
 * same controls, while the sample and extract buttons hand file lists, a target folder and, for
 * sampling, a georeferencing string built from the shared fields to LASSampler or LAS2XYZ runs on
 * separate threads.
 */
package gov.priretec.vdatum.filetransform.lidar.utils;

import gov.priretec.vdatum.DatumIdentifier;
import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumMessage;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.filetransform.lidar.LASHeader;
import gov.priretec.vdatum.filetransform.lidar.LASVLR;
import gov.priretec.vdatum.filetransform.lidar.LiDAR;
import gov.priretec.vdatum.filetransform.lidar.LiDARFileFilter;
import gov.priretec.vdatum.filetransform.lidar.LiDARReader;
import gov.priretec.vdatum.filetransform.lidar.PointRecord_LAS;
import gov.priretec.vdatum.geometry.SimpleGeoString;
import gov.priretec.vdatum.geometry.Unit;
import gov.priretec.vdatum.referencing.Datum;
import gov.priretec.vdatum.referencing.SupportedGeodeticDatum;
import gov.priretec.vdatum.referencing.SupportedVerticalDatum;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Window that shows the public header block, variable length records and sample points of a
 * LAS file, samples LAS files into new LAS files and extracts coordinates to text files.
 */
public class LASinfo extends JFrame {

    private static final long serialVersionUID = 1292951865202055411L;
    /**
     * Folder the file choosers open in. It starts at the VDatum grid path and is replaced after
     * each approved selection.
     */
    private File curDir;
    /**
     * Platform line ending used for every line of the report, both in the text area and in the
     * .inf file.
     */
    private static final String newLine = System.getProperty("line.separator");
    
    // geo reference info
    private String coorSys;
    /**
     * Holds 2 or 3 once the vertical checkbox or a file's WKT has set it. genLASINF, the
     * coordinate system handler and Get Sample all branch on it.
     */
    private int dimension;
    private Datum horzDatum;
    private Datum vertDatum;
    private String zone;
    private Unit horzUnit;
    private Unit vertUnit;
    /**
     * True while the Sounding radio button is selected; both radio handlers write it.
     */
    private boolean isSounding;
    private boolean las2xyzAddGeoInfo;
    private boolean lasinfoValidate;
    /**
     * Empty when no geoid is chosen; otherwise a name taken from Registry.getGEOIDList() at the
     * selected position.
     */
    private String geoidModel;
    /**
     * Mirrors the "Sample with new georeferencing info" checkbox and stays false until that box is
     * ticked.
     */
    private boolean newGeoInfo;

    // coordinate system choices
    private static final String[] COORSYSTEM = {"Geographic (latitude, longitude)", "UTM (northing, easting)", "State Plane Coordinate System", "Geocentric XYZ"};
    private static final String[] COORSYSID = {Key.GEO.toString(), Key.UTM.toString(), Key.SPC.toString(), Key.XYZ.toString()}; // these correspond to item index of jcbxSHCoorSys
    
    private String srclas2xyzFolder;    // source folder containing the files for las2xyz extraction
    private String srclas2lasFolder;   // source folder containing the files to sample
    /**
     * Every path is followed by the separator, the last one included, as built by the input
     * chooser.
     */
    private String srclas2xyzFiles;     // source file name(s) with full path, separated by system path separator
    private String srclas2lasFiles;    // source file(s) names with  full path, separated by system path separator
    private String dstlas2lasFiles;    // target sampling file(s) name with full path
    private String dstlas2xyzFiles;      // target XYZ file(s) name with full path
    // Variables declaration - do not modify
    private javax.swing.JButton bttSource;
    private javax.swing.JPanel jPanSourceVertical;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JButton jbttClearTextArea;
    private javax.swing.JButton jbttGetSample;
    private javax.swing.JButton jbttLas2Xyz;
    private javax.swing.JButton jbttlas2lasFileIn;
    private javax.swing.JButton jbttlas2lasFileOut;
    private javax.swing.JButton jbttlas2xyzFileIn;
    private javax.swing.JButton jbttlas2xyzFileOut;
    private javax.swing.JCheckBox jcbSampleWithNewGeo;
    private javax.swing.JCheckBox jcbSrcGeoid;
    private javax.swing.JCheckBox jcbVerticalEnable;
    private javax.swing.JCheckBox jcblas2xyzAddGeoInfo;
    private javax.swing.JCheckBox jcblasinfoValidateLAS;
    private javax.swing.JComboBox jcbxSHCoorSys;
    private javax.swing.JComboBox jcbxSHDatum;
    private javax.swing.JComboBox jcbxSHUnit;
    private javax.swing.JComboBox jcbxSHZone;
    private javax.swing.JComboBox jcbxSVDatum;
    private javax.swing.JComboBox jcbxSVUnit;
    private javax.swing.JComboBox jcbxSrcGeoid;
    private javax.swing.JComboBox jcbxlas2lasReturnNumber;
    private javax.swing.JLabel jlblSHCoorSys;
    private javax.swing.JLabel jlblSHDatum;
    private javax.swing.JLabel jlblSHUnit;
    private javax.swing.JLabel jlblSHZone;
    private javax.swing.JLabel jlblSVDatum;
    private javax.swing.JLabel jlblSVUnit;
    private javax.swing.JLabel jlbllas2lasFileIn;
    private javax.swing.JLabel jlbllas2lasFileOut;
    private javax.swing.JLabel jlbllas2lasNumSamplePoint;
    private javax.swing.JLabel jlbllas2lasReturnNumber;
    private javax.swing.JLabel jlbllas2xyzFileIn;
    private javax.swing.JLabel jlbllas2xyzFileOut;
    private javax.swing.JPanel jpanSourceHorizontal;
    
    // groups the height/sounding radio buttons of the vertical panel
    private ButtonGroup jrbgSrcHeightSounding;
    private javax.swing.JRadioButton jrdSVHeight;
    private javax.swing.JRadioButton jrdSVSounding;
    private javax.swing.JTextField jtxtSHZone;
    private javax.swing.JTextField jtxtlas2lasFileIn;
    private javax.swing.JTextField jtxtlas2lasFileOut;
    private javax.swing.JTextField jtxtlas2lasNumSample;
    private javax.swing.JTextField jtxtlas2xyzFileIn;
    private javax.swing.JTextField jtxtlas2xyzFileOut;
    private javax.swing.JLabel lblSource;
    private javax.swing.JPanel panInfo;
    private javax.swing.JScrollPane scrollPan;
    private javax.swing.JTabbedPane tabpanLASUtil;
    private javax.swing.JTextArea txaInfo;
    private javax.swing.JTextField txtSource;

    /**
     * Builds the controls, then selects the starting georeferencing choices. Each setSelected or
     * setSelectedIndex call below can fire listeners that write the shared fields and select
     * entries in other controls. The direct assignments at the end therefore run last, so the
     * fields start at known values whatever those listeners wrote.
     */
    public LASinfo() {
        try {
            // Any look-and-feel set in main is replaced here by the cross-platform one. If that
            // fails, the process exits with status 0 before any window exists.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
            System.err.println("[LookAndFeelException] Unable to initiate GUI");
            System.exit(0);
        }

        // Must run before the selections below, because each of them uses a control that
        // initComponents creates.
        initComponents();
        // File choosers open in the grid folder until the user approves a selection, after which
        // each chooser updates curDir.
        curDir = new File(Registry.VDATUM_GRIDPATH);
        
        // The checkbox is created unchecked, so checking it raises a SELECTED item event. Its
        // handler sets dimension to 3, enables the vertical panel and resets the vertical datum,
        // unit and sounding choices.
        jcbVerticalEnable.setSelected(true);
        // Index 2 is also the entry the geocentric datum check falls back to, and the assignment
        // below pairs it with NAD83.
        jcbxSHDatum.setSelectedIndex(2);
        jcbxSHCoorSys.setSelectedIndex(0);
        // Geographic coordinates carry no linear unit, so the unit box is cleared and disabled to
        // match coordinate system index 0.
        jcbxSHUnit.setSelectedIndex(-1);
        jcbxSHUnit.setEnabled(false);
        
        jcbxSVDatum.setSelectedIndex(0);
        jcbxSVUnit.setSelectedIndex(0);
        jrdSVSounding.setSelected(true);
        
        // Assigned after all the selections so that values written by the cascading listeners
        // above give way to these defaults.
        horzDatum = SupportedGeodeticDatum.NAD83;
        vertDatum = SupportedVerticalDatum.NAVD88;
        coorSys = Key.GEO.toString();
        horzUnit = Unit.DEGREE;
        vertUnit = Unit.METER;
        zone = "";
        isSounding = true;
        geoidModel = "";
        // Both flags match their checkboxes, which initComponents leaves unchecked.
        las2xyzAddGeoInfo = false;
        lasinfoValidate = false;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

jrbgSrcHeightSounding = new javax.swing.ButtonGroup();
panInfo = new javax.swing.JPanel();
jpanSourceHorizontal = new javax.swing.JPanel();
jlblSHCoorSys = new javax.swing.JLabel();
jlblSHDatum = new javax.swing.JLabel();
jlblSHZone = new javax.swing.JLabel();
jlblSHUnit = new javax.swing.JLabel();
jcbxSHCoorSys = new javax.swing.JComboBox();
jcbxSHDatum = new javax.swing.JComboBox();
jcbxSHZone = new javax.swing.JComboBox();
jtxtSHZone = new javax.swing.JTextField();
jcbxSHUnit = new javax.swing.JComboBox();
jPanSourceVertical = new javax.swing.JPanel();
jlblSVDatum = new javax.swing.JLabel();
jcbxSVDatum = new javax.swing.JComboBox();
jlblSVUnit = new javax.swing.JLabel();
jcbxSVUnit = new javax.swing.JComboBox();
jcbVerticalEnable = new javax.swing.JCheckBox();
jrdSVSounding = new javax.swing.JRadioButton();
jrdSVHeight = new javax.swing.JRadioButton();
jcbxSrcGeoid = new javax.swing.JComboBox();
jcbSrcGeoid = new javax.swing.JCheckBox();
tabpanLASUtil = new javax.swing.JTabbedPane();
jPanel3 = new javax.swing.JPanel();
scrollPan = new javax.swing.JScrollPane();
txaInfo = new javax.swing.JTextArea();
jbttClearTextArea = new javax.swing.JButton();
lblSource = new javax.swing.JLabel();
txtSource = new javax.swing.JTextField();
bttSource = new javax.swing.JButton();
jcblasinfoValidateLAS = new javax.swing.JCheckBox();
jPanel1 = new javax.swing.JPanel();
jlbllas2lasNumSamplePoint = new javax.swing.JLabel();
jtxtlas2lasNumSample = new javax.swing.JTextField();
jcbSampleWithNewGeo = new javax.swing.JCheckBox();
jbttGetSample = new javax.swing.JButton();
jlbllas2lasFileIn = new javax.swing.JLabel();
jtxtlas2lasFileIn = new javax.swing.JTextField();
jbttlas2lasFileIn = new javax.swing.JButton();
jbttlas2lasFileOut = new javax.swing.JButton();
jtxtlas2lasFileOut = new javax.swing.JTextField();
jlbllas2lasFileOut = new javax.swing.JLabel();
jcbxlas2lasReturnNumber = new javax.swing.JComboBox();
jlbllas2lasReturnNumber = new javax.swing.JLabel();
jPanel2 = new javax.swing.JPanel();
jbttLas2Xyz = new javax.swing.JButton();
jlbllas2xyzFileIn = new javax.swing.JLabel();
jtxtlas2xyzFileIn = new javax.swing.JTextField();
jbttlas2xyzFileIn = new javax.swing.JButton();
jbttlas2xyzFileOut = new javax.swing.JButton();
jtxtlas2xyzFileOut = new javax.swing.JTextField();
jlbllas2xyzFileOut = new javax.swing.JLabel();
jcblas2xyzAddGeoInfo = new javax.swing.JCheckBox();

// Closing this window ends the whole process.
setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
setTitle("LiDAR's Public Header Block and Variable Length Records");
setResizable(false);
// With null layouts here and on every panel, each control is placed only by its setBounds call, so
// moving or resizing one needs new coordinates.
getContentPane().setLayout(null);

panInfo.setLayout(null);

jpanSourceHorizontal.setBorder(javax.swing.BorderFactory.createTitledBorder(" Horizontal Information "));
jpanSourceHorizontal.setLayout(null);

jlblSHCoorSys.setText("Coor. System: ");
jpanSourceHorizontal.add(jlblSHCoorSys);
jlblSHCoorSys.setBounds(10, 50, 100, 20);

jlblSHDatum.setText("Datum:");
jpanSourceHorizontal.add(jlblSHDatum);
jlblSHDatum.setBounds(10, 20, 60, 20);

jlblSHZone.setText("Zone: ");
jpanSourceHorizontal.add(jlblSHZone);
jlblSHZone.setBounds(10, 110, 60, 20);

jlblSHUnit.setText("Unit: ");
jpanSourceHorizontal.add(jlblSHUnit);
jlblSHUnit.setBounds(10, 80, 60, 20);

// Item order matches COORSYSID, which the coordinate system handlers index with the selected
// position.
jcbxSHCoorSys.setModel(new javax.swing.DefaultComboBoxModel(COORSYSTEM));
// Each combo box gets both an item listener and an action listener that update the same field. A
// programmatic setSelectedIndex raises both kinds of event, so the fields follow code-driven
// changes as well as clicks.
jcbxSHCoorSys.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbxSHCoorSysItemStateChanged(evt);
}
});
jcbxSHCoorSys.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbxSHCoorSysActionPerformed(evt);
}
});
jpanSourceHorizontal.add(jcbxSHCoorSys);
jcbxSHCoorSys.setBounds(110, 50, 260, 20);

// Positions in this list line up with DatumIdentifier.EXTENDED_HORIZONTAL_DATUMS, which the datum
// handlers read with the selected index.
jcbxSHDatum.setModel(new javax.swing.DefaultComboBoxModel(DatumIdentifier.EXTEND_HORIZONTAL_DATUM_NAME));
jcbxSHDatum.setAutoscrolls(true);
jcbxSHDatum.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbxSHDatumItemStateChanged(evt);
}
});
jcbxSHDatum.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbxSHDatumActionPerformed(evt);
}
});
jpanSourceHorizontal.add(jcbxSHDatum);
jcbxSHDatum.setBounds(110, 20, 260, 20);

jcbxSHZone.setModel(new javax.swing.DefaultComboBoxModel(DatumIdentifier.SPCNAD83_LABEL));
// Starts disabled. The coordinate system handler enables it only for the State Plane choice.
jcbxSHZone.setEnabled(false);
jcbxSHZone.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbxSHZoneItemStateChanged(evt);
}
});
jcbxSHZone.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbxSHZoneActionPerformed(evt);
}
});
jpanSourceHorizontal.add(jcbxSHZone);
jcbxSHZone.setBounds(220, 110, 150, 20);
// The text field takes a UTM zone and the combo box beside it a State Plane zone. The handlers and
// genLASINF enable at most one of them at a time.
jpanSourceHorizontal.add(jtxtSHZone);
jtxtSHZone.setBounds(110, 110, 90, 20);

// The horizontal and vertical unit boxes share Unit.LINEAR_UNIT_NAME. In geocentric mode an index
// chosen in one box can therefore be copied to the other, and both map to the same entry of
// Unit.LINEAR_UNIT.
jcbxSHUnit.setModel(new javax.swing.DefaultComboBoxModel(Unit.LINEAR_UNIT_NAME));
jcbxSHUnit.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbxSHUnitItemStateChanged(evt);
}
});
jcbxSHUnit.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbxSHUnitActionPerformed(evt);
}
});
jpanSourceHorizontal.add(jcbxSHUnit);
jcbxSHUnit.setBounds(110, 80, 260, 20);

panInfo.add(jpanSourceHorizontal);
jpanSourceHorizontal.setBounds(10, 10, 380, 140);

jPanSourceVertical.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
jPanSourceVertical.setLayout(null);

jlblSVDatum.setText("Datum:");
jPanSourceVertical.add(jlblSVDatum);
jlblSVDatum.setBounds(10, 40, 60, 20);

// Positions follow DatumIdentifier.VERTICAL_DATUMS. Entries from DatumIdentifier.NADIDX upward are
// mirrored into the horizontal datum box by the vertical datum handler.
jcbxSVDatum.setModel(new javax.swing.DefaultComboBoxModel(DatumIdentifier.VERTICAL_DATUM_NAME));
jcbxSVDatum.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbxSVDatumItemStateChanged(evt);
}
});
jcbxSVDatum.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbxSVDatumActionPerformed(evt);
}
});
jPanSourceVertical.add(jcbxSVDatum);
jcbxSVDatum.setBounds(110, 40, 260, 20);

jlblSVUnit.setText("Unit: ");
jPanSourceVertical.add(jlblSVUnit);
jlblSVUnit.setBounds(10, 70, 60, 20);

jcbxSVUnit.setModel(new javax.swing.DefaultComboBoxModel(Unit.LINEAR_UNIT_NAME));
jcbxSVUnit.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbxSVUnitItemStateChanged(evt);
}
});
jcbxSVUnit.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbxSVUnitActionPerformed(evt);
}
});
jPanSourceVertical.add(jcbxSVUnit);
jcbxSVUnit.setBounds(110, 70, 260, 20);
jcbxSVUnit.setSelectedIndex(0);

jcbVerticalEnable.setText("Vertical Information");
jcbVerticalEnable.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbVerticalEnableItemStateChanged(evt);
}
});
jcbVerticalEnable.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbVerticalEnableActionPerformed(evt);
}
});
jPanSourceVertical.add(jcbVerticalEnable);
jcbVerticalEnable.setBounds(10, 10, 160, 20);

jrdSVSounding.setText("Sounding");
jrdSVSounding.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jrdSVSoundingItemStateChanged(evt);
}
});
jrdSVSounding.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jrdSVSoundingActionPerformed(evt);
}
});
jPanSourceVertical.add(jrdSVSounding);
jrdSVSounding.setBounds(270, 90, 110, 20);
// Putting both radio buttons in one ButtonGroup means selecting one deselects the other. That
// raises item events on both, so isSounding stays consistent whichever handler runs last.
jrbgSrcHeightSounding.add(jrdSVSounding);


jrdSVHeight.setText("Height");
jrdSVHeight.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jrdSVHeightItemStateChanged(evt);
}
});
jrdSVHeight.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jrdSVHeightActionPerformed(evt);
}
});
jPanSourceVertical.add(jrdSVHeight);
jrdSVHeight.setBounds(110, 90, 110, 20);
jrbgSrcHeightSounding.add(jrdSVHeight);

// The box and the geoid handlers both take Registry.getGEOIDList(), and the handlers read that
// list again at the selected index to get the stored name.
jcbxSrcGeoid.setModel(new javax.swing.DefaultComboBoxModel(Registry.getGEOIDList()));
// Stays disabled until the GEOID model checkbox is ticked. The vertical checkbox handler disables
// it again on every toggle.
jcbxSrcGeoid.setEnabled(false);
jcbxSrcGeoid.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbxSrcGeoidItemStateChanged(evt);
}
});
jcbxSrcGeoid.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbxSrcGeoidActionPerformed(evt);
}
});
jPanSourceVertical.add(jcbxSrcGeoid);
jcbxSrcGeoid.setBounds(160, 110, 140, 20);
jcbxSrcGeoid.setSelectedIndex(-1);

jcbSrcGeoid.setText("GEOID model: ");
jcbSrcGeoid.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbSrcGeoidItemStateChanged(evt);
}
});
jPanSourceVertical.add(jcbSrcGeoid);
jcbSrcGeoid.setBounds(10, 110, 140, 23);

panInfo.add(jPanSourceVertical);
jPanSourceVertical.setBounds(410, 10, 380, 140);

getContentPane().add(panInfo);
panInfo.setBounds(0, 3, 800, 160);

jPanel3.setLayout(null);

txaInfo.setColumns(20);
txaInfo.setRows(5);
scrollPan.setViewportView(txaInfo);

jPanel3.add(scrollPan);
scrollPan.setBounds(10, 70, 760, 220);

jbttClearTextArea.setText("Clear this box");
jbttClearTextArea.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jbttClearTextAreaActionPerformed(evt);
}
});
jPanel3.add(jbttClearTextArea);
jbttClearTextArea.setBounds(310, 300, 160, 20);

lblSource.setText("LiDAR (.las):");
jPanel3.add(lblSource);
lblSource.setBounds(10, 40, 90, 20);
lblSource.getAccessibleContext().setAccessibleName("null");
jPanel3.add(txtSource);
txtSource.setBounds(100, 40, 650, 20);

bttSource.setText("...");
bttSource.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
bttSourceActionPerformed(evt);
}
});
jPanel3.add(bttSource);
bttSource.setBounds(750, 40, 20, 20);

jcblasinfoValidateLAS.setText("Validate LAS (for things like returnNumber=0 or greater than maximum NumberOfReturns)");
jcblasinfoValidateLAS.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcblasinfoValidateLASItemStateChanged(evt);
}
});
jPanel3.add(jcblasinfoValidateLAS);
jcblasinfoValidateLAS.setBounds(100, 10, 650, 23);

tabpanLASUtil.addTab("LAS Info", jPanel3);

jPanel1.setLayout(null);

jlbllas2lasNumSamplePoint.setText("Number of Sample Points:");
jPanel1.add(jlbllas2lasNumSamplePoint);
jlbllas2lasNumSamplePoint.setBounds(10, 130, 150, 20);
jPanel1.add(jtxtlas2lasNumSample);
jtxtlas2lasNumSample.setBounds(160, 130, 120, 20);

jcbSampleWithNewGeo.setText("Sample with new georeferencing info");
jcbSampleWithNewGeo.setToolTipText("Warning: no transformation. This only creates a new set of GeoTIFF tags in VDatum format.");
jcbSampleWithNewGeo.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcbSampleWithNewGeoItemStateChanged(evt);
}
});
jcbSampleWithNewGeo.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jcbSampleWithNewGeoActionPerformed(evt);
}
});
jPanel1.add(jcbSampleWithNewGeo);
jcbSampleWithNewGeo.setBounds(480, 130, 290, 20);
jcbSampleWithNewGeo.setSelected(false);

jbttGetSample.setText("Get Sample");
jbttGetSample.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jbttGetSampleActionPerformed(evt);
}
});
jPanel1.add(jbttGetSample);
jbttGetSample.setBounds(480, 160, 120, 20);

jlbllas2lasFileIn.setText("File name(s):");
jPanel1.add(jlbllas2lasFileIn);
jlbllas2lasFileIn.setBounds(10, 70, 90, 20);

// These path fields are read-only and are filled only by the chooser buttons, which also set the
// matching src and dst fields.
jtxtlas2lasFileIn.setEditable(false);
jPanel1.add(jtxtlas2lasFileIn);
jtxtlas2lasFileIn.setBounds(100, 70, 640, 20);

jbttlas2lasFileIn.setText("...");
jbttlas2lasFileIn.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jbttlas2lasFileInActionPerformed(evt);
}
});
jPanel1.add(jbttlas2lasFileIn);
jbttlas2lasFileIn.setBounds(750, 70, 20, 20);

jbttlas2lasFileOut.setText("...");
jbttlas2lasFileOut.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jbttlas2lasFileOutActionPerformed(evt);
}
});
jPanel1.add(jbttlas2lasFileOut);
jbttlas2lasFileOut.setBounds(750, 100, 20, 20);

jtxtlas2lasFileOut.setEditable(false);
jPanel1.add(jtxtlas2lasFileOut);
jtxtlas2lasFileOut.setBounds(100, 100, 640, 20);

jlbllas2lasFileOut.setText("Save as:");
jPanel1.add(jlbllas2lasFileOut);
jlbllas2lasFileOut.setBounds(10, 100, 90, 20);

jcbxlas2lasReturnNumber.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "All Returns", "1", "2", "3", "4", "5" }));
jcbxlas2lasReturnNumber.setEnabled(false);
jPanel1.add(jcbxlas2lasReturnNumber);
jcbxlas2lasReturnNumber.setBounds(160, 160, 120, 20);

jlbllas2lasReturnNumber.setText("Get ReturnNumber:");
jlbllas2lasReturnNumber.setEnabled(false);
jPanel1.add(jlbllas2lasReturnNumber);
jlbllas2lasReturnNumber.setBounds(10, 160, 110, 20);

tabpanLASUtil.addTab("LAS2LAS", jPanel1);

jPanel2.setLayout(null);

jbttLas2Xyz.setText("Extract coordinates to text file (.txt) ");
jbttLas2Xyz.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jbttLas2XyzActionPerformed(evt);
}
});
jPanel2.add(jbttLas2Xyz);
jbttLas2Xyz.setBounds(480, 100, 260, 23);

jlbllas2xyzFileIn.setText("File name(s):");
jPanel2.add(jlbllas2xyzFileIn);
jlbllas2xyzFileIn.setBounds(10, 10, 100, 20);

jtxtlas2xyzFileIn.setEditable(false);
jPanel2.add(jtxtlas2xyzFileIn);
jtxtlas2xyzFileIn.setBounds(110, 10, 630, 20);

jbttlas2xyzFileIn.setText("...");
jbttlas2xyzFileIn.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jbttlas2xyzFileInActionPerformed(evt);
}
});
jPanel2.add(jbttlas2xyzFileIn);
jbttlas2xyzFileIn.setBounds(750, 10, 20, 20);
jbttlas2xyzFileOut.setText("...");
jbttlas2xyzFileOut.addActionListener(new java.awt.event.ActionListener() {
public void actionPerformed(java.awt.event.ActionEvent evt) {
jbttlas2xyzFileOutActionPerformed(evt);
}
});
jPanel2.add(jbttlas2xyzFileOut);
jbttlas2xyzFileOut.setBounds(750, 40, 20, 20);

jtxtlas2xyzFileOut.setEditable(false);
jPanel2.add(jtxtlas2xyzFileOut);
jtxtlas2xyzFileOut.setBounds(110, 40, 630, 20);

jlbllas2xyzFileOut.setText("Save as:");
jPanel2.add(jlbllas2xyzFileOut);
jlbllas2xyzFileOut.setBounds(10, 40, 100, 20);

jcblas2xyzAddGeoInfo.setText("Adding Georeferencing information above to the output file(s)");
jcblas2xyzAddGeoInfo.addItemListener(new java.awt.event.ItemListener() {
public void itemStateChanged(java.awt.event.ItemEvent evt) {
jcblas2xyzAddGeoInfoItemStateChanged(evt);
}
});
jPanel2.add(jcblas2xyzAddGeoInfo);
jcblas2xyzAddGeoInfo.setBounds(380, 70, 360, 23);

tabpanLASUtil.addTab("LAS2XYZ", jPanel2);

getContentPane().add(tabpanLASUtil);
tabpanLASUtil.setBounds(10, 170, 780, 360);

setSize(new java.awt.Dimension(816, 575));
setLocationRelativeTo(null);
}// </editor-fold>

    /**
     * Builds a text report of the LAS file named in txtSource, appends it to txaInfo and writes it
     * to an .inf file beside the source. When the file holds variable length records, the WKT
     * found there also drives the horizontal and vertical controls, and through their listeners
     * the shared georeferencing fields. Later actions such as Get Sample then use those fields.
     */
    public void genLASINF(File src) {
        StringBuilder s = new StringBuilder();

        s.append("***************************************").append(newLine);
        s.append("Source: ").append(txtSource.getText()).append(newLine);
        s.append("***************************************").append(newLine);

        LiDARReader lidarReader = null;
        try {
            // The reader comes from a LiDAR object built with a null argument, fetched by path and
            // cast to LiDARReader. It is disposed in the finally block whether the report succeeds
            // or not.
            lidarReader = (LiDARReader) new LiDAR(null).getReader(txtSource.getText());

            // Get the public header block for general information
            LASHeader phb = lidarReader.getPublicHeaderBlock();
            s.append(newLine);
            s.append("          PUBLIC HEADER BLOCK          ").append(newLine);
            s.append("File Signature: ").append(phb.getFileSignature()).append(newLine);

            // The header's version and minor version decide which optional header lines are
            // printed below.
            int Version = phb.getVersion();
            byte VersionMinor = phb.getVersionMinor();

            // Minor version 1 prints the global encoding value under the label Reserved, and 2 or
            // above prints it under Global Encoding. Minor version 0 prints a fixed Reserved line
            // and no File Source ID.
            if (VersionMinor == 1) {
                s.append("File Source ID: ").append(phb.getFileSourceID()).append(newLine);
                s.append("Reserved: ").append(phb.getGlobalEncoding()).append(newLine);
            }
            if (VersionMinor >= 2) {
                s.append("File Source ID: ").append(phb.getFileSourceID()).append(newLine);
                s.append("Global Encoding: ").append(phb.getGlobalEncoding()).append(newLine);
            }
            if (VersionMinor == 0) {
                s.append("Reserved: 0").append(newLine);
            }
            s.append("Project ID - GUID data 1: ").append(phb.getGUID1()).append(newLine);
            s.append("Project ID - GUID data 2: ").append(phb.getGUID2()).append(newLine);
            s.append("Project ID - GUID data 3: ").append(phb.getGUID3()).append(newLine);
            s.append("Project ID - GUID data 4: ").append(phb.getGUID4()).append(newLine);

            s.append("Version Major: ").append(phb.getVersionMajor()).append(newLine);
            s.append("Version Minor: ").append(phb.getVersionMinor()).append(newLine);
            s.append("System Identifier: ").append(phb.getSystemIDentifier()).append(newLine);
            s.append("Generating Software: ").append(phb.getGeneratingSoftware()).append(newLine);
            s.append("File Creation Day of Year: ").append(phb.getDay()).append(newLine);
            s.append("File Creation Year: ").append(phb.getYear()).append(newLine);
            s.append("Header Size: (bytes)").append(phb.getHeaderSize()).append(newLine);
            s.append("Offset to point data: ").append(phb.getOffsetData()).append(newLine);
            s.append("Number of Variable Length Records: ").append(phb.getNumVarLengthRecord()).append(newLine);
            s.append("Point Data Format ID (0-99 for spec): ").append(phb.getPointDataFormatID()).append(newLine);
            s.append("Point Data Record Length: ").append(phb.getPointDataRecordLength()).append(newLine);
            s.append("Number of point records: ").append(phb.getNumPointsRecord()).append(newLine);

            // Prints one line per return, counting from 1; for example, a header reporting five
            // returns prints indices 1 to 5.
            int NoR = phb.getNumReturns();
            for (int i = 1; i <= NoR; i++) {
                s.append("Number of points by return [").append(String.valueOf(i)).append("]: ").append(phb.getNumPointsByReturnIndex(i)).append(newLine);
            }
            s.append("X scale factor: ").append(String.valueOf(phb.getXScale())).append(newLine);
            s.append("Y scale factor: ").append(String.valueOf(phb.getYScale())).append(newLine);
            s.append("Z scale factor: ").append(String.valueOf(phb.getZScale())).append(newLine);
            s.append("X offset: ").append(String.valueOf(phb.getXOffset())).append(newLine);
            s.append("Y offset: ").append(String.valueOf(phb.getYOffset())).append(newLine);
            s.append("Z offset: ").append(String.valueOf(phb.getZOffset())).append(newLine);
            s.append("Max X: ").append(String.valueOf(phb.getMaxX())).append(newLine);
            s.append("Min X: ").append(String.valueOf(phb.getMinX())).append(newLine);
            s.append("Max Y: ").append(String.valueOf(phb.getMaxY())).append(newLine);
            s.append("Min Y: ").append(String.valueOf(phb.getMinY())).append(newLine);
            s.append("Max Z: ").append(String.valueOf(phb.getMaxZ())).append(newLine);
            s.append("Min Z: ").append(String.valueOf(phb.getMinZ())).append(newLine);
            // The waveform packet offset line appears only when getVersion() is 13 or more.
            if (Version >= 13) {
                s.append("Start of Waveform Data Packet Record: ").append(phb.getOffsetWaveformPacket()).append(newLine);
            }

            // Variable length records, and with them the whole georeferencing lookup, are read
            // only when the header counts at least one. A file without them leaves every
            // georeferencing control as it was.
            if (phb.getNumVarLengthRecord() > 0) {
                LASVLR[] vlrs = lidarReader.getVariableLengthRecordsBlock();
                // The header count, not vlrs.length, bounds the loop below, so the reader's array
                // must hold at least that many entries.
                int count = (int) phb.getNumVarLengthRecord();

                // all variable length records
                s.append(newLine);
                s.append("       VARIABLE LENGTH RECORDS         ").append(newLine);
                for (int i = 0; i < count; i++) {
                    s.append("Variable length record [").append(String.valueOf(i+1)).append("] of ").append(count).append(newLine);
                    s.append(vlrs[i].toString()).append(newLine);
                }

                // Get the georeferencing info from the LAS tags
                String wktInfo = lidarReader.getGeoreferencingInfo();

                // A null or blank WKT string takes the else branch further down, which clears the
                // horizontal choices and unchecks the vertical panel.
                if ((wktInfo != null) && (wktInfo.trim().length() > 0)) {
                    // The raw WKT goes into the report before it is parsed, so it still appears if
                    // the mapping below throws.
                    s.append("Referencing Info: ").append(wktInfo).append(newLine);
                    if ((wktInfo != null) && (wktInfo.trim().length() > 0)) {
                        SimpleGeoString sgs = new SimpleGeoString(wktInfo);

                        // dimension is set before any selection below, because the coordinate
                        // system handler reads it when deciding whether a geocentric choice can
                        // stand.
                        dimension = sgs.getDimension();
                        // Unchecking the vertical box fires its handler, which also sets dimension
                        // to 2 and disables the vertical panel.
                        if (dimension == 2) {
                            jcbVerticalEnable.setSelected(false);
                        }
                        if (dimension >= 2) {
                            try {
                                // Selecting the datum fires the horizontal datum handler, which
                                // can itself move the vertical datum and unit. The vertical values
                                // are applied later, in the dimension 3 branch, so they override
                                // those side effects.
                                int datumIdx = DatumIdentifier.getHorizontalDatumIndex(sgs.getHorizontalDatum().getName());
                                jcbxSHDatum.setSelectedIndex(datumIdx);
                                String cs = sgs.getCoordinateSystem();
                                // Missing or unrecognised names map to index 0, geographic, as
                                // getCoordinateSystem shows.
                                int csIdx = getCoordinateSystem(cs);
                                // If the index changes, this fires the coordinate system handler.
                                // That handler clears the zone, puts 18 into the UTM field, resets
                                // the units and selects Height. The zone and unit steps below must
                                // follow it so the file's values replace those defaults.
                                jcbxSHCoorSys.setSelectedIndex(csIdx);
                                if (sgs.isGeodeticCS() || sgs.isGeocentricCS()) {
                                    jtxtSHZone.setText("");
                                    jtxtSHZone.setEnabled(false);
                                } else {
                                    // For UTM the zone text is copied from the WKT. For State
                                    // Plane the box index is looked up from both the datum and the
                                    // zone, and selecting it fires the zone handler that sets the
                                    // zone field.
                                    if (cs != null && cs.equalsIgnoreCase(Key.UTM.toString())) {
                                        jtxtSHZone.setText(sgs.getZone());
                                        jtxtSHZone.setEnabled(true);
                                    } else if (cs != null && cs.equalsIgnoreCase(Key.SPC.toString())) {
                                        // The State Plane index depends on the datum as well as
                                        // the zone code, because the zone handler reads a
                                        // different table for NAD27 and for NAD83.
                                        int zoneIdx = DatumIdentifier.getSPCZoneIndex(sgs.getHorizontalDatum(), sgs.getZone());
                                        jcbxSHZone.setSelectedIndex(zoneIdx);
                                        jtxtSHZone.setEnabled(false);
                                    }
                                }
                                // Geographic coordinates have no linear unit, so the box is
                                // cleared and disabled. Projected and geocentric systems get the
                                // unit index looked up from the WKT unit's symbol.
                                if (sgs.isGeodeticCS()) {
                                    jcbxSHUnit.setSelectedIndex(-1);
                                    jcbxSHUnit.setEnabled(false);
                                } else {
                                    jcbxSHUnit.setEnabled(true);
                                    int unitIdx = Unit.getUnitIndex(sgs.getHorizontalUnit().getSymbol(), false);
                                    jcbxSHUnit.setSelectedIndex(unitIdx);
                                }

                                if (dimension == 3) {
                                    // Checking the box, if it was unchecked, fires a handler that
                                    // resets the vertical datum, unit and sounding choice. It must
                                    // therefore come before the lookups that follow.
                                    jcbVerticalEnable.setSelected(true);
                                    int idx = DatumIdentifier.getVerticalDatumIndex(sgs.getVerticalDatum().getName());
                                    jcbxSVDatum.setSelectedIndex(idx);
                                    int unitIdx = Unit.getUnitIndex(sgs.getVerticalUnit().getSymbol(), true);
                                    jcbxSVUnit.setSelectedIndex(unitIdx);
                                    if (sgs.isSounding()) {
                                        jrdSVSounding.setSelected(true);
                                    } else {
                                        jrdSVHeight.setSelected(true);
                                    }
                                    // G is the geoid model named in the WKT. A null or blank name
                                    // leaves the geoid controls as they were.
                                    String G = sgs.getGEOIDModel();
                                    if ((G != null) && (G.trim().length() > 0)) {
                                        int geoidIdx = Registry.getGeoidModelIndex(G);
                                        // Ticking the geoid checkbox clears the list's selection
                                        // and enables it, so the index has to be set after this
                                        // call.
                                        jcbSrcGeoid.setSelected(true);
                                        jcbxSrcGeoid.setSelectedIndex(geoidIdx);
                                    }
                                } else {
                                    jcbVerticalEnable.setSelected(false);
                                }
                            } catch (Exception ex) {
                                // Any exception thrown while mapping the WKT to the controls
                                // clears the horizontal choices and unchecks the vertical panel.
                                // The report itself continues below.
                                System.err.println("[Exception] Unable to detect georeferencing info from the first input file.");
                                jcbxSHDatum.setSelectedIndex(-1);
                                jcbxSHCoorSys.setSelectedIndex(-1);
                                jcbxSHUnit.setSelectedIndex(-1);
                                jcbxSHZone.setSelectedIndex(-1);
                                jtxtSHZone.setText("");
                                jcbVerticalEnable.setSelected(false);
                            }
                        } else {
                            System.out.println("Unable to detect georeferencing info from the first input file.");
                            jcbxSHDatum.setSelectedIndex(-1);
                            jcbxSHCoorSys.setSelectedIndex(-1);
                            jcbxSHUnit.setSelectedIndex(-1);
                            jcbxSHZone.setSelectedIndex(-1);
                            jtxtSHZone.setText("");
                            jcbVerticalEnable.setSelected(false);
                        }
                    }
                } else {
                    System.out.println("Unable to set the georeferencing info from the LAS tags.");
                    jcbxSHDatum.setSelectedIndex(-1);
                    jcbxSHCoorSys.setSelectedIndex(-1);
                    jcbxSHUnit.setSelectedIndex(-1);
                    jcbxSHZone.setSelectedIndex(-1);
                    jtxtSHZone.setText("");
                    jcbVerticalEnable.setSelected(false);
                }// check if wktInfo is empty
            }	// if variable length records exists

            // Write out sample points
            s.append("             SAMPLE POINTS             ").append(newLine);
            s.append("Point# X  Y  Z  ReturnNumber   NumberOfReturns").append(newLine);

            // read() returns an array, and at most its first five entries are printed. For
            // example, 3 records print 3 lines, 1000 print 5, and an empty array prints only the
            // headings.
            PointRecord[] points = lidarReader.read();
            int NoFP = 0;
            int n = points.length;
            if (n > 0) {
                if (n > 5) {
                    n = 5;
                }
            }
            for (int i = 0; i < n; i++) {
                String pointStr = points[i].toString();
                boolean FP = (((PointRecord_LAS)points[i]).getReturnNumber() == 0) ? true : false;
                s.append("Point [").append(i).append("]: ").append(pointStr).append(newLine);
            }
            // The report reaches the text area before the .inf file is written, so a write failure
            // still leaves it visible. The area is appended to rather than replaced, so reports of
            // successive files pile up until cleared.
            txaInfo.append(s.toString());

            // output file for inf
            String outFile = txtSource.getText();
            // Cuts at the first ".las", and the match ignores case. For example /data/a.las
            // becomes /data/a.inf; a path without ".las" (e.g. /data/a.laz) gets ".inf" appended.
            int pos = outFile.toLowerCase(java.util.Locale.ROOT).indexOf(".las");
            if (pos < 0)
                pos = outFile.length();
            outFile = outFile.substring(0, pos).concat(".inf");

            // try-with-resources closes the writer, and with it the file stream, even if a write
            // throws. The writer uses the platform default charset.
            try (BufferedWriter bw =
                    new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)))) {
            bw.write(s.toString());

            if (lasinfoValidate && (phb.getNumPointsRecord() > 0)) {
            }
            bw.flush();
            }
        } catch (IOException ex) {
            // Only IOException becomes an error dialog. Other exceptions from the reader reach the
            // caller, though the finally block still disposes the reader.
            JOptionPane.showMessageDialog(null, ex, "Unable to get information from source file", JOptionPane.ERROR_MESSAGE);
        } finally {
            if (lidarReader != null) {
                lidarReader.dispose();
            }
        }

    }

    /**
     * Opens a chooser filtered to LiDAR files. On approval it stores the folder, shows the path
     * and generates the report; cancelling leaves the source field and the report untouched.
     */
    private void bttSourceActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();

        // Single-selection, files-only chooser, so each approval builds exactly one report.
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new LiDARFileFilter());
        fc.setCurrentDirectory(curDir);

        int result = fc.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            curDir = fc.getCurrentDirectory();
            // genLASINF reads the source path from txtSource
            txtSource.setText(fc.getSelectedFile().getAbsolutePath());
            genLASINF(fc.getSelectedFile());
        }
    }

    /**
     * Starts a sampling run from the fields filled by the LAS2LAS choosers. The source text may
     * list several paths joined by the path separator and is passed to the sampler unchanged.
     */
    private void jbttGetSampleActionPerformed(java.awt.event.ActionEvent evt) {
        String srcFile = jtxtlas2lasFileIn.getText();
        String tarFile = jtxtlas2lasFileOut.getText();

        // With no input chosen, the method only prints a console message and returns, so nothing
        // appears in the window itself.
        if (srcFile == null || srcFile.trim().length() <= 0) {
            System.out.println("Please choose input file first!");
            return;
        }

        // A blank or non-numeric count becomes 0; for example, "abc" or "" gives 0 and "2500"
        // gives 2500. LASSampler decides what a count of 0 means.
        long numOfSamplePoints = 0;
        try {
            numOfSamplePoints = Long.parseLong(jtxtlas2lasNumSample.getText());
        } catch (NumberFormatException ex) {
            numOfSamplePoints = 0;
        }

        // create the output directory if needed
        File file = new File(tarFile);
        // File.mkdir creates only the last directory, so the target's parent must already exist.
        // The default target is a lassample folder inside the source folder, whose parent is that
        // existing folder.
        if (!file.exists()) {
            new File(tarFile).mkdir();
        }
        LASSampler sampler = new LASSampler(this, "Sampling LAS..");
        sampler.setSource(srcFile);
        sampler.setTarget(tarFile);
        sampler.setNumberOfSamplePoints(numOfSamplePoints);
        // New georeferencing is attached only when the checkbox is ticked and dimension is 2 or 3.
        // A 2-D string carries the datum, system, unit and zone; a 3-D one adds the vertical
        // datum, unit, sounding flag and geoid model. The values come from the shared fields as
        // the listeners left them, not from the controls at this moment.
        if ((newGeoInfo == true) && (dimension >= 2)) {
            if (dimension == 2) {
                SimpleGeoString sgs = new SimpleGeoString(horzDatum, coorSys, horzUnit, zone);
                sampler.setGeoreferencingInfo(sgs.toString());
            } else if (dimension == 3) {
                SimpleGeoString sgs = new SimpleGeoString(horzDatum, coorSys, horzUnit, zone, vertDatum, vertUnit, isSounding, geoidModel);
                sampler.setGeoreferencingInfo(sgs.toString());
            }
        }
        // The sampler runs on its own thread so that the event thread, and with it the window,
        // stays responsive during the run.
        new Thread(sampler).start();
    }

    /**
     * On a new coordinate system choice, this resets zone, unit and vertical choices to defaults
     * and then applies per-system rules. The geocentric checks may call setSelectedIndex(0), which
     * re-enters this handler with id 0 and sets up geographic instead.
     */
    private void jcbxSHCoorSysItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            int id = jcbxSHCoorSys.getSelectedIndex();
            if (id >= 0) {
                // COORSYSID holds the key text for each box position; for example, position 1
                // stores Key.UTM's text.
                coorSys = COORSYSID[id];
                // reset zone and unit selections
                jtxtSHZone.setText("");
                // The zone text and zone box are both cleared and disabled; the switch below
                // re-enables the one that the chosen system uses.
                jtxtSHZone.setEnabled(false);
                jcbxSHZone.setSelectedIndex(-1);
                jcbxSHZone.setEnabled(false);
                jcbxSHUnit.setEnabled(true);
                jcbxSHUnit.setSelectedIndex(0);
                jcbxSVUnit.setSelectedIndex(0);
                // Every system change selects Height and the first vertical unit, so a sounding
                // choice has to be made again afterwards.
                jrdSVHeight.setSelected(true);
                // The vertical unit and height/sounding controls are re-enabled only in 3-D mode.
                // In 2-D they stay as the vertical checkbox handler left them.
                if (dimension == 3) {
                    jcbxSVUnit.setEnabled(true);
                    jrdSVHeight.setEnabled(true);
                    jrdSVSounding.setEnabled(true);
                }
                switch (id) {
                    case 0:
                        // geographic
                        jcbxSHUnit.setSelectedIndex(-1);
                        jcbxSHUnit.setEnabled(false);
                        break;
                    case 1:
                        // utm
                        jtxtSHZone.setText("18");
                        jtxtSHZone.setEnabled(true);
                        jtxtSHZone.setToolTipText("For example, 18 for zone 18 northern hemisphere, or -18 for zone 18 southern hemisphere");
                        break;
                    case 2:
                        // spc
                        jtxtSHZone.setText("");
                        jtxtSHZone.setEnabled(false);
                        jcbxSHZone.setSelectedIndex(0);
                        jcbxSHZone.setEnabled(true);
                        // When the first horizontal datum entry is selected, the unit box moves to
                        // its third entry; otherwise it keeps the first entry chosen above.
                        if (jcbxSHDatum.getSelectedIndex() == 0) { // nad27
                            jcbxSHUnit.setSelectedIndex(2);
                        }
                        break;
                    case 3:
                        // Geocentric stands only for 3-D input whose horizontal and vertical
                        // datums are the same object and are neither NAD27 nor NAD83(1986). Every
                        // other case prints a console message and falls back to geographic.
                        if ((dimension != 3)) {
                            // custom verification for geocentric system
                            System.out.println("Geocentric coors. system is applied for 3-D datums only.\n Reset to [geodetic].");
                            jcbxSHCoorSys.setSelectedIndex(0);
                        } else if (horzDatum == SupportedGeodeticDatum.NAD27 || horzDatum == SupportedGeodeticDatum.NAD83_1986) {
                            System.out.println("Geocentric coors. system can not be applied for NAD27 or NAD83(1986) datums.\n Reset coor. system to [geodetic]");
                            jcbxSHCoorSys.setSelectedIndex(0);
                        } else if (horzDatum == vertDatum) {
                            // The horizontal unit takes the vertical unit's index, which works
                            // because both boxes list the same units. Sounding is then disabled
                            // for the geocentric setup.
                            jcbxSHUnit.setSelectedIndex(jcbxSVUnit.getSelectedIndex());
                            jcbxSHUnit.setEnabled(true);
                            jrdSVSounding.setEnabled(false);
                        } else {
                            System.out.println("Geocentric coors. system can not be applied for [horz.] " + horzDatum.getName() + ""
                                    + (" [vert.] ") + vertDatum.getName() + ".\n Reset coor. system to [geodetic]");
                            jcbxSHCoorSys.setSelectedIndex(0);
                        }
                        break;
                }
            } else {
                // Index -1, set by genLASINF's reset paths, stores an empty system name.
                coorSys = "";
            }
        }
    }

    /**
     * Runs on every action event, including re-selection of the current entry. It keeps coorSys in
     * step with the box without the side effects of the item handler.
     */
    private void jcbxSHCoorSysActionPerformed(java.awt.event.ActionEvent evt) {
        int id = jcbxSHCoorSys.getSelectedIndex();
        if (id >= 0) {
            coorSys = COORSYSID[id];
        } else {
            coorSys = "";
        }
    }

    /**
     * A new horizontal datum can move the vertical datum and unit, and it can undo itself.
     * Selecting NAD27 or NAD83(1986) while geocentric is chosen shows a message and reselects
     * index 2, which re-enters this handler.
     */
    private void jcbxSHDatumItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            int id = jcbxSHDatum.getSelectedIndex();
            if (id >= 0) {
                // The datum object is taken from DatumIdentifier.EXTENDED_HORIZONTAL_DATUMS at the
                // same position as the name shown.
                horzDatum = DatumIdentifier.EXTENDED_HORIZONTAL_DATUMS[id];
                // auto set vertical datum to match an ellipsoidal horizontal datum
                if (horzDatum != SupportedGeodeticDatum.NAD83 && DatumIdentifier.isEllipsoidalDatum(horzDatum)) {
                    // Maps this horizontal index to a vertical list index by adding the lengths of
                    // the orthometric and tidal tables plus 1, then subtracting 2. The vertical
                    // list order must follow those tables for the pick to match. Height and the
                    // first unit are then chosen.
                    int index = id + DatumIdentifier.ORTHOMETRIC_DATUMS.length + 1 + DatumIdentifier.TIDAL_DATUMS.length - 2;
                    jcbxSVDatum.setSelectedIndex(index);
                    jrdSVHeight.setSelected(true);
                    jcbxSVUnit.setSelectedIndex(0);
                }
                // NAD83 paired with a different ellipsoidal vertical datum resets the vertical box
                // to its first entry. The console message is printed only in 3-D mode.
                if (horzDatum == SupportedGeodeticDatum.NAD83 && vertDatum != SupportedGeodeticDatum.NAD83 && DatumIdentifier.isEllipsoidalDatum(vertDatum)) {
                    if (dimension == 3) {
                        System.out.println("Invalid source 3-D datum " + "[horz.] " + horzDatum.getName() + ""
                                + (" [vert.] ") + vertDatum.getName() + "." + " Reset source horizontal datum to [" + vertDatum.getName() + "].");
                    }
                    jcbxSVDatum.setSelectedIndex(0);
                }
                if (horzDatum == SupportedGeodeticDatum.NAD27 || horzDatum == SupportedGeodeticDatum.NAD83_1986) {
                    if (coorSys != null && coorSys.equalsIgnoreCase(Key.XYZ.toString())) {
                        VDatumMessage.show(0, "Geocentric coors. system can only be applied for ellipsoidal datums.\n Reset source horizontal datum to [NAD83]");
                        jcbxSHDatum.setSelectedIndex(2);
                    } else {
                        // Outside geocentric mode, these two datums move the vertical box to its
                        // second entry and the unit box to its third.
                        jcbxSVDatum.setSelectedIndex(1);
                        jcbxSVUnit.setSelectedIndex(2);
                    }
                }
            } else {
                horzDatum = null;
            }
        }
    }

    /**
     * Action events fire even when the selection does not change, so this only refreshes horzDatum
     * and skips the cross-control rules above. Index -1 leaves horzDatum as it was.
     */
    private void jcbxSHDatumActionPerformed(java.awt.event.ActionEvent evt) {
        int id = jcbxSHDatum.getSelectedIndex();
        if (id >= 0) {
            horzDatum = DatumIdentifier.EXTENDED_HORIZONTAL_DATUMS[id];
        }
    }

    /**
     * Zone codes come from the NAD27 or NAD83 State Plane table at the selected index. Index -1
     * gives "0", and any other datum leaves zone unchanged.
     */
    private void jcbxSHZoneItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            int id = jcbxSHZone.getSelectedIndex();
            if (id == -1) {
                zone = "0";
            } else if (horzDatum == SupportedGeodeticDatum.NAD27) {
                zone = DatumIdentifier.SPCNAD27_ZONE[id];
            } else if (horzDatum == SupportedGeodeticDatum.NAD83) {
                zone = DatumIdentifier.SPCNAD83_ZONE[id];
            }
        }
    }

    /**
     * Same mapping as the item handler, run on every action event so that zone also follows
     * re-selections.
     */
    private void jcbxSHZoneActionPerformed(java.awt.event.ActionEvent evt) {
        int id = jcbxSHZone.getSelectedIndex();
        if (id == -1) {
            zone = "0";
        } else if (horzDatum == SupportedGeodeticDatum.NAD27) {
            zone = DatumIdentifier.SPCNAD27_ZONE[id];
        } else if (horzDatum == SupportedGeodeticDatum.NAD83) {
            zone = DatumIdentifier.SPCNAD83_ZONE[id];
        }
    }

    /**
     * Index -1, the cleared state used for geographic coordinates, maps to degrees, and any other
     * index picks the matching linear unit. In geocentric mode the vertical box and vertUnit
     * follow, and that selection fires the vertical unit handler, which writes back the same
     * index.
     */
    private void jcbxSHUnitItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            int id = jcbxSHUnit.getSelectedIndex();
            if (id == -1) {
                horzUnit = Unit.DEGREE;
            } else {
                horzUnit = Unit.LINEAR_UNIT[id];
            }
            //// - geocentric xyz
            if (coorSys != null && coorSys.equalsIgnoreCase(Key.XYZ.toString())) {
                jcbxSVUnit.setSelectedIndex(id);
                vertUnit = horzUnit;
            }
        }
    }

    /**
     * Action twin of the item handler above: -1 also stores degrees, and geocentric mode also
     * copies the unit to the vertical side.
     */
    private void jcbxSHUnitActionPerformed(java.awt.event.ActionEvent evt) {
        int id = jcbxSHUnit.getSelectedIndex();
        if (id == -1) {
            horzUnit = Unit.DEGREE;
        } else {
            horzUnit = Unit.LINEAR_UNIT[id];
        }
        //// - geocentric xyz
        if (coorSys != null && coorSys.equalsIgnoreCase(Key.XYZ.toString())) {
            jcbxSVUnit.setSelectedIndex(id);
            vertUnit = horzUnit;
        }
    }

    /**
     * Stores the vertical datum and applies cross-control rules. It re-enables Sounding while the
     * panel is on, mirrors high indices into the horizontal box, and forces Height for the
     * IGLD85-based datums. It also drops geocentric when the two datums differ.
     */
    private void jcbxSVDatumItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            int id = jcbxSVDatum.getSelectedIndex();
            if (id >= 0) {
                vertDatum = DatumIdentifier.VERTICAL_DATUMS[id];
                // Sounding becomes selectable again only while the vertical panel is enabled,
                // since the geocentric setup may have disabled it.
                if (jcbVerticalEnable.isSelected()) {
                    jrdSVSounding.setEnabled(true);
                }
                if (id >= DatumIdentifier.NADIDX) {
                    // Index NADIDX maps to horizontal index 2 and each later entry one further;
                    // for example, NADIDX+1 maps to 3. This selection fires the horizontal datum
                    // handler in turn.
                    jcbxSHDatum.setSelectedIndex(id - DatumIdentifier.NADIDX + 2);
                    jrdSVHeight.setSelected(true);
                }
                // Each of the three IGLD85-based datums forces the first unit entry and Height.
                if (vertDatum == SupportedVerticalDatum.IGLD85) {
                    jcbxSVUnit.setSelectedIndex(0);
                    jrdSVHeight.setSelected(true);
                }
                if (vertDatum == SupportedVerticalDatum.LWD_IGLD85) {
                    jcbxSVUnit.setSelectedIndex(0);
                    jrdSVHeight.setSelected(true);
                }
                if (vertDatum == SupportedVerticalDatum.OHWM_IGLD85) {
                    jcbxSVUnit.setSelectedIndex(0);
                    jrdSVHeight.setSelected(true);
                }
                // Geocentric needs the horizontal and vertical datum to be the same object.
                // Otherwise the system falls back to geographic by reselecting index 0, which
                // fires the coordinate system handler.
                if (horzDatum != vertDatum && coorSys != null && coorSys.equalsIgnoreCase(Key.XYZ.toString())) {
                    System.out.println("Geocentric coors. system can not be applied for [horz.] " + horzDatum.getName() + ""
                            + (" [vert.] ") + vertDatum.getName() + ". Reset coor. system to [geodetic]");
                    jcbxSHCoorSys.setSelectedIndex(0);
                }
            } else {
                vertDatum = null;
            }
        }
    }

    /**
     * Action twin that only refreshes vertDatum, storing null for a cleared box.
     */
    private void jcbxSVDatumActionPerformed(java.awt.event.ActionEvent evt) {
        int id = jcbxSVDatum.getSelectedIndex();
        if (id >= 0) {
            vertDatum = DatumIdentifier.VERTICAL_DATUMS[id];
        } else {
            vertDatum = null;
        }
    }

    /**
     * In geocentric mode, a vertical unit choice is copied to the horizontal box and to horzUnit,
     * keeping both axes in one unit.
     */
    private void jcbxSVUnitItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            int id = jcbxSVUnit.getSelectedIndex();
            if (id >= 0) {
                vertUnit = Unit.LINEAR_UNIT[id];
                if (coorSys != null && coorSys.equalsIgnoreCase(Key.XYZ.toString())) {
                    jcbxSHUnit.setSelectedIndex(id);
                    horzUnit = vertUnit;
                } else {
                    vertUnit = null;
                }
            }
        }
    }

    /**
     * Action twin that only refreshes vertUnit, storing null for a cleared box.
     */
    private void jcbxSVUnitActionPerformed(java.awt.event.ActionEvent evt) {
        int id = jcbxSVUnit.getSelectedIndex();
        if (id >= 0) {
            vertUnit = Unit.LINEAR_UNIT[id];
        } else {
            vertUnit = null;
        }
    }

    /**
     * The two buttons share a ButtonGroup, so each change raises events on both. Each handler
     * leaves isSounding true exactly when Sounding is the selected button.
     */
    private void jrdSVSoundingItemStateChanged(java.awt.event.ItemEvent evt) {
        isSounding = jrdSVSounding.isSelected();
    }

    private void jrdSVSoundingActionPerformed(java.awt.event.ActionEvent evt) {
        isSounding = jrdSVSounding.isSelected();
    }

    /**
     * Derived from the Height button, so it agrees with the value the Sounding handler writes.
     */
    private void jrdSVHeightItemStateChanged(java.awt.event.ItemEvent evt) {
        isSounding = !jrdSVHeight.isSelected();
    }

    private void jrdSVHeightActionPerformed(java.awt.event.ActionEvent evt) {
        isSounding = !jrdSVHeight.isSelected();
    }

    /**
     * Every toggle, checked or not, first resets the vertical datum and unit to their first
     * entries and selects Sounding. It then enables or disables every control on the vertical
     * panel. The geoid list is left disabled either way until its own checkbox is ticked again.
     */
    private void jcbVerticalEnableItemStateChanged(java.awt.event.ItemEvent evt) {
        Component[] cmps = jPanSourceVertical.getComponents();
        jcbxSVDatum.setSelectedIndex(0);
        jcbxSVUnit.setSelectedIndex(0);
        jrdSVSounding.setSelected(true);
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // dimension follows the checkbox, 3 with vertical information and 2 without, and Get
            // Sample builds a 3-D or 2-D georeferencing string from it.
            dimension = 3;
            for (Component c : cmps) {
                c.setEnabled(true);
            }
        } else {
            dimension = 2;
            for (Component c : cmps) {
                c.setEnabled(false);
            }
            // The loop disabled the checkbox too, since it sits on the same panel. Re-enabling it
            // lets the user turn vertical information back on.
            jcbVerticalEnable.setEnabled(true);
        }
        jcbxSrcGeoid.setEnabled(false);
    }

    private void jcbVerticalEnableActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Reads the name from Registry.getGEOIDList() at the selected index; -1 gives an empty model
     * name.
     */
    private void jcbxSrcGeoidItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            int id = jcbxSrcGeoid.getSelectedIndex();
            if (id >= 0) {
                geoidModel = Registry.getGEOIDList()[id];
            } else {
                geoidModel = "";
            }
        }
    }

    /**
     * Action twin of the item handler. It also runs when the geoid checkbox clears the selection,
     * which resets geoidModel to empty.
     */
    private void jcbxSrcGeoidActionPerformed(java.awt.event.ActionEvent evt) {
        if (jcbxSrcGeoid.getSelectedIndex() <= -1) {
            geoidModel = "";
        } else {
            geoidModel = Registry.getGEOIDList()[jcbxSrcGeoid.getSelectedIndex()];
        }
    }

    /**
     * Each toggle clears the geoid choice and enables the list only while the box is checked.
     * Clearing fires the list's action handler, so geoidModel becomes empty until a model is
     * picked.
     */
    private void jcbSrcGeoidItemStateChanged(java.awt.event.ItemEvent evt) {
        jcbxSrcGeoid.setSelectedIndex(-1);
        int state = evt.getStateChange();
        jcbxSrcGeoid.setEnabled(state == ItemEvent.SELECTED);
    }

    /**
     * newGeoInfo is read when Get Sample is pressed. Both listeners read the checkbox state
     * directly, so either one keeps it current.
     */
    private void jcbSampleWithNewGeoActionPerformed(java.awt.event.ActionEvent evt) {
        newGeoInfo = jcbSampleWithNewGeo.isSelected();
    }

    private void jcbSampleWithNewGeoItemStateChanged(java.awt.event.ItemEvent evt) {
        newGeoInfo = jcbSampleWithNewGeo.isSelected();
    }

    private void jbttClearTextAreaActionPerformed(java.awt.event.ActionEvent evt) {
        txaInfo.setText("");
    }

    /**
     * Starts an extraction run on its own thread. The source may hold several paths joined by the
     * path separator, and the target is the output field. The georeferencing flag from its
     * checkbox is passed along, and with no source chosen the method returns without a message.
     */
    private void jbttLas2XyzActionPerformed(java.awt.event.ActionEvent evt) {
        String srcFolder = jtxtlas2xyzFileIn.getText();
        if (srcFolder == null || srcFolder.trim().length() <= 0) {
            return;
        }

        LAS2XYZ las2xyz = new LAS2XYZ(this, "Extracting XYZ coordinates..");
        las2xyz.setSource(srcFolder);
        las2xyz.setAddGeoInfo(las2xyzAddGeoInfo);
        las2xyz.setTarget(jtxtlas2xyzFileOut.getText());

        new Thread(las2xyz).start();
    }

    /**
     * Multi-file chooser for sampling. On approval it fills the source list and proposes an output
     * folder; cancelling clears both.
     */
    private void jbttlas2lasFileInActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Open file(s)... ");
        fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        fc.setFileFilter(new LiDARFileFilter());
        fc.setCurrentDirectory(curDir);
        int result = fc.showOpenDialog(null);

        if (result == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            // The source folder is taken from the first selected file.
            srclas2lasFolder = files[0].getParent();
            // curDir is set to a file here. JFileChooser.setCurrentDirectory uses the parent of a
            // non-directory, so later choosers still open in that folder.
            curDir = files[0];
            srclas2lasFiles = "";
            // Each path gets a trailing separator; for example, on Unix /d/a.las and /d/b.las give
            // "/d/a.las:/d/b.las:".
            for (File file : files) {
                srclas2lasFiles = srclas2lasFiles + file.getAbsolutePath()
                        + System.getProperty("path.separator");
            }
            jtxtlas2lasFileIn.setText(srclas2lasFiles);
            // The default output is a lassample subfolder of the source folder, for example
            // /d/lassample.
            dstlas2lasFiles = srclas2lasFolder + System.getProperty("file.separator") + "lassample";
            jtxtlas2lasFileOut.setText(dstlas2lasFiles);
        } else {
            // Cancelling clears the inputs and output, so a later Save As first asks for input
            // files.
            srclas2lasFolder = "";
            srclas2lasFiles = "";
            jtxtlas2lasFileIn.setText("");
            dstlas2lasFiles = "";
            jtxtlas2lasFileOut.setText("");
        }
    }

    /**
     * Chooses the sampling output folder and requires an input selection first. A cancelled dialog
     * falls back to the lassample subfolder of the input folder.
     */
    private void jbttlas2lasFileOutActionPerformed(java.awt.event.ActionEvent evt) {
        if (srclas2lasFiles == null || srclas2lasFolder == null || srclas2lasFiles.trim().length() <= 0 || srclas2lasFolder.trim().length() <= 0) {
            JOptionPane.showMessageDialog(null, "Please choose input file(s) first");
            dstlas2lasFiles = "";
        } else {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Save as... (warning: old file(s) will be replaced) ");
            fc.setMultiSelectionEnabled(false);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setCurrentDirectory(curDir);
            int result = fc.showSaveDialog(null);
            if (result == JFileChooser.APPROVE_OPTION) {
                dstlas2lasFiles = fc.getSelectedFile().getAbsolutePath();
                // The output must differ from the input folder. Equal paths, compared ignoring
                // case, are replaced by the lassample subfolder and an error dialog is shown.
                if (srclas2lasFolder.equalsIgnoreCase(dstlas2lasFiles)) {
                    dstlas2lasFiles = srclas2lasFolder + System.getProperty("file.separator") + "lassample";
                    JOptionPane.showMessageDialog(null, ("Cannot save to the"
                            + " same place with input file(s)! Choose a new"
                            + " ouput folder or use the generated output folder."), "Target Folder Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            } else {
                dstlas2lasFiles = srclas2lasFolder + System.getProperty("file.separator") + "lassample";
            }
        }
        // The field always shows dstlas2lasFiles, which is empty when no input had been chosen.
        jtxtlas2lasFileOut.setText(dstlas2lasFiles);
    }

    /**
     * Works like the LAS2LAS input chooser, but fills the extraction fields and proposes an xyz
     * subfolder as output.
     */
    private void jbttlas2xyzFileInActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Open file(s)... ");
        fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        fc.setFileFilter(new LiDARFileFilter());
        fc.setCurrentDirectory(curDir);
        int result = fc.showOpenDialog(null);

        if (result == JFileChooser.APPROVE_OPTION) {
            File[] files = fc.getSelectedFiles();
            srclas2xyzFolder = files[0].getParent();
            curDir = files[0];
            srclas2xyzFiles = "";
            for (File file : files) {
                srclas2xyzFiles = srclas2xyzFiles + file.getAbsolutePath()
                        + System.getProperty("path.separator");
            }
            jtxtlas2xyzFileIn.setText(srclas2xyzFiles);
            dstlas2xyzFiles = srclas2xyzFolder + System.getProperty("file.separator") + "xyz";
            jtxtlas2xyzFileOut.setText(dstlas2xyzFiles);
        } else {
            srclas2xyzFolder = "";
            srclas2xyzFiles = "";
            jtxtlas2xyzFileIn.setText("");
            dstlas2xyzFiles = "";
            jtxtlas2xyzFileOut.setText("");
        }
    }

    /**
     * Chooses the extraction output folder with the same rules as the sampling one: input
     * required, input folder refused, cancel gives a default.
     */
    private void jbttlas2xyzFileOutActionPerformed(java.awt.event.ActionEvent evt) {
        if (srclas2xyzFiles == null || srclas2xyzFolder == null || srclas2xyzFiles.trim().length() <= 0 || srclas2xyzFolder.trim().length() <= 0) {
            JOptionPane.showMessageDialog(null, "Please choose input file(s) first");
            dstlas2xyzFiles = "";
        } else {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Save as... (warning: old file(s) will be replaced) ");
            fc.setMultiSelectionEnabled(false);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setCurrentDirectory(curDir);
            int result = fc.showSaveDialog(null);
            if (result == JFileChooser.APPROVE_OPTION) {
                dstlas2xyzFiles = fc.getSelectedFile().getAbsolutePath();
                if (srclas2xyzFolder.equalsIgnoreCase(dstlas2xyzFiles)) {
                    // This fallback folder is named las2xyz, whereas choosing inputs proposes a
                    // folder named xyz.
                    dstlas2xyzFiles = srclas2xyzFolder + System.getProperty("file.separator") + "las2xyz";
                    JOptionPane.showMessageDialog(null, ("Cannot save to the"
                            + " same place with input file(s)! Choose a new"
                            + " ouput folder or use the generated output folder."), "Target Folder Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            } else {
                dstlas2xyzFiles = srclas2xyzFolder + System.getProperty("file.separator") + "las2xyz";
            }
        }
        jtxtlas2xyzFileOut.setText(dstlas2xyzFiles);
    }

    /**
     * Stores the checkbox state for the next extraction run.
     */
    private void jcblas2xyzAddGeoInfoItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            las2xyzAddGeoInfo = true;
        } else {
            las2xyzAddGeoInfo = false;
        }
    }

    /**
     * Stores the validation choice that genLASINF reads before writing the .inf file.
     */
    private void jcblasinfoValidateLASItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            lasinfoValidate = true;
        } else {
            lasinfoValidate = false;
        }
    }

    /**
     * Maps a coordinate system name from WKT to a position in the coordinate system box, ignoring
     * case and surrounding blanks. For example, " SPCS " gives 2 and "geoc" gives 3; null, blank
     * or unrecognised names give 0, geographic.
     */
    private int getCoordinateSystem(String cs) {
        int id = 0;
        if (cs != null && cs.trim().length() > 0) {
            cs = cs.trim().toLowerCase();
            if (cs.equalsIgnoreCase(Key.GEO.toString()) || cs.equalsIgnoreCase("geo")
                    || cs.equalsIgnoreCase("geog") || cs.equalsIgnoreCase("geographic")
                    || cs.equalsIgnoreCase("geodetic")) {
                id = 0;
            } else if (cs.equalsIgnoreCase(Key.UTM.toString()) || cs.equalsIgnoreCase("utm")) {
                id = 1;
            } else if (cs.equalsIgnoreCase(Key.SPC.toString()) || cs.equalsIgnoreCase("spc")
                    || cs.equalsIgnoreCase("spcs")) {
                id = 2;
            } else if (cs.equalsIgnoreCase(Key.XYZ.toString()) || cs.equalsIgnoreCase("xyz")
                    || cs.equalsIgnoreCase("geocentric") || cs.equalsIgnoreCase("geoc")) {
                id = 3;
            }
        }
        return id;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The system look-and-feel set here is replaced by the cross-platform one in the
        // constructor; a failure here is ignored.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // The window is created and shown on the event dispatch thread, which is where Swing
            // components are meant to be built.
            public void run() {
                new LASinfo().setVisible(true);
            }
        });
    }

}
