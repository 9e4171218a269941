/*
 * Lets the user crop an image whose Uri comes in as the launching intent's data, then saves the
 * crop as a JPEG in the app cache directory and returns that file's Uri as the activity result.
 * onCreate wires the back and confirm buttons. onResume hands the intent data to the clip layout.
 * A tap on confirm runs the crop, compress and write, and finishes with RESULT_OK only after a
 * successful compress. The back button finishes without setting any result.
 */
package cn.com.garmetra.module.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.garmetra.lib.ui.clip.ClipViewLayout;
import cn.com.garmetra.module.user.R;

import com.sn.lib.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Description：裁剪页面
 * <p>
 */
public class LoginClipImageActivity extends Activity implements View.OnClickListener
{

    /**
     * Assigned in initViews and read in onResume and saveCroppedImage, so initViews has to run
     * first.
     */
    private ClipViewLayout clipLayout;
    private ImageView backView;
    private TextView okView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cut_image);

        initViews();
    }

    public void initViews()
    {
        clipLayout = findViewById(R.id.cv_user_cut_image_layout);
        backView = findViewById(R.id.iv_user_login_back);
        okView = findViewById(R.id.btn_user_login_cut_image_ok);
        backView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        clipLayout.setVisibility(View.VISIBLE);
        // Runs on every resume, not just on create, so the image is handed to the layout again
        // each time the page returns to the foreground.
        clipLayout.setImageSrc(getIntent().getData());
    }

    @Override
    public void onClick(View v)
    {
        int i = v.getId();
        if (i == R.id.iv_user_login_back) {
            finish();

        } else if (i == R.id.btn_user_login_cut_image_ok) {
            saveCroppedImage();

        }
    }

    /**
     * 保存压缩图片
     */
    private void saveCroppedImage()
    {
        // A null crop is only logged; the activity stays open and no result is set.
        Bitmap zoomedCropBitmap = clipLayout.clip();
        if (zoomedCropBitmap == null) {
            LogUtils.log("android", "zoomedCropBitmap == null");
            return;
        }

        // The current time in milliseconds is part of the file name, so saves made at different
        // moments get separate cache files instead of overwriting one another.
        Uri mSaveUri = Uri.fromFile(new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 90 of 100; if compress reports failure the method returns early,
                    // leaving the page open with no result.
                    if (!zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                        LogUtils.log("android", "Cannot write file: " + mSaveUri);
                        return;
                    }
                }
            } catch (IOException ex) {
                // An open failure also returns before the result is set; the finally block below
                // still runs.
                LogUtils.log("android", "Cannot open file: " + mSaveUri, ex);
                return;
            } finally {
                // Closes the stream on every path, the early returns included; a close failure is
                // only printed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The result carries nothing but the saved file's Uri as its data.
            Intent intent = new Intent();
            intent.setData(mSaveUri);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

}
