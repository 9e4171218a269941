precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D sTexture;
uniform vec2 singleStepOffset;

float luma(vec4 c) {
    return dot(c.rgb, vec3(0.299, 0.587, 0.114));
}

void main() {
    float c = luma(texture2D(sTexture, vTextureCoord));
    float l = luma(texture2D(sTexture, vTextureCoord - vec2(singleStepOffset.x, 0.0)));
    float r = luma(texture2D(sTexture, vTextureCoord + vec2(singleStepOffset.x, 0.0)));
    float t = luma(texture2D(sTexture, vTextureCoord - vec2(0.0, singleStepOffset.y)));
    float b = luma(texture2D(sTexture, vTextureCoord + vec2(0.0, singleStepOffset.y)));
    float edge = abs(l - r) + abs(t - b);
    float v = 1.0 - clamp(edge * 2.0, 0.0, 1.0);
    gl_FragColor = vec4(vec3(v), 1.0);
}
