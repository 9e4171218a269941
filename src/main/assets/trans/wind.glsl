vec4 transition(vec2 uv) {
    float r = fract(sin(dot(vec2(0.0, uv.y), vec2(12.9898, 78.233))) * 43758.5453);
    float m = smoothstep(0.0, -0.2, uv.x * 0.8 + 0.2 * r - (progress * 1.2));
    return mix(getFromColor(uv), getToColor(uv), m);
}
