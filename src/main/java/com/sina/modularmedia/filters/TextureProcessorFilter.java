/*
 * Renders each incoming video texture, either a surface texture or a 2D texture, into an RGBA
 * texture the filter owns, through a framebuffer. It returns a GL_TEXTURE_2D VideoData pointing at
 * that texture. On the first video frame it fixes the output size, either the explicit size or the
 * input's size with an optional portrait swap and a maxSize cap rounded to multiples of 8. It also
 * creates the texture, drawing program and framebuffer then; later frames reuse them until
 * handleFlush releases them. End-of-stream and media-info data pass through unchanged, and other
 * non-video data is dropped.
 */
package com.sina.modularmedia.filters;

import android.opengl.GLES20;
import android.util.Log;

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
import com.sina.modularmedia.gles.FrameBuffer;
import com.sina.modularmedia.gles.Texture2D;
import com.sina.modularmedia.gles.TextureInput;
import com.sina.modularmedia.pin.MediaPin;

import junit.framework.Assert;

/**
 * A filter that processes opengl texture such as surface-texture to opengl-texture
 */
public class TextureProcessorFilter extends MediaFilter implements PinConnector.PinCallback {
  private PullPin inputPin;
  private PushPin outputPin;
  private PinConnector connector;
  private Texture2D outputTexture;
  private TextureInput program;

  private FrameBuffer frameBuffer;
  /**
   * Output size; zero until setSize or the first frame sets it.
   */
  private int width, height;
  /**
   * Stored so it can be applied when the program is created lazily.
   */
  private float opacity;
  /**
   * Zero or less means no cap.
   */
  private int maxSize;
  private boolean swapDimensions = true;
  private boolean keepAspect;

  public TextureProcessorFilter() {
    inputPin = new PullPin(this);
    inputPin.setRequiredMode(DrivingMode.Both);
    inputPin.setFormats(MediaFormat.SURFACE_TEXTURE, MediaFormat.GL_TEXTURE_2D);
    inputPin.addListener(new MediaPin.PinAdapter() {
      @Override
      public void onConnected(MediaPin pin) {
        // the other pin follows this pin's mode if it accepts both
        if (outputPin.getRequiredMode() == DrivingMode.Both) {
          DrivingMode mode = pin.getDrivingMode();
          outputPin.setRequiredMode(mode);
        }
      }
    });
    inputPins.add(inputPin);

    outputPin = new PushPin(this);
    outputPin.setRequiredMode(DrivingMode.Both);
    outputPin.setFormats(MediaFormat.GL_TEXTURE_2D);
    // The same rule, applied from the output side.
    outputPin.addListener(new MediaPin.PinAdapter() {
      @Override
      public void onConnected(MediaPin pin) {
        if (inputPin.getRequiredMode() == DrivingMode.Both) {
          DrivingMode mode = pin.getDrivingMode();
          inputPin.setRequiredMode(mode);
        }
      }
    });
    outputPins.add(outputPin);

    connector = new PinConnector(inputPin, outputPin, this);
    setState(State.Ready);
  }

  /**
   * Read only when the first frame builds the texture; a later change has no effect until the
   * texture has been released by a flush.
   */
  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public void setSwapDimensions(boolean enable) {
    this.swapDimensions = enable;
  }

  public void setSize(int width, int height) {
    // Size and aspect mode must be chosen while the filter is still Ready, before any preparation.
    Assert.assertTrue(getState() == State.Ready);
    this.width = width;
    this.height = height;
  }

  public void enableKeepAspect() {
    Assert.assertTrue(getState() == State.Ready);
    keepAspect = true;
  }

  @Override
  public MediaData process(MediaData input) {
    if (input.isEndOfStream()) {
      // nothing to do, pass it on
      return input;
    } else if (input.getFormat() == MediaFormat.MEDIA_INFO) {
      // also forward media info
      return input;
    } else if (input.getType() != MediaType.Video) {
      // Non-video data is dropped.
      return null;
    }
    VideoData videoData = (VideoData) input;

    if (outputTexture == null) {
      // With no explicit size, the input's size is used, swapped to portrait if enabled: a
      // 1920x1080 frame gives 1080x1920.
      if (width == 0) {
        int width = videoData.getWidth();
        int height = videoData.getHeight();
        if (swapDimensions && height < width) {
          // swap dimensions
          int temp = width;
          width = height;
          height = temp;
        }
        this.width = width;
        this.height = height;
      }

      if (maxSize > 0) {
        // From here on, width and height are the fields again. Example: 1000x1500 with maxSize
        // 1000 scales by 0.667 to 666x1000, and each edge is then rounded up to a multiple of 8,
        // giving 672x1000.
        int longestEdge = Math.max(width, height);
        if (maxSize < longestEdge) {
          Log.i("TextureProcessor", "input frame size: " + width + "x" + height);
          float scale = (float) maxSize / longestEdge;
          width *= scale;
          height *= scale;
          width += 7; width -= width % 8;
          height += 7; height -= height % 8;
          Log.i("TextureProcessor", "output frame size: " + width + "x" + height);
        }
      }

      outputTexture = new Texture2D(width, height, GLES20.GL_RGBA);
      program = new TextureInput();
      program.setup(inputPin, null);
      // Opacity set before the first frame takes effect here.
      program.setAlpha(opacity);
      frameBuffer = new FrameBuffer();
    }

    int viewWidth = width;
    int viewHeight = height;
    // The viewport covers the whole output by default; keepAspect may narrow it.
    GLES20.glViewport(0, 0, width, height);

    if (keepAspect) {
      Assert.assertTrue(videoData.getTransformMatrix() == null);
      int inputWidth = videoData.getWidth();
      // Ratios are height over width. Example: a 1920x1080 input (0.5625) drawn into a 720x1280
      // output (1.78) fills the width, giving a 720x405 viewport placed at y 437, with bands above
      // and below.
      float inputRatio = (float) videoData.getHeight() / inputWidth;
      float outputRatio = (float) this.height / this.width;
      if (outputRatio < inputRatio) {
        // fill output height
        viewHeight = this.height;
        viewWidth = (int) (viewHeight / inputRatio);
      } else {
        // fill output width
        viewWidth = this.width;
        viewHeight = (int) (viewWidth * inputRatio);
      }

      if (viewWidth < width || viewHeight < height) {
        // center the input inside the output
        int x = (this.width - viewWidth) / 2;
        int y = (this.height - viewHeight) / 2;
        GLES20.glViewport(x, y, viewWidth, viewHeight);
      }
    }

    // The input is drawn into the output texture through the framebuffer, which is unbound again
    // before the output is handed on.
    frameBuffer.attachTexture(outputTexture.getTextureId());
    program.draw(input);
    frameBuffer.unbind();

    // output texture data
    VideoData output = new VideoData();
    output.setFormat(MediaFormat.GL_TEXTURE_2D);
    output.setTextureId(outputTexture.getTextureId());
    output.setWidth(width);
    output.setHeight(height);
    output.setThread(Thread.currentThread());
    output.setTimestampUs(input.getTimestampUs());
    output.setDurationUs(input.getDurationUs());

    // The input's callback runs only after its texture has been drawn.
    if (input.getCallback() != null) {
      input.getCallback().onComplete();
    }
    return output;
  }

  @Override
  public void handleCommand(CommandData command) {
    // Nothing to set up here; the GL objects are created on the first frame.
    if (getState() == State.PreparePending) {
      setState(State.Prepared);
    }
  }

  @Override
  public void handleFlush(CommandData command) {
    // Releases the program, framebuffer and texture so that a later frame would recreate them; the
    // computed width and height are kept.
    if (getState() == State.Prepared) {
      if (program != null) {
        program.release();
        program = null;
      }

      if (frameBuffer != null) {
        frameBuffer.release();
        frameBuffer = null;
      }

      if (outputTexture != null) {
        outputTexture.release();
        outputTexture = null;
      }

      setState(State.StopPending);
    }
  }

  /** set the alpha used when drawing the input texture */
  public void setOpacity(float alpha) {
    opacity = alpha;
    if (program != null) {
      program.setAlpha(alpha);
    }
  }
}
