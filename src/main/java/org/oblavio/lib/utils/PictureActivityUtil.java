/*
 * Drives an activity's photo flow. A chooser starts the camera or the gallery, the gallery result
 * is resolved to a readable file path, the crop screen produces a fixed-size image, and
 * compression shrinks a file to a target size. The static methods only start screens and read
 * results; the activity routes onActivityResult and onRequestPermissionsResult back here. A camera
 * start that lacks permission is held in a static flag and resumed once the grant arrives.
 * Compression needs an instance, because it writes its output and shows its failure message
 * through the activity.
 */
package org.oblavio.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.oblavio.lib.Config;
import org.oblavio.lib.utils.imagecrop.CropImageActivity;

/**
 * Taking a photo, picking one from the gallery, cropping and compressing it.
 * Results come back to the activity's onActivityResult: 168 camera (the photo is at
 * CAPTURE_IMAGE_TARGET_PATH), 169 gallery (the picked image is in the data), 170 crop (the cropped
 * file's URI is the action of the data).
 */
public class PictureActivityUtil {
	public static final int REQUEST_CODE_CAMERA = 168;
	public static final int REQUEST_CODE_GALLERY = 169;
	public static final int REQUEST_CODE_CROP = 170;
	private static final int REQUEST_CODE_CAMERA_PERMISSION = 171;
	/**
	 * Longest side an image is decoded at before compressing.
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Where the camera app writes the photo. It is on shared storage because another app writes it.
	 */
	public static final String CAPTURE_IMAGE_TARGET_PATH = Environment.getExternalStorageDirectory().getPath()
			+ Config.CACHE_FILEDIR_PIC + "capture_image.jpg";

	/**
	 * Set while the camera waits for the user to grant the permission.
	 */
	private static boolean sCameraPending;

	/**
	 * Used only by compress and startCrompressImageTask, for output files and for the failure
	 * toast.
	 */
	private final Activity mActivity;

	public PictureActivityUtil(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Asks whether to take a photo or pick one, then starts that screen.
	 */
	public static void doPickPhotoAction(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							startCamera(activity);
						} else {
							startGallery(activity);
						}
					}
				})
				.show();
	}

	private static void startCamera(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// Set before asking, so that onRequestPermissionsResult knows a camera start is
			// waiting.
			sCameraPending = true;
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA },
					REQUEST_CODE_CAMERA_PERMISSION);
			return;
		}
		File target = new File(CAPTURE_IMAGE_TARGET_PATH);
		// The parent folder may not exist on first use. The old photo is removed so that a stale
		// file is not taken for the new capture.
		target.getParentFile().mkdirs();
		target.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With this extra, the camera app writes the full-size photo to the path instead of
		// returning a thumbnail in the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target));
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	private static void startGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Opens the camera the user chose once the camera permission is granted.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		// Ignores other request codes, and grants that arrive when no camera start is pending.
		if (requestCode != REQUEST_CODE_CAMERA_PERMISSION || !sCameraPending) {
			return;
		}
		sCameraPending = false;
		// An empty result means the request was interrupted, so the pending start is simply
		// dropped.
		if (grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				AlertUtil.showToast(activity, "没有相机权限");
				return;
			}
		}
		// The permission is now held, so this call passes the check and opens the camera.
		startCamera(activity);
	}

	/**
	 * The file path of the image a gallery returned, or null. A content image without a readable
	 * file is copied into the cache picture folder first.
	 */
	public static String getPickPhotoPath(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Asks the provider for the DATA column, which holds the file path of a media store
			// image.
			cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// A provider without a file column: the image is copied below.
			path = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The path is used only if that file can be read. Otherwise the content is copied, so that
		// callers still get a plain file.
		if (path != null && new File(path).canRead()) {
			return path;
		}
		File out = newCacheFile(activity, "pick_");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			// openInputStream can return null for some providers, and that counts as no image.
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			return out.getPath();
		} catch (IOException e) {
			LogUtil.e("PictureActivityUtil", "copy failed: " + e);
			return null;
		} finally {
			close(in);
			close(os);
		}
	}

	/**
	 * Opens the crop screen for the image; its result arrives as 170.
	 */
	public static void doCropPhoto(Activity activity, String path) {
		Intent intent = new Intent(activity, CropImageActivity.class);
		intent.putExtra(CropImageActivity.EXTRA_IMAGE_PATH, path);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * Compresses the image on a worker thread to about sizeKB kilobytes of JPEG and reports the
	 * new file on the UI thread. A file that is no image shows a message instead.
	 */
	public void startCrompressImageTask(final String path, final int sizeKB, final ICompressResult result) {
		// Bound to the main looper, so the result is posted to the UI thread whichever thread
		// called this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String compressed = null;
				try {
					compressed = compress(path, sizeKB);
				} catch (IOException e) {
					LogUtil.e("PictureActivityUtil", "compress failed: " + e);
				}
				final String out = compressed;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (out != null) {
							// onSuccus runs only when a file was written. On failure a toast is
							// shown and the callback is never called.
							result.onSuccus(out);
						} else {
							AlertUtil.showToast(mActivity, "图片处理失败");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Decodes the picture at path, halved until its longer side is at most MAX_SIDE; null when it
	 * is no picture.
	 */
	public static Bitmap decodeFile(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		// Bounds-only decoding reads the size without loading pixels; a file that is no image
		// leaves width or height non-positive.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Example: a 4000x3000 image tries 4000, then 2000, then 1000 at sample size 4, the first
		// at most 1280, so it decodes at 1000x750.
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	private String compress(String path, int sizeKB) throws IOException {
		Bitmap bitmap = decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		// Long arithmetic, so a large sizeKB does not overflow int.
		long limit = sizeKB * 1024L;
		int quality = 90;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		// Lower the quality first, then the size, until the JPEG fits.
		while (bytes.size() > limit && (quality > 30 || Math.min(bitmap.getWidth(), bitmap.getHeight()) > 100)) {
			if (quality > 30) {
				quality -= 10;
			} else {
				Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4,
						bitmap.getHeight() * 3 / 4, true);
				// Frees each replaced bitmap, so scaling passes do not pile up in memory.
				bitmap.recycle();
				bitmap = smaller;
			}
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		// The encoded bytes are already in memory, so the bitmap can be freed before the file is
		// written.
		bitmap.recycle();
		File out = newCacheFile(mActivity, "compress_");
		OutputStream os = new FileOutputStream(out);
		try {
			bytes.writeTo(os);
		} finally {
			os.close();
		}
		return out.getPath();
	}

	/**
	 * A new file name in the cache picture folder, which is created when missing.
	 */
	private static File newCacheFile(Activity activity, String prefix) {
		File dir = FileUtil.getCacheDir(activity, Config.CACHE_FILEDIR_PIC);
		dir.mkdirs();
		// The prefix tells picked copies apart from compressed output; the time in milliseconds
		// varies the name between calls.
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Used by getPickPhotoPath for both streams. It accepts null because a stream may never have
	 * been opened.
	 */
	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with a stream that will not close
			}
		}
	}

	/**
	 * Receives the compressed file's path on the UI thread.
	 */
	public interface ICompressResult {
		void onSuccus(String path);
	}
}
