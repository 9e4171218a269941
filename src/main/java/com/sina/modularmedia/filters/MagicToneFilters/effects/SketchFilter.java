/*
 * Runs the sketch shader, read as text from a raw resource, through GlFilterBase, and once
 * resources exist gives the shader the size of one pixel.
 */
package com.sina.modularmedia.filters.MagicToneFilters.effects;

import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filters.MagicToneFilters.context.AssetTextureLoader;
import com.sina.sinavideo.R;

public class SketchFilter extends GlFilterBase {
    public SketchFilter(PullPin context) {
        super(context, AssetTextureLoader.readRawText(R.raw.sketch));
    }

    /**
     * Only forwards to the base class, so release behaviour is unchanged.
     */
    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public void createResources() {
        super.createResources();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // GlFilterBase.process sets width to the shorter input side and height to the longer one
        // before calling initialize, so a 1920x1080 frame gives 1/1080 and 1/1920.
        float singleStepX = 1.0f / width;
        float singleStepY = 1.0f / height;
        program.setFloatArray("singleStepOffset", new float[] { singleStepX, singleStepY });
    }
}
