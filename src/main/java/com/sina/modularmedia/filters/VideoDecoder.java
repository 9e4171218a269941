/*
 * Decodes a compressed video stream with MediaCodec into a SurfaceTexture and sends each decoded
 * frame downstream as SURFACE_TEXTURE VideoData. In PreparePending, handleCommand creates the GL
 * texture and SurfaceTexture on the current thread. The first MEDIA_INFO sample then creates a
 * codec that outputs to a Surface wrapping that texture. Each video sample drains codec output and
 * queues input. A frameAvailable handshake makes onBuffer wait for onFrameAvailable, and the
 * downstream onComplete callback clears the flag so that one frame is in flight at a time. End of
 * stream is queued to the codec once, tail frames are drained by pulls with null data, and
 * handleFlush releases everything.
 */
package com.sina.modularmedia.filters;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.gles.GlTexture;
import com.sina.modularmedia.support.CodecHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

import junit.framework.Assert;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VideoDecoder
	extends MediaFilter
	implements
	SurfaceTexture.OnFrameAvailableListener,
	CodecHelper.OutputListener, CodecHelper.BufferCallback,
	PinConnector.PullReady, PinConnector.PinCallback
{

	private PullPin inputPort = new PullPin(this);
	private PushPin outputPort;
	private PinConnector sampleRouter;

	/**
	 * endOfStreamReceived means the upstream EOS was queued to the codec; codecEos means the codec
	 * has reported its own end of stream.
	 */
	private boolean endOfStreamReceived;
	private boolean codecEos;

	private CodecHelper codecDrainer;
	private MediaCodec decoder;
	private SurfaceTexture surfaceTexture;
	private Surface decoderSurface;

	private int rotationDegrees;

	private int frameWidth;
	private int frameHeight;
	private GlTexture oesTextureHelper;

	/**
	 * Guards the frameAvailable handshake; the field is volatile so the assert in process can read
	 * it without the lock.
	 */
	private final Object frameLock = new Object();
	private volatile boolean frameAvailable;
	/**
	 * The thread that created the SurfaceTexture, stamped on each frame so that the consumer can
	 * check it draws on that GL thread.
	 */
	private Thread glThread;

	public VideoDecoder()
	{
		inputPort.setRequiredMode(DrivingMode.Pull);
		inputPins.add(inputPort);

		outputPort = new PushPin(this);
		outputPort.setRequiredMode(DrivingMode.Pull);
		outputPins.add(outputPort);

		inputPort.setFormats(MediaFormat.VIDEO_BIT_STREAM);
		outputPort.setFormats(MediaFormat.SURFACE_TEXTURE);

		sampleRouter = new PinConnector(inputPort, outputPort, this);

		setState(State.Ready);
	}

	/**
	 * Blocks until onFrameAvailable sets the flag, or throws after 10 seconds; the flag is left
	 * set here and cleared only by the frame's onComplete.
	 */
	public void waitForFrame()
	{
		synchronized (frameLock) {
			while (!frameAvailable) {
				try {
					// Wait for onFrameAvailable() to signal us. Use a timeout to avoid
					// stalling if it doesn't arrive.
					frameLock.wait(10000);
					// If the flag is still false when wait returns, the wait is treated as a
					// timeout and an exception is thrown.
					if (!frameAvailable) {
						throw new RuntimeException("Surface frame wait timed out");
					}
				} catch (InterruptedException ie) {
					throw new RuntimeException(ie);
				}
			}
		}
	}

	@Override
	public void onBuffer(MediaCodec.BufferInfo info)
	{

		// The frame must reach the SurfaceTexture before downstream latches it with
		// updateTexImage.
		waitForFrame();
		// Width and height come from onFormatChanged, which must run before the first output
		// buffer.
		Assert.assertTrue(frameWidth > 0);
		Assert.assertTrue(frameHeight > 0);

		VideoData vd = new VideoData();
		long timestampUs = info.presentationTimeUs;

		vd.setFormat(MediaFormat.SURFACE_TEXTURE);
		vd.setWidth(frameWidth);
		vd.setHeight(frameHeight);
		vd.setTimestampUs(timestampUs);

		vd.setSurfaceTexture(surfaceTexture);

		vd.setTextureId(oesTextureHelper.getTextureId());
		vd.setThread(glThread);
		// Clearing the flag on completion lets onFrameAvailable accept the next frame without
		// throwing.
		vd.setCallback(new MediaData.Callback()
		{
			@Override
			public void onComplete()
			{
				synchronized (frameLock) {
					frameAvailable = false;
				}
			}
		});

		sampleRouter.route(vd);
	}

	@Override
	public void onEndOfStream()
	{
		Log.i("VideoDecoder", "onEndOfStream: ");
		codecEos = true;
	}

	@Override
	public boolean isReady()
	{
		// This is true only between queuing EOS to the codec and the codec reporting EOS, that is,
		// while tail frames remain.
		return endOfStreamReceived && !codecEos;
	}

	@Override
	public MediaData process(MediaData mediaData)
	{
		// The first MEDIA_INFO sample carries the track's android MediaFormat in its tag; the
		// codec is built from it and the sample is consumed, while later MEDIA_INFO samples are
		// returned unchanged.
		if (decoder == null && mediaData.getFormat() == MediaFormat.MEDIA_INFO) {
			decoder = createCodec((android.media.MediaFormat) mediaData.getTag());
			codecDrainer = new CodecHelper(decoder);
			return null;
		}

		if (mediaData == null) {
			Assert.assertTrue(isReady());
			Log.i("VideoDecoder", "drain tail frames: ");
			// Each tail pull drains output, and once the codec reports EOS, a MediaData with flag
			// 1 is routed downstream.
			codecDrainer.drainOutput(true, this);
			if (codecEos) {
				Log.i("VideoDecoder", "drain tail frames, send eos: ");
				MediaData eos = new MediaData(MediaType.Data);
				// flag 1 marks the end of the stream
				eos.addFlags(1);
				sampleRouter.route(eos);
			}
			return null;
		}

		if (mediaData.isEndOfStream()) {
			Log.i("VideoDecoder", "processSample: endOfStream");
			// Duplicate EOS samples queue end of input to the codec only once.
			if (!endOfStreamReceived) {

				// After the EOS is queued, don't queue any more data.
				try {
					// A null buffer of size 0 marks the end of input for the codec.
					codecDrainer.queueInput(null, 0, 0);
					codecDrainer.drainOutput(true, this);
				} catch (Exception e) {
					e.printStackTrace();
				}

				endOfStreamReceived = true;

				// If draining already reached codec EOS, the upstream EOS is forwarded now;
				// otherwise the null-data path in process sends it later.
				if (codecEos)
					sampleRouter.route(mediaData);
			}
			return null;
		}

		if (decoder != null && mediaData.getType() == MediaType.Video) {

			// The previous frame must have been consumed before more decoding starts.
			Assert.assertTrue(!frameAvailable);

			try {
				codecDrainer.drainOutput(false, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				ByteBuffer buffer = mediaData.getBuffer();
				// On success the input is consumed and upstream is notified; false means no input
				// slot was free, so the sample is parked in the router.
				if (codecDrainer.queueInput(buffer, buffer.limit(), mediaData.getTimestampUs())) {
					if (mediaData.getCallback() != null)
						mediaData.getCallback().onComplete();
				} else
					sampleRouter.setPendingData(mediaData);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed queue still completes the sample so that upstream is not left waiting.
				if (mediaData.getCallback() != null)
					mediaData.getCallback().onComplete();
			}

			return null;
		}

		// Once the decoder exists, samples that are not video pass through unchanged.
		return mediaData;
	}


	@Override
	public void onOutput(ByteBuffer buffer, MediaCodec.BufferInfo info)
	{
	}

	// SurfaceTexture callback
	@Override
	public void onFrameAvailable(SurfaceTexture st)
	{
		synchronized (frameLock) {
			if (frameAvailable) {
				// A second frame before the first is consumed would overwrite it in the
				// SurfaceTexture.
				throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
			}

			frameAvailable = true;
			frameLock.notifyAll();
		}
	}

	@Override
	public void onFormatChanged(android.media.MediaFormat mediaFormat)
	{
		Log.i("VideoDecoder", "onOutputFormat: "+ mediaFormat);

		// Rotation is cleared on codec input in createCodec and restored here. For example, 90
		// from the track is configured as 0 and reported downstream as 90.
		mediaFormat.setInteger("rotation-degrees", rotationDegrees);
		MediaData infoData = new MediaData(MediaType.Data);
		infoData.setFormat(MediaFormat.MEDIA_INFO);
		infoData.setTag(mediaFormat);
		sampleRouter.route(infoData);

		frameWidth = mediaFormat.getInteger(android.media.MediaFormat.KEY_WIDTH);
		frameHeight = mediaFormat.getInteger(android.media.MediaFormat.KEY_HEIGHT);
	}

	private MediaCodec createCodec(android.media.MediaFormat inputFormat)
	{

		if (inputFormat.containsKey("rotation-degrees")) {
			rotationDegrees = inputFormat.getInteger("rotation-degrees");
			Log.i("VideoDecoder", "createCodec: rotationDegrees: " + rotationDegrees);
			// The codec is configured with rotation 0, and the original value is reapplied in
			// onFormatChanged.
			inputFormat.setInteger("rotation-degrees", 0);
		}

		String mime = inputFormat.getString("mime");
		MediaCodec codec;

		try {
			codec = MediaCodec.createDecoderByType(mime);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// The codec renders into the SurfaceTexture created in handleCommand, so preparation must
		// come before the first MEDIA_INFO sample.
		decoderSurface = new Surface(surfaceTexture);
		codec.configure(inputFormat, decoderSurface, null, 0);
		codec.start();

		return codec;
	}

	/**
	 * Stops and releases the codec, the surface texture and its GL texture
	 */
	public void releaseCodec()
	{

		Log.i("VideoDecoder", "releasing codec objects");
		if (decoder != null) {
			// The codec is released before the Surface it renders into, then the SurfaceTexture,
			// and then the GL texture.
			decoder.stop();
			decoder.release();
			decoder = null;
		}

		if (decoderSurface != null) {
			decoderSurface.release();
			decoderSurface = null;
		}

		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}

		if (oesTextureHelper != null) {
			oesTextureHelper.release();
			oesTextureHelper = null;
		}

	}

	@Override
	public void handleCommand(CommandData requestData)
	{
		if (getState() == State.PreparePending) {

			oesTextureHelper = new GlTexture();
			// The SurfaceTexture is bound to a texture created on the current thread, and that
			// thread is recorded as glThread.
			surfaceTexture = new SurfaceTexture(oesTextureHelper.getTextureId());
			surfaceTexture.setOnFrameAvailableListener(this);

			glThread = Thread.currentThread();

			setState(State.Prepared);
		}

	}

	@Override
	public void handleFlush(CommandData requestData)
	{
		// Only a Prepared decoder is flushed; in any other state a flush changes nothing.
		if (getState() == State.Prepared) {
			try {
				// send EOS to codec if it has not received one yet
				if (!endOfStreamReceived && codecDrainer != null) {
					Log.d("VideoDecoder", "sending EOS to codec");
					codecDrainer.queueInput(null, 0, 0);
					codecDrainer.drainOutput(true, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			releaseCodec();

			setState(State.StopPending);
		}
	}
}
