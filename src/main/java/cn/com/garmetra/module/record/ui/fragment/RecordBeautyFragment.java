/*
 * Builds a recording beauty panel with three tabs (filter, body, face), each showing a horizontal
 * list. Picks travel from the adapters' listener callbacks into the RecordBeautyPresenter, which
 * sends lists and selections back through the BeautyView methods. On the body tab a seek bar edits
 * the value of whichever type bodyAdapter has selected, and a level label fades out three seconds
 * after its last change because the main handler runs this fragment as a Runnable. A host passes
 * in the outer container with setPanelView and then slides it with togglePanel, hearing about it
 * through PanelListener. The body tab and its adapter exist only when RecordConfigStore enables
 * body.
 */
package cn.com.garmetra.module.record.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.ui.anim.view.BottomTabAnimView;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.adapter.BeautyBodyAdapter;
import cn.com.garmetra.module.record.adapter.BeautyFaceAdapter;
import cn.com.garmetra.module.record.adapter.BeautyFilterAdapter;
import cn.com.garmetra.module.record.bean.BeautyBodyType;
import cn.com.garmetra.module.record.bean.BeautyFaceType;
import cn.com.garmetra.module.record.bean.BeautyFilterType;
import cn.com.garmetra.module.record.contract.BeautyView;
import cn.com.garmetra.module.record.presenter.RecordBeautyPresenter;
import cn.com.garmetra.module.record.widget.RecordBeautySeekBar;
import cn.com.garmetra.module.record.widget.RecordSeekBar;
import cn.com.garmetra.service.record.store.config.RecordConfigStore;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.AnimUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.List;

/**
 * 录制美颜设置面板
 */
@Route(path = "/record/recordBeautyFragment")
public class RecordBeautyFragment extends BaseBiuBiuFragment implements View.OnClickListener, BeautyBodyAdapter.OnBodyTypeSelectedListener, BeautyFaceAdapter.OnFaceTypeSelectedListener, BeautyFilterAdapter.OnFilterTypeSelectedListener, BeautyView, RecordSeekBar.SeekBarChangeListener, Runnable {

    /**
     * Gets true when the panel starts sliding in or is brought back from INVISIBLE by
     * restorePanel, and gets false only once the slide-out animation has finished.
     */
    public interface PanelListener {
        void onPanelToggled(boolean show);
    }

    /**
     * Passed to every PatchProxy.proxy call; when that result reports isSupported, the method
     * returns at once, or returns proxyResult.result, and its own body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Captured in initView and handed to the adapter constructors.
     */
    private Activity activity;

    private SNTextView levelText;
    private RecordBeautySeekBar seekBar;

    private SNLinearLayout seekContainer;

    private BottomTabAnimView tabFilter;
    private BottomTabAnimView tabBody;
    private BottomTabAnimView tabFace;

    private RecyclerView recyclerFilter;
    private RecyclerView recyclerBody;
    private RecyclerView recyclerFace;

    private BeautyFilterAdapter filterAdapter;
    private BeautyBodyAdapter bodyAdapter;
    private BeautyFaceAdapter faceAdapter;

    /**
     * Set only through setPanelView. The slide, hide and restore methods do nothing while it is
     * null, but isPanelShown calls it without a check.
     */
    private ViewGroup panelView;

    /**
     * Optional; every call site checks it for null before calling it.
     */
    private PanelListener panelListener;

    /**
     * 是否是首次显示瘦身，如果是则默认选择收脸
     */
    private boolean firstBodyShow = true;

    @Override
    public AbsPresenter createPresenter() {
        // Goes through buildPresenter so the presenter is a RecordBeautyPresenter, which every
        // cast of presenter in this class relies on.
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_record_beauty;
    }

    @Override
    public void initView(View view) {
        // All three adapters are created here, so the show and select callbacks that check for a
        // null adapter do nothing if they arrive before this runs.
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2756, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        activity = getActivity();

        seekBar = view.findViewById(R.id.sb_record_beauty);
        seekContainer = view.findViewById(R.id.ll_record_beauty_seek);
        levelText = view.findViewById(R.id.tv_record_beauty_level);
        recyclerFilter = view.findViewById(R.id.recy_record_beauty_filter);
        recyclerBody = view.findViewById(R.id.recy_record_beauty_body);
        recyclerFace = view.findViewById(R.id.recy_record_beauty_face);
        tabFilter = view.findViewById(R.id.tab_record_beauty_filter);
        tabBody = view.findViewById(R.id.tab_record_beauty_body);
        tabFace = view.findViewById(R.id.tab_record_beauty_face);

        tabFilter.setOnClickListener(this);
        tabBody.setOnClickListener(this);
        tabFace.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        tabFilter.setTabName(getString(R.string.record_filter));
        tabBody.setTabName(getString(R.string.record_beauty_body));
        tabFace.setTabName(getString(R.string.record_beauty_face));

        // The bar stays locked until a body type is chosen; onBodySelected is the only place that
        // unlocks it.
        seekBar.setCanDrag(false);

        // Runs before any adapter exists; position 0 only changes tab states and visibility, so it
        // needs no adapter.
        selectTab(0);

        filterAdapter = new BeautyFilterAdapter(activity, recyclerFilter);
        filterAdapter.setOnFilterTypeSelectedListener(this);
        recyclerFilter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerFilter.setAdapter(filterAdapter);

        // When body is disabled, bodyAdapter stays null. showBodyTypes and onProgressChanged then
        // return early, and selectTab(1) does nothing.
        if (RecordConfigStore.getInstance().isBodyEnabled()) {
            recyclerBody.setVisibility(View.VISIBLE);
            tabBody.setVisibility(View.VISIBLE);
            bodyAdapter = new BeautyBodyAdapter(activity);
            bodyAdapter.setOnBodyTypeSelectedListener(this);
            recyclerBody.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recyclerBody.setAdapter(bodyAdapter);
        } else {
            recyclerBody.setVisibility(View.GONE);
            tabBody.setVisibility(View.GONE);
        }

        faceAdapter = new BeautyFaceAdapter(activity);
        faceAdapter.setOnFaceTypeSelectedListener(this);
        recyclerFace.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // initBeauty is called only after every adapter is attached, so a show callback it
        // triggers finds them in place.
        recyclerFace.setAdapter(faceAdapter);

        ((RecordBeautyPresenter) presenter).initBeauty();
    }

    public RecordBeautyPresenter buildPresenter() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2757, new Class[]{}, RecordBeautyPresenter.class);
        if (proxyResult.isSupported) {
            return (RecordBeautyPresenter) proxyResult.result;
        }
        return new RecordBeautyPresenter();
    }

    @Override
    public void showFilterTypes(List<BeautyFilterType> types, BeautyFilterType selectedType) {
        if (PatchProxy.proxy(new Object[]{types, selectedType}, this, changeQuickRedirect, false, 2758, new Class[]{List.class, BeautyFilterType.class}, Void.TYPE).isSupported) {
            return;
        }

        // Guards calls that arrive before initView has created the adapter.
        if (filterAdapter == null) {
            return;
        }
        filterAdapter.setData(types);
        filterAdapter.setSelectedFilter(selectedType);
    }

    @Override
    public void showBodyTypes(List<BeautyBodyType> types) {
        if (PatchProxy.proxy(new Object[]{types}, this, changeQuickRedirect, false, 2759, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }

        if (bodyAdapter == null) {
            return;
        }
        bodyAdapter.setData(types);
        // The presenter's choice plays no part here: the body list always preselects
        // TYPE_FACE_S_F, the same type that the first opening of the body tab applies.
        bodyAdapter.setSelectedType(BeautyBodyType.TYPE_FACE_S_F);
    }

    @Override
    public void selectFilter(BeautyFilterType filterType) {
        if (PatchProxy.proxy(new Object[]{filterType}, this, changeQuickRedirect, false, 2760, new Class[]{BeautyFilterType.class}, Void.TYPE).isSupported) {
            return;
        }

        if (filterAdapter == null) {
            return;
        }
        filterAdapter.setSelectedFilter(filterType);
    }

    @Override
    public void showFaceTypes(List<BeautyFaceType> types, BeautyFaceType selectedType) {
        if (PatchProxy.proxy(new Object[]{types, selectedType}, this, changeQuickRedirect, false, 2761, new Class[]{List.class, BeautyFaceType.class}, Void.TYPE).isSupported) {
            return;
        }

        faceAdapter.setData(types);
        faceAdapter.setSelectedType(selectedType);
    }

    @Override
    public String getFilterName() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2762, new Class[]{}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Reads the name straight from the adapter's current selection, so initView must have run
        // first.
        return filterAdapter.getSelectedFilterName();
    }

    /**
     * The host must call this before togglePanel, hidePanelInstantly or restorePanel have any
     * effect.
     */
    public void setPanelView(ViewGroup panelView) {
        this.panelView = panelView;
    }

    /**
     * The current visibility is not checked, so calling show twice plays the slide-in again.
     */
    public void togglePanel(boolean show) {
        if (PatchProxy.proxy(new Object[]{new Byte(show ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2763, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }

        if (panelView == null) {
            return;
        }

        if (show) {
            slidePanelIn();
        } else {
            slidePanelOut();
        }
    }

    /**
     * Hides the panel with no animation and without telling panelListener; restorePanel undoes
     * only this INVISIBLE state.
     */
    public void hidePanelInstantly() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2764, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }

        if (panelView == null) {
            return;
        }
        panelView.setVisibility(View.INVISIBLE);
    }

    public void restorePanel() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2765, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }

        if (panelView == null) {
            return;
        }

        // A panel hidden by slidePanelOut ends up GONE rather than INVISIBLE, so restorePanel
        // leaves it hidden and sends no event.
        if (panelView.getVisibility() == View.INVISIBLE) {
            panelView.setVisibility(View.VISIBLE);
            if (panelListener != null) {
                panelListener.onPanelToggled(true);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2766, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }

        // The int view id is widened to long before being compared with the R.id values.
        long id = view.getId();
        if (id == R.id.tab_record_beauty_filter) {
            selectTab(0);
        } else if (id == R.id.tab_record_beauty_body) {
            selectTab(1);
        } else if (id == R.id.tab_record_beauty_face) {
            selectTab(2);
        }
    }

    /**
     * 0 is filter, 1 is body, 2 is face, and any other value changes nothing. The seek container
     * appears only on the body tab.
     */
    private void selectTab(int position) {
        if (PatchProxy.proxy(new Object[]{position}, this, changeQuickRedirect, false, 2767, new Class[]{int.class}, Void.TYPE).isSupported) {
            return;
        }

        if (position == 0) {
            tabFilter.select();
            tabFace.deselect();
            seekContainer.setVisibility(View.GONE);
            recyclerFilter.setVisibility(View.VISIBLE);
            recyclerFace.setVisibility(View.GONE);
            tabBody.deselect();
            recyclerBody.setVisibility(View.GONE);
        } else if (position == 1) {
            // With body disabled, a tap on position 1 leaves the current tab and its list exactly
            // as they were.
            if (RecordConfigStore.getInstance().isBodyEnabled()) {
                tabFilter.deselect();
                tabBody.select();
                tabFace.deselect();
                seekContainer.setVisibility(View.VISIBLE);
                recyclerFilter.setVisibility(View.GONE);
                recyclerBody.setVisibility(View.VISIBLE);
                recyclerFace.setVisibility(View.GONE);
                // Only the first time the body tab opens is the default type applied to the seek
                // bar and label; later openings keep whatever the user picked.
                if (firstBodyShow) {
                    firstBodyShow = false;
                    // Posted to recyclerBody's queue instead of being called directly, so it runs
                    // after the current tab switch has returned.
                    recyclerBody.post(new Runnable() {
                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2777, new Class[]{}, Void.TYPE).isSupported) {
                                return;
                            }

                            onBodySelected(BeautyBodyType.TYPE_FACE_S_F);
                        }
                    });
                }
            }
        } else if (position == 2) {
            tabFilter.deselect();
            tabFace.select();
            seekContainer.setVisibility(View.GONE);
            recyclerFilter.setVisibility(View.GONE);
            recyclerFace.setVisibility(View.VISIBLE);
            recyclerBody.setVisibility(View.GONE);
            tabBody.deselect();
        }
    }

    public boolean isPanelShown() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2768, new Class[]{}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // View.isShown is true only when panelView and every ancestor are visible and attached.
        // During the slide-out it stays true until the animation ends and the view becomes GONE.
        return panelView.isShown();
    }

    @Override
    public void onFilterSelected(BeautyFilterType type) {
        if (PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 2769, new Class[]{BeautyFilterType.class}, Void.TYPE).isSupported) {
            return;
        }

        ((RecordBeautyPresenter) presenter).notifyFilterChange(type);
    }

    @Override
    public void onBodySelected(BeautyBodyType bodyType) {
        if (PatchProxy.proxy(new Object[]{bodyType}, this, changeQuickRedirect, false, 2770, new Class[]{BeautyBodyType.class}, Void.TYPE).isSupported) {
            return;
        }

        seekBar.setCanDrag(true);

        // For types that BeautyBodyType.isRnage100To100 accepts, the bar runs in two-part mode;
        // for every other type it runs in single-part mode.
        if (BeautyBodyType.isRnage100To100(bodyType)) {
            seekBar.setTwoPart(true);
        } else {
            seekBar.setTwoPart(false);
        }

        // The bar shows the value the presenter has stored for this type, so switching between
        // types keeps each type's own setting.
        seekBar.setCurrProgress(((RecordBeautyPresenter) presenter).getBodyValue(bodyType));

        updateBodyLabel(bodyType);

        ((RecordBeautyPresenter) presenter).notifyBodyChange(bodyType, ((RecordBeautyPresenter) presenter).getBodyValue(bodyType));
    }

    /**
     * Turns the stored value into an integer level, shows it after the type's name at full opacity
     * and starts the three-second timer that leads to the fade.
     */
    private void updateBodyLabel(BeautyBodyType bodyType) {
        if (PatchProxy.proxy(new Object[]{bodyType}, this, changeQuickRedirect, false, 2771, new Class[]{BeautyBodyType.class}, Void.TYPE).isSupported) {
            return;
        }

        int level = ((RecordBeautyPresenter) presenter).bodyValueToProgress(bodyType, ((RecordBeautyPresenter) presenter).getBodyValue(bodyType));

        // Returns early only when the label text is exactly the bare number, with nothing in front
        // of it.
        if (String.valueOf(level).equals(levelText.getText().toString())) {
            return;
        }

        // Cancels any fade still pending. For example, with changes at 0 s and 2 s, the first fade
        // is dropped and the label fades at 5 s.
        AppContext.getInstance().getMainHandler().removeCallbacks(this);

        // Resets opacity in case a fade has already run or is running.
        levelText.setAlpha(1);

        levelText.setText(getString(bodyType.nameRes) + level);

        // Posts this fragment, so run() fires on the main handler 3000 ms after the last label
        // change.
        AppContext.getInstance().getMainHandler().postDelayed(this, 3000);
    }

    @Override
    public void onProgressChanged(RecordSeekBar seekBar, float currProgress) {
        if (PatchProxy.proxy(new Object[]{seekBar, currProgress}, this, changeQuickRedirect, false, 2772, new Class[]{RecordSeekBar.class, float.class}, Void.TYPE).isSupported) {
            return;
        }

        // The listener stays registered even when body is disabled, so this guard covers a missing
        // adapter.
        if (bodyAdapter == null) {
            return;
        }

        BeautyBodyType bodyType = bodyAdapter.getSelectedType();
        // With no body type selected there is nothing to store the value under, so the move is
        // ignored.
        if (bodyType == null) {
            return;
        }
        ((RecordBeautyPresenter) presenter).setBodyValue(bodyType, currProgress);
        ((RecordBeautyPresenter) presenter).notifyBodyChange(bodyType, currProgress);

        updateBodyLabel(bodyType);
    }

    @Override
    public void onFaceSelected(BeautyFaceType beautyFaceType) {
        if (PatchProxy.proxy(new Object[]{beautyFaceType}, this, changeQuickRedirect, false, 2773, new Class[]{BeautyFaceType.class}, Void.TYPE).isSupported) {
            return;
        }

        ((RecordBeautyPresenter) presenter).setFaceType(beautyFaceType);
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2774, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }

        if (levelText == null) {
            return;
        }

        AnimUtils.animateAlpha(levelText, 300, 1, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 2778, new Class[]{Animator.class}, Void.TYPE).isSupported) {
                    return;
                }

                // Forces the final alpha to exactly 0 once the animator ends.
                levelText.setAlpha(0);
            }
        });
    }

    /**
     * Pass null to stop receiving panel events.
     */
    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Tells the listener first, then slides the panel up from one full own height below its place
     * to its place over 300 ms.
     */
    private void slidePanelIn() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2775, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }

        if (panelListener != null) {
            panelListener.onPanelToggled(true);
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        panelView.startAnimation(animation);
        // Made visible right after the animation starts, so a panel that was GONE or INVISIBLE
        // slides in instead of popping up.
        panelView.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the panel down by its own full height over 300 ms. Visibility changes and the
     * listener hears false only when the animation ends.
     */
    private void slidePanelOut() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 2776, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 2779, new Class[]{Animation.class}, Void.TYPE).isSupported) {
                    return;
                }

                // GONE rather than INVISIBLE, so restorePanel will not show the panel again after
                // a slide-out.
                panelView.setVisibility(View.GONE);
                if (panelListener != null) {
                    panelListener.onPanelToggled(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        panelView.startAnimation(animation);
    }

    @Override
    public int getContentHeight() {
        // The panel's height follows its content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public MvpView getMvpView() {
        // Returns this fragment, which implements BeautyView, so the presenter calls back into the
        // show and select methods above.
        return this;
    }

    @Override
    public String getPageName() {
        // Fixed page name that the base fragment reports for this screen.
        return "beauty_deal";
    }
}
