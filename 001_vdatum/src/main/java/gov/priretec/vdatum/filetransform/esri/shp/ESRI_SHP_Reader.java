/*
 * Reads an ESRI shapefile one shape record at a time through the nocrala ShapeFileReader and
 * returns each shape's points as PointRecord_ESRI_SHP arrays. It also builds a geo-referencing
 * string from the .prj file beside the .shp. The constructor checks the file, opens the stream,
 * reads the header's bounding box and shape type, and sets an initial coordinate dimension. Each
 * read() call then flattens the next shape into records that share one ESRI_SHP_RecordHeader, and
 * the first call puts four file-level box records in front. The parser takes the first .prj line
 * and cuts names out at fixed offsets from WKT keywords, then maps them through lookup switches.
 */
package gov.priretec.vdatum.filetransform.esri.shp;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataReader;
import gov.priretec.vdatum.filetransform.PointRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.JOptionPane;

import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.ValidationPreferences;
import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.header.ShapeFileHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineZShape;

/**
 *This class implements read all the points in the ESRI_SHP Shapefile with geo-ref info from .prj files, using jpeayShp lib
 * Used JpewaySHP lib for Shapefile Read.
 *
 */
public class ESRI_SHP_Reader implements DataReader {
    /**
     * Normalized through Registry.makeOSIString before any use, so the existence check, the stream
     * and the .prj lookup all work on the same string.
     */
    private final String sourceFilePathName;   // .shp file full path and name, using OS's style file Separator

    /**
     * Length in bytes, taken once in the constructor and returned unchanged by getSize().
     */
    private long len;  		//total file size of the source file. 
    @SuppressWarnings("unused")
	private long recordNum;		//total number of Shape objects/records in the shapefile.
	/**
	 * Set by each read() to the number of records collected for that shape times 8 bytes per
	 * double times coordDimension. For example, 10 records in 3 dimensions give 240. It is not a
	 * running total or a file offset.
	 */
	private long processedBytes; 
	private int ncols; 
	private int nrows; 
	@SuppressWarnings("unused")
	private int xoffset; 
	@SuppressWarnings("unused")
	private int yoffset; 
	private int npoints; 
	@SuppressWarnings("unused")
	private double cellsize; 
	@SuppressWarnings("unused")
	private double xllcenter; 
	@SuppressWarnings("unused")
	private double yllcenter; 
	private double xulcenter; 
	private double yulcenter; 
	private double nodata; 
	private boolean firstread; 
	
	//All JpewaySHP Reader related variables
	private ShapeFileReader shpfile; // the entry-point class of this library
	/**
	 * Stays null if reading the header throws in the constructor, so getHeader() can return null.
	 */
	private ShapeFileHeader shpheader; // the header information of the ShapeFile
	/**
	 * Rebuilt for every shape read. The four file-level box records of the first read reuse the
	 * header of the first shape.
	 */
	private ESRI_SHP_RecordHeader recordsHeader;  //customized record header class
	/**
	 * The shape most recently returned by shpfile.next(); it is null once the records are
	 * exhausted.
	 */
	private AbstractShape shpabs;
	private ValidationPreferences prefs;
	private ShapeType shapeType; // the ShapeType of the ShapeFile, converted into an int by shapeTypeConvInt()
	private int shapeTypeInt;  // a short code of ShapeType

	/**
	 * Written both by shapeTypeConvInt() for the file's declared type and by read() for each
	 * shape, so it reflects the last shape read. A NULL shape sets it to 0.
	 */
	private int coordDimension;   // number of coordinate values read per point (2 for x,y; 3 with z)
	
	/**
	 * Counts every shape taken from the file, NULL shapes included. At end of file, a nonzero
	 * count yields an empty array and a zero count yields null.
	 */
	private int total=0; // number of Shape objects/records processed and read in. 

	/**
	 * Opened in the constructor and owned by shpfile from then on. dispose() closes it.
	 */
	private FileInputStream is;
	
	//whether this is the first time read the file
	boolean readFirstTimeFlag = true;
	/**
	 * read() clears this at the start of every call and sets it only when next() yields a shape,
	 * so after a call it means a shape was read this time. readFirstTimeFlag is cleared only after
	 * the box prefix has been returned once.
	 */
	boolean readLastTimeFlag = true;

	/**
	 * Filled from the file header in the constructor and returned by the first successful read()
	 * as records 0 to 3. They keep their default 0.0 if reading the header throws.
	 */
	private double Xmin; // all coordinates in a Shapefile must be contained within the bounding box: xMin, yMin, xMax, yMax
	private double Ymin;
	private double Xmax;
	private double Ymax; 
	private double Zmin; // bounding box of the Z coordinates of all features in the shapefile.
	private double Zmax;
	private double Mmin; // bounding box of the m coordinates of all features in the shapefile
	private double Mmax;

	/**
	 * Size of the record list for the current shape, which includes the two per-shape box records
	 * of line and polygon types but not the four file-level records.
	 */
	int readNumPts = 0;
  
	/**Constructor of the class.
	 * 
	 * @param FileName: the .shp file path and name
	 */
	public ESRI_SHP_Reader(String FileName) throws IOException {		
        // Normalizing first means the error message and the later .prj lookup use the same path
        // form.
        this.sourceFilePathName = Registry.makeOSIString(FileName);
        
        System.out.println("In ESRI_SHP+Reader, file name = " + sourceFilePathName );        

        File file = new File(sourceFilePathName);
        // Rejecting here, before a stream is opened, turns a missing, unreadable or directory path
        // into an IOException that names the path.
        if ( !file.exists() || file.isDirectory() || !file.canRead() ) {
            throw new IOException("[ESRI_SHP] File not found or unable to read [" + sourceFilePathName +"]");
        }
        len = file.length();
        
        // for Shape Reader ////
        is = new FileInputStream(sourceFilePathName);
        prefs = new ValidationPreferences();  // need to set the Max total points so that it won't generate error msg on large shapes.
    	prefs.setMaxNumberOfPointsPerShape(1665000);  // raise the max number of points per Shape
        
		// Create a ShapeFileReader to read the ShapeFile:
		try {
			// The library parses the file header while it is being constructed, so a malformed
			// file already fails here.
			shpfile = new ShapeFileReader(is,prefs); // throws IOException
		} catch (IOException e) {
			// On either failure the stream is closed through dispose() before rethrowing.
			// InvalidShapeFileException is rewrapped, so callers only handle IOException.
			System.err.println("Reading shapfile, JAVA IO error: "+sourceFilePathName + "Exception: " +e.getMessage());
			dispose();
			throw e;
		} catch (InvalidShapeFileException e) {
			System.err.println("Reading shapfile, Invalid Shapefile error: "+sourceFilePathName  + "Exception: " +e.getMessage());
			dispose();
			throw new IOException("Invalid Shapefile: " + e.getMessage());
		}

		shpheader=null; //data member, shapefile header
		try {
			// Failures here are only logged, not rethrown, so construction goes on with whatever
			// fields were already assigned.
			shpheader = shpfile.getHeader();
			shapeType = shpheader.getShapeType();
	
			Xmin = shpheader.getBoxMinX();
			Ymin = shpheader.getBoxMinY();
			Xmax = shpheader.getBoxMaxX();
			Ymax = shpheader.getBoxMaxY();
			Zmin = shpheader.getBoxMinZ();
			Zmax = shpheader.getBoxMaxZ();
			Mmin = shpheader.getBoxMinM();
			Mmax = shpheader.getBoxMaxM();

		} catch (Exception e) {
			System.err.println("Getting Shapefile header and its ShapeType error: "+e.getMessage());
		}
		
		// Besides returning the numeric code, this call sets coordDimension from the file type. An
		// unsupported type only shows a dialog, and the reader is still constructed.
		shapeTypeInt = shapeTypeConvInt(shapeType);
		if ( shapeTypeInt == -1 ){
            JOptionPane.showMessageDialog(null, "This output "+ shapeType +" Shape Type is not supported right now! (dbg: shapetype convert)");
		}else{
           	System.out.println("SHP Reader: The shape type of this file is: " +"  " +shapeTypeInt +"--"+shapeType.toString() );
        }

	}

	/**Get the shapefile head information.
	 * @return
	 * @throws IOException 
	 */
	public ShapeFileHeader getHeader() throws IOException{
			// Returns the header fetched once in the constructor without touching the stream
			// again. It is null if that fetch failed.
			return shpheader;	
	}
	
	
	/**
	 * Return the ESRI_SHP format of this data format.
	 * @see gov.priretec.vdatum.filetransform.DataReader#getFormat()
	 */
	public DataFormat getFormat() {
		// A new ESRI_SHP instance is created on every call.
		return new ESRI_SHP();
	}

	/**
	 * Return the file name of the embed data source.
	 * @see gov.priretec.vdatum.filetransform.DataReader#getSource()
	 */
	public Object getSource() {
		return sourceFilePathName;
	}

	/**
	 * Return the size of the file.
	 * @see gov.priretec.vdatum.filetransform.DataReader#getSize()
	 */
	public long getSize() {
		return len;
	}

	/**
	 * Read the points of the next shape from the input ShapeFile, by jpewaySHP lib.
	 * On the first call, four extra records holding the file bounding box (x, y, z and m ranges) are put in front.
	 * @see gov.priretec.vdatum.filetransform.DataReader#read()
	 */
	public PointRecord[] read() throws IOException {
		PointRecord_ESRI_SHP shppt = new PointRecord_ESRI_SHP(0D, 0D, 0D,0D, null);		
		ArrayList<PointRecord_ESRI_SHP> tmplist = new ArrayList<PointRecord_ESRI_SHP>();
	    // Stays empty unless a shape with points was read; this empty array is what end of file
	    // returns.
	    PointRecord_ESRI_SHP[] read = new  PointRecord_ESRI_SHP[0];
	    // The same four-element array of -1.0 values is passed to each record header built in this
	    // call.
	    double tmpZval[]=new double[]{-1.0d, -1.0d, -1.0d, -1.0d};  
        // Cleared before the read so that the result checks below can tell whether next() produced
        // a shape this time.
        readLastTimeFlag = false;
		int totalParts,totalPoints;
        
	    try {

				// next() advances the library reader by exactly one record and returns null at end
				// of file, which skips the switch entirely.
				if( ((this.shpabs = shpfile.next()) != null) ){
					readLastTimeFlag = true;
					switch (this.shpabs.getShapeType()) {
					
					
					// A NULL shape adds no records, so readNumPts stays 0. The call then returns
					// null after the zero-points message, even though total is still incremented.
					case NULL:
						coordDimension = 0; // for null shape, the dimension may vary from shape to shape...
						System.out.println("The Shapefile has Null Shapes, not supported now. All Null Shape are ignored.");
						break;
					// A point yields a single record with z and m set to 0. Its header gets an
					// empty part-index array and -1 for the part and point counts.
					case POINT:
						coordDimension = 2;

						PointShape ps = (PointShape) shpabs;
						int[] pshp_parttidx = new int[0];  // part first point index table for point type. no this field
						ShapeHeader pshp_recheader = ps.getHeader();  // record header: contentLength, recordNumber
						int pshp_recordNumber = pshp_recheader.getRecordNumber();
						int pshp_content_length = pshp_recheader.getContentLength();
						recordsHeader = new ESRI_SHP_RecordHeader(pshp_recordNumber, pshp_content_length, shapeTypeInt, tmpZval, -1, -1, pshp_parttidx);
						tmplist.add( new PointRecord_ESRI_SHP(ps.getX(), ps.getY(), 0d, 0d, recordsHeader));
		
						break;
					// Same layout as POINT, but the shape's own z and m values are carried into
					// the record.
					case POINT_Z:
						coordDimension = 3;

						PointZShape psz = (PointZShape) shpabs;
						int[] pszshp_parttidx = new int[0];  // part first point index table for point type. no this field
						ShapeHeader pszshp_recheader = psz.getHeader();  // record header: contentLength, recordNumber
						int pszshp_recordNumber = pszshp_recheader.getRecordNumber();
						int pszshp_content_length = pszshp_recheader.getContentLength();
						recordsHeader = new ESRI_SHP_RecordHeader(pszshp_recordNumber, pszshp_content_length, shapeTypeInt, tmpZval, -1, -1, pszshp_parttidx);
						tmplist.add( new PointRecord_ESRI_SHP(psz.getX(), psz.getY(), psz.getZ() ,  psz.getM(), recordsHeader));
		
						break;
					// Record layout: the lower-left box corner, the upper-right box corner, then
					// every vertex in file order. A line of 5 vertices therefore yields 7 records,
					// and vertex i sits at index i+2, or at i+6 on the first call.
					case POLYLINE:
						coordDimension = 2;

						PolylineShape psline = (PolylineShape) shpabs;
						ShapeHeader pslineshp_recheader = psline.getHeader();  // record header: contentLength, recordNumber
						int pslineshp_recordNumber = pslineshp_recheader.getRecordNumber();
						int pslineshp_content_length = pslineshp_recheader.getContentLength();
						totalParts=psline.getNumberOfParts();
						totalPoints=psline.getNumberOfPoints();
						//psline.getPartFirstPoints() returns the indices of the first points that belong to each part.
						int[] pslineshp_parttidx = psline.getPartFirstPoints();
						recordsHeader = new ESRI_SHP_RecordHeader(pslineshp_recordNumber, pslineshp_content_length, shapeTypeInt, tmpZval, totalParts, totalPoints, pslineshp_parttidx);
						String strIdTmp="IndexOfStartPoint:";
						for(int i=0; i< pslineshp_parttidx.length; i++)
							strIdTmp+=":"+pslineshp_parttidx[i];

						//bounding box of this record
						double pslineboxminX = psline.getBoxMinX();
						double pslineboxmaxX = psline.getBoxMaxX();
						double pslineboxminY = psline.getBoxMinY();
						double pslineboxmaxY = psline.getBoxMaxY();
						tmplist.add( new PointRecord_ESRI_SHP(pslineboxminX, pslineboxminY, 0d,0d, recordsHeader));
						tmplist.add( new PointRecord_ESRI_SHP(pslineboxmaxX, pslineboxmaxY, 0d,0d, recordsHeader));
						PointData[] tmppsptlist = psline.getPoints();
						int tmppsptlist_idx=0;
						// The loop is bounded by the point count the shape reports and indexes
						// getPoints() directly, so the two must agree.
						for(int i=0; i< totalPoints; i++) {
							tmplist.add( new PointRecord_ESRI_SHP(tmppsptlist[i].getX(), tmppsptlist[i].getY(), 0d,0d, recordsHeader));
						}
						break;
					// Uses the same record layout as POLYLINE: two box corners followed by every
					// vertex. The part indices here mark where each ring starts.
					case POLYGON:
						coordDimension = 2;

						PolygonShape ppg = (PolygonShape) shpabs;
						ShapeHeader ppgshp_recheader = ppg.getHeader();  // record header: contentLength, recordNumber
						int pgnshp_recordNumber = ppgshp_recheader.getRecordNumber();
						int pgnshp_content_length = ppgshp_recheader.getContentLength();
						totalParts=ppg.getNumberOfParts();
						totalPoints=ppg.getNumberOfPoints();

						int[] ppgshp_parttidx = ppg.getPartFirstPoints(); //  index of the first point of each part (ring)
						recordsHeader = new ESRI_SHP_RecordHeader(pgnshp_recordNumber, pgnshp_content_length, shapeTypeInt, tmpZval, totalParts, totalPoints, ppgshp_parttidx);
						String strIdTmpp="IndexOfStartPoint:";
						for(int i=0; i< ppgshp_parttidx.length; i++)
							strIdTmpp+=":"+ppgshp_parttidx[i];						
						
						double pgnbminx=ppg.getBoxMinX();
						double pgnbmaxx=ppg.getBoxMaxX();
						double pgnbminy=ppg.getBoxMinY();
						double pgnbmaxy=ppg.getBoxMaxY();
						
						tmplist.add( new PointRecord_ESRI_SHP(pgnbminx, pgnbminy, 0d,0d, recordsHeader));
						tmplist.add( new PointRecord_ESRI_SHP(pgnbmaxx, pgnbmaxy, 0d,0d, recordsHeader)); 
									
						PointData[] tmppslist = ppg.getPoints();
						int tmppslist_idx=0;
						for(int i=0; i< totalPoints; i++) {
							tmplist.add( new PointRecord_ESRI_SHP(tmppslist[i].getX(), tmppslist[i].getY(), 0d,0d, recordsHeader));
						}
						break;	
						
					// The two box records carry the minimum and maximum z and m in their z and m
					// slots. The record header also receives the z and m ranges and the full
					// measures array.
					case POLYLINE_Z:
						coordDimension = 3;

						PolylineZShape pslinez = (PolylineZShape) shpabs;
						ShapeHeader pslineshpz_recheader = pslinez.getHeader();  // record header: contentLength, recordNumber
						int pslineshpz_recordNumber = pslineshpz_recheader.getRecordNumber();
						int pslineshpz_content_length = pslineshpz_recheader.getContentLength();
						totalParts=pslinez.getNumberOfParts();
						totalPoints=pslinez.getNumberOfPoints();
						int[] pslineshpz_parttidx = pslinez.getPartFirstPoints();
						//add the Bounding Box for Z and M
						double pslinezrgMinZ = pslinez.getMinZ();
				        double pslinezrgMaxZ = pslinez.getMaxZ(); 
				        double pslinezrgMinM = pslinez.getMinM(); 
				        double pslinezrgMaxM = pslinez.getMaxM();
				        double pslinezMzarray[] = pslinez.getMeasures();
				        
				        recordsHeader = new ESRI_SHP_RecordHeader(pslineshpz_recordNumber, pslineshpz_content_length, shapeTypeInt, tmpZval, 
				        		totalParts, totalPoints, pslineshpz_parttidx, pslinezrgMinZ, pslinezrgMaxZ, pslinezrgMinM, pslinezrgMaxM, pslinezMzarray);
				        
						String strshpzIdTmp="IndexOfStartPoint:";
						for(int i=0; i< pslineshpz_parttidx.length; i++)
							strshpzIdTmp+=":"+pslineshpz_parttidx[i];

						//bounding box of this record, with its Z and M ranges
						double pslinezboxminX = pslinez.getBoxMinX();
						double pslinezboxmaxX = pslinez.getBoxMaxX();
						double pslinezboxminY = pslinez.getBoxMinY();
						double pslinezboxmaxY = pslinez.getBoxMaxY();
						tmplist.add( new PointRecord_ESRI_SHP(pslinezboxminX, pslinezboxminY, pslinezrgMinZ, pslinezrgMinM, recordsHeader));
						tmplist.add( new PointRecord_ESRI_SHP(pslinezboxmaxX, pslinezboxmaxY, pslinezrgMaxZ, pslinezrgMaxM, recordsHeader));
						
						PointData[] tmppslistz = pslinez.getPoints();
						double []pslinezptZarray = pslinez.getZ();
						//measure value is corresponding to each point
						double []pslinezptMarray = pslinez.getMeasures();
						int tmppslz_idx = 0;
						for(int i=0; i< totalPoints; i++) {
							// The z and measure arrays are indexed in parallel with the vertex
							// array, one value per vertex.
							tmplist.add( new PointRecord_ESRI_SHP(tmppslistz[i].getX(), tmppslistz[i].getY(), pslinezptZarray[i], pslinezptMarray[i], recordsHeader));
						}
						break;

					// Same layout and z/m handling as POLYLINE_Z: two box corners with z/m ranges,
					// then every vertex with its own z and m.
					case POLYGON_Z:
						coordDimension = 3;

						PolygonZShape ppgz = (PolygonZShape) shpabs;
						ShapeHeader ppgzshp_recheader = ppgz.getHeader();  // record header: contentLength, recordNumber
						int pgnzshp_recordNumber = ppgzshp_recheader.getRecordNumber();
						int pgnzshp_content_length = ppgzshp_recheader.getContentLength();
						totalParts=ppgz.getNumberOfParts();
						totalPoints=ppgz.getNumberOfPoints();
						int[] ppgzshp_parttidx = ppgz.getPartFirstPoints(); //  index of the first point of each part (ring)
						//add the Bounding Box for Z and M
						double pgnzrgMinZ = ppgz.getMinZ();
						double pgnzrgMaxZ = ppgz.getMaxZ();
						double pgnzrgMinM = ppgz.getMinM();
						double pgnzrgMaxM = ppgz.getMaxM();
						double pgnzMzarray[] = ppgz.getMeasures();

						recordsHeader = new ESRI_SHP_RecordHeader(pgnzshp_recordNumber, pgnzshp_content_length, shapeTypeInt, tmpZval,
								totalParts, totalPoints, ppgzshp_parttidx, pgnzrgMinZ, pgnzrgMaxZ, pgnzrgMinM, pgnzrgMaxM, pgnzMzarray);

						String strpgnzIdTmp="IndexOfStartPoint:";
						for(int i=0; i< ppgzshp_parttidx.length; i++)
							strpgnzIdTmp+=":"+ppgzshp_parttidx[i];

						double pgnzbminx=ppgz.getBoxMinX();
						double pgnzbmaxx=ppgz.getBoxMaxX();
						double pgnzbminy=ppgz.getBoxMinY();
						double pgnzbmaxy=ppgz.getBoxMaxY();

						tmplist.add( new PointRecord_ESRI_SHP(pgnzbminx, pgnzbminy, pgnzrgMinZ, pgnzrgMinM, recordsHeader));
						tmplist.add( new PointRecord_ESRI_SHP(pgnzbmaxx, pgnzbmaxy, pgnzrgMaxZ, pgnzrgMaxM, recordsHeader));

						PointData[] tmppgnzlist = ppgz.getPoints();
						double []pgnzptZarray = ppgz.getZ();
						//measure value is corresponding to each point
						double []pgnzptMarray = ppgz.getMeasures();
						int tmppgnz_idx = 0;
						for(int i=0; i< totalPoints; i++) {
							tmplist.add( new PointRecord_ESRI_SHP(tmppgnzlist[i].getX(), tmppgnzlist[i].getY(), pgnzptZarray[i], pgnzptMarray[i], recordsHeader));
						}
						break;

					default:
						// Shape types without a case, such as the multipoint and M-only types,
						// show a dialog and make read() return null without counting the shape.
						JOptionPane.showMessageDialog(null, "The "+ this.shpabs.getShapeType() +" Shape Type is not supported right now (dbg: case default)!");
						return null;
					}
					total++;
				}

				readNumPts = tmplist.size();
				processedBytes = readNumPts * 8 * coordDimension;

				// This is the normal path: a shape with at least one record was read this call.
				if (readLastTimeFlag && readNumPts != 0) {
					// On the first call, records 0 to 3 hold (Xmin,Ymin), (Xmax,Ymax), (Zmin,Zmax)
					// and (Mmin,Mmax), packed into the x and y slots. A first polyline of 5
					// vertices therefore returns 4+2+5 = 11 records.
					if (readFirstTimeFlag) {
						// first read: put the file bounding box (x, y, z and m ranges) in front of the points
						read = new PointRecord_ESRI_SHP[readNumPts + 4];
						read[0] = new PointRecord_ESRI_SHP(Xmin, Ymin, 0d, 0d, recordsHeader);
						read[1] = new PointRecord_ESRI_SHP(Xmax, Ymax, 0d, 0d, recordsHeader);
						read[2] = new PointRecord_ESRI_SHP(Zmin, Zmax, 0d, 0d, recordsHeader);
						read[3] = new PointRecord_ESRI_SHP(Mmin, Mmax, 0d, 0d, recordsHeader);
						for (int i = 0; i < readNumPts; i++) {
							// Each record is rebuilt with the same values, and all of them are
							// given the header of this shape.
							read[i + 4] = new PointRecord_ESRI_SHP(tmplist.get(i).getX(), tmplist.get(i).getY(),
									tmplist.get(i).getZ(), tmplist.get(i).getM(), recordsHeader);
						}
						// Cleared only on this path, so if the first shapes are NULL shapes
						// (returning null), the prefix still arrives with the first shape that has
						// points.
						readFirstTimeFlag = false;
						return read;
					}
					read = new PointRecord_ESRI_SHP[readNumPts];
					for (int i = 0; i < readNumPts; i++) {
						read[i] = new PointRecord_ESRI_SHP(tmplist.get(i).getX(), tmplist.get(i).getY(),
								tmplist.get(i).getZ(), tmplist.get(i).getM(), recordsHeader);
					}
					return read;
				}
				// Reached for a NULL shape, or for a shape whose record list came out empty.
				if (readLastTimeFlag && readNumPts == 0) {
					System.err.println("SHP Reader ERROR: failed to read shapefile! Read 0 points");
					return null;
				}
				// End of file after at least one shape: the total is logged and the still-empty
				// array is returned.
				if (!readLastTimeFlag && total != 0) {
					System.out.println("SHP Reader: total processed: " + total + " " + shapeType.toString() + " shapes!");
					return read;
				}
				if (readLastTimeFlag || total != 0) {
					return read;
				}
				// Reached when the very first next() finds no record, so a shapefile with no
				// shapes gives null rather than an empty array.
				System.err.println("SHP Reader ERROR: cannot read the Shapefile! read last point failed.");
				return null;
		} catch (IOException e) {
			System.out.println("SHP-Reader ERROR: Reading Shapfile read(), JAVA IO error: " + sourceFilePathName + "Exception: " + e.getMessage());
			throw e;
		} catch (InvalidShapeFileException e) {
			System.out.println("SHP-Reader ERROR: Reading Shapfile read(), Invalid Shapefile error: " + sourceFilePathName + "Exception: " + e.getMessage());
			throw new IOException("Invalid Shapefile: " + e.getMessage());
		}
	}

	/**
	 * Returns true when the value equals nodata exactly or both truncate to the same int. For
	 * example, -9999.4 matches a nodata of -9999, and 0.5 matches 0.0.
	 */
	private boolean isNODATA(double value) {
		if (value != nodata && (int) value != (int) nodata) {
			return false;
		}
		return true;
	}

	/**
	 * The value from the most recent read() only, not a running total.
	 */
	public long getProcessedBytes() {
		return processedBytes;
	}

	/**
	 * Reflects the last shape read, or the file's declared type before the first read.
	 */
	public int getCoorDimension() {
		return coordDimension;
	}

	/**
	 * After a successful close the field is nulled, so a second call does nothing. A failed close
	 * is only logged. Also called by the constructor on its failure paths.
	 */
	public void dispose() {
		if (is != null) {
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				System.out.println("Can not close input file " + sourceFilePathName + "Error: " + e.getMessage());
			}
		}
	}

	/**
	 * Get the geo-referencing info of the source file from its .prj file.
	 */
	public String getGeoreferencingInfo() {
		// Looks up the .prj beside this reader's own source file.
		return getGeoreferencingInfoImpl(sourceFilePathName);
	}

	/**
	 * Lets a caller parse the .prj belonging to any .shp path.
	 */
	public String getGeoreferencingInfo(String shpPathName) {
		return getGeoreferencingInfoImpl(shpPathName);
	}

	/**
	 * Build the geo-referencing string ("horz:datum:type:unit:zone [vert:datum:unit:height]") from the .prj file next to the given .shp file.
	 */
	public String getGeoreferencingInfoImpl(String shpPathName) {
		// The .prj is looked up beside the .shp with the same base name, e.g. a.shp becomes a.prj;
		// the extension is matched in any case.
		String prjPathBase = shpPathName.substring(0, shpPathName.trim().toLowerCase().lastIndexOf(".shp"));
		File prjFile = new File(prjPathBase + ".prj");
		String prjText = "";
		try {
			// Only the first line is read, and it is lowercased, so every keyword and name matched
			// below is lowercase. A missing file leaves the text empty.
			try (Scanner prjScanner = new Scanner(new BufferedInputStream(new FileInputStream(prjFile)))) {
				prjText = prjScanner.nextLine().toLowerCase();
			}
		} catch (FileNotFoundException e) {
			System.err.println("SHP-Reader: source projection file " + prjPathBase + ".prj can not be found: " + e.getMessage());
		}
		System.out.println("SHP-Reader: GEOREF: source projection string from " + prjPathBase + ".prj is: " + prjText);

		// Empty text skips all parsing and returns "". Content that is unsupported or incomplete
		// returns null instead, usually after a dialog.
		if (!prjText.equals("")) {
			int length = prjText.length();
			// The first six characters decide between a projected system and a geographic or
			// geocentric one.
			String csKind = prjText.substring(0, 6);
			int bracketIdx = prjText.indexOf("[");
			int commaIdx = prjText.indexOf(",");
			String strGeoRefInfo;
			if (csKind.equalsIgnoreCase("projcs")) {
				// Assumes WKT of the form projcs["name",... : +2 skips the bracket and quote, and
				// -1 drops the closing quote. For example, projcs["nad_1983_utm_zone_18n", gives
				// nad_1983_utm_zone_18n.
				String projName = prjText.substring(bracketIdx + 2, commaIdx - 1);
				String afterName = prjText.substring(commaIdx + 1, length);
				int datumIdx = afterName.indexOf("datum");
				int datumEndIdx = afterName.indexOf(",", datumIdx);
				// +7 skips datum[" and -1 drops the quote before the next comma. For example,
				// datum["d_north_american_1983",spheroid gives d_north_american_1983.
				String datumName = afterName.substring(datumIdx + 7, datumEndIdx - 1);
				System.out.println("SHP-Reader: -- The PROJCS datum name in input file is: " + datumName);
				// horzDatumConvert shows its own dialog for an unknown name, so only null is
				// returned here.
				String horzDatum = horzDatumConvert(datumName);
				if (horzDatum == null) {
					return null;
				}
				String afterDatum = prjText.substring(datumEndIdx + 1, length);
				// skip the unit of the geographic system, take the projection unit
				String afterGeoUnit = afterDatum.substring(afterDatum.indexOf("unit") + 4);
				int unitIdx = afterGeoUnit.indexOf("unit");
				String unit = unitConvert(afterGeoUnit.substring(unitIdx + 6, afterGeoUnit.indexOf(",", unitIdx) - 1));
				if (unit == null) {
					JOptionPane.showMessageDialog(null, "Failed to get Projection UNIT information from " + shpPathName + ". Please double check the projection file!");
					return null;
				}
				String projType = null;
				String zone = null;
				// For UTM the zone is the text after "zone_". With "18n" the zone becomes "18",
				// and with "18s" it becomes "-18".
				if (projName.indexOf("utm") != -1) {
					projType = "utm";
					if (projName.indexOf("zone_") != -1) {
						zone = zoneUTMConvert(projName.substring(projName.indexOf("zone_") + 5, projName.length()));
					}
				}
				// For state plane the zone is the four characters after "fips_". For example,
				// ..._fips_1801_feet gives 1801. This check comes after the UTM one, so it wins if
				// both words appear.
				if (projName.indexOf("stateplane") != -1) {
					projType = "spc";
					if (projName.indexOf("fips_") != -1) {
						int fipsIdx = projName.indexOf("fips_");
						zone = projName.substring(fipsIdx + 5, fipsIdx + 9);
					}
				}
				if (projType == null) {
					JOptionPane.showMessageDialog(null, "Failed to get Projection TYPE information from " + shpPathName + ". Please double check the projection file!");
					return null;
				}
				if (zone == null) {
					JOptionPane.showMessageDialog(null, "Failed to get Projection ZONE information from " + shpPathName + ". Please double check the projection file!");
					return null;
				}
				// A UTM example result is "horz:nad83:utm:m:18".
				strGeoRefInfo = "horz:" + horzDatum + ":" + projType + ":" + unit + ":" + zone;
			} else {
				// Any kind other than geogcs or geoccs is rejected with a dialog.
				if (!csKind.equalsIgnoreCase("geogcs") && !csKind.equalsIgnoreCase("geoccs")) {
					JOptionPane.showMessageDialog(null, "Failed to get Projection information (NOT PROJCS, GEOGCS, GEOCCS) from " + shpPathName + ". Please double check the projection file!");
					return null;
				}
				prjText.substring(bracketIdx + 2, commaIdx - 1);
				String afterName = prjText.substring(commaIdx + 1, length);
				int datumIdx = afterName.indexOf("datum");
				int datumEndIdx = afterName.indexOf(",", datumIdx);
				String horzDatum = horzDatumConvert(afterName.substring(datumIdx + 7, datumEndIdx - 1));
				if (horzDatum == null) {
					return null;
				}
				String afterDatum = prjText.substring(datumEndIdx + 1, length);
				// A geographic system has only its own unit, so the first "unit" after the datum
				// is the one wanted.
				int unitIdx = afterDatum.indexOf("unit");
				String unit = unitConvert(afterDatum.substring(unitIdx + 6, afterDatum.indexOf(",", unitIdx) - 1));
				if (unit == null) {
					JOptionPane.showMessageDialog(null, "Failed to get GEOGCS UNIT information from " + shpPathName + ". Please double check the projection file!");
					return null;
				}
				// Geographic systems always get type "geo" and zone "0". For example:
				// "horz:nad83:geo:deg:0".
				strGeoRefInfo = "horz:" + horzDatum + ":geo:" + unit + ":0";
			}
			// The vertical part is searched for anywhere on the line and, when found, appended
			// after a space.
			int vertIdx = prjText.indexOf("vertcs");
			if (vertIdx != -1) {
				String vertPart = prjText.substring(vertIdx);
				String vdatumPart = vertPart.substring(vertPart.indexOf("vdatum"));
				// The name sits between the opening [" and the closing "], of the vdatum entry.
				String vertDatumName = vdatumPart.substring(vdatumPart.indexOf("[") + 2, vdatumPart.indexOf("],") - 1);
				String vertDatum = vertDatumConvert(vertDatumName);
				if (vertDatum == null) {
					JOptionPane.showMessageDialog(null, "The Vertical Datum " + vertDatumName + " is not supported right now! Please try it later!");
					return null;
				}
				int unitIdx = vdatumPart.indexOf("unit");
				String vertUnit = unitConvert(vdatumPart.substring(unitIdx + 6, vdatumPart.indexOf(",", unitIdx) - 1));
				if (vertUnit == null) {
					JOptionPane.showMessageDialog(null, "The Vertical Datum " + vertDatumName + " is not supported right now! Please try it later!");
					return null;
				}
				// A full example result is "horz:nad83:utm:m:18 vert:navd88:m:height".
				strGeoRefInfo = strGeoRefInfo + " vert:" + vertDatum + ":" + vertUnit + ":" + "height";
			}
			System.out.println("SHP-Reader: GEOREF: the INPUT strGeoRefInfo is: " + strGeoRefInfo);
			return strGeoRefInfo;
		}
		System.err.println("SHP-Reader: failed to obtain projection information from input shapefile!");
		return "";
	}

	/**
	 * Matches the exact lowercase name and returns null for anything not listed. The caller shows
	 * the dialog.
	 */
	private String vertDatumConvert(String datumName) {
		String vdatum = null;
		switch (datumName) {
		case "north_american_vertical_datum_1988":
			vdatum = "navd88";
			break;
		case "national_geodetic_vertical_datum_1929":
			vdatum = "ngvd29";
			break;
		case "international_great_lakes_datum_1985":
			vdatum = "igld85";
			break;
		case "lower_water_international_great_lakes_datum_1985":
			vdatum = "lw_igld85";
			break;
		case "mllw (depth)":
			vdatum = "mllw";
			break;
		case "mlw (depth)":
			vdatum = "mlw";
			break;
		case "mhhw (height)":
			vdatum = "mhhw";
			break;
		case "mhw (height)":
			vdatum = "mhw";
			break;
		case "d_north_american_1983":
			vdatum = "nad83";
			break;
		case "wgs 1984: d_wgs_1984":
			vdatum = "wgs84";
			break;
		default:
			break;
		}
		return vdatum;
	}

	/**
	 * Several realizations collapse onto one code, for example the 2011, NSRS2007, CORS96 and HARN
	 * variants all become nad83. Unknown names show a dialog here and return null.
	 */
	private String horzDatumConvert(String datumName) {
		String hdatum = null;
		switch (datumName) {
		case "d_north_american_1927":
			hdatum = "nad27";
			break;
		case "d_north_american_1983":
			hdatum = "nad83";
			break;
		case "d_american_samoa_1962":
			hdatum = "as62";
			break;
		case "d_nad_1983_2011":
			hdatum = "nad83";
			break;
		case "d_nad_1983_nsrs2007":
			hdatum = "nad83";
			break;
		case "d_nad_1983_cors96":
			hdatum = "nad83";
			break;
		case "d_north_american_1983_harn":
			hdatum = "nad83";
			break;
		case "d_nad_1983_pa11":
			hdatum = "nad83_pacp00";
			break;
		case "d_nad_1983_pacp00":
			hdatum = "nad83_pacp00";
			break;
		case "d_nad_1983_ma11":
			hdatum = "nad83_marp00";
			break;
		case "d_nad_1983_marp00":
			hdatum = "nad83_marp00";
			break;
		case "wgs_1984":
			hdatum = "wgs84_g1674";
			break;
		case "d_wgs_1984":
			hdatum = "wgs84_g1674";
			break;
		case "d_itrf_2008":
			hdatum = "itrf2008";
			break;
		case "d_itrf_2005":
			hdatum = "itrf2005";
			break;
		case "d_itrf_2000":
			hdatum = "itrf2000";
			break;
		case "d_itrf_1996":
			hdatum = "itrf96";
			break;
		case "d_itrf_1994":
			hdatum = "itrf94";
			break;
		case "d_itrf_1993":
			hdatum = "itrf93";
			break;
		case "d_itrf_1992":
			hdatum = "itrf92";
			break;
		case "d_itrf_1991":
			hdatum = "itrf91";
			break;
		case "d_itrf_1990":
			hdatum = "itrf90";
			break;
		case "d_itrf_1989":
			hdatum = "itrf89";
			break;
		case "d_itrf_1988":
			hdatum = "itrf88";
			break;
		default:
			break;
		}
		if (hdatum == null) {
			JOptionPane.showMessageDialog(null, "The Projection " + datumName + " is not supported right now! Please try it later!");
			return null;
		}
		return hdatum;
	}

	/**
	 * Returns null for any unit not listed. The caller decides which dialog to show.
	 */
	private String unitConvert(String unitName) {
		String unit = null;
		String unitLower = unitName.toLowerCase();
		System.out.println("ESRI_SHP_Reader: the passed unit is: " + unitLower);
		switch (unitLower) {
		case "degree":
			unit = "deg";
			break;
		case "meter":
			unit = "m";
			break;
		case "foot":
			unit = "ft";
			break;
		case "foot_us":
			unit = "US_ft";
			break;
		default:
			break;
		}
		return unit;
	}

	/**
	 * Convert a UTM zone like "18n" / "18s" into "18" / "-18".
	 */
	private String zoneUTMConvert(String zoneName) {
		String zone = null;
		String zoneStr = zoneName;
		System.out.println("ESRI_SHP_Reader: the passed UTM zone is: " + zoneStr);
		int length = zoneStr.length();
		// Only the last character is examined. Anything other than n or s, such as a bare "18",
		// gives null, which leads the caller to the ZONE dialog.
		switch (zoneStr.substring(length - 1)) {
		case "n":
			zone = zoneStr.substring(0, length - 1);
			break;
		case "s":
			zone = "-" + zoneStr.substring(0, length - 1);
			break;
		default:
			break;
		}
		return zone;
	}

	public boolean hasGeoreferencingInfo() {
		// Returns true whether or not a .prj file exists.
		return true;
	}

	/**
	 * Convert the ShapeType into its numeric shapefile code and set the coordinate dimension.
	 */
	private int shapeTypeConvInt(ShapeType type) {
		int typeCode = -1;
		switch (type) {
		case NULL:
			typeCode = 0;
			break;
		case POINT:
			typeCode = 1;
			break;
		case POLYLINE:
			typeCode = 3;
			break;
		case POLYGON:
			typeCode = 5;
			break;
		case POINT_Z:
			typeCode = 11;
			break;
		case POLYLINE_Z:
			typeCode = 13;
			break;
		case POLYGON_Z:
			typeCode = 15;
			break;
		case MULTIPOINT:
			typeCode = 8;
			break;
		case MULTIPOINT_Z:
			typeCode = 18;
			break;
		case POINT_M:
			typeCode = 21;
			break;
		case POLYLINE_M:
			typeCode = 23;
			break;
		case POLYGON_M:
			typeCode = 25;
			break;
		case MULTIPOINT_M:
			typeCode = 28;
			break;
		case MULTIPATCH:
			typeCode = 31;
			break;
		default:
			JOptionPane.showMessageDialog(null, "This output " + type + " Shape Type is not supported right now! (dbg: shapetype convert)");
			break;
		}
		// Only the Z codes 11, 13, 15 and 18 get dimension 3. M-only types and the -1 failure code
		// get 2; for example, POINT_M maps to 21 and dimension 2.
		if (typeCode != 11 && typeCode != 13 && typeCode != 15 && typeCode != 18) {
			coordDimension = 2;
		} else {
			coordDimension = 3;
		}
		return typeCode;
	}

	public double getInputDimPrecision(int dim) {
		// Returns 0.0 for every dimension.
		return 0.0;
	}
}
