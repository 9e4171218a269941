/*
 * Lets the user pick a cover image, either by taking a photo or by choosing one from the gallery.
 * showImageSourceDialog shows a two-item action sheet. Each item starts a permission request, and
 * a callback from that request hands control back to the caller's PickerCallback. The caller then
 * starts the actual pick with openCamera or openGallery from an Activity. That Activity's
 * onActivityResult receives the outcome under request code 100 for the camera or 101 for the
 * gallery. Every method first consults the Robust patch hook and, when the hook reports it as
 * supported, skips its own body.
 */
package cn.com.garmetra.module.music.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.com.garmetra.lib.base.app.AppContext;
import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.module.music.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.sn.lib.dialog.ActionSheetDialog;
import com.sn.lib.permission.PermissionCallback;
import com.sn.lib.permission.PermissionRequest;
import com.sn.lib.permission.PermissionItem;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器
 */

public class ImagePicker {
    /**
     * Both item handlers capture listener and use it only after a permission callback runs, so it
     * must stay valid beyond this call. The position each handler receives is ignored.
     */
    public static void showImageSourceDialog(Context context, View clickView,
            PickerCallback listener) {
        // When the Robust hook reports this static call as supported, the patched code stands in
        // for the body, so the method returns at once.
        if (PatchProxy.proxy(
                new Object[]{context, clickView, listener},
                null,
                patchRedirect,
                true,
                1682,
                new Class[]{Context.class, View.class, PickerCallback.class},
                void.class).isSupported) {
            return;
        }

        // Each item pairs a label with a click handler and two tag strings. The handlers differ
        // only in which permission check they start: the first item leads to the camera path, the
        // second to the album path.
        ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setClickView(clickView)
                .setDialogTag("sn_dialog")
                .setCancelable(true).addSheetItem("拍照",
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            // Static hook field that the Robust proxy checks for this handler
                            // class. Like any static reference, it starts out null.
                            public static ChangeQuickRedirect patchRedirect;

                            @Override
                            public void onClick(int position) {
                                if (PatchProxy.proxy(
                                        new Object[]{position},
                                        this,
                                        patchRedirect,
                                        false,
                                        1689,
                                        new Class[]{int.class},
                                        void.class).isSupported) {
                                    return;
                                }

                                // Camera path: both camera and storage-write permission are
                                // requested before listener.onCamera can be reached.
                                checkCameraPermission(listener);
                            }
                        }, "music_cover_type_click", "camera").addSheetItem("从相册选择",
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            public static ChangeQuickRedirect patchRedirect;

                            @Override
                            public void onClick(int position) {
                                if (PatchProxy.proxy(
                                        new Object[]{position},
                                        this,
                                        patchRedirect,
                                        false,
                                        1688,
                                        new Class[]{int.class},
                                        void.class).isSupported) {
                                    return;
                                }

                                // Album path: only storage-write permission is requested before
                                // listener.onPhoto can be reached.
                                checkPhotoPermission(listener);
                            }
                        }, "music_cover_type_click", "photo");
        dialog.show();
        // GrowingIO tracking hooks for the dialog's show() call
        int handled = 0;
        // The checks run in order, and handled stops the later ones once one matches. At most one
        // of the hooks below is therefore called for this show().
        if (VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) dialog);
            handled = 1;
        }
        if (handled == 0
                && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) dialog);
            handled = 1;
        }
        if (handled == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
            handled = 1;
        }
        if (handled == 0 && VdsAgent.isRightClass("com/sn/lib/dialog/ActionSheetDialog", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
        }
    }

    /**
     * Requests camera and external-storage write access through the permission library. It uses
     * the application context rather than the Context given to showImageSourceDialog, and takes
     * the title, message, animation and style from this module's resources. Of the four callbacks,
     * only onFinish forwards to listener.onCamera; onClose, onDeny and onGuarantee only log their
     * event.
     */
    private static void checkCameraPermission(PickerCallback listener) {
        if (PatchProxy.proxy(
                new Object[]{listener},
                null,
                patchRedirect,
                true,
                1683,
                new Class[]{PickerCallback.class},
                void.class).isSupported) {
            return;
        }

        LogUtils.debug("checkPermisionCamera", new Object[]{"checkPermisionCamera"});
        List<PermissionItem> permissionItems = new ArrayList<>();
        // The items are handed to setPermissions in list order, camera first and storage write
        // second.
        permissionItems.add(
                new PermissionItem(Manifest.permission.CAMERA, getResourceString(
                        R.string.permission_camera), R.drawable.ic_permission_camera));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getResourceString(R.string.permission_write_external),
                R.drawable.ic_permission_micro_phone));
        PermissionRequest.create(AppContext.getInstance())
                .setTitle(getResourceString(R.string.permission_dialog_title))
                .setPermissions(permissionItems)
                .setMessage(getResourceString(
                        R.string.permission_dialog_msg))
                .setAnimStyle(R.style.PermissionAnimScale)
                .setStyle(R.style.PermissionDefaultBlueStyle)
                .checkPermissions(
                        new PermissionCallback() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClose(String failPermissionGroup) {
                                if (PatchProxy.proxy(
                                        new Object[]{failPermissionGroup},
                                        this,
                                        changeQuickRedirect,
                                        false,
                                        1690,
                                        new Class[]{String.class},
                                        void.class).isSupported) {
                                    return;
                                }

                                LogUtils.debug("GIO.AppState", new Object[]{"onClose"});
                            }

                            @Override
                            public void onFinish() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                                        1691,
                                        new Class[0], void.class).isSupported) {
                                    return;
                                }

                                LogUtils.debug("GIO.AppState", new Object[]{"onFinish"});
                                // This is the only point where the camera choice reaches the
                                // caller. It runs whenever the permission library invokes
                                // onFinish, not during showImageSourceDialog itself.
                                listener.onCamera();

                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                if (PatchProxy.proxy(
                                        new Object[]{permission, position},
                                        this,
                                        changeQuickRedirect,
                                        false,
                                        1692,
                                        new Class[]{String.class, int.class},
                                        void.class).isSupported) {
                                    return;
                                }

                                LogUtils.debug("GIO.AppState", new Object[]{"onDeny"});
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                if (PatchProxy.proxy(
                                        new Object[]{permission, position},
                                        this,
                                        changeQuickRedirect,
                                        false,
                                        1693,
                                        new Class[]{String.class, int.class},
                                        void.class).isSupported) {
                                    return;
                                }

                                LogUtils.debug("GIO.AppState", new Object[]{"onGuarantee"});
                            }
                        });
    }

    /**
     * Follows the same request flow as checkCameraPermission but asks only for storage write
     * access, so choosing from the album never needs the camera permission. Unlike the camera
     * path, both onFinish and onGuarantee forward to listener.onPhoto.
     */
    private static void checkPhotoPermission(PickerCallback listener) {
        if (PatchProxy.proxy(
                new Object[]{listener},
                null,
                patchRedirect,
                true,
                1684,
                new Class[]{PickerCallback.class},
                void.class).isSupported) {
            return;
        }

        LogUtils.debug("GIO.AppState", new Object[]{"checkPermisionPhoto"});
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getResourceString(R.string.permission_write_external),
                R.drawable.ic_permission_camera));
        PermissionRequest.create(AppContext.getInstance())
                .setTitle(getResourceString(R.string.permission_dialog_title))
                .setPermissions(permissionItems)
                .setMessage(getResourceString(
                        R.string.permission_dialog_msg))
                .setAnimStyle(R.style.PermissionAnimScale)
                .setStyle(R.style.PermissionDefaultBlueStyle)
                .checkPermissions(
                        new PermissionCallback() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void onClose(String failPermissionGroup) {
                                if (PatchProxy.proxy(
                                        new Object[]{failPermissionGroup},
                                        this,
                                        changeQuickRedirect,
                                        false,
                                        1694,
                                        new Class[]{String.class},
                                        void.class).isSupported) {
                                    return;
                                }

                                LogUtils.debug("GIO.AppState", new Object[]{"onClose"});
                            }

                            @Override
                            public void onFinish() {
                                if (PatchProxy.proxy(
                                        new Object[0],
                                        this,
                                        changeQuickRedirect,
                                        false,
                                        1695,
                                        new Class[0],
                                        void.class).isSupported) {
                                    return;
                                }

                                LogUtils.debug("GIO.AppState", new Object[]{"onFinish"});
                                listener.onPhoto();
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                if (PatchProxy.proxy(
                                        new Object[]{permission, position},
                                        this,
                                        changeQuickRedirect,
                                        false,
                                        1696,
                                        new Class[]{String.class, int.class},
                                        void.class).isSupported) {
                                    return;
                                }

                                LogUtils.debug("GIO.AppState", new Object[]{"onDeny"});
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                if (PatchProxy.proxy(
                                        new Object[]{permission, position},
                                        this,
                                        changeQuickRedirect,
                                        false,
                                        1697,
                                        new Class[]{String.class, int.class},
                                        void.class).isSupported) {
                                    return;
                                }

                                LogUtils.debug("GIO.AppState", new Object[]{"onGuarantee"});
                                // onGuarantee forwards here as well as onFinish, so onPhoto can be
                                // reached from two different callbacks of the same request.
                                listener.onPhoto();
                            }
                        });
    }

    /**
     * Opens the system picker for images in external media storage, wrapped in a chooser so the
     * user can choose which app handles it. The picked image comes back to this Activity's
     * onActivityResult, so the caller must pass the Activity that handles that result.
     */
    public static void openGallery(Activity mContext) {
        if (PatchProxy.proxy(
                new Object[]{mContext},
                null,
                patchRedirect,
                true,
                1685,
                new Class[]{Activity.class},
                void.class).isSupported) {
            return;
        }

        LogUtils.log(new Object[]{"GIO.AppState", "*****************打开图库********************"});
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent i = Intent.createChooser(intent, "请选择图片");
        // 101 is the gallery request code. onActivityResult has to test for it to tell this result
        // apart from the camera's 100.
        mContext.startActivityForResult(i, 101);
    }

    /**
     * Prepares a new JPEG file and starts the camera app with that file as its output. It returns
     * the file so the caller can read it once onActivityResult reports request code 100. The file
     * is named after the current time in milliseconds and lives in an image folder under the
     * StorageDirs cache dir, so two calls in the same millisecond would share one name.
     */
    public static File openCamera(Activity mContext) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{mContext}, null, patchRedirect, true, 1686,
                new Class[]{Activity.class}, File.class);
        if (result.isSupported) {
            return (File) result.result;
        }

        LogUtils.log(new Object[]{"GIO.AppState", "*****************打开相机********************"});
        //用来保存拍照图片的文件
        File protraitFile = new File(
                FileUtils.makeDirs(
                        StorageDirs.getCacheDir().getAbsolutePath() + File.separator + "image"
                                + File.separator),
                System.currentTimeMillis() + ".jpg");
        //打开系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any flags already on the intent. Here it only grants the camera
            // app write access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority string must match a FileProvider declared in the manifest, with paths
            // that cover the cache image folder. Otherwise getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider
                    .getUriForFile(AppContext.getInstance(), "cn.com.garmetra.provider",
                            protraitFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            // Below API 24 a plain file URI is accepted as the camera output.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(protraitFile));
        }
        intent.putExtra("", protraitFile);
        mContext.startActivityForResult(intent, 100);

        return protraitFile;
    }

    /**
     * Reads strings from the application's resources, not from a caller's Context, so the static
     * permission helpers, which have no Context of their own, can build their dialog text.
     */
    private static String getResourceString(int id) {
        PatchProxyResult result = PatchProxy.proxy(
                new Object[]{id},
                null,
                patchRedirect,
                true,
                1687,
                new Class[]{int.class},
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        return AppContext.getInstance().getResources().getString(id);
    }

    /**
     * Receives only which source the user chose once its permission request has reported back.
     * Neither method starts the camera or the gallery; openCamera and openGallery do that.
     */
    public interface PickerCallback {
        void onCamera();

        void onPhoto();
    }

    /**
     * Robust hook shared by all the static methods of this class. Each anonymous handler class
     * declares a hook field of its own.
     */
    public static ChangeQuickRedirect patchRedirect;
}
