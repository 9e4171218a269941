package com.sina.modularmedia.datatype;

/**
 * Kind of MediaData: audio or video frames, raw data packets, or commands.
 */
public enum MediaType {
    Audio,
    Video,
    Data,
    Command,
}
