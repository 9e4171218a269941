/*
 * Lets a signing-in user set an avatar and a nickname, then sends both through the shared
 * UserPresenter. Tapping the avatar opens a sheet for camera or album; each choice first requests
 * permissions, then launches a picker with request code 100 or 101. Either result is passed to
 * LoginClipImageActivity with code 102, and its result is shown in the avatar view and uploaded.
 * The start button is enabled only while the trimmed nickname is non-empty, and uploads the
 * nickname together with token. When the presenter calls showUserInfo, the keyboard is hidden and
 * the hosting activity is finished.
 */
package cn.com.garmetra.module.user.ui.fragment.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuFragment;
import cn.com.garmetra.lib.config.ThirdPartyConfig;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.UserPresenter;
import cn.com.garmetra.module.user.ui.activity.LoginClipImageActivity;
import cn.com.garmetra.module.user.view.UserInfoView;

import com.common.lib.base.ui.activity.BaseActivity;
import com.common.lib.image.ImageLoader;
import com.sn.lib.dialog.ActionSheetDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.permission.PermissionCallback;
import com.sn.lib.permission.PermissionItem;
import com.sn.lib.permission.PermissionRequest;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.StatusBarUtil;
import com.sn.lib.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录的时候的头像和昵称的输入
 */
public class LoginHeadNickFragment extends BaseBiuBiuFragment
        implements View.OnClickListener, UserInfoView {

    private ImageView headImageView;
    private ImageView backButton;
    private EditText nickEditText;
    private TextView startButton;
    /**
     * Local file path of the cropped avatar, set when the crop result (code 102) arrives and
     * passed to uploadImage.
     */
    private String localImagePath;
    /**
     * File the camera app is told to write into; it is saved in the instance state so the code-100
     * result can still find it if the fragment is recreated while the camera is open.
     */
    private File cameraFile;
    private TextWatcher nickTextWatcher;
    /**
     * Stays null until showError assigns it, and is sent with the nickname when the start button
     * is pressed.
     */
    private String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path written by onSaveInstanceState under the same
        // "camera_file" key; with no saved path, cameraFile stays null.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            cameraFile = new File(savedInstanceState.getString("camera_file"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public AbsPresenter createPresenter() {
        // Uses the process-wide UserPresenter singleton rather than a new instance, so presenter
        // state is shared with other users of getInstance.
        return getUserPresenter();
    }

    @Override
    public int getLayoutId() {

        return R.layout.fragment_login_head_nick;
    }

    @Override
    public void initView(View view) {
        // The status bar colour is set before the views are bound, and the title bar is hidden
        // both here and inside applyStatusBarColor.
        applyStatusBarColor();
        headImageView = view.findViewById(R.id.iv_user_login_icon_head);
        backButton = view.findViewById(R.id.iv_user_login_back);
        nickEditText = view.findViewById(R.id.edt_main_login_nick_name);
        startButton = view.findViewById(R.id.tv_user_login_start_biu);
        bindListeners();

        // getActivity() can be null when the fragment is detached, so the cast result is checked
        // before use.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.hideTitleBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The status bar colour belongs to the whole activity and the back button changes it, so
        // it is reapplied whenever this fragment becomes visible again.
        if (!hidden) {
            applyStatusBarColor();
        }
        super.onHiddenChanged(hidden);
    }

    private void bindListeners() {
        headImageView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        nickTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptiness is tested on the trimmed text, so a nickname of only spaces disables
                // the button, while the 20-character limit below counts the untrimmed text, spaces
                // included.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    LogUtils.d("LoginHeadNickFragment", "onTextChanged== " + s);
                    setButtonEnabled(true);
                    // Pasting 25 characters gives s.length() 25, so the text is cut to its first
                    // 20 and a toast is shown; setText fires this watcher again with 20
                    // characters, which then takes the else branch and only moves the cursor to
                    // the end.
                    if (s.length() > 20) {
                        nickEditText.setText(s.toString().substring(0, 20));
                        nickEditText.setSelection(20);
                        ToastUtils.show(R.string.user_limit_toast);
                    } else {
                        nickEditText.setSelection(s.length());
                    }
                } else {
                    LogUtils.d("LoginHeadNickFragment", "onTextChanged== not match" + s);
                    setButtonEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        nickEditText.addTextChangedListener(nickTextWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watcher registered in bindListeners from the EditText.
        nickEditText.removeTextChangedListener(nickTextWatcher);
    }

    private void setButtonEnabled(boolean enabled) {
        // Besides enabling or disabling the button, it swaps the background between the selector
        // drawable and the disabled drawable.
        if (enabled) {
            startButton.setEnabled(true);
            startButton.setBackgroundResource(R.drawable.selector_user_login_button_ok_1);
        } else {
            startButton.setEnabled(false);
            startButton.setBackgroundResource(R.drawable.user_login_button_ok_1_unenable);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_user_login_back) {
            // Resets the status bar to the common user colour before leaving, undoing the
            // transparent or pink colour set by applyStatusBarColor.
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.user_color_common), 0);
            getActivity().onBackPressed();
        } else if (viewId == R.id.iv_user_login_icon_head) {
            showAvatarDialog(v);
        } else if (viewId == R.id.tv_user_login_start_biu) {
            ((UserPresenter) presenter).uploadUserInfoBasic(nickEditText.getText().toString(), this.token);
        }
    }

    private void showAvatarDialog(View targetView) {
        // The sheet is anchored to the tapped view and cannot be cancelled; each item runs a
        // permission check whose completion opens the camera or the album.
        new ActionSheetDialog(getActivity())
                .builder()
                .setAnchor(targetView)
                .setTag("sn_dialog")
                .setCancelable(false)
                .addSheetItem(R.string.user_take_picture, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        checkCameraPermission(getActivity());
                    }
                })
                .addSheetItem(R.string.user_choose_picture_from_album, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        checkPhotoPermission(getActivity());
                    }
                })
                .show();
    }

    /**
     * A null activity (the fragment is detached) only logs and returns, so no permission dialog or
     * camera is started.
     */
    private void checkCameraPermission(Activity activity) {
        LogUtils.d("LoginHeadNickFragment", "checkPermisionCamera");
        if (activity == null) {
            LogUtils.d("LoginHeadNickFragment", "checkPermisionCamera activity is null");
            return;
        }

        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        // The camera path asks for CAMERA and WRITE_EXTERNAL_STORAGE together; the camera is
        // opened from onFinish, while onClose, onDeny and onGuarantee only log.
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA,
                activity.getString(R.string.permission_camera),
                R.drawable.ic_permission_camera));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                activity.getString(R.string.permission_write_external),
                R.drawable.ic_permission_micro_phone));
        PermissionRequest.create(activity)
                .title(activity.getString(R.string.permission_dialog_title))
                .permissions(permissionItems)
                .message(activity.getString(R.string.permission_dialog_msg))
                .animStyle(R.style.PermissionAnimScale)
                .style(R.style.PermissionDefaultBlueStyle)
                .request(new PermissionCallback() {
                    @Override
                    public void onClose(String unGuaranteePermission) {
                        LogUtils.d("LoginHeadNickFragment", "onClose");

                    }

                    @Override
                    public void onFinish() {
                        LogUtils.d("LoginHeadNickFragment", "onFinish");
                        openCamera();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        LogUtils.d("LoginHeadNickFragment", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        LogUtils.d("LoginHeadNickFragment", "onGuarantee");

                    }
                });

    }

    /**
     * Same flow as checkCameraPermission, but it asks only for WRITE_EXTERNAL_STORAGE and opens
     * the album from onFinish.
     */
    private void checkPhotoPermission(Activity activity) {
        LogUtils.d("LoginHeadNickFragment", "checkPermisionPhoto");
        if (activity == null) {
            LogUtils.d("LoginHeadNickFragment", "checkPermisionPhoto activity is null");
            return;
        }

        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                activity.getString(R.string.permission_write_external),
                R.drawable.ic_permission_camera));
        PermissionRequest.create(activity)
                .title(activity.getString(R.string.permission_dialog_title))
                .permissions(permissionItems)
                .message(activity.getString(R.string.permission_dialog_msg))
                .animStyle(R.style.PermissionAnimScale)
                .style(R.style.PermissionDefaultBlueStyle)
                .request(new PermissionCallback() {
                    @Override
                    public void onClose(String unGuaranteePermission) {
                        LogUtils.d("LoginHeadNickFragment", "onClose");
                    }

                    @Override
                    public void onFinish() {
                        LogUtils.d("LoginHeadNickFragment", "onFinish");
                        openAlbum();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        LogUtils.d("LoginHeadNickFragment", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        LogUtils.d("LoginHeadNickFragment", "onGuarantee");
                    }
                });

    }

    private void openAlbum() {
        LogUtils.i("LoginHeadNickFragment", "*****************打开图库********************");
        // Picks from the device's external image store through a system chooser; the selected
        // image's URI comes back with request code 101.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), 101);
    }

    private void openCamera() {
        LogUtils.i("LoginHeadNickFragment", "*****************打开相机********************");
        // A new file is named with the current time in milliseconds plus ".jpg" inside the "image"
        // folder of the storage cache directory, which ensureDir is called on first; it replaces
        // any earlier cameraFile.
        cameraFile = new File(FileUtils.ensureDir(StorageDirs.getCacheDir() + File.separator + "image" + File.separator), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getActivity(), ThirdPartyConfig.packageName + ".provider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes form one chain: 100 (camera) and 101 (album) both lead to the crop
        // screen, whose result comes back as 102.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {

                    // The photo is read from cameraFile rather than from data, because the camera
                    // wrote its output to the URI passed in EXTRA_OUTPUT.
                    startClipImage(Uri.fromFile(cameraFile));
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    // The album result carries the chosen image's URI in data.
                    Uri uri = data.getData();
                    LogUtils.d("LoginHeadNickFragment", "onActivityResult  == uri== " + uri.getPath());
                    startClipImage(uri);
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // A crop result without a URI ends the method here, leaving both the avatar
                    // view and localImagePath unchanged.
                    if (uri == null) {
                        return;
                    }
                    // The cropped image's URI is turned into a file path, which is used both for
                    // the preview, resized to the avatar view's current size, and for the upload.
                    localImagePath = FileUtils.getPath(getActivity(), uri);
                    LogUtils.d("LoginHeadNickFragment", "upload image local path== " + localImagePath);
                    ImageLoader
                            .getInstance()
                            .newRequest()
                            .with(this)
                            .load(localImagePath)
                            .resize(headImageView.getWidth(), headImageView.getHeight())
                            .into(headImageView)
                            .start();
                    ((UserPresenter) presenter).uploadImage(localImagePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开启裁剪图片
     */
    public void startClipImage(Uri uri) {
        // A null URI is ignored, so no crop screen is started.
        if (uri == null) {
            return;
        }
        // 开启一个新的Activity进行图片裁剪
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginClipImageActivity.class);
        intent.setData(uri);
        // The crop screen receives the source image as its intent data and returns the cropped
        // image under request code 102.
        startActivityForResult(intent, 102);
    }

    public UserPresenter getUserPresenter() {
        // The same singleton createPresenter returns, so the casts of presenter in onClick and
        // onActivityResult refer to this object.
        return UserPresenter.getInstance();
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        // Called by the presenter once the user info has been uploaded; it closes the whole
        // hosting activity instead of moving to another fragment.
        LogUtils.d("LoginHeadNickFragment", "onHeadNickUpLoadFinished== " + userInfo);
        LogUtils.log("upload head icon and nick finished userInfo: " + userInfo);
        KeyboardUtils.hideKeyboard(getActivity());
        Activity activity = getActivity();
        // Skips finish() when the fragment is detached or the activity is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.finish();
    }

    @Override
    public void onLoginSuccess(boolean success, UserInfo userInfo) {

    }

    @Override
    public void showError(String mess) {
        this.token = mess;
    }

    @Override
    public MvpView getViewContract() {
        // The fragment itself acts as the view contract the presenter calls back into.
        return this;
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returning true for the back key reports it as handled, so super.onKeyDown is not reached for
     * it; leaving the screen then depends on the back button's onBackPressed call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void applyStatusBarColor() {
        // Above KitKat the status bar is made transparent; on KitKat and below the pink colour is
        // used instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.transparent), 0);
        } else {
            StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.color_pink_3), 0);
        }
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.hideTitleBar();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public String getPageName() {
        // Fixed page identifier returned to the base fragment; changing it changes the name this
        // screen is reported under.
        return "login_input_nick_avatar";
    }
}
