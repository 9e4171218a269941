/*
 * Shows a strip of video frame thumbnails in a RecyclerView, one item per VideoCropBean held in
 * the inherited items list. PageAdapter's createViewHolder and bindItem hooks forward to
 * newFrameHolder and bindFrame. Binding loads the bean's framePath image, scales the item width by
 * widthPer, and shows marker views on the first and last positions. Beans with an empty framePath
 * render as blank slots; fillFirstEmptyFrame fills them one at a time in list order and refreshes,
 * while allFramesFilled and getFillProgress report how far that filling has got. Each public
 * method with a Robust check returns the redirect's result, skipping its own body, when that check
 * reports the call as supported.
 */
package cn.com.garmetra.module.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.bean.VideoCropBean;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.common.lib.image.ImageLoader;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.page.PageAdapter;

import java.util.List;

public class VideoFrameAdapter extends PageAdapter {

   public static ChangeQuickRedirect changeQuickRedirect;
   /**
    * Width of a frame drawn at widthPer 1, and also the width the image loader resizes every frame
    * to, whatever its widthPer.
    */
   private int frameWidth;
   private int frameHeight;
   /**
    * A single square LayoutParams, firstLastWidth on each side, set on both marker views of every
    * holder, so all markers share this one instance.
    */
   private LinearLayout.LayoutParams itemLayoutParams;

   @Override
   public void bindItem(Object o, RecyclerView.ViewHolder viewHolder, int i) {
      // The casts assume every item is a VideoCropBean and every holder came from
      // createViewHolder; anything else throws ClassCastException.
      bindFrame((VideoCropBean) o, (FrameViewHolder) viewHolder, i);
   }

   @Override
   public RecyclerView.ViewHolder createViewHolder(View view) {
      return newFrameHolder(view);
   }

   public VideoFrameAdapter(Context context, int frameWidth, int frameHeight, int firstLastWidth) {
      super(context);
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      itemLayoutParams = new LinearLayout.LayoutParams(firstLastWidth, firstLastWidth);
   }

   @Override
   public int getLayoutId() {
      return R.layout.item_record_video_edit_frame;
   }

   public FrameViewHolder newFrameHolder(View itemView) {
      PatchProxyResult result = PatchProxy.proxy(new Object[]{itemView}, this, changeQuickRedirect, false, 2104, new Class[]{View.class}, FrameViewHolder.class);
      if (result.isSupported) {
         return (FrameViewHolder) result.result;
      }
      return new FrameViewHolder(itemView);
   }

   public void bindFrame(VideoCropBean videoCropBean, FrameViewHolder frameViewHolder, int position) {
      if (PatchProxy.proxy(new Object[]{videoCropBean, frameViewHolder, new Integer(position)}, this, changeQuickRedirect, false, 2105, new Class[]{VideoCropBean.class, FrameViewHolder.class, Integer.TYPE}, Void.TYPE).isSupported) {
         return;
      }
      // INVISIBLE rather than GONE keeps the empty slot's space, so the strip keeps its full
      // length before frames are filled.
      if (StringUtils.isEmpty(videoCropBean.framePath)) {
         frameViewHolder.frameView.setVisibility(View.INVISIBLE);
      } else {
         ImageLoader.getInstance().newRequest().with(context).setMode(2).resize(frameWidth, frameHeight).build().load(videoCropBean.framePath).into(frameViewHolder.frameView).start();
         frameViewHolder.frameView.setVisibility(View.VISIBLE);
      }
      // Holders are recycled, so both marks are cleared before the position checks below; without
      // this a reused holder could keep a mark from another position.
      frameViewHolder.firstMark.setVisibility(View.GONE);
      frameViewHolder.lastMark.setVisibility(View.GONE);
      // The cast requires frameView's parent in the item layout to be a LinearLayout.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameViewHolder.frameView.getLayoutParams();
      // For frameWidth 100 and widthPer 0.335 this gives 33, because the cast truncates; the
      // height is always the full frameHeight.
      layoutParams.width = (int) (frameWidth * videoCropBean.widthPer);
      layoutParams.height = frameHeight;
      frameViewHolder.frameView.setLayoutParams(layoutParams);
      if (position == 0) {
         frameViewHolder.firstMark.setVisibility(View.VISIBLE);
      }
      // In a one-item list position 0 is also the last position, so both marks show.
      if (position == items.size() - 1) {
         frameViewHolder.lastMark.setVisibility(View.VISIBLE);
      }
   }

   /**
    * 填充第一张空白帧图片
    *
    * @param path
    */
   public void fillFirstEmptyFrame(String path, int position) {
      if (PatchProxy.proxy(new Object[]{path, new Integer(position)}, this, changeQuickRedirect, false, 2106, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
         return;
      }
      if (RecordUtils.isCollectionEmpty(items)) {
         return;
      }
      // Only the first empty bean in list order is filled, so repeated calls fill slots from left
      // to right; when no bean is empty nothing changes and no refresh is sent.
      VideoCropBean videoCropBean = null;
      for (VideoCropBean item : (List<VideoCropBean>) items) {
         if (StringUtils.isEmpty(item.framePath)) {
            videoCropBean = item;
            break;
         }
      }
      if (videoCropBean != null) {
         videoCropBean.framePath = path;
         notifyDataSetChanged();
      }
   }

   /**
    * 是否所有帧都已填充
    */
   public boolean allFramesFilled() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2107, new Class[0], Boolean.TYPE);
      if (result.isSupported) {
         return (Boolean) result.result;
      }
      // An empty list counts as not filled, so this never returns true before items are set.
      if (RecordUtils.isCollectionEmpty(items)) {
         return false;
      }
      for (VideoCropBean item : (List<VideoCropBean>) items) {
         if (StringUtils.isEmpty(item.framePath)) {
            return false;
         }
      }
      return true;
   }

   /**
    * 画面已填充进度
    */
   public float getFillProgress() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2108, new Class[0], Float.TYPE);
      if (result.isSupported) {
         return (Float) result.result;
      }
      if (RecordUtils.isCollectionEmpty(items)) {
         return 0f;
      }
      // Counts only the leading run of filled beans: filled, empty, filled gives 1/3, not 2/3, and
      // 3 leading filled of 4 gives 0.75.
      int applyCount = 0;
      for (VideoCropBean item : (List<VideoCropBean>) items) {
         if (StringUtils.isEmpty(item.framePath)) {
            break;
         }
         applyCount++;
      }
      float progress = applyCount * 1f / items.size();
      return progress > 1 ? 1 : progress;
   }

   public class FrameViewHolder extends RecyclerView.ViewHolder {

      SNImageView frameView;
      View firstMark;
      View lastMark;

      public FrameViewHolder(View itemView) {
         super(itemView);
         frameView = itemView.findViewById(R.id.iv_record_video_frame);
         firstMark = itemView.findViewById(R.id.view_record_first);
         lastMark = itemView.findViewById(R.id.view_record_last);
         // Markers get the shared square size here; the frame view's size is set later, on every
         // bind, by bindFrame.
         if (itemLayoutParams != null) {
            firstMark.setLayoutParams(itemLayoutParams);
            lastMark.setLayoutParams(itemLayoutParams);
         }
      }
   }

}
