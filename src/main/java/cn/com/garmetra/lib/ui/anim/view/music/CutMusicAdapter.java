/*
 * Binds a list of CutMusicItem entries to recycled CustomCutMusicItemView pages inflated from a
 * caller-supplied layout. That layout must contain a view of that type with id
 * view_ui_music_crop_item. Each bind clears the page's playback width and applies the item's
 * drawType. markAllLoaded switches every item to base-only drawing. The adapter keeps the list
 * passed in rather than a copy, so drawType changes made by the list's owner show up on the next
 * bind.
 */
package cn.com.garmetra.lib.ui.anim.view.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.garmetra.lib.ui.R;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;

/**
 * 音频裁剪的Adapter
 */
public class CutMusicAdapter extends RecyclerView.Adapter<CutMusicAdapter.CutMusicViewHolder> {
    public static ChangeQuickRedirect changeQuickRedirect;

    Context context;
    private List<CutMusicItem> items;
    private int layoutId;


    public CutMusicAdapter(Context context, List<CutMusicItem> items, int aLayoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = aLayoutId;
    }

    @Override
    public CutMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{parent, new Integer(viewType)}, this, changeQuickRedirect, false, 948, new Class[]{ViewGroup.class, Integer.TYPE}, CutMusicViewHolder.class);
        if (result.isSupported) {
            return (CutMusicViewHolder) result.result;
        }
        // attachToRoot is false because RecyclerView adds the view itself.
        return new CutMusicViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CutMusicViewHolder holder, final int position) {
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position)}, this, changeQuickRedirect, false, 949, new Class[]{CutMusicViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // srcW goes to 0 without a redraw, so both the reset and the new drawType appear in the
        // one redraw that setDrawType requests. cropStart and crop width from an earlier use of a
        // recycled page are left as they were.
        holder.cropView.setSrcW_NOInvalidate(0);
        holder.cropView.clearAnimation();
        holder.cropView.setDrawType(items.get(position).drawType);
    }

    @Override
    public void onBindViewHolder(CutMusicViewHolder holder, int position, List<Object> payloads) {
        if (PatchProxy.proxy(new Object[]{holder, new Integer(position), payloads}, this, changeQuickRedirect, false, 950, new Class[]{CutMusicViewHolder.class, Integer.TYPE, List.class}, Void.TYPE).isSupported) {
            return;
        }
        // The payload contents are never read, so a partial update resets the page exactly as a
        // full bind does.
        if (payloads.isEmpty()) {//没有任何增量更新时，就走全量更新的逻辑
            onBindViewHolder(holder, position);
        } else {//否则，就走增量更新的逻辑
            holder.cropView.setSrcW_NOInvalidate(0);
            holder.cropView.clearAnimation();
            holder.cropView.setDrawType(items.get(position).drawType);
        }
    }


    @Override
    public int getItemCount() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 951, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        return items.size();
    }

    public class CutMusicViewHolder extends RecyclerView.ViewHolder {

        public CustomCutMusicItemView cropView;

        public CutMusicViewHolder(View itemView) {
            super(itemView);
            cropView = (CustomCutMusicItemView) itemView.findViewById(R.id.view_ui_music_crop_item);
        }
    }

    public void markAllLoaded() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 952, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Setting drawType 1 on every item and rebinding all pages hides the crop and playback
        // highlights everywhere.
        final int len = items.size();
        for (int i = 0; i < len; i++) {
            items.get(i).drawType = 1;
        }
        notifyDataSetChanged();
    }
}
