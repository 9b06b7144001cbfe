/*
 * Immutable description of one share action: type, title, description, url, drawable icon resource
 * and bitmap compression format, all fixed by the constructor. The nested ShareType annotation
 * limits the type to the listed constants. Because it has source retention, it is enforced only by
 * lint checks at build time, and nothing checks it at runtime.
 */
package com.tornetra.aoying.storewood.entity;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分享
 */
public class Share {

    @DrawableRes
    private int icon;
    @ShareType
    private int shareType;
    private String title;
    private String description;
    private String url;
    private Bitmap.CompressFormat compressFormat;

    public Share(@ShareType int shareType, String title, String description, String url,
                 @DrawableRes int icon, Bitmap.CompressFormat compressFormat) {
        this.shareType = shareType;
        this.title = title;
        this.description = description;
        this.url = url;
        this.icon = icon;
        this.compressFormat = compressFormat;
    }

    @ShareType
    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    // 分享的可选类型
    @IntDef({TYPE_WEB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {
    }

    /**
     * The only value ShareType admits, so it is the one type lint accepts for the constructor
     * argument.
     */
    public static final int TYPE_WEB = 0;
}
