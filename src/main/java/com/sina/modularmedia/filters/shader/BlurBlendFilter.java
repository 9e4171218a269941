/*
 * Blends the input frame at texture unit 0 with a second frame sampled as inputImageTexture2 at
 * unit 1, treating the second frame as the blurred colour. The blend is limited to pixels whose
 * hue and brightness pass a mask. Pixels that fail the mask are output unchanged, and any positive
 * unuseBeautify uniform bypasses the whole effect. The constructor builds the shader and pushes
 * its uniforms. setBlurStrength then mixes the final result back toward the original frame.
 */
package com.sina.modularmedia.filters.shader;

public class BlurBlendFilter extends ShaderEffectBase {
    /**
     * Mirrors the blurStrength uniform and starts at 1.0, where the output is the full effect with
     * no mixing back toward the original.
     */
    private float blurStrength = 1.0f;

    /**
     * The shader converts each pixel to HSV with hue as a fraction of a full turn. Pixels with hue
     * from 0.18 to 0.89 (about 65° to 320°) or value at or below 0.2 get opacity 0. Opacity then
     * ramps up over hue 0.16–0.18 and 0.89–0.91 and over value 0.2–0.3. For example, hue 0.17
     * gives (0.18−0.17)/0.02 = 0.5, and value 0.25 gives 1−0.05/0.1 = 0.5.
     */
    public BlurBlendFilter() {
        // For masked pixels, the shader brightens the colour where the blurred sample is brighter,
        // scaled by factor1, and darkens it where the sample is darker, scaled by factor4, using
        // the contrast and brightness pairs factor2/3 and factor5/6. Because factor7 is 0.963, the
        // result is first mixed 96.3% toward this adjusted colour. It is then mixed toward the
        // blurred colour by 0.6 × opacity, so opacity 0.5 moves it 30% of the way. Alpha is always
        // written as 1.0.
        setFragmentShader("precision highp float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float blurStrength;\n" +
                "uniform int unuseBeautify;\n" +
                "varying highp vec2 vTextureCoord;\n" +
                "float opacityFactor = 0.6;\n" +
                "float factor1 = 2.782;\n" +
                "float factor2 = 1.131;\n" +
                "float factor3 = 1.158;\n" +
                "float factor4 = 2.901;\n" +
                "float factor5 = 0.979;\n" +
                "float factor6 = 0.639;\n" +
                "float factor7 = 0.963;\n" +
                "\n" +
                "vec3 rgb2hsv(vec3 rgb)\n" +
                "{\n" +
                "   vec4 a = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                "   highp vec4 b = mix(vec4(rgb.bg, a.wz), vec4(rgb.gb, a.xy), step(rgb.b, rgb.g));\n" +
                "   highp vec4 c = mix(vec4(b.xyw, rgb.r), vec4(rgb.r, b.yzx), step(b.x, rgb.r));\n" +
                "   highp float d = c.x - min(c.w, c.y);\n" +
                "   highp float e = 1.0e-10;\n" +
                "   vec3 hsv = vec3(abs(c.z + (c.w - c.y) / (6.0 * d + e)), d / (c.x + e), c.x);\n" +
                "   return hsv;\n" +
                "}\n" +
                "\n" +
                "vec3 ContrastSaturationBrightness(vec3 color, float brt, float sat, float con)\n" +
                "{\n" +
                "   const float AvgLumR = 0.5;\n" +
                "   const float AvgLumG = 0.5;\n" +
                "   const float AvgLumB = 0.5;\n" +
                "   const vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);\n" +
                "   vec3 AvgLumin = vec3(AvgLumR, AvgLumG, AvgLumB);\n" +
                "   vec3 brtColor = color * brt;\n" +
                "   vec3 intensity = vec3(dot(brtColor, LumCoeff));\n" +
                "   vec3 satColor = mix(intensity, brtColor, sat);\n" +
                "   vec3 conColor = mix(AvgLumin, satColor, con);\n" +
                "   return conColor;\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "   vec4 originColor = texture2D(inputImageTexture, vTextureCoord);\n" +
                "   if (unuseBeautify>0) {\n" +
                "       gl_FragColor = originColor;\n" +
                "       return;\n" +
                "   }\n" +
                "   \n" +
                "   vec3 hsv = rgb2hsv(originColor.rgb);\n" +
                "   float opacity = 1.0;\n" +
                "   if ((0.18 <= hsv.x && hsv.x <= 0.89) || hsv.z <= 0.2)\n" +
                "   {\n" +
                "       opacity = 0.0;\n" +
                "   }\n" +
                "   \n" +
                "   if (0.16 < hsv.x && hsv.x < 0.18)\n" +
                "   {\n" +
                "       opacity = min(opacity, (0.18 - hsv.x) / 0.02);\n" +
                "   }\n" +
                "   \n" +
                "   if (0.89 < hsv.x && hsv.x < 0.91)\n" +
                "   {\n" +
                "       opacity = min(opacity, 1.0 - (0.91 - hsv.x) / 0.02);\n" +
                "   }\n" +
                "   \n" +
                "   if (0.2 < hsv.z && hsv.z < 0.3)\n" +
                "   {\n" +
                "       opacity = min(opacity, 1.0 - (0.3 - hsv.z) / 0.1);\n" +
                "   }\n" +
                "   \n" +
                "   if (opacity == 0.0)\n" +
                "   {\n" +
                "       gl_FragColor = originColor;\n" +
                "       return;\n" +
                "   }\n" +
                "   \n" +
                "   \n" +
                "   vec4 blurColor = texture2D(inputImageTexture2, vTextureCoord);\n" +
                "   opacity = opacityFactor * opacity;\n" +
                "   float mixBFactor = distance(vec3(0.0, 0.0, 0.0), max(blurColor.rgb - originColor.rgb, 0.0)) * factor1;\n" +
                "   vec3 bColor = ContrastSaturationBrightness(originColor.rgb, factor2, 1.0, factor3);\n" +
                "   vec3 mixBColor = mix(originColor.rgb, bColor.rgb, mixBFactor);\n" +
                "   float mixDFactor = distance(vec3(0.0, 0.0, 0.0), max(originColor.rgb - blurColor.rgb, 0.0)) * factor4;\n" +
                "   vec3 darkColor = ContrastSaturationBrightness(originColor.rgb, factor5, 1.0, factor6);\n" +
                "   vec3 mixBDColor = mix(mixBColor.rgb, darkColor.rgb, mixDFactor);\n" +
                "   vec3 mixBlurColor;\n" +
                "   if (factor7 < 0.999)\n" +
                "   {\n" +
                "       vec3 mixOBDColor = mix(originColor.rgb, mixBDColor.rgb, factor7);\n" +
                "       mixBlurColor = mix(mixOBDColor.rgb, blurColor.rgb, opacity);\n" +
                "   }\n" +
                "   else\n" +
                "   {\n" +
                "       mixBlurColor = mix(mixBDColor.rgb, blurColor.rgb, opacity);\n" +
                "   }\n" +
                "   \n" +
                "   if (blurStrength < 0.999)\n" +
                "   {\n" +
                "       gl_FragColor = vec4(mix(originColor.rgb, mixBlurColor.rgb, blurStrength), 1.0);\n" +
                "   }\n" +
                "   else\n" +
                "   {\n" +
                "       gl_FragColor = vec4(mixBlurColor.rgb, 1.0);\n" +
                "   }\n" +
                "}");

        // A sampler uniform holds a texture unit index, so the second frame must be bound to unit
        // 1 when drawing.
        setIntParam("inputImageTexture2", 1);
        // Pushes the starting 1.0 so the uniform has a defined value before the first draw.
        setBlurStrength(blurStrength);
    }

    /**
     * Values below 0.999 mix the original and the effect: 0.5 lands halfway and 0 gives the
     * original. Values from 0.999 up skip the mix and give the full effect. Values are not
     * clamped.
     */
    public void setBlurStrength(float value) {
        blurStrength = value;
        setFloatParam("blurStrength", value);
    }

}
