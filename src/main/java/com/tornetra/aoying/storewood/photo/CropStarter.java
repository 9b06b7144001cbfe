/*
 * Builds the intent that opens PhotoCropActivity. setUris records the source and destination and
 * returns a CropBuilder whose setters write into this same CropStarter, so start() sends whatever
 * values were set last. The extra keys and request code 1102 match what PhotoCropActivity and
 * CropResultHandler read.
 */
package com.tornetra.aoying.storewood.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * 启动图片裁剪界面
 */


public class CropStarter {
    private Activity activity;
    // 原始文件和目标文件
    private Uri inputUri;
    private Uri outputUri;
    // 输出的编码质量/格式
    private int compressQuality = 90;
    /**
     * PhotoCropActivity reads 0 as JPEG and any other value as PNG.
     */
    private int compressFormat = 0;

    public CropStarter(Activity activity) {
        this.activity = activity;
    }

    public CropBuilder setUris(@NonNull Uri inputUri, @NonNull Uri outputUri) {
        this.inputUri = inputUri;
        this.outputUri = outputUri;
        return new CropBuilder();
    }

    public class CropBuilder {
        public CropBuilder setCompressQuality(int compressQuality) {
            CropStarter.this.compressQuality = compressQuality;
            return this;
        }

        public CropBuilder setCompressFormat(int compressFormat) {
            CropStarter.this.compressFormat = compressFormat;
            return this;
        }

        public void start() {
            Intent intent = new Intent(CropStarter.this.activity, PhotoCropActivity.class);
            intent.putExtra("input_uri", inputUri);
            intent.putExtra("output_uri", outputUri);
            intent.putExtra("compress_quality", compressQuality);
            intent.putExtra("compress_format", compressFormat);
            // The result arrives in the calling activity's onActivityResult, which can hand it to
            // CropResultHandler.
            activity.startActivityForResult(intent, 1102);
        }
    }
}
