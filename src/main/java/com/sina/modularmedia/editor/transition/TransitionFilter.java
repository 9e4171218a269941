/*
 * Blends two GL texture streams with a GLSL transition effect, driven by a third stream of
 * transition records. Its output pin is pulled. Each read pulls the from, transition and to inputs
 * in that order and runs any Runnable commands they send. It then forwards the prepare or stop
 * command, passes a frame or end marker through, or draws the blend into an owned texture through
 * a framebuffer. The shader is rebuilt when the transition name changes, and GL objects are
 * created lazily and freed when the inputs stop.
 */
package com.sina.modularmedia.editor.transition;

import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glViewport;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.datatype.MediaType;
import com.sina.modularmedia.datatype.VideoData;
import com.sina.modularmedia.editor.model.Transition;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.gles.FrameBuffer;
import com.sina.modularmedia.gles.Texture2D;
import com.sina.modularmedia.gles.TextureInput;
import com.sina.modularmedia.pin.OutputPin;

import java.io.IOException;
import java.io.InputStream;

import junit.framework.Assert;

public class TransitionFilter extends MediaFilter {
    private Context context;
    private String transitionName;
    private PullPin transitionPin;
    private PullPin fromPin;
    private PullPin toPin;
    private PushPin outputPin;
    private FrameBuffer frameBuffer;
    private Texture2D texture;
    private TextureInput shaderProgram;
    private int width;
    private int height;
    /**
     * One slot per input, indexed like inputPins: 0 from, 1 transition, 2 to; cleared at the start
     * of every non-prepare read.
     */
    private MediaData[] frames;
    /**
     * Counts consecutive reads made outside the Prepared state; each Prepared read resets it.
     */
    private int retryCount;

    public TransitionFilter(Context context) {
        this.context = context;
        fromPin = new PullPin(this);
        fromPin.setRequiredMode(DrivingMode.Pull);
        fromPin.setFormats(new MediaFormat[] {MediaFormat.GL_TEXTURE_2D});
        // Registration order defines the inputPins indices that the read loop maps to frames 0, 1
        // and 2, so from, transition and to must stay in this order.
        inputPins.add(fromPin);

        transitionPin = new PullPin(this);
        transitionPin.setRequiredMode(DrivingMode.Pull);
        transitionPin.setFormats(new MediaFormat[] {MediaFormat.VIDEO_TRANSITION});
        inputPins.add(transitionPin);

        toPin = new PullPin(this);
        toPin.setRequiredMode(DrivingMode.Pull);
        toPin.setFormats(new MediaFormat[] {MediaFormat.GL_TEXTURE_2D});
        inputPins.add(toPin);

        outputPin = new PushPin(this);
        outputPin.setRequiredMode(DrivingMode.Pull);
        outputPin.setFormats(new MediaFormat[] {MediaFormat.GL_TEXTURE_2D});
        outputPins.add(outputPin);

        frames = new MediaData[3];

        outputPin.addListener(new OutputPin.PullSource() {
            @Override
            public MediaData read() {
                // Prepare phase: each input in turn is read until it yields command 11, and the
                // last such command, from the to pin, is returned downstream after the state
                // becomes Prepared.
                if (getState() == State.PreparePending) {
                    MediaData cmd = null;
                    for (int i = 0; i < 3; i++) {
                        while (true) {
                            cmd = ((PullPin) inputPins.get(i)).notifyListeners();
                            // Any non-command packet here fails the assertion and a null read
                            // throws before it, so each input must deliver its prepare command
                            // before any data.
                            Assert.assertTrue(cmd.getType() == MediaType.Command);
                            CommandData cmdData = (CommandData)cmd;
                            int c = cmdData.getCommand();
                            // 13: run the posted Runnable
                            if (c == 13) {
                                ((Runnable)cmdData.getPayload()).run();
                                continue;
                            }
                            // 11: input is ready
                            Assert.assertTrue(c == 11);
                            break;
                        }
                    }
                    setState(State.Prepared);
                    return cmd;
                } else {
                    for (int i = 0; i < 3; ++i) {
                        frames[i] = null;
                    }
                    // Read one item from each input pin
                    if (getState() == State.Prepared) {
                        // Each pin is polled until it returns non-null: a 13 runs its payload and
                        // polls again, a 12 leaves that slot null, any other command fails the
                        // assertion, and data fills the slot.
                        for (int i = 0; i < 3; ++i) {
                            while (true) {
                                MediaData data = ((PullPin) inputPins.get(i)).notifyListeners();
                                if (data != null) {
                                    if (data.getType() == MediaType.Command) {
                                        CommandData cmdData = (CommandData) data;
                                        int c = cmdData.getCommand();
                                        if (c == 13) {
                                            ((Runnable)cmdData.getPayload()).run();
                                            continue;
                                        } else {
                                            // 12: stream stop
                                            Assert.assertTrue(c == 12);
                                            Log.i("ImageCombiner", "read: StreamStop");
                                        }
                                    } else {
                                        frames[i] = data;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // All-Or-None all frames
                    if (getState() == State.Prepared) {
                        retryCount = 0;
                        for (int i = 0; i < 3; ++i) {
                            if (frames[i] == null) {
                                Assert.assertTrue(frames[0] == null);
                                Assert.assertTrue(frames[1] == null);
                                Assert.assertTrue(!(frames[2] != null));
                                release();
                                setState(State.StopPending);
                                return new CommandData(12);
                            }
                        }
                    } else {
                        // Sleep 20ms and try again
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                        if (++retryCount > 10) {
                            throw new AssertionError("error state: " + getState());
                        }
                        return null;
                    }

                    MediaData from = frames[0];
                    MediaData transition = frames[1];
                    MediaData to = frames[2];

                    // Flagged frames pass through unchanged
                    if (from.isEndOfStream()) {
                        Assert.assertTrue(to.isEndOfStream());
                        Assert.assertTrue(transition.isEndOfStream());
                        return from;
                    }

                    // Sanity check
                    Assert.assertTrue(from.getTimestampUs() == transition.getTimestampUs());
                    Assert.assertTrue(!(to.getTimestampUs() != transition.getTimestampUs()));

                    // Perform blend
                    VideoData fromFrame = (VideoData) from;
                    VideoData toFrame = (VideoData) to;
                    // The transition record travels in the packet's tag, as set by
                    // TransitionSource.
                    Transition t = (Transition) transition.getTag();
                    return blend(fromFrame, toFrame, t);
                }
            }
        });
        setState(State.Ready);
    }

    private MediaData blend(VideoData from, VideoData to, Transition transition) {
        // A nameless transition draws nothing: the input chosen by positive is returned as is, and
        // its progress must be 0.
        if (transition.name == null || transition.name.isEmpty()) {
            Assert.assertTrue(transition.progress == 0);
            if (transition.positive) {
                return from;
            } else {
                return to;
            }
        }

        // The output texture and framebuffer are made once, sized from the first blended from
        // frame, and reused until release.
        if (null == texture) {
            width = from.getWidth();
            height = from.getHeight();
            texture = new Texture2D(width, height, GL_RGBA);
            frameBuffer = new FrameBuffer();
        }

        // Comparing names keeps the program across the frames of one effect and rebuilds it only
        // when the effect changes; release clears the name to force a rebuild.
        if (null == transitionName || !transitionName.equals(transition.name)) {
            transitionName = transition.name;
            rebuildShader();
        }

        // Timing of the output frame comes from the first input
        VideoData original = from;
        if (!transition.positive) {
            VideoData temp = from;
            from = to;
            to = temp;
        }

        // Draw
        glViewport(0, 0, width, height);
        // The to texture goes on unit 1, matching the sTextureTo sampler set to 1 in
        // rebuildShader.
        glActiveTexture(GL_TEXTURE0 + 1);
        glBindTexture(GL_TEXTURE_2D, to.getTextureId());
        // Output goes into the owned texture, so every blended frame returned shares one texture
        // id, and the next blend overwrites an earlier frame's pixels.
        frameBuffer.attachTexture(texture.getTextureId());
        shaderProgram.setFloat("progress", transition.progress);
        shaderProgram.draw(from);
        frameBuffer.unbind();

        VideoData frame = new VideoData();
        frame.setFormat(MediaFormat.GL_TEXTURE_2D);
        frame.setTextureId(texture.getTextureId());
        frame.setWidth(width);
        frame.setHeight(height);
        frame.setThread(Thread.currentThread());
        frame.setTimestampUs(original.getTimestampUs());
        frame.setDurationUs(original.getDurationUs());
        return frame;
    }

    /**
     * Prefixes the effect source with a shared header: uniforms for progress and both samplers,
     * the getFromColor and getToColor helpers, and a main that calls transition, which the asset
     * file must define.
     */
    private void rebuildShader() {
        if (null != shaderProgram) {
            shaderProgram.release();
            shaderProgram = null;
        }
        StringBuilder builder = new StringBuilder();
        String fs = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform float progress;\n" +
                "uniform sampler2D sTextureFrom;\n" +
                "uniform sampler2D sTextureTo;\n" +
                "vec4 transition(vec2 uv);\n" +
                "vec4 getFromColor(vec2 uv) {\n" +
                "   return texture2D(sTextureFrom, uv);\n" +
                "}\n" +
                "vec4 getToColor(vec2 uv) {\n" +
                "   return texture2D(sTextureTo, uv);\n" +
                "}\n" +
                "void main() {\n" +
                "   gl_FragColor = transition(vTextureCoord);\n" +
                "}\n";
        builder.append(fs);
        String transitionSource = loadTransitionSource();
        builder.append(transitionSource);
        shaderProgram = new TextureInput();
        // The program is set up against the from pin, and the second sampler is bound to unit 1
        // after setup.
        shaderProgram.setup(fromPin, builder.toString());
        shaderProgram.setInt("sTextureTo", 1);
    }

    private String loadTransitionSource() {
        return readAsset("trans/" + transitionName + ".glsl");
    }

    /**
     * Reads the whole asset with one read call into a buffer sized by available() and decodes it
     * with the default charset. On any exception it prints the stack trace and returns an empty
     * string; the stream is closed either way.
     */
    private String readAsset(String path) {
        InputStream fs = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            fs = assetManager.open(path);
            byte[] buffer = new byte[fs.available()];
            fs.read(buffer);
            String source = new String(buffer);
            return source;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Frees the shader program, framebuffer and texture and forgets the effect name, so the next
     * blend recreates all of them.
     */
    private void release() {
        if (null != shaderProgram) {
            shaderProgram.release();
            shaderProgram = null;
        }
        transitionName = null;
        if (null != frameBuffer) {
            frameBuffer.release();
            frameBuffer = null;
        }
        if (null != texture) {
            texture.release();
            texture = null;
        }
    }
}
