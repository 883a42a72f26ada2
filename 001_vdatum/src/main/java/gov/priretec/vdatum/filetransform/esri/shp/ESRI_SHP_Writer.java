/*
 * Writes transformed coordinates back out as a shapefile that mirrors the layout of a source file.
 * setHeader copies the source header fields and shape type, and it must run before the first
 * writeWithUnit call; writeWithUnit is then called once for each shape. The first call writes the
 * 100-byte file header from the bounding-box values at the start of the coordinate array and
 * copies the source .dbf and .shx next to the output. Every call writes one record: record
 * numbers, lengths, part indices and measures come from the source record header, and X, Y and Z
 * come from the transformed array. Integers and doubles that the format stores little-endian are
 * byte-swapped first, because DataOutputStream always writes big-endian. setGeoreferencingInfo
 * writes a .prj from the georeferencing string, using datum text from a properties resource loaded
 * once for the class, and dispose closes the stream.
 */
package gov.priretec.vdatum.filetransform.esri.shp;

import gov.priretec.vdatum.DatumIdentifier;
import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumTransformException;
import gov.priretec.vdatum.filetransform.DataFormat;
import gov.priretec.vdatum.filetransform.DataWriter;
import gov.priretec.vdatum.filetransform.PointRecord;
import gov.priretec.vdatum.geometry.PointDescription;
import gov.priretec.vdatum.geometry.SimpleGeoStringNADCON5;
import gov.priretec.vdatum.referencing.Datum;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.nocrala.tools.gis.data.esri.shapefile.header.ShapeFileHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * One instance writes one output file and holds the whole file's state across calls. After dispose
 * has set outStream to null, any further writeWithUnit call throws a NullPointerException on its
 * first write.
 */
public class ESRI_SHP_Writer implements DataWriter {

	/*
	 * class for ESRI Shape file writing
	 */
	final int UTM_1N = -177; // central meridian of UTM zone 1, zone increment 6 degree

	/**
	 * dest is the output .shp path. The .prj, .dbf and .shx paths are all derived from it by
	 * cutting at its last "shp" and dropping the one character before it.
	 */
	private String dest, nodataStr;
	private DataOutputStream outStream;
	private double nodata;
	@SuppressWarnings("unused")
	private double xllcenter, yllcenter, cellsize;
	@SuppressWarnings("unused")
	private int nrows, ncols;
	@SuppressWarnings("unused")
	private boolean isGeodeticCoors;

	/**
	 * Number of points the POINT and POINT_Z loops walk through. On the first call this is numPts
	 * minus the four bounding-box entries that lead the array; on later calls it is numPts.
	 */
	private int allPts;
	// this is the implementation for all ShapeTypes
	// FOR the File Header
	private int fileCode, unused0, unused1, unused2, unused3, unused4, fileLength, version;
	/**
	 * Enum shape type copied by setHeader. writeWithUnit switches on it for every call after the
	 * header has been written.
	 */
	private ShapeType shapeType;
	/**
	 * Numeric shape type code that setHeader sets from the enum. The starting value 32 matches
	 * none of the six codes writeWithUnit checks, so without setHeader the first call takes the
	 * unsupported branch. writeFileHeader swaps its bytes in place, so after the first call the
	 * field no longer holds the plain code.
	 */
	private int intShapeType = 32;
	/**
	 * File bounding box. setHeader fills it from the source header, and for the six supported
	 * shape types the first writeWithUnit call replaces it with the transformed box taken from the
	 * start of the coordinate array.
	 */
	private double xmin, ymin, xmax, ymax, zmin, zmax, mmin, mmax;

	// FOR every Record (or object or geometry)
	private double recXmin;
	private double recYmin;
	private double recXmax;
	private double recYmax;
	private double recZmin;
	private double recZmax;
	private double recMmin;
	private double recMmax;
	/**
	 * recZarray collects the Z values while a Z record's X/Y pairs are written, so they can follow
	 * later as the separate Z array that the format places after all points. recMarray holds the
	 * record's measures as read from the source header.
	 */
	private double[] recZarray = new double[0];
	private double[] recMarray = new double[0];

	// FOR whole input file
	private boolean firstTimeFlag = true; // only write file header at the first
											// time
	int total = 0;

	/**
	 * Last ellipsoidal datum matched in setGeoreferencingInfo. It keeps its value between calls,
	 * so a match from an earlier call still passes the null test there.
	 */
	private Datum overtDatum;

	private PointRecord_ESRI_SHP tmpPts[];
	/**
	 * Header of the first record handed to the current writeWithUnit call. Every case takes its
	 * record number, length, type, part data and measures from it.
	 */
	private ESRI_SHP_RecordHeader recordsHeader;
	
	private int dstDimension;  // 2 for X/Y shape types, 3 for Z shape types

	// the destination points in horizontal and vertical, in pair
	private PointRecord[] dstPrecs = new PointRecord[0]; // record set
	/**
	 * Refers to the caller's resultVals array of the current call. On the first call this array
	 * starts with the file box, and later calls hold only the shape's values.
	 */
	private double[] dstCoord = new double[0]; // coordinate set
	private String fileSep = System.getProperty("file.separator"); // system independent path separator

	/**
	 * Maps keys to the WKT fragments placed in the .prj. A key can be a horizontal datum, a datum
	 * joined to its projection with "_", or a vertical datum carrying a "v" prefix or "d" suffix.
	 * The map is shared by all instances and is filled once by the static block.
	 */
	private static Properties propFormalDatum = new Properties(); // Formal datum name loader

	static {
		// A relative resource name resolves against this class's package. If the file is absent or
		// fails to load, the map stays empty and every lookup returns null, and the horizontal
		// .prj code then shows its not-supported dialog.
		InputStream is = null;
		try {
			is = ESRI_SHP_Writer.class.getResourceAsStream("resources/formalDatum.properties");
			if (is == null) {
				System.err.println("SHP-Writer: Failed to read property file in getVertGeorefDatum: "
						+ "formalDatum.properties");
			} else {
				propFormalDatum.load(is);
			}
		} catch (IOException e) {
			System.err.println("SHP-Writer: Failed to load datum property file: " + "formalDatum.properties Error: "
					+ e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					System.err.println("SHP-Writer: Failed to close: " + "formalDatum.properties Error: "
							+ e.getMessage());
				}
			}
		}
	}

	/**
	 * The file is opened at once. FileOutputStream creates the file or truncates an existing one,
	 * so a later failure still leaves an empty or partial .shp behind. isGeodeticCoors starts true
	 * until setGeoreferencingInfo reads the coordinate system.
	 */
	public ESRI_SHP_Writer(String pathname) throws IOException {
		dest = Registry.makeOSIString(pathname);
		outStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
		isGeodeticCoors = true;
	}

	/**
	 * Get the format of this ESRI Shape Format Writer
	 * 
	 * @return ESRI_SHP Format of this writer
	 */
	public DataFormat getFormat() {
		// Returns a new format object on every call.
		return new ESRI_SHP();
	}

	/**
	 * Get the destination that this ESRI Shape writer writes
	 * 
	 * @return String destination that this writer writes
	 */
	public String getDestination() {
		return dest;
	}

	/**
	 * Not used by this writer.
	 * 
	 * @param excludeNODATA ignored
	 */
	public void excludeNODATA(boolean excludeNODATA) {
		return;
	}

	/*--------------------------------------------------------------------
	 | Methods
	 *-------------------------------------------------------------------*/

	/**
	 * Not supported by this writer.
	 * 
	 * @throws UnsupportedOperationException always
	 */
	public void write(PointRecord[] gridProp, double[] vData, int[] offsets, int numPoints) throws IOException {
		throw new UnsupportedOperationException("[ESRI_SHP] Depleted write method.");
	}

	/**
	 * Not used by this writer; writes nothing.
	 */
	public void write(PointRecord[] hRecs, double[] vData, PointDescription[] vertDatumInfo, int numPts)
			throws IOException {
	}
		/**
		 * Writes the records of one shape to the shape file
		 * 
		 * @param dstrec      array of destination PointRecords to write from
		 * @param resultVals  transformed coordinates
		 * @param inputPoints PointDescription objects that specify the point details
		 * @param numPts      number of registered points to write
		 * @param element     not used
		 * @throws IOException <code> {@inheritDoc} </code>
		 */
		public void writeWithUnit (PointRecord[] dstrec, double[] resultVals, PointDescription[] inputPoints, int numPts, double[] element) throws IOException {
			if (dstrec == null) {
				System.err.println("SHP-Writer: PointRecord[] passed from SHP-Reader is null!");
			}

			// Each element must be a PointRecord_ESRI_SHP, or the cast throws ClassCastException.
			// Only the first element's record header is used below, so every record written in
			// this call takes its number, length and type from that one header.
			int size = dstrec.length;
			PointRecord_ESRI_SHP[] dsthrec = new PointRecord_ESRI_SHP[size];
			for (int k = 0; k < size; k++) {
				dsthrec[k] = (PointRecord_ESRI_SHP) dstrec[k];
			}
			// convert general PointRecord to ESRIShape-specific PointRecord
			ESRI_SHP_RecordHeader recheader = dsthrec[0].getRecordHeader();
			recordsHeader = recheader;

			// On the first call the array begins with four box entries of dstDimension values
			// each, and the shape's own values start after them. On later calls the shape's values
			// start at index 0.
			dstCoord = resultVals;
			allPts = numPts;
			int[] numRecordsAndSizes = new int[0];

			// on the first call the coordinate array starts with the file bounding box
			if (firstTimeFlag) {
				// The four leading entries are the file box, not points. For example, numPts 5 on
				// a first POINT call leaves one point to write.
				allPts = numPts - 4;
				
				// This test reads intShapeType before writeFileHeader swaps it. Codes 1, 3 and 5
				// are the X/Y types, so their eight box values sit next to each other at indices 0
				// to 7.
				if (intShapeType == 1 || intShapeType == 3 || intShapeType == 5) {
					dstDimension = 2;
					xmin = dstCoord[0];
					ymin = dstCoord[1];
					xmax = dstCoord[2];
					ymax = dstCoord[3];
					zmin = dstCoord[4];
					zmax = dstCoord[5];
					mmin = dstCoord[6];
					mmax = dstCoord[7];
					
				} else if (intShapeType == 11 || intShapeType == 13 || intShapeType == 15) {
					// For Z types each box entry has three values. The needed pairs therefore sit
					// at 0/1, 3/4, 6/7 and 9/10, the third value of each entry (indices 2, 5, 8
					// and 11) is skipped, and the shape's values start at index 12.
					dstDimension = 3;
					xmin = dstCoord[0];
					ymin = dstCoord[1];
					xmax = dstCoord[3];
					ymax = dstCoord[4];
					zmin = dstCoord[6];
					zmax = dstCoord[7];
					mmin = dstCoord[9];
					mmax = dstCoord[10];
				}
				else {
					// Other shape types leave dstDimension at 0 and keep the box setHeader set.
					// The file header is still written and the sidecar files are still copied
					// below.
					System.out.println("The dimension (ShapeType) " + dstDimension + " in shape file is not supportted now!");
				}
				// Runs only on the first call. writeFileHeader swaps version and intShapeType in
				// place, so a second call would write them swapped back.
				writeFileHeader(outStream, xmin, ymin, xmax, ymax, zmin, zmax, mmin, mmax);
			 
				// *****copy extra files here*****
				copyExtraFile(dest);
			}
			int totalNumofpt = 0; // number of points in one record
			// An empty coordinate array writes no record and only prints an error. The stream is
			// still flushed and the call is still counted.
			if (this.dstCoord.length > 0) {
					
				// A switch on a null shapeType throws NullPointerException, so setHeader must
				// already have run. Each case clears firstTimeFlag once it has used the box
				// offset.
				switch (shapeType) {
				case POINT:
					for (int zzIncrement = 0; zzIncrement < allPts; zzIncrement++) {
						int varIncrement = 0;
						int zIncrement = 0;
						if (firstTimeFlag) {
							// The flag is cleared here, so only the first point of the first call
							// is shifted past the eight box values. For example, zzIncrement 0
							// reads x from index 8 and y from index 9.
							varIncrement = 8 + zzIncrement * dstDimension;
							firstTimeFlag = false;
						} else {
							varIncrement = zzIncrement * dstDimension;
						}
						try {
							// The record number and length are written as read, in the big-endian
							// form the format uses for record headers; only the type and
							// coordinates are swapped to little-endian. Each point in this loop
							// repeats the same header values.
							int recordNumber = recordsHeader.getRecordNumber();
							int recordLength = recordsHeader.getRecordLength();
							int recordType = recordsHeader.getRecordType();
							Double dstCoordx = dstCoord[varIncrement];
							Double dstCoordy = dstCoord[varIncrement+1]; 

							// write records to .Shp
							outStream.writeInt(recordNumber); // this line says RecordNumber of ONE POINT, not for
																// sum points
							// recordLength
							outStream.writeInt(recordLength);
							// recordType
							recordType = intReverse(recordType);
							outStream.writeInt(recordType);
							// recordXmin
							Double dstCoordxReverse = doubleReverse(dstCoordx);
							outStream.writeLong(Double.doubleToRawLongBits(dstCoordxReverse));
							// recordYmin
							Double dstCoordyReverse = doubleReverse(dstCoordy);
							outStream.writeLong(Double.doubleToRawLongBits(dstCoordyReverse));
							
						} catch (IOException e) {
							// A write failure is logged and the loop goes on with the next point.
							// The exception does not reach the caller.
							System.err
									.println("Get (from ArrayList) and write (to Shapefile) record header and contents error: "
											+ e.getMessage());
						}
					}
					break; // for POINT case
				case POLYLINE:
					int numParts = 0;
					int indexofFirstPoint = 0;
					// The record's own box comes before its points as two X/Y pairs. On the first
					// call the minimum is at 8/9 and the maximum at 10/11; on later calls they are
					// at 0/1 and 2/3.
					if (firstTimeFlag) {// if it is the first time to write into shapefile, dstCoord starts with
										// the file bounding box
						indexofFirstPoint = 0 + 8;
						firstTimeFlag = false;
					} else {
						indexofFirstPoint = 0;
					}
					// there are four parameters needed to record: xmin, ymin, xmax, ymax
					recXmin = dstCoord[0 + indexofFirstPoint];
					recYmin = dstCoord[1 + indexofFirstPoint];
					recXmax = dstCoord[2 + indexofFirstPoint];
					recYmax = dstCoord[3 + indexofFirstPoint];

					try {
						int recordNumber = recordsHeader.getRecordNumber();
						int recordLength = recordsHeader.getRecordLength();
						int recordType = recordsHeader.getRecordType();
						// The part count, the point total and the part start indices come from the
						// source record header and are not recounted from dstCoord. dstCoord must
						// therefore hold at least that many points after the record box.
						numParts = recordsHeader.getPartsNumber();
						totalNumofpt = recordsHeader.getPointsTotalNumber();
						int[] IndexofStartPoint = recordsHeader.getPartsIndex();
						String IndexofStartPoint_string = "IndexOfStartPoint:";
						for (int jj = 0; jj < IndexofStartPoint.length; jj++) {
							IndexofStartPoint_string += ":" + IndexofStartPoint[jj];
						}
						// Field order follows the record layout: number and length big-endian,
						// then type, box, part count, point count, the part start indices and the
						// points, all little-endian.
						outStream.writeInt(recordNumber);
						// recordLength
						outStream.writeInt(recordLength);
						// recordType
						recordType = intReverse(recordType);
						outStream.writeInt(recordType);
						// recordXmin
						recXmin = doubleReverse(recXmin);
						outStream.writeLong(Double.doubleToRawLongBits(recXmin));
						// recordYmin
						recYmin = doubleReverse(recYmin);
						outStream.writeLong(Double.doubleToRawLongBits(recYmin));
						// recordXmax
						recXmax = doubleReverse(recXmax);
						outStream.writeLong(Double.doubleToRawLongBits(recXmax));
						// recordYmax
						recYmax = doubleReverse(recYmax);
						outStream.writeLong(Double.doubleToRawLongBits(recYmax));
						// numParts
						numParts = intReverse(numParts);
						outStream.writeInt(numParts);
						// totalNumofpt
						outStream.writeInt(intReverse(totalNumofpt)); // total number of points in one record(face)
						// indexofStartPoint
						for (int kk = 0; kk < IndexofStartPoint.length; kk++) {
							// The array returned by getPartsIndex is overwritten with the swapped
							// values as it is written.
							IndexofStartPoint[kk] = intReverse(IndexofStartPoint[kk]);
							outStream.writeInt(IndexofStartPoint[kk]);
						}
					} catch (IOException e) {
						System.err.println("SHP-Writer: Polyline: Get (from ArrayList) and write (to Shapefile) "
								+ "record HEADER error: " + e.getMessage());
					}

					// 2. write one record contents(points) ----
					if (totalNumofpt != 0) {
						try {
							int zIncrement = 0;
							int mIncrement = 0;
							int i = 0;
							// Points follow the four record-box values. On a first call point i
							// sits at 12 + 2i, and on later calls at 4 + 2i; for example, point 2
							// of a first call is read from indices 16 and 17.
							for (i = 0; i < totalNumofpt; i++) {
								// each iteration, one point read from the records
								int i_varIncrement = indexofFirstPoint + 4 + i * dstDimension;
								Double dstCoordx = dstCoord[i_varIncrement];
								Double dstCoordy = dstCoord[1 + i_varIncrement];

								// recordXmin
								Double dstCoordxReverse = doubleReverse(dstCoordx);
								outStream.writeLong(Double.doubleToRawLongBits(dstCoordxReverse));
								// recordYmin
								Double dstCoordyReverse = doubleReverse(dstCoordy);
								outStream.writeLong(Double.doubleToRawLongBits(dstCoordyReverse));
							}
						} catch (IOException e) {
							System.err.println("SHP-Writer: Polyline: Get (from ArrayList) and write (to Shapefile) "
									+ "record CONTENTS error: " + e.getMessage());
						} // for POLYLINE case
					}
					break; // for POLYLINE Case
				case POLYGON:
					int numParts2 = 0;
					int indexofFirstPoint2 = 0;
					if (firstTimeFlag) {// if it is the first time to write into shapefile, dstCoord starts with
										// the file bounding box
						indexofFirstPoint2 = 0 + 8;
						firstTimeFlag = false;
					} else {
						indexofFirstPoint2 = 0;
					}
					// Uses the same box offsets as the POLYLINE case: 8 on the first call, 0 after
					// it.
					recXmin = dstCoord[0 + indexofFirstPoint2];
					recYmin = dstCoord[1 + indexofFirstPoint2];
					recXmax = dstCoord[2 + indexofFirstPoint2];
					recYmax = dstCoord[3 + indexofFirstPoint2];

					try {
						int recordNumber = recordsHeader.getRecordNumber();
						int recordLength = recordsHeader.getRecordLength();
						int recordType = recordsHeader.getRecordType();
						numParts2 = recordsHeader.getPartsNumber();
						totalNumofpt = recordsHeader.getPointsTotalNumber();
						int[] IndexofStartPoint = recordsHeader.getPartsIndex();
						String IndexofStartPoint_string = "IndexOfStartPoint:";
						for (int jj = 0; jj < IndexofStartPoint.length; jj++) {
							IndexofStartPoint_string += ":" + IndexofStartPoint[jj];
						}
						outStream.writeInt(recordNumber);
						// recordLength
						outStream.writeInt(recordLength);
						// recordType
						recordType = intReverse(recordType);
						outStream.writeInt(recordType);
						// recordXmin
						recXmin = doubleReverse(recXmin);
						outStream.writeLong(Double.doubleToRawLongBits(recXmin));
						// recordYmin
						recYmin = doubleReverse(recYmin);
						outStream.writeLong(Double.doubleToRawLongBits(recYmin));
						// recordXmax
						recXmax = doubleReverse(recXmax);
						outStream.writeLong(Double.doubleToRawLongBits(recXmax));
						// recordYmax
						recYmax = doubleReverse(recYmax);
						outStream.writeLong(Double.doubleToRawLongBits(recYmax));
						// numParts
						numParts2 = intReverse(numParts2);
						outStream.writeInt(numParts2);
						// totalNumofpt
						outStream.writeInt(intReverse(totalNumofpt)); // total number of points in one record(face)
						// indexofStartPoint
						for (int kk = 0; kk < IndexofStartPoint.length; kk++) {
							IndexofStartPoint[kk] = intReverse(IndexofStartPoint[kk]);
							outStream.writeInt(IndexofStartPoint[kk]);
						}
					} catch (IOException e) {
						System.err.println(
								"Get (from ArrayList) and write (to Shapefile) " + "record HEADER error: " + e.getMessage());
					}

					// 2. write one record contents(points) ----
					if (totalNumofpt != 0) {
						try {
							int zIncrement = 0;
							int mIncrement = 0;
							int i = 0;
							for (i = 0; i < totalNumofpt; i++) {
								// Same point layout as POLYLINE: on a first call point i sits at
								// 12 + 2i.
								int i_varIncrement = indexofFirstPoint2 + 4 + i * dstDimension;
								Double dstCoordx = dstCoord[i_varIncrement];
								Double dstCoordy = dstCoord[1 + i_varIncrement];
							
								// recordXmin
								Double dstCoordxReverse = doubleReverseCorrect(dstCoordx);
								// Polygon points go through doubleReverseCorrect, which moves a
								// value by 1e-8 when its swapped bits read as NaN. The record box
								// above uses plain doubleReverse.
								outStream.writeLong(Double.doubleToRawLongBits(dstCoordxReverse));
								// recordYmin
								Double dstCoordyReverse = doubleReverseCorrect(dstCoordy);
								outStream.writeLong(Double.doubleToRawLongBits(dstCoordyReverse));
							}
						} catch (IOException e) {
							System.err.println(
									"SHP-Writer: Get (from ArrayList) and write (to Shapefile) record CONTENTS error: "
											+ e.getMessage());
						}
					}
					break;
					
				case POINT_Z:
					for (int zzIncrement = 0; zzIncrement < allPts; zzIncrement++) {
						int varIncrement = 0;
						int zIncrement = 0;
						int mIncrement = 0;  // PointZ has measurement and Z
						if (firstTimeFlag) {
							// 4 + 8 skips the twelve box values made of four X/Y/Z entries. dstrec
							// also begins with four box records, so the measure index is shifted
							// by 4. For example, zzIncrement 0 reads x, y and z from indices 12,
							// 13 and 14 and M from dsthrec[4].
							varIncrement = 4 + 8 + zzIncrement * dstDimension;
							mIncrement = zzIncrement + 4;  // start point in the records is located at the 4th (fixed) index position
							firstTimeFlag = false;
						} else {
							varIncrement = zzIncrement * dstDimension;
							mIncrement = zzIncrement;
						}
						try {
							int recordNumber = recordsHeader.getRecordNumber();
							int recordLength = recordsHeader.getRecordLength();
							int recordType = recordsHeader.getRecordType();
							Double dstCoordx = dstCoord[varIncrement];
							Double dstCoordy = dstCoord[varIncrement+1];
							Double dstCoordz = dstCoord[varIncrement+2];
							// The measure is taken from the source point record rather than from
							// resultVals, so M passes through unchanged.
							Double m = dsthrec[mIncrement].getM();
							// write records to .Shp
							outStream.writeInt(recordNumber); // this line says RecordNumber of ONE POINT, not for
																// sum points
							// recordLength
							outStream.writeInt(recordLength);
							// recordType
							recordType = intReverse(recordType);
							outStream.writeInt(recordType);
							// recordXmin
							Double dstCoordxReverse = doubleReverse(dstCoordx);
							outStream.writeLong(Double.doubleToRawLongBits(dstCoordxReverse));
							// recordYmin
							Double dstCoordyReverse = doubleReverse(dstCoordy);
							outStream.writeLong(Double.doubleToRawLongBits(dstCoordyReverse));
							Double dstCoordzReverse = doubleReverse(dstCoordz);
							outStream.writeLong(Double.doubleToRawLongBits(dstCoordzReverse));
							// output measurement, when the record holds one (18 words; 14 without)
							if (recordLength > 14) {
								Double mReverse = doubleReverse(m);
								outStream.writeLong(Double.doubleToRawLongBits(mReverse));
							}
						} catch (IOException e) {
							System.err
									.println("Get (from ArrayList) and write (to Shapefile) record header and contents error: "
											+ e.getMessage());
						}
					}
					
					break; // for POINT_Z case
				case POLYLINE_Z:
					int numParts3 = 0;
					int indexofFirstPoint3 = 0;
					int indexofZ = 0;
					int indexofM = 0;
					// Z records store their box as two X/Y/Z triples, minimum then maximum. On the
					// first call the record box spans indices 12 to 17 and the points start at 18;
					// later calls use 0 to 5 and start at 6.
					if (firstTimeFlag) {// if it is the first time to write into shapefile, dstCoord starts with
										// the file bounding box
						indexofFirstPoint3 = 0 + 4 + 8;
						indexofM = 0 + 4;
						firstTimeFlag = false;
					} else {
						indexofFirstPoint3 = 0;
						indexofM = 0;
					}
					// The Z minimum and maximum are read here but written only after all X/Y
					// pairs, where the format places the Z range.
					recXmin = dstCoord[0 + indexofFirstPoint3];
					recYmin = dstCoord[1 + indexofFirstPoint3];
					recZmin = dstCoord[2 + indexofFirstPoint3];
					recXmax = dstCoord[3 + indexofFirstPoint3];
					recYmax = dstCoord[4 + indexofFirstPoint3];
					recZmax = dstCoord[5 + indexofFirstPoint3];

					try {
						int recordNumber = recordsHeader.getRecordNumber();
						int recordLength = recordsHeader.getRecordLength();
						int recordType = recordsHeader.getRecordType();
						numParts3 = recordsHeader.getPartsNumber();
						totalNumofpt = recordsHeader.getPointsTotalNumber();
						int[] IndexofStartPoint = recordsHeader.getPartsIndex();
						String IndexofStartPoint_string = "IndexOfStartPoint:";
						// the measures pass through unchanged, so their range is the source record's
						recMmin = recordsHeader.getMmin();
						recMmax = recordsHeader.getMmax();
						outStream.writeInt(recordNumber);
						// recordLength
						outStream.writeInt(recordLength);
						// recordType
						recordType = intReverse(recordType);
						outStream.writeInt(recordType);
						// recordXmin
						recXmin = doubleReverse(recXmin);
						outStream.writeLong(Double.doubleToRawLongBits(recXmin));
						// recordYmin
						recYmin = doubleReverse(recYmin);
						outStream.writeLong(Double.doubleToRawLongBits(recYmin));
						// recordXmax
						recXmax = doubleReverse(recXmax);
						outStream.writeLong(Double.doubleToRawLongBits(recXmax));
						// recordYmax
						recYmax = doubleReverse(recYmax);
						outStream.writeLong(Double.doubleToRawLongBits(recYmax));
						// numParts
						numParts3 = intReverse(numParts3);
						outStream.writeInt(numParts3);
						// totalNumofpt
						outStream.writeInt(intReverse(totalNumofpt)); // total number of points in one record(face)
						// indexofStartPoint
						for (int kk = 0; kk < IndexofStartPoint.length; kk++) {
							// Unlike the 2-D cases, the start indices are swapped inside the write
							// call, and the array itself is left unchanged.
							outStream.writeInt(intReverse(IndexofStartPoint[kk]));
						}
					} catch (IOException e) {
						System.err.println("SHP-Writer: Polyline: Get (from ArrayList) and write (to Shapefile) "
								+ "record HEADER error: " + e.getMessage());
					}

					// 2. write one record contents(points) ----
					if (totalNumofpt != 0) {
						// recZarray is rebuilt for each record at the source point count. With
						// zero points it keeps the previous record's array, but the Z loop below
						// then runs zero times.
						recZarray = new double[totalNumofpt];
						int zIncrement = 0;
						int mIncrement = 0;
						try {
							int i = 0;
							for (i = 0; i < totalNumofpt; i++) {
								// On a first call point i sits at 18 + 3i: x and y are the first
								// two values, and z goes into recZarray. For example, i 1 reads x,
								// y and z from indices 21, 22 and 23.
								int i_varIncrement = indexofFirstPoint3 + 6 + i * dstDimension;
								Double dstCoordx = dstCoord[i_varIncrement];
								Double dstCoordy = dstCoord[1 + i_varIncrement];
								recZarray[i] = dstCoord[2 + i_varIncrement];
								// recordXmin
								Double dstCoordxReverse = doubleReverseResizePrecision(dstCoordx);
								// X and Y use doubleReverseResizePrecision, which rounds the input
								// to three decimals, then two, only when the swapped bits read as
								// NaN.
								outStream.writeLong(Double.doubleToRawLongBits(dstCoordxReverse));
								// recordYmin
								Double dstCoordyReverse = doubleReverseResizePrecision(dstCoordy);
								outStream.writeLong(Double.doubleToRawLongBits(dstCoordyReverse));
							}
							
						} catch (IOException e) {
							System.err.println("SHP-Writer: Polyline: Get (from ArrayList) and write (to Shapefile) "
									+ "record CONTENTS error: " + e.getMessage());
						}
					}
					// write the Z values here
					recZmin = doubleReverse(recZmin);
					// The Z range and the Z array follow all X/Y pairs, and then come the M range
					// and the measures, matching the order of Z records in the format. These
					// writes sit outside any try, so an IOException here leaves writeWithUnit,
					// unlike the header and point writes.
					outStream.writeLong(Double.doubleToRawLongBits(recZmin));
					
					recZmax = doubleReverse(recZmax);
					outStream.writeLong(Double.doubleToRawLongBits(recZmax));
					
					for(int z = 0; z < totalNumofpt; z++)
					{				
						double recZarray_reverse = doubleReverse(recZarray[z]);
						outStream.writeLong(Double.doubleToRawLongBits(recZarray_reverse));
					}
					recMmin = doubleReverse(recMmin);
					outStream.writeLong(Double.doubleToRawLongBits(recMmin));
				
					recMmax = doubleReverse(recMmax);
					outStream.writeLong(Double.doubleToRawLongBits(recMmax));
					
					// measures here
					recMarray = recordsHeader.getMeasure();
					// getMeasure must return at least totalNumofpt values, or this loop throws
					// ArrayIndexOutOfBoundsException.
					for(int z = 0; z < totalNumofpt; z++)
					{				
						double recMarray_reverse = doubleReverse(recMarray[z]);
						outStream.writeLong(Double.doubleToRawLongBits(recMarray_reverse));
					}
					break; // for POLYLINE_Z case
				case POLYGON_Z:
					int numParts4 = 0;
					int indexofFirstPoint4 = 0;
					int indexofZ4 = 0;
					int indexofM4 = 0;
					if (firstTimeFlag) {// if it is the first time to write into shapefile, dstCoord starts with
										// the file bounding box
						indexofFirstPoint4 = 0 + 4 + 8;
						indexofM4 = 0 + 4;
						firstTimeFlag = false;
					} else {
						indexofFirstPoint4 = 0;
						indexofM4 = 0;
					}
					// Same box layout as POLYLINE_Z: two X/Y/Z triples starting at index 12 on the
					// first call and at 0 afterwards.
					recXmin = dstCoord[0 + indexofFirstPoint4];
					recYmin = dstCoord[1 + indexofFirstPoint4];
					recZmin = dstCoord[2 + indexofFirstPoint4];
					recXmax = dstCoord[3 + indexofFirstPoint4];
					recYmax = dstCoord[4 + indexofFirstPoint4];
					recZmax = dstCoord[5 + indexofFirstPoint4];

					try {
						int recordNumber = recordsHeader.getRecordNumber();
						int recordLength = recordsHeader.getRecordLength();
						int recordType = recordsHeader.getRecordType();
						numParts4 = recordsHeader.getPartsNumber();
						totalNumofpt = recordsHeader.getPointsTotalNumber();
						int[] IndexofStartPoint = recordsHeader.getPartsIndex();
						String IndexofStartPoint_string = "IndexOfStartPoint:";
						// the measures pass through unchanged, so their range is the source record's
						recMmin = recordsHeader.getMmin();
						recMmax = recordsHeader.getMmax();
						outStream.writeInt(recordNumber);
						// recordLength
						outStream.writeInt(recordLength);
						// recordType
						recordType = intReverse(recordType);
						outStream.writeInt(recordType);
						// recordXmin
						recXmin = doubleReverse(recXmin);
						outStream.writeLong(Double.doubleToRawLongBits(recXmin));
						// recordYmin
						recYmin = doubleReverse(recYmin);
						outStream.writeLong(Double.doubleToRawLongBits(recYmin));
						// recordXmax
						recXmax = doubleReverse(recXmax);
						outStream.writeLong(Double.doubleToRawLongBits(recXmax));
						// recordYmax
						recYmax = doubleReverse(recYmax);
						outStream.writeLong(Double.doubleToRawLongBits(recYmax));
						// numParts
						numParts4 = intReverse(numParts4);
						outStream.writeInt(numParts4);
						// totalNumofpt
						outStream.writeInt(intReverse(totalNumofpt)); // total number of points in one record(face)
						// indexofStartPoint
						for (int kk = 0; kk < IndexofStartPoint.length; kk++) {
							outStream.writeInt(intReverse(IndexofStartPoint[kk]));
						}
					} catch (IOException e) {
						System.err.println("SHP-Writer: Polyline: Get (from ArrayList) and write (to Shapefile) "
								+ "record HEADER error: " + e.getMessage());
					}

					// 2. write one record contents(points) ----
					if (totalNumofpt != 0) {
						recZarray = new double[totalNumofpt];
						int zIncrement = 0;
						int mIncrement = 0;
						try {
							int i = 0;
							for (i = 0; i < totalNumofpt; i++) {
								// Same point layout as POLYLINE_Z, with point i of a first call at
								// 18 + 3i.
								int i_varIncrement = indexofFirstPoint4 + 6 + i * dstDimension;
								Double dstCoordx = dstCoord[i_varIncrement];
								Double dstCoordy = dstCoord[1 + i_varIncrement];
								recZarray[i] = dstCoord[2 + i_varIncrement];
								// recordXmin
								Double dstCoordxReverse = doubleReverse(dstCoordx);
								// Unlike POLYLINE_Z and POLYGON, the X/Y values here use plain
								// doubleReverse with no NaN retry.
								outStream.writeLong(Double.doubleToRawLongBits(dstCoordxReverse));
								// recordYmin
								Double dstCoordyReverse = doubleReverse(dstCoordy);
								outStream.writeLong(Double.doubleToRawLongBits(dstCoordyReverse));
							}
						} catch (IOException e) {
							System.err.println("SHP-Writer: Polyline: Get (from ArrayList) and write (to Shapefile) "
									+ "record CONTENTS error: " + e.getMessage());
						}
					}
					// write the Z values here
					recZmin = doubleReverse(recZmin);
					outStream.writeLong(Double.doubleToRawLongBits(recZmin));
					
					recZmax = doubleReverse(recZmax);
					outStream.writeLong(Double.doubleToRawLongBits(recZmax));
					
					for(int z = 0; z < totalNumofpt; z++)
					{				
						double recZarray_reverse = doubleReverse(recZarray[z]);
						outStream.writeLong(Double.doubleToRawLongBits(recZarray_reverse));
					}
					recMmin = doubleReverse(recMmin);
					outStream.writeLong(Double.doubleToRawLongBits(recMmin));
					
					recMmax = doubleReverse(recMmax);
					outStream.writeLong(Double.doubleToRawLongBits(recMmax));
					
					// measures here
					recMarray = recordsHeader.getMeasure();
					for(int z = 0; z < totalNumofpt; z++)
					{				
						double recMarray_reverse = doubleReverse(recMarray[z]);
						outStream.writeLong(Double.doubleToRawLongBits(recMarray_reverse));
					}
					break;

				default:
					// Any type outside the six handled here opens a modal Swing dialog. The dialog
					// blocks until it is dismissed, needs a graphical environment, and nothing is
					// written for the shape.
					JOptionPane.showMessageDialog(null,
							"SHP-Writer: This Shape Type " + this.shapeType + " is not supported" + " right now!");
					break;
				}
			} else // for if(this.dstCoor.length > 0)
			{
				System.err.println("SHP-Writer: The number of transformed coordinates is not correct!");
			}

			// Flushing after every shape pushes the record out of the buffer. The file stays open
			// until dispose is called.
			outStream.flush();

			total += 1;
		
	}
	
	/**
	 * Not used by this writer; writes nothing.
	 * 
	 * @return always 0
	 * @throws IOException
	 */
	public Long write2(PointRecord[] hRecs, double[] vData, PointDescription[] vertDatumInfo, int numPts)
			throws IOException {
		Long ret = 0L;
		return ret;
	}

	/**
	 * Puts the int big-endian and reads it back little-endian, which swaps its four bytes. For
	 * example, 1 (00 00 00 01) becomes 16777216; writeInt then emits 01 00 00 00, which is 1 in
	 * little-endian as the format needs for types, counts and indices. Swapping twice gives back
	 * the original value.
	 */
	private static int intReverse(int inputNum) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putInt(inputNum);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.position(0);
		return bb.getInt(0);
	}

	/**
	 * Same four-byte swap, applied to a float.
	 */
	private static float floatReverse(float inputNum) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.putFloat(inputNum);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.position(0);
		return bb.getFloat(0);
	}

	/**
	 * When a value's swapped bits read as NaN, retries with the input moved by +1e-8 and then by
	 * -1e-8. The written value then differs from the transformed one by that amount, and a NaN
	 * that survives both retries is returned as is.
	 */
	private static Double doubleReverseCorrect(Double inputNum) {
		Double outputNum = doubleReverse(inputNum);
		if (outputNum.isNaN()) {
			outputNum = doubleReverse(inputNum + 0.00000001);
		}
		if (outputNum.isNaN()) {
			outputNum = doubleReverse(inputNum - 0.00000001);
		}
		return outputNum;
	}

	/**
	 * Same NaN retry, but rounds the input to three decimals and then two. Locale.ROOT keeps "."
	 * as the decimal mark so parseDouble accepts the text. For example, 123.45678 is retried as
	 * 123.457 and then as 123.46.
	 */
	private static Double doubleReverseResizePrecision(Double inputNum) {
		Double outputNum = doubleReverse(inputNum);
		if (outputNum.isNaN()) {
			outputNum = doubleReverse(Double.parseDouble(String.format(Locale.ROOT, "%.3f", inputNum)));
		}
		if (outputNum.isNaN()) {
			outputNum = doubleReverse(Double.parseDouble(String.format(Locale.ROOT, "%.2f", inputNum)));
		}
		return outputNum;
	}
	/**
	 * Puts the value big-endian and reads the same eight bytes back little-endian, so the result
	 * holds the input's bytes in reverse order. Its raw bits are then written big-endian, which
	 * leaves the original value little-endian in the file, as shapefile doubles require. The
	 * swapped bit pattern is not a meaningful number and can form a NaN.
	 */
	private static Double doubleReverse(Double inputNum) {
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.BIG_ENDIAN);
		// For example, 1.0 has the bits 3FF0000000000000. Read back little-endian they give
		// 000000000000F03F, and writeLong then emits 00 00 00 00 00 00 F0 3F, which is 1.0 in
		// little-endian byte order.
		bb.putDouble(inputNum);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getDouble(0);
	}

	// function to reverse a byte array in place
	public static byte[] reverseArray(byte[] array) {
		// Length of the array
		int n = array.length;
		// Swaping the first and last element of the array
		for (int i = 0, j = n - 1; i < j; i++, j--) {
			// For example, {1, 2, 3, 4} becomes {4, 3, 2, 1}. With an odd length the middle byte
			// stays where it is, and the same array is returned.
			byte temp = array[j];
			array[j] = array[i];
			array[i] = temp;
		}
		return array;
	}

	/**
	 * Writes the file header
	 * 
	 * @param outputstream stream to write the header to
	 * @param Xmin         bounding box minimum X
	 * @param Ymin         bounding box minimum Y
	 * @param Xmax         bounding box maximum X
	 * @param Ymax         bounding box maximum Y
	 * @param Zmin         bounding box minimum Z
	 * @param Zmax         bounding box maximum Z
	 * @param Mmin         bounding box minimum M
	 * @param Mmax         bounding box maximum M
	 */
	private void writeFileHeader(DataOutputStream outputstream, double Xmin, double Ymin, double Xmax, double Ymax,
			double Zmin, double Zmax, double Mmin, double Mmax) {
		// write File Header
		try {

			// int
			outputstream.writeInt(fileCode);

			// Like the file code above, the five unused words and the file length are written just
			// as setHeader copied them, big-endian as the format requires. fileLength is the
			// source file's value; nothing here recounts it.
			outputstream.writeInt(unused0);

			outputstream.writeInt(unused1);

			outputstream.writeInt(unused2);

			outputstream.writeInt(unused3);

			outputstream.writeInt(unused4);

			outputstream.writeInt(fileLength);

			// int
			version = intReverse(version);
			// version and the shape type are the only header ints swapped to little-endian. Both
			// fields keep their swapped values afterwards, so this method must run only once.
			outputstream.writeInt(version);

			// int
			intShapeType = intReverse(intShapeType);
			outputstream.writeInt(intShapeType);

			// write eight double type parameters, reverse
			Double xminReverse = doubleReverse(Xmin);
			// The eight box doubles follow as little-endian values: X/Y minimum, X/Y maximum, then
			// the Z and M ranges. Nine 4-byte ints plus eight 8-byte doubles make the 100-byte
			// header.
			outputstream.writeLong(Double.doubleToRawLongBits(xminReverse));

			Double yminReverse = doubleReverse(Ymin);
			outputstream.writeLong(Double.doubleToRawLongBits(yminReverse));

			Double xmaxReverse = doubleReverse(Xmax);
			outputstream.writeLong(Double.doubleToRawLongBits(xmaxReverse));

			Double ymaxReverse = doubleReverse(Ymax);
			outputstream.writeLong(Double.doubleToRawLongBits(ymaxReverse));

			Double zminReverse = doubleReverse(Zmin);
			outputstream.writeLong(Double.doubleToRawLongBits(zminReverse));

			Double zmaxReverse = doubleReverse(Zmax);
			outputstream.writeLong(Double.doubleToRawLongBits(zmaxReverse));
			
			Double mminReverse = doubleReverse(Mmin);
			outputstream.writeLong(Double.doubleToRawLongBits(mminReverse));

			Double mmaxReverse = doubleReverse(Mmax);
			outputstream.writeLong(Double.doubleToRawLongBits(mmaxReverse));
			
			outputstream.flush();

		} catch (IOException e) {
			// A failed header write is only logged. The caller then goes on to write records after
			// a short or missing header.
			System.err.println("Writing file header error: " + e.getMessage());
		}
	}

	/**
	 * Not used by this writer.
	 * 
	 * @param dim ignored
	 */
	public void setCoorDimension(int dim) {
		return;
	}

	/**
	 * Disposes the file handle
	 * 
	 * @param writeAllTables not used
	 * @throws IOException
	 */
	public void dispose(boolean writeAllTables) throws IOException {
		// Nested finally blocks make close run even if flush fails, and set outStream to null even
		// if close fails, so a second dispose does nothing. Any IOException is rethrown with the
		// destination path.
		if (outStream != null) {
			try {
				try {
					outStream.flush();
				} finally {
					try {
						outStream.close();

					} finally {
						outStream = null;
					}
				}
			} catch (IOException e) {
				throw new IOException("[ESRI_SHP] Unable to close [" + dest + "]", e);
			}
		}
	}

	// *****copy extra files here*****
	public void copyExtraFile(String DestShapefileLoc)
	{
		// source files: the destination path without its "result" part
		int resultlocation = DestShapefileLoc.trim().indexOf("result");
		// Cuts "result" and the one character before it out of the destination path. For example,
		// "/data/result/roads.shp" becomes "/data/roads.shp". The path must contain "result" after
		// at least one character; when indexOf returns -1 or 0, substring gets a negative end and
		// throws.
		String SourceDBFLoc = DestShapefileLoc.substring(0, resultlocation - 1) + DestShapefileLoc.substring(resultlocation + 6);
		String SourceSHXLoc = SourceDBFLoc;
		// get rid of the last .shp
		int shpLocation = SourceDBFLoc.trim().lastIndexOf("shp");
		// The last "shp" in the path is taken as the extension, and the dot before it is dropped
		// as well. A folder or file name containing "shp" earlier in the path is kept.
		// The same index is reused for the .shx path, since both start from the same string.
		SourceDBFLoc = SourceDBFLoc.substring(0, shpLocation - 1);
		// With the example above, the source files become "/data/roads.dbf" and "/data/roads.shx".
		SourceDBFLoc = SourceDBFLoc + ".dbf";
		// shx
		SourceSHXLoc = SourceSHXLoc.substring(0, shpLocation - 1);
		SourceSHXLoc = SourceSHXLoc + ".shx";
		File sourceDBFfile = new File(SourceDBFLoc);
		File sourceSHXfile = new File(SourceSHXLoc);

		// dest location
		String DestSHPLoc = DestShapefileLoc;
		// The output sidecar files sit beside the output .shp, so "/data/result/roads.shp" gives
		// "/data/result/roads.dbf" and "/data/result/roads.shx".
		int DestDotLocation = DestSHPLoc.trim().lastIndexOf("shp");
		// get rid of the last .shp
		DestSHPLoc = DestSHPLoc.substring(0, DestDotLocation - 1);
		String DestDBFLoc = DestSHPLoc + ".dbf";
		String DestSHXLoc = DestSHPLoc + ".shx";

		// dest files:
		File destDBFfile = new File(DestDBFLoc);
		File destSHXfile = new File(DestSHXLoc);

		// use file.toPath to copy from source to destination
		try {
			// Existing sidecar files are overwritten. A failed .dbf copy also skips the .shx copy,
			// and both failures are only logged. The .prj is not copied here;
			// setGeoreferencingInfo writes it.
			Files.copy(sourceDBFfile.toPath(), destDBFfile.toPath(),
					StandardCopyOption.REPLACE_EXISTING);

			Files.copy(sourceSHXfile.toPath(), destSHXfile.toPath(),
					StandardCopyOption.REPLACE_EXISTING);

		} catch (IOException e) {
			System.out.println("jdoe: Copying *.dbf, *.shx, and *.prj error: " + e.getMessage());
		}
	}

	/**
	 * Copies every header field from the parsed source header and maps the enum to its numeric
	 * code. It must run before the first writeWithUnit call, and the box fields may later be
	 * replaced by the transformed box.
	 */
	public void setHeader(ShapeFileHeader shapeFiletmp) {
		this.fileCode = shapeFiletmp.getFileCode();
		this.unused0 = shapeFiletmp.getUnused0();
		this.unused1 = shapeFiletmp.getUnused1();
		this.unused2 = shapeFiletmp.getUnused2();
		this.unused3 = shapeFiletmp.getUnused3();
		this.unused4 = shapeFiletmp.getUnused4();
		this.fileLength = shapeFiletmp.getFileLength();
		this.version = shapeFiletmp.getVersion();
		this.xmin = shapeFiletmp.getBoxMinX();
		this.ymin = shapeFiletmp.getBoxMinY();
		this.xmax = shapeFiletmp.getBoxMaxX();
		this.ymax = shapeFiletmp.getBoxMaxY();
		this.zmin = shapeFiletmp.getBoxMinZ();
		this.zmax = shapeFiletmp.getBoxMaxZ();
		this.mmin = shapeFiletmp.getBoxMinM();
		this.mmax = shapeFiletmp.getBoxMaxM();
		this.shapeType = shapeFiletmp.getShapeType();

		// The numbers are the shapefile type codes. writeWithUnit writes records only for 1, 3, 5,
		// 11, 13 and 15; every other code reaches its unsupported branch.
		switch (this.shapeType) {
		case POINT:
			this.intShapeType = 1;
			break;

		case POLYLINE:
			this.intShapeType = 3;
			break;

		case POLYGON:
			this.intShapeType = 5;
			break;

		case POINT_Z:
			this.intShapeType = 11;
			break;

		case POLYLINE_Z:
			this.intShapeType = 13;
			break;

		case POLYGON_Z:
			this.intShapeType = 15;
			break;

		case NULL:
			this.intShapeType = 0;
			break;

		case MULTIPOINT:
			this.intShapeType = 8;
			break;

		case MULTIPOINT_Z:
			this.intShapeType = 18;
			break;

		case POINT_M:
			this.intShapeType = 21;
			break;

		case POLYLINE_M:
			this.intShapeType = 23;
			break;

		case POLYGON_M:
			this.intShapeType = 25;
			break;

		case MULTIPOINT_M:
			this.intShapeType = 28;
			break;

		case MULTIPATCH:
			this.intShapeType = 31;
			break;

		default:
			// An enum value outside these cases shows a dialog and leaves intShapeType at its
			// previous value.
			JOptionPane.showMessageDialog(null,
					"This output " + this.shapeType + " Shape Type is not supported" + " right now!");
			break;
		}
	}

	/**
	 * Whole finite values print without decimals, so 30.0 becomes "30". Fractional and infinite
	 * values go through Registry.distanceFormat, and so does NaN, because NaN never equals
	 * Math.floor(NaN).
	 */
	private String minString(double data) {
		return Double.isInfinite(data) || data != Math.floor(data) ? Registry.distanceFormat(data)
				: String.valueOf((int) data);
	}
	
	/**
	 * Builds WKT text for a .prj beside the output from a lower-cased, space-separated string of
	 * colon-separated tokens. A horizontal token is read as prefix:datum:projection:unit[:zone],
	 * and a vertical one as prefix:datum:unit:type[:geoid]. When the first horizontal token is
	 * UTM, that token and the second (vertical) token drive the file; otherwise the third and
	 * fourth tokens do. Unsupported datums or projections show a dialog instead of throwing.
	 */
	public void setGeoreferencingInfo(String geoRefInfo) throws VDatumTransformException {
		boolean isGeo;
		String strDstHorzSys;

		String geoRefInfo_original = geoRefInfo; // the original
		SimpleGeoStringNADCON5 simpleGeoStringObject = new SimpleGeoStringNADCON5(
				false /* Not transformation */, geoRefInfo);
		// Only the coordinate system name from the parsed string is used. isGeodeticCoors becomes
		// true when that name matches Key.GEO, ignoring case.
		strDstHorzSys = simpleGeoStringObject.getCoordinateSystem();

		// Does the horizontal georeferencing information imply geodetic coordinates?
		isGeo = (strDstHorzSys != null && strDstHorzSys.equalsIgnoreCase(Key.GEO.toString()));

		isGeodeticCoors = isGeo;

		System.out.println("SHP-Writer: ---- The OUTPUT georeferencing info parameter is: " + geoRefInfo_original);

		// The .prj path is dest up to the character before its last "shp", so "/out/roads.shp"
		// gives "/out/roads.prj".
		File prj_file = new File(dest.substring(0, dest.trim().lastIndexOf("shp") - 1) + ".prj");

		// The old .prj is removed before any parsing. If no header text is built below, no stale
		// projection file remains, unless the delete fails, which is only logged.
		if (prj_file.exists()) {
			boolean success;
			success = prj_file.delete();
			if (!success) {
				System.err.println("SHP-Writer: failed to remove existing projection file.");
			}
		}
		String splitSign = ":";
		String strHorz_new = geoRefInfo.toLowerCase();
		String strHorz = "", strVert = "";
		String[] strHorz_splitter = new String[] {};
		String strDstHorz_Datum = "", strDstHorz_Proj = "", strDstHorz_Unit = "", strDstHorz_Zone = "0";
		
		// second horizontal and vertical parts, used when the first horizontal part is not UTM
		String strDstHorz = "", strHorz2_Datum = "", strHorz2_Proj = "", strHorz2_Unit = "", strHorz2_Zone = "",
				strDstVert = "";
		// A 4-D string holds both horz and vert parts. When field 2 of the first token is not
		// "utm", the third and fourth tokens become the output horizontal and vertical parts; with
		// "utm" they stay empty and the first two tokens are used. Fewer tokens or fields than are
		// indexed throw ArrayIndexOutOfBoundsException.
		if (strHorz_new.contains("horz") && strHorz_new.contains("vert")) {
			strHorz = strHorz_new.split(" ")[0];
			strVert = strHorz_new.split(" ")[1];
			if(!strHorz.equals("")) {
				strHorz_splitter = new String[] {};	
				if(!strHorz.split(splitSign)[2].equals("utm"))
				{
					strDstHorz = strHorz_new.split(" ")[2];
					strDstVert = strHorz_new.split(" ")[3];
				}				
			}

		} else if (strHorz_new.toLowerCase().contains("horz")) {
			// 2-D: "ihorz:... ohorz:... region:n"
			strHorz = strHorz_new.split(" ")[0];
			// In this 2-D case strVert stays empty, so no VERTCS and no vertical UNIT are
			// appended.
			strDstHorz = strHorz_new.split(" ")[1];
		} else {
			System.err.println("SHP-Writer: the georeferencing information string are not correct!");
		}

		if(!strHorz.equals("")) {
			strHorz_splitter = new String[] {};
			strHorz_splitter = strHorz.split(splitSign);
			// Fields 1 to 3 must be present. The zone in field 4 is optional and otherwise keeps
			// its default "0".
			strDstHorz_Datum = strHorz_splitter[1];
			strDstHorz_Proj = strHorz_splitter[2];
			strDstHorz_Unit = strHorz_splitter[3];
			if ( strHorz_splitter.length > 4)
			{
				strDstHorz_Zone = strHorz_splitter[4];			
				if(strDstHorz_Proj.equals("utm")) {
					char hId;
					// A leading "-" marks the southern hemisphere, so "-19" becomes "19S" and "18"
					// becomes "18N", the form getGeorefPara parses. Only UTM zones are rewritten
					// this way.
					if (strDstHorz_Zone.contains("-"))
					{
						hId = 'S';
						strDstHorz_Zone = strDstHorz_Zone.substring(1);
						strDstHorz_Zone = strDstHorz_Zone + hId;
					}else {
						hId = 'N';
						strDstHorz_Zone = strDstHorz_Zone + hId;
					}
				}
			}
			
			
			// Non-UTM output takes its horizontal system from the output (ohorz) part, the third
			// token, or the second of a 2-D string.
			if(!strDstHorz_Proj.equals("utm")) {
				strHorz_splitter = new String[] {};
				// strDstHorz must hold at least four colon-separated fields here. An empty string
				// splits into a single element, and indexing field 1 of it then throws.
				strHorz_splitter = strDstHorz.split(splitSign);
				strHorz2_Datum = strHorz_splitter[1];
				strHorz2_Proj = strHorz_splitter[2];
				strHorz2_Unit = strHorz_splitter[3];
				if ( strHorz_splitter.length > 4)
				{
					strHorz2_Zone = strHorz_splitter[4];
					if(strHorz2_Proj.equals("utm")) {
						char hId;
						if (strHorz2_Zone.contains("-"))
						{
							hId = 'S';
							strHorz2_Zone = strHorz2_Zone.substring(1);
							strHorz2_Zone = strHorz2_Zone + hId;
						}else {
							hId = 'N';
							strHorz2_Zone = strHorz2_Zone + hId;
						}
					}
				}
				
			}
			
		} else {
			System.err.println("SHP-Writer: the horz georeferencing information string are not correct!");
		}
	
		String strDstDatum_utm = new String(); // Datum in dst projection file
		String strDstProj_utm = new String(); // projection (eg. UTM) in dst projection file
		String strDstUnit_utm = new String(); // Unit in dst projection file
		String strDstHSCSHeader = ""; // content of dst projection file

		// ------------ 1. begin processing UTM situation --------------
		if (strDstHorz_Proj.equals("utm")) {			
			// The datum key gives the datum WKT. The key "<datum>_utm" gives the projection name,
			// to which a zone such as "18N" is appended. If the datum lookup returns null or empty
			// text, a dialog is shown and no horizontal text is built.
			if(!strDstHorz_Datum.equals("") && !strDstHorz_Proj.equals("") && !strDstHorz_Unit.equals("")) { 
				strDstDatum_utm = getGeorefDatum(strDstHorz_Datum);
				strDstUnit_utm = getGeorefUnit(strDstHorz_Unit);
				if (strDstDatum_utm != null && !strDstDatum_utm.equals("")) {
					strDstProj_utm = "PROJCS[" + "\"" + getGeorefName(strDstHorz_Datum + "_" + strDstHorz_Proj)
									+ strDstHorz_Zone + "\"" + "," + strDstDatum_utm + ","
									+ "PROJECTION[\"Transverse_Mercator\"],";
					// getGeorefPara appends the false easting and northing, the central meridian,
					// the scale factor, the latitude of origin, and the UNIT whose second "]"
					// closes PROJCS.
					strDstProj_utm += getGeorefPara(strDstHorz_Zone, strDstUnit_utm);

					strDstHSCSHeader = strDstProj_utm;
				} else {
					JOptionPane.showMessageDialog(null, "VDatum error: the destination projection"
							+ " is not supported right now, please select other projections.");
					System.err.println("VDatum error: the destination projection"
							+ " is not supported right now, please select other projections.");
				}
			}
			
		} else // ------------- begin processing the second horizontal part -------------------
		{ 
			if(!strHorz2_Datum.equals("") && !strHorz2_Proj.equals("") && !strHorz2_Unit.equals("")) {
				strDstDatum_utm = getGeorefDatum(strHorz2_Datum);
				strDstUnit_utm = getGeorefUnit(strHorz2_Unit);
				
				if (strDstDatum_utm != null && !strDstDatum_utm.equals("")) {
					// "geo" writes only the datum text. "spc" builds a full State Plane PROJCS
					// from resource files. "xyz" turns the datum text into a GEOCCS with the
					// chosen unit. Any other projection adds no horizontal text.
					switch (strHorz2_Proj) {
					case "geo":
						strDstHSCSHeader = getGeorefDatum(strHorz2_Datum);
						break;

					case "utm":
						strDstProj_utm = "PROJCS[" + "\"" + getGeorefName(strHorz2_Datum + "_" + strHorz2_Proj)
								+ strHorz2_Zone + "\"" + "," + strDstDatum_utm + ","
								+ "PROJECTION[\"Transverse_Mercator\"],";
						strDstProj_utm += getGeorefPara(strHorz2_Zone, strDstUnit_utm);

						strDstHSCSHeader = strDstProj_utm;
						break;
	
					case "spc":
						strDstHSCSHeader = getSPCGeoref(strHorz2_Datum, strHorz2_Unit, strHorz2_Zone);
						break;
	
					case "xyz":
						strDstHSCSHeader = getGeorefDatum(strHorz2_Datum, strHorz2_Unit);
						break;
	
					default:
						break;
					}			

				} else {
					JOptionPane.showMessageDialog(null, "VDatum error: the destination projection"
							+ " is not supported right now, please select other projections.");
					System.err.println("VDatum error: the destination projection"
							+ " is not supported right now, please select other projections.");
				} 
			}
			
		}

		String strDstVertDatum_utm = new String(); // vertical datum in dst projection file
		String strDstVertUnit_vut = "m"; // basic vertical unit in dst projection file
		String strDstVertType_vut = "height"; // vertical type in dst projection file

		String strDstVertUnit_utm = "m"; // vertical unit in dst projection file
		String strDstVertType_utm = "height";
		String geoidmodel_utm = "geoid12b";

		String strVert2_Datum = "", strVert2_Unit = "m", strVert2_Type = "height";
		String[] strVert2_splitter = new String[] {};		
		if (!strVert.equals(""))
		{
			 // Vertical tokens are read as prefix:datum:unit:type, so at least four fields are
			 // needed.
			 String[] strVert_splitter = strVert.split(splitSign);
			 String strDstVert_Datum = strVert_splitter[1];
			 String strDstVert_Unit = strVert_splitter[2];
			 String strDstVert_Type = strVert_splitter[3];
			 // Non-UTM output takes its vertical datum, unit and type from the fourth token, so
			 // strDstVert must also hold four fields.
			 if(!strDstHorz_Proj.equals("utm"))
			 {
				 strVert2_splitter = strDstVert.split(splitSign);
				 strVert2_Datum = strVert2_splitter[1];
				 strVert2_Unit = strVert2_splitter[2];
				 strVert2_Type = strVert2_splitter[3];
			 }
			 if (strVert_splitter.length > 4)
			 {	 
				String strGeoid = strVert_splitter[4];
			 }

			if(!strDstHorz_Proj.equals("utm") && strVert2_splitter.length > 4) {				
				String strDstGeoid = strVert2_splitter[4];
			}

			if (strDstHorz_Proj.equals("utm")) {
				// begin process vertical datum includes sounding or ellipsoid
				if(!strDstVert_Datum.equals("")) {
					// The datum name is compared, ignoring case, with every ellipsoidal datum. A
					// match gets a "v" prefix; otherwise a type containing "sounding" gets a "d"
					// suffix. The result is the key looked up in the formal datum properties, so
					// datum "abc" of type "sounding" is looked up as "abcd".
					for (int i = 0; i < DatumIdentifier.ELLIPSOIDAL_DATUMS.length; i++) {
						if (strDstVert_Datum.equalsIgnoreCase(DatumIdentifier.ELLIPSOIDAL_DATUMS[i].getName())) {
							overtDatum = DatumIdentifier.ELLIPSOIDAL_DATUMS[i];
						}
					}
					// overtDatum is a field and keeps a match from an earlier call, so it is
					// tested here together with isEllipsoidalDatum.
					if (overtDatum != null && DatumIdentifier.isEllipsoidalDatum(overtDatum)) {
						strDstVert_Datum = "v" + strDstVert_Datum;
					} else if (strDstVert_Type.contains("sounding")) {
						strDstVert_Datum = strDstVert_Datum + "d";
					}
					System.out.println("JDOE----: the vertDatum is: "+strDstVert_Datum);
					strDstHSCSHeader = strDstHSCSHeader + ",VERTCS" + getVertGeorefDatum(strDstVert_Datum);				
				} else {
					System.err.println("SHP-Writer: can not get vertical datum information!");
				}
			} else {
				if(!strVert2_Datum.equals("")) {
					for (int i = 0; i < DatumIdentifier.ELLIPSOIDAL_DATUMS.length; i++) {
						if (strVert2_Datum.equalsIgnoreCase(DatumIdentifier.ELLIPSOIDAL_DATUMS[i].getName())) {
							overtDatum = DatumIdentifier.ELLIPSOIDAL_DATUMS[i];
						}
					}
					if (overtDatum != null && DatumIdentifier.isEllipsoidalDatum(overtDatum)) {
						strVert2_Datum = "v" + strVert2_Datum;
					} else if (strVert2_Type.contains("sounding")) {
						strVert2_Datum = strVert2_Datum + "d";
					}
					System.out.println("JDOE----: the targetVertDatum is: "+strVert2_Datum);
					strDstHSCSHeader = strDstHSCSHeader + ",VERTCS" + getVertGeorefDatum(strVert2_Datum);	
				} else {	
					System.err.println("SHP-Writer: can not get vertical datum information!");
				}
			}// for if
			// The vertical unit defaults to the meter text. "m", "ft", "us_ft", "ft_us" and "deg"
			// are mapped, and any other non-empty unit keeps the meter text.
			String strUnit = "[\"Meter" + "\"," + "1.0]]";
			String strDstVertUnit;
			if (strDstHorz_Proj.equals("utm")) {
				strDstVertUnit = strDstVert_Unit;
			} else {
				strDstVertUnit = strVert2_Unit;
			}
			if (!strDstVertUnit.equals("")) {
				switch (strDstVertUnit) {
				case "m":
					strUnit = "[\"Meter" + "\"," + "1.0]]";
					break;

				case "ft":
					strUnit = "[\"Foot" + "\"," + "0.3048]]";
					break;

				case "us_ft":
					strUnit = "[\"Foot_US" + "\"," + "0.3048006096012192]]";
					break;
				
				case "ft_us":
					strUnit = "[\"Foot_US" + "\"," + "0.3048006096012192]]";
					break;

				case "deg":
					strUnit = "[\"Degree" + "\"," + "0.0174532925199433]]";
					break;
			} // switch (strDstVertUnit )
				strDstHSCSHeader = strDstHSCSHeader + ",UNIT" + strUnit;
			}
			else {
				System.err.println("SHP-Writer: can not get vertical UNIT information!");
			}
			System.out.println("SHP-Writer: The vertical projection string is: " + strVert);
		}	

		// generate the shapefile header prj
		if (strDstHSCSHeader != "" && strDstHSCSHeader != null) {
			// writeBytes keeps only the low eight bits of each char, so the WKT must be plain
			// ASCII. When no header text was built, the dialog below is shown and no .prj is
			// written.
			try {
				final File file = new File(this.dest.substring(0, this.dest.trim().lastIndexOf("shp") - 1) + ".prj");
				final DataOutputStream destStream = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(file)));
				try {
					destStream.writeBytes(strDstHSCSHeader);
				} finally {
					if (destStream != null) {
						destStream.close();
					}
				}
			} catch (IOException e) {

				System.err.println("SHP-Writer: writing projection file failed: " + e.getMessage());
			}
		} else {
			JOptionPane.showMessageDialog(null, "VDatum error: "
					+ "the destination projection is not supported right now, please select other projections.");
			System.err.println("SHP-Writer: the destination projection is not supported right now.");
		}
	}

	/**
	 * Returns null when the key is absent. Callers check the result for null before using it.
	 */
	private String getGeorefDatum(String strHorDatum) {
		String fulldstDatum = "", dstDatum_utm = "";
		fulldstDatum = strHorDatum;
		dstDatum_utm = propFormalDatum.getProperty(fulldstDatum);

		return dstDatum_utm;
	}

	/**
	 * Builds a geocentric variant of the datum text for "xyz" output: every "GEOGCS" becomes
	 * "GEOCCS", and the text after the first "UNIT" is replaced with the chosen linear unit. It is
	 * only reached after the one-argument lookup for the same datum returned non-empty text, so
	 * str_Datum is not null here.
	 */
	private String getGeorefDatum(String strHorDatum, String strHorUnit) {
		Datum geoDatum = null, projDatum = null;

		String lUnitStr = "[\"Meter" + "\"," + "1.0]]";
		switch (strHorUnit) {
		case "m":
			lUnitStr = "[\"Meter" + "\"," + "1.0]]";
			break;

		case "ft":
			lUnitStr = "[\"Foot" + "\"," + "0.3048]]";
			break;

		case "us_ft":
			lUnitStr = "[\"Foot_US" + "\"," + "0.3048006096012192]]";
			break;
		
		case "ft_us":
			lUnitStr = "[\"Foot_US" + "\"," + "0.3048006096012192]]";
			break;
		}

		String newStr;
		String geoProjStr, dstDatum_utm = "";
		String str_Datum, str_OldUnit;

		str_Datum = getGeorefDatum(strHorDatum);		
		// For example, for text ending in UNIT["Degree",0.0174532925199433]] and unit "ft", the
		// tail after UNIT is replaced with ["Foot",0.3048]]. "deg" and unmatched units get the
		// meter text.
		str_OldUnit = str_Datum.substring(str_Datum.indexOf("UNIT") + 4);

		geoProjStr = "GEOGCS";
		newStr = "GEOCCS";

		str_Datum = str_Datum.replace(geoProjStr, newStr);

		if (lUnitStr != null) {
			str_Datum = str_Datum.replace(str_OldUnit, lUnitStr);
		}

		dstDatum_utm = str_Datum;
		System.out.println("JDOE: the returned georefdatum in geoccs is: " + dstDatum_utm);
		return dstDatum_utm;
	}

	/**
	 * Assembles a State Plane PROJCS for NAD83 or NAD27 zones from property resources keyed by the
	 * zone code; any other datum returns an empty string. Every key read through Double.valueOf
	 * must exist, because a missing one throws.
	 */
	private String getSPCGeoref(String strHorDatum, String srctHorUnit, String strDstHorZone) {
		String str_SPCGeoref = ""; // the all georefencing information in string format
		if (strHorDatum.equalsIgnoreCase("nad83")) {
			String strPropFileShpName = "spcnad83shp.properties";

			String strPropFileConst = "nad83ZoneConstants.properties";
			String strPropFileZoneDef = "nad83ZoneDefinitions.properties";
			String strPropFileFullname = "spcnad83fullname.properties";
			String strPropFileProj = "spcprojections.properties";

			String str_Directory = "/gov/priretec/vdatum/referencing/resources/";
			String str_Prop = "";

			String label = null;

			Properties propertyShp = null;
			Double cmf, ffe, ffn, olf;

			str_Prop = str_Directory + strPropFileShpName;
			propertyShp = openProp(str_Prop);

			cmf = Double.valueOf(propertyShp.getProperty(strDstHorZone + ".cm"));
			ffe = Double.valueOf(propertyShp.getProperty(strDstHorZone + ".fe"));
			ffn = Double.valueOf(propertyShp.getProperty(strDstHorZone + ".fn"));
			// The false easting and northing are converted from meters when the output is in feet.
			// For example, 600000 m / 0.3048 gives 1968503.937007874 international feet.
			if (srctHorUnit.equalsIgnoreCase("ft")) {
				ffe = ffe / 0.3048;
				ffn = ffn / 0.3048;
			} else if (srctHorUnit.equalsIgnoreCase("ft_us")
					|| srctHorUnit.equalsIgnoreCase("us_ft")) {
				// 3.280833333333333 = 1 / 0.3048006096012192. It converts the false easting and
				// northing from meters to US survey feet.
				ffe = ffe * 3.280833333333333;
				ffn = ffn * 3.280833333333333;
			}
			label = propertyShp.getProperty(strDstHorZone + ".label");
			// The label's first two words are joined with "_" to form the key for the full zone
			// name, so "AB CD EF" gives "AB_CD".
			String[] labelName = label.split(" ");
			if (labelName.length > 1) {
				label = labelName[0] + "_" + labelName[1];
			} else if (labelName.length == 1) {
				label = labelName[0];
			}
			Properties propertyFullname = openProp(str_Directory + strPropFileFullname);
			String zoneLabel = propertyFullname.getProperty(label);

			olf = Double.valueOf(propertyShp.getProperty(strDstHorZone + ".originLat"));
			String strProj = propertyShp.getProperty(strDstHorZone + ".proj");
			
			Properties propertProj = null;
			propertProj = openProp(str_Directory + strPropFileProj);

			String projection = propertProj.getProperty(strProj);
			Properties propertyZoneDef = null;
			Double sltl, nltl, sf, azimuth;
			String strA = "", strB = "";
			propertyZoneDef = openProp(str_Directory + strPropFileZoneDef);
			// LC, TM and OM choose which parameter set is written, and strProj is also the key for
			// the PROJECTION name. Any other code writes no projection parameters.
			if (strProj.equalsIgnoreCase("LC")) {
				sltl = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".southLat"));
				nltl = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".northLat"));
				strA = "PARAMETER[\"Central_Meridian\"," + cmf + "]," + "PARAMETER[\"Standard_Parallel_1\"," + sltl
						+ "]," + "PARAMETER[\"Standard_Parallel_2\"," + nltl + "]" + ",";
				strB = "PARAMETER[\"Latitude_Of_Origin\"," + olf + "]" + ",";
			} else if (strProj.equalsIgnoreCase("TM")) {
				sf = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".sf"));
				strA = "PARAMETER[\"Central_Meridian\"," + cmf + "]" + "," + "PARAMETER[\"Scale_Factor\"," + sf + "]"
						+ ",";
				strB = "PARAMETER[\"Latitude_Of_Origin\"," + olf + "]" + ",";
			} else if (strProj.equalsIgnoreCase("OM")) {
				sf = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".sf"));
				azimuth = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".azimuth"));
				strA = "PARAMETER[\"Scale_Factor\"," + sf + "]" + "," + "PARAMETER[\"Azimuth\"," + azimuth + "]" + ",";
				strB = "PARAMETER[\"Longitude_Of_Center\"," + cmf + "]" + ","
						+ "PARAMETER[\"Latitude_Of_Center\"," + olf + "]" + ",";
			}
			Double d2r, eflattening, radius;
			Properties propertyConst = openProp(str_Directory + strPropFileConst);
			d2r = Double.valueOf(propertyConst.getProperty("deg2rad"));

			eflattening = Double.valueOf(propertyConst.getProperty("eflattening"));
			// The stored constant is inverted before it is written as the spheroid's second
			// number.
			eflattening = 1 / eflattening;
			radius = Double.valueOf(propertyConst.getProperty("radius"));
			String strC = "", strD = "";
			String strE = "", strF = "", strG = "";
			// The parts are joined in this order: PROJCS name, GEOGCS and DATUM, SPHEROID, the
			// closing brackets with PRIMEM and the degree UNIT, PROJECTION, false easting and
			// northing, the projection parameters, and finally the linear UNIT, whose second "]"
			// closes PROJCS.
			strC = "PROJCS[" + "\"" + "NAD_1983_StatePlane_" + zoneLabel + "_FIPS_" + strDstHorZone + "\"" + ",";

			// Zones whose joined label is "HI" use the PA11 names instead of the North American
			// 1983 ones.
			if (label.equalsIgnoreCase("HI")) {
				strG = "GEOGCS[" + "\"" + "GCS_NAD_1983_PA11" + "\"" + "," + "DATUM[\"D_NAD_1983_PA11\"" + ",";
			} else {
				strG = "GEOGCS[" + "\"" + "GCS_North_America_1983" + "\"" + "," + "DATUM[\"D_North_America_1983\""
						+ ",";
			}
			strE = strD = "SPHEROID[\"GRS_1980\"" + "," + radius + "," + eflattening;
			strF = "]]" + "," + "PRIMEM[\"Greenwich\",0.0]," + "UNIT[\"Degree\",0.0174532925199433]]" + ",";
			strE = strE + strF;
			String strProjection = "PROJECTION[" + "\"" + projection + "\"" + "]" + ",";
			String strA2A = "PARAMETER[\"False_Easting\"," + ffe + "]" + "," + "PARAMETER[\"False_Northing\"," + ffn + "]"
					+ ",";
			String str_unitName = getGeorefUnit(srctHorUnit);
			Double dLinearUnit;
			// The linear unit size is 1.0 for meters and for any unit not matched here. Feet use
			// 0.3048, and both US-foot spellings use 0.3048006096012192.
			dLinearUnit = 1.0;
			if (srctHorUnit.equalsIgnoreCase("ft"))
				dLinearUnit = 0.3048;
			if (srctHorUnit.equalsIgnoreCase("us_ft"))
				dLinearUnit = 0.3048006096012192;
			if (srctHorUnit.equalsIgnoreCase("ft_us"))
				dLinearUnit = 0.3048006096012192;					
			
			String strUnit = "UNIT[\"" + str_unitName + "\"," + dLinearUnit + "]]";

			str_SPCGeoref = strC + strG + strE + strProjection + strA2A + strA + strB + strUnit;
			System.out.println("JDOE SHP-Writer: the NAD83 final projection information is: " + str_SPCGeoref);
		} else if (strHorDatum.equalsIgnoreCase("nad27")) {
			System.out.println("JDOE SHP-Writer: the NAD27 SPC datum is: " + strHorDatum);
			String strPropFileShpName = "spcnad27shp.properties";
			String strPropFileConst = "nad27ZoneConstants.properties";
			String strPropFileZoneDef = "nad27ZoneDefinitions.properties";
			String strPropFileFullname = "spcnad27fullname.properties";
			String strPropFileProj = "spcprojections.properties";

			String str_Directory = "/gov/priretec/vdatum/referencing/resources/";
			String str_Prop = "";

			String label = null;
			String str_FalseE = null, str_FalseN = null, lCen = null, lCenT = null;
			Double cMt, fFe, fFn, lCt;
			Properties propertyShp27 = null; // property file to handle the SPC setting
			str_Prop = str_Directory + strPropFileShpName;
			System.out.println("JDOE SHP-Writer: NAD27 SPC Zone property file is: " + str_Prop);

			str_FalseE = "";
			str_FalseN = "";
			lCen = "";
			lCenT = "";

			propertyShp27 = openProp(str_Prop);

			String datumStr27 = propertyShp27.getProperty("datum");
			String esphereStr = propertyShp27.getProperty("ellipsoid");

			String flag = propertyShp27.getProperty(strDstHorZone + ".proj");

			Properties propertProj = null;
			propertProj = openProp(str_Directory + strPropFileProj);

			String strProjection27 = propertProj.getProperty(flag);

			label = propertyShp27.getProperty(strDstHorZone + ".label");
			String AS = null;
			if (label.indexOf("AS") > 0) {
				AS = propertyShp27.getProperty(strDstHorZone + ".datum");
			}

			System.out.println("ESRI-SHP: the projection from prop is: " + flag + ", and label is: " + label);

			cMt = lCt = fFe = fFn = 0.0;

			// NAD27 zones read different keys depending on the projection code. LC reads cml2 and
			// fel1; TM zones whose label lacks "AK" read cmt2, fet1 and originLatt34; all the
			// others read cm, fe and originLat.
			if (flag.contains("LC")) {
				cMt = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".cml2"));
				fFe = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".fel1"));
				fFn = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".fn"));
				lCt = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".originLat"));
			} else if (flag.contains("TM") && !label.contains("AK")) {
				cMt = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".cmt2"));
				fFe = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".fet1"));
				fFn = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".fn"));
				lCt = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".originLatt34"));
			} else {
				cMt = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".cm"));
				fFe = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".fe"));
				fFn = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".fn"));
				lCt = Double.valueOf(propertyShp27.getProperty(strDstHorZone + ".originLat"));
			}

			String str_SPCAddtionZoneLabel = null; // full zone name used in the projection name
			if (label != null) {
				System.out.println("JDOE SHP-Writer: the NAD27 Zone definition label is: " + label);

				String[] labelName = label.split(" ");
				if (labelName.length > 1) {
					label = labelName[0] + "_" + labelName[1];
				} else if (labelName.length == 1) {
					label = labelName[0];
				}
				Properties propertyFullname = openProp(str_Directory + strPropFileFullname);
				String zoneLabel = propertyFullname.getProperty(label);
				str_SPCAddtionZoneLabel = zoneLabel; // return SPC Label name
			}

			Properties propertyZoneDef = null;
			Double sltl, nltl, sf, azimuth;
			String str_Proj1, str_Proj2;

			str_Proj1 = "";
			str_Proj2 = "";

			propertyZoneDef = openProp(str_Directory + strPropFileZoneDef);
			if (flag.contains("LC")) {
				sltl = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".southLat"));
				nltl = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".northLat"));
				str_Proj1 = "PARAMETER[\"Central_Meridian\"," + cMt + "]," + "PARAMETER[\"Standard_Parallel_1\","
						+ sltl + "]," + "PARAMETER[\"Standard_Parallel_2\"," + nltl + "]" + ",";
				str_Proj2 = "PARAMETER[\"Latitude_Of_Origin\"," + lCt + "]" + ",";
			} else if ((!flag.contains("TM") && !flag.contains("AE")) || label.contains("AK")) {
				if (flag.contains("OM")) {
					sf = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".sf"));
					azimuth = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".azimuth"));
					str_Proj1 = "PARAMETER[\"Scale_Factor\"," + sf + "]" + "," + "PARAMETER[\"Azimuth\"," + azimuth + "]"
							+ ",";
					str_Proj2 = "PARAMETER[\"Longitude_Of_Center\"," + cMt + "]" + ","
							+ "PARAMETER[\"Latitude_Of_Center\"," + lCt + "]" + ",";
				}
			} else {
				sf = Double.valueOf(propertyZoneDef.getProperty(strDstHorZone + ".sft5"));
				str_Proj1 = "PARAMETER[\"Central_Meridian\"," + cMt + "]"
						+ "," + "PARAMETER[\"Scale_Factor\"," + sf + "]" + ",";
				str_Proj2 = "PARAMETER[\"Latitude_Of_Origin\"," + lCt + "]" + ",";
			}
			Double d2r27, eflattening27, radius27;
			Properties propertyConst27 = openProp(str_Directory + strPropFileConst);
			d2r27 = Double.valueOf(propertyConst27.getProperty("deg2rad"));
			eflattening27 = Double.valueOf(propertyConst27.getProperty("eflattening"));
			eflattening27 = 1 / eflattening27;
			radius27 = Double.valueOf(propertyConst27.getProperty("radius"));
			String strC = "", strD = "";

			String strE = "", strF = "";
			String strG = ""; // geographic part, differs for AS
			// Labels containing "AS" take the American Samoa 1962 names for PROJCS and the datum.
			// All other labels take the NAD 1927 names, with the PA11 names for labels containing
			// "HI".
			if (label.contains("AS")) {
				strC = "PROJCS[" + "\"" + "American_Samoa_1962_StatePlane_" + str_SPCAddtionZoneLabel + "_FIPS_"
						+ strDstHorZone + "\"" + ",";
				strG = "GEOGCS[" + "\"" + "GCS_American_Samoa_1962" + "\"" + "," + "DATUM[\"D_American_Samoa_1962\""
						+ ",";
			} else {
				strC = "PROJCS[" + "\"" + "NAD_1927_StatePlane_" + str_SPCAddtionZoneLabel + "_FIPS_" + strDstHorZone
						+ "\"" + ",";
				if (label.contains("HI"))
					strG = "GEOGCS[" + "\"" + "GCS_NAD_1927_PA11" + "\"" + "," + "DATUM[\"D_NAD_1927_PA11\"" + ",";
				else
					strG = "GEOGCS[" + "\"" + "GCS_North_America_1927" + "\"" + "," + "DATUM[\"D_North_America_1927\""
							+ ",";
			}
			// NAD27 uses the Clarke 1866 spheroid, with the inverted constant from its own
			// constants file.
			strE = strD = "SPHEROID[\"Clarke_1866\"" + "," + radius27 + "," + eflattening27;
			strF = "]]" + "," + "PRIMEM[\"Greenwich\",0.0]," + "UNIT[\"Degree\",0.0174532925199433]]" + ",";
			strE = strE + strF;
			// united the pieces into a new full string
			strG = strG + strE;
			strProjection27 = "PROJECTION[" + "\"" + strProjection27 + "\"" + "]" + ",";
			String strA2A = "PARAMETER[\"False_Easting\"," + fFe + "]" + "," + "PARAMETER[\"False_Northing\"," + fFn
					+ "]" + ",";
			String str_unitName = getGeorefUnit(srctHorUnit);
			Double dLinearUnit;
			dLinearUnit = 1.0;
			if (srctHorUnit.equalsIgnoreCase("ft"))
				dLinearUnit = 0.3048;
			if (srctHorUnit.equalsIgnoreCase("us_ft"))
				dLinearUnit = 0.3048006096012192;
			if (srctHorUnit.equalsIgnoreCase("ft_us"))
				dLinearUnit = 0.3048006096012192;

			String strUnit = "UNIT[\"" + str_unitName + "\"," + dLinearUnit + "]]";
			// Here the spheroid text is folded into strG before joining, which gives the same
			// order as the NAD83 branch: PROJCS, GEOGCS, PROJECTION, false easting and northing,
			// parameters, and UNIT.
			str_SPCGeoref += strC + strG + strProjection27 + strA2A + str_Proj1 + str_Proj2 + strUnit;
			System.out.println("JDOE SHP-Writer: the NAD27 final projection information is: " + str_SPCGeoref);
		}
		return str_SPCGeoref;
	}

	/**
	 * Loads a properties resource by its absolute classpath path into a fresh Properties object.
	 * Only IOException is caught, and Properties.load throws NullPointerException for a null
	 * stream, so the resource must be present.
	 */
	private Properties openProp(String str_Prop) {
		Properties property__ = new Properties();
		InputStream is = null;
		try {
			is = ESRI_SHP_Writer.class.getResourceAsStream(str_Prop);
			property__.load(is);
			System.out.println("	load SPC property file: " + str_Prop);
		} catch (IOException e) {
			System.err.println(
					"SHP-Writer: Open NAD property file in openProp: " + str_Prop + " failed: " + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					System.err.println("SHP-Writer: Failed to close: SPC properties Error: " + e.getMessage());
				}
			}
		}
		return property__;
	}

	/**
	 * Returns the formal vertical datum text for a key built in setGeoreferencingInfo, such as one
	 * with a "v" prefix or "d" suffix, or null when the key is absent.
	 */
	String getVertGeorefDatum(String strVert) {
		String fullvertDatum = "", verticalDatum = "";

		fullvertDatum = strVert;
		verticalDatum = propFormalDatum.getProperty(fullvertDatum);
		return verticalDatum;
	}

	/**
	 * Returns null for an absent key, and the caller concatenates the result straight into the
	 * PROJCS name.
	 */
	String getGeorefName(String strDatum) {
		// this method is used to get back full datum name stored in property file
		// such as in 'formalDatum.properties', when give a datum string
		String str = strDatum;
		System.out.println("SHP-Writer: the Datum String used for getting back full Datum is: " + str);
		String name_ = "";
		try {
			name_ = propFormalDatum.getProperty(str);
		} catch (Exception e) {
			System.err.println("SHP-Writer: Failed to get back property, error: " + e.getMessage());
		}

		return name_;
	}

	/**
	 * "us_ft" and "ft_us" both map to Foot_US, and any unknown code, "deg" aside, falls back to
	 * Meter.
	 */
	String getGeorefUnit(String strUnit)
	// this method is to obtain the Geo Unit
	{
		String str_unitName = "";
		switch (strUnit) {
		case "deg":
			str_unitName = "Degree";
			break;

		case "m":
			str_unitName = "Meter";
			break;

		case "ft":
			str_unitName = "Foot";
			break;

		case "us_ft":
			str_unitName = "Foot_US";
			break;
		
		case "ft_us":
			str_unitName = "Foot_US";
			break;

		default:
			str_unitName = "Meter";
		}
		return str_unitName;
	}

	/**
	 * Builds the UTM parameters and the closing UNIT from a zone such as "18N". In meters, "18N"
	 * gives false easting 500000.0, false northing 0.0 and central meridian -177 + 6 × 17 = -75.
	 * Any last letter other than N counts as south, so "19S" gives false northing 10000000.0 and
	 * meridian -69. In feet the false easting becomes 500000 / 0.3048 ≈ 1640419.95 with a unit
	 * rate of 0.3048. A zone string of one character or less returns an empty string.
	 */
	String getGeorefPara(String i, String str_unitName)
	// this method is to obtain the Geo proj parameters
	{
		String str_Parameters = ""; // the parameters for UTM projection zones
		Double dFalseE = 500000.0, dUnitRate = 1.0, linearUnit = 0.3048, linearUnitUs = 0.3048006096012192;
		if (str_unitName.equalsIgnoreCase("Foot")) {
			dFalseE = dFalseE / linearUnit;
			dUnitRate = dUnitRate * linearUnit;
		}
		if (str_unitName.equalsIgnoreCase("Foot_US")) {
			dFalseE = dFalseE / linearUnitUs;
			dUnitRate = dUnitRate * linearUnitUs;
		}

		int strCount = i.length(); // length of the zone string, e.g. zone number followed by 'N' or 'S'
		if (strCount > 1) { // needs a zone number and the hemisphere letter
			String str_hemisphere_1 = i.substring(strCount - 1);
			if (str_hemisphere_1.equalsIgnoreCase("N")) {
				str_Parameters = "PARAMETER[\"False_Easting\"," + dFalseE
						+ "]" + "," + "PARAMETER[\"False_Northing\"," + "0.0" + "]" + ","
						+ "PARAMETER[\"Central_Meridian\"" + ",";
			} else {
				str_Parameters = "PARAMETER[\"False_Easting\"," + dFalseE
						+ "]" + "," + "PARAMETER[\"False_Northing\"," + "10000000.0" + "]" + ","
						+ "PARAMETER[\"Central_Meridian\"" + ",";
			}
			String strCentralMeridian = "";

			// Everything before the hemisphere letter must parse as an int, or a
			// NumberFormatException leaves this method.
			int iZone = Integer.parseInt(i.substring(0, strCount - 1)); // the UTM projection zone number indicator
			// first get the Central Meridian
			strCentralMeridian = Integer.toString(this.UTM_1N + 6 * (iZone - 1));
			System.out.println("SHP-Writer: strCentralMeridian is: " + strCentralMeridian);
			str_Parameters += strCentralMeridian + "]" + ",";
			str_Parameters += "PARAMETER[\"Scale_Factor\"," + 0.9996 + "]" + "," + "PARAMETER[\"Latitude_of_Origin\","
					+ 0.0 + "]" + ",";
			str_Parameters += "UNIT[\"" + str_unitName + "\"," + dUnitRate + "]]";
		}
		return str_Parameters;
	}
 
	/**
	 * Always returns true; the .prj itself is written by setGeoreferencingInfo.
	 */
	public boolean hasGeoreferencingInfo() {
		return true;
	}

	/**
	 * Empty: the output precision is not adjusted by this writer.
	 */
	public void setOutputDimPrecision(int dim, double gDim) {
		
	}

	/**
	 * Empty: grid data is not written by this writer.
	 */
	@Override
	public void writeGTX2IMG(double[] data, int rows, int cols, int direction, double xllCenter, double yllCenter,
			double cellSize, double noData) throws IOException {
	}

}
