/*
 * Builds a vertical blur shader pair that weighs each sample by its colour difference from the
 * centre, links it through the inherited createProgramWithAttributes, then sends the two tuning
 * values to the shader through its own setters. The vertex shader spreads nine sample coordinates
 * along y. The fragment shader scales a fixed kernel down per tap and falls back to the unblurred
 * centre when too little weight survives. Each setter updates both a Java field and the shader
 * parameter of the same name.
 */
package com.sina.modularmedia.filters.shader;

// Edge-preserving 9-tap vertical Gaussian blur: samples that differ strongly from the centre get less weight.
public class VerticalBlurEffect extends ShaderEffectBase {
    /**
     * Spacing between neighbouring taps in texture coordinates; tap i sits (i - 4) times this
     * value from the centre, so with the default the outermost taps are 0.016875 away.
     */
    private float verticalOffset = 0.00421875f;
    /**
     * Multiplies the RGBA distance between a tap and the centre; the product is clamped to 1, so
     * with the default any tap at distance 1/2.746 (about 0.364) or more gets zero weight.
     */
    private float normalizedFactor = 2.746f;

    public VerticalBlurEffect() {
        super();

        // factor runs from -4 to 4, so gaussianCoordinates[4] is the centre; horizontalStepOffset
        // holds (0, verticalOffset), so only y changes, and the nine coordinates reach the
        // fragment stage as interpolated varyings.
        final String VERTEX_SHADER = "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "const int GAUSSIAN_NUM = 9;\n" +
                "uniform float verticalOffset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 gaussianCoordinates[GAUSSIAN_NUM];\n" +
                "void main(){\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    int factor = 0;\n" +
                "    vec2 gaussianStep;\n" +
                "    vec2 horizontalStepOffset = vec2(0.0, verticalOffset);\n" +
                "    for (int i = 0; i < GAUSSIAN_NUM; i++) {\n" +
                "        factor = (i - ((GAUSSIAN_NUM - 1) / 2));\n" +
                "        gaussianStep = float(factor) * horizontalStepOffset;\n" +
                "        gaussianCoordinates[i] = inputTextureCoordinate.xy + gaussianStep;\n" +
                "    }\n" +
                "}";

        // Base weights are 0.18 for the centre and 0.05, 0.09, 0.12, 0.15 on each side, summing to
        // 1.0, so a flat region keeps sumWeight at 1.0 and is fully blurred. A tap at distance 0.2
        // scales to 0.549, so a 0.05 tap keeps about 0.0225. If every side tap drops to zero,
        // sumWeight is 0.18 and the centre is output; 0.45 gives a half-and-half mix of centre and
        // blur.
        final String FRAGMENT_SHADER = "" +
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
                "}";

        // The two attribute names must match the ones declared in the vertex shader above.
        createProgramWithAttributes(VERTEX_SHADER, FRAGMENT_SHADER, "position", "inputTextureCoordinate");
        // Sends the field defaults so the shader starts with the same values the fields hold.
        setVerticalOffset(verticalOffset);
        setNormalizedFactor(normalizedFactor);
    }

    /**
     * The outermost taps sit 4 times this value from the centre, e.g. 0.01 puts them 0.04 away.
     */
    public void  setVerticalOffset(float value) {
        verticalOffset = value;
        setFloatParam("verticalOffset", value);
    }

    /**
     * Higher values treat smaller colour differences as edges; at 0 every tap keeps its full base
     * weight, so the filter becomes a plain 9-tap blur.
     */
    public void setNormalizedFactor(float value) {
        normalizedFactor = value;
        setFloatParam("normalizedFactor", value);
    }
}
