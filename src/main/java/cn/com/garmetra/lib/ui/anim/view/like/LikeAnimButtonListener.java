/*
 * Receives a notification each time a LikeAnimButton is clicked.
 */
package cn.com.garmetra.lib.ui.anim.view.like;

public interface LikeAnimButtonListener {
    void onButtonClick(LikeAnimButton button);
}
