/*
 * Stand-in for the shapefile reader library org.nocrala.tools.gis.data.esri.shapefile, which no
 * registry here serves: only the members that ESRI_SHP_Reader and ESRI_SHP_Writer call, reading
 * shapefiles per the public ESRI Shapefile Technical Description.
 */
package org.nocrala.tools.gis.data.esri.shapefile.header;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * The 100-byte main file header, values as stored: file code 9994, five unused ints and the file
 * length in 16-bit words (big-endian), then version 1000, shape type and the x, y, z and m ranges
 * (little-endian).
 */
public class ShapeFileHeader {

    private final int fileCode;
    private final int unused0;
    private final int unused1;
    private final int unused2;
    private final int unused3;
    private final int unused4;
    private final int fileLength;
    private final int version;
    private final ShapeType shapeType;
    private final double boxMinX;
    private final double boxMinY;
    private final double boxMaxX;
    private final double boxMaxY;
    private final double boxMinZ;
    private final double boxMaxZ;
    private final double boxMinM;
    private final double boxMaxM;

    /**
     * Reads the header from its 100 bytes; a wrong file code or version is invalid.
     */
    public ShapeFileHeader(ByteBuffer header) throws InvalidShapeFileException {
        header.order(ByteOrder.BIG_ENDIAN);
        fileCode = header.getInt();
        if (fileCode != 9994) {
            throw new InvalidShapeFileException("Invalid file code " + fileCode + ", a shapefile has 9994");
        }
        unused0 = header.getInt();
        unused1 = header.getInt();
        unused2 = header.getInt();
        unused3 = header.getInt();
        unused4 = header.getInt();
        fileLength = header.getInt();
        header.order(ByteOrder.LITTLE_ENDIAN);
        version = header.getInt();
        if (version != 1000) {
            throw new InvalidShapeFileException("Invalid version " + version + ", a shapefile has 1000");
        }
        shapeType = ShapeType.parse(header.getInt());
        boxMinX = header.getDouble();
        boxMinY = header.getDouble();
        boxMaxX = header.getDouble();
        boxMaxY = header.getDouble();
        boxMinZ = header.getDouble();
        boxMaxZ = header.getDouble();
        boxMinM = header.getDouble();
        boxMaxM = header.getDouble();
    }

    public int getFileCode() {
        return fileCode;
    }

    public int getUnused0() {
        return unused0;
    }

    public int getUnused1() {
        return unused1;
    }

    public int getUnused2() {
        return unused2;
    }

    public int getUnused3() {
        return unused3;
    }

    public int getUnused4() {
        return unused4;
    }

    public int getFileLength() {
        return fileLength;
    }

    public int getVersion() {
        return version;
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public double getBoxMinX() {
        return boxMinX;
    }

    public double getBoxMinY() {
        return boxMinY;
    }

    public double getBoxMaxX() {
        return boxMaxX;
    }

    public double getBoxMaxY() {
        return boxMaxY;
    }

    public double getBoxMinZ() {
        return boxMinZ;
    }

    public double getBoxMaxZ() {
        return boxMaxZ;
    }

    public double getBoxMinM() {
        return boxMinM;
    }

    public double getBoxMaxM() {
        return boxMaxM;
    }
}
