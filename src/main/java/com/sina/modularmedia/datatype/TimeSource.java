/*
 * Resettable clock interface whose current time getTimeUs reports in microseconds.
 */
package com.sina.modularmedia.datatype;

public interface TimeSource {
    void reset();

    long getTimeUs();
}
