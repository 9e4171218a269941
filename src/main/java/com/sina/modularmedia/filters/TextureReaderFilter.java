/*
 * Converts each incoming GL 2D texture into packed YUV bytes: planar Y, U, V, or NV21, or NV12,
 * whichever the output pin negotiated. It draws the texture with a format-specific fragment shader
 * into an RGBA texture of width/4 by height*3/2, where every RGBA texel holds four output bytes,
 * and then reads that texture back, through a pixel buffer on a GLES 3 context and otherwise with
 * glReadPixels. The program and pixel buffer are built on the first video frame and the
 * framebuffer at preparation; all of them are released on flush. Results leave through
 * connector.route rather than as the return value of process.
 */
package com.sina.modularmedia.filters;

import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.FilterThread;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.gles.EglCore;
import com.sina.modularmedia.gles.EglHelper;
import com.sina.modularmedia.gles.FrameBuffer;
import com.sina.modularmedia.gles.PixelBuffer;
import com.sina.modularmedia.gles.Texture2D;
import com.sina.modularmedia.gles.TextureInput;
import com.sina.modularmedia.support.Stopwatch;

import java.nio.ByteBuffer;

import junit.framework.Assert;

/**
 * A filter that reads an opengl texture back into YUV pixel data
 */
public class TextureReaderFilter extends MediaFilter
    implements PinConnector.PinCallback, FilterThread.Callback {
  private PullPin inputPin;
  private PushPin outputPin;
  private PinConnector connector;

  private Texture2D outputTexture;
  private TextureInput program;
  private FrameBuffer frameBuffer;
  private PixelBuffer pixelBuffer;
  /**
   * Source frame size, not the size of the packed texture.
   */
  private int width, height;
  /**
   * Output layout taken from the output pin when the program is built; it chooses both the shader
   * and the format stamped on each output.
   */
  private MediaFormat pixelFormat;
  private EglCore eglCore;
  private EGLSurface eglSurface;

  /**
   * pull fixes the pin modes, pulling input and pushing output, and registers this filter as the
   * connector's bridge listener; otherwise both pins accept either mode.
   */
  public TextureReaderFilter(boolean pull) {
    inputPin = new PullPin(this);
    if (pull) {
      inputPin.setRequiredMode(DrivingMode.Pull);
    } else {
      inputPin.setRequiredMode(DrivingMode.Both);
    }
    inputPin.setFormats(MediaFormat.GL_TEXTURE_2D);
    inputPins.add(inputPin);

    outputPin = new PushPin(this);
    if (pull) {
      outputPin.setRequiredMode(DrivingMode.Push);
    } else {
      outputPin.setRequiredMode(DrivingMode.Both);
    }
    outputPin.setFormats(
        MediaFormat.YUV_420P,
        MediaFormat.NV21,
        MediaFormat.NV12);
    outputPins.add(outputPin);

    connector = new PinConnector(inputPin, outputPin, this);
    if (pull) {
      connector.setBridgeListener(this);
    }
    setState(State.Ready);
  }

  @Override
  public void onStart() {
    // No shared context is passed; the flags ask for a recordable config and try GLES 3, and that
    // version later decides whether a pixel buffer is used.
    eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
    // Registered so that initializeProgram can query the version through EglHelper.getCurrent.
    EglHelper.setCurrent(eglCore);
    // A tiny 8x8 pbuffer is enough to make the context current; all drawing goes into the
    // framebuffer's texture instead.
    eglSurface = eglCore.createPbufferSurface(8, 8);
    eglCore.makeCurrent(eglSurface);
  }

  @Override
  public void onEnd() {
    // Teardown reverses onStart: the context is detached before the surface is released, then
    // unregistered, then the core is released.
    eglCore.makeNothingCurrent();
    eglCore.releaseSurface(eglSurface);
    eglSurface = null;
    EglHelper.clearCurrent();
    eglCore.release();
    eglCore = null;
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
      return null;
    }

    // The first video frame builds the shader for the negotiated format and the input size; the
    // input must carry no transform matrix, because the packing shaders sample the plain texture
    // coordinates.
    if (program == null) {
      VideoData videoData = (VideoData) input;
      Assert.assertTrue(videoData.getTransformMatrix() == null);
      initializeProgram(videoData.getWidth(), videoData.getHeight());
    }

    // read pixels
    int pixelWidth = width / 4;
    int pixelHeight = height * 3 / 2;
    // Created once and reused until a flush releases it.
    if (outputTexture == null) {
      outputTexture = new Texture2D(pixelWidth, pixelHeight, GLES20.GL_RGBA);
    }
    // The viewport must match the packed texture so that each fragment writes exactly one texel.
    GLES20.glViewport(0, 0, pixelWidth, pixelHeight);

    frameBuffer.attachTexture(outputTexture.getTextureId());
    program.draw(input);

    ByteBuffer outputRGB;
    Stopwatch watch = new Stopwatch();
    // On GLES 3 the pixels come back through the pixel buffer object; the elapsed time is logged
    // on either path.
    if (pixelBuffer != null) {
      pixelBuffer.setActive();
      pixelBuffer.loadBuffer();
      outputRGB = pixelBuffer.readBuffer();
      pixelBuffer.setInactive();
      Log.i("TextureReader", "PBO read pixel: " + watch);
    } else {
      // Allocated for each frame; width*height*3/2 bytes equals (width/4)*(height*3/2) texels
      // times four bytes, the exact amount glReadPixels fills.
      outputRGB = ByteBuffer.allocate(width * height * 3 / 2);
      GLES20.glReadPixels(
          0, 0, width / 4, height * 3 / 2,
          GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, outputRGB);
      Log.i("TextureReader", "glReadPixels: " + watch);
    }
    // glReadPixels reads from the bound framebuffer, so unbinding waits until the read is done.
    frameBuffer.unbind();

    // Only format, bytes, timestamp and source size are set; the duration is not carried over.
    VideoData output = new VideoData();
    output.setFormat(pixelFormat);
    output.setBuffer(outputRGB);
    output.setTimestampUs(input.getTimestampUs());
    output.setWidth(width);
    output.setHeight(height);
    // The frame leaves through the connector here, so process returns null instead of the data.
    connector.route(output);

    return null;
  }

  @Override
  public void handleCommand(CommandData command) {
    if (getState() == State.PreparePending) {
      // Blending is turned off because the alpha channel carries a data byte; blending would mix
      // it with what the texture already held.
      frameBuffer = new FrameBuffer();
      GLES20.glDisable(GLES20.GL_BLEND);
      setState(State.Prepared);
    }
  }
  
  @Override
  public void handleFlush(CommandData command) {
    // Only from Prepared: every GL object the filter owns is released and its field cleared before
    // the move to StopPending; width and height stay as they are.
    if (getState() == State.Prepared) {
      if (program != null) {
        program.release();
        program = null;
      }

      if (frameBuffer != null) {
        frameBuffer.release();
        frameBuffer = null;
      }

      if (pixelBuffer != null) {
        pixelBuffer.release();
        pixelBuffer = null;
      }

      if (outputTexture != null) {
        outputTexture.release();
        outputTexture = null;
      }

      setState(State.StopPending);
    }
  }

  /**
   * Builds the packing program for the negotiated output format; process calls it when no program
   * exists.
   */
  private void initializeProgram(int resolutionX, int resolutionY) {
    // A size already set, for example from before a flush, is kept.
    if (width == 0) {
      width = resolutionX;
      height = resolutionY;
    }
    pixelFormat = outputPin.getFormat();

    String fragment;
    switch (pixelFormat) {
      case YUV_420P:
        // Planar layout. Texture rows with y below 0.6667 are luma: y*1.5 maps them across the
        // whole input, and four pixels one input step (1/width) apart become r, g, b and a through
        // BT.601 limited-range luma weights plus 16/256. The next sixth holds the U plane and the
        // last sixth the V plane. Each of those texture rows carries two chroma rows, the left
        // half one and the right half the one offset by yOffset*2, and samples every second pixel.
        // y is mirrored with 1.0 - y before sampling.
        fragment = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "   float fWidth=%d.0;\n" +
            "   float fHeight=%d.0;\n" +
            "   float xOffset = 1.0 / fWidth;\n" +
            "   float yOffset = 1.0 / fHeight;\n" +
            "   vec2 position = vTextureCoord;\n" +
            "   if (vTextureCoord.y < 0.6667) {\n" +
            "       position.y *= 1.5;\n" +
            "       position.y = 1.0 - position.y;\n" +
            "       vec4 vTexColor0 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor1 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor2 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor3 = texture2D(sTexture, position);\n" +
            "       gl_FragColor.r = (0.257*vTexColor0.r + 0.504*vTexColor0.g + 0.098*vTexColor0.b + 16.0/256.0);\n" +
            "       gl_FragColor.g = (0.257*vTexColor1.r + 0.504*vTexColor1.g + 0.098*vTexColor1.b + 16.0/256.0);\n" +
            "       gl_FragColor.b = (0.257*vTexColor2.r + 0.504*vTexColor2.g + 0.098*vTexColor2.b + 16.0/256.0);\n" +
            "       gl_FragColor.a = (0.257*vTexColor3.r + 0.504*vTexColor3.g + 0.098*vTexColor3.b + 16.0/256.0);\n" +
            "   } else if (vTextureCoord.y < 0.8333) {\n" +
            "       position.y = (position.y - 0.6667) * 6.0;\n" +
            "       if (position.x < 0.5) {\n" +
            "           position.x *= 2.0;\n" +
            "       }\n" +
            "       else {\n" +
            "           position.x = (position.x - 0.5) * 2.0;\n" +
            "           position.y += yOffset * 2.0;\n" +
            "       }\n" +
            "       position.y = 1.0 - position.y;\n" +
            "       vec4 vTexColor0 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset * 2.0;\n" +
            "       vec4 vTexColor1 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset * 2.0;\n" +
            "       vec4 vTexColor2 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset * 2.0;\n" +
            "       vec4 vTexColor3 = texture2D(sTexture, position);\n" +
            "       gl_FragColor.r = (-0.148*vTexColor0.r - 0.291*vTexColor0.g + 0.439*vTexColor0.b + 0.5);\n" +
            "       gl_FragColor.g = (-0.148*vTexColor1.r - 0.291*vTexColor1.g + 0.439*vTexColor1.b + 0.5);\n" +
            "       gl_FragColor.b = (-0.148*vTexColor2.r - 0.291*vTexColor2.g + 0.439*vTexColor2.b + 0.5);\n" +
            "       gl_FragColor.a = (-0.148*vTexColor3.r - 0.291*vTexColor3.g + 0.439*vTexColor3.b + 0.5);\n" +
            "   } else {\n" +
            "       position.y = (position.y - 0.8333) * 6.0;\n" +
            "       if (position.x < 0.5) {\n" +
            "           position.x *= 2.0;\n" +
            "       }\n" +
            "       else {\n" +
            "           position.x = (position.x - 0.5) * 2.0;\n" +
            "           position.y += yOffset * 2.0;\n" +
            "       }\n" +
            "       position.y = 1.0 - position.y;\n" +
            "       vec4 vTexColor0 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset * 2.0;\n" +
            "       vec4 vTexColor1 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset * 2.0;\n" +
            "       vec4 vTexColor2 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset * 2.0;\n" +
            "       vec4 vTexColor3 = texture2D(sTexture, position);\n" +
            "       gl_FragColor.r = (0.439*vTexColor0.r - 0.368*vTexColor0.g - 0.071*vTexColor0.b + 0.5);\n" +
            "       gl_FragColor.g = (0.439*vTexColor1.r - 0.368*vTexColor1.g - 0.071*vTexColor1.b + 0.5);\n" +
            "       gl_FragColor.b = (0.439*vTexColor2.r - 0.368*vTexColor2.g - 0.071*vTexColor2.b + 0.5);\n" +
            "       gl_FragColor.a = (0.439*vTexColor3.r - 0.368*vTexColor3.g - 0.071*vTexColor3.b + 0.5);\n" +
            "   }\n" +
            "}";
        break;
      case NV21:
        // Semi-planar NV21: the luma part matches the planar shader. Above y 0.6667, each texture
        // row is one interleaved chroma row, with (y - 0.6667)*3 mapping the last third onto the
        // input, and two pixels two steps apart give V, U, V, U in r, g, b, a.
        fragment = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "   float fWidth=%d.0;\n" +
            "   float fHeight=%d.0;\n" +
            "   float xOffset = 1.0 / fWidth;\n" +
            "   float yOffset = 1.0 / fHeight;\n" +
            "   vec2 position = vTextureCoord;\n" +
            "   if (vTextureCoord.y < 0.6667) {\n" +
            "       position.y *= 1.5;\n" +
            "       position.y = 1.0 - position.y;\n" +
            "       vec4 vTexColor0 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor1 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor2 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor3 = texture2D(sTexture, position);\n" +
            "       gl_FragColor.r = (0.257*vTexColor0.r + 0.504*vTexColor0.g + 0.098*vTexColor0.b + 16.0/256.0);\n" +
            "       gl_FragColor.g = (0.257*vTexColor1.r + 0.504*vTexColor1.g + 0.098*vTexColor1.b + 16.0/256.0);\n" +
            "       gl_FragColor.b = (0.257*vTexColor2.r + 0.504*vTexColor2.g + 0.098*vTexColor2.b + 16.0/256.0);\n" +
            "       gl_FragColor.a = (0.257*vTexColor3.r + 0.504*vTexColor3.g + 0.098*vTexColor3.b + 16.0/256.0);\n" +
            "   } else {\n" +
            "       position.y = (position.y - 0.6667) * 3.0;\n" +
            "       position.y = 1.0 - position.y;\n" +
            "       vec4 vTexColor0 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset * 2.0;\n" +
            "       vec4 vTexColor1 = texture2D(sTexture, position);\n" +
            "       gl_FragColor.r = (0.439*vTexColor0.r - 0.368*vTexColor0.g - 0.071*vTexColor0.b + 0.5);\n" +
            "       gl_FragColor.g = (-0.148*vTexColor0.r - 0.291*vTexColor0.g + 0.439*vTexColor0.b + 0.5);\n" +
            "       gl_FragColor.b = (0.439*vTexColor1.r - 0.368*vTexColor1.g - 0.071*vTexColor1.b + 0.5);\n" +
            "       gl_FragColor.a = (-0.148*vTexColor1.r - 0.291*vTexColor1.g + 0.439*vTexColor1.b + 0.5);\n" +
            "   }\n" +
            "}";
        break;
      case NV12:
        // NV12 differs from NV21 only in chroma order: each texel stores U, V, U, V.
        fragment = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "   float fWidth=%d.0;\n" +
            "   float fHeight=%d.0;\n" +
            "   float xOffset = 1.0 / fWidth;\n" +
            "   float yOffset = 1.0 / fHeight;\n" +
            "   vec2 position = vTextureCoord;\n" +
            "   if (vTextureCoord.y < 0.6667) {\n" +
            "       position.y *= 1.5;\n" +
            "       position.y = 1.0 - position.y;\n" +
            "       vec4 vTexColor0 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor1 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor2 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset;\n" +
            "       vec4 vTexColor3 = texture2D(sTexture, position);\n" +
            "       gl_FragColor.r = (0.257*vTexColor0.r + 0.504*vTexColor0.g + 0.098*vTexColor0.b + 16.0/256.0);\n" +
            "       gl_FragColor.g = (0.257*vTexColor1.r + 0.504*vTexColor1.g + 0.098*vTexColor1.b + 16.0/256.0);\n" +
            "       gl_FragColor.b = (0.257*vTexColor2.r + 0.504*vTexColor2.g + 0.098*vTexColor2.b + 16.0/256.0);\n" +
            "       gl_FragColor.a = (0.257*vTexColor3.r + 0.504*vTexColor3.g + 0.098*vTexColor3.b + 16.0/256.0);\n" +
            "   } else {\n" +
            "       position.y = (position.y - 0.6667) * 3.0;\n" +
            "       position.y = 1.0 - position.y;\n" +
            "       vec4 vTexColor0 = texture2D(sTexture, position);\n" +
            "       position.x += xOffset * 2.0;\n" +
            "       vec4 vTexColor1 = texture2D(sTexture, position);\n" +
            "       gl_FragColor.r = (-0.148*vTexColor0.r - 0.291*vTexColor0.g + 0.439*vTexColor0.b + 0.5);\n" +
            "       gl_FragColor.g = (0.439*vTexColor0.r - 0.368*vTexColor0.g - 0.071*vTexColor0.b + 0.5);\n" +
            "       gl_FragColor.b = (-0.148*vTexColor1.r - 0.291*vTexColor1.g + 0.439*vTexColor1.b + 0.5);\n" +
            "       gl_FragColor.a = (0.439*vTexColor1.r - 0.368*vTexColor1.g - 0.071*vTexColor1.b + 0.5);\n" +
            "   }\n" +
            "}";
        break;
      default:
        // Any other negotiated format has no packing shader.
        throw new IllegalStateException("Invalid output format");
    }
    // The two %d placeholders become the source width and height, from which the shader derives
    // the one-pixel steps xOffset and yOffset.
    fragment = String.format(fragment, width, height);

    program = new TextureInput();
    program.setup(inputPin, fragment);

    // Pixel buffer objects are used only on a GLES 3 context; otherwise process falls back to
    // glReadPixels. The buffer has the packed texture's size, width/4 by height*3/2.
    if (EglHelper.getCurrent().getVersion() == 3) {
      pixelBuffer = new PixelBuffer(width / 4, height * 3 / 2);
    }
  }
}
