/*
 * Builds a two-filter image pipeline for one track. A bitmap loader obtains one request per clip
 * from the attached track and is connected to a bitmap-to-texture filter, whose first output pin
 * becomes this source's output.
 */
package com.sina.modularmedia.editor.source;

import com.sina.modularmedia.editor.model.Track;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filters.BitmapLoaderFilter;
import com.sina.modularmedia.filters.BitmapToTextureFilter;

public class ImageTrackSource extends TrackSourceBase {
  private BitmapLoaderFilter clipReader;
  private BitmapToTextureFilter outputFilter;

  @Override
  void build() {
    clipReader = new BitmapLoaderFilter();
    outputFilter = new BitmapToTextureFilter();
    filters.add(clipReader);
    filters.add(outputFilter);

    clipReader.addStateListener(new BitmapLoaderFilter.RequestSource() {
      @Override
      public BitmapLoaderFilter.ImageRequest getRequest() {
        // Each call advances the shared clip cursor, so clips are requested in track order and
        // null comes back once all of them are used.
        Track.ClipInfo clipInfo = nextClip();
        if (clipInfo == null) {
          return null;
        }
        BitmapLoaderFilter.ImageRequest request = new BitmapLoaderFilter.ImageRequest();
        request.path = clipInfo.source.url;
        request.startTimeUs = clipInfo.startTimeUs;
        request.endTimeUs = clipInfo.stopTimeUs - clipInfo.startTimeUs;
        return request;
      }
    });
    PinConnector.connectFilters(clipReader, outputFilter);
    outputPins.add(outputFilter.getOutputPin(0));
  }
}
