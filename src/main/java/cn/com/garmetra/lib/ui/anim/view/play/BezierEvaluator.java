/*
 * Computes points on a cubic Bezier curve for a PointF animation. The animator's start and end
 * values are the curve's endpoints, and the two points given to the constructor are fixed control
 * points shared by every evaluation.
 */
package cn.com.garmetra.lib.ui.anim.view.play;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {

	private PointF startPoint;
	private PointF endPoint;

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		return interpolate(fraction, (PointF) startValue, (PointF) endValue);
	}

	public BezierEvaluator(PointF start, PointF end) {
		this.startPoint = start;
		this.endPoint = end;
	}

	/**
	 * This is the Bernstein form of a cubic curve: t=0 returns p0, t=1 returns p3, and t=0.5
	 * weights the four points 1/8, 3/8, 3/8, 1/8.
	 */
	public PointF interpolate(float t, PointF p0, PointF p3) {
		float oneMinT = 1.0f - t;
		PointF c = new PointF();
		c.x = oneMinT * oneMinT * oneMinT * p0.x +
				3.0f * oneMinT * oneMinT * t * startPoint.x +
				3.0f * oneMinT * t * t * endPoint.x +
				t * t * t * p3.x;
		c.y = oneMinT * oneMinT * oneMinT * p0.y +
				3.0f * oneMinT * oneMinT * t * startPoint.y +
				3.0f * oneMinT * t * t * endPoint.y +
				t * t * t * p3.y;
		return c;
	}

}
