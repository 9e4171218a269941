package com.sina.modularmedia.filters.MagicToneFilters.effects;

import com.sina.modularmedia.filterbase.PullPin;

/**
 * 日落: 暖色调, 提升红黄、压低蓝色, 并加轻微暗角
 * Warm tone: reds and yellows up, blue down, with a soft vignette. No texture is needed.
 */
public class SunsetFilter extends GlFilterBase {
    private static final String SUNSET_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    vec3 warm = vec3(color.r * 1.12 + 0.04, color.g * 1.02 + 0.02, color.b * 0.82);\n" +
            "    float d = distance(vTextureCoord, vec2(0.5, 0.5));\n" +
            "    float vignette = smoothstep(0.85, 0.35, d);\n" +
            "    gl_FragColor = vec4(clamp(warm * mix(0.75, 1.0, vignette), 0.0, 1.0), color.a);\n" +
            "}\n";

    public SunsetFilter(PullPin context) {
        super(context, SUNSET_SHADER);
    }
}
