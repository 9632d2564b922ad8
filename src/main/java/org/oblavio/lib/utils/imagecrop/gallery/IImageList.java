/*
 * Contract for an indexed image collection: look up, locate, count and remove images by position
 * or URI, list bucket IDs, and close it when done.
 */
package org.oblavio.lib.utils.imagecrop.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    void close();

    HashMap<String, String> getBucketIds();

    int getCount();

    IImage getImageAt(int index);

    IImage getImageForUri(Uri uri);

    int getImageIndex(IImage image);

    boolean isEmpty();

    boolean removeImage(IImage image);

    boolean removeImageAt(int index);
}
