/*
 * Draws one texture across the whole viewport with a linked shader program, then uploads named
 * uniforms kept in a map. A program is set up first, either by setFragmentShader, which pairs any
 * fragment shader with a fixed vertex shader that uses matrix uniforms, or by
 * createProgramWithAttributes for a custom vertex shader without them. The set*Param methods only
 * record values under the object's lock. drawFrame binds the program, texture and interleaved
 * vertex data, then applyParams looks up and uploads each recorded uniform. Relinking resets the
 * cached uniform locations, and GL calls need a context that is current on the calling thread.
 */
package com.sina.modularmedia.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class TextureEngine {
    /**
     * Zero disables the effect; values in (0, 1] make drawFrame shrink the y axis of the texture
     * transform by up to 10 percent.
     */
    private float scale = 0.0f;

    private FloatBuffer vertexBuffer;
    /**
     * Four vertices in triangle-strip order covering clip space from -1 to 1, each x, y, z
     * followed by u, v, for a stride of 5 floats or 20 bytes.
     */
    private final float[] vertices = {     // 顶点buffer: x, y, z, u, v
            -1.0f, -1.0f, 0.0f, 0, 0,
            1.0f, -1.0f, 0.0f, 1, 0,
            -1.0f, 1.0f, 0.0f, 0, 1,
            1.0f, 1.0f, 0.0f, 1, 1,
    };

    private int program;
    private int positionHandle;
    private int textureHandle;
    /**
     * Chooses GL_TEXTURE_EXTERNAL_OES instead of GL_TEXTURE_2D when binding, and the
     * samplerExternalOES default shader in setFragmentShader.
     */
    private boolean externalTexture = false;

    private float[] mvpMatrix = new float[16];
    private float[] stMatrix = new float[16];
    /**
     * -1 means the program has no such uniform, and drawFrame then skips that matrix upload.
     */
    private int mvpMatrixHandle = -1;
    private int stMatrixHandle = -1;


    enum ParamType {
        Int,
        Float,
        PointF,
        Vec2f,
        Vec3f,
        Vec4f,
        Matrix3f,
        Matrix4f,
    }

    /**
     * One recorded uniform: type selects the glUniform call and whether ints or floats is read;
     * location stays -1 until applyParams looks it up for the current program.
     */
    class ParamInfo {
        String name;
        int location = -1;
        ParamType type;
        float[] floats;
        int[] ints;
    }

    /**
     * Keyed by uniform name; the setters and applyParams lock this object, so values may be set
     * from another thread while drawing.
     */
    private Map<String, ParamInfo> params = new HashMap<String, ParamInfo>();

    public TextureEngine(boolean externalTexture) {
        this.externalTexture = externalTexture;
        // GL reads client vertex arrays from native memory, so the buffer is direct and in native
        // byte order: 20 floats times 4 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(vertices)).position(0);
        // Identity defaults pass positions through unchanged and use texture coordinates as
        // stored.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(stMatrix, 0);
    }

    /**
     * The scale is applied in place to the array passed in, or to a copy of stMatrix when
     * transform is null.
     */
    public void drawFrame(int textureId, float[] transform) {
        checkGlError("drawFrame start");
        // Cloning keeps stMatrix at identity across frames when the scale is applied.
        if (transform == null) {
            transform = stMatrix.clone();
        }
        // For scale 0.5 the y factor is 1 - 0.05 = 0.95, so y inputs are scaled by 0.95 before the
        // rest of the transform.
        if (0 < scale && scale <= 1) {
            Matrix.scaleM(transform, 0, 1, 1.0f - 0.1f * scale, 1);
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // glUniform calls, including those in applyParams, affect the current program, so this
        // must come before them.
        GLES20.glUseProgram(program);
        checkGlError("glUseProgram");


        final int target = externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        ((Buffer) vertexBuffer).position(0);
        // Both attributes read the same buffer with a 20-byte stride: position 0 starts the x, y,
        // z triple and position 3 below starts u, v.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
                5 * 4, vertexBuffer);
        checkGlError("glVertexAttribPointer maPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        checkGlError("glEnableVertexAttribArray maPositionHandle");
        // Prepare the texturing.
        ((Buffer) vertexBuffer).position(3);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT,
                false, 5 * 4, vertexBuffer);
        checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(textureHandle);
        checkGlError("glEnableVertexAttribArray maTextureHandle");

        // Both handles are -1 after createProgramWithAttributes, so custom programs get no
        // matrices and the transform argument is not sent.
        if (mvpMatrixHandle != -1) {
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        }
        if (stMatrixHandle != -1) {
            GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, transform, 0);
        }

        applyParams();

        // The four strip vertices form two triangles that cover the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");

        GLES20.glBindTexture(target, 0);
    }

    /**
     * A null shader selects a pass-through that samples sTexture at vTextureCoord, matching the
     * fixed vertex shader's varying. Any shader passed must keep uMVPMatrix, uSTMatrix and both
     * attributes in use, because a name the linker drops has location -1 and checkLocation throws.
     */
    public void setFragmentShader(String shader) {
        if (shader == null) {
            shader = externalTexture ?
                    "#extension GL_OES_EGL_image_external : require\n"
                            + "precision mediump float;\n"
                            + "varying vec2 vTextureCoord;\n"
                            + "uniform samplerExternalOES sTexture;\n"
                            + "void main() {\n"
                            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                            + "}\n"
                    : "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "   gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}";
        }
        // Vertex shader.
        String VERTEX_SHADER =
                "uniform mat4 uMVPMatrix;\n"
                        + "uniform mat4 uSTMatrix;\n"
                        + "attribute vec4 aPosition;\n"
                        + "attribute vec4 aTextureCoord;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "    gl_Position = uMVPMatrix * aPosition;\n"
                        + "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
                        + "}\n";
        program = linkProgram(VERTEX_SHADER, shader);
        if (program == 0) {
            throw new RuntimeException("failed creating program");
        }

        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        TextureEngine.checkLocation(positionHandle, "aPosition");
        textureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        TextureEngine.checkLocation(textureHandle, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        TextureEngine.checkLocation(mvpMatrixHandle, "uMVPMatrix");
        stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
        TextureEngine.checkLocation(stMatrixHandle, "uSTMatrix");
    }

    /*
    如果shader使用"aPosition"和"aTextureCoord"这两个attributes，直接用setFragmentShader()。
    需要更灵活自定义时，可用createProgramWithAttributes()设置attributes，
    需要的参数用setInt/setFloat/setVecParam/setFloatsParam。
   */
    public void createProgramWithAttributes(String vertexShader, String fragmentShader, String posAttr, String texAttr) {
        // Only the fragment shader has a default, a sampler2D pass-through, which works only if
        // the custom vertex shader writes vTextureCoord.
        Assert.assertTrue(vertexShader != null);

        if (fragmentShader == null) {
            fragmentShader = "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "   gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}";
        }

        program = linkProgram(vertexShader, fragmentShader);
        if (program == 0) {
            throw new RuntimeException("failed creating program");
        }

        // Cleared because custom vertex shaders need not declare the matrix uniforms; drawFrame
        // checks these handles before uploading.
        mvpMatrixHandle = -1;
        stMatrixHandle = -1;
        positionHandle = GLES20.glGetAttribLocation(program, posAttr);
        TextureEngine.checkLocation(positionHandle, posAttr);
        textureHandle = GLES20.glGetAttribLocation(program, texAttr);
        TextureEngine.checkLocation(textureHandle, texAttr);
    }

    /**
     * Only records the value, which reaches the shader on the next drawFrame; reusing a name
     * replaces both its type and its data.
     */
    public synchronized void setIntParam(String name, int ints) {
        ParamInfo info = getParamInfo(name);
        info.type = ParamType.Int;
        info.ints = new int[]{ints};
    }

    public void setInt(String key, int value) {
        setIntParam(key, value);
    }

    public synchronized void setFloatParam(String name, float value) {
        ParamInfo info = getParamInfo(name);
        info.type = ParamType.Float;
        info.floats = new float[]{value};
    }

    public void setFloat(String key, float value) {
        setFloatParam(key, value);
    }

    /**
     * Only 2 or 4 elements are accepted, as vec2 or vec4; any other length, e.g. 3, throws, and an
     * entry created by this call is removed so applyParams never meets a null type.
     */
    public synchronized void setVecParam(String name, float[] params) {
        ParamInfo info = getParamInfo(name);
        info.floats = params.clone();
        switch (params.length) {
            case 2:
                info.type = ParamType.Vec2f;
                break;
            case 4:
                info.type = ParamType.Vec4f;
                break;
            default:
                if (info.type == null) {
                    this.params.remove(name);
                }
                throw new RuntimeException("Invalid params");
        }
    }

    /**
     * No length check: the upload count is length / 2, so 6 floats set three vec2 values and a
     * trailing odd float is ignored.
     */
    public synchronized void setVec2Param(String name, float[] params) {
        ParamInfo info = getParamInfo(name);
        info.type = ParamType.Vec2f;
        info.floats = params.clone();
    }

    /**
     * Stored as Float, so the whole array goes to glUniform1fv; for example, 5 values fill a
     * float[5] uniform.
     */
    public synchronized void setFloatsParam(String name, float[] params) {
        ParamInfo info = getParamInfo(name);
        info.type = ParamType.Float;
        info.floats = params.clone();
    }

    /**
     * New entries start with a null type, so each caller sets the type while still holding the
     * lock; every caller is a synchronized setter.
     */
    private ParamInfo getParamInfo(String name) {
        ParamInfo info = params.get(name);
        if (info == null) {
            Log.i("TextureEngine", "getParamInfo: add " + name);
            info = new ParamInfo();
            info.name = name;
            params.put(name, info);
        }
        return info;
    }

    /**
     * Needs the program to be in use. Locations are looked up once per link. If a name is not
     * found the method returns, so that entry and any after it in map order are skipped this
     * frame, and the lookup is retried on the next draw.
     */
    private synchronized void applyParams() {
        for (ParamInfo info : params.values()) {
            Assert.assertTrue(info.type != null);
            if (info.location < 0) {
                info.location = GLES20.glGetUniformLocation(program, info.name);
                try {
                    checkLocation(info.location, info.name);
                } catch (Throwable t) {
                    return;
                }
            }

            // Counts come from the array length; for example, 8 floats as Vec4f upload two vec4
            // values and 32 floats as Matrix4f upload two matrices.
            switch (info.type) {
                case Int:
                    GLES20.glUniform1iv(info.location, info.ints.length, info.ints, 0);
                    break;
                case Float:
                    GLES20.glUniform1fv(info.location, info.floats.length, info.floats, 0);
                    break;
                case PointF:
                case Vec2f:
                    GLES20.glUniform2fv(info.location, info.floats.length / 2, info.floats, 0);
                    break;
                case Vec3f:
                    GLES20.glUniform3fv(info.location, info.floats.length / 3, info.floats, 0);
                    break;
                case Vec4f:
                    GLES20.glUniform4fv(info.location, info.floats.length / 4, info.floats, 0);
                    break;
                case Matrix3f:
                    GLES20.glUniformMatrix3fv(info.location, info.floats.length / 9, false, info.floats, 0);
                    break;
                case Matrix4f:
                    GLES20.glUniformMatrix4fv(info.location, info.floats.length / 16, false, info.floats, 0);
                    break;
                default:
                    throw new InvalidParameterException("Invalid param type");
            }

            // A type or count that does not match the declared uniform leaves a GL error, which
            // checkGlError turns into an exception.
            checkGlError("applyParams: " + info.location);
        }
    }

    /**
     * Setting program to 0 makes repeated calls do nothing.
     */
    public void deleteProgram() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * Returns 0 on compile failure, after logging the info log and deleting the shader object.
     */
    private int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("TextureEngine", "Could not compile shader " + shaderType + ":");
            Log.e("TextureEngine", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Returns 0 if either shader fails or linking fails, deleting what it created. The shaders are
     * deleted after linking because the linked program keeps the code, and GL frees them when the
     * program is deleted.
     */
    private int linkProgram(String vertexSource, String fragemntSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragemntSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e("TextureEngine", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("TextureEngine", "Could not link program: ");
            Log.e("TextureEngine", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        // A new program has new uniform locations, so cached ones are reset under the setters'
        // lock and applyParams looks them up again.
        synchronized (this) {
            for (ParamInfo info : params.values()) {
                info.location = -1;
            }
        }
        return program;
    }

    /**
     * glGetError returns and clears one error flag per call, so this reports one pending error,
     * logs it and throws.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ", glError: " + getGlErrorName(error);
            Log.e("TextureEngine", msg);
            throw new RuntimeException(msg);
        }
    }

    private static String getGlErrorName(int error) {
        switch (error) {
            case GLES20.GL_INVALID_ENUM:
                return "Invalid enum";
            case GLES20.GL_INVALID_VALUE:
                return "Invalid value";
            case GLES20.GL_INVALID_OPERATION:
                return "Invalid operation";
            case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                return "Invalid framebuffer operation";
            case GLES20.GL_OUT_OF_MEMORY:
                return "Out of memory";
            default:
                // Unknown codes print as four hex digits, e.g. 1287 becomes 0507.
                return String.format("%04X", error);
        }
    }

    /**
     * GL returns -1 for names the program does not declare or does not use.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    /**
     * Needs a current context; the value is the upper bound for texture width and height.
     */
    public static int getMaxTextureSize() {
        int[] params = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, params, 0);
        Log.i("TextureEngine", "GL_MAX_TEXTURE_SIZE: " + params[0]);
        return params[0];
    }

    /**
     * Takes effect on the next drawFrame, which applies only values in (0, 1].
     */
    public void setScale(float scale) {
        this.scale = scale;
    }
}
