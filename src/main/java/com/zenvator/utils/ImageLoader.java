/*
 * Wraps Glide so screens load an image with one call, either into an ImageView or, as a Bitmap,
 * into an ImageLoadCallback. Every loader turns an empty url into null before handing it to Glide.
 * Placeholder resource ids are first resolved to Drawables through the Context. Each request is
 * tied to the view or context passed in, so Glide follows that owner's lifecycle.
 */
package com.zenvator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;

import java.io.File;

/**
 * Image loading through Glide. An empty or null url shows the placeholder. Placeholders are handed
 * to Glide as drawables: its decoding of resource ids looks for AppCompat, which the app doesn't use.
 */
public class ImageLoader {

    /** Loads {@code url} (a web address or a local file path) into {@code view}. */
    public static void load(ImageView view, String url, int placeholderRes) {
        // One drawable serves as the placeholder while loading and as the error image on failure
        // or a null url.
        Drawable placeholder = view.getContext().getDrawable(placeholderRes);
        Glide.with(view)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(view);
    }

    /**
     * display, loadImage and displayImage all forward to load unchanged.
     */
    public static void display(ImageView view, String url, int placeholderRes) {
        load(view, url, placeholderRes);
    }

    public static void loadImage(ImageView view, String url, int placeholderRes) {
        load(view, url, placeholderRes);
    }

    public static void displayImage(ImageView view, String url, int placeholderRes) {
        load(view, url, placeholderRes);
    }

    /** Loads {@code url} scaled to width x height pixels. */
    public static void loadSizedImage(ImageView view, String url, int placeholderRes, int errorRes, int width, int height) {
        // override makes Glide decode to width x height pixels rather than the view's size. Unlike
        // load, the error image here can differ from the placeholder.
        Glide.with(view)
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(view.getContext().getDrawable(placeholderRes))
                .error(view.getContext().getDrawable(errorRes))
                .override(width, height)
                .into(view);
    }

    /**
     * Shows the local file when it exists (a picture just picked), else the url. The view's
     * current image stays while the url loads.
     */
    public static void show(ImageView view, String url, String localPath) {
        // A local path that points to no file falls back to the url.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            Glide.with(view).load(new File(localPath)).into(view);
        } else {
            // The view's current drawable is the placeholder, so the old picture stays until the
            // new one arrives; no error image is set.
            Glide.with(view)
                    .load(TextUtils.isEmpty(url) ? null : url)
                    .placeholder(view.getDrawable())
                    .into(view);
        }
    }

    /** Loads {@code url} as a Bitmap into {@code callback}; a failed load reports the placeholder. */
    public static void loadBitmap(Context context, String url, int placeholderRes, ImageLoadCallback callback) {
        // On failure, the callback's onLoadFailed receives this drawable.
        Drawable placeholder = context.getDrawable(placeholderRes);
        Glide.with(context)
                .asBitmap()
                .load(TextUtils.isEmpty(url) ? null : url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(callback);
    }

    /**
     * Receives a Bitmap from loadBitmap. Callers override onResourceReady and, as they need,
     * onLoadFailed or onLoadCleared.
     */
    public abstract static class ImageLoadCallback extends CustomTarget<Bitmap> {
        /**
         * CustomTarget requires onLoadCleared. The empty body lets callbacks that keep no
         * reference to the Bitmap leave it out.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }

    /** Same as ImageLoadCallback. */
    public abstract static class ImageCallback extends ImageLoadCallback {
    }

    /** Same as ImageLoadCallback. */
    public abstract static class BitmapCallback extends ImageLoadCallback {
    }
}
