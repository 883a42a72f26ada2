package gov.priretec.vdatum.tidalarea;

import gov.priretec.vdatum.Registry;
import gov.priretec.vdatum.transgrid.BoundingBox;
import gov.priretec.vdatum.transgrid.TransgridException;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * This class stores a tidal polygon and its related methods. It is used to
 * check whether a certain position falls into the polygon. TidalPolygon is
 * part of tidal_area.dat.
 */
public class TidalPolygon implements Serializable {
	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = -5145728623739096192L;

	/****************************************************************************
	 * Class data member(s)
	 ****************************************************************************/
	/**
	 * Address of this record in tidal_area.dat
	 */
	private long address;

	/**
	 * Polygon type
	 */
	private int polygonType;	

	/**
	 * Number of nodes in this polygon
	 */
	private int npoints; 
	
	/**
	 * This member records max and min latitude and longitude
	 */
	private BoundingBox bound; 
	
	/**
	 * Latitude and longitude, loaded from tidal_area.dat by getCoordinates
	 */
	private double[] latitudes;
	/**
	 * Parallel to latitudes; both hold npoints entries once loaded.
	 */
	private double[] longitudes;		

	/**
	 * The min length of the node array
	 */
	private static final int MIN_LENGTH = 4;

	/**
	 * The tolerance of QA point, i.e. (<code>lng</code>, <code>lat</code>), in the polygon
	 */
	private static final double TOL = 1E-9;
	/**
	 * Lets contains(double[], ...) read the file only once per polygon.
	 */
	private boolean coorloaded;

	/****************************************************************************
	 * Constructor(s)
	 ****************************************************************************/
	public TidalPolygon() {
		// With no nodes, contains always answers false.
		this(-1L, -3, 0);
	}
	
	public TidalPolygon(long address, int polygonType, int npoints) {
		this.address = address;
		this.polygonType = polygonType;
		this.npoints = npoints;
		// Zero-filled until getCoordinates reads the record.
		latitudes = new double[npoints];		
		longitudes = new double[npoints];
		bound = new BoundingBox();
		coorloaded = false;
	}
	/****************************************************************************
	 * Primary method(s)
	 ****************************************************************************/
	/**
	 * This method has two objectives: One is to load coordinates from
	 * tidal_area.dat; The other is to return the coordinates to the caller so
	 * the caller can reserve them.
	 * 
	 * @return double[] The stored coordinates in this object.
	 */
	public double[] getCoordinates() throws TransgridException {
		try {
			final FileChannel fcin =
				(new RandomAccessFile(
					Registry.VDATUM_GRIDPATH
					+ System.getProperty("file.separator")
					+ "tidal_area.dat", "r"
				)).getChannel();
			try {

			// A record is npoints pairs of 4-byte ints, 8 bytes per node; 100 nodes read 800 bytes
			// from address, in ByteBuffer's default big-endian order.
			final ByteBuffer in = fillBuffer(fcin, 2 * npoints * 4, address);

			double[] tLatitudes = new double[npoints];
			double[] tLongitudes = new double[npoints];
			double[] pCoorCopy = new double[2 * npoints];

			int tmpI = npoints;
			// Filled back to front: the first pair in the file lands at index npoints - 1.
			while (--tmpI >= 0) {
				// Values are stored as integer millionths, e.g. 42500000 becomes 42.5.
				tLatitudes[tmpI] = (double) in.getInt();
				tLatitudes[tmpI] /= 1000000;
				tLongitudes[tmpI] = (double) in.getInt();
				tLongitudes[tmpI] /= 1000000;
				// The returned copy interleaves lat, lon per node in the same reversed order.
				pCoorCopy[2 * tmpI] = tLatitudes[tmpI];
				pCoorCopy[2 * tmpI + 1] = tLongitudes[tmpI];
			}
			// Replaces any bounds set earlier through setBounds with the bounds of the loaded
			// nodes.
			addPoints(tLatitudes, tLongitudes);
			in.clear();
			fcin.close();

			coorloaded = true;
			return pCoorCopy;
			} finally {
				fcin.close();
			}
		} catch (FileNotFoundException f1) {
			throw new TransgridException(
				"Unable to find the tidal_area.dat from "
				+ Registry.VDATUM_GRIDPATH 
				+ System.getProperty("file.separator")
			);
		} catch (IOException i1) {
			throw new TransgridException(
				"Unable to load polygon coordinates from tidal_area.dat"
			);
		}
	}
	/**
	 * @param bbox a BoundingBox instance.
	 */
	public void setBounds(final BoundingBox bbox) {
		bound = bbox;
	}
	/**
	 * Sets the bounds from max and min latitude and longitude.
	 */
	public void setBounds(double dMaxLat, double dMaxLong, double dMinLat, double dMinLong) {
		bound = new BoundingBox(dMaxLat, dMaxLong, dMinLat, dMinLong);
	}
	/**
	 * @pre        pLatitudes_ != null && pLongitudes_ != null
	 */
	private void addPoints(final double[] pLatitudes_, final double[] pLongitudes_) {
		// Differing array lengths are cut to the shorter.
		int pcount = (pLatitudes_.length >= pLongitudes_.length)
				   ? pLongitudes_.length : pLatitudes_.length;
		npoints = pcount;

		latitudes = new double[npoints];
		longitudes = new double[npoints];
		
		System.arraycopy(pLatitudes_,  0, latitudes, 0, npoints); 
		System.arraycopy(pLongitudes_, 0, longitudes, 0, npoints);

		calculateBounds(latitudes, longitudes, npoints);
		coorloaded = true;
	}
	/**
	 * @private
	 */
	private void calculateBounds(final double[] pLats, final double[] pLongs, final int countN) {
		// Extreme start values let the first node set all four sides.
		double dNorth = -Double.MAX_VALUE;
		double dEast  = -Double.MAX_VALUE;
		double dSouth = Double.MAX_VALUE;
		double dWest  = Double.MAX_VALUE;

		for (int i = 0; i < countN; i++) {
			final double dLat = pLats[i];

			dNorth = Math.max(dNorth, dLat);
			dSouth = Math.min(dSouth, dLat);

			final double dLon = pLongs[i];

			dEast = Math.max(dEast, dLon);
			dWest = Math.min(dWest, dLon);
		}

		bound = new BoundingBox(dNorth, dEast, dSouth, dWest);
	}
	/**
	 * @return   BoundingBox.
	 */
	public BoundingBox getBounds() {
		return bound;
	}	
	public void setAddress(final long poly_addr) {
		this.address = poly_addr;
	}
	/**
	 * @post     Getter for the address in the tidal_area.dat file.
	 * @return   polygon address.
	 */
	public long getAddress() {
		return address;
	}
	/**
	 * Use QA plus bounding box to check if a provided position falls in this
	 * tidal polygon
	 * 
	 * @param  partialLatitude  first coordinate of the QA point.
	 * @param  partialLongitude second coordinate of the QA point.
	 * @return           a boolean result.
	 */
	private boolean contains(final double partialLatitude, final double partialLongitude) {
		boolean pnpoly = false;
		
		// Fewer than three nodes enclose no area; the box test skips the edge loop for points far
		// away.
		if (npoints > 2 && bound.contains(partialLatitude, partialLongitude)) {
			double prevLat = latitudes[0];
			double prevLon = longitudes[0];

			// Only consecutive nodes form edges; no edge joins the last node back to the first.
			for (int i = 1; i < npoints; i++) {
				final double curLat = latitudes[i];
				final double curLon = longitudes[i];

				double dx1;
				double dy1;
				double dx2;
				double dy2;

				// order the edge end points by longitude
				if (curLon > prevLon) {
					dx1 = prevLat;
					dx2 = curLat;
					dy1 = prevLon;
					dy2 = curLon;
				} else {
					dx1 = curLat;
					dx2 = prevLat;
					dy1 = curLon;
					dy2 = prevLon;
				}

				double d1 = (partialLatitude - dy1) * (dx2 - dx1);
				double d2 = (partialLongitude - dx1) * (dy2 - dy1);				

				// A point on an edge, within TOL, counts as inside and returns at once.
				if ((Math.abs(d1 - d2) < TOL)
					&& ((Math.min(dx1, dx2) <= partialLongitude)
					&& (partialLongitude <= Math.max(dx1, dx2)))
					&& ((Math.min(dy1, dy2) <= partialLatitude)
					&& (partialLatitude <= Math.max(dy2, dy1)))) {
					return true;
				}

				// Each edge crossing flips the result, so an odd count means inside.
				if (((curLon < partialLatitude) == (partialLatitude <= prevLon)) && (d2 < d1)) {
					pnpoly = !pnpoly;
				}

				prevLat = curLat;
				prevLon = curLon;
			}
		}
		
		return pnpoly;
	}
	/**
	 * @param    polytype_ an int.
	 */
	public void setPolygonType(final int polytype_) {
		polygonType = polytype_;
	}
	/**
	 * @return the type of the polygon
	 */
	public int getPolygonType() {
		return polygonType;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isNonTidalArea() {
		// Type 1 marks a non-tidal area.
		return (polygonType == 1);
	}
	/**
	 * @param   n_ the number of nodes.
	 */
	public void setNumberOfNodes(final int n_) {
		npoints = n_;
	}
	public int countNodes() {
		return npoints;
	}
	
	@Override
	public String toString() {
		final StringBuilder tBuffer = new StringBuilder();

		tBuffer.append(String.valueOf(address)      ).append(";");
		tBuffer.append(String.valueOf(polygonType) ).append(";");
		tBuffer.append(String.valueOf(npoints)   ).append(";");
		tBuffer.append(Registry.angularFormat(bound.getMaxLatitude())) .append(";");
		tBuffer.append(Registry.angularFormat(bound.getMaxLongitude())).append(";");
		tBuffer.append(Registry.angularFormat(bound.getMinLatitude())) .append(";");
		tBuffer.append(Registry.angularFormat(bound.getMinLongitude())).append(";");

		return tBuffer.toString();
	}	
	/**
	 * Reads <code>length</code> bytes from the given address.
	 * @private
	 */
	private ByteBuffer fillBuffer(
			final FileChannel fcm, 
			final int length, 
			@SuppressWarnings("hiding") final long address) throws IOException {
		fcm.position(address);
		final ByteBuffer acm = ByteBuffer.allocateDirect(length);
		// A record cut short by end of file is reported as EOFException.
		if (fill(acm, fcm) == -1) {
			throw new EOFException("Unexpected end of file at tidal_area.dat");
		}
		// Flipped so reads start at the first byte read.
		acm.flip();
		return acm;
	}
	/**
	 * @private
	 */
	private int fill(ByteBuffer byteBuffer, FileChannel fileChannel) throws IOException {
		int readBytes = 0;

		// FileChannel.read may return fewer bytes than asked, so reading repeats until the buffer
		// is full or end of file.
		while ((byteBuffer.remaining() > 0) && (readBytes != -1)) {
			readBytes = fileChannel.read(byteBuffer);
		}

		if (readBytes == -1) {
			// At end of file the limit marks the bytes actually read.
			byteBuffer.limit(byteBuffer.position());
		}

		return readBytes;
	}

	public boolean[] contains(double[] sampleCoors, int dimension, int[] tidalCache, int npoints1) throws TransgridException {
		final boolean[] insideTidal = new boolean[npoints1]; // if point is in tidal area
		for (int tTot = 0; tTot < npoints1; ++tTot) {
			// Only cache codes -3, 0 and 1 are tested; other points are outside without loading
			// coordinates.
			if ((tidalCache[tTot] == -3) || 
				(tidalCache[tTot] == 0) || 
				(tidalCache[tTot] == 1)) {
				if (!coorloaded) {
					/**
					 * We just need coors for later use
					 */
					getCoordinates();
				}
				// Uses the first two values of each point, with dimension as the stride.
				insideTidal[tTot] = contains(sampleCoors[tTot * dimension], sampleCoors[tTot * dimension + 1]);
			} else {
				insideTidal[tTot] = false;
			}
		}
		return insideTidal;
	}
}
