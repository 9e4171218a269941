package com.sina.modularmedia.filters.MagicToneFilters.blend;

import com.sina.modularmedia.filterbase.PullPin;

/**
 * 叠加混合: 以 assets 中的纹理按 overlay 模式叠加到画面上
 * Overlay blend of an asset texture over the frame, weighted by its alpha and intensity.
 */
public class BlendOverlayFilter extends LutOverlayFilter {
    private static final String OVERLAY_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D blendTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(sTexture, vTextureCoord);\n" +
            "    vec4 overlay = texture2D(blendTexture, vTextureCoord);\n" +
            "    vec3 low = 2.0 * base.rgb * overlay.rgb;\n" +
            "    vec3 high = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - overlay.rgb);\n" +
            "    vec3 blended = mix(low, high, step(0.5, base.rgb));\n" +
            "    gl_FragColor = vec4(mix(base.rgb, blended, overlay.a * intensity), base.a);\n" +
            "}\n";

    public BlendOverlayFilter(PullPin context, String texturePath) {
        super(context, texturePath, OVERLAY_SHADER);
    }
}
