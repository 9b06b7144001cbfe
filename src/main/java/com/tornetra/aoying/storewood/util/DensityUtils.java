package com.tornetra.aoying.storewood.util;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class DensityUtils {

    /**
     * Uses the system display metrics, so no context is needed; rounds to the nearest pixel.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Loads through Glide, so the image is decoded at the view's size; recycleImage frees it.
     */
    public static void showImage(ImageView imageView, @DrawableRes int resId) {
        ImageLoader.loadResource(imageView.getContext(), imageView, resId);
    }

    /**
     * Any earlier load into a reused view is dropped first, so it cannot replace the placeholder
     * when it finishes.
     */
    public static void setPlaceholder(ImageView imageView, @DrawableRes int resId) {
        Glide.clear(imageView);
        imageView.setImageResource(resId);
    }

    /**
     * Hands an image loaded by showImage or ImageLoader back to Glide and empties the view.
     */
    public static void recycleImage(ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * For views filled outside Glide (the crop view): drops the view's bitmap so it can be
     * collected. The bitmap is not recycled, since a crop task may still be reading it.
     */
    public static void release(ImageView imageView) {
        imageView.setImageDrawable(null);
    }
}
