#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
// x = phase in radians, y = amplitude in pixels
uniform vec2 waveData;

void main() {
    // Bend the texture coordinates by a sine wave; amplitude / 4096 keeps the shift within a few
    // texels of the atlas page.
    vec2 uv = v_texCoords;
    uv.x += sin(v_texCoords.y * 64.0 + waveData.x) * waveData.y / 4096.0;
    uv.y += sin(v_texCoords.x * 64.0 + waveData.x) * waveData.y / 4096.0;
    gl_FragColor = v_color * texture2D(u_texture, uv);
}
