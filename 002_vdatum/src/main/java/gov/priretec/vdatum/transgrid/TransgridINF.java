/*
 * Reads an area description file in properties format that lists grids, each with its bounds and
 * optional polygon records, and turns them into Transgrid objects. It then transforms batches of
 * coordinates, loading only the grids that some coordinate actually needs. The constructor fills
 * transgrids through loadTidalAreaINF. transform may first call contains, which writes each
 * coordinate's best status and chosen grid index into the caller's stat array. It then opens one
 * TransgridGTX per needed grid, runs it and closes it. setDimension and setTidalSource change how
 * later calls to transform pick and open grid files.
 */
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
 * TransgridINF handles reading INF file and is instantiated on per INF basis.
 * This class identify grids that contain each coordinate sequentially
 * to keep the total number of grids loaded minimal.
 */

public final class TransgridINF implements Cloneable {
// file name passed in should be absolute path excluding the '.inf' extension
private final String abspath;
/**
 * Number of grid entries; it matches transgrids.length after loading or reset.
 */
private int numGTX;
private Transgrid[] transgrids;
/**
 * Defaults to 3 and is handed to both Transgrid.contains and TransgridGTX.
 */
private int dimension;
/**
 * Lower-cased, trimmed file name opened inside each grid's source directory; when empty, the grid
 * source path itself is opened.
 */
private String tidalName;

public TransgridINF(String abspath)
 throws TransgridException {

    this.abspath = Registry.makeOSIString(abspath);
    dimension = 3;
    tidalName = "";

    // A missing file, an unreadable file or a false load result all raise the same exception.
    File inf = new File(this.abspath + ".inf");
    if (inf.exists()) {
        if (inf.canRead()) {
            if (!loadTidalAreaINF(inf))
                throw new TransgridException("Unable to load [" + inf + "]");
        }
        else
            throw new TransgridException("Unable to load [" + inf + "]");
    }
    else
        throw new TransgridException("Unable to load [" + inf + "]");
 }

 /**
  * Returns false only on IOException; a missing GRIDS or per-grid key gives null, which then fails
  * with an unchecked exception at split or parseDouble.
  */
 private boolean loadTidalAreaINF(File inf)  {
    String[] children;
    Properties properties = new Properties();
    try {
        FileInputStream in = new FileInputStream(inf);
        try {
            properties.load(in);
        }
        finally {
            // Closing in finally releases the stream even when load throws.
            in.close();
        }
        children = properties.getProperty
          (Key.GRIDS.toString()).split(";");
        // For a GRIDS value of "a;b", two grids are built, read from keys prefixed "a." and "b.".
        numGTX = children.length;
        transgrids = new Transgrid[numGTX];
        int numpol = 0;
        TidalPolygon[] polygons;
        StringTokenizer polinfo;
        for (int x = 0; x < numGTX; x++) {
            transgrids[x] = new Transgrid(
              properties.getProperty(children[x]+"."+
                Key.SOURCE.toString()));
            transgrids[x].setDescription(
              properties.getProperty(children[x]+"."+
                Key.DESCRIPTION.toString()));
            // Bounds are passed in the order max lat, max lon, min lat, min lon.
            transgrids[x].setBounds(
              Double.parseDouble(
                properties.getProperty(children[x]+"."+
                  Key.MAXLAT.toString())),
              Double.parseDouble(
                properties.getProperty(children[x]+"."+
                  Key.MAXLON.toString())),
              Double.parseDouble(
                properties.getProperty(children[x]+"."+
                  Key.MINLAT.toString())),
              Double.parseDouble(
                properties.getProperty(children[x]+"."+
                  Key.MINLON.toString())));
            String spolnum = properties.getProperty(children[x]+"."+Key.NUMPOL.toString());
            // Reset for each grid; an absent or blank count means setPolygons is never called for
            // that grid.
            numpol = 0;
            if (spolnum != null && spolnum.trim().length() > 0)
              numpol = Integer.parseInt(spolnum);
            if (numpol > 0) {
            polygons = new TidalPolygon[numpol];
            // Each polygon uses seven tokens: index, start index, length and four bounding
            // doubles, so a count of 2 needs 14 tokens.
            polinfo = new StringTokenizer(properties.getProperty(children[x]+"."+Key.POLYGONS.toString()),";");
            for (int z = 0; z < numpol; z++) {
                long index = Long.parseLong(polinfo.nextToken());
                int startidx = Integer.parseInt(polinfo.nextToken());
                int length = Integer.parseInt(polinfo.nextToken());
                polygons[z] = new TidalPolygon(index,startidx,length);
                polygons[z].setBounds(new BoundingBox(
                  Double.parseDouble(polinfo.nextToken()),
                  Double.parseDouble(polinfo.nextToken()),
                  Double.parseDouble(polinfo.nextToken()),
                  Double.parseDouble(polinfo.nextToken())));
            }
            transgrids[x].setPolygons(polygons);
            }
        }
        return true;
    }
    catch (IOException e) {

        return false;
    }

 }

 @Override
 public TransgridINF clone() {
    // Builds the copy by reading the file from disk again, then reapplies dimension and tidal
    // name; if the file can no longer be loaded, InternalError is thrown.
    TransgridINF newTgInf = null;
    try {
        newTgInf = new TransgridINF(abspath);
        newTgInf.setDimension(dimension);
        newTgInf.setTidalSource(tidalName);
    }
    catch (TransgridException gte) {
        throw new InternalError();
    }
    return newTgInf;
 }

 public  void reset() {
    numGTX = 0;
    transgrids = new Transgrid[numGTX];
    tidalName = "";
 }

 /**
  * Set coordinate inclusion status
  */
  private void contains(double[] coords, int[] stat, int numCoord)
    throws TransgridException {
    // stat is assumed to have (# of coord * 2 + 1) integers where the first
    // numCoord entries are a status for each coordinate, the second numCoord
    // entries are a transgridID and the last one is the tidal flag
    if (numGTX > 0) {
        // The first half holds statuses and the second half holds grid indices, where -1 means no
        // grid was chosen.
        int[] contStatus = new int[numCoord * 2];
        int x;
        for (x = 0; x < numCoord; x++) {
            // Statuses -3, 0 and 1 are lowered to -3 so any grid result can replace them; any
            // other value is kept as a floor that a grid must beat.
            if (stat[x] != -3 &&
             stat[x] != 0 && stat[x] != 1) {
                contStatus[x] = stat[x];
                contStatus[x+numCoord] = -1;
            }
            else {
                // grid is not applied, reset status
                contStatus[x] = -3;
                contStatus[x+numCoord] = -1;
            }
        }
        int[] contMember = new int[numCoord];
        for (int y = 0; y < numGTX; y++) {
            contMember = transgrids[y].contains(coords, stat, numCoord, dimension);
            for (x = 0; x < numCoord; x++) {
                // The comparison is strict, so on a tie the earlier grid wins: if grids 0 and 2
                // both return 1, the index stays 0.
                if (contMember[x] > contStatus[x]) {
                    // update status and corresponding transgridID
                    contStatus[x] = contMember[x];
                    contStatus[x+numCoord] = y;
                }
            }
        }
        // set status in original status integer array
        for (x = 0; x < numCoord; x++) {
            // A value still at -3 means no grid raised it; it is stored as -2, which transform
            // treats as unusable.
            if (contStatus[x] == -3)
                contStatus[x] = -2;
            stat[x] = contStatus[x];
            stat[x+numCoord] = contStatus[x+numCoord];
        }
        // The final slot records whether a tidal name was set when contains ran.
        if (tidalName != null && tidalName.trim().length() > 0)
          stat[numCoord*2] = 1;
        else
          stat[numCoord*2] = 0;
    }
 }

  /**
  * transform coordinates inside a file
  */
 public void transform(
  int direction, double[] inArray,double[] outArray, int[] stat, int numCoord)
  throws TransgridException {
    // make sure that contains is run on first load only
    if (stat[2*numCoord] == 0 || (stat[2*numCoord] == 1
      && tidalName.equalsIgnoreCase("")))
      contains(inArray,stat,numCoord);
    // Marks the grids referenced by at least one coordinate with a usable status.
    boolean[] gridNeeded = new boolean[numGTX];
    int x;
    for (x = 0; x < numGTX; x++)
        gridNeeded[x] = false;

    for (x = 0; x < numCoord; x++) {
        // Coordinates with these statuses get the -999999.0 output value, and they never cause a
        // grid to be loaded.
        if (stat[x] == -2 ||
         stat[x] == -1 || stat[x] == 2) {
            // no usable grid for this coordinate
            outArray[x] = -999999.0;
        }
        else
            gridNeeded[stat[x+numCoord]] = true;
    }

    TransgridGTX gtx = null;
    for (x = 0; x < numGTX; x++) {
      // Path is the grid root, a separator and the grid's source; with a tidal name set, that name
      // becomes a further path segment.
      String tidalgtx = Registry.makeOSIString(
          Registry.VDATUM_GRIDPATH + System.getProperty("file.separator") + transgrids[x].getSource());
      if (gridNeeded[x]) {
        try {
            if (tidalName != null && tidalName.length() > 0)
              gtx = new TransgridGTX(tidalgtx + System.getProperty("file.separator") + tidalName);
            else
              gtx = new TransgridGTX(tidalgtx);
            // Each GTX gets this grid's index and the current dimension before it transforms the
            // whole batch.
            gtx.setID(x);
            gtx.setDimension(dimension);
            gtx.transform(direction, inArray, outArray, stat, numCoord);
            // The grid's version is stored as the tss version when the source contains "tss.gtx",
            // and as the tidal version otherwise.
            if (gtx.getSource().contains("tss.gtx"))
              transgrids[x].setTssVersion(gtx.getGridVersion());
            else
              transgrids[x].setTidalVersion(gtx.getGridVersion());
        }
        catch (TransgridException gte) {
System.out.println("\t* in TransgridINF transform "+gte.getMessage());
// For lwd.gtx a load failure is absorbed: coordinates assigned to this grid get -999999.0 and
// status -1. Any other tidal name rethrows with the path.
if (tidalName.equalsIgnoreCase("lwd.gtx")) {
int xx;
for (xx = 0; xx < numCoord; xx++) {
  if (stat[xx+numCoord] == x) {
    outArray[xx] = -999999.0;
    stat[xx] = -1;
  }
}
}
else {
String str = "Unable to find/load the tidal transformation [" +
          tidalgtx + System.getProperty("file.separator") + tidalName+"]" + System.getProperty("line.separator") +
"Please re/download the dataset at VDatum website (vdatum.priretec.gov)";
            throw new TransgridException(str, gte);
        }
        }
        finally {
            // Closing in finally releases the grid whether or not its transform threw.
            if (gtx != null)
                gtx.close();
        }
    }
    }
 }

 public void setDimension(int dim) { dimension = dim; }
 
 /**
  * A null or blank value is ignored and keeps the previous name; tidalReset is the way to clear
  * it.
  */
 public void setTidalSource(String tidalSource) {
   if (tidalSource != null && tidalSource.trim().length() > 0)
     this.tidalName = tidalSource.trim().toLowerCase();
 }
 
 public void tidalReset() { tidalName = ""; }

 /**
  * x must lie between 0 and numGTX-1.
  */
 public String getAreaName(int x) {
  return transgrids[x].getName();
 }


}
