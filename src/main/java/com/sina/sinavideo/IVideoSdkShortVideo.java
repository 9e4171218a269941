/*
 * Declares the operations a short-video camera SDK adds on top of IVideoSdk: choosing a capture
 * resolution, applying a named color filter, face deformation effects, tap-to-focus, flashlight
 * control and recording to a file. Deformation is set up per eFaceType through
 * setFaceDeformationParams, and enableFaceDeformation turns it on or off as a whole. Only the
 * types that implementations and callers share are defined here.
 */
package com.sina.sinavideo;

import java.util.ArrayList;

/**
 * 直播摄像头的方法操作抽象接口
 */
public interface IVideoSdkShortVideo extends IVideoSdk {

	/**
	 * Only three relative levels are defined; the actual frame sizes each one maps to are left to
	 * implementations.
	 */
	enum VideoResolution {
		Low, Normal, High
	}

	public VideoResolution getVideoResolution();

	public void setVideoResolution(VideoResolution resolution);

	public enum eMagicFilterType {

		/**
		 * Each constant carries two strings: a short filter name and a one-line description.
		 */
		VIVID("原图", "自然之美"),
		CHERRY("樱桃", "无法拒绝的憧憬"),
		YINGHUA("樱花", "属于初恋的四月"),
		JUGENG("桔梗", "无法传达的爱恋"),
		RIGUANG("日光", "阳光下的少年"),
		JIARI("假日", "属于少年的夏天"),
		BAIXI("白皙", "至臻白皙"),
		ANJIAO("暗角", "复古艺术"),
		DUSHI("都市", "盛开于水泥森林"),
		HEBEN("赫本", "黑白胶片的盛世"),
		SUNSET("日落", "帝国的余辉"),
		SKETCH("线稿", "二向箔降维打击"),
		XINGTU("星途", "四光年外去流浪"),
		HUOYAN("火焰", "涅槃于火"),
		RENJIANSHIGE("人间失格", "入夜前的余温"),
		/**
		 * NONE is declared last and VIVID first, so code that iterates values() or relies on
		 * ordinal() sees them in that order.
		 */
		NONE("无", "原生效果");

		/**
		 * These fields are public and not final, and each enum constant is a single shared
		 * instance, so assigning either field changes it for every user of that constant.
		 */
		public String filterName;// 滤镜名字;
		public String description;// 描述;

		eMagicFilterType(String name, String description) {
			this.filterName = name;
			this.description = description;
		}
	}

	/**
	 * 应用滤镜
	 * 
	 * @param type
	 */
	public void setMagicFilter(eMagicFilterType type);

	public enum eFaceType {
		CHIN,
		EYE,
		NOSE,
		FACE,
		FOREHEAD,
		CANTHUS,
		CUTFACE
	}

	/**
	 * 支持的变形特效
	 * 
	 * @return
	 */
	public abstract ArrayList<eFaceType> getFaceDeformationCapability();

	/**
	 * 设置变形特效参数
	 * 
	 * @param faceType
	 * @param param
	 */
	public abstract void setFaceDeformationParams(eFaceType faceType, final float param);

	/**
	 * 使能变形特效
	 * 
	 * @param enable
	 */
	public abstract void enableFaceDeformation(boolean enable);

	/**
	 * 手动聚焦
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	void focusByViewPoint(float x, float y, int width, int height);

	/**
	 * 切换闪光灯开关
	 */
	public void toggleCameraFlashLight();

	/**
	 * 获取当前闪光灯开关状态
	 * 
	 * @return
	 */
	public boolean isCameraFlashOn();

	/************************************************************************************************
	 * 视频录制
	 ************************************************************************************************/
	public void startRecord(String videoFilePath, String thumbFileName, int bitRate, float frameRate);

	/**
	 * Takes no arguments and ends the recording begun by startRecord.
	 */
	public void stopRecord();
}
