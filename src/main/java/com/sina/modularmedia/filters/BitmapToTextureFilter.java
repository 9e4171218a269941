/*
 * Turns each incoming Android bitmap frame into a GL 2D texture and returns a texture-format
 * VideoData that carries the texture id, the new size and the input's timing. The bitmap is scaled
 * down when its longest edge exceeds the GL maximum texture size, rotated by the frame's rotation,
 * flipped vertically and then uploaded. The size limit is read in handleCommand during
 * preparation, and handleFlush releases the single texture the filter keeps.
 */
package com.sina.modularmedia.filters;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.gles.TextureEngine;
import com.sina.modularmedia.gles.Texture2D;

/**
 * A filter converts android bitmap to opengl texture
 */
public class BitmapToTextureFilter extends MediaFilter implements PinConnector.PinCallback {
  private PullPin inputPin;
  private PushPin outputPin;
  private PinConnector connector;

  /**
   * Largest texture edge the GL driver accepts, read while preparation is handled; frames whose
   * longest edge is larger than this are shrunk.
   */
  private int maxSize;
  /**
   * Texture for the most recent frame; it is released when the next frame arrives, so the id in an
   * earlier output stays valid only until then.
   */
  private Texture2D bitmapTexture;

  public BitmapToTextureFilter() {
    inputPin = new PullPin(this);
    inputPin.setRequiredMode(DrivingMode.Both);
    inputPin.setFormats(MediaFormat.ANDROID_BITMAP);
    inputPins.add(inputPin);

    outputPin = new PushPin(this);
    outputPin.setRequiredMode(DrivingMode.Both);
    outputPin.setFormats(MediaFormat.GL_TEXTURE_2D);
    outputPins.add(outputPin);

    connector = new PinConnector(inputPin, outputPin, this);
    setState(State.Ready);
  }

  @Override
  public MediaData process(MediaData input) {
    if (input.isEndOfStream()) {
      // nothing to do, pass it on
      return input;
    }

    VideoData videoData = (VideoData) input;
    Bitmap inputBitmap = videoData.getBitmap();

    Matrix matrix = new Matrix();
    int width = inputBitmap.getWidth();
    int height = inputBitmap.getHeight();
    int longestEdge = Math.max(width, height);

    if (maxSize < longestEdge) {
      // scale down
      int newSize = 2560 < maxSize ? 2560 : maxSize;
      float scale = (float) newSize / longestEdge;
      matrix.postScale(scale, scale);
    }

    int rotation = videoData.getRotation();
    if (rotation != 0) {
      matrix.postRotate(rotation);
    }

    // The vertical flip is applied last, so the first bitmap row ends up at the bottom of the
    // texture, where GL puts texture coordinate zero.
    matrix.postScale(1, -1);
    Bitmap bitmap = Bitmap.createBitmap(
        inputBitmap, 0, 0, width, height, matrix, true);
    if (bitmapTexture != null) {
      bitmapTexture.release();
      bitmapTexture = null;
    }
    bitmapTexture = new Texture2D(bitmap);

    // output texture data
    VideoData output = new VideoData();
    output.setFormat(MediaFormat.GL_TEXTURE_2D);
    output.setTextureId(bitmapTexture.getTextureId());
    output.setThread(Thread.currentThread());
    output.setWidth(bitmap.getWidth());
    output.setHeight(bitmap.getHeight());
    output.setTimestampUs(input.getTimestampUs());
    output.setDurationUs(input.getDurationUs());
    // Both bitmaps are recycled only after their sizes have been copied; after this the input
    // bitmap can no longer be used upstream.
    inputBitmap.recycle();
    bitmap.recycle();

    return output;
  }

  @Override
  public void handleCommand(CommandData command) {
    if (getState() == State.PreparePending) {
      // process relies on this value, so frames should arrive only after preparation has stored
      // it.
      maxSize = TextureEngine.getMaxTextureSize();
      setState(State.Prepared);
    }
  }

  @Override
  public void handleFlush(CommandData command) {
    // Only a prepared filter releases its texture and moves to StopPending; in any other state the
    // flush does nothing.
    if (getState() == State.Prepared) {
      if (bitmapTexture != null) {
        bitmapTexture.release();
        bitmapTexture = null;
      }
      setState(State.StopPending);
    }
  }
}
