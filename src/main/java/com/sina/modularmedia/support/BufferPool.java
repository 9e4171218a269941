/*
 * Synchronized pool of heap ByteBuffers of one fixed size. acquire reuses a free buffer, allocates
 * while under maxCount, and otherwise waits up to 300 ms for a release; if none arrives it raises
 * the limit. release returns a buffer and wakes waiters when the free list goes from empty to one.
 */
package com.sina.modularmedia.support;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 池化ByteBuffer，记得像acquire一样release
 */
public class BufferPool {

    private int bufferSize;

    private int maxCount;

    private int growStep;

    private int allocatedCount;

    private final List<ByteBuffer> freeBuffers = new ArrayList<ByteBuffer>();

    private String poolName;

    public BufferPool(int bufferSize, int maxCount, String poolName) {
        this.bufferSize = bufferSize;
        this.maxCount = maxCount;
        // growStep is fixed from the initial max: maxCount 8 grows 8→12→16. maxCount 1 gives a
        // step of 0, but a buffer is still allocated after the wait.
        this.growStep = maxCount / 2;
        this.poolName = poolName;
    }

    public synchronized ByteBuffer acquire() {
        if (!freeBuffers.isEmpty()) {
            return freeBuffers.remove(0);
        }

        if (allocatedCount < maxCount) {
            allocatedCount++;
            return ByteBuffer.allocate(bufferSize);
        }

        try {
            // wait gives up this object's monitor, which is the same monitor release notifies on.
            wait(300);
            if (freeBuffers.isEmpty()) {
                maxCount += growStep;
                Log.i("BufferPool", "increase max count to: " + maxCount + ", pool: " + poolName);
                allocatedCount++;
                return ByteBuffer.allocate(bufferSize);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // The interrupt flag is restored, and a buffer is still allocated if nothing was
            // freed.
            Thread.currentThread().interrupt();
            if (freeBuffers.isEmpty()) {
                allocatedCount++;
                return ByteBuffer.allocate(bufferSize);
            }
        }
        // Reached when a buffer was released during the wait.
        return freeBuffers.remove(0);
    }

    public synchronized void release(ByteBuffer byteBuffer) {
        freeBuffers.add(byteBuffer);
        if (1 == freeBuffers.size()) {
            notifyAll();
        }
    }

}
