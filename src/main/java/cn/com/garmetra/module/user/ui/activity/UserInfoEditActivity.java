/*
 * Lets the user edit their profile (avatar, nickname, signature, gender, birthday) and save it
 * through UserPresenter. initView finds the views, sets up the birthday picker, the click and text
 * listeners, then fills the fields from presenter.getUserInfo(). A new avatar goes from the camera
 * or gallery to the crop screen, then is shown in headImage from its local path and passed to
 * presenter.uploadImage; the URL the presenter hands back through showError is kept in avatarUrl.
 * Saving asks for confirmation, then sends the nickname, avatarUrl, gender, birthday and signature
 * with requestUserInfoUpload and logs a tracking event; onRefreshComplete and showLoading both
 * finish the activity.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.garmetra.lib.base.bean.user.UserInfo;
import cn.com.garmetra.lib.base.jscore.LogReportHelper;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.lib.base.ui.BaseBiuBiuActivity;
import cn.com.garmetra.lib.config.ThirdPartyConfig;
import cn.com.garmetra.module.user.R;
import cn.com.garmetra.module.user.presenter.UserPresenter;
import cn.com.garmetra.module.user.ui.view.CustomDatePicker;
import cn.com.garmetra.module.user.view.UserInfoView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.common.lib.image.ImageLoader;
import com.sn.lib.dialog.ActionSheetDialog;
import com.sn.lib.dialog.AlertDialog;
import com.sn.lib.mvp.AbsPresenter;
import com.sn.lib.mvp.MvpView;
import com.sn.lib.permission.PermissionCallback;
import com.sn.lib.permission.PermissionRequest;
import com.sn.lib.permission.PermissionItem;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.KeyboardUtils;
import com.sn.lib.utils.LogUtils;
import com.sn.lib.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered with ARouter under /user/edit.pg, so other modules open this screen by that path
 * rather than by class.
 */
@Route(path = "/user/edit.pg")
public class UserInfoEditActivity extends BaseBiuBiuActivity<UserPresenter> implements UserInfoView {

    private CustomDatePicker birthdayPicker;
    /**
     * Date the birthday picker opens at; fillUserInfo replaces it with a stored birthday, and a
     * date picked in the picker changes only birthdayView, not this field.
     */
    private String birthday = "1998-01-01";
    private TextView genderView;
    private ActionSheetDialog genderSheet;
    private ActionSheetDialog photoSheet;
    private ImageView headImage;
    private EditText nickEdit;
    private TextView biuNumView;
    private EditText signatureEdit;
    private TextView birthdayView;
    /**
     * Server URL of the uploaded avatar; null until showError delivers one, and sent as it stands,
     * null included, on save and in the tracking event.
     */
    private String avatarUrl;
    private AlertDialog confirmDialog;
    /**
     * Target file for the camera photo; its path survives activity recreation through
     * onSaveInstanceState so request 100 can still read it back.
     */
    private File captureFile;
    private String localImagePath;
    /**
     * Watchers are held in fields so onDestroy can remove the same instances.
     */
    private TextWatcher nickWatcher;
    private TextWatcher signatureWatcher;


    /**
     * Returns UserPresenter.getInstance(); createPresenter delegates here.
     */
    public UserPresenter buildPresenter() {
        return UserPresenter.getInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info_edit;
    }


    @Override
    public void initView(View rootView) {
        headImage = rootView.findViewById(R.id.iv_user_edit_head);
        nickEdit = rootView.findViewById(R.id.edt_user_edit_nick);
        biuNumView = rootView.findViewById(R.id.tv_user_edit_biu_num);
        signatureEdit = rootView.findViewById(R.id.edt_user_edit_signature);
        genderView = rootView.findViewById(R.id.tv_user_edit_gender);
        birthdayView = rootView.findViewById(R.id.tv_user_edit_birthday);
        // The views must be found before these calls, and fillUserInfo runs last so a stored
        // birthday overwrites the current date that initDatePicker writes into birthdayView.
        initDatePicker();
        initListeners();
        fillUserInfo();
    }

    @Override
    public void initToolbar(Toolbar toolbar, TextView mTvTitle, TextView mTvRightBtn) {
        mTvTitle.setText(R.string.user_info);
        mTvRightBtn.setText(R.string.user_save);
        mTvRightBtn.setVisibility(View.VISIBLE);
        // The right button shares onClick with the other views and is told apart there by its id
        // tv_right_btn.
        mTvRightBtn.setOnClickListener(this);
    }

    private void initDatePicker() {
        // Current date and time as yyyy-MM-dd HH:mm; the text before the space becomes the default
        // birthday label, and the full string goes to CustomDatePicker after the fixed 1960-01-01
        // 00:00 value.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        birthdayView.setText(now.split(" ")[0]);
        birthdayPicker = new CustomDatePicker(this, new CustomDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String dateTime) {
                // Keeps only the text before the first space, dropping any time part and leaving
                // the yyyy-MM-dd date for the label.
                birthdayView.setText(dateTime.split(" ")[0]);
            }
        }, "1960-01-01 00:00", now);
        birthdayPicker.setShowTime(false);
        birthdayPicker.setLoop(false);
    }

    private void initListeners() {
        headImage.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        biuNumView.setOnClickListener(this);
        // Caps the nickname at 20 characters: input that reaches 21 is replaced by its first 20,
        // and that setText fires onTextChanged again with length 20, which fails the > 20 test, so
        // the re-entry stops after one round.
        nickWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("onTextChanged", s.toString());
                if (s.length() > 20) {
                    nickEdit.setText(s.toString().substring(0, 20));
                    ToastUtils.show(R.string.user_limit_toast);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        nickEdit.addTextChangedListener(nickWatcher);

        // Same 20-character cap for the signature; because setText fires watchers, it also trims a
        // longer stored description written by fillUserInfo and shows the limit toast then.
        signatureWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug("onTextChanged", s.toString());
                if (s.length() > 20) {
                    signatureEdit.setText(s.toString().substring(0, 20));
                    ToastUtils.show(R.string.user_limit_toast);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        signatureEdit.addTextChangedListener(signatureWatcher);
    }


    private void fillUserInfo() {
        // With no user info every field keeps its layout default and birthdayView keeps the
        // current date.
        UserInfo info = presenter.getUserInfo();
        if (info != null) {
            // The avatar is loaded only when a URL is stored, sized to headImage's width and
            // height at this moment.
            if (!TextUtils.isEmpty(info.getAvatar())) {
                ImageLoader
                        .getInstance()
                        .newBuilder()
                        .with(this)
                        .load(info.getAvatar())
                        .resize(headImage.getWidth(), headImage.getHeight())
                        .into(headImage)
                        .submit();
            }
            String nick = info.getNickname();
            if (!TextUtils.isEmpty(nick)) {
                // Nicknames shorter than 20 characters are shown whole; 20 or more are cut to the
                // first 20, so a 25-character nickname shows its first 20 with the cursor at index
                // 20.
                if (nick.length() < 20) {
                    nickEdit.setText(nick);
                    nickEdit.setSelection(nick.length());
                } else {
                    nickEdit.setText(nick.substring(0, 20));
                    nickEdit.setSelection(20);
                }
            }
            if (!TextUtils.isEmpty(info.getBiuId())) {
                biuNumView.setText(info.getBiuId());
            }
            if (!TextUtils.isEmpty(info.getDescription())) {
                signatureEdit.setText(info.getDescription());
                signatureEdit.setSelection(signatureEdit.getText().length());
            }
            // Only "1" maps to male; any other non-empty value, such as "0" or "2", shows female.
            if (!TextUtils.isEmpty(info.getGender())) {
                genderView.setText(info.getGender().equals("1") ? getString(R.string.user_gender_male) : getString(R.string.user_gender_female));
            }
            // A stored birthday replaces the label text and becomes the picker's starting value.
            if (!TextUtils.isEmpty(info.getBirthday())) {
                birthdayView.setText(info.getBirthday());
                birthday = info.getBirthday();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before every branch, so it is closed before any dialog, sheet or
        // picker opens.
        KeyboardUtils.hideSoftInput(this);
        if (view.getId() == R.id.tv_right_btn) {
            showConfirmDialog(view);
        } else if (view.getId() == R.id.iv_user_edit_head) {
            showAvatarDialog(view);
        } else if (view.getId() == R.id.tv_user_edit_gender) {
            showGenderDialog(view);
        } else if (view.getId() == R.id.tv_user_edit_birthday) {
            // Opens at the birthday field, which holds the stored birthday or 1998-01-01.
            birthdayPicker.show(birthday);
        } else if (view.getId() == R.id.tv_user_edit_biu_num) {
            // Copies whatever text the number label shows at the time of the click.
            copyBiuNum(biuNumView.getText().toString());
        }
    }

    private void copyBiuNum(String number) {
        // An empty label, when no biu id was loaded, copies nothing and shows no toast.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        ClipboardManager systemService = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label comes from R.string.user_num_biubiu; the clip text is the number itself.
        systemService.setPrimaryClip(ClipData.newPlainText(getResources().getString(R.string.user_num_biubiu), number));
        ToastUtils.show(R.string.user_biu_num_copyed);
    }

    private void showConfirmDialog(View view) {
        // Built once and reused; its confirm callback reads the views when pressed, so it sends
        // the values present at confirm time, not at build time.
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog(this);
            confirmDialog.setDialogTitle(getString(R.string.user_is_confirm_edit))
                    .setConfirmText(getString(R.string.user_confirm))
                    .setCancelText(getString(R.string.user_cancel))
                    .setConfirmCallback(new AlertDialog.ActionListener() {
                        @Override
                        public void onAction(AlertDialog alertDialog) {
                            // Gender and birthday are sent as the label texts on screen, such as
                            // the localized male or female string, not as the "1" code
                            // fillUserInfo reads.
                            presenter.requestUserInfoUpload(nickEdit.getText().toString(), avatarUrl, genderView.getText().toString(), birthdayView.getText().toString(), signatureEdit.getText().toString());
                            trackSaveEvent();
                        }
                    });
        }
        // Owner view and event tag are reapplied before each show.
        confirmDialog.setOwner(view);
        confirmDialog.setEventTag("alert_dialog");
        confirmDialog.show();
    }

    private void trackSaveEvent() {
        // Tracking params are keyed by localized string resources and hold nickname, avatar URL,
        // gender and birthday; the signature is not included.
        Map<String, Object> params = new HashMap<>();
        params.put(getString(R.string.user_nick_name), nickEdit.getText().toString());
        params.put(getString(R.string.user_head_icon), avatarUrl);
        params.put(getString(R.string.user_gender), genderView.getText().toString());
        params.put(getString(R.string.user_birthday), birthdayView.getText().toString());
        // The event name comes from the VIEW_USER_INFO_EDIT_SAVE string resource.
        LogReportHelper.reportCustomEvent("end", null, null, getString(R.string.VIEW_USER_INFO_EDIT_SAVE), "", params);
    }

    @Override
    public void showLoading() {
        LogUtils.debug("UserInfoEditActivity", "onUpdateInfoFinished");
        finish();
    }

    private void showGenderDialog(View view) {
        // A new sheet is built on each tap and kept in genderSheet so onDestroy can dismiss it; a
        // choice only sets the label text, which save later sends.
        genderSheet = new ActionSheetDialog(this).builder()
                .bindView(view)
                .setEventTag("sn_dialog")
                .setCancelable(false)
                .addSheetItem(R.string.user_gender_male, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        genderView.setText(getString(R.string.user_gender_male));
                    }
                })
                .addSheetItem(R.string.user_gender_female, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        genderView.setText(getString(R.string.user_gender_female));
                    }
                });
        genderSheet.show();
    }


    private void showAvatarDialog(View view) {
        // Same pattern for the avatar source, but cancelable; each item first runs a permission
        // request before opening the camera or gallery.
        photoSheet = new ActionSheetDialog(this).builder()
                .bindView(view)
                .setEventTag("sn_dialog")
                .setCancelable(true)
                .addSheetItem(R.string.user_take_picture, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // 权限校验后 开始拍照
                        checkCameraPermission();

                    }
                })
                .addSheetItem(R.string.user_choose_picture_from_album, new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // 权限校验后 选择图片
                        checkPhotoPermission();
                    }
                });
        photoSheet.show();
    }

    private void checkCameraPermission() {
        LogUtils.debug("UserInfoEditActivity", "checkPermissionCamera");
        // The camera flow asks for CAMERA and WRITE_EXTERNAL_STORAGE; openCamera is called only
        // from onFinish, while onClose, onDeny and onGuarantee only log.
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, getString(R.string.permission_camera), R.drawable.ic_permission_camera));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_external), R.drawable.ic_permission_micro_phone));
        PermissionRequest.with(this)
                .setTitle(getString(R.string.permission_dialog_title))
                .setPermissions(permissionItems)
                .setMessage(getString(R.string.permission_dialog_msg))
                .setAnimStyle(R.style.PermissionAnimScale)
                .setStyle(R.style.PermissionDefaultBlueStyle)
                .checkPermissions(new PermissionCallback() {
                    @Override
                    public void onClose(String s) {
                        LogUtils.debug("UserInfoEditActivity", "onClose");
                    }

                    @Override
                    public void onFinish() {
                        LogUtils.debug("UserInfoEditActivity", "onFinish");
                        //开始拍照
                        openCamera();
                    }

                    @Override
                    public void onDeny(String s, int i) {
                        LogUtils.debug("UserInfoEditActivity", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String s, int i) {
                        LogUtils.debug("UserInfoEditActivity", "onGuarantee");
                    }
                });
    }

    private void checkPhotoPermission() {
        LogUtils.debug("UserInfoEditActivity", "checkPermissionPhoto");
        // The gallery flow asks only for WRITE_EXTERNAL_STORAGE; openAlbum is called only from
        // onFinish.
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_external), R.drawable.ic_permission_camera));
        PermissionRequest.with(this)
                .setTitle(getString(R.string.permission_dialog_title))
                .setPermissions(permissionItems)
                .setMessage(getString(R.string.permission_dialog_msg))
                .setAnimStyle(R.style.PermissionAnimScale)
                .setStyle(R.style.PermissionDefaultBlueStyle)
                .checkPermissions(new PermissionCallback() {
                    @Override
                    public void onClose(String s) {
                        LogUtils.debug("UserInfoEditActivity", "onClose");
                    }

                    @Override
                    public void onFinish() {
                        LogUtils.debug("UserInfoEditActivity", "onFinish");
                        // 打开图库
                        openAlbum();
                    }

                    @Override
                    public void onDeny(String s, int i) {
                        LogUtils.debug("UserInfoEditActivity", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String s, int i) {
                        LogUtils.debug("UserInfoEditActivity", "onGuarantee");
                    }
                });
    }

    private void openAlbum() {
        LogUtils.info("UserInfoEditActivity", "*****************打开图库********************");
        // ACTION_PICK over the external image store, wrapped in a chooser; the picked content Uri
        // comes back in data under request code 101.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 打开 图片选择界面
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), 101);
    }

    private void openCamera() {
        LogUtils.info("UserInfoEditActivity", "*****************打开相机********************");
        // A new file under the image folder of the cache dir, named by the current millisecond
        // time, so each shot gets its own file.
        captureFile = new File(FileUtils.createDir(StorageDirs.getCacheDir() + File.separator + "image" + File.separator),
                System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, ThirdPartyConfig.packageName + ".provider", captureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        }
        // The camera writes to captureFile through EXTRA_OUTPUT, so the request 100 result reads
        // that file rather than the returned Intent.
        startActivityForResult(intent, 100);
    }

    /**
     * Hands the image Uri to LoginClipImageActivity under request 102; a null Uri does nothing.
     */
    public void cropImage(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, LoginClipImageActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 100 camera, 101 gallery, 102 crop; each case acts only on RESULT_OK, so a
        // cancelled step changes nothing.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // 剪裁图片
                    cropImage(Uri.fromFile(captureFile));
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    LogUtils.debug("UserInfoEditActivity", "onActivityResult  == uri== " + uri.getPath());
                    // 剪裁图片
                    cropImage(uri);
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // The cropped image's Uri is turned into a file path; a null Uri returns
                    // without changing the avatar.
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    localImagePath = FileUtils.getPathFromUri(this, uri);
                    LogUtils.debug("UserInfoEditActivity", "upload image local path== " + localImagePath);

                    // The local image is shown right away while the upload runs; the server URL
                    // arrives later through showError.
                    ImageLoader
                            .getInstance()
                            .newBuilder()
                            .with(this)
                            .load(localImagePath)
                            .resize(headImage.getWidth(), headImage.getHeight())
                            .into(headImage)
                            .submit();
                    // 上传文件
                    presenter.uploadImage(localImagePath);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showError(String url) {
        // Stores the URL delivered by the presenter as avatarUrl, which the next save and tracking
        // event send.
        this.avatarUrl = url;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a photo was started, so a recreated activity can rebuild captureFile.
        if (captureFile != null) {
            outState.putString("capture_file", captureFile.getAbsolutePath());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // captureFile is set only when a path was saved; otherwise it keeps its current value.
        String path = savedInstanceState.getString("capture_file");
        if (path != null) {
            captureFile = new File(path);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the picker, closes open sheets and removes the watchers added in initListeners.
        super.onDestroy();
        if (birthdayPicker != null) {
            birthdayPicker.destroy();
        }
        dismissDialog(genderSheet);
        dismissDialog(photoSheet);
        nickEdit.removeTextChangedListener(nickWatcher);
        signatureEdit.removeTextChangedListener(signatureWatcher);
    }

    private void dismissDialog(ActionSheetDialog sheet) {
        // Sheets never opened are skipped; any exception from isShowing or dismiss is logged and
        // swallowed so onDestroy still goes on to remove the watchers.
        if (sheet == null) {
            return;
        }
        try {
            if (sheet.isShowing()) {
                sheet.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    @Override
    public void onRefreshComplete() {
        finish();
    }

    /**
     * Profile display and login callbacks from UserInfoView have no effect on this screen.
     */
    @Override
    public void showUserInfo(UserInfo user) {

    }

    @Override
    public void onLoginSuccess(boolean followed, UserInfo user) {

    }

    @Override
    public String getPageName() {
        return "user_info_edit";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public MvpView getMvpView() {
        return this;
    }


    @Override
    public AbsPresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * hideLoading and handleNewIntent do nothing here.
     */
    @Override
    public void hideLoading() {

    }

    @Override
    public void handleNewIntent(Intent newIntent) {

    }
}
