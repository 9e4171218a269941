/*
 * Ties LutOverlayFilter to the asset image filter/anjiao.png. MagicFilterFactory follows it with a
 * BlendOverlayFilter on filter/anjiao_bl.png.
 */
package com.sina.modularmedia.filters.MagicToneFilters.effects;

import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filters.MagicToneFilters.blend.LutOverlayFilter;

public class AnjiaoFilter extends LutOverlayFilter {
    public AnjiaoFilter(PullPin context) {
        super(context, "filter/anjiao.png");
    }
}
