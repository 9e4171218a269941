package com.sina.modularmedia.filters.MagicToneFilters.effects;

import android.opengl.GLES20;

import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.gles.FrameBuffer;
import com.sina.modularmedia.gles.Texture2D;
import com.sina.modularmedia.gles.TextureInput;

import java.util.LinkedList;

/**
 * 渲染滤镜基类，用以描述渲染部分的信息与各个阶段的回调
 * Base of OpenGL filters, performs the rendering
 * and provides callbacks for each stage
 */
public class GlFilterBase {

    // 该渲染输出的目标纹理
    // Texture this filter renders into
    private Texture2D frameBuffer;
    // 渲染初始化后生成的资源容器
    // Current Open GL resource Holder
    private FrameBuffer resourceHolder;
    // 绘制输入所用的着色器程序
    // Shader program drawing the input
    protected TextureInput program;

    // Target rending buffer size
    protected int width, height;

    // 环节激活标志，初始化后为 true，释放后为 false
    // Active flag, true after initialize, false after release
    protected boolean active;

    // 着色器代码
    // Shader source
    private final String filterName;
    private final PullPin filterContext;

    // 待执行任务队列
    // Pending task queue
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    /**
     * 构造函数
     * Construction function
     *
     * @param context PullPin Instance
     * @param name    Shader source
     */
    public GlFilterBase(PullPin context, String name) {
        // The name is handed to TextureInput.setup together with context only when resources are
        // created, not here.
        filterName = name;
        filterContext = context;
    }

    /**
     * 初始化Open GL资源
     * Initial Open GL resource function
     */
    public void initialize() {
        // The order matters. Resources exist before active is set, and onInitialized runs last, so
        // it can use program, width and height.
        createResources();
        active = true;
        onInitialized();
    }

    /**
     * 创建OpenGL资源，请务必填写基类的内容
     * OpenGL Resource creator, be sure to call the Base-Class Creation Function
     */
    protected void createResources() {
        // RGBA的带有Alpha通道
        frameBuffer = new Texture2D(width, height, GLES20.GL_RGBA);
        program = new TextureInput();
        program.setup(filterContext, filterName);
        resourceHolder = new FrameBuffer();
    }

    /**
     * 释放OpenGL资源，在此前请确认处于该环节的线程中
     * Release OpenGl Resource, be sure current thread
     * is this privilege thread
     */
    public final void release() {
        // Cleared first, so the stage reads as inactive while its objects are freed. onRelease
        // runs after all of them are gone.
        active = false;
        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (program != null) {
            program.release();
            program = null;
        }
        if (resourceHolder != null) {
            resourceHolder.release();
            resourceHolder = null;
        }
        onRelease();
    }

    /**
     * 触发该环节开始执行渲染
     * Trigger current filter stage rendering
     *
     * @param video input frame
     * @return VideoData after filter rendering
     */
    public MediaData process(MediaData video) {
        // Any input that is not a VideoData throws ClassCastException.
        VideoData input = (VideoData) video;
        // Resources are created lazily on the first frame and sized from it. Later frames of
        // another size reuse that size.
        if (frameBuffer == null) {
            int inputWidth = input.getWidth();
            int inputHeight = input.getHeight();
            // 宽取较短边，高取较长边
            if (inputHeight >= inputWidth) {
                int temp = inputWidth;
                inputWidth = inputHeight;
                inputHeight = temp;
            }
            this.width = inputHeight;
            this.height = inputWidth;
            initialize();
        }
        // The viewport must match the target texture size, or the draw covers only part of it or
        // spills past it.
        GLES20.glViewport(0, 0, this.width, this.height);
        onBeforeDraw();
        // The target texture is attached before drawing and unbound before onAfterDraw runs.
        resourceHolder.attachTexture(frameBuffer.getTextureId());

        program.draw(video);
        resourceHolder.unbind();
        onAfterDraw();

        // 生成结果
        VideoData resultData = new VideoData();
        resultData.setFormat(MediaFormat.GL_TEXTURE_2D);

        // Every call returns the same texture id, so the next frame overwrites this result.
        resultData.setTextureId(frameBuffer.getTextureId());
        resultData.setWidth(width);
        resultData.setHeight(height);
        // Records the thread that rendered the frame, which holds the GL context that owns the
        // texture.
        resultData.setThread(Thread.currentThread());
        resultData.setTimestampUs(video.getTimestampUs());
        return resultData;
    }

    /**
     * 回调，在初始化Open GL资源之时被调用
     * Callback on Open GL Resource Initialize process
     */
    protected void onInitialized() {
    }

    /**
     * 回调，在Open GL渲染资源释放之后调用
     * Callback after Open Gl resource release process
     */
    protected void onRelease() {
    }

    /**
     * 回调，在每次的绘制前调用
     * Callback before each drawing
     */
    protected void onBeforeDraw() {
    }

    /**
     * 回调，在每次的绘制后调用
     * Callback after each drawing
     */
    protected void onAfterDraw() {
    }
}
