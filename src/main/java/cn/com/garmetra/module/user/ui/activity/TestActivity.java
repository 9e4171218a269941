/*
 * A developer test screen whose buttons open other screens, fire one-off actions or send a
 * message. initView looks up every view and registers this activity as the click listener, so each
 * click arrives at onClick, which picks a branch by view id. The "music" button reads the link
 * field through parseLink into parsedId and parsedLink, then openPersonalPage passes both, plus
 * the news-id text, as extras on a route. initView has to run before any click, because every view
 * field stays null until it does.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.garmetra.lib.base.messagechannel.MessageChannelManager;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.config.ThirdPartyConfig;
import cn.com.garmetra.lib.ui.anim.view.ShakeAnimImageView;
import cn.com.garmetra.lib.ui.anim.view.like.LikeAnimButton;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.view.TestView;
import cn.com.garmetra.module.user.presenter.TestPresenter;

import com.sina.sngrape.router.Navigator;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.url.UrlParser;
import com.sn.lib.widgets.base.view.SNButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 测试界面
 */
public class TestActivity extends BaseBiuBiuActivity implements TestView {

    private SNButton recordButton;
    private ShakeAnimImageView commentImage;
    private LikeAnimButton likeButton;
    private Button musicButton;
    private EditText linkEdit;
    private EditText newsIdEdit;
    /**
     * Holds whatever UrlParser.getParam("id") returned on the last parseLink call. It keeps its
     * old value if that call throws before the assignment.
     */
    private String parsedId;
    /**
     * The link text up to its first '?', or the whole text when there is no '?'. parseLink sets
     * it.
     */
    private String parsedLink;
    private Button startButton;
    private Button stopButton;
    private Button settingButton;
    private Button userInfoEditButton;

    @Override
    public AbsPresenter createPresenter() {
        // Returns a TestPresenter built by buildPresenter. getVideoList casts presenter to this
        // type.
        return buildPresenter();
    }

    public TestPresenter buildPresenter() {
        return new TestPresenter();
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        // This layout must contain every id that initView looks up. A missing id makes
        // findViewById return null, and the following setOnClickListener call then throws
        // NullPointerException.
        return R.layout.activity_test;
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView tvTitle, TextView tvMenu) {

    }

    @Override
    public MvpView getMvpView() {
        return null;
    }

    @Override
    public String getPageName() {
        // A fixed page name, given to the base class as a string.
        return "TestActivity";
    }

    @Override
    public void initView(View root) {
        // Each cast must match the widget type declared in the layout, or it throws
        // ClassCastException at startup.
        recordButton = (SNButton) root.findViewById(R.id.btn_record);
        commentImage = (ShakeAnimImageView) root.findViewById(R.id.iv_comment);
        likeButton = (LikeAnimButton) root.findViewById(R.id.like_btn);
        musicButton = (Button) root.findViewById(R.id.btn_music);
        linkEdit = (EditText) root.findViewById(R.id.edt_link);
        newsIdEdit = (EditText) root.findViewById(R.id.edt_newsId);
        startButton = (Button) root.findViewById(R.id.btn_start);
        stopButton = (Button) root.findViewById(R.id.btn_stop);
        settingButton = (Button) root.findViewById(R.id.btn_setting);
        userInfoEditButton = (Button) root.findViewById(R.id.btn_user_info_edit);
        // These fields are declared near the end of the class but are assigned here like the rest.
        sendButton = (Button) root.findViewById(R.id.btn_send);
        verifyButton = (Button) root.findViewById(R.id.btn_vertify);
        logoutButton = (Button) root.findViewById(R.id.btn_logout);
        selfInfoButton = (Button) root.findViewById(R.id.btn_self_info);
        userInfoUpdateButton = (Button) root.findViewById(R.id.btn_userinfo_update);
        albumVideoButton = (Button) root.findViewById(R.id.btn_album_video);
        musicUploadButton = (Button) root.findViewById(R.id.btn_music_upload);
        musicEditButton = (Button) root.findViewById(R.id.btn_music_edit);
        bigImageButton = (Button) root.findViewById(R.id.btn_big_image);
        publishButton = (Button) root.findViewById(R.id.btn_publish);
        getCountButton = (Button) root.findViewById(R.id.btn_get_count);
        getMetaDataButton = (Button) root.findViewById(R.id.btn_get_meta_data);

        // Every registered view shares this one listener, so adding a button means adding both a
        // registration here and a branch in onClick. likeButton and the two EditTexts get no
        // listener.
        recordButton.setOnClickListener(this);
        commentImage.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        userInfoEditButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        selfInfoButton.setOnClickListener(this);
        userInfoUpdateButton.setOnClickListener(this);
        albumVideoButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        musicUploadButton.setOnClickListener(this);
        musicEditButton.setOnClickListener(this);
        bigImageButton.setOnClickListener(this);
        getCountButton.setOnClickListener(this);
        getMetaDataButton.setOnClickListener(this);

        // This button is registered without being kept in a field, since onClick only needs its
        // id.
        root.findViewById(R.id.btn_mqtt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The first matching branch wins. A view id that matches no branch does nothing.
        if (v.getId() == R.id.btn_record || v.getId() == R.id.iv_comment) {
        } else if (v.getId() == R.id.btn_music) {
            openPersonalPage();
        } else if (v.getId() == R.id.btn_start) {
            // Builds a router request for the path and starts it; no extras are attached.
            Navigator.getInstance().build("/record/draftBox").navigation();
        } else if (v.getId() == R.id.btn_stop) {

        } else if (v.getId() == R.id.btn_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v.getId() == R.id.btn_user_info_edit) {
            startActivity(new Intent(this, UserInfoEditActivity.class));
        } else if (v.getId() == R.id.btn_send || v.getId() == R.id.btn_vertify || v.getId() == R.id.btn_logout
                || v.getId() == R.id.btn_self_info || v.getId() == R.id.btn_userinfo_update) {
        } else if (v.getId() == R.id.btn_album_video) {
            // Opens the album route with the int extra KEY_TYPE_ALBUM set to 2. The publish branch
            // below sends exactly the same request.
            Navigator.getInstance().build("/record/albumActivity").withInt("KEY_TYPE_ALBUM", 2).navigation();
        } else if (v.getId() == R.id.btn_music_upload) {
        } else if (v.getId() == R.id.btn_music_edit) {
            Navigator.getInstance().build("/music/music/edit.pg").navigation();
        } else if (v.getId() == R.id.btn_publish) {
            Navigator.getInstance().build("/record/albumActivity").withInt("KEY_TYPE_ALBUM", 2).navigation();
        } else if (v.getId() == R.id.btn_big_image) {
            ArrayList<String> urlList = new ArrayList<String>();
            urlList.add("http://img.cdn.example/d2b752873515d8b9514c4048cd2d2af8.png");
            // ArrayList is Serializable, so the URL list can go as the "list" extra next to the
            // int "index".
            Navigator.getInstance().build("/common/imageBrowser.pg").withInt("index", 1).withSerializable("list", urlList).navigation();
        } else if (v.getId() == R.id.btn_get_count) {
            fetchCount();
        } else if (v.getId()==R.id.btn_mqtt) {
            // Sends one fixed JSON string to the named topic through the shared
            // MessageChannelManager; nothing from the screen goes into it.
            MessageChannelManager.getInstance().sendMessage("biubiu/nodejs_log_biubiu", "{\"_pk\":\"YOUR_PRODUCT_KEY\",\"_src\":\"\",\"_uk\":\"biubiu_app\",\"_v\":\"\",\"_cp\":{\"appid\":\"com.sina.logmanagerdemo\",\"appkey\":\"YOUR_APP_KEY\",\"appver\":\"1.1.2\",\"brand\":\"Xiaomi\",\"carrier\":\"\",\"chwm\":\"515_0\",\"device_id\":\"00000000000000000000000000000000\",\"did\":\"000000000000000\",\"from\":\"8011215000\",\"idfv\":\"\",\"mac\":\"00:00:00:00:00:00\",\"model\":\"MI 4LTE\",\"os\":\"android\",\"os_version\":\"4.4.4\",\"plt\":\"aphone\",\"pn\":\"\",\"rp\":\"1080x1920\"},\"_ep\":[{\"et\":\"app_start\",\"ek\":\"system\",\"method\":\"\",\"ref\":\"\",\"src\":\"\",\"timestamp\":\"1459408999\",\"attribute\":{\"type\":\"cold\"}}]}");
        } else if (v.getId()==R.id.btn_get_meta_data) {
            // Passes this activity as the context for loading metadata.
            ThirdPartyConfig.loadMetaData(this);
        }
    }

    private void openPersonalPage() {
        // parseLink must run first so that parsedLink and parsedId match the current text. For
        // example, the text "a/b?id=42" gives parsedLink "a/b".
        parseLink(linkEdit.getText().toString());
        Navigator.getInstance().build("/user/personal.pg").withString("personal", "test").withString("link", parsedLink).withString("id", parsedId)
                .withString("pageId",newsIdEdit.getText().toString()).navigation();
    }

    /**
     * 解析link类型
     */
    private void parseLink(String link) {
        // Starts as null and is assigned only if the UrlParser constructor succeeds.
        UrlParser urlUtils = null;
        try {
            urlUtils = new UrlParser(link);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logs every parsed query parameter as a key/value pair, for debugging only.
        Map<String, String> map = urlUtils.getParams();
        Iterator ir = map.entrySet().iterator();
        while (ir.hasNext()) {
            Map.Entry entry = (Map.Entry) ir.next();
            LogUtils.debug("TestActivity", "Key = " + (String) entry.getKey() +
                    ", Value = " + (String) entry.getValue());
        }

        try {
            parsedId = urlUtils.getParam("id");
            // Cuts at the first '?' only: "a/b?x=1?y" becomes "a/b", and "a/b" with no '?' stays
            // as it is.
            if (link.contains("?")) {
                parsedLink = link.substring(0, link.indexOf("?"));
            } else {
                parsedLink = link;
            }
            // Logs the two values just set.
            LogUtils.debug(new Object[]{"TestActivity", "mId= " + parsedId + " mLink= " + parsedLink});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a View, the form an android:onClick layout attribute needs. It opens the video route
     * with fixed extras.
     */
    public void goPlayList(View view) {
        Navigator.getInstance().build("/play/video.pg")
                .withString("position", "1")
                .withString("id", "213")
                .withString("type", "4")
                .withInt("web_hash", 12312)
                .navigation();
    }

    /**
     * Casts the inherited presenter to TestPresenter. This throws ClassCastException if presenter
     * holds a different type.
     */
    public void getVideoList(View view) {
        ((TestPresenter) presenter).queryUserService();
    }

    /**
     * These buttons are assigned in initView and have their clicks handled in onClick.
     */
    private Button sendButton;
    private Button verifyButton;
    private Button logoutButton;
    private Button selfInfoButton;
    private Button userInfoUpdateButton;
    private Button albumVideoButton;
    private Button musicUploadButton;
    private Button bigImageButton;
    private Button musicEditButton;
    private Button publishButton;
    private Button getCountButton;
    private Button getMetaDataButton;

    private void fetchCount() {
    }
}
