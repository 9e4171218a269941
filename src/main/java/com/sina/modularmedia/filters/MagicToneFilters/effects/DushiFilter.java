/*
 * Ties LutOverlayFilter to the asset image filter/dushi.png and inherits every other behaviour
 * from that base class.
 */
package com.sina.modularmedia.filters.MagicToneFilters.effects;

import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filters.MagicToneFilters.blend.LutOverlayFilter;

public class DushiFilter extends LutOverlayFilter {
    public DushiFilter(PullPin context) {
        super(context, "filter/dushi.png");
    }
}
