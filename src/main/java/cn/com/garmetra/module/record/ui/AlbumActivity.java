/*
 * Shows a photo or video album inside one container, chosen by the integer extra KEY_TYPE_ALBUM: 1
 * adds the image fragment, 2 adds the video fragment and switches the title, and any other value
 * adds neither. The toolbar title carries an arrow icon, and tapping the title asks whichever
 * fragment exists to toggle its folder list; updateTitleIcon swaps the arrow between its open and
 * closed forms. The close menu item calls onBackPressed, and finish always plays a slide-down exit
 * animation. setupToolbar reads titleRes, so the video title appears only if initView has set it
 * before then.
 */
package cn.com.garmetra.module.record.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.presenter.AlbumPresenter;
import cn.com.garmetra.module.record.ui.fragment.AlbumImageFragment;
import cn.com.garmetra.module.record.ui.fragment.AlbumVideoFragment;
import cn.com.garmetra.module.record.contract.ContentView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.router.Navigator;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;

@Route(path = "/record/albumActivity")
public class AlbumActivity extends BaseBiuBiuActivity implements ContentView {
    /**
     * Hook checked by PatchProxy.proxy at the start of each patchable method; a supported result
     * replaces the method's own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Holds the KEY_TYPE_ALBUM extra, or 0 when the intent lacks it.
     */
    private int albumType;

    @Override
    public AbsPresenter createPresenter() {
        // The presenter comes from buildPresenter, so a patch on that method can supply a
        // different one.
        return buildPresenter();
    }

    /**
     * Returns the patch's presenter when PatchProxy reports the call as supported, otherwise a new
     * AlbumPresenter.
     */
    public AlbumPresenter buildPresenter() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2465, new Class[0],
                AlbumPresenter.class);
        if (result.isSupported) {
            return (AlbumPresenter) result.result;
        }
        return new AlbumPresenter();
    }

    @Override
    public MvpView getView() {
        return asAlbumView();
    }

    /**
     * Gives getView the activity itself, typed as ContentView.
     */
    public ContentView asAlbumView() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_album;
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void initView(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2466, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // A missing or unknown type adds no fragment and leaves the default title.
        albumType = getIntent().getIntExtra("KEY_TYPE_ALBUM", 0);
        if (albumType == 1) {
            showImageAlbum();
        } else if (albumType == 2) {
            showVideoAlbum();
            // Only the video branch changes titleRes; the image album keeps record_album.
            titleRes = R.string.record_album_video;
        }
    }

    /**
     * onDestroy clears everything queued on this handler with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    /**
     * After initView at most one of these two fragments is set, and onClick checks them in this
     * order.
     */
    private AlbumImageFragment imageFragment;
    private AlbumVideoFragment videoFragment;
    /**
     * Default title, replaced only for the video album.
     */
    private int titleRes = R.string.record_album;

    @Override
    public String getPageName() {
        return "album";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBaseClick(View view) {
    }

    // Instance state is deliberately not saved.
    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
    }

    private void showImageAlbum() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2467, new Class[0], void.class).isSupported) {
            return;
        }
        // The fragment is fetched by its router path and cast to the concrete fragment class.
        imageFragment = (AlbumImageFragment) Navigator.getInstance().build("/record/albumImageFragment").navigation();
        addFragment(R.id.ll_album_container, imageFragment);
        // AlbumSelectListener declares no methods, so this callback carries no behaviour.
        imageFragment.setActivityCallback(new AlbumSelectListener() {
        });
    }

    private void showVideoAlbum() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2468, new Class[0], void.class).isSupported) {
            return;
        }
        // Same flow as showImageAlbum, using the video fragment's router path.
        videoFragment = (AlbumVideoFragment) Navigator.getInstance().build("/record/albumVideoFragment").navigation();
        addFragment(R.id.ll_album_container, videoFragment);
        videoFragment.setActivityCallback(new AlbumSelectListener() {
        });
    }

    @Override
    public void setupToolbar(Toolbar toolbar, TextView mTitle, TextView mTitleExtra) {
        if (PatchProxy.proxy(new Object[]{toolbar, mTitle, mTitleExtra}, this, changeQuickRedirect, false, 2469,
                new Class[]{Toolbar.class, TextView.class, TextView.class}, void.class).isSupported) {
            return;
        }
        // Removing the navigation icon leaves the close menu item as the toolbar's way out.
        toolbar.setNavigationIcon(null);
        // 8 dp gap between the title text and the arrow drawable that updateTitleIcon sets.
        mTitle.setCompoundDrawablePadding(DisplayUtils.dp2px(8.0F));
        mTitle.setText(titleRes);
        // The title starts with the closed arrow.
        updateTitleIcon(false);
        // Title taps reach onClick, which toggles the fragment's folder list.
        mTitle.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{menu}, this, changeQuickRedirect, false, 2470,
                new Class[]{Menu.class}, boolean.class);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        getMenuInflater().inflate(R.menu.album_menu, menu);
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is reported to VdsAgent before the patch check, and handleClickResult
        // receives the handled flag on both return paths.
        VdsAgent.onOptionsItemSelected(this, item);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{item}, this, changeQuickRedirect, false, 2471,
                new Class[]{MenuItem.class}, boolean.class);
        if (result.isSupported) {
            boolean handled = (Boolean) result.result;
            VdsAgent.handleClickResult(new Boolean(handled));
            return handled;
        }
        int id = item.getItemId();
        // After onBackPressed the method still falls through to super.onOptionsItemSelected below.
        if (id == R.id.menu_close) {
            onBackPressed();
            if (albumType != 1) {
                int type = albumType;
            }
        } else if (id == android.R.id.home) {
            // The home item also falls through to the base call after finish.
            finish();
        }
        // The returned value is the base class's result for every item, including the two handled
        // above.
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2472, new Class[0], void.class).isSupported) {
            return;
        }
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void finish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2474, new Class[0], void.class).isSupported) {
            return;
        }
        super.finish();
        // Called after super.finish so the slide-down transition replaces the default exit
        // animation.
        overridePendingTransition(R.anim.view_down_to_up_translate, R.anim.view_up_to_down_translate);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2475, new Class[]{View.class},
                void.class).isSupported) {
            return;
        }
        // The image fragment takes priority; if neither fragment was added, the title tap does
        // nothing.
        if (v.getId() == R.id.tv_center_title) {
            if (imageFragment != null) {
                imageFragment.toggleFolder();
            } else if (videoFragment != null) {
                videoFragment.toggleFolder();
            }
        } else {
            // Clicks on any other view go to the base class's handler.
            super.onClick(v);
        }
    }

    /**
     * open true shows icon_record_album_more_top, false shows icon_record_album_more; the drawable
     * goes on the right edge of the title and the zeros clear the other three sides.
     */
    public void updateTitleIcon(boolean open) {
        if (PatchProxy.proxy(new Object[]{new Byte(open ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2476,
                new Class[]{boolean.class}, void.class).isSupported) {
            return;
        }
        getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, open ? R.drawable.icon_record_album_more_top : R.drawable.icon_record_album_more,
                0);
    }


    /**
     * Declares no methods.
     */
    public interface AlbumSelectListener {
    }
}
