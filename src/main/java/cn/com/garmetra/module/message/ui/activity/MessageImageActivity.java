/*
 * Lets the user crop an image and returns the crop to the caller. onResume loads the launching
 * intent's data Uri into a ClipViewLayout. The OK button clips an 800 by 800 bitmap, writes it as
 * a JPEG into the app cache, and sets that file's Uri as the RESULT_OK data before finishing. The
 * back button finishes without setting a result. When clipping or writing fails, the screen stays
 * open and the failure is only logged.
 */
package cn.com.garmetra.module.message.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.garmetra.lib.ui.clip.ClipViewLayout;
import cn.com.garmetra.module.message.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 裁剪图片并返回结果的界面
 */
public class MessageImageActivity extends Activity implements View.OnClickListener {
    /**
     * Crop view that is given its image in onResume and read by cropAndReturn.
     */
    private ClipViewLayout clipView;// 切图控件
    private ImageView backView;// 返回按钮
    private TextView okView;// 确定按钮

    /**
     * Patch hook consulted by every PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1445, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_cut_image);
        // initViews must run after setContentView, because its findViewById calls need the
        // inflated layout.
        initViews();
    }

    /**
     * @Title:initViews
     * @Description:初始化组件，设置监听器
     */
    public void initViews() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1446, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        clipView = this.findViewById(R.id.cv_user_cut_image_layout);
        backView = this.findViewById(R.id.iv_user_login_back);
        okView = this.findViewById(R.id.btn_user_login_cut_image_ok);
        // Both buttons use this activity's onClick, which tells them apart by view id.
        backView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1447, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        super.onResume();
        // setImageSrc is called on every resume, not once in onCreate, each time with the
        // launching intent's data Uri.
        clipView.setVisibility(View.VISIBLE);
        clipView.setImageSrc(getIntent().getData());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1448, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        int id = v.getId();
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
        if (id == R.id.iv_user_login_back) {
            finish();
        } else if (id == R.id.btn_user_login_cut_image_ok) {
            cropAndReturn();
        }
    }

    /**
     * @Title:cropAndReturn
     * @Description:裁切图片并返回
     */
    private void cropAndReturn() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1449, new Class[]{}, Void.TYPE).isSupported) {
            return;
        }
        // Asks the crop view for an 800 by 800 bitmap; a null result means nothing was clipped,
        // and the activity stays open with only a log line.
        Bitmap zoomedCropBitmap = clipView.clip(800, 800);
        if (zoomedCropBitmap == null) {
            Log.i("android", "zoomedCropBitmap == null");
            return;
        }
        // A millisecond timestamp in the name gives each crop its own file in getCacheDir, so an
        // earlier crop is not overwritten.
        Uri mSaveUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                // A null stream and a failed compress are both turned into an IOException, so they
                // share the catch block's log-and-return; 90 is the JPEG quality on a scale of 0
                // to 100.
                if (outputStream == null
                        || !zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                    throw new IOException("Cannot write file: " + mSaveUri);
                }
            } catch (IOException ex) {
                // On failure no result is set and the screen remains open for another try.
                Log.i("android", "Cannot open file: " + mSaveUri, ex);
                return;
            } finally {
                // The stream is closed after both success and failure; an error while closing is
                // only printed and does not stop the result from being returned.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached only after compress reported success, so the Uri handed back names the
            // freshly written JPEG.
            Intent intent = new Intent();
            intent.setData(mSaveUri);
            // The caller reads the cropped file from the intent data.
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}
