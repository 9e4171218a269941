/*
 * Applies a horizontal-only, edge-aware blur. The vertex shader computes nine sample coordinates
 * along x. The fragment shader weights each neighbour by how close its colour is to the centre
 * pixel, then picks the centre, a blend, or the weighted average, depending on how much total
 * weight survives. The two fields mirror their uniforms and are pushed once in the constructor,
 * and again whenever their setters are called.
 */
package com.sina.modularmedia.filters.shader;

public class GaussianBlurFilter extends ShaderEffectBase {
    /**
     * This is the step between neighbouring samples in texture coordinates. The nine taps sit at
     * −4 to +4 steps from the centre, so 0.0075 reaches ±0.03 of the texture width. This value is
     * fixed and does not follow the frame size.
     */
    private float horizontalOffset = 0.0075f;
    /**
     * Sets how fast a neighbour's weight falls as its colour moves away from the centre. With
     * 2.746, a colour distance of 0.2 keeps 1−0.549 = 45% of the base weight, and any distance of
     * 1/2.746 ≈ 0.364 or more drops the sample entirely. The distance is taken over RGBA, so alpha
     * counts too.
     */
    private float normalizedFactor = 2.746f;

    public GaussianBlurFilter() {
        // The base weights are 0.18 at the centre and 0.15, 0.12, 0.09, 0.05 moving outward on
        // each side, adding up to exactly 1.0. If the kept weight is below 0.4, the centre pixel
        // is output as is; for example, when every neighbour differs strongly only 0.18 remains.
        // Between 0.4 and 0.5 the output ramps linearly into the normalised average, and from 0.5
        // up the normalised average is used alone. The last two arguments name the position and
        // texture coordinate attributes.
        createProgramWithAttributes("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "const int GAUSSIAN_NUM = 9;\n" +
                "uniform float horizontalOffset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 gaussianCoordinates[GAUSSIAN_NUM];\n" +
                "void main(){\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    int factor = 0;\n" +
                "    vec2 gaussianStep;\n" +
                "    vec2 horizontalStepOffset = vec2(horizontalOffset, 0.0);\n" +
                "    for (int i = 0; i < GAUSSIAN_NUM; i ++){\n" +
                "        factor = (i - ((GAUSSIAN_NUM - 1) / 2));\n" +
                "        gaussianStep = float(factor) * horizontalStepOffset;\n" +
                "        gaussianCoordinates[i] = inputTextureCoordinate.xy + gaussianStep;\n" +
                "    }\n" +
                "}",
                "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
                        "precision highp float;\n" +
                        "#else\n" +
                        "precision mediump float;\n" +
                        "#endif\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "const lowp int GAUSSIAN_NUM = 9;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 gaussianCoordinates[GAUSSIAN_NUM];\n" +
                        "uniform mediump float normalizedFactor;\n" +
                        "void main(){\n" +
                        "   lowp vec4  midColor;\n" +
                        "   lowp float sumWeight;\n" +
                        "   lowp vec4  sumColor;\n" +
                        "   lowp vec4  sampleColor;\n" +
                        "   lowp float weigthFactor;\n" +
                        "   lowp float weight;\n" +
                        "   midColor = texture2D(inputImageTexture, gaussianCoordinates[4]);\n" +
                        "   sumWeight = 0.18;\n" +
                        "   sumColor = midColor * 0.18;\n" +
                        "   sampleColor = texture2D(inputImageTexture, gaussianCoordinates[0]);\n" +
                        "   weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
                        "   weight = 0.05 * (1.0 - weigthFactor);\n" +
                        "   sumWeight += weight;\n" +
                        "   sumColor += sampleColor * weight;\n" +
                        "   sampleColor = texture2D(inputImageTexture, gaussianCoordinates[1]);\n" +
                        "   weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
                        "   weight = 0.09 * (1.0 - weigthFactor);\n" +
                        "   sumWeight += weight;\n" +
                        "   sumColor += sampleColor * weight;\n" +
                        "   sampleColor = texture2D(inputImageTexture, gaussianCoordinates[2]);\n" +
                        "   weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
                        "   weight = 0.12 * (1.0 - weigthFactor);\n" +
                        "   sumWeight += weight;\n" +
                        "   sumColor += sampleColor * weight;\n" +
                        "   sampleColor = texture2D(inputImageTexture, gaussianCoordinates[3]);\n" +
                        "   weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
                        "   weight = 0.15 * (1.0 - weigthFactor);\n" +
                        "   sumWeight += weight;\n" +
                        "   sumColor += sampleColor * weight;\n" +
                        "   sampleColor = texture2D(inputImageTexture, gaussianCoordinates[5]);\n" +
                        "   weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
                        "   weight = 0.15 * (1.0 - weigthFactor);\n" +
                        "   sumWeight += weight;\n" +
                        "   sumColor += sampleColor * weight;\n" +
                        "   sampleColor = texture2D(inputImageTexture, gaussianCoordinates[6]);\n" +
                        "   weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
                        "   weight = 0.12 * (1.0 - weigthFactor);\n" +
                        "   sumWeight += weight;\n" +
                        "   sumColor += sampleColor * weight;\n" +
                        "   sampleColor = texture2D(inputImageTexture, gaussianCoordinates[7]);\n" +
                        "   weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
                        "   weight = 0.09 * (1.0 - weigthFactor);\n" +
                        "   sumWeight += weight;\n" +
                        "   sumColor += sampleColor * weight;\n" +
                        "   sampleColor = texture2D(inputImageTexture, gaussianCoordinates[8]);\n" +
                        "   weigthFactor = min(distance(midColor, sampleColor) * normalizedFactor, 1.0);\n" +
                        "   weight = 0.05 * (1.0 - weigthFactor);\n" +
                        "   sumWeight += weight;\n" +
                        "   sumColor += sampleColor * weight;\n" +
                        "   if (sumWeight < 0.4){\n" +
                        "       gl_FragColor = midColor;\n" +
                        "   }else if (sumWeight < 0.5){\n" +
                        "       gl_FragColor = mix(midColor, sumColor / sumWeight, (sumWeight - 0.4) / 0.1);\n" +
                        "   }else{\n" +
                        "       gl_FragColor = sumColor / sumWeight;\n" +
                        "   }\n" +
                        "}",
                "position", "inputTextureCoordinate");
        // Pushes the starting values so both uniforms are set before the first draw.
        setHorizontalOffset(horizontalOffset);
        setNormalizedFactor(normalizedFactor);
    }

    /**
     * Changing the step widens or narrows the nine-tap span in proportion. Doubling it to 0.015,
     * for example, reaches ±0.06 of the width.
     */
    public void setHorizontalOffset(float value) {
        horizontalOffset = value;
        setFloatParam("horizontalOffset", value);
    }

    /**
     * A larger factor cuts neighbour weights off at smaller colour distances, so more pixels fall
     * under the 0.4 threshold and keep their own colour.
     */
    public void setNormalizedFactor(float value) {
        normalizedFactor = value;
        setFloatParam("normalizedFactor", value);
    }


}
