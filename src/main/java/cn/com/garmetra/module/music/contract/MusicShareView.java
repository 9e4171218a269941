/*
 * Music sharing view that adds nothing to ResultMarker.
 */
package cn.com.garmetra.module.music.contract;

import com.sn.lib.share.base.ResultMarker;

public interface MusicShareView extends ResultMarker {
}
