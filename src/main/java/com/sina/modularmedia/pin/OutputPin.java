/*
 * Output side of a filter connection; it starts connections to input pins and, in pull mode,
 * serves reads from the filter's PullSource.
 */
package com.sina.modularmedia.pin;

import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.filterbase.MediaFilter;

import junit.framework.Assert;

public class OutputPin extends MediaPin {

    public interface PullSource {
        MediaData read();
    }

    public OutputPin(MediaFilter filter) {
        super(DataDirection.Output, filter);
    }

    public boolean setFormat(MediaFormat mediaFormat) {
        return acceptFormat(mediaFormat);
    }


    public void connectTo(InputPin pin) {
        super.connect(pin);
    }


    /* **
    * Source need implement this.
    * */
    protected PullSource source;

    /**
     * Delegates to the source's read; pull mode and a set source are asserted first.
     */
    public MediaData pullData() {

        Assert.assertTrue(getDrivingMode() == DrivingMode.Pull);
        Assert.assertTrue(source != null);

        return source.read();
    }
}
