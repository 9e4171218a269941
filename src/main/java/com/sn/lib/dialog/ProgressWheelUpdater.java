/*
 * Holds a set of ProgressWheel settings and copies them onto a wheel when one is attached. The
 * constructor takes bar width, bar color and circle radius from resources and fixes the rest.
 * setProgressWheel stores the wheel and at once applies the settings, writing only values that
 * differ from what the wheel reports.
 */
package com.sn.lib.dialog;

import android.content.Context;

import com.sn.lib.progresswheel.ProgressWheel;

public class ProgressWheelUpdater {

    private ProgressWheel progressWheel;

    private boolean spinning = true;
    private float spinSpeed = 0.75f;
    private int barWidth;
    private int barColor;
    private int rimWidth;
    private int rimColor;
    private boolean instantProgress;
    private float progress;
    private int circleRadius;

    public ProgressWheelUpdater(Context context) {
        // The bar is drawn one pixel wider than the dimension resource.
        barWidth = context.getResources().getDimensionPixelSize(R.dimen.dialog_common_circle_width) + 1;
        barColor = context.getResources().getColor(R.color.dialog_success_stroke_color);
        rimWidth = 0;
        rimColor = 0;
        instantProgress = false;
        // -1 is passed through as the progress value; with instantProgress false it goes through
        // setProgress rather than setInstantProgress.
        progress = -1f;
        circleRadius = context.getResources().getDimensionPixelOffset(R.dimen.dialog_progress_circle_radius);
    }

    public void setProgressWheel(ProgressWheel progressWheel) {
        this.progressWheel = progressWheel;
        applySettings();
    }

    private void applySettings() {
        if (null == progressWheel) return;
        // Spin state is matched both ways: with spinning left true, attaching an idle wheel starts
        // it spinning.
        if (!spinning && progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        } else if (spinning && !progressWheel.isSpinning()) {
            progressWheel.spin();
        }
        if (spinSpeed != progressWheel.getSpinSpeed()) progressWheel.setSpinSpeed(spinSpeed);
        if (barWidth != progressWheel.getBarWidth()) progressWheel.setBarWidth(barWidth);
        if (barColor != progressWheel.getBarColor()) progressWheel.setBarColor(barColor);
        if (rimWidth != progressWheel.getRimWidth()) progressWheel.setRimWidth(rimWidth);
        if (rimColor != progressWheel.getRimColor()) progressWheel.setRimColor(rimColor);
        if (progress != progressWheel.getProgress()) {
            if (instantProgress) {
                progressWheel.setInstantProgress(progress);
            } else {
                progressWheel.setProgress(progress);
            }
        }
        if (circleRadius != progressWheel.getCircleRadius()) progressWheel.setCircleRadius(circleRadius);
    }
}
