/*
 * Shows the image from the launching Intent's data Uri in a ClipViewLayout. On confirm, it writes
 * the clipped bitmap as a JPEG into the temp storage directory and returns that file's Uri as
 * result data with RESULT_OK. onCreate inflates the layout and binds the views through initViews.
 * onResume then hands the Uri to the clip layout, so the image is set again on every resume. The
 * back button finishes without setting a result, so the caller gets the Activity default of
 * RESULT_CANCELED.
 */
package cn.com.garmetra.module.music.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.garmetra.lib.base.storage.StorageDirs;
import cn.com.garmetra.lib.ui.clip.ClipViewLayout;
import cn.com.garmetra.module.music.R;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sn.lib.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 剪裁封面图片
 */
public class CoverClipImageActivity extends Activity implements View.OnClickListener {
    public static ChangeQuickRedirect patchRedirect;
    private ClipViewLayout clipLayout;
    private ImageView backButton;
    private TextView okButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Each method here opens with a PatchProxy check: when a patch supports the call, the
        // patch runs instead and the rest of the body is skipped.
        if (PatchProxy.proxy(
                new Object[]{savedInstanceState}, this, patchRedirect, false, 1578, new Class[]{Bundle.class}, Void.TYPE)
                .isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_cut_image);
        initViews();
    }

    public void initViews()
    {
        if (PatchProxy.proxy(
                new Object[0], this, patchRedirect, false, 1579, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        clipLayout = (ClipViewLayout) findViewById(R.id.cv_user_cut_image_layout);
        backButton = (ImageView) findViewById(R.id.iv_user_login_back);
        okButton = (TextView) findViewById(R.id.btn_user_login_cut_image_ok);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        if (PatchProxy.proxy(
                new Object[0], this, patchRedirect, false, 1580, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onResume();
        clipLayout.setVisibility(View.VISIBLE);
        // The Uri is read from the launching Intent on each resume and passed on as is, including
        // when the Intent carries no data.
        clipLayout.setImageSrc(getIntent().getData());
    }

    @Override
    @Instrumented
    public void onClick(View view)
    {
        VdsAgent.onClick(this, view);
        if (PatchProxy.proxy(
                new Object[]{view}, this, patchRedirect, false, 1581, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        int viewId = view.getId();
        // Only the two views bound in initViews register this listener; any other id falls through
        // with no action.
        if (viewId == R.id.iv_user_login_back)
        {
            finish();
        } else if (viewId == R.id.btn_user_login_cut_image_ok)
        {
            cropAndSave();
        }
    }

    /**
     * 裁切图片且保存
     */
    private void cropAndSave()
    {
        if (PatchProxy.proxy(
                new Object[0], this, patchRedirect, false, 1582, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // clip() can yield null. In that case only a log line is written, no result is set and the
        // screen stays open.
        Bitmap zoomedCropBitmap = clipLayout.clip();
        if (zoomedCropBitmap == null)
        {
            LogUtils.log("CoverClipImageActivity", "zoomedCropBitmap == null");
            return;
        }
        // The name is cropped_ followed by System.currentTimeMillis() and .jpg, so confirms made
        // in different milliseconds write separate files rather than overwriting one.
        Uri myUri = Uri.fromFile(new File(StorageDirs.getTempDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        if (myUri != null)
        {
            OutputStream outputStream = null;
            try
            {
                outputStream = this.getContentResolver().openOutputStream(myUri);
                if (outputStream != null)
                {
                    // JPEG quality is 90 on the 0 to 100 scale.
                    zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            } catch (IOException e)
            {
                // An open failure logs and returns before setResult, so the screen stays open; the
                // finally block still runs first.
                LogUtils.log("CoverClipImageActivity", "Cannot open file: " + myUri, e);
                return;
            } finally
            {
                // The stream is closed whether or not writing succeeded; a close failure is only
                // printed and does not stop the OK result below.
                if (null != outputStream)
                {
                    try
                    {
                        outputStream.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // The file Uri travels as the result Intent's data, so the caller reads it with
            // data.getData() in onActivityResult.
            Intent i = new Intent();
            i.setData(myUri);
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
