/*
 * Turns an array of slide items into a two-track video timeline and renders it to a file. Images
 * alternate between the two tracks, and each clip overlaps the previous one by that slide's
 * transition time. Every blank or effect transition goes on the second track. The timeline feeds a
 * TimelineFilter whose frames pass through an encoder into a muxer that writes the given path. The
 * graph is prepared asynchronously and started from the prepare callback, and the listener
 * receives the path once the graph reports stop.
 */
package com.sina.modularmedia.editor;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sina.modularmedia.editor.model.Group;
import com.sina.modularmedia.editor.model.Source;
import com.sina.modularmedia.editor.model.Timeline;
import com.sina.modularmedia.editor.model.Track;
import com.sina.modularmedia.editor.model.Transition;
import com.sina.modularmedia.editor.timeline.TimelineFilter;
import com.sina.modularmedia.filterbase.FilterGraph;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filters.H264EncoderFilter;
import com.sina.modularmedia.filters.MediaMuxerFilter;
import com.sina.modularmedia.support.Logger;
import com.sina.sinavideo.VideoSdkShortVideo;

import junit.framework.Assert;

public class SlideshowBuilder {
    public interface VideoFileCallback {
        void onVideoFileDone(String path);
    }

    private TimelineFilter renderer;
    private FilterGraph pipeline;
    private VideoFileCallback listener;

    public void setListener(VideoFileCallback listener) {
        this.listener = listener;
    }

    public void exportVideo(VideoSdkShortVideo.SlideItem[] items, int w, int h, final String path, Context context) {
        int n = items.length;
        // The last slide has no successor to blend into, so its transition time is forced to 0; an
        // empty array fails here with ArrayIndexOutOfBoundsException.
        items[n - 1].transTimeMs = 0;
        Track[] tracks = new Track[] {
                new Track(),
                new Track()
        };
        // videoTime is where the current slide's solo display starts; transitionTime is the
        // previous slide's transition length, by which this clip starts earlier so that it
        // overlaps that transition.
        int trackIndex = 0;
        long videoTime = 0;
        long transitionTime = 0;
        for(int i = 0; i < n; ++i) {
            // Add image
            Source source = new Source();
            source.sourceType = Source.SourceType.Image;
            source.url = items[i].imgPath;
            long showTime = items[i].showTimeMs * 1000;
            long transTime = items[i].transTimeMs * 1000;
            Track track = tracks[trackIndex];
            // Example with two slides of 2000 ms show and 500 ms transition: slide 0 goes on track
            // 0 from 0 to 2.5 s; slide 1, whose transition is zeroed, goes on track 1 from 2.0 to
            // 4.5 s, overlapping slide 0 during its 2.0 to 2.5 s transition.
            long stopTime = videoTime + showTime + transTime;
            track.addClip(source, videoTime - transitionTime, stopTime);

            // Add transition blank
            Transition trans0 = new Transition();
            trans0.name = null;
            trans0.positive = trackIndex == 0;
            trans0.startTimeUs = videoTime;
            trans0.stopTimeUs = videoTime + showTime;
            tracks[1].addTransition(trans0);
            // Add transition
            if (null == items[i].transEffect ||
                    items[i].transEffect == VideoSdkShortVideo.TransEffect.fade) {
                // Fade and a missing effect both become wipeRight; the effect's toString becomes
                // the transition name, which TransitionFilter uses to load trans/<name>.glsl.
                items[i].transEffect = VideoSdkShortVideo.TransEffect.wipeRight;
            }
            if (0 != transTime) {
                Transition trans1 = new Transition();
                trans1.name = items[i].transEffect.toString();
                trans1.positive = trackIndex == 0;
                trans1.startTimeUs = videoTime + showTime;
                trans1.stopTimeUs = stopTime;
                tracks[1].addTransition(trans1);
            }

            // Next image
            ++trackIndex;
            trackIndex %= 2;
            videoTime = stopTime;
            transitionTime = transTime;
        }

        // Build project
        Group group = new Group(Group.GroupType.Video);
        group.addTrack(tracks[0]);
        group.addTrack(tracks[1]);
        Timeline timeline = new Timeline();
        timeline.addGroup(group);
        Logger.info("SlideBuilder", "timeline: " + JSON.toJSONString(timeline));

        // Build graph
        renderer = new TimelineFilter(context);
        renderer.setSize(w, h);
        renderer.setTimeline(timeline);
        pipeline = new FilterGraph();
        pipeline.addFilter(renderer);

        H264EncoderFilter encoder = new H264EncoderFilter(true);
        encoder.setBitrate(4 * 1024 * 1024);
        encoder.setFrameHeight(h);
        encoder.setFrameWidth(w);

        MediaMuxerFilter muxer = new MediaMuxerFilter(2);
        muxer.setOutputPath(path);

        // The renderer must connect to the encoder and the encoder to the muxer; a false result
        // fails the junit assertion and aborts the export with an error.
        Assert.assertTrue(PinConnector.connectFilters(renderer, encoder));
        Assert.assertTrue(PinConnector.connectFilters(encoder, muxer));

        pipeline.addFilter(encoder);
        pipeline.addFilter(muxer);
        pipeline.setStopListener(new FilterGraph.StopListener() {
            @Override
            public void onStopDone() {
                if (null != listener) {
                    listener.onVideoFileDone(path);
                }
            }
        });
        // start is called only from this callback, so the graph does not run until it reports
        // prepare done.
        pipeline.prepare(new FilterGraph.PrepareListener() {
            @Override
            public void onPrepareDone() {
                Log.i("SlideBuilder", "onPrepareDone: ");
                pipeline.start();
            }
        });
    }
}
