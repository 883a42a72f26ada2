package gov.priretec.vdatum.transgrid;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.VDatumMessage;
import gov.priretec.vdatum.tidalarea.TidalPolygon;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Describes one area as a list of grid records read from a .gts or .dir file, and routes each
 * point to the record whose bounds hold it. A clone re-reads these files from disk.
 */
public final class TransgridGTS implements Cloneable {    
	public static final String KEY_RELEASED = "released";
	public static final String KEY_HORZDATUM = "horizontal_datum";
	public static final String KEY_COORSYS = "coor_system";
	public static final String KEY_GRIDS = "grids";
	public static final String KEY_DESCRIPTION = "desc";		
	public static final String KEY_TIDAL_EPOCH = "tidal_epoch";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_MAXLAT = "maxlat";
	public static final String KEY_MAXLON = "maxlon";	
	public static final String KEY_MINLAT = "minlat";
	public static final String KEY_MINLON = "minlon";
	public static final String KEY_SPACINGLAT = "spacing_lat";
	public static final String KEY_SPACINGLON = "spacing_lon";
	public static final String KEY_COLS = "cols";
	public static final String KEY_ROWS = "rows";
	public static final String KEY_NUMPOL = "numpol";	
	public static final String KEY_POLYGONS = "polygons";
	
	/**
	 * absolute path of the area  
	 */		
	private final String abspath;
		
	/** number of GTX (i.e. individual .GTX files) in the GTS/DIR*/
	private int numGTX; 
	/** array of Transgrid objects associated with each source .GTX file in/for this GTS/DIR*/
	private Transgrid[] transgrids;
	
	/** identifies the dimension of the coordinates in the input/output data 2 or 3*/
	private int dimension;	
	private String tidalName;		

	/**
	 * Loads the area description from the .inf, .gts or .dir file at the given path.
	 * @param areaAbsolutePath path of the area without extension
	 * @throws TransgridException if no dataset can be found or loaded
	 */
	public TransgridGTS(String areaAbsolutePath) throws TransgridException{

		// The path is normalised once and reused for every extension.
		abspath = Registry.makeOSIString(areaAbsolutePath);

		//default to three-dimensional coordinates
		dimension = 3;
		
		//assume all points are non-tidal
		tidalName = "";
		
		// A readable .inf file that parses as properties takes precedence, and the .gts and .dir
		// files are then not read.
		boolean tidalareaINFexists = false;
		final File tidalareaINF = new File(abspath + ".inf");
		if(tidalareaINF.exists() && tidalareaINF.canRead()){			
			tidalareaINFexists = loadTidalAreaINF(tidalareaINF);
		}
		
		if(!tidalareaINFexists){

			final File gts = new File(abspath + ".gts");	
			final File dir = new File(abspath + ".dir");
			if(gts.exists() && gts.canRead()){

				// this is general purpose format,  
				// stores information about transgrid counts and tidal polygons
				try{
					loadGTS();
				}catch(TransgridException e){
					// fall back to the .dir format if it is available
					if(dir.exists() && dir.canRead()){
						try{
							loadDIR();
						}catch(TransgridException e1){
							throw new TransgridException("Unable to find/load the transformation dataset at:" +
									System.getProperty("line.separator") + areaAbsolutePath);
						}
					}else{
						throw e;
					}
				}
			}
			else if(dir.exists() && dir.canRead()){
				try{
					loadDIR();
				}catch(TransgridException e){
					throw new TransgridException("Unable to find/load the transformation dataset at:" +
							System.getProperty("line.separator") + areaAbsolutePath);
				}
			}										
			else{
				throw new TransgridException("Unable to find/load the transformation dataset at:" +
						System.getProperty("line.separator") + areaAbsolutePath);
			}
		}
		
		return;
	}
	
	
	private boolean loadTidalAreaINF(File f){
		
		Properties prop = new Properties();			
		try {			
			FileInputStream in = new FileInputStream(f);
			try {
				prop.load(in);
			} finally {
				in.close();
			}
		}catch (IOException e) { return false; }			
		
		return true;
	}
	
	
	@Override
	public TransgridGTS clone(){
				
		TransgridGTS newTGTS = null;
		
		try{
			// The clone re-reads the area files rather than copying the grid list. Only dimension
			// and tidal name are carried over.
			newTGTS = new TransgridGTS(abspath);
			newTGTS.setDimension(dimension);
			newTGTS.setTidalSource(tidalName);			
		}catch(TransgridException e){
			// A clone can fail only if the files changed or vanished after this object was built.
			throw new InternalError();
		}
		
		return newTGTS;
	}
	
	
	/**
	 * An empty array, rather than null, lets loops over numGTX run safely.
	 */
	public void reset(){
		numGTX = 0;
		transgrids = new Transgrid[numGTX];
		tidalName = "";
	}
	
			
	/**
	 * The flag array must hold at least 2n+1 entries.
	 */
	private void contains(double[] data, final int[] flag,
			final int n) throws TransgridException{
		/** flag array layout:
		 *  flag[i]:    area flag of point i (-2 marks a point outside every GTX)
		 *  flag[i+n]:  index of the GTX the point i belongs to
		 *  flag[n*2]:  tidal flag
		 */	

		if(numGTX == 0) return;

		// flags -3, 0 and 1 start as -3, all others are kept
		final int[] tempflag = new int[n*2];
		for(int i = 0; i < n; i++){
			if(flag[i] == -3 || flag[i] == 0 || flag[i] == 1){
				tempflag[i] = -3;
				tempflag[i+n] = -1;
			} else {
				tempflag[i] = flag[i];
				tempflag[i+n] = -1;
			}
		}

		final int[] tempflag2 = new int[n];
		for(int i = 0; i < numGTX; i++){
			final int[] gtxflag = transgrids[i].contains(data, flag, n, dimension);
			// keep the highest flag over all GTX and the GTX it came from
			for(int j = 0; j < n; j++){
				// The comparison is strict, so on a tie the earlier grid keeps the point.
				if(gtxflag[j] > tempflag[j]){
					tempflag[j] = gtxflag[j];
					tempflag[j+n] = i;
				}
			}// for j
		}// for i

		// points not found in any GTX are flagged out of area
		for(int i = 0; i < n; i++){
			if(tempflag[i] == -3)
				tempflag[i] = -2;
			flag[i] = tempflag[i];
			flag[i+n] = tempflag[i+n];
		}
		
		if(tidalName != null && tidalName.trim().length() > 0)
			flag[n*2] = 1;
		else
			flag[n*2] = 0;
	}

	/** flag array operation guide:
	 * input : 	flag[i] == -2, -1 or 2: point i gets no data from any .GTX
	 *          flag[i+n] == j: the data point i is within the grid area of j^th .GTX 
	 *  through-flag: flag[n*2] tidal flag  
	 */
	public void transform(int direction, double[] in, double[] out, int[] flag,
			final int n) throws TransgridException{

		// compute the flags unless they were already set for a tidal source
		if(flag[n*2] == 0 || (flag[n*2] == 1 && tidalName.equalsIgnoreCase("")))
			contains(in, flag, n);

		// Only grids that receive at least one point are opened.
		boolean[] tempflag = new boolean[numGTX];
		for(int i = 0; i < numGTX; i++)
			tempflag[i] = false;			

		// Every point not marked -2, -1 or 2 must carry a grid index from 0 to numGTX-1 in
		// flag[i+n].
		for(int i = 0; i < n; i++){			
			if(flag[i] == -2 || flag[i] == -1 || flag[i] == 2)
				out[i] = -999999.0;
			else
				tempflag[flag[i+n]] = true;
		}

		TransgridGTX gtx = null;		
		for(int i = 0; i < numGTX; i++){
			
			String sourcedir = Registry.VDATUM_GRIDPATH + 
										System.getProperty("file.separator") +
										transgrids[i].getSource();
			sourcedir = Registry.makeOSIString(sourcedir);
			
			if(tempflag[i]){
				try{
					// With a tidal source, the grid file is that name inside the source directory.
					// Otherwise the source path itself is opened.
					if(tidalName != null && tidalName.length() > 0)
						gtx = new TransgridGTX(sourcedir + 
								System.getProperty("file.separator") + tidalName);
					else
						gtx = new TransgridGTX(sourcedir);
					
					gtx.setID(i);
					gtx.setDimension(dimension);
					gtx.transform(direction, in, out, flag, n);					

				}catch(TransgridException e){
					
					// a missing lwd.gtx only marks the points of this GTX as no-data
					if(tidalName.equalsIgnoreCase("lwd.gtx")){
				    	for(int j=0; j < n; j++){			    		
				    		if(flag[j+n] == i){		    			    			    			
				    			out[j] = -999999.0; 
				    			flag[j] = -1;
				    		}			    		

				    	}
				    	
						// Only this grid's points become no-data here, and processing moves on to
						// the next grid.
						continue;
						
					}
					
					String msg = "Unable to find/load the tidal transformation [" + sourcedir + 
								System.getProperty("file.separator") + tidalName + "]" +
								System.getProperty("line.separator") +
								"Please re/download the dataset at VDatum website (vdatum.priretec.gov)";
					
					throw new TransgridException(msg, e);
				}finally{
					if (gtx != null) gtx.close();
				}

			}	// flag[i]
		}// i
		return;
	}


	private void loadGTS() throws TransgridException{
		
		BufferedReader gtsStream = null;
		try{
			
			gtsStream = new BufferedReader(new InputStreamReader(new FileInputStream(abspath + ".gts")));

			// The first line is the record count. A missing or non-numeric line raises
			// NumberFormatException, which is not turned into a TransgridException.
			numGTX = Integer.parseInt(gtsStream.readLine());
			// A count of zero or less leaves an empty grid list, so every per-grid loop is
			// skipped.
			if(numGTX > 0){
				transgrids = new Transgrid[numGTX];
				
				String line;
				// Reading stops after numGTX records or at end of file. Lines past the count are
				// ignored, and a short file is rejected after the loop.
				for(int i = 0; ((line = gtsStream.readLine()) != null) && (i < numGTX); i++){
					line = line.trim();
					final StringTokenizer value = new StringTokenizer(line, ";");
					int items = value.countTokens();
					// The first seven fields are name, description, four bounds and polygon count.
					// Only then do the polygon fields follow.
					if(items < 7)
						throw new TransgridException("Unsupported record: " + line + " found:" + System.getProperty("line.separator") +
								abspath + ".gts" + System.getProperty("line.separator"));
	
					transgrids[i] = new Transgrid(value.nextToken());					

					transgrids[i].setDescription(value.nextToken());
					
					transgrids[i].setBounds(Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken()),
											Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken()));					
					
					// load variable length records for tidal polygons
					final int polygons = Integer.parseInt(value.nextToken());
					transgrids[i].setPolygonCount(polygons);
					// For example, a record with 2 polygons must hold exactly 14 tokens after its
					// first seven.
					if(polygons > 0){
						TidalPolygon[] tidalPolygons = new TidalPolygon[polygons];
						// each tidal polygon has 7 entries (id, two exponents, four bounds)
						if(value.countTokens() != polygons*7)
							throw new TransgridException("Unsupported record: " + line + " found:" + System.getProperty("line.separator") +
									abspath + ".gts" + System.getProperty("line.separator"));						
						
						for(int j = 0; j < polygons; j++){
							long polygonID = Long.parseLong(value.nextToken()); 	// polygon id
							int startExp = Integer.parseInt(value.nextToken());   // starting exponent
							int endExp = Integer.parseInt(value.nextToken());   // ending exponent
							tidalPolygons[j] = new TidalPolygon(polygonID, startExp, endExp);							
							tidalPolygons[j].setBounds(new BoundingBox(Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken()),
																		Double.parseDouble(value.nextToken()), Double.parseDouble(value.nextToken())));
						}
						transgrids[i].setPolygons(tidalPolygons);
					}
				}
				if(transgrids[numGTX-1] == null)
					throw new TransgridException("Unsupported record count found:" + System.getProperty("line.separator") +
							abspath + ".gts" + System.getProperty("line.separator"));
				
			} else
				reset();
		} catch(FileNotFoundException e){
			throw new TransgridException("Unable to locate the transformation dataset:" +
					System.getProperty("line.separator") + abspath + ".gts" +
					System.getProperty("line.separator"));
		} catch(IOException ioe){
			throw new TransgridException("Unable to load transformation dataset:" +
					System.getProperty("line.separator") + abspath + ".gts" +
					System.getProperty("line.separator"));
		} finally {
			if(gtsStream != null){
				try{
					gtsStream.close();
				}catch(IOException e){
					System.err.println("[ignore] Unable to close [" + abspath + ".gts]");
				}
			}
		}
	}// loadGTS

	private void loadDIR() throws TransgridException{
		BufferedReader dirStream = null;

		try{

			dirStream = new BufferedReader(new InputStreamReader(new FileInputStream(abspath + ".dir")));

			numGTX = Integer.parseInt(dirStream.readLine());
			if(numGTX > 0){
				transgrids = new Transgrid[numGTX];

				String line;
				for(int i = 0; ((line = dirStream.readLine()) != null) && (i < numGTX); i++){
					line = line.trim();
					// Each record has seven tab-separated fields: start lon, start lat, lon step,
					// lat step, cols, rows and source.
					final StringTokenizer value = new StringTokenizer(line, "\t");
					int items = value.countTokens();
					if(items < 7)
						throw new TransgridException("Unsupported record: " + line + " found:" + System.getProperty("line.separator") +
								abspath + ".dir" + System.getProperty("line.separator"));

					final double startlon = Double.parseDouble(value.nextToken());
					final double startlat = Double.parseDouble(value.nextToken());
					final double lonstep = Double.parseDouble(value.nextToken());
					final double latstep = Double.parseDouble(value.nextToken());
					final int cols = Integer.parseInt(value.nextToken());
					final int rows = Integer.parseInt(value.nextToken());
					final String source = value.nextToken();
					
					// The far corner comes from the first cell plus (count - 1) steps. For
					// example, startlon 290.0, lonstep -0.25 and cols 5 give 290.0 + 4 * -0.25 =
					// 289.0.
					final double minlon = startlon + (cols - 1) * lonstep;
					final double minlat = startlat + (rows - 1) * latstep;
					transgrids[i] = new Transgrid(source);
					transgrids[i].setDescription("N/A");
					transgrids[i].setBounds(minlon, minlat, startlon, startlat);
					transgrids[i].setPolygonCount(0);
				} // i
				
			} else
				reset();
		} catch(FileNotFoundException e){
			throw new TransgridException("Unable to locate the transformation dataset:" +
					System.getProperty("line.separator") + abspath + ".dir" +
					System.getProperty("line.separator"));
		} catch(IOException ioe){
			throw new TransgridException("Unable to load transformation dataset:" +
					System.getProperty("line.separator") + abspath + ".dir" +
					System.getProperty("line.separator"));
		} finally {
			if(dirStream != null){
				try{
					dirStream.close();
				}catch(IOException e){
					System.err.println("[ignore] Unable to close [" + abspath + ".dir]");
				}
			}
		}
	}

	/**
        * Set coordinate dimensionality of input and output data.
        * @param nDim Number of dimensions of input and output coordinates
        */
        public void setDimension(int nDim){
                dimension = nDim;
        }
          
	public void setTidalSource(String aTidalSource){
		// A null or blank name is ignored and the previous name kept, so clearing needs
		// tidalReset. The name is lower-cased, which the "lwd.gtx" comparison in transform relies
		// on.
		if(aTidalSource != null && aTidalSource.trim().length() > 0){
			tidalName = aTidalSource.trim().toLowerCase();
		}
	}
	
	
	/**
	 * export .bnd boundary file for each GTX into the bnd subfolder of the grid path
	 */
	
	public void exportBND() throws TransgridException {

		BufferedWriter boundStream = null;
		try{
			for(int i = 0; i < numGTX; i++){		
				
				File bndDir = new File(Registry.VDATUM_GRIDPATH + 
														 System.getProperty("file.separator") +
														 "bnd");
				// mkdir creates only the bnd folder itself. If that fails, the message is shown
				// and no .bnd file is written for any grid.
				if(!bndDir.exists() || !bndDir.isDirectory() ){					
					if(!bndDir.mkdir()){
						String msg = "Failed to create the bnd subfolder for tidal .bnd files"; 
						VDatumMessage.show(1, msg);
						break;
					}
				}
					
				
				boundStream = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(
								Registry.VDATUM_GRIDPATH + 
								System.getProperty("file.separator") + "bnd" +
								System.getProperty("file.separator") +
								transgrids[i].getName() + ".bnd")));

				final int npolygons = transgrids[i].countPolygons();
				final TidalPolygon[] polygons = transgrids[i].getPolygons();

				for(int j = 0; j < npolygons; j++){
					final int nnodes = polygons[j].countNodes();
					final double[] nodes = polygons[j].getCoordinates();

					
					for(int k = 0; k < nnodes; k++){
						String record = "";

						// The odd entry is shifted by -360 and written first, so 290.5 becomes
						// -69.5. The even entry follows unchanged.
						record += Registry.angularFormat((nodes[2*k+1]-360)) + "\t" + 
								  Registry.angularFormat(nodes[2*k]) + "\t" ;
						
						// first and last node of a polygon are flagged with 1
						if(k == 0 || k == nnodes - 1){
								// The columns are two coordinates, an endpoint flag and the
								// polygon type. A one-node polygon gets flag 1.
								record += "1"+"\t"+String.valueOf(polygons[j].getPolygonType());
						}else{				
								record += "0"+"\t"+String.valueOf(polygons[j].getPolygonType());
						}

						boundStream.write(record);
						boundStream.newLine();
					}	
				}

				boundStream.flush();
				boundStream.close();
				boundStream = null;
								
			}// i GTX
		}catch(FileNotFoundException e){
			// I/O failures are printed to stderr and not rethrown.
			System.err.println("Unable to create .bnd file(s)");
		}catch(IOException ioe){
			System.err.println("Unable to create .bnd file(s)");
		}finally{
			if(boundStream != null){
				try{
					boundStream.close();
				}catch(IOException e){
					System.err.println("Unable to close .bnd file(s)");
				}
			}
		}
	}// method
	
	
	/**
	 * Reset tidalName so that no tidal source is used
	 */
	public void tidalReset(){
		tidalName = "";
	}
	
	/**
	 * Return Grid name
	 * @param idx
	 * @return String name of Grid
	 */
	public String getAreaName(int idx){
		// idx must lie from 0 to numGTX-1.
		return transgrids[idx].getName();
	}	
	
}
