/*
 * Paints the status bar to match the top bar after each content change, on Lollipop and later
 * only.
 */
package org.oblavio.lib.activity.common;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.oblavio.lib.AndroidActivity;

/**
 * Screen base whose status bar takes the colour of the screen's top bar, so the two read as one
 * band.
 */
public class ImmersiveActivity extends AndroidActivity {

	/**
	 * Runs after each setContentView. The top bar is the first child of the layout root; when its
	 * background is a plain colour, the status bar is painted with it.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Window.setStatusBarColor exists only from API 21, so older systems keep their default
		// bar.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// Layouts whose root is not a ViewGroup, or whose root is empty, are left alone.
		if (content == null || content.getChildCount() == 0
				|| !(content.getChildAt(0) instanceof ViewGroup)) {
			return;
		}
		ViewGroup root = (ViewGroup) content.getChildAt(0);
		if (root.getChildCount() == 0) {
			return;
		}
		View topBar = root.getChildAt(0);
		Drawable background = topBar.getBackground();
		// Gradients, images and other drawables carry no single colour, so the status bar stays as
		// it was.
		if (background instanceof ColorDrawable) {
			// The colour only shows once the translucent flag is cleared and the window draws the
			// system bar backgrounds.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(((ColorDrawable) background).getColor());
		}
	}
}
