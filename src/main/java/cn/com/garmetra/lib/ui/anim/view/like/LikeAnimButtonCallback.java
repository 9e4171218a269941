/*
 * Reports button enablement and receives LikeAnimButton selection and deselection events.
 */
package cn.com.garmetra.lib.ui.anim.view.like;

public interface LikeAnimButtonCallback {
    public boolean isButtonEnabled();

    void onButtonSelected(LikeAnimButton button);

    void onButtonDeselected(LikeAnimButton button);
}
