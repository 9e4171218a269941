/*
 * Source filter that emits one VIDEO_TRANSITION packet per transition of a Track, in index order,
 * each stamped with its start time and span and tagged with the Transition. After the last one,
 * produce returns null so that QueuedFilter appends its end marker.
 */
package com.sina.modularmedia.editor.transition;

import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.editor.model.Track;
import com.sina.modularmedia.editor.model.Transition;

public class TransitionSource extends QueuedFilter {
    private Track track;
    private int transitionIndex;

    public TransitionSource() {
        super(MediaFormat.VIDEO_TRANSITION);
    }

    public void setTrack(Track track) {
        this.track = track;
        setState(State.Ready);
    }

    @Override
    protected MediaData produce() {
        // produce reads the track without a null check, so setTrack must come first;
        // transitionIndex only grows, so each transition is emitted once per instance.
        if (transitionIndex == track.getTransitionCount()) {
            return null;
        }
        Transition transition = track.getTransition(transitionIndex);
        MediaData data = new MediaData(MediaType.Data);
        data.setFormat(MediaFormat.VIDEO_TRANSITION);
        data.setTag(transition);
        data.setTimestampUs(transition.startTimeUs);
        // Example: a start of 2,000,000 and a stop of 2,500,000 give a duration of 500,000 us.
        data.setDurationUs(transition.stopTimeUs - transition.startTimeUs);
        ++transitionIndex;
        return data;
    }
}
