package com.sina.sinavideo.faceunity;

/**
 * Slider values arrive as progress out of sumProgress, and implementations store progress /
 * sumProgress. For example, 30 of 100 gives 0.3.
 */
public abstract class FaceEffect {

    //基本参数调节
    /**
     * 磨皮
     * @param progress
     */
    protected abstract void onBlurLevelSelected(int progress);

    /**
     * 精准磨皮
     * @param progress
     */
    protected abstract void onALLBlurLevelSelected(int progress);

    /**
     * 美白 0.0-1.0
     * @param progress
     * @param sumProgress
     */
    protected abstract void onColorLevelSelected(int progress, int sumProgress);

    /**
     * 红润 0.0 - 1.0
     * @param progress
     * @param sumProgress
     */
    protected abstract void onRedLevelSelected(int progress, int sumProgress);

    /**
     * 滤镜 0.0-1.0
     * @param progress
     * @param sumProgress
     */
    protected abstract void onFilterLevelSelected(int progress, int sumProgress);

    /**
     * 瘦脸系数
     * @param progress
     * @param sumProgress
     */
    protected abstract void onCheekThinSelected(int progress, int sumProgress);

    /**
     * 大眼系数
     * @param progress
     * @param sumProgress
     */
    protected abstract void onEnlargeEyeSelected(int progress, int sumProgress);

    /**
     * 滤镜名称
     * @param value
     */
    protected abstract void onFilterSelected(String value);


    /**
     * 美型类型
     * @param value
     */
    protected abstract void onFaceShapeSelected(int value);

    /**
     * 美型参数 0.0-1.0
     * @param progress
     * @param sumProgress
     */
    protected abstract void onFaceShapeLevelSelected(int progress, int sumProgress);

    /**
     * 新贴纸bundle地址，否则传none
     * @param value
     */
    protected abstract void onEffectSelected(String value);
}
