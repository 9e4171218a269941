/*
 * Builds on TextureEngine, passing false to its constructor, and adds resetUniform, which draws
 * the given texture id through drawFrame with a null float array.
 */
package com.sina.modularmedia.filters.shader;

import com.sina.modularmedia.gles.TextureEngine;

public class ShaderEffectBase extends TextureEngine {
    public ShaderEffectBase() {
        super(false);
    }

    public void resetUniform(int id) {
        drawFrame(id, (float[]) null);
    }

}
