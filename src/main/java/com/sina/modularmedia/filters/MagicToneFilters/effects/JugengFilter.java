/*
 * Ties LutOverlayFilter to the asset image filter/jugeng.png and inherits every other behaviour
 * from that base class.
 */
package com.sina.modularmedia.filters.MagicToneFilters.effects;

import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filters.MagicToneFilters.blend.LutOverlayFilter;

public class JugengFilter extends LutOverlayFilter {
    public JugengFilter(PullPin context) {
        super(context, "filter/jugeng.png");
    }
}
