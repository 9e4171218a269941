/*
 * Spawns small note images over and over, moves each along a curved path from near the music view
 * to the top edge of this layout while it fades, grows and rotates, and removes each image when
 * its animation ends. After inflation a Runnable loop is posted. Once onMeasure has stored nonzero
 * sizes, each run spawns one image. The measured sizes and the music view's bounds give the start,
 * end and control points. The start and end arrays are filled on the first spawn and then reused.
 */
package cn.com.garmetra.lib.ui.anim.view.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.garmetra.lib.ui.R;

import com.sn.lib.widgets.base.group.SNRelativeLayout;

public class MusicPlayLayout extends SNRelativeLayout implements Runnable {

	/**
	 * Base duration in ms. The position animator uses all 3000, the fade, scale and rotate set
	 * uses 2/3 (2000), the first spawn comes after 1/3 (1000), and later spawns come every 2/5
	 * (1200).
	 */
	private static long mDuration = 3000;
	private View mMusicView;
	private Interpolator mInterpolator = new LinearInterpolator();

	private int mWidth;
	private int mHeight;
	private Drawable mDrawables[];
	private int mImageWidth, mImageHeight;
	private RelativeLayout.LayoutParams mLayoutParams;
	/**
	 * Counts spawned images. Its parity picks the drawable, and its value mod 3 picks the start
	 * height and the end x, so the paths cycle through three variants.
	 */
	private int mCount;
	/**
	 * Filled on the first spawn from the measured sizes and indexed by mCount % 3.
	 */
	private float[] mEndX;
	private float[] mStartY;

	public MusicPlayLayout(Context context) {
		super(context);
		initDrawable();
	}

	public MusicPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawable();
	}

	public MusicPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDrawable();
	}

	private void initDrawable() {
		mDrawables = new Drawable[3];
		Drawable care = getResources().getDrawable(R.drawable.icon_ui_music_play2);
		Drawable devil = getResources().getDrawable(R.drawable.icon_ui_music_play1);
		mDrawables[0] = care;
		mDrawables[1] = devil;

		mImageHeight = care.getIntrinsicHeight();
		mImageWidth = care.getIntrinsicWidth();
		// Every spawned image shares these params, sized to the first drawable and anchored
		// bottom-right (-1 is RelativeLayout.TRUE). The position animator then moves each image
		// with setX/setY.
		mLayoutParams = new RelativeLayout.LayoutParams(mImageWidth, mImageHeight);
		mLayoutParams.addRule(ALIGN_PARENT_RIGHT, -1);
		mLayoutParams.addRule(ALIGN_PARENT_BOTTOM, -1);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Needs to be found before the first spawn, because spawnImage and the path helpers read
		// its size and top.
		mMusicView = findViewById(R.id.view_music_play);
		Log.i("MusicPlayLayout", "onFinishInflate");
		scheduleLoop();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stored for spawnImage and the path helpers. run skips spawning while either value is
		// zero.
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
	}

	public void spawnImage() {
		// Incremented before use, so the first image gets mCount 1, which means drawable index 1
		// and path index 1.
		mCount++;
		ImageView iv = new ImageView(getContext());
		iv.setImageDrawable(mDrawables[mCount % 2]);
		iv.setLayoutParams(mLayoutParams);
		addView(iv);
		// Computed only once, so later size changes do not move these end points.
		if (mEndX == null) {
			mEndX = new float[3];
			// For example, width 1080 and a music view 120 wide give end x values 960, 480 and 0.
			mEndX[0] = mWidth - mMusicView.getMeasuredWidth();
			mEndX[1] = (mWidth - mMusicView.getMeasuredWidth()) / 2;
			mEndX[2] = 0;
		}
		if (mStartY == null) {
			mStartY = new float[3];
			mStartY[0] = mMusicView.getTop() + mImageHeight / 2;
			mStartY[1] = mHeight - mImageHeight / 2;
			mStartY[2] = mHeight;
		}
		Animator set = createAnimator(iv);
		// Removing the image when its animation ends keeps spawned views from piling up in the
		// layout.
		set.addListener(new RemoveViewListener(iv));
		set.start();

	}

	private Animator createAnimator(View target) {
		AnimatorSet set = createFadeRotateSet(target);
		ValueAnimator position = createPositionAnimator(target);
		AnimatorSet set2 = new AnimatorSet();
		// No duration is set here, so the set lasts as long as its longest child, the 3000 ms
		// position animator. Alpha, scale and rotation stop at 2000 ms and hold their final
		// values.
		set2.playTogether(set, position);
		set2.setInterpolator(mInterpolator);
		set2.setTarget(target);
		return set2;
	}

	private AnimatorSet createFadeRotateSet(View target) {
		ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.4f, 0.8f);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 0.8f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 0.8f);
		ObjectAnimator rotate = ObjectAnimator.ofFloat(target, View.ROTATION, -45f, 20f);
		AnimatorSet set = new AnimatorSet();
		set.setDuration(mDuration * 2 / 3);
		set.setInterpolator(mInterpolator);
		set.playTogether(alpha, scaleX, scaleY, rotate);
		set.setTarget(target);
		return set;
	}

	private ValueAnimator createPositionAnimator(View target) {
		// The first control point sits a quarter of the width in, near the bottom. The second sits
		// left of the music view, at mid-height.
		BezierEvaluator evaluator = new BezierEvaluator(getControlPoint(2), getControlPoint(1));
		float startY = mStartY[mCount % 3];

		Log.i("MusicPlayLayout", "mCount:" + mCount + " startY:" + startY);
		// Rewritten on every call so that the middle start height follows the current measured
		// height.
		mStartY[1] = mHeight - mImageHeight / 2;
		Log.i("MusicPlayLayout", "mHeight:" + mHeight + " mImage.getTop():" + mMusicView.getTop() + " mDHeight / 2:"
				+ mImageHeight / 2);
		// The start x is half the music view's width in from the right edge, using integer
		// division. An end y of 0 is the layout's top edge.
		ValueAnimator position = ValueAnimator.ofObject(evaluator, new PointF(mWidth - mMusicView.getMeasuredWidth() / 2, startY),
				new PointF(mEndX[mCount % 3], 0));
		position.addUpdateListener(new PositionUpdateListener(target));
		position.setTarget(target);
		position.setDuration(mDuration);
		return position;
	}

	/**
	 * Any i other than 1 or 2 returns (0,0). Integer arithmetic truncates, so mImageWidth 48 gives
	 * an offset of 80.
	 */
	private PointF getControlPoint(int i) {
		PointF point = new PointF();
		if (i == 1) {
			point.x = mWidth - mMusicView.getMeasuredWidth() - mImageWidth * 5 / 3;
			point.y = (mHeight - mMusicView.getMeasuredHeight() - mMusicView.getTop()) / 2;
		} else if (i == 2) {
			point.x = mWidth / 4;
			point.y = mHeight - mMusicView.getMeasuredHeight() / 2;
		}
		return point;
	}

	@Override
	public void run() {
		if (mWidth > 0 && mHeight > 0)
			spawnImage();
		// Reposts whether or not it spawned, so the loop keeps running until its callbacks are
		// removed.
		postDelayed(this, mDuration * 2 / 5);
	}

	private void scheduleLoop() {
		// Removing pending callbacks first keeps a repeated call from starting two loops.
		removeCallbacks(this);
		postDelayed(this, mDuration / 3);
	}

	private class RemoveViewListener extends AnimatorListenerAdapter {

		private View view;

		public RemoveViewListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			removeView(this.view);
		}
	}

	private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		private View view;

		public PositionUpdateListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			PointF p = (PointF) valueAnimator.getAnimatedValue();
			// setX/setY place the image's left and top edges at the evaluated point.
			view.setX(p.x);
			view.setY(p.y);
			float fraction = valueAnimator.getAnimatedFraction();
			if (fraction < 0.4f) {
				Math.min(fraction + 0.25f, 0.4f);
			}
			if (fraction < 0.5f) {
				Math.min(fraction + 0.4f, 0.5f);
			}
		}
	}
}
