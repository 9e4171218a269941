/*
 * Groups the small control interfaces that AnimationFactory returns, so callers drive an animation
 * without seeing its class.
 */
package cn.com.garmetra.lib.ui.anim;

/**
 * @Desc: 动画控制器, 供客户端操作动画
 */
public interface AnimationContracts {
    interface ShakeControl {


        void setCallback(ShakeAnimation.ShakeListener listener);

    }

    interface Controllable {
        void start();

        void stop();

        void reset();
    }

    interface PulseControl {
        void scaleUp();

        void scaleDown();
    }

    interface FadeControl {
        void start();
    }

    interface DualViewControl {
        /**
         * Both methods default to doing nothing, so implementers override only what they need.
         */
        default void select() {
        }

        default void deselect() {
        }
    }

    interface RotationControl {
        void start();
    }

    interface NoopControl {

    }
}
