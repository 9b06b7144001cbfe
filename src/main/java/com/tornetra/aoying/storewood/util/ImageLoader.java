/*
 * Wraps Glide to load drawable resources or remote URLs into an ImageView with animation turned
 * off. Resource loads skip the disk cache, while URL loads cache the source data on disk. A null
 * or empty URL is not requested and sets a placeholder instead; the placeholder drawable differs
 * between the Activity and Context variants.
 */
package com.tornetra.aoying.storewood.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tornetra.aoying.storewood.R;

public class ImageLoader {
    public static void loadResource(Fragment fragment, ImageView imageView, @DrawableRes int resId) {
        // Passing the Fragment or Activity ties the request to that component's lifecycle, so
        // Glide pauses and clears it along with the component.
        Glide.with(fragment)
             .load(resId)
             .dontAnimate()
             .diskCacheStrategy(DiskCacheStrategy.NONE)
             .into(imageView);
    }

    public static void loadResource(Context context, ImageView imageView, @DrawableRes int resId) {
        Glide.with(context)
             .load(resId)
             .dontAnimate()
             .diskCacheStrategy(DiskCacheStrategy.NONE)
             .into(imageView);
    }

    public static void loadImage(Activity activity, ImageView imageView, CharSequence url) {
        if (TextUtils.isEmpty(url)) {
            DensityUtils.setPlaceholder(imageView, R.mipmap.z2);
        } else {
            Glide.with(activity)
                 .load(url)
                 .dontAnimate()
                 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                 .into(imageView);
        }
    }

    public static void loadImage(Context context, ImageView imageView, CharSequence url) {
        if (TextUtils.isEmpty(url)) {
            DensityUtils.setPlaceholder(imageView, R.mipmap.zhanweitu);
        } else {
            Glide.with(context)
                 .load(url)
                 .dontAnimate()
                 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                 .into(imageView);
        }
    }
}
