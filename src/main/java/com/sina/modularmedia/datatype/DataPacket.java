/*
 * Media packet of type Data with read-only offset and size values, which have no setter in the
 * class.
 */
package com.sina.modularmedia.datatype;

public class DataPacket extends MediaData {
    private int offset;
    private int size;

    public DataPacket() {
        super(MediaType.Data);
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }
}
