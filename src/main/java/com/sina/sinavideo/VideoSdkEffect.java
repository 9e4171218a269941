/*
 * Holds parameter classes for face-beauty effects. Each subclass constructor sets effectSdkType,
 * so a receiver can switch on that field and cast to the matching subclass. The classes are inner,
 * not static, so creating one needs an enclosing VideoSdkEffect instance.
 */
package com.sina.sinavideo;

/**
 * 美颜参数, effectSdkType 决定具体参数类型: 1 FaceUnity, 2 SenseTime, 3 IceTea(内置滤镜)
 */
public class VideoSdkEffect {

    public class EffectParams {
        public int effectSdkType;
    }

    /**
     * FaceUnity 美颜参数
     */
    public class FUEffectParams extends EffectParams {
        public float mColorLevel;
        public float mBlurLevel;
        public float mRedLevel;
        public float mEnlargeEye;
        public float mCheekThin;

        public FUEffectParams() {
            effectSdkType = 1;
        }
    }

    /**
     * SenseTime 美颜参数
     */
    public class STEffectParams extends EffectParams {
        public STEffectParams() {
            effectSdkType = 2;
        }
    }

    /**
     * 内置美颜参数: beautyLevel 磨皮强度, brightLevel 亮度(滤镜强度)
     */
    public class ITEffectParams extends EffectParams {
        public float beautyLevel;
        public float brightLevel;

        public ITEffectParams() {
            effectSdkType = 3;
        }
    }
}
