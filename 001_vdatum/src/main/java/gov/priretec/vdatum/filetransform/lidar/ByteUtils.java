/*
 * Converts between Java primitives and little-endian byte runs inside caller-owned arrays, least
 * significant byte first. Readers copy the needed bytes out of the source at an offset and
 * assemble them with shifts. Writers emit the value one byte at a time, shifting right by eight
 * after each byte. Floating-point values travel as their raw IEEE bit patterns, and the ...New
 * variants do the same work through a ByteBuffer set to little-endian order.
 */
package gov.priretec.vdatum.filetransform.lidar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteUtils
{
    /**
     * Keeps only the low eight bits of each char, so characters above 0x7F do not round-trip; the
     * output length always equals the string's char count.
     */
    static byte[] stringToBytesASCII(String str)
    {
        char[] buffer = str.toCharArray();
        byte[] b = new byte[buffer.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) buffer[i];
        }
        return b;
    }
    
    
    /**
     * The byte at offset is the low byte, so {0x34, 0x12} gives 0x1234 = 4660. Masking with 0xFF
     * stops sign extension and keeps the result in 0..65535. arraycopy throws if fewer than two
     * bytes remain.
     */
    static int getUnsignedShort(byte[] b, int offset) {
        byte[] buf = new byte[2];
        System.arraycopy(b, offset, buf, 0, 2);
        int i = 0, j = 0;
        for (int k = 0; k < 2 * 8; k += 8) {
            i |= (buf[j++] & 0xFF) << k;
        }
        return i;
    }

    
    /**
     * Uses the same little-endian assembly over four bytes, but the top byte lands in the sign
     * bit, so {0xFF,0xFF,0xFF,0xFF} gives -1.
     */
    static int getInt(byte[] b, int offset) {
        byte[] buf = new byte[4];
        System.arraycopy(b, offset, buf, 0, 4);
        int i = 0, j = 0;
        for (int k = 0; k < 4 * 8; k += 8) {
            i |= (buf[j++] & 0xFF) << k;
        }
        return i;
    }

    
    /**
     * Reads four bytes, not eight, and widens each one to long before shifting, so
     * {0xFF,0xFF,0xFF,0xFF} gives 4294967295 rather than -1.
     */
    static long getUnsignedLong(byte[] b, int offset) {
        byte[] buf = new byte[4];
        System.arraycopy(b, offset, buf, 0, 4);
        long i = 0L;
        int j = 0;
        for (int k = 0; k < 4 * 8; k += 8) {
            i |= (long) (buf[j++] & 0xFF) << k;
        }
        return i;
    }

    
    static float getFloat(byte[] b, int offset) {
        byte[] buf = new byte[4];
        System.arraycopy(b, offset, buf, 0, 4);
        long i = 0L;
        int j = 0;
        for (int k = 0; k < 4 * 8; k += 8) {
            i |= (long) (buf[j++] & 0xFF) << k;
        }
        // Only the low 32 bits are set; the cast keeps them before they are reinterpreted as a
        // float.
        return Float.intBitsToFloat((int)i);
    }

    
    /**
     * Each byte is widened to long before the shift, because shifting an int by 32 or more wraps
     * and would lose the upper four bytes.
     */
    static long getLong(byte[] b, int offset) {
        byte[] buf = new byte[8];
        System.arraycopy(b, offset, buf, 0, 8);
        long i = 0;
        int j = 0;
        for (int k = 0; k < 8 * 8; k += 8) {
            i |= (long) (buf[j++] & 0xFF) << k;
        }
        return i;
    }

    
    static double getDouble(byte[] b, int offset) {
        byte[] buf = new byte[8];
        System.arraycopy(b, offset, buf, 0, 8);
        long i = 0;
        int j = 0;
        for (int k = 0; k < 8 * 8; k += 8) {
            i |= (long) (buf[j++] & 0xFF) << k;
        }
        return Double.longBitsToDouble(i);
    }
    
    /**
     * Gives the same result as getDouble, decoded by ByteBuffer instead of manual shifts.
     */
    static double getDoubleNew(byte[] b, int offset) {
        byte[] buf = new byte[8];
        System.arraycopy(b, offset, buf, 0, 8);
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        double d = bb.getDouble();
        return d;
    }
    
    static void int2LEBytes(int i, byte[] b, int offset) {
        final int size = 4;
        // A null or too-short target is skipped silently and left untouched, with no exception
        // thrown.
        if (b == null || offset + size > b.length) {
            return;
        }
        for (int k = offset; k < offset + size; k++) {
            // The (byte) cast keeps the low eight bits, and the shift then moves the next byte
            // down.
            b[k] = (byte) i;
            i >>= 8;
        }
    }

    
    /**
     * Writes only the low 16 bits of s: 0x1234 becomes 0x34 at offset and 0x12 after it, and any
     * higher bits are dropped.
     */
    static void short2LEBytes(int s, byte[] b, int offset) {
        final int size = 2;
        if (b == null || offset + size > b.length) {
            return;
        }
        for (int k = offset; k < offset + size; k++) {
            b[k] = (byte) s;
            s >>= 8;
        }
    }

    
    static void long2LEBytes(long l, byte[] b, int offset) {
        final int size = 8;
        if (b == null || offset + size > b.length) {
            return;
        }
        for (int k = offset; k < offset + size; k++) {
            b[k] = (byte) l;
            l >>= 8;
        }
    }

    
    /**
     * Writes the low four bytes of ul, the inverse of getUnsignedLong, so bits above 32 are
     * discarded.
     */
    static void unsignedLong2LEBytes(long ul, byte[] b, int offset) {
        final int size = 4;
        if (b == null || offset + size > b.length) {
            return;
        }
        for (int k = offset; k < offset + size; k++) {
            b[k] = (byte) ul;
            ul >>= 8;
        }
    }

    
    static void double2LEBytes(double d, byte[] b, int offset) {
        long2LEBytes(Double.doubleToLongBits(d), b, offset);
    }
    
    static void double2LEBytesNew(double d, byte[] b, int offset) {
        byte[] buf = new byte[8];
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putDouble(d);
        // copy it to the b array
        System.arraycopy(buf, 0, b, offset, 8);
    }

    
    /**
     * Stores the float's raw 32-bit pattern, so getFloat at the same offset restores it exactly.
     */
    static void float2LEBytes(float f, byte[] b, int offset) {
        int2LEBytes(Float.floatToIntBits(f), b, offset);
    }

}
