/*
 * Input side of a filter connection, accepting only formats from its supported list and, in push
 * mode, handing each pushed item to the filter's Processor.
 */
package com.sina.modularmedia.pin;

import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.filterbase.MediaFilter;

import junit.framework.Assert;

public class InputPin extends MediaPin {

    public interface Processor {
        int process(MediaData data);
    }

    protected InputPin(MediaFilter filter) {
        super(DataDirection.Input, filter);
    }

    public boolean setFormat(MediaFormat mediaFormat) {
        return acceptFormat(mediaFormat);
    }


    /*
    * Can only be called in push mode with a processor set.
    * **/
    protected Processor processor;
    /**
     * Returns the processor's result; calling in pull mode or before processor is set trips an
     * assertion.
     */
    public int pushData(MediaData data) {

        Assert.assertTrue(getDrivingMode() == DrivingMode.Push);
        Assert.assertTrue(processor != null);

        return processor.process(data);
    }
}
