/*
 * Builds the media graph for an editor timeline. In each video group, track 0 feeds a TrackFilter.
 * Each later track adds a TransitionSource, a TrackFilter, a TransitionResampleFilter and a
 * TransitionFilter, which mixes that track onto the chain built so far. The last filter's first
 * output pin becomes one output of this composite per video group. setSize must run while still in
 * Init and before setTimeline, which asserts a non-empty timeline and a positive size, builds
 * every group and only then moves to Ready.
 */
package com.sina.modularmedia.editor.timeline;

import android.content.Context;

import com.sina.modularmedia.editor.model.Group;
import com.sina.modularmedia.editor.model.Timeline;
import com.sina.modularmedia.editor.transition.TransitionFilter;
import com.sina.modularmedia.editor.transition.TransitionResampleFilter;
import com.sina.modularmedia.editor.transition.TransitionSource;
import com.sina.modularmedia.filterbase.CompositeFilter;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;

import junit.framework.Assert;

public class TimelineFilter extends CompositeFilter {

    /**
     * frameRate starts at this value; at 24 the resamplers step by 1000000 / 24 = 41666
     * microseconds after integer division.
     */
    private static int defaultFrameRate = 24;
    private Context context;

    /**
     * Copied into every TrackFilter and TransitionResampleFilter at build time; setTimeline
     * asserts it is positive.
     */
    private int width;

    private int height;

    private int frameRate = defaultFrameRate;

    private com.sina.modularmedia.editor.model.Timeline timeline;

    public TimelineFilter(Context context) {
        this.context = context;
    }

    /**
     * Everything is built here in one pass, so the size must already be set; a zero width or
     * height fails the asserts.
     */
    public void setTimeline(final Timeline timeline) {
        Assert.assertTrue(timeline.getGroupCount() != 0);
        Assert.assertTrue(0 < width);
        Assert.assertTrue(0 < height);

        this.timeline = timeline;
        buildGroups();
        setState(State.Ready);
    }

    public void setSize(final int width, final int height) {
        // The size may only change before setTimeline has built the graph.
        Assert.assertTrue(getState() == State.Init);

        this.width = width;
        this.height = height;
    }

    private void buildGroups() {
        for (int groupIndex = 0; groupIndex < timeline.getGroupCount(); groupIndex++) {
            processGroup(groupIndex);
        }
    }

    private void processGroup(final int groupIndex) {
        com.sina.modularmedia.editor.model.Group group = timeline.getGroup(groupIndex);
        // Audio groups go to processAudioGroup and never reach the video chain, so only video
        // groups add output pins.
        if (group.getGroupType() == com.sina.modularmedia.editor.model.Group.GroupType.Audio) {
            processAudioGroup(group);
            return;
        }

        processVideoGroup(group);
    }

    /**
     * TrackFilter.setSize asserts Init, so this must run before setTrack, which moves the track
     * filter to Ready.
     */
    private void configureTrack(final TrackFilter filter) {
        filter.setSize(width, height);
    }

    private void processAudioGroup(final Group group) {
    }

    /**
     * Track 0 is the base video. Track 1 is mixed in through a mode 3 TransitionResampleFilter, which
     * also resamples the base onto the frame grid. Every later track uses mode 2 and takes the
     * previous TransitionFilter output as its base, which is already on that grid.
     */
    private void processVideoGroup(final com.sina.modularmedia.editor.model.Group group) {
        // tailFilter is the filter whose output pin 0 carries the video mixed so far; with one
        // track it stays the track 0 TrackFilter.
        MediaFilter tailFilter = null;
        int trackCount = group.getTrackCount();
        int firstTrack = 0;
        int leftTrack = 1;

        TrackFilter trackFilter = new TrackFilter();
        tailFilter = trackFilter;
        configureTrack(trackFilter);
        trackFilter.setTrack(group.getTrack(firstTrack));
        filters.add(tailFilter);

        if (leftTrack < trackCount) {
            // Track 1 feeds both a TransitionSource and a TrackFilter: one yields its transition
            // data, the other its frames.
            com.sina.modularmedia.editor.model.Track track2 = group.getTrack(leftTrack);

            TransitionSource transitionSource1 = new TransitionSource();
            transitionSource1.setTrack(track2);
            filters.add(transitionSource1);

            TrackFilter trackFilter1 = new TrackFilter();
            configureTrack(trackFilter1);
            trackFilter1.setTrack(track2);
            filters.add(trackFilter1);

            TransitionResampleFilter transitionFilter = new TransitionResampleFilter();
            transitionFilter.setMode(3);
            transitionFilter.setFrameRate(frameRate);
            // The resampler pads up to the stop time of the track's last transition, which needs
            // the track to hold at least one transition.
            transitionFilter.setDurationUs(track2.getTransition(track2.getTransitionCount() - 1).stopTimeUs);
            transitionFilter.setWidth(width);
            transitionFilter.setHeight(height);
            filters.add(transitionFilter);
            // Input indices follow TransitionResampleFilter's pin order: base, transition, track.
            Assert.assertTrue(PinConnector.connectFilterPins(tailFilter, 0, transitionFilter, 0));
            Assert.assertTrue(PinConnector.connectFilterPins(transitionSource1, 0, transitionFilter, 1));
            Assert.assertTrue(PinConnector.connectFilterPins(trackFilter1, 0, transitionFilter, 2));

            TransitionFilter transition = new TransitionFilter(context);
            tailFilter = transition;
            filters.add(tailFilter);
            // In mode 3 the outputs follow the same order as the inputs, so TransitionFilter gets
            // base, transition and track on inputs 0, 1 and 2.
            Assert.assertTrue(PinConnector.connectFilterPins(transitionFilter, 0, transition, 0));
            Assert.assertTrue(PinConnector.connectFilterPins(transitionFilter, 1, transition, 1));
            Assert.assertTrue(PinConnector.connectFilterPins(transitionFilter, 2, transition, 2));

        }

        // Example with four tracks: this loop runs for tracks 2 and 3, leaving three
        // TransitionFilters chained, and the last of them is the group output.
        for (int transitionTrack = 2; transitionTrack < trackCount; transitionTrack++) {
            com.sina.modularmedia.editor.model.Track track2 = group.getTrack(transitionTrack);

            TransitionSource transitionSource1 = new TransitionSource();
            transitionSource1.setTrack(track2);
            filters.add(transitionSource1);

            TrackFilter trackFilter1 = new TrackFilter();
            configureTrack(trackFilter1);
            trackFilter1.setTrack(track2);
            filters.add(trackFilter1);

            TransitionResampleFilter transitionFilter = new TransitionResampleFilter();
            transitionFilter.setMode(2);
            transitionFilter.setFrameRate(frameRate);
            transitionFilter.setDurationUs(track2.getTransition(track2.getTransitionCount() - 1).stopTimeUs);
            transitionFilter.setWidth(width);
            transitionFilter.setHeight(height);
            filters.add(transitionFilter);
            // In mode 2 the resampler has only two pin pairs, so transition and track use index 0
            // and 1, while the base goes straight from tailFilter to input 0.
            PinConnector.connectFilterPins(transitionSource1, 0, transitionFilter, 0);
            PinConnector.connectFilterPins(trackFilter1, 0, transitionFilter, 1);

            TransitionFilter newFilter = new TransitionFilter(context);
            filters.add(newFilter);
            PinConnector.connectFilterPins(tailFilter, 0, newFilter, 0);
            PinConnector.connectFilterPins(transitionFilter, 0, newFilter, 1);
            PinConnector.connectFilterPins(transitionFilter, 1, newFilter, 2);

            tailFilter = newFilter;
        }

        com.sina.modularmedia.pin.OutputPin outputPin = tailFilter.getOutputPin(0);
        outputPins.add(outputPin);
    }
}
