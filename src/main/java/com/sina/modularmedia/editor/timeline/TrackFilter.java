/*
 * Wraps one editor track as a composite filter. setTrack picks a source filter from the source
 * type shared by the track's clips, attaches the track to it, and routes its output through an
 * aspect-keeping TextureProcessorFilter whose first output pin is exposed. setSize must come
 * before setTrack, because the size is read while building and setSize asserts Init, which
 * setTrack leaves for Ready.
 */
package com.sina.modularmedia.editor.timeline;

import com.sina.modularmedia.editor.model.Source;
import com.sina.modularmedia.editor.model.Track;
import com.sina.modularmedia.editor.source.TrackSourceBase;
import com.sina.modularmedia.filterbase.CompositeFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filters.TextureProcessorFilter;

import java.util.HashSet;

import junit.framework.Assert;

public class TrackFilter extends CompositeFilter {
    private com.sina.modularmedia.editor.model.Track track;
    private TrackSourceBase sourceFilter;
    private int height;
    private int width;
    private TextureProcessorFilter imageFilter;

    public void setSize(final int width, final int height) {
        Assert.assertTrue(getState() == State.Init);

        this.width = width;
        this.height = height;
    }

    public void setTrack(final Track track) {
        this.track = track;
        buildSource();
        setState(State.Ready);
    }

    private void buildSource() {
        // Determine the source type
        HashSet<Source.SourceType> sourceTypes
                = new HashSet<Source.SourceType>();
        // All clips must share one source type; a mix of types fails the assert below.
        for (int clipIndex = 0; clipIndex < track.getClipCount(); clipIndex++) {
            sourceTypes.add(track.getClip(clipIndex).source.sourceType);
        }

        Assert.assertTrue(sourceTypes.size() <= 1);
        // Image is the fallback for a track with no clips; otherwise the loop takes the set's only
        // element.
        Source.SourceType sourceType =
                Source.SourceType.Image;
        for (final Source.SourceType s : sourceTypes) {
            sourceType = s;
        }

        sourceFilter = TrackSourceBase.create(sourceType);
        filters.add(sourceFilter);
        sourceFilter.attach(track);

        imageFilter = new TextureProcessorFilter();
        imageFilter.enableKeepAspect();

        // With no positive size the processor is left unsized.
        if (0 < width && 0 < height) {
            imageFilter.setSize(width, height);
        }

        Assert.assertTrue(PinConnector.connectFilters(sourceFilter, imageFilter));

        outputPins.add(imageFilter.getOutputPin(0));
    }

}
