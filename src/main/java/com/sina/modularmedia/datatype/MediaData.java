/*
 * Base packet passed between filters. Its type is fixed at construction, and everything else is a
 * plain mutable field: format, microsecond timestamp and duration, MediaCodec buffer index,
 * BufferInfo and ByteBuffer, a free tag, OR-combined flags and a completion callback. Setters
 * store the references they are given, so a packet shares its buffer, BufferInfo and tag with
 * whoever set them. Subclasses add command, video or data detail and pass their MediaType to this
 * constructor.
 */
package com.sina.modularmedia.datatype;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class MediaData {
    /**
     * Completion hook stored with setCallback; nothing in this class invokes it.
     */
    public interface Callback {
        void onComplete();
    }

    private Callback callback;
    private MediaType type;
    private MediaFormat format;
    private long timestampUs;
    private long durationUs;
    private int index;
    private MediaCodec.BufferInfo bufferInfo;
    private ByteBuffer buffer;
    /**
     * Free object slot; TransitionSource stores the Transition record here and TransitionFilter
     * reads it back.
     */
    private Object tag;
    private int flags;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public MediaData(MediaType type) {
        this.type = type;
    }

    public MediaType getType() {
        return type;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getTimestampUs() {
        return timestampUs;
    }

    public int getIndex() {
        return index;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public void setFormat(MediaFormat format) {
        this.format = format;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public void setTimestampUs(long timestamp) {
        this.timestampUs = timestamp;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public void setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        this.bufferInfo = bufferInfo;
    }

    /**
     * Flags accumulate by bitwise OR and are never cleared. Bit 1 is what isEndOfStream() tests,
     * and QueuedFilter sets it on its end marker.
     */
    public void addFlags(int f) {
        this.flags |= f;
    }

    public int getFlags() {
        return flags;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public boolean isEndOfStream() {
        return (getFlags() & 1) != 0;
    }
}
