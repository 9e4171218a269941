/*
 * Wraps an Android MediaCodec. queueInput copies caller bytes into a free input buffer or signals
 * end of stream, and drainOutput polls output without blocking and hands results to an
 * OutputListener. Listeners that also implement BufferCallback only get each buffer's BufferInfo
 * after it is released with render true, one buffer per drain call. Plain listeners get byte
 * copies and keep draining. Buffers are fetched per index on Lollipop and later, and from cached
 * arrays on older releases.
 */
package com.sina.modularmedia.support;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

import junit.framework.Assert;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CodecHelper {

    private MediaCodec codec;

    public CodecHelper(MediaCodec codec) {
        this.codec = codec;
    }

    /**
     * Copies bytes from index 0 up to the source's limit into a new direct buffer of the same
     * capacity. For example, capacity 4096 with limit 100 gives a 4096-byte buffer with position 0
     * and limit 100. Because the offset bytes are kept, the copied info's offset still indexes
     * correctly into the copy.
     */
    public static ByteBuffer copyBuffer(ByteBuffer buffer) {
        ByteBuffer newBuffer = ByteBuffer.allocateDirect(buffer.capacity());

        buffer.rewind();

        newBuffer.put(buffer);
        buffer.rewind();
        newBuffer.flip();

        return newBuffer;
    }

    /**
     * The info is copied because the shared bufferInfo field is overwritten by the next dequeue.
     */
    public static MediaCodec.BufferInfo copyBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        return info;
    }

    /**
     * These arrays are used only below Lollipop. They are filled on first access, and the output
     * array is refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    ByteBuffer[] inputBuffers;

    ByteBuffer[] outputBuffers;

    /**
     * Reused for every dequeue, so BufferCallback.onBuffer gets this same object and must read it
     * before the next drain.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public void drainOutput(boolean endOfStream, OutputListener outputListener) {
        Assert.assertTrue(outputListener != null);

        // At end of stream the loop allows up to 5 empty polls with 10 ms sleeps, about 50 ms in
        // all; on the sixth it reports onEndOfStream to a BufferCallback and returns.
        int spinCount = 0;

        BufferCallback bufferCallback = null;
        if (outputListener instanceof BufferCallback) {
            bufferCallback = (BufferCallback) outputListener;
        }

        while (true) {
            // A timeout of 0 makes each dequeue return at once.
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break; // out of while
                } else {
                    Logger.debug("CodecHelper", "no output available, spinning to await EOS");
                    if (++spinCount <= 5) {
                        SystemClock.sleep(10);
                    } else {
                        if (null != bufferCallback) {
                            bufferCallback.onEndOfStream();
                        }
                        return; // 提前结束
                    }
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    outputBuffers = codec.getOutputBuffers();
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                outputListener.onFormatChanged(format);
                Logger.debug("CodecHelper", "codec output format changed: " + format);
            } else if (outputBufferIndex < 0) {
                // Other negative codes are only logged, and the loop polls again.
                Logger.warn("CodecHelper", "unexpected result from codex.dequeueOutputBuffer: " + outputBufferIndex);
            } else {
                // Plain listeners get only non-empty buffers, and the BufferCallback path skips
                // the byte copy.
                if (null == bufferCallback && 0 != bufferInfo.size) {
                    ByteBuffer encoderOutputBuffer = getOutputBuffer(outputBufferIndex);
                    if (encoderOutputBuffer == null) {
                        throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex + " was null");
                    }
                    // The limit marks the end of the valid data; copyBuffer then copies from index
                    // 0 up to that limit.
                    encoderOutputBuffer.position(bufferInfo.offset);
                    encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    outputListener.onOutput(copyBuffer(encoderOutputBuffer), copyBufferInfo(bufferInfo));
                }
                // Every dequeued buffer is released, empty ones included; render true draws it to
                // the codec's output surface when one was configured.
                codec.releaseOutputBuffer(outputBufferIndex, true);
                if (null != bufferCallback && 0 != bufferInfo.size) {
                    // onBuffer runs after the release, so the callback can use only the info, not
                    // the bytes.
                    bufferCallback.onBuffer(bufferInfo);
                }
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Logger.warn("CodecHelper", "reached end of stream unexpectedly");
                    } else {
                        Logger.debug("CodecHelper", "end of stream reached");
                    }
                    if (null != bufferCallback) {
                        bufferCallback.onEndOfStream();
                    }
                    break; // out of while
                } else if (null == bufferCallback) {
                    continue;
                }
                break; // out of while
            }
        }
    }

    /**
     * Returns false when no input buffer is free right now. A size of 0 or less queues an empty
     * end-of-stream buffer, and any bytes copied are ignored. size is what the codec is told,
     * whatever inputBuffer held, and put throws BufferOverflowException if inputBuffer has more
     * remaining bytes than the codec buffer.
     */
    public boolean queueInput(ByteBuffer inputBuffer, int size, long presentationTimeUs) throws Exception {
        int inputBufferIndex = codec.dequeueInputBuffer(0);
        if (inputBufferIndex >= 0) {
            ByteBuffer buffer = getInputBuffer(inputBufferIndex);
            // clear resets the position so the bytes start at index 0, which matches offset 0 in
            // queueInputBuffer.
            buffer.clear();
            if (null != inputBuffer) {
                buffer.put(inputBuffer);
            }
            if (0 >= size) {
                Log.i("CodecHelper", "send BUFFER_FLAG_END_OF_STREAM");
                codec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                codec.queueInputBuffer(inputBufferIndex, 0, size, presentationTimeUs, 0);
            }
            return true;
        }
        return false;
    }

    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        } else {
            // Fetched once; on these releases an array index equals the codec buffer index.
            if (null == inputBuffers) {
                inputBuffers = codec.getInputBuffers();
            }
            return inputBuffers[index];
        }
    }

    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        } else {
            if (null == outputBuffers) {
                outputBuffers = codec.getOutputBuffers();
            }
            return outputBuffers[index];
        }
    }

    public interface BufferCallback {

        void onBuffer(MediaCodec.BufferInfo bufferInfo);

        void onEndOfStream();
    }

    public interface OutputListener {

        void onFormatChanged(MediaFormat format);

        void onOutput(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo);
    }

}
