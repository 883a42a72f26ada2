/*
 * Turns tidal-area folders, each holding a <folder name>.met extent file and a <folder name>.bnd
 * boundary file, into Google Earth KML files, and can also write numbered index files of network
 * links to them. main lets the user pick folders on the Swing event thread, resets the static
 * index state, creates the kml output folder and constructs TidalKML. The constructor and
 * getTidalFolder search the chosen folders depth-first and hand each qualifying folder to genKML.
 * genKML builds the output by copying fixed numbers of lines from template resources and replacing
 * chosen lines with names, extent corners and boundary points, so the template layouts and these
 * line counts must agree. The static reader, writer and counters carry the open index file from
 * one area to the next, so main must close the last index file after the constructor returns.
 */
package gov.priretec.vdatum.tidalarea.utils;

import gov.priretec.vdatum.Registry;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

public class TidalKML {
    
    /**
     * Folders as chosen by the user; each one is either an area folder itself or is searched below
     * for area folders.
     */
    private final File[] tidalFolders;
    /**
     * False when only the area KML files are written (BND2KML): no index entry and no copy to the
     * kml folder.
     */
    private final boolean index;
    /**
     * Template reader and output writer of the index file vdatum_tidal<n>.kml that is currently
     * open. They are static so that one index file spans several areas. Both are null when no
     * index file is open.
     */
    private static BufferedReader vtidalReader;
    private static BufferedWriter vtidalWriter;
    
    /**
     * Number of network links written to the current index file; it is reset to 0 when that file
     * is closed after its ninth link.
     */
    private static int numKML;
    /**
     * Suffix of the current index file name. It is incremented after each index file is closed, so
     * the files come out as vdatum_tidal0.kml, vdatum_tidal1.kml and so on.
     */
    private static int numVTidal;
    
    public static void main(String[] args) {
        try {
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    JFileChooser   fileChooser;

                    // The chooser opens at the grid path and accepts several directories. Each one
                    // may be an area folder or a parent of area folders.
                    fileChooser = new JFileChooser(Registry.VDATUM_GRIDPATH);
                    fileChooser.setDialogTitle("Locate a BND file");
                    fileChooser.setMultiSelectionEnabled(true);
                    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if(fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                        // The static index state is reset before processing, so a run starts at
                        // vdatum_tidal0.kml with an empty link count.
                        vtidalReader = null;
                        vtidalWriter = null;
                        numVTidal = 0;
                        numKML = 0;
                        // create KML folder for output kml
                        File kmlFolder = new File(Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "kml");
                        // The folder must exist before copy2KMLFolder writes area KML files into
                        // it. mkdir creates only this last directory, so the grid path itself must
                        // already exist.
                        if(!kmlFolder.exists()) {
                            kmlFolder.mkdir();
                        }
                        
                        // All KML generation happens inside the constructor, so the instance is
                        // not kept. When it returns, an index file may still be open with one to
                        // eight links.
                        new TidalKML(fileChooser.getSelectedFiles());
                        
                        // write to end of last vdatum_tidal
                        if(vtidalWriter != null) {
                            // The closing tags are written as literals and are not taken from the
                            // vdatum_tidal.xml template, which is read only as far as its header.
                            // genKML uses the same closing sequence when a file reaches nine
                            // links.
                            try {
                                vtidalWriter.write("</Folder>");
                                vtidalWriter.newLine();
                                vtidalWriter.write("</kml>");
                                vtidalWriter.newLine();
                            }
                            catch(FileNotFoundException ex) {
                                System.err.println("[FileNotFoundException] Unable to create [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml]");
                            } 
                            catch(IOException ex) {
                                System.err.println("[IOException] Unable to create [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml]");
                            }
                            finally {
                                try {
                                    vtidalWriter.flush();
                                    vtidalWriter.close();
                                    System.out.println("vdatum_tidal" + numVTidal + ".kml is generated!");
                                    vtidalWriter = null;
                                } catch (IOException ex) {
                                    System.err.println("[IOException] Unable to create [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml]");
                                }
                                try {vtidalReader.close();} catch(IOException ex) {/* do nothing*/}
                                vtidalReader = null;
                            }
                        }
                    }
                }
            });
        }
        catch(InterruptedException iex) {
            iex.printStackTrace();
        }
        catch(InvocationTargetException itex) {
            itex.printStackTrace();
        }
    }
    
    public TidalKML(File[] tidalFolders) {
        this(tidalFolders, true);
    }
    
    TidalKML(File[] tidalFolders, boolean index) {
        this.index = index;
        this.tidalFolders = tidalFolders;
        // Folders are processed in array order. That order sets the order of the network links and
        // so decides which index file each area lands in.
        for(File tidalFolder : this.tidalFolders) {
            String tidalArea = tidalFolder.getName();
            File met = new File(tidalFolder.getAbsolutePath() + System.getProperty("file.separator") + tidalArea + ".met");
            File bnd = new File(tidalFolder.getAbsolutePath() + System.getProperty("file.separator") + tidalArea + ".bnd");
            // A folder counts as a tidal area only when it holds both <folder name>.met and
            // <folder name>.bnd; a folder AREA, for example, needs AREA.met and AREA.bnd.
            if(met.exists() && bnd.exists()) {
                genKML(tidalFolder);
            }
            else {
                // A folder that does not qualify is searched recursively for area folders.
                getTidalFolder(tidalFolder);
            }
        }
    }
    
    /**
     * Generate KML from the BND and MET files of a tidal area folder
     * @param tidalFolder tidal area folder
     */
    private void genKML(File tidalFolder) {
        String tidalArea = tidalFolder.getName();
        String areaFolder = tidalFolder.getAbsolutePath();
        BufferedReader metReader = null;
        BufferedReader bndReader = null;
        BufferedReader kmlReader = null;
        BufferedWriter kmlWriter = null;
        // currentPath is the area folder path plus the area name, without an extension, for
        // example <folder>/AREA. Appending .met, .bnd and .kml gives the inputs and the output, so
        // the area KML is written beside its BND file.
        String currentPath = Registry.makeOSIString(areaFolder + System.getProperty("file.separator") + tidalArea);
        
        String currentLine = "";
        
        // first create vdatum_tidal*.kml
        if(index && vtidalWriter == null) {
            // A new index file is opened lazily, at the first area processed while none is open:
            // at the start of a run and after each ninth link.
            try {
                vtidalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml")));
                vtidalReader =  new BufferedReader(new InputStreamReader(TidalKML.class.getResourceAsStream("resources/" + "vdatum_tidal.xml")));
                // The index header comes from the vdatum_tidal.xml resource. Three lines are
                // copied, the fourth is replaced by a <name> naming this file, one line is copied,
                // the next is replaced by a <description>, and one more is copied. Each replaced
                // line is read only to keep the reader aligned.
                copy(vtidalReader, vtidalWriter);
                copy(vtidalReader, vtidalWriter);
                copy(vtidalReader, vtidalWriter);
                currentLine = vtidalReader.readLine();
                currentLine = "<name>vdatum_tidal" + numVTidal + ".kml</name>";
                vtidalWriter.write(currentLine);
                vtidalWriter.newLine();
                copy(vtidalReader, vtidalWriter);
                currentLine = vtidalReader.readLine();
                currentLine = "<description>vdatum_tidal" + numVTidal + "</description>";
                vtidalWriter.write(currentLine);
                vtidalWriter.newLine();
                copy(vtidalReader, vtidalWriter);
            } catch(FileNotFoundException ex) {
                    // A failure here is only printed. vtidalWriter can then be null, and this area
                    // gets no index entry while its KML is still generated.
                    System.err.println("[FileNotFoundException] Unable to create [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml]");
            } catch(IOException ex) {
                    System.err.println("[IOException] Unable to create [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml]");
            }
        }
        
        // read area extend from .MET file
        double maxlat;
        double maxlon;
        double minlat;
        double minlon;
        try {
            // The first five lines are skipped (the date comment and bnd.released_date,
            // coor_system, description, horz of TidalArea's sorted MET). Lines 6 to 9 must be
            // key=value pairs in the order maxlat, maxlon, minlat, minlon, and only the text after
            // the last '=' is parsed.
            metReader = new BufferedReader(new InputStreamReader(new FileInputStream(currentPath + ".met")));
            metReader.readLine();
            metReader.readLine();
            metReader.readLine();
            metReader.readLine();
            metReader.readLine();
            currentLine = metReader.readLine();
            maxlat = Double.parseDouble(currentLine.substring(currentLine.lastIndexOf("=") + 1));
            currentLine = metReader.readLine();
            // MET longitudes are reduced by 360, so a stored 285 becomes -75. A value already
            // within -180..180, such as 100, would become -260 and be rejected by the range check
            // below.
            maxlon = Double.parseDouble(currentLine.substring(currentLine.lastIndexOf("=") + 1)) - 360;
            currentLine = metReader.readLine();
            minlat = Double.parseDouble(currentLine.substring(currentLine.lastIndexOf("=") + 1));
            currentLine = metReader.readLine();
            minlon = Double.parseDouble(currentLine.substring(currentLine.lastIndexOf("=") + 1)) - 360;
            if(maxlat > 90 || maxlat < -90 || minlat < -90 || minlat > 90 ||
               maxlon > 180 || maxlon < -180 || minlon < -180 || minlon > 180) {
                // On an out-of-range extent nothing is written for this area, and an index file
                // opened above stays open for the next area.
                System.err.println("Invalid area extend [maxlat=" + Registry.angularFormat(maxlat) + "]" + 
                        " [maxlon=" + Registry.angularFormat(maxlon) + "]" +   
                        " [minlat=" + Registry.angularFormat(minlat) + "]" +  
                        " [minlon=" + Registry.angularFormat(minlon) + "]");
                System.err.println("Failed to create KML [" + ".kml]");
                return;
            }
        }
        catch(IOException ex) {
            System.err.println("[IOexception] Unable to read the area extend from MET file [" + currentPath + ".met]." + "\n Failed to create KML [" + ".kml]");
            return;            
        }
        catch(NumberFormatException ex) {
            System.err.println("[NumberFormatException] Unable to read the area extend from MET file [" + currentPath + ".met]." + "\n Failed to create KML [" + ".kml]");
            return;
        } finally {
            try {
                if(metReader != null) metReader.close();
            } catch (IOException e) {}
        }
        
        // open bnd and KML template resource file
        try {
            // As with a MET failure, a missing BND returns before the area KML is created and
            // before any index link is added.
            bndReader = new BufferedReader(new InputStreamReader(new FileInputStream(currentPath + ".bnd")));
        } catch (FileNotFoundException ex) {
            System.err.println("[FileNotFoundException] Unable to read from input BND file [" + currentPath + ".bnd]." + "\n Failed to create KML [" + currentPath + ".kml]");
            return;
        }
        
        // BND2KML is named without qualification or import, so it is in this package. The relative
        // "resources/" name therefore resolves to this package's resources folder, and the
        // placemark templates load the same way.
        kmlReader = new BufferedReader(new InputStreamReader(BND2KML.class.getResourceAsStream("resources/" + "BNDKMLTemplate.xml")));
        
        try {
            // The area KML overwrites any existing <currentPath>.kml.
            kmlWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentPath + ".kml")));
            System.out.println("Input BND: " + currentPath + ".bnd");
            System.out.println("Output KML: " + currentPath + ".kml");
            
            // write first 3 lines
            copy(kmlReader, kmlWriter);
            copy(kmlReader, kmlWriter);
            copy(kmlReader, kmlWriter);
            currentLine = kmlReader.readLine();
            currentLine = "<name>" + tidalArea + ".kml" + "</name>";
            kmlWriter.write(currentLine);
            kmlWriter.newLine();
            
            // write VDatum Tidal region tags
            if(index && vtidalWriter != null) {
                // Each area adds one NetworkLink to the index file that points to <area>.kml.
                // copy2KMLFolder places a copy of that file, under the same name, in the local kml
                // folder.
                vtidalWriter.write("<NetworkLink>");
                vtidalWriter.newLine();
                vtidalWriter.write("<name>" + tidalArea + "</name>");
                vtidalWriter.newLine();
                vtidalWriter.write("<description>" + tidalArea + "</description>");
                vtidalWriter.newLine();
                vtidalWriter.write("<Link>");
                vtidalWriter.newLine();
                vtidalWriter.write("<href>http://vdatum.priretec.gov/kml/" + tidalArea + ".kml" + "</href>");
                vtidalWriter.newLine();
                vtidalWriter.write("</Link>");
                vtidalWriter.newLine();
                vtidalWriter.write("</NetworkLink>");
                vtidalWriter.newLine();
           
                numKML++;
                // numKML is tested after the increment. The ninth area makes it 9, passes the
                // test, closes the file and bumps numVTidal, and the next area then opens a new
                // index file. For example, 20 areas give files 0 and 1 with nine links each and
                // file 2 with two links, which main closes.
                if(numKML > 8) {
                    numKML = 0;
                    // write to end of last vdatum_tidal
                    try {
                        vtidalWriter.write("</Folder>");
                        vtidalWriter.newLine();
                        vtidalWriter.write("</kml>");
                        vtidalWriter.newLine();
                    }
                    catch(FileNotFoundException ex) {
                        System.err.println("[FileNotFoundException] Unable to create [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml]");
                    } 
                    catch(IOException ex) {
                        System.err.println("[IOException] Unable to create [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml]");
                    }
                    finally {
                        try {
                            vtidalWriter.flush();
                            vtidalWriter.close();
                            System.out.println("vdatum_tidal" + numVTidal + ".kml is generated!");
                            vtidalWriter = null;
                        } catch (IOException ex) {
                            System.err.println("[IOException] Unable to create [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "vdatum_tidal" + numVTidal + ".kml]");
                        }
                        try {vtidalReader.close();} catch(IOException ex) {/* do nothing*/}
                        vtidalReader = null;
                    }
                
                
                    // The suffix is incremented only after the close, so the messages above still
                    // name the file just finished.
                    numVTidal++;
                }
            }
            
            // 171 lines in KML template resource
            for(int i=0;i<171;i++) copy(kmlReader, kmlWriter);
            // After the 171 copied template lines, one line is skipped and replaced by a <name>
            // holding the area name. One more copied line then comes before the placemarks.
            currentLine = kmlReader.readLine();
            currentLine = "<name>" + tidalArea + "</name>";
            kmlWriter.write(currentLine);
            kmlWriter.newLine();
            copy(kmlReader, kmlWriter);
            BufferedReader currentPlacemarkReader = null;
            boolean tagOpened = false;
            boolean classificationExists = false;
            // 99 selects the GTX coverage placemark
            currentPlacemarkReader = new BufferedReader(new InputStreamReader(BND2KML.class.getResourceAsStream(getPlacemarkHeader(99))));
            // The coverage placemark template follows the same layout as the subregion ones: one
            // copied line, a replaced name line, seven lines, the coordinates, then five closing
            // lines.
            copy(currentPlacemarkReader, kmlWriter);
            currentLine = currentPlacemarkReader.readLine();
            currentLine = "<name>" + tidalArea + "</name>";
            kmlWriter.write(currentLine);
            kmlWriter.newLine();
            // print 7 lines before coordinates
            for(int i=0;i<7;i++) copy(currentPlacemarkReader, kmlWriter);
            // write coordinates of GTX coverage
            kmlWriter.write(Registry.angularFormat(minlon) + "," + Registry.angularFormat(minlat) + ",0");
            // With the write above, the extent becomes a closed ring of five lon,lat,0 corners:
            // SW, NW, NE, SE and back to SW. For example, lat 37..38 and lon -123..-122 give
            // -123,37 then -123,38, -122,38, -122,37 and -123,37, each formatted by angularFormat.
            kmlWriter.newLine();
            kmlWriter.write(Registry.angularFormat(minlon) + "," + Registry.angularFormat(maxlat) + ",0");
            kmlWriter.newLine();
            kmlWriter.write(Registry.angularFormat(maxlon) + "," + Registry.angularFormat(maxlat) + ",0");
            kmlWriter.newLine();
            kmlWriter.write(Registry.angularFormat(maxlon) + "," + Registry.angularFormat(minlat) + ",0");
            kmlWriter.newLine();
            kmlWriter.write(Registry.angularFormat(minlon) + "," + Registry.angularFormat(minlat) + ",0");
            kmlWriter.newLine();
            // print 5 lines after coordinates
            for(int i=0;i<5;i++) copy(currentPlacemarkReader, kmlWriter);
            currentPlacemarkReader.close();
            
            // write kml body line by line
            double lat;
            double lon;
            int flag;
            int subregion;
            String subregionName;
            StringTokenizer tokenizer;
            // BND rows are streamed in file order. Flag-1 rows alternately open and close a
            // placemark, so the points from an opening row through the next flag-1 row form one
            // polygon ring.
            while((currentLine = bndReader.readLine()) != null) {
                tokenizer = new StringTokenizer(currentLine, " ,;\t");
                // Rows with fewer than three fields, such as blank lines, are skipped without
                // changing the open or closed state.
                if(tokenizer.countTokens() < 3) continue;
                // Once any row has more than three fields, classificationExists stays true for the
                // rest of the file. Every later opening row is then read for a fourth field, the
                // subregion code.
                if(tokenizer.countTokens() > 3) classificationExists = true; 
                lat = Double.parseDouble(tokenizer.nextToken());
                lon = Double.parseDouble(tokenizer.nextToken());
                flag = Integer.parseInt(tokenizer.nextToken());
                // a negative second value is written first
                if(lon < 0) {
                    // Example: the row 40.5,-74.0,1 is swapped to -74.0 then 40.5, while the row
                    // -74.0 40.5 0 keeps its order. Both rows produce -74.0,40.5,0.
                    double swap = lat;
                    lat = lon;
                    lon = swap;
                }
                // String.valueOf keeps the full double text here, while the extent corners go
                // through angularFormat.
                currentLine = String.valueOf(lat) + "," + String.valueOf(lon) + ",0";
                // flag 1 opens or closes a placemark
                if(flag == 1) {
                    tagOpened = !tagOpened; // true: open a new placemark, false: close the current one
                    if(tagOpened) {
                        // Without a classification field the subregion is 0, so every polygon uses
                        // the valid template.
                        if(classificationExists) {
                            subregion = Integer.parseInt(tokenizer.nextToken());
                        }
                        else {
                            subregion = 0;
                        }
                        // set currentPlacemarkTemplate
                        currentPlacemarkReader = new BufferedReader(new InputStreamReader(BND2KML.class.getResourceAsStream(getPlacemarkHeader(subregion))));
                        copy(currentPlacemarkReader, kmlWriter);
                        String headerLine = currentPlacemarkReader.readLine();
                        // The template's name line is cut before its last </name>, and the area
                        // name is appended inside the tag. For example, a line <name>Valid</name>
                        // for area AREA becomes <name>Valid - AREA</name>.
                        subregionName = headerLine.substring(0, headerLine.lastIndexOf("</name>"));
                        kmlWriter.write(subregionName + " - " + tidalArea + "</name>");
                        kmlWriter.newLine();
                        // print 7 lines before coordinates
                        for(int i=0;i<7;i++) copy(currentPlacemarkReader, kmlWriter);
                        
                        // The opening row's point is the first coordinate of the ring.
                        kmlWriter.write(currentLine);
                        kmlWriter.newLine();
                    }
                    else {
                        // first print last point and then the closing lines of the placemark
                        kmlWriter.write(currentLine);
                        kmlWriter.newLine();
                        // The closing row's point is written before the five closing template
                        // lines, so it ends the ring. The placemark reader opened by the matching
                        // opening row is closed after them.
                        for(int i=0;i<5;i++) {
                            copy(currentPlacemarkReader, kmlWriter);
                        }
                        
                        currentPlacemarkReader.close();
                    }
                }
                else {
                    // Rows whose flag is not 1 are interior points of the ring that is currently
                    // open.
                    kmlWriter.write(currentLine);
                    kmlWriter.newLine();
                }
            } // end while
            
            // kml last 3 lines
            for(int i=0;i<3;i++) {
                // The last three template lines close the document after all placemarks.
                copy(kmlReader, kmlWriter);
            }
        }
        catch(FileNotFoundException ex) {
            System.err.println("[FileNotFoundException] Unable to create KML [" + currentPath + "]");
        } 
        catch(IOException ex) {
            System.err.println("[IOException] Unable to create KML [" + currentPath + "]");
        }
        finally {
            try {
                // bndReader is non-null here, because a failed open returned earlier.
                bndReader.close();
                kmlReader.close();
            } catch (IOException ex) {/* do nothing*/}
            try {
                if(kmlWriter != null) {
                    kmlWriter.flush();
                    kmlWriter.close();
                    System.out.println("Done!");
                    // The copy runs only after the area KML has been flushed and closed. It also
                    // runs after a caught write error, and then copies whatever was written.
                    if(index) {
                        copy2KMLFolder(currentPath, tidalArea);
                        System.out.println("File copied!");
                    }
                }
            } catch (IOException ex) {
                System.err.println("[IOException] Unable to create KML [" + currentPath + "]");
            }
        }
    }
    
    /**
     * Copy KML file to kml folder
     * @param currentPath path of the KML file without extension
     * @param currentName name of the KML file without extension
     */
    private void copy2KMLFolder(String currentPath, String currentName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(currentPath + ".kml");
            // The copy in the kml folder is named <area>.kml, the name the index NetworkLink uses,
            // and it overwrites an earlier copy.
            out = new FileOutputStream(Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "kml" + System.getProperty("file.separator") + currentName + ".kml");
          
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop. Bytes are copied unchanged in
            // chunks of up to 1024.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        catch (FileNotFoundException ex) {
            System.err.println("[FileNotFoundException] Unable to copy [" + currentPath + ".kml" + "] to [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "kml" + System.getProperty("file.separator") + currentName + ".kml");
        }
        catch (IOException ex) {
            System.err.println("[IOException] Unable to copy [" + currentPath + ".kml" + "] to [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "kml" + System.getProperty("file.separator") + currentName + ".kml");
        } finally {
            try {
                // out is closed first so that a failure to close it is reported; a failure to
                // close the input is ignored.
                if(out != null) out.close();
            } catch (IOException ex) {
                System.err.println("[IOException] Unable to close [" + Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + "kml" + System.getProperty("file.separator") + currentName + ".kml");
            }
            try {if(in != null) in.close();} catch (IOException ex) {/* do nothing*/}
        }
    }
    
    /**
     * copy one line from br to bw
     * @param br source reader
     * @param bw target writer
     * @return true if the line was copied
     */
    private static boolean copy(BufferedReader br, BufferedWriter bw) {
        try {
            // Callers ignore the returned boolean. Correct output therefore depends on each
            // template resource having at least as many lines as the fixed counts used in genKML.
            bw.write(br.readLine());
            bw.newLine();
        } catch (IOException ex) {
            System.err.println("[IOException] Unable to create KML [" + "copy" + "]");
            return false;
        }
        return true;
    }
    
    /**
     * Return placemark header file from the given placemark type
     * @param placemarkType: 0 valid, 1 nontidal, 2 masked out, any other GTX coverage
     * @return resource placemark
     */
    private String getPlacemarkHeader(int placemarkType) {
        String path = "resources/";
        // The returned path is relative and is resolved against the class that loads it. genKML
        // passes the BND subregion code here, or 99 for the extent placemark.
        switch(placemarkType) {
            
            case 1:
                    path += "BNDNontidal.xml";
                    break;
                    
            case 2:
                    path += "BNDMaskedout.xml";
                    break;
                    
            case 0:
                    path += "BNDValid.xml";
                    break;
                    
            default:
                    path += "GTXCoverage.xml";
        }
        return path;
    }
    
    /**
     * create .kml for all tidal folders under 'folder'
     * @param folder folder to search
     */
    private void getTidalFolder(File folder) {
        // listFiles returns null when folder is not a readable directory, which ends this branch
        // of the search.
        File[] children = folder.listFiles();
        if(children == null) return;
        for(File child : children) {
            if(child.isDirectory()) {
                String childName = child.getName();
                File met = new File(child.getAbsolutePath() + System.getProperty("file.separator") + childName + ".met");
                File bnd = new File(child.getAbsolutePath() + System.getProperty("file.separator") + childName + ".bnd");
                // A qualifying folder is converted and its own subfolders are not searched.
                // Otherwise the recursion goes deeper, so areas nested at any depth below non-area
                // folders are found.
                if(met.exists() && bnd.exists()) {
                    genKML(child);
                }
                else {
                    getTidalFolder(child);
                }
            }
        }
    }
}
