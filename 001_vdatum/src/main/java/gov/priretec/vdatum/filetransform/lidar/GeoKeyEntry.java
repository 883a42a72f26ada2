/*
 * Holds one eight-byte record as four little-endian unsigned 16-bit fields at offsets 0, 2, 4 and
 * 6, read and written through ByteUtils. The record lives in a private array that is copied on
 * construction, on cloning and on export, so no caller shares it.
 */
package gov.priretec.vdatum.filetransform.lidar;

import java.io.Serializable;

public final class GeoKeyEntry implements Cloneable, Serializable{
    
    private static final long serialVersionUID = 6784643945859813145L;
    public static final int SIZE = 4 * 2;

    /**
     * Template for the no-arg constructor; the constructor copies it, so it is never changed.
     */
    private static final byte[] DEFAULT = new byte[SIZE];
    static {
        for (int i = 0; i < SIZE; i++) {
            DEFAULT[i] = 0;
        }
    }

    private byte[] thisAsByteArr;

    public GeoKeyEntry() {
        this(DEFAULT);
    }

    public GeoKeyEntry(byte[] arr) {
        // An array of any other length leaves thisAsByteArr null. Setters then do nothing, because
        // the writers skip null targets, while getters, clone and getBytes throw.
        if (arr.length == SIZE) {
            thisAsByteArr = new byte[SIZE];
            System.arraycopy(arr, 0, thisAsByteArr, 0, SIZE);
        }
    }

    public void setKeyID(int keyID) {
        // Only the low 16 bits of keyID are stored, so 70000 reads back as 4464.
        ByteUtils.short2LEBytes(keyID, thisAsByteArr, 0);
    }

    public int getKeyID() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 0);
    }

    public void setTIFFTagLocation(int tag) {
        ByteUtils.short2LEBytes(tag, thisAsByteArr, 2);
    }

    public int getTIFFTagLocation() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 2);
    }

    public void setCount(int count) {
        ByteUtils.short2LEBytes(count, thisAsByteArr, 4);
    }

    public int getCount() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 4);
    }

    public void setValueOffset(int valueOffset) {
        ByteUtils.short2LEBytes(valueOffset, thisAsByteArr, 6);
    }

    public int getValueOffset() {
        return ByteUtils.getUnsignedShort(thisAsByteArr, 6);
    }
    
    @Override
    public GeoKeyEntry clone(){
        byte[] arr = new byte[SIZE];
        System.arraycopy(this.thisAsByteArr, 0, arr, 0, SIZE);
        // The constructor copies arr again, so the clone's array is independent of this one.
        return new GeoKeyEntry(arr);
    }
    
    public byte[] getBytes(){
        byte[] arr = new byte[SIZE];
        System.arraycopy(this.thisAsByteArr, 0, arr, 0, SIZE);
        return arr;
    }

}
