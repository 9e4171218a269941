/*
 * Manages the beauty settings used while recording: filters, body shaping values and face level.
 * initBeauty clears the shared static RecordParams.sBodyTypeMap and loads saved values from
 * RecordConfigStore on an IO thread. It then fills the view's filter, body and face lists and
 * posts the initial filter, plus a body init when body beauty is enabled, as actions through
 * ServiceRegistry. Current body values live in the static map, while bodyValues, rawFaceLevel and
 * rawFilter keep what was loaded. onDestroy compares the current values with those and writes back
 * only the ones that changed. Filter actions from other presenters are mirrored into the view.
 */
package cn.com.garmetra.module.record.presenter;

import cn.com.garmetra.lib.base.action.on.OnBeautyBodyChangeAction;
import cn.com.garmetra.lib.base.action.on.OnBeautyFaceChangeAction;
import cn.com.garmetra.lib.base.action.on.OnBeautyFilterChangeAction;
import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.bean.record.BeautyBodyChangeBean;
import cn.com.garmetra.lib.base.bean.record.BeautyFaceChangeBean;
import cn.com.garmetra.lib.base.bean.record.BeautyFilterChangeBean;
import cn.com.garmetra.lib.base.mvp.BaseBiuBiuPresenter;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.module.record.bean.BeautyBodyType;
import cn.com.garmetra.module.record.bean.BeautyFaceType;
import cn.com.garmetra.module.record.bean.BeautyFilterType;
import cn.com.garmetra.module.record.bean.RecordParams;
import cn.com.garmetra.module.record.contract.BeautyView;
import cn.com.garmetra.service.record.store.config.RecordConfigStore;
import cn.com.garmetra.service.record.util.RecordUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sina.sngrape.core.service.registry.ServiceRegistry;
import com.sn.lib.utils.LogUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordBeautyPresenter extends BaseBiuBiuPresenter<BeautyView> {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * These three lists are rebuilt from the enum values on every refresh.
     */
    private List<BeautyFilterType> filterList;
    private List<BeautyBodyType> bodyTypeList;
    private List<BeautyFaceType> faceTypeList;

    /**
     * Stays TYPE_RAW until a stored filter name matches one of the enum names.
     */
    private BeautyFilterType currentFilter = BeautyFilterType.TYPE_RAW;

    /**
     * Raw values are the ones loaded from the store; they are kept so that saving writes only
     * changes.
     */
    private int rawFaceLevel;
    private String rawFilter;
    private int faceLevel;
    private String savedFilter;

    /**
     * Snapshot of the loaded body values, keyed by enum name, that saveBodyValues compares
     * against.
     */
    private Map<String, Float> bodyValues;
    /**
     * Written on the IO thread by loadSavedBeauty and read at destroy time, so it is volatile;
     * saving is skipped until it is true.
     */
    private volatile boolean bodyLoaded;

    public void initBeauty() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2343, new Class[0], void.class).isSupported) {
            return;
        }
        bodyLoaded = false;
        bodyValues = new HashMap<>();
        // Clears the shared map so that no values from an earlier session remain before the
        // reload.
        RecordParams.sBodyTypeMap.clear();

        RecordUtils.subscribeIoObserveMain(new ObservableOnSubscribe<Integer>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                if (PatchProxy.proxy(new Object[]{emitter}, this, changeQuickRedirect, false, 2361, new Class[]{ObservableEmitter.class}, void.class).isSupported) {
                    return;
                }
                loadSavedBeauty();
                // The emitted value carries no meaning; it only signals that loading finished.
                emitter.onNext(0);
            }
        }, new SimpleObserver<Integer>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onNext(Integer success) {
                onInitDone(success);
            }

            public void onInitDone(Integer success) {
                if (PatchProxy.proxy(new Object[]{success}, this, changeQuickRedirect, false, 2362, new Class[]{Integer.class},
                        void.class).isSupported) {
                    return;
                }
                refreshBeauty();
            }

            @Override
            public void onError(Throwable e) {
                if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 2363, new Class[]{Throwable.class}, void.class).isSupported) {
                    return;
                }
                // A failed load still builds the lists, using whatever values were set before the
                // failure.
                refreshBeauty();
            }
        });
    }

    private void loadSavedBeauty() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2344, new Class[0], void.class).isSupported) {
            return;
        }

        // body
        for (BeautyBodyType type : BeautyBodyType.values()) {
            // A type with nothing stored falls back to its defValue.
            float value = RecordConfigStore.getInstance().getBeautyValue(type.name(), type.defValue);
            LogUtils.d("RecordBeautyPresenter", "init type.name():" + type.name() + " value:" + value);
            RecordParams.sBodyTypeMap.put(type, value);
            bodyValues.put(type.name(), value);
        }
        bodyLoaded = true;
        // 默认瘦脸程度-从配置中读取
        rawFaceLevel = RecordConfigStore.getInstance().getFaceLevel(3);
        LogUtils.d("RecordBeautyPresenter", "init mRawFaceLevel:" + rawFaceLevel);
        // faceLevel starts equal to the loaded level, so saveFaceLevel writes nothing unless
        // setFaceType changes it.
        faceLevel = rawFaceLevel;

        // 滤镜记录
        rawFilter = RecordConfigStore.getInstance().getFilter(BeautyFilterType.TYPE_RAW.name());
    }

    /**
     * 初始化美颜
     */
    private void refreshBeauty() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2345, new Class[0], void.class).isSupported) {
            return;
        }

        // 滤镜
        refreshFilters();
        // 大眼和瘦身
        if (RecordConfigStore.getInstance().isBodyBeautyEnabled()) {
            // The body list is only shown when body beauty is enabled in the config.
            refreshBodyTypes();
        }
        // 瘦脸
        refreshFaceTypes();

        // 初始化美颜
        AppContext.getInstance().getMainHandler().post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2364, new Class[0], void.class).isSupported) {
                    return;
                }
                // 初始化滤镜
                notifyFilterChange(currentFilter);
                if (RecordConfigStore.getInstance().isBodyBeautyEnabled()) {
                    notifyBeautyInit();
                }
            }
        });
    }

    /**
     * 滤镜
     */
    public void refreshFilters() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2346, new Class[0], void.class).isSupported) {
            return;
        }

        filterList = new ArrayList<>();
        BeautyFilterType[] values = BeautyFilterType.values();
        for (BeautyFilterType type : values) {
            filterList.add(type);
            // 滤镜记录
            if (type.name().equals(rawFilter)) {
                currentFilter = type;
            }
        }
        if (isViewAttached()) {
            view.showFilterTypes(filterList, currentFilter);
        }
    }

    /**
     * 大眼和瘦身
     */
    public void refreshBodyTypes() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2347, new Class[0], void.class).isSupported) {
            return;
        }

        bodyTypeList = new ArrayList<>();
        BeautyBodyType[] values = BeautyBodyType.values();
        for (BeautyBodyType type : values) {
            bodyTypeList.add(type);
        }
        if (isViewAttached()) {
            view.showBodyTypes(bodyTypeList);
        }
    }

    /**
     * 瘦脸
     */
    public void refreshFaceTypes() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2348, new Class[0], void.class).isSupported) {
            return;
        }

        faceTypeList = new ArrayList<>();
        BeautyFaceType focusFaceType = null;
        BeautyFaceType[] faceTypes = BeautyFaceType.values();
        for (BeautyFaceType faceType : faceTypes) {
            faceTypeList.add(faceType);
            // The focus is the type whose value equals faceLevel; if none matches, focusFaceType
            // stays null and nothing is focused.
            if (faceLevel == faceType.value) {
                focusFaceType = faceType;
            }
        }
        if (isViewAttached()) {
            view.showFaceTypes(faceTypeList, focusFaceType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterChange(final OnBeautyFilterChangeAction action) {
        if (PatchProxy.proxy(new Object[]{action}, this, changeQuickRedirect, false, 2349, new Class[]{OnBeautyFilterChangeAction.class},
                void.class).isSupported) {
            return;
        }
        if (null == action) {
            return;
        }
        // Skips actions this presenter posted itself, so its own changes are not echoed back into
        // the view.
        if (action.getTagId() == getPresenterKey()) {
            return;
        }

        BeautyFilterChangeBean bean = (BeautyFilterChangeBean) action.getData();
        if (bean != null && bean.data != null) {
            if (isViewAttached()) {
                view.selectFilter((BeautyFilterType) bean.data);
            }
        }
    }


    public float getBodyValue(BeautyBodyType type) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 2350,
                new Class[]{BeautyBodyType.class}, float.class);
        if (result.isSupported) {
            return (Float) result.result;
        }
        // Requires loadSavedBeauty to have filled the map for this type, because the stored Float
        // is unboxed to a float.
        return RecordParams.sBodyTypeMap.get(type);
    }

    public void setBodyValue(BeautyBodyType type, float value) {
        if (PatchProxy.proxy(new Object[]{type, new Float(value)}, this, changeQuickRedirect, false, 2351,
                new Class[]{BeautyBodyType.class, float.class}, void.class).isSupported) {
            return;
        }
        // Only the shared map changes here; onDestroy persists the value if it differs from the
        // loaded snapshot.
        RecordParams.sBodyTypeMap.put(type, value);
    }

    public int bodyValueToProgress(BeautyBodyType type, float value) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{type, new Float(value)}, this, changeQuickRedirect, false, 2352,
                new Class[]{BeautyBodyType.class, float.class}, int.class);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Clamps the value to 0..1 and maps it to slider progress, truncating toward zero. For a
        // 0..100 type, 0.35 gives 35. For a -100..100 type, 0.25 gives 200*0.25-100 = -50. 1.4 is
        // clamped to 1 and gives 100. A type in neither range gives 0.
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }
        int progress = 0;
        if (BeautyBodyType.isRange0To100(type)) {
            progress= (int) ((100) * value);
        } else if(BeautyBodyType.isRnage100To100(type)){
            progress= (int) ((200) * value-100f);
        }
        return progress;
    }

    public void notifyBeautyInit() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2353, new Class[0], void.class).isSupported) {
            return;
        }
        // The init action has no payload.
        ServiceRegistry.getInstance().post(
                OnBeautyBodyChangeAction.newAction(getPresenterKey(), "TYPE_INIT", null)
        );
    }

    public void notifyBodyChange(BeautyBodyType type, float value) {
        if (PatchProxy.proxy(new Object[]{type, new Float(value)}, this, changeQuickRedirect, false, 2354,
                new Class[]{BeautyBodyType.class, float.class}, void.class).isSupported) {
            return;
        }
        BeautyBodyChangeBean<BeautyBodyType> bean = new BeautyBodyChangeBean<>(type, value);
        ServiceRegistry.getInstance().post(
                OnBeautyBodyChangeAction.newAction(getPresenterKey(), "TYPE_CHANGE", bean)
        );
    }

    public void setFaceType(BeautyFaceType type) {
        if (PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 2355, new Class[]{BeautyFaceType.class}, void.class).isSupported) {
            return;
        }
        // faceLevel is updated locally so that saveFaceLevel persists the new level on destroy.
        faceLevel = type.value;
        BeautyFaceChangeBean<BeautyFaceType> bean = new BeautyFaceChangeBean<BeautyFaceType>(type);
        ServiceRegistry.getInstance().post(
                OnBeautyFaceChangeAction.newAction(getPresenterKey(), "TYPE_ON", bean)
        );
    }

    public void notifyFilterChange(BeautyFilterType type) {
        if (PatchProxy.proxy(new Object[]{type}, this, changeQuickRedirect, false, 2356, new Class[]{BeautyFilterType.class}, void.class).isSupported) {
            return;
        }
        // Only posts the action and does not change currentFilter; the filter to save is read back
        // from the view at destroy time.
        BeautyFilterChangeBean<BeautyFilterType> bean = new BeautyFilterChangeBean<>(type);
        ServiceRegistry.getInstance().post(
                OnBeautyFilterChangeAction.newAction(getPresenterKey(), "TYPE_ON", bean)
        );
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2357, new Class[0], void.class).isSupported) {
            return;
        }
        // 退出页面保存记录
        saveBodyValues();
        saveFaceLevel();
        saveFilter();
        super.onDestroy();
    }

    private void saveBodyValues() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2358, new Class[0], void.class).isSupported) {
            return;
        }
        // Nothing is saved until loadSavedBeauty has finished, since every entry is compared with
        // its snapshot in bodyValues.
        if (null == RecordParams.sBodyTypeMap || null == bodyValues || !bodyLoaded) {
            return;
        }
        for (Map.Entry<BeautyBodyType, Float> entry : RecordParams.sBodyTypeMap.entrySet()) {
            BeautyBodyType type = entry.getKey();
            float value = entry.getValue();
            float record = bodyValues.get(type.name());
            // Only changed values are written. For example, loaded 0.5 and now 0.7 saves 0.7,
            // while a value still at 0.5 is skipped.
            if (null != type && value != record) {
                LogUtils.d("RecordBeautyPresenter", "save type.name():" + type.name() + " value:" + value);
                RecordConfigStore.getInstance().saveBeautyValue(type.name(), value);
            }
        }
    }

    private void saveFaceLevel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2359, new Class[0], void.class).isSupported) {
            return;
        }
        // The level is written only when it differs from the one loaded at start.
        if (faceLevel != rawFaceLevel) {
            LogUtils.d("RecordBeautyPresenter", "save mFaceLevel:" + faceLevel);
            RecordConfigStore.getInstance().saveFaceLevel(faceLevel);
        }
    }

    private void saveFilter() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2360, new Class[0], void.class).isSupported) {
            return;
        }

        if (isViewAttached()) {
            savedFilter = view.getFilterName();
            // A null name, or the same name that was loaded, writes nothing.
            if (null != savedFilter && !savedFilter.equals(rawFilter)) {
                LogUtils.d("RecordBeautyPresenter", "save saveFilter:" + savedFilter);
                RecordConfigStore.getInstance().saveFilter(savedFilter);
            }
        }
    }
}
