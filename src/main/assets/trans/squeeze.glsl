vec4 transition(vec2 uv) {
    float y = 0.5 + (uv.y - 0.5) / (1.0 - progress);
    if (y < 0.0 || y > 1.0) {
        return getToColor(uv);
    }
    return mix(getFromColor(vec2(uv.x, y)), getToColor(uv), progress);
}
