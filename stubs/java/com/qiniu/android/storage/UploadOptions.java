// Stand-in for the Qiniu Android SDK's upload options (com.qiniu.android.storage.UploadOptions); the app passes none (null).
package com.qiniu.android.storage;

/**
 * Per-upload options. The app always passes null, so there are none to set.
 */
public final class UploadOptions {
}
