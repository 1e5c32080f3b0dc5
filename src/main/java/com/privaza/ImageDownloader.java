package com.privaza;

/**
 * GalleryActivity keeps one; the pictures themselves are fetched by DrawableManager.
 */
public class ImageDownloader {
}
