/*
 * Activity that logs the device's native audio output sample rate and frames-per-buffer, then goes
 * full screen without a title in portrait and shows a bare TextureView. It registers an SDK
 * progress callback that logs each update and runs a hardware transcode between two fixed file
 * paths on a separate thread.
 */
package com.sina.modularmedia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;

import com.sina.sinavideo.ProgressInfoCallback;
import com.sina.sinavideo.VideoSdkShortVideo;

public class TextureViewActivity extends Activity {

    TextureView textureView;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // AudioManager.getProperty needs API 17, which matches the TargetApi. The parseInt result
        // is discarded, but it throws NumberFormatException if the sample-rate property is null or
        // not numeric, which ends onCreate.
        String sampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String framesStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        Log.i("TextureViewActivity", "sampleRateStr: " + sampleRateStr);
        Log.i("TextureViewActivity", "framesStr: " + framesStr);
        Integer.parseInt(sampleRateStr);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must be called before setContentView, and that order is kept here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        textureView = new TextureView(TextureViewActivity.this);
        setContentView(textureView);
        // The callback only logs the info text and ignores msgId.
        VideoSdkShortVideo.setProcessPercentCallback(new ProgressInfoCallback() {

            @Override
            public void onProcessPercent(String msgId, String info) {

                Log.i("TextureViewActivity", "onProcessPercent: " + info);
            }
        });

        // The transcode call runs on a new plain thread, so onCreate returns without waiting for
        // it.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                VideoSdkShortVideo.transCodeBeforeUploadHardware("/sdcard/DCIM/Camera/VID_20181001_151041.mp4",
                        "/sdcard/transout7.mp4");
            }
        });
        thread.start();
    }

    /**
     * onResume and onPause only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
