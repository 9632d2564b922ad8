/*
 * Thin wrappers over the shared ImageLoader, which must already be initialised, as
 * YZApplication.onCreate does.
 */
package com.common.tools;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Loads pictures into image views through the app-wide Universal Image Loader.
 */
public class PicUtils {

	public static void loadImageView(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void loadImageView(Context context, File file, ImageView imageView) {
		ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageView);
	}
}
