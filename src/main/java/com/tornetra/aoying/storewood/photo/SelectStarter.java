/*
 * Opens PhotoSelectActivity for a result with request code 1101, which SelectResultHandler checks.
 * prepare() sets single-selection mode and returns the launcher, and launch() sends that mode and
 * the tag field.
 */
package com.tornetra.aoying.storewood.photo;

import android.app.Activity;
import android.content.Intent;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

/**
 * 进入"选择原始图片"界面，并得到原始图片
 */


public class SelectStarter {
    private Activity activity;
    // 选择模式，单张还是多张
    private int selectMode;
    // 随结果原样返回的标记
    private CharSequence tag;


    public SelectStarter(Activity activity) {
        this.activity = activity;
    }

    public SelectLauncher prepare() {
        this.selectMode = MultiImageSelectorFragment.MODE_SINGLE;
        return new SelectLauncher();
    }

    public class SelectLauncher {
        public void launch() {
            Intent intent = new Intent(activity, PhotoSelectActivity.class);
            intent.putExtra("selectMode", selectMode);
            intent.putExtra("tag", tag);
            // No count or preselected list is sent, so PhotoSelectActivity falls back to one image
            // and an empty list.
            activity.startActivityForResult(intent, 1101);
        }
    }
}
