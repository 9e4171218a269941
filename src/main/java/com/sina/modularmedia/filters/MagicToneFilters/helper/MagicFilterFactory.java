/*
 * Turns a MagicFilterType ordinal into a new list of GlFilterBase stages built on the given pin.
 * Most types yield one filter. ANJIAO, HUOYAN, XINGTU and RENJIANSHIGE yield two: an overlay on a
 * named asset image followed by a blend stage on a second image whose name ends in _bl. Each call
 * also stores the chosen type in a static field that is shared by every caller.
 */
package com.sina.modularmedia.filters.MagicToneFilters.helper;

import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filters.MagicToneFilters.blend.BlendOverlayFilter;
import com.sina.modularmedia.filters.MagicToneFilters.blend.LightBlendFilter;
import com.sina.modularmedia.filters.MagicToneFilters.blend.LutOverlayFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.AnjiaoFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.BaixiFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.CherryFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.DushiFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.GlFilterBase;
import com.sina.modularmedia.filters.MagicToneFilters.effects.HebenFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.HuoyanFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.JiariFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.JugengFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.RiguangFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.SketchFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.SunsetFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.YinghuaFilter;

import java.util.ArrayList;

public class MagicFilterFactory {

    /**
     * Holds the type of the latest createFilters call. It starts as NONE and is overwritten on
     * each call, including calls that end in the default branch.
     */
    private static MagicFilterType currentType = MagicFilterType.NONE;

    /**
     * 实例化滤镜方法
     *
     * @param index   滤镜类型在 MagicFilterType 中的序号
     * @param context 上下文
     * @return 返回滤镜集合
     */
    public static ArrayList<GlFilterBase> createFilters(int index, PullPin context) {

        // The index is an ordinal into MagicFilterType.values(). For example, 0 is VIVID and 7 is
        // ANJIAO. An index outside 0 to 15 throws ArrayIndexOutOfBoundsException here, before
        // anything is built.
        currentType = MagicFilterType.values()[index];

        // A fresh list is made on each call, so stages are never shared between two calls.
        ArrayList<GlFilterBase> glFilters = new ArrayList<GlFilterBase>();

        switch (MagicFilterType.values()[index]) {
            case SUNSET:
                glFilters.add(new SunsetFilter(context));
                break;
            case SKETCH:
                glFilters.add(new SketchFilter(context));
                break;
            case CHERRY:
                glFilters.add(new CherryFilter(context));
                break;
            case YINGHUA:
                glFilters.add(new YinghuaFilter(context));
                break;
            case JUGENG:
                glFilters.add(new JugengFilter(context));
                break;
            case BAIXI:
                glFilters.add(new BaixiFilter(context));
                break;
            case DUSHI:
                glFilters.add(new DushiFilter(context));
                break;
            case HEBEN:
                glFilters.add(new HebenFilter(context));
                break;
            case JIARI:
                glFilters.add(new JiariFilter(context));
                break;
            case ANJIAO:
                // The order in which stages are added is the order they hold in the returned list.
                // For ANJIAO that means the overlay comes first and the blend image second.
                glFilters.add(new AnjiaoFilter(context));
                glFilters.add(new BlendOverlayFilter(context, "filter/anjiao_bl.png"));
                break;
            case RIGUANG:
                glFilters.add(new RiguangFilter(context));
                break;
            case HUOYAN:
                glFilters.add(new HuoyanFilter(context));
                glFilters.add(new LightBlendFilter(context, "filter/huoyan_bl.png"));
                break;
            case XINGTU:
                // XINGTU and RENJIANSHIGE have no subclass of their own, so LutOverlayFilter is
                // built directly on their asset paths.
                glFilters.add(new LutOverlayFilter(context, "filter/xingtu.png"));
                glFilters.add(new LightBlendFilter(context, "filter/xingtu_bl.png"));
                break;
            case RENJIANSHIGE:
                glFilters.add(new LutOverlayFilter(context, "filter/renjianshige.png"));
                glFilters.add(new LightBlendFilter(context, "filter/renjianshige_bl.png"));
                break;
            // NONE does not mean an empty list. It falls through to VIVID and returns the vivid
            // overlay at intensity 0.6.
            case VIVID:
            case NONE:
                LutOverlayFilter overlayFilter = new LutOverlayFilter(context, "filter/vivid.png");
                overlayFilter.setIntensity(0.6f);
                glFilters.add(overlayFilter);
                break;
            // Every one of the sixteen constants has a case above, so null comes back only if a
            // constant is added to MagicFilterType without a matching case.
            default:
                return null;
        }

        return glFilters;
    }
}
