/*
 * Lets a user choose between taking a photo and picking one from the gallery, and starts the
 * matching system activity. showPhotoSourceDialog shows a two-item action sheet; each item first
 * requests runtime permissions through PermissionRequest and calls back into the caller's
 * ImageSourceListener only from its permission callbacks. openCamera and openGallery start the
 * capture or pick with request codes 100 and 101, so the result arrives in that Activity's
 * onActivityResult; openCamera returns the file the photo is written to. All methods are static
 * and share only the patch field.
 */
package cn.com.garmetra.module.message.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.module.message.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.dialog.ActionSheetDialog;
import com.sn.lib.permission.PermissionCallback;
import com.sn.lib.permission.PermissionItem;
import com.sn.lib.permission.PermissionRequest;
import com.sn.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 图片工具，用于拍照、相册选择
 */
public class ImagePickerUtils {
    /**
     * Patch slot read by PatchProxy in every static method here; the anonymous listeners each
     * declare their own.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * @desc: 显示拍照弹框
     */
    public static void showPhotoSourceDialog(Context context, View anchor, ImageSourceListener listener) {
        // Set once a tracking call has run, so at most one of the four VdsAgent checks below
        // reports the dialog, the first matching base class winning.
        int shown = 0;
        if (PatchProxy.proxy(new Object[]{context, anchor, listener}, (Object) null, changeQuickRedirect, true, 1493, new Class[]{Context.class, View.class, ImageSourceListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // The first item, labelled take photo, leads to the camera permission check and the
        // second, labelled choose from album, to the storage check. Both listeners capture
        // listener and call it only from the permission callbacks.
        ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setAnchorView(anchor).setTag("sn_dialog").setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("拍照", new ActionSheetDialog.OnSheetItemClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(int which) {
                if (!PatchProxy.proxy(new Object[]{Integer.valueOf(which)}, this, changeQuickRedirect, false, 1500, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                    ImagePickerUtils.checkCameraPermission(listener);
                }
            }
        }, "pic", null).addSheetItem("从相册选择", new ActionSheetDialog.OnSheetItemClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(int which) {
                if (!PatchProxy.proxy(new Object[]{Integer.valueOf(which)}, this, changeQuickRedirect, false, 1499, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                    ImagePickerUtils.checkPhotoPermission(listener);
                }
            }
        }, "camera", null);
        dialog.show();
        // GrowingIO tracking of the shown dialog, by its matching base class
        if (VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) dialog);
            shown = 1;
        }
        // Each later check runs only if no earlier one matched.
        if (shown == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) dialog);
            shown = 1;
        }
        if (shown == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
            shown = 1;
        }
        if (shown == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
        }
    }

    /**
     * Requests CAMERA and WRITE_EXTERNAL_STORAGE together in one prompt whose title, message,
     * labels and icons come from module resources. Only onFinish forwards to
     * listener.onCameraPermitted; close, deny and guarantee just log, so the listener hears
     * nothing on those paths.
     */
    private static void checkCameraPermission(ImageSourceListener listener) {
        if (!PatchProxy.proxy(new Object[]{listener}, (Object) null, changeQuickRedirect, true, 1494, new Class[]{ImageSourceListener.class}, Void.TYPE).isSupported) {
            Log.i("checkPermisionCamera", "checkPermisionCamera");
            List<PermissionItem> permissions = new ArrayList<>();
            permissions.add(new PermissionItem("android.permission.CAMERA", getResourceString(R.string.permission_camera), R.drawable.ic_permission_camera));
            permissions.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", getResourceString(R.string.permission_write_external), R.drawable.ic_permission_storage));

            // The request is built on the application Context from AppContext rather than the
            // context the dialog was shown with.
            PermissionRequest.create(AppContext.getInstance()).setTitle(getResourceString(R.string.permission_dialog_title)).setPermissions(permissions).setMessage(getResourceString(R.string.permission_dialog_msg)).setAnimStyle(R.style.PermissionAnimScale).setStyle(R.style.PermissionDefaultBlueStyle).checkPermissions(new PermissionCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClose(String requestPermission) {
                    if (!PatchProxy.proxy(new Object[]{requestPermission}, this, changeQuickRedirect, false, 1501, new Class[]{String.class}, Void.TYPE).isSupported) {
                        Log.i("GIO.AppState", "onClose");
                    }
                }

                @Override
                public void onFinish() {
                    if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1502, new Class[0], Void.TYPE).isSupported) {
                        Log.i("GIO.AppState", "onFinish");
                        listener.onCameraPermitted();
                    }
                }

                @Override
                public void onDeny(String permission, int position) {
                    if (!PatchProxy.proxy(new Object[]{permission, new Integer(position)}, this, changeQuickRedirect, false, 1503, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
                        Log.i("GIO.AppState", "onDeny");
                    }
                }

                @Override
                public void onGuarantee(String permission, int position) {
                    if (!PatchProxy.proxy(new Object[]{permission, new Integer(position)}, this, changeQuickRedirect, false, 1504, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
                        Log.i("GIO.AppState", "onGuarantee");
                    }
                }
            });
        }
    }

    /**
     * Same flow as checkCameraPermission but asks only for WRITE_EXTERNAL_STORAGE. Here both
     * onFinish and onGuarantee call listener.onPhotoPermitted, so the listener is notified on
     * either callback.
     */
    private static void checkPhotoPermission(ImageSourceListener listener) {
        if (!PatchProxy.proxy(new Object[]{listener}, (Object) null, changeQuickRedirect, true, 1495, new Class[]{ImageSourceListener.class}, Void.TYPE).isSupported) {
            Log.i("GIO.AppState", "checkPermisionPhoto");
            List<PermissionItem> permissions = new ArrayList<>();
            permissions.add(new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", getResourceString(R.string.permission_write_external), R.drawable.ic_permission_storage));

            PermissionRequest.create(AppContext.getInstance()).setTitle(getResourceString(R.string.permission_dialog_title)).setPermissions(permissions).setMessage(getResourceString(R.string.permission_dialog_msg)).setAnimStyle(R.style.PermissionAnimScale).setStyle(R.style.PermissionDefaultBlueStyle).checkPermissions(new PermissionCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClose(String requestPermission) {
                    if (!PatchProxy.proxy(new Object[]{requestPermission}, this, changeQuickRedirect, false, 1505, new Class[]{String.class}, Void.TYPE).isSupported) {
                        Log.i("GIO.AppState", "onClose");
                    }
                }

                @Override
                public void onFinish() {
                    if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1506, new Class[0], Void.TYPE).isSupported) {
                        Log.i("GIO.AppState", "onFinish");
                        listener.onPhotoPermitted();
                    }
                }

                @Override
                public void onDeny(String permission, int position) {
                    if (!PatchProxy.proxy(new Object[]{permission, new Integer(position)}, this, changeQuickRedirect, false, 1507, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
                        Log.i("GIO.AppState", "onDeny");
                    }
                }

                @Override
                public void onGuarantee(String permission, int position) {
                    if (!PatchProxy.proxy(new Object[]{permission, new Integer(position)}, this, changeQuickRedirect, false, 1508, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
                        Log.i("GIO.AppState", "onGuarantee");
                        listener.onPhotoPermitted();
                    }
                }
            });
        }
    }

    /**
     * @desc: 打开相册
     */
    public static void openGallery(Activity activity) {
        // Wraps an ACTION_PICK on the external image store in a system chooser; the picked item
        // comes back in activity.onActivityResult with request code 101, with the image URI as the
        // result Intent's data.
        if (!PatchProxy.proxy(new Object[]{activity}, (Object) null, changeQuickRedirect, true, 1496, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            Log.d("GIO.AppState", "*****************打开图库********************");
            activity.startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "请选择图片"), 101);
        }
    }

    /**
     * @desc: 拍照
     */
    public static File openCamera(Activity activity) {
        // If a patch handles this method, its File is returned as-is and no camera is launched by
        // this code.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{activity}, (Object) null, changeQuickRedirect, true, 1497, new Class[]{Activity.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }
        Log.d("GIO.AppState", "*****************打开相机********************");
        // The target is the image folder under the app cache directory, with the directory path
        // returned by FileUtils.ensureDir as the parent. The file is named from the current time
        // in milliseconds plus .jpg, so captures in different milliseconds get distinct files.
        File file = new File(FileUtils.ensureDir(StorageDirs.getCacheDir().getAbsolutePath() + File.separator + "image" + File.separator), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 临时添加一个读取URI的权限
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(AppContext.getInstance(), "cn.com.garmetra.provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            // Below API 24 a plain file URI is accepted, so no URI grant flag is set on this path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        intent.putExtra("", file);
        // With EXTRA_OUTPUT set, the camera writes the image to that location, and the
        // request-code-100 result usually carries no image data, so the caller must keep the
        // returned File to find the photo.
        activity.startActivityForResult(intent, 100);
        return file;
    }

    /**
     * Looks up string resources through AppContext's application resources; used for the
     * permission dialog's title, message and item labels.
     */
    private static String getResourceString(int id) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(id)}, (Object) null, changeQuickRedirect, true, 1498, new Class[]{Integer.TYPE}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        return AppContext.getInstance().getResources().getString(id);
    }

    /**
     * Implemented by the caller of showPhotoSourceDialog. onCameraPermitted comes from the camera
     * flow's onFinish; onPhotoPermitted comes from the storage flow's onFinish or onGuarantee.
     * Neither method receives a result value.
     */
    public interface ImageSourceListener {
        void onCameraPermitted();

        void onPhotoPermitted();
    }
}
