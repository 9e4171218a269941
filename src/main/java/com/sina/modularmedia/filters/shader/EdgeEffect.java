package com.sina.modularmedia.filters.shader;

// Edge enhancement: adds the difference between a pixel and its four neighbours back onto it,
// scaled by edgeStrength, so the detail lost by the blur passes is sharpened again.
public class EdgeEffect extends ShaderEffectBase {
    private float edgeStrength = 0.0f;
    private float texelWidth = 1.0f / 720;
    private float texelHeight = 1.0f / 1280;

    public EdgeEffect() {
        super();

        // The four neighbour coordinates are computed in the vertex shader, one texel away in each
        // direction.
        final String VERTEX_SHADER = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float texelWidth;\n" +
                "uniform float texelHeight;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 leftCoordinate;\n" +
                "varying vec2 rightCoordinate;\n" +
                "varying vec2 topCoordinate;\n" +
                "varying vec2 bottomCoordinate;\n" +
                "void main(){\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    leftCoordinate = textureCoordinate - vec2(texelWidth, 0.0);\n" +
                "    rightCoordinate = textureCoordinate + vec2(texelWidth, 0.0);\n" +
                "    topCoordinate = textureCoordinate - vec2(0.0, texelHeight);\n" +
                "    bottomCoordinate = textureCoordinate + vec2(0.0, texelHeight);\n" +
                "}";

        // Result = centre + edgeStrength * (4 * centre - sum of neighbours), alpha kept.
        final String FRAGMENT_SHADER = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float edgeStrength;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 leftCoordinate;\n" +
                "varying vec2 rightCoordinate;\n" +
                "varying vec2 topCoordinate;\n" +
                "varying vec2 bottomCoordinate;\n" +
                "void main(){\n" +
                "    vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec3 sum = texture2D(inputImageTexture, leftCoordinate).rgb\n" +
                "             + texture2D(inputImageTexture, rightCoordinate).rgb\n" +
                "             + texture2D(inputImageTexture, topCoordinate).rgb\n" +
                "             + texture2D(inputImageTexture, bottomCoordinate).rgb;\n" +
                "    vec3 edge = centre.rgb * 4.0 - sum;\n" +
                "    gl_FragColor = vec4(clamp(centre.rgb + edge * edgeStrength, 0.0, 1.0), centre.a);\n" +
                "}";

        createProgramWithAttributes(VERTEX_SHADER, FRAGMENT_SHADER, "position", "inputTextureCoordinate");
        setEdgeStrength(edgeStrength);
        setTexelWidth(texelWidth);
        setTexelHeight(texelHeight);
    }

    /**
     * 0 leaves the image unchanged.
     */
    public void setEdgeStrength(float value) {
        edgeStrength = value;
        setFloatParam("edgeStrength", value);
    }

    public void setTexelWidth(float value) {
        texelWidth = value;
        setFloatParam("texelWidth", value);
    }

    public void setTexelHeight(float value) {
        texelHeight = value;
        setFloatParam("texelHeight", value);
    }
}
