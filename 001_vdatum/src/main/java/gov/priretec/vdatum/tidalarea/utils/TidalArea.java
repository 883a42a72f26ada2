/*
 * Builds index and metadata files for folders of GTX transformation grids: per-folder MET metadata
 * and KML for tidal grid folders, a properties-style INF for a folder of GTX grids, and, for a
 * folder of tidal areas, a combined tidal_area.inf plus a binary tidal_area.dat of boundary
 * polygon vertices. main reads a numeric menu choice from standard input and dispatches to
 * genMET_KML or genINF, and genINF picks genNonTidalINF or genTidalINF from the task argument.
 * genTidalINF calls genMET for every tidal subfolder before reading the MET back, so MET values
 * flow into tidal_area.inf. It also appends each area's polygon vertices to the one dat file and
 * records each polygon's byte offset. Release dates come from running the Windows cmd dir command
 * with /tc and reading its output, and every INF and MET file is stored through SortedProperties
 * so its keys come out sorted.
 */
package gov.priretec.vdatum.tidalarea.utils;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumMessage;
import gov.priretec.vdatum.tidalarea.TidalPolygon;
import gov.priretec.vdatum.transgrid.TransgridException;
import gov.priretec.vdatum.transgrid.TransgridGTX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Tidal Area Util
 */
public class TidalArea {
    
    /**
     * Platform line separator, used to end the lines of console menus and usage text.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    public static void main(String[] args) {
        // Fewer than two arguments only prints the usage text and returns, because both menu
        // branches below index args[1] and option 2 also reads args[0].
        if (args == null || args.length < 2) {
            StringBuilder sb = new StringBuilder();
            sb.append("VDatum New Usages in command line: ").append(NEWLINE);
            sb.append("a. java -jar vdatum.jar -util -tidalarea -f_tidalgrid <input_grid_folder>").append(NEWLINE);
            sb.append("   -Generate a metadata (MET)and KML files of a tidal transformation grid folder").append(NEWLINE);
            sb.append("b. java -jar vdatum.jar -util -tidalarea -f_coreinf <input_core_grid_folder> ").append(NEWLINE);
            sb.append("   -Generate INF file(s) for /core/ grids such as NADCON.inf;").append(NEWLINE);
            sb.append("c. java -jar vdatum.jar -util -tidalarea -f_datinf <input_all_grids_folder>").append(NEWLINE);
            sb.append("   -Generate tidal_area.inf and tidal_area.dat, and RE-Generate MET and KML files for ALL tidal grids.").append(NEWLINE);
            System.out.println(sb.toString());
            return;
        }  
        
        // This notice prints once, before the menu; with two arguments the tool runs interactively
        // from here on.
        StringBuilder sb = new StringBuilder();
        sb.append("Usage: ").append(NEWLINE);
        sb.append("- Generate INF file(s) for /core/ grids such as NADCON.inf; ").append(NEWLINE);
        sb.append("- Generate a metadata (MET)and KML files of a tidal transformation grid folder;").append(NEWLINE);
        sb.append("- Generate the tidal_area.inf and tidal_area.dat. Required: MET, BND(optional); ").append(NEWLINE);
        sb.append(NEWLINE);
        System.out.println(sb.toString());
                
        // Seeded above zero so the loop runs at least once; every choice other than 1 or 2 returns
        // from main through the default branch, so the loop condition itself never ends the loop.
        int option = 100;        
        while (option > 0) {                        
            sb = new StringBuilder();
            sb.append("Options: ").append(NEWLINE);
            sb.append("  1. Generate metadata (MET) and KML of a dataset or multiple dataset").append(NEWLINE);
            sb.append("  2. Generate tidal_area.inf and tidal_area.dat, or .INF of /core/ grids such as NADCON.inf").append(NEWLINE);
            sb.append("  Default: Exit this program.").append(NEWLINE);
            System.out.println(sb.toString());
            
            // set up BufferedReader to grab user input from the keyboard
            BufferedReader inputStream = new BufferedReader(new InputStreamReader(System.in)); 
            System.out.print("Choose an option: ");
            // A non-numeric line throws NumberFormatException, and at end of input readLine
            // returns null, which parseInt also rejects; either way option becomes 0 and the
            // default branch exits.
            try {
                option = Integer.parseInt(inputStream.readLine());
            } catch (Exception e) {
                System.out.println("[TidalArea] Invalid option. Bye now!");
                option = 0;
            }

            switch (option) {
                case 1:
                    // Option 1 treats the second argument as one tidal grid folder and regenerates
                    // its MET and then its KML.
                    genMET_KML(args[1]);

                    break;
                case 2:
                    // Option 2 passes the first argument as the task selector and the second as
                    // the folder; a selector containing neither coreinf nor datinf does nothing.
                    genINF(args[0], args[1]);
      
                    break;
                default:
                    System.out.println("Bye bye!");
                    return;
            }
        }
    }
    
    // the first param selects the task (coreinf or datinf), the second one is the folder to process
    private static void genINF(String arg1stParam, String pathname2ndParam) {
        System.out.println("In genINF now, the input parameters are "+arg1stParam+"; "+pathname2ndParam+"\n");
        // Stays 100, which matches no case, when the selector holds neither word; coreinf is
        // tested first, so a selector containing both runs the core task.
        int finaltaskNo = 100;
        if (arg1stParam.contains("coreinf")){
        	finaltaskNo = 21;
        }else if(arg1stParam.contains("datinf")){
        	finaltaskNo = 22;
        }
        
        // Any exception that escapes either task is caught and dropped here, so control returns to
        // the menu loop in main.
        try {
            // the path name is the path of a folder
            File inFolder= new File(pathname2ndParam);
            switch (finaltaskNo) {
                case 21: //generate .inf for each core gtx file in a core grid folder
                	genNonTidalINF(inFolder);
                    break;
                case 22: //generate tidal_area.inf and tidal_area.dat for multiple tidal areas in a tidal grids folder
                	genTidalINF(inFolder);
                	break;
                default:
                	break;
                }
        } catch (Exception e) {
        }
    }
    
    /**
     * Writes one INF for a folder of GTX grids: one block of extent, size, spacing and
     * relative-source keys per grid, plus the grid list, a release date and fixed horizontal datum
     * and coordinate system keys.
     */
    private static void genNonTidalINF(File inFolder) {
    	  System.out.println("In genNonTidalINF(File inFolder)!");
    	  //the inFolder is the path of a core grid folder containing multiple, individual core grids
          File coreFolder= inFolder;
          // Only isIGLD changes in this method; it alone decides which source path form and which
          // output location are used.
          boolean isIGLD = false;
          boolean isCORE = false;
          String coreFolderName = coreFolder.getName();
 	      // Name of the parent directory, used as the first segment of each relative source path;
 	      // getParent returns null for a path with no parent, and new File(null) then throws
 	      // NullPointerException.
 	      String coreParp = new File(coreFolder.getParent()).getName();

    	  // A folder whose name contains igld in any case becomes its own source prefix, so
    	  // sources read folder/grid.gtx instead of parent/folder/grid.gtx.
    	  if(coreFolderName.toLowerCase().contains("igld")){
    		  isIGLD = true;  
    		  coreParp = coreFolderName;
 	      }
         
          // listFiles returns null when the path is not a readable directory, and the loop then
          // throws; its order is not specified, which decides which entry extents[0] is further
          // down.
          File[] extents= coreFolder.listFiles();
          String fileName;
          StringBuilder grids = new StringBuilder();
          SortedProperties coreProp = new SortedProperties();
          
          for (File extent : extents) {
              fileName=extent.getName();
              // Matches any name containing .gtx after its first character, and the grid name is
              // everything before the last occurrence; for example a.gtx gives grid a, while a
              // name that starts with .gtx is skipped.
              if (fileName.lastIndexOf(".gtx")>0) {
            	
                  String gridName=(fileName.substring(0, fileName.lastIndexOf(".gtx"))); 
                  try {
                      // A grid whose open throws TransgridException is reported on stderr and left
                      // out of the grid list.
                      TransgridGTX grid = new TransgridGTX(extent.getAbsolutePath());
                      // Each key is the grid name, a dot and a Key name, so several grids share
                      // one flat properties file without collisions; angles pass through
                      // Registry.angularFormat and counts are written as plain integers.
                      coreProp.put(gridName+"."+Key.MINLAT, Registry.angularFormat(grid.minLatitude()));
                      coreProp.put(gridName+"."+Key.MINLON, Registry.angularFormat(grid.minLongitude()));
                      coreProp.put(gridName+"."+Key.MAXLAT, Registry.angularFormat(grid.maxLatitude()));
                      coreProp.put(gridName+"."+Key.MAXLON, Registry.angularFormat(grid.maxLongitude()));
                      coreProp.put(gridName+"."+Key.COLS, String.valueOf(grid.width()));
                      coreProp.put(gridName+"."+Key.ROWS,String.valueOf(grid.height()));
                      coreProp.put(gridName+"."+Key.SPACING_LAT, Registry.angularFormat(grid.latSpacing()));
                      coreProp.put(gridName+"."+Key.SPACING_LON, Registry.angularFormat(grid.lonSpacing()));
                      //record the relative path of the grid file in the inf file
                      if(isCORE==false&&isIGLD==false) {
                          // Example: parent folder p and folder f holding a.gtx give the source p,
                          // separator, f, separator, a.gtx.
                          coreProp.put(gridName+"."+Key.SOURCE, coreParp + System.getProperty("file.separator") + coreFolderName + System.getProperty("file.separator") +gridName + ".gtx");
                      }else{//inFolder is an igld folder
                          coreProp.put(gridName+"."+Key.SOURCE, coreParp + System.getProperty("file.separator") +gridName + ".gtx");
                      }
                      
                      // Each name is followed by a semicolon, so two grids a and b give a;b; under
                      // the GRIDS key.
                      grids.append(gridName).append(";");
                  } catch (TransgridException e1) {
                      System.err.println("[TransgridException] Unable to add [" + gridName + "]");
                  }
              }
          }
          System.out.println("grids is " + grids);
          
          //get released date from created date of grid file.
          String recentDate = "";
          // The release date is the first token of the sixth line that the Windows dir command
          // prints for the first listed entry with /tc, which lists creation times; where cmd
          // cannot be run, exec throws IOException and the date stays empty.
          try{
        	  //run cmd command
    	      Process p =  Runtime.getRuntime().exec("cmd /c dir " + extents[0].getAbsolutePath() + " /tc");
    	      System.out.println("files[0].getAbsolutePath() is: "+extents[0].getAbsolutePath());
    	      
    	      //get the 6 line info 
    	      String line = "";
    	      BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
    	      
    	      // Reads six lines and keeps only the last; the earlier lines are discarded.
    	      for(int i = 0; i < 6; i++){
    	    	  line = in.readLine(); 
    	      }
    	      System.out.println("The 6 line data is: "+ line);
    	      
    	      //get released date, the first token of the line
    	      StringTokenizer tokenizer = new StringTokenizer(line);
    	      recentDate = tokenizer.nextToken();
    	      System.out.println("The releasedDate is: "+ recentDate);
    	      
    	  } catch (IOException ex) {
    	      VDatumMessage.show(ex, "Unable to get released date from gtx file.");
    	  }
    	  // The key is written even when the date could not be read, with an empty value in that
    	  // case.
    	  coreProp.put(Key.RELEASED_DATE.toString(), recentDate);
    	
          coreProp.put(Key.GRIDS.toString(), grids.toString());
          // Horizontal datum and coordinate system are the same fixed values for every grid in the
          // folder.
          coreProp.put(Key.HORZ.toString(), "NAD83");
          coreProp.put(Key.COOR_SYSTEM.toString(), "geographic");
          System.out.println("the coreProp is: " + coreProp.toString());
          // Non-IGLD output goes beside the folder, so folder parent/f yields parent/f.inf; an
          // IGLD folder gets f.inf inside itself, as the else branch below builds.
          String infPath = coreFolder.getParent() + System.getProperty("file.separator") + coreFolderName +".inf";
          FileOutputStream output = null;          
          try {
              if(isCORE==false&&isIGLD==false) {
            	  System.out.println("JDOE - Begin to write core inf file into core folder!");
	              output = new FileOutputStream(infPath);
	              coreProp.store(output, null);
              }else{
            	  output = new FileOutputStream(coreFolder.getAbsolutePath()+ System.getProperty("file.separator")+coreFolderName+ ".inf");
            	  coreProp.store(output, null);
              }
         
          } catch (Exception e) {
              System.err.println("[Exception] Unable to generate [" + infPath + ". " + "Error: " +
                      e.getMessage());
          } finally {
              // output is null only when opening the stream failed, which the else branch reports
              // after the error message above.
              if (output != null) {
                  try {
                      output.flush();
                      output.close();
                  } catch (Exception e) {
                      System.err.println("Finally [Exception] Unable to generate [" + infPath 
                              + ". " + "Error: " + e.getMessage());
                  }
              }
              else {System.out.println("Getting FileOutputStream failed!\n"); }
          }
    }
    
    /**
     * Joins path and name with the platform separator and asks the file system; a directory with
     * that name also counts as existing.
     */
    private static boolean exists(String path, String fileName)  {
        return (new File(path + System.getProperty("file.separator") + fileName)).exists();
    }
    
    /**
     * A folder counts as a tidal area only when all seven named grids are present; lwd.gtx, which
     * genMET treats as optional, is not required.
     */
    private static boolean isTidal(File folder) {
        String path = folder.getAbsolutePath();
        return exists(path, "tss.gtx") && 
                exists(path, "mhhw.gtx") && 
                exists(path, "mhw.gtx") && 
                exists(path, "dtl.gtx") && 
                exists(path, "mllw.gtx") && 
                exists(path, "mlw.gtx") && 
                exists(path, "mtl.gtx");
    }
    
    /**
     * Rebuilds tidal_area.inf and tidal_area.dat in the given folder from each tidal subfolder's
     * regenerated MET and its BND polygon file.
     */
    private static void genTidalINF(File inFolder)  {
        OutputStream output = null;
        
        File tidalFolder= inFolder;
        String tidalInfPath = tidalFolder + System.getProperty("file.separator") + "tidal_area.inf";
        String tidalDatPath = tidalFolder + System.getProperty("file.separator") + "tidal_area.dat";
        int areaCount = 0;
        RandomAccessFile tidalDat = null;
        File tidalDatFile = new File(tidalDatPath);
        // The old dat is deleted first because opening in rw mode writes from offset 0 without
        // truncating, so bytes from a longer previous file would otherwise remain at its end.
        if (tidalDatFile.exists()) {
            tidalDatFile.delete();
        }
        // Failing to open the dat ends the whole task before any MET, KML or INF is touched.
        try {
            tidalDat = new RandomAccessFile(tidalDatPath, "rw");
        } catch (FileNotFoundException e1) {
            System.out.println("[genTidalINF] Failed to open ["
                    + tidalDatPath + "] to write.");
            return;
        }
        // Byte offset of the next vertex in tidal_area.dat; it is declared outside the folder
        // loop, so offsets keep counting across every area written into the one file.
        long address = 0;           
        // Collects the keys of all areas and is stored only after the loop, once at least one area
        // was found.
        SortedProperties tidalProp = new SortedProperties();
        // Becomes the GRIDS list, e.g. a;b; for two tidal subfolders a and b.
        StringBuilder areas = new StringBuilder();
        File[] extents= tidalFolder.listFiles();

        for (int i = 0; i < extents.length; i++) {
            if (extents[i].isDirectory()) {
                String folderName = extents[i].getName();
                String folderPath = extents[i].getAbsolutePath();
                String metFile = "";
                System.out.println("Viewing [" + folderName + "]");
                // Subfolders missing any of the seven tidal grids are skipped entirely: no MET,
                // KML, INF keys or dat bytes, and they do not count in areaCount.
                if (isTidal(extents[i])) {
                    FileInputStream fis = null;
                    try {
                        Properties prop = new Properties();
                        // The MET is looked for at f/f.met inside subfolder f.
                        metFile = folderPath + System.getProperty("file.separator") + folderName + ".met";
                        File met = new File(metFile);

                        // An existing readable MET is printed and then regenerated; both branches
                        // call genMET, so the MET is always rewritten before its values are
                        // copied.
                        if (met.exists() && met.canRead()) {
                            fis = new FileInputStream(metFile);
                            prop.load(fis);
                            System.out.println("[" + metFile + "]:");
                            Enumeration<?> enumeration = prop.keys();
                            String key;
                            String property;
                            while (enumeration.hasMoreElements()) {
                                key = (String) enumeration.nextElement();
                                property = (String) prop.get(key);
                                System.out.println(key + ": " + property);
                            }
                            genMET( extents[i]);
                            // Loading the rewritten MET into the same Properties overlays it: keys
                            // in the new file replace the old values, while keys found only in the
                            // old MET survive into the copy below.
                            fis = new FileInputStream(metFile);
                            prop.load(fis);
                        }
                        else {
                            System.out.println("Generating [" + metFile + "]..");
                            genMET( extents[i]);
                            fis = new FileInputStream(metFile);
                            prop.load(fis);
                        }
                        
                        System.out.println("Adding [" + folderName + "]" );
                        areas.append(folderName).append(";");
                        // Every key for an area is prefixed with its folder name, which also
                        // serves as its source, so area f yields keys of the form f.key.
                        tidalProp.put(folderName + "." + Key.SOURCE.toString(), folderName);
                        // The bounds are formatted again with Registry.angularFormat; a missing
                        // MET value is null, and Properties.put rejects a null value with
                        // NullPointerException, which the catch below reports, skipping this
                        // area's remaining keys.
                        tidalProp.put(folderName + "." + Key.MINLAT.toString(), Registry.angularFormat(prop.getProperty(Key.MINLAT.toString())));
                        tidalProp.put(folderName + "." + Key.MINLON.toString(), Registry.angularFormat(prop.getProperty(Key.MINLON.toString())));
                        tidalProp.put(folderName + "." + Key.MAXLAT.toString(), Registry.angularFormat(prop.getProperty(Key.MAXLAT.toString())));
                        tidalProp.put(folderName + "." + Key.MAXLON.toString(), Registry.angularFormat(prop.getProperty(Key.MAXLON.toString())));
                        
                        tidalProp.put(folderName + "." + Key.DESCRIPTION.toString(), prop.getProperty(Key.DESCRIPTION.toString()));
                        tidalProp.put(folderName + "." + Key.TIDAL_EPOCH.toString(), prop.getProperty(Key.TIDAL_EPOCH.toString()));
                        tidalProp.put(folderName + "." + Key.HORZ.toString(), prop.getProperty(Key.HORZ.toString()));
                        tidalProp.put(folderName + "." + Key.COOR_SYSTEM.toString(), prop.getProperty(Key.COOR_SYSTEM.toString()));
                        
                        // Release dates are kept per source kind, under the prefixes f.tidal.,
                        // f.tss. and f.bnd., copied from the matching tidal., tss. and bnd. keys
                        // of the MET.
                        tidalProp.put(folderName + ".tidal." + Key.RELEASED_DATE.toString(), prop.getProperty("tidal." + Key.RELEASED_DATE.toString()));
                        tidalProp.put(folderName + ".tss." + Key.RELEASED_DATE.toString(), prop.getProperty("tss." + Key.RELEASED_DATE.toString()));
                        tidalProp.put(folderName + ".bnd." + Key.RELEASED_DATE.toString(), prop.getProperty("bnd." + Key.RELEASED_DATE.toString()));

                        // The accuracy block is copied only when the loaded MET has the sigma key
                        // built with MCU; genMET writes that key only for a folder with a
                        // ten-token entry in vdatum_accuracy.txt.
                        if (prop.getProperty(Key.SIGMA.merge(Key.MCU)) != null) {
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.NAVD88.merge(Key.MSL)), prop.getProperty(Key.SIGMA.merge(Key.NAVD88.merge(Key.MSL))));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MSL.merge(Key.MHHW)), prop.getProperty(Key.SIGMA.merge(Key.MSL.merge(Key.MHHW))));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MSL.merge(Key.MHW)), prop.getProperty(Key.SIGMA.merge(Key.MSL.merge(Key.MHW))));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MSL.merge(Key.MLW)), prop.getProperty(Key.SIGMA.merge(Key.MSL.merge(Key.MLW))));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MSL.merge(Key.MLLW)), prop.getProperty(Key.SIGMA.merge(Key.MSL.merge(Key.MLLW))));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MSL.merge(Key.MTL)), prop.getProperty(Key.SIGMA.merge(Key.MSL.merge(Key.MTL))));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MSL.merge(Key.DTL)), prop.getProperty(Key.SIGMA.merge(Key.MSL.merge(Key.DTL))));
                            
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MSL), prop.getProperty(Key.SIGMA.merge(Key.MSL)));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MHHW), prop.getProperty(Key.SIGMA.merge(Key.MHHW)));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MHW), prop.getProperty(Key.SIGMA.merge(Key.MHW)));                                
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MTL), prop.getProperty(Key.SIGMA.merge(Key.MTL)));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.DTL), prop.getProperty(Key.SIGMA.merge(Key.DTL)));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MLW), prop.getProperty(Key.SIGMA.merge(Key.MLW)));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MLLW), prop.getProperty(Key.SIGMA.merge(Key.MLLW)));     
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.MCU), prop.getProperty(Key.SIGMA.merge(Key.MCU)));
                            tidalProp.put(folderName + "." + Key.SIGMA.merge(Key.UNIT), prop.getProperty(Key.SIGMA.merge(Key.UNIT)));
                        }
                    } catch (Exception e) {
                        // A failure here leaves this area's INF keys partly written, but the area
                        // is still listed and counted and its boundary polygons are still
                        // processed.
                        VDatumMessage.show(e, "[genTidalINF] Unable to read from MET file.");
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                System.err.println("[genTidalINF] Unable to close [" + metFile + "]");
                            }
                        }
                    }

                    // When f/f.bnd is missing or unreadable, a Swing file dialog opened in the
                    // tidal folder asks for one, and the chosen file is moved with renameTo onto
                    // that path; cancelling leaves bnd pointing at the missing file.
                    String bndFile = folderPath + System.getProperty("file.separator") + folderName + ".bnd";
                    File bnd = new File(bndFile);
                    
                    if (!bnd.exists() || !bnd.canRead()) {
                        JFileChooser fileChooser = new JFileChooser();
                        fileChooser.setDialogTitle("Locate boundary polygon file for [" + folderName + "]");
                        fileChooser.setMultiSelectionEnabled(false);
                        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        fileChooser.setCurrentDirectory(new File(tidalDatPath).getParentFile());
                        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                            //rename bnd
                            File selection = fileChooser.getSelectedFile();
                            if (!selection.getName().equalsIgnoreCase(bndFile)) {
                                selection.renameTo(bnd);
                                bnd = new File(bndFile);
                            }                                
                        }                            
                    }                                  
                    
                    String kmlFile = folderPath + System.getProperty("file.separator") + folderName + ".kml";
                    
                    File kml = new File (kmlFile);
                    // Any existing KML is deleted before BND2KML is constructed from the boundary
                    // file, so both branches leave only what that constructor writes.
                    if (!kml.exists()) {
                        System.out.println("Generating [" + kmlFile + "]..");
                        new BND2KML(bnd);
                    } else {
                        kml.delete();
                        new BND2KML(bnd);
                    }
                    
                    // Without a readable BND the area is still listed in GRIDS but gets a polygon
                    // count of 0 and adds no dat bytes.
                    if (bnd.exists() && bnd.canRead()) {
                        try {
                            BufferedReader ir = new BufferedReader(
                                    new InputStreamReader(
                                            new FileInputStream(bndFile)));
                            // Room for 100 polygons per boundary file; tp is rebuilt for each area
                            // while address carries on from earlier areas.
                            TidalPolygon[] tp = new TidalPolygon[100];
                            String line;
                            int NumbPolys = 0;
                            int polygonPointCount = 0;
                            // True while inside a polygon, that is, between its opening and
                            // closing ID-1 lines.
                            boolean firstPoint = false;
                            boolean polygonTypePresent = false;
                            // Bounds start inverted, min above any possible value and max below,
                            // so the first vertex sets both; they are reset for each new polygon.
                            double polyMaxLat = -90;
                            double polyMinLat = 90;
                            double polyMinLon = 360;
                            double polyMaxLon = -360;
                            try {
                                while ((line = ir.readLine()) != null) {
                                    StringTokenizer st = 
                                        new StringTokenizer(line, " ,;\t");
                                    if (st.countTokens() < 3) continue;

                                    // check for polygon type
                                    if (st.countTokens() > 3) {
                                        polygonTypePresent = true;
                                    }

                                    // Field order on each line is longitude, latitude, point ID.
                                    double lon = 
                                        new Double(st.nextToken()).doubleValue();
                                    double lat = 
                                        new Double(st.nextToken()).doubleValue();
                                    int ID = 
                                        new Integer(st.nextToken()).intValue();

                                    // change longitude west values to cartesian
                                    // coordinates for internal consistency
                                    double cartesianLon = lon;
                                    // Western longitudes are shifted into the 0 to 360 range, e.g.
                                    // -76.25 becomes 283.75, and lon takes the shifted value too,
                                    // so both agree from here on.
                                    if (lon < 0) {
                                        cartesianLon += 360;
                                        lon = cartesianLon;
                                    }

                                    // an ID of 1 opens or closes a polygon
                                    if (ID == 1) {
                                        // Each ID-1 line toggles the state: the first opens a
                                        // polygon whose address is the current dat offset, and the
                                        // next closes it and goes to the final-point branch below.
                                        firstPoint = !firstPoint;
                                        if (firstPoint) {
                                            // store address of first point 
                                            // in polygon object
                                            tp[NumbPolys] = new TidalPolygon();
                                            tp[NumbPolys].setAddress(address);
                                            polygonPointCount = 0;
                                            if (polygonTypePresent) {
                                                tp[NumbPolys].setPolygonType
                                                    (new Integer(st.nextToken()).intValue());
                                            } else {
                                                // default type
                                                tp[NumbPolys].setPolygonType(0);
                                            }
                                            polyMaxLat = -90;
                                            polyMinLat = 90;
                                            polyMinLon = 360;
                                            polyMaxLon = -360;
                                        }
                                    }

                                    //write lat lon to tidal_area.dat
                                    int ilat = (int) (lat * 1000000.0f);
                                    int ilon = (int) (cartesianLon * 1000000.0f);
                                    // Points inside an open polygon, including its opening point,
                                    // update its bounds; the closing point is written and counted
                                    // but does not widen the bounds.
                                    if (firstPoint) {
                                        if (lat > polyMaxLat) {
                                            polyMaxLat = lat;
                                        }
                                        if (lat < polyMinLat) {
                                            polyMinLat = lat;
                                        }
                                        if (lon > polyMaxLon) {
                                            polyMaxLon = lon;
                                        }
                                        if (lon < polyMinLon) {
                                            polyMinLon = lon;
                                        }

                                        // RandomAccessFile.writeInt stores four big-endian bytes,
                                        // latitude before longitude, so each vertex takes eight
                                        // bytes of the dat.
                                        tidalDat.writeInt(ilat);
                                        tidalDat.writeInt(ilon);
                                        polygonPointCount++;

                                        // increase address by 8 bytes
                                        // (two 4 byte integers written)
                                        address += 8;
                                    } else {
                                        // final point in polygon
                                        tidalDat.writeInt(ilat);
                                        tidalDat.writeInt(ilon);
                                        polygonPointCount++;

                                        // increase address by 8 bytes
                                        // (two 4 byte integers written)
                                        address += 8;

                                        // record polygon point count
                                        tp[NumbPolys].
                                            setNumberOfNodes
                                                (polygonPointCount);

                                        // setBounds takes max latitude, max longitude, min
                                        // latitude and min longitude in that order; example: a
                                        // polygon opened at offset 0 with three inner points and a
                                        // closing point counts 5 vertices and leaves address at 40
                                        // for the next polygon.
                                        tp[NumbPolys].setBounds(polyMaxLat, 
                                                polyMaxLon, 
                                                polyMinLat, 
                                                polyMinLon);
                                        NumbPolys++;
                                    }
                                }
                                System.out.println("Number of polygons: " + NumbPolys);
                                // The polygon count and the semicolon-joined TidalPolygon.toString
                                // results are stored per area, so each entry carries whatever that
                                // method renders of address, type, node count and bounds.
                                tidalProp.put(folderName + "." + Key.NUMPOL.toString(), String.valueOf(NumbPolys));
                                StringBuilder polygons = new StringBuilder();
                                for (int i2 = 0; i2 < NumbPolys; i2++) {
                                    polygons.append(tp[i2].toString()).append(";");
                                }
                                tidalProp.put(folderName + "." + Key.POLYGONS.toString(), polygons.toString());
                            } catch (FileNotFoundException e) {
                                System.err.println("[FileNotFoundException] Unable to get polygon coordinates [" + folderName + "]");
                                tidalProp.put(folderName + "." + Key.NUMPOL.toString(), "0");
                            } finally {
                                try {
                                    ir.close();
                                } catch (IOException e) {
                                }
                            }
                        } catch (IOException e) {
                            // A BND that cannot be opened or read lands here and records 0
                            // polygons, though any vertices already written stay in the dat and
                            // advance address.
                            System.err.println("[IOException] Unable to get polygon coordinates [" + extents[i].getName() + "]");
                            tidalProp.put(folderName + "." + Key.NUMPOL, "0");
                        }
                    } else {
                        System.out.println("[" + bndFile + "] not found.");
                        tidalProp.put(folderName + "." + Key.NUMPOL.toString(), "0");
                    }
                    // Counts every tidal subfolder that reaches this point, with or without
                    // polygons.
                    areaCount++;
                }
            } //end if directory
        } //end for

        // tidal_area.inf is written only when at least one tidal area was found; the dat file is
        // created either way and may be empty.
        if (areaCount > 0) {
            // The overall release date of the INF is the day the tool runs, in MM/dd/yyyy form.
            String today = new SimpleDateFormat("MM/dd/yyyy").
                format(new Date());
            
            tidalProp.put(Key.RELEASED_DATE.toString(), today);
            tidalProp.put(Key.GRIDS.toString(), areas.toString());
            
            try {
                output = new FileOutputStream(tidalInfPath);
                tidalProp.store(output, null);
            } catch (Exception e) {
                VDatumMessage.show(e, "[genTidalINF] Failed to write to tidal_area.inf.");
            }  finally {
                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                    } catch (Exception e) {
                        VDatumMessage.show(
                                e, "[genTidalINF] Unable to generate the tidal_area.inf and tidal_area.dat");
                    }
                }
            }
        }

        // The dat is closed after the INF is written, whether or not any area was found.
        if (tidalDat != null) {
            try {
              tidalDat.close();
            } catch (IOException ioe) {
              
            }
          }
        
        System.out.println("genTidalINF Done.\n");
    }
    
    /**
     * Regenerates the MET first and then the KML for one folder path; genKML may open a file
     * dialog when the BND is missing.
     */
    private static void genMET_KML(String inFolder) {
        System.out.println("In genMET_KML now, the input parameters are "+inFolder+"\n");
        genMET( new File(inFolder));
        genKML( new File(inFolder));
    }
    
    /**
     * Same BND lookup and KML regeneration as in genTidalINF for a single folder, except that the
     * dialog opens in the folder itself.
     */
    private static void genKML(File folder){
    	String folderName = folder.getName();
        String folderPath = folder.getAbsolutePath();
        String bndFile = folderPath + System.getProperty("file.separator") + folderName + ".bnd";
        File bnd = new File(bndFile);
        
        if (!bnd.exists() || !bnd.canRead()) {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle("Locate boundary polygon file for [" + folderName + "]");
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setCurrentDirectory(folder);
            
            if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                //rename bnd
                File selection = fileChooser.getSelectedFile();
                if (!selection.getName().equalsIgnoreCase(bndFile)) {
                    selection.renameTo(bnd);
                    bnd = new File(bndFile);
                }                                
            }                            
        }   
        
        String kmlFile = folderPath + System.getProperty("file.separator") + folderName + ".kml";
        File kml = new File (kmlFile);
        
        if (!kml.exists()) {
            System.out.println("Generating [" + kmlFile + "]..");
            new BND2KML(bnd);
        } else {
            kml.delete();
            new BND2KML(bnd);
        }
    	
    }
    /**
     * Writes f/f.met for a tidal folder f: bounds from its grids, the detected release date, fixed
     * datum fields and, when vdatum_accuracy.txt has an entry for f, the accuracy sigmas.
     */
    private static void genMET(File folder) {
        OutputStream output = null;
        Properties accuracy = new Properties();
        try {
            // The accuracy table is a properties file in the grid root; an empty or unreadable
            // table sets accuracy to null, which skips the sigma keys below.
            accuracy.load(new FileInputStream(Registry.VDATUM_GRIDPATH+System.getProperty("file.separator")+"vdatum_accuracy.txt"));
            if (accuracy.isEmpty()) {
                accuracy = null;
                
            }
        } catch (Exception e) {
            accuracy = null;
            VDatumMessage.show(e ,"[genMET] Unable to load vdatum_accuracy.txt");
        }     
        
        boolean correctFolder = true;
        String file = null;
        String folderPath = folder.getAbsolutePath();
        String folderName = folder.getName();

        double maxLat=0;
        double maxLon=0;
        double minLat=0;
        double minLon=0;

        // minLat and minLon come only from tss.gtx; each later grid can only lower maxLat and
        // maxLon, e.g. tss maxLat 40.0 and mllw maxLat 39.5 leave 39.5.
        file = "tss.gtx";
        try {
            TransgridGTX grid = new TransgridGTX(folderPath + System.getProperty("file.separator") + file);
            maxLat = grid.maxLatitude();
            maxLon = grid.maxLongitude();
            minLat = grid.minLatitude();            
            minLon = grid.minLongitude();
                    
            // file is reassigned before each open, so the exclusion message names the grid that
            // failed.
            file = "mllw.gtx";
            grid = new TransgridGTX(folderPath + System.getProperty("file.separator") + file);
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLongitude() < maxLon) {
                maxLon = grid.maxLongitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            
            file = "mlw.gtx";
            grid = new TransgridGTX(folderPath + System.getProperty("file.separator") + file);
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLongitude() < maxLon) {
                maxLon = grid.maxLongitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            
            file = "mhw.gtx";
            grid = new TransgridGTX(folderPath + System.getProperty("file.separator") + file);
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLongitude() < maxLon) {
                maxLon = grid.maxLongitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            
            file = "mhhw.gtx";
            grid = new TransgridGTX(folderPath + System.getProperty("file.separator") + file);
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLongitude() < maxLon) {
                maxLon = grid.maxLongitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            
            file = "mtl.gtx";
            grid = new TransgridGTX(folderPath + System.getProperty("file.separator") + file);
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLongitude() < maxLon) {
                maxLon = grid.maxLongitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            
            file = "dtl.gtx";
            grid = new TransgridGTX(folderPath + System.getProperty("file.separator") + file);
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLongitude() < maxLon) {
                maxLon = grid.maxLongitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            if (grid.maxLatitude() < maxLat) {
                maxLat = grid.maxLatitude();
            }
            file = "lwd.gtx";
            //lwd.gtx is optional, check if it exists in the tidal folder
            File feeds = new File(folderPath + System.getProperty("file.separator") + file) ;
            if(feeds.exists() && feeds.canRead()){
            	//if the lwd.gtx exists, then begin retrieve its information
            	grid = new TransgridGTX(folderPath + System.getProperty("file.separator") + file);
            	if (grid.maxLatitude() < maxLat) {
                    maxLat = grid.maxLatitude();
                }
                if (grid.maxLongitude() < maxLon) {
                    maxLon = grid.maxLongitude();
                }
                if (grid.maxLatitude() < maxLat) {
                    maxLat = grid.maxLatitude();
                }
                if (grid.maxLatitude() < maxLat) {
                    maxLat = grid.maxLatitude();
                }
            }
        } catch (TransgridException e) {
            // Any required grid that fails to open excludes the folder: no MET is written and an
            // existing one is left as it is.
            correctFolder = false;
            System.out.println("[" + folderPath + "] excluded: " + file + " not found.");
        }

        if (correctFolder) {
            //get the released date from the creation dates of the grid files.
            String recentDate = getCreatedDate(folderPath, "");
            String recentTidalDate = recentDate;
            String recentTssDate = recentDate;
            String recentBndDate = recentDate;            
            String folderID = folderName;            
            String ID = null;
            String oldTidalDate = null;
            String oldTssDate = null;
            String oldBndDate = null;
            String metFile = folderPath + System.getProperty("file.separator") + folderName + ".met";
            File met = new File(metFile);
            
            if (met.exists()) {
                Properties prop = new Properties();
                try {
                    prop.load(new FileInputStream(metFile));
                    if (!prop.isEmpty()) {
                        ID = prop.getProperty(Key.DESCRIPTION.toString());
                        if (ID == null) {
                            ID = prop.getProperty("desc");
                        }

                        oldTidalDate = prop.getProperty("tidal." + Key.RELEASED_DATE.toString());
                        oldTssDate = prop.getProperty("tss." + Key.RELEASED_DATE.toString());
                        oldBndDate = prop.getProperty("bnd." + Key.RELEASED_DATE.toString());
                    }
                } catch (IOException e) {
                    System.err.println("[genMET] Failed to get old desc. and released [" +
                            metFile + "]");
                } finally {
                    prop = null;
                }            
            }                        
            
            //the description for this area is always the folder name
            StringBuilder msg = new StringBuilder();
            msg.append("Choose a description for [").append(folderName).append("]:").append(NEWLINE);
            msg.append("  Default: ").append(folderName).append(NEWLINE);
            if (ID != null && ID.trim().length() > 0) {
                msg.append("  1. From existed MET: ").append(ID).append(NEWLINE);
            }
            msg.append("  2. Input from keyboard. ").append(NEWLINE);
            msg.append("Choose an option: ");

            String folderDesc = folderName;
            
            System.out.println(folderName + ".description = " + folderDesc);
            
            msg = new StringBuilder();
            msg.append("[").append(folderName).append("] Tidal Released Date (MM/dd/yyyy]: ").append(NEWLINE);
            msg.append("  0: (Default) newest creation date detected from transformation grids: ").append(recentDate).append(NEWLINE);
            if (oldTidalDate != null && oldTidalDate.trim().length() > 0) {
                msg.append("  1: From existed MET: ").append(oldTidalDate).append(NEWLINE);
            }
            msg.append("  2: Input from keyboard.").append(NEWLINE);
            msg.append("Choose an option: ");
            
            //the auto detected date is used as tidal released date
            recentTidalDate = recentDate;
         
            msg = new StringBuilder();
            msg.append("[").append(folderName).append("] TSS Released Date (MM/dd/yyyy]: ").append(NEWLINE);
            msg.append("  0: (Default) newest creation date detected from transformation grids: ").append(recentDate).append(NEWLINE);
            if (oldTssDate != null && oldTssDate.trim().length() > 0) {
                msg.append("  1: From existed MET: ").append(oldTssDate).append(NEWLINE);
            }
            msg.append("  2: Input from keyboard.").append(NEWLINE);
            msg.append("Choose an option: ");
            
            //the auto detected date is used as TSS released date
            recentTssDate = recentDate;

            msg = new StringBuilder();
            msg.append("[").append(folderName).append("] BND Released Date (MM/dd/yyyy]: ").append(NEWLINE);
            msg.append("  0: (Default) newest creation date detected from transformation grids: ").append(recentDate).append(NEWLINE);
            if (oldTssDate != null && oldTssDate.trim().length() > 0) {
                msg.append("  1: From existed MET: ").append(oldBndDate).append(NEWLINE);
            }
            msg.append("  2: Input from keyboard.").append(NEWLINE);
            msg.append("Choose an option: ");
            
            //the auto detected date is used as BND released date
            recentBndDate = recentDate;

            // Description, NAD83 horizontal datum, geographic coordinates, source, tidal epoch and
            // the four bounds are always written, with all three release dates equal to the
            // detected date.
            SortedProperties metProp = new SortedProperties();
            output = null;
            try {              
                metProp.put(Key.DESCRIPTION.toString(), folderDesc);
                metProp.put(Key.HORZ.toString(), "NAD83");
                metProp.put(Key.COOR_SYSTEM.toString(), "geographic");
                
                metProp.put("tidal." + Key.RELEASED_DATE.toString(), recentTidalDate);
                metProp.put("tss." + Key.RELEASED_DATE.toString(), recentTssDate);
                metProp.put("bnd." + Key.RELEASED_DATE.toString(), recentBndDate);
                
                metProp.put(Key.SOURCE.toString(), folderName);
                metProp.put(Key.TIDAL_EPOCH.toString(), "1983-2001");
                metProp.put(Key.MAXLAT.toString(), Registry.angularFormat(maxLat));
                metProp.put(Key.MAXLON.toString(), Registry.angularFormat(maxLon));
                metProp.put(Key.MINLAT.toString(), Registry.angularFormat(minLat));
                metProp.put(Key.MINLON.toString(), Registry.angularFormat(minLon));

                System.out.println("Area: " + folderDesc);

                // The entry is looked up by folder name and split on semicolons and tabs; only
                // exactly ten tokens are used: tokens one to seven are the NAVD88-to-MSL and
                // MSL-to-datum sigmas, token eight is shared by the seven single-datum sigmas,
                // token nine is the MCU sigma and token ten is not read.
                if (accuracy != null) {
                    String s = accuracy.getProperty(folderName);
                    if (s != null && s.trim().length() > 0) {                            
                        StringTokenizer st = new StringTokenizer(s, ";\t");
                        if (st.countTokens() == 10) {
                            // The unit of every sigma value is recorded as cm.
                            metProp.put(Key.SIGMA.merge(Key.UNIT), "cm");
                            metProp.put(Key.SIGMA.merge(Key.NAVD88.merge(Key.MSL)), st.nextToken());
                            metProp.put(Key.SIGMA.merge(Key.MSL.merge(Key.MHHW)), st.nextToken());
                            metProp.put(Key.SIGMA.merge(Key.MSL.merge(Key.MHW)), st.nextToken());
                            metProp.put(Key.SIGMA.merge(Key.MSL.merge(Key.MTL)), st.nextToken());
                            metProp.put(Key.SIGMA.merge(Key.MSL.merge(Key.DTL)), st.nextToken());
                            metProp.put(Key.SIGMA.merge(Key.MSL.merge(Key.MLW)), st.nextToken());
                            metProp.put(Key.SIGMA.merge(Key.MSL.merge(Key.MLLW)), st.nextToken());
                            String sigma = st.nextToken();
                            metProp.put(Key.SIGMA.merge(Key.MSL.toString()), sigma);
                            metProp.put(Key.SIGMA.merge(Key.MHHW.toString()), sigma);
                            metProp.put(Key.SIGMA.merge(Key.MHW.toString()), sigma);
                            metProp.put(Key.SIGMA.merge(Key.MTL.toString()), sigma);
                            metProp.put(Key.SIGMA.merge(Key.DTL.toString()), sigma);
                            metProp.put(Key.SIGMA.merge(Key.MLW.toString()), sigma);
                            metProp.put(Key.SIGMA.merge(Key.MLLW.toString()), sigma);
                            metProp.put(Key.SIGMA.merge(Key.MCU.toString()), st.nextToken());
                        }                            
                    }
                }
                
                // Opening the FileOutputStream replaces any existing MET, and SortedProperties
                // makes store write the keys in sorted order.
                output = new FileOutputStream(metFile);
                metProp.store(output, null);
            } catch (IOException e) {                
                VDatumMessage.show(e, "[genMET] failed [" + folderName + "]");
            } finally {
                if (output != null) {
                    try {
                        output.flush();
                        output.close();                        
                    } catch (IOException e) {
                        VDatumMessage.show(e, "[genMET] unable to close [" + folderName + ".met]");
                    }
                }
            }                                
        }
        System.out.println("MET Done!");
    }    

    // returns the later of recentDate and the creation date of the file, taken from line 6 of the dir output
    private static String getCreatedDate(String folderPath, String file, String recentDate) {
        // dir with /tc lists creation times; the first token of the sixth output line is taken as
        // the file's date and is assumed to be in MM/dd/yyyy form.
        try {                        
            Process p =  Runtime.getRuntime().exec(
                    "cmd /c dir " + folderPath + System.getProperty("file.separator") + file + " /tc");                        

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line="";
            for (int i=0; i<6; i++) line = in.readLine();    
            StringTokenizer st = new StringTokenizer(line);
            String tidalDate = st.nextToken();
            
            // A null or blank recentDate means no date yet, so the file's own date is returned
            // without being parsed.
            if (recentDate == null || recentDate.trim().length() <= 0) {
                return tidalDate;
            }

            // Returns whichever date is later, and equal dates keep recentDate; any failure, such
            // as cmd being unavailable, output shorter than six lines or an unparsable token,
            // returns recentDate unchanged.
            if (new SimpleDateFormat("MM/dd/yyyy").
                parse(recentDate).before(new SimpleDateFormat("MM/dd/yyyy").
                        parse(tidalDate))) {

                return tidalDate;
            }
            return recentDate;
        } catch (Exception e) {
            return recentDate;
        }        
    }
    
    /**
     * Folds over the seven required grids in a fixed order, so the result is the latest creation
     * date any of them reports; lwd.gtx is not consulted, and grids whose date cannot be read are
     * skipped.
     */
    private static String getCreatedDate(String folderPath, String recentDate) {
        recentDate = getCreatedDate(folderPath, "tss.gtx", recentDate);
        recentDate = getCreatedDate(folderPath, "mllw.gtx", recentDate);
        recentDate = getCreatedDate(folderPath, "mlw.gtx", recentDate);
        recentDate = getCreatedDate(folderPath, "mhw.gtx", recentDate);
        recentDate = getCreatedDate(folderPath, "mhhw.gtx", recentDate);
        recentDate = getCreatedDate(folderPath, "mtl.gtx", recentDate);
        recentDate = getCreatedDate(folderPath, "dtl.gtx", recentDate);
        return recentDate;
    }
    
    /**
     * keys() and entrySet() return sorted snapshots, with String keys in natural order, so store()
     * writes the keys sorted whether the runtime's Properties.store iterates keys() or entrySet().
     */
    private static class SortedProperties extends Properties {
        /**
         * <code>serialVersionUID</code> The serial version ID
         */
        private static final long serialVersionUID = 7088967716224338873L;

        /**
         * Copies the keys, sorts them by natural order with Collections.sort and returns an
         * enumeration over the copy; keys that are not mutually Comparable make the sort throw
         * ClassCastException.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public synchronized Enumeration keys() {
            Enumeration keysEnum = super.keys();
            Vector keyList = new Vector();
            while(keysEnum.hasMoreElements()){
                keyList.add(keysEnum.nextElement());
            }
            Collections.sort(keyList);
            return keyList.elements();
        }

        /**
         * Copies every entry into a TreeMap and returns its entry set, so iteration follows sorted
         * key order and changes made through the returned set do not reach this Properties.
         */
        @Override
        public Set<Map.Entry<Object, Object>> entrySet() {
            TreeMap<Object, Object> sorted = new TreeMap<Object, Object>();
            for (Map.Entry<Object, Object> e : super.entrySet()) {
                sorted.put(e.getKey(), e.getValue());
            }
            return sorted.entrySet();
        }
    }   
}
