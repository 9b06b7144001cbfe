/*
 * Shows a crop screen for the image at "input_uri" and writes the crop to "output_uri". onCreate
 * reads the extras CropStarter puts, sets up the title bar and the uCrop views, and leaves Save
 * disabled until the transform listener reports that the image has loaded. Save runs cropAndSave,
 * which passes the format and quality to the crop view. On success it returns the output URI under
 * "photo_crop_uri" with RESULT_OK, the key CropResultHandler reads. On failure it shows a toast
 * and finishes without setting a result.
 */
package com.tornetra.aoying.storewood.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.AccelerateInterpolator;

import com.tornetra.aoying.storewood.R;
import com.tornetra.aoying.storewood.base.TransparentStatusBarCompatActivity;
import com.tornetra.aoying.storewood.util.DensityUtils;
import com.tornetra.aoying.storewood.weiget.TitleBar;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

/**
 * 裁剪图片
 */

public class PhotoCropActivity extends TransparentStatusBarCompatActivity{
    // Uri
    private Uri inputUri;
    private Uri outputUri;
    // 输出的编码质量/格式
    private int compressQuality;
    private Bitmap.CompressFormat compressFormat;
    // 控件
    private TitleBar titleBar;
    private UCropView cropView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        // 解析Uri和参数
        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra("input_uri");
        outputUri = intent.getParcelableExtra("output_uri");
        // 默认参数：QUALITY
        compressQuality = intent.getIntExtra("compress_quality", 90);
        // 默认参数：CompressFormat
        int compressFormatInt = intent.getIntExtra("compress_format", 0);
        // Only 0 maps to JPEG; 1, or any other value, selects PNG.
        compressFormat = compressFormatInt == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        // 解析控件
        titleBar = findViewById(R.id.titlebar);
        cropView = findViewById(R.id.ucv_crop);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        // 初始化UI
        titleBar.setTitle(R.string.photo_crop);
        titleBar.setNavEnable(true);
        titleBar.setMenu(R.string.save);
        // Save starts disabled and is enabled in onLoadComplete, after the image is in the view.
        titleBar.setMenuEnable(false);
        titleBar.setOnTitleBarListener(new TitleBar.OnTitleBarListener() {
            @Override
            public void onNavigationClick() {
                finish();
            }

            @Override
            public void onMenuClicked() {
                cropAndSave();
            }
        });
        // 初始化裁剪视图
        cropImageView.setMaxBitmapSize(1024);
        try {
            // The output URI is given here because the crop view writes its result there when
            // cropAndSaveImage runs.
            cropImageView.setImageUri(inputUri, outputUri);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.unable_to_open_the_picture_please_try_another_picture);
            finish();
        }
        // A 1:1 ratio makes the initial crop frame square; freestyle cropping on the overlay below
        // lets the user resize it.
        cropImageView.setTargetAspectRatio(1f);
        // 最多640px
        cropImageView.setMaxResultImageSizeX(640);
        cropImageView.setMaxResultImageSizeY(640);
        // Only scaling is allowed, so the user cannot rotate the image before saving.
        cropImageView.setRotateEnabled(false);
        cropImageView.setScaleEnabled(true);
        cropImageView.setTransformImageListener(transformListener);
        // 初始化裁剪边框
        overlayView.setFreestyleCropEnabled(true);
        overlayView.setShowCropGrid(false);
    }

    /**
     * 点击保存后，根据裁剪框范围，将剪切图片保存好。成功后通过setResult将结果返回给调用者
     */
    private void cropAndSave() {
        // 加载中弹窗
        showWaitingDialog(R.string.cropping);
        // 开始剪切
        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY) {
                // 关闭弹窗
                dismissWaitingDialog();

                // 成功抛出
                Intent intent = new Intent();
                // 注意这里是outputUri，而不是resultUri！
                intent.putExtra("photo_crop_uri", outputUri);
                // This is the only place a result is set. Back navigation and every failure finish
                // with the default cancelled result, which CropResultHandler ignores.
                setResult(RESULT_OK, intent);
                finish();
            }

            // Like success, failure closes the waiting dialog before finishing, but it sets no
            // result.
            @Override
            public void onCropFailure(@NonNull Throwable t) {
                // 关闭弹窗
                dismissWaitingDialog();
                t.printStackTrace();
                showToast(R.string.crop_failure);
                finish();
            }
        });
    }

    /**
     * Only the load events are used; the rotate and scale callbacks do nothing.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {

        }

        @Override
        public void onScale(float currentScale) {

        }

        // 图片加载完成后让保存按钮可用，并淡入显示图片
        @Override
        public void onLoadComplete() {
            titleBar.setMenuEnable(true);
            // Fades the crop view to full opacity over 300 ms on an accelerating curve.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        // 图片加载失败时提示并退出
        @Override
        public void onLoadFailure(@NonNull Exception e) {
            showToast(R.string.failed_to_load_image);
            finish();
        }
    };

    @Override
    protected void onStop() {
        // Might have tasks running in this view
        super.onStop();
        if (cropImageView != null) {
            // Stops any running animations of the crop view once the screen is hidden.
            cropImageView.cancelAllAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DensityUtils.release(cropImageView);
    }
}
