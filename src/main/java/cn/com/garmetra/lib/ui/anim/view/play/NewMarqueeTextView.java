/*
 * Text view that always reports itself as focused, so behaviour that needs focus, such as TextView
 * marquee scrolling, keeps running without real input focus.
 */
package cn.com.garmetra.lib.ui.anim.view.play;

import android.content.Context;
import android.util.AttributeSet;

import com.sn.lib.widgets.base.view.SNTextView;

public class NewMarqueeTextView extends SNTextView {

	public NewMarqueeTextView(Context context) {
		super(context);
	}

	public NewMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

}
