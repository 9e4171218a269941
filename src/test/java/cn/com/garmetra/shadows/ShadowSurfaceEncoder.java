// Stand-in for the device's hardware video encoder (MediaCodec with a surface input): on top of
// Robolectric's MediaCodec (which passes queued bytes straight through), createInputSurface gives a
// surface, each frame presented on it on the drawing thread (ShadowEGLExt) comes out as one small
// encoded frame with the frame's time, and signalEndOfInputStream ends the stream. It encodes nothing.
package cn.com.garmetra.shadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

@Implements(MediaCodec.class)
public class ShadowSurfaceEncoder extends ShadowMediaCodec {

    /** An H.264 start code and key-frame header: what each encoded frame holds. */
    private static final byte[] FRAME = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0, 0x21, (byte) 0xff};

    /** The encoder whose input surface the current thread draws on. */
    private static final ThreadLocal<ShadowSurfaceEncoder> drawnOn = new ThreadLocal<>();

    private long lastFrameUs;

    @Implementation
    protected Surface createInputSurface() {
        drawnOn.set(this);
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(new byte[0], lastFrameUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** A frame was presented (drawn and timed) on the current thread's encoder surface. */
    static void framePresented(long nsecs) {
        ShadowSurfaceEncoder encoder = drawnOn.get();
        if (encoder != null) {
            encoder.lastFrameUs = nsecs / 1000;
            encoder.queue(FRAME, encoder.lastFrameUs, 0);
        }
    }

    private void queue(byte[] data, long timeUs, int flags) {
        int index = native_dequeueInputBuffer(0);
        if (index < 0) {
            // every buffer is still with the app: the frame is dropped, as a busy encoder does
            return;
        }
        ByteBuffer input = getBuffer(true, index);
        input.clear();
        input.put(data);
        native_queueInputBuffer(index, 0, data.length, timeUs, flags);
    }
}
