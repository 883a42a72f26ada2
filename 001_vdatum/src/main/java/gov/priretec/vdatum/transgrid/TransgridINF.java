package gov.priretec.vdatum.transgrid;

import gov.priretec.vdatum.Key;
import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.tidalarea.TidalPolygon;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <p>Title: TransgridINF</p>
 *
 * <p>Description: Data object to hold information corresponding to a single transgrid
 * which could possibly be within a group.</p>
 *
 */
public final class TransgridINF implements Cloneable {

    /** Path to transgrids and grid statistics (absolute). */
    private final String abspath;

    /** Number of Transgrids within transgrid collection. */
    private int numGTX;

    /** The Transgrids of this Transgrid collection. */
    private Transgrid[] transgrids;

    /** Dimension of this Transgrid. */
    private int dimension;

    /** Name of Transgridder */
    // Corresponds to tidal gtx name
    // ;lwd.gtx;swd.gtx;lwd.gtx;mllw.gtx;mlw.gtx;mhw.gtx
    private String tidalName;


    /**
     * Constructor.
     * Initialize transgrid object.
     *
     * @param abspath String absolute path to .inf file
     */
    public TransgridINF(String abspath) throws
            TransgridException {
        // Initialize parameters.
        this.abspath = Registry.makeOSIString(abspath);
        // Defaults to 3, so points are read as latitude, longitude, height triples until
        // setDimension changes it.
        dimension = 3;
        tidalName = "";

        // Load file.
        File file = new File(this.abspath + ".inf");
        // The .inf suffix is added here, so callers pass the path without it. A missing or
        // unreadable file fails construction.
        if (file.exists() && file.canRead()) {
            if (!loadTidalAreaINF(file)) {
                throw new TransgridException("Unable to load [" + file +"]");
            }
        }
        else {
            throw new TransgridException("Unable to load [" + file +"]");
        }
    }


    /**
     * Load the dataset information to memory.
     */
    private boolean loadTidalAreaINF(File filein) throws
            TransgridException {
        Properties tidalProperties = new Properties();
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filein);
            tidalProperties.load(fis);

            String s = tidalProperties.getProperty(Key.GRIDS.toString());

            // GRIDS lists grid prefixes separated by ';', and their count sets numGTX. Every key
            // below is read as prefix + "." + key name.
            String[] s2 = s.split(";");
            numGTX = s2.length;
            transgrids = new Transgrid[numGTX];
            for (int i = 0; i < numGTX; i++) {
                transgrids[i] = new
                        Transgrid(tidalProperties.getProperty(
                      s2[i] + "." + Key.SOURCE.toString()));
                transgrids[i].setDescription(tidalProperties.getProperty(
                        s2[i] + "." + Key.DESCRIPTION.toString()));
                // Bounds go in the order max latitude, max longitude, min latitude, min longitude.
                // A missing bound key makes parseDouble fail.
                transgrids[i].setBounds(
                        Double.parseDouble(tidalProperties.getProperty(s2[i] +
                        "." + Key.MAXLAT.toString())),
                        Double.parseDouble(tidalProperties.getProperty(s2[i] +
                        "." + Key.MAXLON.toString())),
                        Double.parseDouble(tidalProperties.getProperty(s2[i] +
                        "." + Key.MINLAT.toString())),
                        Double.parseDouble(tidalProperties.getProperty(s2[i] +
                        "." + Key.MINLON.toString())));
                String str = tidalProperties.getProperty(
                        s2[i] + "." + Key.NUMPOL.toString());
                // A missing or blank polygon count means no polygons, and the POLYGONS key is then
                // never read.
                int numPol = 0;
                if (str != null && str.trim().length() > 0) {
                    numPol = Integer.parseInt(str);
                }

                if (numPol > 0) {
                    TidalPolygon[] polygon = new TidalPolygon[numPol];
                    StringTokenizer st = new StringTokenizer(tidalProperties.
                            getProperty(s2[i] + "." + Key.POLYGONS.toString()),
                            ";");
                    // Each polygon takes seven ';'-separated tokens in fixed order: id, lifespan,
                    // uncertainty, then four bounds. Two polygons need 14 tokens, and fewer make
                    // nextToken throw.
                    for (int j = 0; j < numPol; j++) {
                        long id = Long.parseLong(st.nextToken());
                        int lifespan = Integer.parseInt(st.nextToken());
                        int uncertainty = Integer.parseInt(st.nextToken());
                        polygon[j] = new TidalPolygon(id, lifespan, uncertainty);
                        polygon[j].setBounds(
                                new
                                BoundingBox(Double.parseDouble(st.nextToken()),
                                Double.parseDouble(st.nextToken()),
                                Double.parseDouble(st.nextToken()),
                                Double.parseDouble(st.nextToken())));

                    }
                    transgrids[i].setPolygons(polygon);
                }
            }
        }
        catch (IOException ioe) {
            // A read failure shows up only as the false return value, while a failure to close is
            // thrown.
            return false;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException ioe) {
                    throw new TransgridException("Unable to close file input stream [" +
                        ioe + "]");
                }
            }
        }
        return true;
    }


    /**
     * Clone.
     *
     * @return TransgridINF Object copy
     */
    public TransgridINF clone() {
        // The copy rereads the .inf file instead of copying the arrays. Only dimension and the
        // tidal name are carried over, so state set on this object's transgrids after loading is
        // not copied.
        TransgridINF thisTransgrid = null;

        try {
            thisTransgrid = new TransgridINF(abspath);
            thisTransgrid.setDimension(dimension);
            thisTransgrid.setTidalSource(tidalName);
        }
        catch (TransgridException te) {
            throw new InternalError();
        }

        return thisTransgrid;
    }


    /**
     * Dimension is left as is. With numGTX at 0, contains writes nothing and transform has no area
     * to work on, though a clone of a reset object rereads every grid from the file.
     */
    public void reset() {
        // NOT to remove .inf but do reset internal variables
        // getting it ready for a new calculation
        numGTX = 0;
        transgrids = new Transgrid[numGTX];
        tidalName = ""; 
    }


    /**
     * Test whether this transgrid tree contains an array of geodetic points.
     *
     * @param input double[] array of geodetic points arranged in the following
     *   manner if dimension is 2:
     *   <code>(latitude0, longitude0, ...,latitudeN, longitudeN)</code>
     *   In dimension is 3:
     *   code>(latitude0, longitude0, height0, ...,latitudeN, longitudeN, heightN)</code>
     *   Note:
     *   1. Longitude is treated as distance to the east of the prime
     *   meridian so negative values are acceptable.
     *   2. Array length must be
     *   <code>npoints != Geodetic3D.isNonHeightDatum? 2 * npoints : 3 * npoints</code>
     * @param inout int[] array of flags where each flag corresponds to whether
     *   the input geodetic point is on/off/undefined for this transgrid and its
     *   children.
     * @param npoints int number of geodetic points in array of geodetic points
     *   to test (incremental batching).
     * @throws TransgridException
     */
    private void contains(double[] input, int[] inout, int npoints)
            throws TransgridException {
        // inout holds npoints status flags, then npoints area indices, then one tidal flag at
        // index 2*npoints, so it needs at least 2*npoints+1 entries. With no grids nothing is
        // written, not even the tidal flag.
        if (numGTX > 0) {
            int[] tempNew = new int[npoints * 2];

            // collect old status into this array
            // (-3 marks "no new value", second half holds the area index, -1 = none)
            for (int i = 0; i < npoints; i++) {
                // Statuses -3, 0 and 1 are cleared to -3 so the areas decide them afresh. Any
                // other status is kept as the floor an area's result must exceed.
                if (inout[i] == -3 ||
                    inout[i] == 0 ||
                    inout[i] == 1) {
                
                	tempNew[i] = -3;
                	tempNew[i+npoints] = -1;
                	
                } else {
                	
                	tempNew[i] = inout[i];
                	tempNew[i+npoints] = -1;
                }
            }

            int[] status = new int[npoints];
            for (int i = 0; i < numGTX; i++) {
                // perform test if required
                int[] result = transgrids[i].contains(input,inout,npoints,dimension);
                
                for (int j = 0; j < npoints; j++) {
                    // The highest result wins, and because the comparison is strict, the earlier
                    // area keeps the point on a tie.
                    if (result[j] > tempNew[j]) {
                        tempNew[j] = result[j];
                        tempNew[j + npoints] = i;
                    }
                }
            }
            for (int i = 0; i < npoints; i++) {
            	
                // no area claimed the point: mark it as outside the grid
                if (tempNew[i] == -3)
                    tempNew[i] = -2;
                inout[i] = tempNew[i];
                inout[i + npoints] = tempNew[i + npoints];
            }

			// this flag indicate whether tidal should start
			// or not if (name.length = 0)
			if (tidalName != null && tidalName.trim().length() > 0) {
				// 1 tells transform a tidal grid name was set when the areas were tested.
				inout[npoints * 2] = 1;
			} else { 
				inout[npoints * 2] = 0;
			}
        }
    }


    /**
     * Transform.
     *
     * @param sourceDatum int source datum
     * @param input double[] array of source geodetic points
     * @param inout int[] flag array of geodetic points
     * @param output double[] array of target geodetic points
     * @param npoints int number of points being tested
     * @throws TransgridException
     *
     */
    public void transform(int datum, double[] input, double[] output, int[]
                          inout, int npoints) throws TransgridException {

        // if flag is 0, then go check if the datum between INTERIOR or on OUTSIDE Tidal Area
        if (inout[npoints*2] == 0 ||
        	(inout[npoints*2] == 1 && tidalName.equalsIgnoreCase(""))) {
        	
            // The area test reruns when the flag is 0, or when it is 1 but the tidal name has
            // since been cleared by tidalReset or reset.
            contains(input, inout, npoints);
        }

        boolean[] datumOnArea = new boolean[numGTX];
        for (int i = 0; i < numGTX; i++) {
        	
            datumOnArea[i] = false;
        }

        for (int i = 0; i < npoints; i++) {
        	
            // points outside the grid/tidal area or already processed get no data
            if (inout[i] == -2 ||
                inout[i] == -1 ||
                inout[i] == 2) {
            	
                output[i] = -999999.0;
                
            } else {
            	
                // A status other than -2, -1 or 2 must carry an area index between 0 and numGTX-1
                // here, or this indexing throws.
                datumOnArea[inout[i + npoints]] = true;
            }
        }

        TransgridGTX gtx = null;

		for (int i = 0; i < numGTX; i++) {

			// Each area's grid sits under the grid path plus the area's source. With a tidal name
			// set, that path is a directory and the named file inside it is opened.
			String absPath = Registry.makeOSIString(Registry.VDATUM_GRIDPATH
					+ System.getProperty("file.separator")
					+ transgrids[i].getSource());
			
			if (datumOnArea[i]) {

				try {

					// now find either mhw.gtx or mllw.gtx or tss.gtx
					if (tidalName != null && tidalName.length() > 0) {
						
						gtx = new TransgridGTX(absPath+ System.getProperty("file.separator")+ tidalName);
					} else {
						
						gtx = new TransgridGTX(absPath);
					}

					gtx.setID(i);
					gtx.setDimension(dimension);
					gtx.transform(datum, input, output, inout, npoints);

					// keep getting version for record only!
					if (gtx.getSource().contains("tss.gtx")) {

						// tss.gtx versions and other tidal grid versions are stored apart, and
						// getAreaName reports both.
						transgrids[i].setTssVersion(gtx.getGridVersion());
					} else {
						
						transgrids[i].setTidalVersion(gtx.getGridVersion());
					}
					
				} catch (TransgridException tge) {

					// go off when can not find that tidalName
					// or version is not match or grid not over LWD area
					System.out.println("\t* in TransgridINF transform "+ tge.getMessage());

					// if the tidalName is LWD
					if (tidalName.equalsIgnoreCase("lwd.gtx")) {
						
						// then do skip and let T&S takes care the computed value
						for (int j = 0; j < npoints; j++) {

							// Only points assigned to the failing area get the no-data value and
							// status -1. Results from other areas stay in place.
							if (inout[j + npoints] == i) {
								
								output[j] = -999999.0;
								inout[j] = -1;
							}
						}
					} else {

						// For any other tidal name, one failing area aborts the whole batch, with
						// the cause kept.
						String tempz = "Unable to find/load the tidal transformation [" + absPath + System.getProperty("file.separator")
								+ tidalName + "]" + System.getProperty("line.separator")
										+ "Please re/download the dataset at VDatum website (vdatum.priretec.gov)";
						throw new TransgridException(tempz, tge);
					}

				} finally {
					// One grid is opened and closed per area that holds points, whether its
					// transform succeeded or not.
					if (gtx != null) {
						gtx.close();
					}
				}
			}
		}
    }


    /**
     * Set the dimension of this Transgrid. When performing a transform on the
     * transgrid it is the same as setting the dimension
     *
     * @param dim int dimensions that this Transgrid can handle (2 or 3)
     */
    public void setDimension(int dim) { dimension = dim; }    
    

    /**
     * Set the transgrid of Tidal datum.
     *
     * @param name String name of tidal datum transgrid
     */
    public void setTidalSource(String name) {
        // Null or blank names are ignored, so the previous name stays. Names are stored trimmed
        // and lower-case, e.g. " MLLW.gtx " becomes "mllw.gtx".
        if (name != null && name.trim().length() > 0) {
            tidalName = name.trim().toLowerCase();
        }
    }

    
    /**
     * The function resets Tidal transgrid name to blank ("") 
     * so the fitst part will be used instead and TidalData
     * usage will be skipped
     */
    public void tidalReset() {
    	tidalName = "";
    }
    
    
    /**
     * Get the area name with .gs version.
     *
     * @param index int id of Transgrid
     * @return String area name of Transgrid with .gs statistics version
     */
    public String getAreaName(int index) {
        // Format is name:tssVersion:tidalVersion, and index must be below numGTX.
        return transgrids[index].getName() +
               ":" +
               transgrids[index].getTssVersion() +
               ":" +
               transgrids[index].getTidalVersion();
    }
}
