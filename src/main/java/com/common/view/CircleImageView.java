/*
 * Subclass that adds no behaviour; only the two-argument constructor exists, which is the one
 * layout inflation calls.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;

import org.oblavio.lib.widget.CircularImage;

/**
 * The same round ImageView as the library's CircularImage, under the name the my tab's layout uses.
 */
public class CircleImageView extends CircularImage {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
