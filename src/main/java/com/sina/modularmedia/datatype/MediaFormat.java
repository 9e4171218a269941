/*
 * Enum that tags a packet's payload kind with a fixed int returned by getValue. The kinds cover
 * raw pixel layouts, GL texture frames, transition and info records, PCM audio, bitmaps and
 * compressed bit streams. Pins list these to declare what they accept or emit.
 */
package com.sina.modularmedia.datatype;

public enum MediaFormat {
    // Raw frame
    Unknown(0),
    RGBA_8888(0x1),
    RGBX_8888(0x2),
    RGB_888(0x3),
    RGB_565(0x4),
    BGRA_8888(0x5),
    NV21(0x11),
    NV12(0x19),
    YV12(0x32315659),
    YUV_420P(0x13),

    // Texture frame
    GL_TEXTURE_2D(100),
    GL_TEXTURE_OES(101),
    SURFACE_TEXTURE(102),

    // video transition
    VIDEO_TRANSITION(120),
    MEDIA_INFO(121),
    COORDINATES_2D(122),


    // Pcm audio frame
    AUDIO_RAW_PCM(150),
    ANDROID_BITMAP(151),

    AUDIO_BIT_STREAM(152),
    VIDEO_BIT_STREAM(153),

    // Other
    H264_BIT_STREAM(200);

    private final int value;

    MediaFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
