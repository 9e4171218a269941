/*
 * Applies a color tone effect to GL_TEXTURE_2D video frames. The effect is either a lookup-table
 * overlay loaded from "filter/vivid.png" with adjustable strength, or a chain of GL filters built
 * by MagicFilterFactory for other tone types. setRequestedType only records the wanted type.
 * process reads it on each frame, creates or replaces the GL filters lazily, and runs the frame
 * through them, so GL objects are created on the thread that calls process. handleFlush releases
 * all GL filters so the next frame rebuilds them. On connect, each pin adopts the other side's
 * driving mode.
 */
package com.sina.modularmedia.filters;

import com.sina.modularmedia.datatype.CommandData;
import com.sina.modularmedia.datatype.DrivingMode;
import com.sina.modularmedia.datatype.MediaData;
import com.sina.modularmedia.datatype.MediaFormat;
import com.sina.modularmedia.filterbase.MediaFilter;
import com.sina.modularmedia.filterbase.PinConnector;
import com.sina.modularmedia.filterbase.PullPin;
import com.sina.modularmedia.filterbase.PushPin;
import com.sina.modularmedia.filters.MagicToneFilters.blend.LutOverlayFilter;
import com.sina.modularmedia.filters.MagicToneFilters.effects.GlFilterBase;
import com.sina.modularmedia.filters.MagicToneFilters.helper.MagicFilterFactory;
import com.sina.modularmedia.filters.MagicToneFilters.helper.MagicFilterType;
import com.sina.modularmedia.pin.MediaPin;

import java.util.ArrayList;

public class MagicToneFilter extends MediaFilter implements PinConnector.PinCallback {
    /**
     * Lookup overlay used for both the VIVID and NONE types; created lazily in process and
     * released in handleFlush.
     */
    private LutOverlayFilter vividFilter;

    /**
     * Overlay strength in [0, 1], default 0.60; it is applied whenever process creates the
     * overlay.
     */
    private float strength;

    /**
     * Ordinal of the type whose filters currently exist. process compares it with the requested
     * type to decide whether to rebuild the chain, and -1 after a flush forces that rebuild.
     */
    private int appliedType;

    /**
     * -1 means no request yet; process then treats it as VIVID.
     */
    private int requestedType;

    private PinConnector pinConnector;

    private PullPin inputPin;

    private PushPin outputPin;

    /**
     * Chain for types other than VIVID and NONE, applied in list order.
     */
    private ArrayList<GlFilterBase> filters;

    public MagicToneFilter() {
        strength = 0.60f;
        vividFilter = null;
        appliedType = 0;
        requestedType = -1;

        inputPin = new PullPin(this);
        inputPin.setRequiredMode(DrivingMode.Both);
        inputPin.setFormats(MediaFormat.GL_TEXTURE_2D);
        inputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                // An output still open to both modes takes the upstream pin's driving mode; the
                // output listener below does the same for the input.
                if (outputPin.getRequiredMode() == DrivingMode.Both) {
                    DrivingMode mode = pin.getDrivingMode();
                    outputPin.setRequiredMode(mode);
                }
            }
        });
        inputPins.add(inputPin);

        outputPin = new PushPin(this);
        outputPin.setRequiredMode(DrivingMode.Both);
        outputPin.setFormats(MediaFormat.GL_TEXTURE_2D);
        outputPin.addListener(new MediaPin.PinListener() {
            @Override
            public void onConnected(MediaPin pin) {
                if (inputPin.getRequiredMode() == DrivingMode.Both) {
                    DrivingMode mode = pin.getDrivingMode();
                    inputPin.setRequiredMode(mode);
                }
            }
        });
        outputPins.add(outputPin);

        pinConnector = new PinConnector(inputPin, outputPin, this);
        // Starts as VIVID, matching what process uses when no type has been requested.
        appliedType = MagicFilterType.VIVID.ordinal();

        setState(State.Ready);
    }

    @Override
    public MediaData process(MediaData source) {
        // Read once into a local, so a single frame uses one value even if setRequestedType
        // changes the field meanwhile.
        int requestedType = this.requestedType;
        if (requestedType == -1) {
            requestedType = MagicFilterType.VIVID.ordinal();
        }

        // NONE is also served by the vivid overlay. Switching to either one leaves any existing
        // chain in place without releasing it.
        if ((requestedType == MagicFilterType.VIVID.ordinal()) ||
                (requestedType == MagicFilterType.NONE.ordinal())) {

            if (vividFilter == null) {
                vividFilter = new
                        LutOverlayFilter(inputPin, "filter/vivid.png");
                vividFilter.setStrength(strength);
            }
        } else if (appliedType != requestedType) {
            // On a type change the old chain's GL resources are released before the factory builds
            // a new chain against inputPin.
            if (filters != null) {
                for (GlFilterBase filter : filters) {
                    filter.release();
                }
                filters = null;
            }
            filters = MagicFilterFactory.createFilters(requestedType, inputPin);
        }

        appliedType = requestedType;
        if ((appliedType == MagicFilterType.VIVID.ordinal()) ||
                (appliedType == MagicFilterType.NONE.ordinal())) {

            if (vividFilter != null) {
                return vividFilter.process(source);
            }

            vividFilter = new
                    LutOverlayFilter(inputPin, "filter/vivid.png");
            vividFilter.setStrength(strength);
            return vividFilter.process(source);
        }

        // Each filter's output feeds the next. With no chain, the frame is returned unchanged.
        if (filters != null) {
            for (GlFilterBase filter : filters) {
                source = filter.process(source);
            }
        }

        return source;
    }

    @Override
    public void handleCommand(CommandData command) {
        if (getState() == State.PreparePending) {
            setState(State.Prepared);
        }
    }

    @Override
    public void handleFlush(CommandData command) {
        // Releases the overlay and the chain. appliedType drops to -1 only when a chain existed,
        // so a later request for the same non-vivid type still rebuilds it.
        if (getState() == State.Prepared) {
            setState(State.StopPending);
        }

        if (vividFilter != null) {
            vividFilter.release();
            vividFilter = null;
        }

        if (filters != null) {
            for (GlFilterBase filter : filters) {
                filter.release();
            }
            filters = null;
            appliedType = -1;
        }
    }

    public void setStrength(float newStrength) {
        // Ignored when the value is unchanged, outside [0, 1], or the overlay does not exist yet.
        // In that last case the stored strength is not updated either, so a call made before the
        // first frame has no effect.
        if (strength != newStrength &&
                newStrength >= 0 &&
                newStrength <= 1 &&
                vividFilter != null) {

            vividFilter.setStrength(newStrength);
            strength = newStrength;
        }
    }

    public float getStrength() {
        return strength;
    }

    /**
     * Takes effect on the next process call, which rebuilds filters if the type differs from
     * appliedType.
     */
    public void setRequestedType(int requestedType) {
        this.requestedType = requestedType;
    }
}
