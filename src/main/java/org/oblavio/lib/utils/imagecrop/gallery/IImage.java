package org.oblavio.lib.utils.imagecrop.gallery;

/**
 * One image of an {@link IImageList}.
 */
public interface IImage {
}
