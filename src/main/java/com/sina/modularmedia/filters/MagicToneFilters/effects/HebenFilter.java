/*
 * Ties LutOverlayFilter to the asset image filter/heben.png and inherits every other behaviour
 * from that base class.
 */
package com.sina.modularmedia.filters.MagicToneFilters.effects;

import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filters.MagicToneFilters.blend.LutOverlayFilter;

public class HebenFilter extends LutOverlayFilter {
    public HebenFilter(PullPin context) {
        super(context, "filter/heben.png");
    }
}
