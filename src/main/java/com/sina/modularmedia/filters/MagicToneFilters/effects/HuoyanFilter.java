/*
 * Ties LutOverlayFilter to the asset image filter/huoyan.png. MagicFilterFactory follows it with a
 * LightBlendFilter on filter/huoyan_bl.png.
 */
package com.sina.modularmedia.filters.MagicToneFilters.effects;

import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filters.MagicToneFilters.blend.LutOverlayFilter;

public class HuoyanFilter extends LutOverlayFilter {
    public HuoyanFilter(PullPin context) {
        super(context, "filter/huoyan.png");
    }
}
