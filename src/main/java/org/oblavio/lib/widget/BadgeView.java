package org.oblavio.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge shown over a corner of a target view. The target is wrapped in a FrameLayout
 * that takes its place in the parent, and the badge is laid over it. It starts hidden.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int mPosition = POSITION_TOP_RIGHT;
	private int mMargin;

	public BadgeView(Context context, View target) {
		super(context);
		int size = dp(8);
		setMinWidth(size);
		setMinHeight(size);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(size);
		setBackground(background);
		setVisibility(View.GONE);
		mMargin = dp(5);
		attachTo(target);
	}

	private void attachTo(View target) {
		if (!(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		applyLayout();
	}

	/**
	 * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
	 */
	public void setBadgePosition(int position) {
		mPosition = position;
		applyLayout();
	}

	/**
	 * Distance in pixels from the corner's two edges.
	 */
	public void setBadgeMargin(int margin) {
		mMargin = margin;
		applyLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyLayout() {
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		switch (mPosition) {
		case POSITION_TOP_LEFT:
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.setMargins(mMargin, mMargin, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			params.setMargins(mMargin, 0, 0, mMargin);
			break;
		case POSITION_BOTTOM_RIGHT:
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			params.setMargins(0, 0, mMargin, mMargin);
			break;
		case POSITION_CENTER:
			params.gravity = Gravity.CENTER;
			params.setMargins(0, 0, 0, 0);
			break;
		default:
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			params.setMargins(0, mMargin, mMargin, 0);
			break;
		}
		setLayoutParams(params);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
