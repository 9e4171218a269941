/*
 * Runs the video publish screen: the launching intent picks which publish presenter drives it, and
 * the activity wires up the cover, description and name fields, the tag grids, topic search and
 * the @-mention flow, forwarding each user action to that presenter. The presenter answers through
 * the PublishView callbacks, which fill in the cover, the draft text, the tags, the visibility and
 * watermark state, and the topic results. Mentions, selected tags and topics live in the
 * presenter, and topicKeyword ties each topic query to the results shown for it. Launch type 100
 * changes both the toolbar buttons and what back does.
 */
package cn.com.garmetra.module.record.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.feed.VideoTagBean;
import cn.com.garmetra.lib.base.bean.record.TopicInfoBean;
import cn.com.garmetra.lib.base.bean.record.draft.PublishDraftBean;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.base.util.NavRouter;
import com.common.lib.rx.observer.SimpleObserver;
import cn.com.garmetra.lib.bean.AtItemBean;
import cn.com.garmetra.lib.config.AppConfig;
import cn.com.garmetra.lib.ui.widget.SNRichEditText;
import cn.com.garmetra.module.record.R;
import cn.com.garmetra.module.record.adapter.TopicSearchAdapter;
import cn.com.garmetra.module.record.adapter.VideoTagAdapter;
import cn.com.garmetra.module.record.contract.PublishView;
import cn.com.garmetra.module.record.util.ClickDebounce;
import cn.com.garmetra.module.record.presenter.PublishPresenter;
import cn.com.garmetra.module.record.presenter.PublishReEditFromContentEditPresenter;
import cn.com.garmetra.module.record.presenter.PublishReEditFromDraftBoxPresenter;
import cn.com.garmetra.module.record.widget.TagGirdLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.common.lib.image.ImageLoader;
import com.sina.news.event.creator.proxy.EventProxyHelper;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.DisplayUtils;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.MaxLengthTextWatcher;
import com.sn.lib.utils.StringUtils;
import com.sn.lib.utils.ToastUtils;
import com.sn.lib.widgets.base.group.SNLinearLayout;
import com.sn.lib.widgets.base.group.SNRecyclerView;
import com.sn.lib.widgets.base.view.SNEditText;
import com.sn.lib.widgets.base.view.SNImageView;
import com.sn.lib.widgets.base.view.SNTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @desc 视频发布页
 */
@Route(path = "/record/publish")
public class PublishActivity extends BaseBiuBiuActivity implements VideoTagAdapter
        .TagClickListener,
        PublishView {

    /**
     * Launch mode read from the intent; it is assigned only in createPublishPresenter, so
     * setupToolbarNavigation and onBackPressed depend on that having run first.
     */
    private int goPublishType;

    private ViewGroup contentLayout;
    private SNImageView coverImage;
    private SNImageView saveLocalImage;
    private SNEditText cosNameEdit;
    private SNRichEditText contentEdit;
    private TopicSearchAdapter topicAdapter;
    private SNTextView selfTextView;
    private SNTextView publicTextView;
    private SNTextView watermarkTextView;
    private SNTextView topicTextView;
    private SNTextView someoneTextView;
    private SNTextView selectTagPlaceholder;
    private SNTextView videoTagText;
    private SNLinearLayout addLogoLayout;
    private SNLinearLayout saveLayout;
    private SNRecyclerView selectTagRecycler;
    private SNRecyclerView tagRecycler;
    /**
     * Kept as a field because setSelectedTagsVisible refreshes it; it stays null until
     * onTagsLoaded builds the recyclers.
     */
    private VideoTagAdapter selectTagAdapter;
    private SNRecyclerView searchTopicRecycler;
    /**
     * Created lazily by showTopics and reused on every later call, because the topic adapter holds
     * this same list.
     */
    private List<TopicInfoBean> topicList;
    /**
     * Last non-empty topic query; showTopics compares results against it and onTopicClick uses it
     * to find the typed text it replaces.
     */
    private String topicKeyword;
    /**
     * Filled only from handleIntent's extras when the page is opened with a preset topic.
     */
    private String topicId;
    private String topicName;
    private SNLinearLayout publishLayout;
    private SNLinearLayout draftLayout;
    private SNLinearLayout leftLayout;
    private SNLinearLayout normalLayout;
    /**
     * Set by the @ button and cleared in onAtTriggered, so a single mention event is tagged as
     * coming from a click rather than from typing.
     */
    private boolean atFromClick = false;

    @Override
    public AbsPresenter createPresenter() {
        return createPublishPresenter();
    }

    /**
     * Chooses the presenter from the intent extras, with the launch type checked first. For
     * example, KEY_TYPE_GO_PUBLISH = 100 gives the draft-box re-edit presenter even if
     * KEY_VIDEO_DRAFT is also present. With any other type, a non-null KEY_VIDEO_DRAFT gives the
     * content-edit presenter. With neither, the plain PublishPresenter is used. The type defaults
     * to 0.
     */
    public PublishPresenter createPublishPresenter() {
        goPublishType = getIntent().getIntExtra("KEY_TYPE_GO_PUBLISH", 0);
        if (goPublishType == 100) {
            return new PublishReEditFromDraftBoxPresenter();
        } else if (getIntent().getSerializableExtra("KEY_VIDEO_DRAFT") != null) {
            return new PublishReEditFromContentEditPresenter();
        } else {
            return new PublishPresenter();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_publish;
    }

    @Override
    public void initView(View rootView) {
        // Wraps the inherited title bar in a vertical layout that carries the title background,
        // then places the page content below that wrapper. Both casts to
        // RelativeLayout.LayoutParams assume the parent is a RelativeLayout.
        SNLinearLayout layout = new SNLinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.bg_record_publish_title);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup viewGroup = (ViewGroup) titleBar.getParent();
        viewGroup.removeView(titleBar);
        layout.addView(titleBar);
        // The id is what the BELOW rule on rootView points to, so it must be set before the rule
        // is added.
        layout.setId(R.id.ll_record_voice_deal);
        viewGroup.addView(layout, params);
        // 调整下布局
        RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        LayoutParams.addRule(RelativeLayout.BELOW, R.id.ll_record_voice_deal);
        rootView.setLayoutParams(LayoutParams);
        publishLayout = (SNLinearLayout) rootView.findViewById(R.id.ll_record_publish_publish);
        leftLayout = (SNLinearLayout) rootView.findViewById(R.id.ll_record_publish_left_layout);
        draftLayout = (SNLinearLayout) rootView.findViewById(R.id.ll_record_publish_draft);
        normalLayout = (SNLinearLayout) rootView.findViewById(R.id.ll_record_publish_contain_noraml);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.layout_content);
        saveLocalImage = (SNImageView) rootView.findViewById(R.id.iv_record_save_local);
        coverImage = (SNImageView) rootView.findViewById(R.id.iv_record_publish_cover);
        watermarkTextView = (SNTextView) rootView.findViewById(R.id.tv_record_content_edit_watermark);
        cosNameEdit = (SNEditText) rootView.findViewById(R.id.et_record_publish_cosname);
        contentEdit = (SNRichEditText) rootView.findViewById(R.id.et_record_publish_content);
        selfTextView = (SNTextView) rootView.findViewById(R.id.tv_record_publish_self);
        topicTextView = (SNTextView) rootView.findViewById(R.id.tv_record_publish_topic);
        someoneTextView = (SNTextView) rootView.findViewById(R.id.tv_record_publish_someone);
        publicTextView = (SNTextView) rootView.findViewById(R.id.tv_record_publish_public);
        selectTagPlaceholder = (SNTextView) rootView.findViewById(R.id.tv_record_publish_select_tag_placeholder);
        videoTagText = (SNTextView) rootView.findViewById(R.id.tv_record_publish_video_tag_text);
        addLogoLayout = (SNLinearLayout) rootView.findViewById(R.id.ll_record_add_logo);
        saveLayout = (SNLinearLayout) rootView.findViewById(R.id.ll_record_save);
        selectTagRecycler = (SNRecyclerView) rootView.findViewById(R.id.rl_record_publish_select_tag);
        tagRecycler = (SNRecyclerView) rootView.findViewById(R.id.rl_record_publish_tag);
        searchTopicRecycler = (SNRecyclerView) rootView.findViewById(R.id.rv_serch_topic);
        // 设置监听
        selfTextView.setOnClickListener(this);
        publicTextView.setOnClickListener(this);
        addLogoLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        watermarkTextView.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        topicTextView.setOnClickListener(this);
        someoneTextView.setOnClickListener(this);
        EventProxyHelper.setEventActive(someoneTextView, true);
        // Sizes the cover and looks up every view before the presenter's init, so presenter
        // callbacks find these fields assigned.
        adjustCoverSize();
        ((PublishPresenter) presenter).init();
        cosNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the normal touch handling (focus, cursor) still runs after the
                // keyboard is requested.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtils.showSoftInput(cosNameEdit);
                }
                return false;
            }
        });
        cosNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the hint while the field has focus and restores it when focus leaves.
                if (hasFocus) {
                    cosNameEdit.setHint("");
                } else {
                    cosNameEdit.setHint(getString(R.string.record_publish_cos_hint));
                }
            }
        });
        // 拦截内容框的回车按键
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 回车键不换行
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });
        // The 55-character limit also applies in onActivityResult, which refuses a mention that
        // would push the text past 55.
        contentEdit.addTextChangedListener(new MaxLengthTextWatcher(null, contentEdit, 55) {
            @Override
            public void onOverLimit() {
                ToastUtils.showText(getString(R.string.record_edit_max_input_size, 55));
            }
        });
        contentEdit.addTextChangedListener(new MaxLengthTextWatcher(null, contentEdit, 55) {
            @Override
            public void onOverLimit() {
                ToastUtils.showText(getString(R.string.record_edit_max_input_size, 55));
            }
        });
        cosNameEdit.addTextChangedListener(new MaxLengthTextWatcher(null, cosNameEdit, 10) {
            @Override
            public void onOverLimit() {
                ToastUtils.showText(getString(R.string.record_edit_max_input_size, 10));
            }
        });
        // Delayed by 200 ms, presumably so the edit is laid out and focused before the soft
        // keyboard is requested.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(contentEdit);
            }
        }, 200L);
        contentEdit.setOnAtInputListener(new SNRichEditText.AtInputListener() {

            @Override
            public void onAtTriggered() {
                // Request code 256 is the one onActivityResult accepts for the picked user.
                NavRouter.goAssignUser(PublishActivity.this, "", 256);
                // user action
                try {
                    EventProxyHelper.setEventName(someoneTextView, "view_publish_at");
                    if (atFromClick) {
                        EventProxyHelper.setEventId(someoneTextView, "publish_at_from_click");
                        atFromClick = false;
                    } else {
                        EventProxyHelper.setEventId(someoneTextView, "publish_at_from_input");
                    }
                    someoneTextView.getProxy().getEventData().send();
                } catch (Exception e) {
                    Map map = new HashMap();
                    map.put("eventObject", someoneTextView);
                    map.put("exception", e);
                    LogUtils.logError("\u5168\u57cb\u70b9\u5f02\u5e38\uff1a", map);
                }
            }

            @Override
            public void onAtQueryChanged(String keyword) {
                AtItemBean atItemBean = null;
                for (AtItemBean atItem : ((PublishPresenter) presenter).getAtItems()) {
                    if (atItem.getNick().trim().equals(keyword)) {
                        atItemBean = atItem;
                        break;
                    }
                }
                if (atItemBean != null) {
                    ((PublishPresenter) presenter).getAtItems().remove(atItemBean);
                }
            }

        });
        contentEdit.setOnTopicInputListener(new SNRichEditText.TopicInputListener() {
            @Override
            public void onTopicQueryChanged(String keyword) {
                // An empty query brings back the normal form; otherwise the keyword is stored
                // before the presenter search so that showTopics can compare its results with it.
                if (TextUtils.isEmpty(keyword)) {
                    normalLayout.setVisibility(View.VISIBLE);
                    searchTopicRecycler.setVisibility(View.GONE);
                } else {
                    topicKeyword = keyword;
                    ((PublishPresenter) presenter).submitToService(keyword);
                }
            }

            @Override
            public void onTopicEnded() {
                normalLayout.setVisibility(View.VISIBLE);
                searchTopicRecycler.setVisibility(View.GONE);
            }
        });


        // The debounced binding passes the clicked view to onNext, and the cover click hides the
        // keyboard before opening the preview.
        ClickDebounce.bindDebounceClick(coverImage, new SimpleObserver() {

            @Override
            public void onNext(Object obj) {
                onCoverClick((View) obj);

            }

            public void onCoverClick(View view) {
                KeyboardUtils.hideSoftInput(PublishActivity.this);
                ((PublishPresenter) presenter).openPreview();
            }
        });

        ClickDebounce.bindDebounceClick(publishLayout, new SimpleObserver() {

            @Override
            public void onNext(Object obj) {
                onPublishClick((View) obj);

            }

            public void onPublishClick(View view) {
                // Publishes only when the presenter's parameter check passes; the check itself
                // lives in the presenter.
                if (((PublishPresenter) presenter).checkPublishParams()) {
                    ((PublishPresenter) presenter).doPublish();
                }
            }
        });

        ClickDebounce.bindDebounceClick(draftLayout, new SimpleObserver() {

            @Override
            public void onNext(Object obj) {
                onDraftClick((View) obj);

            }

            public void onDraftClick(View V) {

                // Saves a draft only if the presenter's checkDrafts allows it.
                if (((PublishPresenter) presenter).checkDrafts()) {
                    ((PublishPresenter) presenter).onSaveDraftClick();
                }

            }
        });

        // Mention handling is switched on last, after all listeners on the edit are in place.
        contentEdit.setAtUseful(true);
    }

    /**
     * 调整封面的尺寸为标准的正方形
     */
    private void adjustCoverSize() {
        // The cover is a square about 7/24 of the screen width, for example roughly 315 px on a
        // 1080 px screen; the int cast drops any fraction.
        int width = (int) (AppConfig.getScreenWidth() * 0.29166666f);
        int height = width;

        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        coverImage.setLayoutParams(layoutParams);

        // The column beside the cover gets the same height, so the two line up.
        ViewGroup.LayoutParams layoutParams2 = leftLayout.getLayoutParams();
        layoutParams2.height = height;
        leftLayout.setLayoutParams(layoutParams2);
    }

    /**
     * 更新已选标签数量的显示
     */
    private void updateVideoTagCount() {
        // Shows the label followed by the selected count over 3; for example, two selected tags
        // give "(2/3)". The 3 is only text here.
        videoTagText.setText(getString(R.string.record_publish_video_label_text) + "(" + ((PublishPresenter) presenter)
                .getSelectedTags().size() + "/3)");
    }

    /**
     * 初始化标签Recycler
     */
    private void initRecyclerViews() {
        // set recycler
        tagRecycler.setHasFixedSize(true);
        // Both tag grids get the screen width minus 40 dp for wrapping, and their layout managers
        // and adapters share the presenter's tag lists rather than copies.
        int width = AppConfig.getScreenWidth() - DisplayUtils.dp2px(40.0F);
        TagGirdLayoutManager layoutManager = new TagGirdLayoutManager(this, width,
                ((PublishPresenter) presenter).getTagList());
        tagRecycler.setLayoutManager(layoutManager);
        // The two adapters differ in background, text color and the "clickable" or "unClickable"
        // mode string, and both report back to this activity as listener.
        VideoTagAdapter videoTagAdapter = new VideoTagAdapter(this, ((PublishPresenter) presenter).getTagList(),
                R.drawable.bg_record_publish_tag, "#5B5D66", "clickable");
        videoTagAdapter.setListener(this);
        tagRecycler.setAdapter(videoTagAdapter);
        selectTagRecycler.setHasFixedSize(true);
        TagGirdLayoutManager selectTagLayoutManager = new TagGirdLayoutManager(this, width, ((PublishPresenter) presenter)
                .getSelectedTags());
        selectTagRecycler.setLayoutManager(selectTagLayoutManager);
        selectTagAdapter = new VideoTagAdapter(this, ((PublishPresenter) presenter).getSelectedTags(),
                R.drawable.bg_record_publish_select_tag, "#FFFFFF", "unClickable");
        selectTagAdapter.setListener(this);
        selectTagRecycler.setAdapter(selectTagAdapter);
        // The topic results list uses a plain vertical layout; its adapter is created later, in
        // showTopics.
        searchTopicRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView mTvTitle, TextView menu) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar
                .getLayoutParams();
        // Pushes the transparent toolbar down 20 dp, which suits the immersive status bar this
        // page requests.
        layoutParams.topMargin = DisplayUtils.dp2px(20.0F);
        toolbar.setBackgroundResource(R.color.transparent);
        mTvTitle.setText(R.string.record_publish_title);
        mTvTitle.setTextColor(getResources().getColor(R.color.white));
        setupToolbarNavigation(toolbar);
    }

    private void setupToolbarNavigation(Toolbar toolbar) {
        // Draft-box re-edit (type 100) gets text back and cancel buttons instead of the usual
        // white back icon.
        if (goPublishType == 100) {
            setupCancelButtons();
        } else {
            toolbar.setNavigationIcon(R.drawable.ab_common_toolbar_back_selector_white);
        }
    }

    /**
     * 处理话题跳转参数
     */
    @Override
    public void handleIntent(Intent fillIntent) {
        // Both topicId and topicName must be non-empty. The description is then replaced with "#"
        // plus the name and the cursor placed at its end; for example, "Cats" gives "#Cats" with
        // the cursor at 5. The topic is also registered with the presenter, with its name trimmed.
        if (fillIntent != null) {
            //话题携带参数
            topicId = fillIntent.getStringExtra("topicId");
            topicName = fillIntent.getStringExtra("topicName");
            if (!TextUtils.isEmpty(topicName) && !TextUtils.isEmpty(topicId)) {
                contentEdit.setText("#" + topicName);
                contentEdit.setSelection(("#" + topicName).length());
                TopicInfoBean bean = new TopicInfoBean();
                bean.setTopicId(topicId);
                bean.setTopicName(topicName.trim());
                ((PublishPresenter) presenter).addTopic(bean);
            }
        }
    }

    @Override
    public void onBaseClick(View v) {
        // Each branch keeps the on-screen state and the presenter state in step, calling
        // showAuthority together with publicState, and toggle together with the matching
        // put…Param.
        int id = v.getId();
        if (id == R.id.tv_record_publish_self) {
            // The argument to showAuthority and publicState always get the same value: 1 for self
            // only, 0 for public.
            showAuthority(1);
            ((PublishPresenter) presenter).publicState = 1;
        } else if (id == R.id.tv_record_publish_public) {
            showAuthority(0);
            ((PublishPresenter) presenter).publicState = 0;

        } else if (id == R.id.ll_record_save) {
            ((PublishPresenter) presenter).toggleSaveToLocal();
            ((PublishPresenter) presenter).putSaveLocalParam(saveLayout);
        } else if (id == R.id.tv_record_content_edit_watermark) {
            ((PublishPresenter) presenter).toggleWaterMark();
            ((PublishPresenter) presenter).putWaterMarkParam(watermarkTextView);
        } else if (id == R.id.layout_content) {

        } else if (id == R.id.tv_record_publish_topic) {
            // Focus and keyboard come first, so the "#" goes in at the description's cursor while
            // the user can keep typing the topic.
            if (!contentEdit.hasFocus()) {
                contentEdit.requestFocus();
            }
            KeyboardUtils.showSoftInput(contentEdit);
            contentEdit.getText().insert(contentEdit.getSelectionStart(), "#");
        } else if (id == R.id.tv_record_publish_someone) {
            // The flag is set before "@" is inserted, so if the insert triggers onAtTriggered the
            // event is tagged as coming from the click.
            atFromClick = true;
            contentEdit.getText().insert(contentEdit.getSelectionStart(), "@");
        }

    }

    /*处理回调*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early on a null result intent; only request 256 with RESULT_OK is handled.
        if (data == null) {
            return;
        }
        if (requestCode == 256 && resultCode == RESULT_OK) {
            Bundle bundle = data.getBundleExtra("assignBundle");
            AtItemBean atItemBean = (AtItemBean) bundle.getSerializable("assignBean");
            boolean exist = false;
            // keep unique
            for (AtItemBean itemBean : ((PublishPresenter) presenter).getAtItems()) {
                if (itemBean.getNick().equals(atItemBean.getNick())) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                ToastUtils.showTextRes(R.string.record_publish_assign_list_search_text);
                return;
            }
            // Checks the length before inserting. For example, 50 characters of text plus the
            // 9-character nick "Alexander" makes 59, which is over 55, so the page shows a toast
            // and adds nothing.
            int inputSize = contentEdit.getText().length() + atItemBean.getNick().length();
            if (inputSize > 55) {
                ToastUtils.showText(getString(R.string.record_edit_max_input_size, 55));
                return;
            }
            // insert user
            ((PublishPresenter) presenter).addAtItem(atItemBean);
            contentEdit.addAtItem(atItemBean);
            contentEdit.insertAtName(atItemBean.getNick().trim());
        }
    }

    @Override
    public void hideKeyboard() {
        closeKeyboard();
    }

    @Override
    public void setTitle(String title) {
        // Shows the non-cancelable loading indicator with the given text; the window title is not
        // changed.
        showLoading(title, false);
    }

    @Override
    public String getDescription() {
        // Returns the description edit's text.
        return contentEdit.getText().toString();
    }

    @Override
    public String getTopic() {
        // Returns the name field's text, despite the method name.
        return cosNameEdit.getText().toString();
    }

    @Override
    public void showCover(String coverPath) {
        // Loads the cover into the square cover view, cropped to fill and with rounded corners,
        // using the loader's fixed mode and corner arguments.
        ImageLoader.getInstance().getLoader().with(this).setMode(2)
                .centerCrop().roundCorner(17, 0, 1).load(coverPath).into(coverImage).start();
    }

    @Override
    public void closePage() {
        // Closing goes through onBackPressed so that draft-box mode still runs the presenter's
        // onReady.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In draft-box mode the presenter's onReady runs before finishing; in both modes the
        // activity finishes directly.
        if (goPublishType == 100) {
            ((PublishPresenter) presenter).onReady();
        }
        finish();
    }

    @Override
    public void showAuthority(int authorityType) {
        // 0 highlights the public option; any other value highlights the self-only option.
        if (authorityType == 0) {
            selfTextView.setBackgroundResource(R.drawable.bg_record_publish_who_can_see_border);
            selfTextView.setTextColor(getResources().getColor(R.color.record_public_authority_text));
            publicTextView.setBackgroundResource(R.drawable.bg_record_publish_who_can_see_content);
            publicTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            selfTextView.setBackgroundResource(R.drawable.bg_record_publish_who_can_see_content);
            selfTextView.setTextColor(getResources().getColor(R.color.white));
            publicTextView.setBackgroundResource(R.drawable.bg_record_publish_who_can_see_border);
            publicTextView.setTextColor(getResources().getColor(R.color.record_public_authority_text));
        }
    }

    @Override
    public void setWatermarkOn(boolean enabled) {
        if (enabled) {
            watermarkTextView.setBackgroundResource(R.drawable.bg_record_publish_auth_name_content);
            watermarkTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            watermarkTextView.setBackgroundResource(R.drawable.bg_record_publish_auth_name_border);
            watermarkTextView.setTextColor(getResources().getColor(R.color.record_public_authority_text));
        }
    }

    @Override
    public void setSaveLocal(boolean isPrivate) {
        // true shows the "save video locally" icon and false shows the "don't save" icon.
        saveLocalImage.setImageResource(isPrivate ? R.drawable.icon_record_publish_save_video_local :
                R.drawable.icon_record_publish_unsave_video_local);
    }

    @Override
    public void showDraft(PublishDraftBean draft) {
        // A null draft or empty fields become empty strings, so setText and the cursor placement
        // below always get a non-null value.
        String title = draft == null || StringUtils.isEmpty(draft.title) ? "" : draft.title;
        String cosName = draft == null || StringUtils.isEmpty(draft.cosName) ? "" : draft.cosName;
        contentEdit.setText(title);
        cosNameEdit.setText(cosName);
        // Puts both cursors at the end of the restored text; any exception from setSelection is
        // printed and ignored.
        try {
            contentEdit.setSelection(title.length());
            cosNameEdit.setSelection(cosName.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTagsLoaded() {
        // Builds the tag recyclers only once the presenter's tag list is loaded, which is also
        // when selectTagAdapter first exists.
        updateVideoTagCount();
        initRecyclerViews();
    }

    @Override
    public void setSelectedTagsVisible(boolean syncCity) {
        // false only shows the placeholder and returns without refreshing; true hides it,
        // refreshes the selected grid and the count, and so needs onTagsLoaded to have run.
        if (!syncCity) {
            selectTagPlaceholder.setVisibility(View.VISIBLE);
            return;
        }
        selectTagPlaceholder.setVisibility(View.GONE);
        selectTagAdapter.notifyDataSetChanged();
        updateVideoTagCount();
    }

    @Override
    public void showTopics(List<TopicInfoBean> topicInfoBeanList) {
        // Switches from the normal form to the results list while topic results are on screen.
        normalLayout.setVisibility(View.GONE);
        searchTopicRecycler.setVisibility(View.VISIBLE);
        if (topicList == null) {
            topicList = new ArrayList<>();
        }
        topicList.clear();
        topicList.addAll(topicInfoBeanList);
        // Puts the typed keyword first as a new-topic entry, marked with a use count of "-1", when
        // there are no results or the first result's name differs from the keyword. For example,
        // keyword "run" with results ["running"] gives ["run", "running"].
        if (topicInfoBeanList.size() == 0 || !topicKeyword.equals(topicInfoBeanList.get(0).getTopicName())) {
            TopicInfoBean topicInfoBean = new TopicInfoBean();
            topicInfoBean.setUseUserCount("-1");
            topicInfoBean.setTopicName(topicKeyword);
            topicList.add(0, topicInfoBean);
        }
        // The adapter is created once over topicList, so later calls only update the keyword and
        // notify it of the change.
        if (topicAdapter == null) {
            topicAdapter = new TopicSearchAdapter(topicList, PublishActivity.this);
            searchTopicRecycler.setAdapter(topicAdapter);
            topicAdapter.setSearchKeyword(topicKeyword);
        } else {
            topicAdapter.setSearchKeyword(topicKeyword);
            topicAdapter.notifyDataSetChanged();
        }
        // The click listener is set again on every results update.
        topicAdapter.setOnTopicClickListener(new TopicSearchAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(final TopicInfoBean topicInfoBean) {
                String content = "";
                try {

                    content = contentEdit.getText().toString();
                    // Requires the last match of the keyword to start at index 1 or later, leaving
                    // room for the "#" before it; otherwise the click does nothing.
                    if (content.lastIndexOf(topicKeyword) - 1 < 0) {
                        return; //非法异常情况处理
                    }
                    normalLayout.setVisibility(View.VISIBLE);
                    searchTopicRecycler.setVisibility(View.GONE);
                    // Replaces the typed keyword with the chosen name plus a space. For example,
                    // "hi #ru" with the cursor at 6 has "ru" deleted from index 4, then "running "
                    // is inserted, giving "hi #running ".
                    contentEdit.getText().delete(content.lastIndexOf(topicKeyword), contentEdit.getSelectionStart());
                    String insertText = topicInfoBean.getTopicName() + " ";
                    contentEdit.getText().insert(contentEdit.getSelectionStart(), insertText);
                    // Only entries from the search result are registered with the presenter; the
                    // "-1" entry for the typed keyword is inserted as text only.
                    if (!"-1".equals(topicInfoBean.getUseUserCount())) {
                        ((PublishPresenter) presenter).addTopic(topicInfoBean);
                    }
                } catch (Exception e) {
                    // Any failure is logged with the topic, the text and the cursor position
                    // instead of being thrown.
                    Map<String, Object> map = new HashMap<>();
                    map.put("topicbean", topicInfoBean);
                    map.put("content", content);
                    map.put("insertposition", contentEdit.getSelectionStart());
                    map.put("exception", e);
                    LogUtils.logError(getString(R.string.record_topic_insert_unusual_text), map);
                }
            }
        });
    }

    @Override
    public void showAtUsers(Set<AtItemBean> atItemBeanList) {
        // Hands the set to the edit directly, so the edit and the caller share the same set.
        contentEdit.atItemBeans = atItemBeanList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draft-box mode only: the navigation icon is replaced by a bold left text view that carries
     * the back arrow and goes through onBackPressed, so onReady runs.
     */
    private void setupCancelButtons() {
        getToolbar().setNavigationIcon(null);
        TextView backTv = getLeftTitleView();
        styleTextView(backTv);
        backTv.setText("");
        backTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ab_common_toolbar_back_selector_white, 0, 0, 0);
        backTv.setCompoundDrawablePadding(DisplayUtils.dip2px(this, 8.0F));
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right-hand cancel button hides the keyboard and finishes directly, without calling
        // onBackPressed or the presenter's onReady.
        TextView cancelTv = getRightTitleView();
        cancelTv.setText(R.string.record_cancle);
        cancelTv.setBackgroundResource(0);// 清除默认背景
        styleTextView(cancelTv);
        cancelTv.setPadding(0, 0, 0, 0);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(PublishActivity.this);
                finish();
            }
        });
    }

    /**
     * Shared style for both toolbar buttons: visible, bold, 18 sp, white.
     */
    private void styleTextView(TextView textView) {
        textView.setVisibility(View.VISIBLE);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(18.0F);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 点击标签
     *
     * @param tagView 标签view
     * @param tagBean 标签数据
     */
    @Override
    public void onTagClick(SNTextView tagView, VideoTagBean tagBean) {
        ((PublishPresenter) presenter).reportTagClick(tagView, tagBean, "video_upload_tag_click");
        ((PublishPresenter) presenter).selectTag(tagBean);
    }

    /**
     * 移除标签
     *
     * @param tagView 标签view
     * @param tagBean 标签数据
     */
    @Override
    public void onUnclickableTagClick(SNTextView tagView, VideoTagBean tagBean) {
        ((PublishPresenter) presenter).reportTagClick(tagView, tagBean, "video_upload_select_tag_click");
        ((PublishPresenter) presenter).removeTag(tagBean);
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the page leaves the foreground.
        KeyboardUtils.hideSoftInput(this);
        super.onPause();
    }

    /**
     * 如果是点击文本框外的区域，那么收起键盘
     */
    @Override
    public boolean shouldHideKeyboard(View v, MotionEvent event) {
        // Applies only when the view in question is an EditText. The keyboard stays up for touches
        // on that edit, on the topic button or on the topic results list, so inserting "#" or
        // picking a topic does not close it.
        if (null != v && v instanceof EditText) {
            boolean inEdit = isTouchInside(v, event);
            boolean inTopicText = isTouchInside(topicTextView, event);
            boolean inRecyclerView = isTouchInside(searchTopicRecycler, event);
            return !inEdit && !inTopicText && !inRecyclerView;
        }
        return false;
    }

    /**
     * 判断点击的区域是否在view的范围内
     */
    private boolean isTouchInside(View view, MotionEvent event) {
        // Compares the touch point with the view's box in window coordinates. The comparisons are
        // strict, so edge pixels count as outside; for example, a 50×40 view at (100, 200) accepts
        // x in (100, 150) and y in (200, 240).
        int[] l = {0, 0};
        view.getLocationInWindow(l);
        int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left + view
                .getWidth();
        return event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom;
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }

    @Override
    public String getPageName() {
        // Page name string returned to the base class.
        return "publish";
    }

    @Override
    public Context getContext() {
        return PublishActivity.this;
    }

    @Override
    public boolean isImmersiveStatusBar() {
        // Requests an immersive status bar, which the 20 dp toolbar top margin allows for.
        return true;
    }

}
