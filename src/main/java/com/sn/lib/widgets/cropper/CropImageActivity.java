/*
 * Lets the user take or pick a picture, crop it in a CropImageView, and returns the crop as the
 * path of a JPEG file. The intent extras chooseType and cropType select the source and the crop
 * shape. onCreate opens the camera or a content picker, onActivityResult decodes and shows the
 * returned picture, and submit runs SaveCroppedImageTask, which writes the crop to a cache file.
 * The activity then finishes with RESULT_OK and the path under tag_crop_image_result_path.
 * Cancels, unreadable pictures and low memory finish with RESULT_CANCELED.
 */
package com.sn.lib.widgets.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sn.lib.utils.BitmapUtils;
import com.sn.lib.utils.BitmapUtils;
import com.sn.lib.utils.FileUtils;
import com.sn.lib.widgets.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪主activity
 */

public class CropImageActivity extends Activity implements View.OnClickListener {

    private CropImageView cropView;
    /**
     * Holds the Uri of the camera's output file, which is replaced by the Uri a picker returns. It
     * is saved with the state and is the source for decoding the picture again after a restore.
     */
    private Uri picUri;
    /**
     * The decoded picture shown in cropView; finish recycles it.
     */
    private Bitmap resultBitmap;
    private boolean bigImage;

    private String picResultPath; // 裁剪生成文件路径

    private ChooseImageType chooseType;

    private CropImageType cropType;

    /**
     * Set while SaveCroppedImageTask runs so that repeated submit taps start no second task;
     * deliverResult clears it.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widgets_crop_image);
        bigImage = true;
        if (picResultPath == null) {
            // The output file goes in the cache directory, named imagecache_ plus the current time
            // in milliseconds. onRestoreInstanceState overwrites this with the saved path, so a
            // recreated activity writes to the same file.
            picResultPath = this.getCacheDir() + File.separator + "imagecache_" + System.currentTimeMillis() + ".jpg";
        }

        bindViews();

        // After a restore, chooseType and cropType are read again from the intent, which is kept.
        if (savedInstanceState != null) {
            chooseType = ChooseImageType.valueOf(getIntent().getIntExtra("chooseType", ChooseImageType.TYPE_CHOOSE_FROM_CAMERA.value()));
            cropType = CropImageType.valueOf(getIntent().getIntExtra("cropType", CropImageType.TYPE_CROP_IMAGE_FREE.value()));
            onRestoreInstanceState(savedInstanceState);
        } else {
            Intent intent = getIntent();
            int chooseVal = intent.getIntExtra("chooseType", ChooseImageType.TYPE_CHOOSE_FROM_CAMERA.value());
            chooseType = ChooseImageType.valueOf(chooseVal);
            cropType = CropImageType.valueOf(intent.getIntExtra("cropType", CropImageType.TYPE_CROP_IMAGE_FREE.value()));
            // Only a fresh start opens the chooser; after a restore, the picture comes back
            // through onRestoreInstanceState instead.
            launchChooser(chooseType);
        }
    }

    private void launchChooser(ChooseImageType chooseTypeVal) {
        // Any source other than the album, including the camera default, takes the capture branch.
        if (chooseTypeVal == ChooseImageType.TYPE_CHOOSE_FROM_ALBUM) {
            Intent intent = new Intent();
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.putExtra("return-data", false);
            // 10004 and 10003 are the request codes, and onActivityResult treats both alike.
            startActivityForResult(intent, 10004);
        } else {
            try {
                // If getExternalFilesDir returns null, the exception is printed and the activity
                // ends with RESULT_CANCELED.
                String fileName = getExternalFilesDir(null).getAbsolutePath() + File.separator
                        + "imagecache_" + System.currentTimeMillis() + ".jpg";
                // picUri is kept so that a capture result, which may come without a data Intent,
                // can be read from this file.
                picUri = Uri.fromFile(new File(fileName));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                startActivityForResult(intent, 10003);
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }


    @Override
    public void finish() {
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            // The view drops the bitmap before it is recycled, so it never draws a recycled
            // bitmap.
            cropView.setImageBitmap(null);
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.finish();
    }

    private void bindViews() {
        cropView = (CropImageView) findViewById(R.id.iv_widgets_crop_image);
        // This ratio is only the starting one; once a picture is loaded, showBitmap sets the ratio
        // and whether it is fixed.
        cropView.setAspectRatio(10, 10);
        findViewById(R.id.ll_widgets_rotate).setOnClickListener(this);
        findViewById(R.id.ll_widgets_submit).setOnClickListener(this);
        findViewById(R.id.btn_widgets_cancel).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("CropImageActivity", "onSaveInstanceState");
        outState.putParcelable("picUri", picUri);
        outState.putBoolean("isBig", bigImage);
        outState.putString("picResultPath", picResultPath);
        // Only whether a picture is shown is saved, not its pixels, which can exceed the size limit
        // of saved state. A recycled bitmap counts as none.
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            outState.putBoolean("hasBitmap", true);
        }
        super.onSaveInstanceState(outState);
    }

    // onRestoreInstanceState(savedInstanceState) 会在 onCreated之后调用
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("CropImageActivity", "onRestoreInstanceState");
        picUri = savedInstanceState.getParcelable("picUri");
        bigImage = savedInstanceState.getBoolean("isBig");
        picResultPath = savedInstanceState.getString("picResultPath");
        // The shown picture is decoded again from picUri, the camera's file or the picked Uri.
        if (savedInstanceState.getBoolean("hasBitmap")) {
            resultBitmap = BitmapUtils.decodeUri(this, picUri, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
        }
        // If hasBitmap was false or decoding failed, the view stays empty.
        if (resultBitmap != null) {
            Log.d("CropImageActivity", "has bitmap result, will set to image view");
            showBitmap(resultBitmap);
        }
    }

    private void showBitmap(Bitmap bitmap) {
        cropView.setImageBitmap(bitmap);
        // RECT fixes the crop to 16:9 and SQUARE to 1:1. FREE unlocks the frame and keeps the
        // current ratio, which is the 10:10 set in bindViews unless another was set.
        if (cropType == CropImageType.TYPE_CROP_IMAGE_RECT) {
            cropView.setAspectRatio(16, 9);
            cropView.setFixedAspectRatio(true);
        } else if (cropType == CropImageType.TYPE_CROP_IMAGE_FREE) {
            cropView.setFixedAspectRatio(false);
        } else if (cropType == CropImageType.TYPE_CROP_IMAGE_SQUARE) {
            cropView.setAspectRatio(1, 1);
            cropView.setFixedAspectRatio(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel from the camera or the picker ends this activity too, and RESULT_CANCELED goes
        // back to its own caller.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Any other result code that is not RESULT_OK is treated as a failure to load.
        if (resultCode != RESULT_OK) {
            Toast toast = Toast.makeText(getApplicationContext(), "加载图片失败", Toast.LENGTH_SHORT);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        switch (requestCode) {
            case 10003:
            case 10004:
                try {
                    // A returned Uri is used first. A camera that wrote to EXTRA_OUTPUT may return
                    // none, and then the file behind picUri is decoded.
                    if (data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        // Kept and saved like the camera's file, so a restore can read the picture again.
                        picUri = fileUri;
                        String filePath = BitmapUtils.getPathFromUri(this, fileUri);

                        // A Uri that resolves to a file path is decoded from that file using the
                        // screen width. Otherwise it is decoded through the Uri using the screen
                        // width and height.
                        if (!TextUtils.isEmpty(filePath)) {
                            resultBitmap = BitmapUtils.decodeFile(filePath, getApplicationContext().getResources().getDisplayMetrics().widthPixels, 0);
                        } else {
                            resultBitmap = BitmapUtils.decodeUri(this, fileUri, getResources()
                                    .getDisplayMetrics().widthPixels, getResources()
                                    .getDisplayMetrics().heightPixels);
                        }
                    } else {
                        resultBitmap = BitmapUtils.decodeFile(picUri.getPath(), getApplicationContext().getResources().getDisplayMetrics().widthPixels, 0);
                    }

                    // A null decode means the picture could not be read, so the activity gives up
                    // as it does for a failed result.
                    if (resultBitmap == null) {
                        Toast toast = Toast.makeText(getApplicationContext(), "加载图片失败", Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }
                    showBitmap(resultBitmap);
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                    // this one shows a low-memory message and cancels.
                    e.printStackTrace();
                    Toast toast = Toast.makeText(getApplicationContext(), "手机内存不足，无法加载图片",
                            Toast.LENGTH_SHORT);
                    toast.show();
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }

                break;

            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.ll_widgets_submit) {
            if (submitting) {
                return;
            }
            submitting = true;
            new SaveCroppedImageTask().execute();
        } else if (v.getId() == R.id.ll_widgets_rotate) {
            // Each tap turns the picture a further 90 degrees.
            cropView.rotateImage(90);
        } else if (v.getId() == R.id.btn_widgets_cancel) {
            // Cancel does not finish the activity; it reopens the same source so the user can
            // choose again.
            launchChooser(chooseType);
        }
    }

    /**
     * A raw AsyncTask: cropAndSave runs in doInBackground on a worker thread, and deliverResult
     * runs in onPostExecute on the main thread with either the path or null.
     */
    private class SaveCroppedImageTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return cropAndSave(params);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((String) result);
        }

        protected String cropAndSave(Object... params) {
            byte[] datas = null;
            try {
                // The crop, its JPEG encoding at quality 60 and the recycling all happen in memory
                // first; any Exception or OutOfMemoryError here returns null.
                Bitmap rsBitmap = cropView.getCroppedImage();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                rsBitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
                if (rsBitmap != null && !rsBitmap.isRecycled()) {
                    rsBitmap.recycle();
                }
                datas = outStream.toByteArray();
            } catch (OutOfMemoryError e) {
                Log.e("CropImageActivity", "crop image error, out of memory ", e);
                return null;
            } catch (Exception e) {
                Log.e("CropImageActivity", "crop image error ", e);
                return null;
            }

            if (datas != null) {
                OutputStream os = null;
                try {
                    // The encoded bytes are copied into picResultPath in chunks of 1024 bytes. A
                    // failed write returns null, and the finally block closes the stream.
                    os = new FileOutputStream(picResultPath);
                    InputStream is = new ByteArrayInputStream(datas);
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                        os.flush();
                    }
                    os.flush();
                    is.close();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    FileUtils.closeQuietly(os);
                }
            }

            // A null result means the crop or the write step failed.
            return picResultPath;
        }

        protected void deliverResult(String result) {
            submitting = false;
            // With a null result, only submitting is reset; the activity stays open and submit can
            // be tapped again.
            if (result != null) {
                Intent intent = new Intent();
                intent.putExtra("tag_crop_image_result_path", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 选择图片类型
     */
    public enum ChooseImageType {
        /**
         * Passed in the intent as value(): camera is 0 and album is 1.
         */
        TYPE_CHOOSE_FROM_CAMERA(0), TYPE_CHOOSE_FROM_ALBUM(1);

        private int tag = 0;

        ChooseImageType(int tag) {
            this.tag = tag;
        }

        public int value() {
            return tag;
        }

        /**
         * Only 0 maps to camera; every other number, for example 5, maps to album.
         */
        public static ChooseImageType valueOf(int value) {
            if (value == 0) {
                return TYPE_CHOOSE_FROM_CAMERA;
            }
            return TYPE_CHOOSE_FROM_ALBUM;
        }
    }

    /**
     * 图片裁剪类型
     */
    public enum CropImageType {
        TYPE_CROP_IMAGE_FREE(0), TYPE_CROP_IMAGE_RECT(1), TYPE_CROP_IMAGE_SQUARE(2);

        private int tag = 0;

        CropImageType(int tag) {
            this.tag = tag;
        }

        public int value() {
            return tag;
        }

        /**
         * 0, 1 and 2 map to FREE, RECT and SQUARE. Any other number, for example -1, falls back to
         * FREE, the same as when the extra is missing.
         */
        public static CropImageType valueOf(int value) {
            if (value == 0) {
                return TYPE_CROP_IMAGE_FREE;
            } else if (value == 1) {
                return TYPE_CROP_IMAGE_RECT;
            } else if (value == 2) {
                return TYPE_CROP_IMAGE_SQUARE;
            }
            return TYPE_CROP_IMAGE_FREE;
        }
    }
}
