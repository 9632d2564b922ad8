package org.oblavio.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn from three images: the track when on, the track when off, and the thumb,
 * which sits at the right end when on and at the left end when off. A tap toggles it and tells
 * the listener; setSwitchState changes it silently.
 */
public class SlipSwitch extends View {
	private Drawable mOnTrack;
	private Drawable mOffTrack;
	private Drawable mThumb;
	private boolean mSwitchOn;
	private OnSwitchListener mOnSwitchListener;

	public SlipSwitch(Context context) {
		super(context);
		setClickable(true);
	}

	public SlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public SlipSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	public void setImageResource(int onTrackRes, int offTrackRes, int thumbRes) {
		mOnTrack = getResources().getDrawable(onTrackRes);
		mOffTrack = getResources().getDrawable(offTrackRes);
		mThumb = getResources().getDrawable(thumbRes);
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchOn) {
		mSwitchOn = switchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mOnSwitchListener = listener;
	}

	@Override
	public boolean performClick() {
		mSwitchOn = !mSwitchOn;
		invalidate();
		if (mOnSwitchListener != null) {
			mOnSwitchListener.onSwitched(mSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The track's own size when it has one, otherwise 50 x 30 dp.
		int width = mOnTrack != null && mOnTrack.getIntrinsicWidth() > 0 ? mOnTrack.getIntrinsicWidth() : dp(50);
		int height = mOnTrack != null && mOnTrack.getIntrinsicHeight() > 0 ? mOnTrack.getIntrinsicHeight() : dp(30);
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		Drawable track = mSwitchOn ? mOnTrack : mOffTrack;
		if (track != null) {
			track.setBounds(left, top, right, bottom);
			track.draw(canvas);
		}
		if (mThumb != null) {
			int size = bottom - top;
			int thumbLeft = mSwitchOn ? right - size : left;
			mThumb.setBounds(thumbLeft, top, thumbLeft + size, bottom);
			mThumb.draw(canvas);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
