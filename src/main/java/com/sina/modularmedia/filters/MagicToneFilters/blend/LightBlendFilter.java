package com.sina.modularmedia.filters.MagicToneFilters.blend;

import com.sina.modularmedia.filterbase.PullPin;

/**
 * 光效混合: 以 assets 中的光斑纹理按 screen 模式提亮画面
 * Screen blend of an asset light texture over the frame, weighted by intensity.
 */
public class LightBlendFilter extends LutOverlayFilter {
    private static final String SCREEN_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D blendTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(sTexture, vTextureCoord);\n" +
            "    vec4 light = texture2D(blendTexture, vTextureCoord);\n" +
            "    vec3 screen = 1.0 - (1.0 - base.rgb) * (1.0 - light.rgb * light.a);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, screen, intensity), base.a);\n" +
            "}\n";

    public LightBlendFilter(PullPin context, String texturePath) {
        super(context, texturePath, SCREEN_SHADER);
    }
}
