package gov.priretec.vdatum.transgrid;

import gov.priretec.vdatum.Registry;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class TransgridGTX {

  public static final double GRID_TOLERANCE   = 5E-6;
  public static final int GTX_HEADER_SIZE     = 40;
  public static final int GTX_FOOTER_SIZE     = 4;
  public static final double GRID_NULL        = -88.8888;

  private FileChannel gridChannel;
  private final RandomAccessFile gridRAF;
  private int dimension;
  private String abspath;
  private final String releasedDate;
  private int gridID;
  private int gridVersion = -1;

  private final double minlat, minlon, maxlat, maxlon;
  private final double dlat, dlon;
  private final int height, width;
  private final int esize;
  private double block[];
  private int bminlat, bminlon, bwidth, bheight;

  /**
   * Construct a TransgridGTX for the specified GTX transformation grid.
   *
   * If the specified grid is not available (not exists at the specified path) or
   * cannot be read, a TransgridException will be thrown.
   *
   * If the specified grid file is corrupted or has unsupported format, a
   * TransgridException will be thrown also. It is the caller's responsibility to
   * catch the exception and to provide an alternative grid.
   */
  public TransgridGTX(String path) throws TransgridException {
    abspath = Registry.makeOSIString(path);
    dimension = 3;
    if (!abspath.toLowerCase().endsWith(".gtx")) {
      throw new TransgridException("[TransgridGTX]Unsupported transformation grid [" + path + "]");
    }
    // The existence check uses the path as given, while the file is opened through the path
    // returned by makeOSIString.
    File gtx = new File(path);
    if (!gtx.exists() || !gtx.canRead()) {
      throw new TransgridException("[TransgridGTX]Unable to find or read the transformation grid [" + path + "]");
    }

    try {
      gridRAF = new RandomAccessFile(abspath, "r");
      gridChannel = gridRAF.getChannel();
      // The header is read big-endian: four doubles and two ints, 40 bytes in all, matching
      // GTX_HEADER_SIZE.
      minlat = gridRAF.readDouble();
      minlon = gridRAF.readDouble();
      dlat = gridRAF.readDouble();
      dlon = gridRAF.readDouble();
      height = gridRAF.readInt();
      width = gridRAF.readInt();
      // The max corners are the centres of the last row and column; e.g. minlat 30, dlat 0.25 and
      // height 5 give maxlat 31.
      maxlat = minlat + (height - 1) * dlat;
      maxlon = minlon + (width - 1) * dlon;

      // A float grid is 40 header bytes plus 4 bytes per cell, optionally followed by a 4-byte
      // version footer; e.g. a 3x4 grid is 88 bytes, or 92 with the footer. Any other length is
      // tried as 8-byte doubles and rejected only if the file is shorter than that.
      long datasize = (long) height * width * 4 + 40;
      if (datasize != gridRAF.length() && datasize + 4 != gridRAF.length()) {
        datasize = (long) height * width * 8 + 40;
        if (datasize > gridRAF.length()) {
          close();
          throw new TransgridException("[TransgridGTX]Unsupported transformation grid format [" + path + "]");
        }
        esize = 8;
      } else {
        esize = 4;
      }

      if (datasize == gridRAF.length()) {
        // This holds the literal pattern text, not a parsed date, on both branches.
        releasedDate = "yyyyMMdd";
        gridVersion = -1;
      } else {
        // reading grid version
        gridRAF.seek(datasize);
        releasedDate = "yyyyMMdd";
        gridVersion = gridRAF.readInt();
        // reset the grid file to the data start position
        gridRAF.seek(GTX_HEADER_SIZE);
      }

    } catch (IOException e) {
      close();
      throw new TransgridException("[TransgridGTX]Unable to load header information of the transformation grid [" + path + "]");
    }
  }

  public String getSource() {
    return abspath;
  }

  public String getReleasedDate() {
    return releasedDate;
  }

  /**
   * A readable file without the .gtx extension still reports false.
   */
  public boolean exists() {
    if (abspath.toLowerCase().endsWith(".gtx")) {
      File gtx = new File(abspath);
      return (gtx.exists() && gtx.canRead());
    } else {
      return false;
    }
  }

  // if it is already closed, nothing happens
  public void close() {
    try {
      if (gridChannel != null) {
        gridChannel.close();
      }
      if (gridRAF != null) {
        gridRAF.close();
      }
    } catch (IOException ex) {
      System.err.println("[ignore][TransgridGTX]Unable to close the specified transformation grid [" + abspath + "]");
    }
  }

  /**
   * Method 1 selects biquadratic interpolation; any other value falls back to bilinear.
   */
  public void transform(int method, double[] input, double[] output, int[] result, int count) throws TransgridException {
    switch (method) {
      case 1:
        biquadratic(input, output, result, count);
        break;
      default:
        bilinear(input, output, result, count);
    }
  }

  /**
   * Calculate the row extension of a grid sub-set around the given latitude offset.
   */
  private void calBlockHeight(int offsetLat, int extra) {
    if (extra < 0) {
      extra = 0;
    }
    // The window starts VDATUM_GRIDBLOCKSIZE rows below the point and spans 2 *
    // VDATUM_GRIDBLOCKSIZE + extra rows; e.g. with a block size of 100, offset 50 and no extra,
    // rows 0..199 are used.
    bminlat = offsetLat - Registry.VDATUM_GRIDBLOCKSIZE;
    if (bminlat < 0) {
      bminlat = 0;
    }
    int top = bminlat + 2 * Registry.VDATUM_GRIDBLOCKSIZE + extra - 1;
    // At the top edge the window is slid down instead of cut short, keeping its height unless the
    // grid itself is smaller.
    if (top > height - 1) {
      top = height - 1;
      bminlat = top - 2 * Registry.VDATUM_GRIDBLOCKSIZE - extra + 1;
      if (bminlat < 0) {
        bminlat = 0;
      }
    }
    bheight = top - bminlat + 1;
  }

  /**
   * Calculate the column extension of a grid sub-set around the given longitude offset.
   */
  private void calBlockWidth(int offsetLon, int extra) {
    if (extra < 0) {
      extra = 0;
    }
    bminlon = offsetLon - Registry.VDATUM_GRIDBLOCKSIZE;
    if (bminlon < 0) {
      bminlon = 0;
    }
    int top = bminlon + 2 * Registry.VDATUM_GRIDBLOCKSIZE + extra - 1;
    if (top > width - 1) {
      top = width - 1;
      bminlon = top - 2 * Registry.VDATUM_GRIDBLOCKSIZE - extra + 1;
      if (bminlon < 0) {
        bminlon = 0;
      }
    }
    bwidth = top - bminlon + 1;
  }

  /**
   * Load a block of the grid around the (offsetLon, offsetLat) grid point.
   *
   * @param offsetLon grid cell offset along longitude
   * @param offsetLat grid cell offset along latitude
   * @throws TransgridException if the block cannot be read
   */
  private void getBlock(int offsetLon, int offsetLat) throws TransgridException {
    try {
      // A grid of at most (2 * VDATUM_GRIDBLOCKSIZE)^2 cells is loaded whole; larger grids get a
      // window of about that many cells.
      if (height * width <= 4 * Registry.VDATUM_GRIDBLOCKSIZE * Registry.VDATUM_GRIDBLOCKSIZE) {
        // grid is SMALLER than my buffer, read the whole grid once
        bminlat = 0;
        bminlon = 0;
        bheight = height;
        bwidth = width;
      } else {
        // Rows are sized first, and any rows lost at a grid edge are handed to the column extent
        // as extra width, and back again, so an edge block still holds about the full cell count.
        calBlockHeight(offsetLat, 0);
        calBlockWidth(offsetLon, 2 * Registry.VDATUM_GRIDBLOCKSIZE - bheight);
        if (bwidth < 2 * Registry.VDATUM_GRIDBLOCKSIZE) {
          calBlockHeight(offsetLat, 2 * Registry.VDATUM_GRIDBLOCKSIZE - bwidth);
        }
      }
      // allocate the block
      block = new double[0];
      // The block is row-major with bwidth cells per row; valueOf relies on this layout.
      block = new double[bheight * bwidth];
      final int top = bminlat + bheight;

      for (int i = bminlat; i < top; i++) {
        // Each block row is read from its own file position, because grid rows are width cells
        // long, not bwidth.
        ByteBuffer buffer = fillBuffer(gridChannel, (bwidth * esize), GTX_HEADER_SIZE + (i * width * esize) + bminlon * esize);
        // A direct ByteBuffer defaults to big-endian, the same byte order the header was read
        // with.
        if (esize == 4) {
          for (int j = 0; j < bwidth; j++) {
            block[(i - bminlat) * bwidth + j] = buffer.getFloat();
          }
        } else {
          for (int j = 0; j < bwidth; j++) {
            block[(i - bminlat) * bwidth + j] = buffer.getDouble();
          }
        }
        buffer.clear();
      }
    } catch (Exception ex) {
      throw new TransgridException("[TransgridGTX]Unable to get a block of transformation grid at [lonOffset=" + offsetLon + ", latOffset=" + offsetLat + "from [" + getInfo() + "]", ex);
    }
  }

  private boolean contains(int offsetLon, int offsetLat) {
    // A missing block or one with fewer than four cells counts as not loaded.
    if (block == null || block.length < 4) {
      return false;
    }

    // The point must lie inside the loaded rows and columns before the edge checks below apply.
    if (offsetLat < bminlat || offsetLat >= bminlat + bheight || offsetLon < bminlon || offsetLon >= bminlon + bwidth) {
      return false;
    }

    // it is a little hack for correctly transforming the point falling
    // very near the boundary of the spatial extension of grid block
    // return false, so we can load the block which is located around
    // the point at right side
    if (offsetLat == bminlat && bminlat > 0) { // minline inside grid
      return false;
    }
    int top = bminlat + bheight - 1;
    if (offsetLat == top && top < height - 1) { // last line not in grid
      return false;
    }

    if (offsetLon == bminlon && bminlon > 0) {  // minline inside grid
      return false;
    }
    top = bminlon + bwidth - 1;
    if (offsetLon == top && top < width - 1) {  // last line not in grid
      return false;
    }

    return true;
  }

  /**
   * Arguments are (lat, lon), the reverse of getValue; offsets are absolute grid offsets, not
   * block offsets.
   */
  private double valueOf(int offsetLat, int offsetLon) throws TransgridException {
    try {
      return block[(offsetLat - bminlat) * bwidth + (offsetLon - bminlon)];
    } catch (Exception ex) {
      throw new TransgridException("[ArrayIndexOutOfBoundsException][TransgridGTX] Should not happend at [lonOffset=" + offsetLon + ", latOffset=" + offsetLat + "] in Grid: [" + getInfo() + "]. Reading TransgridGTX failed terribly!");
    }
  }

  /**
   * result holds 2 * count ints: entries 0..count-1 are per-point status and entries
   * count..2*count-1 are the grid id chosen for each point. Only points with status 0 or 1 and
   * this grid's id are written.
   */
  private void bilinear(double[] input, double[] output, int[] result, int count) throws TransgridException {
    for (int i = 0; i < count; i++) {
      if (result[i + count] == gridID && (result[i] == 0 || result[i] == 1)) {
        // input is a flat array of dimension-wide tuples with longitude first and latitude second.
        final double lat = input[i * dimension + 1];
        final double lon = input[i * dimension + 0];
        // get the offset of the data point to be transformed ...
        final int offsetLon = lonOffset(lon);
        final int offsetLat = latOffset(lat);
        try {
          // if the grid point falls out of the current loaded block of the grid
          if (!contains(offsetLon, offsetLat)) {
            // go with an expensive IO
            getBlock(offsetLon, offsetLat);
          }
          final double[] gridPoint = new double[4];
          gridPoint[0] = /* bl */ valueOf(offsetLat, offsetLon);
          gridPoint[1] = /* br */ valueOf(offsetLat, offsetLon + 1);
          gridPoint[2] = /* tl */ valueOf(offsetLat + 1, offsetLon);
          gridPoint[3] = /* tr */ valueOf(offsetLat + 1, offsetLon + 1);

          // determine wether it is a "knothole" ...
          if (gridPoint[0] <= -87.8888 && gridPoint[1] <= -87.8888 && gridPoint[2] <= -87.8888 && gridPoint[3] <= -87.8888) {
            // this point is NODATA
            output[i] = -999999.0;
            result[i] = -1;
            continue;
          }

          // calculate the distance to the four corner points, in grid cells.
          final double dx = (lon - minlon - (dlon * offsetLon)) / dlon;
          final double dy = (lat - minlat - (dlat * offsetLat)) / dlat;
          // check to see if point is within null points
          if (gridPoint[0] <= -87.8888 || gridPoint[1] <= -87.8888 || gridPoint[2] <= -87.8888 || gridPoint[3] <= -87.8888) {
            // Compute the inverse-squared-distance-weighted mean.
            // null points don't contribute - zero weight
            final double sz = 1.0;
            final double bl = distanceWeighted(dx, dy, gridPoint[0]);
            final double br = distanceWeighted(sz - dx, dy, gridPoint[1]);
            final double tl = distanceWeighted(dx, sz - dy, gridPoint[2]);
            final double tr = distanceWeighted(sz - dx, sz - dy, gridPoint[3]);
            output[i] = ((gridPoint[0] * bl) + (gridPoint[1] * br) + (gridPoint[2] * tl) + (gridPoint[3] * tr)) / (bl + br + tl + tr);
          } else { // simple case, plain bilinear interpolation
            output[i] = gridPoint[0] * (1.0 - dx) * (1.0 - dy) + gridPoint[1] * dx * (1.0 - dy) + gridPoint[2] * (1.0 - dx) * dy + gridPoint[3] * dx * dy;
          }

        } catch (TransgridException ex) {
          System.out.println("\t* 1 " + abspath + "] " + ex.getMessage() + " when transforming [" + Registry.angularFormat(lat) + ", " + Registry.angularFormat(lon) + "]");
          throw new TransgridException("[TransgridGTX]Unable to load transformation grid [" + abspath + "] when transforming [" + Registry.angularFormat(lat) + ", " + Registry.angularFormat(lon) + "]", ex);
        }
      }
    }
  }

  /**
   * The inverse squared distance in cell units; a null corner gets weight 0.
   */
  private double distanceWeighted(double dx, double dy, double gridpoint) {
    if (gridpoint <= -87.8888) {
      return 0d;
    }
    final double d2 = dx * dx + dy * dy;
    // This stops a point at a grid node from dividing by a near-zero distance.
    if (d2 < 1e-6) {
      return 1.0d / 1e-6;	// the point coincides with the grid point
    }
    return 1.0d / d2;
  }

  /**
   * 9-point biquadratic interpolation.
   * <ul>
   * <li>1. Solve the span offset in the north and east.</li>
   * <li>2. Get the surrounding points, shifted inwards on boundary conditions.</li>
   * <li>3. Interpolate the values along the east-west direction.</li>
   * <li>4. Now solve along the north-south direction.</li>
   * </ul>
   */
  private void biquadratic(double[] input, double[] output, int[] result, int count) throws TransgridException {
    for (int i = 0; i < count; i++) {
      // Unlike bilinear, only points with status 0 are interpolated here.
      if (result[i] == 0 && result[i + count] == gridID) {
        double lat = input[i * dimension + 1];
        double lon = input[i * dimension + 0];
        // To avoid excessive lon/lat occurring at the boundary, treat out-of-boundary
        // horizontal coordinate(s) as a special case
        if ((lon < this.minlon) && (lon >= this.minlon - GRID_TOLERANCE)) {
          lon = this.minlon;
        }
        if ((lon > this.maxlon) && (lon <= this.maxlon + GRID_TOLERANCE)) {
          lon = this.maxlon;
        }
        int offsetLon = (int) Math.floor((lon - this.minlon) / this.dlon);

        if ((lat < this.minlat) && (lat >= this.minlat - GRID_TOLERANCE)) {
          lat = this.minlat;
        }
        if ((lat > this.maxlat) && (lat <= this.maxlat + GRID_TOLERANCE)) {
          lat = this.maxlat;
        }
        int offsetLat = (int) Math.floor((lat - this.minlat) / this.dlat);

        final double dx = (lon - minlon - (dlon * offsetLon)) / dlon;
        final double dy = (lat - minlat - (dlat * offsetLat)) / dlat;

        try {
          // first column and row of the 3x3 window of grid points around the current point
          int left = offsetLon;
          int bottom = offsetLat;
          // The point is kept in the middle column or row of the 3x3 window: in the lower half of
          // a cell the window starts one cell earlier.
          if (dx < 0.5) {
            left = offsetLon - 1;
          }
          if (dy < 0.5) {
            bottom = offsetLat - 1;
          }
          // keep the window inside the grid
          while (left + 3 > width) {
            left--;
          }
          while (bottom + 3 > height) {
            bottom--;
          }
          while (left < 0) {
            left++;
          }
          while (bottom < 0) {
            bottom++;
          }
          final int midLon = left + 1;
          final int rightLon = left + 2;
          final int midLat = bottom + 1;
          final int topLat = bottom + 2;
          // load a block of grid point coordinates and values centered at the interpolating point.
          if (!contains(left, bottom) || !contains(rightLon, topLat)) {
            getBlock(left, bottom);
          }
          double[] gp = new double[9];
          gp[0] = valueOf(bottom, left);
          gp[1] = valueOf(bottom, midLon);
          gp[2] = valueOf(bottom, rightLon);
          gp[3] = valueOf(midLat, left);
          gp[4] = valueOf(midLat, midLon);
          gp[5] = valueOf(midLat, rightLon);
          gp[6] = valueOf(topLat, left);
          gp[7] = valueOf(topLat, midLon);
          gp[8] = valueOf(topLat, rightLon);

          // tx and the latitude argument are measured from the window's first column and row, so
          // they range over about [0, 2]. quad gives f0, f1 and f2 exactly at t = 0, 1 and 2.
          final double tx = (lon - minlon - (dlon * left)) / dlon;
          output[i] = quad((lat - minlat - (dlat * bottom)) / dlat, quad(tx, gp[0], gp[1], gp[2]),
              quad(tx, gp[3], gp[4], gp[5]), quad(tx, gp[6], gp[7], gp[8]));

        } catch (TransgridException ex) {
          System.out.println("\t* 2 " + abspath + "] " + ex.getMessage() + " when transforming [" + Registry.angularFormat(lat) + ", " + Registry.angularFormat(lon) + "]");
          throw new TransgridException("[TransgridGTX]Unable to load transformation grid [" + abspath + "] when transforming [" + Registry.angularFormat(lat) + ", " + Registry.angularFormat(lon) + "]", ex);
        }
      }
    }
  }

  /**
   * Earlier variant of the biquadratic interpolation; not used.
   */
  private void old_biquadratic(double input[], double output[], int result[], int count) throws TransgridException {
    for (int i = 0; i < count; i++) {
      if (result[i] == 0 && result[i + count] == gridID) {
        double latitude = input[i * dimension + 1];
        double longitude = input[i * dimension + 0];

        // To avoid excessive lon/lat occurring at the boundary, treat out-of-boundary
        // horizontal coordinate(s) as a special case
        if ((longitude < this.minlon) && (longitude >= this.minlon - GRID_TOLERANCE)) {
          longitude = this.minlon;
        }
        if ((longitude > this.maxlon) && (longitude <= this.maxlon + GRID_TOLERANCE)) {
          longitude = this.maxlon;
        }
        int lo = (int) Math.floor((longitude - this.minlon) / this.dlon);

        if ((latitude < this.minlat) && (latitude >= this.minlat - GRID_TOLERANCE)) {
          latitude = this.minlat;
        }
        if ((latitude > this.maxlat) && (latitude <= this.maxlat + GRID_TOLERANCE)) {
          latitude = this.maxlat;
        }

        int la = (int) Math.floor((latitude - this.minlat) / this.dlat);

        double dx = (longitude - minlon - (dlon * lo)) / dlon;
        double dy = (latitude - minlat - (dlat * la)) / dlat;

        int si, ci;
        if (la == height - 2) {										// near top boundary
          la = height - 3;
          si = height - 2;
          ci = height - 1;
        } else if (la == 0) {										// at bottom boundary
          ci = 2;
          si = 1;
          la = 0;
        } else if (dy < 0.5) {
          ci = la + 1;
          la--;
          si = la + 1;
          dy += 1.0;
        } else {
          si = la + 1;
          ci = la + 2;
        }

        int sj, cj;
        if (lo == width - 2) {										// near right boundary
          cj = width - 1;
          sj = width - 2;
          lo = width - 3;
        } else if (lo == 0) {										// at left boundary
          cj = 2;
          sj = 1;
          lo = 0;
        } else if (dx < 0.5) {
          cj = lo + 1;
          lo--;
          sj = lo + 1;
          dx += 1.0;
        } else {
          sj = lo + 1;
          cj = lo + 2;
        }

        try {
          if (!contains(lo, la) || !contains(cj, ci)) {
            getBlock(lo, la);
          }
          double[] gp = new double[9];
          gp[0] = valueOf(la, lo);
          gp[1] = valueOf(la, sj);
          gp[2] = valueOf(la, cj);
          gp[3] = valueOf(si, lo);
          gp[4] = valueOf(si, sj);
          gp[5] = valueOf(si, cj);
          gp[6] = valueOf(ci, lo);
          gp[7] = valueOf(ci, sj);
          gp[8] = valueOf(ci, cj);

          output[i] = quad(dy, quad(dx, gp[0], gp[1], gp[2]), quad(dx, gp[3], gp[4], gp[5]),
              quad(dx, gp[6], gp[7], gp[8]));
        } catch (TransgridException ex) {
          throw new TransgridException("[TransgridGTX]Unable to load transformation grid [" + abspath + "] when transforming [" + Registry.angularFormat(latitude) + ", " + Registry.angularFormat(longitude) + "]", ex);
        }
      }
    }
  }

  /**
   * Inline routine for quadratic transformation.
   * 
   * @param t offset factor in the designated axis
   * @param f0 first grid point value along the designated axis
   * @param f1 second grid point value along the designated axis
   * @param f2 third grid point value along the designated axis
   */
  private double quad(double t, double f0, double f1, double f2) {
    double a0 = f1 - f0;
    return f0 + (t * a0) + ((t * 0.5) * (t - 1.0) * ((f2 - f1) - a0));
  }

  private int lonOffset(double lon) {
    // To avoid excessive lon/lat occurring at the boundary, treat out-of-boundary
    // horizontal coordinate as a special case
    if (lon < minlon && lon >= minlon - 5e-6) {
      lon = minlon;
    }
    if (lon > maxlon && lon <= maxlon + 5e-6) {
      lon = maxlon;
    }
    // get the offset of the data point to be transformed ...
    final int offset = (int) Math.floor((lon - minlon) / dlon);
    // A point on the last column is mapped to the cell before it, so offset + 1 is still a valid
    // column and dx becomes 1.
    return (offset == width - 1) ? offset - 1 : offset;
  }

  private int latOffset(double lat) {
    // To avoid excessive lon/lat occurring at the boundary, treat out-of-boundary
    // horizontal coordinate as a special case
    if (lat < minlat && lat >= minlat - 5e-6) {
      lat = minlat;
    }
    if (lat > maxlat && lat <= maxlat + 5e-6) {
      lat = maxlat;
    }
    // get the offset of the data point to be transformed ...
    final int offset = (int) Math.floor((lat - minlat) / dlat);
    // A point on the last row is mapped to the row before it, so offset + 1 is still a valid row
    // and dy becomes 1.
    return (offset == height - 1) ? offset - 1 : offset;
  }

  /**
   * Read a block of data from a grid
   * 
   * @param channel a grid file channel
   * @param bytes block length
   * @param offset starting position
   */
  private ByteBuffer fillBuffer(FileChannel channel, int bytes, long offset) throws TransgridException {
    try {
      // The channel shares its file position with gridRAF, so the position is set explicitly
      // before each read.
      channel.position(offset);
      ByteBuffer buffer = ByteBuffer.allocateDirect(bytes);
      if (fill(buffer, channel) == -1) {
        throw new TransgridException("[TransgridGTX]Unexpected end of file at [" + abspath + "]");
      }
      buffer.flip();
      return buffer;
    } catch (Exception ex) {
      throw new TransgridException("[TransgridGTX]Unable to load transformation grid [" + abspath + "]");
    }
  }

  /**
   * Fill a buffer with bytes from a given file channel.
   * 
   * @param buffer the buffer to fill
   * @param channel a file to read
   * @return -1 if the end of file was reached before the buffer was full
   */
  private int fill(ByteBuffer buffer, FileChannel channel) throws TransgridException {
    try {
      int read = buffer.remaining();
      // A single read may return fewer bytes, so reads repeat until the buffer is full or the
      // channel reports end of file.
      while ((buffer.remaining() > 0) && read != -1) {
        read = channel.read(buffer);
      }
      // At end of file the limit is cut to the bytes actually read.
      if (read == -1) {
        buffer.limit(buffer.position());
      }
      return read;
    } catch (Exception ex) {
      throw new TransgridException("[TransgridGTX]Unable to load transformation grid [" + abspath + "]");
    }
  }

  /**
   * The tuple stride of input arrays, 3 by default; longitude and latitude stay at indexes 0 and
   * 1.
   */
  public void setDimension(int dimension) {
    this.dimension = dimension;
  }

  public double minLatitude() {
    return minlat;
  }

  public double maxLatitude() {
    return maxlat;
  }

  public double minLongitude() {
    return minlon;
  }

  public double maxLongitude() {
    return maxlon;
  }

  public double latSpacing() {
    return dlat;
  }

  public double lonSpacing() {
    return dlon;
  }

  public int height() {
    return height;
  }

  public int width() {
    return width;
  }

  public boolean isFloatBinary() {
    return esize == 4;
  }

  /**
   * The result is [lonOffset, latOffset, bl, br, tl, tr]. It is empty when the point is more than
   * GRID_TOLERANCE outside the grid or a read fails.
   */
  public double[] get4GridPoints(double x, double y) {
    if (y < minlat - GRID_TOLERANCE) {
      return new double[0];
    }
    if (y > maxlat + GRID_TOLERANCE) {
      return new double[0];
    }
    if (x < minlon - GRID_TOLERANCE) {
      return new double[0];
    }
    if (x > maxlon + GRID_TOLERANCE) {
      return new double[0];
    }
    final int offsetLat = latOffset(y);
    final int offsetLon = lonOffset(x);
    double[] result = new double[6];
    result[0] = offsetLon;
    result[1] = offsetLat;
    try {
      // getValue reads the file directly and does not use or change the loaded block.
      result[2] = getValue(offsetLon, offsetLat);
      result[3] = getValue(offsetLon + 1, offsetLat);
      result[4] = getValue(offsetLon, offsetLat + 1);
      result[5] = getValue(offsetLon + 1, offsetLat + 1);
    } catch (TransgridException err) {
      System.err.println(err.getMessage());
      result = new double[0];
    }
    return result;
  }

  /**
   * The result is [lonOffset, latOffset] of the first column and row of the 3x3 window centred
   * on the grid node south-west of the point, kept inside the grid, then its nine values row by
   * row from the south. It is empty when the point is more than GRID_TOLERANCE outside the grid
   * or a read fails.
   */
  public double[] get9GridPoints(double x, double y) {
    if (y < minlat - GRID_TOLERANCE) {
      return new double[0];
    }
    if (y > maxlat + GRID_TOLERANCE) {
      return new double[0];
    }
    if (x < minlon - GRID_TOLERANCE) {
      return new double[0];
    }
    if (x > maxlon + GRID_TOLERANCE) {
      return new double[0];
    }
    final int offsetLat = Math.max(0, Math.min(latOffset(y) - 1, height - 3));
    final int offsetLon = Math.max(0, Math.min(lonOffset(x) - 1, width - 3));
    double[] result = new double[11];
    result[0] = offsetLon;
    result[1] = offsetLat;
    try {
      for (int k = 0; k < 9; k++) {
        result[2 + k] = getValue(offsetLon + k % 3, offsetLat + k / 3);
      }
    } catch (TransgridException err) {
      System.err.println(err.getMessage());
      result = new double[0];
    }
    return result;
  }

  /**
   * Only points whose grid-id slot in result equals this id are transformed.
   */
  public void setID(int id) {
    gridID = id;
  }

  /**
   * Get value of the grid point at (lonOffset, latOffset)
   */
  public double getValue(int lonOffset, int latOffset) throws TransgridException {
    try {
      if ((lonOffset < 0 || lonOffset >= width) || (latOffset < 0 || latOffset >= height)) {
        throw new IllegalArgumentException("[TransgridGTX]Offsets [" + String.valueOf(lonOffset) + ", " + String.valueOf(latOffset) + "] out of range [lon: 0.." + String.valueOf(width) + ", lat: 0.." + String.valueOf(height) + "]");
      }
      // Each cell sits at header + (latOffset * width + lonOffset) * esize bytes; e.g. a float
      // cell at (1, 2) in a width-4 grid is at byte 40 + 9 * 4 = 76.
      gridRAF.seek(GTX_HEADER_SIZE + (latOffset * width * esize) + lonOffset * esize);
      if (esize == 4) {
        return gridRAF.readFloat();
      }
      return gridRAF.readDouble();
    } catch (IOException ex) {
      throw new TransgridException("[TransgridGTX]Unable to get transformation grid value at [lonOffset=" + lonOffset + ", latOffset=" + latOffset + "] from [" + getInfo() + "]");
    }
  }

  public String getInfo() {
    StringBuilder builder = new StringBuilder();
    builder.append(getSource()).append(" ");
    builder.append(minLatitude()).append(" ").append(minLongitude()).append(" ");
    builder.append(maxLatitude()).append(" ").append(maxLongitude()).append(" ");
    builder.append(latSpacing()).append(" ").append(lonSpacing()).append(" ");
    builder.append(height()).append(" ").append(width()).append(" ");
    if (this.isFloatBinary()) {
      builder.append("float");
    } else {
      builder.append("double");
    }
    return builder.toString();
  }

  public int getGridVersion() {
    return gridVersion;
  }

  public void setGridVersion(int gridVersion) {
    this.gridVersion = gridVersion;
  }
}
