package gov.priretec.vdatum.filetransform.lidar;

import java.io.Serializable;

/**
 * Wraps one raw header byte array. Every getter and setter reads or writes it at fixed byte
 * offsets, and version picks which offset layout they use.
 */
public final class LASHeader implements Serializable, Cloneable {

    /**
     * Keep this value fixed so that serialized headers from earlier builds still deserialize.
     */
    private static final long   serialVersionUID         = 6073258532371698510L;

    /**
     * Header sizes
     */
    public final static int     LAS10_HEADER_SIZE        = 227;
    public final static int     LAS14_HEADER_SIZE        = 375;
    /**
     * These statics are shared by every instance. Each constructor call, including clone(),
     * overwrites current_las_version, so it reflects the most recently built header.
     */
    public static int           current_las_version      = 10;
    public static int           current_point_data_record_format
                                                         = 0;

    /**
     * Constructs LAS 1.0 header data for writing new file
     */
    private final static byte[] LAS10_DEFAULT            = new byte[LAS10_HEADER_SIZE];
    static {
        for (int i = 0; i < 227; i++) {
            LAS10_DEFAULT[i] = 0;
        }
        // File Signature (LASF)
        LAS10_DEFAULT[0] = 76;
        LAS10_DEFAULT[1] = 65;
        LAS10_DEFAULT[2] = 83;
        LAS10_DEFAULT[3] = 70;
    }

    /**
     * header information in byte array for writing
     */
    private byte[]              thisAsByteArr            = new byte[0];
    private int                 version, numReturns;

    /**
     * Initializes LASHeader to default values
     */
    public LASHeader() {
        // The template is copied, not shared, so setters on this header never alter LAS10_DEFAULT.
        this(LAS10_DEFAULT);
        // The template's version bytes 24 and 25 are zero, so the delegated constructor computes
        // version 0; it is set to 10 here afterwards.
        this.version = 10;
    }

    /**
     * Initializes LASHeader with a byte array
     *
     * @param bytes
     *            byte array consisting of header information from .las file
     */
    public LASHeader(byte[] bytes) {
        // Copy the input so that later changes by the caller do not reach this header.
        thisAsByteArr = new byte[bytes.length];
        System.arraycopy(bytes, 0, thisAsByteArr, 0, bytes.length);
        // Version is major*10+minor. For example, bytes 1 and 2 give 12.
        version = getVersionMajor() * 10 + getVersionMinor();
        // A 1.4 file sets version to 10 and records 14 only in the static current_las_version.
        if (version == 14) {
            version = 10;
            current_las_version = 14;
        } else
            current_las_version = 10;
    }

    /**
     * Publishes this header's point format to the shared static, where the last call wins.
     */
    public void readLASHeaderInfo() {
        byte format = getPointDataFormatID();
        current_point_data_record_format = format;
    }

    /**
     * Returns the file signature
     *
     * @return file signature
     */
    public String getFileSignature() {
        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Each byte maps to the char 0-255, and NUL padding is shown as a space.
            char ch = (char) (thisAsByteArr[i] & 0xFF);
            if (ch == 0)
                strBuf.append(' ');
            else
                strBuf.append(ch);
        }
        return new String(strBuf);
    }

    /**
     * Returns the File Source ID
     *
     * @return File Source ID value
     */
    public int getFileSourceID() {
        // Minor version 0 reports 0 here whatever bytes 4-5 hold.
        if (this.getVersionMinor() == 0) return 0;
        return ByteUtils.getUnsignedShort(thisAsByteArr, 4);
    }

    /**
     * @return global encoding setting
     */
    public int getGlobalEncoding() {
        // Minor versions below 2 report 0 here whatever bytes 6-7 hold.
        if (this.getVersionMinor() < 2) return 0;
        return ByteUtils.getUnsignedShort(thisAsByteArr, 6);
    }

    /**
     * @return first 4 bytes of GUID
     */
    public long getGUID1() {
        return ByteUtils.getUnsignedLong(thisAsByteArr, 8);
    }

    /**
     * @return GUID second block
     */
    public int getGUID2() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 12);
    }

    /**
     * @return GUID third block
     */
    public int getGUID3() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 14);
    }

    /**
     * @return forth GUID block
     */
    public String getGUID4() {
        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Reads the 8 bytes at offsets 16-23.
            char ch = (char) (thisAsByteArr[i + 16] & 0xFF);
            if (ch == 0)
                strBuf.append(' ');
            else
                strBuf.append(ch);
        }
        return strBuf.toString();
    }

    /**
     * @return Version Major
     */
    public byte getVersionMajor() {
        return thisAsByteArr[24];
    }

    /**
     * @return Version Minor
     */
    public byte getVersionMinor() {
        return thisAsByteArr[25];
    }

    /**
     * for version compare
     *
     * @return Version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @return System Identifier
     */
    public String getSystemIDentifier() {
        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Reads 32 bytes at offsets 26-57, and NUL is shown as a space.
            char ch = (char) (thisAsByteArr[i + 26] & 0xFF);
            if (ch == 0)
                strBuf.append(' ');
            else
                strBuf.append(ch);
        }
        return strBuf.toString();
    }

    /**
     * @return Generating Software
     */
    public String getGeneratingSoftware() {
        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Reads 32 bytes at offsets 58-89, directly after the system identifier.
            char ch = (char) (thisAsByteArr[i + 58] & 0xFF);
            if (ch == 0)
                strBuf.append(' ');
            else
                strBuf.append(ch);
        }
        return strBuf.toString();
    }

    /**
     * @return file creation day
     */
    public int getDay() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 90);
    }

    /**
     * @return file creation year
     */
    public int getYear() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 92);
    }

    /**
     * @return Header Size
     */
    public int getHeaderSize() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 94);
    }

    /**
     * @return Offset to point data
     */
    public long getOffsetData() {
        switch (version) {
        case 14:
            // The version 14 branch reads with getLong rather than getUnsignedLong.
            return ByteUtils.getLong(thisAsByteArr, 96);
        default:
            return ByteUtils.getUnsignedLong(thisAsByteArr, 96);
        }
    }

    /**
     * @return Number of Variable Length Records
     */
    public long getNumVarLengthRecord() {
        switch (version) {
        case 14:
            // The version 14 layout places every field from here on 4 bytes later than the default
            // layout, for example 104 against 100.
            return ByteUtils.getUnsignedLong(thisAsByteArr, 104);
        default:
            return ByteUtils.getUnsignedLong(thisAsByteArr, 100);
        }
    }

    /**
     * @return Point Data Format ID
     */
    public byte getPointDataFormatID() {
        switch (version) {
        case 14:
            return thisAsByteArr[108];
        default:
            return thisAsByteArr[104];
        }
    }

    /**
     * @return Point Data Record Length
     */
    public int getPointDataRecordLength() {
        switch (version) {
        case 14:
            return ByteUtils.getUnsignedShort(thisAsByteArr, 109);
        default:
            return ByteUtils.getUnsignedShort(thisAsByteArr, 105);
        }
    }

    /**
     * @return Number of point records
     */
    public long getNumPointsRecord() {
        switch (version) {
        case 14:
            return ByteUtils.getUnsignedLong(thisAsByteArr, 111);
        default:
            return ByteUtils.getUnsignedLong(thisAsByteArr, 107);
        }
    }

    /**
     * @return number of point records by return length
     */
    public int getNumReturns() {
        // Besides returning the count, this also stores it in numReturns.
        switch (version) {
        case 14:
            numReturns = 15;
            break;
        default:
            numReturns = 5;
            break;
        }
        return numReturns;
    }

    /**
     * @return an array containing the number of point records by return. Array
     *         is length 15 if version equals 1.4, and length 5 otherwise
     */
    public long[] getNumPointsByReturn() {
        // The array length follows version: 15 for 14, 5 otherwise.
        int start = 111;
        int stride = 4;

        long[] number_of_points_by_return;
        switch (version) {
        case 14:
            numReturns = 15;
            // Version 14 counts are 8 bytes each, starting at 119. For example, the last one is at
            // 119 + 14*8 = 231.
            start = 119;
            stride = 8;
            number_of_points_by_return = new long[numReturns];
            number_of_points_by_return[0] = 0;
            for (int ir = 0; ir < numReturns; ir++)
                number_of_points_by_return[ir] = ByteUtils.getLong(
                        thisAsByteArr, start + ir * stride);
            break;
        default:
            numReturns = 5;
            start = 111;
            stride = 4;
            number_of_points_by_return = new long[numReturns];
            number_of_points_by_return[0] = 0;
            for (int ir = 0; ir < numReturns; ir++)
                number_of_points_by_return[ir] = ByteUtils
                        .getUnsignedLong(thisAsByteArr, start + ir * stride);
            break;
        }

        return number_of_points_by_return;
    }

    /**
     * gets number of points by the given return index
     *
     * @param returnIndex
     *            return index
     * @return number of points by return index
     */
    public long getNumPointsByReturnIndex(int returnIndex) {
        // returnIndex is 1-based. 0, negative numbers or anything above getNumReturns() give 0
        // rather than an exception.
        if (returnIndex <= 0 || returnIndex > getNumReturns()) return 0;

        switch (version) {
        case 14:
            return ByteUtils
                    .getLong(thisAsByteArr, 119 + (returnIndex - 1) * 8);
        default:
            // For example, with version 10, index 3 reads offset 111 + 2*4 = 119.
            return ByteUtils.getUnsignedLong(thisAsByteArr,
                    111 + (returnIndex - 1) * 4);
        }
    }

    /**
     * @return X Scale Factor
     */
    public double getXScale() {
        // The scale offset depends on how many return counts come before it. The default is 111 +
        // 5*4 = 131, and version 14 is 119 + 15*8 = 239.
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 239);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 131);
        }
    }

    /**
     * @return Y Scale Factor
     */
    public double getYScale() {
        // Each scale and offset double is 8 bytes after the previous one. For example, the default
        // X, Y and Z scales are at 131, 139 and 147.
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 247);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 139);
        }
    }

    /**
     * @return Z Scale Factor
     */
    public double getZScale() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 255);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 147);
        }
    }

    /**
     * @return X offset
     */
    public double getXOffset() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 263);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 155);
        }
    }

    /**
     * @return Y offset
     */
    public double getYOffset() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 271);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 163);
        }
    }

    /**
     * @return Z offset
     */
    public double getZOffset() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 279);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 171);
        }
    }

    /**
     * @return Max X
     */
    public double getMaxX() {
        // For each axis, max is stored before min. For example, by default MaxX is at 179 and MinX
        // at 187.
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 287);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 179);
        }
    }

    /**
     * @return Min X
     */
    public double getMinX() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 295);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 187);
        }
    }

    /**
     * @return Max Y
     */
    public double getMaxY() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 303);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 195);
        }
    }

    /**
     * @return Min Y
     */
    public double getMinY() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 311);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 203);
        }
    }

    /**
     * @return Max Z
     */
    public double getMaxZ() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 319);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 211);
        }
    }

    /**
     * @return Min Z
     */
    public double getMinZ() {
        switch (version) {
        case 14:
            return ByteUtils.getDouble(thisAsByteArr, 327);
        default:
            return ByteUtils.getDouble(thisAsByteArr, 219);
        }
    }

    /**
     * @return long equal to offset from start of file to the first byte of the
     *         Waveform Data Package record
     */
    public long getOffsetWaveformPacket() {
        switch (version) {
        case 13:
            return ByteUtils.getLong(thisAsByteArr, 227);
        case 14:
            return ByteUtils.getLong(thisAsByteArr, 335);
        default:
            // Versions other than 13 and 14 have no waveform field and always report 0.
            return 0L;
        }
    }

    // SETTERS ******************************************

    /**
     * sets the file source id
     */
    public void setFileSourceID(int id) {
        // The id is written as 2 little-endian bytes at offsets 4-5.
        ByteUtils.short2LEBytes(id, thisAsByteArr, 4);
    }

    /**
     * sets the global encoding
     */
    public void setGlogalEncoding(int encoding) {
        ByteUtils.short2LEBytes(encoding, thisAsByteArr, 6);
    }

    /**
     * @param guid
     *            Global Unique identifier
     */
    public void setGUID1(long guid) {
        ByteUtils.unsignedLong2LEBytes(guid, thisAsByteArr, 8);
    }

    /**
     * @param guid
     *            Global Unique identifier part 2
     */
    public void setGUID2(int guid) {
        ByteUtils.short2LEBytes(guid, thisAsByteArr, 12);
    }

    /**
     * @param guid
     *            Global Unique identifier part 3
     */
    public void setGUID3(int guid) {
        ByteUtils.short2LEBytes(guid, thisAsByteArr, 14);
    }

    /**
     * @param guid
     *            Global Unique identifier part 4
     */
    public void setGUID4(String guid) {
        int i = 0;
        // Only the first 8 chars are kept and the rest of the field is zero-filled. Each char is
        // cast to a byte, so only its low 8 bits survive. A null guid throws NullPointerException.
        for (; i < 8 && i < guid.length(); i++) {
            thisAsByteArr[i + 16] = (byte) guid.charAt(i);
        }
        for (; i < 8; i++) {
            thisAsByteArr[i + 16] = 0;
        }
    }

    /**
     * @param b
     *            Version Major
     */
    public void setVersionMajor(byte b) {
        // This does not update version. Offset selection still uses the value computed at
        // construction.
        thisAsByteArr[24] = b;
    }

    /**
     * @param b
     *            Version Minor
     */
    public void setVersionMinor(byte b) {
        thisAsByteArr[25] = b;
    }

    /**
     * @param ident
     *            System Identifier
     */
    public void setSystemIDentifier(String ident) {
        int i = 0;
        // Truncated to 32 chars and zero-padded. Each char keeps only its low 8 bits.
        for (; i < 32 && i < ident.length(); i++) {
            thisAsByteArr[i + 26] = (byte) ident.charAt(i);
        }
        for (; i < 32; i++) {
            thisAsByteArr[i + 26] = 0;
        }
    }

    /**
     * @param software
     *            Generating Software
     */
    public void setGeneratingSoftware(String software) {
        int i = 0;
        // Truncated to 32 chars and zero-padded at offsets 58-89.
        for (; i < 32 && i < software.length(); i++) {
            thisAsByteArr[i + 58] = (byte) software.charAt(i);
        }
        for (; i < 32; i++) {
            thisAsByteArr[i + 58] = 0;
        }
    }

    /**
     * @param day
     *            Creation day
     */
    public void setDay(int day) {
        ByteUtils.short2LEBytes(day, thisAsByteArr, 90);
    }

    /**
     * @param year
     *            Creation year
     */
    public void setYear(int year) {
        ByteUtils.short2LEBytes(year, thisAsByteArr, 92);
    }

    /**
     * @param headerSize
     *            Header Size
     */
    public void setHeaderSize(int headerSize) {
        // Only the stored field changes. The array length stays as it was.
        ByteUtils.short2LEBytes(headerSize, thisAsByteArr, 94);
    }

    /**
     * @param offset
     *            Offset to data
     */
    public void setOffsetData(long offset) {
        switch (version) {
        case 14:
            ByteUtils.long2LEBytes(offset, thisAsByteArr, 96);
        default:
            ByteUtils.unsignedLong2LEBytes(offset, thisAsByteArr, 96);
        }
    }

    /**
     * @param num
     *            Number Var Length Records
     */
    public void setNumVarLengthRecord(long num) {
        switch (version) {
        case 14:
            ByteUtils.unsignedLong2LEBytes(num, thisAsByteArr, 104);
        default:
            ByteUtils.unsignedLong2LEBytes(num, thisAsByteArr, 100);
            break;
        }
    }

    /**
     * @param format
     *            Point Data Format
     */
    public void setPointDataFormatID(byte format) {
        switch (version) {
        case 14:
            thisAsByteArr[108] = format;
        default:
            thisAsByteArr[104] = format;
            break;
        }
    }

    /**
     * @param len
     *            Point Data Length
     */
    public void setPointDataRecordLength(int len) {
        switch (version) {
        case 14:
            ByteUtils.short2LEBytes(len, thisAsByteArr, 109);
        default:
            ByteUtils.short2LEBytes(len, thisAsByteArr, 105);
            break;
        }
    }

    /**
     * @param num
     *            Number of Point Data Records
     */
    public void setNumPointsRecord(long num) {
        switch (version) {
        case 14:
            ByteUtils.unsignedLong2LEBytes(num, thisAsByteArr, 111);
        default:
            ByteUtils.unsignedLong2LEBytes(num, thisAsByteArr, 107);
            break;
        }
    }

    /**
     * sets the number of points by return
     */
    public void setNumPointsByReturn(long numPoints[]) {
        // Counts beyond numPoints.length are written as 0, and any entries past the version's
        // return count are ignored.
        int start = 111;
        int stride = 4;
        switch (version) {
        default:
            numReturns = 5;
            start = 111;
            stride = 4;
            for (int ir = 0; ir < numReturns; ir++) {
                if (ir < numPoints.length)
                    ByteUtils.unsignedLong2LEBytes(numPoints[ir], thisAsByteArr,
                            start + ir * stride);
                else
                    ByteUtils.unsignedLong2LEBytes(0, thisAsByteArr, start + ir
                            * stride);
            }
            break;

        case 14:
            // Version 14 uses 15 slots of 8 bytes from offset 119. This is the same layout the
            // getter reads.
            numReturns = 15;
            start = 119;
            stride = 8;
            for (int ir = 0; ir < numReturns; ir++) {
                if (ir < numPoints.length)
                    ByteUtils.unsignedLong2LEBytes(numPoints[ir], thisAsByteArr,
                            start + ir * stride);
                else
                    ByteUtils.unsignedLong2LEBytes(0, thisAsByteArr, start + ir
                            * stride);
            }
            break;
        }
    }

    /**
     * @param returnIndex
     *            return index
     */
    public void setNumPointsByReturnByIndex(long numPoints, int returnIndex) {
        // The index is 1-based like the getter. Out-of-range indexes are ignored without any
        // error.
        if (returnIndex <= 0 || returnIndex > getNumReturns()) return;
        switch (version) {
        case 14:
            // For example, with version 14, index 2 writes at 119 + 1*8 = 127.
            ByteUtils.long2LEBytes(numPoints, thisAsByteArr, 119 + (returnIndex
                    - 1) * 8);
            break;
        default:
            ByteUtils.unsignedLong2LEBytes(numPoints, thisAsByteArr,
                    111 + (returnIndex - 1) * 4);
            break;
        }
    }

    /**
     * @param scale
     *            X Scale
     */
    public void setXScale(double scale) {
        // Uses the same offsets as getXScale, so a value set here reads back unchanged.
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(scale, thisAsByteArr, 239);
            break;
        default:
            ByteUtils.double2LEBytes(scale, thisAsByteArr, 131);
            break;
        }
    }

    /**
     * @param scale
     *            Y Scale
     */
    public void setYScale(double scale) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(scale, thisAsByteArr, 247);
            break;
        default:
            ByteUtils.double2LEBytes(scale, thisAsByteArr, 139);
            break;
        }
    }

    /**
     * @param scale
     *            Z Scale
     */
    public void setZScale(double scale) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(scale, thisAsByteArr, 255);
            break;
        default:
            ByteUtils.double2LEBytes(scale, thisAsByteArr, 147);
            break;
        }
    }

    /**
     * @param offset
     *            X Offset
     */
    public void setXOffset(double offset) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(offset, thisAsByteArr, 263);
        default:
            ByteUtils.double2LEBytes(offset, thisAsByteArr, 155);
            break;
        }
    }

    /**
     * @param offset
     *            Y Offset
     */
    public void setYOffset(double offset) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(offset, thisAsByteArr, 271);
        default:
            ByteUtils.double2LEBytes(offset, thisAsByteArr, 163);
            break;
        }
    }

    /**
     * @param offset
     *            Z Offset
     */
    public void setZOffset(double offset) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(offset, thisAsByteArr, 279);
        default:
            ByteUtils.double2LEBytes(offset, thisAsByteArr, 171);
            break;
        }
    }

    /**
     * @param max
     *            Max X
     */
    public void setMaxX(double max) {

        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(max, thisAsByteArr, 287);
        default:
            ByteUtils.double2LEBytes(max, thisAsByteArr, 179);
            break;
        }
    }

    /**
     * @param min
     *            Min X
     */
    public void setMinX(double min) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(min, thisAsByteArr, 295);
        default:
            ByteUtils.double2LEBytes(min, thisAsByteArr, 187);
            break;
        }
    }

    /**
     * @param max
     *            Max Y
     */
    public void setMaxY(double max) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(max, thisAsByteArr, 303);
        default:
            ByteUtils.double2LEBytes(max, thisAsByteArr, 195);
            break;
        }
    }

    /**
     * @param min
     *            Min Y
     */
    public void setMinY(double min) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(min, thisAsByteArr, 311);
        default:
            ByteUtils.double2LEBytes(min, thisAsByteArr, 203);
            break;
        }
    }

    /**
     * @param max
     *            Max Z
     */
    public void setMaxZ(double max) {
        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(max, thisAsByteArr, 319);
        default:
            ByteUtils.double2LEBytes(max, thisAsByteArr, 211);
            break;
        }
    }

    /**
     * @param min
     *            Min Z
     */
    public void setMinZ(double min) {

        switch (version) {
        case 14:
            ByteUtils.double2LEBytes(min, thisAsByteArr, 327);
        default:
            ByteUtils.double2LEBytes(min, thisAsByteArr, 219);
            break;
        }
    }

    /**
     * @param offset
     *            offset to first byte of waveform data package record
     */
    public void setOffsetWaveformPacket(long offset) {
        switch (version) {
        case 14:
            ByteUtils.long2LEBytes(offset, thisAsByteArr, 335);
        case 13:
            ByteUtils.long2LEBytes(offset, thisAsByteArr, 227);
        default:
            break;
        }
    }

    /**
     * clones an LASHeader object
     *
     * @return LASHeader clone
     */
    @Override
    public LASHeader clone() {
        // The clone takes its version from bytes 24 and 25, not from this.version. A header built
        // with the no-argument constructor therefore clones with version 0, which uses the default
        // offsets. Building the clone also resets the static current_las_version.
        byte[] newByteArr = new byte[thisAsByteArr.length];
        System.arraycopy(thisAsByteArr, 0, newByteArr, 0, thisAsByteArr.length);
        LASHeader newHeader = new LASHeader(newByteArr);
        return newHeader;
    }

    /**
     * @return a byte array copy of this object
     */
    public byte[] getBytes() {
        // Return a copy so that callers cannot change this header through the returned array.
        byte[] newByteArr = new byte[thisAsByteArr.length];
        System.arraycopy(thisAsByteArr, 0, newByteArr, 0, thisAsByteArr.length);
        return newByteArr;
    }

}
