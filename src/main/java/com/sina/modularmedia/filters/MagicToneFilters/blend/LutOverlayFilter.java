package com.sina.modularmedia.filters.MagicToneFilters.blend;

import android.opengl.GLES20;

import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filters.MagicToneFilters.context.AssetTextureLoader;
import com.sina.modularmedia.filters.MagicToneFilters.context.ContextHolder;
import com.sina.modularmedia.filters.MagicToneFilters.effects.GlFilterBase;

/**
 * 查找表滤镜: 以 assets 中 512x512 (8x8 格, 每格 64x64) 的颜色查找表改变画面色调,
 * intensity 为与原图的混合比例.
 * LUT stage: maps each colour through a 512x512 lookup image (8x8 tiles of 64x64) from the
 * assets and mixes the result with the original by intensity. Subclasses in this package reuse
 * the second texture with their own blend shader.
 */
public class LutOverlayFilter extends GlFilterBase {
    // 查找表
    // Lookup on texture unit 1
    private static final String LUT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D blendTexture;\n" +
            "uniform float intensity;\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sTexture, vTextureCoord);\n" +
            "    float blueColor = color.b * 63.0;\n" +
            "    vec2 quad1;\n" +
            "    quad1.y = floor(floor(blueColor) / 8.0);\n" +
            "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n" +
            "    vec2 quad2;\n" +
            "    quad2.y = floor(ceil(blueColor) / 8.0);\n" +
            "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n" +
            "    vec2 pos1;\n" +
            "    pos1.x = (quad1.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.r);\n" +
            "    pos1.y = (quad1.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.g);\n" +
            "    vec2 pos2;\n" +
            "    pos2.x = (quad2.x * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.r);\n" +
            "    pos2.y = (quad2.y * 0.125) + 0.5 / 512.0 + ((0.125 - 1.0 / 512.0) * color.g);\n" +
            "    vec4 newColor1 = texture2D(blendTexture, pos1);\n" +
            "    vec4 newColor2 = texture2D(blendTexture, pos2);\n" +
            "    vec4 newColor = mix(newColor1, newColor2, fract(blueColor));\n" +
            "    gl_FragColor = mix(color, vec4(newColor.rgb, color.a), intensity);\n" +
            "}\n";

    private final String texturePath;
    private int blendTexture = -1;
    private float intensity = 1.0f;

    public LutOverlayFilter(PullPin context, String lutPath) {
        this(context, lutPath, LUT_SHADER);
    }

    /**
     * @param texturePath asset drawn on texture unit 1 as "blendTexture"
     * @param shader      fragment shader reading sTexture and blendTexture
     */
    protected LutOverlayFilter(PullPin context, String texturePath, String shader) {
        super(context, shader);
        this.texturePath = texturePath;
    }

    /**
     * 0 keeps the original, 1 is the full effect.
     */
    public void setIntensity(float value) {
        intensity = value;
        if (active) {
            program.setFloat("intensity", intensity);
        }
    }

    public void setStrength(float value) {
        setIntensity(value);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        blendTexture = AssetTextureLoader.loadTexture(ContextHolder.appContext, texturePath);
        program.setInt("blendTexture", 1);
        program.setFloat("intensity", intensity);
    }

    @Override
    protected void onBeforeDraw() {
        super.onBeforeDraw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTexture > 0 ? blendTexture : 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (blendTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{blendTexture}, 0);
        }
        blendTexture = -1;
    }
}
