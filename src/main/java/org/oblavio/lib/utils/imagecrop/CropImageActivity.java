/*
 * Shows the image to crop in a layout built in code, marks the centred crop area, and on confirm
 * writes that area as a JPEG and returns its URI. onCreate decodes the bitmap once, and both the
 * drawing view and save use it. Both find the area through cropRect, so the frame on screen
 * matches what is saved. A picture that cannot be decoded ends the screen at once with
 * RESULT_CANCELED, and the bitmap is freed in onDestroy.
 */
package org.oblavio.lib.utils.imagecrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.oblavio.lib.Config;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.FileUtil;
import org.oblavio.lib.utils.PictureActivityUtil;

/**
 * Crop screen: shows the image with the centre area of Config.aspectX:aspectY marked, and on
 * confirm saves that area scaled to Config.w x Config.h in the cache picture folder. The result
 * intent's action is the saved file's URI.
 */
public class CropImageActivity extends NoSearchActivity {
	/**
	 * Extra: path of the image to crop.
	 */
	public static final String EXTRA_IMAGE_PATH = "image-path";
	/**
	 * Null only when decoding failed or after onDestroy; CropView and save read it.
	 */
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// decodeFile halves large images until the longer side is at most 1280, so the crop is
		// taken from that reduced image.
		mBitmap = PictureActivityUtil.decodeFile(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
		if (mBitmap == null) {
			AlertUtil.showToast(this, "图片加载失败");
			setResult(RESULT_CANCELED);
			finish();
			// Returning here stops the layout from being built around a missing bitmap.
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		// A weight of 1 with zero height gives the view all the space the buttons leave.
		root.addView(new CropView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * The largest centred area of the bitmap with the aspect Config.aspectX:aspectY.
	 */
	private static Rect cropRect(int width, int height) {
		int cropWidth = width;
		// Example with a 1:1 aspect: 800x600 gives a height of 800, which is too tall, so the area
		// becomes 600x600 at left 100, top 0. Integer division can shave a pixel off a side.
		int cropHeight = width * Config.aspectY / Config.aspectX;
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = height * Config.aspectX / Config.aspectY;
		}
		// Odd leftovers round down, so the area sits up to half a pixel left of and above the
		// exact centre.
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		return new Rect(left, top, left + cropWidth, top + cropHeight);
	}

	private void save() {
		Rect rect = cropRect(mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
		// Stretches to exactly Config.w x Config.h; when those share the crop's aspect, this only
		// scales.
		Bitmap scaled = Bitmap.createScaledBitmap(cropped, Config.w, Config.h, true);
		File dir = FileUtil.getCacheDir(this, Config.CACHE_FILEDIR_PIC);
		dir.mkdirs();
		// Each save gets a new time-based name in the same cache picture folder that
		// PictureActivityUtil uses.
		File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (IOException e) {
			AlertUtil.showToast(this, "图片保存失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// the JPEG is written; a failing close loses nothing
				}
			}
		}
		// The URI string is passed as the intent's action, which is where the caller reads it.
		setResult(RESULT_OK, new Intent(Uri.fromFile(out).toString()));
		finish();
	}

	/**
	 * The image fitted into the view, dimmed outside the crop area.
	 */
	private class CropView extends View {
		private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint mShadePaint = new Paint();
		private final Paint mFramePaint = new Paint();

		CropView(Context context) {
			super(context);
			mShadePaint.setColor(0x99000000);
			mFramePaint.setColor(Color.WHITE);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Nothing can be drawn until layout has given the view a size.
			if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			// Fit-inside scale. Example: a 1280x960 bitmap in a 1080x1500 view scales by 0.84375
			// to 1080x810, with top at (1500-810)/2 = 345.
			float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
			float left = (getWidth() - mBitmap.getWidth() * scale) / 2;
			float top = (getHeight() - mBitmap.getHeight() * scale) / 2;
			RectF image = new RectF(left, top, left + mBitmap.getWidth() * scale, top + mBitmap.getHeight() * scale);
			canvas.drawBitmap(mBitmap, null, image, mBitmapPaint);

			// The crop area in bitmap pixels is mapped to the screen with the same scale and
			// offset as the image.
			Rect crop = cropRect(mBitmap.getWidth(), mBitmap.getHeight());
			RectF frame = new RectF(left + crop.left * scale, top + crop.top * scale,
					left + crop.right * scale, top + crop.bottom * scale);
			// Four strips, above, below, left and right of the frame, dim the image outside it
			// without drawing over the inside.
			canvas.drawRect(image.left, image.top, image.right, frame.top, mShadePaint);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mShadePaint);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mShadePaint);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mShadePaint);
			canvas.drawRect(frame, mFramePaint);
		}
	}
}
