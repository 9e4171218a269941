/*
 * Draws video frames pulled from an upstream pin onto a TextureView through an EGL window surface
 * and a TextureEngine. setTextureView moves the filter to Ready, and requestPrepare installs a
 * listener on the view. When the view's surface texture becomes available, the listener sets
 * PreparePending and starts a FilterThread that builds the engine and moves to Prepared. onStart
 * and onEnd create and tear down the EGL context and surface, and process draws each sample until
 * end of stream. handleFlush deletes the GL program and sets StopPending, and completeStop joins
 * the thread and returns to Ready.
 */
package com.sina.modularmedia.filters;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.TextureView;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.FilterThread;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.gles.EglCore;
import com.sina.modularmedia.gles.EglHelper;
import com.sina.modularmedia.gles.TextureEngine;
import com.sina.modularmedia.support.FpsCounter;
import com.sina.modularmedia.support.Stopwatch;

import junit.framework.Assert;

public class TextureRenderer
	extends MediaFilter
	implements PinConnector.PinCallback, FilterThread.Callback
{

	/**
	 * Accepts either SURFACE_TEXTURE or GL_TEXTURE_2D, and the format negotiated on this pin
	 * decides which drawing path drawFrame takes.
	 */
	private PullPin inputPort = new PullPin(this);
	private FilterThread renderThread;

	private TextureView textureView;

	private EglCore eglCore;
	private EGLSurface eglSurface;

	private float[] transformMatrix;
	private boolean isSurfaceTextureInput;
	private TextureEngine textureEngine;

	private FpsCounter fpsCounter;

	/**
	 * Surface texture from onSurfaceTextureAvailable; onStart uses it only when the view itself
	 * returns null, then clears it so it is not reused.
	 */
	private SurfaceTexture pendingTexture;

	public TextureRenderer()
	{
		inputPort.setRequiredMode(DrivingMode.Pull);
		inputPort.setFormats(MediaFormat.SURFACE_TEXTURE, MediaFormat.GL_TEXTURE_2D);
		inputPins.add(inputPort);

		fpsCounter = new FpsCounter("TextureRenderer", "render FPS: ");
	}

	public void setTextureView(TextureView textureView)
	{
		this.textureView = textureView;
		// requestPrepare proceeds only from Ready, so the view must be set before preparation is
		// requested.
		setState(State.Ready);
	}

	@Override
	public void onStart()
	{
		eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);

		EglHelper.setCurrent(eglCore);

		SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();

		if (surfaceTexture == null) {
			surfaceTexture = pendingTexture;
			pendingTexture = null;
		}

		// The window surface is made current here so that later GL calls on this thread draw into
		// the view.
		eglSurface = eglCore.createWindowSurface(surfaceTexture);
		eglCore.makeCurrent(eglSurface);

	}

	@Override
	public void onEnd()
	{
		// The context is detached before its surface is released, and the core is released last.
		eglCore.makeNothingCurrent();
		eglCore.releaseSurface(eglSurface);
		eglSurface = null;
		EglHelper.clearCurrent();
		eglCore.release();
		eglCore = null;

	}

	@Override
	public MediaData process(MediaData data)
	{

		if (data.isEndOfStream()) {
			Log.i("TextureRenderer", "processSample: end of stream");
			// End of stream pauses rendering instead of stopping; every path returns null, so
			// nothing is passed downstream.
			setState(State.Paused);
		} else {
			drawFrame(data);
		}

		return null;
	}


	@Override
	public void handleCommand(CommandData requestData)
	{

		// Setup runs only once the listener has moved the state to PreparePending and started the
		// render thread.
		if (getState() == State.PreparePending) {

			// The pin format is known only after connection, so the drawing path is chosen here
			// rather than in the constructor.
			isSurfaceTextureInput = inputPort.getFormat() == MediaFormat.SURFACE_TEXTURE;

			// Only surface texture input needs this buffer, which getTransformMatrix refills each
			// frame; 2D texture input carries its own matrix.
			if (isSurfaceTextureInput)
				transformMatrix = new float[16];

			textureEngine = new TextureEngine(isSurfaceTextureInput);
			textureEngine.setFragmentShader(null);

			setState(State.Prepared);
		}
	}

	@Override
	public void handleFlush(CommandData requestData)
	{

		// Teardown runs only from Prepared or Paused; in any other state a flush changes nothing.
		if (getState() == State.Prepared || getState() == State.Paused) {
			textureEngine.deleteProgram();
			textureEngine = null;
			transformMatrix = null;
			setState(State.StopPending);
		}
	}

	@Override
	protected void requestPrepare()
	{
		// Repeated calls install the listener only while the filter is in Ready.
		if (getState() != State.Ready)
			return;

		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
			{

				// The check keeps a second render thread from starting unless the filter is back
				// in Ready.
				if (getState() == State.Ready) {

					pendingTexture = surfaceTexture;
					// Set before the thread starts, which may handle the prepare command at once.
					setState(State.PreparePending);

					renderThread = new FilterThread(inputPort, null, TextureRenderer.this);
					renderThread.setListener(TextureRenderer.this);
					renderThread.start();

				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
			{
				GLES20.glViewport(0, 0, width, height);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
			{

				// Losing the surface while Prepared pauses rendering; returning false tells
				// TextureView not to release the SurfaceTexture itself.
				if (getState() == State.Prepared) {
					setState(State.Paused);
				}

				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface)
			{
			}
		});

	}

	@Override
	protected void completeStop()
	{
		// Only a flush that reached StopPending can complete a stop.
		if (getState() != State.StopPending)
			return;

		try {
			// Waiting for the render thread to exit lets a later prepare start a fresh thread from
			// Ready.
			renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		renderThread = null;
		setState(State.Ready);

	}

	private void drawFrame(MediaData data)
	{
		Stopwatch sw = new Stopwatch();

		VideoData videoData = (VideoData) data;

		// The texture belongs to the GL context of the producing thread, so the frame must be
		// drawn on that same thread.
		Assert.assertTrue(videoData.getThread() == Thread.currentThread());

		float[] matrix;
		if (isSurfaceTextureInput) {
			Assert.assertTrue(videoData.getFormat() == MediaFormat.SURFACE_TEXTURE);

			// Latch the next frame.
			SurfaceTexture surfaceTexture = videoData.getSurfaceTexture();
			surfaceTexture.updateTexImage();

			// Get the texture transform matrix for it.
			surfaceTexture.getTransformMatrix(transformMatrix);

			matrix = transformMatrix;
		} else {
			Assert.assertTrue(videoData.getFormat() == MediaFormat.GL_TEXTURE_2D);

			matrix = videoData.getTransformMatrix();
		}

		int textureId = videoData.getTextureId();

		// The view size is read on every frame, so the viewport follows any resize.
		eglCore.makeCurrent(eglSurface);
		GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());

		textureEngine.drawFrame(textureId, matrix);

		eglCore.swapBuffers(eglSurface);

		fpsCounter.recordFrame(data.getTimestampUs());
	}

}
